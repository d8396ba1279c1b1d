/*
 * Shows a customer's after-sale orders in two tabs, returned goods and refunds, each with its own
 * pull-to-refresh list, DataLoader, ReimbursedAdapter and OrderListCallback. initView styles the
 * tabs, builds both loaders and gives each a data source that asks ApiClient for a page of orders
 * with its own status code, then shows the goods tab. A tab click sets pageTag and swaps which
 * container is visible, and pageTag then picks the detail screen an item click opens. Broadcasts,
 * and results from those detail screens, reload one or both lists.
 */
package app.zalletix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.adapter.ReimbursedAdapter;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.common.OrderListCallback;
import com.android.laidianyi.model.OrderModel;
import com.u1city.module.common.LogUtil;
import com.u1city.module.pulltorefresh.DataLoader;
import com.u1city.module.pulltorefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

/**
 * 退款中
 */
public class ReimbursedActivity extends RealBaseActivity implements View.OnClickListener {

	/**
	 * The goods and refund loaders page independently, and each is paired with the callback of the
	 * same prefix.
	 */
	private DataLoader dataLoaderGoods;
	private DataLoader dataLoaderRefund;
	private PullToRefreshListView listViewGoodsLv, listViewRefundLv;
	private LinearLayout goodsLl, refundLl;
	private OrderListCallback goodsCallback, refundCallback;
	/**
	 * These values serve as the adapter type, the value of pageTag and the argument to selectTab;
	 * pageTag starts at 0, so the goods tab is current before any click, matching what initView
	 * shows.
	 */
	private static final int TYPE_RETURN_GOODS = 0;
	private static final int TYPE_REFUND = 1;
	private TextView returnGoodsTabTv, refundTabTv;
	/**
	 * Written only by tab clicks in onClick and read by actionListener.
	 */
	private int pageTag;
	private static final String TAG = "ReimbursedActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_reimbursed, R.layout.title_double_tab_grey);
		IntentFilter demandFilter = new IntentFilter("REFUND_ACCOUNT_UPDATE_SUCCESS");
		demandFilter.addAction("REFRESH_RETURN_GOODS_DETAIL");
		demandFilter.addAction("REFRESH_REFUND_DETAIL");
		setIntentFilter(demandFilter);
	}

	@Override
	public void onReceiveBroadCast(Context context, Intent intent) {
		super.onReceiveBroadCast(context, intent);
		String action = intent.getAction();
		// An account update affects both lists, so both reload, while each refresh action reloads
		// only its own list; the loaders exist only once initView has run.
		if (action.equals("REFUND_ACCOUNT_UPDATE_SUCCESS")) {
			dataLoaderGoods.reload(true);
			dataLoaderRefund.reload(true);
		} else if (action.equals("REFRESH_RETURN_GOODS_DETAIL")) {
			dataLoaderGoods.reload(true);
		} else if (action.equals("REFRESH_REFUND_DETAIL")) {
			dataLoaderRefund.reload(true);
		}
	}

	@Override
	public void initView() {
		super.initView();
		initTitle();
		// initListView must run before loadGoods and loadRefund because both use the loaders it
		// creates, and initTitle runs first so the tab views exist when selectTab styles them.
		initListView();
		loadGoods();
		loadRefund();
		goodsLl.setVisibility(View.VISIBLE);
		refundLl.setVisibility(View.GONE);
	}

	private void initListView() {
		listViewGoodsLv = (PullToRefreshListView) findViewById(R.id.reimbursed_ptlv);
		listViewRefundLv = (PullToRefreshListView) findViewById(R.id.reimbursed_refund_ptlv);
		goodsLl = (LinearLayout) findViewById(R.id.reimbursed_ll);
		refundLl = (LinearLayout) findViewById(R.id.reimbursed_refund_ll);

		// Both adapters share actionListener, which uses pageTag rather than the adapter type to
		// decide which tab a tapped item belongs to.
		ReimbursedAdapter goodsAdapter = new ReimbursedAdapter(this, actionListener, TYPE_RETURN_GOODS);
		dataLoaderGoods = new DataLoader(this, listViewGoodsLv);
		dataLoaderGoods.setEmptyViewLayout(R.layout.empty_view_custom_default);
		dataLoaderGoods.setAdapter(goodsAdapter);
		goodsCallback = new OrderListCallback(this);
		goodsCallback.bindDataLoader(dataLoaderGoods);

		ReimbursedAdapter refundAdapter = new ReimbursedAdapter(this, actionListener, TYPE_REFUND);
		dataLoaderRefund = new DataLoader(this, listViewRefundLv);
		dataLoaderRefund.setEmptyViewLayout(R.layout.empty_view_custom_default);
		dataLoaderRefund.setAdapter(refundAdapter);
		refundCallback = new OrderListCallback(this);
		refundCallback.bindDataLoader(dataLoaderRefund);

		// Each container holds its own empty view, so the lookups are scoped to that container.
		initNoneDataView(goodsLl);
		initNoneDataView(refundLl);
	}

	private void loadGoods() {
		// On every request onDataPrepare reads the page index and size back from the loader, so
		// the paging state lives in the loader.
		dataLoaderGoods.setPageSize(10);
		dataLoaderGoods.setDataSource(new DataLoader.DataSource() {

			@Override
			public void onDataPrepare(boolean isReload) {
				LogUtil.d(TAG, "onDataPrepare=" + isReload);
				// The reload flag is handed to the callback before the request is sent, so it is
				// already set when the response for this page arrives.
				goodsCallback.setReload(isReload);
				// 8退货、9退款
				ApiClient.getInstance().getOrderList(AppSession.customerManager.getCustomerId(), dataLoaderGoods.getPageIndex(),
						dataLoaderGoods.getPageSize(), 8, goodsCallback);
			}
		});
	}

	private void initNoneDataView(LinearLayout linearLayout) {
		((ImageView) linearLayout.findViewById(R.id.empty_view_iv)).setImageResource(R.drawable.ic_no_order);
		((TextView) linearLayout.findViewById(R.id.empty_view_tv)).setText("您还没有相关订单");
	}

	private void loadRefund() {
		dataLoaderRefund.setPageSize(10);
		// Same as the goods source except for the refund loader, the refund callback and status
		// code 9.
		dataLoaderRefund.setDataSource(new DataLoader.DataSource() {

			@Override
			public void onDataPrepare(boolean isReload) {
				LogUtil.d(TAG, "onDataPrepare=" + isReload);
				refundCallback.setReload(isReload);
				// 8退货、9退款
				ApiClient.getInstance().getOrderList(AppSession.customerManager.getCustomerId(), dataLoaderRefund.getPageIndex(),
						dataLoaderRefund.getPageSize(), 9, refundCallback);
			}
		});
	}

	private View.OnClickListener actionListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				// Clicks on the action button do nothing, and every other view id falls to
				// default, which expects an OrderModel in the view's tag.
				case R.id.item_order_bill_action_btn:
					break;
				default:
					// For example, on the refund tab (pageTag 1) a tap opens
					// RefundOrderDetailActivity with from_refund_list set to true and request code
					// 1, while on the goods tab it opens ReimbursedGoodsDetailsActivity with
					// request code 9.
					if (pageTag == TYPE_RETURN_GOODS) {
						OrderModel orderModel = (OrderModel) view.getTag();
						Intent intent = new Intent(ReimbursedActivity.this, ReimbursedGoodsDetailsActivity.class);
						intent.putExtra("model_order", orderModel);
						startActivityForResult(intent, 9, false);
					} else {
						OrderModel orderModel = (OrderModel) view.getTag();
						Intent intent = new Intent(ReimbursedActivity.this, RefundOrderDetailActivity.class);
						intent.putExtra("model_order", orderModel);
						intent.putExtra("from_refund_list", true);
						startActivityForResult(intent, 1, false);
					}
					break;
			}
		}
	};

	private void initTitle() {
		findViewById(R.id.back_ibtn).setOnClickListener(this);
		returnGoodsTabTv = (TextView) findViewById(R.id.left_tab_tv);
		returnGoodsTabTv.setOnClickListener(this);
		returnGoodsTabTv.setText("退货");
		refundTabTv = (TextView) findViewById(R.id.right_tab_tv);
		refundTabTv.setOnClickListener(this);
		refundTabTv.setText("退款");
		selectTab(TYPE_RETURN_GOODS);
	}

	private void selectTab(int tag) {
		// Any tag other than the two constants changes nothing; the chosen tab gets white text and
		// its selected drawable, and the other gets grey text.
		if (tag == TYPE_RETURN_GOODS) {
			returnGoodsTabTv.setTextColor(Color.WHITE);
			returnGoodsTabTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.brand_mytrace_title_left_select));

			refundTabTv.setTextColor(Color.parseColor("#7b7b7b"));
			refundTabTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.brand_mytrace_title_right));

		} else if (tag == TYPE_REFUND) {
			returnGoodsTabTv.setTextColor(Color.parseColor("#7b7b7b"));
			returnGoodsTabTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.brand_mytrace_title_left));

			refundTabTv.setTextColor(Color.WHITE);
			refundTabTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.brand_mytrace_title_right_select));

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending ApiClient requests tied to this activity once it is destroyed.
		ApiClient.getInstance().cancelRequests(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Rebuilds the session when customerManager is null, since both data sources read the
		// customer id from it on every request.
		if (AppSession.customerManager == null)
			AppSession.init(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_ibtn:
				finishAnimation();
				break;
			case R.id.left_tab_tv:
				pageTag = TYPE_RETURN_GOODS;
				selectTab(TYPE_RETURN_GOODS);
				goodsLl.setVisibility(View.VISIBLE);
				refundLl.setVisibility(View.GONE);
				break;
			case R.id.right_tab_tv:
				pageTag = TYPE_REFUND;
				selectTab(TYPE_REFUND);
				goodsLl.setVisibility(View.GONE);
				refundLl.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code rather than the request code: 1 reloads refunds and 9
		// reloads returned goods, the same numbers used as request codes in actionListener.
		if (resultCode == 1) {
			dataLoaderRefund.reload(true);
		} else if (resultCode == 9) {
			dataLoaderGoods.reload(true);
		}
	}
}
