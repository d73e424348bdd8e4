/*
 * Shows one destination on a Google map, tracks the device position and can hand navigation to an
 * external map app. onCreate takes the destination from intent extras, converts it and resolves a
 * display address. It also registers network and GPS location listeners. onMapReady centers the
 * map, adds markers and wires the navigation and locate controls. The listeners and the map
 * callback share currentLocation, map, ownMarker and zoomLevel, so whichever of the map or the
 * first fix arrives second draws the own-position marker. Every position placed on the map or used
 * for distance passes through the same conversion helpers.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.Manifest;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.util.ImageUtils;
import app.util.StringUtils2;
import app.bean.StoreBean;
import app.session.AccountManager2;

import com.baidu.mapapi.utils.CoordinateConverter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The map arrives asynchronously, so map stays null until onMapReady; the handlers created in
 * onCreate and the location listeners check it before use.
 */
public class GoogleMapViewActivity extends BaseSearchActivity implements
		OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

	private GoogleMap map;
	private LocationManager locationManager;
	/**
	 * Latest fix, already converted in place by a listener. It is null until the first fix; while
	 * null, updateDistance does nothing and the locate button requests GPS updates instead of
	 * moving the camera.
	 */
	private Location currentLocation;
	private Context context;
	private String latitudeText;
	private String longitudeText;
	private TextView addressView;
	private TextView distanceView;
	/**
	 * Converted target position, set in onCreate; onMapReady reads it, so it must be set before
	 * that callback runs.
	 */
	private LatLng destination;
	private RelativeLayout goHereLayout;
	private Marker ownMarker;

	/**
	 * Zoom stepped by the +/- buttons and kept within 3..19; each recenter action resets it so it
	 * matches the camera.
	 */
	private int zoomLevel = 15;

	/**
	 * Filled from extras with default 0, and a 0 in either one means no order coordinates.
	 */
	private Double orderLongitude, orderLatitude;
	private String memberName;
	private String address;

	// Coordinate offset conversion, results rounded to six decimals
	public static LatLng gcj02ToBd09(com.google.android.gms.maps.model.LatLng g) {
		// Shifts the point by fixed offsets, takes the radius z and angle theta of the shifted
		// point, perturbs each by a small sine or cosine term of y or x scaled by xPi, then
		// converts back with sin for latitude and cos for longitude.
		double x = g.longitude - 0.0065, y = g.latitude - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
		double bd_lat = roundCoordinate(6, z * Math.sin(theta));
		double bd_lon = roundCoordinate(6, z * Math.cos(theta));
		return new LatLng(bd_lat, bd_lon);
	}

	private static double xPi = 52.35987755982988;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gmap_view_activity);
		context = this;

		SecondTitleBar titleBar = getTitleBar();
		titleBar.setTitle("查看位置", Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setRightButton("位置", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (map == null) {
					return;
				}
				// Resetting zoomLevel together with the camera makes later +/- presses step from
				// 15 rather than from the old tracked value.
				zoomLevel = 15;
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(
						new com.google.android.gms.maps.model.LatLng(
								destination.latitude, destination.longitude),
						15));
			}
		});

		// Retrieve the content view that renders the map.
		FragmentManager fragmentManager = this.getFragmentManager();
		MapFragment mapFragment = (MapFragment) fragmentManager
				.findFragmentById(R.id.map);

		mapFragment.getMapAsync(this);

		// Get LocationManager object from System Service LOCATION_SERVICE
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		final Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(true);
		criteria.setBearingRequired(true);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		// Get the name of the best provider
		String bestProvider = locationManager.getBestProvider(criteria, true);
		Log.e("GPS", "bestprovider=" + bestProvider);

		// Updates are requested when at least one of the two location permissions is granted. With
		// neither granted, only a toast appears and currentLocation stays null.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(context, "没有开启定位权限", Toast.LENGTH_LONG).show();
		} else {
			locationManager.getLastKnownLocation(bestProvider);
			// Both providers report every 500 ms with no minimum distance, and both listeners
			// write currentLocation, so the newest fix from either one wins.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					500, 0, networkListener);

			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					500, 0, gpsListener);
		}

		final Intent intent = getIntent();
		longitudeText = intent.getStringExtra("longitude");
		latitudeText = intent.getStringExtra("latitude");
		orderLongitude = intent.getDoubleExtra("orderlongitude", 0);
		orderLatitude = intent.getDoubleExtra("orderlatitude", 0);

		address = intent.getStringExtra("address");
		memberName = intent.getStringExtra("member_name");

		// Order coordinates win when both are non-zero. Otherwise a non-empty memberName or a
		// missing text coordinate gives (0,0), and only then are the strings parsed, where
		// Double.valueOf throws on malformed text. E.g. orderlatitude 0, latitude "30.5",
		// longitude "114.3" and no member_name give (30.5, 114.3).
		if (orderLongitude != 0 && orderLatitude != 0) {
			destination = new LatLng(orderLatitude, orderLongitude);
		} else if (!StringUtils2.isEmptyOrNull(memberName) || StringUtils2.isEmptyOrNull(latitudeText)
				|| StringUtils2.isEmptyOrNull(longitudeText)) {
			destination = new LatLng(0, 0);
		} else {
			destination = new LatLng(Double.valueOf(latitudeText),
					Double.valueOf(longitudeText));
		}

		// Every branch is converted here, the (0,0) fallback included.
		destination = gcj02ToBd09(new com.google.android.gms.maps.model.LatLng(destination.latitude, destination.longitude));

		addressView = (TextView) findViewById(R.id.address_tv);

		// Geocoding always runs, but its text is used only when no address extra was passed.
		String addreString = getAddressFromLocation(this, destination.latitude, destination.longitude);
		Log.e("位置", addreString);

		if (StringUtils2.isEmptyOrNull(address)) {
			address = addreString;
		}

		if (!StringUtils2.isEmptyOrNull(memberName)) {
			address = "送货地址:" + address;
		}
		addressView.setText(address);

		Button btn_ch_zoomplus = (Button) findViewById(R.id.btn_ch_zoomplus);
		btn_ch_zoomplus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				zoomLevel++;
				// A press at 19 computes 20 and clamps back to 19, leaving the camera unchanged.
				if (zoomLevel > 19) {
					zoomLevel = 19;
				}
				if (map != null) {
					map.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
				}
			}
		});

		Button btn_ch_zoomsubtract = (Button) findViewById(R.id.btn_ch_zoomsubtract);
		btn_ch_zoomsubtract.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				zoomLevel--;
				if (zoomLevel < 3) {
					zoomLevel = 3;
				}
				if (map != null) {
					map.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
				}
			}
		});
	}

	LocationListener networkListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// The fix is converted in place so distance and markers use the same system as
			// destination. Each fix replaces the own-position marker added before.
			currentLocation = location;
			Log.e("定位位置1", "la : " + currentLocation.getLatitude() + "lo : "
					+ currentLocation.getLongitude());
			LatLng latLng = gpsToBd09(new LatLng(currentLocation.getLatitude(),
					currentLocation.getLongitude()));
			currentLocation.setLatitude(latLng.latitude);
			currentLocation.setLongitude(latLng.longitude);

			// Removes GPS updates, not network ones, so after a network fix only network updates
			// keep arriving until onDestroy.
			locationManager.removeUpdates(gpsListener);
			updateDistance();

			if (map != null) {
				if (ownMarker != null) {
					ownMarker.remove();
				}
				ownMarker = map.addMarker(new MarkerOptions()
						.anchor(0.5f, 0.5f)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.daozheliqu_zijiweizhi))
						.position(
								new com.google.android.gms.maps.model.LatLng(
										currentLocation.getLatitude(),
										currentLocation.getLongitude())));
			}
		}

		@Override
		public void onProviderDisabled(String arg0) {
			Toast.makeText(context, "onProviderDisabled", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onProviderEnabled(String arg0) {
			Toast.makeText(context, "onProviderEnabled", Toast.LENGTH_SHORT)
					.show();

		}

		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
			Toast.makeText(context, "onStatusChanged", Toast.LENGTH_SHORT)
					.show();

		}
	};

	LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			currentLocation = location;
			Log.e("定位位置2", "la : " + currentLocation.getLatitude() + "lo : "
					+ currentLocation.getLongitude());

			LatLng latLng = gpsToBd09(new LatLng(currentLocation.getLatitude(),
					currentLocation.getLongitude()));
			currentLocation.setLatitude(latLng.latitude);
			currentLocation.setLongitude(latLng.longitude);

			// gpsListener unregisters itself after its first fix. The locate button re-registers
			// it only while no fix exists yet.
			locationManager.removeUpdates(gpsListener);
			updateDistance();

			if (map != null) {
				if (ownMarker != null) {
					ownMarker.remove();
				}
				ownMarker = map.addMarker(new MarkerOptions()
						.anchor(0.5f, 0.5f)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.daozheliqu_zijiweizhi))
						.position(
								new com.google.android.gms.maps.model.LatLng(
										currentLocation.getLatitude(),
										currentLocation.getLongitude())));
			}
		}

		@Override
		public void onProviderDisabled(String arg0) {
			Toast.makeText(context, "onProviderDisabled", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onProviderEnabled(String arg0) {
			Toast.makeText(context, "onProviderEnabled", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
			Toast.makeText(context, "onStatusChanged", Toast.LENGTH_SHORT)
					.show();
		}
	};

	/**
	 * Recomputes the distance text from the converted fix and destination; it is called after
	 * every fix and does nothing before the first one.
	 */
	private void updateDistance() {
		double distance = 0.00;
		if (currentLocation != null) {
			distance = ImageUtils.calculateDistance(
					currentLocation.getLongitude(),
					currentLocation.getLatitude(), destination.longitude,
					destination.latitude);

			distanceView = (TextView) findViewById(R.id.juli_tv);

			// The calculated distance is divided by 1000 and shown with two decimals, e.g. 2500
			// gives "距离2.50km".
			String distanceText = String.format("距离%.2fkm", distance / 1000);

			distanceView.setText(distanceText);
		}
	}

	@Override
	public void onMapReady(GoogleMap mMap) {
		ImageView dingweiIV = (ImageView) findViewById(R.id.dingwei_iv);
		dingweiIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With a fix, it recenters on the own position at zoom 15. Without one, it asks
				// for GPS updates every 1000 ms if a location permission is granted; otherwise it
				// silently does nothing.
				if (currentLocation != null) {
					zoomLevel = 15;
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(
							new com.google.android.gms.maps.model.LatLng(
									currentLocation.getLatitude(),
									currentLocation.getLongitude()), 15));
				}

				else {
					if (ContextCompat.checkSelfPermission(GoogleMapViewActivity.this,
							Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
							&& ContextCompat.checkSelfPermission(GoogleMapViewActivity.this,
									Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						return;
					}
					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 1000, 0,
							gpsListener);
				}
			}
		});

		addressView = (TextView) findViewById(R.id.address_tv);
		distanceView = (TextView) findViewById(R.id.juli_tv);
		goHereLayout = (RelativeLayout) findViewById(R.id.go_here_rl);

		goHereLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tries three navigation apps in a fixed order and launches the first installed
				// one with the converted destination and the encoded address. If none is
				// installed, the click does nothing.
				boolean googleMapInstalled = isAppInstalled(context,
						"com.google.android.apps.maps");
				if (googleMapInstalled) {
					// 使用Google Map地图navigation模式
					String uri = "google.navigation:" + "q="
							+ destination.latitude + "," + destination.longitude
							+ ", " + Uri.encode(address);
					// The query holds the converted lat,lng followed by the URI-encoded address.
					Intent locationIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(uri));

					locationIntent.setPackage("com.google.android.apps.maps");
					locationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(locationIntent);

				} else {
					boolean baiduMapInstalled = isAppInstalled(
							getApplicationContext(), "com.baidu.BaiduMap");
					if (baiduMapInstalled) {
						// 使用百度地图navigation模式
						try {
							// Intent.getIntent parses the intent: URI string into an Intent; a
							// malformed string raises URISyntaxException, which is shown as a
							// toast.
							Intent intent = Intent
									.getIntent("intent://map/direction?"
											// 以下为终点经纬度
											+ "destination=latlng:"
											+ destination.latitude
											+ ","
											+ destination.longitude
											// 传入终点名称address
											+ "|name:"
											+ Uri.encode(address)
											+ "&mode=driving" +
											"&&src=示例应用#Intent;"
											+ "scheme=bdapp;" +
											// package名
											"package=com.baidu.BaiduMap;" + "end");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} catch (URISyntaxException e) {
							Toast.makeText(context, e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						// For this last fallback, a parse failure is only printed.
						boolean gaodeMapInstalled = isAppInstalled(context,
								"com.autonavi.minimap");
						if (gaodeMapInstalled) {
							// 使用高德地图navigation模式

							try {
								Intent intent = Intent.getIntent("androidamap://navi?"
										// 表示APP名字
										+ "sourceApplication=示例应用"
										// 高德地图在D点上显示的名称
										+ "&poiname="
										+ Uri.encode(address)
										// 目标点的纬度
										+ "&lat="
										+ destination.latitude
										// 目标点的经度
										+ "&lon="
										+ destination.longitude
										+ "&dev=" + 0);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							} catch (URISyntaxException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});

		// map is set only here, after the click listeners above are created; they run on later
		// clicks, so they see it assigned.
		map = mMap;

		map.moveCamera(CameraUpdateFactory.newLatLngZoom(destination, 16));
		// Keeps zoomLevel in step with the camera's initial zoom of 16.
		zoomLevel = 16;

		map.addMarker(new MarkerOptions().position(destination).title(address));

		// Handles a fix that arrived before the map was ready; later fixes replace this marker
		// through ownMarker.
		if (currentLocation != null) {
			ownMarker = map.addMarker(new MarkerOptions()
					.anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.daozheliqu_zijiweizhi))
					.position(
							new com.google.android.gms.maps.model.LatLng(
									currentLocation.getLatitude(),
									currentLocation.getLongitude())));

		}

		// With a member name, the store position from AccountManager2 is also marked, converted
		// the same way as the destination.
		if (!StringUtils2.isEmptyOrNull(memberName)) {
			StoreBean store = AccountManager2.getInstance().getStoreInfo();
			map.addMarker(new MarkerOptions()
			.position(
			gcj02ToBd09(new com.google.android.gms.maps.model.LatLng(store.latitude, store.longitude)))
			.title("商店位置"));
		}
	}

	/**
	 * Reverse-geocodes one result using the first preferred locale on N and later, or the default
	 * locale before that. Any exception, including an empty result list at get(0), leaves the "未知"
	 * fallback.
	 */
	public static String getAddressFromLocation(Context context, double latitude, double longitude) {
		Locale locale;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			locale = LocaleList.getDefault().get(0);
		}else{
			locale = Locale.getDefault();
		}
		Geocoder geoCoder =
				new Geocoder(context, locale);
		String addressName = "未知";
		try {
			List<Address> address = geoCoder.getFromLocation(
					latitude, longitude, 1);
			Log.e("位置", "得到位置当前" + address + "'\n经度："
					+ address.get(0).getLongitude() + "\n纬度："
					+ address.get(0).getLatitude() + "\n纬度：" + "国家：" + address.get(0).getCountryName()
					+ "\n城市：" + address.get(0).getLocality() + "\n名称："
					+ address.get(0).getAddressLine(1) + "\n街道："
					+ address.get(0).getAddressLine(0));
			
			if (!StringUtils2.isEmptyOrNull(address.get(0).getAddressLine(1)))
			{
				return address.get(0).getAddressLine(1);
			}else{
				return address.get(0).getAddressLine(0);
			}
		} catch (Exception e) {

			e.printStackTrace();
			Log.e("位置", e.getMessage());
		}
		return addressName;
	}

	/**
	 * Collects the names of all installed packages and checks for an exact match; a null list
	 * gives false.
	 */
	public static boolean isAppInstalled(Context context, String packagename) {
		PackageManager manager = context.getPackageManager();
		List<PackageInfo> packageinfos = manager.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (packageinfos != null) {
			for (int i = 0; i < packageinfos.size(); i++) {
				String packName = packageinfos.get(i).packageName;
				pName.add(packName);
			}
		}
		return pName.contains(packagename);
	}

	/**
	 * Rounds half-up to six decimals, starting from the exact binary value of the double, e.g.
	 * 116.40397351 becomes 116.403974.
	 */
	static double roundCoordinate(int precision, double number) {
		BigDecimal bd = new BigDecimal(number);
		bd = bd.setScale(6, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	/**
	 * Runs the Baidu SDK converter from GPS type, then passes its result through gcj02ToBd09 as
	 * well, so each fix is transformed twice before use.
	 */
	public static LatLng gpsToBd09(LatLng gpsLatLng) {
		/**
		 * gps经纬度转百度坐标系
		 */
		CoordinateConverter gpsConverter = new CoordinateConverter();
		gpsConverter.from(CoordinateConverter.CoordType.GPS);
		gpsConverter.coord(new com.baidu.mapapi.model.LatLng(gpsLatLng.latitude, gpsLatLng.longitude));
		com.baidu.mapapi.model.LatLng gps2bd09 = gpsConverter.convert();
		return gcj02ToBd09(new LatLng(gps2bd09.latitude, gps2bd09.longitude));
	}

	@Override
	protected void onDestroy() {
		// Unregisters both listeners so the LocationManager stops calling into this activity after
		// it is destroyed.
		locationManager.removeUpdates(networkListener);
		locationManager.removeUpdates(gpsListener);
		super.onDestroy();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return true;
	}

}
