/*
 * Drives each account screen through Robolectric against a fresh BackendStub: password and SMS
 * log-in, registration, password recovery, binding or replacing a phone, joining a guide's brand
 * and sending feedback. Each test taps and types on real activities built from the intents the app
 * started. The shared steps at the bottom chain the screens: click idles the main looper,
 * awaitStart takes the next started intent and checks its class, and await polls until a backend
 * answer has arrived. Refusals a screen makes by itself are asserted right after the click, while
 * backend answers are waited for, and AppSession.customerManager shows who ended up logged in.
 */
package app.zalletix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.common.CustomerStore;
import com.android.laidianyi.model.CustomerModel;
import com.android.laidianyi.model.GuideModel;
import com.u1city.stub.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The account jobs from the app's start (MainActivity opens the login screen while nobody is
 * logged in) against the backend stand-in, each with a harmless mistake on every screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private BackendStub backend;

    @Before
    public void setUp() {
        // Every test gets its own backend from startBackend, and tearDown stops it; JUnit runs
        // @After even when the test fails.
        backend = ShopFlow.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void logsInWithPhoneAndPassword() throws Exception {
        // The first click comes with the phone empty, so the screen refuses without a request and
        // the toast is there as soon as click has idled.
        LoginActivity login = startApp();
        click(login, R.id.login_btn);
        assertToast("请输入手机号码");
        type(login, R.id.login_phone_cet, "13800000001");
        type(login, R.id.login_pwd_et, "654321");
        // 654321 is not this number's password, so the refusal comes back from the backend and has
        // to be awaited, unlike the empty-phone check.
        click(login, R.id.login_btn);
        awaitToast("账号或者密码错误");
        type(login, R.id.login_pwd_et, "123456");
        click(login, R.id.login_btn);
        // With 123456 the login screen starts MainActivity, and the session then carries customer
        // 101 and the typed mobile.
        awaitStart(MainActivity.class);
        assertEquals(101, AppSession.customerManager.getCustomerId());
        assertEquals("13800000001", AppSession.customerManager.getMobile());
    }

    @Test
    public void registersThenEntersTheGuideCode() throws Exception {
        // RegisterActivity opens from tv_add on the login screen.
        RegisterActivity register = open(RegisterActivity.class, startApp(), R.id.tv_add);
        click(register, R.id.layout_account_verify_btn);
        assertToast("请输入手机号码");
        type(register, R.id.layout_account_phone_cet, "13800000001");
        // 13800000001 already belongs to a member, so the answer is a dialog with tv_title; it is
        // dismissed before a new number goes through codeStep.
        click(register, R.id.layout_account_verify_btn);
        await(() -> dialogWith(R.id.tv_title) != null);
        assertTrue(text(dialogWith(R.id.tv_title), R.id.tv_title).contains("已经是会员账号"));
        dialogWith(R.id.tv_title).dismiss();

        register = codeStep(register, "13900000011");
        click(register, R.id.layout_account_confirm_btn);
        assertToast("请输入密码");
        // 12345 has five characters, one short of the length check's six, so it is refused at
        // once; abc123 passes.
        type(register, R.id.layout_account_pwd_cet, "12345");
        click(register, R.id.layout_account_confirm_btn);
        assertToast("登录密码至少为6至16位");
        type(register, R.id.layout_account_pwd_cet, "abc123");
        click(register, R.id.layout_account_confirm_btn);
        awaitStart(GuiderCodeActivity.class);
        // No wait is needed for the toast: by the time the start is seen it has already been
        // shown.
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000011", AppSession.customerManager.getMobile());
    }

    @Test
    public void readsTheRegistrationAgreement() throws Exception {
        RegisterActivity register = open(RegisterActivity.class, startApp(), R.id.tv_add);
        // nobody has logged in yet: the page needs no customer
        U1CityWebViewActivity page = open(U1CityWebViewActivity.class, register, R.id.layout_account_protocol_tv);
        // Robolectric's WebView shadow records the last URL asked for; the regex needs
        // agreement?type=7 in it and the URL to end with easyAgentId=0&app=1.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl()
                .matches(".*/agreement\\?type=7.*&easyAgentId=0&app=1"));
    }

    @Test
    public void logsInBySmsCodeThenSetsAPassword() throws Exception {
        LoginActivity login = startApp();
        type(login, R.id.login_phone_cet, "13900000012");
        DynamicLoginActivity sms = open(DynamicLoginActivity.class, login, R.id.login_dynamic_tv);
        // The field is cleared first so the empty-phone check runs, whatever the screen was
        // started with.
        type(sms, R.id.layout_account_phone_cet, "");
        click(sms, R.id.layout_account_verify_btn);
        assertToast("请输入手机号码");
        type(sms, R.id.layout_account_phone_cet, "13900000012");
        click(sms, R.id.layout_account_verify_btn);
        // awaitCode reads the code the backend recorded for this number; wrong(code) is tried
        // first and refused at once.
        String code = awaitCode("13900000012");
        type(sms, R.id.layout_account_verify_cet, wrong(code));
        click(sms, R.id.layout_account_login_btn);
        assertToast("验证码错误");
        type(sms, R.id.layout_account_verify_cet, code);
        click(sms, R.id.layout_account_login_btn);
        // a new number has no password yet: the app offers to set one
        await(() -> dialogWith(R.id.btn_ok) != null);
        dialogWith(R.id.btn_ok).findViewById(R.id.btn_ok).performClick();
        // The intent is kept because the password screen is built twice from it: once to set a
        // password, once to skip it.
        Intent next = awaitStart(DynamicSettingPasswordActivity.class);
        DynamicSettingPasswordActivity password = Robolectric.buildActivity(DynamicSettingPasswordActivity.class, next)
                .setup().get();
        type(password, R.id.layout_account_pwd_cet, "12");
        click(password, R.id.layout_account_confirm_btn);
        assertToast("登录密码为6至16位数字或字母");
        type(password, R.id.layout_account_pwd_cet, "abc123");
        click(password, R.id.layout_account_confirm_btn);
        // GuiderCodeActivity is started with Type 0; the -1 only comes back if the extra were
        // missing.
        assertEquals(0, awaitStart(GuiderCodeActivity.class).getIntExtra("Type", -1));
        assertEquals("账号密码设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("abc123", AppSession.customerManager.getPassword());

        // skipping the password logs in all the same
        password = Robolectric.buildActivity(DynamicSettingPasswordActivity.class, next).setup().get();
        // tv_add on this screen skips the password and still leads to GuiderCodeActivity.
        click(password, R.id.tv_add);
        awaitStart(GuiderCodeActivity.class);
    }

    @Test
    public void recoversAForgottenPasswordThenLogsIn() throws Exception {
        LoginActivity login = startApp();
        type(login, R.id.login_phone_cet, "13800000002");
        // The phone typed on the login screen reaches ForgetPwdActivity's phone field, as the next
        // assertion checks.
        ForgetPwdActivity forget = open(ForgetPwdActivity.class, login, R.id.login_forget_tv);
        assertEquals("13800000002", text(forget, R.id.layout_account_phone_cet));
        // A code is typed before any was requested, and the refusal is asserted at once, with no
        // backend answer awaited.
        type(forget, R.id.layout_account_verify_cet, "000000");
        click(forget, R.id.layout_account_next_btn);
        assertToast("验证码错误");
        // Only now is a code requested, for the number already in the field.
        click(forget, R.id.layout_account_verify_btn);
        type(forget, R.id.layout_account_verify_cet, awaitCode("13800000002"));
        click(forget, R.id.layout_account_next_btn);
        type(forget, R.id.layout_account_pwd_cet, "12");
        click(forget, R.id.layout_account_confirm_btn);
        assertToast("登录密码为6至16位数字、字母或特殊字符");
        type(forget, R.id.layout_account_pwd_cet, "newpass1");
        click(forget, R.id.layout_account_confirm_btn);
        awaitStart(MainActivity.class);
        // Recovery ends logged in as customer 102 with the new password; no separate log-in step
        // is taken.
        assertEquals(102, AppSession.customerManager.getCustomerId());
        assertEquals("newpass1", AppSession.customerManager.getPassword());
    }

    @Test
    public void bindsAPhoneToAnAccountWithoutOne() throws Exception {
        // Customer 103 has no mobile, so the settings show it as unbound and the phone row opens
        // BindingPhoneActivity.
        SettingActivity setting = startWithoutPhoneAndOpenSettings();
        assertEquals("未绑定", text(setting, R.id.setting_phone_tv));
        BindingPhoneActivity bind = open(BindingPhoneActivity.class, setting, R.id.setting_phone_ll);
        click(bind, R.id.layout_account_verify_btn);
        assertToast("请输入手机号码");
        type(bind, R.id.layout_account_phone_cet, "13800000001");
        click(bind, R.id.layout_account_verify_btn);
        // A registered number is refused by the backend with a toast, so codeStep moves on to a
        // new number.
        awaitToast("该手机号码已注册！");
        bind = codeStep(bind, "13900000013");
        type(bind, R.id.layout_account_pwd_cet, "12");
        click(bind, R.id.layout_account_confirm_btn);
        assertToast("登录密码为6至16位数字或字母");
        type(bind, R.id.layout_account_pwd_cet, "abc123");
        click(bind, R.id.layout_account_confirm_btn);
        awaitStart(MainActivity.class);
        // The bound number becomes the session mobile of the same customer 103.
        assertEquals(103, AppSession.customerManager.getCustomerId());
        assertEquals("13900000013", AppSession.customerManager.getMobile());
    }

    @Test
    public void replacesTheBoundPhone() throws Exception {
        // Customer 101 already has a phone, so the same row starts RegisterActivity with type
        // binding instead of BindingPhoneActivity.
        SettingActivity setting = logInAndOpenSettings();
        setting.findViewById(R.id.setting_phone_ll).performClick();
        Intent next = awaitStart(RegisterActivity.class);
        assertEquals("binding", next.getStringExtra("type"));
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        assertEquals("绑定手机", text(register, R.id.tv_title));
        type(register, R.id.layout_account_phone_cet, "13800000002");
        click(register, R.id.layout_account_verify_btn);
        // On this screen a used number is reported in tv_show_tip rather than by toast, so the
        // test waits for that view to show.
        await(() -> ((TextView) register.findViewById(R.id.tv_show_tip)).getVisibility() == View.VISIBLE);
        assertEquals("该手机号码已被使用！", text(register, R.id.tv_show_tip));
        RegisterActivity binding = codeStep(register, "13900000014");
        type(binding, R.id.layout_account_pwd_cet, "abc123");
        click(binding, R.id.layout_account_confirm_btn);
        awaitToast("绑定成功！");
        // Binding ends the screen with result code 1; Robolectric does not hand that result to
        // SettingActivity, so receiveResult delivers it and the settings must then show the new
        // number.
        assertEquals(1, shadowOf(binding).getResultCode());
        assertTrue(binding.isFinishing());
        shadowOf(setting).receiveResult(next, 1, new Intent());
        assertEquals("13900000014", text(setting, R.id.setting_phone_tv));
    }

    @Test
    public void joinsTheBrandOfAGuide() throws Exception {
        // A customer registered through codeStep lands on GuiderCodeActivity, where the guide code
        // is entered.
        RegisterActivity register = codeStep(open(RegisterActivity.class, startApp(), R.id.tv_add), "13900000015");
        type(register, R.id.layout_account_pwd_cet, "abc123");
        click(register, R.id.layout_account_confirm_btn);
        GuiderCodeActivity guiderCode = Robolectric.buildActivity(GuiderCodeActivity.class,
                awaitStart(GuiderCodeActivity.class)).setup().get();
        click(guiderCode, R.id.guider_code_btn);
        assertToast("请输入导购码");
        // G999 is unknown to the backend and refused with a toast; G301 belongs to guide 301.
        type(guiderCode, R.id.guider_code_et, "G999");
        click(guiderCode, R.id.guider_code_btn);
        awaitToast("导购码不存在");
        type(guiderCode, R.id.guider_code_et, "G301");
        click(guiderCode, R.id.guider_code_btn);
        BrandJoinActivity join = Robolectric.buildActivity(BrandJoinActivity.class,
                awaitStart(BrandJoinActivity.class)).setup().get();
        // BrandJoinActivity shows the guide's nick before joining.
        assertEquals("小悦", text(join, R.id.tv_guideNick));
        click(join, R.id.tv_join);
        awaitStart(MainActivity.class);
        assertEquals(301, AppSession.customerManager.getGuideModel().getGuiderId());
        assertEquals("13900000015", AppSession.customerManager.getMobile());
        // Joining starts MainActivity and also finishes the guide-code screen.
        assertTrue(guiderCode.isFinishing());
    }

    @Test
    public void aCodeServesOnlyTheNumberItWasSentTo() throws Exception {
        LoginActivity login = startApp();
        // Each screen requests a code for one number, then gets a second number with that code;
        // the last argument is that screen's own submit button, login_btn here and next_btn
        // elsewhere.
        refusedForAnotherNumber(open(DynamicLoginActivity.class, login, R.id.login_dynamic_tv),
                "13900000016", "13800000001", R.id.layout_account_login_btn);
        refusedForAnotherNumber(open(RegisterActivity.class, login, R.id.tv_add),
                "13900000017", "13900000018", R.id.layout_account_next_btn);
        refusedForAnotherNumber(open(ForgetPwdActivity.class, login, R.id.login_forget_tv),
                "13800000002", "13800000001", R.id.layout_account_next_btn);
        refusedForAnotherNumber(open(BindingPhoneActivity.class, startWithoutPhoneAndOpenSettings(), R.id.setting_phone_ll),
                "13900000019", "13900000020", R.id.layout_account_next_btn);
    }

    @Test
    public void sendsFeedbackFromTheSettings() throws Exception {
        OpinionActivity opinion = open(OpinionActivity.class, logInAndOpenSettings(), R.id.setting_opinion_tv);
        // The checks run in field order: content, then the contact, then the contact's format;
        // each refusal shows at once without a request.
        click(opinion, R.id.bt_submit);
        assertToast("请输入您的宝贵意见.");
        type(opinion, R.id.et_opinion_content, "希望多些新品");
        click(opinion, R.id.bt_submit);
        assertToast("请输入您的QQ或者手机号码.");
        // 123 fails the phone format; an 11-digit mobile is accepted and the screen finishes after
        // the backend's answer.
        type(opinion, R.id.et_phone_num, "123");
        click(opinion, R.id.bt_submit);
        assertToast("手机号码格式不正确.");
        type(opinion, R.id.et_phone_num, "13800000001");
        click(opinion, R.id.bt_submit);
        awaitToast("提交成功！");
        assertTrue(opinion.isFinishing());
    }

    // ---- steps

    /** Starts the app with nobody logged in: MainActivity opens the login screen. */
    private static LoginActivity startApp() throws Exception {
        // Only create() runs: with nobody logged in that already makes MainActivity start
        // LoginActivity, and the login screen is then set up from that intent.
        Robolectric.buildActivity(MainActivity.class).create();
        return Robolectric.buildActivity(LoginActivity.class, awaitStart(LoginActivity.class)).setup().get();
    }

    /** Logs customer 101 in from the app's start and opens the settings from the Me tab. */
    private static SettingActivity logInAndOpenSettings() throws Exception {
        LoginActivity login = startApp();
        type(login, R.id.login_phone_cet, "13800000001");
        type(login, R.id.login_pwd_et, "123456");
        click(login, R.id.login_btn);
        // The MainActivity the login started is built and set up, so its tabs can be used.
        return openSettings(Robolectric.buildActivity(MainActivity.class, awaitStart(MainActivity.class)).setup().get());
    }

    /** Starts the app for the Taobao customer 103, who has no phone, kept from an earlier log-in. */
    private static SettingActivity startWithoutPhoneAndOpenSettings() throws Exception {
        // Customer 103 is stored with guide 301 and a business but no mobile, which is what the
        // settings show as unbound.
        GuideModel guide = new GuideModel();
        guide.setGuiderId(301);
        guide.setBusinessId("1001");
        guide.setBusinessName("示例商城");
        CustomerModel customer = new CustomerModel();
        customer.setCustomerId(103);
        customer.setUserNick("桃子");
        customer.setGuideModel(guide);
        // Saved before AppSession.init so the session starts from this customer; MainActivity is
        // then set up with no log-in screen involved.
        CustomerStore.getInstance(RuntimeEnvironment.getApplication()).saveCustomer(customer);
        AppSession.init(RuntimeEnvironment.getApplication());
        return openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private static SettingActivity openSettings(MainActivity main) throws Exception {
        click(main, R.id.main_tab_me);
        // The Me tab's views may come in after the click, so ll_more is waited for before it is
        // tapped.
        await(() -> main.findViewById(R.id.ll_more) != null);
        return open(SettingActivity.class, main, R.id.ll_more);
    }

    /** Gets the SMS code for {@code phone} with a wrong code tried first; returns the screen on its password step. */
    private <T extends Activity> T codeStep(T screen, String phone) throws Exception {
        // Uses the phone, code and next-button ids that the register, bind and similar screens
        // share; the same screen instance is returned because the password step stays on it.
        type(screen, R.id.layout_account_phone_cet, phone);
        click(screen, R.id.layout_account_verify_btn);
        String code = awaitCode(phone);
        type(screen, R.id.layout_account_verify_cet, wrong(code));
        click(screen, R.id.layout_account_next_btn);
        assertToast("验证码错误");
        type(screen, R.id.layout_account_verify_cet, code);
        click(screen, R.id.layout_account_next_btn);
        // The password row turning visible is how the step change shows: no new activity is
        // started.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_account_pwd_ll).getVisibility());
        return screen;
    }

    /** Gets the SMS code for {@code phone}, then types {@code other} with it: the screen refuses it at once. */
    private void refusedForAnotherNumber(Activity screen, String phone, String other, int next) throws Exception {
        type(screen, R.id.layout_account_phone_cet, phone);
        click(screen, R.id.layout_account_verify_btn);
        String code = awaitCode(phone);
        type(screen, R.id.layout_account_phone_cet, other);
        type(screen, R.id.layout_account_verify_cet, code);
        // Reset so a matching toast from an earlier screen in the same test cannot satisfy the
        // check.
        ShadowToast.reset();
        click(screen, next);
        assertToast("验证码错误");
        // The backend still reports the same code for the first number after the refusal.
        assertEquals(code, backend.sentCode(phone));
    }

    /** The SMS the stand-in sent to {@code phone}, once the screen has the answer. */
    private String awaitCode(String phone) throws Exception {
        // Waits until the backend has recorded a code and no dialog is showing, taken as the
        // screen having handled the answer.
        await(() -> backend.sentCode(phone) != null && !loading());
        return backend.sentCode(phone);
    }

    private static String wrong(String code) {
        // Any code other than the right one will do: for 123456 it gives 000000, and for 000000 it
        // gives 111111, so it always differs from code.
        return code.equals("000000") ? "111111" : "000000";
    }

    /** The dialog on screen if it has the view {@code id}. */
    private static Dialog dialogWith(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown, it was closed or it lacks the view, so a loading dialog
        // without that view does not count.
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog : null;
    }

    private static boolean loading() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Any showing dialog counts, so an open message dialog also reads as loading.
        return dialog != null && dialog.isShowing();
    }

    private static <T extends Activity> T open(Class<T> screen, Activity from, int id) throws Exception {
        // The click must start exactly this class, or awaitStart fails before anything is built.
        click(from, id);
        return Robolectric.buildActivity(screen, awaitStart(screen)).setup().get();
    }

    private static Intent awaitStart(Class<? extends Activity> screen) throws Exception {
        // Peeking waits without taking the intent; getNextStartedActivity then takes it, so a
        // later wait sees only newer starts. Starts are read from the application, so a start from
        // any activity counts.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void awaitToast(String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void assertToast(String text) {
        // Reads the toast as it is now, so it fits only refusals a click shows without a backend
        // answer.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Idles the main looper until {@code done}, while the stand-in's answer comes on Volley's thread. */
    private static void await(BooleanSupplier done) throws Exception {
        // At most 250 rounds of 20 ms, about five seconds; the sleep gives the backend answer time
        // to arrive, and idle runs what was posted to the main looper.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling after the click runs the posted work, so refusals the screen makes itself can be
        // asserted straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
