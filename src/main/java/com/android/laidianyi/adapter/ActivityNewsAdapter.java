/*
 * Feeds a list of article rows from a replaceable list of ArticleInfoModel. Each setter changes
 * state and then calls notifyDataSetChanged, so the list asks getCount and getView again. getCount
 * caps the rows while shouldLimit is on. getView turns each model's type code into a label through
 * typeName, and hides that label entirely when the adapter was built with showType false.
 */
package com.android.laidianyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.laidianyi.model.ArticleInfoModel;

import java.util.ArrayList;

import app.zalletix.a15300.R;

/**
 * The home page's hot store news: one row per article with its kind (活动 activity, 专题 topic,
 * 知识 knowledge) and title; limited to the first three when asked.
 */
public class ActivityNewsAdapter extends BaseAdapter {

    /**
     * Cap that getCount applies while shouldLimit is set: with 5 models the list shows 3, with 2
     * models it shows 2.
     */
    private static final int LIMIT = 3;

    private final Context context;
    private final boolean showType;
    private boolean shouldLimit;
    /**
     * Starts empty, so getCount returns 0 before setModels runs. setModels keeps the caller's list
     * itself and must not be given null, because getCount reads its size.
     */
    private ArrayList<ArticleInfoModel> models = new ArrayList<ArticleInfoModel>();

    public ActivityNewsAdapter(Context context, boolean showType) {
        this.context = context;
        this.showType = showType;
    }

    public void setShouldLimit(boolean shouldLimit) {
        this.shouldLimit = shouldLimit;
        notifyDataSetChanged();
    }

    public void setModels(ArrayList<ArticleInfoModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shouldLimit ? Math.min(LIMIT, models.size()) : models.size();
    }

    @Override
    public ArticleInfoModel getItem(int position) {
        // The list only asks for positions below getCount, so the limit needs no check here; a
        // direct caller can still read any model by index.
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; the label's visibility, the label and the title
        // are all set again below, so nothing carries over from the row's previous article.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_hot_news, parent, false);
        }
        ArticleInfoModel model = getItem(position);
        TextView typeTv = (TextView) convertView.findViewById(R.id.tv_home_hot_news_type);
        typeTv.setVisibility(showType ? View.VISIBLE : View.GONE);
        typeTv.setText(typeName(model.getType()));
        ((TextView) convertView.findViewById(R.id.tv_home_hot_news_title)).setText(model.getTitle());
        return convertView;
    }

    private static String typeName(String type) {
        if ("guiderActivity".equals(type)) {
            return "活动";
        } else if ("guiderNew".equals(type)) {
            return "专题";
        } else if ("guiderKnowledge".equals(type)) {
            return "知识";
        }
        // An unknown code gives an empty label instead of failing. Because equals is called on the
        // constant strings, a null type also falls through to here.
        return "";
    }
}
