package com.obnovia.xunxin.cnt.qqcg.activity;

import static com.obnovia.xunxin.cnt.qqcg.activity.Member.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.StoreRushAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import app.bean.GoodsBean2;
import app.store.dao.NoticeDao;
import app.store.dao.VersionDao;
import backend.BackendData;

/** The home page of the current store, the main tabs and pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class MainStoreFragmentTest {

    @Rule
    public final TestRule backend = Member.backendPerTest();

    /** Seed member 13800000001 logged in; MainActivity of his home store (store 1, two home modules). */
    private static MainActivity main() throws Exception {
        Member.logIn("13800000001");
        return Robolectric.buildActivity(MainActivity.class, Member.storeIntent(MainActivity.class)).setup().get();
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Pulls the home page down as a finger does and lets the refresh start. */
    private static void pull(Fragment home) {
        Member.pull(home.getView().findViewById(R.id.swipe_container), (SwipeRefreshLayout.OnRefreshListener) home);
    }

    @Test
    public void homeListsTheStoresModules() throws Exception {
        // a fresh install: the notices come with the sync, after the store's settings (an earlier test left them in one JVM)
        NoticeDao.getInstance().clearTable("1");
        VersionDao.getInstance().saveVersion("1", "notice", "0");
        Fragment home = shown(main());
        assertTrue(String.valueOf(home), home instanceof MainStoreFragment);
        View page = home.getView();
        ViewGroup modules = page.findViewById(R.id.theme_ll);
        ViewGroup notices = page.findViewById(R.id.ViewFlipper1);
        Member.waitFor(() -> modules.getChildCount() == 2 && notices.getChildCount() == 2
                && page.findViewById(R.id.store_desc_rl).getVisibility() == View.GONE);
        assertEquals(2, modules.getChildCount());
        // the banner (two ads) takes the place of the store description; the newest notice comes first
        assertEquals(View.GONE, page.findViewById(R.id.store_desc_rl).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.notice_rl).getVisibility());
        assertEquals("Fruit week", ((TextView) notices.getChildAt(0).findViewById(R.id.recommend_tv)).getText().toString());

        // a goods block's picture opens its goods: the first block's first (goods 1)
        assertEquals("1", goodsOf(opens(modules.getChildAt(0).findViewById(R.id.img1), "block 1")));
    }

    /** The screen a tap on the view opens (taps half a second apart: the home page ignores a tap within its double-tap interval). */
    private static Intent opens(View view, String what) throws InterruptedException {
        Thread.sleep(600);
        tap(view);
        Intent opened = Member.nextStarted();
        assertNotNull(what + " opened nothing", opened);
        return opened;
    }

    /** The goods that the screen opened shows (the bean once the goods are synced, else its id). */
    private static String goodsOf(Intent opened) {
        assertEquals(GoodsDetailActivity.class.getName(), opened.getComponent().getClassName());
        GoodsBean2 synced = (GoodsBean2) opened.getSerializableExtra("goodsBean");
        return synced != null ? String.valueOf(synced.goodsId) : opened.getStringExtra("goods_id");
    }

    /** Two ads loop as four banner pages; a tap on each page opens its own ad (goods 2, 3, 2, 3). */
    @Test
    public void bannerOfTwoAdsOpensTheAdOfEachPage() throws Exception {
        for (int i = 0; i < 2; i++) {
            BackendData.rows(Member.server, "advertise").get(i).put("advertise_link",
                    new JSONObject().put("type", 1).put("action", "one_goods").put("murl", String.valueOf(i + 2)).toString());
        }
        Fragment home = shown(main());
        ViewPager pager = (ViewPager) ((ViewGroup) home.getView().findViewById(R.id.ad_view)).getChildAt(0);
        Member.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 2);
        int first = pager.getCurrentItem();
        for (int page = 0; page < 4; page++) {
            // half a second between taps, and the page looked up after it (a late ads answer rebuilds the pages)
            Thread.sleep(600);
            pager.setCurrentItem(first + page, false);
            shadowOf(Looper.getMainLooper()).idle();
            View shown = Member.find(pager, v -> v.getParent() == pager && v.getLeft() == pager.getScrollX());
            tap(shown);
            Intent opened = Member.nextStarted();
            assertNotNull("banner page " + page + " opened nothing", opened);
            assertEquals("banner page " + page, String.valueOf(2 + page % 2), goodsOf(opened));
        }
    }

    /** The "New arrivals" tab lists the store's goods newest on the shelf first, with no "Load more" under them. */
    @Test
    public void newArrivalsTabListsNewestFirst() throws Exception {
        // a fresh install: the goods are synced in full (an earlier test's run left a later goods version in one JVM)
        VersionDao.getInstance().saveVersion("1", "goods", "0");
        List<JSONObject> rows = BackendData.rows(Member.server, "goods");
        // the seed's goods share one time on the shelf: an hour apart here, in neither id order
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).put("onshelf_time", 1700000000 + i * 3 % 8 * 3600);
        }
        List<String> newest = rows.stream().filter(g -> g.optInt("store_id") == 1)
                .sorted(Comparator.comparingLong((JSONObject g) -> g.optLong("onshelf_time")).reversed())
                .map(g -> g.optString("goods_name")).collect(Collectors.toList());
        View page = shown(main()).getView();
        tap(page.findViewById(R.id.ll_home1_top));
        List<String> listed = new ArrayList<>();
        Member.waitFor(() -> {
            GridView grid = (GridView) Member.find(page, v -> v.getId() == R.id.gv_goods && v.isShown());
            listed.clear();
            for (int i = 0; grid != null && i < grid.getCount(); i++) {
                listed.add(((StoreRushAdapter) grid.getAdapter()).getItemAt(i).goodsName);
            }
            return listed.equals(newest);
        });
        assertEquals(newest, listed);
        // the tab has no list for "Load more" to open
        View grid = Member.find(page, v -> v.getId() == R.id.gv_goods && v.isShown());
        assertFalse(((View) grid.getParent()).findViewById(R.id.tv_more).isShown());
    }

    @Test
    public void tabsSwitchBetweenHomeClassesCartAndMember() throws Exception {
        MainActivity main = main();
        Class<?>[] expected = {MainTypeFragment.class, CartFragment.class, UserCenterFragment2.class, MainStoreFragment.class};
        String[] tabs = {main.getString(R.string.fenlei), main.getString(R.string.gouwuche), main.getString(R.string.wode),
                main.getString(R.string.shouye)};
        for (int i = 0; i < tabs.length; i++) {
            tap(main.mainTabHost.getTabWidget().getChildAt(main.findTabIndex(tabs[i])));
            Class<?> tab = expected[i];
            Member.waitFor(() -> tab.isInstance(shown(main)));
            assertEquals(expected[i], shown(main).getClass());
            assertTrue(shown(main).isResumed());
        }
    }

    @Test
    public void pullToRefreshReloadsTheModules() throws Exception {
        Fragment home = shown(main());
        ViewGroup modules = home.getView().findViewById(R.id.theme_ll);
        Member.waitFor(() -> modules.getChildCount() == 2);
        JSONObject store = BackendData.rows(Member.server, "stores").get(0);
        store.getJSONArray("home").getJSONObject(0).getJSONArray("modules")
                .put(new JSONObject().put("module_type", "2").put("goods_ids", new JSONArray().put(1)));

        pull(home);
        Member.waitFor(() -> modules.getChildCount() == 3);
        assertEquals(3, modules.getChildCount());
    }

    @Test
    public void offlinePullOnlyStopsTheSpinner() throws Exception {
        Fragment home = shown(main());
        ViewGroup modules = home.getView().findViewById(R.id.theme_ll);
        Member.waitFor(() -> modules.getChildCount() == 2);
        BackendData.rows(Member.server, "stores").get(0).getJSONArray("home").getJSONObject(0).getJSONArray("modules")
                .put(new JSONObject().put("module_type", "2").put("goods_ids", new JSONArray().put(1)));
        shadowOf((ConnectivityManager) home.requireContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        pull(home);
        assertFalse(((SwipeRefreshLayout) home.getView().findViewById(R.id.swipe_container)).isRefreshing());
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertEquals(2, modules.getChildCount());
    }
}
