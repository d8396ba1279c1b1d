/*
 * Shows one already computed route (bus, driving or walking) on a 2D map, with its step-by-step
 * list underneath. The route results and step lists come from static fields of
 * SubbranchRouteActivity. The route type, chosen bus plan, summary and coordinates come from
 * intent extras. onCreate prepares the MapView first, then initMap and loadStepInfo. initMap
 * passes the stored result to the matching route callback with a success code, so drawing takes
 * the same path a live search reply would. loadStepInfo fills the header texts and the step
 * adapter. The lifecycle overrides forward to the MapView.
 */
package app.zalletix.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.overlay.BusRouteOverlay;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.maps2d.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.android.laidianyi.adapter.BrandShopStepAdapter;
import com.android.laidianyi.maputil.MapStoragePaths;
import com.android.laidianyi.maputil.LatLngConverter;
import com.android.laidianyi.model.RouteInfo;
import com.android.laidianyi.model.RouteSearchInfo;
import com.android.laidianyi.model.StepInfo;
import com.u1city.module.pulltorefresh.PullToRefreshListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SubbranchRouteMapActivity extends RealBaseActivity  implements View.OnClickListener,AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener,
	AMap.OnMapClickListener, AMap.OnMarkerClickListener,PoiSearch.OnPoiSearchListener,RouteSearch.OnRouteSearchListener{
	private AMap aMap;
	private MapView mapView;
	private ImageView backImageView;
	private ImageView locationImageView;

	private RouteSearch routeSearch;

	private Marker startMk;
	private Marker targetMk;
	
	public PullToRefreshListView listview;
	private TextView pathTxt;
	private TextView distanceTxt;
	private BrandShopStepAdapter stepAdapter;
	public ArrayAdapter<String> aAdapter;

	/**
	 * 1 selects bus, 2 selects driving, and any other value selects walking, both in initMap and
	 * in loadStepInfo. onCreate replaces this default with the type from the routeSearchInfo
	 * extra.
	 */
	private int routeType = 1;

	//路线信息
	private BusRouteResult busRouteResult;
	private DriveRouteResult driveRouteResult;
	private WalkRouteResult walkRouteResult;
	
	/**
	 * The same index picks the BusPath drawn in onBusRouteSearched and the step list taken from
	 * busStepInfos, so it must be valid in both.
	 */
	private int busRouteIndex = 0;//第几条路线方案
	private RouteInfo routeInfo  = null;
	private RouteSearchInfo rsInfo;
	
	/**
	 * These empty lists stay in place only when SubbranchRouteActivity has no list of its own. In
	 * bus mode, an empty busStepInfos makes get(busRouteIndex) in loadStepInfo throw.
	 */
	public List<List<StepInfo>> busStepInfos = new ArrayList<List<StepInfo>>();
	public List<StepInfo> driveStepInfos = new ArrayList<StepInfo>();
	public List<StepInfo> walkStepInfos = new ArrayList<StepInfo>();

	private PoiSearch.Query startSearchQuery;
	private PoiSearch.Query endSearchQuery;
	
	/**
	 * Only created by showProgressDialog; dissmissProgressDialog checks for null, so the route
	 * callbacks can dismiss it even when it was never shown.
	 */
	private ProgressDialog progDialog = null;// 搜索时进度条

	private int busMode = 0;// 公交默认模式
	private int drivingMode = 0;// 驾车默认模式
	private int walkMode = 0;// 步行默认模式
	private LatLonPoint startPoint = null;
	private LatLonPoint endPoint = null;
	private boolean isClickStart = false;
	private boolean isClickTarget = false;
	private boolean isOpen = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_subbranch_route_map);
		// Each stored result is copied only when it is non-null, so a missing one leaves the field
		// null and the matching callback then draws nothing.
		if(SubbranchRouteActivity.busRouteResult != null){	
			busRouteResult = SubbranchRouteActivity.busRouteResult;
		}
		if(SubbranchRouteActivity.driveRouteResult != null){	
			driveRouteResult = SubbranchRouteActivity.driveRouteResult;
		}
		if(SubbranchRouteActivity.walkRouteResult != null){	
			walkRouteResult = SubbranchRouteActivity.walkRouteResult;
		}
		if(SubbranchRouteActivity.busStepInfos != null){
			busStepInfos = SubbranchRouteActivity.busStepInfos;
		}
		if(SubbranchRouteActivity.driveStepInfos != null){
			driveStepInfos = SubbranchRouteActivity.driveStepInfos;
		}
		if(SubbranchRouteActivity.walkStepInfos != null){
			walkStepInfos = SubbranchRouteActivity.walkStepInfos;
		}
		Intent intent = getIntent();	
		busRouteIndex = intent.getIntExtra("busRouteIndex", 0);
		routeInfo = (RouteInfo) intent.getSerializableExtra("RouteInfo");
		rsInfo = (RouteSearchInfo) intent.getSerializableExtra("routeSearchInfo");
		// The routeSearchInfo extra is required: it is dereferenced at once for the route type and
		// both coordinate pairs.
		routeType = rsInfo.getRouteType();
		startPoint = new LatLonPoint(rsInfo.getCurrentLatitude(),rsInfo.getCurrentLongitude());
		endPoint = new LatLonPoint(rsInfo.getShopLatitude(),rsInfo.getShopLongitude());	
		// The map storage directory is set before the MapView is looked up and created.
		MapsInitializer.sdcardDir = MapStoragePaths.getSdcardDir(SubbranchRouteMapActivity.this);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must receive onCreate with the saved state before getMap is used below.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		if (aMap == null) {
			aMap = mapView.getMap();
			registerListener();	
		}
		// No search is sent from here; initMap calls the listener methods directly with the stored
		// results.
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		initMap();
		loadStepInfo();
	}
	
	/**
	 * 初始化地图
	 */
	private void initMap(){
		// The stored result is passed with CODE_SUCCESS. A null or path-less result still fails
		// the callback's own checks, which leaves the map blank.
		if(routeType == 1){//公交
			onBusRouteSearched(busRouteResult,RouteSearch.CODE_SUCCESS);
			
		}else if(routeType == 2){//驾车
			onDriveRouteSearched(driveRouteResult,RouteSearch.CODE_SUCCESS);
			
		}else{//步行
			onWalkRouteSearched(walkRouteResult,RouteSearch.CODE_SUCCESS);
		}
		aMap.getUiSettings().setZoomControlsEnabled(false);	

	}
	/**
	 * 加载步骤和信息
	 */
	public void loadStepInfo(){
		listview = (PullToRefreshListView) findViewById(R.id.list_view_route_line);
		pathTxt = (TextView) findViewById(R.id.tv_path);
		distanceTxt = (TextView) findViewById(R.id.tv_distance);
		backImageView = (ImageView) findViewById(R.id.iv_back);
		backImageView.setOnClickListener(this);
		locationImageView = (ImageView) findViewById(R.id.iv_location);
		locationImageView.setOnClickListener(this);
		if(routeInfo != null){
			String path = routeInfo.getPath();			
			// A summary longer than 20 characters is cut to 20 and followed by "...": a
			// 25-character path becomes 23 characters.
			if(path.length()> 20){
				path = path.substring(0,20)+"...";
			}
			pathTxt.setText(path);
			// The distance is divided by 1000 for the kilometre label and formatted to two
			// decimals: 1234 becomes 1.234, which shows as "1.23". Bus routes get the walking
			// prefix in front of the number.
			float distance = (float)routeInfo.getDistance()/1000;
			String sDistance = new DecimalFormat(  "##0.00").format(distance);
			if(routeType == 1){
				distanceTxt.setText("步行"+sDistance+"公里");
			}else{
				distanceTxt.setText(sDistance+"公里");
			}
		}		
		// Bus mode lists only the steps of the selected plan; driving and walking use their single
		// step list.
		if(routeType == 1){
			stepAdapter = new BrandShopStepAdapter(this,busStepInfos.get(busRouteIndex),routeType);

		}else if(routeType == 2){
			stepAdapter = new BrandShopStepAdapter(this,driveStepInfos,routeType);

		}else{
			stepAdapter = new BrandShopStepAdapter(this,walkStepInfos,routeType);
		}
		listview.setAdapter(stepAdapter);
		stepAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishAnimation();
			break;	
		case R.id.iv_location:
			// Recentres on the user's position but keeps the current zoom.
			moveCamera(false);
			break;
		default:
			break;
		}
	}
	/**
	 * 移动镜头
	 */
	public void moveCamera(boolean zoom){
		// Centres on the current position from routeSearchInfo, not on the route. With zoom set,
		// it also forces zoom level 14.
		LatLng ll = new LatLng(rsInfo.getCurrentLatitude(),rsInfo.getCurrentLongitude());
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(ll));		
		if(zoom) aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
	}
	
	@Override
	public void onBackPressed() {
		finishAnimation();
	}

	/**
	 * 公交路线搜索返回结果回调函数
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
		// The dialog is dismissed first, so it closes even when the result is rejected.
		dissmissProgressDialog();
		if(rCode == RouteSearch.CODE_SUCCESS){
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				busRouteResult = result;
				// Only a non-empty path list is checked, so busRouteIndex must also be below its
				// size.
				BusPath busPath = busRouteResult.getPaths().get(busRouteIndex);
				// The map is cleared before the overlay is added, so that only this route is
				// shown. moveCamera(true) runs after zoomToSpan, so the final view is the current
				// position at zoom 14, not the fitted route.
				aMap.clear();// 清理地图上的所有覆盖物
				BusRouteOverlay routeOverlay = new BusRouteOverlay(this,
						aMap, busPath, busRouteResult.getStartPos(),
						busRouteResult.getTargetPos());
				routeOverlay.removeFromMap();
				routeOverlay.addToMap();
				routeOverlay.zoomToSpan();
				moveCamera(true);
			}
		}
	}

	/**
	 * 驾车路线搜索返回结果回调函数
	 */
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		dissmissProgressDialog();
		if(rCode == RouteSearch.CODE_SUCCESS){
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				driveRouteResult = result;
				// Driving always draws the first path, unlike bus mode, which draws the path at
				// busRouteIndex.
				DrivePath drivePath = driveRouteResult.getPaths()
						.get(0);
				aMap.clear();// 清理地图上的所有覆盖物
				DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
						this, aMap, drivePath,
						driveRouteResult.getStartPos(),
						driveRouteResult.getTargetPos());
				drivingRouteOverlay.removeFromMap();
				drivingRouteOverlay.addToMap();
				drivingRouteOverlay.zoomToSpan();
				moveCamera(true);
			}
		}
	}   

	/**
	 * 步行路线搜索返回结果回调函数
	 */
	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
		dissmissProgressDialog();
		if (rCode == RouteSearch.CODE_SUCCESS) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				walkRouteResult = result;
				// Walking, like driving, draws only the first path.
				WalkPath walkPath = walkRouteResult.getPaths()
						.get(0);
				aMap.clear();// 清理地图上的所有覆盖物
				WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(
						this, aMap, walkPath,
						walkRouteResult.getStartPos(),
						walkRouteResult.getTargetPos());
				walkRouteOverlay.removeFromMap();
				walkRouteOverlay.addToMap();
				walkRouteOverlay.zoomToSpan();
				moveCamera(true);
			}
		}
	}

	/**
	 * 返回地址信息的搜索结果
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
	}
	
	/**
	 * POI信息查询回调方法
	 */
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail result, int rCode) {

	}

	/**
	 * 显示进度条对话框
	 */
	private void showProgressDialog() {
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage("正在搜索");
		progDialog.show();
	}

	/**
	 * 隐藏进度条对话框
	 */
	private void dissmissProgressDialog() {
		if (progDialog != null) {
			// 隐藏进度条对话框
			progDialog.dismiss();
		}
	}

	/**
	 * 响应地图marker 信息框的点击事件
	 * 
	 * @param marker
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {	
		// Both flags are reset on every info-window click, even when the marker is neither start
		// nor target.
		isClickStart = false;
		isClickTarget = false;
		// The clicked marker's position is converted into the start or end point, and then the
		// marker is removed from the map.
		if(marker.equals(startMk)){
			startPoint = LatLngConverter.toLatLonPoint(startMk.getPosition());
			startMk.hideInfoWindow();
			startMk.remove();
			
		}else if(marker.equals(targetMk)){
			endPoint = LatLngConverter.toLatLonPoint(targetMk.getPosition());
			targetMk.hideInfoWindow();
			targetMk.remove();			
		}	
	}

	/**
	 * 自定义info窗口
	 */
	@Override
	public View getInfoContents(Marker marker) {
		// Returning null here and from getInfoWindow leaves the map SDK's default info window in
		// use.
		return null;
	}

	/**
	 * 自定义infowinfow窗口
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	/**
	 * 地图点击事件
	 */
	@Override
	public void onMapClick(LatLng latng) {
		
	}


	private void registerListener() {
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The MapView must get each lifecycle event forwarded, or its map rendering and resources
		// are not kept in step with the activity.
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Each tap toggles the marker's info window. Returning false does not consume the event,
		// so the map's default marker handling runs too.
		if(marker.isInfoWindowShown()){
			marker.hideInfoWindow();
		}else{
			marker.showInfoWindow();
		}
		return false;
	}


}
