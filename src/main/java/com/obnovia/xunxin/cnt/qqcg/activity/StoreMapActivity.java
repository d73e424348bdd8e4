/*
 * Shows the store's position and the user's own position on a Baidu map. onCreate builds the map
 * and a LocationClient that reports a fix every 5000 ms, then resolves the store: stored
 * coordinates are used directly, or its address is geocoded and onGetGeoCodeResult supplies them.
 * Both markers are drawn from an inflated maptag view only once the logo or avatar image has
 * finished loading, so a failed load leaves that marker off the map. Every fix updates the
 * my-location layer, but only the first fix, or one after requestLocation, recentres the map and
 * redraws the user marker.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.StoreBean;
import app.session.AccountManager2;
import app.util.BitmapUtil;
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
import com.obnovia.xunxin.cnt.qqcg.view.ItemInfo2;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

/** 
 * 
 * 进入门店位置
 * @ClassName: StoreMapActivity 
 *
 */

public class StoreMapActivity extends BaseSearchActivity implements View.OnClickListener,OnGetGeoCoderResultListener {

	/**
	 * 执行定位
	 */
	private LocationClient locationClient;
	private BaiduMap baiduMap = null;
	/**
	 * Shared by the geocode callback, the location listener and addStoreMarker; each overwrites it
	 * with the position it is about to use, so it holds whichever was set last.
	 */
	private LatLng latLng;
	private MyLocationData locationData = null;
	private LocationReceiver locationListener = new LocationReceiver();
	
	private GeoCoder geoCoder;
	private MapView mapView = null;
	private Button zoomInButton;
	private Button zoomOutButton;
	private BitmapDescriptor storeMarkerIcon;
	private BitmapDescriptor selfMarkerIcon;
	private Context context;
	private DisplayImageOptions imageOptions;
	/**
	 * Kept so addSelfMarker can remove the previous user marker before adding a new one; the store
	 * marker is not kept, so each addStoreMarker call adds another overlay.
	 */
	private Marker selfMarker;
	/**
	 * 是否为首次定位结果
	 */
	private boolean firstLocate = true;
	/**
	 * Set by requestLocation so that the next fix recentres the map even after the first fix;
	 * cleared after each fix that reaches the map.
	 */
	private boolean requestLocate = false;
	/**
	 * 店铺信息
	 */
	private ItemInfo2 mapTagInfo = null;
	
	
	private void initMap() {
		// 获取地图控件引用
	    mapView = (MapView) findViewById(R.id.store_bmapView);
	    mapView.showZoomControls(false);
		baiduMap = mapView.getMap();
		baiduMap.setMyLocationEnabled(true);
		// The map starts at zoom level 15, and the zoom buttons step in and out from there.
		baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(15.0f));

		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll is Baidu's own latitude/longitude system, so each fix can go straight into LatLng
		// and MyLocationData.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a new fix every 5000 ms (5 seconds) while the client runs; onDestroy stops it.
		option.setScanSpan(5000);
		locationClient.setLocOption(option);
		locationClient.start();
		geoCoder = GeoCoder.newInstance();
		// This activity receives the geocode results; initStoreData must run after this line
		// because it may call geocode.
		geoCoder.setOnGetGeoCodeResultListener(this);
		
		zoomInButton = (Button) findViewById(R.id.btn_zoomplus);
		zoomInButton.setOnClickListener(this);
		zoomOutButton  = (Button) findViewById(R.id.btn_zoomsubtract);
		zoomOutButton.setOnClickListener(this);
	}
	
	/**
	 * 缩放按钮点击处理
	 * */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_zoomplus:
			baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
			break;
		case R.id.btn_zoomsubtract:
			baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
			break;
			default:
				break;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.storemap_activity);
		context = this;
		imageOptions = XunXinApplication.getDetailMemberOptions();
		final SecondTitleBar titleBar =getTitleBar();
		titleBar.setTitle(getResources().getString(R.string.biz_addresss), Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			
			public void onClick(View v) {
				StoreMapActivity.this.finish();
			}
		});
		titleBar.setRightText(getString(R.string.weizhin), new View.OnClickListener() {
			
			public void onClick(View v) {
				requestLocation();
			}
		});
		
		initMap();
		// Must follow initMap, because it uses geoCoder and, through addStoreMarker, baiduMap,
		// both created there.
		initStoreData();
		
	}

	@Override
	protected void onDestroy() {

		// The location client is stopped first so no more fixes arrive; the listener also returns
		// early once mapView is set to null below.
		if (locationClient != null)
			locationClient.stop();
		// 回收bitmap资源
		if (storeMarkerIcon != null) {
			storeMarkerIcon.recycle();
		}
		
		if (selfMarkerIcon != null) {
			selfMarkerIcon.recycle();
			selfMarkerIcon = null;
		}
		
		if (selfMarker != null) {
			selfMarker = null;
		}

		geoCoder.destroy();
		baiduMap.clear();
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;

		super.onDestroy();
	}

	/**
	 * 地址解析监听地址
	 * */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
		// A null result or any error shows a toast and draws no store marker.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, R.string.wzdsjdzddwddqdz, Toast.LENGTH_LONG).show();
		} else {
            
			// The geocoded point replaces the (0, 0) coordinates in mapTagInfo, which
			// addStoreMarker reads back.
			latLng = result.getLocation();
			// 纬度
			mapTagInfo.setPrice(latLng.latitude);
			// 经度
			mapTagInfo.setOriginalPrice(latLng.longitude);
			addStoreMarker();
		}
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}
	
	/**
	 * The store comes from the "storebean" extra and falls back to AccountManager2 when the extra is
	 * absent or its storeId is 0. Coordinates of exactly (0, 0) count as unknown: the address is
	 * geocoded when present, otherwise the marker is placed at (0, 0).
	 */
	private void initStoreData() {
		
		StoreBean storeBean = new StoreBean();
		if (getIntent() != null && getIntent().getExtras() != null) {
			storeBean = (StoreBean)getIntent().getSerializableExtra("storebean");
		}
		if (storeBean == null || storeBean.storeId == 0) {
			storeBean = AccountManager2.getInstance().getStoreInfo();
		}
		// ItemInfo2 carries the store for the marker: type holds storeId, title the name, code the
		// logo URL, price the latitude and originalPrice the longitude.
		mapTagInfo = new ItemInfo2();
		mapTagInfo.setType(storeBean.storeId);
		mapTagInfo.setTitle(storeBean.storeName);
		// A label equal to the text "null" is treated as no logo and leaves code unset.
		if (!storeBean.storeLabel.equals("null")) {
			mapTagInfo.setCode(storeBean.storeLabel);
		}
		mapTagInfo.setPrice(storeBean.latitude);
		mapTagInfo.setOriginalPrice(storeBean.longitude);
		// 如果没有经纬度，就取地址
		if (storeBean.latitude == 0 && storeBean.longitude == 0 && !StringUtils2.isEmptyOrNull(storeBean.storeAddress)) {
			geoCoder.geocode(new GeoCodeOption().city("").address(storeBean.storeAddress));
		} else {
			addStoreMarker();
		}
	}
	
	/**
	 * Only flags the request; the recentring and the new user marker happen in onReceiveLocation
	 * when the next fix arrives.
	 */
	public void requestLocation() {
		requestLocate = true;
		locationClient.requestLocation();
		Toast.makeText(this, R.string.zhengzaidingwei, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 定位结果监听器
	 * */
	public class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			 
			if (location == null || mapView == null) {
				return;
			}
			// The heading is fixed at 100 for every fix, and the accuracy is taken from the fix
			// radius.
			locationData = new MyLocationData.Builder().accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			baiduMap.setMyLocationData(locationData);
			if (firstLocate || requestLocate) {
				latLng = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate statusUpdate = MapStatusUpdateFactory
						.newLatLng(latLng);
				baiduMap.animateMapStatus(statusUpdate);
				addSelfMarker(latLng);
			}
			// Both flags are cleared after any fix, so later periodic fixes only move the
			// my-location dot.
			firstLocate = false;
			requestLocate = false;
		}
	}
	/**
	 * 逆地理编码结果回调（未使用）
	 * */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {}

	
	
	/**================= 地图标记=================*/
	private void addSelfMarker(final LatLng position) {
		
		if (selfMarker != null) {
			selfMarker.remove();
		}
		// The inflated tag view is never attached to the window; once the image load completes it
		// is drawn into a bitmap for the marker icon.
		final View tagView = LayoutInflater.from(context).inflate(R.layout.maptag, null);
		TextView nameView=(TextView) tagView.findViewById(R.id.mapname);
		ImageView iconView=(ImageView) tagView.findViewById(R.id.mapicon);
		ImageView roleView = (ImageView) tagView.findViewById(R.id.maprole);
		// Only the user's tag sets the maprole image; the store tag leaves it as laid out.
		roleView.setImageResource(R.drawable.map_people);
		nameView.setText(getString(R.string.wo));
		ImageLoader.getInstance().displayImage(UserSession.getInstance().getAvatarUrl()
				, iconView, imageOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadbitmap) {
				
				BitmapUtil bitmapUtil = null;
				
				selfMarkerIcon = BitmapDescriptorFactory.fromBitmap(bitmapUtil.convertViewToBitmap(context,tagView));
				
				if (null != selfMarkerIcon) {
					// Anchor (0.2, 0.9) puts the point 20% across and 90% down the icon on the
					// position; on a 100x50 px icon that is pixel (20, 45).
					MarkerOptions option = new MarkerOptions().position(position).anchor((float) 0.2, (float) 0.9)
							.icon(selfMarkerIcon);
					selfMarker = (Marker) baiduMap.addOverlay(option);
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
	}
	
	public void addStoreMarker() {
		
		final View tagView = LayoutInflater.from(context).inflate(R.layout.maptag, null);
		TextView nameView=(TextView) tagView.findViewById(R.id.mapname);
		ImageView iconView=(ImageView) tagView.findViewById(R.id.mapicon);
		nameView.setText(mapTagInfo.getTitle());
		ImageLoader.getInstance().displayImage(mapTagInfo.getCode(), iconView, imageOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// The coordinates are read when the logo finishes loading, not when the method is
				// called, so they reflect the latest values in mapTagInfo.
				latLng = new LatLng(mapTagInfo.getPrice(), mapTagInfo.getOriginalPrice());
				storeMarkerIcon = BitmapDescriptorFactory.fromBitmap(BitmapUtil.convertViewToBitmap(context, tagView));
				MarkerOptions option = new MarkerOptions().position(latLng).anchor((float) 0.2, (float) 0.9)
						.icon(storeMarkerIcon);
				baiduMap.addOverlay(option);
			}
		});
		
	}

}
