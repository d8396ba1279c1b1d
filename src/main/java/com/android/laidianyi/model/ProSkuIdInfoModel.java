/*
 * Joins one SKU id with its ProSkuItemInfoModel and ProPpathIdMapModel through three setters. The
 * references are stored as passed, so this object shares those parts with whoever supplied them,
 * and nothing checks that the three SKU ids match.
 */
package com.android.laidianyi.model;

/**
 * A SKU joined with its property group and its item info (built by ProSkuDialog).
 */
public class ProSkuIdInfoModel {
    private String skuId;
    private ProSkuItemInfoModel proSkuItemInfo;
    private ProPpathIdMapModel proPpathIdMap;

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public ProSkuItemInfoModel getProSkuItemInfo() {
        return proSkuItemInfo;
    }

    public void setProSkuItemInfo(ProSkuItemInfoModel proSkuItemInfo) {
        this.proSkuItemInfo = proSkuItemInfo;
    }

    public ProPpathIdMapModel getProPpathIdMap() {
        return proPpathIdMap;
    }

    public void setProPpathIdMap(ProPpathIdMapModel proPpathIdMap) {
        this.proPpathIdMap = proPpathIdMap;
    }
}
