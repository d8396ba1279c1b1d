/*
 * Wraps every server call in one singleton. Each public method packs its arguments into a
 * JSONObject through params and hands it to send, which picks a Context and issues one RequestApi
 * request. params turns alternating keys and values into JSON and replaces null values with empty
 * strings. A map overload and the account helper cover calls whose arguments come as a Map or as
 * an object. send uses the callback's host activity as the request owner when there is one, so
 * cancelRequests for that activity can reach the request; otherwise it falls back to the context
 * from init or App.getContext().
 */
package com.android.laidianyi.api;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.android.laidianyi.model.RefundAccountModel;
import com.google.gson.Gson;
import com.u1city.module.base.RequestApi;
import com.u1city.module.common.JsonResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import app.zalletix.a15300.App;

/**
 * The shop's services. Each method sends "EasySupport.&lt;MethodName&gt;" with its arguments as
 * PascalCase params (the keys written in each call below) to {@link RequestApi#getServerUrl()}; the
 * answer goes to the callback. Requests are tagged with the callback's screen: {@link #cancelRequests}.
 */
public class ApiClient {

    /**
     * Created eagerly when the class loads; there is only this one instance.
     */
    private static final ApiClient INSTANCE = new ApiClient();

    /**
     * Null until init runs, and send then falls back to App.getContext(). init is therefore
     * optional, but it sets the preferred fallback.
     */
    private Context context;

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /** Remembers the application context for requests whose callback has no screen. */
    public void init(Context context) {
        // Only the application context is kept, so no screen is held after it finishes. A null
        // argument throws NullPointerException here.
        this.context = context.getApplicationContext();
    }

    /** Drops the requests still pending for {@code activity}. */
    public void cancelRequests(Activity activity) {
        // Relies on send having made each request with the callback's host activity as its owner.
        RequestApi.cancel(activity);
    }

    /** Builds the params object from key/value pairs. */
    static JSONObject params(Object... keyValues) {
        // Keys must be Strings at even indexes, and every key needs a value after it. An odd
        // number of arguments reads past the end and throws ArrayIndexOutOfBoundsException.
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                // Null values become "" so every listed key is always sent. JSONObject.put takes
                // Integer, Double, String and nested JSONObject values, which is how ints,
                // coordinates and RefundAccount travel. Example: params("CustomerId", 7, "Tid",
                // null) gives {"CustomerId":7,"Tid":""}.
                params.put((String) keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // put throws JSONException for a null key or a non-finite number such as NaN. Here it
            // becomes an unchecked exception, so callers need no try block.
            throw new IllegalArgumentException(e);
        }
        return params;
    }

    /** Sends "EasySupport." + method with params. */
    void send(String method, JSONObject params, JsonResponseCallback callback) {
        // A null callback is allowed; the request then has no host activity and uses a fallback
        // context.
        Context owner = callback == null ? null : callback.getHostActivity();
        if (owner == null) {
            // When both exist, init's application context is used before App.getContext().
            owner = context != null ? context : App.getContext();
        }
        // A new RequestApi is built for every call, carrying the owner chosen above.
        new RequestApi(owner).request(RequestApi.getServerUrl(), "EasySupport." + method, params, callback);
    }

    private static JSONObject params(Map<String, String> map) {
        // Copies the map's entries as given. Unlike the varargs builder, it does not replace null
        // values with empty strings.
        return new JSONObject(map);
    }

    // ---- customer: login, register, verification codes, password, binding

    /** Params: UserName, Mobile, LoginType (2 = by verification code), Password, BusinessId, SessionId. */
    public void login(String userName, String mobile, int loginType, String password, String businessId,
                      String sessionId, JsonResponseCallback callback) {
        // loginType goes in as an int, so the server gets a JSON number; a null string such as a
        // missing password arrives as empty text.
        send("Login", params("UserName", userName, "Mobile", mobile, "LoginType", loginType,
                "Password", password, "BusinessId", businessId, "SessionId", sessionId), callback);
    }

    /** Params: UserName, Mobile, LoginType (1 = by password), Password, BusinessId, SessionId. */
    public void loginWithPassword(String userName, String mobile, int loginType, String password,
                                  String businessId, String sessionId, JsonResponseCallback callback) {
        // Uses the same keys as login under a different method name. The caller still supplies
        // LoginType; it is not fixed here.
        send("LoginWithPassword", params("UserName", userName, "Mobile", mobile, "LoginType", loginType,
                "Password", password, "BusinessId", businessId, "SessionId", sessionId), callback);
    }

    /** Params: UserName, Mobile, RegisterType, Password, BusinessId, Channel. */
    public void register(String userName, String mobile, int registerType, String password, String businessId,
                         String channel, JsonResponseCallback callback) {
        // RegisterType is sent as a number; Channel and the other strings go as text, empty when
        // null.
        send("Register", params("UserName", userName, "Mobile", mobile, "RegisterType", registerType,
                "Password", password, "BusinessId", businessId, "Channel", channel), callback);
    }

    /** Params: Mobile, Type, BusinessId, Channel. */
    public void getVerifyCode(String mobile, int type, String businessId, String channel,
                              JsonResponseCallback callback) {
        // Carries Channel, where SendVerifyCode and RequestVerifyCode carry SessionId.
        send("GetVerifyCode", params("Mobile", mobile, "Type", type, "BusinessId", businessId,
                "Channel", channel), callback);
    }

    /** Params: Mobile, Type (0 bind, 2 dynamic login), BusinessId, SessionId. */
    public void sendVerifyCode(String mobile, int type, String businessId, String sessionId,
                               JsonResponseCallback callback) {
        // type is passed through without checks; the codes listed above are the known ones, and
        // any other int is sent as it is.
        send("SendVerifyCode", params("Mobile", mobile, "Type", type, "BusinessId", businessId,
                "SessionId", sessionId), callback);
    }

    /** Params: Mobile, Type, BusinessId, SessionId. */
    public void requestVerifyCode(String mobile, int type, String businessId, String sessionId,
                                  JsonResponseCallback callback) {
        send("RequestVerifyCode", params("Mobile", mobile, "Type", type, "BusinessId", businessId,
                "SessionId", sessionId), callback);
    }

    /** Params: Mobile, Password, BusinessId, SessionId. */
    public void modifyPassword(String mobile, String password, String businessId, String sessionId,
                               JsonResponseCallback callback) {
        // The password goes into the params exactly as given; this class does no hashing or
        // encoding.
        send("ModifyPassword", params("Mobile", mobile, "Password", password, "BusinessId", businessId,
                "SessionId", sessionId), callback);
    }

    /** Params: Mobile, Password, BusinessId, SessionId. */
    public void sendPassword(String mobile, String password, String businessId, String sessionId,
                             JsonResponseCallback callback) {
        send("SendPassword", params("Mobile", mobile, "Password", password, "BusinessId", businessId,
                "SessionId", sessionId), callback);
    }

    /** Params: CustomerId, Mobile, UserName, NickName, Password. */
    public void bindMobile(int customerId, String mobile, String userName, String nickName, String password,
                           JsonResponseCallback callback) {
        // customerId is an int here, while many order and cart calls take it as a String. Either
        // way it goes under the same key, as a number here and as text there.
        send("BindMobile", params("CustomerId", customerId, "Mobile", mobile, "UserName", userName,
                "NickName", nickName, "Password", password), callback);
    }

    /** Params: CustomerId, Mobile, UserName, NickName, Password. */
    public void bindPhone(int customerId, String mobile, String userName, String nickName, String password,
                          JsonResponseCallback callback) {
        send("BindPhone", params("CustomerId", customerId, "Mobile", mobile, "UserName", userName,
                "NickName", nickName, "Password", password), callback);
    }

    /** Params: GuiderCode, Mobile, Type, Password, BusinessId, SessionId. */
    public void bindPhoneGuider(String guiderCode, String mobile, int type, String password, String businessId,
                                String sessionId, JsonResponseCallback callback) {
        // The only binding call that carries both a guider code and a session id.
        send("BindPhoneGuider", params("GuiderCode", guiderCode, "Mobile", mobile, "Type", type,
                "Password", password, "BusinessId", businessId, "SessionId", sessionId), callback);
    }

    /** Params: GuiderCode, NickName, AuthStatus, UserLogo, BusinessId. */
    public void bindTaoBaoGuider(String guiderCode, String nickName, String authStatus, String userLogo,
                                 String businessId, JsonResponseCallback callback) {
        // AuthStatus is a String, so it is sent as JSON text even when it holds a digit.
        send("BindTaoBaoGuider", params("GuiderCode", guiderCode, "NickName", nickName,
                "AuthStatus", authStatus, "UserLogo", userLogo, "BusinessId", businessId), callback);
    }

    /** Params: Code (the shop's code), CustomerId. */
    public void getBusinessInfoByCode(String code, int customerId, JsonResponseCallback callback) {
        send("GetBusinessInfoByCode", params("Code", code, "CustomerId", customerId), callback);
    }

    // ---- home, "me", wallet, messages, sharing, feedback

    /** Params: CustomerId, BusinessId, GuiderId, Longitude, Latitude. */
    public void getCustomerHome(int customerId, String businessId, int guiderId, double longitude,
                                double latitude, JsonResponseCallback callback) {
        // Coordinates go in as doubles, and a NaN or infinite value makes params throw
        // IllegalArgumentException. Callers must pass finite numbers, 0 for instance, when the
        // location is unknown.
        send("GetCustomerHome", params("CustomerId", customerId, "BusinessId", businessId,
                "GuiderId", guiderId, "Longitude", longitude, "Latitude", latitude), callback);
    }

    /** Params: CustomerId, BusinessId, GuiderId, IndexPage, PageSize. */
    public void getCustomerInfoHome(int customerId, String businessId, int guiderId, int indexPage, int pageSize,
                                    JsonResponseCallback callback) {
        // IndexPage and PageSize are ints passed through unchanged; paging counts from wherever
        // the caller starts, since nothing here adjusts it.
        send("GetCustomerInfoHome", params("CustomerId", customerId, "BusinessId", businessId,
                "GuiderId", guiderId, "IndexPage", indexPage, "PageSize", pageSize), callback);
    }

    /** Params: CustomerId. */
    public void getSignInfo(int customerId, JsonResponseCallback callback) {
        // Even a single-key call goes through params, so the server receives {"CustomerId":n}.
        send("GetSignInfo", params("CustomerId", customerId), callback);
    }

    /** Params: CustomerId. */
    public void signIn(int customerId, JsonResponseCallback callback) {
        send("SignIn", params("CustomerId", customerId), callback);
    }

    /** Params: CustomerId. */
    public void getMineInfo(int customerId, JsonResponseCallback callback) {
        send("GetMineInfo", params("CustomerId", customerId), callback);
    }

    /** Params: CustomerId, CurrentVIPLevel. */
    public void getMemberLevelGifts(int customerId, int currentVIPLevel, JsonResponseCallback callback) {
        send("GetMemberLevelGifts", params("CustomerId", customerId, "CurrentVIPLevel", currentVIPLevel),
                callback);
    }

    /** Params: CustomerId, PrivilegeVIPLevel. */
    public void updateVipLevelByPoint(int customerId, int privilegeVIPLevel, JsonResponseCallback callback) {
        send("UpdateVipLevelByPoint", params("CustomerId", customerId, "PrivilegeVIPLevel", privilegeVIPLevel),
                callback);
    }

    /** Params: CustomerId, IncomeType ("1" income, "0" expense), IndexPage, PageSize. */
    public void getPointDetailList(String customerId, String incomeType, int indexPage, String pageSize,
                                   JsonResponseCallback callback) {
        // customerId and pageSize are Strings here, so they are sent as JSON text while IndexPage
        // stays a number.
        send("GetPointDetailList", params("CustomerId", customerId, "IncomeType", incomeType,
                "IndexPage", indexPage, "PageSize", pageSize), callback);
    }

    /** Params: CustomerId, IncomeType ("0" expense), IndexPage, PageSize. */
    public void getPointDetails(String customerId, String incomeType, int indexPage, String pageSize,
                                JsonResponseCallback callback) {
        send("GetPointDetails", params("CustomerId", customerId, "IncomeType", incomeType,
                "IndexPage", indexPage, "PageSize", pageSize), callback);
    }

    /** Params: CustomerId, BusinessId, MessageTypes (comma list), IndexPage, PageSize. */
    public void getMessageList(String customerId, String businessId, String messageTypes, int indexPage,
                               int pageSize, JsonResponseCallback callback) {
        // MessageTypes is one string already joined by the caller; this method neither splits it
        // nor checks it.
        send("GetMessageList", params("CustomerId", customerId, "BusinessId", businessId,
                "MessageTypes", messageTypes, "IndexPage", indexPage, "PageSize", pageSize), callback);
    }

    /** Params: CustomerId, MessageType (0 = all). */
    public void clearMessages(String customerId, int messageType, JsonResponseCallback callback) {
        send("ClearMessages", params("CustomerId", customerId, "MessageType", messageType), callback);
    }

    /** Params: CustomerId, BusinessId, IndexPage, ArticleType. */
    public void getArticleList(int customerId, String businessId, int indexPage, int articleType,
                               JsonResponseCallback callback) {
        send("GetArticleList", params("CustomerId", customerId, "BusinessId", businessId,
                "IndexPage", indexPage, "ArticleType", articleType), callback);
    }

    /** Params: CustomerId, Content, Phone, QQ, DeviceModel, Platform, Release, AppVersion. */
    public void submitOpinion(int customerId, String content, String phone, String qq, String deviceModel,
                              String platform, String release, String appVersion, JsonResponseCallback callback) {
        // Eight keys in one call. A null phone or QQ still sends its key, with an empty value.
        send("SubmitOpinion", params("CustomerId", customerId, "Content", content, "Phone", phone, "QQ", qq,
                "DeviceModel", deviceModel, "Platform", platform, "Release", release,
                "AppVersion", appVersion), callback);
    }

    /** Params: CustomerId, ShareId, PlatformId, ShareCodeId, ShareType. */
    public void getTaoCoin(int customerId, int shareId, int platformId, int shareCodeId, int shareType,
                           JsonResponseCallback callback) {
        // Every id is an int, so callers holding ids as text must parse them before this call.
        send("GetTaoCoin", params("CustomerId", customerId, "ShareId", shareId, "PlatformId", platformId,
                "ShareCodeId", shareCodeId, "ShareType", shareType), callback);
    }

    /** Params: CustomerId, PlatformId, ShareId, ShareType, BusinessId. */
    public void submitShare(int customerId, int platformId, int shareId, int shareType, String businessId,
                            JsonResponseCallback callback) {
        send("SubmitShare", params("CustomerId", customerId, "PlatformId", platformId, "ShareId", shareId,
                "ShareType", shareType, "BusinessId", businessId), callback);
    }

    /** Params: FileName, ImageData (the picture's bytes in Base64). */
    public void uploadImage(byte[] image, String fileName, JsonResponseCallback callback) {
        // NO_WRAP keeps the Base64 text on one line instead of breaking it every 76 characters, so
        // ImageData is one unbroken JSON string. A null image sends an empty ImageData. The
        // picture is held in memory twice, once as bytes and once as text.
        send("UploadImage", params("FileName", fileName,
                "ImageData", image == null ? "" : Base64.encodeToString(image, Base64.NO_WRAP)), callback);
    }

    // ---- guide, stores, favourites

    /** Params: CustomerId, GuiderId, IndexPage. */
    public void getNewGuiderInfo(int customerId, int guiderId, int indexPage, JsonResponseCallback callback) {
        send("GetNewGuiderInfo", params("CustomerId", customerId, "GuiderId", guiderId, "IndexPage", indexPage),
                callback);
    }

    /** Params: CustomerId, GuiderId, IndexPage. */
    public void getGuiderAlbumList(int customerId, int guiderId, int indexPage, JsonResponseCallback callback) {
        send("GetGuiderAlbumList", params("CustomerId", customerId, "GuiderId", guiderId,
                "IndexPage", indexPage), callback);
    }

    /** Params: StoreId, IndexPage, PageSize, Longitude, Latitude, City. */
    public void getStoreSaleInfoList(String storeId, String indexPage, String pageSize, double longitude,
                                     double latitude, String city, JsonResponseCallback callback) {
        // indexPage and pageSize arrive as Strings here, unlike most list calls, and are sent as
        // JSON text. Longitude and Latitude are numbers and must be finite.
        send("GetStoreSaleInfoList", params("StoreId", storeId, "IndexPage", indexPage, "PageSize", pageSize,
                "Longitude", longitude, "Latitude", latitude, "City", city), callback);
    }

    /** Params: RecordId (the coupon record), BusinessId, Longitude, Latitude. */
    public void getStoreList(String recordId, String businessId, double longitude, double latitude,
                             JsonResponseCallback callback) {
        send("GetStoreList", params("RecordId", recordId, "BusinessId", businessId, "Longitude", longitude,
                "Latitude", latitude), callback);
    }

    /** Params: BusinessId, CustomerId, City, Longitude, Latitude, IndexPage, PageSize. */
    public void getCollectStoreList(String businessId, String customerId, String city, String longitude,
                                    String latitude, int indexPage, int pageSize, JsonResponseCallback callback) {
        // Longitude and Latitude are Strings in this call, so they travel as text and the
        // finite-number rule of params does not apply to them.
        send("GetCollectStoreList", params("BusinessId", businessId, "CustomerId", customerId, "City", city,
                "Longitude", longitude, "Latitude", latitude, "IndexPage", indexPage, "PageSize", pageSize),
                callback);
    }

    /** Params: ItemType, CustomerId, LoadId, StoreType (0 remove, 1 add), StoreId. */
    public void favorStore(int itemType, String customerId, String loadId, int storeType, int storeId,
                           JsonResponseCallback callback) {
        // The store id is an int while the customer id and load id are Strings. StoreType picks
        // add or remove, so the same call works in both directions.
        send("FavorStore", params("ItemType", itemType, "CustomerId", customerId, "LoadId", loadId,
                "StoreType", storeType, "StoreId", storeId), callback);
    }

    /** Params: CustomerId, BusinessId, StoreType (0 remove, 1 add), StoreId. */
    public void favorBusiness(int customerId, int businessId, int storeType, int storeId,
                              JsonResponseCallback callback) {
        send("FavorBusiness", params("CustomerId", customerId, "BusinessId", businessId,
                "StoreType", storeType, "StoreId", storeId), callback);
    }

    // ---- goods

    /** Params: CustomerId, IndexPage, ParentPid, Pid, BusinessId, OrderType. */
    public void getGoodsList(String customerId, int indexPage, String parentPid, String pid, String businessId,
                             int orderType, JsonResponseCallback callback) {
        // ParentPid and Pid are passed as Strings, with null turned into empty text, so the server
        // always receives both keys even when the caller has no value for one.
        send("GetGoodsList", params("CustomerId", customerId, "IndexPage", indexPage, "ParentPid", parentPid,
                "Pid", pid, "BusinessId", businessId, "OrderType", orderType), callback);
    }

    /** Params: CustomerId, BusinessId. */
    public void getGoodsTypes(String customerId, String businessId, JsonResponseCallback callback) {
        send("GetGoodsTypes", params("CustomerId", customerId, "BusinessId", businessId), callback);
    }

    /** Params: CustomerId, GuiderId, KeyWord, IndexPage, PageSize, OrderType, OrderTypeIndex. */
    public void searchGoods(String customerId, int guiderId, String keyWord, int indexPage, int pageSize,
                            int orderType, int orderTypeIndex, JsonResponseCallback callback) {
        // OrderType and OrderTypeIndex are forwarded as two separate ints; this class gives them
        // no meaning.
        send("SearchGoods", params("CustomerId", customerId, "GuiderId", guiderId, "KeyWord", keyWord,
                "IndexPage", indexPage, "PageSize", pageSize, "OrderType", orderType,
                "OrderTypeIndex", orderTypeIndex), callback);
    }

    /** Params: CustomerId, BusinessId, KeyWord, IndexPage, PageSize, OrderType, OrderTypeIndex, ParentTypeId, ChildTypeId. */
    public void searchShopGoods(String customerId, int businessId, String keyWord, int indexPage, int pageSize,
                                int orderType, int orderTypeIndex, int parentTypeId, int childTypeId,
                                JsonResponseCallback callback) {
        // Nine keys. businessId is an int here, unlike the String businessId of most calls, so it
        // is sent as a JSON number.
        send("SearchShopGoods", params("CustomerId", customerId, "BusinessId", businessId, "KeyWord", keyWord,
                "IndexPage", indexPage, "PageSize", pageSize, "OrderType", orderType,
                "OrderTypeIndex", orderTypeIndex, "ParentTypeId", parentTypeId, "ChildTypeId", childTypeId),
                callback);
    }

    /** Params as given: CustomerId, ItemId, ItemType, StoreId, Longitude, Latitude. */
    public void getItemDetail(Map<String, String> params, JsonResponseCallback callback) {
        // Uses the map overload, so the caller decides the keys; every value is sent as a JSON
        // string, and a key the caller leaves out is simply absent.
        send("GetItemDetail", params(params), callback);
    }

    /** Params as given: CustomerId, ItemId, ItemType, ItemCount, SkuId. */
    public void checkItemStock(Map<String, String> params, JsonResponseCallback callback) {
        // As with GetItemDetail, ItemCount and SkuId arrive as text inside the map.
        send("CheckItemStock", params(params), callback);
    }

    /** Params: ItemType, CustomerId, ItemId, LikeNum (1 like, 0 unlike), StoreId. */
    public void setItemLike(int itemType, String customerId, String itemId, int likeNum, int storeId,
                            JsonResponseCallback callback) {
        // Sends the like as LikeNum under the ItemId key, while likeGoods and updateLike use
        // LocalItemId with Status or OpState.
        send("SetItemLike", params("ItemType", itemType, "CustomerId", customerId, "ItemId", itemId,
                "LikeNum", likeNum, "StoreId", storeId), callback);
    }

    /** Params: Type, CustomerId, LocalItemId, Status (1 like, 0 unlike), StoreId. */
    public void likeGoods(int type, String customerId, String localItemId, int status, int storeId,
                          JsonResponseCallback callback) {
        send("LikeGoods", params("Type", type, "CustomerId", customerId, "LocalItemId", localItemId,
                "Status", status, "StoreId", storeId), callback);
    }

    /** The goods the customer likes (MyFavorActivity). Params: CustomerId, IndexPage, PageSize. */
    public void getFavorGoodsList(String customerId, int indexPage, int pageSize, JsonResponseCallback callback) {
        send("GetFavorGoodsList", params("CustomerId", customerId, "IndexPage", indexPage, "PageSize", pageSize),
                callback);
    }

    /** Params: Type, CustomerId, LocalItemId, OpState (1 like, 0 unlike), StoreId. */
    public void updateLike(int type, String customerId, String localItemId, int opState, int storeId,
                           JsonResponseCallback callback) {
        send("UpdateLike", params("Type", type, "CustomerId", customerId, "LocalItemId", localItemId,
                "OpState", opState, "StoreId", storeId), callback);
    }

    // ---- cart

    /** Params as given: CustomerId, ItemId, ItemType, StoreNo, StoreId, ItemCount, SkuId. */
    public void addToCart(Map<String, String> params, JsonResponseCallback callback) {
        // Map-based like the detail calls, so StoreNo, StoreId and ItemCount are whatever strings
        // the caller put in.
        send("AddToCart", params(params), callback);
    }

    /** Params: CustomerId, BusinessId, StoreId. */
    public void getShoppingCart(String customerId, String businessId, int storeId, JsonResponseCallback callback) {
        send("GetShoppingCart", params("CustomerId", customerId, "BusinessId", businessId, "StoreId", storeId),
                callback);
    }

    /** Params: CustomerId, CartItemIds (comma list), StoreId. */
    public void calcCart(String customerId, String cartItemIds, int storeId, JsonResponseCallback callback) {
        // CartItemIds is one comma-joined string, for example 11,12,15 for three cart rows; this
        // class does no joining and sends it as text.
        send("CalcCart", params("CustomerId", customerId, "CartItemIds", cartItemIds, "StoreId", storeId),
                callback);
    }

    /** Params: CustomerId, CartItemIds (comma list). */
    public void deleteCartItems(String customerId, String cartItemIds, JsonResponseCallback callback) {
        send("DeleteCartItems", params("CustomerId", customerId, "CartItemIds", cartItemIds), callback);
    }

    /** Params: CustomerId, CartItemId, ItemNum, StoreId. */
    public void updateCartItemNum(String customerId, String cartItemId, String itemNum, int storeId,
                                  JsonResponseCallback callback) {
        // itemNum is a String, so a count of 3 is sent as the text 3, while storeId is sent as a
        // number.
        send("UpdateCartItemNum", params("CustomerId", customerId, "CartItemId", cartItemId, "ItemNum", itemNum,
                "StoreId", storeId), callback);
    }

    /** Params: CustomerId, CartItemId, ItemNum, StoreId. */
    public void updateCartNum(String customerId, String cartItemId, String itemNum, int storeId,
                              JsonResponseCallback callback) {
        send("UpdateCartNum", params("CustomerId", customerId, "CartItemId", cartItemId, "ItemNum", itemNum,
                "StoreId", storeId), callback);
    }

    // ---- orders and payment

    /** Params: CustomerId, IndexPage, PageSize, DataType (8 returns, 9 refunds). */
    public void getOrderList(int customerId, int indexPage, int pageSize, int dataType,
                             JsonResponseCallback callback) {
        // dataType is forwarded unchanged; 8 and 9 are the values listed for the returns and
        // refunds lists.
        send("GetOrderList", params("CustomerId", customerId, "IndexPage", indexPage, "PageSize", pageSize,
                "DataType", dataType), callback);
    }

    /** Params: CustomerId, Tid, IsTabaoOrder. */
    public void getOrderDetail(String customerId, String tid, String isTabaoOrder, JsonResponseCallback callback) {
        // IsTabaoOrder is a String here but an int in the wait-pay and verify-code calls, so it is
        // text in this request and a number in those.
        send("GetOrderDetail", params("CustomerId", customerId, "Tid", tid, "IsTabaoOrder", isTabaoOrder),
                callback);
    }

    /** Params: CustomerId, IndexPage, PageSize. */
    public void queryStoreOrders(int customerId, int indexPage, int pageSize, JsonResponseCallback callback) {
        send("QueryStoreOrders", params("CustomerId", customerId, "IndexPage", indexPage, "PageSize", pageSize),
                callback);
    }

    /** Params: CustomerId, Tid. */
    public void cancelOrder(int customerId, String tid, JsonResponseCallback callback) {
        send("CancelOrder", params("CustomerId", customerId, "Tid", tid), callback);
    }

    /** Params: CustomerId, Tid. */
    public void getExpressList(int customerId, String tid, JsonResponseCallback callback) {
        send("GetExpressList", params("CustomerId", customerId, "Tid", tid), callback);
    }

    /** Params: CustomerId, OrderId, IsTabaoOrder. */
    public void getWaitPayOrderInfo(int customerId, String orderId, int isTabaoOrder,
                                    JsonResponseCallback callback) {
        send("GetWaitPayOrderInfo", params("CustomerId", customerId, "OrderId", orderId,
                "IsTabaoOrder", isTabaoOrder), callback);
    }

    /** Params: CustomerId, OrderId. */
    public void getBusinessPayMethod(int customerId, int orderId, JsonResponseCallback callback) {
        // Both ids are ints, so an order id held as text must be parsed by the caller first.
        send("GetBusinessPayMethod", params("CustomerId", customerId, "OrderId", orderId), callback);
    }

    /** Params: CustomerId, OrderId, IsTabaoOrder. */
    public void getAccountVerifyCode(int customerId, String orderId, int isTabaoOrder,
                                     JsonResponseCallback callback) {
        send("GetAccountVerifyCode", params("CustomerId", customerId, "OrderId", orderId,
                "IsTabaoOrder", isTabaoOrder), callback);
    }

    /** Params: CustomerId, OrderId, PayType (4 = balance only). */
    public void submitPayOrder(int customerId, int orderId, int payType, JsonResponseCallback callback) {
        send("SubmitPayOrder", params("CustomerId", customerId, "OrderId", orderId, "PayType", payType),
                callback);
    }

    /** Params: OrderId, OrderLogisticsId, PaymentType (1/5 Alipay, 2/6 WeChat). */
    public void getPaymentInfo(int orderId, int orderLogisticsId, int paymentType, JsonResponseCallback callback) {
        // PaymentType has two codes per payment channel, as listed; this method passes the int
        // through without mapping it.
        send("GetPaymentInfo", params("OrderId", orderId, "OrderLogisticsId", orderLogisticsId,
                "PaymentType", paymentType), callback);
    }

    /** Params: PayType (0 Alipay, 1 WeChat), OrderId. */
    public void getOrderPaymentInfo(int payType, String orderId, JsonResponseCallback callback) {
        // Uses its own codes, 0 and 1, which differ from the PaymentType codes of getPaymentInfo.
        // orderId is a String here.
        send("GetOrderPaymentInfo", params("PayType", payType, "OrderId", orderId), callback);
    }

    // ---- refunds and returns

    /** Params: CustomerId, QueryType, Id (the money id, goods id or account id). */
    public void getRefundAccount(String customerId, int queryType, String id, JsonResponseCallback callback) {
        // QueryType decides which of the three kinds of id Id holds; the same key carries all of
        // them.
        send("GetRefundAccount", params("CustomerId", customerId, "QueryType", queryType, "Id", id), callback);
    }

    /** Params: CustomerId. */
    public void getCustomerRefundAccount(String customerId, JsonResponseCallback callback) {
        send("GetCustomerRefundAccount", params("CustomerId", customerId), callback);
    }

    /** Params: CustomerId, ReasonType (0 goods return, 1 money refund). */
    public void getRefundReasons(int customerId, int reasonType, JsonResponseCallback callback) {
        send("GetRefundReasons", params("CustomerId", customerId, "ReasonType", reasonType), callback);
    }

    /** Params: CustomerId, Tid, GoodsId. */
    public void getRefundInfo(String customerId, String tid, String goodsId, JsonResponseCallback callback) {
        send("GetRefundInfo", params("CustomerId", customerId, "Tid", tid, "GoodsId", goodsId), callback);
    }

    /** Params: CustomerId, MoneyId. */
    public void getRefundOrderInfo(String customerId, String moneyId, JsonResponseCallback callback) {
        send("GetRefundOrderInfo", params("CustomerId", customerId, "MoneyId", moneyId), callback);
    }

    /** Params: CustomerId, MoneyId. */
    public void getRefundById(String customerId, String moneyId, JsonResponseCallback callback) {
        send("GetRefundById", params("CustomerId", customerId, "MoneyId", moneyId), callback);
    }

    /** Params: CustomerId, MoneyId. */
    public void getRefundByMoneyId(String customerId, String moneyId, JsonResponseCallback callback) {
        send("GetRefundByMoneyId", params("CustomerId", customerId, "MoneyId", moneyId), callback);
    }

    /** Params: CustomerId, GoodsId. */
    public void getOrderByGoodsId(String customerId, String goodsId, JsonResponseCallback callback) {
        send("GetOrderByGoodsId", params("CustomerId", customerId, "GoodsId", goodsId), callback);
    }

    /** Params: CustomerId, Tid, GoodsId. */
    public void getExpressInfo(String customerId, String tid, String goodsId, JsonResponseCallback callback) {
        send("GetExpressInfo", params("CustomerId", customerId, "Tid", tid, "GoodsId", goodsId), callback);
    }

    // ---- refund applications (the refund account travels as RefundAccount {accountType, alipayAccount,
    // alipayRealName, bankName, bankRealName, bankCardNo})

    private static JSONObject account(RefundAccountModel account) {
        // Converts the account to JSON through Gson, so Gson's field names become the nested keys.
        // A null account is replaced by a new empty RefundAccountModel, so RefundAccount is always
        // present.
        try {
            // Parsing Gson's output back into a JSONObject lets RefundAccount be nested as an
            // object instead of being sent as a quoted string.
            return new JSONObject(new Gson().toJson(account == null ? new RefundAccountModel() : account));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Params: CustomerId, Tid, ReasonId, Remark, RefundType ("0" new, "2" edit), MoneyId, RefundAccount. */
    public void applyRefundMoney(String customerId, String tid, String reasonId, String remark, String refundType,
                                 String moneyId, RefundAccountModel refundAccount, JsonResponseCallback callback) {
        // refundType is text, so the codes "0" and "2" are sent as JSON strings, not numbers.
        send("ApplyRefundMoney", params("CustomerId", customerId, "Tid", tid, "ReasonId", reasonId,
                "Remark", remark, "RefundType", refundType, "MoneyId", moneyId,
                "RefundAccount", account(refundAccount)), callback);
    }

    /**
     * Params: CustomerId, Tid, ReasonId, Remark, ItemOrderList ({"ItemInfo":[{itemOrderId, itemNum}]} text),
     * PicInfos (comma list of picture addresses), RefundType ("0" new, "2" edit), ReturnGoodsId, TmallShopId,
     * RefundAccount.
     */
    public void applyRefundGoods(int customerId, String tid, String reasonId, String remark, String itemOrderList,
                                 String picInfos, String refundType, String returnGoodsId, String tmallShopId,
                                 RefundAccountModel refundAccount, JsonResponseCallback callback) {
        // ItemOrderList arrives already serialised and is sent as a plain string, not as a nested
        // object; only RefundAccount is nested.
        send("ApplyRefundGoods", params("CustomerId", customerId, "Tid", tid, "ReasonId", reasonId,
                "Remark", remark, "ItemOrderList", itemOrderList, "PicInfos", picInfos, "RefundType", refundType,
                "ReturnGoodsId", returnGoodsId, "TmallShopId", tmallShopId,
                "RefundAccount", account(refundAccount)), callback);
    }

    /** Cancels a money refund. Params: CustomerId, Tid, ReasonId, Remark, RefundType ("1" cancel), MoneyId, RefundAccount. */
    public void cancelRefund(String customerId, String tid, String reasonId, String remark, String refundType,
                             String moneyId, RefundAccountModel refundAccount, JsonResponseCallback callback) {
        // Both overloads send CancelRefund and differ only in which keys they include. Java picks
        // between them by argument types: String customerId here, int in the goods form.
        send("CancelRefund", params("CustomerId", customerId, "Tid", tid, "ReasonId", reasonId, "Remark", remark,
                "RefundType", refundType, "MoneyId", moneyId, "RefundAccount", account(refundAccount)), callback);
    }

    /**
     * Cancels a goods return. Params: CustomerId, Tid, ReasonId, Remark, ItemOrderList, PicInfos,
     * RefundType ("1" cancel), ReturnGoodsId (the goods id), TmallShopId, RefundAccount.
     */
    public void cancelRefund(int customerId, String tid, String reasonId, String remark, String itemOrderList,
                             String picInfos, String refundType, String returnGoodsId, String tmallShopId,
                             RefundAccountModel refundAccount, JsonResponseCallback callback) {
        // The int customerId is what selects this overload at compile time.
        send("CancelRefund", params("CustomerId", customerId, "Tid", tid, "ReasonId", reasonId, "Remark", remark,
                "ItemOrderList", itemOrderList, "PicInfos", picInfos, "RefundType", refundType,
                "ReturnGoodsId", returnGoodsId, "TmallShopId", tmallShopId,
                "RefundAccount", account(refundAccount)), callback);
    }

    // ---- coupons

    /** Params: CustomerId, ListType (1 used/history, 2 overdue), CouponType, IndexPage, PageSize. */
    public void getCashAddValueCouponList(String customerId, int listType, int couponType, int indexPage,
                                          int pageSize, JsonResponseCallback callback) {
        // ListType's codes are separate from getCouponList's DataType codes; use the scheme of the
        // call being made.
        send("GetCashAddValueCouponList", params("CustomerId", customerId, "ListType", listType,
                "CouponType", couponType, "IndexPage", indexPage, "PageSize", pageSize), callback);
    }

    /** Params: CustomerId, DataType (0 current, 1 history), CouponType, IndexPage, PageSize. */
    public void getCouponList(String customerId, int dataType, int couponType, int indexPage, int pageSize,
                              JsonResponseCallback callback) {
        send("GetCouponList", params("CustomerId", customerId, "DataType", dataType, "CouponType", couponType,
                "IndexPage", indexPage, "PageSize", pageSize), callback);
    }

    /** Params: CustomerId, DataType, CouponType, IndexPage, PageSize. */
    public void requestCouponList(String customerId, int dataType, int couponType, int indexPage, int pageSize,
                                  JsonResponseCallback callback) {
        send("RequestCouponList", params("CustomerId", customerId, "DataType", dataType,
                "CouponType", couponType, "IndexPage", indexPage, "PageSize", pageSize), callback);
    }

    /** Params: CustomerId, IndexPage, PageSize. */
    public void getCashCouponList(String customerId, int indexPage, int pageSize, JsonResponseCallback callback) {
        send("GetCashCouponList", params("CustomerId", customerId, "IndexPage", indexPage, "PageSize", pageSize),
                callback);
    }

    /** Params: CustomerId, RecordId. */
    public void receiveCashCoupon(int customerId, String recordId, JsonResponseCallback callback) {
        send("ReceiveCashCoupon", params("CustomerId", customerId, "RecordId", recordId), callback);
    }

    /** Params: CustomerId, RecordId, Longitude, Latitude. */
    public void requestCouponDetail(int customerId, int recordId, double longitude, double latitude,
                                    JsonResponseCallback callback) {
        // recordId is an int here, while receiveCashCoupon takes it as a String. The coordinates
        // are doubles and must be finite.
        send("RequestCouponDetail", params("CustomerId", customerId, "RecordId", recordId,
                "Longitude", longitude, "Latitude", latitude), callback);
    }

    /** Params: CustomerId, CouponCode. */
    public void requestCouponBarCode(String customerId, String couponCode, JsonResponseCallback callback) {
        // couponCode goes out as text exactly as given, or empty when null.
        send("RequestCouponBarCode", params("CustomerId", customerId, "CouponCode", couponCode), callback);
    }
}
