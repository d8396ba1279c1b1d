package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/** Stand-in for a step of an AMap route (old search API): what to do, how far (m), how long (s), where. */
public class RouteStep {

    private final String instruction;
    private final float distance;
    private final long duration;
    private final List<LatLonPoint> polyline;

    public RouteStep(String instruction, float distance, long duration, List<LatLonPoint> polyline) {
        this.instruction = instruction;
        this.distance = distance;
        this.duration = duration;
        this.polyline = polyline;
    }

    public String getInstruction() {
        return instruction;
    }

    public float getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }
}
