/*
 * Runs the coupon detail screens with Robolectric: from My coupons, a coupon's head, its code
 * dialog, explanation and store list; from the guide station, grabbing welfare coupons and showing
 * the code of one just grabbed. One test binds a welfare row into a recycled view to check no
 * sold-out state stays behind, and one parses a detail answer with no store list. A MeTab is made
 * before each test and stopped after it; screens are followed with CouponSteps.next and their
 * asynchronous loads awaited with MeTab.waitFor.
 */
package app.zalletix.activity;

import static app.zalletix.activity.CouponSteps.dialogShows;
import static app.zalletix.activity.CouponSteps.next;
import static app.zalletix.activity.CouponSteps.row;
import static app.zalletix.activity.CouponSteps.shown;
import static app.zalletix.activity.CouponSteps.tapInRow;
import static app.zalletix.activity.CouponSteps.tapRow;
import static app.zalletix.activity.MeTab.text;
import static app.zalletix.activity.MeTab.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import app.zalletix.a15300.R;

import com.android.laidianyi.response.CouponDetailResult;
import com.android.laidianyi.widget.StandardCodeDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A coupon's detail, its codes, explanation and stores (from My coupons), and the guide's coupons
 * grabbed from the guide station, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponDetailTest {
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
    public void detailShowsTheCouponItsCodeExplanationAndStores() throws Exception {
        MainActivity main = me.openMe();
        // ll_dai_vouchers opens the list of 代金券, in which 满100减10 is the coupon whose detail is
        // checked.
        main.findViewById(R.id.ll_dai_vouchers).performClick();
        NewVouchersActivity coupons = next(main, NewVouchersActivity.class);
        tapRow(coupons, "满100减10");

        NewVouchersDetailActivity detail = next(coupons, NewVouchersDetailActivity.class);
        assertEquals("代金券详情", text(detail, R.id.tv_title));
        // The code arrives with the detail answer, so the assertions below wait for it.
        waitFor(() -> "600001".equals(text(detail, R.id.tv_couponCode)));
        // shown joins the head's visible texts with '|', one after each text view: the value 10
        // (or 10.0), 线上线下通用, and a 使用期限 range holding a dash.
        assertTrue(shown(detail, R.id.ll_dai_detail_head).matches("10(\\.0)?\\|线上线下通用\\|使用期限:.+-.+\\|"));
        assertEquals("全场通用", text(detail, R.id.tv_useRangeTips));

        detail.findViewById(R.id.rl_code).performClick();
        // The code dialog shows the same 600001 with a full-width colon after 券号.
        assertTrue(dialogShows().contains("券号：600001"));
        ShadowDialog.getLatestDialog().dismiss();

        detail.findViewById(R.id.rl_vouchers_explain).performClick();
        VoucherExplainActivity explain = next(detail, VoucherExplainActivity.class);
        assertEquals("代金券说明", text(explain, R.id.tv_title));
        assertTrue(text(explain, R.id.tv_title_1).startsWith("1.线上线下通用，"));

        // Opened from detail again, since starting the explanation did not replace detail.
        detail.findViewById(R.id.rl_voucher_apply_store).performClick();
        ApplyStoreActivity stores = next(detail, ApplyStoreActivity.class);
        assertEquals("适用门店", text(stores, R.id.tv_title));
        // row waits until a list shows the store, so each call checks that store is listed.
        row(stores, "西湖店");
        row(stores, "滨江店");
    }

    @Test
    public void grabsTheGuidesCouponsThenShowsTheCode() throws Exception {
        RobWelfareActivity welfare = welfare();

        // 8.8折券 has none left, so grabbing it only brings the too-late toast.
        tapInRow(welfare, "8.8折券", R.id.title_btn_welfare_tv);
        waitFor(() -> "您来晚了，福利已被抢完了".equals(ShadowToast.getTextOfLatestToast()));

        // a harmless mistake: the code of a coupon not grabbed yet
        tapRow(welfare, "满200减20");
        // This detail is for a coupon not grabbed yet, so it has no code and the QR tap answers
        // 券号不存在.
        VoucherDetailActivity detail = next(welfare, VoucherDetailActivity.class);
        assertEquals("代金券详情", text(detail, R.id.tv_title));
        waitFor(() -> text(detail, R.id.voucher_use_time_limit_tv).startsWith("使用期限"));
        detail.findViewById(R.id.voucher_qr_code_tv).performClick();
        assertEquals("券号不存在", ShadowToast.getTextOfLatestToast());

        tapInRow(welfare, "满200减20", R.id.title_btn_welfare_tv);
        // A grab that succeeds turns the row's button text to 已抢券.
        waitFor(() -> "抢福利成功~".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(row(welfare, "满200减20")).contains("已抢券"));
        tapRow(welfare, "满200减20");
        VoucherDetailActivity mine = next(welfare, VoucherDetailActivity.class);
        // The grabbed coupon's detail loads its number, shown as 券号: followed by the code.
        waitFor(() -> text(mine, R.id.voucher_num_tv).startsWith("券号:"));
        mine.findViewById(R.id.voucher_qr_code_tv).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof StandardCodeDialog);
        // substring(3) drops the three characters 券号: so, for 券号:X, the dialog must show 券号：X with
        // its full-width colon.
        assertTrue(dialogShows().contains("券号：" + text(mine, R.id.voucher_num_tv).substring(3)));
    }

    @Test
    public void aWelfareRowReusedForACouponStillToGrabOffersIt() throws Exception {
        RobWelfareActivity welfare = welfare();
        // The sold-out row is bound fresh and then reused as the convertView below, as a scrolling
        // list would.
        View soldOut = row(welfare, "8.8折券");
        assertTrue(shown(soldOut).contains("抢光了"));

        ListView list = CouponSteps.listShowing(welfare.getWindow().getDecorView(), "满200减20");
        int position = 0;
        // Binds fresh rows until one shows 满200减20; listShowing found that row, so the loop ends
        // inside the adapter.
        while (!shown(list.getAdapter().getView(position, null, list)).contains("满200减20")) {
            position++;
        }
        // Binding the grabbable coupon into the sold-out view must replace 抢光了 with 立即抢.
        String reused = shown(list.getAdapter().getView(position, soldOut, list));
        assertTrue(reused, reused.contains("满200减20") && reused.contains("立即抢"));
    }

    @Test
    public void detailWithoutAStoreListHasNoStores() throws Exception {
        // A detail answer without storeList must give an empty store array, not null, to the store
        // screen.
        CouponDetailResult answer = new CouponDetailResult(new JSONObject(
                "{\"Code\":\"000\",\"Result\":{\"recordId\":7,\"title\":\"满100减10\"}}"));
        assertEquals("满100减10", answer.getCouponDetail().getTitle());
        assertEquals(0, answer.getCouponDetail().getStoreList().length);
    }

    /** The guide's welfare screen, opened from the guide station of the home tab. */
    private static RobWelfareActivity welfare() throws Exception {
        // MainActivity is built directly and starts on the home tab, where the guide station entry
        // is.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.item_home_shop_guide_dymatic_tv).performClick();
        ShopGuideNewActivity guide = next(main, ShopGuideNewActivity.class);
        // The head image shows only once the guide station has loaded, and tapping it opens the
        // welfare screen.
        waitFor(() -> guide.findViewById(R.id.head_shop_guide_top_iv).getVisibility() == View.VISIBLE);
        guide.findViewById(R.id.head_shop_guide_top_iv).performClick();
        return next(guide, RobWelfareActivity.class);
    }
}
