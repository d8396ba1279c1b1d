/*
 * Serializable, fully settable parameter set for the web view screen: an id, a load type, a store
 * id, a keyword, a URL, a title, a summary, a picture and two flags. All its fields are primitives
 * or Strings, so it can be serialized whole.
 */
package com.android.laidianyi.model;

import java.io.Serializable;

/**
 * What the web view screen is to load and share.
 */
public class RequestParamsModel implements Serializable {
    private String id;
    /**
     * loadType and storeId are ints that default to 0, so an unset value cannot be told apart from
     * an explicit 0.
     */
    private int loadType;
    private int storeId;
    /**
     * The two flags have setters above and is- getters below, and both default to false.
     */
    private boolean showShare;
    private boolean store;
    private String keyWord;
    /**
     * loadUrl and keyWord are independent; nothing here decides which one the screen uses.
     */
    private String loadUrl;
    private String titleString;
    private String summary;
    private String picUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getLoadType() {
        return loadType;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public void setShowShare(boolean showShare) {
        this.showShare = showShare;
    }

    public void setStore(boolean store) {
        this.store = store;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public String getLoadUrl() {
        return loadUrl;
    }

    public void setLoadUrl(String loadUrl) {
        this.loadUrl = loadUrl;
    }

    public String getTitleString() {
        return titleString;
    }

    public void setTitleString(String titleString) {
        this.titleString = titleString;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public boolean isShowShare() {
        return showShare;
    }

    public boolean isStore() {
        return store;
    }
}
