/*
 * Reads a page of point-exchange records from a response wrapper's result text. It takes the total
 * count and the pointExchageList array, which the shared list parser turns into ExchageRecordModel
 * objects.
 */
package com.android.laidianyi.response;

import com.android.laidianyi.model.ExchageRecordModel;
import com.u1city.module.common.JsonListParser;
import com.u1city.module.common.JsonResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointExchangeRecordResult {
	private List<ExchageRecordModel> pointExchangeList=new ArrayList<ExchageRecordModel>();
	private int total;

	public PointExchangeRecordResult(JsonResponse json) {
		
		try {
			JSONObject obj = new JSONObject(json.getResult());
			this.total = obj.optInt("total");

			// A missing pointExchageList throws JSONException, which is caught below. total keeps
			// the value already read, and the list stays the initial empty one.
			JSONArray an = obj.getJSONArray("pointExchageList");

			JsonListParser listParser = new JsonListParser<>();
			this.pointExchangeList = listParser.parseList(an.toString(),
					ExchageRecordModel.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public List<ExchageRecordModel> getPointExchangeList() {
		return pointExchangeList;
	}

}
