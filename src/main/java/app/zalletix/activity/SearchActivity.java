/*
 * Runs the goods search screen, either across all goods or within one business's shop when a
 * positive businessId extra arrives. Focusing the search field shows saved history in all-goods
 * mode, or swaps the title buttons in shop mode. A keyboard search, a history tap, a sort button
 * or a drawer category each updates the shared query fields (keyWord, orderType, orderTypeIndex,
 * parentTypeId, childTypeId) and then calls getData(true). onDataPrepare reads those fields to
 * send either searchGoods or searchShopGoods, and parses the "localItems" array for the base class
 * to display.
 */
package app.zalletix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.adapter.BrandItemCategoryAdapter;
import com.android.laidianyi.adapter.GoodsAdapter;
import com.android.laidianyi.adapter.SearchContentAdapter;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.common.CustomerStore;
import com.android.laidianyi.model.BaseModel;
import com.android.laidianyi.model.GoodsModel;
import com.u1city.module.base.BaseAbsActivity;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonListParser;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.LogUtil;
import com.u1city.module.model.GoodsTypeModel;
import com.u1city.module.pulltorefresh.PullToRefreshHeadableGridView;
import com.u1city.module.util.DisplayUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.widget.ClearEditText;
import com.u1city.module.widget.HeadableGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class SearchActivity extends BaseAbsActivity<PullToRefreshHeadableGridView> implements View.OnClickListener {
    private ClearEditText focusCet;
    private ClearEditText searchCet;
    private LinearLayout searchLl;
    private ListView searchLv;
    private HeadableGridView refreshView;
    private SearchContentAdapter searchContentAdapter;
    private LayoutInflater layoutInflater;
    private View searchListFooterView;
    private String keyWord = "";

    /**
     * Parallel to sortBtnIds index by index: ordinary button sends 0, sales sends 2, like sends 3,
     * price sends 1; onDataPrepare compares against orderTypes[3] to detect price sorting.
     */
    private int[] orderTypes = {0, 2, 3, 1}; // 普通排序，销量，热度，价格
    private int[] sortBtnIds = {R.id.head_search_ordinary_sort_btn, R.id.head_search_saling_sort_btn,
            R.id.head_search_like_sort_btn, R.id.head_search_price_sort_btn};

    /**
     * Sort code sent to the server; starts at 0, which matches the ordinary button.
     */
    private int orderType = 0;
    /**
     * Direction flag toggled only by repeated price taps; onDataPrepare sends it only while price
     * sorting is selected, otherwise 0.
     */
    private int orderTypeIndex = 0; // 0:降序 1:升序
    /**
     * True means the next price tap only selects price sorting without flipping direction; any
     * other sort button sets it back to true.
     */
    private boolean isSortPriceFirstClick = true;
    /**
     * Set to 1 only in initView when businessId > 0; it picks searchShopGoods over searchGoods and
     * stops keywords being saved to history.
     */
    private int isShopGoodsSearch = 0; // 0:全部商品搜索 1:搜索铺内商品
    private int businessId = 0;
    /**
     * Both category ids are sent only with shop searches; a keyboard search resets both to 0.
     */
    private int parentTypeId = 0; // 父分类id
    private int childTypeId = 0; // 子分类id
    private String typeName = "";

    // 铺内搜索
    private ImageButton ibtBack;// 返回
    private TextView tvTypeName;// 当前分类
    private ImageView ivShopCategory, priceSortIv;// 分类
    private TextView tvCancel;// 取消

    /**
     * Starts empty and is replaced in shop mode by the intent's "goodsType" list; SearchItem
     * indexes it by group position, so it must be the same list the drawer adapter shows.
     */
    private List<GoodsTypeModel> lst = Collections.synchronizedList(new ArrayList<GoodsTypeModel>());
    private DrawerLayout mDrawerLayout;
    private ExpandableListView expandableListView;
    private LinearLayout llyt_brand_details_drawer;
    /**
     * Built over the initial empty list; initCategoryListView builds a new adapter once lst holds
     * the intent's list.
     */
    private BrandItemCategoryAdapter categoryAdapter = new BrandItemCategoryAdapter(this, lst);

    private LinearLayout sortTypeLl;
    private View sortTypeBorderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_search, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels outstanding ApiClient requests tied to this activity once it is destroyed.
        ApiClient.getInstance().cancelRequests(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Re-creates the session when customerManager is null, because onDataPrepare dereferences
        // AppSession.customerManager to build every request.
        if (AppSession.customerManager == null) {
            AppSession.init(this);
        }
    }


    @Override
    public void initView() {
        super.initView();

        layoutInflater = LayoutInflater.from(this);

        Intent intent = getIntent();
        // A businessId of 0 (the default) means all-goods search; any positive value switches the
        // screen into shop mode below.
        businessId = intent.getIntExtra("businessId", 0);

        ivShopCategory = (ImageView) findViewById(R.id.iv_shop_category);
        ivShopCategory.setOnClickListener(this);
        tvTypeName = (TextView) findViewById(R.id.tv_type_name);
        ibtBack = (ImageButton) findViewById(R.id.ibt_back);
        ibtBack.setOnClickListener(this);
        tvCancel = (TextView) findViewById(R.id.title_search_cancel_tv);
        tvCancel.setOnClickListener(this);
        searchCet = (ClearEditText) findViewById(R.id.title_search_cet);
        searchCet.setOnEditorActionListener(onEditorActionListener);
        searchCet.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Only gaining focus matters; in shop mode the back and category buttons give way
                // to cancel, in all-goods mode stored history is reloaded and shown each time.
                if (hasFocus) {
                    if (businessId > 0) {
                        tvCancel.setVisibility(View.VISIBLE);
                        ibtBack.setVisibility(View.GONE);
                        ivShopCategory.setVisibility(View.GONE);
                    } else {
                        ArrayList<BaseModel> jsonSearchList = CustomerStore.getInstance(SearchActivity.this).getSearchHistory();
                        searchContentAdapter.setData(jsonSearchList);
                        showSearchContent();
                    }
                }
            }
        });
        // Forces the soft keyboard up for the search field as the screen opens.
        keyBoradHandler(searchCet);
        refreshView = pullToRefreshAdapterViewBase.getRefreshableView();
        searchLv = (ListView) findViewById(R.id.activity_search_lv);
        // Footer row that clears history; its click reaches onClick through the ll_searchclear
        // case. It is added before setAdapter, which older Android versions require for ListView
        // footers.
        searchListFooterView = layoutInflater.inflate(R.layout.item_searchclear, null);
        searchListFooterView.findViewById(R.id.ll_searchclear).setOnClickListener(this);
        searchLv.addFooterView(searchListFooterView);

        // Must be created before searchCet.requestFocus below, because that focus change runs the
        // listener, which calls searchContentAdapter.setData in all-goods mode.
        searchContentAdapter = new SearchContentAdapter(this);
        searchContentAdapter.setOnClickListener(onClickListener);
        searchLv.setAdapter(searchContentAdapter);
        searchLl = (LinearLayout) findViewById(R.id.activity_search_ll);
        focusCet = (ClearEditText) findViewById(R.id.title_search_focus_cet);
        // In all-goods mode this focus shows the history list as soon as the screen opens.
        searchCet.requestFocus();

        // 添加间隔高度
        View headView = new View(this);
        // A 2dp full-width blank header that spaces the goods grid from the sort bar.
        headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this, 2.0F)));
        refreshView.addHeaderView(headView);

        adapter = new GoodsAdapter(this);
        refreshView.setAdapter(adapter);
        initEmptyView();

        initSortButton();

        setFooterViewBgColor(R.color.expandtab_text_background_color);

        // 商家商品搜索
        if (businessId > 0) {
            // Shop mode reads its starting category, keyword and category tree from the intent;
            // typeName and keyWord are used only when StringUtil.isEmpty rejects them.
            parentTypeId = intent.getIntExtra("parentTypeId", 0);
            childTypeId = intent.getIntExtra("childTypeId", 0);
            typeName = intent.getStringExtra("typeName");
            keyWord = intent.getStringExtra("keyWord");
            // Must run before initCategoryListView, which builds the drawer adapter over whatever
            // lst holds at that time.
            lst = (List<GoodsTypeModel>) getIntent().getSerializableExtra("goodsType");
            isShopGoodsSearch = 1;

            ibtBack.setVisibility(View.VISIBLE);
            ivShopCategory.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.GONE);
            if (!StringUtil.isEmpty(typeName)) {
                tvTypeName.setVisibility(View.VISIBLE);
                // The prefix "当前分类：" is five characters long, the same 5 passed alongside the
                // colour "#f5463f".
                tvTypeName.setText(StringUtil.getColoredText("当前分类：" + typeName, "#f5463f", 5));
            }
            if (!StringUtil.isEmpty(keyWord)) {
                searchCet.setText(keyWord);
            }
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            initCategoryListView();
            // Only shop mode loads at once; all-goods mode waits for the user to search.
            getData(true);
        }
    }

    private void initEmptyView() {
        ImageView emptyIv = (ImageView) findViewById(R.id.empty_view_iv);
        emptyIv.setImageResource(R.drawable.search_none);
        TextView emptyTv = (TextView) findViewById(R.id.empty_view_tv);
        emptyTv.setText("没找到合适的商品，换个其他词试试吧～");
    }

    @Override
    protected void viewHandler() {
        super.viewHandler();
    }

    private void initSortButton() {
        sortTypeLl = (LinearLayout) findViewById(R.id.head_search_sort_type_ll);
        sortTypeBorderView = findViewById(R.id.head_search_sort_type_border_view);
        Button ordinarySortBtn = (Button) findViewById(R.id.head_search_ordinary_sort_btn);
        Button likeSortBtn = (Button) findViewById(R.id.head_search_like_sort_btn);
        Button salesSortBtn = (Button) findViewById(R.id.head_search_saling_sort_btn);
        Button priceSortBtn = (Button) findViewById(R.id.head_search_price_sort_btn);

        priceSortIv = (ImageView) findViewById(R.id.head_search_price_sort_drawable_iv);

        if (businessId > 0) {
            // The like (heat) sort button is hidden in shop mode, leaving ordinary, sales and
            // price.
            likeSortBtn.setVisibility(View.GONE);
        }
        ordinarySortBtn.setOnClickListener(sortBtnClickListener);
        likeSortBtn.setOnClickListener(sortBtnClickListener);
        salesSortBtn.setOnClickListener(sortBtnClickListener);
        priceSortBtn.setOnClickListener(sortBtnClickListener);
        // The price button starts with the falling icon, matching orderTypeIndex 0 (descending).
        priceSortBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_falling), null);
    }

    private View.OnClickListener sortBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Marks the next load as a fresh first load before the reload at the end.
            setFirstLoading(true);
            int id = view.getId();
            ((Button) view).setTextColor(Color.parseColor("#f94d4d"));
            // Colours the tapped button red and the rest grey, and maps the match to a sort code;
            // for example, tapping the sales button (index 1) sets orderType to 2.
            for (int i = 0; i < sortBtnIds.length; i++) {
                if (id == sortBtnIds[i]) {
                    orderType = orderTypes[i];
                } else {
                    ((Button) findViewById(sortBtnIds[i])).setTextColor(Color.parseColor("#666666"));
                }
            }

            // Worked trace: first price tap sets orderType 1 and keeps descending; a second tap
            // flips to ascending (1) with its icon; tapping sales resets the flag; tapping price
            // again keeps ascending, because the direction is remembered and only the first-tap
            // flag was reset.
            if (id != R.id.head_search_price_sort_btn) {
                isSortPriceFirstClick = true;
            }
            if (id == R.id.head_search_price_sort_btn) { //价格按钮
                if (isSortPriceFirstClick) {
                    isSortPriceFirstClick = false;
                } else {
                    if (orderTypeIndex == 0) { // 降序
                        orderTypeIndex = 1;
                        // 设置图标
                        priceSortIv.setImageResource(R.drawable.btn_ascending);
                    } else {
                        orderTypeIndex = 0;
                        priceSortIv.setImageResource(R.drawable.btn_falling);
                    }
                }
            }
            getData(true);
        }
    };

    @Override
    public void initData() {
    }

    @Override
    protected void onDataPrepare(boolean isReload) {
        // Every load first hides the history list and the keyboard.
        hideSearchContent();
        // When no user is logged in, no request is sent.
        if (AppSession.isLogin()) {//如果用户已登录
            int finalOrderTypeIndex = 0;
            if (orderType == orderTypes[3]) {
                finalOrderTypeIndex = orderTypeIndex;
            }
            LogUtil.d(TAG, "orderType:" + orderType + " -- finalOrderTypeIndex:" + finalOrderTypeIndex);

            // The keyword is re-read from the field on every load, so text typed but never
            // submitted is also used by sort-button and paging loads.
            keyWord = searchCet.getText().toString();
            DataLoadCallback dataLoadCallback = new DataLoadCallback(this) {
                @Override
                public void onSuccess(JsonResponse response) {
                    JsonListParser<GoodsModel> parser = new JsonListParser<GoodsModel>();
                    try {
                        // Results come from the "localItems" array; on a JSONException only the
                        // stack trace is printed and no data reaches executeOnLoadDataSuccess.
                        List<GoodsModel> dataList = parser.parseList(response.getString("localItems"), GoodsModel.class);
                        executeOnLoadDataSuccess(dataList, response.getTotalCount(), isReload);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    // On failure only the pull-to-refresh indicator is stopped; the current list
                    // stays as it was.
                    pullToRefreshAdapterViewBase.onRefreshComplete();
                }
            };

            // 全部商品搜索
            if (isShopGoodsSearch == 0) {
                // Pages hold 20 items; indexPage comes from the base class.
                ApiClient.getInstance().
                        searchGoods("" + AppSession.customerManager.getCustomerId(), AppSession.customerManager.getGuideModel().getGuiderId(), keyWord, indexPage, 20, orderType, finalOrderTypeIndex, dataLoadCallback);
            } else {// 铺内商品搜索
                ApiClient.getInstance().
                        searchShopGoods("" + AppSession.customerManager.getCustomerId(), businessId, keyWord, indexPage, 20, orderType, finalOrderTypeIndex, parentTypeId, childTypeId, dataLoadCallback);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The keyboard is hidden after the base class handles the back press.
        hideSoftInputFromWindow();
    }

    private void keyBoradHandler(View view) {
        InputMethodManager imm = (InputMethodManager) SearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    private void hideSoftInputFromWindow() {
        InputMethodManager imm = (InputMethodManager) searchCet.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow is called only when the input method reports it is active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(searchCet.getApplicationWindowToken(), 0);
        }
    }

    @Override
    public View onGetView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * 显示搜索内容
     */
    private void showSearchContent() {
        // Swaps the result area for the history list; the clear footer shows only when the adapter
        // holds at least one entry.
        searchLv.setVisibility(View.VISIBLE);
        searchLl.setVisibility(View.GONE);
        if (searchContentAdapter.getData() != null && searchContentAdapter.getData().size() > 0) {
            searchListFooterView.setVisibility(View.VISIBLE);
        } else {
            searchListFooterView.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏搜索内容
     */
    private void hideSearchContent() {
        // Brings the results area back and dismisses the keyboard.
        searchLv.setVisibility(View.GONE);
        searchLl.setVisibility(View.VISIBLE);
        hideSoftInputFromWindow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_searchclear: // 清除记录
                // Clears both the in-memory list and stored history, then showSearchContent
                // updates the footer's visibility.
                searchContentAdapter.clear();
                CustomerStore.getInstance(this).clearSearchHistory();
                showSearchContent();
                break;
            case R.id.ibt_back: // 后退
                finishAnimation();
                break;
            case R.id.iv_shop_category:// 分类
                hideSoftInputFromWindow();
                if (mDrawerLayout != null) {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
                break;
            case R.id.title_search_cancel_tv:
                // In shop mode, cancel restores the back and category buttons and drops focus so
                // the keyboard closes; in all-goods mode it leaves the screen.
                if (businessId > 0) {
                    tvCancel.setVisibility(View.GONE);
                    ivShopCategory.setVisibility(View.VISIBLE);
                    ibtBack.setVisibility(View.VISIBLE);
                    hideSoftInputFromWindow();
                    searchCet.clearFocus();
                } else {
                    finishAnimation();
                }
                break;
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped row's list position is read from the view's tag_position tag and used to
            // look up its history entry.
            int position = (Integer) v.getTag(R.id.tag_position);
            BaseModel baseModel = (BaseModel) searchContentAdapter.getItem(position);
            if (baseModel != null) {
                keyWord = baseModel.getContent();
                searchCet.setText(keyWord);
                // Moving focus to focusCet takes it from searchCet, so the next tap on the search
                // field counts as gaining focus again and reloads history.
                focusCet.requestFocus();
                setFirstLoading(true);
                getData(true);
            }
        }
    };

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            LogUtil.d(TAG, "onEditorAction:" + actionId);
            // Triggers on the keyboard's search action or on a hardware Enter key event; event can
            // be null for IME actions, hence the check.
            if (actionId == EditorInfo.IME_ACTION_SEARCH // 软件盘
                    || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()) // 回车键
                    ) {
                searchCet.setFocusable(true);
                searchCet.requestFocus();
                // History is saved only for non-empty all-goods searches, and it stores the
                // trimmed text.
                if (!StringUtil.isEmpty(searchCet.getText().toString()) && isShopGoodsSearch == 0) {
                    CustomerStore.getInstance(SearchActivity.this).addSearchHistory(searchCet.getText().toString().trim());
                }
                keyWord = searchCet.getText().toString();
                // A typed search drops any category filter and hides the category label, so it
                // covers the whole shop.
                parentTypeId = 0;
                childTypeId = 0;
                typeName = "";
                tvTypeName.setVisibility(View.GONE);
                setFirstLoading(true);
                getData(true);
            }
            // Returning false leaves the event to the field's default handling as well.
            return false;
        }
    };

    /**
     * 初始化左边商品分类导航
     */
    private void initCategoryListView() {
        try {
            // Asks the drawer's parents not to intercept its touch events.
            mDrawerLayout.requestDisallowInterceptTouchEvent(true);
            expandableListView = (ExpandableListView) findViewById(R.id.left_drawer);
            llyt_brand_details_drawer = (LinearLayout) findViewById(R.id.llyt_brand_details_drawer);
            expandableListView.setGroupIndicator(null);// 去掉默认带的箭头
            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // A child tap passes its index, while a group tap below passes -1 to mean no
                    // sub-category.
                    SearchItem(groupPosition, childPosition);
                    return false;
                }
            });
            // Listview Group click listener
            expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    SearchItem(groupPosition, -1);
                    // Returning false lets the list still expand or collapse the group.
                    return false;
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Rebuilt here so the adapter wraps the list taken from the intent rather than the initial
        // empty one.
        categoryAdapter = new BrandItemCategoryAdapter(this, lst);
        expandableListView.setAdapter(categoryAdapter);
    }

    /**
     * A child tap with sub-types sets both ids and reloads; an "全部" child keeps the parent's name
     * as the label. A group tap (-1) reloads only when getTotal() <= 0, searching by parent with
     * childTypeId 0. Otherwise it updates parentTypeId and typeName without reloading.
     * Integer.parseInt throws NumberFormatException on non-numeric ids.
     */
    private void SearchItem(int groupPosition, int childPosition) {
        if (groupPosition > -1) {
            GoodsTypeModel goodstypes = lst.get(groupPosition);
            if (goodstypes != null) {
                parentTypeId = Integer.parseInt(goodstypes.getId());
                typeName = goodstypes.getName();

                if (childPosition > -1 && goodstypes.getSubGoodsTypes() != null && goodstypes.getSubGoodsTypes().size() > 0) {
                    GoodsTypeModel.SubGoodsTypeModel subGoodstypes = goodstypes.getSubGoodsTypes().get(childPosition);
                    childTypeId = Integer.parseInt(subGoodstypes.getId());
                    if (!subGoodstypes.getName().equals("全部")) {
                        typeName = subGoodstypes.getName();
                    }
                    if (mDrawerLayout != null) {
                        mDrawerLayout.closeDrawer(llyt_brand_details_drawer);
                    }
                    tvTypeName.setVisibility(View.VISIBLE);
                    tvTypeName.setText(StringUtil.getColoredText("当前分类：" + typeName, "#f5463f", 5));
                    getData(true);
                } else if (goodstypes.getTotal() <= 0) {
                    childTypeId = 0;
                    if (mDrawerLayout != null) {
                        mDrawerLayout.closeDrawer(llyt_brand_details_drawer);
                    }
                    tvTypeName.setVisibility(View.VISIBLE);
                    tvTypeName.setText(StringUtil.getColoredText("当前分类：" + typeName, "#f5463f", 5));
                    getData(true);
                }
            }
        }
    }
}
