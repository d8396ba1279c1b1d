/*
 * Shows the details of one return-goods request and lets the buyer act on it. initData picks how
 * the order is obtained: by refund id or goods id through infoCallBack, or straight from the
 * intent. loadData then caches the return status and runs the init* methods, which show or hide
 * each section from that status. Status 1 also fetches the return express info, and every load
 * fetches the refund account in the background for the refund-type screen. Broadcasts registered
 * in onResume trigger targeted re-fetches, and a confirmed cancel marks the order cancelled
 * locally and renders the page again.
 */
package app.zalletix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.adapter.IconGridAdapter;
import com.android.laidianyi.adapter.OrderGoodsAdapter;
import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.util.GoodsPriceUtil;
import com.android.laidianyi.util.OrderStatusHelper;
import com.android.laidianyi.util.GoodsNavigator;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.common.MainNavigator;
import com.android.laidianyi.model.ExpressInfoModel;
import com.android.laidianyi.model.OrderModel;
import com.android.laidianyi.model.RefundAccountModel;
import com.android.laidianyi.widget.ConfirmDialog;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.JsonResponseCallback;
import com.u1city.module.common.JsonListParser;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.LogUtil;
import com.u1city.module.util.ToastUtil;
import com.u1city.module.util.NumberUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.widget.ExactlyGridView;
import com.u1city.module.widget.ExactlyListView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReimbursedGoodsDetailsActivity extends RealBaseActivity implements OnClickListener {

    private final static String TAG = "ReimbursedGoodsDetails";

    /**
     * Formats the paid total with exactly two decimals, so 25 becomes "25.00" and 12.5 becomes
     * "12.50".
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    private TextView returnGoodsStatusTv; //退货状态
    private TextView backRemarkTv; // 退货--取消备注
    private TextView refundRecordTv; //退款记录
    private View refundBorderView;

    private TextView receiversTv;  //收件人信息
    private TextView receiverPhoneTv;  //收件人电话信息
    private TextView receiverAddressTv;  //收件人地址信息
    private TextView receiverRemarkTv; //收件人备注
    private TextView commentTv; // 回寄快递--退货说明栏
    private View backInfoRl;  //收件人地址信息
    private TextView backInfoTv;  //查看回寄信息
    private View backInfoBorderView;

    private TextView modifyExpressTv; //修改回寄快递
    private TextView writeExpressTv; //填写回寄快递
    private TextView reimbursedExpressTv;  //退货快递
    private View expressTitleRl; //退货快递  标题
    private View expressMainLl; //退货快递  主体信息

    private TextView oddNumberTv;  //快递单号

    private TextView backMoneyTv;  //退款金额
    private TextView backReasonTv;  //退货原因

    private ExactlyGridView certificateEgv; //凭据图片
    private LinearLayout certificateLlyt;

    private TextView remarkTv;  //备注说明
    private TextView remarkDesTv;  //备注说明


    private TextView applyTimeTv;  //申请时间

    private TextView refundTypeTv;  //退款方式

    private RelativeLayout goodsMessageRl; //商品信息
    private TextView goodsMessageTv;  //商品信息
    private ExactlyListView goodsMessageElv;  //商品信息列表

    private TextView paymentTv;  //实付款
    private TextView orderNumTv;  //订单编号

    private View actionRl; //实付款--按钮栏
    private TextView cancelApplyTv;  //取消申请
    private TextView modifyApplyTv;  //修改退货申请
    /**
     * Null until refundAccountCallback succeeds; until then a tap on the refund-type row does
     * nothing.
     */
    private RefundAccountModel refundAccountModel;


    private OrderModel order;
    /**
     * Built on first use in showCancelApplyDialog and reused for every later cancel attempt.
     */
    private ConfirmDialog cancelApplyDialog;

    /**
     * Parsed from the "moneyId" extra; a value above 0 makes initData fetch by refund id and hides
     * the refund-record link.
     */
    private int moneyId = 0;//退款申请id
    /**
     * Parsed from the "goodsId" extra; used for the fetch only when moneyId is not above 0, and as
     * a fallback id in refresh.
     */
    private int goodsId = 0;//商品id

    /**
     * Stays -1 until loadData copies it from the order; every visibility rule in the init* methods
     * reads this cached value.
     */
    private int returnGoodsStatus = -1;
    /**
     * Last parsed return-express response, passed as-is to ModifyExpressInfoActivity; it can be
     * null when the buyer has not filled one in yet.
     */
    private ExpressInfoModel expressExpressInfoModel;//回寄地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_reimbursedgoods, R.layout.title_default);
    }

    @Override
    public void initView() {
        // Binds every view the init* methods use; those methods never null-check these fields, so
        // each lookup must succeed against the layout given in onCreate.
        super.initView();
        initTitle();

        returnGoodsStatusTv = (TextView) findViewById(R.id.activity_reimbursedgoods_status_tv);
        backRemarkTv = (TextView) findViewById(R.id.activity_reimbursedgoods_back_remark_tv);
        refundRecordTv = (TextView) findViewById(R.id.activity_reimbursedgoods_refund_record_tv);
        refundRecordTv.setOnClickListener(this);
        refundBorderView = findViewById(R.id.refund_record_border_view);
        backInfoRl = findViewById(R.id.activity_reimbursedgoods_back_info_ll);
        receiversTv = (TextView) findViewById(R.id.activity_reimbursedgoods_receivers_tv);
        receiverPhoneTv = (TextView) findViewById(R.id.activity_reimbursedgoods_receivers_phone_tv);
        receiverAddressTv = (TextView) findViewById(R.id.activity_reimbursedgoods_receivers_address_tv);
        receiverRemarkTv = (TextView) findViewById(R.id.activity_reimbursedgoods_receivers_receiver_remark_tv);
        commentTv = (TextView) findViewById(R.id.activity_reimbursedgoods_comment_tv);
        backInfoTv = (TextView) findViewById(R.id.activity_reimbursedgoods_back_info_tv);
        backInfoTv.setOnClickListener(this);
        backInfoBorderView = findViewById(R.id.back_info_border_view);
        modifyExpressTv = (TextView) findViewById(R.id.activity_reimbursedgoods_modify_express_tv);
        modifyExpressTv.setOnClickListener(this);
        writeExpressTv = (TextView) findViewById(R.id.activity_reimbursedgoods_write_express_info_tv);
        writeExpressTv.setOnClickListener(this);
        reimbursedExpressTv = (TextView) findViewById(R.id.activity_reimbursedgoods_receivers_express_tv);
        expressTitleRl = findViewById(R.id.activity_reimbursedgoods_express_title_rl);
        expressMainLl = findViewById(R.id.activity_reimbursedgoods_express_main_ll);
        oddNumberTv = (TextView) findViewById(R.id.activity_reimbursedgoods_odd_num_tv);
        backMoneyTv = (TextView) findViewById(R.id.activity_reimbursedgoods_back_money_tv);
        backReasonTv = (TextView) findViewById(R.id.activity_reimbursedgoods_back_reason_tv);
        certificateEgv = (ExactlyGridView) findViewById(R.id.activity_reimbursedgoods_certificate_egv);
        certificateLlyt = (LinearLayout) findViewById(R.id.activity_reimbursedgoods_certificate_ll);
        remarkTv = (TextView) findViewById(R.id.activity_reimbursedgoods_remark_tv);
        remarkDesTv = (TextView) findViewById(R.id.activity_reimbursedgoods_remark_des_tv);
        applyTimeTv = (TextView) findViewById(R.id.activity_reimbursedgoods_apply_time_tv);
        refundTypeTv = (TextView) findViewById(R.id.activity_reimbursedgoods_refund_type_tv);
        refundTypeTv.setOnClickListener(this);
        goodsMessageRl = (RelativeLayout) findViewById(R.id.activity_reimbursedgoods_goods_message_rl);
        goodsMessageTv = (TextView) findViewById(R.id.activity_reimbursedgoods_goods_message_tv);
        goodsMessageTv.setOnClickListener(this);
        goodsMessageElv = (ExactlyListView) findViewById(R.id.activity_reimbursedgoods_goods_message_elv);
        paymentTv = (TextView) findViewById(R.id.activity_reimbursedgoods_payment_tv);
        orderNumTv = (TextView) findViewById(R.id.activity_reimbursedgoods_serial_tv);
        actionRl = findViewById(R.id.activity_reimbursedgoods_payment_rl);
        cancelApplyTv = (TextView) findViewById(R.id.activity_reimbursedgoods_cancel_tv);
        cancelApplyTv.setOnClickListener(this);
        modifyApplyTv = (TextView) findViewById(R.id.activity_reimbursedgoods_modify_tv);
        modifyApplyTv.setOnClickListener(this);
    }

    private void initHead() {
        // Needs a non-null order. Status 1 shows the return instructions, and status 3 shows the
        // cancel reason only if one exists. Any other status, or status 3 with an empty reason,
        // hides the line.
        returnGoodsStatusTv.setText(OrderStatusHelper.getReturnGoodsStatusText(returnGoodsStatus));
        if (returnGoodsStatus == 1) {
            backRemarkTv.setVisibility(View.VISIBLE);
            backRemarkTv.setText("商家已同意您的退货申请，请按照商品寄回地址邮寄退货商品，并填写退货物流信息。");
        } else if (returnGoodsStatus == 3 && !StringUtil.isEmpty(order.getRefundRejectReason())) {
            backRemarkTv.setVisibility(View.VISIBLE);
            backRemarkTv.setText("取消原因：" + order.getRefundRejectReason());
        } else {
            backRemarkTv.setVisibility(View.GONE);
        }
    }


    private void initRefundRecord() {
        // The record link shows only when the page was not opened by refund id and the order
        // status is 2. For example, moneyId 5 with status 2 hides it, while moneyId 0 with status
        // 2 shows it.
        if (moneyId > 0 || !(order.getReturnGoodsStatus() == 2)) {
            refundRecordTv.setVisibility(View.GONE);
            refundBorderView.setVisibility(View.GONE);
        } else {
            refundRecordTv.setVisibility(View.VISIBLE);
            refundBorderView.setVisibility(View.VISIBLE);
        }

    }

    private void initReceiverInfo(ExpressInfoModel expressInfoModel) {
        //退货状态    1：同意   3：取消
        if (returnGoodsStatus == 1 && expressInfoModel != null) {
            backInfoRl.setVisibility(View.VISIBLE);
            StringUtil.setText(receiversTv, expressInfoModel.getReceiverName());
            StringUtil.setText(receiverPhoneTv, expressInfoModel.getReceiverMobile());
            StringUtil.setText(receiverAddressTv, expressInfoModel.getReceiverAddress());
            // The remark row is dropped entirely when empty, rather than showing a bare "退货说明："
            // label.
            if (StringUtil.isEmpty(expressInfoModel.getReceiverRemark())) {
                receiverRemarkTv.setVisibility(View.GONE);
            } else {
                receiverRemarkTv.setVisibility(View.VISIBLE);
                StringUtil.setText(receiverRemarkTv, "退货说明：" + expressInfoModel.getReceiverRemark());
            }
        } else {
            backInfoRl.setVisibility(View.GONE);
        }
    }

    private void initExpressMessage(ExpressInfoModel expressInfoModel) {
        // With no express number the buyer sees the write button; once a number exists, the
        // details and the modify button show instead. In onClick both buttons open the same
        // screen.
        if (expressInfoModel == null || StringUtil.isEmpty(expressInfoModel.getExpressNo())) {
            expressMainLl.setVisibility(View.GONE);
            writeExpressTv.setVisibility(View.VISIBLE);
            modifyExpressTv.setVisibility(View.GONE);
        } else {
            expressMainLl.setVisibility(View.VISIBLE);
            writeExpressTv.setVisibility(View.GONE);
            modifyExpressTv.setVisibility(View.VISIBLE);
            setText(reimbursedExpressTv, expressInfoModel.getExpressName(), "退货快递：", "#444444");
            setText(oddNumberTv, expressInfoModel.getExpressNo(), "快递单号：", "#444444");
            commentTv.setText(expressInfoModel.getRemark());
        }
    }

    private void initBackInfo() {
        // The express-info link is tied to status 2 only, independent of the express section shown
        // for status 1.
        if (returnGoodsStatus == 2) {
            backInfoBorderView.setVisibility(View.VISIBLE);
            backInfoTv.setVisibility(View.VISIBLE);
        } else {
            backInfoBorderView.setVisibility(View.GONE);
            backInfoTv.setVisibility(View.GONE);
        }
        // The 5 is the length of the "退款金额：" label, the same split the four-argument setText
        // derives from title.length().
        backMoneyTv.setText(StringUtil.getHighlightText("退款金额：￥" + order.getBackMoney(), "#444444", 5));
        setText(backReasonTv, order.getBackReason(), "退货原因：", "#444444");
        // The remark label and its text are hidden or shown together, so no heading appears
        // without text under it.
        if (StringUtil.isEmpty(order.getBackRemark())) {
            remarkDesTv.setVisibility(View.GONE);
            remarkTv.setVisibility(View.GONE);
        } else {
            remarkDesTv.setVisibility(View.VISIBLE);
            remarkTv.setVisibility(View.VISIBLE);
            remarkTv.setText(order.getBackRemark());
        }
        setText(applyTimeTv, order.getApplyTime(), "申请时间：", "#444444");
        String[] picInfoList = order.getPicInfoList();
        // The proof-image grid and its container are shown only for a non-empty array; a null or
        // empty list hides both.
        if (picInfoList != null && picInfoList.length > 0) {
            certificateLlyt.setVisibility(View.VISIBLE);
            certificateEgv.setVisibility(View.VISIBLE);
            IconGridAdapter gridAdapter = new IconGridAdapter(ReimbursedGoodsDetailsActivity.this, picInfoList);
            certificateEgv.setAdapter(gridAdapter);
        } else {
            certificateLlyt.setVisibility(View.GONE);
            certificateEgv.setVisibility(View.GONE);
        }
    }

    private void initGoodsInfo() {
        OrderGoodsAdapter goodsAdapter = new OrderGoodsAdapter(ReimbursedGoodsDetailsActivity.this);
        // The adapter is attached only when the item list exists, so a null list leaves the goods
        // list empty.
        if (order.getItemList() != null) {
            goodsAdapter.setOrderGoodsModels(order.getItemList(), 1);
            goodsMessageElv.setAdapter(goodsAdapter);
        }

        double totalPrice = GoodsPriceUtil.getTotalPrice(order.getItemList());
        // A total of zero or less is shown as a fixed "￥0.00" rather than formatted.
        if (totalPrice > 0) {
            paymentTv.setText("￥" + df.format(totalPrice));
        } else {
            paymentTv.setText("￥0.00");
        }

        setText(orderNumTv, order.getTaobaoTradeId(), "订单编号：");

    }

    private void initActionView() {
        // The cancel and modify buttons are offered only at status 0.
        if (returnGoodsStatus == 0) {
            actionRl.setVisibility(View.VISIBLE);
        } else {
            actionRl.setVisibility(View.GONE);
        }
    }

    /**
     * With empty info only the label is shown, so a missing value still leaves "订单编号：" visible.
     */
    private void setText(TextView textView, String info, String title) {
        if (!StringUtil.isEmpty(info)) {
            textView.setText(title + info);
        } else {
            textView.setText(title);
        }
    }

    /**
     * The highlight starts after the label: for "退货原因：" plus "破损", title.length() is 5, so the
     * color applies from index 5. With empty info the plain label is shown with no highlight.
     */
    private void setText(TextView textView, String info, String title, String color) {
        if (!StringUtil.isEmpty(info)) {
            textView.setText(StringUtil.getHighlightText(title + info, color, title.length()));
        } else {
            textView.setText(title);
        }
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        final boolean isPush = intent.getBooleanExtra("isPush", false);
        final String moneyIdStr = intent.getStringExtra("moneyId");
        final String goodsIdStr = intent.getStringExtra("goodsId");
        order = (OrderModel) intent.getSerializableExtra("model_order");
        // Nothing loads unless the screen came from a push or carries an order, so the page then
        // stays blank.
        if (isPush || order != null) {
            if (!StringUtil.isEmpty(moneyIdStr)) {
                this.moneyId = NumberUtil.parseInt(moneyIdStr);
            }

            if (!StringUtil.isEmpty(goodsIdStr)) {
                this.goodsId = NumberUtil.parseInt(goodsIdStr);
            }

            // Refund id wins over goods id, and goods id wins over the intent's order. For
            // example, moneyId "12" with goodsId "34" fetches refund 12. With neither id, the
            // passed order is rendered directly.
            if (moneyId > 0) {
                ApiClient.getInstance().getRefundById("" + AppSession.customerManager.getCustomerId(), "" + this.moneyId, infoCallBack);
            } else if (goodsId > 0) {
                ApiClient.getInstance().getOrderByGoodsId("" + AppSession.customerManager.getCustomerId(), "" + this.goodsId, infoCallBack);
            } else {
                loadData();
            }
        }
    }

    /**
     * Re-fetches the order by goods id, preferring the current order's id and falling back to the
     * goodsId field.
     */
    private void refresh() {
        String goodId = "";
        if (order != null) {
            goodId = order.getGoodsId();
        }
        if (StringUtil.isEmpty(goodId)) {
            goodId = "" + this.goodsId;
        }
        // Skips the request when no real id exists. For example, a null order with goodsId 0
        // yields "0", so nothing is sent.
        if (!StringUtil.isEmpty(goodId) && !"0".equals(goodId.trim())) {
            ApiClient.getInstance().getOrderByGoodsId("" + AppSession.customerManager.getCustomerId(), goodId, infoCallBack);
        }
    }

    /**
     * Shared by the refund-id and goods-id fetches. Only the first entry of "orderList" replaces
     * order and triggers a re-render.
     */
    private DataLoadCallback infoCallBack = new DataLoadCallback(this) {

        @Override
        public void onSuccess(JsonResponse response) {
            List<OrderModel> lists = new ArrayList<>();
            try {
                JsonListParser<OrderModel> parser = new JsonListParser<OrderModel>();
                // Empty data or an empty list leaves the previous order and views as they were.
                // Parse errors are only printed, so the page stays unchanged then too.
                if (!StringUtil.isEmpty(response.getData())) {
                    lists = parser.parseList(response.getJsonArray("orderList"), OrderModel.class);
                    if (lists.size() > 0) {
                        order = lists.get(0);
                        loadData();
                    }
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(int errorCode) {

        }
    };

    private void loadData() {
        // The status must be cached before the init* calls, because they read the field rather
        // than the order.
        this.returnGoodsStatus = order.getReturnGoodsStatus();
        initHead();
        initRefundRecord();
        initBackInfo();
        initGoodsInfo();
        initActionView();
        // Express info exists only once the request is agreed (status 1); getExpressInfo then
        // decides between the write and view states.
        if (returnGoodsStatus == 1) {
            //查询有没填写回寄快递，有：查看， 无：填写
            expressTitleRl.setVisibility(View.VISIBLE);
            getExpressInfo();
        } else {
            expressTitleRl.setVisibility(View.GONE);
        }
        // Runs on every load, so the refund account follows whichever order is currently shown.
        getRefundMode();
    }

    private void getRefundMode() {
        // Turns off the progress display so this background fetch does not block the page already
        // rendered.
        refundAccountCallback.setShowProgress(false);
        ApiClient.getInstance().getRefundAccount(order.getCustomerId(), 0, order.getGoodsId(), refundAccountCallback);
    }

    private DataLoadCallback refundAccountCallback = new DataLoadCallback(this) {
        @Override
        public void onSuccess(JsonResponse response) {
            JsonListParser<RefundAccountModel> parser = new JsonListParser<>();
            // Only stored here; it is read when the refund-type row is tapped, and a re-fetch
            // follows a REFUND_ACCOUNT_UPDATE_SUCCESS broadcast.
            refundAccountModel = parser.parseObject(response.getData(), RefundAccountModel.class);

        }

        @Override
        public void onError(int errorCode) {

        }
    };

    private void getExpressInfo() {
        // One response feeds both the express section and the receiver section. The receiver block
        // still also requires status 1.
        ApiClient.getInstance().getExpressInfo(order.getCustomerId() + "", order.getTid(), order.getGoodsId(), new DataLoadCallback(this) {
            @Override
            public void onSuccess(JsonResponse response) {
                LogUtil.d(TAG, "--GetRefundInfo-response---" + response.getData());
                JsonListParser<ExpressInfoModel> parser = new JsonListParser<>();
                expressExpressInfoModel = parser.parseObject(response.getData(), ExpressInfoModel.class);
                initExpressMessage(expressExpressInfoModel);
                initReceiverInfo(expressExpressInfoModel);
            }

            @Override
            public void onError(int errorCode) {

            }
        });

    }

    private void initTitle() {
        findViewById(R.id.ibt_back).setOnClickListener(this);
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText("退货详情");
        titleTv.setTextSize(20);
    }

    private void cancelApply() {
        LogUtil.d(TAG, "----picInfo---");
        // Sends the cancel request for this order's goods with most text fields left empty and a
        // fresh RefundAccountModel.
        ApiClient.getInstance().cancelRefund(AppSession.customerManager.getCustomerId(), order.getTid(),
                "", "", "", "", "1", order.getGoodsId(), "", new RefundAccountModel(), new JsonResponseCallback(
                        ReimbursedGoodsDetailsActivity.this) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        LogUtil.d(TAG, "tian--response--" + response);
                        JsonResponse resultJson = new JsonResponse(response);
                        if (resultJson.isSuccess()) {
                            ToastUtil.showToast(ReimbursedGoodsDetailsActivity.this, resultJson.getMessage());
                            // Refreshes the order lists for tabs 0 and 3 so they drop or move this
                            // request.
                            MainNavigator.refreshOrderList(ReimbursedGoodsDetailsActivity.this, 0);
                            MainNavigator.refreshOrderList(ReimbursedGoodsDetailsActivity.this, 3);
                            setResult(9);
                            startLoading();
                            // Updates the order locally instead of re-fetching. Setting status 3
                            // with this reason makes initHead show "取消原因：买家取消退货", and it hides the
                            // action bar.
                            order.setReturnGoodsStatus(3);
                            order.setRefundRejectReason("买家取消退货");
                            loadData();
                            stopLoading();
                        } else {
                            // The server rejected the cancel; its message is shown and the order
                            // is left untouched.
                            ToastUtil.showToast(ReimbursedGoodsDetailsActivity.this, resultJson.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        // Network-level failure, distinct from a server rejection; a generic error
                        // toast is shown.
                        ToastUtil.showErrorToast(ReimbursedGoodsDetailsActivity.this.getApplicationContext());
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
        // Asks ApiClient to cancel requests tied to this activity, so no callback renders into a
        // destroyed screen.
        ApiClient.getInstance().cancelRequests(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // initData, refresh and cancelApply read the customer id from customerManager, so the
        // session is rebuilt if it was lost.
        if (AppSession.customerManager == null) {
            AppSession.init(this);
        }
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("REFUND_ACCOUNT_UPDATE_SUCCESS");
        mFilter.addAction("REFRESH_RETURN_GOODS_DETAIL");
        mFilter.addAction("REFRESH_RETURN_GOODS_EXPRESS_INFO");
        // Registered on each resume with all three actions; onReceiveBroadCast maps each one to
        // its own re-fetch.
        setIntentFilter(mFilter);
    }

    @Override
    public void onReceiveBroadCast(Context context, Intent intent) {
        super.onReceiveBroadCast(context, intent);
        String action = intent.getAction();
        // An account update re-fetches only the refund account, an express update only the express
        // info, and a detail refresh reloads the whole order by goods id.
        if (action.equals("REFUND_ACCOUNT_UPDATE_SUCCESS")) {
            getRefundMode();
        } else if ("REFRESH_RETURN_GOODS_EXPRESS_INFO".equals(action)) {
            getExpressInfo();
        } else if ("REFRESH_RETURN_GOODS_DETAIL".equals(action)) {
            refresh();
        }
    }


    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.ibt_back:
                finishAnimation();
                break;
            case R.id.activity_reimbursedgoods_modify_tv:
                GoodsNavigator.openRefundApply(this, 2, order);
                break;
            case R.id.activity_reimbursedgoods_cancel_tv:
                showCancelApplyDialog();
                break;
            case R.id.activity_reimbursedgoods_goods_message_tv:
                // Toggles the goods list and flips the arrow, so the arrow points up while the
                // list is shown and down while it is hidden.
                if (goodsMessageRl.getVisibility() == View.VISIBLE) {
                    goodsMessageRl.setVisibility(View.GONE);
                    goodsMessageTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
                } else {
                    goodsMessageRl.setVisibility(View.VISIBLE);
                    goodsMessageTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
                }
                break;
            case R.id.activity_reimbursedgoods_refund_type_tv:

                // Ignored until the refund account has loaded.
                if (refundAccountModel != null) {
                    intent = new Intent(ReimbursedGoodsDetailsActivity.this, RefundTypeActivity.class);
                    intent.putExtra("refund_type_from", 2);
                    intent.putExtra("order_id", order.getTid());
                    intent.putExtra("return_goods_id", order.getGoodsId());
                    intent.putExtra("refund_account_model", refundAccountModel);
                    intent.putExtra("model_order", order);
                    intent.putExtra("EXTRA_CUSTOMER_ID", order.getCustomerId());
                    intent.putExtra("EXTRA_REFUND_MONEY", order.getBackMoney());
                    // Editing the refund account is allowed only at status 0 or 1; other statuses
                    // open the screen read-only.
                    if (returnGoodsStatus == 0
                            || returnGoodsStatus == 1) {
                        intent.putExtra("EXTRA_ENABLE_MODIFY", true);
                    } else {
                        intent.putExtra("EXTRA_ENABLE_MODIFY", false);
                    }
                    startActivity(intent, false);
                }
                break;
            case R.id.activity_reimbursedgoods_back_info_tv:
                intent = new Intent(ReimbursedGoodsDetailsActivity.this, ExpressInfoActivity.class);
                intent.putExtra("model_order", order);
                startActivity(intent, false);
                break;
            // Both buttons open one screen; the write case passes a null expressInfoModel when
            // nothing has been filled in yet.
            case R.id.activity_reimbursedgoods_modify_express_tv:
            case R.id.activity_reimbursedgoods_write_express_info_tv:
                intent = new Intent(this, ModifyExpressInfoActivity.class);
                intent.putExtra("model_order", order);
                intent.putExtra("expressInfoModel", expressExpressInfoModel);
                startActivity(intent, false);
                break;
            case R.id.activity_reimbursedgoods_refund_record_tv:
                // Reachable only when initRefundRecord showed the link, meaning status 2 and no
                // refund id.
                intent = new Intent(this, RefundOrderDetailActivity.class);
                intent.putExtra("returnGoodsId", order.getGoodsId());
                intent.putExtra("model_order", order);
                startActivity(intent, false);
                break;
        }

    }

    private void showCancelApplyDialog() {
        // The dialog and its listeners are created once; later calls only show it again.
        if (cancelApplyDialog == null) {
            cancelApplyDialog = new ConfirmDialog(this);
            cancelApplyDialog.getTitleView().setText("确定取消退货申请？");
            cancelApplyDialog.setLeftButtonListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The left button closes the dialog without sending anything.
                    cancelApplyDialog.cancel();
                }
            });
            cancelApplyDialog.setRightButtonListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the request starts, so the buttons cannot be
                    // tapped twice while it is pending.
                    cancelApplyDialog.dismiss();
                    cancelApply();
                }
            });
        }
        cancelApplyDialog.show();
    }

}
