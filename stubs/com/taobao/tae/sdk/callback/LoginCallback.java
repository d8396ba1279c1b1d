package com.taobao.tae.sdk.callback;

import com.taobao.tae.sdk.model.Session;

/** Stand-in for Taobao TAE's sign-in callback. */
public interface LoginCallback {
    void onSuccess(Session session);

    void onFailure(int code, String message);
}
