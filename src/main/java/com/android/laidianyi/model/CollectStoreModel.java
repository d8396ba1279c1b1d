/*
 * Read-only holder for one added store; storeId is a String here while GoodsModel keeps it as an
 * int, so comparing the two needs conversion.
 */
package com.android.laidianyi.model;

/**
 * A store the customer has added (key myAddStoreList).
 */
public class CollectStoreModel {
    private String storeId;
    private String storeName;
    private String address;
    private String picUrl;

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getAddress() {
        return address;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
