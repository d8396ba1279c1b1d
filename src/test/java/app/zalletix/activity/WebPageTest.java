/*
 * Drives U1CityWebViewActivity, with WebShareSupport supplying the backend and the open, next and
 * idle helpers. A page is opened either through GoodsNavigator from a bare host activity, built
 * from the intent the host started, or directly from an intent that carries a RequestParamsModel
 * under "catalog". The loaded address is read back from the shadow WebView. The other tests act as
 * the page would through the shadow's clients and JavaScript interfaces: bridge calls by name,
 * loads of other sites, geolocation prompts and a payment page before the back key.
 */
package app.zalletix.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.common.MainNavigator;
import com.android.laidianyi.model.ArticleInfoModel;
import com.android.laidianyi.model.RequestParamsModel;
import com.android.laidianyi.util.GoodsNavigator;
import com.android.laidianyi.widget.ConfirmDialog;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.u1city.module.pulltorefresh.PullToRefreshListView;
import com.u1city.module.model.BaseModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mall's web pages (U1CityWebViewActivity): the address of each loadType, like/favourite, the page-to-app bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /**
     * Every expected address starts with this host.
     */
    private static final String MALL = "http://mall.example";
    /**
     * Appended to the end of every address the activity loads in these tests.
     */
    private static final String AGENT = "&easyAgentId=101&app=1";

    private WebShareSupport support;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        support = new WebShareSupport();
        // A plain Activity serves as host: navigator calls start intents on it, and openNext
        // builds the web page from the last one.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private U1CityWebViewActivity openNext() throws Exception {
        // next takes the host's last started intent and open builds the activity from it.
        return WebShareSupport.open(U1CityWebViewActivity.class, WebShareSupport.next(host));
    }

    /**
     * loadType picks the page, and id and keyWord fill its parameters; the intent names its class,
     * so open can build it directly.
     */
    private static Intent page(int loadType, String id, String keyWord) {
        RequestParamsModel params = new RequestParamsModel();
        params.setLoadType(loadType);
        params.setId(id);
        params.setKeyWord(keyWord);
        return new Intent(RuntimeEnvironment.getApplication(), U1CityWebViewActivity.class).putExtra("catalog", params);
    }

    private static String loaded(U1CityWebViewActivity activity) {
        // null while the WebView has loaded nothing.
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void eachLoadTypeLoadsItsPage() throws Exception {
        // Ids 1001 and 2001 end up as tmallShopId and storeId; location is 0,0 in every address
        // here.
        GoodsNavigator.openShop(host, 1001, 2001);
        assertEquals(MALL + "/home?tmallShopId=1001&location=0,0&storeId=2001" + AGENT, loaded(openNext()));
        GoodsNavigator.openArticle(host, new Gson().fromJson("{\"itemWikipediaId\":\"55\",\"title\":\"新品\"}", ArticleInfoModel.class), true);
        assertEquals(MALL + "/articleDetail?id=55&location=0,0&version=new" + AGENT, loaded(openNext()));
        GoodsNavigator.openDynamic(host, "77", 2);
        assertEquals(MALL + "/dynamicDetail?id=77&no=2&version=new" + AGENT, loaded(openNext()));
        GoodsNavigator.openPaySuccess(host, "T9", 0);
        assertEquals(MALL + "/pay/wixin/paySuccess?tradeNo=T9&version=new" + AGENT, loaded(openNext()));
        GoodsNavigator.openBanner(host, new Gson().fromJson("{\"type\":5,\"linkId\":8,\"title\":\"大促\"}", BaseModel.class));
        U1CityWebViewActivity promotion = openNext();
        assertEquals(MALL + "/easyAgentPromotion?easyPromotionId=8" + AGENT, loaded(promotion));
        WebShareSupport.pageLoaded(promotion);
        assertEquals("大促", ((TextView) promotion.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, promotion.findViewById(R.id.iv_head_share).getVisibility());
        GoodsNavigator.openOrderCheck(host, "items=1", 0);
        assertEquals(MALL + "/pay/orderCheck?items=1&itemType=0&version=1.0" + AGENT, loaded(openNext()));

        // the pages the mall's own links open
        String[][] cases = {
                {"1", MALL + "/itemDetail?localItemId=3&location=0,0&itemType=0&version=new"},
                {"3", MALL + "/announcementDetail?id=3"},
                {"6", MALL + "/shopCart?1=1&version=new"},
                {"8", MALL + "/pay/wixin/payFailed?tradeNo=T9"},
                {"41", MALL + "/businessItemDetail?businessItemId=3&itemType=1&location=0,0"},
                {"42", MALL + "/businessItemDetail?businessItemId=3&itemType=2&location=0,0"}};
        // Every case opens with id "3" and keyWord "T9". Types 1, 3, 41 and 42 put the id into the
        // address, type 8 puts the keyword in as tradeNo, and type 6 uses neither. 41 and 42
        // differ only in itemType, 1 against 2.
        for (String[] c : cases) {
            assertEquals(c[1] + AGENT, loaded(WebShareSupport.open(U1CityWebViewActivity.class, page(Integer.parseInt(c[0]), "3", "T9"))));
        }
        // a page without an id loads nothing
        assertNull(loaded(WebShareSupport.open(U1CityWebViewActivity.class, page(2, "", null))));
    }

    @Test
    public void likeAnItemAndRemoveAFavouriteShopFromThePage() throws Exception {
        // loadType 1 with id 1 is an item page; after pageLoaded its header shows the like icon.
        U1CityWebViewActivity item = WebShareSupport.open(U1CityWebViewActivity.class, page(1, "1", null));
        WebShareSupport.pageLoaded(item);
        assertEquals("商品详情", ((TextView) item.findViewById(R.id.tv_title)).getText().toString());
        View like = item.findViewById(R.id.iv_head_store);
        assertEquals(View.VISIBLE, like.getVisibility());
        // Each tap toggles the like. The toast and the backend's hasLike, 1 then 0, must agree.
        like.performClick();
        WebShareSupport.idle();
        assertEquals("已喜欢", ShadowToast.getTextOfLatestToast());
        assertEquals(1, hasLike("1"));
        like.performClick();
        WebShareSupport.idle();
        assertEquals("已取消喜欢", ShadowToast.getTextOfLatestToast());
        assertEquals(0, hasLike("1"));

        // a shop on the favourite brands list opens as a favourite
        CollectStoreActivity stores = WebShareSupport.open(CollectStoreActivity.class, new Intent());
        ListView list = ((PullToRefreshListView) stores.findViewById(R.id.pull_to_refresh_adapter_view)).getRefreshableView();
        // The first store row is bound and clicked directly, at the position after the headers,
        // which starts the shop's web page.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        U1CityWebViewActivity shop = WebShareSupport.open(U1CityWebViewActivity.class, WebShareSupport.next(stores));
        WebShareSupport.pageLoaded(shop);
        View favourite = shop.findViewById(R.id.iv_head_store);
        assertEquals(View.VISIBLE, favourite.getVisibility());
        // On a favourite shop the header icon removes the favourite: the icon goes GONE and the
        // backend's list no longer holds store 2001.
        favourite.performClick();
        WebShareSupport.idle();
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, favourite.getVisibility());
        // Asks the backend for page 1, 20 per page, of customer 101's favourite stores.
        assertFalse(support.call("GetCollectStoreList", "{\"CustomerId\":101,\"IndexPage\":1,\"PageSize\":20}")
                .toString().contains("\"storeId\":\"2001\""));
    }

    /** Whether customer 101 likes the item, as the stand-in keeps it. */
    private int hasLike(String itemId) throws Exception {
        // The backend's hasLike for the item: 1 when liked, 0 when not.
        return support.call("GetItemDetail", "{\"CustomerId\":101,\"ItemId\":\"" + itemId + "\"}")
                .getJSONObject("Result").getInt("hasLike");
    }

    /** Calls the bridge's method as the page's JavaScript does: by name, only if it is exposed. */
    private static Object pageCalls(U1CityWebViewActivity page, String bridge, String method, Object... args) throws Exception {
        // Looked up by the name the bridge was added under. getDeclaredMethods sees only the
        // bridge class's own methods, and only those marked @JavascriptInterface count, as a
        // WebView exposes them.
        Object target = shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface(bridge);
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)) {
                // Lets reflection call a method that is not accessible from here, for example on a
                // non-public class.
                m.setAccessible(true);
                // The first method with that name is invoked, so the arguments must fit its
                // parameters. The looper is drained afterwards so the screens or toasts it posted
                // have happened.
                Object result = m.invoke(target, args);
                WebShareSupport.idle();
                return result;
            }
        }
        throw new AssertionError("the page can't call " + bridge + "." + method);
    }

    @Test
    public void thePageOpensTheAppsScreens() throws Exception {
        U1CityWebViewActivity page = WebShareSupport.open(U1CityWebViewActivity.class, page(6, "1", null));

        // Code 3 opens the product detail, and the JSON's numeric item and store ids come through
        // as string extras.
        pageCalls(page, "android", "clickOnAndroid", 3, "{\"itemId\":1,\"itemType\":0,\"storeId\":2001}");
        Intent product = WebShareSupport.next(page);
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("1", product.getStringExtra("itemId"));
        assertEquals("2001", product.getStringExtra("storeId"));

        // Code 10 returns 1 and opens the shop web page with loadType 4 and the business id. It
        // returns 1 even when the JSON is cut short, though then nothing opens.
        assertEquals(1, pageCalls(page, "android", "clickOnAndroid", 10, "{\"businessId\":1001,\"storeId\":2001}"));
        RequestParamsModel shop = (RequestParamsModel) WebShareSupport.next(page).getSerializableExtra("catalog");
        assertEquals(4, shop.getLoadType());
        assertEquals("1001", shop.getId());
        // a business the page names badly opens nothing
        assertEquals(1, pageCalls(page, "android", "clickOnAndroid", 10, "{\"businessId\":"));
        assertNull(WebShareSupport.next(page));

        // Code 8 broadcasts the switch to the goods tab and also starts MainActivity; only the
        // last broadcast sent is checked.
        pageCalls(page, "android", "clickOnAndroid", 8, "");
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent tab = sent.get(sent.size() - 1);
        assertEquals(MainNavigator.ACTION_SWITCH_MAIN_TAB, tab.getAction());
        assertEquals(MainActivity.TAB_GOODS, tab.getIntExtra(MainNavigator.EXTRA_MAIN_TAB, -1));
        assertEquals(MainActivity.class.getName(), WebShareSupport.next(page).getComponent().getClassName());

        // pay the order by Alipay: the stand-in answers unpaid, so the order's detail opens
        pageCalls(page, "android", "clickOnAndroid", 2, "30001");
        WebShareSupport.idle();
        // Order 30001 reaches PayTask with out_trade_no NO30001.
        assertTrue(PayTask.getLastPayInfo().contains("out_trade_no=\"NO30001\""));
        Intent detail = WebShareSupport.next(page);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());

        // Code 4 closes the page.
        pageCalls(page, "android", "clickOnAndroid", 4, "");
        assertTrue(page.isFinishing());

        // A fresh page, since the one above is already finishing.
        U1CityWebViewActivity item = WebShareSupport.open(U1CityWebViewActivity.class, page(6, "1", null));
        // Code 9 closes this page and opens item 2 in its place, with itemId taken from
        // localItemId.
        pageCalls(item, "android", "clickOnAndroid", 9, "{\"localItemId\":2}");
        assertTrue(item.isFinishing());
        assertEquals("2", WebShareSupport.next(item).getStringExtra("itemId"));
    }

    @Test
    public void onlyTheMallsPagesLoadHereAndGetTheLocation() throws Exception {
        U1CityWebViewActivity page = WebShareSupport.open(U1CityWebViewActivity.class, page(6, "1", null));
        WebView web = (WebView) page.findViewById(R.id.webview);
        // An address on the mall host is loaded in place and becomes the last loaded URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, MALL + "/itemDetail?localItemId=2");
        assertEquals(MALL + "/itemDetail?localItemId=2", loaded(page));
        // another site opens in the phone's browser, not in the page with the app's bridges
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://news.example/today");
        assertEquals(MALL + "/itemDetail?localItemId=2", loaded(page));
        // The other site leaves the WebView on the mall address and is handed to an ACTION_VIEW
        // intent instead.
        Intent browser = WebShareSupport.next(page);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://news.example/today", browser.getDataString());

        // Array slots, because anonymous classes can only capture effectively final locals. A slot
        // left null would make assertTrue or assertFalse throw on unboxing, so both prompts must
        // answer during the call.
        final Boolean[] granted = new Boolean[2];
        // The mall origin is allowed, and the news origin below is refused.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://mall.example/", new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                granted[0] = allow;
            }
        });
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://news.example/", new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                granted[1] = allow;
            }
        });
        assertTrue(granted[0]);
        assertFalse(granted[1]);
    }

    @Test
    public void theBackKeyOnAPaymentPageAsksBeforeCancelling() throws Exception {
        U1CityWebViewActivity page = WebShareSupport.open(U1CityWebViewActivity.class, page(6, "1", null));
        WebView web = (WebView) page.findViewById(R.id.webview);
        // Reports a payOrder address as started, as a payment page would. The back key then raises
        // a ConfirmDialog instead of closing the page.
        shadowOf(web).getWebViewClient().onPageStarted(web, MALL + "/payOrder?tid=30001", null);
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        WebShareSupport.idle();
        assertFalse(page.isFinishing());
        // Any ConfirmDialog still showing counts, among all the dialogs ShadowDialog has seen
        // shown in this test.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ConfirmDialog && d.isShowing()));
    }
}
