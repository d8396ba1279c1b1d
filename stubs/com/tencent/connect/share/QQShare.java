package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent open SDK's QQ share. shareToQQ checks the share (an app id, a title
 * and a target URL for the default type), keeps it in {@link #getShares()} and answers
 * onComplete on the main thread; a share it cannot send is answered with onError.
 */
public class QQShare {

    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final int ERROR_PARAMS = -6;

    private static final List<Bundle> SHARES = new ArrayList<Bundle>();
    private final QQToken token;

    public QQShare(Context context, QQToken token) {
        this.token = token;
    }

    public void shareToQQ(Activity activity, final Bundle params, final IUiListener listener) {
        final String error;
        if (token == null || TextUtils.isEmpty(token.getAppId())) {
            error = "appid is empty";
        } else if (params.getInt(SHARE_TO_QQ_KEY_TYPE) == SHARE_TO_QQ_TYPE_DEFAULT
                && (TextUtils.isEmpty(params.getString(SHARE_TO_QQ_TITLE))
                || TextUtils.isEmpty(params.getString(SHARE_TO_QQ_TARGET_URL)))) {
            error = "title or targetUrl is empty";
        } else {
            error = null;
            synchronized (SHARES) {
                SHARES.add(new Bundle(params));
            }
        }
        // QQ is never opened in this stub, so the listener is answered as soon as the main thread
        // runs this task, with onError or with onComplete and an empty JSON object. The Tencent
        // SDK answers only after the user has finished in QQ.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(new UiError(ERROR_PARAMS, error, null));
                } else {
                    listener.onComplete(new JSONObject());
                }
            }
        });
    }

    /** Every share sent to QQ so far, oldest first. */
    public static List<Bundle> getShares() {
        synchronized (SHARES) {
            return new ArrayList<Bundle>(SHARES);
        }
    }
}
