package com.taobao.tae.sdk.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.taobao.tae.sdk.model.Session;

/**
 * Stand-in for Taobao TAE's sign-in service. There is no Taobao sign-in page here: showLogin
 * answers, on the main thread, as a page the user left without signing in, through
 * {@link CallbackContext#onActivityResult}. Only a test may sign in an account, once, with
 * {@link #setNextLogin(String, String)}.
 */
public class LoginService {

    private static String nextUserId;
    private static String nextNick;

    /** A test's Taobao account for the next sign-in; used once. */
    public static synchronized void setNextLogin(String userId, String nick) {
        nextUserId = userId;
        nextNick = nick;
    }

    public static void showLogin(Activity activity, LoginCallback callback) {
        final Intent data = new Intent();
        synchronized (LoginService.class) {
            data.putExtra(CallbackContext.EXTRA_USER_ID, nextUserId);
            data.putExtra(CallbackContext.EXTRA_NICK, nextNick);
            nextUserId = null;
            nextNick = null;
        }
        final int resultCode = data.getStringExtra(CallbackContext.EXTRA_USER_ID) != null
                ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        CallbackContext.setPending(callback);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CallbackContext.onActivityResult(CallbackContext.REQUEST_LOGIN, resultCode, data);
            }
        });
    }

    public static Session getSession() {
        return CallbackContext.getSession();
    }

    public static void logout() {
        CallbackContext.setSession(new Session(null, null));
    }
}
