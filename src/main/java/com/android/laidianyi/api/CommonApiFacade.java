/*
 * Stateless singleton that maps each typed call to a named remote method plus alternating
 * key/value params built by ApiClient.params, then hands both with the caller's callback to the
 * shared ApiClient; replies reach the caller only through that callback.
 */
package com.android.laidianyi.api;

import android.app.Activity;

import com.u1city.module.common.JsonResponseCallback;

/** The wallet, privilege and new-arrival services, sent through {@link ApiClient} like the others. */
public class CommonApiFacade {

    private static final CommonApiFacade INSTANCE = new CommonApiFacade();

    private CommonApiFacade() {
    }

    public static CommonApiFacade getInstance() {
        return INSTANCE;
    }

    /** Params: CustomerId. */
    public void getCustomerWallet(int customerId, JsonResponseCallback callback) {
        ApiClient.getInstance().send("GetCustomerWallet", ApiClient.params("CustomerId", customerId), callback);
    }

    /** Params: CustomerId. */
    public void getCustomerPrivilege(int customerId, JsonResponseCallback callback) {
        ApiClient.getInstance().send("GetCustomerPrivilege", ApiClient.params("CustomerId", customerId), callback);
    }

    /** Params: CustomerId, GuiderId, IndexPage. */
    public void getNewArrivals(int customerId, int guiderId, int indexPage, JsonResponseCallback callback) {
        // Keys and values alternate, so three pairs make six arguments, in the same order as the
        // documented param list.
        ApiClient.getInstance().send("GetNewArrivals", ApiClient.params("CustomerId", customerId,
                "GuiderId", guiderId, "IndexPage", indexPage), callback);
    }

    /**
     * Pure delegation, since the facade keeps no request state of its own.
     */
    public void cancelRequests(Activity activity) {
        ApiClient.getInstance().cancelRequests(activity);
    }
}
