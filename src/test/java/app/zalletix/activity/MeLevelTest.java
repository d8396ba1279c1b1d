/*
 * Tests the member-level screens reached from the Me tab under Robolectric. Each test gets a fresh
 * MeTab, which is stopped afterwards. The tests open the level page, wait until its growth value
 * loads, then tap level cards, rule links, the points link and the upgrade action. The checks
 * cover the dialogs shown and the intents started. Helpers read level cards and list rows from the
 * unwrapped adapters, so indexes count data rows only, and a web-page intent is reduced to its
 * catalog extra.
 */
package app.zalletix.activity;

import static app.zalletix.activity.MeTab.later;
import static app.zalletix.activity.MeTab.text;
import static app.zalletix.activity.MeTab.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.zalletix.a15300.R;

import com.android.laidianyi.model.RequestParamsModel;
import com.android.laidianyi.widget.ConfirmDialog;
import com.android.laidianyi.widget.MemberPrivilegeDialog;
import com.u1city.module.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * From the Me tab: my level and privileges, a level's privileges, the level rules, earn-points and
 * coupon-explanation pages, upgrading by points with its gifts, and the points lists.
 */
@RunWith(RobolectricTestRunner.class)
public class MeLevelTest {
    private MeTab me;

    @Before
    public void logIn() throws Exception {
        // A new MeTab per test keeps backend data from leaking between tests, and the @After stop
        // ends it.
        me = new MeTab();
    }

    @After
    public void stop() {
        me.stop();
    }

    private MyPrivilegeActivity openLevel() throws Exception {
        // me.click returns the intent that the tap started, and me.start launches that activity.
        MyPrivilegeActivity level = me.start(MyPrivilegeActivity.class, me.click(me.openMe(), R.id.ll_level));
        // Once the growth value reads 180, the header has loaded, and the points and level name
        // can be asserted.
        waitFor(() -> text(level, R.id.head_my_privilege_growth_value_tv).equals("成长值：180"));
        return level;
    }

    /** Level card i (0 = Lv1) as the list shows it. */
    private static View card(MyPrivilegeActivity level, int i) {
        ListView list = (ListView) level.findViewById(R.id.activity_my_privilege_lv);
        // Asking the wrapped adapter skips the header, so index 0 is the Lv1 card.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
    }

    private static RequestParamsModel page(Intent intent) {
        // Every rule and help page opens in the web view; any other target fails here before the
        // catalog is read.
        assertEquals(U1CityWebViewActivity.class.getName(), intent.getComponent().getClassName());
        return (RequestParamsModel) intent.getSerializableExtra("catalog");
    }

    @Test
    public void levelPrivilegesAndRulePages() throws Exception {
        MyPrivilegeActivity level = openLevel();
        assertEquals("积分：300", text(level, R.id.head_my_privilege_integral_tv));
        assertEquals("普通会员", text(level, R.id.head_my_privilege_name_tv));

        ((ViewGroup) level.findViewById(R.id.head_my_privilege_hsv_ll)).getChildAt(0).performClick();
        Dialog mine = ShadowDialog.getLatestDialog();
        assertEquals("购物折扣：9.8折", text(mine.getWindow().getDecorView(), R.id.dialog_content_my_privilege_discount_tv));

        card(level, 1).findViewById(R.id.item_privilege_view_rl).performClick();
        Dialog levelTwo = ShadowDialog.getLatestDialog();
        // The exact class is compared, so a subclass of MemberPrivilegeDialog would fail this
        // check.
        assertEquals(MemberPrivilegeDialog.class, levelTwo.getClass());
        assertEquals("Lv2 银卡会员", text(levelTwo.getWindow().getDecorView(), R.id.dialog_member_privilege_title_tv));
        assertEquals("9折", text(levelTwo.getWindow().getDecorView(), R.id.item_privilege_icon_name_tv));

        RequestParamsModel rules = page(me.click(level, R.id.tv_rightBtn));
        assertEquals("/agreement?type=6", rules.getLoadUrl());
        assertEquals("等级规则", rules.getTitleString());

        later();
        // Index 2 is the Lv3 card, which the member cannot yet reach by points, so its action
        // offers to earn points.
        View levelThree = card(level, 2);
        assertEquals("还需 500 积分立即升级", text(levelThree, R.id.item_privilege_cost_point_tv));
        assertEquals("赚取积分", text(levelThree, R.id.item_privilege_action_tv));
        levelThree.findViewById(R.id.item_privilege_action_tv).performClick();
        // The earn-points page is identified by its load URL.
        assertEquals("/agreement?type=5", page(shadowOf(level).getNextStartedActivity()).getLoadUrl());

        assertEquals(IntegralExchangeActivity.class.getName(),
                me.click(level, R.id.head_my_privilege_integral_tv).getComponent().getClassName());

        // The coupon page is opened from the main activity's Me tab, not from the level page.
        NewVouchersActivity welfare = me.start(NewVouchersActivity.class, me.click(me.main.get(), R.id.ll_fu_vouchers));
        assertEquals("/agreement?type=4", page(me.click(welfare, R.id.tv_rightBtn)).getLoadUrl());
    }

    @Test
    public void upgradeByPointsGivesTheLevelsGifts() throws Exception {
        MyPrivilegeActivity level = openLevel();
        View levelTwo = card(level, 1);
        // With 300 points, Lv2 costs 200, so this card offers to upgrade at once.
        assertEquals("消耗 200 积分立即升级", text(levelTwo, R.id.item_privilege_cost_point_tv));
        levelTwo.findViewById(R.id.item_privilege_action_tv).performClick();
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("兑换等级需要消耗200积分，确定兑换？", confirm.getTitleView().getText().toString());
        // The right button confirms the exchange and sends the upgrade.
        confirm.getRightButton().performClick();

        // The wait looks for the level view inside the latest dialog, because the confirm dialog
        // may still be the latest one until the gifts dialog appears.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_upgrade_privilege_level_tv) != null);
        Dialog gifts = ShadowDialog.getLatestDialog();
        assertEquals("已经成功升级至Lv2等级", text(gifts.getWindow().getDecorView(), R.id.dialog_content_upgrade_privilege_level_tv));
        // 300 points, 200 spent, 100 given with the level.
        waitFor(() -> text(level, R.id.head_my_privilege_integral_tv).equals("积分：200"));

        gifts.findViewById(R.id.dialog_content_upgrade_privilege_birthday_btn).performClick();
        Intent open = shadowOf(level).getNextStartedActivity();
        // The gift page learns the new level through this extra; 0 would mean the extra was
        // missing.
        assertEquals(2, open.getIntExtra("EXTRA_VIP_LEVEL", 0));
        UpgradeGiftActivity gift = me.start(UpgradeGiftActivity.class, open);
        // Gift rows are added to a plain layout, so the test counts its children and expects 2.
        waitFor(() -> ((ViewGroup) gift.findViewById(R.id.upgrade_gift_list_ll)).getChildCount() == 2);
        assertEquals("升级礼：30元券", text(gift, R.id.item_upgrade_gift_summary_tv));
    }

    /** The rows of one points list. */
    private static ListAdapter rows(View page) {
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.pull_to_refresh_adapter_view)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        // The adapter is unwrapped only when headers are present, so indexes are data rows either
        // way.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    @Test
    public void pointsIncomeAndSpending() throws Exception {
        IntegralExchangeActivity points = me.start(IntegralExchangeActivity.class, me.click(me.openMe(), R.id.ll_point));
        ViewGroup pages = (ViewGroup) points.findViewById(R.id.integral_exchange_content);
        // The income page is the first child and loads first; it has two entries.
        waitFor(() -> rows(pages.getChildAt(0)).getCount() == 2);
        assertEquals("+17 积分", text(rows(pages.getChildAt(0)).getView(0, null, pages), R.id.integral_detail_pointNum));

        // Choosing the spending radio button adds a second page, so the wait needs two children
        // before it reads child 1.
        points.findViewById(R.id.integral_exchange_expenditure_rb).performClick();
        waitFor(() -> pages.getChildCount() == 2 && rows(pages.getChildAt(1)).getCount() == 1);
        View spent = rows(pages.getChildAt(1)).getView(0, null, pages);
        assertEquals("-30", text(spent, R.id.integral_detail_pointNum));
        assertEquals("积分兑换礼品", text(spent, R.id.integral_detail_title));
    }
}
