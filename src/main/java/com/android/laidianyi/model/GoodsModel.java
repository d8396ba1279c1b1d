/*
 * Holder for one goods item with mixed price types: price and memberPrice are doubles with getters
 * only, while promotionPrice is a String with a setter. The like fields have setters so the count
 * and state can change on an existing object without reloading it.
 */
package com.android.laidianyi.model;

/**
 * A goods item of the lists (keys localItems, items).
 */
public class GoodsModel {
    private String localItemId;
    private String title;
    private String picUrl;
    private double price;
    private double memberPrice;
    /**
     * Kept as text, so parse it before comparing it with price or memberPrice.
     */
    private String promotionPrice;
    private int likeNum;
    /**
     * An int flag rather than a boolean; it is updated together with likeNum through the setters.
     */
    private int hasLike;
    /**
     * Read-only; it stays 0 when the data omits it.
     */
    private int isPreSale;
    private int itemType;
    /**
     * An int here, while CollectStoreModel keeps storeId as a String; it stays 0 when absent.
     */
    private int storeId;

    public String getLocalItemId() {
        return localItemId;
    }

    public void setLocalItemId(String localItemId) {
        this.localItemId = localItemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public double getPrice() {
        return price;
    }

    public double getMemberPrice() {
        return memberPrice;
    }

    public String getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(String promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getHasLike() {
        return hasLike;
    }

    public void setHasLike(int hasLike) {
        this.hasLike = hasLike;
    }

    public int getIsPreSale() {
        return isPreSale;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getStoreId() {
        return storeId;
    }
}
