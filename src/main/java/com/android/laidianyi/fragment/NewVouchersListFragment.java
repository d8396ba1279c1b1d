/*
 * Shows the user's coupons as a list under a header, fed by refresh broadcasts rather than loading
 * data itself. initView binds the views, reads the starting coupon type from the host intent,
 * builds a message dialog and attaches the header before the adapter. Each matching broadcast
 * replaces the coupon list, counts and empty flag held in fields, then calls initData. initData
 * sets the visibility of the banner, the overdue notice and the empty state, and tells the adapter
 * to redraw. The adapter reads the shared voucherList field directly and fills one row layout with
 * four sections, showing the one that fits the coupon type; taps open other screens, the host
 * activity's share sheet or the message dialog.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalletix.a15300.R;
import app.zalletix.activity.FuVoucherActivity;
import app.zalletix.activity.MyInfoActivity;
import app.zalletix.activity.NewVouchersActivity;
import app.zalletix.activity.NewVouchersDetailActivity;
import app.zalletix.activity.OverdueVouchersActivity;

import com.android.laidianyi.util.ImageOptions;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.model.CashAddValueCouponModel;
import com.android.laidianyi.model.U1CityShareModel;
import com.android.laidianyi.widget.StandardCodeDialog;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.base.BaseActivity;
import com.u1city.module.base.BaseFragment;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.NumberUtil;
import com.u1city.module.util.ListUtil;
import com.u1city.module.util.ViewUtil;
import com.u1city.module.widget.BaseDialog;
import com.u1city.module.widget.ExactlyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NewVouchersListFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Log tag used by the debug output in onReceiveBroadCast and initData.
     */
    public String TAG = NewVouchersListFragment.class
            .getSimpleName();
    /**
     * Bound inside the dialog's own initView; dialogShow writes the title visibility and body text
     * through these views.
     */
    private ImageView dialogCloseView;
    private TextView dialogTitleView;
    private TextView dialogContentView;
    private Button dialogOkButton;
    /**
     * Message dialog for the share-limit and applicable-category notices, built once in initView
     * and reused for each message.
     */
    private BaseDialog dialog;
    /**
     * Two text views bound from the same id, one found under the fragment root and one inside the
     * header; initData writes the same tip into both.
     */
    private TextView valueVoucherTips, valueVoucherHeadViewTips;

    private VoucherListAdapter adapter;
    /**
     * Placeholder options passed to the image loader for the gift-coupon picture in each row.
     */
    private DisplayImageOptions goodsOptions = ImageOptions.getDisplayOptions(R.drawable.list_loading_goods2); // 商品图
    private TextView emptyView;
    private LinearLayout emptyViewLl;
    private TextView overdueVouchersNum;
    /**
     * Which coupon kind the list shows; 0 is the mixed list, the only type where the header banner
     * can appear and where the overdue notice never does. It is set first from the host intent,
     * then from each refresh broadcast.
     */
    private int couponType;
    /**
     * Count of soon-to-expire coupons; the overdue notice shows only when this is non-zero.
     */
    private int expireCouponNum;
    /**
     * Welfare-coupon count; zero hides the header banner.
     */
    private int incrementCouponTotal;
    /**
     * When true, initData swaps the list for the empty-state layout.
     */
    private boolean showEmptyView;
    private StandardCodeDialog codeDialog;
    private int fromType = 0;
    private RelativeLayout header_top_rl;
    private ExactlyListView voucherListElv;
    private View headView;
    /**
     * Shared by the adapter and onItemClick. Each refresh broadcast replaces the reference rather
     * than adding to it. It starts empty, so getCount returns 0 before the first broadcast.
     */
    private List<CashAddValueCouponModel> voucherList = new ArrayList<>();
    /**
     * Banner bound from the fragment root. The header holds a view with the same id, kept in
     * valueVoucherLayout, and taps on either view reach the same onClick case.
     */
    private RelativeLayout value_voucher_rl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the base view is built; onReceiveBroadCast checks for the same action string.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_REFRESH_VOUCHERS");
        setIntentFilter(filter);
        return super.onCreateView(inflater, container,
                R.layout.fragment_vouchers_list_new, false, true);
    }

    @Override
    public void initView() {
        super.initView();
        // Makes sure AppSession has a customer manager before any row or share code reads it.
        checkCustomerIsNull();
        Intent intent = getActivity().getIntent();
        // The starting type and origin come from the host intent under these capitalised keys,
        // defaulting to 0. A later broadcast overrides couponType under the lowercase key.
        couponType = intent.getIntExtra("CouponType", 0);
        fromType = intent.getIntExtra("fromType", 0);
        ((ImageView) findViewById(R.id.empty_view_iv)).setImageResource(R.drawable.ic_empty_vouchers);
        emptyView = (TextView) findViewById(R.id.empty_view_tv);
        emptyViewLl = (LinearLayout) findViewById(R.id.custom_empty_view);
        value_voucher_rl = (RelativeLayout) findViewById(R.id.value_voucher_rl);
        value_voucher_rl.setOnClickListener(this);
        valueVoucherHeadViewTips = (TextView) findViewById(R.id.banner_value_voucher_tips_tv);
        voucherListElv = (ExactlyListView) findViewById(R.id.elv_voucher_list);
        voucherListElv.setOnItemClickListener(this);
        // The close icon and the confirm button both just dismiss; touching outside does not close
        // the dialog, as set just below.
        dialog = new BaseDialog(getActivity(), R.layout.dialog_voucher_value, R.style.dialog_common) {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_close_iv:
                        dialog.dismiss();
                        break;
                    case R.id.dialog_know_btn:
                        dialog.dismiss();
                        break;
                }
            }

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
        };
        dialog.setCanceledOnTouchOutside(false);
        dialog.init();


        headView = LayoutInflater.from(getActivity()).inflate(R.layout.header_voucher_list, null);
        header_top_rl = (RelativeLayout) headView.findViewById(R.id.header_top_rl);
        header_top_rl.setOnClickListener(this);
        // The header is added before setAdapter, which older platform releases require. It takes
        // list position 0, so every coupon row sits one position after its index in voucherList.
        voucherListElv.addHeaderView(headView);
        adapter = new VoucherListAdapter();
        voucherListElv.setAdapter(adapter);
        // Runs here while there are no coupons yet. Because a header is attached, the list's
        // adapter is the header-wrapping one, so the measured total covers the header as well.
        setListViewHeightBasedOnChildren(voucherListElv);
        voucherListElv.setFocusable(false);

        // The close icon hides only the top strip of the header, not the whole header.
        headView.findViewById(R.id.header_top_shut_iv).setOnClickListener(this);

        valueVoucherTips = (TextView) headView.findViewById(R.id.banner_value_voucher_tips_tv);
        // Starts hidden and shares the click handler of the root-level banner.
        valueVoucherLayout = (RelativeLayout) headView.findViewById(R.id.value_voucher_rl);
        valueVoucherLayout.setVisibility(View.GONE);
        valueVoucherLayout.setOnClickListener(this);

        // Tapping the overdue notice opens the overdue list for the current couponType.
        overdueVouchersNum = (TextView) headView.findViewById(R.id.tv_overdue_vouchers_num);
        overdueVouchersNum.setOnClickListener(this);
    }

    @Override
    public void onReceiveBroadCast(Context context, Intent intent) {
        super.onReceiveBroadCast(context, intent);
        // Refresh requests without a list (from the Me tab or the grab screen) are for the other
        // coupon lists; this one is fed only by its host's loads.
        if ("ACTION_REFRESH_VOUCHERS".equals(intent.getAction()) && intent.hasExtra("voucherList")) {
            // Unlike the host intent, the broadcast uses the lowercase couponType key. The list is
            // cast from the serializable extra and its reference replaces the field, so the
            // adapter sees the new data once initData calls notifyDataSetChanged.
            couponType = intent.getIntExtra("couponType", 0);
            incrementCouponTotal = intent.getIntExtra("incrementCouponTotal", 0);
            expireCouponNum = intent.getIntExtra("expireCouponNum", 0);
            showEmptyView = intent.getBooleanExtra("showEmptyView", false);
            voucherList = (List<CashAddValueCouponModel>) intent.getSerializableExtra("voucherList");
            com.u1city.module.common.LogUtil.debug(TAG, "incrementCouponTotal:" + incrementCouponTotal);
            com.u1city.module.common.LogUtil.debug(TAG, "expireCouponNum:" + expireCouponNum);
            com.u1city.module.common.LogUtil.debug(TAG, "voucherList:" + voucherList.size());
            initData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position 0 is the header, so coupon rows start at 1 and map to index position - 1.
        // Tapping the first coupon gives position 1 and index 0; anything outside the list is
        // ignored.
        if (position < 1 || position - 1 >= voucherList.size()) return;
        CashAddValueCouponModel model = voucherList.get(position - 1);
        Intent intent = new Intent();
        // The detail screen receives the coupon's own type, its record id converted to int, its
        // code and its usage-terminal value.
        intent.putExtra("couponType", model.getCouponType());
        intent.putExtra("recordId", NumberUtil.toInt(model.getRecordId()));
        intent.putExtra("couponCode", model.getCouponCode());
        intent.putExtra("useCouponTerminal", model.getUseCouponTerminal());
        intent.setClass(getActivity(), NewVouchersDetailActivity.class);
        startActivity(intent, false);
    }

    @Override
    public void initData() {
        com.u1city.module.common.LogUtil.debug(TAG, "couponType:" + couponType);

        // The empty layout and the list are never visible together.
        if (showEmptyView) {
            emptyViewLl.setVisibility(View.VISIBLE);
            voucherListElv.setVisibility(View.GONE);
        } else {
            emptyViewLl.setVisibility(View.GONE);
            voucherListElv.setVisibility(View.VISIBLE);
        }

        // The header banner shows only when the welfare count is non-zero and the list is the
        // mixed type 0. For example, a count of 3 with couponType 1 hides it.
        if (incrementCouponTotal == 0) {
            valueVoucherLayout.setVisibility(View.GONE);
        } else {
            if (couponType == 0) {
                valueVoucherLayout.setVisibility(View.VISIBLE);
                // The count is wrapped in a highlighted font tag between two white spans before
                // Html.fromHtml renders it.
                String tips = "<font color='#FFFFFF'>现有  </font><font color='#ffe401'> " + incrementCouponTotal +
                        "张 </font><font color='#FFFFFF'> 福利券哦!</font>";
                valueVoucherTips.setText(Html.fromHtml(tips));
                valueVoucherHeadViewTips.setText(Html.fromHtml(tips));
            } else {
                valueVoucherLayout.setVisibility(View.GONE);
            }
        }

        // The overdue notice needs both a non-zero count and a typed list, so type 0 always hides
        // it.
        if (expireCouponNum == 0 || couponType == 0) {
            overdueVouchersNum.setVisibility(View.GONE);
        } else {
            overdueVouchersNum.setVisibility(View.VISIBLE);
        }
        // The root-level banner shows for type 0 regardless of the welfare count. Each listed type
        // also picks its own empty-state label, and types 1, 3, 4 and 5 put the count into the
        // overdue sentence. Any other value leaves these views as they were.
        switch (couponType) {
            case 0:
                value_voucher_rl.setVisibility(View.VISIBLE);
                emptyView.setText("暂无相关券数据哦！");
                break;
            case 1:
                value_voucher_rl.setVisibility(View.GONE);
                emptyView.setText("暂无相关代金券哦！");
                overdueVouchersNum.setText("你有" + expireCouponNum + "张代金券即将过期");
                break;
            case 3:
                value_voucher_rl.setVisibility(View.GONE);
                emptyView.setText("暂无相关优惠券哦！");
                overdueVouchersNum.setText("你有" + expireCouponNum + "张优惠券即将过期");
                break;
            case 4:
                value_voucher_rl.setVisibility(View.GONE);
                emptyView.setText("暂无相关礼品券哦！");
                overdueVouchersNum.setText("你有" + expireCouponNum + "张礼品券即将过期");
                break;
            case 5:
                value_voucher_rl.setVisibility(View.GONE);
                emptyView.setText("暂无相关福利券哦！");
                overdueVouchersNum.setText("你有" + expireCouponNum + "张福利券即将过期");
                break;
        }

        // The adapter reads voucherList on every call, so this redraws from the list stored by the
        // latest broadcast.
        adapter.notifyDataSetChanged();
    }


    /**
     * Does nothing; data arrives through onReceiveBroadCast.
     */
    @Override
    @Deprecated
    public void onRefresh() {
    }

    /**
     * Creates a fresh StandardCodeDialog on each call, replacing the one held in codeDialog, and
     * hands it the coupon type and record id.
     */
    protected void showCodeDialog(int couponType, String cashCouponDetailId) {
        codeDialog = new StandardCodeDialog((BaseActivity) getActivity());
        codeDialog.setStandCode(couponType, cashCouponDetailId);
    }


    /**
     * Type 0 hides the title and shows only the body, as for the share-limit notice. Any other
     * type shows the title above the body, as for the applicable-category text.
     */
    private void dialogShow(int type, String content) {
        if (type == 0) {
            dialogTitleView.setVisibility(View.GONE);
        } else {
            dialogTitleView.setVisibility(View.VISIBLE);
        }
        dialogContentView.setText(content);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_top_rl:
                startActivity(new Intent(getActivity(), MyInfoActivity.class), false);
                break;
            case R.id.header_top_shut_iv:
                header_top_rl.setVisibility(View.GONE);
                break;
            // The root banner and the header banner share this id, so either one opens the welfare
            // list with CouponType 5.
            case R.id.value_voucher_rl:
                Intent intent = new Intent();
                intent.setClass(getActivity(), FuVoucherActivity.class);
                intent.putExtra("CouponType", 5);
                startActivity(intent, false);
                break;
            case R.id.tv_overdue_vouchers_num:
                Intent intent1 = new Intent();
                intent1.setClass(getActivity(), OverdueVouchersActivity.class);
                intent1.putExtra("CouponType", couponType);
                startActivity(intent1, false);
                break;

            default:
                break;
        }
    }

    /**
     * Row source for the list. It holds no data of its own and reads the fragment's voucherList
     * and couponType on every call.
     */
    private class VoucherListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null or empty list counts as no rows.
            return ListUtil.isEmpty(voucherList) ? 0 : voucherList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the coupon; onItemClick reads voucherList itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Positions here exclude the header, so they index voucherList directly.
            final CashAddValueCouponModel coupon = voucherList.get(position);
            View view = null;

            // Reuses a recycled row when one is given; any view this method does not set keeps
            // whatever the row showed before.
            if (convertView == null) {
                view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_vouchers_list_2, null);
            } else {
                view = convertView;
            }
            if (coupon != null) {
                LinearLayout ll_dai = ViewUtil.findView(view, R.id.ll_dai);
                LinearLayout ll_li = ViewUtil.findView(view, R.id.ll_li);
                LinearLayout ll_you = ViewUtil.findView(view, R.id.ll_you);
                RelativeLayout rl_fu = ViewUtil.findView(view, R.id.rl_fu);

                // The list type picks the visible section first, then the coupon's own type
                // overrides it. For example, in the mixed list (0) the first switch does nothing
                // and a type-4 coupon shows the gift section. If neither value is 1, 3, 4 or 5,
                // the sections keep their prior visibility.
                switch (couponType) {
                    case 1:
                        ll_dai.setVisibility(View.VISIBLE);
                        ll_li.setVisibility(View.GONE);
                        ll_you.setVisibility(View.GONE);
                        rl_fu.setVisibility(View.GONE);
                        break;
                    case 3:
                        ll_dai.setVisibility(View.GONE);
                        ll_li.setVisibility(View.GONE);
                        ll_you.setVisibility(View.VISIBLE);
                        rl_fu.setVisibility(View.GONE);
                        break;
                    case 4:
                        ll_dai.setVisibility(View.GONE);
                        ll_li.setVisibility(View.VISIBLE);
                        ll_you.setVisibility(View.GONE);
                        rl_fu.setVisibility(View.GONE);
                        break;
                    case 5:
                        ll_dai.setVisibility(View.GONE);
                        ll_li.setVisibility(View.GONE);
                        ll_you.setVisibility(View.GONE);
                        rl_fu.setVisibility(View.VISIBLE);
                        break;
                }
                switch (coupon.getCouponType()) {
                    case 1:
                        ll_dai.setVisibility(View.VISIBLE);
                        ll_li.setVisibility(View.GONE);
                        ll_you.setVisibility(View.GONE);
                        rl_fu.setVisibility(View.GONE);
                        break;
                    case 3:
                        ll_dai.setVisibility(View.GONE);
                        ll_li.setVisibility(View.GONE);
                        ll_you.setVisibility(View.VISIBLE);
                        rl_fu.setVisibility(View.GONE);
                        break;
                    case 4:
                        ll_dai.setVisibility(View.GONE);
                        ll_li.setVisibility(View.VISIBLE);
                        ll_you.setVisibility(View.GONE);
                        rl_fu.setVisibility(View.GONE);
                        break;
                    case 5:
                        ll_dai.setVisibility(View.GONE);
                        ll_li.setVisibility(View.GONE);
                        ll_you.setVisibility(View.GONE);
                        rl_fu.setVisibility(View.VISIBLE);
                        break;
                }

                // Cash-coupon section. The badge shows the birthday image for source 4 and the
                // shopper image for sources 6 and 7; for any other source it is hidden.
                TextView tv_dai_money = ViewUtil.findView(view, R.id.tv_dai_money);
                TextView tv_dai_time = ViewUtil.findView(view, R.id.tv_dai_time);
                TextView tv_dai_tag = ViewUtil.findView(view, R.id.tv_dai_tag);
                TextView tv_dai_title = ViewUtil.findView(view, R.id.tv_dai_title);
                TextView tv_dai_sub_title = ViewUtil.findView(view, R.id.tv_dai_sub_title);
                ImageView iv_dai_img = ViewUtil.findView(view, R.id.iv_dai_img);
                if (!StringUtil.isEmpty(coupon.getCouponFrom() + "")) {
                    if (coupon.getCouponFrom() == 4) {
                        iv_dai_img.setImageResource(R.drawable.img_birthday);
                        iv_dai_img.setVisibility(View.VISIBLE);
                    } else if (coupon.getCouponFrom() == 6 || coupon.getCouponFrom() == 7) {
                        iv_dai_img.setImageResource(R.drawable.img_shoppers);
                        iv_dai_img.setVisibility(View.VISIBLE);
                    } else {
                        iv_dai_img.setVisibility(View.GONE);
                    }
                } else {
                    iv_dai_img.setVisibility(View.GONE);
                }
                // The value is cast to int, so any fractional part is dropped; 12.5 shows as 12.
                if (!StringUtil.isEmpty(coupon.getCouponValue() + "")) {
                    tv_dai_money.setText((int) coupon.getCouponValue() + "");
                }

                if (!StringUtil.isEmpty(coupon.getTitle())) {
                    tv_dai_title.setText(coupon.getTitle() + "");
                }
                if (!StringUtil.isEmpty(coupon.getSubTitle())) {
                    tv_dai_sub_title.setVisibility(View.VISIBLE);
                    tv_dai_sub_title.setText(coupon.getSubTitle() + "");
                } else {
                    tv_dai_sub_title.setVisibility(View.INVISIBLE);
                }
                if (!StringUtil.isEmpty(coupon.getUseCouponTerminalTips())) {
                    tv_dai_tag.setText(coupon.getUseCouponTerminalTips() + "");
                }

                // If both dates are empty, the coupon has no expiry. If both are set, the text
                // reads start - end with hyphens turned into dots. If only one is set, the text is
                // left unchanged.
                if (StringUtil.isEmpty(coupon.getStartTime()) && StringUtil.isEmpty(coupon.getEndTime())) {
                    tv_dai_time.setText("使用期限：永久");
                } else if(!StringUtil.isEmpty(coupon.getStartTime()) && !StringUtil.isEmpty(coupon.getEndTime())){
                    tv_dai_time.setText(coupon.getStartTime().replace("-", ".") + " - " + coupon.getEndTime().replace("-", "."));
                }

                // Gift-coupon section: the same title, subtitle, terminal-tag and date rules, plus
                // the background picture loaded with the placeholder options.
                TextView tv_li_title = ViewUtil.findView(view, R.id.tv_li_title);
                TextView tv_li_sub_title = ViewUtil.findView(view, R.id.tv_li_sub_title);
                TextView tv_li_tag = ViewUtil.findView(view, R.id.tv_li_tag);
                TextView tv_li_time = ViewUtil.findView(view, R.id.tv_li_time);
                RoundedImageView iv_li_pic = ViewUtil.findView(view, R.id.iv_li_pic);
                if (!StringUtil.isEmpty(coupon.getTitle())) {
                    tv_li_title.setText(coupon.getTitle() + "");
                }
                if (!StringUtil.isEmpty(coupon.getSubTitle())) {
                    tv_li_sub_title.setVisibility(View.VISIBLE);
                    tv_li_sub_title.setText(coupon.getSubTitle() + "");
                } else {
                    tv_li_sub_title.setVisibility(View.INVISIBLE);
                }
                if (!StringUtil.isEmpty(coupon.getUseCouponTerminalTips())) {
                    tv_li_tag.setText(coupon.getUseCouponTerminalTips());
                }
                if (StringUtil.isEmpty(coupon.getStartTime()) && StringUtil.isEmpty(coupon.getEndTime())) {
                    tv_li_time.setText("使用期限：永久");
                } else if(!StringUtil.isEmpty(coupon.getStartTime()) && !StringUtil.isEmpty(coupon.getEndTime())) {
                    tv_li_time.setText(coupon.getStartTime().replace("-", ".") + " - " + coupon.getEndTime().replace("-", "."));
                }
                ImageLoader.getInstance().displayImage(coupon.getBackPic(), iv_li_pic, goodsOptions);

                // Discount-coupon section, filled with the same badge, value, text and date rules
                // as the cash section.
                TextView tv_you_money = ViewUtil.findView(view, R.id.tv_you_money);
                TextView tv_you_title = ViewUtil.findView(view, R.id.tv_you_title);
                TextView tv_you_sub_title = ViewUtil.findView(view, R.id.tv_you_sub_title);
                TextView tv_you_tag = ViewUtil.findView(view, R.id.tv_you_tag);
                TextView tv_you_time = ViewUtil.findView(view, R.id.tv_you_time);
                ImageView iv_you_img = ViewUtil.findView(view, R.id.iv_you_img);
                if (!StringUtil.isEmpty(coupon.getCouponFrom() + "")) {
                    if (coupon.getCouponFrom() == 4) {
                        iv_you_img.setImageResource(R.drawable.img_birthday);
                        iv_you_img.setVisibility(View.VISIBLE);
                    } else if (coupon.getCouponFrom() == 6 || coupon.getCouponFrom() == 7) {
                        iv_you_img.setImageResource(R.drawable.img_shoppers);
                        iv_you_img.setVisibility(View.VISIBLE);
                    } else {
                        iv_you_img.setVisibility(View.GONE);
                    }
                } else {
                    iv_you_img.setVisibility(View.GONE);
                }
                if (!StringUtil.isEmpty(coupon.getCouponValue() + "")) {
                    tv_you_money.setText((int) coupon.getCouponValue() + "");
                }

                if (!StringUtil.isEmpty(coupon.getTitle())) {
                    tv_you_title.setText(coupon.getTitle() + "");
                }

                if (!StringUtil.isEmpty(coupon.getSubTitle())) {
                    tv_you_sub_title.setVisibility(View.VISIBLE);
                    tv_you_sub_title.setText(coupon.getSubTitle() + "");
                } else {
                    tv_you_sub_title.setVisibility(View.INVISIBLE);
                }

                if (!StringUtil.isEmpty(coupon.getUseCouponTerminalTips())) {
                    tv_you_tag.setText(coupon.getUseCouponTerminalTips() + "");
                }

                if (StringUtil.isEmpty(coupon.getStartTime()) && StringUtil.isEmpty(coupon.getEndTime())) {
                    tv_you_time.setText("使用期限：永久");
                } else if(!StringUtil.isEmpty(coupon.getStartTime()) && !StringUtil.isEmpty(coupon.getEndTime())) {
                    tv_you_time.setText(coupon.getStartTime().replace("-", ".") + " - " + coupon.getEndTime().replace("-", "."));
                }


                // Welfare section: shows the claims so far over the total, the value each claim
                // adds, and the base value plus the accrued extra.
                TextView has_receive_nums_tv = ViewUtil.findView(view, R.id.has_receive_nums_tv);
                TextView voucher_value_see_number_tv = ViewUtil.findView(view, R.id.voucher_value_see_number_tv);
                TextView voucher_ticket_money_tv = ViewUtil.findView(view, R.id.voucher_ticket_money_tv);
                TextView voucher_use_limit_tv = ViewUtil.findView(view, R.id.voucher_use_limit_tv);
                TextView voucher_shop_limit_tv = ViewUtil.findView(view, R.id.voucher_shop_limit_tv);
                TextView voucher_limit_time_tv = ViewUtil.findView(view, R.id.voucher_limit_time_tv);
                TextView voucher_see_shop_tv = ViewUtil.findView(view, R.id.voucher_see_shop_tv);
                RelativeLayout rl_fu_share = ViewUtil.findView(view, R.id.rl_fu_share);
                //已有4/10人领取，每次增值2元
                if (coupon != null) {
                    has_receive_nums_tv.setText(Html.fromHtml("<font color='#FFFFFF'>已有 " +
                            coupon.getAlreadyIncrementCoupon() + "/" + coupon.getTotalIncrementCoupon() +
                            "人领取福利，每次增值</font><font color='#FCC46B'>"+coupon.getShareAddValue()+"元</font>"));
                    // Before anyone has claimed, the extra shows as a question mark instead of the
                    // total added value.
                    String money = (coupon.getAlreadyIncrementCoupon() == 0) ? "?" : coupon.getTotalIncrementValue() + "";

                    String amount =
                            "<font color='#FFFFFF' style='font-size:75px;'>" +
                                    (int)coupon.getCouponValue() +
                                    "</font>" +
                                    "<font color='#ffffff' style='font-size:24px;'> + </font>" +
                                    "<font color='#FAE96F' style='font-size:75px;'>" +
                                    money + "</font>" +
                                    "<font color='#ffffff' style='font-size:30px'>元</font>";

                    voucher_ticket_money_tv.setText(Html.fromHtml(amount));
                    // After rendering, every character except the last is resized to 37dip and the
                    // final yuan sign to 15dip. For example, value 10 with no claims renders 10 +
                    // ?元 with length 7, so characters 0 to 6 get 37 and 6 to 7 gets 15.
                    int length = voucher_ticket_money_tv.getText().length();
                    Spannable spanText = new SpannableString(voucher_ticket_money_tv.getText());

                    spanText.setSpan(new AbsoluteSizeSpan(37, true), 0, length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   // 第一个参数是字号大小
                    spanText.setSpan(new AbsoluteSizeSpan(15, true), length - 1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   // 第二个参数boolean dip，如果为true，表示前面的字号的大小单位是dip，否则是像素，

                    voucher_ticket_money_tv.setText(spanText);

                    if (!StringUtil.isEmpty(coupon.getTitle())) {
                        voucher_use_limit_tv.setText(coupon.getTitle());
                    }

                    // Applies only when there is a usage-range tip. With an applicable category,
                    // the line gets fixed text and a trailing arrow; otherwise it shows the tip
                    // itself with any earlier arrow removed.
                    if (!StringUtil.isEmpty(coupon.getUseRangeTips())) { // 显示特殊可用商品
                        if (!StringUtil.isEmpty(coupon.getApplicableCategory())) {
                            voucher_shop_limit_tv.setText("指定类目商品可用");
                            Drawable nav_up = getResources().getDrawable(R.drawable.ic_left_arrow);
                            // The bounds run from 1,1 to the drawable's minimum width and height,
                            // because setCompoundDrawables draws nothing without bounds.
                            nav_up.setBounds(1, 1, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                            voucher_shop_limit_tv.setCompoundDrawablePadding(10);
                            voucher_shop_limit_tv.setCompoundDrawables(null, null, nav_up, null);
                        } else {
                            voucher_shop_limit_tv.setCompoundDrawables(null, null, null, null);
                            voucher_shop_limit_tv.setText(coupon.getUseRangeTips());
                        }
                    }

                    // Same date rule as the other sections, except that with no dates the text
                    // says the coupon is permanent until used up.
                    if (!StringUtil.isEmpty(coupon.getStartTime()) && !StringUtil.isEmpty(coupon.getEndTime())) {
                        voucher_limit_time_tv.setText(coupon.getStartTime().replace("-", ".") + " - " + coupon.getEndTime().replace("-", "."));
                    } else if (StringUtil.isEmpty(coupon.getStartTime()) && StringUtil.isEmpty(coupon.getEndTime())) {
                        voucher_limit_time_tv.setText("永久有效,兑完即止");
                    }
                }

                // The see-code link is hidden on every row; its click would open the code dialog
                // for this coupon.
                voucher_value_see_number_tv.setVisibility(View.GONE);
                voucher_value_see_number_tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCodeDialog(coupon.getCouponType(), coupon.getRecordId());
                    }
                });

                // Sharing is refused once the claims reach the total. Otherwise an analytics event
                // is logged and a share card is built from the business name and the record id.
                rl_fu_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (coupon != null) {
                            if (coupon.getAlreadyIncrementCoupon() == coupon.getTotalIncrementCoupon()) {
                                dialogShow(0, "该券分享领取次数已达上限，不能分享了哦~");
                            } else {
                                MobclickAgent.onEvent(getActivity(), "memberShareWearfareEvent");
                                String imageurl = AppSession.getShareImageUrl();
                                // AppSession is re-initialised if either the customer manager or
                                // its guide model is missing, because the title and summary read
                                // the business name from it.
                                if (AppSession.customerManager == null || AppSession.customerManager.getGuideModel() == null) {
                                    AppSession.init(getActivity());
                                }
                                String title = "快来领取" + AppSession.customerManager.getGuideModel().getBusinessName() + "的优惠券吧!";
                                String targetUrl = "http://share.example/coupon/vacToGet?couponDetailId=" + coupon.getRecordId();
                                String summary = "领取" + AppSession.customerManager.getGuideModel().getBusinessName() + "的优惠券，线下门店消费时直接抵用，赶紧来领取~";
                                U1CityShareModel model = new U1CityShareModel();
                                model.setTitle(title);
                                model.setSummary(summary);
                                model.setImageurl(imageurl);
                                model.setTargeturl(targetUrl);
                                // Message text for the share sheet, naming the value each friend's
                                // claim adds. The host must be one of the two activities below;
                                // any other host fails the cast.
                                String desc = "<font color='#343434'>每个好友成功领取后,该券都将获得</font><font color='#FF0000'>" + coupon.getShareAddValue() + "元</font><font color='#343434'>增值</font>";
                                // The host decides the cast: the Home and Me entries other than
                                // welfare open My coupons without fromType.
                                if (getActivity() instanceof NewVouchersActivity) {
                                    ((NewVouchersActivity)getActivity()).getShareUtil().shareWithTitle(model, desc);
                                }else{
                                    ((FuVoucherActivity)getActivity()).getShareUtil().shareWithTitle(model, desc);
                                }
                            }
                        }
                    }
                });
                // The welfare section's shop line reuses the usage-terminal tip.
                if (!StringUtil.isEmpty(coupon.getUseCouponTerminalTips())) {
                    voucher_see_shop_tv.setText(coupon.getUseCouponTerminalTips());
                }
                // 查看可用商品
                voucher_shop_limit_tv.setVisibility(View.GONE);
                // Tapping the range line opens the dialog with its title shown and the applicable
                // category as body; without a category the tap does nothing.
                voucher_shop_limit_tv.setOnClickListener(new OnClickListener() {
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
    }


    /**
     * Initialises AppSession only when no customer manager exists yet; an existing one is left
     * alone.
     */
    private void checkCustomerIsNull() {
        if (AppSession.customerManager == null) {
            AppSession.init(getActivity());
        }
    }

    /**
     * Sums each adapter row's height, measured without constraints, plus the dividers between
     * rows, and writes the result as the list's fixed height. A null adapter leaves the height
     * unchanged.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There is one divider fewer than rows; 3 rows of 100 px with a 2 px divider give 300 + 2
        // × 2 = 304. A header alone of 120 px gives 120 + divider × 0 = 120.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Header copy of the welfare banner; initData shows it only for a non-zero welfare count in
     * the mixed list.
     */
    private RelativeLayout valueVoucherLayout;
}
