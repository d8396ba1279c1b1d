/*
 * Builds and posts JSON requests through Volley. request wraps the method name and parameters in
 * one body, posts it to the given URL and passes the JSON answer or the error to the callback. All
 * instances share one request queue, rebuilt only when a different application context comes
 * along. Requests are tagged with the callback's host activity, or else with the context, so
 * cancel can drop one screen's requests. The server URL sits in a static field behind synchronized
 * accessors.
 */
package com.u1city.module.base;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NoCache;
import com.u1city.module.common.JsonResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a named service method to the shop's server: an HTTP POST of
 * {"method": "Area.Method", "params": {...}} whose JSON answer goes to the callback on the main thread.
 * Requests are tagged with the calling screen, so {@link #cancel(Object)} drops them when it closes.
 */
public class RequestApi {

    public static final String DEFAULT_SERVER_URL = "http://service.example/api";

    private static String serverUrl = DEFAULT_SERVER_URL;
    private static RequestQueue queue;
    private static Context queueContext;

    private final Context context;

    public RequestApi(Context context) {
        this.context = context;
    }

    public static synchronized String getServerUrl() {
        return serverUrl;
    }

    public static synchronized void setServerUrl(String url) {
        // Null restores the default rather than storing null.
        serverUrl = url == null ? DEFAULT_SERVER_URL : url;
    }

    /** Posts {@code method} with {@code params} to {@code url}; the answer or the error goes to {@code callback}. */
    public void request(String url, String method, JSONObject params, final JsonResponseCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("method", method);
            // Null params become an empty object, so the body always carries a params field.
            body.put("params", params == null ? new JSONObject() : params);
        } catch (JSONException e) {
            // Rethrown as an unchecked exception, so callers need no try block.
            throw new IllegalArgumentException(e);
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null callback is allowed; the answer is then dropped.
                        if (callback != null) {
                            callback.deliverResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            callback.deliverError(error);
                        }
                    }
                });
        Object tag = callback == null ? null : callback.getHostActivity();
        // Tag order: the callback's host activity first, then the context; cancel with the same
        // object drops these requests.
        request.setTag(tag != null ? tag : context);
        // Answers are never cached, matching the queue's NoCache.
        request.setShouldCache(false);
        queue(context).add(request);
    }

    /** Drops the pending requests sent for {@code tag} (the screen); their callbacks are not called. */
    public static synchronized void cancel(Object tag) {
        if (queue != null && tag != null) {
            queue.cancelAll(tag);
        }
    }

    private static synchronized RequestQueue queue(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        // Rebuilt when no queue exists or the application context has changed; a null context
        // reuses the existing queue.
        if (queue == null || (app != null && app != queueContext)) {
            if (queue != null) {
                // Stops the old queue's threads before it is replaced.
                queue.stop();
            }
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            // Starts the dispatcher threads that send the requests added to the queue.
            queue.start();
            queueContext = app;
        }
        return queue;
    }
}
