/*
 * Robolectric tests of PayActivity for order 30001, reached the way a user would reach it.
 * openPayPage logs in, opens the orders to pay from the Me tab, taps pay on page 1 and waits until
 * the balance shows 200.00. Each test then picks a way to pay. payAndWait taps pay and drives the
 * main looper until a next screen starts. A paid order leads to a web page whose catalog keyword
 * is the order number, and an unpaid one leads to OrderDetailActivity. Alipay and WeChat results
 * are set per test through PayTask.setNextResultStatus and WXAPIFactory.setNextPayResult.
 */
package app.zalletix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import app.zalletix.a15300.R;

import com.alipay.sdk.app.PayTask;
import com.android.laidianyi.model.OrderModel;
import com.android.laidianyi.model.RequestParamsModel;
import com.android.laidianyi.pay.OrderPayManager;
import com.android.laidianyi.pay.WeChatPayTask;
import com.android.laidianyi.widget.ConfirmDialog;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.stub.UnifiedOrderStub;
import com.u1city.stub.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Paying order 30001 (188.00; the balance is 200.00) from the Me tab's orders to pay: by balance
 * with the SMS code, by Alipay or WeChat (unpaid unless the test makes them answer paid), or not.
 */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    private BackendStub backend;
    private PayActivity pay;

    @Before
    public void openPayPage() throws Exception {
        backend = ShopFlow.startLoggedIn();
        MainActivity main = ShopFlow.meTab();
        main.findViewById(R.id.rl_payment).performClick();
        final MyOrderActivity orders = ShopFlow.follow(main, MyOrderActivity.class);
        final ViewPager pager = (ViewPager) orders.findViewById(R.id.activity_my_order_viewpager);
        // The test waits for both the page-1 fragment and its pay button, because the fragment may
        // not exist yet when the order screen opens.
        ShopFlow.waitFor("orders to pay", () -> page(orders, pager) != null && ShopFlow.find(page(orders, pager), "付款") != null);
        ShopFlow.find(page(orders, pager), "付款").performClick();
        pay = ShopFlow.follow(orders, PayActivity.class);
        // The 200.00 balance shows that the pay data answer has been applied, so every test starts
        // from a loaded page.
        ShopFlow.waitFor("the pay page", () -> ShopFlow.text(pay, R.id.tv_balance_amount).contains("200.00"));
    }

    private static View page(MyOrderActivity orders, ViewPager pager) {
        // Looks only at page 1; returning null lets the waits above poll before the fragment
        // exists.
        Fragment f = orders.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":1");
        return f == null ? null : f.getView();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** Taps pay (past the double-tap guard) and waits for the next screen. */
    private Intent payAndWait() throws Exception {
        // The clock moves two seconds first, so this tap is not swallowed by the double-tap guard
        // after an earlier tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pay.findViewById(R.id.tv_pay).performClick();
        ShopFlow.waitFor("the screen after paying", () -> {
            // Each poll also moves the clock 100 ms, so posts with a delay, such as a payment
            // result, get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // peek leaves the intent queued, so the return below still takes it.
            return shadowOf(pay).peekNextStartedActivity() != null;
        });
        return shadowOf(pay).getNextStartedActivity();
    }

    private static String paidOrderNo(Intent paySuccess) {
        assertEquals(U1CityWebViewActivity.class.getName(), paySuccess.getComponent().getClassName());
        // The order number travels as the catalog's keyword, for example NO30001 for order 30001.
        return ((RequestParamsModel) paySuccess.getSerializableExtra("catalog")).getKeyWord();
    }

    @Test
    public void paysByBalanceWithTheSmsCode() throws Exception {
        // A tap on pay before any code has been typed must stop at the SMS code toast.
        pay.findViewById(R.id.tv_pay).performClick();
        ShopFlow.waitFor("the code check", () -> "请输入短信验证码".equals(ShadowToast.getTextOfLatestToast()));

        pay.findViewById(R.id.btn_send_verify_code).performClick();
        // The backend records the code it sent to this phone number, and the test types that code
        // in below.
        ShopFlow.waitFor("the SMS", () -> backend.sentCode("13800000001") != null);
        // The send button is enabled again once the answer has been handled, so the test waits for
        // it before typing.
        ShopFlow.waitFor("the code answer", () -> pay.findViewById(R.id.btn_send_verify_code).isEnabled());
        ((EditText) pay.findViewById(R.id.et_verify_code)).setText(backend.sentCode("13800000001"));
        assertEquals("NO30001", paidOrderNo(payAndWait()));
    }

    @Test
    public void aBalanceFallenShortSinceTheFirstLoadPaysTheRestByAlipay() throws Exception {
        balanceBecomes(100); // spent on another phone meanwhile
        pay.findViewById(R.id.tv_pay).performClick();
        // 100 no longer covers the order's 188.00, so a dialog with tv_apply_ok is expected.
        // Accepting it must update the shown balance to 100.00.
        ShopFlow.waitFor("the balance check", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_apply_ok) != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_apply_ok).performClick();
        assertTrue(ShopFlow.text(pay, R.id.tv_balance_amount).contains("100.00"));

        pay.findViewById(R.id.btn_send_verify_code).performClick();
        ShopFlow.waitFor("the SMS", () -> backend.sentCode("13800000001") != null);
        ShopFlow.waitFor("the code answer", () -> pay.findViewById(R.id.btn_send_verify_code).isEnabled());
        ((EditText) pay.findViewById(R.id.et_verify_code)).setText(backend.sentCode("13800000001"));
        // The rest goes to Alipay, which answers unpaid unless a test sets it otherwise, so the
        // next screen is the order's detail.
        assertEquals(OrderDetailActivity.class.getName(), payAndWait().getComponent().getClassName());
    }

    /** The stand-in, started again with customer 101's balance at amount. */
    private void balanceBecomes(double amount) throws Exception {
        // The old backend is stopped first. withData then edits the first entry of customers, the
        // logged-in customer, before startBackend serves the changed data.
        backend.stop();
        backend = ShopFlow.withData(data -> data.getAsJsonArray("customers").get(0).getAsJsonObject()
                .addProperty("accountAmount", amount), ShopFlow::startBackend);
    }

    @Test
    public void thePayDataAnswerStopsThePagesLoadingIndicator() throws Exception {
        // The loading dialog is shown by hand, so the test can check that the pay data answer is
        // what closes it.
        pay.startLoading();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Asks for payment data directly, for customer 101 and order 30001, outside the pay
        // button.
        new OrderPayManager(pay).requestPayment(101, 30001, 2);
        ShopFlow.waitFor("Alipay's answer", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(pay).peekNextStartedActivity() != null;
        });
        assertFalse(loading.isShowing());
    }

    @Test
    public void alipayAnswersUnpaidAndLeadsToTheOrder() throws Exception {
        pay.findViewById(R.id.ckb_other_pay).performClick(); // Alipay instead of the balance
        Intent next = payAndWait();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        // The order travels as the model_order extra, and its tid must be 30001.
        assertEquals("30001", ((OrderModel) next.getSerializableExtra("model_order")).getTid());
        assertEquals("您取消了支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayPaidLeadsToThePaySuccessPage() throws Exception {
        pay.findViewById(R.id.ckb_other_pay).performClick();
        // Set before the tap, so the Alipay answer that payAndWait receives is the paid one.
        PayTask.setNextResultStatus("9000");
        assertEquals("NO30001", paidOrderNo(payAndWait()));
        // The order string sent to Alipay must carry the full order amount, 188.00.
        assertTrue(PayTask.getLastPayInfo().contains("total_fee=\"188.00\""));
    }

    @Test
    public void weChatPaidLeadsToThePaySuccessPage() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = WXAPIFactory.WECHAT_PACKAGE;
        // WeChat is only used when its package appears installed, so one is registered with the
        // shadow package manager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        UnifiedOrderStub weChatPay = UnifiedOrderStub.start("stand-in-key");
        // A local unified-order server answers the prepay request; the finally block stops it even
        // when an assertion fails.
        WeChatPayTask.setUnifiedOrderUrl(weChatPay.url());
        try {
            pay.findViewById(R.id.ckb_other_pay).performClick();
            // Chooses other payment first and then WeChat within it.
            pay.findViewById(R.id.iv_wechatpay_select).performClick();
            WXAPIFactory.setNextPayResult(PayResp.ERR_OK);
            assertEquals("NO30001", paidOrderNo(payAndWait()));
        } finally {
            weChatPay.stop();
        }
    }

    @Test
    public void cancelsThePaymentAfterConfirming() throws Exception {
        // Back asks for confirmation; the right button confirms, and the screen must then be
        // finishing.
        pay.findViewById(R.id.ibt_back).performClick();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定取消支付？", dialog.getTitleView().getText().toString());
        dialog.getRightButton().performClick();
        assertTrue(pay.isFinishing());
    }
}
