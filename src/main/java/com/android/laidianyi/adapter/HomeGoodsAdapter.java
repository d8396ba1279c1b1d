/*
 * Binds GoodsModel items into a list that starts with one section header row followed by one item
 * row per model, and wires shared detail and like listeners. getCount adds the header only when
 * datas is not empty. getView shifts each later position down by one to reach datas and stores
 * that shifted index as a tag, so the listeners index datas directly. A like click calls
 * ApiClient.likeGoods and, only on success, toggles the model's like state and count, refreshes
 * the list and broadcasts ACTION_REFRESH_FAVOR_NUM.
 */
package com.android.laidianyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.model.GoodsModel;
import com.android.laidianyi.util.GoodsNavigator;
import com.android.laidianyi.util.ImageOptions;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.u1city.module.base.BaseActivity;
import com.u1city.module.base.U1CityAdapter;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.JsonResponseCallback;
import com.u1city.module.common.LogUtil;
import com.u1city.module.util.NumberUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ViewUtil;
import com.u1city.module.widget.ScaleImageView;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONObject;

/**
 * 商品adapter
 * 
 */
public class HomeGoodsAdapter extends U1CityAdapter<GoodsModel> {

	private static final String TAG = HomeGoodsAdapter.class.getName();

	private Context context;

	/**
	 * Built with ImageScaleType.NONE, so the image loader does not scale loaded images before
	 * display.
	 */
	private DisplayImageOptions displayImageOptions;

	DecimalFormat df = new DecimalFormat("0.00");

	public HomeGoodsAdapter(Context context) {
		super(context);
		this.context = context;

		displayImageOptions = ImageOptions.getDisplayOptions(R.drawable.list_loading_goods2, ImageScaleType.NONE);
	}

	public HomeGoodsAdapter(Context context, List<GoodsModel> datas) {
		super(context, datas);
		this.context = context;

		displayImageOptions = ImageOptions.getDisplayOptions(R.drawable.list_loading_goods2, ImageScaleType.NONE);
	}

	@Override
	public int getCount() {
		// An empty list yields 0 rows with no header; otherwise the header adds one, so 5 models
		// give 6 rows.
		int itemCount = super.getCount();
		if(itemCount != 0) {
			return super.getCount() + 1;
		}
		
		return super.getCount();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new view is inflated for every position and convertView is ignored, so the header and
		// item layouts are never mixed through recycling.
		if (position != 0) {
			convertView = inflater.inflate(R.layout.item_home_goods, null);
		} else if(position == 0) {
			// Position 0 is the section header, which carries no data and no listeners.
			convertView = inflater.inflate(R.layout.item_goods_section,null);
			return convertView;			
		}

		// 图片
		ScaleImageView goodsImageView = (ScaleImageView) ViewUtil.findView(convertView, R.id.item_home_goods_iv);

		// 商品名
		TextView goodsTitleTextView = (TextView) ViewUtil.findView(convertView, R.id.item_home_goods_title_tv);

		// 商品价格
		TextView goodsPriceTextView = (TextView) ViewUtil.findView(convertView, R.id.item_home_goods_price_tv);

		// 商品原价
		TextView goodsOldPriceTextView = (TextView) ViewUtil.findView(convertView, R.id.item_home_goods_old_price_tv);

		// 收藏
		TextView goodsCollectTextView = (TextView) ViewUtil.findView(convertView, R.id.item_home_goods_like_tv);

		ImageView offlineStoreImageView = (ImageView) ViewUtil.findView(convertView, R.id.item_home_goods_undernet_store_iv);

		LinearLayout goodsLinearLayout = (LinearLayout) ViewUtil.findView(convertView, R.id.item_home_goods_ll);

		// Rows are offset by the header: position 1 shows datas[0], and with 5 models position 5
		// shows datas[4].
		GoodsModel goodsModel = datas.get(position - 1);
		if (goodsModel == null) {
			return convertView;
		}

		// 展示图片
		String imageUrl = StringUtil.getResizedImageUrl(goodsModel.getPicUrl(), 400);
		ImageLoader.getInstance().displayImage(imageUrl, goodsImageView, displayImageOptions);

		// 展示文字
		StringUtil.setText(goodsTitleTextView, goodsModel.getTitle());

		double memberPrice = goodsModel.getMemberPrice();

		goodsOldPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 添加删除线

		// Unlike GoodsAdapter, price is used as is, with no promotion-price fallback; member 8.5
		// and price 10 show ￥8.50 with a struck ￥10.00, while a member price equal to or above the
		// price hides the old price.
		if (memberPrice > 0) {
			goodsPriceTextView.setText("￥" + df.format(memberPrice));
			goodsOldPriceTextView.setText("￥" + df.format(goodsModel.getPrice()));

			if (memberPrice < goodsModel.getPrice()) {
				goodsOldPriceTextView.setVisibility(View.VISIBLE);
			} else {
				goodsOldPriceTextView.setVisibility(View.GONE);
			}
		} else {
			// Without a member price only the regular price is shown, and the old price text is
			// emptied.
			goodsPriceTextView.setText("￥" + df.format(goodsModel.getPrice()));
			goodsOldPriceTextView.setText("");
		}

		goodsCollectTextView.setText("" + goodsModel.getLikeNum());

		// 已收藏
		if (goodsModel.getHasLike() == 1) {
			// The like icon follows hasLike alone; nothing here forces items to show as liked.
			goodsCollectTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_collection_press, 0, 0, 0);
		} else {
			goodsCollectTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_collection, 0, 0, 0);
		}
		
		// The marker image shows only when getIsPreSale is 1.
		if(goodsModel.getIsPreSale() == 1) {
			offlineStoreImageView.setVisibility(View.VISIBLE);
		} else {
			offlineStoreImageView.setVisibility(View.GONE);
		}

		// 详情
		goodsLinearLayout.setOnClickListener(onClickListener);
		// The tag holds the datas index (position minus one), so both listeners below use it
		// without adjusting for the header.
		goodsLinearLayout.setTag(R.id.tag_position, position - 1);

		// 收藏
		goodsCollectTextView.setOnClickListener(likeOnClickListener);
		goodsCollectTextView.setTag(R.id.tag_position, position - 1);
		
		return convertView;
	}

	/**
	 * 关注listener/取消关注
	 */
	private View.OnClickListener likeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag(R.id.tag_position);
			final GoodsModel goodsModel = datas.get(position);
			if (goodsModel == null || StringUtil.isEmpty(goodsModel.getLocalItemId())) {
				return;
			}
			int status;
			// hasLike 0 sends status 1 to add the like; any other value sends 0 to cancel it.
			if (goodsModel.getHasLike() == 0) {
				status = 1;
			} else {
				status = 0;
			}
			LogUtil.debug(TAG, "hasLike:" + goodsModel.getHasLike() + " -- status:" + status);

			int itemType = goodsModel.getItemType();
			// Positive item types collapse to 1; 0 or negative types are sent unchanged.
			int type = itemType>0?1:itemType;
			// 调用取消或者关注接口
			ApiClient.getInstance().likeGoods(type, "" + AppSession.customerManager.getCustomerId(), goodsModel.getLocalItemId(), status, NumberUtil.toInt(AppSession.customerManager.getGuideModel().getGuiderStoreId()),
					new JsonResponseCallback((BaseActivity) getContext()) {
						@Override
						public void onResult(JSONObject response) {
							LogUtil.debug(TAG, response + "");
							JsonResponse jsonResponse = new JsonResponse(response);
							// The model changes only after a successful response, and the new
							// likeNum and icon appear once notifyDataSetChanged rebinds the rows.
							if (jsonResponse.isSuccess()) {
								if (goodsModel.getHasLike() == 1) {
									goodsModel.setHasLike(0);
									goodsModel.setLikeNum(goodsModel.getLikeNum() - 1);
								} else {
									goodsModel.setHasLike(1);
									goodsModel.setLikeNum(goodsModel.getLikeNum() + 1);
								}

								notifyDataSetChanged();

								// 发送收藏数变动广播
								Intent intent = new Intent();
								intent.setAction("ACTION_REFRESH_FAVOR_NUM");
								// Sent through the inherited activity, so receivers of
								// ACTION_REFRESH_FAVOR_NUM learn that the favourite count changed.
								activity.sendBroadcast(intent);
							}
						}

						@Override
						public void onError(VolleyError error) {
							LogUtil.debug(TAG, error.getMessage() + "");
						}
					});
		}
	};

	/**
	 * 打开商品详情
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag(R.id.tag_position);
			GoodsModel goodsModel = datas.get(position);
			if (goodsModel == null || StringUtil.isEmpty(goodsModel.getLocalItemId())) {
				return;
			}
			// Opens the detail by local item id and item type, never passing a store id.
			GoodsNavigator.openGoodsDetail((BaseActivity) getContext(), NumberUtil.toInt(goodsModel.getLocalItemId()), goodsModel.getItemType());
		}
	};
}
