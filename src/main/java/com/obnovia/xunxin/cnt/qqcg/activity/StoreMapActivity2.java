/*
 * Shows stores on a Baidu map around the current map centre and returns the store the user picks
 * to the calling activity as a result. A location callback or a finished drag sets centerPoint,
 * and a zoom change sets zoomLevel to a band from 0 to 4. Either path starts a StoreLoadTask,
 * whose background step filters the cached store list by distance from centerPoint for that band.
 * On the UI thread the task swaps in the new list, updates the count bubble and draws markers:
 * inflated label views for small lists and one shared icon for larger ones. Each marker carries
 * its ItemInfo2 in a Bundle, which a tap reads back to pick one store or to offer a choice of
 * stores close to it.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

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

public class StoreMapActivity2 extends BaseSearchActivity implements View.OnClickListener, BaiduMap.OnMarkerClickListener {
    private Context context;

    /**
     * Half-width, in degrees of latitude and longitude, of the box that showNearbyStores searches
     * around a tapped store.
     */
    private static final double DEGREE_OFFSET = 0.002;
    /**
     * Distance limits for zoom bands 0 to 3 in loadStores. They are compared with
     * ImageUtils.calculateDistance, the same measure that onMapCenterChanged tests against 100.
     */
    private static final double RADIUS_NEAR = 1500.0; // 近距离：1.5公里
    private static final double RADIUS_MID = 10000.0; // 中距离：10公里
    private static final double RADIUS_FAR = 60000.0; // 远距离：60公里
    private static final double RADIUS_WIDE = 100000.0; // 超远距离：100公里
    // 显示图标阈值
    private static final int MAX_ICON_MARKERS = 500;
    // 显示View阈值
    private static final int MAX_LIST_STORES = 80;
    // 显示最大的值
    private static final int MAX_MARKERS = 1000;
    // 缩放相关变量
    private int zoomLevel = -1;
    /**
     * Moves the pin icon 15 pixels up; it is given a 500 ms duration and started whenever a reload
     * begins or a drag ends, to show that the centre was picked up.
     */
    private TranslateAnimation mAnimation = new TranslateAnimation(0, 0, 0, -15);
    // 地图相关变量
    private BaiduMap baiduMap = null;
    private MapView mapView = null;
    /**
     * Last position sent to the map's my-location layer; it is rebuilt on every location callback.
     */
    private MyLocationData mLocationData = null;
    private MyLocationListener mLocationListener = new MyLocationListener();
    private LocationClient mLocationClient;
    /**
     * firstLocate stays true until the first location callback, and locateMe sets
     * requestingLocation. Either flag makes the next callback recentre the map and reload stores,
     * and both are cleared after every callback.
     */
    private boolean firstLocate = true;
    private boolean requestingLocation = false;
    // 数据相关变量
    private List<StoreBean> storeList;
    /**
     * Stores kept for the current centre and band; the background load builds a new list and
     * onPostExecute puts it in place and reads it.
     */
    private List<ItemInfo2> storeLatlngInfo = new ArrayList<ItemInfo2>();
    /**
     * Written by loadStores on the background thread; onPostExecute copies this reference into
     * storeLatlngInfo.
     */
    private List<ItemInfo2> loadedLatlngInfo = new ArrayList<ItemInfo2>();
    /**
     * Markers currently drawn. onMarkerClick finds the tapped one here by reference, and
     * clearMarkers removes these from the map.
     */
    private List<Marker> markers = new ArrayList<Marker>();
    /**
     * markerIcon is used when 81 to 500 stores are kept, markerIconSelected when 501 to 1000 are
     * kept.
     */
    private Bitmap markerIcon, markerIconSelected;
    /**
     * Point the store distances are measured from. It is null until the first location fix, and
     * while it is null loadStores keeps no stores.
     */
    private LatLng centerPoint;
    /**
     * Only the latest load task is kept: starting a new one cancels the previous one, and a
     * cancelled AsyncTask skips onPostExecute.
     */
    private StoreLoadTask loadTask;
    // 悬浮按钮控件
    private ImageView locationIcon;
    private RelativeLayout locationBg;
    /**
     * The bubble over the pin shows either popNum, the store count, or popLoad, the loading
     * animation driven by mAnimationDrawable.
     */
    private TextView popNum;
    private RelativeLayout popLoad;
    private ImageView popLoadImg;         //动画背景
    private AnimationDrawable mAnimationDrawable;
    private Button zoomInButton, zoomOutButton;
    // 其他
    private DisplayImageOptions imageOptions;
    /**
     * Stores near the last tapped marker; the dialog's item clicks read from this list by
     * position.
     */
    private List<ItemInfo2> nearStores;

    /**
     * The zoom buttons animate one level and pass the expected zoom right away.
     * onMapStatusChangeFinish reports the real zoom later, and onZoomLevelChanged reloads only
     * when the band changes, so that second call usually does nothing. Example: at zoom 16.5,
     * zoom-out passes 15.5, band 0 becomes band 1 and stores reload.
     */
    public void onClick(View v) {
        float zoom = baiduMap.getMapStatus().zoom;
        switch (v.getId()) {
            case R.id.btn_zoomplus:
                baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
                onZoomLevelChanged(zoom + 1);
                break;
            case R.id.btn_zoomsubtract:
                baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
                onZoomLevelChanged(zoom - 1);
                break;
            default:
                break;
        }
    }

    /**
     * Both marker bitmaps are decoded once here and reused for every icon marker. initMap must run
     * after setContentView because it looks up the map and bubble views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_g_map_activity);
        context = this;
        imageOptions = XunXinApplication.getStoreOptions();
        markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_tag);
        markerIconSelected = BitmapFactory.decodeResource(getResources(), R.drawable.map_stag);
        SecondTitleBar titleBar = getTitleBar();
        titleBar.setTitle(getResources().getString(R.string.biz_addresss), Color.rgb(255, 255, 255));
        titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setRightButton(getString(R.string.weizhin), new View.OnClickListener() {
            public void onClick(View v) {
                // 定位我的位置
                locateMe();
            }
        });
        initMap();
    }

    /**
     * Teardown order: cancel the load so a pending onPostExecute is skipped, stop location
     * updates, remove the overlays, then destroy the MapView. Nulling mapView makes later location
     * callbacks and onPause/onResume skip the map.
     */
    protected void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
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

    /**
     * 标注点击事件
     */
    public boolean onMarkerClick(Marker marker) {
        // Finds the tapped marker by reference in markers and reads the ItemInfo2 that
        // addMarkersWithIcon or addMarkersWithViews stored under the key Mapbean. Returning true
        // marks the tap as handled, even when the marker is not in the list.
        for (int i = 0; i < markers.size(); i++) {
            Marker tm = markers.get(i);
            if (tm != null) {
                Bundle extraInfo = tm.getExtraInfo();
                if (marker == tm) {
                    ItemInfo2 thisBean = (ItemInfo2) extraInfo.getSerializable("Mapbean");
                    showNearbyStores(thisBean);
                    break;
                }
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        if (mapView != null) mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mapView != null) mapView.onResume();
        super.onResume();
    }

    /**
     * 加载商家信息
     */
    private void loadStores() {
        // Runs on the StoreLoadTask background thread. The DAO result for getStoreId() is fetched
        // once and cached in storeList for later loads.
        if (storeList == null) {
            storeList = StoreDao.getInstance().getAllStores(getStoreId());
        }
        // This local list shadows the field of the same name, and only loadedLatlngInfo is written
        // here. It is published before the centre check, so a load without a centre yields an
        // empty list.
        List<ItemInfo2> storeLatlngInfo = new ArrayList<ItemInfo2>();
        loadedLatlngInfo = storeLatlngInfo;
        // 尚未取得中心点时无法按距离筛选
        if (centerPoint == null) {
            return;
        }
        for (int i = 0; i < storeList.size(); i++) {
            // ItemInfo2 fields are reused: type holds the store id, title the name, code the label
            // (used as the image URI), price the latitude and originalPrice the longitude.
            ItemInfo2 info = new ItemInfo2();
            StoreBean bean = storeList.get(i);
            info.setType(bean.storeId);
            info.setTitle(bean.storeName);
            info.setCode(bean.storeLabel);
            info.setPrice(bean.latitude);
            info.setOriginalPrice(bean.longitude);
            // For each point the longitude is passed first, then the latitude.
            double distance = ImageUtils.calculateDistance(
                    centerPoint.longitude, centerPoint.latitude,
                    bean.longitude, bean.latitude
            );
            // Bands 0 to 3 keep stores within a growing radius of the centre. For example, at band
            // 1 a distance of 8000 is kept (8000 < 10000) and 12000 is dropped. Any other
            // zoomLevel, including the initial -1, keeps nothing.
            if (zoomLevel == 0) {
                if (distance < RADIUS_NEAR) {
                    storeLatlngInfo.add(info);
                }
            } else if (zoomLevel == 1) {
                if (distance < RADIUS_MID) {
                    storeLatlngInfo.add(info);
                }
            } else if (zoomLevel == 2) {
                if (distance < RADIUS_FAR) {
                    storeLatlngInfo.add(info);
                }
            } else if (zoomLevel == 3) {
                if (distance < RADIUS_WIDE) {
                    storeLatlngInfo.add(info);
                }
            } else if (zoomLevel == 4) {

                // Band 4 skips the distance test and keeps the first MAX_MARKERS stores in
                // storeList order.
                if(storeLatlngInfo.size() < MAX_MARKERS){
                    storeLatlngInfo.add(info);
                }
            }
        }
    }

    /**
     * 显示标记点
     */
    private void showMarkerViews() {
        // Resets the shared count of finished image loads. Each store's view gets one listener,
        // and whichever of complete, failed or cancelled fires increments the count. When it
        // reaches the list size, addMarkersWithViews turns the views into markers; for example,
        // with 3 stores the markers appear after the third callback, whatever the order.
        index = 0;
        // 创建View并异步加载图片
        for (int i = 0; i < storeLatlngInfo.size(); i++) {
            ItemInfo2 info = storeLatlngInfo.get(i);
            // 创建View
            info.itemView = LayoutInflater.from(context).inflate(
                    R.layout.maptag, null
            );
            // The inflated view is kept on the item so that addMarkersWithViews can later render
            // it to a bitmap.
            info.titleTv = (TextView) (info.itemView).findViewById(R.id.mapname);
            info.iconIv = (ImageView) (info.itemView).findViewById(R.id.mapicon);
            info.titleTv.setText(info.getTitle());
            // 异步加载图片
            ImageLoader.getInstance().displayImage(
                    info.getCode(), info.iconIv, imageOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            index++;
                            if (index == storeLatlngInfo.size()) {
                                // 添加全部完成后开始添加标记
                                addMarkersWithViews();
                            }
                        }
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            index++;
                            if (index == storeLatlngInfo.size()) {
                                // 添加全部完成后开始添加标记
                                addMarkersWithViews();
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            index++;
                            if (index == storeLatlngInfo.size()) {
                                // 添加全部完成后开始添加标记
                                addMarkersWithViews();
                            }
                        }
                    }
            );
        }
    }

    /**
     * 初始化地图定位
     */
    private void initMap() {
        // Sets up the map, the pin and bubble views, the location client and the listeners;
        // onCreate calls it once. Starting at zoom 18 puts the map in band 0 once
        // onMapStatusChangeFinish reports that zoom.
        mapView = (MapView) findViewById(R.id.store_bmapView);
        baiduMap = mapView.getMap();
        mapView.showZoomControls(false);
        baiduMap.setMyLocationEnabled(true);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(18f));
        baiduMap.setOnMarkerClickListener(this);
        // 定位图标和加载提示控件
        locationIcon = (ImageView) findViewById(R.id.mlocation);
        locationBg = (RelativeLayout) findViewById(R.id.location_bg);
        popNum = (TextView) findViewById(R.id.pop_num);
        popLoad = (RelativeLayout) findViewById(R.id.pop_load);
        popLoadImg = (ImageView) findViewById(R.id.pop_loadimg);
        mAnimationDrawable = (AnimationDrawable) popLoadImg.getBackground();
        locationBg.setVisibility(View.VISIBLE);
        locationIcon.setVisibility(View.VISIBLE);
        // 初始化定位客户端
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(mLocationListener);
        // 定位客户端系统配置
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// gps
        // bd09ll gives coordinates in the system the Baidu map uses; 5000 asks for a location
        // update every 5 seconds.
        option.setCoorType("bd09ll");
        option.setScanSpan(5000);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        // 缩放按钮和监听
        zoomInButton = (Button) findViewById(R.id.btn_zoomplus);
        zoomInButton.setOnClickListener(StoreMapActivity2.this);
        zoomOutButton = (Button) findViewById(R.id.btn_zoomsubtract);
        zoomOutButton.setOnClickListener(StoreMapActivity2.this);
        // Dragging hides the bubble. Lifting the finger passes the new map centre to
        // onMapCenterChanged, which decides whether to reload.
        baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            public void onTouch(MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        locationBg.setVisibility(View.GONE);
                        break;
                    case MotionEvent.ACTION_UP:
                        LatLng center = baiduMap.getMapStatus().target;
                        onMapCenterChanged(center);
                        break;
                    default:
                        break;
                }
            }
        });
        // 缩放监听
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            // Fires after any map status change, including pans and the initial zoomTo. When the
            // band is unchanged, onZoomLevelChanged does nothing.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                float zoom = baiduMap.getMapStatus().zoom;
                onZoomLevelChanged(zoom);
            }
        });
    }

    /**
     * 刷新商家信息
     */
    private void refreshStores() {
        // Shows the pin bounce and the loading animation, then replaces any running load with a
        // new StoreLoadTask that uses the current centerPoint and zoomLevel.
        mAnimation.setDuration(500);
        locationIcon.startAnimation(mAnimation);
        locationBg.setVisibility(View.VISIBLE);
        popNum.setVisibility(View.GONE);
        popLoad.setVisibility(View.VISIBLE);
        mAnimationDrawable.start();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new StoreLoadTask();
        loadTask.execute();
    }

    /**
     * 清空标记点
     */
    private void clearMarkers() {
        // Removes each drawn marker overlay from the map, skipping null entries.
        for (int i = 0; i < markers.size(); i++) {
            Marker marker = markers.get(i);
            if (marker != null) {
                marker.remove();
            }
        }
    }

    /**
     * 定位我的位置
     */
    public void locateMe() {
        // Sets the flag that makes the next location callback recentre the map and reload, then
        // asks the client for a location.
        requestingLocation = true;
        mLocationClient.requestLocation();
        Toast.makeText(this, R.string.zhengzaidingwei, Toast.LENGTH_SHORT).show();
    }

    /**
     * 地图中心移动后刷新商家
     *
     * @param center
     */
    private void onMapCenterChanged(LatLng center) {
        // 定位图标动画
        mAnimation.setDuration(500);
        // Called on finger-up. Before the first fix centerPoint is null, so only the count is
        // shown again.
        locationIcon.startAnimation(mAnimation);
        locationBg.setVisibility(View.VISIBLE);
        if (centerPoint != null) {
            double distance = ImageUtils.calculateDistance(
                    centerPoint.longitude, centerPoint.latitude,
                    center.longitude, center.latitude
            );
            // 移动超过100米才加载
            if (distance > 100) {
                // Only a move of more than 100 from the last centre, in calculateDistance's
                // measure, reloads. Smaller drags just restore the count and leave centerPoint at
                // the old centre, so several small drags can add up to a reload.
                popNum.setVisibility(View.GONE);
                popLoad.setVisibility(View.VISIBLE);
                mAnimationDrawable.start();
                this.centerPoint = center;
                // The band is recomputed here with this method's own tests: above 16 is band 0,
                // above 12 band 1, above 11 band 2, above 9 band 3, and anything else band 4. For
                // example, zoom 11.5 gives band 2.
                float zoom = baiduMap.getMapStatus().zoom;
                // 设置缩放级别
                if (zoom > 16) {
                    zoomLevel = 0;
                } else if (zoom > 12 && zoom <= 16) {
                    zoomLevel = 1;
                } else if (zoom > 11 && zoom <= 13) {
                    zoomLevel = 2;
                } else if (zoom > 9 && zoom <= 11) {
                    zoomLevel = 3;
                } else {
                    zoomLevel = 4;
                }
                // 加载门店信息
                if (loadTask != null) {
                    loadTask.cancel(true);
                }
                loadTask = new StoreLoadTask();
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

    /**********************************************************************
     *                  加载地图部分数据
     **********************************************************************/

    /**
     * 添加图片Marker
     */
    public synchronized void addMarkersWithIcon(Bitmap bitmap) {
        // Used when 81 to 1000 stores are kept. One BitmapDescriptor is built from the given
        // bitmap and shared by every marker, anchored at its bottom centre on the store. The list
        // is emptied first because onPostExecute has already removed the overlays with
        // clearMarkers; any exception stops adding and shows a toast.
        try {
            markers.clear();
            BitmapDescriptor bitmapdescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            for (int i = 0; i < storeLatlngInfo.size(); i++) {
                ItemInfo2 saveinfo = storeLatlngInfo.get(i);
                LatLng pt = new LatLng(saveinfo.getPrice(), saveinfo.getOriginalPrice());
                if (bitmapdescriptor != null) {
                    MarkerOptions mMarkerOption = new MarkerOptions()
                            .position(pt).anchor(0.5F, 1).icon(bitmapdescriptor);
                    Marker mMarker = (Marker) baiduMap.addOverlay(mMarkerOption);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Mapbean", saveinfo);
                    mMarker.setExtraInfo(bundle);
                    markers.add(mMarker);
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, R.string.ncbzddtjzbq, Toast.LENGTH_SHORT).show();
        }
    }

    // 已完成图片加载的标记数
    private int index = 0;

    /**
     * 添加screenshot Marker
     */
    public synchronized void addMarkersWithViews() {
        // Renders each store's inflated label view to its own bitmap, with the anchor near its
        // lower left so the label extends to the right of the point. Items with no view, or whose
        // rendering returns null, are skipped; each marker carries its ItemInfo2 under Mapbean for
        // onMarkerClick.
        try {
            for (int i = 0; i < storeLatlngInfo.size(); i++) {
                ItemInfo2 saveinfo = storeLatlngInfo.get(i);
                LatLng pt = new LatLng(saveinfo.getPrice(), saveinfo.getOriginalPrice());
                if (saveinfo.itemView != null) {
                    Bitmap bitmap = BitmapUtil.convertViewToBitmap(context, saveinfo.itemView);
                    if (bitmap != null) {
                        BitmapDescriptor bitmapdescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                        if (bitmapdescriptor != null) {
                            MarkerOptions mMarkerOption = new MarkerOptions()
                                    .position(pt).anchor(0.2f, 0.9f).icon(bitmapdescriptor);
                            Marker mMarker = (Marker) baiduMap.addOverlay(mMarkerOption);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("Mapbean", saveinfo);
                            mMarker.setExtraInfo(bundle);
                            markers.add(mMarker);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, R.string.ncbudtjzbq, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示某一位置周围的门店
     */
    private void showNearbyStores(ItemInfo2 bean) {
        // Collects the kept stores inside a box of DEGREE_OFFSET around the tapped store, with
        // strict bounds. For example, a store at latitude 30.000, longitude 120.000 gives latitude
        // 29.998 to 30.002 and longitude 119.998 to 120.002.
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.AppBaseTheme);
        nearStores = new ArrayList<ItemInfo2>();
        // 周围门店(经度,纬度)
        double maxLong = bean.getOriginalPrice() + DEGREE_OFFSET,
                minLong = bean.getOriginalPrice() - DEGREE_OFFSET,
                maxLat = bean.getPrice() + DEGREE_OFFSET,
                minLat = bean.getPrice() - DEGREE_OFFSET;
        // 寻找周围门店
        nearStores.clear();
        int storesize = storeLatlngInfo.size();
        for (int i = 0; i < storesize; i++) {
            ItemInfo2 nearBean = storeLatlngInfo.get(i);
            if (nearBean.getOriginalPrice() > minLong && nearBean.getOriginalPrice() < maxLong
                    && nearBean.getPrice() > minLat && nearBean.getPrice() < maxLat
                    && !nearStores.contains(nearBean)) {
                nearStores.add(nearBean);
            }
        }
        // A list dialog is offered when the box holds more than one store, or when more than
        // MAX_LIST_STORES stores are kept and the markers show no names. Otherwise the tapped
        // store is returned directly. If the dialog case applies but the box is empty, nothing
        // happens.
        if (nearStores.size() > 1 || storeLatlngInfo.size() > MAX_LIST_STORES) {

            // 选择一家店铺
            if (nearStores.size() > 0) {
                View dialogView = LayoutInflater.from(context).inflate(R.layout.nearstore_dialog, null);
                TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
                tv_title.setText(getResources().getString(R.string.choose_biz) +
                        "(" + nearStores.size() + ")");
                ListView tv_list = (ListView) dialogView.findViewById(R.id.tv_list);
                tv_list.setAdapter(new NearStoreAdapter(context, nearStores, imageOptions));
                tv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The caller receives the chosen store id as a string under store_id, plus
                        // MapResult set to true, and this activity closes.
                        int store_id = nearStores.get(position).getType();
                        Intent intent = new Intent();
                        intent.putExtra("store_id", String.valueOf(store_id));
                        intent.putExtra("MapResult", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                new AlertDialog.Builder(ctw).setView(dialogView).show();
            }
        } else {
            int storeId = bean.getType();
            Intent intent = new Intent();
            intent.putExtra("store_id", String.valueOf(storeId));
            intent.putExtra("MapResult", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 缩放等级变化更新图层
     */
    public void onZoomLevelChanged(float zoom) {
        // Maps a zoom to a band: above 16 is 0, 12 to 16 is 1, 11 to 12 is 2, 9 to 11 is 3, and 9
        // or below is 4, with each range open at the bottom. For example, zoom 12.0 gives band 2
        // and zoom 12.1 gives band 1. Stores reload only when the band differs from zoomLevel, and
        // the load keeps the current centerPoint.
        int level = -1;
        // 设置缩放级别
        if (zoom > 16) {
            level = 0;
        } else if (zoom > 12 && zoom <= 16) {
            level = 1;
        } else if (zoom > 11 && zoom <= 12) {
            level = 2;
        } else if (zoom > 9 && zoom <= 11) {
            level = 3;
        } else {
            level = 4;
        }
        // 缩放级别变化
        if (zoomLevel != level) {
            zoomLevel = level;
            refreshStores();
        }
    }

    /**********************************************************************
     *                  实现实位回调监听
     **********************************************************************/
    public class MyLocationListener implements BDLocationListener {
        /**
         * Runs for the first fix, for each 5-second update and for each locateMe request. Unless
         * the location or the map is gone, it moves the my-location dot, always with direction
         * 100. It recentres the map and reloads only for the first fix or a manual request, and
         * clearing the flags afterwards keeps periodic updates from pulling the map back.
         */
        public void onReceiveLocation(BDLocation location) {
            // 非空判断
            if (location == null || mapView == null) {
                return;
            }
            // 构造定位数据
            mLocationData = new MyLocationData.Builder()
                    .accuracy(location.getRadius()).direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // 设置定位数据
            baiduMap.setMyLocationData(mLocationData);
            // 首次定位或手动定位时刷新商家并移动地图
            if (firstLocate || requestingLocation) {
                LatLng ll = new LatLng(location.getLatitude(), location
                        .getLongitude());
                // centerPoint is set before refreshStores so that the background load measures
                // distances from this fix.
                centerPoint = ll;
                refreshStores();
                MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(ll);
                baiduMap.animateMapStatus(status);
            }
            firstLocate = false;
            requestingLocation = false;
        }
    }

    /**********************************************************************
     *                  加载门店Task
     **********************************************************************/
    public class StoreLoadTask extends AsyncTask<Float, Void, Void> {
        /**
         * Each run rebuilds the kept stores for the centerPoint and zoomLevel current at that
         * moment.
         */
        @Override
        protected Void doInBackground(Float... params) {
            // Runs off the UI thread; it only builds loadedLatlngInfo, and the views are changed in
            // onPostExecute.
            loadStores();
            return null;
        }

        /**
         * Publishes the new list, then redraws while holding its lock. At band 4 the count shows
         * every store in storeList rather than only the kept ones. Marker style follows the kept
         * count: 1 to 80 get label views, 81 to 500 markerIcon, 501 to 1000 markerIconSelected,
         * and none are drawn beyond that.
         */
        @Override
        protected void onPostExecute(Void result) {
            storeLatlngInfo = loadedLatlngInfo;
            synchronized (storeLatlngInfo) {
                // 清除原有Markers
                clearMarkers();
                // 更新数据显示
                if (zoomLevel == 4) {
                    popNum.setText(storeList.size() + getString(R.string.jia));
                } else {
                    popNum.setText(storeLatlngInfo.size() + getString(R.string.jia));
                }
                popNum.setVisibility(View.VISIBLE);
                popLoad.setVisibility(View.GONE);
                // 0 ~ max_view_markers 显示View
                if (storeLatlngInfo.size() > 0) {
                    if (storeLatlngInfo.size() <= MAX_LIST_STORES) {
                        showMarkerViews();

                    }
                    // max_view_markers ~ max_icon_markers 显示图片
                    else if (storeLatlngInfo.size() <= MAX_ICON_MARKERS) {
                        addMarkersWithIcon(markerIcon);

                    } else if (storeLatlngInfo.size() <= MAX_MARKERS) {

                        addMarkersWithIcon(markerIconSelected);
                    }
                }
            }
            super.onPostExecute(result);
        }
    }
}
