/*
 * Reads one page of ArticleInfoModel items and a total from a JSON response, using keys the caller
 * supplies. A missing total falls back to the base class's total, and a missing or unreadable list
 * leaves the list empty, so the constructor never throws JSONException.
 */
package com.android.laidianyi.response;

import com.android.laidianyi.model.ArticleInfoModel;
import com.u1city.module.common.JsonListParser;
import com.u1city.module.common.JsonResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the store's articles and activities: the items under listKey and the count under
 * totalKey of the Result (the envelope's Total when Result has no such key).
 */
public class ListResponse extends JsonResponse {
    /**
     * Field initializers run after super(json) and before the constructor body, so the list is
     * non-null when the body fills it.
     */
    private List<ArticleInfoModel> list = new ArrayList<ArticleInfoModel>();
    private int total;

    public ListResponse(JSONObject json, String totalKey, String listKey) {
        super(json);
        try {
            total = getInt(totalKey);
        } catch (JSONException e) {
            total = super.getTotal();
        }
        try {
            list.addAll(new JsonListParser<ArticleInfoModel>().parseList(getJsonArray(listKey), ArticleInfoModel.class));
        } catch (JSONException e) {
            // addAll runs only after parsing succeeds, so clearing here just keeps the list empty.
            list.clear();
        }
    }

    @Override
    public int getTotal() {
        return total;
    }

    /** The items; the list can be changed. */
    public List<ArticleInfoModel> getList() {
        return list;
    }
}
