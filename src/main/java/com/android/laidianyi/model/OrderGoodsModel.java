/*
 * Serializable, read-only goods line of an order: ids, title, picture, SKU, counts, prices, a
 * per-item coupon discount, promotion, item type and store. It is serialized along with its
 * OrderModel, and with no setters its values stay as they were filled.
 */
package com.android.laidianyi.model;

import java.io.Serializable;

/**
 * A goods line of an order (OrderModel.itemList).
 */
public class OrderGoodsModel implements Serializable {
    private String itemOrderId;
    private String localItemId;
    private String title;
    private String picPath;
    private String productSKU;
    /**
     * num, returnNum and seletedNum are independent ints; nothing here keeps returnNum or
     * seletedNum within num.
     */
    private int num;
    private int returnNum;
    private int seletedNum;
    private double productPrice;
    private double originalPrice;
    /**
     * avgCouponDiscountFee is a per-line double kept apart from the prices; no net price is
     * derived here.
     */
    private double avgCouponDiscountFee;
    private int promotionId;
    private int itemType;
    private int storeId;

    public String getItemOrderId() {
        return itemOrderId;
    }

    public String getLocalItemId() {
        return localItemId;
    }

    public String getTitle() {
        return title;
    }

    public String getPicPath() {
        return picPath;
    }

    public String getProductSKU() {
        return productSKU;
    }

    public int getNum() {
        return num;
    }

    public int getReturnNum() {
        return returnNum;
    }

    public int getSeletedNum() {
        return seletedNum;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public double getAvgCouponDiscountFee() {
        return avgCouponDiscountFee;
    }

    public int getPromotionId() {
        return promotionId;
    }

    public int getItemType() {
        return itemType;
    }

    public int getStoreId() {
        return storeId;
    }
}
