/*
 * Shows return-shipping details for one order. It reads the order from the launching intent,
 * requests the refund record for that customer, trade id and goods id, and fills the receiver and
 * courier views from the parsed result. initView must bind every view and read the order before
 * getExpressInfo runs, because the asynchronous callback writes straight into those fields. The
 * courier block and the receiver block are filled separately, and either can end up hidden.
 */
package app.zalletix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.model.ExpressInfoModel;
import com.android.laidianyi.model.OrderModel;
import com.u1city.module.base.BaseActivity;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonListParser;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.LogUtil;
import com.u1city.module.util.StringUtil;

public class ExpressInfoActivity extends RealBaseActivity  implements View.OnClickListener {

    /**
     * Order read from the "model_order" intent extra. Its customer id, tid and goods id form the
     * refund request, so it must be set before getExpressInfo is called.
     */
    private OrderModel order;
    private TextView receiversTv;
    private TextView receiverPhoneTv;
    private TextView receiverAddressTv;
    private TextView receiverRemarkTv;
    private TextView commentTv;
    private View expressTitleRl;
    private TextView reimbursedExpressTv;
    private View expressMainLl;
    private TextView oddNumberTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState ,R.layout.activity_express_info, R.layout.title_default);
    }

    @Override
    public void initView() {
        super.initView();

        initTitle();

        //get order
        order = (OrderModel) getIntent().getSerializableExtra("model_order");

        receiversTv = (TextView) findViewById(R.id.activity_express_info_receivers_tv);
        receiverPhoneTv = (TextView) findViewById(R.id.activity_express_info_receivers_phone_tv);
        receiverAddressTv = (TextView) findViewById(R.id.activity_express_info_receivers_address_tv);
        receiverRemarkTv = (TextView) findViewById(R.id.activity_express_info_receivers_receiver_remark_tv);
        commentTv = (TextView) findViewById(R.id.activity_express_info_comment_tv);
        expressTitleRl = findViewById(R.id.activity_express_info_express_title_rl);
        reimbursedExpressTv = (TextView) findViewById(R.id.activity_express_info_receivers_express_tv);
        expressMainLl = findViewById(R.id.activity_express_info_express_main_ll);
        oddNumberTv = (TextView) findViewById(R.id.activity_express_info_odd_num_tv);

        // Called last, so the request goes out only after every view the callback fills has been
        // bound.
        getExpressInfo();
    }

    private void getExpressInfo() {
        // The customer id is turned into a string by concatenation. Tid and goods id are passed as
        // the order holds them.
        ApiClient.getInstance().getRefundInfo(order.getCustomerId() + "", order.getTid(), order.getGoodsId(), new DataLoadCallback(this) {
            @Override
            public void onSuccess(JsonResponse jsonResponse) {
                LogUtil.debug(BaseActivity.TAG, "--GetRefundInfo-response---" + jsonResponse.getData());
                JsonListParser<ExpressInfoModel> parser = new JsonListParser<ExpressInfoModel>();
                ExpressInfoModel expressInfoModel = parser.parse(jsonResponse.getData(), ExpressInfoModel.class);

                // Runs even when parsing yields null, because initExpressMessage hides the courier
                // sections itself in that case. initReceiverInfo dereferences the model, so it is
                // guarded.
                initExpressMessage(expressInfoModel);
                if (expressInfoModel != null) {
                    initReceiverInfo(expressInfoModel);
                }

            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    private void initReceiverInfo(ExpressInfoModel expressInfoModel) {
        StringUtil.setText(receiversTv, expressInfoModel.getReceiverName());
        StringUtil.setText(receiverPhoneTv, expressInfoModel.getReceiverMobile());
        StringUtil.setText(receiverAddressTv, expressInfoModel.getReceiverAddress());
        // An empty remark hides the row rather than showing a bare label. Otherwise the row is
        // made visible again, in case an earlier call hid it, and the label prefix is prepended.
        if (StringUtil.isEmpty(expressInfoModel.getReceiverRemark())) {
            receiverRemarkTv.setVisibility(View.GONE);
        } else {
            receiverRemarkTv.setVisibility(View.VISIBLE);
            StringUtil.setText(receiverRemarkTv, "退货说明：" + expressInfoModel.getReceiverRemark());
        }
    }


    private void initExpressMessage(ExpressInfoModel expressInfoModel) {
        // The courier title and body are shown only when a tracking number exists. A model with a
        // courier name but no number still hides both.
        if (expressInfoModel == null || StringUtil.isEmpty(expressInfoModel.getExpressNo())) {
            expressTitleRl.setVisibility(View.GONE);
            expressMainLl.setVisibility(View.GONE);
        } else {
            expressMainLl.setVisibility(View.VISIBLE);
            expressTitleRl.setVisibility(View.VISIBLE);

            setText(reimbursedExpressTv, expressInfoModel.getExpressName(), "退货快递：", "#444444");

            setText(oddNumberTv, expressInfoModel.getExpressNo(), "快递单号：", "#444444");
            setText(commentTv, expressInfoModel.getRemark(), "备注：", "#444444");

        }
    }

    /**
     * An empty value leaves the label alone in the view. Otherwise label plus value go to
     * StringUtil.highlight with the colour and the label length as index; for the three-character
     * remark label that index is 3.
     */
    private void setText(TextView textView, String message, String title, String highLightColor) {
        if (!StringUtil.isEmpty(message)) {
            textView.setText(StringUtil.highlight(title + message, highLightColor, title.length()));
        }else {
            textView.setText(title);
        }
    }


    private void initTitle() {
        findViewById(R.id.ibt_back).setOnClickListener(this);

        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText("邮寄信息");
        titleTv.setTextSize(20);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener here, so every other id falls
        // through.
        switch (v.getId()){
            case R.id.ibt_back:
                finishAnimation();
                break;
            default:
                break;
        }
    }
}
