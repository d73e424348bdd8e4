/*
 * Lets the user choose a corrected position for a store on a map and submit it along with a typed
 * address detail. initViews fills the address fields from the StoreBean in the intent, prepares
 * the map and geocoder, and starts periodic device-location fixes. Each fix draws the user's
 * position. The first fix, or one asked for through requestLocation, also sets selectedLatLng.
 * Tapping the map or finishing a drag sets selectedLatLng, recenters the map and reverse-geocodes
 * it, and the result fills positionText and address. The submit button sends the address detail,
 * the address and the selected coordinates, and the handler shows the outcome.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.net.ApiResult;
import app.bean.StoreBean;
import app.order.http.StoreErrorHttpInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

/**
 * 用户地图选位页面
 * 
 */
public class StoreErrorMapActivity extends BaseSearchActivity implements
		 OnGetGeoCoderResultListener,BaiduMap.OnMapTouchListener,
		 BaiduMap.OnMapClickListener, View.OnClickListener {
	private int errorId;
	private StoreBean storeBean;
	/**
	 * Passed to the HTTP helper as the request code. The handler only acts on messages whose what
	 * equals it.
	 */
	private final int requestType = 1;
	private EditText addressEdit;
	private TextView positionText;
	private String address;
	private String addressDetail;
	/**
	 * Hold the store's saved coordinates from the intent until the first fix decides whether to
	 * centre on them. On submit they are overwritten with the selected point.
	 */
	private double latitude, longitude;
	private GeoCoder geoCoder = null;
	private BaiduMap baiduMap = null;
	private MyLocationData locationData = null;
	private LocationClient locationClient;
	private MyLocationListener locationListener = new MyLocationListener();
	private MapView mapView = null;
	private ImageView currentLocationView;
	/**
	 * Cleared after the first fix. Together with requestingLocation it decides whether a fix may
	 * move the selection.
	 */
	private boolean firstLocate = true;
	private boolean requestingLocation = false;

	private Button zoomInButton;
	private Button zoomOutButton;
	private ImageView arrowButton;
	private LatLng selectedLatLng;
	private LinearLayout waitingView;
	/**
	 * Moves the centre marker 15 pixels up, a small bounce each time the selection changes.
	 */
	private TranslateAnimation bounceAnimation = new TranslateAnimation(0, 0,
			0, -15);

	@Override
	public void onTouch(MotionEvent event) {
		// Only the end of a gesture counts. The map centre after a drag becomes the new selection,
		// so the point under the fixed centre marker is what gets submitted.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			selectedLatLng = baiduMap.getMapStatus().target;
			locationListener.reverseGeocodeSelected();
			bounceAnimation.setDuration(500);
			currentLocationView.startAnimation(bounceAnimation);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_errormap_activity);
		SecondTitleBar titlebar = getTitleBar();
		String title = getString(R.string.dpwzcw);
		titlebar.setTitle(title, Color.rgb(255, 255, 255));
		titlebar.setLeftButton(R.drawable.back_btn,
				new View.OnClickListener() {
					public void onClick(View view) {
						finish();
					}
				});
		titlebar.setRightText(getString(R.string.tijiao),
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						//提交请求
						if (selectedLatLng == null) {
							requestLocation();
							return;
						}
						// The detail is read from the edit box at submit time. address is whatever
						// the last successful reverse geocode produced, or the store's saved
						// position if none has run.
						addressDetail = addressEdit.getText().toString().trim();
						longitude = selectedLatLng.longitude;
						latitude = selectedLatLng.latitude;
						// The waiting view stays visible until the handler gets the server's
						// reply.
						waitingView.setVisibility(View.VISIBLE);
						StoreErrorHttpInterface serverInter = new StoreErrorHttpInterface(StoreErrorMapActivity.this, handler, requestType, getStoreId());
						serverInter.addLocationError(errorId, addressDetail, address, longitude, latitude);
					}

				});

		initViews();
	}

	private Handler handler = new Handler() {
		// Hides the waiting view for every message. Only a reply tagged with requestType is read,
		// from the "result" entry of the message bundle. On success the screen closes, and on
		// failure it stays open so the user can retry.
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			waitingView.setVisibility(View.GONE);
			if (msg.what == requestType) {
				ApiResult result = (ApiResult) bundle.getSerializable("result");
				if (result.isSuccess()) {
					Toast.makeText(StoreErrorMapActivity.this, R.string.bzdtcgg, Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(StoreErrorMapActivity.this, R.string.bzdtsbg, Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// The location client is stopped first so no more fixes arrive. Setting mapView to null
		// below also makes any late onReceiveLocation return at once.
		if (locationClient != null)
			locationClient.stop();
		
		geoCoder.destroy();
		baiduMap.clear();
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;
		super.onDestroy();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On a failed lookup address is cleared, so a submit made before the next success sends no
		// address. A device fix is then requested, and that fix moves the selection to the user's
		// current position.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, R.string.ssbdndwzdjdwdndqwz,
					Toast.LENGTH_LONG).show();
			address = null;
			requestLocation();
			return;
		}

		// 获得地理编码后的地址
		address = result.getAddress();
		// 显示选择后的地址
		positionText.setText(address);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The zoom buttons and the locate arrow share this listener. The built-in zoom controls
		// are hidden in initViews.
		case R.id.btn_ch_zoomplus:
			baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
			break;
		case R.id.btn_ch_zoomsubtract:
			baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
			break;
		case R.id.btn_arrow:
			requestLocation();
			break;
		default:
			break;
		}
	}

	@Override
	public void onMapClick(LatLng point) {
		selectedLatLng = point;
		locationListener.reverseGeocodeSelected();
		bounceAnimation.setDuration(500);
		currentLocationView.startAnimation(bounceAnimation);
	}

	@Override
	public void onMapPoiClick(MapPoi poi) {
	}

	@Override
	protected void onPause() {
		// The MapView must receive the activity's pause and resume so the map can stop and restart
		// rendering.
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
		// Without extras the fields keep their defaults: coordinates 0, so the first fix uses the
		// device position, and an errorId of 0.
		if (intent != null && intent.getExtras() != null) {
			storeBean = (StoreBean) getIntent().getSerializableExtra("storebean");
			errorId = getIntent().getIntExtra("errorId", 0);
			addressDetail = storeBean.storeAddress;
			address = storeBean.position;
			longitude = storeBean.longitude;
			latitude = storeBean.latitude;
		}

		waitingView = getXunxinWaiting();
		addressEdit = (EditText) findViewById(R.id.address_tv);
		positionText = (TextView) findViewById(R.id.position_tv);
		addressEdit.setText(addressDetail);
		positionText.setText(address);
		
		mapView = (MapView) findViewById(R.id.mmapView);
		mapView.showZoomControls(false);
		
		baiduMap = mapView.getMap();
		// 开启定位图层
		baiduMap.setMyLocationEnabled(true);
		// 地图缩放比例
		baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(18));
		baiduMap.setOnMapTouchListener(this);
		baiduMap.setOnMapClickListener(this);

		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(locationListener);
		LocationClientOption locationClientOption = new LocationClientOption();
		locationClientOption.setOpenGps(true);
		locationClientOption.setCoorType("bd09ll");
		// A fix arrives every 5000 ms. Each one updates the my-location layer, but only the first
		// or a requested one changes the selection.
		locationClientOption.setScanSpan(5000);
		locationClient.setLocOption(locationClientOption);
		locationClient.start();
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
		currentLocationView = (ImageView) findViewById(R.id.iv_currentlocation);
		arrowButton = (ImageView) findViewById(R.id.btn_arrow);
		arrowButton.setOnClickListener(this);
		zoomInButton = (Button) findViewById(R.id.btn_ch_zoomplus);
		zoomInButton.setOnClickListener(this);
		zoomOutButton = (Button) findViewById(R.id.btn_ch_zoomsubtract);
		zoomOutButton.setOnClickListener(this);
	}

	public void requestLocation() {
		// The flag is set before the request so the very next fix moves the selection and clears
		// the flag.
		requestingLocation = true;
		locationClient.requestLocation();
		Toast.makeText(this, R.string.zhengzaidingwei,
				Toast.LENGTH_SHORT).show();
	}

	private class MyLocationListener implements BDLocationListener {

		/**
		 * Recenters on selectedLatLng, then starts an asynchronous reverse geocode. Its result
		 * comes back through onGetReverseGeoCodeResult.
		 */
		public void reverseGeocodeSelected() {
			
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(selectedLatLng));
			
			runOnUiThread(new Runnable() {
				public void run() {
					geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
							.location(selectedLatLng));
				}
			});
		}

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			if (bdLocation == null || mapView == null) {
				return;
			}
			// The bearing is fixed at 100 and does not come from the fix.
			locationData = new MyLocationData.Builder()
					.accuracy(bdLocation.getRadius()).direction(100)
					.latitude(bdLocation.getLatitude())
					.longitude(bdLocation.getLongitude()).build();
			baiduMap.setMyLocationData(locationData);

			if (firstLocate || requestingLocation) {
				// On the first fix, when the saved store coordinates are both positive (say 31.2,
				// 121.4), the map centres on the store without reverse geocoding, so the intent's
				// address is kept. Otherwise the device position is selected and geocoded.
				if(longitude > 0 && latitude > 0 && firstLocate){
					selectedLatLng = new LatLng(latitude, longitude);
					baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(selectedLatLng));
				}else{
					selectedLatLng = new LatLng(bdLocation.getLatitude(),
							bdLocation.getLongitude());
					reverseGeocodeSelected();
				}
			}
			// Both flags are cleared after every fix, so later periodic fixes leave the selection
			// alone.
			firstLocate = false;
			requestingLocation = false;
			
		}
	}

}
