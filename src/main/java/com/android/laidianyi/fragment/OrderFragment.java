/*
 * Shows one tab of the customer's orders as a paged pull-to-refresh list of six orders per page,
 * filtered by a dataType fixed when the fragment is created. newInstance stores dataType in the
 * fragment arguments, and onCreate reads it back, so the value is restored when the system
 * recreates the fragment through the public constructor. onDataPrepare requests a page with that
 * dataType, and onLineCallBack parses "orderList" and hands it to the base class. An
 * "action_refresh_order" broadcast carries a tab index, and only the fragment whose dataType
 * matches that tab reloads.
 */
package com.android.laidianyi.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalletix.a15300.R;
import app.zalletix.activity.OrderDetailActivity;

import com.android.laidianyi.adapter.OrderAdapter;
import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.model.OrderModel;
import com.u1city.module.base.BaseAbsFragment;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonListParser;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.LogUtil;
import com.u1city.module.pulltorefresh.PullToRefreshListView;
import com.u1city.module.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends BaseAbsFragment<PullToRefreshListView> {

	/**
	 * Maps a broadcast tab index to a dataType: tab 0 is 0, tab 1 is 1, tab 2 is 3 and tab 3 is 5.
	 */
	private int[] dataTypes = new int[] { 0, 1, 3, 5 };

	private DataLoadCallback onLineCallBack = new DataLoadCallback(this) {

		@Override
		public void onSuccess(JsonResponse response) {
			List<OrderModel> orderList = new ArrayList<OrderModel>();
			try {
				JsonListParser<OrderModel> jsonParser = new JsonListParser<OrderModel>();
				// An empty result still goes through executeOnLoadDataSuccess as an empty list.
				if (!StringUtil.isEmpty(response.getResult())) {
					orderList = jsonParser.parseList(response.getString("orderList"), OrderModel.class);
				}

				executeOnLoadDataSuccess(orderList, response.getTotal(), isDrawDown);
			} catch (Exception e) {
				e.printStackTrace();
				// Parse errors end the refresh through onFailure.
				onFailure(1);
			}
		}

		@Override
		public void onFailure(int errorType) {
			pullToRefreshAdapterViewBase.onRefreshComplete();
		}
	};
	private int dataType;

	/**
	 * 私有构造方法
	 */
	private OrderFragment(int dataType) {
		this.dataType = dataType;
		Bundle args = new Bundle();
		args.putInt("dataType", dataType);
		// Storing dataType in the arguments is what lets onCreate restore it after the fragment is
		// recreated.
		setArguments(args);
	}

	/**
	 * Android recreates fragments through this public constructor; onCreate then takes dataType
	 * back from the arguments.
	 */
	public OrderFragment() {
	}

	public static OrderFragment newInstance(int dataType) {
		return new OrderFragment(dataType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, R.layout.fragment_order, true, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			dataType = getArguments().getInt("dataType");
		}
	}

	@Override
	public void initView() {
		super.initView();
		// The adapter gets the same dataType as the requests, and it is installed through
		// initAdapter(adapter).
		OrderAdapter adapter = new OrderAdapter(getActivity());
		adapter.setDataType(dataType);
		initAdapter(adapter);
		initNoneDataView();
		// Six orders per page; getPageSize in onDataPrepare returns this value.
		setPageSize(6);
		IntentFilter filter = new IntentFilter("action_refresh_order");
		setIntentFilter(filter);
	}

	/**
	 * 初始化无数据View
	 */
	private void initNoneDataView() {
		ImageView iv_empty = (ImageView) findViewById(R.id.empty_view_iv);
		iv_empty.setImageResource(R.drawable.ic_no_order);
		TextView empty_tv = (TextView) findViewById(R.id.empty_view_tv);
		empty_tv.setText("您还没有相关订单");
	}

	@Override
	public void onReceiveBroadCast(Context context, Intent intent) {
		super.onReceiveBroadCast(context, intent);

		String action = intent.getAction();
		// A missing extra gives -1, which fails the range check and is ignored. With tabId 2, only
		// the fragment whose dataType is 3 calls getData(true).
		int tabId = intent.getIntExtra("EXTRA_ORDER_TAB_ID", -1);
		LogUtil.debug(TAG, "action:" + action + " -- dataType:" + dataType);
		if (tabId >= 0 && tabId < dataTypes.length) {
			if ("action_refresh_order".equals(action) && dataType == dataTypes[tabId]) {
				getData(true);
			}
		}

	}

	@Deprecated
	@Override
	public void onRefresh() {
	}

	@Override
	public View onGetView(int position, View convertView, ViewGroup parent) {
		// Returns no view.
		return null;
	}

	/**
	 * Written in onDataPrepare and read in onLineCallBack when the response arrives.
	 */
	private boolean isDrawDown;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LogUtil.debug(TAG, "" + position);
		// Positions are shifted by one before the models are indexed, so position 1 opens model 0,
		// and position 0 and positions beyond getCount() do nothing.
		if (position >= 1 && position <= getCount()) {
			OrderModel currentOrder = (OrderModel) getModels().get(position - 1);
			Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
			intent.putExtra("model_order", currentOrder);
			intent.putExtra("EXTRA_DATA_TYPE", dataType);
			startActivity(intent, false);
		}
	}

	@Override
	protected void onDataPrepare(boolean isDrawDown) {
		this.isDrawDown = isDrawDown;
		// Every request sends the session's customer id along with the page index, the page size
		// and this tab's dataType.
		int customerId = AppSession.customerManager.getCustomerId();
		ApiClient.getInstance().getOrderList(customerId, getIndexPage(), getPageSize(), dataType, onLineCallBack);
	}
}
