/*
 * Shows a map of the account's main store and, unless the launching intent sets "only_main", the
 * other stores from StoreDao, and fills a panel with the selected store's address, phone, distance
 * and a navigate button. onCreate builds the main store's item, starts the map load and requests
 * network and GPS location updates. onMapReady wires the panel, draws the main marker and starts
 * LoadMarkersTask, which adds the other stores and their markers. Marker clicks and location fixes
 * both go through showMarker, which keeps the dest fields that the navigate button reads. Current
 * and destination positions are run through toBd09 before distances and navigation links use them.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.bean.StoreBean;
import app.session.AccountManager2;
import app.store.dao.StoreDao;
import app.util.BitmapUtil;
import app.util.ImageUtils;
import app.util.StringUtils2;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.ItemInfo2;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A marker's title holds its item's index in markerItems ("0" for the main store), which
 * onMarkerClick parses back to choose what showMarker displays.
 */
public class GMapsActivity extends BaseSearchActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener{

	private GoogleMap googleMap;
	/**
	 * Index 0 is the main store added in onCreate; indices from 1 are the other stores appended by
	 * loadStores. The price and originalPrice fields hold latitude and longitude.
	 */
	private List<ItemInfo2> markerItems = new ArrayList<ItemInfo2>();
	private LatLng storeLatLng;
	private DisplayImageOptions imageOptions;
	private LocationManager locationManager;
	private Location currentLocation;
	/**
	 * Counts finished icon loads, starting at 1 for the main item, so it reaches
	 * markerItems.size() once every other store's icon has finished.
	 */
	private int loadedCount;
	// 创建toBd09需要的常量
	private static double xPi = 3.14159265358979324 * 3000.0 / 180.0;
	/**
	 * Converted coordinates and display name of the selected store, set by showMarker and read
	 * when the navigate button builds its intent.
	 */
	private String destLat, destLng, destName;
	private RelativeLayout goHereLayout;
	/**
	 * Read from the "only_main" intent extra; any value other than 0 skips loading the other
	 * stores.
	 */
	private int onlyMainFlag = 0;
	private int selectedIndex = 0;
	/**
	 * The current-position marker has no title; it is removed and re-added on each fix so only one
	 * is ever shown.
	 */
	private Marker ownMarker;
	private List<Marker> otherMarkers = new ArrayList<Marker>();
	LocationRequest locationRequest;
	GoogleApiClient apiClient;
	//去这里--------
	private TextView addressView;
	private TextView storeNameView;
	private TextView telView;
	private TextView distanceView;
	private Context activityContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g_maps_activity);
		imageOptions = XunXinApplication.getStoreOptions();
		activityContext = this;
		onlyMainFlag = getIntent().getIntExtra("only_main", 0);
		// Double.valueOf throws NumberFormatException if the stored latitude or longitude is not
		// numeric, which would stop the activity here.
		storeLatLng = new LatLng(Double.valueOf(AccountManager2.getInstance().getLatitude()), Double.valueOf(AccountManager2.getInstance().getLongitude()));
		storeLatLng = toBd09(storeLatLng);
		SecondTitleBar titleBar = getTitleBar();
		titleBar.setTitle(getResources().getString(R.string.biz_addresss), Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);

		ItemInfo2 item = new ItemInfo2();
		// The view is inflated with no parent because it is only drawn into a bitmap for the
		// marker icon, never attached to the layout.
		item.itemView = LayoutInflater.from(activityContext).inflate(R.layout.new_maptag, null);
		item.titleTv = (TextView) item.itemView.findViewById(R.id.mapname);
		item.iconIv = (ImageView) item.itemView.findViewById(R.id.mapicon);
		// The marker icon comes from the store label, falling back to the store image when the
		// label is empty or null.
		if(StringUtils2.isEmptyOrNull(AccountManager2.getInstance().getStoreLabel())){
			item.setCode(AccountManager2.getInstance().getStoreImg());
		}else{
			item.setCode(AccountManager2.getInstance().getStoreLabel());
		}
		item.setImage(String.valueOf(AccountManager2.getInstance().getStoreId()));
		item.setTitle(AccountManager2.getInstance().getStoreName());
		item.setPrice(Double.valueOf(AccountManager2.getInstance().getLatitude()));
		item.setOriginalPrice(Double.valueOf(AccountManager2.getInstance().getLongitude()));
		item.setUrl(AccountManager2.getInstance().getStoreTel());
		// This second setImage replaces the store id set above, so for the main store the image
		// field holds the address that showMarker shows and passes on as the navigation name.
		item.setImage(AccountManager2.getInstance().getStoreAddress());
		item.titleTv.setText(AccountManager2.getInstance().getStoreName());
		markerItems.add(item);
		//去这里--------
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(true);
		criteria.setBearingRequired(true);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// The chosen provider is only logged; the updates below are requested from the network and
		// GPS providers by name.
		String provider = locationManager.getBestProvider(criteria, true);
		Log.e("GPS", "bestprovider=" + provider);
		// With neither location permission granted, no updates are requested and currentLocation
		// stays null, so the panel never shows a distance.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(activityContext,  R.string.mykqdwqx, Toast.LENGTH_LONG).show();
			return;
		}
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 0, networkListener);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, gpsListener);
		//去这里--------
	}

	@Override
	protected void onDestroy() {
		// Both listeners are removed on exit so the LocationManager does not keep calling into a
		// destroyed activity.
		locationManager.removeUpdates(networkListener);
		locationManager.removeUpdates(gpsListener);
		super.onDestroy();
	}

	@Override
	public void onMapReady(GoogleMap map) {
		map.setOnMarkerClickListener(this);
		//去这里
		((ImageView) findViewById(R.id.dingwei_iv)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no fix yet, the button asks GPS again every 1000 ms; the gps listener
				// removes itself after its first fix.
				if(currentLocation != null){
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 15));
				}else{
					Toast.makeText(activityContext, R.string.zhengzaidingwei, Toast.LENGTH_SHORT).show();
					if (ContextCompat.checkSelfPermission(activityContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
							&& ContextCompat.checkSelfPermission(activityContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						return;
					}
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsListener);
				}
			}
		});
		addressView = (TextView) findViewById(R.id.address_tv);
		storeNameView = (TextView) findViewById(R.id.store_name_tv);
		distanceView = (TextView) findViewById(R.id.juli_tv);
		telView = (TextView) findViewById(R.id.tel_tv);
		goHereLayout = (RelativeLayout) findViewById(R.id.go_here_rl);
		goHereLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Apps are tried in a fixed order and only the first installed one is launched. If
				// none of the three is installed, the click does nothing.
				if (isPackageInstalled(activityContext, "com.google.android.apps.maps")) {
					Uri uri = Uri.parse("google.navigation:q=" + destLat + "," + destLng + ", " + Uri.encode(destName));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setPackage("com.google.android.apps.maps");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activityContext.startActivity(intent);
				} else if (isPackageInstalled(getApplicationContext(), "com.baidu.BaiduMap")) {
					try {
						Intent intent = Intent.getIntent("intent://map/direction?" +
								"destination=latlng:"+destLat+ "," + destLng +"|name:"+Uri.encode(destName)+
								"&mode=driving&&src=ExampleApp#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activityContext.startActivity(intent);
					} catch (URISyntaxException e) {
						Toast.makeText(activityContext, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} else if (isPackageInstalled(activityContext, "com.autonavi.minimap")) {
					try {
						Intent intent = Intent.getIntent("androidamap://navi?sourceApplication=ExampleApp&poiname="+Uri.encode(destName)+"&lat="+destLat+"&lon="+destLng+
								"&dev=0");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activityContext.startActivity(intent);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				}

			}
		});
		// The panel starts with the main store's details from the account before any marker is
		// clicked.
		addressView.setText(AccountManager2.getInstance().getStoreAddress());
		storeNameView.setText(AccountManager2.getInstance().getStoreName());
		telView.setText(AccountManager2.getInstance().getStoreTel());
		this.googleMap = map;
		//去这里-----
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(storeLatLng, 16));
		final ItemInfo2 firstItem = markerItems.get(0);
		// The size suffix is dp2px(44) twice plus "x2": if dp2px returned 132, the URL would end
		// in "?_132x132x2". All three callbacks add the same marker, so the main store appears
		// even when its icon fails or is cancelled.
		ImageLoader.getInstance().displayImage((firstItem.getCode() + "?_" + Utils.dp2px(activityContext, 44) + "x" + Utils.dp2px(activityContext, 44)) + "x2", firstItem.iconIv, imageOptions,new SimpleImageLoadingListener(){
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				googleMap.addMarker(new MarkerOptions()
						.anchor(0.25f, 0.5f)
						.icon(BitmapDescriptorFactory.fromBitmap(BitmapUtil.convertViewToBitmap(activityContext, firstItem.itemView)))
						.position(storeLatLng)
						.title("0"));
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
										  Bitmap loadedImage) {
				googleMap.addMarker(new MarkerOptions()
						.anchor(0.25f, 0.5f)
						.icon(BitmapDescriptorFactory.fromBitmap(BitmapUtil.convertViewToBitmap(activityContext, firstItem.itemView)))
						.position(storeLatLng)
						.title("0"));
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {
				googleMap.addMarker(new MarkerOptions()
						.anchor(0.25f, 0.5f)
						.icon(BitmapDescriptorFactory.fromBitmap(BitmapUtil.convertViewToBitmap(activityContext, firstItem.itemView)))
						.position(storeLatLng)
						.title("0"));
			}
		});

		// Load the other stores' markers unless only the main store is shown.
		if(onlyMainFlag == 0){
			// Markers for other stores are added only after the background load finishes, in
			// onPostExecute.
			new LoadMarkersTask().execute();
		}
		// A fix may arrive before the map is ready, when the listeners skip drawing, so the
		// own-position marker is drawn here instead.
		if(currentLocation != null){
			if(ownMarker != null){
				ownMarker.remove();
			}
			ownMarker = googleMap.addMarker(new MarkerOptions()
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.daozheliqu_zijiweizhi))
					.anchor(0.5f, 0.5f)
					.position(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())));
		}
	}

	/**
	 * doInBackground appends stores to markerItems off the UI thread; onPostExecute then builds
	 * their views and markers on the UI thread. The Float params are unused.
	 */
	public class LoadMarkersTask extends AsyncTask<Float, Void, Void> {

		@Override
		protected Void doInBackground(Float... params) {
			loadStores();

			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			// addOtherMarkers runs right away to show markers with their default icons;
			// loadSmallMarkerIcons calls it again once the last icon finishes, redrawing them with
			// the loaded images.
			loadSmallMarkerIcons();
			addOtherMarkers();

			super.onPostExecute(result);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// the own-position marker has no title
		if (marker.getTitle() == null) {
			return true;
		}
		int index = Integer.valueOf(marker.getTitle());
		showMarker(index);
		return true;
	}
//去这里-------
	LocationListener networkListener = new LocationListener() {
		/**
		 * 当设备的位置发送改变的时候回自动执行
		 */
		@Override
		public void onLocationChanged(Location location) {
			// The fix is converted with gpsToBaidu and written back into the Location object, so
			// every later read of currentLocation gets converted coordinates.
			currentLocation = location;
			Log.e("定位位置1", "la : " + currentLocation.getLatitude() + "lo : " + currentLocation.getLongitude());
			LatLng baiduLatLng = gpsToBaidu(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
			currentLocation.setLatitude(baiduLatLng.latitude);
			currentLocation.setLongitude(baiduLatLng.longitude);
			// Only GPS updates are cancelled here; network updates keep arriving until onDestroy.
			locationManager.removeUpdates(gpsListener);
			// Refreshes the panel for the selected store so the distance line appears once a position
			// is known.
			showMarker(selectedIndex);
			if(googleMap != null){
				if(ownMarker != null){
					ownMarker.remove();
				}
				ownMarker = googleMap.addMarker(new MarkerOptions()
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.daozheliqu_zijiweizhi))
						.anchor(0.5f, 0.5f)
						.position(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())));
			}
		}

		/**
		 * provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
		 */
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Toast.makeText(activityContext, "onStatusChanged", Toast.LENGTH_SHORT).show();
		}
		/**
		 * provider被enable时触发此函数，比如GPS被打开
		 */
		@Override
		public void onProviderEnabled(String provider) {
			Toast.makeText(activityContext, "onProviderEnabled", Toast.LENGTH_SHORT).show();
		}
		/**
		 * provider被disable时触发此函数，比如GPS被关闭
		 */
		@Override
		public void onProviderDisabled(String provider) {
			Toast.makeText(activityContext, "onProviderDisabled", Toast.LENGTH_SHORT).show();
		}
	};

	LocationListener gpsListener = new LocationListener() {
		/**
		 * 当设备的位置发送改变的时候回自动执行
		 */
		@Override
		public void onLocationChanged(Location location) {
			// Same handling as the network listener. Removing its own updates means only the first
			// GPS fix is used, until the locate button asks again.
			currentLocation = location;
			Log.e("定位位置2", "la : " + currentLocation.getLatitude() + "lo : " + currentLocation.getLongitude());
			LatLng baiduLatLng = gpsToBaidu(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
			currentLocation.setLatitude(baiduLatLng.latitude);
			currentLocation.setLongitude(baiduLatLng.longitude);
			locationManager.removeUpdates(gpsListener);
			showMarker(selectedIndex);
			if(googleMap != null){
				if(ownMarker != null){
					ownMarker.remove();
				}
				ownMarker = googleMap.addMarker(new MarkerOptions()
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.daozheliqu_zijiweizhi))
						.anchor(0.5f, 0.5f)
						.position(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())));
			}
		}

		/**
		 * provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
		 */
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Toast.makeText(activityContext, "onStatusChanged", Toast.LENGTH_SHORT).show();
		}
		/**
		 * provider被enable时触发此函数，比如GPS被打开
		 */
		@Override
		public void onProviderEnabled(String provider) {
			Toast.makeText(activityContext, "onProviderEnabled", Toast.LENGTH_SHORT).show();
		}
		/**
		 * provider被disable时触发此函数，比如GPS被关闭
		 */
		@Override
		public void onProviderDisabled(String provider) {
			Toast.makeText(activityContext, "onProviderDisabled", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Shifts longitude and latitude by small fixed offsets, converts the result to a radius and
	 * angle, perturbs each with a sine or cosine term scaled by xPi, converts back, then rounds
	 * both coordinates to six decimals.
	 */
	public static LatLng toBd09(LatLng sourceLatLng) {
		LatLng targetLatLng = null;
		double x = sourceLatLng.longitude - 0.0065;
		double y = sourceLatLng.latitude - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
		double bdLon = z * Math.cos(theta);
		double bdLat = z * Math.sin(theta);
		bdLon = roundToDecimals(6, bdLon);
		bdLat = roundToDecimals(6, bdLat);
		targetLatLng = new LatLng(bdLat, bdLon);
		return targetLatLng;
	}

	/**
	 * Stores the index so a later location fix can redraw the same store. The destination is
	 * converted with toBd09 to match currentLocation, which gpsToBaidu has also converted.
	 */
	private void showMarker(int index){
		selectedIndex = index;
		ItemInfo2 item = markerItems.get(index);
		Log.e(index+"位置", "la : " + item.getPrice() + "lo : " + item.getOriginalPrice());
		LatLng baiduLatLng = toBd09(new LatLng(item.getPrice(), item.getOriginalPrice()));
		destLat = ""+ baiduLatLng.latitude;
		destLng = "" + baiduLatLng.longitude;
		addressView = (TextView) findViewById(R.id.address_tv);
		storeNameView = (TextView) findViewById(R.id.store_name_tv);
		telView = (TextView) findViewById(R.id.tel_tv);
		destName = item.getImage();
		addressView.setText(item.getImage());
		storeNameView.setText(item.getTitle());
		telView.setText(item.getUrl());
		if(currentLocation != null){
			// Arguments go longitude first, then latitude. The result is divided by 1000 and shown
			// in km with two decimals: 1534 becomes "距离1.53km". Without a fix the distance text is
			// left as it was.
			double juli = ImageUtils.calculateDistance(currentLocation.getLongitude(),currentLocation.getLatitude(), baiduLatLng.longitude ,baiduLatLng.latitude);
			distanceView = (TextView) findViewById(R.id.juli_tv);
			distanceView.setText(String.format("距离%.2fkm", (juli / 1000)));
		}
		// When the item has no address, it is looked up from the coordinates and written back into
		// the item, so later selections skip the lookup.
		if(StringUtils2.isEmptyOrNull(destName)){
			String weizhi = reverseGeocode(this, baiduLatLng.latitude ,baiduLatLng.longitude);
			Log.e("位置", weizhi);
			item.setImage(weizhi);
			destName = weizhi;
			addressView.setText(destName);
		}
	}


	/**
	 * Starts at index 1 because the main store at index 0 already has its larger view from
	 * onCreate. If only the main store is present, nothing loads and the counter is never checked.
	 */
	private void loadSmallMarkerIcons() {
		loadedCount = 1;
		for (int i = 1; i < markerItems.size(); i++) {
			ItemInfo2 item = markerItems.get(i);
			item.itemView = LayoutInflater.from(activityContext).inflate(R.layout.new_maptag_small, null);
			item.titleTv = (TextView) item.itemView.findViewById(R.id.mapname);
			item.iconIv = (ImageView) item.itemView.findViewById(R.id.mapicon);
			item.titleTv.setText(item.getTitle());
			ImageLoader.getInstance().displayImage(item.getCode() + "?_" +(Utils.dp2px(activityContext, 29) + "x" + Utils.dp2px(activityContext, 29)) + "x2", item.iconIv, imageOptions, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					loadedCount++;
					// With three other stores, size is 4: the counter starts at 1 and reaches 4 on
					// the third finished load, whichever callback reports it.
					if(loadedCount == markerItems.size()){
						addOtherMarkers();
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
											  Bitmap loadedImage) {
					loadedCount++;
					if(loadedCount == markerItems.size()){
						addOtherMarkers();
					}

				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
											FailReason failReason) {
					loadedCount++;
					if(loadedCount == markerItems.size()){
						addOtherMarkers();
					}

				}
			});
		}
	}

	/**
	 * Removes this method's earlier markers before adding new ones, so repeated calls never leave
	 * duplicates. Items with no view yet are skipped.
	 */
	public void addOtherMarkers(){
		for (Marker old : otherMarkers) {
			old.remove();
		}
		otherMarkers.clear();
		for (int i = 1; i < markerItems.size(); i++) {
			ItemInfo2 item = markerItems.get(i);
			final LatLng markLatLng = new LatLng(item.getPrice(), item.getOriginalPrice());
			if(item.itemView != null){
				// Store coordinates are converted here, while storeLatLng for the main marker was
				// converted in onCreate. The title is the list index that onMarkerClick reads
				// back.
				MarkerOptions options22 = new MarkerOptions().anchor(0.25f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(BitmapUtil.convertViewToBitmap(activityContext, item.itemView))).position(toBd09(markLatLng)).title("" + i);
				otherMarkers.add(googleMap.addMarker(options22));
			}
		}
	}
	public static String reverseGeocode(Context activityContext,double lat,double lng) {
		Locale locale ;
		// On API 24 and later the first entry of the default LocaleList is used; earlier versions
		// take Locale.getDefault().
		if (Build.VERSION.SDK_INT >= 24){
			locale =  LocaleList.getDefault().get(0);
		} else{
			locale = Locale.getDefault();
		}
		Geocoder gc = new Geocoder(activityContext, locale);
		try {
			List<Address> ls=gc.getFromLocation(lat,lng,1);

			Log.e("位置", "得到位置当前"+ls+"'\n经度："+ls.get(0).getLongitude()+"\n纬度："+ls.get(0).getLatitude()+"\n纬度：国家："+ls.get(0).getCountryName()+"\n城市："+ls.get(0).getLocality()+"\n名称："+ls.get(0).getAddressLine(1)+"\n街道："+ls.get(0).getAddressLine(0));
			return StringUtils2.isEmptyOrNull(ls.get(0).getAddressLine(1)) ? ls.get(0).getAddressLine(0):ls.get(0).getAddressLine(1);

		} catch (Exception e) {
			e.printStackTrace();

			Log.e("位置", e.getMessage());
		}
		return "未知";
	} 
	/**
	 * The image field gets the store id here, and no address is set. Each record becomes one
	 * ItemInfo2 appended after the main store, in the order the DAO returns.
	 */
	private void loadStores() {
		List<StoreBean> stores = StoreDao.getInstance().getAllStores(getStoreId());
		for (int i = 0; i < stores.size(); i++) {
			ItemInfo2 item = new ItemInfo2();
			StoreBean store = stores.get(i);
			item.setImage(String.valueOf(store.storeId));
			item.setTitle(store.storeName);
			if(StringUtils2.isEmptyOrNull(store.storeLabel)){
				item.setCode(store.storeImg);
			}else{
				item.setCode(store.storeLabel);
			}
			item.setPrice(store.latitude);
			item.setOriginalPrice(store.longitude);
			item.setUrl(store.storeTel);
			markerItems.add(item);
		}
	}
//去这里-------
	/**
	 * 坐标转换 wgs84 --> gpsToBaidu
	 * @param ll
	 * @return
	 */
	public static LatLng gpsToBaidu(LatLng ll){
		com.baidu.mapapi.utils.CoordinateConverter converter = new com.baidu.mapapi.utils.CoordinateConverter();
		converter.from(com.baidu.mapapi.utils.CoordinateConverter.CoordType.GPS);
		converter.coord(new com.baidu.mapapi.model.LatLng(ll.latitude, ll.longitude));
		LatLng desLatLng = new LatLng(converter.convert().latitude, converter.convert().longitude);
		return toBd09(desLatLng);
	}

	/**
	 * Scans the full installed-package list for an exact name match; a null list yields false.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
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
	 * Rounds half-up at six decimal places through BigDecimal, so 1.23456789 becomes 1.234568.
	 */
	static double roundToDecimals(int d, double value) {
		return new BigDecimal(value).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
