/*
 * Base for activity screens that show a paged pull-to-refresh list, built on a DataLoader that is
 * handed the adapter, footer and empty view. The page number lives in two places, indexPage and
 * the loader, and each path keeps them in step. syncLoader pushes indexPage and the adapter into
 * the loader before each call. The loader's page is read back when the loader asks for data and
 * after a successful load. Subclasses call initAdapter, answer onDataPrepare with one of the
 * execute methods, and may react in viewHandler.
 */
package com.u1city.module.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.List;

import app.zalletix.a15300.R;

import com.u1city.module.pulltorefresh.DataLoader;
import com.u1city.module.pulltorefresh.PullToRefreshAdapterViewBase;
import com.u1city.module.pulltorefresh.PullToRefreshBase;

/**
 * Paged pull-to-refresh list screen. The layout holds R.id.pull_to_refresh_adapter_view (and may
 * hold R.id.custom_empty_view). getData(refresh) asks onDataPrepare for page indexPage (1 on a
 * refresh); the subclass answers with executeOnLoadDataSuccess or executeOnLoadFinish. A pull down
 * refreshes; reaching the last row loads the next page until the rows reach the total.
 */
public abstract class BaseAbsActivity<T extends PullToRefreshAdapterViewBase<?>> extends BaseActivity
        implements AdapterView.OnItemClickListener, U1CityAdapter.OnGetViewListener,
        PullToRefreshBase.OnRefreshListener2 {

    protected T pullToRefreshAdapterViewBase;
    protected U1CityAdapter adapter;
    protected int indexPage = 1;
    private DataLoader dataLoader;

    @Override
    @SuppressWarnings("unchecked")
    public void initView() {
        super.initView();
        pullToRefreshAdapterViewBase = (T) findViewById(R.id.pull_to_refresh_adapter_view);
        // The loader calls back here when it wants data. indexPage is copied from it first, so
        // onDataPrepare sees the page the loader chose (1 on a refresh).
        dataLoader = new DataLoader(this, pullToRefreshAdapterViewBase, new DataLoader.DataSource() {
            public void onDataPrepare(boolean isRefresh) {
                indexPage = dataLoader.getPageIndex();
                BaseAbsActivity.this.onDataPrepare(isRefresh);
            }
        });
        dataLoader.setEmptyView(findViewById(R.id.custom_empty_view));
        // The activity itself is the refresh listener, so pulls reach onPullDownToRefresh and
        // onPullUpToRefresh below.
        pullToRefreshAdapterViewBase.setOnRefreshListener(this);
    }

    /** Loads the first page. */
    @Override
    public void initData() {
        super.initData();
        // Runs from BaseActivity.onCreate after initView, so the loader already exists when the
        // first page is asked for.
        getData(true);
    }

    /** Requests page indexPage; {@code isRefresh} = from the first page, replacing the rows. */
    protected abstract void onDataPrepare(boolean isRefresh);

    @Override
    public abstract View onGetView(int position, View convertView, ViewGroup parent);

    /** {@code true}: reload from page 1; {@code false}: the next page, unless all are in. */
    public void getData(boolean isRefresh) {
        // Goes through syncLoader so the loader uses the current adapter and any indexPage a
        // subclass changed.
        syncLoader().reload(isRefresh);
    }

    /** An adapter whose rows come from onGetView, set on the list. */
    public void initAdapter() {
        U1CityAdapter rows = new U1CityAdapter(this);
        rows.setOnGetViewListener(this);
        // Stored in the field before syncLoader, which reads the field to hand the adapter to the
        // loader.
        adapter = rows;
        syncLoader();
    }

    private DataLoader syncLoader() {
        dataLoader.setAdapter(adapter);
        // Pushes indexPage on every call, so a subclass that changes indexPage directly is
        // honoured at the next request.
        dataLoader.setPageIndex(indexPage);
        return dataLoader;
    }

    /** Replaces (refresh) or extends the rows and advances indexPage; the total marks the end. */
    protected void executeOnLoadDataSuccess(List list, int total, boolean isRefresh) {
        syncLoader().onLoadSuccess(list, total, isRefresh);
        // Read back after the loader has counted the page in, so indexPage names the next page to
        // ask for.
        indexPage = dataLoader.getPageIndex();
        // Closes the loading dialog BaseActivity opened for the first load; later calls find it
        // already closed.
        stopLoading();
        viewHandler();
    }

    /** Ends a load without new rows. */
    protected void executeOnLoadFinish() {
        // No syncLoader here: nothing new is added, so the page and adapter are left as they are.
        dataLoader.onLoadFinish();
        stopLoading();
        viewHandler();
    }

    /** Called after each load, once rows, end view and empty view are up to date. */
    protected void viewHandler() {
    }

    protected int getCount() {
        // Zero before initAdapter has run.
        return adapter == null ? 0 : adapter.getCount();
    }

    public void setFooter(int layoutResId) {
        dataLoader.setFooter(layoutResId);
    }

    public void setFooter(View view) {
        dataLoader.setFooter(view);
    }

    public void setFooterViewBgColor(int colorResId) {
        dataLoader.setFooterViewBgColor(colorResId);
    }

    public void setShowHeadViewOrFootView(boolean show) {
        dataLoader.setShowHeadViewOrFootView(show);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        getData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        getData(false);
    }
}
