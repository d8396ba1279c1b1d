/*
 * Adds list behaviour to the pull container: the inner AbsListView reports its scrolls to this
 * class, which tracks the counts, raises a last-row event and forwards everything to optional
 * listeners. The two readiness checks tell the base class when the list sits at its very top or
 * bottom, the only places where a pull may begin.
 */
package com.u1city.module.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Pull-to-refresh around a list or grid: tells when the last row comes into view, forwards scroll
 * events, and can show a view after the last row (the end of a paged list).
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
        implements AbsListView.OnScrollListener {

    /** Scroll-state reports for screens that track the list's position. */
    public interface ScrllPosition {
        /**
         * allItemCount and currentItemCount are the total and visible counts from the latest
         * onScroll.
         */
        void getState(AbsListView view, int scrollState, int allItemCount, int currentItemCount);

        void getIdel(int state);
    }

    private AbsListView.OnScrollListener onScrollListener;
    private OnLastItemVisibleListener onLastItemVisibleListener;
    private ScrllPosition scrllPosition;
    private boolean lastItemVisible;
    /**
     * Cached from onScroll so that onScrollStateChanged, which receives no counts, can report
     * them.
     */
    private int totalItemCount;
    private int visibleItemCount;

    public PullToRefreshAdapterViewBase(Context context) {
        this(context, null);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This class stays the list's scroll listener; setOnScrollListener stores a second
        // listener called after this class's own handling, and does not replace it.
        getRefreshableView().setOnScrollListener(this);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        onScrollListener = listener;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
    }

    public void setOnCustomScrllLisenter(ScrllPosition listener) {
        scrllPosition = listener;
    }

    /** Adds the view shown after the last row; grids without footers put it below themselves. */
    public void addEndView(View view) {
        // The view goes between the list and the container's footer, outside the adapter, so it
        // needs no header or footer support from the list.
        addViewBelowContent(view);
    }

    /** Lays a view over the list (an empty-state view). */
    public void addOverlayView(View view) {
        getRefreshableViewWrapper().addView(view);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrllPosition != null) {
            scrllPosition.getState(view, scrollState, totalItemCount, visibleItemCount);
            scrllPosition.getIdel(scrollState);
        }
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.totalItemCount = totalItemCount;
        this.visibleItemCount = visibleItemCount;
        // The end row (footer) may follow the last data row, hence the -1.
        boolean visible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
        // Fires only on the change into view, not on every scroll while the last row stays
        // visible; scrolling away and back fires it again. Example: first 15, 5 visible, total 21
        // gives 20 ≥ 20, so it counts as visible.
        if (visible && !lastItemVisible && onLastItemVisibleListener != null) {
            onLastItemVisibleListener.onLastItemVisible();
        }
        lastItemVisible = visible;
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        T view = getRefreshableView();
        // An empty list counts as at the top; otherwise row 0 must be the first shown and its top
        // not above the top padding, so a half-scrolled first row blocks the pull.
        return view.getChildCount() == 0
                || (view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        T view = getRefreshableView();
        int count = view.getChildCount();
        // An empty list can always be pulled up.
        if (count == 0) {
            return true;
        }
        // The last adapter position must be shown, and its bottom must fit within the bottom
        // padding.
        return view.getLastVisiblePosition() >= view.getCount() - 1
                && view.getChildAt(count - 1).getBottom() <= view.getHeight() - view.getPaddingBottom();
    }
}
