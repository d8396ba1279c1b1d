/*
 * Constructing the view registers a broadcast receiver on its Context, so the owner must call
 * unRegisterBroadCast when done; the registered flag makes a second call do nothing.
 * setSkuItemData rebuilds the name and value buttons, keeping one TextView per value index. Every
 * tap, data change or broadcast runs refreshState, which restyles all buttons from the chosen
 * index and each value's store count. The getters read the chosen value from the same values
 * array.
 */
package com.android.laidianyi.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.laidianyi.model.ProSkuPropsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One SKU property of the spec panel: its name and a button per value. A tap selects the value
 * (a second tap on it clears the choice) and tells the listener (0 chosen, 1 cleared). On the
 * "PROSKU_CHANGESKUSTATE" broadcast, values whose store count is 0 are disabled, unless chosen.
 */
public class ProSkuItemView extends LinearLayout {

    /**
     * position gives the kind of change, not an index: 0 means a value was chosen and 1 means the
     * choice was cleared.
     */
    public interface ISelectSkuListener {
        void selectSkuListener(int position);
    }

    /**
     * Text colours for chosen, selectable and disabled values, parsed once for all instances.
     */
    private static final int COLOR_CHOSEN = Color.parseColor("#ff5000");
    private static final int COLOR_NORMAL = Color.parseColor("#333333");
    private static final int COLOR_DISABLED = Color.parseColor("#cccccc");

    private ProSkuPropsModel skuItem;
    private final List<TextView> valueViews = new ArrayList<TextView>();
    /**
     * An index into skuItem's values; -1 means nothing is chosen.
     */
    private int chosen = -1;
    private ISelectSkuListener selectSkuListener;
    /**
     * Guards unregisterReceiver, which throws for a receiver that is not registered.
     */
    private boolean registered;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only restyles the buttons from the current store counts; the chosen value is kept.
            refreshState();
        }
    };

    public ProSkuItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        IntentFilter filter = new IntentFilter("PROSKU_CHANGESKUSTATE");
        // On API 33 and later the receiver is registered as not exported, so broadcasts sent by
        // other apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(stateReceiver, filter);
        }
        registered = true;
    }

    public void setSkuItemData(ProSkuPropsModel skuItem) {
        this.skuItem = skuItem;
        // Old views and the value list are cleared, so a second call rebuilds the panel.
        removeAllViews();
        valueViews.clear();
        TextView nameTv = new TextView(getContext());
        nameTv.setText(skuItem.getPropName());
        nameTv.setPadding(0, 16, 0, 8);
        addView(nameTv);
        LinearLayout valuesLl = new LinearLayout(getContext());
        valuesLl.setOrientation(HORIZONTAL);
        addView(valuesLl);
        ProSkuPropsModel.Value[] values = skuItem.getValues();
        // A null values array gives only the name row.
        for (int i = 0; values != null && i < values.length; i++) {
            // A final copy of i for the click listener; it is the value's position in both
            // valueViews and the values array.
            final int index = i;
            TextView valueTv = new TextView(getContext());
            valueTv.setText(values[i].getValueName());
            valueTv.setPadding(24, 12, 24, 12);
            valueTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(index);
                }
            });
            valueViews.add(valueTv);
            valuesLl.addView(valueTv);
        }
        // Styles the new buttons right away, from the current chosen index and store counts.
        refreshState();
    }

    private void choose(int index) {
        // e.g. with 2 chosen, a tap on 2 clears the choice to -1 and the listener gets 1; a tap on
        // 0 next chooses 0 and the listener gets 0.
        boolean clear = chosen == index;
        chosen = clear ? -1 : index;
        refreshState();
        // The listener runs after restyling, so the buttons already show the new choice when it is
        // called.
        if (selectSkuListener != null) {
            selectSkuListener.selectSkuListener(clear ? 1 : 0);
        }
    }

    private void refreshState() {
        // Before data is set, values is null and the loop does nothing.
        ProSkuPropsModel.Value[] values = skuItem == null ? null : skuItem.getValues();
        for (int i = 0; values != null && i < valueViews.size(); i++) {
            TextView valueTv = valueViews.get(i);
            // A chosen value stays enabled even at store count 0, so it can be tapped to clear it;
            // a value with count 0 that is not chosen is disabled.
            boolean enabled = i == chosen || values[i].getStoreCount() != 0;
            valueTv.setEnabled(enabled);
            // The chosen colour takes precedence over the enabled state.
            valueTv.setTextColor(i == chosen ? COLOR_CHOSEN : enabled ? COLOR_NORMAL : COLOR_DISABLED);
        }
    }

    public void setSelectSkuListener(ISelectSkuListener selectSkuListener) {
        this.selectSkuListener = selectSkuListener;
    }

    /** The chosen value's id, "" when none. */
    public String getSelectSkuItemIdGroup() {
        // chosen indexes the same values array the buttons were built from.
        return chosen < 0 ? "" : skuItem.getValues()[chosen].getValueId();
    }

    /** The chosen value's name, "" when none. */
    public String getSelectSkuItemNameGroup() {
        return chosen < 0 ? "" : skuItem.getValues()[chosen].getValueName();
    }

    public String getSkuItemCategoryName() {
        return skuItem == null ? "" : skuItem.getPropName();
    }

    public void unRegisterBroadCast() {
        if (registered) {
            // getContext is the same Context the constructor registered the receiver on.
            getContext().unregisterReceiver(stateReceiver);
            registered = false;
        }
    }
}
