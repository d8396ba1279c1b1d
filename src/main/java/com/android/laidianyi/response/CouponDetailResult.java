/*
 * Turns a coupon-detail response into one CouponDetailModel. The base class reads the response
 * envelope, and only when it reports success is the Result text parsed into the coupon's fields
 * and its stores. getCouponDetail returns null when the call failed or the Result is empty.
 */
package com.android.laidianyi.response;

import com.android.laidianyi.model.CouponDetailModel;
import com.android.laidianyi.model.StoreModel;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponDetailResult extends JsonResponse {
	private CouponDetailModel couponDetail = null;
	private StoreModel store = null;
	private StoreModel[] storeList;

	public CouponDetailResult(JSONObject json) {
		super(json);
		// These are reset after super(json), so a failed call or an empty Result leaves
		// couponDetail null, and callers of getCouponDetail must handle that.
		couponDetail = null;
		store = null;
		if (isSuccess()) {
			String resJson = json.optString("Result", null);
			if (!StringUtil.isEmpty(resJson)) {
				// The model is created before parsing, so a JSONException partway through still
				// returns a partly filled model.
				couponDetail = new CouponDetailModel();
				try {
					JSONObject object = new JSONObject(resJson);
					// opt reads without a default give 0 for a missing number and an empty string
					// for missing text.
					couponDetail.setRecordId(object.optInt("recordId"));
					
					// couponFrom defaults to null rather than an empty string when absent, and
					// couponType defaults to 1 rather than 0.
					couponDetail.setCouponFrom(object.optString("couponFrom", null));
					couponDetail.setCouponType(object.optInt("couponType", 1));
					couponDetail.setAlreadyIncrementCoupon(object.optInt("alreadyIncrementCoupon", 0));
					couponDetail.setShareAddValue(object.optInt("shareAddValue", 0));
					
					couponDetail.setCouponCode(object.optString("couponCode"));
					couponDetail.setUseRangeTips(object.optString("useRangeTips"));
					couponDetail.setCouponValue(object.optString("couponValue"));
					couponDetail.setEndTime(object.optString("endTime"));
					couponDetail.setStartTime(object.optString("startTime"));
					couponDetail.setTitle(object.optString("title"));

					couponDetail.setApplicableCategory(object.optString("applicableCategory"));
					couponDetail.setStoreLimitTips(object.optString("storeLimitTips"));
					
					couponDetail.setTotalIncrementValue(object.optInt("totalIncrementValue", 0));
					couponDetail.setTotalIncrementCoupon(object.optInt("totalIncrementCoupon", 0));
					
					couponDetail.setBackPic(object.optString("backPic"));
					
					couponDetail.setUseCouponTerminal(object.optInt("useCouponTerminal"));
					couponDetail.setUseCouponTerminalTips(object.optString("useCouponTerminalTips"));
					
					// 门店列表
					JSONArray storeArray =object.optJSONArray("storeList");
					// A result without a store list gives an empty one.
					if (storeArray == null) {
						storeArray = new JSONArray();
					}
					// The array is sized to the JSON array, so a store list of three gives
					// storeList[0] to storeList[2], in the same order.
					storeList=new StoreModel[storeArray.length()];
					for (int i=0;i<storeArray.length();i++) {
						// The store field is reassigned on each pass, so it ends up holding the
						// last store built, or stays null when the list is empty.
						store=new StoreModel();
						JSONObject indexobj=storeArray.optJSONObject(i);
						store.setDistance(indexobj.optString("distance"));
						store.setStoreName(indexobj.optString("storeName"));
						store.setAddress(indexobj.optString("address"));
						// optDouble gives NaN for a missing coordinate.
						store.setLng(indexobj.optDouble("lng"));
						store.setStoreId(indexobj.optInt("storeId"));
						store.setLat(indexobj.optDouble("lat"));
						store.setCity(indexobj.optString("city"));
						storeList[i]=store;
					}
					// The array is attached even when empty, so once parsing gets this far the
					// model holds a non-null store array.
					couponDetail.setStoreList(storeList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public CouponDetailModel getCouponDetail() {
		return couponDetail;
	}
}
