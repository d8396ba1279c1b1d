/*
 * Runs a self-reposting timer on the view's own message queue. Attaching starts it, each tick
 * moves one page forward unless a finger is down, and detaching cancels it. Touch dispatch records
 * whether a finger is down and, on press, stops ancestors from intercepting the gesture.
 */
package com.u1city.module.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The banner pager of a list header: turns to the next page every few seconds (wrapping round)
 * while shown and not touched, and keeps horizontal drags from the list around it.
 */
public class BannerViewPager extends ViewPager {

    /**
     * Delay in milliseconds between page turns, and also before the first turn after attach.
     */
    private static final long INTERVAL = 4000;
    private boolean touching;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (!touching && getAdapter() != null && getAdapter().getCount() > 1) {
                // The modulo wraps the last page back to the first: with 3 pages, index 2 goes to
                // (2 + 1) % 3 = 0.
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            // Reposts itself even when the turn is skipped, so the cycle keeps going until
            // onDetachedFromWindow removes it.
            postDelayed(this, INTERVAL);
        }
    };

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears any pending tick first, so repeated attaches never leave two timers running.
        removeCallbacks(turn);
        postDelayed(turn, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Only down and move count as touching; up and cancel clear the flag, so turning resumes
        // on the next tick.
        touching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Disallowing interception at press lets this pager keep the whole gesture rather than
            // the surrounding list.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}
