/*
 * Gives each list tab an int id and, when the host activity implements the nested callback
 * interface, a reference to that host. The holder reference is taken at attach time and the id is
 * set from outside, and both are only stored here. Subclasses use them to report scrolls, and the
 * host calls adjustScroll back on each tab.
 */
package com.android.laidianyi.fragment;

import android.app.Activity;
import android.widget.AbsListView;

import com.u1city.module.base.BaseAbsFragment;
import com.u1city.module.pulltorefresh.PullToRefreshListView;

/**
 * A coupon list tab (a paged pull-to-refresh list) that a host with a shared header can follow:
 * a host that is a {@link ScrollTabHolder} gets the tab's scrolls with the tab's id and lines the
 * list up with the header through {@link #adjustScroll(int)}.
 */
public abstract class ScrollTabHolderFragment extends BaseAbsFragment<PullToRefreshListView> {

    /** The host that moves the shared header as the tabs scroll. */
    public interface ScrollTabHolder {
        /**
         * Carries the list's own scroll values plus the tab's id, so a host with several tabs can
         * tell which one moved.
         */
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int fragmentId);

        /**
         * Reports the header's state (collapsed flag and vertical offset) together with the id of
         * the tab that caused it.
         */
        void onHeaderScroll(boolean collapsed, int scrollY, int fragmentId);
    }

    /**
     * Null when the activity does not implement ScrollTabHolder, so callers must check it before
     * calling through it.
     */
    protected ScrollTabHolder scrollTabHolder;
    /**
     * Stays 0 until setFragmentId is called, so two tabs left unset share the same id.
     */
    private int fragmentId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Reassigned on every attach, so a tab attached to an activity that is not a holder drops
        // any earlier reference instead of keeping it.
        scrollTabHolder = activity instanceof ScrollTabHolder ? (ScrollTabHolder) activity : null;
    }

    public void setFragmentId(int fragmentId) {
        this.fragmentId = fragmentId;
    }

    public int getFragmentId() {
        return fragmentId;
    }

    /** Scrolls the list so that it starts {@code scrollHeight} below the shared header's top. */
    public abstract void adjustScroll(int scrollHeight);
}
