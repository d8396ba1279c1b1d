/*
 * Shows where a refund will be paid, either to an Alipay account or to a bank card, along with the
 * refund amount, using a RefundAccountModel passed in the launching intent. initView reads the
 * intent extras and registers for the account-update broadcast, and initData then fills the views
 * from the model. When that broadcast arrives, getRefundAccountById reloads the model from the
 * server, writes it back into the intent and calls initData again. This keeps the intent holding
 * the latest model. The top-right button reopens the refund application so the method can be
 * changed.
 */
package app.zalletix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.model.OrderModel;
import com.android.laidianyi.model.RefundAccountModel;
import com.android.laidianyi.util.GoodsNavigator;
import com.android.laidianyi.util.RefundAccountChecker;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonListParser;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.LogUtil;
import com.u1city.module.util.NumberUtil;
import com.u1city.module.util.StringUtil;

import java.text.DecimalFormat;

/**
 * 退款方式
 *
 */
public class RefundTypeActivity extends RealBaseActivity implements View.OnClickListener {

    /** 类型说明【退款至支付宝、退款至银行卡】 */
    private TextView infoTv;
    /** 退款金额 */
    private TextView refundMoneyTv;
    /** 支付宝账号 | 银行卡 */
    private TextView accountTv;
    /** 银行卡卡号 */
    private TextView numTv;
    /** 支付宝账户绑定用户名 | 持卡人姓名 */
    private TextView nameTv;
    /** 修改操作 */
    private TextView modifyTv;

    /**
     * Account being displayed; set from the intent in initView and replaced by each reload in
     * getRefundAccountById. initData draws nothing while it is null.
     */
    private RefundAccountModel refundModel;

    /** 是否需要显示修改操作 */
    private boolean enableModify;
    /** 退款金额 */
    private String refundMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, R.layout.activity_refund_type, R.layout.title_default);
    }

    /**
     * Shows the wallet row only when the model has a wallet account, and the account block only
     * when it has another account. The divider between them is visible only when both exist;
     * otherwise it is made INVISIBLE rather than GONE, so it still takes its space in the layout.
     */
    private void handlerRefunTypeView(RefundAccountModel model) {
        boolean hasWallect = RefundAccountChecker.hasWalletAccount(model);
        boolean hasAccount = RefundAccountChecker.hasOtherAccount(model);
        LogUtil.d(TAG, "hasWallect:" + hasWallect + " -- hasAccount:" + hasAccount);
        findViewById(R.id.activity_refund_type_wallect_tv).setVisibility(hasWallect ? View.VISIBLE : View.GONE);
        findViewById(R.id.info_border_view).setVisibility((hasWallect && hasAccount) ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.activity_refund_type_info_ll).setVisibility(hasAccount ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initView() {
        super.initView();
        setFirstLoading(false);
        initTitle();
        infoTv = (TextView) findViewById(R.id.activity_refund_type_info_tv);
        refundMoneyTv = (TextView) findViewById(R.id.activity_refund_type_money_tv);
        accountTv = (TextView) findViewById(R.id.activity_refund_type_account_tv);
        numTv = (TextView) findViewById(R.id.activity_refund_type_num_tv);
        nameTv = (TextView) findViewById(R.id.activity_refund_type_name_tv);

        Intent intent = getIntent();
        // getRefundAccountById writes the refreshed model back under this same key, so later reads
        // of the intent see the newest account.
        refundModel = (RefundAccountModel) intent.getSerializableExtra("refund_account_model");
        refundMoney = intent.getStringExtra("EXTRA_REFUND_MONEY");

        // Defaults to true, so a caller that passes nothing gets the modify button whenever the
        // model has a non-wallet account.
        enableModify = intent.getBooleanExtra("EXTRA_ENABLE_MODIFY", true);
        // Registering this action is what lets onReceiveBroadCast reload the account after it has
        // been changed.
        setIntentFilter(new IntentFilter("REFUND_ACCOUNT_UPDATE_SUCCESS"));
    }

    private void initTitle() {
        findViewById(R.id.ibt_back).setOnClickListener(this);

        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText("退款方式");
        titleTv.setTextSize(20);

        modifyTv = (TextView) findViewById(R.id.tv_rightBtn);
        modifyTv.setText("修改");
        modifyTv.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        LogUtil.d(TAG, "refundModel: " + refundModel + " -- refundMoney:" + refundMoney);
        if (refundModel != null) {
            // The modify button is offered only for a non-wallet account, and only when the caller
            // allowed it.
            if (RefundAccountChecker.hasOtherAccount(refundModel) && enableModify) {
                modifyTv.setVisibility(View.VISIBLE);
            } else {
                modifyTv.setVisibility(View.GONE);
            }
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            // Always two decimals: a refundMoney of "12.5" is shown as ￥12.50.
            refundMoneyTv.setText("￥" + decimalFormat.format(NumberUtil.toDouble(refundMoney)));

            handlerRefunTypeView(refundModel);
            int type = refundModel.getAccountType();
            // Types 0 and 3 show the Alipay account and bound name and hide the card-number row;
            // types 1 and 4 show bank, holder and card number. Any other type leaves these three
            // views exactly as they were, including text from an earlier call.
            if (type == 0 || type == 3) {
                infoTv.setText("退款至支付宝");
                setText(accountTv, refundModel.getAlipayAccount(), "支付宝账号：");
                setText(nameTv, refundModel.getAlipayRealName(), "账户绑定用户名：");
                numTv.setVisibility(View.GONE);
            } else if (type == 1 || type == 4) {
                infoTv.setText("退款至银行卡");
                setText(accountTv, refundModel.getBankName(), "开户银行：");
                setText(nameTv, refundModel.getBankRealName(), "持卡人姓名：");
                numTv.setVisibility(View.VISIBLE);
                setText(numTv, refundModel.getBankCardNo(), "银行卡卡号：");
            }
        }
    }

    /**
     * The label is always written; the value is appended only when StringUtil.isEmpty is false for
     * it, so an empty value shows the bare label. The joined text goes to getColorText with
     * #444444 and the label's length, for example 5 for "开户银行：".
     */
    private void setText(TextView textView, String value, String template) {
        if (!StringUtil.isEmpty(value)) {
            textView.setText(StringUtil.getColorText(template + value, "#444444", template.length()));
        } else {
            textView.setText(template);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_back:
                finishAnimation();
                break;
            case R.id.tv_rightBtn:
                // The application form's account part (RefundAccountForm) changes the method: edit
                // the refund (3) from a refund's detail, the return (2) from a return's (from 2).
                GoodsNavigator.openRefundApply(this, getIntent().getIntExtra("refund_type_from", 1) == 2 ? 2 : 3,
                        (OrderModel) getIntent().getSerializableExtra("model_order"));
                break;
        }
    }

    @Override
    public void onReceiveBroadCast(Context context, Intent intent) {
        super.onReceiveBroadCast(context, intent);
        // Compared without regard to case; any other action gets only the superclass handling.
        if (intent.getAction().equalsIgnoreCase("REFUND_ACCOUNT_UPDATE_SUCCESS")) {
            //退款方式修改成功
            getRefundAccountById();
        }
    }

    /**
     * A non-empty money_id queries by refund record with queryType 1; otherwise return_goods_id is
     * sent with queryType 0. For example, with no money_id and return_goods_id "88", the call is
     * (customerId, 0, "88"). startLoading runs first; this callback's onError adds nothing of its
     * own.
     */
    public void getRefundAccountById() {
        startLoading();
        String id = getIntent().getStringExtra("money_id");//记录id （申请退款）
        String customerId = getIntent().getStringExtra("EXTRA_CUSTOMER_ID");//会员id
        String returnGoodsId = getIntent().getStringExtra("return_goods_id");//退货id

        int queryType;
        if (!StringUtil.isEmpty(id)) {
            queryType = 1;
        } else {
            id = returnGoodsId;
            queryType = 0;
        }
        ApiClient.getInstance().getRefundAccount(customerId, queryType, id, new DataLoadCallback(this) {
            @Override
            public void onError(int errCode) {
            }

            @Override
            public void onResult(JsonResponse response) {
                JsonListParser<RefundAccountModel> parser = new JsonListParser<>();
                refundModel = parser.fromJson(response.getResult(), RefundAccountModel.class);
                // Stored back into the intent under the key initView reads, then initData redraws
                // every view from refundModel.
                getIntent().putExtra("refund_account_model", refundModel);
                initData();
            }
        });
    }
}
