/*
 * Turns the raw answer of JsonResponseCallback into a JsonResponse, hands it to the typed hooks
 * and always ends with onFinish. When a hook throws, the rest of the chain is skipped and the
 * int-coded failure hooks run with 1. A transport error runs the VolleyError hooks first and then
 * the int hooks with the HTTP status. The JSONObject hooks of the parent are never called from
 * here, because neither override calls super.
 */
package com.u1city.module.common;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * A callback that reads the answer as a {@link JsonResponse}: onResult gets every answer, onSuccess and
 * onSuccessResult a "000" one, onFailure(JsonResponse) any other code; transport errors and exceptions
 * thrown by the hooks go to onError, onFailure and onErrorResult (code 1 for a hook's exception, else
 * the HTTP status or 0); onFinish comes last. The boolean of the constructors and of setShowProgress says
 * whether the request shows an indicator of its own (see {@link JsonResponseCallback#setLoadingShown}).
 */
public class DataLoadCallback extends JsonResponseCallback {

    private static final String LOG_TAG = "DataLoadCallback";

    public DataLoadCallback(Context context) {
        super(context);
    }

    public DataLoadCallback(Context context, boolean showLoading) {
        super(context);
        setLoadingShown(showLoading);
    }

    public DataLoadCallback(Fragment fragment) {
        super(fragment);
    }

    public DataLoadCallback(Fragment fragment, boolean showLoading) {
        super(fragment);
        setLoadingShown(showLoading);
    }

    public void onSuccess(JsonResponse response) throws Exception {
    }

    public void onResult(JsonResponse response) throws Exception {
    }

    public void onSuccessResult(JsonResponse response) throws Exception {
    }

    /**
     * Receives answers whose Code is not "000". The int overload below gets codes only from
     * failed, never from these answers.
     */
    public void onFailure(JsonResponse response) {
    }

    public void onError(int code) {
    }

    public void onFailure(int code) {
    }

    public void onErrorResult(int code) {
    }

    public void onFinish(int what) {
    }

    public void setShowProgress(boolean show) {
        setLoadingShown(show);
    }

    @Override
    public void deliverResponse(JSONObject json) {
        // Runs before any hook, so the indicator stops even when a hook throws.
        endLoading();
        JsonResponse response = new JsonResponse(json);
        int what = 0;
        // Stays 0 for a handled answer, so onFinish(0) tells a processed answer apart from
        // onFinish(1), which follows a hook's exception.
        try {
            onResult(response);
            if (response.isSuccess()) {
                onSuccess(response);
                onSuccessResult(response);
            } else {
                onFailure(response);
            }
        } catch (Exception e) {
            // Catches exceptions from onResult, onSuccess, onSuccessResult and onFailure alike.
            // For example, when onResult throws, onSuccess is never called, then failed(1) and
            // onFinish(1) run.
            Log.w(LOG_TAG, "answer not handled", e);
            what = 1;
            failed(what);
        }
        onFinish(what);
    }

    @Override
    public void deliverError(VolleyError error) {
        endLoading();
        onError(error);
        onFailure(error);
        // The status of the HTTP response when Volley received one, e.g. 404. It is 0 when there
        // was no response, as for a timeout or no connection.
        int code = error != null && error.networkResponse != null ? error.networkResponse.statusCode : 0;
        failed(code);
        onFinish(code);
    }

    /**
     * Shared by both paths, so a subclass can handle every failure in one of the int hooks.
     */
    private void failed(int code) {
        onError(code);
        onFailure(code);
        onErrorResult(code);
    }
}
