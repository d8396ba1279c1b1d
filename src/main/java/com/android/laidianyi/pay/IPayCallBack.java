/*
 * Single-method callback through which a payment channel reports its integer outcome.
 */
package com.android.laidianyi.pay;

/**
 * Result of a third-party payment: 0 paid, -1 failed or still being confirmed, -2 cancelled.
 */
public interface IPayCallBack {

    void payCallBack(int statusCode);
}
