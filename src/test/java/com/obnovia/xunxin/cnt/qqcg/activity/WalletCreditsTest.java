package com.obnovia.xunxin.cnt.qqcg.activity;

import static com.obnovia.xunxin.cnt.qqcg.activity.Member.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.logIn;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.nextStarted;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.storeIntent;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.util.CustomHorizontalScrollView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import app.bean.GoodsBean2;
import app.session.AccountManager2;
import app.store.dao.GoodsDao;
import app.store.dao.VersionDao;
import app.store.db.DbManager;
import backend.BackendData;
import backend.Server;

/** Wallet, recharge, credits, coupons, presents, commissions and favourites. */
@RunWith(RobolectricTestRunner.class)
public class WalletCreditsTest {

    private Server server;

    @Before
    public void setUp() throws Exception {
        server = BackendData.startForApp();
        // The app's singletons outlive the application of the previous test: start them on this one.
        Field session = UserSession.class.getDeclaredField("instance");
        session.setAccessible(true);
        session.set(null, null);
        AccountManager2.instance = null;
        DbManager.getInstance().closeAll();
        UserSession.getInstance().getPreferences().edit().clear().commit();
        AccountManager2.getInstance().getPrefs().edit().clear().commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The store's records, opened the first time, list the member's recharge and total it. */
    @Test
    public void walletBalanceAndRecordsPerStore() throws Exception {
        logInAsMemberWhoRecharged30();
        BalanceStoreListActivity stores = Robolectric.buildActivity(BalanceStoreListActivity.class, storeIntent(BalanceStoreListActivity.class)).setup().get();
        ListView list = stores.findViewById(R.id.store_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(stores.findViewById(R.id.no_ad_data).isShown());
        tap(list.getChildAt(0));
        Intent open = nextStarted();
        assertEquals(StoreBalanceRecordActivity.class.getName(), open.getComponent().getClassName());

        StoreBalanceRecordActivity records = Robolectric.buildActivity(StoreBalanceRecordActivity.class, open).setup().get();
        TextView balance = records.findViewById(R.id.mybalance_tv);
        assertEquals("¥30.0", balance.getText().toString());
        ListView recordList = records.findViewById(R.id.BalanceDital_list);
        waitFor(() -> recordList.getAdapter().getCount() > 0);
        assertEquals(1, recordList.getAdapter().getCount());
        assertEquals("¥30.0", ((TextView) records.findViewById(R.id.allChongZhi)).getText().toString());
    }

    /** The mall's balance records, opened the first time, total what the member recharged once they are synced. */
    @Test
    public void mallBalanceRecordsTotalTheSyncedRecharges() throws Exception {
        logInAsMemberWhoRecharged30();
        MallBalanceRecordActivity records = Robolectric.buildActivity(MallBalanceRecordActivity.class, storeIntent(MallBalanceRecordActivity.class)).setup().get();
        ListView recordList = records.findViewById(R.id.BalanceDital_list);
        waitFor(() -> recordList.getAdapter().getCount() > 0);
        assertEquals("¥30.0", ((TextView) records.findViewById(R.id.allChongZhi)).getText().toString());
    }

    /** A member whose id (3) differs from his store's (1), with a recharge of 30.00 there, logged in. */
    private void logInAsMemberWhoRecharged30() throws Exception {
        org.json.JSONObject member = new org.json.JSONObject().put("username", "13800000009").put("password", app.util.Md5Util.md5("123456"))
                .put("member_nickname", "Sun Li").put("member_tel", "13800000009").put("store_id", 1).put("platform_balance", 30.0).put("credits", 0);
        BackendData.add(server, "members", member);
        BackendData.add(server, "balance_log", new org.json.JSONObject().put("mid", member.getInt("id")).put("member_name", "13800000009")
                .put("tid", 3).put("sid", 1).put("money", 30.0).put("balance", 30.0).put("ps", "充值").put("type_name", "充值").put("create_time", 1700000000));
        logIn("13800000009");
    }

    /** The pay stand-in answers unpaid: the recharge fails and the balance stays. */
    @Test
    public void rechargeLeftUnpaidKeepsTheBalance() throws Exception {
        logIn("13800000001");
        MallBalanceRecordActivity records = Robolectric.buildActivity(MallBalanceRecordActivity.class, storeIntent(MallBalanceRecordActivity.class)).setup().get();
        tap(records.findViewById(R.id.fukuan_tv));
        Intent open = nextStarted();
        assertEquals(RechargeActivity.class.getName(), open.getComponent().getClassName());

        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, open).setup().get();
        tap(recharge.findViewById(R.id.paybtn)); // no amount yet: refused
        assertEquals(recharge.getString(R.string.zfjebxdyl), ShadowToast.getTextOfLatestToast());
        ((EditText) recharge.findViewById(R.id.money_et)).setText("50");
        tap(recharge.findViewById(R.id.paybtn));
        tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alipay));
        String failed = recharge.getString(R.string.zhifushibai);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());

        BalanceStoreListActivity stores = Robolectric.buildActivity(BalanceStoreListActivity.class, storeIntent(BalanceStoreListActivity.class)).setup().get();
        ListView list = stores.findViewById(R.id.store_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        TextView balance = list.getAdapter().getView(0, null, list).findViewById(R.id.store_balance_tv);
        assertEquals("¥100.00", balance.getText().toString());
    }

    /**
     * After the home page has loaded (its store answer keeps the member's credits), exchanging the coupon present
     * (100 credits) lowers the credits and shows in the credits' detail.
     */
    @Test
    public void exchangeCreditsForAPresentAndSeeTheDetail() throws Exception {
        homeLoaded(logIn("13800000001"));
        CreditstoreActivity store = Robolectric.buildActivity(CreditstoreActivity.class, storeIntent(CreditstoreActivity.class)).setup().get();
        ListView presents = store.findViewById(R.id.listview1);
        TextView credits = store.findViewById(R.id.duihuan_tv);
        waitFor(() -> presents.getAdapter().getCount() > 0);
        assertEquals(store.getString(R.string.keduihuanfenm) + 500, credits.getText().toString());

        tap(presents.getChildAt(0));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Intent open = nextStarted();
        assertEquals(MemberCouponsActivity.class.getName(), open.getComponent().getClassName());

        waitFor(() -> credits.getText().toString().endsWith("400"));
        assertEquals(store.getString(R.string.keduihuanfenm) + 400, credits.getText().toString());

        tap(store.findViewById(R.id.duihuan_rl));
        open = nextStarted();
        MemberCreditsDetailActivity detail = Robolectric.buildActivity(MemberCreditsDetailActivity.class, open).setup().get();
        ListView records = detail.findViewById(R.id.CreditsDital_list);
        waitFor(() -> records.getAdapter().getCount() > 0);
        assertEquals(1, records.getAdapter().getCount());
    }

    /** A member with 20 credits gets no exchange for a 1000-credit present: the tap opens nothing. */
    @Test
    public void tooFewCreditsAreRefused() throws Exception {
        logIn("13800000002");
        CreditstoreActivity store = Robolectric.buildActivity(CreditstoreActivity.class, storeIntent(CreditstoreActivity.class)).setup().get();
        ListView presents = store.findViewById(R.id.listview1);
        waitFor(() -> presents.getAdapter().getCount() > 0);
        assertEquals(store.getString(R.string.keduihuanfenm) + 20, ((TextView) store.findViewById(R.id.duihuan_tv)).getText().toString());

        tap(presents.getChildAt(0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A coupon taken from the store's home strip joins the valid ones; the used one is listed as invalid. */
    @Test
    public void receiveACouponAndListCouponsByState() throws Exception {
        Intent main = logIn("13800000001");
        CustomHorizontalScrollView strip = Robolectric.buildActivity(MainActivity.class, main).setup().get().findViewById(R.id.coupons_sv);
        waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getCount() > 1);
        tap(strip.getChildAt(1));
        settle();
        assertEquals(strip.getContext().getString(R.string.yilingqu),
                ((TextView) strip.getAdapter().getView(1, null, strip).findViewById(R.id.click_take_tv)).getText().toString());

        MemberCouponsActivity coupons = Robolectric.buildActivity(MemberCouponsActivity.class, storeIntent(MemberCouponsActivity.class)).setup().get();
        ListView valid = coupons.findViewById(R.id.valid_list);
        ListView invalid = coupons.findViewById(R.id.invalid_list);
        waitFor(() -> valid.getAdapter().getCount() == 2 && invalid.getAdapter().getCount() == 1);
        assertEquals(2, valid.getAdapter().getCount());
        assertEquals(1, invalid.getAdapter().getCount());
    }

    /** The present is listed with where to redeem it: the store's address, phone and owner; its button shows the code. */
    @Test
    public void listPresents() throws Exception {
        logIn("13800000001");
        MyPresentActivity presents = Robolectric.buildActivity(MyPresentActivity.class, storeIntent(MyPresentActivity.class)).setup().get();
        ListView list = presents.findViewById(R.id.mlistview);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals(presents.getString(R.string.duihuandizhim) + "101 Futian Street, Shenzhen",
                ((TextView) row.findViewById(R.id.store_address)).getText().toString());
        assertEquals(presents.getString(R.string.shangjiadianhuam) + "0755-88000001", ((TextView) row.findViewById(R.id.store_tel)).getText().toString());
        assertEquals(presents.getString(R.string.xx_haom) + "store1", ((TextView) row.findViewById(R.id.store_owner)).getText().toString());
        tap(row.findViewById(R.id.exchange));
        android.widget.ImageView code = row.findViewById(R.id.code_img);
        assertTrue(code.isShown() && code.getDrawable() != null);
        // the row, before the store's presents are synced, asks the server for the present and shows its description
        tap(list.getChildAt(0));
        assertTrue(Member.inDialog("Reusable shopping bag") != null);
    }

    /**
     * Member 1 exchanges store 2's bottle, which the store keeps 30 days: store 2's prize list shows it valid until 30 days
     * after the exchange, as the dialog said, and store 1's list keeps its one prize, store 1's.
     */
    @Test
    public void aPrizeFromAnotherStoreIsListedThereValidForItsDays() throws Exception {
        BackendData.rows(server, "members").get(0).put("credits", 1500);
        BackendData.rows(server, "presents").stream().filter(p -> p.optInt("present_id") == 3).findFirst().get().put("day", 30);
        logIn("13800000001");
        CreditstoreActivity store = Robolectric.buildActivity(CreditstoreActivity.class,
                CntUtils.newStoreIntent(RuntimeEnvironment.getApplication(), CreditstoreActivity.class, "2")).setup().get();
        ListView offers = store.findViewById(R.id.listview1);
        waitFor(() -> offers.getAdapter().getCount() > 0);
        tap(offers.getChildAt(0));
        String days = MessageFormat.format(store.getString(R.string.dhlpcgh_tnddlqyqzf), 30);
        String explain = ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.explain)).getText().toString();
        assertTrue(explain, explain.endsWith(days));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Intent open = nextStarted();
        assertEquals(MyPresentActivity.class.getName(), open.getComponent().getClassName());

        // the prize list's sync takes the server's rows of store 2 in place of the app's own
        Robolectric.buildActivity(MyPresentActivity.class, open).setup();
        JSONObject bottle = BackendData.rows(server, "exchanges").stream().filter(e -> e.optInt("present_id") == 3).findFirst().get();
        waitFor(() -> bottle.optString("version").equals(VersionDao.getInstance().findVersion("2", "exchange")));
        MyPresentActivity atStore2 = Robolectric.buildActivity(MyPresentActivity.class, open).setup().get();
        ListView prizes = atStore2.findViewById(R.id.mlistview);
        waitFor(() -> prizes.getChildCount() == 1);
        String until = new SimpleDateFormat("yyyy-MM-dd").format(new Date((bottle.getLong("exchange_time") + 30 * 86400L) * 1000));
        assertEquals(atStore2.getString(R.string.youxiaoqizhim) + until + atStore2.getString(R.string.yuqizuofei),
                ((TextView) prizes.getChildAt(0).findViewById(R.id.end_time)).getText().toString());

        MyPresentActivity presents = Robolectric.buildActivity(MyPresentActivity.class, storeIntent(MyPresentActivity.class)).setup().get();
        ListView list = presents.findViewById(R.id.mlistview);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(presents.getString(R.string.duihuandizhim) + "101 Futian Street, Shenzhen",
                ((TextView) list.getChildAt(0).findViewById(R.id.store_address)).getText().toString());
    }

    /**
     * Store 1's grade turns the commissions on: the member centre's wallet opens once the home page has loaded. Member 2,
     * whom member 1 invited, has a received order of 200.00 and an open one of 60.00 at store 1 (5%): the wallet holds the
     * settled 10.0, and the commissions' tabs show 10.0 settled and 3.0 frozen, also when the screen is rebuilt.
     */
    @Test
    public void seeCommissions() throws Exception {
        BackendData.add(server, "orders", new org.json.JSONObject().put("order_id", 97).put("storeid", 1).put("buyer_id", 2)
                .put("totalprice", 200.0).put("order_state", 2).put("create_time", 1700000000L).put("delivery_time", 1700003600L));
        BackendData.add(server, "orders", new org.json.JSONObject().put("order_id", 98).put("storeid", 1).put("buyer_id", 2)
                .put("totalprice", 60.0).put("order_state", 0).put("create_time", 1700007200L));
        MainActivity main = homeLoaded(logIn("13800000001"));
        tap(main.mainTabHost.getTabWidget().getChildAt(main.findTabIndex(main.getString(R.string.wode))));
        waitFor(() -> main.findViewById(R.id.qian_bao_ctrl_ll) != null);
        tap(main.findViewById(R.id.qian_bao_ctrl_ll));
        Intent open = nextStarted();
        assertEquals(WalletActivity.class.getName(), open.getComponent().getClassName());

        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, open).setup().get();
        TextView money = wallet.findViewById(R.id.money);
        waitFor(() -> money.getText().toString().equals("10.0"));
        assertEquals("10.0", money.getText().toString());
        tap(wallet.findViewById(R.id.secondright_tv));
        open = nextStarted();
        assertEquals(CommissionActivity.class.getName(), open.getComponent().getClassName());

        org.robolectric.android.controller.ActivityController<CommissionActivity> shown = Robolectric.buildActivity(CommissionActivity.class, open).setup();
        CommissionActivity commissions = shown.get();
        Set<String> sums = Set.of(commissions.getString(R.string.ygdjsyj) + "¥ 3.0", commissions.getString(R.string.yjszyj) + "¥ 10.0");
        waitFor(() -> sums.equals(tabSums(commissions)));
        assertEquals(sums, tabSums(commissions));
        // Rebuilt from its saved state (a turn of the phone), the screen keeps each tab's sum.
        CommissionActivity rebuilt = shown.recreate().get();
        waitFor(() -> sums.equals(tabSums(rebuilt)));
        assertEquals(sums, tabSums(rebuilt));
    }

    /** The sums the open tabs of the commissions show (the pager holds the first two: frozen and settled). */
    private static Set<String> tabSums(CommissionActivity commissions) {
        Set<String> sums = new HashSet<>();
        for (androidx.fragment.app.Fragment tab : commissions.getSupportFragmentManager().getFragments()) {
            if (tab.getView() != null) {
                sums.add(((TextView) tab.getView().findViewById(R.id.money)).getText().toString());
            }
        }
        return sums;
    }

    /** Member 1 invited member 2, who invited a member of his own: each tab counts its level; the first lists member 2. */
    @Test
    public void seeInvitedMembers() throws Exception {
        BackendData.add(server, "members", new org.json.JSONObject().put("username", "13800000003").put("member_nickname", "Zhao Lei")
                .put("recommend_id", 2).put("recommend_name", "13800000002").put("store_id", 2).put("credits", 0).put("platform_balance", 0));
        Robolectric.buildActivity(MainActivity.class, logIn("13800000001")).setup();
        ExpandActivity expand = Robolectric.buildActivity(ExpandActivity.class, storeIntent(ExpandActivity.class)).setup().get();
        TextView first = expand.findViewById(R.id.title_tv1);
        TextView second = expand.findViewById(R.id.title_tv2);
        String one = String.format(expand.getString(R.string.zjtg), "1");
        String oneIndirect = String.format(expand.getString(R.string.jjtg), "1");
        waitFor(() -> one.equals(first.getText().toString()) && oneIndirect.equals(second.getText().toString()));
        assertEquals(one, first.getText().toString());
        assertEquals(oneIndirect, second.getText().toString());
        ListView members = expand.findViewById(R.id.mlistview);
        waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() == 1);
        assertEquals(1, members.getAdapter().getCount());
    }

    /** The goods page's heart adds the goods to the favourites; the favourites' heart removes it. */
    @Test
    public void addListAndRemoveFavouriteGoods() throws Exception {
        Robolectric.buildActivity(MainActivity.class, logIn("13800000001")).setup();
        String store = UserSession.getInstance().getCurrentStoreId();
        GoodsBean2[] goods = new GoodsBean2[1];
        waitFor(() -> (goods[0] = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(store, 1)).notFound == 0);
        Intent intent = storeIntent(GoodsDetailActivity.class);
        intent.putExtra("goodsBean", goods[0]);
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
        View heart = detail.findViewById(R.id.love);
        settle();
        assertFalse(heart.isSelected());
        tap(detail.findViewById(R.id.my_love));
        waitFor(heart::isSelected);

        GoodsCollectActivity favourites = Robolectric.buildActivity(GoodsCollectActivity.class, storeIntent(GoodsCollectActivity.class)).setup().get();
        ListView list = favourites.findViewById(R.id.listview);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        // The list's heart takes it out (the open list keeps the row until it is loaded again).
        View listHeart = list.getChildAt(0).findViewById(R.id.love);
        tap(listHeart);
        waitFor(() -> !listHeart.isSelected());
        assertFalse(listHeart.isSelected());
        GoodsCollectActivity again = Robolectric.buildActivity(GoodsCollectActivity.class, storeIntent(GoodsCollectActivity.class)).setup().get();
        settle();
        assertEquals(0, ((ListView) again.findViewById(R.id.listview)).getAdapter().getCount());
    }

    /** The main screen once its home page has taken the store's answer (the coupon strip is filled from it). */
    private static MainActivity homeLoaded(Intent main) throws InterruptedException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        CustomHorizontalScrollView strip = home.findViewById(R.id.coupons_sv);
        waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getCount() > 0);
        return home;
    }

    /** Lets the screens take the backend's answers for about a second. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /**
     * A settled commission (a received order of the member member 1 invited) is withdrawn in part; the wallet shows the rest,
     * and lists the withdrawal first: its amount drawn, waiting for review.
     */
    @Test
    public void withdrawPartOfTheCommissions() throws Exception {
        BackendData.add(server, "orders", new org.json.JSONObject().put("order_id", 99).put("storeid", 1).put("buyer_id", 2)
                .put("totalprice", 200.0).put("order_state", 2).put("create_time", 1700000000L).put("delivery_time", 1700003600L));
        logIn("13800000001");
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, storeIntent(WalletActivity.class)).setup().get();
        TextView money = wallet.findViewById(R.id.money);
        waitFor(() -> money.getText().toString().equals("10.0"));
        tap(wallet.findViewById(R.id.tixian));
        WithdrawActivity draw = Robolectric.buildActivity(WithdrawActivity.class, nextStarted()).setup().get();
        android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) draw.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(2)).setText("4");
        tap(form.getChildAt(3));
        ListView records = ((com.handmark.pulltorefresh.library.PullToRefreshListView) wallet.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        waitFor(() -> money.getText().toString().equals("6.0") && records.getAdapter().getCount() == 2);
        assertEquals("6.0", money.getText().toString());
        View row = records.getAdapter().getView(0, null, records);
        assertEquals(wallet.getString(R.string.tixian), ((TextView) row.findViewById(R.id.desc)).getText().toString());
        assertEquals("-4.0", ((TextView) row.findViewById(R.id.money)).getText().toString());
        assertEquals(wallet.getString(R.string.txshz), ((TextView) row.findViewById(R.id.money_tag)).getText().toString());
    }

    /** A withdrawal told while the wallet's list is still on its way: the list is loaded again, each record listed once. */
    @Test
    public void aWithdrawalWhileTheWalletLoadsListsEachRecordOnce() throws Exception {
        BackendData.add(server, "orders", new org.json.JSONObject().put("order_id", 99).put("storeid", 1).put("buyer_id", 2)
                .put("totalprice", 200.0).put("order_state", 2).put("create_time", 1700000000L).put("delivery_time", 1700003600L));
        logIn("13800000001");
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, storeIntent(WalletActivity.class)).create().get();
        wallet.sendBroadcast(new Intent("com.obnovia.xunxin.cnt.qqcg.intent.action.draw.money"));
        ListView records = ((com.handmark.pulltorefresh.library.PullToRefreshListView) wallet.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        waitFor(() -> records.getAdapter().getCount() > 0);
        settle();
        assertEquals(1, records.getAdapter().getCount());
    }
}
