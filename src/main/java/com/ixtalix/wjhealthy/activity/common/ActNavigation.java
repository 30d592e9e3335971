/*
 * Puts a destination marker on a Baidu map, follows the user's location, and plans a driving,
 * walking or transit route between the two. Each search draws the first route returned and keeps
 * its step instructions for a popup list. The destination comes from intent extras. onCreate draws
 * the marker, starts location (after a permission request on Android M and later) and
 * reverse-geocodes the destination to learn a city. The first location fix sets myPoint and starts
 * a driving search, and the mode buttons start other searches. Every route callback clears the
 * map, the step list and the progress dialog before redrawing. The title bar's right button hands
 * start and end points to the Baidu Maps app.
 */
package com.ixtalix.wjhealthy.activity.common;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.MyProgressDialog;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 导航界面
 * 
 */
public class ActNavigation extends BaseActivity implements LocationListener {

	private ImageView driver, walking, bus;// 驾车导航、步行导航、公交导航
	public ImageView route;// 导航小助手
	private LinearLayout backGroundDriver, backGroundWalk, backGroundBus,
			backGroundRoad, back;
	/**
	 * Set by each successful route callback to the first route line of the result.
	 */
	private RouteLine routeLine = null;// 导航线路后需到的导航路线点坐标
	/**
	 * Step instructions of the latest route, in order. Every route callback clears it first, so it
	 * is empty after a failed search. showRoute passes this same list object to the popup's
	 * adapter.
	 */
	private List<String> stepString = new ArrayList<String>();// 存储步骤
	private Button voice;
	private TopBar titleBar;
	private double desLatitude;// 目的地纬度
	private double desLongitude;// 目的地经度
	private String desName;// 目的地名称
	private GeoCoder geoCoder;
	/**
	 * Written both by the destination's reverse geocode and by every location fix (the user's
	 * city), so transit searches use whichever wrote last.
	 */
	private String city;
	/**
	 * Makes the geocoder callback start a transit search. Without it, the reverse geocode started
	 * from onCreate only records the city and starts no search.
	 */
	private boolean isBusClick;
	private LatLng myPoint;// 用户位置坐标
	private LatLng desPoint;// 目的地位置坐标

	protected RoutePlanSearch mkSearch;
	BaiduMap mBMapMan = null;
	MapView map_view = null;// 定位图层

	private LocationClient mLocationClient = null;
	private MyReceiveListenner mListenner = new MyReceiveListenner();
	private LocationClientOption option = null;
	private String titleStr = "自驾线路";
	/**
	 * Scan span in milliseconds: 6000 asks the location client for a fix about every six seconds.
	 */
	private int myLocationTime = 6000;// 更新位置频率
	private int dRoute = 1;// 路线规划方式 1:自驾 2：步行 3：公交

	private ActNavigationRouteDialog window;

	private static MyProgressDialog processBar;

	/**
	 * Only the first fix starts the automatic driving search and recenters the map. Later fixes
	 * only update the location layer.
	 */
	private boolean isFirstLoc = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The map SDK has to be initialized before setContentView inflates the MapView.
		SDKInitializer.initialize(getApplicationContext());

		setContentView(R.layout.act_navigation);
		initView();
		onCreateTitleBar();
		initEvents();

		map_view = (MapView) findViewById(R.id.map_view);
		mBMapMan = map_view.getMap();

		backGroundWalk = (LinearLayout) findViewById(R.id.backGroundWalk);
		backGroundDriver = (LinearLayout) findViewById(R.id.backGroundDriver);
		backGroundBus = (LinearLayout) findViewById(R.id.backGroundBus);
		backGroundRoad = (LinearLayout) findViewById(R.id.backGroundRoad);

		// Alpha 120 out of 255 leaves these mode backgrounds about half transparent over the map.
		backGroundWalk.getBackground().setAlpha(120);
		backGroundDriver.getBackground().setAlpha(120);
		backGroundBus.getBackground().setAlpha(120);
		backGroundRoad.getBackground().setAlpha(120);

		Intent intent = getIntent();
		// Missing extras give a destination of (0, 0) and a null desName.
		desLatitude = intent.getDoubleExtra("desLatitude", 0);
		desLongitude = intent.getDoubleExtra("desLongitude", 0);
		desName = intent.getStringExtra("desName");

		bus = (ImageView) findViewById(R.id.bus);
		// SRC_IN paints the background white while keeping the drawable's shape.
		bus.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

		driver = (ImageView) findViewById(R.id.driver);
		driver.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

		walking = (ImageView) findViewById(R.id.walking);
		walking.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

		bus.setOnClickListener(busListener);
		driver.setOnClickListener(driverListener);
		walking.setOnClickListener(walkingListener);

		// desPoint must be set before initOverlay, which places the marker and label at it.
		desPoint = new LatLng(desLatitude, desLongitude);
		initOverlay();

		route = (ImageView) findViewById(R.id.route);

		
		route.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
		route.setOnClickListener(new RouteListener());
		

		// The result listener is attached before any search can run; the first search comes from
		// the first location fix.
		mkSearch = RoutePlanSearch.newInstance();
		mkSearch.setOnGetRoutePlanResultListener(new SearchListener());

		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(mListenner);

		// Without coarse location permission, location starts only from getPermissionSuccess after
		// request 222, and a denial closes the screen through getPermissionFail.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& isLackPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) { // 地理位置
			requestPermissions(222,
					new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});
		} else {
			startLocation();
		}
		// 初始化搜索实例
		geoCoder = GeoCoder.newInstance();
		// 设置查询结果监听者
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			// Forward geocoding is never requested here, so this callback has nothing to do.
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// Closing the progress dialog here matters when the bus button is waiting on this
				// geocode.
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					Toast.makeText(ActNavigation.this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
							.show();
					closeProcessDialog();
				} else {
					city = result.getAddressDetail().city;
					if (isBusClick) {
						if (city == null) {
							closeProcessDialog();
							Toast.makeText(ActNavigation.this, "抱歉，未能找到结果",
									Toast.LENGTH_LONG).show();
						} else {
							PlanNode stNode = PlanNode.withLocation(myPoint);
							PlanNode enNode = PlanNode
									.withLocation(desPoint);
							mkSearch.transitSearch((new TransitRoutePlanOption())
									.from(stNode).to(enNode).city(city));// 发起导航线路请求
							isBusClick = false;
						}
					}
				}
			}
		});
		// 地址逆编码
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
				.location(desPoint));

	}


	@Override
	protected void initEvents() {

	}

	@Override
	protected void initView() {

	}


	@Override
	protected void onCreateTitleBar() {
		titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
				// The right title button leaves the map for turn-by-turn navigation in the Baidu
				// Maps app.
				navigationClick();
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	/**
	 * 获取权限失败后的处理
	 * 
	 * @param permissionCode
	 */
	public void getPermissionFail(int permissionCode) {
		super.getPermissionFail(permissionCode);
		// Without location there is no start point for any route, so the screen closes.
		finish();
	}

	/**
	 * 获取权限成功后的处理
	 * 
	 * @param permissionCode
	 */
	public void getPermissionSuccess(int permissionCode) {
		super.getPermissionSuccess(permissionCode);
		startLocation();
	}

	/**
	 * 导航点击事件
	 */
	public void navigationClick(){
		// myPoint stays null until this screen's first location callback; Consts.latitude may still
		// hold a fix from an earlier visit.
		if (myPoint == null) {
			Toast.makeText(getApplicationContext(), "对不起，定位失败",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Final so that the dialog's confirm handler can reuse the same start and end for its
		// second attempt.
		final NaviParaOption para = new NaviParaOption();
		para.startPoint(myPoint);
		para.startName("从这里开始");

		para.endPoint(desPoint);
		para.endName("到这里结束");
		try {
			// The navigation app is launched with the user's last fix as the start.
			BaiduMapNavigation.openBaiduMapNavi(para, this);
		} catch (BaiduMapAppNotSupportNaviException e) {
			// Raised when the Baidu Maps app is absent or too old. Confirming repeats the same
			// call, and a second failure is only logged.
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							try {
								BaiduMapNavigation.openBaiduMapNavi(para,
										ActNavigation.this);
							} catch (BaiduMapAppNotSupportNaviException e) {
								e.printStackTrace();
							}

						}
					});

			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.create().show();
		}
	}

	/**
	 * 自定义返回键
	 * 
	 * 
	 */
	class back implements View.OnClickListener {
		public void onClick(View view) {
			finish();
		}
	}

	/**
	 * 开启定位
	 */
	public void startLocation() {
		try {
			option = new LocationClientOption();
			// bd09ll gives latitude and longitude in Baidu's own coordinate system, so myPoint can
			// go straight into route searches and the location layer.
			option.setCoorType("bd09ll");
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setScanSpan(myLocationTime);
			option.setOpenGps(true);
			// Address lookup is what fills location.getCity() in the listener.
			option.setIsNeedAddress(true);
			option.setLocationNotify(true);
			mLocationClient.registerLocationListener(mListenner);
			mLocationClient.setLocOption(option);
			mLocationClient.start();
			if (mLocationClient != null && mLocationClient.isStarted()) {
				// Asks for a fix right away instead of waiting for the first scan span.
				mLocationClient.requestLocation();
			}
		} catch (Exception e) {
			// A failure is only logged. No fixes then arrive, myPoint stays null and every route
			// button shows the location failure toast.
			e.printStackTrace();
		}
	}


	class MyReceiveListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			// The shared Consts coordinates and myPoint are updated together on every fix.
			Consts.latitude = location.getLatitude();
			Consts.longitude = location.getLongitude();
			myPoint = new LatLng(Consts.latitude, Consts.longitude);
			// Replaces any city from the destination geocode with the user's city; it is null when
			// the fix has no address.
			city = location.getCity();
			if (location == null || map_view == null) {
				return;
			}
			// 参照定位图层规范化定位过程
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// 绑定数据
			mBMapMan.setMyLocationData(locData);

			// 第一次定位时发起自驾线路搜索
			if (isFirstLoc) {
				// driving() updates the title bar and shows a dialog, so it is posted to the UI
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						driving();
					}
				});
				// Cleared right after posting so that later fixes do not start more searches.
				isFirstLoc = false;
				// 将地图的中心设置在自己的位置
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBMapMan.animateMapStatus(u);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

		@Override
		public void onConnectHotSpotMessage(String hotSpotId, int status) {
		}
	}

	/**
	 * 百度线路规划结果监听
	 * 
	 * 
	 */
	class SearchListener implements OnGetRoutePlanResultListener {

		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			// clear() removes every overlay, including the destination marker and label from
			// initOverlay, so only the route overlay's markers remain.
			mBMapMan.clear();
			stepString.clear();
			closeProcessDialog();
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(ActNavigation.this, "抱歉，未找到合适的线路",
						Toast.LENGTH_SHORT).show();
			}
			// Only the first route line (index 0) is drawn and listed; any alternatives are
			// ignored.
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				routeLine = result.getRouteLines().get(0);
				List<DrivingRouteLine.DrivingStep> step = result
						.getRouteLines().get(0).getAllStep();
				for (DrivingRouteLine.DrivingStep s : step) {

					stepString.add(s.getInstructions());// 将步骤说明存储起来

				}
				DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBMapMan);
				// The overlay becomes the marker click listener so that taps on its step markers
				// are handled.
				mBMapMan.setOnMarkerClickListener(overlay);
				overlay.setData(result.getRouteLines()
						.get(0));
				overlay.addToMap();
				// Moves and zooms the map so the whole route fits on screen.
				overlay.zoomToSpan();
			}
		}

		public void onGetTransitRouteResult(TransitRouteResult result) {
			mBMapMan.clear();
			stepString.clear();
			closeProcessDialog();
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(ActNavigation.this, "抱歉，未找到合适的线路",
						Toast.LENGTH_SHORT).show();
			}
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				routeLine = result.getRouteLines().get(0);
				List<TransitRouteLine.TransitStep> step = result
						.getRouteLines().get(0).getAllStep();
				for (TransitRouteLine.TransitStep s : step) {
					stepString.add(s.getInstructions());
				}
				TransitRouteOverlay overlay = new TransitRouteOverlay(mBMapMan);
				mBMapMan.setOnMarkerClickListener(overlay);
				overlay.setData(result.getRouteLines()
						.get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
				// Only transit results open the step popup on their own; driving and walking wait
				// for the route button.
				showRoute();
			}
		}

		public void onGetWalkingRouteResult(WalkingRouteResult result) {
			mBMapMan.clear();
			stepString.clear();
			closeProcessDialog();
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(ActNavigation.this, "抱歉，未找到合适的线路",
						Toast.LENGTH_SHORT).show();
			}
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				routeLine = result.getRouteLines().get(0);
				List<WalkingRouteLine.WalkingStep> step = routeLine
						.getAllStep();
				for (WalkingRouteLine.WalkingStep s : step) {
					stepString.add(s.getInstructions());
				}
				WalkingRouteOverlay overlay = new WalkingRouteOverlay(mBMapMan);
				mBMapMan.setOnMarkerClickListener(overlay);
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
			}
		}

		/**
		 * No indoor, biking or mass transit search is ever started here, so these callbacks stay
		 * empty.
		 */
		public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

		}

		public void onGetBikingRouteResult(BikingRouteResult result) {

		}

		public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

		}
	}

	@Override
	protected void onDestroy() {
		// Location is stopped and the map and search released before the base class teardown.
		mLocationClient.stop();
		map_view.onDestroy();
		mkSearch.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// MapView has to follow the activity's pause and resume.
		map_view.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		map_view.onResume();
		super.onResume();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Only copies the coordinates to Consts; myPoint and the map are left untouched.
		if (location != null) {
			Consts.latitude = location.getLatitude();
			Consts.longitude = location.getLongitude();
		}
	}

	private void initOverlay() {
		OverlayOptions overlay = new MarkerOptions()
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.icon_gcoding))
				.position(desPoint);
		mBMapMan.addOverlay(overlay);

		// Screen size is measured once and cached in Consts; zero means it has not been measured
		// yet.
		if (Consts.screenWidth == 0) {
			@SuppressWarnings("deprecation")
			Display display = getWindowManager().getDefaultDisplay();
			Consts.screenWidth = display.getWidth();
			Consts.screenHeight = display.getHeight();
		}
		// Scales the label with screen width using integer division: a width of 720 gives (720 -
		// 320) / 30 + 15 = 13 + 15 = 28, and a width of 320 gives 15.
		int fontsize = (Consts.screenWidth - 320) / 30 + 15;
		OverlayOptions textOption = new TextOptions().bgColor(0xFFFFFFFF)
				.fontSize(fontsize).fontColor(0xFFFF00FF).text(desName)
				.rotate(-30).position(desPoint);
		// A failure to add the label is only logged; the marker has already been added.
		try {
			mBMapMan.addOverlay(textOption);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private View.OnClickListener busListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (myPoint == null) {
				Toast.makeText(getApplicationContext(), "对不起，定位失败", Toast.LENGTH_SHORT).show();
				return;
			}
			dRoute = 3;
			showUnClickableProcessDialog(ActNavigation.this);
			titleStr = "公交线路";
			titleBar.setTitle(titleStr);
			isBusClick = true;
			PlanNode stNode = PlanNode.withLocation(myPoint);
			PlanNode enNode = PlanNode.withLocation(desPoint);
			// With no city known yet, the destination is reverse-geocoded first and the geocoder
			// callback starts the transit search. Location fixes usually fill city, so in that
			// case the user's city is used.
			if (city == null) {
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
						.location(desPoint));
			} else {
				mkSearch.transitSearch((new TransitRoutePlanOption())
						.from(stNode).to(enNode).city(city));// 发起导航线路请求
			}
		}
	};

	private View.OnClickListener driverListener = new View.OnClickListener() {
		public void onClick(View v) {
			driving();
		}
	};

	private View.OnClickListener walkingListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (myPoint == null) {
				Toast.makeText(getApplicationContext(), "对不起，定位失败", Toast.LENGTH_SHORT).show();
				return;
			}
			dRoute = 2;
			showUnClickableProcessDialog(ActNavigation.this);
			titleStr = "步行线路";
			titleBar.setTitle(titleStr);

			PlanNode stNode = PlanNode.withLocation(myPoint);
			PlanNode enNode = PlanNode.withLocation(desPoint);
			// The result arrives in SearchListener.onGetWalkingRouteResult, which draws it and
			// fills stepString.
			mkSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(
					enNode));
		}
	};

	/**
	 * 自定义导航小助手按钮
	 * 
	 * 
	 */
	class RouteListener implements View.OnClickListener {
		public void onClick(View v) {
			// Shows the steps of the latest successful search, or an empty list if there has been
			// none.
			showRoute();
		}
	}


	/**
	 * 开车线路搜索
	 */
	private void driving() {
		// The automatic call from the first fix always passes this check; a button press before
		// any fix does not.
		if (myPoint == null) {
			Toast.makeText(getApplicationContext(), "对不起，定位失败", Toast.LENGTH_SHORT).show();
			return;
		}
		dRoute = 1;
		showUnClickableProcessDialog(this);
		titleStr = "自驾线路";
		titleBar.setTitle(titleStr);
		PlanNode stNode = PlanNode.withLocation(myPoint);
		PlanNode enNode = PlanNode.withLocation(desPoint);
		mkSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(
				enNode));
	}

	/**
	 * 显示导航线路
	 */
	private void showRoute() {
		// A new popup is built on every call and anchored just below the title bar.
		window = new ActNavigationRouteDialog(ActNavigation.this,stepString, desName);
		window.showAsDropDown(findViewById(R.id.titlebar));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}
}
