/*
 * Parses a guider's dynamics page from the Result text inside the response envelope. First it
 * reads the page total and the guider's profile fields. Then it builds one DarenDynamicModel per
 * dynamic, each with its own pictures and goods. Last, it reads the coupon list through the shared
 * parser. A JSONException at any point ends parsing, and whatever was built before it is kept.
 */
package com.android.laidianyi.response;

import com.android.laidianyi.model.CashCouponModel;
import com.android.laidianyi.model.DarenDynamicModel;
import com.android.laidianyi.model.GoodsModel;
import com.android.laidianyi.model.GuideModel;
import com.android.laidianyi.model.ShopGuideImageModel;
import com.u1city.module.common.LogUtil;
import com.u1city.module.common.JsonListParser;
import com.u1city.module.common.JsonResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DarenDynamicResult extends JsonResponse {
    private int total = 0;
    private GuideModel guider = new GuideModel();
    private List<DarenDynamicModel> dynamicList = new ArrayList<DarenDynamicModel>();
    private List<CashCouponModel> couponList = new ArrayList<CashCouponModel>();

    /**
     * This is true only when the first dynamic has isTop equal to 1. Later items never change it,
     * and an empty list leaves it false.
     */
    private boolean top = false;

    public boolean isTop() {
        return top;
    }

    public DarenDynamicResult(JSONObject json) {
        super(json);
        try {
            LogUtil.debug("DarendynamicsAnalysis", "getResult");

            // Result is itself JSON text inside the envelope. A missing key or bad text throws,
            // leaving both lists empty, total at 0 and the guider fields unset.
            JSONObject resultJson = new JSONObject(json.getString("Result"));
            LogUtil.debug("DarendynamicsAnalysis", "resultJson:" + resultJson);
            // total is read from the Result object, and getTotal returns this value.
            total = resultJson.optInt("total");
            guider.setGuiderBack(resultJson.optString("guiderBack"));
            guider.setGuiderLogo(resultJson.optString("guiderLogo"));
            guider.setGuiderNick(resultJson.optString("guiderNick"));
            guider.setGuiderNotice(resultJson.optString("guiderNotice"));
            if (resultJson != null) {
                // These get array reads are strict. A missing guiderDynamicList, picUrlList,
                // localItems or couponList throws JSONException and ends parsing. Dynamics already
                // added stay in dynamicList, and no coupons are read.
                JSONArray list = resultJson.getJSONArray("guiderDynamicList");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject obj = list.getJSONObject(i);
                    if (i == 0) {
                        top = obj.optInt("isTop") == 1 ? true : false;
                    }
                    DarenDynamicModel item = new DarenDynamicModel();

                    item.setCreated(obj.optString("created"));
                    item.setDynamicContents(obj.optString("dynamicContents"));
                    item.setDynamicTitle(obj.optString("dynamicTitle"));
                    LogUtil.debug("DarendynamicsAnalysis",
                            "title:" + obj.optString("dynamicTitle"));
                    item.setItemWikipediaId(obj.optString("itemWikipediaId"));
                    item.setPicUrl(obj.optString("picUrl"));
                    JSONArray picUrlList = obj.getJSONArray("picUrlList");
                    LogUtil.debug("DarendynamicsAnalysis", "picUrlList:" + picUrlList);
                    ArrayList<ShopGuideImageModel> pl = new ArrayList<ShopGuideImageModel>();
                    // Each picture keeps its halfUrl, its url and its size; optDouble gives NaN
                    // for a missing height or width.
                    for (int j = 0; j < picUrlList.length(); j++) {

                        JSONObject p = picUrlList.optJSONObject(j);
                        LogUtil.debug("DarendynamicsAnalysis",
                                "halfUrl:" + p.optString("halfUrl"));
                        ShopGuideImageModel pm = new ShopGuideImageModel();
                        pm.setHalfUrl(p.optString("halfUrl"));
                        pm.setUrl(p.optString("url"));
                        pm.setHeight(p.optDouble("height"));
                        pm.setWidth(p.optDouble("width"));
                        pl.add(pm);

                    }
                    item.setPicUrlList(pl);

                    ArrayList<GoodsModel> gl = new ArrayList<GoodsModel>();
                    JSONArray goodsArray = obj.getJSONArray("localItems");
                    // Goods entries become GoodsModel objects in array order, and localItemId and
                    // promotionPrice are kept as text.
                    for (int k = 0; k < goodsArray.length(); k++) {
                        JSONObject g = goodsArray.optJSONObject(k);

                        LogUtil.debug("DarendynamicsAnalysis",
                                "picUrl:" + g.optString("picUrl"));
                        GoodsModel gm = new GoodsModel();
                        gm.setPicUrl(g.optString("picUrl"));
                        gm.setTitle(g.optString("title"));
                        gm.setItemType(g.optInt("itemType"));
                        gm.setLocalItemId(g.optString("localItemId"));
                        gm.setPromotionPrice(g.optString("promotionPrice"));
                        gl.add(gm);
                    }

                    item.setGoodsModels(gl);

                    item.setPraiseCount(obj.optInt("praiseCount"));
                    item.setReviewCount(obj.optInt("reviewCount"));
                    item.setThemeId(obj.optString("themeId"));
                    item.setViewCount(obj.optInt("viewCount"));
                    // An item is added only after its pictures and goods are parsed, so a failure
                    // inside one dynamic drops that whole dynamic.
                    dynamicList.add(item);
                }

                // Each coupon's JSON text is handed to parseObject on its own, and the result is
                // cast to CashCouponModel; coupons keep the array order.
                JSONArray couponArray = resultJson.getJSONArray("couponList");
                JsonListParser listParser = new JsonListParser<>();
                for (int i = 0; i < couponArray.length(); i++) {
                    CashCouponModel c = (CashCouponModel) listParser.parseObject(couponArray.get(i).toString(), CashCouponModel.class);
                    couponList.add(c);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<CashCouponModel> getCouponList() {
        return couponList;
    }

    public List<DarenDynamicModel> getDynamicList() {
        return dynamicList;
    }

    public int getTotal() {
        return total;
    }

    public GuideModel getGuider() {
        return guider;
    }
}
