/*
 * Builds the member "me" screen. It requests the customer's mine-info from ApiClient, or uses the
 * copy cached in CustomerStore when there is no network, and fills the profile, wallet, coupon and
 * order-badge views from the parsed NewCustomerMineInfoModel. getData is called from initData,
 * from onResume and from refresh broadcasts, and the response flows through standardCallback into
 * loadMineInfo. loadMineInfo also caches the raw JSON and compares the VIP level with a stored
 * preference to decide whether to fetch level gifts and show a level-up dialog. Clicks open the
 * matching activities, the share sheet or a reused member-code dialog, while cart broadcasts only
 * redraw the cart badge. AppSession.customerManager is the shared state read throughout, and
 * several steps are skipped while it is null.
 */
package com.android.laidianyi.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalletix.a15300.App;
import app.zalletix.a15300.R;
import app.zalletix.activity.IntegralExchangeActivity;
import app.zalletix.activity.MainActivity;
import app.zalletix.activity.MyFavorActivity;
import app.zalletix.activity.MyInfoActivity;
import app.zalletix.activity.MyOrderActivity;
import app.zalletix.activity.MyPrivilegeActivity;
import app.zalletix.activity.MyWalletActivity;
import app.zalletix.activity.ReimbursedActivity;
import app.zalletix.activity.SettingActivity;
import app.zalletix.activity.SystemMsgActivity;
import app.zalletix.activity.NewVouchersActivity;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.util.GoodsNavigator;
import com.android.laidianyi.util.ImageOptions;
import com.android.laidianyi.util.StoreIdSaver;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.common.CartCountUpdater;
import com.android.laidianyi.common.CustomerStore;
import com.android.laidianyi.common.MemberLevelUpDialog;
import com.android.laidianyi.model.GiftModel;
import com.android.laidianyi.model.NewCustomerMineInfoModel;
import com.android.laidianyi.model.U1CityShareModel;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.base.BaseActivity;
import com.u1city.module.base.BaseFragment;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonListParser;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.JsonResponseCallback;
import com.u1city.module.common.LogUtil;
import com.u1city.module.util.NumberUtil;
import com.u1city.module.util.DisplayUtil;
import com.u1city.module.util.NetworkUtil;
import com.u1city.module.util.PreferenceUtil;
import com.u1city.module.util.ToastUtil;
import com.u1city.module.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONObject;

/**
 * @title 我的
 */
public class MeFragment extends BaseFragment implements OnClickListener {


    /**
     * Log tag; getCache uses it when it prints the cached customer JSON.
     */
    protected static final String TAG = "MeFragment";
    private TextView memberVipLevelRemark;
    private TextView userName;
    private ImageView userImage;
    private TextView pointNum, favorNum, orderNum, currentVIPLevel, shareNum;
    //未读消息
    private ImageView unread, unreadSystemMsg; // 未读消息推送图标
    private TextView shopCarNumTv;
    private TextView levelTv;
    private TextView daiVouchersNum, liVouchersNum, youVouchersNum, fuVouchersNum;
    //查看订单
    private TextView waitPaymentNum, waitSendNum, deliveryNum, refundNum;
    /**
     * 会员钱包
     */
    private TextView tvWallet;
    /**
     * Receives the mine-info response started in getData and hands the whole JSON object to
     * loadMineInfo, which reads its "Result" member.
     */
    private DataLoadCallback standardCallback = new DataLoadCallback(this) {

        @Override
        public void onSuccessResult(JsonResponse response) throws Exception {
            try {
                // loadMineInfo touches many views and model getters, so any exception it throws is
                // caught here instead of reaching the callback framework.
                loadMineInfo(response.getJsonObject());
            } catch (Exception e) {
                e.printStackTrace();
                // Routes parse or binding failures to the error branch with code 1. That branch is
                // empty, so the screen keeps whatever it showed before.
                onErrorResult(1);
            }
        }

        @Override
        public void onErrorResult(int errorNo) {

        }
    };
    /**
     * Display options for the avatar, with guider_default as the placeholder drawable.
     */
    private DisplayImageOptions imageOptions = ImageOptions.getDisplayOptions(R.drawable.guider_default);
    /**
     * Display options for the QR code and barcode images in the member-code dialog.
     */
    private DisplayImageOptions imageOptions2 = ImageOptions.getDisplayOptions(R.drawable
            .list_loading_goods2);
    /**
     * Model from the last successful loadMineInfo. It stays null until a response or cache entry
     * parses, which is why the member-code click checks it first.
     */
    private NewCustomerMineInfoModel newCustomerMineInfo;
    /**
     * Extra text passed to the share sheet. loadMineInfo sets it from the invite-points setting,
     * so it is still null if no mine-info has loaded yet.
     */
    private String shareFriendsTips;
    /**
     * Formats the wallet balance with exactly two decimals; for example 12.5 becomes "12.50" and 3
     * becomes "3.00".
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The filter is handed to the base fragment before the view is created. onReceiveBroadCast
        // then splits these actions into cart-only refreshes and full data reloads.
        IntentFilter postRead_filter = new IntentFilter("ACTION_REFRESH_SHOP_CAR_NUM");
        postRead_filter.addAction("ACTION_REFRESH_ME");
        postRead_filter.addAction("action_im_has_read");
        postRead_filter.addAction("ACTION_REFRESH_FAVOR_NUM");
        postRead_filter.addAction("REFRESH_MAINACTIVITY");
        postRead_filter.addAction("ACTION_CHANGELINE_REFRESH__SHOP_CAR_NUM");
        setIntentFilter(postRead_filter);
        // Inflates fragment_me through the base fragment's overload; the two boolean flags are
        // passed as they stand.
        return super.onCreateView(inflater, container, R.layout.fragment_me, false, true);
    }

    @Override
    public void initView() {
        super.initView();
        // Every view reference is looked up once here and reused by loadMineInfo, so loadMineInfo
        // must only run after initView.
        memberVipLevelRemark = (TextView) findViewById(R.id.tv_member_vip_level_remark);
        userName = (TextView) findViewById(R.id.tv_user_name);
        userImage = (ImageView) findViewById(R.id.riv_user_image);
        pointNum = (TextView) findViewById(R.id.tv_point_num);
        favorNum = (TextView) findViewById(R.id.tv_favor_num);
        orderNum = (TextView) findViewById(R.id.tv_order_num);
        currentVIPLevel = (TextView) findViewById(R.id.tv_user_vip_level);
        shareNum = (TextView) findViewById(R.id.tv_share_num);
        //未读
        unread = (ImageView) findViewById(R.id.iv_unread);
        shopCarNumTv = (TextView) findViewById(R.id.fragment_me_message_note_tv);
        //等级
        levelTv = (TextView) findViewById(R.id.tv_level);

        tvWallet = (TextView) findViewById(R.id.tv_wallet);

        daiVouchersNum = (TextView) findViewById(R.id.tv_dai_vouchers_num);
        liVouchersNum = (TextView) findViewById(R.id.tv_li_vouchers_num);
        youVouchersNum = (TextView) findViewById(R.id.tv_you_vouchers_num);
        fuVouchersNum = (TextView) findViewById(R.id.tv_fu_vouchers_num);
        unreadSystemMsg = (ImageView) findViewById(R.id.iv_unread_system_msg);

        waitPaymentNum = (TextView) findViewById(R.id.tv_payment_num);
        waitSendNum = (TextView) findViewById(R.id.tv_waiting_send_num);
        deliveryNum = (TextView) findViewById(R.id.tv_delivery_num);
        refundNum = (TextView) findViewById(R.id.tv_refund_num);

        // All clickable rows and icons share this fragment as listener, and onClick dispatches on
        // the view id.
        findViewById(R.id.ll_wallet).setOnClickListener(this);
        findViewById(R.id.ll_level).setOnClickListener(this);
        findViewById(R.id.ll_point).setOnClickListener(this);
        findViewById(R.id.ll_order).setOnClickListener(this);
        findViewById(R.id.rl_order).setOnClickListener(this);

        findViewById(R.id.ll_favor).setOnClickListener(this);
        findViewById(R.id.ll_share).setOnClickListener(this);
        findViewById(R.id.ll_more).setOnClickListener(this);
        findViewById(R.id.rl_my_info).setOnClickListener(this);
        findViewById(R.id.iv_code).setOnClickListener(this);
        findViewById(R.id.iv_wangwang).setOnClickListener(this);
        //未读信息
        findViewById(R.id.iv_message).setOnClickListener(this);
        findViewById(R.id.iv_cart).setOnClickListener(this);


        findViewById(R.id.ll_dai_vouchers).setOnClickListener(this);
        findViewById(R.id.ll_you_vouchers).setOnClickListener(this);
        findViewById(R.id.ll_li_vouchers).setOnClickListener(this);
        findViewById(R.id.ll_fu_vouchers).setOnClickListener(this);

        findViewById(R.id.rl_payment).setOnClickListener(this);
        findViewById(R.id.rl_waiting_send).setOnClickListener(this);
        findViewById(R.id.rl_delivery).setOnClickListener(this);
        findViewById(R.id.rl_reimbursed).setOnClickListener(this);
    }

    @Override
    public void initData() {
        getData();
    }

    /**
     * Loads fresh data when a network is available. Otherwise it shows a no-network toast, stops
     * the loading indicator and paints the last cached response. With a network but no
     * customerManager, it does nothing at all.
     */
    public void getData() {
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            if (AppSession.customerManager != null) {
                // The response arrives later in standardCallback, so the cart count below is
                // refreshed without waiting for it.
                ApiClient.getInstance().getMineInfo(AppSession.customerManager.getCustomerId(), standardCallback);
                // Leaves the cart count as it is while the guide model is not loaded yet.
                setShopCarNum();

            }
        } else {
            ToastUtil.showNotNetToast(getActivity());
            stopLoading();
            // The offline path still reaches loadMineInfo, so the cached screen shows the same
            // fields a live response would.
            getCache();
        }
    }

    /**
     * Reads the raw JSON that loadMineInfo saved earlier. If nothing was saved, getCustomerInfo
     * returns null and the screen is left unchanged.
     */
    private void getCache() {
        JSONObject object = CustomerStore.getInstance(App.getContext()).getCustomerInfo();
        if (object != null) {
            LogUtil.d(TAG, "getCache:" + object.toString());
            loadMineInfo(object);
        }
    }

    /**
     * Parses the "Result" member of the root JSON into the model and binds it to the views. Each
     * field is written only when its value passes the checks below, so a missing value keeps the
     * previous text.
     */
    private void loadMineInfo(JSONObject rootJson) {

        JsonListParser<NewCustomerMineInfoModel> parser = new JsonListParser<NewCustomerMineInfoModel>();
        newCustomerMineInfo = parser.parseObject(rootJson.optString("Result"), NewCustomerMineInfoModel.class);

        // Nothing is cached or drawn when the model fails to parse or no customer is logged in.
        // This also keeps a failed parse from overwriting the last good cache.
        if (newCustomerMineInfo == null || AppSession.customerManager == null) return;
        // The whole root object is saved, not just "Result", because getCache feeds it back into
        // this same method, which reads "Result" again.
        CustomerStore.getInstance(getActivity()).saveCustomerInfo(rootJson);
        // The wallet row and its divider line appear only when isOpenWallet is exactly 1; any
        // other value hides both.
        if (newCustomerMineInfo.getIsOpenWallet() == 1) {
            findViewById(R.id.ll_wallet).setVisibility(View.VISIBLE);
            findViewById(R.id.view_line).setVisibility(View.VISIBLE);
            // The 5 passed to highlight is the index of the ¥ sign in this text, since "账户余额" is
            // four characters followed by a space.
            SpannableStringBuilder spannableStringBuilder = StringUtil.highlight("账户余额 ¥" + df.format(newCustomerMineInfo.getAccountAmount()), "#ff7444", 5);
            tvWallet.setText(spannableStringBuilder);
        } else {
            findViewById(R.id.view_line).setVisibility(View.GONE);
            findViewById(R.id.ll_wallet).setVisibility(View.GONE);
        }
        if (!StringUtil.isEmpty(newCustomerMineInfo.getCurrentVIPLevelRemark())) {
            memberVipLevelRemark.setText(newCustomerMineInfo.getCurrentVIPLevelRemark());
        }
        //头像
        ImageLoader.getInstance().displayImage(AppSession.customerManager.getCustomerLogo(), userImage, imageOptions);
        //昵称
        if (!StringUtil.isEmpty(newCustomerMineInfo.getNickName())) {
            userName.setText(newCustomerMineInfo.getNickName());
        } else {
            if (!StringUtil.isEmpty(AppSession.customerManager.getCustomerName())) {
                userName.setText(AppSession.customerManager.getCustomerName());
            } else {
                if (!StringUtil.isEmpty(AppSession.customerManager.getName())) {
                    userName.setText(AppSession.customerManager.getName());
                } else {
                    userName.setText(AppSession.customerManager.getMobile());
                }
            }
        }
        //等级
        if (!StringUtil.isEmpty(newCustomerMineInfo.getCurrentVIPLevel() + "") && !StringUtil.isEmpty(newCustomerMineInfo.getCurrentVIPLevelRemark())) {
            levelTv.setText("Lv." + newCustomerMineInfo.getCurrentVIPLevel() + " " + newCustomerMineInfo.getCurrentVIPLevelRemark());
        }
        //积分
        if (!StringUtil.isEmpty(newCustomerMineInfo.getPointNum())) {
            // Only the number is wrapped in the colour tag, so "120" shows in #ff7444 followed by
            // the 积分 label in the default colour.
            pointNum.setText(Html.fromHtml("<font color='#ff7444'>" + newCustomerMineInfo.getPointNum() + " </font>积分"));
        }
        //收藏
        if (!StringUtil.isEmpty(newCustomerMineInfo.getFavorCount() + "")) {
            favorNum.setText(newCustomerMineInfo.getFavorCount() + "");
        } else {
            // This branch writes "0" for the favourite count; the other counters below have no
            // else branch and keep their old text.
            favorNum.setText("0");
        }
        //订单
        if (!StringUtil.isEmpty(newCustomerMineInfo.getOrderCount() + "")) {
            orderNum.setText(newCustomerMineInfo.getOrderCount() + "");
        }
        //vip 等级
        if (!StringUtil.isEmpty(newCustomerMineInfo.getCurrentVIPLevel() + "")) {
            currentVIPLevel.setText("Lv." + newCustomerMineInfo.getCurrentVIPLevel());
        }
        //邀请积分数目
        if (!StringUtil.isEmpty(newCustomerMineInfo.getDownLoadPointNum() + "")) {
            // A zero invite reward leaves the share text untouched.
            if (newCustomerMineInfo.getDownLoadPointNum() != 0) {
                String pointTemp = newCustomerMineInfo.getDownLoadPointNum() + "";
                String inviteStr = "邀请新用户即可获得 " + pointTemp + " 个积分";
                // The highlight range starts at 10 because the prefix before the number is nine
                // characters plus a space. For 50 points the range is 10 to 12, which covers "50".
                SpannableStringBuilder spannableStringBuilder = StringUtil.highlight(inviteStr, "#ff7444", 10, 10 + pointTemp.length());
                shareNum.setText(spannableStringBuilder);
            }
        }
        //代金卷
        if (!StringUtil.isEmpty(newCustomerMineInfo.getCashCouponNum() + "")) {
            daiVouchersNum.setText(newCustomerMineInfo.getCashCouponNum() + "");
        }
        //礼券
        if (!StringUtil.isEmpty(newCustomerMineInfo.getGiftCouponNum() + "")) {
            liVouchersNum.setText(newCustomerMineInfo.getGiftCouponNum() + "");
        }
        //优惠券
        if (!StringUtil.isEmpty(newCustomerMineInfo.getDisCountCouponNum() + "")) {
            youVouchersNum.setText(newCustomerMineInfo.getDisCountCouponNum() + "");
        }
        //福利券
        if (!StringUtil.isEmpty(newCustomerMineInfo.getWelfareCouponNum() + "")) {
            fuVouchersNum.setText(newCustomerMineInfo.getWelfareCouponNum() + "");
        }
        //待付款
        if (!StringUtil.isEmpty(newCustomerMineInfo.getWaitBuyerPayNum() + "") && newCustomerMineInfo.getWaitBuyerPayNum() != 0) {
            //添加小图标
            if (newCustomerMineInfo.getWaitBuyerPayNum() > 99) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_payment);
                // The -15dp left margin pulls the badge back over the right edge of its label, so
                // it sits on the label's corner instead of beside it.
                layoutParams.setMargins(DisplayUtil.dpToPx(getActivity(), -15), 0, 0, 0);
                waitPaymentNum.setLayoutParams(layoutParams);
                waitPaymentNum.setPadding(DisplayUtil.dpToPx(getActivity(), 2), DisplayUtil.dpToPx(getActivity(), 2), DisplayUtil.dpToPx(getActivity(), 2), DisplayUtil.dpToPx(getActivity(), 2));
                waitPaymentNum.setText("99+");
            } else {
                // Counts up to 99 get a fixed 15dp square. Above 99, the earlier branch switches
                // to wrap content so the wider "99+" text fits.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(getActivity(), 15), DisplayUtil.dpToPx(getActivity(), 15));
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_payment);
                layoutParams.setMargins(DisplayUtil.dpToPx(getActivity(), -15), 0, 0, 0);
                waitPaymentNum.setLayoutParams(layoutParams);
                waitPaymentNum.setText(newCustomerMineInfo.getWaitBuyerPayNum() + "");
            }

            // The background switches at more than 10: a count of 10 keeps bg_me_order_num, while
            // 11 or more uses bg_me_order_num_1.
            if (newCustomerMineInfo.getWaitBuyerPayNum() > 10) {
                waitPaymentNum.setBackgroundResource(R.drawable.bg_me_order_num_1);
            } else {
                waitPaymentNum.setBackgroundResource(R.drawable.bg_me_order_num);
            }
            waitPaymentNum.setVisibility(View.VISIBLE);
        } else {
            waitPaymentNum.setVisibility(View.GONE);
        }
        //待发货
        if (!StringUtil.isEmpty(newCustomerMineInfo.getWaitSellerSendGoodsNum() + "") && newCustomerMineInfo.getWaitSellerSendGoodsNum() != 0) {
            //添加小图标

            if (newCustomerMineInfo.getWaitSellerSendGoodsNum() > 99) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_waiting_send);
                layoutParams.setMargins(DisplayUtil.dpToPx(getActivity(), -15), 0, 0, 0);
                waitSendNum.setLayoutParams(layoutParams);
                waitSendNum.setPadding(DisplayUtil.dpToPx(getActivity(), 2), DisplayUtil.dpToPx(getActivity(), 2), DisplayUtil.dpToPx(getActivity(), 2), DisplayUtil.dpToPx(getActivity(), 2));
                waitSendNum.setText("99+");
            } else {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(getActivity(), 15), DisplayUtil.dpToPx(getActivity(), 15));
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_waiting_send);
                layoutParams.setMargins(DisplayUtil.dpToPx(getActivity(), -15), 0, 0, 0);
                waitSendNum.setLayoutParams(layoutParams);
                waitSendNum.setText(newCustomerMineInfo.getWaitSellerSendGoodsNum() + "");
            }

            if (newCustomerMineInfo.getWaitSellerSendGoodsNum() > 10) {
                waitSendNum.setBackgroundResource(R.drawable.bg_me_order_num_1);
            } else {
                waitSendNum.setBackgroundResource(R.drawable.bg_me_order_num);
            }
            waitSendNum.setVisibility(View.VISIBLE);
        } else {
            waitSendNum.setVisibility(View.GONE);
        }
        //已配送

        if (!StringUtil.isEmpty(newCustomerMineInfo.getWaitBuyerConfirmGoodsNum() + "") && newCustomerMineInfo.getWaitBuyerConfirmGoodsNum() != 0) {
            //添加小图标
            if (newCustomerMineInfo.getWaitBuyerConfirmGoodsNum() > 99) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_delivery);
                layoutParams.setMargins(DisplayUtil.dpToPx(getActivity(), -15), 0, 0, 0);
                deliveryNum.setLayoutParams(layoutParams);
                deliveryNum.setPadding(DisplayUtil.dpToPx(getActivity(), 2), DisplayUtil.dpToPx(getActivity(), 2), DisplayUtil.dpToPx(getActivity(), 2), DisplayUtil.dpToPx(getActivity(), 2));
                deliveryNum.setText("99+");
            } else {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(getActivity(), 15), DisplayUtil.dpToPx(getActivity(), 15));
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_delivery);
                layoutParams.setMargins(DisplayUtil.dpToPx(getActivity(), -15), 0, 0, 0);
                deliveryNum.setLayoutParams(layoutParams);
                deliveryNum.setText(newCustomerMineInfo.getWaitBuyerConfirmGoodsNum() + "");
            }

            if (newCustomerMineInfo.getWaitBuyerConfirmGoodsNum() > 10) {
                deliveryNum.setBackgroundResource(R.drawable.bg_me_order_num_1);
            } else {
                deliveryNum.setBackgroundResource(R.drawable.bg_me_order_num);
            }
            deliveryNum.setVisibility(View.VISIBLE);
        } else {
            deliveryNum.setVisibility(View.GONE);
        }
        //退货
        if (!StringUtil.isEmpty(newCustomerMineInfo.getReturnGoodsNum() + "") && newCustomerMineInfo.getReturnGoodsNum() != 0) {
            //添加小图标
            if (newCustomerMineInfo.getReturnGoodsNum() > 99) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_refund);
                layoutParams.setMargins(DisplayUtil.dpToPx(getActivity(), -25), 0, 0, 0);
                refundNum.setLayoutParams(layoutParams);
                refundNum.setPadding(DisplayUtil.dpToPx(getActivity(), 2), DisplayUtil.dpToPx(getActivity(), 2), DisplayUtil.dpToPx(getActivity(), 2), DisplayUtil.dpToPx(getActivity(), 2));
                refundNum.setText("99+");
            } else {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(getActivity(), 15), DisplayUtil.dpToPx(getActivity(), 15));
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_refund);
                layoutParams.setMargins(DisplayUtil.dpToPx(getActivity(), -25), 0, 0, 0);
                refundNum.setLayoutParams(layoutParams);
                refundNum.setText(newCustomerMineInfo.getReturnGoodsNum() + "");
            }

            if (newCustomerMineInfo.getReturnGoodsNum() > 10) {
                refundNum.setBackgroundResource(R.drawable.bg_me_order_num_1);
            } else {
                refundNum.setBackgroundResource(R.drawable.bg_me_order_num);
            }
            refundNum.setVisibility(View.VISIBLE);
        } else {
            refundNum.setVisibility(View.GONE);
        }

        //未读系统消息
        if (newCustomerMineInfo.getUnReadSystemMsg() != 0) {
            unread.setVisibility(View.VISIBLE);
        } else {
            unread.setVisibility(View.GONE);
        }
        // The share tip is set only when isOpenSendPoint is exactly 1 and is cleared otherwise, so
        // the share sheet never shows a stale reward.
        if (newCustomerMineInfo.getIsOpenSendPoint() == 1) {
            shareFriendsTips = "成功邀请好友并下载即可获得 " + newCustomerMineInfo.getDownLoadPointNum() + " 积分哦~";
        } else {
            shareFriendsTips = "";
        }
        // At level 1 the stored level is reset to 1, so a later rise from 1 triggers the level-up
        // dialog again.
        if (!StringUtil.isEmpty(newCustomerMineInfo.getCurrentVIPLevel() + "") && newCustomerMineInfo.getCurrentVIPLevel() == 1) {
            PreferenceUtil.putInt(getActivity(), "currentMemberLevel", newCustomerMineInfo.getCurrentVIPLevel());
        } else {
            if (!StringUtil.isEmpty(newCustomerMineInfo.getCurrentVIPLevel() + "") && newCustomerMineInfo.getCurrentVIPLevel() != 1) {
                // The dialog shows only when the new level is above the stored one, which defaults
                // to 1. Going from stored 2 to 3 shows it and stores 3, while a repeat 3 shows
                // nothing.
                if (PreferenceUtil.getInt(getActivity(), "currentMemberLevel", 1) < newCustomerMineInfo.getCurrentVIPLevel()) {
                    showMemberLevelUpDialog();
                    // The new level is stored as soon as the gift request starts, not when the
                    // dialog appears, so a failed request does not repeat the dialog on the next
                    // refresh.
                    PreferenceUtil.putInt(getActivity(), "currentMemberLevel", newCustomerMineInfo.getCurrentVIPLevel());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch first logs an analytics event where one is defined, then opens the target
        // screen.
        switch (v.getId()) {
            case R.id.ll_share://分享
                MobclickAgent.onEvent(getActivity(), "memberMyShareEvent");
                String shareImageUrl = AppSession.getShareImageUrl();
                // The title below reads the guide model, so the session is initialised first when
                // it or the customer manager is missing.
                if (AppSession.customerManager == null || AppSession.customerManager.getGuideModel() == null) {
                    AppSession.init(getActivity());
                }
                String title = "重要的事只说一遍！“" + AppSession.customerManager.getGuideModel().getBusinessName() + "”会员身份限量领取啦！";
                // The customer id is appended as the easyAgentId query value so the share link
                // carries the sharing customer.
                String shareUrl = "http://share.example/downShare?share=1&easyAgentId=" + AppSession.customerManager.getCustomerId();
                U1CityShareModel shareModel = new U1CityShareModel();
                shareModel.setTitle(title);
                shareModel.setSummary("领特殊身份，享会员特权，还能召唤暖暖的专属导购哦！");
                shareModel.setImageurl(shareImageUrl);
                shareModel.setTargeturl(shareUrl);
                ((MainActivity) getActivity()).getShareUtil().shareWithTitleAndType(shareModel, shareFriendsTips, 1, false);
                break;

            case R.id.iv_message://信息
                MobclickAgent.onEvent(getActivity(), "memberSysMessageEvent");
                startActivity(new Intent(getActivity(), SystemMsgActivity.class), false);
                break;

            case R.id.iv_cart://购物车
                MobclickAgent.onEvent(getActivity(), "memberShopCarEvent");
                GoodsNavigator.openCart((BaseActivity) getActivity());
                break;
            case R.id.iv_code://会员码
                // The member-code dialog opens only after a model has loaded and it has a QR code
                // URL. The barcode URL is optional.
                if (newCustomerMineInfo != null) {
                    if (!StringUtil.isEmpty(newCustomerMineInfo.getQrCodeUrl())) {
                        MobclickAgent.onEvent(getActivity(), "memberQRcodeEvent");
                        showCodeDialog(newCustomerMineInfo.getQrCodeUrl(), newCustomerMineInfo.getBarCodeUrl());
                    }
                }
                break;

            case R.id.rl_my_info://个人信息
                MobclickAgent.onEvent(getActivity(), "memberHeadEvent");
                startActivity(new Intent(getActivity(), MyInfoActivity.class), false);
                break;

            case R.id.rl_order://查看全部订单

                startActivity(new Intent(getActivity(), MyOrderActivity.class), false);
                break;
            case R.id.rl_payment://待支付
                MobclickAgent.onEvent(getActivity(), "memberWaitPayEvent");
                // Tab ids 1, 2 and 3 select the pending-payment, waiting-to-send and delivered
                // tabs in MyOrderActivity.
                startOrder(1);
                break;
            case R.id.rl_waiting_send://待发货
                MobclickAgent.onEvent(getActivity(), "memberWaitSendEvent");
                startOrder(2);
                break;
            case R.id.rl_delivery://已配送
                MobclickAgent.onEvent(getActivity(), "memberAlreadySendEvent");
                startOrder(3);
                break;

            case R.id.rl_reimbursed://退款/退货
                MobclickAgent.onEvent(getActivity(), "memberRefundReturndEvent");
                startActivity(new Intent(getActivity(), ReimbursedActivity.class), false);
                break;

            case R.id.ll_dai_vouchers://代金券
                MobclickAgent.onEvent(getActivity(), "memberMoneyTicEvent");
                // The cash-coupon entry also broadcasts ACTION_REFRESH_VOUCHERS with couponType 1
                // before opening the list. Note that the broadcast extra uses lowercase
                // "couponType", while the activity extra uses "CouponType".
                Intent mIntent = new Intent();
                mIntent.setAction("ACTION_REFRESH_VOUCHERS");
                mIntent.putExtra("couponType", 1);
                getActivity().sendBroadcast(mIntent);
                Intent intent_01 = new Intent();
                intent_01.setClass(getActivity(), NewVouchersActivity.class);
                // Coupon types used here: 1 for cash, 3 for discount, 4 for gift and 5 for welfare
                // coupons.
                intent_01.putExtra("CouponType", 1);
                startActivity(intent_01, false);
                break;

            case R.id.ll_you_vouchers://优惠卷
                MobclickAgent.onEvent(getActivity(), "memberFavorableTicEvent");
                Intent intent_02 = new Intent();
                intent_02.setClass(getActivity(), NewVouchersActivity.class);
                intent_02.putExtra("CouponType", 3);
                startActivity(intent_02, false);
                break;

            case R.id.ll_li_vouchers://礼券
                MobclickAgent.onEvent(getActivity(), "memberPresentTicEvent");
                Intent intent_03 = new Intent();
                intent_03.setClass(getActivity(), NewVouchersActivity.class);
                intent_03.putExtra("CouponType", 4);
                startActivity(intent_03, false);
                break;

            case R.id.ll_fu_vouchers://福利券
                MobclickAgent.onEvent(getActivity(), "memberWearfareTicEvent");
                Intent intent_04 = new Intent();
                intent_04.setClass(getActivity(), NewVouchersActivity.class);
                intent_04.putExtra("CouponType", 5);
                // Only the welfare-coupon entry adds fromType 1 to its intent.
                intent_04.putExtra("fromType", 1);
                startActivity(intent_04, false);
                break;
            case R.id.ll_wallet:
                startActivity(new Intent(getActivity(), MyWalletActivity.class), false);
                break;
            case R.id.ll_level://我的特权
                MobclickAgent.onEvent(getActivity(), "memberLevelEvent");
                startActivity(new Intent(getActivity(), MyPrivilegeActivity.class), false);
                break;
            case R.id.ll_point://我的积分
                MobclickAgent.onEvent(getActivity(), "memberMyIntegralEvent");
                startActivity(new Intent(getActivity(), IntegralExchangeActivity.class), false);
                break;
            case R.id.ll_order://我的订单
                startActivity(new Intent(getActivity(), MyOrderActivity.class), false);
                break;
            case R.id.ll_favor://我的收藏
                startActivity(new Intent(getActivity(), MyFavorActivity.class), false);
                break;
            case R.id.ll_more:
                startActivity(new Intent(getActivity(), SettingActivity.class), false);
                break;
            default:
                break;
        }

    }

    /**
     * Opens the order list on one tab. The tab id goes in EXTRA_ORDER_TAB_ID, and MyOrderActivity
     * reads it from there.
     */
    private void startOrder(int tabId) {
        Intent intent = new Intent(getActivity(), MyOrderActivity.class);
        intent.putExtra("EXTRA_ORDER_TAB_ID", tabId);
        startActivity(intent, false);
    }

    /**
     * Created on first use and reused afterwards, so repeated clicks do not stack dialogs.
     */
    private AlertDialog dialogCode;

    /**
     * qrCodeUrl is the QR code, and it is loaded only when non-empty. barCodeUrl is the barcode.
     */
    protected void showCodeDialog(String qrCodeUrl, String barCodeUrl) {
        if (dialogCode == null) {
            dialogCode = new AlertDialog.Builder(getActivity()).create();
        }
        // show() runs before setContentView because AlertDialog installs its own layout when first
        // shown, which would replace a layout set earlier. Setting the layout on every call
        // re-inflates it, so views start from their layout defaults each time.
        dialogCode.show();
        dialogCode.getWindow().setContentView(R.layout.dialog_integral_record_code);
        ImageView codeImage = (ImageView) dialogCode.getWindow().findViewById(R.id.iv_dialog_code_image);
        ImageView codeImage2 = (ImageView) dialogCode.getWindow().findViewById(R.id.iv_dialog_code2_image);
        if (!StringUtil.isEmpty(qrCodeUrl)) {
            ImageLoader.getInstance().displayImage(qrCodeUrl, codeImage, imageOptions2);
        }
        if (!StringUtil.isEmpty(barCodeUrl)) {
            // The barcode view is made visible only when a barcode URL exists; otherwise it keeps
            // the visibility from the layout.
            codeImage2.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(barCodeUrl, codeImage2, imageOptions2);
        }

        TextView dialog_code_title_tv = (TextView) dialogCode.getWindow().findViewById(R.id.dialog_code_title_tv);
        dialog_code_title_tv.setText("我的会员码");

        TextView exchangeCodeTv = (TextView) dialogCode.getWindow().findViewById(R.id.tv_dialog_exchange_code);
        // These padding values are raw pixels, not dp, so the gap changes with screen density.
        exchangeCodeTv.setPadding(0, 20, 0, 0);
        // The code shown to staff is the customer id from the session, not a value from the
        // mine-info response.
        String exchangeCode = "" + AppSession.customerManager.getCustomerId();
        exchangeCodeTv.setText("会员码：" + exchangeCode);

        ((TextView) dialogCode.getWindow().findViewById(R.id.tv_dialog_tag)).setText("结算时向店员出示二维码，立即享受会员权益");

        // The close listener is bound again on each show because the content view was just
        // re-inflated.
        dialogCode.getWindow().findViewById(R.id.iv_dialog_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCode.dismiss();
            }
        });
    }


    //重写OnResume
    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made in screens opened from here, such as orders or
        // favourites, appear when the user returns.
        getData();
    }

    /**
     * Does nothing until AppSession.customerManager and its guide model are loaded. The business
     * ID is converted with NumberUtil before the update.
     */
    private void setShopCarNum() {
        if (AppSession.customerManager == null || AppSession.customerManager.getGuideModel() == null) {
            return;
        }
        // The cart count is looked up for the guide's business and the saved store id, and
        // CartCountUpdater writes the result into shopCarNumTv.
        new CartCountUpdater().update(getActivity(), shopCarNumTv, NumberUtil.toInt(AppSession.customerManager.getGuideModel().getBusinessId()), StoreIdSaver.getStoreId(getActivity()));
    }

    @Override
    public void onReceiveBroadCast(Context context, Intent intent) {

        super.onReceiveBroadCast(context, intent);
        String action = intent.getAction();

        // Cart broadcasts only redraw the cart badge and skip the full mine-info request.
        if ("ACTION_REFRESH_SHOP_CAR_NUM".equals(action) || "ACTION_CHANGELINE_REFRESH__SHOP_CAR_NUM".equals(action)) {
            setShopCarNum();

        } else if ("REFRESH_MAINACTIVITY".equals(action) || "ACTION_REFRESH_ME".equals(action) || "ACTION_REFRESH_FAVOR_NUM".equals(action)) {

            // Refresh and favourite-count broadcasts reload everything through getData, which also
            // falls back to the cache when offline.
            getData();

        } else if ("action_im_has_read".equals(action)) {

        }

    }

    @Override
    @Deprecated
    public void onRefresh() {

    }

    /**
     * Fetches the gift packages for the current VIP level and shows the level-up dialog with them.
     * A no-data reply still shows the dialog with a null list, while a failure shows nothing.
     */
    protected synchronized void showMemberLevelUpDialog() {

        // newCustomerMineInfo is read again when the reply arrives, so if a newer load replaced
        // it, the dialog shows the newer level.
        ApiClient.getInstance().getMemberLevelGifts(AppSession.customerManager.getCustomerId(), newCustomerMineInfo.getCurrentVIPLevel(), new JsonResponseCallback(this) {
            @Override
            public void onSuccess(JSONObject rootObject) {
                JsonResponse response = new JsonResponse(rootObject);
                if (response.isSuccess()) {
                    try {
                        JsonListParser<GiftModel> listParser = new JsonListParser<>();
                        // The gifts are parsed from the "packageList" string. A parse failure is
                        // caught below, and in that case no dialog appears.
                        List<GiftModel> list = listParser.parseList(response.getString("packageList"), GiftModel.class);
                        new MemberLevelUpDialog((BaseActivity) MeFragment.this.getActivity(), newCustomerMineInfo.getCurrentVIPLevel()).show(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.isNoData()) {
                    new MemberLevelUpDialog((BaseActivity) MeFragment.this.getActivity(), newCustomerMineInfo.getCurrentVIPLevel()).show(null);
                }
            }

            @Override
            public void onFailure(VolleyError error) {

            }
        });

    }


}
