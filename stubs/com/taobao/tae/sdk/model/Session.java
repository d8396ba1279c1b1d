package com.taobao.tae.sdk.model;

/** Stand-in for Taobao TAE's session: the Taobao account signed in, if any. */
public class Session {

    private final String userId;
    private final String nick;

    public Session(String userId, String nick) {
        this.userId = userId;
        this.nick = nick;
    }

    public boolean isLogin() {
        return userId != null;
    }

    public String getUserId() {
        return userId;
    }

    public String getNick() {
        return nick;
    }
}
