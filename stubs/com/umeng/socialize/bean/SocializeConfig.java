package com.umeng.socialize.bean;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for Umeng social share's config: whether share results are toasted, and which
 * platforms have been added (by their SSO/WeChat handlers) and so can be shared to.
 */
public class SocializeConfig {

    private static final Set<SHARE_MEDIA> PLATFORMS = EnumSet.noneOf(SHARE_MEDIA.class);
    private boolean toast = true;

    public void closeToast() {
        toast = false;
    }

    public boolean isShowToast() {
        return toast;
    }

    public static synchronized void addPlatform(SHARE_MEDIA platform) {
        PLATFORMS.add(platform);
    }

    public static synchronized boolean hasPlatform(SHARE_MEDIA platform) {
        return PLATFORMS.contains(platform);
    }
}
