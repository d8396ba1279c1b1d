/*
 * Persists the logged-in customer, offline page caches and search history in one private
 * SharedPreferences file, all as JSON strings. A per-application singleton wraps the preferences.
 * The customer is serialized with Gson, each cached answer is stored under the key found at its
 * index in CACHES, and the history is kept as a JSON array. saveCustomer ties these together: when
 * the customer id changes, every cache key is removed in the same edit that writes the new
 * customer. All writes use apply(), which updates the in-memory values at once and writes to disk
 * in the background.
 */
package com.android.laidianyi.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.android.laidianyi.model.BaseModel;
import com.android.laidianyi.model.CustomerModel;
import com.android.laidianyi.model.GuideModel;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The customer's saved data: the logged-in customer with its guide, the offline copies of the
 * home, goods and "me" answers, and the search history (newest first, no repeats).
 */
public class CustomerStore {
    private static final String PREFS = "customer_store";
    private static final String CUSTOMER = "customer";
    private static final String HISTORY = "search_history";
    /**
     * The index into this array is the cache number used by put and get (0 home, 1 home_info, 2
     * goods, 3 goods_type, 4 mine_info). Reordering it changes which stored value each public
     * method reads.
     */
    private static final String[] CACHES = {"home", "home_info", "goods", "goods_type", "mine_info"};
    /**
     * Maximum number of keywords kept by addSearchHistory, the new one included.
     */
    private static final int HISTORY_SIZE = 10;

    private static CustomerStore instance;
    private final Context app;
    private final SharedPreferences prefs;

    private CustomerStore(Context app) {
        this.app = app;
        prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** One store per application. */
    public static synchronized CustomerStore getInstance(Context context) {
        // Rebuilt when called with a different application context, so the stored Context and
        // preferences always belong to the current application object.
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new CustomerStore(context.getApplicationContext());
        }
        return instance;
    }

    /** Saves the customer who logged in; another customer's caches are dropped. */
    public void saveCustomer(CustomerModel customer) {
        CustomerModel old = getCustomer();
        SharedPreferences.Editor editor = prefs.edit();
        // Also runs on the first save, when no customer is stored, so caches left without an owner
        // are cleared too.
        if (old == null || old.getCustomerId() != customer.getCustomerId()) {
            for (String key : CACHES) {
                editor.remove(key);
            }
        }
        // The cache removals and the customer write are committed in one apply, so they land
        // together.
        editor.putString(CUSTOMER, new Gson().toJson(customer)).apply();
    }

    /** The saved customer, or null when nobody has logged in. */
    public CustomerModel getCustomer() {
        String json = prefs.getString(CUSTOMER, null);
        // Each call deserializes a fresh copy; changes to the returned object are not stored until
        // saveCustomer or saveGuideModel writes it back.
        return json == null ? null : new Gson().fromJson(json, CustomerModel.class);
    }

    /**
     * Replaces the saved customer's guide. A guide read from a page answer (home, guide station)
     * carries no ids: the saved guide's ids, store and business are kept for it.
     */
    public void saveGuideModel(GuideModel guide) {
        CustomerModel customer = getCustomer();
        // With no saved customer the guide is dropped, since there is no record to attach it to.
        if (customer != null) {
            GuideModel old = customer.getGuideModel();
            // Only blank fields are filled from the old guide: an id of zero or less, or a null or
            // empty string. Example: a guide with id 0 and its own business name takes the old id,
            // code, store and business id but keeps that name.
            if (old != null && guide != null) {
                if (guide.getGuiderId() <= 0) {
                    guide.setGuiderId(old.getGuiderId());
                }
                if (guide.getGuiderCode() == null || guide.getGuiderCode().isEmpty()) {
                    guide.setGuiderCode(old.getGuiderCode());
                }
                if (guide.getGuiderStoreId() == null || guide.getGuiderStoreId().isEmpty()) {
                    guide.setGuiderStoreId(old.getGuiderStoreId());
                }
                if (guide.getBusinessId() == null || guide.getBusinessId().isEmpty()) {
                    guide.setBusinessId(old.getBusinessId());
                }
                if (guide.getBusinessName() == null || guide.getBusinessName().isEmpty()) {
                    guide.setBusinessName(old.getBusinessName());
                }
            }
            // A null guide is stored as is, clearing the customer's guide.
            customer.setGuideModel(guide);
            prefs.edit().putString(CUSTOMER, new Gson().toJson(customer)).apply();
        }
    }

    public void saveCache(JSONObject customerHome, JSONObject customerInfoHome) {
        // A null answer leaves that cache's earlier value in place (see put).
        put(0, customerHome);
        put(1, customerInfoHome);
    }

    /** Key 0: the customer home answer, key 1: the customer info answer. */
    public SparseArray<JSONObject> loadCache() {
        return get(0, 1);
    }

    public void saveGoodsCache(JSONObject goods, JSONObject goodsType) {
        put(2, goods);
        put(3, goodsType);
    }

    /** Key 0: the goods answer, key 1: the goods types answer. */
    public SparseArray<JSONObject> getGoodsCache() {
        return get(2, 3);
    }

    public void saveCustomerInfo(JSONObject root) {
        put(4, root);
    }

    public JSONObject getCustomerInfo() {
        // get re-keys its results from 0, so key 0 here holds cache 4.
        return get(4).get(0);
    }

    /** The searched keywords, newest first. */
    public ArrayList<BaseModel> getSearchHistory() {
        ArrayList<BaseModel> list = new ArrayList<BaseModel>();
        JSONArray words = history();
        for (int i = 0; i < words.length(); i++) {
            BaseModel model = new BaseModel();
            model.setContent(words.optString(i));
            list.add(model);
        }
        return list;
    }

    /** Puts the keyword first; an earlier search for it is dropped, and the oldest past the limit. */
    public void addSearchHistory(String keyword) {
        JSONArray old = history();
        // The new keyword goes first, and older entries follow in order, skipping exact matches,
        // until HISTORY_SIZE is reached. Example: history [a, b, c] plus keyword b gives [b, a,
        // c].
        JSONArray words = new JSONArray().put(keyword);
        for (int i = 0; i < old.length() && words.length() < HISTORY_SIZE; i++) {
            if (!keyword.equals(old.optString(i))) {
                words.put(old.optString(i));
            }
        }
        prefs.edit().putString(HISTORY, words.toString()).apply();
    }

    public void clearSearchHistory() {
        prefs.edit().remove(HISTORY).apply();
    }

    private JSONArray history() {
        try {
            // A missing entry defaults to an empty array, and a corrupt one is read as empty.
            return new JSONArray(prefs.getString(HISTORY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private void put(int cache, JSONObject value) {
        // Null values are skipped rather than removed, so the previous offline copy stays.
        if (value != null) {
            prefs.edit().putString(CACHES[cache], value.toString()).apply();
        }
    }

    /**
     * Result keys are positions in the argument list, not cache numbers: get(2, 3) returns goods
     * at key 0 and goods_type at key 1. Missing or unparsable entries map to null.
     */
    private SparseArray<JSONObject> get(int... caches) {
        SparseArray<JSONObject> result = new SparseArray<JSONObject>();
        for (int i = 0; i < caches.length; i++) {
            String json = prefs.getString(CACHES[caches[i]], null);
            try {
                result.put(i, json == null ? null : new JSONObject(json));
            } catch (JSONException e) {
                result.put(i, null);
            }
        }
        return result;
    }
}
