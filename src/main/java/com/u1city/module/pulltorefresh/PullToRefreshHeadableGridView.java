/*
 * Supplies a HeadableGridView as the inner view of the pull-to-refresh base, built from the
 * wrapper's own context and attributes so layout settings from XML reach the grid.
 */
package com.u1city.module.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.u1city.module.widget.HeadableGridView;

/** Pull-to-refresh grid with full-width header rows; the end view shows below the grid. */
public class PullToRefreshHeadableGridView extends PullToRefreshAdapterViewBase<HeadableGridView> {

    public PullToRefreshHeadableGridView(Context context) {
        super(context);
    }

    public PullToRefreshHeadableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected HeadableGridView createRefreshableView(Context context, AttributeSet attrs) {
        HeadableGridView gridView = new HeadableGridView(context, attrs);
        // The grid takes the platform's standard list id rather than a generated one, so code that
        // looks up android.R.id.list finds it.
        gridView.setId(android.R.id.list);
        return gridView;
    }
}
