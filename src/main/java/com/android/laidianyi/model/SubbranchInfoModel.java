/*
 * Serializable record of a branch store. Name, address and coordinates are public fields and also
 * have accessors, so code reaches them either way. Coordinates are strings and must be parsed
 * before any map use. tmallShopId, storeNo, areaCode, city and picUrl have setters only, so this
 * class gives no way to read them back.
 */
package com.android.laidianyi.model;

import java.io.Serializable;

/**
 * A branch store (key storeList) as the map and store screens show it.
 */
public class SubbranchInfoModel implements Serializable {
    /**
     * Public, so direct assignments skip the setters; both paths write the same field.
     */
    public String storeName;
    public String address;
    /**
     * Strings, so a caller needs something like Double.parseDouble before placing the store on a
     * map; null text makes that call throw NullPointerException, and empty text throws
     * NumberFormatException.
     */
    public String lng;
    public String lat;
    /**
     * A double, unlike StoreModel's text distance, so lists can be ordered on it directly.
     */
    private double distance;
    private String storeId;
    private String tmallShopId;
    private String storeNo;
    private String areaCode;
    private String telephone;
    private String city;
    private String saleActivity;
    /**
     * The setter stores the caller's array itself, so later changes to that array show through.
     */
    private String[] picUrl;

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLng() {
        return lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setTmallShopId(String tmallShopId) {
        this.tmallShopId = tmallShopId;
    }

    public void setStoreNo(String storeNo) {
        this.storeNo = storeNo;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSaleActivity() {
        return saleActivity;
    }

    public void setSaleActivity(String saleActivity) {
        this.saleActivity = saleActivity;
    }

    public void setPicUrl(String[] picUrl) {
        this.picUrl = picUrl;
    }
}
