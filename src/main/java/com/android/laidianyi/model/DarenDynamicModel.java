/*
 * Mutable holder for one dynamic: text, counters, a picture list and the attached goods.
 * dynamicTitle, itemWikipediaId, picUrl and the praise, review and view counts have setters and no
 * getters. Only created, dynamicContents, picUrlList, goodsModels and themeId can be read back
 * through this class.
 */
package com.android.laidianyi.model;

import java.util.ArrayList;

/**
 * A guide's dynamic (post), filled by DarenDynamicResult.
 */
public class DarenDynamicModel {
    private String created;
    private String dynamicContents;
    private String dynamicTitle;
    private String itemWikipediaId;
    /**
     * A single picture next to picUrlList; the two are set separately and nothing keeps them in
     * step.
     */
    private String picUrl;
    /**
     * Null until setPicUrlList is called. The setter stores the caller's list reference, so later
     * changes to that list show here too.
     */
    private ArrayList<ShopGuideImageModel> picUrlList;
    /**
     * Null until setGoodsModels is called, and it shares the caller's list the same way as
     * picUrlList.
     */
    private ArrayList<GoodsModel> goodsModels;
    /**
     * The three counters stay 0 until their setters run.
     */
    private int praiseCount;
    private int reviewCount;
    private String themeId;
    private int viewCount;

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getDynamicContents() {
        return dynamicContents;
    }

    public void setDynamicContents(String dynamicContents) {
        this.dynamicContents = dynamicContents;
    }

    public void setDynamicTitle(String dynamicTitle) {
        this.dynamicTitle = dynamicTitle;
    }

    public void setItemWikipediaId(String itemWikipediaId) {
        this.itemWikipediaId = itemWikipediaId;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public ArrayList<ShopGuideImageModel> getPicUrlList() {
        return picUrlList;
    }

    public void setPicUrlList(ArrayList<ShopGuideImageModel> picUrlList) {
        this.picUrlList = picUrlList;
    }

    public ArrayList<GoodsModel> getGoodsModels() {
        return goodsModels;
    }

    public void setGoodsModels(ArrayList<GoodsModel> goodsModels) {
        this.goodsModels = goodsModels;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }
}
