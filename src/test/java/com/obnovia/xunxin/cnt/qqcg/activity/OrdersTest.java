package com.obnovia.xunxin.cnt.qqcg.activity;

import static com.obnovia.xunxin.cnt.qqcg.activity.Member.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendData;
import backend.Server;

/**
 * The member's orders listed by state in MemberOrderActivity's tabs, and opened; the comment
 * CommentActivity sends. This version offers no comment on an order: CommentActivity is opened only from
 * the store's page (MainStoreActivity) and comments on the store, which the backend takes from a member
 * with a done order there.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    private Server server;

    /** Fresh backend data; the app's local order store and its sync version outlive a test. */
    @Before
    public void startBackend() throws Exception {
        server = BackendData.startForApp();
        app.store.dao.VersionDao.getInstance().saveVersion("1", "xxorder", "0");
        app.store.dao.OrderDao2.getInstance().getWritableDb("1").delete("xxorder", null, null);
    }

    @After
    public void stopBackend() {
        server.stop();
        // A chosen pick-up point makes the app keep store 1's goods in that point's own table.
        app.session.StoreInfo.getInstance("1").setPickupId("");
    }

    /** An order of the logged-in member for one goods (and one each of more), placed on the backend; its row (returned) gets the given state. */
    private JSONObject placeOrder(int goodsId, int state, int... more) throws Exception {
        CartOrderTest.placeOrderOnServer(goodsId, 1, 0, more);
        List<JSONObject> orders = BackendData.rows(server, "orders");
        return BackendData.changed(server, orders.get(orders.size() - 1).put("order_state", state));
    }

    private static Fragment page(MemberOrderActivity screen, Class<? extends Fragment> type) {
        return screen.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().orElse(null);
    }

    /** The order numbers the page's list shows, as its adapter draws them (sorted: orders placed in one second tie). */
    private static List<String> shownOrders(Fragment page) {
        ListView list = page.getView().findViewById(R.id.orderlist_one);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            ids.add(((TextView) rows.getView(i, null, list).findViewById(R.id.orderId_tv)).getText().toString());
        }
        ids.sort(null);
        return ids;
    }

    /** Taps the tab and waits until its page shows the expected orders. */
    private static Fragment tab(MemberOrderActivity screen, int tabId, Class<? extends Fragment> type, List<String> expected)
            throws InterruptedException {
        tap(screen.findViewById(tabId));
        Member.waitFor(() -> page(screen, type) != null && page(screen, type).getView() != null
                && expected.equals(shownOrders(page(screen, type))));
        Fragment shown = page(screen, type);
        assertEquals(type.getSimpleName(), expected, shownOrders(shown));
        return shown;
    }

    /** The text of the QR code the view shows. */
    private static String qrText(ImageView view) throws Exception {
        Bitmap bm = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] px = new int[bm.getWidth() * bm.getHeight()];
        bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px))),
                Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    /**
     * Orders 1..5 in the states new (0), awaiting payment (6), accepted (1), on its way (7) and done (2):
     * the all tab lists them all, each other tab only its state's; a row opens that order's detail. At a pick-up
     * store, where the member chose his pick-up point, they are pick-up orders: the detail's pick-up card shows
     * the QR code of the page the store checks the order on, and the Returns link of order 3's second line (Apples) opens that line's refund.
     * Unpaid order 2 cancelled on its detail shows as closed there, and its Delete takes it off the list.
     */
    @Test
    public void tabsListTheOrdersOfTheirStateAndARowOpensItsDetail() throws Exception {
        BackendData.rows(server, "stores").get(0).put("channel_type", 5);
        // the member chooses the pick-up point before his main screen's first order sync takes the orders below
        Intent loggedIn = Member.logIn("13800000001");
        PickupListActivity pickup = Robolectric.buildActivity(PickupListActivity.class, Member.storeIntent(PickupListActivity.class)).setup().get();
        ListView points = pickup.findViewById(R.id.store_list);
        Member.waitFor(() -> points.getAdapter() != null && points.getAdapter().getCount() == 2);
        tap(Member.shownRow(points, 1));
        Member.waitFor(pickup::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, loggedIn).setup().get();
        CartOrderTest.settle();
        int[] states = {0, 6, 1, 7, 2};
        for (int i = 0; i < states.length; i++) {
            placeOrder(i + 1, states[i], i == 2 ? new int[] {1} : new int[0]);
        }
        // opened as the app opens them with an order sync after the orders above (the main screen's own sync may run amid them)
        main.openOrdersTab();
        MemberOrderActivity screen = Robolectric.buildActivity(MemberOrderActivity.class, Member.nextStarted()).setup().get();

        tab(screen, R.id.allorder_rl, OrderAllFragment.class, List.of("1", "2", "3", "4", "5"));
        tab(screen, R.id.confirmorder_rl, OrderConfirmFragment.class, List.of("2"));
        tab(screen, R.id.jiedan_rl, OrderReceiveFragment.class, List.of("1"));
        tab(screen, R.id.receive_rl, ReceiveOrderFragment.class, List.of("4"));
        tab(screen, R.id.history_rl, OrderHistoryFragment.class, List.of("5"));
        Fragment accepted = tab(screen, R.id.sendorder_rl, SendOrderFragment.class, List.of("3"));

        ListView list = accepted.getView().findViewById(R.id.orderlist_one);
        tap(Member.shownRow(list, 0));
        Intent next = Member.nextStarted();
        assertNotNull("the order row opened no screen", next);
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
        View root = detail.getWindow().getDecorView();
        assertEquals("3", ((TextView) root.findViewById(R.id.dorder_id_tv)).getText().toString());
        assertEquals("¥17.00", ((TextView) root.findViewById(R.id.dorder_allprice_tv)).getText().toString());

        assertTrue(((TextView) root.findViewById(R.id.pickup_address_tv)).getText().toString().endsWith("1 Fuzhong Road, Futian"));
        tap(root.findViewById(R.id.pickup_card_ll));
        ImageView qr = root.findViewById(R.id.pickup_qrcode_iv);
        Member.waitFor(() -> qr.getDrawable() != null);
        String page = WebPagesTest.page(qrText(qr));
        assertTrue(page, page.contains("订单 3") && page.contains("Civic Centre pick-up point") && page.contains("Tomatoes 500g"));
        tap(Member.shownRow(detail.findViewById(R.id.order_detail_listview), 1).findViewById(R.id.tuikuan_shouhou));
        page = WebPagesTest.pageOf(Member.nextStarted());
        assertTrue(page, page.contains("<p>订单 3</p><p>Apples 1kg × 1 · ¥12.80</p>"));

        // Cancel order on unpaid order 2's detail closes it; opened again, it says so and its Delete takes it off the list
        Fragment allTab = tab(screen, R.id.allorder_rl, OrderAllFragment.class, List.of("1", "2", "3", "4", "5"));
        tap(detail(allTab, "2").findViewById(R.id.look_logistics_tv));
        tap(Member.inDialog(detail.getString(R.string.queding)));
        assertNotNull(Member.inDialog(detail.getString(R.string.qxwzfddcg)));
        tap(Member.inDialog(detail.getString(R.string.queding)));
        assertEquals(1, BackendData.rows(server, "orders").get(1).getInt("cancel_nopay"));
        Member.waitFor(() -> app.store.dao.OrderDao2.getInstance().getOrder("1", 2).cancelNopay == 1);
        // the order sync the cancel started leaves the other tabs' lists in view
        tab(screen, R.id.sendorder_rl, SendOrderFragment.class, List.of("3"));
        tap(Member.shownRow(list, 0));
        Member.nextStarted();
        tab(screen, R.id.allorder_rl, OrderAllFragment.class, List.of("1", "2", "3", "4", "5"));
        OrderDetailActivity cancelled = detail(allTab, "2");
        assertEquals("取消订单", ((TextView) cancelled.findViewById(R.id.dorder_state_tv)).getText().toString());
        tap(cancelled.findViewById(R.id.orderdetail_delete_ll));
        tap(Member.inDialog(detail.getString(R.string.queding)));
        assertNotNull(Member.inDialog(detail.getString(R.string.scddcgg)));
        Member.waitFor(() -> shownOrders(allTab).equals(List.of("1", "3", "4", "5")));
        assertEquals(List.of("1", "3", "4", "5"), shownOrders(allTab));
    }

    /**
     * An unpaid order's row says the seller hasn't got it yet (not that it closed); a new cash order returned from its
     * row closes, and the app says it was returned with no word of a refund, as nothing was paid.
     */
    @Test
    public void unpaidRowSaysSoAndANewCashOrderReturnedHasNothingToRefund() throws Exception {
        MainActivity main = CartOrderTest.loggedInMain();
        // as placed: a cash order is new, one to pay online awaits payment
        CartOrderTest.placeOrderOnServer(1, 1, 0);
        CartOrderTest.placeOrderOnServer(2, 1, 1);
        MemberOrderActivity screen = Robolectric.buildActivity(MemberOrderActivity.class,
                CntUtils.newStoreIntent(main, MemberOrderActivity.class, "1")).setup().get();

        ListView unpaid = tab(screen, R.id.confirmorder_rl, OrderConfirmFragment.class, List.of("2")).getView().findViewById(R.id.orderlist_one);
        String said = ((TextView) Member.shownRow(unpaid, 0).findViewById(R.id.order_state_tv)).getText().toString();
        assertTrue(said, said.endsWith(": not paid yet, so the seller has not received your order"));

        ListView fresh = tab(screen, R.id.jiedan_rl, OrderReceiveFragment.class, List.of("1")).getView().findViewById(R.id.orderlist_one);
        tap(Member.shownRow(fresh, 0).findViewById(R.id.order_tijiao_tv));
        tap(Member.inDialog(screen.getString(R.string.queding)));
        assertNotNull("no dialog says the order was returned", Member.inDialog(screen.getString(R.string.gxntdcg)));
        assertEquals(3, BackendData.rows(server, "orders").get(0).getInt("order_state"));
    }

    /** The detail screen that the page's row of this order opens. */
    private static OrderDetailActivity detail(Fragment page, String orderId) throws InterruptedException {
        ListView list = page.getView().findViewById(R.id.orderlist_one);
        Member.waitFor(() -> !list.isLayoutRequested());
        View row = Member.shownRow(list, 0);
        for (int i = 1; !orderId.contentEquals(((TextView) row.findViewById(R.id.orderId_tv)).getText()); i++) {
            row = Member.shownRow(list, i);
        }
        tap(row);
        return Robolectric.buildActivity(OrderDetailActivity.class, Member.nextStarted()).setup().get();
    }

    /** A member with a done order at the store comments on it from the store's page; a text under 15 characters is not sent. */
    @Test
    public void memberWithADoneOrderCommentsOnTheStore() throws Exception {
        MainActivity main = CartOrderTest.loggedInMain();
        placeOrder(1, 2);
        MainStoreActivity store = Robolectric.buildActivity(MainStoreActivity.class,
                CntUtils.newStoreIntent(main, MainStoreActivity.class, "1")).setup().get();
        LinearLayout comments = store.findViewById(R.id.comment_ll);
        Member.waitFor(() -> comments.getChildCount() == 1);
        tap(store.findViewById(R.id.comment));
        Intent next = Member.nextStarted();
        assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, next).setup().get();
        View root = comment.getWindow().getDecorView();
        View submit = Member.withText(root, comment.getString(R.string.tijiao));

        ((EditText) comment.findViewById(R.id.content)).setText("Too short.");
        tap(submit);
        assertEquals(comment.getString(R.string.plnrbnsyswgzg), ShadowToast.getTextOfLatestToast());
        assertFalse(comment.isFinishing());

        ((EditText) comment.findViewById(R.id.content)).setText("Fresh goods and friendly staff.");
        ((RatingBar) comment.findViewById(R.id.ratingbar)).setRating(4);
        tap(submit);
        Member.waitFor(comment::isFinishing);
        assertTrue("the comment screen stayed open", comment.isFinishing());
        List<JSONObject> all = BackendData.rows(server, "comments");
        JSONObject saved = all.get(all.size() - 1);
        assertEquals("Fresh goods and friendly staff.", saved.getString("content"));
        assertEquals(4.0, saved.getDouble("rate"), 0.01);
        assertEquals(1, saved.getInt("member_id"));
        assertEquals(1, saved.getInt("store_id"));
        // The store's page hears of the new comment and lists it.
        Member.waitFor(() -> Member.withText(comments, "Fresh goods and friendly staff.") != null);
        assertNotNull(Member.withText(comments, "Fresh goods and friendly staff."));
    }

    /**
     * The history tab holds done orders and those closed normally, not returned ones; a tab with none of its state shows its empty view.
     * In English too an order closed normally (the server's reason "正常关闭") reads as done in its row and as completed on its detail.
     */
    @Test
    public void historyHoldsDoneAndNormallyClosedOrdersAndAnEmptyTabSaysSo() throws Exception {
        MainActivity main = CartOrderTest.loggedInMain();
        placeOrder(1, 2);
        placeOrder(2, 3).put("close_reason", "正常关闭");
        placeOrder(3, 3).put("close_reason", "退单");
        MemberOrderActivity screen = Robolectric.buildActivity(MemberOrderActivity.class,
                CntUtils.newStoreIntent(main, MemberOrderActivity.class, "1")).setup().get();

        View all = tab(screen, R.id.allorder_rl, OrderAllFragment.class, List.of("1", "2", "3")).getView();
        assertEquals(View.GONE, all.findViewById(R.id.nodata_ly).getVisibility());
        // the returned order's row reads closed, not "Completed"; the done ones' rows read "Completed"
        ListView allRows = all.findViewById(R.id.orderlist_one);
        for (int i = 0; i < 3; i++) {
            View row = Member.shownRow(allRows, i);
            boolean returned = "3".contentEquals(((TextView) row.findViewById(R.id.orderId_tv)).getText());
            assertEquals(returned, row.findViewById(R.id.order_closestate_tv).isShown());
            assertEquals("order 3 is the returned one", !returned,
                    Member.find(row, v -> v.isShown() && v instanceof TextView && "Completed".contentEquals(((TextView) v).getText())) != null);
        }
        tab(screen, R.id.history_rl, OrderHistoryFragment.class, List.of("1", "2"));
        View none = tab(screen, R.id.jiedan_rl, OrderReceiveFragment.class, List.of()).getView().findViewById(R.id.nodata_ly);
        Member.waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, none.getVisibility());

        Fragment history = tab(screen, R.id.history_rl, OrderHistoryFragment.class, List.of("1", "2"));
        ListView rows = history.getView().findViewById(R.id.orderlist_one);
        for (int i = 0; i < 2; i++) {
            assertEquals(View.GONE, Member.shownRow(rows, i).findViewById(R.id.order_statetwo_rl).getVisibility());
            TextView result = Member.shownRow(rows, i).findViewById(R.id.order_result_tv);
            assertTrue("a done order's result isn't shown", result.isShown());
            assertEquals("Completed", result.getText().toString());
        }
        assertEquals("Completed", ((TextView) detail(history, "2").findViewById(R.id.dorder_state_tv)).getText().toString());
    }

    /** The order screen rebuilt by the system (as on a turn of the device) lists the store's orders again in the tabs it restores. */
    @Test
    public void recreatedOrderScreenListsTheStoresOrdersInItsRestoredTabs() throws Exception {
        MainActivity main = CartOrderTest.loggedInMain();
        placeOrder(1, 0);
        placeOrder(2, 1);
        placeOrder(3, 7);
        placeOrder(4, 2);
        main.openOrdersTab();
        ActivityController<MemberOrderActivity> opened = Robolectric.buildActivity(MemberOrderActivity.class, Member.nextStarted()).setup();
        tab(opened.get(), R.id.allorder_rl, OrderAllFragment.class, List.of("1", "2", "3", "4"));
        tab(opened.get(), R.id.jiedan_rl, OrderReceiveFragment.class, List.of("1"));
        tab(opened.get(), R.id.history_rl, OrderHistoryFragment.class, List.of("4"));
        // the screen now holds every tab it has shown and their neighbours
        opened.recreate();
        MemberOrderActivity screen = opened.get();
        tab(screen, R.id.allorder_rl, OrderAllFragment.class, List.of("1", "2", "3", "4"));
        tab(screen, R.id.jiedan_rl, OrderReceiveFragment.class, List.of("1"));
        tab(screen, R.id.sendorder_rl, SendOrderFragment.class, List.of("2"));
        tab(screen, R.id.receive_rl, ReceiveOrderFragment.class, List.of("3"));
        tab(screen, R.id.history_rl, OrderHistoryFragment.class, List.of("4"));
    }

    /**
     * With eleven orders of a state, its tab lists a page of ten and the load-more at the list's end brings the eleventh; for new, accepted,
     * unpaid, on their way and done orders. The all tab lists their 55 a page at a time, each load-more at its end bringing ten more.
     */
    @Test
    public void aTabWithMoreThanAPageOfOrdersLoadsTheRestAtItsEnd() throws Exception {
        MainActivity main = CartOrderTest.loggedInMain();
        int[] states = {0, 1, 6, 7, 2};
        List<List<String>> all = new ArrayList<>();
        List<String> every = new ArrayList<>();
        for (int s = 0; s < states.length; s++) {
            all.add(new ArrayList<>());
            for (int i = 0; i < 11; i++) {
                all.get(s).add(String.valueOf(placeOrder(s + 1, states[s]).getInt("order_id")));
            }
            every.addAll(all.get(s));
        }
        all.add(every);
        int last = Integer.parseInt(every.get(every.size() - 1));
        all.forEach(ids -> ids.sort(null));
        main.openOrdersTab();
        Intent orders = Member.nextStarted();
        // the order sync has taken them all and ended, so no reload of page 1 comes amid the pages below
        Member.waitFor(() -> app.store.dao.OrderDao2.getInstance().getOrder("1", last).orderId == last);
        CartOrderTest.settle();
        MemberOrderActivity screen = Robolectric.buildActivity(MemberOrderActivity.class, orders).setup().get();
        int[] tabIds = {R.id.jiedan_rl, R.id.sendorder_rl, R.id.confirmorder_rl, R.id.receive_rl, R.id.history_rl, R.id.allorder_rl};
        List<Class<? extends Fragment>> types = List.of(OrderReceiveFragment.class, SendOrderFragment.class, OrderConfirmFragment.class,
                ReceiveOrderFragment.class, OrderHistoryFragment.class, OrderAllFragment.class);
        for (int t = 0; t < tabIds.length; t++) {
            Class<? extends Fragment> type = types.get(t);
            tap(screen.findViewById(tabIds[t]));
            Member.waitFor(() -> page(screen, type) != null && page(screen, type).getView() != null && shownOrders(page(screen, type)).size() == 10);
            Fragment shown = page(screen, type);
            assertEquals(type.getSimpleName(), 10, shownOrders(shown).size());
            ListView list = shown.getView().findViewById(R.id.orderlist_one);
            for (int n = 10; n < all.get(t).size(); n += 10) {
                int more = Math.min(n + 10, all.get(t).size());
                Member.waitFor(() -> !list.isLayoutRequested());
                tap(Member.shownRow(list, n)); // the list's footer: load more
                Member.waitFor(() -> shownOrders(shown).size() == more);
            }
            assertEquals(type.getSimpleName(), all.get(t), shownOrders(shown));
        }
    }

    /** Opened on its after-sale tab (as the member centre opens it), the order screen scrolls its tab strip to that tab on the main thread. */
    @Test
    public void theTabStripScrollsToTheOpenedTabOnTheMainThread() throws Exception {
        MainActivity main = CartOrderTest.loggedInMain();
        MemberOrderActivity screen = Robolectric.buildActivity(MemberOrderActivity.class,
                CntUtils.newStoreIntent(main, MemberOrderActivity.class, "1").putExtra("flag", "afterSale")).setup().get();
        View strip = screen.findViewById(R.id.horizontalScrollView);
        List<String> scrolledOn = new ArrayList<>();
        strip.setOnScrollChangeListener((v, x, y, oldX, oldY) -> scrolledOn.add(Thread.currentThread().getName()));
        Thread.sleep(400); // the screen scrolls its strip 300 ms after it opens
        Member.waitFor(() -> strip.getScrollX() > 0);
        assertTrue(strip.getScrollX() > 0);
        assertEquals(List.of(Thread.currentThread().getName()), scrolledOn.stream().distinct().toList());
    }
}
