/*
 * Sends the user onward after a payment attempt, then finishes the host activity half a second
 * later. navigateAfterPayment opens the success page, refreshes the order lists and customer info,
 * and closes the cart pages. navigateAfterOrder opens the order detail instead.
 */
package com.android.laidianyi.pay;

import android.os.Handler;

import com.android.laidianyi.util.GoodsNavigator;
import com.android.laidianyi.common.MainNavigator;
import com.android.laidianyi.model.OrderModel;
import com.u1city.module.base.BaseActivity;

public class PayResultNavigator {
	public static void navigateAfterPayment(final BaseActivity activity, int scene, String orderNo, String orderId) {
		// Scene 0 also notifies the cart and refreshes home, while scene 1 only opens the page.
		// Any other scene opens nothing but still runs the refreshes below.
		switch (scene) {
			case 0:
				GoodsNavigator.openPaySuccess(activity, orderNo, 0);
				MainNavigator.notifyCartChanged(activity);
				MainNavigator.refreshHome(activity);
				break;
			case 1:
				GoodsNavigator.openPaySuccess(activity, orderNo, 1);
				break;
		}

		MainNavigator.refreshOrderList(activity, 0);
		MainNavigator.refreshOrderList(activity, 1);
		MainNavigator.refreshOrderList(activity, 2);
		// The me tab reloads the customer's info: points and order counts too.
		MainNavigator.refreshCustomerInfo(activity);

		MainNavigator.closeCartPages(activity);

		finishAfterDelay(activity);
	}

	public static void navigateAfterOrder(BaseActivity activity, OrderModel model) {
		// A null model returns before the delayed finish, so the host activity stays open.
		if (model == null) return;
		GoodsNavigator.openOrderDetail(activity, model);
		finishAfterDelay(activity);
	}

	private static void finishAfterDelay(final BaseActivity activity) {
		// Handler() binds to the calling thread's looper, so this must be called on a looper
		// thread such as the main thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				activity.finishAnimation();
			}
		}, 500L);
	}
}
