/*
 * Maps JSON text onto model classes with one shared Gson. parseList walks a top-level array
 * element by element, while parseObject, parse and fromJson read a single object. setMode decides
 * whether a bad element aborts the list or is dropped, and it affects parseList only.
 */
package com.u1city.module.common;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads models and lists of models from JSON text with Gson (field names = JSON keys).
 * In mode 1 an element that does not fit the model is left out instead of failing the whole list.
 */
public class JsonListParser<T> {

    public static final int MODE_STRICT = 0;
    public static final int MODE_SKIP_BAD_ITEMS = 1;

    private final Gson gson = new Gson();
    /**
     * Any value other than MODE_SKIP_BAD_ITEMS behaves as strict.
     */
    private int mode = MODE_STRICT;

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The list in {@code json} (an array); empty for empty text; JSONException when it is no array. */
    public List<T> parseList(String json, Class<T> cls) throws JSONException {
        List<T> list = new ArrayList<T>();
        // Blank or null text, like the JSON literal null below, gives an empty list rather than an
        // error.
        if (json == null || json.trim().length() == 0) {
            return list;
        }
        JsonElement root;
        try {
            root = JsonParser.parseString(json);
        } catch (JsonParseException e) {
            // Malformed text is re-thrown as the checked JSONException that callers of this method
            // already handle.
            throw new JSONException("Not JSON: " + e.getMessage());
        }
        if (root.isJsonNull()) {
            return list;
        }
        if (!root.isJsonArray()) {
            throw new JSONException("Not a JSON array");
        }
        JsonArray array = root.getAsJsonArray();
        // Elements are read one at a time, so in skip mode a bad element costs only itself. For
        // example, [{"a":1},"x",{"a":2}] gives two models in skip mode, while strict mode fails at
        // "x".
        for (JsonElement element : array) {
            try {
                list.add(gson.fromJson(element, cls));
            } catch (JsonParseException e) {
                if (mode != MODE_SKIP_BAD_ITEMS) {
                    // In strict mode Gson's unchecked exception escapes as is; it is not wrapped
                    // in a JSONException.
                    throw e;
                }
            }
        }
        return list;
    }

    public List<T> parseList(JSONArray array, Class<T> cls) throws JSONException {
        // Goes through the array's JSON text, so both overloads share the same checks; a null
        // array gives an empty list.
        return parseList(array == null ? null : array.toString(), cls);
    }

    public T parseObject(String json, Class<T> cls) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        // Unlike parseList, malformed text surfaces here as Gson's unchecked exception.
        return gson.fromJson(json, cls);
    }

    public T parse(String json, Class<T> cls) {
        return parseObject(json, cls);
    }

    public T fromJson(String json, Class<T> cls) {
        return parseObject(json, cls);
    }
}
