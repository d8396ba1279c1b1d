/*
 * Serializable holder whose fields are all Strings, so default serialization covers every one of
 * them. One type carries both shipment fields (express name and number, receiver details) and
 * trace fields (expressInfo, expressTime). Any field the data omits stays null, so readers check
 * each field they show.
 */
package com.android.laidianyi.model;

import java.io.Serializable;

/**
 * A return shipment with its receiver, or one step of a logistics trace (key expressList).
 */
public class ExpressInfoModel implements Serializable {
    private String expressName;
    private String expressNo;
    private String remark;
    private String receiverName;
    private String receiverMobile;
    private String receiverAddress;
    private String receiverRemark;
    /**
     * Trace text and its time are kept as received strings; ordering entries by time needs
     * parsing.
     */
    private String expressInfo;
    private String expressTime;

    public String getExpressName() {
        return expressName;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public String getRemark() {
        return remark;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getReceiverMobile() {
        return receiverMobile;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public String getReceiverRemark() {
        return receiverRemark;
    }

    public String getExpressInfo() {
        return expressInfo;
    }

    public String getExpressTime() {
        return expressTime;
    }
}
