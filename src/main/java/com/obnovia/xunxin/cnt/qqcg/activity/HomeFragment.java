/*
 * The home screen of a store app, built as a fragment whose root view is inflated once and reused
 * whenever the view is recreated. It builds a list header and places rows of new-activity goods,
 * two per row, below it. The header holds an ad carousel, ten configurable shortcut icons, a
 * rotating notice flipper, a rush-sale strip with a live countdown, and theme modules configured
 * by the server. Data arrives in three ways. Network helpers report to MainHandler by message
 * code. LoadTask AsyncTasks read local DAOs off the main thread and update views in onPostExecute.
 * A broadcast receiver reacts to sync-finished, push and logout actions by starting those tasks or
 * requests. Taps on banners, icons and modules all go through handleHomeAction, which maps an
 * action string and a payload to a screen. Static flags and the static homeActivity reference are
 * shared with other classes, and the fragment also downloads an update APK and opens the installer
 * for it.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.bean.ActiveGoods;
import app.bean.AddressBean;
import app.bean.AdCase;
import app.bean.AdvertiseBean;
import app.bean.BannerBean;
import app.bean.GoodsBean2;
import app.bean.HomeModuleBean;
import app.bean.Notice;
import app.bean.StoreBean;
import app.bean.Banner2;
import app.net.ApiResult;
import app.order.http.GoodsCollectHttpInterface;
import app.order.http.GoodsSyncTask;
import app.order.http.HotTagHttpInterface;
import app.order.http.NearAdApi;
import app.order.http.StoreInfoTask;
import app.order.http.StoreMemberApi;
import app.order.http.StoreRequestHandler;
import app.order.http.ThemeGirdHttpInterface;
import app.session.StoreInfo;
import app.session.AccountManager2;
import app.store.dao.ActiveDao;
import app.store.dao.AddressDao;
import app.store.dao.AdvertiseDao;
import app.store.dao.GoodsDao;
import app.store.dao.NearAdCaseDao;
import app.store.dao.NoticeDao;
import app.store.dao.OrderDao2;
import app.store.dao.StoreDao;
import app.store.dao.VersionDao;
import app.store.db.DbManager;
import app.util.CommonUtil;
import app.util.NetworkUtils;
import app.util.StringUtils2;
import app.util.SystemUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.lib.xxcnt.service.SignService;
import com.obnovia.srv.cntim.BroadcastBean;
import com.obnovia.srv.cntim.data.DatabaseHelper;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.capture.camera.CaptureActivity;
import com.obnovia.xunxin.cnt.qqcg.DataSync;
import com.obnovia.xunxin.cnt.qqcg.GoGoodsListActivity;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.GoodsAdapter;
import com.obnovia.xunxin.cnt.qqcg.adapter.ImagePagerAdapter;
import com.obnovia.xunxin.cnt.qqcg.adapter.RushGoodsAdapter;
import com.obnovia.xunxin.cnt.qqcg.util.AddressPreference;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.util.CustomHorizontalScrollView;
import com.obnovia.xunxin.cnt.qqcg.util.MallStoreListManager;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;
import com.obnovia.xunxin.cnt.qqcg.view.ImageCycleView;
import com.obnovia.xunxin.cnt.qqcg.view.MySwipeRefreshLayout;
import com.obnovia.xunxin.cnt.qqcg.view.PermissionRationaleDialog;
import com.obnovia.xunxin.cnt.qqcg.view.PermissionTipHelper;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the side-menu and update views and as the pull-to-refresh
 * listener for swipeRefresh. Most header views are created in initHeaderViews and the title bar in
 * initTopBar, both called only on the first onCreateView.
 */
public class HomeFragment extends StoreFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{
	private LinearLayout bottomLayout;
	/**
	 * Screen width in pixels, read once on the first onCreateView.
	 */
	private int screenWidth;
	private Context appContext;    //应用上下文
	private ListView homeListView;
	private RelativeLayout advertiseLayout;   
	private ImageCycleView adView;	
	private List<AdvertiseBean> advertiseList = new ArrayList<AdvertiseBean>();	//广告数据
	private List<ActiveGoods> rushGoods = new ArrayList<ActiveGoods>();	//抢购商品列表
	private List<StoreBean> goodsStores = new ArrayList<StoreBean>();  //商品所在商家列表
	/**
	 * One fifth of the screen width, set in initScreenMetrics. It is static, so the last
	 * HomeFragment to build its view sets it for every reader, and animateSlide multiplies tab
	 * indexes by it.
	 */
	public static int itemWidth;
	/**
	 * Delay between countdown ticks. Each MSG_RUSH_COUNTDOWN is re-posted with this delay by
	 * updateCountdown or showRushGoods.
	 */
	private final long refreshIntervalMs = 1000;  //刷新间隔
	private Boolean autoRefresh = true;
	/**
	 * URL of the update APK. The update click does nothing while this is empty, and its last path
	 * segment becomes apkName.
	 */
	private String updateUrl = "";
    /**
     * File name of the downloaded APK inside the app's external downloads folder. It is also
     * stored in StoreInfo so that DownloadCompleteReceiver can read it back when this field is
     * empty.
     */
    private String apkName;
    /**
     * Public static. It is set true when a second goods refresh fails, set false on a successful
     * goods sync or a new first-time refresh, and reset in onDestroy.
     */
    public static boolean goodsFailFlag = false;
	private LinearLayout rushLayout;    //抢购容器
	private RelativeLayout zLayoutRush;
	private TextView rushTime0Text, rushTime1Text, rushTime2Text, rushTime3Text;
	private TextView moreRushText;
	private static DecimalFormat moneyFormat = new DecimalFormat("0.00");
	/**
	 * Pads countdown parts to two digits. For example, 5 becomes "05" and 12 stays "12".
	 */
	private static DecimalFormat twoDigitFormat = new DecimalFormat("00");
	public TextView titleTextView;
	public ImageView titleImageView;
	private ImageView defaultAdImage;
	private List<ActiveGoods> newActives = new ArrayList<ActiveGoods>(); //最新商品
	private List<ActiveGoods> limitActives = new ArrayList<ActiveGoods>(); //限时折扣
	private ActiveGoods currentActive;
	private LinearLayout themeContainer;
	private RelativeLayout todayRl;
	private ViewFlipper noticeFlipper;
	private List<Notice> notices = new ArrayList<Notice>(); //公告数据
	/**
	 * Index of the notice shown by the flipper. It wraps at the number of flipper children, which
	 * refreshNotices caps at three.
	 */
	private int noticeIndex = 0;  //轮转指针 
	public List<AdCase> adCases;	
	/**
	 * Stays -1 until LoadAdTask finishes loading ad cases, and nextAdCase returns nothing while it
	 * is -1. After that it counts how many near-store ads have been handed out, and it stops at
	 * adCases.size().
	 */
	private int adIndex = -1;          //附近商家广告，轮转指针
	/**
	 * Store id of the last near-store ad that was clicked. fetchStoreDetail sets it, and the
	 * MSG_NEAR_AD reply uses it to join or scan into that store.
	 */
	private String lastAdStoreId = "";    //点击广告，记录广告商家id
	/**
	 * In-memory copy of the persisted "next_value" rotation counter that nextAdCase reads and
	 * advances.
	 */
	private int adPointValue = -1;
	/**
	 * Incremented by each loadAdvertisesWithAdCases call, so near-store ads are only inserted from
	 * the second load onward. onRefresh resets it to 0.
	 */
	public int refreshCount = 0;  //刷新次数
	private long lastTime;

	private View headerView;
	/**
	 * Host activity recorded on the first onCreateView. It is static so that finishHomeActivity
	 * and getHomeActivity can reach it without an instance, and finishHomeActivity and onDestroy
	 * clear it.
	 */
	private static FragmentActivity homeActivity; //保存当前Activity
	public DisplayImageOptions homeImageOptions;
	private DisplayImageOptions advertiseOptions = XunXinApplication.getAdvertiseOptions();
	private File imageDir;
	private String storeName;
	private String storeOwner;

	private MySwipeRefreshLayout swipeRefresh;
	
	protected static final int CODE_2_P = 2;
	protected static final int CODE_3_P = 3; 
	protected static final int CODE_4_P = 4; 
	public static final int CODE_5_P = 5; 
	
	/**
	 * Static, so the sync action with code 12 in onCreateView runs once per process rather than
	 * once per fragment instance.
	 */
	private static boolean homeInitialized = false;

	private ImageView toTopView;

	private static final int CODE_1 = 1;
	/**
	 * Message codes for MainHandler. Every request helper is built with mainHandler and one of
	 * these codes, and its reply arrives with that code as msg.what and an ApiResult under the
	 * "result" key.
	 */
	private static final int MSG_GOODS_SYNC = 2;
	private static final int MSG_COLLECT_SYNC = 3;
	private static final int MSG_STORE_REFRESH = 4;
	private static final int MSG_HOT_TAGS = 5;
	private static final int CODE_6 = 6;
	/**
	 * Holds this fragment only weakly. Delayed countdown and notice messages therefore do not keep
	 * a destroyed fragment reachable, and onDestroy also removes them.
	 */
	private MainHandler mainHandler = new MainHandler(this); //消息处理器
	private static final int MSG_RUSH_COUNTDOWN = 101;
	private static final int MSG_SIGN_STATUS = 102;
	private static final int MSG_STORE_FETCH = 104;
	private static final int MSG_ENTER_STORE = 106;
	private static final int MSG_NOTICE_FLIP = 107;
	private static final int MSG_NEAR_AD = 109;
	private static final int MSG_SCANNED_MEMBER = 110;
	private static final int MSG_STORE_INFO = 111;
	private static final int MSG_THEME_GRID = 112;
	protected static final int CODE_113 = 113;

	private CustomHorizontalScrollView rushGoodsScroll;
	
	private RushGoodsAdapter rushAdapter;
	/**
	 * Handoff list. loadRushGoods fills it on a worker thread and showRushGoods moves it into
	 * rushGoods on the main thread, then nulls it so a later call keeps the current list.
	 */
	private List<ActiveGoods> loadedRushGoods;
	/**
	 * Each AdBannerHolder adds itself here when constructed. stopAdBanners uses the list to cancel
	 * their auto-advance handlers before the theme container is rebuilt.
	 */
	private List<AdBannerHolder> adBannerHolders = new ArrayList<AdBannerHolder>();
	private ImageView item1Img,item2Img,item3Img,item4Img,item5Img,item6Img,item7Img,item8Img,
		item9Img,item10Img;	
	private TextView item1Tv,item2Tv,item3Tv,item4Tv,item5Tv,item6Tv,item7Tv,item8Tv,item9Tv,item10Tv;	
	private RelativeLayout itemRl1,itemRl2,itemRl3,itemRl4,itemRl5,itemRl6,itemRl7,itemRl8,itemRl9,itemRl10;	
	private DownloadManager.Request downloadRequest;
	private DownloadManager downloadManager;

	private DownloadCompleteReceiver downloadReceiver;
	/**
	 * Click handler for the top carousel. The displayImage callback is left empty here.
	 */
	private ImageCycleView.ImageClickListener imageClickListener = new ImageCycleView.ImageClickListener() {

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
		}

		@Override
		public void onItemClick(int position, View imageView) {
			// Positions past advertiseList are ignored. refreshAdBanner pads a two-item list to
			// four image URLs, so the carousel can hold more pages than advertiseList has entries.
			if(position >= advertiseList.size()) return;
			AdvertiseBean adInfo = advertiseList.get(position);
			//广告连接到商家
			if(!StringUtils2.isEmptyOrNull(adInfo.extraWord)){
				// A non-empty extraWord holds a near-store ad case id, written by
				// loadAdvertisesWithAdCases. Such a click reports the ad and joins its store with
				// way 0 instead of following a link.
				fetchStoreDetail(adInfo.extraWord, 0);
				return;
			}
            
			// advertiseLink is a JSON object that may carry type, action, word (used as the title)
			// and murl (used as the web URL). Each missing key keeps its default.
			if(!StringUtils2.isEmptyOrNull(adInfo.advertiseLink)){
				int type = 0;
				String action="";
				String title = "";
				String webUrl = "";
				//解析json数据，解析失败时仍以已取得的值处理
				try {
					// If parsing throws part-way, the values already read are still used by
					// handleHomeAction below.
					JSONObject advertLink = new JSONObject(adInfo.advertiseLink);
					if(!advertLink.isNull("type")) type = advertLink.getInt("type");
					if(!advertLink.isNull("action")) action = advertLink.getString("action");
					if(!advertLink.isNull("word")) title = advertLink.getString("word");
					if(!advertLink.isNull("murl")) webUrl = advertLink.getString("murl");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// With an empty action no named branch in handleHomeAction matches. Only type 8
				// then leads anywhere, through fetchStoreDetail with way 1.
				handleHomeAction(type, action, title, webUrl);
			}		
		}
		
	};	

	/**
	 * Overrides dispatchMessage rather than handleMessage, so every message posted to this handler
	 * goes through the switch below.
	 */
	static class MainHandler extends Handler {
		WeakReference<HomeFragment> ref;

		MainHandler(HomeFragment ac){
			ref = new WeakReference<>(ac);
		}

		@Override
		public void dispatchMessage(Message msg) {
			// Returns early once the fragment has been collected, so late network replies for a
			// destroyed screen are dropped.
			HomeFragment home = ref.get();
			if(home == null) return;
			switch (msg.what){
			case MSG_GOODS_SYNC:
				// Goods sync reply. On success it marks goods as refreshed, clears the failure
				// flag and broadcasts refreshGoods with the store extras, and on failure it shows
				// a toast.
				if(((ApiResult)msg.getData().getSerializable("result")).isSuccess()){
					// Public static flag set to 1 here and reset to 0 in onDestroy.
					HomeFragment.goodsRefreshFlag = 1;
					HomeFragment.goodsFailFlag = false;
					Intent intent = home.createStoreIntent();
					intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoods");
					home.getActivity().sendBroadcast(intent);
				}else{
					Toast.makeText(home.getActivity(), R.string.spkzxxkrmtbsbdqjcwllj, Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_COLLECT_SYNC:
				if(((ApiResult)msg.getData().getSerializable("result")).isSuccess()){
					Intent intent = home.createStoreIntent();
					intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshCollectGoods");
					home.getActivity().sendBroadcast(intent);
				}else{
					Toast.makeText(home.getActivity(), R.string.spsctbsbdqjcwllj, Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_STORE_REFRESH:
				ApiResult storeResult = (ApiResult)msg.getData().getSerializable("result");
				if(storeResult.isSuccess()){
					Intent intent = home.createStoreIntent();
					intent.setAction("cnt.action.refreshStore");
					home.getActivity().sendBroadcast(intent);
				}else{
					Toast.makeText(home.getActivity(), storeResult.getMessage(), Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_HOT_TAGS:				
				// Hot search tags reply. The first entry of datas becomes the search box text, and
				// the title search click later sends that text as search_key.
				ApiResult hotResult = (ApiResult)msg.getData().getSerializable("result");		
				if(hotResult.isSuccess()){
					JSONObject jsonObject = hotResult.getJson();
					try {
						JSONArray jsonArray = jsonObject.getJSONArray("datas");
						// An empty array makes getString(0) throw, and the catch leaves the old
						// text in place.
						home.keySearchTv.setText(jsonArray.getString(0));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				break;
			case MSG_RUSH_COUNTDOWN:
				if(home.rushGoods.size() > 0){
					// The countdown recomputes from the wall clock on every tick, using the end
					// time of the first rush item in Unix seconds. For example, 90061 seconds left
					// gives 1 day, 1 hour, 1 minute and 1 second.
					home.secondsLeft = home.rushGoods.get(0).endTime - (int)(System.currentTimeMillis()/1000);
					// When the sale has already ended, the parts keep their previous values and
					// tickCountdown drives them below zero until rushState becomes 0.
					if(home.secondsLeft > 0){
						home.secondsPart = home.secondsLeft%60; 
						home.minutesPart = home.secondsLeft/60%60;
						home.hoursPart = home.secondsLeft/3600%24;
						home.daysPart = home.secondsLeft/3600/24;
					}
					// updateCountdown subtracts one more second, then either shows the time and
					// re-posts this message after refreshIntervalMs or reloads rush goods once the
					// time has run out.
					home.updateCountdown();  //倒计时显示
				}
				break;
			case MSG_ENTER_STORE:
				ApiResult apiEResult = (ApiResult)msg.getData().getSerializable("result");
				home.enterStoreFromResult(apiEResult);
				break;
			case MSG_NOTICE_FLIP:
				// Only rotates when there are at least two notices. The index wraps at the flipper
				// child count, so 5 notices cycle 0, 1, 2 and 2 notices cycle 0, 1.
				if(home.notices.size() > 1){
					home.noticeIndex ++;
					if(home.notices.size() < 3)
						home.noticeIndex = home.noticeIndex%home.notices.size();
					else home.noticeIndex = home.noticeIndex%3;
					home.noticeFlipper.setInAnimation(AnimationUtils.loadAnimation(home.getContext(), R.anim.rushgoods_anim1));
					home.noticeFlipper.setOutAnimation(AnimationUtils.loadAnimation(home.getContext(), R.anim.rushgoods_anim2));
					home.noticeFlipper.showNext(); 
					// The flip re-posts itself every 3 seconds. refreshNotices removes any pending
					// flip before rebuilding, so two flip chains never run at once.
					home.mainHandler.sendEmptyMessageDelayed(MSG_NOTICE_FLIP, 3000);
				}
				break;
			case MSG_NEAR_AD:	//附近商家广告
				ApiResult advertResult = (ApiResult)msg.getData().getSerializable("result");
				if(advertResult.isSuccess()){
					JSONObject advertJson = advertResult.getJson(); 
					int advertType;
					try {
						// The near-ad report reply's datas.type picks the follow-up. Type 2 adds
						// the user as a scanned member of lastAdStoreId, type 1 joins that store,
						// and any other value, including a parse failure that falls back to 0,
						// does nothing.
						advertType = advertJson.getJSONObject("datas").getInt("type");       
					} catch (JSONException eAdvert) {
						eAdvert.printStackTrace();
						advertType = 0;
					}
					if(advertType == 2){
						new StoreMemberApi(home.getContext(), home.mainHandler, MSG_SCANNED_MEMBER, home.getStoreId()).addScannedMember(home.lastAdStoreId);				
					}else if(advertType == 1){
						new StoreMemberApi(home.getContext(), home.mainHandler, MSG_ENTER_STORE, home.getStoreId()).joinMallStore(home.lastAdStoreId);
					}
				}else{
					Toast.makeText(home.getContext(), advertResult.message, Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_SCANNED_MEMBER:
				// The scanned-member reply is treated as a store lookup, and on success
				// handleStoreResponse switches the session to the returned store.
				home.handleStoreResponse((ApiResult)msg.getData().getSerializable("result"));
				break;			
			case MSG_STORE_INFO:
				// StoreInfoTask has refreshed the store's dynamic data, so the ten shortcut icons
				// are redrawn from StoreInfo.
				home.loadThemeIcons();
				break;
			case MSG_THEME_GRID:
				ApiResult girdResult = (ApiResult)msg.getData().getSerializable("result");
				if(girdResult.isSuccess()){
					// Rebuilds the theme area from the server reply. Old carousel handlers are
					// stopped before their views are removed so they cannot keep paging detached
					// pagers.
					home.themeContainer = (LinearLayout) home.headerView.findViewById(R.id.theme_ll);
					home.stopAdBanners();
					home.themeContainer.removeAllViews();
					LayoutInflater inflater = LayoutInflater.from(home.getContext()); 
					JSONObject jsonObject = girdResult.getJson();
					try {
						JSONObject datasObject = jsonObject.getJSONObject("datas");
						//装载主题模块
						if(!datasObject.isNull("theme_gird")){
							// Caches the raw theme_gird string in StoreInfo so that
							// initHeaderViews can render the same modules at once on the next
							// launch, before this request returns.
							StoreInfo.getInstance(home.getStoreId()).setThemeGrid(datasObject.getString("theme_gird"));
							JSONArray jsonArray = datasObject.getJSONArray("theme_gird");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2 = jsonArray.getJSONObject(i);
								// Each grid's gird_modules field is itself a JSON array encoded as
								// a string, so it is parsed a second time. Every module takes the
								// grid's name as its caption.
								String modules = jsonObject2.getString("gird_modules");
								String girdName = jsonObject2.getString("gird_name");
								JSONArray jsonArray2 = new JSONArray(modules);
								for (int j = 0; j < jsonArray2.length(); j++) {
									JSONObject jsonObject3 = jsonArray2.getJSONObject(j);
									HomeModuleBean moduleBean = new HomeModuleBean(jsonObject3);
									moduleBean.caption = girdName;
									View view = null;
									// Module type picks the layout. Type 1 is a theme header,
									// types 2, 3 and 4 are rows of two, three or four images, and
									// type 5 is a carousel when it has more than one image and a
									// single image otherwise. Type 6 is a single image, and any
									// other type adds no view.
									switch(moduleBean.moduleType){
									case 1:
										view = inflater.inflate(R.layout.mall_home_theme_item, null);
										home.new ThemeHolder(view).bind(moduleBean, j);
										break;
									case 2:
										view = inflater.inflate(R.layout.mall_home_goodstwo_item, null);
										home.new GoodsTwoHolder(view).bind(moduleBean, j);
										break;
									case 3:
										view = inflater.inflate(R.layout.mall_home_goodsthree_item, null);
										home.new GoodsThreeHolder(view).bind(moduleBean, j);
										break;
									case 4:
										view = inflater.inflate(R.layout.mall_home_goodsfour_item, null);
										home.new GoodsFourHolder(view).bind(moduleBean, j);
										break;
									case 5:
										if(moduleBean.goods.size() > 1){
											view = inflater.inflate(R.layout.mall_home_theme_ad_item, null);
											home.new AdBannerHolder(home.getContext(), view).bind(moduleBean, j);
										}else{
											view = inflater.inflate(R.layout.mall_home_goodsone_item, null);
											home.new GoodsOneHolder(view).bind(moduleBean, j);
										}
										break;
									case 6:
										view = inflater.inflate(R.layout.mall_home_goodsone_item, null);
										home.new GoodsOneHolder(view).bind(moduleBean, j);
										break;
									default:
										break;
									}
									
									if(view != null){
										home.themeContainer.addView(view);
									}
								}
							}
						}else{
							// When the key is absent, the cache is cleared so that a stale grid is
							// not shown on the next launch.
							StoreInfo.getInstance(home.getStoreId()).setThemeGrid("");
						}
						//装载特惠模块
						if(!datasObject.isNull("special_goods_config")){
							// The special-offer title is cached the same way and added after every
							// grid module, so it always sits last in the container.
							StoreInfo.getInstance(home.getStoreId()).setSpecialGoodsConfig(datasObject.getString("special_goods_config"));
							JSONObject specialObject = datasObject.getJSONObject("special_goods_config");							
							HomeModuleBean moduleBean = new HomeModuleBean(specialObject);
							View view = inflater.inflate(R.layout.mall_home_goods_title_item, null);
							home.new SpecialTitleHolder(view).bind(moduleBean);
							home.themeContainer.addView(view);
						}else{
							StoreInfo.getInstance(home.getStoreId()).setSpecialGoodsConfig("");
						}
						
					} catch (JSONException e) {
						// A parse error stops the remaining modules, but the views already added
						// stay on screen.
						e.printStackTrace();
					}
				}else{
					Toast.makeText(home.getContext(), girdResult.message, Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;

			}
		}
	}

	/**
	 * Finishes the host activity recorded at view creation and clears the static reference. It
	 * does nothing when no host is recorded.
	 */
	public static void finishHomeActivity(){
		Activity activity = homeActivity;
		if(activity != null){
			activity.finish();
			homeActivity = null;
		}		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);
		Activity context = getActivity();
		// Only successful results are handled. Request code 0 comes from the store map screens,
		// and request code 1 comes from the scanner opened in the title bar.
		if (resultCode == context.RESULT_OK) {
			if (requestCode == 0){
				String storeId = intent.getStringExtra("store_id");
				if(!StringUtils2.isEmptyOrNull(storeId)){
					// The returned store_id must be numeric, or parseInt throws. The store is then
					// read from the local database, the user is added as its member, the store
					// becomes the session store, MainActivity opens for it and this home activity
					// finishes.
					StoreBean store = StoreDao.getInstance().getStore(getStoreId(), Integer.parseInt(storeId));
					new StoreMemberApi(getActivity(), null, 0, String.valueOf(store.storeId)).addStoreMember();
					UserSession.getInstance().putInt("comeType", 2);
					UserSession.getInstance().putInt("comeChannelId", AccountManager2.getInstance().getChannelId());
					AccountManager2.getInstance().saveStoreInfo(store);
					UserSession.getInstance().setStoreId(storeId);
					UserSession.getInstance().save();
					Intent storeIntent = createStoreIntentOf(storeId);
					storeIntent.setClass(getActivity(), MainActivity.class);
					startActivity(storeIntent);			
					finishHomeActivity();
				}
			}else if (requestCode == 1){
				String bar_code=intent.getStringExtra("result");
				GoodsBean2 goodsBean = GoodsDao.getInstance().fetchOneGoodsByCode(getStoreId(), bar_code);
				// notFound set to 1 means no local goods carry that code, so only a toast is
				// shown.
				if(goodsBean.notFound == 1){
					Toast.makeText(appContext, this.getString(R.string.myzdrhsp), Toast.LENGTH_SHORT).show();
				}else{
					Bundle bundle=new Bundle();
					bundle.putSerializable("goodsBean", goodsBean);
					Intent i = createStoreIntent();
					i.putExtras(bundle);
					i.setClass(appContext, GoodsDetailActivity.class);
					appContext.startActivity(i);   					
				}
			}		
		}
	}
	
	/**
	 * Handles the side-menu rows and the update button. Most rows open a screen with the store
	 * extras from createStoreIntent.
	 */
	@Override
	public void onClick(View v){		
		switch(v.getId()){			
		case R.id.store_set_ll:
			Intent intent = new Intent(getActivity(), SettingActivity.class);
			startActivity(intent);
			break;
		// The update check needs an active network. It then downloads the APK into the app's
		// external downloads folder, and DownloadCompleteReceiver opens the installer when the
		// download ends.
		case R.id.store_update_iv:
		case R.id.store_update_tv:
			ConnectivityManager connMgr = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if(networkInfo == null||!networkInfo.isAvailable()){
				Toast.makeText(getActivity(), R.string.wlbkydqjcwl,
						Toast.LENGTH_SHORT).show();
			}else{
				if(!updateUrl.equals("")){
					downloadRequest=new DownloadManager.Request(Uri.parse(updateUrl));
					// The file name is the text after the last slash, so a URL ending in /shop.apk
					// gives shop.apk.
					apkName=updateUrl.substring(updateUrl.lastIndexOf("/")+1,updateUrl.length());
					System.out.println("apkName:"+apkName);
					// Stored so that DownloadCompleteReceiver can rebuild the file path even if
					// this fragment's apkName is empty by then.
					StoreInfo.getInstance("").setUpdateApkName(apkName);
					// Deletes any earlier file with the same name, so the receiver, which looks
					// the file up by name, finds this download and not an older one.
					if(getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).exists()){
						new File(getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName).delete();
					}
					downloadRequest.setDestinationInExternalFilesDir(getContext(), Environment.DIRECTORY_DOWNLOADS,apkName);
					try{
						  // Any failure to enqueue the download is reported only as a toast.
						  downloadManager.enqueue(downloadRequest);
					 } catch (Exception e) {
						Toast.makeText(getActivity(), R.string.gxsbqjcxzglqsfydkhncym, Toast.LENGTH_SHORT).show();
					 }
				}
			}
			break;
		case R.id.residemenu_intro_aboutmell:
			intent = createStoreIntent();
			intent.setClass(getActivity(), LookMemberActivity.class);
			startActivity(intent);
			break;
		case R.id.residemenu_title_headiv:
			intent = createStoreIntent();
			intent.setClass(getActivity(), LookMemberActivity.class);
			startActivity(intent);
			break;
		case R.id.residemenu_couponsnumll:
			intent = createStoreIntent();
			intent.setClass(getActivity(), MemberCouponsActivity.class);
			startActivity(intent);
			break;
		case R.id.residemenu_presentnumll:
			intent = createStoreIntent();
			intent.setClass(getActivity(), MyPresentActivity.class);
			startActivity(intent);
			break;
		case R.id.residemenu_intro_collectll:
			intent = createStoreIntent();
			intent.setClass(getActivity(), MallCollectActivity.class);
			startActivity(intent);
			break;
		case R.id.residemenu_ordernumll:
			intent = createStoreIntent();
			intent.setClass(getActivity(), MemberOrderActivity.class);
			startActivity(intent);
			if(NetworkUtils.isNetworkAvailable(this.getActivity()))
				XunXinApplication.runSyncAction(getStoreId(), 1); //刷新订单角标
			break;
		case R.id.residemenu_intro_servicell:
			intent = createStoreIntent();
			intent.setClass(getActivity(), StoreAboutOurActivity.class);
			startActivity(intent);
			break;
		case R.id.residemenu_intro_saddressll:
			intent = createStoreIntent();
			intent.putExtra("come", 0);
			intent.setClass(getActivity(), PersonAdressActivity.class);
			startActivity(intent);
			break;
		case R.id.residemenu_balancell:
			intent = createStoreIntent();
			intent.setClass(getActivity(), BalanceStoreListActivity.class);
			startActivity(intent);
			break;
		case R.id.residemenu_walletll:
			// When the channel_id metadata is "8", the wallet screen opens directly. Other
			// channels open a different wallet screen, and only when getLevelThreePms() is 1;
			// otherwise the tap does nothing.
			if(!SystemUtil.getMetaData(this.getActivity(), "channel_id").equals("8")){
				if(AccountManager2.getInstance().getLevelThreePms() == 1){
					intent = createStoreIntent();
					intent.setClass(getActivity(), WalletActivity.class);
					startActivity(intent);
				}
			}
			else{
				intent = createStoreIntent();
				intent.setClass(getActivity(), MyWalletActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.residemenu_promotionll:			
			// Same channel rule as the wallet row, applied to the promotion screens.
			if(!SystemUtil.getMetaData(this.getActivity(), "channel_id").equals("8")){
				if(AccountManager2.getInstance().getLevelThreePms() == 1){
					intent = createStoreIntent();
					intent.setClass(getActivity(), ExpandActivity.class);
					startActivity(intent);
				}
			}
			else{
				intent = createStoreIntent();
				intent.setClass(getActivity(), MyExpandActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.residemenu_qiandao_ll:
			intent = createStoreIntent();
			intent.putExtra("location", false);
			intent.setClass(getActivity(), SignActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	View rootView;  
	/**
	 * The root view is cached in the rootView field, so the setup below, including receiver
	 * registration and the first network requests, runs once per fragment instance.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) {
		if(rootView == null) {
			rootView = LayoutInflater.from(getActivity()).inflate(
					R.layout.mall_home_fragment, 
					null);
			homeActivity = getActivity();
			appContext = getActivity();
			screenWidth = SystemUtil.getScreenWidth(getActivity());
			XunXinApplication.getInstance().initOnFirstLaunch();
			homeImageOptions = XunXinApplication.getHomeBackgroundOptions();
			storeName = AccountManager2.getInstance().getStoreName();
			storeOwner = AccountManager2.getInstance().getStoreOwner();
			initTopBar();
			// Receivers must be registered before initHeaderViews. Broadcasts from the requests
			// below can then reach actionReceiver, and onDestroy unregisters both receivers.
			registerReceivers();
			// Must run before initScreenMetrics. preloadAds there starts LoadTasks whose
			// onPreExecute uses swipeRefresh, and whose results fill views built in
			// initHeaderViews.
			initHeaderViews();   //控件初始化
			initScreenMetrics();
			// MSG_STORE_FETCH has no branch in MainHandler, so this reply ends in the default
			// case.
			new StoreRequestHandler(appContext, mainHandler, MSG_STORE_FETCH, getStoreId()).getStore();
			// Its reply, MSG_STORE_INFO, redraws the shortcut icons from the refreshed StoreInfo.
			new StoreInfoTask(appContext, mainHandler, MSG_STORE_INFO, getStoreId()).getStoreData(); //商家动态信息
			//请求搜索热词
			new HotTagHttpInterface(appContext, mainHandler, MSG_HOT_TAGS, getStoreId()).requestHotTags(getStoreId());
			// Guarded by a static flag, so a second HomeFragment in the same process skips this
			// sync.
			if(!homeInitialized){
				XunXinApplication.runSyncAction(getStoreId(), 12);
				homeInitialized = true;
			}
			// Points the shared store list manager at this store before it loads its data.
			MallStoreListManager manager=MallStoreListManager.getInstance();
			manager.storeid=this.getStoreId();
			manager.loadData();
		}
		//缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
	       ViewGroup parent = (ViewGroup) rootView.getParent();
	       if (parent != null) {
	           parent.removeView(rootView);
	       }
		return rootView;
		
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		adView.pauseCycle();  //广告viewpager
		// Pairs with the one-time registration in registerReceivers. Both receivers belong to the
		// host activity, so they must be removed before this fragment goes away.
		getActivity().unregisterReceiver(actionReceiver); //取消注册广播接收器		
		getActivity().unregisterReceiver(downloadReceiver);
		// Drops pending countdown ticks, notice flips and any late network replies for this
		// fragment.
		mainHandler.removeCallbacksAndMessages(null);
		// The static refresh flags are reset, so a later home instance starts with none of them
		// set.
		classRefreshFlag = 0;
		goodsRefreshFlag = 0;
		goodsFailFlag = false;
		// Cancels carousel auto-advance before the theme views are released.
		stopAdBanners();
		if(themeContainer != null) {
			themeContainer.removeAllViews();
			themeContainer = null;
		}
		homeActivity = null;
	}
	
	@Override
	public void onPause() {
		super.onPause();		
		adView.pauseCycle();  //广告viewpager
	}	

	@Override 
	public void onRefresh(){
		// Pull-to-refresh. Without a network the spinner is turned off at once, and with one the
		// refreshing flag stops overlapping refreshes.
		if(NetworkUtils.isNetworkAvailable(appContext)){
			// refreshing is cleared when any LoadTask finishes or when a pull happens without a
			// network. Until then further pulls are ignored.
			if(!refreshing){
				swipeRefresh.setRefreshing(true);
				refreshCount = 0;				
				// Sync code 0 asks the application to refresh the home data. Its completion
				// broadcasts, such as syncadvertiseover, later start the LoadTasks that hide the
				// spinner.
				XunXinApplication.runSyncAction(getStoreId(), 0);  //刷新首页标志位
				//签到
				new SignService(appContext, mainHandler, MSG_SIGN_STATUS).loadSign(getStoreId());
				//商铺动态信息刷新
				new StoreInfoTask(appContext, mainHandler, MSG_STORE_INFO, getStoreId()).getStoreData();
				new StoreRequestHandler(appContext, mainHandler, MSG_STORE_FETCH, getStoreId()).getStore();
				new ThemeGirdHttpInterface(appContext, mainHandler, MSG_THEME_GRID, getStoreId()).requestThemeGird();
				// The goods sync passes a null handler, so its result is not reported back to this
				// screen.
				new GoodsSyncTask(appContext, null, 0, getStoreId()).syncGoods(VersionDao.getInstance().findVersion(getStoreId(), "goods"));
				//搜索关键词网络刷新
				new HotTagHttpInterface(appContext, mainHandler, MSG_HOT_TAGS, getStoreId()).requestHotTags(getStoreId());
				DataSync.refresh();
				refreshing = true;
			}		
		}else{
			// Resets both the flag and the spinner so that the next pull can start again.
			refreshing = false;
			swipeRefresh.setRefreshing(refreshing);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Restarts the carousel that onPause stopped.
		adView.resumeCycle();  //广告viewpager
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	//加载头部
	private void initHeaderViews() {
		// Builds the scrollable home list. The header holds the carousel, shortcuts, notices, rush
		// strip and theme modules, and the adapter rows hold new-activity goods.
		swipeRefresh = (MySwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorScheme(R.color.orange, R.color.red, R.color.green, R.color.blue);
		toTopView = (ImageView) rootView.findViewById(R.id.totop);
		toTopView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				homeListView.smoothScrollToPositionFromTop(0,0);
			}
		});
		homeListView = (ListView) rootView.findViewById(R.id.msc);
		// Estimates how many pixels the list has scrolled from row heights seen so far. The
		// estimate drives the back-to-top button and the title bar fade.
		homeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			// Maps a row position to the height and top that row had when it was last the first
			// visible row. Rows never seen in that place have no entry and count as zero height.
			private SparseArray itemHeights = new SparseArray(0);
			// Position of the current first visible row, which computeScrollY reads.
			private int firstVisible = 0;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				{
					
				
				// Hidden first, then shown again below only if the list has scrolled far enough.
				toTopView.setVisibility(View.GONE);
				firstVisible = firstVisibleItem;
				
				View firstChild = view.getChildAt(0);
				if(firstChild != null){
					// Records or updates the measured height and top of the current first row
					// before the offset is computed.
					ScrollItem scrollChild = (ScrollItem) itemHeights.get(firstVisibleItem);
					if(scrollChild == null) scrollChild = new ScrollItem();
					scrollChild.height = firstChild.getHeight();					
					scrollChild.top = firstChild.getTop();
					itemHeights.append(firstVisibleItem, scrollChild);
					int scrollY = computeScrollY();
					// The back-to-top button appears once the estimated offset reaches 1280
					// pixels.
					if(scrollY >= 1280 ){
						toTopView.setVisibility(View.VISIBLE);
					}else{
						toTopView.setVisibility(View.GONE);
					}
					//按滚动距离渐变标题栏
					if(scrollY <= 50){
						// Band one, offset up to 50: the title bar uses its overlay background
						// with light icons, white store text and grey search text.
						titleLayout.setBackgroundResource(R.drawable.mengban);
						titleScanIv.setBackgroundResource(R.drawable.mall_title_scan);
						titleSearchRl.setBackgroundResource(R.drawable.mall_title_search_bg);
						titleSearchIv.setBackgroundResource(R.drawable.mall_title_search_grey);
						titleUserIv.setBackgroundResource(R.drawable.mall_title_user);
						gostoreTv.setTextColor(Color.WHITE);
						keySearchTv.setTextColor(Color.rgb(126, 126, 126));
					}else if (scrollY > 50 && scrollY <= 260) {
						// Band two, offset from 51 to 260: the title background and store text
						// fade in by offset over 260. For example, an offset of 130 gives alpha
						// (int)(255 × 0.5) = 127.
						titleLayout.setBackgroundColor(Color.argb((int)(255 * (scrollY/260.0f)), 255, 255, 255));
						gostoreTv.setTextColor(Color.argb((int)(255 * (scrollY/260.0f)),55, 55, 55));
						// Dark icons replace light ones only past 80. Between 51 and 80 the
						// background fades but the icons keep whatever was set last.
						if (scrollY > 80 && scrollY <= 260) {
							titleScanIv.setBackgroundResource(R.drawable.mall_title_scan_black);
							titleSearchRl.setBackgroundResource(R.drawable.mall_title_search_bg_gray);
							titleSearchIv.setBackgroundResource(R.drawable.mall_title_search);
							keySearchTv.setTextColor(Color.rgb(255, 255, 255));
							titleUserIv.setBackgroundResource(R.drawable.mall_title_user_black);
						}
					}else{
						// Band three, offset above 260: a fully opaque white bar with dark icons.
						titleLayout.setBackgroundColor(Color.argb(255, 255, 255, 255));
						titleScanIv.setBackgroundResource(R.drawable.mall_title_scan_black);
						titleSearchRl.setBackgroundResource(R.drawable.mall_title_search_bg_gray);
						titleSearchIv.setBackgroundResource(R.drawable.mall_title_search);
						titleUserIv.setBackgroundResource(R.drawable.mall_title_user_black);
						gostoreTv.setTextColor(Color.argb(255,55, 55, 55));
						keySearchTv.setTextColor(Color.rgb(255, 255, 255));
					}
				}
				}
			}

			// Last measured height and top of one row.
			class ScrollItem{
				int height = 0;
				int top = 0;
				
			}
			
			// Sums the heights of recorded rows above the first visible row, then subtracts that
			// row's top, which is negative when it is partly scrolled off. For example, heights
			// 400 and 300 with a top of -50 give 700 + 50 = 750.
			private int computeScrollY(){
				int height = 0;
				for (int i = 0; i < firstVisible; i++) {
					ScrollItem scrollChild = (ScrollItem) itemHeights.get(i);
					if(scrollChild != null)
						height += scrollChild.height;
				}
				ScrollItem scrollChild = (ScrollItem) itemHeights.get(firstVisible);
				if(scrollChild == null) scrollChild = new ScrollItem();
				
				return height - scrollChild.top;
			}
		});
		
		headerView = LayoutInflater.from(getContext()).inflate(R.layout.mall_home_head, null);
		advertiseLayout = (RelativeLayout) headerView.findViewById(R.id.advertise_rl);
		ViewGroup.LayoutParams layoutParams = advertiseLayout.getLayoutParams();
		// The carousel is half the screen width tall, a 2:1 box. A 1080-pixel screen gives 540
		// pixels.
		layoutParams.height = SystemUtil.getScreenSize(appContext).x/2;
		advertiseLayout.setLayoutParams(layoutParams);
		adView = (ImageCycleView) headerView.findViewById(R.id.ad_view);
		defaultAdImage = (ImageView) headerView.findViewById(R.id.default_adimg);
		
		item1Img = (ImageView) headerView.findViewById(R.id.item1_img);
		item2Img = (ImageView) headerView.findViewById(R.id.item2_img);
		item3Img = (ImageView) headerView.findViewById(R.id.item3_img);
		item4Img = (ImageView) headerView.findViewById(R.id.item4_img);
		item5Img = (ImageView) headerView.findViewById(R.id.item5_img);
		item6Img = (ImageView) headerView.findViewById(R.id.item6_img);
		item7Img = (ImageView) headerView.findViewById(R.id.item7_img);
		item8Img = (ImageView) headerView.findViewById(R.id.item8_img);
		item9Img = (ImageView) headerView.findViewById(R.id.item9_img);
		item10Img = (ImageView) headerView.findViewById(R.id.item10_img);
		
		item1Tv = (TextView) headerView.findViewById(R.id.item1_tv);
		item2Tv = (TextView) headerView.findViewById(R.id.item2_tv);
		item3Tv = (TextView) headerView.findViewById(R.id.item3_tv);
		item4Tv = (TextView) headerView.findViewById(R.id.item4_tv);
		item5Tv = (TextView) headerView.findViewById(R.id.item5_tv);
		item6Tv = (TextView) headerView.findViewById(R.id.item6_tv);
		item7Tv = (TextView) headerView.findViewById(R.id.item7_tv);
		item8Tv = (TextView) headerView.findViewById(R.id.item8_tv);
		item9Tv = (TextView) headerView.findViewById(R.id.item9_tv);
		item10Tv = (TextView) headerView.findViewById(R.id.item10_tv);
		
		// Each of the ten shortcut cells opens the action configured in StoreInfo for its slot,
		// numbered 1 to 10, through openItemLink.
		itemRl1 = (RelativeLayout) headerView.findViewById(R.id.item_rl1);
		itemRl1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				openItemLink(1);
			}
		});
		itemRl2 = (RelativeLayout) headerView.findViewById(R.id.item_rl2);
		itemRl2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				openItemLink(2);
			}
		});
		itemRl3 = (RelativeLayout) headerView.findViewById(R.id.item_rl3);
		itemRl3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				openItemLink(3);
			}
		});
		itemRl4 = (RelativeLayout) headerView.findViewById(R.id.item_rl4);
		itemRl4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				openItemLink(4);
			}
		});
		itemRl5 = (RelativeLayout) headerView.findViewById(R.id.item_rl5);
		itemRl5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				openItemLink(5);
			}
		});
		itemRl6 = (RelativeLayout) headerView.findViewById(R.id.item_rl6);
		itemRl6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				openItemLink(6);
			}
		});
		itemRl7 = (RelativeLayout) headerView.findViewById(R.id.item_rl7);
		itemRl7.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				openItemLink(7);
			}
		});
		itemRl8 = (RelativeLayout) headerView.findViewById(R.id.item_rl8);
		itemRl8.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				openItemLink(8);
			}
		});
		itemRl9 = (RelativeLayout) headerView.findViewById(R.id.item_rl9);
		itemRl9.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				openItemLink(9);
			}
		});
		itemRl10 = (RelativeLayout) headerView.findViewById(R.id.item_rl10);
		itemRl10.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				openItemLink(10);
			}
		});
		
		noticeFlipper = (ViewFlipper) headerView.findViewById(R.id.ViewFlipper1);
		// Needs noticeFlipper assigned on the line above. It also uses mainHandler to schedule the
		// first flip.
		refreshNotices();            //刷新公告
		todayRl = (RelativeLayout) headerView.findViewById(R.id.today_rl); 
		todayRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//打开当前显示的公告
				if(notices != null && notices.size() > noticeIndex){
					// noticeIndex follows the flipper's visible child, so the tap opens the notice
					// that is on screen. Entries with noticeId 0 open nothing.
					Notice noticeBean = notices.get(noticeIndex);
					if(noticeBean.noticeId != 0){
						Intent intent = createStoreIntentFor(appContext, LooknoticeActivity.class);
						intent.putExtra("noticeBean", noticeBean);
						startActivity(intent);	
					}
				}
				
			}
		});
		TextView todayMores = (TextView) headerView.findViewById(R.id.today_more);
		todayMores.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				openNoticeList();
			}
		});
		
		//抢购栏
		rushLayout = (LinearLayout) headerView.findViewById(R.id.mrush_ll);
		//倒计时栏
		zLayoutRush = (RelativeLayout) headerView.findViewById(R.id.mrush_rl1);
		moreRushText = (TextView) headerView.findViewById(R.id.tv_more_rush);
		moreRushText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The "more" link opens the goods list with active_type "2".
				Intent intent = createStoreIntentFor(appContext, MallGoodsListActivity.class);
				intent.putExtra("active_type", "2");
				startActivity(intent);
				
			}
		});
		rushTime0Text = (TextView) headerView.findViewById(R.id.rush_time);
		rushTime1Text = (TextView) headerView.findViewById(R.id.rush_time1);
		rushTime2Text = (TextView) headerView.findViewById(R.id.rush_time2);
		rushTime3Text = (TextView) headerView.findViewById(R.id.rush_time3);
		rushGoodsScroll = (CustomHorizontalScrollView) headerView.findViewById(R.id.hlv_rush_goods);
		// The adapter is given rushGoods here and again through setItems in showRushGoods.
		rushAdapter = new RushGoodsAdapter(getActivity(), rushGoods);
		rushGoodsScroll.setAdapter(rushAdapter);
		rushGoodsScroll.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle=new Bundle();
				// The position indexes rushGoods, the same list the adapter displays.
				bundle.putSerializable("ActiveBean", rushGoods.get(position));
				Intent i = createStoreIntent();
				i.putExtras(bundle);
				i.setClass(appContext, GoodsDetailActivity.class);
				appContext.startActivity(i);
			}
		});
		// Renders the cached theme grid straight away so the header is not empty while the
		// ThemeGirdHttpInterface request at the end of this method is pending. Its reply rebuilds
		// the container with the same module mapping.
		themeContainer = (LinearLayout) headerView.findViewById(R.id.theme_ll);
		themeContainer.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(appContext); 
		// The raw array string that the MSG_THEME_GRID handler stored. An empty value skips this
		// block.
		String jsonData = StoreInfo.getInstance(getStoreId()).getThemeGrid();
		if(!StringUtils2.isEmptyOrNull(jsonData)){
			try {
				// Unlike the handler, this catch takes any Exception, so a bad cached value or a
				// missing view leaves partly built modules and does not crash the first view
				// creation.
				JSONArray jsonArray = new JSONArray(jsonData);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					String modules = jsonObject2.getString("gird_modules");
					String girdName = jsonObject2.getString("gird_name");
					JSONArray jsonArray2 = new JSONArray(modules);
					for (int j = 0; j < jsonArray2.length(); j++) {
						JSONObject jsonObject3 = jsonArray2.getJSONObject(j);
						HomeModuleBean moduleBean = new HomeModuleBean(jsonObject3);
						moduleBean.caption = girdName;
						View view = null;
						switch(moduleBean.moduleType){
						case 1:
							view = inflater.inflate(R.layout.mall_home_theme_item, null);
							new ThemeHolder(view).bind(moduleBean, j);
							break;
						case 2:
							view = inflater.inflate(R.layout.mall_home_goodstwo_item, null);
							new GoodsTwoHolder(view).bind(moduleBean, j);
							break;
						case 3:
							view = inflater.inflate(R.layout.mall_home_goodsthree_item, null);
							new GoodsThreeHolder(view).bind(moduleBean, j);
							break;
						case 4:
							view = inflater.inflate(R.layout.mall_home_goodsfour_item, null);
							new GoodsFourHolder(view).bind(moduleBean, j);
							break;
						case 5:
							if(moduleBean.goods.size() > 1){
								view = inflater.inflate(R.layout.mall_home_theme_ad_item, null);
								new AdBannerHolder(getContext(), view).bind(moduleBean, j);
							}else{
								view = inflater.inflate(R.layout.mall_home_goodsone_item, null);
								new GoodsOneHolder(view).bind(moduleBean, j);
							}
							break;
						case 6:
							view = inflater.inflate(R.layout.mall_home_goodsone_item, null);
							new GoodsOneHolder(view).bind(moduleBean, j);
							break;
						default:
							break;
						}
						if(view != null){
							themeContainer.addView(view);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		//加载特惠模块
		jsonData = StoreInfo.getInstance(getStoreId()).getSpecialGoodsConfig();
		// The cached special-offer configuration is drawn after the grid, the same order the
		// network handler uses.
		if(!StringUtils2.isEmptyOrNull(jsonData)){
			try {
				JSONObject jsonObj = new JSONObject(jsonData);
				HomeModuleBean moduleBean = new HomeModuleBean(jsonObj);
				View view = inflater.inflate(R.layout.mall_home_goods_title_item, null);
				new SpecialTitleHolder(view).bind(moduleBean);
				themeContainer.addView(view);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		goodsAdapter = new GoodsAdapter(appContext);
		
		// The header is added before the adapter is set, which ListView requires on older platform
		// versions.
		homeListView.addHeaderView(headerView);
		homeListView.setAdapter(goodsAdapter);
		// advertiseList is usually still empty here, so this does nothing and the default image
		// stays until LoadTask type 0 or 1 fills the list.
		refreshAdBanner();     //刷新广告栏
		loadThemeIcons();
		// Requests a fresh grid. The reply replaces the cached modules drawn above.
		new ThemeGirdHttpInterface(appContext, mainHandler, MSG_THEME_GRID, getStoreId()).requestThemeGird();
	}
	
	private void registerReceivers(){
		// The download manager enqueues update downloads from onClick. Its completion broadcast is
		// system-wide, so it gets its own receiver.
		downloadManager=(DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
		downloadReceiver = new DownloadCompleteReceiver();
		getActivity().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// Application actions handled by actionReceiver. Actions tested in onReceive but not added
		// here are not delivered to it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.order.arrive");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshMember");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders");	
		filter.addAction("action.creditsrefresh");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodsfailtwo");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownActive");
		filter.addAction("action.DownAddressData");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshClass");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodsFrist");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.imbroadcast");		
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.logout");		
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.syncadvertiseover");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.syncareaover");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.signsuccess");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownNoticeData");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownAllStore");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownAllStoreType");
		getActivity().registerReceiver(actionReceiver, filter);
	}

	/**
	 * Dispatches by action string. Each branch starts local reload tasks, network syncs or
	 * dialogs, and empty branches ignore their action.
	 */
	private BroadcastReceiver actionReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.syncadvertiseover")){  //广告完成
				// The ad sync has finished, so ads are reloaded with near-store ads inserted.
				new LoadTask(1).execute("");
			}else if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.syncareaover")){
			}else if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownActive")){				
				// Active data changed. Type 3 reloads rush goods and type 6 rebuilds the
				// new-activity rows, and every task also shows and then hides the refresh spinner.
				new LoadTask(3).execute("");
				new LoadTask(4).execute("");
				new LoadTask(5).execute("");
				new LoadTask(6).execute("");
				new LoadTask(7).execute("");
			}else if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownAllStore")){
				// Reloads the shared store list after all stores were downloaded.
				MallStoreListManager.getInstance().loadData();
				new LoadTask(8).execute("");
			}else if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownAllStoreType")){
				MallStoreListManager.getInstance().loadStoreType();
			}else if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.signsuccess")){
			}else if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownNoticeData")){ //公告数据下载
				refreshNotices();
			}else if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodsfailtwo")) { //再次请求商品列表刷新失败
				// Records the failure and relays it as a refreshGoodsfail broadcast.
				goodsFailFlag = true;
				Intent sintent=new Intent();
				sintent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodsfail");
				getActivity().sendBroadcast(sintent);
			}else if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshMember")) { //会员列表刷新
				
			}else if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshClass")) {  //商品分类刷新
				classRefreshFlag = 1;	
			}else if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodsFrist")) {  //商品刷新
				// Starts a goods sync from the stored "goodsexp" version and a full collection
				// sync. Their replies come back as MSG_GOODS_SYNC and MSG_COLLECT_SYNC, and the
				// refreshShopList broadcast goes out at once without waiting for them.
				if(!StringUtils2.isEmptyOrNull(getStoreId())){
					goodsFailFlag = false;
					String versionListString = VersionDao.getInstance().findVersion(getStoreId(), "goodsexp");
					GoodsSyncTask syncTask = new GoodsSyncTask(getActivity(), mainHandler, MSG_GOODS_SYNC, getStoreId());
					syncTask.syncGoods(versionListString);
					GoodsCollectHttpInterface collectSyncTask = new GoodsCollectHttpInterface(getActivity(), mainHandler, MSG_COLLECT_SYNC, getStoreId());
					collectSyncTask.queryCollectAll();
					
					Intent sintent = createStoreIntent();					
					sintent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopList");	
					getActivity().sendBroadcast(sintent);
				}	
			}else if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.order.arrive")){
				if(NetworkUtils.isNetworkAvailable(HomeFragment.this.getActivity())){
					// The store id comes from the broadcast, not from this fragment, and needs a
					// network.
					XunXinApplication.runSyncAction(intent.getStringExtra("store_id"), 1);  //刷新统计角标
				}
			}else if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownOrderData") 
					|| action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders")) { 
				// Recounts orders from the local database and stores the count in AccountManager2.
				int count = OrderDao2.getInstance().getOrdersNum(getStoreId());
				AccountManager2.getInstance().setOrderNum(count);
			}else if(action.equals("action.DownAddressData")){
				// After addresses are downloaded, the first address becomes the default if no
				// default position is saved yet, which shows as 0.
				List<AddressBean> addressList = new ArrayList<AddressBean>();
				addressList = AddressDao.getInstance().getAddresses(
						String.valueOf(UserSession.getInstance().getMemberId()));
				if(addressList.size() > 0){
					if(AddressPreference.getInstance(UserSession.getInstance().getAccount()).getAddressPos() == 0){
						AddressPreference.getInstance(UserSession.getInstance().getAccount()).setAddressPos(addressList.get(0).addressId);					
					}
				}
			}else if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.imbroadcast")){
				// Push messages are ignored unless they target the current store. Types 101 and
				// 102 map to sync code 3, 103 to 5, 104 to 9, 105 to 7, 106 to 6, 107 to 8, 109 to
				// 11 and 200 to 10. Type 108 does nothing.
				BroadcastBean msgSet = (BroadcastBean) intent.getParcelableExtra("data");
				if(msgSet == null) return;
				String storeId = msgSet.getStoreId();
				if(!storeId.equals(getStoreId())) return;
				int actionType = msgSet.getBroadcastType();
				switch(actionType){
				case 101:
				case 102:
					if(NetworkUtils.isNetworkAvailable(HomeFragment.this.getActivity())){
						XunXinApplication.runSyncAction(storeId, 3);
					}
					break;
				case 103:
					if(NetworkUtils.isNetworkAvailable(HomeFragment.this.getActivity())){
						XunXinApplication.runSyncAction(storeId, 5);
					}
					break;
				case 104:
					if(NetworkUtils.isNetworkAvailable(HomeFragment.this.getActivity())){
						XunXinApplication.runSyncAction(storeId, 9);
					}
					break;
				case 105:
					if(NetworkUtils.isNetworkAvailable(HomeFragment.this.getActivity())){
						XunXinApplication.runSyncAction(storeId, 7);
					}
					break;
				case 106:
					if(NetworkUtils.isNetworkAvailable(HomeFragment.this.getActivity())){
						XunXinApplication.runSyncAction(storeId, 6);
					}
					break;
				case 107:
					if(NetworkUtils.isNetworkAvailable(HomeFragment.this.getActivity())){
						XunXinApplication.runSyncAction(storeId, 8);
						msgSet.getExternalData().equals(getString(R.string.shanchugonggao));
					}
					break;
				case 108:
					break;
				case 109:
					if(NetworkUtils.isNetworkAvailable(HomeFragment.this.getActivity())){
						XunXinApplication.runSyncAction(storeId, 11);
					}
					break;
				case 200:
					if(NetworkUtils.isNetworkAvailable(HomeFragment.this.getActivity())){
						XunXinApplication.runSyncAction(storeId, 10);
					}
					break;
				case 201: {
					// Type 201 shows a dialog that cannot be dismissed. Confirming clears the
					// session store id and account preferences, disconnects messaging, closes both
					// databases, finishes other activities and opens the store list.
					ConfirmDialog becomemember = new ConfirmDialog(getActivity(), context.getString(R.string.bpbtz), 1);
					becomemember.setContent(getString(R.string.jjtcgscdyywqlxsj));
					becomemember.setNegativeText("");
					becomemember.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {

						@Override
						public void onBtnClicked() {
							UserSession.getInstance().setStoreId("");
							UserSession.getInstance().save();
							// commit writes synchronously, so the cleared preferences are on disk
							// before the store list opens.
							AccountManager2.getInstance().getPrefs().edit().clear().commit();
							try{
								if(XunXinApplication.getInstance().getImService() != null){
									XunXinApplication.getInstance().getImService().disconnect();
								}
							}catch(Exception e){
								e.printStackTrace();
							}
							DatabaseHelper.closeInstance();
							DbManager.getInstance().closeAll();
							XunXinApplication.getInstance().finishActivitiesExcept(HomeFragment.class);
							Intent intent = new Intent(getActivity(),AroundStoreListActivity.class);
							intent.putExtra("comein_type", 0);
							startActivity(intent);
							getActivity().finish();
						}
					}, R.string.queding);
					becomemember.setCancelable(false);
					becomemember.show();
					break;
				}
				case 202:
					// Type 202 fetches the store again. The reply is handled as MSG_STORE_REFRESH,
					// which broadcasts refreshStore on success.
					new StoreRequestHandler(context, mainHandler, MSG_STORE_REFRESH, getStoreId()).getStore();
					break;
				default:
					break;
				}				
			}else if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.logout")){				
				// The logout notice is shown in a dialog that cannot be dismissed. The "data"
				// extra, or "" when absent, is put into the message with MessageFormat, and
				// confirming calls logout, which ends the process.
				ConfirmDialog logoutdialog = new ConfirmDialog(getActivity(), context.getString(R.string.xiaxiantongzhi), 1);
				String content = intent.getStringExtra("data");
				if(content == null) content = "";
				logoutdialog.setContent(MessageFormat.format(getString(R.string.ndzhzlytsjshangdengrud), content));
				logoutdialog.setNegativeText("");
				logoutdialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
					
					@Override
					public void onBtnClicked() {	
						logout();
					}
				}, R.string.queding);
				logoutdialog.setCancelable(false);
				logoutdialog.show();
			}else if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.syncnearad")){
			}
		}
	};

	private LinearLayout titleLayout;
	private ImageView titleScanIv;
	private RelativeLayout titleSearchRl;
	private ImageView titleSearchIv;
	private TextView keySearchTv;
	private ImageView titleUserIv;    //用户中心icon
	private TextView gostoreTv;
	/**
	 * -1 before any rush goods are shown, 1 while the countdown runs (set by showRushGoods), and 0
	 * once tickCountdown drives the days below zero, which makes updateCountdown reload the goods.
	 */
	private int rushState = -1;
	/**
	 * Whole seconds left, computed on each tick. The four parts below hold its day, hour, minute
	 * and second split.
	 */
	private int secondsLeft = 0;
	private int secondsPart = 0;
	private int minutesPart = 0;
	private int hoursPart = 0;
	private int daysPart = 0;

	private String cachedTag;
	/**
	 * True while a pull-to-refresh is in progress. onRefresh sets it and LoadTask.onPostExecute
	 * clears it.
	 */
	private boolean refreshing = false; //多个请求完成再赋值
	
	private GoodsAdapter goodsAdapter;
	/**
	 * Rows for goodsAdapter, each holding up to two new-activity goods. The type 6 branch of
	 * LoadTask rebuilds it.
	 */
	private ArrayList<HomeModuleBean> themeModules = new ArrayList<HomeModuleBean>();
	/**
	 * Public static. The refreshClass broadcast sets it to 1 and onDestroy resets it.
	 */
	public static int classRefreshFlag; //商品分类刷新
	public static int goodsRefreshFlag;
	public static int spareFlagB;
	public static int spareFlagE; 
	public static int spareFlagF;
	
	/**
	 * Subtracts one second, then acts on rushState. State 0 reloads rush goods without re-posting,
	 * because showRushGoods restarts the countdown if goods remain. State 1 shows the four parts
	 * and schedules the next tick.
	 */
	private void updateCountdown(){
		tickCountdown();
		if(rushState == 0){ // 重新加载抢购商品
			new LoadTask(3).execute("");
		}
		if(rushState == 1){
			rushTime0Text.setText(twoDigitFormat.format(daysPart));
			rushTime1Text.setText(twoDigitFormat.format(hoursPart));
			rushTime2Text.setText(twoDigitFormat.format(minutesPart));
			rushTime3Text.setText(twoDigitFormat.format(secondsPart));
			mainHandler.sendEmptyMessageDelayed(MSG_RUSH_COUNTDOWN, refreshIntervalMs);
		}
	}
	
	private void loadNewActives(){
		synchronized (newActives) {
			// Only loads while the list is empty, so later type 6 tasks reuse the first list that
			// was loaded.
			if(newActives.size() == 0)
				newActives  = ActiveDao.getInstance().getActivesByState(4, 1);
		}
	}

	private void loadLimitActives(){  //限时折扣
		synchronized (limitActives) {
			// Replaces the list on every call.
			limitActives  = ActiveDao.getInstance().getActivesByStateLimit(5, 1, 1);
		}
	}
	
	/**
	 * Runs on a LoadTask worker thread. It builds a new list, publishes it through loadedRushGoods
	 * at once, and fills it from actives read with the given arguments.
	 */
	private void loadRushGoods() { //加载抢购商品
		synchronized (rushGoods) {
			List<ActiveGoods> loaded = new ArrayList<ActiveGoods>();
			loadedRushGoods = loaded;
			List<ActiveGoods> tempList = ActiveDao.getInstance().getActivesByState(2, 1);
			for (int i = 0; i < tempList.size(); i++) {
				if(tempList.get(i).activeMode == 2){    //抢购商品
					loaded.add(tempList.get(i));
					// Items with activeMode 2 come first, and the loop stops after the tenth is
					// added.
					if(loaded.size() > 9) break;
				}				
			}
			// When fewer than three were found, items of other modes are added until there are
			// three. For example, 1 rush item and 5 others give 1 + 2 = 3.
			if(loaded.size() < 3){
				for (int i = 0; i < tempList.size(); i++) {
					if(tempList.get(i).activeMode != 2){    //不足时补充其他活动商品
						loaded.add(tempList.get(i));
						// Returning here still leaves the filled list in loadedRushGoods, because
						// it was published before the loop.
						if(loaded.size() > 2) return;
					}				
				}
			}
		}
	}
	
	 /**
	  * Replaces goodsStores with the stores linked to the current store's active goods.
	  */
	 private void loadGoodsStores() {  //请求附带关联的商家
		   synchronized (goodsStores) {
			   goodsStores = ActiveDao.getInstance().getGoodsStores(getStoreId());
			}
    }
	 
	//倒计时减一秒
	private void tickCountdown(){
		// Borrows across units only while rushState is above 0. For example, 1d 0h 0m 0s becomes
		// 0d 23h 59m 59s, and 0d 0h 0m 0s sets rushState to 0.
		if(rushState > 0){
			secondsPart --;
			if(secondsPart < 0){
				minutesPart --; secondsPart = 59;
				if(minutesPart < 0){
					minutesPart = 59;
					// An hour part of 0 or less borrows from the days. A positive hour part is
					// simply decremented.
					if(hoursPart <= 0){
						hoursPart = 23;
						daysPart --;
						if(daysPart < 0) rushState = 0;
					}else{
						hoursPart --;
					}
				}
			}
		}
	}
	
	/**
	 * Removes every pending auto-advance message of each carousel holder, then forgets the
	 * holders. New holders created afterwards register again.
	 */
	private void stopAdBanners(){
		for (AdBannerHolder holder : adBannerHolders) {
			holder.autoHandler.removeCallbacksAndMessages(null);
		}
		adBannerHolders.clear();
	}
	
	/**
	 * Starts LoadTask types 1 to 8. Types 1, 3 and 6 load data, and every task toggles the refresh
	 * spinner.
	 */
	private void preloadAds(){
		for (int i = 1; i < 9; i++) {
			new LoadTask(i).execute("");
		}
	}
	
	/**
	 * Returns the host recorded on the first onCreateView, or null once finishHomeActivity or
	 * onDestroy has run.
	 */
	public static FragmentActivity getHomeActivity(){
		return homeActivity;
	}
	
	//按保存的轮转值获取下一个附近商家广告
	private AdCase nextAdCase(){
		// Hands out near-store ads in rotation across launches. It returns null when no cases are
		// loaded, while adIndex is -1, or after adCases.size() ads have been handed out since
		// LoadAdTask ran.
		if(adCases != null && adCases.size() > 0){
			SharedPreferences adpointSharedPreferencesGet = appContext.getSharedPreferences("adpoint" + getStoreId(), Context.MODE_PRIVATE);
			adPointValue = adpointSharedPreferencesGet.getInt("next_value", 0);
			// A counter persisted per store picks the case. For example, with 3 cases and a
			// counter of 7, case 7 % 3 = 1 is returned and 8 is stored.
			int adPoint = adPointValue%adCases.size();
			// adIndex counts the calls since LoadAdTask. With 3 cases, the first three calls
			// succeed and the fourth returns null.
			if(adIndex != -1 && adIndex < adCases.size() && adPointValue >= 0){
				adIndex ++;								
				SharedPreferences adpointShared = appContext.getSharedPreferences("adpoint" + getStoreId(), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = adpointShared.edit();
				// commit writes synchronously, so the next call, even from another task, sees the
				// advanced counter.
				editor.putInt("next_value", ++adPointValue);
				editor.commit();
				return adCases.get(adPoint);
			}				
		}
		return null;
	}
	
	/**
	 * Runs on the main thread after an ad load. It does nothing while advertiseList is empty, so
	 * the default image stays until ads arrive.
	 */
	private void refreshAdBanner() { //刷新广告
		synchronized (advertiseList) {
			if (appContext != null && advertiseList.size()>0) {
				// Any ad hides the built-in placeholder image.
				defaultAdImage.setVisibility(View.GONE);
				ArrayList<String> imageUrls = new ArrayList<String>();
				boolean repeated = false;
				for (int i = 0; i < advertiseList.size(); i++) {
					imageUrls.add(advertiseList.get(i).imageUrl);
				}
				//两张时复制一遍以便循环
				if(imageUrls.size() == 2){
					// A two-ad list is passed as four URLs (A, B, A, B) with repeated set to true.
					// advertiseList itself keeps two entries, which is why the click handler
					// checks the position.
					imageUrls.add(imageUrls.get(0));
					imageUrls.add(imageUrls.get(1));
					repeated = true;
				}
				adView.setImageUrls(repeated, imageUrls, imageClickListener);
			}
		}
	}
	
	//初始化屏幕的数据
	private void initScreenMetrics(){
		Point screenSize = SystemUtil.getScreenSize(getActivity());
		// For example, a 1080-pixel-wide screen gives 216.
		itemWidth = screenSize.x/5;
		
		// Needs the header views and swipeRefresh from initHeaderViews, which runs first in
		// onCreateView.
		preloadAds();
	}

	/**
	 * Sets built-in icons and labels for the first eight shortcut cells.
	 */
	private void showDefaultItems() {
		item1Img.setImageResource(R.drawable.mall_item1);
		item1Tv.setText(getString(R.string.mallitem1_text));
		item2Img.setImageResource(R.drawable.mall_item2);
		item2Tv.setText(getString(R.string.mallitem2_text));
		item3Img.setImageResource(R.drawable.mall_item3);
		item3Tv.setText(getString(R.string.mallitem3_text));
		item4Img.setImageResource(R.drawable.mall_item4);
		item4Tv.setText(getString(R.string.mallitem4_text));
		item5Img.setImageResource(R.drawable.mall_item5);
		item5Tv.setText(getString(R.string.mallitem5_text));
		item6Img.setImageResource(R.drawable.mall_item6);
		item6Tv.setText(getString(R.string.mallitem6_text));
		item7Img.setImageResource(R.drawable.mall_item7);
		item7Tv.setText(getString(R.string.mallitem7_text));
		item8Img.setImageResource(R.drawable.mall_item8);
		item8Tv.setText(getString(R.string.mallitem8_text));
	}

	private void openCreditStore() { //积分商城
		Intent intent = createStoreIntentFor(appContext,
				CreditstoreActivity.class);
		appContext.startActivity(intent);
	}	

	private void openGoodStoreList() { //查找好店
		startActivity(createStoreIntentFor(appContext, MallGoodStoreListActivity.class));
	}	
	
	private void openNoticeList() { //公告列表
		Intent intent = createStoreIntentFor(appContext, StoreNoticeListActivity.class);
		appContext.startActivity(intent);
	}

	private void openOftenStoreList() { //我的足迹
		Intent intent = createStoreIntentFor(appContext, MallOftenStoreListActivity.class);
		appContext.startActivity(intent);
	}

	private void openServiceCenter() {     //联系服务
		Intent intent = createStoreIntentFor(appContext, StoreServiceActivity.class);
		appContext.startActivity(intent);
	}

	private void openShake() {  //摇一摇
		startActivity(createStoreIntentFor(appContext, StoreSharkActivity.class));
	}

	private void goToStores() {  //逛商家
		((MainBaseStoreActivity)getActivity()).selectCategoryTab();		
		// Casts the host to MainBaseStoreActivity, so a different host throws ClassCastException.
		// The toStoreList broadcast is sent 500 ms after the tab switch.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = createStoreIntent();
				intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.toStoreList");
				getActivity().sendBroadcast(intent);
			}
		}, 500);
	}

	private void openStoreMap() {  //地图
		// Request code 0 returns the chosen store to onActivityResult.
		startActivityForResult(createStoreIntentFor(appContext, MallStoreMapActivity.class), 0);
	}

	private void refreshNotices() { //刷新公告栏目
		// Removes any pending flip and resets the index before the views are replaced, so the
		// index always matches the rebuilt flipper.
		mainHandler.removeMessages(MSG_NOTICE_FLIP);
		noticeIndex = 0;
		noticeFlipper.removeAllViews();		
		notices = NoticeDao.getInstance().getNotices(getStoreId());
		// At most three notices get a view, so flipping wraps at three. A notice with no title
		// shows a generic label.
		for (int i = 0; i < notices.size() && i < 3; i++) {
			View view = LayoutInflater.from(appContext).inflate(R.layout.mallstore_noticeview, null);
			TextView titleTextView = (TextView) view.findViewById(R.id.recommend_tv);
			Notice tempBean = notices.get(i);
			if(!StringUtils2.isEmptyOrNull(tempBean.title))
				titleTextView.setText(tempBean.title);
			else  titleTextView.setText(getString(R.string.gonggao));
			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			noticeFlipper.addView(view, layoutparams);
		}
		// With no notices, one placeholder view is shown. Taps then open nothing, because notices
		// is empty.
		if(notices.size() == 0){  //当前没有公告
			View view = LayoutInflater.from(appContext).inflate(R.layout.mallstore_noticeview, null);
			TextView titleTextView = (TextView) view.findViewById(R.id.recommend_tv);
			titleTextView.setText(getString(R.string.gsczwgg));
			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			noticeFlipper.addView(view, layoutparams);
		}
		// Rotation starts only with two or more notices. The MSG_NOTICE_FLIP handler then keeps
		// re-posting itself.
		if(notices.size() > 1){
			mainHandler.sendEmptyMessageDelayed(MSG_NOTICE_FLIP, 3000);
		}
	}
	
	
	/**
	 * Fills the ten shortcut cells from StoreInfo's item configuration, slots 1 to 10, in the same
	 * way for each slot.
	 */
	private void loadThemeIcons(){
		Banner2 banner = null;
		banner = StoreInfo.getInstance(getStoreId()).getItemConfig(1);
		// A configured image URL is loaded into a 40 × 40 dp box.
		if(!StringUtils2.isEmptyOrNull(banner.imgUrl))
			Utils.loadImageOnWHdp(appContext, banner.imgUrl, item1Img, homeImageOptions, 40, 40);
		else{
			// Without an image URL, the icon is a drawable found by name, the action with "_sc"
			// appended. For example, "points_mall" looks up "points_mall_sc".
			Uri imageUri =  
					Uri.parse("drawable://" + SystemUtil.getDrawableId(appContext, (banner.action + "_sc")));
			ImageLoader.getInstance().displayImage(imageUri.toString(), item1Img, XunXinApplication.getPlainOptions());  
		}
		// The label changes only when a title is configured. Otherwise the layout's text, or a
		// default set earlier, stays.
		if(!StringUtils2.isEmptyOrNull(banner.title))
			item1Tv.setText(banner.title);
		banner = StoreInfo.getInstance(getStoreId()).getItemConfig(2);
		if(!StringUtils2.isEmptyOrNull(banner.imgUrl))
			Utils.loadImageOnWHdp(appContext, banner.imgUrl, item2Img, homeImageOptions, 40, 40);
		else{
			Uri imageUri =  
					Uri.parse("drawable://" + SystemUtil.getDrawableId(appContext, (banner.action + "_sc")));
			ImageLoader.getInstance().displayImage(imageUri.toString(), item2Img, XunXinApplication.getPlainOptions());  
		}
		if(!StringUtils2.isEmptyOrNull(banner.title))
			item2Tv.setText(banner.title);
		banner = StoreInfo.getInstance(getStoreId()).getItemConfig(3);
		if(!StringUtils2.isEmptyOrNull(banner.imgUrl))
			Utils.loadImageOnWHdp(appContext, banner.imgUrl, item3Img, homeImageOptions, 40, 40);
		else{
			Uri imageUri =  
					Uri.parse("drawable://" + SystemUtil.getDrawableId(appContext, (banner.action + "_sc")));
			ImageLoader.getInstance().displayImage(imageUri.toString(), item3Img, XunXinApplication.getPlainOptions());  
		}			
		if(!StringUtils2.isEmptyOrNull(banner.title))
			item3Tv.setText(banner.title);
		banner = StoreInfo.getInstance(getStoreId()).getItemConfig(4);
		if(!StringUtils2.isEmptyOrNull(banner.imgUrl))
			Utils.loadImageOnWHdp(appContext, banner.imgUrl, item4Img, homeImageOptions, 40, 40);
		else{
			Uri imageUri =  
					Uri.parse("drawable://" + SystemUtil.getDrawableId(appContext, (banner.action + "_sc")));
			ImageLoader.getInstance().displayImage(imageUri.toString(), item4Img, XunXinApplication.getPlainOptions());  
		}			
		if(!StringUtils2.isEmptyOrNull(banner.title))
			item4Tv.setText(banner.title);	
		banner = StoreInfo.getInstance(getStoreId()).getItemConfig(5);
		if(!StringUtils2.isEmptyOrNull(banner.imgUrl))
			Utils.loadImageOnWHdp(appContext, banner.imgUrl, item5Img, homeImageOptions, 40, 40);
		else{
			Uri imageUri =  
					Uri.parse("drawable://" + SystemUtil.getDrawableId(appContext, (banner.action + "_sc")));
			ImageLoader.getInstance().displayImage(imageUri.toString(), item5Img, XunXinApplication.getPlainOptions());  
		}			
		if(!StringUtils2.isEmptyOrNull(banner.title))
			item5Tv.setText(banner.title);
		banner = StoreInfo.getInstance(getStoreId()).getItemConfig(6);
		if(!StringUtils2.isEmptyOrNull(banner.imgUrl))
			Utils.loadImageOnWHdp(appContext, banner.imgUrl, item6Img, homeImageOptions, 40, 40);
		else{
			Uri imageUri =  
					Uri.parse("drawable://" + SystemUtil.getDrawableId(appContext, (banner.action + "_sc")));
			ImageLoader.getInstance().displayImage(imageUri.toString(), item6Img, XunXinApplication.getPlainOptions());  
		}			
		if(!StringUtils2.isEmptyOrNull(banner.title))
			item6Tv.setText(banner.title);
		banner = StoreInfo.getInstance(getStoreId()).getItemConfig(7);
		if(!StringUtils2.isEmptyOrNull(banner.imgUrl))
			Utils.loadImageOnWHdp(appContext, banner.imgUrl, item7Img, homeImageOptions, 40, 40);
		else{
			Uri imageUri =  
					Uri.parse("drawable://" + SystemUtil.getDrawableId(appContext, (banner.action + "_sc")));
			ImageLoader.getInstance().displayImage(imageUri.toString(), item7Img, XunXinApplication.getPlainOptions());  
		}			
		if(!StringUtils2.isEmptyOrNull(banner.title))
			item7Tv.setText(banner.title);
		banner = StoreInfo.getInstance(getStoreId()).getItemConfig(8);
		if(!StringUtils2.isEmptyOrNull(banner.imgUrl))
			Utils.loadImageOnWHdp(appContext, banner.imgUrl, item8Img, homeImageOptions, 40, 40);
		else{
			Uri imageUri =  
					Uri.parse("drawable://" + SystemUtil.getDrawableId(appContext, (banner.action + "_sc")));
			ImageLoader.getInstance().displayImage(imageUri.toString(), item8Img, XunXinApplication.getPlainOptions());  
		}			
		if(!StringUtils2.isEmptyOrNull(banner.title))
			item8Tv.setText(banner.title);
		banner = StoreInfo.getInstance(getStoreId()).getItemConfig(9);
		if(!StringUtils2.isEmptyOrNull(banner.imgUrl))
			Utils.loadImageOnWHdp(appContext, banner.imgUrl, item9Img, homeImageOptions, 40, 40);
		else{
			Uri imageUri =  
					Uri.parse("drawable://" + SystemUtil.getDrawableId(appContext, (banner.action + "_sc")));
			ImageLoader.getInstance().displayImage(imageUri.toString(), item9Img, XunXinApplication.getPlainOptions());  
		}			
		if(!StringUtils2.isEmptyOrNull(banner.title))
			item9Tv.setText(banner.title);
		banner = StoreInfo.getInstance(getStoreId()).getItemConfig(10);
		if(!StringUtils2.isEmptyOrNull(banner.imgUrl))
			Utils.loadImageOnWHdp(appContext, banner.imgUrl, item10Img, homeImageOptions, 40, 40);
		else{
			Uri imageUri =  
					Uri.parse("drawable://" + SystemUtil.getDrawableId(appContext, (banner.action + "_sc")));
			ImageLoader.getInstance().displayImage(imageUri.toString(), item10Img, XunXinApplication.getPlainOptions());  
		}			
		if(!StringUtils2.isEmptyOrNull(banner.title))
			item10Tv.setText(banner.title);
	}
	
	/**
	 * Binds the special-offer heading. A background image replaces the two text lines, and without
	 * one both lines show over a fixed drawable resource.
	 */
	public class SpecialTitleHolder{
		public ImageView themeBg;
		private TextView title1;
		private TextView title2;

		public SpecialTitleHolder(View view){
			if(view == null) return;
			
			themeBg = (ImageView) view.findViewById(R.id.theme_bg);
			title1 = (TextView) view.findViewById(R.id.title1);
			title2 = (TextView) view.findViewById(R.id.title2);
		}

		public void bind(HomeModuleBean moduleBean) {
			// Hides the title lines when the configured background image is used.
			if(!StringUtils2.isEmptyOrNull(moduleBean.goodsBackground)){
				Utils.loadImageOnHdp(appContext, moduleBean.goodsBackground, themeBg, homeImageOptions, 45, 0.5);
				title1.setVisibility(View.GONE);
				title2.setVisibility(View.GONE);
			}else{
				title1.setVisibility(View.VISIBLE);
				title2.setVisibility(View.VISIBLE);
				title1.setText(moduleBean.goodsTitle);
				title2.setText(moduleBean.goodsSubtitle);
				ImageLoader.getInstance().displayImage("drawable://2131100407", themeBg, XunXinApplication.getPlainOptions());
			}
		}
		
	}
	
	/**
	 * Binds a type 1 theme header. Its height is 3/25 of the screen width, so a 750-pixel screen
	 * gives 90 pixels.
	 */
	public class ThemeHolder{
		public ImageView themeBg;
		private TextView title;
		private RelativeLayout container;
		private LinearLayout moreLayout;

		public ThemeHolder(View view){
			if(view == null) return;
			
			container = (RelativeLayout) view.findViewById(R.id.mall_home_theme);
			ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
			layoutParams.height = CntUtils.getScreenWidth(appContext)*3/25;
			container.setLayoutParams(layoutParams);
			themeBg = (ImageView) view.findViewById(R.id.theme_bg);
			title = (TextView) view.findViewById(R.id.title);
			moreLayout = (LinearLayout) view.findViewById(R.id.more_ll);
		}

		public void bind(final HomeModuleBean moduleBean, int kind) {
			if(moduleBean.goods.size() > 0){
				// Only the first entry of the module's list is used. Its image hides the caption,
				// and without an image the grid name shows over a fixed drawable resource.
				if(!StringUtils2.isEmptyOrNull(moduleBean.goods.get(0).imageUrl)){
					Utils.loadImageOnScale(appContext, moduleBean.goods.get(0).imageUrl, themeBg, XunXinApplication.getDelayedOptions(kind), 8, 0.8);
					title.setText("");
				}else{
					ImageLoader.getInstance().displayImage("drawable://2131100407", themeBg, XunXinApplication.getPlainOptions());
					title.setText(moduleBean.caption);
				}
				// A positive type on the first entry shows the "more" link, which routes its
				// action through handleHomeAction.
				if(moduleBean.goods.get(0).type > 0){  //更多显示				
					moreLayout.setVisibility(View.VISIBLE);
					moreLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							handleHomeAction(moduleBean.goods.get(0).type, moduleBean.goods.get(0).action, moduleBean.goods.get(0).title, moduleBean.goods.get(0).webUrl);
						}
					});
				}else{
					moreLayout.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Single wide image, 225/750 of the screen width tall. A 1080-pixel screen gives 324 pixels.
	 */
	public class GoodsOneHolder{
		private LinearLayout container;

		public ImageView img1;

		public GoodsOneHolder(View view){
			if(view == null) return;
			container = (LinearLayout) view.findViewById(R.id.mall_home_goodsone);
			ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
			layoutParams.height = CntUtils.getScreenWidth(appContext)*225/750;
			container.setLayoutParams(layoutParams);				
			img1 = (ImageView) view.findViewById(R.id.img1);
		}

		public void bind(final HomeModuleBean moduleBean,int kind) {
			final List<BannerBean> goods = moduleBean.goods;
			// Empty modules bind nothing and leave the image without a click handler.
			if(goods.size() > 0){
				Utils.loadImageOnScale(appContext, goods.get(0).imageUrl, img1, XunXinApplication.getDelayedOptions(kind), 3, 0.8);
				img1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						handleHomeAction(goods.get(0).type, goods.get(0).action, goods.get(0).title, goods.get(0).webUrl);
					}
				});
			}
		}
	}

	/**
	 * Two-image row, 216/750 of the screen width tall. A 1080-pixel screen gives (1080 × 216) /
	 * 750 = 311 pixels after integer division.
	 */
	public class GoodsTwoHolder {
		private LinearLayout container;

		public ImageView img1;
		public ImageView img2;

		public GoodsTwoHolder(View view){
			if(view == null) return;
			container = (LinearLayout) view.findViewById(R.id.mall_home_goodstwo);
			ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
			layoutParams.height = CntUtils.getScreenWidth(appContext)*216/750;
			container.setLayoutParams(layoutParams);				
			img1 = (ImageView) view.findViewById(R.id.img1);
			img2 = (ImageView) view.findViewById(R.id.img2);
		}

		public void bind(final HomeModuleBean moduleBean,int kind) {
			final List<BannerBean> goods = moduleBean.goods;
			// Each slot is filled only when its entry exists, so a module with one entry leaves
			// the second image empty and not clickable.
			if(goods.size() > 0){
				Utils.loadImageOnScale(appContext, goods.get(0).imageUrl, img1, XunXinApplication.getDelayedOptions(kind), 1, 0.4);
				img1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						handleHomeAction(goods.get(0).type, goods.get(0).action, goods.get(0).title, goods.get(0).webUrl);
					}
				});
			}
			if(goods.size() > 1){
				Utils.loadImageOnScale(appContext, goods.get(1).imageUrl, img2, XunXinApplication.getDelayedOptions(kind), 1, 0.4);
				img2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						handleHomeAction(goods.get(1).type, goods.get(1).action, goods.get(1).title, goods.get(1).webUrl);
					}
				});
			}
		}
	}
	
	/**
	 * Three-image row, 225/750 of the screen width tall. Each slot opens its own entry's action.
	 */
	public class GoodsThreeHolder {
		private LinearLayout container;

		public ImageView img1;
		public ImageView img2;
		public ImageView img3;

		public GoodsThreeHolder(View view){
			if(view == null) return;
			container = (LinearLayout) view.findViewById(R.id.mall_home_goodsthree);
			ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
			layoutParams.height = CntUtils.getScreenWidth(appContext)*225/750;
			container.setLayoutParams(layoutParams);				
			img1 = (ImageView) view.findViewById(R.id.img1);
			img2 = (ImageView) view.findViewById(R.id.img2);
			img3 = (ImageView) view.findViewById(R.id.img3);
		}

		public void bind(HomeModuleBean moduleBean,int kind) {
			final List<BannerBean> goods = moduleBean.goods;
			// Slots with no matching entry stay empty.
			if(goods.size() > 0){
				Utils.loadImageOnScale(appContext, goods.get(0).imageUrl, img1, XunXinApplication.getDelayedOptions(kind), 1, 0.3);
				img1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						handleHomeAction(goods.get(0).type, goods.get(0).action, goods.get(0).title, goods.get(0).webUrl);
					}
				});
			}
			if(goods.size() > 1){
				Utils.loadImageOnScale(appContext, goods.get(1).imageUrl, img2, XunXinApplication.getDelayedOptions(kind), 1, 0.3);
				img2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						handleHomeAction(goods.get(1).type, goods.get(1).action, goods.get(1).title, goods.get(1).webUrl);
					}
				});
			}
			if(goods.size() > 2){
				Utils.loadImageOnScale(appContext, goods.get(2).imageUrl, img3, XunXinApplication.getDelayedOptions(kind), 1, 0.3);
				img3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						handleHomeAction(goods.get(2).type, goods.get(2).action, goods.get(2).title, goods.get(2).webUrl);
					}
				});
			}
		}
	}
		
	/**
	 * Four-image row, 225/750 of the screen width tall, bound slot by slot like the three-image
	 * row.
	 */
	public class GoodsFourHolder {
		private LinearLayout container;

		public ImageView img1;
		public ImageView img2;
		public ImageView img3;
		public ImageView img4;

		public GoodsFourHolder(View view){
			if(view == null) return;
			container = (LinearLayout) view.findViewById(R.id.mall_home_goodsfour);
			ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
			layoutParams.height = CntUtils.getScreenWidth(appContext)*225/750;
			container.setLayoutParams(layoutParams);				
			img1 = (ImageView) view.findViewById(R.id.img1);
			img2 = (ImageView) view.findViewById(R.id.img2);
			img3 = (ImageView) view.findViewById(R.id.img3);
			img4 = (ImageView) view.findViewById(R.id.img4);
		}

		public void bind(HomeModuleBean moduleBean,int kind) {
			final List<BannerBean> goods = moduleBean.goods;
			// Entries beyond the fourth are ignored.
			if(goods.size() > 0){
				Utils.loadImageOnScale(appContext, goods.get(0).imageUrl, img1, XunXinApplication.getDelayedOptions(kind), 0, 0.3);
				img1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						handleHomeAction(goods.get(0).type, goods.get(0).action, goods.get(0).title, goods.get(0).webUrl);
					}
				});
			}
			if(goods.size() > 1){
				Utils.loadImageOnScale(appContext, goods.get(1).imageUrl, img2, XunXinApplication.getDelayedOptions(kind), 0, 0.3);
				img2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						handleHomeAction(goods.get(1).type, goods.get(1).action, goods.get(1).title, goods.get(1).webUrl);
					}
				});
			}
			if(goods.size() > 2){
				Utils.loadImageOnScale(appContext, goods.get(2).imageUrl, img3, XunXinApplication.getDelayedOptions(kind), 0, 0.3);
				img3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						handleHomeAction(goods.get(2).type, goods.get(2).action, goods.get(2).title, goods.get(2).webUrl);
					}
				});
			}
			if(goods.size() > 3){
				Utils.loadImageOnScale(appContext, goods.get(3).imageUrl, img4, XunXinApplication.getDelayedOptions(kind), 0, 0.3);
				img4.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						handleHomeAction(goods.get(3).type, goods.get(3).action, goods.get(3).title, goods.get(3).webUrl);
					}
				});
			}
		}
	}
	
	/**
	 * Carousel for a type 5 module with more than one image. It pages itself forward every
	 * DELAY_MS until stopAdBanners clears its handler.
	 */
	public class AdBannerHolder{
		public AdBannerHolder(Context context, View view){
			this.context = context;
			// Registers before the null-view check, so stopAdBanners reaches every holder it
			// created.
			adBannerHolders.add(this);
			if(view == null) return;
			pager = (ViewPager) view.findViewById(R.id.viewpager_ad);
			ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
			// Same 225/750 height rule as the image rows.
			layoutParams.height = CntUtils.getScreenWidth(appContext)*225/750;
			pager.setLayoutParams(layoutParams);
		}

		Context context;
		ImagePagerAdapter pagerAdapter;
		// 自动轮播显示图片
		protected static final int MSG_NEXT = 1;
		protected static final long DELAY_MS = 3000;
		ViewPager pager;
		Handler autoHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Clears pending messages first. A timer message and a scroll-idle message
				// therefore cannot stack into two advance chains.
				autoHandler.removeCallbacksAndMessages(null);
				if (msg.what == MSG_NEXT) {
					// Advances one page and re-posts only while the adapter reports more than one
					// real image.
					if (pagerAdapter.getRealCount() > 1) {
						pager.setCurrentItem(pager.getCurrentItem() + 1);
						autoHandler.sendEmptyMessageDelayed(MSG_NEXT, DELAY_MS);
					} else {
						autoHandler.removeCallbacksAndMessages(null);
					}
				}
			}
		};

		
		public void bind(final HomeModuleBean moduleBean, int kind) {
			List<String> images = new ArrayList<String>();
			for (int i = 0; i < moduleBean.goods.size(); i++) {
				images.add(moduleBean.goods.get(i).imageUrl);
			}
			// bind sets up the pager only for two or more images. handleHomeAction's branch for
			// type 5 creates this holder only in that case.
			if(images.size() > 1){
				pagerAdapter = new ImagePagerAdapter(context, images, kind);
				pager.setAdapter(pagerAdapter);
				pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int state) {
						if (state == ViewPager.SCROLL_STATE_IDLE) {
							// After the user's swipe settles, the timer is restarted so the next
							// automatic move comes DELAY_MS later.
							autoHandler.sendEmptyMessageDelayed(MSG_NEXT, DELAY_MS);
						}
					}

					@Override
					public void onPageScrolled(int position, float offset, int offsetPixels) {}

					@Override
					public void onPageSelected(int position) {}
				});
				// The pager starts at a very large index before the first timer message is posted.
				pager.setCurrentItem(1073741823);
				if (images.size() > 1) {
					autoHandler.sendEmptyMessageDelayed(MSG_NEXT, DELAY_MS);
				}
				pagerAdapter.setOnPageClickListener(new ImagePagerAdapter.PageClickListener() {
					
					@Override
					public void onPageClick(View view, int position) {
						// The position is checked against the module's entries before that entry's
						// action is opened.
						if(moduleBean.goods.size() > position){
							BannerBean bannerBean = moduleBean.goods.get(position);
							handleHomeAction(bannerBean.type, bannerBean.action, bannerBean.title, bannerBean.webUrl);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Plain view holder for new and limited-time goods. It only declares view fields.
	 */
	public class GoodsItemHolder{
		public RelativeLayout newLayout;
		public ImageView newImage;
		public ImageView newTip;
		public TextView newName;
		public TextView newPrice;
		public TextView newPriceOld;
		public RelativeLayout limitLayout;
		public ImageView limitImage;
		public ImageView limitTip;
		public TextView limitName;
		public TextView limitPrice;
		public TextView limitPriceOld;
		public View priceOldLine;
	}

	/**
	 * Loads near-store ad cases off the main thread. On completion it enables nextAdCase by
	 * setting adIndex to 0 and reloads ads with LoadTask type 0.
	 */
	public class LoadAdTask extends AsyncTask<String, String, List<AdCase>> {

		@Override
        protected List<AdCase> doInBackground(String... arg0) {		
				// Writes adCases from the worker thread. The list is read later on the main thread
				// and by LoadTask workers.
				adCases = NearAdCaseDao.getInstance().getAdCases(getStoreId());
            return adCases;
		}
					
		@Override
        protected void onPostExecute(List<AdCase> list) {
            super.onPostExecute(list);
            // From here on nextAdCase can hand out up to adCases.size() ads.
            adIndex 		= 0 ;
            new LoadTask(0).execute("");
		}
	}
	
	/**
	 * Runs one local load by type on a worker thread, then updates views on the main thread. Type
	 * 0 loads plain ads, type 1 loads ads with near-store insertions, type 3 loads rush goods and
	 * type 6 loads new actives. Other types only toggle the spinner.
	 */
	private class LoadTask extends AsyncTask<String, String, List<String>> {

		private int taskType = 0;

		public LoadTask(int i) {
			taskType = i;
		}
		
		@Override
        protected List<String> doInBackground(String... arg0) {
			if(taskType == 0){  // 广告加载
				loadAdvertises();
			}else if(taskType == 1){   // 广告加载并插入附近商家广告
				loadAdvertisesWithAdCases();
			}else if(taskType == 3){     // 抢购商品
				 loadRushGoods();
			}else if(taskType == 6){     // 最新商品
			    loadNewActives();
			}
            return null;
        }
		@Override
		protected void onPreExecute() {
			// Every task shows the spinner. The first task to finish hides it and clears
			// refreshing, even while others are still running.
			swipeRefresh.setRefreshing(true);
			super.onPreExecute();
		}
		
		@Override
        protected void onPostExecute(List<String> list) {
            super.onPostExecute(list);
            // Types 0 and 1 both end by redrawing the carousel from advertiseList.
            if(taskType == 0){
				refreshAdBanner(); //广告
			}else if(taskType == 1){
				refreshAdBanner(); //广告
			}else if(taskType == 3){     // 抢购商品
				showRushGoods();   //抢购商品栏
			}else if(taskType == 6){     // 每两件商品组成一行
				// Rebuilds the rows from newActives, two goods per row. For example, 5 goods give
				// rows [0, 1], [2, 3] and [4].
				themeModules.clear();
				List<GoodsBean2> goodsList = new ArrayList<GoodsBean2>();
				for(int i = 0; i<newActives.size();i++) {
					goodsList.add(new GoodsBean2(newActives.get(i)));
					// A row is closed as soon as it holds two goods, and a new list starts for the
					// next row.
					if(goodsList.size()>1) {
						HomeModuleBean moduleBeans = new HomeModuleBean();
						moduleBeans.subItems = goodsList;
						themeModules.add(moduleBeans);
						goodsList = new ArrayList<GoodsBean2>();
					}
				}
				// An odd count leaves one good, which becomes a final row of one.
				if(goodsList.size()>0) {
					HomeModuleBean moduleBeans = new HomeModuleBean();
					moduleBeans.subItems = goodsList;
					themeModules.add(moduleBeans);
				}
				goodsAdapter.setGoods(themeModules);
				goodsAdapter.notifyDataSetChanged();
			}
            // Runs for every type, including those with no load.
            swipeRefresh.setRefreshing(false);
            refreshing = false;
		}

	}

	/**
	 * Returns true after handling the back key itself, so the host stops processing it. Other keys
	 * are passed to the host activity's onKeyDown.
	 */
	public  boolean onKeyDownHandled(int keyCode, KeyEvent event){
		// Back sends the user to the launcher's home screen instead of closing the screen.
		if(keyCode==KeyEvent.KEYCODE_BACK){ 
			Intent intent = new Intent();                  
			intent.setAction(Intent.ACTION_MAIN);                   
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			return true;

		}
		return getActivity().onKeyDown(keyCode, event);

	}

	public void animateSlide(int fromIndex, int toIndex){
		// The offsets are tab indexes times itemWidth. With itemWidth 216, moving from 1 to 3
		// translates from 216 to 648 pixels over 250 ms and keeps the end position.
		TranslateAnimation animation = new TranslateAnimation(fromIndex*itemWidth, toIndex*itemWidth, 0, 0);  
		animation.setDuration(250);
		animation.setFillAfter(true);
		animation.setFillBefore(true);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {				
			}

			@Override
			public void onAnimationEnd(Animation animation) {				
			}
		});
	}
	
	/**
	 * Saves the bitmap as a PNG under the pictures directory, in a subfolder, and returns its
	 * path. It returns null when external storage is not mounted or the write fails.
	 */
	public String saveBitmapToLibrary(Bitmap b){	
		if(Environment.getExternalStorageState()
		.equals(Environment.MEDIA_MOUNTED))
		{
			//新建文件夹
			String ENTRIES_SRC_IMAGE_DIR = SystemUtil.getPicturesDirectory() + File.separator + "图库" + File.separator;
			// mkdir creates only the last folder level, so the pictures directory itself must
			// already exist.
			imageDir = new File(ENTRIES_SRC_IMAGE_DIR);
			if(!imageDir.exists()&&!imageDir.isDirectory()){            
				imageDir.mkdir();       
			}
			// The file name is the store name followed by the owner name. An existing file with
			// that name is returned as is and never rewritten with a newer bitmap.
			String fileName = storeName + storeOwner;
			fileName = fileName + ".png";
			File file = new File(ENTRIES_SRC_IMAGE_DIR ,fileName);
			if(file.exists()){
				return file.toString();
			}else{

				try {
					FileOutputStream fout = new FileOutputStream(file);
					// PNG is lossless, so the quality argument 90 has no effect on the output.
					b.compress(Bitmap.CompressFormat.PNG, 90, fout);
					fout.flush();
					fout.close();
					if(file.exists()){
						return file.toString();
					}
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return null;
	}

	/**
	 * Opens the system share chooser. It shares text alone when no image path is given, and
	 * attaches the image only when the path names an existing file.
	 */
	public void shareContent(String dialogName, String subject,String content, final String imageName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (imageName == null || imageName.equals("")) {
			intent.setType("text/plain"); // 纯文本
		} else {
			File f = new File(imageName);
			if (f.exists() && f.isFile()) {
				intent.setType("image/jpg");
				Uri u;
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
					u = FileProvider.getUriForFile(getContext(), "com.obnovia.xunxin.cnt.qqcg.fileprovider", f);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}else{
					u = Uri.fromFile(f);
				}
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		// Needed because the chooser may be started outside an existing task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, dialogName));
	}

	/**
	 * Order matters: the transition screen starts first, this home activity finishes, then the
	 * target screen starts.
	 */
	public void startTransitionThen(Intent intent){
		Intent transferIntent = new Intent(getActivity(), TransitionActivity.class);
		startActivity(transferIntent);
		finishHomeActivity();
		startActivity(intent);
	}
	

	/**
	 * Sets up the title bar, and must run before initHeaderViews, whose scroll listener recolours
	 * the views assigned at the end of this method.
	 */
	private void initTopBar() {
		// From KitKat, the top spacer is set to the status bar height and made visible.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			View view=rootView.findViewById(R.id.top_view);
			ViewGroup.LayoutParams params= view.getLayoutParams();
			int statusHeight=CommonUtil.getStatusBarHeight(getContext());
			params.height=statusHeight;
			view.setLayoutParams(params);
			view.setVisibility(View.VISIBLE);
		}
		RelativeLayout scaoRl=(RelativeLayout) rootView.findViewById(R.id.title_scao_rl);
		scaoRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = createStoreIntent(); 
				intent.setClass(appContext, CaptureActivity.class);
				// Request code 1 routes the scan result to onActivityResult, which looks up the
				// goods by that code.
				startActivityForResult(intent, 1);
			}
		});
		titleSearchRl = (RelativeLayout) rootView.findViewById(R.id.title_search_rl);
		titleSearchRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = createStoreIntentFor(appContext, MallSearchActivity.class);
				// The current search box text, which may be the first hot tag, is passed on as the
				// search key.
				String key = keySearchTv.getText().toString();
				if(!StringUtils2.isEmptyOrNull(key))
					intent.putExtra("search_key", key);
				startActivity(intent);
			}
		}); 
		// Channel "0" or no channel shows the go-to-store link. Any other channel hides it and
		// shows a user icon that switches the host to its mine tab.
		if(SystemUtil.getMetaData(this.getActivity(), "channel_id").equals("0") || StringUtils2.isEmptyOrNull(SystemUtil.getMetaData(this.getActivity(), "channel_id"))){
			LinearLayout gotoLl = (LinearLayout) rootView.findViewById(R.id.goto_store_ll);
			gotoLl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = createStoreIntentFor(appContext, AroundStoreListActivity.class);
					intent.putExtra("comein_type", 1);
					startActivity(intent);
				}
			});
		}else{
			LinearLayout gotoLl = (LinearLayout) rootView.findViewById(R.id.goto_store_ll);
			gotoLl.setVisibility(View.GONE);
			RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.title_user_rl);
			rl.setVisibility(View.VISIBLE);
			rl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					MainBaseStoreActivity.getInstance().selectMineTab();
				}
			});
		}
		
		// These views are recoloured by the list's scroll listener as the header scrolls away.
		titleLayout= (LinearLayout) rootView.findViewById(R.id.title_ll);
		titleScanIv = (ImageView) rootView.findViewById(R.id.title_scan_iv);
		titleSearchIv = (ImageView) rootView.findViewById(R.id.title_search_iv);
		keySearchTv  = (TextView) rootView.findViewById(R.id.key_search_tv);
		titleUserIv = (ImageView) rootView.findViewById(R.id.title_user_iv);
		gostoreTv = (TextView) rootView.findViewById(R.id.gostore_tv);
	}
	
	/**
	 * Opens the package installer when a download completes. It rebuilds the path from apkName and
	 * only acts if that file exists.
	 */
	class DownloadCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
		
         
        DownloadManager dManager=(DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
       	// When this fragment's apkName is empty, the name saved in StoreInfo by the update click
       	// is used instead.
       	if(TextUtils.isEmpty(apkName)){
    			apkName=StoreInfo.getInstance("").getUpdateApkName();
    		}
        File file=new File(getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),apkName);
        
        if(file.exists()){
             Intent intents = new Intent(Intent.ACTION_VIEW);
             intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             Uri contentUri=null;
             // From Android N, the installer gets a FileProvider content URI with read and write
             // grants. Earlier versions get a plain file URI.
             if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            	 contentUri = FileProvider.getUriForFile(getContext(), "com.obnovia.xunxin.cnt.qqcg.fileprovider", file);
            	 intents.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            	 intents.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
             }else{
            	 contentUri = Uri.fromFile(file);
             }
             intents.setDataAndType(contentUri, "application/vnd.android.package-archive");
             startActivity(intents);
          }
        }
    }
}

	/**
	 * Tears down the app. It clears the activity stack, closes databases, backs out of and
	 * finishes the host, and exits the process.
	 */
	public void logout() {

		XunXinApplication.getInstance().activityStack.clear();
		
		DbManager.getInstance().closeAll();
		super.getActivity().onBackPressed();
		// Called before System.exit so the analytics library can save its session data while the
		// process is still running.
		MobclickAgent.onKillProcess(getActivity());
    	getActivity().finish();
    	System.exit(0);
	}

	//处理抢购商品显示
	public void showRushGoods(){
		// Runs on the main thread after a type 3 load. It swaps the loaded list into rushGoods and
		// restarts or hides the countdown.
		synchronized (rushGoods) {
			if(appContext == null) return;						
			// A null handoff means nothing new was loaded, so the current rushGoods list is shown
			// again.
			if(loadedRushGoods != null){
				rushGoods.clear();
				rushGoods.addAll(loadedRushGoods);
				loadedRushGoods = null;
			}
			// Removes any running countdown first, so only one tick chain exists after this call.
			mainHandler.removeMessages(MSG_RUSH_COUNTDOWN);
			try{
				// Any item shows the strip and starts the countdown with rushState 1. An empty
				// list hides the strip, and the countdown stays stopped.
				if(rushGoods.size() >= 1){
					rushAdapter.setItems(rushGoods);
					rushAdapter.notifyDataSetChanged();					
					rushLayout.setVisibility(View.VISIBLE);
					rushState = 1;
					mainHandler.sendEmptyMessageDelayed(MSG_RUSH_COUNTDOWN, refreshIntervalMs);
				}else{
					rushLayout.setVisibility(View.GONE);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	//加载广告，并在指定位置插入附近商家广告
	public void loadAdvertisesWithAdCases(){
		// Reloads ads from the database, then, from the second call onward, puts near-store ads at
		// the saved positions.
		synchronized (advertiseList) {
			advertiseList.clear();
			advertiseList.addAll(AdvertiseDao.getInstance().getAdvertises(getStoreId()));
			
			SharedPreferences adpointSharedPreferencesGet = appContext.getSharedPreferences("adpoint" + getStoreId(), Context.MODE_PRIVATE);
			// "hengfu_place" holds ad positions separated by "|". The default "|" means there are
			// none.
			String hrfPosition = adpointSharedPreferencesGet.getString("hengfu_place", "|");
			refreshCount ++;
			// On the first call refreshCount becomes 1, so the plain ad list is shown without
			// insertions.
			if(!hrfPosition.equalsIgnoreCase("|") && refreshCount > 1){  //首次进入不判断
				// For example, "|1|5|" splits into "", "1" and "5", and the empty piece is
				// skipped.
				String[] hrfPosArray = hrfPosition.split("\\|");
				for (int i = 0; i < hrfPosArray.length; i++) {
					if(hrfPosArray[i] == null || hrfPosArray[i].equalsIgnoreCase("") || hrfPosArray[i].equalsIgnoreCase("|")){
					}else{
						// Integer.valueOf throws NumberFormatException on a non-numeric piece,
						// which ends the rest of this load.
						int inpo = Integer.valueOf(hrfPosArray[i]);							
						// A position inside the list swaps that ad's image for the next near-store
						// ad and stores its case id in extraWord, which the click handler checks
						// first.
						if(inpo < advertiseList.size()){  //插入位置小于广告条数
							AdCase tempAdvert = nextAdCase();
							if(tempAdvert != null){
							advertiseList.get(inpo).extraWord = tempAdvert.adId + "";
							advertiseList.get(inpo).imageUrl = tempAdvert.picture;
							}
						}else if(advertiseList.size() < AccountManager2.getInstance().getAdvertiseNumCapped()) {
							AdCase advert = nextAdCase();
							if(advert != null){
							AdvertiseBean advertBean = new AdvertiseBean();
							advertBean.extraWord = advert.adId + "";
							advertBean.imageUrl = advert.picture;
							advertiseList.add(advertBean);
							}
						}				
					}					
				}
			}  			
		}		
	}
	
	/**
	 * Replaces advertiseList with the store's ads as stored, with no near-store insertions.
	 */
	public void loadAdvertises(){
		synchronized (advertiseList) {
			advertiseList.clear();
			advertiseList.addAll(AdvertiseDao.getInstance().getAdvertises(getStoreId()));
		}	
	}
	
	
	//	显示底部控制栏
		public void hideBottomBar() {
			bottomLayout.setVisibility(View.GONE);
		}

		public void showBottomBar() {
			bottomLayout.setVisibility(View.VISIBLE);
		}
		
		/**
		 * active_type values come from handleHomeAction: "1", "4", "5", "6" and "7", one per
		 * action.
		 */
		private void openGoodsList(String activeType) {
			Intent intent = createStoreIntentFor(appContext, MallGoodsListActivity.class);
			intent.putExtra("active_type", activeType);
			startActivity(intent);
		}
		
		/**
		 * With channel type 2 and store type 0, MainBaseStoreActivity opens on top with CLEAR_TOP.
		 * Otherwise the entry type and channel are recorded, MainActivity opens, and
		 * MainBaseStoreActivity.exitApp is called.
		 */
		private void enterStore(String storeId){
			if(AccountManager2.getInstance().getChannelType() == 2 && AccountManager2.getInstance().getStoreType() == 0){
				Intent intent = createStoreIntentOf(storeId);
				intent.setClass(appContext, MainBaseStoreActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			else{
				UserSession.getInstance().putInt("comeType", 2);
				UserSession.getInstance().putInt("comeChannelId", UserSession.getInstance().channelId);
				Intent intent = createStoreIntentOf(storeId);
				intent.setClass(appContext, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				MainBaseStoreActivity.exitApp();
			}			
		}
		
		/**
		 * Opens the in-app web screen at the given URL, carrying the store extras.
		 */
		private void openWebPage(String webUrl) {
			Intent intent = createStoreIntentFor(appContext, WebViewActivity.class);
			intent.putExtra("weburl", webUrl);
			appContext.startActivity(intent);
		}
		
		/**
		 * 处理获取商家的返回信息
		 */		
		public boolean handleStoreResponse(ApiResult result){
			// Reads the first entry of datas.store. It returns false with no message when the
			// store cannot be parsed, and shows the server message when the request failed.
			if (result.isSuccess()) {
				JSONObject mallStoreMobile = result.getJson();
				StoreBean bean = null;
				try {
					if (!mallStoreMobile.isNull("datas")) {
						JSONObject datas = mallStoreMobile.getJSONObject("datas");
						if(!datas.isNull("store")){
							// An empty store array makes get(0) throw, which the catch turns into
							// bean being null.
							JSONObject storesObject = (JSONObject)datas.getJSONArray("store").get(0);
							bean = new StoreBean(storesObject);
							if (!storesObject.isNull("store_yz")) {
								storesObject.getInt("store_yz");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (bean == null) {
					return false;
				}
				String storeIdString = String.valueOf(bean.storeId);
				//直接设置当前商铺信息
				UserSession session = UserSession.getInstance();
				// The session is switched to the new store and its info saved before the databases
				// are closed and the store screen opens.
				session.setStoreId(storeIdString);
				session.save();
				AccountManager2.getInstance().saveStoreInfo(bean);
				// Both database holders are closed before enterStore starts the new store's
				// screens.
				DatabaseHelper.closeInstance();
				DbManager.getInstance().closeAll();
				enterStore(storeIdString);
				return true;
			}
			Toast.makeText(appContext, result.getMessage(), Toast.LENGTH_SHORT).show();
			return false;
		}
		
		/**
		 * 处理加入商家的返回信息
		 */		
		public boolean enterStoreFromResult(ApiResult result){
			// Like handleStoreResponse, but a store_yz value of 1 leads to StoreConfirmActivity
			// with the store and owner names, and the session store is left unchanged.
			if (result.isSuccess()) {
				JSONObject mallStoreMobile = result.getJson();
				StoreBean bean = null;
				int store_yz = 0;
				try {
					if (!mallStoreMobile.isNull("datas")) {
						JSONObject datas = mallStoreMobile.getJSONObject("datas");
						if(!datas.isNull("store")){
							JSONArray stores = datas.getJSONArray("store");
							JSONObject storesObject = (JSONObject)stores.get(0);
							bean = new StoreBean(storesObject);
							if (!storesObject.isNull("store_yz")) {
								store_yz = storesObject.getInt("store_yz");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (bean == null) {
					return false;
				}
				// Returns true after starting the confirmation screen. The store switch below is
				// skipped in that case.
				if(store_yz == 1){ //需要店主身份认证
					Intent intent = createStoreIntentOf(String.valueOf(bean.storeId));
					intent.putExtra("storeName", bean.storeName);
					intent.putExtra("storeower", bean.memberName);
					intent.setClass(appContext, StoreConfirmActivity.class);
					startActivity(intent);	
					return true;
				}
				
				String storeIdString = String.valueOf(bean.storeId);
				//直接设置当前商铺信息
				UserSession session = UserSession.getInstance();
				session.setStoreId(storeIdString);
				session.save();
				AccountManager2.getInstance().saveStoreInfo(bean);
				DatabaseHelper.closeInstance();
				DbManager.getInstance().closeAll();
				enterStore(storeIdString);
				return true;
			}
			Toast.makeText(appContext, result.getMessage(), Toast.LENGTH_SHORT).show();
			return false;
		}
	
	/**
	 * Slot numbers run from 1 to 10, matching the shortcut cells in initHeaderViews.
	 */
	private void openItemLink(int itemIndex) {
		Banner2 item = StoreInfo.getInstance(getStoreId()).getItemConfig(itemIndex);
		handleHomeAction(item.type, item.action, item.title, item.webUrl);
	}
	
	/**
	 * Central router for every home tap. The action string is compared without regard to case, and
	 * webUrl carries the payload each action needs, such as a notice id, goods id, URL, class
	 * path, search text, tag id or news id.
	 */
	public void handleHomeAction(int type, String action, String title, String webUrl){
		// Taps within the short interval that SystemUtil checks are ignored, so a double tap does
		// not open two screens.
		if(!SystemUtil.isShortIntervalPassed()) return;
		// A notice opens only when the store has notices switched on (notice equals 1) and the id
		// in webUrl matches a local notice.
		if(action.equalsIgnoreCase("one_notice")){ //通知详情
			if (AccountManager2.getInstance().getStoreInfo().notice == 1){
				Notice noticeBean = NoticeDao.getInstance().getNotice(getStoreId(), webUrl);
				if(noticeBean.noticeId != 0){
					Intent intent = createStoreIntentFor(appContext, LooknoticeActivity.class);
					intent.putExtra("noticeBean", noticeBean);
					startActivity(intent);	
				}
			}
		}else if(action.equalsIgnoreCase("one_union_store")){
			// Joins the store given in webUrl. The reply is handled as MSG_ENTER_STORE by
			// enterStoreFromResult.
			new StoreMemberApi(appContext, mainHandler, MSG_ENTER_STORE, getStoreId()).addSousouMember(webUrl);
		}else if(action.equalsIgnoreCase("one_goods")){ //商品详情
			try {
				// A non-numeric goods id throws here, the catch logs it, and nothing opens.
				long goodsId = Long.valueOf(webUrl);
				GoodsBean2 goodsBean = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(getStoreId(), goodsId);
				Bundle bundle=new Bundle();
				// Goods missing from the local database are passed by id alone, and known goods
				// are passed as the full bean.
				if(goodsBean.notFound == 1){
					bundle.putString("goods_id", "" + goodsId);
				}else{
					bundle.putSerializable("goodsBean", goodsBean);
				}
				Intent intent=createStoreIntentFor(appContext, GoodsDetailActivity.class);
				intent.putExtras(bundle);
				appContext.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(action.equalsIgnoreCase("web_url")) { //打开网页
			openWebPage(webUrl);
		}else if(action.equalsIgnoreCase("child_class_goods")) {
			Intent intent = createStoreIntentFor(appContext, ZhuanquDetailActivity.class);
			intent.putExtra("lable_name", title);
			intent.putExtra("gc_id", webUrl);
			startActivity(intent);			
		}else if(action.equalsIgnoreCase("mall_class_goods")) { //分类商品列表
			Intent intent = createStoreIntentFor(appContext, GoGoodsListActivity.class);
			// webUrl is a "|"-separated class path. For example, "3|17|52" sends pid "52" and
			// level 3.
			String[] firstCates = webUrl.split("\\|");
			intent.putExtra("pid", firstCates[firstCates.length -1]);
			intent.putExtra("fromclass", "fromclass");
			intent.putExtra("level", firstCates.length);
			startActivity(intent);			
		}else if(action.equalsIgnoreCase("search_goods")) {
			if(!StringUtils2.isEmptyOrNull(webUrl)){
				Intent intent = createStoreIntentFor(appContext, ZhuanquDetailActivity.class);
				intent.putExtra("lable_name", webUrl);
				intent.putExtra("area_name", "");
				intent.putExtra("gc_id", "");
				startActivity(intent);	
			}
		}else if(action.equalsIgnoreCase("mall_search_goods")) { //商城商品搜索
			if(!StringUtils2.isEmptyOrNull(webUrl)){
				Intent intent = createStoreIntentFor(appContext, MallSearchActivity.class);
				intent.putExtra("goodsName", webUrl);
				startActivity(intent);	
			}
		}else if(action.equalsIgnoreCase("shake_prize")){
			startActivity(createStoreIntentFor(appContext, StoreSharkActivity.class));
		}else if(action.equalsIgnoreCase("points_mall")){
			startActivity(createStoreIntentFor(appContext, CreditstoreActivity.class));
		}else if(action.equalsIgnoreCase("my_prize_gift")){
			startActivity(createStoreIntentFor(appContext, MyPresentActivity.class));
		}else if(action.equalsIgnoreCase("my_coupon")){
			startActivity(createStoreIntentFor(appContext, MemberCouponsActivity.class));
		}else if(action.equalsIgnoreCase("service_center")){
			startActivity(createStoreIntentFor(appContext, StoreServiceActivity.class));
		}else if(action.equalsIgnoreCase("mall_notice_list")){
			startActivity(createStoreIntentFor(appContext, StoreNoticeListActivity.class));
		}else if(action.equalsIgnoreCase("store_notice_list")){
			startActivity(createStoreIntentFor(appContext, StoreNoticeListActivity.class));
		}else if(action.equalsIgnoreCase("my_collection")){
			startActivity(createStoreIntentFor(appContext, GoodsCollectActivity.class));
		}else if(action.equalsIgnoreCase("sign_in")){
			Intent intent = createStoreIntent();
			intent.putExtra("location", true);
			intent.setClass(appContext, SignActivity.class);
			startActivity(intent);
		}else if(action.equalsIgnoreCase("mall_map")){
			// From Android M, location permission is requested first. The map opens only when it
			// is granted, and a permanently denied request shows a tip.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				AndPermission.with(this).permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).rationale(new PermissionRationaleDialog())
						.onGranted(new Action() {
					
					@Override
					public void onAction(List<String> permissions) {
						// Map type "2" opens GMapsActivity. Any other value opens
						// MallStoreMapActivity, and both use request code 0, which returns a store
						// to onActivityResult.
						if(AccountManager2.getInstance().getMapType().equalsIgnoreCase("2")){ //谷歌地图
							Intent intent = createStoreIntentFor(appContext, GMapsActivity.class);
							startActivityForResult(intent, 0);
							
						}else{
							Intent intent = createStoreIntentFor(appContext, MallStoreMapActivity.class);
							startActivityForResult(intent, 0);
						}
					}
				}).onDenied(new Action() {
					
					@Override
					public void onAction(List<String> permissions) {
						// The tip is shown only for permanently denied permissions. After a normal
						// denial nothing happens.
						if (AndPermission.hasAlwaysDeniedPermission(getActivity(), permissions)) {
							PermissionTipHelper permissionTipHelper=new PermissionTipHelper(getActivity());
							permissionTipHelper.showPermissionTip(permissions);
						}
					}
				}).start();
			}else{
				if(AccountManager2.getInstance().getMapType().equalsIgnoreCase("2")){ //谷歌地图
					Intent intent = createStoreIntentFor(appContext, GMapsActivity.class);
					startActivityForResult(intent, 0);
					
				}else{
					Intent intent = createStoreIntentFor(appContext, MallStoreMapActivity.class);
					startActivityForResult(intent, 0);
				}
			}
			
		}else if(action.equalsIgnoreCase("map")) { //定位导航
			startActivity(createStoreIntentFor(appContext, StoreMapActivity.class));
		}else if(action.equalsIgnoreCase("good_deal")) {
			openGoodsList("1");
		}else if(action.equalsIgnoreCase("go_stores")) { //逛商家
			goToStores();
		}else if(action.equalsIgnoreCase("my_footprint")) { //我的足迹
			openOftenStoreList();
		}else if(action.equalsIgnoreCase("find_good_store")) { //查找好店
			openGoodStoreList();
		}else if(action.equalsIgnoreCase("boutique_shopping")) {
			openGoodsList("4");	
		}else if(action.equalsIgnoreCase("day_shopping")) {
			openGoodsList("5");	
		}else if(action.equalsIgnoreCase("special_offer")) {
			openGoodsList("6");	
		}else if(action.equalsIgnoreCase("hot_sale_goods")) {
			openGoodsList("7");	
		}else if(action.equalsIgnoreCase("direct_payment")) {
			startActivity(createStoreIntentFor(appContext, DirectPayActivity.class));	
		}else if(action.equalsIgnoreCase("apply_for_agent")) {
			Intent intent = createStoreIntent();
			intent.setClass(getActivity(), WebViewActivity.class);
			intent.putExtra("title", getString(R.string.sqhhr));
			// The partner page URL is built from the store domain with the store id, member id and
			// language as query parameters.
			intent.putExtra("weburl", AccountManager2.getInstance().getStoreDomainUrl() + 
						"/index.php?c=Partner&a=index&f=0&se=" + AccountManager2.getInstance().getStoreId() + "&mid=" + UserSession.getInstance().getMemberId() + "&sid=" + AccountManager2.getInstance().getStoreId()
						+ "&comeapp=1&l=" + UserSession.getInstance().getLanguage() + "&sfrom=android");
			startActivity(intent);	
		} else if(action.equalsIgnoreCase("one_news")) { //资讯详情
			// The news page URL carries the member id, token and language, and the news id from
			// webUrl is appended as newid.
			String weburl = AccountManager2.getInstance().getStoreDomainUrl() + "/index.php?m=Service&c=MallNews&a=newsdetail&device=android";
			weburl = weburl + "&se=" + AccountManager2.getInstance().getStoreId() + "&f=" + UserSession.getInstance().getMemberId() + "&token=" + UserSession.getInstance().getToken() + "&l="
					+ UserSession.getInstance().getLanguage() + "&sfrom=android";					
			Intent intent = createStoreIntentFor(getActivity(), WebViewActivity.class);			
			intent.putExtra("weburl", weburl + "&newid=" + webUrl);		
			startActivity(intent);
		} else if(action.equalsIgnoreCase("communication")){
			// The same channel and store type test as enterStore picks which chat screen opens.
			if(AccountManager2.getInstance().getChannelType() == 2 && AccountManager2.getInstance().getStoreType() == 0)
				startActivity(createStoreIntentFor(appContext, OtherChatActivity.class));
			else startActivity(createStoreIntentFor(appContext, MainChatActivity.class));
		} else if(action.equalsIgnoreCase("tag_goods")){ //标签搜索
			Intent intent = createStoreIntentFor(appContext, GoGoodsListActivity.class);
			intent.putExtra("tag_id",webUrl);
			intent.putExtra("tag_title", title);
			startActivity(intent);
		} else if(action.equalsIgnoreCase("coupons_center")){ //优惠券中心
			String weburl = AccountManager2.getInstance().getStoreDomainUrl() + 
					"/index.php?c=Coupon&a=couponCenter&se=" + getStoreId();
			openWebPage(weburl);
		} else if(type == 8){ //商家
			fetchStoreDetail(webUrl, 1);
		}
	}
	
	//上报广告点击并请求店铺信息
	protected void fetchStoreDetail(String webUrl, int way) {
		// Looks up the ad case for the id in webUrl. An adId of -1 means no local case was found,
		// and nothing is reported.
		AdCase adcase = NearAdCaseDao.getInstance().getAdCase(getStoreId(), webUrl);
		if(adcase.adId != -1){
			// Reports the click with the viewer's store, member and account and the origin in way:
			// 0 from the carousel, 1 from a type 8 action. The reply arrives as MSG_NEAR_AD, and
			// getStoreId() must be numeric or Integer.valueOf throws.
			new NearAdApi(appContext, mainHandler, MSG_NEAR_AD, getStoreId()).reportAdFlow(adcase.adId, adcase.storeId, adcase.storeName,
					Integer.valueOf(getStoreId()).intValue(), AccountManager2.getInstance().getStoreName(),					
					UserSession.getInstance().getMemberId(),
					UserSession.getInstance().getAccount(),
					way, 2, XunXinApplication.isEmulator);
			// Remembered so that the MSG_NEAR_AD reply knows which store to join or scan into.
			lastAdStoreId = "" + adcase.storeId;
		}
	}
	
}
