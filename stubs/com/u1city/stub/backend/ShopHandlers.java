package com.u1city.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The backend stand-in's shop methods: stores, goods, cart, orders, payment, refunds and returns.
 *
 * Order status: 1 to pay, 2 cancelled, 3 to ship, 4 done, 5 shipped. Refund and return statuses
 * are the app's (util.OrderStatusHelper): refund 0 none, 3 applied, 1 refunded, 2 cancelled
 * (withdrawn or rejected, refundRejectReason says why); return -1 none, 0 applied, 1 agreed (send
 * the goods back), 2 goods sent back, 3 closed (withdrawn or rejected, refundRejectReason).
 */
class ShopHandlers extends Handlers {

    private final CustomerHandlers customers;

    ShopHandlers(Store store, CustomerHandlers customers) {
        super(store);
        this.customers = customers;
    }

    @Override
    void register(Map<String, BackendStub.Handler> map) {
        map.put("EasySupport.GetStoreListByBusinessId", this::storeList);
        map.put("EasySupport.GetStoreList", this::storeList);
        map.put("EasySupport.GetStoreSaleInfoList", req -> {
            JsonObject shop = store.find("stores", "storeId", req.str("StoreId"));
            return shop == null ? fail(REFUSED, "门店不存在")
                    : ok(obj("tmallShopStoreModel", storeView(shop, req), "total", 1), 1);
        });
        map.put("EasySupport.GetCollectStoreList", req -> {
            List<JsonObject> shops = new ArrayList<>();
            for (JsonObject f : store.where("favorites", "customerId", req.str("CustomerId"))) {
                JsonObject shop = store.find("stores", "storeId", Store.str(f, "storeId"));
                if (shop != null) {
                    JsonObject view = storeView(shop, req);
                    // a favourite store's row shows one picture (its logo)
                    JsonArray pictures = shop.getAsJsonArray("picUrl");
                    view.addProperty("picUrl", pictures == null || pictures.size() == 0 ? "" : pictures.get(0).getAsString());
                    shops.add(view);
                }
            }
            return page(shops, "myAddStoreList", req);
        });
        // the web page's like button on an item page: LoadId is the item, StoreType 1 like / 0 unlike
        map.put("EasySupport.FavorStore", req -> like(req, req.str("LoadId"), req.num("StoreType")));
        map.put("EasySupport.FavorBusiness", req -> favor(req, req.num("StoreId") > 0 ? req.str("StoreId") : req.str("BusinessId")));
        map.put("EasySupport.GetBusinessInfoByCode", this::businessByCode);

        // "全部" (id 0) first, and first among each category's sub-categories: no filter
        map.put("EasySupport.GetGoodsTypes", req -> {
            JsonArray types = new JsonArray();
            types.add(obj("id", 0, "name", "全部", "total", store.where("goods", "onSale", 1).size(), "subGoodsTypes", new JsonArray()));
            for (JsonObject type : objects(store.array("goodsTypes"))) {
                JsonObject view = type.deepCopy();
                view.addProperty("total", store.where("goods", "parentTypeId", Store.str(type, "id"), "onSale", 1).size());
                JsonArray subTypes = new JsonArray();
                subTypes.add(obj("id", 0, "name", "全部"));
                subTypes.addAll(view.getAsJsonArray("subGoodsTypes"));
                view.add("subGoodsTypes", subTypes);
                types.add(view);
            }
            return ok(obj("oneTypes", types));
        });
        map.put("EasySupport.GetGoodsList", req -> {
            List<JsonObject> goods = store.where("goods", "onSale", 1);
            goods.removeIf(g -> !typeMatches(g, "parentTypeId", req.str("ParentPid"))
                    || !typeMatches(g, "typeId", req.str("Pid")));
            BackendStub.Reply reply = page(goodsViews(sorted(goods, req), req.str("CustomerId")), "items", req);
            ((JsonObject) reply.result).add("advertisementApiListModels", array(store.where("banners", "place", "goods")));
            return reply;
        });
        map.put("EasySupport.SearchGoods", this::search);
        map.put("EasySupport.SearchShopGoods", this::search);
        map.put("EasySupport.GetItemDetail", this::itemDetail);
        map.put("EasySupport.CheckItemStock", req -> {
            JsonObject goods = store.find("goods", "localItemId", req.str("ItemId"));
            if (goods == null || Store.num(goods, "onSale") != 1) {
                return fail(INVALID, "商品已下架");
            }
            return quantity(goods, req.str("SkuId")) < Math.max(1, req.num("ItemCount"))
                    ? fail(REFUSED, "库存不足") : ok(obj("storeCount", quantity(goods, req.str("SkuId"))));
        });
        map.put("EasySupport.SetItemLike", req -> like(req, req.str("ItemId"), req.num("LikeNum")));
        map.put("EasySupport.LikeGoods", req -> like(req, req.str("LocalItemId"), req.num("Status")));
        map.put("EasySupport.UpdateLike", req -> like(req, req.str("LocalItemId"), req.num("OpState")));
        map.put("EasySupport.GetFavorGoodsList", req -> {
            List<JsonObject> liked = new ArrayList<>();
            for (JsonObject like : store.where("likes", "customerId", req.str("CustomerId"))) {
                JsonObject goods = store.find("goods", "localItemId", Store.str(like, "localItemId"));
                if (goods != null) {
                    liked.add(goods);
                }
            }
            return page(goodsViews(liked, req.str("CustomerId")), "localItems", req);
        });

        map.put("EasySupport.AddToCart", this::addToCart);
        map.put("EasySupport.GetShoppingCart", this::cart);
        map.put("EasySupport.GetCartCount", req -> customer(req) == null ? fail(REFUSED, "用户不存在")
                : ok(obj("cartCount", cartCount(req.str("CustomerId")))));
        map.put("EasySupport.UpdateCartNum", this::updateCart);
        map.put("EasySupport.UpdateCartItemNum", this::updateCart);
        map.put("EasySupport.DeleteCartItems", req -> {
            int removed = 0;
            for (String id : req.str("CartItemIds").split(",")) {
                JsonObject item = store.find("cart", "itemCartId", id.trim(), "customerId", req.str("CustomerId"));
                if (item != null) {
                    store.remove("cart", item);
                    removed++;
                }
            }
            return removed == 0 ? fail(REFUSED, "购物车里没有这些商品") : ok(obj("deleteNum", removed));
        });
        map.put("EasySupport.CalcCart", this::calcCart);

        map.put("EasySupport.GetOrderList", this::orderList);
        map.put("EasySupport.GetOrderDetail", req -> {
            JsonObject order = order(req, "Tid");
            return order == null ? fail(REFUSED, "订单不存在") : ok(wrap("orderList", orderView(order)), 1);
        });
        map.put("EasySupport.CancelOrder", req -> {
            JsonObject order = order(req, "Tid");
            if (order == null || Store.num(order, "orderStatus") != 1) {
                return fail(REFUSED, "该订单不能取消");
            }
            order.addProperty("orderStatus", 2);
            order.addProperty("status", "已取消");
            return ok(orderView(order));
        });
        map.put("EasySupport.GetExpressList", req -> {
            JsonObject order = order(req, "Tid");
            JsonElement list = order == null ? null : order.get("expressList");
            return ok(obj("expressList", list == null ? new JsonArray() : list));
        });
        map.put("EasySupport.QueryStoreOrders", list("storeOrders", "storeOrderList", "CustomerId=customerId"));

        map.put("EasySupport.GetBusinessPayMethod", req -> {
            JsonObject b = store.one("business");
            return ok(obj("enableAlipay", b.get("enableAlipay"), "enableWechatpay", b.get("enableWechatpay"),
                    "enableAccountBalance", b.get("enableAccountBalance")));
        });
        map.put("EasySupport.GetWaitPayOrderInfo", req -> {
            JsonObject order = order(req, "OrderId");
            JsonObject customer = customer(req);
            BackendStub.Reply refusal = payable(order, customer);
            if (refusal != null) {
                return refusal;
            }
            double payment = Store.dbl(order, "payment");
            double balance = Store.dbl(customer, "accountAmount");
            return ok(obj("payment", payment, "accountAmount", balance, "extraAmount", Math.max(0, payment - balance),
                    "itemNum", itemNum(order)));
        });
        map.put("EasySupport.GetAccountVerifyCode", req -> {
            JsonObject customer = customer(req);
            return customer == null ? fail(REFUSED, "用户不存在")
                    : ok(obj("checkCode", customers.issueCode(Store.str(customer, "mobile"))));
        });
        map.put("EasySupport.SubmitPayOrder", this::submitPay);
        map.put("EasySupport.GetPaymentInfo", req -> paymentInfo(req.str("OrderId")));
        map.put("EasySupport.GetOrderPaymentInfo", req -> paymentInfo(req.str("OrderId")));

        map.put("EasySupport.GetRefundReasons", list("refundReasons", "refundResonList", "ReasonType=reasonType"));
        map.put("EasySupport.GetCustomerRefundAccount", req -> ok(account(req.str("CustomerId"), null)));
        map.put("EasySupport.GetRefundAccount", req -> {
            JsonObject record = req.num("QueryType") == 1 ? store.find("refunds", "moneyId", req.str("Id"))
                    : store.find("returns", "goodsId", req.str("Id"));
            return ok(account(req.str("CustomerId"), record));
        });
        map.put("EasySupport.ApplyRefundMoney", this::applyRefundMoney);
        map.put("EasySupport.ApplyRefundGoods", this::applyRefundGoods);
        map.put("EasySupport.CancelRefund", this::cancelRefund);
        map.put("EasySupport.GetRefundInfo", req -> {
            JsonObject record = req.has("GoodsId") && req.num("GoodsId") > 0
                    ? store.find("returns", "goodsId", req.str("GoodsId"), "customerId", req.str("CustomerId"))
                    : store.find("refunds", "tid", req.str("Tid"), "customerId", req.str("CustomerId"));
            return record == null ? fail(REFUSED, "没有售后记录")
                    : ok(req.num("GoodsId") > 0 ? returnRefundView(record) : expressView(record));
        });
        BackendStub.Handler byMoneyId = req -> {
            JsonObject refund = store.find("refunds", "moneyId", req.str("MoneyId"), "customerId", req.str("CustomerId"));
            return refund == null ? fail(REFUSED, "没有退款记录") : ok(wrap("orderList", recordView(refund)), 1);
        };
        map.put("EasySupport.GetRefundOrderInfo", byMoneyId);
        // the return screen's look-up by a refund: the return of the refund's order, if it has one
        map.put("EasySupport.GetRefundById", req -> {
            JsonObject refund = store.find("refunds", "moneyId", req.str("MoneyId"), "customerId", req.str("CustomerId"));
            JsonObject order = refund == null ? null : store.find("orders", "tid", Store.str(refund, "tid"));
            JsonObject ret = order == null ? null : store.find("returns", "goodsId", Store.str(order, "goodsId"));
            return ret == null ? byMoneyId.handle(req) : ok(wrap("orderList", recordView(ret)), 1);
        });
        map.put("EasySupport.GetRefundByMoneyId", byMoneyId);
        map.put("EasySupport.GetOrderByGoodsId", req -> {
            JsonObject ret = store.find("returns", "goodsId", req.str("GoodsId"), "customerId", req.str("CustomerId"));
            return ret == null ? fail(REFUSED, "没有退货记录") : ok(wrap("orderList", recordView(ret)), 1);
        });
        map.put("EasySupport.GetExpressInfo", req -> {
            JsonObject ret = store.find("returns", "goodsId", req.str("GoodsId"), "customerId", req.str("CustomerId"));
            return ret == null ? fail(REFUSED, "没有退货记录") : ok(expressView(ret));
        });
        map.put("EasySupport.SubmitReturnExpress", this::submitReturnExpress);
    }

    // ---- stores

    private BackendStub.Reply storeList(Req req) {
        List<String> only = new ArrayList<>();
        JsonObject coupon = req.has("RecordId") ? store.find("coupons", "recordId", req.str("RecordId")) : null;
        if (coupon != null && coupon.has("storeIds")) {
            for (JsonElement id : coupon.getAsJsonArray("storeIds")) {
                only.add(id.getAsString());
            }
        }
        List<JsonObject> shops = new ArrayList<>();
        for (JsonObject shop : store.where("stores")) {
            if ((!req.has("BusinessId") || Store.same(shop.get("businessId"), req.str("BusinessId")))
                    && (only.isEmpty() || only.contains(Store.str(shop, "storeId")))) {
                shops.add(storeView(shop, req));
            }
        }
        shops.sort(Comparator.comparingDouble(s -> Store.dbl(s, "distance")));
        return page(shops, "storeList", req);
    }

    private BackendStub.Reply favor(Req req, String storeId) {
        JsonObject existing = store.find("favorites", "customerId", req.str("CustomerId"), "storeId", storeId);
        if (req.num("StoreType") == 1 && existing == null) {
            store.add("favorites", obj("customerId", req.str("CustomerId"), "storeId", storeId));
        } else if (req.num("StoreType") == 0 && existing != null) {
            store.remove("favorites", existing);
        }
        return ok(obj("favorCount", store.where("favorites", "customerId", req.str("CustomerId")).size()));
    }

    private BackendStub.Reply businessByCode(Req req) {
        JsonObject business = store.one("business");
        String code = req.str("Code");
        JsonObject guider = store.find("guiders", "guiderCode", code);
        JsonObject shop = guider != null ? store.find("stores", "storeId", Store.str(guider, "guiderStoreId"))
                : store.find("stores", "storeNo", code);
        if (shop == null && guider == null) {
            // the 6-digit code typed on the add-store keypad
            shop = store.find("stores", "storeCode", code);
        }
        if (shop == null && !code.equalsIgnoreCase(Store.str(business, "businessCode"))) {
            return fail(REFUSED, "没有找到该店铺");
        }
        if (shop == null) {
            shop = store.where("stores").get(0);
        }
        JsonObject customer = customer(req);
        boolean added = customer != null && store.find("favorites", "customerId", req.str("CustomerId"),
                "storeId", Store.str(shop, "storeId")) != null;
        JsonObject answer = obj("isAdd", added ? 1 : 0, "tmallShopId", business.get("tmallShopId"),
                "tmallShopName", business.get("tmallShopName"), "tmallShopLogo", business.get("tmallShopLogo"),
                "tmallShopSignature", business.get("tmallShopSignature"), "storeId", Store.num(shop, "storeId"));
        // a guide's code also names the guide and the guide's business (the guide-code screen shows them)
        return ok(guider == null ? answer
                : merge(merge(guider, obj("businessName", business.get("businessName"))), answer));
    }

    // ---- goods

    private static boolean typeMatches(JsonObject goods, String key, String wanted) {
        return wanted.isEmpty() || wanted.equals("0") || wanted.equals("-1") || Store.same(goods.get(key), wanted);
    }

    /** OrderType 1 newest, 2 most liked, 3 cheapest, 4 dearest; OrderTypeIndex 1 reverses. */
    private static List<JsonObject> sorted(List<JsonObject> goods, Req req) {
        Comparator<JsonObject> order;
        switch (req.num("OrderType")) {
            case 1: order = Comparator.comparing((JsonObject g) -> Store.str(g, "created")).reversed(); break;
            case 2: order = Comparator.comparingInt((JsonObject g) -> Store.num(g, "likeNum")).reversed(); break;
            case 3: order = Comparator.comparingDouble(g -> Store.dbl(g, "memberPrice")); break;
            case 4: order = Comparator.comparingDouble((JsonObject g) -> Store.dbl(g, "memberPrice")).reversed(); break;
            default: order = Comparator.comparingInt(g -> Store.num(g, "localItemId"));
        }
        List<JsonObject> list = new ArrayList<>(goods);
        list.sort(req.num("OrderTypeIndex") == 1 ? order.reversed() : order);
        return list;
    }

    private BackendStub.Reply search(Req req) {
        String word = req.str("KeyWord");
        List<JsonObject> goods = store.where("goods", "onSale", 1);
        goods.removeIf(g -> !Store.str(g, "title").contains(word)
                || !typeMatches(g, "parentTypeId", req.str("ParentTypeId"))
                || !typeMatches(g, "typeId", req.str("ChildTypeId")));
        return page(goodsViews(searchSorted(goods, req), req.str("CustomerId")), "localItems", req);
    }

    /** The search's OrderType: 1 price (OrderTypeIndex 0 dearest first, 1 cheapest first), 2 sales, 3 likes. */
    private static List<JsonObject> searchSorted(List<JsonObject> goods, Req req) {
        Comparator<JsonObject> order;
        switch (req.num("OrderType")) {
            case 1:
                order = Comparator.comparingDouble(g -> Store.dbl(g, "memberPrice"));
                if (req.num("OrderTypeIndex") == 0) {
                    order = order.reversed();
                }
                break;
            case 2: order = Comparator.comparingInt((JsonObject g) -> Store.num(g, "saleNum")).reversed(); break;
            case 3: order = Comparator.comparingInt((JsonObject g) -> Store.num(g, "likeNum")).reversed(); break;
            default: order = Comparator.comparingInt(g -> Store.num(g, "localItemId"));
        }
        List<JsonObject> list = new ArrayList<>(goods);
        list.sort(order);
        return list;
    }

    private BackendStub.Reply itemDetail(Req req) {
        JsonObject goods = store.find("goods", "localItemId", req.str("ItemId"));
        if (goods == null) {
            return fail(REFUSED, "商品不存在");
        }
        JsonObject business = store.one("business");
        JsonObject view = goodsView(goods, req.str("CustomerId"));
        int count = 0;
        for (JsonObject sku : objects(goods.getAsJsonArray("itemInfoList"))) {
            count += Store.num(sku, "quantity");
        }
        JsonArray shops = new JsonArray();
        for (JsonObject shop : store.where("stores")) {
            shops.add(storeView(shop, req));
        }
        view.addProperty("storeCount", count);
        view.addProperty("totalStoreCount", shops.size());
        view.add("storeList", shops);
        view.add("businessId", business.get("businessId"));
        view.add("businessName", business.get("businessName"));
        view.add("businessLogo", business.get("businessLogo"));
        view.addProperty("price", String.format("%.2f", Store.dbl(goods, "price")));
        view.addProperty("memberPrice", String.format("%.2f", Store.dbl(goods, "memberPrice")));
        return Store.num(goods, "onSale") == 1 ? ok(view) : fail(INVALID, "商品已下架", view);
    }

    /** The stock of a goods' sku (the only sku when skuId is empty or unknown). */
    private static int quantity(JsonObject goods, String skuId) {
        JsonObject sku = sku(goods, skuId);
        return sku == null ? 0 : Store.num(sku, "quantity");
    }

    private static JsonObject sku(JsonObject goods, String skuId) {
        List<JsonObject> skus = objects(goods.getAsJsonArray("itemInfoList"));
        for (JsonObject sku : skus) {
            if (Store.str(sku, "skuId").equals(skuId)) {
                return sku;
            }
        }
        return skus.size() == 1 ? skus.get(0) : null;
    }

    private BackendStub.Reply like(Req req, String itemId, int state) {
        JsonObject goods = store.find("goods", "localItemId", itemId);
        if (goods == null || customer(req) == null) {
            return fail(REFUSED, "商品或用户不存在");
        }
        JsonObject like = store.find("likes", "customerId", req.str("CustomerId"), "localItemId", itemId);
        if (state == 1 && like == null) {
            store.add("likes", obj("customerId", req.str("CustomerId"), "localItemId", itemId));
            goods.addProperty("likeNum", Store.num(goods, "likeNum") + 1);
        } else if (state == 0 && like != null) {
            store.remove("likes", like);
            goods.addProperty("likeNum", Math.max(0, Store.num(goods, "likeNum") - 1));
        }
        return ok(obj("hasLike", state == 1 ? 1 : 0, "likeNum", Store.num(goods, "likeNum")));
    }

    // ---- cart

    private BackendStub.Reply addToCart(Req req) {
        JsonObject goods = store.find("goods", "localItemId", req.str("ItemId"));
        if (goods == null || Store.num(goods, "onSale") != 1) {
            return fail(INVALID, "商品已下架");
        }
        if (customer(req) == null) {
            return fail(REFUSED, "用户不存在");
        }
        JsonObject sku = sku(goods, req.str("SkuId"));
        String skuId = sku == null ? req.str("SkuId") : Store.str(sku, "skuId");
        int count = Math.max(1, req.num("ItemCount"));
        JsonObject item = store.find("cart", "customerId", req.str("CustomerId"), "localItemId", req.str("ItemId"), "skuId", skuId);
        int total = count + (item == null ? 0 : Store.num(item, "itemNum"));
        if (quantity(goods, skuId) < total) {
            return fail(REFUSED, "库存不足");
        }
        if (item == null) {
            item = obj("itemCartId", String.valueOf(store.nextId("cart", "itemCartId")), "customerId", req.str("CustomerId"),
                    "localItemId", req.str("ItemId"), "skuId", skuId, "storeId", req.str("StoreId"));
            store.add("cart", item);
        }
        item.addProperty("itemNum", total);
        item.addProperty("memberPrice", String.format("%.2f", Store.dbl(sku == null ? goods : sku, "memberPrice")));
        return ok(obj("itemCartId", Store.str(item, "itemCartId"), "cartNum", cartCount(req.str("CustomerId"))));
    }

    private int cartCount(String customerId) {
        int n = 0;
        for (JsonObject item : store.where("cart", "customerId", customerId)) {
            n += Store.num(item, "itemNum");
        }
        return n;
    }

    /** A cart record as ShoppingCartGoodsInfoModel, joined with its goods. */
    private JsonObject cartView(JsonObject item) {
        JsonObject goods = store.find("goods", "localItemId", Store.str(item, "localItemId"));
        JsonObject sku = sku(goods, Store.str(item, "skuId"));
        String prop = goods.getAsJsonArray("skuProps").size() == 0 || sku == null ? ""
                : Store.str(goods.getAsJsonArray("skuProps").get(0).getAsJsonObject(), "propName") + ":" + Store.str(sku, "name");
        int num = Store.num(item, "itemNum");
        int limit = Store.num(goods, "limitQuantity");
        double memberPrice = Store.dbl(sku == null ? goods : sku, "memberPrice");
        return obj("itemCartId", Store.str(item, "itemCartId"), "localItemId", Store.str(goods, "localItemId"),
                "itemType", Store.str(goods, "itemType"), "title", Store.str(goods, "title"), "picUrl", Store.str(goods, "picUrl"),
                "skuProperty", prop, "itemNum", String.valueOf(num), "storeCount", String.valueOf(quantity(goods, Store.str(item, "skuId"))),
                "onSale", Store.str(goods, "onSale"), "memberPrice", String.format("%.2f", memberPrice),
                "itemSaveAmount", String.format("%.2f", Store.dbl(goods, "price") - memberPrice),
                "taxRate", Store.dbl(goods, "taxRate"), "limitItemNum", limit, "isPromotion", Store.num(goods, "isPromotion"),
                "isCrossBorderProduct", Store.num(goods, "isCrossBorderProduct"), "isOverLimitItemNum", limit > 0 && num > limit ? 1 : 0,
                "couponList", couponNames(goods));
    }

    private static JsonArray couponNames(JsonObject goods) {
        JsonArray list = new JsonArray();
        for (JsonObject c : objects(goods.getAsJsonArray("couponList"))) {
            list.add(obj("couponName", Store.str(c, "couponName"), "couponNum", "1"));
        }
        return list;
    }

    private BackendStub.Reply cart(Req req) {
        JsonObject business = store.one("business");
        JsonArray items = new JsonArray();
        for (JsonObject item : store.where("cart", "customerId", req.str("CustomerId"))) {
            items.add(cartView(item));
        }
        return ok(obj("isCrossBorderBusiness", business.get("isCrossBorderBusiness"), "businessName", business.get("businessName"),
                "exemptionAmount", business.get("exemptionAmount"), "maxCrossBorderProductAmount",
                business.get("maxCrossBorderProductAmount"), "cartItemList", items), items.size());
    }

    private BackendStub.Reply updateCart(Req req) {
        JsonObject item = store.find("cart", "itemCartId", req.str("CartItemId"), "customerId", req.str("CustomerId"));
        JsonObject goods = item == null ? null : store.find("goods", "localItemId", Store.str(item, "localItemId"));
        if (goods == null || Store.num(goods, "onSale") != 1) {
            return fail(INVALID, "商品已失效");
        }
        int num = req.num("ItemNum");
        if (num < 1 || num > quantity(goods, Store.str(item, "skuId"))) {
            return fail(REFUSED, "库存不足", cartView(item));
        }
        item.addProperty("itemNum", num);
        return ok(cartView(item));
    }

    /** Checks the chosen cart items: "002" off sale, "001" stock short or over the limit, "003" price changed. */
    private BackendStub.Reply calcCart(Req req) {
        JsonArray offSale = new JsonArray();
        JsonArray lacking = new JsonArray();
        JsonArray changed = new JsonArray();
        int itemType = 0;
        for (String id : req.str("CartItemIds").split(",")) {
            JsonObject item = store.find("cart", "itemCartId", id.trim(), "customerId", req.str("CustomerId"));
            if (item == null) {
                continue;
            }
            JsonObject view = cartView(item);
            itemType = Math.max(itemType, Store.num(view, "itemType"));
            if (Store.num(view, "onSale") != 1) {
                offSale.add(view);
            } else if (Store.num(view, "storeCount") < Store.num(view, "itemNum") || Store.num(view, "isOverLimitItemNum") == 1) {
                lacking.add(view);
            } else if (item.has("memberPrice") && !Store.str(item, "memberPrice").equals(Store.str(view, "memberPrice"))) {
                changed.add(view);
            }
        }
        if (offSale.size() > 0) {
            return fail(INVALID, "有商品已下架", obj("cartItemList", offSale));
        }
        if (lacking.size() > 0) {
            return fail(REFUSED, "有商品库存不足", obj("cartItemList", lacking));
        }
        if (changed.size() > 0) {
            // told once: the cart now holds the new prices
            for (JsonObject view : objects(changed)) {
                store.find("cart", "itemCartId", Store.str(view, "itemCartId")).addProperty("memberPrice", Store.str(view, "memberPrice"));
            }
            return fail(EXPIRED, "有商品价格变动", obj("cartItemList", changed));
        }
        return ok(obj("itemType", itemType, "cartItemIds", req.str("CartItemIds")));
    }

    // ---- orders and payment

    private JsonObject order(Req req, String idKey) {
        return store.find("orders", "tid", req.str(idKey), "customerId", req.str("CustomerId"));
    }

    private JsonObject orderView(JsonObject order) {
        JsonObject view = merge(store.one("orderDefaults"), order);
        view.addProperty("totalItemNum", itemNum(order));
        if (Store.str(view, "taobaoTradeId").isEmpty()) {
            // the shop's own order number, as paymentInfo's orderNo
            view.addProperty("taobaoTradeId", "NO" + Store.str(order, "tid"));
        }
        return view;
    }

    private static int itemNum(JsonObject order) {
        int n = 0;
        for (JsonObject item : objects(order.getAsJsonArray("itemList"))) {
            n += Store.num(item, "num");
        }
        return n;
    }

    /** A refund or return record over its order, as OrderModel reads it. */
    private JsonObject recordView(JsonObject record) {
        JsonObject own = record.deepCopy();
        for (String key : new String[] {"expressName", "expressNo", "remark", "receiverName", "receiverMobile",
                "receiverAddress", "receiverRemark", "items", "account"}) {
            own.remove(key);
        }
        return expressView(own);
    }

    /** A record over its order with all its keys; a return's are also ExpressInfoModel's. */
    private JsonObject expressView(JsonObject record) {
        JsonObject order = store.find("orders", "tid", Store.str(record, "tid"));
        return merge(order == null ? store.one("orderDefaults") : orderView(order), record);
    }

    /** DataType 0 all, 8 returns, 9 refunds, any other the order status. */
    private BackendStub.Reply orderList(Req req) {
        int type = req.num("DataType");
        List<JsonObject> list = new ArrayList<>();
        if (type == 8 || type == 9) {
            for (JsonObject r : store.where(type == 8 ? "returns" : "refunds", "customerId", req.str("CustomerId"))) {
                list.add(recordView(r));
            }
            list.sort(Comparator.comparing((JsonObject o) -> Store.str(o, "applyTime")).reversed());
        } else {
            for (JsonObject o : store.where("orders", "customerId", req.str("CustomerId"))) {
                if (type == 0 || Store.num(o, "orderStatus") == type) {
                    list.add(orderView(o));
                }
            }
            list.sort(Comparator.comparing((JsonObject o) -> Store.str(o, "createDate")).reversed());
        }
        return page(list, "orderList", req);
    }

    /** null when the order can be paid, else the refusal: not payable, or "004" past 3 days. */
    private static BackendStub.Reply payable(JsonObject order, JsonObject customer) {
        if (order == null || customer == null || Store.num(order, "orderStatus") != 1) {
            return fail(REFUSED, "该订单不是待付款订单");
        }
        if (Store.str(order, "createDate").compareTo(LocalDate.now().minusDays(3).toString()) < 0) {
            return fail(CLOSED, "订单已超过付款期限");
        }
        return null;
    }

    /**
     * PayType 4 pays from the balance (needs the code sent by GetAccountVerifyCode); the others go
     * on to Alipay or WeChat, whose stand-ins answer unpaid, so the order stays unpaid.
     */
    private BackendStub.Reply submitPay(Req req) {
        JsonObject order = order(req, "OrderId");
        JsonObject customer = customer(req);
        BackendStub.Reply refusal = payable(order, customer);
        if (refusal != null) {
            return refusal;
        }
        if (req.num("PayType") == 4) {
            double payment = Store.dbl(order, "payment");
            double balance = Store.dbl(customer, "accountAmount");
            if (balance < payment) {
                return fail(EXPIRED, "账户余额不足");
            }
            if (!customers.checkCode(Store.str(customer, "mobile"), req)) {
                return fail(EXPIRED, "验证码错误");
            }
            customer.addProperty("accountAmount", balance - payment);
            order.addProperty("accountAmount", payment);
            order.addProperty("orderStatus", 3);
            order.addProperty("status", "待发货");
            customers.message(Store.str(customer, "customerId"), "trade", "订单" + Store.str(order, "tid") + "支付成功");
        }
        return ok(obj("orderId", Store.str(order, "tid"), "payType", req.num("PayType")));
    }

    /** Third-party pay data; the credentials are encrypted as Cryptogram.crypt decrypts them. */
    private BackendStub.Reply paymentInfo(String orderId) {
        JsonObject order = store.find("orders", "tid", orderId);
        if (order == null || Store.num(order, "orderStatus") != 1) {
            return fail(REFUSED, "该订单不是待付款订单");
        }
        JsonObject business = store.one("business");
        JsonObject customer = store.find("customers", "customerId", Store.str(order, "customerId"));
        String mobile = Store.str(customer, "mobile");
        String key = Store.str(business, "tmallShopId") + orderId + Store.str(customer, "customerId")
                + mobile.substring(Math.max(0, mobile.length() - 4));
        JsonObject info = obj("orderId", orderId, "orderNo", "NO" + orderId, "title", Store.str(business, "businessName") + "订单",
                "description", "订单编号:" + orderId, "num", itemNum(order),
                "orderPrice", Store.dbl(order, "payment") - Store.dbl(order, "accountAmount"),
                "tmallShopId", Store.str(business, "tmallShopId"), "notifyUrl", Store.str(business, "notifyUrl"));
        for (Map.Entry<String, JsonElement> e : business.getAsJsonObject("payCredentials").entrySet()) {
            info.addProperty(e.getKey(), encrypt(key, e.getValue().getAsString()));
        }
        info.add("appId", info.get("appid"));
        return ok(info);
    }

    private static String encrypt(String key, String text) {
        try {
            byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- refunds and returns

    /** The account kept on a refund/return record, else the customer's own. */
    private JsonObject account(String customerId, JsonObject record) {
        if (record != null && record.has("account")) {
            return record.getAsJsonObject("account");
        }
        JsonObject own = store.find("refundAccounts", "customerId", customerId);
        return own != null ? own : obj("customerId", customerId, "accountType", 0);
    }

    /** Keeps the RefundAccount the request carries as the customer's own and returns it. */
    private JsonObject saveAccount(Req req) {
        JsonObject account = merge(req.obj("RefundAccount"), obj("customerId", req.str("CustomerId")));
        if (Store.num(account, "accountType") > 0) {
            JsonObject own = store.find("refundAccounts", "customerId", req.str("CustomerId"));
            if (own != null) {
                store.remove("refundAccounts", own);
            }
            store.add("refundAccounts", account);
        }
        return account;
    }

    private String reasonText(Req req) {
        JsonObject reason = store.find("refundReasons", "reasonId", req.str("ReasonId"));
        return reason == null ? "" : Store.str(reason, "reasonRemark");
    }

    /** RefundType "0" applies for a refund of a paid, unshipped order; "2" edits the application. */
    private BackendStub.Reply applyRefundMoney(Req req) {
        JsonObject order = order(req, "Tid");
        if (order == null) {
            return fail(REFUSED, "订单不存在");
        }
        JsonObject refund;
        if (req.num("RefundType") == 2) {
            refund = store.find("refunds", "moneyId", req.str("MoneyId"), "customerId", req.str("CustomerId"));
            if (refund == null) {
                return fail(REFUSED, "退款申请不存在");
            }
        } else {
            if (Store.num(order, "orderStatus") != 3 || Arrays.asList(3, 1).contains(Store.num(merge(store.one("orderDefaults"), order), "refundStatus"))) {
                return fail(REFUSED, "该订单不能申请退款");
            }
            refund = obj("moneyId", String.valueOf(store.nextId("refunds", "moneyId")), "tid", Store.str(order, "tid"),
                    "customerId", req.str("CustomerId"), "refundMoney", Store.str(order, "payment"), "refundRejectReason", "");
            store.add("refunds", refund);
        }
        put(refund, "refundStatus", 3);
        // A reason the list does not hold (a pay-fail cancellation's own) keeps the text on record.
        if (!reasonText(req).isEmpty() || !refund.has("refundReason")) {
            put(refund, "reasonId", req.num("ReasonId"));
            put(refund, "refundReason", reasonText(req));
        }
        put(refund, "refundRemark", req.str("Remark"));
        put(refund, "applyTime", now());
        refund.add("account", saveAccount(req));
        order.addProperty("moneyId", Store.str(refund, "moneyId"));
        order.addProperty("refundStatus", 3);
        return ok(obj("moneyId", Store.str(refund, "moneyId")));
    }

    /** Applies for (RefundType "0") or edits ("2") the return of some of a shipped order's goods. */
    private BackendStub.Reply applyRefundGoods(Req req) {
        JsonObject order = order(req, "Tid");
        if (order == null || Store.num(order, "orderStatus") < 4) {
            return fail(REFUSED, "该订单不能申请退货");
        }
        // An edited return gives its units back before what can still be returned is counted.
        JsonObject edited = null;
        if (req.num("RefundType") == 2) {
            edited = store.find("returns", "goodsId", req.str("ReturnGoodsId"), "customerId", req.str("CustomerId"));
            if (edited == null) {
                return fail(REFUSED, "退货申请不存在");
            }
            returnItems(order, edited, -1);
        }
        JsonArray items = new JsonArray();
        double money = 0;
        String list = req.str("ItemOrderList");
        JsonElement parsed = list.isEmpty() ? new JsonObject() : JsonParser.parseString(list);
        JsonArray wanted = parsed.isJsonObject() && parsed.getAsJsonObject().has("ItemInfo")
                ? parsed.getAsJsonObject().getAsJsonArray("ItemInfo") : new JsonArray();
        for (JsonObject w : objects(wanted)) {
            for (JsonObject item : objects(order.getAsJsonArray("itemList"))) {
                if (Store.str(item, "itemOrderId").equals(Store.str(w, "itemOrderId"))) {
                    int num = Math.min(Store.num(w, "itemNum"), Store.num(item, "num") - Store.num(item, "returnNum"));
                    if (num > 0) {
                        items.add(obj("itemOrderId", Store.str(item, "itemOrderId"), "itemNum", num));
                        money += num * (Store.dbl(item, "productPrice") - Store.dbl(item, "avgCouponDiscountFee"));
                    }
                }
            }
        }
        if (items.size() == 0) {
            if (edited != null) {
                returnItems(order, edited, 1);
            }
            return fail(REFUSED, "请选择要退的商品");
        }
        JsonObject ret = edited;
        if (ret == null) {
            ret = obj("goodsId", String.valueOf(store.nextId("returns", "goodsId")), "tid", Store.str(order, "tid"),
                    "customerId", req.str("CustomerId"), "expressName", "", "expressNo", "", "remark", "",
                    "receiverName", "西湖店售后", "receiverMobile", "0571-88880001", "receiverAddress", "杭州市西湖区文三路100号",
                    "receiverRemark", "请附上订单号");
            store.add("returns", ret);
        }
        JsonArray pics = new JsonArray();
        for (String pic : req.str("PicInfos").split(",")) {
            if (!pic.trim().isEmpty()) {
                pics.add(pic.trim());
            }
        }
        put(ret, "returnGoodsStatus", 0);
        put(ret, "backMoney", String.format("%.2f", money));
        put(ret, "reasonId", req.num("ReasonId"));
        put(ret, "backReason", reasonText(req));
        put(ret, "backRemark", req.str("Remark"));
        put(ret, "applyTime", now());
        ret.add("picInfoList", pics);
        ret.add("items", items);
        ret.add("account", saveAccount(req));
        returnItems(order, ret, 1);
        order.addProperty("goodsId", Store.str(ret, "goodsId"));
        order.addProperty("returnGoodsStatus", 0);
        return ok(obj("goodsId", Store.str(ret, "goodsId")));
    }

    /** Adds (sign 1) or gives back (-1) a return's item counts to the order's returnNum. */
    private static void returnItems(JsonObject order, JsonObject ret, int sign) {
        for (JsonObject w : objects(ret.getAsJsonArray("items"))) {
            for (JsonObject item : objects(order.getAsJsonArray("itemList"))) {
                if (Store.str(item, "itemOrderId").equals(Store.str(w, "itemOrderId"))) {
                    item.addProperty("returnNum", Math.max(0, Store.num(item, "returnNum") + sign * Store.num(w, "itemNum")));
                }
            }
        }
    }

    /** Withdraws a refund (MoneyId) or a return (ReturnGoodsId). */
    private BackendStub.Reply cancelRefund(Req req) {
        JsonObject order = order(req, "Tid");
        if (req.num("ReturnGoodsId") > 0) {
            JsonObject ret = store.find("returns", "goodsId", req.str("ReturnGoodsId"), "customerId", req.str("CustomerId"));
            if (ret == null || Store.num(ret, "returnGoodsStatus") != 0) {
                return fail(REFUSED, "该退货申请不能撤销");
            }
            ret.addProperty("returnGoodsStatus", 3);
            ret.addProperty("refundRejectReason", "买家取消退货");
            JsonObject returnOrder = store.find("orders", "tid", Store.str(ret, "tid"));
            returnItems(returnOrder, ret, -1);
            returnOrder.addProperty("returnGoodsStatus", 3);
            // the return detail shows the envelope's Message, the refund detail the Result
            return new BackendStub.Reply(OK, "退货申请已撤销", new JsonPrimitive("退货申请已撤销"), 0);
        }
        JsonObject refund = store.find("refunds", "moneyId", req.str("MoneyId"), "customerId", req.str("CustomerId"));
        if (refund == null || Store.num(refund, "refundStatus") != 3) {
            return fail(REFUSED, "该退款申请不能撤销");
        }
        refund.addProperty("refundStatus", 2);
        refund.addProperty("refundRejectReason", "买家撤销退款申请");
        JsonObject refundOrder = order != null ? order : store.find("orders", "tid", Store.str(refund, "tid"));
        refundOrder.addProperty("refundStatus", 2);
        return ok(new JsonPrimitive("退款申请已撤销"));
    }

    /** A return as its refund record: the return's money, reason and remark; refunding (3) once the goods are back. */
    private JsonObject returnRefundView(JsonObject ret) {
        JsonObject view = expressView(ret);
        view.addProperty("refundMoney", Store.str(ret, "backMoney"));
        view.addProperty("refundReason", Store.str(ret, "backReason"));
        view.addProperty("refundRemark", Store.str(ret, "backRemark"));
        view.addProperty("refundStatus", Store.num(ret, "returnGoodsStatus") == 2 ? 3 : 0);
        return view;
    }

    /** Keeps the courier and tracking number of an agreed return (status 1): GoodsId, ExpressName, ExpressNo, Remark. */
    private BackendStub.Reply submitReturnExpress(Req req) {
        JsonObject ret = store.find("returns", "goodsId", req.str("GoodsId"), "customerId", req.str("CustomerId"));
        if (ret == null || Store.num(ret, "returnGoodsStatus") != 1) {
            return fail(REFUSED, "该退货申请不能填写快递");
        }
        if (!req.has("ExpressName") || !req.has("ExpressNo")) {
            return fail(REFUSED, "请填写快递公司和快递单号");
        }
        ret.addProperty("expressName", req.str("ExpressName"));
        ret.addProperty("expressNo", req.str("ExpressNo"));
        ret.addProperty("remark", req.str("Remark"));
        ret.addProperty("expressTime", now());
        return ok(expressView(ret));
    }
}
