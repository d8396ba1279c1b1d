/*
 * Holds home screen goods data: a goods list with its total count, a new-item flag, and
 * NewArrivalModel lists for new goods and for banners. There are only getters, so each field stays
 * at its default (0 or null) unless written by reflection.
 */
package com.android.laidianyi.model;

import java.util.List;

/**
 * The home screen's goods part.
 */
public class HomeContentModel {
    private int isNewProduct;
    private List<GoodsModel> localItems;
    private int localItemsTotal;
    private List<NewArrivalModel> newLocalItems;
    private List<NewArrivalModel> bannerUrlList;

    public int getIsNewProduct() {
        return isNewProduct;
    }

    public List<GoodsModel> getLocalItems() {
        return localItems;
    }

    public int getLocalItemsTotal() {
        return localItemsTotal;
    }

    public List<NewArrivalModel> getNewLocalItems() {
        return newLocalItems;
    }

    public List<NewArrivalModel> getBannerUrlList() {
        return bannerUrlList;
    }
}
