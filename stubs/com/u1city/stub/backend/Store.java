package com.u1city.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's data: the seed file's collections (arrays of records) and single
 * records, held in memory and changed by the handlers. Records are Gson objects whose keys are
 * the app's JSON keys.
 */
class Store {

    private final JsonObject root;

    Store(JsonObject root) {
        this.root = root;
    }

    /** Reads the seed file (system property backend.data, else stubs/backend-data.json). */
    static Store load() {
        Path path = Path.of(System.getProperty("backend.data", "stubs/backend-data.json"));
        try {
            String text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
            return new Store(dated(JsonParser.parseString(text)).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("backend data not readable: " + path.toAbsolutePath(), e);
        }
    }

    /** Seed dates are written relative to the day it runs: "today-3" or "today+10 23:59:59". */
    private static JsonElement dated(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                entry.setValue(dated(entry.getValue()));
            }
        } else if (e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, dated(array.get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsString().matches("today[+-]\\d+.*")) {
            String s = e.getAsString();
            int space = s.indexOf(' ');
            int days = Integer.parseInt(s.substring(5, space < 0 ? s.length() : space).replace("+", ""));
            return new JsonPrimitive(LocalDate.now().plusDays(days) + (space < 0 ? "" : s.substring(space)));
        }
        return e;
    }

    /** A single record such as "business". */
    JsonObject one(String name) {
        return root.getAsJsonObject(name);
    }

    /** The live array of a collection, created when missing. */
    JsonArray array(String collection) {
        if (!root.has(collection)) {
            root.add(collection, new JsonArray());
        }
        return root.getAsJsonArray(collection);
    }

    /** The records of a collection whose keys hold the given values (key, value, key, value…). */
    List<JsonObject> where(String collection, Object... keyValues) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : array(collection)) {
            JsonObject record = e.getAsJsonObject();
            if (matches(record, keyValues)) {
                found.add(record);
            }
        }
        return found;
    }

    JsonObject find(String collection, Object... keyValues) {
        List<JsonObject> found = where(collection, keyValues);
        return found.isEmpty() ? null : found.get(0);
    }

    void add(String collection, JsonObject record) {
        array(collection).add(record);
    }

    void remove(String collection, JsonObject record) {
        array(collection).remove(record);
    }

    /** One more than the largest number under key in the collection. */
    int nextId(String collection, String key) {
        int max = 0;
        for (JsonElement e : array(collection)) {
            max = Math.max(max, num(e.getAsJsonObject(), key));
        }
        return max + 1;
    }

    static boolean matches(JsonObject record, Object... keyValues) {
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (!same(record.get((String) keyValues[i]), keyValues[i + 1])) {
                return false;
            }
        }
        return true;
    }

    /** Compares a stored value with a wanted one as text, so 7, 7.0 and "7" are the same. */
    static boolean same(JsonElement stored, Object wanted) {
        if (stored == null || stored.isJsonNull() || wanted == null) {
            return false;
        }
        return text(stored).equals(text(wanted));
    }

    static String str(JsonObject record, String key) {
        JsonElement e = record.get(key);
        return e == null || e.isJsonNull() ? "" : text(e);
    }

    static int num(JsonObject record, String key) {
        return (int) dbl(record, key);
    }

    static double dbl(JsonObject record, String key) {
        try {
            return Double.parseDouble(str(record, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String text(Object value) {
        String s;
        if (value instanceof JsonElement) {
            JsonElement e = (JsonElement) value;
            s = e.isJsonPrimitive() ? e.getAsString() : e.toString();
        } else {
            s = String.valueOf(value);
        }
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }
}
