/*
 * Builds one CustomerModel from the Result text of a response. The customer's own fields and the
 * flat guider and business fields sit in the same object. The guider and business fields are
 * grouped into a GuideModel that is attached to the customer.
 */
package com.android.laidianyi.response;

import com.android.laidianyi.model.CustomerModel;
import com.android.laidianyi.model.GuideModel;
import com.u1city.module.common.JsonResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerResult extends JsonResponse {
	private CustomerModel customer;

	public CustomerResult(JSONObject json) {
		super(json);
		// The model is created before parsing and returned even when Result is missing or
		// malformed, and its fields then keep the model's defaults.
		customer = new CustomerModel();

		try {
			// No success check is made first; a missing Result key throws JSONException, which is
			// caught below.
			String jsonResult = json.getString("Result");

			JSONObject object = new JSONObject(
					jsonResult.toString());
			customer.setAppLogo(object.optString("appLogo"));
			customer.setCustomerId(object.optInt("customerId"));
			customer.setCustomerLogo(object.optString("customerLogo"));
			customer.setCustomerName(object.optString("customerName"));
			// optString turns a JSON null into the text "null", so the nickname maps that case to
			// an empty string, while customerName itself keeps "null".
			customer.setUserNick(object.optString("customerName").equals(
					"null") ? "" : object.optString("customerName"));
			customer.setIsBusinessActive(object.optInt("isBusinessActive"));
			customer.setIsGuiderActive(object.optInt("isGuiderActive"));
			customer.setRegisterTime(object.optString("registerTime"));

			GuideModel gModel = new GuideModel();
			gModel.setGuiderCode(object.optString("guiderCode"));
			gModel.setGuiderId(object.optInt("guiderId"));
			gModel.setGuiderShopBack(object.optString("guiderShopBack"));
			gModel.setGuiderShopID(object.optString("guiderShopId"));
			gModel.setGuiderStoreId(object.optString("guiderStoreId"));
			gModel.setGuiderShopLogo(object.optString("guiderShopLogo"));
			gModel.setGuiderShopName(object.optString("guiderShopName"));
			gModel.setGuiderShopNotice(object.optString("guiderShopNotice"));
			gModel.setGuiderLogo(object.optString("guiderLogo"));
			gModel.setGuiderBack(object.optString("guiderBack"));
			gModel.setGuiderNick(object.optString("guiderNick"));
			gModel.setGuiderNotice(object.optString("guiderNotice"));
			gModel.setBusinessId(object.optString("businessId"));
			gModel.setBusinessLogo(object.optString("businessLogo"));
			gModel.setBusinessName(object.optString("businessName"));

			gModel.setBusinessCode(object.optString("businessCode"));
			// This is reached whenever Result parses, since the opt reads above never throw; if
			// Result fails to parse, no guide model is set here.
			customer.setGuideModel(gModel);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public CustomerModel getCustomer() {
		return customer;
	}
}
