/*
 * Static helpers that start the app's screens from any Activity. Native screens get their extras
 * directly on the Intent. Web screens go through webParams, which builds a RequestParamsModel with
 * a loadType and an id, and then openWeb, which passes it to U1CityWebViewActivity under the
 * 'catalog' extra. Nothing is kept between calls; each helper builds and starts its own Intent.
 */
package com.android.laidianyi.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.model.ArticleInfoModel;
import com.android.laidianyi.model.OrderModel;
import com.android.laidianyi.model.RequestParamsModel;
import com.u1city.module.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

import app.zalletix.a15300.R;
import app.zalletix.activity.OrderDetailActivity;
import app.zalletix.activity.ProductDetailActivity;
import app.zalletix.activity.RefundOrderApplyActivity;
import app.zalletix.activity.ShoppingCartActivity;
import app.zalletix.activity.SpecialSalesActivity;
import app.zalletix.activity.U1CityWebViewActivity;

/**
 * Opens the app's screens with the extras each one reads: product detail, cart, refund forms,
 * order detail, and the web pages (shop home, article, dynamic, banner, order check, pay result,
 * agreement) through U1CityWebViewActivity's loadType.
 */
public class GoodsNavigator {

    /** U1CityWebViewActivity's loadType values. */
    private static final int WEB_ARTICLE = 2;
    private static final int WEB_SHOP_HOME = 4;
    private static final int WEB_DYNAMIC = 5;
    private static final int WEB_PAY_SUCCESS = 7;
    private static final int WEB_PROMOTION = 9;
    /**
     * WEB_URL pages take their address from setLoadUrl; the id sent with them differs by caller
     * (item type, banner url or agreement id).
     */
    private static final int WEB_URL = 43;

    public static void openGoodsDetail(Activity activity, long itemId, int itemType) {
        // Delegates with storeId 0, which the four-argument form treats as no store.
        openGoodsDetail(activity, itemId, itemType, 0);
    }

    /** storeId 0 = no store: the product page then uses the customer's own. */
    public static void openGoodsDetail(Activity activity, long itemId, int itemType, int storeId) {
        Bundle bundle = new Bundle();
        // The ids go in as strings under 'itemId' and 'ItemType' (capital I); the keys and their
        // casing must match what the receiving screen reads.
        bundle.putString("itemId", String.valueOf(itemId));
        bundle.putString("ItemType", String.valueOf(itemType));
        // Negative ids are dropped just like 0, leaving storeId out of the bundle entirely.
        if (storeId > 0) {
            bundle.putString("storeId", String.valueOf(storeId));
        }
        Intent intent = new Intent(activity, ProductDetailActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /** A web page's item (json {itemId|localItemId, itemType, storeId}); itemType defaults to the one given. */
    public static void openItemPage(Activity activity, String json, int itemType) {
        try {
            JSONObject item = new JSONObject(json);
            // itemId wins whenever it is present, even as 0; otherwise localItemId is used, and 0
            // when neither exists. Example: {"localItemId":12,"storeId":3} opens item 12 at store
            // 3 with the given itemType.
            long itemId = item.has("itemId") ? item.optLong("itemId") : item.optLong("localItemId");
            openGoodsDetail(activity, itemId, item.optInt("itemType", itemType), item.optInt("storeId"));
        } catch (JSONException e) {
            // Malformed JSON is only logged, and no screen opens.
            e.printStackTrace();
        }
    }

    public static void openShop(Activity activity, int businessId, int storeId) {
        // Opens with no title, not marked as a store, and with sharing shown.
        openShop(activity, businessId, null, false, storeId);
    }

    /** The shop's home page; isStore marks it as favourited. */
    public static void openShop(Activity activity, int businessId, String title, boolean isStore, int storeId) {
        // The business id becomes the page id; the title, the mark and the store id travel on the
        // params.
        RequestParamsModel params = webParams(WEB_SHOP_HOME, String.valueOf(businessId));
        params.setTitleString(title);
        params.setStore(isStore);
        params.setShowShare(true);
        params.setStoreId(storeId);
        openWeb(activity, params);
    }

    /** The cart of the customer's business (its guide's; else the app's) at the customer's store. */
    public static void openCart(Activity activity) {
        Intent intent = new Intent(activity, ShoppingCartActivity.class);
        // When logged in, this uses the guide's business id, so the session's customer manager and
        // guide model must be non-null; when logged out, it uses the app's BUSINESS_ID string.
        intent.putExtra("businessId", AppSession.isLogin() ? AppSession.customerManager.getGuideModel().getBusinessId()
                : activity.getString(R.string.BUSINESS_ID));
        // The saved store id, turned into text like the other extras.
        intent.putExtra("storeId", String.valueOf(StoreIdSaver.getStoreId(activity)));
        activity.startActivity(intent);
    }

    public static void openCart(Activity activity, int businessId, int storeId) {
        Intent intent = new Intent(activity, ShoppingCartActivity.class);
        // Both ids are sent as strings, matching the other openCart.
        intent.putExtra("businessId", String.valueOf(businessId));
        intent.putExtra("storeId", String.valueOf(storeId));
        activity.startActivity(intent);
    }

    /** The order-check page for the goods form (buy now or cart settlement). */
    public static void openOrderCheck(Activity activity, String goodsParams, int itemType) {
        RequestParamsModel params = webParams(WEB_URL, String.valueOf(itemType));
        // goodsParams is appended verbatim after ORDER_CHECK, so it must carry whatever query text
        // comes before '&itemType='; for itemType 1 the address ends with '&itemType=1'.
        params.setLoadUrl("/" + U1CityWebViewActivity.ORDER_CHECK + goodsParams + "&itemType=" + itemType);
        openWeb(activity, params);
    }

    /** type is RefundOrderApplyActivity's REFUND_APPLY_TYPE: 0 return, 1 refund, 2 edit return, 3 edit refund. */
    public static void openRefundApply(Activity activity, int type, OrderModel order) {
        Intent intent = new Intent(activity, RefundOrderApplyActivity.class);
        intent.putExtra("REFUND_APPLY_TYPE", type);
        intent.putExtra("model_order", order);
        activity.startActivity(intent);
    }

    /** type 4: complete the refund account of the refund moneyId. */
    public static void openRefundApply(Activity activity, int type, String moneyId, boolean fromPayFail) {
        Intent intent = new Intent(activity, RefundOrderApplyActivity.class);
        intent.putExtra("REFUND_APPLY_TYPE", type);
        // This form sends money_id and FROM_PAY_FAIL instead of an order, so the receiving screen
        // has to tell the two forms apart by type.
        intent.putExtra("money_id", moneyId);
        intent.putExtra("FROM_PAY_FAIL", fromPayFail);
        activity.startActivity(intent);
    }

    /** The pay-success page of the order; the page reads only the trade number, not the scene. */
    public static void openPaySuccess(Activity activity, String orderNo, int scene) {
        // The order number serves as both the page id and its keyword.
        RequestParamsModel params = webParams(WEB_PAY_SUCCESS, orderNo);
        params.setKeyWord(orderNo);
        openWeb(activity, params);
    }

    public static void openOrderDetail(Activity activity, OrderModel order) {
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        intent.putExtra("model_order", order);
        activity.startActivity(intent);
    }

    public static void openArticle(Activity activity, ArticleInfoModel article, boolean showShare) {
        // The article id is the page id; the title, summary and picture are passed along with it.
        RequestParamsModel params = webParams(WEB_ARTICLE, article.getItemWikipediaId());
        params.setTitleString(article.getTitle());
        params.setSummary(article.getSummary());
        params.setPicUrl(article.getPicurl());
        params.setShowShare(showShare);
        openWeb(activity, params);
    }

    /** imageNum > 0 scrolls the dynamic to that picture. */
    public static void openDynamic(Activity activity, String themeId, int imageNum) {
        Intent intent = new Intent(activity, U1CityWebViewActivity.class);
        // Built like the other web pages but started here directly, because it needs the extra
        // image_num.
        intent.putExtra("catalog", webParams(WEB_DYNAMIC, themeId));
        intent.putExtra("image_num", imageNum);
        activity.startActivity(intent);
    }

    /**
     * A banner or advertisement by its type: 1 store article (linkId), 2 goods (linkId, id = item
     * type; the new-arrival carousel shows these with prices), 3 a page address (url), 4 special
     * sales, 5 promotion (linkId).
     */
    public static void openBanner(Activity activity, BaseModel banner) {
        switch (banner.getType()) {
            case 1:
                // Type 1 passes only the link id, without the title and summary that openArticle
                // adds.
                openWeb(activity, webParams(WEB_ARTICLE, String.valueOf(banner.getLinkId())));
                break;
            case 2:
                // The banner's id is reused as the item type, and no store id is sent, so the
                // product page uses the customer's store.
                openGoodsDetail(activity, banner.getLinkId(), banner.getId());
                break;
            case 3:
                // The url is both the page id and its address.
                RequestParamsModel params = webParams(WEB_URL, banner.getUrl());
                params.setLoadUrl(banner.getUrl());
                params.setTitleString(banner.getTitle());
                openWeb(activity, params);
                break;
            case 4:
                activity.startActivity(new Intent(activity, SpecialSalesActivity.class));
                break;
            case 5:
                RequestParamsModel promotion = webParams(WEB_PROMOTION, String.valueOf(banner.getLinkId()));
                promotion.setTitleString(banner.getTitle());
                openWeb(activity, promotion);
                break;
            // Unknown types do nothing.
            default:
                break;
        }
    }

    /**
     * The mall's text page of a type (4 coupon explanation, 5 earning points, 6 level rules, 7 the
     * registration agreement), or the url given.
     */
    public static void openAgreement(Activity activity, int type, String id, String title, String url) {
        RequestParamsModel params = webParams(WEB_URL, id);
        // A null or empty url falls back to the mall page of the type; for example, type 7 gives
        // '/agreement?type=7'.
        params.setLoadUrl(url == null || url.length() == 0 ? "/agreement?type=" + type : url);
        params.setTitleString(title);
        openWeb(activity, params);
    }

    private static RequestParamsModel webParams(int loadType, String id) {
        RequestParamsModel params = new RequestParamsModel();
        params.setLoadType(loadType);
        params.setId(id);
        return params;
    }

    /**
     * Every web helper except openDynamic ends here.
     */
    private static void openWeb(Activity activity, RequestParamsModel params) {
        Intent intent = new Intent(activity, U1CityWebViewActivity.class);
        intent.putExtra("catalog", params);
        activity.startActivity(intent);
    }
}
