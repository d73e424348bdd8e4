/*
 * Process-wide Android application object that prepares shared singletons, image loading options,
 * the Tencent IM SDK and device push channels, and tracks open activities. onCreate gives many
 * stores and helpers the application context, starts the upload service and begins binding the IM
 * service, whose binder lands in the static imService once the connection comes up.
 * initOnFirstLaunch sets the app locale once per process. Once the isFirstAgreement preference
 * reads false, it also initialises TIM, analytics and the map SDK. initTIM logs in through
 * loginIm, whose success callback registers the device's push channel. Outgoing chat goes through
 * the bound IM service when imService is set, otherwise through a TIM one-to-one conversation
 * whose result is written back through the service or the message table.
 */
package com.obnovia.xunxin.cnt.qqcg;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.LocaleList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import app.config.AppConfig;
import app.bean.SellerBean;
import app.bean.StoreBean;
import app.store.dao.SellerDao;
import app.store.db.DbManager;
import app.session.StoreInfo;
import app.session.AccountManager2;
import app.session.SupplierInfoStore;
import app.session.TimedCache;
import app.net.FileTransferManager;
import app.net.HttpRequestThread;
import app.util.CommonUtil;
import app.util.FileLogger;
import app.util.NetworkUtils;
import app.util.StringUtils2;
import app.util.SystemUtil;

import com.baidu.mapapi.SDKInitializer;
import com.example.statisticslib.DataCollection;
import com.heytap.msp.push.HeytapPushManager;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.push.HmsMessaging;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.imsdk.TIMOfflinePushListener;
import com.tencent.imsdk.TIMOfflinePushNotification;
import com.tencent.imsdk.TIMOfflinePushSettings;
import com.tencent.imsdk.TIMOfflinePushToken;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMMessageReceipt;
import com.tencent.imsdk.ext.message.TIMMessageReceiptListener;
import com.tencent.imsdk.ext.message.TIMUserConfigMsgExt;
import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;
import com.tencent.qalsdk.sdk.MsfSdkUtils;
import com.umeng.commonsdk.UMConfigure;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;
import com.obnovia.lib.xxcnt.service.FeatureFlags;
import com.obnovia.lib.xxcnt.service.MessageCenterService;
import com.obnovia.srv.cntim.BroadcastBean;
import com.obnovia.srv.cntim.ChatMessage;
import com.obnovia.srv.cntim.WimService;
import com.obnovia.srv.cntim.constants.IMConstants;
import com.obnovia.srv.cntim.dao.ChatDatabase;
import com.obnovia.srv.cntim.dao.MessageDao;
import com.obnovia.srv.cntim.data.DatabaseHelper;
import com.obnovia.srv.cntim.extension.MsgExtension;
import com.obnovia.srv.cntim.preference.CashPreferences;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.activity.ChainStoreListActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.MainActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.MainBaseStoreActivity;
import com.obnovia.xunxin.cnt.qqcg.util.AddressPreference;
import com.obnovia.xunxin.cnt.qqcg.util.DecimalUtil;
import com.obnovia.xunxin.cnt.qqcg.util.OPPOPushImpl;
import com.obnovia.xunxin.service.UploadService;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.packet.Message;

public class XunXinApplication extends Application {

    public static final String logTag = XunXinApplication.class.getSimpleName();

    /**
     * Built on the first getGoodsOptions call and then shared by every later caller, unlike most
     * getters below, which build a new options object on each call.
     */
    private static DisplayImageOptions goodsOptions;
    public static final String appBrand = "yaxim";

    public static final String phoneKey = "phone";
    /**
     * Static so the static helpers below can reach it. imConnection sets it when the binding comes
     * up and clears it when the service disconnects. A null value sends sendMessage down its TIM
     * path and makes getImService start a new bind.
     */
    protected static WimService imService;
    /**
     * Activities registered through addActivity. A LinkedList accepts duplicates, so an activity
     * added twice needs two removeActivity calls. finishActivitiesExcept empties the list.
     */
    public List<Activity> activityStack = new LinkedList<>();
    /**
     * Activities to be closed as a group by finishPendingActivities, which also drops each one
     * from activityStack. finishActivitiesExcept clears this list too.
     */
    public List<Activity> pendingActivities = new LinkedList<>();
    public static int unreadCount = 0;

    /**
     * Assigned in onCreate. sendBroadcast and sendStoredMessage check it for null before touching
     * the IM service, and runSyncAction passes it as the context for its network check.
     */
    private static XunXinApplication instance;
    /**
     * One-slot cache for getRoundedOptions: the options object and the corner radius it was built
     * with. A call with a different radius replaces both.
     */
    private static DisplayImageOptions roundedOptions;
    private static int roundedRadius;
    public static float fontScale = 0f;
    public static int activeCount = 0;
    public static boolean pushReady = false;
    public static boolean reloadStorePage = false;
    public static boolean isEmulator = false;
    /**
     * Unread badge counts keyed by role type string. setBadgeCount overwrites an entry,
     * getBadgeCount reads 0 for a missing key, and clearBadgeCounts empties the map. setBadgeCount
     * recreates the map if it is null.
     */
    private static HashMap<String, Integer> unreadMessages = new HashMap<>();
    /**
     * Set by initTIM from the result of TIMManager.init. While it is true, each call to
     * initOnFirstLaunch after its SDK phase has run calls initTIM again.
     */
    public static boolean imInitFailed = false;
    public static String cachedLanguage;
    /**
     * Each flag below guards a step that runs once per process: the locale and image loader setup,
     * the SDK setup after the agreement, the sync service start, and adding the TIM message
     * listener. As instance fields they start false in each new process.
     */
    private boolean isLanguageSet = false;
    private boolean isSdkInitialized = false;
    private boolean isSyncStarted = false;
    private boolean isMessageListenerAdded = false;
    public static StoreBean savedStoreInfo;
    /**
     * Returns the application stored by onCreate for callers that run after that point.
     */
    public static XunXinApplication getInstance() {
        if (instance == null)
            instance = new XunXinApplication();
        return instance;
    }

    /**
     * LIFO loads the most recently requested image first, which suits scrolling lists where older
     * requests have gone off screen. Four threads at the highest priority decode in parallel.
     */
    private void initImageLoader() {
        ImageLoaderConfiguration config;
        config = new ImageLoaderConfiguration.Builder(this).threadPriority(Thread.MAX_PRIORITY).threadPoolSize(4)
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        // ImageLoader has to be initialised before any display call that uses the option sets
        // below. initOnFirstLaunch calls this inside its isLanguageSet guard, so it runs once per
        // process.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Shared settings of most option sets in this class. IN_SAMPLE_INT lets the decoder shrink a
     * large image by a whole-number sample size to fit its view. RGB_565 stores two bytes per
     * pixel instead of the four of ARGB_8888. considerExifParams rotates photos by their EXIF
     * orientation. This set shows the advertise drawable for an empty URI or a failed load, and
     * nothing while loading.
     */
    public static DisplayImageOptions getAdvertiseOptions() {
        return new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.advertise_normal)
                .showImageOnFail(R.drawable.advertise_normal).cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Memory cache only, with no disk cache, so the image is fetched again once the bitmap is
     * evicted or the process restarts. The same background drawable covers loading, empty URI and
     * failure.
     */
    public static DisplayImageOptions getHomeBackgroundOptions() {
        return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.home_img_bg)
                .showImageForEmptyUri(R.drawable.home_img_bg).showImageOnFail(R.drawable.home_img_bg).cacheInMemory(true)
                .considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Lazy single instance. Its settings match getGoodsPlainOptions, which builds a new object on
     * each call instead.
     */
    public static DisplayImageOptions getGoodsOptions() {
        if (goodsOptions == null) {
            goodsOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.commom_goods)
                    .showImageOnFail(R.drawable.commom_goods).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        return goodsOptions;
    }

    /**
     * The 100 ms delayBeforeLoading holds each load back briefly before its task starts.
     */
    public static DisplayImageOptions getNoticeOptions() {
        return new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_noticee)
                .showImageOnFail(R.drawable.default_noticee).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).delayBeforeLoading(100)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Shows the empty-photo drawable for an empty URI or a failure, caches in memory and on disk,
     * and does no rounding. getEmptyPhotoOptions is the rounded, disk-only variant.
     */
    public static DisplayImageOptions getEmptyPhotoCacheOptions() {
        return new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * RoundedBitmapDisplayer draws the corners with a 10 px radius. The goods drawable covers an
     * empty URI and a failure.
     */
    public static DisplayImageOptions getGoodsRoundOptions() {
        return new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.commom_goods)
                .showImageOnFail(R.drawable.commom_goods).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(10)).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Like getGoodsRoundOptions with a 16 px radius, but without disk cache, so the image is
     * downloaded again once it leaves memory.
     */
    public static DisplayImageOptions getGoodsRound16Options() {
        return new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.commom_goods)
                .showImageOnFail(R.drawable.commom_goods).cacheInMemory(true)
                .considerExifParams(true).displayer(new RoundedBitmapDisplayer(16))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * 5 px corner variant of the goods options, cached in memory and on disk.
     */
    public static DisplayImageOptions getGoodsRound5Options() {
        return new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.commom_goods)
                .showImageOnFail(R.drawable.commom_goods).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(5)).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Sets no placeholder for loading, empty URI or failure. Only caching, EXIF rotation, sampling
     * and RGB_565 apply.
     */
    public static DisplayImageOptions getPlainOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Staggers loads by position: the delay is i times 300 ms, so i = 0 loads at once and i = 3
     * waits 900 ms. The home background drawable covers loading, empty URI and failure.
     */
    public static DisplayImageOptions getDelayedOptions(int i) {
        return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.home_img_bg)
                .showImageForEmptyUri(R.drawable.home_img_bg).showImageOnFail(R.drawable.home_img_bg)
                .cacheInMemory(true).delayBeforeLoading(i * 300).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Fixed 500 ms delay, with the home background drawable for loading, empty URI and failure.
     */
    public static DisplayImageOptions getDelayedHomeOptions() {
        return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.home_img_bg)
                .showImageForEmptyUri(R.drawable.home_img_bg).showImageOnFail(R.drawable.home_img_bg)
                .cacheInMemory(true).delayBeforeLoading(500).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Shows the goods drawable during loading as well as for an empty URI or failure, and waits
     * 100 ms before loading.
     */
    public static DisplayImageOptions getDelayedGoodsOptions() {
        return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.commom_goods)
                .showImageForEmptyUri(R.drawable.commom_goods).showImageOnFail(R.drawable.commom_goods)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).delayBeforeLoading(100)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Same settings as the cached getGoodsOptions, returned as a fresh object on each call.
     */
    public static DisplayImageOptions getGoodsPlainOptions() {
        return new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.commom_goods)
                .showImageOnFail(R.drawable.commom_goods).cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }


    /**
     * 95 px corner radius, with the empty-store drawable for loading, empty URI and failure.
     */
    public static DisplayImageOptions getStoreOptions() {
        return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.empty_store)
                .showImageForEmptyUri(R.drawable.empty_store).showImageOnFail(R.drawable.empty_store)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(95)).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Memory cache is off here and in the member option sets that follow, so each display decodes
     * again from the disk cache. Avatars get a 125 px corner radius, and the default avatar shows
     * for an empty URI or a failure.
     */
    public static DisplayImageOptions getAvatarOptions() {
        return new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.personal_default_avatar)
                .showImageOnFail(R.drawable.personal_default_avatar)
                .cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(125))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Chat member drawable for an empty URI or failure, disk cache only, no rounding.
     */
    public static DisplayImageOptions getChatMemberOptions() {
        return new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.chat_member)
                .showImageOnFail(R.drawable.chat_member)
                .cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Same as getChatMemberOptions, with corners rounded by 10 px.
     */
    public static DisplayImageOptions getChatMemberRoundOptions() {
        return new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.chat_member)
                .showImageOnFail(R.drawable.chat_member)
                .cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(10))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * The seller member icon shows while loading, for an empty URI and on failure. Corners are 10
     * px and caching is on disk only.
     */
    public static DisplayImageOptions getMemberIconOptions() {
        return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.seller_member_icon)
                .showImageForEmptyUri(R.drawable.seller_member_icon)
                .showImageOnFail(R.drawable.seller_member_icon)
                .cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(10))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Detail member icon for an empty URI or failure, with a 95 px radius and disk cache only.
     */
    public static DisplayImageOptions getDetailMemberOptions() {
        return new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.detail_member_icon)
                .showImageOnFail(R.drawable.detail_member_icon)
                .cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(95))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Reuses the cached options while the radius matches. Calls with 8, 8 and then 12 build, reuse
     * and then rebuild. Alternating between two radii rebuilds on every call, and each caller gets
     * the object for its own radius at that moment.
     */
    public static DisplayImageOptions getRoundedOptions(int i) {
        if (roundedOptions == null || roundedRadius != i) {
            roundedRadius = i;
            roundedOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.solid_white_r5)
                    .showImageForEmptyUri(R.drawable.solid_white_r5)
                    .showImageOnFail(R.drawable.solid_white_r5)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(i))
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        return roundedOptions;
    }

    /**
     * 15 px corners and disk cache only, with no placeholders at all.
     */
    public static DisplayImageOptions getRound15Options() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(15))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * 8 px corners. Only a failed load shows the empty-store drawable; no placeholder is set for
     * loading or an empty URI.
     */
    public static DisplayImageOptions getSmallRoundOptions() {
        return new DisplayImageOptions.Builder().showImageOnFail(R.drawable.empty_store)
                .cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(8))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Disk-only variant of getEmptyPhotoCacheOptions with 5 px corners.
     */
    public static DisplayImageOptions getEmptyPhotoOptions() {
        return new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo)
                .cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(5))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Loads the native libraries and opens a file appender for the Mars Xlog logger. c++_shared is
     * loaded before marsxlog so the shared C++ runtime is already in the process when marsxlog
     * loads.
     */
    private void initXlog() {
        System.loadLibrary("c++_shared");
        System.loadLibrary("marsxlog");
        // Log files go to a public external storage directory named xlog.
        String logPath = Environment.getExternalStoragePublicDirectory("xlog").getAbsolutePath();
        String cachePath = getFilesDir()+"/xlog_cache";

        Xlog xlog = new Xlog();
        Log.setLogImp(xlog);
        // Console output is turned off, so Log calls through this logger go to the file appender
        // and not to logcat.
        Log.setConsoleLogOpen(false);
        // The name passed here is the prefix of the log files written under logPath.
        Log.appenderOpen(2,
                1,
                "",
                logPath,
                "xunxincnt_qqcg_android",
                0
        );
    }

    /**
     * Binding is asynchronous. imService stays null until onServiceConnected runs, so the caller
     * gets no binder from this call.
     */
    private void bindImService() {
        Intent i = new Intent("com.obnovia.xunxin.cnt.qqcg.intent.action.im");
        // Setting the package makes the action intent explicit. From Android 5.0, bindService
        // throws for implicit service intents.
        i.setPackage(getPackageName());
        // BIND_AUTO_CREATE creates the service if it is not running and keeps it alive while this
        // binding lasts.
        bindService(i, imConnection, BIND_AUTO_CREATE);
    }

    private ServiceConnection imConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            FileLogger.debugWithTag("BaseActivity", "onServiceConnected");
            // asInterface wraps the binder in the AIDL proxy, or returns the local object when the
            // service runs in the same process.
            imService = WimService.WimServiceStub.asInterface(service);
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Called when the service's process goes away. The next getImService call starts a new
            // bind.
            imService = null;
        }
    };



    /**
     * Drops every role's count, so getBadgeCount returns 0 until counts are set again.
     */
    public static void clearBadgeCounts() {
        if (unreadMessages != null) {
            unreadMessages.clear();
        }
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
        FileLogger.error(activity.getClass() + " is add");
    }

    /**
     * The locale is applied to the base context before it is attached, so resources read through
     * this application use the chosen language. MultiDex.install runs here, ahead of onCreate, so
     * classes in secondary dex files can load on devices without native multidex.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(CommonUtil.applyAppLocale(base));
        MultiDex.install(this);
    }

    public void addPendingActivity(Activity activity) {
        pendingActivities.add(activity);
    }

    /**
     * LinkedList.remove drops only the first occurrence, so an activity that was added twice stays
     * in the list once.
     */
    public void removeActivity(Activity activity) {
        if (activityStack.contains(activity)) {
            activityStack.remove(activity);
            FileLogger.error(activity.getClass() + " is remove");
        }
    }

    /**
     * Returns the current binder, which may be null. When it is null, this call only starts a
     * bind, and the binder is returned by a later call after onServiceConnected has run.
     */
    public WimService getImService() {
        if (imService == null)
            bindImService();
        return imService;
    }

    /**
     * Closes the pending activities, then returns the visible main screen to its home tab. Channel
     * type 2 with store type 0 or below selects MainBaseStoreActivity, for example channel 2 and
     * store type 0. Channel 2 with store type 1, or any other channel, goes to MainActivity.
     * Nothing happens if the chosen activity has no live instance.
     */
    public void refreshMainScreen() {

        getInstance().finishPendingActivities();

        if ((AccountManager2.getInstance().getChannelType() == 2 && AccountManager2.getInstance().getStoreType() <= 0)) {
            if (MainBaseStoreActivity.getInstance() != null)
                MainBaseStoreActivity.getInstance().selectHomeTab();
        } else {
            if (MainActivity.getInstance() != null)
                MainActivity.getInstance().switchToHomeTab();
        }
    }

    /**
     * Runs in two guarded phases. The locale phase runs once per process whatever the agreement
     * state. The SDK phase runs once, and only after the isFirstAgreement preference has been
     * stored as false; until then every call skips it. After the SDK phase has run, each call
     * retries a failed TIM init while imInitFailed stays true.
     */
    public void initOnFirstLaunch() {
        SharedPreferences preferences = getSharedPreferences("first_pref",
                Context.MODE_PRIVATE);
        boolean isFirstAgreement = preferences.getBoolean(
                "isFirstAgreement", true);
        if (!isLanguageSet) {
            AppConfig.reportVersion();

            initImageLoader();

            FileTransferManager.getInstance().initialize(this, IMConstants.uploadUrl, "qqcg");

            SharedPreferences mSharedPreferences = this.getSharedPreferences("language", Activity.MODE_PRIVATE);
            // From Android 7.0 the first entry of the user's locale list is used. Older versions
            // have a single default locale.
            Locale defaultLocale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? LocaleList.getDefault().get(0) : Locale.getDefault();
            // Locale.toString joins its parts with underscores, so the first piece is the language
            // code: zh_CN_#Hans gives zh, and en_US gives en.
            String[] arrays = defaultLocale.toString().split("_");
            try{
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString("def_lang", arrays[0]);
                // commit writes synchronously, so the default language is stored before it is read
                // back below.
                editor.commit();
            }catch(Exception e){
                e.printStackTrace();
            }
            // A language the user picked, stored under lang, takes priority over the system
            // default saved as def_lang.
            String systemLang = mSharedPreferences.getString("lang", "");
            Locale locale;
            if (!StringUtils2.isEmptyOrNull(systemLang)) {
                // forLanguageTag expects BCP 47 hyphens, so zh_CN becomes zh-CN. With the
                // underscore the string would not parse into a language and a region.
                locale = Locale.forLanguageTag(systemLang.replace('_', '-'));
            } else {
                locale = Locale.forLanguageTag(mSharedPreferences.getString("def_lang", "").replace('_', '-'));
            }
            Resources resources = this.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            // setLocale was added in API 17. Older versions assign the public locale field and
            // push it with updateConfiguration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(locale);
                this.createConfigurationContext(config);
            } else {
                config.locale = locale;
                resources.updateConfiguration(config, dm);
            }

            isLanguageSet = true;
        }

        if (!isSdkInitialized && !isFirstAgreement) {
            // The flag is set before the work starts, so a later call does not repeat the setup.
            isSdkInitialized = true;

            initTIM();

            // Full analytics init, following the preInit call made in onCreate. It runs only once
            // the agreement preference is false.
            UMConfigure.init(getApplicationContext(), "YOUR_UMENG_APPKEY", "um", UMConfigure.DEVICE_TYPE_PHONE, "");

            SDKInitializer.initialize(this);

            //初始化录音
            String audioDirPath = SystemUtil.getPicturesDirectory() + File.separator + "qqcg";
            // The voice recording directory is qqcg/voice under the pictures directory. mkdirs
            // also creates missing parent directories, and its result is not checked.
            File audioDir = new File(audioDirPath + File.separator +"voice");
            if(!audioDir.exists()){
                audioDir.mkdirs();
            }

        } else if (imInitFailed) {
            // Retry path for a TIM init that failed on an earlier call.
            initTIM();
        }

    }

    /**
     * Initialises the TIM SDK and logs in on success. It then sets the user configuration with
     * status, connection and read-receipt listeners. The offline push listener is set in the main
     * process only. The message listener is added once per process, even when this runs again
     * after a failed init.
     */
    public void initTIM() {
        TIMSdkConfig config = new TIMSdkConfig(AppConfig.tencentSdkAppId)
                .setAccoutType(AppConfig.pushAppId)
                .enableCrashReport(false)
                .enableLogPrint(false);
        // init returns false on failure. The flag set below lets initOnFirstLaunch retry.
        boolean ret = TIMManager.getInstance().init(this, config);
        if (ret) {
            android.util.Log.i("XunXinApplication", "init success");
            imInitFailed = false;
            // Login starts right after a successful init. loginIm returns early while the
            // agreement preference is still true, and does nothing if a user is already logged in.
            getInstance().loginIm();
            android.util.Log.e("XunXinApplication", "init success" + TIMManager.getInstance().getVersion());
        } else {
            android.util.Log.i("XunXinApplication", "init fail");
            imInitFailed = true;

        }
        // Status events become app broadcasts, so the code that handles logout and re-login
        // listens for these actions rather than for the SDK.
        TIMUserConfig userConfig = new TIMUserConfig();
//设置用户状态变更事件监听器
        userConfig.setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                android.util.Log.d("MainActivity", "receive force offline message");
                // The SDK reports that this session was forced offline, and the logout action is
                // broadcast to receivers in the app.
                Intent intent = new Intent("com.obnovia.xunxin.cnt.qqcg.intent.action.logout");
                sendBroadcast(intent);
            }

            @Override
            public void onUserSigExpired() {
                //票据过期，需要重新登录
                android.util.Log.d("MainActivity", "SigExpired message");
                // The user signature has expired, so the session needs a new login. A separate
                // broadcast action reports this.
                Intent intent = new Intent("com.obnovia.xunxin.biz.qqcg.intent.broadcastsigexpired");
                sendBroadcast(intent);
            }
        }).setConnectionListener(
                new TIMConnListener() {
                    // Connection events are only logged.
                    @Override
                    public void onConnected() {
                        android.util.Log.i("XunXinApplication", "onConnected");
                    }

                    @Override
                    public void onDisconnected(int code, String desc) {
                        android.util.Log.i("XunXinApplication", "onDisconnected");
                    }

                    @Override
                    public void onWifiNeedAuth(String name) {
                        android.util.Log.i("XunXinApplication", "onWifiNeedAuth");
                    }
                }
        );
//基于用户配置开启消息已读回执
        TIMUserConfigMsgExt configMsgExt = new TIMUserConfigMsgExt(userConfig);
        // Read receipts are switched on in the user config, which the receipt listener below
        // depends on.
        configMsgExt.enableReadReceipt(true);
        // Only the first receipt in the list is handled. Every stored message with that peer is
        // set to status 2. notifyConversationChanged is called only if the last of those updates returned true.
        configMsgExt.setMessageReceiptListener(new TIMMessageReceiptListener() {
            @Override
            public void onRecvReceipt(List<TIMMessageReceipt> list) {
//处理已读回执
                TIMMessageReceipt message = list.get(0);
                // The conversation peer is the JID used to look up the stored messages.
                String peer = message.getConversation().getPeer();
                List<ChatMessage> messages = MessageDao.getInstance().getMessagesByJid(peer);
                boolean flag = false;
                for (int i = 0; i < messages.size(); i++) {
                    flag = MessageDao.getInstance().updateStatusByPid(messages.get(i).getPacketId(), 2);
                }
                // Without a bound service, the stored statuses still change but no conversation
                // change is announced.
                if (messages.size() > 0 && flag && imService != null) {
                    try {
                        imService.notifyConversationChanged(peer);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The wrapped config carries the receipt settings together with the listeners set on
        // userConfig.
        TIMManager.getInstance().setUserConfig(configMsgExt);

        // Application code runs in every process of the app, so the offline push listener is set
        // only when this is the main process.
        if (MsfSdkUtils.isMainProcess(this)) {
            android.util.Log.d("MyApplication", "main process");
//设置离线推送监听
            TIMManager.getInstance().setOfflinePushListener(new TIMOfflinePushListener() {
                @Override
                public void handleNotification(TIMOfflinePushNotification notification) {
                    android.util.Log.d("MyApplication", "recv offline push");
                    // The SDK builds and posts the notification itself, with the app logo as its
                    // icon.
                    notification.doNotify(getApplicationContext(), R.drawable.logo);
                }
            });
        }

        // initTIM can run again after a failed init. Without this guard a second listener would be
        // added, and each incoming text would be handled twice.
        if (!isMessageListenerAdded) {
        isMessageListenerAdded = true;
        TIMManager.getInstance().addMessageListener(new TIMMessageListener() {
            @Override
            public boolean onNewMessages(List<TIMMessage> list) {
                android.util.Log.i("XunXinApplication", "new message");
                // Every element of every message is inspected. Only text elements are forwarded,
                // since their text is the JSON packet the IM service parses.
                for (TIMMessage message : list) {
                    for (int i = 0; i < message.getElementCount(); i++) {
                        TIMElem elem = message.getElement(i);
                        TIMElemType type = elem.getType();

                        if (type == TIMElemType.Text) {
                            TIMTextElem textElem = (TIMTextElem) elem;
                            String text = textElem.getText();
                            try {
                                // With no bound service, getImService returns null and the call
                                // fails inside the try, so the element is only logged and dropped.
                                getImService().handleJsonPacket(text);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        android.util.Log.d("XunXinApplication", "elem type: " + type.name());
                    }
                }
                return true;
            }
        });
        }

    }

    /**
     * Picks a single push channel for the device. The first matching branch wins, in this order:
     * Xiaomi, Huawei, Meizu, vivo, devices that support Heytap push, then Honor. Manufacturer
     * names are lowercased with Locale.ENGLISH so matching does not depend on the device language.
     * A device that matches none of the branches registers no push channel.
     */
    public void registerPush() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.toLowerCase(Locale.ENGLISH).contains("xiaomi")) {
            MiPushClient.registerPush(this, AppConfig.xiaomiPushAppId, AppConfig.xiaomiPushAppKey);
        } else if (manufacturer.toLowerCase(Locale.ENGLISH).contains("huawei")) {
            // turnOnPush completes asynchronously, and its result is only logged.
            HmsMessaging.getInstance(this).turnOnPush().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        android.util.Log.i("XunXinApplication", "huawei turnOnPush Complete");
                    } else {
                        android.util.Log.e("XunXinApplication", "huawei turnOnPush failed: ret="+task.getException().getMessage());
                    }
                }
            });
            // getToken blocks, so it runs on a new thread instead of the calling thread. Any
            // failure is logged and no token is registered.
            new Thread() {
                @Override
                public void run() {
                    try {
                        String appId = "YOUR_HMS_APP_ID";
                        String pushScope = "HCM";
                        String token = HmsInstanceId.getInstance(XunXinApplication.this)
                                .getToken(appId, pushScope);
                        android.util.Log.i("XunXinApplication","get token success");
                        if(!TextUtils.isEmpty(token)) {
                            // The token is registered with TIM under the business ID configured
                            // for this channel. An empty token is not registered.
                            TIMOfflinePushToken param = new TIMOfflinePushToken(AppConfig.huaweiPushBusinessId, token);
                            TIMManager.getInstance().setOfflinePushToken(param, null);
                        }
                    } catch (Exception e) {
                        android.util.Log.e("XunXinApplication", "get token failed, " + e);
                    }
                }
            }.start();
        } else if (MzSystemUtils.isBrandMeizu(this)) {
            PushManager.register(this, AppConfig.meizuPushAppId, AppConfig.meizuPushAppKey);
        } else if (manufacturer.toLowerCase(Locale.ENGLISH).contains("vivo")) {
            try {
                // The config marks the privacy statement as agreed. initialize can throw
                // VivoPushException, which is shown in a toast and printed. Push is turned on
                // afterwards either way.
                PushConfig config = new PushConfig.Builder()
                        .agreePrivacyStatement(true)
                        .build();
                PushClient.getInstance(this).initialize(config);
            } catch (VivoPushException e) {
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
            PushClient.getInstance(getApplicationContext()).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int i) {
                    // The registration ID is queried whenever the push state changes, whatever
                    // state code arrives.
                    PushClient.getInstance(getApplicationContext()).getRegId(new IPushQueryActionListener() {
                        @Override
                        public void onSuccess(String s) {
                            if(!TextUtils.isEmpty(s)) {
                                // A non-empty registration ID is registered with TIM. Both the TIM
                                // result and a failed query are ignored.
                                TIMOfflinePushToken param = new TIMOfflinePushToken(AppConfig.imServiceNotifyId, s);
                                TIMManager.getInstance().setOfflinePushToken(param, new TIMCallBack() {
                                    @Override
                                    public void onError(int i, String s) {

                                    }

                                    @Override
                                    public void onSuccess() {

                                    }
                                });
                            }
                        }

                        @Override
                        public void onFail(Integer integer) {

                        }
                    });
                }
            });
        } else if (HeytapPushManager.isSupportPush(this)) {
            OPPOPushImpl oppoPush = new OPPOPushImpl();
            // HeytapPushManager.init comes before register, and OPPOPushImpl receives the
            // registration callbacks.
            HeytapPushManager.init(this, false);
            // 注册接口
            HeytapPushManager.register(this, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET", oppoPush);
        } else if (HonorPushClient.getInstance().checkSupportHonorPush(getApplicationContext())) {
            // The Honor client is initialised first, then the token is requested asynchronously. A
            // non-empty token is registered with TIM, and failures are ignored.
            HonorPushClient.getInstance().init(getApplicationContext(), true);
            HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
                @Override
                public void onSuccess(String pushToken) {
                    if(!TextUtils.isEmpty(pushToken)) {
                        TIMOfflinePushToken param = new TIMOfflinePushToken(AppConfig.honorPushBusinessId, pushToken);
                        TIMManager.getInstance().setOfflinePushToken(param, null);
                    }
                }

                @Override
                public void onFailure(int i, String s) {

                }
            });
        }

    }

    /**
     * Kept so onTerminate stops the same service that onCreate started.
     */
    Intent uploadIntent;
    private Intent syncIntent;

    /**
     * Logging is set up first, and the context setters run before the upload service starts and
     * the IM binding begins. instance is assigned only after DataCollection init.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        initXlog();

        initServices();

        DataCollection.getInstance().init("Android", getApplicationContext(),"0");

        instance = this;

        AppConfig.setAppContext(this);
        ShopCartManager.setContext(this);
        DecimalUtil.initContext(this);
        TimedCache.setContext(this);
        DbManager.setContext(this);
        DatabaseHelper.setContext(this);
        CashPreferences.setContext(this);
        UserSession.init(this);
        AddressPreference.initContext(this);
        FeatureFlags.init(this);
        AccountManager2.setContext(this);
        StoreInfo.setContext(this);
        SupplierInfoStore.setContext(this);
        HttpRequestThread.init(this);
        ChatDatabase.init(this);

        // From Android 8.0, starting a service while the app is in the background throws
        // IllegalStateException. Any exception here is ignored, and the upload service is then not
        // running.
        try {
            uploadIntent = new Intent(this, UploadService.class);
            startService(uploadIntent);
        } catch (Exception e) {

        }

        // Begins binding early so the binder can arrive before the first send. The returned value
        // is not used here.
        getImService();
        // preInit only prepares the analytics SDK. The full init waits for the agreement in
        // initOnFirstLaunch.
        UMConfigure.preInit(getApplicationContext(), "YOUR_UMENG_APPKEY", "um");

    }

    private void initServices(){
    }

    /**
     * Android calls onTerminate only in emulated process environments, not on production devices,
     * so this cleanup cannot be relied on.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        stopService(uploadIntent);
        stopSync();
    }

    /**
     * Finishes every tracked activity whose exact class differs from exceptClass, so a subclass of
     * exceptClass is still finished. For the three main screens it also calls their static exit
     * hooks. Both lists are then cleared, so the kept activity is no longer tracked, and the image
     * memory cache is emptied. Any exception is printed and ends the loop.
     */
    public void finishActivitiesExcept(Class<?> exceptClass) {
        try {
            for (Activity activity : activityStack) {
                if (activity != null && activity.getClass() != exceptClass) {
                    activity.finish();
                    FileLogger.error(activity.getClass() + " is finish");
                    if (activity.getClass() == MainActivity.class)
                        MainActivity.exitApp();
                    else if (activity.getClass() == MainBaseStoreActivity.class) {
                        MainBaseStoreActivity.exitApp();
                    } else if (activity.getClass() == ChainStoreListActivity.class) {
                        ChainStoreListActivity.finishInstance();
                    }
                }
            }
            activityStack.clear();
            pendingActivities.clear();
            ImageLoader.getInstance().clearMemoryCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each pending activity is taken out of activityStack before it is finished, so a later
     * finishActivitiesExcept does not finish it again. The pending list is then cleared.
     */
    public void finishPendingActivities() {
        try {
            for (Activity activity : pendingActivities) {
                if (activity != null) {
                    removeActivity(activity);
                    activity.finish();
                }
            }
            pendingActivities.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removePendingActivity(Activity activity) {
        if (pendingActivities.contains(activity)) {
            pendingActivities.remove(activity);
        }
    }

    /**
     * isSyncStarted is set only after startService returns. An exception leaves it false, so the
     * next call tries again. The IM service is bound as part of starting sync.
     */
    public void startSync() {
        if (!isSyncStarted) {
            try {
                bindImService();
                Intent i = new Intent("com.obnovia.xunxin.cnt.qqcg.intent.action.synchdata");
                i.setPackage(getPackageName());
                startService(i);
                isSyncStarted = true;
            } catch (Exception e) {
            }
        }

    }


    /**
     * Stops the data sync service that startSync started; a later startSync starts it again.
     */
    public void stopSync() {
        if (isSyncStarted) {
            Intent i = new Intent("com.obnovia.xunxin.cnt.qqcg.intent.action.synchdata");
            i.setPackage(getPackageName());
            stopService(i);
            isSyncStarted = false;
        }
    }

    /**
     * Runs the numbered sync action for the store through FeatureFlags. Skipped when there is no
     * network connection. instance must already be set by onCreate.
     */
    public static void runSyncAction(String storeId, int action) {
        if (NetworkUtils.isNetworkConnected(instance)) {
            new FeatureFlags(storeId).startTask(action);
        }
    }

    /**
     * Returns false while the application or the IM service is missing, or when the remote call
     * throws; the exception is printed.
     */
    public static boolean sendBroadcast(String event, BroadcastBean.RoleType roleType, int broadType, String service) {
        if (instance != null && imService != null) {
            try {
                // The event string is passed twice: as the broadcast key, and inside the bean
                // together with the role, the broadcast type and the service.
                BroadcastBean bean = new BroadcastBean(roleType, broadType, event, service);
                return imService.sendBroadcast(event, bean);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return false;
    }

    /**
     * Sends a reminder of type i, with no text set, to every active seller listed for id. With no
     * active seller it goes to memberName, and with no name it sends nothing. The same ChatMessage
     * object is reused with a new recipient for each seller, so three active sellers give three
     * sends. Nothing is sent unless the IM service is bound at the check, and sendMessage then
     * takes its service path.
     */
    public static void sendUnreadReminder(int i, String id, String memberName){
        final ChatMessage message = new ChatMessage();
        message.setType(i);
        List<SellerBean> sellers = SellerDao.getInstance().listActiveSellers(id);
        try {
            if (XunXinApplication.getInstance().getImService() != null) {

                if (sellers.size() > 0) {
                    for (int j = 0; j < sellers.size(); j++) {
                        message.setTo("" + sellers.get(j).memberName);
                        getInstance().sendMessage(message);
                    }
                } else if (!StringUtils2.isEmptyOrNull(memberName)) {
                    message.setTo("" + memberName);
                    getInstance().sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The XML returned by getSentState for the JID is forwarded through MessageCenterService. A null
     * or empty result sends nothing.
     */
    public static void sendStoredMessage(String jid) {
        if (instance != null && getInstance().getImService() != null) {
            try {
                // getImService has just confirmed the binding, so the static imService is used
                // directly.
                String xml = imService.getSentState(jid);
                if (!StringUtils2.isEmptyOrNull(xml)) {
                    MessageCenterService center = new MessageCenterService(instance);
                    center.sendMessage(xml);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the chat message over the IM service's XMPP session while the service is bound, and
     * returns the packet ID it was sent with (the service stores its status). Unbound, it goes
     * through a TIM one-to-one conversation and the packet ID comes back at once; the final status
     * arrives later in the callback and is written back through the IM service (straight into the
     * message table while it is still unbound), so the returned ID is the caller's key for matching
     * that update.
     */
    public String sendMessage(final ChatMessage chatMessage) {
        // Chat goes over the IM service's XMPP session while it is bound; Tencent IM otherwise.
        if (imService != null) {
            try {
                return imService.sendXmppMessage(chatMessage);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Only this Smack message's packet ID leaves the method. TIM sends the JSON of
        // chatMessage, not this body.
        Message message = new Message(chatMessage.getTo());
        MsgExtension msgExtension = new MsgExtension(chatMessage.getType());
        // Type 0 is sent without media fields. Every other type carries the thumbnail, remote and
        // voice URLs, the file size and the voice length.
        if (chatMessage.getType() != 0) {
            msgExtension.setMediaInfo(chatMessage.getThumbnailUrl(), chatMessage.getRemoteUrl(), chatMessage.getRemoteVoiceUrl(), chatMessage.getFileSize(), chatMessage.getVoiceLength());
        }
        msgExtension.setExternalData(chatMessage.getExternalData());
        msgExtension.setStoreId(chatMessage.getStoreId());
        msgExtension.setStoreName(chatMessage.getStoreName());
        msgExtension.setSenderName(chatMessage.getSenderName());
        msgExtension.setSenderType(chatMessage.getSenderType());
        msgExtension.setText(chatMessage.getText());
        message.setBody(msgExtension.toString());

        String packetId;
        // A message that already has a packet ID keeps it, so a resend can be matched to its
        // stored row. Otherwise the ID that Smack generated for the new Message is used.
        if (!TextUtils.isEmpty(chatMessage.getPacketId())) {
            packetId = chatMessage.getPacketId();
            message.setPacketID(packetId);
        } else {
            packetId = message.getPacketID();
        }
        // Both branches set status 4 before sending. The flags value only chooses between the
        // group and the one-to-one Smack message type.
        if (chatMessage.getFlags() == 1) {
            message.setType(Message.Type.groupchat);
            chatMessage.setPacketId(packetId);
            chatMessage.setStatus(4);
        } else {
            message.setType(Message.Type.chat);
            chatMessage.setPacketId(packetId);
            chatMessage.setStatus(4);
        }

        // Offline push text: the plain text for types 0 and -1, and a fixed label for other types.
        String notificationText = getNotificationText(chatMessage.getType(), chatMessage.getText());
        // Serialised after the packet ID and status 4 are set, so the sent JSON carries both.
        final String finalText = chatMessage.toJson();

        TIMMessageOfflinePushSettings settings = new TIMMessageOfflinePushSettings();
        settings.setEnabled(true);
        settings.setDescr(notificationText);

        // The TIM conversation is one-to-one with the recipient as peer, whatever flags says.
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, chatMessage.getTo());
        TIMMessage message1 = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();

        Uri locSoundUri = Uri.parse("android.resource://com.obnovia.xunxin.biz/com.obnovia.srv.im/2131427331");
        Uri sysSoundUri = Uri.parse("android.resource://com.obnovia.xunxin.biz/com.obnovia.srv.im/2131427331");

        TIMMessageOfflinePushSettings.AndroidSettings androidSettings = new TIMMessageOfflinePushSettings.AndroidSettings();
        // The offline push title is a fixed prefix followed by the sender name.
        androidSettings.setTitle("[用户]" + chatMessage.getSenderName());
        androidSettings.setNotifyMode(TIMMessageOfflinePushSettings.NotifyMode.Custom);

        settings.setAndroidSettings(androidSettings);

        TIMMessageOfflinePushSettings.IOSSettings iosSettings = new TIMMessageOfflinePushSettings.IOSSettings();
        iosSettings.setBadgeEnabled(true);
        settings.setIosSettings(iosSettings);
        // Offline push is enabled for this message, with the notification text as its description
        // and badge counting on iOS.
        message1.setOfflinePushSettings(settings);

        elem.setText(finalText);
        // A non-zero result from addElement means the element was not added. The message is then
        // marked with status 3 and is never handed to the conversation.
        if (message1.addElement(elem) != 0) {
            chatMessage.setStatus(3);
        } else {
            // Copied to a final local so the callbacks can read it.
            final String finalPacketId = packetId;
            conversation.sendMessage(message1, new TIMValueCallBack<TIMMessage>() {
                //发送消息回调
                @Override
                public void onError(int code, String desc) {
                    android.util.Log.d("XunXinApplication", "send message failed. code: " + code + " errmsg: " + desc);
                    // Status 3 marks a failed send. Status and packet ID are stored through the
                    // IM service, or straight in the message table while it is still unbound.
                    chatMessage.setStatus(3);
                    try {
                        WimService service = getImService();
                        if (service != null) {
                            service.onMessageSent(chatMessage, finalPacketId, finalText);
                        } else {
                            MessageDao.getInstance().updateStatusAndPid(chatMessage.getId(), chatMessage.getPacketId(), chatMessage.getStatus());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(TIMMessage msg) {//发送消息成功
                    android.util.Log.e("XunXinApplication", "SendMsg ok");

                    // On success the status is set back to 4, the same value set before
                    // sending.
                    chatMessage.setPacketId(finalPacketId);
                    chatMessage.setStatus(4);
                    try {
                        WimService service = getImService();
                        if (service != null) {
                            service.onMessageSent(chatMessage, finalPacketId, finalText);
                        } else {
                            MessageDao.getInstance().updateStatusAndPid(chatMessage.getId(), chatMessage.getPacketId(), chatMessage.getStatus());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        // The ID is returned without waiting for the send callbacks. Callers use it to match the
        // status written later.
        return packetId;
    }

    /**
     * Builds the offline push description. Types -1 and 0 return the given text unchanged. Each
     * listed type returns a fixed prefix with its own label. Any other type returns the prefix
     * followed by the number, so type 8 gives the prefix and then 8.
     */
    public String getNotificationText(int type, String text){
        switch (type) {
            case -1:
            case 0:
                break;
            case 1:
                text = "[新消息提醒]" + "图片";
                break;
            case 2:
                text = "[新消息提醒]" + "语音消息";
                break;
            case 3:
                text = "[新消息提醒]" + "视频消息";
                break;
            case 4:
                text = "[新消息提醒]" + "商品消息";
                break;
            case 5:
                text = "[新消息提醒]" + "位置消息";
                break;
            case 6:
                text = "[新消息提醒]" + "订单消息";
                break;
            case 7:
                text = "[新消息提醒]" + "兑换消息";
                break;
            case 9:
                text = "[新消息提醒]" + "扫描商品消息";
                break;
            case 13:
                text = "[新消息提醒]" + "新会员消息";
                break;
            case 15:
                text = "[新消息提醒]" + "删除会员消息";
                break;
            case 16:
                text = "[新消息提醒]" + "活动报名消息";
                break;
            case 17:
                text = "[新消息提醒]" + "优惠券消息";
                break;
            default:
                text="[新消息提醒]"+type;
                break;
        }
        return text;
    }

    /**
     * Logs into TIM with the stored session's username and password. It returns at once while the
     * agreement preference is true, and does nothing when the SDK already has a login user. On
     * success, offline push is enabled and registerPush runs, so push tokens are registered only
     * after a login. A failed login is only logged.
     */
    public void loginIm() {
        SharedPreferences mSharedPreferences = getSharedPreferences("first_pref",
                Context.MODE_PRIVATE);

        boolean isFirstAgreement = mSharedPreferences.getBoolean(
                "isFirstAgreement", true);

        if (isFirstAgreement) {
            return;
        }

        if (TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())) {
            TIMManager.getInstance().login(
                    UserSession.getInstance().getUsername(),
                    UserSession.getInstance().getPassword(),
                    new TIMCallBack() {
                        @Override
                        public void onError(int code, String desc) {
                            android.util.Log.d("XunXinApplication", "login failed. code: " + code + " errmsg: " + desc);
                        }

                        @Override
                        public void onSuccess() {
                            android.util.Log.d("XunXinApplication", "login succ");

                            TIMOfflinePushSettings settings = new TIMOfflinePushSettings();

                            settings.setEnabled(true);
                            TIMManager.getInstance().setOfflinePushSettings(settings);
                            XunXinApplication.getInstance().registerPush();
                        }
                    });
        }
    }

    /**
     * Returns 0 when the map is null or has no entry for the role type.
     */
    public static int getBadgeCount(String roleType) {
        if (unreadMessages != null && unreadMessages.containsKey(roleType)) {
            return unreadMessages.get(roleType);
        }
        return 0;
    }

    /**
     * Replaces any previous count for the role type, so setting 3 and then 1 leaves 1.
     */
    public static void setBadgeCount(String roleType, int count) {
        if (unreadMessages == null) {
            unreadMessages = new HashMap<>();
        }
        unreadMessages.put(roleType, count);
    }
}
