/*
 * Read-only holder for one voucher, Serializable so the whole object can be passed between
 * components. Every field is a String or a primitive, so default serialization covers all of them.
 * Field types differ from CouponDetailModel: recordId and couponFrom types and couponValue's type
 * all change between the two.
 */
package com.android.laidianyi.model;

import java.io.Serializable;

/**
 * A voucher of the customer's voucher lists (key couponList).
 */
public class CashAddValueCouponModel implements Serializable {
    /**
     * A String here, while CouponDetailModel keeps recordId as an int, so converting between the
     * two needs parsing.
     */
    private String recordId;
    private int couponType;
    private String couponCode;
    /**
     * A double, so display formatting is left to the caller.
     */
    private double couponValue;
    /**
     * An int here but a String in CouponDetailModel.
     */
    private int couponFrom;
    private String title;
    private String subTitle;
    /**
     * Start and end times are kept as received text; comparing them needs parsing.
     */
    private String startTime;
    private String endTime;
    /**
     * An int code whose meanings come from the data; nothing in this class interprets it.
     */
    private int status;
    private String backPic;
    private int useCouponTerminal;
    private String useCouponTerminalTips;
    private String useRangeTips;
    private String applicableCategory;
    /**
     * The increment counts and values stay 0 when the data omits them.
     */
    private int alreadyIncrementCoupon;
    private int totalIncrementCoupon;
    private int totalIncrementValue;
    private int shareAddValue;

    public String getRecordId() {
        return recordId;
    }

    public int getCouponType() {
        return couponType;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public double getCouponValue() {
        return couponValue;
    }

    public int getCouponFrom() {
        return couponFrom;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getStatus() {
        return status;
    }

    public String getBackPic() {
        return backPic;
    }

    public int getUseCouponTerminal() {
        return useCouponTerminal;
    }

    public String getUseCouponTerminalTips() {
        return useCouponTerminalTips;
    }

    public String getUseRangeTips() {
        return useRangeTips;
    }

    public String getApplicableCategory() {
        return applicableCategory;
    }

    public int getAlreadyIncrementCoupon() {
        return alreadyIncrementCoupon;
    }

    public int getTotalIncrementCoupon() {
        return totalIncrementCoupon;
    }

    public int getTotalIncrementValue() {
        return totalIncrementValue;
    }

    public int getShareAddValue() {
        return shareAddValue;
    }
}
