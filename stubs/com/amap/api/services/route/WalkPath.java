package com.amap.api.services.route;

import java.util.List;

/** Stand-in for an AMap walk route option (old search API). */
public class WalkPath extends Path {

    public WalkPath(float distance, long duration, List<RouteStep> steps) {
        super(distance, duration, steps);
    }
}
