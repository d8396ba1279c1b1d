/*
 * Shows the details of one refund request and lets the user change its refund account, edit it or
 * withdraw it. initData reads the order, goods id and money id from the intent, then either
 * fetches the refund from the server or renders the order it was given. loadOrder fills the text
 * rows from the shared order field and then asks for the refund account, whose callback decides
 * which action buttons appear and how they read. A broadcast receiver re-fetches the account or
 * the whole refund when other screens report changes. The cancel button opens a dialog that
 * submits the withdrawal and re-renders with status 2.
 */
package app.zalletix.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zalletix.a15300.App;
import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.common.MainNavigator;
import com.android.laidianyi.model.OrderModel;
import com.android.laidianyi.model.RefundAccountModel;
import com.android.laidianyi.util.GoodsNavigator;
import com.android.laidianyi.util.OrderStatusHelper;
import com.android.laidianyi.util.RefundAccountChecker;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.u1city.module.base.BaseActivity;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonListParser;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.JsonResponseCallback;
import com.u1city.module.common.LogUtil;
import com.u1city.module.util.NumberUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundOrderDetailActivity extends RealBaseActivity implements View.OnClickListener {

    /**
     * Holds the refund being shown; it starts as the intent's order and each successful fetch
     * replaces it, so every click handler reads whichever version arrived last.
     */
    private OrderModel order;
    /**
     * Stays null until the refund-account request succeeds, and onClick uses that null to ignore
     * taps on the account row before then.
     */
    private RefundAccountModel refundAccountModel;

    private TextView tvRefundStatus;
    private TextView tvRefundRemark;
    private TextView backRemarkTv;
    private TextView backRemarkDesTv;
    private TextView tvRefundMoney;
    private TextView tvRefundReason;
    private TextView tvRefundApplyTime;
    private TextView tvAccountsType;
    private TextView tvRefundRecord;
    private View refundRecordBorderView;
    private TextView orderTv;
    private View orderBorderView;
    private LinearLayout actionLl;
    private View refundActionBorderView;
    private TextView cancelApplyTv;
    private TextView modifyTv;
    private AlertDialog alertDialog;

    /**
     * Zero means the intent gave no id; only a positive value starts a request in initData or
     * refresh.
     */
    private int moneyId = 0;
    private int goodsId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_refund_order_detail, R.layout.title_default);
    }

    @Override
    public void initView() {
        super.initView();
        initTitle();
        tvRefundStatus = (TextView) findViewById(R.id.tv_refund_status);
        tvRefundRemark = (TextView) findViewById(R.id.tv_refund_remark);
        backRemarkTv = (TextView) findViewById(R.id.activity_refund_order_detail_remark_tv);
        backRemarkDesTv = (TextView) findViewById(R.id.activity_refund_order_detail_remark_des_tv);
        tvRefundMoney = (TextView) findViewById(R.id.tv_refund_money);
        tvRefundReason = (TextView) findViewById(R.id.tv_refund_reason);
        tvRefundApplyTime = (TextView) findViewById(R.id.tv_refund_apply_time);
        tvAccountsType = (TextView) findViewById(R.id.tv_refund_accounts_type);
        tvAccountsType.setOnClickListener(this);
        tvRefundRecord = (TextView) findViewById(R.id.tv_refund_record);
        tvRefundRecord.setOnClickListener(this);
        refundRecordBorderView = findViewById(R.id.refund_record_border_view);
        orderTv = (TextView) findViewById(R.id.acitivty_refund_order_detail_order_tv);
        orderTv.setOnClickListener(this);
        orderBorderView = findViewById(R.id.order_border_view);
        actionLl = (LinearLayout) findViewById(R.id.activity_refund_order_detail_action_ll);
        refundActionBorderView = findViewById(R.id.refund_action_border_view);
        cancelApplyTv = (TextView) findViewById(R.id.activity_refund_order_detail_cancel_tv);
        cancelApplyTv.setOnClickListener(this);
        modifyTv = (TextView) findViewById(R.id.activity_refund_order_detail_modify_tv);
        modifyTv.setOnClickListener(this);

        // The receiver lives from here until finishPage or onDestroy unregisters it, and it
        // listens for exactly these two actions.
        IntentFilter filter = new IntentFilter();
        filter.addAction("REFUND_ACCOUNT_UPDATE_SUCCESS");
        filter.addAction("REFRESH_REFUND_DETAIL");
        // From API 33 an app-only receiver must say so (targetSdk 34 refuses it otherwise).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter);
        }
    }

    @Override
    public void initData() {
        //数据都拿到orderModel里再去处理
        order = (OrderModel) getIntent().getSerializableExtra("model_order");
        // Both ids arrive as strings and are converted only when non-empty, so a missing extra
        // leaves the field at 0.
        String returnGoodsIdStr = getIntent().getStringExtra("returnGoodsId");
        String moneyIdStr = getIntent().getStringExtra("moneyId");
        if (!StringUtil.isEmpty(returnGoodsIdStr)) {
            goodsId = NumberUtil.toInt(returnGoodsIdStr);
        }
        if (!StringUtil.isEmpty(moneyIdStr)) {
            moneyId = NumberUtil.toInt(moneyIdStr);
        }

        // A goods-id fetch and a money-id fetch can both start here; each reply replaces order and
        // calls loadOrder, so the screen shows whichever reply comes back last.
        if (goodsId > 0) {
            getRefundInfoByOrder(goodsId + "");
        }

        // With no money id and no goods id, the intent's order is rendered as it is without a
        // request; with neither an id nor an order, nothing is drawn.
        if (moneyId > 0) {
            getRefundInfoByMoneyId(moneyId + "");
        } else if (order != null) {
            //走第一重数据来
            loadOrder();
        }
    }

    /**
     * Prefers the money id from the intent and otherwise reuses the current order's money id, e.g.
     * an intent with moneyId "12" always re-fetches refund 12 even after order has been replaced.
     */
    private void refresh() {
        if (moneyId > 0) {
            getRefundInfoByMoneyId(moneyId + "");
        } else if (order != null) {
            getRefundInfoByMoneyId(order.getMoneyId());
        }
    }

    /**
     * 获取订单的信息
     * customerId
     * tid 订单Id
     * 申请退款的商品id
     */
    public void getRefundInfoByOrder(String goodsId) {
        // The order's tid is read below, so order must already be set from the intent extra before
        // this runs.
        startLoading();
        String customerId = AppSession.customerManager.getCustomerId() + "";
        String orderId = order.getTid();
        ApiClient.getInstance().getRefundInfo(customerId, orderId, goodsId, new JsonResponseCallback(RefundOrderDetailActivity.this) {

            @Override
            public void onSuccess(JSONObject response) {
                // The whole data string is parsed as one OrderModel and replaces order, then the
                // screen is redrawn from it.
                JsonResponse jsonResponse = new JsonResponse(response);
                String result = jsonResponse.getData();

                Gson gson = new Gson();
                order = gson.fromJson(result, OrderModel.class);

                loadOrder();
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * 获取订单的信息
     * customerId
     * moneyId
     */
    public void getRefundInfoByMoneyId(String moneyId) {
        // When the user is not logged in, no request is made and the screen keeps whatever it
        // already shows.
        if (AppSession.isLogin()) {
            startLoading();
            String customerId = AppSession.customerManager.getCustomerId() + "";
            ApiClient.getInstance().getRefundByMoneyId(customerId, moneyId, new JsonResponseCallback(RefundOrderDetailActivity.this) {

                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        JsonResponse jsonResponse = new JsonResponse(response);

                        List<OrderModel> list = new ArrayList<OrderModel>();
                        JsonListParser jsonListParser = new JsonListParser();
                        // An empty data string or an empty orderList leaves order as it was and
                        // skips the redraw; only the first list entry is used.
                        if (!StringUtil.isEmpty(jsonResponse.getData())) {
                            list = jsonListParser.parseList(jsonResponse.getJSONArray("orderList"), OrderModel.class);
                            if(list.size()>0) {
                                order = list.get(0);
                                loadOrder();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure only shows a toast; the earlier order stays on screen.
                        ToastUtil.showToast(App.getContext(), "操作异常，请稍候再试！");
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });
        }
    }

    public void loadOrder() {
        // Redraws every row from order and is called again after each fetch and after a
        // withdrawal, so each branch sets visibility explicitly rather than relying on the
        // previous state.
        if (order != null) {
            // The refund-record link shows only when the order has a return-goods status of 0 or
            // more and the screen was not opened by goods id, e.g. status 0 with goodsId 0 shows
            // it, while opening with returnGoodsId "5" hides it.
            if (order.getReturnGoodsStatus() >= 0 && goodsId <= 0) {
                tvRefundRecord.setVisibility(View.VISIBLE);
                refundRecordBorderView.setVisibility(View.VISIBLE);
            } else {
                tvRefundRecord.setVisibility(View.GONE);
                refundRecordBorderView.setVisibility(View.GONE);
            }

            boolean hasRefundRecord = getIntent().getBooleanExtra("from_refund_list", false);
            // An order counts as a returned-goods detail when both its goods id and money id are
            // positive; for such orders the order link and the seller remark stay hidden.
            boolean isReimbursedDetail = NumberUtil.toInt(order.getGoodsId()) > 0 && NumberUtil.toInt(order.getMoneyId()) > 0;

            // The order link is only ever made visible here, never hidden again, so it keeps the
            // state from the first render that showed it.
            if (hasRefundRecord && !isReimbursedDetail) {
                orderTv.setVisibility(View.VISIBLE);
                orderBorderView.setVisibility(View.VISIBLE);
            }
            int refundStatus = order.getRefundStatus();
            String statusText = OrderStatusHelper.getRefundStatusText(refundStatus);
            // Status 3 shows the action bar, 1 states the refunded amount, 2 shows the cancel
            // reason when present; any other status leaves the action bar and remark as the layout
            // or an earlier render left them.
            switch (refundStatus) {
                //申请退款
                case 3:
                    actionLl.setVisibility(View.VISIBLE);
                    refundActionBorderView.setVisibility(View.VISIBLE);
                    break;
                //已经退款
                case 1:
                    tvRefundRemark.setText("金额￥" + order.getRefundMoney() + "已退还至您的退款账户。");
                    tvRefundRemark.setVisibility(View.VISIBLE);
                    actionLl.setVisibility(View.GONE);
                    refundActionBorderView.setVisibility(View.GONE);
                    break;
                //已取消
                case 2:
                    if (!StringUtil.isEmpty(order.getRefundRejectReason())) {
                        tvRefundRemark.setText("取消原因：" + order.getRefundRejectReason());
                        tvRefundRemark.setVisibility(View.VISIBLE);
                    }
                    refundActionBorderView.setVisibility(View.GONE);
                    actionLl.setVisibility(View.GONE);
                    break;

            }

            StringUtil.applyText(tvRefundStatus, statusText);
            // The number passed with each label equals the label's length in characters: "预计退款金额："
            // has 7, while "退款原因：" and "申请时间：" have 5.
            tvRefundMoney.setText(StringUtil.highlight("预计退款金额：￥" + order.getRefundMoney(), "#444444", 7));
            if (!StringUtil.isEmpty(order.getRefundReason())) {
                tvRefundReason.setText(StringUtil.highlight("退款原因：" + order.getRefundReason(), "#444444", 5));
            }
            if (!isReimbursedDetail && !StringUtil.isEmpty(order.getRefundRemark())) {
                backRemarkTv.setVisibility(View.VISIBLE);
                backRemarkDesTv.setVisibility(View.VISIBLE);
                backRemarkTv.setText(order.getRefundRemark());
            } else {
                backRemarkDesTv.setVisibility(View.GONE);
                backRemarkTv.setVisibility(View.GONE);
            }

            if (!StringUtil.isEmpty(order.getApplyTime())) {
                tvRefundApplyTime.setText(StringUtil.highlight("申请时间：" + order.getApplyTime(), "#444444", 5));
            }
            // The account is re-requested on every render, so its callback sets the button texts
            // again each time.
            getRefundAccountById();
            LogUtil.debug(TAG, "refundMoney2:" + order.getRefundMoney());
        }
    }

    public void getRefundAccountById() {
        // The progress indicator is switched off on the shared callback so account lookups run
        // without a loading view.
        refundAccountCallback.setShowProgress(false);
        ApiClient.getInstance().getRefundAccount(order.getCustomerId(), 1, order.getMoneyId(), refundAccountCallback);
    }

    /**
     * Created as a field, so the same callback object serves every account request and updates
     * views that initView must already have bound.
     */
    private DataLoadCallback refundAccountCallback = new DataLoadCallback(this) {

        @Override
        public void onSuccess(JsonResponse response) {
            JsonListParser jsonListParser = new JsonListParser();
            refundAccountModel = (RefundAccountModel) jsonListParser.parseObject(response.getData(), RefundAccountModel.class);
            TextView refundAccountsNoticeTv = (TextView) findViewById(R.id.tv_refund_accounts_notice);
            // The cancel button shows unless the order was cancelled because of a payment-account
            // failure.
            if (!order.isOrderCancleByPayAccountFail()) {
                cancelApplyTv.setVisibility(View.VISIBLE);
            } else {
                cancelApplyTv.setVisibility(View.GONE);
            }
            // An incomplete account turns the modify button into a prompt to complete the details
            // and removes the arrow and clickability from the account row; a complete account
            // restores both.
            if (RefundAccountChecker.isIncomplete(refundAccountModel)) {
                //不完整
                modifyTv.setText("完善退款信息");
                refundAccountsNoticeTv.setText("请先完善退款信息");
                tvAccountsType.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvAccountsType.setClickable(false);
            } else {
                modifyTv.setText("修改申请");
                refundAccountsNoticeTv.setText("");
                tvAccountsType.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right, 0);
                tvAccountsType.setClickable(true);
            }
            // The modify button appears only once an account reply has arrived, since its label
            // depends on that reply.
            modifyTv.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFailure(int errorCode) {

        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The account-update action is matched ignoring case while the refresh action must
            // match exactly; the first only re-fetches the account, the second re-fetches the
            // whole refund.
            if ("REFUND_ACCOUNT_UPDATE_SUCCESS".equalsIgnoreCase(action)) {
                getRefundAccountById();
            } else if ("REFRESH_REFUND_DETAIL".equals(action)) {
                refresh();
            }
        }
    };

    private void initTitle() {
        TextView titleTextView = (TextView) findViewById(R.id.tv_title);
        titleTextView.setText("退款详情");
        titleTextView.setTextSize(20);
        findViewById(R.id.ibt_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_refund_accounts_type:

                // Opens the refund-type screen with the current order and account, allowing edits
                // only while the refund status is 3.
                if (refundAccountModel != null) {
                    //接口返回数据以后才可以操作
                    intent = new Intent(RefundOrderDetailActivity.this, RefundTypeActivity.class);
                    intent.putExtra("refund_type_from", 1);
                    intent.putExtra("order_id", order.getTid());
                    intent.putExtra("money_id", order.getMoneyId());
                    intent.putExtra("refund_account_model", refundAccountModel);
                    intent.putExtra("model_order", order);
                    intent.putExtra("EXTRA_CUSTOMER_ID", order.getCustomerId());
                    LogUtil.debug(TAG, "refundMoney1:" + order.getRefundMoney());
                    intent.putExtra("EXTRA_REFUND_MONEY", order.getRefundMoney());
                    intent.putExtra("EXTRA_ENABLE_MODIFY", order.getRefundStatus() == 3);
                    startActivity(intent, false);
                }


                break;
            case R.id.tv_refund_record:
                intent = new Intent(this, ReimbursedGoodsDetailsActivity.class);
                intent.putExtra("isPush", false);
                intent.putExtra("model_order", order);
                intent.putExtra("moneyId", order.getMoneyId());
                startActivity(intent, false);
                break;
            case R.id.acitivty_refund_order_detail_order_tv:
                intent = new Intent(this, OrderDetailActivity.class);
                intent.putExtra("orderId", order.getTid());
                intent.putExtra("orderType", "0");
                intent.putExtra("IS_FROM_REFUND_ORDER", true);
                startActivity(intent);
                break;
            case R.id.activity_refund_order_detail_modify_tv:
                // An incomplete account opens the refund form in mode 4 with just the money id; a
                // complete one, or one not yet loaded, opens it in mode 3 with the whole order.
                if (refundAccountModel != null && RefundAccountChecker.isIncomplete(refundAccountModel)) {
                    GoodsNavigator.openRefundApply(this, 4, order.getMoneyId(), false);
                } else {
                    GoodsNavigator.openRefundApply(this, 3, order);
                }

                break;
            case R.id.activity_refund_order_detail_cancel_tv:
                //弹窗口
                showDialog();
                break;
            case R.id.ibt_back:
                finishPage();
                break;
        }
    }

    private void showDialog() {
        // The dialog is shown before its content is set, because the window only accepts the
        // custom layout after show; clearing the alt-focusable flag lets the keyboard appear in
        // it.
        alertDialog = new AlertDialog.Builder(this).create();
        Window window = alertDialog.getWindow();
        alertDialog.show();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.dialog_setting_password);
        TextView titleView = (TextView) window.findViewById(R.id.tv_title);
        titleView.setTextColor(Color.parseColor("#444444"));
        titleView.setText("确定取消退款申请？");
        // The ids and labels are crossed over: btn_cancel reads "确定" and submits the withdrawal,
        // while btn_ok reads "取消" and only closes the dialog.
        TextView okView = (TextView) window.findViewById(R.id.btn_cancel);
        okView.setTextColor(Color.parseColor("#444444"));
        okView.setText("确定");
        TextView cancelView = (TextView) window.findViewById(R.id.btn_ok);
        cancelView.setTextColor(Color.parseColor("#444444"));
        cancelView.setText("取消");
        window.findViewById(R.id.btn_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //提交给后台
                        submitApplyRefund();
                    }
                });
        window.findViewById(R.id.btn_ok)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
    }


    public void submitApplyRefund() {
        // A fresh empty account model and empty strings are sent with the cancel request; the
        // field of the same name is left untouched.
        RefundAccountModel refundAccountModel = new RefundAccountModel();
        ApiClient.getInstance().cancelRefund(order.getCustomerId(), order.getTid(), "", "", "1", order.getMoneyId(), refundAccountModel, new JsonResponseCallback(this) {
            @Override
            public void onSuccess(JSONObject response) {
                JsonResponse jsonResponse = new JsonResponse(response);
                // The server's data text is shown when present, with a default success message
                // otherwise; on failure its msg is shown instead, or a generic error.
                if (jsonResponse.isSuccess()) {
                    LogUtil.debug(BaseActivity.TAG, response + "");
                    alertDialog.dismiss();
                    String msg = jsonResponse.getData();

                    if (!StringUtil.isEmpty(msg)) {
                        ToastUtil.showToastLong(RefundOrderDetailActivity.this, msg);
                    } else {
                        ToastUtil.showToastLong(RefundOrderDetailActivity.this, "撤销申请退款成功！");
                    }

                    // Order lists 0 and 2 are told to refresh, and result code 1 tells the calling
                    // screen that something changed.
                    MainNavigator.refreshOrderList(RefundOrderDetailActivity.this, 0);
                    MainNavigator.refreshOrderList(RefundOrderDetailActivity.this, 2);
                    //通知刷新
                    Intent intent = new Intent();
                    setResult(1, intent);

                    // The status is set to 2 locally instead of re-fetching, so loadOrder hides
                    // the action bar and the account request runs again.
                    order.setRefundStatus(2);
                    startLoading();
                    loadOrder();

                    startLoading();
                } else {
                    alertDialog.dismiss();
                    if (!StringUtil.isEmpty(jsonResponse.getMsg())) {
                        ToastUtil.showToast(App.getContext(), jsonResponse.getMsg());
                    } else {
                        ToastUtil.showToast(App.getContext(), "操作异常，请稍候再试！");
                    }
                }
            }


            @Override
            public void onError(VolleyError error) {
                ToastUtil.showToastLong(RefundOrderDetailActivity.this,
                        "操作异常，请稍候再试！");
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled; auto-repeat events are ignored so finishPage does
        // not run again while the key is held down.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finishPage();
        }
        return false;
    }

    public void finishPage() {
        // Setting the receiver to null after unregistering it means that finishPage and onDestroy
        // together unregister it only once; a second unregister of the same receiver throws
        // IllegalArgumentException.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        // The screen is closed through finishAnimation rather than finish directly.
        finishAnimation();
    }

    @Override
    protected void onDestroy() {
        // Destroyed without passing through finishPage (rotation, the system): released here.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        // Unregistering before super.onDestroy ensures that no broadcast reaches a destroyed
        // screen.
        super.onDestroy();
    }

}
