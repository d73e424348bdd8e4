package com.obnovia.lib.xxcnt.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import app.bean.GoodsBean2;
import app.bean.SellerBean;
import app.bean.StoreBean;
import app.session.AccountManager2;
import app.session.SupplierInfoStore;
import app.store.dao.BusinessDao;
import app.store.dao.GoodsDao;
import app.store.dao.SellerDao;
import app.store.db.DbManager;
import backend.BackendData;
import backend.Server;

/**
 * The sync service the app starts keeps the IM service alive: on each minute's tick it
 * starts the IM service when that is not running. The store's start-up sync (the one MainActivity
 * starts) brings the store's sellers, business accounts, sales, price group and suppliers' goods.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncDataServiceTest {

    @Test
    public void minuteTickRestartsTheImService() {
        Application app = RuntimeEnvironment.getApplication();
        XunXinApplication.getInstance().startSync();
        Intent sync = null;
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if ("com.obnovia.xunxin.cnt.qqcg.intent.action.synchdata".equals(next.getAction())) {
                sync = next;
            }
        }
        Robolectric.buildService(SyncDataService.class, sync).create().startCommand(0, 1);
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.obnovia.xunxin.cnt.qqcg.intent.action.im", shadowOf(app).getNextStartedService().getAction());
    }

    /**
     * Store 4 sells store 2's goods as its agent (at ratio 10: 10 % over the supply price) and its price group sells
     * the oranges at 8.80; its service desk takes orders, it has a business account and a sale on the soy milk.
     */
    @Test
    public void startUpSyncBringsTheStoresSellersBusinessSalesAndSuppliersGoods() throws Exception {
        Server server = BackendData.startForApp();
        try {
            UserSession.getInstance().getPreferences().edit().clear().commit();
            for (JSONObject st : BackendData.rows(server, "stores")) {
                if (st.getInt("store_id") == 4) {
                    AccountManager2.getInstance().saveStoreInfo(new StoreBean(st));
                }
            }
            // drop the syncs earlier tests queued (as a store change does), else this one waits behind them
            DbManager.getInstance().shutdownExecutor();
            XunXinApplication.runSyncAction("4", 0);

            Map<String, Double> goods = new TreeMap<>();
            waitFor(() -> {
                goods.clear();
                for (GoodsBean2 g : GoodsDao.getInstance().fetchAllGoods("4").values()) {
                    goods.put(g.goodsName, g.price);
                }
                return Double.valueOf(8.8).equals(goods.get("Oranges 1kg")) && sold("4", 10) > 0
                        && !SellerDao.getInstance().listActiveSellers("4").isEmpty() && !BusinessDao.getInstance().getBusinesses("4").isEmpty();
            });
            assertEquals(Map.of("Oranges 1kg", 8.8, "Soy milk 1L", 9.35), goods);
            assertEquals(2, SupplierInfoStore.getInstance("4").getItems().get(0).supplierSid);
            SellerBean desk = SellerDao.getInstance().listActiveSellers("4").get(0);
            assertEquals("store4", desk.memberName);
            assertEquals(1, desk.allowOrder);
            assertEquals("Wholesale desk", BusinessDao.getInstance().getBusinesses("4").get(0).shopName);
            assertEquals(7.5, sold("4", 10), 0);
        } finally {
            server.stop();
        }
    }

    /** The sale price of the goods in the store's local sales table, 0 when there is none. */
    private static double sold(String store, int goodsId) {
        try (Cursor c = DbManager.getInstance().getDatabase(store, false)
                .rawQuery("select newprice from sales where storeid = ? and gid = ?", new String[] {store, String.valueOf(goodsId)})) {
            return c.moveToFirst() ? c.getDouble(0) : 0;
        }
    }

    /** Runs the main looper until the condition holds (at most 30 s: the sync waits 6 s between its steps). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
