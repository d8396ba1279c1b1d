/*
 * Keeps a changeable keyword list and shows each entry's content as one row. All rows share one
 * click listener, which finds the tapped keyword by reading R.id.tag_position from the view and
 * indexing getData().
 */
package com.android.laidianyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.laidianyi.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

import app.zalletix.a15300.R;

/**
 * The search history: one row per keyword; a tap goes to the listener with the row's position
 * under R.id.tag_position.
 */
public class SearchContentAdapter extends BaseAdapter {

    private final Context context;
    private View.OnClickListener onClickListener;
    /**
     * getData returns this same list, so changes made through it show after the next
     * notifyDataSetChanged. setData must not be given null, because getCount reads its size.
     */
    private List<BaseModel> data = new ArrayList<BaseModel>();

    public SearchContentAdapter(Context context) {
        this.context = context;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setData(ArrayList<BaseModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List<BaseModel> getData() {
        return data;
    }

    /**
     * Clears the list in place, which also empties the list the caller passed to setData or got
     * from getData.
     */
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_history, parent, false);
        }
        TextView keywordTv = (TextView) convertView.findViewById(R.id.tv_search_history_keyword);
        keywordTv.setText(data.get(position).getContent());
        // Written on every bind, so a recycled row reports its new position.
        convertView.setTag(R.id.tag_position, position);
        // Attached on every bind. If setOnClickListener is called later, rows already drawn keep
        // the earlier listener until they are bound again.
        convertView.setOnClickListener(onClickListener);
        return convertView;
    }
}
