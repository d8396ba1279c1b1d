/*
 * Helpers for Robolectric screen tests that run against a BackendStub with a fixed login already
 * stored. Answers arrive off the main thread, so waitFor and settle alternate real sleeps with
 * draining the paused main looper. started and open turn the last intent an activity fired into
 * the next activity under test. tab finds a tab fragment's view. rows, items and row read the
 * pull-to-refresh list's adapter, skipping cells whose item is null.
 */
package app.zalletix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import app.zalletix.a15300.R;

import com.u1city.module.pulltorefresh.PullToRefreshAdapterViewBase;
import com.u1city.stub.backend.BackendStub;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the home and goods job tests share: the backend stand-in, customer 101 (guide 301 of
 * business 1001) logged in as a login answer leaves it, waiting for answers, following starts.
 */
final class ShopTests {

    private ShopTests() {
    }

    /**
     * Starts the backend before the login is stored and hands it back so the caller can stop it
     * after the test.
     */
    static BackendStub startBackendAndLogIn() throws Exception {
        BackendStub backend = ShopFlow.startBackend();
        JSONObject login = new JSONObject("{\"Code\":\"000\",\"Result\":{\"customerId\":101,\"customerName\":\"张小敏\","
                + "\"guiderId\":301,\"guiderNick\":\"小悦\",\"guiderStoreId\":\"2001\",\"businessId\":\"1001\","
                + "\"businessName\":\"悦品生活\"}}");
        ShopFlow.logIn(login, null);
        return backend;
    }

    /** Runs the main looper, with real time for the stand-in's answers, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 150 rounds of 20 ms, about 3 s of real sleep. The condition is checked before
        // each round, so one that already holds returns at once without idling the looper.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition that came true in the last idle still
        // passes; otherwise the test fails here.
        assertTrue("the screen did not get there", condition.getAsBoolean());
    }

    /** Lets the answers in flight arrive (before checking that something did not change). */
    static void settle() throws InterruptedException {
        // A fixed 15 rounds of 20 ms, about 300 ms, with no condition. Answers that take longer
        // than this are not waited for.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The screen that {@code from} started last, which must be {@code screen}. */
    static Intent started(Activity from, Class<?> screen) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started intent
        // can be checked once; null means nothing was started and fails here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts, as the system would, the screen that {@code from} started last. */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Builds the activity from the very intent that was started, so its extras reach onCreate,
        // and setup carries it through to resumed and visible.
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    /** The view of the tab fragment of that class. */
    static View tab(MainActivity main, Class<? extends Fragment> type) {
        // Drains posted main-looper work first, so fragment transactions are committed before the
        // list is read; the first fragment of the class wins.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** The adapter of the screen's pull-to-refresh list or grid (headers included, unless an etsy wrapper). */
    static ListAdapter rows(View root) {
        // The cast fails if the view with that id is not a PullToRefreshAdapterViewBase.
        PullToRefreshAdapterViewBase<?> list = (PullToRefreshAdapterViewBase<?>) root.findViewById(R.id.pull_to_refresh_adapter_view);
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        // ListView wraps its adapter in a WrapperListAdapter when headers or footers are added.
        // Unwrapping returns the inner adapter, so those positions are not counted.
        return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The models the list or grid shows (header cells have none). */
    static List<Object> items(View root) {
        ListAdapter adapter = rows(root);
        List<Object> items = new ArrayList<Object>();
        // A list with no adapter yet reads as empty instead of failing. getItem is called twice,
        // so it must give the same answer for a position.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null) {
                items.add(adapter.getItem(i));
            }
        }
        return items;
    }

    /** The view the list or grid shows for model {@code index}. */
    static View row(View root, int index) {
        ListAdapter adapter = rows(root);
        // seen counts only positions with a non-null item, so index skips header cells. With a
        // header at 0 and models at 1 and 2, index 0 is position 1 and index 1 is position 2. Each
        // call inflates a fresh view, with a null convertView, inside a throwaway FrameLayout
        // parent.
        for (int i = 0, seen = -1; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null && ++seen == index) {
                return adapter.getView(i, null, new FrameLayout(root.getContext()));
            }
        }
        throw new AssertionError("no row " + index);
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if root
     * has no such id.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * An absent view counts as not shown, as do INVISIBLE and GONE; the parents' visibility is not
     * checked.
     */
    static boolean shown(View root, int id) {
        View view = root.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
