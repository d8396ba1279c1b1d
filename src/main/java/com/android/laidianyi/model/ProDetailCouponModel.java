/*
 * Read-only coupon entry of a product detail: a name and an int couponType, which is 0 when never
 * filled.
 */
package com.android.laidianyi.model;

/**
 * A coupon shown on the product detail (ProDetailModel.couponList).
 */
public class ProDetailCouponModel {
    private String couponName;
    private int couponType;

    public String getCouponName() {
        return couponName;
    }

    public int getCouponType() {
        return couponType;
    }
}
