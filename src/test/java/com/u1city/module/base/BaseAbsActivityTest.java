/*
 * Drives a subclass of BaseAbsActivity under Robolectric through three pages of a 45-row list and
 * then a pull-down refresh. The subclass logs every page request as the page index followed by
 * refresh or more. The test can therefore check both which pages are asked for and how each answer
 * changes the adapter. Answers are fed in directly through executeOnLoadDataSuccess, so the test
 * alone decides when each page arrives.
 */
package com.u1city.module.base;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.zalletix.a15300.R;

import com.u1city.module.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Paging of a list screen: refresh replaces, more appends and advances the page, the total ends it. */
@RunWith(RobolectricTestRunner.class)
public class BaseAbsActivityTest {

    /** A list screen that records the pages it is asked for. */
    public static class PagedActivity extends BaseAbsActivity<PullToRefreshListView> {
        /**
         * Filled by onDataPrepare in call order and compared whole, so any extra or missing
         * request fails the assertion.
         */
        final List<String> requests = new ArrayList<String>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so the flag is already in place while the base class
            // creates the screen; a first refresh is still asked for, as the first assertion
            // shows.
            setFirstLoading(false);
            super.onCreate(savedInstanceState, android.R.layout.simple_list_item_1, 0);
        }

        @Override
        public void initView() {
            PullToRefreshListView list = new PullToRefreshListView(this);
            // Given this id and added to the content view before super.initView, so the list
            // exists when the base class sets itself up; the test later reaches it as
            // pullToRefreshAdapterViewBase.
            list.setId(R.id.pull_to_refresh_adapter_view);
            ((ViewGroup) findViewById(android.R.id.content)).addView(list);
            super.initView();
            // Called after the base setup; the adapter it makes is the one onGetView and the test
            // read through adapter.
            initAdapter();
        }

        @Override
        protected void onDataPrepare(boolean isRefresh) {
            // indexPage is read at request time, so the log shows the page each request was for: 1
            // for the first refresh, then 2 and 3.
            requests.add(indexPage + (isRefresh ? " refresh" : " more"));
        }

        @Override
        public View onGetView(int position, View convertView, ViewGroup parent) {
            TextView row = new TextView(this);
            row.setText((String) adapter.getItem(position));
            return row;
        }
    }

    /**
     * Makes n labels prefix0 to prefix(n-1), e.g. rows("b", 2) gives b0 and b1, so a row's label
     * tells which answer it came from.
     */
    private static List<String> rows(String prefix, int n) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            rows.add(prefix + i);
        }
        return rows;
    }

    @Test
    public void pagesUntilTheTotalThenRefreshStartsOver() {
        // setup() runs the create cycle, which already asks for page 1 as a refresh.
        PagedActivity activity = Robolectric.buildActivity(PagedActivity.class).setup().get();
        assertEquals(Arrays.asList("1 refresh"), activity.requests);

        // Answers of 20, 20 and 5 rows against a total of 45. The first replaces the rows (refresh
        // true) and the next two append, so the adapter ends with 45 rows and b0 at index 20.
        activity.executeOnLoadDataSuccess(rows("a", 20), 45, true);
        activity.getData(false);
        activity.executeOnLoadDataSuccess(rows("b", 20), 45, false);
        activity.getData(false);
        activity.executeOnLoadDataSuccess(rows("c", 5), 45, false);
        assertEquals(45, activity.getCount());
        assertEquals("b0", activity.adapter.getItem(20));

        // Every row is in: no further page is asked for.
        activity.getData(false);
        // Only the two getData calls made while rows were missing were logged, as pages 2 and 3.
        assertEquals(Arrays.asList("1 refresh", "2 more", "3 more"), activity.requests);

        // A pull down asks for page 1 again and its answer replaces the rows.
        activity.pullToRefreshAdapterViewBase.setRefreshing();
        // The pull-down request carries page 1 again, so the index was back at 1 when
        // onDataPrepare ran.
        assertEquals("1 refresh", activity.requests.get(3));
        activity.executeOnLoadDataSuccess(rows("d", 3), 3, true);
        assertEquals(3, activity.getCount());
        assertEquals("d0", activity.adapter.getItem(0));
        // With page 1 loaded after the refresh, the index has moved on to 2 for the next more.
        assertEquals(2, activity.indexPage);
    }
}
