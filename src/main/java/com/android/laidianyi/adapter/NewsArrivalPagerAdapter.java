/*
 * Supplies ViewPager banner pages for new arrivals, one per model. Each page is built from
 * item_newproduct_pager with a banner image and, for suitable items, price and title. Built pages
 * are cached by position in layouts: instantiateItem builds a page only on first request and later
 * just reattaches it, while destroyItem detaches it but leaves it cached. setNewArrivalModels
 * swaps the list, clears the cache and notifies the pager, so pages are rebuilt from the new data.
 * Tapping a banner image turns its model into a BaseModel for GoodsNavigator.openBanner.
 */
package com.android.laidianyi.adapter;

import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.util.GoodsNavigator;
import com.android.laidianyi.util.ImageOptions;
import com.android.laidianyi.model.NewArrivalModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.base.BaseActivity;
import com.u1city.module.model.BaseModel;
import com.u1city.module.util.StringUtil;

import java.text.DecimalFormat;
import java.util.List;

public class NewsArrivalPagerAdapter extends PagerAdapter implements View.OnClickListener {
    /**
     * Page views by position. An entry is created once and reused until setNewArrivalModels clears
     * the map, so changes to models inside the same list are not redrawn.
     */
    private final SparseArray<View> layouts = new SparseArray<View>();
    private final LayoutInflater inflater;
    private final BaseActivity activity;
    private List<NewArrivalModel> newArrivalModels;
    private DisplayImageOptions imageOptions = ImageOptions
            .getDisplayOptions(R.drawable.list_loading_special_banner);
    private DecimalFormat df = new DecimalFormat("0.00");

    public NewsArrivalPagerAdapter(BaseActivity activity, List<NewArrivalModel> newArrivalModels) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.newArrivalModels = newArrivalModels;
    }

    public NewsArrivalPagerAdapter(BaseActivity activity){
        // Starts with no list, so getCount reports 0 until setNewArrivalModels is called.
        this(activity,null);
    }

    public List<NewArrivalModel> getNewArrivalModels() {
        return newArrivalModels;
    }

    public void setNewArrivalModels(List<NewArrivalModel> newArrivalModels) {
        this.newArrivalModels = newArrivalModels;
        layouts.clear();
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public int getCount() {
        return newArrivalModels == null ? 0 : newArrivalModels.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Model fields are read only here, when the cache holds no view for this position.
        if (layouts.get(position) == null) {
            View view = inflater.inflate(R.layout.item_newproduct_pager, null);
            TextView tvPrice           = (TextView) view.findViewById(R.id.tv_money_newproduct);
            TextView tvOldMoney        = (TextView) view.findViewById(R.id.tv_old_money_newproduct);
            ImageView imageView        = (ImageView) view.findViewById(R.id.img_pic_newproduct);
            TextView descriptionTV     = (TextView) view.findViewById(R.id.tv_sumary_newproduct);
            ImageView ivPreSale        = (ImageView) view.findViewById(R.id.item_newproduct_pager_undernet_store_iv);

            NewArrivalModel newArrivalModel = newArrivalModels.get(position);
            double memberPrice  = newArrivalModel.getMemberPrice();
            double promotionPrice = newArrivalModel.getPrice();
            String title = newArrivalModel.getTitle();

            // Price, title and pre-sale badge are shown only for advertisement type 2 with a
            // positive member price, a positive price and a non-empty title. Every other page
            // hides all four and shows just the banner image.
            if(newArrivalModel.getAdvertisementType()==2 && memberPrice>0 && promotionPrice>0 && !StringUtil.isEmpty(title)) {

                //设置中划线
                tvOldMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                if (memberPrice > 0) {
                    descriptionTV.setVisibility(View.VISIBLE);
                    //设置会员专享价
                    tvPrice.setText("￥" + df.format(memberPrice));

                    // The struck-through price appears only when it exceeds the member price, e.g.
                    // member 59.00 under a struck 79.00; equal prices show a single figure.
                    if(memberPrice<promotionPrice){
                        tvOldMoney.setText("￥" + df.format(promotionPrice));
                        tvOldMoney.setVisibility(View.VISIBLE);
                    }else{
                        tvOldMoney.setVisibility(View.GONE);
                    }
                } else {
                    //设置正常价格
                    tvPrice.setText("￥" + df.format(promotionPrice));
                    tvPrice.setVisibility(View.VISIBLE);
                    tvOldMoney.setVisibility(View.GONE);
                }

                StringUtil.setText(descriptionTV, title);
                // isPreSale 1 shows the pre-sale badge; other values hide it.
                if(newArrivalModel.getIsPreSale() == 1){
                    ivPreSale.setVisibility(View.VISIBLE);
                }else{
                    ivPreSale.setVisibility(View.GONE);
                }
            }else
            {
                tvOldMoney.setVisibility(View.GONE);
                descriptionTV.setVisibility(View.GONE);
                tvPrice.setVisibility(View.GONE);
                ivPreSale.setVisibility(View.GONE);
            }

            // The banner URL, not the picture URL, is passed to resizeImageUrl with 600 and loaded
            // with the list_loading_special_banner drawable.
            String imgUrl = StringUtil.resizeImageUrl(newArrivalModel.getBannerUrl(), 600);
            ImageLoader.getInstance().displayImage(imgUrl, imageView, imageOptions);

            // The model rides on the image's tag, so onClick can build the navigation request
            // without knowing the position.
            imageView.setTag(newArrivalModel);
            imageView.setOnClickListener(this);
            layouts.put(position, view);
        }
        // A cached view may already be attached, so it is added only when this container lacks it;
        // adding a view that still has a parent throws IllegalStateException.
        if (container.indexOfChild(layouts.get(position)) == -1) {
            container.addView(layouts.get(position));
        }
        return layouts.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing a page detaches its view (also one built before the cache was cleared) but
        // keeps it in layouts, so instantiateItem can add it back without rebuilding.
        container.removeView((View) object);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.img_pic_newproduct://新品
            {
                // The item type goes into the BaseModel id and the advertisement type into its
                // type. The link id becomes the URL for type 3, and for types 1, 2 and 5 it must
                // parse as an integer, since Integer.parseInt throws otherwise. Other types set
                // neither.
                NewArrivalModel newArrivalModel = (NewArrivalModel) v.getTag();
                if (newArrivalModel != null) {
                    BaseModel model = new BaseModel();
                    model.setTitle(newArrivalModel.getTitle());
                    model.setPicUrl(newArrivalModel.getBannerUrl());
                    model.setId(newArrivalModel.getItemType());
                    model.setType(newArrivalModel.getAdvertisementType());
                    if (newArrivalModel.getAdvertisementType() == 3) {
                        model.setUrl(newArrivalModel.getLinkId());
                    }
                    else if (newArrivalModel.getAdvertisementType() == 1
                            || newArrivalModel.getAdvertisementType() == 2
                            || newArrivalModel.getAdvertisementType() == 5) {
                        model.setLinkId(Integer.parseInt(newArrivalModel
                                .getLinkId()));
                    }
                    GoodsNavigator.openBanner(activity, model);

                }
            }
            break;

            default:
                break;
        }
    }
}
