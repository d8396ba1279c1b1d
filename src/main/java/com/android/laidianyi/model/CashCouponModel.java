/*
 * Holder for one coupon offered to the customer. Every field is read-only except isRecive, the
 * only field with a setter, so the received state can change on an existing object while the other
 * fields stay as loaded.
 */
package com.android.laidianyi.model;

/**
 * A coupon offered on the welfare screen (key couponList); isRecive is the received state.
 */
public class CashCouponModel {
    private String recordId;
    private int couponType;
    /**
     * A double, unlike CouponDetailModel's String value.
     */
    private double couponValue;
    private String title;
    private String startTime;
    private String endTime;
    private int isRecive;
    private int useCouponTerminal;

    public String getRecordId() {
        return recordId;
    }

    public int getCouponType() {
        return couponType;
    }

    public double getCouponValue() {
        return couponValue;
    }

    public String getTitle() {
        return title;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getIsRecive() {
        return isRecive;
    }

    /**
     * Changes this object in place, so every holder of the same reference, such as a list row,
     * sees the new value.
     */
    public void setIsRecive(int isRecive) {
        this.isRecive = isRecive;
    }

    public int getUseCouponTerminal() {
        return useCouponTerminal;
    }
}
