package com.obnovia.xunxin.cnt.qqcg.activity;

import static com.obnovia.xunxin.cnt.qqcg.activity.Member.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obnovia.xunxin.cnt.qqcg.GoGoodsListActivity;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.bean.ActiveGoods;
import app.bean.GoodsBean2;
import app.bean.HomeModuleBean;
import app.bean.StoreBean;
import app.session.AccountManager2;
import app.store.dao.StoreDao;
import app.store.dao.VersionDao;
import backend.BackendData;

/**
 * A mall (channel type 2, store type 0): its home lists the channel's running new-goods activities, rush goods and the
 * store's theme blocks, and its class tab's store page lists the channel's stores by store type.
 */
@RunWith(RobolectricTestRunner.class)
public class MallHomeTest {

    @Before
    public void setUp() throws Exception {
        Member.startBackend();
        CartOrderTest.emptyCart();
        VersionDao.getInstance().saveVersion("1", "active", "0");
        VersionDao.getInstance().saveVersion("1", "store", "0");
    }

    @After
    public void tearDown() {
        Member.server.stop();
    }

    @Test
    public void homeShowsTheChannelsActivitiesAndStores() throws Exception {
        // Fruit's subclasses Red fruit and Citrus; the bananas are citrus here
        for (String name : new String[] {"Red fruit", "Citrus"}) {
            BackendData.add(Member.server, "goods_class", new JSONObject().put("gc_id", name.equals("Citrus") ? 10 : 9).put("gc_name", name)
                    .put("gc_parent_id", 1).put("gc_show", 1).put("gc_sort", 1).put("store_id", 1).put("isdelete", 0));
        }
        BackendData.rows(Member.server, "goods").get(1).put("mall_goods_class_2", 10);
        MainBaseStoreActivity mall = Member.logInToMall();
        Member.waitFor(() -> mall.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
        View home = mall.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();

        // new goods two a row, highest sort first; the ended activity (Tomatoes) is left out
        ListView list = home.findViewById(R.id.msc);
        List<List<String>> rows = new ArrayList<>();
        Member.waitFor(() -> rows(list, rows).size() == 2);
        assertEquals(List.of(List.of("Oranges 1kg", "Soy milk 1L"), List.of("Apples 1kg")), rows);
        // the rush strip: Oranges at their timed sale price
        AdapterView<?> rush = home.findViewById(R.id.hlv_rush_goods);
        assertEquals(View.VISIBLE, home.findViewById(R.id.mrush_ll).getVisibility());
        assertEquals(1, rush.getAdapter().getCount());
        View item = rush.getAdapter().getView(0, null, rush);
        assertNotNull(Member.withText(item, "Oranges 1kg"));
        assertNotNull(Member.withText(item, "¥6.5"));

        // the store's theme blocks (a two-goods and a three-goods block)
        ViewGroup theme = home.findViewById(R.id.theme_ll);
        Member.waitFor(() -> theme.getChildCount() == 2);
        assertEquals(2, theme.getChildCount());

        // the nav's first item (the store's first goods class) opens that class's goods
        Member.waitFor(() -> "Fruit".contentEquals(((TextView) home.findViewById(R.id.item1_tv)).getText()));
        assertEquals("Fruit", ((TextView) home.findViewById(R.id.item1_tv)).getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent[] started = new Intent[1];
        // the home ignores a tap within its double-tap interval (wall clock): the member taps again
        Member.waitFor(() -> tap(home.findViewById(R.id.item_rl1))
                && (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(GoGoodsListActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("1", started[0].getStringExtra("pid"));
        // all ten slots show the store's nav titles, and the seventh (his coupons) opens his coupons
        List<String> titles = new ArrayList<>();
        for (int id : new int[] {R.id.item1_tv, R.id.item2_tv, R.id.item3_tv, R.id.item4_tv, R.id.item5_tv,
                R.id.item6_tv, R.id.item7_tv, R.id.item8_tv, R.id.item9_tv, R.id.item10_tv}) {
            titles.add(((TextView) home.findViewById(id)).getText().toString());
        }
        assertEquals(List.of("Fruit", "Notices", "Sign in", "Credit store", "Search", "Shake prize", "My coupons",
                "Service centre", "Favourites", "Coupon centre"), titles);
        Member.waitFor(() -> tap(home.findViewById(R.id.item_rl7))
                && (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(MemberCouponsActivity.class.getName(), started[0].getComponent().getClassName());
        // the fifth (search) opens the search on the box's word: its goods listed, no empty count rows above them
        Member.waitFor(() -> tap(home.findViewById(R.id.item_rl5))
                && (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        MallSearchActivity search = Robolectric.buildActivity(MallSearchActivity.class, started[0]).setup().get();
        ListView found = search.findViewById(R.id.listview);
        Member.waitFor(() -> found.getAdapter().getCount() == 1);
        assertEquals("Apples 1kg", ((ActiveGoods) found.getAdapter().getItem(0)).goodsName);
        assertFalse(search.findViewById(R.id.store_num_rl).isShown());
        // the second goods of the first new-goods row opens its detail
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(Member.shownRow(list, 0).findViewById(R.id.goods_item2));
        Intent detail = Member.nextStarted();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Soy milk 1L", ((GoodsBean2) detail.getSerializableExtra("goodsBean")).goodsName);
        // its + puts it in the mall's cart under its own store (Huaqiang), as the cart tab shows below
        GoodsDetailActivity soy = Robolectric.buildActivity(GoodsDetailActivity.class, detail).setup().get();
        tap(soy.findViewById(R.id.goods_look_num_jia));
        Member.waitFor(() -> !BackendData.rows(Member.server, "carts").isEmpty());
        soy.finish();

        // the class tab's store page: the channel's other stores under their type
        TabHost tabs = mall.findViewById(R.id.tabhost);
        tap(tabs.getTabWidget().getChildAt(1));
        Member.waitFor(() -> mall.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MallTypesFragment);
        Fragment types = mall.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // its goods page: the tapped subclass cell (three to a row under the banner) opens that class's goods
        View[] citrus = new View[1];
        Member.waitFor(() -> !types.getChildFragmentManager().getFragments().isEmpty() && (citrus[0] = Member.withText(
                types.getChildFragmentManager().getFragments().get(0).getView(), "Citrus")) != null);
        GridView classes = types.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.gv_all_type);
        tap(classes.getChildAt(classes.getPositionForView(citrus[0]) - classes.getFirstVisiblePosition()));
        GoGoodsListActivity citrusPage = Robolectric.buildActivity(GoGoodsListActivity.class, Member.nextStarted()).setup().get();
        assertEquals("10", citrusPage.getIntent().getStringExtra("pid"));
        Adapter citrusGoods = ((GridView) citrusPage.findViewById(R.id.gv_selected_brand_goods)).getAdapter();
        Member.waitFor(() -> citrusGoods.getCount() == 1);
        assertEquals(1, citrusGoods.getCount());
        assertEquals("Bananas 1kg", ((GoodsBean2) citrusGoods.getItem(0)).goodsName);
        tap(((ViewGroup) types.getView().findViewById(R.id.id_indicator)).getChildAt(1));
        Member.waitFor(() -> types.getChildFragmentManager().getFragments().size() >= 2);
        View storePage = types.getChildFragmentManager().getFragments().get(1).getView();
        Adapter stores = ((ListView) storePage.findViewById(R.id.list_view)).getAdapter();
        Member.waitFor(() -> stores.getCount() == 3);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < stores.getCount(); i++) {
            ids.add(((StoreBean) stores.getItem(i)).storeId);
        }
        ids.sort(null);
        assertEquals(List.of(2, 3, 4), ids);
        assertNotNull(Member.withText(storePage, "Supermarkets"));
        // the store types stand to the left of the stores, not above them
        View typeTree = storePage.findViewById(R.id.scroll_layout);
        View storeList = storePage.findViewById(R.id.list_view);
        assertEquals(typeTree.getTop(), storeList.getTop());
        assertEquals(typeTree.getRight(), storeList.getLeft());

        // the cart tab, once the server's cart is back: the Soy milk stands under Huaqiang, not the mall (Futian)
        tap(tabs.getTabWidget().getChildAt(2));
        Member.waitFor(() -> mall.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CartFragment
                && Member.withText(mall.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView(), "Soy milk 1L") != null);
        CartOrderTest.settle();
        View cart = mall.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertEquals("XunXin Market Huaqiang", ((TextView) cart.findViewById(R.id.tvShopNameGroup)).getText().toString());
    }

    /** A new search while the store list shows lists that search's stores, and its row enters the store it names. */
    @Test
    public void aNewStoreSearchListsItsStores() throws Exception {
        Member.logInToMall();
        Member.waitFor(() -> StoreDao.getInstance().searchStoresByChannel("1", AccountManager2.getInstance().getChannelId(), "Shekou").size() == 1);
        MallSearchActivity search = Robolectric.buildActivity(MallSearchActivity.class, Member.storeIntent(MallSearchActivity.class)).setup().get();
        EditText box = search.findViewById(R.id.search_et);
        box.setText("XunXin Market");
        Member.waitFor(() -> search.findViewById(R.id.store_num_rl).isShown());
        tap(search.findViewById(R.id.store_num_rl));
        ListView list = search.findViewById(R.id.listview);
        assertEquals(3, list.getAdapter().getCount());

        box.setText("Shekou");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("XunXin Market Shekou Road", ((StoreBean) list.getAdapter().getItem(0)).storeName);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(Member.shownRow(list, 0));
        assertEquals("4", Member.nextStarted().getStringExtra(CntUtils.STORE_ID));
    }

    /** The goods names of each row of the home list (after its header). */
    private static List<List<String>> rows(ListView list, List<List<String>> into) {
        into.clear();
        Adapter a = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); a != null && i < a.getCount(); i++) {
            List<String> row = new ArrayList<>();
            for (GoodsBean2 g : ((HomeModuleBean) a.getItem(i)).subItems) {
                row.add(g.goodsName);
            }
            into.add(row);
        }
        return into;
    }
}
