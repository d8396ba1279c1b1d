/*
 * Serializable, settable input for a route search: an int routeType, which defaults to 0, and the
 * latitude and longitude of the current position and of the shop, each set separately.
 */
package com.android.laidianyi.model;

import java.io.Serializable;

/**
 * A route search: the way to travel and the two ends.
 */
public class RouteSearchInfo implements Serializable {
    private int routeType;
    /**
     * All four coordinates default to 0.0 and are stored as given with no range check, so an unset
     * pair reads as latitude 0, longitude 0.
     */
    private double currentLatitude;
    private double currentLongitude;
    private double shopLatitude;
    private double shopLongitude;

    public int getRouteType() {
        return routeType;
    }

    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }

    public double getCurrentLatitude() {
        return currentLatitude;
    }

    public void setCurrentLatitude(double currentLatitude) {
        this.currentLatitude = currentLatitude;
    }

    public double getCurrentLongitude() {
        return currentLongitude;
    }

    public void setCurrentLongitude(double currentLongitude) {
        this.currentLongitude = currentLongitude;
    }

    public double getShopLatitude() {
        return shopLatitude;
    }

    public void setShopLatitude(double shopLatitude) {
        this.shopLatitude = shopLatitude;
    }

    public double getShopLongitude() {
        return shopLongitude;
    }

    public void setShopLongitude(double shopLongitude) {
        this.shopLongitude = shopLongitude;
    }
}
