/*
 * Static mappings from status numbers to display texts, plus status checks; nothing keeps state.
 * The text methods fall back to an empty string or a generic text for unknown numbers. The list
 * checks let the list being shown (dataType) decide as well as the order's own status. Every
 * method that takes an OrderModel reads it directly, so the order must not be null.
 */
package com.android.laidianyi.util;

import com.android.laidianyi.model.OrderModel;

/**
 * Texts and checks for the status numbers of orders, refunds and returns.
 * <ul>
 * <li>orderStatus: 1 unpaid 待付款, 2 cancelled 已取消, 3 paid, to ship 待发货, 5 shipped 已发货;
 * other numbers show the backend's own text (OrderModel.status).</li>
 * <li>refundStatus: 0 none, 3 applied 退款中, 1 refunded 已退款, 2 cancelled 已取消.</li>
 * <li>returnGoodsStatus: -1 none, 0 applied 待商家处理, 1 agreed, goods to send back 待寄回商品,
 * 2 goods sent back 已寄回, 3 closed 已取消.</li>
 * <li>couponType: 1 代金券, 3 优惠券, 4 礼品券, 5 福利券.</li>
 * </ul>
 * The order lists' dataType is the orderStatus the list shows (0 all, 1, 3, 5).
 */
public class OrderStatusHelper {

    public static String getOrderStatusText(OrderModel order) {
        switch (order.getOrderStatus()) {
            case 1:
                return "待付款";
            case 2:
                return "已取消";
            case 3:
                return "待发货";
            case 5:
                return "已发货";
            default:
                // Numbers without a fixed text, e.g. 4, show the backend's status text. A null
                // text becomes an empty string, so callers never get null.
                return order.getStatus() == null ? "" : order.getStatus();
        }
    }

    public static String getRefundStatusText(int refundStatus) {
        switch (refundStatus) {
            case 1:
                return "已退款";
            case 2:
                return "已取消";
            case 3:
                return "退款中";
            // 0 (no refund) and any unknown number give an empty string, so the label shows
            // nothing.
            default:
                return "";
        }
    }

    public static String getReturnGoodsStatusText(int returnGoodsStatus) {
        switch (returnGoodsStatus) {
            case 0:
                return "待商家处理";
            case 1:
                return "待寄回商品";
            case 2:
                return "已寄回";
            case 3:
                return "已取消";
            // -1 (no return) and unknown numbers give an empty string.
            default:
                return "";
        }
    }

    public static String getCouponTypeText(int couponType) {
        switch (couponType) {
            case 1:
                return "代金券抵扣";
            case 3:
                return "优惠券抵扣";
            case 4:
                return "礼品券抵扣";
            case 5:
                return "福利券抵扣";
            default:
                // Types without their own text, such as 2, fall back to the generic discount
                // label.
                return "优惠抵扣";
        }
    }

    /** A return is under way or its goods are on their way back (0, 1, 2). */
    public static boolean isRejecting(OrderModel order) {
        int status = order.getReturnGoodsStatus();
        // -1 (no return) and 3 (closed) fall outside the range; e.g. status 2 gives true and 3
        // gives false.
        return status >= 0 && status <= 2;
    }

    /** A refund is applied for or done (3, 1); a cancelled one allows a new application. */
    public static boolean isRefunding(OrderModel order) {
        // 0 (none) and 2 (cancelled) give false.
        return order.getRefundStatus() == 3 || order.getRefundStatus() == 1;
    }

    /** Shipped: the order's status is 5, or it is listed in the shipped list. */
    public static boolean isShipped(int dataType, OrderModel order) {
        // In the shipped list (dataType 5) every order counts as shipped, whatever its own status.
        // In the all list (0), only status 5 counts.
        return dataType == 5 || order.getOrderStatus() == 5;
    }

    /** Paid and waiting to ship: the order's status is 3, or it is listed in the to-ship list. */
    public static boolean isWaitingShip(int dataType, OrderModel order) {
        // e.g. dataType 0 with status 3 gives true, and dataType 3 gives true for any status.
        return dataType == 3 || order.getOrderStatus() == 3;
    }
}
