/*
 * Measures with a height limit so large that the grid lays out every row instead of scrolling, and
 * reports its full content height to the parent.
 */
package com.u1city.module.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView as tall as all its rows, for use inside scroll views and list rows.
 */
public class ExactlyGridView extends GridView {

    public ExactlyGridView(Context context) {
        super(context);
    }

    public ExactlyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size the spec's size bits hold, since the top two
        // bits carry the mode; AT_MOST then lets the grid take as much height as its rows need.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
