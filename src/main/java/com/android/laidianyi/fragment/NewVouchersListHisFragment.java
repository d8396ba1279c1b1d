/*
 * Shows a list of coupons that can no longer be used, with data that arrives by broadcast rather
 * than from a request made here. onCreateView registers for the "ACTION_REFRESH_VOUCHERS_HIS"
 * action. onReceiveBroadCast then copies the coupon type, counters, empty-view flag and coupon
 * list from the intent extras and calls initData, which switches between the empty view and the
 * list, picks an empty-state message for the type, and refreshes the adapter. Each row's layout
 * holds four coupon blocks, and the adapter shows the one that matches the coupon's type. Tapping
 * a row opens NewVouchersDetailActivity with that coupon's identifiers.
 */
package com.android.laidianyi.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.zalletix.a15300.R;
import app.zalletix.activity.NewVouchersDetailActivity;

import com.android.laidianyi.util.ImageOptions;
import com.android.laidianyi.model.CashAddValueCouponModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.base.BaseFragment;
import com.u1city.module.common.LogUtil;
import com.u1city.module.util.ListUtil;
import com.u1city.module.util.NumberUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ViewUtil;
import com.u1city.module.widget.ExactlyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券/礼品券/福利券 历史(不可用)
 * 
 */

public class NewVouchersListHisFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private String TAG = NewVouchersListHisFragment.class.getSimpleName();
    private ExactlyListView voucherHisListViewElv;
    private VoucherHisListAdapter adapter;
    private LinearLayout emptyViewLl;
    private TextView emptyView;
    /**
     * Starts from the hosting activity's "CouponType" extra in initView, and is replaced by the
     * broadcast's "couponType" extra; the two keys differ in case.
     */
    private int couponType;
    /**
     * This field and expireCouponNum are filled from the broadcast, but in this class they are
     * only written to the log.
     */
    private int incrementCouponTotal;
    private int expireCouponNum;
    /**
     * Set from the broadcast. It alone decides whether the empty view or the list is shown,
     * whatever the list's size.
     */
    private boolean showEmptyView;
    /**
     * Display options for the background image of the gift-coupon block, loaded through
     * ImageLoader.
     */
    private DisplayImageOptions goodsOptions = ImageOptions.getDisplayOptions(R.drawable.list_loading_goods2);

    /**
     * Reads the outer voucherList on every call, so replacing that list and calling
     * notifyDataSetChanged is enough to show new data.
     */
    private class VoucherHisListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null or empty list gives a count of 0, so no rows are drawn.
            return ListUtil.isEmpty(voucherList) ? 0 : voucherList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the coupon; onItemClick reads voucherList directly
            // instead of calling getItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused without a holder, so every block's views are looked up again with
            // ViewUtil.findView on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(NewVouchersListHisFragment.this.getActivity())
                        .inflate(R.layout.item_vouchers_list_used, null);
            }
            CashAddValueCouponModel coupon = voucherList.get(position);

            LinearLayout ll_dai = (LinearLayout) ViewUtil.findView(convertView, R.id.ll_dai_used);// 代金券
            LinearLayout ll_li = (LinearLayout) ViewUtil.findView(convertView, R.id.ll_li_used);// 礼品券
            LinearLayout ll_you = (LinearLayout) ViewUtil.findView(convertView, R.id.ll_you_used);// 优惠券
            LinearLayout ll_fu = (LinearLayout) ViewUtil.findView(convertView, R.id.ll_fu_used);// 福利券

            // The first switch sets block visibility from the fragment-wide couponType, and the
            // second switch, driven by the coupon's own type, overrides it. For example, with
            // couponType 0 the first switch changes nothing, and a coupon of type 4 then shows
            // only ll_li. A coupon type outside 1, 3, 4 and 5 keeps whatever the first switch or
            // the recycled row left visible.
            switch (couponType) {
                case 1:
                    ll_dai.setVisibility(View.VISIBLE);
                    ll_li.setVisibility(View.GONE);
                    ll_you.setVisibility(View.GONE);
                    ll_fu.setVisibility(View.GONE);
                    break;

                case 3:
                    ll_dai.setVisibility(View.GONE);
                    ll_li.setVisibility(View.GONE);
                    ll_you.setVisibility(View.VISIBLE);
                    ll_fu.setVisibility(View.GONE);
                    break;
                case 4:
                    ll_dai.setVisibility(View.GONE);
                    ll_li.setVisibility(View.VISIBLE);
                    ll_you.setVisibility(View.GONE);
                    ll_fu.setVisibility(View.GONE);
                    break;
                case 5:
                    ll_dai.setVisibility(View.GONE);
                    ll_li.setVisibility(View.GONE);
                    ll_you.setVisibility(View.GONE);
                    ll_fu.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
            int costomCouponType = coupon.getCouponType();
            switch (costomCouponType) {
                case 1:
                    ll_dai.setVisibility(View.VISIBLE);
                    ll_li.setVisibility(View.GONE);
                    ll_you.setVisibility(View.GONE);
                    ll_fu.setVisibility(View.GONE);
                    break;

                case 3:
                    ll_dai.setVisibility(View.GONE);
                    ll_li.setVisibility(View.GONE);
                    ll_you.setVisibility(View.VISIBLE);
                    ll_fu.setVisibility(View.GONE);
                    break;
                case 4:
                    ll_dai.setVisibility(View.GONE);
                    ll_li.setVisibility(View.VISIBLE);
                    ll_you.setVisibility(View.GONE);
                    ll_fu.setVisibility(View.GONE);
                    break;
                case 5:
                    ll_dai.setVisibility(View.GONE);
                    ll_li.setVisibility(View.GONE);
                    ll_you.setVisibility(View.GONE);
                    ll_fu.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }

            // dai
            TextView tvDaiMoney, tvDaiTime, tvDaiTag, tvDaiTitle;
            ImageView iv_status_dai;

            tvDaiMoney = (TextView) ViewUtil.findView(convertView, R.id.tv_dai_money);
            tvDaiTime = (TextView) ViewUtil.findView(convertView, R.id.tv_dai_time);
            tvDaiTag = (TextView) ViewUtil.findView(convertView, R.id.tv_dai_tag);
            tvDaiTitle = (TextView) ViewUtil.findView(convertView, R.id.tv_dai_title);
            iv_status_dai = (ImageView) ViewUtil.findView(convertView, R.id.iv_dai_status);

            // Concatenating with "" gives a non-empty string, so the amount is always written. The
            // (int) cast drops the fraction: a value of 12.5 is shown as "12".
            if (!StringUtil.isEmpty("" + coupon.getCouponValue())) {
                tvDaiMoney.setText("" + (int) coupon.getCouponValue());
            }
            // A field is only written when it is non-empty; otherwise the view keeps its layout
            // default or the text from a recycled row.
            if (!StringUtil.isEmpty(coupon.getTitle())) {
                tvDaiTitle.setText("" + coupon.getTitle());
            }
            if (!StringUtil.isEmpty(coupon.getUseCouponTerminalTips())) {
                tvDaiTag.setText("" + coupon.getUseCouponTerminalTips());
            }
            // If both times are empty, the coupon is shown as permanent. If both are set, every
            // "-" becomes ".", so "yyyy-MM-dd" is shown as "yyyy.MM.dd" and the two are joined by
            // " - ". If only one is set, the text is left unchanged.
            if (StringUtil.isEmpty(coupon.getStartTime()) && StringUtil.isEmpty(coupon.getEndTime())) {
                tvDaiTime.setText("使用期限：永久");
            } else if (!StringUtil.isEmpty(coupon.getStartTime())
                    && !StringUtil.isEmpty(coupon.getEndTime())) {
                tvDaiTime.setText(coupon.getStartTime().replace("-", ".")
                        + " - " + coupon.getEndTime().replace("-", "."));
            }

            // Status 1, 2 and 3 each select a different stamp drawable. Any other status leaves
            // the image unchanged, and the empty-string checks always pass because the status is
            // concatenated with "".
            if (!StringUtil.isEmpty("" + coupon.getStatus())
                    && coupon.getStatus() == 1) {
                iv_status_dai.setImageResource(R.drawable.img_use);
            } else if (!StringUtil.isEmpty("" + coupon.getStatus())
                    && coupon.getStatus() == 2) {
                iv_status_dai.setImageResource(R.drawable.img_overdue);
            } else if (!StringUtil.isEmpty("" + coupon.getStatus())
                    && coupon.getStatus() == 3) {
                iv_status_dai.setImageResource(R.drawable.img_failure);
            }

            // li
            TextView tvLiTitle, tvLiTag, tvLiTime;
            ImageView iv_bg_li, iv_status_li;
            tvLiTitle = (TextView) ViewUtil.findView(convertView, R.id.tv_li_title);
            tvLiTag = (TextView) ViewUtil.findView(convertView, R.id.tv_li_tag);
            tvLiTime = (TextView) ViewUtil.findView(convertView, R.id.tv_li_time);
            iv_bg_li = (ImageView) ViewUtil.findView(convertView, R.id.iv_li_pic);
            iv_status_li = (ImageView) ViewUtil.findView(convertView, R.id.iv_li_status);

            if (!StringUtil.isEmpty(coupon.getTitle())) {
                tvLiTitle.setText("" + coupon.getTitle());
            }
            if (!StringUtil.isEmpty(coupon.getUseCouponTerminalTips())) {
                tvLiTag.setText("" + coupon.getUseCouponTerminalTips());
            }

            if (StringUtil.isEmpty(coupon.getStartTime()) && StringUtil.isEmpty(coupon.getEndTime())) {
                tvLiTime.setText("使用期限：永久");
            } else if (!StringUtil.isEmpty(coupon.getStartTime())
                    && !StringUtil.isEmpty(coupon.getEndTime())) {
                tvLiTime.setText(coupon.getStartTime().replace("-", ".")
                        + " - " + coupon.getEndTime().replace("-", "."));
            }
            // Loads the coupon's backPic into iv_bg_li using goodsOptions.
            ImageLoader.getInstance().displayImage(coupon.getBackPic(), iv_bg_li, goodsOptions);

            if (!StringUtil.isEmpty("" + coupon.getStatus())
                    && coupon.getStatus() == 1) {
                iv_status_li.setImageResource(R.drawable.img_use);
            } else if (!StringUtil.isEmpty("" + coupon.getStatus())
                    && coupon.getStatus() == 2) {
                iv_status_li.setImageResource(R.drawable.img_overdue);
            } else if (!StringUtil.isEmpty("" + coupon.getStatus())
                    && coupon.getStatus() == 3) {
                iv_status_li.setImageResource(R.drawable.img_failure);
            }
            // you
            TextView tvYouTitle, tvYouTag, tvYouTime, tvYouMoney;
            ImageView iv_status_you;
            tvYouMoney = (TextView) ViewUtil.findView(convertView, R.id.tv_you_money);
            tvYouTitle = (TextView) ViewUtil.findView(convertView, R.id.tv_you_title);
            tvYouTag = (TextView) ViewUtil.findView(convertView, R.id.tv_you_tag);
            tvYouTime = (TextView) ViewUtil.findView(convertView, R.id.tv_you_time);
            iv_status_you = (ImageView) ViewUtil.findView(convertView, R.id.iv_you_status);

            if (!StringUtil.isEmpty("" + coupon.getCouponValue())) {
                tvYouMoney.setText("" + (int) coupon.getCouponValue());
            }

            if (!StringUtil.isEmpty(coupon.getTitle())) {
                tvYouTitle.setText("" + coupon.getTitle());
            }
            if (!StringUtil.isEmpty(coupon.getUseCouponTerminalTips())) {
                tvYouTag.setText("" + coupon.getUseCouponTerminalTips());
            }

            if (StringUtil.isEmpty(coupon.getStartTime()) && StringUtil.isEmpty(coupon.getEndTime())) {
                tvYouTime.setText("使用期限：永久");
            } else if (!StringUtil.isEmpty(coupon.getStartTime())
                    && !StringUtil.isEmpty(coupon.getEndTime())) {
                tvYouTime.setText(coupon.getStartTime().replace("-", ".")
                        + " - " + coupon.getEndTime().replace("-", "."));
            }

            if (!StringUtil.isEmpty("" + coupon.getStatus())
                    && coupon.getStatus() == 1) {
                iv_status_you.setImageResource(R.drawable.img_use);
            } else if (!StringUtil.isEmpty("" + coupon.getStatus())
                    && coupon.getStatus() == 2) {
                iv_status_you.setImageResource(R.drawable.img_overdue);
            } else if (!StringUtil.isEmpty("" + coupon.getStatus())
                    && coupon.getStatus() == 3) {
                iv_status_you.setImageResource(R.drawable.img_failure);
            }

            // fu
            TextView tvFuMoney, tvFuTime, tvFuTitle, tvFuTag;
            ImageView iv_status_fu;
            tvFuMoney = (TextView) ViewUtil.findView(convertView, R.id.tv_fu_money);
            tvFuTitle = (TextView) ViewUtil.findView(convertView, R.id.tv_fu_title);
            tvFuTag = (TextView) ViewUtil.findView(convertView, R.id.tv_fu_tag);
            tvFuTime = (TextView) ViewUtil.findView(convertView, R.id.tv_fu_time);
            iv_status_fu = (ImageView) ViewUtil.findView(convertView, R.id.iv_fu_status);

            if (!StringUtil.isEmpty("" + coupon.getCouponValue())) {
                tvFuMoney.setText("" + (int) coupon.getCouponValue());
            }

            if (!StringUtil.isEmpty(coupon.getTitle())) {
                tvFuTitle.setText("" + coupon.getTitle());
            }

            if (StringUtil.isEmpty(coupon.getStartTime()) && StringUtil.isEmpty(coupon.getEndTime())) {
                tvFuTime.setText("使用期限：永久");
            } else if (!StringUtil.isEmpty(coupon.getStartTime())
                    && !StringUtil.isEmpty(coupon.getEndTime())) {
                tvFuTime.setText(coupon.getStartTime().replace("-", ".")
                        + " - " + coupon.getEndTime().replace("-", "."));
            }

            if (!StringUtil.isEmpty("" + coupon.getStatus())
                    && coupon.getStatus() == 1) {
                iv_status_fu.setImageResource(R.drawable.img_use);
            } else if (!StringUtil.isEmpty("" + coupon.getStatus())
                    && coupon.getStatus() == 2) {
                iv_status_fu.setImageResource(R.drawable.img_overdue);
            } else if (!StringUtil.isEmpty("" + coupon.getStatus())
                    && coupon.getStatus() == 3) {
                iv_status_fu.setImageResource(R.drawable.img_failure);
            }

            // Builds two-coloured HTML text. For example, already 3, total 10 and shareAddValue 2
            // give gray text "已有 3/10人领取福利，每次增值" followed by "2元" in a second colour.
            if (!StringUtil.isEmpty("" + coupon.getAlreadyIncrementCoupon())
                    && !StringUtil.isEmpty("" + coupon.getTotalIncrementCoupon())) {
                tvFuTag.setText(Html.fromHtml("<font color='#999999'>已有 "
                        + coupon.getAlreadyIncrementCoupon() + "/"
                        + coupon.getTotalIncrementCoupon()
                        + "人领取福利，每次增值</font><font color='#FCC46B'>"
                        + coupon.getShareAddValue() + "元</font>"));
            }

            return convertView;
        }
    }

    /**
     * Starts as an empty list so the adapter can count rows before any broadcast arrives; each
     * broadcast replaces the list as a whole.
     */
    private List<CashAddValueCouponModel> voucherList = new ArrayList<CashAddValueCouponModel>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // "ACTION_REFRESH_VOUCHERS_HIS" is the only action added to this filter, and
        // onReceiveBroadCast checks for it again.
        IntentFilter filter = new IntentFilter();// 代表你希望得到哪些广播
        filter.addAction("ACTION_REFRESH_VOUCHERS_HIS");// 代金券
        setIntentFilter(filter);
        return super.onCreateView(inflater, container, R.layout.fragment_vouchers_list_his_new,
                false, true);
    }

    @Override
    public void initView() {
        super.initView();
        // Reads the type chosen by the hosting activity, defaulting to 0 when the extra is absent;
        // the same default is used for the broadcast's extra.
        couponType = getActivity().getIntent().getIntExtra("CouponType", 0);
        ImageView iv_empty = (ImageView) findViewById(R.id.empty_view_iv);
        iv_empty.setImageResource(R.drawable.ic_empty_vouchers);
        emptyView = (TextView) findViewById(R.id.empty_view_tv);
        emptyViewLl = (LinearLayout) findViewById(R.id.custom_empty_view);

        voucherHisListViewElv = ((ExactlyListView) findViewById(R.id.elv_voucher_his_list));
        voucherHisListViewElv.setOnItemClickListener(this);
        adapter = new VoucherHisListAdapter();
        voucherHisListViewElv.setAdapter(adapter);
        // Sets the list's height from the rows the adapter has at this moment.
        setListViewHeightBasedOnChildren(voucherHisListViewElv);
        // Makes the list non-focusable.
        voucherHisListViewElv.setFocusable(false);

    }

    @Override
    public void onReceiveBroadCast(Context context, Intent intent) {
        super.onReceiveBroadCast(context, intent);
        // Only this action updates the state; other broadcasts just reach the base-class handler.
        if ("ACTION_REFRESH_VOUCHERS_HIS".equals(intent.getAction())) {
            couponType = intent.getIntExtra("couponType", 0);
            incrementCouponTotal = intent.getIntExtra("incrementCouponTotal", 0);
            expireCouponNum = intent.getIntExtra("expireCouponNum", 0);
            showEmptyView = intent.getBooleanExtra("showEmptyView", false);
            // The whole list is taken from the serialized extra, replacing the previous one; the
            // fields above are likewise overwritten on every broadcast.
            voucherList = (List<CashAddValueCouponModel>) intent
                    .getSerializableExtra("voucherList");
            LogUtil.print(TAG, "HisincrementCouponTotal:" + incrementCouponTotal);
            LogUtil.print(TAG, "HisexpireCouponNum:" + expireCouponNum);
            LogUtil.print(TAG, "HisvoucherList:" + voucherList.size());
            // initData applies the new flag, type and list to the views.
            initData();
        }
    }

    @Override
    public void initData() {
        if (showEmptyView) {
            emptyViewLl.setVisibility(View.VISIBLE);
            voucherHisListViewElv.setVisibility(View.GONE);
        } else {
            emptyViewLl.setVisibility(View.GONE);
            voucherHisListViewElv.setVisibility(View.VISIBLE);
        }
        // Cases 0, 1, 3, 4 and 5 each set their own message; any other type keeps the previous
        // text.
        switch (couponType) {
            case 0:// 全部
                emptyView.setText("暂无相关券数据哦！");
                break;
            case 1:// 代金券
                emptyView.setText("暂无相关代金券哦！");
                break;
            case 3:// 优惠券
                emptyView.setText("暂无相关优惠券哦！");
                break;
            case 4:// 礼品券
                emptyView.setText("暂无相关礼品券哦！");
                break;
            case 5:// 福利券
                emptyView.setText("暂无相关福利券哦！");
                break;
            default:
                break;
        }
        // Redraws the rows from the current voucherList.
        adapter.notifyDataSetChanged();
    }

    @Deprecated
    @Override
    public void onRefresh() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used directly as the index into voucherList, with no header offset.
        CashAddValueCouponModel currentCoupon = voucherList.get(position);
        Intent intent = new Intent();
        intent.putExtra("couponType", currentCoupon.getCouponType());// 当前券的类型
        // The detail screen receives recordId converted to an int by NumberUtil.toInt, together
        // with the coupon code, type and usage terminal.
        intent.putExtra("recordId", NumberUtil.toInt(currentCoupon.getRecordId()));// 详情需要
        intent.putExtra("couponCode", currentCoupon.getCouponCode());// 详情需要
        intent.putExtra("useCouponTerminal", currentCoupon.getUseCouponTerminal());

        intent.setClass(getActivity(), NewVouchersDetailActivity.class);
        // Uses the base class's startActivity(Intent, boolean) overload.
        startActivity(intent, false);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 动态设置ListView的高度
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter, the height is left unchanged.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // Passing null as convertView makes the adapter inflate a new row for each
            // measurement.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There are count − 1 dividers, one between each pair of neighbouring rows.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

}
