package app.store.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.bean.GoodsBean2;
import app.bean.Order;
import app.session.AccountManager2;
import app.store.db.DbManager;
import com.obnovia.srv.cntim.preference.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Goods, cart lines and orders go into the store database through the DAOs the screens call, and come back. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreDaoTest {

    private static final String SID = "9";

    @Before
    public void setUp() {
        // The last test's open databases go, as at a change of store.
        DbManager.getInstance().closeAll();
        // A signed-in member in store 9, as after the login.
        UserSession.getInstance().setMemberId(12);
        UserSession.getInstance().setStoreId(SID);
        AccountManager2.getInstance().getPrefs().edit().putInt("store_id", 9).commit();
    }

    private static GoodsBean2 goods(int id, String name, double price, int state, int online) throws Exception {
        return new GoodsBean2(new JSONObject().put("goods_id", id).put("store_id", 9).put("goods_name", name)
                .put("goods_desc", name).put("goods_price", price).put("goods_storage", 20).put("goods_state", state)
                .put("online_sale_ctrl", online).put("spec_open", 0).put("gc_id", "5").put("goods_barcode", "69" + id));
    }

    @Test
    public void syncedGoodsAreFoundByIdAndBySearch() throws Exception {
        GoodsDao dao = GoodsDao.getInstance();
        assertTrue(dao.saveGoodsList(SID, Arrays.asList(goods(1, "Green Tea", 12.8, 1, 1), goods(2, "Black Tea", 9.9, 1, 1))));

        GoodsBean2 tea = dao.fetchOneGoodsByStoreAndId(SID, 1);
        assertEquals(0, tea.notFound);
        assertEquals("Green Tea", tea.goodsName);
        assertEquals(12.8, tea.price, 1e-9);
        assertEquals(2, dao.searchGoods(SID, "Tea").size());
    }

    @Test
    public void goodsSyncReplacesAndHidesWhatIsNotForSale() throws Exception {
        GoodsDao dao = GoodsDao.getInstance();
        dao.saveGoodsList(SID, Arrays.asList(goods(1, "Green Tea", 12.8, 1, 1), goods(2, "Black Tea", 9.9, 1, 1),
                goods(3, "Oolong", 20, 1, 1)));
        // A later sync brings a new price, takes goods 2 off the shelf and stops online sale of 3.
        dao.saveGoodsList(SID, Arrays.asList(goods(1, "Green Tea", 11.5, 1, 1), goods(2, "Black Tea", 9.9, 0, 1),
                goods(3, "Oolong", 20, 1, 0)));

        assertEquals(11.5, dao.fetchOneGoodsByStoreAndId(SID, 1).price, 1e-9);
        assertEquals(1, dao.fetchOneGoodsByStoreAndId(SID, 2).notFound);
        assertEquals(1, dao.fetchOneGoodsByStoreAndId(SID, 3).notFound);
        assertEquals(1, dao.searchGoods(SID, "Tea").size());

        dao.deleteGoodsByIds(SID, new ArrayList<>(Collections.singletonList("1")));
        assertEquals(1, dao.fetchOneGoodsByStoreAndId(SID, 1).notFound);
    }

    @Test
    public void cartLinesAreReadBackByTheCart() throws Exception {
        GoodsDao.getInstance().saveGoodsList(SID, Arrays.asList(goods(1, "Green Tea", 12.8, 1, 1), goods(2, "Black Tea", 9.9, 1, 1)));
        GoodsBean2 tea = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(SID, 1);
        tea.gouNum = 3;
        ShopDao.getInstance().addGoods(tea);

        List<GoodsBean2> cart = ShopDao.getInstance().fetchShops(SID);
        assertEquals(1, cart.size());
        assertEquals(1, cart.get(0).goodsId);
        assertEquals(3, cart.get(0).gouNum, 1e-6);
        assertEquals(12.8, cart.get(0).price, 1e-9);
    }

    @Test
    public void cartKeepsOneLinePerGoodsAndSumsCountAndTotal() throws Exception {
        GoodsDao.getInstance().saveGoodsList(SID, Arrays.asList(goods(1, "Green Tea", 12.8, 1, 1), goods(2, "Black Tea", 9.9, 1, 1)));
        ShopDao cart = ShopDao.getInstance();
        GoodsBean2 green = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(SID, 1);
        GoodsBean2 black = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(SID, 2);
        green.gouNum = 1;
        cart.addGoods(green);
        green.gouNum = 2;
        cart.addGoods(green); // the count is set, not added
        black.gouNum = 1;
        cart.addGoods(black);

        assertEquals(2, cart.fetchShops(SID).size());
        assertEquals("3/35.50", cart.getCartSummary(SID, new ArrayList<>()));
        assertEquals("a disabled class leaves its goods out", "", cart.getCartSummary(SID, Collections.singletonList("5")));

        cart.removeGoods(green);
        assertEquals(1, cart.fetchShops(SID).size());
        assertEquals("1/9.90", cart.getCartSummary(SID, new ArrayList<>()));
    }

    private static Order order(int id, int state, double total) throws Exception {
        return new Order(new JSONObject().put("order_id", id).put("order_state", state).put("totalprice", total)
                .put("storeid", 1).put("buyer_id", 12).put("address", "8 Fuhua Road").put("create_time", 1700000000 + id).put("order_content", new JSONArray().put(new JSONObject().put("goods_id", 1).put("goods_name", "Green Tea")
                        .put("goods_price", 12.8).put("gou_num", 3))));
    }

    @Test
    public void syncedOrdersAreReadBackAndFollowTheirState() throws Exception {
        OrderDao2 dao = OrderDao2.getInstance();
        assertTrue(dao.updateOrders(SID, Arrays.asList(order(101, 0, 38.4), order(102, 6, 9.9))));

        Order o = dao.getOrder(SID, 101);
        assertEquals(101, o.orderId);
        assertEquals(0, o.orderState);
        assertEquals(38.4, o.totalPrice, 1e-9);
        assertEquals("8 Fuhua Road", o.address);
        assertEquals("Green Tea", o.goodsList.get(0).goodsName);

        dao.updateOrderState(SID, 101, 1700001000, 2);
        assertEquals(2, dao.getOrder(SID, 101).orderState);
    }

    @Test
    public void orderSyncUpdatesInPlaceAndDeletes() throws Exception {
        OrderDao2 dao = OrderDao2.getInstance();
        dao.updateOrders(SID, Arrays.asList(order(101, 0, 38.4), order(102, 6, 9.9), order(103, 1, 5)));
        // Orders 0, 1 and 7 count as open; 6 (awaiting payment) does not.
        assertEquals(2, dao.getOrdersNum(SID));

        dao.updateOrders(SID, Collections.singletonList(order(102, 0, 9.9)));
        assertEquals(0, dao.getOrder(SID, 102).orderState);
        assertEquals(3, dao.getOrdersNum(SID));

        dao.deleteOrders(SID, new String[]{"101", "102"});
        assertEquals(0, dao.getOrder(SID, 101).orderId);
        assertEquals(1, dao.getOrdersNum(SID));
    }
}
