/*
 * Hosts the mall's H5 pages in a WebView and connects them to native screens. initView reads the
 * RequestParamsModel extra and the header views, and it must run before initData, which needs the
 * WebView it finds. initData sets up the WebView settings and two JavaScript bridges, then
 * loadType builds the first address from the load type and id. As each page starts and finishes,
 * the WebViewClient rewrites the shared fields loadUrl, loadId, loadType, itemType and the back
 * and pay flags from the current address. It also sets the header and injects scripts whose
 * results return through the "local_obj" bridge into the share fields. The "android" bridge lets a
 * page start payment, open goods or shops, or close; the header buttons read the same shared state
 * to share, favour or go back.
 */
package app.zalletix.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.common.MainNavigator;
import com.android.laidianyi.common.ShareController;
import com.android.laidianyi.common.TBaoAuthUtil;
import com.android.laidianyi.common.im.ImManager;
import com.android.laidianyi.model.RequestParamsModel;
import com.android.laidianyi.model.U1CityShareModel;
import com.android.laidianyi.pay.OrderPayManager;
import com.android.laidianyi.util.GoodsNavigator;
import com.android.laidianyi.util.ImageOptions;
import com.android.laidianyi.util.StoreIdSaver;
import com.android.laidianyi.widget.ConfirmDialog;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.taobao.tae.sdk.callback.CallbackContext;
import com.u1city.module.base.BaseActivity;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.JsonResponseCallback;
import com.u1city.module.common.LogUtil;
import com.u1city.module.util.DisplayUtil;
import com.u1city.module.util.PreferenceUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class U1CityWebViewActivity extends RealBaseActivity {
	/**
	 * These constants are matched with String.contains against the current page address, so each
	 * one only needs to appear somewhere in the URL.
	 */
	public static final String ARTICLE_DETAIL = "articleDetail";
	public static final String BUSINESS_ITEM_DETAIL = "businessItemDetail";
	public static final String DYNAMIC_DETAIL = "dynamicDetail";
	public static final String HOME = "home?";
	public static final String ITEM_DETAIL = "itemDetail";
	private static final String ITEM_STORE_LIST = "itemStoreList";
	private static final String MAP_DETAIL = "goToMap";
	public static final String NOTICE_DETAIL = "announcementDetail";
	public static final String ORDER_CHECK = "pay/orderCheck?";
	private static final String ORDER_CHECK_TOP = "orderCheck/topBuy";
	public static final String ORDER_EXCHANGE_CHECK = "orderStyle?";
	public static final String ORDER_PAY = "payOrder?";
	public static final String ORDER_PAY_FAILED = "/payFailed?";
	public static final String ORDER_PAY_SUCCESS = "/paySuccess?";
	public static final String ORDER_REQUEST_REFEND = "requestRefend?";
	public static final String ORDER_TRADE_DETAIL = "tradeDetail";
	public static final String ORDER_WIXIN_PAY = "/genOrder?";
	/**
	 * Group 2 is lazy, so it runs up to the first "&easyAgentId=". Any parameters between the id
	 * and that marker are captured too, and the caller splits them off at "&".
	 */
	public static final String PATTERN = "(localItemId=)(.+?)(&easyAgentId=)";
	private static final String PRODUCT_NOT_FOUND = "productNotFound";
	public static final String SHOP_CART = "shopCart";
	/** The mall's H5 address: only its pages load here, with the bridges below. */
	private static final String MALL_URL = "http://mall.example";

	/**
	 * Stays null when the "catalog" extra is missing, in which case initView returns before any
	 * view is found.
	 */
	private RequestParamsModel params;

	private ShareController shareUtil = new ShareController(this);
	private U1CityShareModel shareData = new U1CityShareModel();
	private WebView webView;
	/**
	 * Holds the start address built by loadType, then is overwritten with the current page URL on
	 * every page start and finish; shareData uses it as the share target.
	 */
	private StringBuffer loadUrl = null;
	/**
	 * Starts as the params id and is later replaced by ids parsed from the URL or sent by the page
	 * (types 6 and 7). It must stay numeric, because shareData and submitFavorBusiness parse it
	 * with Integer.parseInt.
	 */
	private String loadId = "";
	/**
	 * Starts from the params, then onPageFinished resets it to 1, 2, 3, 4, 5 or 9 by URL. Any
	 * other page keeps the previous value.
	 */
	public int loadType = 0;
	private int userId = 0;
	private int itemType = 0;
	/**
	 * -1 means the extra was not given; only a value above 0 is added to the dynamic-detail
	 * address as "&no=".
	 */
	private int imageNum = -1;
	private int storeId = 0;
	/**
	 * False from onPageStarted until the end of onPageFinished. The header store, share and
	 * contact buttons do nothing while it is false.
	 */
	private boolean isPageFinished = true;
	/**
	 * Set false on payment pages, where both back paths show the cancel-payment dialog instead of
	 * leaving.
	 */
	private boolean shouldGoBack = true;
	/**
	 * Once an item or cart page has been seen, onDestroy broadcasts a refresh of the customer
	 * home.
	 */
	private boolean shouldShopCarRefresh = false;
	/**
	 * Reset to false on every page finish and set true only for some page kinds. When false, a
	 * title sent back by the page changes the share title but not the header.
	 */
	private boolean isSetTitle = false;
	private String shareTitle = "";
	private String shareSummary = "";
	private String shareImageurl = "";
	private TextView tvClose, tvTitle;
	private ImageView ivHeadStore, ivHeadShare;
	private boolean isStore;
	private boolean isOwnStores;
	private ImageView ivGuideLogo;
	private TextView tvGuideName;
	private TextView tvGuideDistance;
	private View viewDynamic;

	private OrderPayManager payAction;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it
	 * leave the JavaScript bridge thread and run on the UI thread.
	 */
	private Handler mHandler = new Handler();

	private ConfirmDialog shouldGobackDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.debug(TAG, "onCreate");
		shareUtil.initWeiboShare(savedInstanceState, 1);
		super.onCreate(savedInstanceState, R.layout.activity_webview, R.layout.title_baike_details_new);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Hands the relaunch intent to the share controller so it can handle share results that
		// come back this way.
		shareUtil.handleActivityResult(intent);
	}

	@Override
	public void initView() {
		super.initView();
		// Must run before AppSession.isLogin and customerManager are read below.
		AppSession.init(this);

		Intent intent = getIntent();
		params = (RequestParamsModel) intent.getSerializableExtra("catalog");
		if (params == null) {
			return;
		}

		// A guest gets 0, and that value is still sent as easyAgentId on every address built here.
		userId = AppSession.isLogin() ? AppSession.customerManager.getCustomerId() : 0;
		imageNum = intent.getIntExtra("image_num", -1);
		// Only the mall base at this point; loadType appends the path and query.
		loadUrl = new StringBuffer(MALL_URL);

		loadId = params.getId();
		loadType = params.getLoadType();
		// The contact bar in operateSetting can only appear when this flag is true.
		isOwnStores = params.isShowShare();
		isStore = params.isStore();
		storeId = params.getStoreId();

		webView = (WebView) findViewById(R.id.webview);

		tvClose = (TextView) findViewById(R.id.tv_close);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ivHeadStore = (ImageView) findViewById(R.id.iv_head_store);
		ivHeadShare = (ImageView) findViewById(R.id.iv_head_share);
		viewDynamic = findViewById(R.id.activity_webview_contact_layout);
		ivGuideLogo = (ImageView) findViewById(R.id.item_home_shop_guide_iv);
		tvGuideName = (TextView) findViewById(R.id.item_home_shop_guide_name_tv);
		tvGuideDistance = (TextView) findViewById(R.id.item_home_shop_guide_distance_tv);
		findViewById(R.id.tv_back).setOnClickListener(onClickListener);
		tvClose.setOnClickListener(onClickListener);
		ivHeadStore.setOnClickListener(onClickListener);
		ivHeadShare.setOnClickListener(onClickListener);
		findViewById(R.id.item_home_contact_guider_btn).setOnClickListener(onClickListener);
	}

	@Override
	public void initData() {
		super.initData();
		// A text page (the registration agreement) opens before anyone has logged in: no guide then.
		if (AppSession.isLogin()) {
			ImageLoader.getInstance().displayImage(AppSession.customerManager.getGuideModel().getGuiderLogo(), ivGuideLogo,
					ImageOptions.getDisplayOptions(R.drawable.guider_default));
			String distance = PreferenceUtil.getString(this, "distance");
			if (!StringUtil.isEmpty(distance)) {
				tvGuideDistance.setText(distance);
			}
			if (!StringUtil.isEmpty(AppSession.customerManager.getGuideModel().getGuiderNick())) {
				tvGuideName.setText(AppSession.customerManager.getGuideModel().getGuiderNick());
			}
		}
		// Page scripts reach these objects as window.local_obj and window.android;
		// catchContentFromH5 depends on the "local_obj" name.
		webView.addJavascriptInterface(new H5ContentBridge(), "local_obj");
		webView.addJavascriptInterface(new NativeActionBridge(), "android");

		WebSettings webSettings = webView.getSettings();

		if (webSettings != null) {
			webSettings.setBuiltInZoomControls(true);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDisplayZoomControls(false);

			// Before KitKat, images are held back until onPageFinished turns them on, so the text
			// of a page shows first.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				webSettings.setLoadsImagesAutomatically(true);
			} else {
				webSettings.setLoadsImagesAutomatically(false);
			}
			webSettings.setDatabaseEnabled(true);
			// Geolocation data is kept in the app's private "database" directory.
			String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
			webSettings.setGeolocationEnabled(true);
			webSettings.setGeolocationDatabasePath(dir);
			webSettings.setDomStorageEnabled(true);
		}

		webView.setWebViewClient(mWebClient);
		webView.setWebChromeClient(webChromeClient);

		// Must come after the clients are set, so the first page load already fires onPageStarted
		// and onPageFinished.
		loadType();
	}

	private void loadType() {
		// Every load type, the cart included, needs a non-empty id to load anything.
		if (params == null || StringUtil.isEmpty(params.getId())) {
			return;
		}
		// Falls back to "0,0" when no location has been saved.
		final String location = PreferenceUtil.getString(this, "CurrentLocation", "0,0");

		// Example: type 1, id "123", location "0,0", userId 7 and storeId 0 give the mall base
		// plus
		// "/itemDetail?localItemId=123&location=0,0&itemType=0&version=new&easyAgentId=7&app=1".
		switch (params.getLoadType()) {
			case 1:// 商品详情
				loadUrl.append("/itemDetail?localItemId=");
				loadUrl.append(params.getId());
				loadUrl.append("&location=" + location);
				loadUrl.append("&itemType=0");
				loadUrl.append("&version=new");
				break;
			case 2:// 文章详情
				loadUrl.append("/articleDetail?id=");
				loadUrl.append(params.getId());
				loadUrl.append("&location=" + location);
				loadUrl.append("&version=new");
				break;
			case 3:// 公告详情
				loadUrl.append("/announcementDetail?id=");
				loadUrl.append(params.getId());
				break;
			case 4:// 店铺详情
				loadUrl.append("/home?tmallShopId=");
				loadUrl.append(params.getId());
				loadUrl.append("&location=" + location);
				break;
			case 5:// 动态详情
				loadUrl.append("/dynamicDetail?id=");
				loadUrl.append(params.getId());
				if (imageNum > 0) {
					loadUrl.append("&no=" + imageNum);
				}
				loadUrl.append("&version=new");
				break;
			case 6://购物车
				loadUrl.append("/shopCart?1=1");
				loadUrl.append("&version=new");
				break;
			case 7:// 支付成功
				loadUrl.append("/pay/wixin/paySuccess?tradeNo=");
				loadUrl.append(params.getKeyWord());
				loadUrl.append("&version=new");
				break;
			case 8: //支付失败
				loadUrl.append("/pay/wixin/payFailed?tradeNo=");
				loadUrl.append(params.getKeyWord());
				break;
			case 9://活动页

				loadUrl.append("/easyAgentPromotion?easyPromotionId=");
				loadUrl.append(params.getId());
				break;
			case 41:

				loadUrl.append("/businessItemDetail?businessItemId=");
				loadUrl.append(params.getId());
				loadUrl.append("&itemType=1");
				loadUrl.append("&location=" + location);

				break;
			case 42:
				loadUrl.append("/businessItemDetail?businessItemId=");
				loadUrl.append(params.getId());
				loadUrl.append("&itemType=2");
				loadUrl.append("&location=" + location);
				break;
			case 43://依链接跳转的h5页
				// The given address is appended straight to the mall base and followed by
				// "&version=", so it must be a path that already holds a "?".
				loadUrl.append(params.getLoadUrl());
				String urlVersion = StoreIdSaver.getVersion(this);
				loadUrl.append("&version=" + urlVersion);
				break;
			default:
				break;
		}

		LogUtil.debug(TAG, "loadUrl:" + loadUrl.toString());
		if (webView != null) {

			// storeId goes into loadUrl itself, while easyAgentId and app are added only to the
			// loaded string. onPageStarted soon replaces loadUrl with the full address anyway.
			if (storeId > 0) {
				loadUrl.append("&storeId=" + storeId);
			}

			webView.loadUrl(loadUrl.toString() + "&easyAgentId=" + userId + "&app=1");
		}
		LogUtil.debug(TAG, "loadUrl appended:" + loadUrl.toString() + "&easyAgentId=" + userId + "&app=1");

	}

	/**
	 * 设置标题及头部按钮的显示
	 */
	public void operateSetting(String title, boolean showStore, boolean showShare, boolean showContact) {
		// An empty title leaves the current header text. A longer one keeps its first 12
		// characters plus "...", so a 15-character title shows as 12 characters and the dots.
		if (!StringUtil.isEmpty(title)) {
			if (title != null && title.length() > 12) {
				title = title.substring(0, 12) + "...";
			}
			if (tvTitle == null) {
				tvTitle = (TextView) findViewById(R.id.tv_title);
			}
			tvTitle.setText(title);
		}

		// Each view is looked up again if it is null, so this works even before initView has
		// filled the fields.
		if (ivHeadStore == null) {
			ivHeadStore = (ImageView) findViewById(R.id.iv_head_store);
		}
		if (showStore) {
			ivHeadStore.setVisibility(View.VISIBLE);
		} else {
			ivHeadStore.setVisibility(View.GONE);
		}

		if (ivHeadShare == null) {
			ivHeadShare = (ImageView) findViewById(R.id.iv_head_share);
		}
		if (showShare) {
			ivHeadShare.setVisibility(View.VISIBLE);
		} else {
			ivHeadShare.setVisibility(View.GONE);
		}
		if (viewDynamic == null) {
			viewDynamic = findViewById(R.id.activity_webview_contact_layout);
		}
		// The contact bar shows only when the page asks for it and the params allowed sharing
		// (isOwnStores).
		if (showContact) {
			if (isOwnStores) {
				viewDynamic.setVisibility(View.VISIBLE);
			} else {
				viewDynamic.setVisibility(View.GONE);
			}
		} else {
			viewDynamic.setVisibility(View.GONE);
		}
	}

	// 订单支付，action 为 5 时 json 中带有 orderNo 与 payType
	private void orderPay(int type, int action, String json) {
		// Empty json does nothing. For actions other than 5 the whole string is the order number
		// and payType stays 0.
		String orderId = "";
		int payType = 0;

		if (!StringUtil.isEmpty(json)) {

			try {
				// If either key is missing, getString or getInt throws, the catch below logs it,
				// and no payment starts.
				if (action == 5) {
					JSONObject jsonObject = new JSONObject(json);
					orderId = jsonObject.getString("orderNo");
					payType = jsonObject.getInt("payType");
				} else {
					orderId = json;
				}

				if (payAction == null) {
					payAction = new OrderPayManager(this);
				}

				// shouldPay is a one-shot latch reset by onPageStarted. Repeated bridge calls on
				// the same page start at most one payment.
				if (shouldPay) {
					shouldPay = false;
					payAction.startPayment(type, orderId, payType);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 显示取消支付dialog
	 */
	private void showShouldGoBack() {
		// Built once, on first use, and reused; on a 1080-pixel-wide screen the dialog is 1080 * 5
		// / 6 = 900 wide.
		if (shouldGobackDialog == null) {

			int width = DisplayUtil.getScreenWidth(this) * 5 / 6;
			shouldGobackDialog = new ConfirmDialog(U1CityWebViewActivity.this, width);

			shouldGobackDialog.getTitleView().setText("确定取消支付？");
			shouldGobackDialog.setLeftButtonListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shouldGobackDialog.dismiss();
				}
			});
			shouldGobackDialog.getRightButton().setText("确定");
			shouldGobackDialog.setRightButtonListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Confirming closes this screen and opens the order list, leaving the payment
					// page behind.
					shouldGobackDialog.dismiss();
					finishAnimation();
					startOrderToPay();

				}
			});

		}
		shouldGobackDialog.show();
	}

	/**
	 * 跳转到我的订单
	 */
	private void startOrderToPay() {
		Intent i = new Intent(this, MyOrderActivity.class);
		// Opens the order list on tab 1.
		i.putExtra("EXTRA_ORDER_TAB_ID", 1);
		startActivity(i, false);
	}

	private void startProductDetail(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Missing keys fall back to itemId 0, itemType -1 and storeId 0. Malformed JSON is
			// logged and nothing opens.
			int itemId = jsonObject.optInt("itemId", 0);
			int itemType = jsonObject.optInt("itemType", -1);
			int storeId = jsonObject.optInt("storeId", 0);
			GoodsNavigator.openGoodsDetail(U1CityWebViewActivity.this, itemId, itemType, storeId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void catchContentFromH5(WebView view, String js) {
		// The injected script calls back into H5ContentBridge.showSource, which gets the value on
		// its own thread after this returns.
		view.loadUrl("javascript:window.local_obj." + js);
		LogUtil.print(TAG, "javascript:window.local_obj." + js);
	}

	/** 分享数据 */
	private void shareData() {
		if (params != null) {
			// An empty loadId keeps whatever share id the reused shareData object already had.
			if (!StringUtil.isEmpty(loadId)) {
				shareData.setShareId(Integer.parseInt(loadId));
			}
			shareData.setTargeturl(loadUrl.toString());

			// Type 1 shares as 0, type 2 as 1 and type 5 as 2. Type 4 sets no share type and keeps
			// the one from an earlier share.
			switch (loadType) {
				case 1:
					shareData.setShareType(0);
					shareData.setTargeturl(shareData.getTargeturl() + "&fromFound=1");
					break;
				case 2:
					MobclickAgent.onEvent(this, "storeInfoEvent");
					shareData.setShareType(1);
					break;
				case 5:
					shareData.setShareType(2);
					break;
				case 4:
					MobclickAgent.onEvent(this, "discoverMainShareEvent");
					shareData.setTargeturl(shareData.getTargeturl() + "&fromFound=1");
					break;
				default:
					break;
			}

			// Values sent back by the page win over those from the params.
			if (!StringUtil.isEmpty(shareTitle)) {
				shareData.setTitle(shareTitle);
			} else {
				shareData.setTitle(params.getTitleString());
			}

			if (!StringUtil.isEmpty(shareSummary)) {
				shareData.setSummary(shareSummary);
			} else {
				String summary = params.getSummary();
				if (loadType == 5 && StringUtil.isEmpty(summary)) {
					summary = AppSession.customerManager.getGuideModel().getBusinessName();
				}
				shareData.setSummary(summary);
			}

			// Page and params images get the "_150x150q90.jpg" suffix; the session fallback image
			// is used as it is.
			if (!StringUtil.isEmpty(shareImageurl)) {
				shareData.setImageurl(shareImageurl + "_150x150q90.jpg");
			} else {
				String path = params.getPicUrl();
				if (!StringUtil.isEmpty(path)) {
					path += "_150x150q90.jpg";
				} else {
					path = AppSession.getShareImageUrl();
				}
				shareData.setImageurl(path);
			}

			LogUtil.print(TAG, "shareData:" + shareData.toString());

			shareUtil.shareWithTips(shareData,false);
		}
	}

	/** 收藏 */
	private void store() {
		if (!StringUtil.isEmpty(params.getId())) {
			LogUtil.debug(TAG, "params.getId() :" + params.getId());
			// storeType is 0 while the item is already liked, which is the case the success branch
			// answers with the un-like toast.
			int storeType = isStore ? 0 : 1;
			ApiClient.getInstance().favorStore(itemType, "" + AppSession.customerManager.getCustomerId(), loadId, storeType,storeId,
					new JsonResponseCallback(this) {

						@Override
						public void onSuccess(JSONObject jo) {
							LogUtil.debug(BaseActivity.TAG, "" + jo);

							JsonResponse jr = new JsonResponse(jo);
							if (jr.isSuccess()) {

								Intent intent = new Intent("ACTION_REFRESH_FAVOR_NUM");
								sendBroadcast(intent);

								if (isStore) {
									isStore = false;
									ToastUtil.showToast(U1CityWebViewActivity.this, "已取消喜欢");
								} else {
									isStore = true;
									ToastUtil.showToast(U1CityWebViewActivity.this, "已喜欢");
								}
							}
							// Runs on failure too, so the icon always matches isStore, which only
							// changes on success.
							updateStoreDrawble(isStore);
						}

						@Override
						public void onError(VolleyError volleyError) {
							LogUtil.debug(BaseActivity.TAG, "" + volleyError.getMessage());
						}
					});
		}
	}

	/**
	 * 收藏商户
	 */
	private void submitFavorBusiness() {
		if (!StringUtil.isEmpty(params.getId())) {
			int storeType = isStore ? 0 : 1;
			// Throws NumberFormatException if loadId is not a number, for example after a page
			// sent a non-numeric id.
			ApiClient.getInstance().favorBusiness(AppSession.customerManager.getCustomerId(), Integer.parseInt(loadId), storeType, storeId,
					new DataLoadCallback(this) {

						@Override
						public void onError(int errCode) {

						}

						@Override
						public void onResult(JsonResponse jr) {
							if (jr.isSuccess()) {
								if (isStore) {
									isStore = false;
									ToastUtil.showToast(U1CityWebViewActivity.this, "已取消收藏");
									// Un-favouring from a shop home (type 4) hides the store
									// button and tells the shop list and found screens to refresh.
									if (loadType == 4) {
										ivHeadStore.setVisibility(View.GONE);
										sendBroadcast(new Intent("ACTION_REFRESH_SHOP_STORE_LIST"));
										sendBroadcast(new Intent("ACTION_REFRESH_FOUND"));
									}
								} else {
									isStore = true;
									ToastUtil.showToast(U1CityWebViewActivity.this, "已收藏");
								}
							}
							updateStoreDrawble(isStore);
						}
					});
		}
	}

	/** 更新喜欢图标 */
	private void updateStoreDrawble(boolean isStore) {
		if (isStore) {
			ivHeadStore.setImageResource(R.drawable.ic_love_press);
		} else {
			ivHeadStore.setImageResource(R.drawable.ic_love);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 这里在onActivityResult中调用回调方法
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to CallbackContext, so SDK flows started from here get their
		// answers.
		CallbackContext.onActivityResult(requestCode, resultCode, data);
	}

	final class NativeActionBridge {

		@JavascriptInterface
		public int clickOnAndroid(final int action, final String json) {

			mHandler.post(new Runnable() {
				@Override
				public void run() {

					// Actions 1 and 2 pay with json as the order number (types 1 and 2). Action 5
					// pays type 2 with a JSON order; 3 opens goods; 4 closes; 6 and 9 close and
					// open an item page; 7 and 8 open home or category and close other screens; 10
					// opens a shop.
					switch (action) {
						case 1:
							orderPay(1, action, json);
							break;
						case 2:
							orderPay(2, action, json);
							break;
						case 3:// 商品详情
							startProductDetail(json);
							break;
						case 4:
							finishAnimation();
							break;
						case 5:
							orderPay(2, action, json);
							break;
						case 6:
							// finish only marks this screen to close; the item page below still
							// opens from it.
							finish();
							GoodsNavigator.openItemPage(U1CityWebViewActivity.this, json, 1);
							break;
						case 7:
							MainNavigator.openStoreHome(U1CityWebViewActivity.this);
							MainNavigator.closeOthers(U1CityWebViewActivity.this);
							break;
						case 8:
							MainNavigator.openCategory(U1CityWebViewActivity.this);
							MainNavigator.closeOthers(U1CityWebViewActivity.this);
							break;
						case 9:
							finish();
							GoodsNavigator.openItemPage(U1CityWebViewActivity.this, json, 0);
							break;
						case 10:// json 中带有 businessId 与 storeId
							if (!StringUtil.isEmpty(json)) {
								try {
									JSONObject jsonObject = new JSONObject(json);
									// If either key is missing, the JSONException is logged and no
									// shop opens.
									int businessId = jsonObject.getInt("businessId");
									int storeId = jsonObject.getInt("storeId");
									GoodsNavigator.openShop(U1CityWebViewActivity.this, businessId, storeId);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							break;
						default:
							break;
					}

				}
			});

			if (action == 10) {
				return 1;
			} else {
				return -1;
			}

		}
	}

	/** 接收H5页面回传的内容 */
	final class H5ContentBridge {

		@JavascriptInterface
		public void showSource(int type, final String str) {

			if (!StringUtil.isEmpty(str)) {

				switch (type) {
					case 1:// 标题
						// Dynamic pages (type 5) always share a fixed title, whatever the page
						// sends.
						if (loadType == 5) {
							shareTitle = "很有意思哟，你也看看~";
						} else {
							shareTitle = str.trim();
						}

						// Only pages that set isSetTitle in onPageFinished let the page title
						// reach the header.
						if (isSetTitle) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									tvTitle.setText(str);
								}
							});
						}
						break;
					case 2:// 概述
						shareSummary = str;

						break;
					case 3:// 图片
						shareImageurl = str;
						break;
					case 6:// loadId
						// Types 6 and 7 both set loadId, so whichever reply arrives last wins.
						loadId = str;
						break;
					case 7:// loadId
						loadId = str;
						break;
					case 11: // 设置收藏与否
						if (!StringUtil.isEmpty(str)) {
							// Any value other than "true", in any letter case, counts as not
							// favoured.
							isStore = str.trim().equalsIgnoreCase("true");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									updateStoreDrawble(isStore);
								}
							});
						}
						break;

					default:
						break;
				}
			}
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_back:
					// Outside payment, a pay-success or payOrder page goes to the order list and
					// refreshes tab 2. Other pages step back through web history and, with no
					// history left, close with result 5.
					if (shouldGoBack) {
						if (webView.getUrl().contains(ORDER_PAY_SUCCESS)//支付成功后返回至我的订单
								|| webView.getUrl().contains(ORDER_PAY)) {
							Intent intent = new Intent();
							intent.setClass(U1CityWebViewActivity.this, MyOrderActivity.class);
							startActivity(intent);
							MainNavigator.refreshOrderList(U1CityWebViewActivity.this, 2);
							finishAnimation();
						} else {
							if (webView.canGoBack()) {
								// After the first in-page step back, the close button appears so
								// the user can leave at once.
								if (tvClose.getVisibility() == View.GONE) {
									tvClose.setVisibility(View.VISIBLE);
								}

								webView.goBack();
							} else {
								Intent intent = new Intent();
								setResult(5, intent);
								finishAnimation();
							}
						}
					} else {
						showShouldGoBack();//如果是支付页面取消支付
					}
					break;
				case R.id.tv_close:
					finishAnimation();
					break;
				case R.id.iv_head_store:
					// These buttons act only after the page has finished and its values have been
					// requested.
					if (isPageFinished) {
						// Shop home pages (type 4) favour the business; every other page favours
						// the item.
						if (loadType == 4) {
							submitFavorBusiness();
						} else {
							store();
						}
					}
					break;
				case R.id.iv_head_share:
					if (isPageFinished) {
						shareData();
					}
					break;
				case R.id.item_home_contact_guider_btn:
					if (isPageFinished) {
						ImManager.getInstance().openChat(U1CityWebViewActivity.this, null);
					}
					break;
				default:
					break;
			}
		}
	};

	private ChromeWebClient webChromeClient = new ChromeWebClient();

	final class ChromeWebClient extends WebChromeClient {
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// Only the mall's own pages get the location.
			callback.invoke(origin, isMallPage(origin), false);

			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}
	}

	protected WebViewClient mWebClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean isOverride = false;
			final String businessId = getString(R.string.BUSINESS_ID);
			// Top-buy order checks with an empty BUSINESS_ID resource stop loading and, when
			// logged in, pass the address to authorize. This path returns false.
			if (url.contains(ORDER_CHECK_TOP) && StringUtil.isEmpty(businessId)) {
				if (!AppSession.isLogin()) {
					view.stopLoading();
				} else {
					TBaoAuthUtil.authorize(U1CityWebViewActivity.this, url);
					view.stopLoading();
				}

			} else if (isMallPage(url)) {
				// Mall pages load in this WebView, keeping both bridges available to them.
				view.loadUrl(url);
				isOverride = true;
			} else {
				// Other sites and schemes go to the system, not to this page with its bridges.
				try {
					// Example: a "tel:" link or a page on another host goes to whatever app
					// handles it, and the WebView stays where it was.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					// no app on the phone opens it: the link does nothing
				}
				isOverride = true;
			}

			return isOverride;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			startLoading();// 显示进度条
			// Per-page flags are reset here: buttons wait for the finish, and one payment is
			// allowed again.
			isPageFinished = false;
			shouldPay = true;

			LogUtil.debug(BaseActivity.TAG, "onPageStarted");
			LogUtil.print("onPageStarted", url);

			LogUtil.print("onPageStarted", "LoadType" + params.getLoadType());

			// The genOrder, payFailed and payOrder pages block both back paths.
			shouldGoBack = !(url.contains(ORDER_WIXIN_PAY) || url.contains(ORDER_PAY_FAILED) || url.contains(ORDER_PAY));

			LogUtil.debug(BaseActivity.TAG, "http shouldGoBack：" + shouldGoBack);

			// The order check page pans for the keyboard; every other page resizes.
			if (url.contains("pay/orderCheck")) {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			} else {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}

			loadUrl.delete(0, loadUrl.length());
			loadUrl.append(url);
			LogUtil.print("onPageStarted", url);

			startLoading();

			// "businessItemDetail" holds "ItemDetail" with a capital I, so only plain item pages
			// match ITEM_DETAIL and get itemType 0; business item pages get 1.
			if (!(url.contains(ITEM_DETAIL) || url.contains(BUSINESS_ITEM_DETAIL))) {
				if (url.contains(SHOP_CART)) {
					shouldShopCarRefresh = true;
				} else if (url.contains(HOME)) {
					// Example: "...home?tmallShopId=55&location=0,0&easyAgentId=7&app=1" gives
					// group 2 "55&location=0,0", and the split below leaves "55".
					Pattern homePattern = Pattern.compile("(tmallShopId=)(.+?)(&easyAgentId=)");
					Matcher homeMatcher = homePattern.matcher(url);
					if (homeMatcher.find()) {
						loadId = homeMatcher.group(2);
					}
					// When the pattern finds nothing, the earlier loadId stays and is only cut at
					// its first "&".
					String[] shopIds = loadId.split("&");
					loadId = shopIds[0];
				}

			} else {

				if (url.contains(ITEM_DETAIL)) {
					itemType = 0;
				} else if (url.contains(BUSINESS_ITEM_DETAIL)) {
					itemType = 1;
				}
				shouldShopCarRefresh = true;

				Pattern itemPattern = Pattern.compile(PATTERN);

				Matcher itemMatcher = itemPattern.matcher(url);

				if (itemMatcher.find()) {
					loadId = itemMatcher.group(2);
				}

				// Example: "...localItemId=123&location=0,0&itemType=0&version=new&easyAgentId=7"
				// gives "123&location=0,0&itemType=0&version=new", and ids[0] is "123".
				String[] ids = loadId.split("&");

				loadId = ids[0];

			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			stopLoading();// 关闭进度条
			// Reset on every page; only the branches below that set it let the page title reach
			// the header.
			isSetTitle = false;

			LogUtil.print(BaseActivity.TAG, url);
			LogUtil.debug(BaseActivity.TAG, "onPageFinished");

			loadUrl.delete(0, loadUrl.length());
			loadUrl.append(url);

			if (webView != null && webView.getSettings() != null) {
				// Turns on the images held back before KitKat, once the text has loaded.
				if (!webView.getSettings().getLoadsImagesAutomatically()) {
					webView.getSettings().setLoadsImagesAutomatically(true);
				}
			}

			// Order matters: the first matching substring decides the page kind, its loadType, its
			// header buttons and the values asked of the page.
			if (url.contains(ITEM_DETAIL) || url.contains(BUSINESS_ITEM_DETAIL)) {
				loadType = 1;
				operateSetting("商品详情", true, true, true);
				catchContentFromH5(view, "showSource(2,document.getElementById('labDetailShopName').innerHTML);");
				catchContentFromH5(view, "showSource(3,document.getElementById('hidItemPic').value);");
				catchContentFromH5(view, "showSource(11,document.getElementById('hidLike').value);");
			} else if (url.contains(ARTICLE_DETAIL)) {
				loadType = 2;
				operateSetting("资讯详情", false, true, false);
				catchContentFromH5(view, "showSource(2,document.getElementById('hidSummary').value);");
				catchContentFromH5(view, "showSource(3,document.querySelectorAll('.CommodityImg img')[0].getAttribute('src'));");
				catchContentFromH5(view, "showSource(6,document.getElementById('hidTmallShopId').value);");
				catchContentFromH5(view, "showSource(7,document.getElementById('hidItemWikipediaId').value);");
				catchContentFromH5(view, "showSource(14,document.getElementById('hidFavorite').value);");
			}

			else if (url.contains(NOTICE_DETAIL)) {
				loadType = 3;
				operateSetting("公告详情", false, false, false);
			} else if (url.contains(HOME)) {
				loadType = 4;
				// On a shop home, the store button shows only when the shop is already favoured.
				updateStoreDrawble(isStore);
				operateSetting("", isStore, true, false);
				isSetTitle = true;
				catchContentFromH5(view, "showSource(2,document.getElementById('hidWxContent').value);");
				catchContentFromH5(view, "showSource(3,document.getElementsByClassName('BrandShop_logo')[0].getElementsByTagName('img').item(0).getAttribute('data-original').trim());");
				catchContentFromH5(view, "showSource(4,document.getElementsByClassName('welcome')[0].innerHTML);");
			} else if (url.contains(DYNAMIC_DETAIL)) {
				loadType = 5;
				operateSetting("动态详情", false, true, false);
				catchContentFromH5(view, "showSource(1,document.getElementById('hidWxTitle').value);");
				catchContentFromH5(view, "showSource(2,document.getElementById('hidWxTitle').value);");
				catchContentFromH5(view, "showSource(3,document.getElementsByTagName('li').item(0).getElementsByTagName('img').item(0).src);");
			} else if (url.contains("/easyAgentPromotion")) {
				loadType = 9;
				operateSetting(params.getTitleString(), false, true, false);
				isSetTitle = true;
				// A fixed summary; the page sends only the title and the image.
				shareSummary = "好货买不停，优惠活动等你来！";
				catchContentFromH5(view, "showSource(1,document.getElementById('hidEasyPromotionName').value);");
				catchContentFromH5(view, "showSource(3,document.getElementById('hidEasyPromotionPic').value);");
			} else if (url.contains(SHOP_CART)) {
				operateSetting("购物车", false, false, false);// 购物车
			} else if (url.contains(ORDER_CHECK)) {
				operateSetting("填写订单", false, false, false);
			} else if (url.contains(ORDER_WIXIN_PAY)) {
				operateSetting("订单支付", false, false, false);
			} else if (url.contains(ORDER_TRADE_DETAIL)) {
				operateSetting("订单详情", false, false, false);
			} else if (url.contains(ORDER_REQUEST_REFEND)) {
				operateSetting("申请退款", false, false, false);
			} else if (url.contains(ORDER_PAY_SUCCESS)) {
				operateSetting("支付成功", false, false, false);
			} else if (url.contains(ORDER_PAY_FAILED)) {
				operateSetting("支付失败", false, false, false);
			} else if (url.contains(MAP_DETAIL)) {
				// Map pages offer the contact bar and take their header title from the page.
				operateSetting("", false, false, true);
				isSetTitle = true;

			} else if (url.contains(ITEM_STORE_LIST)) {
				operateSetting("门店列表", false, false, true);
			} else {
				operateSetting("", false, false, false);
				isSetTitle = true;
			}

			// 可能标题没有赋值，从html中捕捉
			catchContentFromH5(view, "showSource(1,document.getElementsByTagName('title')[0].innerHTML);");
			// Set last, so the header buttons become usable only after every script has been
			// injected.
			isPageFinished = true;
		}

	};

	/** 订单支付或验证是否可以支付 */
	private boolean shouldPay = true;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held key counts. Outside payment it closes at once with result
		// 5, without the web-history stepping of the header back button.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (shouldGoBack) {
				setResult(5, new Intent());
				finishAnimation();
			} else {
				showShouldGoBack();//不能按返回退出支付
			}
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// Payment pages show the cancel dialog instead of the default back handling.
		if (shouldGoBack) {
			super.onBackPressed();
		} else {
			showShouldGoBack();//不能按返回退出支付
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending requests tied to this activity are dropped, so their callbacks cannot touch the
		// destroyed views.
		ApiClient.getInstance().cancelRequests(this);

		recycleWebView();
		// Tells the customer home to refresh if an item or cart page was opened here.
		if (shouldShopCarRefresh) {
			sendBroadcast(new Intent("ACTION_REFRESH_CUSTOMER_HOME"));
		}
	}

	/** Whether the address is a page of the mall's own site (http or https on its host). */
	private static boolean isMallPage(String url) {
		// The scheme must be http or https and the host must equal the mall host exactly. A host
		// that only starts with the mall host, or a scheme such as "tel:" whose host is null,
		// gives false.
		Uri uri = Uri.parse(url);
		return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
				&& Uri.parse(MALL_URL).getHost().equals(uri.getHost());
	}

	/** 回收webview */
	protected void recycleWebView() {
		// Nulled after destroy so the null checks in loadType and onPageFinished skip the
		// destroyed WebView.
		if (webView != null) {
			webView.setVisibility(View.GONE);
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}
}
