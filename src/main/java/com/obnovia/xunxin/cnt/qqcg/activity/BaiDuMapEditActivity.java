/*
 * Lets the user pick a point on a Baidu map and returns its latitude, longitude and address to the
 * caller as the result. A point is chosen by the first location fix, an address search, a map tap,
 * the end of a drag, a list row, or the location button. Each new point goes through
 * centerOnSelected: it moves the map, then reverse-geocodes the point. A good address starts an
 * AddressSearchTask, whose POI search result reaches updatePoiList, and the list shows the chosen
 * point first and nearby places after it. The shared fields selectedLatLng and address carry state
 * between these asynchronous callbacks, and the confirm button reads them.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.util.StringUtils2;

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
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.PoiListAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.util.ArrayList;

public class BaiDuMapEditActivity extends BaseSearchActivity implements
		OnGetGeoCoderResultListener, OnGetPoiSearchResultListener,
		BaiduMap.OnMapTouchListener,BaiduMap.OnMapClickListener {

	private GeoCoder geoCoder = null;
	private PoiSearch poiSearch = null;
	private BaiduMap baiduMap = null;
	private MyLocationData myLocationData = null;
	private LocationClient locationClient;
	/**
	 * Shared by the location client and the other callbacks, which call its centerOnSelected to
	 * act on a new selectedLatLng.
	 */
	private BaiduLocationListener locationListener = new BaiduLocationListener();
	private MapView mapView = null;
	private String address;
	/**
	 * True until the first location fix arrives; that fix alone may use the point or address
	 * passed in by the caller.
	 */
	private boolean firstLocate = true;
	/**
	 * Set by requestLocation so that the next fix recenters on the device position even after the
	 * first fix has passed.
	 */
	private boolean locating = false;
	/**
	 * The point picked on this screen; confirm returns a result only while it is non-null.
	 */
	private LatLng selectedLatLng;
	private ArrayList<PoiInfo> poiInfos = null;
	private PoiListAdapter poiAdapter;
	private ImageView currentLocationIcon;
	/**
	 * Moves the centre marker up by 15 px; the duration is set again before each start.
	 */
	private TranslateAnimation bounceAnimation = new TranslateAnimation(0, 0, 0, -15);
	private ListView poiListView;
	/**
	 * Point passed in by the caller, or point returned by the search screen; zero means none was
	 * given.
	 */
	private double latitude, longitude;
	private ProgressBar progressBar;
	private ImageView arrowButton;
	private RelativeLayout searchLayout;

	private void initViews() {
		// Extras are read under the keys "address", "longitute" and "latitude"; missing doubles
		// default to 0.
		if (getIntent() != null && getIntent().getExtras() != null) {
			address = getIntent().getStringExtra("address");
			longitude = getIntent().getDoubleExtra("longitute", 0);
			latitude = getIntent().getDoubleExtra("latitude", 0);
		}
		
		searchLayout = (RelativeLayout) findViewById(R.id.search_rl);
		searchLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Request code 0 is handled in onActivityResult, which takes the latitude and
				// longitude the search screen returns.
				Intent intent = newStoreIntent(BaiDuMapEditActivity.this,SearchMapActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		
		mapView = (MapView) findViewById(R.id.mmapView);
		mapView.showZoomControls(false);
		baiduMap = mapView.getMap();
		baiduMap.setMyLocationEnabled(true);
		baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(18));
		baiduMap.setOnMapTouchListener(this);
		baiduMap.setOnMapClickListener(this);
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Asks for a fix every 5000 ms. Every fix refreshes the my-location marker, but only the
		// first fix or a requested one moves the selection.
		option.setScanSpan(5000);
		locationClient.setLocOption(option);
		locationClient.start();
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
		
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(this);

		progressBar = (ProgressBar) findViewById(R.id.p_refresh);
		progressBar.setVisibility(View.VISIBLE);

		currentLocationIcon = (ImageView) findViewById(R.id.iv_currentlocation);
		arrowButton = (ImageView) findViewById(R.id.btn_arrow);

		arrowButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestLocation();
			}
		});

		poiListView = (ListView) findViewById(R.id.lv_map);
		poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				poiAdapter.setSelectedIndex(arg2);
				poiAdapter.notifyDataSetChanged();
				// Row positions line up with poiInfos because the adapter was given that same
				// list, and index 0 is the selected point itself. The map moves here without a
				// reverse geocode, so address and the list stay as they are.
				selectedLatLng = poiInfos.get(arg2).location;
				baiduMap.animateMapStatus(MapStatusUpdateFactory
						.newLatLng(selectedLatLng));
			}
		});
	}
	
	private void checkGps(){
		if(!isGpsEnabled()){
			new AlertDialog.Builder(this)
			.setTitle("请打开GPS")
			.setMessage("现在去开启")
			.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					// Request code 1 makes onActivityResult ask for a fresh location on return,
					// whatever the settings screen's result code is.
					startActivityForResult(intent,1);
				}
				}).setCancelable(true).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == 0){
				latitude = data.getDoubleExtra("latitude", 0);
				longitude = data.getDoubleExtra("longitude", 0);
				// A pair of zeros means the search screen gave no point, so the current selection
				// is kept.
				if(latitude != 0 && longitude !=0){
					selectedLatLng = new LatLng(latitude, longitude);
					locationListener.centerOnSelected();
					progressBar.setVisibility(View.VISIBLE);
					bounceAnimation.setDuration(500);
					currentLocationIcon.startAnimation(bounceAnimation);
				}
			}
		}
		// Sits outside the RESULT_OK check because the settings screen is left with the back key
		// and usually reports a cancel.
		if(requestCode == 1){
			requestLocation();
		}
	}


	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.map_edit_activity);

		SecondTitleBar titleBar = getTitleBar();
		titleBar.setTitle(getString(R.string.xuanquweizhi), Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				BaiDuMapEditActivity.this.finish();
			}
		});
		titleBar.setRightText(getString(R.string.queding), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Until some callback has set a point, the confirm button does nothing and the
				// screen stays open.
				if (selectedLatLng != null) {
					Intent intent = new Intent();
					intent.putExtra("latitude", selectedLatLng.latitude);
					intent.putExtra("longitude", selectedLatLng.longitude);
					// May still be the caller's address, or null, if the reverse geocode for this
					// point has not returned yet or has failed.
					intent.putExtra("address", address);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}

			}
		});
		initViews();
	}

	@Override
	protected void onDestroy() {
		// The location client is stopped before the map goes away. Clearing mapView afterwards
		// makes any late fix in onReceiveLocation skip its work.
		if (locationClient != null) {
			locationClient.stop();
		}
		geoCoder.destroy();
		poiSearch.destroy();
		baiduMap.clear();
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;
		super.onDestroy();

	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			// This is the forward geocode of the caller's address that onReceiveLocation issues on
			// the first fix. The map is moved directly rather than through centerOnSelected, so no
			// reverse geocode follows.
			selectedLatLng = result.getLocation();
			baiduMap.setMapStatus(MapStatusUpdateFactory
					.newLatLng(selectedLatLng));
			address = result.getAddress();
			if (StringUtils2.isEmptyOrNull(address)) {
				updatePoiList(null);
			} else {
				new AddressSearchTask().execute(address);
			}
		} else {
			Toast.makeText(this, R.string.wzdgdzddwddqdz, Toast.LENGTH_LONG)
					.show();
			// Only reached after onReceiveLocation has issued the geocode, and by then it has set
			// myLocationData. The selection falls back to the device position, which is then
			// reverse-geocoded.
			selectedLatLng = new LatLng(myLocationData.latitude,
					myLocationData.longitude);
			locationListener.centerOnSelected();
		}

	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// Fed by the searches that AddressSearchTask starts, so the list rebuilds for each address
		// found.
		updatePoiList(result);
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {
	}
	
	@Override
	public void onGetPoiDetailResult(PoiDetailSearchResult detailResult) {
	}

	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult arg0) {
		
	}
	
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			address = result.getAddress();
			if (StringUtils2.isEmptyOrNull(address)) {
				updatePoiList(null);
			} else {
				new AddressSearchTask().execute(address);
			}
		} else {
			Toast.makeText(this, R.string.ssbdndwzdjdwdndqwz,
					Toast.LENGTH_LONG).show();
			// Clearing the address means the next fix is not matched to a stale address.
			// requestLocation sets locating, so that fix recenters on the device position.
			address = null;
			requestLocation();
		}
	}

	@Override
	public void onMapClick(LatLng arg0) {
		selectedLatLng = arg0;
		// Used for map taps. onTouch handles drags, which select the map centre instead of the
		// tapped point.
		locationListener.centerOnSelected();
		progressBar.setVisibility(View.VISIBLE);
		bounceAnimation.setDuration(500);
		currentLocationIcon.startAnimation(bounceAnimation);
	}

	@Override
	public void onMapPoiClick(MapPoi arg0) {
		
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		// Runs on each return to the screen, so the GPS prompt can appear again after the settings
		// screen is closed.
		if(!isGpsEnabled()){
			checkGps();
		}
		super.onResume();
	}

	@Override
	public void onTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// On lifting the finger, the point now under the screen centre becomes the selection,
			// matching the fixed centre marker.
			selectedLatLng = baiduMap.getMapStatus().target;
			locationListener.centerOnSelected();
			progressBar.setVisibility(View.VISIBLE);
			bounceAnimation.setDuration(500);
			currentLocationIcon.startAnimation(bounceAnimation);
		}

	}
	
	private boolean isGpsEnabled(){
		LocationManager locationManager = 
		        (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		return locationManager
		  .isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public void requestLocation() {
		// Makes the next fix take the third branch in onReceiveLocation, because firstLocate is
		// already false by then.
		locating = true;
		locationClient.requestLocation();
		Toast.makeText(this, R.string.zhengzaidingwei, Toast.LENGTH_SHORT)
				.show();
	}

	public void updatePoiList(PoiResult result) {
		// The selected point itself is always shown as the first entry
		centerPoi = new PoiInfo();
		centerPoi.name = getString(R.string.weizhi);
		centerPoi.location = selectedLatLng;
		if (StringUtils2.isEmptyOrNull(address)) {
			// Without an address the row text is built from resource strings and coordinates, in
			// the form jingdu + longitude + weidu + latitude.
			centerPoi.address = getString(R.string.jingdu)
					+ selectedLatLng.longitude
					+ getString(R.string.weidu)
					+ selectedLatLng.latitude;
		} else {
			centerPoi.address = address;
		}
		if (result == null || result.getAllPoi() == null) {
			poiInfos = new ArrayList<PoiInfo>();
		} else {
			poiInfos = (ArrayList<PoiInfo>) result.getAllPoi();
		}
		// Insert at 0 shifts the search results down by one, so row i of the list is
		// poiInfos.get(i) in the item click handler.
		poiInfos.add(0, centerPoi);
		// The adapter is made once, on the first result, and later results only swap its list.
		if (poiAdapter != null) {
			poiAdapter.setPois(poiInfos);
			poiAdapter.notifyDataSetChanged();
		} else {
			poiAdapter = new PoiListAdapter(this, poiInfos);
			poiListView.setAdapter(poiAdapter);
		}
		progressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Rebuilt on every updatePoiList call; it holds the selected point shown as row 0.
	 */
	private PoiInfo centerPoi = null;

	class AddressSearchTask extends AsyncTask<String, Void, Void> {
		private String address;
		private String[] addressParts = null;

		public void setAddress(String address) {
			this.address = address;
		}

		public void setAddressParts(String[] addressParts) {
			this.addressParts = addressParts;
		}

		// Cuts the address into the pieces found between consecutive region suffixes
		public ArrayList<String> splitAddress(String address) {
			String[] keywords = {getString(R.string.sheng),
					getString(R.string.city),
					getString(R.string.xian),
					getString(R.string.qu),
					getString(R.string.zhen),
					getString(R.string.xiang),
					getString(R.string.cun),
					getString(R.string.lu),
					getString(R.string.jie) };
			ArrayList<String> addressParts = new ArrayList<String>();
			for (int i = 0; i < keywords.length; i++) {
				// Each piece starts one past the index where the previous keyword begins, or at 0
				// for the first keyword or when the previous keyword is absent (indexOf -1 plus
				// 1). With keyword 0 at index 2 and keyword 1 at index 5, piece 1 is substring(3,
				// 5).
				int last = i > 0 ? address.indexOf(keywords[i - 1]) + 1 : 0;
				int current = address.indexOf(keywords[i]);
				// A keyword that is missing, or that does not come after the start, adds no piece,
				// so the list may hold fewer than nine entries.
				if (current != -1 && current > last) {
					addressParts.add(address.substring(last, current));
				}
			}
			return addressParts;
		}

		@Override
		protected Void doInBackground(String... params) {
			this.address = params[0];
			if (StringUtils2.isEmptyOrNull(address)) {
				return null;
			}
			ArrayList<String> addressParts = splitAddress(address);
			// Sized from the first split when setAddressParts has not supplied an array.
			if (this.addressParts == null) {
				this.addressParts = new String[addressParts.size()];
			}
			for (int i = 0; i < addressParts.size(); i++) {
				this.addressParts[i] = addressParts.get(i);
			}
			if (this.addressParts.length > 0) {
				// Search with the most specific part
				for (int i = this.addressParts.length - 1; i >= 0; i--) {
					if (this.addressParts[i] != null) {
						poiSearch
								.searchInCity(new PoiCitySearchOption()
										.city("")
										.keyword(
												this.addressParts[i])
										.pageNum(0));
						break;
					}
				}
			} else {
				// No suffix matched, so the whole address string is used as the keyword.
				poiSearch
						.searchInCity(new PoiCitySearchOption()
								.city("")
								.keyword(address)
								.pageNum(0));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}

	private class BaiduLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null mapView means onDestroy has run, so fixes that arrive late are dropped.
			if (location != null && mapView != null) {
				myLocationData = new MyLocationData.Builder()
						.accuracy(location.getRadius()).direction(100)
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();

				baiduMap.setMyLocationData(myLocationData);
				// Only the first fix, or one asked for through requestLocation, changes the
				// selection; periodic fixes just move the my-location marker.
				if (firstLocate || locating) {
					// Priority on the first fix: the caller's positive coordinates, then a forward
					// geocode of the caller's address, then the device position.
					if (longitude > 0 && latitude > 0 && firstLocate) {
						selectedLatLng = new LatLng(latitude, longitude);
						centerOnSelected();
					} else if (!StringUtils2.isEmptyOrNull(address)
							&& firstLocate) {
						geoCoder.geocode(new GeoCodeOption().city("").address(
								address));
					} else {
						selectedLatLng = new LatLng(location.getLatitude(),
								location.getLongitude());
						centerOnSelected();
					}
				}
				// Both flags are cleared after any fix that is handled, so later periodic fixes
				// leave the selection alone.
				firstLocate = false;
				locating = false;
			}
		}

		public void centerOnSelected() {
			// Reads selectedLatLng when called, so callers set it first. The reverse geocode
			// posted next ends in onGetReverseGeoCodeResult, which refreshes address and the list.
			baiduMap.setMapStatus(MapStatusUpdateFactory
					.newLatLng(selectedLatLng));
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
							.location(selectedLatLng));
				}
			});
		}

	}
}
