/*
 * Fetches the payment parameters for an order from the server and starts either a WeChat or an
 * Alipay payment with them. requestPayment or startPayment sets payType and payScene, then makes
 * an ApiClient call that reports back to requestCallback. onSuccess reads the response and passes
 * the credential fields through Cryptogram.crypt with a key built from the order and customer. It
 * then fills a WeChatPayRequest or AlipayParams and runs the matching task. The task's
 * IPayCallBack and the server failure codes lead to PayResultNavigator, toasts, a stock-shortage
 * dialog or a home refresh.
 */
package com.android.laidianyi.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.common.MainNavigator;
import com.android.laidianyi.model.OrderModel;
import com.u1city.module.base.BaseActivity;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.LogUtil;
import com.u1city.module.util.Cryptogram;
import com.u1city.module.util.ToastUtil;
import com.u1city.module.util.StringUtil;

import java.text.DecimalFormat;

public class OrderPayManager {

    private BaseActivity activity;
    /**
     * Null unless the second constructor supplies it. In that case onSuccess builds one from the
     * response, so the cancel and failure paths can still open the order detail.
     */
    private OrderModel orderModel = null;
    /**
     * A value of 1 selects the WeChat branch in onSuccess; any other value selects Alipay.
     */
    public int payType = 1;
    /**
     * Set from the response's orderId in onSuccess, and read again whenever a payment callback
     * fires.
     */
    private String orderId;

    /**
     * When 0, the callbacks open the order detail on cancel or failure, and onError refreshes
     * home; other values skip both. It is also passed on to navigateAfterPayment.
     */
    public int payScene = 0;
    private AlertDialog dialog;

    public OrderPayManager(BaseActivity activity) {
        this.activity = activity;
    }

    public OrderPayManager(BaseActivity activity, OrderModel model) {
        this.activity = activity;
        this.orderModel = model;
    }

    /**
     * Maps paymentType 1 or 5 to payType 1 (WeChat) and 2 or 6 to payType 2 (Alipay); for example,
     * 6 sets payType 2. Any other code leaves the previous payType in place.
     */
    public void requestPayment(int customerId, int orderId, int paymentType) {
        if (paymentType == 1 || paymentType == 5) {
            payType = 1;
        } else if (paymentType == 2 || paymentType == 6) {
            payType = 2;
        }
        // The whole order is paid at once: no logistics sub-order (0).
        ApiClient.getInstance().getPaymentInfo(orderId, 0, paymentType, requestCallback);
    }

    public void startPayment(int payType, String orderId, int payScene) {
        this.payType = payType;
        this.payScene = payScene;

        // lxTag is 1 when payType is 2 and 0 otherwise.
        int lxTag = 0;
        if (payType == 2) {
            lxTag = 1;
        }
        requestCallback.setShowProgress(false);
        ApiClient.getInstance().getOrderPaymentInfo(lxTag, orderId, requestCallback);
    }

    /**
     * One shared instance serves both request methods. The branch it takes is chosen from payType
     * when the response arrives, not from which method sent the request.
     */
    private DataLoadCallback requestCallback = new DataLoadCallback(activity, false) {

        /** The screen of the constructor: this field is built before the constructor sets activity. */
        @Override
        public Activity getHostActivity() {
            // Reads the field on every call, so it returns the activity the constructor stored.
            return activity;
        }

        @Override
        public void onSuccess(JsonResponse response) {
            LogUtil.d("com.u1city.module.base.BaseFragment",
                    "" + response.getContent());

            // Any exception while reading fields or starting a payment, including a null mobile
            // number, ends in the error toast below instead of a payment.
            try {
                final AlipayTask.AlipayParams alipayParams;
                final WeChatPayTask.WeChatPayRequest weChatPayRequest;
                if (payType == 1) {
                    orderId = response.getString("orderId");
                    final String tradeId = response.getString("orderNo");
                    if (orderModel == null) {
                        orderModel = new OrderModel();
                        orderModel.setIsTabaoOrder(0);
                        orderModel.setTid(orderId);
                        orderModel.setTaobaoTradeId(tradeId);
                    }

                    // Accepts the app id under either "appid" or "appId", and prefers "appid".
                    String appId = response.getString("appid");
                    if (StringUtil.isEmpty(appId)) {
                        appId = response.getString("appId");
                    }

                    String apiKey = response.getString("apiKey");
                    String merchanId = response.getString("merchanId");
                    String tmallShopId = response.getString("tmallShopId");
                    String customerId = AppSession.customerManager.getCustomerId() + "";
                    String mobile = AppSession.customerManager.getMobile();
                    // Keeps the last four characters of the customer's mobile number. A number
                    // shorter than four characters makes substring throw, which the catch turns
                    // into the error toast.
                    String mmobile = mobile.substring(mobile.length() - 4, mobile.length());

                    // Plain string concatenation: shop "7", order "12", customer "3" and a mobile
                    // ending in "5678" give "71235678". The same key is used for all three values.
                    String appIdKey = tmallShopId + orderId + customerId + mmobile;
                    appId = Cryptogram.crypt(appIdKey, appId, 1);
                    apiKey = Cryptogram.crypt(appIdKey, apiKey, 1);
                    merchanId = Cryptogram.crypt(appIdKey, merchanId, 1);

                    final String notifyUrl = response.getString("notifyUrl");
                    final String subject = response.getString("title");

                    // Multiplies the price by 100. For example, 12.5 becomes 1250.0 and the "0"
                    // pattern formats it as "1250". The String round trip in between leaves the
                    // double unchanged.
                    double orderPrice = response.getDouble("orderPrice") * 100;
                    DecimalFormat decimalFormat = new DecimalFormat("0");
                    String fee = String.valueOf(Double.parseDouble(String.valueOf(orderPrice)));
                    final String price = decimalFormat.format(Double.parseDouble(fee));

                    weChatPayRequest = new WeChatPayTask.WeChatPayRequest();
                    weChatPayRequest.setAppId(appId);
                    weChatPayRequest.setApiKey(apiKey);
                    weChatPayRequest.setBody("订单编号:" + tradeId);
                    weChatPayRequest.setMerchantId(merchanId);

                    // The response's orderNo is the trade number sent to WeChat, and the same
                    // tradeId is later handed to the success page.
                    weChatPayRequest.setOutTradeNo(tradeId);
                    weChatPayRequest.setNotifyUrl(notifyUrl);
                    weChatPayRequest.setSubject(subject);
                    weChatPayRequest.setTotalFee("" + price);

                    final WeChatPayTask weChatWays = new WeChatPayTask(activity, weChatPayRequest, new IPayCallBack() {

                        @Override
                        public void payCallBack(int statusCode) {
                            LogUtil.d("com.u1city.module.base.BaseFragment", "callback:" + statusCode);
                            // Cancel (-2) and failure (-1) open the order detail only when
                            // payScene is 0. Success (0) always goes to navigateAfterPayment, and
                            // any other code does nothing.
                            switch (statusCode) {
                                case -2:
                                    if (payScene == 0) {
                                        PayResultNavigator.navigateAfterOrder(activity, orderModel);
                                    }
                                    return;
                                case -1:
                                    if (payScene == 0) {
                                        PayResultNavigator.navigateAfterOrder(activity, orderModel);
                                    }
                                    return;
                                case 0:
                                    PayResultNavigator.navigateAfterPayment(activity, payScene, tradeId, orderId);
                                    return;
                            }
                        }
                    });
                    weChatWays.pay();

                } else {

                    final String tradeId = response.getString("orderNo");
                    final String orderTitle = response.getString("description");

                    // With more than one item, the subject is replaced by a fixed title. The body
                    // falls back to the title when the description is empty.
                    int COUNT = response.getInt("num");
                    String subjects = response.getString("title");
                    String body = orderTitle;
                    if (StringUtil.isEmpty(body)) {
                        body = response.getString("title");
                    }
                    if (COUNT > 1) {
                        subjects = "示例商城订单";
                    }

                    // Only partner, sellerId and privateKey pass through Cryptogram.crypt below;
                    // publicKey is stored exactly as received.
                    String partner = response.getString("parnter");
                    String sellerId = response.getString("seller");
                    String privateKey = response.getString("privateKey");
                    String publicKey = response.getString("publickey");
                    double orderPrice = response.getDouble("orderPrice");
                    // Unlike the WeChat branch, the price is not scaled: 12.5 is formatted as
                    // "12.50".
                    String price = new DecimalFormat("0.00").format(orderPrice);

                    String tmallShopId = response.getString("tmallShopId");
                    orderId = response.getString("orderId");
                    String customerId = AppSession.customerManager.getCustomerId() + "";
                    String mobile = AppSession.customerManager.getMobile();
                    String mmobile = mobile.substring(mobile.length() - 4, mobile.length());

                    // Uses the same key recipe as the WeChat branch, built from this response's
                    // tmallShopId and orderId.
                    String partnerKey = (tmallShopId + orderId + customerId + mmobile);

                    partner = Cryptogram.crypt(partnerKey, partner, 1);
                    sellerId = Cryptogram.crypt(partnerKey, sellerId, 1);
                    privateKey = Cryptogram.crypt(partnerKey, privateKey, 1);

                    if (orderModel == null) {
                        orderModel = new OrderModel();
                        orderModel.setIsTabaoOrder(0);
                        orderModel.setTid(orderId);
                        orderModel.setTaobaoTradeId(tradeId);
                    }

                    alipayParams = new AlipayTask.AlipayParams();
                    alipayParams.setPartner(partner);
                    alipayParams.setPrivateKey(privateKey);
                    alipayParams.setPublicKey(publicKey);
                    alipayParams.setSellerId(sellerId);

                    alipayParams.setNotifyUrl(response.getString("notifyUrl"));

                    alipayParams.setOutTradeNo(tradeId);
                    alipayParams.setBody(body);
                    alipayParams.setSubject(subjects);
                    alipayParams.setTotalFee(price);

                    // tradeId is set as well as outTradeNo, but only outTradeNo reaches the signed
                    // order string in AlipayTask.
                    alipayParams.setTradeId(tradeId);

                    // Its callback behaves like the WeChat one: in scene 0, cancel or failure
                    // shows the order detail, and success goes to navigateAfterPayment with this
                    // response's tradeId.
                    AlipayTask alipayWay = new AlipayTask(activity, alipayParams, new IPayCallBack() {

                        @Override
                        public void payCallBack(int statusCode) {
                            LogUtil.d("com.u1city.module.base.BaseFragment", "callback:" + statusCode);
                            switch (statusCode) {
                                case -2:
                                    if (payScene == 0) {
                                        PayResultNavigator.navigateAfterOrder(activity, orderModel);
                                    }
                                    return;
                                case -1:
                                    if (payScene == 0) {
                                        PayResultNavigator.navigateAfterOrder(activity, orderModel);
                                    }
                                    return;
                                case 0:
                                    PayResultNavigator.navigateAfterPayment(activity, payScene, tradeId, orderId);
                                    return;
                            }
                        }
                    });
                    alipayWay.pay();
                }
            } catch (Exception e) {
                ToastUtil.showErrorToast(activity);
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(JsonResponse response) {
            // Any code other than 001, 003 and 004 gets no feedback.
            String code = response.getCode();

            //扣减库存失败
            if ("001".equals(code)) {
                OrderPayManager.this.showStockShortageDialog();
            } else if ("003".equals(code)) {
                ToastUtil.showToastLong(activity, "亲，订单中商品数量超过限购数，请重新下单。");
            } else if ("004".equals(code)) {
                ToastUtil.showToastLong(activity, "支付期限过了，下次要早点哦！");
            }
        }

        @Override
        public void onError(int statusCode) {
            // No payment is started; the home screen is refreshed only when payScene is 0.
            refreshAfterPay(payScene);
        }
    };

    private void refreshAfterPay(int payScene) {
        if (payScene == 0) {
            MainNavigator.refreshHome(activity);
        }
    }

    /**
     * 显示商品库存不足提示
     */
    private void showStockShortageDialog() {
        // The dialog is shown before its content is set. show() lets AlertDialog install its own
        // layout, and the later setContentView call replaces that layout with the custom one.
        dialog = new AlertDialog.Builder(activity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.dialog_refund_apply_success);
        TextView tvTitle = ((TextView) window.findViewById(R.id.tv_refund_apply_title));
        tvTitle.setTextColor(Color.parseColor("#444444"));
        tvTitle.setText("亲，订单中商品库存不足，请重新下单。");
        TextView tvOK = ((TextView) window.findViewById(R.id.tv_apply_ok));
        tvOK.setTextColor(Color.parseColor("#444444"));
        tvOK.setText("我知道了");
        // Tapping the button finishes the host activity; the dialog is not dismissed here.
        window.findViewById(R.id.tv_apply_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderPayManager.this.activity.finishAnimation();
            }
        });
    }
}
