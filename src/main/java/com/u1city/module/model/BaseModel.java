/*
 * Serializable holder for one picture entry, with plain getters and setters and no logic; being
 * Serializable, it can be passed whole between screens or stored.
 */
package com.u1city.module.model;

import java.io.Serializable;

/**
 * A banner, advert or picture entry: what to show (picUrl, title, content) and where it leads
 * (type, id, url, linkId, linkValue).
 */
public class BaseModel implements Serializable {

    /**
     * Unset fields keep their defaults: 0 for the int fields type, id and linkId, and null for the
     * strings. No setter checks its argument, so any number or null is stored as given.
     */
    private int type;
    private int id;
    private String picUrl;
    private String url;
    private int linkId;
    private String title;
    private String linkValue;
    private String content;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getLinkId() {
        return linkId;
    }

    public void setLinkId(int linkId) {
        this.linkId = linkId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLinkValue() {
        return linkValue;
    }

    public void setLinkValue(String linkValue) {
        this.linkValue = linkValue;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
