/*
 * Read-only product detail: identity, pictures, prices and level, business data, store counts and
 * list, coupons, like and status flags, promotion, pre-sale, shipping and cross-border data,
 * exchange points, a purchase limit, and three SKU arrays. The SKU arrays work together: skuProps
 * lists the properties and their values, ppathIdMap ties each SKU id to a property group, and
 * itemInfoList gives each SKU its price and stock. Only proStatus has a setter.
 */
package com.android.laidianyi.model;

/**
 * A product's details with its stores, coupons and SKUs.
 */
public class ProDetailModel {
    private String localItemId;
    private int itemType;
    private String title;
    private String picUrl;
    private String[] picsPathList;
    /**
     * price and memberPrice are strings here, while NewArrivalModel holds its prices as doubles,
     * so these need parsing before any arithmetic.
     */
    private String price;
    private String memberPrice;
    private String levelName;
    private int businessId;
    private String businessName;
    private String businessLogo;
    private String storeNo;
    /**
     * storeCount and totalStoreCount are separate ints kept beside storeList; none of the three is
     * derived from another here.
     */
    private int storeCount;
    private int totalStoreCount;
    private StoreModel[] storeList;
    private ProDetailCouponModel[] couponList;
    /**
     * The is- and has- fields are int flags, and each is 0 when never filled.
     */
    private int hasLike;
    private int proStatus;
    private int isPromotion;
    private String promotionEndTime;
    private int isPreSale;
    private int isPreSaleEnd;
    private String preSaleTips;
    private int isFreeShipping;
    private String freeShippingTips;
    private int isCrossBorderBusiness;
    private int isCrossBorderProduct;
    private String crossBorderProductTips;
    private int exchangePoint;
    /**
     * This limitQuantity applies to the whole product; each ProSkuItemInfoModel carries its own
     * limitQuantity too, and nothing here chooses between them.
     */
    private int limitQuantity;
    /**
     * The three SKU arrays are returned as stored, so changes to their elements, such as a Value's
     * storeCount, are seen through this detail.
     */
    private ProSkuPropsModel[] skuProps;
    private ProPpathIdMapModel[] ppathIdMap;
    private ProSkuItemInfoModel[] itemInfoList;

    public String getLocalItemId() {
        return localItemId;
    }

    public int getItemType() {
        return itemType;
    }

    public String getTitle() {
        return title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String[] getPicsPathList() {
        return picsPathList;
    }

    public String getPrice() {
        return price;
    }

    public String getMemberPrice() {
        return memberPrice;
    }

    public String getLevelName() {
        return levelName;
    }

    public int getBusinessId() {
        return businessId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getBusinessLogo() {
        return businessLogo;
    }

    public String getStoreNo() {
        return storeNo;
    }

    public int getStoreCount() {
        return storeCount;
    }

    public int getTotalStoreCount() {
        return totalStoreCount;
    }

    public StoreModel[] getStoreList() {
        return storeList;
    }

    public ProDetailCouponModel[] getCouponList() {
        return couponList;
    }

    public int getHasLike() {
        return hasLike;
    }

    public int getProStatus() {
        return proStatus;
    }

    /**
     * This is the only setter, so proStatus is the one field that can change after the detail is
     * filled.
     */
    public void setProStatus(int proStatus) {
        this.proStatus = proStatus;
    }

    public int getIsPromotion() {
        return isPromotion;
    }

    public String getPromotionEndTime() {
        return promotionEndTime;
    }

    public int getIsPreSale() {
        return isPreSale;
    }

    public int getIsPreSaleEnd() {
        return isPreSaleEnd;
    }

    public String getPreSaleTips() {
        return preSaleTips;
    }

    public int getIsFreeShipping() {
        return isFreeShipping;
    }

    public String getFreeShippingTips() {
        return freeShippingTips;
    }

    public int getIsCrossBorderBusiness() {
        return isCrossBorderBusiness;
    }

    public int getIsCrossBorderProduct() {
        return isCrossBorderProduct;
    }

    public String getCrossBorderProductTips() {
        return crossBorderProductTips;
    }

    public int getExchangePoint() {
        return exchangePoint;
    }

    public int getLimitQuantity() {
        return limitQuantity;
    }

    public ProSkuPropsModel[] getSkuProps() {
        return skuProps;
    }

    public ProPpathIdMapModel[] getPpathIdMap() {
        return ppathIdMap;
    }

    public ProSkuItemInfoModel[] getItemInfoList() {
        return itemInfoList;
    }
}
