/*
 * Sends ApiClient and CommonApiFacade requests to a local JDK HttpServer and records, in order,
 * which DataLoadCallback methods they reach. Each test points RequestApi at a server or a closed
 * port, builds a BaseActivity for the callback, fires one request, then polls the main looper
 * until "finish" appears. The server answers with the code given to startServer, so "000" and
 * "002" drive the success and failure paths. tearDown stops the server and clears the URL so no
 * later test reaches it.
 */
package com.android.laidianyi.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;
import com.u1city.module.base.BaseActivity;
import com.u1city.module.base.RequestApi;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Requests through ApiClient reach a server and come back to the callback. The server is a small
 * JDK HttpServer on 127.0.0.1 that echoes the method and CustomerId with the code it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private HttpServer server;
    /**
     * Shared by the callback and the assertions; each callback appends one entry, so the list's
     * toString shows both which methods ran and their order.
     */
    private final List<String> calls = new ArrayList<>();

    private void startServer(final String code) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api", exchange -> {
            String body = read(exchange.getRequestBody());
            String answer;
            try {
                JSONObject request = new JSONObject(body);
                JSONObject result = new JSONObject();
                result.put("method", request.getString("method"));
                // Echoing the method name and CustomerId lets the test confirm which API call was
                // made and that the id reached the params.
                result.put("customerId", request.getJSONObject("params").getInt("CustomerId"));
                answer = new JSONObject().put("Code", code).put("Message", "m").put("Result", result)
                        .put("Total", 3).toString();
            } catch (Exception e) {
                // A body that is not the expected JSON gets an empty object instead of an error
                // page.
                answer = "{}";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The length is the byte count, not the character count, so multi-byte UTF-8 text
            // still matches the header.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        RequestApi.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/api");
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        RequestApi.setServerUrl(null);
    }

    private void awaitFinish() throws InterruptedException {
        // Volley delivers on the main thread, which Robolectric only runs when idled, so this
        // polls every 20 ms for at most 10 s. On timeout the list assertion fails and shows what
        // did arrive.
        long end = System.currentTimeMillis() + 10000;
        while (!calls.contains("finish") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private DataLoadCallback recorder(BaseActivity activity) {
        return new DataLoadCallback(activity) {
            @Override
            public void onSuccess(JsonResponse response) throws Exception {
                calls.add("success " + response.getString("method") + " " + response.getInt("customerId")
                        + " total " + response.getTotal());
            }

            @Override
            public void onFailure(JsonResponse response) {
                calls.add("failure " + response.getCode());
            }

            @Override
            public void onError(VolleyError error) {
                calls.add("volley error");
            }

            @Override
            public void onError(int code) {
                calls.add("error");
            }

            @Override
            public void onFinish(int what) {
                calls.add("finish");
            }
        };
    }

    @Test
    public void answerReachesTheCallbackAndStopsLoading() throws Exception {
        startServer("000");
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.startLoading();
        // The loading dialog must be showing before the request, so the later check proves that
        // the finish path hid it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ApiClient.getInstance().getMineInfo(42, recorder(activity));
        awaitFinish();

        // "total 3" is the Total field the server adds to every answer.
        assertEquals("[success EasySupport.GetMineInfo 42 total 3, finish]", calls.toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failingCodeReachesTheFailurePath() throws Exception {
        startServer("002");
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

        CommonApiFacade.getInstance().getCustomerWallet(7, recorder(activity));
        awaitFinish();

        assertEquals("[failure 002, finish]", calls.toString());
    }

    @Test
    public void unreachableServerReachesOnError() throws Exception {
        int port;
        // Binding port 0 and then closing the socket at the end of the try leaves a local port
        // with nothing listening, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        RequestApi.setServerUrl("http://127.0.0.1:" + port + "/api");
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

        ApiClient.getInstance().signIn(1, recorder(activity));
        awaitFinish();

        // A transport failure reaches both error callbacks, the VolleyError one first, and still
        // ends with finish.
        assertEquals("[volley error, error, finish]", calls.toString());
    }
}
