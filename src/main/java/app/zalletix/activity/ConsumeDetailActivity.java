/*
 * Shows the details of one in-store purchase, read from the serialized intent extra "store_order":
 * amount paid, shop and store, time, any coupon used, and any points or coupons earned. initView
 * binds every view and initData fills them through setDataSource, so setDataSource depends on the
 * references that initView has looked up. The optional rows are only ever switched to visible,
 * never hidden, and each appears only when the order carries matching data. Earned coupons are
 * listed by the inner StoreCouponAdapter inside an ExactlyListView.
 */
package app.zalletix.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.model.StoreCouponModel;
import com.android.laidianyi.model.StoreOrderModel;
import com.u1city.module.common.LogUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ViewUtil;
import com.u1city.module.widget.ExactlyListView;

import java.text.DecimalFormat;

public class ConsumeDetailActivity extends RealBaseActivity implements View.OnClickListener {

	/** 消费金额 */
	private TextView consumePriceTv;

	/** 已使用优惠券说明 */
	private TextView usedCouponDesTv;

	/** 已使用优惠券 */
	private TextView usedCouponTv;

	/** 消费时间 */
	private TextView consumeTimeTv;

	/** 消费店铺 */
	private TextView consumeStoreTv;

	/** 获得布局 */
	private RelativeLayout gainRl;

	/** 积分描述 */
	private TextView gainIntegrationDesTv;

	/** 积分 */
	private TextView gainIntegrationTv;

	/** 优惠券描述 */
	private TextView gainCouponDesTv;

	/** 优惠券Elv */
	private ExactlyListView gainCouponElv;

	/** 底部分割线 */
	private View bottomBorderView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_consume_detail, R.layout.title_default);
	}

	@Override
	public void initView() {
		super.initView();
		initTitle();
		consumePriceTv = (TextView) findViewById(R.id.activity_consume_detail_price_tv);
		usedCouponDesTv = (TextView) findViewById(R.id.activity_consume_detail_used_coupon_description_tv);
		usedCouponTv = (TextView) findViewById(R.id.activity_consume_detail_used_coupon_tv);
		consumeTimeTv = (TextView) findViewById(R.id.activity_consume_detail_consume_time_tv);
		consumeStoreTv = (TextView) findViewById(R.id.activity_consume_detail_consume_store_tv);
		gainRl = (RelativeLayout) findViewById(R.id.activity_consume_detail_gain_rl);
		gainIntegrationDesTv = (TextView) findViewById(R.id.activity_consume_detail_get_integration_description_tv);
		gainIntegrationTv = (TextView) findViewById(R.id.activity_consume_detail_get_integration_tv);
		gainCouponDesTv = (TextView) findViewById(R.id.activity_consume_detail_get_coupon_description_tv);
		gainCouponElv = (ExactlyListView) findViewById(R.id.activity_consume_detail_get_coupon_elv);
		bottomBorderView = findViewById(R.id.activity_consume_detail_bottom_border_view);
		ScrollView scrollView = (ScrollView) this.findViewById(R.id.activity_consume_detail_scrollview);
		scrollView.scrollTo(10, 10);
	}

	@Override
	public void initData() {
		setDataSource();
	}

	/**
	 * When the "store_order" extra is missing, the method returns without touching any view, so
	 * the screen keeps its layout defaults.
	 */
	private void setDataSource() {
		boolean isGetIntegration = false;
		boolean isGetCoupon = false;
		StoreOrderModel storeOrder = (StoreOrderModel) getIntent().getSerializableExtra("store_order");
		if (storeOrder != null) {
			// The amount keeps two decimals, so 12.5 shows as "￥12.50". Points use the "0" pattern
			// and show with no decimals, so 30 shows as "30积分".
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			DecimalFormat integrationStyle = new DecimalFormat("0");
			consumePriceTv.setText("￥" + decimalFormat.format(storeOrder.getConsumpMoney()));
			// Both names go through string concatenation, so a null name appears as the text
			// "null" on either side of " - ".
			consumeStoreTv.setText(storeOrder.getTmallShopName() + " - " + storeOrder.getStoreName());
			String time = storeOrder.getTime();
			if (time != null) {
				// Keeps only the first 16 characters, so a value in the form yyyy-MM-dd HH:mm:ss
				// loses its ":ss". A null time leaves the view untouched.
				if (time.length() > 16) {
					consumeTimeTv.setText(time.substring(0, 16));
				} else {
					consumeTimeTv.setText(time);
				}
			}
			// The used-coupon label and value are shown only when the order carries non-empty
			// coupon text.
			if (!StringUtil.isEmpty(storeOrder.getUseCouponInfo())) {
				usedCouponDesTv.setVisibility(View.VISIBLE);
				usedCouponTv.setText(storeOrder.getUseCouponInfo());
				usedCouponTv.setVisibility(View.VISIBLE);
			}
			StoreCouponModel[] couponModels = storeOrder.getCouponList();
			if (storeOrder.getIntegralNum() > 0) {
				isGetIntegration = true;
			}
			if (couponModels != null && couponModels.length > 0) {
				isGetCoupon = true;
			}
			// The shared "gain" block and its bottom border appear if either points or coupons
			// were earned. The two checks below then reveal each row on its own.
			if (isGetCoupon || isGetIntegration) {
				gainRl.setVisibility(View.VISIBLE);
				bottomBorderView.setVisibility(View.VISIBLE);
			}
			if (isGetIntegration) {
				gainIntegrationTv.setText(integrationStyle.format(storeOrder.getIntegralNum()) + "积分");
				gainIntegrationDesTv.setVisibility(View.VISIBLE);
				gainIntegrationTv.setVisibility(View.VISIBLE);
			}
			if (isGetCoupon) {
				gainCouponDesTv.setVisibility(View.VISIBLE);
				gainCouponElv.setVisibility(View.VISIBLE);
				// Passes the same array that was just checked to be non-null and non-empty.
				gainCouponElv.setAdapter(new StoreCouponAdapter(this, storeOrder.getCouponList()));
			}
		}
	}

	private void initTitle() {
		findViewById(R.id.ibt_back).setOnClickListener(this);
		TextView titleTv = (TextView) findViewById(R.id.tv_title);
		titleTv.setText("消费详情");
		titleTv.setTextSize(20);
	}

	/**
	 * Builds one row per earned coupon, and each row shows only the coupon's info text. getItem
	 * always returns null and getItemId always returns 0, so nothing can look up a row's model
	 * through them.
	 */
	private class StoreCouponAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private StoreCouponModel[] storeCouponModels;

		public StoreCouponAdapter(Context context, StoreCouponModel[] storeCouponModels) {
			inflater = LayoutInflater.from(context);
			// This constructor is only called from setDataSource, after the array has been checked
			// to be non-empty.
			LogUtil.debug(TAG, "storeCouponModels=" + storeCouponModels.length);
			this.storeCouponModels = storeCouponModels;
		}

		@Override
		public int getCount() {
			return (storeCouponModels == null) ? 0 : storeCouponModels.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when the list supplies one, and inflates a new row only when
			// there is none.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_consume_store_coupon, null);
			}
			TextView couponInfoTv = (TextView) ViewUtil.findView(convertView, R.id.item_store_coupon_tv);
			String couponInfo = storeCouponModels[position].getCouponInfo();
			LogUtil.debug(TAG, "getCouponInfo()=" + couponInfo);
			StringUtil.setText(couponInfoTv, couponInfo);
			return convertView;
		}
	}

	/**
	 * Only the title bar's back button is registered with this listener.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ibt_back:
			this.finishAnimation();
			break;
		}
	}
}
