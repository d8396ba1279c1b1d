/*
 * Runs a two-step phone binding screen. The first panel sends a verification code and checks what
 * the user types against the code stored from the send response. The second panel takes a password
 * and calls bindPhone, which on success hands over to TBaoAuthUtil. The fields verifyCode,
 * verifyPhone and isNext carry state between the click handler and the callbacks: the code, the
 * number it was sent to, and which panel is showing. Once the password panel is showing, both the
 * title back button and the hardware back key open a confirm dialog instead of closing straight
 * away.
 */
package app.zalletix.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zalletix.a15300.App;
import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.util.PasswordTextWatcher;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.common.TBaoAuthUtil;
import com.android.volley.VolleyError;
import com.u1city.module.base.BaseActivity;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.JsonResponseCallback;
import com.u1city.module.common.LogUtil;
import com.u1city.module.util.CountTimer;
import com.u1city.module.util.EncryptUtil;
import com.u1city.module.util.ToastUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.widget.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号
 */
public class BindingPhoneActivity extends RealBaseActivity implements View.OnClickListener {

    /**
     * accountLl holds the phone and code step and pwdLl holds the password step; onClick hides the
     * first and shows the second, and nothing shown switches them back.
     */
    private LinearLayout accountLl, pwdLl;
    private ClearEditText phoneCet;
    private ClearEditText verifyCet;
    private Button verifyBtn, nextBtn, confirmBtn;
    private EditText pwdCet;
    private TextView titleTv;
    private TextView showTipTv;
    /**
     * Set to true only when the code check passes; from then on back presses go through
     * showLogoutSettingPassword, and no shown code sets it back to false.
     */
    private boolean isNext = false;
    private ImageView showPasswordIv, blankPasswordIv;
    /**
     * Stays empty until verifyCallBack gets a successful response. Because "next" first rejects an
     * empty typed code, a non-empty entry can never equal "" and the step is blocked until a code
     * has arrived.
     */
    private String verifyCode = "";
    /**
     * Recorded when the request is sent, so if the user edits the phone field after requesting a
     * code, the "next" check fails even when the typed code is right.
     */
    private String verifyPhone = "";// 验证码发送到的手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_binding_phone,R.layout.title_default2);
    }

    @Override
    public void initView() {
        super.initView();
        setFirstLoading(false);
        initTitle();
        initAccountLl();
        initPwdLl();
    }

    private void initPwdLl() {
        pwdLl = (LinearLayout) findViewById(R.id.layout_account_pwd_ll);
        pwdCet = (EditText) findViewById(R.id.layout_account_pwd_cet);
        confirmBtn = (Button) findViewById(R.id.layout_account_confirm_btn);

        confirmBtn.setOnClickListener(this);
        showPasswordIv = (ImageView) findViewById(R.id.show_password);
        showPasswordIv.setOnClickListener(this);
        blankPasswordIv = (ImageView) findViewById(R.id.blank_password);
        blankPasswordIv.setOnClickListener(this);
        pwdCet.addTextChangedListener(new PasswordTextWatcher(pwdCet, this));
    }

    private void initAccountLl() {
        accountLl = (LinearLayout) findViewById(R.id.layout_account_ll);
        phoneCet = (ClearEditText) findViewById(R.id.layout_account_phone_cet);
        verifyCet = (ClearEditText) findViewById(R.id.layout_account_verify_cet);
        verifyBtn = (Button) findViewById(R.id.layout_account_verify_btn);
        nextBtn = (Button) findViewById(R.id.layout_account_next_btn);

        verifyBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        showTipTv = (TextView) findViewById(R.id.tv_show_tip);
        phoneCet.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the phone number hides the "already registered" tip that
                // verifyCallBack shows for an existing number.
                showTipTv.setVisibility(View.GONE);
            }
        });
    }

    private void initTitle() {
        findViewById(R.id.ibt_back).setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText("绑定手机号");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_account_verify_btn:
                String cellphone = phoneCet.getText().toString().trim();
                if (cellphone.isEmpty())
                    ToastUtil.showToast(App.getContext(), "请输入手机号码");
                else if (cellphone.length() != 11)
                    ToastUtil.showToast(App.getContext(), "手机号码不正确");
                else {
                    // Disabled so repeated taps can't send several requests; verifyCallBack
                    // enables it again when the response or error arrives.
                    verifyBtn.setEnabled(false);
                    startLoading();
                    String businessId = getString(R.string.BUSINESS_ID);
                    String sessionId = AppSession.getSessionId();
                    // Assigned before the request goes out, so it holds this number even if
                    // sending the code then fails.
                    verifyPhone = cellphone;
                    ApiClient.getInstance().sendVerifyCode(cellphone, 0, businessId, sessionId, verifyCallBack);
                }
                break;
            case R.id.layout_account_next_btn:
                cellphone = phoneCet.getText().toString().trim();
                if (cellphone.isEmpty())
                    ToastUtil.showToast(this, "请输入手机号码");
                else if (cellphone.length() != 11)
                    ToastUtil.showToast(this, "手机号码不正确");
                else if (StringUtil.isEmpty(verifyCet.getText().toString()))
                    ToastUtil.showToast(this, "请输入验证码");
                else if (!verifyCode.equals(verifyCet.getText().toString()) || !cellphone.equals(verifyPhone))
                    ToastUtil.showToast(this, "验证码错误");
                else {
                    isNext = true;
                    accountLl.setVisibility(View.GONE);
                    pwdLl.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.show_password:
                // Shows the password in plain text and swaps the eye icons; the blank_password
                // case does the reverse.
                pwdCet.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                blankPasswordIv.setVisibility(View.VISIBLE);
                showPasswordIv.setVisibility(View.GONE);
                //改变输入框光标位置
                pwdCet.setSelection(pwdCet.getText().toString().trim().length());
                break;
            case R.id.blank_password:
                pwdCet.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                showPasswordIv.setVisibility(View.VISIBLE);
                blankPasswordIv.setVisibility(View.GONE);
                //改变输入框光标位置
                pwdCet.setSelection(pwdCet.getText().toString().trim().length());
                break;
            case R.id.layout_account_confirm_btn:
                String password = pwdCet.getText().toString().trim();
                if (password.isEmpty())
                    ToastUtil.showToast(this, "请输入密码");
                else if (!PasswordTextWatcher.isValidPassword(password))
                    ToastUtil.showToast(this, "登录密码为6至16位数字或字母");
                else {
                    // confirmBtn stays disabled until bindPhone's callback enables it again on a
                    // failure, or TBaoAuthUtil reports onFailure.
                    startLoading();
                    confirmBtn.setEnabled(false);
                    bindPhone();
                }

                break;
            case R.id.ibt_back:
                // Same choice as onKeyDown, so the title back button and the hardware back key act
                // alike on each step.
                if (isNext)
                    showLogoutSettingPassword();
                else
                    finishAnimation();
                break;
            default:
                break;
        }
    }

    /**
     * 绑定手机号
     */
    private void bindPhone() {

        // Sends the customer id from the session, the untrimmed phone field text, two single-space
        // strings and the password encrypted with EncryptUtil.
        ApiClient.getInstance().bindPhone(AppSession.customerManager.getCustomerId(), phoneCet.getText().toString(), " ", " ", EncryptUtil.encrypt(pwdCet.getText().toString()), new JsonResponseCallback(BindingPhoneActivity.this) {
            @Override
            public void onResponse(JSONObject response) {
                JsonResponse jsonResponse = new JsonResponse(response);
                if (jsonResponse.isSuccess()) {
                    // On success the raw response, the phone and the unencrypted password field
                    // text go to TBaoAuthUtil.startAuth; the user id it returns is passed on to
                    // handleAuthResult with 0.
                    TBaoAuthUtil.startAuth(BindingPhoneActivity.this, new TBaoAuthUtil.TAuthCallBack() {
                        @Override
                        public void onSucess(int userId) {
                            TBaoAuthUtil.handleAuthResult(userId, BindingPhoneActivity.this, 0);
                        }
                        @Override
                        public void onFailure() {
                            // Re-enabled so the user can tap confirm again after the auth step
                            // fails.
                            confirmBtn.setEnabled(true);
                        }
                    }, " ", response, phoneCet.getText().toString(), pwdCet.getText().toString(), false, "", "");
                } else {
                    ToastUtil.showToast(BindingPhoneActivity.this, "绑定失败，请重试");
                    confirmBtn.setEnabled(true);
                }
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtil.showToast(BindingPhoneActivity.this, "绑定失败，请重试");
                confirmBtn.setEnabled(true);
            }
        });
    }


    /**
     * Created once as a field and shared by every code request from the verify button.
     */
    private JsonResponseCallback verifyCallBack = new JsonResponseCallback(this) {

        @Override
        public void onResponse(JSONObject response) {
            LogUtil.d(BaseActivity.TAG, "verify repsonse：" + response);
            JsonResponse jsonResponse = new JsonResponse(response);
            if (jsonResponse.isSuccess()) {

                try {
                    // The code read from "checkCode" is what the "next" step compares against;
                    // CountTimer is started on verifyBtn right after the code is stored.
                    verifyCode = jsonResponse.getString("checkCode");
                    new CountTimer(verifyBtn).start();
                    verifyBtn.setEnabled(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (jsonResponse.isExisted()) {
                verifyBtn.setEnabled(true);
                showTipTv.setVisibility(View.VISIBLE);
                showTipTv.setText("该手机号码已注册！");
                ToastUtil.showToast(BindingPhoneActivity.this,"该手机号码已注册！");
            } else {
                verifyBtn.setEnabled(true);
                ToastUtil.showToast(BindingPhoneActivity.this, "获取验证码失败");
            }
        }

        @Override
        public void onError(VolleyError error) {
            verifyBtn.setEnabled(true);
            ToastUtil.showToast(BindingPhoneActivity.this, "获取验证码失败");
            LogUtil.d(BaseActivity.TAG, "verify fail：" +error.getMessage());
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only intercepts back while on the password step; on the first step the key goes to the
        // base class.
        if (isNext && keyCode == KeyEvent.KEYCODE_BACK) {
            showLogoutSettingPassword();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /*
    *  弹窗 设置密码后即可使用账号密码登录
    * */
    private void showLogoutSettingPassword() {
        // setContentView is called on the window after show(), so the custom layout replaces the
        // dialog's default content.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.dialog_setting_password);
        ((TextView)dialog.getWindow().findViewById(R.id.tv_title)).setText("设置密码后即可使用账号密码登录确定要放弃？");
        dialog.getWindow().findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog.dismiss();
            }
        });
        dialog.getWindow().findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming closes the whole activity; cancel only dismisses the dialog and
                // leaves the user on the password step.
                finish();
            }
        });
    }
}
