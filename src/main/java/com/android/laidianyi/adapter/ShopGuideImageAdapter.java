/*
 * Shows one dynamic's half-size pictures in list order and sends taps to the dynamic screen.
 * dynamicId is set apart from the pictures and is only read when a row is tapped, so it must be
 * set before the user can tap. setData replaces the pictures and turns null into an empty list.
 */
package com.android.laidianyi.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.laidianyi.model.ShopGuideImageModel;
import com.android.laidianyi.util.GoodsNavigator;
import com.android.laidianyi.util.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.util.StringUtil;

import java.util.ArrayList;

import app.zalletix.a15300.R;

/** The pictures of one guide dynamic; a tap opens the dynamic at that picture. */
public class ShopGuideImageAdapter extends BaseAdapter {
    private final Context context;
    private final DisplayImageOptions options = ImageOptions.getDisplayOptions(R.drawable.list_loading_goods2);
    private ArrayList<ShopGuideImageModel> images = new ArrayList<ShopGuideImageModel>();
    /**
     * Changing it does not redraw anything; the next tap simply uses the new value.
     */
    private String dynamicId;

    public ShopGuideImageAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<ShopGuideImageModel> images) {
        this.images = images == null ? new ArrayList<ShopGuideImageModel>() : images;
        notifyDataSetChanged();
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public ShopGuideImageModel getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * position is final so that each row's listener captures its own index.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_guide_image, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.item_shop_guide_image_iv);
        // Loads the half-size picture address resized with 200, using the options shared by the
        // whole adapter.
        ImageLoader.getInstance().displayImage(StringUtil.getResizedUrl(getItem(position).getHalfUrl(), 200),
                imageView, options);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index sent is 1-based: the third picture, at position 2, opens the dynamic
                // at 3.
                GoodsNavigator.openDynamic((Activity) context, dynamicId, position + 1);
            }
        });
        return convertView;
    }
}
