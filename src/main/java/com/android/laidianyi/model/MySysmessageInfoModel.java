/*
 * Serializable, read-only system message with a title, a creation time, content and the readed
 * flag. There are only getters, so the flag cannot be updated through this class, and it is 0 when
 * it was never filled.
 */
package com.android.laidianyi.model;

import java.io.Serializable;

/**
 * A system message (key easyMessages); readed 1 = read.
 */
public class MySysmessageInfoModel implements Serializable {
    private String title;
    private String created;
    private int readed;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getCreated() {
        return created;
    }

    public int getReaded() {
        return readed;
    }

    public String getContent() {
        return content;
    }
}
