/*
 * Read-only points record with a title, a creation time and a point amount, all held as strings,
 * so the amount must be parsed before any arithmetic.
 */
package com.android.laidianyi.model;

/**
 * A points income or expenditure line (key pointDetailList).
 */
public class IntegralDetailModel {
    private String title;
    private String created;
    private String pointNum;

    public String getTitle() {
        return title;
    }

    public String getCreated() {
        return created;
    }

    public String getPointNum() {
        return pointNum;
    }
}
