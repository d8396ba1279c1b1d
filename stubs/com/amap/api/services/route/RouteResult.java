package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

/** Stand-in for AMap's route search result base (old search API): where the route starts and ends. */
public class RouteResult {

    private final LatLonPoint startPos;
    private final LatLonPoint targetPos;

    public RouteResult(LatLonPoint startPos, LatLonPoint targetPos) {
        this.startPos = startPos;
        this.targetPos = targetPos;
    }

    public LatLonPoint getStartPos() {
        return startPos;
    }

    public LatLonPoint getTargetPos() {
        return targetPos;
    }
}
