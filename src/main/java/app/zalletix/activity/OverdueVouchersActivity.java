/*
 * Lists the customer's soon-to-expire coupons of one type in a pull-to-refresh list, pages them
 * from the coupon API 20 at a time, and draws each row for the type given by the CouponType intent
 * extra. The base activity drives paging: onDataPrepare starts a request, and the shared callback
 * hands the page, total and pull direction back through executeOnLoadDataSuccess. Rows offer a
 * code dialog, a share action whose tip promises a value increase per friend's claim, and an
 * applicable-category dialog. Tapping a row opens the coupon detail screen. Missing session data
 * is rebuilt on demand, and dialogs and requests are released in onDestroy.
 */
package app.zalletix.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.util.ImageOptions;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.common.ShareController;
import com.android.laidianyi.model.CashAddValueCouponModel;
import com.android.laidianyi.model.U1CityShareModel;
import com.android.laidianyi.response.CashAddValueCouponResult;
import com.android.laidianyi.widget.StandardCodeDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.base.BaseAbsActivity;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.pulltorefresh.PullToRefreshListView;
import com.u1city.module.util.NumberUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ViewUtil;
import com.u1city.module.widget.BaseDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 即将过期的优惠券
 */
public class OverdueVouchersActivity extends BaseAbsActivity<PullToRefreshListView> implements View.OnClickListener, AdapterView.OnItemClickListener {


    private int fromType =0;
    /**
     * Placeholder options used while the gift section's background picture loads into iv_li_pic.
     */
    private DisplayImageOptions goodsOptions = ImageOptions.getDisplayOptions(R.drawable.list_loading_goods2);

    /**
     * Read once in initView from the CouponType extra, defaulting to 0; it picks the visible row
     * section in onGetView and is sent with every list request.
     */
    private int couponType;
    /**
     * A single dialog built in initView and reused by dialogShow, which only swaps its text and
     * title visibility; the four view fields below are assigned by its initView.
     */
    private BaseDialog dialog;
    private ImageView dialogCloseView;//返回
    private TextView dialogTitleView;//标题
    private TextView dialogContentView;//内容
    private Button dialogOkButton;//确认按钮

    /**
     * Shared by every page request; it reads isDrawDown when the reply arrives, so the value
     * stored by the latest onDataPrepare is the one passed on.
     */
    private DataLoadCallback callback = new DataLoadCallback(this) {

        @Override
        public void onSuccess(JsonResponse response) throws Exception {

            CashAddValueCouponResult result = new CashAddValueCouponResult(response);
            if(response.isSuccess()){
                executeOnLoadDataSuccess(result.getCouponList(), result.getTotal(), isDrawDown);
            } else {
                // On a non-success reply, and on failure below, only the refresh indicator is
                // stopped; the list keeps the rows it already has.
                pullToRefreshAdapterViewBase.onRefreshComplete();
            }
        }

        @Override
        public void onFailure(int statusCode) {

            pullToRefreshAdapterViewBase.onRefreshComplete();
        }
    };
    /**
     * Whether the current load came from pulling down, stored by onDataPrepare so the callback can
     * forward it.
     */
    private boolean isDrawDown;

    /**
     * Held as a field so both onCreate and onNewIntent can hand share state to the same
     * controller.
     */
    ShareController shareUtil = new ShareController(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Share setup receives the saved state and runs before the base onCreate.
        shareUtil.initWeiboShare(savedInstanceState, 1);
        //分享
        super.onCreate(savedInstanceState, R.layout.activity_overdue_vouchers, R.layout.title_default);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // Intents delivered back to this running activity are passed to the share controller so it
        // can process a returning share.
        shareUtil.handleActivityResult(intent);
    }


    @Override
    public void initView() {

        super.initView();

        TextView title=(TextView) findViewById(R.id.tv_title);
        title.setText("即将过期");
        title.setTextSize(20f);
        findViewById(R.id.ibt_back).setOnClickListener(this);


        couponType = getIntent().getIntExtra("CouponType",0);
        initAdapter();

        pullToRefreshAdapterViewBase.setOnItemClickListener(this);


        // Both the close icon and the confirm button only dismiss the dialog; the next line also
        // stops touches outside it from closing it.
        dialog = new BaseDialog(OverdueVouchersActivity.this,R.layout.dialog_voucher_value,R.style.dialog_common) {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_close_iv:
                        OverdueVouchersActivity.this.dialog.dismiss();
                        break;
                    case R.id.dialog_know_btn:
                        OverdueVouchersActivity.this.dialog.dismiss();
                        break;
                }
            }

            @Override
            public void initView() {
                super.initView();

                dialogCloseView = (ImageView) findViewById(R.id.dialog_close_iv);
                dialogCloseView.setOnClickListener(this);

                dialogTitleView = (TextView)findViewById(R.id.dialog_content_title_tv);
                dialogContentView = (TextView) findViewById(R.id.dialog_content_tv);

                dialogOkButton = (Button) findViewById(R.id.dialog_know_btn);
                dialogOkButton.setOnClickListener(this);

            }
        };
        dialog.setCanceledOnTouchOutside(false);

        // Called once here; dialogShow depends on the title and content views that this dialog's
        // initView assigns.
        dialog.init();
    }

    @Override
    public View onGetView(int position, View convertView, final ViewGroup parent) {
        // A new row is inflated only when no recycled view is supplied; otherwise the previous
        // row's views are reused as they were left.
        if (convertView == null) {
            convertView = LayoutInflater.from(this).inflate(R.layout.item_vouchers_list_2, null);
        }

        // A null model skips all binding and returns the row as inflated or recycled.
        final CashAddValueCouponModel coupon = (CashAddValueCouponModel) adapter.getItem(position);

        if (coupon != null) {

            LinearLayout llDai = (LinearLayout) ViewUtil.findView(convertView,R.id.ll_dai);
            LinearLayout llLi = (LinearLayout) ViewUtil.findView(convertView,R.id.ll_li);
            LinearLayout llYou = (LinearLayout) ViewUtil.findView(convertView,R.id.ll_you);
            RelativeLayout rlFu = (RelativeLayout) ViewUtil.findView(convertView,R.id.rl_fu);

            //根据券类型控制显示
            switch (couponType) {
                // Each of types 1, 3, 4 and 5 shows exactly one of the four sections and hides the
                // rest; any other type, including the default 0, leaves visibility untouched.
                case 1://代金券
                    llDai.setVisibility(View.VISIBLE);
                    llLi.setVisibility(View.GONE);
                    llYou.setVisibility(View.GONE);
                    rlFu.setVisibility(View.GONE);
                    break;
                case 3://优惠券
                    llDai.setVisibility(View.GONE);
                    llLi.setVisibility(View.GONE);
                    llYou.setVisibility(View.VISIBLE);
                    rlFu.setVisibility(View.GONE);
                    break;
                case 4://礼品券
                    llDai.setVisibility(View.GONE);
                    llLi.setVisibility(View.VISIBLE);
                    llYou.setVisibility(View.GONE);
                    rlFu.setVisibility(View.GONE);
                    break;
                case 5:
                    llDai.setVisibility(View.GONE);
                    llLi.setVisibility(View.GONE);
                    llYou.setVisibility(View.GONE);
                    rlFu.setVisibility(View.VISIBLE);
                    break;
            }



            // Every section is filled for every coupon regardless of type; only the visibility set
            // above decides what the user sees.
            TextView tvDaiMoney = (TextView) ViewUtil.findView(convertView,R.id.tv_dai_money);
            TextView tvDaiTime = (TextView) ViewUtil.findView(convertView,R.id.tv_dai_time);
            TextView tvDaiTag = (TextView) ViewUtil.findView(convertView,R.id.tv_dai_tag);
            TextView tvDaiTitle = (TextView) ViewUtil.findView(convertView,R.id.tv_dai_title);
            ImageView ivDaiImg = (ImageView) ViewUtil.findView(convertView,R.id.iv_dai_img);

            if(!StringUtil.isEmpty(""+coupon.getCouponFrom())) {
                // couponFrom 4 shows the birthday badge, 6 or 7 shows the shoppers badge, and any
                // other value hides the badge. The discount section below repeats this rule.
                if (coupon.getCouponFrom() == 4) {//生日券
                    ivDaiImg.setImageResource(R.drawable.img_birthday);
                    ivDaiImg.setVisibility(View.VISIBLE);
                } else if (coupon.getCouponFrom() == 6 || coupon.getCouponFrom() == 7) {//营销渠道
                    ivDaiImg.setImageResource(R.drawable.img_shoppers);
                    ivDaiImg.setVisibility(View.VISIBLE);
                }else {//去除图标
                    ivDaiImg.setVisibility(View.GONE);
                }
            }

            if (!StringUtil.isEmpty(""+coupon.getCouponValue())) {
                // The cast drops any fraction, so a value of 9.9 is shown as 9.
                tvDaiMoney.setText("" + (int) coupon.getCouponValue());
            }

            if (!StringUtil.isEmpty(coupon.getTitle())) {
                tvDaiTitle.setText("" + coupon.getTitle());
            }

            if (!StringUtil.isEmpty(coupon.getUseCouponTerminalTips())) {
                tvDaiTag.setText(""+coupon.getUseCouponTerminalTips());
            }

            // Both dates empty means no time limit. When both are present, '-' inside each date
            // becomes '.', so the hyphen joining start and end stays the only dash. One date alone
            // clears the text.
            if(StringUtil.isEmpty(coupon.getStartTime()) && StringUtil.isEmpty(coupon.getEndTime())){
                tvDaiTime.setText("使用期限：永久");
            }else if(!StringUtil.isEmpty(coupon.getStartTime()) && !StringUtil.isEmpty(coupon.getEndTime())){

                tvDaiTime.setText(coupon.getStartTime().replace("-",".")+"-"+ coupon.getEndTime().replace("-","."));

            }else{
                tvDaiTime.setText("");
            }



            // Gift section: title, terminal tips and validity are set as in the cash section, but
            // it shows a background picture instead of an amount.
            TextView tvLiTitle = (TextView) ViewUtil.findView(convertView,R.id.tv_li_title);
            TextView tvLiTag = (TextView) ViewUtil.findView(convertView,R.id.tv_li_tag);
            TextView tvLiTime = (TextView) ViewUtil.findView(convertView,R.id.tv_li_time);
            ImageView ivLiPic = (ImageView) ViewUtil.findView(convertView,R.id.iv_li_pic);

            if (!StringUtil.isEmpty(coupon.getTitle())) {
                tvLiTitle.setText("" + coupon.getTitle());
            }

            if (!StringUtil.isEmpty(coupon.getUseCouponTerminalTips())) {
                tvLiTag.setText(""+coupon.getUseCouponTerminalTips());
            }


            if(StringUtil.isEmpty(coupon.getStartTime()) && StringUtil.isEmpty(coupon.getEndTime())){
                tvLiTime.setText("使用期限：永久");
            }else if(!StringUtil.isEmpty(coupon.getStartTime()) && !StringUtil.isEmpty(coupon.getEndTime())){

                tvLiTime.setText(coupon.getStartTime().replace("-", ".") + "-" + coupon.getEndTime().replace("-", "."));

            }else{
                tvLiTime.setText("");
            }
            // The picture is loaded asynchronously into the row's image view, with the placeholder
            // shown until it arrives.
            ImageLoader.getInstance().displayImage(coupon.getBackPic(),ivLiPic,goodsOptions);







            // Discount section mirrors the cash section field for field, badge rule included.
            TextView tvYouMoney = (TextView) ViewUtil.findView(convertView,R.id.tv_you_money);
            TextView tvYouTitle = (TextView) ViewUtil.findView(convertView,R.id.tv_you_title);
            TextView tvYouTag = (TextView) ViewUtil.findView(convertView,R.id.tv_you_tag);
            TextView tvYouTime = (TextView) ViewUtil.findView(convertView,R.id.tv_you_time);
            ImageView ivYouImg = (ImageView) ViewUtil.findView(convertView,R.id.iv_you_img);

            if(!StringUtil.isEmpty(""+coupon.getCouponFrom())) {
                if (coupon.getCouponFrom() == 4) {//生日券
                    ivYouImg.setImageResource(R.drawable.img_birthday);
                    ivYouImg.setVisibility(View.VISIBLE);
                } else if (coupon.getCouponFrom() == 6 || coupon.getCouponFrom() == 7) {//营销渠道
                    ivYouImg.setImageResource(R.drawable.img_shoppers);
                    ivYouImg.setVisibility(View.VISIBLE);
                }else {//去除图标
                    ivYouImg.setVisibility(View.GONE);
                }
            }



            if (!StringUtil.isEmpty(""+coupon.getCouponValue())) {
                tvYouMoney.setText("" + (int) coupon.getCouponValue());
            }

            if (!StringUtil.isEmpty(coupon.getTitle())) {
                tvYouTitle.setText("" + coupon.getTitle());
            }

            if (!StringUtil.isEmpty(coupon.getUseCouponTerminalTips())) {
                tvYouTag.setText(""+coupon.getUseCouponTerminalTips());
            }


            if(StringUtil.isEmpty(coupon.getStartTime()) && StringUtil.isEmpty(coupon.getEndTime())){
                tvYouTime.setText("使用期限：永久");
            }else if(!StringUtil.isEmpty(coupon.getStartTime()) && !StringUtil.isEmpty(coupon.getEndTime())){

                tvYouTime.setText(coupon.getStartTime().replace("-", ".") + "-" + coupon.getEndTime().replace("-", "."));

            }else{
                tvYouTime.setText("");
            }



            // Views of the value-added section; the shared-claims line, the amount, the range and
            // the validity are all filled below.
            TextView hasReceiveNumsTv = (TextView) ViewUtil.findView(convertView,R.id.has_receive_nums_tv);
            TextView voucherValueSeeNumberTv = (TextView) ViewUtil.findView(convertView, R.id.voucher_value_see_number_tv);
            TextView voucherTicketMoneyTv = (TextView) ViewUtil.findView(convertView, R.id.voucher_ticket_money_tv);
            TextView voucherUseLimitTv = (TextView) ViewUtil.findView(convertView, R.id.voucher_use_limit_tv);
            TextView voucherShopLimitTv = (TextView) ViewUtil.findView(convertView, R.id.voucher_shop_limit_tv);
            TextView voucherLimitTimeTv = (TextView) ViewUtil.findView(convertView, R.id.voucher_limit_time_tv);
            TextView voucherSeeShopTv = (TextView) ViewUtil.findView(convertView, R.id.voucher_see_shop_tv);

            RelativeLayout rlFuShare = (RelativeLayout) ViewUtil.findView(convertView, R.id.rl_fu_share);



            if (coupon != null) {
                // 已领取福利次数
                hasReceiveNumsTv.setText(Html.fromHtml("<font color='#FFFFFF'>已有 "+ coupon.getAlreadyIncrementCoupon() +"/" + coupon.getTotalIncrementCoupon() +"人领取福利，每次增值</font><font color='#FCC46B'>" + coupon.getShareAddValue() + "元</font>"));

                //领取金额
                String value = "";
                // With no claims yet the added part shows as "?", otherwise the accumulated total;
                // for example, value 20 with total 6 reads "20 + 6元".
                if(coupon.getAlreadyIncrementCoupon() == 0){
                    value = "?";
                }else {
                    value = "" + coupon.getTotalIncrementValue();
                }
                voucherTicketMoneyTv.setText(Html.fromHtml("<font color='#FFFFFF' style='font-size:75px;'>"+ (int) coupon.getCouponValue() +"</font>" +
                                "<font color='#ffffff' style='font-size:24px;'> + </font>" +
                                "<font color='#FAE96F' style='font-size:75px;'>" + value + "</font>" +
                                "<font color='#ffffff' style='font-size:30px'>元</font>"
                ));

                // Measured on the parsed plain text, whose last character is the trailing 元. With
                // value 20 and no claims the text is "20 + ?元", length 7, so characters 0 to 5 get
                // 37dp and character 6 gets 15dp.
                int len = voucherTicketMoneyTv.getText().length();
                // Copying into a SpannableString lets the two size spans be applied over the
                // parsed text; setting it back replaces the HTML-styled version.
                Spannable spanText = new SpannableString ( voucherTicketMoneyTv.getText ());

                // 金额部分的字体大小
                spanText.setSpan(new AbsoluteSizeSpan(37,true), 0, len -1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                // 最后的“元”字改小
                spanText.setSpan(new AbsoluteSizeSpan(15,true), len -1, len, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                voucherTicketMoneyTv.setText(spanText);

                //使用范围
                if(!StringUtil.isEmpty(coupon.getTitle())){
                    voucherUseLimitTv.setText(coupon.getTitle()) ;
                }

                // 商品适用范围
                if(!StringUtil.isEmpty(coupon.getUseRangeTips())){
                    // A non-empty category replaces the range text with a fixed label and a
                    // trailing arrow, and makes a tap open the category dialog. The else branch
                    // clears the arrow because a recycled row may still carry it.
                    if(!StringUtil.isEmpty(coupon.getApplicableCategory())){
                        voucherShopLimitTv.setText("指定类目商品可用");
                        Drawable arrow = getResources().getDrawable(R.drawable.ic_left_arrow);
                        arrow.setBounds(1, 1, arrow.getMinimumWidth(), arrow.getMinimumHeight());
                        voucherShopLimitTv.setCompoundDrawablePadding(10);
                        voucherShopLimitTv.setCompoundDrawables(null,null,arrow,null);
                    }else {
                        voucherShopLimitTv.setCompoundDrawables(null,null,null,null);
                        voucherShopLimitTv.setText(coupon.getUseRangeTips());
                    }
                }

                //使用期限。 startTime\endTime都不为null显示时间范围， startTime\endTime都为null,显示永久有效，兑完即止
                if(!StringUtil.isEmpty(coupon.getStartTime()) && !StringUtil.isEmpty(coupon.getEndTime())){
                    // This section spaces the joining hyphen as " - " and says "valid forever,
                    // until used up" when both dates are empty.
                    voucherLimitTimeTv.setText(coupon.getStartTime().replace("-", ".") + " - " +  coupon.getEndTime().replace("-","."));
                }else if(StringUtil.isEmpty(coupon.getStartTime()) && StringUtil.isEmpty(coupon.getEndTime())){
                    voucherLimitTimeTv.setText("永久有效,兑完即止");
                }else{
                    voucherLimitTimeTv.setText("");
                }


            }


            //分享点击
            rlFuShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (coupon != null) {
                        //礼券被领取次数被领次数=总次数
                        if (coupon.getAlreadyIncrementCoupon() == coupon.getTotalIncrementCoupon()) {
                            // Reached when claims equal the limit, for example 5 of 5; type 0
                            // shows the message without the dialog title.
                            dialogShow(0, "该券分享领取次数已达上限，不能分享了哦~");
                        } else {

                            String shareImageUrl = AppSession.getShareImageUrl();
                            // The business name used below comes from the guide model, so the
                            // session is initialised again first if the customer manager or its
                            // guide model is missing.
                            if (com.android.laidianyi.common.AppSession.customerManager == null || com.android.laidianyi.common.AppSession.customerManager.getGuideModel() == null) {
                                com.android.laidianyi.common.AppSession.init(OverdueVouchersActivity.this);
                            }
                            String shareTitle = "快来领取" + com.android.laidianyi.common.AppSession.customerManager.getGuideModel().getBusinessName() + "的优惠券吧!";
                            // The share link carries this coupon's record id so the shared page
                            // refers to this coupon.
                            String shareTargetUrl = "http://share.example/coupon/vacToGet?couponDetailId="
                                    + coupon.getRecordId();

                            String share_Summary = "领取" + com.android.laidianyi.common.AppSession.customerManager.getGuideModel().getBusinessName() + "的优惠券，线下门店消费时直接抵用，赶紧来领取~";

                            U1CityShareModel shareModel = new U1CityShareModel();
                            shareModel.setTitle(shareTitle);
                            shareModel.setSummary(share_Summary);
                            shareModel.setImageurl(shareImageUrl);
                            shareModel.setTargeturl(shareTargetUrl);

                            // The HTML tip passed with the share model states the per-claim value
                            // increase, shown in red.
                            String tip = "<font color='#343434'>每个好友成功领取后,该券都将获得</font><font color='#FF0000'>" + coupon.getShareAddValue() + "元</font><font color='#343434'>增值</font>";
                            shareUtil.shareWithTitle(shareModel, tip);
                        }
                    }
                }
            });


            //查看
            voucherValueSeeNumberTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each tap builds a new code dialog for this coupon's type and record id.
                    showCodeDialog(coupon.getCouponType(), coupon.getRecordId());

                }
            });


            //使用终端
            if (!StringUtil.isEmpty(coupon.getUseCouponTerminalTips())) {
                voucherSeeShopTv.setText(coupon.getUseCouponTerminalTips());
            }

            //点击适用范围
            voucherShopLimitTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Taps do nothing unless the coupon has a category; type 1 keeps the dialog
                    // title visible.
                    if(!StringUtil.isEmpty(coupon.getApplicableCategory())) {
                        dialogShow(1, coupon.getApplicableCategory());
                    }
                }
            });

        }

        return convertView;
    }

    @Override
    protected void onDataPrepare(boolean isDrawDown) {

        this.isDrawDown = isDrawDown;
        // Asks for page indexPage, 20 coupons per page, of couponType for the current customer,
        // whose id is sent as a string.
        ApiClient.getInstance().getCashAddValueCouponList("" + com.android.laidianyi.common.AppSession.customerManager.getCustomerId(), 2, couponType, indexPage, 20, callback);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ibt_back:
                finishAnimation();
                break;
        }
    }

    private void dialogShow(int type,String str){

        // Type 0 hides the title; any other type shows it.
        if(type == 0){

            dialogTitleView.setVisibility(View.GONE);
        }else {
            dialogTitleView.setVisibility(View.VISIBLE);
        }

        dialogContentView.setText(str);
        dialog.show();
    }



    private TextView code;
    private ImageView codeImage;
    private StandardCodeDialog codeDialog;//券码dialog

    protected void showCodeDialog(int couponType, String recordId) {
        // The field keeps only the latest code dialog, which onDestroy dismisses if it is still
        // showing.
        codeDialog = new StandardCodeDialog(this);
        codeDialog.setStandCode(couponType, recordId);
    }



    @Override
    protected void onPause() {

        super.onPause();
        // Analytics session tracking is paused and resumed along with the activity.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Showing dialogs are dismissed so their windows do not outlive the activity, and requests
        // issued for this activity are then cancelled.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (codeDialog != null && codeDialog.isShowing()) {
            codeDialog.dismiss();
        }
        ApiClient.getInstance().cancelRequests(this);
    }

    @Override
    protected void onResume() {

        super.onResume();
        MobclickAgent.onResume(this);
        // onDataPrepare and the share action read customerManager, so the session is initialised
        // here when it is missing.
        if (com.android.laidianyi.common.AppSession.customerManager == null) {
            com.android.laidianyi.common.AppSession.init(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Click positions count the list's header rows ahead of the data; those rows and
        // positions past the data are ignored.
        position -= pullToRefreshAdapterViewBase.getRefreshableView().getHeaderViewsCount();
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }

        // Uses the header-adjusted index into the adapter's models; the detail screen receives the
        // type, the record id converted to an int, the code and the terminal.
        CashAddValueCouponModel model = (CashAddValueCouponModel) adapter.getModels().get(position);
        Intent intent = new Intent();
        intent.putExtra("couponType", model.getCouponType());// 传递券类型
        intent.putExtra("recordId", NumberUtil.toInt(model.getRecordId()));
        intent.putExtra("couponCode", model.getCouponCode());
        intent.putExtra("useCouponTerminal", model.getUseCouponTerminal());
        intent.setClass(this, NewVouchersDetailActivity.class);
        startActivity(intent, false);
    }

}
