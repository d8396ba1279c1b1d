/*
 * Builds an Alipay order string from AlipayParams, signs it with an RSA private key, and hands it
 * to the Alipay SDK on a worker thread. pay() chains buildOrderInfo, sign and getSignType into one
 * payInfo string. The worker thread calls PayTask.pay and posts the raw result string to
 * resultHandler. The handler parses it with PayResult on the thread that created the task, shows a
 * toast, and reports 0, -1 or -2 to the IPayCallBack.
 */
package com.android.laidianyi.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import org.apache.commons.lang.StringUtils;

public class AlipayTask {

    private AlipayParams params;
    /**
     * Must be an Activity, because the worker thread casts it for PayTask; every toast also uses
     * it.
     */
    private Context context;
    /**
     * May be null, in which case the toast is the only feedback on the result.
     */
    private IPayCallBack callback;

    public AlipayTask(Context context, AlipayParams params, IPayCallBack callback) {
        this.context = context;
        this.params = params;
        this.callback = callback;
    }

    /**
     * Returns at once, and the outcome arrives later through resultHandler. If sign returns null
     * (any exception while signing), a toast is shown and nothing is sent to Alipay or to the
     * callback.
     */
    public void pay() {
        String orderInfo = buildOrderInfo();
        String sign = sign(orderInfo);
        if (sign == null) {
            Toast.makeText(context, "支付参数填写有误", Toast.LENGTH_SHORT).show();
            return;
        }

        // 仅需对sign 做URL编码
        try {
            // Base64 output can contain '+', '/' and '=', which are escaped here before going into
            // the key=value string. If encoding throws, the raw signature is used.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask((Activity) context);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);

                // The result goes back in a Message with what 1, so parsing, toasts and the
                // callback run on resultHandler's thread rather than on this worker thread.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                resultHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用支付接口
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs AlipayTask. That thread needs a looper, normally the main thread, or construction
     * throws.
     */
    private Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {

                    //状态code定义： 0--支付成功 -1--支付失败 -2--取消支付
                    int statusCode;

                    PayResult payResult = new PayResult((String) msg.obj);

                    // parse() must run before getResultStatus can return the status.
                    payResult.parse();
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        statusCode = 0;
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultInfo, "8000")) {
                            // The pending-confirmation status is reported as -1, the same as
                            // failure. Only "9000" yields 0, and only "6001" yields -2.
                            statusCode = -1;
                            Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultInfo, "6001")) {
                            statusCode = -2;
                            Toast.makeText(context, "您取消了支付", Toast.LENGTH_SHORT).show();
                        } else {
                            statusCode = -1;
                            // 其他值判断为支付失败
                            Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (callback != null) {
                        callback.payCallBack(statusCode);
                    }
                    break;
                }
                case 2: {
                    Toast.makeText(context, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * get the sign type we use. 获取签名方式
     */
    private String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * create the order info. 创建订单信息
     */
    private String buildOrderInfo() {
        // Values are wrapped in double quotes without escaping, and String.format writes a null
        // getter result as the text null; a null subject gives &subject="null".
        StringBuilder orderInfo = new StringBuilder();
        // 签约合作者身份ID
        orderInfo.append(String.format("partner=\"%s\"", params.getPartner()));

        // 签约卖家支付宝账号
        orderInfo.append(String.format("&seller_id=\"%s\"", params.getSellerId()));

        // 商户网站唯一订单号
        orderInfo.append(String.format("&out_trade_no=\"%s\"", params.getOutTradeNo()));

        // 商品名称
        orderInfo.append(String.format("&subject=\"%s\"", params.getSubject()));

        // 商品详情
        orderInfo.append(String.format("&body=\"%s\"", params.getBody()));

        // 商品金额
        orderInfo.append(String.format("&total_fee=\"%s\"", params.getTotalFee()));

        // 服务器异步通知页面路径
        orderInfo.append(String.format("&notify_url=\"%s\"", params.getNotifyUrl()));

        // 服务接口名称， 固定值
        orderInfo.append(String.format("&service=\"%s\"", "mobile.securitypay.pay"));

        // 支付类型， 固定值
        orderInfo.append(String.format("&payment_type=\"%s\"", "1"));

        // 参数编码， 固定值
        orderInfo.append(String.format("&_input_charset=\"%s\"", "utf-8"));

        // 设置未付款交易的超时时间
        orderInfo.append(String.format("&it_b_pay=\"%s\"", "30m"));

        // StringUtils.isEmpty treats both null and "" as empty, so with the default returnUrl of
        // "" no return_url pair is sent.
        if (!StringUtils.isEmpty(params.getReturnUrl())) {
            // 返回页面（选填）
            orderInfo.append(String.format("&return_url=\"%s\"", params.getReturnUrl()));
        }

        return orderInfo.toString();

    }

    /**
     * sign the order info. 对订单信息进行签名
     */
    public String sign(String content) {
        try {
            // Expects the private key as Base64 text of a PKCS#8-encoded RSA key.
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
                    Base64Utils.decode(params.getPrivateKey()));
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);

            // Signs the UTF-8 bytes of the whole order string with SHA-1 and RSA. The string
            // passed in must be exactly what pay() sends, or the signature will not match it.
            java.security.Signature signature = java.security.Signature
                    .getInstance("SHA1WithRSA");

            signature.initSign(priKey);
            signature.update(content.getBytes("UTF-8"));

            byte[] signed = signature.sign();
            // Returns the signature as Base64 text, which pay() then URL-encodes.
            return Base64Utils.encode(signed);
        } catch (Exception e) {
            // Any failure, such as bad Base64 or a wrong key format, is swallowed here and appears
            // only as a null return.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Adds the Alipay account and key fields to the order fields read from PaymentInfo: trade
     * number, subject, body, fee and notify URL.
     */
    public static class AlipayParams extends PaymentInfo {
        private String partner;
        private String sellerId;
        /**
         * Holds the Base64 PKCS#8 text that sign() decodes; OrderPayManager sets it to the result
         * of Cryptogram.crypt.
         */
        private String privateKey;
        private String publicKey;
        private String returnUrl = "";

        public void setPartner(String partner) {
            this.partner = partner;
        }

        public String getPartner() {
            return partner;
        }

        public void setSellerId(String sellerId) {
            this.sellerId = sellerId;
        }

        public String getSellerId() {
            return sellerId;
        }

        public String getReturnUrl() {
            return returnUrl;
        }

        public void setPrivateKey(String privateKey) {
            this.privateKey = privateKey;
        }

        public String getPrivateKey() {
            return privateKey;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

    }

}
