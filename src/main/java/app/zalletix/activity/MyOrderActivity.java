/*
 * Shows a user's orders in two modes picked from a two-tab title bar: online orders in a ViewPager
 * of OrderFragments with a tab strip, and in-store purchase records in a paged pull-to-refresh
 * list. initView builds the title bar, the in-store loader and the pager, then picks the mode from
 * the "order_type" extra and registers for a broadcast that moves the pager. For the in-store
 * list, DataLoader asks its data source for a page, the API answers through offLineCallBack, and
 * the parsed list goes back to the loader. On a fresh load the list header also names the store.
 * Tapping a row or its button opens the detail screen for that order.
 */
package app.zalletix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.fragment.OrderFragment;
import com.android.laidianyi.model.StoreOrderModel;
import com.u1city.module.base.U1CityAdapter;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonListParser;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.pulltorefresh.DataLoader;
import com.u1city.module.pulltorefresh.PullToRefreshListView;
import com.u1city.module.util.ListUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ViewUtil;
import com.u1city.module.widget.PagerSlidingTabStrip;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends RealBaseActivity {
    /**
     * titles and dataTypes are parallel: page i shows titles[i] and builds its fragment from
     * dataTypes[i]. getCount uses titles.length, so dataTypes must be at least as long.
     */
    private String[] titles = new String[]{"全部", "待付款", "待发货", "已发货"};
    private int[] dataTypes = new int[]{0, 1, 3, 5};
    private TextView leftTabTv;
    private TextView rightTabTv;
    private LinearLayout offLineLl;
    private PagerSlidingTabStrip onLineStrip;
    private ViewPager onLineViewPager;
    private PullToRefreshListView offLineListView;
    private DataLoader offLineDataLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_my_order, R.layout.title_double_tab_grey);
    }

    @Override
    public void onReceiveBroadCast(Context context, Intent intent) {
        super.onReceiveBroadCast(context, intent);
        // The bounds check rejects the -1 default and any index past the last page. It only moves
        // the online pager and does not switch the title bar back to online mode.
        if ("ACTION_CHANGE_ORDER_TAB".equals(intent.getAction())) {
            int position = intent.getIntExtra("EXTRA_ORDER_TAB_ID", -1);
            if (position >= 0 && position < titles.length) {
                onLineViewPager.setCurrentItem(position);
            }
        }
    }

    @Override
    public void initView() {
        super.initView();
        // toggleTab reads the strip, the pager, offLineLl and both tab views, so the three init
        // calls must run before it.
        initTitleBar();
        initDataLoader();
        initViewPage();
        initNoneDataView();
        // An order_type of 1 opens the in-store mode; any other value, including a missing extra,
        // opens the online mode.
        toggleTab(getIntent().getIntExtra("order_type", 0));
        setIntentFilter(new IntentFilter("ACTION_CHANGE_ORDER_TAB"));
    }

    private void initDataLoader() {
        offLineLl = (LinearLayout) findViewById(R.id.activity_my_order_offline_ll);
        offLineListView = (PullToRefreshListView) findViewById(R.id.activity_my_order_ptr_lv);
        // The header starts from its layout's own visibility and is made visible only after a
        // fresh load returns at least one order.
        headView = LayoutInflater.from(this).inflate(R.layout.head_off_line_order,null);
        offLineListView.getRefreshableView().addHeaderView(headView);
        offLineDataLoader = new DataLoader(this, offLineListView);
        offLineDataLoader.setEmptyViewLayout(R.layout.empty_view_custom_default);
        offLineDataLoader.setAdapter(new OffLineOrderAdapter(this));
        offLineDataLoader.setDataSource(new DataLoader.DataSource() {
            @Override
            public void onDataPrepare(boolean isCleanAll) {
                // isDrawDown is shared between the request and its response, because the callback
                // reads it to tell showData whether this page replaces the list.
                isDrawDown = isCleanAll;
                int customerId = AppSession.customerManager.getCustomerId();
                // The page index and size come from the loader itself, so paging is driven
                // entirely by DataLoader.
                ApiClient.getInstance().queryStoreOrders(customerId, offLineDataLoader.getPageIndex(), offLineDataLoader.getPageSize(), offLineCallBack);
            }
        });
        // The notice text lives inside the list header, so it is looked up in headView.
        noticeTv = (TextView) headView.findViewById(R.id.activity_my_order_notice_tv);
    }

    private View headView;
    private TextView noticeTv;
    private boolean isDrawDown;
    private DataLoadCallback offLineCallBack = new DataLoadCallback(this) {

        @Override
        public void onSuccess(JsonResponse response) {
            List<StoreOrderModel> storeOrderList = new ArrayList<>();
            try {
                JsonListParser<StoreOrderModel> parser = new JsonListParser<StoreOrderModel>();
                // When the message is empty, nothing is parsed and an empty list goes to showData.
                // If parsing throws, the catch keeps whatever list was already assigned, so
                // showData still runs.
                if (!StringUtil.isEmpty(response.getMessage())) {
                    storeOrderList = parser.parseList(response.getJsonString("storeOrderList"), StoreOrderModel.class);
                }
                if(isDrawDown&&!ListUtil.isEmpty(storeOrderList)){
                    String storeName = storeOrderList.get(0).getTmallShopName();
                    // The notice text holds 2 characters, 2 spaces and an opening quote at index
                    // 4, so the name starts at index 5. For a 3-character name, the colour range
                    // is 4 to 4+3+2 = 9, which covers both quotes and the name. The bold range is
                    // also 4 to 3+6 = 9. The name comes from the first order's TmallShopName.
                    SpannableStringBuilder builder = StringUtil.applyColor("您在  “"+storeName+"”  线下门店消费", "#ffa72d",4,4+storeName.length()+2);
                    builder = StringUtil.applyStyle(builder, 4, storeName.length() + 6);
                    noticeTv.setText(builder);
                    headView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            offLineDataLoader.showData(storeOrderList, response.getPageInfo(), isDrawDown);
        }

        @Override
        public void onFailure(int code) {
            // A failure only ends the refresh animation. The current rows and header stay as they
            // were.
            offLineListView.onRefreshComplete();
        }

    };
    /**
     * One listener serves the back button and both title tabs. The left tab selects mode 0
     * (online) and the right tab selects mode 1 (in-store).
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_ibtn:
                    finishAnimation();
                    break;
                case R.id.left_tab_tv:
                    toggleTab(0);
                    break;
                case R.id.right_tab_tv:
                    toggleTab(1);
                    break;
            }
        }
    };

    private void initNoneDataView() {
        ((ImageView) findViewById(R.id.empty_view_iv)).setImageResource(R.drawable.ic_no_order);
        ((TextView) findViewById(R.id.empty_view_tv)).setText("您还没有门店消费记录");
    }

    private void initViewPage() {
        onLineViewPager = (ViewPager) findViewById(R.id.activity_my_order_viewpager);
        // The pager holds four pages, so a limit of 4 keeps every page's fragment alive while the
        // user switches pages.
        onLineViewPager.setOffscreenPageLimit(4);
        OrderFragmentPagerAdapter adapter = new OrderFragmentPagerAdapter(getSupportFragmentManager());
        onLineViewPager.setAdapter(adapter);

        onLineStrip = (PagerSlidingTabStrip) findViewById(R.id.activity_my_order_tabstrip);
        onLineStrip.setViewPager(onLineViewPager);
        // The starting page comes from the same extra key the broadcast uses, but it has no bounds
        // check here.
        int tab = getIntent().getIntExtra("EXTRA_ORDER_TAB_ID", 0);
        onLineViewPager.setCurrentItem(tab);
    }

    private void initTitleBar() {
        leftTabTv = (TextView) findViewById(R.id.left_tab_tv);
        leftTabTv.setText("线上订单");
        leftTabTv.setOnClickListener(clickListener);
        rightTabTv = (TextView) findViewById(R.id.right_tab_tv);
        rightTabTv.setText("门店消费");
        rightTabTv.setOnClickListener(clickListener);
        findViewById(R.id.back_ibtn).setOnClickListener(clickListener);
    }

    /**
     * Mode 1 hides the online strip and pager and shows the in-store list. Any other value does
     * the reverse. The selected tab gets the "_select" background with white text, and the other
     * gets the plain background with grey text (0xFF7B7B7B).
     */
    private void toggleTab(int pos) {
        if (pos == 1) {
            onLineStrip.setVisibility(View.GONE);
            onLineViewPager.setVisibility(View.GONE);
            offLineLl.setVisibility(View.VISIBLE);
            leftTabTv.setBackgroundResource(R.drawable.brand_mytrace_title_left);
            leftTabTv.setTextColor(0xFF7B7B7B);
            rightTabTv.setBackgroundResource(R.drawable.brand_mytrace_title_right_select);
            rightTabTv.setTextColor(0xFFFFFFFF);
        } else {
            onLineStrip.setVisibility(View.VISIBLE);
            onLineViewPager.setVisibility(View.VISIBLE);
            offLineLl.setVisibility(View.GONE);
            leftTabTv.setBackgroundResource(R.drawable.brand_mytrace_title_left_select);
            leftTabTv.setTextColor(0xFFFFFFFF);
            rightTabTv.setBackgroundResource(R.drawable.brand_mytrace_title_right);
            rightTabTv.setTextColor(0xFF7B7B7B);
        }
    }

    private class OrderFragmentPagerAdapter extends FragmentPagerAdapter {

        public OrderFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for that
            // position. Each page is built from the matching entry in dataTypes.
            return OrderFragment.newInstance(dataTypes[position]);
        }

        @Override
        public int getCount() {
            return titles == null ? 0 : titles.length;
        }

    }

    private class OffLineOrderAdapter extends U1CityAdapter<StoreOrderModel> {
        private DecimalFormat df = new DecimalFormat("0.00");

        public OffLineOrderAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StoreOrderModel storeOrder = getItem(position);
            if (convertView == null) {
                // Rows are recycled. Because the position tag is rewritten on every bind, a reused
                // row opens the order it currently shows.
                convertView = inflater.inflate(R.layout.item_order_offline, null);
            }
            convertView.setTag(R.id.tag_position, position);
            convertView.setOnClickListener(actionListener);
            TextView storeNameTv = (TextView) ViewUtil.findView(convertView, R.id.item_order_offline_store_tv);
            TextView dateTv = (TextView) ViewUtil.findView(convertView, R.id.item_order_offline_date_tv);
            TextView priceTv = (TextView) ViewUtil.findView(convertView, R.id.item_order_offline_price_tv);
            Button actionBtn = (Button) ViewUtil.findView(convertView, R.id.item_order_offline_action_btn);
            StringUtil.setText(storeNameTv, storeOrder.getStoreName());
            String date = storeOrder.getTime();
            // Only the first 10 characters of the time are shown; a 19-character timestamp keeps
            // its first 10.
            dateTv.setText(date.length() > 10 ? date.substring(0, 10) : date);
            // The "0.00" pattern always prints two decimals, so 12.5 becomes "12.50".
            String priceStr = "消费金额：￥" + df.format(storeOrder.getConsumpMoney());
            // In priceStr, the yuan sign sits at index 5, after a 4-character label and a
            // full-width colon. Colouring and styling from 5 to the end cover the sign and the
            // amount.
            priceTv.setText(StringUtil.applyStyle(StringUtil.applyColorFrom(priceStr, "#ff6464", 5), 5, priceStr.length()));
            actionBtn.setTag(R.id.tag_position, position);
            actionBtn.setOnClickListener(actionListener);
            return convertView;
        }

        private View.OnClickListener actionListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both the row and its button carry the position tag, so either one opens the same
                // order's detail.
                int position = (Integer) v.getTag(R.id.tag_position);
                StoreOrderModel storeOrder = getItem(position);
                Intent intent = new Intent(MyOrderActivity.this, ConsumeDetailActivity.class);
                // This putExtra call compiles only because StoreOrderModel is Serializable or
                // Parcelable. The whole model is passed to ConsumeDetailActivity under
                // "store_order".
                intent.putExtra("store_order", storeOrder);
                startActivity(intent);
            }
        };
    }

}
