/*
 * Wraps a StaggeredGridView in the pull-to-refresh base. The end view becomes the grid's footer,
 * so it must be added before the adapter is set.
 */
package com.u1city.module.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.etsy.android.grid.StaggeredGridView;

/** Pull-to-refresh around etsy's StaggeredGridView; the end view is its footer. */
public class PullToRefreshStaggeredGridView extends PullToRefreshAdapterViewBase<StaggeredGridView> {

    public PullToRefreshStaggeredGridView(Context context) {
        super(context);
    }

    public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
        StaggeredGridView gridView = new StaggeredGridView(context, attrs);
        // The standard list id lets lookups by android.R.id.list find the grid.
        gridView.setId(android.R.id.list);
        return gridView;
    }

    /** Must come before the adapter: etsy wraps the adapter for footers only in setAdapter. */
    @Override
    public void addEndView(View view) {
        // Null data and false make the footer non-selectable, so it does not count as an item
        // click.
        getRefreshableView().addFooterView(view, null, false);
    }
}
