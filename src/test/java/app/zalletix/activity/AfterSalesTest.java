/*
 * Tests the after-sales screens of logged-in customers: the returns and refunds list with its two
 * tabs, a refund's detail and withdrawal, a return's address, photo and tracking number, the
 * mailed-back info, changing the refund method and leaving by back. Each test creates an
 * AfterSales to log a customer in, starts a screen and follows the screens it starts with next.
 * Lists fill from backend answers, so rows are found by scanning the list's children and waited
 * for.
 */
package app.zalletix.activity;

import static app.zalletix.activity.AfterSales.alert;
import static app.zalletix.activity.AfterSales.dialog;
import static app.zalletix.activity.AfterSales.next;
import static app.zalletix.activity.AfterSales.shown;
import static app.zalletix.activity.AfterSales.start;
import static app.zalletix.activity.AfterSales.submittedTitle;
import static app.zalletix.activity.AfterSales.tap;
import static app.zalletix.activity.AfterSales.text;
import static app.zalletix.activity.AfterSales.toast;
import static app.zalletix.activity.AfterSales.type;
import static app.zalletix.activity.AfterSales.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.widget.ReimbursedDialog;
import com.u1city.module.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The refunds and returns: the list from the Me tab, the details and the refund method. */
@RunWith(RobolectricTestRunner.class)
public class AfterSalesTest {
    /**
     * Set by every test, directly or through list or firstRefund; stop() calls it without a check,
     * so each test must create one.
     */
    private AfterSales customer;

    @After
    public void stop() {
        customer.stop();
    }

    /** The returns/refunds list of the customer, with its first page in. */
    private ReimbursedActivity list(int id, String name) throws Exception {
        // The mobile is derived from the id: 101 gives 13800000001 and 102 gives 13800000002.
        customer = new AfterSales(id, name, "1380000000" + (id - 100));
        ReimbursedActivity list = start(ReimbursedActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReimbursedActivity.class));
        // The returns tab shows first; its first row appearing means the first page has come in.
        waitFor(() -> row(list, R.id.reimbursed_ptlv, 0) != null);
        return list;
    }

    /** The detail of customer 101's first refund, opened from the refunds tab of the list. */
    private RefundOrderDetailActivity firstRefund() throws Exception {
        ReimbursedActivity list = list(101, "张小敏");
        // right_tab_tv switches to the refunds, which load into their own list.
        tap(list, R.id.right_tab_tv);
        waitFor(() -> row(list, R.id.reimbursed_refund_ptlv, 0) != null);
        row(list, R.id.reimbursed_refund_ptlv, 0).performClick();
        return next(list, RefundOrderDetailActivity.class);
    }

    /** The row {@code index} of the returns or refunds list, or null. */
    private static View row(Activity list, int listId, int index) {
        // Only the list's current child views are scanned; a child counts as a row when it has the
        // order-number view, which skips header and footer views.
        ListView rows = ((PullToRefreshListView) list.findViewById(listId)).getRefreshableView();
        int seen = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View child = rows.getChildAt(i);
            // seen++ compares before it counts, so index 0 is the first row found and index 1 the
            // second.
            if (child.findViewById(R.id.item_reimbursed_tid_tv) != null && seen++ == index) {
                return child;
            }
        }
        return null;
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void meTabListsTheReturnsAndTheRefunds() throws Exception {
        customer = new AfterSales(101, "张小敏", "13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This click is not idled; waitFor idles until the Me tab's view is there.
        main.findViewById(R.id.main_tab_me).performClick();
        waitFor(() -> main.findViewById(R.id.rl_reimbursed) != null);
        tap(main, R.id.rl_reimbursed);
        ReimbursedActivity list = next(main, ReimbursedActivity.class);
        waitFor(() -> row(list, R.id.reimbursed_ptlv, 0) != null);
        // Customer 101's first return is order 30005, still waiting for the goods to be sent back.
        View ret = row(list, R.id.reimbursed_ptlv, 0);
        assertEquals("订单编号：30005", rowText(ret, R.id.item_reimbursed_tid_tv));
        assertEquals("待寄回商品", rowText(ret, R.id.item_reimbursed_status_tv));
        assertEquals("直筒牛仔裤", rowText(ret, R.id.item_reimbursed_goods_tv));

        tap(list, R.id.right_tab_tv);
        waitFor(() -> row(list, R.id.reimbursed_refund_ptlv, 0) != null);
        // The refunds tab shows its own layout around its list.
        assertTrue(shown(list, R.id.reimbursed_refund_ll));
        View refund = row(list, R.id.reimbursed_refund_ptlv, 0);
        assertEquals("订单编号：30003", rowText(refund, R.id.item_reimbursed_tid_tv));
        assertEquals("退款中", rowText(refund, R.id.item_reimbursed_status_tv));
        assertEquals("退款金额：￥238.00", rowText(refund, R.id.item_reimbursed_money_tv));
        // Tapping the refund row opens its detail, which must show the order block.
        refund.performClick();
        RefundOrderDetailActivity detail = next(list, RefundOrderDetailActivity.class);
        assertEquals("退款中", text(detail, R.id.tv_refund_status));
        assertTrue(shown(detail, R.id.acitivty_refund_order_detail_order_tv));
    }

    @Test
    public void refundWithdrawnAfterConfirming() throws Exception {
        RefundOrderDetailActivity detail = firstRefund();
        // The cancel action shows only once the detail's answer is in.
        waitFor(() -> shown(detail, R.id.activity_refund_order_detail_cancel_tv));
        assertEquals("退款原因：不想要了", text(detail, R.id.tv_refund_reason));
        // "取消" in the confirmation keeps the application.
        tap(detail, R.id.activity_refund_order_detail_cancel_tv);
        alert().getWindow().findViewById(R.id.btn_ok).performClick();
        assertEquals("退款中", text(detail, R.id.tv_refund_status));

        tap(detail, R.id.activity_refund_order_detail_cancel_tv);
        // btn_cancel withdraws: the new status, the toast and the hidden action bar all follow the
        // backend's answer.
        alert().getWindow().findViewById(R.id.btn_cancel).performClick();
        waitFor(() -> "已取消".equals(text(detail, R.id.tv_refund_status)));
        assertEquals("退款申请已撤销", toast());
        assertTrue(!shown(detail, R.id.activity_refund_order_detail_action_ll));
    }

    @Test
    public void agreedReturnShowsAddressAndPhotoAndTakesTheTrackingNumber() throws Exception {
        ReimbursedActivity list = list(101, "张小敏");
        row(list, R.id.reimbursed_ptlv, 0).performClick();
        ReimbursedGoodsDetailsActivity detail = next(list, ReimbursedGoodsDetailsActivity.class);
        // the return address comes with the express info, after the return
        waitFor(() -> "西湖店售后".equals(text(detail, R.id.activity_reimbursedgoods_receivers_tv)));
        assertTrue(shown(detail, R.id.activity_reimbursedgoods_write_express_info_tv));
        assertEquals("待寄回商品", text(detail, R.id.activity_reimbursedgoods_status_tv));
        assertEquals("杭州市西湖区文三路100号", text(detail, R.id.activity_reimbursedgoods_receivers_address_tv));
        GridView photos = (GridView) detail.findViewById(R.id.activity_reimbursedgoods_certificate_egv);
        // Tapping the first proof photo opens a ReimbursedDialog, which is dismissed before going
        // on.
        photos.getChildAt(0).findViewById(R.id.item_grida_image).performClick();
        assertTrue(dialog() instanceof ReimbursedDialog && dialog().isShowing());
        dialog().dismiss();

        tap(detail, R.id.activity_reimbursedgoods_write_express_info_tv);
        ModifyExpressInfoActivity express = next(detail, ModifyExpressInfoActivity.class);
        assertEquals("填写回寄快递", text(express, R.id.tv_title));
        type(express, R.id.modify_express_name_et, "中通快递");
        // With only the company filled the form is refused at once, before any request.
        tap(express, R.id.modify_express_submit_tv);
        assertEquals("请填写快递单号", toast());
        type(express, R.id.modify_express_no_et, "ZT9000001");
        tap(express, R.id.modify_express_submit_tv);
        // The form finishes itself once the backend accepts, and only then is the toast checked.
        waitFor(express::isFinishing);
        assertEquals("提交成功", toast());
        // The detail reloads its express block.
        waitFor(() -> shown(detail, R.id.activity_reimbursedgoods_modify_express_tv));
        assertEquals("快递单号：ZT9000001", text(detail, R.id.activity_reimbursedgoods_odd_num_tv));
        assertEquals("退货快递：中通快递", text(detail, R.id.activity_reimbursedgoods_receivers_express_tv));
    }

    @Test
    public void returnSentBackShowsTheMailedInfo() throws Exception {
        ReimbursedActivity list = list(102, "李明");
        // Customer 102's first return is order 30009, already sent back.
        assertEquals("订单编号：30009", rowText(row(list, R.id.reimbursed_ptlv, 0), R.id.item_reimbursed_tid_tv));
        row(list, R.id.reimbursed_ptlv, 0).performClick();
        ReimbursedGoodsDetailsActivity detail = next(list, ReimbursedGoodsDetailsActivity.class);
        waitFor(() -> "已寄回".equals(text(detail, R.id.activity_reimbursedgoods_status_tv)));
        assertTrue(shown(detail, R.id.activity_reimbursedgoods_refund_record_tv));
        // back_info_tv opens the mailed info on its own screen, which shows it once its answer
        // loads.
        tap(detail, R.id.activity_reimbursedgoods_back_info_tv);
        ExpressInfoActivity info = next(detail, ExpressInfoActivity.class);
        waitFor(() -> shown(info, R.id.activity_express_info_express_main_ll));
        assertEquals("快递单号：YT3000009", text(info, R.id.activity_express_info_odd_num_tv));
        assertEquals("退货快递：圆通速递", text(info, R.id.activity_express_info_receivers_express_tv));
        assertEquals("退货说明：请附上订单号", text(info, R.id.activity_express_info_receivers_receiver_remark_tv));
    }

    @Test
    public void refundMethodChangedToABankCardInTheApplicationForm() throws Exception {
        RefundOrderDetailActivity detail = firstRefund();
        waitFor(() -> shown(detail, R.id.activity_refund_order_detail_modify_tv));
        tap(detail, R.id.tv_refund_accounts_type);
        RefundTypeActivity method = next(detail, RefundTypeActivity.class);
        // The method page starts with the refund's Alipay account, the customer's mobile.
        assertEquals("退款至支付宝", text(method, R.id.activity_refund_type_info_tv));
        assertEquals("支付宝账号：13800000001", text(method, R.id.activity_refund_type_account_tv));

        // tv_rightBtn opens the application form in its edit mode, filled with the current account
        // once the answer comes.
        tap(method, R.id.tv_rightBtn);
        RefundOrderApplyActivity form = next(method, RefundOrderApplyActivity.class);
        assertEquals("修改申请", text(form, R.id.tv_title));
        waitFor(() -> "13800000001".equals(text(form, R.id.alipay_account_et)));
        tap(form, R.id.bankcard_rbtn);
        type(form, R.id.bank_name_et, "招商银行");
        // 62220212 has 8 digits and is refused by the form's own check, with no request.
        type(form, R.id.bank_account_et, "62220212");
        type(form, R.id.bank_account_name_et, "张小敏");
        tap(form, R.id.tv_apply_btn);
        assertEquals("银行卡卡号格式不正确!", toast());
        type(form, R.id.bank_account_et, "6222021234567890");
        // The field groups digits in fours as they are typed: 16 digits show as four groups split
        // by spaces.
        assertEquals("6222 0212 3456 7890", text(form, R.id.bank_account_et));
        tap(form, R.id.tv_apply_btn);
        waitFor(() -> submittedTitle() != null);
        assertEquals("修改成功", submittedTitle());
        // Confirming the submitted dialog closes the form, and the method page underneath reloads.
        alert().getWindow().findViewById(R.id.tv_apply_ok).performClick();

        // The refund method page reloads the account it shows.
        waitFor(() -> "退款至银行卡".equals(text(method, R.id.activity_refund_type_info_tv)));
        assertEquals("银行卡卡号：6222 0212 3456 7890", text(method, R.id.activity_refund_type_num_tv));
        assertEquals("开户银行：招商银行", text(method, R.id.activity_refund_type_account_tv));
        assertTrue(form.isFinishing());
    }

    @Test
    public void refundDetailLeftByBackTwice() throws Exception {
        RefundOrderDetailActivity detail = firstRefund();
        waitFor(() -> shown(detail, R.id.activity_refund_order_detail_cancel_tv));
        // the title's back button, then the back key before the page has gone
        detail.findViewById(R.id.ibt_back).performClick();
        // The back key arrives while the page is already finishing from the back button; the page
        // must still just end finishing.
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(detail.isFinishing());
    }
}
