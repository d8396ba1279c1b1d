/*
 * Read-only holder pairing the customer's current level, growth value and points with two arrays:
 * the privileges held now and one entry per level.
 */
package com.android.laidianyi.model;

/**
 * The customer's member level, points and privileges.
 */
public class CustomerPrivilegeModel {
    private int currentVIPLevel;
    private String currentVIPLevelName;
    private int currentGrowthValue;
    /**
     * Stays 0 when the data omits it.
     */
    private int totalPointNum;
    /**
     * Neither array is initialised here, so each is null when the data omits it, not an empty
     * array.
     */
    private CurrentPrivilegeModel[] currentPrivilegeList;
    private AllPrivilegeModel[] allPrivilegeList;

    public int getCurrentVIPLevel() {
        return currentVIPLevel;
    }

    public String getCurrentVIPLevelName() {
        return currentVIPLevelName;
    }

    public int getCurrentGrowthValue() {
        return currentGrowthValue;
    }

    public int getTotalPointNum() {
        return totalPointNum;
    }

    public CurrentPrivilegeModel[] getCurrentPrivilegeList() {
        return currentPrivilegeList;
    }

    public AllPrivilegeModel[] getAllPrivilegeList() {
        return allPrivilegeList;
    }
}
