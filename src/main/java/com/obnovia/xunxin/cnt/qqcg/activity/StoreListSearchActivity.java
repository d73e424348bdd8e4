/*
 * Lets the user search stores by keyword or by a category tile, shows the results as a
 * distance-sorted list or as labelled map markers, and returns the chosen store id to the caller
 * as an activity result. Requests go out through StoreRequestHandler, and their replies come back
 * to ActivityHandler as message 0. That handler parses them into storeList, sorts it by distance
 * from the position saved in UserSession, and refreshes whichever mode is showing. In map mode,
 * LoadStoresTask turns storeList into mapStores and loadMarkerIcons loads one image per store;
 * addMarkersToMap draws the markers only when the load counter reaches the store count. Dragging
 * the map far enough moves the static lastSearchCenter and, two seconds after the last such drag,
 * message 1 reruns the search around it.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.StoreBean;
import app.bean.WorkSpace;
import app.net.ApiResult;
import app.order.http.StoreRequestHandler;
import app.util.BitmapUtil;
import app.util.ImageUtils;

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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obnovia.lib.view.dsgv.DynamicGridView;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.NearStoreAdapter;
import com.obnovia.xunxin.cnt.qqcg.adapter.StoreListAdapter;
import com.obnovia.xunxin.cnt.qqcg.adapter.WorkspaceGridAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.ItemInfo2;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the two zoom buttons and the locate arrow, and as the map's
 * marker click listener.
 */
public class StoreListSearchActivity extends BaseSearchActivity implements android.view.View.OnClickListener, BaiduMap.OnMarkerClickListener{

	public final static int MODE_MAP = 0;
	public final static int MODE_LIST = 1;
	private Button zoomInButton;
	private Button zoomOutButton;
	private ImageView arrowView;
    /**
     * Scratch position, reused by addMarkersToMap for each marker and by the location listener
     * when it recenters the map.
     */
    private LatLng currentLatLng;
    /**
     * Map-mode copy of storeList built by buildMapStores, with store data in ItemInfo2 fields:
     * type holds the store id, title the name, code the label image URI, price the latitude and
     * originalPrice the longitude.
     */
    private List<ItemInfo2> mapStores;
    private List<ItemInfo2> nearbyStores;
    /**
     * Parallel to mapStores and indexed the same way; a slot stays null when its store had no
     * label view or no icon.
     */
    private Marker[] markers;
    private BitmapDescriptor[] markerIcons;
    private Context context;
    private AnimationDrawable loadingAnimation;

    /**
     * Half-width, in degrees of both latitude and longitude, of the box showNearbyStores uses to
     * group stores around a tapped marker.
     */
    private static final double SEARCH_RADIUS_DEGREES = 0.002;
    // 上次按地图中心搜索的位置
    private static LatLng lastSearchCenter;
    private StoreListAdapter listAdapter;
    private ArrayList<WorkSpace> typeItems;
    private ListView listView;
    private DynamicGridView typeGridView;
    private RelativeLayout storeMapLayout,gridContainer,goodsNumLayout, storeNumLayout;
    private LinearLayout resultNumLayout;
    private RelativeLayout storeListLayout;
    private TextView emptyHintView, storeSearchText, goodsSearchText;
    private WorkspaceGridAdapter typeAdapter;
    private ImageView locationView;
    private RelativeLayout locationBg;
    private TextView popNumText;
    private RelativeLayout popLoadLayout;
    private ImageView popLoadImage;
    /**
     * Decides whether a search reply refreshes the list or rebuilds the markers.
     */
    private boolean isMapMode = false;
    /**
     * Set by buildMapStores and cleared by every search reply, so switching to map mode rebuilds
     * the markers only when storeList may have changed since the last build.
     */
    private boolean mapStoresBuilt = false;
    /**
     * Moves the centre pin 15 pixels up; with no fill-after set, the view jumps back when the
     * animation ends.
     */
    private TranslateAnimation markerAnimation = new TranslateAnimation(0, 0, 0, -15);
    /**
     * Sent with every search: the store result row sets "1", while the goods row and the category
     * tiles set "2", and nearby searches reuse the last value.
     */
    private String searchType = "1";
    private BitmapDescriptor selectedIcon;
    private Marker selectedMarker;
    /**
     * Latest search results, sorted by ascending distance; row positions in the list view index
     * straight into it.
     */
    private List<StoreBean> storeList;



	private DisplayImageOptions imageOptions;

    private BaiduMap baiduMap = null;
    private MyLocationData myLocationData = null;

    private LocationListener2 locationListener = new LocationListener2();
    private MapView mapView = null;
    private LocationClient locationClient;
    /**
     * True at start and again after the locate button, so the next fix recenters the map and
     * resets lastSearchCenter before the flag is cleared.
     */
    private boolean followLocation = true;
	private boolean pendingLocate = false;
    private View loadingLayout;

    /**
     * Counts finished image loads in loadMarkerIcons, however each one ended.
     */
    private int loadedCount = 0;
	/**
	 * Created along with the activity on the main thread, so its messages run there: message 0
	 * carries a search reply and message 1 starts a nearby search.
	 */
	private ActivityHandler activityHandler = new ActivityHandler(this);
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_zoomplus:
			baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
			break;
		case R.id.btn_zoomsubtract:
			baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
			break;
		case R.id.iv_arrow:
			// 重新定位
			followLocation = true;
			// followLocation is set before requesting, so the fix that answers this request
			// recenters the map and resets the search centre.
			locationClient.requestLocation();
			Toast.makeText(context, R.string.zhengzaidingwei, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storelistsearch_activity);
		loadingLayout = findViewById(R.id.loading_layout);

		context = this;
		imageOptions = XunXinApplication.getStoreOptions();

		initViews();
		setupSearchToggle();
		mSearch.requestFocus();
		// Shows the keyboard 200 ms later, from the Timer's own thread, after the search field has
		// requested focus.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager =
						(InputMethodManager) mSearch.getContext().
								getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mSearch, 0);
			}
		}, 200);

	}

	@Override
	protected void onDestroy() {
		// The location client is stopped first so no new fixes arrive during teardown; mapView is
		// nulled last, so the listener's null check drops any fix that still comes in.
		if (locationClient != null) {
			locationClient.stop();
		}
		// Icons are recycled and markers removed before the map itself is cleared and destroyed.
		clearMarkers();
		if (selectedIcon != null) {
			selectedIcon.recycle();
			selectedIcon = null;
		}
		selectedMarker = null;
		baiduMap.clear();
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;
		super.onDestroy();

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Finds the tapped marker among this activity's markers and reads back the ItemInfo2 that
		// addMarkersToMap stored under "Mapbean".
		for (int i = 0; i < markers.length; i++) {
			if (markers[i] == null) continue;
			if (marker == markers[i]) {
				Bundle ex = markers[i].getExtraInfo();
				ItemInfo2 item = (ItemInfo2) ex.getSerializable("Mapbean");
				showNearbyStores(item);
				return false;
			}
		}
		return false;
	}

	@Override
	protected void onPause() {
		// MapView needs the activity's pause and resume forwarded to it.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	public void searchStr(Editable s) {
		// Blank or whitespace-only text shows the category grid and the hint and hides both result
		// rows; otherwise each row shows the trimmed text as its MessageFormat argument and the
		// grid is hidden.
		if (s == null || s.toString().trim().length() <= 0) {
			gridContainer.setVisibility(View.VISIBLE);
			resultNumLayout.setVisibility(View.GONE);
			emptyHintView.setVisibility(View.VISIBLE);
			emptyHintView.setText(getString(R.string.nkyssdsysjhsp));
		} else {
			resultNumLayout.setVisibility(View.VISIBLE);
			String searchStr = s.toString().trim();
			storeSearchText.setText(MessageFormat.format(getString(R.string.dedianpu), searchStr));
			goodsSearchText.setText(MessageFormat.format(getString(R.string.dhyfl), searchStr));
			gridContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载数据
	 */
    private void buildMapStores() {
		// 清空上次的标记
		clearMarkers();
        // 标记地图数据已生成
		mapStoresBuilt = true;
        // A fresh list is made each time, so a null or empty storeList leaves mapStores empty.
        mapStores = new ArrayList<ItemInfo2>();
		if (storeList != null) {
			for (int i = 0; i < storeList.size(); i++) {
				ItemInfo2 listi = new ItemInfo2();
				StoreBean store = storeList.get(i);
				// 将有效信息记下来
				listi.setType(store.storeId);
				listi.setTitle(store.storeName);
				// A label equal to the text "null" leaves the code unset, so no image URI is
				// passed for that store.
				if (!store.storeLabel.equals("null")) {
					listi.setCode(store.storeLabel);
				}
				// Latitude goes into price and longitude into originalPrice; addMarkersToMap and
				// showNearbyStores read them back the same way.
				listi.setPrice(store.latitude);
				listi.setOriginalPrice(store.longitude);
				mapStores.add(listi);
			}
		}
		// With no stores the arrays are not reallocated, and clearMarkers above has already
		// emptied their old slots.
		if (mapStores.size() > 0) {
			markers = new Marker[mapStores.size()];
			markerIcons = new BitmapDescriptor[mapStores.size()];
		}
    }

	/**
	 * Inflates one label view per store and loads the store's image into it. Each of the three
	 * callbacks counts one finished load, and the callback that brings loadedCount to
	 * mapStores.size() draws every marker at once. For example, with 3 stores the third load to
	 * finish, whether it succeeded, failed or was cancelled, calls addMarkersToMap. An empty
	 * mapStores starts no load and draws nothing.
	 */
	private void loadMarkerIcons() {
		// Reset so that a rebuild counts its own loads from zero.
		loadedCount = 0;
		for (int i = 0; i < mapStores.size(); i ++) {
			ItemInfo2 item = mapStores.get(i);
			item.itemView = LayoutInflater.from(context).inflate(R.layout.maptag, null);
			item.titleTv = (TextView) (item.itemView
					.findViewById(R.id.mapname));
			item.iconIv = (ImageView) (item.itemView
					.findViewById(R.id.mapicon));
			item.titleTv.setText(item.getTitle());
			ImageLoader.getInstance().displayImage(item.getCode(), item.iconIv, imageOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					loadedCount++;
					if (loadedCount == mapStores.size()) {
						addMarkersToMap();
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					loadedCount++;
					if (loadedCount == mapStores.size()) {
						addMarkersToMap();
					}
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					loadedCount++;
					if (loadedCount == mapStores.size()) {
						addMarkersToMap();
					}
				}
			});
		}
	}

	/**
	 * Shows the list layer and hands the adapter the current storeList, replacing whatever it
	 * showed before.
	 */
	private void showListResults() {
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(listAdapter);
		emptyHintView.setVisibility(View.GONE);
		listAdapter.setStoreList(storeList);
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Uses the title's image button as the switch between list and map layouts; its icon changes
	 * with each switch.
	 */
	private void setupSearchToggle() {
		initSearchTitle();
		mSearchimg.setVisibility(View.VISIBLE);
		mSearchimg.setImageResource(R.drawable.storelist_map);
		mSearchimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isMapMode) {
					isMapMode = false;
					storeListLayout.setVisibility(View.VISIBLE);
					storeMapLayout.setVisibility(View.GONE);
					mSearchimg.setImageResource(R.drawable.storelist_map);
					showListResults();
				} else {
					isMapMode = true;
					// Markers are rebuilt only if a search reply has arrived since the last build;
					// otherwise the existing markers stay.
					if (!mapStoresBuilt) {
						// 生成地图数据
						loadStoresAsync();
					}
					storeListLayout.setVisibility(View.GONE);
					storeMapLayout.setVisibility(View.VISIBLE);
					mSearchimg.setImageResource(R.drawable.sales_title_list);
				}
			}
		});
	}

	private void initViews() {
		resultNumLayout = (LinearLayout) findViewById(R.id.result_num_ll);
		storeNumLayout = (RelativeLayout) findViewById(R.id.store_num_rl);
		goodsNumLayout = (RelativeLayout) findViewById(R.id.goods_num_rl);
		storeSearchText = (TextView) findViewById(R.id.store_seach_tv);
		goodsSearchText = (TextView) findViewById(R.id.goods_seach_tv);

		listView = (ListView) findViewById(R.id.listview);
		emptyHintView = (TextView) findViewById(R.id.textView1);
		emptyHintView.setVisibility(View.VISIBLE);
		emptyHintView.setText(getString(R.string.nkyssdsydphhyfl));
		listView.setAdapter(listAdapter);
		listAdapter = new StoreListAdapter(context, activityHandler);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes storeList directly, so the adapter must keep storeList's order.
				// The id goes back as a string with MapResult set, and the activity closes.
				StoreBean store = storeList.get(position);
				int storeId = store.storeId;
				// 返回到主界面
				Intent intent = new Intent();
				intent.putExtra("store_id", String.valueOf(storeId));
				intent.putExtra("MapResult", true);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		storeListLayout = (RelativeLayout) findViewById(R.id.storelist);
		storeMapLayout = (RelativeLayout) findViewById(R.id.storemap);

		locationView = (ImageView) findViewById(R.id.mlocation);
		locationBg = (RelativeLayout) findViewById(R.id.location_bg);
		popNumText = (TextView) findViewById(R.id.pop_num);
		popLoadLayout = (RelativeLayout) findViewById(R.id.pop_load);
		popLoadImage = (ImageView) findViewById(R.id.pop_loadimg);
		// The loading image's background must be an AnimationDrawable for this cast; it runs while
		// a nearby search is pending.
		loadingAnimation = (AnimationDrawable) popLoadImage.getBackground();
		mapView = (MapView) findViewById(R.id.store_bmapView);
		baiduMap = mapView.getMap();
		mapView.showZoomControls(false);// 取消缩放控件
		baiduMap.setMyLocationEnabled(true);
		// Opens the map at zoom level 18.
		baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(18f));
		baiduMap.setOnMarkerClickListener(this);

		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(locationListener);
		// GPS on, coordinate type "bd09ll", and a fix every 5000 ms, each delivered to
		// LocationListener2.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 设置使用gps
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);

		locationClient.setLocOption(option);
		locationClient.start();

		zoomInButton = (Button) findViewById(R.id.btn_zoomplus);
		zoomInButton.setOnClickListener(this);
		zoomOutButton = (Button) findViewById(R.id.btn_zoomsubtract);
		zoomOutButton.setOnClickListener(this);
		arrowView = (ImageView) findViewById(R.id.iv_arrow);
		arrowView.setOnClickListener(this);

		storeNumLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 搜索
				searchType = "1";
				// Both result rows send a new request with the current text and hide the rows; the
				// reply comes back as message 0.
				new StoreRequestHandler(context, activityHandler, 0, getStoreId()).searchStores(getSearchStr(), searchType);
				resultNumLayout.setVisibility(View.GONE);
			}
		});
		goodsNumLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 搜索
				searchType = "2";
				new StoreRequestHandler(context, activityHandler, 0, getStoreId()).searchStores(getSearchStr(), searchType);
				resultNumLayout.setVisibility(View.GONE);
			}
		});
		baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent motionEvent) {
				// Hides the location bubble while the map is pressed or dragged.
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						locationBg.setVisibility(View.GONE);
						break;
					}
					case MotionEvent.ACTION_MOVE: {
						locationBg.setVisibility(View.GONE);
						break;
					}
					case MotionEvent.ACTION_UP: {
						// On release, the centre pin bounces for 500 ms and the bubble comes back.
						markerAnimation.setDuration(500);
						locationView.startAnimation(markerAnimation);
						locationBg.setVisibility(View.VISIBLE);
						// The new centre is compared with lastSearchCenter, which moves only when
						// the distance exceeds 100 in calculateDistance's units, so small drags
						// add up until one crosses that limit. Each crossing drops any pending
						// message 1 and posts a new one, so drags 1 s apart give a single search
						// 2000 ms after the last. While lastSearchCenter is null, no search is
						// sent.
						final LatLng cp = baiduMap.getMapStatus().target;
						if (lastSearchCenter != null) {
							double dist = ImageUtils.calculateDistance(lastSearchCenter.longitude, lastSearchCenter.latitude,
									cp.longitude, cp.latitude);
							if (dist > 100.0) {
								lastSearchCenter = cp;
								popNumText.setVisibility(View.GONE);
								popLoadLayout.setVisibility(View.VISIBLE);
								loadingAnimation.start();
								activityHandler.removeMessages(1);
								activityHandler.sendEmptyMessageDelayed(1, 2000);
							} else {
								popNumText.setVisibility(View.VISIBLE);
								popLoadLayout.setVisibility(View.GONE);
							}
						} else {
							popNumText.setVisibility(View.VISIBLE);
							popLoadLayout.setVisibility(View.GONE);
						}
						break;
					}
				}
			}
		});
		gridContainer = (RelativeLayout) findViewById(R.id.gridView_rl);

		typeGridView = (DynamicGridView) findViewById(R.id.type_gridview);
		typeItems = new ArrayList<WorkSpace>();
		// The tiles are built before the adapter, which takes the list.
		buildTypeItems();
		typeAdapter = new WorkspaceGridAdapter(this, typeItems, null);
		typeGridView.setAdapter(typeAdapter);
		typeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tile puts its name into the search field and searches at once with type "2",
				// hiding both the result rows and the grid.
				WorkSpace type = typeItems.get(position);
				mSearch.setText(type.name);
				// 点击首页分类button,搜索商品
				searchType = "2";
				new StoreRequestHandler(context, activityHandler, 0, getStoreId()).searchStores(getSearchStr(), searchType);
				resultNumLayout.setVisibility(View.GONE);
				gridContainer.setVisibility(View.GONE);
			}
		});
		// Needs the adapter set above; with no adapter, resizeGridHeight returns without changing
		// anything.
		resizeGridHeight(typeGridView);
	}

	/**
	 * Each slot is nulled after it is recycled or removed, so a later call skips it; null arrays,
	 * as before the first build, are skipped entirely.
	 */
	private void clearMarkers() {
		if (markerIcons != null) {
			for (int i = 0; i < markerIcons.length; i ++) {
				if (markerIcons[i] == null) continue;
				markerIcons[i].recycle();
				markerIcons[i] = null;
			}
		}
		if (markers != null) {
			for (int i = 0; i < markers.length; i ++) {
				if (markers[i] == null) continue;
				markers[i].remove();
				markers[i] = null;
			}
		}
	}

	/**
	 * Searches around lastSearchCenter with the current text and type; message 1 is posted only
	 * after the touch handler has just set that centre.
	 */
	private void searchNearby() {
		StoreRequestHandler handler = new StoreRequestHandler(context, activityHandler, 0, getStoreId());
		handler.searchStoresNearby(getSearchStr(), searchType, lastSearchCenter.longitude, lastSearchCenter.latitude);
	}

	/**
	 * Must run on the main thread, as AsyncTask.execute requires; the map work itself happens in
	 * onPostExecute.
	 */
	public void loadStoresAsync() {
		new LoadStoresTask().execute();
	}


    /**
     * Adds 20 tiles in a fixed order, with spareCount numbering them 1 to 20; the grid click
     * handler uses only the name.
     */
    public void buildTypeItems(){
        WorkSpace item = new WorkSpace();
        item.img = R.drawable.type_bianlidian;
        item.name = getString(R.string.chaoshi);
        item.spareCount = 1;// id
        typeItems.add(item);
        item = new WorkSpace();
        item.img = R.drawable.type_canying;
        item.name = getString(R.string.canyindian);
        item.spareCount = 2;
        typeItems.add(item);
        item = new WorkSpace();
        item.img = R.drawable.type_shuiguo;
        item.name = getString(R.string.shengxian);
        item.spareCount = 3;
        typeItems.add(item);
        item = new WorkSpace();
        item.img = R.drawable.type_fuzhuang;
        item.name = getString(R.string.fuzhuangdian);
        item.spareCount = 4;
        typeItems.add(item);
        item = new WorkSpace();
        item.img = R.drawable.type_zhuangshi;
        item.name = getString(R.string.zhuangshidian);
        item.spareCount = 5;
        typeItems.add(item);
        item = new WorkSpace();
        item.img = R.drawable.type_zuping;
        item.name = getString(R.string.zhuping);
        item.spareCount = 6;
        typeItems.add(item);
        item = new WorkSpace();
        item.img = R.drawable.type_zhuangxiu;
        item.name = getString(R.string.zhuangxiu);
        item.spareCount = 7;
        typeItems.add(item);
        item = new WorkSpace();
        item.img = R.drawable.type_zhusu;
        item.name = getString(R.string.zhusu);
        item.spareCount = 8;
        typeItems.add(item);
        item = new WorkSpace();
        item.img = R.drawable.type_xiuxian;
        item.name = getString(R.string.xiuxian);
        item.spareCount = 9;
        typeItems.add(item);
        item = new WorkSpace();
        item.img = R.drawable.type_zhengsuo;
        item.name = getString(R.string.zhensuo);
        item.spareCount = 10;
        typeItems.add(item);
        item = new WorkSpace();
        item.img = R.drawable.type_weixiu;
        item.name = getString(R.string.weixiu);
        item.spareCount = 11;
        typeItems.add(item);
        item = new WorkSpace();
        item.img = R.drawable.type_lvyou;
        item.name = getString(R.string.lvyou);
        item.spareCount = 12;
        typeItems.add(item);
        item = new WorkSpace();
        item.img = R.drawable.type_shoupiao;
        item.name = getString(R.string.soupiao);
        item.spareCount = 13;
        typeItems.add(item);
        item = new WorkSpace();
        item.img = R.drawable.type_xijie;
        item.name = getString(R.string.xijie);
        item.spareCount = 14;
        typeItems.add(item);
        item = new WorkSpace();
        item.img = R.drawable.type_wujing;
        item.name = getString(R.string.wujin);
        item.spareCount = 15;
        typeItems.add(item);
        item = new WorkSpace();
        item.img = R.drawable.type_jiushui;
        item.name = getString(R.string.chajiu);
        item.spareCount = 16;
        typeItems.add(item);
        item = new WorkSpace();
        item.img = R.drawable.type_meirong;
        item.name = getString(R.string.meirong);
        item.spareCount = 17;
        typeItems.add(item);
        item = new WorkSpace();
        item.img = R.drawable.type_shuma;
        item.name = getString(R.string.shumadianqi);
        item.spareCount = 18;
        typeItems.add(item);
        item = new WorkSpace();
        item.img = R.drawable.type_peixun;
        item.name = getString(R.string.peixun);
        item.spareCount = 19;
        typeItems.add(item);
        item = new WorkSpace();
        item.img = R.drawable.type_all;
        item.name = getString(R.string.quanbufenlei);
        item.spareCount = 20;
        typeItems.add(item);
    }

    /**
     * Sizes the grid to show every row without scrolling, measuring the first item of each row of
     * five and adding 10. For example, 20 tiles are measured at 0, 5, 10 and 15, and items 90 px
     * tall give 4 × 90 + 10 = 370. The adapter must be a WorkspaceGridAdapter for the cast to
     * hold.
     */
    public static void resizeGridHeight(DynamicGridView mGridView ){
        WorkspaceGridAdapter gridViewAdapter = (WorkspaceGridAdapter) mGridView.getAdapter();
        if (gridViewAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // 每行5个，按行累加高度
        for (int i = 0; i < gridViewAdapter.getCount(); i+=5){
            View gridItem = gridViewAdapter.getView(i, null, mGridView);
            // Zero for both specs means UNSPECIFIED, so the item reports its natural height.
            gridItem.measure(0, 0);
            totalHeight += gridItem.getMeasuredHeight();

        }
        ViewGroup.LayoutParams params = mGridView.getLayoutParams();
        params.height = totalHeight+10;

        mGridView.setLayoutParams(params);
    }

    /**
     * Turns each label view into a bitmap icon and places a marker whose point, 20% from the left
     * and 90% down the icon, sits on the store. Items without a view are skipped and their slot
     * stays null. Any exception ends the loop and shows a toast; markers added before it stay on
     * the map.
     */
    public void addMarkersToMap(){
        try {
            for (int i = 0; i < mapStores.size(); i++) {
                ItemInfo2 item = mapStores.get(i);

				if (item.itemView == null) continue;
                currentLatLng = new LatLng(item.getPrice(), item.getOriginalPrice());
                View view = item.itemView;

                markerIcons[i] = BitmapDescriptorFactory.fromBitmap(BitmapUtil
                        .convertViewToBitmap(StoreListSearchActivity.this, view));
				if (markerIcons[i] == null) continue;
                //构建MarkerOption，用于在地图上添加Marker
                MarkerOptions option = new MarkerOptions()
                        .position(currentLatLng)
                        .anchor(0.2f, 0.9f)
                        .icon(markerIcons[i]);

                //在地图上添加Marker，并显示
                markers[i] = (Marker) baiduMap.addOverlay(option);
                Bundle bundle = new Bundle();
                // Stored so that onMarkerClick can get the item back from the marker.
                bundle.putSerializable("Mapbean", item);
                markers[i].setExtraInfo(bundle);
            }
        }catch (Exception e){
            Toast.makeText(context, R.string.ncbzddtjzbq, Toast.LENGTH_SHORT).show();
        }
    }

	/**
	 * 显示附近店铺
	 */
	private void showNearbyStores(ItemInfo2 item) {
		Context dialogContext = new ContextThemeWrapper(context, R.style.AppBaseTheme);
		nearbyStores = new ArrayList<ItemInfo2>();

		// For a store at latitude 30.000 and longitude 120.000, a neighbour must lie strictly
		// inside 29.998–30.002 and 119.998–120.002; the tapped store always falls inside its own
		// box.
		double maxlong = item.getOriginalPrice() + SEARCH_RADIUS_DEGREES;
		double minlong = item.getOriginalPrice() - SEARCH_RADIUS_DEGREES;
		double maxlat = item.getPrice() + SEARCH_RADIUS_DEGREES;
		double minlat = item.getPrice() - SEARCH_RADIUS_DEGREES;
		if (nearbyStores != null)
			nearbyStores.clear();
		for (int i = 0; i < mapStores.size(); i++) {
			if (mapStores.get(i).getOriginalPrice() > minlong
					&& mapStores.get(i).getOriginalPrice() < maxlong
					&& mapStores.get(i).getPrice() > minlat
					&& mapStores.get(i).getPrice() < maxlat) {
				// The contains check, using ItemInfo2's equals, keeps an entry from being added
				// twice.
				if (!nearbyStores.contains(mapStores.get(i)))
					nearbyStores.add(mapStores.get(i));
				}
		}
		// If the box holds only the tapped store, its id goes back at once. Otherwise a dialog
		// lists the stores, with their count in the title, and picking one returns its id the same
		// way.
		if (nearbyStores.size()<=1){
			int storeId = item.getType();
			// 返回到主界面
			Intent intent = new Intent();
			intent.putExtra("store_id", String.valueOf(storeId));
			intent.putExtra("MapResult", true);
			setResult(RESULT_OK, intent);
			finish();
		}else{
			LayoutInflater mInflater = LayoutInflater.from(context);
			View layout = mInflater.inflate(R.layout.nearstore_dialog, null);
			TextView titletext = ((TextView) layout
					.findViewById(R.id.tv_title));
			titletext
					.setText(
							getResources()
									.getString(R.string.choose_biz)
									+ "("
									+ nearbyStores
									.size() + ")");
			final ListView listview = ((ListView) layout
					.findViewById(R.id.tv_list));
			NearStoreAdapter nearStoreAdapter = new NearStoreAdapter(
					context, nearbyStores, imageOptions);
			listview.setAdapter(nearStoreAdapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					ItemInfo2 listi = nearbyStores.get(position);
					int storeId = listi.getType();
					// 返回到主界面
					Intent intent = new Intent();
					intent.putExtra("store_id", String.valueOf(storeId));
					intent.putExtra("MapResult", true);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext)
					.setView(layout);
			builder.show();
		}
	}

	/**
	 * 按距离排序
	 */
	public void sortByDistance(List<StoreBean> list) {
		// Sorts in place, nearest first.
		Collections.sort(list, new DistanceComparator());
	}

	public class DistanceComparator implements Comparator<StoreBean> {
		@Override
		public int compare(StoreBean object1, StoreBean object2) {
			// Negative when the first store is nearer: distances 120 and 350 give −230, so the 120
			// store sorts first.
			return (object1.distance - object2.distance);
		}
	}

	static class ActivityHandler extends Handler {
		//持有弱引用HandlerActivity,GC回收时会被回收掉.
		WeakReference<StoreListSearchActivity> activityRef;

		ActivityHandler(StoreListSearchActivity activity) {
			activityRef = new WeakReference<StoreListSearchActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The weak reference is null once the activity has been collected, and the message is
			// then dropped.
			StoreListSearchActivity activity = activityRef.get();
			if (activity != null) {
				switch (msg.what) {
					case 0:
						// The reply comes as an ApiResult under "result"; every outcome hides the
						// loading layout and clears mapStoresBuilt.
						ApiResult searchStores = (ApiResult) msg.getData().getSerializable("result");
						activity.loadingLayout.setVisibility(View.GONE);
						activity.mapStoresBuilt = false;
						if (searchStores.isSuccess()) {
							try {
								JSONObject result = searchStores.getJsonResult();
								JSONArray storeArray = result.getJSONArray("datas");
								if (storeArray != null && storeArray.length() > 0) {
									activity.storeList = new ArrayList<StoreBean>();
									activity.mapStoresBuilt = false;
									// Each store's distance from the position saved in UserSession
									// is truncated to int and becomes the sort key.
									Double longitude = UserSession.getInstance().getLongitude();
									Double latitude = UserSession.getInstance().getLatitude();
									for (int i=0; i<storeArray.length(); i++) {
										JSONObject store = (JSONObject) storeArray.get(i);
										StoreBean storeBean = new StoreBean(store);
										storeBean.distance = (int) ImageUtils.calculateDistance(storeBean.longitude, storeBean.latitude, longitude, latitude);
										activity.storeList.add(storeBean);
									}
									activity.sortByDistance(activity.storeList);
									// Map mode rebuilds the markers; list mode refreshes the list.
									if (activity.isMapMode) {
										activity.loadStoresAsync();
									} else {
										activity.showListResults();
									}
								} else {
									// An empty array, a JSON error and a failed request all give
									// the same toast, empty any existing storeList, and refresh
									// the current mode.
									Toast.makeText(activity, R.string.wzdxgdpg, Toast.LENGTH_LONG).show();
									if (activity.storeList != null) activity.storeList.clear();
									if (activity.isMapMode) {
										activity.loadStoresAsync();
									} else {
										activity.showListResults();
									}
								}
							} catch (JSONException e) {
								Toast.makeText(activity, R.string.wzdxgdpg, Toast.LENGTH_LONG).show();
								if (activity.storeList != null) activity.storeList.clear();
								if (activity.isMapMode) {
									activity.loadStoresAsync();
								} else {
									activity.showListResults();
								}
							}
						} else {
							Toast.makeText(activity, R.string.wzdxgdpg, Toast.LENGTH_LONG).show();
							if (activity.storeList != null) activity.storeList.clear();
							if (activity.isMapMode) {
								activity.loadStoresAsync();
							} else {
								activity.showListResults();
							}
						}
						break;
					case 1:
						activity.searchNearby();
						break;
				}
			}
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class LocationListener2 implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			//map view 销毁后不在处理新接收的位置
			if (location == null || mapView == null)
				return;
			// Direction is fixed at 100; accuracy comes from the fix's radius.
			myLocationData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			baiduMap
					.setMyLocationData(myLocationData);

			// Only a followed fix moves the search centre, so later periodic fixes leave it
			// wherever the user dragged.
			if (followLocation) {
				lastSearchCenter = new LatLng(location.getLatitude(), location.getLongitude());
			}

			if (followLocation || pendingLocate) {
				currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate update = MapStatusUpdateFactory
						.newLatLng(currentLatLng);
				baiduMap.animateMapStatus(update);
			}




			// Both flags are cleared after every fix, so only the first fix after start or after
			// the locate button recenters the map.
			followLocation = false;
			pendingLocate = false;
		}

	}

	/**
	 * The background step does nothing; onPostExecute, on the main thread, builds the map data,
	 * shows the count and starts the icon loads.
	 */
	public class LoadStoresTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			buildMapStores();
			// Shows the number of stores followed by the R.string.jia text.
			popNumText.setText(mapStores.size() + getString(R.string.jia));
			popNumText.setVisibility(View.VISIBLE);
			popLoadLayout.setVisibility(View.GONE);
			loadMarkerIcons();
		}
	}
}
