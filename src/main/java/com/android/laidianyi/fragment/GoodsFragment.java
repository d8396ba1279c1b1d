/*
 * Shows a paged, pull-to-refresh staggered grid of goods with a banner header and two drop-down
 * tabs: a two-level category picker and a five-option sort picker. When the user is logged in, the
 * category tree and the goods page are fetched by separate requests, and each parser keeps the raw
 * JSON in a field. Once both requests have succeeded, the pair is written to the customer store,
 * and that cache is replayed when the network is unavailable. onDataPrepare turns the picker
 * state, or the selection remembered on the App object, into parent and child ids and an order
 * type before each page request. Broadcasts trigger goods reloads, cart-count refreshes or a reset
 * to the default category.
 */
package com.android.laidianyi.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.zalletix.a15300.App;
import app.zalletix.a15300.R;
import app.zalletix.activity.MainActivity;
import app.zalletix.activity.SearchActivity;

import com.android.laidianyi.adapter.BannerAdapter;
import com.android.laidianyi.adapter.GoodsAdapter;
import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.common.CartCountUpdater;
import com.android.laidianyi.common.CustomerStore;
import com.android.laidianyi.common.MainNavigator;
import com.android.laidianyi.model.GoodsModel;
import com.android.laidianyi.model.GuideModel;
import com.android.laidianyi.util.GoodsNavigator;
import com.android.laidianyi.util.StoreIdSaver;
import com.etsy.android.grid.StaggeredGridView;
import com.u1city.module.base.BaseAbsFragment;
import com.u1city.module.base.BaseActivity;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonListParser;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.LogUtil;
import com.u1city.module.expandtabview.DefaultExpandPopWindow;
import com.u1city.module.expandtabview.ExpandTabView;
import com.u1city.module.model.BaseModel;
import com.u1city.module.model.GoodsTypeModel;
import com.u1city.module.pulltorefresh.PullToRefreshBase;
import com.u1city.module.pulltorefresh.PullToRefreshStaggeredGridView;
import com.u1city.module.util.NumberUtil;
import com.u1city.module.util.NetworkUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ToastUtil;
import com.u1city.module.widget.BannerViewPager;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsFragment extends BaseAbsFragment<PullToRefreshStaggeredGridView> implements View.OnClickListener, ExpandTabView.IRefreshCallBack {
    /**
     * Maps a sort-menu position to the order type sent to the server; the index is the sort menu's
     * selected id, so that id must stay within 0..4 (the menu has exactly five entries).
     */
    private int[] orders = {0, 1, 2, 3, 4};
    /**
     * Tracks onResume/onPause so that a favourites broadcast can still reload this tab while it is
     * paused.
     */
    private boolean isPause = false;

    private TextView shopCarNumTv;//购物车商品数量TextView
    /**
     * Last parsed raw responses; cacheGoodsFragment saves them as a pair.
     */
    private JSONObject goods = null, goodsType = null;
    /**
     * The two load flags are set only on success, and the cache is written only when both are
     * true. isFirstLoading gates onDataPrepare: when it is false, no goods request is made.
     */
    private boolean isGoodsLoad = false, isGoodsTypeLoad = false, isFirstLoading = true;
    /**
     * Holds four string entries (position, parent id, child id, type name) that are mirrored into
     * the App object so the selection survives re-creation.
     */
    private HashMap<String, String> selectedGoods = null;

    /*分类选择的item选中position*/
    public int selectPosition = -1;
    /**
     * A value of 0 means no parent category filter; onDataPrepare falls back to this when the
     * picker gives no usable model.
     */
    public int selectParentId = 0;
    /**
     * A value of 0 means no child category; it is forced to 0 whenever selectParentId is 0.
     */
    public int selectChildId = 0;
    /*选中商品类型名称*/
    public String selectTypeName = "";

    private StaggeredGridView refreshView;//实际refresh容器view
    private ExpandTabView expandTabView;
    private DefaultExpandPopWindow orderPopWindow, categaryPopWindow;

    private BannerAdapter bannerAdapter;
    private RelativeLayout bannerRl;// 广告栏RelativeLayout
    private BannerViewPager bannerVp;// 广告栏ViewPager
    // 及广告栏指示器
    private CirclePageIndicator circlePageIndicator;

    /**
     * Set by the REFRESH_MAINACTIVITY broadcast; the next onDataPrepare ignores the picker
     * selection once and then clears it.
     */
    public boolean isRefreshMain = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The three actions registered here are dispatched in onReceiveBroadCast.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_REFRESH_SHOP_CAR_NUM");
        intentFilter.addAction("ACTION_REFRESH_FAVOR_NUM");
        intentFilter.addAction("REFRESH_MAINACTIVITY");
        setIntentFilter(intentFilter);
        return super.onCreateView(inflater, container, R.layout.fragment_goods, false, true);
    }

    @Override
    public void onResume() {
        super.onResume();

        isPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        isPause = true;
    }

    @Override
    public void onReceiveBroadCast(Context context, Intent intent) {
        String action = intent.getAction();
        // Requires the host activity to be MainActivity; any other host fails this cast.
        int currentTab = ((MainActivity) getActivity()).getCurrentTab();
        // A favourites change reloads goods unless tab 1 is current and the fragment is resumed.
        // For example, currentTab 1 with isPause false does nothing; currentTab 2 reloads.
        if ("ACTION_REFRESH_FAVOR_NUM".equals(action)
                && (currentTab != 1 || (currentTab == 1 && isPause))) {
            loadData();
        } else if ("ACTION_REFRESH_SHOP_CAR_NUM".equals(action)) {
            setShopCarNum();
        } else if (intent.getAction().equals("REFRESH_MAINACTIVITY")) {
            isRefreshMain = true;
            categaryPopWindow.getFirstMenuAdapter().setSelectedId(-1); //加载默认值条目
            categaryPopWindow.getSecondMenuAdapter().setSelectedId(-1); //加载默认值条目
            getGoodsType();
            loadData();
        }
    }

    private void setShopCarNum() {
        // Without a logged-in customer and guide, there is no business id to query the cart with.
        if (AppSession.customerManager == null || AppSession.customerManager.getGuideModel() == null) {
            return;
        }
        new CartCountUpdater().update(getActivity(), shopCarNumTv, NumberUtil.toInt(AppSession.customerManager.getGuideModel().getBusinessId()), StoreIdSaver.getStoreId(getActivity()));
    }

    @Override
    public void initView() {
        super.initView();
        // Must run before initCategaryExpandTabView, which uses the restored selectTypeName as the
        // tab label.
        getSelect();
        shopCarNumTv = (TextView) findViewById(R.id.title_goods_search_message_note_tv);
        findViewById(R.id.title_search_btn).setOnClickListener(this);//搜索功能按钮
        findViewById(R.id.iv_share).setOnClickListener(this);//购物车按钮

        initHeadView();

        expandTabView = (ExpandTabView) findViewById(R.id.fragment_goods_etv);
        /*初始化分类弹出窗口*/
        initCategaryExpandTabView();
        /*初始化商品排序项弹出窗口*/
        initOrderExpandTabView();

        expandTabView.windowTouchIntercepte();//设置触摸其他区域收回的控制状态为true

        // The grid's adapter is GoodsAdapter, so onGetView in this class is not what renders the
        // items.
        adapter = new GoodsAdapter(this.getActivity());
        pullToRefreshAdapterViewBase.setAdapter(adapter);
        //设置listview最低端的背景颜色
        setFooterViewBgColor(android.R.color.white);
    }

    private void initHeadView() {
        refreshView = pullToRefreshAdapterViewBase.getRefreshableView();

        // The banner starts with an empty list; loadGoods fills it and toggles bannerRl's
        // visibility.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.head_goods, null);

        bannerVp = (BannerViewPager) headView.findViewById(R.id.head_goods_fragment_banner_bvp);// 广告栏main
        circlePageIndicator = (CirclePageIndicator) headView.findViewById(R.id.head_goods_fragment_indicator);
        ArrayList<BaseModel> list = new ArrayList<BaseModel>();
        bannerAdapter = new BannerAdapter(getActivity(), list);
        bannerVp.setAdapter(bannerAdapter);
        circlePageIndicator.setViewPager(bannerVp);
        bannerRl = (RelativeLayout) headView.findViewById(R.id.head_goods_fragment_banner_rl);

        refreshView.addHeaderView(headView);
    }

    @Override
    public void initData() {
        // Set before super.initData so that any data preparation it triggers passes the
        // isFirstLoading check in onDataPrepare.
        isFirstLoading = true;
        super.initData();
        getGoodsType();
    }

    /**
     * 初始化分类弹出窗口
     */
    private void initCategaryExpandTabView() {
        String text = StringUtils.isEmpty(selectTypeName) ? "" : selectTypeName;
        ToggleButton toggleButton = expandTabView.newTab(R.layout.expandtab_toggle_button, text);
        toggleButton.setBackgroundResource(R.drawable.expand_tab_left_selector);

        categaryPopWindow = new DefaultExpandPopWindow(getActivity(), toggleButton) {
            @Override
            public String onGetFirstMenuItemText(int position) {
                // Runs for each rendered first-level row; a positive selected id is copied into
                // selectPosition, which loadGoodsType later restores.
                final int id = GoodsFragment.this.categaryPopWindow.getFirstMenuAdapter().getSelectedId();
                if (id > 0) {
                    GoodsFragment.this.selectPosition = id;
                }
                GoodsTypeModel model = (GoodsTypeModel) getFirstMenuAdapter().getItem(position);
                /*添加分类弹出窗口元素*/
                return model.getName();
            }

            @Override
            public String onGetSecondMenuItemText(int position) {
                GoodsTypeModel.SubGoodsTypeModel subGoodsType = (GoodsTypeModel.SubGoodsTypeModel) getSecondMenuAdapter().getItem(position);
                return subGoodsType.getName();
            }

            @Override
            public List getSecondMenuItems(Object menuItem) {
                // The second-level rows for a first-level category are its sub types.
                return ((GoodsTypeModel) menuItem).getSubGoodsTypes();
            }

            @Override
            public void refresh() {
                // Choosing a category reloads through the fragment's onRefresh, so the same
                // network and load-flag guards apply.
                GoodsFragment.this.onRefresh();
            }
        };

        categaryPopWindow.setSecondMenuEnable(true);
        categaryPopWindow.setContentBackgroundColor(getResources().getColor(R.color.over_lay_color));
        // Registers the category tab with this fragment as its refresh callback; the sort tab
        // below is added without one.
        expandTabView.addTab(toggleButton, categaryPopWindow, true, this);
    }

    /**
     * 初始化商品排序项弹出窗口
     */
    private void initOrderExpandTabView() {
        ToggleButton toggleButton = expandTabView.newTab(R.layout.expandtab_toggle_button, "");
        toggleButton.setBackgroundResource(R.drawable.expand_tab_right_selector);

        orderPopWindow = new DefaultExpandPopWindow(getActivity(), toggleButton) {
            @Override
            public String onGetFirstMenuItemText(int position) {
                return (String) getFirstMenuAdapter().getItem(position);
            }

            @Override
            public void refresh() {
                // Records an analytics event for every sort change before reloading.
                MobclickAgent.onEvent(GoodsFragment.this.getActivity(), "goodsSortEvent");
                GoodsFragment.this.onRefresh();
            }
        };
        orderPopWindow.setSecondMenuEnable(false);
        // The position of each label is the index into orders; the first entry is preselected.
        List<String> sortItems = Arrays.asList("默认排序", "最新上架", "人气最高", "价格从低到高", "价格从高到低");
        orderPopWindow.setFirstMenuItems(sortItems, sortItems.get(0));
        orderPopWindow.setContentBackgroundColor(getResources().getColor(R.color.over_lay_color));
        expandTabView.addTab(toggleButton, orderPopWindow, false, null);
    }

    private void getGoodsType() {
        // Nothing is requested when logged out, so isGoodsTypeLoad keeps its previous value. An
        // error is ignored and leaves the flag false, which blocks the cache write.
        if (AppSession.isLogin()) {
            isGoodsTypeLoad = false;

            DataLoadCallback callback = new DataLoadCallback(this) {
                @Override
                public void onSuccess(JsonResponse response) {
                    isGoodsTypeLoad = true;
                    JSONObject jsonObject = response.getJsonObject();
                    loadGoodsType(jsonObject);
                }

                @Override
                public void onError(int errorCode) {

                }
            };
            ApiClient.getInstance().getGoodsTypes(AppSession.customerManager.getCustomerId() + "", AppSession.customerManager.getGuideModel().getBusinessId(),
                    callback);
        }
    }

    @Override
    public void onNetNotAvailable() {
        // When offline, data comes from the last saved cache instead of the server.
        getCache();
    }

    private void getCache() {
        // Entry 0 is read as the goods response and entry 1 as the category response, the same
        // order in which saveGoodsCache receives them.
        SparseArray<JSONObject> jsonObjects = CustomerStore.getInstance(App.getContext()).getGoodsCache();

        if (jsonObjects != null) {
            JSONObject jsonObjectGoods = jsonObjects.get(0);
            JSONObject jsonObjectGoodsType = jsonObjects.get(1);

            if (jsonObjectGoods != null) {
                LogUtil.debug(TAG, "getCache:" + jsonObjectGoods.toString());
                // Cached goods are passed as unfiltered, so their banners may show, and with
                // isDrawDown true.
                loadGoods(jsonObjectGoods, false, true);
            }

            if (jsonObjectGoodsType != null) {
                LogUtil.debug(TAG, "getCache:" + jsonObjectGoodsType.toString());
                loadGoodsType(jsonObjectGoodsType);
            }
        }
    }

    /**
     * Parses the category response: its Result value is itself a JSON string holding oneTypes.
     * That list becomes the first menu, with selectTypeName as the preselected text. When loaded
     * from cache, isGoodsTypeLoad is not set by this path.
     */
    private void loadGoodsType(JSONObject jsonObject) {
        goodsType = jsonObject;
        JsonListParser<GoodsTypeModel> jsonListParser = new JsonListParser<GoodsTypeModel>();
        try {
            // A missing Result yields an empty string, which org.json rejects with a
            // JSONException; the catch then leaves the menu unchanged and isFirstLoading
            // untouched.
            JSONObject result = new JSONObject(jsonObject.optString("Result").toString());
            List<GoodsTypeModel> oneTypes = jsonListParser.parseList(result.getString("oneTypes").toString(), GoodsTypeModel.class);
            categaryPopWindow.setFirstMenuItems(oneTypes, selectTypeName);
            categaryPopWindow.getFirstMenuAdapter().notifyDataSetChanged();
            cacheGoodsFragment();
            if (selectPosition >= 0) {
                categaryPopWindow.getFirstMenuAdapter().setSelection(selectPosition);
            }
            // Re-enables goods loading after refreshData turned it off.
            isFirstLoading = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDataPrepare(final boolean isDrawDown) {
        // Only builds a request while isFirstLoading is true; after refreshData it stays idle
        // until the categories have been parsed again.
        if (isFirstLoading) {
            /*获取分类弹出窗口选定的结果*/
            GoodsTypeModel firstModel = (GoodsTypeModel) categaryPopWindow.getFirstMenuAdapter().getSelectedItem();
            GoodsTypeModel.SubGoodsTypeModel secondModel = (GoodsTypeModel.SubGoodsTypeModel) categaryPopWindow.getSecondMenuAdapter().getSelectedItem();
            if (isRefreshMain) {
                firstModel = null;
                isRefreshMain = false;
                secondModel = null;
            }
            boolean onClick = categaryPopWindow.getFirstMenuAdapter().getIsItemOnClick();
            String parentPid = "";
            String typeName = "";
            // The picked parent is used if its id is positive, or if the user tapped it (this
            // admits id 0). Otherwise the remembered selectParentId is sent. For example, a model
            // with id "5" gives parentPid "5" and selectParentId 5. Non-numeric ids make parseInt
            // throw.
            if ((firstModel != null && Integer.parseInt(firstModel.getId()) > 0) || (firstModel != null && onClick)) {
                parentPid = firstModel.getId();
                selectParentId = Integer.parseInt(parentPid);
                typeName = firstModel.getName();
            } else {
                parentPid = selectParentId + "";
            }

            String pid = "";
            String childTypeName = "";
            // A child id of 0 is accepted here, unlike the parent, which needs a positive id or a
            // tap.
            if (secondModel != null && Integer.parseInt(secondModel.getId()) >= 0) {
                pid = secondModel.getId();
                selectChildId = Integer.parseInt(pid);
                childTypeName = secondModel.getName();
            } else {
                pid = selectChildId + "";
            }

            // The child name wins over the parent name; if neither was picked, selectTypeName
            // becomes empty.
            if (!"".equals(childTypeName) && !StringUtils.isEmpty(childTypeName)) {
                selectTypeName = childTypeName;
            } else {
                selectTypeName = typeName;
            }
            /*如果parentpid=0 位置position=0 pid=0*/
            if (selectParentId == 0) {
                selectPosition = 0;
                selectChildId = 0;
            }
            //清除缓存的商品全部选择的结果
            App.getContext().selectedGoods.clear();
            if (selectedGoods == null) {
                selectedGoods = new HashMap<String, String>();
            }
            selectedGoods.clear();
            selectedGoods.put("GOODS_TYPE_SELECT_POSITION", selectPosition + "");
            selectedGoods.put("GOODS_TYPE_SELECT_PARENTID", selectParentId + "");
            selectedGoods.put("GOODS_TYPE_SELECT_CHILDID", selectChildId + "");
            selectedGoods.put("GOODS_TYPE_SELECT_TYPENAME", selectTypeName);
            App.getContext().setSelectedGoods(selectedGoods);

            // Computed before pid is blanked: parentPid "0" with pid "3" still counts as filtered
            // and hides the banner, while "0"/"0" keeps it.
            final boolean filtered = !"0".equals(parentPid) || !"0".equals(pid);
            // 未选父分类时不传子分类
            if ("0".equals(parentPid)) {
                pid = "";
            }
            // The order type comes from the sort menu's selected id; an id outside 0..4 throws.
            int orderType = orders[orderPopWindow.getFirstMenuAdapter().getSelectedId()];

            if (AppSession.isLogin()) {
                GuideModel guideModel = AppSession.customerManager.getGuideModel();
                isGoodsLoad = false;

                DataLoadCallback callback = new DataLoadCallback(this) {
                    @Override
                    public void onSuccess(JsonResponse response) {
                        isGoodsLoad = true;
                        JSONObject jsonObject = response.getJsonObject();
                        loadGoods(jsonObject, filtered, isDrawDown);
                        // The tap flag is cleared after a successful load, so later loads use only
                        // the positive-id rule.
                        categaryPopWindow.getFirstMenuAdapter().setIsItemOnClick(false);
                    }

                    @Override
                    public void onError(int errorCode) {
                        // On failure only the pull-to-refresh spinner is stopped; the list keeps
                        // its current contents.
                        pullToRefreshAdapterViewBase.onRefreshComplete();
                    }
                };
                LogUtil.log(filtered + "" + parentPid + "" + pid + "" + orderType);
                // indexPage is the base class's paging counter.
                ApiClient.getInstance().getGoodsList(AppSession.customerManager.getCustomerId() + "", indexPage,
                        parentPid, pid, guideModel.getBusinessId(), orderType, callback);
            }
            // Runs on every prepared load, logged in or not; setShopCarNum does its own guarding.
            setShopCarNum();
        }
    }

    /**
     * Parses a goods page: Result is a JSON string holding items, total and
     * advertisementApiListModels. The items go to the base paging logic, and the banner is shown
     * only if there is at least one advert and no category filter.
     */
    private void loadGoods(JSONObject jsonObject, final boolean filtered, boolean isDrawDown) {
        JsonListParser<GoodsModel> jsonListParser = new JsonListParser<GoodsModel>();
        try {
            goods = jsonObject;
            JSONObject result = new JSONObject(jsonObject.getString("Result").toString());
            List<GoodsModel> items = jsonListParser.parseList(result.getString("items").toString(), GoodsModel.class);
            JSONArray bannerJSONArray = result.getJSONArray("advertisementApiListModels");
            final ArrayList<BaseModel> arrayList = new ArrayList<BaseModel>();
            for (int i = 0; i < bannerJSONArray.length(); i++) {
                // Null entries are skipped.
                JSONObject bannerJson = (JSONObject) bannerJSONArray.opt(i);
                if (bannerJson != null) {
                    BaseModel baseModel = new BaseModel();
                    baseModel.setType(bannerJson.optInt("advertisementType"));
                    baseModel.setId(bannerJson.optInt("itemType"));
                    baseModel.setPicUrl(bannerJson.optString("bannerUrl"));
                    // linkId is read twice: as a URL string when it is non-empty, and as an int,
                    // which optInt makes 0 when it is not numeric.
                    if (!StringUtil.isEmpty(bannerJson.optString("linkId"))) {
                        baseModel.setUrl(bannerJson.optString("linkId"));
                    }
                    baseModel.setLinkId(bannerJson.optInt("linkId"));
                    baseModel.setTitle(bannerJson.optString("title"));
                    baseModel.setLinkValue(bannerJson.optString("linkValue"));
                    arrayList.add(baseModel);
                }
            }

            // Also set here so that goods replayed from cache count toward the cache-write
            // condition.
            isGoodsLoad = true;
            LogUtil.log("" + items.size());
            executeOnLoadDataSuccess(items, result.optInt("total"), isDrawDown);

            if (arrayList.size() > 0
                    && !filtered) {
                bannerAdapter.setBanners(arrayList);
                // The adapter is set again on the ViewPager so that it redraws with the new banner
                // list.
                bannerVp.setAdapter(bannerAdapter);
                bannerRl.setVisibility(View.VISIBLE);
            } else {
                bannerRl.setVisibility(View.GONE);
            }
            cacheGoodsFragment();
            categaryPopWindow.getFirstMenuAdapter().setIsItemOnClick(false);
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed response still stops the refresh spinner.
            pullToRefreshAdapterViewBase.onRefreshComplete();
        }
    }

    private void cacheGoodsFragment() {
        // Both the goods and category responses must have loaded successfully before they are
        // saved together.
        if (isGoodsLoad && isGoodsTypeLoad) {
            CustomerStore.getInstance(getActivity()).saveGoodsCache(goods, goodsType);
        }
    }

    @Override
    public View onGetView(int position, View convertView, ViewGroup parent) {
        // Unused for rendering, because the grid's adapter is GoodsAdapter.
        return null;
    }

    @Override
    public void onRefresh() {

        // Offline refreshes show a toast and keep the current list instead of loading the cache.
        if (!NetworkUtil.isNetworkAvailable(getActivity())){
            ToastUtil.showToastLong(getActivity(), "亲，您的网络不太给力哟，稍后再试吧~");
            return;
        }/*刷新时判断是否有网，无网不刷新*/
        // A refresh is skipped only when neither request has ever succeeded.
        if (!isGoodsLoad && !isGoodsTypeLoad) {
            return;
        }
        loadData();
        // Tells the cart listeners about a possible change after each accepted reload.
        MainNavigator.notifyCartChanged(getActivity());
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
        super.onPullDownToRefresh(refreshView);
        // A manual pull-down also notifies the cart listeners.
        MainNavigator.notifyCartChanged(getActivity());
    }

    private void loadData() {
        // The current isFirstLoading is passed to both base calls; onDataPrepare then decides
        // whether to request anything.
        setFirstLoading(isFirstLoading);
        getData(isFirstLoading);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share:
                MobclickAgent.onEvent(getActivity(), "goodsShoppingCartEvent");
                GoodsNavigator.openCart((BaseActivity) getActivity());
                break;
            case R.id.title_search_btn:
                MobclickAgent.onEvent(getActivity(), "goodsSearchEvent");
                startActivity(new Intent(getActivity(), SearchActivity.class), false);
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshData() {
        // Re-fetches categories only; goods resume after loadGoodsType sets isFirstLoading back to
        // true.
        isFirstLoading = false;
        getGoodsType();
    }

    /**
     * 获取之前选择的结果
     */
    public void getSelect() {
        /*缓存设置商品全部界面的选择项*/
        selectedGoods = App.getContext().getSelectedGoods();
        // Each key must hold a parseable value; onDataPrepare always writes all four.
        if (selectedGoods != null
                && selectedGoods.size() > 0) {
            selectPosition = Integer.parseInt(selectedGoods.get("GOODS_TYPE_SELECT_POSITION"));
            selectParentId = Integer.parseInt(selectedGoods.get("GOODS_TYPE_SELECT_PARENTID"));
            selectChildId = Integer.parseInt(selectedGoods.get("GOODS_TYPE_SELECT_CHILDID"));
            selectTypeName = selectedGoods.get("GOODS_TYPE_SELECT_TYPENAME");
        } else {
            // The same defaults as the field initialisers: no position, no parent, no child, no
            // name.
            selectPosition = -1;
            selectParentId = 0;
            selectChildId = 0;
            selectTypeName = "";
        }
    }
}
