/*
 * DataLoadCallback for paged order requests that forwards every outcome to a DataLoader.
 * bindDataLoader must be called before a reply arrives, because each callback method uses the
 * loader. setReload marks the next reply as either a full reload or a further page.
 */
package com.android.laidianyi.common;

import android.app.Activity;

import com.android.laidianyi.model.OrderModel;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonListParser;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.pulltorefresh.DataLoader;
import com.u1city.module.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of getOrderList for a list paged by a DataLoader: parses "orderList" into OrderModels
 * and hands them to the bound loader, replacing the list on a reload, else appending; on a
 * failure the loader just stops.
 */
public class OrderListCallback extends DataLoadCallback {

    private DataLoader dataLoader;
    /**
     * Starts as true, so the first reply replaces the list unless setReload(false) is called.
     */
    private boolean reload = true;

    public OrderListCallback(Activity activity) {
        super(activity);
    }

    public void bindDataLoader(DataLoader dataLoader) {
        this.dataLoader = dataLoader;
    }

    /** Whether the coming answer replaces the list (true) or is the next page. */
    public void setReload(boolean reload) {
        this.reload = reload;
    }

    @Override
    public void onSuccess(JsonResponse response) throws Exception {
        List<OrderModel> orders = new ArrayList<>();
        // An empty Result gives an empty list, which is still passed on together with the reply's
        // total.
        if (!StringUtil.isEmpty(response.getResult())) {
            orders = new JsonListParser<OrderModel>().parseList(response.getString("orderList"), OrderModel.class);
        }
        // reload is not reset here; the caller sets it before each request.
        dataLoader.onLoadSuccess(orders, response.getTotal(), reload);
    }

    /** A refusal: the rows shown stay, the loader stops its refresh. */
    @Override
    public void onFailure(JsonResponse response) {
        dataLoader.onLoadFinish();
    }

    /** No answer, or one that could not be read: likewise. */
    @Override
    public void onError(int code) {
        dataLoader.onLoadFinish();
    }
}
