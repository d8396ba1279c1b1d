/*
 * Tests the home tab under Robolectric against a backend that ShopTests starts and logs into
 * before each test. openHome builds MainActivity, picks the HomeFragment's view, and waits until
 * the new-arrivals counter reads 1/2 and three goods are shown. Every test therefore begins with
 * the feed loaded. The tests then tap the news list, the banners, the new arrivals, the check-in
 * and the cart, and check the intents started, the dialogs and the badges. The teardown stops the
 * backend so that no server outlives a test.
 */
package app.zalletix.activity;

import static app.zalletix.activity.ShopTests.open;
import static app.zalletix.activity.ShopTests.rows;
import static app.zalletix.activity.ShopTests.shown;
import static app.zalletix.activity.ShopTests.started;
import static app.zalletix.activity.ShopTests.tab;
import static app.zalletix.activity.ShopTests.text;
import static app.zalletix.activity.ShopTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.zalletix.a15300.R;

import com.android.laidianyi.fragment.GoodsFragment;
import com.android.laidianyi.fragment.HomeFragment;
import com.android.laidianyi.model.RequestParamsModel;
import com.u1city.stub.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** From the home tab: the feed, the check-in, the banners, the cart badge. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Started in openHome and stopped in stopBackend, so each test gets its own backend.
     */
    private BackendStub backend;
    private MainActivity main;
    /**
     * This is the root view of the HomeFragment tab; all home lookups go through it rather than
     * through main.
     */
    private View home;

    @Before
    public void openHome() throws Exception {
        backend = ShopTests.startBackendAndLogIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = tab(main, HomeFragment.class);
        // Waiting for both the counter and the goods makes sure the feed's separate loads have
        // finished before a test acts.
        waitFor(() -> text(home, R.id.layout_news_arrival_count_tv).equals("1/2") && goodsShown() == 3);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void homeFeedShowsShopGuideNewsNewArrivalsAndGoods() {
        assertEquals("悦品生活", text(home, R.id.tv_title));
        assertEquals("小悦", text(home, R.id.item_home_shop_guide_name_tv));
        ListView news = (ListView) home.findViewById(R.id.lv_hotnews_main);
        assertEquals(1, news.getAdapter().getCount());
        // Clicking position 0 opens the only news item.
        news.performItemClick(news.getChildAt(0), 0, 0);
        RequestParamsModel article = (RequestParamsModel) started(main, U1CityWebViewActivity.class).getSerializableExtra("catalog");
        // The news id travels to the web page in the catalog extra.
        assertEquals("401", article.getId());
        assertEquals(2, ((ViewPager) home.findViewById(R.id.head_home_fragment_banner_bvp)).getAdapter().getCount());
        assertTrue(shown(home, R.id.head_home_fragment_special_sales_banner_iv));
        // Harmless mistake: "previous" on the first new arrival stays there.
        home.findViewById(R.id.layout_news_arrival_prefre_iv).performClick();
        // Tapping previous on the first item leaves the counter at 1/2 rather than wrapping to
        // 2/2.
        assertEquals("1/2", text(home, R.id.layout_news_arrival_count_tv));
        home.findViewById(R.id.layout_news_arrival_next_iv).performClick();
        assertEquals("2/2", text(home, R.id.layout_news_arrival_count_tv));
    }

    @Test
    public void checkInShowsThePointsOnceTheNetworkIsBack() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so the same object can be restored later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Setting the active network to null makes the app see no connection, so check-in is
        // refused with a toast and its label stays unchanged.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.findViewById(R.id.item_home_shop_guide_check_in_tv).performClick();
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals("签到", text(home, R.id.item_home_shop_guide_check_in_tv));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Idling the main looper for a second lets any work queued while offline run before the
        // second tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        home.findViewById(R.id.item_home_shop_guide_check_in_tv).performClick();
        // The points dialog appears only after the backend answers, so the test waits for it
        // rather than asserting at once.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View window = dialog.getWindow().getDecorView();
        // The label changes once the check-in succeeds, and the dialog shows the points earned.
        assertEquals("已签到", text(home, R.id.item_home_shop_guide_check_in_tv));
        assertEquals("5", text(window, R.id.tv_signPointNum1));
        assertEquals("连续再签7天或7天以上\n每天即可+20积分", text(window, R.id.tv_point_get_descriptions));
    }

    @Test
    public void bannersOpenTheGoodsTheSpecialSalesAndTheNewArrivals() {
        ViewPager banners = (ViewPager) home.findViewById(R.id.head_home_fragment_banner_bvp);
        ((View) banners.getAdapter().instantiateItem(banners, 0)).performClick();
        assertEquals("1", started(main, ProductDetailActivity.class).getExtras().getString("itemId"));
        ((View) banners.getAdapter().instantiateItem(banners, 1)).performClick();
        SpecialSalesActivity specialSales = open(main, SpecialSalesActivity.class);
        // The check uses startsWith because the loaded URL may carry more than this prefix.
        assertTrue(shadowOf((android.webkit.WebView) specialSales.findViewById(R.id.webview)).getLastLoadedUrl()
                .startsWith("http://mall.example/special?1=1"));

        home.findViewById(R.id.head_home_fragment_special_sales_banner_iv).performClick();
        assertEquals("3", started(main, ProductDetailActivity.class).getExtras().getString("itemId"));
        ViewPager newArrivals = (ViewPager) home.findViewById(R.id.layout_news_arrival_viewpager);
        ((View) newArrivals.getAdapter().instantiateItem(newArrivals, 0)).findViewById(R.id.img_pic_newproduct).performClick();
        Bundle detail = started(main, ProductDetailActivity.class).getExtras();
        assertEquals("1", detail.getString("itemId"));
        // Opening a product from a new arrival passes ItemType 0 along with the item id.
        assertEquals("0", detail.getString("ItemType"));
        home.findViewById(R.id.layout_news_arrival_ll).performClick();
        started(main, NewArrivalActivity.class);
    }

    @Test
    public void cartBadgeCountsTheCartOnHomeAndGoods() throws Exception {
        // The badge is filled in by a separate load after the feed, so the test waits for it to
        // show.
        waitFor(() -> shown(home, R.id.shop_car_message_note_tv));
        assertEquals("2", text(home, R.id.shop_car_message_note_tv));
        main.findViewById(R.id.main_tab_goods).performClick();
        View goods = tab(main, GoodsFragment.class);
        waitFor(() -> shown(goods, R.id.title_goods_search_message_note_tv));
        // The goods tab's badge shows the same cart count as home.
        assertEquals("2", text(goods, R.id.title_goods_search_message_note_tv));
        home.findViewById(R.id.iv_shop_car).performClick();
        assertEquals("1001", started(main, ShoppingCartActivity.class).getStringExtra("businessId"));
    }

    private int goodsShown() {
        ListAdapter adapter = rows(home);
        // the goods grid has a section title above the goods
        return adapter == null || adapter.getCount() == 0 ? 0 : adapter.getCount() - 1;
    }
}
