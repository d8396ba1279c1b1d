/*
 * Collects user feedback, which is a required message plus a QQ number or a mobile number. It
 * validates the input, then posts it with the device model, OS release and app version name to the
 * feedback API. initView binds the views and listeners, and onClick routes the submit and back
 * buttons. The submit button's clickable flag marks a request in flight: it is cleared before
 * posting and restored on any failure, while a reported success closes the screen.
 */
package app.zalletix.activity;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.api.ApiClient;
import com.android.volley.VolleyError;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.JsonResponseCallback;
import com.u1city.module.util.NetworkUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ToastUtil;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class OpinionActivity extends RealBaseActivity implements View.OnClickListener{

    private Button submit;//提交按钮
    private EditText content;//意见内容
    private EditText qq;//qq号码
    private EditText phone;//手机号码
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The second layout is title_default, which holds the tv_title and ibt_back views that
        // initView looks up.
        super.onCreate(savedInstanceState
                , R.layout.activity_opinion
                , R.layout.title_default);
    }

    @Override
    public void initView() {
        super.initView();
        title=(TextView) findViewById(R.id.tv_title);
        title.setText("意见反馈");
        title.setTextSize(20f);
        findViewById(R.id.ibt_back).setOnClickListener(this);

        submit = (Button) findViewById(R.id.bt_submit);
        submit.setOnClickListener(this);

        content = (EditText) findViewById(R.id.et_opinion_content);
        qq = (EditText) findViewById(R.id.et_qq);
        phone = (EditText) findViewById(R.id.et_phone_num);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {

        switch(view.getId()){
            case R.id.bt_submit:
                //点击按钮先检查该按钮是否可以点击
                if (!submit.isClickable()){
                    // Reached while a submission is pending, because saveData clears clickable
                    // before posting; the repeated tap is refused with a wait message.
                    ToastUtil.showToast(OpinionActivity.this,"正在提交数据,请稍后重试.");
                    break;
                }

                saveData();
                break;
            case R.id.ibt_back:
                finishAnimation();
                break;
        }
    }

    /**
     * 在后台保存数据
     */
    private void saveData() {
        // All three inputs are trimmed, so a message of only spaces counts as empty and is
        // rejected below.
        String contentStr = content.getText().toString().trim();
        String phoneStr = phone.getText().toString().trim();
        String qqStr = qq.getText().toString().trim();
        int customerId = AppSession.customerManager.getCustomerId();
        // 如果数据为空或者长度为0，意见内容不能为空。
        if(StringUtil.isEmpty(contentStr)){
            ToastUtil.showToast(OpinionActivity.this, "请输入您的宝贵意见.");
            return;
        }
        //qq或手机至少要输入一个
        if(StringUtil.isEmpty(qqStr) && StringUtil.isEmpty(phoneStr)){
            ToastUtil.showToast(this, "请输入您的QQ或者手机号码.");
            return;
        } // 手机号码如果不为空，手机号的格式必须正确
        else if(!StringUtil.isEmpty(phoneStr)&& !StringUtil.isMobileNumber(phoneStr)){
            ToastUtil.showToast(this, "手机号码格式不正确.");
            return;
        }

        String DeviceModel = android.os.Build.MODEL;
        String Release = android.os.Build.VERSION.RELEASE;
        String appVersion = null;

        // If the package lookup throws, the trace is printed and appVersion stays null, and the
        // request is still sent with that null.
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }


        // 在后台向服务器发送数据
        submit.setClickable(false);
        // The request is asynchronous, and the callback that runs decides whether the button is
        // enabled again.
        ApiClient.getInstance().submitOpinion(customerId, contentStr, phoneStr, qqStr,
                                              DeviceModel, "android", Release, appVersion, new JsonResponseCallback(this) {
                @Override
                public void onSuccess(org.json.JSONObject response) {
                    JsonResponse jsonResponse = new JsonResponse(response);
                    // A reply can arrive but report failure in its body; that case re-enables the
                    // button here, separately from transport errors in onFailure.
                    if(jsonResponse.isSuccess()){
                        ToastUtil.showToast(OpinionActivity.this, "提交成功！");
                        OpinionActivity.this.finishAnimation();
                    } else {
                        ToastUtil.showToast(OpinionActivity.this, "提交失败！");
                        submit.setClickable(true);
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    submit.setClickable(true);
                    // On a transport error the message depends on connectivity: with no network
                    // available the user is told to check the network, otherwise the submission is
                    // reported as failed.
                    if(NetworkUtil.isNetworkAvailable(OpinionActivity.this)){
                        ToastUtil.showToast(OpinionActivity.this, "提交失败！");
                    } else {
                        ToastUtil.showToast(OpinionActivity.this, "请检查网络");
                    }
                }
        });
    }
}
