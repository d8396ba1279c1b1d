/*
 * Builds a coupon-list result from a response wrapper. Counts and images are read through the
 * wrapper's own accessors. The coupon array comes from the parsed result text and is turned into
 * model objects by the shared list parser.
 */
package com.android.laidianyi.response;

import com.android.laidianyi.model.CashAddValueCouponModel;
import com.u1city.module.common.JsonListParser;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CashAddValueCouponResult {
	private int total = 0;
	private List<CashAddValueCouponModel> couponList = new ArrayList<CashAddValueCouponModel>();
	private String registerCouponFlag = null; // 是否有新注册券

	private int incrementCouponTotal = 0; // 累计加值券加值数量（多少张）
	private int expireCouponNum = 0; // 即将过期券数量
	private String advisementPic = null; //提示图片链接

	public CashAddValueCouponResult(JsonResponse jsonResponse) {
		String jsonRes = jsonResponse.getResult();
		// The unbraced if guards the whole try block, so an empty result leaves every field at its
		// default: zero counts, an empty list and null strings.
		if (!StringUtil.isEmpty(jsonRes))
			try {
				JSONObject jsonObject = new JSONObject(jsonRes);
				// Scalar values come from the wrapper, not from jsonObject; jsonObject is used
				// only for the coupon array below.
				total = jsonResponse.getTotal();

				registerCouponFlag = jsonResponse.getString("isHasRegisterCoupon");
				incrementCouponTotal = jsonResponse.getInt("incrementCouponTotal");
				expireCouponNum = jsonResponse.getInt("expireCouponNum");
				advisementPic = jsonResponse.getString("advisementPic");

				// A missing couponList key throws here and is caught below, so the list stays
				// empty while the values already read are kept.
				JSONArray list = new JSONArray(
						jsonObject.getString("couponList"));
				// An empty array skips the parser and keeps the initial empty list.
				if (list.length() > 0) {
					JsonListParser jParser = new JsonListParser<>();
					jParser.setMode(1);
					List<CashAddValueCouponModel> mList = jParser
							.parseList(list.toString(), CashAddValueCouponModel.class);

					couponList = mList;
				}

			} catch (Exception e) {
				// Any exception stops parsing at that step, and fields set before it keep their
				// values.
				e.printStackTrace();
			}
	}

	public int getTotal() {
		return total;
	}

	public List<CashAddValueCouponModel> getCouponList() {
		return couponList;
	}

	public int getIncrementCouponTotal() {
		return incrementCouponTotal;
	}

	public int getExpireCouponNum() {
		return expireCouponNum;
	}

}
