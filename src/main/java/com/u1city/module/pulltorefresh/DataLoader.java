/*
 * Keeps the paging state of a pull-to-refresh list and moves it through each load. A pull, the
 * last row coming into view or a direct reload call asks the DataSource for a page, and the answer
 * comes back through onLoadSuccess, or through onLoadFinish on failure. The flags loading, end and
 * loaded stop overlapping or premature loads, and updateViews shows the end and empty views from
 * them. The adapter, end holder and empty view are owned here and change only through these
 * methods.
 */
package com.u1city.module.pulltorefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

import app.zalletix.a15300.R;

import com.u1city.module.base.U1CityAdapter;

/**
 * Pages a pull-to-refresh list. A pull down reloads from page 1; reaching the last row (or a pull
 * up) asks the data source for the next page. An answer replaces (refresh) or extends the adapter's
 * rows and advances the page; once the rows reach the total, the end view shows after the last row,
 * and an empty answer shows the empty view.
 */
public class DataLoader {

    /**
     * The page to fetch is this loader's pageIndex (1 on a refresh) with pageSize rows; the answer
     * must come back through onLoadSuccess or onLoadFinish to clear loading.
     */
    public interface DataSource {
        void onDataPrepare(boolean isRefresh);
    }

    private final Context context;
    private final PullToRefreshAdapterViewBase<?> listView;
    private final FrameLayout endHolder;
    private View endView;
    private View emptyView;
    private U1CityAdapter adapter;
    private DataSource dataSource;
    /**
     * The next page to ask for: 1 before any answer, then advanced after each successful answer.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private boolean refresh = true;
    /**
     * loaded stays false until the first answer, so the last-row trigger can't page before page 1
     * arrives; end is recomputed on every answer.
     */
    private boolean loading;
    private boolean end;
    private boolean loaded;
    private boolean showHeadAndFoot = true;

    public DataLoader(Context context, PullToRefreshAdapterViewBase<?> listView) {
        this.context = context;
        this.listView = listView;
        // The holder stays in the list; only its child shows or hides (a list lays out hidden rows).
        endHolder = new FrameLayout(context);
        endHolder.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // Added below the list once; later setFooter calls only swap its child.
        listView.addEndView(endHolder);
        setFooter(R.layout.footer_adapterview_none_data);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                reload(true);
            }

            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                reload(false);
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            public void onLastItemVisible() {
                // Stops a second request while one runs, after the last page, and before the first
                // answer.
                if (!loading && !end && loaded) {
                    reload(false);
                }
            }
        });
    }

    /** A loader whose source is set without starting a load. */
    public DataLoader(Context context, PullToRefreshAdapterViewBase<?> listView, DataSource dataSource) {
        this(context, listView);
        this.dataSource = dataSource;
    }

    /** Sets the source and loads the first page. */
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        reload(true);
    }

    /** Puts the adapter on the list, unless the list shows it already. */
    public void setAdapter(U1CityAdapter adapter) {
        this.adapter = adapter;
        ListAdapter current = listView.getRefreshableView().getAdapter();
        if (current instanceof WrapperListAdapter) {
            current = ((WrapperListAdapter) current).getWrappedAdapter();
        }
        // The list may hold the adapter wrapped with headers or footers, so it is unwrapped before
        // the comparison. Passing the same adapter again does nothing, and null leaves the list's
        // adapter in place.
        if (adapter != null && current != adapter) {
            listView.setAdapter(adapter);
        }
    }

    /** {@code true}: from page 1; {@code false}: the next page, unless the end is reached. */
    public void reload(boolean isRefresh) {
        // A load-more request during a load or after the end is dropped, but onRefreshComplete
        // still runs so a pull-up indicator stops. A refresh is never dropped, even while a load
        // runs.
        if (!isRefresh && (loading || end)) {
            listView.onRefreshComplete();
            return;
        }
        if (isRefresh) {
            // Only a refresh resets the page; end keeps its value until the answer recomputes it.
            pageIndex = 1;
        }
        refresh = isRefresh;
        loading = true;
        if (dataSource != null) {
            dataSource.onDataPrepare(isRefresh);
        }
    }

    public void onLoadSuccess(List list, int total, boolean isRefresh) {
        // A null answer counts as an empty page, so it ends paging and, when there are no rows,
        // shows the empty view.
        if (list == null) {
            list = new ArrayList();
        }
        if (adapter != null) {
            if (isRefresh) {
                // A refresh replaces the rows with a copy, so the adapter doesn't share the
                // caller's list.
                adapter.setModels(new ArrayList(list));
            } else {
                adapter.addData(list);
            }
            adapter.notifyDataSetChanged();
        }
        // Advanced for refreshes too: after page 1 arrives, the next request is page 2.
        pageIndex++;
        loaded = true;
        int count = adapter == null ? list.size() : adapter.getCount();
        // Example with total 45 and pageSize 20: pages 1 and 2 give counts 20 and 40 (end false);
        // page 3 gives 45, so end turns true and pageIndex becomes 4. Without an adapter, only
        // this page's size is compared to total.
        end = list.isEmpty() || count >= total;
        onLoadFinish();
    }

    /** The same as onLoadSuccess; {@code total} is the answer's page info (its total). */
    public void showData(List list, int total, boolean isRefresh) {
        onLoadSuccess(list, total, isRefresh);
    }

    /** Ends a load that brought no rows (failure): the rows stay, the refresh indicator stops. */
    public void onLoadFinish() {
        loading = false;
        listView.onRefreshComplete();
        updateViews();
    }

    /** The end view shows at the end of a non-empty list (or of any list without empty view). */
    private void updateViews() {
        // No adapter counts as empty.
        boolean empty = adapter == null || adapter.getCount() == 0;
        if (endView != null) {
            // With both views set: loaded, end and no rows show the empty view and hide the end
            // view; loaded, end and 30 rows show the end view. Before the first answer both are
            // hidden.
            boolean emptyShown = empty && emptyView != null;
            endView.setVisibility(loaded && end && showHeadAndFoot && !emptyShown ? View.VISIBLE : View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(loaded && empty ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isEnd() {
        return end;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public boolean isLoading() {
        return loading;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getIndexPage() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /** Inflates the view shown over the list while it has no rows. */
    public void setEmptyViewLayout(int layoutResId) {
        // Inflated with the wrapper as parent only for its layout params, then laid over the list
        // inside that wrapper.
        View view = LayoutInflater.from(context).inflate(layoutResId, listView.getRefreshableViewWrapper(), false);
        listView.addOverlayView(view);
        setEmptyView(view);
    }

    /** A view (already placed) shown while the list has no rows. */
    public void setEmptyView(View view) {
        emptyView = view;
        updateViews();
    }

    public View getEmptyView() {
        return emptyView;
    }

    /** The view shown after the last row once every page is in. */
    public void setFooter(int layoutResId) {
        setFooter(LayoutInflater.from(context).inflate(layoutResId, endHolder, false));
    }

    public void setFooter(View view) {
        // The holder keeps a single child, so a new end view replaces the old one.
        endHolder.removeAllViews();
        endView = view;
        endHolder.addView(view);
        updateViews();
    }

    public void setFooterViewBgColor(int colorResId) {
        // Takes a color resource id and resolves it; a raw color value does not belong here.
        endHolder.setBackgroundColor(context.getResources().getColor(colorResId));
    }

    /** Shows or hides the list's header and footer rows (not the end view's own state). */
    public void setShowHeadViewOrFootView(boolean show) {
        showHeadAndFoot = show;
        ListAdapter current = listView.getRefreshableView().getAdapter();
        if (current instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter rows = (HeaderViewListAdapter) current;
            int count = rows.getCount();
            int headers = rows.getHeadersCount();
            int footers = rows.getFootersCount();
            for (int i = 0; i < count; i++) {
                // Header rows come first and footer rows last. Example: 2 headers, 20 data rows
                // and 1 footer give a count of 23, so positions 0, 1 and 22 are toggled.
                if (i < headers || i >= count - footers) {
                    View row = rows.getView(i, null, listView.getRefreshableView());
                    if (row != endHolder) {
                        // The end holder is skipped here; its child follows the showHeadAndFoot
                        // flag in updateViews instead.
                        row.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                }
            }
        }
        updateViews();
    }
}
