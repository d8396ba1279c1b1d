package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.Path;
import com.amap.api.services.route.RouteStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the route overlays of the old AMap 2D SDK (com.amap.api.maps2d.overlay, not in the
 * served map2d): draws a route on the map with map2d's own markers and polyline, a start marker,
 * an end marker and a line through the steps' points.
 */
public class RouteOverlay {

    private final AMap map;
    private final LatLng start;
    private final LatLng target;
    private final int color;
    private final List<LatLng> points = new ArrayList<LatLng>();
    private Marker startMarker;
    private Marker targetMarker;
    private Polyline line;

    /**
     * The context is not used in this stub, and every step's points are joined into one polyline
     * of the subclass's colour, with only a start and an end marker. AMap's route overlays draw
     * the path step by step.
     */
    protected RouteOverlay(Context context, AMap map, Path path, LatLonPoint start, LatLonPoint target, int color) {
        this.map = map;
        this.start = toLatLng(start);
        this.target = toLatLng(target);
        this.color = color;
        if (path != null && path.getSteps() != null) {
            for (RouteStep step : path.getSteps()) {
                for (LatLonPoint point : step.getPolyline()) {
                    points.add(toLatLng(point));
                }
            }
        }
        if (points.isEmpty()) {
            points.add(this.start);
            points.add(this.target);
        }
    }

    private static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    public void addToMap() {
        startMarker = map.addMarker(new MarkerOptions().position(start).title("起点")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
        targetMarker = map.addMarker(new MarkerOptions().position(target).title("终点")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        line = map.addPolyline(new PolylineOptions().addAll(points).color(color).width(8));
    }

    public void removeFromMap() {
        if (startMarker != null) {
            startMarker.remove();
            targetMarker.remove();
            line.remove();
            startMarker = null;
        }
    }

    /** Moves the camera so that the whole route shows. */
    public void zoomToSpan() {
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (LatLng point : points) {
            bounds.include(point);
        }
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
    }
}
