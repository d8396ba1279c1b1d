/*
 * Loads the gift packages for the level in EXTRA_VIP_LEVEL for the signed-in customer. Each
 * package becomes a row built by MemberLevelUpDialog.giftRow. The callback writes into giftsLl and
 * emptyTv, which initView finds, so initView must run first. A failed response or an empty
 * packageList leaves the list empty and shows the empty text.
 */
package app.zalletix.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.common.MemberLevelUpDialog;
import com.android.laidianyi.model.GiftModel;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonListParser;
import com.u1city.module.common.JsonResponse;

import java.util.List;

/**
 * The gift packages of a member level (extra EXTRA_VIP_LEVEL), opened after an upgrade that
 * brought several packages.
 */
public class UpgradeGiftActivity extends RealBaseActivity implements View.OnClickListener {
    private int vipLevel;
    private LinearLayout giftsLl;
    private TextView emptyTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_upgrade_gift, R.layout.title_default);
    }

    @Override
    public void initView() {
        // A missing extra gives level 0, which is both requested from the server and shown as Lv0.
        vipLevel = getIntent().getIntExtra("EXTRA_VIP_LEVEL", 0);
        ((TextView) findViewById(R.id.tv_title)).setText("升级礼包");
        findViewById(R.id.ibt_back).setOnClickListener(this);
        findViewById(R.id.iv_share).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.upgrade_gift_level_tv)).setText("Lv" + vipLevel + " 等级礼包");
        giftsLl = (LinearLayout) findViewById(R.id.upgrade_gift_list_ll);
        emptyTv = (TextView) findViewById(R.id.upgrade_gift_empty_tv);
    }

    @Override
    public void initData() {
        ApiClient.getInstance().getMemberLevelGifts(AppSession.customerManager.getCustomerId(), vipLevel, new DataLoadCallback(this) {
            @Override
            public void onResult(JsonResponse response) throws Exception {
                // Old rows are removed first, so a repeated load does not duplicate them.
                giftsLl.removeAllViews();
                if (response.isSuccess()) {
                    List<GiftModel> gifts = new JsonListParser<GiftModel>().parseList(response.getString("packageList"), GiftModel.class);
                    for (GiftModel gift : gifts) {
                        giftsLl.addView(MemberLevelUpDialog.giftRow(LayoutInflater.from(UpgradeGiftActivity.this), giftsLl, gift));
                    }
                }
                // Emptiness is judged by the row count, so a failed request and an empty package
                // list both show the empty text.
                emptyTv.setVisibility(giftsLl.getChildCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button is wired to this listener, so any click closes the page.
        finishAnimation();
    }
}
