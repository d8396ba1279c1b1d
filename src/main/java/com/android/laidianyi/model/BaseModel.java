/*
 * Mutable one-field holder; content is null until setContent is called.
 */
package com.android.laidianyi.model;

/**
 * A search-history entry: content is the keyword.
 */
public class BaseModel {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
