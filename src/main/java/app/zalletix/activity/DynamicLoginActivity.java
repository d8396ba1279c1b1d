/*
 * Logs in with a phone number and an SMS code. The verify button requests a code, and verifyCode
 * and verifyPhone keep the code returned by the server and the number it was requested for. The
 * login button goes on only when the typed phone and code match those stored values, and then
 * calls the login API. The response's isSettingPassword flag decides the next step: either a
 * dialog offering DynamicSettingPasswordActivity, which receives the phone and the whole response
 * as text, or loadCustomerInfo, which hands the response to TBaoAuthUtil.
 */
package app.zalletix.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.util.StoreIdSaver;
import com.android.laidianyi.common.TBaoAuthUtil;
import com.android.laidianyi.common.AppSession;
import com.android.volley.VolleyError;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.JsonResponseCallback;
import com.u1city.module.common.LogUtil;
import com.u1city.module.util.CountTimer;
import com.u1city.module.util.ToastUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.widget.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

/** 短信验证动态密码登陆 */
public class DynamicLoginActivity extends RealBaseActivity implements View.OnClickListener {

    private Intent intent;
    private ClearEditText phoneCet;
    private LinearLayout accountLl;
    private Button verifyBtn;
    private Button loginBtn;
    private ClearEditText verifyCet;
    private String telNo;
    /**
     * Stays "" until a code arrives. Because the typed code must be non-blank before it is
     * compared, login cannot pass before that.
     */
    private String verifyCode = "";
    /**
     * Set when the code is requested, so editing the number afterwards makes the login check fail.
     */
    private String verifyPhone = "";// 验证码发送到的手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.fragment_dynamic_login, R.layout.title_default2);
    }

    @Override
    public void initView() {
        // The "telNo" extra pre-fills the phone field. If the extra is absent, the field starts
        // empty.
        intent = getIntent();
        telNo = intent.getStringExtra("telNo");
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText("短信验证码登录");
        findViewById(R.id.ibt_back).setOnClickListener(this);

        super.initView();
        setFirstLoading(false);
        initAccountLl();
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInputFromWindow(){
        // The keyboard is closed through verifyCet's window token, and only while the input method
        // is active.
        InputMethodManager imm = (InputMethodManager) verifyCet.getContext().getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(verifyCet.getApplicationWindowToken(), 0);
        }
    }

    /**
     * 初始化账号登录
     */
    private void initAccountLl() {
        accountLl = (LinearLayout) findViewById(R.id.layout_account_ll);
        phoneCet = (ClearEditText) findViewById(R.id.layout_account_phone_cet);
        phoneCet.setText(telNo);
        verifyCet = (ClearEditText) findViewById(R.id.layout_account_verify_cet);
        verifyBtn = (Button) findViewById(R.id.layout_account_verify_btn);
        loginBtn = (Button) findViewById(R.id.layout_account_login_btn);
        verifyBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_account_verify_btn:
                // Only the length of the trimmed input is checked, so any 11-character string is
                // accepted as a phone number.
                String phone = phoneCet.getText().toString().trim();
                if (phone.isEmpty()) {
                    ToastUtil.showToast(this, "请输入手机号码");
                } else if (phone.length() == 11) {
                    // The button stays disabled until the request callback re-enables it. If
                    // reading "checkCode" fails, it is not re-enabled.
                    verifyBtn.setEnabled(false);
                    startLoading();
                    verifyPhone = phone;
                    getVerifyCode(phone);
                } else {
                    ToastUtil.showToast(this, "手机号码不正确");
                }
                break;
            case R.id.layout_account_login_btn:
                // The checks run in order: empty phone, wrong length, blank code, then a mismatch
                // against the stored code and phone. Nothing follows the switch, so return and
                // break act the same here.
                String telNum = phoneCet.getText().toString().trim();
                if (telNum.isEmpty()) {
                    ToastUtil.showToast(this, "请输入手机号码");
                } else if (telNum.length() != 11) {
                    ToastUtil.showToast(this, "手机号码不正确");
                    return;
                } else if (StringUtil.isBlank(verifyCet.getText().toString())) {
                    ToastUtil.showToast(this, "请输入验证码");
                    return;
                } else if (!verifyCode.equals(verifyCet.getText().toString()) || !telNum.equals(verifyPhone)) {
                    ToastUtil.showToast(this, "验证码错误");
                    return;
                } else {
                    // The typed code becomes the password argument, which is carried through to
                    // loadCustomerInfo or to the password-setting screen.
                    dynamicPasswordLogin(telNum, verifyCet.getText().toString());
                }
                break;
            //返回键
            case R.id.ibt_back:
                //隐藏软键盘
                hideSoftInputFromWindow();
                finishAnimation();
                break;
        }
    }

    /**询问是否设置登录密码*/
    private void showSettingPassword(final JSONObject customerResponse,final String phone, final String password) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.getWindow().setContentView(R.layout.dialog_setting_password2);
        alertDialog.getWindow().findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCustomerInfo(customerResponse, phone, password);
            }
        });
        alertDialog.getWindow().findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //隐藏软键盘
                hideSoftInputFromWindow();
                Intent intent = new Intent(DynamicLoginActivity.this, DynamicSettingPasswordActivity.class);
                intent.putExtra("phone", phone);
                // The extra key is spelled "cuastomerResponse", and it must match the key read in
                // DynamicSettingPasswordActivity.initView.
                intent.putExtra("cuastomerResponse", customerResponse.toString());
                startActivity(intent);
            }
        });
    }

    /**获取动态密码*/
    public void getVerifyCode(String mobile) {
        //倒计时控件
        new CountTimer(verifyBtn).start();
        startLoading();
        String businessId = getString(R.string.BUSINESS_ID);
        String sessionId = AppSession.getSessionId();
        // Sends the mobile number, type 2, the business id and the current session id. The success
        // callback keeps the returned checkCode for the login comparison.
        ApiClient.getInstance().sendVerifyCode(mobile, 2, businessId, sessionId, new JsonResponseCallback(this) {
            @Override
            public void onSuccess(JSONObject response) {
                JsonResponse result = new JsonResponse(response);
                if (result.isSuccess()) {
                    try {
                        verifyCode = result.getString("checkCode");
                        verifyBtn.setEnabled(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showToast(DynamicLoginActivity.this, result.getMessage());
                    verifyBtn.setEnabled(true);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                verifyBtn.setEnabled(true);
            }
        });
    }

    private void dynamicPasswordLogin(final String phone, final String password) {
        startLoading();
        String businessId = getString(R.string.BUSINESS_ID);
        String sessionId = AppSession.getSessionId();
        // Only the phone, type 2, the business id and the session are sent. The typed code is
        // checked locally and not passed to this call.
        ApiClient.getInstance().login("", phone, 2, "", businessId, sessionId, new JsonResponseCallback(this) {
            @Override
            public void onSuccess(JSONObject response) {
                LogUtil.info("api4", response.toString());
                JsonResponse result = new JsonResponse(response);
                // A response that is neither an error nor a success gets no toast and does not
                // re-enable the button. It is only logged.
                if (result.isError()) {
                    ToastUtil.showToastLong(DynamicLoginActivity.this, "登录失败");
                    loginBtn.setEnabled(true);
                } else if (result.isSuccess()) {
                    try {
                        // storeId is saved before branching. If it cannot be read, the stack trace
                        // is printed and login still goes on.
                        StoreIdSaver.save(DynamicLoginActivity.this, result.getStringField("storeId"));//保存storeId
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // "Result" holds JSON as a string and is parsed a second time. If it or
                        // isSettingPassword is missing, the JSONException is printed and nothing
                        // further happens.
                        JSONObject resultJson = new JSONObject(response.getString("Result"));
                        if (resultJson.getInt("isSettingPassword") == 0) {//没有设置密码
                            showSettingPassword(response, phone, password);
                        } else {//已经设置密码了，登录
                            loadCustomerInfo(response, phone, password);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                LogUtil.debug("PhoneLoginActivity", response.toString());
            }

            @Override
            public void onFailure(VolleyError error) {
                LogUtil.debug("PhoneLoginActivity", "getMobileLoginError");
                loginBtn.setEnabled(true);
            }
        });
    }

    /**登录*/
    private void loadCustomerInfo(final JSONObject customerResponse, final String phone, String password) {
        // The whole login response, phone and password are handed to TBaoAuthUtil.startAuth. On
        // success the userId is passed on with 2, and on failure the login button is re-enabled.
        TBaoAuthUtil.startAuth(this, new TBaoAuthUtil.TAuthCallBack() {
            @Override
            public void onSucess(int userId) {
                TBaoAuthUtil.handleAuthResult(userId, DynamicLoginActivity.this, 2);
            }

            @Override
            public void onFailure() {
                loginBtn.setEnabled(true);
            }
        }, " ", customerResponse, phone, password, false, "", "");
    }
}
