/*
 * Serializable, settable route result: a path description and an int distance, which reads 0 when
 * never set.
 */
package com.android.laidianyi.model;

import java.io.Serializable;

/**
 * A route found to a store: its description and length in metres.
 */
public class RouteInfo implements Serializable {
    private String path;
    /**
     * As an int, distance holds whole metres only; for example, 1250 means 1.25 km.
     */
    private int distance;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
