/*
 * Holds one goods item or banner entry: id, title, picture, three prices as doubles, like state,
 * pre-sale flag, item and advertisement types, a banner URL and a link id. Only the like flag and
 * the like count have setters, so they are the only fields that can change after the object is
 * filled.
 */
package com.android.laidianyi.model;

/**
 * A new goods item, also used as a banner entry (key localItemsList).
 */
public class NewArrivalModel {
    private String localItemId;
    private String title;
    private String picUrl;
    private double price;
    private double memberPrice;
    private double promotionPrice;
    private int hasLike;
    private int likeNum;
    private int isPreSale;
    private int itemType;
    private int advertisementType;
    private String bannerUrl;
    private String linkId;

    public String getLocalItemId() {
        return localItemId;
    }

    public String getTitle() {
        return title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public double getPrice() {
        return price;
    }

    public double getMemberPrice() {
        return memberPrice;
    }

    public double getPromotionPrice() {
        return promotionPrice;
    }

    public int getHasLike() {
        return hasLike;
    }

    /**
     * Change this together with setLikeNum so the flag and the count agree; nothing here keeps
     * them in step.
     */
    public void setHasLike(int hasLike) {
        this.hasLike = hasLike;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getIsPreSale() {
        return isPreSale;
    }

    public int getItemType() {
        return itemType;
    }

    public int getAdvertisementType() {
        return advertisementType;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getLinkId() {
        return linkId;
    }
}
