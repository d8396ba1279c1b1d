/*
 * Read-only holder for one member level: its fields have getters and no setters, so they are
 * filled by some means other than this class's methods. The privileges array is never initialised
 * here, so it is null when the data has none.
 */
package com.android.laidianyi.model;

/**
 * One member level in the privilege list (CustomerPrivilegeModel.allPrivilegeList).
 */
public class AllPrivilegeModel {
    private int privilegeVIPLevel;
    private String privilegeVIPLevelName;
    private String picUrl;
    /**
     * Stays 0 when the data omits it, as int fields default to 0.
     */
    private int reachConsumptionPoint;
    private int reachGrowthValue;
    /**
     * Held as an int code rather than a boolean, so readers compare it against the values the data
     * uses.
     */
    private int isEnabledUpdate;
    /** The level's privileges (MemberPrivilegeDialog). */
    private CurrentPrivilegeModel[] privileges;

    public int getPrivilegeVIPLevel() {
        return privilegeVIPLevel;
    }

    public String getPrivilegeVIPLevelName() {
        return privilegeVIPLevelName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getReachConsumptionPoint() {
        return reachConsumptionPoint;
    }

    public int getReachGrowthValue() {
        return reachGrowthValue;
    }

    public int getIsEnabledUpdate() {
        return isEnabledUpdate;
    }

    public CurrentPrivilegeModel[] getPrivileges() {
        return privileges;
    }
}
