package com.u1city.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * What the backend stand-in's handler groups share: the answer codes, paging, the generic list
 * handler and small record helpers.
 */
abstract class Handlers {

    static final String OK = "000";
    /** The method's own refusal (no stock, already exists, wrong password, no data, …). */
    static final String REFUSED = "001";
    /** Off sale, sold out or an invalid cart item. */
    static final String INVALID = "002";
    /** Expired, price changed, balance short, or a missing / wrong verification code. */
    static final String EXPIRED = "003";
    /** The payment deadline has passed. */
    static final String CLOSED = "004";

    private static final Random RANDOM = new Random();

    final Store store;

    Handlers(Store store) {
        this.store = store;
    }

    abstract void register(Map<String, BackendStub.Handler> map);

    static BackendStub.Reply ok(JsonElement result) {
        return new BackendStub.Reply(OK, "成功", result, 0);
    }

    static BackendStub.Reply ok(JsonElement result, int total) {
        return new BackendStub.Reply(OK, "成功", result, total);
    }

    static BackendStub.Reply fail(String code, String message) {
        return new BackendStub.Reply(code, message, new JsonPrimitive(message), 0);
    }

    /** A refusal that still carries data (e.g. the cart items that failed). */
    static BackendStub.Reply fail(String code, String message, JsonElement result) {
        return new BackendStub.Reply(code, message, result, 0);
    }

    JsonObject customer(Req req) {
        return store.find("customers", "customerId", req.str("CustomerId"));
    }

    /** A goods record as the customer sees it: with hasLike. */
    JsonObject goodsView(JsonObject goods, String customerId) {
        JsonObject view = goods.deepCopy();
        view.addProperty("hasLike", store.find("likes", "customerId", customerId,
                "localItemId", Store.str(goods, "localItemId")) == null ? 0 : 1);
        return view;
    }

    List<JsonObject> goodsViews(List<JsonObject> goods, String customerId) {
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject g : goods) {
            views.add(goodsView(g, customerId));
        }
        return views;
    }

    /** A store record with its distance from the request's position. */
    static JsonObject storeView(JsonObject shop, Req req) {
        JsonObject view = shop.deepCopy();
        view.addProperty("distance", distance(req.dbl("Latitude"), req.dbl("Longitude"),
                Store.dbl(shop, "lat"), Store.dbl(shop, "lng")));
        return view;
    }

    static JsonArray array(List<JsonObject> records) {
        JsonArray array = new JsonArray();
        for (JsonObject r : records) {
            array.add(r);
        }
        return array;
    }

    /**
     * A list method: the records of a collection whose keys equal the request's params
     * ("ParamKey=recordKey" pairs; a missing or empty param does not filter), paged and put under
     * listKey with "total" beside them.
     */
    BackendStub.Handler list(String collection, String listKey, String... filters) {
        return req -> {
            List<Object> keyValues = new ArrayList<>();
            for (String filter : filters) {
                String[] pair = filter.split("=");
                if (req.has(pair[0])) {
                    keyValues.add(pair[1]);
                    keyValues.add(req.str(pair[0]));
                }
            }
            return page(store.where(collection, keyValues.toArray()), listKey, req);
        };
    }

    /** One page of records under listKey, with "total" in Result and Total in the envelope. */
    static BackendStub.Reply page(List<JsonObject> records, String listKey, Req req) {
        int from = Math.min(records.size(), (req.page() - 1) * req.pageSize());
        int to = Math.min(records.size(), from + req.pageSize());
        JsonArray items = new JsonArray();
        for (JsonObject record : records.subList(from, to)) {
            items.add(record);
        }
        JsonObject result = new JsonObject();
        result.add(listKey, items);
        result.addProperty("total", records.size());
        return ok(result, records.size());
    }

    /** The records' first element in a one-element "orderList" style wrapper. */
    static JsonObject wrap(String listKey, JsonObject record) {
        JsonArray items = new JsonArray();
        if (record != null) {
            items.add(record);
        }
        JsonObject result = new JsonObject();
        result.add(listKey, items);
        result.addProperty("total", items.size());
        return result;
    }

    /** A new object from key, value pairs. */
    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            put(o, (String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    static void put(JsonObject o, String key, Object value) {
        if (value instanceof JsonElement) {
            o.add(key, (JsonElement) value);
        } else if (value instanceof Number) {
            o.addProperty(key, (Number) value);
        } else if (value instanceof Boolean) {
            o.addProperty(key, (Boolean) value);
        } else {
            o.addProperty(key, value == null ? null : value.toString());
        }
    }

    /** A copy of a record with other's keys laid over it. */
    static JsonObject merge(JsonObject base, JsonObject other) {
        JsonObject o = base == null ? new JsonObject() : base.deepCopy();
        if (other != null) {
            for (Map.Entry<String, JsonElement> e : other.entrySet()) {
                o.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return o;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return now().substring(0, 10);
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    /** Distance in metres between two points given as degrees; 0 when the request has no position. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        if (lat1 == 0 && lng1 == 0) {
            return 0;
        }
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 100) / 100.0;
    }

    static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        if (array != null) {
            for (JsonElement e : array) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }
}
