/*
 * Groups the pictures of one album day: the date, its PhotosModel list and a total. All three
 * fields have setters, so the object is built step by step rather than all at once.
 */
package com.android.laidianyi.model;

import java.util.ArrayList;

/**
 * One day of a guide's album, filled by GuiderAlbumResult.
 */
public class Newphotos {
    private String albumDate;
    private ArrayList<PhotosModel> albumList;
    private int total;

    public String getAlbumDate() {
        return albumDate;
    }

    public void setAlbumDate(String albumDate) {
        this.albumDate = albumDate;
    }

    public ArrayList<PhotosModel> getAlbumList() {
        return albumList;
    }

    public void setAlbumList(ArrayList<PhotosModel> albumList) {
        this.albumList = albumList;
    }

    public int getTotal() {
        return total;
    }

    /**
     * total is stored apart from albumList and is never checked against the list's size.
     */
    public void setTotal(int total) {
        this.total = total;
    }
}
