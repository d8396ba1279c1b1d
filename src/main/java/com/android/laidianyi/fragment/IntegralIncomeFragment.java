/*
 * Shows the current customer's points-income records as a paged pull-to-refresh list. The base
 * class calls onDataPrepare with a pull-down flag, and getIntegralDetail stores that flag and
 * requests page indexPage with 20 records per page. standardCallback parses the "pointDetailList"
 * array and hands the list, the server total and the stored flag back to the base class through
 * executeOnLoadDataSuccess. onGetView binds each model to a recycled row. Any parse error is
 * routed to onFailure, which only ends the refresh animation.
 */
package com.android.laidianyi.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.model.IntegralDetailModel;
import com.u1city.module.base.BaseAbsFragment;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonListParser;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.pulltorefresh.PullToRefreshListView;
import com.u1city.module.util.StringUtil;

import java.util.List;

/*
 * 功能描述：积分收入明细
 */
public class IntegralIncomeFragment extends BaseAbsFragment<PullToRefreshListView> {

	private static final String TAG = IntegralIncomeFragment.class.getSimpleName();
	private TextView textNoneData;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, R.layout.fragment_integral_income, false, true);
	}

	@Override
	public void initView() {
		super.initView();
		// The empty-state label is given this fixed text here because the layout's text view is
		// shared with other screens.
		textNoneData = (TextView) findViewById(R.id.textNoneData);
		textNoneData.setText("暂无积分收入");
		pullToRefreshAdapterViewBase.getRefreshableView().setDividerHeight(1) ; 
		// The drawable becomes the divider of the inner ListView, and header and footer dividers
		// are turned off, so the divider only appears between item rows.
		Drawable drawable= getResources().getDrawable(R.drawable.integral_xuxian);
		pullToRefreshAdapterViewBase.getRefreshableView().setDivider(drawable);	
		pullToRefreshAdapterViewBase.getRefreshableView().setHeaderDividersEnabled(false);
		pullToRefreshAdapterViewBase.getRefreshableView().setFooterDividersEnabled(false);
		// initAdapter is called only after the inner list has been configured.
		initAdapter();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onRefresh() {

	}

	
	/**
	 * Holds the pull-down flag from the latest request so that standardCallback, which runs after
	 * the response arrives, can pass it on to executeOnLoadDataSuccess.
	 */
	private boolean isDrawDown;
	
	/**
	 * 请求积分收入明细
	 */
	private void getIntegralDetail(boolean isDrawDown) {
		this.isDrawDown = isDrawDown;
		
		// The customer id is turned into a string by concatenation, and the page size is fixed at
		// "20". The "1" argument is passed as it stands.
		ApiClient.getInstance().getPointDetailList(AppSession.customerManager.getCustomerId()+"", "1", indexPage, "20",standardCallback);
	}

	/**
	 * The callback is bound to this fragment, and both branches end in base-class calls that
	 * update the pull-to-refresh list.
	 */
	private DataLoadCallback standardCallback = new DataLoadCallback(this) {

		@Override
		public void onSuccess(JsonResponse response) throws Exception {
			try {
					JsonListParser<IntegralDetailModel> listParser = new JsonListParser<IntegralDetailModel>();
					// The records are read from the "pointDetailList" field, and the paging total
					// comes from response.getTotal().
					List<IntegralDetailModel> incomeList = listParser.parseList(response.getString("pointDetailList"), IntegralDetailModel.class);
					executeOnLoadDataSuccess(incomeList, response.getTotal(),isDrawDown);

			}

			catch (Exception e) {
				e.printStackTrace();
				// Routing the parse error to onFailure stops the refresh spinner, so it does not
				// keep spinning after a bad response.
				onFailure(1);
			}
		}

		@Override
		public void onFailure(int errorType) {
			pullToRefreshAdapterViewBase.onRefreshComplete();
		}
	};

	@Override
	public View onGetView(int position, View convertView, ViewGroup parent) {
		// Uses the view-holder pattern: the row is inflated and its three TextViews are looked up
		// once, then reused through the view tag.
		IntegralItemHolder holder=null;
		if(convertView==null){
			holder=new IntegralItemHolder();
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_integral_details, null);
			holder.title=(TextView) convertView.findViewById(R.id.integral_detail_title);
			holder.created=(TextView) convertView.findViewById(R.id.integral_detail_created);
			holder.pointNum=(TextView) convertView.findViewById(R.id.integral_detail_pointNum);
			convertView.setTag(holder);
		}else{
			holder=(IntegralItemHolder) convertView.getTag();
		}
		if(adapter.getModels().get(position)!=null){
			IntegralDetailModel itemmodel=(IntegralDetailModel) adapter.getModels().get(position);
			// Empty fields are written as "" rather than skipped, so a recycled row never shows
			// the previous item's text.
			if(!StringUtil.isEmpty(itemmodel.getTitle())){
				holder.title.setText(itemmodel.getTitle());
			}else{
				holder.title.setText("");
			}
			if(!StringUtil.isEmpty(itemmodel.getCreated())){
				holder.created.setText(StringUtil.formatDate(itemmodel.getCreated()));
			}else{
				holder.created.setText("");
			}
			if(!StringUtil.isEmpty(itemmodel.getPointNum())){
				// A pointNum of "50" is shown as "+50 积分"; the plus sign is always added here,
				// since this list only holds income.
				holder.pointNum.setText("+"+itemmodel.getPointNum()+" 积分");
			}else{
				holder.pointNum.setText("");
			}
		}
		return convertView;
	}
	private class IntegralItemHolder{
		public TextView title,created,pointNum;
	}

	@Override
	protected void onDataPrepare(boolean isDrawDown) {
		// This is the base-class entry point for both pull-down refresh and load-more; it goes
		// straight to the request.
		getIntegralDetail(isDrawDown);
	}
}
