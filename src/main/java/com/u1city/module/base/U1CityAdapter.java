/*
 * Feeds a list view from the list held in datas: getCount, getItem and getItemId read that list,
 * and getView either comes from a subclass or forwards every row to the OnGetViewListener.
 * setContext prepares the inflater that subclasses use, setModels replaces the list and addData
 * appends to it. Neither of them redraws, so callers call notifyDataSetChanged afterwards.
 */
package com.u1city.module.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List-backed adapter. Rows come from a getView override or from an OnGetViewListener.
 */
public class U1CityAdapter<T> extends BaseAdapter {

    public interface OnGetViewListener {
        View onGetView(int position, View convertView, ViewGroup parent);
    }

    /**
     * Never null, because setModels swaps in an empty list when it is given null.
     */
    protected List<T> datas = new ArrayList<T>();
    protected LayoutInflater inflater;
    /** The context the adapter was made with (usually the screen). */
    protected Context activity;
    private OnGetViewListener onGetViewListener;

    public U1CityAdapter() {
    }

    public U1CityAdapter(Context context) {
        setContext(context);
    }

    public U1CityAdapter(Context context, List<T> datas) {
        this(context);
        setModels(datas);
    }

    public Context getContext() {
        return activity;
    }

    public void setContext(Context context) {
        activity = context;
        // A null context leaves inflater null, and so does the no-argument constructor until
        // setContext is called.
        inflater = context == null ? null : LayoutInflater.from(context);
    }

    public List<T> getModels() {
        return datas;
    }

    /** Replaces the rows; a list that cannot grow (e.g. Arrays.asList) is copied. */
    public void setModels(List<T> models) {
        if (models == null) {
            datas = new ArrayList<T>();
        } else {
            // Only a java.util.ArrayList or a subclass of it is kept as is, and it is then shared
            // with the caller. Any other List, Arrays.asList included, is copied, so addData can
            // always append.
            datas = models instanceof ArrayList ? models : new ArrayList<T>(models);
        }
    }

    public void addData(List<T> models) {
        if (models != null) {
            datas.addAll(models);
        }
    }

    public void setOnGetViewListener(OnGetViewListener listener) {
        onGetViewListener = listener;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (onGetViewListener == null) {
            // Reached only when a subclass keeps this getView and no listener was set.
            throw new IllegalStateException("U1CityAdapter needs a getView override or an OnGetViewListener");
        }
        return onGetViewListener.onGetView(position, convertView, parent);
    }
}
