/*
 * Settable picture of a guide's dynamic: halfUrl and url strings, plus height and width as
 * doubles.
 */
package com.android.laidianyi.model;

/**
 * A picture of a guide's dynamic, filled by DarenDynamicResult.
 */
public class ShopGuideImageModel {
    private String halfUrl;
    private String url;
    /**
     * Both sizes default to 0.0 when unset. A caller that derives a ratio, such as width 800 /
     * height 600 = 1.33, must guard against a height of 0.0.
     */
    private double height;
    private double width;

    public String getHalfUrl() {
        return halfUrl;
    }

    public void setHalfUrl(String halfUrl) {
        this.halfUrl = halfUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }
}
