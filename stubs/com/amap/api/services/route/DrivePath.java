package com.amap.api.services.route;

import java.util.List;

/** Stand-in for an AMap drive route option (old search API). */
public class DrivePath extends Path {

    public DrivePath(float distance, long duration, List<RouteStep> steps) {
        super(distance, duration, steps);
    }
}
