/*
 * Serializable, fully settable record of a shop looked up by its code, with an int isAdd flag
 * alongside its names, logo, signature and ids.
 */
package com.android.laidianyi.model;

import java.io.Serializable;

/**
 * A shop found by its code, to be added by the customer.
 */
public class TmallShopModel implements Serializable {
    private int isAdd;
    /**
     * The shop id is text while storeId is an int, so the two ids can't be compared without a
     * conversion.
     */
    private String tmallShopId;
    private String tmallShopName;
    private String tmallShopLogo;
    private String tmallShopSignature;
    private int storeId;
    /**
     * The code the shop was found by, stored and returned unchanged.
     */
    private String shopCode;

    public int getIsAdd() {
        return isAdd;
    }

    public void setIsAdd(int isAdd) {
        this.isAdd = isAdd;
    }

    public String getTmallShopId() {
        return tmallShopId;
    }

    public void setTmallShopId(String tmallShopId) {
        this.tmallShopId = tmallShopId;
    }

    public String getTmallShopName() {
        return tmallShopName;
    }

    public void setTmallShopName(String tmallShopName) {
        this.tmallShopName = tmallShopName;
    }

    public String getTmallShopLogo() {
        return tmallShopLogo;
    }

    public void setTmallShopLogo(String tmallShopLogo) {
        this.tmallShopLogo = tmallShopLogo;
    }

    public String getTmallShopSignature() {
        return tmallShopSignature;
    }

    public void setTmallShopSignature(String tmallShopSignature) {
        this.tmallShopSignature = tmallShopSignature;
    }

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public String getShopCode() {
        return shopCode;
    }

    public void setShopCode(String shopCode) {
        this.shopCode = shopCode;
    }
}
