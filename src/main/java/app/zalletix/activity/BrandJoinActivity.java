/*
 * Shows a guide's profile passed in by the launching intent and lets the customer join that guide.
 * The join button picks one of two binding requests: bindingPhoneAndGuider when the session holds
 * a mobile number, and bindingTaoBaoAndGuider when it does not. Both callbacks accept the result
 * only when the returned customer has a positive guider id and business id. In that case they
 * broadcast a close action, save the customer, mark the session as logged in, open MainActivity
 * and finish. The intent field "Type" decides whether the phone request carries the encrypted
 * session password or an empty one.
 */
package app.zalletix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.response.CustomerResult;
import com.android.laidianyi.util.ImageOptions;
import com.android.laidianyi.util.StoreIdSaver;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.common.CustomerStore;
import com.android.laidianyi.model.CustomerModel;
import com.android.laidianyi.model.GuideModel;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.base.BaseActivity;
import com.u1city.module.common.JsonResponseCallback;
import com.u1city.module.common.LogUtil;
import com.u1city.module.util.EncryptUtil;
import com.u1city.module.util.NumberUtil;
import com.u1city.module.util.PreferenceUtil;
import com.u1city.module.util.ToastUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.widget.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导购介绍
 *
 */

public class BrandJoinActivity extends RealBaseActivity {
    /**
     * Replaced in initView by the "EXTRA_GUIDE_MESSAGE" parcelable, which may be null; initData
     * and the join button both skip their work when it is.
     */
    private GuideModel info = new GuideModel();
    private DisplayImageOptions imageOptions = ImageOptions.getDisplayOptions(R.drawable.guider_default);
    /**
     * Read from the "Type" extra with a default of 0; the value 2 makes bindingPhoneAndGuider send
     * an empty password.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_brand_join,R.layout.title_default);
    }

    /**
     * 初始化view
     */
    @Override
    public void initView() {
        ((TextView)findViewById(R.id.tv_title)).setText("导购介绍");

        Intent intent = getIntent();
        // initData and both binding methods read info, so it has to be set here from the intent
        // before any of them runs.
        info = intent.getParcelableExtra("EXTRA_GUIDE_MESSAGE");
        type = intent.getIntExtra("Type",0);

        findViewById(R.id.ibt_back).setOnClickListener(onClickListener);
        findViewById(R.id.tv_join).setOnClickListener(onClickListener);

    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        if (info != null) {
            RoundedImageView iv_shopLogo = (RoundedImageView) findViewById(R.id.iv_shopLogo);//导购图像
            // The logo URL gets a fixed "_150x150q90.jpg" suffix; imageOptions shows
            // guider_default as the placeholder.
            ImageLoader.getInstance().displayImage(info.getGuiderLogo()+"_150x150q90.jpg", iv_shopLogo,imageOptions);

            if (!StringUtil.isNullOrEmpty(info.getGuiderNick())) {
                TextView tv_guideNick = (TextView) findViewById(R.id.tv_guideNick);
                tv_guideNick.setText(info.getGuiderNick());
            }

            // The "from:" prefix is always shown; an empty or null business name just leaves it
            // with nothing after it.
            String businessName = "";
            if (!StringUtil.isNullOrEmpty(info.getBusinessName())) {
                businessName = "來自：" + info.getBusinessName();
            } else {
                businessName = "來自：";
            }

            TextView tv_shopName = (TextView) findViewById(R.id.tv_shopName);
            tv_shopName.setText(businessName);

            if (!StringUtil.isNullOrEmpty(info.getGuiderNotice())) {
                TextView tv_shopIntroduction = (TextView) findViewById(R.id.tv_shopIntroduction);
                tv_shopIntroduction.setText(info.getGuiderNotice());
            }
        }
    }

    /**
     * 绑定导购
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_join://加入某某品牌
                    if (info != null) {
                        // The choice depends only on whether the session has a mobile number; info
                        // must be non-null for either request to be sent.
                        if (!StringUtil.isNullOrEmpty(AppSession.customerManager.getMobile())){
                            bindingPhoneAndGuider();//绑定手机导购
                        } else {
                            bindingTaoBaoAndGuider();
                        }
                    }
                    break;
                case R.id.ibt_back:
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                default:
                    break;
            }
        }




    };

    /**
     * 手淘登录绑定导购
     */
    public void bindingTaoBaoAndGuider() {
        // Collects the guide code, nickname, auth status, logo and business id from the current
        // session's customer for the bind request.
        String guiderCode = info.getGuiderCode();
        String nickName = AppSession.customerManager.getUserNick();
        String authStatus = AppSession.customerManager.getAuthenticated();
        LogUtil.d(TAG, "authStatus:" + authStatus);
        String userLogo = AppSession.customerManager.getLogourl();
        String businessId = AppSession.customerManager.getGuideModel().getBusinessId();

        ApiClient.getInstance().bindTaoBaoGuider(guiderCode, nickName, authStatus, userLogo, businessId, new JsonResponseCallback(this) {
            @Override
            public void onResponse(JSONObject response) {
                CustomerResult customerResult = new CustomerResult(response);
                if (customerResult.isSuccess()) {
                    CustomerModel customerModel = customerResult.getCustomer();
                    int guiderId = 0;
                    String guideBusinessId = "";
                    GuideModel guideMessage = customerModel.getGuideModel();
                    if(guideMessage != null){
                        guiderId = guideMessage.getGuiderId();
                        guideBusinessId = guideMessage.getBusinessId();
                    }

                    // Both ids must be positive: a guide with business id "12" and guider id 5
                    // passes, while a missing guide model leaves guiderId at 0 and nothing
                    // happens.
                    if(NumberUtil.toInt(guideBusinessId) > 0 && guiderId > 0) {
                        sendCloseGuiderCodeBroadcast();
                        CustomerStore.getInstance(BrandJoinActivity.this).saveCustomer(customerModel);
                        AppSession.onLoginSuccess(BrandJoinActivity.this);
                        startActivity(new Intent(BrandJoinActivity.this, MainActivity.class));
                        finishAnimation();
                    }
                }
            }

            // Errors are ignored, so a failed request leaves the screen unchanged with no message.
            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * 绑定导购商家
     */
    public void bindingPhoneAndGuider() {
        String businessId = getString(R.string.BUSINESS_ID);
        String sessionId = AppSession.getSessionId();
        // The stored session password is encrypted here, and type 2 replaces it with an empty
        // string before sending.
        String password = EncryptUtil.encrypt(AppSession.customerManager.getPassword());
        if (type == 2){
            password = "";
        }

        ApiClient.getInstance().bindPhoneGuider(info.getGuiderCode(), AppSession.customerManager.getMobile(), type, password, businessId,sessionId, new JsonResponseCallback(this) {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.d(BaseActivity.TAG, "=response==" + response);

                CustomerResult customerResult = new CustomerResult(response);
                // The success or failure toast is shown before the guide ids are checked, so
                // "bound" can appear even when the screen then stays open.
                ToastUtil.showToastLong(BrandJoinActivity.this, customerResult.isSuccess() ? "绑定成功" : "绑定失败，请重试");

                if (customerResult.isSuccess()) {
                    try {
                        // A missing storeId only logs the JSONException, and the rest of the
                        // success path still runs.
                        StoreIdSaver.save(BrandJoinActivity.this,customerResult.getInt("storeId"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The raw JSON text is searched for the key name before getInt is called, so
                    // the IM flag is stored only when the response mentions it.
                    if(response.toString().contains("isExistIMAccount")){//是否存在im
                        try {
                            int isExistIM = customerResult.getInt("isExistIMAccount");
                            PreferenceUtil.putInt(BrandJoinActivity.this, "IM_ACCOUNT_HAS_CREATE",isExistIM);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    CustomerModel customerModel = customerResult.getCustomer();
                    // The session's mobile and password are copied onto the returned model, so the
                    // saved customer keeps them.
                    customerModel.setMobile(AppSession.customerManager.getMobile());
                    customerModel.setPassword(AppSession.customerManager.getPassword());

                    int guiderId = 0;
                    String guideBusinessId = "";
                    GuideModel guideMessage = customerModel.getGuideModel();
                    if(guideMessage != null){
                        guiderId = guideMessage.getGuiderId();
                        guideBusinessId = guideMessage.getBusinessId();
                    }

                    // The same gate as the other binding path: only positive guider and business
                    // ids finish the login flow.
                    if(NumberUtil.toInt(guideBusinessId) > 0 && guiderId > 0) {
                        sendCloseGuiderCodeBroadcast();

                        CustomerStore.getInstance(BrandJoinActivity.this).saveCustomer(customerModel);
                        AppSession.onLoginSuccess(BrandJoinActivity.this);
                        startActivity(new Intent(BrandJoinActivity.this, MainActivity.class));
                        finishAnimation();
                    }
                }

            }

            @Override
            public void onError(VolleyError error) {
                LogUtil.d(BaseActivity.TAG, "xxxresponsexxxx" + error);
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Closes only on the first back press event; every key returns false, and super.onKeyDown
        // is never called.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

        }
        return false;
    }

    // 关闭当前输入导购码界面
    public void sendCloseGuiderCodeBroadcast() {
        // Uses an implicit broadcast with action "ACTION_CLOSE_GUIDER_CODE" and no extras.
        Intent intent = new Intent();
        intent.setAction("ACTION_CLOSE_GUIDER_CODE");
        sendBroadcast(intent);
    }

}
