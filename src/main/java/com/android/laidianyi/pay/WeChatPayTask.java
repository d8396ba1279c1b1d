/*
 * Runs a WeChat Pay payment for one order. pay() checks that the WeChat app is installed and
 * registers a handler for WeChat's reply. On a background thread it then signs the unified order,
 * posts it as XML and reads the prepay id from the XML answer. Back on the main thread it builds a
 * second signed PayReq and sends it to the WeChat app. Every outcome, including a missing app or a
 * failed request, goes through finish(), which shows a toast and calls the callback; both
 * signatures use sign() over fields kept sorted in TreeMaps.
 */
package com.android.laidianyi.pay;

import android.os.Handler;
import android.os.Looper;
import android.util.Xml;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.u1city.module.base.BaseActivity;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * WeChat Pay for one order: asks WeChat Pay's unified-order service for a prepay id (request
 * signed with the merchant's API key), then hands the signed pay request to the WeChat app and
 * reports its answer through IPayCallBack (0 paid, -1 failed, -2 cancelled).
 */
public class WeChatPayTask {

    /**
     * Static and mutable: setUnifiedOrderUrl changes it for every task in the process, including
     * one already running, because requestPrepayId reads it when the request is made.
     */
    private static String unifiedOrderUrl = "https://api.mch.weixin.qq.com/pay/unifiedorder";

    private final BaseActivity activity;
    private final WeChatPayRequest request;
    private final IPayCallBack callback;
    /**
     * Bound to the main looper, so the second half of pay() runs on the UI thread, where the toast
     * and sendReq are called.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public WeChatPayTask(BaseActivity activity, WeChatPayRequest request, IPayCallBack callback) {
        this.activity = activity;
        this.request = request;
        this.callback = callback;
    }

    /** The unified-order service's address (a setting, like the shop server's). */
    public static void setUnifiedOrderUrl(String url) {
        unifiedOrderUrl = url;
    }

    public void pay() {
        final IWXAPI api = WXAPIFactory.createWXAPI(activity, request.appId);
        if (!api.isWXAppInstalled()) {
            // Fails at once without touching the network; the callback still receives -1.
            finish(-1, "请先安装微信客户端");
            return;
        }
        // The event handler is set before the background request starts, so no reply can arrive
        // before a handler is in place.
        api.registerApp(request.appId);
        api.setEventHandler(new IWXAPIEventHandler() {
            @Override
            public void onResp(PayResp resp) {
                // Maps WeChat's reply onto the IPayCallBack codes: ERR_OK gives 0, a user cancel
                // gives -2, and any other errCode gives -1.
                if (resp.errCode == PayResp.ERR_OK) {
                    finish(0, "支付成功");
                } else if (resp.errCode == PayResp.ERR_USER_CANCEL) {
                    finish(-2, "您取消了支付");
                } else {
                    finish(-1, "支付失败");
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread, because Android does not allow network calls on it.
                final String prepayId = requestPrepayId();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null prepay id and a false from sendReq both end as -1; when sendReq
                        // returns true, the final result arrives later through onResp.
                        if (prepayId == null || !api.sendReq(buildPayReq(prepayId))) {
                            finish(-1, "支付失败");
                        }
                    }
                });
            }
        }).start();
    }

    private void finish(int statusCode, String message) {
        // The toast always shows, even when callback is null.
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        if (callback != null) {
            callback.payCallBack(statusCode);
        }
    }

    /** Posts the signed unified order; null when the service refuses it or can't be reached. */
    private String requestPrepayId() {
        // A TreeMap keeps the keys in name order, which the signature needs; the XML is written in
        // the same order.
        Map<String, String> order = new TreeMap<>();
        order.put("appid", request.appId);
        order.put("mch_id", request.merchantId);
        order.put("nonce_str", nonce());
        order.put("body", request.getBody());
        order.put("out_trade_no", request.getOutTradeNo());
        order.put("total_fee", request.getTotalFee());
        order.put("spbill_create_ip", "127.0.0.1");
        order.put("notify_url", request.getNotifyUrl());
        order.put("trade_type", "APP");
        // The sign entry is added after signing, so it is not part of its own hash.
        order.put("sign", sign(order));
        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<String, String> e : order.entrySet()) {
            // Each value is wrapped in CDATA, so characters such as '<' or '&' in the body need no
            // escaping.
            xml.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue())
                    .append("]]></").append(e.getKey()).append('>');
        }
        xml.append("</xml>");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(unifiedOrderUrl).openConnection();
            conn.setDoOutput(true);
            // Ten-second connect and read limits; a timeout throws, is caught below and ends in
            // null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(xml.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            Map<String, String> answer = parseXml(new String(readAll(in), "UTF-8"));
            in.close();
            // Both return_code and result_code must be SUCCESS; otherwise the answer is dropped
            // and null is returned.
            if ("SUCCESS".equals(answer.get("return_code")) && "SUCCESS".equals(answer.get("result_code"))) {
                return answer.get("prepay_id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Signs the pay-request field names (partnerid, prepayid, package, noncestr, timestamp), not
     * the unified-order ones, with a fresh nonce.
     */
    private PayReq buildPayReq(String prepayId) {
        Map<String, String> fields = new TreeMap<>();
        fields.put("appid", request.appId);
        fields.put("partnerid", request.merchantId);
        fields.put("prepayid", prepayId);
        // The PayReq reads its values back from this map, so the fields sent and the fields signed
        // can't differ.
        fields.put("package", "Sign=WXPay");
        fields.put("noncestr", nonce());
        // Seconds since the epoch: for example, 1700000000123 ms becomes '1700000000'.
        fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        PayReq req = new PayReq();
        req.appId = request.appId;
        req.partnerId = request.merchantId;
        req.prepayId = prepayId;
        req.packageValue = fields.get("package");
        req.nonceStr = fields.get("noncestr");
        req.timeStamp = fields.get("timestamp");
        req.sign = sign(fields);
        return req;
    }

    /** WeChat Pay's signature: the fields sorted by name as k=v&..., then &key=apiKey, MD5 in upper case. */
    private String sign(Map<String, String> sortedFields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : sortedFields.entrySet()) {
            // Null or empty values are left out of the signed text. Example: {a=1, b=, c=x} signs
            // 'a=1&c=x&key=' followed by the API key.
            if (e.getValue() != null && e.getValue().length() > 0) {
                text.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        text.append("key=").append(request.apiKey);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
                // Two upper-case hex digits per byte give 32 characters for the 16-byte digest.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Every Java platform must provide MD5 and UTF-8, so this is not expected; the
            // exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static String nonce() {
        // Gives 32 hex characters from a random UUID with its dashes removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Stops at -1, the end of the stream; read returns 0 only for an empty buffer, and this
        // one holds 4096 bytes.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseXml(String xml) throws Exception {
        Map<String, String> map = new TreeMap<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        String name = null;
        // Flat reading: only the text directly under a start tag is kept, keyed by the tag name,
        // and a repeated name keeps its last text.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                name = parser.getName();
            } else if (event == XmlPullParser.TEXT && name != null) {
                map.put(name, parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                name = null;
            }
        }
        return map;
    }

    /** One order to pay by WeChat: the merchant's credentials and the order's fields (fee in fen). */
    public static class WeChatPayRequest extends PaymentInfo {
        /**
         * Private, yet WeChatPayTask reads these fields directly, as Java allows for a nested
         * class; there are setters only, so all three must be set before pay().
         */
        private String appId;
        /**
         * Used only for signing; it never goes into the XML or the PayReq.
         */
        private String apiKey;
        private String merchantId;

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setApiKey(String apiKey) {
            this.apiKey = apiKey;
        }

        public void setMerchantId(String merchantId) {
            this.merchantId = merchantId;
        }
    }
}
