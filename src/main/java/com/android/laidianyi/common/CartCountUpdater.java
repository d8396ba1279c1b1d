/*
 * Fetches the cart item count for one business and store and renders it on a badge TextView.
 * update() checks the login state first. It then builds the request from AppSession's customer id
 * and the given ids and sends EasySupport.GetCartCount through RequestApi. The callback passes the
 * reply's cartCount to show(), which sets both the text and the visibility.
 */
package com.android.laidianyi.common;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.u1city.module.base.RequestApi;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the shop for the number of goods in the customer's cart of a business and store
 * ("EasySupport.GetCartCount", Result {"cartCount": n}) and shows it on a badge: hidden at 0,
 * "99+" above 99. Nobody logged in hides the badge.
 */
public class CartCountUpdater {

    public void update(Context context, final TextView badge, int businessId, int storeId) {
        if (!AppSession.isLogin()) {
            badge.setVisibility(View.GONE);
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("CustomerId", AppSession.customerManager.getCustomerId());
            params.put("BusinessId", businessId);
            params.put("StoreId", storeId);
        } catch (JSONException e) {
            // Rethrown unchecked so update() needs no throws clause and callers see the failure at
            // once.
            throw new IllegalArgumentException(e);
        }
        DataLoadCallback callback = new DataLoadCallback(context, false) {
            @Override
            public void onSuccess(JsonResponse response) throws Exception {
                show(badge, response.getInt("cartCount"));
            }
        };
        new RequestApi(context).request(RequestApi.getServerUrl(), "EasySupport.GetCartCount", params, callback);
    }

    private void show(TextView badge, int count) {
        // Zero or a negative count hides the badge instead of showing "0".
        if (count <= 0) {
            badge.setVisibility(View.GONE);
            return;
        }
        // Example: 7 shows "7", 99 still shows "99", and 100 shows "99+".
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
        badge.setVisibility(View.VISIBLE);
    }
}
