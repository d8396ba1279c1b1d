/*
 * Static helpers that tell other screens about changes through broadcasts limited to this app's
 * package, plus one that brings the main activity back to the front. Each public method builds an
 * intent with a fixed action and extras and passes it to send(). The action strings and extra keys
 * here must match what the receivers register for. Some actions are public constants that
 * receivers can reference; the others are literals written only in this class.
 */
package com.android.laidianyi.common;

import android.app.Activity;
import android.content.Intent;

import app.zalletix.activity.MainActivity;

/**
 * Tells the main screen and the open lists what changed, by in-app broadcasts:
 * <ul>
 * <li>order lists: "action_refresh_order" with EXTRA_ORDER_TAB_ID (OrderFragment reloads the page
 * of that tab: 0 all, 1 unpaid, 2 to ship, 3 shipped); "ACTION_CHANGE_ORDER_TAB" makes
 * MyOrderActivity show a tab;</li>
 * <li>cart badge and cart page: "ACTION_REFRESH_SHOP_CAR_NUM" and "REFRESH_SHOPPING_CART";
 * ACTION_CLOSE_CART_PAGES closes the cart page;</li>
 * <li>home tab "ACTION_REFRESH_CUSTOMER_HOME"; me tab (customer info, points, order counts)
 * "ACTION_REFRESH_ME";</li>
 * <li>refund/return applied: "ORDER_REFUND_APPLY_SUCCESS" plus "REFRESH_RETURN_GOODS_DETAIL"
 * (return) or "REFRESH_REFUND_DETAIL" (refund);</li>
 * <li>main tab switch: ACTION_SWITCH_MAIN_TAB with EXTRA_MAIN_TAB (MainActivity's tab index).</li>
 * </ul>
 */
public class MainNavigator {

    public static final String ACTION_SWITCH_MAIN_TAB = "ACTION_SWITCH_MAIN_TAB";
    public static final String EXTRA_MAIN_TAB = "EXTRA_MAIN_TAB";
    public static final String ACTION_CLOSE_CART_PAGES = "ACTION_CLOSE_CART_PAGES";
    /**
     * Shared by the refresh and tab-switch broadcasts; its value is an order tab index from 0 to
     * 3.
     */
    public static final String EXTRA_ORDER_TAB_ID = "EXTRA_ORDER_TAB_ID";

    /** Reloads the order list page of the tab (0 all, 1 unpaid, 2 to ship, 3 shipped). */
    public static void refreshOrderList(Activity activity, int tab) {
        send(activity, new Intent("action_refresh_order").putExtra(EXTRA_ORDER_TAB_ID, tab));
    }

    /** Makes an open MyOrderActivity show the tab. */
    public static void switchOrderListTab(Activity activity, int tab) {
        send(activity, new Intent("ACTION_CHANGE_ORDER_TAB").putExtra(EXTRA_ORDER_TAB_ID, tab));
    }

    /** The cart changed: the badges recount and an open cart page reloads. */
    public static void notifyCartChanged(Activity activity) {
        send(activity, new Intent("ACTION_REFRESH_SHOP_CAR_NUM"));
        // Two separate broadcasts, because the badge recount and the cart page reload listen for
        // different actions.
        send(activity, new Intent("REFRESH_SHOPPING_CART"));
    }

    /** Closes the cart page once its goods are paid for. */
    public static void closeCartPages(Activity activity) {
        send(activity, new Intent(ACTION_CLOSE_CART_PAGES));
    }

    public static void refreshHome(Activity activity) {
        send(activity, new Intent("ACTION_REFRESH_CUSTOMER_HOME"));
    }

    /** The me tab reloads the customer's info, points and order counts. */
    public static void refreshCustomerInfo(Activity activity) {
        send(activity, new Intent("ACTION_REFRESH_ME"));
    }

    /**
     * A return (reasonType 0) or refund (1) was applied for or edited: the order detail and the
     * return or refund detail reload. The id (goods id or money id) travels as extra "refund_id".
     */
    public static void notifyRefundSubmitted(Activity activity, int reasonType, String refundId) {
        send(activity, new Intent("ORDER_REFUND_APPLY_SUCCESS").putExtra("refund_id", refundId));
        // Any reasonType other than 0 is treated as a refund.
        String detail = reasonType == 0 ? "REFRESH_RETURN_GOODS_DETAIL" : "REFRESH_REFUND_DETAIL";
        send(activity, new Intent(detail).putExtra("refund_id", refundId));
    }

    public static void openStoreHome(Activity activity) {
        // Same action as openCategory; only the tab index extra differs.
        send(activity, new Intent(ACTION_SWITCH_MAIN_TAB).putExtra(EXTRA_MAIN_TAB, MainActivity.TAB_HOME));
    }

    public static void openCategory(Activity activity) {
        send(activity, new Intent(ACTION_SWITCH_MAIN_TAB).putExtra(EXTRA_MAIN_TAB, MainActivity.TAB_GOODS));
    }

    /** Brings the main screen back to the front, closing every page above it (the caller too). */
    public static void closeOthers(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TOP finishes the activities above an existing MainActivity, and SINGLE_TOP makes
        // that instance receive the intent in onNewIntent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    private static void send(Activity activity, Intent intent) {
        // Limiting the broadcast to this package keeps receivers in other apps from getting it.
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
    }
}
