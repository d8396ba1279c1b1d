/*
 * Shows a paged list of claimable coupons, lets the user grab one from a button on each row, and
 * opens a coupon's detail screen when a row is tapped. onDataPrepare fetches a page of twenty
 * coupons and passes them to the base list, which draws each row through onGetView. onGetView tags
 * each grab button with its position and routes its clicks to onClick, which calls robCoupon.
 * robCoupon sends the claim, writes the result code back into the coupon model, and redraws the
 * list so the button shows the new state.
 */
package app.zalletix.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.model.CashCouponModel;
import com.android.laidianyi.widget.VoucherDialog;
import com.android.volley.VolleyError;
import com.u1city.module.base.BaseAbsActivity;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonListParser;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.JsonResponseCallback;
import com.u1city.module.common.LogUtil;
import com.u1city.module.pulltorefresh.PullToRefreshListView;
import com.u1city.module.util.NumberUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ToastUtil;
import com.u1city.module.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 抢福利
 */
public class RobWelfareActivity extends BaseAbsActivity<PullToRefreshListView> implements View.OnClickListener {

    private static final String TAG = "RobWelfareActivity";


    private LayoutInflater inflater;
    private TextView mTag;
    private VoucherDialog.OnVoucherDialogClick onVoucherDialogClick = new VoucherDialog.OnVoucherDialogClick() {
        @Override
        public void toVouchers(VoucherDialog dialog) {
            dialog.dismiss();
            sendBroadcast(new Intent("ACTION_REFRESH_VOUCHERS"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_simple_list_with_emptyview, R.layout.title_default);
    }

    @Override
    public void initView() {
        super.initView();
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("抢福利");
        tvTitle.setTextSize(20);
        findViewById(R.id.ibt_back).setOnClickListener(this);
        // Hidden at first; a load shows it only when the server reports a nonzero total count.
        mTag = (TextView) findViewById(R.id.tag);
        mTag.setVisibility(View.GONE);
        inflater = LayoutInflater.from(this);
        setFooterViewBgColor(R.color.white);
        // The adapter is created before the item click listener is attached, and taps on rows are
        // routed to onItemClick.
        initAdapter();
        pullToRefreshAdapterViewBase.setOnItemClickListener(this);
    }

    /** A row opens the coupon's detail (value, validity, scope, stores) before it is grabbed. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position includes header rows, so the header count is subtracted. With one
        // header, position 3 maps to coupon index 2. Taps on a header or footer fall outside
        // 0..getCount()-1 and are ignored.
        int index = position - pullToRefreshAdapterViewBase.getRefreshableView().getHeaderViewsCount();
        if (index < 0 || index >= getCount()) {
            return;
        }
        CashCouponModel model = (CashCouponModel) adapter.getItem(index);
        Intent intent = new Intent(this, VoucherDetailActivity.class);
        intent.putExtra("couponType", model.getCouponType());
        // The record id is converted to an int with NumberUtil before it is passed to the detail
        // screen.
        intent.putExtra("recordId", NumberUtil.toInt(model.getRecordId()));
        startActivity(intent, false);
    }

    @Override
    public View onGetView(int position, View convertView, ViewGroup parent) {
        final CashCouponModel model = (CashCouponModel) adapter.getItem(position);
        if (convertView == null) {
            // A recycled row keeps its old colours and text, so every branch below sets each
            // property it touches again.
            convertView = inflater.inflate(R.layout.item_rob_welfare, null);
        }
        TextView view = (TextView)ViewUtil.findView(convertView, R.id.title_btn_welfare_tv);
        // The tag stores the adapter position, and robCoupon reads it back to find the coupon.
        view.setTag(position);
        view.setOnClickListener(this);

        TextView couponGenre = (TextView)ViewUtil.findView(convertView, R.id.title_type_welfare_tv);
        TextView terminalTv = (TextView)ViewUtil.findView(convertView, R.id.title_online_welfare_tv);
        View relativeLayout = ViewUtil.findView(convertView, R.id.rob_welfare_back_rl);
        // A type of 1 gets the white style on img_voucher01; every other type value gets the brown
        // style. This type background stays on the button only when the receive code below is not
        // 1, 2 or 3.
        if(model.getCouponType() == 1){  //代金券
            relativeLayout.setBackgroundResource(R.drawable.img_voucher01);
            couponGenre.setTextColor(Color.WHITE);
            StringUtil.setText(couponGenre, "代金券");
            terminalTv.setTextColor(Color.WHITE);
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_comment_welfare));
        }else{  //优惠券
            relativeLayout.setBackgroundResource(R.drawable.img_vouchers02);
            couponGenre.setTextColor(Color.parseColor("#9d5c01"));
            StringUtil.setText(couponGenre,"优惠券");
            terminalTv.setTextColor(Color.parseColor("#9d5c01"));
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_comment_welfare_yelor));

        }
        // Receive codes: 1 already received, 2 none left, 3 expired. Any other value shows the grab
        // text on the background chosen for the coupon type.
        if(model.getIsRecive()==1){  //抢过
            view.setText("已抢券");
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.brand_join_bg_disabled));
        }else if(model.getIsRecive() == 2){  //抢完
            view.setText("抢光了");
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.brand_join_bg_disabled));
        }else if(model.getIsRecive()==3){  //已失效
            view.setText("已失效");
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.brand_join_bg_disabled));
        }else{
            view.setText("立即抢");
        }

        // A terminal value of 0 means offline, 1 means online, and any other value shows "both".
        if(model.getUseCouponTerminal()==0){  //线下
            StringUtil.setText(terminalTv, "线下购物使用");
        }else if (model.getUseCouponTerminal()==1){ //线上
            StringUtil.setText(terminalTv, "线上购物使用");
        }else{ //通用
            StringUtil.setText(terminalTv, "线上线下通用");
        }

        TextView couponValueTv = (TextView) ViewUtil.findView(convertView, R.id.couponValue_rob_welfare_tv);
        //优惠金额的大小对应字体大小
        if(model.getCouponValue() > 100 && model.getCouponValue() < 10000){
            couponValueTv.setPadding(0, 30, 0, 0);
            couponValueTv.setTextSize(55);
        }else if(model.getCouponValue() >= 10000){
            couponValueTv.setPadding(0, 35, 0, 0);
            couponValueTv.setTextSize(45);
        }else{
            couponValueTv.setPadding(0, 0, 0, 0);
            couponValueTv.setTextSize(32);
        }
        // Pattern "0" prints no decimals, and a fractional value is rounded half-even: 12.5 shows
        // as 12 and 13.5 as 14.
        DecimalFormat valueFormat = new DecimalFormat("0");
        couponValueTv.setText("" + valueFormat.format(model.getCouponValue()));

        TextView timeTv = (TextView) ViewUtil.findView(convertView, R.id.remainNum_rob_welfare_tv);
        String startTime = model.getStartTime();
        String startStr = "";
        // Dashes in the date are turned into dots. A null date, or one without a dash, becomes an
        // empty string, so only the "-" separator is left.
        if (startTime != null && startTime.contains("-")) {
            startStr = startTime.replace("-", ".");
        }
        String endTime = model.getEndTime();
        String endStr = "";
        if (endTime != null && endTime.contains("-")) {
            endStr = endTime.replace("-", ".");
        }
        timeTv.setText(startStr + "-" + endStr);

        TextView couponName = (TextView) ViewUtil.findView(convertView, R.id.title_rob_welfare_tv);
        couponName.setText(model.getTitle());
        return convertView;
    }

    @Override
    protected void onDataPrepare(final boolean isRefresh) {
        // The customer id is sent as a string, together with the base class's current page index
        // and a page size of 20.
        ApiClient.getInstance().getCashCouponList(AppSession.customerManager.getCustomerId() + "", indexPage, 20, new DataLoadCallback(this) {
            @Override
            public void onSuccess(JsonResponse response) throws Exception {
                String couponList = response.getString("couponList");
                List<CashCouponModel> models = new JsonListParser<CashCouponModel>().parseList(couponList, CashCouponModel.class);
               if(response.getTotalCount()==0){
                   mTag.setVisibility(View.GONE);
               }else{
                   mTag.setVisibility(View.VISIBLE);
               }
                // The base class receives the parsed rows, the total count and the refresh flag,
                // and decides whether to replace the list or append to it.
                executeOnLoadDataSuccess(models, response.getTotalCount(), isRefresh);
            }

            @Override
            public void onFailure(int code) {
                // A failed load only ends the loading state; the rows already shown stay
                // unchanged.
                executeOnLoadFinish();
            }
        });
    }

    public void robCoupon(View view){
        //领取优惠券
        final List<CashCouponModel> couponModelList = adapter.getModels();
        // The position comes from the tag set in onGetView. The coupon is looked up by object
        // identity within the adapter's model list, so the model that gets updated is the one the
        // row draws from.
        int position = (Integer) view.getTag();
        final CashCouponModel couponModel = couponModelList.get(couponModelList.indexOf(adapter.getItem(position)));
        setFirstLoading(true);
        startLoading();
        // Only the coupon's record id and the customer id are sent with the claim.
        ApiClient.getInstance().receiveCashCoupon(AppSession.customerManager.getCustomerId(), couponModel.getRecordId(), new JsonResponseCallback(this) {
            @Override
            public void onSuccess(JSONObject response) {
                LogUtil.debug(TAG, "submitCoupon:"+response.toString());
                JsonResponse jsonResponse = new JsonResponse(response);
                // A success or an "already received" reply sets code 1. Reply code "002" sets 2
                // (none left) and "003" sets 3 (expired). Any other code leaves the model
                // unchanged, so the grab button stays active.
                if (jsonResponse.isSuccess()) {
                    couponModel.setIsRecive(1);
                    ToastUtil.showToast(RobWelfareActivity.this, "抢福利成功~");
                } else if (jsonResponse.isAlreadyReceived()) {
                    couponModel.setIsRecive(1);
                    ToastUtil.showToast(RobWelfareActivity.this, jsonResponse.getName()+"已领取过，不能重复领取");
                } else {
                    if (jsonResponse.getCode().equals("002")){
                        couponModel.setIsRecive(2);
                        ToastUtil.showToast(RobWelfareActivity.this,("您来晚了，"+"" +"福利已被抢完了"));
                    }else if(jsonResponse.getCode().equals("003")){
                        couponModel.setIsRecive(3);
                        ToastUtil.showToast(RobWelfareActivity.this,("您来晚了，"+"" +"优惠礼券信息已失效了~"));
                    }else{
                        ToastUtil.showToast(RobWelfareActivity.this, "您未抢到券哦!");
                    }
                }
                // The redraw runs onGetView again, which turns the stored code into the button's
                // text and disabled background.
                RobWelfareActivity.this.adapter.notifyDataSetChanged();
                Intent intent = new Intent("ACTION_REFRESH_FOR_ROB_WELFARE");
                // This broadcast goes out whatever the reply, so listeners can refresh their own
                // coupon data.
                RobWelfareActivity.this.sendBroadcast(intent);
            }

            @Override
            public void onFailure(VolleyError error) {
                // A network failure leaves the model untouched but still sends the same broadcast
                // before telling the user.
                Intent intent = new Intent("ACTION_REFRESH_FOR_ROB_WELFARE");
                RobWelfareActivity.this.sendBroadcast(intent);
                ToastUtil.showToast(RobWelfareActivity.this, "网络异常，请稍后再试~");
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending requests registered under this activity once it is destroyed.
        ApiClient.getInstance().cancelRequests(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // onDataPrepare and robCoupon both read the customer id from customerManager, so the
        // session is set up again if it is missing on resume.
        if (AppSession.customerManager == null) {
            AppSession.init(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked: 11 reloads the list from the first page, and the
        // request code is ignored.
        if (resultCode == 11) {
            getData(true);
        }
    }

    /**
     * 日期比较 两个日期是否相差三天以上
     */
    public static void DateCompare(String startTime,String endTime) throws Exception {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date startDate = formatter.parse(startTime);
        Date endDate = formatter.parse(endTime);

        long days = Math.abs((startDate.getTime()-endDate.getTime())/1000/60/60/24);
        if (days>=3) {
            System.out.println("大于三天");
        }else{
            System.out.println("小于三天");
        }
    }
    private String getTime() {
        Date dNow = new Date();//现在是系统当前时间
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDate.format(dNow);
    }
    @Override
    public void onClick(View v) {
        // Two views use this listener: the grab button on each row, and the back button in the
        // title bar.
        switch (v.getId()){
            case R.id.title_btn_welfare_tv:
                //抢福利——>点击领取按钮
                robCoupon(v);
                break;
            case R.id.ibt_back:
                finishAnimation();
                break;
        }
    }
}
