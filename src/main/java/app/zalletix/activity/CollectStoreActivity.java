/*
 * Shows the logged-in customer's collected stores in a pull-to-refresh list that loads page by
 * page through DataLoader. DataLoader asks the DataSource for each page, and the DataSource
 * requests it with the saved location and city. standardCallback parses "myAddStoreList" and hands
 * the rows and total back to DataLoader. A "ACTION_REFRESH_FAVOR_NUM" broadcast reloads the list
 * from the start, and the title's right button opens AddShopActivity.
 */
package app.zalletix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.zalletix.a15300.App;
import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.adapter.CollectStoreAdapter;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.model.CollectStoreModel;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.JsonListParser;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.pulltorefresh.DataLoader;
import com.u1city.module.pulltorefresh.PullToRefreshListView;

import java.util.List;

import org.json.JSONException;

public class CollectStoreActivity extends RealBaseActivity implements View.OnClickListener {

    private PullToRefreshListView pullToRefreshListView;
    private DataLoader dataLoader;
    /**
     * Parses the page and passes the rows, the server total and DataLoader's own refresh flag back
     * into onLoadSuccess.
     */
    private DataLoadCallback standardCallback = new DataLoadCallback(this) {

        @Override
        public void onSuccess(JsonResponse response) {
            try {
                JsonListParser<CollectStoreModel> parser = new JsonListParser<CollectStoreModel>();
                List<CollectStoreModel> modelList = parser.parseList(response.getString("myAddStoreList"), CollectStoreModel.class);
                dataLoader.onLoadSuccess(modelList, response.getTotal(), dataLoader.isRefresh());
            } catch (JSONException e) {
                // A parse failure goes through onError, so the pull-to-refresh indicator still
                // stops.
                onError(1);
                e.printStackTrace();
            }
        }

        @Override
        public void onError(int type) {
            // Only ends the refresh animation; the type code is not used and the loaded rows are
            // kept.
            pullToRefreshListView.onRefreshComplete();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A store added on ShopJoinActivity reloads the list.
        setIntentFilter(new IntentFilter("ACTION_REFRESH_FAVOR_NUM"));
        super.onCreate(savedInstanceState, R.layout.activity_simple_list,R.layout.title_default);
    }

    @Override
    public void initView() {
        super.initView();
        initTitle();
        pullToRefreshListView = (PullToRefreshListView) this.findViewById(R.id.pull_to_refresh_adapter_view);
        // DataLoader drives pullToRefreshListView; the adapter and data source are attached to it
        // below.
        dataLoader = new DataLoader(this, pullToRefreshListView);
        CollectStoreAdapter adapter = new CollectStoreAdapter(this);
        adapter.setIsDetailList(true);
        adapter.setHasDivider(true);

        dataLoader.setAdapter(adapter);
        dataLoader.setDataSource(new DataLoader.DataSource() {
            @Override
            public void onDataPrepare(boolean isRefresh) {
                // With no logged-in session no request is made for that page.
                if (AppSession.isLogin()) {
                    // The coordinates are turned into strings by joining them with an empty
                    // string, and are sent lng first, then lat.
                    String lat = "" + App.getContext().customerLat;
                    String lng = "" + App.getContext().customerLng;
                    String customerCity = App.getContext().customerCity;
                    // Page index and size come from dataLoader, so paging stays in step with what
                    // the loader has already shown.
                    ApiClient.getInstance().getCollectStoreList(AppSession.customerManager.getGuideModel().getBusinessId(), AppSession.customerManager.getCustomerId() + "",customerCity , lng, lat, dataLoader.getIndexPage(), dataLoader.getPageSize(), standardCallback);
                }
            }
        });

    }

    private void initTitle() {
        findViewById(R.id.ibt_back).setOnClickListener(this);
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setTextSize(20);
        titleTv.setText("收藏品牌");
        findViewById(R.id.iv_share).setVisibility(View.GONE);
        TextView addTv = (TextView) findViewById(R.id.tv_rightBtn);
        addTv.setText("添加门店");
        addTv.setOnClickListener(this);
    }

    @Override
    public void onReceiveBroadCast(Context context, Intent intent) {
        super.onReceiveBroadCast(context, intent);
        // Every broadcast matching the filter triggers a full reload with the refresh flag set.
        dataLoader.reload(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_back:
                finishAnimation();
                break;
            case R.id.tv_rightBtn:
                startActivity(new Intent(this, AddShopActivity.class), false);
                break;
            default:
                break;
        }
    }

}
