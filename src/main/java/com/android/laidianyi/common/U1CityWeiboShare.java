/*
 * Keeps one shared instance that holds the Weibo app key and the completion callback between
 * share() and the later answer. registerApp must run before share so that the key is set, and
 * setCallBack must run before the answer comes back. handleWeiboResponse passes the result code to
 * the given instance's onResponse.
 */
package com.android.laidianyi.common;

import android.content.Intent;

import app.zalletix.a15300.R;

import com.android.laidianyi.model.U1CityShareModel;
import com.u1city.module.base.BaseActivity;
import com.u1city.module.common.LogUtil;

/**
 * Shares to Sina Weibo through the Weibo app. Self-contained (no Weibo SDK here): share() hands
 * the text and link to the Weibo app (package com.sina.weibo) when it is installed; the Weibo app
 * answers by a new intent to the sharing activity carrying the result code
 * {@link #EXTRA_RESP_ERRCODE} (0 done, 1 cancelled, 2 failed), which the activity passes to
 * handleWeiboResponse from onNewIntent; a done share calls the callback.
 */
public class U1CityWeiboShare {

    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String EXTRA_APP_KEY = "_weibo_appKey";
    public static final String EXTRA_RESP_ERRCODE = "_weibo_resp_errcode";
    /**
     * Only this code triggers the callback; cancellations, failures and any other value are only
     * logged.
     */
    public static final int ERR_OK = 0;

    private static U1CityWeiboShare instance;
    private String appKey;
    private ICallBack callBack;

    /** Told when Weibo reports the share done. */
    public interface ICallBack {
        void onComplete();
    }

    public static synchronized U1CityWeiboShare getInstance(BaseActivity activity) {
        if (instance == null) {
            instance = new U1CityWeiboShare();
        }
        return instance;
    }

    /** Takes the app's Weibo key (R.string.XL_APPKEY), sent with each share. */
    public void registerApp(BaseActivity activity) {
        appKey = activity.getString(R.string.XL_APPKEY);
    }

    public void setCallBack(ICallBack callBack) {
        this.callBack = callBack;
    }

    /** Opens the Weibo app with the share; without the app nothing is sent (the caller tells the user). */
    public void share(U1CityShareModel shareModel, BaseActivity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WEIBO_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareModel.getTitle());
        // The text joins the title, summary and target link with single spaces; a null part
        // appears as "null".
        intent.putExtra(Intent.EXTRA_TEXT, shareModel.getTitle() + " " + shareModel.getSummary() + " " + shareModel.getTargeturl());
        intent.putExtra(EXTRA_APP_KEY, appKey);
        // When no activity accepts the intent, for example because Weibo is not installed,
        // startActivity is skipped instead of throwing.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    /** Reads Weibo's answer from an intent; returns false when the intent is not one. */
    public boolean handleWeiboResponse(Intent intent, U1CityWeiboShare handler) {
        if (intent == null || !intent.hasExtra(EXTRA_RESP_ERRCODE)) {
            return false;
        }
        // The answer goes to the handler passed in, so the callback that runs is that instance's.
        handler.onResponse(intent.getIntExtra(EXTRA_RESP_ERRCODE, -1));
        return true;
    }

    private void onResponse(int errCode) {
        LogUtil.debug("weibo share: " + errCode);
        // A missing callback is allowed; the result is then only logged.
        if (errCode == ERR_OK && callBack != null) {
            callBack.onComplete();
        }
    }
}
