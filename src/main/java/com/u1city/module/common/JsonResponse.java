/*
 * Wraps one server answer. The constructor reads Code, the message and Result once, and keeps
 * Result both as text and, when it is or holds a JSON object, as that object. The status checks
 * compare the code, and the many text and total getters are aliases of a few. The keyed getters
 * share lookUp, which searches Result first and then the envelope. Nothing changes after
 * construction.
 */
package com.u1city.module.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The server's answer {"Code": "000", "Message": "...", "Result": object, array or JSON text, "Total": n}.
 * "000" is success; "001" is the method's own refusal (no stock, already exists, wrong password, ...);
 * other codes are compared by the callers. Keys are looked up in Result first, then in the envelope.
 */
public class JsonResponse {

    public static final String CODE_SUCCESS = "000";
    public static final String CODE_FAILED = "001";

    private final JSONObject json;
    private final String code;
    private final String message;
    private final String resultText;
    private final JSONObject resultObject;

    public JsonResponse(JSONObject json) {
        // A null answer becomes an empty object, so code and message read "" and every status
        // check is false.
        this.json = json == null ? new JSONObject() : json;
        code = this.json.optString("Code");
        // Prefers "Message"; without it the "Msg" key is used, giving "" when both are missing.
        message = this.json.has("Message") ? this.json.optString("Message") : this.json.optString("Msg");
        Object result = this.json.opt("Result");
        // Kept as text whatever its type: an object or array as JSON text, a string as is, a
        // number as its digits. An absent Result or JSON null gives "".
        resultText = result == null || result == JSONObject.NULL ? "" : result.toString();
        resultObject = toObject(result);
    }

    private static JSONObject toObject(Object result) {
        if (result instanceof JSONObject) {
            return (JSONObject) result;
        }
        // A Result sent as a string holding an object, e.g. "{\"name\":\"A\"}", is parsed so that
        // keyed lookups work on it. Text that only starts with a brace but is not an object gives
        // null.
        if (result instanceof String && ((String) result).trim().startsWith("{")) {
            try {
                Object value = new JSONTokener((String) result).nextValue();
                return value instanceof JSONObject ? (JSONObject) value : null;
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    public boolean isSuccess() {
        return CODE_SUCCESS.equals(code);
    }

    public boolean isFailed() {
        return CODE_FAILED.equals(code);
    }

    /**
     * isError and every check below give the same answer as isFailed: true only for Code "001".
     */
    public boolean isError() {
        return CODE_FAILED.equals(code);
    }

    public boolean isNoData() {
        return CODE_FAILED.equals(code);
    }

    public boolean isNoStock() {
        return CODE_FAILED.equals(code);
    }

    public boolean isNotEnabled() {
        return CODE_FAILED.equals(code);
    }

    public boolean isExisted() {
        return CODE_FAILED.equals(code);
    }

    public boolean isAlreadyExist() {
        return CODE_FAILED.equals(code);
    }

    public boolean isAlreadyReceived() {
        return CODE_FAILED.equals(code);
    }

    public boolean isAccountError() {
        return CODE_FAILED.equals(code);
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getMsg() {
        return message;
    }

    /** The "name" the Result carries (e.g. the coupon refused as already received). */
    public String getName() {
        // Gives "" when Result carries no object or the object has no name key.
        return resultObject == null ? "" : resultObject.optString("name");
    }

    /** The whole answer, envelope included. */
    public JSONObject getJsonObject() {
        return json;
    }

    /** Result as JSON text ("" when absent). */
    public String getResult() {
        return resultText;
    }

    /**
     * getData, getDataString, getContent and getResultString all return the same Result text as
     * getResult.
     */
    public String getData() {
        return resultText;
    }

    public String getDataString() {
        return resultText;
    }

    public String getContent() {
        return resultText;
    }

    public String getResultString() {
        return resultText;
    }

    /**
     * Searches Result's object first, so a key present in both places is taken from Result, then
     * the envelope, then falls back to the constructor's message for Msg or msg. Example: with
     * Result "ok" as plain text, key "x" throws while key "Code" still returns the envelope code.
     * When Result is an array or absent, a missing key gives null.
     */
    private Object lookUp(String key) throws JSONException {
        if (resultObject != null && resultObject.has(key)) {
            return resultObject.get(key);
        }
        if (json.has(key)) {
            return json.get(key);
        }
        if ("Msg".equals(key) || "msg".equals(key)) {
            return message;
        }
        if (resultObject == null && resultText.length() > 0 && !(json.opt("Result") instanceof JSONArray)) {
            throw new JSONException("Result is not a JSON object: " + resultText);
        }
        return null;
    }

    /** Text of {@code key} ("" when absent); throws when Result is text that is not a JSON object. */
    public String getString(String key) throws JSONException {
        Object value = lookUp(key);
        // A missing key and a JSON null both come back as "".
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }

    /**
     * These four aliases return exactly what getString does.
     */
    public String getStringField(String key) throws JSONException {
        return getString(key);
    }

    public String getStringValue(String key) throws JSONException {
        return getString(key);
    }

    public String getResultString(String key) throws JSONException {
        return getString(key);
    }

    public String getJsonString(String key) throws JSONException {
        return getString(key);
    }

    /** Number {@code key}; throws when it is absent or not a number. */
    public int getInt(String key) throws JSONException {
        // The cast truncates toward zero, so 3.9 or "3.9" gives 3.
        return (int) getDouble(key);
    }

    /**
     * Accepts numbers and numeric strings, e.g. 12 or " 12 ". JSON null, booleans, objects and a
     * missing key all throw.
     */
    public double getDouble(String key) throws JSONException {
        Object value = lookUp(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                // reported below
            }
        }
        throw new JSONException("No number for " + key + ": " + value);
    }

    /** Array {@code key}, also when the server sent it as JSON text. */
    public JSONArray getJsonArray(String key) throws JSONException {
        Object value = lookUp(key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof String) {
            // Text such as "[1,2]" is parsed; text that is not an array throws JSONException.
            return new JSONArray((String) value);
        }
        throw new JSONException("No array for " + key);
    }

    public JSONArray getJSONArray(String key) throws JSONException {
        return getJsonArray(key);
    }

    /** The number of records of a paged list: the envelope's Total, else Result's "total". */
    public int getTotal() {
        // The envelope's Total wins even when Result also carries total. optInt gives 0 for a
        // non-number and turns numeric text such as "15" into 15.
        if (json.has("Total")) {
            return json.optInt("Total");
        }
        // Reads the lowercase total inside Result; gives 0 when there is no Result object or no
        // such key.
        return resultObject == null ? 0 : resultObject.optInt("total");
    }

    /**
     * Aliases of getTotal; getPageCount and getPageInfo return the record count unchanged.
     */
    public int getTotalCount() {
        return getTotal();
    }

    public int getPageCount() {
        return getTotal();
    }

    public int getPageInfo() {
        return getTotal();
    }

    public int getAlbumGroupTotal() {
        return getTotal();
    }
}
