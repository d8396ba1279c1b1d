/*
 * Lets a customer look up a shopping guide by code. The next button checks the typed code, locks
 * itself and asks the server for the matching guide. A found guide is handed to BrandJoinActivity
 * together with the login type this page was started with. The skip link goes straight to the main
 * screen instead. The page stays open behind BrandJoinActivity and closes only when a broadcast
 * reaches onReceiveBroadCast.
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
import com.android.laidianyi.model.GuideModel;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.JsonResponseCallback;
import com.u1city.module.util.ToastUtil;

import org.json.JSONObject;

/**
 * 输入导购码: a customer without a guide enters a guide's code; the guide found by the code is
 * shown on BrandJoinActivity (EXTRA_GUIDE_MESSAGE, with the login "Type" passed on). "跳过" goes
 * to the main screen. Closes on ACTION_CLOSE_GUIDER_CODE (sent once the guide is bound).
 */
public class GuiderCodeActivity extends RealBaseActivity implements View.OnClickListener {

    private EditText codeEt;
    private Button nextBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFirstLoading(false);
        super.onCreate(savedInstanceState, R.layout.activity_guider_code, R.layout.title_default2);
    }

    @Override
    public void initView() {
        super.initView();
        ((TextView) findViewById(R.id.tv_title)).setText("输入导购码");
        findViewById(R.id.ibt_back).setOnClickListener(this);
        TextView skipTv = (TextView) findViewById(R.id.tv_add);
        skipTv.setVisibility(View.VISIBLE);
        skipTv.setText("跳过");
        skipTv.setOnClickListener(this);
        codeEt = (EditText) findViewById(R.id.guider_code_et);
        nextBtn = (Button) findViewById(R.id.guider_code_btn);
        nextBtn.setOnClickListener(this);
        // Registers the one action this page listens for. onReceiveBroadCast does not check the
        // action, so any broadcast that arrives closes the page.
        setIntentFilter(new IntentFilter("ACTION_CLOSE_GUIDER_CODE"));
    }

    @Override
    public void onReceiveBroadCast(Context context, Intent intent) {
        super.onReceiveBroadCast(context, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guider_code_btn:
                String code = codeEt.getText().toString().trim();
                // The text is trimmed first, so a code of only spaces also shows the prompt and
                // sends nothing.
                if (code.isEmpty()) {
                    ToastUtil.showToast(this, "请输入导购码");
                } else {
                    // The button stays disabled until the success or error callback turns it back
                    // on, so a second tap cannot start a parallel lookup.
                    nextBtn.setEnabled(false);
                    startLoading();
                    findGuide(code);
                }
                break;
            case R.id.tv_add:
                // Skipping opens MainActivity and finishes this page, so leaving the main screen
                // does not return here.
                startActivity(new Intent(this, MainActivity.class), false);
                finish();
                break;
            case R.id.ibt_back:
                finishAnimation();
                break;
            default:
                break;
        }
    }

    private void findGuide(final String code) {
        // With no logged-in customer the lookup still runs, with customer id 0.
        int customerId = AppSession.customerManager == null ? 0 : AppSession.customerManager.getCustomerId();
        ApiClient.getInstance().getBusinessInfoByCode(code, customerId, new JsonResponseCallback(this) {
            @Override
            public void onSuccess(JSONObject response) {
                nextBtn.setEnabled(true);
                JsonResponse result = new JsonResponse(response);
                GuideModel guide = result.isSuccess() ? new Gson().fromJson(result.getResult(), GuideModel.class) : null;
                // A failed response, a null result or a guider id of 0 or less all count as "code
                // not found". For example, a guide with id -1 shows the toast and nothing opens.
                if (guide == null || guide.getGuiderId() <= 0) {
                    ToastUtil.showToast(GuiderCodeActivity.this, "导购码不存在");
                    return;
                }
                // Stores the typed code on the model, so the guide passed on carries the code it
                // was found by.
                guide.setGuiderCode(code);
                Intent intent = new Intent(GuiderCodeActivity.this, BrandJoinActivity.class);
                intent.putExtra("EXTRA_GUIDE_MESSAGE", guide);
                // Forwards the login type this page received, or 0 when it was started without
                // one.
                intent.putExtra(TBaoAuthUtil.EXTRA_TYPE, getIntent().getIntExtra(TBaoAuthUtil.EXTRA_TYPE, 0));
                startActivity(intent, false);
            }

            @Override
            public void onError(VolleyError error) {
                nextBtn.setEnabled(true);
                ToastUtil.showErrorToast(GuiderCodeActivity.this);
            }
        });
    }
}
