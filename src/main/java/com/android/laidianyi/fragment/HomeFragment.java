/*
 * Runs the home screen: a pull-to-refresh staggered goods grid whose header view holds a banner
 * pager, a guide panel with chat, check-in, coupon and news badges, a new-arrival pager, a
 * hot-store list and one special banner. When a user is logged in, onDataPrepare sends two
 * requests at once, the head data and the paged goods data. Their callbacks feed loadCustomerData
 * and loadCustomerInfoData. Two in-flight flags make checkAndStopRefresh end the refresh and cache
 * both raw JSON replies only after both requests are back. With no network, getCache replays the
 * cached pair through the same load methods. Broadcasts from other screens re-register the IM
 * listeners and reload, and clicks open activities, chat or the two sign-in flows.
 */
package com.android.laidianyi.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalletix.a15300.App;
import app.zalletix.a15300.R;
import app.zalletix.activity.ActivityNewsActivity;
import app.zalletix.activity.IntegralExchangeActivity;
import app.zalletix.activity.MainActivity;
import app.zalletix.activity.NewArrivalActivity;
import app.zalletix.activity.SearchActivity;
import app.zalletix.activity.ShopGuideNewActivity;
import app.zalletix.activity.SpecialSalesActivity;
import app.zalletix.activity.NewVouchersActivity;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.adapter.ActivityNewsAdapter;
import com.android.laidianyi.adapter.BannerAdapter;
import com.android.laidianyi.adapter.HomeGoodsAdapter;
import com.android.laidianyi.adapter.NewsArrivalPagerAdapter;
import com.android.laidianyi.util.ImageOptions;
import com.android.laidianyi.util.StoreIdSaver;
import com.android.laidianyi.util.GoodsNavigator;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.common.CartCountUpdater;
import com.android.laidianyi.common.CustomerStore;
import com.android.laidianyi.common.OnceLocation;
import com.android.laidianyi.common.im.ImChatCallback;
import com.android.laidianyi.common.im.ImManager;
import com.android.laidianyi.model.ArticleInfoModel;
import com.android.laidianyi.model.GuideModel;
import com.android.laidianyi.model.HomeContentModel;
import com.android.laidianyi.model.HomeHeadModel;
import com.android.laidianyi.model.NewArrivalModel;
import com.android.laidianyi.widget.SigninDialog;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.base.BaseAbsFragment;
import com.u1city.module.base.BaseActivity;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonModelParser;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.JsonResponseCallback;
import com.u1city.module.common.LogUtil;
import com.u1city.module.model.BaseModel;
import com.u1city.module.pulltorefresh.PullToRefreshBase;
import com.u1city.module.pulltorefresh.PullToRefreshStaggeredGridView;
import com.u1city.module.util.NumberUtil;
import com.u1city.module.util.DisplayUtil;
import com.u1city.module.util.FastClickAvoider;
import com.u1city.module.util.NetworkUtil;
import com.u1city.module.util.PreferenceUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ToastUtil;
import com.u1city.module.widget.BannerViewPager;
import com.u1city.module.widget.ExactlyListView;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeFragment extends BaseAbsFragment<PullToRefreshStaggeredGridView> implements ViewPager.OnPageChangeListener, View.OnClickListener, OnceLocation.OnLocationListener {

    protected static final String TAG = "HomeFragment";
    /**
     * True from the moment the head request is sent until its callback runs. checkAndStopRefresh
     * and checkAndToastError act only when this flag and the goods flag are both false.
     */
    private boolean isGettingCustomerHome = false;
    private boolean isGettingCustomerInfoHome = false;
    /**
     * Cleared by scrollToTop, so only the first head load that arrives scrolls the grid to the
     * top. Later refreshes leave the scroll position alone.
     */
    private boolean isFirstResume = true;
    /**
     * Holds the pull direction of the latest onDataPrepare call, so loadCustomerInfoData can pass
     * it to executeOnLoadDataSuccess when the goods reply arrives later.
     */
    private boolean isDrawDown = true;
    // View
    private View headView;
    private BannerViewPager bannerVp;
    private ImageView nextPagerIv, preferPagerIv, specialSalesIv;
    private LayoutInflater inflater;
    private TextView titleTv;
    private TextView shopGuideDistanceTv;
    private TextView shopCarMessageTv;

    /**
     * Marks the first scroll as done, then resets the grid to offset 0 through a task posted on
     * the grid view with a 200 ms delay, so the scroll runs on the view's thread after the pending
     * layout work.
     */
    public void scrollToTop() {
        isFirstResume = false;
        pullToRefreshAdapterViewBase.getRefreshableView().postDelayed(new Runnable() {

            @Override
            public void run() {
                pullToRefreshAdapterViewBase.getRefreshableView().scrollTo(0, 0);
            }
        }, 200);
    }

    /**
     * Gates the check-in click. It is cleared by signinData while a sign-info request is pending.
     */
    boolean canSignIn = true;
    private OnceLocation onceLocation = new OnceLocation();
    /**
     * shopActiveNum and dynmaicNum come from the latest head reply. onClick and
     * startShopGuideActivity read them to tell the next screen whether it should refresh.
     */
    private int bannerHeight, shopActiveNum = 0, dynmaicNum = 0;
    private BannerAdapter bannerAdapter;
    private CirclePageIndicator circlePageIndicator;
    private ImageView shopGuideIv, ivSigninStatus, ivSigninImg;
    private TextView shopGuideNameTv, unReadTv, dymaticTv, dymaticMessageTv, cashCouponTv, cashCouponMessageTv, activityTv, tvSignPointNum1, tvSignPointNum2, tvSignPointNumTomorrow, tvPointGetDescriptions;
    private TextView shopGuideTipsTv, checkInTv;
    private View rlHotstore;
    private ExactlyListView lvHotnews;
    private LinearLayout llytSigninAddIco, llytSigninPointNum;
    private ImageView mNewRightArrowIv;
    private NewsArrivalPagerAdapter mNewsArrivalPagerAdapter;
    private ViewPager mNewsArrivalViewPager;
    private TextView mNewsArrivalCountTv;
    private LinearLayout mNewsArrivalLl;

    private DisplayImageOptions guiderOption = ImageOptions.getDisplayOptions(R.drawable.guider_default);
    private DisplayImageOptions imageOptions = ImageOptions.getDisplayOptions(R.drawable.list_loading_special_banner);
    private NewArrivalModel specialModel;
    private boolean isPause = false;

    /**
     * Raw JSON of the latest head and goods replies. checkAndStopRefresh stores both as the
     * offline cache once neither request is pending.
     */
    private JSONObject customerCache = null;
    private JSONObject customerInfoCache = null;

    private ImChatCallback unreadCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every action listed here is handled in onReceiveBroadCast. An action added here needs a
        // matching branch there, or it is received and ignored.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_im_has_read");
        filter.addAction("ACTION_REFRESH_VOUCHERS");
        filter.addAction("ACTION_REFRESH_CUSTOMER_HOME");
        filter.addAction("ACTION_REFRESH_FAVOR_NUM");
        filter.addAction("REFRESH_MAINACTIVITY");
        filter.addAction("ACTION_REFRESH_SHOP_CAR_NUM");
        filter.addAction("ACTION_CHANGELINE_REFRESH__SHOP_CAR_NUM");
        setIntentFilter(filter);
        return super.onCreateView(inflater, container, R.layout.fragment_home, false, true);
    }

    public FastClickAvoider fastClickAvoider = new FastClickAvoider();

    @Override
    public void onReceiveBroadCast(Context context, Intent intent) {
        String intentAction = intent.getAction();
        // The host activity must be MainActivity, because the current tab index decides whether a
        // favourites refresh applies.
        int currentTab = ((MainActivity) getActivity()).getCurrentTab();
        // A favourites change reloads the home screen only when this screen is not the visible
        // tab: either another tab is selected, or tab 0 is selected but the fragment is paused.
        boolean isFavourRefresh = "ACTION_REFRESH_FAVOR_NUM".equals(intentAction)
                && (currentTab != 0 || (currentTab == 0 && isPause));
        boolean isVouchersRefresh = "ACTION_REFRESH_VOUCHERS".equals(intentAction);
        boolean isCustomerHomeRefresh = "ACTION_REFRESH_CUSTOMER_HOME".equals(intentAction);
        boolean isMainActivityRefresh = intentAction.equals("REFRESH_MAINACTIVITY");
        boolean ifShopCarNumRefresh = intentAction.equals("ACTION_REFRESH_SHOP_CAR_NUM");
        boolean ifShopCarSpecialRefresh = intentAction.equals("ACTION_CHANGELINE_REFRESH__SHOP_CAR_NUM");
        // The branches are exclusive and checked in order. An IM read notice only hides the unread
        // badge and never reloads data.
        if ("action_im_has_read".equals(intentAction)) {
            if (unReadTv != null) {
                unReadTv.setVisibility(View.GONE);
            }
        } else if ((ifShopCarNumRefresh || ifShopCarSpecialRefresh) && AppSession.customerManager != null) {
            LogUtil.print("HomeFragment", "aaaccc");
            getShopCartCount(AppSession.customerManager.getGuideModel());
        } else if (isFavourRefresh || isVouchersRefresh || isCustomerHomeRefresh || isMainActivityRefresh) {
            // Resets and re-initialises the IM manager before reloading, then re-adds the same
            // callback. This keeps the unread badge bound to the fresh IM state.
            ImManager.getInstance().reset();
            ImManager.getInstance().init(App.getContext());
            /** 刷新未读消息 */
            ImManager.getInstance().addListener(unreadCallback);
            ImManager.getInstance().addUnreadListener(unreadCallback);
            ImManager.getInstance().refreshListener(unreadCallback);
            initData();
        }
    }

    @Override
    public void initView() {
        // Title views must be found before the header is built. The header must be inflated before
        // the grid receives it as a header view.
        super.initView();
        initTitle();
        inflater = LayoutInflater.from(getActivity());
        headView = inflater.inflate(R.layout.head_home, null);
        initHeadView();
        adapter = new HomeGoodsAdapter(getActivity());
        // Only pull-from-start is enabled, so a refresh always reloads from the top through
        // onRefresh.
        pullToRefreshAdapterViewBase.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshAdapterViewBase.getRefreshableView().setAdapter(adapter);
        pullToRefreshAdapterViewBase.getRefreshableView().addHeaderView(headView);
        setFooterViewBgColor(R.color.white);
        initLocation();
        // The IM callback wraps the unread badge. It can only be created after initHeadView has
        // found that view.
        unreadCallback = new ImChatCallback(unReadTv);
        ImManager.getInstance().addListener(unreadCallback);
        ImManager.getInstance().addUnreadListener(unreadCallback);
    }

    @Override
    public void initData() {
        // Hides the progress indicators of both data callbacks before the base class starts
        // loading, so a pull-to-refresh shows only the list's own refresh indicator.
        customerInfoHomeCallBack.setShowProgress(false);
        newCustomerCallBack.setShowProgress(false);

        super.initData();
    }

    /**
     * @category(类别)： 新品问鼎
     */
    private void initNewsArrivalViewPager(View parentView) {
        // Wires the new-arrival section: the container opens the full list, the pager reports page
        // changes to this fragment, and the two arrow images step the pager one page at a time.
        mNewsArrivalLl = (LinearLayout) parentView.findViewById(R.id.layout_news_arrival_ll);
        mNewsArrivalLl.setOnClickListener(this);
        mNewsArrivalViewPager = (ViewPager) parentView.findViewById(R.id.layout_news_arrival_viewpager);
        mNewsArrivalPagerAdapter = new NewsArrivalPagerAdapter((BaseActivity) getActivity());
        mNewsArrivalViewPager.setAdapter(mNewsArrivalPagerAdapter);
        // This fragment is the page listener, so onPageSelected keeps currentpager and the
        // "n/total" counter in step with swipes and arrow clicks.
        mNewsArrivalViewPager.setOnPageChangeListener(this);
        preferPagerIv = (ImageView) parentView.findViewById(R.id.layout_news_arrival_prefre_iv);
        nextPagerIv = (ImageView) parentView.findViewById(R.id.layout_news_arrival_next_iv);
        mNewsArrivalCountTv = (TextView) parentView.findViewById(R.id.layout_news_arrival_count_tv);

        preferPagerIv.setOnClickListener(this);
        nextPagerIv.setOnClickListener(this);

    }

    private void initHotStore(View parentView) {
        rlHotstore = parentView.findViewById(R.id.rl_hotstore_home);
        rlHotstore.setOnClickListener(this);
        lvHotnews = (ExactlyListView) parentView.findViewById(R.id.lv_hotnews_main);
        lvHotnews.setOnItemClickListener(onitemLister);
    }

    /**
     * Hot-store rows open the article at the tapped position. getItemAtPosition takes the list's
     * header views into account, so position needs no offset.
     */
    private AdapterView.OnItemClickListener onitemLister = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            GoodsNavigator.openArticle(getActivity(), (ArticleInfoModel) parent.getItemAtPosition(position), true);
        }
    };

    private void initLocation() {
        onceLocation.setOnLocationListener(this);
        // Starts from the coordinates already stored on the App context, so a request sent before
        // the one-shot fix arrives still carries the last known position.
        latitude = App.getContext().customerLat;
        longitude = App.getContext().customerLng;
        onceLocation.startLocation(getActivity());
    }

    private void setBannerHeight() {
        // Overrides the banner pager's layout height with the value computed in initHeadView. The
        // width stays as the layout defines it.
        ViewGroup.LayoutParams params = bannerVp.getLayoutParams();
        params.height = bannerHeight;

        bannerVp.setLayoutParams(params);
    }

    private void initHeadView() {
        // The banner is 3/5 of the screen width, so a 1080 px wide screen gives a 648 px tall
        // banner. The same height goes to BannerAdapter so that pages and pager agree.
        bannerHeight = DisplayUtil.getScreenWidth(getActivity()) * 3 / 5;
        circlePageIndicator = (CirclePageIndicator) headView.findViewById(R.id.head_home_fragment_indicator);
        bannerVp = (BannerViewPager) headView.findViewById(R.id.head_home_fragment_banner_bvp);
        bannerAdapter = new BannerAdapter(getActivity(), bannerHeight);
        bannerVp.setAdapter(bannerAdapter);
        setBannerHeight();
        View shopGuideRl = headView.findViewById(R.id.item_home_shop_guide_rl);
        shopGuideRl.setOnClickListener(this);

        // The indicator is bound only after the adapter is set. Later banner data replaces the
        // adapter on the same pager, and the indicator stays bound to that pager.
        circlePageIndicator.setViewPager(bannerVp);

        unReadTv = (TextView) headView.findViewById(R.id.item_home_shop_guide_unread_message_tv);
        shopGuideDistanceTv = (TextView) headView.findViewById(R.id.item_home_shop_guide_distance_tv);
        shopGuideIv = (ImageView) headView.findViewById(R.id.item_home_shop_guide_iv);
        shopGuideIv.setOnClickListener(this);
        View shopGuideMessageRl = headView.findViewById(R.id.item_home_shop_guide_message_rl);
        shopGuideMessageRl.setOnClickListener(this);
        shopGuideNameTv = (TextView) headView.findViewById(R.id.item_home_shop_guide_name_tv);
        shopGuideTipsTv = (TextView) headView.findViewById(R.id.item_home_shop_guide_notice_tv);

        //联系导购
        RelativeLayout mContactGuiderLayout = (RelativeLayout) headView.findViewById(R.id.rlyt_contact_guider);
        // Opens chat without a callback and ignores taps that come too fast. The guide panel
        // clicks in onClick pass unreadCallback instead.
        mContactGuiderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!fastClickAvoider.isFastClick()) {
                    MobclickAgent.onEvent(getActivity(), "storeWangwangEvent");
                    ImManager.getInstance().openChat(getActivity(), null);
                }
            }
        });

        checkInTv = (TextView) headView.findViewById(R.id.item_home_shop_guide_check_in_tv);

        cashCouponTv = (TextView) headView.findViewById(R.id.item_home_shop_guide_cash_coupon_tv);
        cashCouponMessageTv = (TextView) headView.findViewById(R.id.item_home_shop_guide_cash_coupon_message_tv);

        activityTv = (TextView) headView.findViewById(R.id.item_home_shop_guide_activity_tv);

        dymaticTv = (TextView) headView.findViewById(R.id.item_home_shop_guide_dymatic_tv);
        dymaticMessageTv = (TextView) headView.findViewById(R.id.item_home_shop_guide_dymatic_message_tv);

        checkInTv.setOnClickListener(this);
        cashCouponTv.setOnClickListener(this);
        activityTv.setOnClickListener(this);
        dymaticTv.setOnClickListener(this);
        specialSalesIv = (ImageView) headView.findViewById(R.id.head_home_fragment_special_sales_banner_iv);
        mNewRightArrowIv = (ImageView) headView.findViewById(R.id.head_home_fragment_right_arrow_iv);
        specialSalesIv.setOnClickListener(this);

        // 初始化新品上市
        initNewsArrivalViewPager(headView);
        // 初始化热销店铺
        initHotStore(headView);

    }

    /**
     * Looks up the title bar views, which belong to the fragment layout and not to the header.
     * iv_share is used as the search button.
     */
    private void initTitle() {
        titleTv = (TextView) findViewById(R.id.tv_title);
        ImageView searchIv = (ImageView) findViewById(R.id.iv_share);
        searchIv.setOnClickListener(this);
        ImageView shopCarIv = (ImageView) findViewById(R.id.iv_shop_car);
        shopCarIv.setOnClickListener(this);
        shopCarMessageTv = (TextView) findViewById(R.id.shop_car_message_note_tv);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.debug(TAG, "resume");
        // Cleared here and set in onPause. The favourites broadcast branch uses this flag to tell
        // whether tab 0 is actually showing.
        isPause = false;
        ImManager.getInstance().refreshListener(unreadCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the one-shot locator and removes the unread callback that was added in initView,
        // so neither reaches this fragment after it is destroyed.
        this.onceLocation.stopLocation();

        if (unreadCallback != null) {
            ImManager.getInstance().removeListener(unreadCallback);
        }
    }

    private void setGuider(GuideModel guideModel) {
        // Saves the guide model and re-initialises AppSession from it. The logo and nickname are
        // then read back from the session's guide model, not from the argument, and only while a
        // user is logged in.
        CustomerStore.getInstance(getActivity()).saveGuideModel(guideModel);
        AppSession.init(getActivity());

        if (AppSession.isLogin()) {
            ImageLoader.getInstance().displayImage(AppSession.customerManager.getGuideModel().getGuiderLogo(), shopGuideIv, guiderOption);
            if (!StringUtil.isEmpty(AppSession.customerManager.getGuideModel().getGuiderNick())) {
                shopGuideNameTv.setText(AppSession.customerManager.getGuideModel().getGuiderNick());
            } else {
                shopGuideNameTv.setText("");
            }
        }
    }

    private void loadCustomerInfoData(JSONObject jsonObject) {
        JsonResponse response = new JsonResponse(jsonObject);
        // The whole reply is cached, not only the parsed model, so getCache can pass it through
        // this same method later.
        HomeContentModel model = new JsonModelParser<>().parse(response.getDataString(), HomeContentModel.class);
        this.customerInfoCache = jsonObject;

        //********在线商品显示*********//
        if (model.getIsNewProduct() == 1) {
            //显示点击效果
            mNewsArrivalLl.setClickable(true);
            //显示右箭头
            mNewRightArrowIv.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the arrow's space in the header row, so the layout
            // does not shift when new products are switched off.
            mNewRightArrowIv.setVisibility(View.INVISIBLE);
            //不显示点击效果
            mNewsArrivalLl.setClickable(false);
        }
        //        ********商品列表显示*********//
        executeOnLoadDataSuccess(model.getLocalItems(), model.getLocalItemsTotal(), isDrawDown);

        // A non-empty new-arrival list shows the section. The adapter is set again so the pager
        // rebuilds its pages from the new list, and it returns to page 0. With 4 items the counter
        // reads "1/4".
        if (model.getNewLocalItems().size() > 0) {
            mNewsArrivalLl.setVisibility(View.VISIBLE);
            mNewsArrivalPagerAdapter.setNewArrivalModels(model.getNewLocalItems());
            mNewsArrivalViewPager.setAdapter(mNewsArrivalPagerAdapter);
            mNewsArrivalViewPager.setCurrentItem(0);
            mNewsArrivalCountTv.setText("1/" + mNewsArrivalPagerAdapter.getCount());
        } else {
            mNewsArrivalLl.setVisibility(View.GONE);
        }

        //********banner显示*********//

        if (model.getBannerUrlList().size() > 0) {
            // Only the first banner entry is used, as the single special banner. onClick reads
            // specialModel when that banner is tapped.
            specialModel = model.getBannerUrlList().get(0);
            specialSalesIv.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(specialModel.getBannerUrl(), specialSalesIv, imageOptions);
        } else {
            specialSalesIv.setVisibility(View.GONE);
        }
        // Clears nothing itself. The refresh ends here only if the head request has also finished.
        checkAndStopRefresh();

    }

    /**
     * Shows an error toast only when an error arrives after the other request has already
     * finished. If the head request fails while the goods request is still pending, and the goods
     * request then succeeds, no toast appears.
     */
    private void checkAndToastError() {
        if (!isGettingCustomerHome && !isGettingCustomerInfoHome) {
            ToastUtil.showErrorToast(getActivity());
        }
    }

    /**
     * Runs once per round, from whichever callback finishes last. It ends the pull refresh and
     * writes both cached replies, which may be null or from an earlier round if a request failed.
     */
    private void checkAndStopRefresh() {
        if (!isGettingCustomerHome && !isGettingCustomerInfoHome) {
            executeOnLoadFinish();
            CustomerStore.getInstance(getActivity()).saveCache(customerCache, customerInfoCache);
        }
    }

    /**
     * Fills the header from the head reply: banners, hot stores, store id and cart badge,
     * distance, check-in state, notice, guide and badge counts. On the first load it also scrolls
     * to the top.
     */
    private void loadCustomerData(JSONObject jsonObject) {
        JsonResponse response = new JsonResponse(jsonObject);
        HomeHeadModel model = new JsonModelParser<>().parse(response.getDataString(), HomeHeadModel.class);
        this.customerCache = jsonObject;

        //        ********首页banner显示*********//
        try {
            JSONObject jObject = new JSONObject(response.getDataString());
            // Banners are read straight from the raw JSON instead of from HomeHeadModel. A missing
            // array throws JSONException, which skips the banner update and leaves the old banners
            // in place.
            JSONArray array = jObject.getJSONArray("storeBannerListModel");
            ArrayList<BaseModel> tempmodels = new ArrayList<BaseModel>();
            // opt returns null for entries that are not objects, and those are skipped. The banner
            // list therefore keeps only valid entries, in their original order.
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = (JSONObject) array.opt(i);
                if (json != null) {
                    BaseModel banner = new BaseModel();
                    banner.setType(json.optInt("advertisementType"));
                    banner.setId(json.optInt("itemType"));
                    banner.setPicUrl(json.optString("bannerUrl"));
                    // linkId fills two fields. The URL is set only when linkId is non-empty, and
                    // optInt gives its numeric value, or 0 when it is not a number. For example
                    // "25" sets URL "25" and link id 25.
                    if (!StringUtil.isEmpty(json.optString("linkId")))
                        banner.setUrl(json.optString("linkId"));
                    banner.setLinkId(json.optInt("linkId"));
                    banner.setTitle(json.optString("title"));
                    banner.setLinkValue(json.optString("linkValue"));
                    tempmodels.add(banner);
                }
            }
            // Setting the adapter again after setBanners makes the pager rebuild its pages from
            // the new list.
            bannerAdapter.setBanners(tempmodels);
            bannerVp.setAdapter(bannerAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A null or empty hot-store list hides both the section header and the list.
        initHotStoreAdapter(model.getHotStoreActiveList()); //初始化热销店铺

        try {

            // The store id is saved before the cart count is read, because getShopCartCount reads
            // the store id back from StoreIdSaver.
            StoreIdSaver.save(getActivity(), model.getStoreId());
            getShopCartCount(AppSession.customerManager.getGuideModel());
            String distance = model.getDistance(); // 距离
            storeAddress = model.getStoreAddress();
            //
            String guiderLogo = model.getGuiderLogo();
            String guiderNick = model.getGuiderNick();
            String guiderBack = model.getGuiderBack();
            String shopNotice = model.getTipsContent();

            int hasCheckIn = model.getSignPointNum();
            int refreshVouchersNum = model.getCouponNum();//优惠券数目
            shopActiveNum = model.getShopActiveNum();//活动数目
            dynmaicNum = model.getDynmaicNum();//商店动态数目

            // Exact zero in both coordinates means no fix yet. In that case the distance text is
            // cleared instead of showing a distance from an unknown position.
            boolean hasLocation = (latitude != 0 || longitude != 0);

            if (hasLocation && !StringUtil.isEmpty(distance)) {
                // 格式化距离
                distance = StringUtil.formatDistance(NumberUtil.toDouble(distance));

                // The formatted distance is also kept in preferences under "distance" for use
                // outside this fragment.
                PreferenceUtil.saveString(getActivity(), "distance", distance);
                shopGuideDistanceTv.setText(distance);
            } else {
                shopGuideDistanceTv.setText("");
            }

            // 是否已签到
            if (hasCheckIn == -1) {
                // A sign-point value of -1 from the head reply marks the user as already checked
                // in. Any other value shows the check-in button.
                setSigninState(true);
            } else {
                setSigninState(false);

            }
            // This runs after setSigninState, so the tips line ends as either the shop notice or
            // an empty string, replacing the store address that the signed-in state wrote there.
            if (!StringUtil.isEmpty(shopNotice.trim())) {
                shopGuideTipsTv.setText(shopNotice);
                shopGuideTipsTv.setVisibility(View.VISIBLE);
            } else {
                shopGuideTipsTv.setText("");
            }
            GuideModel guideModel = new GuideModel();
            guideModel.setGuiderLogo(guiderLogo);
            guideModel.setGuiderNick(guiderNick);
            guideModel.setGuiderBack(guiderBack);
            // Only the guide's logo, nickname and background come from this reply. setGuider saves
            // them to the customer store and refreshes the session.
            setGuider(guideModel);


            // Coupon and news badges come from this reply. The activity badge is not set here.
            setNoticeNum(cashCouponMessageTv, refreshVouchersNum);
            setNoticeNum(dymaticMessageTv, dynmaicNum);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }


        // 首次进入时滚动到顶部
        if (isFirstResume) {
            // scrollToTop clears isFirstResume, so later reloads and cache replays do not scroll.
            scrollToTop();
        }
        // The refresh ends only if the goods request is no longer pending.
        checkAndStopRefresh();
    }

    /**
     * 设置消息数目
     */
    private void setNoticeNum(TextView messageNumTv, int num) {
        // Zero or negative counts hide the badge. Counts from 1 to 99 show the number, and
        // anything higher is capped, so 150 shows "99+".
        if (num > 0) {
            messageNumTv.setVisibility(View.VISIBLE);

            if (num > 99) {
                messageNumTv.setText("99+");
            } else {
                messageNumTv.setText("" + num);
            }
        } else {
            messageNumTv.setVisibility(View.GONE);
        }
    }

    private void initHotStoreAdapter(ArrayList<ArticleInfoModel> data) {
        // A new ActivityNewsAdapter is created on each load, and setShouldLimit(true) is applied
        // before the models are set.
        if (data != null && data.size() != 0) {
            rlHotstore.setVisibility(View.VISIBLE);
            lvHotnews.setVisibility(View.VISIBLE);
            ActivityNewsAdapter mAdapter = new ActivityNewsAdapter(getActivity(), true);
            lvHotnews.setAdapter(mAdapter);
            mAdapter.setShouldLimit(true);
            mAdapter.setModels(data);
        } else {
            rlHotstore.setVisibility(View.GONE);
            lvHotnews.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // A pull from the top reloads everything through initData, not just the goods page.
        initData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Special banner: type 4 opens the special-sales screen. The other types become a
            // BaseModel for GoodsNavigator. Type 3 uses linkId as a URL, and types 1, 2 and 5 use
            // it as a number.
            case R.id.head_home_fragment_special_sales_banner_iv:
                if (specialModel != null) {
                    if (specialModel.getAdvertisementType() == 4) {
                        startActivity(new Intent(getActivity(), SpecialSalesActivity.class), false);
                    } else {
                        BaseModel model = new BaseModel();
                        model.setTitle(specialModel.getTitle());
                        model.setPicUrl(specialModel.getBannerUrl());
                        model.setId(specialModel.getItemType());
                        model.setType(specialModel.getAdvertisementType());
                        if (specialModel.getAdvertisementType() == 3) {
                            model.setUrl(specialModel.getLinkId());
                        } else if (specialModel.getAdvertisementType() == 1 || specialModel.getAdvertisementType() == 2 || specialModel.getAdvertisementType() == 5) {
                            // For these types linkId must be a decimal integer string, because
                            // Integer.parseInt accepts nothing else.
                            model.setLinkId(Integer.parseInt(specialModel.getLinkId()));
                        }
                        GoodsNavigator.openBanner((BaseActivity) getActivity(), model);
                    }
                }
                break;

            // Tapping the guide panel opens chat with unreadCallback, so the unread badge can be
            // updated from the chat.
            case R.id.item_home_shop_guide_rl:
                MobclickAgent.onEvent(getActivity(), "storeWangwangEvent");
                ImManager.getInstance().openChat(getActivity(), unreadCallback);
                break;

            // The guide photo and the message area both log the guider event as well as the chat
            // event before opening chat.
            case R.id.item_home_shop_guide_iv:
            case R.id.item_home_shop_guide_message_rl:
                MobclickAgent.onEvent(getActivity(), "storeGuiderEvent");
                MobclickAgent.onEvent(getActivity(), "storeWangwangEvent");
                ImManager.getInstance().openChat(getActivity(), unreadCallback);
                break;
            case R.id.item_home_shop_guide_check_in_tv: // 签到
                // Without a network only a toast is shown and canSignIn is not touched. With a
                // network, signIn runs only when the gate is open and the tap is not a fast
                // repeat.
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    // canSignIn is cleared in signinData and set again either by a 1 s timer
                    // after a reply or at once on error.
                    if (canSignIn) {
                        if (!fastClickAvoider.isFastClick()) {
                            signIn();
                            MobclickAgent.onEvent(getActivity(), "storeRegistrationEvent");
                        }
                    }
                } else {
                    ToastUtil.showNotNetToast(getActivity());
                }
                break;
            case R.id.item_home_shop_guide_cash_coupon_tv:
                // The coupon badge is hidden as soon as the coupon screen is opened. The next head
                // reply sets it again.
                setNoticeNum(cashCouponMessageTv, 0);

                MobclickAgent.onEvent(getActivity(), "storeCouponEvent");
                startActivity(new Intent(getActivity(), NewVouchersActivity.class), false);
                break;
            case R.id.item_home_shop_guide_activity_tv:
                MobclickAgent.onEvent(getActivity(), "storePointEvent");
                startActivity(new Intent(getActivity(), IntegralExchangeActivity.class), false);

                break;

            case R.id.item_home_shop_guide_dymatic_tv:
                MobclickAgent.onEvent(getActivity(), "storeGuiderSmallEvent");
                startShopGuideActivity();
                break;

            case R.id.rl_hotstore_home:
                Intent intent_activity = new Intent(getActivity(), ActivityNewsActivity.class);
                // The news screen is told to refresh only when the last head reply reported active
                // hot-store items.
                intent_activity.putExtra("EXTRA_HAS_TO_CALL_REFREASH", shopActiveNum > 0);
                startActivity(intent_activity, false);
                break;

            case R.id.layout_news_arrival_ll:
                startActivity(new Intent(getActivity(), NewArrivalActivity.class), false);
                break;

            case R.id.layout_news_arrival_prefre_iv:

                // The previous arrow moves back only from page 1 or later. currentpager is kept up
                // to date by onPageSelected.
                if (currentpager > 0) {
                    mNewsArrivalViewPager.setCurrentItem(currentpager - 1);
                }
                break;


            case R.id.layout_news_arrival_next_iv:
                // The next arrow asks for currentpager + 1 while currentpager is below the adapter
                // count.
                if (currentpager < mNewsArrivalPagerAdapter.getCount()) {
                    mNewsArrivalViewPager.setCurrentItem(currentpager + 1);
                }
                break;

            case R.id.iv_share: // 搜索
                MobclickAgent.onEvent(getActivity(), "storeSearchEvent");
                startActivity(new Intent(getActivity(), SearchActivity.class), false);

                break;
            case R.id.iv_shop_car: // 购物车

                MobclickAgent.onEvent(getActivity(), "storeCartEvent");
                GoodsNavigator.openCart((BaseActivity) getActivity());

                break;
            default:
                break;
        }
    }

    /**
     * The guide screen receives two flags: whether the unread badge is visible right now, and
     * whether the last head reply had any news items.
     */
    private void startShopGuideActivity() {
        Intent intent_guide = new Intent(getActivity(), ShopGuideNewActivity.class);
        intent_guide.putExtra("extra_has_unread", unReadTv.getVisibility() == View.VISIBLE);
        intent_guide.putExtra("EXTRA_HAS_TO_CALL_REFREASH", dynmaicNum > 0);
        startActivity(intent_guide, false);
    }

    /**
     * Set by signinData from the sign-info reply. Its content field holds signPointNum as a
     * string.
     */
    private BaseModel model = null;

    public void signinData() {
        // Closes the check-in gate before the request. onError opens it again at once, and a
        // success reply that reaches the timer opens it one second later.
        canSignIn = false;
        ApiClient.getInstance().getSignInfo(AppSession.customerManager.getCustomerId(), new JsonResponseCallback(this) {

            @Override
            public void onSuccess(JSONObject response) {
                LogUtil.info("--------SigninDialog-------", "----------response------------" + response);
                JsonResponse jsonResponse = new JsonResponse(response);
                // The sign-info result string is parsed into model. A value of "0" means check-in
                // is switched off, and -1 or any other value opens SigninDialog.
                if (jsonResponse.isSuccess()) {
                    model = new BaseModel();
                    String value = jsonResponse.getResult();
                    JSONObject json;
                    try {
                        LogUtil.info("--------SigninDialog-------", "----------value------------" + value);
                        json = new JSONObject(value);
                        model.setTitle(json.optString("signTitle"));
                        model.setPicUrl(json.optString("signPicUrl"));
                        model.setContent(json.optString("signPointNum"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This return leaves onSuccess before the timer below is scheduled.
                    if (model.getContent().equals("0")) {
                        ToastUtil.showToast(getActivity(), "还未开启签到功能!");
                        return;
                    }
                    SigninDialog signinDialog = new SigninDialog((BaseActivity) getActivity());
                    signinDialog.startData(model).show();
                    // When the value is not "-1", the button is reset to the unsigned state, and
                    // both the home screen and the "me" screen are told to reload through
                    // broadcasts. This fragment handles the first of those in onReceiveBroadCast.
                    if (!"-1".equals(model.getContent())) {
                        LogUtil.info("HomeFragment", "HAS_SIGNED-1");
                        setSigninState(false);
                        getActivity().sendBroadcast(new Intent("ACTION_REFRESH_CUSTOMER_HOME"));
                        getActivity().sendBroadcast(new Intent("ACTION_REFRESH_ME"));
                    }
                } else {
                    if (jsonResponse.isNotEnabled()) {
                        ToastUtil.showToast(getActivity(), "还未开启签到功能!");
                    } else {
                        ToastUtil.showErrorToast(getActivity());
                    }
                }
                // java.util.Timer runs this task on its own background thread, so canSignIn is
                // written off the main thread 1000 ms after the reply.
                new Timer().schedule(new TimerTask() {

                    @Override
                    public void run() {
                        canSignIn = true;
                    }
                }, 1000);

            }

            @Override
            public void onError(VolleyError volleyError) {
                // On a network error the gate opens at once, so the user can tap check-in again
                // straight away.
                canSignIn = true;
                ToastUtil.showErrorToast(getActivity());
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.debug(TAG, "onPause");
        isPause = true;
    }

    @Override
    public void onLocation(double latitude, double longitude, String city) {
        // The new coordinates are used by the next onDataPrepare request and by the distance check
        // in loadCustomerData. The screen does not reload when they arrive.
        this.latitude = latitude;
        this.longitude = longitude;
        // Position is stored as a single "lat,lng" string next to the city name.
        PreferenceUtil.saveString(getActivity(), "CurrentLocation", latitude + "," + longitude);
        PreferenceUtil.saveString(getActivity(), "currentCity", city);
    }

    @Override
    public View onGetView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void onNetNotAvailable() {
        // With no network, the cached head and goods replies are shown instead of sending
        // requests.
        getCache();
    }

    private void getCache() {
        // The cache is keyed by position: key 0 holds the head reply and key 1 holds the goods
        // reply, the same order in which checkAndStopRefresh saves them. Each is replayed only if
        // present.
        SparseArray<JSONObject> cacheObjects = CustomerStore.getInstance(App.getContext()).loadCache();

        JSONObject customer = cacheObjects.get(0);

        JSONObject customerInfo = cacheObjects.get(1);

        if (customer != null) {
            LogUtil.debug(TAG, "getCache:" + customer.toString());
            loadCustomerData(customer);
        }

        if (customerInfo != null) {
            LogUtil.debug(TAG, "getCache:" + customerInfo.toString());
            loadCustomerInfoData(customerInfo);
        }
    }

    /**
     * Goods-page callback. It clears its in-flight flag before handling the result, so
     * checkAndStopRefresh inside loadCustomerInfoData can see this request as finished.
     */
    private DataLoadCallback customerInfoHomeCallBack = new DataLoadCallback(this) {

        @Override
        public void onResult(JsonResponse response) throws Exception {
            // The flag must be cleared before the load call. If it were cleared after, the refresh
            // would never end when this reply is the last one back.
            isGettingCustomerInfoHome = false;
            loadCustomerInfoData(response.getJsonObject());
        }

        // On failure the refresh can still end here if the head request is done, and the error
        // toast appears only in that same case.
        @Override
        public void onError(int stateCode) {
            isGettingCustomerInfoHome = false;
            checkAndStopRefresh();
            checkAndToastError();
        }
    };

    /**
     * Head-data callback. It mirrors customerInfoHomeCallBack with isGettingCustomerHome, and on
     * success passes the raw reply to loadCustomerData.
     */
    private DataLoadCallback newCustomerCallBack = new DataLoadCallback(this) {

        @Override
        public void onResult(JsonResponse response) throws Exception {
            isGettingCustomerHome = false;
            loadCustomerData(response.getJsonObject());
        }

        @Override
        public void onError(int stateCode) {
            isGettingCustomerHome = false;
            checkAndStopRefresh();
            checkAndToastError();
        }
    };

    @Override
    protected void onDataPrepare(boolean isDrawDown) {
        // Stored for loadCustomerInfoData, which runs later when the goods reply arrives.
        this.isDrawDown = isDrawDown;
        // Without a login nothing is requested, the flags stay false, and the screen keeps
        // whatever it already shows.
        if (AppSession.isLogin()) {

            // The title shows the business name from the session's guide model, and only when that
            // name is non-empty.
            if (!StringUtil.isEmpty(AppSession.customerManager.getGuideModel().getBusinessName())) {
                if (titleTv != null) {
                    titleTv.setText(AppSession.customerManager.getGuideModel().getBusinessName());
                }
            }
            GuideModel guideModel = AppSession.customerManager.getGuideModel();
            // The head request sends the current coordinates, which may still be the values seeded
            // in initLocation if no fix has arrived yet.
            ApiClient.getInstance().getCustomerHome(AppSession.customerManager.getCustomerId(), guideModel.getBusinessId(), guideModel.getGuiderId(), longitude, latitude, newCustomerCallBack);

            // Each flag is set right after its request is sent. The refresh and cache logic waits
            // for both flags to be cleared again by the callbacks.
            isGettingCustomerHome = true;
            ApiClient.getInstance().getCustomerInfoHome(AppSession.customerManager.getCustomerId(), guideModel.getBusinessId(), guideModel.getGuiderId(), indexPage, getPageSize(), customerInfoHomeCallBack);
            isGettingCustomerInfoHome = true;
        }
    }

    /**
     * 获取购物车数量
     */
    private void getShopCartCount(GuideModel guideModel) {
        // The argument only serves as a null guard. The business id is read again from the
        // session's guide model, and the store id from StoreIdSaver.
        if (guideModel == null) {
            return;
        }
        // CartCountUpdater writes the count into the title-bar badge shopCarMessageTv.
        new CartCountUpdater().update(getActivity(), shopCarMessageTv, NumberUtil.toInt(AppSession.customerManager.getGuideModel().getBusinessId()), StoreIdSaver.getStoreId(getActivity()));
    }

    /**
     * @category(类别)： 新品问鼎页面
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Index of the selected new-arrival page, updated only by onPageSelected. Both arrow buttons
     * step from this value.
     */
    private int currentpager;

    @Override
    public void onPageSelected(int index) {
        LogUtil.info("HomeFragment", "onPageSelected:" + index);
        currentpager = index;
        // The counter is one-based. Selecting index 2 of 5 pages shows "3/5".
        mNewsArrivalCountTv.setText((index + 1) + "/" + mNewsArrivalPagerAdapter.getCount());
    }

    private double latitude;
    private double longitude;
    /**
     * Filled from the head reply in loadCustomerData. setSigninState(true) writes it into the tips
     * line.
     */
    public String storeAddress = "";

    /**
     * 签到
     */
    public void signIn() {
        // Check-in request. On success it switches the button to the signed state and shows a
        // dialog built from the reply. On failure onError does nothing, so the button and the
        // screen stay as they were.
        ApiClient.getInstance().signIn(AppSession.customerManager.getCustomerId(), new DataLoadCallback(this, true) {
            @Override
            public void onResult(JsonResponse response) {
                // When the reply is not a success, nothing is shown at all. The JSONException
                // catch covers any of the getInt reads below if a field is missing.
                boolean isSucc = response.isSuccess();
                try {
                    if (isSucc) {

                        setSigninState(true);

                        int signType = response.getInt("signType");
                        int isSigned = response.getInt("isSigned");
                        int signPointNum = response.getInt("signPointNum");
                        int tomorrowSignPointNum = response.getInt("tomorrowSignPointNum");
                        int isTop = response.getInt("isTop");
                        int topDay = response.getInt("topDay");
                        int topPointNum = response.getInt("topPointNum");
                        int alreadyContinueSignDay = response.getInt("alreadyContinueSignDay");
                        int alreadySignDay = response.getInt("alreadySignDay");
                        int continueSignDay = response.getInt("continueSignDay");
                        int sendPointNum = response.getInt("sendPointNum");

                        // The dialog is shown before its content is replaced. setContentView on
                        // the window after show() swaps the AlertDialog's default layout for
                        // dialog_signin.
                        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                        Window window = dialog.getWindow();
                        dialog.show();
                        // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when it finds no text input.
                        // Clearing it lets the custom layout accept an input method.
                        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        window.setContentView(R.layout.dialog_signin);

                        View iv_close = window.findViewById(R.id.iv_signin_close);// 返回值为"View"

                        ivSigninStatus = (ImageView) window.findViewById(R.id.iv_signin_status);
                        tvSignPointNumTomorrow = (TextView) window.findViewById(R.id.tv_signPointNum_tomorrow);
                        ivSigninImg = (ImageView) window.findViewById(R.id.iv_signin_img);
                        llytSigninAddIco = (LinearLayout) window.findViewById(R.id.llyt_signin_add_ico);
                        llytSigninPointNum = (LinearLayout) window.findViewById(R.id.llyt_signin_pointNum);
                        TextView tvPlus1 = (TextView) window.findViewById(R.id.tv_plus1);
                        TextView tvPlus2 = (TextView) window.findViewById(R.id.tv_plus2);
                        tvSignPointNum1 = (TextView) window.findViewById(R.id.tv_signPointNum1);
                        tvSignPointNum2 = (TextView) window.findViewById(R.id.tv_signPointNum2);
                        tvPointGetDescriptions = (TextView) window.findViewById(R.id.tv_point_get_descriptions);
                        // Each pair of plus and number views is set to half its own line height.
                        // For example, a 40 px line height gives views 20 px tall.
                        int height1 = tvPlus1.getLineHeight();
                        tvPlus1.setHeight(height1 / 2);
                        tvPlus2.setHeight(height1 / 2);
                        int height2 = tvSignPointNum1.getLineHeight();
                        tvSignPointNum1.setHeight(height2 / 2);
                        tvSignPointNum2.setHeight(height2 / 2);

                        // isSigned 0 shows the earned points with the plus icons. Any other value
                        // keeps them hidden and swaps in the already-signed status image and the
                        // calendar image.
                        if (isSigned == 0) {
                            tvSignPointNum1.setText(signPointNum + "");
                            tvSignPointNum2.setText(signPointNum + "");
                            llytSigninAddIco.setVisibility(View.VISIBLE);
                            llytSigninPointNum.setVisibility(View.VISIBLE);
                        } else {
                            ivSigninStatus.setImageResource(R.drawable.ic_home_signin_already);
                            ivSigninImg.setImageResource(R.drawable.ic_home_signin_calendar);
                        }

                        // signType selects the reward text: 0 is a fixed daily reward, 1 is
                        // tomorrow's reward plus a streak target, and any other value is a count
                        // of days signed with a bonus target.
                        if (signType == 0) {
                            // "每天签到可获得" is 7 characters long, so the number starts at index 7.
                            // With 5 points, only the "5" is coloured and enlarged.
                            tvPointGetDescriptions.setText(getSetText("每天签到可获得" + signPointNum + "个积分奖励", 7, signPointNum + ""));
                        } else if (signType == 1) {
                            if (isSigned == 1) {
                                tvSignPointNumTomorrow.setVisibility(View.VISIBLE);
                            }
                            // "明日签到" is 4 characters long, so "+N" starts at index 4. For 10
                            // points the highlight covers "+10", indices 4 to 7.
                            tvSignPointNumTomorrow.setText(getSetText("明日签到+" + tomorrowSignPointNum + "积分", 4, "+" + tomorrowSignPointNum));

                            int number;
                            String text;
                            // number records the prefix length before "+" is appended, so the
                            // highlight starts exactly at "+topPointNum" whatever the day count
                            // is.
                            if (isTop == 0) {
                                text = "连续再签" + topDay + "天或" + topDay + "天以上\n每天即可";
                                number = text.length();
                                text += "+" + topPointNum + "积分";
                            } else {
                                text = "已连续签到" + alreadyContinueSignDay + "天，每天";
                                number = text.length();
                                text += "+" + topPointNum + "积分";
                            }
                            // Both streak texts highlight "+" followed by topPointNum, which
                            // starts right after the measured prefix.
                            tvPointGetDescriptions.setText(getSetText(text, number, "+" + topPointNum));
                        } else {
                            if (isSigned == 1) {
                                tvSignPointNumTomorrow.setVisibility(View.VISIBLE);
                            }
                            // The day count follows the 4-character "连续签到". The bonus text
                            // measures its prefix before appending sendPointNum, so only the
                            // points are highlighted.
                            tvSignPointNumTomorrow.setText(getSetText("连续签到" + alreadySignDay + "天", 4, alreadySignDay + ""));
                            String text = "连续再签到" + continueSignDay + "天就能额外获得";
                            int number = text.length();
                            text += sendPointNum + "积分";
                            tvPointGetDescriptions.setText(getSetText(text, number, sendPointNum + ""));
                        }

                        // The close button and the use-points link both dismiss the dialog. The
                        // link also logs an event and opens the points exchange screen.
                        iv_close.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        View tv_point_use = window.findViewById(R.id.tv_point_use);// 返回值为"View"
                        tv_point_use.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                MobclickAgent.onEvent(getActivity(), "storeUsePointEvent");
                                startActivity(new Intent(getActivity(), IntegralExchangeActivity.class), false);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors are ignored here: no toast is shown and the button is left as it was.
            @Override
            public void onError(int code) {
            }
        });
    }

    /**
     * Colours and enlarges the range from beginIndex over number's length. number must appear in
     * text at beginIndex, or the wrong characters are styled.
     */
    public SpannableStringBuilder getSetText(String text, int beginIndex, String number) {
        int length = number.length();
        // The colour is applied first, then the size of 16 dp converted to pixels for the current
        // screen, both over the same range.
        SpannableStringBuilder ssb1 = StringUtil.applyColor(text, "#FF5C30", beginIndex, beginIndex + length);
        return StringUtil.applySize(ssb1, DisplayUtil.dpToPx(getActivity(), 16.0F), beginIndex, beginIndex + length);
    }


    /**
     * Sets the check-in button's text and top icon. The signed state also writes the store address
     * into the tips line, so storeAddress must be filled before this is called with true.
     */
    public void setSigninState(boolean isSignin) {
        int iconId;
        if (isSignin) {
            iconId = R.drawable.ic_signed_in;
            checkInTv.setText("已签到");
            shopGuideTipsTv.setText(storeAddress);
        } else {
            iconId = R.drawable.ic_sign;
            checkInTv.setText("签到");
        }
        Drawable image = getResources().getDrawable(iconId);
        // setCompoundDrawables uses the drawable's own bounds, so bounds are set to its minimum
        // size first, or the icon would be drawn with zero size.
        image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
        checkInTv.setCompoundDrawables(null, image, null, null);
    }
}
