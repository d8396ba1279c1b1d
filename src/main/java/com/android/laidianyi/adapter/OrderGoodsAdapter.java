/*
 * Binds an array of order goods models to list rows, showing the picture, title and SKU, then
 * either a points amount or a price pair with a quantity. setOrderGoodsModels replaces the array
 * and the quantity mode, then refreshes the list. setIntegrationGoods and setGoodsIntegration,
 * called beforehand, decide whether rows show points instead of prices. Each bound row stores its
 * position as a tag and shares one click listener, which reads that tag back to open goods detail
 * for the model at that index.
 */
package com.android.laidianyi.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.util.GoodsNavigator;
import com.android.laidianyi.model.OrderGoodsModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.base.BaseActivity;
import com.u1city.module.util.NumberUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ViewUtil;

import java.text.DecimalFormat;

public class OrderGoodsAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private OrderGoodsModel[] orderGoodsModels;
	/**
	 * Always gives two decimals, so 12.5 is shown as "12.50".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * A value of 0 shows the bought count and any other value shows the returned count; it stays
	 * -1 until setOrderGoodsModels is called.
	 */
	private int type = -1;
	private boolean isIntegrationGoods = false;
	private int goodsIntegration = 0;
	
	public OrderGoodsAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	public void setIntegrationGoods(boolean isIntegrationGoods) {
		this.isIntegrationGoods = isIntegrationGoods;
	}

	public void setGoodsIntegration(int goodsIntegration) {
		this.goodsIntegration = goodsIntegration;
	}

	public void setOrderGoodsModels(OrderGoodsModel[] orderGoodsModels, int type){
		this.orderGoodsModels = orderGoodsModels;
		this.type = type;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return orderGoodsModels == null ? 0 : orderGoodsModels.length;
	}

	@Override
	public Object getItem(int position) {
		// Rows read the array directly, so getItem and getItemId are not used to find a model.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null entry gets a fresh row, not bound and with no click listener.
		OrderGoodsModel orderGoodsModel = orderGoodsModels[position];
		// A recycled view is reused only when the model is non-null.
		if(convertView == null || orderGoodsModel == null){
			convertView = inflater.inflate(R.layout.item_order_detail_goods, null);
		}
		
		if(orderGoodsModel != null){
			ImageView goodsIv = ViewUtil.findView(convertView, R.id.item_order_detail_goods_iv);
			TextView goodsDescriptionTv = ViewUtil.findView(convertView, R.id.item_order_detail_goods_description_tv);
			TextView goodPriceTv = ViewUtil.findView(convertView, R.id.item_order_detail_goods_price_tv);
			TextView goodOldPriceTv = ViewUtil.findView(convertView, R.id.item_order_detail_goods_old_price_tv);
			TextView goodNumTv = ViewUtil.findView(convertView, R.id.item_order_detail_goods_num_tv);
			TextView goodSKUTv = ViewUtil.findView(convertView, R.id.item_order_detail_goods_sku_tv);
			TextView goodMemberTipTv = ViewUtil.findView(convertView, R.id.item_order_detail_goods_member_notice_tv);
			TextView goodIntegrationTv = ViewUtil.findView(convertView, R.id.item_order_detail_goods_integration_tv);
			
			ImageLoader.getInstance().displayImage(orderGoodsModel.getPicPath(), goodsIv);
			StringUtil.setText(goodsDescriptionTv, orderGoodsModel.getTitle());
			// Points replace prices only when the flag is set and the amount is positive; a flag
			// with 0 points still shows prices.
			if(isIntegrationGoods && goodsIntegration > 0){
				goodIntegrationTv.setVisibility(View.VISIBLE);
				goodIntegrationTv.setText(goodsIntegration + " 积分");
			}else{
				goodIntegrationTv.setVisibility(View.GONE);
				String oPrice = "￥" + df.format(orderGoodsModel.getOriginalPrice());
				double goodsProductPrice=orderGoodsModel.getProductPrice();
				// A positive product price is the selling price. For example, product 80 and
				// original 100 give "￥80.00" over a struck "￥100.00", and the member notice
				// appears when promotionId is 0 or less.
				if (goodsProductPrice>0){
					// setFlags replaces any existing paint flags with just strike-through and
					// anti-aliasing.
					goodOldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
					goodPriceTv.setText("￥" + df.format(goodsProductPrice));
					goodOldPriceTv.setText(oPrice);
					boolean isDiscounted = goodsProductPrice < orderGoodsModel.getOriginalPrice();
					if (isDiscounted && orderGoodsModel.getPromotionId() <= 0) {
						goodMemberTipTv.setVisibility(View.VISIBLE);
					}else {
						goodMemberTipTv.setVisibility(View.GONE);
					}
					if (isDiscounted) {
						goodOldPriceTv.setVisibility(View.VISIBLE);
					}else {
						goodOldPriceTv.setVisibility(View.GONE);
					}
				}else{
					// With a zero or negative product price, the original price becomes the only
					// price and the old-price text is blanked.
					goodPriceTv.setText(oPrice);
					goodOldPriceTv.setText(" ");
					goodMemberTipTv.setVisibility(View.GONE);
				}
				if(type == 0){
					goodNumTv.setText("x" + orderGoodsModel.getNum());
				}else{
					goodNumTv.setText("x" + orderGoodsModel.getReturnNum());
				}
			}
			if(!StringUtil.isEmpty(orderGoodsModel.getProductSKU())){
				goodSKUTv.setText(orderGoodsModel.getProductSKU());	
			}else {
				goodSKUTv.setText(" ");
			}
			// The onClickListener reads this tag back to index orderGoodsModels.
			convertView.setTag(R.id.tag_position, position);
			convertView.setOnClickListener(onClickListener);
		}
		return convertView;
	}
	
	private OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag(R.id.tag_position);
			OrderGoodsModel orderGoodsModel = orderGoodsModels[position];
			// The local item id string is converted to a long, and the context is cast to
			// BaseActivity, so the adapter must be built with one.
			if(orderGoodsModel != null && ! StringUtil.isEmpty(orderGoodsModel.getLocalItemId()))
				GoodsNavigator.openGoodsDetail((BaseActivity) context, NumberUtil.toLong(orderGoodsModel.getLocalItemId()), orderGoodsModel.getItemType(), orderGoodsModel.getStoreId());
		}
	};
}
