/*
 * Completes login flows and routes the user afterwards. startAuth checks the login answer through
 * CustomerResult and applies the typed phone and password plus any given name, nick or logo. It
 * optionally runs the Taobao sign-in, and then keep() saves the customer, tells AppSession and
 * calls back with the id. handleAuthResult depends on that step having run, since it reads
 * AppSession.customerManager and checks the id. authorize and openPage sign in to Taobao
 * independently and then open a web page.
 */
package com.android.laidianyi.common;

import android.app.Activity;
import android.content.Intent;

import com.android.laidianyi.model.CustomerModel;
import com.android.laidianyi.model.RequestParamsModel;
import com.android.laidianyi.response.CustomerResult;
import com.taobao.tae.sdk.callback.LoginCallback;
import com.taobao.tae.sdk.callback.LoginService;
import com.taobao.tae.sdk.model.Session;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ToastUtil;

import org.json.JSONObject;

import app.zalletix.activity.GuiderCodeActivity;
import app.zalletix.activity.MainActivity;
import app.zalletix.activity.U1CityWebViewActivity;

/**
 * Finishes a log-in after a login or bind answer: keeps the customer who logged in (with the phone
 * and password typed) in CustomerStore and AppSession, then opens the main screen, or the
 * guide-code screen while the customer has no guide. The Taobao sign-in goes through the TAE SDK's
 * LoginService.
 */
public class TBaoAuthUtil {

    /** The login type the guide-code screen passes on to BrandJoinActivity ("Type"). */
    public static final String EXTRA_TYPE = "Type";

    public interface TAuthCallBack {
        /** The customer is logged in; {@code userId} is the customer id. */
        void onSucess(int userId);

        void onFailure();
    }

    /**
     * Keeps the customer of a successful login answer. With {@code taobao} the Taobao account is
     * signed in first and its nick kept; {@code userName}, {@code nick} and {@code logo} replace
     * the answer's name, nick and picture when they are not blank.
     */
    public static void startAuth(final Activity activity, final TAuthCallBack callBack, String userName,
                                 JSONObject loginResponse, String phone, String password, boolean taobao,
                                 String nick, String logo) {
        CustomerResult result = new CustomerResult(loginResponse);
        final CustomerModel customer = result.getCustomer();
        // A failed answer, or a customer id of zero or less, ends here and nothing is saved.
        if (!result.isSuccess() || customer.getCustomerId() <= 0) {
            callBack.onFailure();
            return;
        }
        // The caller's phone and password replace the answer's values unconditionally.
        customer.setMobile(phone);
        customer.setPassword(password);
        if (!StringUtil.isBlank(userName)) {
            // Only the name is trimmed; the nick and logo are kept as given.
            customer.setCustomerName(userName.trim());
        }
        if (!StringUtil.isBlank(nick)) {
            customer.setUserNick(nick);
        }
        if (!StringUtil.isBlank(logo)) {
            customer.setCustomerLogo(logo);
        }
        if (!taobao) {
            keep(activity, customer, callBack);
            return;
        }
        // The customer is saved only after the Taobao sign-in succeeds; on failure the SDK's
        // message is shown and nothing is kept.
        LoginService.showLogin(activity, new LoginCallback() {
            @Override
            public void onSuccess(Session session) {
                // The Taobao session nick replaces any nick set from the arguments above.
                customer.setUserNick(session.getNick());
                keep(activity, customer, callBack);
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtil.showToast(activity, message);
                callBack.onFailure();
            }
        });
    }

    private static void keep(Activity activity, CustomerModel customer, TAuthCallBack callBack) {
        // Stored in preferences, then in AppSession, and only then is the callback told, so both
        // stores hold the customer when onSucess runs.
        CustomerStore.getInstance(activity).saveCustomer(customer);
        AppSession.onLoginSuccess(activity);
        callBack.onSucess(customer.getCustomerId());
    }

    /**
     * Leaves the log-in screens for the main screen, or for the guide-code screen (with the login
     * type, 2 = by SMS code, which has no password) while the customer {@code userId} has no guide.
     */
    public static void handleAuthResult(int userId, Activity activity, int loginType) {
        CustomerModel customer = AppSession.customerManager;
        // Returns silently when the id does not match the session customer, for example when
        // keep() has not run.
        if (userId <= 0 || customer == null || customer.getCustomerId() != userId) {
            return;
        }
        Intent intent;
        // No guide, or a guide id of zero or less, means the guide code still has to be entered.
        if (customer.getGuideModel() == null || customer.getGuideModel().getGuiderId() <= 0) {
            intent = new Intent(activity, GuiderCodeActivity.class).putExtra(EXTRA_TYPE, loginType);
        } else {
            intent = new Intent(activity, MainActivity.class);
        }
        // NEW_TASK with CLEAR_TASK empties the back stack, so pressing Back on the next screen
        // cannot return to the login pages.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** Signs in with Taobao (unless signed in already), then opens the page {@code url}. */
    public static void authorize(final Activity activity, final String url) {
        // An existing Taobao session skips the login screen.
        if (LoginService.getSession().isLogin()) {
            openPage(activity, url);
            return;
        }
        LoginService.showLogin(activity, new LoginCallback() {
            @Override
            public void onSuccess(Session session) {
                openPage(activity, url);
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtil.showToast(activity, message);
            }
        });
    }

    private static void openPage(Activity activity, String url) {
        RequestParamsModel page = new RequestParamsModel();
        page.setId(url);
        page.setLoadType(43);
        page.setLoadUrl(url);
        activity.startActivity(new Intent(activity, U1CityWebViewActivity.class).putExtra("catalog", page));
        // The calling activity is finished once the web page has started.
        activity.finish();
    }
}
