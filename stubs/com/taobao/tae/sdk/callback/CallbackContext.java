package com.taobao.tae.sdk.callback;

import android.app.Activity;
import android.content.Intent;

import com.taobao.tae.sdk.model.Session;

/**
 * Stand-in for Taobao TAE's callback context: keeps the callback of the sign-in under way and
 * hands it the sign-in page's result, which the app forwards from its onActivityResult.
 */
public class CallbackContext {

    public static final int REQUEST_LOGIN = 0x7A10;
    public static final String EXTRA_USER_ID = "tae_user_id";
    public static final String EXTRA_NICK = "tae_nick";
    public static final int CODE_CANCELLED = 10004;

    private static LoginCallback pending;
    private static Session session = new Session(null, null);

    static synchronized void setPending(LoginCallback callback) {
        pending = callback;
    }

    public static synchronized Session getSession() {
        return session;
    }

    static synchronized void setSession(Session newSession) {
        session = newSession;
    }

    /** True when the result was the sign-in page's and went to the waiting callback. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        LoginCallback callback;
        synchronized (CallbackContext.class) {
            if (requestCode != REQUEST_LOGIN || pending == null) {
                return false;
            }
            callback = pending;
            pending = null;
        }
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        if (resultCode == Activity.RESULT_OK && userId != null) {
            setSession(new Session(userId, data.getStringExtra(EXTRA_NICK)));
            callback.onSuccess(getSession());
        } else {
            callback.onFailure(CODE_CANCELLED, "用户取消登录");
        }
        return true;
    }
}
