package com.obnovia.xunxin.cnt.qqcg.activity;

import static com.obnovia.xunxin.cnt.qqcg.activity.Member.shownRow;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.inDialog;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.nextStarted;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.ShopCartManager;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.bean.GoodsBean2;
import backend.BackendData;
import backend.Server;

/** A goods' spec, the cart (its pick-up point and store coupons), the order confirmation it leads to, and the member's orders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CartOrderTest {

    private Server server;

    /** Each test starts on fresh backend data and an empty cart in the app's memory. */
    @Before
    public void startBackend() throws Exception {
        server = BackendData.startForApp();
        // A new process starts with no cart and no synced orders; in one JVM the app's
        // singletons and local database outlive a test.
        app.store.dao.VersionDao.getInstance().saveVersion("1", "xxorder", "0");
        app.store.dao.OrderDao2.getInstance().getWritableDb("1").delete("xxorder", null, null);
        emptyCart();
    }

    /** An empty cart in the app's memory and in store 1's database, as a new install starts. */
    static void emptyCart() throws Exception {
        ShopCartManager.clearData();
        // clearData clears the session's store's cart table: none once an earlier test has cleared the session
        app.store.dao.ShopDao.getInstance().getWritableDb("1").delete("shopcart", null, null);
        Field cart = ShopCartManager.class.getDeclaredField("instance");
        cart.setAccessible(true);
        cart.set(null, null);
        // a cart load an earlier test left running reads the new cart, not none
        ShopCartManager.getInstance();
    }

    @After
    public void stopBackend() {
        server.stop();
        // A chosen pick-up point makes the app keep store 1's goods in that point's own table.
        app.session.StoreInfo.getInstance("1").setPickupId("");
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Seed member 13800000001 logs in through the splash, as on a later start of the app. */
    static MainActivity loggedInMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Member.logIn("13800000001")).setup().get();
        settle();
        return main;
    }

    /** A goods as the app builds it from the server's goods JSON (GoodsBean2(JSONObject)). */
    static GoodsBean2 goods(int id) throws Exception {
        URL url = new URL("http://127.0.0.1:" + System.getProperty("xunxin.api.port")
                + "/xxapi/index.php?act=goods&op=getGoodsInfo&goods_id=" + id);
        try (InputStream in = url.openStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new GoodsBean2(new JSONObject(body).getJSONObject("datas"));
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the goods' detail as the app does and taps its plus button n times, then the cart button. */
    static void addFromDetail(MainActivity main, GoodsBean2 goods, int n) throws Exception {
        Intent intent = CntUtils.newStoreIntent(main, GoodsDetailActivity.class, "1");
        intent.putExtra("goodsBean", goods);
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
        settle();
        for (int i = 0; i < n; i++) {
            tap(detail.findViewById(R.id.goods_look_num_jia));
        }
        settle();
        tap(detail.findViewById(R.id.shop_cart_bt));
        settle();
    }

    @Test
    public void cartTotalFollowsAddChangeAndRemove() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, Member.logIn("13800000001")).setup();
        MainActivity main = screen.get();
        settle();
        addFromDetail(main, goods(1), 2);
        assertTrue("the cart tab shows no count", main.cartBadge.isShown());
        assertEquals("2", main.cartBadge.getText().toString());
        View cart = main.getSupportFragmentManager().findFragmentByTag("Cart").getView();
        assertEquals("Total: ¥25.60", text(cart, R.id.tvCountMoney));
        assertEquals("Checkout (2)", text(cart, R.id.btnSettle));

        // A line the member can buy shows its tick and opens its goods.
        ExpandableListView list = cart.findViewById(R.id.expandableListView);
        assertTrue("the cart line shows no tick", shownRow(list, 1).findViewById(R.id.ivCheckGood).isShown());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(shownRow(list, 1).findViewById(R.id.rl_contain));
        Intent next = nextStarted();
        assertNotNull("the cart line opened no screen", next);
        assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("goods_id"));

        tap(shownRow(list, 1).findViewById(R.id.goods_look_num_jia));
        settle();
        assertEquals("Total: ¥38.40", text(cart, R.id.tvCountMoney));
        assertEquals("Checkout (3)", text(cart, R.id.btnSettle));

        // Sold down to the 3 in the cart meanwhile: a plus past the stock is refused and the cart shows what the server holds.
        BackendData.rows(server, "goods").get(0).put("goods_storage", 3);
        tap(shownRow(list, 1).findViewById(R.id.goods_look_num_jia));
        settle();
        assertEquals("Total: ¥38.40", text(cart, R.id.tvCountMoney));
        assertEquals("Checkout (3)", text(cart, R.id.btnSettle));
        assertEquals(3, BackendData.rows(server, "carts").get(0).getInt("num"));

        // Bananas added on their detail, back to the cart, removed in the edit bar (Edit, its tick, Delete, OK):
        // gone from the server's cart too.
        screen.pause();
        addFromDetail(main, goods(2), 1);
        screen.resume();
        settle();
        // Bananas unticked as a member does: shown unticked, left out of the total, and checkout lists the apples alone.
        tap(shownRow(list, 2).findViewById(R.id.ivCheckGood));
        settle();
        assertEquals(R.drawable.normal_state, shadowOf(((android.widget.ImageView) shownRow(list, 2).findViewById(R.id.ivCheckGood)).getDrawable()).getCreatedFromResId());
        assertEquals("Total: ¥38.40", text(cart, R.id.tvCountMoney));
        StoreConfirmOrderActivity ticked = checkout(main);
        assertEquals(1, ((android.widget.ListView) ticked.findViewById(R.id.sales_list)).getAdapter().getCount());
        // its bar counts the lines it lists and orders: the 3 apples
        View tickedRoot = ticked.getWindow().getDecorView();
        assertEquals("3.0 items 38.4", text(tickedRoot, R.id.shop_num) + " " + text(tickedRoot, R.id.all_price));
        tap(cartShop(main).findViewById(R.id.ivCheckGroup)); // the store's tick ticks its lines again
        settle();
        assertEquals("Total: ¥44.90", text(cart, R.id.tvCountMoney));
        tap(cart.findViewById(R.id.edit_tv));
        tap(shownRow(list, 2).findViewById(R.id.ivCheckGood));
        tap(cart.findViewById(R.id.edit_shop_delete_rl));
        tap(inDialog(main.getString(R.string.queding)));
        settle();
        tap(cart.findViewById(R.id.edit_tv));
        settle();
        assertEquals(1, BackendData.rows(server, "carts").size());
        assertEquals(1, BackendData.rows(server, "carts").get(0).getInt("goods_id"));
        assertEquals("Total: ¥38.40", text(cart, R.id.tvCountMoney));

        View line = shownRow(list, 1);
        swipeLeft(line.findViewById(R.id.sml_swipe_item));
        tap(line.findViewById(R.id.btnDelete));
        settle();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.empty_gouwu_iv).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.rlBottomBar).getVisibility());
        assertEquals(0.0, ShopCartManager.getInstance().getTotalPrice(), 0.001);
        assertEquals("the cart tab still shows a count", View.GONE, main.cartBadge.getVisibility());
    }

    /** A quantity above the stock, typed in the detail's number box, is refused: the plus button still adds one. */
    @Test
    public void refusedTypedQuantityLeavesPlusWorking() throws Exception {
        MainActivity main = loggedInMain();
        BackendData.rows(server, "goods").get(0).put("goods_storage", 5);
        Intent intent = CntUtils.newStoreIntent(main, GoodsDetailActivity.class, "1");
        intent.putExtra("goodsBean", goods(1));
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
        settle();
        tap(detail.findViewById(R.id.buy_num));
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.goods_num_et)).setText("9");
        tap(inDialog(main.getString(R.string.queding)));
        assertEquals(main.getString(R.string.gspkcsy) + "5.0", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        tap(detail.findViewById(R.id.goods_look_num_jia));
        settle();
        assertEquals("1.0", text(detail.getWindow().getDecorView(), R.id.buy_num));
        assertEquals(1.0, ShopCartManager.getInstance().getTotalNum(), 0.001);
    }

    /**
     * A goods with two specs (as the seller sets them): the spec picked in the detail's spec panel
     * sets the price shown, and the plus button puts that spec at its price into the cart, here and
     * on the backend.
     */
    @Test
    public void pickedSpecGoesIntoTheCartAtItsPrice() throws Exception {
        MainActivity main = loggedInMain();
        BackendData.rows(server, "goods").get(2).put("goods_spec", new org.json.JSONArray()
                .put(new JSONObject().put("spec_id", 31).put("name", "500g").put("price", 4.2).put("storage", 60))
                .put(new JSONObject().put("spec_id", 32).put("name", "1kg").put("price", 7.8).put("storage", 20)).toString());
        Intent intent = CntUtils.newStoreIntent(main, GoodsDetailActivity.class, "1");
        intent.putExtra("goodsBean", goods(3));
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
        settle();
        tap(detail.findViewById(R.id.spec_select_rl));
        settle();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.goods_spec_ll).getVisibility());
        android.widget.GridView specs = detail.findViewById(R.id.spec_gv);
        tap(specs.getChildAt(1));
        View root = detail.getWindow().getDecorView();
        assertTrue(text(root, R.id.spec_price).endsWith("7.80"));
        assertEquals("Stock 20.0 pcs", text(root, R.id.spec_storage)); // words apart
        tap(detail.findViewById(R.id.spec_goods_look_num_jia));
        tap(detail.findViewById(R.id.spec_goods_look_num_jia));
        settle();
        assertEquals("2.0", text(root, R.id.spec_buy_num));
        assertEquals(15.6, ShopCartManager.getInstance().getTotalPrice(), 0.001);

        tap(detail.findViewById(R.id.spec_quxiao));
        tap(detail.findViewById(R.id.shop_cart_bt));
        settle();
        View cart = main.getSupportFragmentManager().findFragmentByTag("Cart").getView();
        assertEquals("Total: ¥15.60", text(cart, R.id.tvCountMoney));
        JSONObject line = BackendData.rows(server, "carts").get(0);
        assertEquals("3|1", line.getString("gs_id"));
        assertEquals(2, line.getInt("num"));

        // The store's Share shows the ticked lines as the cart holds them: the spec at its price.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(cartShop(main).findViewById(R.id.share_goods_tv));
        android.webkit.WebView web = Robolectric.buildActivity(WebViewActivity.class, nextStarted()).setup().get().findViewById(R.id.webview);
        String page = PayTest.page(shadowOf(web).getLastLoadedUrl());
        assertTrue(page, page.contains("Tomatoes 500g 1kg</a> ¥7.80 × 2") && page.contains("¥15.60"));
    }

    /** The cart's checkout: the order confirmation StoreConfirmOrderActivity it opens. */
    static StoreConfirmOrderActivity checkout(MainActivity main) throws Exception {
        View cart = main.getSupportFragmentManager().findFragmentByTag("Cart").getView();
        // the confirmation reads the member's addresses, which come with the start-up sync
        Member.waitFor(() -> !app.store.dao.AddressDao.getInstance().getAddresses(String.valueOf(UserSession.getInstance().getUserId())).isEmpty());
        tap(cart.findViewById(R.id.btnSettle));
        Intent next = nextStarted();
        assertNotNull("checkout opened no screen", next);
        assertEquals(StoreConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
        StoreConfirmOrderActivity confirm = Robolectric.buildActivity(StoreConfirmOrderActivity.class, next).setup().get();
        settle();
        return confirm;
    }

    /**
     * The confirmation shows the cart's count and total and the member's address, and its button
     * places the cart as one order paid on delivery: the backend lowers the stock and empties the cart.
     */
    @Test
    public void confirmationPlacesTheCartAsAnOrder() throws Exception {
        MainActivity main = loggedInMain();
        addFromDetail(main, goods(2), 3);
        StoreConfirmOrderActivity confirm = checkout(main);
        View root = confirm.getWindow().getDecorView();
        assertEquals("3.0 items", text(root, R.id.shop_num));
        assertEquals("19.5", text(root, R.id.all_price));
        // The member's address from the backend (seed member 1 has one); a tap on it opens his addresses to choose from.
        assertEquals("8 Fuhua Road", text(root, R.id.member_address_tv));
        tap(confirm.findViewById(R.id.address_ll));
        assertEquals(PersonAdressActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The line at the price the order charges, no promotion on it.
        View line = shownRow(confirm.findViewById(R.id.sales_list), 0);
        assertEquals("¥6.5", text(line, R.id.goods_now_price));
        assertEquals(View.GONE, line.findViewById(R.id.goods_price).getVisibility());
        // + and − on the line: its count and the bar's count and total follow.
        tap(line.findViewById(R.id.sales_num_jia));
        settle();
        assertEquals("4", text(line, R.id.sales_num));
        assertEquals("4 26", text(root, R.id.shop_num) + " " + text(root, R.id.all_price));
        tap(line.findViewById(R.id.sales_num_jian));
        settle();
        assertEquals("3", text(line, R.id.sales_num));
        assertEquals("3 19.5", text(root, R.id.shop_num) + " " + text(root, R.id.all_price));

        tap(confirm.findViewById(R.id.jiesuan_bt));
        assertNotNull("no success dialog", Member.inDialog(confirm.getString(R.string.gxntjddcgg)));
        assertNotEquals(confirm.getString(R.string.bdczsb), ShadowToast.getTextOfLatestToast());
        JSONObject order = BackendData.rows(server, "orders").get(0);
        assertEquals(19.5, order.getDouble("totalprice"), 0.001);
        assertEquals("8 Fuhua Road", order.getString("address"));
        assertEquals(0, order.getInt("order_state"));
        assertEquals(77, BackendData.rows(server, "goods").get(1).getInt("goods_storage"));
        assertTrue(BackendData.rows(server, "carts").isEmpty());
    }

    /** The address the member chose last is gone: Checkout on the confirmation opens his addresses and places no order without one. */
    @Test
    public void confirmationWithoutAChosenAddressAsksForOne() throws Exception {
        MainActivity main = loggedInMain();
        addFromDetail(main, goods(2), 1);
        com.obnovia.xunxin.cnt.qqcg.util.AddressPreference.getInstance(UserSession.getInstance().getUserName()).setAddressPos(999);
        try {
            StoreConfirmOrderActivity confirm = checkout(main);
            tap(confirm.findViewById(R.id.jiesuan_bt));
            settle();
            assertEquals(PersonAdressActivity.class.getName(), nextStarted().getComponent().getClassName());
            assertTrue(BackendData.rows(server, "orders").isEmpty());
        } finally {
            com.obnovia.xunxin.cnt.qqcg.util.AddressPreference.getInstance(UserSession.getInstance().getUserName()).setAddressPos(0);
        }
    }

    /** Every line unticked (Select all): Checkout opens no confirmation, and the backend's word says to pick goods. */
    @Test
    public void checkoutWithNothingTickedSaysToPickGoods() throws Exception {
        MainActivity main = loggedInMain();
        addFromDetail(main, goods(1), 1);
        View cart = main.getSupportFragmentManager().findFragmentByTag("Cart").getView();
        tap(cart.findViewById(R.id.tvSelectAll));
        settle();
        assertEquals("Checkout (0)", text(cart, R.id.btnSettle));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ShadowToast.reset();
        tap(cart.findViewById(R.id.btnSettle));
        settle();
        assertEquals("请选择要结算的商品", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Buy now (GoodsListAdapter's spec popup) opens the confirmation naming its goods by cart key: it lists and
     * orders that goods alone, and the rest of the cart stays.
     */
    @Test
    public void buyNowOrdersThatGoodsAloneAndTheCartKeepsTheRest() throws Exception {
        MainActivity main = loggedInMain();
        addFromDetail(main, goods(1), 2);
        addFromDetail(main, goods(2), 3);
        Intent buyNow = CntUtils.newStoreIntent(main, StoreConfirmOrderActivity.class, "1");
        buyNow.putExtra("is_buy_now", goods(2).getCartKey());
        StoreConfirmOrderActivity confirm = Robolectric.buildActivity(StoreConfirmOrderActivity.class, buyNow).setup().get();
        settle();
        View root = confirm.getWindow().getDecorView();
        assertEquals(1, ((android.widget.ListView) confirm.findViewById(R.id.sales_list)).getAdapter().getCount());
        assertEquals("3.0 items", text(root, R.id.shop_num));
        assertEquals("19.5", text(root, R.id.all_price));

        tap(confirm.findViewById(R.id.jiesuan_bt));
        assertNotNull("no success dialog", Member.inDialog(confirm.getString(R.string.gxntjddcgg)));
        JSONObject order = BackendData.rows(server, "orders").get(0);
        assertEquals(1, order.getJSONArray("order_content").length());
        assertEquals(19.5, order.getDouble("totalprice"), 0.001);
        assertEquals(1, BackendData.rows(server, "carts").size());
        assertEquals(1, BackendData.rows(server, "carts").get(0).getInt("goods_id"));
        Member.waitFor(() -> ShopCartManager.getInstance().getTotalNum() == 2);
        assertEquals(25.6, ShopCartManager.getInstance().getTotalPrice(), 0.001);
    }

    /** Buy now in a goods list (GoodsListAdapter) adds the part not yet in the cart to the cart's totals once. */
    @Test
    public void buyNowInAListCountsTheAddedGoodsOnce() throws Exception {
        MainActivity main = loggedInMain();
        addFromDetail(main, goods(1), 2);
        Member.waitFor(() -> ShopCartManager.getInstance().getTotalNum() == 2);
        GoodsBean2 apples = goods(1);
        ShopCartManager.getInstance().refreshGoodsNum(apples);
        ShopCartManager.getInstance().addNoOnShopCart(apples, 1, main);
        assertEquals(3, ShopCartManager.getInstance().getTotalNum(), 0.001);
        assertEquals(38.4, ShopCartManager.getInstance().getTotalPrice(), 0.001);
    }

    /**
     * Stock that ran short after the goods went into the cart: no order, a toast gives what is left, and the
     * confirmation's waiting overlay is gone, so the member can use the screen again.
     */
    @Test
    public void shortStockPlacesNoOrderAndTellsWhatIsLeft() throws Exception {
        MainActivity main = loggedInMain();
        addFromDetail(main, goods(2), 3);
        StoreConfirmOrderActivity confirm = checkout(main);
        BackendData.rows(server, "goods").get(1).put("goods_storage", 2);
        ShadowToast.reset();
        tap(confirm.findViewById(R.id.jiesuan_bt));
        Member.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(confirm.getString(R.string.gmslcxm) + " Bananas 1kg " + confirm.getString(R.string.kucunshengyum) + "2",
                ShadowToast.getTextOfLatestToast());
        assertTrue(BackendData.rows(server, "orders").isEmpty());
        assertEquals(View.GONE, confirm.getXunxinWaiting().getVisibility());
    }

    /** A finger drawn leftwards across the view. */
    static void swipeLeft(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() * 0.75f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, x - 40, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_MOVE, 0, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, 0, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The cart's header row of its first store, as the cart shows it. */
    static View cartShop(MainActivity main) {
        return shownRow(main.getSupportFragmentManager().findFragmentByTag("Cart").getView().findViewById(R.id.expandableListView), 0);
    }

    /**
     * In a pick-up store (channel type 5) the store's name in the cart opens its pick-up points; the one
     * chosen is kept for the member by the backend and the cart comes back with it as its pick-up point.
     */
    @Test
    public void shopNameOfAPickupStoreChoosesThePickupPointOfTheCart() throws Exception {
        BackendData.rows(server, "stores").get(0).put("channel_type", 5);
        MainActivity main = loggedInMain();
        addFromDetail(main, goods(1), 1);
        tap(cartShop(main).findViewById(R.id.tvShopNameGroup));
        Intent next = nextStarted();
        assertEquals(PickupListActivity.class.getName(), next.getComponent().getClassName());
        PickupListActivity pickup = Robolectric.buildActivity(PickupListActivity.class, next).setup().get();
        android.widget.ListView points = pickup.findViewById(R.id.store_list);
        Member.waitFor(() -> points.getAdapter().getCount() == 2);
        View second = shownRow(points, 1);
        assertEquals("1 Fuzhong Road, Futian", text(second, R.id.store_address_tv));
        assertTrue(text(second, R.id.distance_tv), text(second, R.id.distance_tv).matches("\\d+m")); // its distance with its unit
        tap(second);
        Member.waitFor(pickup::isFinishing);
        assertTrue(pickup.isFinishing());
        assertEquals(2, BackendData.rows(server, "member_pickups").get(0).getInt("pick_id"));
        assertEquals("2", app.session.StoreInfo.getInstance("1").getPickupId());

        ShopCartManager.reset(); // what the cart does when it shows again (CartFragment.onResume)
        Member.waitFor(() -> "1 Fuzhong Road, Futian".equals(ShopCartManager.getInstance().shopList.get(0).pickAddress));
        assertEquals("2", ShopCartManager.getInstance().shopList.get(0).getSelectedPickupPoint().pickId);
    }

    /**
     * The coupon link of a store with coupons opens the coupons to take and the member's own; a tapped one is
     * taken into the member's account and moves to the member's own.
     */
    @Test
    public void cartCouponsPopupTakesAStoreCouponIntoTheMembersAccount() throws Exception {
        MainActivity main = loggedInMain();
        addFromDetail(main, goods(1), 1);
        tap(cartShop(main).findViewById(R.id.coupons_tv));
        Member.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        android.widget.ListView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.coupons_list);
        // can take: the store's red packet; taken: the member's unused "5 off 50"
        assertEquals("5 off 50", text(shownRow(rows, 3), R.id.limit_tv));
        View red = shownRow(rows, 1);
        assertEquals("2 off red packet", text(red, R.id.limit_tv));
        tap(red.findViewById(R.id.coupons_ll));
        Member.waitFor(() -> BackendData.rows(server, "member_coupons").size() == 3);
        JSONObject taken = BackendData.rows(server, "member_coupons").get(2);
        assertEquals(1, taken.getInt("member_id"));
        assertEquals(3, taken.getInt("coupons_id"));
        assertEquals(99, BackendData.rows(server, "coupons").get(2).getInt("num"));
        Member.waitFor(() -> rows.getAdapter().getCount() == 6);
        View moved = shownRow(rows, 4);
        assertEquals("2 off red packet", text(moved, R.id.limit_tv));
        assertEquals(View.GONE, moved.findViewById(R.id.take_coupons_tv).getVisibility());
    }

    /** An order of the logged-in member placed straight on the backend (quicker than through the cart and confirmation); more goods add a line of one each. */
    static void placeOrderOnServer(int goodsId, int num, int payType, int... more) throws Exception {
        org.json.JSONArray lines = new org.json.JSONArray().put(new JSONObject().put("goods_id", goodsId).put("gou_num", num));
        for (int g : more) {
            lines.put(new JSONObject().put("goods_id", g).put("gou_num", 1));
        }
        String content = new JSONObject().put("mergeorder_content", new org.json.JSONArray().put(new JSONObject()
                .put("storeid", 1).put("pay_type", payType).put("order_content", lines))).toString();
        URL url = new URL("http://127.0.0.1:" + System.getProperty("xunxin.api.port") + "/xxapi/index.php?act=neworder&op=addorder");
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) url.openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("key=" + java.net.URLEncoder.encode(UserSession.getInstance().getKey(), "UTF-8")
                + "&content=" + java.net.URLEncoder.encode(content, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            assertEquals(1, new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("datas").getInt("isok"));
        }
    }

    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row the all-orders page shows for this total, once the order sync has brought it. */
    static View orderRow(MemberOrderActivity screen, String total) throws InterruptedException {
        android.widget.ListView list = screen.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.orderlist_one);
        for (int tries = 0; tries < 200; tries++) {
            android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            for (int i = 0; i < rows.getCount(); i++) {
                if (total.equals(text(rows.getView(i, null, list), R.id.order_allprice_tv))) {
                    return shownRow(list, i);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        throw new AssertionError("no order of " + total + " in the list");
    }

    /**
     * The member's orders (placed straight on the backend): one is cancelled from the list; a
     * delivered one (state 7, as the seller's side sets it) is opened and its receipt confirmed, and then ordered again. One test, because the app's local order store outlives a test
     * and a fresh backend numbers orders from 1 again.
     */
    @Test
    public void memberCancelsAnOrderConfirmsReceiptOfAnotherAndOrdersItAgain() throws Exception {
        MainActivity main = loggedInMain();
        placeOrderOnServer(1, 2, 0);
        placeOrderOnServer(2, 1, 0);
        BackendData.changed(server, BackendData.rows(server, "orders").get(1).put("order_state", 7));
        MemberOrderActivity orders = Robolectric.buildActivity(MemberOrderActivity.class,
                CntUtils.newStoreIntent(main, MemberOrderActivity.class, "1")).setup().get();
        settle();

        View row = orderRow(orders, "25.6");
        assertEquals(orders.getString(R.string.woyaotuidan), text(row, R.id.order_tijiao_tv));
        tap(row.findViewById(R.id.order_tijiao_tv));
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(withText(dialog.getWindow().getDecorView(), orders.getString(R.string.queding)));
        settle();
        // The order comes back closed from the backend and the row shows it with the reason.
        row = orderRow(orders, "25.6");
        assertEquals(View.VISIBLE, row.findViewById(R.id.order_statetwo_rl).getVisibility());
        assertTrue(text(row, R.id.order_closestate_tv).endsWith(orders.getString(R.string.tuidan)));
        assertEquals(3, BackendData.rows(server, "orders").get(0).getInt("order_state"));

        tap(orderRow(orders, "6.5"));
        Intent next = nextStarted();
        assertNotNull("the order row opened no screen", next);
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
        settle();
        View root = detail.getWindow().getDecorView();
        assertEquals("¥6.50", text(root, R.id.dorder_allprice_tv));
        assertEquals(detail.getString(R.string.querenshouhuo), text(root, R.id.dorder_next_tv));
        tap(detail.findViewById(R.id.dorder_next_tv));
        settle();
        assertEquals(2, BackendData.rows(server, "orders").get(1).getInt("order_state"));
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                detail.getString(R.string.qrshczcg)));

        // The done order ordered again from its row: its lines go back into the cart, which the main screen shows.
        tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.queding)));
        settle();
        row = orderRow(orders, "6.5");
        assertEquals(orders.getString(R.string.zaicixiadan), text(row, R.id.order_tijiao_tv));
        tap(row.findViewById(R.id.order_tijiao_tv));
        tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), orders.getString(R.string.queding)));
        androidx.fragment.app.Fragment[] cart = new androidx.fragment.app.Fragment[1];
        Member.waitFor(() -> (cart[0] = main.getSupportFragmentManager().findFragmentByTag("Cart")) != null
                && cart[0].getView() != null && "Checkout (1)".equals(text(cart[0].getView(), R.id.btnSettle)));
        assertNotNull("ordering again showed no cart", cart[0]);
        assertEquals("Total: ¥6.50", text(cart[0].getView(), R.id.tvCountMoney));
        assertEquals("Checkout (1)", text(cart[0].getView(), R.id.btnSettle));
        assertTrue("the cart tab shows no count", main.cartBadge.isShown());
        JSONObject line = BackendData.rows(server, "carts").get(0);
        assertEquals("2", line.getString("gs_id"));
        assertEquals(1, line.getInt("num"));
    }
}
