/*
 * Shows the current customer's coupons as a pull-to-refresh list inside a tabbed host whose shared
 * header moves with the list. initView reads the coupon type from the host activity's intent,
 * wires the list and builds the explanation dialog. onDataPrepare then requests one page of 20,
 * and couponListCallback rebuilds the header rows before it passes the coupons to
 * executeOnLoadDataSuccess. The header rows are a spacer chosen by the index from setPage,
 * followed by a banner header. onGetView fills one of four card layouts for each row, and banner
 * taps, row taps and the share button open other screens or dialogs. A refresh broadcast can
 * switch couponType and page and reload in place, while scroll events go out to scrollTabHolder
 * and adjustScroll applies the host's scroll back to the list.
 */
package com.android.laidianyi.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalletix.a15300.R;
import app.zalletix.activity.FuVoucherActivity;
import app.zalletix.activity.MyInfoActivity;
import app.zalletix.activity.NewVouchersDetailActivity;
import app.zalletix.activity.OverdueVouchersActivity;
import app.zalletix.activity.NewVouchersActivity;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.util.ImageOptions;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.model.CashAddValueCouponModel;
import com.android.laidianyi.model.U1CityShareModel;
import com.android.laidianyi.response.CashAddValueCouponResult;
import com.android.laidianyi.widget.StandardCodeDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.base.BaseActivity;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.LogUtil;
import com.u1city.module.pulltorefresh.PullToRefreshListView;
import com.u1city.module.util.NumberUtil;
import com.u1city.module.util.DisplayUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ViewUtil;
import com.u1city.module.widget.BaseDialog;
import com.umeng.analytics.MobclickAgent;

public class VouchersListNewFragment extends ScrollTabHolderFragment implements View.OnClickListener {

    /**
     * Used only as the log tag in resetHolderHeader and the load callback.
     */
    public String TAG = VouchersListNewFragment.class.getSimpleName();

    /**
     * Set in initView to the base class's pullToRefreshAdapterViewBase; every header add, remove
     * and count goes through its refreshable view.
     */
    private PullToRefreshListView mListView;
    private TextView emptyView;
    /**
     * Placeholder options for the gift card picture loaded in onGetView.
     */
    private DisplayImageOptions goodsOptions = ImageOptions.getDisplayOptions(R.drawable.list_loading_goods2);

    private int fromType = 0;//1：所在页面为VouchersActivity，其他：FuVoucherActivity

    // 福利券价值布局
    private RelativeLayout valueVoucherHeadView;
    /**
     * Belongs to the fragment's own layout, while valueVoucherTips sits in the inflated list
     * header; onSuccess writes the same tip text to both.
     */
    private TextView valueVoucherHeadViewTips;
    private RelativeLayout valueVoucherLayout;
    private TextView valueVoucherTips;

    //优惠券说明弹框
    private ImageView dialogCloseView;
    private TextView dialogContentView;
    private TextView dialogTitleView;
    private Button dialogOkButton;
    /**
     * Built once in initView and reused by dialogShow for both the share-limit message and the
     * category message.
     */
    private BaseDialog dialog;

    //标准码弹框
    private StandardCodeDialog codeDialog;

    /**
     * Its text is chosen per couponType in onSuccess, and tapping it opens the expiring-coupon
     * screen.
     */
    private TextView overdueVouchersNum;

    /**
     * 优惠券类型：
     * 代金券：1 优惠券：3 礼品券：4  福利券：5
     */
    private int couponType;

    /**
     * Registers the refresh action that onReceiveBroadCast handles, and hands the filter to the
     * base class before it builds the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IntentFilter intentFilter =new IntentFilter();
        intentFilter.addAction("ACTION_REFRESH_VOUCHERS");
        setIntentFilter(intentFilter);
        return super.onCreateView(inflater, container, R.layout.fragment_vouchers_list,false, true);

    }

    @Override
    public void initView() {
        super.initView();
        // AppSession.customerManager must exist before onDataPrepare reads the customer id from
        // it.
        checkCustomerIsNull();
        //初始化优惠券类型
        Intent intent = getActivity().getIntent();
        // The activity extra uses the key "CouponType", while the refresh broadcast uses
        // "couponType". The default 0 is the all-types list, the one case where onSuccess may show
        // the welfare banner.
        couponType = intent.getIntExtra("CouponType", 0);
        fromType=intent.getIntExtra("fromType",0);

        setFooterViewBgColor(R.color.my_favor_bg_color);

        ImageView imageView = (ImageView) findViewById(R.id.empty_view_iv);
        imageView.setImageResource(R.drawable.ic_empty_vouchers);
        emptyView = (TextView) findViewById(R.id.empty_view_tv);

        valueVoucherHeadView = (RelativeLayout) findViewById(R.id.value_voucher_rl);
        valueVoucherHeadView.setOnClickListener(this);
        valueVoucherHeadViewTips = (TextView) findViewById(R.id.banner_value_voucher_tips_tv);

        // Aliases the base list so that header management and listeners here act on the same view
        // the base class loads into.
        mListView = pullToRefreshAdapterViewBase;
        initAdapter();

        mListView.setOnItemClickListener(this);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // scrollTabHolder can be null, so scroll is only forwarded when a host is
                // attached; getFragmentId tells the host which tab moved.
                if (scrollTabHolder != null)
                    scrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, getFragmentId());
            }
        });

        mListView.setOnHeaderScrollListener(new PullToRefreshListView.OnHeaderScrollListener() {

            @Override
            public void onHeaderScroll(boolean state, boolean isHeader ,int offset) {
                // Only header scrolls are forwarded, and only when a host is attached.
                if (scrollTabHolder != null && isHeader)
                    scrollTabHolder.onHeaderScroll(state, offset, getFragmentId());
            }

        });

        //弹出框设置(增值券说明弹出框)
        dialog = new BaseDialog(getActivity(), R.layout.dialog_voucher_value, R.style.dialog_common) {
            @Override
            public void initView() {
                super.initView();

                dialogCloseView = (ImageView) findViewById(R.id.dialog_close_iv);
                dialogCloseView.setOnClickListener(this);

                dialogTitleView = (TextView) findViewById(R.id.dialog_content_title_tv);

                dialogContentView = (TextView) findViewById(R.id.dialog_content_tv);

                dialogOkButton = (Button) findViewById(R.id.dialog_know_btn);
                dialogOkButton.setOnClickListener(this);

            }

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    // The close icon falls through into the button case, so both views dismiss the
                    // dialog.
                    case R.id.dialog_close_iv:

                    case R.id.dialog_know_btn:
                        dialog.dismiss();
                        break;
                }
            }
        };
        // With touches outside ignored, only the close icon or the button can dismiss the dialog.
        dialog.setCanceledOnTouchOutside(false);
        // dialogShow relies on the title, content and button fields that the dialog's initView
        // assigns, so the dialog is set up here before any row can call it.
        dialog.init();

    }

    private View headView;
    private RelativeLayout headerTopLayout;
    /**
     * Inflates a new banner header on each call and adds it below whatever spacer
     * resetHolderHeader has just added. The welfare banner starts hidden until onSuccess decides
     * whether to show it.
     */
    private void initHeadView(){
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.header_voucher_list, null);
        headerTopLayout = (RelativeLayout) headView.findViewById(R.id.header_top_rl);
        headerTopLayout.setOnClickListener(this);
        mListView.getRefreshableView().addHeaderView(headView);
        // The close icon only hides headerTopLayout. The next successful load inflates a fresh
        // header, so the top layout shows again.
        headView.findViewById(R.id.header_top_shut_iv).setOnClickListener(this); //关闭头布局
        valueVoucherTips= (TextView) headView.findViewById(R.id.banner_value_voucher_tips_tv);
        valueVoucherLayout= (RelativeLayout) headView.findViewById(R.id.value_voucher_rl);
        valueVoucherLayout.setVisibility(View.GONE);
        valueVoucherLayout.setOnClickListener(this);

        overdueVouchersNum = (TextView) headView.findViewById(R.id.tv_overdue_vouchers_num);
        overdueVouchersNum.setOnClickListener(this);

    }



    private LinearLayout commonHolderView;
    private LinearLayout placeHolderView;
    /**
     * Short spacer row with the common_header_height dimension, used for every index other than 5
     * and -1.
     */
    private void listViewAddCommonHeader() {
        commonHolderView = new LinearLayout(getActivity());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.common_header_height));
        commonHolderView.setLayoutParams(lp);
        mListView.getRefreshableView().addHeaderView(commonHolderView);
    }

    /**
     * Tall spacer row with the max_header_height dimension, used only when index is 5.
     */
    private void listViewAddHeader() {
        placeHolderView = new LinearLayout(getActivity());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.max_header_height));
        placeHolderView.setLayoutParams(lp);
        mListView.getRefreshableView().addHeaderView(placeHolderView);
    }

    /**
     * Always clears all three header rows first, so repeated calls leave at most one spacer. For
     * example, index 5 adds the tall spacer, index 0 adds the short one and index -1 adds none.
     */
    public void resetHolderHeader() {
        LogUtil.debug(TAG,"---------resetHolderHeader="+this.index+";"+this.commonHolderView+";"+this.placeHolderView);
        removeAllHolder();

        if (index!=-1) {

            if (index == 5 ) {
                listViewAddHeader();
            } else {
                listViewAddCommonHeader();
            }
        }
    }

    /**
     * When the list is empty and a spacer row is present (index not -1), the empty view is pushed
     * down by 100dp. Otherwise its padding goes back to zero, which also undoes the offset once
     * data arrives.
     */
    @Override
    protected void viewHandler() {
        super.viewHandler();

        //空布局
        if (adapter.getCount() <= 0&&index!=-1) {
            getCustomEmptyView().setPadding(0, DisplayUtil.dpToPx(getActivity(),100.0F), 0, 0);
        } else {
            getCustomEmptyView().setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Each view reference is nulled after removal, so a second call is a no-op and
     * getHeaderViewsCount matches what is really attached.
     */
    private void removeAllHolder() {
        if (commonHolderView != null) {
            mListView.getRefreshableView().removeHeaderView(commonHolderView);
            commonHolderView=null;
        }
        if (placeHolderView != null) {
            mListView.getRefreshableView().removeHeaderView(placeHolderView);
            placeHolderView=null;
        }
        if(headView!=null){
            mListView.getRefreshableView().removeHeaderView(headView);
            headView=null;
        }
    }

    /**
     * Pins list position 2 at scrollHeight pixels from the top. For example, with scrollHeight 0
     * and the first visible position at 3, the list is left where it is; with scrollHeight 0 and
     * the first visible position at 0, it jumps so that position 2 sits at the top.
     */
    @Override
    public void adjustScroll(int scrollHeight) {
        if (scrollHeight == 0 && mListView.getRefreshableView().getFirstVisiblePosition() >= 2) {
            return;
        }
        mListView.getRefreshableView().setSelectionFromTop(2, scrollHeight);
    }

    @Override
    public void onReceiveBroadCast(Context context, Intent intent) {
        super.onReceiveBroadCast(context, intent);
        // The broadcast can change couponType, the page (defaulting to 1) and fromType before it
        // reloads with isDrawDown true. notifyDataSetChanged redraws the current rows so that
        // onGetView's first switch uses the new couponType.
        if ("ACTION_REFRESH_VOUCHERS".equals(intent.getAction())) {
            couponType=intent.getIntExtra("couponType",0);
            indexPage=intent.getIntExtra("indexPage",1);
            fromType=intent.getIntExtra("fromType",0);
            onDataPrepare(true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps a list position to an adapter index by skipping the header rows that sit above the
     * coupons. With index -1, resetHolderHeader adds no placeholder, so there is one header fewer.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The rows above the coupons: the placeholder (unless index is -1) and the banner header.
        int head = mListView.getRefreshableView().getHeaderViewsCount();

        // Taps on header rows or on anything past the last coupon are ignored. For example, with 2
        // headers, position 1 gives -1 and returns early, and position 2 opens coupon 0.
        if ((position - head) < 0 || (position - head) > adapter.getCount() - 1)
            return;
        CashAddValueCouponModel coupon = (CashAddValueCouponModel) adapter.getItem(position - head);
        Intent intent = new Intent();
        intent.putExtra("couponType",coupon.getCouponType());
        // recordId is held as a string on the model and is converted with NumberUtil.toInt; the
        // other extras are passed through as they are.
        intent.putExtra("recordId", NumberUtil.toInt(coupon.getRecordId() ));
        intent.putExtra("couponCode",coupon.getCouponCode());
        intent.putExtra("useCouponTerminal",coupon.getUseCouponTerminal());
        intent.setClass(getActivity(), NewVouchersDetailActivity.class);
        startActivity(intent, false);
    }

    /**
     * Every row fills all four card blocks (dai, li, you, fu) from the same coupon, and the
     * visibility switches decide which block is seen.
     */
    @Override
    public View onGetView(final int position, View convertView, ViewGroup parents) {

        //获取对象
        final CashAddValueCouponModel coupon = (CashAddValueCouponModel)adapter.getItem(position);

        View view;
        // Reuses the recycled row when there is one; a new row is inflated without a parent.
        if (convertView == null) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.item_vouchers_list_2,
                    null);
        } else {
            view = convertView;
        }
        if (coupon != null) {
            LinearLayout lDai = ViewUtil.findView(view, R.id.ll_dai);
            LinearLayout lLi = ViewUtil.findView(view, R.id.ll_li);
            LinearLayout lYou = ViewUtil.findView(view, R.id.ll_you);
            RelativeLayout lFu = ViewUtil.findView(view,R.id.rl_fu);
            //根据优惠券类型显示对应优惠券样式
            switch (couponType) {
                case 3://优惠券
                    lDai.setVisibility(View.GONE);
                    lLi.setVisibility(View.GONE);
                    lYou.setVisibility(View.VISIBLE);
                    lFu.setVisibility(View.GONE);
                    break;
                case 1://代金券
                    lDai.setVisibility(View.VISIBLE);
                    lLi.setVisibility(View.GONE);
                    lYou.setVisibility(View.GONE);
                    lFu.setVisibility(View.GONE);
                    break;
                case 4://礼品券
                    lDai.setVisibility(View.GONE);
                    lLi.setVisibility(View.VISIBLE);
                    lYou.setVisibility(View.GONE);
                    lFu.setVisibility(View.GONE);
                    break;
                case 5://福利券
                    lDai.setVisibility(View.GONE);
                    lLi.setVisibility(View.GONE);
                    lYou.setVisibility(View.GONE);
                    lFu.setVisibility(View.VISIBLE);
                    break;
            }
            //优惠券根据真实数据类型变化
            switch (coupon.getCouponType()){
                case 3://优惠券
                    lDai.setVisibility(View.GONE);
                    lLi.setVisibility(View.GONE);
                    lYou.setVisibility(View.VISIBLE);
                    lFu.setVisibility(View.GONE);
                    break;
                case 1:
                    lDai.setVisibility(View.VISIBLE);
                    lLi.setVisibility(View.GONE);
                    lYou.setVisibility(View.GONE);
                    lFu.setVisibility(View.GONE);
                    break;
                case 4:
                    lDai.setVisibility(View.GONE);
                    lLi.setVisibility(View.VISIBLE);
                    lYou.setVisibility(View.GONE);
                    lFu.setVisibility(View.GONE);
                    break;
                case 5://福利券
                    lDai.setVisibility(View.GONE);
                    lLi.setVisibility(View.GONE);
                    lYou.setVisibility(View.GONE);
                    lFu.setVisibility(View.VISIBLE);
                    break;
            }
            //代金券
            TextView dMoney = ViewUtil.findView(view,R.id.tv_dai_money);
            TextView dTime = ViewUtil.findView(view,R.id.tv_dai_time);
            TextView dTag = ViewUtil.findView(view,R.id.tv_dai_tag);
            TextView dTitle = ViewUtil.findView(view,R.id.tv_dai_title);
            TextView dSubTitle = ViewUtil.findView(view,R.id.tv_dai_sub_title);
            ImageView coupon_from_dai = ViewUtil.findView(view, R.id.iv_dai_img);

            // couponFrom 4 shows one badge image, 6 or 7 shows another, and any other value hides
            // the badge.
            if(!StringUtil.isEmpty(""+coupon.getCouponFrom()) && coupon.getCouponFrom() == 4){
                coupon_from_dai.setImageResource(R.drawable.img_birthday);
                coupon_from_dai.setVisibility(View.VISIBLE);
            }else if(!StringUtil.isEmpty(""+coupon.getCouponFrom()) && (coupon.getCouponFrom() == 6 || coupon.getCouponFrom() == 7)){
                coupon_from_dai.setImageResource(R.drawable.img_shoppers);
                coupon_from_dai.setVisibility(View.VISIBLE);
            }else{
                coupon_from_dai.setVisibility(View.GONE);
            }

            if(!StringUtil.isEmpty(""+coupon.getCouponValue())){
                // The int cast drops any fraction, so a value of 9.5 is shown as 9.
                dMoney.setText(""+(int)coupon.getCouponValue());
            }
            if(!StringUtil.isEmpty(coupon.getTitle())){
                dTitle.setText(""+coupon.getTitle());
            }
            if(!StringUtil.isEmpty(coupon.getSubTitle())){
                dSubTitle.setVisibility(View.VISIBLE);
                dSubTitle.setText(""+coupon.getSubTitle());
            }else{
                dSubTitle.setVisibility(View.INVISIBLE);
            }
            if(!StringUtil.isEmpty(coupon.getUseCouponTerminalTips())){
                dTag.setText(""+coupon.getUseCouponTerminalTips());
            }
            // When both times are empty the card shows a permanent-term text, and when both are
            // present it shows a range. When only one is present, the text is left as it was.
            if(StringUtil.isEmpty(coupon.getStartTime()) && StringUtil.isEmpty(coupon.getEndTime())){
                dTime.setText("使用期限：永久");
            }else if(!StringUtil.isEmpty(coupon.getStartTime()) && !StringUtil.isEmpty(coupon.getEndTime())){
                // Each "-" becomes ".", so a start "a-b-c" and an end "d-e-f" show as "a.b.c -
                // d.e.f".
                dTime.setText(coupon.getStartTime().replace("-",".")+" - "+coupon.getEndTime().replace("-","."));
            }

            //礼品券
            TextView liTitle = ViewUtil.findView(view,R.id.tv_li_title);
            TextView liSubTitle = ViewUtil.findView(view,R.id.tv_li_sub_title);
            TextView liTag = ViewUtil.findView(view,R.id.tv_li_tag);
            TextView liTime = ViewUtil.findView(view,R.id.tv_li_time);
            ImageView liImage = ViewUtil.findView(view,R.id.iv_li_pic);

            if(!StringUtil.isEmpty(coupon.getTitle())){
                liTitle.setText(""+coupon.getTitle());
            }
            if(!StringUtil.isEmpty(coupon.getSubTitle())){
                liSubTitle.setVisibility(View.VISIBLE);
                liSubTitle.setText(""+coupon.getSubTitle());
            }else{
                liSubTitle.setVisibility(View.INVISIBLE);
            }
            if(!StringUtil.isEmpty(coupon.getUseCouponTerminalTips())){
                liTag.setText(coupon.getUseCouponTerminalTips());
            }
            if(StringUtil.isEmpty(coupon.getStartTime()) && StringUtil.isEmpty(coupon.getEndTime())){
                liTime.setText("使用期限：永久");
            }else if(!StringUtil.isEmpty(coupon.getStartTime()) && !StringUtil.isEmpty(coupon.getEndTime())){
                liTime.setText(coupon.getStartTime().replace("-",".")+" - "+coupon.getEndTime().replace("-","."));
            }

            // Loads the coupon's back picture into the gift card; goodsOptions supplies the
            // loading placeholder.
            ImageLoader.getInstance().displayImage(coupon.getBackPic(), liImage, goodsOptions);

            //优惠券
            TextView yMoney = ViewUtil.findView(view,R.id.tv_you_money);
            TextView yTitle = ViewUtil.findView(view,R.id.tv_you_title);
            TextView ySubTitle = ViewUtil.findView(view,R.id.tv_you_sub_title);
            TextView yTag = ViewUtil.findView(view,R.id.tv_you_tag);
            TextView yTime = ViewUtil.findView(view,R.id.tv_you_time);
            ImageView coupon_from = ViewUtil.findView(view, R.id.iv_you_img);

            // Uses the same couponFrom rule as the dai card: 4 shows one badge, 6 or 7 shows the
            // other, and anything else hides it.
            if(!StringUtil.isEmpty(""+coupon.getCouponFrom()) && coupon.getCouponFrom() == 4){
                coupon_from.setImageResource(R.drawable.img_birthday);
                coupon_from.setVisibility(View.VISIBLE);
            }else if(!StringUtil.isEmpty(""+coupon.getCouponFrom()) && (coupon.getCouponFrom() == 6 || coupon.getCouponFrom() == 7)){
                coupon_from.setImageResource(R.drawable.img_shoppers);
                coupon_from.setVisibility(View.VISIBLE);
            }else{
                coupon_from.setVisibility(View.GONE);
            }

            if(!StringUtil.isEmpty(""+coupon.getCouponValue())){
                yMoney.setText(""+(int)coupon.getCouponValue());
            }
            if(!StringUtil.isEmpty(coupon.getTitle())){
                yTitle.setText(""+coupon.getTitle());
            }
            if(!StringUtil.isEmpty(coupon.getSubTitle())){
                ySubTitle.setVisibility(View.VISIBLE);
                ySubTitle.setText(""+coupon.getSubTitle());
            }else{
                ySubTitle.setVisibility(View.INVISIBLE);
            }
            if(!StringUtil.isEmpty(coupon.getUseCouponTerminalTips())){
                yTag.setText(""+coupon.getUseCouponTerminalTips());
            }
            if(StringUtil.isEmpty(coupon.getStartTime()) && StringUtil.isEmpty(coupon.getEndTime())){
                yTime.setText("使用期限：永久");
            }else if(!StringUtil.isEmpty(coupon.getStartTime()) && !StringUtil.isEmpty(coupon.getEndTime())){
                yTime.setText(coupon.getStartTime().replace("-",".")+" - "+coupon.getEndTime().replace("-","."));
            }


            //福利券
            TextView tvReceiveCouponNums = (TextView) ViewUtil.findView(view, R.id.has_receive_nums_tv);//已有多少人领取
            TextView tvCouponSeeNum = (TextView) ViewUtil.findView(view, R.id.voucher_value_see_number_tv);//查看标准码
            TextView tvCouponTicketMoney = (TextView) ViewUtil.findView(view, R.id.voucher_ticket_money_tv);//优惠券金额
            TextView tvCouponUseLimit = (TextView) ViewUtil.findView(view, R.id.voucher_use_limit_tv);//优惠券使用限制
            final TextView tvCouponShopLimit = (TextView) ViewUtil.findView(view, R.id.voucher_shop_limit_tv);//优惠券使用范围
            TextView tvCouponLimitTime = (TextView) ViewUtil.findView(view, R.id.voucher_limit_time_tv);//优惠券时间范围
            TextView tvSeeShop = (TextView) ViewUtil.findView(view, R.id.voucher_see_shop_tv);
            RelativeLayout relativeLayoutShare = (RelativeLayout) ViewUtil.findView(view, R.id.rl_fu_share);//赠优惠
            if (coupon != null) {
                // Builds a line from the claimed count over the total claim count, then adds the
                // value each share adds.
                tvReceiveCouponNums.setText(Html.fromHtml("<font color='#FFFFFF'>已有 " + coupon.getAlreadyIncrementCoupon() + "/" + coupon.getTotalIncrementCoupon() + "人领取福利，每次增值</font><font color='#FCC46B'>" + coupon.getShareAddValue() + "元</font>"));
                // 总增值额
                String totalValue;
                // Until someone has claimed, the added total shows as "?". For example, already 0
                // gives "10 + ?元" for a coupon value of 10.
                if (coupon.getAlreadyIncrementCoupon() == 0) {
                    totalValue = "?";
                } else {
                    totalValue = coupon.getTotalIncrementValue() + "";
                }
                tvCouponTicketMoney.setText(Html.fromHtml("<font color='#FFFFFF' style='font-size:75px;'>" + (int) coupon.getCouponValue() + "</font><font color='#ffffff' style='font-size:24px;'> + </font><font color='#FAE96F' style='font-size:75px;'>" + totalValue + "</font><font color='#ffffff' style='font-size:30px'>元</font>"));
                // 设置钱数文字大小
                int textSize = tvCouponTicketMoney.getText().length();
                Spannable ss = new SpannableString(tvCouponTicketMoney.getText());
                ss.setSpan(new AbsoluteSizeSpan(37, true), 0, textSize - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(new AbsoluteSizeSpan(15, true), textSize - 1, textSize, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tvCouponTicketMoney.setText(ss);

                if (!StringUtil.isEmpty(coupon.getTitle())) {//优惠券使用限制
                    tvCouponUseLimit.setText(coupon.getTitle());
                }
                // The range line is set only when the range tips are non-empty. A non-empty
                // applicable category replaces the tips with fixed text and a right-side arrow.
                // Otherwise the arrow is cleared, so a recycled row does not carry it over.
                if (!StringUtil.isEmpty(coupon.getUseRangeTips())) {
                    if (!StringUtil.isEmpty(coupon.getApplicableCategory())) {
                        tvCouponShopLimit.setText("指定类目商品可用");
                        Drawable drawable = getResources().getDrawable(R.drawable.ic_left_arrow);
                        // setCompoundDrawables needs explicit bounds, so they are taken from the
                        // drawable's minimum size.
                        drawable.setBounds(1, 1, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        //设置图片和文字间的间距
                        tvCouponShopLimit.setCompoundDrawablePadding(10);
                        tvCouponShopLimit.setCompoundDrawables(null, null, drawable, null);
                    } else {
                        tvCouponShopLimit.setCompoundDrawables(null, null, null, null);
                        tvCouponShopLimit.setText(coupon.getUseRangeTips());
                    }

                }
                // Welfare cards use their own wording: a dotted range when both times exist, or a
                // "valid until gone" text when both are empty.
                if (!StringUtil.isEmpty(coupon.getStartTime()) && !StringUtil.isEmpty(coupon.getEndTime())) {
                    tvCouponLimitTime.setText(coupon.getStartTime().replace("-", ".") + " - " + coupon.getEndTime().replace("-", "."));
                } else if (StringUtil.isEmpty(coupon.getStartTime()) && StringUtil.isEmpty(coupon.getEndTime())) {
                    tvCouponLimitTime.setText("永久有效,兑完即止");
                }
            }

            // The code link is hidden on every row; its listener would open showCodeDialog with
            // this coupon's type and record id.
            tvCouponSeeNum.setVisibility(View.GONE);
            tvCouponSeeNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCodeDialog(coupon.getCouponType(), coupon.getRecordId());
                }
            });

            relativeLayoutShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (coupon != null) {

                        // Sharing stops once the claimed count equals the total. For example, 5 of
                        // 5 shows the limit message with no title (dialog type 0).
                        if (coupon.getAlreadyIncrementCoupon() == coupon.getTotalIncrementCoupon()) {
                            dialogShow(0, "该券分享领取次数已达上限，不能分享了哦~");
                        } else {
                            MobclickAgent.onEvent(getActivity(), "memberShareWearfareEvent");
                            String sharePic = AppSession.getShareImageUrl();
                            // Makes sure the guide model is loaded before its business name goes
                            // into the title and the summary.
                            if (AppSession.customerManager == null || AppSession.customerManager.getGuideModel() == null) {
                                AppSession.init(getActivity());
                            }
                            String title = "快来领取" + AppSession.customerManager.getGuideModel().getBusinessName() + "的优惠券吧!";
                            // The share target carries the coupon's record id so that a friend's
                            // claim can be tied to this coupon.
                            String url = "http://share.example/coupon/vacToGet?couponDetailId=" + coupon.getRecordId();
                            String content = "领取" + AppSession.customerManager.getGuideModel().getBusinessName() + "的优惠券，线下门店消费时直接抵用，赶紧来领取~";

                            U1CityShareModel shareModel = new U1CityShareModel();
                            shareModel.setTitle(title);
                            shareModel.setSummary(content);
                            shareModel.setImageurl(sharePic);
                            shareModel.setTargeturl(url);

                            String describe = "<font color='#343434'>每个好友成功领取后,该券都将获得</font><font color='#FF0000'>" + coupon.getShareAddValue() + "元</font><font color='#343434'>增值</font>";
                            // The host decides the cast (a refresh broadcast resets fromType).
                            if (getActivity() instanceof NewVouchersActivity) {
                                ((NewVouchersActivity) getActivity()).getShareUtil().shareWithTitle(shareModel, describe);
                            } else {
                                ((FuVoucherActivity) getActivity()).getShareUtil().shareWithTitle(shareModel, describe);
                            }
                        }
                    }
                }
            });

            if (!StringUtil.isEmpty(coupon.getUseCouponTerminalTips())) {
                tvSeeShop.setText(coupon.getUseCouponTerminalTips());
            }
            // The range line is hidden on every row. Its listener opens the explanation dialog
            // with a title (type 1) and the category text, but only when a category exists.
            tvCouponShopLimit.setVisibility(View.GONE);
            tvCouponShopLimit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StringUtil.isEmpty(coupon.getApplicableCategory())) {
                        dialogShow(1, coupon.getApplicableCategory());
                    }
                }
            });
        }
        return view;
    }

    @Override
    @Deprecated
    public void onRefresh() {
    }

    /**
     * isDrawDown is stored in a field because the shared callback reads it when the response
     * arrives, so the value from the latest call is the one passed on.
     */
    @Override
    public void onDataPrepare(final boolean isDrawDown) {
        this.isDrawDown = isDrawDown;

        //增值券列表接口
        ApiClient.getInstance().requestCouponList("" + AppSession.customerManager.getCustomerId(), 0,couponType, indexPage, 20, couponListCallback);

    }

    private boolean isDrawDown;
    /**
     * A single callback instance serves every request and receives this fragment as its owner.
     */
    private DataLoadCallback couponListCallback = new DataLoadCallback(this) {
        @Override
        public void onSuccess(JsonResponse response) throws Exception {

            CashAddValueCouponResult analysis=new CashAddValueCouponResult(response);

            // Each successful load rebuilds all header views. removeAllHolder inside resetHolderHeader
            // drops the placeholder and headView first, so calling initHeadView again does not
            // stack duplicate headers. The placeholder is added before headView, so it stays above
            // it.
            resetHolderHeader();
            initHeadView();
            LogUtil.info(TAG,"analysis.getIncrementCouponTotal():"+analysis.getIncrementCouponTotal());
            // A zero welfare count hides the banner. The banner shows only in the all-types list
            // (couponType 0) with a non-zero count.
            if (analysis.getIncrementCouponTotal() == 0) {
                valueVoucherLayout.setVisibility(View.GONE);
            } else {
                if (couponType==0){
                    if (analysis.getIncrementCouponTotal() != 0){
                        valueVoucherLayout.setVisibility(View.VISIBLE);
                        String valueTips = "<font color='#FFFFFF'>现有  </font><font color='#ffe401'> " + analysis.getIncrementCouponTotal() + "张 </font><font color='#FFFFFF'> 福利券哦!</font>";
                        valueVoucherTips.setText(Html.fromHtml(valueTips));
                        valueVoucherHeadViewTips.setText(Html.fromHtml(valueTips));
                    }else {
                        valueVoucherLayout.setVisibility(View.GONE);
                    }
                }else {
                    valueVoucherLayout.setVisibility(View.GONE);

                }


            }

            // The expiring-coupon link shows only in a typed list that has at least one expiring
            // coupon.
            if (analysis.getExpireCouponNum() == 0 || couponType==0) {
                // 全部优惠券无即将过期卷显示
                overdueVouchersNum.setVisibility(View.GONE);
            } else {
                // 其余显示
                overdueVouchersNum.setVisibility(View.VISIBLE);
            }

            // Sets the empty-list message for each type. Case 0 leaves the expiring text alone
            // because the link is hidden there.
            switch (couponType) {
                case 0:
                    emptyView.setText("暂无相关券数据哦！");
                    break;
                case 1:
                    emptyView.setText("暂无相关代金券哦！");
                    overdueVouchersNum.setText("你有" + analysis.getExpireCouponNum() + "张代金券即将过期");
                    break;
                case 3:
                    emptyView.setText("暂无相关优惠券哦！");
                    overdueVouchersNum.setText("你有" + analysis.getExpireCouponNum() + "张优惠券即将过期");
                    break;
                case 4:
                    emptyView.setText("暂无相关礼品券哦！");
                    overdueVouchersNum.setText("你有" + analysis.getExpireCouponNum() + "张礼品券即将过期");
                    break;
                case 5:
                    emptyView.setText("暂无相关福利券哦！");
                    overdueVouchersNum.setText("你有" + analysis.getExpireCouponNum() + "张福利券即将过期");
                    break;
            }

            // Passes the page of coupons, the server total and the pull direction to the base
            // class, which fills the adapter.
            executeOnLoadDataSuccess(analysis.getCouponList(), analysis.getTotal(), isDrawDown);
        }

        @Override
        public void onFailure(int errorType) {
            // A failed load only stops the refresh indicator; headers and rows stay as they were.
            mListView.onRefreshComplete();
        }
    };

    /**
     * 查看标准码
     *
     * @param codeType 优惠券类型
     */
    protected void showCodeDialog(int codeType, String recordId) {
        // The host activity must be a BaseActivity for this cast. Each call creates a new dialog
        // and gives it the coupon type and record id.
        codeDialog = new StandardCodeDialog((BaseActivity) getActivity());
        codeDialog.setStandCode(codeType, recordId);

    }

    // 福利券说明弹框
    private void dialogShow(int dialoType, String content) {
        // Type 0 hides the title and any other type shows it. The title text is not set here, so
        // it is whatever the layout holds.
        if (dialoType == 0) {
            dialogTitleView.setVisibility(View.GONE);
        } else {
            dialogTitleView.setVisibility(View.VISIBLE);
        }
        dialogContentView.setText(content);
        dialog.show();
    }

    @Override
    public void onClick(View view) {

        // R.id.value_voucher_rl is the id of both the fragment banner and the header banner, so
        // either one opens the welfare screen with CouponType 5.
        switch (view.getId()) {
            case R.id.value_voucher_rl:// 福利券
                Intent welfareIntent = new Intent();
                welfareIntent.setClass(getActivity(), FuVoucherActivity.class);
                welfareIntent.putExtra("CouponType", 5);
                startActivity(welfareIntent, false);
                break;

            case R.id.header_top_rl:
                startActivity(new Intent(getActivity(), MyInfoActivity.class),false);
                break;
            case R.id.header_top_shut_iv://关闭头布局的显示
                // Hides only until the next successful load inflates a new header.
                headerTopLayout.setVisibility(View.GONE);//隐藏
                break;
            case R.id.tv_overdue_vouchers_num://即将过期券
                Intent overdueVouchersIntent = new Intent();
                overdueVouchersIntent.setClass(getActivity(), OverdueVouchersActivity.class);
                // Passes the current couponType so that the expiring screen lists the same kind of
                // coupon.
                overdueVouchersIntent.putExtra("CouponType", couponType);
                startActivity(overdueVouchersIntent, false);
                break;
        }
    }

    /**
     * 检查是否登录
     */
    private void checkCustomerIsNull() {
        // Initializes the session when customerManager is missing, so later reads of the customer
        // id and guide model have an object to use.
        if (AppSession.customerManager == null) {
            AppSession.init(getActivity());

        }
    }

    /**
     * index stays 0 until setPage is called, which gives the short spacer; type is stored by
     * setPage.
     */
    private int type,index;

    /**
     * Index decides which spacer header resetHolderHeader adds (5 gets the tall spacer, -1 gets none) and
     * how many header rows onItemClick skips.
     */
    public void setPage(int index,int type) {
       this.type=type;
        this.index = index;
    }
}
