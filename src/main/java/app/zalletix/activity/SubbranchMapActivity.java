/*
 * Shows one store on a 2D AMap view. onCreate sets the map storage directory before the base
 * builds the layout. It then relies on initView having found the MapView and read the store by the
 * time super.onCreate returns. Only then is the MapView created and the marker placed. The
 * lifecycle overrides forward resume, pause, save and destroy to the MapView.
 */
package app.zalletix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.android.laidianyi.maputil.MapStoragePaths;
import com.android.laidianyi.model.SubbranchInfoModel;
import com.u1city.module.util.NumberUtil;

import app.zalletix.a15300.R;

/**
 * A store (extra "detail_subbranch_info") on the map: its marker with name and address; "到这里去"
 * searches the route to it.
 */
public class SubbranchMapActivity extends RealBaseActivity implements View.OnClickListener {
    private MapView mapView;
    private SubbranchInfoModel store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, which inflates the layout that contains the MapView.
        MapsInitializer.sdcardDir = MapStoragePaths.getSdcardDir(this);
        super.onCreate(savedInstanceState, R.layout.activity_subbranch_map, R.layout.title_default);
        // Passes the saved state so the map can restore itself; mapView is non-null here only
        // because initView has already run.
        mapView.onCreate(savedInstanceState);
        showStore();
    }

    @Override
    public void initView() {
        findViewById(R.id.iv_share).setVisibility(View.GONE);
        findViewById(R.id.ibt_back).setOnClickListener(this);
        findViewById(R.id.subbranch_map_route_tv).setOnClickListener(this);
        mapView = (MapView) findViewById(R.id.subbranch_map_mv);
        store = (SubbranchInfoModel) getIntent().getSerializableExtra("detail_subbranch_info");
    }

    private void showStore() {
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        // Without a store the page shows a generic title and hides the route button, so a null
        // store is never handed on.
        if (store == null) {
            titleTv.setText("门店地图");
            findViewById(R.id.subbranch_map_route_tv).setVisibility(View.GONE);
            return;
        }
        titleTv.setText(store.getStoreName());
        ((TextView) findViewById(R.id.subbranch_map_address_tv)).setText(store.getAddress());
        LatLng position = new LatLng(NumberUtil.toDouble(store.getLat()), NumberUtil.toDouble(store.getLng()));
        AMap aMap = mapView.getMap();
        Marker storeMarker = aMap.addMarker(new MarkerOptions().position(position)
                .title(store.getStoreName()).snippet(store.getAddress()));
        // The info window is opened right away, so the name and address show without a tap on the
        // marker.
        storeMarker.showInfoWindow();
        // Centres on the store at zoom level 15.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.subbranch_map_route_tv) {
            startActivity(new Intent(this, SubbranchRouteActivity.class).putExtra("detail_subbranch_info", store), false);
        } else {
            finishAnimation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map is released after the base class has finished its own teardown.
        mapView.onDestroy();
    }
}
