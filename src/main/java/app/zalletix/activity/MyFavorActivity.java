/*
 * Shows the customer's liked goods in a pull-to-refresh grid, twenty per page, through the paging
 * base class. onDataPrepare asks for page indexPage. It hands the parsed goods, the server's total
 * and the refresh flag to executeOnLoadDataSuccess. The grid uses a GoodsAdapter in favourites
 * mode. A favourites broadcast reloads the list, and the title-bar button opens the favourite
 * stores.
 */
package app.zalletix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.adapter.GoodsAdapter;
import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.model.GoodsModel;
import com.u1city.module.base.BaseAbsActivity;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonListParser;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;

/**
 * My favourites: the goods I like, paged; unliking one takes it off the list (GoodsAdapter's
 * favourites mode).
 */
public class MyFavorActivity extends BaseAbsActivity<PullToRefreshGridView> implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_my_favor, R.layout.title_default);
    }

    @Override
    public void initView() {
        super.initView();
        ((TextView) findViewById(R.id.tv_title)).setText("我的收藏");
        findViewById(R.id.ibt_back).setOnClickListener(this);
        findViewById(R.id.iv_share).setVisibility(View.GONE);
        // The favourite stores are a page of their own.
        TextView brandsTv = (TextView) findViewById(R.id.tv_rightBtn);
        brandsTv.setText("收藏品牌");
        brandsTv.setOnClickListener(this);
        GoodsAdapter goodsAdapter = new GoodsAdapter(this);
        goodsAdapter.setIsFavorList(true);
        // Starts with an empty list, so the adapter has models before the first page arrives.
        goodsAdapter.setModels(new ArrayList<GoodsModel>());
        adapter = goodsAdapter;
        // A like or unlike, here or on another screen, reloads the list.
        setIntentFilter(new IntentFilter("ACTION_REFRESH_FAVOR_NUM"));
    }

    @Override
    public void onReceiveBroadCast(Context context, Intent intent) {
        // Reloads with the refresh flag set, so a like or unlike shows without pulling down.
        getData(true);
    }

    @Override
    protected void onDataPrepare(final boolean refresh) {
        // The customer id is sent as a string, and indexPage, kept by the base class, picks which
        // page of 20 to load.
        ApiClient.getInstance().getFavorGoodsList("" + AppSession.customerManager.getCustomerId(), indexPage, 20,
                new DataLoadCallback(this) {
                    @Override
                    public void onSuccess(JsonResponse response) throws Exception {
                        // Goods are parsed from the "localItems" field and passed on with the
                        // server's total and the refresh flag this load started with.
                        executeOnLoadDataSuccess(new JsonListParser<GoodsModel>().parseList(response.getString("localItems"),
                                GoodsModel.class), response.getTotal(), refresh);
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        // On failure only the pull-to-refresh indicator is stopped; the goods
                        // already shown stay.
                        pullToRefreshAdapterViewBase.onRefreshComplete();
                    }
                });
    }

    @Override
    public View onGetView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Any other click, the back button included, closes the page.
        if (v.getId() == R.id.tv_rightBtn) {
            startActivity(new Intent(this, CollectStoreActivity.class), false);
        } else {
            finishAnimation();
        }
    }
}
