/*
 * Lists the courier trace of one order. initView wires a ListView to an inline adapter that reads
 * the steps field. initData fetches the trace for the order id in the intent and replaces the
 * list. It shows the empty message when nothing came back or the request failed. Steps are shown
 * in the order the server returns them.
 */
package app.zalletix.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.model.ExpressInfoModel;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonListParser;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 物流详情: the parcel trace of one order (extra "order_id", the order's tid), newest step first.
 */
public class LogisticsDetailActivity extends RealBaseActivity implements View.OnClickListener {

    /**
     * Each load replaces this list rather than filling it. The adapter reads the field on every
     * call, so the new list shows after notifyDataSetChanged.
     */
    private List<ExpressInfoModel> steps = new ArrayList<>();
    private BaseAdapter adapter;
    private TextView emptyTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_logistics_detail, R.layout.title_default);
    }

    @Override
    public void initView() {
        super.initView();
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText("物流详情");
        titleTv.setTextSize(20);
        findViewById(R.id.ibt_back).setOnClickListener(this);
        emptyTv = (TextView) findViewById(R.id.activity_logistics_detail_empty_tv);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return steps.size();
            }

            @Override
            public Object getItem(int position) {
                return steps.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled: a view is inflated only when convertView is null. Both texts
                // are written for every position, so a reused row never keeps an older step.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_logistics_step, parent, false);
                }
                ExpressInfoModel step = steps.get(position);
                StringUtil.setText((TextView) convertView.findViewById(R.id.layout_logistics_item_des_tv), step.getExpressInfo());
                StringUtil.setText((TextView) convertView.findViewById(R.id.layout_logistics_item_time_tv), step.getExpressTime());
                return convertView;
            }
        };
        ((ListView) findViewById(R.id.activity_logistics_detail_lv)).setAdapter(adapter);
    }

    @Override
    public void initData() {
        // Read as a string; a missing extra gives null, which is passed on as the tid.
        String tid = getIntent().getStringExtra("order_id");
        ApiClient.getInstance().getExpressList(AppSession.customerManager.getCustomerId(), tid, new DataLoadCallback(this) {
            @Override
            public void onSuccess(JsonResponse response) throws Exception {
                // The "expressList" field of the response is parsed into ExpressInfoModel objects
                // before the adapter is told to redraw.
                steps = new JsonListParser<ExpressInfoModel>().parseList(response.getString("expressList"), ExpressInfoModel.class);
                adapter.notifyDataSetChanged();
                // An empty result shows the empty message, and a non-empty one hides it again.
                emptyTv.setVisibility(steps.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(JsonResponse response) {
                // On failure the list is left as it was, and only the empty message is made
                // visible.
                emptyTv.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibt_back) {
            finishAnimation();
        }
    }
}
