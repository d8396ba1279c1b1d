/*
 * sendReq takes only a PayReq here, where the real SDK's takes any BaseReq.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat open SDK's API object. The real SDK answers through the app's
 * WXPayEntryActivity; this one hands the answer to the handler set with setEventHandler.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    void setEventHandler(IWXAPIEventHandler handler);

    /** Sends the order to WeChat; false when it cannot be sent (no WeChat, app not registered, bad order). */
    boolean sendReq(PayReq req);
}
