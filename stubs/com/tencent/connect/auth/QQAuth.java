package com.tencent.connect.auth;

import android.content.Context;

/** Stand-in for the Tencent open SDK's QQAuth: holds the token of an app id. */
public class QQAuth {

    private final QQToken token;

    private QQAuth(String appId) {
        token = new QQToken(appId);
    }

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth(appId);
    }

    public QQToken getQQToken() {
        return token;
    }
}
