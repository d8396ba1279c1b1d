package com.u1city.module.model;

/**
 * A banner, sign-in or picture entry built by hand from the JSON.
 */
public class BaseModel {
    private int type;
    private int id;
    private String picUrl;
    private String url;
    private int linkId;
    private String title;
    private String linkValue;
    private String content;

    public void setType(int type) {
        this.type = type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLinkId(int linkId) {
        this.linkId = linkId;
    }

    public void setTitle(String title) {
        this.title = title;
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
