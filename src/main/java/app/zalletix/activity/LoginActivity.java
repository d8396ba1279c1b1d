/*
 * Signs a customer in with phone number and password. onClick checks the inputs, and login sends
 * the encrypted password with the business id and session token. On success it saves the returned
 * store id and passes the whole response to TBaoAuthUtil.startAuth; a successful auth goes on to
 * handleAuthResult. Links open registration, SMS-code login and password recovery, each passing
 * the typed phone. The login button is disabled while a request runs and turned back on in every
 * failure path.
 */
package app.zalletix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.common.TBaoAuthUtil;
import com.android.laidianyi.util.StoreIdSaver;
import com.android.volley.VolleyError;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.JsonResponseCallback;
import com.u1city.module.util.EncryptUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ToastUtil;
import com.u1city.module.widget.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录: phone and password; opens registration, the SMS-code login and password recovery.
 * Extras: "mobile" (prefills the phone), "fromRegister" 1 (the number is already a member: the
 * password field gets the focus). Closes on ACTION_CLOSE_LOGIN_TAOBAO (sent after registering).
 */
public class LoginActivity extends RealBaseActivity implements View.OnClickListener {

    /**
     * The action registered in initView. Any broadcast that reaches onReceiveBroadCast finishes
     * the page.
     */
    public static final String ACTION_CLOSE_LOGIN = "ACTION_CLOSE_LOGIN_TAOBAO";

    private ClearEditText phoneCet;
    private EditText pwdEt;
    private Button loginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFirstLoading(false);
        super.onCreate(savedInstanceState, R.layout.activity_login, R.layout.title_default2);
    }

    @Override
    public void initView() {
        super.initView();
        ((TextView) findViewById(R.id.tv_title)).setText("登录");
        // INVISIBLE hides the back button but keeps its layout space, so the title bar offers no
        // way back from this page.
        findViewById(R.id.ibt_back).setVisibility(View.INVISIBLE);
        TextView registerTv = (TextView) findViewById(R.id.tv_add);
        registerTv.setVisibility(View.VISIBLE);
        registerTv.setText("注册");
        registerTv.setOnClickListener(this);
        phoneCet = (ClearEditText) findViewById(R.id.login_phone_cet);
        pwdEt = (EditText) findViewById(R.id.login_pwd_et);
        loginBtn = (Button) findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(this);
        findViewById(R.id.login_dynamic_tv).setOnClickListener(this);
        findViewById(R.id.login_forget_tv).setOnClickListener(this);
        // Applied to the starting intent here and to later intents in onNewIntent, so a reused
        // login page picks up a new phone number.
        fillPhone(getIntent());
        setIntentFilter(new IntentFilter(ACTION_CLOSE_LOGIN));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        fillPhone(intent);
    }

    private void fillPhone(Intent intent) {
        String mobile = intent.getStringExtra("mobile");
        // An empty or missing mobile leaves whatever is already typed.
        if (!StringUtil.isEmpty(mobile)) {
            phoneCet.setText(mobile);
        }
        if (intent.getIntExtra("fromRegister", 0) == 1) {
            pwdEt.requestFocus();
        }
    }

    @Override
    public void onReceiveBroadCast(Context context, Intent intent) {
        super.onReceiveBroadCast(context, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The phone is read on every click, so the SMS-login and recovery links carry whatever
        // number is typed so far, even an empty one.
        String phone = phoneCet.getText().toString().trim();
        switch (v.getId()) {
            case R.id.tv_add:
                startActivity(new Intent(this, RegisterActivity.class), false);
                break;
            case R.id.login_dynamic_tv:
                startActivity(new Intent(this, DynamicLoginActivity.class).putExtra("telNo", phone), false);
                break;
            case R.id.login_forget_tv:
                // ForgetPwdActivity opens the login screen again when it is left
                startActivity(new Intent(this, ForgetPwdActivity.class).putExtra("telNo", phone), false);
                finish();
                break;
            case R.id.login_btn:
                // The password is trimmed too, so leading or trailing spaces are never sent.
                String password = pwdEt.getText().toString().trim();
                if (phone.isEmpty()) {
                    ToastUtil.showToast(this, "请输入手机号码");
                } else if (phone.length() != 11) {
                    ToastUtil.showToast(this, "手机号码不正确");
                } else if (password.isEmpty()) {
                    ToastUtil.showToast(this, "请输入密码");
                } else {
                    loginBtn.setEnabled(false);
                    startLoading();
                    login(phone, password);
                }
                break;
            default:
                break;
        }
    }

    private void login(final String phone, final String password) {
        String businessId = getString(R.string.BUSINESS_ID);
        // Only the encrypted password goes into this request. The plain phone and password are
        // passed to the auth step below.
        ApiClient.getInstance().loginWithPassword("", phone, 1, EncryptUtil.encrypt(password), businessId,
                AppSession.getToken(), new JsonResponseCallback(this) {
            @Override
            public void onSuccess(JSONObject response) {
                JsonResponse jsonResponse = new JsonResponse(response);
                if (!jsonResponse.isSuccess()) {
                    loginBtn.setEnabled(true);
                    // Account errors get their own message; every other refusal from the server
                    // shows the generic login-failed toast.
                    ToastUtil.showToastLong(LoginActivity.this, jsonResponse.isAccountError()
                            ? "账号或者密码错误" : "登录失败");
                    return;
                }
                try {
                    // A response without a readable storeId only prints the exception, and the
                    // login still goes on to the auth step.
                    StoreIdSaver.save(LoginActivity.this, jsonResponse.getStringValue("storeId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // On the success path the button stays disabled; only the auth failure callback
                // turns it back on.
                TBaoAuthUtil.startAuth(LoginActivity.this, new TBaoAuthUtil.TAuthCallBack() {
                    @Override
                    public void onSucess(int userId) {
                        TBaoAuthUtil.handleAuthResult(userId, LoginActivity.this, 0);
                    }

                    @Override
                    public void onFailure() {
                        loginBtn.setEnabled(true);
                    }
                }, " ", response, phone, password, false, "", "");
            }

            @Override
            public void onError(VolleyError error) {
                // Network errors turn the button back on so the customer can try again.
                loginBtn.setEnabled(true);
                ToastUtil.showToast(LoginActivity.this, "登录失败");
            }
        });
    }
}
