/*
 * Each test starts a logged-in BackendStub, opens the cart from the Me tab's cart icon and waits
 * for the T-shirt row. It then taps the cart's views and reads toasts, dialogs, texts and started
 * intents. The backend field is the one @After stops, so a test that restarts the backend stores
 * the new one there. Quantity changes and deletion go through the mode tv_rightBtn switches to;
 * without it, the bottom button checks out.
 */
package app.zalletix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import app.zalletix.a15300.R;

import com.android.laidianyi.model.RequestParamsModel;
import com.u1city.stub.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart, opened from the Me tab: items, selection and totals, quantities, delete, check-out. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartActivityTest {

    private BackendStub backend;
    private MainActivity main;
    private ShoppingCartActivity cart;

    @Before
    public void openCart() throws Exception {
        backend = ShopFlow.startLoggedIn();
        main = ShopFlow.meTab();
        reopen();
    }

    /**
     * Taps the cart icon on the same MainActivity and follows the started intent. Each call builds
     * a new ShoppingCartActivity that loads the cart again, and cart then points at the new
     * screen.
     */
    private void reopen() throws Exception {
        main.findViewById(R.id.iv_cart).performClick();
        cart = ShopFlow.follow(main, ShoppingCartActivity.class);
        ShopFlow.waitFor("the cart", () -> ShopFlow.shows(cart, "纯棉圆领T恤"));
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void showsItemsSelectsAllWithTotalsAndClearsDisabledItems() throws Exception {
        assertTrue(ShopFlow.shows(cart, "旧款针织衫")); // off sale: in the disabled footer
        // two T-shirts, as the cart opens again: the saving is ￥10.00 a unit
        cart.findViewById(R.id.tv_rightBtn).performClick();
        // The quantity starts at 1, so one tap on plus gives 2.
        cart.findViewById(R.id.iv_goods_num_jia).performClick();
        ShopFlow.waitFor("quantity 2", () -> "2".equals(ShopFlow.text(cart, R.id.tv_edit_goods_num)));
        // Reopened so the totals come from a fresh load that holds quantity 2, not from the screen
        // that was edited.
        reopen();
        cart.findViewById(R.id.ll_full_checked).performClick();
        ShopFlow.idle();
        assertEquals("合计：￥178.00", ShopFlow.text(cart, R.id.tv_total_goods_price));
        assertEquals("已省￥20.00", ShopFlow.text(cart, R.id.tvSaveUpTotalPrice));

        // Clearing the disabled items must leave the T-shirt, which is on sale, in place.
        cart.findViewById(R.id.tv_clear_disable_goods).performClick();
        ShopFlow.waitFor("the disabled item cleared", () -> !ShopFlow.shows(cart, "旧款针织衫"));
        assertTrue(ShopFlow.shows(cart, "纯棉圆领T恤"));
    }

    @Test
    public void changesTheQuantityWithinOneAndThePurchaseLimit() throws Exception {
        cart.findViewById(R.id.tv_rightBtn).performClick();
        ShopFlow.idle();
        // At quantity 1, minus is refused with a toast; the loop below relies on the quantity
        // still being 1.
        cart.findViewById(R.id.iv_goods_num_jian).performClick();
        assertEquals("亲，宝贝不能再减了哦", ShadowToast.getTextOfLatestToast());
        // Each plus waits for its quantity to show before the next tap, so the taps go out one at
        // a time: four taps take 1 to 5.
        for (int n = 2; n <= 5; n++) {
            cart.findViewById(R.id.iv_goods_num_jia).performClick();
            // Copied into an effectively final local so the lambda can capture it, since n changes
            // each round.
            final String shown = String.valueOf(n);
            ShopFlow.waitFor("quantity " + n, () -> shown.equals(ShopFlow.text(cart, R.id.tv_edit_goods_num)));
        }
        // A tap past 5 is refused with the purchase-limit toast, and the quantity is read at once
        // and must still be 5.
        cart.findViewById(R.id.iv_goods_num_jia).performClick();
        assertEquals("已达到限购数量，不能购买更多了哦", ShadowToast.getTextOfLatestToast());
        assertEquals("5", ShopFlow.text(cart, R.id.tv_edit_goods_num));
    }

    @Test
    public void deletesTheSelectedItemsAfterConfirming() throws Exception {
        cart.findViewById(R.id.tv_rightBtn).performClick();
        // With nothing selected, the delete button only shows a toast.
        cart.findViewById(R.id.tv_shopping_cart_btn).performClick();
        assertEquals("请选择要删除的商品哦~", ShadowToast.getTextOfLatestToast());

        // Selects the single item; the next tap then shows a confirmation dialog whose tv_ok
        // deletes.
        cart.findViewById(R.id.cb_goods_info_check_box).performClick();
        cart.findViewById(R.id.tv_shopping_cart_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // tv_ok belongs to the dialog's own layout, so it is found through the dialog window, not
        // the activity.
        confirm.getWindow().findViewById(R.id.tv_ok).performClick();
        ShopFlow.waitFor("the item deleted", () -> !ShopFlow.shows(cart, "纯棉圆领T恤"));
    }

    @Test
    public void theDeleteConfirmationDismissedByBackLeavesDeleteWorking() throws Exception {
        cart.findViewById(R.id.tv_rightBtn).performClick();
        cart.findViewById(R.id.cb_goods_info_check_box).performClick();
        cart.findViewById(R.id.tv_shopping_cart_btn).performClick();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        first.onBackPressed(); // changed my mind
        ShopFlow.idle();
        cart.findViewById(R.id.tv_shopping_cart_btn).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed confirmation must not block a new one: the second tap builds a fresh dialog,
        // and its OK still deletes.
        assertNotSame(first, again);
        again.getWindow().findViewById(R.id.tv_ok).performClick();
        ShopFlow.waitFor("the item deleted", () -> !ShopFlow.shows(cart, "纯棉圆领T恤"));
    }

    @Test
    public void settlingAgainWorksAfterTheCalculationFailedOnTheNetwork() throws Exception {
        cart.findViewById(R.id.cb_goods_info_check_box).performClick();
        backend.stop();
        cart.findViewById(R.id.tv_shopping_cart_btn).performClick();
        ShopFlow.waitFor("the failure shown", () -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        backend = ShopFlow.startBackend(); // the network is back
        // Same selection, same button: a new request must go out and open the order page, or
        // waitFor times out.
        cart.findViewById(R.id.tv_shopping_cart_btn).performClick();
        ShopFlow.waitFor("the order page", () -> Shadows.shadowOf(cart).peekNextStartedActivity() != null);
    }

    @Test
    public void checksOutTheSelectedItemsToTheOrderPage() throws Exception {
        // Outside the delete mode this button checks out; with nothing selected it only shows a
        // toast and starts nothing.
        cart.findViewById(R.id.tv_shopping_cart_btn).performClick();
        assertEquals("请选择要结算的商品哦~", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(cart).peekNextStartedActivity());

        cart.findViewById(R.id.cb_goods_info_check_box).performClick();
        cart.findViewById(R.id.tv_shopping_cart_btn).performClick();
        // peek leaves the intent queued, so getNextStartedActivity below still reads it.
        ShopFlow.waitFor("the order page", () -> Shadows.shadowOf(cart).peekNextStartedActivity() != null);
        Intent orderPage = Shadows.shadowOf(cart).getNextStartedActivity();
        assertEquals(U1CityWebViewActivity.class.getName(), orderPage.getComponent().getClassName());
        // The order page's load URL lists each chosen cart item, here cartItemId 1 marked checked.
        // The URL is the assertion message, so a failure prints it.
        RequestParamsModel page = (RequestParamsModel) orderPage.getSerializableExtra("catalog");
        assertTrue(page.getLoadUrl(), page.getLoadUrl().contains("storeCartItems[0].cartItemId=1&storeCartItems[0].checked=true"));
    }
}
