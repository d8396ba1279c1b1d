/*
 * Binds each GoodsModel in the adapter's list to a two-column grid cell with its image, title,
 * price pair, like count and pre-sale marker. Two shared click listeners find the model again
 * through the position stored as a view tag. A like click calls ApiClient.likeGoods and, only on
 * success, flips the model's like state and count, refreshes the list and broadcasts
 * ACTION_REFRESH_FAVOR_NUM. With setIsFavorList(true), every bound item is marked liked, so a like
 * click cancels it and a successful cancel drops the item from the list.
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
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.model.GoodsModel;
import com.android.laidianyi.util.GoodsNavigator;
import com.android.laidianyi.util.ImageOptions;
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
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONObject;

public class GoodsAdapter extends U1CityAdapter<GoodsModel> {

	private static final String TAG = GoodsAdapter.class.getName();

	private Context context;
	/**
	 * Built once per constructor by initOption with the list_loading_goods2 placeholder, and
	 * reused for every image load.
	 */
	private DisplayImageOptions displayImageOptions;

	/**
	 * When true, getView marks every model as liked, and a successful unlike removes the model
	 * from datas.
	 */
	private boolean isFavorList = false; // 是否是 收藏列表

	DecimalFormat df = new DecimalFormat("0.00");

	/**
	 * Leaves the context field unset; only the image options are prepared.
	 */
	public GoodsAdapter() {
		initOption();
	}

	public GoodsAdapter(Context context) {
		super(context);
		this.context = context;
		initOption();
	}

	public GoodsAdapter(Context context, List<GoodsModel> datas) {
		super(context, datas);
		this.context = context;
		initOption();
	}

	private void initOption() {
		displayImageOptions = ImageOptions.getDisplayOptions(R.drawable.list_loading_goods2);
	}

	public void setIsFavorList(boolean isFavorList) {
		this.isFavorList = isFavorList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_goods, null);
		}

		// 图片
		ImageView goodsImageView = (ImageView) ViewUtil.findView(convertView, R.id.item_goods_iv);

		// 商品名
		TextView goodsTitleTextView = (TextView) ViewUtil.findView(convertView, R.id.item_goods_title_tv);

		// 商品价格
		TextView goodsPriceTextView = (TextView) ViewUtil.findView(convertView, R.id.item_goods_price_tv);

		// 商品原价
		TextView goodsOldPriceTextView = (TextView) ViewUtil.findView(convertView, R.id.item_goods_old_price_tv);

		// 收藏
		TextView goodsCollectTextView = (TextView) ViewUtil.findView(convertView, R.id.item_goods_like_tv);

		ImageView offlineStoreImageView = (ImageView) ViewUtil.findView(convertView, R.id.item_goods_undernet_store_iv);

		RelativeLayout goodsRelativeLayout = (RelativeLayout) ViewUtil.findView(convertView, R.id.item_goods_rl);

		// 设置商品布局的内边距
		if (position % 2 == 0) {
			// Even positions sit in the left column and get a 2dp left padding; the else branch
			// gives odd positions a 2dp right padding instead.
			goodsRelativeLayout.setPadding(DisplayUtil.dpToPx(getContext(), 2), 0, DisplayUtil.dpToPx(getContext(), 0), DisplayUtil.dpToPx(getContext(), 0));
		} else {
			goodsRelativeLayout.setPadding(DisplayUtil.dpToPx(getContext(), 0), 0, DisplayUtil.dpToPx(getContext(), 2), DisplayUtil.dpToPx(getContext(), 0));
		}

		// 设置商品图片区域高度
		ViewGroup.LayoutParams layoutParams = goodsImageView.getLayoutParams();

		// x is the number of full pairs, and the item at x*2-2 gets an image 1dp shorter: for 6
		// items x is 3, so position 4 is shortened; for 7 items x is still 3, so position 4 is
		// shortened while position 6 keeps full height.
		int x = getCount() / 2;
		LogUtil.debug(TAG, "x:" + x);
		if (position % 2 == 0 && position == x * 2 - 2) {
			LogUtil.debug(TAG, "position:" + position);
			layoutParams.height = (DisplayUtil.getScreenWidth(getContext()) - DisplayUtil.dpToPx(getContext(), 49)) / 2 - DisplayUtil.dpToPx(getContext(), 1);
		} else {
			// Height is half of the screen width less 49dp; a 1080px screen at 3x density gives
			// (1080-147)/2 = 466px.
			layoutParams.height = (DisplayUtil.getScreenWidth(getContext()) - DisplayUtil.dpToPx(getContext(), 49)) / 2;
		}

		goodsImageView.setLayoutParams(layoutParams);

		// A null model returns the cell with padding and image height set but with the text and
		// image it already held.
		GoodsModel goodsModel = datas.get(position);
		if (goodsModel == null) {
			return convertView;
		}

		// 展示图片
		String imageUrl = StringUtil.getResizedImageUrl(goodsModel.getPicUrl(), 400);
		// The picture URL is rewritten for a 400 size by StringUtil.getResizedImageUrl, and the
		// placeholder shows while it loads.
		ImageLoader.getInstance().displayImage(imageUrl, goodsImageView, displayImageOptions);

		// 展示文字
		StringUtil.setText(goodsTitleTextView, goodsModel.getTitle());

		double memberPrice = goodsModel.getMemberPrice();

		goodsOldPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 添加删除线
		// 价格为空或为0时，取促销价
		double price = goodsModel.getPrice();
		LogUtil.verbose(TAG, price + "");
		// A price of 0 falls back to the promotion price, so price 0 with promotion price 59 shows
		// ￥59.00 when there is no member price.
		if (StringUtil.isEmpty(price + "") || price == 0) {
			price = Double.valueOf(goodsModel.getPromotionPrice());
		}

		// A member price becomes the shown price and the regular price goes in the struck-through
		// field, visible only when the member price is lower: member 8.5 and price 10 show ￥8.50
		// over ￥10.00.
		if (memberPrice > 0) {
			goodsPriceTextView.setText("￥" + df.format(memberPrice));
			goodsOldPriceTextView.setText("￥" + df.format(price));

			if (memberPrice < price) {
				goodsOldPriceTextView.setVisibility(View.VISIBLE);
			} else {
				goodsOldPriceTextView.setVisibility(View.GONE);
			}
		} else {
			// Without a member price only the regular price is shown, and the old price text is
			// emptied.
			goodsPriceTextView.setText("￥" + df.format(price));
			goodsOldPriceTextView.setText("");
		}

		goodsCollectTextView.setText("" + goodsModel.getLikeNum());

		// 已收藏
		if (isFavorList) {
			// This changes the model itself, so the liked state stays in datas and the like
			// listener will send a cancel.
			goodsModel.setHasLike(1);
		}

		if (goodsModel.getHasLike() == 1) {
			goodsCollectTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_collection_press, 0, 0, 0);
		} else {
			goodsCollectTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_collection, 0, 0, 0);
		}

		if (goodsModel.getIsPreSale() == 1) {
			offlineStoreImageView.setVisibility(View.VISIBLE);
		} else {
			offlineStoreImageView.setVisibility(View.GONE);
		}

		// 详情
		goodsRelativeLayout.setOnClickListener(onClickListener);
		// The shared listeners read this tag to find the model, so it is set again on every bind
		// of a recycled row.
		goodsRelativeLayout.setTag(R.id.tag_position, position);

		// 收藏
		goodsCollectTextView.setOnClickListener(likeOnClickListener);
		goodsCollectTextView.setTag(R.id.tag_position, position);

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
			// status 0 asks the server to cancel the like and 1 to add it, chosen from the current
			// hasLike.
			if (goodsModel.getHasLike() == 1) {
				status = 0;
				MobclickAgent.onEvent(context, "goodsCancelLikeEvent");
			} else {
				MobclickAgent.onEvent(context, "goodsLikeEvent");
				status = 1;
			}
			int itemType = goodsModel.getItemType();
			// Any positive item type is sent as 1; zero or negative values pass through, so 3
			// becomes 1 and 0 stays 0.
			int type = itemType > 0 ? 1 : itemType;
			// 调用取消或者关注接口
			ApiClient.getInstance().likeGoods(type, "" + AppSession.customerManager.getCustomerId(), goodsModel.getLocalItemId(), status,
					NumberUtil.toInt(AppSession.customerManager.getGuideModel().getGuiderStoreId()),
					new JsonResponseCallback((BaseActivity) getContext()) {
						@Override
						public void onResult(JSONObject response) {
							LogUtil.debug(TAG, response + "");
							JsonResponse jsonResponse = new JsonResponse(response);
							// The model changes only after the server reports success; a failed
							// request leaves the like state and count as they were, and onError
							// only logs.
							if (jsonResponse.isSuccess()) {
								if (goodsModel.getHasLike() == 1) {
									goodsModel.setHasLike(0);
									goodsModel.setLikeNum(goodsModel.getLikeNum() - 1);

									if (isFavorList) {
										// In the favourites list an unliked item is removed, and
										// notifyDataSetChanged below redraws the list without it.
										datas.remove(goodsModel);
									}
								} else {
									goodsModel.setHasLike(1);
									goodsModel.setLikeNum(goodsModel.getLikeNum() + 1);
								}

								notifyDataSetChanged();

								// 发送收藏数变动广播
								Intent intent = new Intent();
								intent.setAction("ACTION_REFRESH_FAVOR_NUM");
								GoodsAdapter.this.getContext().sendBroadcast(intent);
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
			// A storeId of 0 opens the detail without a store; any other value is also passed on
			// to GoodsNavigator.
			if (goodsModel.getStoreId() == 0) {
				GoodsNavigator.openGoodsDetail((BaseActivity) getContext(), NumberUtil.toInt(goodsModel.getLocalItemId()), goodsModel.getItemType());
			} else {
				GoodsNavigator.openGoodsDetail((BaseActivity) getContext(), NumberUtil.toInt(goodsModel.getLocalItemId()), goodsModel.getItemType(),
						goodsModel.getStoreId());
			}
		}
	};

}
