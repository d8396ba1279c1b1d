/*
 * Hosts two voucher lists, current and history, in a ViewPager with radio-button tabs and a
 * sliding indicator image beneath them. Tab clicks only move the pager, and page changes move the
 * indicator and resync the radio buttons, so the pager decides the selected tab. The indicator
 * geometry (bmpW, offset) is computed in initView before the page-change listener is built,
 * because that listener fixes its step from them once. A ShareController created at field
 * initialisation handles sharing, and onActivityResult reloads both lists.
 */
package app.zalletix.activity;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.common.ShareController;
import com.android.laidianyi.fragment.VouchersListHisNewFragment;
import com.android.laidianyi.fragment.VouchersListNewFragment;
import com.android.laidianyi.util.GoodsNavigator;

import java.util.ArrayList;

public class FuVoucherActivity extends RealBaseActivity  implements View.OnClickListener{

	private ViewPager viewPager;
	protected RadioGroup group;

	protected RadioButton btnNow,btnHistory;
	private VouchersListNewFragment vouchersListFragment;
	private VouchersListHisNewFragment vouchersListHisFragment;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	protected FragmentManager manager;
	private MyPagerAdapter adapter;

	private String[] tabTitle = {"当前","历史"};


	protected ImageView tab;



	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// shareUtil is a field initialiser, so it already exists here. It gets the saved state
		// ahead of super.onCreate.
		shareUtil.initWeiboShare(savedInstanceState, 1);
        super.onCreate(savedInstanceState, R.layout.activity_fu_voucher, R.layout.title_default);
    }

	@Override
	public void initView() {
		super.initView();

		TextView tv_rightBtn = (TextView) findViewById(R.id.tv_rightBtn);
		tv_rightBtn.setVisibility(View.VISIBLE);
		tv_rightBtn.setBackgroundResource(R.drawable.ic_details);
		tv_rightBtn.setOnClickListener(this);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("福利券");
		tv_title.setTextSize(20);

		ImageButton ibt_back = (ImageButton) findViewById(R.id.ibt_back);
		ibt_back.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.vouchers_detail_pager);


		// Both fragments are created once and kept in fragments. The adapter always returns these
		// same instances, with position 0 current and 1 history.
		vouchersListFragment = new VouchersListNewFragment();
		vouchersListHisFragment = new VouchersListHisNewFragment();
		fragments.add(vouchersListFragment);
		fragments.add(vouchersListHisFragment);

		adapter = new MyPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);

		group = (RadioGroup)findViewById(R.id.vouchers_group);
		btnNow = (RadioButton)findViewById(R.id.vouchers_now_button);
		btnHistory = (RadioButton)findViewById(R.id.vouchers_history_button);
		btnNow.setOnClickListener(new TabClickListener(0));
		btnHistory.setOnClickListener(new TabClickListener(1));


		 /** 初始化动画*/
		tab = (ImageView) findViewById(R.id.tab_select);
		bmpW = 160;/** tab图片的宽度*/

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// offset centres a bmpW-wide indicator inside half the screen. A 1080-pixel-wide screen
		// gives (540 - 160) / 2 = 190.
		offset = (dm.widthPixels / 2 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		// The translated matrix places the indicator under the first tab before any page change.
		tab.setImageMatrix(matrix);
		viewPager.setCurrentItem(0);
        // Built after offset and bmpW are set, since the listener's tabStep is fixed when it is
        // constructed.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        setType();

	}

	/**
	 * Indicator width, its left margin within one tab, and the page the indicator currently sits
	 * on.
	 */
	private int bmpW;
	private int offset;
	private int currIndex;
	class TabClickListener implements View.OnClickListener {
		int position = 0;
		public TabClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(position);
		}
	}
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Distance between the two indicator positions, one tab width: 190 * 2 + 160 = 540 on a
		 * 1080-pixel screen.
		 */
		private int tabStep = offset * 2 + bmpW;/**页卡1 -> 页卡2偏移量*/

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
        @Override
		public void onPageSelected(int position) {
			// The start point uses currIndex before it is updated, so the slide runs from the old
			// page's slot to the new one.
			Animation animation = new TranslateAnimation(tabStep * currIndex, tabStep * position, 0, 0);
		    currIndex = position;
			animation.setFillAfter(true);/**True:图片停在动画结束位置*/
			animation.setDuration(200);
			tab.startAnimation(animation);
			// Setting both buttons explicitly keeps the radio group in step when the page changes
			// by swiping.
			if(position==0){
				btnNow.setChecked(true);
				btnHistory.setChecked(false);
			}else{
				btnNow.setChecked(false);
				btnHistory.setChecked(true);
			}
		}
    }
	public ShareController getShareUtil() {
		return shareUtil;
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		shareUtil.handleActivityResult(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibt_back:
				finishAnimation();
				break;
			case R.id.tv_rightBtn: {
				GoodsNavigator.openAgreement(this, 4, "0", null, "");
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both lists are reloaded for any request code or result code.
		vouchersListFragment.onDataPrepare(true);
		vouchersListHisFragment.onDataPrepare(true);
	}

	private class MyPagerAdapter extends FragmentPagerAdapter{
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
			Bundle b = new Bundle();
			b.putInt("type", position);
			// Each call puts the position as "type" into fresh arguments on the stored instance,
			// so the pager and setType work on the same fragment.
			fragments.get(position).setArguments(b);
			return fragments.get(position);
		}

	}
	/**
	 * Calls getItem directly, which also sets the type arguments, then casts to the concrete
	 * fragment classes. The casts rely on the order the fragments were added.
	 */
	private void setType(){
		((VouchersListNewFragment) adapter.getItem(0)).setPage(-1,0);
		((VouchersListHisNewFragment) adapter.getItem(1)).setPage(-1,0);
	}


    //*****************************************************分享专用****************************************
	ShareController shareUtil = new ShareController(this);
	int count = 0;

}
