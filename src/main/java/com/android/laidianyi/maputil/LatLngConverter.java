/*
 * Copies latitude and longitude one-to-one into the search type, with no projection or rounding.
 */
package com.android.laidianyi.maputil;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * Turns a map position (maps2d LatLng) into the search services' point (LatLonPoint).
 */
public class LatLngConverter {

    public static LatLonPoint toLatLonPoint(LatLng latLng) {
        // Dereferences latLng directly, so a null argument throws NullPointerException.
        return new LatLonPoint(latLng.latitude, latLng.longitude);
    }
}
