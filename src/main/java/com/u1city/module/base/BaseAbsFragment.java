/*
 * Same paged list as BaseAbsActivity, for fragments, with two differences. Every data request
 * first checks the network and goes to onNetNotAvailable when there is none. A pull down goes
 * through the overridable onPullDownToRefresh. indexPage and the loader's page are kept in step
 * the same way, pushed through syncLoader before each call and read back after. initAdapter can
 * also take a ready-made adapter, and the page size, models and empty view are open to subclasses.
 */
package com.u1city.module.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.List;

import app.zalletix.a15300.R;

import com.etsy.android.grid.StaggeredGridView;
import com.u1city.module.pulltorefresh.DataLoader;
import com.u1city.module.pulltorefresh.PullToRefreshAdapterViewBase;
import com.u1city.module.pulltorefresh.PullToRefreshBase;

/**
 * Fragment twin of BaseAbsActivity: a paged pull-to-refresh list (R.id.pull_to_refresh_adapter_view,
 * optional R.id.custom_empty_view). Without a network, onNetNotAvailable runs instead of
 * onDataPrepare (cached data may be shown).
 */
public abstract class BaseAbsFragment<T extends PullToRefreshAdapterViewBase<?>> extends BaseFragment
        implements AdapterView.OnItemClickListener, U1CityAdapter.OnGetViewListener {

    protected T pullToRefreshAdapterViewBase;
    protected U1CityAdapter adapter;
    protected int indexPage = 1;
    private DataLoader dataLoader;

    @Override
    @SuppressWarnings("unchecked")
    public void initView() {
        super.initView();
        pullToRefreshAdapterViewBase = (T) findViewById(R.id.pull_to_refresh_adapter_view);
        // Uses the host activity as the loader's context, so initView must run while the fragment
        // is attached, as it does from onCreateView.
        dataLoader = new DataLoader(getActivity(), pullToRefreshAdapterViewBase, new DataLoader.DataSource() {
            public void onDataPrepare(boolean isRefresh) {
                indexPage = dataLoader.getPageIndex();
                // Checked on every request, so losing the network between pages sends the next
                // page to onNetNotAvailable.
                if (isNetworkAvailable()) {
                    BaseAbsFragment.this.onDataPrepare(isRefresh);
                } else {
                    onNetNotAvailable();
                }
            }
        });
        dataLoader.setEmptyView(findViewById(R.id.custom_empty_view));
        // The listener is raw: onPullDownToRefresh keeps the parameter type its subclasses override.
        pullToRefreshAdapterViewBase.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @SuppressWarnings("unchecked")
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                BaseAbsFragment.this.onPullDownToRefresh(refreshView);
            }

            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // The pull up skips any override and loads the next page directly.
                getData(false);
            }
        });
    }

    /** Loads the first page. */
    @Override
    public void initData() {
        super.initData();
        getData(true);
    }

    protected abstract void onDataPrepare(boolean isDrawDown);

    @Override
    public abstract View onGetView(int position, View convertView, ViewGroup parent);

    /** Runs instead of onDataPrepare while there is no network. */
    public void onNetNotAvailable() {
        // The default ends the load with no rows so the refresh indicator and the loading dialog
        // don't stay up; an override takes over ending the load.
        executeOnLoadFinish();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager and no active network both count as offline; isConnected also rules out a
        // network that is still connecting.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Typed for StaggeredGridView, and the raw listener above forwards to it; a subclass may
     * override it to change what a pull down does.
     */
    public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
        getData(true);
    }

    /** {@code true}: reload from page 1; {@code false}: the next page, unless all are in. */
    public void getData(boolean isRefresh) {
        syncLoader().reload(isRefresh);
    }

    /** An adapter whose rows come from onGetView, set on the list. */
    public void initAdapter() {
        U1CityAdapter rows = new U1CityAdapter(getActivity());
        rows.setOnGetViewListener(this);
        // Shares the one-argument form, so a custom adapter gets the same hand-off to the loader.
        initAdapter(rows);
    }

    public void initAdapter(U1CityAdapter adapter) {
        // Set before syncLoader, which hands the field to the loader; calling it again swaps the
        // adapter for the next request.
        this.adapter = adapter;
        syncLoader();
    }

    private DataLoader syncLoader() {
        dataLoader.setAdapter(adapter);
        dataLoader.setPageIndex(indexPage);
        return dataLoader;
    }

    /** Replaces (refresh) or extends the rows and advances indexPage; the total marks the end. */
    protected void executeOnLoadDataSuccess(List list, int total, boolean isDrawDown) {
        syncLoader().onLoadSuccess(list, total, isDrawDown);
        // Read back after the page has been counted in, so indexPage names the next page.
        indexPage = dataLoader.getPageIndex();
        stopLoading();
        viewHandler();
    }

    protected void executeOnLoadFinish() {
        dataLoader.onLoadFinish();
        stopLoading();
        viewHandler();
    }

    /** Called after each load, once rows, end view and empty view are up to date. */
    protected void viewHandler() {
    }

    public int getIndexPage() {
        return indexPage;
    }

    public int getPageSize() {
        // The size lives in the loader; setPageSize changes it for later requests.
        return dataLoader.getPageSize();
    }

    public void setPageSize(int pageSize) {
        dataLoader.setPageSize(pageSize);
    }

    public int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    public List getModels() {
        // Null, not empty, before an adapter exists.
        return adapter == null ? null : adapter.getModels();
    }

    public View getCustomEmptyView() {
        return dataLoader.getEmptyView();
    }

    public void setFooterViewBgColor(int colorResId) {
        dataLoader.setFooterViewBgColor(colorResId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
