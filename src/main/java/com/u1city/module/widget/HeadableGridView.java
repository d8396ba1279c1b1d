/*
 * Header views are kept in a list, and an adapter set while headers exist is wrapped so that each
 * header fills one full row of cells ahead of the adapter's items. The first cell of each such row
 * returns the header inside a layout measured to the grid's inner width. The other cells of the
 * row are invisible placeholders, so the grid's column layout stays regular. Adding a header sets
 * the stored adapter again, rebuilding the wrapper with the new count, and data changes in the
 * wrapped adapter are passed on to the grid.
 */
package com.u1city.module.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with header rows: each header spans the whole width, in a row of its own above the
 * cells. The adapter's positions follow the headers (position - headerCount).
 */
public class HeadableGridView extends GridView {

    /**
     * List order is row order: header i sits in row i.
     */
    private final List<View> headers = new ArrayList<View>();
    /**
     * The caller's unwrapped adapter, kept so it can be wrapped again when a header is added.
     */
    private ListAdapter adapter;

    public HeadableGridView(Context context) {
        super(context);
    }

    public HeadableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        headers.add(view);
        if (adapter != null) {
            // Setting the adapter again rebuilds the wrapper; headers added before any adapter
            // take effect when setAdapter runs.
            setAdapter(adapter);
        }
    }

    public int getHeaderViewCount() {
        return headers.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // With no headers or a null adapter the grid gets the adapter as is, so positions match
        // the caller's.
        super.setAdapter(headers.isEmpty() || adapter == null ? adapter : new HeaderAdapter(adapter));
    }

    private int columns() {
        // The floor of 1 keeps the modulo and division in getView from using a zero or negative
        // column count.
        return Math.max(1, getNumColumns());
    }

    /** Header i takes cells [i * columns, (i + 1) * columns); only the first one shows it. */
    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter wrapped;

        HeaderAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
            // Each wrapper registers its own observer on the wrapped adapter, forwarding change
            // and invalidation signals so the grid refreshes.
            wrapped.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerCells() {
            // With 2 headers and 3 columns the headers take cells 0 to 5, and item 0 is at
            // position 6.
            return headers.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + wrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            // Header cells have no item; otherwise, with 3 columns and 1 header, position 4 maps
            // to item 1.
            return position < headerCells() ? null : wrapped.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : wrapped.getItemId(position - headerCells());
        }

        @Override
        public boolean isEnabled(int position) {
            // Header cells are disabled, so they take no item clicks.
            return position >= headerCells() && wrapped.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            // Counts one type beyond the wrapped adapter's types.
            return wrapped.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Header cells are never recycled; a placeholder must not receive a header.
            return position < headerCells() ? IGNORE_ITEM_VIEW_TYPE : wrapped.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return wrapped.getView(position - headerCells(), convertView, parent);
            }
            // Only a row's first cell holds the header. With 3 columns, cells 1 and 2 of the row
            // get fresh invisible views that hold the grid's spacing, while the full-width header
            // spreads over them.
            if (position % columns() != 0) {
                View placeholder = new View(getContext());
                placeholder.setVisibility(INVISIBLE);
                return placeholder;
            }
            View header = headers.get(position / columns());
            // The header is reused across calls; once it is wrapped, its holder is returned again,
            // because a view can have only one parent.
            if (header.getParent() instanceof FullWidthLayout) {
                return (View) header.getParent();
            }
            FullWidthLayout holder = new FullWidthLayout(getContext());
            holder.addView(header);
            return holder;
        }
    }

    /** Measures to the grid's inner width, so the header spans every column. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeadableGridView.this.getMeasuredWidth() - HeadableGridView.this.getPaddingLeft()
                    - HeadableGridView.this.getPaddingRight();
            // Clamped at 0 because the grid's measured width is 0 before its first measure pass,
            // so subtracting the padding could give a negative value.
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }
}
