/*
 * Groups one business's cart items with the business-level amounts the cart shows; every field is
 * read-only once parsed.
 */
package com.android.laidianyi.model;

import java.util.List;

/**
 * The cart of one business.
 */
public class ShoppingCartModel {
    private int isCrossBorderBusiness;
    private String businessName;
    private String exemptionAmount;
    private String maxCrossBorderProductAmount;
    /**
     * The same item type that ShoppingCartStoreInfoModel regroups on the client; null until
     * filled.
     */
    private List<ShoppingCartGoodsInfoModel> cartItemList;

    public int getIsCrossBorderBusiness() {
        return isCrossBorderBusiness;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getExemptionAmount() {
        return exemptionAmount;
    }

    public String getMaxCrossBorderProductAmount() {
        return maxCrossBorderProductAmount;
    }

    public List<ShoppingCartGoodsInfoModel> getCartItemList() {
        return cartItemList;
    }
}
