package com.tencent.mm.sdk.modelpay;

/** Stand-in for the WeChat open SDK's pay answer: errCode 0 paid, -1 failed, -2 cancelled. */
public class PayResp {

    public static final int ERR_OK = 0;
    public static final int ERR_COMM = -1;
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;
    public String errStr;
    public String prepayId;

    public PayResp(int errCode, String errStr, String prepayId) {
        this.errCode = errCode;
        this.errStr = errStr;
        this.prepayId = prepayId;
    }
}
