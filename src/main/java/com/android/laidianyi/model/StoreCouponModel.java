/*
 * Serializable holder for one coupon's text, so it can travel inside a serialized StoreOrderModel.
 */
package com.android.laidianyi.model;

import java.io.Serializable;

/**
 * A coupon used on a store order (StoreOrderModel.couponList).
 */
public class StoreCouponModel implements Serializable {
    private String couponInfo;

    public String getCouponInfo() {
        return couponInfo;
    }
}
