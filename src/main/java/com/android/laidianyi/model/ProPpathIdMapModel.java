/*
 * Read-only pair of a SKU id and its property group, with the group kept as one string; no
 * splitting of the group is done here.
 */
package com.android.laidianyi.model;

/**
 * Maps a SKU id to its group of property value ids (ProDetailModel.ppathIdMap).
 */
public class ProPpathIdMapModel {
    private String skuId;
    private String skuPropsGroup;

    public String getSkuId() {
        return skuId;
    }

    public String getSkuPropsGroup() {
        return skuPropsGroup;
    }
}
