/*
 * Binds CollectStoreModel rows held by the U1CityAdapter base and loads each logo through the
 * shared ImageLoader, using one set of DisplayImageOptions built per adapter. Two flags set by the
 * owning screen turn the address line and the divider on or off for every row. The flag setters do
 * not call notifyDataSetChanged, so set them before the list first draws or refresh it afterwards.
 * A tap opens the shop with the guide's business id and the store's own id, both converted to int
 * by NumberUtil.
 */
package com.android.laidianyi.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.model.CollectStoreModel;
import com.android.laidianyi.util.GoodsNavigator;
import com.android.laidianyi.util.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.base.U1CityAdapter;
import com.u1city.module.util.NumberUtil;

import app.zalletix.a15300.R;

/**
 * The customer's favourite stores: logo and name, with the address in the detail list; a tap
 * opens the store's shop page.
 */
public class CollectStoreAdapter extends U1CityAdapter<CollectStoreModel> {
    /**
     * Built once per adapter with the goods placeholder drawable and reused for every logo.
     */
    private final DisplayImageOptions options = ImageOptions.getDisplayOptions(R.drawable.list_loading_goods2);
    private boolean isDetailList;
    private boolean hasDivider;

    public CollectStoreAdapter(Context context) {
        super(context);
    }

    public void setIsDetailList(boolean isDetailList) {
        this.isDetailList = isDetailList;
    }

    public void setHasDivider(boolean hasDivider) {
        this.hasDivider = hasDivider;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_collect_store, parent, false);
        }
        final CollectStoreModel model = getItem(position);
        ImageLoader.getInstance().displayImage(model.getPicUrl(),
                (ImageView) convertView.findViewById(R.id.item_collect_store_logo_iv), options);
        ((TextView) convertView.findViewById(R.id.item_collect_store_name_tv)).setText(model.getStoreName());
        TextView address = (TextView) convertView.findViewById(R.id.item_collect_store_address_tv);
        address.setText(model.getAddress());
        // Visibility is set on every bind, both ways, so a recycled row never keeps the address
        // state of the other mode.
        address.setVisibility(isDetailList ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.item_collect_store_divider_v).setVisibility(hasDivider ? View.VISIBLE : View.GONE);
        // A new listener is attached on every bind and captures this row's model; keeping an old
        // listener would open the store the row showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext() is cast to Activity, so the adapter must be built with an Activity
                // context. The guide model is read when the row is tapped, not when it is bound.
                GoodsNavigator.openShop((Activity) getContext(),
                        NumberUtil.toInt(AppSession.customerManager.getGuideModel().getBusinessId()),
                        null, true, NumberUtil.toInt(model.getStoreId()));
            }
        });
        return convertView;
    }
}
