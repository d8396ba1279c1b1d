/*
 * Read-only pairing of a level number with its packages; packageList is never initialised here, so
 * it is null when the data omits it.
 */
package com.android.laidianyi.model;

/**
 * The gift packages of a member level.
 */
public class GiftListModel {
    private int currentVIPLevel;
    private GiftModel[] packageList;

    public int getCurrentVIPLevel() {
        return currentVIPLevel;
    }

    public GiftModel[] getPackageList() {
        return packageList;
    }
}
