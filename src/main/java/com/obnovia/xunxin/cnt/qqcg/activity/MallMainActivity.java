/*
 * Runs the mall home screen as a fragment: it builds its view once, shows the store's banner,
 * rush-buy, sale, hot, store-row, notice and entry sections, and sends the user to the matching
 * screens on click. onCreateView inflates the layout, registers the broadcast receivers, binds the
 * views, starts the sync and store requests, and then starts eight DataLoadTasks. Each task reads
 * one section from the local DAOs on a background thread and repaints it on the UI thread. Later
 * sync broadcasts arriving at actionReceiver start the same tasks again. Network replies and
 * timers come back through mainHandler and resultHandler as numbered messages: the one-second
 * countdown, the three-second notice rotation, owner info, sign state and ad-click follow-ups. The
 * section lists are shared between the background loads and the UI repaints through synchronized
 * blocks, and several static fields hold the host activity and refresh flags across instances.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Paint;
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
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import app.net.ApiResult;
import app.bean.ActiveGoods;
import app.bean.AdCase;
import app.bean.AddressBean;
import app.bean.AdvertiseBean;
import app.bean.AreaBean;
import app.bean.Banner2;
import app.bean.GoodsBean2;
import app.bean.Notice;
import app.bean.StoreBean;
import app.store.dao.ActiveDao;
import app.store.dao.AddressDao;
import app.store.dao.AdvertiseDao;
import app.store.dao.AreaDao;
import app.store.dao.GoodsDao;
import app.store.dao.NearAdCaseDao;
import app.store.dao.NoticeDao;
import app.store.dao.OrderDao2;
import app.store.dao.StoreDao;
import app.store.db.DbManager;
import app.order.http.NearAdApi;
import app.order.http.StoreInfoTask;
import app.order.http.StoreMemberApi;
import app.order.http.StoreRequestHandler;
import app.session.CntimFacade;
import app.session.StoreInfo;
import app.session.AccountManager2;
import app.util.CommonUtil;
import app.util.NetworkUtils;
import app.util.StringUtils2;
import app.util.SystemUtil;
import com.obnovia.xunxin.capture.encoding.QrCodeEncoder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.lib.xxcnt.service.SignService;
import com.obnovia.srv.cntim.BroadcastBean;
import com.obnovia.srv.cntim.data.DatabaseHelper;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.util.AddressPreference;
import com.obnovia.xunxin.cnt.qqcg.util.MallStoreListManager;
import com.obnovia.xunxin.cnt.qqcg.util.ShareUtil;
import com.obnovia.xunxin.cnt.qqcg.view.ImageCycleView;
import com.obnovia.xunxin.cnt.qqcg.view.MyScrollView;
import com.obnovia.xunxin.cnt.qqcg.view.MySwipeRefreshLayout;
import com.obnovia.xunxin.cnt.qqcg.view.OnSizeChangedListener;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;
import com.obnovia.xunxin.cnt.qqcg.view.TitleBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城主页面
 */
public class MallMainActivity extends StoreFragment implements OnClickListener, OnRefreshListener {
    /**
     * Message codes for mainHandler. MSG_TICK drives the one-second rush-buy countdown, and
     * MSG_NOTICE_FLIP drives the three-second notice rotation. Each other code names the request
     * whose ApiResult arrives in the message's "result" bundle entry.
     */
    private static final int MSG_TICK            = 101;
    private static final int MSG_SIGN_STATUS     = 102;
    private static final int MSG_OWNER_INFO      = 104;
    private static final int MSG_STORE_RESULT    = 106;
    private static final int MSG_NOTICE_FLIP     = 107;
    private static final int MSG_STORE_ADS       = 109;
    private static final int MSG_STORE_DETAIL    = 110;
    private static final int MSG_SYNC_SALES      = 111;
    /**
     * Message codes for resultHandler, which handles store, goods and collection refresh replies.
     * Code 4 is used by the broadcast type 202 store request.
     */
    protected static final int MSG_REFRESH_GOODS = 2;
    protected static final int MSG_REFRESH_COLLECT = 3;
    protected static final int MSG_REFRESH_STORE = 4;

    /**
     * priceFormat always prints two decimals (12.5 becomes "12.50"). timeFormat pads the countdown
     * fields to two digits (7 becomes "07").
     */
    private static DecimalFormat priceFormat = new DecimalFormat("0.00");
    private static DecimalFormat timeFormat = new DecimalFormat("00");

    /**
     * Delay in milliseconds between countdown ticks. onTick reschedules itself with this delay.
     */
    private final long   tickMillis = 1000;
    /**
     * Set to true in onRefresh when a full sync (action 0) is started, and reset to false when any
     * DataLoadTask finishes. A second pull while the flag is still true skips the full sync.
     */
    private boolean gotoShopFlag = false;
    /**
     * Banner entries shown by adCycleView. loadAds and reloadAds replace the reference with a
     * fresh DAO list.
     */
    private List<AdvertiseBean> adSlots = new ArrayList<AdvertiseBean>();
    /**
     * Ad cases loaded by AdLoadTask. nextAd takes from this list when filling banner and zone
     * slots.
     */
    public  List<AdCase>   adInfoList;
    /**
     * In-memory copy of the per-store "next_value" rotation counter that nextAd reads and writes
     * in SharedPreferences.
     */
    private int adNextValue = -1;

    /**
     * Stays -1 until AdLoadTask completes and sets it to 0. While it is -1, nextAd returns null,
     * so no ad cases are placed. Each placement increments it.
     */
    private int adIndex = -1;
    private int areaColors[] = {R.color.mallarea_color1,R.color.mallarea_color2,R.color.mallarea_color3,R.color.mallarea_color4,
    		R.color.mallarea_color5,R.color.mallarea_color6,R.color.storearea_color1,R.color.mallarea_color2,
    		R.color.mallarea_color3,R.color.mallarea_color4};
    /**
     * Countdown state. -1 means no countdown has started, 1 means it is running, and 0 means it
     * ended or no rush item is active. In state 0, onTick reloads the rush section.
     */
    private int countdownState = -1;
    /**
     * Remaining countdown time. refreshRushGoods splits the seconds left into these three fields,
     * and tickCountdown decrements them with borrowing.
     */
    private int hours = 0, minutes = 0, seconds = 0;
    /**
     * Number of ad and zone loads since the last pull-to-refresh. Ad-case placement in loadAds and
     * loadZones only happens once the count exceeds 1, that is, from the second load after a
     * reset.
     */
    public  int adLoadCount = 0;
    public  int zoneLoadCount = 0;
    /**
     * Up to three rush-buy goods, chosen by loadRushGoods. Index 0 drives the countdown, and
     * indexes 0 to 2 fill the three rush images.
     */
    private List<ActiveGoods> rushGoods   = new ArrayList<ActiveGoods>();
    private List<StoreBean> storeBeanList = new ArrayList<StoreBean>();
    private List<ActiveGoods> topGoods   = new ArrayList<ActiveGoods>();
    private List<ActiveGoods> recentGoods   = new ArrayList<ActiveGoods>();
    private List<ActiveGoods> saleGoods   = new ArrayList<ActiveGoods>();
    /**
     * saleLimit caps both the DAO query and the number of sale items laid out. hotLimit does the
     * same for the hot list.
     */
    private int saleLimit = 6;
    private List<ActiveGoods> hotGoods   = new ArrayList<ActiveGoods>();
    private int hotLimit = 2;
    private List<Notice> noticeList = new ArrayList<Notice>();
    /**
     * Index of the notice currently shown in noticeFlipper, kept modulo the number of flipper
     * views (at most three) so the today click opens the visible notice.
     */
    private int noticeIndex = 0;
    /**
     * Static, so it is shared by every instance. refreshUserInfo shows the default avatar while it
     * is null.
     */
    private static StoreBean currentStore;
    private List<AreaBean> areaList = new ArrayList<AreaBean>();
    /**
     * Download address for the app update. While it is empty, tapping the update views does
     * nothing after the network check.
     */
    private String apkUrl = "";
    private String userName;
    private String apkName;
    /**
     * Id of the store behind the last reported ad case. The MSG_STORE_ADS reply uses it to join or
     * scan into that store.
     */
    private String storeIdText = "";

    /**
     * Scratch reference reused by the rush, top and recent refresh methods. It holds whichever
     * item was drawn last.
     */
    private ActiveGoods currentGoods;
    private TextView updateText,item1Text,item2Text,item3Text,item4Text,item5Text,item6Text,item7Text,item8Text
                     ,ownerText,bottomTitle1,bottomTitle2,bottomTitle3,rushTitleText;
    private TextView rushMinuteText,rushSecondText,rushHourText,telText,accountText,nameText,menuText,phoneText;
    public  TextView memberText;
    private RelativeLayout advertiseLayout,rushTitleLayout,storeRow1,storeRow2,storeRow3,hotTitleLayout;
    private RelativeLayout saleTitleLayout,todayLayout,entryLayout1,entryLayout2,entryLayout3,entryLayout4;
    private RelativeLayout entryLayout5,entryLayout6,entryLayout7,entryLayout8;
    private ImageView defaultAdImage,rushImage1,rushImage2,rushImage3,avatarView,titleImage1,titleImage2,titleImage3;
    private ImageView item1Image,item2Image,item3Image,item4Image,item5Image,item6Image,item7Image,item8Image;
    private ImageView storeItemImage,storeImage2,storeImage3,signButton,toTopButton;
    public  ImageView updateIcon;
    private LinearLayout saleListLayout,hotListLayout,telLayout,areaLayout,overlayLayout;
    public  LinearLayout tabLayout;
    private ViewFlipper noticeFlipper;
    private DisplayImageOptions adDisplayOptions,goodsDisplayOptions;
    private DownloadManager downloadManager;
    private DownloadManager.Request downloadRequest;
    private ApkDownloadReceiver downloadReceiver;
    private ImageCycleView adCycleView;
    private MySwipeRefreshLayout refreshLayout;
    private MyScrollView scrollView;
    private int screenWidth;
    /**
     * Static refresh flags shared across instances and with other screens. onDestroy resets them,
     * and the goods refresh reply and the refreshGoodsfailtwo broadcast update them.
     */
    public  static int goodsRefreshState;
    public  static int storeRefreshState;
    public  static int spareState;
    public  static int spareCounter;
    public  static int unusedCounter;
    public  static  boolean goodsRefreshFailed = false;
    private File imageDir;
    private String shareText;
    /**
     * One fifth of the screen width, set by initItemWidth. animateTranslate measures its distances
     * in this unit.
     */
    public  static int itemWidth;
    private Context appContext;
    /**
     * Inflated once and kept. onCreateView returns the same view on later calls instead of
     * inflating again.
     */
    View rootView;
    private long yearlyDelay;
    
    private Boolean refreshFlag = true;
    private String ownerNumber;
    /**
     * Static reference to the host activity, so finishHostActivity can close it from outside this
     * instance. onDestroy clears it.
     */
    private static FragmentActivity hostActivity;
    /**
     * Static guard so sync action 12 is run only by the first view creation in the process.
     */
    private static boolean initialized;
    /**
     * Display options for banner images, read once when the fragment object is built.
     */
    private DisplayImageOptions bannerOptions = XunXinApplication.getAdvertiseOptions();
    

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
    }

    /**
     * Receives the result of the store map, which openStoreMap starts with request code 0. When a
     * store id comes back, the user joins that store, the session switches to it, MainActivity
     * starts and the current host activity is finished.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	super.onActivityResult(requestCode, resultCode, data);
		final Activity activity = getActivity();
		if (resultCode == Activity.RESULT_OK && requestCode == 0) {
			// The extra must hold a numeric id, because Integer.parseInt throws on anything else.
			// An empty or null extra skips the whole switch.
			String storeid = data.getStringExtra("store_id");
			if (!StringUtils2.isEmptyOrNull(storeid)) {
				StoreBean beanstore = StoreDao.getInstance().getStore(getStoreId(),Integer.parseInt(storeid));				
				// Registers the user as a member of the chosen store. The null handler means no
				// reply is delivered back here.
				StoreMemberApi api = new StoreMemberApi(getActivity(), null, 0, String.valueOf(beanstore.storeId) );
				api.addStoreMember();
				
				// 设置用户进入商城的来源渠道
				UserSession.getInstance().putInt("comeType", 2);
				UserSession.getInstance().putInt("comeChannelId", AccountManager2.getInstance().getChannelId());
				AccountManager2.getInstance().saveStoreInfo(beanstore);
				
				// 设置当前店铺id
				UserSession session = UserSession.getInstance();
				session.setStoreId(storeid);
				// Persists the new store id so later screens and restarts read the chosen store.
				session.save();
				
				Intent intent = createStoreIntentOf(storeid);
				intent.setClass(getActivity(), MainActivity.class);
				startActivity(intent);
				
				// Closes the screen that hosts this fragment, so going back does not return to the
				// previous store's mall.
				finishHostActivity();
			}
		}
    }

    /**
     * Handles the side-menu and settings clicks by view id. Most cases open a screen through
     * createStoreIntent, which carries the current store context.
     */
    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
        
        case R.id.residemenu_qiandao_ll:
            // 签到按钮
            intent = createStoreIntent();
            intent.putExtra("location", false);
            intent.setClass(getActivity(), SignActivity.class);
            startActivity(intent);
            break;
        case R.id.residemenu_title_headiv:
            intent = createStoreIntent();
            intent.setClass(getActivity(), LookMemberActivity.class);
            startActivity(intent);
            break;
        case R.id.residemenu_balancell:
            intent = createStoreIntent();
            intent.setClass(getActivity(), BalanceStoreListActivity.class);
            startActivity(intent);
            break;
        case R.id.residemenu_couponsnumll:
            intent = createStoreIntent();
            intent.setClass(getActivity(), MemberCouponsActivity.class);
            startActivity(intent);
            break;
        case R.id.residemenu_ordernumll:
            intent = createStoreIntent();
            intent.setClass(getActivity(), MemberOrderActivity.class);
            startActivity(intent);
            // Opening the order list also starts sync action 1 for this store when a network is
            // available, so the list can catch up with the server.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                XunXinApplication.runSyncAction(getStoreId(), 1);
            }
            break;
        case R.id.residemenu_presentnumll:
            intent = createStoreIntent();
            intent.setClass(getActivity(), MyPresentActivity.class);
            startActivity(intent);
            break;
        case R.id.residemenu_intro_aboutmell:
            intent = createStoreIntent();
            intent.setClass(getActivity(), LookMemberActivity.class);
            startActivity(intent);
            break;
        case R.id.residemenu_intro_saddressll:
            intent = createStoreIntent();
            intent.putExtra("come", 0);
            intent.setClass(getActivity(), PersonAdressActivity.class);
            startActivity(intent);
            break;
        case R.id.residemenu_intro_collectll:
            intent = createStoreIntent();
            intent.setClass(getActivity(), MallCollectActivity.class);
            startActivity(intent);
            break;
        case R.id.residemenu_intro_servicell:
            intent = createStoreIntent();
            intent.setClass(getActivity(), StoreAboutOurActivity.class);
            startActivity(intent);
            break;
        case R.id.residemenu_promotionll:
            // Builds whose "channel_id" metadata is "8" open the My* screen directly. Other builds
            // open the other screen only when the level-three permission equals 1; otherwise the
            // click does nothing.
            if (!SystemUtil.getMetaData(getActivity(), "channel_id").equals("8")) {
                if (AccountManager2.getInstance().getLevelThreePms() == 1) {
                    intent = createStoreIntent();
                    intent.setClass(getActivity(), ExpandActivity.class);
                    startActivity(intent);
                }
            } else {
                intent = createStoreIntent();
                intent.setClass(getActivity(), MyExpandActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.residemenu_walletll:
            if (!SystemUtil.getMetaData(getActivity(), "channel_id").equals("8")) {
                if (AccountManager2.getInstance().getLevelThreePms() == 1) {
                    intent = createStoreIntent();
                    intent.setClass(getActivity(), WalletActivity.class);
                    startActivity(intent);
                }
            } else {
                intent = createStoreIntent();
                intent.setClass(getActivity(), MyWalletActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.store_set_ll:
            intent = new Intent(getActivity(), SettingActivity.class);
            startActivity(intent);
            break;
        // The update action: check connectivity, then download apkUrl with DownloadManager into
        // the app's external Downloads folder. ApkDownloadReceiver starts the install when the
        // download completes.
        case R.id.store_update_tv:
        case R.id.store_update_iv:
            ConnectivityManager connectivityManager = (ConnectivityManager) this.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

            if (netInfo == null || !netInfo.isAvailable()) {
                Toast.makeText(getActivity(), R.string.wlbkydqjcwl, Toast.LENGTH_SHORT).show();
                break;
            }
            if (!apkUrl.equals("")) {
                downloadRequest = new DownloadManager.Request(Uri.parse(apkUrl));
                // The file name is the last path segment of the URL, for example "a/b/mall.apk"
                // gives "mall.apk". It is saved in StoreInfo so the receiver can recover it if
                // this field is lost.
                apkName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1, apkUrl.length());
                System.out.println("apkName:" + apkName);
                StoreInfo.getInstance("").setUpdateApkName(apkName);
                // Deletes an earlier file of the same name first, so the new download does not
                // meet an existing file at its destination.
                if (appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).exists()) {  
                    new File(appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName).delete(); 
                }
                downloadRequest.setDestinationInExternalFilesDir(appContext, Environment.DIRECTORY_DOWNLOADS, apkName);
                try {
                    // enqueue can throw, for example when the download service is unavailable. The
                    // failure is shown as a toast instead of crashing the click.
                    downloadManager.enqueue(downloadRequest);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.gxsbqjcxzglqsfydkhncym, Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }

    /**
     * Builds the view only on the first call. The order matters: rootView and the context fields
     * must be set before the title bar, the receivers and the views are bound, and the views must
     * exist before initItemWidth starts the data tasks that repaint them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	if (rootView == null) {
    		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.mallmain_activity, null);
    		hostActivity = getActivity();
    		appContext = getActivity();
    		screenWidth = SystemUtil.getScreenWidth(getActivity());

    		// 启动同步
    		XunXinApplication.getInstance().startSync();
    		
			{
				// Store request with no handler, so its reply produces no message in this
				// fragment.
				StoreRequestHandler handler = new StoreRequestHandler(getActivity(), null, 0, getStoreId());
				handler.getStore();
			}

    		// adDisplayOptions is used for the avatar, and goodsDisplayOptions is used for every
    		// goods, store and entry image.
    		adDisplayOptions = XunXinApplication.getDetailMemberOptions();
    		goodsDisplayOptions =  XunXinApplication.getDelayedGoodsOptions();
    		userName = AccountManager2.getInstance().getStoreName();
    		ownerNumber = AccountManager2.getInstance().getStoreOwner();

    		initTitleBar();
    		
    		registerReceivers();
    		initViews();
    		initItemWidth();

    		// 获取店长信息
    		{
    			// Second store request, whose reply arrives as MSG_OWNER_INFO and redraws the
    			// owner and phone lines from the account data.
    			StoreRequestHandler handler = new StoreRequestHandler(appContext, mainHandler, MSG_OWNER_INFO, getStoreId());
    			handler.getStore();
    		}

			// 预取商城数据
    		{
    			// Prefetches store data. Its MSG_SYNC_SALES reply redraws the eight entry icons
    			// and the three title images.
    			StoreInfoTask task = new StoreInfoTask(appContext, mainHandler, MSG_SYNC_SALES, getStoreId());
    			task.getStoreData();
    		}
    		
			if (!initialized) {
				XunXinApplication.runSyncAction(getStoreId(), 12);
				initialized = true;
			}
			
			MallStoreListManager.getInstance();
			// The static store id must be set before loadData, which loads the store list for that
			// id.
			MallStoreListManager.storeid = getStoreId();
			MallStoreListManager.getInstance().loadData();

		}
		
    	// A View can have only one parent. Detaching the cached rootView from its old container
    	// lets the fragment return it again without an IllegalStateException when it is
    	// reattached.
    	ViewGroup parent = (ViewGroup) rootView.getParent();
    	if (parent != null) {
    		parent.removeView(rootView);
    	}
    	return rootView;
    }

    /**
     * Tears down in a fixed set of steps: stop the banner, unregister both receivers registered in
     * registerReceivers, drop pending timer and reply messages so no callback touches the released
     * views, reset the static refresh flags, and clear the image memory cache and the host
     * reference.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        adCycleView.stopPlay();
        getActivity().unregisterReceiver(actionReceiver);
        getActivity().unregisterReceiver(downloadReceiver);
        mainHandler.removeMessages(MSG_TICK);
        mainHandler.removeMessages(MSG_SIGN_STATUS);
        mainHandler.removeMessages(MSG_OWNER_INFO);
        mainHandler.removeMessages(MSG_STORE_RESULT);
        resultHandler.removeMessages(MSG_REFRESH_STORE);
        resultHandler.removeMessages(MSG_REFRESH_GOODS);
        resultHandler.removeMessages(MSG_REFRESH_COLLECT);
        mainHandler.removeMessages(MSG_NOTICE_FLIP);
        goodsRefreshState = 0;
        storeRefreshState = 0;
        MallMainActivity.goodsRefreshFailed = false;
        XunXinApplication.getInstance().activityStack.clear();
        ImageLoader.getInstance().clearMemoryCache();
        hostActivity = null;
    }

    /**
     * Pauses banner cycling while the fragment is not visible. onResume starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        adCycleView.stopPlay();
    }

    /**
     * Pull-to-refresh. With no network, the spinner is stopped at once. Otherwise, the sign state,
     * store data and owner info are requested again, and a full sync (action 0) starts unless one
     * is already marked in gotoShopFlag.
     */
    @Override
    public void onRefresh() {
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            gotoShopFlag = false;
            refreshLayout.setRefreshing(gotoShopFlag);
        } else {
            refreshLayout.setRefreshing(true);
            
			// 获取签到数据是否已经签到
			SignService service = new SignService(appContext, mainHandler, MSG_SIGN_STATUS);
			service.loadSign(getStoreId());
			
			// 预取商城数据
			StoreInfoTask task = new StoreInfoTask(appContext, mainHandler, MSG_SYNC_SALES, getStoreId());
			task.getStoreData();
			StoreRequestHandler handler = new StoreRequestHandler(appContext, mainHandler, MSG_OWNER_INFO, getStoreId());
			handler.getStore();


    		if (!gotoShopFlag) {
    			// Resetting the counters means the first ad and zone load after this sync shows
    			// the plain lists, and placement starts on the load after it.
    			adLoadCount = 0;
    			zoneLoadCount = 0;
    			XunXinApplication.runSyncAction(getStoreId(), 0);
    			gotoShopFlag = true;
    		}
        }
    }

    @Override
    public void onResume() {
    	super.onResume();
    	adCycleView.startPlay();
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 计算每项宽度（屏宽的五分之一）并加载全部数据
     */
    private void initItemWidth() {
        itemWidth = SystemUtil.getScreenSize(getActivity()).x/5;
        
        loadAllData();
    }

    /**
     * Rebuilds the hot list as rows of two items, using the same row layout as the sale list.
     * saleIndex is set to the running item index after each row, so hotLimit counts items rather
     * than rows. With hotLimit 2, at most one row of two is laid out.
     */
    private void refreshHotList() {
		synchronized (hotGoods) {
			hotListLayout.removeAllViews();
			if (hotGoods.size() > 0) {
				hotTitleLayout.setVisibility(View.VISIBLE);
				hotListLayout.setVisibility(View.VISIBLE);

				int i = 0;
				int saleIndex = 0;
		    	while (i < hotGoods.size() && saleIndex < hotLimit) {
		    		ActiveGoods itemleft = null;
		    		ActiveGoods itemright = null;

		    		itemleft = hotGoods.get(i++);


		    		SalesItemHolder display = new SalesItemHolder();
		    		View view = LayoutInflater.from(appContext).inflate(R.layout.mallsalesitem, null);
		    		display.itemLayout1 = (RelativeLayout) view.findViewById(R.id.sales_item1);
		    		display.itemImage1 = (ImageView) view.findViewById(R.id.sales_img1);
		    		LayoutParams lp = display.itemImage1.getLayoutParams();
		    		// Each image is a square of half of (screen width minus 125 px), for example
		    		// (1080 - 125) / 2 = 477 px.
		    		lp.width = (screenWidth - 125) / 2;
		    		lp.height= (screenWidth - 125) / 2;
		    		display.itemImage1.setLayoutParams(lp);
		    		display.itemTag1 = (ImageView) view.findViewById(R.id.sale_tag1);
		    		display.itemTag1.setVisibility(View.GONE);
		    		display.itemName1 = (TextView) view.findViewById(R.id.sales_name1);
		    		display.itemPrice1 = (TextView) view.findViewById(R.id.sales_price1);
		    		display.itemOldPrice1 = (TextView) view.findViewById(R.id.sales_oldprice1);
		    		display.itemOldPrice1.setVisibility(View.GONE);
		    		display.itemLayout2 = (RelativeLayout) view.findViewById(R.id.sales_item2);
		    		display.itemImage2 = (ImageView) view.findViewById(R.id.sales_img2);
		    		lp = display.itemImage2.getLayoutParams();
		    		lp.width = (screenWidth - 125) / 2;
		    		lp.height= (screenWidth - 125) / 2;
		    		display.itemImage2.setLayoutParams(lp);
		    		display.itemTag2 = (ImageView) view.findViewById(R.id.sale_tag2);
		    		display.itemTag2.setVisibility(View.GONE);
		    		display.itemTag2.setVisibility(View.GONE);
		    		display.itemName2 = (TextView) view.findViewById(R.id.sales_name2);
		    		display.itemName2.setText("");
		    		display.itemPrice2 = (TextView) view.findViewById(R.id.sales_price2);
		    		display.itemPrice2.setText("");
		    		display.itemOldPrice2 = (TextView) view.findViewById(R.id.sales_oldprice2);
		    		display.itemOldPrice2.setText("");
		    		display.itemOldPrice2.setVisibility(View.GONE);
		    		display.dividerView = view.findViewById(R.id.breakview);
		    		
		    		// A null left item leaves the left half showing the layout defaults, with no
		    		// click handler.
		    		if (itemleft != null) {
		    		display.itemName1.setText(itemleft.goodsName);
		    		if (itemleft.getFigureUrls().size() > 0) {
		    			String imgurl = itemleft.getFigureUrls().get(0);
		    			if (!StringUtils2.isEmptyOrNull(imgurl)) {
		    				ImageLoader.getInstance().displayImage(imgurl, display.itemImage1, goodsDisplayOptions);
		    			}
		    		}
		    		
		    		// Items with a positive activeMode show the activity price (newPrice). Others
		    		// show the normal goodsPrice.
		    		if (itemleft.activeMode > 0) {
		    			display.itemPrice1.setText(AccountManager2.getInstance().getCurrencySymbol() + priceFormat.format(itemleft.newPrice));
		    		} else {
		    			display.itemPrice1.setText(AccountManager2.getInstance().getCurrencySymbol() + priceFormat.format(itemleft.goodsPrice));
		    		}
		    		
		    		display.dividerView.setVisibility(View.VISIBLE);
		    		
		    		// The tag stores the item's list position (i was already advanced), so the
		    		// click listener can look up the item in hotGoods.
		    		display.itemLayout1.setTag(i - 1);
		    		display.itemLayout1.setOnClickListener(new OnClickListener() {

		    			@Override
		    			public void onClick(View v) {
		    				
		    				int position = (Integer) v.getTag();
		    				final ActiveGoods item = hotGoods.get(position);

		    				Bundle bundle = new Bundle();
		    				bundle.putSerializable("ActiveBean", (Serializable) item );
		    				
		    				Intent intent = createStoreIntent();
		    				intent.putExtras(bundle);
		    				intent.setClass(appContext, GoodsDetailActivity.class);
		    				appContext.startActivity(intent);
		    			}
		    		});
		    		}
		    		
		    		// The right half is filled only when another item remains. With an odd count,
		    		// the last row keeps the empty texts set above.
		    		if (i < hotGoods.size()) {
		    			itemright = hotGoods.get(i++);
		    			if (itemright != null) {
		    				display.itemName2.setText(itemright.goodsName);
		    				if (itemright.getFigureUrls().size() > 0) {
		    					String imgurl = itemright.getFigureUrls().get(0);
		    					if (!StringUtils2.isEmptyOrNull(imgurl)) {
		    						ImageLoader.getInstance().displayImage(imgurl, display.itemImage2, goodsDisplayOptions);
		    					}
		    				}

		    				if (itemright.activeMode > 0) {
		    					display.itemPrice2.setText(AccountManager2.getInstance().getCurrencySymbol() + priceFormat.format(itemright.newPrice));
		    				} else {
		    					display.itemPrice2.setText(AccountManager2.getInstance().getCurrencySymbol() + priceFormat.format(itemright.goodsPrice));
		    				}
		    				
		    				display.dividerView.setVisibility(View.VISIBLE);
		    				
		    				display.itemLayout2.setTag(i - 1);  
		    				display.itemLayout2.setOnClickListener(new OnClickListener() {
		    					
		    					@Override
		    					public void onClick(View v) {
		    						
		    						int position = (Integer) v.getTag();
									final ActiveGoods item = hotGoods.get(position);

									Bundle bundle = new Bundle();
									bundle.putSerializable("ActiveBean", (Serializable) item );
			    					Intent intent = createStoreIntent();
			    					intent.putExtras(bundle);
			    					intent.setClass(appContext, GoodsDetailActivity.class);
									appContext.startActivity(intent);
		    					}
		    				});
		    			}
		    		}
		    		
		    		hotListLayout.addView(view);

		    		// For example, 5 sale items and saleLimit 6: rows end with i = 2, 4 and 5, so
		    		// three rows are laid out and the last has an empty right half.
		    		saleIndex = i;
		    	}
			} else {
				hotTitleLayout.setVisibility(View.GONE);
				hotListLayout.setVisibility(View.GONE);
			}
		}
    }

    /**
     * Sets the built-in icons and texts for the eight entries and the three store-row title
     * images. refreshEntryIcons then overrides any slot whose configuration has a URL or a title.
     */
    private void setEntryImages() {
    	// 设置cmall图标
    	item1Image.setImageResource(R.drawable.mall_item1);
    	item1Text.setText(getString(R.string.mallitem1_text));
    	item2Image.setImageResource(R.drawable.mall_item2);
    	item2Text.setText(getString(R.string.mallitem2_text));
    	item3Image.setImageResource(R.drawable.mall_item3);
    	item3Text.setText(getString(R.string.mallitem3_text));
    	item4Image.setImageResource(R.drawable.mall_item4);
    	item4Text.setText(getString(R.string.mallitem4_text));
    	item5Image.setImageResource(R.drawable.mall_item5);
    	item5Text.setText(getString(R.string.mallitem5_text));
    	item6Image.setImageResource(R.drawable.mall_item6);
    	item6Text.setText(getString(R.string.mallitem6_text));
    	item7Image.setImageResource(R.drawable.mall_item7);
    	item7Text.setText(getString(R.string.mallitem7_text));
    	item8Image.setImageResource(R.drawable.mall_item8);
    	item8Text.setText(getString(R.string.mallitem8_text));

    	// 设置店铺标题图标
    	titleImage1.setImageResource(R.drawable.mall_storeitem1);
    	titleImage2.setImageResource(R.drawable.mall_storeitem2);
    	titleImage3.setImageResource(R.drawable.mall_storeitem3);
    }

    /**
     * Draws the rush-buy section from rushGoods. The first item decides the countdown. Any pending
     * tick is removed first, so only one tick chain runs at a time.
     */
    private void refreshRushGoods() {
		synchronized (rushGoods) {
			mainHandler.removeMessages(MSG_TICK);

	    	if (rushGoods.size() > 0) {
	    		currentGoods = rushGoods.get(0);
	    		if (currentGoods.activeState == 0) {
	            	// Current time in whole epoch seconds, cast to int to compare with the item's
	            	// int startTime and endTime.
	            	int nowtime = (int)(System.currentTimeMillis() / 1000);
	            	if (currentGoods.endTime > nowtime && currentGoods.startTime < nowtime) {
	            		// Splits the remaining seconds, for example 3725 gives 1 hour, 2 minutes
	            		// and 5 seconds. Sending the tick at once shows the time without waiting a
	            		// second.
	            		int leftSec = currentGoods.endTime - nowtime;
	                	seconds = leftSec % 60;
	                	minutes = leftSec / 60 % 60;
	                	hours = leftSec / 3600;
	            		
	            		countdownState = 1;
	            		mainHandler.sendEmptyMessage(MSG_TICK);
	            	}
	    		} else {
	            	// A first item with a non-zero activeState gets a zeroed display and state 0.
	            	// A state-0 item outside its time window leaves the countdown fields and state
	            	// as they were.
	            	seconds = minutes = hours = 0;
	            	countdownState = 0;
	            	rushHourText.setText("00");
	            	rushMinuteText.setText("00");
	            	rushSecondText.setText("00");
	    		}
	    		
	    		
	    		String imgurl;
	    		if (currentGoods.getFigureUrls().size() > 0) {
	    			imgurl = currentGoods.getFigureUrls().get(0);
	    			if (!StringUtils2.isEmptyOrNull(imgurl)) {
	    				ImageLoader.getInstance().displayImage(imgurl, rushImage1, goodsDisplayOptions);
	    			}
	    		}

	    		// The second and third images are only redrawn when the list has enough items.
	    		// Otherwise those views keep what they showed before.
	    		if (rushGoods.size() > 1) {
	    		currentGoods = rushGoods.get(1);
	    		if (currentGoods != null) {
		    		if (currentGoods.getFigureUrls().size() > 0) {
		    			imgurl = currentGoods.getFigureUrls().get(0);
		    			if (!StringUtils2.isEmptyOrNull(imgurl)) {
		    				ImageLoader.getInstance().displayImage(imgurl, rushImage2, goodsDisplayOptions);
		    			}
		    		}
	    		}
	    		}

	    		if (rushGoods.size() > 2) {
	    		currentGoods = rushGoods.get(2);
	    		if (currentGoods != null) {
		    		if (currentGoods.getFigureUrls().size() > 0) {
		    			imgurl = currentGoods.getFigureUrls().get(0);
		    			if (!StringUtils2.isEmptyOrNull(imgurl)) {
		    				ImageLoader.getInstance().displayImage(imgurl, rushImage3, goodsDisplayOptions);
		    			}
		    		}
	    		}
	    		}
	    	} else {
	    		// An empty list shows placeholders and zeros with state 0. No tick is scheduled,
	    		// because the pending one was removed above.
	    		rushImage1.setImageResource(R.drawable.commom_goods);
	    		rushImage2.setImageResource(R.drawable.commom_goods);
	    		rushImage3.setImageResource(R.drawable.commom_goods);
            	seconds = minutes = hours = 0;
            	countdownState = 0;
            	rushHourText.setText("00");
            	rushMinuteText.setText("00");
            	rushSecondText.setText("00");
	    	}
		}
    }

    /**
     * Rebuilds the sale list as rows of two with the same counting as refreshHotList, up to
     * saleLimit items. Each item shows the activity price with the normal price struck through
     * below it.
     */
    private void refreshSaleList() {
		synchronized (saleGoods) {
			saleListLayout.removeAllViews();
			if (saleGoods.size() > 0) {
				saleTitleLayout.setVisibility(View.VISIBLE);
				saleListLayout.setVisibility(View.VISIBLE);

				int i = 0;
				int saleIndex = 0;
		    	while (i < saleGoods.size() && saleIndex < saleLimit) {
		    		ActiveGoods itemleft = null;
		    		ActiveGoods itemright = null;

		    		itemleft = saleGoods.get(i++);


		    		SalesItemHolder display = new SalesItemHolder();
		    		View view = LayoutInflater.from(appContext).inflate(R.layout.mallsalesitem, null);
		    		display.itemLayout1 = (RelativeLayout) view.findViewById(R.id.sales_item1);
		    		display.itemImage1 = (ImageView) view.findViewById(R.id.sales_img1);
		    		LayoutParams lp = display.itemImage1.getLayoutParams();
		    		lp.width = (screenWidth - 125) / 2;
		    		lp.height= (screenWidth - 125) / 2;
		    		display.itemImage1.setLayoutParams(lp);
		    		display.itemTag1 = (ImageView) view.findViewById(R.id.sale_tag1);
		    		display.itemName1 = (TextView) view.findViewById(R.id.sales_name1);
		    		display.itemPrice1 = (TextView) view.findViewById(R.id.sales_price1);
		    		display.itemOldPrice1 = (TextView) view.findViewById(R.id.sales_oldprice1);
		    		display.itemLayout2 = (RelativeLayout) view.findViewById(R.id.sales_item2);
		    		display.itemImage2 = (ImageView) view.findViewById(R.id.sales_img2);
		    		lp = display.itemImage2.getLayoutParams();
		    		lp.width = (screenWidth - 125) / 2;
		    		lp.height= (screenWidth - 125) / 2;
		    		display.itemImage2.setLayoutParams(lp);
		    		display.itemTag2 = (ImageView) view.findViewById(R.id.sale_tag2);
		    		display.itemTag2.setVisibility(View.GONE);
		    		display.itemName2 = (TextView) view.findViewById(R.id.sales_name2);
		    		display.itemName2.setText("");
		    		display.itemPrice2 = (TextView) view.findViewById(R.id.sales_price2);
		    		display.itemPrice2.setText("");
		    		display.itemOldPrice2 = (TextView) view.findViewById(R.id.sales_oldprice2);
		    		display.itemOldPrice2.setText("");
		    		display.dividerView = view.findViewById(R.id.breakview);
		    		
		    		if (itemleft != null) {
		    		// Names are indented by ten spaces in this list, unlike the hot list.
		    		display.itemName1.setText("          " + itemleft.goodsName);
		    		if (itemleft.getFigureUrls().size() > 0) {
		    			String imgurl = itemleft.getFigureUrls().get(0);
		    			if (!StringUtils2.isEmptyOrNull(imgurl)) {
		    				ImageLoader.getInstance().displayImage(imgurl, display.itemImage1, goodsDisplayOptions);
		    			}
		    		}
		    		display.itemPrice1.setText(AccountManager2.getInstance().getCurrencySymbol() + priceFormat.format(itemleft.newPrice));
		    		display.itemOldPrice1.setText(AccountManager2.getInstance().getCurrencySymbol() + priceFormat.format(itemleft.goodsPrice));
		    		// ORs the strike-through flag into the existing paint flags, so other flags
		    		// such as anti-aliasing are kept.
		    		display.itemOldPrice1.getPaint().setFlags(display.itemOldPrice1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		    		
		    		display.dividerView.setVisibility(View.VISIBLE);
		    		
		    		display.itemLayout1.setTag(i - 1);
		    		display.itemLayout1.setOnClickListener(new OnClickListener() {

		    			@Override
		    			public void onClick(View v) {
		    				
		    				int position = (Integer) v.getTag();
		    				final ActiveGoods item = saleGoods.get(position);

	                        Bundle bundle = new Bundle();
	                        bundle.putSerializable("ActiveBean", (Serializable) item );
	                        
	                        Intent intent = createStoreIntent();
	                        intent.putExtras(bundle);
	                        intent.setClass(appContext, GoodsDetailActivity.class);
	                        appContext.startActivity(intent);
		    			}
		    		});
		    		}
		    		
		    		if (i < saleGoods.size()) {
		    			itemright = saleGoods.get(i++);
		    			if (itemright != null) {
			    			// The right tag is hidden when the row is built and shown only once a
			    			// right item exists, so a half-empty row has no tag.
			    			display.itemTag2.setVisibility(View.VISIBLE);
		    				display.itemName2.setText("          " + itemright.goodsName);
		    				if (itemright.getFigureUrls().size() > 0) {
		    					String imgurl = itemright.getFigureUrls().get(0);
		    					if (!StringUtils2.isEmptyOrNull(imgurl)) {
		    						ImageLoader.getInstance().displayImage(imgurl, display.itemImage2, goodsDisplayOptions);
		    					}
		    				}
		    				display.itemPrice2.setText(AccountManager2.getInstance().getCurrencySymbol() + priceFormat.format(itemright.newPrice));
		    				display.itemOldPrice2.setText(AccountManager2.getInstance().getCurrencySymbol() + priceFormat.format(itemright.goodsPrice));
		    				display.itemOldPrice2.getPaint().setFlags(display.itemOldPrice2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		    				
		    				display.dividerView.setVisibility(View.VISIBLE);
		    				
		    				display.itemLayout2.setTag(i - 1);  
		    				display.itemLayout2.setOnClickListener(new OnClickListener() {
		    					
		    					@Override
		    					public void onClick(View v) {
		    						
		    						int position = (Integer) v.getTag();
		    						final ActiveGoods item = saleGoods.get(position);

		    						Bundle bundle = new Bundle();
		    						bundle.putSerializable("ActiveBean", (Serializable) item );
			    					Intent intent = createStoreIntent();
			    					intent.putExtras(bundle);
			    					intent.setClass(appContext, GoodsDetailActivity.class);
		    						appContext.startActivity(intent);
		    					}
		    				});
		    			}
		    		}
		    		
		    		saleListLayout.addView(view);

		    		saleIndex = i;
		    	}
			} else {
				saleTitleLayout.setVisibility(View.GONE);
				saleListLayout.setVisibility(View.GONE);
			}
		}
    }

    /**
     * Shows the first store's image in the first store row, or a placeholder when there are no
     * stores. A store with an empty image URL leaves the previous image in place.
     */
    private void refreshStoreItem() {
		synchronized (storeItemImage) {
			if (storeBeanList.size() > 0) {
				StoreBean item = storeBeanList.get(0);
				if (!StringUtils2.isEmptyOrNull(item.storeImg)) {
					ImageLoader.getInstance().displayImage(item.storeImg, storeItemImage, goodsDisplayOptions);
				}
			} else {
				storeItemImage.setImageResource(R.drawable.commom_goods);
			}
		}
    }

	/**
	 * Sets the title bar's search button and store name. Builds whose "channel_id" is "0" or empty
	 * also get a switch-store view that opens the nearby store list with comein_type 1.
	 */
	private void initTitleBar() {
		TitleBar titleBar = getTitleBar(rootView.findViewById(R.id.title));

		titleBar.setRightBtn(R.drawable.search, new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = createStoreIntentFor(appContext, MallSearchActivity.class);
				startActivity(intent);
			}
		});
		titleBar.setTitleText(AccountManager2.getInstance().getStoreName());
		
		
		if (SystemUtil.getMetaData(getActivity(), "channel_id").equals("0") || StringUtils2.isEmptyOrNull(SystemUtil.getMetaData(getActivity(), "channel_id"))) {
			// 切换店铺图标
	    	View view = LayoutInflater.from(appContext).inflate(R.layout.storeright_top_view, null);
	    	LinearLayout storelayout = (LinearLayout) view.findViewById(R.id.goto_store_ll);
		 
			storelayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = createStoreIntentFor(appContext, AroundStoreListActivity.class);
					intent.putExtra("comein_type", 1);
					startActivity(intent);
				}
			});
			titleBar.addRightView(view);
			
			titleBar.showRightView();
		}
	}

	/**
	 * Binds every section view and its click handler. refreshNotices needs noticeFlipper assigned
	 * first, and the final sign request and banner and icon refreshes need their views already
	 * bound.
	 */
	private void initViews() {
    	refreshLayout = (MySwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
    	refreshLayout.setOnRefreshListener(this);
    	refreshLayout.setColorScheme(R.color.orange, R.color.red, R.color.green, R.color.blue);
    	
    	toTopButton = (ImageView)rootView.findViewById(R.id.totop);
    	toTopButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		});

    	scrollView = (MyScrollView)rootView.findViewById(R.id.msc);
    	scrollView.setScrollViewListener(new OnSizeChangedListener() {
			
			@Override
			public void onSizeChanged(int x, int y, int oldx, int oldy) {
				
				// The back-to-top button appears once the scroll offset reaches 1920 px.
				if (y >= 1920) {
					toTopButton.setVisibility(View.VISIBLE);
				} else {
					toTopButton.setVisibility(View.GONE);
				}
			}
		});

    	advertiseLayout = (RelativeLayout) rootView.findViewById(R.id.advertise_rl);
    	LayoutParams params = advertiseLayout.getLayoutParams();
    	// The banner height is half the screen width, a 2:1 frame; for example 1080 px gives 540
    	// px.
    	params.height = SystemUtil.getScreenSize(appContext).x / 2;
    	advertiseLayout.setLayoutParams(params);

    	adCycleView = (ImageCycleView) rootView.findViewById(R.id.ad_view);
    	defaultAdImage = (ImageView) rootView.findViewById(R.id.default_adimg);

    	// 店铺签到
    	signButton = (ImageView) rootView.findViewById(R.id.mall_sign);
    	signButton.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			Intent intent = createStoreIntentFor(appContext, SignActivity.class);
    			intent.putExtra("location", false);
    			startActivity(intent);
    		}
    	});

    	// 设置店铺电话和店长信息
    	telLayout = (LinearLayout) rootView.findViewById(R.id.malltel_ll);
    	telText = (TextView) rootView.findViewById(R.id.mall_tel);
    	ownerText = (TextView) rootView.findViewById(R.id.mall_owner);
    	// An empty owner number gives an empty owner line, but the line itself stays visible.
    	if (!StringUtils2.isEmptyOrNull(ownerNumber)) {
    		ownerText.setText(getString(R.string.xx_haom) + ownerNumber);
    	} else {
    		ownerText.setText("");
    	}
    	ownerText.setVisibility(View.VISIBLE);
    	String store_tel = AccountManager2.getInstance().getStoreTel();
    	// 如果服务电话有数据，拨打电话弹窗，清空的话隐藏电话
    	if (!StringUtils2.isEmptyOrNull(store_tel)) {
    		telText.setText(getString(R.string.fuwudianhuam) + store_tel);
    		telLayout.setTag(store_tel);
    		telLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final String storetel = (String) v.getTag();
					callPhone(storetel);
				}
			});
    		telLayout.setVisibility(View.VISIBLE);
    	} else {
    		telText.setText("");
    		telLayout.setVisibility(View.GONE);
    	}
    	
    	// 设置店主二维码
    	ImageView codeView = (ImageView) rootView.findViewById(R.id.mall_code);
    	// Builds the store's QR link from the domain URL, the store and user ids and the language.
    	// It also builds the share text: the default format takes the store name, owner and a
    	// download link, and listed channel ids swap in their own format. Any exception hides the
    	// QR view.
    	String qrString = "";
    	try {
    		qrString = AccountManager2.getInstance().getStoreDomainUrl() + "/index.php?type=store&id=" + getStoreId() +  "&s=10&f=" + UserSession.getInstance().getUserId() + "&cl=0&se=" + AccountManager2.getInstance().getStoreId()
    				 + "&pt=2&l=" + UserSession.getInstance().getLanguage() + "&sfrom=android";
    		shareText = String.format(appContext.getResources().getString(R.string.share_cntmsg), AccountManager2.getInstance().getStoreName(), AccountManager2.getInstance().getStoreOwner(),
					AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=0&pt=2" 
		    		+ "&l=" + UserSession.getInstance().getLanguage() + "&sfrom=android");
    		// A channel id that matches none of these branches keeps the default share text set
    		// above.
    		if (SystemUtil.getMetaData(appContext, "channel_id").equalsIgnoreCase("6")) { // 按渠道区分分享文案
				shareText = String.format(appContext.getResources().getString(R.string.share_cntmsg_jtjc),
						AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=0&pt=2" + "&l=" + UserSession.getInstance().getLanguage() + "&sfrom=android");
			} else if (SystemUtil.getMetaData(appContext, "channel_id").equalsIgnoreCase("11")) {
				shareText = String.format(appContext.getResources().getString(R.string.share_cntmsg_gjhz),
						AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=0&pt=2" 
		    		+ "&l=" + UserSession.getInstance().getLanguage() + "&sfrom=android");
			} else if (SystemUtil.getMetaData(appContext, "channel_id").equalsIgnoreCase("20")) {
				shareText = String.format(appContext.getResources().getString(R.string.share_cntmsg_zssj),
						AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=0&pt=2" 
		    		+ "&l=" + UserSession.getInstance().getLanguage() + "&sfrom=android");
			} else if (SystemUtil.getMetaData(appContext, "channel_id").equalsIgnoreCase("31")) {
				shareText = String.format(appContext.getResources().getString(R.string.share_cntmsg_xianzuo),
						AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=0&pt=2" 
		    		+ "&l=" + UserSession.getInstance().getLanguage() + "&sfrom=android");
			} else if (SystemUtil.getMetaData(appContext, "channel_id").equalsIgnoreCase("33")) {
				shareText = String.format(appContext.getResources().getString(R.string.share_cntmsg_zxb),
						AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=0&pt=2" 
		    		+ "&l=" + UserSession.getInstance().getLanguage() + "&sfrom=android");
			} else if (SystemUtil.getMetaData(appContext, "channel_id").equalsIgnoreCase("44")) {
				shareText = String.format(appContext.getResources().getString(R.string.share_cntmsg_moyin),
						AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=0&pt=2" 
		    		+ "&l=" + UserSession.getInstance().getLanguage() + "&sfrom=android");
			} else if (SystemUtil.getMetaData(appContext, "channel_id").equalsIgnoreCase("27")) {
				shareText = String.format(appContext.getResources().getString(R.string.share_cntmsg_xskjyx),
						AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=0&pt=2" 
		    		+ "&l=" + UserSession.getInstance().getLanguage() + "&sfrom=android");
			} else if (SystemUtil.getMetaData(appContext, "channel_id").equalsIgnoreCase("1")) {
				shareText = String.format(appContext.getResources().getString(R.string.share_cntmsg_qpyc), AccountManager2.getInstance().getStoreName(),
						AccountManager2.getInstance().getStoreOwner(),
						AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=0&pt=2" 
			    		+ "&l=" + UserSession.getInstance().getLanguage() + "&sfrom=android");
			} else if (SystemUtil.getMetaData(appContext, "channel_id").equalsIgnoreCase("8")) {
				shareText = String.format(appContext.getResources().getString(R.string.share_cntmsg_xungou), AccountManager2.getInstance().getStoreName(),
						AccountManager2.getInstance().getStoreOwner(),
						AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=0&pt=2"
			    		+ "&l=" + UserSession.getInstance().getLanguage() + "&sfrom=android");
			}
    
    		// Encodes the link as a 200 px QR bitmap. The tag carries the share text to the click
    		// handler.
    		codeView.setImageBitmap(QrCodeEncoder.createQrCode(qrString, 200));
    		codeView.setTag(shareText);
    		codeView.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				
    				// One branch shares the tagged text through the system chooser. The other sets
    				// up ShareUtil with the download link, store name, share text and the store
    				// label image, falling back to the store image when the label is empty.
    				if (StringUtils2.isEmptyOrNull("YOUR_WECHAT_APP_ID")) {
	    				String text = (String) v.getTag();
	    				shareText(getString(R.string.fenxiang), AccountManager2.getInstance().getStoreName(), text, null);
    				}  else {
	    				String userurl = AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=0&pt=2"
			    		+ "&l=" + UserSession.getInstance().getLanguage() + "&sfrom=android";
	    				String shareimg = AccountManager2.getInstance().getStoreLabel();
	    				if  (StringUtils2.isEmptyOrNull(shareimg)) {
	    					shareimg = AccountManager2.getInstance().getStoreImg();
	    				}
	    				ShareUtil.ShareInit(appContext, userurl, userName, shareText, shareimg);
	    				ShareUtil.UMShareOpen(appContext);
    				}
    		    }
            });
    	} catch (Exception e) {
    		e.printStackTrace();
    		codeView.setVisibility(View.GONE);
    	}

    	// 设置各个图标的背景
    	item1Image = (ImageView) rootView.findViewById(R.id.item1_img);
    	item2Image = (ImageView) rootView.findViewById(R.id.item2_img);
    	item3Image = (ImageView) rootView.findViewById(R.id.item3_img);
    	item4Image = (ImageView) rootView.findViewById(R.id.item4_img);
    	item5Image = (ImageView) rootView.findViewById(R.id.item5_img);
    	item6Image = (ImageView) rootView.findViewById(R.id.item6_img);
    	item7Image = (ImageView) rootView.findViewById(R.id.item7_img);
    	item8Image = (ImageView) rootView.findViewById(R.id.item8_img);
    	item1Text = (TextView) rootView.findViewById(R.id.item1_tv);
        item2Text = (TextView) rootView.findViewById(R.id.item2_tv);
        item3Text = (TextView) rootView.findViewById(R.id.item3_tv);
        item4Text = (TextView) rootView.findViewById(R.id.item4_tv);
        item5Text = (TextView) rootView.findViewById(R.id.item5_tv);
        item6Text = (TextView) rootView.findViewById(R.id.item6_tv);
        item7Text = (TextView) rootView.findViewById(R.id.item7_tv);
        item8Text = (TextView) rootView.findViewById(R.id.item8_tv);
        bottomTitle1 = (TextView) rootView.findViewById(R.id.bottom_title1);
        bottomTitle2 = (TextView) rootView.findViewById(R.id.bottom_title2);
        bottomTitle3 = (TextView) rootView.findViewById(R.id.bottom_title3);

    	// Entries 1 to 8 call openEntry with their slot number, which picks the configured action
    	// or the default for that slot.
    	entryLayout1 = (RelativeLayout) rootView.findViewById(R.id.item_rl1);
    	entryLayout1.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			openEntry(1);
    		};
    	});
    	entryLayout2 = (RelativeLayout) rootView.findViewById(R.id.item_rl2);
    	entryLayout2.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			openEntry(2);
    		};
    	});
    	entryLayout3 = (RelativeLayout) rootView.findViewById(R.id.item_rl3);
    	entryLayout3.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			openEntry(3);
    		};
    	});
    	entryLayout4 = (RelativeLayout) rootView.findViewById(R.id.item_rl4);
    	entryLayout4.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			openEntry(4);
    		};
    	});
    	entryLayout5 = (RelativeLayout) rootView.findViewById(R.id.item_rl5);
    	entryLayout5.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			openEntry(5);
    		};
    	});
    	entryLayout6 = (RelativeLayout) rootView.findViewById(R.id.item_rl6);
    	entryLayout6.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			openEntry(6);
    		};
    	});
    	entryLayout7 = (RelativeLayout) rootView.findViewById(R.id.item_rl7);
    	entryLayout7.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			openEntry(7);
    		};
    	});
    	entryLayout8 = (RelativeLayout) rootView.findViewById(R.id.item_rl8);
    	entryLayout8.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			openEntry(8);
    		};
    	});

    	// 设置公告
    	noticeFlipper = (ViewFlipper) rootView.findViewById(R.id.ViewFlipper1);
    	// 初始化公告显示
    	refreshNotices();
    	// 设置今日公告
    	todayLayout = (RelativeLayout) rootView.findViewById(R.id.today_rl);
    	todayLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Opens the notice currently shown in the flipper. Nothing happens when the list
				// is shorter than the index or the notice id is 0.
				if (noticeList != null && noticeList.size() > noticeIndex) {
					final Notice notice = noticeList.get(noticeIndex);
					if (notice.noticeId != 0) {
						Intent intent = createStoreIntentFor(appContext, LooknoticeActivity.class);
						intent.putExtra("noticeBean", notice);
						startActivity(intent);
					}
				}
			}
		});

    	// 设置团购标题
    	rushTitleLayout = (RelativeLayout) rootView.findViewById(R.id.rush_title);
    	rushTitleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = createStoreIntentFor(appContext, MallGoodsListActivity.class);
				// active_type "2" matches the state that loadRushGoods queries, so the list shows
				// the same rush-buy activity.
				intent.putExtra("active_type", "2");
				startActivity(intent);
			}
		});
    	rushHourText = (TextView) rootView.findViewById(R.id.rush_time1);
    	rushMinuteText = (TextView) rootView.findViewById(R.id.rush_time2);
    	rushSecondText = (TextView) rootView.findViewById(R.id.rush_time3);
    	// 设置团购图标
    	rushImage1 = (ImageView) rootView.findViewById(R.id.rush_item1);
    	LayoutParams rushParams = rushImage1.getLayoutParams();
    	// Three rush images share the row: each is (screen width minus 54 px) / 3, for example 342
    	// px at 1080.
    	rushParams.width = (screenWidth - 54) / 3;
    	rushParams.height = (screenWidth - 54) / 3;
    	rushImage1.setLayoutParams(rushParams);
    	rushImage1.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			// Each image's click checks the list size first, because rushGoods can hold fewer
    			// than three items.
    			if (rushGoods.size() > 0) {
    				
    				Bundle bundle = new Bundle();
    				bundle.putSerializable("ActiveBean", (Serializable) rushGoods.get(0) );
    				
    				Intent intent = createStoreIntentFor(appContext, GoodsDetailActivity.class);
    				intent.putExtras(bundle);
    				appContext.startActivity(intent);
    			}
    		}
    	});
    	rushImage2 = (ImageView) rootView.findViewById(R.id.rush_item2);
    	rushParams = rushImage2.getLayoutParams();
    	rushParams.width = (screenWidth - 54) / 3;
    	rushParams.height = (screenWidth - 54) / 3;
    	rushImage2.setLayoutParams(rushParams);
    	rushImage2.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			if (rushGoods.size() > 1) {
    				Bundle bundle = new Bundle();
    				bundle.putSerializable("ActiveBean", (Serializable) rushGoods.get(1) );

    				Intent intent = createStoreIntentFor(appContext, GoodsDetailActivity.class);
    				intent.putExtras(bundle);
    				appContext.startActivity(intent);
    			}
    		}
    	});
    	rushImage3 = (ImageView) rootView.findViewById(R.id.rush_item3);
    	rushParams = rushImage3.getLayoutParams();
    	rushParams.width = (screenWidth - 54) / 3;
    	rushParams.height = (screenWidth - 54) / 3;
    	rushImage3.setLayoutParams(rushParams);
    	rushImage3.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			if (rushGoods.size() > 2) {
    				Bundle bundle = new Bundle();
    				bundle.putSerializable("ActiveBean", (Serializable) rushGoods.get(2) );
    				
    				Intent intent = createStoreIntentFor(appContext, GoodsDetailActivity.class);
    				intent.putExtras(bundle);
    				appContext.startActivity(intent);
    			}
    		}
    	});

    	// 设置店铺入口
    	storeRow1 = (RelativeLayout) rootView.findViewById(R.id.mstore_rl1);
    	titleImage1 = (ImageView) rootView.findViewById(R.id.title1);
    	storeItemImage = (ImageView) rootView.findViewById(R.id.storeitem1);
    	LayoutParams storeParams = storeItemImage.getLayoutParams();
    	// Store-row images are (screen width minus 123 px) / 3, for example 319 px at 1080. Rows 1
    	// to 3 open entry slots 9 to 11.
    	storeParams.width = (screenWidth - 123) / 3;
    	storeParams.height = (screenWidth - 123) / 3;
    	storeItemImage.setLayoutParams(storeParams);
    	storeRow1.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			openEntry(9);
    		}
    	});
    	storeRow2 = (RelativeLayout) rootView.findViewById(R.id.mstore_rl2);
    	titleImage2 = (ImageView) rootView.findViewById(R.id.title2);
    	storeImage2 = (ImageView) rootView.findViewById(R.id.storeitem2);
    	storeParams = storeImage2.getLayoutParams();
    	storeParams.width = (screenWidth - 123) / 3;
    	storeParams.height = (screenWidth - 123) / 3;
    	storeImage2.setLayoutParams(storeParams);
    	storeRow2.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			openEntry(10);
    		}
    	});
    	storeRow3 = (RelativeLayout) rootView.findViewById(R.id.mstore_rl3);
    	titleImage3 = (ImageView) rootView.findViewById(R.id.title3);
    	storeImage3 = (ImageView) rootView.findViewById(R.id.storeitem3);
    	storeParams = storeImage3.getLayoutParams();
    	storeParams.width = (screenWidth - 123) / 3;
    	storeParams.height = (screenWidth - 123) / 3;
    	storeImage3.setLayoutParams(storeParams);
    	storeRow3.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			openEntry(11);
    		}
    	});

    	// 设置限时特价标题
    	saleTitleLayout = (RelativeLayout) rootView.findViewById(R.id.sale_title);
    	saleTitleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = createStoreIntentFor(appContext, MallGoodsListActivity.class);
				// Sale and hot titles open the goods list with types "6" and "7", the same states
				// that loadSaleGoods and loadHotGoods read.
				intent.putExtra("active_type", "6");
				startActivity(intent);
			}
		});
    	saleListLayout = (LinearLayout) rootView.findViewById(R.id.sale_ll);

    	// 设置热销标题
    	hotTitleLayout = (RelativeLayout) rootView.findViewById(R.id.hot_title);
    	hotTitleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = createStoreIntentFor(appContext, MallGoodsListActivity.class);
				intent.putExtra("active_type", "7");
				startActivity(intent);
			}
		});
    	hotListLayout = (LinearLayout) rootView.findViewById(R.id.hot_ll);
    	
    	areaLayout = (LinearLayout) rootView.findViewById(R.id.zhuangqu_ll);
		
    	// 初始化签到显示
		SignService service = new SignService(appContext, mainHandler, MSG_SIGN_STATUS);
		service.loadSign(getStoreId());
		
    	// 初始化轮播图片
    	refreshAdBanner();
    	refreshEntryIcons();
    	
    }

	/**
	 * Registers the download-complete receiver and actionReceiver for the sync and session
	 * actions. actionReceiver is registered as not exported, so broadcasts from other apps are not
	 * delivered to it.
	 */
	private void registerReceivers() {
		
		Activity activity = getActivity();
		downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		downloadReceiver = new ApkDownloadReceiver();
		getActivity().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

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
		// 收到异地登录通知则登出
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.logout");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.syncadvertiseover");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.syncareaover");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.signsuccess");
	    filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownNoticeData");
	    filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownAllStore");
	    filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownAllStoreType");
    	ContextCompat.registerReceiver(getActivity(), actionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    	
    	// Needs rootView already inflated, which onCreateView ensures by calling this after
    	// inflation.
    	tabLayout = findWaitingView(rootView);
	}

	// 判断团购是否开始，活动是否时间可用
	private void onTick() {
        tickCountdown();

		if (countdownState == 0) {
			loadRushGoods();
	    	refreshRushGoods();
		} else if (countdownState == 1) {
	        rushHourText.setText(timeFormat.format(hours));
	        rushMinuteText.setText(timeFormat.format(minutes));
	        rushSecondText.setText(timeFormat.format(seconds));
		}
        // refreshRushGoods may have queued an immediate tick. The check keeps exactly one tick
        // pending instead of two.
        if (!mainHandler.hasMessages(MSG_TICK)) {
            mainHandler.sendEmptyMessageDelayed(MSG_TICK, tickMillis);
        }
    }

	/**
	 * These loaders swap in a fresh DAO list: state 4 for the first store row's top item and state
	 * 5 for the recent item, each limited to one. Hot and sale use states 7 and 6 with their
	 * limits.
	 */
	private void loadTopGoods() {
		synchronized (topGoods) {
			topGoods = ActiveDao.getInstance().getActivesByStateLimit(4, 1, 1);
		}
	}

	private void loadRecentGoods() {
		synchronized (recentGoods) {
			recentGoods = ActiveDao.getInstance().getActivesByStateLimit(5, 1, 1);
		}
	}

	private void loadHotGoods() {
		synchronized (hotGoods) {
			hotGoods = ActiveDao.getInstance().getActivesByStateLimit(7, 1, hotLimit);
		}
	}

	private void loadSaleGoods() {
		synchronized (saleGoods) {
			saleGoods = ActiveDao.getInstance().getActivesByStateLimit(6, 1, saleLimit);
		}
	}

	private void loadStoreBeans() {
		synchronized (storeBeanList) {
			storeBeanList = ActiveDao.getInstance().getGoodsStores(getStoreId());
		}
	}

	/**
	 * Chooses up to three rush-buy items, preferring activeMode 2 and filling with others. For
	 * example, modes [1,2,1,2] give the items at indexes 1, 3 and 0.
	 */
	private void loadRushGoods() {
		synchronized (rushGoods) {
			rushGoods.clear();
			
	    	List<ActiveGoods> list = ActiveDao.getInstance().getActivesByState(2, 1);

			// 优先选择 activeMode 为 2 的团购
	    	for (int i = 0; i < list.size(); i++) {
	    		if (list.get(i).activeMode == 2) {
	    			rushGoods.add(list.get(i));
	    			// Stops at three items. The second pass runs only when fewer than three mode-2
	    			// items were found.
	    			if (rushGoods.size() > 2) {
	    				break;
	    			}
	    		}
	    	}
			// 不足三条时用其他数据补足三条
	    	if (rushGoods.size() < 3) {
		    	for (int i = 0; i < list.size(); i++) {
		    		if (list.get(i).activeMode != 2) {
		    			rushGoods.add(list.get(i));
		    			if (rushGoods.size() > 2) {
		    				break;
		    			}
		    		}
		    	}
	    	}
		}
    }

	/**
	 * Opens the store's main screen. When the account's channelType is 2 and storeType is 0, it
	 * opens MainBaseStoreActivity. Otherwise it records the entry source, opens MainActivity and
	 * calls MainBaseStoreActivity.exitApp.
	 */
	private void enterStore(String storeid) {
		
		if (AccountManager2.getInstance().getChannelType() == 2 && AccountManager2.getInstance().getStoreType() == 0) {
			Intent intent = createStoreIntentOf(storeid);
			intent.setClass(appContext, MainBaseStoreActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			{
				// 设置用户进入商城的来源渠道
				UserSession.getInstance().putInt("comeType", 2);
    			UserSession.getInstance().putInt("comeChannelId", UserSession.getInstance().channelId);
			}
			
			Intent intent = createStoreIntentOf(storeid);
			intent.setClass(appContext, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			MainBaseStoreActivity.exitApp();
		}
	}

    private void openGoodsList(String active_type) {
        Intent intent = createStoreIntentFor(appContext, MallGoodsListActivity.class);
        intent.putExtra("active_type", active_type);
        startActivity(intent);
    }

    private void openUrl(String url) {
        CommonUtil.openUrl(appContext, url);
    }

    /**
     * Decrements the countdown by one second with borrowing, for example 1:00:00 becomes 0:59:59.
     * When 0:00:00 borrows past zero hours, the state becomes 0 and onTick stops writing the time.
     */
    private void tickCountdown() {
    	if (countdownState > 0) {
	    	seconds--;
	    	if (seconds < 0) {
	    		minutes--;
	    		seconds = 59;
	    		if (minutes < 0) {
		    		minutes = 59;
		    		hours--;
		    		if (hours < 0) {
		    			countdownState = 0;
		    		}
	    		}
	    	}
    	}
	}

    /**
     * Starts task types 1 to 8, one for each section. Type 0 (reload without placement) is left to
     * AdLoadTask. AsyncTask.execute runs them one after another on the default serial executor.
     */
    private void loadAllData() {
    	for (int i = 1; i < 9; i++) {
    		DataLoadTask task = new DataLoadTask(i);
    		task.execute("");
    	}
    }
    /**
     * Returns the static host reference, which is null before the first view creation and after
     * onDestroy.
     */
    public static FragmentActivity getHostActivity() {
        return hostActivity;
    }

    /**
     * Finishes the host and clears the reference, so repeated calls do nothing.
     */
    public static void finishHostActivity() {
        if (hostActivity != null) {
            hostActivity.finish();
            hostActivity = null;
        }
    }

    /**
     * Shows the avatar only when a current store exists and the avatar URL is non-empty. A
     * nickname equal to the text "null" shows the edit-nickname prompt instead.
     */
    private void refreshUserInfo() {
    	
        if (currentStore == null || UserSession.getInstance().getAvatarUrl().equals("")) {
            avatarView.setImageResource(R.drawable.detail_member_icon);
        } else {
            ImageLoader.getInstance().displayImage(UserSession.getInstance().getAvatarUrl(), avatarView, adDisplayOptions);
        }
        if (UserSession.getInstance().getNickName().equals("null")) {
            nameText.setText(getString(R.string.bianjinicheng));
        } else {
            nameText.setText(UserSession.getInstance().getNickName());
        }
        accountText.setText(getString(R.string.zhanghaokm) + UserSession.getInstance().getAccount());
    }

    /**
     * Background loader keyed by taskType. doInBackground fills a section's list from the DAOs,
     * and onPostExecute repaints it on the UI thread. Type 2 loads zones without repainting any
     * view.
     */
    private class DataLoadTask extends AsyncTask<String, String, List<String>> {
    	private int taskType = 0;
    	
    	public DataLoadTask(int tasktype) {
    		taskType = tasktype;
    	}
    	
    	@Override
    	protected List<String> doInBackground(String... params) {
    		
    		if (taskType == 0) {
    			reloadAds();
    		} else if (taskType == 1) {
    			loadAds();
    		} else if (taskType == 2) {
    			loadZones();
    		} else if (taskType == 3) {
    			loadRushGoods();
    		} else if (taskType == 4) {
    			loadSaleGoods();
    		} else if (taskType == 5) {
    			loadHotGoods();
    		} else if (taskType == 6) {
    			loadTopGoods();
    		} else if (taskType == 7) {
    			loadRecentGoods();
    		} else if (taskType == 8) {
    			loadStoreBeans();
    		}
    		return null;
    	}
    	
    	@Override
    	protected void onPreExecute() {
    		
            // Every task shows the spinner when it starts and hides it when it ends, so the first
            // task to finish hides it for all of them.
            refreshLayout.setRefreshing(true);
    		super.onPreExecute();
    	}
    	
    	@Override
    	protected void onPostExecute(List<String> result) {
    		
    		super.onPostExecute(result);
    		
    		if (taskType == 0) {
    			refreshAdBanner();
    		} else if (taskType == 1) {
    			refreshAdBanner();
    		} else if (taskType == 2) {
    		} else if (taskType == 3) {
    			refreshRushGoods();
    		} else if (taskType == 4) {
    			refreshSaleList();
    		} else if (taskType == 5) {
    			refreshHotList();
			} else if (taskType == 6) {
				refreshTopBanner();
			} else if (taskType == 7) {
				refreshRecentBanner();
    		} else if (taskType == 8) {
    			refreshStoreItem();
    		}
    		
            refreshLayout.setRefreshing(false);
            // Completing any task also clears gotoShopFlag, which lets the next pull start a full
            // sync again.
            gotoShopFlag = false;
    	}
    }

	/**
	 * Loads this store's ad cases in the background. It then sets adIndex to 0, which enables
	 * nextAd, and reloads the banner through task type 0.
	 */
	public class AdLoadTask extends AsyncTask<String, String, List<AdCase>> {
		
		@Override
		protected List<AdCase> doInBackground(String... params) {
			adInfoList = NearAdCaseDao.getInstance().getAdCases(getStoreId());
			return adInfoList;
		}
		
		@Override
		protected void onPostExecute(List<AdCase> result) {
			
			super.onPostExecute(result);
			
			adIndex = 0;
			new DataLoadTask(0).execute("");
		}
	}

	/**
	 * Rotates through the ad cases with a counter persisted per store. The index is the counter
	 * modulo the list size, for example 5 cases and a counter of 7 give index 2, then 8 is saved.
	 * It returns null when there is no list, adIndex is -1 or has reached the list size, or the
	 * counter is negative.
	 */
	private AdCase nextAd() {
		AdCase item = null;
		if (adInfoList != null && adInfoList.size() > 0) {
			adNextValue = appContext.getSharedPreferences("adpoint" + getStoreId(), 0).getInt("next_value", 0);
			int index = adNextValue % adInfoList.size();
			if (adIndex != -1 && adIndex < adInfoList.size() && adNextValue >= 0) {
				// adIndex counts the cases handed out since AdLoadTask last reset it, so one load
				// can place at most as many cases as the list holds.
				adIndex++;
				SharedPreferences sp = appContext.getSharedPreferences("adpoint" + getStoreId(), 0);
				Editor edit = sp.edit();
				adNextValue++;
				edit.putInt("next_value", adNextValue);
				edit.commit();
				 return adInfoList.get(index);
			}
		}
		
		return item;
	}

	/**
	 * Draws the top item into the second store row. refreshRecentBanner below does the same for
	 * the third row, and an empty list shows the placeholder.
	 */
	private void refreshTopBanner() {
		synchronized (topGoods) {
			if (topGoods.size() > 0) {
	    		currentGoods = topGoods.get(0);
	    		if (currentGoods != null) {
	        		if (currentGoods.getFigureUrls().size() > 0) {
		    			String imgurl = currentGoods.getFigureUrls().get(0);
		    			if (!StringUtils2.isEmptyOrNull(imgurl)) {
		    				ImageLoader.getInstance().displayImage(imgurl, storeImage2, goodsDisplayOptions);
		    			}
	        		}
	    		}
	    	} else {
	    		storeImage2.setImageResource(R.drawable.commom_goods);
	    	}
		}
	}

	private void refreshRecentBanner() {
		synchronized (recentGoods) {
			if (recentGoods.size() > 0) {
	    		currentGoods = recentGoods.get(0);
	    		if (currentGoods != null) {
	        		if (currentGoods.getFigureUrls().size() > 0) {
		    			String imgurl = currentGoods.getFigureUrls().get(0);
		    			if (!StringUtils2.isEmptyOrNull(imgurl)) {
		    				ImageLoader.getInstance().displayImage(imgurl, storeImage3, goodsDisplayOptions);
		    			}
	        		}
	    		}
	    	} else {
	    		storeImage3.setImageResource(R.drawable.commom_goods);
	    	}
		}
	}

	/**
	 * Feeds adSlots to the cycling banner. The click listener treats a slot with extraWord as a
	 * placed ad case and reports the click. Otherwise it parses the slot's advertiseLink JSON into
	 * type, word and murl and dispatches them. Nothing changes while adSlots is empty.
	 */
	private void refreshAdBanner() {
		synchronized (adSlots) {
			if (appContext!= null && adSlots.size() > 0) {
	    		defaultAdImage.setVisibility(View.GONE);
				ImageCycleView.ImageClickListener adClickListener = new ImageCycleView.ImageClickListener() {

	    			@Override
					public void onItemClick(int position, View imageView) {
						
						// Positions at or past adSlots.size() come from the duplicated URLs below,
						// so those clicks are ignored.
						if (position >= adSlots.size()) {
							return ;
						}

						AdvertiseBean adSlot = adSlots.get(position);
						if (!StringUtils2.isEmptyOrNull(adSlot.extraWord)){
							reportAdFlow(adSlot.extraWord, 0);
						} else {
							
							if (!StringUtils2.isEmptyOrNull(adSlot.advertiseLink)) {
								int type = 0;
								String word = "";
								String murl = "";
								
								try {
									JSONObject json = new JSONObject(adSlot.advertiseLink);
									if (!json.isNull("type")) {
										type = json.getInt("type");
									}
									if (!json.isNull("word")) {
										word = json.getString("word");
									}
									if (!json.isNull("murl")) {
										murl = json.getString("murl");
									}
								}catch (Exception e) {
									e.printStackTrace();
								}
								
								dispatchAdAction(type, word, murl, word);
							}
						}
					}

					@Override
	    			public void displayImage(String imageURL, ImageView imageView) {
						
						try {
							ImageLoader.getInstance().displayImage(imageURL, imageView, bannerOptions);
						} catch (Exception e) {
							e.printStackTrace();
						}
		            }
				};
				ArrayList<String> adUrls = new ArrayList<String>();
				boolean lessFlag = false;
				
				for (int i=0; i < adSlots.size(); i++) {
	    			adUrls.add(adSlots.get(i).imageUrl);
				}
				// Exactly two URLs are doubled, for example [A, B] becomes [A, B, A, B], and the
				// view is told about it through lessFlag.
				if (adUrls.size() == 2) {
					adUrls.add(adUrls.get(0));
					adUrls.add(adUrls.get(1));
					lessFlag = true;
				}
				
				adCycleView.setImageUrls(lessFlag, adUrls, adClickListener);
			}
		}
    }
	
	/**
	 * Shuts down for a forced logout: clears the activity stack, stops the DB executor, runs back
	 * and finish on the host, lets the analytics library run its kill step, then ends the process
	 * with System.exit.
	 */
	public void logoutAndExit() {
		XunXinApplication.getInstance().activityStack.clear();
		DbManager.getInstance().shutdownExecutor();
		super.getActivity().onBackPressed();
		MobclickAgent.onKillProcess(getActivity());
		getActivity().finish();
		System.exit(0);
	}
	
	/**
	 * Reloads the banner list and, from the second load after a reset, places ad cases into the
	 * slots listed in the per-store "hengfu_place" string. For example, "|1|3|" splits into "",
	 * "1" and "3", and the empty piece is skipped.
	 */
	public void loadAds() {
		synchronized (adSlots) {
			adSlots.clear();
			adSlots = AdvertiseDao.getInstance().getAdvertises(getStoreId());
			// 处理横幅广告位
			String hengfu_place = appContext.getSharedPreferences("adpoint" + getStoreId(), 0).getString("hengfu_place", "|");
			adLoadCount++;
			if (!hengfu_place.equalsIgnoreCase("|") && adLoadCount > 1) {
				String hfs[] = hengfu_place.split("\\|");
				for (int i = 0; i < hfs.length; i++) {
					if (hfs[i] != null && !hfs[i].equalsIgnoreCase("") && !hfs[i].equalsIgnoreCase("|")) {
				    	// Each piece must be a number, or Integer.valueOf throws. A slot inside
				    	// the list has its extraWord and image replaced. A slot past the end
				    	// appends a new entry while the list is below the account's capped ad
				    	// count.
				    	int planid = Integer.valueOf(hfs[i]);
				    	
				    	if (planid < adSlots.size()) {
				    		final AdCase adcase = nextAd();
				    		if (adcase != null) {
				    			adSlots.get(planid).extraWord = adcase.adId + "";
				    			adSlots.get(planid).imageUrl  = adcase.picture;
				    		}
				    	} else {
				    		if (adSlots.size() < AccountManager2.getInstance().getAdvertiseNumCapped()) {
				    			final AdCase adcase = nextAd();
				    			if (adcase != null) {
				    				final AdvertiseBean item = new AdvertiseBean();
				    				item.extraWord = adcase.adId + "";
				    				item.imageUrl  = adcase.picture;
				    				adSlots.add(item);
				    			}
				    		}
				    	}
				        
					}
				}
			}
		}
	}
	
	/**
	 * Reloads the zone list and, from the second load after a reset, writes ad cases into zone
	 * columns listed in "zhuanqu_place". Each piece's first digit is the zone index and its second
	 * digit is the column, so "12" means zone 1, column 2. Each piece needs at least two digit
	 * characters.
	 */
	public void loadZones() {
		synchronized (areaList) {
			areaList.clear();
			areaList = AreaDao.getInstance().listAreas(getStoreId());
			String zhuanqu_place = appContext.getSharedPreferences("adpoint" + getStoreId(), 0).getString("zhuanqu_place", "|");
			zoneLoadCount++;
			if (!zhuanqu_place.equalsIgnoreCase("|") && zoneLoadCount > 1 && areaList.size() > 0) {
				String hfs[] = zhuanqu_place.split("\\|");
				for (int i = 0; i < hfs.length; i++) {
					if (hfs[i] != null && !hfs[i].equalsIgnoreCase("") && !hfs[i].equalsIgnoreCase("|")) {
				    	int areaid = Integer.valueOf(""+hfs[i].charAt(0));
				    	int columnid = Integer.valueOf(""+hfs[i].charAt(1));
				    	
				    	// The first piece naming a zone past the list ends the loop, so later
				    	// pieces are not applied.
				    	if (areaid >= areaList.size())
				    		break;
				    	
			    		AdCase adcase = null;
			    		adcase = nextAd();
			    		if (adcase != null) {
			    			areaList.get(areaid).labelSlots[columnid] = adcase.adId + "";
			    			areaList.get(areaid).extraSlots[columnid] = "" + adcase.adDesc;
			    		}
				    }
				} 
			}
		}
	}
	/**
	 * Plain reloads with no placement and no counter change. reloadAds is used by task type 0.
	 */
	public void reloadAds() {
		synchronized (adSlots) {
			adSlots.clear();
			adSlots = AdvertiseDao.getInstance().getAdvertises(getStoreId());
		}
	}

	public void reloadZones() {
		synchronized (areaList) {
			areaList.clear();
			areaList = AreaDao.getInstance().listAreas(getStoreId());
		}
	}

	public void hideOverlay() {
		overlayLayout.setVisibility(View.GONE);
	}
	
	public void showOverlayLayout() {
		overlayLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Asks before dialing. ACTION_VIEW with a tel: URI opens the dialer with the number filled in,
	 * so no call permission is needed.
	 */
	private void callPhone(final String phone) {
		ContextThemeWrapper ctw = new ContextThemeWrapper( appContext, R.style.AppBaseTheme);
    	AlertDialog.Builder alert = new AlertDialog.Builder(ctw);;
		LayoutInflater inflater = LayoutInflater.from(appContext);
		View titleView = inflater.inflate(R.layout.dialogview, null);

		TextView titleText = (TextView) titleView.findViewById(R.id.dialog_context);
		titleText.setText(getString(R.string.boda)+phone+"?");
		alert.setView(titleView);
		alert.setPositiveButton(R.string.queding,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Uri uri = Uri.parse("tel:" + phone);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(uri);
				startActivity(intent);
			}
		});
		alert.setNegativeButton(R.string.quxiao,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		 AlertDialog alertDialog = alert.create();
	     // The dialog can only be closed with its buttons, not by touching outside it.
	     alertDialog.setCanceledOnTouchOutside(false);
	     alertDialog.show();
	}

	/**
	 * Starts the install screen when a download completes and the file named apkName exists in the
	 * app's external Downloads folder. The download id is not compared, so any completion
	 * broadcast leads to this file check.
	 */
	class ApkDownloadReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			final Activity activity = getActivity();
			DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
			
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
				// apkName is lost when this fragment was recreated after the download started, so
				// it is read back from StoreInfo, where the update click stored it.
				if (TextUtils.isEmpty(apkName)) {
					// 安装时apk名字丢失
					apkName = StoreInfo.getInstance("").getUpdateApkName();
				}
				File apkFile = new File(appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName);
				if (apkFile.exists()) {
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri apkUri = null;
					if (Build.VERSION.SDK_INT >= 24) {
						apkUri = FileProvider.getUriForFile(getContext(), "com.obnovia.xunxin.cnt.qqcg.fileprovider", apkFile);
						installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						installIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					} else {
						apkUri = Uri.fromFile(apkFile);
					}
					installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
					startActivity(installIntent);
				}
			}
		}
	}
	
	/**
	 * Maps the app's sync and session broadcasts to work. Finished ad and zone syncs rerun task
	 * types 1 and 2, finished goods syncs rerun types 3 to 7, the store list sync reloads the
	 * manager and reruns type 8, and messages for this store are turned into sync actions or
	 * dialogs.
	 */
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.syncadvertiseover")) {
				new DataLoadTask(1).execute("");
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.syncareaover")){
				new DataLoadTask(2).execute("");
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownActive")) {
				new DataLoadTask(3).execute("");
				new DataLoadTask(4).execute("");
				new DataLoadTask(5).execute("");
				new DataLoadTask(6).execute("");
				new DataLoadTask(7).execute("");
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownAllStore")) {
				MallStoreListManager.getInstance().loadData();
				new DataLoadTask(8).execute("");
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownAllStoreType")) {
				MallStoreListManager.getInstance().loadStoreType();
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.signsuccess")) {
			    signButton.setImageResource(R.drawable.store_sign_over);
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownNoticeData")) {
				refreshNotices();
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodsfailtwo")) {
				// Records the failure in the static flag and forwards it as the refreshGoodsfail
				// action for other screens.
				goodsRefreshFailed = true;
				
				Intent sendIntent = new Intent();
				sendIntent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodsfail");
				getActivity().sendBroadcast(sendIntent);
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.order.arrive")) {
				// 新订单提示，处理
				if (NetworkUtils.isNetworkAvailable(getActivity())) {
					// Syncs orders (action 1) for the store named in the broadcast, which can
					// differ from the current store.
					XunXinApplication.runSyncAction(
											intent.getStringExtra("store_id"),
											1);
				}
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders") ||
					   action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownOrderData")) {
				// Stores the local order count for this store in the account.
				int ordernum = OrderDao2.getInstance().getOrdersNum(getStoreId());
				// 本地订单数量
				AccountManager2.getInstance().setOrderNum(ordernum);
			} else if (action.equals("action.DownAddressData")) {
				List<AddressBean> beans = new ArrayList<AddressBean>();
				beans = AddressDao.getInstance().getAddresses(String.valueOf(UserSession.getInstance().getUserId()));

				// When the user has addresses and no default position is set (0), the first
				// address becomes the default.
				if (beans.size() > 0 && AddressPreference.getInstance(UserSession.getInstance().getAccount()).getAddressPos() ==0 ) {
					AddressPreference.getInstance(UserSession.getInstance().getAccount()).setAddressPos(beans.get(0).addressId);
				}
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.imbroadcast")) {
				
				// Message broadcasts without data, or for another store, are ignored. Each type
				// maps to a sync action code run only when online: 101 and 102 give 3, 103 gives
				// 5, 104 gives 9, 105 gives 7, 106 gives 6, 107 gives 8, 109 gives 11 and 200
				// gives 10.
				BroadcastBean broad = (BroadcastBean) intent.getParcelableExtra("data");
				if (broad == null) {
					return ;
				}
				
				String serviceid = broad.getStoreId();
				if (!serviceid.equals(getStoreId())) {
					return ;
				}
				
				switch (broad.getBroadcastType()) {
			
				case 101:
				case 102:
			        if (NetworkUtils.isNetworkAvailable(getActivity())) {
			    	    XunXinApplication.runSyncAction(serviceid, 3);
			        }
					break;
					
				case 103:
			        if (NetworkUtils.isNetworkAvailable(getActivity())) {
			    	    XunXinApplication.runSyncAction(serviceid, 5);
			        }
			        break;

				case 104:
			        if (NetworkUtils.isNetworkAvailable(getActivity())) {
			    	    XunXinApplication.runSyncAction(serviceid, 9);
			        }
			        break;

				case 105:
			        if (NetworkUtils.isNetworkAvailable(getActivity())) {
			    	    XunXinApplication.runSyncAction(serviceid, 7);
			        }
			        break;

				case 106:
			        if (NetworkUtils.isNetworkAvailable(getActivity())) {
			    	    XunXinApplication.runSyncAction(serviceid, 6);
			        }
			        break;
					
				case 107:
			        if (NetworkUtils.isNetworkAvailable(getActivity())) {
			    	    XunXinApplication.runSyncAction(serviceid, 8);
			    	    
			    	    String notice = broad.getExternalData();
			    	    if (notice.equals(getString(R.string.shanchugonggao))) {

						}
			        }
			        break;

				case 108:
				    break;

				case 109:
					if (NetworkUtils.isNetworkAvailable(getActivity())) {
						XunXinApplication.runSyncAction(serviceid, 11);
					}
					break;

				case 200:
					if (NetworkUtils.isNetworkAvailable(getActivity())) {
						XunXinApplication.runSyncAction(serviceid, 10);
					}
					break;

				case 201:
					// Type 201 shows a non-cancelable notice. Confirming clears the store id and
					// account prefs, disconnects the IM service, closes the databases, finishes
					// other screens and opens the store list with comein_type 0.
					final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), context.getString(R.string.bpbtz), 1);
					confirmDialog.setContentText(getString(R.string.jjtcgscdyywqlxsj));
					confirmDialog.setSubText("");

					// 显示第一个按钮
					confirmDialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
						@Override
						public void onBtnClicked() {

							// 会员注销
							UserSession.getInstance().setStoreId("");
							UserSession.getInstance().save();
							AccountManager2.getInstance().getPrefs().edit().clear().commit();
							try {
								if (XunXinApplication.getInstance().getImService() != null) {
									XunXinApplication.getInstance().getImService().disconnect();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// 关闭所有数据库,关闭数据库访问线程池
							DatabaseHelper.closeInstance();
							DbManager.getInstance().shutdownExecutor();

							XunXinApplication.getInstance().finishActivitiesExcept(MallMainActivity.class);

							Intent intent = new Intent(getActivity(), AroundStoreListActivity.class);
							intent.putExtra("comein_type", 0);
							startActivity(intent);
							getActivity().finish();

						};
					}, R.string.queding);
					confirmDialog.setCancelable(false);
					confirmDialog.show();
					break;
				case 202:
					// Type 202 refreshes the store. The reply reaches resultHandler, which
					// broadcasts a store refresh on success.
					StoreRequestHandler handler = new StoreRequestHandler(context, resultHandler, MSG_REFRESH_STORE, getStoreId());
					handler.getStore();
					break;

				default:
					break;
				}
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.logout")) {
			    // Forced logout from another device. The MessageFormat text takes the broadcast's
			    // "data" extra (empty when missing) as its argument, and confirming ends the
			    // process through logoutAndExit.
			    final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), context.getString(R.string.xiaxiantongzhi), 1);
			    
			    String data = intent.getStringExtra("data");
			    if (data == null) {
			    	data = "";
			    }
			    confirmDialog.setContentText(MessageFormat.format(getString(R.string.ndzhzlytsjshangdengrud), data));
			    confirmDialog.setSubText("");
			    
			    // 显示第一个按钮
			    confirmDialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
			        @Override
			        public void onBtnClicked() {
			        	
			        	logoutAndExit();
			        };
			    }, R.string.queding);
			    confirmDialog.setCancelable(false);
			    confirmDialog.show();
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.syncnearad")) {
            }
		}
	};

	/**
	 * Rebuilds the notice flipper from the DAO. It cancels the rotation, resets the index, adds at
	 * most three notice views, adds a default view when there are none, and restarts the
	 * three-second rotation only when more than one notice exists.
	 */
	private void refreshNotices() {
		mainHandler.removeMessages(MSG_NOTICE_FLIP);
		noticeIndex = 0;
		noticeFlipper.removeAllViews();
		
		noticeList = NoticeDao.getInstance().getNotices(getStoreId());
		for (int i = 0; i < noticeList.size() && i < 3; i++) {
	    	View view = LayoutInflater.from(appContext).inflate(R.layout.mallstore_noticeview, null);
	    	TextView noticeText =  (TextView) view.findViewById(R.id.recommend_tv);
	    	final Notice notice = noticeList.get(i);
	    	// A notice with an empty title shows the generic notice label instead.
	    	if (!StringUtils2.isEmptyOrNull(notice.title)) {
	    		noticeText.setText(notice.title);
	    	} else {
	    		noticeText.setText(getString(R.string.gonggao));
	    	}
	    	LinearLayout.LayoutParams lpRank = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);  
	    	noticeFlipper.addView(view, lpRank);
		}
		
		// 设置默认的公告
		if (noticeList.size() == 0) {
    		View view = LayoutInflater.from(appContext).inflate(R.layout.mallstore_noticeview, null);
    		TextView noticeText =  (TextView) view.findViewById(R.id.recommend_tv);
    		noticeText.setText(getString(R.string.gsczwgg));
    		LinearLayout.LayoutParams lpRank = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);  
    		noticeFlipper.addView(view, lpRank);
		}

		if (noticeList.size() > 1) {
			mainHandler.sendEmptyMessageDelayed(MSG_NOTICE_FLIP, 3000);
		}
	}

	/**
	 * Applies the store's slot configuration over the defaults. Slots 1 to 8 can change an entry's
	 * icon and title, and slots 9 to 11 only change the store-row title images. An empty URL or
	 * title keeps the default.
	 */
	private void refreshEntryIcons() {
		
		setEntryImages();

    	Banner2 curBanner = StoreInfo.getInstance(getStoreId()).getItemConfig(1);
    	if (!StringUtils2.isEmptyOrNull(curBanner.imgUrl)) {
    		ImageLoader.getInstance().displayImage(curBanner.imgUrl, item1Image, goodsDisplayOptions);
    	}
    	if (!StringUtils2.isEmptyOrNull(curBanner.title)) {
    		item1Text.setText(curBanner.title);
		}

		curBanner = StoreInfo.getInstance(getStoreId()).getItemConfig(2);
    	if (!StringUtils2.isEmptyOrNull(curBanner.imgUrl)) {
    		ImageLoader.getInstance().displayImage(curBanner.imgUrl, item2Image, goodsDisplayOptions);
    	}
    	if (!StringUtils2.isEmptyOrNull(curBanner.title)) {
    		item2Text.setText(curBanner.title);
		}

    	curBanner = StoreInfo.getInstance(getStoreId()).getItemConfig(3);
    	if (!StringUtils2.isEmptyOrNull(curBanner.imgUrl)) {
    		ImageLoader.getInstance().displayImage(curBanner.imgUrl, item3Image, goodsDisplayOptions);
    	}
    	if (!StringUtils2.isEmptyOrNull(curBanner.title)) {
    		item3Text.setText(curBanner.title);
		}

    	curBanner = StoreInfo.getInstance(getStoreId()).getItemConfig(4);
    	if (!StringUtils2.isEmptyOrNull(curBanner.imgUrl)) {
    		ImageLoader.getInstance().displayImage(curBanner.imgUrl, item4Image, goodsDisplayOptions);
    	}
    	if (!StringUtils2.isEmptyOrNull(curBanner.title)) {
    		item4Text.setText(curBanner.title);
		}

    	curBanner = StoreInfo.getInstance(getStoreId()).getItemConfig(5);
    	if (!StringUtils2.isEmptyOrNull(curBanner.imgUrl)) {
    		ImageLoader.getInstance().displayImage(curBanner.imgUrl, item5Image, goodsDisplayOptions);
    	}
    	if (!StringUtils2.isEmptyOrNull(curBanner.title)) {
    		item5Text.setText(curBanner.title);
		}

    	curBanner = StoreInfo.getInstance(getStoreId()).getItemConfig(6);
    	if (!StringUtils2.isEmptyOrNull(curBanner.imgUrl)) {
    		ImageLoader.getInstance().displayImage(curBanner.imgUrl, item6Image, goodsDisplayOptions);
    	}
    	if (!StringUtils2.isEmptyOrNull(curBanner.title)) {
    		item6Text.setText(curBanner.title);
		}

    	curBanner = StoreInfo.getInstance(getStoreId()).getItemConfig(7);
    	if (!StringUtils2.isEmptyOrNull(curBanner.imgUrl)) {
    		ImageLoader.getInstance().displayImage(curBanner.imgUrl, item7Image, goodsDisplayOptions);
    	}
    	if (!StringUtils2.isEmptyOrNull(curBanner.title)) {
    		item7Text.setText(curBanner.title);
		}

    	curBanner = StoreInfo.getInstance(getStoreId()).getItemConfig(8);
    	if (!StringUtils2.isEmptyOrNull(curBanner.imgUrl)) {
    		ImageLoader.getInstance().displayImage(curBanner.imgUrl, item8Image, goodsDisplayOptions);
    	}
    	if (!StringUtils2.isEmptyOrNull(curBanner.title)) {
    		item8Text.setText(curBanner.title);
		}

    	// 设置店铺标题边框的图片
    	curBanner = StoreInfo.getInstance(getStoreId()).getItemConfig(9);
    	if (!StringUtils2.isEmptyOrNull(curBanner.imgUrl)) {
    		ImageLoader.getInstance().displayImage(curBanner.imgUrl, titleImage1, goodsDisplayOptions);
    	}

    	curBanner = StoreInfo.getInstance(getStoreId()).getItemConfig(10);
    	if (!StringUtils2.isEmptyOrNull(curBanner.imgUrl)) {
    		ImageLoader.getInstance().displayImage(curBanner.imgUrl, titleImage2, goodsDisplayOptions);
    	}

    	curBanner = StoreInfo.getInstance(getStoreId()).getItemConfig(11);
    	if (!StringUtils2.isEmptyOrNull(curBanner.imgUrl)) {
    		ImageLoader.getInstance().displayImage(curBanner.imgUrl, titleImage3, goodsDisplayOptions);
    	}
	}    

	/**
	 * View references for one two-item row. A new holder is made for every row each time a list is
	 * rebuilt.
	 */
	public class SalesItemHolder {
		public View dividerView;
		public ImageView itemImage1,itemTag1,itemImage2,itemTag2;
		public RelativeLayout itemLayout1,itemLayout2;
		public TextView itemName1,itemName2,itemPrice1,itemPrice2;
		public TextView itemOldPrice1,itemOldPrice2;
	}

	class AreaViewHolder {
		
		RelativeLayout titleLayout;
		ImageView areaImage;
		TextView areaName,tag1,tag2,tag3,tag4,tag5,tag6;
	}

	// 按奇偶选用专区条目布局
	private View createAreaItemView(int index) {
		AreaViewHolder holder = new AreaViewHolder();
		View view;
		if (index % 2 == 0) {
			view = LayoutInflater.from(appContext).inflate(R.layout.zhuanqu_item1, null);
		} else {
			view = LayoutInflater.from(appContext).inflate(R.layout.zhuanqu_item2, null);
		}
		holder.titleLayout = (RelativeLayout) view.findViewById(R.id.area_title);
		holder.areaImage = (ImageView) view.findViewById(R.id.area_img);
		holder.areaName = (TextView) view.findViewById(R.id.area_name);
		holder.tag1 = (TextView) view.findViewById(R.id.tag1);
		holder.tag2 = (TextView) view.findViewById(R.id.tag2);
		holder.tag3 = (TextView) view.findViewById(R.id.tag3);
		holder.tag4 = (TextView) view.findViewById(R.id.tag4);
		holder.tag5 = (TextView) view.findViewById(R.id.tag5);
		holder.tag6 = (TextView) view.findViewById(R.id.tag6);
		view.setTag(holder);
		return view;
	}

	/**
	 * Click listener that keeps its four values and passes them to dispatchAdAction in the same
	 * order, so areaId is used as the action type.
	 */
	public class ItemClickListener implements OnClickListener {

		public int areaId;
		public String itemId;
		public String itemName;
		public String itemExtra;
		
		public ItemClickListener(int acid, String ieid, String name, String txca) {
			
			areaId = acid;
			itemId = ieid;
			itemName = name;
			itemExtra = txca;
		}
		
		@Override
		public void onClick(View v) {
			
			dispatchAdAction(areaId, itemId, itemName, itemExtra);
		};
	}

	/**
	 * Runs an ad or zone action chosen by type. 8 reports a recommended-ad click. 6 opens the
	 * notice with id murl when the store's notice flag is 1 and the notice exists. 5 joins a store
	 * found by murl. 4 opens the goods with id murl. 3 opens murl as a web page. 2 and 1 open a
	 * zone list. 9 to 12 open fixed screens. Any other type does nothing.
	 */
	public void dispatchAdAction(int type, String itemid, String murl, String name) {

		if (type == 8) {
			reportAdFlow(murl, 1);
		} else if (type == 6) {
			// 广告中插入公告
			if (AccountManager2.getInstance().getStoreInfo().notice == 1) {
				Notice notices = NoticeDao.getInstance().getNotice(getStoreId(), murl);
				if (notices.noticeId != 0) {
					Intent intent = createStoreIntentFor(appContext, LooknoticeActivity.class);
					intent.putExtra("noticeBean", notices);
					startActivity(intent);
				}
			}
		} else if (type == 5) {
			StoreMemberApi api = new StoreMemberApi(appContext, mainHandler, MSG_STORE_RESULT, getStoreId() );
			api.addSousouMember( murl );
		} else if (type == 4) {
			try {
				// murl must be a numeric goods id. A parse or lookup failure is caught and only
				// logged. Goods not found locally are passed by id so the detail screen can fetch
				// them.
				long goodsId = Long.valueOf(murl);
				GoodsBean2 goodsBean = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(getStoreId(), goodsId);

				Bundle bundle = new Bundle();
				if (goodsBean.notFound == 1) {
					bundle.putString("goods_id", goodsId + "");
				} else {
					bundle.putSerializable("goodsBean", goodsBean);
				}

				Intent intent = createStoreIntentFor(appContext, GoodsDetailActivity.class);
				intent.putExtras(bundle);
				appContext.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (type == 3) {
			openUrl(murl);
		} else if (type == 2) {
			Intent intent = createStoreIntentFor(appContext, ZhuanquDetailActivity.class);
			// Type 2 uses itemid as the label and murl as the category id. Type 1 below uses murl
			// for both and is skipped when murl is empty.
			intent.putExtra("lable_name", itemid);
			if (!StringUtils2.isEmptyOrNull(name)) {
				intent.putExtra("area_name", name);
			}
			intent.putExtra("gc_id", murl);
			startActivity(intent);
		} else if (type == 1) {
			if (!StringUtils2.isEmptyOrNull(murl)) {
				Intent intent = createStoreIntentFor(appContext, ZhuanquDetailActivity.class);
				intent.putExtra("lable_name", murl);
				if (!StringUtils2.isEmptyOrNull(name)) {
					intent.putExtra("area_name", name);
				}
				intent.putExtra("gc_id", murl);
				startActivity(intent);
			}
		} else if (type == 9) {
			Intent intent = createStoreIntentFor(appContext, StoreSharkActivity.class);
			startActivity(intent);
		} else if (type == 10) {
			Intent intent = createStoreIntentFor(appContext, CreditstoreActivity.class);
			startActivity(intent);
		} else if (type == 11) {
			Intent intent = createStoreIntentFor(appContext, MyPresentActivity.class);
			startActivity(intent);
		} else if (type == 12) {
			Intent intent = createStoreIntentFor(appContext, MemberCouponsActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Opens the screen for an entry type. 1 opens the web URL, 2, 11 and 12 open goods lists "1",
	 * "4" and "5", and 3 to 10 open the category tab, map, frequent stores, notices, shake, credit
	 * store, service and good-store list. Other values do nothing.
	 */
	private void openEntryByType(int type, String webUrl) {
		
		switch (type) {
		
		case 1:
			// 网页
			openUrl(webUrl);
			break;

		case 2:
			openGoodsList("1");
			break;

		case 3:
			openCategoryTab();
			break;
			
		case 4:
			openStoreMap();
			break;
			
		case 5:
			openOftenStoreList();
			break;
			
		case 6:
			openNoticeList();
			break;
			
		case 7:
			openStoreShark();
			break;
			
		case 8:
			openCreditStore();
			break;
			
		case 9:
			openStoreService();
			break;
			
		case 10:
			openGoodStoreList();
			break;
			
		case 11:
			openGoodsList("4");
			break;
			
		case 12:
			openGoodsList("5");
			break;
		}
	}

	/**
	 * A configured non-zero type wins. Otherwise slot i falls back to type i + 1, so slot 1 opens
	 * goods list "1", slot 3 opens the store map and slot 9 opens the good-store list.
	 */
	private void openEntry(int i) {
    	final Banner2 curBanner = StoreInfo.getInstance(getStoreId()).getItemConfig(i);
		final int type = curBanner.type;
		if (type != 0) {
			openEntryByType(type, curBanner.webUrl);
		} else {
			openEntryByType(i + 1,  "");
		}
	}

	private void openOftenStoreList() {
		Intent intent = createStoreIntentFor(appContext, MallOftenStoreListActivity.class);
		appContext.startActivity(intent);
	}
	
	private void openCreditStore() {
		Intent intent = createStoreIntentFor(appContext, CreditstoreActivity.class);
        appContext.startActivity(intent);
	}
	
	private void openStoreShark() {
		Intent intent = createStoreIntentFor(appContext, StoreSharkActivity.class);
		startActivity(intent);
	}

	private void openNoticeList() {
		Intent intent = createStoreIntentFor(appContext, StoreNoticeListActivity.class);
		appContext.startActivity(intent);
	}
	
	private void openGoodStoreList() {
		Intent intent = createStoreIntentFor(appContext, MallGoodStoreListActivity.class);
		startActivity(intent);
	}

	
	private void openStoreMap() {
		Intent intent = createStoreIntentFor(appContext, MallStoreMapActivity.class);
		// Request code 0 is the code onActivityResult checks before switching to the store chosen
		// on the map.
		startActivityForResult(intent, 0);
	}
	
	private void openStoreService() {
		Intent intent = createStoreIntentFor(appContext, StoreServiceActivity.class);
		appContext.startActivity(intent);
	}
	
	private void openCategoryTab() {
		((MainBaseStoreActivity)(getActivity())).selectCategoryTab();
	}

	/**
	 * Reports a click on the ad case whose id is extraWord. An adId of -1 means no case was found,
	 * and nothing is sent. The reply arrives as MSG_STORE_ADS, and storeIdText keeps the
	 * advertised store for the join that follows.
	 */
	protected void reportAdFlow(String extraWord, int type) {
		
		AdCase adcase2 = NearAdCaseDao.getInstance().getAdCase(getStoreId(), extraWord);
		if (adcase2.adId != -1) {
			new NearAdApi(appContext, mainHandler, MSG_STORE_ADS, getStoreId()).reportAdFlow(adcase2.adId , 
																adcase2.storeId , 
																adcase2.storeName , 
																Integer.valueOf(getStoreId()) ,
																AccountManager2.getInstance().getStoreName() ,
																UserSession.getInstance().getMemberId() ,
																UserSession.getInstance().getAccount() ,
																type, 2,  // type=0 点击广告跳转 type=1 点击推荐广告跳转
																XunXinApplication.isEmulator);
			storeIdText = adcase2.storeId + "";
		}
	}

	/**
	 * Back sends the user to the home screen instead of closing the host. Other keys go to the
	 * host activity's onKeyDown.
	 */
	public boolean onKeyDownHome(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			return true;
		}
    	return super.getActivity().onKeyDown(keyCode, event);
    }

	public void animateTranslate(int fromDelta, int toDelta) {
        
        // Distances are in item widths, for example 0 to 2 with itemWidth 216 moves from 0 to 432
        // px over 250 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(fromDelta * itemWidth, toDelta * itemWidth, 0, 0);
        translateAnimation.setDuration(250);
        translateAnimation.setFillAfter(true);//当执行完动画后停留在执行完的状态上
        translateAnimation.setFillBefore(true);//启动动画时，就设置到开始位置
        
        translateAnimation.setAnimationListener(new AnimationListener() {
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

    // 保存二维码图片
    public String saveQrBitmap(Bitmap bitmap) {
        // Saves the bitmap as a PNG named after the store name in a folder under the pictures
        // directory, and returns its path. It returns null when external storage is not mounted or
        // writing fails. An existing file is reused and not rewritten.
        String file = null;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 创建保存二维码存储空间
            file = SystemUtil.getPicturesDirectory() + File.separator + "图库" + File.separator;
            
            imageDir = new File(file);
            if (!imageDir.exists() && !imageDir.isDirectory()) {
                imageDir.mkdir();
            }
                
            File imageFile = new File(file, userName + ".png");
            // 如果二维码已经存在不再重复保存
            if (imageFile.exists()) {
                file = imageFile.toString();
            } else {
                try {
                    FileOutputStream fileOS = new FileOutputStream(imageFile);
                    // 存储二维码图片
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOS);
                    fileOS.flush();
                    fileOS.close();

                    if (imageFile.exists()) {
                        file = imageFile.toString();
                    } else {
                        file = null;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    file = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    file = null;
                }
            }
        }
        return file;
    }

    // 分享
    public void shareText(String appname, String subject, String body, String picpath) {
        // Shares text, plus an image when picpath names an existing file. With no picpath the type
        // is text/plain; a picpath naming a missing file leaves the type unset. The chooser is
        // titled with appname.
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri qrBit;
        if (picpath != null && !picpath.equals("")) {
            File file = new File(picpath);
            if (file.exists() && file.isFile()) {
                intent.setType("image/jpg");

                qrBit = Uri.fromFile(file);
                intent.putExtra(Intent.EXTRA_STREAM, qrBit);
            }
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, appname));
    }

    /**
     * Handles replies to store, collection and goods refresh requests, each read from the
     * ApiResult under "result". Success broadcasts the matching refresh action, and failure shows
     * a toast.
     */
    private Handler resultHandler = new Handler() {

		@Override
    	public void handleMessage(Message msg) {

			super.handleMessage(msg);
			
			switch (msg.what) {

				case MSG_REFRESH_STORE :
		    		Bundle bundle3 = msg.getData();
		    		ApiResult result3 = (ApiResult) bundle3.getSerializable("result");
		    		
		    		if ( result3.isSuccess() ) {
		    			// 刷新店铺
				        final Intent intent = createStoreIntent();
		    			intent.setAction("cnt.action.refreshStore");
		    			getActivity().sendBroadcast(intent);
					} else {
		        		Toast.makeText(getActivity(), result3.getMessage(), Toast.LENGTH_SHORT).show();
					}
					break;
				
				case MSG_REFRESH_COLLECT :
		    		Bundle bundle2 = msg.getData();
		    		ApiResult result2 = (ApiResult) bundle2.getSerializable("result");
		    		
		    		if ( result2.isSuccess() ) {
			    		final Intent intent = createStoreIntent();
		    			intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshCollectGoods");
		    			getActivity().sendBroadcast(intent);
					} else {
		        		Toast.makeText(getActivity(), R.string.spsctbsbdqjcwllj, Toast.LENGTH_SHORT).show();
					}
					break;

				case MSG_REFRESH_GOODS :
		    		Bundle bundle1 = msg.getData();
		    		ApiResult result1 = (ApiResult) bundle1.getSerializable("result");
		    		
		    		if ( result1.isSuccess() ) {
		    			// A successful goods refresh marks the store as refreshed and clears the
		    			// failure flag that the refreshGoodsfailtwo broadcast sets.
		    			storeRefreshState = 1;
		    			goodsRefreshFailed = false;
		    			
			    		final Intent intent = createStoreIntent();
		    			intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoods");
		    			getActivity().sendBroadcast(intent);
					} else {
		        		Toast.makeText(getActivity(), R.string.spkzxxkrmtbsbdqjcwllj, Toast.LENGTH_SHORT).show();
					}
					break;

			}
    	}
    };
    
    /**
     * Opens the transition screen, finishes the host, then starts the target intent, so the target
     * is started last and lands on top.
     */
    public void startTransitionThen(final Intent intent) {
    	startActivity(new Intent(getActivity(), TransitionActivity.class));
    	finishHostActivity();
    	startActivity(intent);
    }

    /**
     * Overrides dispatchMessage rather than handleMessage, so every message goes through this
     * switch, and any Runnable posted to this handler is not run.
     */
    private Handler mainHandler = new Handler() {
		
		@Override
		public void dispatchMessage(Message msg) {
			
			switch (msg.what) {

			case MSG_TICK:
				onTick();
				break;

			case MSG_SIGN_STATUS:
	    		Bundle bundle1 = msg.getData();
	    		ApiResult result1 = (ApiResult) bundle1.getSerializable("result");
	    		
				if ( result1.isSuccess() ) {
					JSONObject json;
					try {
						json = result1.getJson().getJSONObject("datas");
						
						// An issign of 1 shows the signed image, and any other value shows the
						// sign image. A missing key leaves the button unchanged.
						if (!json.isNull("issign")) {
							if (json.getInt("issign") == 1) {
								signButton.setImageResource(R.drawable.store_sign_over);
							} else {
						        signButton.setImageResource(R.drawable.mall_sign);
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			case MSG_OWNER_INFO:
	            // Reads the owner and phone from the account data rather than from the message,
	            // then redraws them the same way initViews does.
	            String storeTel = AccountManager2.getInstance().getStoreTel();
	            ownerNumber = AccountManager2.getInstance().getStoreOwner();
	            if (!StringUtils2.isEmptyOrNull(ownerNumber)) {
	                ownerText.setText(getString(R.string.xx_haom) + ownerNumber);
	            } else {
	                ownerText.setText("");
	            }
	            ownerText.setVisibility(View.VISIBLE);

	            if (!StringUtils2.isEmptyOrNull(storeTel)) {
	                telText.setText(getString(R.string.fuwudianhuam) + storeTel);
	                telLayout.setTag(storeTel);
	                telLayout.setOnClickListener(new OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        callPhone((String) v.getTag());
	                    }
	                });
	                telLayout.setVisibility(View.VISIBLE);

	            } else {
	                telText.setText("");
	                telLayout.setVisibility(View.GONE);
	            }
				break;

			case MSG_NOTICE_FLIP:
				if (noticeList.size() > 1) {
					// 如果当前只有一个公告，不在继续发消息
					noticeIndex ++;

					// Keeps noticeIndex in step with the flipper, which holds at most three views.
					// With 5 notices the index runs 0, 1, 2, 0; with 2 notices it runs 0, 1, 0.
					if (noticeList.size() < 3) {
						noticeIndex = noticeIndex % noticeList.size();
					} else {
						noticeIndex = noticeIndex % 3;
					}

					noticeFlipper.setInAnimation(AnimationUtils.loadAnimation(appContext, R.anim.rushgoods_anim1));
					noticeFlipper.setOutAnimation(AnimationUtils.loadAnimation(appContext, R.anim.rushgoods_anim2));
					
					// 轮播下一条公告
					noticeFlipper.showNext();
					mainHandler.sendEmptyMessageDelayed(MSG_NOTICE_FLIP, 3000);
				}
				break;

    		case MSG_STORE_RESULT:
	    		Bundle bundle2 = msg.getData();
	    		ApiResult result2 = (ApiResult) bundle2.getSerializable("result");
	    		
	    		handleStoreResult(result2);
    			break;
				
			case MSG_STORE_DETAIL :
	    		Bundle bundle3 = msg.getData();
	    		ApiResult result3 = (ApiResult) bundle3.getSerializable("result");
				
				handleStoreDetail(result3);
				break;
			
			case MSG_STORE_ADS :
	    		Bundle bundle4 = msg.getData();
	    		ApiResult result4 = (ApiResult) bundle4.getSerializable("result");
	    		
	    		// After an ad click report, datas.type 2 registers the user as a scanned member of
	    		// the advertised store (reply MSG_STORE_DETAIL). Type 1 joins it (reply
	    		// MSG_STORE_RESULT). Any other type, or a parse failure, does nothing further.
	    		if ( result4.isSuccess() ) {
	    			JSONObject json = result4.getJson();
	    			int storetype = 0;
	    			try {
						JSONObject datas = json.getJSONObject("datas");
						storetype = datas.getInt("type");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (storetype == 2) {
						StoreMemberApi api = new StoreMemberApi (appContext, mainHandler, MSG_STORE_DETAIL, getStoreId());
						api.addScannedMember(storeIdText);
					} else if (storetype == 1) {
						StoreMemberApi api = new StoreMemberApi (appContext, mainHandler, MSG_STORE_RESULT, getStoreId());
						api.joinMallStore( storeIdText );
					}
				} else {
					Toast.makeText(appContext, result4.message, Toast.LENGTH_SHORT).show();
	    		}
	    		break;
	    		
    		case MSG_SYNC_SALES :
    			refreshEntryIcons();
    			break;

			default:
				break;
			}
		}
    };

	/**
	 * Switches to the store returned by a scan join. It takes the first entry of datas.store,
	 * saves it as the session and account store, closes the database helper and DB executor, and
	 * enters it. It returns false when the reply failed or held no store; an empty array throws
	 * inside the try block and also ends in false.
	 */
	public boolean handleStoreDetail(ApiResult result) {

		if ( result.isSuccess() ) {
			StoreBean bean = null;

			JSONObject json = result.getJson();
			try {
				if (!json.isNull("datas")) {
					JSONObject datajson = json.getJSONObject("datas");
					
					if (!datajson.isNull("store")) {

						// 获得店铺集合信息
				    	JSONArray storearray = datajson.getJSONArray("store");
				    	
			    		JSONObject storejson = (JSONObject) storearray.get(0);
			    		bean = new StoreBean( storejson );
			    		
			    	    if (!storejson.isNull("store_yz")) {
			    	    	// 申请状态
			    	    	storejson.getInt("store_yz");
			    	    }
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (bean == null) {
				return false;
			}
	                
            String storeid = String.valueOf(bean.storeId);
            
            // 设置当前店铺id
            UserSession session = UserSession.getInstance();
            session.setStoreId(storeid);
            session.save();
            
			AccountManager2.getInstance().saveStoreInfo(bean);
			
			DatabaseHelper.closeInstance();
			DbManager.getInstance().shutdownExecutor();
	        
	        // 转跳到店铺主界面
			enterStore( storeid );
			    		
		    return true;
		} else {
            Toast.makeText(appContext, result.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
		return false;
	}
	
	/**
	 * Same switch as handleStoreDetail for a join reply, except that store_yz 1 opens the
	 * waiting-for-approval screen with the store and owner names and returns true without changing
	 * the session.
	 */
	public boolean handleStoreResult(ApiResult result) {

		if ( result.isSuccess() ) {
			StoreBean bean = null;
			int retstate = 0;		//返回状态

			JSONObject json = result.getJson();
			try {
				if (!json.isNull("datas")) {
					JSONObject datajson = json.getJSONObject("datas");
					
					if (!datajson.isNull("store")) {

						// 获得店铺集合信息
				    	JSONArray storearray = datajson.getJSONArray("store");
				    	
			    		JSONObject storejson = (JSONObject) storearray.get(0);
			    		bean = new StoreBean( storejson );
			    		
			    	    if (!storejson.isNull("store_yz")) {
			    	    	// 申请状态
			    	    	retstate = storejson.getInt("store_yz");
			    	    }
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (bean == null) {
				return false;
			}

    	    if (retstate == 1) {
    	    	// 跳转到等待开通界面
    	        Intent intent = createStoreIntentOf( String.valueOf(bean.storeId) );
    	        intent.putExtra("storeName", bean.storeName);  // 商城名称
    	        intent.putExtra("storeower", bean.memberName);  // 商城老板名称
    	        intent.setClass(appContext, StoreConfirmActivity.class);
				startActivity(intent);
	    			
    	    	return true;
    	    }
	                
            String storeid = String.valueOf(bean.storeId);
            
            // 设置当前店铺id
            UserSession session = UserSession.getInstance();
            session.setStoreId(storeid);
            session.save();
            
			AccountManager2.getInstance().saveStoreInfo(bean);
			
			DatabaseHelper.closeInstance();
			DbManager.getInstance().shutdownExecutor();
	        
	        // 转跳到店铺主界面
			enterStore( storeid );
			    		
		    return true;
		} else {
            Toast.makeText(appContext, result.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
		return false;
	}
}
