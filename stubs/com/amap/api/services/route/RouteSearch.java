package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for AMap's route search (old search API); the route server can't be reached. A route is
 * the straight line between the two points: one step, its length by the haversine formula, its
 * time at a bus, driving or walking speed. The answer goes to the listener on the main thread
 * with code 0 (success).
 */
public class RouteSearch {

    public static final int CODE_SUCCESS = 0;
    /** Speeds in metres per second: 20, 40 and 5 km/h. */
    public static final double BUS_SPEED = 20 / 3.6;
    public static final double DRIVE_SPEED = 40 / 3.6;
    public static final double WALK_SPEED = 5 / 3.6;
    private static final double EARTH_RADIUS = 6371008.8;

    private OnRouteSearchListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateBusRouteAsyn(BusRouteQuery query) {
        final FromAndTo ft = query.getFromAndTo();
        // The path is built at once from the straight line between the two ends, with no request
        // to a server. AMap's route search asks its route service and can answer with several
        // paths that follow roads and lines.
        final BusPath path = new BusPath(distance(ft.from, ft.to), duration(ft, BUS_SPEED), step(ft, BUS_SPEED, "乘公交"));
        handler.post(new Runnable() {
            @Override
            public void run() {
                // This stub always answers with one path and code 0, whatever the two points are.
                // AMap's search can answer with an error code or with no path.
                listener.onBusRouteSearched(new BusRouteResult(ft.from, ft.to, Collections.singletonList(path)), CODE_SUCCESS);
            }
        });
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        final FromAndTo ft = query.getFromAndTo();
        final DrivePath path = new DrivePath(distance(ft.from, ft.to), duration(ft, DRIVE_SPEED), step(ft, DRIVE_SPEED, "驾车"));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDriveRouteSearched(new DriveRouteResult(ft.from, ft.to, Collections.singletonList(path)), CODE_SUCCESS);
            }
        });
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        final FromAndTo ft = query.getFromAndTo();
        final WalkPath path = new WalkPath(distance(ft.from, ft.to), duration(ft, WALK_SPEED), step(ft, WALK_SPEED, "步行"));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onWalkRouteSearched(new WalkRouteResult(ft.from, ft.to, Collections.singletonList(path)), CODE_SUCCESS);
            }
        });
    }

    /** Great-circle distance in metres (haversine). */
    public static float distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h))));
    }

    private static long duration(FromAndTo ft, double speed) {
        return Math.round(distance(ft.from, ft.to) / speed);
    }

    private static List<RouteStep> step(FromAndTo ft, double speed, String how) {
        float metres = distance(ft.from, ft.to);
        List<RouteStep> steps = new ArrayList<RouteStep>();
        steps.add(new RouteStep(how + Math.round(metres) + "米到达终点", metres, duration(ft, speed),
                Arrays.asList(ft.from, ft.to)));
        return steps;
    }

    /** The two ends of a route. */
    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            if (from == null || to == null) {
                throw new IllegalArgumentException("both ends of a route are needed");
            }
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class BusRouteQuery {
        private final FromAndTo fromAndTo;
        private final String city;

        public BusRouteQuery(FromAndTo fromAndTo, String city) {
            this.fromAndTo = fromAndTo;
            // The city is kept, but the search in this stub never reads it. AMap's bus route
            // search looks for lines within that city.
            this.city = city;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }

        public String getCity() {
            return city;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;

        public DriveRouteQuery(FromAndTo fromAndTo) {
            this.fromAndTo = fromAndTo;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }
    }

    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo) {
            this.fromAndTo = fromAndTo;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);
    }
}
