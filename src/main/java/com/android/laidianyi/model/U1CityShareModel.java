/*
 * Mutable bundle of what one share sends: title, summary, picture and target addresses, plus int
 * ids and a share type.
 */
package com.android.laidianyi.model;

/**
 * What is shared: title, text, picture, link and the ids reported afterwards.
 */
public class U1CityShareModel {
    private String title;
    private String summary;
    /**
     * The lower-case names match their accessors, getImageurl and getTargeturl.
     */
    private String imageurl;
    private String targeturl;
    private int shareId;
    private int shareType;
    /**
     * Only a getter exists, so in plain Java code it stays 0 unless something writes the field by
     * reflection, as JSON mappers can.
     */
    private int codeId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getTargeturl() {
        return targeturl;
    }

    public void setTargeturl(String targeturl) {
        this.targeturl = targeturl;
    }

    public int getShareId() {
        return shareId;
    }

    public void setShareId(int shareId) {
        this.shareId = shareId;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getCodeId() {
        return codeId;
    }
}
