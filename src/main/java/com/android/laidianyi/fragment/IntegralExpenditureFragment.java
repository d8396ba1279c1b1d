/*
 * Shows a paged pull-to-refresh list of points spent, using the income fragment's layout with its
 * own empty-state text. onDataPrepare stores the pull direction in a field and requests a page.
 * The single shared callback parses pointDetailList and passes it, with the stored direction and
 * the response total, to the base paging logic. Rows are bound by onGetView through a reused
 * ViewHolder.
 */
package com.android.laidianyi.fragment;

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

/**
 * @Description 积分支出界面
 */
public class IntegralExpenditureFragment extends BaseAbsFragment<PullToRefreshListView> {

    private static final String TAG = IntegralIncomeFragment.class.getSimpleName();

    private TextView textNoneData;
    /**
     * Holds the pull direction for the shared callback, which cannot receive it as a parameter
     * because it is created once as a field.
     */
    private boolean isDrawDown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.fragment_integral_income, false, true);
    }

    @Override
    public void initView() {
        super.initView();
        textNoneData = (TextView) findViewById(R.id.textNoneData);
        // Shown by the base list when no records are loaded.
        textNoneData.setText("暂无积分支出");
        pullToRefreshAdapterViewBase.getRefreshableView().setDividerHeight(1);
        pullToRefreshAdapterViewBase.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.integral_xuxian));
        // Hides the divider after the footer so the dashed line appears only between records.
        pullToRefreshAdapterViewBase.getRefreshableView().setFooterDividersEnabled(false);
        initAdapter();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onRefresh() {

    }

    // 获取消费积分数据
    private void getIntegralDetail(final boolean isDrawDown) {
        // Requests the page at the base class's indexPage for the logged-in customer; the result
        // arrives in standardCallback.
        ApiClient.getInstance().getPointDetails("" + AppSession.customerManager.getCustomerId(), "0", indexPage, "20",
                standardCallback);
    }

    @Override
    public View onGetView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row inflates its views once and caches them in the tag; a recycled row reuses
        // them.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_integral_details, null);
            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.integral_detail_title);
            viewHolder.createdTv = (TextView) convertView.findViewById(R.id.integral_detail_created);
            viewHolder.pointNumTv = (TextView) convertView.findViewById(R.id.integral_detail_pointNum);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Text is only bound when the model at this position is non-null.
        if (adapter.getModels().get(position) != null) {
            IntegralDetailModel item = (IntegralDetailModel) adapter.getModels().get(position);
            if (!StringUtil.isEmpty(item.getTitle())) {
                viewHolder.titleTv.setText(item.getTitle());
            } else {
                viewHolder.titleTv.setText("");
            }
            if (!StringUtil.isEmpty(item.getCreated())) {
                // Timestamps are reformatted through StringUtil.formatTime before display.
                viewHolder.createdTv.setText(StringUtil.formatTime(item.getCreated()));
            } else {
                viewHolder.createdTv.setText("");
            }
            if (!StringUtil.isEmpty(item.getPointNum())) {
                // Spent points are shown with a leading minus, for example 30 becomes "-30".
                viewHolder.pointNumTv.setText("-" + item.getPointNum() + "");
            } else {
                viewHolder.pointNumTv.setText("");
            }
        }
        return convertView;
    }

    /**
     * Created once with the fragment and shared by every page request.
     */
    private DataLoadCallback standardCallback = new DataLoadCallback(IntegralExpenditureFragment.this) {
        @Override
        public void onSuccess(JsonResponse response) throws Exception {
            try {
                List<IntegralDetailModel> integralDetailModels = new JsonListParser<IntegralDetailModel>().parseList(response.getString("pointDetailList"), IntegralDetailModel.class);
                executeOnLoadDataSuccess(integralDetailModels, response.getTotal(), isDrawDown);
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse failure is routed to onError so the refresh spinner still stops.
                onError(1);
            }
        }

        @Override
        public void onError(int errorCode) {
            pullToRefreshAdapterViewBase.onRefreshComplete();
        }
    };

    @Override
    protected void onDataPrepare(boolean isDrawDown) {
        // Must be stored before the request so the callback passes the right direction to
        // executeOnLoadDataSuccess.
        this.isDrawDown = isDrawDown;
        getIntegralDetail(isDrawDown);
    }

    /**
     * Caches the three text views of one row layout.
     */
    private class ViewHolder {
        public TextView titleTv; // 标题
        public TextView createdTv; // 时间
        public TextView pointNumTv; // 积分数量
    }
}
