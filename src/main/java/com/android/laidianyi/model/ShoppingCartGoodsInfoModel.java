/*
 * Holds one cart line as parsed from the cart payload: its ids, display text, stock and prices as
 * text, limits and flags as ints, and the coupons offered for it. After parsing, only the item
 * count, member price, checked state, disabled type and promotion flag can change, through their
 * setters; every other field keeps its parsed value.
 */
package com.android.laidianyi.model;

/**
 * A cart item (key cartItemList); isChecked and disabledType are kept on the client.
 */
public class ShoppingCartGoodsInfoModel {
    private String itemCartId;
    private String localItemId;
    private String itemType;
    private String title;
    private String picUrl;
    private String skuProperty;
    /**
     * Kept as text like the other counts and prices, so callers must parse it before doing
     * arithmetic; setItemNum stores whatever string it is given without checking it.
     */
    private String itemNum;
    private String storeCount;
    private String onSale;
    private String memberPrice;
    private String itemSaveAmount;
    /**
     * The only numeric money field here; memberPrice and itemSaveAmount stay strings.
     */
    private double taxRate;
    private int limitItemNum;
    private int isPromotion;
    private int isCrossBorderProduct;
    private int isOverLimitItemNum;
    /**
     * Null until filled, since it has no initializer; getCouponList returns this same array, so
     * changes to it show through.
     */
    private ShoppingCartCouponModel[] couponList;
    /**
     * Starts false on every new instance, so no line is selected until setIsChecked runs.
     */
    private boolean isChecked;
    private int disabledType;

    public String getItemCartId() {
        return itemCartId;
    }

    public String getLocalItemId() {
        return localItemId;
    }

    public String getItemType() {
        return itemType;
    }

    public String getTitle() {
        return title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getSkuProperty() {
        return skuProperty;
    }

    public String getItemNum() {
        return itemNum;
    }

    public void setItemNum(String itemNum) {
        this.itemNum = itemNum;
    }

    public String getStoreCount() {
        return storeCount;
    }

    public String getOnSale() {
        return onSale;
    }

    public String getMemberPrice() {
        return memberPrice;
    }

    public void setMemberPrice(String memberPrice) {
        this.memberPrice = memberPrice;
    }

    public String getItemSaveAmount() {
        return itemSaveAmount;
    }

    public double getTaxRate() {
        return taxRate;
    }

    public int getLimitItemNum() {
        return limitItemNum;
    }

    public int getIsPromotion() {
        return isPromotion;
    }

    public int getIsCrossBorderProduct() {
        return isCrossBorderProduct;
    }

    public int getIsOverLimitItemNum() {
        return isOverLimitItemNum;
    }

    public ShoppingCartCouponModel[] getCouponList() {
        return couponList;
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public int getDisabledType() {
        return disabledType;
    }

    public void setDisabledType(int disabledType) {
        this.disabledType = disabledType;
    }

    /**
     * Overwrites the parsed isPromotion value; the name is spelled setisPromotion, with a
     * lower-case i.
     */
    public void setisPromotion(int isPromotion) {
        this.isPromotion = isPromotion;
    }
}
