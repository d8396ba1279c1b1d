/*
 * Exercises DataLoader, which asks a DataSource for pages and puts the answers into a
 * U1CityAdapter shown by a PullToRefreshListView. One test follows an empty answer to the empty
 * view and the end state, then refreshes back out of it. The other drags a laid-out list down with
 * touch events. It checks that the release starts a refresh and that completing the refresh
 * scrolls back to 0. Every request is logged as index/size plus refresh or more.
 */
package com.u1city.module.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.u1city.module.base.U1CityAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {

    /**
     * JUnit makes a new instance for each test, so each test starts with an empty log.
     */
    private final List<String> requests = new ArrayList<String>();

    /**
     * Page size 10 is set before the data source; the log records the index and size the loader
     * holds when each request is made.
     */
    private DataLoader loader(Activity activity, PullToRefreshListView list, U1CityAdapter<String> adapter) {
        final DataLoader loader = new DataLoader(activity, list);
        loader.setAdapter(adapter);
        loader.setPageSize(10);
        loader.setDataSource(new DataLoader.DataSource() {
            public void onDataPrepare(boolean isRefresh) {
                requests.add(loader.getPageIndex() + "/" + loader.getPageSize() + (isRefresh ? " refresh" : " more"));
            }
        });
        return loader;
    }

    @Test
    public void emptyAnswerShowsTheEmptyViewAndStopsPaging() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView list = new PullToRefreshListView(activity);
        U1CityAdapter<String> adapter = new U1CityAdapter<String>(activity);
        DataLoader loader = loader(activity, list, adapter);
        View empty = new TextView(activity);
        list.addOverlayView(empty);
        loader.setEmptyView(empty);
        // A first refresh for page 1 has already been asked for during setup, before any answer,
        // and the empty view is still hidden.
        assertEquals(Arrays.asList("1/10 refresh"), requests);
        assertEquals(View.GONE, empty.getVisibility());

        // An empty answer with total 0 shows the empty view and marks the end. After that,
        // reload(false) asks for nothing and the log stays at one entry.
        loader.showData(new ArrayList<String>(), 0, true);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(loader.isEnd());
        loader.reload(false);
        assertEquals(1, requests.size());

        // A refresh leaves the end state: 2 rows of a total of 12 hide the empty view, paging may
        // go on, and the next page is 2.
        loader.reload(true);
        loader.onLoadSuccess(Arrays.asList("x", "y"), 12, true);
        assertEquals(View.GONE, empty.getVisibility());
        assertFalse(loader.isEnd());
        assertEquals(2, loader.getPageIndex());
    }

    @Test
    public void pullingTheListDownPastTheHeaderRefreshes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView list = new PullToRefreshListView(activity);
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        loader(activity, list, new U1CityAdapter<String>(activity));
        // Measured and laid out by hand at 480 by 800, since no layout pass runs in the test, so
        // the list has a real size before the drag.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Dropping requests made during setup leaves only the one the drag causes.
        requests.clear();

        long t = SystemClock.uptimeMillis();
        // A press at y 100, moves in 40 px steps from 120 to 700, then a release at 700: a 600 px
        // pull down.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 700; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
        assertEquals(Arrays.asList("1/10 refresh"), requests);
        assertTrue(list.isRefreshing());
        list.onRefreshComplete();
        // Completing the refresh returns the list's scroll to 0.
        assertEquals(0, list.getScrollY());
    }
}
