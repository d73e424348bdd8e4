/*
 * Shows a target location on a Baidu map alongside the device's own position. onCreate builds the
 * title bar and calls initViews, which reads the target's latitude, longitude and address extras,
 * wires the zoom and locate controls, and starts a LocationClient and a GeoCoder. Every fix goes
 * to LocationReceiver, which refreshes the my-location layer. On the first fix, or after
 * requestLocate, it also resolves the target from the coordinates, from the address by geocoding,
 * or from the fix itself. The direct paths and onGetGeoCodeResult both end in showTargetMarker,
 * which pans according to the shared mode field and redraws the destination marker.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;
import app.util.BitmapUtil;
import app.util.StringUtils2;

public class BaiDuMapViewActivityOld extends BaseSearchActivity implements View.OnClickListener,
		OnGetGeoCoderResultListener {
	
	/**
	 * Latest fix. It is read by showTargetMarker and by the geocode failure fallback, and both of
	 * those run only after onReceiveLocation has assigned it.
	 */
	private MyLocationData myLocation = null;
	private LocationReceiver locationReceiver = new LocationReceiver();
	private ImageView arrowView;
	private LocationClient locationClient;
	private GeoCoder geoCoder = null;
	private Button zoomInButton;
	private Button zoomOutButton;
	private BaiduMap baiduMap = null;
	private MapView mapView = null;
	/**
	 * Together with requestingLocation, this gates target resolution: only the first fix, or a fix
	 * that follows requestLocate, re-resolves the target. Both flags are cleared after every
	 * non-null fix, so the periodic fixes only move the my-location dot.
	 */
	private boolean firstLocate = true;
	private boolean requestingLocation = false;	
	private Marker destMarker ,selfMarker;
	private OverlayOptions markerOptions;
	private Context context = null;
	/**
	 * Target point. It is set from the intent coordinates, from geocoding or from the current fix
	 * before showTargetMarker reads it.
	 */
	private LatLng targetLatLng;
	private String longitude = null;
	private String latitude = null;
	private String address = null;
	private DisplayImageOptions avatarOptions;
	private BitmapDescriptor targetIcon,selfIcon;
	// 0代表自己底标 1代表目的地图表
	public int mode = 1;

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		
		// 地图放大
		case R.id.btn_ch_zoomplus:
			baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
			break;
		// 地图缩小
		case R.id.btn_ch_zoomsubtract:
			baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
			break;
		// 我的位置
		case R.id.iv_arrow:
			// Mode 0 makes the next showTargetMarker pan to the user's own position instead of the
			// target; the destination marker is still redrawn.
			mode = 0;
			requestLocate();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view_activity_old);
		context = this;
		avatarOptions = XunXinApplication.getDetailMemberOptions();
		final SecondTitleBar titleBar = getTitleBar();
		titleBar.setTitle(getString(R.string.chakanweizhi), Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		titleBar.setRightButton( getString(R.string.weizhin), new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Mode 1 pans back to the target on the next resolution.
				mode = 1;
				requestLocate();
			}
		});
		initViews();
	}

	@Override
	protected void onDestroy() {
		// The location client is stopped first and mapView is nulled at the end, so a late fix
		// finds mapView null and is ignored by LocationReceiver.
		if (locationClient != null) {
			locationClient.stop();
			
		}
		geoCoder.destroy();
		if (targetIcon != null) {
			targetIcon.recycle();
		}
		if (selfIcon != null) {
			selfIcon.recycle();
			selfIcon = null;
		}
		if (selfMarker!= null) {
			selfMarker = null;
		}		
		baiduMap.clear();
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;
		super.onDestroy();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

		// A null or failed geocode falls back to the current fix. myLocation is set by then,
		// because geocoding is only started inside onReceiveLocation after myLocation is assigned.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			// 详情地址有问题，无法正确获取到相应的数据
			Toast.makeText(this, R.string.wzdgdzddwddqdz, Toast.LENGTH_LONG).show();
			this.targetLatLng = new LatLng(myLocation.latitude,myLocation.longitude);
		} else {
			targetLatLng = result.getLocation();
		}
		locationReceiver.showTargetMarker();
	}

	
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		System.out.println("onGetReverseGeoCodeResult");
	}

	@Override
	protected void onPause() {
		// MapView must receive the activity's pause and resume so that map rendering follows the
		// lifecycle.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	private void initViews() {
		Intent intent = getIntent();
		longitude = intent.getStringExtra("longitude");
		latitude = intent.getStringExtra("latitude");
		address = intent.getStringExtra("address");
		
		arrowView = (ImageView) findViewById(R.id.iv_arrow);
		arrowView.setOnClickListener(this);
		zoomInButton = (Button) this.findViewById(R.id.btn_ch_zoomplus);
		zoomInButton.setOnClickListener(this);
		zoomOutButton = (Button) this.findViewById(R.id.btn_ch_zoomsubtract);
		zoomOutButton.setOnClickListener(this);
		mapView = (MapView) this.findViewById(R.id.chat_bmapView);
		mapView.showZoomControls(false);
		baiduMap = mapView.getMap();
		baiduMap.setMyLocationEnabled(true);
		
		// Starts at zoom level 18, a close-up view; the zoom buttons step in and out from there.
		baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(18.0f));
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(locationReceiver);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Fixes come in bd09ll, the Baidu map coordinate system, so they can be placed on the map
		// directly. setScanSpan(5000) asks for a fix every 5000 ms rather than a single one.
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		locationClient.setLocOption(option);
		locationClient.start();
		
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
	}

	public void requestLocate() {
		// The flag is set before the request, so whichever fix arrives next, requested or
		// periodic, re-resolves the target.
		requestingLocation = true;
		locationClient.requestLocation();
		Toast.makeText(this, R.string.zhengzaidingwei, Toast.LENGTH_SHORT).show();
	}

	private class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// Skips fixes that arrive after onDestroy has nulled mapView.
			if (location != null && mapView != null) {
				myLocation = new MyLocationData.Builder()
				.accuracy(location.getRadius())
				.direction(100).latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
				baiduMap.setMyLocationData(myLocation);

				if (firstLocate || requestingLocation) {
					
					// Precedence is coordinates, then address, then the current fix. For example,
					// latitude "39.9" and longitude "116.4" give LatLng(39.9, 116.4), with
					// latitude first. An address alone starts an asynchronous geocode that
					// finishes in onGetGeoCodeResult. With neither, the target is the device
					// itself.
					if (!StringUtils2.isEmptyOrNull(longitude) && !StringUtils2.isEmptyOrNull(latitude)) {
						// 如果有经纬度，那么直接使用
						targetLatLng = new LatLng(Double.parseDouble(latitude) ,
								Double.parseDouble(longitude));
						showTargetMarker();
					} else if (!StringUtils2.isEmptyOrNull(address)) {
						// 如果没有经纬度，需要使用地址来获取
						geoCoder.geocode(new GeoCodeOption().city("")	.address(address));
												
					} else {
						// 既没有经纬度，又没有地址
						targetLatLng = new LatLng(location.getLatitude(),
								location.getLongitude());
						showTargetMarker();
					}
				}
				// The flags are cleared even while a geocode is still pending; onGetGeoCodeResult
				// finishes that resolution later.
				firstLocate = false;
				requestingLocation = false;
			}

		}

		private void showTargetMarker() {
			
			LatLng selft = new LatLng(myLocation.latitude, myLocation.longitude);
			
			if (mode == 1) {
				//目的地图表
				MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(targetLatLng);
				baiduMap.animateMapStatus(msu);
			} else if(mode == 0){
				//自己图表
				MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(selft);
				baiduMap.animateMapStatus(msu);
			}
			
			// Removing the previous marker keeps a single destination marker on the map across
			// repeated resolutions.
			if (destMarker != null) {
				destMarker.remove();
				baiduMap.hideInfoWindow();
			}
			LayoutInflater factory = LayoutInflater.from(BaiDuMapViewActivityOld.this);
			View view = factory.inflate(R.layout.map_tap,null);
			TextView text = (TextView) view.findViewById(R.id.popup);
			text.setText(address);
			// The map_tap layout, with the address text, is rendered to a bitmap, and that bitmap
			// becomes the marker icon at targetLatLng.
			targetIcon = BitmapDescriptorFactory.fromBitmap(BitmapUtil.convertViewToBitmap(BaiDuMapViewActivityOld.this, view));
			markerOptions = new MarkerOptions().position(targetLatLng).icon(targetIcon);
			destMarker = (Marker) baiduMap.addOverlay(markerOptions);
		}
	}
	
	/**
	 * Replaces the user's own marker with a tag view showing the avatar and a label. The view is
	 * rendered to an icon only after ImageLoader has put the avatar into tagIcon.
	 */
	private void showSelfMarker(final LatLng selft) {
		
		if (selfMarker != null) {
			selfMarker.remove();
		}
		final LayoutInflater factory = LayoutInflater.from(context);
		final View tagView = factory.inflate(R.layout.maptag, null);
		TextView tagName = (TextView) tagView.findViewById(R.id.mapname);
		ImageView tagIcon = (ImageView) tagView.findViewById(R.id.mapicon);
		ImageView tagRole = (ImageView) tagView.findViewById(R.id.maprole);
		tagRole.setImageResource(R.drawable.map_people);
		tagName.setText(context.getString(R.string.wo));
		ImageLoader.getInstance().displayImage(UserSession.getInstance().getAvatarUrl(),
				tagIcon, avatarOptions, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// Because rendering waits for the loaded avatar, the bitmap captures it. On
				// failure or cancellation, no marker is added.
				selfIcon = BitmapDescriptorFactory.fromBitmap(BitmapUtil.convertViewToBitmap(context, tagView));
				if (selfIcon != null) {
					// With anchor (0.2, 0.9), the map point sits 20% from the icon's left edge and
					// 90% of the way down.
					OverlayOptions selfMarkerOptions = new MarkerOptions().position(selft)
							.anchor(0.2f, 0.9f).icon(selfIcon);
					selfMarker = (Marker) baiduMap.addOverlay(selfMarkerOptions);
				}
			}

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
