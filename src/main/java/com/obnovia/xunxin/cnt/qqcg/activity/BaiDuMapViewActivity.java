/*
 * Shows a target place on a Baidu map next to the device's own position and hands navigation off
 * to an installed map app. onCreate sets up the title bar and calls initViews, which reads the
 * intent extras, starts a LocationClient that reports every 5 seconds and creates a GeoCoder. On
 * the first fix, or after requestLocation, LocationListener2 picks a target from the order
 * coordinates, a geocoded address or the fix itself. moveCamera then centres the map, shows the
 * distance and redraws the address marker. The listener, the geocoder callback and the click
 * handlers share myLocation, targetLatLng, viewMode and markerIcon.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.StoreBean;
import app.session.AccountManager2;
import app.util.BitmapUtil;
import app.util.ImageUtils;
import app.util.StringUtils2;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.ItemInfo2;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class BaiDuMapViewActivity extends BaseSearchActivity implements View.OnClickListener,OnGetGeoCoderResultListener{
	private GeoCoder geoCoder = null;
	private BaiduMap baiduMap = null;
	private MyLocationData myLocation = null;
	private LocationListener2 locationListener = new LocationListener2();
	private MapView mapView = null;
	/**
	 * True until the first non-null fix is handled. Together with locationRequested it decides
	 * whether a fix recentres the map, and both are cleared after every handled fix.
	 */
	private boolean firstFix = true;
	private boolean locationRequested = false;
	private BitmapDescriptor markerIcon;
	private OverlayOptions markerOptions;

	private String longitudeText = null;
	private String latitudeText = null;
	/**
	 * If either coordinate is 0 the listener treats the target as unknown and falls back to
	 * geocoding address, or to the device position.
	 */
	private double orderLatitude = 0.0;
	private double orderLongitude = 0.0;
	private String address = null;
	private String memberName = null;

	private LocationClient locationClient;
	/**
	 * A value of 1 centres on targetLatLng and 0 on the device; any other value leaves the camera
	 * alone, but moveCamera still updates the distance and the marker.
	 */
	public int viewMode = 1;

	private LatLng targetLatLng;

	private ArrayList<ItemInfo2> popupItems;
	private Button popupButton;

	private ImageView arrowView;
	private Button zoomInButton;
	private Button zoomOutButton;
	private RelativeLayout navLayout;
	private Context context;
	private Marker shopMarker;
	private Marker selfMarker;
	private TextView addressView;
	private BitmapDescriptor selfMarkerIcon;
	/**
	 * Used only by showSelfMarker for the avatar drawn into the "me" marker.
	 */
	private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.detail_member_icon) // 设置图片在下载期间显示的图片
			.showImageForEmptyUri(R.drawable.detail_member_icon)// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.detail_member_icon) // 设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.displayer(new RoundedBitmapDisplayer(95))// 设置成圆角图片
			.build();

	@Override
	public void onClick(View view) {
		// Dispatches on the clicked view's id; the zoom buttons animate one zoom step.
		switch (view.getId()) {
		case R.id.btn_ch_zoomplus:
			baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
			break;
		case R.id.btn_ch_zoomsubtract:
			baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
			break;
		case R.id.iv_arrow:
			// Makes the next fix centre on the device rather than the target.
			viewMode = 0;
			requestLocation();
			break;
		// Navigation uses orderLatitude and orderLongitude, which initViews or a successful
		// geocode fill in.
		case R.id.daohang:
			// 百度地图优先，启动后不再尝试其他地图
			if (isAppInstalled(context, "com.baidu.BaiduMap")) {
				try {
					// Intent.getIntent parses an intent: URI; the #Intent…end suffix sets the
					// bdapp scheme and the target package, and the address is passed as the
					// destination name.
					Intent intent = Intent.getIntent("intent://map/direction?" +
						"destination=latlng:"+orderLatitude+","+orderLongitude+"|name:"+address+
						"&mode=driving&" +          // 导航路线方式
						"&src=示例应用#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
					// context is the application context, and starting an activity from a
					// non-activity context requires FLAG_ACTIVITY_NEW_TASK.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent); //启动成功
					// Leaves the switch so that no other map app is tried; the catch below does
					// the same on a parse error.
					break;
				} catch (URISyntaxException e) {
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show(); //启动失败
					break;
				}
			}

			// 高德地图
			if (isAppInstalled(context, "com.autonavi.minimap")) {
				try {
					// Unlike the Baidu branch, this one has no break, so the Google check below
					// still runs.
					Intent intent = Intent.getIntent("androidamap://navi?sourceApplication=示例应用&poiname="+address+"&lat="+orderLatitude+"&lon="+orderLongitude+"&dev=0");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent); //启动成功
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} 
			}

			// Google地图
			if (isAppInstalled(context, "com.google.android.apps.maps")) {
				Uri gmmIntentUri = Uri.parse("google.navigation:q="+orderLatitude+","+orderLongitude+", + Sydney +Australia");
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
				mapIntent.setPackage("com.google.android.apps.maps");
				mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mapIntent);
			}

			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view_activity);
		// The application context is used for package queries, starting map apps and inflating the
		// self marker.
		context = getApplicationContext();

		SecondTitleBar titleBar = getTitleBar();
		titleBar.setTitle("查看位置", Color.rgb(0xff, 0xff, 0xff));
		titleBar.setLeftButton(R.drawable.back_btn,new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				BaiDuMapViewActivity.this.finish();
			}});
		titleBar.setRightText("位置",new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Makes the next fix recentre on the target (viewMode 1).
				viewMode = 1;
				requestLocation();
			}});
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Stops location updates before the map is torn down.
		if (locationClient != null) {
			locationClient.stop();
		}
		geoCoder.destroy();
		if (markerIcon != null) {
			markerIcon.recycle();
		}
		if (selfMarkerIcon != null) {
			selfMarkerIcon.recycle();
			selfMarkerIcon = null;
		}
		if (selfMarker != null) {
			selfMarker = null;
		}
		baiduMap.clear();
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		// Clearing mapView makes any late location or geocode callback return early, since both
		// check it for null.
		mapView = null;
		super.onDestroy();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult res) {

		// Returns if the activity was already destroyed.
		if (locationClient == null || mapView == null) {
			return;
		}

		// geocode is only requested from the listener after myLocation has been set, so the
		// fallback to the device position has a value.
		if (res == null || res.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "未找到该地址,定位到当前地址", Toast.LENGTH_LONG).show();
			targetLatLng = new LatLng(myLocation.latitude,
					myLocation.longitude);
		} else {
			// Storing the result lets later fixes skip geocoding, because the coordinates are now
			// non-zero, and the navigation button uses them.
			targetLatLng = res.getLocation();
			orderLatitude = targetLatLng.latitude;
			orderLongitude = targetLatLng.longitude;
		}

		locationListener.moveCamera();
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
		System.out.println("onGetReverseGeoCodeResult");
	}

	@Override
	protected void onPause() {
		// MapView must follow the activity's pause and resume.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	private void initViews() {
		Intent extras = getIntent();

		// Two sources of coordinates: the string extras latitude and longitude, and the double
		// extras orderlatitude and orderlongitude, which default to 0.0.
		longitudeText = extras.getStringExtra("longitude");
		latitudeText = extras.getStringExtra("latitude");
		orderLongitude = extras.getDoubleExtra("orderlongitude", 0.0);
		orderLatitude = extras.getDoubleExtra("orderlatitude", 0.0);
		address = extras.getStringExtra("address");
		memberName = extras.getStringExtra("member_name");

		popupButton = new Button(this);
		// setBackground only exists from API 16; older devices use the deprecated setter.
		if (Build.VERSION.SDK_INT >= 16)
			popupButton.setBackground(this.getResources().getDrawable(
					R.drawable.popup));
		else
			popupButton.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.popup));

		// Starting icon only; addShopMarker and moveCamera replace markerIcon with rendered views.
		markerIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.nav_turn_via_1);

		arrowView = (ImageView) findViewById(R.id.iv_arrow);
		arrowView.setOnClickListener(this);
		zoomInButton = (Button) findViewById(R.id.btn_ch_zoomplus);
		zoomInButton.setOnClickListener(this);
		zoomOutButton = (Button) findViewById(R.id.btn_ch_zoomsubtract);
		zoomOutButton.setOnClickListener(this);
		navLayout = (RelativeLayout) findViewById(R.id.daohang);
		navLayout.setOnClickListener(this);
		addressView = (TextView) findViewById(R.id.address_tv);
		RelativeLayout addressRl = (RelativeLayout) findViewById(R.id.address_rl);
		// 没有安装任何导航应用时隐藏导航入口
		if (!isAppInstalled(context, "com.google.android.apps.maps") && !isAppInstalled(context, "com.autonavi.minimap")  && !isAppInstalled(context, "com.baidu.BaiduMap")) {
			addressRl.setVisibility(View.GONE); 
		} else {
			addressRl.setVisibility(View.VISIBLE);   
		}
		mapView = (MapView) findViewById(R.id.chat_bmapView);
		mapView.showZoomControls(false);
		baiduMap = mapView.getMap();

		baiduMap.setMyLocationEnabled(true);

		// Zoom level 18 is close to street level.
		baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(18));
		// 定位初始化
		locationClient = new LocationClient(this);

		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll asks for Baidu's BD-09 latitude/longitude, the system the map itself uses.
		option.setCoorType("bd09ll");
		// A fix arrives every 5000 ms; most of them only move the "my location" dot.
		option.setScanSpan(5000);
		locationClient.setLocOption(option);
		locationClient.start();

		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
		// With a member name, the double extras are kept and the store position from AccountManager2
		// gets its own marker.
		if (!TextUtils.isEmpty(memberName)) {
			addShopMarker();
		} else {
			// Without a member name the string extras override the double extras. A null or empty
			// string gives 0.0, which sends the listener to the address fallback, and a
			// non-numeric string makes Double.parseDouble throw NumberFormatException.
			if (!StringUtils2.isEmptyOrNull(latitudeText))
				orderLatitude = Double.parseDouble(latitudeText);
			else
				orderLatitude = 0.0;

			if (!StringUtils2.isEmptyOrNull(longitudeText))
				orderLongitude = Double.parseDouble(longitudeText);
			else
				orderLongitude = 0.0;

		}

	}
	
	/**
	 * Builds one popup item from the stored shop position, with the setPrice and setOriginalPrice
	 * fields carrying latitude and longitude. It then renders each item's map_tap view into a
	 * bitmap and adds it as an overlay. The overlay is not kept, so moveCamera never removes it.
	 */
	private void addShopMarker(){
		popupItems = new ArrayList<ItemInfo2>();
		StoreBean storeBean = AccountManager2.getInstance().getStoreInfo();
		ItemInfo2 info = new ItemInfo2();
		info.setTitle("商店位置");
		info.setPrice(storeBean.latitude);
		info.setOriginalPrice(storeBean.longitude);
		popupItems.add(info);

		for (int i = 0; i < popupItems.size(); i++) {
			ItemInfo2 itemInfo = popupItems.get(i);
			View popupView = LayoutInflater.from(this).inflate(R.layout.map_tap,
					null);
			TextView locationTv = (TextView) popupView.findViewById(R.id.popup);
			locationTv.setText(itemInfo.getTitle());
			LatLng ll = new LatLng(itemInfo.getPrice(), itemInfo.getOriginalPrice());

			markerIcon = BitmapDescriptorFactory
					.fromBitmap(BitmapUtil.convertViewToBitmap(this, popupView));

			markerOptions = new MarkerOptions().position(ll).icon(markerIcon);
			baiduMap.addOverlay(markerOptions);
		}
	}

	/**
	 * The flag makes the next delivered fix recentre the map, even if it is a periodic one.
	 */
	public void requestLocation() {
		locationRequested = true;
		locationClient.requestLocation();
	}

	/**
	 * Receives fixes from locationClient and owns the camera and target-marker logic.
	 */
	private class LocationListener2 implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			if (bdLocation != null && mapView != null) {
				// direction(100) is a fixed heading for the location dot, not the real bearing.
				myLocation = new MyLocationData.Builder()
						.accuracy(bdLocation.getRadius()).direction(100)
						.latitude(bdLocation.getLatitude())
						.longitude(bdLocation.getLongitude()).build();
				baiduMap.setMyLocationData(myLocation);

				// For example, on the first fix with order coordinates 31.2 and 121.4, the target
				// becomes (31.2, 121.4) and the camera moves. Later 5-second fixes only update the
				// dot.
				if (firstFix || locationRequested) {
					if (orderLatitude != 0 && orderLongitude != 0) {
						targetLatLng = new LatLng(orderLatitude, orderLongitude);
						moveCamera();
					} else {
						if (!TextUtils.isEmpty(address)) {
							// 根据地址解析坐标，结果在 onGetGeoCodeResult 中处理
							geoCoder.geocode(new GeoCodeOption().city("").address(
									address));

						} else {
							targetLatLng = new LatLng(bdLocation.getLatitude(),
									bdLocation.getLongitude());
							moveCamera();
						}
					}

				}
				// Cleared even while a geocode is pending, so the geocode result alone finishes
				// that request.
				firstFix = false;
				locationRequested = false;
			}

		}

		/**
		 * Needs myLocation and targetLatLng to be set; both callers set targetLatLng just before
		 * calling.
		 */
		private void moveCamera() {
			final LatLng central = new LatLng(myLocation.latitude,
					myLocation.longitude);
			if (viewMode == 1) {

				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLng(targetLatLng);
				baiduMap.animateMapStatus(u);
			} else if (viewMode == 0) {
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(central);
				baiduMap.animateMapStatus(u);
			}
			// Longitude comes first in the arguments. The result is divided by 1000 and labelled
			// km, so 1534 shows as 距离1.53km.
			double juli = ImageUtils.calculateDistance(central.longitude,central.latitude,targetLatLng.longitude,targetLatLng.latitude);
			TextView juliTv = (TextView) findViewById(R.id.juli_tv);
			juliTv.setText(String.format("距离%.2fkm", juli/1000));
			String info = address;
			// Removes the previous target marker and recycles its icon, so repeated fixes keep one
			// target marker.
			if(shopMarker!=null){
				shopMarker.remove();
				markerIcon.recycle();
			}
			// With a member name, the label and the address bar read as a delivery address.
			if (!TextUtils.isEmpty(memberName)) {
				info = "送货地址："+address;
			}
			addressView.setText(info);
			// The popup view is rendered into a bitmap because Baidu markers take a
			// BitmapDescriptor, not a live view.
			final View popupView = LayoutInflater.from(BaiDuMapViewActivity.this).inflate(R.layout.map_tap,
					null);
			TextView locationTv = (TextView) popupView.findViewById(R.id.popup);
			locationTv.setText(info);
			markerIcon = BitmapDescriptorFactory
					.fromBitmap(BitmapUtil.convertViewToBitmap(BaiDuMapViewActivity.this, popupView));

			markerOptions = new MarkerOptions().position(targetLatLng).icon(markerIcon);
			shopMarker = (Marker) baiduMap.addOverlay(markerOptions);
		}
	}



	/**
	 * Queries every installed package and checks whether the name is among them. initViews calls
	 * it three times and onClick up to three times, each a full query.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);

			}
		}
		return pName.contains(packageName);
	}

	/**
	 * Replaces any earlier self marker. The new marker is added only after the avatar has loaded,
	 * so the bitmap taken from markerView includes the image.
	 */
	private void showSelfMarker(final LatLng latLng) {
		if(selfMarker!=null){
			selfMarker.remove();
		}
		final View markerView = LayoutInflater.from(context).inflate(R.layout.maptag, null);
		TextView nameTv =  (TextView) markerView.findViewById(R.id.mapname);
		final ImageView iconView = (ImageView) markerView.findViewById(R.id.mapicon);
		ImageView roleView = (ImageView) markerView.findViewById(R.id.maprole);
		roleView.setImageResource(R.drawable.map_people);
		nameTv.setText("我");
		ImageLoader.getInstance().displayImage(
				UserSession.getCurrentUser().getAvatarUrl(), iconView,
				avatarOptions, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						selfMarkerIcon = BitmapDescriptorFactory
								.fromBitmap(BitmapUtil.convertViewToBitmap(context, markerView));
						if(selfMarkerIcon!=null){
							// An anchor of (0.2, 0.9) puts the map point near the lower left of
							// the icon rather than at its centre.
							MarkerOptions options = new MarkerOptions().position(latLng).anchor(0.2f,0.9f).icon(selfMarkerIcon);
							selfMarker = (Marker) baiduMap
									.addOverlay(options);
						}
					}

					// On a failed or cancelled load no self marker is added, and any earlier one
					// has already been removed.
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

	}
}
