/*
 * Lets a user who has just logged in with an SMS code set a login password, or skip it, before
 * login is finished. The phone and the login response (as JSON text) come from the intent. A typed
 * password is checked with PasswordTextWatcher.isValidPassword, sent encrypted through
 * ApiClient.sendPassword, and on success the flow goes on to loadCustomerInfo with the new
 * password. Skipping goes on with an empty password. Back, from either the hardware key or the
 * title button, asks for confirmation before the screen finishes.
 */
package app.zalletix.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.util.PasswordTextWatcher;
import com.android.laidianyi.common.TBaoAuthUtil;
import com.android.laidianyi.common.AppSession;
import com.android.volley.VolleyError;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.JsonResponseCallback;
import com.u1city.module.util.EncryptUtil;
import com.u1city.module.util.ToastUtil;
import com.u1city.module.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**设置密码*/
public class DynamicSettingPasswordActivity extends RealBaseActivity implements View.OnClickListener {
    private String phone;
    /**
     * Stays null if the extra cannot be parsed, and is then passed on as null.
     */
    private JSONObject customerResponse;
    private EditText passwordEt;
    private Button confirmBtn;
    private ImageView showPasswordIv;
    private ImageView blankPasswordIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_dynamic_setting_password, R.layout.title_default2);
    }

    @Override
    public void initView() {
        setFirstLoading(false);
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText("设置登录密码");
        TextView rightTv = (TextView) findViewById(R.id.tv_add);
        rightTv.setOnClickListener(this);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText("跳过");
        findViewById(R.id.ibt_back).setOnClickListener(this);
        TextView phoneTv = (TextView) findViewById(R.id.layout_account_phone_tv);
        passwordEt = (EditText) findViewById(R.id.layout_account_pwd_cet);
        confirmBtn = (Button) findViewById(R.id.layout_account_confirm_btn);
        confirmBtn.setOnClickListener(this);
        showPasswordIv = (ImageView) findViewById(R.id.show_password);
        showPasswordIv.setOnClickListener(this);
        blankPasswordIv = (ImageView) findViewById(R.id.blank_password);
        blankPasswordIv.setOnClickListener(this);
        phone = getIntent().getStringExtra("phone");
        phoneTv.setText("手机账号：" + phone);
        try {
            // The key has to match the one written by DynamicLoginActivity.showSettingPassword.
            customerResponse = new JSONObject(getIntent().getStringExtra("cuastomerResponse"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        passwordEt.addTextChangedListener(new PasswordTextWatcher(passwordEt, this));
    }

    /**
     * The back key is consumed so that the confirmation dialog can run. Every other key returns
     * false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键先弹出确认对话框
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showLogoutSettingPassword();
            return true;
        }
        return false;
    }

    /**
     * 跳过设置密码，退出
     */
    private void showLogoutSettingPassword() {
        // Cancel only closes the dialog. OK finishes this screen.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.getWindow().setContentView(R.layout.dialog_setting_password);
        alertDialog.getWindow().findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.getWindow().findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** 设置密码 */
    private void settingPassword(final String password) {
        String businessId = getString(R.string.BUSINESS_ID);
        String sessionId = AppSession.getSessionId();
        // The password is encrypted with EncryptUtil before it is sent. confirmBtn is re-enabled
        // in every outcome, and login goes on only after a successful response.
        ApiClient.getInstance().sendPassword(phone, EncryptUtil.encrypt(password), businessId, sessionId, new JsonResponseCallback(this) {
            @Override
            public void onSuccess(JSONObject response) {
                if (!new JsonResponse(response).isSuccess()) {
                    ToastUtil.showToast(DynamicSettingPasswordActivity.this, "设置密码失败，请重试");
                    confirmBtn.setEnabled(true);
                    return;
                }
                ToastUtil.showToast(DynamicSettingPasswordActivity.this, "账号密码设置成功");
                confirmBtn.setEnabled(true);
                loadCustomerInfo(customerResponse, phone, password);
            }

            @Override
            public void onFailure(VolleyError error) {
                ToastUtil.showToast(DynamicSettingPasswordActivity.this, "设置密码失败，请重试");
                confirmBtn.setEnabled(true);
            }
        });
    }

    private void showSettingPasswordDone(final String password) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.getWindow().setContentView(R.layout.dialog_setting_password_done);
        alertDialog.getWindow().findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadCustomerInfo(customerResponse, phone, password);
            }
        });
    }

    /** 登录 */
    private void loadCustomerInfo(final JSONObject customerResponse, String phone, String password) {
        // Same hand-off as in DynamicLoginActivity, but with 0 in place of 2. A failure here has
        // no handler.
        TBaoAuthUtil.startAuth(this, new TBaoAuthUtil.TAuthCallBack() {
            @Override
            public void onSucess(int userId) {
                TBaoAuthUtil.handleAuthResult(userId, DynamicSettingPasswordActivity.this, 0);
            }

            @Override
            public void onFailure() {
            }
        }, " ", customerResponse, phone, password, false, "", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //显示密码
            case R.id.show_password:
                // Switches to a visible-password input type and swaps the two eye icons. The caret
                // is then placed at the end of the trimmed text, which is never longer than the
                // text itself.
                passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                blankPasswordIv.setVisibility(View.VISIBLE);
                showPasswordIv.setVisibility(View.GONE);
                passwordEt.setSelection(passwordEt.getText().toString().trim().length());
                break;
            //隐藏密码
            case R.id.blank_password:
                passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                showPasswordIv.setVisibility(View.VISIBLE);
                blankPasswordIv.setVisibility(View.GONE);
                passwordEt.setSelection(passwordEt.getText().toString().trim().length());
                break;
            case R.id.layout_account_confirm_btn:
                // Order of checks: an empty password, then the 6 to 16 letters-or-digits rule.
                // Only then is the button disabled and the request sent.
                String password = passwordEt.getText().toString().trim();
                if (StringUtil.isEmpty(password))
                    ToastUtil.showToast(DynamicSettingPasswordActivity.this, "请输入密码");
                else if (!PasswordTextWatcher.isValidPassword(password)) {
                    ToastUtil.showToast(DynamicSettingPasswordActivity.this, "登录密码为6至16位数字或字母");
                } else {
                    startLoading();
                    confirmBtn.setEnabled(false);
                    settingPassword(password);
                }
                break;
            //跳过
            case R.id.tv_add:
                // Logs the skip event to Umeng, then finishes login with an empty password.
                MobclickAgent.onEvent(this, "loginJumpSettingEvent");
                loadCustomerInfo(customerResponse, phone, "");
                break;
            //返回键
            case R.id.ibt_back:
                showLogoutSettingPassword();
                break;
        }
    }
}
