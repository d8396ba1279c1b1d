/*
 * Lists recommended goods with a picture resized to 200 and a price, and opens the product page
 * when a row is tapped. setData replaces the list and turns null into an empty list, so getCount
 * always has a list to read. The price shows the promotion price when that text is not empty and
 * otherwise the regular price.
 */
package com.android.laidianyi.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.laidianyi.model.GoodsModel;
import com.android.laidianyi.util.GoodsNavigator;
import com.android.laidianyi.util.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.util.NumberUtil;
import com.u1city.module.util.StringUtil;

import java.util.ArrayList;

import app.zalletix.a15300.R;

/** The goods a guide dynamic recommends: picture and price; a tap opens the product page. */
public class ShopGuideGoodsAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Shared by all rows, so the placeholder and load settings are built once per adapter.
     */
    private final DisplayImageOptions options = ImageOptions.getDisplayOptions(R.drawable.list_loading_goods2);
    private ArrayList<GoodsModel> goods = new ArrayList<GoodsModel>();

    public ShopGuideGoodsAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<GoodsModel> goods) {
        this.goods = goods == null ? new ArrayList<GoodsModel>() : goods;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public GoodsModel getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_guide_goods, parent, false);
        }
        final GoodsModel model = getItem(position);
        ImageView picture = (ImageView) convertView.findViewById(R.id.item_shop_guide_goods_iv);
        TextView price = (TextView) convertView.findViewById(R.id.item_shop_guide_goods_price_tv);
        // Asks StringUtil for a resized address with 200, so the row loads that variant instead of
        // the original picture address.
        ImageLoader.getInstance().displayImage(StringUtil.getResizedUrl(model.getPicUrl(), 200), picture, options);
        // Example: a promotion price of 59.9 shows ¥59.9. An empty or null promotion price falls
        // back to ¥ followed by String.valueOf(getPrice()).
        price.setText("¥" + (StringUtil.isEmpty(model.getPromotionPrice())
                ? String.valueOf(model.getPrice()) : model.getPromotionPrice()));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // context is cast to Activity, so the adapter must be created with an Activity.
                // NumberUtil turns the item id text into a long, which is passed on together with
                // the item type.
                GoodsNavigator.openGoodsDetail((Activity) context, NumberUtil.toLong(model.getLocalItemId()),
                        model.getItemType());
            }
        });
        return convertView;
    }
}
