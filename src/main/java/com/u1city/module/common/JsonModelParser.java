/*
 * Maps JSON text onto any class given per call, using a new Gson each time. Blank text yields
 * null, and malformed text throws Gson's unchecked exception.
 */
package com.u1city.module.common;

import com.google.gson.Gson;

/** Reads one model from JSON text with Gson (field names = JSON keys); null for empty text. */
public class JsonModelParser<T> {

    public <E> E parse(String json, Class<E> cls) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        return new Gson().fromJson(json, cls);
    }
}
