package com.u1city.stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** The "params" of one request to the backend stand-in; keys are matched ignoring case. */
class Req {

    final String method;
    private final JsonObject params;

    Req(String method, JsonObject params) {
        this.method = method;
        this.params = params == null ? new JsonObject() : params;
    }

    String str(String key) {
        for (Map.Entry<String, JsonElement> e : params.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key) && !e.getValue().isJsonNull()) {
                JsonElement v = e.getValue();
                return (v.isJsonPrimitive() ? v.getAsString() : v.toString()).trim();
            }
        }
        return "";
    }

    /** A nested object param ({} when absent). */
    JsonObject obj(String key) {
        for (Map.Entry<String, JsonElement> e : params.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key) && e.getValue().isJsonObject()) {
                return e.getValue().getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    int num(String key) {
        return (int) dbl(key);
    }

    double dbl(String key) {
        try {
            return Double.parseDouble(str(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    boolean has(String key) {
        return !str(key).isEmpty();
    }

    int page() {
        return Math.max(1, num("IndexPage"));
    }

    int pageSize() {
        int size = num("PageSize");
        return size > 0 ? size : 20;
    }
}
