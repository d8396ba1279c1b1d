package com.tencent.connect.auth;

/** Stand-in for the Tencent open SDK's token: the app id the QQ calls are made for. */
public class QQToken {

    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
