package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask. There is no Alipay here, so pay answers the way the SDK
 * answers a payment the user did not make: resultStatus 6001 (cancelled). An order without a
 * signature is refused with 4000. Only a test may make the next payment answer another status
 * (e.g. "9000", paid) through {@link #setNextResultStatus(String)}.
 */
public class PayTask {

    private static String nextResultStatus;
    private static String lastPayInfo;

    /**
     * The activity is ignored in this stub; the Alipay SDK's PayTask uses it to open its payment
     * screen.
     */
    public PayTask(Activity activity) {
    }

    /** A test's choice of the status the next pay answers; used once. */
    public static synchronized void setNextResultStatus(String status) {
        nextResultStatus = status;
    }

    /** The order string of the last pay call. */
    public static synchronized String getLastPayInfo() {
        return lastPayInfo;
    }

    public String pay(String payInfo) {
        String status;
        String memo;
        synchronized (PayTask.class) {
            lastPayInfo = payInfo;
            status = nextResultStatus;
            nextResultStatus = null;
        }
        if (payInfo == null || !payInfo.contains("&sign=")) {
            status = "4000";
            memo = "订单支付失败";
        } else if (status == null) {
            status = "6001";
            memo = "用户中途取消";
        } else {
            memo = "";
        }
        String result = "9000".equals(status) ? payInfo + "&success=\"true\"" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
