/*
 * Mutable holder for one voucher's detail, with a setter for every field so a parser can fill it
 * one value at a time. recordId, applicableCategory, storeLimitTips and useCouponTerminal have
 * setters but no getters, so nothing outside this class can read them back. Several types differ
 * from CashAddValueCouponModel: recordId is an int, while couponFrom and couponValue are Strings.
 */
package com.android.laidianyi.model;

/**
 * A voucher's details, filled by CouponDetailResult.
 */
public class CouponDetailModel {
    /**
     * Stays 0 until setRecordId is called; with no getter, it is only ever written.
     */
    private int recordId;
    /**
     * A String here, but an int in CashAddValueCouponModel.
     */
    private String couponFrom;
    private int couponType;
    private int alreadyIncrementCoupon;
    private int shareAddValue;
    private String couponCode;
    private String useRangeTips;
    /**
     * Kept as the received text, so arithmetic on it needs parsing, and an empty or non-numeric
     * value would fail at that point.
     */
    private String couponValue;
    /**
     * Times are strings as received; ordering them needs parsing.
     */
    private String endTime;
    private String startTime;
    private String title;
    private String applicableCategory;
    private String storeLimitTips;
    /**
     * The increment totals stay 0 until their setters run.
     */
    private int totalIncrementValue;
    private int totalIncrementCoupon;
    private String backPic;
    private int useCouponTerminal;
    private String useCouponTerminalTips;
    /**
     * Null until setStoreList is called, so readers must check it before iterating.
     */
    private StoreModel[] storeList;

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public String getCouponFrom() {
        return couponFrom;
    }

    public void setCouponFrom(String couponFrom) {
        this.couponFrom = couponFrom;
    }

    public int getCouponType() {
        return couponType;
    }

    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    public int getAlreadyIncrementCoupon() {
        return alreadyIncrementCoupon;
    }

    public void setAlreadyIncrementCoupon(int alreadyIncrementCoupon) {
        this.alreadyIncrementCoupon = alreadyIncrementCoupon;
    }

    public int getShareAddValue() {
        return shareAddValue;
    }

    public void setShareAddValue(int shareAddValue) {
        this.shareAddValue = shareAddValue;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getUseRangeTips() {
        return useRangeTips;
    }

    public void setUseRangeTips(String useRangeTips) {
        this.useRangeTips = useRangeTips;
    }

    public String getCouponValue() {
        return couponValue;
    }

    public void setCouponValue(String couponValue) {
        this.couponValue = couponValue;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setApplicableCategory(String applicableCategory) {
        this.applicableCategory = applicableCategory;
    }

    public void setStoreLimitTips(String storeLimitTips) {
        this.storeLimitTips = storeLimitTips;
    }

    public int getTotalIncrementValue() {
        return totalIncrementValue;
    }

    public void setTotalIncrementValue(int totalIncrementValue) {
        this.totalIncrementValue = totalIncrementValue;
    }

    public int getTotalIncrementCoupon() {
        return totalIncrementCoupon;
    }

    public void setTotalIncrementCoupon(int totalIncrementCoupon) {
        this.totalIncrementCoupon = totalIncrementCoupon;
    }

    public String getBackPic() {
        return backPic;
    }

    public void setBackPic(String backPic) {
        this.backPic = backPic;
    }

    public void setUseCouponTerminal(int useCouponTerminal) {
        this.useCouponTerminal = useCouponTerminal;
    }

    public String getUseCouponTerminalTips() {
        return useCouponTerminalTips;
    }

    public void setUseCouponTerminalTips(String useCouponTerminalTips) {
        this.useCouponTerminalTips = useCouponTerminalTips;
    }

    public StoreModel[] getStoreList() {
        return storeList;
    }

    /**
     * Stores the caller's array reference itself, so later changes to that array also show through
     * getStoreList.
     */
    public void setStoreList(StoreModel[] storeList) {
        this.storeList = storeList;
    }
}
