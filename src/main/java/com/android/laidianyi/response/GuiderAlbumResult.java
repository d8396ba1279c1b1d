/*
 * Parses a guider's photo album from the Result text. Photos are grouped by date, and each group
 * keeps its own photo list. The group count and the sum of the groups' photo counts are kept
 * alongside the groups.
 */
package com.android.laidianyi.response;

import com.android.laidianyi.model.Newphotos;
import com.android.laidianyi.model.PhotosModel;
import com.u1city.module.common.LogUtil;
import com.u1city.module.common.JsonResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuiderAlbumResult extends JsonResponse {
	private int albumGroupTotal;
	private int photoTotal;
	private ArrayList<Newphotos> albums = new ArrayList<Newphotos>();

	public GuiderAlbumResult(JSONObject json) {
		super(json);
		try {
			JSONObject resultJson = new JSONObject(json.getString("Result"));
			albumGroupTotal = resultJson.getInt("total");

			// When total is 0 or less, the album list is not read at all, so albums stays empty
			// even if guiderAlbumList has entries.
			if (albumGroupTotal > 0) {

				JSONArray list = resultJson.getJSONArray("guiderAlbumList");
				for (int i = 0; i < list.length(); i++) {

					Newphotos newphotos = new Newphotos();
					JSONObject obj = list.optJSONObject(i);

					int total = obj.getInt("total");
					// photoTotal sums each group's declared total, not the photos actually parsed;
					// groups with totals of 3 and 5 give 8.
					photoTotal += total;// 加起图片总数
					String albumDate = obj.getString("albumDate");
					JSONArray albumArray = obj.getJSONArray("albumList");

					ArrayList<PhotosModel> albumList = new ArrayList<>();
					for (int k = 0; k < albumArray.length(); k++) {
						JSONObject photoJson = (JSONObject) albumArray.opt(k);

						PhotosModel photos = new PhotosModel();
						photos.setAlbumDate(photoJson.getString("albumDate"));
						// albumPicId is read as an int and stored as text, so 42 becomes "42".
						photos.setAlbumPicId("" + photoJson.getInt("albumPicId"));
						photos.setHalfUrl(photoJson.getString("halfUrl"));
						photos.setUrl(photoJson.getString("url"));
						albumList.add(photos);
					}
					newphotos.setAlbumDate(albumDate);
					newphotos.setTotal(total);
					newphotos.setAlbumList(albumList);
					albums.add(newphotos);

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 图片总组数
	@Override
	public int getTotal() {
		// This returns the group count read from Result's total.
		return albumGroupTotal;
	}

	public int getPhotoTotal() {
		return photoTotal;
	}

	public ArrayList<Newphotos> getAlbums() {
		// The whole list is logged on every call before it is returned.
		LogUtil.log("NewPhotosAnalysis", albums.toString());
		return albums;
	}

}
