package com.obnovia.xunxin.cnt.qqcg.activity;

import static com.obnovia.xunxin.cnt.qqcg.activity.Member.tap;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.inDialog;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.nextStarted;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnovia.xunxin.cnt.qqcg.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;

import app.session.AccountManager2;
import app.store.dao.MemberCouponsDao;
import app.store.dao.OrderDao2;
import app.store.dao.VersionDao;
import backend.BackendData;

/** Paying an unpaid order and paying a store face to face; no pay gateway is reachable, so they end unpaid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayTest {

    @Before
    public void setUp() throws Exception {
        Member.startBackend();
        // The app's local orders and coupons outlive a test; every fresh backend numbers them from 1.
        VersionDao.getInstance().saveVersion("1", "xxorder", "0");
        OrderDao2.getInstance().getWritableDb("1").delete("xxorder", null, null);
        VersionDao.getInstance().saveVersion("1", "membercoupons", "0");
        MemberCouponsDao.getInstance().getWritableDb("1").delete("membercoupons", null, null);
    }

    @After
    public void tearDown() {
        Member.server.stop();
    }

    /** Seed member 13800000001 (wallet 100.00) logs in through the splash, which opens the main screen. */
    static void logIn() throws Exception {
        Member.logIn("13800000001");
        Robolectric.buildActivity(MainActivity.class, Member.storeIntent(MainActivity.class)).setup();
    }

    /** The order's detail, opened from its row in the member's orders as the app does. */
    static OrderDetailActivity openOrder(String total) throws Exception {
        MemberOrderActivity orders = Robolectric.buildActivity(MemberOrderActivity.class,
                Member.storeIntent(MemberOrderActivity.class)).setup().get();
        tap(CartOrderTest.orderRow(orders, total));
        Intent next = nextStarted();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
    }

    /** The page at an address, asked for as a browser does (spaces and other characters quoted). */
    static String page(String address) throws Exception {
        URL u = new URL(address);
        try (InputStream in = new URI(u.getProtocol(), u.getAuthority(), u.getPath(), u.getQuery(), null).toURL().openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The order detail's pay button opens the pay-type dialog; taps the given row in it. */
    static void payWith(OrderDetailActivity detail, int row) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        tap(detail.findViewById(R.id.dorder_next_tv));
        assertTrue(ShadowDialog.getLatestDialog() != before);
        tap(ShadowDialog.getLatestDialog().findViewById(row));
    }

    /**
     * An unpaid online order: the Alipay SDK reaches no pay gateway ("payment failed"), WeChat is not
     * installed, and the UnionPay page shows the order and is left unpaid; the order stays unpaid on the backend until
     * the member picks cash on delivery.
     */
    @Test
    public void thirdPartyPaymentsLeaveTheOrderUnpaid() throws Exception {
        logIn();
        CartOrderTest.placeOrderOnServer(1, 2, 1); // to be paid online
        OrderDetailActivity detail = openOrder("25.6");
        assertEquals(detail.getString(R.string.woyaozhifu), ((TextView) detail.findViewById(R.id.dorder_next_tv)).getText().toString());

        payWith(detail, R.id.alipay);
        assertNotNull(inDialog(detail.getString(R.string.zhifushibai)));

        payWith(detail, R.id.wxpay);
        assertEquals(detail.getString(R.string.nhmyazwxdzbzcwxzfdqxzqtzffs), ShadowToast.getTextOfLatestToast());

        payWith(detail, R.id.unionpay);
        Intent next = nextStarted();
        assertEquals(UnionpayActivity.class.getName(), next.getComponent().getClassName());
        UnionpayActivity unionpay = Robolectric.buildActivity(UnionpayActivity.class, next).setup().get();
        String page = page(shadowOf((WebView) unionpay.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(page, page.contains("XunXin Market Futian") && page.contains("25.60"));
        unionpay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tap(inDialog(unionpay.getString(R.string.shibai)));
        assertTrue(unionpay.isFinishing());

        JSONObject order = BackendData.rows(Member.server, "orders").get(0);
        assertEquals(6, order.getInt("order_state"));
        assertEquals(0, order.getInt("pay_isfinish"));

        // The dialog's last choice, cash on delivery, makes it a new order paid when delivered.
        payWith(detail, R.id.cashpay);
        assertNotNull(inDialog(detail.getString(R.string.tjddcgg)));
        assertEquals(0, order.getInt("order_state"));
        assertEquals(0, order.getInt("pay_type"));
    }

    /**
     * Face pay to the store (DirectPayActivity, as the store page opens it): the Alipay SDK leaves
     * it unpaid; then a coupon covers the whole amount and the member card (pay type 3) settles it,
     * spending the coupon, with nothing taken from the wallet: the screen offers the member card only
     * when nothing is left to pay.
     */
    @Test
    public void facePayToTheStore() throws Exception {
        BackendData.add(Member.server, "member_coupons", new JSONObject().put("member_id", 1).put("coupons_id", 3)
                .put("store_id", 1).put("coupons_name", "2 off red packet").put("coupons_money", 2.0).put("limit_money", 0.0)
                .put("coupons_type", 1).put("state", 0).put("create_time", 1700000000).put("end_time", 1893456000));
        logIn();
        waitFor(() -> MemberCouponsDao.getInstance().getStoreCoupons("1").size() == 3);
        Intent intent = Member.storeIntent(DirectPayActivity.class);
        intent.putExtra("StoreBean", AccountManager2.getInstance().getStoreInfo());
        DirectPayActivity pay = Robolectric.buildActivity(DirectPayActivity.class, intent).setup().get();
        EditText money = pay.findViewById(R.id.money_et);

        money.setText("10");
        Dialog before = ShadowDialog.getLatestDialog();
        tap(pay.findViewById(R.id.paybtn));
        assertTrue(ShadowDialog.getLatestDialog() != before);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.alipay));
        waitFor(() -> pay.getString(R.string.zhifushibai).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(pay.getString(R.string.zhifushibai), ShadowToast.getTextOfLatestToast());
        assertEquals(0, BackendData.rows(Member.server, "facepay_orders").get(1).getInt("pay_success"));

        money.setText("2");
        ListView coupons = pay.findViewById(R.id.list_coupons);
        waitFor(() -> coupons.getAdapter().getCount() == 1);
        // the coupon row says there are coupons to pick, not "none"
        assertEquals(pay.getString(R.string.ykyyhq), ((TextView) pay.findViewById(R.id.ticket_text)).getText().toString());
        tap(pay.findViewById(R.id.ticket_rl));
        // the coupon's end date and the word after it, apart
        String expiry = ((TextView) Member.shownRow(coupons, 0).findViewById(R.id.limittime_tv)).getText().toString();
        assertTrue(expiry, expiry.matches("\\d{4}-\\d\\d-\\d\\d expires"));
        tap(Member.shownRow(coupons, 0));
        tap(pay.findViewById(R.id.paybtn));
        assertNotNull(inDialog(pay.getString(R.string.gxnzfcg)));
        JSONObject face = BackendData.rows(Member.server, "facepay_orders").get(2);
        assertEquals(3, face.getInt("pay_type"));
        assertEquals(1, face.getInt("pay_success"));
        assertEquals(1, BackendData.rows(Member.server, "member_coupons").get(2).getInt("state"));
        assertEquals(100.0, BackendData.rows(Member.server, "members").get(0).getDouble("platform_balance"), 0.001);
    }

    /**
     * Face pay follows the amount as the member edits it: when a lower amount no longer reaches the
     * seed's "5 off 50" coupon, the coupon drops out and the whole amount is to pay; a cleared amount
     * opens no payment.
     */
    @Test
    public void facePayFollowsTheEditedAmount() throws Exception {
        logIn();
        waitFor(() -> MemberCouponsDao.getInstance().getStoreCoupons("1").size() == 2);
        Intent intent = Member.storeIntent(DirectPayActivity.class);
        intent.putExtra("StoreBean", AccountManager2.getInstance().getStoreInfo());
        DirectPayActivity pay = Robolectric.buildActivity(DirectPayActivity.class, intent).setup().get();
        EditText money = pay.findViewById(R.id.money_et);
        TextView payButton = pay.findViewById(R.id.paybtn);
        TextView ticket = pay.findViewById(R.id.ticket_text);
        String toPay = pay.getString(R.string.querenzhifu) + " " + AccountManager2.getInstance().getCurrencySymbol() + " ";

        money.setText("60");
        ListView coupons = pay.findViewById(R.id.list_coupons);
        waitFor(() -> coupons.getAdapter().getCount() == 1);
        tap(pay.findViewById(R.id.ticket_rl));
        tap(Member.shownRow(coupons, 0));
        assertEquals(toPay + "55.00", payButton.getText().toString());

        money.setText("40");
        waitFor(() -> pay.getString(R.string.yhqzwkyyhq).equals(ticket.getText().toString()));
        assertEquals(toPay + "40.00", payButton.getText().toString());

        money.setText("");
        Dialog before = ShadowDialog.getLatestDialog();
        tap(payButton);
        assertTrue(ShadowDialog.getLatestDialog() == before);
        assertEquals(pay.getString(R.string.zfjebxdyl), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A member whose received orders at the store reached a grade (16 x 12.80 = 204.80 of the 200.00 for VIP2,
     * 9/10 of the price) pays the store face to face from his balance there: face pay shows his grade, takes its
     * discount off 20.00 when he ticks it, and the face-pay order (left unpaid by the Alipay SDK) stores 18.00 to pay
     * and his discount.
     */
    @Test
    public void facePayTakesTheMembersGrade() throws Exception {
        logIn();
        CartOrderTest.placeOrderOnServer(1, 16, 0);
        BackendData.changed(Member.server, BackendData.rows(Member.server, "orders").get(0).put("order_state", 7)); // delivered, as the seller's side sets it
        OrderDetailActivity detail = openOrder("204.8");
        tap(detail.findViewById(R.id.dorder_next_tv));
        waitFor(() -> BackendData.rows(Member.server, "orders").get(0).optInt("order_state") == 2);
        logIn(); // the app keeps his figures at the store as his login sends them

        BalanceStoreListActivity stores = Robolectric.buildActivity(BalanceStoreListActivity.class,
                Member.storeIntent(BalanceStoreListActivity.class)).setup().get();
        ListView list = stores.findViewById(R.id.store_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        tap(Member.shownRow(list, 0));
        StoreBalanceRecordActivity records = Robolectric.buildActivity(StoreBalanceRecordActivity.class, nextStarted()).setup().get();
        tap(records.findViewById(R.id.fukuan_tv));
        Intent next = nextStarted();
        assertEquals(DirectPayActivity.class.getName(), next.getComponent().getClassName());
        DirectPayActivity pay = Robolectric.buildActivity(DirectPayActivity.class, next).setup().get();
        assertEquals("VIP2", ((TextView) pay.findViewById(R.id.vip_level)).getText().toString());
        assertEquals(MessageFormat.format(pay.getString(R.string.qdgwx_z), "9"), ((TextView) pay.findViewById(R.id.vip_text)).getText().toString());

        ((EditText) pay.findViewById(R.id.money_et)).setText("20");
        tap(pay.findViewById(R.id.cb_select));
        assertEquals("-2.00", ((TextView) pay.findViewById(R.id.vip_money)).getText().toString());
        Dialog before = ShadowDialog.getLatestDialog();
        tap(pay.findViewById(R.id.paybtn));
        assertTrue(ShadowDialog.getLatestDialog() != before);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.alipay));
        waitFor(() -> pay.getString(R.string.zhifushibai).equals(ShadowToast.getTextOfLatestToast()));
        java.util.List<JSONObject> faces = BackendData.rows(Member.server, "facepay_orders");
        JSONObject face = faces.get(faces.size() - 1);
        assertEquals(20.0, face.getDouble("allmoney"), 0.001);
        assertEquals(18.0, face.getDouble("paymoney"), 0.001);
        assertEquals(0.9, face.getDouble("discount"), 0.001);
    }
}
