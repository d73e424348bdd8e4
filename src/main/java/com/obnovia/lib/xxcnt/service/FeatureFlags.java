/*
 * Runs sync work for one user. init stores a static Android context and hands it to four session
 * singletons; it has to run first, because every routine builds its service or HTTP handler from
 * that context. startTask maps an integer action code to a routine and queues it: code 6 goes to a
 * three-thread pool, and every other code goes to one lazily created single-thread executor shared
 * by all instances, so those run one at a time in submission order. Most routines read the stored
 * version for a named key from VersionDao and pass it to a service. checkRateLimit is a static
 * per-key call counter.
 */
package com.obnovia.lib.xxcnt.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.order.http.BalanceHttpInterface;
import app.order.http.BalanceHttpInterface2;
import app.order.http.BrandHttpInterface;
import app.order.http.BusinessSyncHandler;
import app.order.http.CouponHttpInterface;
import app.order.http.CreditsHttpInterface;
import app.order.http.ExpandMemberHandler;
import app.order.http.GroupPriceHttpInterface;
import app.order.http.MallClassHttpInterface;
import app.order.http.MemberHttpInterface;
import app.order.http.NearAdApi;
import app.order.http.OrderHttpInterface2;
import app.order.http.PendHttpInterface;
import app.order.http.PrintDeviceHttpInterface;
import app.order.http.SupplierHttpInterface;
import app.order.http.TransitionAdManager;
import app.session.GoodsCenterManager;
import app.session.ItemCache;
import app.session.NoticeSync;
import app.session.OrderSync;
import app.session.StoreBroadcaster;
import app.session.AccountManager2;
import app.store.dao.VersionDao;
import app.util.FileLogger;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FeatureFlags{
    public static final String TAG="SyncService";
    /**
     * Static, so every instance shares the context from the last init call, even though the
     * methods reach it through this.
     */
    private static Context appContext;
    /**
     * Used only for action 6, so goods syncs can run in parallel with each other and with whatever
     * currently holds the single executor.
     */
    public static ExecutorService fixedPool = Executors.newFixedThreadPool(3);
    /**
     * Created on the first non-6 action and then reused. Because it is static, it queues tasks
     * from every instance behind one another, including the multi-second sleeps in runSync,
     * syncActive, syncAll and syncAllDelayed.
     */
    public static ExecutorService singleExecutor;
    private String userId = "";

    /**
     * Calls allowed per key. checkRateLimit only ever raises a count and this class never removes
     * an entry, so a key that reaches the limit is refused for the rest of the process.
     */
    private static int maxCallCount = 5;
    /**
     * Maps each key to its number of allowed calls so far; refused calls are not counted.
     */
    private static Hashtable<String, Integer> callCounts = new Hashtable();


    /**
     * Trace with the limit of 5: the first call for a key stores 1 and returns true. Calls two to
     * five raise the count to 5 and return true. The sixth sees 5 < 5 as false and returns false
     * without changing the count.
     */
    public static boolean checkRateLimit(String key) {
            if (callCounts.containsKey(key)) {
                int count = callCounts.get(key);
                boolean allowed = count < maxCallCount;
                if (allowed) {
                    callCounts.put(key, count +1);
                }
                return allowed;
            } else if (maxCallCount <= 0) {
                return false;
            } else {
                callCounts.put(key, 1);
                return true;
            }
        }
    /**
     * The id scopes every version lookup and is passed to each service and handler that these
     * routines create.
     */
    public FeatureFlags(String userId){
        this.userId = userId;
    }
    /**
     * Every routine builds a new service or handler on each call; nothing is cached between runs.
     */
    private void syncExchange(){
        ExchangeCenterService centerService = new ExchangeCenterService(this.appContext);
        String version = VersionDao.getInstance().findVersion(this.userId,"exchange");
        centerService.syncExchanges(this.userId,version);
    }
    private void syncExpandMembers(){
        ExpandMemberHandler mHandler = new ExpandMemberHandler(this.appContext,null,0,this.userId);
        mHandler.requestExpandMembers();
    }
    private void checkForUpdate(){
        StoreService storeService = new StoreService(this.appContext);
        storeService.checkForUpdate(this.userId,0);
    }
    private void syncGroupPrice(){
        GroupPriceHttpInterface priceHttpInterface = new GroupPriceHttpInterface(this.appContext,null,0,this.userId);
        String version = VersionDao.getInstance().findVersion(this.userId,"groupprice");
        priceHttpInterface.requestSync(version);
    }
    private void syncMallBrand(){
        OrderHttpInterface2 orderHttpInterface = new OrderHttpInterface2(this.appContext,null,0,this.userId);
        String version = VersionDao.getInstance().findVersion(this.userId,"mallbrand");
        orderHttpInterface.syncBrands(version);
    }
    private void syncMallClass(){
        MallClassHttpInterface mallClassHttpInterface = new MallClassHttpInterface(this.appContext,null,0,this.userId);
        String version = VersionDao.getInstance().findVersion(this.userId,"mallclass");
        mallClassHttpInterface.syncClasses(version);
    }
    private void syncMemberCoupons(){
        CouponHttpInterface couponHttpInterface = new CouponHttpInterface(this.appContext,null,0,this.userId);
        String version = VersionDao.getInstance().findVersion(this.userId,"membercoupons");
        couponHttpInterface.syncCoupons(version);
    }
    /**
     * Broadcasts the DownOrderDatastart action before the order sync starts, so receivers hear of
     * it first. The int result is always 0 and callers ignore it.
     */
    private int syncXxOrderStart(){
        Intent intent = new Intent();
        intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownOrderDatastart");
        this.appContext.sendBroadcast(intent);
        OrderService orderService = new OrderService(this.appContext);
        String version = VersionDao.getInstance().findVersion(this.userId,"xxorder");
        orderService.syncOrders(this.userId,version);
        return 0;
    }

    /**
     * Like syncPrintDevices, syncSellers, syncStoreTypes and the supplier calls, this passes no
     * stored version to its handler.
     */
    private void syncPend(){
        PendHttpInterface pendHttp = new PendHttpInterface(this.appContext,null,0,this.userId);
        pendHttp.requestPend();
    }

    private void syncPresent(){
        PresentService presentService = new PresentService(this.appContext);
        String version = VersionDao.getInstance().findVersion(this.userId,"present");
        Log.d(TAG,""+version);
        presentService.syncPresents(this.userId,version);
    }

    private void syncPrintDevices(){
        PrintDeviceHttpInterface deviceHttp = new PrintDeviceHttpInterface(this.appContext, null, 0, this.userId);
        deviceHttp.requestPrintDevices();
    }

    private void syncSales(){
        SalesService salesService = new SalesService(this.appContext,null);
        String version = VersionDao.getInstance().findVersion(this.userId,"sales");
        salesService.syncSales(this.userId,version);
    }
    private void syncSellers(){
        SellerService sellerService = new SellerService(this.appContext);
        sellerService.loadSeller(userId);
    }


    private void syncStoreTypes(){
        StoreService storeService = new StoreService(this.appContext);
        storeService.loadStoreTypes(this.userId);


    }
    /**
     * requestSuppliers and syncSuppliers build the same handler but call different methods;
     * syncAll and syncAllDelayed use this one, and runSync uses syncSuppliers.
     */
    public void requestSuppliers(){
        SupplierHttpInterface supplierHttpInterface = new SupplierHttpInterface(this.appContext,null,0,this.userId);
        supplierHttpInterface.requestSuppliers();
    }

    /**
     * Sends the same start broadcast and reads the same xxorder version as syncXxOrderStart, but
     * hands them to CashShopOrderService instead of OrderService.
     */
    private int syncOrders() {
        Intent intent = new Intent();
        intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownOrderDatastart");
        this.appContext.sendBroadcast(intent);
        CashShopOrderService cashShopService = new CashShopOrderService(this.appContext);
        String version = VersionDao.getInstance().findVersion(this.userId, "xxorder");
        cashShopService.syncOrders(this.userId, version);
        return 0;
    }

    private int syncCashOrderTrade(){
        CashOrderCenterService centerService = new CashOrderCenterService(this.appContext);
        String version = VersionDao.getInstance().findVersion(this.userId,"cashordertrade");
        centerService.ignoreOrder(this.userId,version);
        return 0;
    }
    /**
     * Shares the sales version key with syncSales but calls syncSalesData rather than syncSales on
     * the service.
     */
    private void syncSalesData(){
        SalesService salesService = new SalesService(this.appContext,null);
        String version = VersionDao.getInstance().findVersion(this.userId,"sales");
        salesService.syncSalesData(this.userId,version);
    }
    /**
     * Fetches goods classes first, waits 10 s, syncs orders and cash orders, waits 5 s, then syncs
     * members and records. This ties up the single executor for at least 15 s. An interrupt ends a
     * wait early and the sequence goes on; catching the exception clears the thread's interrupt
     * flag.
     */
    private void syncAll(){
        syncGoodsClasses();
        try {
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        syncOrders();
        syncCashOrder();
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        syncMemberVersion();
        syncSalesData();
        requestSuppliers();
        syncPrintDevices();
        syncPend();
        syncCreditRecord();
        syncBalanceRecord();
    }
    /**
     * Waits 10 s up front, does no goods-class fetch, and runs cash orders before the general
     * order sync.
     */
    private void syncAllDelayed(){
        try {
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        syncCashOrder();
        syncMemberVersion();
        syncSalesData();
        requestSuppliers();
        syncOrders();
        syncPrintDevices();
        syncPend();
        syncCreditRecord();
        syncBalanceRecord();
    }
    /**
     * Reads the same credits version as syncCreditRecord. The two differ in the class that
     * receives it and in whether the user id is passed along.
     */
    private void syncCredits(){
        CreditsCenterService creditsCenterService = new CreditsCenterService(this.appContext);
        String version = VersionDao.getInstance().findVersion(this.userId,"credits");
        creditsCenterService.syncCredits(this.userId,version);
    }
    /**
     * Calling it again replaces the context for every instance and sets it again on the four
     * singletons.
     */
    public static void init(Context context){
        appContext = context;
        NoticeSync.getInstance().setContext(appContext);
        ItemCache.getInstance().setContext(appContext);
        OrderSync.getInstance().setContext(appContext);
        StoreBroadcaster.getInstance().setContext(appContext);
    }
    public static Context getContext(){
        return appContext;
    }
    /**
     * A stored version other than 0 adds a 3 s pause on the calling executor before the service
     * runs, while version 0 goes straight through. An interrupt cuts the pause short and the call
     * still runs.
     */
    private void syncActive(){
        String version = VersionDao.getInstance().findVersion(this.userId, "active");

        if (!version.equals("0")){
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.e("SQLDEBUG--->","延时3s"+this.userId);

        }
        ActiveCenterService activeCenterService = new ActiveCenterService(this.appContext);
        activeCenterService.execute(this.userId,version);
    }


    private void loadNearAd(){
        NearAdApi nearAdApi = new NearAdApi(this.appContext,null,0,this.userId);
        nearAdApi.loadNearAd();
    }
    private void syncAddress(){
        AddressCenterService centerService = new AddressCenterService(this.appContext);
        String version = VersionDao.getInstance().findVersion(this.userId,"address");
        centerService.queryAddress(this.userId,version);
    }
    private void syncAdvertise(){
        AdvertiseCenterService advertiseCenterService = new AdvertiseCenterService(this.appContext);
        advertiseCenterService.start(this.userId);
    }
    /**
     * Full startup sync. Channel type 2 with store type 0 syncs activities first and later store
     * info, store data, brands and mall classes. Any other combination syncs goods, goods classes,
     * group prices and business first, and later sales, suppliers and nearby ads. Two 3 s waits
     * split the run into three batches, so it holds the single executor for at least 6 s.
     */
    private void runSync(){
        // Channel 2 with store type 0 takes the activity path, and its activity sync may add its
        // own 3 s pause before the first shared step.
        if (AccountManager2.getInstance().getChannelType() ==2 && AccountManager2.getInstance().getStoreType() == 0){
            syncActive();
        }else {

            syncGoods();
            syncGoodsClasses();
            syncGroupPrice();
            syncBusiness();
        }
        // Advertising and notices run for every account type and end the first batch before the
        // first pause.
        syncAdvertise();
        syncNotice();
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Log.e("SQLDEBUG--->","再延时3s"+this.userId);

        syncSellers();
        syncXxOrderStart();
        // The account type is read again rather than cached, so if it changed during the first
        // batch and its pause, the two branch points can disagree.
        if (AccountManager2.getInstance().getChannelType() ==2 && AccountManager2.getInstance().getStoreType() == 0){
            syncStoreTypes();
            syncStoreData();
            syncBrand();
            syncMallClass();
            syncMallBrand();
        }else {
            syncSales();
            syncSuppliers();
            loadNearAd();
        }
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.e("SQLDEBUG--->","再延时3s"+this.userId);
        // The third batch runs for every account type.
        syncCredits();
        syncBalance();
        syncAddress();
        syncMemberCoupons();
        syncExpandMembers();
        loadTransitionAd();
    }
    /**
     * Store data uses the store version and loadAllStoreMall, while syncStoreTypes and
     * checkForUpdate reach the same StoreService class without a version.
     */
    private void syncStoreData(){
        StoreService storeService = new StoreService(this.appContext);
        String version = VersionDao.getInstance().findVersion(this.userId,"store");
        storeService.loadAllStoreMall(this.userId,version);
    }
    /**
     * Reads the balance version like syncBalanceRecord, but gives it to BalanceHttpInterface
     * instead of BalanceHttpInterface2.
     */
    private void syncBalance(){
        BalanceHttpInterface balanceHttp = new BalanceHttpInterface(this.appContext, null, 0, this.userId);
        String version = VersionDao.getInstance().findVersion(this.userId,"balance");
        balanceHttp.syncBalance(this.userId,version);
    }
    private void syncBrand(){
        BrandHttpInterface brandHttp = new BrandHttpInterface(this.appContext, null, 0, this.userId);
        String version = VersionDao.getInstance().findVersion(this.userId,"brand");
        brandHttp.syncBrand(version);
    }
    private void syncBusiness() {
        BusinessSyncHandler businessSyncHandler = new BusinessSyncHandler(this.appContext, null, 0, this.userId);
        String businessVer = VersionDao.getInstance().findVersion(this.userId, "business");
        businessSyncHandler.requestBusinessSync(businessVer);
    }
    private void syncBalanceRecord(){
        BalanceHttpInterface2 balanceHttp = new BalanceHttpInterface2(this.appContext, null, 0, this.userId);
        String version = VersionDao.getInstance().findVersion(this.userId,"balance");
        balanceHttp.syncBalance(this.userId,version);
    }
    private void syncCreditRecord(){
        CreditsHttpInterface creditsHttp = new CreditsHttpInterface(this.appContext, null, 0, this.userId);
        String version = VersionDao.getInstance().findVersion(this.userId,"credits");
        creditsHttp.syncCredits(version);
    }
    /**
     * Guarded by the paused flag on GoodsCenterManager: if the flag is already set, the method
     * returns 0 without syncing.
     */
    private int syncCashOrder() {
        // Logged before the paused check, so every request leaves a log line even when it is
        // skipped.
        FileLogger.logWithLevel("日志：收到同步订单的通知",3);
        if (GoodsCenterManager.getInstance().paused){
            return 0;
        }
        FileLogger.logWithLevel("日志：收到同步订单的通知，可以开始同步",3);
        // Set before the work starts and never cleared in this method, so later calls return early
        // for as long as it stays true.
        GoodsCenterManager.getInstance().paused = true;
        CashOrderCenterService centerService = new CashOrderCenterService(this.appContext);
        String version = VersionDao.getInstance().findVersion(this.userId,"cashorder");
        centerService.syncCashOrders(this.userId,version);
        // resubmitOrders runs on a second service instance, after syncCashOrders returns.
        CashOrderCenterService centerService2 = new CashOrderCenterService(this.appContext);
        centerService2.resubmitOrders(this.userId);
        return 0;
    }
    /**
     * Public, like the routines below, so callers can run a sync directly on their own thread
     * instead of through startTask.
     */
    public void syncGoods(){
        GoodsCenterService centerService = new GoodsCenterService(this.appContext);
        String version = VersionDao.getInstance().findVersion(this.userId,"goods");
        centerService.syncGoods(this.userId,version);
    }
    public void syncGoodsClasses(){
        GoodsCenterService centerService = new GoodsCenterService(this.appContext);
        centerService.fetchGoodsClasses(this.userId);
    }
    /**
     * All three versions are read first. The one handler then syncs changed members, members and
     * store members in that order.
     */
    public void syncMemberVersion() {
        MemberHttpInterface memberHttp = new MemberHttpInterface(this.appContext, null, 0, this.userId);
        String memberVer = VersionDao.getInstance().findVersion(this.userId, "memberver");
        String smemberVer = VersionDao.getInstance().findVersion(this.userId, "smemberver");
        String cMemberVer = VersionDao.getInstance().findVersion(this.userId, "cmemberver");
        memberHttp.syncChangeMembers(cMemberVer);
        memberHttp.syncMembers(memberVer);
        memberHttp.syncStoreMembers(smemberVer);

    }
    public void syncNotice(){
        NoticeCenterService noticeCenterService = new NoticeCenterService(this.appContext);
        String version = VersionDao.getInstance().findVersion(this.userId,"notice");
        noticeCenterService.syncNotices(this.userId,version);
    }
    public void syncSuppliers(){
        SupplierHttpInterface supplierHttpInterface = new SupplierHttpInterface(this.appContext,null,0,this.userId);
        supplierHttpInterface.syncSuppliers();
    }
    public void loadTransitionAd(){
        TransitionAdManager transitionAdManager = new TransitionAdManager(this.appContext,null,0,this.userId);
        transitionAdManager.requestTransitionAd();
    }
    /**
     * Runs on the caller's thread only long enough to queue the work; the chosen routine runs
     * later on a pool thread.
     */
    public void startTask(int action){
        if (action == 6){
            // The anonymous Runnables capture action and this instance, so the routine runs with
            // the user id of the instance that queued it.
            fixedPool.submit(new Runnable() {
                @Override
                public void run() {
                    syncGoods();
                }
            });
        }else {
            if (singleExecutor == null){
                singleExecutor = Executors.newSingleThreadExecutor();
            }
            // submit keeps any exception inside the discarded Future, so a failing routine is not
            // reported and the executor goes on to the next queued task.
            singleExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    // Codes without a case, such as 10 or anything above 24, queue a task that
                    // does nothing.
                    switch (action){
                        case 6:
                            syncGoods();
                            break;
                        case 20:
                            syncPrintDevices();
                            break;
                        case 7:
                            syncGoodsClasses();
                            break;
                        case 18:
                            syncCashOrder();
                            break;
                        case 3:
                            syncSellers();
                            break;
                        case 2:
                            syncCredits();
                            break;
                        case 1:
                            syncXxOrderStart();
                            break;
                        case 17:
                            syncAll();
                            break;
                        case 23:
                            syncAllDelayed();
                            break;
                        case 16:
                            syncAddress();
                            break;
                        case 15:
                            syncBrand();
                            break;
                        case 14:
                            syncExpandMembers();
                            break;
                        case 9:
                            syncPresent();
                            break;
                        case 8:
                            syncNotice();
                            break;
                        case 12:
                            checkForUpdate();
                            break;
                        case 11:
                            syncSales();
                            break;
                        case 13:
                            syncMemberCoupons();
                            break;
                        case 0:
                            runSync();
                            break;
                        case 4:
                            syncExchange();
                            break;
                        case 5:
                            syncAdvertise();
                            break;
                        case 19:
                            syncMemberVersion();
                            break;
                        case 21:
                            syncCreditRecord();
                            break;
                        case 22:
                            syncBalanceRecord();
                            break;
                        case 24:
                            syncOrders();
                            break;
                    }
                }
            });
        }
    }

}
