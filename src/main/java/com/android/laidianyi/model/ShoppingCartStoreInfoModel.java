/*
 * Client-built group of cart items with its own checked flag and a settable type and list.
 */
package com.android.laidianyi.model;

import java.util.List;

/**
 * A group of cart items (type 1 cross-border, 2 general) built on the client.
 */
public class ShoppingCartStoreInfoModel {
    private int type;
    private boolean isChecked;
    /**
     * The list passed to setCartItemList is stored and returned as the same object, so a change
     * made through either reference shows in both.
     */
    private List<ShoppingCartGoodsInfoModel> cartItemList;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public List<ShoppingCartGoodsInfoModel> getCartItemList() {
        return cartItemList;
    }

    public void setCartItemList(List<ShoppingCartGoodsInfoModel> cartItemList) {
        this.cartItemList = cartItemList;
    }
}
