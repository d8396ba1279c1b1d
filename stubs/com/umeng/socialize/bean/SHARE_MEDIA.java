package com.umeng.socialize.bean;

/** Stand-in for Umeng social share's platform enum (the platforms the share panel names). */
public enum SHARE_MEDIA {
    /**
     * Fewer platforms than Umeng's SHARE_MEDIA, which also names others such as TENCENT and
     * RENREN.
     */
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, FACEBOOK, SMS, EMAIL
}
