/*
 * Shows up to three image URLs as grid icons, each loaded with ImageLoader, and opens one shared
 * ReimbursedDialog with the tapped icon's URL.
 */
package com.android.laidianyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.zalletix.a15300.R;

import com.android.laidianyi.widget.ReimbursedDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.base.BaseActivity;
import com.u1city.module.common.LogUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ViewUtil;

public class IconGridAdapter extends BaseAdapter {

	private static final String TAG = "IconGridAdapter";
	private Context context;
	private LayoutInflater inflater;

	private String[] picInfoList;

	/**
	 * Created on the first tap and reused for later taps; the constructor's context must be a
	 * BaseActivity for the cast to succeed.
	 */
	private ReimbursedDialog reimbursedDialog;

	public IconGridAdapter(Context context, String[] picInfoList) {
		this.context = context;
		LogUtil.info(TAG, "StickyGridAdapter:list.size" + picInfoList.length);
		inflater = LayoutInflater.from(context);
		this.picInfoList = picInfoList;
	}

	@Override
	public int getCount() {
		int picCount = 0;
		if (picInfoList != null)
			picCount = picInfoList.length;

		// Caps the count at three, so 5 URLs show positions 0 to 2 and a null array shows nothing.
		picCount = picCount <= 3 ? picCount : 3;
		return picCount;
	}

	@Override
	public String getItem(int position) {
		return picInfoList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// view 复用
		String picLink = getItem(position);
		LogUtil.info(TAG, "getView:" + picLink);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_icon_grid, parent, false);
		}
		ImageView iconImageView = (ImageView) ViewUtil.findView(convertView, R.id.item_grida_image);
		// The URL is stored on the image view so the shared listener can pass it to the dialog.
		iconImageView.setTag(picLink);
		iconImageView.setOnClickListener(listener);
		ImageLoader.getInstance().displayImage(picLink, iconImageView);
		return convertView;
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String tag = (String) v.getTag();
			// Empty or missing URLs are ignored; otherwise the dialog shows the tapped picture.
			if (!StringUtil.isEmpty(tag)) {
				if (reimbursedDialog == null) {
					reimbursedDialog = new ReimbursedDialog((BaseActivity) context);
				}
				reimbursedDialog.setPicUrl(tag).show();
			}
		}
	};
}
