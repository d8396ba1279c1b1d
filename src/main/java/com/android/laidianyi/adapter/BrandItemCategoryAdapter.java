/*
 * Adapts a two-level list of GoodsTypeModel for an ExpandableListView: each category is a group,
 * and its getSubGoodsTypes list gives the children. Group views and child views share one row
 * helper, which inflates the given layout when there is no recycled view and writes the name into
 * tv_brand_category_name, so both layouts must contain that id. Ids are plain positions and
 * hasStableIds is false, so the list does not rely on ids across data changes.
 */
package com.android.laidianyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.u1city.module.model.GoodsTypeModel;

import java.util.List;

import app.zalletix.a15300.R;

/**
 * The shop's category drawer: groups are the categories, children their sub-categories.
 */
public class BrandItemCategoryAdapter extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * Held as given. A null list counts as no groups in getGroupCount.
     */
    private final List<GoodsTypeModel> types;

    public BrandItemCategoryAdapter(Context context, List<GoodsTypeModel> types) {
        this.context = context;
        this.types = types;
    }

    @Override
    public int getGroupCount() {
        return types == null ? 0 : types.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A category whose sub-type list is null shows as a group with no children instead of
        // failing.
        List<GoodsTypeModel.SubGoodsTypeModel> subTypes = types.get(groupPosition).getSubGoodsTypes();
        return subTypes == null ? 0 : subTypes.size();
    }

    @Override
    public GoodsTypeModel getGroup(int groupPosition) {
        return types.get(groupPosition);
    }

    @Override
    public GoodsTypeModel.SubGoodsTypeModel getChild(int groupPosition, int childPosition) {
        // The list only calls this for child positions below getChildrenCount, so a null sub-type
        // list is never read here.
        return types.get(groupPosition).getSubGoodsTypes().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only unique within one group, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return row(convertView, parent, R.layout.item_brand_category_group, getGroup(groupPosition).getName());
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return row(convertView, parent, R.layout.item_brand_category_child, getChild(groupPosition, childPosition).getName());
    }

    private View row(View convertView, ViewGroup parent, int layout, String name) {
        if (convertView == null) {
            // The inflater is taken here: the adapter may be made before its activity's onCreate.
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_brand_category_name)).setText(name);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be clicked, so the list's child-click listener fires for sub-categories.
        return true;
    }
}
