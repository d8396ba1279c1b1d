/*
 * Displays a store passed by intent. When the store is present, it wires map and route rows that
 * pass the same store on as detail_subbranch_info. A missing store shows a placeholder name and
 * hides the details block. The map and route rows are then never wired, so onClick only ever sees
 * the back button.
 */
package app.zalletix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.laidianyi.model.SubbranchInfoModel;
import com.u1city.module.util.StringUtil;

import app.zalletix.a15300.R;

/**
 * The guide's store (extra "subbranchInfo", null while the guide station has not loaded it):
 * name, address, telephone, distance and sales; from here the store on the map and the route to it.
 */
public class SubbranchInfoActivity extends RealBaseActivity implements View.OnClickListener {
    private SubbranchInfoModel store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_subbranch_info, R.layout.title_default);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("门店详情");
        findViewById(R.id.iv_share).setVisibility(View.GONE);
        findViewById(R.id.ibt_back).setOnClickListener(this);
        store = (SubbranchInfoModel) getIntent().getSerializableExtra("subbranchInfo");
        TextView nameTv = (TextView) findViewById(R.id.subbranch_info_name_tv);
        View details = findViewById(R.id.subbranch_info_detail_ll);
        if (store == null) {
            nameTv.setText("暂无门店信息");
            details.setVisibility(View.GONE);
            // Returning here keeps the null store from ever being passed to the map or route
            // screens.
            return;
        }
        nameTv.setText(store.getStoreName());
        ((TextView) findViewById(R.id.subbranch_info_address_tv)).setText(store.getAddress());
        ((TextView) findViewById(R.id.subbranch_info_phone_tv)).setText(store.getTelephone());
        ((TextView) findViewById(R.id.subbranch_info_distance_tv)).setText(StringUtil.formatDistance(store.getDistance()));
        ((TextView) findViewById(R.id.subbranch_info_activity_tv)).setText(store.getSaleActivity());
        findViewById(R.id.subbranch_info_map_tv).setOnClickListener(this);
        findViewById(R.id.subbranch_info_route_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subbranch_info_map_tv:
                startActivity(new Intent(this, SubbranchMapActivity.class).putExtra("detail_subbranch_info", store), false);
                break;
            case R.id.subbranch_info_route_tv:
                startActivity(new Intent(this, SubbranchRouteActivity.class).putExtra("detail_subbranch_info", store), false);
                break;
            default:
                // Back is the only other view wired to this listener, so the default branch closes
                // the page.
                finishAnimation();
                break;
        }
    }
}
