/*
 * Shows the detail page for one of the customer's coupons, identified by the recordId extra, with
 * its layout chosen by the couponType and useCouponTerminal extras. initView picks the visible
 * header block and code rows and builds the reusable message dialog. initData then sends two
 * independent requests: one fills every header variant from the coupon detail, and the other
 * stores the QR and bar code image URLs. OnceLocation, seeded with the app's cached coordinates,
 * supplies the position sent with the detail request. Clicks open the code dialog, the explanation
 * or store pages, or share a welfare coupon, which needs the detail model to have loaded.
 */
package app.zalletix.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalletix.a15300.App;
import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.util.ImageOptions;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.common.OnceLocation;
import com.android.laidianyi.common.ShareController;
import com.android.laidianyi.model.CouponDetailModel;
import com.android.laidianyi.model.StoreModel;
import com.android.laidianyi.model.U1CityShareModel;
import com.android.laidianyi.response.CouponDetailResult;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.base.BaseActivity;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.JsonResponseCallback;
import com.u1city.module.common.LogUtil;
import com.u1city.module.util.ToastUtil;
import com.u1city.module.util.DistanceUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.widget.BaseDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的禮券详情页
 */
public class NewVouchersDetailActivity extends RealBaseActivity implements View.OnClickListener, OnceLocation.OnLocationListener {
    /**
     * Null until the detail request succeeds with a coupon, so share() does nothing before then.
     */
    private CouponDetailModel model;
    private TextView useRangeTipsTv;
    private TextView couponCodeTv;
    private TextView liTitleTv;
    private TextView liTimeTv;
    private TextView liUsecouponTerminalTipsTv;
    private TextView daiCouponValueTv;
    private TextView daiTimeTv;
    private TextView daiUsecouponTerminalTipsTv;
    private ImageView liPicIv;
    /**
     * Taken from the intent, not from the detail response; the bar code request and the code
     * dialog's text both use this value.
     */
    private String couponCode;
    private RelativeLayout codeRl;
    private int couponType; //1代金券 3优惠券 4礼品券 5福利券
    /**
     * Set only when the detail response has a non-empty source, then forwarded to the explanation
     * page.
     */
    private String couponFrom;
    private int recordId;
    /**
     * Both URLs stay null until the bar code request succeeds, and the code dialog skips loading
     * any image whose URL is empty.
     */
    private String qrCodeUrl;
    private String barCodeUrl;
    private OnceLocation onceLocation = new OnceLocation();
    private String currentCity;
    /**
     * Start at zero, are overwritten by the app's cached position in initLocation and again by
     * each onLocation callback.
     */
    private double longitude = 0;
    private double latitude = 0;
    /**
     * Placeholder options shared by the gift picture and both code images.
     */
    private DisplayImageOptions imageOptions = ImageOptions.getDisplayOptions(R.drawable.list_loading_goods2);
    private LinearLayout daiDetailHeadLl;
    private LinearLayout youDetailHeadLl;
    private LinearLayout liDetailHeadLl;
    private TextView youCouponValueTv;
    private TextView youTimeTv;
    private TextView youUsecouponTerminalTipsTv;
    private TextView youTitleTv;
    private ShareController shareController = new ShareController(this);
    /**
     * Created on first use and then reused for every later show of the code dialog.
     */
    private AlertDialog dialogCode;
    private int useCouponTerminal;
    /**
     * Filled from the detail response and passed to the explanation page; stays null if the
     * response had no tips.
     */
    private String useCouponTerminalTips;
    private RelativeLayout onLineCodeRl;
    private TextView onLineTitleTv;
    private TextView onlineCouponCodeTv;
    /**
     * Message dialog used by share() to report the share limit; its views are bound into the
     * fields below by the dialog's own initView.
     */
    private BaseDialog dialog;
    private ImageView dialogCloseView;
    private TextView fuTimeTv;
    private TextView fuNearlyStoreDistanceTv;
    private TextView fuAlreadyMoneyTv;
    private TextView fuCouponValueTv;
    private TextView fuTagTv;
    private TextView fuTitleTv;
    private TextView fuUsecouponTerminalTipsTv;
    private LinearLayout fuDetailHeadLl;
    private TextView dialogContentView;
    private TextView dialogTitleView;
    private Button dialogOkButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the cached coordinates are already in the fields before
        // anything later reads them.
        initLocation();
        shareController.initWeiboShare(savedInstanceState, 2);
        super.onCreate(savedInstanceState, R.layout.activity_new_vouchers_detail, R.layout.title_default);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Hands the new intent to the share controller so it can finish a share flow that returns
        // to this activity.
        shareController.handleActivityResult(intent);
    }

    @Override
    public void initView() {
        super.initView();
        Intent intent = getIntent();
        // Missing extras fall back to defaults: coupon type 1, terminal 2, which takes the same
        // branch as offline below, and a fixed record id. couponCode has no default and stays null
        // when absent.
        couponType = intent.getIntExtra("couponType", 1);
        recordId = intent.getIntExtra("recordId", 5459);
        useCouponTerminal = intent.getIntExtra("useCouponTerminal", 2);
        couponCode = intent.getStringExtra("couponCode");

        findViewById(R.id.ibt_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setTextSize(20);
        daiDetailHeadLl = (LinearLayout) findViewById(R.id.ll_dai_detail_head);       //代金券
        youDetailHeadLl = (LinearLayout) findViewById(R.id.ll_you_detail_head);       //优惠券
        liDetailHeadLl = (LinearLayout) findViewById(R.id.ll_li_detail_head);         //礼品券
        fuDetailHeadLl = (LinearLayout) findViewById(R.id.ll_fu_detail_head);         //福利券

        daiUsecouponTerminalTipsTv = (TextView) findViewById(R.id.tv_dai_useCouponTerminalTips);  //代金券 用券说明
        daiCouponValueTv = (TextView) findViewById(R.id.tv_dai_couponValue);                      //代金券面值
        daiTimeTv = (TextView) findViewById(R.id.tv_dai_time);        //代金券使用期限

        youUsecouponTerminalTipsTv = (TextView) findViewById(R.id.tv_you_useCouponTerminalTips);  //优惠券 用券说明
        youCouponValueTv = (TextView) findViewById(R.id.tv_you_couponValue);                      //优惠券面值
        youTimeTv = (TextView) findViewById(R.id.tv_you_time);                      //优惠券使用期限
        youTitleTv = (TextView) findViewById(R.id.tv_you_title);                    //优惠券标题

        liUsecouponTerminalTipsTv = (TextView) findViewById(R.id.tv_li_useCouponTerminalTips);  //礼品券 用券说明
        liTimeTv = (TextView) findViewById(R.id.tv_li_time);                         //礼品券使用期限
        liTitleTv = (TextView) findViewById(R.id.tv_li_title);                       //礼品券标题
        liPicIv = (ImageView) findViewById(R.id.iv_li_pic);

        couponCodeTv = (TextView) findViewById(R.id.tv_couponCode);           //券编码
        useRangeTipsTv = (TextView) findViewById(R.id.tv_useRangeTips);       //适用范围说明

        fuUsecouponTerminalTipsTv = (TextView) findViewById(R.id.tv_fu_useCouponTerminalTips);   //福利券 用券说明
        fuTimeTv = (TextView) findViewById(R.id.tv_fu_time);                               //福利券使用期限
        fuTitleTv = (TextView) findViewById(R.id.tv_fu_title);                              //福利券标题
        onLineTitleTv = (TextView) findViewById(R.id.tv_on_line_title);
        onlineCouponCodeTv = (TextView) findViewById(R.id.tv_on_line_couponCode);
        fuTagTv = (TextView) findViewById(R.id.tv_fu_tag);                             //分享说明文案
        LinearLayout shareLl = (LinearLayout) findViewById(R.id.ll_share);

        fuCouponValueTv = (TextView) findViewById(R.id.tv_fu_couponValue);            //福利券面值
        fuAlreadyMoneyTv = (TextView) findViewById(R.id.tv_fu_alreadyMoney);          //累计增值
        fuNearlyStoreDistanceTv = (TextView) findViewById(R.id.tv_fu_nearly_store_distance);    //离我最近的门店距离

        onLineCodeRl = (RelativeLayout) findViewById(R.id.rl_on_line_code);
        codeRl = (RelativeLayout) findViewById(R.id.rl_code);

        findViewById(R.id.rl_code).setOnClickListener(this);
        findViewById(R.id.rl_vouchers_explain).setOnClickListener(this);

        RelativeLayout applyRl = (RelativeLayout) findViewById(R.id.rl_voucher_apply_store);
        applyRl.setOnClickListener(this);
        findViewById(R.id.tv_share_btn).setOnClickListener(this);

        TextView title1 = (TextView) findViewById(R.id.tv_title_1);
        TextView title2 = (TextView) findViewById(R.id.tv_title_2);
        TextView title3 = (TextView) findViewById(R.id.tv_title_3);
        TextView title4 = (TextView) findViewById(R.id.tv_title_4);

        // A type other than 1, 3, 4 or 5 matches no case, so the title and the header visibilities
        // keep their layout defaults.
        switch (couponType) {
            case 1:
                title.setText("代金券详情");

                liDetailHeadLl.setVisibility(View.GONE);
                daiDetailHeadLl.setVisibility(View.VISIBLE);
                youDetailHeadLl.setVisibility(View.GONE);
                fuDetailHeadLl.setVisibility(View.GONE);

                title1.setText("代金券号");
                title2.setText("代金券适用范围");
                title3.setText("代金券适用门店");
                title4.setText("代金券说明");
                onLineTitleTv.setText("代金券号");

                break;
            case 3:
                title.setText("优惠券详情");

                liDetailHeadLl.setVisibility(View.GONE);
                daiDetailHeadLl.setVisibility(View.GONE);
                youDetailHeadLl.setVisibility(View.VISIBLE);
                fuDetailHeadLl.setVisibility(View.GONE);

                title1.setText("优惠券号");
                title2.setText("优惠券适用范围");
                title3.setText("优惠券适用门店");
                title4.setText("优惠券说明");
                onLineTitleTv.setText("优惠券号");

                break;
            case 4:
                title.setText("礼品券详情");

                liDetailHeadLl.setVisibility(View.VISIBLE);
                daiDetailHeadLl.setVisibility(View.GONE);
                youDetailHeadLl.setVisibility(View.GONE);
                fuDetailHeadLl.setVisibility(View.GONE);

                title1.setText("礼品券号");
                title2.setText("礼品券适用范围");
                title3.setText("礼品券适用门店");
                title4.setText("礼品券说明");
                onLineTitleTv.setText("礼品券号");

                break;
            case 5:
                title.setText("福利券详情");

                liDetailHeadLl.setVisibility(View.GONE);
                daiDetailHeadLl.setVisibility(View.GONE);
                youDetailHeadLl.setVisibility(View.GONE);
                fuDetailHeadLl.setVisibility(View.VISIBLE);

                title1.setText("福利券号");
                title2.setText("福利券适用范围");
                title3.setText("福利券适用门店");
                title4.setText("福利券说明");
                onLineTitleTv.setText("福利券号");

                break;
        }
        // Only welfare coupons (type 5) show the share note and the share button, so share() can
        // only be reached for that type.
        if (couponType == 5) {
            fuTagTv.setVisibility(View.VISIBLE);
            shareLl.setVisibility(View.VISIBLE);
        } else {
            fuTagTv.setVisibility(View.GONE);
            shareLl.setVisibility(View.GONE);
        }

        // Any terminal value other than 1 gets the offline layout, with the tappable code row and
        // the store row. Only 1 shows the plain online code row instead.
        if (useCouponTerminal == 0) {      //0,线下;
            onLineCodeRl.setVisibility(View.GONE);
            codeRl.setVisibility(View.VISIBLE);
            applyRl.setVisibility(View.VISIBLE);
        } else if (useCouponTerminal == 1) {  //1,线上
            onLineCodeRl.setVisibility(View.VISIBLE);
            codeRl.setVisibility(View.GONE);
            applyRl.setVisibility(View.GONE);
        } else {
            onLineCodeRl.setVisibility(View.GONE);
            codeRl.setVisibility(View.VISIBLE);
            applyRl.setVisibility(View.VISIBLE);
        }
        // Built here so the message dialog and its view fields exist before any click can call
        // dialogShow.
        initShareDialog();
    }

    private void initShareDialog() {
        // Anonymous BaseDialog whose initView assigns the activity's dialog view fields;
        // dialogShow relies on those fields, so they must be bound before it runs.
        dialog = new BaseDialog(this, R.layout.dialog_voucher_value, R.style.dialog_common) {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // The close icon and the acknowledge button both just dismiss the dialog.
                    case R.id.dialog_close_iv:
                        NewVouchersDetailActivity.this.dialog.dismiss();
                        break;
                    case R.id.dialog_know_btn:
                        NewVouchersDetailActivity.this.dialog.dismiss();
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
        // Touching outside the dialog does not dismiss it, so one of the two buttons has to be
        // used.
        dialog.setCanceledOnTouchOutside(false);
        dialog.init();
    }

    @Override
    public void initData() {
        super.initData();
        // Sends the customer id, record id and the coordinates held at this moment, which are the
        // cached ones unless onLocation has already fired. A later location update does not resend
        // the request.
        ApiClient.getInstance().requestCouponDetail(AppSession.customerManager.getCustomerId(), recordId, longitude, latitude, new JsonResponseCallback(this) {
            @Override
            public void onResult(JSONObject response) {
                LogUtil.debug(BaseActivity.TAG, response.toString());
                CouponDetailResult result = new CouponDetailResult(response);
                // On a failed result or a null model nothing is filled in, and every view keeps
                // its layout text.
                if (result.isSuccess()) {
                    model = result.getCouponDetail();
                    if (model != null) {
                        // Every header variant is filled regardless of coupon type, since only the
                        // visible one is seen; an empty value leaves the view unchanged.
                        if (!StringUtil.isEmpty(model.getUseCouponTerminalTips())) { //用卷说明

                            useCouponTerminalTips = model.getUseCouponTerminalTips();
                            daiUsecouponTerminalTipsTv.setText(model.getUseCouponTerminalTips());
                            youUsecouponTerminalTipsTv.setText(model.getUseCouponTerminalTips());
                            liUsecouponTerminalTipsTv.setText(model.getUseCouponTerminalTips());
                            fuUsecouponTerminalTipsTv.setText(model.getUseCouponTerminalTips());
                        }
                        if (!StringUtil.isEmpty(model.getCouponValue())) {    //面值
                            daiCouponValueTv.setText(model.getCouponValue());
                            youCouponValueTv.setText(model.getCouponValue());
                        }
                        // Both ends are needed for a range. For a start S and end E the text reads
                        // "使用期限:S-E"; if either is empty, the period is shown as permanent.
                        if (!StringUtil.isEmpty(model.getStartTime()) && !StringUtil.isEmpty(model.getEndTime())) {  //使用期限
                            daiTimeTv.setText("使用期限:" + model.getStartTime() + "-" + model.getEndTime());
                            youTimeTv.setText("使用期限:" + model.getStartTime() + "-" + model.getEndTime());
                            liTimeTv.setText("使用期限:" + model.getStartTime() + "-" + model.getEndTime());
                            fuTimeTv.setText("使用期限:" + model.getStartTime() + "-" + model.getEndTime());

                        } else {
                            daiTimeTv.setText("使用期限:永久");
                            youTimeTv.setText("使用期限:永久");
                            liTimeTv.setText("使用期限:永久");
                            fuTimeTv.setText("使用期限:永久");
                        }
                        if (!StringUtil.isEmpty(model.getCouponCode())) {     //券编码
                            couponCodeTv.setText(model.getCouponCode());
                            onlineCouponCodeTv.setText(model.getCouponCode());
                        }
                        if (!StringUtil.isEmpty(model.getUseRangeTips())) {  //适用范围
                            useRangeTipsTv.setText(model.getUseRangeTips());
                        } else {
                            // When the response has no range tips, only an offline gift coupon
                            // (type 4, terminal 0) gets the fixed exchange hint; other types keep
                            // the layout text.
                            if (couponType == 4 && useCouponTerminal == 0) {
                                useRangeTipsTv.setText("顾客至指定门店出示券号即可兑换商品");
                            }
                        }
                        if (!StringUtil.isEmpty(model.getTitle())) {         //标题
                            youTitleTv.setText(model.getTitle());
                            liTitleTv.setText(model.getTitle());
                            fuTitleTv.setText(model.getTitle());
                        }
                        if (!StringUtil.isEmpty(model.getBackPic())) {       //图片
                            ImageLoader.getInstance().displayImage(model.getBackPic(), liPicIv, imageOptions);
                        }
                        if (!StringUtil.isEmpty(model.getCouponFrom())) {    //券来源
                            couponFrom = model.getCouponFrom();
                        }
                        if (
                                !StringUtil.isEmpty(model.getAlreadyIncrementCoupon() + "")
                                        && !StringUtil.isEmpty(model.getTotalIncrementCoupon() + "")
                                        && !StringUtil.isEmpty(model.getShareAddValue() + "")
                                ) {
                            // For example, 2 claimed of 5 with a share value of 3 renders "已有
                            // 2/5人领取福利，每次增值3元", with the count and the amount in red through
                            // Html.fromHtml.
                            String s = "已有 <font color='#FE6260'>"
                                    + model.getAlreadyIncrementCoupon()
                                    + "/" + model.getTotalIncrementCoupon()
                                    + "</font>人领取福利，每次增值<font color='#FE6260'>" + model.getShareAddValue() + "元</font>";
                            fuTagTv.setText(Html.fromHtml(s));
                        }
                        if (!StringUtil.isEmpty(model.getCouponValue())) {    //面值
                            fuCouponValueTv.setText(model.getCouponValue());
                        }
                        // While nobody has claimed yet (already-claimed count 0), the accumulated
                        // value is shown as "?" instead of the number.
                        String totalIncrementValue = model.getAlreadyIncrementCoupon() == 0 ? "?" : model.getTotalIncrementValue() + "";

                        if (!StringUtil.isEmpty(model.getTotalIncrementValue() + "")) {
                            fuAlreadyMoneyTv.setText(totalIncrementValue);  //累计增值
                        }

                        StoreModel[] stores = model.getStoreList();
                        // Uses the distance of the first store in the returned list, formatted by
                        // DistanceUtil, and only when the list is non-empty.
                        if (stores != null && stores.length > 0 && !StringUtil.isEmpty("" + stores[0].getDistance())) {
                            fuNearlyStoreDistanceTv.setText("最近距离" + StringUtil.concat("", DistanceUtil.format(stores[0].getDistance())));
                        }
                    }
                }

            }

            @Override
            public void onError(VolleyError error) {
                ToastUtil.showErrorToast(NewVouchersDetailActivity.this);
            }
        });

        // Runs independently of the detail request, so the code dialog may open before either URL
        // has arrived.
        ApiClient.getInstance().requestCouponBarCode("" + AppSession.customerManager.getCustomerId(), couponCode, new DataLoadCallback(this) {
            @Override
            public void onSuccess(JsonResponse response) {
                try {
                    // If the QR URL is missing after the bar code URL was read, the exception is
                    // only logged and the bar code URL is kept.
                    barCodeUrl = response.getString("barCodeUrl");
                    qrCodeUrl = response.getString("qrCodeUrl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibt_back:
                finishAnimation();
                break;
            case R.id.rl_code:
                // Passes whatever URLs have arrived so far and records an analytics event for
                // viewing the coupon code.
                ShowQrAndBarCodeDialog(qrCodeUrl, barCodeUrl);
                MobclickAgent.onEvent(this, "memberWatchTicNoEvent");
                break;
            case R.id.rl_vouchers_explain:
                // Forwards type, source and tips; the last two are null if the detail has not
                // loaded or lacked them.
                Intent intent = new Intent();
                intent.putExtra("couponType", couponType);
                intent.putExtra("couponFrom", couponFrom);
                intent.putExtra("useCouponTerminalTips", useCouponTerminalTips);
                intent.setClass(this, VoucherExplainActivity.class);
                startActivity(intent, false);
                break;
            case R.id.rl_voucher_apply_store:
                Intent intent1 = new Intent();
                // The record id is passed as a String extra here, while this activity reads its
                // own recordId as an int.
                intent1.putExtra("recordId", "" + recordId);
                intent1.setClass(this, ApplyStoreActivity.class);
                startActivity(intent1, false);
                break;
            case R.id.tv_share_btn:
                share();
                break;
        }
    }

    private void share() {
        // Does nothing until the detail model has loaded.
        if (model != null) {
            // Sharing is refused once the claimed count equals the total; the message dialog is
            // shown with type 0, so its title is hidden.
            if (model.getAlreadyIncrementCoupon() == model.getTotalIncrementCoupon()) {
                dialogShow(0,"该券分享领取次数已达上限，不能分享了哦~");
            } else {
                String shareImage = AppSession.getShareImageUrl();
                MobclickAgent.onEvent(NewVouchersDetailActivity.this, "memberSendWearfareEvent");
                // Re-initialises the session when the customer manager or its guide is missing,
                // because the share title and summary both read the guide's business name.
                if (AppSession.customerManager == null || AppSession.customerManager.getGuideModel() == null) {
                    AppSession.init(NewVouchersDetailActivity.this);
                }
                String shareTitle = "快来领取" + AppSession.customerManager.getGuideModel().getBusinessName() + "的优惠券吧!";
                // The share link carries the recordId, so the recipient's page refers to this
                // coupon record.
                String shareUrl = "http://coupon.example/coupon/vacToGet?couponDetailId=" + recordId;
                String shareSummary = "领取" + AppSession.customerManager.getGuideModel().getBusinessName() + "的优惠券，线下门店消费时直接抵用，赶紧来领取~";
                U1CityShareModel shareModel = new U1CityShareModel();
                shareModel.setTitle(shareTitle);
                shareModel.setSummary(shareSummary);
                shareModel.setImageurl(shareImage);
                shareModel.setTargeturl(shareUrl);
                // Red amount text telling the sharer how much each successful claim adds; the
                // value comes from the loaded model.
                String shareTips = "<font color='#343434'>每个好友成功领取后,该券都将获得</font><font color='#FF0000'>" + model.getShareAddValue() + "元</font><font color='#343434'>增值</font>";
                shareController.shareWithTitle(shareModel, shareTips);
            }
        }
    }

    protected void ShowQrAndBarCodeDialog(String qrCodeUrl, String barCodeUrl) {
        if (dialogCode == null) {
            dialogCode = new AlertDialog.Builder(this).create();
        }
        // show() has to come before setContentView, because AlertDialog installs its own layout
        // when it is first shown and would replace the custom one. The content view is reset on
        // every show, so the views below are looked up again each time.
        dialogCode.show();
        dialogCode.getWindow().setContentView(R.layout.dialog_integral_record_code);
        ImageView qrCodeIv = (ImageView) dialogCode.getWindow().findViewById(R.id.iv_dialog_code_image);
        ImageView barCodeIv = (ImageView) dialogCode.getWindow().findViewById(R.id.iv_dialog_code2_image);
        if (!StringUtil.isEmpty(qrCodeUrl)) {
            ImageLoader.getInstance().displayImage(qrCodeUrl, qrCodeIv, imageOptions);
        }
        // The bar code image is made visible only when a bar code URL is present.
        if (!StringUtil.isEmpty(barCodeUrl)) {
            barCodeIv.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(barCodeUrl, barCodeIv, imageOptions);
        }
        TextView title = (TextView) dialogCode.getWindow().findViewById(R.id.dialog_code_title_tv);
        // Uses the same per-type captions as the code rows in initView; an unknown type keeps the
        // layout caption.
        switch (couponType) {
            case 1:
                title.setText("代金券号");
                break;
            case 3:
                title.setText("优惠券号");
                break;
            case 4:
                title.setText("礼品券号");
                break;
            case 5:
                title.setText("福利券号");
                break;
        }
        TextView tv_dialog_exchange_code = (TextView) dialogCode.getWindow().findViewById(R.id.tv_dialog_exchange_code);
        // Adds 20 pixels of top padding above the code text.
        tv_dialog_exchange_code.setPadding(0, 20, 0, 0);
        // Shows the code from the intent, not the one returned in the coupon detail.
        tv_dialog_exchange_code.setText("券号：" + couponCode);
        ((TextView) dialogCode.getWindow().findViewById(R.id.tv_dialog_tag)).setText("结算时向店员出示二维码，立即享受会员权益");
        dialogCode.getWindow().findViewById(R.id.iv_dialog_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogCode.dismiss();
                    }
                }
        );
    }


    private void initLocation() {
        onceLocation.setOnLocationListener(this);
        // Seeds the fields with the app-wide cached position so a value exists before OnceLocation
        // reports; the callback later overwrites it.
        this.latitude = App.getContext().customerLat;
        this.longitude = App.getContext().customerLng;
        this.currentCity = App.getContext().customerCity;
        onceLocation.startLocation(this);
    }


    @Override
    public void onLocation(double latitude, double longitude, String cityName) {
        // Only updates the fields; nothing is reloaded, so the new position is used only by
        // requests sent after this point.
        this.latitude = latitude;
        this.longitude = longitude;
        this.currentCity = cityName;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the location request started in initLocation so it does not outlive the activity.
        onceLocation.stopLocation();
    }

    /**
     * A type of 0 hides the title and any other value shows it.
     */
    private void dialogShow(int type, String content) {

        if (type == 0) {
            dialogTitleView.setVisibility(View.GONE);
        } else {
            dialogTitleView.setVisibility(View.VISIBLE);
        }
        // Needs the dialog views bound by initShareDialog, which initView runs before any click
        // can reach here.
        dialogContentView.setText(content);
        dialog.show();
    }

}
