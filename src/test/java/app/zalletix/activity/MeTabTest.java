/*
 * Robolectric tests of the Me tab. Each test gets a new MeTab fixture, with customer 101 logged in
 * and the backend running, then opens the tab and checks its views, its dialogs or the intents its
 * rows start. Anything filled from a network answer is checked only after waitFor. Taps that only
 * start an activity are read at once from the shadow's queue of started activities. The backend is
 * stopped after every test so the next fixture can start its own.
 */
package app.zalletix.activity;

import static app.zalletix.activity.MeTab.text;
import static app.zalletix.activity.MeTab.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;

import app.zalletix.a15300.R;

import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.common.MemberLevelUpDialog;
import com.android.laidianyi.fragment.MeFragment;
import com.android.laidianyi.api.ApiClient;
import com.u1city.module.common.JsonResponseCallback;

import com.u1city.module.pulltorefresh.PullToRefreshGridView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Me tab: the member summary and its offline copy, the level-up pop-up, the member code, the
 * wallet, my info, my favourites and the rows that open other screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    private MeTab me;

    @Before
    public void logIn() throws Exception {
        // A new fixture for each test, so no login or backend state carries over from one test to
        // the next.
        me = new MeTab();
    }

    @After
    public void stop() {
        // Runs in @After rather than inside the tests, so the backend is stopped even when an
        // assertion fails.
        me.stop();
    }

    @Test
    public void summaryShowsTheMemberAndStaysWhenOffline() throws Exception {
        MainActivity main = me.openMe();
        // openMe has already waited for the level text, so these fields are read at once and must
        // all be filled by that same summary answer.
        assertEquals("小敏", text(main, R.id.tv_user_name));
        assertEquals("Lv.1 普通会员", text(main, R.id.tv_level));
        // trim leaves only the figure and unit to compare, whatever whitespace the view holds
        // around them.
        assertEquals("300 积分", text(main, R.id.tv_point_num).trim());
        assertEquals("2", text(main, R.id.tv_favor_num));
        assertEquals("5", text(main, R.id.tv_order_num));
        assertEquals("账户余额 ¥200.00", text(main, R.id.tv_wallet));
        assertEquals("1", text(main, R.id.tv_payment_num));
        assertEquals("1", text(main, R.id.tv_fu_vouchers_num));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_unread).getVisibility());

        Context context = RuntimeEnvironment.getApplication();
        // With no active network the app sees itself as offline, so the second activity below can
        // only show what was kept from the first load.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A new MainActivity rather than a resume of the first one, so the values must come from
        // the stored copy and not from views that are already filled.
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        offline.findViewById(R.id.main_tab_me).performClick();
        // Only idles the looper and does not wait, because no answer is expected offline; the kept
        // values must be showing once the queued work has run.
        ShadowLooper.idleMainLooper();
        assertEquals("小敏", text(offline, R.id.tv_user_name));
        assertEquals("Lv.1 普通会员", text(offline, R.id.tv_level));
    }

    @Test
    public void levelReachedElsewhereShowsTheLevelUpPopUpOnce() throws Exception {
        // The customer spent points for level 2 on another device.
        final boolean[] upgraded = {false};
        // Raises the level on the backend before the tab is ever opened, so the tab's first load
        // already finds level 2.
        ApiClient.getInstance().updateVipLevelByPoint(101, 2, new JsonResponseCallback(RuntimeEnvironment.getApplication()) {
            @Override
            public void onSuccess(JSONObject response) {
                upgraded[0] = true;
            }
        });
        // Waits for the success callback, so the backend holds level 2 before the app asks for it.
        waitFor(() -> upgraded[0]);
        MainActivity main = me.openMe();
        // The pop-up appears only after the summary answer arrives, so the test waits for a dialog
        // of that type rather than reading one right after openMe.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MemberLevelUpDialog);
        Dialog popUp = ShadowDialog.getLatestDialog();
        assertEquals("恭喜您升级至Lv2等级", text(popUp.getWindow().getDecorView(), R.id.dialog_level_up_title_tv));
        // The gifts container must hold two child views for this level.
        assertEquals(2, ((android.view.ViewGroup) popUp.findViewById(R.id.dialog_level_up_gifts_ll)).getChildCount());
        // The pop-up's button must open MyPrivilegeActivity.
        popUp.findViewById(R.id.dialog_level_up_btn_tv).performClick();
        assertEquals(MyPrivilegeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Pause and resume make the tab load again, and the level then reads Lv.2. The latest
        // dialog is still the same object, which shows that no second pop-up was made for a level
        // already announced.
        me.main.pause().resume();
        waitFor(() -> text(main, R.id.tv_level).startsWith("Lv.2"));
        assertTrue(ShadowDialog.getLatestDialog() == popUp);
    }

    @Test
    public void memberCodeShowsTheCustomerId() throws Exception {
        MainActivity main = me.openMe();
        main.findViewById(R.id.iv_code).performClick();
        Dialog code = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("我的会员码", text(code.getWindow().getDecorView(), R.id.dialog_code_title_tv));
        // The code shown is the customer id from the login answer, 101.
        assertEquals("会员码：101", text(code.getWindow().getDecorView(), R.id.tv_dialog_exchange_code));
    }

    @Test
    public void walletShowsTheBalance() throws Exception {
        MainActivity main = me.openMe();
        // Robolectric does not launch the started screen by itself, so click reads the intent
        // MainActivity sent and start builds that activity from it.
        MyWalletActivity wallet = me.start(MyWalletActivity.class, me.click(main, R.id.ll_wallet));
        waitFor(() -> text(wallet, R.id.tv_money_wallet_detail).equals("200.00"));
        // The balance figure comes from a network answer, hence the wait. The instructions text
        // must name the business from the login answer.
        assertTrue(text(wallet, R.id.tv_instructionso_wallet_detail).contains("悦品生活"));
    }

    @Test
    public void myInfoAndFavouritesOpen() throws Exception {
        MainActivity main = me.openMe();
        MyInfoActivity info = me.start(MyInfoActivity.class, me.click(main, R.id.rl_my_info));
        // Both values come from the login answer: the customer's name and the guide's nick.
        assertEquals("昵称：张小敏", text(info, R.id.my_info_name_tv));
        assertEquals("我的导购：小悦", text(info, R.id.my_info_guider_tv));

        MyFavorActivity favor = me.start(MyFavorActivity.class, me.click(main, R.id.ll_favor));
        // The grid sits inside a pull-to-refresh wrapper, so the GridView is taken out before its
        // adapter is read.
        GridView grid = ((PullToRefreshGridView) favor.findViewById(R.id.pull_to_refresh_adapter_view)).getRefreshableView();
        waitFor(() -> grid.getAdapter().getCount() == 1);
        // getView with a null convertView builds a fresh row, and the like tap below is made on
        // that row.
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("保湿精华液", text(row, R.id.item_goods_title_tv));
        // Unliking the item takes it off the list.
        row.findViewById(R.id.item_goods_like_tv).performClick();
        // The list only shrinks after the unlike request is answered, so the count of zero is
        // waited for.
        waitFor(() -> grid.getAdapter().getCount() == 0);
    }

    @Test
    public void otherRowsOpenTheirScreens() throws Exception {
        MainActivity main = me.openMe();
        assertEquals(SystemMsgActivity.class.getName(), me.click(main, R.id.iv_message).getComponent().getClassName());
        assertEquals(ShoppingCartActivity.class.getName(), me.click(main, R.id.iv_cart).getComponent().getClassName());
        assertEquals(MyOrderActivity.class.getName(), me.click(main, R.id.rl_order).getComponent().getClassName());
        assertEquals(MyOrderActivity.class.getName(), me.click(main, R.id.ll_order).getComponent().getClassName());
        // Indexed by tab minus one: the to-pay, to-send and delivery rows must open the order
        // screen on tabs 1, 2 and 3 in that order.
        int[] orderRows = {R.id.rl_payment, R.id.rl_waiting_send, R.id.rl_delivery};
        for (int tab = 1; tab <= 3; tab++) {
            Intent orders = me.click(main, orderRows[tab - 1]);
            assertEquals(MyOrderActivity.class.getName(), orders.getComponent().getClassName());
            // The default of 0 makes a missing extra fail the check, because no expected tab is 0.
            assertEquals(tab, orders.getIntExtra("EXTRA_ORDER_TAB_ID", 0));
        }
        assertEquals(ReimbursedActivity.class.getName(), me.click(main, R.id.rl_reimbursed).getComponent().getClassName());
        int[] couponRows = {R.id.ll_dai_vouchers, R.id.ll_you_vouchers, R.id.ll_li_vouchers, R.id.ll_fu_vouchers};
        // Paired with couponRows by index, so row i must put couponTypes[i] into the CouponType
        // extra; for example the second row must send 3.
        int[] couponTypes = {1, 3, 4, 5};
        for (int i = 0; i < couponRows.length; i++) {
            Intent coupons = me.click(main, couponRows[i]);
            assertEquals(NewVouchersActivity.class.getName(), coupons.getComponent().getClassName());
            assertEquals(couponTypes[i], coupons.getIntExtra("CouponType", 0));
        }
        assertEquals(SettingActivity.class.getName(), me.click(main, R.id.ll_more).getComponent().getClassName());
    }

    @Test
    public void cartCountWaitsForTheCustomerAndItsGuide() throws Exception {
        MainActivity main = me.openMe();
        // the customer's guide is not loaded yet when the tab comes back
        AppSession.customerManager.setGuideModel(null);
        // Resuming while no guide model is set must not break the tab.
        me.main.pause().resume();
        // a cart refresh reaches the tab while no customer is loaded
        AppSession.customerManager = null;
        // The Me fragment is looked up in the main content container so its broadcast handler can
        // be called directly.
        MeFragment tab = (MeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        tab.onReceiveBroadCast(main, new Intent("ACTION_CHANGELINE_REFRESH__SHOP_CAR_NUM"));
        // The name still showing proves that the handler returned without throwing and without
        // clearing the tab.
        assertEquals("小敏", text(main, R.id.tv_user_name));
    }
}
