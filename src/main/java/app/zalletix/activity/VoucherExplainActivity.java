/*
 * Shows a fixed explanation page for one coupon type. initView reads the type, the source text and
 * the terminal tip from the launching Intent, then picks the title, the heading and which of two
 * tip layouts is visible for that type. The back button closes the screen.
 */
package app.zalletix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.u1city.module.util.StringUtil;

public class VoucherExplainActivity extends RealBaseActivity implements View.OnClickListener {
    private int couponType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_voucher_explain, R.layout.title_default);
    }

    @Override
    public void initView() {
        super.initView();
        Intent intent = getIntent();
        // A missing type defaults to 1. Types other than 1, 3, 4 and 5 keep the layout's default
        // title, tips and visibility.
        couponType = intent.getIntExtra("couponType", 1);
        String couponFrom = intent.getStringExtra("couponFrom");
        String useCouponTerminalTips = intent.getStringExtra("useCouponTerminalTips");

        findViewById(R.id.ibt_back).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setTextSize(20);
        TextView categoryView = (TextView) findViewById(R.id.tv_vouchers_category);
        TextView fromView = (TextView) findViewById(R.id.tv_vouchers_from);
        TextView tipView1 = (TextView) findViewById(R.id.tv_title_1);
        TextView tipView2 = (TextView) findViewById(R.id.tv_title_2);
        LinearLayout daiLiYouLayout = (LinearLayout) findViewById(R.id.ll_dai_li_you);
        LinearLayout fuLayout = (LinearLayout) findViewById(R.id.ll_fu);

        // Type 5 writes its tip into tipView2 inside the fu layout. Types 1, 3 and 4 write into
        // tipView1 in the shared layout and hide the fu layout.
        if (couponType == 3) {
            titleView.setText("优惠券说明");
            categoryView.setText("优惠券来源");
            // The terminal tip is joined into the sentence unchanged, between the '1.' prefix and
            // the fixed sentence ending.
            tipView1.setText("1."+useCouponTerminalTips+"，购买商品时，本券可抵扣券面显示的现金价值。");
            daiLiYouLayout.setVisibility(View.VISIBLE);
            fuLayout.setVisibility(View.GONE);
        } else if (couponType == 5) {
            titleView.setText("福利券说明");
            categoryView.setText("福利券来源");
            tipView2.setText("1."+useCouponTerminalTips+"，购买商品时，本券可抵扣券面显示的现金价值。");
            fuLayout.setVisibility(View.VISIBLE);
            daiLiYouLayout.setVisibility(View.GONE);
        } else if (couponType == 1) {
            titleView.setText("代金券说明");
            categoryView.setText("代金券来源");
            tipView1.setText("1."+useCouponTerminalTips+"，购买商品时，本券可抵扣券面显示的现金价值。");
            daiLiYouLayout.setVisibility(View.VISIBLE);
            fuLayout.setVisibility(View.GONE);
        } else if (couponType == 4) {
            titleView.setText("礼品券说明");
            categoryView.setText("礼品券来源");
            tipView1.setText("1."+useCouponTerminalTips+"，顾客至指定门店出示券号即可兑换该商品。");
            daiLiYouLayout.setVisibility(View.VISIBLE);
            fuLayout.setVisibility(View.GONE);
        }

        // An empty or missing source leaves the source view with its layout text.
        if (!StringUtil.isEmpty(couponFrom)) {
            fromView.setText(couponFrom);
        }

        setFirstLoading(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_back:
                finishAnimation();
                break;

            default:
                break;
        }
    }
}
