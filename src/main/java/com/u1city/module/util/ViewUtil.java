/*
 * Caches child lookups per row in a SparseArray kept as the row's tag. The first findView for an
 * id calls findViewById, and later calls for the same id read the cache.
 */
package com.u1city.module.util;

import android.util.SparseArray;
import android.view.View;

/**
 * View-holder lookup for list rows: children found once are kept in a SparseArray
 * stored as the row's tag.
 */
public class ViewUtil {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        Object tag = parent.getTag();
        SparseArray<View> holder;
        // Any tag that is not a SparseArray is replaced by the cache, so rows using this helper
        // cannot keep another tag.
        if (tag instanceof SparseArray) {
            holder = (SparseArray<View>) tag;
        } else {
            holder = new SparseArray<View>();
            parent.setTag(holder);
        }
        View child = holder.get(id);
        // Ids not found are not cached, so each later call searches again.
        if (child == null) {
            child = parent.findViewById(id);
            if (child != null) {
                holder.put(id, child);
            }
        }
        // The cast is unchecked here, so a wrong type parameter fails with ClassCastException at
        // the caller's assignment.
        return (T) child;
    }
}
