/*
 * Each test makes a fresh StoreJobs, so the backend is up and customer 101 is logged in. It then
 * opens ApplyStoreActivity as the store list of business 1001 and waits for its two stores. One
 * test checks the distance and the map marker measured from a seeded fix. The other follows the
 * map's route button with and without a known position, down to the route map.
 */
package app.zalletix.activity;

import static app.zalletix.activity.StoreJobs.click;
import static app.zalletix.activity.StoreJobs.next;
import static app.zalletix.activity.StoreJobs.start;
import static app.zalletix.activity.StoreJobs.text;
import static app.zalletix.activity.StoreJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import app.zalletix.a15300.App;
import app.zalletix.a15300.R;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.u1city.module.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The stores of a business with their distances, one on the map and the route to it,
 * all from the customer's position (OnceLocation), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    private StoreJobs jobs;

    @Before
    public void login() throws Exception {
        jobs = new StoreJobs();
    }

    @After
    public void stop() {
        jobs.backend.stop();
    }

    /** The store list as ProductDetailActivity's "all stores" opens it. */
    private ApplyStoreActivity allStores() throws InterruptedException {
        // The business type 1 and businessId 1001 extras decide which stores the list asks the
        // backend for.
        Bundle bundle = new Bundle();
        bundle.putInt("APPLYSTOREBUSINESSTYPE", 1);
        bundle.putString("businessId", "1001");
        final ApplyStoreActivity stores = start(ApplyStoreActivity.class, new Intent().putExtras(bundle));
        // Counts store rows only, adapter count minus headers and footers, so the wait ends at
        // exactly two stores; any other number times out.
        waitFor(() -> list(stores).getAdapter().getCount() - list(stores).getHeaderViewsCount()
                - list(stores).getFooterViewsCount() == 2);
        return stores;
    }

    private static ListView list(ApplyStoreActivity stores) {
        // The inner ListView of the pull-to-refresh view; its adapter includes the header and
        // footer rows.
        return ((PullToRefreshListView) stores.findViewById(R.id.pull_to_refresh_adapter_view)).getRefreshableView();
    }

    @Test
    public void storesByDistanceAndOnTheMap() throws Exception {
        // The fix is seeded before the first list opens, and after that list loads, the app holds
        // its latitude in customerLat.
        StoreJobs.setLocation(30.281, 120.151);
        allStores();
        assertEquals(30.281, App.getContext().customerLat, 1e-9);
        // the next list measures from the fix the app keeps
        ApplyStoreActivity stores = allStores();
        ListView list = list(stores);
        // Header rows come first, so the first store sits at the header count.
        int first = list.getHeaderViewsCount();
        // Binding with a null convertView inflates the row as the list would show it.
        android.view.View row = list.getAdapter().getView(first, null, list);
        assertEquals("西湖店", ((android.widget.TextView) row.findViewById(R.id.item_apply_store_name_tv)).getText().toString());
        // about 147 metres away
        assertEquals("146.92米", ((android.widget.TextView) row.findViewById(R.id.item_apply_store_distance_tv)).getText().toString());

        // A tap below the last store opens nothing.
        list.performItemClick(null, first + 2, first + 2);
        assertNull(shadowOf(stores).getNextStartedActivity());

        // performItemClick positions include headers, so first is the first store.
        list.performItemClick(row, first, first);
        SubbranchMapActivity map = next(stores, SubbranchMapActivity.class);
        assertEquals("西湖店", text(map, R.id.tv_title));
        List<Marker> markers = ((MapView) map.findViewById(R.id.subbranch_map_mv)).getMap().getMapScreenMarkers();
        assertEquals(1, markers.size());
        assertEquals("西湖店", markers.get(0).getTitle());
        assertEquals(30.28, markers.get(0).getPosition().latitude, 1e-6);
    }

    @Test
    public void routeToTheStore() throws Exception {
        // No fix is seeded in this test, so the location service has no last known position.
        ApplyStoreActivity stores = allStores();
        ListView list = list(stores);
        int first = list.getHeaderViewsCount();
        // A null view is enough, since the click handler works from the position alone.
        list.performItemClick(null, first, first);
        SubbranchMapActivity map = next(stores, SubbranchMapActivity.class);

        // No position known: no route can be searched.
        click(map, R.id.subbranch_map_route_tv);
        SubbranchRouteActivity noFix = next(map, SubbranchRouteActivity.class);
        assertTrue(text(noFix, R.id.subbranch_route_message_tv).startsWith("无法获取您的位置"));

        // Seeded while the map screen is open; the next route tap reads it, so the map need not be
        // reopened.
        StoreJobs.setLocation(30.30, 120.15);
        click(map, R.id.subbranch_map_route_tv);
        final SubbranchRouteActivity route = next(map, SubbranchRouteActivity.class);
        final ListView options = (ListView) route.findViewById(R.id.subbranch_route_lv);
        // The search runs from 30.30, 120.15 to the store and gives one option, whose text holds
        // 2.22 km.
        waitFor(() -> options.getAdapter().getCount() == 1);
        assertTrue(((String) options.getAdapter().getItem(0)).contains("2.22公里"));

        // Switching to walking searches again. Waiting on the static walkRouteResult too keeps the
        // earlier single option from ending the wait before the walk answer lands.
        click(route, R.id.subbranch_route_walk_tv);
        waitFor(() -> options.getAdapter().getCount() == 1 && SubbranchRouteActivity.walkRouteResult != null);
        options.performItemClick(null, 0, 0);
        // The route map gets the walk route that was picked, showing its total distance and
        // exactly one step row.
        SubbranchRouteMapActivity routeMap = next(route, SubbranchRouteMapActivity.class);
        assertEquals("2.22公里", text(routeMap, R.id.tv_distance));
        ListView steps = ((PullToRefreshListView) routeMap.findViewById(R.id.list_view_route_line)).getRefreshableView();
        assertEquals(1, steps.getAdapter().getCount() - steps.getHeaderViewsCount() - steps.getFooterViewsCount());
    }
}
