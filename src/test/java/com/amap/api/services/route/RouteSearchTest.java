/*
 * Checks the walking route between two points: one path whose distance is the great-circle
 * distance and whose duration is that distance at 5 km/h, plus the static distance helper over a
 * one-degree step.
 */
package com.amap.api.services.route;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The route stand-in answers the straight-line route: haversine length, time at walking speed. */
@RunWith(RobolectricTestRunner.class)
public class RouteSearchTest {

    private WalkRouteResult answer;
    /**
     * Starts at -1 so that a listener which never fires fails the check for 0 instead of passing
     * it.
     */
    private int answerCode = -1;

    @Test
    public void walkRouteIsTheGreatCircleDistanceAtWalkingSpeed() {
        // Tiananmen to the Bund: about 1,067 km.
        LatLonPoint beijing = new LatLonPoint(39.9087, 116.3975);
        LatLonPoint shanghai = new LatLonPoint(31.2400, 121.4900);
        RouteSearch search = new RouteSearch(RuntimeEnvironment.getApplication());
        search.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult result, int rCode) {
            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
                answer = result;
                answerCode = rCode;
            }
        });
        search.calculateWalkRouteAsyn(new RouteSearch.WalkRouteQuery(new RouteSearch.FromAndTo(beijing, shanghai)));
        // The answer is posted to the main looper, so idling it runs the listener before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, answerCode);
        WalkPath path = answer.getPaths().get(0);
        assertEquals(1067000, path.getDistance(), 3000);
        // 5 km/h is 5/3.6 ≈ 1.389 m/s, so 1,067,000 m takes about 768,240 s; the tolerance is one
        // second.
        assertEquals(path.getDistance() / (5 / 3.6), path.getDuration(), 1);
        assertEquals(shanghai, answer.getTargetPos());
        // One degree of latitude fits a sphere of radius 6,371 km: 6,371,000 × π/180 ≈ 111,195 m.
        assertEquals(111195, RouteSearch.distance(new LatLonPoint(0, 0), new LatLonPoint(1, 0)), 1);
    }
}
