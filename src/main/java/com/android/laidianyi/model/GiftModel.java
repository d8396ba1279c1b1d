/*
 * Read-only holder; type is an int code, so code that branches on it needs a path for values other
 * than the two described.
 */
package com.android.laidianyi.model;

/**
 * One gift of a package: type 1 a coupon, 0 points.
 */
public class GiftModel {
    private int type;
    private String summary;
    private String picUrl;

    public int getType() {
        return type;
    }

    public String getSummary() {
        return summary;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
