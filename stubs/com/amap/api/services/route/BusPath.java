package com.amap.api.services.route;

import java.util.List;

/** Stand-in for an AMap bus route option (old search API). */
public class BusPath extends Path {

    public BusPath(float distance, long duration, List<RouteStep> steps) {
        super(distance, duration, steps);
    }
}
