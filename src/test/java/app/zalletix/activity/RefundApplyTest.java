/*
 * Drives the after-sales flow of an order in Robolectric. An order detail screen is opened for one
 * seeded order, its action opens a refund or return form, the form is filled and submitted, and
 * the order detail or return detail is watched as it reloads. Every test creates the AfterSales
 * customer that the teardown stops, so orderDetail or an explicit constructor call must come
 * before anything else. The order id picks the state under test: a paid order, picked goods, an
 * order whose pay account failed, or a return waiting for goods. Validation is checked by
 * submitting too early and reading the toast, then supplying the missing fields one at a time.
 */
package app.zalletix.activity;

import static app.zalletix.activity.AfterSales.alert;
import static app.zalletix.activity.AfterSales.dialog;
import static app.zalletix.activity.AfterSales.next;
import static app.zalletix.activity.AfterSales.shown;
import static app.zalletix.activity.AfterSales.start;
import static app.zalletix.activity.AfterSales.submittedTitle;
import static app.zalletix.activity.AfterSales.tap;
import static app.zalletix.activity.AfterSales.tapText;
import static app.zalletix.activity.AfterSales.text;
import static app.zalletix.activity.AfterSales.toast;
import static app.zalletix.activity.AfterSales.type;
import static app.zalletix.activity.AfterSales.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import app.zalletix.a15300.R;

import com.android.laidianyi.model.OrderModel;
import com.android.laidianyi.widget.ConfirmDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.u1city.module.base.RequestApi;
import com.u1city.module.widget.LoadingDialog;
import com.u1city.module.widget.SinglePickerDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

/** Refunds and returns: applying from an order's detail, and completing the account. */
@RunWith(RobolectricTestRunner.class)
public class RefundApplyTest {
    /**
     * Set in each test before any screen opens; stop in the teardown needs it to be non-null.
     */
    private AfterSales customer;

    @After
    public void stop() {
        customer.stop();
    }

    private OrderDetailActivity orderDetail(String tid) throws Exception {
        // Every order opened through here is opened as customer 102; the last test opens its order
        // as customer 101.
        customer = new AfterSales(102, "李明", "13800000002");
        return start(OrderDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("orderId", tid).putExtra("orderType", "0"));
    }

    /** Picks the reason at {@code position} once the reasons are in. */
    private static void pickReason(Activity form, int position) throws Exception {
        // The reason row is tapped again on each poll, not once, until a showing
        // SinglePickerDialog appears, because the reasons may not be in yet.
        waitFor(() -> {
            form.findViewById(R.id.ll_refund_cause).performClick();
            return dialog() instanceof SinglePickerDialog && dialog().isShowing();
        });
        SinglePickerDialog picker = (SinglePickerDialog) dialog();
        // The position is selected on the picker view and confirmed through the button's text, so
        // the form takes the reason at that position.
        picker.getPickerView().setSelected(position);
        tapText(picker.getWindow().getDecorView(), "确定");
    }

    @Test
    public void refundOfAPaidOrderNeedsAReasonAndAnAlipayAccount() throws Exception {
        OrderDetailActivity detail = orderDetail("30008");
        // The action button shows only after the order has loaded.
        waitFor(() -> shown(detail, R.id.activity_order_detail_action_tv));
        assertEquals("申请退款", text(detail, R.id.activity_order_detail_action_tv));
        tap(detail, R.id.activity_order_detail_action_tv);
        RefundOrderApplyActivity form = next(detail, RefundOrderApplyActivity.class);
        assertEquals("申请退款", text(form, R.id.tv_title));
        // Submitting waits until Alipay is preselected, so the later empty-account toast concerns
        // the Alipay fields.
        waitFor(() -> ((RadioButton) form.findViewById(R.id.alipay_rbtn)).isChecked());

        // The first submit has no reason at all: the reason is checked before the account.
        tap(form, R.id.tv_apply_btn);
        assertEquals("请选择退款原因", toast());
        pickReason(form, 1);
        // Position 1 in the refund reasons reads back as this text.
        assertEquals("未按约定时间发货", text(form, R.id.tv_refund_cause));
        tap(form, R.id.tv_apply_btn);
        assertEquals("支付宝账号不能为空!", toast());

        type(form, R.id.alipay_account_et, "13800000002");
        type(form, R.id.alipay_account_name_et, "李明");
        type(form, R.id.et_refund_remark, "不要了");
        tap(form, R.id.tv_apply_btn);
        // The submit goes through the backend, so the success title is polled until it exists.
        waitFor(() -> submittedTitle() != null);
        assertEquals("申请提交成功，商家会尽快为您处理，请耐心等待~", submittedTitle());
        // The order's detail reloads and shows the refund under way.
        waitFor(() -> "退款进度：退款中".equals(text(detail, R.id.activity_order_detail_refund_tv)));
    }

    @Test
    public void returnOfPickedGoodsWithAPhotoThenCancelled() throws Exception {
        OrderDetailActivity detail = orderDetail("30007");
        waitFor(() -> shown(detail, R.id.activity_order_detail_action_tv));
        assertEquals("申请退货", text(detail, R.id.activity_order_detail_action_tv));
        tap(detail, R.id.activity_order_detail_action_tv);
        SelectReturnGoodsActivity select = next(detail, SelectReturnGoodsActivity.class);
        tap(select, R.id.select_return_goods_next_tv);
        assertEquals("请选择要退货的商品", toast());
        ListView goods = (ListView) select.findViewById(R.id.select_return_goods_lv);
        // The order offers two goods rows.
        assertEquals(2, goods.getChildCount());
        // The third tap on the first row's plus is refused with the toast, so that row hits its
        // limit within three taps.
        for (int i = 0; i < 3; i++) {
            goods.getChildAt(0).findViewById(R.id.select_return_goods_plus_tv).performClick();
        }
        assertEquals("不能再增加了哦", toast());
        // One unit of the second row is picked too; the expected amount of 377.00 covers the picks
        // from both rows.
        goods.getChildAt(1).findViewById(R.id.select_return_goods_plus_tv).performClick();
        tap(select, R.id.select_return_goods_next_tv);

        RefundOrderApplyActivity form = next(select, RefundOrderApplyActivity.class);
        assertEquals("申请退货", text(form, R.id.tv_title));
        // The expected refund follows from the chosen quantities alone, before any reason or
        // account is given.
        assertEquals("预计退款金额：￥377.00", text(form, R.id.activity_refund_order_apply_money_tv));
        attachPhoto(form);
        // With one photo added, the grid holds it plus the add slot: 2 entries.
        assertEquals(2, ((GridView) form.findViewById(R.id.gv_refund_pic)).getAdapter().getCount());
        waitFor(() -> ((RadioButton) form.findViewById(R.id.alipay_rbtn)).isChecked());
        tap(form, R.id.tv_apply_btn);
        assertEquals("请选择退货原因", toast());
        pickReason(form, 1);
        type(form, R.id.alipay_account_et, "13800000002");
        type(form, R.id.alipay_account_name_et, "李明");
        tap(form, R.id.tv_apply_btn);
        waitFor(() -> submittedTitle() != null);
        // The goods selection screen closes after a successful submit.
        assertTrue(select.isFinishing());

        // From the reloaded order, the return's detail, with its photo; it is cancelled there.
        waitFor(() -> "退货进度：待商家处理".equals(text(detail, R.id.activity_order_detail_reject_tv)));
        // The return row of the reloaded order opens the return's detail.
        tap(detail, R.id.activity_order_detail_reject_ll);
        ReimbursedGoodsDetailsActivity ret = next(detail, ReimbursedGoodsDetailsActivity.class);
        waitFor(() -> "待商家处理".equals(text(ret, R.id.activity_reimbursedgoods_status_tv)));
        // Position 1 in the return reasons comes back as the quality-problem reason.
        assertEquals("退货原因：质量问题", text(ret, R.id.activity_reimbursedgoods_back_reason_tv));
        // The certificate view shows because the return carries the photo attached above.
        assertTrue(shown(ret, R.id.activity_reimbursedgoods_certificate_egv));

        // Edited with another reason: all the goods stay in the return.
        tap(ret, R.id.activity_reimbursedgoods_modify_tv);
        // The edit form starts from the saved return with the same amount, 377.00.
        RefundOrderApplyActivity edit = next(ret, RefundOrderApplyActivity.class);
        assertEquals("预计退款金额：￥377.00", text(edit, R.id.activity_refund_order_apply_money_tv));
        // Position 0 changes the reason, so the detail's reason text must differ after the reload.
        pickReason(edit, 0);
        waitFor(() -> ((RadioButton) edit.findViewById(R.id.alipay_rbtn)).isChecked());
        tap(edit, R.id.tv_apply_btn);
        waitFor(() -> "修改成功".equals(submittedTitle()));
        // Dismissing the success alert lets the return detail reload.
        alert().getWindow().findViewById(R.id.tv_apply_ok).performClick();
        // the order detail behind reloads too: no loading left showing
        waitFor(() -> !"退货原因：质量问题".equals(text(ret, R.id.activity_reimbursedgoods_back_reason_tv))
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));
        // The edit leaves the amount at 377.00: all goods are still in the return.
        assertEquals("退款金额：￥377.00", text(ret, R.id.activity_reimbursedgoods_back_money_tv));
        tap(ret, R.id.activity_reimbursedgoods_cancel_tv);
        // the detail behind may still be reloading: its loading dialogs can show after the confirm dialog
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ConfirmDialog && d.isShowing()).reduce((first, last) -> last).get();
        // The right button confirms the cancel.
        confirm.getRightButton().performClick();
        // After the confirm, the reloaded return shows cancelled, with the buyer's cancel as its
        // reason.
        waitFor(() -> "已取消".equals(text(ret, R.id.activity_reimbursedgoods_status_tv)));
        assertEquals("退货申请已撤销", toast());
        assertEquals("取消原因：买家取消退货", text(ret, R.id.activity_reimbursedgoods_back_remark_tv));
    }

    /** Taps the add slot, picks "from the album" and answers with a picture. */
    private static void attachPhoto(Activity form) throws Exception {
        GridView pics = (GridView) form.findViewById(R.id.gv_refund_pic);
        // Child 0 of the grid is the add slot while no photo is attached yet.
        pics.getChildAt(0).findViewById(R.id.iv_evidence_pic).performClick();
        // Item 1 of the chooser alert is the album choice, which starts a GET_CONTENT pick.
        shadowOf(alert()).clickOnItem(1);
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A blank 40 by 30 PNG made in memory is the picture sent back.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        Uri uri = Uri.parse("content://media/proof/1");
        // The supplier builds a fresh stream on every call, so the form can read the URI more than
        // once.
        shadowOf(form.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        // The result is delivered as if from the picker, with the registered URI as its data.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // Lets the form handle the result before the caller counts the grid entries.
        AfterSales.idle();
    }

    @Test
    public void accountCompletedAfterTheOrderFailedOnItsPayAccount() throws Exception {
        OrderDetailActivity detail = orderDetail("30010");
        // The failed-pay notice shows once order 30010 has loaded.
        waitFor(() -> shown(detail, R.id.activity_order_detail_fail_pay_rl));
        tap(detail, R.id.activity_order_detail_fail_pay_action_tv);
        RefundOrderApplyActivity form = next(detail, RefundOrderApplyActivity.class);
        assertEquals("完善退款信息", text(form, R.id.tv_title));
        // The form arrives with the reason preset to the pay-account failure and Alipay chosen, so
        // only the account is missing.
        waitFor(() -> "支付账户异常".equals(text(form, R.id.tv_refund_cause))
                && ((RadioButton) form.findViewById(R.id.alipay_rbtn)).isChecked());
        tap(form, R.id.tv_apply_btn);
        assertEquals("支付宝账号不能为空!", toast());
        type(form, R.id.alipay_account_et, "13800000002");
        type(form, R.id.alipay_account_name_et, "李明");
        tap(form, R.id.tv_apply_btn);
        waitFor(() -> submittedTitle() != null);
        alert().getWindow().findViewById(R.id.tv_apply_ok).performClick();
        // Confirming the success alert closes the form.
        assertTrue(form.isFinishing());
        // The reloaded order finds the account complete: the notice goes.
        waitFor(() -> !shown(detail, R.id.activity_order_detail_fail_pay_rl));
    }

    @Test
    public void editedReturnSendsTheSavedPhotoThatLoadsAndTakesARetryAfterAFailedUpload() throws Exception {
        // Customer 101 opens order 30005, whose return is waiting for goods.
        customer = new AfterSales(101, "张小敏", "13800000001");
        OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("orderId", "30005").putExtra("orderType", "0"));
        waitFor(() -> shown(detail, R.id.activity_order_detail_reject_ll));
        tap(detail, R.id.activity_order_detail_reject_ll);
        ReimbursedGoodsDetailsActivity ret = next(detail, ReimbursedGoodsDetailsActivity.class);
        waitFor(() -> "待寄回商品".equals(text(ret, R.id.activity_reimbursedgoods_status_tv)));
        tap(ret, R.id.activity_reimbursedgoods_modify_tv);
        // The edit intent is taken rather than followed, so its order model can be changed before
        // the form starts.
        Intent edit = shadowOf(ret).getNextStartedActivity();
        // of the two saved photos the first no longer loads, the second does
        File photo = File.createTempFile("proof", ".png");
        photo.deleteOnExit();
        // The second saved photo is this real PNG in a temp file; the first points at gone.png in
        // the same folder, which is never written.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Gson turns the serialized extra into a tree so picInfoList can be replaced, then back
        // into an OrderModel that the form starts with.
        JsonObject order = new Gson().toJsonTree(edit.getSerializableExtra("model_order")).getAsJsonObject();
        JsonArray pics = new JsonArray();
        pics.add("file://" + new File(photo.getParentFile(), "gone.png").getAbsolutePath());
        pics.add("file://" + photo.getAbsolutePath());
        order.add("picInfoList", pics);
        RefundOrderApplyActivity form = start(RefundOrderApplyActivity.class,
                edit.putExtra("model_order", new Gson().fromJson(order, OrderModel.class)));
        // Two grid entries and a prefilled account show that the saved data has reached the form.
        waitFor(() -> ((GridView) form.findViewById(R.id.gv_refund_pic)).getAdapter().getCount() == 2
                && "13800000001".equals(text(form, R.id.alipay_account_et)));
        type(form, R.id.alipay_account_name_et, "张小敏");

        // the upload fails (no network): the loading goes, the customer can try again
        String server = RequestApi.getServerUrl();
        // With the address changed the upload fails; the toast, and no loading dialog left
        // showing, prove the failure path ended cleanly.
        RequestApi.setServerUrl("http://127.0.0.1:1/api");
        tap(form, R.id.tv_apply_btn);
        waitFor(() -> "上传凭证失败，请重试".equals(toast()));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));
        // Restored, so the same form's second submit reaches the backend and the edit succeeds.
        RequestApi.setServerUrl(server);
        tap(form, R.id.tv_apply_btn);
        waitFor(() -> "修改成功".equals(submittedTitle()));
    }
}
