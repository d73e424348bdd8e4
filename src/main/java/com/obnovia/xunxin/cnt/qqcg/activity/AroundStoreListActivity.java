/*
 * Lists the stores the user follows and the stores nearby, optionally as map markers, and lets the
 * user find, add, remove or switch into a store. LoadStoresTask first fills the lists from a
 * cached reply, then StoreService and NearAdApi refresh them, and every reply arrives as a msg*
 * message on one handler. parseStoreData rebuilds storeList, nearStores and mainStore,
 * mergeAroundStores folds in ad stores once both replies are in, and refreshAdapters pushes the
 * result to the views. Picking a store runs through StoreMemberApi replies that lead to a confirm
 * screen, a prompt, or openMainStore, which starts the store screen and finishes this one.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.bean.StoreBean;
import app.net.ApiResult;
import app.order.http.NearAdApi;
import app.order.http.StoreInfoTask;
import app.order.http.StoreMemberApi;
import app.session.CntimFacade;
import app.session.AccountManager2;
import app.session.TimedCache;
import app.store.db.DbManager;
import app.util.BitmapUtil;
import app.util.CommonUtil;
import app.util.FileLogger;
import app.util.ImageUtils;
import app.util.NetworkUtils;
import app.util.StringUtils2;
import app.util.SystemUtil;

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
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.lib.xxcnt.service.StoreService;
import com.obnovia.srv.cntim.data.DatabaseHelper;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.capture.camera.CaptureActivity;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.NearStoreAdapter;
import com.obnovia.xunxin.cnt.qqcg.adapter.StoreListAdapter2;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;
import com.obnovia.xunxin.cnt.qqcg.view.BaseActivity2;
import com.obnovia.xunxin.cnt.qqcg.view.ItemInfo2;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;
import com.obnovia.xunxin.cnt.qqcg.view.StoreDetailPopup;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh, click and marker-click listener; the click switch serves only
 * the zoom-in, zoom-out and locate buttons, and the other views get their own anonymous listeners
 * in onCreate and initViews.
 */
public class AroundStoreListActivity extends BaseActivity2 implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener,BaiduMap.OnMarkerClickListener{

	private static final String TAG = "AroundStoreListActivity";
	/**
	 * Store-count thresholds read by drawMarkers: below the limit for the current zoom, markers
	 * are drawn as pictures with names; above it, as plain tag icons. LIMIT_100 also makes any
	 * marker click open the chooser dialog, and LIMIT_1000 caps how many plain icon markers are
	 * added.
	 */
	private static final int LIMIT_10 = 10;
	private static final int LIMIT_30 = 30;
	private static final int LIMIT_50 = 50;
	private static final int LIMIT_70 = 70;
	private static final int LIMIT_100 = 100;
	private static final int LIMIT_1000 = 1000;
	/**
	 * Static, so the last known point outlives this activity instance. Every change is mirrored
	 * into CntUtils.sLatLng. Map drags, search results and location fixes replace it, and
	 * loadStores and onZoomChanged query stores around it whenever it is set.
	 */
	private static LatLng currentLatLng;
	private View shangquanView;
	private LinearLayout shangquanLayout;
	private RelativeLayout emptyLayout;
	private TextView storeNumText;
	private TextView aroundStoresText;
	private LinearLayout shangquanOneLayout;
	private RelativeLayout shangquanTwoLayout;
	private RelativeLayout addMapLayout;
	private ImageView scanImage;
	private EditText cgNumEdit;
	private Button cgButton;
	private ListView storeListView;
	private ListView nearStoreListView;
	private ImageView emptyImage;
	/**
	 * Keeps onRefresh from sending a second set of requests while one is running; the
	 * msgStoresLoaded case clears it and stops the spinner.
	 */
	private boolean refreshing = false;
	private RelativeLayout searchLayout;
	private RelativeLayout nearLayout;
	private View nearView;
	private View nearViewTop;
	private RelativeLayout accountLayout;
	private ScrollView storeScroll;
	private DisplayImageOptions imageOptions;
	private TextView mainStoreName;
	private ImageView mainStoreImage;
	private LinearLayout mainStoreLayout;
	private View souLine;
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * Stays 0 until the first list fill, then becomes 1, so only that first fill scrolls
	 * storeScroll back to the top and later reloads keep the user's position.
	 */
	private int scrolledToTop = 0;
	private SecondTitleBar titleBar;
	private StoreListAdapter2 storeAdapter;
	private StoreListAdapter2 nearAdapter;
	private LinearLayout listLayout;
	private RelativeLayout mapLayout;
	private Button zoomInButton;
	private Button zoomOutButton;
	private ImageView arrowImage;
	private RelativeLayout locationBg;
	private TextView popNum;
	private RelativeLayout popLoad;
	private ImageView popLoadImage;
	private LinearLayout loadingView;
	private Bitmap tagBitmap;
	private Bitmap selectedTagBitmap;
	private MapMarkerTask mapTask;
	private String channelName;
	private String focusName;
	private String nearName;
	private int channelStoreId;
	private String channelStoreName;
	private DisplayImageOptions markerImageOptions;
	/**
	 * Positions saved when a row is clicked, or by findStoreById, and read again by handler cases
	 * after the server replies. The lists they index must therefore not be rebuilt between the
	 * request and its reply, or the wrong store is used.
	 */
	private int selectedIndex = 0;
	private int selectedNearIndex = 0;
	private int listType = 0;
	private Context context = null;
	private StoreBean selectedStore = null;
	private String storeId;
	private String channelId = "";
	private int comeInType = 0;
	/**
	 * The what codes passed to each API object. The reply comes back to handler with the same code
	 * and its ApiResult stored under "result" in the message bundle.
	 */
	private final int msgStoresLoaded = 100;
	private final int msgStoreDeleted = 101;
	private final int msgStoreConfirm = 102;
	private final int msgStoreAdd = 103;
	private final int msgStoreLogin = 104;
	private final int msgStoreCheck = 105;
	private final int msgStoreApply = 106;
	private final int msgLocationRefresh = 107;
	private final int msgChannelLoad = 108;
	private final int msgStoreCheckResult = 109;
	private final int msgStoreApplyResult = 110;
	/**
	 * mainStoreFlag is 1 when the main store came in the followed "stores" array and 0 when it
	 * came from "around_stores". The mainStoreLayout click uses it to choose between opening the
	 * store directly and first asking the server to add membership.
	 */
	private StoreBean mainStore = null;
	private int mainStoreId = 0;
	/**
	 * Set from the channel's isclose_near value. When it is 1, parseStoreData hides the nearby
	 * section, and refreshAdapters shows that section again only while it is 0.
	 */
	private int closeNear = 0;
	private int mainStoreFlag = 0;
	private LocationClient locationClient = null;
	private boolean locating = false;
	private Double latitude = 0.0;
	private Double longitude = 0.0;
	/**
	 * Used only to log how long a store request took; requestTime is stamped just before each
	 * StoreService call.
	 */
	private long requestTime = 0;
	private long responseTime = 0;
	/**
	 * Counts the arrivals of the ad-store list and the nearby-store list. Whichever arrives second
	 * lifts the count above 1 and triggers mergeAroundStores. onRefresh resets it to 0, so both
	 * replies must arrive again before the next merge.
	 */
	protected int loadCount = 0;
		
	private double centerLongitude = 0;
	private double centerLatitude = 0;
	/**
	 * Set to 1 by parseStoreData. Until then refreshAdapters leaves the empty layout alone, so a
	 * fill from the cache alone never shows the empty screen.
	 */
	private int loadedFlag = 0;
	private BaiduMap baiduMap = null;
	private MyLocationData locationData = null;
	private MapView mapView = null;
	private ImageView locationImage;
	/**
	 * Zoom range code computed by onZoomChanged: 1 for map zoom above 12 up to 16, 2 for above 9
	 * up to 12, 3 for 9 or below, and 0 for anything above 16.
	 */
	private int zoomLevel = 0;
	private List<ItemInfo2> nearbyBeans =new ArrayList<ItemInfo2>();
	private List<ItemInfo2>mapBeans = new ArrayList<ItemInfo2>();
	private List<Marker> markers = new ArrayList<Marker>();
	/**
	 * Counts finished picture loads in loadTagImages. When it reaches mapBeans.size(), the picture
	 * markers are drawn.
	 */
	private int loadedMarkers = 0;
	private boolean mapMode = false;
	private boolean loading = false;
	private AnimationDrawable popAnimation;
	/**
	 * Lifts the centre pin by 15 pixels; it is replayed each time the map comes to rest after a
	 * drag or search so the pin visibly drops onto the new centre.
	 */
	private TranslateAnimation bounceAnimation = new TranslateAnimation(0,0,0,-15);
	private boolean noBaiduMap;
	/**
	 * The count shown in the nearby header and the map bubble. It starts from the server's
	 * storecount and is raised to a list's size whenever that list is larger. For example, a
	 * storecount of 20 with 25 nearby stores shows 25.
	 */
	private int storeCount = 0;
	
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies can arrive after the user leaves the screen, so they are dropped instead of
			// touching views or starting activities.
			if (isDestroyed() || isFinishing()) {
				return;
			}
			Bundle bd = msg.getData();
			// Empty messages such as msgLocationRefresh have no "result" entry in their bundle, so
			// result is null there; only the cases that use it read it.
			ApiResult result = (ApiResult) bd.getSerializable("result");
			switch (msg.what) {
			// Reply to loadMyStores or loadStoresByDistance. The spinner and loading view are
			// cleared even on failure, and on success parseStoreData rebuilds every list from the
			// "datas" object.
			case msgStoresLoaded:
				responseTime = System.currentTimeMillis();
				refreshing = false;
				swipeRefresh.setRefreshing(refreshing);
				Log.e(getString(R.string.sqfwqqqsj), String.valueOf(responseTime - requestTime) + "ms");
				loadingView.setVisibility(View.GONE);
				if(result.isSuccess()){
					try {
						JSONObject json = result.getJson();
						JSONObject storeJson = json.getJSONObject("datas");
						parseStoreData(storeJson);
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, R.string.bdczyc,
								Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context, result.getDesc(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case msgLocationRefresh:
				loadStores();
				break;
			// Reply to the remove-store request from the long-press menu. selectedIndex still
			// points at the removed row, because it is read before storeList.remove.
			case msgStoreDeleted:
				loadingView.setVisibility(View.GONE);
				if(result.isSuccess()){
					loading = false;
					// The reminder, and the myStores lookup that follows, both read storeList at
					// selectedIndex, so they must run before the row is removed.
					XunXinApplication.sendUnreadReminder(15, String.valueOf(storeList.get(selectedIndex).storeId),storeList.get(selectedIndex).memberName);
					// When storeList is a name-filtered copy, the same store is also removed from
					// myStores, so clearing the filter does not bring it back. When storeList is
					// myStores itself, the loop is skipped, because the single remove below covers
					// both.
					for(int i = 0; storeList != myStores && i < myStores.size();i++){
						if(storeList.get(selectedIndex).storeId == myStores.get(i).storeId){
							myStores.remove(i);
							break;
						}
					}
					storeList.remove(selectedIndex);
					storeNumText.setText(focusName + "("+ storeList.size()+")");
					if(storeCount < nearStores.size()){
						storeCount = nearStores.size();
					}
					aroundStoresText.setText(nearName + "(" +storeCount+ ")");
					nearAdapter.setStores(nearStores);
					storeAdapter.notifyDataSetChanged();
					nearAdapter.notifyDataSetChanged();
					updateEmptyView();
					
					setListHeight(storeListView);
					setListHeight(nearStoreListView);
				}else{
					FileLogger.errorWithTag(TAG, "login error:"
							+ result.getCode() + ", desc:" + result.getDesc());
					Toast.makeText(context, result.getDesc(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Reply to addStoreMember for a nearby store. datas.confirm equal to 1 sends the user
			// to StoreConfirmActivity; otherwise the chosen store becomes the current one.
			case msgStoreConfirm:
				if(result.isSuccess()){
					int needConfirm = 0;
					JSONObject json = result.getJson();
					JSONObject  storeJson = null;
					try {
						storeJson = json.getJSONObject("datas");
						if(! storeJson.isNull("confirm")){
							needConfirm = storeJson.getInt("confirm");
						}
						AccountManager2.getInstance().setSumScore(storeJson.getInt("sum_score"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// selectedNearIndex was set by the nearby-list click or by findStoreById
					// before the request was sent, so it names the store the reply is about.
					storeId = String.valueOf(nearStores.get(selectedNearIndex).storeId);
					
					if( needConfirm == 1){
						loadingView.setVisibility(View.GONE);
						Intent intent = buildStoreIntent(storeId);
						intent.putExtra("storeName", nearStores.get(selectedNearIndex).storeName);
						intent.putExtra("storeower", nearStores.get(selectedNearIndex).memberName);
						intent.setClass(AroundStoreListActivity.this, StoreConfirmActivity.class);
						AroundStoreListActivity.this.context.startActivity(intent);
					}else{
						int ishaving = 0;
						try {
						if(! storeJson.isNull("ishaving"))
							ishaving = storeJson.getInt("ishaving");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The reminder is sent only when ishaving is missing or 0 in the reply.
						if (ishaving == 0) {
						XunXinApplication.sendUnreadReminder(13, storeId,
								nearStores.get(selectedNearIndex).memberName);
						}
						
						// The store id and store info are saved and the database helper and
						// executor are shut down before openMainStore starts the next screen; the
						// same four steps precede openMainStore in each of the other store-switch
						// paths.
						imService.setStoreId(storeId);
						imService.save();
						AccountManager2.getInstance().saveStoreInfo(nearStores.get(selectedNearIndex));
						DatabaseHelper.closeInstance();
						DbManager.getInstance().shutdownExecutor();
						openMainStore(storeId);
					}
				}else{
					loadingView.setVisibility(View.GONE);
					FileLogger.errorWithTag(TAG, "login error:"
						+ result.getCode() + ", desc:" + result.getDesc());
					Toast.makeText(context, result.getDesc(),
						Toast.LENGTH_SHORT).show();
				}				
				break;
			case msgStoreAdd:
				if(result.isSuccess()){
					openMainStore(storeId);
				}else{
					FileLogger.errorWithTag(TAG, "login error:"
							+ result.getCode() + ", desc:" + result.getDesc());
						Toast.makeText(context, result.getDesc(),
							Toast.LENGTH_SHORT).show();
				}				
				break;
			case msgStoreLogin:
				handleResult(result);
				break;
			// Reply to addStoreMember for the main channel store, sent from the mainStoreLayout
			// click.
			case msgStoreCheck:
				if(!result.isSuccess()){
					loadingView.setVisibility(View.GONE);
					Toast.makeText(context, result.getDesc(),
							Toast.LENGTH_SHORT).show();
					break;
				}
				JSONObject json = result.getJson();
				// A failed call is reported above and opens no store.
				updateEmptyView();
				int storeYzFlag = 0;
				try {
					JSONObject storeJson = json.getJSONObject("datas");
					AccountManager2.getInstance().setSumScore(storeJson.getInt("sum_score"));
					if (!storeJson.isNull("store_yz")) {
						storeYzFlag = storeJson.getInt("store_yz");
					}

				} catch (JSONException e) {
				e.printStackTrace();
				}
				
				// store_yz equal to 1 routes to the confirm screen. Otherwise the main store is
				// saved as current; if mainStore is null, openMainStore uses whatever storeId
				// already holds.
				if(null!= mainStore && storeYzFlag == 1){
					Intent intent = buildStoreIntent(String.valueOf(mainStore.storeId));
					intent.putExtra("storeName", mainStore.storeName);
					intent.putExtra("storeower", mainStore.memberName);
					intent.setClass(AroundStoreListActivity.this, StoreConfirmActivity.class);
					startActivity(intent);
				}else{
					if(null!= mainStore){
						storeId = String.valueOf(mainStore.storeId);
						imService.setStoreId(storeId);
						imService.save();
						AccountManager2.getInstance().saveStoreInfo(mainStore);
						DatabaseHelper.closeInstance();
						DbManager.getInstance().shutdownExecutor();
					}
					openMainStore(storeId);
				}
				
				break;
			case msgStoreApply:
				handleResult(result);
				break;
			// Reply to loadAroundAd. citems gives the channel store id and name that
			// reportStoreFlow sends, and ditems are appended to loadedStores as ad stores. Failed
			// replies do not count toward loadCount.
			case msgChannelLoad:
				if (result.isSuccess()) {
				loadCount++;
				JSONObject json2 = result.getJson();
				try {
					JSONObject jsonObject = json2.getJSONObject("datas");
					if ((!jsonObject.isNull("citems"))) {
						JSONObject channelitems = jsonObject.getJSONObject("citems");
						channelStoreId = channelitems.getInt("store_id");
						channelStoreName = channelitems.getString("store_name");
					}
					if ((!jsonObject.isNull("ditems"))) {
						JSONArray items = jsonObject.getJSONArray("ditems");
						for (int i = 0; i < items.length(); i++) {
							JSONObject item = (JSONObject) items.get(i);
							StoreBean sbean = new StoreBean(item);
							loadedStores.add(sbean);
						}
						// The merge runs here only when the nearby list has already arrived.
						// Otherwise the nearby-list parse performs it later, when it raises
						// loadCount past 1.
						if(loadCount > 1){
							mergeAroundStores();
							sortStores(nearStores);
							refreshAdapters();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
				break;
			// Reply to reportAdFlow. datas.type 2 adds membership without verification and
			// continues in msgStoreApplyResult, type 1 adds it with verification and continues in
			// msgStoreConfirm, and any other type does nothing further.
			case msgStoreCheckResult:
				ApiResult result2 = (ApiResult) msg.getData().getSerializable("result");
				if(result2.isSuccess()){
					JSONObject json2 = result2.getJson();
					storeId = String.valueOf(nearStores.get(selectedNearIndex).storeId);
					int type = 0;
					try {
						JSONObject datas = json2.getJSONObject("datas");
						type = datas.getInt("type");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (type == 2) {
						new StoreMemberApi(AroundStoreListActivity.this.context,
								handler, msgStoreApplyResult, storeId)
								.addStoreMemberNoVerify();
					} else if (type == 1) {
						new StoreMemberApi(AroundStoreListActivity.this.context,
								handler, msgStoreConfirm, storeId)
								.addStoreMember();
					}
				}else{
					Toast.makeText(AroundStoreListActivity.this.context, result2.message, Toast.LENGTH_SHORT).show();
				}
				break;
			// Continues an unverified add: it sends the reminder unless ishaving is set, saves the
			// nearby store as current and opens it.
			case msgStoreApplyResult:
				if(result.isSuccess()){
					JSONObject json2 = result.getJson();
					JSONObject datas = null;
					try {
						datas = json2.getJSONObject("datas");
						if(! datas.isNull("confirm")){
							datas.getInt("confirm");
						}
						AccountManager2.getInstance().setSumScore(datas.getInt("sum_score"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					storeId = String.valueOf(nearStores.get(selectedNearIndex).storeId);
					int ishaving = 0;
					try {
					if(! datas.isNull("ishaving"))
						ishaving = datas.getInt("ishaving");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (ishaving == 0) {
					XunXinApplication.sendUnreadReminder(13, storeId,
							nearStores.get(selectedNearIndex).memberName);
					}
					
					imService.setStoreId(storeId);
					imService.save();
					
					AccountManager2.getInstance().saveStoreInfo(nearStores.get(selectedNearIndex));
					
					DatabaseHelper.closeInstance();
					DbManager.getInstance().shutdownExecutor();
					openMainStore(storeId);
				}else{
					loadingView.setVisibility(View.GONE);
					FileLogger.errorWithTag(TAG, "login error:"
							+ result.getCode() + ", desc:" + result.getDesc());
						Toast.makeText(context, result.getDesc(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Asks for a number in a ConfirmDialog. A non-empty entry is sent through requestStore(false,
	 * ...), while an empty one keeps the dialog open and shows a toast.
	 */
	private void showAddXunxinDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(context,
				"AroundStoreListActivity", 0);
		View view = LayoutInflater.from(context).inflate(R.layout.add_xunxin_view, null);
		final EditText input = (EditText)view.findViewById(R.id.xunxin_num_et);
		dialog.setContentView(view);
		dialog.setPositiveButton(
				new ConfirmDialog.OnButtonClickListener() {
					@Override
					public void onBtnClicked() {
						if (!StringUtils2.isNullOrEmptyObject(input.getText())) {
							
							loadingView.setVisibility(View.VISIBLE);
							final String storeNum = input.getText().toString().trim();
							requestStore(false,storeNum);
							dialog.dismiss();
							
						}else {
							Toast.makeText(AroundStoreListActivity.this, R.string.xxhbnwk,
									Toast.LENGTH_SHORT).show();
						}
					}
				}, R.string.queding);
		dialog.setNegativeButton(new ConfirmDialog.OnButtonClickListener() {
			@Override
			public void onBtnClicked() {
				dialog.dismiss();
			}
		}, R.string.quxiao);
		dialog.show();
		input.requestFocus();
		// Waits 100 ms after the dialog is shown, then opens the soft keyboard on the focused
		// field. The timer cancels itself on its single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				InputMethodManager imm = (InputMethodManager) input
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(input, 0);
			}
		}, 100);
	}

	/**
	 * Request code 0 comes from the search and scan screens, and request code 1 from
	 * SearchMapActivity with a picked point. Results other than RESULT_OK are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0: {
				// A returned store_id goes to checkStoreAndAdd. Without one, the "owner" extra is
				// looked up as a store through requestStore.
				storeId = data.getStringExtra("store_id");
				if (!StringUtils2.isEmptyOrNull(storeId)) {
					checkStoreAndAdd(storeId, true);
				} else {
					requestStore(false,data.getStringExtra("owner"));
				}
				break;
			}
			case 1: {
				centerLatitude = data.getDoubleExtra("latitude", 0);
				centerLongitude = data.getDoubleExtra("longitude", 0);
				// A latitude or longitude of 0 means nothing was chosen, so the map is left as it
				// is; without a map (the no-map layout) there is nothing to move.
				if(centerLatitude != 0 && centerLongitude != 0 && baiduMap != null){
					LatLng point = new LatLng(centerLatitude, centerLongitude);
					MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(point);
					baiduMap.animateMapStatus(status);
					swipeRefresh.requestDisallowInterceptTouchEvent(false);
					storeScroll.requestDisallowInterceptTouchEvent(false);
					bounceAnimation.setDuration(500);
					locationImage.startAnimation(bounceAnimation);
					locationBg.setVisibility(View.VISIBLE);
					// A new centre more than 100 away, as measured by
					// ImageUtils.calculateDistance, replaces currentLatLng and schedules a reload.
					// Removing the pending message first means rapid moves produce one reload, 2 s
					// after the last move.
					if(currentLatLng != null){
						double distance = ImageUtils.calculateDistance(currentLatLng.longitude, currentLatLng.latitude, point.longitude, point.latitude);
						if(distance > 100){
							currentLatLng = point;
							CntUtils.sLatLng = currentLatLng;
							popNum.setVisibility(View.GONE);
							popLoad.setVisibility(View.VISIBLE);
							popAnimation.start();
							handler.removeMessages(msgLocationRefresh);
							handler.sendEmptyMessageDelayed(msgLocationRefresh,2000);
						}else{
							popNum.setVisibility(View.VISIBLE);
							popLoad.setVisibility(View.GONE);
						}
					}else{
						popNum.setVisibility(View.VISIBLE);
						popLoad.setVisibility(View.GONE);
					}

				}
				break;
			}
			default:
				break;
			}
		}
	}

	
	@Override
	public void onClick(View v) {
		// Without a map, the zoom and locate buttons do nothing.
		if(baiduMap == null) return;
		// The zoom is read before the animation starts, so the expected new value, zoom+1 or
		// zoom-1, is passed on. onZoomChanged repeats no request when onMapStatusChangeFinish
		// later reports the same range.
		float zoom = baiduMap.getMapStatus().zoom;
		switch (v.getId()) {
		case R.id.btn_zoomplus:
			baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
			onZoomChanged(zoom+1);
			break;
		case R.id.btn_zoomsubtract:
			baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
			onZoomChanged(zoom-1);
			break;
		case R.id.iv_arrow:
			if(locationClient != null){
				if(!locationClient.isStarted()){
					locationClient.start();
				}
				locationClient.requestLocation();
						
			}
			Toast.makeText(context, R.string.zhengzaidingwei,Toast.LENGTH_SHORT).show();	
			break;
			
		default:
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSharedPreferences("first_pref", 0);
		
		// The no-map layout is used, so baiduMap, mapView and locationClient stay null and every
		// map-dependent path checks for null.
		noBaiduMap = true;
		setContentView(R.layout.login_storelist_activity_no_baidu);
		
		
		XunXinApplication.getInstance().startSync();
		markerImageOptions = XunXinApplication.getStoreOptions();
		imageOptions = XunXinApplication.getDelayedGoodsOptions();
		// The channel id comes from the manifest meta-data. When it is missing or empty it becomes
		// "0", which updateEmptyView and initViews treat as no channel.
		channelId = SystemUtil.getMetaData(this, "channel_id");
		channelName = AroundStoreListActivity.this.getString(R.string.shangquan);
		focusName = AroundStoreListActivity.this.getString(R.string.wodeshangjia);
		nearName = AroundStoreListActivity.this.getString(R.string.fjdsj);
		myStores = new ArrayList<StoreBean>();
		aroundStores = new ArrayList<StoreBean>();
		tagBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_tag);
		selectedTagBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_stag);
		if(StringUtils2.isEmptyOrNull(channelId)){
			channelId = "0";
		}
		context = this;
		locating = false;
		// Map or list mode is restored from the "AroundStore" preferences and applied by
		// updateViewMode after each list fill.
		mapMode = getSharedPreferences("AroundStore", 0).getBoolean("ismap", false);
		// The ad-store request is sent before the views exist. Its reply arrives later through
		// msgChannelLoad, after onCreate has finished.
		new NearAdApi(context, handler, msgChannelLoad, getStoreId()).loadAroundAd();
		swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
		swipeRefresh.setOnRefreshListener(this);
    	swipeRefresh.setColorScheme(R.color.orange,R.color.red,R.color.green,R.color.blue);
        swipeRefresh.setRefreshing(false);
       
        RelativeLayout searchRl = (RelativeLayout)findViewById(R.id.search_rl);
        searchRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent searchIntent = buildStoreIntentFor(context,
						SearchMapActivity.class);
				// Request code 1 routes the picked point back into onActivityResult, which
				// recentres the map.
				startActivityForResult(searchIntent, 1);
			}
		});
        
		zoomInButton = (Button) findViewById(R.id.btn_zoomplus);
		zoomInButton.setOnClickListener(this);
		zoomOutButton = (Button)findViewById(R.id.btn_zoomsubtract);
		zoomOutButton.setOnClickListener(this);
		arrowImage = (ImageView)findViewById(R.id.iv_arrow);
		arrowImage.setOnClickListener(this);
		locationImage = (ImageView) findViewById(R.id.mlocation);
		locationBg = (RelativeLayout) findViewById(R.id.location_bg);
		popNum = (TextView) findViewById(R.id.pop_num);
		popLoad = (RelativeLayout) findViewById(R.id.pop_load);
		popLoadImage = (ImageView) findViewById(R.id.pop_loadimg);
		// The loading image's background must be an AnimationDrawable, because it is cast here and
		// started while a reload is pending.
		popAnimation = (AnimationDrawable) popLoadImage.getBackground();
		
		
	    if(noBaiduMap){
	    	// The message is only queued, so loadStores runs after onCreate returns and after
	    	// context has been set.
	    	handler.sendEmptyMessage(msgLocationRefresh);
	    }else{
	    	mapView = (MapView) findViewById(R.id.store_bmapView);
	    	baiduMap = mapView.getMap();
			mapView.showZoomControls(false);
			baiduMap.setMyLocationEnabled(true);
			baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(18));
			baiduMap.setOnMarkerClickListener(this);
			
			
			
			locationClient =new LocationClient(this);
			
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			locationClient.setLocOption(option);
			locationClient.registerLocationListener(new BDLocationListener(){
				@Override
				public void onReceiveLocation(BDLocation location) {
					if(baiduMap == null) return;
					if (location != null){
						locating = false;
						currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
						CntUtils.sLatLng = currentLatLng;
						if(imService != null){
							try {
								latitude = location.getLatitude();
								longitude = location.getLongitude();
								// Coordinates of exactly 0 are not saved to imService, which keeps
								// the last good position as the fallback that parseStoreData and
								// handleResult use.
								if (latitude != 0 && longitude != 0) {
									imService.setLatitude(latitude);
									imService.setLongitude(longitude);
									imService.save();
								}
							} catch (Exception e) {
								
							}
						}
						locationData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        .direction(100).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
						baiduMap.setMyLocationData(locationData);
							MapStatusUpdate locationZoom = MapStatusUpdateFactory.
									newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
							baiduMap.animateMapStatus(locationZoom);					
						// Every location fix reloads the stores around it.
						loadStores();
					}
				}
			});
			CntUtils.sLatLng = currentLatLng;
			// A position kept from an earlier instance is used at once. Otherwise a fix is
			// requested and a reload is queued for 2 s later, which queries by distance only if
			// the fix has arrived by then.
			if (currentLatLng != null) {
				MapStatusUpdate locationZoom = MapStatusUpdateFactory
						.newLatLng(currentLatLng);
				baiduMap.animateMapStatus(locationZoom);
				handler.sendEmptyMessage(msgLocationRefresh);
			}else{
				locationClient.start();
				locationClient.requestLocation();
				handler.sendEmptyMessageDelayed(msgLocationRefresh,2000);
			}
	    }
        // Notice broadcasts reload the followed stores; the receiver is unregistered in onDestroy.
        IntentFilter recvFilter = new IntentFilter();
		recvFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.arrive");
        recvFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.read");
        registerReceiver(noticeReceiver, recvFilter);
		comeInType = this.getIntent().getIntExtra("comein_type", 0);
		titleBar = getHelper();
		// Entry type 1 adds a back button that simply finishes this screen.
		if(comeInType == 1){
			titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}
		
		// initViews must run before LoadStoresTask, because the task adds to channelStores and its
		// onPostExecute uses the adapters and views that initViews creates.
		initViews();
		new LoadStoresTask().execute(0);
	}
	
	
	/**
	 * On either notice action, shows the loading view and reloads the followed stores; the reply
	 * goes through msgStoresLoaded and parseStoreData.
	 */
	private BroadcastReceiver noticeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			AroundStoreListActivity.this.loadingView.setVisibility(View.VISIBLE);
			new StoreService(AroundStoreListActivity.this.context,
					handler, msgStoresLoaded)
					.loadMyStores(channelId);
		}
	};

	@Override
	protected void onDestroy() {	
		// Pending replies and the delayed reload are dropped first, so no handler code runs
		// against views being torn down.
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(noticeReceiver);
		if(locationClient != null){
			locationClient.stop();
			locationClient = null;
		}
		
		for(int i = 0;i<markers.size();i++){
			Marker marker = markers.get(i);
			if(marker != null){
				marker.remove();
			}
		}
		if(mapBeans != null){
			mapBeans.clear();
		}
		if(baiduMap != null){
			baiduMap.clear();
			baiduMap.setMyLocationEnabled(false);
		}
		if(!noBaiduMap){
			mapView.onDestroy();
			mapView = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		for(int i = 0;i<markers.size();i++){
			Marker mar = markers.get(i);
			if(mar != null && marker == mar){
				Bundle extraInfo = marker.getExtraInfo();
				ItemInfo2 mapBean = (ItemInfo2) extraInfo.getSerializable("Mapbean");
				handleMarkerClick(mapBean);
				break;
			}
		}
		return true;
	}

	// Shows a chooser when several stores lie close to the clicked marker
	private void handleMarkerClick(final ItemInfo2 mapBean){
		Context context2 = new ContextThemeWrapper(context,
				R.style.AppBaseTheme);
		 // The box spans ±0.002 degrees around the clicked store, with getOriginalPrice holding
		 // longitude and getPrice latitude. For a click at lon 116.400, lat 39.900, a store at
		 // 116.401, 39.9015 is inside and one at 116.403 is not.
		 nearbyBeans = new ArrayList<ItemInfo2>(); 
		double maxLon = mapBean.getOriginalPrice()+0.002;
		double minLon = mapBean.getOriginalPrice()-0.002;
		double maxLat = mapBean.getPrice()+0.002;
		double minLat = mapBean.getPrice()-0.002;
		nearbyBeans.clear();
		for(int i = 0;i<mapBeans.size();i++){
			ItemInfo2 bean = mapBeans.get(i);
			if(bean.getOriginalPrice()>minLon && bean.getOriginalPrice()<maxLon
					&& bean.getPrice() >minLat && bean.getPrice()<maxLat && !nearbyBeans.contains(bean)){
				nearbyBeans.add(bean);
			}
		}
		// The clicked store falls in its own box, so a lone store gives a size of 1 and opens
		// directly. Two or more close stores, or more than 100 map stores in all, show the
		// chooser.
		if(nearbyBeans.size()>1 || mapBeans.size() > LIMIT_100){
			LayoutInflater inflater = LayoutInflater.from(context);
			View layout = inflater.inflate(R.layout.nearstore_dialog, null);
			TextView titleText = (TextView) layout.findViewById(R.id.tv_title);
			titleText.setText(getResources().getString(R.string.choose_biz) + "(" + nearbyBeans.size() + ")");
			ListView listView = (ListView)layout.findViewById(R.id.tv_list);
			NearStoreAdapter adapter = new NearStoreAdapter(context, nearbyBeans, markerImageOptions);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// getType holds the store id, as set in MapMarkerTask. Only ad stores in
					// nearStores are found; any other store goes through checkStoreAndAdd.
					int storeId = nearbyBeans.get(position).getType();
					StoreBean store = findStoreById(storeId);
					if(store == null){
						checkStoreAndAdd(String.valueOf(storeId), true);
					}else {
						reportStoreFlow(store, 2);
					}
				}
			});
			new AlertDialog.Builder(context2).setView(layout).show();	
			return ;
		}
		int storeId = mapBean.getType();
		StoreBean store = findStoreById(storeId);
		if(store == null ){
			checkStoreAndAdd(String.valueOf(storeId), true);
		}else{
			reportStoreFlow(store, 2);
		}
	}
	

	@Override
	protected void onPause() {
		if(!noBaiduMap){
			mapView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onRefresh() {
		if(NetworkUtils.isNetworkAvailable(this)){
			if (!refreshing) {
				loadCount = 0;
				refreshing = true;
				new NearAdApi(context, handler, msgChannelLoad, getStoreId()).loadAroundAd();
				new StoreService(context,handler,msgStoresLoaded).
				loadMyStores(channelId);
				if(locationClient != null){
					if(!locationClient.isStarted()){
						locationClient.start();
					}
					locationClient.requestLocation();
				}
			}
		}else{
			refreshing = false;
			swipeRefresh.setRefreshing(refreshing);
		}
	}

	@Override
	protected void onResume() {
		if(!noBaiduMap){
			mapView.onResume();
		}
		super.onResume();
	}
	
	/**
	 * doInBackground turns storeList into mapBeans, and onPostExecute removes the old markers and
	 * calls drawMarkers. The draw methods share mapBeans, markers and loadedMarkers with the
	 * activity.
	 */
	public class MapMarkerTask extends AsyncTask<Void, Void, Void>{
		/**
		 * Chooses code 0 (pictures with names), 1 (plain tags) or 2 and 3 (selected-style tags)
		 * from zoomLevel and the number of nearby stores. The zoom comparisons are exact, so only
		 * whole levels 13 to 16 can give pictures under range 1. For example, zoom 15 with 40
		 * stores gives pictures, 60 stores gives tags, and zoom 14.5 always gives tags.
		 */
		synchronized private void drawMarkers() {
			try {
				if(baiduMap == null) return;
				float zoom = baiduMap.getMapStatus().zoom;
				int code = 0;
				if(zoomLevel == 0){
					if(nearStores.size() > LIMIT_100){
						code = 1;
					}
				} else if (zoomLevel == 1) {
					if (zoom == 16) {
						if (nearStores.size() > LIMIT_70) {
							code = 1;
						}
					} else if (zoom == 15) {
						if (nearStores.size() > LIMIT_50) {
							code = 1;
						}
					} else if (zoom == 14) {
						if (nearStores.size() > LIMIT_30) {
							code = 1;
						}
					} else if(zoom ==13) {
						if (nearStores.size() > LIMIT_10) {
							code = 1;
						}
					}else {
						code = 1;
					}
				}else if (zoomLevel == 2) {
					code = 2;
				}else if (zoomLevel == 3) {
					code = 3;
				}
				if(code == 0){
					loadTagImages();
				}else if (code == 1) {
					drawMarkersWithIcon(tagBitmap);
				}else if (code == 2) {
					drawMarkersWithIcon(selectedTagBitmap);
				}else if (code == 3) {
					drawMarkersWithIcon(selectedTagBitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Inflates a name-and-icon view for each bean and loads its picture. Each of the three
		 * callbacks counts one load, and the one that makes the count equal mapBeans.size() draws
		 * all markers at once. With no beans, no callback fires and nothing is drawn.
		 */
		synchronized private void loadTagImages() {
			loadedMarkers = 0;
			for (int i = 0; i < mapBeans.size(); i++) {
				final ItemInfo2 info = mapBeans.get(i);
				info.itemView = LayoutInflater.from(AroundStoreListActivity.this.context).
						inflate(R.layout.maptag, null);
				info.titleTv = (TextView) info.itemView.findViewById(R.id.mapname);
				info.iconIv = (ImageView) info.itemView.findViewById(R.id.mapicon);
				info.titleTv.setText(info.getTitle());
				ImageLoader.getInstance().displayImage(
						info.getCode(),
						info.iconIv, markerImageOptions,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								loadedMarkers++;
								if (loadedMarkers == mapBeans.size()) {
									drawBitmapMarkers();
								}
							}
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								loadedMarkers++;
								if (loadedMarkers == mapBeans.size()) {
									drawBitmapMarkers();
								}
							}
							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								loadedMarkers++;
								if (loadedMarkers == mapBeans.size()) {
									drawBitmapMarkers();
								}
							}
						});
			}
		}
		
		/**
		 * Clears the markers list and adds one overlay per bean, up to LIMIT_1000, all sharing one
		 * icon. The anchor (0.5, 1.0) puts the bottom centre of the tag on the store's point.
		 */
		synchronized private void drawMarkersWithIcon(Bitmap bitmap){
			try{
				if(baiduMap == null) return;
				markers.clear();
				BitmapDescriptor originalIcon = BitmapDescriptorFactory.fromBitmap(bitmap);
				for (int i = 0; i < mapBeans.size() && i < LIMIT_1000; i++) {
					ItemInfo2 bean =mapBeans.get(i);		
					LatLng point = new LatLng(bean.getPrice(),bean.getOriginalPrice());			
					MarkerOptions options = null;
					Overlay mMarker = null;
					if(originalIcon != null){
						options = new MarkerOptions()
					    .position(point)
					    .anchor((float) 0.5, (float) 1.0)
					    .icon(originalIcon);
						mMarker = baiduMap.addOverlay(options);
						Bundle bundle = new Bundle();
						bundle.putSerializable("Mapbean", bean);
						mMarker.setExtraInfo(bundle);
						markers.add((Marker) mMarker);
					}	
					
	    		}	
			} catch (Exception e) {
				Toast.makeText(AroundStoreListActivity.this.context, R.string.ncbudtjzbq,
						Toast.LENGTH_SHORT).show();
		    }
			
		}
		
		/**
		 * Renders each bean's inflated view to a bitmap and adds it as a marker. Beans without a
		 * view or a bitmap are skipped, and the anchor (0.2, 0.9) sets the point near the lower
		 * left of the picture.
		 */
		synchronized public void drawBitmapMarkers(){
			try{
				if(baiduMap == null) return;
				for (int i = 0; i < mapBeans.size(); i++) {
					ItemInfo2 bean =mapBeans.get(i);		
					LatLng point = new LatLng(bean.getPrice(),bean.getOriginalPrice());			
					MarkerOptions options = null;
					Overlay mMarker = null;
					
					if(bean.itemView != null){
						Bitmap bitmap = BitmapUtil.convertViewToBitmap(context, bean.itemView);
						if(bitmap!=null){
							BitmapDescriptor originalIcon = BitmapDescriptorFactory.fromBitmap(bitmap);
							if(originalIcon != null){
								options = new MarkerOptions()
							    .position(point)
							    .anchor((float) 0.2, (float) 0.9)
							    .icon(originalIcon);
								mMarker = baiduMap.addOverlay(options);
								Bundle bundle = new Bundle();
								bundle.putSerializable("Mapbean", bean);
								mMarker.setExtraInfo(bundle);
								markers.add((Marker) mMarker);
							}	
						}
					}
				}	
			} catch (Exception e) {
				Toast.makeText(AroundStoreListActivity.this.context, R.string.ncbudtjzbq,
						Toast.LENGTH_SHORT).show();
		    }
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Sets loading and refills mapBeans from storeList. Latitude goes into price,
			// longitude into original price and the store id into type, and the marker code reads
			// them back from there.
			synchronized (nearStores) { 
				loading = true;
				mapBeans.clear();
				for (int i = 0; i < storeList.size(); i++) {
					StoreBean bean =storeList.get(i);		
					ItemInfo2 info = new ItemInfo2();
					info.setType(bean.storeId);
					info.setTitle(bean.storeName);
					// A label equal to the text "null" leaves the code unset, so no picture URL is
					// loaded for that store.
					if(!bean.storeLabel.equals("null")){
						info.setCode(bean.storeLabel);
					}
					info.setPrice(bean.latitude);
					info.setOriginalPrice(bean.longitude);
					mapBeans.add(info);
	    		}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The old overlays are removed before drawing, because the picture path adds to
			// markers without clearing it.
			for (int i = 0; i < markers.size(); i++) {
				Marker mMarker = markers.get(i);
				if (mMarker != null) {
					mMarker.remove();
				}
			}
			drawMarkers();
			if (storeCount < storeList.size()) {
				storeCount = storeList.size();
			}
			popNum.setText(storeCount + getString(R.string.jia));
			popNum.setVisibility(View.VISIBLE);
			popLoad.setVisibility(View.GONE);
		}
			
		}
	
	
	/**
	 * In map mode, pull-to-refresh is disabled and a new marker task replaces any running one.
	 * List mode only swaps the layouts and the title button.
	 */
	private void updateViewMode() {
		if (mapMode) {
			swipeRefresh.setEnabled(false);
			listLayout.setVisibility(View.GONE);
			mapLayout.setVisibility(View.VISIBLE);
			titleBar.setRightBtnBackground(R.drawable.sales_title_list);
			if(mapTask !=null){
				mapTask.cancel(true);
			}
			mapTask = new MapMarkerTask();
			mapTask.execute();
			
		} else {
			swipeRefresh.setEnabled(true);
			listLayout.setVisibility(View.VISIBLE);
			mapLayout.setVisibility(View.GONE);
			titleBar.setRightBtnBackground(R.drawable.storelist_map);
		}
	}
	
	/**
	 * Maps the map zoom to the same range code as onZoomChanged; with no map, zoom stays 0 and the
	 * code becomes 3. With a known point it queries by distance, and otherwise it loads the
	 * followed stores.
	 */
	private void loadStores(){
		float zoom = 0f;
		int zL = 0;
		if(baiduMap != null){
			zoom = baiduMap.getMapStatus().zoom;
		}
		// Map zoom level to the range code expected by the store service
		if(zoom > 12 && zoom <= 16){
			zL = 1;
		}else if(zoom > 9 && zoom <= 12){
			zL = 2;
		}else if(zoom <=9){
			zL = 3;
		}
		// In map mode with a point, the request is always sent. Outside that mode, locating blocks
		// repeat requests until the location listener clears it.
		if(mapMode && currentLatLng != null){
			requestTime = System.currentTimeMillis();
			StoreService service = new StoreService(context,
					handler, msgStoresLoaded);
			service.loadStoresByDistance(channelId, currentLatLng.longitude, currentLatLng.latitude, zL);
		}else{

			if (!locating) {
				locating = true;
				requestTime = System.currentTimeMillis();
				StoreService service = new StoreService(context,
						handler, msgStoresLoaded);
				if(currentLatLng != null){
					service.loadStoresByDistance(channelId, currentLatLng.longitude, currentLatLng.latitude, zL);
				}else{
					service.loadMyStores(channelId);
				}
			}
		}
		loading = false;
	}
	
	/**
	 * Folds ad stores into nearStores. An ad store already listed only has its adId copied over. A
	 * new one is added with a distance from the centre unless the user follows it or it is the
	 * main store. A store repeated in loadedStores is added once, because after the first add the
	 * inner search finds it.
	 */
	protected void mergeAroundStores() {
		for(int i=0; i<loadedStores.size(); i++){
			boolean exists = false;
			
			for(int j=0; j<nearStores.size(); j++){
				if(loadedStores.get(i).storeId==nearStores.get(j).storeId){
					exists = true;
					nearStores.get(j).adId = loadedStores.get(i).adId;
					break;
				}
			}
			
			if(!exists){
				StoreBean s = loadedStores.get(i);
				boolean inMyStores = false;
				for(int j=0; j<storeList.size(); j++){
					if(s.storeId==storeList.get(j).storeId){
						inMyStores = true;
						break;
					}
				}
				
				if(!inMyStores){
					s.distance = (int)distance(s.longitude,s.latitude,centerLongitude,centerLatitude);
					if (s.storeId != mainStoreId){
						nearStores.add(s);
					}
				}
			}
		}
	}
	
	
	/**
	 * The empty layout appears only when the visible lists are empty and no channel is set
	 * (channelId empty or "0"); the nearby list counts only while it is shown.
	 */
	public void updateEmptyView() {
		if (nearStoreListView.getVisibility() == View.VISIBLE) {
			if ((storeList == null || storeList.size() == 0)
					&& (nearStores == null || nearStores.size() == 0)
					&& (StringUtils2.isEmptyOrNull(channelId)||channelId.equals("0"))) {
				emptyLayout.setVisibility(View.VISIBLE);
			} else {
				emptyLayout.setVisibility(View.GONE);
			}
		} else {
			if ((storeList == null || storeList.size() == 0)&& (StringUtils2.isEmptyOrNull(channelId)||channelId.equals("0"))) {
				emptyLayout.setVisibility(View.VISIBLE);
			} else {
				emptyLayout.setVisibility(View.GONE);
			}
		}
	}
	
	
	public void refreshAdapters() {
		// The nearby section is shown again here unless the channel closed it, since a reload may
		// follow an earlier hide.
		if(closeNear == 0){
			nearLayout.setVisibility(View.VISIBLE);
			nearView.setVisibility(View.VISIBLE);
			nearViewTop.setVisibility(View.VISIBLE);
			nearStoreListView.setVisibility(View.VISIBLE);
		}
		
		if (loadedFlag == 1) {
			updateEmptyView();
		}
		storeAdapter.setStores(storeList);
		nearAdapter.setStores(nearStores);
		// The adapters are set again on each refresh, and setListHeight then sizes each list for
		// its new row count.
		storeListView.setAdapter(storeAdapter);
		nearStoreListView.setAdapter(nearAdapter);
		storeAdapter.notifyDataSetChanged();
		nearAdapter.notifyDataSetChanged();
		setListHeight(storeListView);
		setListHeight(nearStoreListView);
		storeNumText.setText(focusName + "(" + storeList.size() + ")");
		if(storeCount < nearStores.size()){
			storeCount = nearStores.size();
		}
		aroundStoresText.setText(nearName + "(" + storeCount + ")");
		getHelper().setTitleText(channelName);
		// The main store panel is shown only when a main store with a non-zero id was found. Its
		// picture is loaded at 90×90 dp, or a default image is used when it has no label.
		if(!StringUtils2.isEmptyOrNull(channelId)){
			if(null!= mainStore && mainStore.storeId != 0){
				mainStoreLayout.setVisibility(View.VISIBLE);
				String storeImage = mainStore.storeLabel;
				if(storeImage != null && !storeImage.equals("")){
					Utils.loadImageOnWHdp(context,storeImage, mainStoreImage,
							imageOptions, 90, 90);
				}else{			
					mainStoreImage.setImageResource(R.drawable.commom_goods);
				}
				mainStoreName.setText(mainStore.storeName);
			}
		}	
	}
	
	/**
	 * Closes every other activity, fetches the store data, then starts the chain list when the
	 * channel type is 4, the base store screen when the channel type is 2 with store type 0, and
	 * MainActivity otherwise, before finishing itself.
	 */
	private void openMainStore(String storeId) {
		XunXinApplication.getInstance().finishActivitiesExcept(AroundStoreListActivity.class);
		StoreInfoTask storeinfotask = new StoreInfoTask(
				AroundStoreListActivity.this, null, 0, storeId);
		storeinfotask.getStoreData();
		if (AccountManager2.getInstance().getChannelType() == 4) {
			Intent intent = null;
			intent = buildStoreIntent(storeId);
			intent.setClass(AroundStoreListActivity.this, ChainStoreListActivity.class);
			AroundStoreListActivity.this.startActivity(intent);
		} else if (AccountManager2.getInstance().getChannelType() == 2&&AccountManager2.getInstance().getStoreType()==0) {
			Intent intent = null;
			intent = buildStoreIntent(storeId);
			intent.setClass(AroundStoreListActivity.this, MainBaseStoreActivity.class);
			AroundStoreListActivity.this.startActivity(intent);
		} else {
			UserSession.getInstance().putInt("comeType", 1);
			Intent intent = null;
			intent = buildStoreIntent(storeId);
			intent.setClass(AroundStoreListActivity.this, MainActivity.class);
			AroundStoreListActivity.this.startActivity(intent);
		}
		AroundStoreListActivity.this.finish();
	}
	
	/**
	 * Reports a click on an ad store; adId must parse as an integer or Integer.valueOf throws. The
	 * reply comes to msgStoreCheckResult, which uses selectedNearIndex, so callers set it first.
	 */
	protected void reportStoreFlow(StoreBean store,int reportType){
		new NearAdApi(context, handler, msgStoreCheckResult, getStoreId()).
    	reportAdFlow(Integer.valueOf(store.adId),store.storeId,store.storeName,channelStoreId,channelStoreName,
    			CntimFacade.getInstance().getSessionFlag(),CntimFacade.getInstance().getSessionAlias(),reportType,2,XunXinApplication.isEmulator);
	}
	
	

	/**
	 * Gives the list an explicit height of 65 dp per row plus dividers, so every row shows at
	 * once. For example, if 65 dp is 130 px and the divider 1 px, four rows give 4×130 + 3×1 =
	 * 523. The adapter must be a StoreListAdapter2, and the method returns early when none is set.
	 */
	public void setListHeight(ListView listView) {
		StoreListAdapter2 adapter = (StoreListAdapter2) listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = SystemUtil.dpToPx(context, 65)
				* adapter.getCount();

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	
	private List<StoreBean> storeList = null;
	private List<StoreBean> nearStores = null;
	private List<StoreBean> myStores = null;
	private List<StoreBean> aroundStores = null;
	private List<StoreBean> loadedStores = new ArrayList<StoreBean>();
	private List<StoreBean> channelStores = null;
	
	/**
	 * Searches only nearStores entries with an adId. A match also sets selectedNearIndex, which
	 * the later msgStoreCheckResult reply reads.
	 */
	private StoreBean findStoreById(int pStoreId){
		for (int i = 0; i < nearStores.size(); i++) {
			if (!StringUtils2.isEmptyOrNull(nearStores.get(i).adId) ){
				if(pStoreId == nearStores.get(i).storeId){
					selectedNearIndex = i;
					return nearStores.get(i);
				}
			} 
		}
		return null;
	}
	
	/**
	 * If the store id is already in storeList, asks whether to enter it and then opens it, its
	 * confirm screen or its detail screen, depending on audit and verification flags. Otherwise
	 * the store is requested from the server with ischeck true.
	 */
	private void checkStoreAndAdd(final String storeId,boolean detection){
		boolean checked = false;
		for (int i = 0; i < storeList.size(); i++) {
			String sroreId = String.valueOf(storeList.get(i).storeId);
			if(sroreId.equalsIgnoreCase(storeId)){
				selectedStore = storeList.get(i);
				checked = true;
				break;
			}
		}
		if(checked){
			final ConfirmDialog dialog = new ConfirmDialog(this,
					"AroundStoreListActivity", 2);
			dialog.setMessage(selectedStore.storeName+getString(R.string.yczsfljjr));
			dialog.setDetail("");
			dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {

				@Override
				public void onBtnClicked() {
					dialog.dismiss();
					if(selectedStore != null){
						if(selectedStore.auditState == 1){
							if (selectedStore.storeYz == 1 && selectedStore.confirm == 1) {
								Toast.makeText(context,
										R.string.sjhwtgndyzqq, Toast.LENGTH_LONG).show();
								Intent intent = buildStoreIntent(String
										.valueOf(selectedStore.storeId));
								intent.putExtra("storeName", selectedStore.storeName);
								intent.putExtra("storeower",
										selectedStore.memberName);
								intent.setClass(AroundStoreListActivity.this,
										StoreConfirmActivity.class);
								AroundStoreListActivity.this.context
										.startActivity(intent);
							} else {
								loadingView.setVisibility(View.VISIBLE);
								imService.setStoreId(storeId);
								imService.save();
								AccountManager2.getInstance().saveStoreInfoSubset(selectedStore);
								DatabaseHelper.closeInstance();
								DbManager.getInstance().shutdownExecutor();
								openMainStore(storeId);
							}
						}else{
							Intent intent = buildStoreIntent(String
									.valueOf(selectedStore.storeId));
							intent.setClass(AroundStoreListActivity.this,
									MainStoreActivity.class);
							intent.putExtra("isadd", true);
							AroundStoreListActivity.this
									.startActivity(intent);
						}
					}
				}
			}, R.string.yes);
			dialog.setNegativeButton(new ConfirmDialog.OnButtonClickListener() {
						
				@Override
				public void onBtnClicked() {
					dialog.dismiss();
				}
			}, R.string.no);
			dialog.show();
		} else {
			listType = 1;
			requestStore(true, storeId);
		}
	}
	
	/**
	 * Only an empty-string adId counts as no ad, so a null adId sorts with the ad stores. Ad
	 * stores come before the rest, and each group is ordered by increasing distance.
	 */
	public class DistanceComparator implements Comparator<StoreBean> {
		@Override
		public int compare(StoreBean arg1, StoreBean arg2) {
			if(!"".equals(arg1.adId) && !"".equals(arg2.adId)){
				return arg1.distance - arg2.distance;
			} else if ("".equals(arg1.adId) && !"".equals(arg2.adId)) {
				return 1;
			} else if (!"".equals(arg1.adId) && "".equals(arg2.adId)) {
				return -1;
			} else if ("".equals(arg1.adId) && "".equals(arg2.adId)) {
				return arg1.distance - arg2.distance;
			}
			return 0;
		}
	}
	
	public void sortStores(List<StoreBean> storeList) {
		Collections.sort(storeList, new DistanceComparator());

	}
	
	/**
	 * Treats degree differences as flat, shrinking longitude by the cosine of the latitude and
	 * scaling by 3 600 000 / 32.87 ≈ 109 522 per degree. A 0.001° latitude step gives about 109.5,
	 * which callers truncate to 109.
	 */
	public static double distance(double longitude, double latitude,
			double preLongitude, double preLatitude) {
		double cos = Math.cos(Math.toRadians(latitude));
		double dLon = longitude - preLongitude;
		double dLat = preLatitude - latitude;
		return Math.sqrt(dLon * dLon * (cos * cos) + dLat * dLat) / 32.87 * 3600 * 1000;
    }
	
	/**
	 * With ischeck true, storeName is sent as the store id to addSelfAsScannedMember and the reply
	 * comes to msgStoreLogin. With false, it goes to addSousouMember along with the current
	 * storeId field and the reply comes to msgStoreApply; both replies end in handleResult.
	 */
	public void requestStore(boolean ischeck,String storeName) {
			loadingView.setVisibility(View.VISIBLE);
			if(ischeck){
				new StoreMemberApi(AroundStoreListActivity.this.context,
						handler, msgStoreLogin,storeName).addSelfAsScannedMember();
			}else{
				new StoreMemberApi(AroundStoreListActivity.this.context,handler,msgStoreApply,storeId).addSousouMember(storeName);
			}
		}
	
	/**
	 * Returns false when the call failed, the reply holds no store, or a confirm dialog for an already followed store is
	 * shown, and true otherwise. The handler ignores the value.
	 */
	public boolean handleResult(ApiResult result){
		loadingView.setVisibility(View.GONE);
		if(result.isSuccess()){
			loading = false;
			JSONObject json = result.getJson();
			Double longi = 0.0;
			Double lati = 0.0;
			// Distance is measured from the last fix, or from the position saved in imService when
			// no fix has been received in this instance.
			if(latitude != 0 && longitude != 0){
				longi = longitude;
				lati = latitude;
			}else{
				longi = imService.getLongitude();
				lati = imService.getLatitude();
			}
			JSONObject json2= null;
			int storeYzFlag = 0;
			selectedStore = null;
		 	try {
		 		if(!json.isNull("datas")){
		 			json2 = json.getJSONObject("datas");
			 		if(!json2.isNull("store")){
			 			JSONArray jsonPost = json2.getJSONArray("store");	
						// Only the first entry of the "store" array is used; an empty array
						// throws, and the resulting JSONException leaves selectedStore null.
						JSONObject jsonObject = (JSONObject)jsonPost.get(0);
						selectedStore = new StoreBean(jsonObject);
						selectedStore.distance = (int)distance(selectedStore.longitude,selectedStore.latitude,longi,lati);
						if(!jsonObject.isNull("store_yz"))
							storeYzFlag = jsonObject.getInt("store_yz");
					}
		 		}
			} catch (JSONException e) {
				e.printStackTrace();
			}	
			if(selectedStore == null){
				Toast.makeText(context, R.string.bdczyc,
						Toast.LENGTH_SHORT).show();
				return false;
			}
			int containsFlag = 0;
			// A store the user already follows is replaced by the list's own instance, so its
			// local flags and counts are used.
			if(storeList!=null){
				for (int i = 0; i < storeList.size(); i++) {
					if(storeList.get(i).storeId == selectedStore.storeId){
						selectedStore = storeList.get(i);
						containsFlag = 1;
						break;
					}
				}
			}
			
			if(selectedStore.auditState == 1){	
				if(containsFlag == 1){
					final ConfirmDialog dialog = new ConfirmDialog(this,
							"AroundStoreListActivity", 2);
					dialog.setMessage(selectedStore.storeName+getString(R.string.yczsfljjr));
					dialog.setDetail("");
					dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {

						@Override
						public void onBtnClicked() {
							if(selectedStore != null){
								dialog.dismiss();
								if (selectedStore.storeYz == 1 && selectedStore.confirm == 1) {
									Toast.makeText(context,
											R.string.sjhwtgndyzqq, Toast.LENGTH_LONG).show();
									Intent intent = buildStoreIntent(String
											.valueOf(selectedStore.storeId));
									intent.putExtra("storeName", selectedStore.storeName);
									intent.putExtra("storeower",
											selectedStore.memberName);
									intent.setClass(AroundStoreListActivity.this,
											StoreConfirmActivity.class);
									AroundStoreListActivity.this.context
											.startActivity(intent);
								} else {
									loadingView.setVisibility(View.VISIBLE);
									storeId = String.valueOf(selectedStore.storeId);
									imService.setStoreId(storeId);
									imService.save();
									AccountManager2.getInstance().saveStoreInfo(selectedStore);
									DatabaseHelper.closeInstance();
									DbManager.getInstance().shutdownExecutor();
									openMainStore(storeId);
								}
							}
						}
					}, R.string.yes);
					dialog.setNegativeButton(new ConfirmDialog.OnButtonClickListener() {
								
						@Override
						public void onBtnClicked() {
						}
					}, R.string.no);
					dialog.show();
					return false;
					
				}else if(storeYzFlag == 1){
						Intent intent = buildStoreIntent(String.valueOf(selectedStore.storeId));
						intent.putExtra("storeName", selectedStore.storeName);
						intent.putExtra("storeower", selectedStore.memberName);
						intent.setClass(this, StoreConfirmActivity.class);
						startActivity(intent);
						return true;				
				}else{
						XunXinApplication.sendUnreadReminder(13, String.valueOf(selectedStore.storeId),
								selectedStore.memberName);
						final ConfirmDialog dialog = new ConfirmDialog(this,
								"AroundStoreListActivity", 2);
						dialog.setMessage(getString(R.string.ycgtj)+selectedStore.storeName+getString(R.string.sfljjr));
						dialog.setDetail("");
						dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {

							@Override
							public void onBtnClicked() {
								if(selectedStore != null){
									dialog.dismiss();
									loadingView.setVisibility(View.VISIBLE);
									storeId = String.valueOf(selectedStore.storeId);
									imService.setStoreId(storeId);
									imService.save();
									AccountManager2.getInstance().saveStoreInfoSubset(selectedStore);
									DatabaseHelper.closeInstance();
									DbManager.getInstance().shutdownExecutor();
									openMainStore(storeId);
								}
							}
						}, R.string.yes);
						dialog.setNegativeButton(new ConfirmDialog.OnButtonClickListener() {
							
							@Override
							public void onBtnClicked() {
								if(nearStores != null){
									for (int i = 0; i < nearStores.size(); i++) {
										if (nearStores.get(i).storeId == selectedStore.storeId) {
											nearStores.remove(i);
										}
									}
								}
								storeList.add(selectedStore);
								sortStores(storeList);
								storeAdapter.setStores(storeList);
								nearAdapter.setStores(nearStores);
								storeNumText.setText(focusName + "(" + storeList.size() + ")");
								if(storeCount < nearStores.size()){
									storeCount = nearStores.size();
								}
								aroundStoresText.setText(nearName + "(" + storeCount + ")");
								storeAdapter.notifyDataSetChanged();
								nearAdapter.notifyDataSetChanged();
								setListHeight(storeListView);
								setListHeight(nearStoreListView);
								loadingView.setVisibility(View.GONE);
								updateEmptyView();
							}
						}, R.string.no);
						dialog.show();
						
				}
			}else{
				Intent intent = buildStoreIntent(String
						.valueOf(selectedStore.storeId));
				intent.setClass(AroundStoreListActivity.this,
						MainStoreActivity.class);
				intent.putExtra("isadd", true);
				AroundStoreListActivity.this
						.startActivity(intent);
			}
			
			return true;
		}else{
			FileLogger.errorWithTag(TAG, "login error:"
					+ result.getCode() + ", desc:" + result.getDesc());
				Toast.makeText(context, result.getDesc(),
					Toast.LENGTH_LONG).show();
			return false;
		}				
	}
	
	/**
	 * Rebuilds storeList and nearStores as new lists from one store reply, picks the main store,
	 * counts orders per store, then refreshes the views and applies the view mode. A JSONException
	 * stops the parse at the failing field, and no refresh is run.
	 */
	public void parseStoreData(JSONObject storeInfo) {
		try {
			JSONArray storeJson = null;
			if (!storeInfo.isNull("storecount")) {
				storeCount = storeInfo.getInt("storecount");
			}
			// The centre for all distances is the last fix, falling back to the position saved in
			// imService.
			if(latitude != 0 && longitude != 0){
				centerLongitude = longitude;
				centerLatitude = latitude;
			}else{
				centerLongitude = imService.getLongitude();
				centerLatitude = imService.getLatitude();
			}
			if (!storeInfo.isNull("channelinfo")) {
				storeJson = storeInfo.getJSONArray("channelinfo");
				if (storeJson.length() > 0) {

					JSONObject store = (JSONObject) storeJson.get(0);
					channelName = store.getString("channel_name");
					focusName = store.getString("channel_focusname");
					nearName = store.getString("channer_nearname");
					closeNear = store.getInt("isclose_near");
					if(closeNear == 1){
						nearLayout.setVisibility(View.GONE);
						nearView.setVisibility(View.GONE);
						nearStoreListView.setVisibility(View.GONE);
					}
				}
			}
			if(!StringUtils2.isEmptyOrNull(channelId)){
				if (!storeInfo.isNull("channel")) {
					storeJson = storeInfo.getJSONArray("channel");
					if (storeJson.length() > 0) {
						// A single channel store becomes the main store. With several, the first
						// after sorting becomes the main store, which means ads first and then the
						// nearest.
						if(storeJson.length() == 1){
							JSONObject store = (JSONObject) storeJson.get(0);
							mainStore = new StoreBean(store);
							mainStoreId = mainStore.storeId;
						}else{
							channelStores.clear();
							for (int i = 0; i < storeJson.length(); i++) {
								JSONObject store = (JSONObject) storeJson.get(i);
								StoreBean storeBean = new StoreBean(store);
								storeBean.distance = (int)distance(storeBean.longitude,storeBean.latitude,centerLongitude,centerLatitude);
								channelStores.add(storeBean);
							}
							sortStores(channelStores);
							mainStore = channelStores.get(0);
							mainStoreId = mainStore.storeId;
						}
					}
				}
			}
			JSONArray orders = null;
			storeList = new ArrayList<StoreBean>();
			nearStores = new ArrayList<StoreBean>();
			if(!storeInfo.isNull("orders")){
				orders = storeInfo.getJSONArray("orders");
			}
			if (!storeInfo.isNull("stores")) {
				storeJson = storeInfo.getJSONArray("stores");
				for (int i = 0; i < storeJson.length(); i++) {
					JSONObject store = (JSONObject) storeJson.get(i);
					StoreBean storeBean = new StoreBean(store);
					// scoreBase becomes the number of "orders" entries whose storeid matches this
					// store. For example, three orders for store 7 give 3.
					if(orders != null){
						int orderCounts = 0;
						for(int j = 0; j < orders.length(); j++){
							JSONObject jsonOrder = orders.getJSONObject(j);
							int orderstoreid = jsonOrder.getInt("storeid");
							if(orderstoreid == storeBean.storeId){
								orderCounts++;
							}
						}
						storeBean.scoreBase = orderCounts;
					}
					// rankLevel holds the unread notice count stored per member under the key
					// "storeId" followed by the store id, and defaults to 0.
					int counts = getSharedPreferences("NoticeCnt"+UserSession.getInstance().getMemberId(), Context.MODE_MULTI_PROCESS).
							getInt("storeId"+String.valueOf(storeBean.storeId), 0);
					storeBean.rankLevel = counts;
					storeBean.distance = (int)distance(storeBean.longitude,storeBean.latitude,centerLongitude,centerLatitude);
					// The main store is kept out of both lists; where it was found sets
					// mainStoreFlag.
					if(storeBean.storeId == mainStoreId){
						mainStoreFlag = 1;
						mainStore = storeBean;
					}else{
						storeList.add(storeBean);
					}
					
				}
				sortStores(storeList);
			}
			
			if (!storeInfo.isNull("around_stores")) {
				storeJson = storeInfo.getJSONArray("around_stores");
				loadCount++;
				for (int i = 0; i < storeJson.length(); i++) {
					JSONObject store = (JSONObject) storeJson.get(i);
					StoreBean storeBean = new StoreBean(store);
					storeBean.distance = (int)distance(storeBean.longitude,storeBean.latitude,centerLongitude,centerLatitude);	
					if(storeBean.storeId == mainStoreId){
						mainStoreFlag = 0;
						mainStore = storeBean;
					}else{
						nearStores.add(storeBean);
					}		
				}
				// The nearby list counts as one arrival; if the ad list arrived first, the merge
				// happens here.
				if(loadCount > 1){
					mergeAroundStores();
				}
				
				sortStores(nearStores);
			}
			
			loadedFlag = 1;
			refreshAdapters();
			if (scrolledToTop == 0) {
				scrolledToTop = 1;
				storeScroll.smoothScrollTo(0, 0);
			}
			updateViewMode();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Wires every list, button and dialog entry point and allocates the store lists. It returns
	 * before the map listeners when there is no map.
	 */
	private void initViews(){
		ImageView btn = (ImageView) this.findViewById(R.id.xunxin_chat);
    	btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = buildStoreIntentFor(context, OtherChatActivity.class);
        		intent.putExtra("other", false);
        		startActivity(intent);
            }
        });		
		shangquanView = (View)findViewById(R.id.shangquan_view);
		shangquanLayout = (LinearLayout)findViewById(R.id.shangquan_ll);
		storeList = new ArrayList<StoreBean>();
		nearStores = new ArrayList<StoreBean>();
		channelStores = new ArrayList<StoreBean>();
		loadingView = getWaitingView();
		loadingView.setVisibility(View.VISIBLE);
		storeScroll = (ScrollView) findViewById(R.id.storelist_sv);
		mainStoreLayout = (LinearLayout)findViewById(R.id.main_store_ll);
		mainStoreImage = (ImageView)findViewById(R.id.mainstore_iv);
		mainStoreName = (TextView)findViewById(R.id.mainstore_tv);
		nearLayout  = (RelativeLayout) findViewById(R.id.nearstore_rl);
		nearView = findViewById(R.id.near_view);
		nearViewTop = findViewById(R.id.near_view_top);
		accountLayout = (RelativeLayout)this.findViewById(R.id.xunxin_hao_rl);
		emptyLayout = (RelativeLayout)findViewById(R.id.storelist_empty_rl);
		searchLayout = (RelativeLayout) findViewById(R.id.xunxin_sou_rl);
		souLine = findViewById(R.id.sou_line);
			// With no channel ("0" or empty) or channel "8", the main store panel is hidden and
			// the channel view shown; channel "8" also shows the search bar.
			if((StringUtils2.isEmptyOrNull(channelId)||channelId.equals("0"))||channelId.equals("8")){
				mainStoreLayout.setVisibility(View.GONE);
				shangquanView.setVisibility(View.VISIBLE);
				if(channelId.equals("8")){
					souLine.setVisibility(View.VISIBLE);
					searchLayout.setVisibility(View.VISIBLE);
				}
			}else{
				shangquanView.setVisibility(View.GONE);
				shangquanLayout.setVisibility(View.GONE);
			}
		addMapLayout = (RelativeLayout)findViewById(R.id.add_mapaddress_rl);		
		storeNumText = (TextView)findViewById(R.id.store_num_tv);
		aroundStoresText = (TextView)findViewById(R.id.around_stores_tv);
		storeListView = (ListView)findViewById(R.id.store_list);
		nearStoreListView = (ListView)findViewById(R.id.store_listtwo);
		emptyImage = (ImageView)findViewById(R.id.store_isempty_iv);
		try {
			// If the empty-list picture cannot be decoded, the empty layout is hidden rather than
			// shown without it.
			BitmapFactory.Options ops = new BitmapFactory.Options();
			ops.inPurgeable = true;
			ops.inInputShareable = true;
			InputStream in = context.getResources().openRawResource(R.drawable.storelist_empty_xx);
			Bitmap BMimage = BitmapFactory.decodeStream(in, null, ops);
			in.close();
			emptyImage.setImageBitmap(BMimage);
		} catch (Exception e) {
			e.printStackTrace();
			emptyLayout.setVisibility(View.GONE);
		}
		nearAdapter = new StoreListAdapter2(this);
		storeAdapter = new StoreListAdapter2(this);
		searchLayout.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View arg0) {
				Intent searchIntent = buildStoreIntentFor(context,
						StoreListSearchActivity.class);
				startActivityForResult(searchIntent, 0);
			}
		});
		
		accountLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showAddXunxinDialog();
			}
			
		});	
		addMapLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent mapaddIntent = buildCurrentStoreIntent();
				mapaddIntent.putExtra("type", "focus_biz");
				mapaddIntent.setClass(context, CaptureActivity.class);
				startActivityForResult(mapaddIntent, 0);
			}
		});	
		
		shangquanOneLayout = (LinearLayout)findViewById(R.id.shangquan_ll_one);
		shangquanTwoLayout = (RelativeLayout)findViewById(R.id.shangquan_ll_two);
		shangquanOneLayout.setVisibility(View.GONE);
		shangquanTwoLayout.setVisibility(View.VISIBLE);
		scanImage = (ImageView)findViewById(R.id.cg_ss_iv);
		cgNumEdit = (EditText)findViewById(R.id.cg_num_et);
		cgButton = (Button)findViewById(R.id.cg_btn);
		
		scanImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent mapaddIntent = buildCurrentStoreIntent();
				mapaddIntent.putExtra("type", "focus_biz");
				mapaddIntent.setClass(context, CaptureActivity.class);
				startActivityForResult(mapaddIntent, 0);
			}
		});
		
		cgButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Numeric input is looked up on the server as a store number. Other text filters
				// myStores by a name substring into a new storeList, and empty input restores the
				// full list.
				String storeName = cgNumEdit.getText().toString().trim();
				if(!StringUtils2.isEmptyOrNull(storeName)){
					boolean isNum = StringUtils2.isNumeric(storeName);
					if(isNum){	
					loadingView.setVisibility(View.VISIBLE); 		
					requestStore(false,storeName);
					}else{
						List<StoreBean> storeBean = new ArrayList<StoreBean>();
						for (int i = 0; i < myStores.size(); i++) {
							StoreBean store = myStores.get(i);
							if(store.storeName.contains(storeName)){
								storeBean.add(store);
							}
						}
						storeList = storeBean;
						storeAdapter.setStores(storeList);
						storeNumText.setText(focusName + "(" + storeList.size() + ")");
					}
				}else{
					storeList = myStores;
					storeAdapter.setStores(storeList);
					storeNumText.setText(focusName + "(" + storeList.size() + ")");
					Toast.makeText(AroundStoreListActivity.this, R.string.qsrxxhhsjmc, Toast.LENGTH_SHORT).show();
				}
			}
		});	
		storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// Unaudited stores open their detail screen. Stores waiting for verification open
				// the confirm screen. Clicking the current store just closes this screen, and any
				// other store becomes current and opens.
				selectedIndex = position;
				if(storeList.get(position).auditState != 1){
					String storeId = String.valueOf(storeList.get(position).storeId);
					Intent intent = buildStoreIntent(storeId);

					intent.setClass(AroundStoreListActivity.this, MainStoreActivity.class);
					intent.putExtra("isadd", true);
					AroundStoreListActivity.this.startActivity(intent);
				}else{
					if(storeList.get(position).storeYz == 1 && storeList.get(position).confirm == 1){
						Toast.makeText(context, R.string.sjhwtgndyzqq, Toast.LENGTH_LONG).show();
						Intent intent = buildStoreIntent(String
								.valueOf(storeList.get(position).storeId));
						intent.putExtra("storeName", storeList.get(position).storeName);
						intent.putExtra("storeower", storeList.get(position).memberName);
						intent.setClass(AroundStoreListActivity.this, StoreConfirmActivity.class);
						AroundStoreListActivity.this.context.startActivity(intent);
					}else{
							if(String.valueOf(storeList.get(position).storeId).equals(AroundStoreListActivity.this.getStoreId())){
								finish();
							}else{
								loadingView.setVisibility(View.VISIBLE);
								storeId = String.valueOf(storeList.get(position).storeId);
								imService.setStoreId(storeId);
								imService.save();
								AccountManager2.getInstance().saveStoreInfo(storeList.get(position));
								DatabaseHelper.closeInstance();
								DbManager.getInstance().shutdownExecutor();
								openMainStore(storeId);
							}
						}
				}
			}
		});
		storeListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				selectedIndex = position;
				listType = 0;
				// The first menu row opens a StoreDetailPopup for the store, and the second asks
				// for confirmation before sending deleteMember, whose reply arrives as
				// msgStoreDeleted.
				List<Map<String, String>> data = new ArrayList<Map<String, String>>();

				Map<String, String> map = new HashMap<String, String>();
				map.put("text", "查看商家");
				data.add(map);
                map = new HashMap<String, String>();
                map.put("text", "移除商家");
                data.add(map);
				new AlertDialog.Builder(AroundStoreListActivity.this)
						.setAdapter(
								new SimpleAdapter(AroundStoreListActivity.this, data,
										R.layout.select_row,
										new String[] { "text" },
										new int[] { R.id.tv_row }),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (which == 0) {
											new StoreDetailPopup(AroundStoreListActivity.this,storeList.get(position));
										} else if (which == 1) {
											final ConfirmDialog dialog2 = new ConfirmDialog(
													context,
													"AroundStoreListActivity",
													1);
											dialog2.setMessage(getResources()
													.getString(
															R.string.sure_out_biz));
											dialog2.setDetail("");
											dialog2.setPositiveButton(
													new ConfirmDialog.OnButtonClickListener() {					
														@Override
														public void onBtnClicked() {	
															loadingView.setVisibility(View.VISIBLE);
															StoreMemberApi storeMemberApi = new StoreMemberApi(context,handler,msgStoreDeleted,String.valueOf(storeList.get(position).storeId));
															storeMemberApi.deleteMember(UserSession.getInstance().getMemberId());
															dialog2.dismiss();
														}
													}, R.string.queding);
											dialog2.setNegativeButton(new ConfirmDialog.OnButtonClickListener() {
														@Override
														public void onBtnClicked() {
														}
													}, R.string.quxiao);
											dialog2.show();
										}
									}
								}).show();
				return true;
			}
		});
		nearStoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				listType = 1;
				// Audited stores without an ad are added with addStoreMember, and ad stores are
				// reported first through reportStoreFlow. Unaudited stores open their detail
				// screen with isadd set to false.
				selectedNearIndex = position;
				String storeId = String.valueOf(nearStores.get(selectedNearIndex).storeId);
				if(nearStores.get(selectedNearIndex).auditState == 1){
					if(StringUtils2.isEmptyOrNull(nearStores.get(selectedNearIndex).adId)){
						loadingView.setVisibility(View.VISIBLE);
						new StoreMemberApi(AroundStoreListActivity.this.context, 
								handler, msgStoreConfirm, storeId)
								.addStoreMember();
					}else{
						reportStoreFlow(nearStores.get(selectedNearIndex), 2);
					}
				}else{
					Intent intent = buildStoreIntent(String
							.valueOf(nearStores.get(selectedNearIndex).storeId));
					intent.setClass(AroundStoreListActivity.this, MainStoreActivity.class);
					intent.putExtra("isadd", false);
					AroundStoreListActivity.this
							.startActivity(intent);
				}
			}
		});
		mainStoreLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A main store taken from the nearby list needs membership first (reply in
				// msgStoreCheck). A followed one opens directly, unless it is already the current
				// store.
				if(mainStoreFlag == 0){
					loadingView.setVisibility(View.VISIBLE);
					listType = 1;
					StoreMemberApi storeMemberApi = new StoreMemberApi(context,
							handler, msgStoreCheck,
							String.valueOf(mainStore.storeId));
					storeMemberApi.addStoreMember();
				}else{
					if(mainStore.storeId == AccountManager2.getInstance().getStoreId()){
						AroundStoreListActivity.this.finish();
					}else{
						loadingView.setVisibility(View.VISIBLE);
						storeId = String.valueOf(mainStore.storeId);
						imService.setStoreId(storeId);
						imService.save();
						AccountManager2.getInstance().saveStoreInfo(mainStore);
						DatabaseHelper.closeInstance();
						DbManager.getInstance().shutdownExecutor();
						openMainStore(storeId);
					}		
				}
			}
		});
		emptyLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				emptyLayout.setVisibility(View.GONE);
			}
		});
		listLayout = (LinearLayout) findViewById(R.id.xunxin_storelist_ll);
		mapLayout = (RelativeLayout) findViewById(R.id.xunxin_storemap_rl);
		if(baiduMap == null){
			return;
		}
		baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener(){
			@Override
			public void onTouch(MotionEvent event) {
				switch (event.getAction()) {
				// While the finger is down, the parent scroll views are told not to intercept, so
				// the drag moves the map instead of the page.
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					locationBg.setVisibility(View.GONE);
					swipeRefresh.requestDisallowInterceptTouchEvent(true);
					storeScroll.requestDisallowInterceptTouchEvent(true);
					break;
				// On release, the parents may intercept again, the pin bounces, and a centre more
				// than 100 away from currentLatLng schedules a reload after 2 s.
				case MotionEvent.ACTION_UP:
					swipeRefresh.requestDisallowInterceptTouchEvent(false);
					storeScroll.requestDisallowInterceptTouchEvent(false);
					bounceAnimation.setDuration(500);
					locationImage.startAnimation(bounceAnimation);
					locationBg.setVisibility(View.VISIBLE);
					LatLng latLng = baiduMap.getMapStatus().target;
					if(currentLatLng != null){
						double distance = ImageUtils.calculateDistance(currentLatLng.longitude, currentLatLng.latitude, latLng.longitude, latLng.latitude);
						if(distance > 100){
							currentLatLng = latLng;
							CntUtils.sLatLng = currentLatLng;
							popNum.setVisibility(View.GONE);
							popLoad.setVisibility(View.VISIBLE);
							popAnimation.start();
							handler.removeMessages(msgLocationRefresh);
							handler.sendEmptyMessageDelayed(msgLocationRefresh,2000);
						}else{
							popNum.setVisibility(View.VISIBLE);
							popLoad.setVisibility(View.GONE);
						}
					}else{
						popNum.setVisibility(View.VISIBLE);
						popLoad.setVisibility(View.GONE);
					}
					break;
				}
			}
		});
		// Every finished pan or zoom reports the final zoom, but onZoomChanged only acts when the
		// range code changes.
		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener(){

			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				float zoom = baiduMap.getMapStatus().zoom;
				onZoomChanged(zoom);
			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {
				
			}

			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
				
			}

			@Override
			public void onMapStatusChangeStart(MapStatus arg0, int arg1) {
				
			}

		});
			
	}
	/**
	 * Sends a new distance query only when the range code changes and a point is known. For
	 * example, going from zoom 14 to 15 keeps code 1 and sends nothing, while going from 12.5 to
	 * 12 moves from 1 to 2 and reloads.
	 */
	public void onZoomChanged(float zoom){
		int zL = 0;
		if(zoom > 12 && zoom <= 16){
			zL = 1;
		}else if(zoom > 9 && zoom <= 12){
			zL = 2;
		}else if(zoom <=9){
			zL = 3;
		}
		if(zL != zoomLevel){
			zoomLevel = zL;
			loading = false;
			if(currentLatLng != null ){
				requestTime = System.currentTimeMillis();
				StoreService service = new StoreService(context,
						handler, msgStoresLoaded);
				service.loadStoresByDistance(channelId, currentLatLng.longitude, currentLatLng.latitude, zoomLevel);
			}
		}
	}
	
	/**
	 * Fills myStores and aroundStores off the main thread from the cached reply, then
	 * onPostExecute makes them the live lists. Nothing is requested from the network here.
	 */
	public class LoadStoresTask extends AsyncTask<Integer, Integer, String> {

		private boolean aroundLoaded = false;

		@Override
		protected String doInBackground(Integer... params) {
			// The cache key joins the member id with the request text, so each member reads only
			// its own cached reply. No cached value leaves both lists empty.
			String requestString = UserSession.getInstance()
					.getMemberId()
					+ "act=store&op=getMyStoresNew";
			String nearStoreJson = TimedCache.getInstance().getCachedValue(
					requestString);
			myStores.clear();
			aroundStores.clear();
			if (!StringUtils2.isEmptyOrNull(nearStoreJson)) {
				try {
					JSONObject json = new JSONObject(nearStoreJson);

					JSONArray storeJson = null;
					if (!json.isNull("storecount")) {
						storeCount = json.getInt("storecount");
					}
					if(latitude != 0 && longitude != 0){
						centerLongitude = longitude;
						centerLatitude = latitude;
					}else{
						centerLongitude = imService.getLongitude();
						centerLatitude = imService.getLatitude();
					}
					// Views are not touched on this thread; closeNear is applied later by
					// refreshAdapters.
					if (!json.isNull("channelinfo")) {
						storeJson = json.getJSONArray("channelinfo");
						if (storeJson.length() > 0) {
							JSONObject store = (JSONObject) storeJson.get(0);
							channelName = store.getString("channel_name");
							focusName = store.getString("channel_focusname");
							nearName = store.getString("channer_nearname");
							closeNear = store.getInt("isclose_near");
						}
					}
					if (!StringUtils2.isEmptyOrNull(channelId) && !json.isNull("channel")) {
						storeJson = json.getJSONArray("channel");
						if (storeJson.length() > 0) {
							if(storeJson.length() == 1){
								JSONObject store = (JSONObject) storeJson.get(0);
								mainStore = new StoreBean(store);
								mainStoreId = mainStore.storeId;
							}else{
								for (int i = 0; i < storeJson.length(); i++) {
									JSONObject store = (JSONObject) storeJson.get(i);
									StoreBean storeBean = new StoreBean(store);
									storeBean.distance = (int)distance(storeBean.longitude,storeBean.latitude,centerLongitude,centerLatitude);
									channelStores.add(storeBean);
								}
								sortStores(channelStores);
								mainStore = channelStores.get(0);
								mainStoreId = mainStore.storeId;
							}
						}
					}
					JSONArray orders = null;
					if (!json.isNull("orders")) {
						orders = json.getJSONArray("orders");
					}
					
					if (!json.isNull("stores")) {
						storeJson = json.getJSONArray("stores");
						for (int i = 0; i < storeJson.length(); i++) {
							JSONObject store = (JSONObject) storeJson.get(i);
							StoreBean storeBean = new StoreBean(store);
							
							if(orders != null){
								int orderCounts = 0;
								for(int j = 0; j < orders.length(); j++){
									JSONObject jsonOrder = orders.getJSONObject(j);
									int orderstoreid = jsonOrder.getInt("storeid");
									if(orderstoreid == storeBean.storeId){
										orderCounts++;
									}
								}
								storeBean.scoreBase = orderCounts;
							}
							int counts = getSharedPreferences("NoticeCnt"+UserSession.getInstance().getMemberId(), Context.MODE_MULTI_PROCESS).
									getInt("storeId"+String.valueOf(storeBean.storeId), 0);
							storeBean.rankLevel = counts;
							storeBean.distance = (int)distance(storeBean.longitude,storeBean.latitude,centerLongitude,centerLatitude);
							if(storeBean.storeId == mainStoreId){
								mainStoreFlag = 1;
								mainStore = storeBean;
							}else{
								myStores.add(storeBean);
							}	
						}
						sortStores(myStores);
					}
					
					
					if (!json.isNull("around_stores")) {
						storeJson = json.getJSONArray("around_stores");
						for (int i = 0; i < storeJson.length(); i++) {
							JSONObject store = (JSONObject) storeJson.get(i);
							StoreBean storeBean = new StoreBean(store);
							storeBean.distance = (int)distance(storeBean.longitude,storeBean.latitude,centerLongitude,centerLatitude);
							if(storeBean.storeId == mainStoreId){
								mainStoreFlag = 0;
								mainStore = storeBean;
							}else{
								aroundStores.add(storeBean);
							}	
						}
						// Marks that the cached reply held nearby stores, which counts as an
						// arrival toward loadCount.
						aroundLoaded = true;
						
						sortStores(aroundStores);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			Log.i("GETMYSTORE", String.valueOf(nearStoreJson));
			return nearStoreJson;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The live lists now share objects with myStores and aroundStores, so later edits to
			// storeList also change myStores until a reply or the name filter replaces it.
			storeList = myStores;
			nearStores = aroundStores;
			if (aroundLoaded) {
				loadCount++;
				if(loadCount > 1){
					mergeAroundStores();
					sortStores(nearStores);
				}
			}
			refreshAdapters();
			if (scrolledToTop == 0) {
				scrolledToTop = 1;
				storeScroll.smoothScrollTo(0, 0);
			}
			
			updateViewMode();
		}
	}
}
