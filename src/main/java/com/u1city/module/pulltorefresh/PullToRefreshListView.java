/*
 * Wraps a plain ListView in the pull-to-refresh base and passes on every scroll event. Each event
 * first goes to the base, then to an optional position listener, then to an optional header
 * listener. The header listener gets a pixel offset while row 0 is on screen and a sentinel once
 * it is not. The end view becomes a list footer that cannot be selected.
 */
package com.u1city.module.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView. Besides the base listeners it reports the header's scroll offset
 * (for a collapsing header shared by tabs) and a short form of the scroll position.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    /** {@code collapsed}: the first row is scrolled away; {@code headerShown}: row 0 is in view. */
    public interface OnHeaderScrollListener {
        /**
         * collapsed is always the negation of headerShown; scrollY is only a real pixel offset
         * while headerShown is true.
         */
        void onHeaderScroll(boolean collapsed, boolean headerShown, int scrollY);
    }

    public interface OnScrollListener {
        void onScroll(int firstVisibleItem, int visibleItemCount, int currentItemCount);
    }

    private OnHeaderScrollListener onHeaderScrollListener;
    private OnScrollListener mScrollListener;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    public void setOnHeaderScrollListener(OnHeaderScrollListener listener) {
        onHeaderScrollListener = listener;
    }

    public void setmScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    @Override
    public void addEndView(View view) {
        // Passing null data and false makes the footer a non-selectable row, so tapping the end
        // view is not reported as an item click.
        getRefreshableView().addFooterView(view, null, false);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The base handles its own scroll logic first; both listeners then see the same arguments.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (mScrollListener != null) {
            mScrollListener.onScroll(firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // With no children there is no row 0 to measure, so the header listener is not called, for
        // example while the adapter is empty.
        if (onHeaderScrollListener != null && view.getChildCount() > 0) {
            boolean headerShown = firstVisibleItem == 0;
            // While row 0 is visible, its top is zero or negative, so negating it gives how far it
            // has scrolled: a top of -40 gives 40. Once row 0 has left the screen,
            // Integer.MAX_VALUE stands for "scrolled past the header".
            int scrollY = headerShown ? -view.getChildAt(0).getTop() : Integer.MAX_VALUE;
            onHeaderScrollListener.onHeaderScroll(!headerShown, headerShown, scrollY);
        }
    }
}
