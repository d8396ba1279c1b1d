/*
 * Collects the courier name, tracking number and remark for a return, then submits them. initView
 * reads the order and any earlier courier entry from the intent, and fills in the fields when a
 * tracking number exists. submit checks the two required fields, builds the JSON parameters and
 * posts them. A successful reply broadcasts the refresh action inside this app's package and
 * closes the page. A refusal shows the server's message or a fallback text.
 */
package app.zalletix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.model.ExpressInfoModel;
import com.android.laidianyi.model.OrderModel;
import com.android.volley.VolleyError;
import com.u1city.module.base.RequestApi;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.JsonResponseCallback;
import com.u1city.module.util.FastClickAvoider;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写/修改回寄快递: the courier, tracking number and remark of an agreed return, opened from the
 * return detail with "model_order" and "expressInfoModel" (null until one is entered). Sends
 * EasySupport.SubmitReturnExpress (CustomerId, Tid, GoodsId, ExpressName, ExpressNo, Remark; ApiClient
 * has no such call, so it goes through RequestApi as ApplyStoreActivity's call does); on success the
 * return detail reloads its express block (REFRESH_RETURN_GOODS_EXPRESS_INFO) and the page closes.
 */
public class ModifyExpressInfoActivity extends RealBaseActivity implements View.OnClickListener {

    /**
     * submit only runs when isFastClick reports false, which keeps repeated taps from each sending
     * a request.
     */
    private final FastClickAvoider fastClickAvoider = new FastClickAvoider();
    /**
     * Its tid and goods id identify the return in the request, so submit needs the "model_order"
     * extra to be present.
     */
    private OrderModel order;
    private EditText nameEt;
    private EditText noEt;
    private EditText remarkEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_modify_express_info, R.layout.title_default);
    }

    @Override
    public void initView() {
        super.initView();
        setFirstLoading(false);
        order = (OrderModel) getIntent().getSerializableExtra("model_order");
        ExpressInfoModel express = (ExpressInfoModel) getIntent().getSerializableExtra("expressInfoModel");
        nameEt = (EditText) findViewById(R.id.modify_express_name_et);
        noEt = (EditText) findViewById(R.id.modify_express_no_et);
        remarkEt = (EditText) findViewById(R.id.modify_express_remark_et);
        // An earlier entry counts only if its tracking number is non-empty. For example, a model
        // with a courier name but no number leaves the fields blank and keeps the "fill in" title.
        boolean entered = express != null && !StringUtil.isEmpty(express.getExpressNo());
        if (entered) {
            nameEt.setText(express.getExpressName());
            noEt.setText(express.getExpressNo());
            remarkEt.setText(express.getRemark());
        }
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText(entered ? "修改回寄快递" : "填写回寄快递");
        titleTv.setTextSize(20);
        findViewById(R.id.ibt_back).setOnClickListener(this);
        findViewById(R.id.modify_express_submit_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_back:
                finishAnimation();
                break;
            case R.id.modify_express_submit_tv:
                if (!fastClickAvoider.isFastClick()) {
                    submit();
                }
                break;
        }
    }

    private void submit() {
        // Both required fields are trimmed, so spaces alone count as empty. The remark is optional
        // and may be sent as an empty string.
        String name = nameEt.getText().toString().trim();
        String no = noEt.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            ToastUtil.showToast(this, "请填写快递公司");
            return;
        }
        if (StringUtil.isEmpty(no)) {
            ToastUtil.showToast(this, "请填写快递单号");
            return;
        }
        JSONObject params = new JSONObject();
        try {
            // The customer id is sent as a string, made by appending an empty string to the
            // number.
            params.put("CustomerId", AppSession.customerManager.getCustomerId() + "");
            params.put("Tid", order.getTid());
            params.put("GoodsId", order.getGoodsId());
            params.put("ExpressName", name);
            params.put("ExpressNo", no);
            params.put("Remark", remarkEt.getText().toString().trim());
        } catch (JSONException e) {
            // Stops with an unchecked exception instead of posting an incomplete set of
            // parameters.
            throw new IllegalArgumentException(e);
        }
        startLoading();
        new RequestApi(this).request(RequestApi.getServerUrl(), "EasySupport.SubmitReturnExpress", params,
                new JsonResponseCallback(this) {
                    @Override
                    public void onSuccess(JSONObject json) {
                        JsonResponse response = new JsonResponse(json);
                        if (response.isSuccess()) {
                            ToastUtil.showToast(ModifyExpressInfoActivity.this, "提交成功");
                            // setPackage limits the refresh broadcast to receivers in this app.
                            sendBroadcast(new Intent("REFRESH_RETURN_GOODS_EXPRESS_INFO").setPackage(getPackageName()));
                            finishAnimation();
                        } else {
                            ToastUtil.showToast(ModifyExpressInfoActivity.this,
                                    StringUtil.isEmpty(response.getMessage()) ? "操作异常，请稍候再试！" : response.getMessage());
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Network errors only show the shared error toast. The fields keep what
                        // was typed, so the customer can submit again.
                        ToastUtil.showErrorToast(ModifyExpressInfoActivity.this);
                    }
                });
    }
}
