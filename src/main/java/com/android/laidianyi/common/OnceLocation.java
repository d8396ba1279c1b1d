/*
 * Delivers one location answer to a listener through a main-thread Handler. startLocation reads
 * the freshest last-known fix from the enabled providers right away. It then posts a Runnable that
 * stores the fix in App and reports App's latitude, longitude and city. Only one request is
 * pending at a time, because each startLocation cancels the previous one.
 */
package com.android.laidianyi.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import app.zalletix.a15300.App;

/**
 * A one-shot location. There is no location service here, so it takes the newest last known fix
 * of the system LocationManager (when the app may read it) and keeps it in App.customerLat /
 * customerLng; with no fix it answers the position saved in App. The city is App.customerCity.
 * The listener is called once, on the main thread, unless stopLocation() comes first.
 */
public class OnceLocation {

    public interface OnLocationListener {
        void onLocation(double latitude, double longitude, String city);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnLocationListener listener;
    private Runnable pending;

    public void setOnLocationListener(OnLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation(Context context) {
        // A request still pending from an earlier call is cancelled, so the listener hears only
        // the newest one.
        stopPending();
        final Location fix = lastKnownLocation(context);
        pending = new Runnable() {
            @Override
            public void run() {
                // Cleared first so that a later stopPending does not try to remove a Runnable that
                // has already run.
                pending = null;
                App app = App.getContext();
                if (fix != null) {
                    app.customerLat = fix.getLatitude();
                    app.customerLng = fix.getLongitude();
                }
                // The listener field is read when the Runnable runs, so a listener set after
                // startLocation but before delivery is still called.
                if (listener != null) {
                    listener.onLocation(app.customerLat, app.customerLng, app.customerCity);
                }
            }
        };
        handler.post(pending);
    }

    /** Cancels a callback not yet delivered and forgets the listener. */
    public void stopLocation() {
        stopPending();
        listener = null;
    }

    private void stopPending() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }

    private static Location lastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        // getProviders(true) lists only enabled providers; each one is asked, and the fix with the
        // latest time wins. Example: a fix at time 2000 beats one at 1500.
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // No location permission: fall back to the saved position.
            }
        }
        return best;
    }
}
