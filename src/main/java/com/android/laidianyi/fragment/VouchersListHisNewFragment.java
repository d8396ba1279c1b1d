/*
 * Shows a paged list of coupons for the current customer, fetched through
 * ApiClient.getCashAddValueCouponList and drawn by the inner VouchersAdapter. initView reads the
 * coupon type from the host activity's intent, and onActivityCreated then wires the list, item
 * clicks and scroll forwarding to scrollTabHolder. onDataPrepare requests a page of 20 rows; the
 * shared callback rebuilds the spacer header from index, which setPage supplies, and passes the
 * rows to executeOnLoadDataSuccess. An ACTION_REFRESH_VOUCHERS broadcast replaces the coupon type
 * and page and reloads, and tapping a row opens NewVouchersDetailActivity with that coupon's
 * identifiers.
 */
package com.android.laidianyi.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zalletix.a15300.R;
import app.zalletix.activity.NewVouchersDetailActivity;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.adapter.ScrollTab;
import com.android.laidianyi.util.ImageOptions;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.model.CashAddValueCouponModel;
import com.android.laidianyi.response.CashAddValueCouponResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.base.U1CityAdapter;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.LogUtil;
import com.u1city.module.pulltorefresh.PullToRefreshListView;
import com.u1city.module.util.DisplayUtil;
import com.u1city.module.util.NumberUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ViewUtil;

public class VouchersListHisNewFragment extends ScrollTabHolderFragment {

	private VouchersAdapter mAdapter;
	private PullToRefreshListView mListView;

	private TextView emptyView;

	/**
	 * Starts at -2 and is overwritten in initView (intent default 0) and by each refresh
	 * broadcast; it is sent to the server as the filter and also picks the first visibility switch
	 * in the adapter.
	 */
	private int couponType = -2;
	private DisplayImageOptions goodsOptions = ImageOptions.getDisplayOptions(R.drawable.list_loading_goods2);
	private int type = -1;
	
	private boolean isPlaceIn = true;
	
	private LinearLayout commonHolderView;
	private View placeHolderView;
	
	/**
	 * Supplied through setPage: -1 means no spacer header and no extra empty-view padding, 5
	 * selects the tall header, and any other value selects the common header.
	 */
	private int index;

	/**
	 * Registers the PAGE_TAB2 id, which goes with every scroll event forwarded to scrollTabHolder
	 * so the host can tell which tab scrolled.
	 */
	public VouchersListHisNewFragment() {
		setFragmentId(ScrollTab.PAGE_TAB2.fragmentId);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The filter is handed to the base class before the view is built; onReceiveBroadCast
		// tests for the same action string.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_REFRESH_VOUCHERS");
		setIntentFilter(intentFilter);

		return super.onCreateView(inflater, container, R.layout.fragment_vouchers_list_his, false, true);
	}

	@Override
	public void initView() {
		super.initView();
		// Requires an attached activity; the extra key here is "CouponType", while broadcasts use
		// "couponType".
		couponType = getActivity().getIntent().getIntExtra("CouponType", 0);
		type = couponType;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findViews must run first because setListViewListener dereferences mListView.
		findViews();
		setListViewListener();
	}

	@SuppressLint("InflateParams")
	private void findViews() {
		mListView = (PullToRefreshListView) getView().findViewById(R.id.pull_to_refresh_adapter_view);
		mAdapter = new VouchersAdapter();
		initAdapter(mAdapter);

		setFooterViewBgColor(R.color.my_favor_bg_color);
		// Uses the base-class findViewById helper to swap in the coupon-specific empty image and
		// keep the empty text view for the load callback.
		ImageView emptyViewIv1 = (ImageView) findViewById(R.id.empty_view_iv);
		emptyViewIv1.setImageResource(R.drawable.ic_empty_vouchers);
		emptyView = (TextView) findViewById(R.id.empty_view_tv);
	}

	private void setListViewListener() {
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// nothing
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// scrollTabHolder may be null when no host listener is attached, so every forward
				// is guarded.
				if (scrollTabHolder != null) {
					scrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, getFragmentId());
				}
			}

		});
		mListView.setOnHeaderScrollListener(new PullToRefreshListView.OnHeaderScrollListener() {

			@Override
			public void onHeaderScroll(boolean isCollapsed, boolean isEnd, int scrollY) {
				if (scrollTabHolder != null) {
					// Only the final header-scroll event (isEnd) is passed on, not each
					// intermediate step.
					if (isEnd) {
						scrollTabHolder.onHeaderScroll(isCollapsed, scrollY, getFragmentId());
					}
				}
			}
		});
	}
	

	/**
	 * Adds an empty LinearLayout sized to common_header_height as the list's first header; it only
	 * reserves space, and the field is kept so removeAllHolder can detach it.
	 */
	private void listViewAddCommonHeader() {
		commonHolderView = new LinearLayout(getActivity());
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.common_header_height));
		commonHolderView.setLayoutParams(layoutParams);
		mListView.getRefreshableView().addHeaderView(commonHolderView);
	}
	
	/**
	 * Same as the common header but sized to max_header_height; used only when index is 5.
	 */
	private void listViewAddHeader() {
		placeHolderView = new LinearLayout(getActivity());
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.max_header_height));
		placeHolderView.setLayoutParams(layoutParams);
		mListView.getRefreshableView().addHeaderView(placeHolderView);
	}
	
	/**
	 * Detaching and nulling both fields lets resetHolderHeader run on every load without stacking
	 * duplicate spacers.
	 */
	private void removeAllHolder() {
		if(commonHolderView != null){
			mListView.getRefreshableView().removeHeaderView(commonHolderView);
			commonHolderView = null;
		}
		if(placeHolderView != null){
			mListView.getRefreshableView().removeHeaderView(placeHolderView);
			placeHolderView = null;
		}
	}
	
	@Override
	protected void viewHandler() {
		super.viewHandler();
		
		// Example: index 3 with zero items pads the empty view 100 dp down so it sits below the
		// spacer; with items present or index -1 the padding returns to zero.
		if(adapter.getCount() <= 0 && index != -1) {
			getCustomEmptyView().setPadding(0, DisplayUtil.dpToPx(getActivity(), 100.0F), 0, 0);
		} else {
			getCustomEmptyView().setPadding(0, 0, 0, 0);
		}
		
	}
	
	/**
	 * Called on every successful load and on each refresh broadcast. Example: index 5 adds the
	 * tall header, index 2 the common one, and -1 leaves the list without a spacer.
	 */
	public void resetHolderHeader() {
		LogUtil.debug(TAG, "---------resetHolderHeader=" + index + ";" + commonHolderView + ";"
				+ placeHolderView);
		removeAllHolder();
		if (index != -1) {
			if (index == 5) {
				listViewAddHeader();
			} else {
				listViewAddCommonHeader();
			}
		}
		
	}
	
	@Override
	public void adjustScroll(int scrollHeight) {
		// With scrollHeight 0 and row 2 or later already on top, the user's position is kept;
		// otherwise, e.g. scrollHeight 120, row 2 is placed 120 px below the top.
		if (scrollHeight == 0 && mListView.getRefreshableView().getFirstVisiblePosition() >= 2) {
			return;
		}
		mListView.getRefreshableView().setSelectionFromTop(2, scrollHeight);
	}

	@Override
	public View onGetView(int index, View convertView, ViewGroup viewGroup) {
		return null;
	}
	
	@Override
	public void onDataPrepare(boolean isDrawDown) {
		this.isDrawDown = isDrawDown;
		// Arguments: customer id as a string, the constant 1, couponType, the base class's current
		// page, and a page size of 20.
		ApiClient.getInstance().getCashAddValueCouponList("" + AppSession.customerManager.getCustomerId(), 1, couponType, getIndexPage(), 20, callback);

	}
	
	/**
	 * Shared by onDataPrepare and the callback, so if two requests overlap the flag from the later
	 * call is used for both results.
	 */
	private boolean isDrawDown = false;
	private DataLoadCallback callback = new DataLoadCallback(this){

		@Override
		public void onFailure(int errorCode) {
			// A failed request only stops the refresh indicator; the list contents stay as they
			// were.
			pullToRefreshAdapterViewBase.onRefreshComplete();
		}

		@Override
		public void onSuccess(JsonResponse response) throws Exception {
			LogUtil.log("", response.getResultString());
			CashAddValueCouponResult result = new CashAddValueCouponResult(response);

			// Types 0, 1, 3, 4 and 5 all set the same empty text; any other value, such as -2 or
			// 2, leaves it as it was.
			switch (couponType) {
			
			case 0:
				emptyView.setText("");
				break;			
			case 1:
				emptyView.setText("");
				break;
			case 3:
				emptyView.setText("");
				break;
			case 4:
				emptyView.setText("");
				break;
			case 5:
				emptyView.setText("");
				break;
			}			
			// Headers are rebuilt before the rows are handed over, so the new item count is laid
			// out under the fresh spacer.
			resetHolderHeader();
			// The server's total is passed along with the page so the base class can decide
			// whether more pages remain.
			executeOnLoadDataSuccess(result.getCouponList(), result.getTotal(), isDrawDown);
		}
				
	};
	

	@Override
	@Deprecated
	public void onRefresh() {
	}

	@Override
	public void onReceiveBroadCast(Context context, Intent intent) {
		super.onReceiveBroadCast(context, intent);
		// Reads "couponType" (default 0) and "indexPage" (default 1), rebuilds the spacer and
		// reloads with the refresh flag set.
		if ("ACTION_REFRESH_VOUCHERS".equals(intent.getAction())) {
			couponType = intent.getIntExtra("couponType", 0);
			indexPage = intent.getIntExtra("indexPage", 1);
			resetHolderHeader();
			getData(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions count header views, so they are subtracted. Example: 2 headers and
		// position 3 give item 1; taps on headers or the footer fall outside the range and do
		// nothing.
		int indexHead = mListView.getRefreshableView().getHeaderViewsCount();
			if (position-indexHead >= 0 && position-indexHead <= adapter.getCount() - 1) {
				CashAddValueCouponModel item = mAdapter.getItem(position-indexHead);
				if (null != item) {
					Intent intent = new Intent();
					intent.putExtra("couponType", item.getCouponType());
					// recordId is converted to an int with NumberUtil.toInt before it goes into
					// the intent.
					intent.putExtra("recordId", NumberUtil.toInt(item.getRecordId()));
					intent.putExtra("couponCode", item.getCouponCode());
					intent.putExtra("useCouponTerminal", item.getUseCouponTerminal());
					intent.setClass(getActivity(), NewVouchersDetailActivity.class);
					// Two-argument startActivity is the base-class overload, not the framework
					// method.
					startActivity(intent,false);
				}
			}
	}
	
	/**
	 * Renders each coupon by toggling four section containers in one row layout and filling every
	 * section's fields from the same model.
	 */
	public class VouchersAdapter extends U1CityAdapter<CashAddValueCouponModel> implements U1CityAdapter.OnGetViewListener {
		
		public VouchersAdapter() {
			setOnGetViewListener(this);
		}
		
		@Override
		public View onGetView(int position, View convertView, ViewGroup viewGroup) {
			// Reuses recycled rows; inflated with no parent, so the root's layout params come from
			// the list.
			if(convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_vouchers_list_used, null);
			}
			CashAddValueCouponModel model = mAdapter.getModels().get(position);
			ViewUtil.findView(convertView, R.id.item_vouchers_btn_ll);
			LinearLayout llDai = (LinearLayout) ViewUtil.findView(convertView, R.id.ll_dai_used);
			LinearLayout llLi = (LinearLayout) ViewUtil.findView(convertView, R.id.ll_li_used);
			LinearLayout llYou = (LinearLayout) ViewUtil.findView(convertView, R.id.ll_you_used);
			LinearLayout llFu = (LinearLayout) ViewUtil.findView(convertView, R.id.ll_fu_used);		
			// The fragment's couponType sets the first guess, and the model's own type then
			// overrides it for values 1, 3, 4 or 5. Example: couponType 1 with a type-4 model
			// shows ll_li_used. If neither matches, a recycled row keeps its earlier visibility.
			switch (couponType) {		
			case 1:
				llDai.setVisibility(View.VISIBLE);
				llLi.setVisibility(View.GONE);
				llYou.setVisibility(View.GONE);
				llFu.setVisibility(View.GONE);
				break;

			case 3:
				llDai.setVisibility(View.GONE);
				llLi.setVisibility(View.GONE);
				llYou.setVisibility(View.VISIBLE);
				llFu.setVisibility(View.GONE);
				break;

			case 4:
				llDai.setVisibility(View.GONE);
				llLi.setVisibility(View.VISIBLE);
				llYou.setVisibility(View.GONE);
				llFu.setVisibility(View.GONE);
				break;
			case 5:
				llDai.setVisibility(View.GONE);
				llLi.setVisibility(View.GONE);
				llYou.setVisibility(View.GONE);
				llFu.setVisibility(View.VISIBLE);
				break;
			}
			
			switch (model.getCouponType()) {		
			case 1:
				llDai.setVisibility(View.VISIBLE);
				llLi.setVisibility(View.GONE);
				llYou.setVisibility(View.GONE);
				llFu.setVisibility(View.GONE);
				break;
			case 3:
				llDai.setVisibility(View.GONE);
				llLi.setVisibility(View.GONE);
				llYou.setVisibility(View.VISIBLE);
				llFu.setVisibility(View.GONE);
				break;
			case 4:
				llDai.setVisibility(View.GONE);
				llLi.setVisibility(View.VISIBLE);
				llYou.setVisibility(View.GONE);
				llFu.setVisibility(View.GONE);
				break;
			case 5:
				llDai.setVisibility(View.GONE);
				llLi.setVisibility(View.GONE);
				llYou.setVisibility(View.GONE);
				llFu.setVisibility(View.VISIBLE);
				break;
			}
			
//			代金券
			TextView tvLeft = (TextView) ViewUtil.findView(convertView, R.id.tv_dai_money);
TextView tvTimeDai = (TextView) ViewUtil.findView(convertView, R.id.tv_dai_time);
TextView tvTagDai = (TextView) ViewUtil.findView(convertView, R.id.tv_dai_tag);
TextView tvTitleDai = (TextView) ViewUtil.findView(convertView, R.id.tv_dai_title);
TextView tvSubTitleDai = (TextView) ViewUtil.findView(convertView, R.id.tv_dai_sub_title);
ImageView ivStatusDai = (ImageView) ViewUtil.findView(convertView, R.id.iv_dai_status);

// The int cast truncates toward zero, so a value of 12.9 shows as 12.
if(!StringUtil.isEmpty(model.getCouponValue() + "")) {
	tvLeft.setText(((int)model.getCouponValue()) + "");
}
if(!StringUtil.isEmpty(model.getTitle())) {
	tvTitleDai.setText(model.getTitle() + "");
}

// INVISIBLE rather than GONE keeps the row's height the same whether or not a subtitle exists.
if(!StringUtil.isEmpty(model.getSubTitle())) {
	tvSubTitleDai.setVisibility(View.VISIBLE);
	tvSubTitleDai.setText(model.getSubTitle() + "");
} else {
	tvSubTitleDai.setVisibility(View.INVISIBLE);
}

// Tag, title and value are only written when present, so an empty field on a recycled row keeps
// the text of the row it last showed.
if(!StringUtil.isEmpty(model.getUseCouponTerminalTips())) {
	tvTagDai.setText(model.getUseCouponTerminalTips() + "");
}

// No start and no end time shows the permanent-validity text; both present joins them with " - "
// after turning each "-" into "."; only one present leaves the old text.
if(StringUtil.isEmpty(model.getStartTime()) && StringUtil.isEmpty(model.getEndTime())) {
	tvTimeDai.setText("使用期限：永久");
} else if(!StringUtil.isEmpty(model.getStartTime()) && !StringUtil.isEmpty(model.getEndTime())) {
	tvTimeDai.setText(model.getStartTime().replace("-", ".") + " - " + model.getEndTime().replace("-", "."));
}

// Status 1, 2 and 3 each map to a separate badge drawable; any other status leaves the recycled
// image in place.
if(!StringUtil.isEmpty(model.getStatus() + "") && model.getStatus() == 1) {
	ivStatusDai.setImageResource(R.drawable.img_use);
} else if(!StringUtil.isEmpty(model.getStatus() + "") && model.getStatus() == 2) {
	ivStatusDai.setImageResource(R.drawable.img_overdue);
} else if(!StringUtil.isEmpty(model.getStatus() + "") && model.getStatus() == 3) {
	ivStatusDai.setImageResource(R.drawable.img_failure);
}


//礼品券

TextView tvTitleLi = (TextView) ViewUtil.findView(convertView, R.id.tv_li_title);
TextView tvSubTitleLi = (TextView) ViewUtil.findView(convertView, R.id.tv_li_sub_title);
TextView tvTagLi = (TextView) ViewUtil.findView(convertView, R.id.tv_li_tag);
TextView tvTimeLi = (TextView) ViewUtil.findView(convertView, R.id.tv_li_time);

ImageView ivPicLi = (ImageView) ViewUtil.findView(convertView, R.id.iv_li_pic);
ImageView ivStatusLi = (ImageView) ViewUtil.findView(convertView, R.id.iv_li_status);

if(!StringUtil.isEmpty(model.getTitle())) {
	tvTitleLi.setText(model.getTitle() + "");
}

if(!StringUtil.isEmpty(model.getSubTitle())) {
	tvSubTitleLi.setVisibility(View.VISIBLE);
	tvSubTitleLi.setText(model.getSubTitle() + "");
} else {
	tvSubTitleLi.setVisibility(View.INVISIBLE);
}

if(!StringUtil.isEmpty(model.getUseCouponTerminalTips())) {
	tvTagLi.setText(model.getUseCouponTerminalTips() + "");
}

if(StringUtil.isEmpty(model.getStartTime()) && StringUtil.isEmpty(model.getEndTime())) {
	tvTimeLi.setText("使用期限：永久");
} else if(!StringUtil.isEmpty(model.getStartTime()) && !StringUtil.isEmpty(model.getEndTime())) {
	tvTimeLi.setText(model.getStartTime().replace("-", ".") + " - " + model.getEndTime().replace("-", "."));
}

// Loads the back picture asynchronously, showing the goodsOptions placeholder until it arrives.
ImageLoader.getInstance().displayImage(model.getBackPic(), ivPicLi, goodsOptions);

if(!StringUtil.isEmpty(model.getStatus() + "") && model.getStatus() == 1) {
	ivStatusLi.setImageResource(R.drawable.img_use);
} else if(!StringUtil.isEmpty(model.getStatus() + "") && model.getStatus() == 2) {
	ivStatusLi.setImageResource(R.drawable.img_overdue);
} else if(!StringUtil.isEmpty(model.getStatus() + "") && model.getStatus() == 3) {
	ivStatusLi.setImageResource(R.drawable.img_failure);
}


//有券就用

TextView tvLeftYou = (TextView) ViewUtil.findView(convertView, R.id.tv_you_money);
TextView tvTitleYou = (TextView) ViewUtil.findView(convertView, R.id.tv_you_title);
TextView tvSubTitleYou = (TextView) ViewUtil.findView(convertView, R.id.tv_you_sub_title);
TextView tvTagYou = (TextView) ViewUtil.findView(convertView, R.id.tv_you_tag);
TextView tvTimeYou = (TextView) ViewUtil.findView(convertView, R.id.tv_you_time);
ImageView ivStatusYou = (ImageView) ViewUtil.findView(convertView, R.id.iv_you_status);

// Same int-truncated value display as the ll_dai_used section, for ll_you_used.
if(!StringUtil.isEmpty(model.getCouponValue() + "")) {
	tvLeftYou.setText(((int)model.getCouponValue()) + "");
}
if(!StringUtil.isEmpty(model.getTitle())) {
	tvTitleYou.setText(model.getTitle() + "");
}

if(!StringUtil.isEmpty(model.getSubTitle())) {
	tvSubTitleYou.setVisibility(View.VISIBLE);
	tvSubTitleYou.setText(model.getSubTitle() + "");
} else {
	tvSubTitleYou.setVisibility(View.INVISIBLE);
}

if(!StringUtil.isEmpty(model.getUseCouponTerminalTips())) {
	tvTagYou.setText(model.getUseCouponTerminalTips() + "");
}

// Same validity rule as the other sections: both dates empty shows the permanent text, both
// present gives a dotted range.
if(StringUtil.isEmpty(model.getStartTime()) && StringUtil.isEmpty(model.getEndTime())) {
	tvTimeYou.setText("使用期限：永久");
} else if(!StringUtil.isEmpty(model.getStartTime()) && !StringUtil.isEmpty(model.getEndTime())) {
	tvTimeYou.setText(model.getStartTime().replace("-", ".") + " - " + model.getEndTime().replace("-", "."));
}

if(!StringUtil.isEmpty(model.getStatus() + "") && model.getStatus() == 1) {
	ivStatusYou.setImageResource(R.drawable.img_use);
} else if(!StringUtil.isEmpty(model.getStatus() + "") && model.getStatus() == 2) {
	ivStatusYou.setImageResource(R.drawable.img_overdue);
} else if(!StringUtil.isEmpty(model.getStatus() + "") && model.getStatus() == 3) {
	ivStatusYou.setImageResource(R.drawable.img_failure);
}

//福袋

TextView tvLeftFu = (TextView) ViewUtil.findView(convertView, R.id.tv_fu_money);
TextView tvTitleFu = (TextView) ViewUtil.findView(convertView, R.id.tv_fu_title);
TextView tvSubTitleFu = (TextView) ViewUtil.findView(convertView, R.id.tv_fu_sub_title);
TextView tvTagFu = (TextView) ViewUtil.findView(convertView, R.id.tv_fu_tag);
TextView tvTimeFu = (TextView) ViewUtil.findView(convertView, R.id.tv_fu_time);
ImageView ivStatusFu = (ImageView) ViewUtil.findView(convertView, R.id.iv_fu_status);

// The ll_fu_used section repeats the value, title, subtitle, time and status handling but fills
// its tag differently below.
if(!StringUtil.isEmpty(model.getCouponValue() + "")) {
	tvLeftFu.setText(((int)model.getCouponValue()) + "");
}
if(!StringUtil.isEmpty(model.getTitle())) {
	tvTitleFu.setText(model.getTitle() + "");
}

if(!StringUtil.isEmpty(model.getSubTitle())) {
	tvSubTitleFu.setVisibility(View.VISIBLE);
	tvSubTitleFu.setText(model.getSubTitle() + "");
} else {
	tvSubTitleFu.setVisibility(View.INVISIBLE);
}

// Same validity rule as the other sections; a single missing date leaves the recycled text.
if(StringUtil.isEmpty(model.getStartTime()) && StringUtil.isEmpty(model.getEndTime())) {
	tvTimeFu.setText("使用期限：永久");
} else if(!StringUtil.isEmpty(model.getStartTime()) && !StringUtil.isEmpty(model.getEndTime())) {
	tvTimeFu.setText(model.getStartTime().replace("-", ".") + " - " + model.getEndTime().replace("-", "."));
}

if(!StringUtil.isEmpty(model.getStatus() + "") && model.getStatus() == 1) {
	ivStatusFu.setImageResource(R.drawable.img_use);
} else if(!StringUtil.isEmpty(model.getStatus() + "") && model.getStatus() == 2) {
	ivStatusFu.setImageResource(R.drawable.img_overdue);
} else if(!StringUtil.isEmpty(model.getStatus() + "") && model.getStatus() == 3) {
	ivStatusFu.setImageResource(R.drawable.img_failure);
}

// Unlike the other sections, this tag ignores the terminal tips and is built from the
// already/total increment counts followed directly by the share value, rendered as grey HTML text.
if(!StringUtil.isEmpty(model.getAlreadyIncrementCoupon() + "") && !StringUtil.isEmpty(model.getTotalIncrementCoupon() + "")) {
	tvTagFu.setText(Html.fromHtml("<font color='#999999'>已有 " + model.getAlreadyIncrementCoupon() + "/" + model.getTotalIncrementCoupon() + "" + model.getShareAddValue() + "元</font>"));
}
			
			return convertView;
		}
	}
	
	/**
	 * Stores the header mode in index; it takes effect the next time resetHolderHeader or
	 * viewHandler runs, so it should be set before data loads.
	 */
	public void setPage(int index,int type){
		this.type = type;
		this.index = index;
	}
	
	
	
}
