/*
 * Runs the main tabbed screen for the current store. It builds the bottom tabs from
 * AccountManager2 module switches, keeps the cart and message badges current, and answers app-wide
 * broadcasts by starting numbered sync actions, refreshing badges or showing dialogs that cannot
 * be cancelled. Server replies come back as ApiResult objects through messageHandler or
 * storeRefreshHandler, keyed by message code. A chosen store is written to AccountManager2 and
 * UserSession before a store activity is launched. One live instance is kept in a static field so
 * other screens can switch tabs, and exitApp finishes and clears it. App updates are fetched with
 * DownloadManager, and the installer opens when the completion broadcast arrives.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.bean.AddressBean;
import app.bean.GoodsBean2;
import app.bean.Notice;
import app.bean.StoreBean;
import app.net.ApiResult;
import app.order.http.StoreMemberApi;
import app.order.http.StoreRequestHandler;
import app.session.GoodsCenterManager;
import app.session.StoreInfo;
import app.session.AccountManager2;
import app.store.dao.AddressDao;
import app.store.dao.GoodsDao;
import app.store.dao.NoticeDao;
import app.store.db.DbManager;
import app.logupload.LogUploader2;
import app.logupload.SwitchPoller;
import app.util.FileLogger;
import app.util.NetworkUtils;
import app.util.StringUtils2;
import app.util.SystemUtil;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.lib.xxcnt.service.FeatureFlags;
import com.obnovia.srv.cntim.BroadcastBean;
import com.obnovia.srv.cntim.data.DatabaseHelper;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.BrandActivity;
import com.obnovia.xunxin.cnt.qqcg.GoGoodsListActivity;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.ShopCartManager;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.util.AddressPreference;
import com.obnovia.xunxin.cnt.qqcg.util.BadgeView;
import com.obnovia.xunxin.cnt.qqcg.util.DecimalUtil;
import com.obnovia.xunxin.cnt.qqcg.util.FragmentSwitchTool;
import app.util.StatusBarUtils;
import com.obnovia.xunxin.cnt.qqcg.util.TabHostWithIgnore;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;
import com.obnovia.xunxin.cnt.qqcg.view.BaseLanguageActivity;
import com.obnovia.xunxin.cnt.qqcg.view.PermissionRationaleDialog;
import com.obnovia.xunxin.cnt.qqcg.view.PermissionTipHelper;
import com.obnovia.xunxin.cnt.qqcg.view.StoreSelectPopup;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the side-menu, update and checkout view ids handled in
 * onClick.
 */
public class MainActivity extends BaseLanguageActivity implements OnClickListener{

	FragmentSwitchTool fragmentSwitchTool;
	//底部切换的按钮
	ImageView tabIconStore,tabIconType,tabIconMap,tabIconUser,tabIconChat;
	TextView tabTextStore,tabTextType,tabTextMap,tabTextUser,tabTextChat;
	/**
	 * Message-count badge filled by refreshNoticeBadge. setupTabs attaches it to the R.string.wode
	 * tab when the guide module is on, and to the R.string.kefu tab otherwise.
	 */
	public BadgeView mineBadge;
	/**
	 * Cart-quantity badge, updated only from BadgeCountTask.onPostExecute.
	 */
	public BadgeView cartBadge;
	/**
	 * Null until setupTabs runs, which is why hideTabs and showTabs check for null.
	 */
	public TabHostWithIgnore mainTabHost;
	/**
	 * Kept index-aligned with tabFragments and tabIcons. The titles also serve as tab tags and are
	 * the keys findTabIndex searches, so every tab-switching method depends on them.
	 */
	private String tabTitles[];
	
	/**
	 * Set to "1" by the "gotoshop" intent extra. onStart then opens the cart tab once and resets
	 * the flag to "0".
	 */
	public String gotoShopFlag = "0";
	/**
	 * Assigned in onCreate and nulled by exitApp, so getInstance can return null after the screen
	 * has been exited.
	 */
	static private MainActivity instance;
	/**
	 * Default five-tab layout. setupTabs may replace entries or widen the array to six, keeping
	 * tabIcons and tabTitles in the same order.
	 */
	private Class tabFragments [] = {MainStoreFragment.class,MainTypeFragment.class,MainChatFragment.class,CartFragment.class,UserCenterFragment2.class};
	private int   tabIcons [] = {R.drawable.main_store,R.drawable.main_type,R.drawable.main_chat,R.drawable.main_map,R.drawable.main_user};
	/**
	 * Set when refreshGoodsfailtwo is received and cleared in onDestroy.
	 */
	public static boolean goodsFailFlag;
	public static int spareCountA;
	public static int spareIndexA;
	public static int spareCountB;
	public static int spareIndexB;
	private static final int MSG_CHECK_FLAG = 101;
	/**
	 * Package-visible so StoreChoiceCallback can tag its request with it.
	 */
	static final int MSG_STORE_RESULT = 2;
	/**
	 * The reply codes are split between two handlers. MSG_MEMBER_INFO is read only by
	 * messageHandler and MSG_SYNC_INFO only by storeRefreshHandler, so the shared value 4 selects
	 * the right case in each.
	 */
	private static final int MSG_ADDRESS_LIST = 3;
	private static final int MSG_MEMBER_INFO = 4;
	protected static final int MSG_SYNC_INFO = 4;
	
	private static final int MSG_UNION_STORE = 109;
	private static final int MSG_MAIN_STORE = 106;
	public Button updateButton;
	public LinearLayout loadingLayout;
	public ImageView updateCloseButton;
	public TextView updateTextView;
	private LinearLayout  permissionTipLayout;

    /**
     * Static, so it lives for the whole process. Sync action 12 therefore runs only on the first
     * onCreate in a process, not each time the activity is recreated.
     */
    private static boolean firstLaunchDone;
	
	public RelativeLayout updateLayout;
	public View updateView;
	/**
	 * Filled from the update broadcast. While it stays empty, tapping store_update_tv starts no
	 * download.
	 */
	private String apkUrl="";
	
	private static StoreBean cachedStoreBean;
	
	private DownloadManager downloadManager;
	private DownloadManager.Request downloadRequest;
	/**
	 * The file name is also stored in StoreInfo(""). DownloadCompleteReceiver can then recover it
	 * after this field has been lost.
	 */
	private String apkFileName;
	
	private DownloadCompleteReceiver downloadReceiver;
	
	private long lastExitTime;
	/**
	 * Same object as this. It is kept as a Context for intents and toasts built inside handlers
	 * and receivers.
	 */
	private Context activityContext = null;
	/**
	 * These statics are shared with other screens. onDestroy resets resetFlag and classRefreshFlag
	 * to 0.
	 */
	public static int resetFlag;
	public static int classRefreshFlag;
	/**
	 * 0 by default. onCreate sets it to 1 for channel type 2 and to 2 for channel type 4, each
	 * only when the store type is non-zero. It decides where the main-store lookup leads and what
	 * the back key does.
	 */
	public static int comeMode;
	/**
	 * 1 while a main-store lookup is in flight, 0 otherwise. The back key starts a new lookup only
	 * when this is 0, so repeated presses do not stack requests.
	 */
	public int loadState = 0; 
    public static ImageView guideImage;

	public static MainActivity getInstance() {
		return instance;
	}

	/**
	 * Reads the cart's total quantity off the UI thread. onPostExecute runs on the UI thread and
	 * passes the Float total to cartBadge, so setupTabs must have created the badge before this
	 * task is run.
	 */
	public class BadgeCountTask extends AsyncTask<String, String, Float> {
		@Override
		protected Float doInBackground(String... params) {
			return ShopCartManager.getInstance().getTotalNum();
		}

		@Override
		protected void onPostExecute(Float result) {
			super.onPostExecute(result);
			cartBadge.setBadgeCount(result, false);
		}

	}
	
	/**
	 * The counts live in a preference file named per user id. MODE_MULTI_PROCESS makes the file be
	 * reread, so a count written by another process is seen.
	 */
	private void refreshNoticeBadge(){
		SharedPreferences sp = getSharedPreferences("NoticeCnt" + UserSession.getInstance().getUserId(), Context.MODE_MULTI_PROCESS);
		if (sp != null) {
			int issueCount = sp.getInt("summsg", 0);
			// Counts above 99 show "..." so the badge stays short. For example 120 shows "...", 7
			// shows 7, and 0 is passed on as 0.
			if (issueCount > 99) {
				mineBadge.setText("...");
			}else{
				mineBadge.setBadgeCount(issueCount);
			}
		}
	}
	
	/**
	 * Tries to reopen the channel's main store from the JSON cached under
	 * "mainstoreinfo"/"mainstore". The server is asked instead (reply MSG_MAIN_STORE) when the
	 * cache is empty, holds an empty array, or its first entry is not the main store of the
	 * current channel. Metadata channel_type "0" takes the channel id from AccountManager2; any
	 * other value takes metadata channel_id.
	 */
	private void loadCachedMainStore(){
		// The overlay is hidden again only in the MSG_MAIN_STORE failure and exception paths. A
		// successful cached entry leaves through exitApp instead.
		loadingLayout.setVisibility(View.VISIBLE);
		SharedPreferences stsp =getSharedPreferences("mainstoreinfo", MODE_PRIVATE); 			
		String storemsg = stsp.getString("mainstore", "");
		// Set before any branch, so the back key cannot start a second lookup while this one is
		// running.
		loadState = 1;
		if (StringUtils2.isEmptyOrNull(storemsg)) {
			if(SystemUtil.getMetaData(this, "channel_type").equals("0")){
				new StoreRequestHandler(this, messageHandler,MSG_MAIN_STORE,getStoreId()).getMainStore(String.valueOf(AccountManager2.getInstance().getChannelId()));
			}else{
				new StoreRequestHandler(this, messageHandler,MSG_MAIN_STORE,getStoreId()).getMainStore(SystemUtil.getMetaData(this, "channel_id"));
			}
		}else{
			try {
				JSONArray array =new JSONArray(storemsg);
				if (array.length() > 0){
					JSONObject object = (JSONObject) array.get(0);
					StoreBean mstore = new StoreBean(object);
					// Only the first cached entry is checked, and only when its channelId matches
					// and mainStore is 1. For channel_type "0" the match is against UserSession's
					// channelId; otherwise it is against metadata channel_id.
					if(SystemUtil.getMetaData(this, "channel_type").equals("0")){
						if( String.valueOf(mstore.channelId).equals(String.valueOf(UserSession.getInstance().channelId)) && mstore.mainStore ==1){
							//门店在缓存中，免去手动再次操作（从缓存中进入主店）
							enterStoreFromBean(mstore);
						}else{
							if(SystemUtil.getMetaData(this, "channel_type").equals("0")){
								new StoreRequestHandler(this, messageHandler,MSG_MAIN_STORE,getStoreId()).getMainStore(String.valueOf(AccountManager2.getInstance().getChannelId()));
							}else{
								new StoreRequestHandler(this, messageHandler,MSG_MAIN_STORE,getStoreId()).getMainStore(SystemUtil.getMetaData(this, "channel_id"));
							}
						}
					}else{
						if( String.valueOf(mstore.channelId).equals(String.valueOf(SystemUtil.getMetaData(this, "channel_id"))) && mstore.mainStore ==1){
							//门店在缓存中，免去手动再次操作
							enterStoreFromBean(mstore);
						}else{
							if(SystemUtil.getMetaData(this, "channel_type").equals("0")){
								new StoreRequestHandler(this, messageHandler,MSG_MAIN_STORE,getStoreId()).getMainStore(String.valueOf(AccountManager2.getInstance().getChannelId()));
							}else{
								new StoreRequestHandler(this, messageHandler,MSG_MAIN_STORE,getStoreId()).getMainStore(SystemUtil.getMetaData(this, "channel_id"));
							}
						}
					}
				
				}else{
					if(SystemUtil.getMetaData(this, "channel_type").equals("0")){
						new StoreRequestHandler(this, messageHandler,MSG_MAIN_STORE,getStoreId()).getMainStore(String.valueOf(AccountManager2.getInstance().getChannelId()));
					}else{
						new StoreRequestHandler(this, messageHandler,MSG_MAIN_STORE,getStoreId()).getMainStore(SystemUtil.getMetaData(this, "channel_id"));
					}
				}
			} catch (JSONException e) {
				// On a corrupt cache, loadState goes back to 0 so the next back press can retry.
				// No server request is made here.
				e.printStackTrace();
				loadState = 0;
			}
		}
	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Portrait is forced on every API level except 26.
		if (android.os.Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		StatusBarUtils.setRootViewFitsSystemWindows(this, false);
		StatusBarUtils.setTranslucentStatusBar(this);
		StatusBarUtils.applyDarkStatusBar(this);
		setContentView(R.layout.main_activity);
		// Both initialisers run before setupTabs and the sync calls below, which may read them.
		DecimalUtil.initContext(this);
		FeatureFlags.init(this);
		// Default titles in the same order as the default tabFragments and tabIcons.
		tabTitles = new String[]{getString(R.string.shouye), getString(R.string.fenlei), getString(R.string.kefu), getString(R.string.gouwuche), getString(R.string.wode)};
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.activity_main_rl);
		// Published before tab and receiver setup, so getInstance already returns this screen
		// while those run.
		instance = this;
		activityContext = this;
		gotoShopFlag = "0";
		XunXinApplication.getInstance().startSync();
		comeMode = 0;
		// comeMode is decided by AccountManager2's channel type and store type.
		if ((AccountManager2.getInstance().getChannelType() == 2 && AccountManager2.getInstance().getStoreType() != 0) || 
				(SystemUtil.getMetaData(this, "channel_type").equals("2") && Integer.valueOf("0") > 0)){	
			comeMode = 1;
		}else if((AccountManager2.getInstance().getChannelType() == 4 && AccountManager2.getInstance().getStoreType() != 0) || 
				(SystemUtil.getMetaData(this, "channel_type").equals("4") && Integer.valueOf("0") > 0)){
			comeMode = 2;
		}

		permissionTipLayout = findViewById(R.id.quan_xian_ti_shi_ll);
        // Must run before refreshCart and refreshNoticeBadge, because those write to the badges
        // that setupTabs creates.
        setupTabs();

		// Registers actionReceiver and downloadReceiver, which onDestroy unregisters.
		initViewsAndReceivers();

        refreshCart();
        refreshNoticeBadge();
    	// Sync action 12 runs once per process; action 0 runs on every onCreate while the network
    	// is up.
    	if(!firstLaunchDone){
	        XunXinApplication.runSyncAction(getStoreId(), 12);
	    	firstLaunchDone = true;
    	}
        
        if(NetworkUtils.isNetworkConnected(this)){
			XunXinApplication.runSyncAction(getStoreId(), 0);
		}
        
        // When the account's store flag is 1, the store info is kept in
        // XunXinApplication.savedStoreInfo and BrandActivity opens on top. enterStore later writes
        // savedStoreInfo back when the login type is 1 or comeType is 7.
        if(AccountManager2.getInstance().getFlagStore()==1){
        	XunXinApplication.savedStoreInfo=AccountManager2.getInstance().getStoreInfo();
        	
        	Intent resultIntent = newStoreIntent(String.valueOf(getStoreId()));
		 	resultIntent.setClass(this, BrandActivity.class);
		 	startActivity(resultIntent);
        }

	
		// Handles the "push_ext" extra as JSON. Route "message_list" opens MainChatActivity,
		// adding "open_other" = true when the pushed "store" id differs from the current one. A
		// missing "route" or "store" key throws, and the catch below only logs it.
		try {
		String pushExtJson = getIntent().getStringExtra("push_ext");
			if (!TextUtils.isEmpty(pushExtJson)) {
				JSONObject jsonObject = new JSONObject(pushExtJson);
				Log.e("HwPushMessageReceiver",jsonObject.toString());
					String rote = jsonObject.getString("route");
					if (rote.equalsIgnoreCase("message_list")) {
						String storepid = jsonObject.getString("store");
						if (storepid.equalsIgnoreCase(AccountManager2.getInstance().getStoreIdString())) {
							 Intent resultIntent = newStoreIntent(String.valueOf(getStoreId()));
							 resultIntent.setClass(this, MainChatActivity.class);
							 startActivity(resultIntent);

						}else{
							 Intent resultIntent = newStoreIntent(String.valueOf(getStoreId()));
							 resultIntent.setClass(this, MainChatActivity.class);
							 resultIntent.putExtra("open_other",true);
							 startActivity(resultIntent);
						}
					}
			}else{
				Log.e("HwPushMessageReceiver","推送扩展信息为空");
			}
		}catch (Exception  e){
			e.printStackTrace();
			Log.e("HwPushMessageReceiver","123"+e.getMessage());
		}

		// SwitchPoller and LogUploader2 receive the same app tag, user id and device id. The
		// uploader is created only after the poller reports completion, and any exception from it
		// is ignored.
		new SwitchPoller(new SwitchPoller.Callback() {
			@Override
			public void onComplete() {
				try {
					new LogUploader2(new LogUploader2.Callback() {
						@Override
						public void onFinished() {

						}
					}, "xunxincnt_qqcg_android",UserSession.getInstance().getUserId(),
							SystemUtil.getDeviceId2(MainActivity.this));
				}catch (Exception e){

				}
			}
		},"xunxincnt_qqcg_android",UserSession.getInstance().getUserId(), SystemUtil.getDeviceId2(MainActivity.this));

		//自提点变化时切换门店价数据
		if (AccountManager2.getInstance().getIsSelectPickup() != 1 && !TextUtils.isEmpty(AccountManager2.getInstance().getGlobalPickupName())) {
			// Runs only when no pickup point has been selected and a global pickup name exists.
			// The old pickup id is read before it is overwritten, so the comparison below sees
			// both values.
			String pid = StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId();
			StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).setPickupId(""+AccountManager2.getInstance().getGlobalPickupId());
			FileLogger.logWithLevel("门店价PickupId old_pid:"+pid+"new_id:"+AccountManager2.getInstance().getGlobalPickupId(),3);
			// The new id is an int turned into text, so an old "" against a new 5 compares "" with
			// "5" and triggers a reload. The executor shutdown, goods reload and sync action 6 run
			// only when the id actually changed.
			if (!pid.equalsIgnoreCase("" + AccountManager2.getInstance().getGlobalPickupId())) {
				FileLogger.logWithLevel("门店价PickupId 切换门店清空上个数据优化成底层切换商品表，不用清空数据库重新同步"	,3);
				DbManager.getInstance().shutdownExecutor();
				GoodsCenterManager.reload();
				XunXinApplication.runSyncAction(AccountManager2.getInstance().getStoreIdString(), 6);
			}
			// The pickup name is copied whether or not the id changed.
			StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).setPickupName(AccountManager2.getInstance().getGlobalPickupName());
		}
	}
	/**
	 * Created on the main thread during activity construction, so replies are handled on the UI
	 * thread. Every reply carries an ApiResult under the "result" key of the message data.
	 */
	Handler messageHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			// A success only marks the cart dirty. A failure opens PickupListActivity, but only
			// while the network is connected.
			case MSG_CHECK_FLAG:
				ApiResult responseGoodsList = (ApiResult) msg.getData().getSerializable("result");
				if (responseGoodsList.isSuccess()) {
					ShopCartManager.dirty = true;
				}else{
					if(NetworkUtils.isNetworkConnected(MainActivity.this))//判断当前网络是否已经连接  
		            {  
					    Intent intent = newStoreIntent();
					    intent.setClass(MainActivity.this, PickupListActivity.class);
					    startActivity(intent);
				    }
				}
				break;
			// The raw "datas" string is cached under the "user"+userId StoreInfo, and the parsed
			// stores are shown in StoreSelectPopup with the current store preselected.
			// selectedIndex stays -1 when the current store is not in the list. If parsing stops
			// part-way, the popup still shows the stores read so far.
			case MSG_ADDRESS_LIST:
				ApiResult response2 = (ApiResult) msg.getData().getSerializable("result");
				if (response2.isSuccess()) {
					JSONObject json2 = response2.getJsonObject();
					List<com.obnovia.xunxin.cnt.qqcg.view.StoreInfo> storeList = new ArrayList<com.obnovia.xunxin.cnt.qqcg.view.StoreInfo>();
					try {
						JSONArray datas2;

						datas2 = json2.getJSONArray("datas");
						StoreInfo.getInstance("user"+
								UserSession.getInstance().getUserId()).setLsStoreInfo(json2.getString("datas"));
						for (int i = 0; i < datas2.length(); i++) {
							storeList.add(new com.obnovia.xunxin.cnt.qqcg.view.StoreInfo(datas2.getJSONObject(i)));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					//找到当前门店在列表中的位置
					int selectedIndex = -1;
					for (int i = 0; i < storeList.size(); i++) {
						if (storeList.get(i).storeId.equals(AccountManager2.getInstance().getStoreIdString())) {
							selectedIndex = i;
							break;
						}
					}
					new StoreSelectPopup(MainActivity.this, storeList, selectedIndex, new StoreChoiceCallback(MainActivity.this));
				}
				break;
			// loadState is cleared first, whatever the outcome, so the back key can retry. On
			// success the first "datas" entry becomes the current store. comeMode 1 then opens
			// MainBaseStoreActivity in a fresh task; every other mode opens
			// ChainStoreListActivity, and this screen is then finished. An empty "datas" array
			// throws at get(0), and the catch hides the overlay.
			case  MSG_MAIN_STORE:
				ApiResult responseStore = (ApiResult) msg.getData().getSerializable("result");
		    	JSONObject datajson = responseStore.getJsonObject();
		    	loadState = 0;
		    	try {
			    	if(responseStore.isSuccess()){
			    		if (!datajson.isNull("datas")) {
		    			    JSONArray datasArray = datajson.getJSONArray("datas");
		                    StoreBean storeBean = new StoreBean((JSONObject) datasArray.get(0));   
		                    AccountManager2.getInstance().saveStoreInfo(storeBean);
		        			UserSession.getInstance().setStoreId(String.valueOf(storeBean.storeId));
		        		 	UserSession.getInstance().save();
				    		// FLAG_ACTIVITY_NEW_TASK with CLEAR_TASK removes every activity
				    		// already in the task before MainBaseStoreActivity starts.
				    		if(comeMode == 1){
				    			Intent resultIntent = newStoreIntent(String.valueOf(storeBean.storeId));
							 	resultIntent.setClass(MainActivity.this, MainBaseStoreActivity.class);
							 	resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
							 	startActivity(resultIntent);
				    		}else{
				    			Intent resultIntent = newStoreIntent(String.valueOf(storeBean.storeId));
							 	resultIntent.setClass(MainActivity.this, ChainStoreListActivity.class);
							 	startActivity(resultIntent);
				    		}
				    		MainActivity.exitApp();
			    		}
			    	}else{
			    		loadingLayout.setVisibility(View.GONE);		
		    			Toast.makeText(MainActivity.this, responseStore.getMessage(), Toast.LENGTH_SHORT).show();
			    	}
	    		} catch (Exception e) {
	    			loadingLayout.setVisibility(View.GONE);
	    			e.printStackTrace();
	    		}
			break;
			// Stores the reply's "datas" string under the same per-user key that the address-list
			// case writes.
			case  MSG_MEMBER_INFO:
				ApiResult responseStore2 = (ApiResult) msg.getData().getSerializable("result");
		    	if(responseStore2.isSuccess()){
		    		JSONObject datajson2 = responseStore2.getJsonObject();
		    		try {
						StoreInfo.getInstance("user"+
								UserSession.getInstance().getUserId()).setLsStoreInfo(datajson2.getString("datas"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
		    	}
				break;
			// Both store replies go to handleStoreResponse. MSG_STORE_RESULT comes from
			// StoreChoiceCallback and MSG_UNION_STORE from the one_union_store push action.
			case MSG_STORE_RESULT:
				ApiResult responseStore3 = (ApiResult) msg.getData().getSerializable("result");
				handleStoreResponse(responseStore3);
				break;
			case MSG_UNION_STORE:
				ApiResult responseStore4 = (ApiResult) msg.getData().getSerializable("result");
				handleStoreResponse(responseStore4);
				break;
				
			}
		}
	};
	
	/**
	 * Asks for the channel's main store, choosing the channel id by metadata channel_type as
	 * loadCachedMainStore does. The reply goes to MSG_MAIN_STORE.
	 */
	private void requestChannelStore(){
		if(SystemUtil.getMetaData(this, "channel_type").equals("0")){
			new StoreRequestHandler(this, messageHandler,MSG_MAIN_STORE,getStoreId()).getMainStore(String.valueOf(AccountManager2.getInstance().getChannelId()));
		}else{
			new StoreRequestHandler(this, messageHandler,MSG_MAIN_STORE,getStoreId()).getMainStore(SystemUtil.getMetaData(this, "channel_id"));
		}
	}

	/**
	 * Builds the tab layout. Switches are applied in order: the guide module reshapes tab 2, the
	 * DIY flag swaps tab 0, the album module inserts a sixth tab, and the classify template swaps
	 * MainTypeFragment while tabs are added. Badges are attached last because they look up their
	 * tabs by title.
	 */
	private void setupTabs() {
		//发现模块开启时：首页，分类，发现，购物车，我
		//未开启时：首页，分类，客服，购物车，我
		if( AccountManager2.getInstance().getGuideModule() == 1) {
			// With a find-module URL the third tab is WebViewFragment; without one it is
			// NewInformationActivity. Either way its title becomes R.string.faxian, or the
			// configured find-module name when one is set.
			if( !StringUtils2.isEmptyOrNull(AccountManager2.getInstance().getFindModuleUrl()) ) {
				tabFragments = new Class[]{MainStoreFragment.class, MainTypeFragment.class, WebViewFragment.class, CartFragment.class, UserCenterFragment2.class};
			}else{
				tabFragments = new Class[]{MainStoreFragment.class, MainTypeFragment.class, NewInformationActivity.class, CartFragment.class, UserCenterFragment2.class};
			}
			tabTitles = new String[]{getString(R.string.shouye), getString(R.string.fenlei), getString(R.string.faxian), getString(R.string.gouwuche), getString(R.string.wode)};
			tabIcons = new int[]{R.drawable.main_store, R.drawable.main_type, R.drawable.main_find, R.drawable.main_map, R.drawable.main_user};
			if( !StringUtils2.isEmptyOrNull(AccountManager2.getInstance().getFindModuleName()) ) {
				tabTitles[2] = AccountManager2.getInstance().getFindModuleName();
			}
		}
		if(AccountManager2.getInstance().getIsDiy().equalsIgnoreCase("1")){
			tabFragments[0] = StoreDetailFragment.class;
		}
		//后台开启微相册功能
		if (AccountManager2.getInstance().getAlbumModule() == 1){
			// Widens all three parallel arrays from five to six, placing the photo tab at index 3
			// and moving cart and user to 4 and 5. For the default layout the order becomes store,
			// type, chat, photo, cart, user.
			Class[] tmp = new Class[6];
			tmp[0] = tabFragments[0];
			tmp[1] = tabFragments[1];
			tmp[2] = tabFragments[2];
			tmp[4] = tabFragments[3];
			tmp[5] = tabFragments[4];
			tmp[3] = PhotoNewsFragment.class;
			tabFragments = tmp;
			int[] temp = new int[6];
			temp[0] = tabIcons[0];
			temp[1] = tabIcons[1];
			temp[2] = tabIcons[2];
			temp[4] = tabIcons[3];
			temp[5] = tabIcons[4];
			temp[3] = R.drawable.main_photo;
			tabIcons = temp;
			String[] tmp2 = new String[6];
			tmp2[0] = tabTitles[0];
			tmp2[1] = tabTitles[1];
			tmp2[2] = tabTitles[2];
			tmp2[4] = tabTitles[3];
			tmp2[5] = tabTitles[4];
			tmp2[3] = getString(R.string.xiangce);
			tabTitles = tmp2;
		}
		mainTabHost = (TabHostWithIgnore) findViewById(R.id.tabhost);
		// Tab content is hosted in R.id.fragment_container.
		mainTabHost.setup(this, getSupportFragmentManager(), R.id.fragment_container);
		for (int i = 0; i < tabFragments.length; i++) {
			// The title is the tab tag, so findTabIndex and the tab host identify tabs by the same
			// string.
			TabHost.TabSpec tab = mainTabHost.newTabSpec(tabTitles[i]).setIndicator(createTabView(i));
			// The replacement is written into tabFragments before addTab, so the tab host and
			// later readers of the array see CategoryFragment.
			if(AccountManager2.getInstance().getClassifyTpl().equalsIgnoreCase("1")){
				if(tabFragments[i] == MainTypeFragment.class){
					tabFragments[i] = CategoryFragment.class;
				}
			}
			mainTabHost.addTab(tab, tabFragments[i], null);
			mainTabHost.setTag(i);
			// The child index of the tab widget matches the loop index because tabs are added in
			// order.
			mainTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.bottom_relativelayout);
		}
		mineBadge = new BadgeView(MainActivity.this);
		mineBadge.setBadgeMargin(20,0,0,0);  
		mineBadge.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
		//发现模块开启时消息提示放在“我”上，否则放在客服上
		if( AccountManager2.getInstance().getGuideModule() == 1) {
			mineBadge.setTargetView(mainTabHost.getTabWidget().getChildAt(findTabIndex(getString(R.string.wode))).findViewById(R.id.rl_container));
		}else {
			mineBadge.setTargetView(mainTabHost.getTabWidget().getChildAt(findTabIndex(getString(R.string.kefu))).findViewById(R.id.rl_container));
		}
		cartBadge = new BadgeView(MainActivity.this);
		cartBadge.setBadgeMargin(20,0,0,0);  
		cartBadge.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);  
		// The cart badge is placed by title, so it follows the cart tab to index 3 or 4 depending
		// on the album module.
		cartBadge.setTargetView(mainTabHost.getTabWidget().getChildAt(findTabIndex(getString(R.string.gouwuche))).findViewById(R.id.rl_container));
	}
	
	/**
	 * Reads the "gotoshop" extra, with null treated as "0". It also registers the download
	 * receiver, wires the three-step guide overlay, sizes the update panel and registers
	 * actionReceiver for the actions listed below.
	 */
	private void initViewsAndReceivers() {
		Intent indata = getIntent();
		if (indata!=null) {
			gotoShopFlag = indata.getStringExtra("gotoshop");
			if (gotoShopFlag == null) {
				gotoShopFlag = "0";
			}
		}


		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		// 注册广播，监听下载状态
		downloadReceiver = new DownloadCompleteReceiver();
		registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		guideImage = findViewById(R.id.guide_img);
		// Below KitKat each guide step uses a different set of drawables from later versions.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			guideImage.setBackgroundResource(R.drawable.information_guide1);
		}else{
			guideImage.setBackgroundResource(R.drawable.information_guide1l);
		}

		guideImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps 1 and 2 change the picture and tap 3 hides the overlay. Later taps only
				// increase guideStep.
				guideStep++;
				if(guideStep ==1 ) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						guideImage.setBackgroundResource(R.drawable.information_guide2);
					}else{
						guideImage.setBackgroundResource(R.drawable.information_guide2l);
					}
				}else if (guideStep == 2){
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						guideImage.setBackgroundResource(R.drawable.information_guide3);
					}else{
						guideImage.setBackgroundResource(R.drawable.information_guide3l);
					}
				}else if (guideStep == 3){
					guideImage.setVisibility(View.GONE);
				}
			}
		});

        updateView = findViewById(R.id.gengxin_view);
        updateCloseButton = (ImageView) findViewById(R.id.gengxin_close);
        updateTextView = (TextView) findViewById(R.id.gengxin_text);
        updateButton = (Button)findViewById(R.id.gengxin_btn);
        updateLayout = (RelativeLayout) findViewById(R.id.gengxin_rl_view);
		WindowManager wm = this.getWindowManager();	
		int global_dialog_width = wm.getDefaultDisplay().getWidth();
		int global_dialog_height = wm.getDefaultDisplay().getHeight();
        // The panel is sized in proportion to the screen, with multiplication done before the
        // integer division. A 1080x1920 screen gives 1080*530/720 = 795 wide and 1920*626/1200 =
        // 1001 high.
        RelativeLayout.LayoutParams relParams=new RelativeLayout.LayoutParams(global_dialog_width*530/720,global_dialog_height*626/1200);
        updateLayout.setLayoutParams(relParams);
        
		// showFragment relies on this assignment, so it cannot be called before onCreate has
		// reached here.
		fragmentManager = getSupportFragmentManager();
		
		IntentFilter mainActivityFilter = new IntentFilter();
		mainActivityFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.arrive");
		mainActivityFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.read");
		mainActivityFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.order.arrive");
		mainActivityFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.coupons.arrive");
		mainActivityFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.balance.arrive");
		mainActivityFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshMember");
		mainActivityFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshNotice");		
		mainActivityFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice");
		mainActivityFilter.addAction("action.creditsrefresh");
		mainActivityFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodsfailtwo");
		mainActivityFilter.addAction("action.DownAddressData");
		mainActivityFilter.addAction("action.DownGengXin");
		mainActivityFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshClass");
		mainActivityFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodsFrist");
		mainActivityFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.imbroadcast");
		mainActivityFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.logout");
        mainActivityFilter.addAction("com.obnovia.xunxin.biz.qqcg.intent.broadcastsigexpired");//用户票据过期
		mainActivityFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.member.shield");
		// RECEIVER_NOT_EXPORTED stops other apps from sending these actions to the receiver.
		ContextCompat.registerReceiver(this, actionReceiver, mainActivityFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		
		
		loadingLayout = getWaitingView();
	}
	/**
	 * Static so any screen can close the main screen. It does nothing when no instance is live.
	 * After it runs, getInstance returns null until a new MainActivity is created.
	 */
	public static void  exitApp(){
	   if(MainActivity.getInstance()!=null){
        FileLogger.error(instance.getClass()+" is onExit");
		instance.finish();
		instance = null;
	   }
	}
	
   /**
    * Dispatches on the action string. Each branch either runs a numbered XunXinApplication sync
    * action, refreshes a badge, or shows a dialog whose confirm button is the only way out.
    */
   private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Cannot be cancelled. Confirming calls enterStore and then finishes this screen.
			if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.member.shield")) {
				final ConfirmDialog dialog = new ConfirmDialog(
						MainActivity.this,
						context.getString(R.string.bpbtz),
						1);
				dialog.setMessage(getString(R.string.wfjrgdpqlxsj));
				dialog.setExtra("");
				dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
					@Override
					public void onBtnClicked() {
						dialog.dismiss();
						enterStore();
						finish();
					}
				}, R.string.queding);
				dialog.setCancelable(false);
				dialog.show();
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshpresnet")) {
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodsfailtwo")) {
				goodsFailFlag = true;
				Intent resultIntent = new Intent();
				resultIntent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodsfail");
				sendBroadcast(resultIntent);
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshMember")) {
				refreshCart();
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshClass")) {
				// Only a flag here. onDestroy resets it.
				classRefreshFlag = 1;
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodsFrist")) {

			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.coupons.arrive")) {
				XunXinApplication.runSyncAction(getStoreId(), 13);
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.balance.arrive")) {
				// The request is sent with no handler and code 0, so its reply is not processed on
				// this screen.
				new StoreRequestHandler(context,null, 0,getStoreId()).getStore();
			} else if (action.equals("action.creditsrefresh")) {
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.arrive") || action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.read")) {
				refreshNoticeBadge();
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.order.arrive")) {
				// Syncs orders (action 1) for the store id carried in the "store_id" extra, not
				// necessarily the current store, and only while connected.
				if (NetworkUtils.isNetworkConnected(activityContext)) {
					String str = intent.getStringExtra("store_id");
					XunXinApplication.runSyncAction(str, 1);
				}
			}else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice")) {
				// A new task is created for each broadcast because an AsyncTask instance can run
				// only once.
				BadgeCountTask refreshBadgeCountTask = new BadgeCountTask();
				refreshBadgeCountTask.execute("");
			}else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshNotice")) {
				XunXinApplication.runSyncAction(AccountManager2.getInstance().getStoreIdString(),  8);
			}else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownOrderData") || action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders")) {
			} else if (action.equals("action.DownAddressData")) {
				// If the user has saved addresses and the stored address position is still 0, the
				// first address's id becomes the selected one. A non-zero stored position is left
				// alone.
				List<AddressBean> addresslist = new ArrayList<AddressBean>();
				addresslist = AddressDao.getInstance().getAddresses(String.valueOf(UserSession.getInstance().getUserId()));
				if (addresslist.size() > 0) {
					int addid = AddressPreference.getInstance(UserSession.getInstance().getAccount()).getAddressPos();
					if (addid == 0) {
						AddressPreference.getInstance(UserSession.getInstance().getAccount()).setAddressPos(addresslist.get(0).addressId);
					}
				}
			}else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.imbroadcast")) {
				// Type 107 triggers sync 8 for the broadcast's store even when it is not the
				// current one. Every other type is ignored unless the broadcast is for the current
				// store.
				BroadcastBean broadcastBean=intent.getParcelableExtra("data");
				if(null==broadcastBean){
					return;
				}
				String broadcastStoreId = broadcastBean.getStoreId();
				if(broadcastBean.getBroadcastType() == 107 && NetworkUtils.isNetworkConnected(MainActivity.this)){
					XunXinApplication.runSyncAction(broadcastStoreId, 8);//收到公告类型的通知，拉取最新的公告通知
				}
				if(!broadcastStoreId.equals(getStoreId())){
					return;
				}
				// Types map to sync actions: 101 and 102 to 3, 103 to 5, 104 to 9, 105 to 7, 106
				// to 6, 109 to 11, and 200 to 10, each only while connected. 108 is ignored, 201
				// resets the store and 202 refetches the store info.
				switch (broadcastBean.getBroadcastType()){
					case 101:
					case 102:
						if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
							XunXinApplication.runSyncAction(broadcastStoreId,3);
						}
						break;
					case 103:
						if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
							XunXinApplication.runSyncAction(broadcastStoreId,5);
						}
						break;
					case 104:
						if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
							XunXinApplication.runSyncAction(broadcastStoreId,9);
						}
						break;
					case 105:
						if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
							XunXinApplication.runSyncAction(broadcastStoreId,7);
						}
						break;
					case 106:
						if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
							XunXinApplication.runSyncAction(broadcastStoreId,6);
						}
						break;
					case 108:
						break;
					case 109:
						if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
							XunXinApplication.runSyncAction(broadcastStoreId,11);
						}
						break;
					case 200:
						if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
							XunXinApplication.runSyncAction(broadcastStoreId,10);
						}
						break;
					// Confirming clears the session store id and every AccountManager2 preference.
					// It then stops sync (errors ignored), closes the database helper and its
					// executor, finishes all other activities, opens AroundStoreListActivity with
					// comein_type 0, and finally finishes this screen.
					case 201: {
						//门店关闭：清除当前门店数据并回到门店列表
						final ConfirmDialog dialog = new ConfirmDialog(
								MainActivity.this,
								context.getString(R.string.bpbtz),
								1);
						dialog.setMessage(getString(R.string.jjtcgspyywqlxsj));
						dialog.setExtra("");
						dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
							@Override
							public void onBtnClicked() {
								dialog.dismiss();
								UserSession.getInstance().setStoreId("");
								UserSession.getInstance().save();
								AccountManager2.getInstance().getPrefs().edit().clear().commit();
								try {
									XunXinApplication.getInstance().stopSync();
								} catch (Exception e) {
									e.printStackTrace();
								}
								DatabaseHelper.closeInstance();
								DbManager.getInstance().shutdownExecutor();
								XunXinApplication.getInstance().finishActivitiesExcept(MainActivity.class);
								Intent storeListIntent = new Intent(MainActivity.this, AroundStoreListActivity.class);
								storeListIntent.putExtra("comein_type", 0);
								startActivity(storeListIntent);
								MainActivity.exitApp();
							}
						}, R.string.queding);
						dialog.setCancelable(false);
						dialog.show();
						break;
					}
					case 202:
						// The reply goes to storeRefreshHandler, which knows MSG_SYNC_INFO, not to
						// messageHandler.
						new StoreRequestHandler(context, storeRefreshHandler, MSG_SYNC_INFO, getStoreId()).getStore();
						break;
					default:
						break;
				}
			}else if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.logout")){
				final ConfirmDialog dialog = new ConfirmDialog(
						MainActivity.this,
						context.getString(R.string.xiaxiantongzhi),
						1);
				// A missing "data" extra becomes "" so the message is formatted with an empty
				// value.
				String lastLoginIp = intent.getStringExtra("data");
				if(lastLoginIp==null){
					lastLoginIp="";
				}
				dialog.setMessage(MessageFormat.format(getString(R.string.ndzhzlytsjshangdengrud), lastLoginIp));
				dialog.setExtra("");
				dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
					@Override
					public void onBtnClicked() {
						// logout ends the whole process.
						logout();
					}
				}, R.string.queding);
				dialog.setCancelable(false);
				dialog.show();
			}else if(action.equals("action.DownGengXin")){
                try {
                    JSONObject jsonObj = new JSONObject(intent.getStringExtra("response"));
                    String updateString = jsonObj.getString("update");
                    String featuresString = jsonObj.getString("features");
                    if(updateString.equals("3")){
                    	apkUrl = jsonObj.getString("url");
                    	showUpdateDialog(updateString,featuresString);
                    }else if(updateString.equals("2")){
                        apkUrl = jsonObj.getString("url");
                        showUpdateDialog(updateString,featuresString);
                    }else if(updateString.equals("1")){
                        apkUrl = jsonObj.getString("url");
                    }else if(updateString.equals("0")){
                    	
                    }
                }catch (JSONException e) {
                        e.printStackTrace();
                }
			}else if (action.equals("com.obnovia.xunxin.biz.qqcg.intent.broadcastsigexpired")){
				// Same flow as the logout action, but with fixed text and no login-address detail.
				final ConfirmDialog dialog = new ConfirmDialog(
						MainActivity.this,
						"下线通知",
						1);
				dialog.setMessage("用户票据过期,请重新登录");
				dialog.setExtra("");
				dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
					@Override
					public void onBtnClicked() {
						logout();
					}
				}, "确定");
				dialog.setCancelable(false);
				dialog.show();
			}
		}
	};

	/**
	 * Handles the store-info refetch asked for by broadcast type 202.
	 */
	private Handler storeRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_SYNC_INFO:
					ApiResult responseStore = (ApiResult) msg.getData().getSerializable("result");
					// The reply is saved only when its first store matches the current store id,
					// so a late reply for another store does not overwrite it. refreshStore is
					// broadcast after any successful reply, even if parsing failed.
					if (responseStore.isSuccess()) {
						JSONObject datajson = responseStore.getJsonObject();
						try {
							JSONArray datasArray = datajson.getJSONArray("datas");
							StoreBean storeBean = new StoreBean((JSONObject) datasArray.get(0));
							if(storeBean.storeId == AccountManager2.getInstance().getStoreId()) {
								AccountManager2.getInstance().saveStoreInfo(storeBean);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent resultIntent = newStoreIntent();
						resultIntent.setAction("cnt.action.refreshStore");
						sendBroadcast(resultIntent);
					} else {
						Toast.makeText(MainActivity.this, responseStore.getMessage(), Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	};

	/**
	 * Creates a new task on each call, because an AsyncTask cannot be executed twice.
	 */
	public void refreshCart(){
        BadgeCountTask refreshBadgeCount = new BadgeCountTask();
        refreshBadgeCount.execute("");
	}
	
	/**
	 * Returns false and changes nothing when the reply failed or has no "datas"/"store" entry; a
	 * failed reply also shows a toast. When the first store has store_yz 1, only
	 * StoreConfirmActivity opens and true is returned. Otherwise that store becomes current in
	 * UserSession and AccountManager2, the database helper and executor are closed, and
	 * openStoreById relaunches for it.
	 */
	public boolean handleStoreResponse(ApiResult storeResultResponse) {
		if (storeResultResponse.isSuccess()) {
			JSONObject json = storeResultResponse.getJsonObject();
			StoreBean storeBean = null;
			int store_yz = 0;
			try {
				if (!json.isNull("datas")) {
					JSONObject datajson = json.getJSONObject("datas");
					if (!datajson.isNull("store")) {
						JSONObject jsonObjectStore = (JSONObject) datajson.getJSONArray("store").get(0);
						storeBean = new StoreBean(jsonObjectStore);
						// store_yz defaults to 0 when the key is absent or null.
						if(!jsonObjectStore.isNull("store_yz")){
							store_yz = jsonObjectStore.getInt("store_yz");
						}
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (storeBean == null) {
				return false;
			}
			if(store_yz == 1){
				Intent confiemIntent = newStoreIntent(String.valueOf(storeBean.storeId));
				confiemIntent.putExtra("storeName", storeBean.storeName);
				confiemIntent.putExtra("storeower", storeBean.memberName);
				confiemIntent.setClass(activityContext, StoreConfirmActivity.class);
				startActivity(confiemIntent);
				return true;
			}
			String storeStr = String.valueOf(storeBean.storeId);
			UserSession userSession = UserSession.getInstance();
			userSession.setStoreId(storeStr);
			userSession.save();
			AccountManager2.getInstance().saveStoreInfo(storeBean);
			// The database is closed only after the new store id is saved, just before the store
			// screen is relaunched.
			DatabaseHelper.closeInstance();
			DbManager.getInstance().shutdownExecutor();
			openStoreById(storeStr);
			return true;
		} else {
			Toast.makeText(activityContext, storeResultResponse.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Most ids open a screen with newStoreIntent. The wallet and promotion entries open the My*
	 * screens for metadata channel_id "8"; for other channels they open a screen only when
	 * level-three permission is 1, and otherwise do nothing.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.residemenu_title_headiv:
			Intent mintent = newStoreIntent();
			mintent.setClass(this, LookMemberActivity.class);
			startActivity(mintent);
			break;
				
		case R.id.residemenu_intro_aboutmell:
			Intent uintent = newStoreIntent();
			uintent.setClass(this, LookMemberActivity.class);
			startActivity(uintent);
			break;

		case R.id.residemenu_ordernumll:
			Intent oIntent = newStoreIntent();
			oIntent.setClass(this, MemberOrderActivity.class);
			startActivity(oIntent);
			if(NetworkUtils.isNetworkConnected(this)){
				XunXinApplication.runSyncAction(getStoreId(), 1);
			}
			break;

		case R.id.residemenu_presentnumll:
			Intent gIntent = newStoreIntent();
			gIntent.setClass(this, MyPresentActivity.class);
			startActivity(gIntent);
			break;
		case R.id.residemenu_couponsnumll:
			Intent cIntent = newStoreIntent();
			cIntent.setClass(this, MemberCouponsActivity.class);
			startActivity(cIntent);
			break;
		case R.id.residemenu_walletll:
			if(SystemUtil.getMetaData(this, "channel_id").equals("8")){
				Intent whatintent = newStoreIntent();
				whatintent.setClass(this, MyWalletActivity.class);
				startActivity(whatintent);
			}else{
				if(AccountManager2.getInstance().getLevelThreePms()==1){
					Intent lIntent = newStoreIntent();
					lIntent.setClass(this, WalletActivity.class);
					startActivity(lIntent);
				}
			}
			break;
		case R.id.residemenu_balancell:
			Intent bIntent = newStoreIntent();
			bIntent.setClass(this, BalanceStoreListActivity.class);
			startActivity(bIntent);
			break;

		case R.id.residemenu_promotionll:
			if(SystemUtil.getMetaData(this, "channel_id").equals("8")){
				Intent whatintent2 = newStoreIntent();
				whatintent2.setClass(this, MyExpandActivity.class);
				startActivity(whatintent2);
			}else{
				if(AccountManager2.getInstance().getLevelThreePms()==1){
					Intent pIntent = newStoreIntent();
					pIntent.setClass(this, ExpandActivity.class);
					startActivity(pIntent);
				}
			}
			break;
		case R.id.residemenu_intro_collectll:
			Intent fIntent = newStoreIntent();
			fIntent.setClass(this, GoodsCollectActivity.class);
			startActivity(fIntent);
			break;
		case R.id.residemenu_intro_servicell:
			Intent suIntent = newStoreIntent();
			suIntent.setClass(this, StoreAboutOurActivity.class);
			startActivity(suIntent);
			break;
		case R.id.residemenu_intro_saddressll:
			Intent taIntent = newStoreIntent();
			taIntent.putExtra("come", 0);
			taIntent.setClass(this, PersonAdressActivity.class);
			startActivity(taIntent);
			break;
		case R.id.store_set_ll:
			Intent setIntnt = new Intent(this,SettingActivity.class);	
			startActivity(setIntnt);
			break;
			
		case R.id.residemenu_partnercell:
			 Intent authIntent = new Intent();
		     authIntent.setClass(this, WebViewActivity.class);
		     authIntent.putExtra("title", getString(R.string.sqhhr));
		     // The partner page gets the store id as both "se" and "sid", plus the user id and
		     // language.
		     authIntent.putExtra("weburl", AccountManager2.getInstance().getStoreDomainUrl() + "/index.php?c=Partner&a=index&f=0&se="+ AccountManager2.getInstance().getStoreId()+
   			 "&mid="+UserSession.getInstance().getUserId()+
   			 "&sid="+AccountManager2.getInstance().getStoreId()+
   			 "&comeapp=1"+
   			 "&l="+UserSession.getInstance().getLanguage());
	         startActivity(authIntent);
	         break;
		case R.id.store_update_tv:
			ConnectivityManager connectivityManager = (ConnectivityManager) this.
					getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			// Checks the active network before touching apkUrl. No network only shows a toast.
			if(activeNetworkInfo==null || !activeNetworkInfo.isAvailable()){
				Toast.makeText(this, R.string.wlbkydqjcwl, Toast.LENGTH_SHORT).show();
			}else{
				if(!apkUrl.equals("")){
					downloadRequest = new DownloadManager.Request(Uri.parse(apkUrl));
					// The file name is the text after the last "/", so ".../files/shop.apk"
					// becomes "shop.apk". It is also saved in StoreInfo("") for the completion
					// receiver.
					apkFileName  = apkUrl.substring(apkUrl.lastIndexOf("/") + 1,apkUrl.length());
					System.out.println("apkName:"+apkFileName);
					StoreInfo.getInstance("").setUpdateApkName(apkFileName);
					// A file already at the target path is deleted first, so the receiver's fixed
					// path points at the new download.
					if(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).exists()){
						new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkFileName).delete();
					}
					downloadRequest.setDestinationInExternalFilesDir(this,Environment.DIRECTORY_DOWNLOADS,apkFileName);
					try{
					   downloadManager.enqueue(downloadRequest);
					}catch(Exception e2){
						Toast.makeText(this,R.string.gxsbqjcxzglqsfydkhncym, Toast.LENGTH_SHORT).show();
						
					}
				}
			}
			break;
			
		case R.id.jie_suan_tv:
			switchToCartTab();
			break;
		}
	}
	
	/**
	 * On a download-complete broadcast, looks for the expected APK in the app's external downloads
	 * folder and, when the file exists, starts the package installer in a new task.
	 */
	class DownloadCompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			DownloadManager downloadManager = (DownloadManager) MainActivity.this.
					getSystemService(DOWNLOAD_SERVICE);
			String action = intent.getAction();
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				// Falls back to the name saved in StoreInfo("") when this field is empty, for
				// example when this instance never started the download.
				if(TextUtils.isEmpty(apkFileName)){
					apkFileName = StoreInfo.getInstance("").getUpdateApkName();
				}
				File file = new File(MainActivity.this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),apkFileName);
				if(file.exists()){
					Intent intents = new Intent(Intent.ACTION_VIEW);
					intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					    uri = FileProvider.getUriForFile(MainActivity.this,"com.obnovia.xunxin.cnt.qqcg.fileprovider" , file);
					    intents.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
						intents.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
					} else {
						uri = Uri.fromFile(file);
					}
					intents.setDataAndType(uri,"application/vnd.android.package-archive");
					MainActivity.this.startActivity(intents);
				}
			}
		}
	}
	/**
	 * Unregisters the two receivers registered in initViewsAndReceivers, and resets the static
	 * flags so the next instance starts without stale state.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(actionReceiver);
		unregisterReceiver(downloadReceiver);
		classRefreshFlag = 0;
		resetFlag = 0;
		goodsFailFlag = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the network up, comeMode 1 or 2 and comeType 2, back reopens the main store
		// instead. The key is consumed even while a lookup is running. Otherwise back sends the
		// user to the home screen, leaving this activity unfinished.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//子店或全平台主店模式下，返回键回到主店
			if (NetworkUtils.isNetworkConnected(activityContext)) {
				if ((comeMode == 1 || comeMode == 2) && UserSession.getInstance().getInt("comeType", 0) == 2) {
					if (loadState == 0) {
						loadState = 1;
						loadCachedMainStore();
					}
					return true;
				}
			}
			Intent homeIntent = new Intent();
			homeIntent.setAction(Intent.ACTION_MAIN);
			homeIntent.addCategory(Intent.CATEGORY_HOME);
			startActivity(homeIntent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Starts TransitionActivity, finishes this instance, then starts the new intent. The new
	 * intent is therefore handled by a fresh instance going through onCreate.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		startActivity(new Intent(this, TransitionActivity.class));
		exitApp();
		startActivity(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A "1" from the launch intent opens the cart tab once. The flag is reset so later onStart
		// calls stay on the current tab.
		if (gotoShopFlag.equals("1")) {
			switchToCartTab();
		}
		gotoShopFlag = "0";
		try {
			Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
			Object dimenInstance = dimenClass.newInstance();
			int statusBarHeightId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimenInstance).toString());
			getResources().getDimensionPixelSize(statusBarHeightId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Clears the app's activity stack list, shuts down the database executor, then finishes.
     * Analytics is told about the exit before System.exit(0) ends the process.
     */
    public void logout(){
    	XunXinApplication.getInstance().activityStack.clear();
    	DbManager.getInstance().shutdownExecutor();
		MainActivity.super.onBackPressed();
    	MobclickAgent.onKillProcess(MainActivity.this);
		finish();
		System.exit(0);
    }
    
	/**
	 * Finishes pending activities first so the cart tab is visible. The tab is found by title, so
	 * -1 is passed if the cart title is missing.
	 */
	public void switchToCartTab() {
		XunXinApplication.getInstance().finishPendingActivities();
		mainTabHost.setCurrentTab(findTabIndex(getString(R.string.gouwuche)));
	}

	/**
	 * Follows the same choice setupTabs made for mineBadge: the R.string.wode tab with the guide
	 * module on, the R.string.kefu tab otherwise.
	 */
	public void switchToServiceTab() {
        //如果是独立个人中心模块，启用独立个人中心模块
        if (AccountManager2.getInstance().getGuideModule() ==1 ) {
			mainTabHost.setCurrentTab(findTabIndex(getString(R.string.wode)));
		}else{
			mainTabHost.setCurrentTab(findTabIndex(getString(R.string.kefu)));
		}
	}

	public void switchToHomeTab() {
		mainTabHost.setCurrentTab(findTabIndex(getString(R.string.shouye)));
	}
	/**
	 * For login type 1 or comeType 7, restores savedStoreInfo, marks comeType 2 with the current
	 * channel id, and relaunches MainActivity for that store. Otherwise it opens the store list
	 * (comein_type 1) when comeMode is 0 on metadata channel_type "0" or "1", or when comeType is
	 * not 2. In the remaining case it reopens the main store.
	 */
	public void  enterStore(){
		if(UserSession.getInstance().getLoginType() == 1 || UserSession.getInstance().getInt("comeType", 0) == 7){
			 AccountManager2.getInstance().saveStoreInfo(XunXinApplication.savedStoreInfo);
		     UserSession.getInstance().putInt("comeType", 2);
		     UserSession.getInstance().put("comeChannelId",AccountManager2.getInstance().getChannelId());
			 Intent resultIntent = newStoreIntent(""+AccountManager2.getInstance().getStoreId());
			 resultIntent.setClass(this, MainActivity.class);
			 startActivity(resultIntent);
			 this.finish();
		}else{
			if((comeMode == 0 && (SystemUtil.getMetaData(this, "channel_type").equals("0") || SystemUtil.getMetaData(this, "channel_type").equals("1"))) || UserSession.getInstance().getInt("comeType", 0) != 2 ){
				Intent resultIntent = newStoreIntent();
			    resultIntent.setClass(this, AroundStoreListActivity.class);
			    resultIntent.putExtra("comein_type", 1);
			    startActivity(resultIntent);
			}else{
				loadCachedMainStore();
			}
		}
	}
	public void switchToUserTab() {
		mainTabHost.setCurrentTab(findTabIndex(getString(R.string.wode)));
	}

	/**
	 * Selects the user tab, opens the order list on top, and syncs orders (action 1) when
	 * connected.
	 */
	public void openOrdersTab(){
		switchToUserTab();
		Intent oIntent = newStoreIntent();
		oIntent.setClass(this, MemberOrderActivity.class);
		startActivity(oIntent);
		if( NetworkUtils.isNetworkConnected( this.getApplicationContext())) {
			XunXinApplication.runSyncAction(getStoreId(), 1);
		}
	}

    public void switchToCategoryTab(){
    	mainTabHost.setCurrentTab(findTabIndex(getString(R.string.fenlei)));
    }
    
    public void hideTabs(){
    	if( null != mainTabHost ) {
    		mainTabHost.setVisibility(View.INVISIBLE);
    	}
    }
    
    public void showTabs(){
    	if( null != mainTabHost ) {
    		mainTabHost.setVisibility(View.VISIBLE);
    	}
    }
   
	/**
	 * Channel type 2 with store type 0 opens MainBaseStoreActivity. Every other case sets comeType
	 * 2 with UserSession's default channel id and relaunches MainActivity. Both use CLEAR_TOP so
	 * activities above an existing instance are removed.
	 */
	private void openStoreById(String storeId) {
		if (AccountManager2.getInstance().getChannelType() == 2 && AccountManager2.getInstance().getStoreType() == 0) {
			Intent intent = newStoreIntent(storeId);
			intent.setClass(activityContext, MainBaseStoreActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			UserSession.getInstance().putInt("comeType", 2);
			UserSession.getInstance().put("comeChannelId", UserSession.getInstance().defaultChannelId);
			Intent intent = newStoreIntent(storeId);
			intent.setClass(activityContext, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
	/**
	 * Starts WebViewActivity with the URL in the "weburl" extra.
	 */
	private void openWebPage(String url) {
		Intent webIntent = newStoreIntent(activityContext, WebViewActivity.class);
		webIntent.putExtra("weburl", url);
		activityContext.startActivity(webIntent);
	}

	/**
	 * Linear search for the first exact title match; returns -1 when none matches. With the album
	 * module on, R.string.gouwuche is found at 4 instead of 3.
	 */
	public int findTabIndex(String name) {
		for (int i = 0; i < tabTitles.length; i++) {
			if (tabTitles[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Shows the update panel with the close button hiding it. Level "3" hides the close button, so
	 * the panel can only be left through the update button. That button asks for storage
	 * permissions. When granted, it downloads as store_update_tv does and hides the panel even if
	 * the enqueue fails. When denied for good, it shows PermissionTipHelper's tip.
	 */
	private void showUpdateDialog(String upType,String content){
		updateView.setVisibility(View.VISIBLE);
		updateCloseButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
			updateView.setVisibility(View.GONE);
			}
			});
		if(upType.equals("3")){
			updateCloseButton.setVisibility(View.GONE);
		}
		updateButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				com.yanzhenjie.permission.AndPermission.with(MainActivity.this)
				.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE
						)
				.rationale(new PermissionRationaleDialog())
				.onGranted(new com.yanzhenjie.permission.Action() {
					@Override
					public void onAction(List<String> permissions) {

						try {

							downloadRequest = new DownloadManager.Request(Uri.parse(apkUrl));

							apkFileName  = apkUrl.substring(apkUrl.lastIndexOf("/") + 1,apkUrl.length());
							System.out.println("apkName:"+apkFileName);
							StoreInfo.getInstance("").setUpdateApkName(apkFileName);
							// The same delete-before-enqueue step as in onClick, so the completion
							// receiver opens the new file.
							if(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).exists()){
								new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkFileName).delete();
							}
							downloadRequest.setDestinationInExternalFilesDir(MainActivity.this,Environment.DIRECTORY_DOWNLOADS,apkFileName);
							downloadManager.enqueue(downloadRequest);

						}catch (Exception e){
							Toast.makeText(MainActivity.this,R.string.gxsbqjcxzglqsfydkhncym, Toast.LENGTH_SHORT).show();
						}

						updateView.setVisibility(View.GONE);
					}
				}).onDenied(new com.yanzhenjie.permission.Action() {
					@Override
					public void onAction(List<String> permissions) {


						if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(MainActivity.this, permissions)) {
							// 这里使用一个Dialog展示没有这些权限应用程序无法继续运行，询问用户是否去设置中授权。
							PermissionTipHelper permissionTipHelper = new PermissionTipHelper(	MainActivity.this);
							permissionTipHelper.showPermissionTip(permissions);
						}
					}
				})
				.start();
			}
		});
		updateTextView.setText(content);
	}

	 
	 /**
	  * Inflates one tab indicator for the given index. The find tab loads its configured remote
	  * image, with 19 and 19 as the size arguments, when one is set; every other tab uses its
	  * drawable. The title comes from the same index.
	  */
	 private View createTabView(int index){   
		  View tabIndicator = LayoutInflater.from(activityContext).inflate(R.layout.tab_item_view, null);
		  ImageView iv_tab = (ImageView) tabIndicator.findViewById(R.id.iv_tab);
		  if (tabIcons[index] == R.drawable.main_find && !StringUtils2.isEmptyOrNull(AccountManager2.getInstance().getFindModuleImg())) {
			  Utils.loadImageOnWHdp(activityContext, AccountManager2.getInstance().getFindModuleImg(), iv_tab, XunXinApplication.getPlainOptions(), 19, 19);
		  }else {
			  iv_tab.setImageResource(tabIcons[index]);
		  }
		  TextView tabTextView = (TextView)tabIndicator.findViewById(R.id.tv_tab);
		  tabTextView.setText(tabTitles[index]);
		  return tabIndicator;
		 }

	/**
	 * Assigned in initViewsAndReceivers.
	 */
	private androidx.fragment.app.FragmentManager fragmentManager = null;
	/**
	 * Counts taps on the guide overlay.
	 */
	private int guideStep = 0;

	/**
	 * Looks up the five known fragments by their class-name tags and hides every one except the
	 * target. It then adds the target under its class name if absent, or shows it if present. A
	 * class outside the five hides nothing else.
	 */
	public void showFragment(Class<?> tofragmentCls, Bundle args) {
		String tofragName = tofragmentCls.getName();
		androidx.fragment.app.Fragment fragmentA  = fragmentManager.findFragmentByTag(UserCenterFragment2.class.getName());
		androidx.fragment.app.Fragment fragmentB  = fragmentManager.findFragmentByTag(MainStoreFragment.class.getName());
		androidx.fragment.app.Fragment fragmentC  = fragmentManager.findFragmentByTag(MainTypeFragment.class.getName());
		androidx.fragment.app.Fragment fragmentD  = fragmentManager.findFragmentByTag(MainChatFragment.class.getName());
		androidx.fragment.app.Fragment fragmentE  = fragmentManager.findFragmentByTag(CartFragment.class.getName());

		androidx.fragment.app.FragmentTransaction tr = fragmentManager.beginTransaction();
		androidx.fragment.app.Fragment to = fragmentManager.findFragmentByTag(tofragName);
		//隐藏目标以外的其它页面
		if(tofragName.equals(UserCenterFragment2.class.getName())){
			if(fragmentB != null){
				tr.hide(fragmentB);
			}
			if(fragmentC != null){
				tr.hide(fragmentC);
			}
			if(fragmentD != null){
					tr.hide(fragmentD);
			}
			if(fragmentE != null){
					tr.hide(fragmentE);
			}

		}else if(tofragName.equals(MainStoreFragment.class.getName())){
			if(fragmentA != null){
				tr.hide(fragmentA);
			}
			if(fragmentC != null){
				tr.hide(fragmentC);
			}
			if(fragmentD != null){
				tr.hide(fragmentD);
			}
			if(fragmentE != null){
				tr.hide(fragmentE);
			}
		}else if(tofragName.equals(MainTypeFragment.class.getName())){
			if(fragmentA != null){
				tr.hide(fragmentA);
			}
			if(fragmentB != null){
				tr.hide(fragmentB);
			}
			if(fragmentD != null){
				tr.hide(fragmentD);
			}
			if(fragmentE != null){
				tr.hide(fragmentE);
			}
		}else if(tofragName.equals(MainChatFragment.class.getName())){
			if(fragmentA != null){
				tr.hide(fragmentA);
			}
			if(fragmentB != null){
				tr.hide(fragmentB);
			}
			if(fragmentC != null){
				tr.hide(fragmentC);
			}
			if(fragmentE != null){
				tr.hide(fragmentE);
			}
		}else if(tofragName.equals(CartFragment.class.getName())){
			if(fragmentA != null){
				tr.hide(fragmentA);
			}
			if(fragmentB != null){
				tr.hide(fragmentB);
			}
			if(fragmentC != null){
				tr.hide(fragmentC);
			}
			if(fragmentD != null){
				tr.hide(fragmentD);
			}
		}
		if(to == null){
			to = androidx.fragment.app.Fragment.instantiate(getApplicationContext(), tofragName, args);
			tr.add(R.id.fragment_container, to, tofragName);
		}else{
			tr.show(to);
		}
		tr.commit();
		// Runs the commit at once, so a newly added fragment is attached before setUserVisibleHint
		// is called on it.
		fragmentManager.executePendingTransactions();
		to.setUserVisibleHint(true);
	}

	/**
	 * Makes the cached main store current and leaves for MainBaseStoreActivity (comeMode 1) or
	 * ChainStoreListActivity. Unlike the MSG_MAIN_STORE path, no task flags are set; this screen
	 * is finished through exitApp.
	 */
	private void enterStoreFromBean(StoreBean storeBean){
		AccountManager2.getInstance().saveStoreInfo(storeBean);
		UserSession.getInstance().setStoreId(String.valueOf(storeBean.storeId));
	    UserSession.getInstance().save();
		if(comeMode == 1){
			Intent resultIntent = newStoreIntent(String.valueOf(storeBean.storeId));
		 	resultIntent.setClass(this, MainBaseStoreActivity.class);
		 	startActivity(resultIntent);
    	}else{
			Intent resultIntent2 = newStoreIntent(String.valueOf(storeBean.storeId));
		 	resultIntent2.setClass(this, ChainStoreListActivity.class);
		 	startActivity(resultIntent2);
    	}
		MainActivity.exitApp();
	}

	public void onStartupDone()
	{

	}

	/**
	 * Runs a push action, taken from actionParm when the button string is "system". It returns
	 * early when SystemUtil.isShortIntervalPassed reports false. The storeid parameter also serves
	 * as the label or title text for child_class_goods and tag_goods.
	 */
	public void handlePushAction(int channelId , String buttonString , String storeid ,String actionParm) {
		String realActionString = buttonString;
		if ( buttonString.equals("system")){
			realActionString = actionParm;
		}
		if (!SystemUtil.isShortIntervalPassed()) {
			return;
		}
		// actionParm must be a JSON array of at least three strings: the mini program id at 0, the
		// page path at 1, and the app id at 2, which is also used to register with the WeChat SDK.
		// An array such as ["id","path","appid"] launches the release build; any parsing or SDK
		// error is ignored.
		if (realActionString.equalsIgnoreCase("mini_program")) {
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(actionParm);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			try {
				if (jsonArray.length() > 2) {
					final WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
					IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, jsonArray.getString(2), false);
					iwxapi.registerApp(jsonArray.getString(2));
					req.userName = jsonArray.getString(0); // 小程序原始id
					req.path = jsonArray.getString(1);            //拉起小程序页面的可带参路径，不填默认拉起小程序首页
					req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
					iwxapi.sendReq(req);
				}
			} catch (Exception e) {
			}

		} else if (realActionString.equalsIgnoreCase("one_notice")) {
			StoreBean storeBean = AccountManager2.getInstance().getStoreInfo();
			// Opens the notice only when the store has notices enabled and the local lookup
			// returns a notice with a non-zero id.
			if (storeBean.notice == 1) {
				Notice notice = NoticeDao.getInstance().getNotice(getStoreId(), actionParm);
				if (notice.noticeId != 0) {
					Intent goIntent = newStoreIntent(activityContext, LooknoticeActivity.class);
					goIntent.putExtra("noticeBean", notice);
					startActivity(goIntent);
				}
			}
		} else if (realActionString.equalsIgnoreCase("one_union_store")) {
			// The reply comes back as MSG_UNION_STORE and goes to handleStoreResponse.
			new StoreMemberApi(activityContext, messageHandler, MSG_UNION_STORE,getStoreId()).addSousouMember(actionParm);

		} else if (realActionString.equalsIgnoreCase("one_goods")) {
			try {
				// A non-numeric actionParm throws here and is only logged. When the local lookup
				// reports notFound 1, only the id is passed on; otherwise the whole bean is.
				long goodsId = Long.valueOf(actionParm).longValue();
				GoodsBean2 productBean = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(getStoreId(), goodsId );
				Bundle extras = new Bundle();
				if (productBean.notFound == 1) {
					extras.putString("goods_id", "" + goodsId);
				} else {
					extras.putSerializable("goodsBean", productBean);
				}
				Intent goIntent = newStoreIntent(activityContext, GoodsDetailActivity.class);
				goIntent.putExtras(extras);
				activityContext.startActivity(goIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (realActionString.equalsIgnoreCase("web_url")) {
			openWebPage(actionParm);
		} else if (realActionString.equalsIgnoreCase("child_class_goods")) {
			Intent intent = newStoreIntent(activityContext, ZhuanquDetailActivity.class);
			intent.putExtra("lable_name", storeid);
			intent.putExtra("gc_id", actionParm);
			startActivity(intent);
		} else if (realActionString.equalsIgnoreCase("mall_class_goods")) {
			Intent intent = newStoreIntent(activityContext, GoGoodsListActivity.class);
			// actionParm is a "|"-separated category path. "3|17|42" sends pid "42" with level 3,
			// the depth of the path.
			String pids[] = actionParm.split("\\|");
			intent.putExtra("pid", pids[pids.length-1]);
			intent.putExtra("fromclass", "fromclass");
			intent.putExtra("level",pids.length);
			startActivity(intent);
		} else if (realActionString.equalsIgnoreCase("search_goods")) {
			if( !StringUtils2.isEmptyOrNull(actionParm)) {
				Intent intent = newStoreIntent(activityContext, ZhuanquDetailActivity.class);
				intent.putExtra("lable_name", actionParm);
				intent.putExtra("area_name", "");
				intent.putExtra("gc_id", "");
				startActivity(intent);
			}
		} else if (realActionString.equalsIgnoreCase("mall_search_goods")) {
			if(!StringUtils2.isEmptyOrNull(actionParm)) {
				Intent intent = newStoreIntent(activityContext, MallSearchActivity.class);
				intent.putExtra("goodsName", actionParm);
				startActivity(intent);
			}
		} else if (realActionString.equalsIgnoreCase("shake_prize")){
			startActivity(newStoreIntent(activityContext, StoreSharkActivity.class));
		} else if (realActionString.equalsIgnoreCase("points_mall")){
			startActivity(newStoreIntent(activityContext, CreditstoreActivity.class));
		} else if (realActionString.equalsIgnoreCase("my_prize_gift")){
			startActivity(newStoreIntent(activityContext, MyPresentActivity.class));
		} else if (realActionString.equalsIgnoreCase("my_coupon")){
			startActivity(newStoreIntent(activityContext, MemberCouponsActivity.class));
		} else if (realActionString.equalsIgnoreCase("service_center")){
			startActivity(newStoreIntent(activityContext, StoreServiceActivity.class));
		} else if (realActionString.equalsIgnoreCase("mall_notice_list")){
			startActivity(newStoreIntent(activityContext, StoreNoticeListActivity.class));
		} else if (realActionString.equalsIgnoreCase("store_notice_list")){
			startActivity(newStoreIntent(activityContext, StoreNoticeListActivity.class));
		} else if (realActionString.equalsIgnoreCase("my_collection")){
			startActivity(newStoreIntent(activityContext, GoodsCollectActivity.class));
		} else if (realActionString.equalsIgnoreCase("sign_in")){
			Intent goIntent = newStoreIntent();
			goIntent.putExtra("location",true);
			goIntent.setClass(activityContext, SignActivity.class);
			startActivity(goIntent);
		} else if (realActionString.equalsIgnoreCase("mall_map")){
			Intent sIntent = newStoreIntent(activityContext, MallStoreMapActivity.class);
			startActivityForResult(sIntent, 0);
		} else if (realActionString.equalsIgnoreCase("map")){
			Intent sIntent = newStoreIntent(activityContext, StoreMapActivity.class);
			startActivity(sIntent);
		} else if(realActionString.equalsIgnoreCase("direct_payment")) {
			Intent sIntent = newStoreIntent(activityContext, DirectPayActivity.class);
			startActivity(sIntent);
		} else if(realActionString.equalsIgnoreCase("apply_for_agent")) {
			Intent authIntent = newStoreIntent();
			authIntent.setClass(this, WebViewActivity.class);
	     	authIntent.putExtra("title",  getString(R.string.sqhhr));
			authIntent.putExtra("weburl",  AccountManager2.getInstance().getStoreDomainUrl() + "/index.php?c=Partner&a=index&f=0&se="+ AccountManager2.getInstance().getStoreId()+
					"&mid="+UserSession.getInstance().getUserId()+
					"&sid="+AccountManager2.getInstance().getStoreId()+
					"&comeapp=1"+
					"&l="+UserSession.getInstance().getLanguage());
			startActivity(authIntent);
		} else if(realActionString.equalsIgnoreCase("one_news")) {
			// The news URL carries the store id, user id, session token and language, followed by
			// the news id from actionParm.
			String newHost ="/index.php?m=Service&c=MallNews&a=newsdetail&device=android";
			String tempString = AccountManager2.getInstance().getStoreDomainUrl()+newHost;
			String weburl = tempString+"&se="+AccountManager2.getInstance().getStoreId()+
					"&f="+UserSession.getInstance().getUserId()+
					"&token="+UserSession.getInstance().getToken()+
					"&l="+UserSession.getInstance().getLanguage();
			Intent storeIntent = newStoreIntent(this, WebViewActivity.class);
			storeIntent.putExtra("weburl", weburl+"&newid="+actionParm);
			startActivity(storeIntent);
		} else if(realActionString.equalsIgnoreCase("communication")) {
			// Channel type 2 with store type 0 opens OtherChatActivity; every other case opens
			// MainChatActivity.
			if(AccountManager2.getInstance().getChannelType() == 2 &&
					AccountManager2.getInstance().getStoreType() == 0){
				startActivity(newStoreIntent(activityContext, OtherChatActivity.class));
			}else{
				startActivity(newStoreIntent(activityContext, MainChatActivity.class));
			}
		} else if( realActionString.equalsIgnoreCase("tag_goods") ) {
			Intent intent = newStoreIntent(activityContext, GoGoodsListActivity.class);
			intent.putExtra("tag_id", actionParm );
			intent.putExtra("tag_title" , storeid);
			startActivity(intent);
		} else if(realActionString.equalsIgnoreCase("coupons_center")) {
			openWebPage(AccountManager2.getInstance().getStoreDomainUrl()+"/index.php?c=Coupon&a=couponCenter&se="+this.getStoreId());
		}
	}
}
