package com.obnovia.xunxin.cnt.qqcg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import com.obnovia.xunxin.cnt.qqcg.util.CustomHorizontalScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import app.bean.GoodsBean2;
import app.session.AccountManager2;
import app.store.dao.GoodsDao;
import app.store.db.DbManager;
import backend.BackendData;
import backend.Server;

/** Issue 11: wallet, recharge, credits, coupons, presents, commissions and favourites. */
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

    @Test
    public void walletBalanceAndRecordsPerStore() throws Exception {
        logIn("13800000001");
        BalanceStoreListActivity stores = Robolectric.buildActivity(BalanceStoreListActivity.class, storeIntent(BalanceStoreListActivity.class)).setup().get();
        ListView list = stores.findViewById(R.id.store_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = nextStarted();
        assertEquals(StoreBalanceRecordActivity.class.getName(), open.getComponent().getClassName());

        StoreBalanceRecordActivity records = Robolectric.buildActivity(StoreBalanceRecordActivity.class, open).setup().get();
        TextView balance = records.findViewById(R.id.mybalance_tv);
        assertEquals("¥100.0", balance.getText().toString());
        ListView recordList = records.findViewById(R.id.BalanceDital_list);
        waitFor(() -> recordList.getAdapter().getCount() > 0);
        assertEquals(1, recordList.getAdapter().getCount());
    }

    /** The pay stand-in answers unpaid: the recharge fails and the balance stays. */
    @Test
    public void rechargeLeftUnpaidKeepsTheBalance() throws Exception {
        logIn("13800000001");
        MallBalanceRecordActivity records = Robolectric.buildActivity(MallBalanceRecordActivity.class, storeIntent(MallBalanceRecordActivity.class)).setup().get();
        records.findViewById(R.id.fukuan_tv).performClick();
        Intent open = nextStarted();
        assertEquals(RechargeActivity.class.getName(), open.getComponent().getClassName());

        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, open).setup().get();
        ((EditText) recharge.findViewById(R.id.money_et)).setText("50");
        recharge.findViewById(R.id.paybtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alipay).performClick();
        String failed = recharge.getString(R.string.zhifushibai);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());

        BalanceStoreListActivity stores = Robolectric.buildActivity(BalanceStoreListActivity.class, storeIntent(BalanceStoreListActivity.class)).setup().get();
        ListView list = stores.findViewById(R.id.store_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        TextView balance = list.getAdapter().getView(0, null, list).findViewById(R.id.store_balance_tv);
        assertEquals("¥100.00", balance.getText().toString());
    }

    /** Exchanging the coupon present (100 credits) lowers the credits and shows in the credits' detail. */
    @Test
    public void exchangeCreditsForAPresentAndSeeTheDetail() throws Exception {
        logIn("13800000001");
        CreditstoreActivity store = Robolectric.buildActivity(CreditstoreActivity.class, storeIntent(CreditstoreActivity.class)).setup().get();
        ListView presents = store.findViewById(R.id.listview1);
        TextView credits = store.findViewById(R.id.duihuan_tv);
        waitFor(() -> presents.getAdapter().getCount() > 0);
        assertEquals(store.getString(R.string.keduihuanfenm) + 500, credits.getText().toString());

        presents.performItemClick(presents.getAdapter().getView(0, null, presents), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent open = nextStarted();
        assertEquals(MemberCouponsActivity.class.getName(), open.getComponent().getClassName());

        waitFor(() -> credits.getText().toString().endsWith("400"));
        assertEquals(store.getString(R.string.keduihuanfenm) + 400, credits.getText().toString());

        store.findViewById(R.id.duihuan_rl).performClick();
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

        presents.performItemClick(presents.getAdapter().getView(0, null, presents), 0, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A coupon taken from the store's home strip joins the valid ones; the used one is listed as invalid. */
    @Test
    public void receiveACouponAndListCouponsByState() throws Exception {
        Intent main = logIn("13800000001");
        CustomHorizontalScrollView strip = Robolectric.buildActivity(MainActivity.class, main).setup().get().findViewById(R.id.coupons_sv);
        waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getCount() > 0);
        strip.performItemClick(strip, 0, 0);
        settle();

        MemberCouponsActivity coupons = Robolectric.buildActivity(MemberCouponsActivity.class, storeIntent(MemberCouponsActivity.class)).setup().get();
        ListView valid = coupons.findViewById(R.id.valid_list);
        ListView invalid = coupons.findViewById(R.id.invalid_list);
        waitFor(() -> valid.getAdapter().getCount() == 2 && invalid.getAdapter().getCount() == 1);
        assertEquals(2, valid.getAdapter().getCount());
        assertEquals(1, invalid.getAdapter().getCount());
    }

    @Test
    public void listPresents() throws Exception {
        logIn("13800000001");
        MyPresentActivity presents = Robolectric.buildActivity(MyPresentActivity.class, storeIntent(MyPresentActivity.class)).setup().get();
        ListView list = presents.findViewById(R.id.mlistview);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
    }

    /** The wallet's title bar opens the commissions; the settled tab shows the server's sum. */
    @Test
    public void seeCommissions() throws Exception {
        logIn("13800000001");
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, storeIntent(WalletActivity.class)).setup().get();
        TextView money = wallet.findViewById(R.id.money);
        waitFor(() -> money.getText().toString().equals("0.0"));
        assertEquals("0.0", money.getText().toString());
        wallet.findViewById(R.id.secondright_tv).performClick();
        Intent open = nextStarted();
        assertEquals(CommissionActivity.class.getName(), open.getComponent().getClassName());

        CommissionActivity commissions = Robolectric.buildActivity(CommissionActivity.class, open).setup().get();
        TextView sum = commissions.findViewById(R.id.money);
        String settled = commissions.getString(R.string.yjszyj) + "¥ 0.0";
        waitFor(() -> settled.equals(sum.getText().toString()));
        assertEquals(settled, sum.getText().toString());
    }

    /** Member 1 invited member 2: the first tab counts one member and lists him. */
    @Test
    public void seeInvitedMembers() throws Exception {
        Robolectric.buildActivity(MainActivity.class, logIn("13800000001")).setup();
        ExpandActivity expand = Robolectric.buildActivity(ExpandActivity.class, storeIntent(ExpandActivity.class)).setup().get();
        TextView first = expand.findViewById(R.id.title_tv1);
        String one = String.format(expand.getString(R.string.zjtg), "1");
        waitFor(() -> one.equals(first.getText().toString()));
        assertEquals(one, first.getText().toString());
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
        detail.findViewById(R.id.my_love).performClick();
        waitFor(heart::isSelected);

        GoodsCollectActivity favourites = Robolectric.buildActivity(GoodsCollectActivity.class, storeIntent(GoodsCollectActivity.class)).setup().get();
        ListView list = favourites.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        // The list's heart takes it out (the open list keeps the row until it is loaded again).
        View listHeart = list.getAdapter().getView(0, null, list).findViewById(R.id.love);
        listHeart.performClick();
        waitFor(() -> !listHeart.isSelected());
        assertFalse(listHeart.isSelected());
        GoodsCollectActivity again = Robolectric.buildActivity(GoodsCollectActivity.class, storeIntent(GoodsCollectActivity.class)).setup().get();
        settle();
        assertEquals(0, ((ListView) again.findViewById(R.id.listview)).getAdapter().getCount());
    }

    /** Lets the screens take the backend's answers for about a second. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** A settled commission (a received order of the member member 1 invited) is withdrawn in part; the wallet shows the rest. */
    @Test
    public void withdrawPartOfTheCommissions() throws Exception {
        BackendData.add(server, "orders", new org.json.JSONObject().put("order_id", 99).put("storeid", 1).put("buyer_id", 2)
                .put("totalprice", 200.0).put("order_state", 2).put("create_time", 1700000000L).put("delivery_time", 1700003600L));
        logIn("13800000001");
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, storeIntent(WalletActivity.class)).setup().get();
        TextView money = wallet.findViewById(R.id.money);
        waitFor(() -> money.getText().toString().equals("10.0"));
        wallet.findViewById(R.id.tixian).performClick();
        WithdrawActivity draw = Robolectric.buildActivity(WithdrawActivity.class, nextStarted()).setup().get();
        android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) draw.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(2)).setText("4");
        form.getChildAt(3).performClick();
        waitFor(() -> money.getText().toString().equals("6.0"));
        assertEquals("6.0", money.getText().toString());
        assertEquals(-4.0, BackendData.rows(server, "wallet_log").get(0).getDouble("money"), 0.001);
    }
}
