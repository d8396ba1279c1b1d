/*
 * Shows one product's detail page: it reads the item id, item type and store id from the launching
 * intent, asks the API client for the item detail, and fills the banner, price, presale or
 * sold-out state, store, coupon, promotion, free-shipping, like state, cart count and an HTML
 * description from the parsed model. Taps go through one onClick switch, and add-to-cart and
 * buy-now go through the SKU dialog, whose callbacks run a stock check before adding to the cart
 * or opening checkout. Two broadcasts refresh the cart count or reload the whole detail. Shared
 * state is proDetailModel, which each load replaces, plus in-flight flags and a countdown Runnable
 * that onDestroy removes from the handler.
 */
package app.zalletix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalletix.a15300.App;
import app.zalletix.a15300.R;

import com.android.laidianyi.adapter.BannerAdapter;
import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.common.CartCountUpdater;
import com.android.laidianyi.common.MainNavigator;
import com.android.laidianyi.common.ShareController;
import com.android.laidianyi.common.im.ImManager;
import com.android.laidianyi.model.ProDetailCouponModel;
import com.android.laidianyi.model.ProDetailModel;
import com.android.laidianyi.model.StoreModel;
import com.android.laidianyi.model.SubbranchInfoModel;
import com.android.laidianyi.model.U1CityShareModel;
import com.android.laidianyi.util.GoodsNavigator;
import com.android.laidianyi.util.ImageOptions;
import com.android.laidianyi.widget.ProSkuDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.base.U1CityAdapter;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonListParser;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.model.BaseModel;
import com.u1city.module.util.DisplayUtil;
import com.u1city.module.util.ListUtil;
import com.u1city.module.util.NumberUtil;
import com.u1city.module.util.PreferenceUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ToastUtil;
import com.u1city.module.widget.BannerViewPager;
import com.u1city.module.widget.ExactlyListView;
import com.u1city.module.widget.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品详情页面
 */
public class ProductDetailActivity extends RealBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, ProSkuDialog.IProSkuOperatorListener {
    /**
     * Container for the detail content; the only code that makes it visible is showProData, once a
     * model has been parsed.
     */
    private RelativeLayout rlProDetailContent;
    /**
     * llCannotOperation is shown when the item is sold out or delisted; llPresellOperation holds
     * the presale buy button; the two presale tip rows are for a running and an ended presale.
     */
    private LinearLayout llCannotOperation, llPresellOperation, llPresellTip, llPresellPastTip;
    /**
     * llPromotionInfo is the tappable header that expands or collapses llPromotionInfoDetail; the
     * discount, free-shipping and coupon rows inside it are shown only when the model has matching
     * data.
     */
    private LinearLayout llPromotionInfo, llPromotionInfoDetail, llDiscountnfo, llPinkageInfo, llCouponList;
    private LinearLayout llytCrossBorderProductTips;
    /**
     * Rebuilt on every load by initBannerData; onPageSelected reads its count for the page
     * counter, so it must exist before the pager reports a page change.
     */
    private BannerAdapter bannerAdapter;
    /**
     * Created in initView and given the model in showProData; it reports back through addCart and
     * buyNow. onClick passes button state 0 from the specification row, 1 from add-to-cart and 2
     * from both buy-now buttons.
     */
    private ProSkuDialog proSelectSkuDialog;
    private BannerViewPager bvpProductDetail;
    private RelativeLayout rlProductSpecification;
    private RelativeLayout rlNotPresellOperation;
    private RoundedImageView rivGuiderImage;
    private RoundedImageView rivShopImage;
    private WebView wvProductDetail;
    private TextView tvTitle,
            tvGuiderName,
            tvDistance,
            tvPageCount,
            tvProName,
            tvShopName,
            tvOriginalPrice,
            tvCurrentPrice,
            tvLevelName,
            tvStoreName,
            tvStoreDistance,
            tvStoreAddress,
            tvShowallStore,
            tvPresellTipText,
            tvCartProCount,
            tvPresellPastTipText,
            tvIsCrossBorderPro,
            tvRemainingTime,
            tvPromotionLable,
            tvCouponLable,
            tvPinkageTip,
            tvPromotionLableTip,
            tvPinkageLable,
            tvCrossBorderProductTips,
            tvLove;
    private Button btnCannotOperation, btnPresellBugnow;
    private ImageView ivShare, ivArrow;
    private ExactlyListView elvProDetailCoupon;
    /**
     * Placeholder options used for the shop logo in showProData.
     */
    private DisplayImageOptions options = ImageOptions.getDisplayOptions(R.drawable.ic_no_picture); // 设置默认图片
    /**
     * Taken from the intent extras in initData. storeId is replaced by "" when empty so the
     * request maps and NumberUtil.toInt always get a value. proType goes through Integer.parseInt
     * in setHasLikeStatus, so it must be numeric text there or a NumberFormatException is thrown.
     */
    private String proId, proType, storeId;
    /**
     * 0 means not liked and shows the empty heart; any other value shows the filled heart. Each
     * successful like request toggles it between 0 and 1.
     */
    private int hasLike;
    /**
     * In-flight guards: each is set before its request and cleared in that request's callbacks, so
     * repeated taps while a request is pending are ignored.
     */
    private boolean hasLikeClick = false, addCartClick = false, buyClick = false;
    /**
     * Null until the first successful parse and replaced on each reload. showProData also writes
     * proStatus into it (1 delisted, 2 sold out, 3 presale ended), which the cannot-operate button
     * reads.
     */
    private ProDetailModel proDetailModel;
    /**
     * Built with this activity; onCreate gives it the saved state and onNewIntent forwards new
     * intents to it.
     */
    private ShareController shareUtil = new ShareController(this);
    /**
     * false while the promotion panel is collapsed; each tap on llPromotionInfo flips it after
     * switching the visible rows.
     */
    private boolean isShowPromotionInfo = false;
    /**
     * When true, showProData removes the SKU dialog's old specification views before giving it the
     * new model, so the stock shown is rebuilt from the fresh data. The refresh broadcast and a
     * stock-check failure with code "001" set it.
     */
    private boolean refreshProDetailInfo = false;
    /**
     * Parses the promotion end time for the countdown; the text must match this pattern or the
     * countdown skips that tick. initStoreInfo declares a local DecimalFormat with the same name.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Created on the thread that builds the activity, the main thread, so the countdown it reposts
     * runs there and may touch views.
     */
    private Handler handler = new Handler();

    /**
     * Share setup receives the saved state before super.onCreate, which is given both the content
     * layout and the title layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        shareUtil.initWeiboShare(savedInstanceState, 2);
        super.onCreate(savedInstanceState, R.layout.activity_product_detail, R.layout.title_default);
    }

    /**
     * setListener dereferences the view fields, so initView must already have filled them when
     * init runs.
     */
    @Override
    public void init() {
        super.init();
        setListener();
    }

    /**
     * Caches every view used later into fields and sets up the title bar; the SKU dialog is also
     * created here so setListener can attach its listener.
     */
    @Override
    public void initView() {
        super.initView();
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("商品详情");
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        // With end ellipsizing, a width of ten ems keeps a long title on one truncated line.
        tvTitle.setEms(10);
        tvTitle.setTextSize(20);
        ivShare = (ImageView) findViewById(R.id.iv_share);
        // Turns the title's share icon into the share button; showProData makes it visible only
        // after the detail has loaded.
        ivShare.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_title_share));
        bvpProductDetail = (BannerViewPager) findViewById(R.id.bvp_product_detail);
        bvpProductDetail.setOnPageChangeListener(this);
        rlProductSpecification = (RelativeLayout) findViewById(R.id.rl_productspecification);
        rivGuiderImage = (RoundedImageView) findViewById(R.id.riv_guider_image);
        tvGuiderName = (TextView) findViewById(R.id.tv_guider_name);
        tvDistance = (TextView) findViewById(R.id.tv_distance);
        tvPageCount = (TextView) findViewById(R.id.tv_pagecount);
        tvProName = (TextView) findViewById(R.id.tv_proname);
        tvCurrentPrice = (TextView) findViewById(R.id.tv_currentprice);
        tvOriginalPrice = (TextView) findViewById(R.id.tv_originalprice);
        tvLevelName = (TextView) findViewById(R.id.tv_levename);
        rivShopImage = (RoundedImageView) findViewById(R.id.riv_shop_image);
        tvShopName = (TextView) findViewById(R.id.tv_shopname);
        tvStoreName = (TextView) findViewById(R.id.tv_storename);
        tvStoreDistance = (TextView) findViewById(R.id.tv_storedistance);
        tvStoreAddress = (TextView) findViewById(R.id.tv_storeaddress);
        tvShowallStore = (TextView) findViewById(R.id.tv_showallstore);
        rlNotPresellOperation = (RelativeLayout) findViewById(R.id.rl_notpreselloperation);
        llPresellOperation = (LinearLayout) findViewById(R.id.ll_preselloperation);
        llPresellTip = (LinearLayout) findViewById(R.id.ll_preselltip);
        llPresellPastTip = (LinearLayout) findViewById(R.id.ll_presellpasttip);
        tvPresellTipText = (TextView) findViewById(R.id.tv_preselltiptext);
        tvPresellPastTipText = (TextView) findViewById(R.id.tv_presellpasttiptext);
        btnPresellBugnow = (Button) findViewById(R.id.btn_presell_bugnow);
        rlProDetailContent = (RelativeLayout) findViewById(R.id.rl_prodetailcontent);
        tvLove = (TextView) findViewById(R.id.tv_love);
        wvProductDetail = (WebView) findViewById(R.id.wv_productdetail);
        llCannotOperation = (LinearLayout) findViewById(R.id.ll_CannotOperation);
        // 选择规格对话框
        proSelectSkuDialog = new ProSkuDialog(this);
        tvCartProCount = (TextView) findViewById(R.id.tv_cart_proCount);
        elvProDetailCoupon = (ExactlyListView) findViewById(R.id.elv_ProDetailCoupon);
        ivArrow = (ImageView) findViewById(R.id.iv_Arrow);
        btnCannotOperation = (Button) findViewById(R.id.btn_CannotOperation);
        tvIsCrossBorderPro = (TextView) findViewById(R.id.tv_IsCrossBorderPro);
        //剩余时间
        tvRemainingTime = (TextView) findViewById(R.id.tv_remainingtime);

        tvPromotionLable = (TextView) findViewById(R.id.tvPromotionLable);
        tvCouponLable = (TextView) findViewById(R.id.tvCouponLable);
        llPromotionInfo = (LinearLayout) findViewById(R.id.llPromotionInfo);

        tvPromotionLableTip = (TextView) findViewById(R.id.tvPromotionLableTip);
        llCouponList = (LinearLayout) findViewById(R.id.llCouponList);
        llDiscountnfo = (LinearLayout) findViewById(R.id.llDiscountnfo);

        llPromotionInfoDetail = (LinearLayout) findViewById(R.id.llPromotionInfoDetail);

        tvPinkageTip = (TextView) findViewById(R.id.tvPinkageTip);
        llPinkageInfo = (LinearLayout) findViewById(R.id.llPinkageInfo);
        tvPinkageLable = (TextView) findViewById(R.id.tvPinkageLable);

        llytCrossBorderProductTips = (LinearLayout) findViewById(R.id.llytCrossBorderProductTips);
        tvCrossBorderProductTips = (TextView) findViewById(R.id.tvCrossBorderProductTips);
    }


    /**
     * Fills the guide's avatar, nickname and stored distance, then reads the extras. With no
     * extras nothing is requested and no receiver is registered, so the page stays empty.
     */
    @Override
    public void initData() {
        super.initData();

        // Uses a guide placeholder image while the logo loads or when it fails.
        ImageLoader.getInstance().displayImage(AppSession.customerManager.getGuideModel().getGuiderLogo(), rivGuiderImage, ImageOptions.getDisplayOptions(R.drawable.guider_default));
        String distance = PreferenceUtil.getString(ProductDetailActivity.this, "distance");
        // The stored distance text is shown behind the prefix as it is; a missing value is still
        // joined into the string.
        StringUtil.setText(tvDistance, "距你" + distance);
        StringUtil.setText(tvGuiderName, AppSession.customerManager.getGuideModel().getGuiderNick());

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            proId = bundle.getString("itemId");
            proType = bundle.getString("ItemType");
            storeId = bundle.getString("storeId");
            if (StringUtil.isEmpty(storeId))
                storeId = "";
            // The detail request goes out before the receiver is registered, so a broadcast can
            // only trigger a reload after the first request has been sent.
            iniProData();
            // Both actions are handled in onReceiveBroadCast: one refreshes the cart badge, the
            // other reloads the whole detail.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_REFRESH_SHOP_CAR_NUM");
            intentFilter.addAction("ACTION_REFRESH_PRODETAILINFO");
            setIntentFilter(intentFilter);
            registerBroadCast();
        }
    }

    /**
     * 设置控件监听
     **/
    private void setListener() {
        // All clickable views share this activity as listener and are told apart by id in onClick;
        // the SKU dialog and the WebView client are wired here too.
        rlProductSpecification.setOnClickListener(this);
        findViewById(R.id.btnContactGuider).setOnClickListener(this);
        findViewById(R.id.ibt_back).setOnClickListener(this);
        findViewById(R.id.rl_showallstore).setOnClickListener(this);
        findViewById(R.id.rl_shop).setOnClickListener(this);
        findViewById(R.id.rl_store).setOnClickListener(this);
        btnCannotOperation.setOnClickListener(this);
        llCannotOperation.setOnClickListener(this);
        tvLove.setOnClickListener(this);
        findViewById(R.id.tv_cart).setOnClickListener(this);
        findViewById(R.id.btn_addcart).setOnClickListener(this);
        findViewById(R.id.btn_bugnow).setOnClickListener(this);
        findViewById(R.id.llPromotionInfo).setOnClickListener(this);
        btnPresellBugnow.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        rlNotPresellOperation.setOnClickListener(this);
        llPresellOperation.setOnClickListener(this);
        proSelectSkuDialog.setIProSkuOperatorListener(this);
        // Keeps links inside the page's own WebView; see ProductWebViewClient.
        wvProductDetail.setWebViewClient(new ProductWebViewClient());
    }

    /**
     * refreshProDetailInfo is reassigned on every broadcast, so a cart-count broadcast resets it
     * to false.
     */
    @Override
    public void onReceiveBroadCast(Context context, Intent intent) {
        String action = intent.getAction();
        boolean refreshCarNum = action.equals("ACTION_REFRESH_SHOP_CAR_NUM");
        refreshProDetailInfo = action.equals("ACTION_REFRESH_PRODETAILINFO");
        // The cart badge is only refreshed once a model exists, because setShopCarNum reads the
        // business id from it.
        if (refreshCarNum && proDetailModel != null) {
            setShopCarNum();
        }
        if (refreshProDetailInfo) {
            iniProData();
        }
    }

    /**
     * Dispatches every click by view id. The store, shop, cart, share, status and promotion
     * branches read proDetailModel, so they depend on the detail having loaded.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle mBundle;
        StoreModel[] storeMode;
        int proStatus;
        String shareUrl = "", shareTitle, shareTitleSun, shareImage;
        U1CityShareModel shareModel;
        switch (v.getId()) {
            case R.id.rl_productspecification:
                // Each user action records an analytics event before acting.
                MobclickAgent.onEvent(this, "goodsDetailSKUEvent");
                // State 0 opens the dialog only to choose a specification; see the field comment
                // for 1 and 2.
                proSelectSkuDialog.setBtnState(0);
                proSelectSkuDialog.show();
                break;
            case R.id.btnContactGuider:
                //客户点击进入聊天页面
                MobclickAgent.onEvent(this, "goodsDetailContactEvent");
                ImManager.getInstance().openChat(ProductDetailActivity.this, null);
                break;
            case R.id.ibt_back:
                finishAnimation();
                break;
            case R.id.rl_showallstore:
                MobclickAgent.onEvent(this, "goodsDetailAllStoreEvent");
                intent = new Intent();
                mBundle = new Bundle();
                // Type 1 and the business id as a string tell the store list which business to
                // list.
                mBundle.putInt("APPLYSTOREBUSINESSTYPE", 1);
                mBundle.putString("businessId", String.valueOf(proDetailModel.getBusinessId()));
                intent.setClass(ProductDetailActivity.this, ApplyStoreActivity.class);
                intent.putExtras(mBundle);
                startActivity(intent, false);
                break;
            case R.id.rl_shop:
                MobclickAgent.onEvent(this, "goodsDetailStoreEvent");
                // The store id string becomes an int here; an empty storeId goes through
                // NumberUtil.toInt like any other value.
                GoodsNavigator.openShop(ProductDetailActivity.this, proDetailModel.getBusinessId(), null, false, NumberUtil.toInt(storeId));
                break;
            // 跳转到门店位置
            case R.id.rl_store:
                // Only the first store is passed to the map page; with a null or empty store list
                // the tap does nothing and no event is recorded.
                storeMode = proDetailModel.getStoreList();
                StoreModel storeModel;
                if (storeMode != null && storeMode.length > 0) {
                    MobclickAgent.onEvent(this, "goodsDetailStoreAddressEvent");
                    intent = new Intent();
                    intent.setClass(ProductDetailActivity.this, SubbranchMapActivity.class);
                    //添加分店的数据传插入intent中
                    mBundle = new Bundle();
                    SubbranchInfoModel subbranchInfoModel = new SubbranchInfoModel();
                    storeModel = storeMode[0];
                    subbranchInfoModel.address = storeModel.getAddress();
                    subbranchInfoModel.storeName = storeModel.getStoreName();
                    // Coordinates are sent as strings because SubbranchInfoModel holds them that
                    // way.
                    subbranchInfoModel.lat = String.valueOf(storeModel.getLat());
                    subbranchInfoModel.lng = String.valueOf(storeModel.getLng());
                    mBundle.putSerializable("detail_subbranch_info", subbranchInfoModel);
                    intent.putExtras(mBundle);
                    startActivity(intent, false);
                }
                break;
            case R.id.tv_love:
                setHasLikeStatus();
                break;
            case R.id.tv_cart:
                MobclickAgent.onEvent(this, "goodsDetailCartEvent");
                GoodsNavigator.openCart(ProductDetailActivity.this, proDetailModel.getBusinessId(), NumberUtil.toInt(storeId));
                break;
            case R.id.btn_addcart:
                proSelectSkuDialog.setBtnState(1);
                proSelectSkuDialog.show();
                break;
            case R.id.btn_bugnow:
                proSelectSkuDialog.setBtnState(2);
                proSelectSkuDialog.show();
                break;
            case R.id.btn_presell_bugnow:
                proSelectSkuDialog.setBtnState(2);
                proSelectSkuDialog.show();
                break;
            // The toast text follows proStatus: 1 delisted, 2 sold out, 3 presale ended. Any other
            // status shows nothing.
            case R.id.btn_CannotOperation:
                proStatus = proDetailModel.getProStatus();
                switch (proStatus) {
                    case 1:
                        ToastUtil.showToastLong(ProductDetailActivity.this, "抱歉，您来晚啦，您心仪的宝贝已下架");
                        break;
                    case 2:
                        ToastUtil.showToastLong(ProductDetailActivity.this, "抱歉，您来晚啦，您心仪的宝贝已售罄");
                        break;
                    case 3:
                        ToastUtil.showToastLong(ProductDetailActivity.this, "抱歉，您来晚啦，您心仪的宝贝预售已结束");
                        break;
                }
                break;
            case R.id.iv_share:
                // Sharing is skipped entirely while the title is empty.
                if (!StringUtil.isEmpty(proDetailModel.getTitle())) {
                    MobclickAgent.onEvent(this, "goodsDetailShareEvent");
                    shareTitle = proDetailModel.getTitle();
                    shareTitleSun = proDetailModel.getBusinessName();
                    // Item type 0 shares the item-detail page and types 1 and 2 share the
                    // business-item page, both keyed by the local item id; any other type leaves
                    // shareUrl as "".
                    switch (proDetailModel.getItemType()) {
                        case 0:
                            shareUrl = String.format("%s/itemDetail?localItemId=%s&itemType=%s&easyAgentId=%s&app=1&storeId=%s",
                                    "http://mall.example",
                                    proDetailModel.getLocalItemId(),
                                    proDetailModel.getItemType(),
                                    AppSession.customerManager.getCustomerId(),
                                    storeId);
                            break;
                        case 1:
                        case 2:
                            shareUrl = String.format("%s/businessItemDetail?businessItemId=%s&itemType=%s&easyAgentId=%s&app=1&storeId=%s",
                                    "http://mall.example",
                                    proDetailModel.getLocalItemId(),
                                    proDetailModel.getItemType(),
                                    AppSession.customerManager.getCustomerId(),
                                    storeId);
                            break;
                    }
                    if (!StringUtil.isEmpty(proDetailModel.getPicUrl())) {
                        // The suffix asks for a 150x150 thumbnail of the main picture; without a
                        // picture the app-wide share image is used.
                        shareImage = proDetailModel.getPicUrl() + "_150x150q90.jpg";
                    } else {
                        shareImage = AppSession.getShareImageUrl();
                    }
                    shareModel = new U1CityShareModel();
                    shareModel.setTitle(shareTitle);
                    shareModel.setSummary(shareTitleSun);
                    shareModel.setImageurl(shareImage);

                    // A product of the guide's own business keeps the plain link; any other
                    // business gets the fromFound flag appended. Both ids are compared as ints.
                    if (proDetailModel.getBusinessId() == NumberUtil.toInt(AppSession.customerManager.getGuideModel().getBusinessId())) {
                        shareModel.setTargeturl(shareUrl);
                    } else {
                        shareModel.setTargeturl(shareUrl + "&fromFound=1");
                    }
                    shareUtil.shareWithTips(shareModel, false);
                }
                break;
            // Expanding shows the detail and tip and hides the three short labels. Collapsing
            // hides the detail and brings back only the labels whose data exists: coupons present,
            // isPromotion 1, isFreeShipping 1.
            case R.id.llPromotionInfo://优惠信息

                if (isShowPromotionInfo) {
                    tvPromotionLableTip.setVisibility(View.GONE);
                    llPromotionInfoDetail.setVisibility(View.GONE);
                    ivArrow.setBackgroundResource(R.drawable.ic_arrow_down);
                    if (proDetailModel.getCouponList() != null && proDetailModel.getCouponList().length > 0) {
                        tvCouponLable.setVisibility(View.VISIBLE);
                    }
                    if (proDetailModel.getIsPromotion() == 1) {
                        tvPromotionLable.setVisibility(View.VISIBLE);
                    }
                    if (proDetailModel.getIsFreeShipping() == 1) {
                        tvPinkageLable.setVisibility(View.VISIBLE);
                    }
                } else {
                    tvPromotionLableTip.setVisibility(View.VISIBLE);
                    llPromotionInfoDetail.setVisibility(View.VISIBLE);
                    tvCouponLable.setVisibility(View.GONE);
                    tvPromotionLable.setVisibility(View.GONE);
                    tvPinkageLable.setVisibility(View.GONE);
                    ivArrow.setBackgroundResource(R.drawable.ic_arrow_up);
                }
                isShowPromotionInfo = !isShowPromotionInfo;
                break;
        }
    }

    /**
     * 商品详情信息初始化
     **/
    private void iniProData() {
        Map<String, String> params = new HashMap<>();
        params.put("CustomerId", String.valueOf(AppSession.customerManager.getCustomerId()));
        params.put("ItemId", proId);
        params.put("ItemType", proType);
        params.put("StoreId", storeId);
        params.put("Longitude", String.valueOf(App.getContext().customerLng));
        params.put("Latitude", String.valueOf(App.getContext().customerLat));
        DataLoadCallback proCallback = new DataLoadCallback(ProductDetailActivity.this) {
            @Override
            public void onSuccess(JsonResponse response) {
                showProData(response, 0);
            }

            @Override
            public void onError(int response) {
            }

            @Override
            public void onFailure(JsonResponse response) {
                if (response.getCode().equals("002")) {
                    showProData(response, 1);
                }
            }
        };
        ApiClient.getInstance().getItemDetail(params, proCallback);
    }

    /**
     * 显示商品信息
     *
     * @param response
     * @param clickType
     */
    private void showProData(JsonResponse response, int clickType) {
        proDetailModel = new JsonListParser<ProDetailModel>().parse(response.getData(), ProDetailModel.class);
        if (proDetailModel != null) {
            boolean isDrawerProduct = false;
            // Guide info is only made visible here, for the guide's own business; nothing hides it
            // again on reload.
            if (proDetailModel.getBusinessId() == NumberUtil.toInt(AppSession.customerManager.getGuideModel().getBusinessId())) {
                findViewById(R.id.llyt_GuiderInfo).setVisibility(View.VISIBLE);
            }
            /*商品描述信息*/
            //1加载商品图片
            initBannerData(proDetailModel.getPicsPathList());
            //2刷新商品信息时，移除之前的规格视图，根据商品最新的库存信息刷新界面
            if (refreshProDetailInfo) {
                // Runs before setProData so the dialog does not keep views built from the previous
                // stock.
                proSelectSkuDialog.removeAllProSkuView();
            }

            /*写入商品详情信息*/
            proSelectSkuDialog.setProData(proDetailModel, 0);
            //判断是否可以操作了
            if (proDetailModel.getStoreCount() == 0 || clickType == 1) {
                isDrawerProduct = true;
                if (proDetailModel.getStoreCount() == 0) {
                    proDetailModel.setProStatus(2);
                    btnCannotOperation.setText("商品已售罄");
                } else {
                    proDetailModel.setProStatus(1);
                    btnCannotOperation.setText("商品已下架");
                }
                llCannotOperation.setVisibility(View.VISIBLE);
            }

            //商品价格
            if (!StringUtil.isEqual(proDetailModel.getMemberPrice(), proDetailModel.getPrice())) {
                StringUtil.setText(tvCurrentPrice, proDetailModel.getMemberPrice());
                tvOriginalPrice.setVisibility(View.VISIBLE);
                StringUtil.setText(tvOriginalPrice, "￥" + proDetailModel.getPrice());
                // setFlags replaces the paint flags with exactly these two.
                tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 设置中划线并加清晰
            } else {
                StringUtil.setText(tvCurrentPrice, proDetailModel.getPrice());
            }
            //商品是不是预售
            if (proDetailModel.getIsPreSale() == 1) {
                setPresellInfo(isDrawerProduct);
            } else {
                if (!isDrawerProduct)
                    rlNotPresellOperation.setVisibility(View.VISIBLE);
                setNotPresellInfo();
            }

            //商品名称
            StringUtil.setText(tvProName, proDetailModel.getTitle());
            //商家信息
            StringUtil.setText(tvShopName, proDetailModel.getBusinessName());
            ImageLoader.getInstance().displayImage(proDetailModel.getBusinessLogo(), rivShopImage, options);
            /*门店信息*/
            initStoreInfo();
            /*促销信息及优惠券信息*/
            List<ProDetailCouponModel> couponModelList = ListUtil.toList(proDetailModel.getCouponList());
            /*促销信息及优惠券信息按钮是否显示*/
            if (!ListUtil.isEmpty(couponModelList) || proDetailModel.getIsPromotion() == 1 || proDetailModel.getIsFreeShipping() == 1) {
                llPromotionInfo.setVisibility(View.VISIBLE);
            }
            if (!ListUtil.isEmpty(couponModelList)) {//显示优惠券
                initCouponList(couponModelList);
            }
            if (proDetailModel.getIsPromotion() == 1) { //显示商品促销折扣
                setSalesPromotionInfo();
            }
            if (proDetailModel.getIsFreeShipping() == 1) { //包邮提示
                setPinkageInfo();
            }
            /*跨境商品相关信息*/
            if (proDetailModel.getIsCrossBorderBusiness() == 1 && proDetailModel.getIsCrossBorderProduct() == 1) {
                tvIsCrossBorderPro.setVisibility(View.VISIBLE);
                if (!StringUtil.isEmpty(proDetailModel.getCrossBorderProductTips())) {
                    llytCrossBorderProductTips.setVisibility(View.VISIBLE);
                    StringUtil.setText(tvCrossBorderProductTips, proDetailModel.getCrossBorderProductTips());
                }
            }
            //是否喜欢
            hasLike = proDetailModel.getHasLike();
            setHasLikeDrawable();
            // The description page is built from the local item id and item type and loaded in the
            // WebView.
            String newProductDesUrl = String.format("%s/pageDetail?itemId=%s&itemType=%s", "http://mall.example", proDetailModel.getLocalItemId(), proDetailModel.getItemType());
            wvProductDetail.loadUrl(newProductDesUrl);

            rlProDetailContent.setVisibility(View.VISIBLE);
            ivShare.setVisibility(View.VISIBLE);
            // Runs last because the cart count request needs the business id from the model just
            // parsed.
            setShopCarNum();
        }
    }

    /**
     * 门店信息初始化
     **/
    private void initStoreInfo() {
        StoreModel[] storeMode = proDetailModel.getStoreList();
        StoreModel storeModel;
        if (storeMode != null && storeMode.length > 0) {
            findViewById(R.id.llyt_storeInfo).setVisibility(View.VISIBLE);
            //如果storeMode大于0只显示一个门店，如果等于0则不显示门店
            storeModel = storeMode[0];
            StringUtil.setText(tvStoreName, storeModel.getStoreName());
            if (!StringUtil.isEqual(PreferenceUtil.getString(this, "CurrentLocation"), "0.0")) {
                // Store distance is in metres. Example: "850" gives 0.85 km, under 1, so
                // "850.00米"; "2500" gives 2.5, so "2.50公里".
                double doubleDistance = NumberUtil.toDouble(storeModel.getDistance()) / 1000;
                DecimalFormat df = new DecimalFormat("0.00");
                if (doubleDistance < 1) {
                    StringUtil.setText(tvStoreDistance, df.format(NumberUtil.toDouble(storeModel.getDistance())) + "米");
                } else {
                    StringUtil.setText(tvStoreDistance, df.format(doubleDistance) + "公里");
                }
            } else {
                // Without a location the nearest-distance label is hidden and a fixed text
                // replaces the number.
                findViewById(R.id.tv_ClosestDistance).setVisibility(View.GONE);
                StringUtil.setText(tvStoreDistance, "大于0米");
            }
            StringUtil.setText(tvStoreAddress, storeModel.getAddress());
            // Label counts all stores from totalStoreCount, not the length of the list.
            StringUtil.setText(tvShowallStore, "查看全部" + proDetailModel.getTotalStoreCount() + "家门店");
        }
    }

    /**
     * 促销折扣
     */
    private void setSalesPromotionInfo() {
        tvLevelName.setVisibility(View.VISIBLE);
        tvPromotionLable.setVisibility(View.VISIBLE);
        StringUtil.setText(tvLevelName, proDetailModel.getLevelName());
        llDiscountnfo.setVisibility(View.VISIBLE);
        if (!StringUtil.isEmpty(proDetailModel.getPromotionEndTime())) {
            tvRemainingTime.setVisibility(View.VISIBLE);
            runnable.run();
        }
    }

    /**
     * 包邮提示
     */
    private void setPinkageInfo() {
        llPinkageInfo.setVisibility(View.VISIBLE);
        tvPinkageLable.setVisibility(View.VISIBLE);
        StringUtil.setText(tvPinkageTip, proDetailModel.getFreeShippingTips());
    }

    /**
     * 非预售商品信息处理
     */
    private void setNotPresellInfo() {
        //是不是显示导购员的价格,必须为导购员的商品
        if (proDetailModel.getBusinessId() == NumberUtil.toInt(AppSession.customerManager.getGuideModel().getBusinessId())
                && !StringUtil.isEqual(proDetailModel.getMemberPrice(), proDetailModel.getPrice()) && proDetailModel.getItemType() == 1
                && !StringUtil.isEmpty(proDetailModel.getLevelName())) {
            tvLevelName.setVisibility(View.VISIBLE);
            StringUtil.setText(tvLevelName, proDetailModel.getLevelName());
        }
    }

    /**
     * 预售信息
     */
    private void setPresellInfo(boolean isDrawerProduct) {
        if (proDetailModel.getIsPreSaleEnd() == 1) {//预售已结束
            proDetailModel.setProStatus(3);
            btnCannotOperation.setText("预售结束");
            llPresellPastTip.setVisibility(View.VISIBLE);
            if (!StringUtil.isEmpty(proDetailModel.getPreSaleTips())) {
                tvPresellPastTipText.setVisibility(View.VISIBLE);
                StringUtil.setText(tvPresellPastTipText, proDetailModel.getPreSaleTips());
            }
        } else {//预售未结束
            if (!isDrawerProduct) {
                //有库存没有下架则显示立即购买按钮
                llPresellOperation.setVisibility(View.VISIBLE);
            }
            //有预售提示
            llPresellTip.setVisibility(View.VISIBLE);
            if (!StringUtil.isEmpty(proDetailModel.getPreSaleTips())) {
                StringUtil.setText(tvPresellTipText, proDetailModel.getPreSaleTips());
                tvPresellTipText.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * 设置轮播
     *
     * @param proPicList
     */
    private void initBannerData(String[] proPicList) {
        ArrayList<BaseModel> bannerLists = new ArrayList<>();
        BaseModel banner = new BaseModel();
        banner.setPicUrl(proDetailModel.getPicUrl());
        bannerLists.add(banner);
        if (proPicList != null && proPicList.length > 0) {
            for (int i = 0; i < proPicList.length; i++) {
                if (!StringUtil.isEqual(proPicList[i], proDetailModel.getPicUrl())) {
                    banner = new BaseModel();
                    banner.setPicUrl(proPicList[i]);
                    bannerLists.add(banner);
                }
            }
        }
        int height = DisplayUtil.dpToPx(this, 350);
        bannerAdapter = new BannerAdapter(this, bannerLists, height, ImageView.ScaleType.CENTER_CROP, 1);
        bvpProductDetail.setAdapter(bannerAdapter);
        tvPageCount.setText("1/" + bannerAdapter.getCount());
    }

    /**
     * 优惠券初始化
     **/
    private void initCouponList(List<ProDetailCouponModel> couponModelList) {
        llCouponList.setVisibility(View.VISIBLE);
        tvCouponLable.setVisibility(View.VISIBLE);
        ivArrow.setVisibility(View.VISIBLE);
        final U1CityAdapter<ProDetailCouponModel> adapter = new U1CityAdapter<>();
        adapter.addData(couponModelList);
        adapter.setOnGetViewListener(new U1CityAdapter.OnGetViewListener() {
            @Override
            public View onGetView(int position, View convertView, ViewGroup parent) {
                View view = LayoutInflater.from(ProductDetailActivity.this).inflate(R.layout.list_item_coupon, null);
                ProDetailCouponModel couponModel = adapter.getItem(position);
                ImageView ivCouponType = (ImageView) view.findViewById(R.id.iv_CouponType);
                setCouponImage(ivCouponType, couponModel.getCouponType());
                StringUtil.setText((TextView) view.findViewById(R.id.tv_CouponName), couponModel.getCouponName());
                return view;
            }
        });
        elvProDetailCoupon.setAdapter(adapter);
        elvProDetailCoupon.setVisibility(View.VISIBLE);
    }

    /**
     * Coupon types 1, 3 and 4 get their own icons; any other type keeps the layout's image.
     */
    private void setCouponImage(ImageView ivCouponType, int couponType) {
        switch (couponType) {
            case 1:
                ivCouponType.setImageResource(R.drawable.ic_vouchers_prodetail);
                break;
            case 3:
                ivCouponType.setImageResource(R.drawable.ic_welfare_prodetail);
                break;
            case 4:
                ivCouponType.setImageResource(R.drawable.ic_gift_prodetail);
                break;
        }
    }

    /**
     * 监听轮播滚动事件
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * position starts at 0, so it is shifted by one. Example: position 2 of 5 pages shows "3/5".
     */
    @Override
    public void onPageSelected(int position) {
        tvPageCount.setText((position + 1) + "/" + bannerAdapter.getCount());
    }

    /**
     * 获取购物车商品数量
     */
    private void setShopCarNum() {
        new CartCountUpdater().update(this, tvCartProCount, proDetailModel.getBusinessId(), NumberUtil.toInt(storeId));
    }

    /**
     * 选择规格弹窗准备添加购物车
     *
     * @param skuParams 添加购物车的参数
     */
    @Override
    public void addCart(Map<String, String> skuParams) {
        if (proSelectSkuDialog.validate()) {
            addCartData(skuParams);
        }
    }


    /**
     * 添加购物车提交数据
     *
     * @param skuParams
     */
    private void addCartData(final Map<String, String> skuParams) {
        if (!addCartClick) {
            addCartClick = true;
            Map<String, String> params = new HashMap<>();
            params.put("CustomerId", String.valueOf(AppSession.customerManager.getCustomerId()));
            params.put("ItemId", proId);
            params.put("ItemType", proType);
            params.put("ItemCount", skuParams.get("PRONNUM"));
            params.put("SkuId", skuParams.get("SELECTSKUID"));
            DataLoadCallback addCartCallback = new DataLoadCallback(ProductDetailActivity.this, true) {

                @Override
                public void onError(int response) {
                    addCartClick = false;
                }

                @Override
                public void onSuccess(JsonResponse response) {
                    MobclickAgent.onEvent(ProductDetailActivity.this, "goodsDetailAddCartEvent");
                    addCartClick = false;
                    // A separate map is built for the cart call because it needs StoreNo and
                    // StoreId, which the stock check does not send.
                    Map<String, String> params = new HashMap<>();
                    params.put("CustomerId", String.valueOf(AppSession.customerManager.getCustomerId()));
                    params.put("ItemId", proId);
                    params.put("ItemType", proType);
                    params.put("StoreNo", proDetailModel.getStoreNo());
                    params.put("StoreId",storeId);
                    params.put("ItemCount", skuParams.get("PRONNUM"));
                    params.put("SkuId", skuParams.get("SELECTSKUID"));

                    DataLoadCallback cartCallback = new DataLoadCallback(ProductDetailActivity.this, true) {
                        @Override
                        public void onSuccess(JsonResponse response) {
                            // Closes the dialog, confirms, and tells the main screen the cart
                            // changed.
                            proSelectSkuDialog.dismiss();
                            ToastUtil.showToast(context, "添加购物车成功");
                            MainNavigator.notifyCartChanged(ProductDetailActivity.this);
                        }

                        @Override
                        public void onError(int response) {

                        }
                    };
                    ApiClient.getInstance().addToCart(params, cartCallback);
                }

                @Override
                public void onFailure(JsonResponse response) {
                    addCartClick = false;
                    if (response.getCode().equals("001")) {
                        refreshProDetailInfo = true;
                        iniProData();
                        proSelectSkuDialog.dismiss();
                    }
                }
            };
            ApiClient.getInstance().checkItemStock(params, addCartCallback);
        }
    }

    /**
     * 选择规格弹窗准备购买
     *
     * @param skuParams 购买的规格
     */
    @Override
    public void buyNow(Map<String, String> skuParams) {
        // Same validation gate as addCart before anything is sent.
        if (proSelectSkuDialog.validate()) {
            buy(skuParams);
        }
    }

    /**
     * 购买：先提交选中的规格，成功后进入结算
     *
     * @param skuParams 购买选中的 规格
     */
    private void buy(Map<String, String> skuParams) {
        if (!buyClick) {
            buyClick = true;
            Map<String, String> params = new HashMap<>();
            params.put("CustomerId", String.valueOf(AppSession.customerManager.getCustomerId()));
            params.put("ItemId", proId);
            params.put("ItemType", proType);
            params.put("ItemCount", skuParams.get("PRONNUM"));
            params.put("SkuId", skuParams.get("SELECTSKUID"));
            DataLoadCallback addCartCallback = new DataLoadCallback(ProductDetailActivity.this, true) {

                @Override
                public void onError(int response) {
                    buyClick = false;
                }

                @Override
                public void onSuccess(JsonResponse response) {
                    MobclickAgent.onEvent(ProductDetailActivity.this, "goodsDetailBuyEvent");
                    buyClick = false;
                    proSelectSkuDialog.dismiss();
                    GoodsNavigator.openOrderCheck(ProductDetailActivity.this, getBugH5Params(skuParams), proDetailModel.getItemType());//进入结算页面
                }

                @Override
                public void onFailure(JsonResponse response) {
                    buyClick = false;
                    if (response.getCode().equals("001")) {
                        refreshProDetailInfo = true;
                        iniProData();
                        proSelectSkuDialog.dismiss();
                    }
                }
            };
            ApiClient.getInstance().checkItemStock(params, addCartCallback);
        }
    }

    /**
     * 组装购买所需要的参数
     *
     * @param skuParams
     * @return
     */
    private String getBugH5Params(Map<String, String> skuParams) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(String.format("storeCartItems[0].checked=%s", "true"));
        buffer.append(String.format("&storeCartItems[0].addQuantity=%s", skuParams.get("PRONNUM")));
        buffer.append(String.format("&storeCartItems[0].skuId=%s", skuParams.get("SELECTSKUID")));
        buffer.append(String.format("&storeCartItems[0].tmallShopId=%s", proDetailModel.getBusinessId()));
        buffer.append(String.format("&storeCartItems[0].localItemId=%s", proDetailModel.getLocalItemId()));
        if (proDetailModel.getItemType() == 1) {
            buffer.append(String.format("&storeCartItems[0].price=%s", skuParams.get("SELECTSKUPRICE")));
            buffer.append(String.format("&storeCartItems[0].itemType=%s", proDetailModel.getItemType()));
            // Picture, title and SKU names are URI-encoded because they may hold characters that
            // would split the query; the numeric fields are added as they are.
            buffer.append(String.format("&storeCartItems[0].picUrl=%s", Uri.encode(proDetailModel.getPicUrl())));
            buffer.append(String.format("&storeCartItems[0].title=%s", Uri.encode(proDetailModel.getTitle())));
            buffer.append(String.format("&storeCartItems[0].skuList=%s", Uri.encode(skuParams.get("SELECTSKUNAMEGROUP"))));
            buffer.append(String.format("&storeCartItems[0].isCrossBorder=%s", proDetailModel.getIsCrossBorderProduct()));
            buffer.append(String.format("&storeCartItems[0].storeNo=%s", proDetailModel.getStoreNo()));
        }
        return buffer.toString();
    }

    /**
     * 设置喜欢状态
     **/
    private void setHasLikeStatus() {
        if (!hasLikeClick) {
            hasLikeClick = true;
            int likeNum = 0;
            if (hasLike == 0) {
                likeNum = 1;
            }
            DataLoadCallback getHasLikeStatusCallback = new DataLoadCallback(ProductDetailActivity.this) {
                @Override
                public void onSuccess(JsonResponse response) {
                    hasLike = hasLike == 0 ? 1 : 0;
                    if (hasLike == 1) {
                        MobclickAgent.onEvent(ProductDetailActivity.this, "goodsDetailLikeEvent");
                        ToastUtil.showToast(this.context, "成功喜欢该宝贝~");
                    } else {
                        MobclickAgent.onEvent(ProductDetailActivity.this, "goodsDetailCancelLikeEvent");
                        ToastUtil.showToast(this.context, "不再喜欢该宝贝~");
                    }
                    setHasLikeDrawable();
                    hasLikeClick = false;

                    Intent intent = new Intent();
                    intent.setAction("ACTION_REFRESH_FAVOR_NUM");
                    context.sendBroadcast(intent);
                }

                @Override
                public void onError(int response) {
                    hasLikeClick = false;
                }
            };
            // proType is parsed with Integer.parseInt and storeId through NumberUtil.toInt before
            // sending.
            ApiClient.getInstance().setItemLike(Integer.parseInt(proType), String.valueOf(AppSession.customerManager.getCustomerId()), proId, likeNum, NumberUtil.toInt(storeId), getHasLikeStatusCallback);
        }
    }

    /**
     * setCompoundDrawables draws with the drawable's existing bounds, so the bounds are set to its
     * minimum size first or the icon would not show.
     */
    private void setHasLikeDrawable() {
        Drawable likeDrawable;
        if (hasLike == 0) {
            likeDrawable = getResources().getDrawable(R.drawable.ic_love);
        } else {
            likeDrawable = getResources().getDrawable(R.drawable.ic_loved);
        }
        likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(), likeDrawable.getMinimumHeight());
        tvLove.setCompoundDrawables(null, likeDrawable, null, null);
    }

    /**
     * Returning false lets the WebView load each clicked link itself instead of passing it to
     * another app.
     */
    class ProductWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }

    /**
     * Hands the new intent to the share controller so it can handle a share result delivered that
     * way.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        shareUtil.handleActivityResult(intent);
    }

    /**
     * Removes the countdown from the handler so it stops reposting, unregisters the SKU dialog's
     * receiver and cancels requests still tied to this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
        if (proSelectSkuDialog != null) {
            proSelectSkuDialog.unRegisterBroadCast();
        }
        ApiClient.getInstance().cancelRequests(this);
    }

    /**
     * 促销剩余时间倒计时，每秒刷新一次
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                Date now = new Date();
                Date futureDate = df.parse(proDetailModel.getPromotionEndTime());
                // Clamped at zero, so after the end time the text stays at 0 days, 0 hours, 0
                // minutes and 0 seconds instead of going negative.
                long remaining = Math.max(0, futureDate.getTime() - now.getTime());
                // Splits the remaining milliseconds into day, hour, minute and second parts.
                // Example: remaining = 90061000 gives 1 day, 1 hour, 1 minute and 1 second.
                long day = remaining / (24 * 60 * 60 * 1000);
                long hour = (remaining / (60 * 60 * 1000) - day * 24);
                long min = ((remaining / (60 * 1000)) - day * 24 * 60 - hour * 60);
                long s = (remaining / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
                // With the example above the label reads "剩余1天1时1分1秒".
                String strCountdown = String.format("剩余%s天%s时%s分%s秒", day, hour, min, s);
                tvRemainingTime.setText(strCountdown);
            } catch (ParseException e) {
                // A parse failure only skips this update; the repost below still runs.
                e.printStackTrace();
            }
            // Reposts even after a failed parse, so the countdown keeps trying every second.
            handler.postDelayed(this, 1000);
        }
    };
}
