/*
 * Keeps process-wide static session state that init fills from CustomerStore, string resources,
 * private SharedPreferences and the package's manifest meta-data. Readers such as isLogin or
 * getToken see only defaults until init has run. A login re-runs init so the customer is reloaded,
 * while the session id is new for each process and the token persists across launches.
 */
package com.android.laidianyi.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.android.laidianyi.model.CustomerModel;

import java.util.UUID;

import app.zalletix.a15300.R;

/**
 * The session of the app: the logged-in customer (reloaded from CustomerStore at start and after
 * a login), the session id and device token sent with the account calls, the channel the app was
 * installed from, and the share keys and share picture.
 */
public class AppSession {
    /** The logged-in customer, null before init or when nobody has logged in. */
    public static CustomerModel customerManager;
    public static String qqAppId;
    public static String qzoneAppKey;
    public static String wxAppId;
    public static String wxAppSecret;

    private static final String PREFS = "app_session";
    private static final String TOKEN = "token";
    /**
     * Generated once when the class loads, so every call in one process shares it and a restart
     * gives a new one.
     */
    private static final String sessionId = UUID.randomUUID().toString();
    private static String token = "";
    private static String channel = "";

    /** Loads the saved customer and the app's settings; the app calls it at start. */
    public static void init(Context context) {
        customerManager = CustomerStore.getInstance(context).getCustomer();
        qqAppId = context.getString(R.string.QZ_APP_ID);
        qzoneAppKey = context.getString(R.string.QZ_APP_KEY);
        wxAppId = context.getString(R.string.APP_ID);
        wxAppSecret = context.getString(R.string.WX_APP_SECRET);
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A null result marks the first launch; a fresh UUID is then stored with apply, so later
        // runs read back the same token.
        token = prefs.getString(TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(TOKEN, token).apply();
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Apps with no meta-data, or no channel entry, report an empty channel rather than
            // null.
            channel = info.metaData == null ? "" : info.metaData.getString("UMENG_CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            channel = "";
        }
    }

    /** Called after the customer who logged in or registered was saved in CustomerStore. */
    public static void onLoginSuccess(Context context) {
        // Re-running all of init also rereads resources and the token, which leaves the stored
        // token unchanged.
        init(context);
    }

    public static boolean isLogin() {
        // A saved customer whose id is 0 or negative counts as logged out.
        return customerManager != null && customerManager.getCustomerId() > 0;
    }

    /** Ties a verification code to this run of the app. */
    public static String getSessionId() {
        return sessionId;
    }

    /** This installation's token, made once and kept. */
    public static String getToken() {
        return token;
    }

    public static String getChannel() {
        return channel;
    }

    /** The picture shared when the shared thing has none: the logo of the customer's app. */
    public static String getShareImageUrl() {
        // Returns an empty string, never null, when there is no customer or no logo.
        return customerManager == null || customerManager.getAppLogo() == null ? "" : customerManager.getAppLogo();
    }
}
