/*
 * Shows the details of one coupon record. initView reads the coupon type and record id from the
 * launching Intent, then sets the headings, labels and layouts for that type. initData sends the
 * customer id, the record id and the held coordinates to the server, and its success callback
 * fills the views and keeps the first store and the coupon code in fields. Location fields start
 * from the app's cached values and are updated by OnceLocation callbacks. Click handling reads the
 * kept state: the store row opens a map only once a store is loaded, and the code button needs a
 * non-empty coupon code.
 */
package app.zalletix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalletix.a15300.App;
import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.common.OnceLocation;
import com.android.laidianyi.model.CouponDetailModel;
import com.android.laidianyi.model.StoreModel;
import com.android.laidianyi.model.SubbranchInfoModel;
import com.android.laidianyi.response.CouponDetailResult;
import com.android.laidianyi.widget.StandardCodeDialog;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.common.JsonResponseCallback;
import com.u1city.module.common.LogUtil;
import com.u1city.module.common.ZxingImageCreator;
import com.u1city.module.util.ImageOptionsUtil;
import com.u1city.module.util.NumberUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 优惠券详情
 */
public class VoucherDetailActivity extends RealBaseActivity implements
        View.OnClickListener, OnceLocation.OnLocationListener {
    private TextView voucherTypeView, voucherShopLimitView, shopNameView, shopDistance,
            shopAddressView;
    private TextView voucherUseTipView, voucherSourceView, seeCodeView;
    private TextView userLimitView, voucherValueView;	//使用条件
    private ImageView barImage,codeImage;
    private TextView code;

    /**
     * Coupon kind from the Intent. Types 1, 3, 4 and 5 get their own labels in initView, and 4
     * switches to the gift layout. Any other value only gets the generic title.
     */
    private int couponType;
    private RelativeLayout voucherDetailHeaderLayout, commonVoucherLayout,
            giftVoucherLayout, seeAllUseShopLayout;
    private ImageView giftImageView;
    private TextView giftGoodsTitleView;
    private TextView voucherCodeNumView, voucherUseTimeLimiView,
            voucherUseRangeView, voucherIntegralExchange;

    private int recordId;// 优惠券的记录的id
    /**
     * Null when the response carries no code; the QR button checks it before opening the code
     * dialog.
     */
    private String coupanCode;// 优惠券编号

    /**
     * Coordinates sent with the detail request. They start at 0.0 and are overwritten first by
     * initLocation and then by onLocation.
     */
    private double longitude = 0.0, latitude = 0.0;
    private String currentCity;//定位的当前城市
    private OnceLocation onceLocation = new OnceLocation();

    /**
     * Placeholder options used when loading the gift coupon's back picture.
     */
    private DisplayImageOptions options = ImageOptionsUtil.getOptions(R.drawable.vouchar_none);

    private DisplayImageOptions imageOptions = ImageOptionsUtil.getOptions(R.drawable.list_loading_goods2);

    /**
     * First store in the coupon's store list. It stays null until a response with at least one
     * store arrives, and the store-row click reads it.
     */
    private StoreModel storeModel = null;

    /**
     * 二维码对话框
     */
    private StandardCodeDialog codeDialog;//二维码对话框
    private ZxingImageCreator createZxingImage = new ZxingImageCreator();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Seeds the coordinate fields from the app's cached location and starts a new location
        // request before the base class receives the content and title layouts.
        initLocation();
        super.onCreate(savedInstanceState, R.layout.activity_voucher_detail, R.layout.title_default);
    }


    @Override
    public void initView() {
        super.initView();
        Intent intent = getIntent();
        // Missing extras fall back to type 1 (代金券) and to the fixed record id below.
        couponType = intent.getIntExtra("couponType", 1);
        recordId = intent.getIntExtra("recordId", 5459);

        findViewById(R.id.ibt_back).setOnClickListener(this);
        findViewById(R.id.subshop_info_rl).setOnClickListener(this);

        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setTextSize(20);
        voucherDetailHeaderLayout = (RelativeLayout) findViewById(R.id.voucher_detail_header_rl);
        commonVoucherLayout = (RelativeLayout) findViewById(R.id.common_vouchers_rl);
        giftVoucherLayout = (RelativeLayout) findViewById(R.id.gift_voucher_rl);
        voucherTypeView = (TextView) findViewById(R.id.voucher_type_tv);
        voucherShopLimitView = (TextView) findViewById(R.id.voucher_type_suit_store_tv);
        voucherUseTipView = (TextView) findViewById(R.id.voucher_user_info_tv);
        voucherSourceView = (TextView) findViewById(R.id.voucher_source_tv);
        seeCodeView = (TextView) findViewById(R.id.voucher_qr_code_tv);
        seeCodeView.setOnClickListener(this);
        // Each known type sets the title, the section labels and the QR button background. Type 4
        // swaps the common value layout for the gift layout, and type 1 leaves the header
        // background as the layout defines it.
        switch (couponType) {
            case 5:// 福利券
                titleView.setText("福利券详情");
                voucherDetailHeaderLayout.setBackgroundResource(R.drawable.img_red2);
                commonVoucherLayout.setVisibility(View.VISIBLE);
                giftVoucherLayout.setVisibility(View.GONE);
                voucherTypeView.setText("福利券");
                voucherShopLimitView.setText("福利券适用门店");
                voucherUseTipView.setText("福利券使用说明");
                voucherSourceView.setText("福利券来源");
                seeCodeView.setBackgroundResource(R.drawable.red_qr_code_bg);
                break;

            case 3:// 优惠券
                titleView.setText("优惠券详情");
                voucherDetailHeaderLayout.setBackgroundResource(R.drawable.img_yellow2);
                commonVoucherLayout.setVisibility(View.VISIBLE);
                giftVoucherLayout.setVisibility(View.GONE);
                voucherTypeView.setText("优惠券");
                voucherShopLimitView.setText("优惠券适用门店");
                voucherUseTipView.setText("优惠券使用说明");
                voucherSourceView.setText("优惠券来源");
                seeCodeView.setBackgroundResource(R.drawable.yellow_qr_code_bg);
                break;

            case 1:// 代金券
                titleView.setText("代金券详情");
                commonVoucherLayout.setVisibility(View.VISIBLE);
                giftVoucherLayout.setVisibility(View.GONE);
                voucherTypeView.setText("代金券");
                voucherShopLimitView.setText("代金券适用门店");
                voucherUseTipView.setText("代金券使用说明");
                voucherSourceView.setText("代金券来源");
                seeCodeView.setBackgroundResource(R.drawable.blue_qr_code_bg);
                break;

            case 4:// 礼品券
                titleView.setText("礼品券详情");
                voucherDetailHeaderLayout.setBackgroundResource(R.drawable.img_red2);
                commonVoucherLayout.setVisibility(View.GONE);
                giftVoucherLayout.setVisibility(View.VISIBLE);
                voucherTypeView.setText("礼品券");
                voucherShopLimitView.setText("礼品券适用门店");
                voucherUseTipView.setText("礼品券使用说明");
                voucherSourceView.setText("礼品券来源");
                seeCodeView.setBackgroundResource(R.drawable.red_qr_code_bg);
                break;

            default:
                titleView.setText("其它券详情");
                break;
        }
        userLimitView = (TextView) findViewById(R.id.voucher_detail_use_limit_tv);
        voucherValueView = (TextView) findViewById(R.id.voucher_detail_value_tv);
        giftImageView = (ImageView) findViewById(R.id.gift_logo_iv);
        giftGoodsTitleView = (TextView) findViewById(R.id.gift_voucher_goods_title_tv);
        voucherCodeNumView = (TextView) findViewById(R.id.voucher_num_tv);

        shopNameView = (TextView) findViewById(R.id.near_store_name_tv);
        shopDistance = (TextView) findViewById(R.id.distance_tv);
        shopAddressView = (TextView) findViewById(R.id.store_address_tv);
        seeAllUseShopLayout = (RelativeLayout) findViewById(R.id.see_store_limit_rl);
        seeAllUseShopLayout.setOnClickListener(this);
        voucherUseTimeLimiView = (TextView) findViewById(R.id.voucher_use_time_limit_tv);
        voucherUseRangeView = (TextView) findViewById(R.id.voucher_user_range_tv);
        voucherIntegralExchange = (TextView) findViewById(R.id.integral_exchange_tv);
    }

    @Override
    public void initData() {
        super.initData();
        // The request carries the coordinates held at this moment. A later onLocation call only
        // changes the fields and does not send the request again.
        ApiClient
                .getInstance().requestCouponDetail(
                AppSession.customerManager.getCustomerId(), recordId,
                longitude, latitude,
                new JsonResponseCallback(VoucherDetailActivity.this) {

                    @Override
                    public void onSuccess(JSONObject json) {
                        LogUtil.debug("dev",json.toString());
                        CouponDetailResult result = new CouponDetailResult(
                                json);
                        // A parsed result flagged as unsuccessful shows the same error toast as a
                        // network failure.
                        if (result.isSuccess()) {
                            CouponDetailModel couponDetail = result
                                    .getCouponDetail();
                            if (couponDetail != null) {
                                // 礼品券
                                if (couponDetail.getCouponType() == 4) {
                                    // Gift coupons (type 4) show the back picture and use the
                                    // title as the goods name. Other types show the title as the
                                    // usage condition.
                                    ImageLoader.getInstance().displayImage(couponDetail.getBackPic(),
                                            giftImageView, options);
                                    giftGoodsTitleView.setText(couponDetail
                                            .getTitle());
                                } else {
                                    // An empty title means no usage condition, shown as 无条件限制. An
                                    // empty coupon value leaves the value view's text as it was.
                                    if (!StringUtil.isEmpty(couponDetail
                                            .getTitle())) {
                                        userLimitView.setText(couponDetail
                                                .getTitle());
                                    } else {
                                        userLimitView.setText("无条件限制");
                                    }
                                    if (!StringUtil
                                            .isEmpty(couponDetail.getCouponValue())) {
                                        voucherValueView.setText(couponDetail
                                                .getCouponValue());
                                    }
                                }

                                // 门店信息
                                StoreModel[] storeList = couponDetail.getStoreList();
                                // Only the first store is shown. A missing or empty list leaves
                                // storeModel at its previous value, which is null on the first
                                // load.
                                if (storeList != null && storeList.length > 0) {
                                    storeModel = storeList[0];
                                }
                                // Name, address and distance are each set only when non-empty, so
                                // a missing field keeps the text the view already had.
                                if (storeModel != null) {
                                    if (!StringUtil
                                            .isEmpty(storeModel.getStoreName())) {
                                        shopNameView.setText(storeModel.getStoreName());
                                    }
                                    if (!StringUtil.isEmpty(storeModel.getAddress())) {
                                        shopAddressView.setText(storeModel.getAddress());
                                    }

                                    // Distance arrives as a string and is parsed to a double
                                    // before formatting.
                                    if (!StringUtil.isEmpty(storeModel.getDistance())) {
                                        shopDistance.setText(StringUtil
                                                .formatDistance(NumberUtil.toDouble(storeModel
                                                        .getDistance())));
                                    }
                                }
                                // 优惠券详情
                                if (!StringUtil.isEmpty(couponDetail
                                        .getCouponCode())) {
                                    // The code is kept for the QR button. Setting it to null when
                                    // absent makes that button show 券号不存在 instead of a dialog.
                                    voucherCodeNumView.setText("券号:"
                                            + couponDetail.getCouponCode());
                                    coupanCode = couponDetail.getCouponCode();
                                } else {
                                    coupanCode = null;
                                }
                                // A missing bound on either side means a permanent coupon.
                                // Otherwise getSubTime cuts each bound to its date part, so
                                // 'YYYY-MM-DD hh:mm' becomes 'YYYY.MM.DD'.
                                if (StringUtil.isEmpty((couponDetail.getStartTime()))
                                        || StringUtil.isEmpty((couponDetail.getEndTime()))) {
                                    voucherUseTimeLimiView.setText("使用期限:永久");
                                } else {
                                    voucherUseTimeLimiView
                                            .setText("使用期限: "
                                                    + getSubTime(couponDetail.getStartTime())
                                                    + "-"
                                                    + getSubTime(couponDetail.getEndTime()));
                                }

                                if (!StringUtil.isEmpty(couponDetail.getUseRangeTips())) {
                                    voucherUseRangeView.setText("使用范围："
                                            + couponDetail.getUseRangeTips());
                                } else {
                                    // When the server sends no range tips, gift coupons get an
                                    // exchange instruction and all other types get an unlimited
                                    // range.
                                    if (couponDetail.getCouponType() == 4) {
                                        voucherUseRangeView.setText("顾客至指定门店出示券号即可兑换商品");
                                    } else {
                                        voucherUseRangeView.setText("使用范围: 无限制");
                                    }

                                }
                                // The coupon source replaces the text of the integral-exchange
                                // view only when the source is non-empty.
                                if (!StringUtil.isEmpty(couponDetail.getCouponFrom())) {
                                    voucherIntegralExchange.setText(couponDetail
                                            .getCouponFrom());
                                }
                                if (couponDetail.getCouponType() == 4) {
                                    ImageLoader.getInstance().displayImage(couponDetail.getBackPic(),
                                            giftImageView, options);
                                }
                            }


                        } else {
                            ToastUtil.showErrorToast(VoucherDetailActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        ToastUtil.showErrorToast(VoucherDetailActivity.this);
                    }
                });

    }

    /**
     * 截取日期的前10位，并将“-”替换为“.”，不足10位时返回空串
     */
    private String getSubTime(String date) {
        // Null or shorter than 10 characters returns an empty string. If both bounds are short,
        // the period line reads '使用期限: -' with nothing on either side.
        if (date != null && date.length() >= 10) {
            // replaceAll takes a regex, but a lone hyphen matches literally, so each '-' among the
            // first 10 characters becomes '.'.
            return date.substring(0, 10).replaceAll("-", ".");
        } else {
            return "";
        }
    }
    /* 位置信息 */
    private void initLocation() {
        // The listener is registered before startLocation so that a fix reported by OnceLocation
        // reaches onLocation.
        onceLocation.setOnLocationListener(this);
        // The customer coordinates and city cached on the App instance are used until a new fix
        // arrives.
        latitude = App.getContext().customerLat;
        longitude = App.getContext().customerLng;
        currentCity = App.getContext().customerCity;
        onceLocation.startLocation(this);
        LogUtil.debug("currentLocation", "location == " + latitude
                + " currentCity == " + currentCity);
    }


    @Override
    public void onLocation(double lat, double lng, String cityName) {
        // Only the fields change here. Views are not refreshed and the detail request is not
        // repeated.
        latitude = lat;
        longitude = lng;
        currentCity = cityName;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the location request that initLocation started.
        onceLocation.stopLocation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_back:
                finishAnimation();
                break;

            case R.id.see_store_limit_rl:
                // 查看门店使用限制
                Intent limitIntent = new Intent(this, ApplyStoreActivity.class);
                // The record id is passed as a String extra, while this screen reads its own
                // record id as an int extra.
                limitIntent.putExtra("recordId", recordId + "");
                startActivity(limitIntent, false);
                break;

            case R.id.subshop_info_rl:
                // 门店信息尚未加载或券无适用门店
                if (storeModel == null) {
                    break;
                }
                Intent intent = new Intent(this, SubbranchMapActivity.class);
                SubbranchInfoModel infoModel = new SubbranchInfoModel();
                infoModel.setAddress(storeModel.getAddress());
                // Distance is parsed from its string form. Latitude, longitude and store id are
                // turned into strings by concatenating them with an empty string.
                infoModel.setDistance(NumberUtil.toDouble(storeModel.getDistance()));
                infoModel.setLat("" + storeModel.getLat());
                infoModel.setLng("" + storeModel.getLng());
                infoModel.setStoreId("" + storeModel.getStoreId());
                infoModel.setStoreName(storeModel.getStoreName());
                infoModel.setCity(storeModel.getCity());
                intent.putExtra("detail_subbranch_info", infoModel);
                startActivity(intent, false);
                break;
            case R.id.voucher_qr_code_tv:
                // 显示券号二维码
                if (!StringUtil.isEmpty(coupanCode)) {

                    // The analytics event is logged only when a coupon code exists.
                    MobclickAgent.onEvent(this, "memberWatchTicNoEvent");
                    showCodeDialog(couponType, coupanCode);
                } else {
                    ToastUtil.showToast(this, "券号不存在");
                }
                break;
        }
    }

    protected void showCodeDialog(int couponType, String couponCode) {
        // Each call builds a new dialog and hands it the coupon type and code; the field keeps the
        // most recent dialog.
        codeDialog = new StandardCodeDialog(this);
        codeDialog.setStandCode(couponType, couponCode);
    }
}
