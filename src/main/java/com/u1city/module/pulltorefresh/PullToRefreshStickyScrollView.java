/*
 * Puts a StickyScrollView under the pull-to-refresh base and decides when a pull may start at
 * either end. The top counts as reached only at scroll offset 0. The bottom counts as reached once
 * the viewport's lower edge meets the first child's height.
 */
package com.u1city.module.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.etsy.android.grid.StickyScrollView;

/** Pull-to-refresh around a StickyScrollView; children declared in XML go into the scroll view. */
public class PullToRefreshStickyScrollView extends PullToRefreshBase<StickyScrollView> {

    public PullToRefreshStickyScrollView(Context context) {
        super(context);
    }

    public PullToRefreshStickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected StickyScrollView createRefreshableView(Context context, AttributeSet attrs) {
        StickyScrollView scrollView = new StickyScrollView(context, attrs);
        // A generated id keeps the inner scroll view's id from clashing with other ids in the
        // hierarchy.
        scrollView.setId(View.generateViewId());
        return scrollView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Only an exact offset of 0 allows a pull from the top.
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        StickyScrollView view = getRefreshableView();
        View child = view.getChildAt(0);
        // With no child, both ends count as ready. Example: child height 2000, view height 800,
        // scrollY 1200 gives 1200 + 800 >= 2000, so a pull from the end may start.
        return child == null || view.getScrollY() + view.getHeight() >= child.getHeight();
    }
}
