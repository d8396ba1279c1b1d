/*
 * Read-only coupon of a cart item: its name and couponNum, which is kept as text rather than an
 * int, so any counting needs parsing first.
 */
package com.android.laidianyi.model;

/**
 * A coupon of a cart item (ShoppingCartGoodsInfoModel.couponList).
 */
public class ShoppingCartCouponModel {
    private String couponName;
    private String couponNum;

    public String getCouponName() {
        return couponName;
    }

    public String getCouponNum() {
        return couponNum;
    }
}
