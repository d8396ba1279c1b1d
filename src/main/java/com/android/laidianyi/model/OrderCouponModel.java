/*
 * Serializable, read-only holder of one coupon name, so it can be serialized inside an OrderModel.
 */
package com.android.laidianyi.model;

import java.io.Serializable;

/**
 * A coupon used on an order (OrderModel.couponList).
 */
public class OrderCouponModel implements Serializable {
    private String couponName;

    public String getCouponName() {
        return couponName;
    }
}
