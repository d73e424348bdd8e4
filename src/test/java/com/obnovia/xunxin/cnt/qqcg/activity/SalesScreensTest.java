package com.obnovia.xunxin.cnt.qqcg.activity;

import static com.obnovia.xunxin.cnt.qqcg.activity.Member.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

import com.obnovia.xunxin.cnt.qqcg.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import app.bean.GoodsBean2;
import app.store.dao.GoodsDao;
import app.store.dao.VersionDao;
import backend.BackendData;

/** The goods screens the store home opens (new goods, timed sales, a linked search). */
@RunWith(RobolectricTestRunner.class)
public class SalesScreensTest {

    @Before
    public void setUp() throws Exception {
        Member.startBackend();
        // a fresh install: the goods and sales of earlier tests' runs are synced again in full
        VersionDao.getInstance().saveVersion("1", "goods", "0");
        VersionDao.getInstance().saveVersion("1", "sales", "0");
        // and an empty cart (the app's singleton and database outlive a test in one JVM)
        CartOrderTest.emptyCart();
    }

    @After
    public void tearDown() {
        Member.server.stop();
    }

    private static JSONObject sale(int id, int goodsId, double price, long start, long end) throws Exception {
        return new JSONObject().put("sales_id", id).put("gid", goodsId).put("newprice", price).put("start_time", start)
                .put("end_time", end).put("num", 0).put("islongtime", 0).put("goodsurl", "").put("create_time", start)
                .put("sales_num", 0).put("storeid", 1);
    }

    /** Seed member 13800000001 on his home store's home page (store 1), once it shows its blocks. */
    private static View home(int blocks) throws Exception {
        Member.logIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Member.storeIntent(MainActivity.class)).setup().get();
        View page = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        ViewGroup modules = page.findViewById(R.id.theme_ll);
        Member.waitFor(() -> modules.getChildCount() == blocks);
        Thread.sleep(600);
        return page;
    }

    /** The list of the screen {@link #listed} opened last. */
    private static ListView list;

    /** The goods names a screen opened by the home page lists, waiting for its load. */
    private static List<String> listed(Intent opened, Class<?> screen, int listId, int count) throws Exception {
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        list = Robolectric.buildActivity(screen.asSubclass(android.app.Activity.class), opened).setup().get().findViewById(listId);
        Member.waitFor(() -> list.getAdapter().getCount() == count);
        List<String> names = new ArrayList<>();
        Adapter goods = list.getAdapter();
        for (int i = 0; i < goods.getCount(); i++) {
            names.add(((GoodsBean2) goods.getItem(i)).goodsName);
        }
        Thread.sleep(600);
        return names;
    }

    @Test
    public void newGoodsNewestFirstAndRunningTimedSalesBoughtAtTheSalePrice() throws Exception {
        BackendData.rows(Member.server, "goods").get(7).put("onshelf_time", 1800000000);
        BackendData.add(Member.server, "sales", sale(3, 2, 5.5, 1700000000, 1900000000));
        BackendData.add(Member.server, "sales", sale(4, 1, 9.9, 1690000000, 1700000000));
        View page = home(2);
        // the store's sales come with the start-up sync, after its goods
        Member.waitFor(() -> GoodsDao.getInstance().fetchAllGoods("1").containsKey(2)
                && GoodsDao.getInstance().fetchAllGoods("1").get(2).priceInfo.salesId == 3
                && GoodsDao.getInstance().fetchAllGoods("1").values().stream().anyMatch(g -> g.onShelfTime == 1800000000));

        tap(page.findViewById(R.id.tv_more_new_goods_recommed));
        List<String> fresh = listed(Member.nextStarted(), SalesNewGoodsActivity.class, R.id.sales_list, 8);
        assertEquals(8, fresh.size());
        assertEquals("Peanuts 200g", fresh.get(0));

        // only Bananas' sale runs now; Apples' ended
        tap(page.findViewById(R.id.mrush_rl1));
        assertEquals(List.of("Bananas 1kg"), listed(Member.nextStarted(), SalesRobActivity.class, R.id.sales_list, 1));

        // put in the cart from their row, Bananas (6.5) go at their sale price (5.5), marked lowered, in the cart, on the confirmation and in the order, sold by the sale
        tap(Member.shownRow(list, 0).findViewById(R.id.add_to_shop));
        Member.waitFor(() -> BackendData.rows(Member.server, "carts").size() == 1);
        tap(list.getRootView().findViewById(R.id.shop_cart_bt));
        MainActivity main = MainActivity.getInstance();
        Member.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Cart") != null);
        View cart = main.getSupportFragmentManager().findFragmentByTag("Cart").getView();
        // the line as the server's cart answer prices it
        Member.waitFor(() -> {
            View shown = Member.shownRow(cart.findViewById(R.id.expandableListView), 1);
            return shown != null && "¥5.5".equals(CartOrderTest.text(shown, R.id.tvPriceNew));
        });
        View line = Member.shownRow(cart.findViewById(R.id.expandableListView), 1);
        assertEquals("¥5.5", CartOrderTest.text(line, R.id.tvPriceNew));
        assertTrue(line.findViewById(R.id.lower_price).isShown());
        StoreConfirmOrderActivity confirm = CartOrderTest.checkout(main);
        assertEquals("¥5.5", CartOrderTest.text(Member.shownRow(confirm.findViewById(R.id.sales_list), 0), R.id.goods_now_price));
        tap(confirm.findViewById(R.id.jiesuan_bt));
        Member.waitFor(() -> !BackendData.rows(Member.server, "orders").isEmpty());
        assertEquals(5.5, BackendData.rows(Member.server, "orders").get(0).getDouble("totalprice"), 0.001);
        assertEquals(1, BackendData.rows(Member.server, "sales").get(2).getDouble("sales_num"), 0.001);
    }

    @Test
    public void aHomeSearchLinkListsTheMatchingGoods() throws Exception {
        BackendData.rows(Member.server, "stores").get(0).getJSONArray("home").getJSONObject(0).getJSONArray("modules")
                .put(new JSONObject().put("module_type", "6").put("content", new JSONObject().put("dataset", new JSONArray()
                        .put(new JSONObject().put("type", 1).put("action", "search_goods").put("weburl", "Ba")))));
        View page = home(3);

        tap(((ViewGroup) page.findViewById(R.id.theme_ll)).getChildAt(2).findViewById(R.id.img1));
        assertEquals(List.of("Bananas 1kg"), listed(Member.nextStarted(), ZhuanquDetailActivity.class, R.id.listview, 1));
    }

    /** Apples are sold out: the search link's list starts with the goods in stock only, as its count says. */
    @Test
    public void aSearchLinkFirstListsTheGoodsInStock() throws Exception {
        BackendData.rows(Member.server, "goods").get(0).put("goods_storage", 0);
        BackendData.rows(Member.server, "stores").get(0).getJSONArray("home").getJSONObject(0).getJSONArray("modules")
                .put(new JSONObject().put("module_type", "6").put("content", new JSONObject().put("dataset", new JSONArray()
                        .put(new JSONObject().put("type", 1).put("action", "search_goods").put("weburl", "1kg")))));
        View page = home(3);
        Member.waitFor(() -> GoodsDao.getInstance().fetchAllGoods("1").containsKey(1) && GoodsDao.getInstance().fetchAllGoods("1").get(1).storage == 0);

        tap(((ViewGroup) page.findViewById(R.id.theme_ll)).getChildAt(2).findViewById(R.id.img1));
        assertEquals(List.of("Bananas 1kg"), listed(Member.nextStarted(), ZhuanquDetailActivity.class, R.id.listview, 1));
        assertEquals(MessageFormat.format(list.getContext().getString(R.string.gong_jianshangpin), 1),
                CartOrderTest.text(list.getRootView(), R.id.tv_goods_number));
    }

    /** New goods sorted by price, highest first, while all are shown: back to those in stock, they keep that order. */
    @Test
    public void goodsInStockKeepThePriceOrderChosenOverAllGoods() throws Exception {
        View page = home(2);
        Member.waitFor(() -> GoodsDao.getInstance().fetchAllGoods("1").size() == 8);
        tap(page.findViewById(R.id.tv_more_new_goods_recommed));
        listed(Member.nextStarted(), SalesNewGoodsActivity.class, R.id.sales_list, 8);
        View screen = list.getRootView();
        tap(screen.findViewById(R.id.ll_price_sort)); // lowest first
        tap(screen.findViewById(R.id.tv_only_show_has_storage)); // all goods
        tap(screen.findViewById(R.id.ll_price_sort)); // highest first
        tap(screen.findViewById(R.id.tv_only_show_has_storage)); // in stock only
        Adapter goods = list.getAdapter();
        for (int i = 1; i < goods.getCount(); i++) {
            assertTrue(((GoodsBean2) goods.getItem(i - 1)).getEffectivePrice() >= ((GoodsBean2) goods.getItem(i)).getEffectivePrice());
        }
    }
}
