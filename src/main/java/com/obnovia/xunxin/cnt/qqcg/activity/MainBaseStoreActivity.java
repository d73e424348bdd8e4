/*
 * Runs the store app's main screen: a bottom tab bar whose tabs and fragments depend on the
 * account's guide-module setting, badges for the cart count and unread notices, and an in-app
 * update flow. onCreate builds the tabs, then the views and receivers, then starts a background
 * cart count, in that order because each step uses objects the step before created. Broadcasts
 * drive later changes: cart refreshes, notice counts and update offers. An offered URL is kept in
 * downloadUrl, downloaded through DownloadManager into the app's external downloads folder, and
 * opened for install when the completion broadcast arrives. A static reference to the live
 * instance lets other code reach it through getInstance and close it through exitApp.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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

import app.session.StoreInfo;
import app.session.AccountManager2;
import app.util.FileLogger;
import app.util.NetworkUtils;
import app.util.StringUtils2;
import app.util.SystemUtil;

import com.obnovia.lib.xxcnt.service.FeatureFlags;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.ShopCartManager;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.util.BadgeView;
import com.obnovia.xunxin.cnt.qqcg.util.DecimalUtil;
import app.util.StatusBarUtils;
import com.obnovia.xunxin.cnt.qqcg.util.TabHostWithIgnore;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;
import com.obnovia.xunxin.cnt.qqcg.view.BaseLanguageActivity;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class MainBaseStoreActivity extends BaseLanguageActivity implements View.OnClickListener{
	public static final String TAG = "MainBaseStoreActivity";
	public LinearLayout bottomLayout;
	public TabHostWithIgnore tabHost;
	/**
	 * Kept in step with tabClasses and tabIcons by index; initTabs fills all three to the same
	 * length, and findTabIndex matches against these strings, so titles are also how tabs are
	 * looked up.
	 */
	private String[] tabTitles;// 主页的Title
	/**
	 * Both branches of initTabs replace this default, as they do tabIcons.
	 */
	private Class[] tabClasses = {MainStoreFragment.class, MainTypeFragment.class, MainSalesFragment.class, MainGouWuFragment.class, UserCenterFragment.class};
	private int[] tabIcons = {R.drawable.main_store, R.drawable.main_type, R.drawable.main_sales,R.drawable.main_map, R.drawable.main_user};

	public BadgeView cartBadge,mineBadge;
	private BroadcastReceiver updateReceiver;
	/**
	 * Set at the end of onCreate, returned by getInstance and cleared by exitApp.
	 */
	private static MainBaseStoreActivity currentInstance;
	/**
	 * Static, so sync action 12 runs only once per process even if the activity is created again.
	 */
	private static boolean statsReported = false;
	String tempString;
	Boolean firstStart = true;
	
	private DownloadManager downloadManager;
	private DownloadManager.Request downloadRequest;
	private DownloadCompleteReceiver downloadCompleteReceiver;
	/**
	 * Starts empty so the update click handler returns early until an update broadcast with code
	 * 1, 2 or 3 stores a URL.
	 */
	private String downloadUrl = "";
	/**
	 * Last path segment of downloadUrl; also saved in StoreInfo so the completion receiver can
	 * fall back to it when this field is empty.
	 */
	private String apkName;
	
	public View updateView;
   	public ImageView updateCloseIv; 
   	public TextView updateTextTv; 
   	public Button updateBtn; 
   	public RelativeLayout updateLayout; 
   	
   	/**
   	 * Finds the first tab whose title is one of two names, the second being the wode string, and
   	 * anchors mineBadge to that tab's rl_container; when no title matches, the badge stays
   	 * unattached and no count is loaded.
   	 */
   	private void initMineBadge(){
		int i = 0;
		for(; i < tabTitles.length ; i++){
			if(tabTitles[i].equals("全球采购")  || tabTitles[i].equals(getString(R.string.wode))){  //  全球采购
				break;
			}
		}
		// The loop ran to the end without a match.
		if (i >= tabTitles.length) {
			return;
		}
		mineBadge.setTargetView(tabHost.getTabWidget().getChildAt(i).findViewById(R.id.rl_container));
		mineBadge.setBadgeGravity(Gravity.TOP | Gravity.RIGHT ); 
		refreshNoticeBadge();	
	}
	public static MainBaseStoreActivity getInstance() {

		return currentInstance;
	}
	/**
	 * Reads the cart's total count off the main thread and shows it on cartBadge in onPostExecute,
	 * which runs on the UI thread; the string argument is ignored, and cartBadge must already
	 * exist when the task finishes.
	 */
	public class CartInfoTask extends AsyncTask<String, String, Float> {

		@Override
		protected Float doInBackground(String... params) {
			return (Float) (ShopCartManager.getInstance().getTotalNum());
		}

		@Override
		protected void onPostExecute(Float result) {
			cartBadge.setBadgeCount(result, false);
			super.onPostExecute(result);
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_base_store);
		DecimalUtil.initContext(this);
		FeatureFlags.init(this);

		tabTitles = new String[]{getString(R.string.shouye), getString(R.string.fenlei),
				getString(R.string.cuxiao), getString(R.string.gouwuche), getString(R.string.wode)};
		StatusBarUtils.setRootViewFitsSystemWindows(this,false);
		StatusBarUtils.setTranslucentStatusBar(this);
		StatusBarUtils.applyDarkStatusBar(this);

		// initTabs must come before initViews, because the cart badge in initViews attaches to a
		// tab view that initTabs creates, and refreshCartInfo then needs that badge.
		initTabs();
		initViews();
		refreshCartInfo();
		// Sync action 12 runs once per process; action 0 runs on every creation while a network is
		// available.
		if (!statsReported) {
			XunXinApplication.runSyncAction(getStoreId(), 12);
			statsReported = true;
		}
		if (NetworkUtils.isNetworkAvailable(this)) {
			XunXinApplication.runSyncAction(getStoreId(), 0);
		}
		currentInstance = this;

		// A push notification can pass a JSON extra; a route of message_list opens the chat screen
		// for this store 2200 ms later. A missing route or malformed JSON throws, is caught and
		// printed, and the screen stays as it is.
		try {
			String push_ext = getIntent().getStringExtra("push_ext");
			if (!TextUtils.isEmpty(push_ext)) {
				JSONObject jsonObject = new JSONObject(push_ext);
				String route = jsonObject.getString("route");
				if (route.equalsIgnoreCase("message_list")) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = newStoreIntent(String.valueOf(getStoreId()));
							intent.setClass(MainBaseStoreActivity.this, OtherChatActivity.class);
							startActivity(intent);
						}
					},2200);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化条目
	private void initTabs() {
		// Created here, before the tabs, because initMineBadge at the end of this method attaches
		// it.
		mineBadge = new BadgeView(this);
		mineBadge.setBadgeMargin(20, 0, 0, 0);
		// Guide module 1 gives five tabs with a find tab at index 2, backed by the web fragment
		// when a find URL is set and by the information screen otherwise; any other value gives
		// four tabs without it. With module 1 and a find name set, that name becomes the third
		// title.
		if (AccountManager2.getInstance().getGuideModule() == 1) {
			if (!StringUtils2.isEmptyOrNull(AccountManager2.getInstance().getFindModuleUrl())) {
				tabClasses = new Class[]{HomeFragment.class, MallTypesFragment.class, WebViewFragment.class, CartFragment.class, UserCenterFragment.class};
			} else {
				tabClasses = new Class[]{HomeFragment.class, MallTypesFragment.class, NewInformationActivity.class, CartFragment.class, UserCenterFragment.class};
			}
			tabTitles = new String[]{getString(R.string.shouye), getString(R.string.fenlei), getString(R.string.faxian), getString(R.string.gouwuche), getString(R.string.wode)};
			tabIcons = new int[]{R.drawable.main_store, R.drawable.main_type, R.drawable.main_find, R.drawable.main_map, R.drawable.main_user};
			if (!StringUtils2.isEmptyOrNull(AccountManager2.getInstance().getFindModuleName())) {
				tabTitles[2] = AccountManager2.getInstance().getFindModuleName();
			}
		} else {
			tabClasses = new Class[]{HomeFragment.class, MallTypesFragment.class, CartFragment.class, UserCenterFragment.class};
			tabTitles = new String[]{getString(R.string.shouye), getString(R.string.fenlei), getString(R.string.gouwuche), getString(R.string.wode)};
			tabIcons = new int[]{R.drawable.main_store, R.drawable.main_type, R.drawable.main_map, R.drawable.main_user};
		}
		tabHost = (TabHostWithIgnore) findViewById(R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.fragment_container);
		// Each indicator comes from createTabView with the same index, so the three arrays must
		// stay aligned.
		for (int i = 0, size = tabClasses.length; i < size; i++) {
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTitles[i]).setIndicator(createTabView(i));
			tabHost.addTab(tabSpec, tabClasses[i], null);
			// The tag is overwritten on each pass, so it ends holding the last index.
			tabHost.setTag(Integer.valueOf(i));
			tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.bottom_relativelayout);
		}
		initMineBadge();
	}
	
   	private void initViews(){
   		// The completion receiver is registered with plain registerReceiver and the app receiver
   		// below as not exported; onDestroy unregisters both.
   		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		downloadCompleteReceiver = new DownloadCompleteReceiver();
		registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		
   		IntentFilter intentFilter = new IntentFilter();
   		intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice");
   		intentFilter.addAction("action.DownGengXin");
		intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.arrive");
		intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.read");
   		// Dispatches on action: a cart refresh reruns CartInfoTask, a notice arrival or read
   		// reloads the notice badge, and the update action parses the server reply.
   		updateReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice")) {
					new CartInfoTask().execute("");
				} else if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownOrderData") || action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders")) {
				} else if (action.equals("action.DownGengXin")) {
					String response = "";
					try {
						response = intent.getStringExtra("response");
						// Both update and features are required; a missing one throws
						// JSONException, which is printed and drops the whole offer.
						JSONObject object = new JSONObject(response);
						String update = object.getString("update");
						String info = object.getString("features");
						/*
						 * 0: 不更新 1：只记录下载地址，不提示 2：提示用户更新 3：提示用户更新，且不能关闭提示
						 */
						if (update.equals("3")) {
							downloadUrl = object.getString("url");
							showUpdateDialog(update, info);
						} else if (update.equals("2")) {
							downloadUrl = object.getString("url");
							showUpdateDialog(update, info);
						} else if (update.equals("1")) {
							downloadUrl = object.getString("url");
						} else if (update.equals("0")) {

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.arrive") || action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.read")) {
					refreshNoticeBadge();
				}
			}
   		};
   		ContextCompat.registerReceiver(this, updateReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		bottomLayout = getWaitingView();

	   	updateView = findViewById(R.id.gengxin_view);
	   	updateCloseIv = (ImageView) findViewById(R.id.gengxin_close);
	   	updateTextTv = (TextView) findViewById(R.id.gengxin_text);
	   	updateBtn = (Button) findViewById(R.id.gengxin_btn);
	   	updateLayout = (RelativeLayout) findViewById(R.id.gengxin_rl_view);
	   	WindowManager wm = this.getWindowManager();
	   	// Sizes the update panel from the screen at 530/720 of the width and 626/1200 of the
	   	// height; on a 1080 by 1920 display, integer division gives 1080*530/720 = 795 and
	   	// 1920*626/1200 = 1001.
	   	int width = wm.getDefaultDisplay().getWidth()*530/720;
	   	int height = wm.getDefaultDisplay().getHeight() * 626 / 1200;
	   	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		updateLayout.setLayoutParams(layoutParams);

		cartBadge = new BadgeView(this);
		cartBadge.setBadgeMargin(20, 0, 0, 0);
		cartBadge.setGravity(Gravity.TOP | Gravity.RIGHT ); 
		// Both tab layouts include the gouwuche title, so the index found here points at a real
		// tab.
		int tempNum = findTabIndex(this.getString(R.string.gouwuche));
		cartBadge.setTargetView(tabHost.getTabWidget().getChildAt(tempNum).findViewById(R.id.rl_container));
	}
	
	/**
	 * Does nothing when no instance is registered; otherwise it logs, finishes the activity and
	 * clears the reference, so a second call does nothing.
	 */
	public static void exitApp(){
		if(null!=currentInstance){
			FileLogger.error(currentInstance.getClass()+ " is onExit");
			currentInstance.finish();
			currentInstance = null;
		}
	}
	private void refreshNoticeBadge(){
		// Counts are kept per user in a preferences file named NoticeCnt followed by the user id;
		// the summsg key defaults to 0, so a user with no stored count shows 0.
		SharedPreferences preferences = getSharedPreferences("NoticeCnt"+UserSession.getInstance().getUserId(), Context.MODE_MULTI_PROCESS);
		if(preferences!=null){
			int msgCount = preferences.getInt("summsg", 0);
			mineBadge.setBadgeCount(msgCount, false);
		}
	}
	private void refreshCartInfo(){
		new CartInfoTask().execute("");
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent;
		switch (id) {
		case R.id.store_update_iv:
		case R.id.store_update_tv:
			// Connectivity is checked first, so a tap while offline only shows a toast.
			ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
			if (activeInfo == null || !activeInfo.isAvailable()) {
				Toast.makeText(this, R.string.wlbkydqjcwl, Toast.LENGTH_SHORT).show();
				return;
			}
			if (downloadUrl.equals("")) {
				return;
			}
			downloadRequest = new DownloadManager.Request(Uri.parse(downloadUrl));

			// Takes the text after the last slash, so a URL ending in /files/app.apk gives
			// app.apk; a URL with no slash yields the whole string, because lastIndexOf returns -1
			// and the substring starts at 0.
			apkName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
			System.out.println("apkName:" + apkName);
			StoreInfo.getInstance("").setUpdateApkName(apkName);
			// Removes an earlier file of the same name from the app's external downloads folder
			// before the new download is queued.
			if (new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName).exists()) {
				new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName).delete();
			}
			downloadRequest.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, apkName);
		// A failure to enqueue is caught and shown as a toast instead of ending the activity.
		try{
			downloadManager.enqueue(downloadRequest);
		}catch(Exception e){
			Toast.makeText(this, R.string.gxsbqjcxzglqsfydkhncym, Toast.LENGTH_SHORT).show();
		}
			break;
		case R.id.residemenu_qiandao_ll:
			intent = newStoreIntent();
			intent.putExtra("location", false);
			intent.setClass(this,SignActivity.class);
			this.startActivity(intent);
			break;
		case R.id.residemenu_title_headiv:
			intent = newStoreIntent();
			intent.setClass(this, LookMemberActivity.class);
			startActivity(intent);
			break;
		case R.id.residemenu_intro_aboutmell:
			intent = newStoreIntent();
			intent.setClass(this, LookMemberActivity.class);
			startActivity(intent);
			break;
		case R.id.residemenu_couponsnumll:
			intent = newStoreIntent();
			intent.setClass(this, MemberCouponsActivity.class);
			startActivity(intent);
			break;
		case R.id.residemenu_presentnumll:
			intent = newStoreIntent();
			intent.setClass(this, MyPresentActivity.class);
			startActivity(intent);
			break;
		case R.id.residemenu_balancell:
			intent = newStoreIntent();
			intent.setClass(this, BalanceStoreListActivity.class);
			startActivity(intent);
			break;
		case R.id.residemenu_ordernumll:
			intent = newStoreIntent();
			intent.setClass(this, MemberOrderActivity.class);
			startActivity(intent);
			// Besides opening the order list, this runs sync action 1 while a network is
			// available.
			if (NetworkUtils.isNetworkAvailable(this)) {
				XunXinApplication.runSyncAction(getStoreId(), 1);
			}
			break;
		case R.id.residemenu_promotionll:
			// Channel 8 in the manifest meta-data opens its own screen directly; other channels
			// need level-three permission 1, and without it the tap does nothing.
			if (!SystemUtil.getMetaData(this, "channel_id").equals("8")) {
				if (AccountManager2.getInstance().getLevelThreePms() == 1) {
					// 0 无权限 1 有权限
					intent = newStoreIntent();
					intent.setClass(this, ExpandActivity.class);
					startActivity(intent);
				}
			} else {
				intent = newStoreIntent();
				intent.setClass(this, MyExpandActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.residemenu_walletll:
			if (!SystemUtil.getMetaData(this, "channel_id").equals("8")) {
				if (AccountManager2.getInstance().getLevelThreePms() == 1) {
					// 0 无权限 1 有权限
					intent = newStoreIntent();
					intent.setClass(this, WalletActivity.class);
					startActivity(intent);
				}
			} else {
				intent = newStoreIntent();
				intent.setClass(this, MyWalletActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.residemenu_intro_collectll:
			intent = newStoreIntent();
			intent.setClass(this, MallCollectActivity.class);
			startActivity(intent);
			break;
		case R.id.residemenu_intro_saddressll:
			intent = newStoreIntent();
			intent.putExtra("come", 0);
			intent.setClass(this, PersonAdressActivity.class);
			startActivity(intent);
			break;
		case R.id.residemenu_intro_servicell:
			intent = newStoreIntent();
			intent.setClass(this, StoreAboutOurActivity.class);
			startActivity(intent);
			break;
		case R.id.store_set_ll:
			// Uses a plain intent rather than newStoreIntent.
			intent = new Intent(MainBaseStoreActivity.this, SettingActivity.class);
			startActivity(intent);
			break;
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.v(TAG, "ORIENTATION_LANDSCAPE");
		}
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.v(TAG, "ORIENTATION_PORTRAIT");
		}
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the two receivers that initViews registered; unregistering a receiver that
		// was never registered throws IllegalArgumentException.
		unregisterReceiver(updateReceiver);
		unregisterReceiver(downloadCompleteReceiver);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the home screen and consumes the key, so this activity goes to the background
		// instead of finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reads the status bar height dimension by reflection on the internal resource class; any
		// failure, such as a missing class or field, is caught and printed.
		try {
			Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
			Object dimenInstance = dimenClass.newInstance();
			Field field = dimenClass.getField("status_bar_height");
			int statusBarHeightId = Integer.parseInt(field.get(dimenInstance).toString());
			getResources().getDimensionPixelSize(statusBarHeightId);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 显示首页
	 */
	public void selectHomeTab() {
		// Tabs are selected by title, because their count and order depend on the guide module.
		tabHost.setCurrentTab(findTabIndex(getString(R.string.shouye)));
	}
	public void selectCartTab() {
		// Pending activities are finished before switching to the cart tab.
		XunXinApplication.getInstance().finishPendingActivities();
		tabHost.setCurrentTab(findTabIndex(getString(R.string.gouwuche)));
	}

	/**
	 * 显示商品分类
	 */
	public void selectCategoryTab() {
		tabHost.setCurrentTab(findTabIndex(getString(R.string.fenlei)));
	}

	/**
	 * 显示我的
	 */
	public void selectMineTab() {
		tabHost.setCurrentTab(findTabIndex(getString(R.string.wode)));
	}

	/**
	 * Linear search returning the first index whose title equals the argument, or -1 when none
	 * does.
	 */
	public int findTabIndex(String title) {
		for (int index = 0; index < tabTitles.length; index++) {
			if (tabTitles[index].equals(title)) {
				return index;
			}
		}
		return -1;
	}
	/**
	 * Shows the update panel in the layout with the features text. Code 3 hides the close icon, so
	 * the panel can only be left through the button; the button repeats the download steps of
	 * onClick and hides the panel whether or not queuing succeeded.
	 */
	private void showUpdateDialog(final String update,final String info){
	   	updateView.setVisibility(View.VISIBLE);              //显示Dialog
	   	
	   	updateCloseIv.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				updateView.setVisibility(View.GONE);          //关闭Dialog
				}
			}
		);
		if (update.equals("3")) {
			updateCloseIv.setVisibility(View.GONE);
		}
		updateBtn.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						try {
							downloadRequest = new DownloadManager.Request(Uri.parse(downloadUrl));

							apkName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
							System.out.println("apkName:" + apkName);
							StoreInfo.getInstance("").setUpdateApkName(apkName);
							// This checks the folder, not the file; File.delete just returns false
							// when the file is absent.
							if (getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).exists()) {
								new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName).delete();
							}
							downloadRequest.setDestinationInExternalFilesDir(MainBaseStoreActivity.this, Environment.DIRECTORY_DOWNLOADS, apkName);
							downloadManager.enqueue(downloadRequest);
						} catch (Exception e) {
							Toast.makeText(MainBaseStoreActivity.this, R.string.gxsbqjcxzglqsfydkhncym, Toast.LENGTH_SHORT).show();
						}
						updateView.setVisibility(View.GONE);          //关闭Dialog
					}
				}
		);
		updateTextTv.setText(info);
	}

	private View createTabView(int i) {
		// Inflated without a parent; the tab host takes it as the tab's indicator.
		View view = LayoutInflater.from(this).inflate(R.layout.tab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_tab);
		// Only the find icon can be replaced by a remote image, loaded at 19 by 19; every other
		// tab uses its drawable.
		if (tabIcons[i] == R.drawable.main_find && !StringUtils2.isEmptyOrNull(AccountManager2.getInstance().getFindModuleImg())) {
			Utils.loadImageOnWHdp(getApplicationContext(), AccountManager2.getInstance().getFindModuleImg(), imageView, XunXinApplication.getPlainOptions(), 19, 19);
		} else {
			imageView.setImageResource(tabIcons[i]);
		}
		TextView textView = (TextView) view.findViewById(R.id.tv_tab);
		textView.setText(tabTitles[i]);

		return view;
	}

	/**
	 * 监听下载完成并且自动安装
	 */
	class DownloadCompleteReceiver extends BroadcastReceiver {

		/**
		 * Handles each download-complete broadcast by opening the file named apkName for install,
		 * falling back to the name stored in StoreInfo when the field is empty; nothing happens if
		 * that file is absent.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {


			DownloadManager downloadManager01 = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
				if(TextUtils.isEmpty(apkName)) {
					apkName = StoreInfo.getInstance("").getUpdateApkName();
				}
				File apkFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName);
				if(apkFile.exists()) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri apkUri;

					// From Android 7.0 a file URI cannot be passed to another app, so the file is
					// shared through the FileProvider authority with URI permission grants; older
					// versions use the plain file URI.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						//大于7.0使用此方法
						apkUri = FileProvider.getUriForFile(MainBaseStoreActivity.this, "com.obnovia.xunxin.cnt.qqcg.fileprovider", apkFile);
						install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						install.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					} else {
						apkUri = Uri.fromFile(apkFile);
					}
					install.setDataAndType(apkUri, "application/vnd.android.package-archive");
					startActivity(install);
				}

			}
		}

	}

}
