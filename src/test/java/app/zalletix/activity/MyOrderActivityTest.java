/*
 * Robolectric tests of the order screens opened from the Me tab. Each test starts the backend with
 * a customer logged in through ShopFlow and begins on MainActivity showing the Me tab.
 * MyOrderActivity keeps one fragment per status in a ViewPager, and page finds a page's fragment
 * by the tag the pager gives it. Answers come back asynchronously, so texts are searched with
 * ShopFlow.find inside waits.
 */
package app.zalletix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import app.zalletix.a15300.R;

import com.android.laidianyi.widget.ConfirmDialog;
import com.u1city.stub.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My orders from the Me tab: the lists by status, store purchases, an order's detail, cancel, parcel. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {

    private BackendStub backend;
    /**
     * Already on the Me tab; each test starts by tapping one of its order rows.
     */
    private MainActivity main;

    @Before
    public void start() throws Exception {
        backend = ShopFlow.startLoggedIn();
        main = ShopFlow.meTab();
    }

    @After
    public void stop() {
        backend.stop();
    }

    private View page(MyOrderActivity orders, int position) {
        ViewPager pager = (ViewPager) orders.findViewById(R.id.activity_my_order_viewpager);
        // The tag android:switcher:<pager id>:<position> is how FragmentPagerAdapter tags its
        // pages, so this finds a page without asking the adapter. The page must already have been
        // created for a fragment to exist under that tag.
        Fragment fragment = orders.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        return fragment.getView();
    }

    @Test
    public void listsOrdersByStatusAndStorePurchases() throws Exception {
        main.findViewById(R.id.rl_payment).performClick();
        final MyOrderActivity orders = ShopFlow.follow(main, MyOrderActivity.class);
        // The to-pay row opens the pager on page 1.
        assertEquals(1, ((ViewPager) orders.findViewById(R.id.activity_my_order_viewpager)).getCurrentItem());
        ShopFlow.waitFor("orders to pay", () -> ShopFlow.find(page(orders, 1), "订单金额：￥188.00") != null);
        assertTrue(ShopFlow.find(page(orders, 1), "付款") != null);
        assertTrue(ShopFlow.find(page(orders, 1), "订单金额：￥238.00") == null); // paid, to ship: not to pay
        // Page 0 lists every status, so the paid order shows there.
        ShopFlow.waitFor("all orders", () -> ShopFlow.find(page(orders, 0), "订单金额：￥238.00") != null);

        // The right tab switches to store purchases; that purchase's action button then opens its
        // consumption detail.
        orders.findViewById(R.id.right_tab_tv).performClick();
        ShopFlow.waitFor("store purchases", () -> ShopFlow.shows(orders, "西湖店"));
        orders.findViewById(R.id.item_order_offline_action_btn).performClick();
        ConsumeDetailActivity detail = ShopFlow.follow(orders, ConsumeDetailActivity.class);
        assertEquals("￥356.00", ShopFlow.text(detail, R.id.activity_consume_detail_price_tv));
        assertEquals("悦品生活 - 西湖店", ShopFlow.text(detail, R.id.activity_consume_detail_consume_store_tv));
    }

    @Test
    public void aRecreatedOrderListKeepsEachPagesStatus() throws Exception {
        main.findViewById(R.id.rl_payment).performClick();
        // Built from the intent the row started and kept as a controller, so that recreate can be
        // called on it.
        ActivityController<MyOrderActivity> screen = Robolectric.buildActivity(MyOrderActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        screen.recreate(); // turned, or brought back after the process was dropped
        final MyOrderActivity orders = screen.get();
        // After recreate, page 1 must still hold only orders to pay, which shows each page kept
        // its status through the saved state.
        ShopFlow.waitFor("orders to pay", () -> ShopFlow.find(page(orders, 1), "订单金额：￥188.00") != null);
        assertTrue(ShopFlow.find(page(orders, 1), "订单金额：￥238.00") == null); // paid, to ship: not to pay
    }

    @Test
    public void anOrderOpenedByIdTakesStatusBroadcastsBeforeItIsLoaded() throws Exception {
        backend.stop(); // the order's request does not get through
        Intent byId = new Intent(main, OrderDetailActivity.class); // as the refund's detail opens its order
        byId.putExtra("orderId", "30003");
        byId.putExtra("orderType", "0");
        // Opened only by id and type, so nothing is loaded yet when the two broadcasts arrive.
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, byId).setup().get();
        detail.sendBroadcast(new Intent("ACTION_CHANGE_ORDER_TO_SEND"));
        detail.sendBroadcast(new Intent("ORDER_REFUND_APPLY_SUCCESS"));
        // Runs the queued broadcast handlers, after which the screen must still be open.
        ShopFlow.idle();
        assertFalse(detail.isFinishing());
        // Started again so that the @After stop has a running backend to stop.
        backend = ShopFlow.startBackend();
    }

    @Test
    public void showsAnOrderAndCancelsItAfterConfirming() throws Exception {
        main.findViewById(R.id.rl_order).performClick();
        final MyOrderActivity orders = ShopFlow.follow(main, MyOrderActivity.class);
        ShopFlow.waitFor("all orders", () -> ShopFlow.find(page(orders, 0), "订单金额：￥188.00") != null);
        // Opens the order whose amount is 188.00; its detail must read NO30001.
        ShopFlow.tapRow(page(orders, 0), "订单金额：￥188.00");
        OrderDetailActivity detail = ShopFlow.follow(orders, OrderDetailActivity.class);
        assertEquals("订单编号：NO30001", ShopFlow.text(detail, R.id.activity_order_detail_num_tv));
        assertEquals("取消订单", ShopFlow.text(detail, R.id.activity_order_detail_action_tv));

        detail.findViewById(R.id.activity_order_detail_action_tv).performClick();
        // The test keeps this dialog and presses its right button after the second tap, so that
        // tap is expected to show the same dialog again.
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        dialog.getLeftButton().performClick(); // changed my mind: the order stays
        assertFalse(dialog.isShowing());
        // The left button closes the dialog and leaves the status ending in the to-pay text.
        assertTrue(ShopFlow.text(detail, R.id.activity_order_detail_status_tv).endsWith("待付款"));

        detail.findViewById(R.id.activity_order_detail_action_tv).performClick();
        dialog.getRightButton().performClick();
        // The cancel answer comes from the backend, so the test waits for the toast. After it, the
        // status must end in cancelled and the action button must be gone.
        ShopFlow.waitFor("the cancel", () -> "订单取消成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShopFlow.text(detail, R.id.activity_order_detail_status_tv).endsWith("已取消"));
        assertEquals(View.GONE, detail.findViewById(R.id.activity_order_detail_action_tv).getVisibility());
    }

    @Test
    public void tracksTheParcelOfAShippedOrder() throws Exception {
        main.findViewById(R.id.rl_delivery).performClick();
        final MyOrderActivity orders = ShopFlow.follow(main, MyOrderActivity.class);
        // The delivery row opens page 3, the shipped orders; the test waits until that page shows
        // the parcel-tracking button.
        ShopFlow.waitFor("shipped orders", () -> ShopFlow.find(page(orders, 3), "查看物流") != null);
        ShopFlow.find(page(orders, 3), "查看物流").performClick();
        LogisticsDetailActivity parcel = ShopFlow.follow(orders, LogisticsDetailActivity.class);
        // The trace is loaded after the screen opens, so the test waits for its latest step before
        // checking the earlier one.
        ShopFlow.waitFor("the trace", () -> ShopFlow.shows(parcel, "运输中，到达杭州"));
        assertTrue(ShopFlow.shows(parcel, "已发出"));
    }
}
