/*
 * Flattens groups into list rows: each model contributes one header, getCenterItemsCount(group)
 * centre rows and one footer, so group g takes up its centre count plus two consecutive positions.
 * locate walks the groups to turn a flat position into a group and an offset. getItemViewType and
 * getView both work from that result and send each row to one of the three abstract builders. The
 * three view types let the list recycle headers, centre rows and footers separately, so a subclass
 * only supplies counts and views.
 */
package com.android.laidianyi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.u1city.module.base.U1CityAdapter;

import java.util.List;

/**
 * Shows each model as a group of list rows: a header, getCenterItemsCount(group) centre rows and
 * a footer, each row kind with its own view type. getItem(position) is the row's model.
 */
public abstract class MultiViewTypeAdapter<T> extends U1CityAdapter<T> {

    /**
     * The values 0 to 2 are the view-type ids the list expects, matching getViewTypeCount of 3.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CENTER = 1;
    private static final int TYPE_FOOTER = 2;

    public MultiViewTypeAdapter(Context context) {
        super(context);
    }

    public abstract int getCenterItemsCount(int groupPosition);

    public abstract View getHeaderView(int groupPosition, View convertView, ViewGroup parent);

    public abstract View getCenterItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent);

    public abstract View getFooterView(int groupPosition, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        List<T> models = getModels();
        int count = 0;
        // A null model list counts as zero rows; the + 2 is the header and the footer.
        for (int group = 0; models != null && group < models.size(); group++) {
            count += getCenterItemsCount(group) + 2;
        }
        return count;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        // Example with centre counts 2 and 1: the groups span 4 and 3 rows. Position 0 is group 0
        // at offset -1, the header. Positions 1 and 2 are offsets 0 and 1, centre rows. Position 3
        // is offset 2, the footer. Position 4 starts group 1 as its header.
        return at[1] < 0 ? TYPE_HEADER : at[1] < getCenterItemsCount(at[0]) ? TYPE_CENTER : TYPE_FOOTER;
    }

    @Override
    public T getItem(int position) {
        // Every row of a group, header and footer included, returns that group's model.
        return getModels().get(locate(position)[0]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                return getHeaderView(at[0], convertView, parent);
            case TYPE_CENTER:
                return getCenterItemView(at[0], at[1], convertView, parent);
            default:
                return getFooterView(at[0], convertView, parent);
        }
    }

    /** The row's group and its place in it: -1 the header, 0.. the centre rows, then the footer. */
    private int[] locate(int position) {
        List<T> models = getModels();
        int start = 0;
        // Walks the groups from the start on every call, and getView reaches it twice: once
        // directly and once through getItemViewType.
        for (int group = 0; group < models.size(); group++) {
            int size = getCenterItemsCount(group) + 2;
            if (position < start + size) {
                return new int[] {group, position - start - 1};
            }
            start += size;
        }
        // Only positions at or past the total row count get here, and start then equals the value
        // getCount returns.
        throw new IndexOutOfBoundsException("row " + position + " of " + start);
    }
}
