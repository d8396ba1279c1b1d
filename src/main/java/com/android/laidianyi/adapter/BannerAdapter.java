/*
 * Builds one ImageView per banner on demand for a ViewPager. instantiateItem creates the page,
 * sizes it, loads the picture and adds it to the container; destroyItem removes it;
 * isViewFromObject matches the page to the view that was returned. The shorter constructors only
 * fill in defaults: full width, FIT_XY and mode 0, which keeps banner taps enabled.
 * getItemPosition answers POSITION_NONE, so after setBanners the pager rebuilds every page instead
 * of keeping stale pictures.
 */
package com.android.laidianyi.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.laidianyi.util.GoodsNavigator;
import com.android.laidianyi.util.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.model.BaseModel;

import java.util.ArrayList;

import app.zalletix.a15300.R;

/**
 * Banner pages: one picture per BaseModel; a tap opens the banner's link (GoodsNavigator.openBanner),
 * except in picture-only mode (the product gallery).
 */
public class BannerAdapter extends PagerAdapter {

    /** Mode of the product gallery: pictures only, no link. */
    private static final int MODE_PICTURES = 1;

    private final Context context;
    /**
     * Replaced wholesale by setBanners. The two-argument and five-argument constructors store the
     * given list itself, so it must not be null: getCount reads its size.
     */
    private ArrayList<BaseModel> banners = new ArrayList<BaseModel>();
    /**
     * Either a pixel height or a LayoutParams constant such as MATCH_PARENT; it goes into every
     * page's layout params.
     */
    private final int height;
    private final ImageView.ScaleType scaleType;
    private final int mode;

    public BannerAdapter(Context context, int height) {
        this(context, new ArrayList<BaseModel>(), height, ImageView.ScaleType.FIT_XY, 0);
    }

    public BannerAdapter(Context context, ArrayList<BaseModel> banners) {
        this(context, banners, ViewGroup.LayoutParams.MATCH_PARENT, ImageView.ScaleType.FIT_XY, 0);
    }

    public BannerAdapter(Context context, ArrayList<BaseModel> banners, int height, ImageView.ScaleType scaleType, int mode) {
        this.context = context;
        this.banners = banners;
        this.height = height;
        this.scaleType = scaleType;
        this.mode = mode;
    }

    public void setBanners(ArrayList<BaseModel> banners) {
        this.banners = banners;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so comparing identity is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Final so that this page's click listener can capture its own banner.
        final BaseModel banner = banners.get(position);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(scaleType);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        ImageLoader.getInstance().displayImage(banner.getPicUrl(), imageView,
                ImageOptions.getDisplayOptions(R.drawable.list_loading_banner));
        // Opening a link needs an Activity to start from. With any other kind of context no click
        // handler is set, even outside picture mode.
        if (mode != MODE_PICTURES && context instanceof Activity) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodsNavigator.openBanner((Activity) context, banner);
                }
            });
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
