/*
 * Shows one order's details: header, receiver, ID card, goods, costs, express, points and coupons
 * gained, return/refund progress and a bottom action bar. The order comes from the "model_order"
 * intent extra, or else is loaded by "orderId" and "orderType" through OrderLoadCallback. Each
 * render is prepareData, which derives the show* flags and starts the express and refund-account
 * requests, then setDataToView, whose init* methods read those flags. Broadcasts, returning
 * activities and a successful cancel either refetch the order or edit the held model and call
 * initData again; the two request callbacks later fill in logistics and the payment-failure views.
 */
package app.zalletix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.adapter.OrderGoodsAdapter;
import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.common.MainNavigator;
import com.android.laidianyi.model.ExpressInfoModel;
import com.android.laidianyi.model.OrderCouponModel;
import com.android.laidianyi.model.OrderGoodsModel;
import com.android.laidianyi.model.OrderModel;
import com.android.laidianyi.model.RefundAccountModel;
import com.android.laidianyi.util.GoodsNavigator;
import com.android.laidianyi.util.GoodsPriceUtil;
import com.android.laidianyi.util.OrderStatusHelper;
import com.android.laidianyi.util.RefundAccountChecker;
import com.android.laidianyi.widget.ConfirmDialog;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonListParser;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.LogUtil;
import com.u1city.module.util.ToastUtil;
import com.u1city.module.util.NumberUtil;
import com.u1city.module.util.DisplayUtil;
import com.u1city.module.util.FastClickAvoider;
import com.u1city.module.util.ListUtil;
import com.u1city.module.util.PreferenceUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ViewUtil;
import com.u1city.module.widget.ExactlyListView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情
 */
public class OrderDetailActivity extends RealBaseActivity implements OnClickListener {

	/**
	 * Action flags set in prepareData. They decide which label the bottom action button shows and
	 * which action onClick runs, checked in the order cancel, refund, reject.
	 */
	private boolean showCancelAction = false;
	private boolean showRejectAction = false;
	private boolean showRefundAction = false;

	/** 是否显示已领取的优惠券信息 */
	private boolean showCouponList = false;
	/** 是否显示正在退货的状态 */
	private boolean showRejectRecord = false;
	/** 是否显示正在退款的状态 */
	private boolean showRefundRecord = false;

	/**
	 * The order being shown. It stays null until the intent extra or a detail request provides
	 * one, and most init* methods return early while it is null.
	 */
	private OrderModel order;

	/**
	 * Both formats give two decimals, e.g. 12.5 becomes "12.50". df is used for amounts; integerDf
	 * is used only for the duty-free threshold in initCosts.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	private DecimalFormat integerDf = new DecimalFormat("0.00");

	/**
	 * Set on each initGainView run and read by the coupon toggle in onClick, so the toggle always
	 * acts on the views of the latest render.
	 */
	private TextView couponTv;
	private ExactlyListView couponElv;
	/**
	 * Created in initView and used by CouponAdapter to inflate coupon rows.
	 */
	private LayoutInflater inflater;
	private ScrollView orderDetailSv;
	/**
	 * Created on the first showCancelDialog call and reused after that; cancelOrderCallBack
	 * dismisses it when the cancel succeeds.
	 */
	private ConfirmDialog cancelOrderDialog;// 取消订单dialog

	/**
	 * Ignores rapid repeat taps on the bottom action button.
	 */
	private FastClickAvoider fastClickAvoider = new FastClickAvoider();

	/** 是否是从退货单列表进入的 */
	private boolean isFromReFundOrder = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class takes the content layout and the title layout; initView and initData
		// override base methods and are not called directly in this file, except initData after a
		// local status change.
		super.onCreate(savedInstanceState, R.layout.activity_order_detail, R.layout.title_default);
	}

	@Override
	public void onReceiveBroadCast(Context context, Intent intent) {
		super.onReceiveBroadCast(context, intent);
		String action = intent.getAction();
		// A refund or return application refetches the order from the server. order must be
		// non-null because refreshOrderDetail reads its tid and Taobao flag.
		if ("ORDER_REFUND_APPLY_SUCCESS".equals(action) && order != null) {// 申请退款/申请退货成功后,需要更新订单信息
			refreshOrderDetail();
		}else if("ACTION_CHANGE_ORDER_TO_SEND".equals(action)){
			// The status is updated locally, and initData then rebuilds from the existing model
			// without a request. This works because initData only reads the intent while order is
			// null. An order opened by id and not loaded yet comes with its status from its request.
			if (order != null) {
				// Status 3 is the value prepareData tests to offer a refund, so after this change
				// the rebuilt view can show the refund action.
				order.setOrderStatus(3);
				initData();
			}
		}
	}

	/**
	 * 支付失败时相关控件显示隐藏
	 *
	 * @param isAccountImproved true:已完善账户
	 */
	private void showImproveAccount(boolean isAccountImproved) {

		// true shows the mixed-payment failure text and the retry row; false hides both.
		// refundAccountCallback passes the result of RefundAccountChecker.isIncomplete here.
		findViewById(R.id.activity_order_detail_mix_pay_failed_tv).setVisibility(isAccountImproved ? View.VISIBLE : View.GONE);
		findViewById(R.id.activity_order_detail_fail_pay_rl).setVisibility(isAccountImproved ? View.VISIBLE : View.GONE);

		TextView activity_order_detail_fail_pay_price_tv = (TextView) findViewById(R.id.activity_order_detail_fail_pay_price_tv);
		// The amount already paid is the payment minus the balance part, e.g. payment "100.00" and
		// account amount 30 gives "已支付金额：￥70.00". The offset 6 equals the length of the
		// six-character label before the amount.
		double actPay = NumberUtil.parseDouble(order.getPayment()) - order.getAccountAmount();
		activity_order_detail_fail_pay_price_tv.setText(StringUtil.colorText("已支付金额：￥" + df.format(actPay), "#f25d56", 6));
		findViewById(R.id.activity_order_detail_fail_pay_action_tv).setOnClickListener(this);

		// Same condition as initPaymentAndActionView, with the failure row added. 80dp of bottom
		// padding is kept while any bottom row shows, so this call can override the padding set
		// during setDataToView.
		if (showCancelAction || ((showRefundAction || showRejectAction) && !order.isIntegralOrder()) || isAccountImproved) {
			findViewById(R.id.activity_order_detail_ll).setPadding(0, 0, 0, DisplayUtil.dpToPx(this, 80));
		} else {
			findViewById(R.id.activity_order_detail_ll).setPadding(0, 0, 0, 0);
		}
	}

	/** 刷新订单详情数据 **/
	private void refreshOrderDetail() {
		// The reply goes to a new OrderLoadCallback, which re-derives the flags and redraws.
		// Without a customer manager the loading state still starts but no request is sent.
		startLoading();
		if (AppSession.customerManager != null) {
			OrderLoadCallback callback = new OrderLoadCallback(this);
			ApiClient.getInstance().getOrderDetail(AppSession.customerManager.getCustomerId() + "", order.getTid(), order.getIsTabaoOrder() + "", callback);
		}
		// Hides the payment-failure views at once. If the refetched order was cancelled for a
		// payment account failure, prepareData asks for the refund account again and that reply
		// can show them.
		showImproveAccount(false);
	}

	@Override
	public void initView() {
		super.initView();

		// 注册退款广播
		IntentFilter filter = new IntentFilter("ORDER_REFUND_APPLY_SUCCESS");
		// Both actions are handled in onReceiveBroadCast: the refund one refetches, the other
		// edits the status locally.
		filter.addAction("ACTION_CHANGE_ORDER_TO_SEND");//订单状态变更广播
		setIntentFilter(filter);
		initTitle();

		orderDetailSv = ((ScrollView) findViewById(R.id.activity_order_detail_sv));
		inflater = LayoutInflater.from(this);
	}

	/** 退款view **/
	private void initReFundView() {
		// The refund progress row only shows when prepareData set showRefundRecord, which is never
		// true while a return is in progress or when the screen was opened from the refund list.
		LinearLayout activity_order_detail_refund_ll = (LinearLayout) findViewById(R.id.activity_order_detail_refund_ll);

		if (showRefundRecord) {
			TextView activity_order_detail_refund_tv = (TextView) findViewById(R.id.activity_order_detail_refund_tv);
			activity_order_detail_refund_tv.setText("退款进度：" + OrderStatusHelper.getRefundStatusText(order.getRefundStatus()));
			activity_order_detail_refund_ll.setVisibility(View.VISIBLE);

			if (isFromReFundOrder) {
				activity_order_detail_refund_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				activity_order_detail_refund_ll.setClickable(false);
			} else {
				// The arrow shows the row is tappable; onClick then opens the refund progress
				// screen with the order and its moneyId.
				activity_order_detail_refund_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right, 0);
				activity_order_detail_refund_ll.setOnClickListener(this);
			}

		} else {
			activity_order_detail_refund_ll.setVisibility(View.GONE);
		}
	}

	/** 退货view **/
	private void initRejectView() {
		LinearLayout activity_order_detail_reject_ll = (LinearLayout) findViewById(R.id.activity_order_detail_reject_ll);

		// Visible only while the order is being returned, and not when the screen was opened from
		// the refund list; a tap opens the return progress screen.
		if (showRejectRecord) {
			TextView activity_order_detail_reject_tv = (TextView) findViewById(R.id.activity_order_detail_reject_tv);
			activity_order_detail_reject_tv.setText("退货进度：" + OrderStatusHelper.getReturnGoodsStatusText(order.getReturnGoodsStatus()));
			activity_order_detail_reject_ll.setVisibility(View.VISIBLE);
			activity_order_detail_reject_ll.setOnClickListener(this);
		} else {
			activity_order_detail_reject_ll.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化获得view
	 */
	private void initGainView() {
		if (order == null) {
			return;
		}
		// Points only show for a positive points count. The description offset 4 equals the length
		// of the "预计积分" label before the bracketed note.
		boolean shouldShowIntegration = order.getIntegralNum() > 0;
		LogUtil.d(TAG, "shouldShowIntegration:" + shouldShowIntegration + " -- showCouponList:" + showCouponList);

		/** 积分view **/
		RelativeLayout activity_order_detail_integration_rl = (RelativeLayout) findViewById(R.id.activity_order_detail_integration_rl);

		if (shouldShowIntegration) {
			TextView activity_order_detail_integration_tv = (TextView) findViewById(R.id.activity_order_detail_integration_tv);
			TextView activity_order_detail_integration_description_tv = (TextView) findViewById(R.id.activity_order_detail_integration_description_tv);

			activity_order_detail_integration_tv.setText(order.getIntegralNum() + "");
			activity_order_detail_integration_description_tv.setText(StringUtil.colorText("预计积分（发货" + order.getIntegralDay() + "天后发放）", "#999999", 4));

			activity_order_detail_integration_rl.setVisibility(View.VISIBLE);
		} else {
			activity_order_detail_integration_rl.setVisibility(View.GONE);
		}

		/** 优惠券顶部分割view **/
		View activity_order_detail_integration_notice_tv = findViewById(R.id.activity_order_detail_integration_notice_tv);
		/** 优惠券底部分割view **/
		View activity_order_detail_final_border_view = findViewById(R.id.activity_order_detail_final_border_view);
		// The top and bottom separators show when points or coupons show. The middle separator
		// between the two sections shows only when both are visible.
		if (shouldShowIntegration || showCouponList) {
			activity_order_detail_integration_notice_tv.setVisibility(View.VISIBLE);
			activity_order_detail_final_border_view.setVisibility(View.VISIBLE);
		} else {
			activity_order_detail_integration_notice_tv.setVisibility(View.GONE);
			activity_order_detail_final_border_view.setVisibility(View.GONE);
		}

		View activity_order_detail_get_coupon_border_view = findViewById(R.id.activity_order_detail_get_coupon_border_view);
		if (shouldShowIntegration && showCouponList) {
			activity_order_detail_get_coupon_border_view.setVisibility(View.VISIBLE);
		} else {
			activity_order_detail_get_coupon_border_view.setVisibility(View.GONE);
		}

		/** 赠送优惠券view **/
		LinearLayout activity_order_detail_get_coupon_ll = (LinearLayout) findViewById(R.id.activity_order_detail_get_coupon_ll);
		LinearLayout activity_order_detail_get_coupon_text_ll = (LinearLayout) findViewById(R.id.activity_order_detail_get_coupon_text_ll);
		couponTv = (TextView) findViewById(R.id.activity_order_detail_get_coupon_tv);
		couponElv = (ExactlyListView) findViewById(R.id.activity_order_detail_get_coupon_elv);
		// The extra-coupon list starts collapsed on every render, so a redraw always folds it
		// back.
		couponElv.setVisibility(View.GONE);
		if (showCouponList) {
			activity_order_detail_get_coupon_ll.setVisibility(View.VISIBLE);

			OrderCouponModel[] couponList = order.getCouponList();
			// showCouponList is only true for a non-null, non-empty array. The first coupon's name
			// goes in the header text, and the adapter lists the rest.
			if (couponList.length > 0) {
				couponElv.setAdapter(new CouponAdapter(couponList));
				// 显示第一张优惠券名称
				StringUtil.setText(couponTv, couponList[0].getCouponName());
			}

			// Only with more than one coupon is there a hidden list to expand. With exactly one,
			// the header gets no arrow and does not respond to taps.
			if (couponList.length > 1) {
				couponTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
				activity_order_detail_get_coupon_text_ll.setOnClickListener(this);
			} else {
				couponTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				activity_order_detail_get_coupon_text_ll.setClickable(false);// 无点击事件

			}
		} else {
			activity_order_detail_get_coupon_ll.setVisibility(View.GONE);
		}
	}

	/**
	 * Lists every coupon except the first, which is already shown in couponTv. Position p shows
	 * couponList[p + 1].
	 */
	private class CouponAdapter extends BaseAdapter {

		private OrderCouponModel[] couponList;

		public CouponAdapter(OrderCouponModel[] couponList) {
			this.couponList = couponList;
		}

		@Override
		public int getCount() {
			// One fewer than the coupon count, e.g. 3 coupons give 2 rows, at positions 0 and 1,
			// showing coupons 1 and 2; an empty array gives 0.
			return couponList.length > 0 ? couponList.length - 1 : 0;
		}

		@Override
		public Object getItem(int index) {
			return null;
		}

		@Override
		public long getItemId(int index) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// Rows are reused through convertView; a new one is inflated only when none is
				// passed in.
				convertView = inflater.inflate(R.layout.item_store_coupon, null);
			}

			// With getCount at length - 1, position + 1 always stays below the length, so this
			// guard only matters if the count and the array differ.
			if (position + 1 < couponList.length) {

				final OrderCouponModel couponModel = couponList[position + 1];

				TextView item_store_coupon_tv = (TextView) ViewUtil.findView(convertView, R.id.item_store_coupon_tv);
				StringUtil.setText(item_store_coupon_tv, couponModel.getCouponName());

			}

			return convertView;
		}

	}

	/** 价格显示信息 **/
	private void initPaymentAndActionView() {

		/** 实付款&取消订单view **/
		RelativeLayout activity_order_detail_pay_rl = (RelativeLayout) findViewById(R.id.activity_order_detail_pay_rl);
		TextView activity_order_detail_action_tv = (TextView) findViewById(R.id.activity_order_detail_action_tv);
		TextView activity_order_detail_pay_tv = (TextView) findViewById(R.id.activity_order_detail_pay_tv);
		TextView activity_order_detail_price_tv = (TextView) findViewById(R.id.activity_order_detail_price_tv);

		// The bar shows for cancellable orders, and for refund or return only on non-points
		// orders. The label follows the priority cancel, refund, reject, and onClick runs the
		// action in the same order.
		if (showCancelAction || ((showRefundAction || showRejectAction) && !order.isIntegralOrder())) {
			activity_order_detail_pay_rl.setVisibility(View.VISIBLE);
			activity_order_detail_action_tv.setVisibility(View.VISIBLE);
			findViewById(R.id.activity_order_detail_ll).setPadding(0, 0, 0, DisplayUtil.dpToPx(this, 80));
			// The pay button and the payment amount only go with the cancel action. For refund or
			// return the price text is cleared so no earlier amount stays on screen.
			if (showCancelAction) {
				activity_order_detail_pay_tv.setVisibility(View.VISIBLE);
			} else {
				activity_order_detail_pay_tv.setVisibility(View.GONE);
				activity_order_detail_price_tv.setText("");
			}
			if (showCancelAction) {
				activity_order_detail_action_tv.setText("取消订单");
				String payment = "实付款：￥" + order.getPayment();
				// The red colour starts at offset 4, the length of "实付款：", and the size span
				// covers the same range up to the end of the string.
				activity_order_detail_price_tv.setText(StringUtil.setSizeSpan(StringUtil.colorText(payment, "#f25d56", 4), 4, payment.length()));

				activity_order_detail_pay_tv.setOnClickListener(this);
			} else if (showRefundAction && !order.isIntegralOrder()) {
				activity_order_detail_action_tv.setText("申请退款");
			} else if (showRejectAction && !order.isIntegralOrder()) {
				activity_order_detail_action_tv.setText("申请退货");
			}

			activity_order_detail_action_tv.setOnClickListener(this);

		} else {
			activity_order_detail_pay_rl.setVisibility(View.GONE);
			activity_order_detail_action_tv.setVisibility(View.GONE);
			findViewById(R.id.activity_order_detail_ll).setPadding(0, 0, 0, 0);

		}

	}

	/** 头部显示信息 **/
	private void initOrderHead() {

		if (order == null) {
			return;
		}

		/** 淘宝订单说明 **/
		TextView activity_order_detail_notice_tv = (TextView) findViewById(R.id.activity_order_detail_notice_tv);
		// The notice appears only for Taobao orders.
		activity_order_detail_notice_tv.setVisibility(order.isTaobaoOrder() ? View.VISIBLE : View.GONE);

		/** 订单状态 **/
		TextView activity_order_detail_status_tv = (TextView) findViewById(R.id.activity_order_detail_status_tv);
		activity_order_detail_status_tv.setText(StringUtil.colorText("订单状态：" + OrderStatusHelper.getOrderStatusText(order), "#444444", 5));

		/** 订单编号 **/
		TextView activity_order_detail_num_tv = (TextView) findViewById(R.id.activity_order_detail_num_tv);
		// The number shown is the Taobao trade id for both order kinds; only the label changes.
		// The offsets 7 and 5 match the lengths of the two labels.
		String tid = order.getTaobaoTradeId();
		if (StringUtil.isEmpty(tid)) {
			tid = "";
		}
		if (order.isTaobaoOrder()) {// 如果是淘宝订单,那么编号前面加上淘宝
			activity_order_detail_num_tv.setText(StringUtil.colorText("淘宝订单编号：" + tid, "#444444", 7));
		} else {
			activity_order_detail_num_tv.setText(StringUtil.colorText("订单编号：" + tid, "#444444", 5));
		}

		/** 下单/兑换时间 **/
		String createDate = order.getCreateDate();
		if (StringUtil.isEmpty(createDate)) {
			createDate = "";
		}
		TextView activity_order_detail_time_tv = (TextView) findViewById(R.id.activity_order_detail_time_tv);
		// 判断是否是积分订单
		if (order.isIntegralOrder()) {
			activity_order_detail_time_tv.setText("兑换时间：" + createDate);
		} else {
			activity_order_detail_time_tv.setText("下单时间：" + createDate);
		}
	}

	/**
	 * 初始化订单减免价格显示信息
	 */
	private void initOrderReduce() {
		if (order == null) {
			return;
		}

		// All three reduction views are hidden whatever the reduce amount is.
		View activity_order_detail_total_border_view = findViewById(R.id.activity_order_detail_total_border_view);
		TextView activity_order_detail_price_remove_tv = (TextView) findViewById(R.id.activity_order_detail_price_remove_tv);
		TextView activity_order_detail_price_remove_des_tv = (TextView) findViewById(R.id.activity_order_detail_price_remove_des_tv);

		// 减免信息始终隐藏
		if (NumberUtil.parseDouble(order.getReduceMoney()) > 0) {
		}
		activity_order_detail_total_border_view.setVisibility(View.GONE);
		activity_order_detail_price_remove_des_tv.setVisibility(View.GONE);
		activity_order_detail_price_remove_tv.setVisibility(View.GONE);
	}

	/** 收件人信息 **/
	private void initReceiverMessage() {
		if (order == null) {
			return;
		}
		TextView activity_order_detail_receiver_tv = (TextView) findViewById(R.id.activity_order_detail_receiver_tv);
		TextView activity_order_detail_receiver_phone_tv = (TextView) findViewById(R.id.activity_order_detail_receiver_phone_tv);
		TextView activity_order_detail_receiver_address_tv = (TextView) findViewById(R.id.activity_order_detail_receiver_address_tv);

		// StringUtil.setText fills the receiver name, mobile and address from the order.
		StringUtil.setText(activity_order_detail_receiver_tv, order.getReceiverName());
		StringUtil.setText(activity_order_detail_receiver_phone_tv, order.getReceiverMobile());
		StringUtil.setText(activity_order_detail_receiver_address_tv, order.getReceiverAddress());
	}

	/** 商品List **/
	private void initGoodsView() {
		if (order == null) {
			return;
		}
		TextView activity_order_detail_goods_num_tv = (TextView) findViewById(R.id.activity_order_detail_goods_num_tv);
		// Counts pieces from getTotalItemNum, not the number of goods rows.
		activity_order_detail_goods_num_tv.setText("共" + order.getTotalItemNum() + "件商品");

		TextView activity_order_detail_goods_message_name_tv = (TextView) findViewById(R.id.activity_order_detail_goods_message_name_tv);
		TextView activity_order_detail_total_tv = (TextView) findViewById(R.id.activity_order_detail_total_tv);
		TextView activity_order_detail_total_description_tv = (TextView) findViewById(R.id.activity_order_detail_total_description_tv);
		// Points orders have no cash total, so the total and its caption are hidden; other orders
		// show the sum from GoodsPriceUtil over the item list.
		if (order.isIntegralOrder()) {// 积分订单
			activity_order_detail_goods_message_name_tv.setText("积分商品");
			activity_order_detail_total_tv.setVisibility(View.GONE);
			activity_order_detail_total_description_tv.setVisibility(View.GONE);
		} else {
			activity_order_detail_goods_message_name_tv.setText("商品信息");
			activity_order_detail_total_tv.setText("￥" + df.format(GoodsPriceUtil.getTotalPrice(order.getItemList())));
			activity_order_detail_total_tv.setVisibility(View.VISIBLE);
			activity_order_detail_total_description_tv.setVisibility(View.VISIBLE);
		}

		ExactlyListView activity_order_detail_goods_message_elv = (ExactlyListView) findViewById(R.id.activity_order_detail_goods_message_elv);
		// The adapter also gets the order's points count and whether it is a points order, for
		// rows in points mode.
		OrderGoodsAdapter adapter = new OrderGoodsAdapter(this);
		adapter.setOrderGoodsModels(order.getItemList(), 0);
		adapter.setGoodsIntegration(order.getIntegralOrderNum());// 商品积分数
		adapter.setIntegrationGoods(order.isIntegralOrder());// 是否是积分订单
		activity_order_detail_goods_message_elv.setAdapter(adapter);

	}

	/** 快递信息 **/
	protected void initExpressView(List<ExpressInfoModel> expressList) {
		// Only the first entry is shown as the latest logistics line. The callback only calls this
		// with a non-empty list, so get(0) has an element.
		ExpressInfoModel express = expressList.get(0);

		RelativeLayout layout_logistics_rl = (RelativeLayout) findViewById(R.id.activity_order_detail_logistics_rl);
		// The first element may still be null; then the logistics row is hidden.
		if (express != null) {
			// 快递地址所用的控件
			TextView layout_logistics_item_des_tv = (TextView) findViewById(R.id.layout_logistics_item_des_tv);
			TextView layout_logistics_item_time_tv = (TextView) findViewById(R.id.layout_logistics_item_time_tv);

			layout_logistics_rl.setVisibility(View.VISIBLE);
			StringUtil.setText(layout_logistics_item_des_tv, express.getExpressInfo());
			StringUtil.setText(layout_logistics_item_time_tv, express.getExpressTime());
			// Tapping the row opens LogisticsDetailActivity for this order's tid.
			layout_logistics_rl.setOnClickListener(this);
		} else {
			layout_logistics_rl.setVisibility(View.GONE);

		}

	}

	private void initTitle() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("订单详情");
		tv_title.setTextSize(20);

		findViewById(R.id.ibt_back).setOnClickListener(this);
	}

	// 请求快递信息的回调
	private DataLoadCallback getExpressCallback = new DataLoadCallback(this) {
		@Override
		public void onSuccess(JsonResponse response) throws Exception {
			JsonListParser parser = new JsonListParser();
			if (!StringUtil.isEmpty(response.getData())) {
				List<ExpressInfoModel> expressList = new ArrayList<ExpressInfoModel>();
				expressList = parser.parseList(response.getString("expressList"), ExpressInfoModel.class);

				if (!ListUtil.isEmpty(expressList)) {
					initExpressView(expressList);// 快递信息的view
				} else {
					initExpressView();
				}
			}
		}

		@Override
		public void onFailure(int errorCode) {
			// On failure only the express name and number from the order are shown.
			initExpressView();
		}
	};

	private DataLoadCallback refundAccountCallback = new DataLoadCallback(this) {

		@Override
		public void onSuccess(JsonResponse response) {
			JsonListParser parser = new JsonListParser<RefundAccountModel>();
			RefundAccountModel refundAccount = (RefundAccountModel) parser.parseObject(response.getData(), RefundAccountModel.class);

			boolean accountStatus = RefundAccountChecker.isIncomplete(refundAccount);
			showImproveAccount(accountStatus);
		}

		@Override
		public void onFailure(int errorCode) {
		}
	};

	@Override
	public void initData() {
		// The intent extra is read only while no order is held, so later calls rebuild from the
		// held model, which may have been edited in place.
		if (order == null) {
			order = (OrderModel) getIntent().getSerializableExtra("model_order");
		}
		// 退款模块进入,不能再退货,退款
		isFromReFundOrder = getIntent().getBooleanExtra("IS_FROM_REFUND_ORDER", false);
		getExpressCallback.setShowProgress(false);

		// With an order in hand the view is built at once. Otherwise it is built only when
		// OrderLoadCallback gets a reply.
		if (null != order) {
			prepareData();
			setDataToView();
		} else {
			String tid = getIntent().getStringExtra("orderId");
			String isTabaoOrder = getIntent().getStringExtra("orderType");
			// Both the order id and the order type extras must be non-empty, and a customer
			// manager must exist, or nothing is requested and the screen stays empty.
			if (AppSession.customerManager != null && !StringUtil.isEmpty(tid) && !StringUtil.isEmpty(isTabaoOrder)) {
				OrderLoadCallback callback = new OrderLoadCallback(OrderDetailActivity.this);
				ApiClient.getInstance().getOrderDetail(AppSession.customerManager.getCustomerId() + "", tid, isTabaoOrder, callback);
			}
		}

	}

	/**
	 * 是否订单商品都已全部退货
	 */
	private boolean hasNothingToReject() {
		// 订单商品都已退货完成
		boolean hasNothing = false;
		if (order != null && order.getItemList() != null && order.getItemList().length > 0) {
			hasNothing = true;
			OrderGoodsModel[] itemList = order.getItemList();
			for (int i = 0; i < itemList.length; i++) {
				OrderGoodsModel goodsModel = itemList[i];
				// Any item with a positive count left, num minus returnNum, means there is still
				// something to return. E.g. items (2 bought, 2 returned) and (1 bought, 0
				// returned) give false.
				if (goodsModel.getNum() - goodsModel.getReturnNum() > 0) {
					hasNothing = false;
				}
			}
		}
		return hasNothing;
	}

	/**
	 * 准备需要在界面显示的数据
	 */
	private void prepareData() {
		/** 是否有优惠券列表 **/
		showCouponList = order.getCouponList() != null && order.getCouponList().length > 0 ? true : false;
		/** 订单是否处在退货/退款中,以此标志显示退货view/退款view **/
		showRejectRecord = OrderStatusHelper.isRejecting(order) && !isFromReFundOrder;// 从退款的进来的不能显示
		// A refund record is never shown together with a return record; the return takes
		// precedence.
		showRefundRecord = OrderStatusHelper.isRefunding(order) && !showRejectRecord && !isFromReFundOrder;// 从退款的进来的不能显示

		/** 是否显示取消订单view **/
		showCancelAction = !order.isTaobaoOrder() && order.getOrderStatus() == 1;
		/** 是否显示申请退货view **/
		showRejectAction = !order.isTaobaoOrder() && order.getOrderStatus() == 5 && !hasNothingToReject() && !isFromReFundOrder;// 从退款的进来的不能显示

		/** 是否显示申请退款view */
		showRefundAction = !order.isTaobaoOrder() && (order.getOrderStatus() == 3) && !OrderStatusHelper.isRefunding(order) && !isFromReFundOrder;// 从退款的进来的不能显示

		// Express details are only fetched for non-Taobao orders that have both an express name
		// and a number. Orders with only one of them show what they have through initExpressView.
		// Taobao orders touch neither express view.
		if (!order.isTaobaoOrder()) {
			if (!StringUtil.isEmpty(order.getExpressName()) && !StringUtil.isEmpty(order.getExpressNo())) {
				setFirstLoading(true);

				startLoading();
				int customerId = AppSession.customerManager.getCustomerId();
				String tid = order.getTid();
				ApiClient.getInstance().getExpressList(customerId, tid, getExpressCallback);
			} else {
				initExpressView();
			}

		}
		/** 订单状态取消原因是否是支付不成功所导致的,是，那么获取退款账号信息 ，显示支付失败相关消息 */
		if (order.isOrderCancleByPayAccountFail()) {
			getRefundAccountById(order.getMoneyId());//此处的moneyId就是账户Id
		}
	}

	/**
	 * 根据账户Id退款账户
	 *
	 * @param moneyId 账户Id
	 */
	private void getRefundAccountById(String moneyId) {
		// Runs without a progress indicator; the request uses the order's own customer id, with a
		// fixed 1 as the second argument.
		refundAccountCallback.setShowProgress(false);
		ApiClient.getInstance().getRefundAccount(order.getCustomerId(), 1, moneyId, refundAccountCallback);
	}

	private void setDataToView() {
		// Order matters: initPaymentAndActionView sets the bottom padding that the later
		// refund-account reply may override, and initGainView sets couponTv and couponElv, which
		// the coupon toggle in onClick needs.
		initOrderHead();
		/** 初始化收件人信息 **/
		initReceiverMessage();
		/** 初始化身份证信息 **/
		initIdCardView();
		/** 初始化订单减免价格显示信息 **/
		initOrderReduce();
		/** 商品信息 **/
		initGoodsView();

		/** 初始化商品详情下面的整体价格信息 **/
		initCosts();

		initPaymentAndActionView();
		/** 初始化获得积分&领取的优惠券 **/
		initGainView();

		/** 退货模块 **/
		initRejectView();
		/** 退款模块 **/
		initReFundView();

		/** 订单取消模块 **/
		initCancelView();

		//scrollView 滚动到顶部
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Posted 200ms later, so the view opens at the top of the rebuilt content.
				orderDetailSv.scrollTo(0, 0);
			}
		}, 200);
	}

	/***
	 * 初始化商品详情下面的整体价格信息
	 */
	private void initCosts() {

		if (order == null) {
			return;
		}
		LogUtil.d(TAG, "use coupon:" + order.hasUseCoupon() + " -- coupon Value:" + order.getCouponValue());
		/** 减免（使用优惠券）描述 **/
		TextView activity_order_detail_coupon_reduce_description_tv = (TextView) findViewById(R.id.activity_order_detail_coupon_reduce_description_tv);
		/** 减免（使用优惠券）价格 **/
		TextView activity_order_detail_coupon_reduce_tv = (TextView) findViewById(R.id.activity_order_detail_coupon_reduce_tv);
		/** 是否显示减免（使用优惠券）条目 **/
		if (order.hasUseCoupon() && NumberUtil.parseDouble(order.getCouponValue()) > 0) {
			activity_order_detail_coupon_reduce_description_tv.setVisibility(View.VISIBLE);
			activity_order_detail_coupon_reduce_tv.setVisibility(View.VISIBLE);
			StringUtil.setText(activity_order_detail_coupon_reduce_description_tv, OrderStatusHelper.getCouponTypeText(order.getCouponType()));
			activity_order_detail_coupon_reduce_tv.setText("-￥" + order.getCouponValue());
		} else {
			activity_order_detail_coupon_reduce_description_tv.setVisibility(View.GONE);
			activity_order_detail_coupon_reduce_tv.setVisibility(View.GONE);
		}

		/** 商品运费 **/
		TextView activity_order_detail_carriage_tv = (TextView) findViewById(R.id.activity_order_detail_carriage_tv);
		// A freight value that parses to zero or less shows "免运费" instead of an amount.
		if (NumberUtil.parseDouble(order.getTransportAmount()) > 0) {
			activity_order_detail_carriage_tv.setText("￥" + order.getTransportAmount());
		} else {
			activity_order_detail_carriage_tv.setText("免运费");
		}

		/** 关税描述 **/
		TextView activity_order_detail_tariff_description_tv = (TextView) findViewById(R.id.activity_order_detail_tariff_description_tv);
		/** 关税钱数 **/
		TextView activity_order_detail_tariff_tv = (TextView) findViewById(R.id.activity_order_detail_tariff_tv);

		// The duty row shows only when the total duty is positive; its text is still set below in
		// both cases.
		if (order.getTotalTariffAmount() > 0) {
			activity_order_detail_tariff_description_tv.setVisibility(View.VISIBLE);
			activity_order_detail_tariff_tv.setVisibility(View.VISIBLE);

		} else {
			activity_order_detail_tariff_description_tv.setVisibility(View.GONE);
			activity_order_detail_tariff_tv.setVisibility(View.GONE);
		}

		String tariffPrice = "￥" + df.format(order.getTotalTariffAmount());

		String des = " (≤" + integerDf.format(order.getExemptionAmount()) + "元，免征）";
		// Duty above the exemption amount shows plainly. Otherwise it is struck through and
		// coloured, and the threshold follows it, e.g. duty 30 with exemption 50 gives "￥30.00
		// (≤50.00元，免征）" with "￥30.00" crossed out.
		if (order.getTotalTariffAmount() > order.getExemptionAmount()) {
			activity_order_detail_tariff_tv.setText(tariffPrice);
		} else {
			// 未超过免征额时关税金额划掉显示
			SpannableStringBuilder builder = new SpannableStringBuilder(tariffPrice + des);
			builder.setSpan(new StrikethroughSpan(), 0, tariffPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			StringUtil.applyColor(builder, "#f25d56", tariffPrice.length());
			activity_order_detail_tariff_tv.setText(builder);
		}

		/** 实付款  **/
		TextView activity_order_detail_payment_tv = (TextView) findViewById(R.id.activity_order_detail_payment_tv);
		String payment = "实付款：￥" + order.getPayment();
		activity_order_detail_payment_tv.setText(StringUtil.colorText(payment, "#f25d56", 4));

		TextView activity_order_detail_wallet_tv = (TextView) findViewById(R.id.activity_order_detail_wallet_tv);
		// The balance part of the payment shows under the amount only when it is positive.
		if (order.getAccountAmount() > 0) {
			activity_order_detail_wallet_tv.setVisibility(View.VISIBLE);
			activity_order_detail_wallet_tv.setText("(含余额支付：￥" + df.format(order.getAccountAmount()) + ")");
		} else {
			activity_order_detail_wallet_tv.setVisibility(View.GONE);
		}

	}

	/**
	 * 是否显示身份证信息
	 */
	private void initIdCardView() {
		if (order == null) {
			return;
		}
		LinearLayout activity_order_detail_receiver_idcard_ll = (LinearLayout) findViewById(R.id.activity_order_detail_receiver_idcard_ll);
		TextView activity_order_detail_receiver_idcard_name_tv = (TextView) findViewById(R.id.activity_order_detail_receiver_idcard_name_tv);

		TextView activity_order_detail_receiver_idcard_tv = (TextView) findViewById(R.id.activity_order_detail_receiver_idcard_tv);
		// An empty card number hides the whole ID block; otherwise the number and the real name
		// are shown with their labels.
		if (StringUtil.isEmpty(order.getCardNo())) {
			activity_order_detail_receiver_idcard_ll.setVisibility(View.GONE);
		} else {
			activity_order_detail_receiver_idcard_ll.setVisibility(View.VISIBLE);
			StringUtil.setTextWithPrefix(activity_order_detail_receiver_idcard_tv, order.getCardNo(), "身份证号码：");
			StringUtil.setTextWithPrefix(activity_order_detail_receiver_idcard_name_tv, order.getRealName(), "姓名：");
		}
	}

	/**
	 * 是否显示取消订单view
	 */
	private void initCancelView() {
		RelativeLayout activity_order_detail_cancel_rl = (RelativeLayout) findViewById(R.id.activity_order_detail_cancel_rl);
		int status = order.getOrderStatus();
		// The merchant-cancel notice needs both status 2 and a non-empty cancel remark.
		if (StringUtil.isEmpty(order.getCancleRemark()) || status != 2) {// 没有取消描述
			activity_order_detail_cancel_rl.setVisibility(View.GONE);
		} else {// 店铺取消
			TextView activity_order_detail_cancel_notice_tv = (TextView) findViewById(R.id.activity_order_detail_cancel_notice_tv);
			TextView activity_order_detail_cancel_detail_tv = (TextView) findViewById(R.id.activity_order_detail_cancel_detail_tv);

			activity_order_detail_cancel_rl.setVisibility(View.VISIBLE);
			activity_order_detail_cancel_notice_tv.setText("商家取消了您的订单");
			activity_order_detail_cancel_detail_tv.setText("取消原因：" + order.getCancleRemark());
		}
	}

	/**
	 * 初始化快递信息显示
	 */
	private void initExpressView() {
		if (order == null) {
			return;
		}
		// Express company and number show independently, each only when non-empty. The divider
		// shows if either one does.
		String expressName = order.getExpressName();
		TextView activity_order_detail_express_from_tv = (TextView) findViewById(R.id.activity_order_detail_express_from_tv);
		if (!StringUtil.isEmpty(expressName)) {
			activity_order_detail_express_from_tv.setVisibility(View.VISIBLE);
			activity_order_detail_express_from_tv.setText(StringUtil.colorText("快递公司：" + expressName, "#444444", 5));
		} else {
			activity_order_detail_express_from_tv.setVisibility(View.GONE);
		}

		String expressNo = order.getExpressNo();
		TextView activity_order_detail_express_num_tv = (TextView) findViewById(R.id.activity_order_detail_express_num_tv);
		if (!StringUtil.isEmpty(expressNo)) {
			activity_order_detail_express_num_tv.setVisibility(View.VISIBLE);
			activity_order_detail_express_num_tv.setText(StringUtil.colorText("快递单号：" + expressNo, "#444444", 5));
		} else {
			activity_order_detail_express_num_tv.setVisibility(View.GONE);
		}

		if (!StringUtil.isEmpty(expressName) || !StringUtil.isEmpty(expressNo)) {
			findViewById(R.id.activity_order_detail_message_border_view).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.activity_order_detail_message_border_view).setVisibility(View.GONE);

		}
	}

	// 当从其它页面返回的时候,需要更新订单数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d(TAG, "result:" + resultCode);
		// Result codes 9 and 1 both refetch the order; other results leave the view as it is.
		if (resultCode == 9) {
			refreshOrderDetail();
		} else if (resultCode == 1) {
			refreshOrderDetail();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_order_detail_logistics_rl:// 查看物流
			MobclickAgent.onEvent(this, "memberWatchLogisticsEvent");
			// Logistics opens for the order's tid, which is not the Taobao trade id shown in the
			// header.
			startLogisticsActivity(order.getTid());
			break;

		case R.id.activity_order_detail_refund_ll:// 退款进度
			Intent refundIntent = new Intent(this, RefundOrderDetailActivity.class);
			refundIntent.putExtra("model_order", order);
			refundIntent.putExtra("moneyId", order.getMoneyId());
			// The refund progress screen gets the full order and its moneyId; the reject branch
			// below passes goodsId instead.
			startActivityForResult(refundIntent, 0, false);
			break;

		case R.id.activity_order_detail_reject_ll:// 退货进度
			Intent rejectIntent = new Intent(this, ReimbursedGoodsDetailsActivity.class);
			rejectIntent.putExtra("model_order", order);
			rejectIntent.putExtra("goodsId", order.getGoodsId());
			startActivityForResult(rejectIntent, 0, false);
			break;

		case R.id.activity_order_detail_get_coupon_text_ll:// 打开优惠券列表
			// Toggles the extra coupons and swaps the arrow to match.
			if (couponElv.getVisibility() == View.VISIBLE) {
				couponElv.setVisibility(View.GONE);
				couponTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
			} else {
				couponElv.setVisibility(View.VISIBLE);
				couponTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
			}
			new Handler().postDelayed(new Runnable() {
				// 滚动到优惠券列表下方
				@Override
				public void run() {
					// Scrolls down by the list's measured height plus 15dp so the expanded coupons
					// come into view; the scroll is posted 200ms after the visibility change.
					orderDetailSv.scrollBy(0, couponElv.getMeasuredHeight() + DisplayUtil.dpToPx(OrderDetailActivity.this, 15));
				}
			}, 200);
			break;

		case R.id.activity_order_detail_action_tv:// 取消订单,申请退款,申请退货
			// Each branch mirrors a flag set in prepareData, so the button acts as its label
			// reads.
			if (!fastClickAvoider.isFastClick()) {
				if (showCancelAction) {// 取消订单
					showCancelDialog();

				} else if (showRefundAction) {// 申请退款
					MobclickAgent.onEvent(this, "memberApplyRefundEvent");
					GoodsNavigator.openRefundApply(this, 1, order);
				} else if (showRejectAction) {// 退货
					Intent intent = new Intent(this, SelectReturnGoodsActivity.class);
					intent.putExtra("model_order", order);
					startActivityForResult(intent, 0, false);
				}
			}

			break;

		case R.id.activity_order_detail_pay_tv:// 给未付款的订单付款
			MobclickAgent.onEvent(this, "memberPayNowEvent");
			// Writes the isDetailToPay preference as 1 before opening PayActivity with the order.
			PreferenceUtil.putInt(this, "isDetailToPay", 1);
			Intent i = new Intent();
			i.putExtra("model_order", order);
			i.setClass(this, PayActivity.class);
			startActivity(i, false);
			break;
		case R.id.activity_order_detail_fail_pay_action_tv://支付失败，返回账户列表

			// Opens the refund-apply flow in mode 4 with the order's moneyId, the same account id
			// used to fetch the refund account.
			GoodsNavigator.openRefundApply(this, 4, order.getMoneyId(), false);

			break;
		case R.id.ibt_back:
			finishAnimation();
			break;

		default:
			break;
		}
	}

	private void startLogisticsActivity(String tid) {
		Intent intent = new Intent(this, LogisticsDetailActivity.class);
		intent.putExtra("order_id", tid);
		startActivity(intent, false);
	}

	private void showCancelDialog() {
		if (cancelOrderDialog == null) {
			// The dialog takes five sixths of the screen width, e.g. 1080px gives 900px.
			int dialogWidth = DisplayUtil.getScreenWidth(this) * 5 / 6;
			cancelOrderDialog = new ConfirmDialog(this, dialogWidth);
			TextView titleTv = cancelOrderDialog.getTitleView();
			final TextView leftButton = cancelOrderDialog.getLeftButton();
			final TextView rightButton = cancelOrderDialog.getRightButton();
			titleTv.setText("取消订单后，该笔订单将作废。确认取消？");

			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// One listener serves both buttons. Left dismisses, right sends the cancel
					// request, and the dialog stays open until cancelOrderCallBack dismisses it on
					// success.
					if (v == leftButton) {
						MobclickAgent.onEvent(OrderDetailActivity.this, "memberCancelOrdeCancalEvent");
						cancelOrderDialog.dismiss();
					} else if (v == rightButton) {
						int customerId = AppSession.customerManager.getCustomerId();
						String tid = order.getTid();
						MobclickAgent.onEvent(OrderDetailActivity.this, "memberCancelOrderSureEvent");
						ApiClient.getInstance().cancelOrder(customerId, tid, cancelOrderCallBack);
					}
				}
			};

			cancelOrderDialog.setLeftButtonListener(listener);
			cancelOrderDialog.setRightButtonListener(listener);
		}

		cancelOrderDialog.show();
	}

	private final DataLoadCallback cancelOrderCallBack = new DataLoadCallback(this) {

		@Override
		public void onSuccess(JsonResponse response) {

			cancelOrderDialog.dismiss();
			ToastUtil.showToastLong(OrderDetailActivity.this, "订单取消成功");
			// 发广播
			MainNavigator.refreshOrderList(OrderDetailActivity.this, 0);
			MainNavigator.refreshOrderList(OrderDetailActivity.this, 1);

			// Status 2 with the cancelled text is set locally, and initData rebuilds from the held
			// model without a new request. The cancel action goes away because it needs status 1.
			order.setOrderStatus(2);
			order.setStatus("已取消");
			initData();

		}

		@Override
		public void onFailure(int errorCode) {
		}
	};

	/** 订单详情回调函数 **/
	private class OrderLoadCallback extends DataLoadCallback {

		public OrderLoadCallback(Activity activity) {
			super(activity);
		}

		@Override
		public void onSuccess(JsonResponse response) {
			// The order is reset to a blank model first. When the reply has no order list, that
			// blank model is what gets rendered; a list that fails to parse keeps the order held.
			OrderModel shown = order;
			// With no order list in a non-empty reply, this blank model is rendered. A non-empty
			// list always replaces it with the first entry.
			order = new OrderModel();
			try {
				JsonListParser<OrderModel> parser = new JsonListParser<OrderModel>();
				if (!StringUtil.isEmpty(response.getData())) {
					List<OrderModel> list = parser.parseList(response.getString("orderList"), OrderModel.class);
					if (!ListUtil.isEmpty(list)) {
						order = list.get(0);
					}
				}
			} catch (Exception e) {
				order = shown;
				// onFailure has an empty body, so a parse error only restores the held order and
				// prints the trace before the redraw below.
				onFailure(1);
				e.printStackTrace();
			}

			// Whichever model ends up held, whether parsed, blank or restored, it goes through the
			// same prepareData and setDataToView steps as the intent path in initData.
			if (order != null) {
				prepareData();
				setDataToView();
			}

		}

		@Override
		public void onFailure(int errorCode) {

		}
	}

}
