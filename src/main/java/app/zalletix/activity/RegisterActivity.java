/*
 * Runs phone registration, or binds a phone to the signed-in customer when the intent's type is
 * "binding", as two steps on one screen. Step one takes an 11-digit phone and an SMS code; the
 * code the server returns is kept in verifyCode and checked locally, together with the phone it
 * was sent to. Passing that check sets isNext and swaps the account panel for the password panel.
 * The confirm button then registers or binds, saves the customer, marks the session logged in and
 * leaves the screen. Backing out of step two asks first and returns to step one.
 */
package app.zalletix.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.common.CustomerStore;
import com.android.laidianyi.model.CustomerModel;
import com.android.laidianyi.response.CustomerResult;
import com.android.laidianyi.util.GoodsNavigator;
import com.android.laidianyi.util.PasswordTextWatcher;
import com.android.laidianyi.util.StoreIdSaver;
import com.android.volley.VolleyError;
import com.u1city.module.base.BaseActivity;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.JsonResponseCallback;
import com.u1city.module.common.LogUtil;
import com.u1city.module.util.CountTimer;
import com.u1city.module.util.EncryptUtil;
import com.u1city.module.util.PreferenceUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ToastUtil;
import com.u1city.module.widget.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 注册/绑定手机
 */
public class RegisterActivity extends RealBaseActivity implements View.OnClickListener {

    private ImageView showPasswordIv;
    private ImageView blankPasswordIv;
    private EditText pwdCet;
    private ClearEditText phoneCet;
    private LinearLayout pwdLl;
    private LinearLayout accountLl;
    private Button confirmBtn;
    private ClearEditText verifyCet;
    private TextView verifyBtn;
    private Button nextBtn;
    /**
     * false on the phone-and-code step, true on the password step; back handling and
     * backPreSetting switch on it.
     */
    private boolean isNext = false;
    private TextView titleTv;
    /**
     * Read in initTitle; "binding" changes the title, button text, dialog text and confirm action
     * to binding, and any other value means registration.
     */
    private String type;
    /**
     * Inline notice that the phone is already used, shown only in binding mode and hidden again as
     * soon as the phone text changes.
     */
    private TextView showTipTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, R.layout.layout_account, R.layout.title_default2);
    }

    @Override
    public void initView() {
        super.initView();
        setFirstLoading(false);
        // initTitle must run before initPwdLl, because it sets type, which initPwdLl reads to
        // label the confirm button.
        initTitle();
        initProtocolView();
        initAccountLl();
        initPwdLl();
    }


    /**
     * The keyboard is hidden through the window token of verifyCet, and only when the input method
     * reports itself active.
     */
    private void hideSoftInputFromWindow() {
        InputMethodManager imm = (InputMethodManager) verifyCet.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(verifyCet.getApplicationWindowToken(), 0);
        }
    }


    private TextView protocolTv;

    /**
     * The agreement link is set up only when BUSINESS_ID is "000" and no channel is set; otherwise
     * the row keeps its layout visibility and protocolTv stays null.
     */
    private void initProtocolView() {
        if (getString(R.string.BUSINESS_ID).equals("000") && StringUtil.isEmpty(AppSession.getChannel())) {
            findViewById(R.id.layout_account_protocol_ll).setVisibility(View.VISIBLE);
            protocolTv = (TextView) findViewById(R.id.layout_account_protocol_tv);
            protocolTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            protocolTv.getPaint().setAntiAlias(true);
            protocolTv.setOnClickListener(this);
            protocolTv.setText("用户注册协议");
        }
    }


    private void initPwdLl() {
        pwdLl = (LinearLayout) findViewById(R.id.layout_account_pwd_ll);
        pwdCet = (EditText) findViewById(R.id.layout_account_pwd_cet);
        confirmBtn = (Button) findViewById(R.id.layout_account_confirm_btn);
        if ("binding".equals(type)) {
            confirmBtn.setText("完成绑定");
        }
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
        verifyBtn = (TextView) findViewById(R.id.layout_account_verify_btn);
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
                // Any edit to the phone hides the "already used" tip left from an earlier code
                // request.
                showTipTv.setVisibility(View.GONE);
            }
        });

    }

    private void initTitle() {
        findViewById(R.id.ibt_back).setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.tv_title);
        type = getIntent().getStringExtra("type");
        if ("binding".equals(type)) {
            titleTv.setText("绑定手机");
        } else {
            titleTv.setText("注册");
        }

    }

    /**
     * verifyPhone is set when a code is requested and verifyCode when that request succeeds, so
     * step two needs the typed code to match the server's and the phone to be the one the code was
     * sent to.
     */
    private String verifyCode = "";// 验证码
    private String verifyPhone = "";// 验证码发送到的手机号

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_back:
                hideSoftInputFromWindow();
                if (isNext) {
                    showLogoutSettingPassword();
                } else {
                    MobclickAgent.onEvent(RegisterActivity.this, "loginRegisterBackEvent");
                    finishAnimation();
                }
                break;
            case R.id.layout_account_verify_btn://获取验证码
                // Only emptiness and a length of exactly 11 characters are checked here; a
                // 10-character entry is rejected as incorrect.
                String no = phoneCet.getText().toString().trim();

                if (no.isEmpty()) {
                    ToastUtil.showToast(this, "请输入手机号码");

                } else if (no.length() != 11) {
                    ToastUtil.showToast(this, "手机号码不正确");
                } else {

                    // Disabled until verifyCallBack answers, so one tap sends one request;
                    // verifyPhone is recorded now, before any reply arrives.
                    verifyBtn.setEnabled(false);
                    startLoading();
                    String businessId = getString(R.string.BUSINESS_ID);
                    String channel = AppSession.getChannel();
                    verifyPhone = no;
                    ApiClient.getInstance().getVerifyCode(no, 0, businessId, channel, verifyCallBack);
                }

                break;
            case R.id.layout_account_next_btn://下一步
                // Reuses the variable declared in the previous case, since all cases of a switch
                // share one scope.
                no = phoneCet.getText().toString().trim();
                if (no.isEmpty()) {
                    ToastUtil.showToast(this, "请输入手机号码");
                    break;
                } else if (no.length() != 11) {
                    ToastUtil.showToast(this, "手机号码不正确");
                    break;
                }

                if (StringUtil.isBlank(verifyCet.getText().toString().trim())) {
                    ToastUtil.showToast(this, "请输入验证码");
                } else if (!verifyCode.equals(verifyCet.getText().toString()) || !no.equals(verifyPhone)) {
                    ToastUtil.showToast(this, "验证码错误");
                } else {
                    // Enters step two: the password panel replaces the account panel, and back now
                    // asks before leaving.
                    isNext = true;
                    hideSoftInputFromWindow();
                    accountLl.setVisibility(View.GONE);
                    pwdLl.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.show_password://显示按钮
                // Changing the input type shows or hides the characters; setSelection then puts
                // the cursor back at the end of the trimmed text.
                pwdCet.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                blankPasswordIv.setVisibility(View.VISIBLE);
                showPasswordIv.setVisibility(View.GONE);
                pwdCet.setSelection(pwdCet.getText().toString().trim().length());
                break;
            case R.id.blank_password:
                pwdCet.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                showPasswordIv.setVisibility(View.VISIBLE);
                blankPasswordIv.setVisibility(View.GONE);
                pwdCet.setSelection(pwdCet.getText().toString().trim().length());
                break;
            case R.id.layout_account_confirm_btn:
                String password = pwdCet.getText().toString().trim();

                if (StringUtil.isEmpty(password)) {
                    ToastUtil.showToast(this, "请输入密码");
                } else if (!PasswordTextWatcher.isValidPassword(password)) {
                    ToastUtil.showToast(RegisterActivity.this, "登录密码至少为6至16位");
                } else {
                    startLoading();
                    // Disabled during the request; the callbacks enable it again on failure, while
                    // success leaves the screen.
                    confirmBtn.setEnabled(false);
                    if ("binding".equals(type)) {
                        bindPhone();
                    } else {
                        String businessId = getString(R.string.BUSINESS_ID);
                        String channel = AppSession.getChannel();
                        // Only the output of EncryptUtil.encrypt is sent; the customer saved on
                        // success keeps the plain field text.
                        ApiClient.getInstance().register("", phoneCet.getText().toString(), 0, EncryptUtil.encrypt(password), businessId, channel, registerCallBack);
                    }
                }
                break;
            case R.id.layout_account_protocol_tv:
                GoodsNavigator.openAgreement(this, 7, "0", "示例商城用户注册协议", "");
                break;
        }
    }

    /**
     * 绑定手机
     */
    private void bindPhone() {
        // Binds the typed phone to the session's customer id. On success the returned customer
        // gets the phone, the password and the session's current nickname, and is then saved. The
        // session is marked logged in, and result code 1 is set before the screen finishes. On
        // either failure path the confirm button is enabled for another try.
        ApiClient.getInstance().bindMobile(AppSession.customerManager.getCustomerId(),
                phoneCet.getText().toString(), " ", " ",
                EncryptUtil.encrypt(pwdCet.getText().toString()), new JsonResponseCallback(this) {

                    @Override
                    public void onResult(JSONObject response) {
                        CustomerResult result = new CustomerResult(response);

                        if (result.isSuccess()) {
                            CustomerModel customer = result
                                    .getCustomer();
                            customer.setMobile(phoneCet.getText().toString());
                            customer.setPassword(pwdCet.getText().toString());
                            customer.setUserNick(AppSession.customerManager.getUserNick());
                            CustomerStore.getInstance(RegisterActivity.this).saveCustomer(customer);
                            AppSession.onLoginSuccess(RegisterActivity.this);
                            Intent intent = new Intent();
                            setResult(1, intent);
                            finishActivity();
                            ToastUtil.showToast(RegisterActivity.this, "绑定成功！");
                        } else {
                            ToastUtil.showToast(RegisterActivity.this, "绑定失败，请重试");
                            confirmBtn.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        ToastUtil.showToast(RegisterActivity.this, "绑定失败，请重试");
                        confirmBtn.setEnabled(true);

                    }
                });
    }

    private JsonResponseCallback registerCallBack = new JsonResponseCallback(
            this) {

        @Override
        public void onResult(JSONObject response) {
            // Written before the success check, so failed registrations set it too.
            PreferenceUtil.putBoolean(RegisterActivity.this, "is_first_visit", true);

            LogUtil.d(BaseActivity.TAG, "register repsonse：" + response);
            CustomerResult result = new CustomerResult(response);
            if (result.isSuccess()) {
                try {
                    // A missing storeId only prints the exception; the registration still
                    // completes.
                    StoreIdSaver.save(RegisterActivity.this,
                            result.getResultString("storeId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CustomerModel customer = result.getCustomer();

                customer.setMobile(phoneCet.getText().toString());
                customer.setPassword(pwdCet.getText().toString());
                CustomerStore.getInstance(RegisterActivity.this).saveCustomer(customer);
                AppSession.onLoginSuccess(RegisterActivity.this);

                ToastUtil.showToast(RegisterActivity.this, "注册成功");

                // A guide id of 0, or no guide model at all, sends the new user to
                // GuiderCodeActivity; any other id goes straight to MainActivity. Both paths
                // finish this screen.
                int guideId = 0;
                if (customer != null && customer.getGuideModel() != null) {
                    guideId = customer.getGuideModel().getGuiderId();
                }
                if (guideId == 0) {
                    startGuiderCodeActivity();
                } else {
                    startMainActivity();
                }

                // Sent only after a successful registration, once the next screen has been
                // started.
                sendBroadcast(new Intent("ACTION_CLOSE_LOGIN_TAOBAO"));

            } else {
                confirmBtn.setEnabled(true);
                ToastUtil.showToast(RegisterActivity.this, "注册失败，请重试");
            }
        }

        @Override
        public void onError(VolleyError error) {
            LogUtil.d(BaseActivity.TAG, "register fail：" + error.getMessage());
            confirmBtn.setEnabled(true);
            ToastUtil.showToast(RegisterActivity.this, "注册失败，请重试");

        }
    };

    private void startGuiderCodeActivity() {
        startActivity(new Intent(RegisterActivity.this,
                GuiderCodeActivity.class));
        finish();
    }

    private void startMainActivity() {
        startActivity(new Intent(RegisterActivity.this, MainActivity.class));
        finish();
    }


    /**
     * On success, keeps the server's checkCode for the local check in onClick and starts
     * CountTimer on verifyBtn. If the phone already exists, binding mode shows the inline tip and
     * registration offers the login dialog. Any other failure shows a toast.
     */
    private JsonResponseCallback verifyCallBack = new JsonResponseCallback(
            this) {

        @Override
        public void onResult(JSONObject response) {
            LogUtil.d(BaseActivity.TAG, "verify repsonse：" + response);
            JsonResponse result = new JsonResponse(response);
            if (result.isSuccess()) {
                try {
                    verifyCode = result.getString("checkCode");
                    new CountTimer(verifyBtn).start();
                    verifyBtn.setEnabled(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (result.isAlreadyExist()) {
                if ("binding".equals(type)) {
                    verifyBtn.setEnabled(true);
                    showTipTv.setVisibility(View.VISIBLE);
                    showTipTv.setText("该手机号码已被使用！");
                } else {
                    verifyBtn.setEnabled(true);
                    showPhoneAlreadyRegister();
                }
            } else {
                verifyBtn.setEnabled(true);
                ToastUtil.showToast(RegisterActivity.this, "获取验证码失败");
            }
        }

        @Override
        public void onError(VolleyError error) {
            verifyBtn.setEnabled(true);
            ToastUtil.showToast(RegisterActivity.this, "获取验证码失败");
            LogUtil.d(BaseActivity.TAG, "verify fail：" + error.getMessage());
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On step two, back asks before discarding the password; on step one it logs
        // loginRegisterBackEvent and closes, the same as the title's back button. The method
        // returns false for every key.
        if (isNext && keyCode == KeyEvent.KEYCODE_BACK) {

            showLogoutSettingPassword();
        } else if (!isNext && keyCode == KeyEvent.KEYCODE_BACK) {
            MobclickAgent.onEvent(RegisterActivity.this, "loginRegisterBackEvent");
            finishAnimation();
        }

        return false;
    }

    /**
     * Clears the password so that going back to step one never carries it into a later attempt.
     */
    private void backPreSetting() {
        isNext = false;
        accountLl.setVisibility(View.VISIBLE);
        pwdLl.setVisibility(View.GONE);
        pwdCet.setText("");
    }

    /**
     * Confirmation before leaving step two: cancel only closes the dialog, and OK returns to step
     * one through backPreSetting. In binding mode the dialog title is replaced.
     */
    private void showLogoutSettingPassword() {
        final AlertDialog dialog = new AlertDialog.Builder(RegisterActivity.this)
                .create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_setting_password);
        if ("binding".equals(type)) {
            TextView titleTv = (TextView) dialog.getWindow().findViewById(R.id.tv_title);
            titleTv.setText("设置密码即可完成绑定，确定要放弃？");
        }
        window.findViewById(R.id.btn_cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });

        window.findViewById(R.id.btn_ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        backPreSetting();
                        dialog.dismiss();
                    }
                });

    }

    /**
     * Opened only from verifyCallBack, when a phone being registered already has an account.
     */
    private void showPhoneAlreadyRegister() {
        final AlertDialog dialog = new AlertDialog.Builder(RegisterActivity.this)
                .create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_phone_already_register);

        TextView titleTv = (TextView) dialog.getWindow().findViewById(R.id.tv_title);
        SpannableString spannableString = new SpannableString("手机号码" + phoneCet.getText().toString() + "已经是会员账号，您可以直接登录！");
        // Colours characters 4 to 15 of the message. The four-character prefix 手机号码 comes first,
        // so with an 11-digit phone this span covers exactly the number.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFA72D")), 4, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleTv.setText(spannableString);

        window.findViewById(R.id.btn_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        window.findViewById(R.id.btn_ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes registration and opens login, passing the phone as mobile and
                        // fromRegister as 1.
                        finish();
                        Intent in = new Intent(RegisterActivity.this, LoginActivity.class);
                        in.putExtra("mobile", phoneCet.getText().toString());
                        in.putExtra("fromRegister", 1);
                        startActivity(in);
                    }
                });

    }


}
