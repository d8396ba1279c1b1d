/*
 * Holds values that are fixed after construction: all three come in through the constructor and
 * only getters follow, so one instance can be shared safely across list rows.
 */
package com.android.laidianyi.model;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * A platform of the share sheet: its icon, its label and the platform shared to.
 */
public class CourseBean {
    /**
     * Passed in as given; nothing here checks that it is valid.
     */
    private int icon;
    private String name;
    private SHARE_MEDIA media;

    public CourseBean(int icon, String name, SHARE_MEDIA media) {
        this.icon = icon;
        this.name = name;
        this.media = media;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public SHARE_MEDIA getMedia() {
        return media;
    }
}
