package com.umeng.socialize.bean;

/** Stand-in for Umeng social share's share entity: the record of one share that was posted. */
public class SocializeEntity {

    private final SHARE_MEDIA platform;
    private final String title;
    private final String content;
    private final String targetUrl;
    private final String imageUrl;

    public SocializeEntity(SHARE_MEDIA platform, String title, String content, String targetUrl, String imageUrl) {
        this.platform = platform;
        this.title = title;
        this.content = content;
        this.targetUrl = targetUrl;
        this.imageUrl = imageUrl;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
