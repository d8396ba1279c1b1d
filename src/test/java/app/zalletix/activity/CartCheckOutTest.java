/*
 * Drives the shopping cart through check-out with Robolectric, each test first reshaping the
 * backend's seed data through openCart's tweak and then tapping the real cart screen. The first
 * test walks one cart through three check-outs: one refused for stock and limit, one warned of a
 * new price, and one accepted into the order web page. The second turns on cross-border trading,
 * so the cart splits into a bonded group and a merchant group, each with its own settle button and
 * rules. openCart sets backend and cart for each test, and stop ends the backend after it.
 */
package app.zalletix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.u1city.stub.backend.BackendStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;

/**
 * Check-out answers the backend gives when the goods changed after they went into the cart (stock
 * sold, a limit, a new price), and the cross-border cart's groups, each with its own settle bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // every row of the cart on the screen
public class CartCheckOutTest {

    /**
     * Set by openCart, so every test must call openCart before stop runs after it.
     */
    private BackendStub backend;
    private ShoppingCartActivity cart;

    /** Opens the cart from the Me tab, over the seed data as tweak leaves it for customer 101. */
    private void openCart(Consumer<JsonObject> tweak) throws Exception {
        backend = ShopFlow.withData(tweak, ShopFlow::startLoggedIn);
        MainActivity main = ShopFlow.meTab();
        main.findViewById(R.id.iv_cart).performClick();
        cart = ShopFlow.follow(main, ShoppingCartActivity.class);
        // Waiting for the T-shirt's title makes sure the cart list has loaded before a test taps
        // anything.
        ShopFlow.waitFor("the cart", () -> ShopFlow.shows(cart, "纯棉圆领T恤"));
    }

    private static JsonObject goods(JsonObject data, int index) {
        return data.getAsJsonArray("goods").get(index).getAsJsonObject();
    }

    /**
     * Appends a cart row for customer 101 in store 2001 with skuId "0"; id becomes itemCartId and
     * itemId the goods held, so addToCart(data, "3", "3", 3) puts three of goods 3 in the cart.
     */
    private static void addToCart(JsonObject data, String id, String itemId, int num) {
        JsonObject item = new JsonObject();
        item.addProperty("itemCartId", id);
        item.addProperty("customerId", 101);
        item.addProperty("localItemId", itemId);
        item.addProperty("skuId", "0");
        item.addProperty("itemNum", num);
        item.addProperty("storeId", "2001");
        data.getAsJsonArray("cart").add(item);
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void refusesShortStockAndOverLimitItemsThenChangedPrices() throws Exception {
        openCart(data -> {
            // The white T-shirt (4 in the cart) has 2 left; 3 serums are over their limit of 2;
            // the jeans went in at 169.00 and cost 179.00 now.
            goods(data, 0).getAsJsonArray("itemInfoList").get(0).getAsJsonObject().addProperty("quantity", 2);
            // Cart entry 0 is the T-shirt row; 4 wanted against 2 in stock makes the backend
            // refuse it.
            data.getAsJsonArray("cart").get(0).getAsJsonObject().addProperty("itemNum", 4);
            addToCart(data, "3", "3", 3);
            addToCart(data, "4", "2", 1);
            // Only cart entry 3 gets the older memberPrice, so only one row should be reported as
            // repriced.
            data.getAsJsonArray("cart").get(3).getAsJsonObject().addProperty("memberPrice", "169.00");
        });
        assertTrue(ShopFlow.shows(cart, "仅剩2件"));
        // Selects every row, so the short and over-limit items are part of the first check-out.
        cart.findViewById(R.id.ll_full_checked).performClick();
        cart.findViewById(R.id.tv_shopping_cart_btn).performClick();
        // The refused-items dialog is recognised by its list, since getLatestDialog may still be
        // null or another dialog while the answer is pending.
        ShopFlow.waitFor("the refused items", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_disabled_pro_list_ll) != null);
        Dialog refused = ShadowDialog.getLatestDialog();
        View list = refused.findViewById(R.id.dialog_disabled_pro_list_ll);
        assertNotNull(ShopFlow.find(list, "库存不足，仅剩2件"));
        assertNotNull(ShopFlow.find(list, "超过限购数量，限购2件"));
        // Confirming leads the cart to lower the T-shirt to 2 and reload, which the next wait
        // checks.
        refused.findViewById(R.id.dialog_disabled_pro_sure_tv).performClick();
        // The short item was lowered to what is left.
        ShopFlow.waitFor("the quantity lowered", () -> ShopFlow.shows(cart, "X2") && !ShopFlow.shows(cart, "仅剩2件"));
        reloaded();

        // Ticks the jeans row only, the one whose stored price no longer matches.
        tapCheckBox("直筒牛仔裤");
        cart.findViewById(R.id.tv_shopping_cart_btn).performClick();
        // Any dialog other than the refused one counts, because getLatestDialog keeps answering
        // the dismissed dialog until a new one opens.
        ShopFlow.waitFor("the price change", () -> ShadowDialog.getLatestDialog() != refused);
        Dialog changed = ShadowDialog.getLatestDialog();
        // The price warning reuses the refused-items layout, so its title is what tells the two
        // answers apart.
        assertEquals("部分商品金额有变化", ((TextView) changed.findViewById(R.id.dialog_disabled_pro_title_tv)).getText().toString());
        assertNotNull(ShopFlow.find(changed.findViewById(R.id.dialog_disabled_pro_list_ll), "价格有变化，现价￥179.00"));
        changed.findViewById(R.id.dialog_disabled_pro_sure_tv).performClick();
        reloaded();

        // Ticked again after the confirm's reload; this time the backend takes the new price and
        // the order page starts.
        tapCheckBox("直筒牛仔裤");
        cart.findViewById(R.id.tv_shopping_cart_btn).performClick();
        // peekNextStartedActivity leaves the intent queued for getNextStartedActivity on the next
        // line.
        ShopFlow.waitFor("the order page", () -> Shadows.shadowOf(cart).peekNextStartedActivity() != null);
        assertEquals(U1CityWebViewActivity.class.getName(), Shadows.shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void groupsACrossBorderCartAndSettlesEachGroup() throws Exception {
        openCart(data -> {
            data.getAsJsonObject("business").addProperty("isCrossBorderBusiness", 1);
            // The customs cap the bonded group's total is checked against.
            data.getAsJsonObject("business").addProperty("maxCrossBorderProductAmount", "400");
            addToCart(data, "3", "3", 2);
        });
        assertTrue(ShopFlow.shows(cart, "商家发货"));
        // llytNoTariffOperation stays GONE in the grouped cart, where each group has its own
        // settle button.
        assertEquals(View.GONE, cart.findViewById(R.id.llytNoTariffOperation).getVisibility());

        // Two serums (2 x 238.00) are over the customs cap of 400: this group can't settle.
        View bonded = row("保税仓发货");
        // Selecting the bonded group is what brings up tvBondedTip and disables tvSettlement; the
        // count is of pieces, so the two serums read 已选2件商品.
        bonded.findViewById(R.id.checkBox).performClick();
        assertEquals("已选2件商品", ((TextView) bonded.findViewById(R.id.tvSelectProNum)).getText().toString());
        assertEquals(View.VISIBLE, bonded.findViewById(R.id.tvBondedTip).getVisibility());
        assertTrue(!bonded.findViewById(R.id.tvSettlement).isEnabled());

        View merchant = row("商家发货");
        merchant.findViewById(R.id.checkBox).performClick();
        // The merchant group is under the cap, so its settle button is enabled and opens the order
        // page.
        merchant.findViewById(R.id.tvSettlement).performClick();
        ShopFlow.waitFor("the order page", () -> Shadows.shadowOf(cart).peekNextStartedActivity() != null);
        Intent orderPage = Shadows.shadowOf(cart).getNextStartedActivity();
        assertEquals(U1CityWebViewActivity.class.getName(), orderPage.getComponent().getClassName());
    }

    /** The cart row (or group block) that shows text. */
    private View row(String text) {
        // Fails with the text in the message when nothing on the screen shows it.
        View view = ShopFlow.find(cart.getWindow().getDecorView(), text);
        assertNotNull("no row shows " + text, view);
        // findViewById also looks at the view itself and below it, so the climb stops at the first
        // ancestor holding a goods check box or a settle button; for a group's title that is the
        // group block with its tvSettlement.
        while (view.findViewById(R.id.cb_goods_info_check_box) == null && view.findViewById(R.id.tvSettlement) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Lets the reloads that the dialog's confirm and the lowered quantity start come in. */
    private static void reloaded() throws Exception {
        // The fixed half second gives the reload requests time to answer before ShopFlow.idle; a
        // slower answer would leave the next tap acting on the old rows.
        Thread.sleep(500);
        ShopFlow.idle();
    }

    private void tapCheckBox(String title) {
        row(title).findViewById(R.id.cb_goods_info_check_box).performClick();
    }
}
