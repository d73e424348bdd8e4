package com.obnovia.xunxin.cnt.qqcg.activity;

import static com.obnovia.xunxin.cnt.qqcg.activity.Member.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obnovia.xunxin.cnt.qqcg.GoGoodsListActivity;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.IntStream;

import app.bean.BrandBean2;
import app.bean.GoodsBean2;
import app.session.GoodsCenterManager;
import app.store.db.DbManager;
import backend.BackendData;

/** Browse the current store's goods by class (the main screen's class tab) and by brand (the mall's class tab). */
@RunWith(RobolectricTestRunner.class)
public class GoodsBrowseTest {

    @Rule
    public final TestRule backend = Member.backendPerTest();

    private static Set<String> names(Adapter goods) {
        Set<String> names = new TreeSet<>();
        for (int i = 0; i < goods.getCount(); i++) {
            names.add(((GoodsBean2) goods.getItem(i)).goodsName);
        }
        return names;
    }

    /**
     * Store 1's "Fruit" class lists its apples and bananas, not store 2's oranges of its own fruit class. After a
     * restart (goods read back from the local table) the filter's members-only tag finds the goods flagged so. The
     * bananas' spec list is empty (the sync sends "{}"): they show as a goods without specs.
     */
    @Test
    public void aClassListsExactlyItsGoods() throws Exception {
        BackendData.rows(Member.server, "goods").get(3).put("vip_only", 1);
        BackendData.rows(Member.server, "goods").get(1).put("goods_spec", "[]");
        View page = fruitChosen();
        ListView list = page.findViewById(R.id.goods_list);
        assertEquals(Set.of("Apples 1kg", "Bananas 1kg"), names(list.getAdapter()));
        assertEquals("Fruit", ((TextView) page.findViewById(R.id.type_tv)).getText().toString());
        assertEquals("(2)", ((TextView) page.findViewById(R.id.goods_num)).getText().toString());

        GoodsCenterManager.release();
        View again = fruitInClassTab(MainTypeFragment.class).getRootView().findViewById(R.id.fragment_container);
        ListView goods = again.findViewById(R.id.goods_list);
        Member.waitFor(() -> goods.getAdapter().getCount() == 8);
        filterPreSale(again);
        Member.waitFor(() -> goods.getAdapter().getCount() == 2);
        assertEquals(Set.of("Bok choy 500g", "Green tea 500ml"), names(goods.getAdapter()));
    }

    /**
     * A new install's class tab (not the goods table an earlier test synced) with "Fruit" chosen, once it lists the
     * two fruit. The row is tapped once it is shown: a class sync may build the tree again.
     */
    private static View fruitChosen() throws Exception {
        DbManager.getInstance().closeAll();
        View page = fruitInClassTab(MainTypeFragment.class).getRootView().findViewById(R.id.fragment_container);
        ListView list = page.findViewById(R.id.goods_list);
        Member.waitFor(() -> list.getAdapter().getCount() == 8);
        View[] row = new View[1];
        Member.waitFor(() -> Member.withText(page, "Fruit") != null
                && (row[0] = (View) Member.withText(page, "Fruit").getParent().getParent()).isShown());
        tap(row[0]);
        Member.waitFor(() -> list.getAdapter().getCount() == 2);
        return page;
    }

    /** Opens the goods page's filter, ticks pre-sale and confirms it. */
    private static void filterPreSale(View page) throws Exception {
        tap(page.findViewById(R.id.select_bt));
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Member.waitFor(() -> filter.getHeight() > 0);
        tap(((View) Member.withText(filter, page.getContext().getString(R.string.yushou)).getParent().getParent()));
        tap(filter.findViewById(R.id.action_sure));
    }

    /** A filter confirmed while "Fruit" is selected filters the fruit, not every goods of the store. */
    @Test
    public void aFilterKeepsTheSelectedClass() throws Exception {
        BackendData.rows(Member.server, "goods").get(0).put("vip_only", 1);
        View page = fruitChosen();
        ListView list = page.findViewById(R.id.goods_list);

        filterPreSale(page);
        Member.waitFor(() -> list.getAdapter().getCount() > 0
                && !names(list.getAdapter()).equals(Set.of("Apples 1kg", "Bananas 1kg")));
        assertEquals(Set.of("Apples 1kg"), names(list.getAdapter()));
        assertEquals("Fruit", ((TextView) page.findViewById(R.id.type_tv)).getText().toString());
    }

    /**
     * A store on the mall's class template (classify_tpl "1") shows its class tab as CategoryFragment, with its
     * classes; the banner heading its grid opens the selected class; a second-level class in its grid opens its own
     * goods, not its parent's.
     */
    @Test
    public void theMallClassTemplateShowsTheClassTab() throws Exception {
        BackendData.rows(Member.server, "stores").get(0).put("classify_tpl", "1");
        BackendData.add(Member.server, "goods_class", new JSONObject().put("gc_id", 9).put("gc_name", "Red fruit")
                .put("gc_parent_id", 1).put("gc_show", 1).put("gc_sort", 1).put("store_id", 1).put("isdelete", 0));
        BackendData.rows(Member.server, "goods").get(0).put("gc_id", "9");
        // Fruit's banner picture (48x48; the loader reads drawable:// as it reads the server's pictures)
        BackendData.rows(Member.server, "goods_class").get(0).put("banner", "drawable://" + R.drawable.add_present);
        View fruit = fruitInClassTab(CategoryFragment.class);
        GridView grid = fruit.getRootView().findViewById(R.id.gv_all_type);
        View[] red = new View[1];
        Member.waitFor(() -> (red[0] = Member.withText(grid, "Red fruit")) != null);
        // the selected class's banner heads the grid, still there once its picture has loaded, and opens its goods
        ImageView banner = (ImageView) ((ViewGroup) grid.getChildAt(0)).getChildAt(0);
        Member.waitFor(() -> banner.getDrawable().getIntrinsicWidth() == 48);
        tap(banner);
        Intent opened = Member.nextStarted();
        assertEquals(ZhuanquDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("gc_id"));
        assertEquals("Fruit", opened.getStringExtra("lable_name"));
        tap(grid.getChildAt(grid.getPositionForView(red[0]) - grid.getFirstVisiblePosition()));
        Robolectric.buildActivity(ZhuanquDetailActivity.class, Member.nextStarted()).create(); // it finishes in onCreate: no resume
        WebView web = Robolectric.buildActivity(WebViewActivity.class, Member.nextStarted()).setup().get().findViewById(R.id.webview);
        Member.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String page = PayTest.page(shadowOf(web).getLastLoadedUrl());
        assertTrue(page, page.contains("Apples 1kg") && !page.contains("Bananas 1kg"));
    }

    /** Seed member 13800000001 opens the main screen's class tab: it shows this fragment, and its "Fruit" class (or null). */
    private static View fruitInClassTab(Class<?> tab) throws Exception {
        Member.logIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Member.storeIntent(MainActivity.class)).setup().get();
        tap(main.mainTabHost.getTabWidget().getChildAt(main.findTabIndex(main.getString(R.string.fenlei))));
        View[] fruit = new View[1];
        Member.waitFor(() -> tab.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                && (fruit[0] = Member.withText(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView(), "Fruit")) != null
                && fruit[0].getHeight() > 0);
        return fruit[0];
    }

    /**
     * In a mall (channel type 2, store type 0) the class tab's brand page lists the store's brands; "Green Farm"
     * opens the store's Green Farm goods, not those of store 2's brand of the same name.
     */
    @Test
    public void aBrandListsExactlyItsGoods() throws Exception {
        MainBaseStoreActivity mall = Member.logInToMall();
        TabHost tabs = mall.findViewById(R.id.tabhost);
        tap(tabs.getTabWidget().getChildAt(1));
        Member.waitFor(() -> mall.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MallTypesFragment);
        Fragment types = mall.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        tap(Member.withText(types.getView().findViewById(R.id.id_indicator), types.getString(R.string.pinpai)));
        Member.scrollToItem(types.getView().findViewById(R.id.vPager));
        Member.waitFor(() -> types.getChildFragmentManager().getFragments().size() == 3);
        BrandListFragment brands = (BrandListFragment) types.getChildFragmentManager().getFragments().get(2);
        // the brands come with the sync the mall's main screen starts
        for (int i = 0; i < 3 && brands.gridView.getAdapter().getCount() < 2; i++) {
            Member.waitFor(() -> brands.gridView.getAdapter().getCount() == 2);
        }
        // "All brands" lists the store's shown brands, recommended or not, by pinyin; a brand opens its goods, or says it has none
        tap(((View) Member.withText(brands.getView(), brands.getString(R.string.quanbupinpai)).getParent()));
        MoreBrandActivity more = Robolectric.buildActivity(MoreBrandActivity.class, Member.nextStarted()).setup().get();
        Member.waitFor(() -> more.brandListView.getChildCount() == 3);
        assertEquals(List.of("Anchor", "Green Farm", "Pearl River"), IntStream.range(0, more.brandListView.getChildCount()).mapToObj(i ->
                ((TextView) more.brandListView.getChildAt(i).findViewById(R.id.brandname)).getText().toString()).toList());
        // Anchor has no goods: its page says so
        tap(more.brandListView.getChildAt(0));
        GoGoodsListActivity anchor = Robolectric.buildActivity(GoGoodsListActivity.class, Member.nextStarted()).setup().get();
        Member.waitFor(() -> anchor.findViewById(R.id.nodata_ly).isShown());
        View none = Member.withText(anchor.findViewById(R.id.nodata_ly), anchor.getString(R.string.myzdrhsp));
        assertNotNull("the empty brand page says nothing", none);
        assertTrue(none.isShown());
        assertEquals(0, ((GridView) anchor.findViewById(R.id.gv_selected_brand_goods)).getAdapter().getCount());
        tap(more.brandListView.getChildAt(2));
        GoGoodsListActivity pearl = Robolectric.buildActivity(GoGoodsListActivity.class, Member.nextStarted()).setup().get();
        Adapter pearlGoods = ((GridView) pearl.findViewById(R.id.gv_selected_brand_goods)).getAdapter();
        Member.waitFor(() -> pearlGoods.getCount() == 3);
        assertEquals(Set.of("Mineral water 550ml", "Green tea 500ml", "Potato chips 70g"), names(pearlGoods));

        GridView grid = brands.gridView;
        int greenFarm = ((BrandBean2) grid.getAdapter().getItem(0)).brandName.equals("Green Farm") ? 0 : 1;
        tap(grid.getChildAt(greenFarm - grid.getFirstVisiblePosition()));

        Intent next = Member.nextStarted();
        assertEquals(GoGoodsListActivity.class.getName(), next.getComponent().getClassName());
        GoGoodsListActivity goods = Robolectric.buildActivity(GoGoodsListActivity.class, next).setup().get();
        GridView goodsGrid = goods.findViewById(R.id.gv_selected_brand_goods);
        Adapter shown = goodsGrid.getAdapter();
        Member.waitFor(() -> shown.getCount() == 5);
        assertEquals(Set.of("Apples 1kg", "Bananas 1kg", "Tomatoes 500g", "Bok choy 500g", "Peanuts 200g"), names(shown));

        // a tapped goods opens its detail, which looks the goods up by the id the list passes
        int apples = IntStream.range(0, shown.getCount()).filter(i -> ((GoodsBean2) shown.getItem(i)).goodsName.equals("Apples 1kg")).findFirst().getAsInt();
        // scrolled to the apples (again if a sync refills the grid meanwhile)
        Member.waitFor(() -> {
            goodsGrid.setSelection(apples);
            return goodsGrid.getFirstVisiblePosition() <= apples && apples <= goodsGrid.getLastVisiblePosition();
        });
        tap(goodsGrid.getChildAt(apples - goodsGrid.getFirstVisiblePosition()));
        next = Member.nextStarted();
        assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, next).setup().get();
        assertEquals("Apples 1kg", ((TextView) detail.findViewById(R.id.goods_desc)).getText().toString());
        assertEquals("12.80", ((TextView) detail.findViewById(R.id.goods_price)).getText().toString());
    }

    /**
     * In a mall, store 2's soy milk opened while the backend can't be reached: its store's info never comes, and
     * asking about it says the store's service can't be found instead of closing the screen.
     */
    @Test
    public void askBeforeTheOtherStoresInfoSaysSo() throws Exception {
        MainBaseStoreActivity mall = Member.logInToMall();
        Intent intent = CntUtils.newStoreIntent(mall, GoodsDetailActivity.class, "1");
        intent.putExtra("goodsBean", CartOrderTest.goods(10));
        Member.server.stop();
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
        tap(detail.findViewById(R.id.shop_ask_rl));
        assertEquals(detail.getString(R.string.wzddydsjdzxkf), ShadowToast.getTextOfLatestToast());
    }

    /** The apples' voice, not yet cached, streams from the server: the tap leaves the screen free at once, and it plays once ready. */
    @Test
    public void aVoiceStreamsWithoutHoldingTheScreen() throws Exception {
        Member.logIn("13800000001");
        String voice = "http://127.0.0.1:" + System.getProperty("xunxin.api.port") + "/voice/apples.amr";
        BackendData.rows(Member.server, "goods").get(0).put("goods_audio", voice);
        // 3 s long, 2 s to fetch enough of it to play
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 2000));
        Intent intent = Member.storeIntent(GoodsDetailActivity.class).putExtra("goodsBean", CartOrderTest.goods(1));
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
        long before = SystemClock.uptimeMillis();
        tap(detail.findViewById(R.id.voice));
        assertTrue("the tap held the screen while the voice was fetched", SystemClock.uptimeMillis() - before < 2000);
        MediaPlayer player = ReflectionHelpers.getField(detail, "mediaPlayer");
        Member.waitFor(player::isPlaying);
        assertTrue("the voice never plays", player.isPlaying());
        assertTrue(((AnimationDrawable) ((ImageView) detail.findViewById(R.id.voice)).getDrawable()).isRunning());
    }

    /** The apples shared to the WeChat timeline, and the page left while their pictures are fetched: the share ends quietly. */
    @Test
    public void aShareEndingAfterTheDetailWasLeftIsDropped() throws Exception {
        Member.logIn("13800000001");
        Intent intent = Member.storeIntent(GoodsDetailActivity.class).putExtra("goodsBean", CartOrderTest.goods(1));
        ActivityController<GoodsDetailActivity> screen = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup();
        tap(screen.get().findViewById(R.id.goods_share));
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.title_list);
        // the pictures are fetched once the member has pressed back and the screen is gone
        PausedExecutorService fetch = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(fetch);
        tap(Member.shownRow(menu, 0));
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        assertTrue("the share never started", fetch.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The apples' detail left before the server answers: its answers (whether they are wished for) find the page gone. */
    @Test
    public void answersAfterTheDetailWasLeftAreDropped() throws Exception {
        Member.logIn("13800000001");
        Intent intent = Member.storeIntent(GoodsDetailActivity.class).putExtra("goodsBean", CartOrderTest.goods(1));
        List<Integer> answered = new ArrayList<>();
        // the server is busy until the member has pressed back and the screen is gone
        synchronized (ReflectionHelpers.<Object>getField(Member.server, "db")) {
            ActivityController<GoodsDetailActivity> screen = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup();
            ReflectionHelpers.setField(Handler.class, ReflectionHelpers.getField(screen.get(), "handler"), "mCallback",
                    (Handler.Callback) m -> !answered.add(m.what));
            screen.get().onBackPressed();
            screen.pause().stop().destroy();
        }
        Member.waitFor(() -> answered.contains(GoodsDetailActivity.MSG_LOVE_STATE));
        assertTrue("the answer never came", answered.contains(GoodsDetailActivity.MSG_LOVE_STATE));
    }
}
