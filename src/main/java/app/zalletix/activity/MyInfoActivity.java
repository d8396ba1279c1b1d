/*
 * Fills a read-only profile page from the logged-in customer held in AppSession. The picture is
 * loaded by the image loader. Each text row is a fixed label followed by its value, or by a "not
 * filled" placeholder.
 */
package app.zalletix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.model.CustomerModel;
import com.android.laidianyi.util.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.util.StringUtil;

/**
 * My info: the logged-in customer's picture, name, mobile, guide and member since.
 */
public class MyInfoActivity extends RealBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFirstLoading(false);
        super.onCreate(savedInstanceState, R.layout.activity_my_info, R.layout.title_default);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("个人信息");
        findViewById(R.id.ibt_back).setOnClickListener(this);
        findViewById(R.id.iv_share).setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        CustomerModel customer = AppSession.customerManager;
        ImageLoader.getInstance().displayImage(customer.getCustomerLogo(), (ImageView) findViewById(R.id.my_info_logo_iv),
                ImageOptions.getDisplayOptions(R.drawable.guider_default));
        // The nickname is preferred; an empty nickname falls back to the customer name.
        String name = StringUtil.isEmpty(customer.getUserNick()) ? customer.getCustomerName() : customer.getUserNick();
        setRow(R.id.my_info_name_tv, "昵称：", name);
        setRow(R.id.my_info_mobile_tv, "手机号码：", customer.getMobile());
        // A customer without a guide model gets an empty value, which setRow turns into the
        // placeholder.
        setRow(R.id.my_info_guider_tv, "我的导购：", customer.getGuideModel() == null ? "" : customer.getGuideModel().getGuiderNick());
        setRow(R.id.my_info_register_tv, "注册时间：", customer.getRegisterTime());
    }

    private void setRow(int id, String label, String value) {
        ((TextView) findViewById(id)).setText(label + (StringUtil.isEmpty(value) ? "未填写" : value));
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view given this listener, so any click closes the page.
        finishAnimation();
    }
}
