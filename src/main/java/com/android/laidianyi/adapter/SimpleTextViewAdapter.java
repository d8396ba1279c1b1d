/*
 * Shows each string of a fixed list as a plain TextView made in code, without a layout file. The
 * list is kept as given, so it must not be null, and later changes to it show after
 * notifyDataSetChanged.
 */
package com.android.laidianyi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One line of text per string (the detail lines of a privilege).
 */
public class SimpleTextViewAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> texts;

    public SimpleTextViewAdapter(Context context, List<String> texts) {
        this.context = context;
        this.texts = texts;
    }

    @Override
    public int getCount() {
        return texts.size();
    }

    @Override
    public String getItem(int position) {
        return texts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is treated as a TextView because this adapter only ever returns the
        // TextViews it builds below.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            // Style is only set when a view is created; recycled views keep it and only their text
            // changes. Size 13 is in scaled pixels and the padding of 4 is in raw pixels, the
            // units these TextView methods take.
            textView.setTextSize(13);
            textView.setTextColor(Color.parseColor("#666666"));
            textView.setPadding(0, 4, 0, 4);
        }
        textView.setText(texts.get(position));
        return textView;
    }
}
