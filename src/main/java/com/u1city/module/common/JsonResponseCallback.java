/*
 * Base of the request callbacks. The constructors bind it to an activity context or a fragment.
 * deliverResponse and deliverError first stop the host screen's indicator and then call the empty
 * hooks in a fixed order. getHostActivity resolves the host on every call, because a fragment's
 * activity may appear after the callback is made.
 */
package com.u1city.module.common;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.android.volley.VolleyError;
import com.u1city.module.base.BaseActivity;

import org.json.JSONObject;

/**
 * Receives the answer of a request sent for a screen (an activity or a fragment). Every HTTP-successful
 * answer goes to onSuccess, onResult and onResponse; a transport error to onError and onFailure.
 * The screen's loading indicator is stopped first.
 */
public class JsonResponseCallback {

    protected Context context;
    private Fragment fragment;

    public JsonResponseCallback(Context context) {
        this.context = context;
    }

    public JsonResponseCallback(Fragment fragment) {
        this.fragment = fragment;
        // Null while the fragment is not attached; getHostActivity fills it in later.
        this.context = fragment == null ? null : fragment.getActivity();
    }

    public void onSuccess(JSONObject response) {
    }

    public void onResult(JSONObject response) {
    }

    public void onResponse(JSONObject response) {
    }

    public void onError(VolleyError error) {
    }

    public void onFailure(VolleyError error) {
    }

    /** The screen the request belongs to (its tag for cancelling), or null. */
    public Activity getHostActivity() {
        if (fragment != null && fragment.getActivity() != null) {
            // Re-reads the fragment's activity on each call and stores it, so context follows the
            // fragment once it is attached. While the fragment is detached, the last known context
            // is kept.
            context = fragment.getActivity();
        }
        // A context that is not an activity, such as the application context, gives null.
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * Whether the request shows an indicator of its own. None does here: a screen starts its
     * indicator itself (one that covers a request without its own too), and every answer stops it.
     */
    void setLoadingShown(boolean shown) {
    }

    /** Stops the screen's loading indicator. */
    void endLoading() {
        Activity activity = getHostActivity();
        // Only a BaseActivity host has an indicator to stop; any other host is left untouched.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).stopLoading();
        }
    }

    /** Called by RequestApi on the main thread with the server's JSON answer. */
    public void deliverResponse(JSONObject response) {
        endLoading();
        // All three hooks receive the same object in this order, so a subclass overrides whichever
        // one it uses.
        onSuccess(response);
        onResult(response);
        onResponse(response);
    }

    /** Called by RequestApi on the main thread when the request failed. */
    public void deliverError(VolleyError error) {
        endLoading();
        onError(error);
        onFailure(error);
    }
}
