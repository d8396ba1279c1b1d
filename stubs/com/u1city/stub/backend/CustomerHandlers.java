package com.u1city.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's customer methods: verification codes, login, register, password and
 * binding; home, "me", points, levels, messages, articles, coupons, sign-in, the guide's page,
 * sharing and feedback.
 *
 * Verification codes are six random digits remembered per mobile; a call that needs one
 * (register, login by code, new password, binding, balance payment) is refused unless a code was
 * sent to that mobile and, when the request carries CheckCode, it is that code. A code serves once.
 * Coupon status: 0 usable, 1 used, 2 expired, 3 invalid; coupon type 1 cash, 3 discount, 4 gift,
 * 5 welfare.
 */
class CustomerHandlers extends Handlers {

    private final Map<String, String> codes = new HashMap<>();

    CustomerHandlers(Store store) {
        super(store);
    }

    String issueCode(String mobile) {
        String code = digits(6);
        codes.put(mobile, code);
        return code;
    }

    /** The code last sent to the mobile and not used yet (the SMS the user reads), or null. */
    String sentCode(String mobile) {
        return codes.get(mobile);
    }

    boolean checkCode(String mobile, Req req) {
        String code = codes.get(mobile);
        if (code == null || req.has("CheckCode") && !code.equals(req.str("CheckCode"))) {
            return false;
        }
        codes.remove(mobile);
        return true;
    }

    void message(String customerId, String type, String title) {
        store.add("messages", obj("messageId", store.nextId("messages", "messageId"), "customerId", customerId,
                "type", type, "title", title, "content", "", "created", now(), "readed", 0));
    }

    private void points(JsonObject customer, int change, String title) {
        customer.addProperty("pointNum", Store.num(customer, "pointNum") + change);
        store.add("points", obj("customerId", Store.str(customer, "customerId"), "type", change >= 0 ? 1 : 0,
                "title", title, "created", now(), "pointNum", String.valueOf(Math.abs(change))));
    }

    @Override
    void register(Map<String, BackendStub.Handler> map) {
        map.put("EasySupport.GetVerifyCode", req -> sendCode(req, req.num("Type") == 0 ? 1 : 0));
        map.put("EasySupport.SendVerifyCode", req -> sendCode(req, req.num("Type") == 0 ? 1 : 0));
        map.put("EasySupport.RequestVerifyCode", req -> sendCode(req, -1));
        map.put("EasySupport.Register", this::registerCustomer);
        map.put("EasySupport.Login", this::login);
        map.put("EasySupport.LoginWithPassword", this::login);
        map.put("EasySupport.ModifyPassword", req -> setPassword(req, true));
        map.put("EasySupport.SendPassword", req -> setPassword(req, false));
        map.put("EasySupport.BindMobile", this::bindMobile);
        map.put("EasySupport.BindPhone", this::bindMobile);
        map.put("EasySupport.BindPhoneGuider", req -> bindGuider(req, store.find("customers", "mobile", req.str("Mobile"))));
        map.put("EasySupport.BindTaoBaoGuider", req -> bindGuider(req, store.find("customers", "customerName", req.str("NickName"))));

        map.put("EasySupport.GetCustomerHome", this::home);
        map.put("EasySupport.GetCustomerInfoHome", this::homeContent);
        map.put("EasySupport.GetSignInfo", req -> {
            JsonObject b = store.one("business");
            if (Store.num(b, "signPointNum") == 0) {
                return fail(REFUSED, "还未开启签到功能");
            }
            return ok(obj("signTitle", b.get("signTitle"), "signPicUrl", b.get("signPicUrl"),
                    "signPointNum", signedToday(req.str("CustomerId")) ? "-1" : Store.str(b, "signPointNum")));
        });
        map.put("EasySupport.SignIn", this::signIn);
        map.put("EasySupport.GetMineInfo", this::mine);
        map.put("EasySupport.GetCustomerWallet", req -> {
            JsonObject c = customer(req);
            return c == null ? fail(REFUSED, "用户不存在") : ok(obj("accountAmount", Store.dbl(c, "accountAmount"),
                    "businessName", store.one("business").get("businessName")));
        });
        map.put("EasySupport.GetCustomerPrivilege", this::privilege);
        map.put("EasySupport.GetMemberLevelGifts", req -> {
            JsonObject level = store.find("memberLevels", "privilegeVIPLevel", req.str("CurrentVIPLevel"));
            return level == null || level.getAsJsonArray("packageList").size() == 0 ? fail(REFUSED, "暂无礼包")
                    : ok(obj("currentVIPLevel", req.num("CurrentVIPLevel"), "packageList", level.get("packageList")));
        });
        map.put("EasySupport.UpdateVipLevelByPoint", this::upgrade);
        map.put("EasySupport.GetPointDetailList", req -> page(newest(store.where("points", "customerId",
                req.str("CustomerId"), "type", req.str("IncomeType")), "created"), "pointDetailList", req));
        map.put("EasySupport.GetPointDetails", req -> page(newest(store.where("points", "customerId",
                req.str("CustomerId"), "type", req.str("IncomeType")), "created"), "pointDetailList", req));
        map.put("EasySupport.GetMessageList", req -> {
            List<String> types = Arrays.asList(req.str("MessageTypes").split(","));
            List<JsonObject> list = store.where("messages", "customerId", req.str("CustomerId"));
            list.removeIf(m -> !req.str("MessageTypes").isEmpty() && !types.contains(Store.str(m, "type")));
            return page(newest(list, "created"), "easyMessages", req);
        });
        map.put("EasySupport.ClearMessages", req -> {
            List<JsonObject> list = store.where("messages", "customerId", req.str("CustomerId"));
            for (JsonObject m : list) {
                store.remove("messages", m);
            }
            return ok(obj("clearNum", list.size()));
        });
        map.put("EasySupport.GetArticleList", req -> {
            String[] types = {"", "guiderActivity", "guiderNew", "guiderKnowledge"};
            int type = req.num("ArticleType");
            List<JsonObject> list = store.where("articles", "businessId", req.str("BusinessId"));
            list.removeIf(a -> type > 0 && type < types.length && !types[type].equals(Store.str(a, "type")));
            return page(newest(list, "created"), "itemWikipediaModel", req);
        });

        map.put("EasySupport.GetCouponList", req -> coupons(req, req.num("DataType") == 0 ? "usable" : "history"));
        map.put("EasySupport.RequestCouponList", req -> coupons(req, req.num("DataType") == 0 ? "usable" : "history"));
        map.put("EasySupport.GetCashAddValueCouponList", req -> coupons(req, req.num("ListType") == 2 ? "expiring" : "history"));
        map.put("EasySupport.GetCashCouponList", req -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject w : store.where("welfareCoupons")) {
                JsonObject view = w.deepCopy();
                view.addProperty("isRecive", receiveState(w, req.str("CustomerId")));
                list.add(view);
            }
            return page(list, "couponList", req);
        });
        map.put("EasySupport.ReceiveCashCoupon", this::receive);
        map.put("EasySupport.RequestCouponDetail", req -> {
            JsonObject c = store.find("coupons", "recordId", req.str("RecordId"), "customerId", req.str("CustomerId"));
            if (c == null) {
                // A guide's welfare coupon: the customer's copy once grabbed, else the coupon still
                // to grab (no code and no store limit yet).
                c = store.find("coupons", "welfareId", req.str("RecordId"), "customerId", req.str("CustomerId"));
                c = c != null ? c : store.find("welfareCoupons", "recordId", req.str("RecordId"));
            }
            if (c == null) {
                return fail(REFUSED, "券不存在");
            }
            JsonObject view = c.deepCopy();
            view.addProperty("couponFrom", Store.str(c, "couponFrom"));
            view.addProperty("couponValue", Store.str(c, "couponValue"));
            JsonArray shops = new JsonArray();
            for (JsonElement id : c.has("storeIds") ? c.getAsJsonArray("storeIds") : new JsonArray()) {
                JsonObject shop = store.find("stores", "storeId", id.getAsString());
                if (shop != null) {
                    shops.add(storeView(shop, req));
                }
            }
            view.add("storeList", shops);
            return ok(view);
        });
        map.put("EasySupport.RequestCouponBarCode", req -> {
            JsonObject c = store.find("coupons", "couponCode", req.str("CouponCode"), "customerId", req.str("CustomerId"));
            return c == null ? fail(REFUSED, "券不存在") : ok(obj(
                    "barCodeUrl", "http://service.example/code/bar/" + req.str("CouponCode") + ".png",
                    "qrCodeUrl", "http://service.example/code/qr/" + req.str("CouponCode") + ".png"));
        });

        map.put("EasySupport.GetNewGuiderInfo", this::guiderPage);
        map.put("EasySupport.GetGuiderAlbumList", this::album);
        map.put("EasySupport.GetNewArrivals", req -> {
            return page(newArrivalViews(req.str("CustomerId")), "localItemsList", req);
        });
        map.put("EasySupport.SubmitOpinion", req -> {
            if (req.str("Content").isEmpty()) {
                return fail(REFUSED, "请填写意见内容");
            }
            store.add("opinions", obj("customerId", req.str("CustomerId"), "content", req.str("Content"),
                    "phone", req.str("Phone"), "qq", req.str("QQ"), "deviceModel", req.str("DeviceModel"),
                    "appVersion", req.str("AppVersion"), "created", now()));
            return ok(obj("opinionNum", store.array("opinions").size()));
        });
        map.put("EasySupport.SubmitShare", req -> {
            store.add("shares", obj("customerId", req.str("CustomerId"), "platformId", req.num("PlatformId"),
                    "shareId", req.str("ShareId"), "shareType", req.num("ShareType"), "created", now()));
            return ok(obj("shareNum", store.where("shares", "customerId", req.str("CustomerId")).size()));
        });
        map.put("EasySupport.GetTaoCoin", req -> {
            JsonObject c = customer(req);
            String title = "分享奖励" + req.str("ShareType") + "-" + req.str("ShareId");
            if (c == null || store.find("points", "customerId", req.str("CustomerId"), "title", title) != null) {
                return fail(REFUSED, "已领取过分享奖励");
            }
            points(c, 2, title);
            // the platform the share went to, as the reward keeps it
            store.find("points", "customerId", req.str("CustomerId"), "title", title).addProperty("platformId", req.num("PlatformId"));
            return ok(obj("pointNum", 2));
        });
        map.put("EasySupport.UploadImage", req -> {
            if (req.str("ImageData").isEmpty()) {
                return fail(REFUSED, "图片为空");
            }
            String url = "http://service.example/upload/" + req.str("FileName");
            store.add("uploads", obj("fileName", req.str("FileName"), "size", req.str("ImageData").length(), "url", url));
            return ok(obj("all", url));
        });
    }

    // ---- codes, login, register, password, binding

    private static boolean isMobile(String mobile) {
        return mobile.matches("1\\d{10}");
    }

    /** known: 1 = the mobile must be new (register, bind), -1 = it must exist (new password), 0 = any. */
    private BackendStub.Reply sendCode(Req req, int known) {
        String mobile = req.str("Mobile");
        if (!isMobile(mobile)) {
            return fail(EXPIRED, "手机号码格式不正确");
        }
        boolean exists = store.find("customers", "mobile", mobile) != null;
        if (known == 1 && exists) {
            return fail(REFUSED, "该手机号码已被使用");
        }
        if (known == -1 && !exists) {
            return fail(EXPIRED, "该手机号码未注册");
        }
        return ok(obj("checkCode", issueCode(mobile)));
    }

    /** A customer as CustomerResult reads it: flat, with the guide's and business' keys. */
    private JsonObject customerResult(JsonObject customer) {
        JsonObject business = store.one("business");
        JsonObject guider = store.find("guiders", "guiderId", Store.str(customer, "guiderId"));
        JsonObject result = merge(guider == null ? obj("guiderId", 0) : guider, customer);
        result.remove("password");
        for (String key : new String[] {"businessId", "businessName", "businessLogo", "businessCode", "appLogo"}) {
            result.add(key, business.get(key));
        }
        result.addProperty("storeId", guider == null ? "" : Store.str(guider, "guiderStoreId"));
        result.addProperty("isSettingPassword", Store.str(customer, "password").isEmpty() ? 0 : 1);
        result.addProperty("isExistIMAccount", 0);
        return result;
    }

    private JsonObject newCustomer(String mobile, String password, String name) {
        int id = store.nextId("customers", "customerId");
        JsonObject c = obj("customerId", id, "mobile", mobile, "password", password, "customerName", name, "name", name,
                "nickName", name, "customerLogo", "", "registerTime", now(), "guiderId", 0, "businessId",
                Store.str(store.one("business"), "businessId"), "city", "", "accountAmount", 0.0, "pointNum", 0,
                "growthValue", 0, "currentVIPLevel", 1, "isBusinessActive", 1, "isGuiderActive", 0, "isShareTips", "1",
                "qrCodeUrl", "", "barCodeUrl", "");
        store.add("customers", c);
        message(String.valueOf(id), "system", "欢迎加入" + Store.str(store.one("business"), "businessName"));
        return c;
    }

    private BackendStub.Reply registerCustomer(Req req) {
        String mobile = req.str("Mobile");
        if (store.find("customers", "mobile", mobile) != null) {
            return fail(REFUSED, "该手机号码已被使用");
        }
        if (!isMobile(mobile) || req.str("Password").isEmpty()) {
            return fail(EXPIRED, "手机号码或密码有误");
        }
        if (!checkCode(mobile, req)) {
            return fail(EXPIRED, "验证码错误或已失效");
        }
        return ok(customerResult(newCustomer(mobile, req.str("Password"), "")));
    }

    /** LoginType 2 logs in by the code sent to the mobile (a new mobile is registered); else by password. */
    private BackendStub.Reply login(Req req) {
        String mobile = req.str("Mobile");
        JsonObject c = store.find("customers", "mobile", mobile);
        if (req.num("LoginType") == 2) {
            if (!checkCode(mobile, req)) {
                return fail(REFUSED, "验证码错误或已失效");
            }
            return ok(customerResult(c != null ? c : newCustomer(mobile, "", "")));
        }
        if (c == null || Store.str(c, "password").isEmpty() || !Store.str(c, "password").equals(req.str("Password"))) {
            return fail(REFUSED, "账号或者密码错误");
        }
        return ok(customerResult(c));
    }

    /** ModifyPassword needs a code sent to the mobile; SendPassword follows a login by code. */
    private BackendStub.Reply setPassword(Req req, boolean needsCode) {
        JsonObject c = store.find("customers", "mobile", req.str("Mobile"));
        if (c == null || req.str("Password").isEmpty()) {
            return fail(REFUSED, "该手机号码未注册");
        }
        if (needsCode && !checkCode(req.str("Mobile"), req)) {
            return fail(EXPIRED, "验证码错误或已失效");
        }
        c.addProperty("password", req.str("Password"));
        return ok(customerResult(c));
    }

    private BackendStub.Reply bindMobile(Req req) {
        JsonObject c = customer(req);
        String mobile = req.str("Mobile");
        JsonObject owner = store.find("customers", "mobile", mobile);
        if (c == null || owner != null && owner != c) {
            return fail(REFUSED, "该手机号码已被使用");
        }
        if (!checkCode(mobile, req)) {
            return fail(EXPIRED, "验证码错误或已失效");
        }
        c.addProperty("mobile", mobile);
        if (!req.str("Password").isEmpty()) {
            c.addProperty("password", req.str("Password"));
        }
        return ok(customerResult(c));
    }

    /** Binds the customer (found by mobile or nick, else registered) to the guide with GuiderCode. */
    private BackendStub.Reply bindGuider(Req req, JsonObject c) {
        JsonObject guider = store.find("guiders", "guiderCode", req.str("GuiderCode"));
        if (guider == null) {
            return fail(REFUSED, "导购编码不存在");
        }
        if (c == null) {
            c = newCustomer(req.str("Mobile"), req.str("Password"), req.str("NickName"));
        }
        if (req.has("UserLogo")) {
            c.addProperty("customerLogo", req.str("UserLogo"));
        }
        c.addProperty("guiderId", Store.num(guider, "guiderId"));
        c.addProperty("isGuiderActive", 1);
        return ok(customerResult(c));
    }

    // ---- home, sign-in, me, levels

    private JsonObject guider(Req req) {
        JsonObject g = store.find("guiders", "guiderId", req.str("GuiderId"));
        JsonObject c = customer(req);
        if (g == null && c != null) {
            g = store.find("guiders", "guiderId", Store.str(c, "guiderId"));
        }
        return g != null ? g : store.where("guiders").get(0);
    }

    private List<JsonObject> usableCoupons(String customerId) {
        return store.where("coupons", "customerId", customerId, "status", 0);
    }

    private BackendStub.Reply home(Req req) {
        JsonObject g = guider(req);
        JsonObject shop = store.find("stores", "storeId", Store.str(g, "guiderStoreId"));
        JsonArray hot = new JsonArray();
        int active = 0;
        for (JsonObject a : store.where("articles", "type", "guiderActivity")) {
            if (Store.num(a, "activeStatus") != 2) {
                hot.add(a);
                active++;
            }
        }
        return ok(obj("storeId", Store.str(shop, "storeId"), "distance", String.valueOf(storeView(shop, req).get("distance")),
                "storeAddress", Store.str(shop, "address"), "guiderLogo", g.get("guiderLogo"), "guiderNick", g.get("guiderNick"),
                "guiderBack", g.get("guiderBack"), "tipsContent", store.one("business").get("tipsContent"),
                "signPointNum", signedToday(req.str("CustomerId")) ? -1 : Store.num(store.one("business"), "signPointNum"),
                "couponNum", usableCoupons(req.str("CustomerId")).size(), "shopActiveNum", active,
                "dynmaicNum", store.where("dynamics", "guiderId", Store.str(g, "guiderId")).size(),
                "hotStoreActiveList", hot, "storeBannerListModel", array(store.where("banners", "place", "home"))));
    }

    private BackendStub.Reply homeContent(Req req) {
        String customerId = req.str("CustomerId");
        List<JsonObject> onSale = store.where("goods", "onSale", 1);
        List<JsonObject> fresh = newArrivalViews(customerId);
        BackendStub.Reply page = page(goodsViews(onSale, customerId), "localItems", req);
        JsonObject result = (JsonObject) page.result;
        result.addProperty("localItemsTotal", onSale.size());
        result.addProperty("isNewProduct", fresh.isEmpty() ? 0 : 1);
        result.add("newLocalItems", array(fresh));
        result.add("bannerUrlList", array(store.where("banners", "place", "new")));
        return page;
    }

    /**
     * New goods as NewArrivalModel: promotionPrice is the list price shown struck through, and as
     * goods adverts (type 2) of the home page's carousel.
     */
    private List<JsonObject> newArrivalViews(String customerId) {
        List<JsonObject> views = goodsViews(store.where("goods", "isNew", 1, "onSale", 1), customerId);
        for (JsonObject g : views) {
            g.addProperty("promotionPrice", Store.dbl(g, "price"));
            g.addProperty("advertisementType", 2);
            g.addProperty("bannerUrl", Store.str(g, "picUrl"));
            g.addProperty("linkId", Store.str(g, "localItemId"));
        }
        return views;
    }

    private boolean signedToday(String customerId) {
        return store.find("signIns", "customerId", customerId, "date", LocalDate.now().toString()) != null;
    }

    /** Signs in for today: signPointNum, plus topPointNum on every continueSignDay-th day in a row. */
    private BackendStub.Reply signIn(Req req) {
        JsonObject c = customer(req);
        JsonObject b = store.one("business");
        if (c == null || Store.num(b, "signPointNum") == 0) {
            return fail(REFUSED, "还未开启签到功能");
        }
        String id = req.str("CustomerId");
        int row = 0;
        while (store.find("signIns", "customerId", id, "date", LocalDate.now().minusDays(row + 1).toString()) != null) {
            row++;
        }
        boolean already = signedToday(id);
        int cycle = Store.num(b, "continueSignDay");
        int day = already ? row : row + 1;
        boolean top = day % cycle == 0;
        int points = Store.num(b, "signPointNum") + (top ? Store.num(b, "topPointNum") : 0);
        if (!already) {
            store.add("signIns", obj("customerId", id, "date", LocalDate.now().toString()));
            points(c, points, "签到奖励");
        }
        return ok(obj("signType", 1, "isSigned", already ? 1 : 0, "signPointNum", Store.num(b, "signPointNum"),
                "tomorrowSignPointNum", Store.num(b, "signPointNum") + ((day + 1) % cycle == 0 ? Store.num(b, "topPointNum") : 0),
                "isTop", top ? 1 : 0, "topDay", cycle, "topPointNum", Store.num(b, "topPointNum"),
                "alreadyContinueSignDay", day, "alreadySignDay", store.where("signIns", "customerId", id).size(),
                "continueSignDay", cycle - day % cycle, "sendPointNum", already ? 0 : points));
    }

    private JsonObject level(JsonObject customer) {
        return store.find("memberLevels", "privilegeVIPLevel", Store.str(customer, "currentVIPLevel"));
    }

    private BackendStub.Reply mine(Req req) {
        JsonObject c = customer(req);
        if (c == null) {
            return fail(REFUSED, "用户不存在");
        }
        String id = req.str("CustomerId");
        JsonObject b = store.one("business");
        int[] status = new int[6];
        for (JsonObject o : store.where("orders", "customerId", id)) {
            int s = Store.num(o, "orderStatus");
            status[s >= 0 && s < 6 ? s : 0]++;
        }
        int[] types = new int[6];
        for (JsonObject coupon : usableCoupons(id)) {
            types[Math.min(5, Store.num(coupon, "couponType"))]++;
        }
        int returns = 0;
        for (JsonObject r : store.where("returns", "customerId", id)) {
            returns += Store.num(r, "returnGoodsStatus") < 3 ? 1 : 0;
        }
        return ok(obj("isOpenWallet", b.get("isOpenWallet"), "accountAmount", Store.dbl(c, "accountAmount"),
                "currentVIPLevel", Store.num(c, "currentVIPLevel"), "currentVIPLevelRemark", level(c).get("currentVIPLevelRemark"),
                "nickName", Store.str(c, "nickName"), "pointNum", Store.str(c, "pointNum"),
                "favorCount", store.where("favorites", "customerId", id).size() + store.where("likes", "customerId", id).size(),
                "orderCount", store.where("orders", "customerId", id).size(), "downLoadPointNum", b.get("downLoadPointNum"),
                "cashCouponNum", types[1], "disCountCouponNum", types[3], "giftCouponNum", types[4], "welfareCouponNum", types[5],
                "waitBuyerPayNum", status[1], "waitSellerSendGoodsNum", status[3], "waitBuyerConfirmGoodsNum", status[5],
                "returnGoodsNum", returns, "unReadSystemMsg", store.where("messages", "customerId", id, "readed", 0).size(),
                "isOpenSendPoint", b.get("isOpenSendPoint"), "qrCodeUrl", Store.str(c, "qrCodeUrl"), "barCodeUrl", Store.str(c, "barCodeUrl")));
    }

    private BackendStub.Reply privilege(Req req) {
        JsonObject c = customer(req);
        if (c == null) {
            return fail(REFUSED, "用户不存在");
        }
        int current = Store.num(c, "currentVIPLevel");
        JsonArray all = new JsonArray();
        for (JsonObject level : store.where("memberLevels")) {
            JsonObject view = level.deepCopy();
            // a higher level that points can buy; the card tells how many points are still missing
            view.addProperty("isEnabledUpdate", Store.num(level, "privilegeVIPLevel") > current
                    && Store.num(level, "reachConsumptionPoint") > 0 ? 1 : 0);
            all.add(view);
        }
        return ok(obj("currentVIPLevel", current, "currentVIPLevelName", level(c).get("privilegeVIPLevelName"),
                "currentGrowthValue", Store.num(c, "growthValue"), "totalPointNum", Store.num(c, "pointNum"),
                "currentPrivilegeList", level(c).get("privileges"), "allPrivilegeList", all));
    }

    /** Spends points to reach a higher level; answers the level's gifts. */
    private BackendStub.Reply upgrade(Req req) {
        JsonObject c = customer(req);
        JsonObject level = store.find("memberLevels", "privilegeVIPLevel", req.str("PrivilegeVIPLevel"));
        if (c == null || level == null || Store.num(level, "privilegeVIPLevel") <= Store.num(c, "currentVIPLevel")) {
            return fail(REFUSED, "不能升级到该等级");
        }
        int cost = Store.num(level, "reachConsumptionPoint");
        if (Store.num(c, "pointNum") < cost) {
            return fail(REFUSED, "积分不足");
        }
        points(c, -cost, "积分升级为" + Store.str(level, "privilegeVIPLevelName"));
        c.addProperty("currentVIPLevel", Store.num(level, "privilegeVIPLevel"));
        for (JsonObject gift : objects(level.getAsJsonArray("packageList"))) {
            if (Store.num(gift, "type") == 0) {
                points(c, Store.num(gift, "pointNum"), "升级奖励");
            }
        }
        return ok(obj("currentVIPLevel", Store.num(level, "privilegeVIPLevel"), "packageList", level.get("packageList")));
    }

    private static List<JsonObject> newest(List<JsonObject> list, String key) {
        list.sort(Comparator.comparing((JsonObject o) -> Store.str(o, key)).reversed());
        return list;
    }

    // ---- coupons

    /** kind: usable (status 0), expiring (usable, ending within 7 days) or history (status 1–3). */
    private BackendStub.Reply coupons(Req req, String kind) {
        String soon = LocalDate.now().plusDays(7).toString();
        List<JsonObject> all = store.where("coupons", "customerId", req.str("CustomerId"));
        List<JsonObject> list = new ArrayList<>();
        int expiring = 0;
        int increment = 0;
        for (JsonObject c : all) {
            boolean usable = Store.num(c, "status") == 0;
            boolean ending = usable && Store.str(c, "endTime").compareTo(soon) <= 0;
            boolean ofType = req.num("CouponType") == 0 || Store.num(c, "couponType") == req.num("CouponType");
            expiring += ending && ofType ? 1 : 0;
            increment += usable && Store.num(c, "shareAddValue") > 0 ? 1 : 0;
            boolean wanted = kind.equals("usable") ? usable : kind.equals("expiring") ? ending : !usable;
            if (wanted && ofType) {
                list.add(c);
            }
        }
        BackendStub.Reply page = page(newest(list, "endTime"), "couponList", req);
        JsonObject result = (JsonObject) page.result;
        result.addProperty("incrementCouponTotal", increment);
        result.addProperty("expireCouponNum", expiring);
        result.addProperty("isHasRegisterCoupon", store.find("coupons", "customerId", req.str("CustomerId"), "couponFrom", 2) == null ? "0" : "1");
        result.add("advisementPic", store.one("business").get("advisementPic"));
        return page;
    }

    /** isRecive: 1 received, 2 none left, 3 expired, 0 can be received. */
    private static int receiveState(JsonObject welfare, String customerId) {
        for (JsonElement id : welfare.getAsJsonArray("receivedBy")) {
            if (Store.same(id, customerId)) {
                return 1;
            }
        }
        if (Store.num(welfare, "stock") <= 0) {
            return 2;
        }
        return Store.str(welfare, "endTime").compareTo(LocalDate.now().toString()) < 0 ? 3 : 0;
    }

    private BackendStub.Reply receive(Req req) {
        JsonObject w = store.find("welfareCoupons", "recordId", req.str("RecordId"));
        if (w == null || customer(req) == null) {
            return fail(EXPIRED, "优惠礼券信息已失效");
        }
        switch (receiveState(w, req.str("CustomerId"))) {
            case 1: return fail(REFUSED, "已领取过", obj("name", Store.str(w, "title")));
            case 2: return fail(INVALID, "福利已被抢完了");
            case 3: return fail(EXPIRED, "优惠礼券信息已失效");
            default: break;
        }
        w.addProperty("stock", Store.num(w, "stock") - 1);
        w.getAsJsonArray("receivedBy").add(req.str("CustomerId"));
        JsonObject coupon = obj("recordId", String.valueOf(store.nextId("coupons", "recordId")), "customerId", req.str("CustomerId"), "welfareId", Store.str(w, "recordId"),
                "couponCode", digits(6), "couponFrom", 1, "status", 0, "backPic", "", "applicableCategory", "", "storeLimitTips", "",
                "alreadyIncrementCoupon", 0, "totalIncrementCoupon", 0, "totalIncrementValue", 0, "shareAddValue", 0, "storeIds", new JsonArray());
        for (String key : new String[] {"couponType", "couponValue", "title", "subTitle", "startTime", "endTime",
                "useCouponTerminal", "useCouponTerminalTips", "useRangeTips"}) {
            coupon.add(key, w.get(key));
        }
        store.add("coupons", coupon);
        return ok(obj("name", Store.str(w, "title"), "recordId", Store.str(coupon, "recordId")));
    }

    // ---- the guide's page

    private BackendStub.Reply guiderPage(Req req) {
        JsonObject g = guider(req);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : store.where("dynamics", "guiderId", Store.str(g, "guiderId"))) {
            JsonObject view = d.deepCopy();
            JsonArray items = new JsonArray();
            for (JsonElement id : d.getAsJsonArray("localItemIds")) {
                JsonObject goods = store.find("goods", "localItemId", id.getAsString());
                if (goods != null) {
                    items.add(goods);
                }
            }
            view.add("localItems", items);
            list.add(view);
        }
        list.sort(Comparator.comparingInt((JsonObject d) -> Store.num(d, "isTop")).reversed()
                .thenComparing(Comparator.comparing((JsonObject d) -> Store.str(d, "created")).reversed()));
        BackendStub.Reply page = page(list, "guiderDynamicList", req);
        JsonObject result = (JsonObject) page.result;
        for (String key : new String[] {"guiderLogo", "guiderBack", "guiderNick", "guiderNotice"}) {
            result.add(key, g.get(key));
        }
        result.addProperty("isTop", list.isEmpty() ? 0 : Store.num(list.get(0), "isTop"));
        JsonArray welfare = new JsonArray();
        for (JsonObject w : store.where("welfareCoupons")) {
            JsonObject view = w.deepCopy();
            view.addProperty("isRecive", receiveState(w, req.str("CustomerId")));
            welfare.add(view);
        }
        result.add("couponList", welfare);
        return page;
    }

    /** The guide's pictures grouped by day, newest first; the page counts groups. */
    private BackendStub.Reply album(Req req) {
        Map<String, JsonArray> days = new LinkedHashMap<>();
        for (JsonObject pic : newest(store.where("album", "guiderId", Store.str(guider(req), "guiderId")), "albumDate")) {
            days.computeIfAbsent(Store.str(pic, "albumDate"), k -> new JsonArray()).add(pic);
        }
        List<JsonObject> groups = new ArrayList<>();
        for (Map.Entry<String, JsonArray> day : days.entrySet()) {
            groups.add(obj("albumDate", day.getKey(), "total", day.getValue().size(), "albumList", day.getValue()));
        }
        return page(groups, "guiderAlbumList", req);
    }
}
