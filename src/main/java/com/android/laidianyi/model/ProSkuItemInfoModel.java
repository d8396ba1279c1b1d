/*
 * Read-only price and stock of one SKU: price and memberPrice as strings, quantity and
 * limitQuantity as ints, and a level name. A quantity or limit of 0 is also what an unfilled field
 * reads as, since ints default to 0.
 */
package com.android.laidianyi.model;

/**
 * Price and stock of one SKU (ProDetailModel.itemInfoList).
 */
public class ProSkuItemInfoModel {
    private String skuId;
    private String price;
    private String memberPrice;
    private int quantity;
    private int limitQuantity;
    private String levelName;

    public String getSkuId() {
        return skuId;
    }

    public String getPrice() {
        return price;
    }

    public String getMemberPrice() {
        return memberPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getLimitQuantity() {
        return limitQuantity;
    }

    public String getLevelName() {
        return levelName;
    }
}
