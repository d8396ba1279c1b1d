/*
 * Holds one album picture with its date, id and two URLs. albumDate and albumPicId can be written
 * but have no getter, while halfUrl and url can be both read and written.
 */
package com.android.laidianyi.model;

/**
 * A picture of a guide's album, filled by GuiderAlbumResult.
 */
public class PhotosModel {
    private String albumDate;
    private String albumPicId;
    private String halfUrl;
    private String url;

    public void setAlbumDate(String albumDate) {
        this.albumDate = albumDate;
    }

    public void setAlbumPicId(String albumPicId) {
        this.albumPicId = albumPicId;
    }

    public String getHalfUrl() {
        return halfUrl;
    }

    public void setHalfUrl(String halfUrl) {
        this.halfUrl = halfUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
