/*
 * Lists stores in a pull-to-refresh list in one of two modes, chosen by the APPLYSTOREBUSINESSTYPE
 * extra. Mode 0 shows the stores that apply to a record id, with a header row, and queries through
 * ApiClient with the guide's business id and the current coordinates. Any other mode loads every
 * store of the businessId extra through EasySupport.GetStoreListByBusinessId, using the app's
 * stored customer coordinates. Both requests report to the shared standardCallBack, which parses
 * "storeList" and passes it with the total to the base class. Tapping a store opens
 * SubbranchMapActivity with that store.
 */
package app.zalletix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import app.zalletix.a15300.App;
import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.common.OnceLocation;
import com.android.laidianyi.model.SubbranchInfoModel;
import com.u1city.module.base.BaseAbsActivity;
import com.u1city.module.base.RequestApi;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonListParser;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.pulltorefresh.PullToRefreshListView;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyStoreActivity extends BaseAbsActivity<PullToRefreshListView> implements View.OnClickListener, OnceLocation.OnLocationListener {

    private LayoutInflater inflater;
    // 记录id
    private String recordId;
    /**
     * Saved by onDataPrepare because the shared callback takes no flag, and read back when a
     * response arrives.
     */
    private boolean isDrawDown = true;
    /**
     * One-shot location lookup started in initLocation and stopped in onDestroy.
     */
    private OnceLocation onceLocation = new OnceLocation();
    /**
     * Stays 0 when the intent has no extras, which routes loads through the record-id query.
     */
    private int businessType = 0;
    /**
     * Seeded from the app's customer coordinates in initLocation and overwritten by onLocation.
     * Only the mode-0 request uses these.
     */
    private double longitude;
    private double latitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_simple_list_with_emptyview_grey, R.layout.title_default);
    }

    @Override
    public void initView() {
        super.initView();
        final Bundle extras = getIntent().getExtras();
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        inflater = LayoutInflater.from(this);
        if (extras != null) {
            businessType = extras.getInt("APPLYSTOREBUSINESSTYPE");
            if (businessType == 0) {
                recordId = getIntent().getStringExtra("recordId");
                titleTv.setText("适用门店");

                View head = inflater.inflate(R.layout.head_apply_store, null);
                // Only mode 0 has this header, and onItemClick subtracts the header count to find
                // the tapped store.
                pullToRefreshAdapterViewBase.getRefreshableView().addHeaderView(head);

            } else {
                titleTv.setText("全部门店");
            }
        }
        titleTv.setTextSize(20);
        findViewById(R.id.ibt_back).setOnClickListener(this);

        // Coordinates are seeded before the adapter is set up, so a first load already has values.
        initLocation();
        initAdapter();

        pullToRefreshAdapterViewBase.getRefreshableView().setOnItemClickListener(this);
    }

    @Override
    public View onGetView(int position, View convertView, ViewGroup parent) {
        // Here position is the adapter position, so the header row does not shift it.
        SubbranchInfoModel subbranchInfoModel = (SubbranchInfoModel) adapter.getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_apply_store, null);
        }

        TextView nameTv = (TextView) ViewUtil.findView(convertView, R.id.item_apply_store_name_tv);
        TextView addressTv = (TextView) ViewUtil.findView(convertView, R.id.item_apply_store_address_tv);
        TextView distanceTv = (TextView) ViewUtil.findView(convertView, R.id.item_apply_store_distance_tv);
        View borderView = ViewUtil.findView(convertView, R.id.item_apply_store_border_view);

        StringUtil.setText(nameTv, subbranchInfoModel.getStoreName());
        StringUtil.setText(addressTv, subbranchInfoModel.getAddress());
        distanceTv.setText(StringUtil.formatDistance(subbranchInfoModel.getDistance()));

        // The last store hides its bottom border, so no divider appears below the list.
        if (position == getCount() - 1) {
            borderView.setVisibility(View.GONE);
        } else {
            borderView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    protected void onDataPrepare(boolean isDrawDown) {
        // Stored for standardCallBack, which has no parameter for it.
        this.isDrawDown = isDrawDown;
        if (AppSession.isLogin()) {
            if (businessType == 0) {
                // Note the argument order: longitude is passed before latitude.
                ApiClient.getInstance().getStoreList(recordId,
                        AppSession.customerManager.getGuideModel().getBusinessId(), longitude, latitude, standardCallBack);
            } else {
                // businessType is non-zero only when extras were present, so extras is not null on
                // this path.
                Bundle extras = getIntent().getExtras();
                getStoreListByBusinessId(extras.getString("businessId"));
            }
        }
    }

    private void getStoreListByBusinessId(String businessId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("BusinessId", businessId);
            // Sends the coordinates as strings taken from the app, not from the fields that
            // onLocation updates.
            jsonObject.put("Longitude", String.valueOf(App.getContext().customerLng));
            jsonObject.put("Latitude", String.valueOf(App.getContext().customerLat));
            RequestApi api = new RequestApi(this);
            api.request(RequestApi.getServerUrl(), "EasySupport.GetStoreListByBusinessId", jsonObject, standardCallBack);
        } catch (JSONException e) {
            // A failed put means the request is never sent.
            e.printStackTrace();
        }
    }

    private DataLoadCallback standardCallBack = new DataLoadCallback(this) {

        @Override
        public void onSuccess(JsonResponse response) throws Exception {
            JsonListParser<SubbranchInfoModel> parser = new JsonListParser<SubbranchInfoModel>();
            // The store array is read from the "storeList" key of the response.
            List<SubbranchInfoModel> subbranchInfoModelList = parser.parseList(response.getString("storeList"), SubbranchInfoModel.class);
            executeOnLoadDataSuccess(subbranchInfoModelList, response.getTotalCount(), isDrawDown);
        }

        @Override
        public void onFinish(int what) {
            // Lets the base class close the loading state once the request has finished.
            executeOnLoadFinish();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location request so it does not call back into a destroyed activity.
        onceLocation.stopLocation();
        ApiClient.getInstance().cancelRequests(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (AppSession.customerManager == null) {
            AppSession.init(this);
        }

    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        onceLocation.setOnLocationListener(this);
        latitude = App.getContext().customerLat;
        longitude = App.getContext().customerLng;
        // Until the location callback arrives, mode-0 loads use the app's stored coordinates.
        onceLocation.startLocation(this);
    }

    @Override
    public void onLocation(double latitude, double longitude, String address) {
        // The new coordinates affect only later mode-0 loads. A request already sent keeps the old
        // values.
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so any click closes the screen.
        finishAnimation();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // The list's header rows (mode 0's head) and positions past the data are ignored.
        int index = position - pullToRefreshAdapterViewBase.getRefreshableView().getHeaderViewsCount();
        if (index < 0 || index >= adapter.getCount()) {
            return;
        }
        SubbranchInfoModel subbranchInfoModel = (SubbranchInfoModel) adapter.getItem(index);
        Intent intent = new Intent();
        intent.setClass(ApplyStoreActivity.this, SubbranchMapActivity.class);
        Bundle bundle = new Bundle();
        // The store travels as a Serializable under the detail_subbranch_info key.
        bundle.putSerializable("detail_subbranch_info", subbranchInfoModel);
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
