/*
 * Read-only holder for the home screen head: a list of hot store activities, the store id,
 * distance and address, the guide's logo, nick and background, a tips text, and four int counters.
 * With no setters or constructor, every field stays null or 0 unless written by reflection.
 */
package com.android.laidianyi.model;

import java.util.ArrayList;

/**
 * The home screen's head: the guide, the store and the counters.
 */
public class HomeHeadModel {
    private ArrayList<ArticleInfoModel> hotStoreActiveList;
    private String storeId;
    /**
     * The distance is kept as text, not as a number, so it must be parsed before any comparison or
     * sorting.
     */
    private String distance;
    private String storeAddress;
    private String guiderLogo;
    private String guiderNick;
    private String guiderBack;
    private String tipsContent;
    private int signPointNum;
    private int couponNum;
    private int shopActiveNum;
    private int dynmaicNum;

    public ArrayList<ArticleInfoModel> getHotStoreActiveList() {
        return hotStoreActiveList;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getDistance() {
        return distance;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public String getGuiderLogo() {
        return guiderLogo;
    }

    public String getGuiderNick() {
        return guiderNick;
    }

    public String getGuiderBack() {
        return guiderBack;
    }

    public String getTipsContent() {
        return tipsContent;
    }

    public int getSignPointNum() {
        return signPointNum;
    }

    public int getCouponNum() {
        return couponNum;
    }

    public int getShopActiveNum() {
        return shopActiveNum;
    }

    public int getDynmaicNum() {
        return dynmaicNum;
    }
}
