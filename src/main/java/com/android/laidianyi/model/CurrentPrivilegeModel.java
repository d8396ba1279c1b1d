/*
 * Read-only holder; discount is kept as a String, in the received text rather than as a number.
 */
package com.android.laidianyi.model;

/**
 * A privilege the customer has now (CustomerPrivilegeModel.currentPrivilegeList).
 */
public class CurrentPrivilegeModel {
    private String title;
    private String summary;
    private String picUrl;
    private String discount;
    /**
     * Never initialised here, so it is null when the data omits it; check it before iterating.
     */
    private String[] privilegeDetailList;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getDiscount() {
        return discount;
    }

    public String[] getPrivilegeDetailList() {
        return privilegeDetailList;
    }
}
