/*
 * Shows a shop passed in by intent and lets a logged-in customer add its store to their
 * favourites. The button's state comes from the shop's isAdd flag. A successful favorBusiness call
 * sets that flag to 1, disables the button and broadcasts ACTION_REFRESH_FAVOR_NUM. A failure
 * response or a network error only shows a toast and leaves the button enabled for another try.
 */
package app.zalletix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.model.TmallShopModel;
import com.android.laidianyi.util.ImageOptions;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.JsonResponseCallback;
import com.u1city.module.util.NumberUtil;
import com.u1city.module.util.ToastUtil;

import org.json.JSONObject;

import app.zalletix.a15300.R;

/**
 * The shop found by a store code (extra "EXTRA_TMALLSHOP_MESSAGE"): logo, name, signature and
 * code. "添加门店" adds its store to the customer's favourite stores; a store already added says so.
 */
public class ShopJoinActivity extends RealBaseActivity implements View.OnClickListener {
    private TmallShopModel shop;
    private TextView joinTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_shop_join, R.layout.title_default);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("加入门店");
        findViewById(R.id.iv_share).setVisibility(View.GONE);
        findViewById(R.id.ibt_back).setOnClickListener(this);
        // The shop extra must be present, since every line below reads from it.
        shop = (TmallShopModel) getIntent().getSerializableExtra("EXTRA_TMALLSHOP_MESSAGE");
        ImageLoader.getInstance().displayImage(shop.getTmallShopLogo(),
                (ImageView) findViewById(R.id.shop_join_logo_iv), ImageOptions.getDisplayOptions(R.drawable.list_loading_goods2));
        ((TextView) findViewById(R.id.shop_join_name_tv)).setText(shop.getTmallShopName());
        ((TextView) findViewById(R.id.shop_join_signature_tv)).setText(shop.getTmallShopSignature());
        ((TextView) findViewById(R.id.shop_join_code_tv)).setText("门店码：" + shop.getShopCode());
        joinTv = (TextView) findViewById(R.id.shop_join_btn_tv);
        joinTv.setOnClickListener(this);
        // isAdd 1 means already added; any other value shows the active button.
        showAdded(shop.getIsAdd() == 1);
    }

    private void showAdded(boolean added) {
        // A disabled view delivers no clicks to onClick, so a store already added is not requested
        // again.
        joinTv.setEnabled(!added);
        joinTv.setText(added ? "已添加" : "添加门店");
    }

    private void join() {
        // Sends the customer id, the guide's business id converted to int, the constant 1 and the
        // shop's store id.
        ApiClient.getInstance().favorBusiness(AppSession.customerManager.getCustomerId(),
                NumberUtil.toInt(AppSession.customerManager.getGuideModel().getBusinessId()), 1, shop.getStoreId(),
                new JsonResponseCallback(this) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (new JsonResponse(response).isSuccess()) {
                            ToastUtil.showToast(ShopJoinActivity.this, "添加成功");
                            // Updates the model as well, so the flag matches the button state.
                            shop.setIsAdd(1);
                            showAdded(true);
                            sendBroadcast(new Intent("ACTION_REFRESH_FAVOR_NUM"));
                        } else {
                            ToastUtil.showToast(ShopJoinActivity.this, "添加失败");
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        ToastUtil.showErrorToast(ShopJoinActivity.this);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.shop_join_btn_tv) {
            // join dereferences AppSession.customerManager, so it runs only behind this login
            // check. Without a login the tap does nothing.
            if (AppSession.isLogin()) {
                join();
            }
        } else {
            // The only other view wired to this listener is the back button.
            finishAnimation();
        }
    }
}
