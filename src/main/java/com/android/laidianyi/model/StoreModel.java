/*
 * Mutable store record with a name, address, city, id and coordinates; every field has a getter
 * and a setter, and nothing is derived.
 */
package com.android.laidianyi.model;

/**
 * A store where a voucher or product can be had.
 */
public class StoreModel {
    /**
     * Text, unlike SubbranchInfoModel's double distance, so it is shown as given and must be
     * parsed before it can be sorted.
     */
    private String distance;
    private String storeName;
    private String address;
    /**
     * Coordinates are doubles here but strings in SubbranchInfoModel, so moving a store between
     * the two needs a conversion.
     */
    private double lng;
    /**
     * An int id, while SubbranchInfoModel keeps storeId as a String.
     */
    private int storeId;
    private double lat;
    private String city;

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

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

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
