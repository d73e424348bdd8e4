/*
 * Lets the user pick a store on a Baidu map and returns its id to the caller as an activity
 * result. A location update, a map drag or a change of zoom bucket sets searchCenter and zoomLevel
 * and starts a LoadStoresTask. The task's background step filters the StoreDao list by distance
 * from searchCenter. Its UI-thread step swaps in visibleStores, removes the old markers and draws
 * new ones: up to 80 stores get markers rendered from inflated views with loaded icons, and up to
 * 1000 share a bitmap icon. Tapping a marker either finishes at once with that store or opens a
 * dialog listing the stores packed around it.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.StoreBean;
import app.store.dao.StoreDao;
import app.util.BitmapUtil;
import app.util.ImageUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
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
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.NearStoreAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.ItemInfo2;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图选址
 */
public class MallStoreMapActivity extends BaseSearchActivity implements View.OnClickListener, BaiduMap.OnMarkerClickListener
{
   /**
    * Distance bucket from 0 (nearest, RADIUS_NEAR) to 4 (all stores, capped at MAX_MARKERS). It
    * stays -1 until a bucket is set, and while it is -1 collectNearbyStores matches no branch and
    * yields an empty list.
    */
   private  int zoomLevel = -1;
    private Context context;
    private RelativeLayout locationBg, popLoad;
    /**
     * Shifts the centre pin 15 pixels upward each time a search starts; its 500 ms duration is set
     * where it is played.
     */
    private TranslateAnimation locateAnim = new TranslateAnimation(0, 0, 0, -15); //抖动动画
    private ImageView locationIcon, popLoadImg;
    private AnimationDrawable popLoadAnim;
    private Bitmap markerBitmap, selectedMarkerBitmap;
    private Button zoomInButton, zoomOutButton;
    private TextView popNum;
    /**
     * Point that store distances are measured from. It is null until the first location update,
     * and while it is null drags and zoom changes start no search.
     */
    private LatLng searchCenter;
    private LocationClient locationClient;
    private LoadStoresTask loadTask;
    /**
     * At or below this many visible stores, markers are built from inflated views showing each
     * store's name and loaded icon.
     */
    private static final int MAX_LIST_STORES = 80; //最多以自定义视图标注展示的数量
    /**
     * From 81 up to this count, every marker uses markerBitmap.
     */
    private static final int MAX_BITMAP_MARKERS = 500; //最大图片展示点聚合
    /**
     * From 501 up to this count markers use selectedMarkerBitmap, and beyond it no markers are
     * drawn; bucket 4 also collects no more than this many stores.
     */
    private static final int MAX_MARKERS = 1000; //最大展示数量

    //搜索范围
    private static final double RADIUS_FAR = 60000;
    private static final double RADIUS_MID = 10000;
    private static final double RADIUS_NEAR = 1500;
    /**
     * Radius per bucket: RADIUS_NEAR for 0, RADIUS_MID for 1, RADIUS_FAR for 2 and RADIUS_WIDE for
     * 3, each compared with ImageUtils.calculateDistance in the same units.
     */
    private static final double RADIUS_WIDE = 100000;

    private DisplayImageOptions imageOptions;
    /**
     * Stores inside the tap box of the last showStoreChoice call; the dialog's item click indexes
     * into it, so it must stay the list the adapter shows.
     */
    private List<ItemInfo2> nearbyStores;

    private BaiduMap baiduMap = null;
    private MyLocationData myLocationData = null;
    private MyLocationListener locationListener = new MyLocationListener();
    private MapView mapView = null;
    // 是否首次定位
    private boolean firstLocation = true;
    /**
     * Set by requestLocate so the next location update re-centres the map and searches, as the
     * first one does. Both flags are cleared after every update.
     */
    private boolean requestingLocation = false;

    /**
     * Cached StoreDao result, loaded on the first background run and reused by every later search.
     */
    private List<StoreBean> storeList;
    /**
     * Stores currently drawn; each finished task replaces the whole list, and the marker builders
     * and showStoreChoice read it.
     */
    private List<ItemInfo2> visibleStores = new ArrayList<>();
    /**
     * Markers this activity added to the map; onMarkerClick searches it by reference.
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * Icon loads finished (completed, failed or cancelled) for the current batch of view markers.
     */
    private int loadedCount = 0;
    /**
     * Handoff from the background step to onPostExecute; a fresh list is built on each run.
     */
    private List<ItemInfo2> collectedStores;
    /**
     * Bumped each time a task result is applied. Icon callbacks that captured an older value are
     * ignored, so a stale batch never draws markers.
     */
    private int markerGeneration = 0;
    /**
     * Dialog of nearby stores; its own item click dismisses it before finishing.
     */
    private AlertDialog storeDialog;

    /**
     * Runs the distance filter off the UI thread and applies the result on it. Each search needs a
     * new instance because an AsyncTask runs only once. Cancelling the previous task keeps its
     * onPostExecute from running, so only the latest search reaches the map. The Float parameters
     * are not read.
     */
    public class LoadStoresTask extends AsyncTask<Float, Void, Void> {

        @Override
        protected Void doInBackground(Float... params) {
            collectNearbyStores();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The new list replaces the old one before markers are cleared, so later taps and icon
            // callbacks see only this result.
            visibleStores = collectedStores;
            synchronized (visibleStores)
            {
                // Old markers leave the map before new ones are added, and the generation bump
                // makes icon loads still pending from the previous batch drop out.
                clearMarkers();
                markerGeneration++;
                // In bucket 4 the label shows the full store count, even when the collected list
                // stopped at 1000.
                if (zoomLevel == 4)
                {
                    popNum.setText(storeList.size() + getString(R.string.jia));
                } else {
                    popNum.setText(visibleStores.size() + getString(R.string.jia));
                }
                popNum.setVisibility(View.VISIBLE);
                popLoad.setVisibility(View.GONE);
                // Marker style follows the list size: for example, 50 stores get view markers, 300
                // get markerBitmap, 800 get selectedMarkerBitmap and 1200 get none.
                if (visibleStores.size() > 0) {
                    if (visibleStores.size() <= MAX_LIST_STORES) {
                        loadMarkerViews();
                    } else if (visibleStores.size() <= MAX_BITMAP_MARKERS) {
                        addMarkersWithBitmap(markerBitmap);
                    } else if (visibleStores.size() <= MAX_MARKERS) {
                        addMarkersWithBitmap(selectedMarkerBitmap);
                    }
                }

            }
            super.onPostExecute(result);
        }
    };

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener implements BDLocationListener
    {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Updates arriving after onDestroy find a null mapView and are ignored.
            if (location == null || mapView == null)
                return;

            // Direction is fixed at 100, and accuracy takes the location's radius.
            myLocationData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            baiduMap.setMyLocationData(myLocationData);
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            // With a 5000 ms scan span, updates keep coming. Only the first one, and one after
            // requestLocate, move searchCenter, search and re-centre the map; later updates just
            // move the location dot.
            if (firstLocation || requestingLocation) {
                searchCenter = ll;
                startStoreQuery();
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                baiduMap.animateMapStatus(u);
            }
            firstLocation = false;
            requestingLocation = false;
        }
    }

    @Override
    public void onClick(View view) {
        // The zoom is read before the animation runs, so the bucket is chosen from the level one
        // step away. For example, at 16.0 plus gives 17.0, bucket 0. onMapStatusChangeFinish later
        // passes the real level, and that call does nothing if the bucket already matches.
        float zoom = baiduMap.getMapStatus().zoom;
        switch (view.getId()) {
            case R.id.btn_zoomplus:
                baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn()); //放大
                onZoomChanged(zoom + 1);
                break;
            case R.id.btn_zoomsubtract:
                baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut()); //缩小
                onZoomChanged(zoom - 1);
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storemap_activity);
        context = this;
        imageOptions = XunXinApplication.getStoreOptions();
        // Both bitmaps are decoded once here and feed the shared-icon markers for larger result
        // sets.
        markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_tag);
        selectedMarkerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_stag);

        SecondTitleBar titleBar =  getTitleBar();
        titleBar.setTitle(getResources().getString(R.string.biz_addresss), Color.rgb(255, 255, 255));
        titleBar.setLeftButton(R.drawable.back_btn,  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right button re-locates the device and searches around the new position.
        titleBar.setRightButton(getString(R.string.weizhin), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLocate();
            }
        });
        initMap();
    }

    @Override
    protected void onDestroy() {
        // Location updates stop first, then markers and overlays are removed. mapView is nulled
        // after its onDestroy so any late location callback returns early.
        if (locationClient != null)
            locationClient.stop();
        clearMarkers();
        if (baiduMap != null) {
            baiduMap.clear();
            baiduMap.setMyLocationEnabled(false);
        }
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Finds the tapped marker among those added here, by reference, and reads the store saved
        // under "Mapbean" when the marker was created.
        for (int i=0; i<markers.size(); i++) {
            Marker m = markers.get(i);
            if (m != null && marker == m) {
                ItemInfo2 mapbean = (ItemInfo2) m.getExtraInfo().getSerializable(
                        "Mapbean");
                showStoreChoice(mapbean);
                break;
            }
        }
        // Returning true marks every marker tap as handled.
        return true;
    }

    @Override
    protected void onPause() {
        // The MapView follows the activity's pause and resume only through these forwarded calls.
        if (mapView != null)
            mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mapView != null)
            mapView.onResume();
        super.onResume();
    }

    /**
     * Reads the store list from StoreDao only on the first run and reuses it afterwards. It then
     * builds a new list of visible stores for the current searchCenter and zoomLevel, which the
     * task hands to visibleStores on the UI thread.
     */
    private void collectNearbyStores() {
        // The first call loads every store for getStoreId() from StoreDao; after that the list is
        // not reloaded.
        if (storeList == null)
            storeList = StoreDao.getInstance().getAllStores(getStoreId());
        List<ItemInfo2> found = new ArrayList<>();
        for (int j = 0; j < storeList.size(); j++)
        {
            // A fresh ItemInfo2 is made per store on each run, so views attached by
            // loadMarkerViews never carry over between searches.
            ItemInfo2 storeInfo = new ItemInfo2();

            StoreBean store = storeList.get(j);
            storeInfo.setType(store.storeId);
            storeInfo.setTitle(store.storeName);
            storeInfo.setCode(store.storeLabel);
            // The store's latitude goes into the price field and its longitude into the original
            // price field; the marker builders and showStoreChoice read them back that way.
            storeInfo.setPrice(store.latitude);
            storeInfo.setOriginalPrice(store.longitude);
            // Distance from searchCenter in the units of the RADIUS constants. For example, a
            // store 8000 away is kept in bucket 1 (10000) but dropped in bucket 0 (1500).
            double distance = ImageUtils.calculateDistance(searchCenter.longitude, searchCenter.latitude,
                    store.longitude, store.latitude);
            if (zoomLevel == 0) {
                if (distance < RADIUS_NEAR)
                    found.add(storeInfo);
            } else if (zoomLevel == 1) {
                if (distance < RADIUS_MID)
                    found.add(storeInfo);
            } else if (zoomLevel == 2) {
                if (distance < RADIUS_FAR)
                    found.add(storeInfo);
            } else if (zoomLevel == 3) {
                if (distance < RADIUS_WIDE)
                    found.add(storeInfo);
            } else if (zoomLevel == 4 && found.size() < MAX_MARKERS)
                found.add(storeInfo); //绘制1000个
        }
        // The list is published as a whole only after the loop and is read by onPostExecute on the
        // UI thread.
        collectedStores = found;
    }

    private void loadMarkerViews() {
        // Starts an icon load for every view marker; all markers are added together once the last
        // load finishes, whatever its outcome.
        loadedCount = 0;
        // Captures the batch number so callbacks from a replaced batch can tell they are stale.
        final int generation = markerGeneration;
        for (int i = 0; i<visibleStores.size(); i++) {
            ItemInfo2 mapbean = visibleStores.get(i);
            mapbean.itemView = LayoutInflater.from(context).inflate(
                    R.layout.maptag, null);
            mapbean.titleTv = (TextView) mapbean.itemView
                    .findViewById(R.id.mapname);
            mapbean.iconIv = (ImageView) mapbean.itemView
                    .findViewById(R.id.mapicon);
            mapbean.titleTv.setText(mapbean.getTitle());

            // The same count-and-check runs on cancel, completion and failure, so a store without
            // an icon still counts. With 3 stores, the third callback to arrive calls
            // addMarkersFromViews.
            ImageLoader.getInstance().displayImage(mapbean.getCode(), mapbean.iconIv, imageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if (generation != markerGeneration) return;
                    loadedCount++;
                    if (loadedCount == visibleStores.size())
                        addMarkersFromViews();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (generation != markerGeneration) return;
                    loadedCount++;
                    if (loadedCount == visibleStores.size())
                        addMarkersFromViews();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (generation != markerGeneration) return;
                    loadedCount++;
                    if (loadedCount == visibleStores.size())
                        addMarkersFromViews();
                }

            });
        }
    }


    /**
     * 百度地图初始化
     */
    private void initMap()
    {
        mapView = (MapView) findViewById(R.id.store_bmapView);
        baiduMap = mapView.getMap();
        // The built-in zoom controls are hidden; the layout's plus and minus buttons handle zoom
        // through onClick.
        mapView.showZoomControls(false);
        baiduMap.setMyLocationEnabled(true);
        // The starting zoom of 18 falls in bucket 0, the nearest radius, once onZoomChanged sees
        // it.
        baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(18.0f));
        baiduMap.setOnMarkerClickListener(this);

        locationIcon = (ImageView) findViewById(R.id.mlocation);
        locationBg = (RelativeLayout) findViewById(R.id.location_bg);
        popNum = (TextView) findViewById(R.id.pop_num);
        popLoad = (RelativeLayout) findViewById(R.id.pop_load);
        popLoadImg = (ImageView) findViewById(R.id.pop_loadimg);
        // The loading image's background must be an AnimationDrawable or this cast fails.
        popLoadAnim = (AnimationDrawable) popLoadImg.getBackground();
        locationBg.setVisibility(View.VISIBLE);
        locationIcon.setVisibility(View.VISIBLE);

        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(locationListener);
        final LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Requests bd09ll coordinates, the type the Baidu map uses, so the positions can be placed
        // on it directly.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Asks for a new location every 5000 ms while the client runs.
        option.setScanSpan(5000);
        locationClient.setLocOption(option);
        locationClient.start();

        zoomInButton = (Button) findViewById(R.id.btn_zoomplus);
        zoomInButton.setOnClickListener(this);
        zoomOutButton = (Button) findViewById(R.id.btn_zoomsubtract);
        zoomOutButton.setOnClickListener(this);

        //地图拖动时候
        baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // A press or drag hides the location background; lifting the finger reads the new
                // map centre and may start a search.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_DOWN:
                        locationBg.setVisibility(View.GONE);
                        break;
                    case MotionEvent.ACTION_UP:
                        LatLng mapCenter = baiduMap.getMapStatus().target;
                        onMapCenterChanged(mapCenter);
                        break;
                }
            }
        });

        //缩放结束后按缩放级别重新划定展示范围
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus status, int reason) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus status) {
            }

            @Override
            public void onMapStatusChange(MapStatus status) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                // Runs after any status change, including drags and animations, and re-buckets the
                // zoom.
                float zoom = baiduMap.getMapStatus().zoom;
                onZoomChanged(zoom);
            }
        });
    }

    /**
     * 启动商家搜索任务
     */
    private void startStoreQuery() {
        // Plays the pin bounce and swaps the store count for the loading indicator, then replaces
        // any running search with a new one.
        locateAnim.setDuration(500);
        locationIcon.startAnimation(locateAnim);
        locationBg.setVisibility(View.VISIBLE);
        popNum.setVisibility(View.GONE);
        popLoad.setVisibility(View.VISIBLE);
        popLoadAnim.start();

        if (loadTask != null)
            loadTask.cancel(true);
        loadTask = new LoadStoresTask();
        loadTask.execute();
    }

    /**
     * 清除地图标注
     */
    private void clearMarkers() {
        // Removes each marker from the map; the markers list itself is not emptied here.
        for (int i = 0; i < markers.size(); i++)
        {
            Marker oldMarker = markers.get(i);
            if (oldMarker != null)
                oldMarker.remove();
        }
    }

    /**
     * 地图重新定位
     */
    public void requestLocate() {
        // The flag is set before the request so the next update is handled like the first one.
        requestingLocation = true;
        locationClient.requestLocation();
        Toast.makeText(this, R.string.zhengzaidingwei, Toast.LENGTH_SHORT).show();
    }

    /**
     * 滑动地图时重新搜索周边商户
     */
    private void onMapCenterChanged(LatLng latlng) {
        locateAnim.setDuration(500);
        locationIcon.startAnimation(locateAnim);
        locationBg.setVisibility(View.VISIBLE);

        // With no location yet there is no centre to compare against, so only the count is shown
        // again.
        if (searchCenter != null) {
            double distance = ImageUtils.calculateDistance(searchCenter.longitude, searchCenter.latitude,
                    latlng.longitude, latlng.latitude);
            // A move of 100 or less, in calculateDistance units, keeps the current results. For
            // example, a drag of 40 just restores the count.
            if (distance > 100) {
                popNum.setVisibility(View.GONE);
                popLoad.setVisibility(View.VISIBLE);
                popLoadAnim.start();

                searchCenter = latlng;
                // Uses the same buckets as onZoomChanged, set directly here so the task filters
                // with the zoom at the new centre.
                float zoom = baiduMap.getMapStatus().zoom;
                if (zoom > 16)
                    zoomLevel = 0;
                else if (zoom > 12 && zoom <= 16)
                    zoomLevel = 1;
                else if (zoom > 11 && zoom <= 12)
                    zoomLevel = 2;
                else if (zoom > 9 && zoom <= 11)
                    zoomLevel = 3;
                else
                    zoomLevel = 4;
                if (loadTask != null)
                    loadTask.cancel(true);
                loadTask = new LoadStoresTask();
                loadTask.execute();
            } else {
                popNum.setVisibility(View.VISIBLE);
                popLoad.setVisibility(View.GONE);
            }
        } else {
            popNum.setVisibility(View.VISIBLE);
            popLoad.setVisibility(View.GONE);
        }
    }

    /**
     * 使用同一图标生成标注
     *
     * @param icon 标注图标
     */
    public synchronized void addMarkersWithBitmap(Bitmap icon) {
        try
        {
            // Starts a fresh marker list; one descriptor is shared by every marker.
            markers.clear();
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromBitmap(icon);
            for (int i = 0; i < visibleStores.size(); i++)
            {
                ItemInfo2 mapbean = visibleStores.get(i);
                LatLng latlng = new LatLng(mapbean.getPrice(), mapbean.getOriginalPrice());
                if (bitmap != null) {
                    MarkerOptions option = new MarkerOptions().position(latlng)
                            .anchor(0.5f, 1f).icon(bitmap);
                    Marker m = (Marker) baiduMap.addOverlay(option);
                    Bundle bundle = new Bundle();
                    // onMarkerClick reads the store back from this key.
                    bundle.putSerializable("Mapbean", mapbean);
                    m.setExtraInfo(bundle);
                    markers.add(m);
                }
            }
        } catch (Exception e) {
            // Any failure stops the loop and shows a toast; markers already added stay on the map.
            Toast.makeText(context, R.string.ncbzddtjzbq, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 生成网络图片标注
     *
     */
    public synchronized void addMarkersFromViews() {
        try
        {
            for (int i = 0; i < visibleStores.size(); i++)
            {
                ItemInfo2 mapbean = visibleStores.get(i);
                LatLng latlng = new LatLng(mapbean.getPrice(), mapbean.getOriginalPrice());
                // A store whose view was never inflated, or could not be rendered to a bitmap,
                // gets no marker.
                if (mapbean.itemView == null)
                    continue;
                Bitmap markerImage = BitmapUtil.convertViewToBitmap(context, mapbean.itemView);
                if (markerImage == null)
                    continue;
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromBitmap(markerImage);
                if (bitmap != null) {
                    MarkerOptions option = new MarkerOptions().position(latlng)
                            .anchor(0.2f, 0.9f).icon(bitmap);
                    Marker m = (Marker) baiduMap.addOverlay(option);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Mapbean", mapbean);
                    m.setExtraInfo(bundle);
                    markers.add(m);
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, R.string.ncbudtjzbq, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Half-width of the square around a tapped store, in degrees of latitude and longitude.
     */
    private static final double SEARCH_RANGE = 0.002; //地图点选商户范围
    private void showStoreChoice(ItemInfo2 ItemInfo)
    {

        ContextThemeWrapper themedContext = new ContextThemeWrapper(
                context, R.style.AppBaseTheme);
        nearbyStores = new ArrayList<>();
        // For example, a tap at 30.000, 120.000 covers latitudes 29.998 to 30.002 and longitudes
        // 119.998 to 120.002, with the bounds excluded.
        double endLongitude = ItemInfo.getOriginalPrice() + SEARCH_RANGE;
        double bottomLongitude = ItemInfo.getOriginalPrice() - SEARCH_RANGE;
        double endLatitude = ItemInfo.getPrice() + SEARCH_RANGE;
        double bottomLatitude = ItemInfo.getPrice() - SEARCH_RANGE;
        nearbyStores.clear();
        for (int i = 0; i < visibleStores.size(); i++)
        {
            ItemInfo2 mapbean = visibleStores.get(i);

            if (mapbean.getOriginalPrice() > bottomLongitude
                    && mapbean.getOriginalPrice() < endLongitude
                    && mapbean.getPrice() > bottomLatitude
                    && mapbean.getPrice() < endLatitude) {
                // Entries already present, as judged by ItemInfo2's equals, are not added twice.
                if (!nearbyStores.contains(mapbean))
                    nearbyStores.add(mapbean);
            }
        }
        // A choice list opens when more than one store shares the box, or when more than 80 stores
        // are visible and markers show no names. Otherwise the tapped store is returned directly.
        if (nearbyStores.size() > 1 || visibleStores.size() > MAX_LIST_STORES)
        {
            // If the box holds no store, nothing is shown and the activity stays open.
            if (nearbyStores.size() > 0)
            {
                View nearStoreView = LayoutInflater.from(context).inflate(
                        R.layout.nearstore_dialog, null);
                TextView tvTitle = (TextView) nearStoreView.findViewById(R.id.tv_title);
                tvTitle.setText(getResources().getString(R.string.choose_biz)+"(" + nearbyStores.size() + ")");
                ListView nearStoreLv = (ListView) nearStoreView.findViewById(R.id.tv_list);
                NearStoreAdapter adapter = new NearStoreAdapter(context, nearbyStores, imageOptions);
                nearStoreLv.setAdapter(adapter);
                nearStoreLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        ItemInfo2 mapbean = nearbyStores.get(i);
                        int storeId = mapbean.getType();
                        Intent result = new Intent();
                        // The caller gets the store id as a string under store_id, plus MapResult
                        // set to true.
                        result.putExtra("store_id", String.valueOf(storeId));
                        result.putExtra("MapResult", true);
                        setResult(Activity.RESULT_OK, result);
                        storeDialog.dismiss();
                        finish();
                    }
                });

                storeDialog = new AlertDialog.Builder(themedContext)
                        .setView(nearStoreView).show();
            }
        }
        else
        {
            // With a single store nearby, the activity ends with the same result extras as the
            // dialog.
            int storeId = ItemInfo.getType();
            Intent result = new Intent();
            result.putExtra("store_id", String.valueOf(storeId));
            result.putExtra("MapResult", true);
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }

    /**
     * 地图缩放切换时，展示范围切换
     */
    public void onZoomChanged(float zoom)
    {
        // Maps the zoom to a bucket: above 16 is 0, over 12 to 16 is 1, over 11 to 12 is 2, over 9
        // to 11 is 3, and 9 or less is 4. For example, 13.5 gives 1, the 10000 radius.
        int newZoom;
        if (zoom > 16)
            newZoom = 0;
        else if (zoom > 12 && zoom <= 16)
            newZoom = 1;
        else if (zoom > 11 && zoom <= 12)
            newZoom = 2;
        else if (zoom > 9 && zoom <= 11)
            newZoom = 3;
        else
            newZoom = 4;
        // Only a change of bucket with a known centre starts a new search, so zooming within one
        // bucket keeps the current markers.
        if (zoomLevel != newZoom) {
            zoomLevel = newZoom;
            if (searchCenter != null)
                startStoreQuery();
        }
    }
}
