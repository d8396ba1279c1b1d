/*
 * setViewPager builds one equal-width TextView per adapter page inside a horizontal LinearLayout,
 * and listens for page changes. Each selection recolours the tabs, scrolls the strip so that the
 * chosen tab sits a third of the way in, and invalidates. onDraw then paints a bar under the
 * pager's current tab. Until setViewPager is called, the strip shows no tabs and no bar.
 */
package com.u1city.module.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager, one per page title; tapping a tab turns to its page, and the
 * current page's tab is coloured and underlined.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int SELECTED = Color.parseColor("#F25D56");
    private static final int NORMAL = Color.parseColor("#444444");
    /**
     * The scroll view's only child; tab i is child i, matching pager page i.
     */
    private final LinearLayout tabs;
    private final Paint indicator = new Paint();
    private ViewPager pager;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With fill viewport on, the tabs stretch across the whole width when their natural width
        // is smaller.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // View groups skip onDraw by default; this is needed for the indicator bar to be drawn.
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator.setColor(SELECTED);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // Clears the tabs of an earlier call, so the strip can be rebuilt after the adapter
        // changes.
        tabs.removeAllViews();
        // A pager without an adapter yields no tabs.
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // Copied into a final local, so each click listener turns to its own page.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the strip evenly between the tabs.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Marks the tab of the page already showing, since no page-change event arrives for it.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(i == position ? SELECTED : NORMAL);
        }
        View tab = tabs.getChildAt(position);
        if (tab != null) {
            // Puts the chosen tab's left edge a third of the strip's width from the left; e.g. a
            // tab at 600 in a 900-wide strip scrolls to 300. The scroll view clamps values out of
            // range.
            smoothScrollTo(tab.getLeft() - getWidth() / 3, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = pager == null ? null : tabs.getChildAt(pager.getCurrentItem());
        if (tab != null) {
            // The bar is 2dp high (6 px at density 3) and drawn along the bottom edge, across the
            // tab's left-to-right span.
            float h = 2 * getResources().getDisplayMetrics().density;
            canvas.drawRect(tab.getLeft(), getHeight() - h, tab.getRight(), getHeight(), indicator);
        }
    }
}
