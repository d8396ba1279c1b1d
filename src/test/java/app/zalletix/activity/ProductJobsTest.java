/*
 * Drives the product detail screen in Robolectric against a backend started and logged in before
 * each test, and always reaches it the same way. The goods tab lists three items, the first row is
 * tapped, and the detail activity is built from the intent that tap started. Each test then works
 * on that screen, or on fresh detail screens built by product, and checks texts, toasts, dialogs
 * and the next started activity. Tests that stop the backend start a new one into the same field,
 * so the teardown always stops the running one.
 */
package app.zalletix.activity;

import static app.zalletix.activity.ShopTests.row;
import static app.zalletix.activity.ShopTests.items;
import static app.zalletix.activity.ShopTests.started;
import static app.zalletix.activity.ShopTests.tab;
import static app.zalletix.activity.ShopTests.text;
import static app.zalletix.activity.ShopTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.zalletix.a15300.R;

import com.android.laidianyi.fragment.GoodsFragment;
import com.android.laidianyi.model.RequestParamsModel;
import com.android.laidianyi.widget.ProSkuDialog;
import com.u1city.stub.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A product opened from the goods tab; spec and quantity, cart, buy, like, shop and stores. */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {

    private BackendStub backend;
    private MainActivity main;
    /**
     * Detail screen of the first goods row, handed to the tests only once its name and cart badge
     * have loaded.
     */
    private ProductDetailActivity detail;

    @Before
    public void openTheTShirtFromTheGoodsTab() throws Exception {
        // Started before MainActivity is built, so the screens built below have a backend to load
        // from.
        backend = ShopTests.startBackendAndLogIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_goods).performClick();
        View goods = tab(main, GoodsFragment.class);
        // The tab fills its list asynchronously, so row 0 is tapped only once all three items are
        // there.
        waitFor(() -> items(goods).size() == 3);
        row(goods, 0).findViewById(R.id.item_goods_rl).performClick();
        Intent intent = started(main, ProductDetailActivity.class);
        // The row passes its store along; store 2001 is also what the cart screen receives in the
        // last test.
        assertEquals("2001", intent.getExtras().getString("storeId"));
        detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        // Waiting for both the name and a badge of 2 means the product and the cart count have
        // both loaded, which the badge check going from 2 to 3 relies on.
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_proname).equals("纯棉圆领T恤")
                && text(detail.getWindow().getDecorView(), R.id.tv_cart_proCount).equals("2"));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void productShowsPricesCountdownAndStoresAndAnOffShelfOneSaysSo() throws Exception {
        View screen = detail.getWindow().getDecorView();
        // The current price is shown bare and the original price with the currency sign; the page
        // counter starts at 1 of 2, and the store link counts two stores.
        assertEquals("89.00", text(screen, R.id.tv_currentprice));
        assertEquals("￥99.00", text(screen, R.id.tv_originalprice));
        assertEquals("1/2", text(screen, R.id.tv_pagecount));
        // Only the day part of the countdown is fixed; the rest of its text is not compared.
        assertTrue(text(screen, R.id.tv_remainingtime).startsWith("剩余10天"));
        assertEquals("查看全部2家门店", text(screen, R.id.tv_showallstore));

        // Harmless mistake: trying to buy goods taken off the shelf.
        ProductDetailActivity old = product("4");
        // Item 4 loads as off the shelf, so the screen shows the cannot-operate button with that
        // label, and tapping it only raises a toast.
        waitFor(() -> text(old.getWindow().getDecorView(), R.id.btn_CannotOperation).equals("商品已下架"));
        old.findViewById(R.id.btn_CannotOperation).performClick();
        assertEquals("抱歉，您来晚啦，您心仪的宝贝已下架", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void specMustBeChosenAndQuantityStaysWithinTheLimit() {
        // The spec panel opens from the spec row; buying with no colour picked must be refused
        // with a toast.
        detail.findViewById(R.id.rl_productspecification).performClick();
        ProSkuDialog dialog = (ProSkuDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_bugnow).performClick();
        assertEquals("请选择颜色", ShadowToast.getTextOfLatestToast());

        // colours returns the button row of the first spec group, the colour group.
        ViewGroup values = colours(dialog);
        assertFalse(values.getChildAt(1).isEnabled()); // 黑色 is sold out
        values.getChildAt(0).performClick();
        // Picking the first colour shows its stock of 20.
        assertEquals("20", text(dialog.getWindow().getDecorView(), R.id.tv_prostocknum));
        // Four taps bring the quantity to 5, the purchase limit, which binds well before the stock
        // of 20.
        for (int i = 0; i < 4; i++) {
            dialog.findViewById(R.id.iv_addpronum).performClick();
        }
        assertEquals("5", text(dialog.getWindow().getDecorView(), R.id.tv_pronum));
        // A sixth unit is refused with the limit toast, and the quantity stays at 5.
        dialog.findViewById(R.id.iv_addpronum).performClick();
        assertEquals("亲,该商品限购5件哦", ShadowToast.getTextOfLatestToast());
        assertEquals("5", text(dialog.getWindow().getDecorView(), R.id.tv_pronum));
    }

    @Test
    public void addToCartCountsOnTheBadge() throws Exception {
        // Add-to-cart on the page opens the same spec dialog; the dialog's own add button sends
        // the request once a colour is picked.
        detail.findViewById(R.id.btn_addcart).performClick();
        ProSkuDialog dialog = (ProSkuDialog) ShadowDialog.getLatestDialog();
        colours(dialog).getChildAt(0).performClick();
        dialog.findViewById(R.id.btn_addcart).performClick();
        // Success closes the dialog, and the badge then reloads from 2 to 3.
        waitFor(() -> "添加购物车成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_cart_proCount).equals("3"));
    }

    @Test
    public void buyNowOpensTheOrderCheckWithTheChosenSku() throws Exception {
        detail.findViewById(R.id.btn_bugnow).performClick();
        ProSkuDialog dialog = (ProSkuDialog) ShadowDialog.getLatestDialog();
        colours(dialog).getChildAt(0).performClick();
        dialog.findViewById(R.id.btn_bugnow).performClick();
        waitFor(() -> !dialog.isShowing());
        // The order check opens as a web page whose relative URL travels in the catalog extra; the
        // first colour appears as SKU 101 in the first cart item.
        RequestParamsModel page = (RequestParamsModel) started(detail, U1CityWebViewActivity.class).getSerializableExtra("catalog");
        assertTrue(page.getLoadUrl().startsWith("/pay/orderCheck?"));
        assertTrue(page.getLoadUrl().contains("storeCartItems[0].skuId=101"));
    }

    @Test
    public void addToCartAndBuyNowWorkAgainAfterTheStockCheckFailedOnTheNetwork() throws Exception {
        detail.findViewById(R.id.btn_addcart).performClick();
        ProSkuDialog dialog = (ProSkuDialog) ShadowDialog.getLatestDialog();
        colours(dialog).getChildAt(0).performClick();
        // Stopping the backend after the colour is picked makes both stock checks fail on the
        // network.
        backend.stop();
        dialog.findViewById(R.id.btn_addcart).performClick();
        dialog.findViewById(R.id.btn_bugnow).performClick();
        ShopTests.settle(); // both stock checks fail
        // The new backend goes into the same field so the teardown stops it; the dialog that is
        // still open is then tapped again.
        backend = ShopFlow.startBackend(); // the network is back
        dialog.findViewById(R.id.btn_addcart).performClick();
        dialog.findViewById(R.id.btn_bugnow).performClick();
        // Both actions must succeed on the retry: the add toast shows, and buy-now closes the
        // dialog and opens the order check, so the failed checks left nothing stuck.
        waitFor(() -> "添加购物车成功".equals(ShadowToast.getTextOfLatestToast()) && !dialog.isShowing());
        started(detail, U1CityWebViewActivity.class);
    }

    @Test
    public void aCartCountChangeBeforeTheProductIsLoadedWaitsForTheProduct() throws Exception {
        // With no backend, the product 1 screen never finishes loading.
        backend.stop();
        ProductDetailActivity unloaded = product("1");
        // A cart-count refresh broadcast that arrives before the product has loaded must not end
        // the screen.
        unloaded.sendBroadcast(new Intent("ACTION_REFRESH_SHOP_CAR_NUM"));
        ShopTests.settle();
        assertFalse(unloaded.isFinishing());
        // Restarted so the teardown has a running backend to stop.
        backend = ShopFlow.startBackend();
    }

    @Test
    public void likeAndUnlikeTheProduct() throws Exception {
        // The love button toggles: the first tap likes and the second unlikes, and each is
        // confirmed by its toast once the backend answers.
        detail.findViewById(R.id.tv_love).performClick();
        waitFor(() -> "成功喜欢该宝贝~".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.tv_love).performClick();
        waitFor(() -> "不再喜欢该宝贝~".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void openTheShopAllStoresTheNearestStoreAndTheCart() {
        // The shop row opens a web page of load type 4 for business 1001.
        detail.findViewById(R.id.rl_shop).performClick();
        RequestParamsModel shop = (RequestParamsModel) started(detail, U1CityWebViewActivity.class).getSerializableExtra("catalog");
        assertEquals(4, shop.getLoadType());
        assertEquals("1001", shop.getId());
        // All-stores opens the store list for the same business, and the store row opens the
        // branch map.
        detail.findViewById(R.id.rl_showallstore).performClick();
        assertEquals("1001", started(detail, ApplyStoreActivity.class).getExtras().getString("businessId"));
        detail.findViewById(R.id.rl_store).performClick();
        started(detail, SubbranchMapActivity.class);
        detail.findViewById(R.id.tv_cart).performClick();
        // The cart screen gets both business 1001 and the store 2001 that the goods row passed in.
        Intent cart = started(detail, ShoppingCartActivity.class);
        assertEquals("1001", cart.getStringExtra("businessId"));
        assertEquals("2001", cart.getStringExtra("storeId"));
    }

    /** The colour buttons of the spec panel. */
    private static ViewGroup colours(ProSkuDialog dialog) {
        // The first group in the SKU item list is the colour group, and its child at index 1 holds
        // the buttons, so in the result index 0 is the first colour and index 1 the sold-out one.
        ViewGroup colour = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.ll_proskuitemlist)).getChildAt(0);
        return (ViewGroup) colour.getChildAt(1);
    }

    /** The detail screen opened for goods itemId of item type 0. */
    private ProductDetailActivity product(String itemId) {
        // detail is used only as the context for the intent, so this works without going through
        // the goods tab.
        Intent intent = new Intent(detail, ProductDetailActivity.class);
        Bundle extras = new Bundle();
        extras.putString("itemId", itemId);
        extras.putString("ItemType", "0");
        intent.putExtras(extras);
        return Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
    }
}
