/*
 * Read-only pair of an int reasonId and its remark text; OrderModel also holds an int reasonId
 * under the same name.
 */
package com.android.laidianyi.model;

/**
 * A refund reason (key refundResonList).
 */
public class RefundCauseModel {
    private int reasonId;
    private String reasonRemark;

    public int getReasonId() {
        return reasonId;
    }

    public String getReasonRemark() {
        return reasonRemark;
    }
}
