/*
 * Serializable, read-only record of one in-store purchase, including the coupons applied to it.
 */
package com.android.laidianyi.model;

import java.io.Serializable;

/**
 * An order made in a store (key storeOrderList).
 */
public class StoreOrderModel implements Serializable {
    private String tmallShopName;
    private String storeName;
    private String time;
    /**
     * Money and points are doubles, so display code decides the rounding.
     */
    private double consumpMoney;
    private double integralNum;
    private String useCouponInfo;
    /**
     * The element type StoreCouponModel is itself Serializable, which keeps the whole order
     * serializable.
     */
    private StoreCouponModel[] couponList;

    public String getTmallShopName() {
        return tmallShopName;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getTime() {
        return time;
    }

    public double getConsumpMoney() {
        return consumpMoney;
    }

    public double getIntegralNum() {
        return integralNum;
    }

    public String getUseCouponInfo() {
        return useCouponInfo;
    }

    public StoreCouponModel[] getCouponList() {
        return couponList;
    }
}
