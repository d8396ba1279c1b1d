/*
 * Debounces taps with the monotonic elapsedRealtime clock. A tap within 800 ms of the last
 * accepted tap is reported as fast, and it does not restart the interval.
 */
package com.u1city.module.util;

import android.os.SystemClock;

/**
 * Guards a button against repeated taps: isFastClick() is true (ignore the tap) when the
 * previous accepted tap was less than the interval ago.
 */
public class FastClickAvoider {

    private static final long INTERVAL = 800;
    /**
     * Starting at -INTERVAL makes the very first tap always accepted, even right after boot when
     * the clock is near 0.
     */
    private long lastClick = -INTERVAL;

    public boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < INTERVAL) {
            return true;
        }
        lastClick = now;
        return false;
    }
}
