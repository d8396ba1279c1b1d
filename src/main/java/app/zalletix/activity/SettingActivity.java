/*
 * Shows the customer's phone from the session and routes a tap on it by whether one is set. With
 * none, it opens the binding screen without asking for a result. Otherwise it opens the
 * registration screen in binding mode for a result, and re-reads the phone when that screen
 * answers with result code 1. The feedback row and the back button are plain navigation.
 */
package app.zalletix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.common.AppSession;
import com.u1city.module.util.StringUtil;

/**
 * 设置 (opened from the Me tab): the customer's phone, bound on BindingPhoneActivity when the
 * account has none, or replaced through RegisterActivity's binding mode; and feedback.
 */
public class SettingActivity extends RealBaseActivity implements View.OnClickListener {

    /**
     * Ties the RegisterActivity launch to its answer in onActivityResult.
     */
    private static final int REQUEST_BIND = 1;

    private TextView phoneTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFirstLoading(false);
        super.onCreate(savedInstanceState, R.layout.activity_setting, R.layout.title_default2);
    }

    @Override
    public void initView() {
        super.initView();
        ((TextView) findViewById(R.id.tv_title)).setText("设置");
        findViewById(R.id.ibt_back).setOnClickListener(this);
        findViewById(R.id.setting_phone_ll).setOnClickListener(this);
        findViewById(R.id.setting_opinion_tv).setOnClickListener(this);
        phoneTv = (TextView) findViewById(R.id.setting_phone_tv);
        showPhone();
    }

    /**
     * Null when the session has no customer; showPhone and onClick treat that the same as an empty
     * number.
     */
    private String mobile() {
        return AppSession.customerManager == null ? null : AppSession.customerManager.getMobile();
    }

    private void showPhone() {
        // Null or empty shows 未绑定.
        phoneTv.setText(StringUtil.isEmpty(mobile()) ? "未绑定" : mobile());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_phone_ll:
                if (StringUtil.isEmpty(mobile())) {
                    // Started without a result request, so onActivityResult is never reached from
                    // this path.
                    startActivity(new Intent(this, BindingPhoneActivity.class), false);
                } else {
                    startActivityForResult(new Intent(this, RegisterActivity.class).putExtra("type", "binding"),
                            REQUEST_BIND, false);
                }
                break;
            case R.id.setting_opinion_tv:
                startActivity(new Intent(this, OpinionActivity.class), false);
                break;
            case R.id.ibt_back:
                finishAnimation();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 from the binding request re-reads the phone; any other code leaves
        // the label as it was.
        if (requestCode == REQUEST_BIND && resultCode == 1) {
            showPhone();
        }
    }
}
