/*
 * Runs the order payment screen. It reads the order from the launching intent, then asks in
 * parallel which payment channels are enabled and how much is due against the account balance, and
 * builds the page once both replies have arrived. The user picks full balance payment, balance
 * plus a third-party channel, or a third-party channel alone, and any use of balance needs an SMS
 * code fetched beforehand. Tapping pay fetches the order info again: a changed balance asks the
 * user to recheck, otherwise pay() maps the choice to a numeric pay type and submits it. A
 * successful channel submission hands off to OrderPayManager, gated by shouldPay, which onResume
 * sets back to true.
 */
package app.zalletix.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.common.MainNavigator;
import com.android.laidianyi.model.OrderModel;
import com.android.laidianyi.pay.OrderPayManager;
import com.android.laidianyi.pay.PayResultNavigator;
import com.android.laidianyi.widget.ConfirmDialog;
import com.android.volley.VolleyError;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.JsonResponseCallback;
import com.u1city.module.util.CountTimer;
import com.u1city.module.util.DisplayUtil;
import com.u1city.module.util.FastClickAvoider;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that back, send-code, both channel icons, pay and the
 * other-pay label all go through the single onClick switch.
 */
public class PayActivity extends RealBaseActivity implements View.OnClickListener {
    private TextView tvTitle;
    private LinearLayout llytAmount;// 应付款
    private TextView tvAmount;
    private LinearLayout rlytPayFailure;

    private TextView tvAmount2;
    private LinearLayout llytBalancePay;// 余额支付
    private CheckBox ckbBalanceBox;
    private TextView tvBalancePay;
    private TextView tvBalanceAmount;
    private TextView tvBalancePay2;
    private CheckBox ckbBalance;
    private RelativeLayout rlytVerifyCode;// 短信验证
    private TextView tvVerifyCodeRemark;
    private EditText etVerifyCode;
    private Button btnSendVerifyCode;// 发送验证码
    private CheckBox ckbOtherPay;
    private TextView tvOtherPayText;
    private TextView tvOtherPayAmount;
    private LinearLayout llytOtherPaySelect;
    private RelativeLayout rlytAlipay;// 支付宝支付
    private ImageView ivAlipaySelect;
    private RelativeLayout rlytWechatPay;// 微信支付
    private ImageView ivWechatpaySelect;
    private View line5;

    private TextView tvPay;

    /**
     * Read from the intent extra "model_order"; when it is null, initView binds no views and sets
     * no ids.
     */
    private OrderModel order = null;

    private int customerId = 0;
    private String mobile = "";
    private int orderId = 0;
    private String orderNo = "";
    private int isTabaoOrder = 0;

    private int pageType = 0;// 0，支付; 1，支付失败页
    private int isBalancePay = 0;// 是否支持余额支付
    private int isSelectBalancePay = 0;// 是否选择余额支付
    private int isAlipay = 0;// 是否支持支付宝支付
    private int isWechatpay = 0;// 是否支持微信支付

    private int otherPayType = 0;// 0，余额支付; 1, 微信支付; 2，支付宝支付；
    private boolean isBalanceEnough = false;// 余额是否足够支付
    /**
     * Holds the code returned by the send-code request; pay() compares the typed code with it, and
     * it is emptied when the balance is found to have changed.
     */
    private String verifyCode = "";

    /**
     * Overwritten from "payment" on every order-info reply, both on first load and on each
     * pre-payment check.
     */
    private double payAmount = 0;
    /**
     * Balance snapshot from the first order-info reply; later replies compare against it and
     * replace it only when it differs.
     */
    private double accountAmount = 0;
    /**
     * Taken from "extraAmount"; setBalanceSelect passes it as the third-party amount whenever
     * balance payment is selected.
     */
    private double extraAmount = 0;// 附加费用

    /**
     * Set to true in every onResume and cleared by orderPay before a payment request, so at most
     * one third-party request starts per resume.
     */
    private boolean shouldPay = false;// 是否可以支付（false：去支付页无法完成支付）
    /**
     * initPage needs both flags set. Each reply sets its own flag and then checks the other, so
     * whichever of the two parallel requests finishes last builds the page.
     */
    private boolean isLoadedPayMethod = false;// 是否加载支付方式
    private boolean isLoadedPayInfo = false;// 是否加载支付信息
    /**
     * Starts true so the first order-info reply builds the page; every later reply is treated as
     * the pre-payment balance check.
     */
    private boolean isFirstLoading = true;// 是否首次加载支付信息

    /**
     * Created on the first orderPay call and reused afterwards.
     */
    private OrderPayManager payAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes both the page layout and the title-bar layout to the base class.
        super.onCreate(savedInstanceState, R.layout.activity_pay, R.layout.title_default);
    }

    @Override
    public void initView() {
        super.initView();

        // Customer id and mobile come from the shared session; initPage later masks the mobile for
        // display.
        customerId = AppSession.customerManager.getCustomerId();
        mobile = AppSession.customerManager.getMobile();

        Intent intent = getIntent();
        // Defaults to 0, the normal payment page, when the extra is absent.
        pageType = intent.getIntExtra("ORDER_PAY_PARAM_PAGETYPE", 0);
        order = (OrderModel) intent.getSerializableExtra("model_order");

        if (order != null) {
            // Integer.parseInt throws NumberFormatException if the tid is not a plain integer.
            orderId = Integer.parseInt(order.getTid());
            orderNo = order.getTaobaoTradeId();
            isTabaoOrder = order.getIsTabaoOrder();

            tvTitle = (TextView) findViewById(R.id.tv_title);
            tvTitle.setText("订单支付");
            tvTitle.setTextSize(20);
            findViewById(R.id.ibt_back).setOnClickListener(this);

            llytAmount = (LinearLayout) findViewById(R.id.llyt_amount);
            tvAmount = (TextView) findViewById(R.id.tv_amount);
            rlytPayFailure = (LinearLayout) findViewById(R.id.rlyt_pay_failure);
            tvAmount2 = (TextView) findViewById(R.id.tv_amount2);
            llytBalancePay = (LinearLayout) findViewById(R.id.llyt_balance_pay);

            // Shown only when the balance does not cover the amount due. Checking it marks balance
            // as selected and shows the code row; unchecking hides the row.
            ckbBalanceBox = (CheckBox) findViewById(R.id.ckb_balance_box);
            ckbBalanceBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setBalanceSelect(isChecked);
                    if (isChecked) {
                        rlytVerifyCode.setVisibility(View.VISIBLE);
                    } else {
                        rlytVerifyCode.setVisibility(View.GONE);
                    }
                }
            });
            tvBalancePay = (TextView) findViewById(R.id.tv_balance_pay);
            tvBalanceAmount = (TextView) findViewById(R.id.tv_balance_amount);
            tvBalancePay2 = (TextView) findViewById(R.id.tv_balance_pay2);
            ckbBalance = (CheckBox) findViewById(R.id.ckb_balance);
            // ckbBalance and ckbOtherPay keep opposite states by setting each other. setChecked
            // only notifies when the state really changes, so the chain stops after one bounce.
            // Example: checking ckbBalance sets ckbOtherPay false, whose listener calls
            // ckbBalance.setChecked(true); that box is already true, so nothing fires.
            ckbBalance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setBalanceSelect(isChecked);
                    setSelectPayType(isChecked);
                    ckbOtherPay.setChecked(!isChecked);
                }
            });
            rlytVerifyCode = (RelativeLayout) findViewById(R.id.rlyt_verification_code);
            tvVerifyCodeRemark = (TextView) findViewById(R.id.tv_verify_code_remark);
            etVerifyCode = (EditText) findViewById(R.id.et_verify_code);
            btnSendVerifyCode = (Button) findViewById(R.id.btn_send_verify_code);
            ckbOtherPay = (CheckBox) findViewById(R.id.ckb_other_pay);
            // Mirrors the ckbBalance listener: checking the other-pay box deselects balance, hides
            // the code row and shows the channel choices.
            ckbOtherPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setBalanceSelect(!isChecked);
                    setSelectPayType(!isChecked);
                    ckbBalance.setChecked(!isChecked);
                }
            });
            tvOtherPayText = (TextView) findViewById(R.id.tv_other_pay_text);
            tvOtherPayAmount = (TextView) findViewById(R.id.tv_other_pay_amount);
            llytOtherPaySelect = (LinearLayout) findViewById(R.id.llyt_other_pay_select);
            rlytAlipay = (RelativeLayout) findViewById(R.id.rlyt_alipay);
            ivAlipaySelect = (ImageView) findViewById(R.id.iv_alipay_select);
            rlytWechatPay = (RelativeLayout) findViewById(R.id.rlyt_pay_wechat);
            ivWechatpaySelect = (ImageView) findViewById(R.id.iv_wechatpay_select);
            line5 = findViewById(R.id.line5);

            tvPay = (TextView) findViewById(R.id.tv_pay);

            setFirstLoading(false);

            // Send-code, both channel icons and pay use this activity's onClick; tv_other_pay_text
            // is wired only later, in initPage, when the balance covers the full amount.
            findViewById(R.id.btn_send_verify_code).setOnClickListener(this);
            findViewById(R.id.iv_alipay_select).setOnClickListener(this);
            findViewById(R.id.iv_wechatpay_select).setOnClickListener(this);
            findViewById(R.id.tv_pay).setOnClickListener(this);

        }
    }

    @Override
    public void initData() {
        super.initData();
        // The two requests are not chained; initPage runs from whichever callback sees both load
        // flags set.
        getBusinessPayMethod();
        getWaitPayOrderInfoByOrderId();
    }

    /**
     * 获取平台支持的支付方式
     */
    public void getBusinessPayMethod() {
        // The enable flags are ints. setOtherPaySelected treats only 1 as enabled, while initPage
        // hides a channel only when its flag is 0.
        ApiClient.getInstance().getBusinessPayMethod(customerId, orderId, new JsonResponseCallback(this) {
            @Override
            public void onResult(JSONObject response) {
                JsonResponse jsonResponse = new JsonResponse(response);
                if (jsonResponse.isSuccess()) {
                    try {
                        isAlipay = jsonResponse.getInt("enableAlipay");
                        isWechatpay = jsonResponse.getInt("enableWechatpay");
                        isBalancePay = jsonResponse.getInt("enableAccountBalance");
                        isLoadedPayMethod = true;
                        if (isLoadedPayMethod && isLoadedPayInfo) {
                            initPage();
                        }
                    } catch (JSONException e) {
                        // A parse failure leaves isLoadedPayMethod false, so this reply never
                        // triggers initPage.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtil.showErrorToast(PayActivity.this);
            }
        });
    }

    /**
     * 根据订单id获取各类信息
     */
    public void getWaitPayOrderInfoByOrderId() {
        startLoading();
        // Called at start-up and again on every pay tap; isFirstLoading decides whether the reply
        // builds the page or gates the payment.
        ApiClient.getInstance().getWaitPayOrderInfo(customerId, orderId + "", isTabaoOrder, new JsonResponseCallback(this) {
            @Override
            public void onResult(JSONObject response) {
                JsonResponse jsonResponse = new JsonResponse(response);
                if (jsonResponse.isSuccess()) {
                    try {
                        // payAmount and extraAmount are overwritten on every reply, including the
                        // pre-payment check, so the pay() that follows uses the latest amounts.
                        payAmount = jsonResponse.getDouble("payment");
                        Double accountBalance = jsonResponse.getDouble("accountAmount");
                        jsonResponse.getInt("itemNum");
                        extraAmount = jsonResponse.getDouble("extraAmount");

                        if (isFirstLoading) {// 首次加载支付信息
                            isFirstLoading = false;
                            accountAmount = accountBalance;
                            isLoadedPayInfo = true;
                            if (isLoadedPayMethod && isLoadedPayInfo) {
                                initPage();
                            }
                        } else {
                            // accountBalance is a Double, so != unboxes it and compares it
                            // numerically with the double field. Example: first load saw 80.00 and
                            // the server now reports 50.00, so the code is cleared, 50.00 becomes
                            // the snapshot, and the dialog's OK rebuilds the page instead of
                            // paying.
                            if (accountBalance != accountAmount) {// 对比初次获取与现在的余额，作出提示
                                // Emptying both the typed and the stored code means a balance
                                // payment after the recheck needs a newly sent code.
                                etVerifyCode.setText("");
                                verifyCode = "";
                                accountAmount = accountBalance;
                                showCheckDialog(0, "您的账户余额发生变动，请重新核对。");
                            } else {
                                // The balance is unchanged, so continue straight into pay() with
                                // the amounts just fetched.
                                pay();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (jsonResponse.isFailed()) {
                    // Only explicit failures are toasted; any other non-success reply ends with no
                    // feedback.
                    ToastUtil.showToastLong(context,jsonResponse.getMessage());
                }
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtil.showErrorToast(PayActivity.this);
            }
        });
    }

    /**
     * 初始化支付页面
     */
    public void initPage() {
        // A failed balance submission also sets pageType to 1 before calling initPage again, which
        // swaps the amount header for the failure panel.
        if (pageType == 0) {
            tvTitle.setText("订单支付");
        } else if (pageType == 1) {
            tvTitle.setText("支付失败");
            llytAmount.setVisibility(View.GONE);
            rlytPayFailure.setVisibility(View.VISIBLE);
        }

        // 平台支付方式
        if (isAlipay == 0) {
            rlytAlipay.setVisibility(View.GONE);
            line5.setVisibility(View.GONE);
            setOtherPaySelected(true, 0);
        } else {
            rlytAlipay.setVisibility(View.VISIBLE);
        }
        if (isWechatpay == 0) {
            rlytWechatPay.setVisibility(View.GONE);
            setOtherPaySelected(true, 0);
        } else {
            rlytWechatPay.setVisibility(View.VISIBLE);
        }
        if (isBalancePay == 0) {// 不支持余额支付
            llytBalancePay.setVisibility(View.GONE);
            setBalanceSelect(false);
        } else {
            llytBalancePay.setVisibility(View.VISIBLE);

            // Masks the middle digits of a number longer than 10 characters: 12345678901 becomes
            // 123****8901, and shorter numbers are shown unchanged. The masked value is written
            // back to the field; its length is still 11, so a second initPage masks it again to
            // the same string.
            if (mobile.length() > 10) {
                mobile = mobile.substring(0, 3) + "****" + mobile.substring(7);
            }
            // The prompt prefix is exactly 20 characters, so the range from 20 to 20 plus the
            // mobile length highlights just the number.
            tvVerifyCodeRemark.setText(StringUtil.highlight("余额支付需短信验证，验证码将发送至手机：" + mobile, "#FF5C30", 20, 20 + mobile
                    .length()));

            if (accountAmount <= 0) {// 账户余额为空
                ckbBalance.setEnabled(false);
                tvBalancePay.setTextColor(Color.parseColor("#BBBBBB"));
                tvBalanceAmount.setTextColor(Color.parseColor("#BBBBBB"));

                rlytVerifyCode.setVisibility(View.GONE);
                tvOtherPayText.setText("使用第三方平台支付");
                setOtherPaySelected(true, 0);

                setBalanceSelect(false);
            } else {
                // Partial balance: ckbBalanceBox is shown and checked in place of ckbBalance, the
                // balance covers part of the amount, and a third-party channel is preselected for
                // the rest.
                if (payAmount > accountAmount) {// 余额不足
                    ckbBalanceBox.setChecked(true);

                    ckbBalanceBox.setVisibility(View.VISIBLE);
                    tvBalancePay2.setVisibility(View.VISIBLE);
                    ckbBalance.setVisibility(View.GONE);

                    rlytVerifyCode.setVisibility(View.VISIBLE);
                    tvOtherPayText.setText("还需支付");
                    setOtherPaySelected(true, 0);

                    setBalanceSelect(true);
                } else if (payAmount <= accountAmount) {// 余额充足
                    ckbBalance.setChecked(true);// 选择余额支付

                    rlytVerifyCode.setVisibility(View.VISIBLE);// 显示验证码输入页面

                    ckbOtherPay.setVisibility(View.VISIBLE);
                    tvOtherPayText.setOnClickListener(this);
                    llytOtherPaySelect.setVisibility(View.GONE);// 不显示其他支付方式的选择
                    tvOtherPayAmount.setVisibility(View.GONE);// 不显示其他支付方式的金额

                    setBalanceSelect(true);// 设置余额支付的选择标志
                }
            }
        }
    }

    /**
     * 设置余额支付栏的文字显示
     */
    public void setBalanceSelect(boolean isBalaceSelect) {
        // Selecting balance records isSelectBalancePay and isBalanceEnough, which pay() later
        // reads to pick the pay type. Example: 100 due with a balance of 30 is not enough and
        // shows 30.00 from balance; 50 due with a balance of 80 is enough and shows 50.00
        // highlighted.
        if (isBalaceSelect) {
            isSelectBalancePay = 1;
            if (accountAmount <= 0) {// 账户余额为空
                setTextValue(payAmount, 0, 0, extraAmount, false);
            }
            if (payAmount > accountAmount) {// 余额不足
                isBalanceEnough = false;
                setTextValue(payAmount, accountAmount, accountAmount, extraAmount, false);
            } else if (payAmount <= accountAmount) {// 余额充足
                isBalanceEnough = true;
                setTextValue(payAmount, accountAmount, payAmount, extraAmount, isBalanceEnough);
            }
        } else {
            // With balance unselected, the whole amount due is shown as the third-party amount,
            // and isBalanceEnough keeps its last value.
            isSelectBalancePay = 0;
            setTextValue(payAmount, accountAmount, 0, payAmount, false);
        }
    }

    /**
     * 设置支付栏的文字
     */
    public void setTextValue(double totalAmount, double accountAmount, double balancePayAmount,
                             double otherPayAmount, boolean isBalanceEnough) {
        // Both amount labels get the same text because pageType decides whether the normal header
        // or the failure panel is visible.
        tvAmount.setText("应付金额: ¥" + getDigitsText(totalAmount));
        tvAmount2.setText("应付金额: ¥" + getDigitsText(totalAmount));

        // Only a balance that covers everything shows its amount in the balance label. The
        // highlight starts at index 6, the space after the colon, and ends at 7 plus the amount
        // length, the end of the string; for 12.50 that is 6 to 12.
        if (isBalanceEnough) {
            String strBalancePay = getDigitsText(balancePayAmount);
            tvBalancePay.setText(StringUtil.highlight("余额支付: ¥" + strBalancePay, "#FF5C30", 6, 7
                    + strBalancePay.length()));
        } else {
            tvBalancePay.setText("余额支付");
        }
        tvBalanceAmount.setText("当前余额: ¥" + getDigitsText(accountAmount));
        tvBalancePay2.setText("¥" + getDigitsText(balancePayAmount));
        // A zero or negative third-party amount hides its label, though the label's text is still
        // updated.
        if (otherPayAmount > 0) {
            tvOtherPayAmount.setVisibility(View.VISIBLE);
        } else {
            tvOtherPayAmount.setVisibility(View.GONE);
        }
        tvOtherPayAmount.setText("¥" + getDigitsText(otherPayAmount));
    }

    /**
     * 保留小数点后两位
     */
    public String getDigitsText(Object size) {
        // Always gives two decimals using DecimalFormat's default half-even rounding, so 3.5 gives
        // 3.50 and 0.125 gives 0.12. The argument must be a Number; anything else makes format
        // throw IllegalArgumentException.
        return new DecimalFormat("0.00").format(size);
    }

    /**
     * 选择支付顺序：余额支付、其他支付方式
     */
    public void setSelectPayType(boolean isBalancePay) {
        // Choosing balance resets otherPayType to 0 and clears only the Alipay icon; the WeChat
        // Pay icon keeps its last image.
        if (isBalancePay) {// 余额支付
            rlytVerifyCode.setVisibility(View.VISIBLE);// 显示验证码输入页面
            llytOtherPaySelect.setVisibility(View.GONE);// 不显示其他支付方式的选择
            otherPayType = 0;
            ivAlipaySelect.setImageResource(R.drawable.ic_shopping_cart_unselected);
        } else {// 其他支付方式
            rlytVerifyCode.setVisibility(View.GONE);// 不显示验证码输入页面
            llytOtherPaySelect.setVisibility(View.VISIBLE);// 显示其他支付方式的选择
            // Going back to third-party payment selects the default channel again, so a channel
            // the user picked earlier is not kept.
            setOtherPaySelected(true, 0);
        }
    }

    /**
     * 选择微信支付、支付宝支付
     */
    public void setOtherPaySelected(boolean isFirstLoading, int payType) {
        // The parameter shadows the isFirstLoading field. When it is true, the passed payType is
        // ignored and Alipay is preferred over WeChat Pay; for example, enableAlipay 0 with
        // enableWechatpay 1 gives payType 1. Any payType other than 1 or 2 leaves otherPayType and
        // both icons unchanged.
        if (isFirstLoading) {
            if (isAlipay == 1) {// 支持支付宝支付
                payType = 2;// 支付宝支付
            } else if (isWechatpay == 1) {// 支持微信支付
                payType = 1;// 微信支付
            }
        }

        if (payType == 1) {// 微信支付
            otherPayType = 1;
            ivAlipaySelect.setImageResource(R.drawable.ic_shopping_cart_unselected);
            ivWechatpaySelect.setImageResource(R.drawable.ic_shopping_cart_selected);
        } else if (payType == 2) {// 支付宝支付
            otherPayType = 2;
            ivAlipaySelect.setImageResource(R.drawable.ic_shopping_cart_selected);
            ivWechatpaySelect.setImageResource(R.drawable.ic_shopping_cart_unselected);

        }
    }

    /**
     * 获取余额验证码
     */
    public void getAccountVerifyCode() {
        // onClick disables the button before this call, and the callbacks below enable it again
        // once the request settles.
        new CountTimer(btnSendVerifyCode).start();

        ApiClient.getInstance().getAccountVerifyCode(customerId, orderId + "",isTabaoOrder, new JsonResponseCallback(
                this) {
            @Override
            public void onResult(JSONObject response) {
                JsonResponse jsonResponse = new JsonResponse(response);
                if (jsonResponse.isSuccess()) {
                    try {
                        // Kept for the comparison in pay(); a later request replaces it.
                        verifyCode = jsonResponse.getString("checkCode");
                        btnSendVerifyCode.setEnabled(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showToast(PayActivity.this, jsonResponse.getMessage());
                    btnSendVerifyCode.setEnabled(true);
                }
            }

            @Override
            public void onError(VolleyError error) {
                btnSendVerifyCode.setEnabled(true);
            }
        });
    }

    /**
     * Holds the latest check dialog so its click handler can dismiss it.
     */
    private AlertDialog alertDialog;

    /**
     * 余额与和金额变动提示用Dialog
     *
     * @param type    0，提示余额与和金额变动; 1，关闭当前页面并跳转;
     * @param message 要弹出的消息
     */
    private void showCheckDialog(final int type, String message) {
        // The dialog is shown before its window content is replaced, because AlertDialog builds
        // its own content on first show. Clearing FLAG_ALT_FOCUSABLE_IM lets the window take
        // keyboard focus.
        alertDialog = new AlertDialog.Builder(this).create();
        Window window = alertDialog.getWindow();
        alertDialog.show();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.dialog_refund_apply_success);

        TextView tvTitle = ((TextView) window.findViewById(R.id.tv_refund_apply_title));
        tvTitle.setText(message);

        window.findViewById(R.id.tv_apply_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 0 rebuilds the page from the updated balance and closes the dialog. Type 1
                // leaves the screen and calls refreshOrderList with 0 and 1, without dismissing
                // the dialog first.
                if (type == 0) {
                    initPage();
                    alertDialog.dismiss();
                } else {
                    finishAnimation();
                    MainNavigator.refreshOrderList(PayActivity.this, 0);
                    MainNavigator.refreshOrderList(PayActivity.this, 1);
                }
            }
        });
    }

    /**
     * 支付操作
     *
     */
    public void pay() {
        // Either balance checkbox means balance is in use, so nothing is submitted until the typed
        // code matches the last fetched code.
        boolean isBalanceBox = ckbBalanceBox.isChecked();
        boolean isBalance = ckbBalance.isChecked();

        if (isBalanceBox || isBalance) {
            String strCode = etVerifyCode.getText().toString();
            if (StringUtil.isEmpty(strCode)) {
                ToastUtil.showToastLong(this, "请输入短信验证码");
                return;
            }
            if (!verifyCode.equals(strCode)) {
                ToastUtil.showToastLong(this, "验证码错误，请重新输入");
                return;
            }
        }

        // Pay type 4 applies only when ckbBalance is checked and the balance covered the amount at
        // the last selection. Otherwise a selected balance gives a mixed type, 5 or 6, and an
        // unselected one gives a plain channel type, 1 or 2. Example: balance selected but not
        // enough, with Alipay chosen, gives 6. With no channel chosen, payType stays 0 and is
        // submitted as it is.
        if (isBalance && isBalanceEnough) {
            submitPayOrderByOrderId(4);
        } else {
            int payType = 0;
            if (isSelectBalancePay == 1) {// 选择了余额支付
                if (otherPayType == 1) {// 微信支付
                    payType = 5;
                } else if (otherPayType == 2) {// 支付宝支付
                    payType = 6;
                }
            } else {// 未选择余额支付
                if (otherPayType == 1) {// 微信支付
                    payType = 1;
                } else if (otherPayType == 2) {// 支付宝支付
                    payType = 2;
                }
            }
            submitPayOrderByOrderId(payType);// payType：1, 微信支付; 2，支付宝支付；5，混合支付（微信）；6，混合支付（支付宝）
        }
    }

    /**
     * 支付前提交信息验证
     *
     * @param payType 1, 微信支付; 2，支付宝支付；4余额支付；5，混合支付（微信）6混合支付（支付宝）；
     */
    public void submitPayOrderByOrderId(final int payType) {
        // A type 4 payment is settled in this reply, so its outcome is handled here; the other
        // types go on to the external payment only after a success reply.
        ApiClient.getInstance().submitPayOrder(customerId, orderId, payType, new JsonResponseCallback(this) {
            @Override
            public void onResult(JSONObject response) {
                if (payType == 4) {// 余额支付接口（返回成功，跳转至支付结果页；返回信息，对应不同处理）
                    JsonResponse jsonResponse = new JsonResponse(response);
                    if (jsonResponse.isSuccess()) {
                        PayResultNavigator.navigateAfterPayment(PayActivity.this, 0, orderNo, orderId + "");
                    } else if (jsonResponse.isFailed()) {
                        // A failed balance payment switches this screen to its failure layout
                        // instead of leaving it.
                        pageType = 1;
                        initPage();
                    } else if ("004".equals(jsonResponse.getCode())) {
                        showCheckDialog(1, jsonResponse.getMessage());
                    } else {
                        ToastUtil.showToastLong(PayActivity.this,jsonResponse.getMessage());
                    }
                } else {
                    JsonResponse jsonResponse = new JsonResponse(response);
                    if (jsonResponse.isSuccess()) {
                        orderPay(payType);// 跳转至第三方平台支付
                    } else if (jsonResponse.isFailed()) {
                        // For channel payments, an explicit failure and the codes "003" and "004"
                        // all show the closing type 1 dialog.
                        showCheckDialog(1, jsonResponse.getMessage());
                    } else if ("003".equals(jsonResponse.getCode())) {
                        showCheckDialog(1, jsonResponse.getMessage());
                    } else if ("004".equals(jsonResponse.getCode())) {
                        showCheckDialog(1, jsonResponse.getMessage());
                    } else {
                        ToastUtil.showToastLong(PayActivity.this,jsonResponse.getMessage());
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtil.showErrorToast(PayActivity.this);
            }
        });
    }

    /**
     * 支付操作
     *
     * @param payType 支付方式
     */
    void orderPay(int payType) {
        // The manager is bound to the order from the intent and reused across attempts.
        if (payAction == null) {
            payAction = new OrderPayManager(this, order);
        }
        // shouldPay is true only after onResume and is cleared here, so a second success reply
        // before the next resume starts no further payment request.
        if (shouldPay) {
            shouldPay = false;
            payAction.requestPayment(customerId, orderId, payType);// 跳转至第三方支付平台支付
        }
    }

    /**
     * 确认是否取消支付并返回
     */
    private ConfirmDialog shouldGobackDialog;

    /**
     * Built once and reused afterwards. Its width is five sixths of the screen using integer
     * division; for example, 1080 px gives 900.
     */
    private void showShouldGoBack() {
        if (shouldGobackDialog == null) {
            int dialogWidth = DisplayUtil.getScreenWidth(this) * 5 / 6;
            shouldGobackDialog = new ConfirmDialog(this,dialogWidth);
            shouldGobackDialog.getTitleView().setText("确定取消支付？");
            shouldGobackDialog.setLeftButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shouldGobackDialog.dismiss();
                }
            });
            shouldGobackDialog.setRightButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shouldGobackDialog.dismiss();
                    // The right button closes the dialog and then the screen, while the left
                    // button only closes the dialog.
                    finishAnimation();
                }
            });
        }
        shouldGobackDialog.show();
    }

    /**
     * 防止快速点击导致重复提交支付
     */
    private FastClickAvoider fastClickAvoider = new FastClickAvoider();

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibt_back:
                showShouldGoBack();
                break;
            case R.id.tv_other_pay_text:
                // Both calls use the state before the toggle. setChecked then fires ckbOtherPay's
                // listener with the new state, which runs last and sets the final balance
                // selection and panels.
                setBalanceSelect(!ckbOtherPay.isChecked());// 余额文字的选择效果显示
                setSelectPayType(!ckbOtherPay.isChecked());// 余额和其他支付方式的选择效果显示
                // Works the same as simply inverting the checkbox state.
                ckbOtherPay.setChecked(!ckbOtherPay.isChecked() ? true : false);
                break;
            case R.id.iv_alipay_select:
                // Passing false uses the given payType directly: 2 selects Alipay and 1 selects
                // WeChat Pay.
                setOtherPaySelected(false, 2);
                break;
            case R.id.iv_wechatpay_select:
                setOtherPaySelected(false, 1);
                break;
            case R.id.btn_send_verify_code:
                startLoading();
                // 请求验证码期间禁用按钮，同时显示倒计时
                btnSendVerifyCode.setEnabled(false);
                getAccountVerifyCode();
                break;
            case R.id.tv_pay:
                if (fastClickAvoider.isFastClick()) {
                    return;
                }
                // The pay tap does not pay directly. It fetches the order info again, and that
                // reply either warns about a changed balance or calls pay().
                getWaitPayOrderInfoByOrderId();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reports resume and pause to the analytics agent in step with the activity lifecycle.
        MobclickAgent.onResume(this);
        // Each return to the foreground lets orderPay start one more payment request.
        shouldPay = true;// 可以支付
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
