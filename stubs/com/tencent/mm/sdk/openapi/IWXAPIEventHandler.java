package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayResp;

/** Stand-in for the WeChat open SDK's answer handler. */
public interface IWXAPIEventHandler {
    /**
     * The real handler takes any BaseResp and also declares onReq.
     */
    void onResp(PayResp resp);
}
