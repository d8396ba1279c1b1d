/*
 * Tests the favourite-stores list reached from the Me tab and adding a store by its six-digit
 * code, typed on the screen's digit buttons or read from a scanned QR code. StoreJobs supplies the
 * screen steps and a running backend, which each test stops. Screens are built from the intents
 * the app started, and each wait idles until the backend's answer shows.
 */
package app.zalletix.activity;

import static app.zalletix.activity.StoreJobs.click;
import static app.zalletix.activity.StoreJobs.next;
import static app.zalletix.activity.StoreJobs.start;
import static app.zalletix.activity.StoreJobs.text;
import static app.zalletix.activity.StoreJobs.waitFor;
import static app.zalletix.activity.StoreJobs.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import app.zalletix.a15300.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.u1city.module.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Favourite stores and adding a store by its code, typed or scanned: from the
 * Me tab's favourites, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddShopTest {
    private StoreJobs jobs;

    @Before
    public void login() throws Exception {
        jobs = new StoreJobs();
    }

    @After
    public void stop() {
        // Stopped after every test, even a failing one.
        jobs.backend.stop();
    }

    /** Me tab → my favourites → favourite brands, with its list loaded. */
    private CollectStoreActivity favouriteStores() throws Exception {
        MainActivity main = jobs.startMain();
        click(main, R.id.main_tab_me);
        click(main, R.id.ll_favor);
        MyFavorActivity favor = next(main, MyFavorActivity.class);
        click(favor, R.id.tv_rightBtn);
        final CollectStoreActivity stores = next(favor, CollectStoreActivity.class);
        // The list fills from a backend answer, so it waits for its one store row before
        // returning.
        waitFor(() -> rows(stores) == 1);
        return stores;
    }

    private static int rows(CollectStoreActivity stores) {
        ListView list = ((PullToRefreshListView) stores.findViewById(R.id.pull_to_refresh_adapter_view)).getRefreshableView();
        // The adapter count includes header and footer views: a count of 3 with one header and one
        // footer is 1 store row, and no adapter yet counts as 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static void type(Activity screen, String code) {
        View root = screen.getWindow().getDecorView();
        for (char digit : code.toCharArray()) {
            // Each character taps the Button labelled with it, found under the window's decor
            // view.
            withText(root, String.valueOf(digit), Button.class).performClick();
        }
    }

    @Test
    public void addAStoreByItsCode() throws Exception {
        final CollectStoreActivity stores = favouriteStores();
        click(stores, R.id.tv_rightBtn);
        final AddShopActivity addShop = next(stores, AddShopActivity.class);

        // A code no store has: the message shows and the input is cleared.
        type(addShop, "999999");
        // No submit is tapped: entering the sixth digit is what sends the code, and for an unknown
        // code only tv_msg changes.
        waitFor(() -> addShop.findViewById(R.id.tv_msg).getVisibility() == View.VISIBLE);
        assertEquals(null, shadowOf(addShop).getNextStartedActivity());

        type(addShop, "200201");
        // The same entry with a known code starts ShopJoinActivity once the answer arrives.
        waitFor(() -> shadowOf(addShop).peekNextStartedActivity() != null);
        ShopJoinActivity join = next(addShop, ShopJoinActivity.class);
        assertEquals("悦品生活旗舰店", text(join, R.id.shop_join_name_tv));
        assertEquals("门店码：200201", text(join, R.id.shop_join_code_tv));
        click(join, R.id.shop_join_btn_tv);
        // The button's text changes only after the backend accepts, and the toast is read then.
        waitFor(() -> "已添加".equals(text(join, R.id.shop_join_btn_tv)));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // The favourite stores hear of it and reload.
        waitFor(() -> rows(stores) == 2);
    }

    @Test
    public void scanAStoreCode() throws Exception {
        // Built straight from an empty intent, not through the favourites.
        AddShopActivity addShop = start(AddShopActivity.class, new Intent());
        click(addShop, R.id.iv_share);
        // The scanner is started for a result; the same start is also taken off the plain started
        // list, so the later wait for a started screen sees only ShopJoinActivity.
        Intent scan = shadowOf(addShop).getNextStartedActivityForResult().intent;
        shadowOf(addShop).getNextStartedActivity();
        assertEquals(CustomCaptureActivity.class.getName(), scan.getComponent().getClassName());

        // A code of another kind is refused.
        scanned(addShop, scan, "hello");
        // The refusal shows as a toast as soon as the result is handed back, with no wait.
        assertEquals("门店码错误", ShadowToast.getTextOfLatestToast());

        scanned(addShop, scan, "http://shop.example/add?code=200101");
        waitFor(() -> shadowOf(addShop).peekNextStartedActivity() != null);
        ShopJoinActivity join = next(addShop, ShopJoinActivity.class);
        assertEquals("门店码：200101", text(join, R.id.shop_join_code_tv));
        // Customer 101 has store 2001 among the favourites already.
        assertEquals("已添加", text(join, R.id.shop_join_btn_tv));
    }

    /** The scanner sees a QR code of the text and hands its answer back to the screen. */
    private static void scanned(AddShopActivity addShop, Intent scan, String text) throws Exception {
        // The text becomes a 200 by 200 QR matrix, and each set cell is drawn black and the rest
        // white, giving the frame the capture screen decodes.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap frame = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                frame.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        CustomCaptureActivity.setCameraFrame(frame);
        // The frame is set before the capture screen starts, so it is there when that screen runs.
        CustomCaptureActivity capture = start(CustomCaptureActivity.class, scan);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // Robolectric does not pass a finished activity's result back, so the capture screen's
        // code and intent are delivered by hand.
        shadowOf(addShop).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }
}
