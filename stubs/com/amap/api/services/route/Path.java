package com.amap.api.services.route;

import java.util.List;

/** Stand-in for an AMap route option (old search API): its length (m), time (s) and steps. */
public class Path {

    private final float distance;
    private final long duration;
    private final List<RouteStep> steps;

    public Path(float distance, long duration, List<RouteStep> steps) {
        this.distance = distance;
        this.duration = duration;
        this.steps = steps;
    }

    public float getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }

    public List<RouteStep> getSteps() {
        return steps;
    }
}
