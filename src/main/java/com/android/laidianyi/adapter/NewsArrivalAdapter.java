/*
 * Binds new-arrival products into list cards, each with image, title, prices and a like counter;
 * with shouldLimit on, only the first three cards appear. getView tags the card and the like label
 * with the row position, and the two click listeners read that tag back to find the model in
 * datas. A card tap opens the goods detail screen. A like tap sends a like or unlike request; only
 * after the server reports success does it flip the model's like state and count, redraw the list
 * and broadcast ACTION_REFRESH_FAVOR_NUM. The context must be a BaseActivity, since both listeners
 * cast it.
 */
package com.android.laidianyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.util.GoodsNavigator;
import com.android.laidianyi.util.ImageOptions;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.model.NewArrivalModel;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.base.BaseActivity;
import com.u1city.module.base.U1CityAdapter;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.JsonResponseCallback;
import com.u1city.module.common.LogUtil;
import com.u1city.module.util.DisplayUtil;
import com.u1city.module.util.NumberUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ViewUtil;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class NewsArrivalAdapter extends U1CityAdapter<NewArrivalModel> {

    private static final String TAG = NewsArrivalAdapter.class.getName();
    private DisplayImageOptions displayImageOptions;
    /**
     * Formats every price with two decimals, e.g. 12.5 becomes 12.50 and 59 becomes 59.00.
     */
    DecimalFormat df = new DecimalFormat("0.00");
    //是否限制个数,前3个
    private boolean shouldLimit = false;

    private boolean shouldRemoveBorder = true;

    public boolean isShouldRemoveBorder() {
        return shouldRemoveBorder;
    }

    public void setShouldRemoveBorder(boolean shouldRemoveBorder) {
        this.shouldRemoveBorder = shouldRemoveBorder;
    }

    private boolean isFavorList = false;

    public boolean isShouldLimit() {
        return shouldLimit;
    }

    public void setShouldLimit(boolean shouldLimit) {
        this.shouldLimit = shouldLimit;
    }

    public  NewsArrivalAdapter(Context context){
        initOption();
        setContext(context);
    }

    @Override
    public int getCount() {
        // Only the reported count is capped: with shouldLimit on, 5 items give 3 rows while 2
        // items still give 2, and datas keeps every item.
        int count = super.getCount();
        if(shouldLimit && count > 3){
            return 3;

        }


        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            // A recycled convertView keeps text, icons and tags from its previous row, so the
            // fields below are set again for each position.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_new_arrival, null);
        }
        ImageView imageView = ViewUtil.findView(convertView, R.id.item_new_arrival_iv);
        TextView priceTV = ViewUtil.findView(convertView, R.id.item_new_arrival_price_tv);
        TextView oldTV = ViewUtil.findView(convertView, R.id.item_new_arrival_old_price_tv);
        TextView descriptionTV = ViewUtil.findView(convertView, R.id.item_new_arrival_tv);
        TextView likeNumTV = ViewUtil.findView(convertView, R.id.item_new_arrival_like_tv);
        ImageView ivNetStore = ViewUtil.findView(convertView,  R.id.item_new_arrival_undernet_store_iv);
        NewArrivalModel newArrivalModel = datas.get(position);
        // A null entry returns the view without binding any data or listeners.
        if(null == newArrivalModel)
        {
            return convertView;
        }
        String imgUrl = newArrivalModel.getPicUrl();
        StringUtil.setText(descriptionTV, newArrivalModel.getTitle());
        //设置中划线
        oldTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        //设置价格

        double price = newArrivalModel.getMemberPrice();
        double oldPrice = newArrivalModel.getPromotionPrice();

        // A positive member price becomes the main price, and the promotion price is struck
        // through only when it is higher. Member 59 with promotion 79 shows ￥59.00 and a struck
        // ￥79.00, while member 79 with promotion 59 hides the struck line. A zero or negative
        // member price falls back to the promotion price.
        if(price > 0){
            priceTV.setText("￥" + df.format(price));
            oldTV.setText("￥" + df.format(oldPrice));
            if(price < oldPrice){
                oldTV.setVisibility(View.VISIBLE);
            }else{
                oldTV.setVisibility(View.GONE);
            }
        }
        else {
            //设置正常价格
            priceTV.setText("￥" + df.format(oldPrice));
            oldTV.setText("");
        }


        // Passes 400 to StringUtil.resizeImageUrl before loading, and the loader shows the
        // initOption placeholder meanwhile.
        imgUrl = StringUtil.resizeImageUrl(imgUrl, 400);
        ImageLoader.getInstance().displayImage(imgUrl, imageView, displayImageOptions);

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Makes the image a square half the screen width after 35dp is taken off. A 1080px screen
        // at density 3 loses 105px, giving (1080 - 105) / 2 = 487px after integer division.
        int width = (DisplayUtil.getScreenWidth(getContext()) -
                DisplayUtil.dpToPx(getContext(), 35)) /2;
        layoutParams.width = width;
        layoutParams.height = width;
        imageView.setLayoutParams(layoutParams);

        RelativeLayout ll = ViewUtil.findView(convertView, R.id.item_new_arrival_rl);
        ll.setOnClickListener(onClickListener);
        // This position tag is how onClickListener and likeOnClickListener find the model, so it
        // is reset on every bind of a recycled view.
        ll.setTag(R.id.tag_position, position);

        likeNumTV.setText(newArrivalModel.getLikeNum() + "");
        // hasLike 1 selects the pressed icon; any other value shows the plain icon.
        if(newArrivalModel.getHasLike() == 1){
            likeNumTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_collection_press,0,0,0);
        }else{
            likeNumTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_collection,0,0,0);
        }
        likeNumTV.setOnClickListener(likeOnClickListener);
        likeNumTV.setTag(R.id.tag_position, position);

        return convertView;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the row index stored by getView. Items with an empty local item id are
            // ignored; otherwise the id is converted with NumberUtil.toInt before opening the
            // detail screen for the item's type.
            int position = (Integer)v.getTag(R.id.tag_position);
            NewArrivalModel newArrivalModel = datas.get(position);
            if(null != newArrivalModel && !StringUtil.isEmpty(newArrivalModel.getLocalItemId())){
                GoodsNavigator.openGoodsDetail((BaseActivity) getContext(), NumberUtil.toInt(newArrivalModel.getLocalItemId()), newArrivalModel.getItemType());
            }
        }
    };

    private View.OnClickListener likeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer)v.getTag(R.id.tag_position);
            final  NewArrivalModel newArrivalModel = datas.get(position);
            if (null != newArrivalModel && !StringUtil.isEmpty(newArrivalModel.getLocalItemId())) {
                // opState is the requested state: 1 to like an item not yet liked, 0 to unlike one
                // whose hasLike is 1.
                int opState = 1;
                if (newArrivalModel.getHasLike() == 1) {
                    opState = 0;
                }
                int  type = newArrivalModel.getItemType();

                // Any positive item type is sent as 1, while 0 and negative types pass through
                // unchanged.
                if (type > 0) {
                    type = 1;
                }

                // The request reads the customer id and the guide's store id from
                // AppSession.customerManager, so both must be available when a like is tapped.
                ApiClient.getInstance().updateLike(type
                        , "" + AppSession.customerManager.getCustomerId()
                        , newArrivalModel.getLocalItemId()
                        , opState
                        , NumberUtil.toInt(AppSession.customerManager.getGuideModel().getGuiderStoreId())
                        , new JsonResponseCallback((BaseActivity) getContext()) {

                    @Override
                    public void onSuccess(JSONObject response) {
                        LogUtil.d(TAG, "" + response);
                        JsonResponse jsonResponse = new JsonResponse(response);
                        if (jsonResponse.isSuccess()) {

                            // The toggle works from the model's current hasLike rather than from
                            // opState. A count of 10 becomes 9 on unlike or 11 on like.
                            if (newArrivalModel.getHasLike() == 1) {
                                newArrivalModel.setHasLike(0);
                                newArrivalModel.setLikeNum(newArrivalModel.getLikeNum() - 1);
                            } else {
                                newArrivalModel.setHasLike(1);
                                newArrivalModel.setLikeNum(newArrivalModel.getLikeNum() + 1);
                            }
                            // notifyDataSetChanged redraws the icon and count, and the broadcast
                            // lets receivers registered for ACTION_REFRESH_FAVOR_NUM react to the
                            // change.
                            notifyDataSetChanged();
                            Intent intent = new Intent();
                            intent.setAction("ACTION_REFRESH_FAVOR_NUM");
                            getContext().sendBroadcast(intent);
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        // A failed request only logs the message, so the model and icon stay as
                        // they were.
                        LogUtil.d(TAG, "" + error.getMessage());
                    }
                });
            }
        }
    };


    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    /**
     * A replaced card listener reaches only rows bound afterwards, since getView attaches whatever
     * this field holds at bind time.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private void initOption(){
        // Builds the display options once per adapter, with list_loading_shop_banner as the
        // drawable.
        displayImageOptions = ImageOptions.getDisplayOptions(R.drawable.list_loading_shop_banner);
    }
}
