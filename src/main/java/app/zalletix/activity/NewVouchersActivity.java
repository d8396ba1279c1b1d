/*
 * Shows the signed-in customer's coupons in a two-page pager, current (page 0) and history (page
 * 1), filtered by a coupon type chosen from a popup under the title. Each load calls
 * ApiClient.getCouponList with the customer id, the page's dataType, couponType, indexPage and
 * pageSize. The shared callback gathers results into voucherList and hands the whole list on by
 * broadcast, with an action chosen by dataType. Pull-down reloads page 1 and pull-up asks for the
 * next page. The callback reads indexPage, actionType, couponType and dataType as they stand when
 * the response arrives, so every entry point sets them before calling queryData.
 */
package app.zalletix.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.common.ShareController;
import com.android.laidianyi.fragment.NewVouchersListFragment;
import com.android.laidianyi.fragment.NewVouchersListHisFragment;
import com.android.laidianyi.model.CashAddValueCouponModel;
import com.android.laidianyi.response.CashAddValueCouponResult;
import com.android.laidianyi.util.GoodsNavigator;
import com.android.laidianyi.widget.AutoHeightViewPager;
import com.etsy.android.grid.StickyScrollView;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.LogUtil;
import com.u1city.module.pulltorefresh.PullToRefreshBase;
import com.u1city.module.pulltorefresh.PullToRefreshStickyScrollView;
import com.u1city.module.util.ListUtil;
import com.u1city.module.util.PreferenceUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewVouchersActivity extends RealBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<StickyScrollView>{
	public String TAG = NewVouchersActivity.class.getSimpleName();

	private PullToRefreshStickyScrollView ptrScrollView;
	protected RadioButton btnNow, btnHistory;
	protected RadioGroup group;
	protected ImageView tab;// 底部选择按钮
	private int offset;// 底部按钮的初始位置
	private int currIndex;// 底部按钮当前的位置
	/**
	 * Fixed at 160 px in initView; together with offset it sets where the indicator starts and how
	 * far it slides.
	 */
	private int bmpW;// 底部按钮的长度
	protected FragmentManager manager;

	private NewVouchersListFragment newVouchersListFragment;
	private NewVouchersListHisFragment newVouchersListHisFragment;
	/**
	 * Holds the two page fragments in pager order, current then history; MyPagerAdapter.getItem
	 * indexes into it by position.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private AutoHeightViewPager viewPager;
	private String[] tabTitle = { "当前", "历史" };
	private MyPagerAdapter adapter;
	private TextView title;
    private RelativeLayout fuHeadViewRl;
	ShareController shareUtil = new ShareController(this);
	int count = 0;
	private int pageSize = 20;
	private int indexPage = 1;
	private int actionType = 0; // 1:刷新，2：加载更多
	private static final int STATE_REFRESH = 1;
	private static final int STATE_MORE = 2;
	private int couponType; // 0:全部，1：代金券，3：优惠券，4：礼品券，5：福利券
	/**
	 * Grows across load-more pages and is cleared only when a refresh response arrives; the whole
	 * list is broadcast after every successful load.
	 */
	private List<CashAddValueCouponModel> voucherList = new ArrayList<CashAddValueCouponModel>();
	/**
	 * True only when the latest response had no coupons and nothing had been gathered before it.
	 */
	private boolean showEmptyView = false;
	private int dataType = 0; // 当前：0，历史：1
	private boolean isFirstShowHisData = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets up sharing with the saved state before the base onCreate, which receives the
		// content and title layouts.
		shareUtil.initWeiboShare(savedInstanceState, 1);
		super.onCreate(savedInstanceState, R.layout.activity_vouchers_new, R.layout.title_default);

	}

	@Override
	public void initView() {
		super.initView();
		TextView btnTitleDetail = (TextView) findViewById(R.id.tv_rightBtn);
		btnTitleDetail.setVisibility(View.VISIBLE);
		btnTitleDetail.setBackgroundResource(R.drawable.ic_details);
		btnTitleDetail.setOnClickListener(this);

		title = (TextView) findViewById(R.id.tv_title);
        fuHeadViewRl = (RelativeLayout) findViewById(R.id.rl_fu_head_view);
        findViewById(R.id.tv_fu_active_rule).setOnClickListener(this);
		// A missing extra gives 0 (all types); a value outside the switch keeps the layout's
		// default title and header visibility.
		couponType = getIntent().getIntExtra("CouponType", 0);
		switch (couponType) {
		case 0:
			title.setText("全部");
            fuHeadViewRl.setVisibility(View.GONE);
			break;
		case 1:
			title.setText("代金券");
            fuHeadViewRl.setVisibility(View.GONE);
			break;
		case 3:
			title.setText("优惠券");
            fuHeadViewRl.setVisibility(View.GONE);
			break;
		case 4:
			title.setText("礼品券");
            fuHeadViewRl.setVisibility(View.GONE);
			break;
		case 5:
			title.setText("福利券");
            fuHeadViewRl.setVisibility(View.VISIBLE);

            boolean isFirstShowFuOverView = PreferenceUtil.getBoolean(NewVouchersActivity.this, "isFirstShowFuOverView");
            LogUtil.d(TAG, "isFirstShowFuOverView" + isFirstShowFuOverView);
            // The string of a boolean is never empty, so this reduces to a false flag. The
            // overview dialog keeps appearing until its OK image stores true.
            if (!StringUtil.isEmpty("" + isFirstShowFuOverView) && !isFirstShowFuOverView) {
                showFuVouchersOverViewDialog();
            }
			break;
		default:
			break;
		}
		Drawable drawable = getResources().getDrawable(R.drawable.ic_drop_down);
		// setCompoundDrawables uses the drawable's own bounds, so without setBounds the arrow
		// would be drawn with zero size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		title.setCompoundDrawables(null, null, drawable, null);
		title.setTextSize(20);
		title.setOnClickListener(this);

		this.findViewById(R.id.ibt_back).setOnClickListener(this);
		initScrollView();

		viewPager = (AutoHeightViewPager) findViewById(R.id.vouchers_detail_pager);
		viewPager.setFocusable(false);

		newVouchersListFragment = new NewVouchersListFragment();
		newVouchersListHisFragment = new NewVouchersListHisFragment();
		fragments.add(newVouchersListFragment);
		fragments.add(newVouchersListHisFragment);

		adapter = new MyPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);

		group = (RadioGroup) findViewById(R.id.vouchers_group);
		btnNow = (RadioButton) findViewById(R.id.vouchers_now_button);
		btnHistory = (RadioButton) findViewById(R.id.vouchers_history_button);

		// The tab buttons only move the pager; loading for the chosen page happens in
		// MyOnPageChangeListener.onPageSelected.
		btnNow.setOnClickListener(new TabClickListener(0));
		btnHistory.setOnClickListener(new TabClickListener(1));

		tab = (ImageView) findViewById(R.id.tab_select);
		bmpW = 160;// 底部按钮的长度
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenW = metrics.widthPixels;// 获取分辨率宽度
		// Centres the 160 px indicator inside half the screen. On a 1080 px wide screen, offset =
		// (540 - 160) / 2 = 190.
		offset = (screenW / 2 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		tab.setImageMatrix(matrix);
		// The page change listener is attached after this call, so no onPageSelected fires for the
		// first page. initData below does the first load instead.
		viewPager.setCurrentItem(0);
		// The listener must be built after offset is set, because its tabDistance field is
		// computed once when it is constructed.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		initData();
	}

	@Override
	public void initData() {
		super.initData();
		// Starting at page 1 in refresh mode makes the callback clear voucherList before adding
		// the new results.
		indexPage = 1;
		actionType = STATE_REFRESH;
		queryData();
	}

	/**
	 * 刷新和加载更多
	 */
	private void initScrollView() {
		ptrScrollView = (PullToRefreshStickyScrollView) findViewById(R.id.ptr_scroll_view);
		// BOTH enables pull-down refresh and pull-up load-more. The success callback narrows this
		// to PULL_FROM_START once all items have been loaded.
		ptrScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		ptrScrollView.getRefreshableView().smoothScrollTo(0, 0);
		// The time is formatted once here, so the pull label shows the time the screen was set up
		// and is not updated after later refreshes.
		String label = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		ptrScrollView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("向下拉动可以刷新");
		ptrScrollView.getLoadingLayoutProxy(true, false).setPullLabel(label);
		ptrScrollView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
		ptrScrollView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");

		// The (false, true) proxy configures the footer that is pulled up for load-more; the
		// (true, false) calls above configure the header.
		ptrScrollView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上拉加载更多");
		ptrScrollView.getLoadingLayoutProxy(false, true).setPullLabel(label);
		ptrScrollView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
		ptrScrollView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以刷新");
		ptrScrollView.setOnRefreshListener(this);
	}

	public ShareController getShareUtil() {
		return shareUtil;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Passes the new intent to shareUtil so it can process a share result that comes back to
		// this activity.
		shareUtil.handleActivityResult(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.tv_fu_active_rule:
                showFuActivityRuleDialog();
                break;
		case R.id.tv_title:
			initVouchersTypePopWin();
			break;
		case R.id.ibt_back:
			finishAnimation();
			break;
		case R.id.tv_rightBtn: // 说明流程页面:说明4
			GoodsNavigator.openAgreement(this, 4, "0", null, "");
			break;
		}
	}

    private void showFuActivityRuleDialog() {
        final AlertDialog alert = new AlertDialog.Builder(NewVouchersActivity.this).create();
        alert.show();
        // The custom layout is set after show(), because the dialog builds its own content when it
        // is first shown.
        alert.getWindow().setContentView(R.layout.dialog_fu_active_rule);
        alert.getWindow().findViewById(R.id.iv_fu_rule_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });
    }

    private void initVouchersTypePopWin() {
		View view = LayoutInflater.from(this).inflate(R.layout.item_vouchers_type_list, null);
		// A fresh full-screen popup is built on every title tap, and its highlighted item is set
		// from the current couponType.
		final PopupWindow popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// A non-null background together with outside-touchable lets taps outside the content
		// dismiss the popup.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOutsideTouchable(true);
		popWindow.setFocusable(true);
		popWindow.showAsDropDown(title, 0, 12);
		LinearLayout rlAllLayout = (LinearLayout) view.findViewById(R.id.ll_all_vouchers);
		LinearLayout rlDaiLayout = (LinearLayout) view.findViewById(R.id.ll_dai_vouchers);
		LinearLayout rlYouLayout = (LinearLayout) view.findViewById(R.id.ll_you_vouchers);
		LinearLayout rlLiLayout = (LinearLayout) view.findViewById(R.id.ll_li_vouchers);
        LinearLayout rlFuLayout = (LinearLayout) view.findViewById(R.id.ll_fu_vouchers);
		final TextView tvAll = (TextView) view.findViewById(R.id.tv_all_vouchers_type);
		final TextView tvDai = (TextView) view.findViewById(R.id.tv_dai_vouchers_type);
		final TextView tvYou = (TextView) view.findViewById(R.id.tv_you_vouchers_type);
		final TextView tvLi = (TextView) view.findViewById(R.id.tv_li_vouchers_type);
        final TextView tvFu = (TextView) view.findViewById(R.id.tv_fu_vouchers_type);
		// 选中状态
		switch (couponType) {
		case 0:
			tvAll.setSelected(true);
			break;
		case 1:
			tvDai.setSelected(true);
			break;
		case 3:
			tvYou.setSelected(true);
			break;
		case 4:
			tvLi.setSelected(true);
			break;
            case 5:
                tvFu.setSelected(true);
                break;
		}
		// 菜单项选择事件
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_popwin_layout);
		// The popup covers the screen, so a tap on its backdrop layout closes it without changing
		// the type.
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		// Each item handler below sets the title text, couponType and header visibility, scrolls
		// to the top and reloads page 1 of the current tab with the new type.
		rlAllLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvAll.setSelected(true);
				tvDai.setSelected(false);
				tvYou.setSelected(false);
				tvLi.setSelected(false);
                tvFu.setSelected(false);
				title.setText("全部");
				popWindow.dismiss();
				couponType = 0;
                fuHeadViewRl.setVisibility(View.GONE);
				ptrScrollView.getRefreshableView().smoothScrollTo(0, 0);
				initData();
			}
		});
		rlDaiLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvDai.setSelected(true);
				tvYou.setSelected(false);
				tvLi.setSelected(false);
                tvFu.setSelected(false);
				title.setText("代金券");
				popWindow.dismiss();
				couponType = 1;
                fuHeadViewRl.setVisibility(View.GONE);
				ptrScrollView.getRefreshableView().smoothScrollTo(0, 0);
				initData();
			}
		});
		rlYouLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvDai.setSelected(false);
				tvYou.setSelected(true);
				tvLi.setSelected(false);
                tvFu.setSelected(false);
				title.setText("优惠券");
				popWindow.dismiss();
				couponType = 3;
                fuHeadViewRl.setVisibility(View.GONE);
				ptrScrollView.getRefreshableView().smoothScrollTo(0, 0);
				initData();
			}
		});
		rlLiLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvDai.setSelected(false);
				tvYou.setSelected(false);
				tvLi.setSelected(true);
                tvFu.setSelected(false);
				title.setText("礼品券");
				popWindow.dismiss();
				couponType = 4;
                fuHeadViewRl.setVisibility(View.GONE);
				ptrScrollView.getRefreshableView().smoothScrollTo(0, 0);
				initData();
			}
		});

        rlFuLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tvDai.setSelected(false);
                tvYou.setSelected(false);
                tvLi.setSelected(false);
                tvFu.setSelected(true);
                title.setText("福利券");
                popWindow.dismiss();
                couponType = 5;

                // Choosing the welfare type applies the same first-time check as initView, so the
                // overview dialog can appear here as well.
                boolean isFirstShowFuOverView = PreferenceUtil.getBoolean(NewVouchersActivity.this, "isFirstShowFuOverView");
                if (!StringUtil.isEmpty("" + isFirstShowFuOverView) && !isFirstShowFuOverView) {
                    showFuVouchersOverViewDialog();
                }

                fuHeadViewRl.setVisibility(View.VISIBLE);
                ptrScrollView.getRefreshableView().smoothScrollTo(0, 0);
                initData();
            }
        });
	}

    public void showFuVouchersOverViewDialog() {
        final AlertDialog alert = new AlertDialog.Builder(NewVouchersActivity.this).create();
        alert.show();
        alert.getWindow().setContentView(R.layout.dialog_fu_over_view);
        // The layout is set to match parent after the content is set, so the overview fills the
        // screen.
        alert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        alert.getWindow().findViewById(R.id.iv_fu_over_view_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storing true stops both the initView check and the popup check from showing this
                // dialog again.
                PreferenceUtil.putBoolean(NewVouchersActivity.this, "isFirstShowFuOverView", true);
                alert.dismiss();
            }
        });
    }

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<StickyScrollView> refreshView) {
		// The success callback sees STATE_REFRESH, clears the gathered list and replaces it with
		// page 1.
		indexPage = 1;
		actionType = STATE_REFRESH;
		queryData();
	}

	/**
	 * The page number is advanced before the request; a successful response appends to the list
	 * already shown, and a failed one takes the page number back.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<StickyScrollView> refreshView) {
		indexPage += 1;
		actionType = STATE_MORE;
		queryData();
	}

	private void queryData() {
		// The customer id is turned into a string. The result arrives in the shared callback,
		// never in a return value.
		ApiClient.getInstance().getCouponList("" + AppSession.customerManager.getCustomerId(), dataType, couponType, indexPage, pageSize, callback);
	}

	/**
	 * Each instance remembers one pager position and moves the pager there when its button is
	 * clicked.
	 */
	class TabClickListener implements View.OnClickListener {
		int index = 0;

		public TabClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}

	/**
	 * Shared by every request, so it cannot tell an older response apart from a newer one. It acts
	 * on whatever actionType and dataType hold when the response arrives.
	 */
	private DataLoadCallback callback = new DataLoadCallback(this) {

		@Override
		public void onSuccess(JsonResponse response) throws Exception {
			CashAddValueCouponResult result = new CashAddValueCouponResult(response);
			// 刷新数据
			if (actionType == STATE_REFRESH) {
				indexPage = 1;
				voucherList.clear();
			}

			// The empty view is chosen before the new items are appended. A later page with no
			// items keeps the empty view off while earlier items are still listed.
			if (ListUtil.isEmpty(result.getCouponList()) && voucherList.size() == 0) {
				showEmptyView = true;
			} else {
				showEmptyView = false;
			}
			for (CashAddValueCouponModel voucherItem : result.getCouponList()) {
				voucherList.add(voucherItem);
			}

			// Turns off load-more once everything is in hand. With total 45 and pageSize 20, pages
			// 1 and 2 give 40 items and keep BOTH; page 3 brings 45 and switches to
			// PULL_FROM_START. An empty result with total 0 also matches.
			if (voucherList.size() == result.getTotal()) {
				ptrScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				ptrScrollView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			LogUtil.d(TAG, "now:" + voucherList.size());
			Intent mIntent = new Intent();
			mIntent.putExtra("incrementCouponTotal", result.getIncrementCouponTotal());
			mIntent.putExtra("couponType", couponType);
			mIntent.putExtra("expireCouponNum", result.getExpireCouponNum());
			// voucherList is an ArrayList, which is Serializable. The full gathered list goes out,
			// not just this page.
			mIntent.putExtra("voucherList", (Serializable) voucherList);
			mIntent.putExtra("showEmptyView", showEmptyView);
			// The action follows the page that was selected when the response arrived: 0 sends
			// ACTION_REFRESH_VOUCHERS and 1 sends ACTION_REFRESH_VOUCHERS_HIS.
			switch (dataType) {
			case 0:
				mIntent.setAction("ACTION_REFRESH_VOUCHERS");

				break;
			case 1:
				mIntent.setAction("ACTION_REFRESH_VOUCHERS_HIS");

				break;
			}

			sendBroadcast(mIntent);
			LogUtil.d(TAG, "indexPage:" + indexPage);
			LogUtil.d(TAG, "actionType:" + actionType);
			LogUtil.d(TAG, "couponType:" + couponType);
			LogUtil.d(TAG, "voucherList:" + voucherList.size());
			LogUtil.d(TAG, "showEmptyView:" + showEmptyView);
			// Ends the pull indicator; without this call the header or footer would keep spinning.
			ptrScrollView.onRefreshComplete();
		}

		@Override
		public void onFailure(int errorType) {
			// A failed load-more leaves its page to be asked for again.
			if (actionType == STATE_MORE) {
				indexPage -= 1;
			}
			// Shows an error toast and, like the success path, ends the pull indicator.
			ToastUtil.showErrorToast(NewVouchersActivity.this);
			ptrScrollView.onRefreshComplete();
		}
	};

	/**
	 * 顶部导航页的适配器
	 * 
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitle[position];
		}

		@Override
		public int getCount() {
			return tabTitle.length;
		}

		@Override
		public Fragment getItem(int position) {
			Bundle bundle = new Bundle();
			bundle.putInt("type", position);
			// The position, 0 or 1, is passed to the fragment as its "type" argument.
			fragments.get(position).setArguments(bundle);
			return fragments.get(position);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * On a 1080 px screen, 190 * 2 + 160 = 540, which is half the width, so the indicator
		 * moves by one tab width.
		 */
		private int tabDistance = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Slides from the old tab to the new one. Going from page 0 to page 1 on a 1080 px
			// screen animates x from 0 to 540.
			Animation animation = new TranslateAnimation(tabDistance * currIndex, tabDistance * position, 0, 0);
			currIndex = position;
			// The next query fetches current (0) or history (1) coupons for the page now showing.
			dataType = position;
			LogUtil.d(TAG, "dataType:" + dataType);
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(200);
			tab.startAnimation(animation);
			indexPage = 1;
			// Keeps the radio buttons in step when the page changes by swiping and not by a button
			// click.
			if (position == 0) {
				btnNow.setChecked(true);
				btnHistory.setChecked(false);
			} else {
				btnNow.setChecked(false);
				btnHistory.setChecked(true);
			}
			// Every page switch reloads page 1 for that page with the current couponType.
			initData();
		}

	}

}
