/*
 * Shows, in a dialog that the back key can't close, one row per cart item that failed check-out.
 * setData fills the rows, setTitle and setTipType set the headings, and the confirm button
 * dismisses the dialog before telling the listener. The caller sets the listener and the data and
 * then shows the dialog; the dialog never calls show itself.
 */
package com.android.laidianyi.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.laidianyi.model.ShoppingCartGoodsInfoModel;

import java.util.List;

import app.zalletix.a15300.R;

/**
 * Lists the cart items that check-out refused, each with its reason (disabledType 1 stock short,
 * 2 off sale, 3 over the purchase limit, 4 price changed). "确定" closes it and tells the
 * ISureListener, which reloads the cart.
 */
public class ShopCartDisabledProDialog extends Dialog {

    /** Told when the customer has read the list. */
    public interface ISureListener {
        void sure();
    }

    private final TextView titleTv;
    private final TextView tipTv;
    private final LinearLayout listLl;
    private ISureListener sureListener;

    public ShopCartDisabledProDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_shop_cart_disabled_pro);
        // Not cancelable, so back and outside taps do nothing and the confirm button is the only
        // way out, which means the listener always hears about the close.
        setCancelable(false);
        titleTv = (TextView) findViewById(R.id.dialog_disabled_pro_title_tv);
        tipTv = (TextView) findViewById(R.id.dialog_disabled_pro_tip_tv);
        listLl = (LinearLayout) findViewById(R.id.dialog_disabled_pro_list_ll);
        findViewById(R.id.dialog_disabled_pro_sure_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the listener's reload runs with the dialog already gone;
                // with no listener set the button just closes it.
                dismiss();
                if (sureListener != null) {
                    sureListener.sure();
                }
            }
        });
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    /** 1 (default): fix the cart and settle again; 2: the prices were updated, check them. */
    public void setTipType(int tipType) {
        // Any value but 2, including 0 or a negative, gets the default text.
        tipTv.setText(tipType == 2 ? "商品价格已更新，请确认后再结算" : "请修改后再结算");
    }

    public void setISureListener(ISureListener sureListener) {
        this.sureListener = sureListener;
    }

    public void setData(List<ShoppingCartGoodsInfoModel> items) {
        // Clears earlier rows so a second setData replaces the list instead of appending to it; an
        // empty list leaves the area blank.
        listLl.removeAllViews();
        for (ShoppingCartGoodsInfoModel item : items) {
            // Inflated against listLl without attaching, so the row gets listLl's layout params
            // and is added exactly once below.
            View row = getLayoutInflater().inflate(R.layout.item_shop_cart_disabled_pro, listLl, false);
            ((TextView) row.findViewById(R.id.item_disabled_pro_title_tv)).setText(item.getTitle());
            ((TextView) row.findViewById(R.id.item_disabled_pro_reason_tv)).setText(reason(item));
            listLl.addView(row);
        }
    }

    /**
     * Builds the reason from disabledType, adding the number that applies: type 3 with
     * limitItemNum 2 gives "超过限购数量，限购2件". Types outside 1 to 4 get the generic text.
     */
    private static String reason(ShoppingCartGoodsInfoModel item) {
        switch (item.getDisabledType()) {
            case 1:
                return "库存不足，仅剩" + item.getStoreCount() + "件";
            case 2:
                return "商品已下架";
            case 3:
                return "超过限购数量，限购" + item.getLimitItemNum() + "件";
            case 4:
                return "价格有变化，现价￥" + item.getMemberPrice();
            default:
                return "暂时无法购买";
        }
    }
}
