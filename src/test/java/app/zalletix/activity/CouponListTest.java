/*
 * Runs My coupons with Robolectric: the current and history lists with the type menu, the welfare
 * coupons reached from the home tab with their share dialog, the expiring-coupons screen of
 * customer 102 with its category dialog and share limit, and a refresh that fails after the
 * backend stops. A MeTab made before each test opens the Me tab and is stopped after it;
 * CouponSteps finds rows by the text they show and follows each started screen.
 */
package app.zalletix.activity;

import static app.zalletix.activity.CouponSteps.dialogShows;
import static app.zalletix.activity.CouponSteps.next;
import static app.zalletix.activity.CouponSteps.shown;
import static app.zalletix.activity.CouponSteps.tapInRow;
import static app.zalletix.activity.MeTab.text;
import static app.zalletix.activity.MeTab.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import app.zalletix.a15300.R;

import com.android.laidianyi.widget.ShareDialog;
import com.u1city.module.pulltorefresh.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * My coupons from the Me and Home tabs against the backend stand-in: by type, current and history;
 * welfare coupons and sharing them; coupons about to expire with their category; the share limit.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponListTest {
    private MeTab me;

    @Before
    public void logIn() throws Exception {
        me = new MeTab();
    }

    @After
    public void stop() {
        me.stop();
    }

    @Test
    public void listsMyCouponsByTypeCurrentAndHistory() throws Exception {
        MainActivity main = me.openMe();
        main.findViewById(R.id.ll_dai_vouchers).performClick();
        NewVouchersActivity coupons = next(main, NewVouchersActivity.class);
        assertEquals("代金券", text(coupons, R.id.tv_title));
        waitFor(() -> shown(coupons, R.id.elv_voucher_list).contains("满100减10"));
        // The birthday coupon is not in the current list; only the type menu's all-coupon history
        // brings in other kinds.
        assertFalse(shown(coupons, R.id.elv_voucher_list).contains("生日8.5折券"));

        // The history list is a separate view, elv_voucher_his_list, filled by its own load.
        coupons.findViewById(R.id.vouchers_history_button).performClick();
        waitFor(() -> shown(coupons, R.id.elv_voucher_his_list).contains("满50减5"));

        // another type from the title's menu: all history coupons
        coupons.findViewById(R.id.tv_title).performClick();
        // The type menu opens in a popup window, which Robolectric records on the application's
        // shadow rather than in the activity's views.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.ll_all_vouchers).performClick();
        assertEquals("全部", text(coupons, R.id.tv_title));
        // Choosing 全部 reloads the history with every type, which brings in the expired gift coupon
        // and 9折券.
        waitFor(() -> shown(coupons, R.id.elv_voucher_his_list).contains("失效礼品券"));
        assertTrue(shown(coupons, R.id.elv_voucher_his_list).contains("9折券"));
    }

    @Test
    public void welfareCouponsFromTheBannerAreListedAndShared() throws Exception {
        MainActivity main = me.openMe();
        main.findViewById(R.id.main_tab_home).performClick();
        // The home tab's cash coupon entry opens the same NewVouchersActivity, already set to 全部.
        main.findViewById(R.id.item_home_shop_guide_cash_coupon_tv).performClick();
        NewVouchersActivity all = next(main, NewVouchersActivity.class);
        assertEquals("全部", text(all, R.id.tv_title));
        tapInRow(all, "每次增值", R.id.rl_fu_share);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // value_voucher_rl of the 福利券哦! row opens the welfare coupon screen.
        tapInRow(all, "福利券哦!", R.id.value_voucher_rl);

        FuVoucherActivity welfare = next(all, FuVoucherActivity.class);
        tapInRow(welfare, "每次增值", R.id.rl_fu_share);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        // The share dialog states the value each friend's claim adds to the coupon.
        assertTrue(dialogShows().contains("每个好友成功领取后,该券都将获得2元增值"));
    }

    @Test
    public void expiringWelfareCouponShowsItsCategoryAndTheShareLimit() throws Exception {
        // Customer 102's data holds the welfare coupon that is about to expire and whose shares
        // are used up.
        CouponSteps.logInAsCustomer102();
        MainActivity main = me.openMe();
        main.findViewById(R.id.ll_fu_vouchers).performClick();
        NewVouchersActivity coupons = next(main, NewVouchersActivity.class);
        // The expiring notice is a row of the welfare list; its count opens
        // OverdueVouchersActivity.
        tapInRow(coupons, "你有1张福利券即将过期", R.id.tv_overdue_vouchers_num);

        OverdueVouchersActivity expiring = next(coupons, OverdueVouchersActivity.class);
        assertEquals("即将过期", text(expiring, R.id.tv_title));
        // A coupon limited to categories names them in a dialog, here 服饰.
        tapInRow(expiring, "指定类目商品可用", R.id.voucher_shop_limit_tv);
        assertTrue(dialogShows().contains("服饰"));
        ShadowDialog.getLatestDialog().dismiss();

        // a harmless mistake: sharing a coupon whose claims are all used up
        tapInRow(expiring, "3/3", R.id.rl_fu_share);
        // 3/3 marks a coupon whose claims are all taken, so sharing shows the limit message
        // instead of a ShareDialog.
        assertTrue(dialogShows().contains("该券分享领取次数已达上限，不能分享了哦~"));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }

    @Test
    public void failedRefreshEndsTheSpinnerWithAMessage() throws Exception {
        MainActivity main = me.openMe();
        main.findViewById(R.id.ll_dai_vouchers).performClick();
        NewVouchersActivity coupons = next(main, NewVouchersActivity.class);
        waitFor(() -> shown(coupons, R.id.elv_voucher_list).contains("满100减10"));
        // The backend stops after the first load, so the refresh below can only fail.
        me.backend.stop();
        PullToRefreshBase<?> list = (PullToRefreshBase<?>) coupons.findViewById(R.id.ptr_scroll_view);
        list.setRefreshing();
        // isRefreshing going false shows the failed answer still ends the spinner.
        waitFor(() -> !list.isRefreshing());
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        // The rows loaded earlier stay when the refresh fails.
        assertTrue(shown(coupons, R.id.elv_voucher_list).contains("满100减10"));
    }
}
