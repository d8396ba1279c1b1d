package com.umeng.socialize.sso;

import android.app.Activity;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

/** Stand-in for Umeng social share's QZone handler: adds QZone when it has an app id and key. */
public class QZoneSsoHandler {

    private final String appId;
    private final String appKey;

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void addToSocialSDK() {
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
            SocializeConfig.addPlatform(SHARE_MEDIA.QZONE);
        }
    }
}
