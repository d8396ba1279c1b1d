/*
 * Drives a route search in two asynchronous steps. initView reads the store as the target and asks
 * OnceLocation for a single fix. onLocation stores the start point and city, then calls search.
 * The matching RouteSearch callback turns each path into a RouteInfo row plus a step list. Bus
 * results keep every path, while car and walk keep only the first. Results live in public static
 * fields that outlive this screen and are replaced on each successful search of that type.
 */
package app.zalletix.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.Path;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteStep;
import com.amap.api.services.route.WalkRouteResult;
import com.android.laidianyi.common.OnceLocation;
import com.android.laidianyi.model.RouteInfo;
import com.android.laidianyi.model.RouteSearchInfo;
import com.android.laidianyi.model.StepInfo;
import com.android.laidianyi.model.SubbranchInfoModel;
import com.u1city.module.util.NumberUtil;
import com.u1city.module.util.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.zalletix.a15300.R;

/**
 * Route search from the customer's position to a store (extra "detail_subbranch_info"): by bus
 * (routeType 1), car (2) or on foot (3). The options found are listed; a tap shows one on the map
 * in SubbranchRouteMapActivity, which reads the results and steps left in the static fields.
 */
public class SubbranchRouteActivity extends RealBaseActivity implements View.OnClickListener,
        RouteSearch.OnRouteSearchListener, OnceLocation.OnLocationListener, AdapterView.OnItemClickListener {
    /**
     * Shared with SubbranchRouteMapActivity. Each field is set only after a successful search of
     * its type, so it can still hold results from an earlier visit.
     */
    public static BusRouteResult busRouteResult;
    public static DriveRouteResult driveRouteResult;
    public static WalkRouteResult walkRouteResult;
    /**
     * busStepInfos.get(i) holds the steps of bus path i, in the same order as routes and the list
     * rows.
     */
    public static List<List<StepInfo>> busStepInfos = new ArrayList<List<StepInfo>>();
    public static List<StepInfo> driveStepInfos = new ArrayList<StepInfo>();
    public static List<StepInfo> walkStepInfos = new ArrayList<StepInfo>();

    /**
     * A tab's index plus one is its routeType: bus 1, car 2, walk 3.
     */
    private static final int[] TABS = {R.id.subbranch_route_bus_tv, R.id.subbranch_route_drive_tv,
            R.id.subbranch_route_walk_tv};

    private final OnceLocation onceLocation = new OnceLocation();
    private final List<RouteInfo> routes = new ArrayList<RouteInfo>();
    private ArrayAdapter<String> routeAdapter;
    private RouteSearch routeSearch;
    private TextView messageTv;
    private LatLonPoint start;
    private LatLonPoint target;
    private String city;
    /**
     * The page opens on bus routes.
     */
    private int routeType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_subbranch_route, R.layout.title_default);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("到店路线");
        findViewById(R.id.iv_share).setVisibility(View.GONE);
        findViewById(R.id.ibt_back).setOnClickListener(this);
        for (int tab : TABS) {
            findViewById(tab).setOnClickListener(this);
        }
        messageTv = (TextView) findViewById(R.id.subbranch_route_message_tv);
        routeAdapter = new ArrayAdapter<String>(this, R.layout.item_subbranch_route, R.id.item_subbranch_route_tv);
        ListView listView = (ListView) findViewById(R.id.subbranch_route_lv);
        listView.setAdapter(routeAdapter);
        listView.setOnItemClickListener(this);
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        // Colours the tabs before any search, so the default bus tab shows as selected.
        selectTab();
        SubbranchInfoModel store = (SubbranchInfoModel) getIntent().getSerializableExtra("detail_subbranch_info");
        // With no store or an empty coordinate, no location is requested. start then stays null,
        // so tab taps only recolour and no routes are ever listed.
        if (store == null || StringUtil.isEmpty(store.getLat()) || StringUtil.isEmpty(store.getLng())) {
            messageTv.setText("门店位置未知");
            return;
        }
        ((TextView) findViewById(R.id.subbranch_route_target_tv)).setText("终点：" + store.getStoreName());
        target = new LatLonPoint(NumberUtil.toDouble(store.getLat()), NumberUtil.toDouble(store.getLng()));
        messageTv.setText("正在定位…");
        onceLocation.setOnLocationListener(this);
        onceLocation.startLocation(this);
    }

    @Override
    public void onLocation(double latitude, double longitude, String city) {
        // A fix of exactly 0, 0 is treated as no location. start stays null, so tab taps will not
        // search.
        if (latitude == 0 && longitude == 0) {
            messageTv.setText("无法获取您的位置，请打开定位后再试");
            return;
        }
        this.city = city;
        start = new LatLonPoint(latitude, longitude);
        search();
    }

    private void selectTab() {
        // Tab i turns orange when i + 1 equals routeType. For example, routeType 2 colours the car
        // tab and greys the other two.
        for (int i = 0; i < TABS.length; i++) {
            ((TextView) findViewById(TABS[i])).setTextColor(Color.parseColor(i + 1 == routeType ? "#ffa72d" : "#848484"));
        }
    }

    private void search() {
        // routes and the adapter are cleared together so that row i and routes.get(i) stay in
        // step.
        routes.clear();
        routeAdapter.clear();
        messageTv.setText("正在搜索");
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, target);
        if (routeType == 1) {
            // Only the bus query takes the city reported with the location fix.
            routeSearch.calculateBusRouteAsyn(new RouteSearch.BusRouteQuery(fromAndTo, city));
        } else if (routeType == 2) {
            routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(fromAndTo));
        } else {
            routeSearch.calculateWalkRouteAsyn(new RouteSearch.WalkRouteQuery(fromAndTo));
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode) {
        // A null result becomes null paths, so found reports that no route was found.
        if (found(result == null ? null : result.getPaths(), rCode)) {
            busRouteResult = result;
            // A fresh list each time, so the previous bus steps are dropped rather than appended
            // to.
            busStepInfos = new ArrayList<List<StepInfo>>();
            for (Path path : result.getPaths()) {
                busStepInfos.add(addRoute(path));
            }
            showRoutes();
        }
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        if (found(result == null ? null : result.getPaths(), rCode)) {
            driveRouteResult = result;
            // Only the first driving path is listed, so routes holds a single entry.
            driveStepInfos = addRoute(result.getPaths().get(0));
            showRoutes();
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
        if (found(result == null ? null : result.getPaths(), rCode)) {
            walkRouteResult = result;
            walkStepInfos = addRoute(result.getPaths().get(0));
            showRoutes();
        }
    }

    private boolean found(List<? extends Path> paths, int rCode) {
        // An error code, a null list and an empty list all show the same message and list nothing;
        // search has already cleared the old rows.
        if (rCode != RouteSearch.CODE_SUCCESS || paths == null || paths.isEmpty()) {
            messageTv.setText("没有找到路线");
            return false;
        }
        return true;
    }

    /** Lists a path as a route option and answers its steps. */
    private List<StepInfo> addRoute(Path path) {
        List<StepInfo> steps = new ArrayList<StepInfo>();
        StringBuilder text = new StringBuilder();
        for (RouteStep routeStep : path.getSteps()) {
            StepInfo step = new StepInfo();
            step.setInstruction(routeStep.getInstruction());
            // Step and path distances are rounded to whole metres; showRoutes divides by 1000 to
            // show kilometres.
            step.setDistance(Math.round(routeStep.getDistance()));
            steps.add(step);
            // Instructions are joined with arrows, so steps A, B, C read A→B→C.
            text.append(text.length() > 0 ? "→" : "").append(routeStep.getInstruction());
        }
        RouteInfo route = new RouteInfo();
        route.setPath(text.toString());
        route.setDistance(Math.round(path.getDistance()));
        routes.add(route);
        return steps;
    }

    private void showRoutes() {
        messageTv.setText("");
        DecimalFormat km = new DecimalFormat("0.00");
        for (int i = 0; i < routes.size(); i++) {
            // Pairs row i with its path: bus uses path i, while car and walk use path 0, their
            // only listed route.
            Path path = routeType == 1 ? busRouteResult.getPaths().get(i)
                    : routeType == 2 ? driveRouteResult.getPaths().get(0) : walkRouteResult.getPaths().get(0);
            // For example, 2350 m and 430 s show 2.35公里 约7分钟. Integer division drops the seconds,
            // and anything under a minute shows 1.
            routeAdapter.add("方案" + (i + 1) + "：" + routes.get(i).getPath() + "\n"
                    + km.format(routes.get(i).getDistance() / 1000f) + "公里  约" + Math.max(1, path.getDuration() / 60) + "分钟");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RouteSearchInfo info = new RouteSearchInfo();
        info.setRouteType(routeType);
        // start is set here because rows exist only after a search, and a search needs a location
        // fix.
        info.setCurrentLatitude(start.getLatitude());
        info.setCurrentLongitude(start.getLongitude());
        info.setShopLatitude(target.getLatitude());
        info.setShopLongitude(target.getLongitude());
        Intent intent = new Intent(this, SubbranchRouteMapActivity.class);
        // The list position doubles as the bus path index; for car and walk it is always 0.
        intent.putExtra("busRouteIndex", position);
        intent.putExtra("RouteInfo", routes.get(position));
        intent.putExtra("routeSearchInfo", info);
        startActivity(intent, false);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TABS.length; i++) {
            if (v.getId() == TABS[i]) {
                routeType = i + 1;
                selectTab();
                // Before a location fix there is nothing to search from, and onLocation will
                // search later using the newly chosen routeType.
                if (start != null) {
                    search();
                }
                return;
            }
        }
        finishAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location request when leaving, including when no fix ever arrived.
        onceLocation.stopLocation();
    }
}
