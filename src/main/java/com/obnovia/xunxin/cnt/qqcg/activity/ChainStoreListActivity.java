/*
 * Shows the chain-store home screen: a list of stores sorted by distance, an ad carousel, a
 * rotating notice strip, five configurable shortcut tiles and a member panel with coupon, gift and
 * order counts. onCreate builds the views through initViews, fills the store list from a timed
 * cache, and then refills it from network replies. Broadcasts start LoadDataTask, which reloads
 * ads or notices from local daos. Network helpers post their results to the single handler, keyed
 * by message code. List clicks, ad clicks and handler replies end in openMainWithStore, which
 * saves the chosen store into the session, clears the cache and database instance, and opens the
 * main screen.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.order.http.NearAdApi;
import app.order.http.StoreRequestHandler;
import app.order.http.StoreInfoTask;
import app.order.http.StoreMemberApi;
import app.bean.AdCase;
import app.bean.AdvertiseBean;
import app.bean.GoodsBean2;
import app.bean.Banner2;
import app.bean.Notice;
import app.bean.StoreBean;
import app.store.dao.AdvertiseDao;
import app.store.dao.ExchangeDao;
import app.store.dao.GoodsDao;
import app.store.dao.MemberCouponsDao;
import app.store.dao.NearAdCaseDao;
import app.store.dao.NoticeDao;
import app.store.dao.OrderDao2;
import app.store.dao.VersionDao;
import app.session.CntimFacade;
import app.session.StoreInfo;
import app.session.AccountManager2;
import app.session.TimedCache;
import app.net.ApiResult;
import app.util.CommonUtil;
import app.util.FileLogger;
import app.util.ImageUtils;
import app.util.NetworkUtils;
import app.util.StringUtils2;
import app.util.SystemUtil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.obnovia.lib.xxcnt.service.StoreService;
import com.obnovia.srv.cntim.data.DatabaseHelper;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.StoreListAdapter2;
import com.obnovia.xunxin.cnt.qqcg.view.BaseLanguageActivity;
import com.obnovia.xunxin.cnt.qqcg.view.ImageCycleView;
import com.obnovia.xunxin.cnt.qqcg.view.MyScrollView;
import com.obnovia.xunxin.cnt.qqcg.view.MySwipeRefreshLayout;
import com.obnovia.xunxin.cnt.qqcg.view.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChainStoreListActivity extends BaseLanguageActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BaiduMap.OnMarkerClickListener{
	/**
	 * Used only to tag the failure log written in the MSG_STORE_DETAIL branch of the handler.
	 */
	private static final String logTag = "AroundStoreListActivity";
	private View titleView;
	
	private StoreListAdapter2 adapter;
	/**
	 * Created in initViews and shared with the adapter, so it is cleared and refilled in place;
	 * assigning a new list here would leave the adapter showing the old one.
	 */
	private List<StoreBean> stores = null;
	
	/**
	 * Message codes for the handler. Network helpers are given one of these codes and post their
	 * replies with it; the notice flip re-posts itself with MSG_NOTICE_FLIP.
	 */
	private static final int MSG_NOTICE_FLIP = 107;
	private static final int MSG_CHECK_TYPE = 109; 
	private static final int MSG_STORE_INFO = 110; 
	private static final int MSG_LOAD_ITEMS = 111; 
	private final int MSG_STORE_LIST = 100;
	private final int MSG_STORE_DETAIL = 102;
	/**
	 * Position of the last tapped store row. The MSG_STORE_DETAIL reply falls back to
	 * stores.get(selectedIndex) when the reply carries no store.
	 */
	private int selectedIndex = 0;
	
	/**
	 * Set in onCreate. Cleared by finishInstance, and by onDestroy only while it still points at
	 * this object.
	 */
	private static ChainStoreListActivity instance;//activity对象单例
	private ListView listView;
	private TextView msgNumText;
	private MyScrollView scrollView;
	private String storeId;
	private String pendingStoreId = "";
	private Boolean loaded = true;
	
	/**
	 * Written by LoadDataTask on its background thread in mode 0 and shown by onPostExecute on the
	 * UI thread.
	 */
	private int couponsCount = 0;
	private int presentCount = 0;
	private int orderCount = 0;
	/**
	 * Guards the two sync actions in onRefresh so that they start once per pull. refreshAds and
	 * refreshNotices clear it, and so does a pull without network.
	 */
	private boolean refreshing = false;
	/**
	 * Time of the last back press that showed the exit toast; onKeyDown compares the next press
	 * against it.
	 */
	private long lastBackPressTime;
	private MySwipeRefreshLayout swipeRefresh;
	/***************标题部分**************/
    private TitleBar titleBar;
    private ImageView topLogo;
    private TextView titleAppName;
    private LinearLayout gotoStoreLayout;
	/***************图片广告部分**************/
	private RelativeLayout advertiseLayout;
	/**
	 * Image options used when the carousel asks adClickListener.displayImage to load an ad
	 * picture.
	 */
	private DisplayImageOptions defaultImageOptions = XunXinApplication.getPlainOptions();
	private ImageCycleView imageCycleView;
	/**
	 * Replaced as a whole by LoadDataTask in modes 0 and 1. The ad click handler indexes into it
	 * by carousel position.
	 */
	private List<AdvertiseBean> adList = new ArrayList<AdvertiseBean>();
	/**
	 * Store id of the ad case sent by the last requestStore call; the MSG_CHECK_TYPE reply uses it
	 * to join or scan that store.
	 */
	private String lastStoreId = "";
	/***************通知部分**************/
	private ViewFlipper viewFlipper;
	private List<Notice> noticeList = new ArrayList<Notice>();
	/**
	 * Index of the notice the flipper is showing. refreshNotices resets it to 0 and
	 * MSG_NOTICE_FLIP advances it; the flipper click opens noticeList.get(noticeIndex).
	 */
	private int noticeIndex = 0;
	
	/***************金刚区部分**************/
	private ImageView itemImage1;
	private ImageView itemImage2;
	private ImageView itemImage3;
	private ImageView itemImage4;
	private ImageView itemImage5;
	private TextView itemText1;
	private TextView itemText2;
	private TextView itemText3;
	private TextView itemText4;
	private TextView itemText5;
	private DisplayImageOptions itemImageOptions;

	/***************我的部分***************/
	private ImageView headImage;
	private TextView nameText;
	private TextView nicknameText;
	private LinearLayout couponsLayout;
	private LinearLayout orderLayout;
	private LinearLayout presentLayout;
	private LinearLayout signLayout;
	private LinearLayout aboutMeLayout;
	private LinearLayout collectLayout;
	private LinearLayout promotionLayout;
	private LinearLayout walletLayout;
	private LinearLayout addressLayout;
	private LinearLayout serviceLayout;
	private LinearLayout balanceLayout;
	private LinearLayout storeSetLayout;
	private View threeView;
	private View fourView;
	private TextView aboutText;
	private TextView couponsNumText;
	private TextView presentNumText;
	private TextView orderNumText;
	
	private DisplayImageOptions logoOptions;
	private View headerView;
		
	/**
	 * Static copy of the saved store info, read in onCreate. refreshUserInfo only checks whether
	 * it is null before choosing between the avatar URL and the default icon.
	 */
	private static StoreBean storeBean;
	/**
	 * 跳转至积分商城
	 */
	private void openCreditStore(){
		// Reached from handleCategoryAction case 2, either from a tile configured with type 2 or
		// from tile 1 when it has no type.
		Intent intent = newStoreIntent(this, CreditstoreActivity.class);
		startActivity(intent);		
	}
	
	/**
	 * 跳转至第三方客服
	 */
	private void openOtherChat(){
		Intent intent = newStoreIntent(this, OtherChatActivity.class);
		// Both flags are set to false for this screen; they are the only extras it receives here.
		intent.putExtra("other", false);
		intent.putExtra("bottom_menu", false);
		startActivity(intent);		
	}
	/**
	 * 跳转至在线客服
	 */
	private void openStoreService(){
		Intent intent = newStoreIntent(this, StoreServiceActivity.class);
		startActivity(intent);		
	}
	/**
	 * 跳转至摇一摇
	 */
	private void openStoreShark(){
		Intent intent = newStoreIntent(this, StoreSharkActivity.class);
		startActivity(intent);	
	}	
	/**
	 * 跳转至签到
	 */
	private void openSign(){
		Intent intent = newStoreIntent(this, SignActivity.class);
		intent.putExtra("location", false);
		startActivity(intent);	
	}
	/**
	 * 关闭此页面
	 */
	public static void finishInstance(){
		// A second call finds instance null and does nothing. exitApp and openMainWithStore both
		// end with this call.
		if (instance != null) {
			FileLogger.error(instance.getClass() + " is onExit");
			instance.finish();
			instance = null;
		} 	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chainstorelist_activity);
		XunXinApplication.getInstance().startSync();
		// This request is given no handler and code 0, unlike the one in onRefresh that replies
		// with MSG_STORE_LIST, so no reply from it is handled in this class.
		new StoreRequestHandler(this, null, 0, getStoreId()).getStore();  
		//初始化图片异步加载引擎        
        logoOptions = XunXinApplication.getAvatarOptions();    
        itemImageOptions = XunXinApplication.getGoodsOptions();  
		// Read before initViews because refreshUserInfo, called at the end of initViews, tests
		// storeBean.
		storeBean = AccountManager2.getInstance().getStoreInfo(); 
		//适配4.4版本状态栏占位
		if(Build.VERSION.SDK_INT<19)
		{
			((RelativeLayout)findViewById(R.id.top_view)).setVisibility(View.GONE);
		}
		// Published before initViews so that other screens calling getInstance see this activity
		// while the views are being built.
		instance = this;
		//初始化界面内容
		initViews();
		//读取缓存的数据
		String url = UserSession.getInstance().getMemberId() + "act=store&op=getAllStoreChain";
		String cached = TimedCache.getInstance().getCachedValue(url);
		if(!StringUtils2.isEmptyOrNull(cached)){ 
			try {
				JSONObject chainStoreObject = new JSONObject(cached).getJSONObject("datas");
				if(!chainStoreObject.isNull("citems")){
					JSONArray array = chainStoreObject.getJSONArray("citems");
					for(int i=0; i < array.length(); i++){
						JSONObject jsonObject = (JSONObject)array.get(i);
						StoreBean item = new StoreBean(jsonObject);
						// Distance from the user's session position to the store, truncated to an
						// int; the comparator orders stores by this value.
						item.distance = (int) ImageUtils.calculateDistance(item.longitude, item.latitude, 
								UserSession.getInstance().getLongitude(), UserSession.getInstance().getLatitude());
						stores.add(item);
					}				
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Runs even after a JSON error, so any stores parsed before the error are still sorted
			// and shown.
			sortStores(stores);
			adapter.notifyDataSetChanged();
			adjustListHeight(listView);
		}	
		//获取首页数据
		new StoreInfoTask(ChainStoreListActivity.this, handler, MSG_LOAD_ITEMS, getStoreId()).getStoreData();
		//注册广播
		IntentFilter filter = new IntentFilter(); 
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.syncadvertiseover");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownNoticeData"); 
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.arrive"); 
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.read");
		registerReceiver(syncReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		// Stops the carousel and drops pending handler messages so that no callback touches views
		// after destruction. The instance check keeps a newer instance's reference when an older
		// one is destroyed later.
		super.onDestroy();
		imageCycleView.stopPlay();	
		handler.removeMessages(MSG_STORE_LIST);
		handler.removeMessages(MSG_STORE_DETAIL);
		handler.removeMessages(MSG_NOTICE_FLIP);
		handler.removeMessages(MSG_CHECK_TYPE);
		handler.removeMessages(MSG_STORE_INFO);
	
		unregisterReceiver(syncReceiver);
		if (instance == this) {
			instance = null;
		}
		 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press shows a toast and records its time; a second press within 2000 ms
		// calls exitApp. Example: presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500
		// ms show the toast twice. Returning true consumes the key either way.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(System.currentTimeMillis() - lastBackPressTime > 2000){
				Toast.makeText(this, R.string.zayctccx, Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			}else{      
				exitApp();
			}
			return true;
		}  
	    return super.onKeyDown(keyCode, event);
	}	
	
	@Override
    public void onPause(){
        // The carousel is stopped while the screen is hidden; onResume starts it again.
        super.onPause();
        imageCycleView.stopPlay();
    }

	@Override	
	public void onRefresh() {
        if (NetworkUtils.isNetworkAvailable(this)) {
        	swipeRefresh.setRefreshing(true);
        	//获取附近的门店
    		new StoreRequestHandler(this, handler, MSG_STORE_LIST, getStoreId()).getStore(); 
    		//获取首页数据
    		new StoreInfoTask(this, handler, MSG_LOAD_ITEMS, getStoreId()).getStoreData();
        	// Sync actions 5 and 8 start only when no earlier pull is still marked as refreshing,
        	// so repeated pulls before the ads or notices reload do not start them again.
        	if(!refreshing){
 				XunXinApplication.runSyncAction(getStoreId(), 5);
 				XunXinApplication.runSyncAction(getStoreId(), 8);
        		refreshing = true;
        	}
		}else{
			refreshing = false;
			swipeRefresh.setRefreshing(refreshing);
		}
	}
	
	
	@Override
	public void onResume(){
	    super.onResume();
	    imageCycleView.startPlay();
	}


	@Override
	public void onClick(View v) {
		Intent intent;
		// Most entries open a screen built with newStoreIntent. The order entry also starts sync
		// action 1 when online, the settings entry uses a plain intent, and the settle entry
		// switches MainActivity to its cart tab only when that activity exists.
		switch (v.getId()) {
		case R.id.residemenu_title_headiv:
			intent = newStoreIntent();
			intent.setClass(this, LookMemberActivity.class);
			startActivity(intent);
			break;
        case R.id.residemenu_couponsnumll:
            intent = newStoreIntent();
			intent.setClass(this, MemberCouponsActivity.class);
			startActivity(intent);
            break;
        case R.id.residemenu_ordernumll:
            intent = newStoreIntent();
			intent.setClass(this, MemberOrderActivity.class);
			startActivity(intent);
			if (NetworkUtils.isNetworkAvailable(this)) {
				XunXinApplication.runSyncAction(getStoreId(),1);			
			}
            break;
        case R.id.residemenu_presentnumll:
            intent = newStoreIntent();
			intent.setClass(this, MyPresentActivity.class);
			startActivity(intent);
            break;
        case R.id.residemenu_promotionll:
            intent = newStoreIntent();
			intent.setClass(this, MyExpandActivity.class);
			startActivity(intent);
            break;
        case R.id.residemenu_walletll:
            intent = newStoreIntent();
			intent.setClass(this, MyWalletActivity.class);
			startActivity(intent);
            break;
        case R.id.residemenu_balancell:
            intent = newStoreIntent();
			intent.setClass(this, BalanceStoreListActivity.class);
			startActivity(intent);
            break;
        case R.id.residemenu_intro_aboutmell:
            intent = newStoreIntent();
			intent.setClass(this, LookMemberActivity.class);
			startActivity(intent);
            break;
        case R.id.residemenu_intro_collectll:
            intent = newStoreIntent();
			intent.setClass(this, GoodsCollectActivity.class);
			startActivity(intent);
            break;
        case R.id.residemenu_intro_saddressll:
            intent = newStoreIntent();
			intent.putExtra("come", 0);
			intent.setClass(this, PersonAdressActivity.class);
			startActivity(intent);
            break;
        case R.id.store_set_ll:
		    intent = new Intent(this, SettingActivity.class);
		    startActivity(intent);
		    break;
		case R.id.jie_suan_tv: {
			if(MainActivity.getInstance() != null){
				MainActivity.getInstance().switchToCartTab();
			} 
			break;
		} 	
        case R.id.residemenu_intro_servicell:
            intent = newStoreIntent();
			intent.setClass(this, StoreAboutOurActivity.class);
			startActivity(intent);
            break;
        default:
			break;		
		}
	}
	

	/**
	 * Maps each broadcast action to a reload: the ad action runs LoadDataTask mode 1, the
	 * notice-data action runs mode 2, and notice arrival or read refreshes the badge.
	 */
	private BroadcastReceiver syncReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.syncadvertiseover")){
				new LoadDataTask().execute(1);			
			}else if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownNoticeData")){
				new LoadDataTask().execute(2);	
			}else if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.arrive")||action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.read")
					){
				refreshMsgBadge();
			}
		}
	};

	/**
	 * 刷新菜单顶部积分等信息
	 */
	private void refreshUserInfo(){
		// The avatar URL is loaded only when storeBean exists and the URL is not empty; otherwise
		// the default member icon is shown.
		if(storeBean != null && !"".equals(UserSession.getInstance().getAvatarUrl())){
	    	ImageLoader.getInstance().displayImage(UserSession.getInstance().getAvatarUrl(), headImage, logoOptions);
		}else{
    		headImage.setImageResource(R.drawable.detail_member_icon);   
		} 
		// A nickname stored as the literal text "null" is treated as missing and replaced by the
		// edit-nickname prompt.
		if(UserSession.getInstance().getNickname().equals("null")){
			nameText.setText(getString(R.string.bianjinicheng));
		}else{
			nameText.setText(UserSession.getInstance().getNickname());
		}
   
		nicknameText.setText(getString(R.string.zhanghaokm) + CntimFacade.getInstance().getSessionAlias());
		// Mode 0 reloads the counts, ads and notices. It needs the count text views, which
		// initViews finds before it calls this method.
		new LoadDataTask().execute(0);
	}
	
	
	
	/**
	 * 刷新新消息标记
	 */
	private void refreshMsgBadge(){
		// The counts file is named per member, so each member keeps its own unread total.
		SharedPreferences preferences = getSharedPreferences("NoticeCnt" + UserSession.getInstance().getMemberId(), Context.MODE_MULTI_PROCESS);
		if (preferences != null) {
			// Counts above 99 show an ellipsis and counts of 0 or less hide the badge. Example: 5
			// shows "5" and 150 shows "...".
			int count = preferences.getInt("summsg", 0);
			if (count > 0) {
				msgNumText.setVisibility(View.VISIBLE);
				if (count > 99) {
					msgNumText.setText("...");
				} else {
					msgNumText.setText(String.valueOf(count));
				}
			} else {
				msgNumText.setVisibility(View.GONE);
			}
		}
	}
	
    /**
     * 加载查询数据库
     */
	public class LoadDataTask extends AsyncTask<Integer, Integer, List<Integer>> {
		private int mode = 0;
		private List<AdvertiseBean> ads;
		private List<Notice> notices;
	
		@Override
		protected List<Integer> doInBackground(Integer... params) {			
			// execute must be given one argument; with none, params[0] throws.
			mode = params[0];
			if(mode == 0){
				couponsCount = MemberCouponsDao.getInstance().getAvailableCount(getStoreId());//优惠券				
				presentCount = ExchangeDao.getInstance().getExchangeNum(getStoreId());//积分商城				
				orderCount = OrderDao2.getInstance().getOrdersNum(getStoreId());//订单
				ads = AdvertiseDao.getInstance().getAdvertises(getStoreId());//图片广告
				notices = NoticeDao.getInstance().getNotices(getStoreId());//通知
			}else if(mode == 1){				
				ads = AdvertiseDao.getInstance().getAdvertises(getStoreId());//图片广告
			}else if(mode == 2){
				notices = NoticeDao.getInstance().getNotices(getStoreId());//通知
			}
			return null;
		}	
		@Override
		protected void onPostExecute(List<Integer> result) {
			super.onPostExecute(result);
			if(mode == 0 || mode == 1){
				// The lists are swapped here on the UI thread, not in doInBackground, so the click
				// handlers and the flip handler never see a list changing while the UI reads it.
				adList = ads;
			}
			if(mode == 0 || mode == 2){
				noticeList = notices;
			}
			if(mode == 0){
				couponsNumText.setText(String.valueOf(couponsCount));
				presentNumText.setText(String.valueOf(presentCount));
				orderNumText.setText(String.valueOf(orderCount));
				refreshAds();
				refreshNotices();
			}else if(mode == 1){
				refreshAds();
			}else if(mode == 2){
				refreshNotices();
			}
		}
	}
	
	/**
	 * 刷新广告
	 */
	private void refreshAds(){
		// Stops the pull spinner before anything else. When adList is empty the carousel is left
		// unchanged and keeps its previous images.
		refreshing = false;
		swipeRefresh.setRefreshing(refreshing);
		synchronized(adList) {
			if(adList.size() > 0){ 
				ArrayList<String> uris = new ArrayList<String>();
				for(int i=0; i < adList.size(); i++){
					uris.add(adList.get(i).imageUrl);
				}
				boolean circle = false;
				//只有两张图时复制一遍再循环显示
				if(uris.size() == 2){
					uris.add(uris.get(0));
					uris.add(uris.get(1));
					circle = true;
				} 
				imageCycleView.setImageUrls(circle, uris, adClickListener);
			}			
		}
	}
	
	/**
	 * 刷新公告
	 */
	private void refreshNotices(){
		refreshing = false;
		swipeRefresh.setRefreshing(refreshing);
		// The pending flip is removed first. Otherwise the old chain of delayed messages would
		// keep running next to the new one and advance noticeIndex twice per period.
		handler.removeMessages(MSG_NOTICE_FLIP);
		noticeIndex = 0;
		viewFlipper.removeAllViews();
		// Only the first three notices get a view. MSG_NOTICE_FLIP wraps its index at the same limit
		// of 3.
		for(int i = 0; i < noticeList.size() && i < 3; i++){
			View view = LayoutInflater.from(this).inflate(R.layout.mallstore_noticeview, null);
			ImageView img = (ImageView)view.findViewById(R.id.recommend_img);
			img.setImageResource(R.drawable.new_notice_tag);
			TextView txt = (TextView)view.findViewById(R.id.recommend_tv);
			Notice notice = noticeList.get(i);
			if (!StringUtils2.isEmptyOrNull(notice.title)) {
				txt.setText(notice.title);
			} else {
				txt.setText(getString(R.string.gonggao));
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);          
			viewFlipper.addView(view,params);
		}
		// The placeholder has no notice behind it. With an empty noticeList the flipper click
		// check fails, so tapping the placeholder does nothing.
		if(noticeList.size() == 0){
			View view = LayoutInflater.from(this).inflate(R.layout.mallstore_noticeview, null);
			ImageView img = (ImageView)view.findViewById(R.id.recommend_img);
			img.setImageResource(R.drawable.new_notice_tag);			
			TextView txt = (TextView)view.findViewById(R.id.recommend_tv);
			txt.setText(getString(R.string.gspzwgg));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);          
			viewFlipper.addView(view,params);
		}else if(noticeList.size() > 1){
		    handler.sendEmptyMessageDelayed(MSG_NOTICE_FLIP, 3 * 1000);		
		}
		
	}
	
	/**
	 * activity在外部设定访问与关闭
	 * @return 返回当前activity实例
	 */
	public static ChainStoreListActivity getInstance() {
		// Returns null before any onCreate and after finishInstance or onDestroy has cleared the
		// field.
		return instance;
	}
   
	/**
	 * 刷新顶部内容
	 */
	private void resetTopItems(){
		// Puts the built-in image and text on all five tiles. refreshTopItems then overrides only
		// the fields whose config value is non-empty.
		itemImage1.setImageResource(R.drawable.mall_item7);
		itemText1.setText(getString(R.string.chainitem1_text));
		itemImage2.setImageResource(R.drawable.mall_item6);
		itemText2.setText(getString(R.string.mallitem6_text));
		itemImage3.setImageResource(R.drawable.mall_item8);
		itemText3.setText(getString(R.string.servercenter)); 
		itemImage4.setImageResource(R.drawable.mall_item9);
		itemText4.setText(getString(R.string.everydaysign));
		itemImage5.setImageResource(R.drawable.mall_item0);
		itemText5.setText(getString(R.string.xxmsg));
	}
	
	private void refreshTopItems(){
		resetTopItems();
		// Slots 1 to 5 are read the same way: a non-empty imgUrl replaces the default image and a
		// non-empty title replaces the default text, and each field is checked on its own.
		Banner2 item = StoreInfo.getInstance(getStoreId()).getItemConfig(1);
		if(!StringUtils2.isEmptyOrNull(item.imgUrl)){
			ImageLoader.getInstance().displayImage(item.imgUrl, itemImage1, itemImageOptions);
		}
		if(!StringUtils2.isEmptyOrNull(item.title)){
			itemText1.setText(item.title);
		}
		item = StoreInfo.getInstance(getStoreId()).getItemConfig(2);
		if(!StringUtils2.isEmptyOrNull(item.imgUrl)){
			ImageLoader.getInstance().displayImage(item.imgUrl, itemImage2, itemImageOptions);
		}
		if(!StringUtils2.isEmptyOrNull(item.title)){
			itemText2.setText(item.title);
		}
		item = StoreInfo.getInstance(getStoreId()).getItemConfig(3);
		if(!StringUtils2.isEmptyOrNull(item.imgUrl)){
			ImageLoader.getInstance().displayImage(item.imgUrl, itemImage3, itemImageOptions);
		}
		if(!StringUtils2.isEmptyOrNull(item.title)){
			itemText3.setText(item.title);
		}
		item = StoreInfo.getInstance(getStoreId()).getItemConfig(4);
		if(!StringUtils2.isEmptyOrNull(item.imgUrl)){
			ImageLoader.getInstance().displayImage(item.imgUrl, itemImage4, itemImageOptions);
		}
		if(!StringUtils2.isEmptyOrNull(item.title)){
			itemText4.setText(item.title);
		}
		item = StoreInfo.getInstance(getStoreId()).getItemConfig(5);
		if(!StringUtils2.isEmptyOrNull(item.imgUrl)){
			ImageLoader.getInstance().displayImage(item.imgUrl, itemImage5, itemImageOptions);
		}
		if(!StringUtils2.isEmptyOrNull(item.title)){
			itemText5.setText(item.title);
		}
	}
	

	/**
	 * 初始化基类内容
	 */
	private void initViews(){
		// Builds every view and listener, starts the full store list load, and ends by filling the
		// user info, badge and tiles. It must run after storeBean is read in onCreate and before
		// the cached store list is parsed, because it creates stores and the adapter.
		titleBar = getContentTitleBar();
		
		headerView = LayoutInflater.from(this).inflate(R.layout.storeright_top_view, null);
		titleView = headerView.findViewById(R.id.title_view);
		topLogo = (ImageView) headerView.findViewById(R.id.top_logo);
		topLogo.setVisibility(View.VISIBLE);
		gotoStoreLayout = (LinearLayout) headerView.findViewById(R.id.goto_store_ll);
		topLogo.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			}});
		ImageLoader.getInstance().displayImage(
				AccountManager2.getInstance().getStoreLabel(), topLogo,
				logoOptions);
		
		titleAppName = (TextView) headerView.findViewById(R.id.title_appname);
		titleAppName.setVisibility(View.VISIBLE);
		titleAppName.setText(AccountManager2.getInstance().getStoreName());
		// Opens the nearby-store screen with comein_type 1.
		gotoStoreLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
		        Intent intent = newStoreIntent(ChainStoreListActivity.this,
						AroundStoreListActivity.class);
				intent.putExtra("comein_type", 1);	
				startActivity(intent);
			}});
		
		titleBar.addCenterViewWithParams(headerView);
		titleBar.hideRightLayout();
		titleBar.hideLeftView();
		scrollView = (MyScrollView) findViewById(R.id.msc);
		msgNumText = (TextView) findViewById(R.id.msg_num);
		swipeRefresh = (MySwipeRefreshLayout)findViewById(R.id.swipe_container);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorScheme(R.color.orange, R.color.red,
				R.color.green, R.color.blue);
		listView = (ListView) findViewById(R.id.storelistview);
		// The adapter receives this same list object; later updates change it in place and then
		// call notifyDataSetChanged.
		stores = new ArrayList<StoreBean>();
		adapter = new StoreListAdapter2(this);
		adapter.setStores(stores);
		listView.setAdapter(adapter);
		// The full store list is delivered to the handler as MSG_STORE_LIST, which replaces the
		// contents of stores.
		StoreService storeService = new StoreService(
				ChainStoreListActivity.this, handler, MSG_STORE_LIST);
		storeService.loadAllStores();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tapped index is kept for the MSG_STORE_DETAIL reply, which reads the store
				// from stores at that index when the reply names no store.
				selectedIndex = arg2;
				// Sends the tapped store's id; the reply comes back as MSG_STORE_DETAIL.
				StoreMemberApi storeMemberApi = new StoreMemberApi(ChainStoreListActivity.this, handler, MSG_STORE_DETAIL, String.valueOf(stores.get(selectedIndex).storeId));
				storeMemberApi.addStoreMember();
			}
		});
		
		//初始化广告图
		advertiseLayout = (RelativeLayout)findViewById(R.id.advertise_rl);
		ViewGroup.LayoutParams params = advertiseLayout.getLayoutParams();
		
		// The ad area's height is half the screen width. Example: a screen 1080 px wide gives a
		// 540 px tall area, a 2:1 banner.
		params.height = SystemUtil.getScreenSize(this).x / 2;
		advertiseLayout.setLayoutParams(params);
		imageCycleView = (ImageCycleView)findViewById(R.id.ad_view);
		
		//初始化公告
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.notice_img_rl);
		layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
		    	//通知的最新的版本号保存起来
				AccountManager2.getInstance().setNoticeVersion(VersionDao.getInstance().findVersion(getStoreId(), "notice"));
				Intent intent = newStoreIntent(ChainStoreListActivity.this, StoreNoticeListActivity.class);
				startActivity(intent);
			}		
		});
		
		viewFlipper = (ViewFlipper)findViewById(R.id.ViewFlipper1);
		viewFlipper.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){		
				// Opens the notice now in view only when the index is within noticeList and the
				// notice has a nonzero id.
				if(noticeList != null && noticeList.size() > noticeIndex){	
		        	Notice noticebean = noticeList.get(noticeIndex);			
		    		if(noticebean.noticeId != 0) {
		    			Intent intent = newStoreIntent(ChainStoreListActivity.this,LooknoticeActivity.class);
		    			intent.putExtra("noticeBean", noticebean);
		    			startActivity(intent);			
		    		}	
		    	}
			}
		});
		
		//初始化金刚区的控件
		RelativeLayout itemLayout1 = (RelativeLayout)findViewById(R.id.item_rl1);
		// Each of the five tiles calls openCategory with its own number, from 1 to 5.
		itemLayout1.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				openCategory(1);
			}});
		RelativeLayout itemLayout2 = (RelativeLayout)findViewById(R.id.item_rl2);
		itemLayout2.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				openCategory(2);
			}});
		RelativeLayout itemLayout3 = (RelativeLayout)findViewById(R.id.item_rl3);
		itemLayout3.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				openCategory(3);
			}});
		RelativeLayout itemLayout4 = (RelativeLayout)findViewById(R.id.item_rl4);
		itemLayout4.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				openCategory(4);
			}});
		RelativeLayout itemLayout5 = (RelativeLayout)findViewById(R.id.item_rl5);
		itemLayout5.setOnClickListener(new View.OnClickListener(){
		
			@Override
			public void onClick(View v) {
				openCategory(5);
			}});
		
		itemImage1 =(ImageView)findViewById(R.id.item1_img);
		itemImage2 =(ImageView)findViewById(R.id.item2_img);
		itemImage3 =(ImageView)findViewById(R.id.item3_img);
		itemImage4 =(ImageView)findViewById(R.id.item4_img);
		itemImage5 =(ImageView)findViewById(R.id.item5_img);
		itemText1 =(TextView)findViewById(R.id.item1_tv);
		itemText2 =(TextView)findViewById(R.id.item2_tv);
		itemText3 =(TextView)findViewById(R.id.item3_tv);
		itemText4 =(TextView)findViewById(R.id.item4_tv);
		itemText5 =(TextView)findViewById(R.id.item5_tv);
		
		headImage =(ImageView)findViewById(R.id.residemenu_title_headiv);	
		headImage.setOnClickListener(this);
		nameText =(TextView)findViewById(R.id.residemenu_title_nametv);	
		nicknameText =(TextView)findViewById(R.id.residemenu_title_nicknametv);	
		couponsLayout =(LinearLayout)findViewById(R.id.residemenu_couponsnumll);	
		orderLayout =(LinearLayout)findViewById(R.id.residemenu_ordernumll);	
		presentLayout =(LinearLayout)findViewById(R.id.residemenu_presentnumll);	
		signLayout =(LinearLayout)findViewById(R.id.residemenu_qiandao_ll);	
		aboutMeLayout =(LinearLayout)findViewById(R.id.residemenu_intro_aboutmell);	
		collectLayout =(LinearLayout)findViewById(R.id.residemenu_intro_collectll);	
		promotionLayout =(LinearLayout)findViewById(R.id.residemenu_promotionll);	
		walletLayout =(LinearLayout)findViewById(R.id.residemenu_walletll);	
		addressLayout =(LinearLayout)findViewById(R.id.residemenu_intro_saddressll);	
		serviceLayout =(LinearLayout)findViewById(R.id.residemenu_intro_servicell);
		balanceLayout =(LinearLayout)findViewById(R.id.residemenu_balancell);
		threeView =findViewById(R.id.residemenu_intro_threeview);	
		fourView =findViewById(R.id.residemenu_intro_fourview);
		//不显示结算
		if(AccountManager2.getInstance().getChannelType() == 2){
			balanceLayout.setVisibility(View.GONE);
		}
		
		//屏蔽相应模块
        if(!SystemUtil.getMetaData
                 (this, "channel_id").equals("8")){
            promotionLayout.setVisibility(View.GONE);
            walletLayout.setVisibility(View.GONE);	
            threeView.setVisibility(View.GONE);
            fourView.setVisibility(View.GONE);
        }else{
            promotionLayout.setVisibility(View.VISIBLE);
            walletLayout.setVisibility(View.VISIBLE);
            threeView.setVisibility(View.VISIBLE);
            fourView.setVisibility(View.VISIBLE);
        }
        
		aboutText =(TextView)findViewById(R.id.about_xx_tv);	
		// A channel_id of "0", compared without regard to case, selects the first about text; any
		// other value selects the second.
		if(SystemUtil.getMetaData(this, "channel_id").equalsIgnoreCase("0")){
			aboutText.setText(getString(R.string.about_xx)); 		
		}else{
			aboutText.setText(getString(R.string.about_cnt)); 					
		}
		
		//标记数量框
		couponsNumText =(TextView)findViewById(R.id.residemenu_couponsnumtv);	
		presentNumText =(TextView)findViewById(R.id.residemenu_presentnumtv);	
		orderNumText =(TextView)findViewById(R.id.residemenu_ordernumtv);			
		
		
		threeView =findViewById(R.id.residemenu_intro_threeview);	
		fourView =findViewById(R.id.residemenu_intro_fourview);
		
		couponsLayout.setOnClickListener(this);
		orderLayout.setOnClickListener(this);
		presentLayout.setOnClickListener(this);
		signLayout.setOnClickListener(this);
		aboutMeLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		promotionLayout.setOnClickListener(this);
		walletLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		serviceLayout.setOnClickListener(this);
		balanceLayout.setOnClickListener(this);
		storeSetLayout = (LinearLayout)findViewById(R.id.store_set_ll);
		storeSetLayout.setOnClickListener(this);
		//刷新用户积分等信息
		refreshUserInfo();	
		//重置新消息显示		
		refreshMsgBadge();
		refreshTopItems();
		// Starts the screen at the top after all views are filled.
		scrollView.scrollTo(0, 0);
	}
	
	 /**
     * 	退出程序
     */
    public void exitApp(){
    	// Finishes every other activity and clears the timed cache. Then it runs the base back
    	// handling, reports to the analytics agent, finishes this instance and ends the process.
    	// System.exit comes last, so each earlier step runs first.
    	XunXinApplication.getInstance().finishActivitiesExcept(ChainStoreListActivity.class);
		TimedCache.getInstance().clear();
		super.onBackPressed();
		MobclickAgent.onKillProcess(this);
		finishInstance();
		System.exit(0);
	}

	 /**
	  * An ad with a non-empty extraWord is sent to requestStore with mode 0. Otherwise
	  * advertiseLink is read as JSON with the keys type, word and murl, and missing keys keep 0 or
	  * "". A link that fails to parse leaves type 0, and handleAdAction ignores type 0. Example:
	  * {"type":3,"murl":"u"} opens the URL u.
	  */
	 private ImageCycleView.ImageClickListener adClickListener = new ImageCycleView.ImageClickListener() {
	        @Override
	        public void onItemClick(int position, View imageView) {
	        	// Positions at or past adList.size() are ignored. With two ads the carousel holds
	        	// four images; a click reports the ad's own index (0 or 1).
	        	if(position >= adList.size())
	        		return;
	        	AdvertiseBean ad = adList.get(position);
	        	if(!StringUtils2.isEmptyOrNull(ad.extraWord)){
	        		requestStore(ad.extraWord, 0);
	        		return;
	        	}
	        	if(!StringUtils2.isEmptyOrNull(ad.advertiseLink)){
		    		int type = 0;
		    		String murl = "";
		    		String label = "";
		    		try {
		    			JSONObject jsonObject = new JSONObject(ad.advertiseLink);
		    			if(!jsonObject.isNull("type"))
		    				type = jsonObject.getInt("type");
		    			if(!jsonObject.isNull("word"))
		    				label = jsonObject.getString("word");
		    			if(!jsonObject.isNull("murl"))
		    				murl = jsonObject.getString("murl");   
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    		// The word value is passed both as label and as areaName, so type 2 and type 1
		    		// ads receive it in both extras.
		    		handleAdAction(type, label, murl, label);
	        	}
	        }
	        @Override
	        public void displayImage(String imageURL, ImageView imageView) {
	        	try {
	        		ImageLoader.getInstance().displayImage(imageURL, imageView, defaultImageOptions);
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	 };
	 
	 @SuppressLint("HandlerLeak")
	 private Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	// The result is read for every message. MSG_LOAD_ITEMS and MSG_NOTICE_FLIP never use
	        	// it.
	        	ApiResult requestResult = (ApiResult) msg.getData().getSerializable("result");
	            switch (msg.what) {
	            case MSG_LOAD_ITEMS:
	            	refreshTopItems();
	                break;
	            // The reply to addScannedMember; handleStoreResult switches to the returned store
	            // or shows the error.
	            case MSG_STORE_INFO:
	            	requestResult = (ApiResult) msg.getData().getSerializable("result");
	            	handleStoreResult(requestResult);
					break;
				case MSG_CHECK_TYPE:
					requestResult = (ApiResult) msg.getData().getSerializable("result");
					// The reply to requestStore's report. datas.type 2 sends addScannedMember for
					// lastStoreId (reply MSG_STORE_INFO), and type 1 sends joinMallStore (reply
					// MSG_STORE_DETAIL). Any other type, including 0 left by a parse error, does
					// nothing.
					if (requestResult.isSuccess()) { 
						int type = 0;
						JSONObject jsonObject = requestResult.getJson();
						try {
							type = jsonObject.getJSONObject("datas").getInt("type");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						//如果是连锁店
						if(type == 2){
							new StoreMemberApi(ChainStoreListActivity.this, handler, MSG_STORE_INFO,getStoreId()).addScannedMember(lastStoreId);
						}else if(type == 1){
							//商城用户
							new StoreMemberApi(ChainStoreListActivity.this, handler,
									MSG_STORE_DETAIL, getStoreId()).joinMallStore(lastStoreId);
						}
					}else{
						Toast.makeText(ChainStoreListActivity.this, requestResult.message, Toast.LENGTH_SHORT).show();
					}
					break;
				case MSG_STORE_LIST:
					// Parsed stores replace the current list (a pull's get_store reply holds no
					// store list and leaves it), and the whole list is re-sorted before the
					// adapter and the list height are updated.
					if (requestResult.isSuccess()) { 
						try {
							// A JSON error after stores.clear() leaves only the stores parsed
							// before it, and those are still sorted and shown.
							JSONObject chainStoreObject = requestResult.getJson().getJSONObject("datas");
							stores.clear();
							if(!chainStoreObject.isNull("citems")){
								JSONArray array = chainStoreObject.getJSONArray("citems");
								for(int i=0; i < array.length(); i++){
									JSONObject jsonObject = (JSONObject)array.get(i);
									StoreBean item = new StoreBean(jsonObject);
									item.distance = (int) ImageUtils.calculateDistance(item.longitude, item.latitude, 
											UserSession.getInstance().getLongitude(), UserSession.getInstance().getLatitude());
									stores.add(item);
								}				
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						sortStores(stores);
						adapter.notifyDataSetChanged();
						adjustListHeight(listView);
					}else{
						Toast.makeText(ChainStoreListActivity.this, requestResult.getDesc(), Toast.LENGTH_SHORT).show();
					}
					break;
	            // This reply arrives after a list item click, an ad of type 5 or a mall-store join.
	            // The store joined is the one in the reply's "store" list; only a reply without it
	            // falls back to stores.get(selectedIndex), the store of the last list click.
	            case MSG_STORE_DETAIL:
	        		// confirm stays 0 when the key is absent. In that case the store is switched
	        		// to at once instead of opening the confirm screen.
	        		int confirm = 0;
					if (requestResult.isSuccess()) {
						JSONObject jsonObject = requestResult.getJson();
						JSONObject datas = null;
						int flag = 0;
						try {
							datas = jsonObject.getJSONObject("datas");
							if(!datas.isNull("confirm")){
							   confirm = datas.getInt("confirm");
							}
							// The member's total score from the reply is stored, whichever branch
							// follows.
							AccountManager2.getInstance().setSumScore(
									datas.getInt("sum_score"));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						StoreBean store = datas.isNull("store") ? stores.get(selectedIndex)
								: new StoreBean(datas.optJSONArray("store").optJSONObject(0));
						 storeId = String
								.valueOf((store.storeId));
						// confirm 1 opens the confirm screen with the store name and owner and
						// leaves the session on the current store.
						if (confirm == 1) {
							Intent intent = newStoreIntent(storeId);

							intent.putExtra("storeName",
									store.storeName);
							intent.putExtra("storeower",
									store.memberName);
							intent.setClass(ChainStoreListActivity.this,
									StoreConfirmActivity.class);

							startActivity(intent);

						} else {
							if(!datas.isNull("ishaving")){
								try {
								   flag = datas.getInt("ishaving");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// ishaving absent or 0 sends unread reminder 13 for the new store
							// before switching.
							if(flag == 0){
								XunXinApplication.sendUnreadReminder(13, storeId, store.memberName);
							}
							// These switch steps match handleStoreResult: save the new store id
							// and info, close the database instance, clear the cache and open the
							// main screen.
							UserSession session = UserSession.getInstance();
							session.setStoreId(storeId);
							session.save();
							AccountManager2.getInstance().saveStoreInfo(store);
							DatabaseHelper.closeInstance();
							TimedCache.getInstance().clear();
							openMainWithStore(storeId);
						}
						
					} else {
						// On failure the code and description are logged, and the description is
						// shown as a long toast.
						FileLogger.debugWithTag(logTag, "login error:" + requestResult.getCode() + ", desc:" + requestResult.getDesc());
						Toast.makeText(ChainStoreListActivity.this,requestResult.getDesc(),
								Toast.LENGTH_LONG).show();

					}
					break;
	            // Advances the notice flipper every 3 seconds and re-posts itself, so only one
	            // pending MSG_NOTICE_FLIP should exist at a time. The index wraps at the number of
	            // views refreshNotices added, which is min(size, 3). With 5 notices it runs
	            // 0,1,2,0,… and with 2 notices it runs 0,1,0,…. It must stay equal to the child
	            // the flipper shows, because the flipper click handler opens
	            // noticeList.get(noticeIndex).
	            case MSG_NOTICE_FLIP:
	        		if(noticeList.size() > 1) { 
	            		noticeIndex ++;	            		
	            		if(noticeList.size() < 3){ 
	            			noticeIndex = noticeIndex % noticeList.size();	
	            		}else{
	            			noticeIndex = noticeIndex % 3;	            			
	            		}
	            		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(ChainStoreListActivity.this, R.anim.rushgoods_anim1));
	            		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(ChainStoreListActivity.this, R.anim.rushgoods_anim2));
	            		viewFlipper.showNext();
	            		handler.sendEmptyMessageDelayed(MSG_NOTICE_FLIP, 3 * 1000);		            		
	            	}        			
	        		break;
	            }
	        }
	    };
	    
	    /**
	     * Returns true only when the call succeeded and datas.store held a first entry that was
	     * parsed; the store is then switched to and the main screen opened. A success without a
	     * store returns false with no message, while a failure shows the description and returns
	     * false. The handler ignores the return value.
	     */
	    public boolean handleStoreResult(ApiResult requestResult){
	    	if (requestResult.isSuccess()) { 
				StoreBean store = null;
				JSONObject chainStoreObject = requestResult.getJson();
				try {
					if(!chainStoreObject.isNull("datas")){
						chainStoreObject = chainStoreObject.getJSONObject("datas");
						if(!chainStoreObject.isNull("store")){
							JSONArray array = chainStoreObject.getJSONArray("store");
							JSONObject jsonObject = (JSONObject)array.get(0);
							store = new StoreBean(jsonObject);
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (store == null) {
					return false;
				}
				String storeId = String
						.valueOf((store.storeId));
				UserSession session = UserSession.getInstance();
				session.setStoreId(storeId);
				session.save();
				AccountManager2.getInstance().saveStoreInfo(store);
				DatabaseHelper.closeInstance();
				TimedCache.getInstance().clear();
				openMainWithStore(storeId);
				return true;
			}else{
				Toast.makeText(ChainStoreListActivity.this, requestResult.getDesc(), Toast.LENGTH_LONG).show();
			}
	    	return false;
	    }
	    
	    /**
	     * 进入店铺主页
	     * @param storeId
	     */
	    private void openMainWithStore(String storeId){
	    	// Both main screens are closed through their static exitApp before the session records
	    	// comeType 2 and the channel id. MainActivity is then started for the new store, and
	    	// this screen finishes itself.
	    	MainBaseStoreActivity.exitApp();
	    	MainActivity.exitApp();
			UserSession.getInstance().putInt("comeType", 2);
			UserSession.getInstance().putString("comeChannelId", AccountManager2.getInstance().getChannelId());
	    	Intent intent = newStoreIntent(storeId);
			intent.setClass(ChainStoreListActivity.this,
					MainActivity.class);
			startActivity(intent);
			finishInstance();
	    }
	    
	    public void handleAdAction(int type, String label, String value, String areaName){
    		// Ad link types: 8 reports a chain-store ad, 6 opens a local notice, 5 joins a store
    		// found by search, 4 opens goods, 3 opens a URL, 2 opens an area and 1 opens a label.
    		// Any other type does nothing.
    		if(type == 8){
    			//进入到连锁店
    			requestStore(value, 1);				    						
    		}else if(type == 6){
    			// Notice links only open when notice is 1 and the notice exists locally, which
    			// the dao signals with a nonzero id.
    			if(AccountManager2.getInstance().getStoreInfo().notice == 1){
    				Notice notice = NoticeDao.getInstance().getNotice(getStoreId(), value);
    				if(notice.noticeId != 0){
        		    	Intent intent = newStoreIntent(this, LooknoticeActivity.class);
        		    	intent.putExtra("noticeBean", notice);	
        				startActivity(intent);				
        			}
    			} 
    		}else if(type == 5){			
    			//新增店铺
    			StoreMemberApi storeMemberApi = new StoreMemberApi(ChainStoreListActivity.this, handler, MSG_STORE_DETAIL, getStoreId());
				storeMemberApi.addSousouMember(value);

    		}else if(type == 4){					
    			try {
    				// A value that is not a number throws here, and the catch below leaves the
    				// screen unopened.
    				long goodsId = Long.valueOf(value);
    				GoodsBean2 bean = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(getStoreId(), goodsId);
    				Bundle bundle = new Bundle();
    				// When the goods are not stored locally, only the id is passed; otherwise the
    				// whole bean is passed.
    				if(bean.notFound == 1){
    					bundle.putString("goods_id", "" + goodsId);
    				}else{
    					bundle.putSerializable("goodsBean", bean);
    				}
    				Intent intent = newStoreIntent(this, GoodsDetailActivity.class);
    				intent.putExtras(bundle);
    				startActivity(intent);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}else if(type == 3){
    			openUrl(value);		
    		}else if(type == 2){
    			//专区
    			Intent intent = newStoreIntent(this, ZhuanquDetailActivity.class);
    			intent.putExtra("lable_name", label);
    			if (!StringUtils2.isEmptyOrNull(areaName)) {
					intent.putExtra("area_name", areaName);
				}
    			intent.putExtra("gc_id", value);
    			startActivity(intent);
    		}else if(type == 1){
    			//标签
    			if(!StringUtils2.isEmptyOrNull(value)){
    				Intent intent = newStoreIntent(this, ZhuanquDetailActivity.class);
        			intent.putExtra("lable_name", value);
        			if (!StringUtils2.isEmptyOrNull(areaName)) {
						intent.putExtra("area_name", areaName);
					}
        			intent.putExtra("gc_id", value);
        			startActivity(intent);
    			}
    		} 
	    }
	    
	    /**
	     * 点击了金刚区
	     * @param numIndex
	     */
	    private void openCategory(int numIndex){
    		// A tile with a configured type uses that type and its webUrl. Without one, the tile
    		// number plus 1 is used, so unconfigured tiles map to cases 2 to 6 and never open a
    		// URL. Example: an unconfigured tile 1 opens the credit store and tile 5 opens the
    		// third-party chat.
    		Banner2 item = StoreInfo.getInstance(getStoreId()).getItemConfig(numIndex);
    		int type = item.type;
    		if(type != 0){
    			handleCategoryAction(type, item.webUrl);
    		}else{ 
    			handleCategoryAction(numIndex + 1, "");
    		}
	    }
	    
	    private void openUrl(String url){
	    	CommonUtil.openUrl(this, url);
	    }
	    
	    
	    /**
	     * 处理金刚区点击事件
	     * @param type
	     * @param value
	     */
	    private void handleCategoryAction(int type, String value){
    		// Types 1 to 6 each open one destination; type 1 opens the URL in value. Any other
    		// type is ignored.
    		switch (type) {
			case 1:
				openUrl(value);
				break;
			case 2:
				//积分商城				
				openCreditStore();
				break;
			case 3:
				//摇一摇
				openStoreShark();
				break;
			case 4:
				//在线客服
				openStoreService();
				break;
			case 5:
				//每日签到
				openSign();
				break;
			case 6:
				//第三方客服
				openOtherChat();
				break;

			default:
				break;
			}
	    }
	    
	    protected void requestStore(String adId, int mode) {
	    	// An ad case with id -1 means the dao found no match, and nothing is sent. The current
	    	// store id is passed through Integer.valueOf, so it must be numeric.
	    	AdCase bean = NearAdCaseDao.getInstance()
	    			.getAdCase(ChainStoreListActivity.this.getStoreId(), adId);
			if (bean.adId != -1l) {
				NearAdApi nearAdApi = new NearAdApi(ChainStoreListActivity.this,
						handler, MSG_CHECK_TYPE, getStoreId());
				nearAdApi.reportAdFlow(bean.adId,
						bean.storeId, bean.storeName, Integer
								.valueOf(getStoreId()),
						AccountManager2.getInstance().getStoreName(),
						CntimFacade.getInstance().getSessionFlag(),
						CntimFacade.getInstance().getSessionAlias(), mode,
						2, XunXinApplication.isEmulator);

				// Set right after the report is sent. The reply is handled later on the same UI
				// thread, so MSG_CHECK_TYPE always sees this value.
				lastStoreId = bean.storeId + "";
			}
	    }
	    
	    /**
	     * 界面初始化后，更新listview长度
	     * @param listView 显示列表的listview
	     */
	    public void adjustListHeight(ListView listView) {
			// Sizes the list to hold every row without scrolling of its own: 65 dp per row plus
			// one divider between each pair of rows. Example: 4 stores at 130 px per row with 2 px
			// dividers give 520 + 3 × 2 = 526 px. An empty adapter gives 0. It returns early when
			// the list has no adapter.
			StoreListAdapter2 listAdapter = (StoreListAdapter2) listView.getAdapter();
	        if (listAdapter == null) {
	            return;
	        }
	 
	        int totalHeight = SystemUtil.dpToPx(this, 65.0F) * listAdapter.getCount();
	        ViewGroup.LayoutParams params = listView.getLayoutParams();

	        // listView.getDividerHeight()获取子项间分隔符占用的高度
	        params.height = totalHeight
	                + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
	        listView.setLayoutParams(params);
	        scrollView.scrollTo(0, 0);
	    }
	    
	    /**
	     * Sorts the given list in place; callers then notify the adapter.
	     */
	    public void sortStores(List<StoreBean> stores){
	    	Collections.sort(stores, new StoreDistanceComparator());
	    }
	    
	    /**
	     * Stores with a non-empty adId come before stores without one, and each group is ordered
	     * by distance, nearest first. Example: A (ad, 900), B (no ad, 100) and C (ad, 300) sort as
	     * C, A, B.
	     */
	    public class StoreDistanceComparator implements Comparator<StoreBean> {

	        @Override
	        public int compare(StoreBean bean0, StoreBean bean1) {
	            if(!"".equals(bean0.adId) && !"".equals(bean1.adId)){
	            	return bean0.distance - bean1.distance;
	            }else if("".equals(bean0.adId) && !"".equals(bean1.adId)){
	            	return  1;
	            }else if(!"".equals(bean0.adId) && "".equals(bean1.adId)){
	            	return -1;
	            }else if("".equals(bean0.adId) && "".equals(bean1.adId)){
	            	return bean0.distance - bean1.distance;	            	
	            }
	            return 0;
	        }
	    }

		@Override
		public boolean onMarkerClick(Marker marker) {
			// Returning false leaves marker clicks unconsumed, so the map's default handling runs.
			return false;
		}
}
