/*
 * Shows a shopping guide's profile page with two pull-to-refresh lists, one for the guide's
 * dynamic posts and one for dated photo albums, both under a single header that holds the profile,
 * store name, coupon count and tab row. Network callbacks fill darenDynamicsList and
 * newPhotosList, update the page counters and server totals, then notify the matching adapter. The
 * last-item listeners ask for the next page while page times PAGE_SIZE is below the server total.
 * Tapping a tab sets tabTag and calls setPage, which moves the header into that list's holder and
 * loads data only when that tab's total is still zero or less. Location results update the
 * coordinates kept for the store query, and a background task downloads and blurs the header
 * backdrop.
 */
package app.zalletix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalletix.a15300.App;
import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.adapter.ShopGuideGoodsAdapter;
import com.android.laidianyi.adapter.ShopGuideImageAdapter;
import com.android.laidianyi.util.GoodsNavigator;
import com.android.laidianyi.util.ImageOptions;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.common.OnceLocation;
import com.android.laidianyi.common.CustomerStore;
import com.android.laidianyi.common.ShareController;
import com.android.laidianyi.common.im.ImManager;
import com.android.laidianyi.model.DarenDynamicModel;
import com.android.laidianyi.model.GoodsModel;
import com.android.laidianyi.model.GuideModel;
import com.android.laidianyi.model.Newphotos;
import com.android.laidianyi.model.PhotosModel;
import com.android.laidianyi.model.ShopGuideImageModel;
import com.android.laidianyi.model.SubbranchInfoModel;
import com.android.laidianyi.model.U1CityShareModel;
import com.android.laidianyi.response.DarenDynamicResult;
import com.android.laidianyi.response.GuiderAlbumResult;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.JsonResponseCallback;
import com.u1city.module.common.LogUtil;
import com.u1city.module.model.BaseModel;
import com.u1city.module.pulltorefresh.PullToRefreshAdapterViewBase;
import com.u1city.module.pulltorefresh.PullToRefreshBase;
import com.u1city.module.pulltorefresh.PullToRefreshListView;
import com.u1city.module.util.BlurUtil;
import com.u1city.module.util.DisplayUtil;
import com.u1city.module.util.FastClickAvoider;
import com.u1city.module.util.PreferenceUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ToastUtil;
import com.u1city.module.util.ViewUtil;
import com.u1city.module.widget.ExactlyGridView;
import com.u1city.module.widget.LoadingDialog;
import com.u1city.module.widget.MagnifyImageSaveTool;
import com.u1city.module.widget.RoundedImageViewExcircle;
import com.u1city.module.widget.ShopGuideDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导购小站
 */
@SuppressLint("InflateParams")
public class ShopGuideNewActivity extends RealBaseActivity implements View.OnClickListener,
		OnceLocation.OnLocationListener, PullToRefreshAdapterViewBase.ScrllPosition,
		PullToRefreshListView.OnScrollListener, ShopGuideDialog.DialogShopGuide {

	/**
	 * Tag for the debug and info log lines written by the response callbacks.
	 */
	public static final String TAG = "ShopGuideNewActivity";

	private ImageView backIv;
	private ImageView sharesIv;
	private TextView tvTitle;

	private PullToRefreshListView dynamicListView;
	private PullToRefreshListView photosListView;

	private View headView;
	private FrameLayout dynamicHeadHolder;
	private FrameLayout photosHeadHolder;

	/**
	 * Set true by getState when the list goes idle after getIdel reported 0, or by onScroll when
	 * no items are visible; onScroll clears it once its height test passes.
	 */
	private boolean isTran = true;
	/**
	 * Screen height in pixels, read in initHeadView and used by the onScroll threshold.
	 */
	private int displayHeight;
	/**
	 * Starts at -1 and becomes 0 only after getIdel is called with 0, which getState requires
	 * before setting isTran.
	 */
	private int isState = -1;

	private TextView dynamicTv;
	private TextView photosTv;
	private RelativeLayout dynamicRl;
	private RelativeLayout photosRl;

	private ImageView headBackgroundIv;
	private ImageView headBackgroundOverlayIv;
	private RoundedImageViewExcircle photoIv;
	private TextView nameTv;
	private TextView shopNameTv;
	private ImageView guideV;
	private TextView welfareNumberTv;
	private ImageView guideBackground;

	private LayoutInflater layoutInflater;

	/**
	 * Items per page, used only to decide whether another page exists beyond the server total.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * Values of tabTag; TAB_DYNAMIC is also the default because tabTag starts at 0.
	 */
	private static final int TAB_DYNAMIC = 0;
	private static final int TAB_PHOTOS = 1;

	/**
	 * One-based page of dynamics to request next; reset to 1 on refresh and incremented before a
	 * load-more request.
	 */
	private int indexPage = 1;
	/**
	 * One-based page of photo album groups, handled the same way as indexPage.
	 */
	private int indexPagePhoto = 1;
	/**
	 * Total dynamic count from the server; drives the dynamics tab label, paging and whether
	 * switching to that tab triggers a fetch.
	 */
	private int totalCount;
	/**
	 * Number of album groups from the server; used for photo paging and for deciding whether
	 * switching to the photos tab fetches again.
	 */
	private int total;
	/**
	 * Number of photos, shown only in the photos tab label.
	 */
	private int photoTotal;
	private int tabTag;
	/**
	 * Footer container of the photos list; togglePhotosEmpty swaps its single child.
	 */
	private LinearLayout photosFooter;
	private LinearLayout dynamicFooter;

	/**
	 * Remembers whether the last dynamics response marked the guide as top, so returning to the
	 * dynamics tab can show the top bar again after the photos tab hid it.
	 */
	private boolean isRlIn;
	/**
	 * Read from the launching intent; when true, each successful dynamics load broadcasts the
	 * refresh action for the customer home.
	 */
	private boolean hasToCallRefresh = false;

	private RelativeLayout isTopRl;

	private ShopGrideAdapter photoAdapter;
	/**
	 * Album groups as returned by the server, each holding its own photo list; backs
	 * ShopGrideAdapter.
	 */
	private ArrayList<Newphotos> newPhotosList = new ArrayList<Newphotos>();

	private List<DarenDynamicModel> darenDynamicsList = new ArrayList<DarenDynamicModel>();

	private DynamicAdapter dynaimicAdapter;

	private View noneDynamicDataView;
	private View nonePhotosDataView;
	private View dynamicEmptyView;
	private View photosEmptyView;

	private DisplayImageOptions photoOption = ImageOptions.getDisplayOptions(R.drawable.guider_default);
	private DisplayImageOptions imagesOption = ImageOptions.getDisplayOptions(R.drawable.list_loading_goods2);

	private String city;
	private U1CityShareModel shareData = new U1CityShareModel();

	private SubbranchInfoModel model = null;
	private OnceLocation onceLocation = new OnceLocation();

	/**
	 * Flat list of photos across every album group, rebuilt by each StickyGridAdapter constructor
	 * and used to build the viewer list and the tapped photo's index.
	 */
	private List<PhotosModel> photoList = new ArrayList<PhotosModel>();
	private ShareController shareUtil = new ShareController(this);
	private FastClickAvoider fastClickAvoider = new FastClickAvoider();

	private double latitude;
	private double longitude;
	private MagnifyImageSaveTool imageSaveTool;
	/**
	 * Guide logo address from the last dynamics response; used by the avatar dialog and the
	 * save-image dialog.
	 */
	private String url;

	/**
	 * Set true once the store query returns a non-empty store name.
	 */
	private boolean textTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		shareUtil.initWeiboShare(savedInstanceState, 1);
		super.onCreate(savedInstanceState, R.layout.activity_shop_guide,
				R.layout.title_shopguide_new_overlay);
		// Registers for the welfare refresh action handled in onReceiveBroadCast.
		setIntentFilter(new IntentFilter("ACTION_REFRESH_FOR_ROB_WELFARE"));
		Intent intent = getIntent();
		if (null != intent) {
			// Defaults to false when the extra is absent.
			hasToCallRefresh = intent.getBooleanExtra(
					"EXTRA_HAS_TO_CALL_REFREASH", false);
		}
	}

	@Override
	public void onReceiveBroadCast(Context context, Intent intent) {
		if ("ACTION_REFRESH_FOR_ROB_WELFARE".equals(intent.getAction())) {
			// Reloads page one of the dynamics, which also rereads the coupon count and header
			// fields from the response.
			onDataPrepare(true);
		}
		super.onReceiveBroadCast(context, intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Hands the new intent to the share controller so share results delivered this way are
		// processed.
		shareUtil.handleActivityResult(intent);
	}

	@Override
	public void initView() {
		super.initView();
		initTitle();
		imageSaveTool = new MagnifyImageSaveTool();
		dynamicListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_adapter_view);
		photosListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_adapter_view2);
		initListViewListener();
		// These holders must exist before initHeadView runs, because its setPage call attaches the
		// header to one of them and toggles both lists' visibility.
		dynamicHeadHolder = new FrameLayout(this);
		photosHeadHolder = new FrameLayout(this);
		initHeadView();
		// The one header view shows the same profile and tab row on either tab: each list gets a
		// holder, and toggleIndicator moves the header into the holder of the list it shows.
		dynamicListView.getRefreshableView().addHeaderView(dynamicHeadHolder);
		photosListView.getRefreshableView().addHeaderView(photosHeadHolder);
		// Footers are added before setAdapter; ListView on older Android versions rejects header
		// or footer views added after an adapter is set.
		initEndView();
		photoAdapter = new ShopGrideAdapter();
		dynaimicAdapter = new DynamicAdapter();

		dynamicListView.setAdapter(dynaimicAdapter);
		photosListView.setAdapter(photoAdapter);

		// Starts with cached coordinates and asks for a fresh location fix.
		initLocation();
	}

	private void initTitle() {
		backIv = (ImageView) findViewById(R.id.ibt_back);
		backIv.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setTextColor(Color.parseColor("#444444"));
		tvTitle.setTextSize(20);
		tvTitle.setText("导购小站");
		sharesIv = (ImageView) findViewById(R.id.unread_share_iv);
		sharesIv.setOnClickListener(this);
		this.setTitleIcon(R.drawable.ic_black_return, R.drawable.ic_black_wangwang,
				R.drawable.ic_black_share_it);
	}

	private void setTitleIcon(int backIconId, int chatIconId, int shareIconId) {
		backIv.setImageResource(backIconId);
		sharesIv.setImageResource(shareIconId);
	}

	private void initHeadView() {
		displayHeight = DisplayUtil.getScreenHeight(this);
		Intent intent = getIntent();
		layoutInflater = getLayoutInflater();
		headView = layoutInflater.inflate(R.layout.head_shop_guide, null);

		dynamicTv = (TextView) headView.findViewById(R.id.head_shop_guide_dynamic_tv);
		photosTv = (TextView) headView.findViewById(R.id.head_shop_guide_photos_tv);
		guideBackground = (ImageView) headView
				.findViewById(R.id.head_shop_guide_background_overlay_iv);

		// 距离
		TextView path = (TextView) headView.findViewById(R.id.head_shop_guide_path_tv);
		// Shows the distance string stored earlier under the "distance" preference as is; tapping
		// it opens the branch detail page.
		path.setText(PreferenceUtil.getString(ShopGuideNewActivity.this, "distance"));
		path.setOnClickListener(this);

		if (null != intent && ImManager.getInstance().isImReady()) {
		}

		headBackgroundIv = (ImageView) headView.findViewById(R.id.head_shop_guide_background_iv);
		headBackgroundOverlayIv = (ImageView) headView
				.findViewById(R.id.head_shop_guide_background_overlay_iv);

		photoIv = (RoundedImageViewExcircle) headView.findViewById(R.id.head_shop_guide_photo_riv);
		photoIv.setOnClickListener(this);
		nameTv = (TextView) headView.findViewById(R.id.head_shop_guide_title_tv);

		TextView contentTv = (TextView) headView.findViewById(R.id.head_shop_guide_content_tv);
		contentTv.setOnClickListener(this);

		shopNameTv = (TextView) headView.findViewById(R.id.head_shop_name_tv);

		guideV = (ImageView) headView.findViewById(R.id.head_shop_guide_top_iv);
		guideV.setOnClickListener(this);
		welfareNumberTv = (TextView) headView.findViewById(R.id.head_shop_guide_number_tv);
		isTopRl = (RelativeLayout) headView.findViewById(R.id.head_shop_guide_stick_ll);

		dynamicRl = (RelativeLayout) headView.findViewById(R.id.head_shop_guide_dynamic_rl);
		dynamicRl.setOnClickListener(this);

		photosRl = (RelativeLayout) headView.findViewById(R.id.head_shop_guide_photos_rl);
		photosRl.setOnClickListener(this);

		// With tabTag still 0 this attaches the header to the dynamics list and, since totalCount
		// is 0, requests the first page of dynamics.
		setPage(tabTag);
		// 获得相册数据
		getPhotoData(true);

	}

	private void initLocation() {
		onceLocation.setOnLocationListener(this);
		// Last known customer location from the application object, so the store query has values
		// before a fresh fix arrives.
		latitude = App.getContext().customerLat;
		longitude = App.getContext().customerLng;
		city = App.getContext().customerCity;

		// The result arrives through onLocation, which overwrites the three fields.
		onceLocation.startLocation(ShopGuideNewActivity.this);

	}

	@Override
	public void onLocation(double latitude, double longitude, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		// A fix without a city falls back to the city held by the customer manager.
		if (StringUtil.isEmpty(city)) {
			this.city = AppSession.customerManager.getCity();
		}

	}

	@Override
	public void initData() {
		super.initData();
		// Requests the store tied to the guide, using whatever coordinates are stored at this
		// point.
		getLocation();
	}

	// 获取附近网点
	private void getLocation() {
		// Passes the guide's store id, the strings "1" and "20", the coordinates and city; the
		// callback parses the nested store object into model.
		ApiClient.getInstance().getStoreSaleInfoList(
				AppSession.customerManager.getGuideModel().getGuiderStoreId(), "1", "20",
				longitude, latitude, city, new JsonResponseCallback(this) {
					@Override
					public void onSuccess(JSONObject response) {
						LogUtil.debug(TAG, "getStoreSaleInfoList=" + response);
						JsonResponse jsonResponse = new JsonResponse(response);
						if (jsonResponse.isSuccess()) {
							try {

								// The Result field holds JSON as a string, so it is parsed a
								// second time before tmallShopStoreModel is read.
								JSONObject jsonObject = new JSONObject(response.optString("Result"));
								JSONObject stroeList = (JSONObject) jsonObject
										.opt("tmallShopStoreModel");

								model = new SubbranchInfoModel();
								String storeName;
								storeName = stroeList.optString("storeName");
								model.setStoreName(storeName);

								// A non-empty name is cached in preferences and shown; an empty
								// one falls back to the cached name from an earlier visit.
								if (!StringUtil.isEmpty(storeName)) {
									textTag = true;
									PreferenceUtil.putString(ShopGuideNewActivity.this,
											"storeName", storeName);
									shopNameTv.setText(storeName);
								} else {
									shopNameTv.setText(PreferenceUtil.getString(
											ShopGuideNewActivity.this, "storeName"));
								}

								model.setAddress(stroeList.optString("address"));
								model.setLng(stroeList.optString("lng"));
								model.setLat(stroeList.optString("lat"));
								model.setDistance(stroeList.optDouble("distance"));
								// getString throws JSONException when a key is missing, which
								// skips every later field; model keeps only the fields set before
								// that point.
								model.setStoreId(stroeList.getString("storeId"));
								model.setTmallShopId(stroeList.getString("tmallShopId"));
								model.setStoreNo(stroeList.getString("storeNo"));
								model.setAreaCode(stroeList.getString("areaCode"));
								model.setTelephone(stroeList.getString("telephone"));
								model.setCity(stroeList.optString("city"));

								// saleActivity and picUrl are only copied when non-empty; picUrl
								// must then be a JSON array of strings.
								if (!StringUtil.isEmpty(stroeList.getString("saleActivity"))) {
									model.setSaleActivity(stroeList.getString("saleActivity"));
								}

								if (!StringUtil.isEmpty(stroeList.getString("picUrl"))) {
									JSONArray array = stroeList.getJSONArray("picUrl");
									String[] picUrl = new String[array.length()];
									for (int i = 0; i < array.length(); i++) {
										picUrl[i] = (String) array.get(i);
									}

									model.setPicUrl(picUrl);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

					@Override
					public void onFailure(VolleyError error) {
					}
				});
		// Runs right after the request is queued, before its callback, so the cached store name
		// shows while waiting unless an earlier response already set textTag.
		if (!textTag) {
			shopNameTv.setText(PreferenceUtil.getString(ShopGuideNewActivity.this, "storeName"));
		}

	}

	// 切换动态、相册标签页
	private void setPage(int i) {
		switch (i) {
		case TAB_DYNAMIC:
			// The top bar returns only if the last dynamics response flagged the guide as top; the
			// photos tab always hides it.
			if (isRlIn) {
				isTopRl.setVisibility(View.VISIBLE);
			}
			dynamic();
			break;
		case TAB_PHOTOS:
			isTopRl.setVisibility(View.GONE);
			photos();
			break;

		default:
			break;
		}

	}

	private void dynamic() {
		toggleIndicator(tabTag);
		// Fetches only when no count is known yet, so switching back to a loaded tab, for example
		// with totalCount 35, sends no request.
		if (totalCount <= 0) {
			onDataPrepare(true);
		}

	}

	private void photos() {
		toggleIndicator(tabTag);
		if (total <= 0) {
			getPhotoData(true);
		}
	}

	/**
	 * Moves the shared header into the holder of the selected list, restyles both tab labels with
	 * current counts, and shows only the selected list.
	 */
	private void toggleIndicator(int selectTag) {
		View dynamicView = headView.findViewById(R.id.head_shop_guide_dynamic_indicator_view);
		View photosView = headView.findViewById(R.id.head_shop_guide_photos_indicator_view);
		// The header stays hidden while it is moved and restyled, and is shown again at the end.
		headView.setVisibility(View.GONE);
		FrameLayout holder = selectTag == TAB_DYNAMIC ? dynamicHeadHolder : photosHeadHolder;
		if (headView.getParent() != holder) {
			// A view can have only one parent; addView throws IllegalStateException if the header
			// is still attached to the other holder.
			if (headView.getParent() != null) {
				((ViewGroup) headView.getParent()).removeView(headView);
			}
			holder.addView(headView);
		}
		if (selectTag == TAB_DYNAMIC) {
			dynamicView.setVisibility(View.VISIBLE);
			photosView.setVisibility(View.INVISIBLE);
			// The selected tab gets the orange text and visible indicator, the other gets gray
			// text and an invisible indicator that still keeps its space.
			dynamicTv.setTextColor(Color.parseColor("#ffa72d"));
			dynamicTv.setText("动态(" + totalCount + ")");
			photosTv.setTextColor(Color.parseColor("#848484"));
			photosTv.setText("相册(" + photoTotal + ")");
			dynamicListView.setVisibility(View.VISIBLE);
			photosListView.setVisibility(View.GONE);
		} else {
			photosView.setVisibility(View.VISIBLE);
			dynamicView.setVisibility(View.INVISIBLE);
			photosTv.setTextColor(Color.parseColor("#ffa72d"));
			photosTv.setText("相册(" + photoTotal + ")");
			dynamicTv.setTextColor(Color.parseColor("#848484"));
			dynamicTv.setText("动态(" + totalCount + ")");
			photosListView.setVisibility(View.VISIBLE);
			dynamicListView.setVisibility(View.GONE);
		}
		headView.setVisibility(View.VISIBLE);
	}

	/**
	 * 动态数据
	 */
	private void onDataPrepare(final boolean isRefresh) {
		// Nothing is requested unless a user is logged in; the callback fills the header, share
		// data, coupon count and dynamics list.
		if (AppSession.isLogin()) {
			if (isRefresh) {
				// A load-more call arrives with indexPage already incremented by the last-item
				// listener.
				indexPage = 1;
			}
			ApiClient.getInstance().getNewGuiderInfo(AppSession.customerManager.getCustomerId(),
					AppSession.customerManager.getGuideModel().getGuiderId(), indexPage,
					new JsonResponseCallback(this) {

						@Override
						public void onSuccess(JSONObject response) {
							LogUtil.debug(TAG, "getNewGuiderInfo=" + response);
							DarenDynamicResult darenDynamicResult = new DarenDynamicResult(response);
							if (darenDynamicResult.isSuccess()) {
								GuideModel guideModel = darenDynamicResult.getGuider();
								totalCount = darenDynamicResult.getTotal();
								dynamicTv.setText("动态(" + totalCount + ")");
								url = guideModel.getGuiderLogo();
								LogUtil.debug(TAG, "back:" + guideModel.getGuiderBack());
								// Downloads and blurs the backdrop off the main thread; see
								// BackgroundTask.
								new BackgroundTask().execute(guideModel.getGuiderBack());

								ImageLoader.getInstance().displayImage(url, photoIv, photoOption);
								shareData
										.setTitle("这个导购服务很贴心哦，你也来一起感受一下吧~");

								// With a logo the share image is the logo address plus
								// "_150x150q90.jpg", so "…/a.png" becomes
								// "…/a.png_150x150q90.jpg"; otherwise the session's share image is
								// used.
								if (!StringUtil.isEmpty(url)) {
									shareData.setImageurl(url + "_150x150q90.jpg");
								} else {
									shareData.setImageurl(AppSession.getShareImageUrl());
								}

								// The share target is a fixed page address with the customer id
								// appended as easyAgentId.
								shareData
										.setTargeturl("http://guide.example/guideShop?easyAgentId="
												+ AppSession.customerManager.getCustomerId());

								String businessName = AppSession.customerManager.getGuideModel()
										.getBusinessName();
								// The summary is the guide nick and business name on two lines;
								// without a nick it starts with an empty line.
								if (!StringUtil.isEmpty(AppSession.customerManager.getGuideModel()
										.getGuiderNick())) {
									shareData
											.setSummary(AppSession.customerManager.getGuideModel()
													.getGuiderNick()
													+ "\n" + businessName);
								} else {
									shareData.setSummary("\n" + businessName);
								}

								if (!StringUtil.isEmpty(guideModel.getGuiderNick())) {
									nameTv.setText(guideModel.getGuiderNick());
								}

								// 获取导购福利数量
								int couponCounts = darenDynamicResult.getCouponList().size();
								if (couponCounts > 0) {
									guideV.setVisibility(View.VISIBLE);
									welfareNumberTv.setText(StringUtil.getColoredText(couponCounts
											+ "张券可抢", "#ff0000", 0, 1));
								} else {
									guideV.setVisibility(View.GONE);
									welfareNumberTv.setText("");
								}

								CustomerStore.getInstance(ShopGuideNewActivity.this).saveGuideModel(
										guideModel);

								AppSession.init(ShopGuideNewActivity.this);

								// A refresh replaces the list, a load-more appends the new page to
								// it.
								if (isRefresh) {
									darenDynamicsList.clear();
									darenDynamicsList.addAll(darenDynamicResult.getDynamicList());
								} else {
									darenDynamicsList.addAll(darenDynamicResult.getDynamicList());
								}
								// Decided from the whole list, so an empty later page keeps the
								// earlier items without the empty view.
								toggleDynamicEmpty(darenDynamicsList.size() <= 0);

								// Tells the customer home to refresh, only when the launching
								// intent asked for it.
								if (hasToCallRefresh) {
									ShopGuideNewActivity.this
											.sendBroadcast(new Intent(
													"ACTION_REFRESH_CUSTOMER_HOME"));
								}

								// The top bar and isRlIn are set together so setPage can restore
								// the bar later.
								if (darenDynamicResult.isTop()) {
									isRlIn = true;
									isTopRl.setVisibility(View.VISIBLE);
								} else {
									isTopRl.setVisibility(View.GONE);
									isRlIn = false;
								}
							} else {
								ToastUtil.showErrorToast(ShopGuideNewActivity.this);
							}
							// Runs after both success and the error toast, so the pull-to-refresh
							// spinner always stops and the list redraws.
							dynamicListView.onRefreshComplete();
							dynaimicAdapter.notifyDataSetChanged();
							// 稍微显示一下
							new Handler().postDelayed(new Runnable() {
								public void run() {
									ShopGuideNewActivity.this.stopLoading();
								}
							}, 1000);
						}

						@Override
						public void onFailure(VolleyError error) {
							// On network failure the spinner stops and an error toast shows; the
							// list is left as it was.
							dynamicListView.onRefreshComplete();
							ToastUtil.showErrorToast(ShopGuideNewActivity.this);
						}
					});
		}
	}

	/**
	 * 相册数据
	 */
	private void getPhotoData(final boolean isRefresh) {
		if (isRefresh) {
			// Resets paging for a refresh; load-more callers increment indexPagePhoto before
			// calling.
			indexPagePhoto = 1;
		}
		ApiClient.getInstance().getGuiderAlbumList(AppSession.customerManager.getCustomerId(),
				AppSession.customerManager.getGuideModel().getGuiderId(), indexPagePhoto,
				new JsonResponseCallback(ShopGuideNewActivity.this) {

					@Override
					public void onSuccess(JSONObject response) {
						LogUtil.info(TAG, "getGuiderAlbumList response=" + response);
						GuiderAlbumResult result = new GuiderAlbumResult(response);
						if (result.isSuccess()) {
							// Paging uses the group count, the label uses the photo count, so the
							// two numbers can differ.
							total = result.getAlbumGroupTotal();
							photoTotal = result.getPhotoTotal();
							photosTv.setText("相册(" + photoTotal + ")");
							// A refresh replaces the groups, a load-more appends them.
							if (isRefresh) {
								newPhotosList.clear();
								newPhotosList.addAll(result.getAlbums());
							} else {
								newPhotosList.addAll(result.getAlbums());
							}
							// 空视图的判断
							togglePhotosEmpty(newPhotosList.size() <= 0);
							// The spinner is stopped and the adapter notified here only when the
							// response reports success.
							photosListView.onRefreshComplete();
							photoAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(VolleyError error) {
						// Network failure only stops the spinner; the loaded groups stay.
						photosListView.onRefreshComplete();
					}
				});

	}

	@Override
	public void getState(AbsListView view, int scrollState, int allItemCount, int currentItemCount) {
		// Marks isTran true once scrolling stops, provided getIdel has already reported state 0.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isState == 0) {
			isTran = true;
		}
	}

	@Override
	public void getIdel(int state) {
		// 未滚动
		if (state == 0) {
			// Only state 0 is stored; other states leave isState unchanged.
			isState = state;
		}

	}

	@Override
	public void onScroll(int firstVisibleItem, int visibleItemCount, int currentItemCount) {
		// 自定义ListView没有数据时

		if (visibleItemCount == 0) {

			// An empty list resets isTran.
			isTran = true;

		} else {
			// With displayHeight 1920 and firstVisibleItem 10, height is 1536.0 and 1536 / 1920 is
			// 0.8, below 1920 × 0.209, so isTran becomes false if it was true.
			double height = firstVisibleItem * 153.6;

			if ((height / displayHeight) < (displayHeight * 0.209) && isTran) {

				isTran = false;
			}

		}
	}

	private void initListViewListener() {
		dynamicListView.setmScrollListener(this);
		dynamicListView.setOnCustomScrllLisenter(this);
		dynamicListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads page one of the dynamics.
				onDataPrepare(true);
			}

		});

		dynamicListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// With totalCount 45: page 1 gives 20 < 45 and loads page 2, page 2 gives 40 < 45
				// and loads page 3, page 3 gives 60 and stops.
				if (indexPage * PAGE_SIZE < totalCount) {
					indexPage++;
					onDataPrepare(false);
				}
			}

		});

		photosListView.setmScrollListener(this);
		photosListView.setOnCustomScrllLisenter(this);
		photosListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads page one of the albums.
				getPhotoData(true);
			}

		});

		photosListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Same rule as the dynamics list but against the album group count; with 45 groups
				// it stops after page 3.
				if (indexPagePhoto * PAGE_SIZE < total) {
					indexPagePhoto++;
					getPhotoData(false);
				}
			}

		});
	}

	private void initEndView() {
		// Each list gets its own inflated views, since one view cannot sit in two footers.
		noneDynamicDataView = LayoutInflater.from(this).inflate(
				R.layout.footer_adapterview_none_data, null);
		nonePhotosDataView = LayoutInflater.from(this).inflate(
				R.layout.footer_adapterview_none_data, null);
		noneDynamicDataView.setBackgroundColor(getResources().getColor(R.color.white));
		nonePhotosDataView.setBackgroundColor(getResources().getColor(R.color.white));

		dynamicEmptyView = LayoutInflater.from(this).inflate(
				R.layout.empty_view_dynamic, null);
		photosEmptyView = LayoutInflater.from(this).inflate(
				R.layout.empty_view_dynamic, null);
		// The footer containers are added once; the toggle methods swap their content after each
		// load.
		photosFooter = new LinearLayout(this);
		AbsListView.LayoutParams footerParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		photosFooter.setLayoutParams(footerParams);
		dynamicFooter = new LinearLayout(this);
		dynamicFooter.setLayoutParams(footerParams);

		((TextView) photosEmptyView.findViewById(R.id.empty_view_tv))
				.setText("导购很懒，还没有上传照片哦~");
		((ImageView) photosEmptyView.findViewById(R.id.empty_view_iv))
				.setImageResource(R.drawable.ic_no_picture);

		dynamicListView.getRefreshableView().addFooterView(dynamicFooter);
		photosListView.getRefreshableView().addFooterView(photosFooter);

	}

	private void togglePhotosEmpty(boolean isEmpty) {
		LinearLayout.LayoutParams layoutParams =
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Clearing first keeps exactly one child in the footer: the empty view when no groups are
		// loaded, otherwise the footer_adapterview_none_data view.
		photosFooter.removeAllViews();
		if (isEmpty) {
			photosEmptyView.setLayoutParams(layoutParams);
			photosFooter.addView(photosEmptyView);
		} else {
			nonePhotosDataView.setLayoutParams(layoutParams);
			photosFooter.addView(nonePhotosDataView);
		}
	}

	private void toggleDynamicEmpty(boolean isEmpty) {
		LinearLayout.LayoutParams layoutParams =
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Same scheme as togglePhotosEmpty, for the dynamics list.
		dynamicFooter.removeAllViews();
		if (isEmpty) {
			dynamicEmptyView.setLayoutParams(layoutParams);
			dynamicFooter.addView(dynamicEmptyView);
		} else {
			noneDynamicDataView.setLayoutParams(layoutParams);
			dynamicFooter.addView(noneDynamicDataView);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the analytics onResume call for session tracking.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending requests registered for this activity and stops location updates when
		// the page is destroyed.
		ApiClient.getInstance().cancelRequests(this);
		onceLocation.stopLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reinitializes the session when the customer manager is null, since the requests and
		// header read from it.
		if (null == AppSession.customerManager) {
			AppSession.init(ShopGuideNewActivity.this);
		}
	}

	/**
	 * Binds each dynamic to a reused row with a date, text, an image grid and a goods grid; each
	 * row's grid adapters are created once and then fed new data on every bind.
	 */
	private class DynamicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return darenDynamicsList.size();
		}

		@Override
		public DarenDynamicModel getItem(int position) {
			return darenDynamicsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = layoutInflater.inflate(R.layout.item_shop_guide, null);
			}

			LinearLayout llItem = (LinearLayout) ViewUtil.findView(convertView,
					R.id.item_shop_guide_ll);
			TextView dateTv = (TextView) ViewUtil.findView(convertView,
					R.id.item_shop_guide_date_tv);
			ExactlyGridView detailEgv = (ExactlyGridView) ViewUtil.findView(convertView,
					R.id.item_shop_guide_egv);
			TextView contentTv = (TextView) ViewUtil.findView(convertView,
					R.id.item_shop_guide_content_tv);
			ExactlyGridView goodsEgv = (ExactlyGridView) ViewUtil.findView(convertView,
					R.id.item_shop_guide_goods_egv);
			View intervalView = ViewUtil.findView(convertView, R.id.shop_guide_dym_interval_v);

			// A recycled row already has its grid adapters, so they are created only for freshly
			// inflated rows.
			if (detailEgv.getAdapter() == null) {
				ShopGuideImageAdapter shopGuideImageAdapter = new ShopGuideImageAdapter(
						ShopGuideNewActivity.this);
				detailEgv.setAdapter(shopGuideImageAdapter);
			}
			if (goodsEgv.getAdapter() == null) {
				ShopGuideGoodsAdapter shopGuideGoodsAdapter = new ShopGuideGoodsAdapter(
						ShopGuideNewActivity.this);
				goodsEgv.setAdapter(shopGuideGoodsAdapter);
			}

			DarenDynamicModel darenDynamicModel = dynaimicAdapter.getItem(position);
			String date = darenDynamicModel.getCreated();
			if (!StringUtil.isEmpty(date)) {
				// For a 19-character "yyyy-MM-dd HH:mm:ss" value this keeps characters 5 to 15,
				// i.e. "MM-dd HH:mm"; other lengths are shown whole.
				dateTv.setText(date.length() == 19 ? date.substring(5, 16) : date);
			} else {
				dateTv.setText("");
			}

			if (!StringUtil.isEmpty(darenDynamicModel.getDynamicContents())) {
				contentTv.setText(darenDynamicModel.getDynamicContents());
			} else {
				contentTv.setText("");
			}

			ArrayList<ShopGuideImageModel> picUrlList = darenDynamicModel.getPicUrlList();
			if (null != picUrlList) {
				android.view.ViewGroup.LayoutParams layoutParams = detailEgv.getLayoutParams();
				// On a 1080 px wide screen at 3× density: one image gives width 540 and one
				// column; four give (1080 − 132) × 2 / 3 + 30 = 662 and two columns; any other
				// count gives 1080 − 132 + 60 = 1008 and three columns.
				if (picUrlList.size() == 1) {
					layoutParams.width = DisplayUtil.getScreenWidth(ShopGuideNewActivity.this) / 2;
					detailEgv.setNumColumns(1);
				} else if (picUrlList.size() == 4) {
					layoutParams.width = ((DisplayUtil.getScreenWidth(ShopGuideNewActivity.this) - DisplayUtil
							.dpToPx(ShopGuideNewActivity.this, 44.0F)) * 2 / 3)
							+ DisplayUtil.dpToPx(ShopGuideNewActivity.this, 10.0F);
					detailEgv.setNumColumns(2);
				} else {
					detailEgv.setNumColumns(3);
					layoutParams.width = DisplayUtil.getScreenWidth(ShopGuideNewActivity.this)
							- DisplayUtil.dpToPx(ShopGuideNewActivity.this, 44)
							+ DisplayUtil.dpToPx(ShopGuideNewActivity.this, 20.0F);
				}

				detailEgv.setLayoutParams(layoutParams);
				ShopGuideImageAdapter shopGuideImageAdapter = (ShopGuideImageAdapter) detailEgv
						.getAdapter();
				shopGuideImageAdapter.setData(picUrlList);
				shopGuideImageAdapter.setDynamicId(darenDynamicModel.getThemeId());

			}

			ArrayList<GoodsModel> goodsModels = darenDynamicModel.getGoodsModels();
			// getGoodsModels must not return null here; an empty list hides the goods grid.
			if (goodsModels.size() > 0) {
				ShopGuideGoodsAdapter shopGuideGoodsAdapter = (ShopGuideGoodsAdapter) goodsEgv
						.getAdapter();
				shopGuideGoodsAdapter.setData(goodsModels);
				goodsEgv.setVisibility(View.VISIBLE);
			} else {
				goodsEgv.setVisibility(View.GONE);
			}

			// The row's position is stored on the view so the shared click listener can find its
			// dynamic.
			llItem.setTag(R.id.tag_position, position);
			llItem.setOnClickListener(onClickListener);

			// The spacer under a row is hidden for the last row only.
			if (getCount() - 1 == position) {
				intervalView.setVisibility(View.GONE);
			} else {
				intervalView.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		private View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) (v.getTag(R.id.tag_position));
				DarenDynamicModel shopGuideModel = dynaimicAdapter.getItem(position);
				String dynamicId = shopGuideModel.getThemeId();
				// Opens the dynamic by its theme id, passing -1 as the extra argument.
				GoodsNavigator.openDynamic(ShopGuideNewActivity.this, dynamicId, -1);
			}
		};
	}

	/**
	 * Grid adapter for one album group's photos; each thumbnail tap opens a viewer over the flat
	 * photoList of every group.
	 */
	public class StickyGridAdapter extends BaseAdapter {

		private List<PhotosModel> list;

		public StickyGridAdapter(Context context, ArrayList<PhotosModel> list) {

			// The constructor rebuilds the shared photoList from all groups in newPhotosList, not
			// only this group, so viewer indices span every loaded photo.
			if (!photoList.isEmpty()) {

				photoList.clear();
			}

			for (Newphotos newphotos : newPhotosList) {

				photoList.addAll(newphotos.getAlbumList());

			}
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public PhotosModel getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			PhotosModel photoModel = getItem(position);
			String url = photoModel.getHalfUrl();

			if (null == convertView) {
				convertView = layoutInflater.inflate(R.layout.item_photos_grida, parent, false);
			}

			ImageView iv = (ImageView) ViewUtil.findView(convertView, R.id.item_grida_image);
			iv.setTag(photoModel);
			iv.setOnClickListener(listener);

			// Thumbnails load the half-size address resized to 200 through the image loader.
			url = StringUtil.getResizedUrl(url, 200);
			ImageLoader.getInstance().displayImage(url, iv, imagesOption);

			return convertView;
		}

		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				// Ignores taps that the fast-click guard counts as too quick.
				if (!fastClickAvoider.isFastClick()) {
					List<BaseModel> list = new ArrayList<BaseModel>();
					PhotosModel photoModel = (PhotosModel) v.getTag();
					// indexOf uses equals; a photo missing from photoList yields -1.
					int index = photoList.indexOf(photoModel);

					// Each photo's full address is wrapped in a BaseModel because the viewer takes
					// a list of those.
					for (PhotosModel photosModel : photoList) {

						BaseModel bm = new BaseModel();
						bm.setPicUrl(photosModel.getUrl());
						list.add(bm);
					}

					if (StickyGridAdapter.this.list != null) {

						imageSaveTool.setDatas(ShopGuideNewActivity.this, list, index);
						imageSaveTool.setShowDown(v);
					}
				}
			}
		};
	}

	/**
	 * One row per album group, showing its photo count, date and a grid of its photos.
	 */
	private class ShopGrideAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return newPhotosList.size();
		}

		@Override
		public Newphotos getItem(int position) {
			return newPhotosList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Newphotos newPhotos = getItem(position);
			if (null == convertView) {
				convertView = layoutInflater.inflate(R.layout.item_newphotos_myphotos, null);
			}

			ExactlyGridView gv_data = (ExactlyGridView) ViewUtil
					.findView(convertView, R.id.gv_data);
			TextView date = (TextView) ViewUtil.findView(convertView, R.id.tv_date_newphotos);
			TextView textView = (TextView) ViewUtil.findView(convertView, R.id.tv_num_shopguidenew);
			View intervalView = ViewUtil.findView(convertView, R.id.shop_guide_pho_interval_v);
			textView.setText(newPhotos.getTotal() + " 张");
			date.setText(newPhotos.getAlbumDate());
			// A new StickyGridAdapter is created on every bind, which also rebuilds photoList from
			// all groups.
			gv_data.setAdapter(new StickyGridAdapter(ShopGuideNewActivity.this,
					newPhotos.getAlbumList()));
			// The spacer is hidden under the last group only.
			if (getCount() - 1 == position) {
				intervalView.setVisibility(View.GONE);
			} else {
				intervalView.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}

	/**
	 * 后台获取背景任务
	 */
	private class BackgroundTask extends AsyncTask<String, Void, Drawable> {

		/**
		 * Runs on a worker thread; only the first argument is downloaded.
		 */
		@Override
		protected Drawable doInBackground(String... backgroundUrl) {
			return loadBackground(backgroundUrl);
		}

		@Override
		protected void onPostExecute(Drawable drawable) {
			showBackground(drawable);
		}

		protected Drawable loadBackground(String... urls) {
			return downloadDrawable(urls[0]);
		}

		/**
		 * 显示背景
		 */
		@SuppressLint("NewApi")
		protected void showBackground(Drawable drawable) {

			// A downloaded image is blurred with radius 20 into the background; a failed download
			// leaves a null drawable and shows the fallback overlay and background image instead.
			if (drawable != null) {

				Bitmap originBitmap = ((BitmapDrawable) drawable).getBitmap();
				Bitmap blurBitmap = BlurUtil.blur(ShopGuideNewActivity.this, originBitmap, 20);

				headBackgroundIv.setImageBitmap(blurBitmap);
				headBackgroundOverlayIv.setImageResource(R.drawable.shape_shop_guider_head_back);
			} else {
				headBackgroundOverlayIv.setImageResource(R.drawable.shape_red_guider_head_back);
				guideBackground.setImageResource(R.drawable.img_guider_background);
			}
			// 稍微显示一下
			new Handler().postDelayed(new Runnable() {
				public void run() {
					stopLoading();
				}
			}, 1000);
		}

		/**
		 * Returns null when the address is null or malformed or reading fails, since
		 * MalformedURLException is an IOException; the stream is closed in finally even when
		 * decoding fails.
		 */
		private Drawable downloadDrawable(String url) {

			Drawable drawable = null;

			try {

				URL urlResult = new URL(url);

				InputStream stream = urlResult.openStream();
				try {
					drawable = Drawable.createFromStream(stream, "image.jpg");
				} finally {
					stream.close();
				}

			} catch (IOException e) {

			}

			return drawable;
		}
	}

	/**
	 * Message arg1 0 creates and shows a loading dialog; 1 dismisses the last one created.
	 */
	Handler handler = new Handler() {
		private LoadingDialog loadingDialog;

		@Override
		public void handleMessage(Message values) {
			switch (values.arg1) {
			case 0:
				loadingDialog = new LoadingDialog(ShopGuideNewActivity.this);
				loadingDialog.show();
				break;
			case 1:
				loadingDialog.dismiss();
				break;
			}
		}
	};

	/**
	 * Both dialog callbacks open the save dialog for the guide logo address.
	 */
	@Override
	public void longClick(ShopGuideDialog shopGuideDailog) {

		imageSaveTool.setSaveDialog(this, url);
	}

	@Override
	public void settings(ShopGuideDialog shopGuideDailog) {

		imageSaveTool.setSaveDialog(this, url);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		// 打开抢优惠券页面 
		case R.id.head_shop_guide_top_iv:
			MobclickAgent.onEvent(this, "guiderWelfareEvent");
			startActivity(new Intent(ShopGuideNewActivity.this, RobWelfareActivity.class));
			break;
		// 显示导购头像对话框
		case R.id.head_shop_guide_photo_riv:
			MobclickAgent.onEvent(this, "guiderHeaderEvent");
			// The avatar dialog opens only after a dynamics response has supplied the logo
			// address.
			if (!StringUtil.isEmpty(url)) {
				ShopGuideDialog shopGuideDailog =
						new ShopGuideDialog(ShopGuideNewActivity.this);
				shopGuideDailog.setShopGuideDialog(this);
				shopGuideDailog.setQRString(url).show();
			}
			break;

		// 聊天
		case R.id.head_shop_guide_content_tv:
			MobclickAgent.onEvent(this, "guiderContactEvent");
			ImManager.getInstance().openChat(
					ShopGuideNewActivity.this, null);
			break;

		// 距离
		case R.id.head_shop_guide_path_tv:
			MobclickAgent.onEvent(this, "guiderBranchDetailEvent");
			Intent subbranchInfo = new Intent(ShopGuideNewActivity.this, SubbranchInfoActivity.class);
			// model stays null until the store response is parsed, so an early tap passes a null
			// extra.
			subbranchInfo.putExtra("subbranchInfo", model);
			ShopGuideNewActivity.this.startActivity(subbranchInfo, false);
			break;

		case R.id.head_shop_guide_dynamic_rl:
			MobclickAgent.onEvent(this, "guiderTabDynamicEvent");
			// Tab taps record the tab before setPage, because setPage and toggleIndicator read
			// tabTag.
			tabTag = TAB_DYNAMIC;
			setPage(tabTag);
			break;
		case R.id.head_shop_guide_photos_rl:
			MobclickAgent.onEvent(this, "guiderTabPhotosEvent");
			tabTag = TAB_PHOTOS;
			setPage(tabTag);
			break;

		// Back
		case R.id.ibt_back:
			this.finishAnimation();
			break;

		// 分享
		case R.id.unread_share_iv:
		    MobclickAgent.onEvent(this, "guiderShareEvent");
			// shareData is filled by the dynamics response; before it arrives the default empty
			// model is shared.
			shareUtil.shareWithTips(shareData, false);
			break;

		default:
			break;
		}
	}
}
