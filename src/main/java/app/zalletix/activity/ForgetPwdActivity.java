/*
 * Runs a two-step password reset on one screen. The account panel collects a phone number and an
 * SMS code, and the password panel, shown only after the code matches, collects the new password.
 * The code returned by the server is kept in verifyCode together with the phone it was sent to,
 * and the Next step checks the typed code and current phone against both. The isNext flag records
 * which panel is showing and drives the back button, the back key and onBackPressed. Once the
 * server accepts the new password, the screen closes and logs in again with the same phone and
 * password, passing the login response to TBaoAuthUtil.
 */
package app.zalletix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.util.PasswordTextWatcher;
import com.android.laidianyi.util.StoreIdSaver;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.common.TBaoAuthUtil;
import com.android.volley.VolleyError;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.JsonResponseCallback;
import com.u1city.module.common.LogUtil;
import com.u1city.module.util.CountTimer;
import com.u1city.module.util.EncryptUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ToastUtil;
import com.u1city.module.widget.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * function:修改密码
 */
public class ForgetPwdActivity extends RealBaseActivity implements View.OnClickListener {
    private LinearLayout accountLl, pwdLl;
    private ClearEditText phoneCet, verifyCet;
    private EditText pwdCet;
    private Button verifyBtn, nextBtn, confirmBtn;
    private TextView titleTv;
    /**
     * True while the password panel is visible. Only a passing Next check sets it, and each back
     * path that returns to the account panel clears it.
     */
    private boolean isNext = false;
    private Intent intent;
    /**
     * Phone number from the launching intent's "telNo" extra, used only to prefill the phone
     * field.
     */
    private String telNo;
    private ImageView blankPasswordIv;
    private ImageView showPasswordIv;
    /**
     * Code from the last successful request. Before any request it cannot match, because Next
     * rejects a blank entry before comparing.
     */
    private String verifyCode="";
    /**
     * Compared with the current phone field on Next. Editing the number after requesting a code
     * makes Next fail until a new code is requested for that number.
     */
    private String verifyPhone = "";// 验证码发送到的手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.layout_account, R.layout.title_default2);
    }

    @Override
    public void initView() {
        super.initView();
        this.setFirstLoading(false);
        intent = this.getIntent();
        telNo = intent.getStringExtra("telNo");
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
        // Beyond the watcher, PasswordTextWatcher's static isValidPassword is reused by the
        // confirm check.
        pwdCet.addTextChangedListener(new PasswordTextWatcher(pwdCet, this));
    }

    private void initAccountLl() {
        accountLl = (LinearLayout) findViewById(R.id.layout_account_ll);
        phoneCet = (ClearEditText) findViewById(R.id.layout_account_phone_cet);
        phoneCet.setText(telNo);
        verifyCet = (ClearEditText) findViewById(R.id.layout_account_verify_cet);
        verifyBtn = (Button) findViewById(R.id.layout_account_verify_btn);
        nextBtn = (Button) findViewById(R.id.layout_account_next_btn);
        verifyBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
    }

    private void initTitle() {
        findViewById(R.id.ibt_back).setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText("找回密码");
    }
    /**
     * Hides the keyboard before panels swap or the screen closes, so it does not stay over the
     * next view.
     */
    private void hideSoftInputFromWindow(){
        InputMethodManager imm = (InputMethodManager) verifyCet.getContext().getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(verifyCet.getApplicationWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_account_verify_btn:
                String phone = phoneCet.getText().toString().trim();
                if (phone.isEmpty()) {
                    ToastUtil.showToast(this, "请输入手机号码");
                } else if (StringUtil.isMobileNumber(phone)) {
                    // Disabling before the request stops repeated taps while it is in flight. The
                    // callbacks in getVerifyCode enable the button again.
                    verifyBtn.setEnabled(false);
                    startLoading();
                    verifyPhone = phone;
                    getVerifyCode(phone, 1);
                } else {
                    ToastUtil.showToast(this, "手机号码不正确");
                }
                break;
            case R.id.layout_account_next_btn:
                phone = phoneCet.getText().toString().trim();
                if (phone.isEmpty()) {
                    ToastUtil.showToast(this, "请输入手机号码");
                } else if (phone.length() != 11) {
                    ToastUtil.showToast(this, "手机号码不正确");
                } else if(StringUtil.isBlank(verifyCet.getText().toString())) {
                    ToastUtil.showToast(this,"请输入验证码");
                } else if(!verifyCode.equals(verifyCet.getText().toString()) || !phone.equals(verifyPhone)) {
                    ToastUtil.showToast(this,"验证码错误");
                } else {
                    // confirmBtn is relabelled for the final step. Both back paths restore its
                    // other label when returning to the account panel.
                    isNext = true;
                    hideSoftInputFromWindow();
                    accountLl.setVisibility(View.GONE);
                    pwdLl.setVisibility(View.VISIBLE);
                    confirmBtn.setText("完成");
                }
                break;
            case R.id.show_password:// 显示密码
                // The input type swap is what reveals the text. The two icons are toggled so
                // exactly one of show or hide is visible at a time.
                pwdCet.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                blankPasswordIv.setVisibility(View.VISIBLE);
                showPasswordIv.setVisibility(View.GONE);
                // 保持光标在文本末尾
                pwdCet.setSelection(pwdCet.getText().toString().trim().length());
                break;
            case R.id.blank_password:// 隐藏密码
                pwdCet.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                showPasswordIv.setVisibility(View.VISIBLE);
                blankPasswordIv.setVisibility(View.GONE);
                // 保持光标在文本末尾
                pwdCet.setSelection(pwdCet.getText().toString().trim().length());
                break;
            case R.id.layout_account_confirm_btn:
                String password = pwdCet.getText().toString().trim();
                // The blank check runs on the raw text so an empty field gets its own message.
                // isValidPassword then sees the trimmed copy.
                if(StringUtil.isBlank(pwdCet.getText().toString())){
                    ToastUtil.showToast(this, "请输入新密码");
                }else if (!PasswordTextWatcher.isValidPassword(password)) {
                    ToastUtil.showToast(this, "登录密码为6至16位数字、字母或特殊字符");
                } else {
                    // Stays disabled until updatePassword's callback either fails and re-enables
                    // it or closes the screen.
                    confirmBtn.setEnabled(false);
                    startLoading();
                    updatePassword(phoneCet.getText().toString(), pwdCet.getText().toString());
                }
                break;
            case R.id.ibt_back:
                hideSoftInputFromWindow();
                // On the password panel, back returns to the account panel without closing. On the
                // account panel it closes the screen and opens LoginActivity.
                if (isNext) {
                    accountLl.setVisibility(View.VISIBLE);
                    pwdLl.setVisibility(View.GONE);
                    confirmBtn.setText("下一步");
                    isNext = false;
                }else{
                    finishAnimation();
                    startActivity(new Intent(ForgetPwdActivity.this, LoginActivity.class), true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Same panel rule as the back button, except that leaving from the account panel only
        // finishes and does not open LoginActivity.
        if (isNext) {
            accountLl.setVisibility(View.VISIBLE);
            pwdLl.setVisibility(View.GONE);
            confirmBtn.setText("下一步");
            isNext = false;
        } else {
            finishAnimation();
        }
    }

    public void updatePassword(final String phoneNo, final String password) {
        String businessId = getString(R.string.BUSINESS_ID);
        String token = AppSession.getToken();
        // The password is passed through EncryptUtil.encrypt before sending. The plain value stays
        // in the final parameter for the follow-up login.
        ApiClient.getInstance().modifyPassword(phoneNo, EncryptUtil.encrypt(password), businessId, token, new JsonResponseCallback(this) {
            @Override
            public void onSuccess(JSONObject response) {
                // A response that is not successful re-enables confirm so the user can retry with
                // the same input.
                if (!new JsonResponse(response).isSuccess()) {
                    ToastUtil.showToast(ForgetPwdActivity.this, "更改失败");
                    confirmBtn.setEnabled(true);
                    return;
                }
                ToastUtil.showToast(ForgetPwdActivity.this, "更改成功");
                // finishAnimation runs before the login request is sent, so the follow-up login
                // and authorisation happen while this screen is already closing.
                finishAnimation();
                updatePwdAndLogin(phoneNo, password);
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtil.showToast(ForgetPwdActivity.this, "更改失败");
                confirmBtn.setEnabled(true);
            }
        });
    }

    public void getVerifyCode(final String phoneNo, int type) {
        String businessId = getString(R.string.BUSINESS_ID);
        String token = AppSession.getToken();
        ApiClient.getInstance().requestVerifyCode(phoneNo, type, businessId, token, new JsonResponseCallback(this) {
            @Override
            public void onSuccess(JSONObject response) {
                // the response carries the verification code, so it is not logged
                LogUtil.debug("ForgetPwdActivity", "verify code response received");
                JsonResponse jsonResponse = new JsonResponse(response);
                if (jsonResponse.isSuccess()) {
                    try {
                        // The countdown starts before checkCode is read. If that read throws,
                        // verifyCode keeps its previous value.
                        new CountTimer(verifyBtn).start();
                        verifyCode = jsonResponse.getString("checkCode");
                        verifyBtn.setEnabled(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // The server's message is preferred, and the generic failure text is used only
                    // when it is empty.
                    if(!StringUtil.isEmpty(jsonResponse.getMessage())){
                        ToastUtil.showToast(ForgetPwdActivity.this, jsonResponse.getMessage());
                    }else {
                        ToastUtil.showToast(ForgetPwdActivity.this, "获取验证码失败");
                    }

                    verifyBtn.setEnabled(true);
                }
            }

            @Override
            public void onError(VolleyError error) {
                LogUtil.debug("ForgetPwdActivity", "error");
                // Network errors only re-enable the button; no toast is shown.
                verifyBtn.setEnabled(true);
            }
        });
    }

    // 登录，登陆成功后判断是否认证
    private void updatePwdAndLogin(final String phoneNo, final String password) {
        String businessId = getString(R.string.BUSINESS_ID);
        String token = AppSession.getToken();
        // An empty first argument and login type 1 are passed as given. The password is encrypted
        // the same way as in updatePassword.
        ApiClient.getInstance().loginWithPassword("", phoneNo, 1, EncryptUtil.encrypt(password), businessId, token, new JsonResponseCallback(this) {
            @Override
            public void onSuccess(JSONObject response) {
                JsonResponse jsonResponse = new JsonResponse(response);
                // Account errors are checked before success, so a response flagged both ways shows
                // the credentials toast and skips authorisation.
                if (jsonResponse.isAccountError()) {
                    ToastUtil.showToastLong(ForgetPwdActivity.this, "账号或者密码错误");
                } else if (jsonResponse.isSuccess()) {
                    String storeId = null;
                    try {
                        // If storeId cannot be read, nothing is saved, but startAuth still runs.
                        storeId = jsonResponse.getStringValue("storeId");
                        StoreIdSaver.save(ForgetPwdActivity.this, storeId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The raw response, phone and plain password are handed to startAuth. On
                    // success the returned userId goes to handleAuthResult with 0, and the failure
                    // callback does nothing.
                    TBaoAuthUtil.startAuth(ForgetPwdActivity.this, new TBaoAuthUtil.TAuthCallBack() {
                        @Override
                        public void onSucess(int userId) {
                            TBaoAuthUtil.handleAuthResult(userId, ForgetPwdActivity.this, 0);
                        }

                        @Override
                        public void onFailure() {
                        }
                    }, " ", response, phoneNo, password, false, "", "");
                }

                // The whole response is logged whatever branch ran above.
                LogUtil.debug("PhoneLoginActivity", response.toString());
            }

            @Override
            public void onError(VolleyError error) {
                LogUtil.debug("PhoneLoginActivity", "getMobileLoginError");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the password panel the back key delegates to onBackPressed and consumes the event. On
        // the account panel it finishes, opens LoginActivity and returns false, leaving the event
        // unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isNext) {
                onBackPressed();
                return true;
            }
            finishAnimation();
            startActivity(new Intent(ForgetPwdActivity.this, LoginActivity.class), true);
        }
        return false;
    }


}
