package com.u1city.stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the shop's backend ("EasySupport" service), which can't be had here.
 *
 * An HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) that takes the app's POST bodies
 * {"method":"EasySupport.X","params":{...}} and answers
 * {"Code":"000","Message":...,"Result":...,"Total":...}. Its answers come from an in-memory
 * store seeded from stubs/backend-data.json; the methods that change state change that store, so
 * a job's effect shows on the next read. Verification codes are made here, sent back and checked.
 */
public class BackendStub {

    /** One method's answer: the envelope's Code, Message, Result and Total. */
    static final class Reply {
        final String code;
        final String message;
        final JsonElement result;
        final int total;

        Reply(String code, String message, JsonElement result, int total) {
            this.code = code;
            this.message = message;
            this.result = result;
            this.total = total;
        }
    }

    /** Answers one method from the store and the request. */
    interface Handler {
        Reply handle(Req req);
    }

    private final HttpServer server;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final CustomerHandlers customers;

    private BackendStub(Store store) throws IOException {
        customers = new CustomerHandlers(store);
        customers.register(handlers);
        new ShopHandlers(store, customers).register(handlers);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
    }

    /** Starts the stand-in on 127.0.0.1 with a free port, seeded from the data file. */
    public static BackendStub start() {
        try {
            BackendStub stub = new BackendStub(Store.load());
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    /** The address to give RequestApi.setServerUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    /** The verification code last sent to {@code mobile} and not used yet (the SMS on the phone), or null. */
    public synchronized String sentCode(String mobile) {
        return customers.sentCode(mobile);
    }

    public void stop() {
        server.stop(0);
    }

    /** Answers one request body; the HTTP layer only carries it. */
    String answer(String body) {
        String method = "";
        Reply reply;
        try {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            method = request.has("method") ? request.get("method").getAsString() : "";
            JsonElement params = request.get("params");
            Handler handler = handlers.get(method);
            if (handler == null) {
                reply = new Reply("404", "未知方法：" + method, null, 0);
            } else {
                reply = handler.handle(new Req(method,
                        params != null && params.isJsonObject() ? params.getAsJsonObject() : null));
            }
        } catch (RuntimeException e) {
            reply = new Reply("500", "请求有误：" + e.getMessage(), null, 0);
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("Code", reply.code);
        envelope.addProperty("Message", reply.message);
        envelope.add("Result", reply.result);
        envelope.addProperty("Total", reply.total);
        return envelope.toString();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] out;
        synchronized (this) {
            out = answer(body).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Runs the stand-in alone until the process is stopped. */
    public static void main(String[] args) {
        BackendStub stub = start();
        System.out.println("backend stand-in at " + stub.url());
    }
}
