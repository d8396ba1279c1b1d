/*
 * Read-only holder for one article or activity entry. All time fields are kept as strings exactly
 * as received, so comparing or sorting by date needs parsing first.
 */
package com.android.laidianyi.model;

/**
 * A store activity or guide article (list key itemWikipediaModel, HomeHeadModel.hotStoreActiveList).
 */
public class ArticleInfoModel {
    private String itemWikipediaId;
    private String title;
    private String created;
    private String picurl;
    private String type;
    private String startTime;
    private String endTime;
    /**
     * Held as one String despite its name; nothing here splits it into separate names.
     */
    private String storeNameList;
    /**
     * Stays 0 when the data omits it, since int fields default to 0.
     */
    private int activeStatus;
    private String summary;

    public String getItemWikipediaId() {
        return itemWikipediaId;
    }

    public String getTitle() {
        return title;
    }

    public String getCreated() {
        return created;
    }

    public String getPicurl() {
        return picurl;
    }

    public String getType() {
        return type;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStoreNameList() {
        return storeNameList;
    }

    public int getActiveStatus() {
        return activeStatus;
    }

    public String getSummary() {
        return summary;
    }
}
