package com.obnovia.xunxin.cnt.qqcg.activity;

import static com.obnovia.xunxin.cnt.qqcg.activity.Member.shownRow;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.tap;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.inDialog;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.logIn;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.nextStarted;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.storeIntent;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.ItemInfo2;
import com.obnovia.xunxin.service.NoticeService;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.time.Duration;
import java.util.List;

import app.bean.StoreBean;
import app.session.AccountManager2;
import app.store.dao.AdvertiseDao;
import backend.BackendData;

/** Stores near the reported position, store search, store pages, the store map and the shake prize. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    /** The location stand-in reports a position beside store 4 (seed: stores 4, 2, 1, 3 by distance). */
    @Before
    public void setUp() throws Exception {
        System.setProperty("xunxin.location.lat", "22.5245");
        System.setProperty("xunxin.location.lng", "114.0305");
        Member.startBackend();
        logIn("13800000001");
    }

    @After
    public void tearDown() {
        Member.server.stop();
        System.clearProperty("xunxin.location.lat");
        System.clearProperty("xunxin.location.lng");
    }

    private static String ids(ListAdapter adapter) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.append(((StoreBean) adapter.getItem(i)).storeId).append(' ');
        }
        return ids.toString().trim();
    }

    /** The store list as MainActivity opens it, once the nearby stores have arrived and after them the ads answer (held till then). */
    private static AroundStoreListActivity storeList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AroundStoreListActivity.class);
        intent.putExtra("comein_type", 0);
        ActivityController<AroundStoreListActivity> screen = Robolectric.buildActivity(AroundStoreListActivity.class, intent);
        Handler answers = ReflectionHelpers.getField(screen.get(), "handler");
        Message[] ads = new Message[1];
        // 108 (msgChannelLoad): the ads answer, kept from the list's handler the first time it comes.
        ReflectionHelpers.setField(Handler.class, answers, "mCallback", (Handler.Callback) m -> m.what == 108 && ads[0] == null && (ads[0] = Message.obtain(m)) != null);
        AroundStoreListActivity list = screen.setup().get();
        ListView near = list.findViewById(R.id.store_listtwo);
        waitFor(() -> near.getAdapter() != null && near.getAdapter().getCount() > 0 && ads[0] != null);
        answers.sendMessage(ads[0]);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** The store search screen the list opens, with a name typed in and the store search chosen. */
    private static StoreListSearchActivity search(String name) throws Exception {
        tap(storeList().findViewById(R.id.xunxin_sou_rl));
        Intent open = nextStarted();
        assertEquals(StoreListSearchActivity.class.getName(), open.getComponent().getClassName());
        StoreListSearchActivity search = Robolectric.buildActivity(StoreListSearchActivity.class, open).setup().get();
        search.mSearch.setText(name);
        tap(search.findViewById(R.id.store_num_rl));
        return search;
    }

    /** Store 3, the farthest, runs the ad around the reported position: it comes first, the others nearest first. */
    @Test
    public void listsStoresNearTheReportedPositionAdsFirstThenNearestFirst() throws Exception {
        BackendData.rows(Member.server, "ad_cases").get(1).put("store_id", 3);
        AroundStoreListActivity list = storeList();
        ListView near = list.findViewById(R.id.store_listtwo);
        assertEquals("3 4 2 1", ids(near.getAdapter()));
        assertEquals(list.getString(R.string.fjdsj) + "(4)", ((TextView) list.findViewById(R.id.around_stores_tv)).getText().toString());
    }

    @Test
    public void searchesStoresByName() throws Exception {
        StoreListSearchActivity search = search("huaqiang");
        ListView found = search.findViewById(R.id.listview);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        assertEquals("2", ids(found.getAdapter()));
    }

    /** The Goods choice finds the stores selling the goods named; a trade's button finds the stores of that trade (seed: 1 and 3 are supermarkets). */
    @Test
    public void searchesStoresByTheirGoodsAndByTheirTrade() throws Exception {
        tap(storeList().findViewById(R.id.xunxin_sou_rl));
        StoreListSearchActivity search = Robolectric.buildActivity(StoreListSearchActivity.class, nextStarted()).setup().get();
        search.mSearch.setText("apples");
        tap(search.findViewById(R.id.goods_num_rl));
        ListView found = search.findViewById(R.id.listview);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        assertEquals("1", ids(found.getAdapter()));

        search.mSearch.setText("");
        tap(shownRow((AdapterView<?>) search.findViewById(R.id.type_gridview), 0));
        assertEquals(search.getString(R.string.chaoshi), search.mSearch.getText().toString());
        waitFor(() -> ids(found.getAdapter()).equals("1 3"));
        assertEquals("1 3", ids(found.getAdapter()));
    }

    @Test
    public void searchWithoutMatchShowsTheEmptyState() throws Exception {
        StoreListSearchActivity search = search("nowhere");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(search.getString(R.string.wzdxgdpg), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) search.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void showsFoundStoresOnTheMapAndPicksOneFromItsMarker() throws Exception {
        StoreListSearchActivity search = search("xunxin");
        ListView found = search.findViewById(R.id.listview);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 4);
        assertNotNull("the map toggle shows no picture", search.mSearchimg.getDrawable());
        tap(search.mSearchimg);
        List<Marker> markers = markers(((MapView) search.findViewById(R.id.store_bmapView)).getMap());
        waitFor(() -> markers.size() == 4);
        assertEquals(4, markers.size());
        Marker shekou = null;
        for (Marker m : markers) {
            if (((ItemInfo2) m.getExtraInfo().getSerializable("Mapbean")).getType() == 4) {
                shekou = m;
            }
        }
        search.onMarkerClick(shekou);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("4", shadowOf(search).getResultIntent().getStringExtra("store_id"));
        assertTrue(search.isFinishing());
    }

    /** Back in the list, a search that finds nothing leaves none of the earlier search's stores on the map. */
    @Test
    public void theMapDropsTheStoresOfAnEarlierSearch() throws Exception {
        StoreListSearchActivity search = search("xunxin");
        ListView found = search.findViewById(R.id.listview);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 4);
        tap(search.mSearchimg);
        List<Marker> markers = markers(((MapView) search.findViewById(R.id.store_bmapView)).getMap());
        waitFor(() -> markers.size() == 4);
        tap(search.mSearchimg);
        search.mSearch.setText("nowhere");
        tap(search.findViewById(R.id.store_num_rl));
        waitFor(() -> found.getAdapter().getCount() == 0);
        tap(search.mSearchimg);
        waitFor(markers::isEmpty);
        assertEquals(0, markers.size());
    }

    /** The markers a map holds (the map stand-in keeps its overlays). */
    @SuppressWarnings("unchecked")
    private static List<Marker> markers(BaiduMap map) throws Exception {
        Field overlays = BaiduMap.class.getDeclaredField("overlays");
        overlays.setAccessible(true);
        return (List<Marker>) overlays.get(map);
    }

    /** The store's service centre (MainStoreFragment opens it): the store's details, its introduction and its place on the map. */
    @Test
    public void showsTheStoresInformationAndServices() throws Exception {
        StoreServiceActivity service = Robolectric.buildActivity(StoreServiceActivity.class, storeIntent(StoreServiceActivity.class)).setup().get();
        assertEquals("XunXin Market Futian", ((TextView) service.findViewById(R.id.tv_store_name)).getText().toString());
        assertEquals("101 Futian Street, Shenzhen", ((TextView) service.findViewById(R.id.service_address_tv2)).getText().toString());
        assertEquals("0755-88000001", ((TextView) service.findViewById(R.id.service_tel_tv2)).getText().toString());
        ShadowWebView intro = shadowOf((WebView) service.findViewById(R.id.wv_mixture));
        waitFor(() -> intro.getLastLoadDataWithBaseURL() != null);
        assertTrue(intro.getLastLoadDataWithBaseURL().data.endsWith("<p>Fresh food every morning.</p>"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        tap(service.findViewById(R.id.store_service_address));
        Intent open = nextStarted();
        assertEquals(StoreMapActivity.class.getName(), open.getComponent().getClassName());
        BaiduMap map = ((MapView) Robolectric.buildActivity(StoreMapActivity.class, open).setup().get()
                .findViewById(R.id.store_bmapView)).getMap();
        List<Marker> markers = markers(map);
        waitFor(() -> !markers.isEmpty());
        Field position = Marker.class.getDeclaredField("position");
        position.setAccessible(true);
        LatLng at = (LatLng) position.get(markers.get(0));
        assertEquals(22.5431, at.latitude, 1e-6);
        assertEquals(114.0579, at.longitude, 1e-6);
    }

    /** The shake screen as MainActivity opens it, once it shows the shakes left today. */
    private static ActivityController<StoreSharkActivity> shakeScreen(int left) throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<StoreSharkActivity> screen = Robolectric.buildActivity(StoreSharkActivity.class, storeIntent(StoreSharkActivity.class)).setup();
        StoreSharkActivity shark = screen.get();
        waitFor(() -> shakesLeft(shark).equals(shakesLeft(shark, left)));
        assertEquals(shakesLeft(shark, left), shakesLeft(shark));
        return screen;
    }

    /** Gives a shake the time to reach the backend (the screen asks one second after the shake). */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static String shakesLeft(StoreSharkActivity shark) {
        return ((TextView) shark.findViewById(R.id.rest_text)).getText().toString();
    }

    private static String shakesLeft(StoreSharkActivity shark, int left) {
        return MessageFormat.format(shark.getString(R.string.njrhkyjkchi), left);
    }

    /** Two accelerometer readings ~100 ms apart (the detector reads the wall clock), x moving by dx m/s². */
    private static void move(float dx) throws InterruptedException {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(reading(sensors, 0f));
        Thread.sleep(100);
        shadowOf(sensors).sendSensorEventToListeners(reading(sensors, dx));
    }

    private static int shakesOnServer() {
        return BackendData.rows(Member.server, "rock_log").size();
    }

    /** A strong shake wins a prize; store 1 has a beacon, whose region the notice service the screen starts watches from its first start. */
    @Test
    public void shakesForAStorePrize() throws Exception {
        String uuid = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";
        BackendData.rows(Member.server, "stores").get(0).put("uuid", uuid).put("major", "10").put("minor", "21");
        logIn("13800000001");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        StoreSharkActivity shark = shakeScreen(3).get();
        assertEquals(View.GONE, shark.findViewById(R.id.jiangpingone_rl).getVisibility());
        Intent notice;
        do {
            notice = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!new ComponentName(RuntimeEnvironment.getApplication(), NoticeService.class).equals(notice.getComponent()));
        Robolectric.buildService(NoticeService.class, notice).create().startCommand(0, 1);
        BeaconManager beacons = BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication());
        Region store = new Region(uuid, Identifier.parse(uuid), Identifier.parse("10"), Identifier.parse("21"));
        assertTrue(beacons.getRangedRegions().toString(), beacons.getRangedRegions().stream().anyMatch(store::hasSameIdentifiers));
        assertTrue(beacons.getMonitoredRegions().toString(), beacons.getMonitoredRegions().stream().anyMatch(store::hasSameIdentifiers));
        // 100 m/s² in ~100 ms: 100 / 100 * 10000 is well past the detector's threshold of 3000.
        move(100f);
        waitFor(() -> shakesLeft(shark).equals(shakesLeft(shark, 2)));
        assertEquals(shakesLeft(shark, 2), shakesLeft(shark));
        assertEquals(1, shakesOnServer());
        TextView prize = shark.findViewById(R.id.jiaping_name);
        if (shark.findViewById(R.id.jiangpingone_rl).getVisibility() == View.VISIBLE) {
            assertTrue(prize.getText().toString(), prize.getText().toString().matches("Tote bag|5 off 50 coupon"));
        } else {
            assertEquals(shark.getString(R.string.hhdmzjg), ShadowToast.getTextOfLatestToast());
        }
    }

    /** A gentle movement (5 m/s² in ~100 ms gives 500) is no shake; with no shakes left a shake asks nothing. */
    @Test
    public void onlyAStrongShakeWithShakesLeftAsksForAPrize() throws Exception {
        ActivityController<StoreSharkActivity> first = shakeScreen(3);
        move(5f);
        settle();
        assertEquals(0, shakesOnServer());
        first.pause().stop().destroy();

        for (int i = 0; i < 3; i++) {
            BackendData.add(Member.server, "rock_log", new JSONObject().put("member_id", 1).put("store_id", 1)
                    .put("time", System.currentTimeMillis() / 1000));
        }
        shakeScreen(0);
        int toasts = ShadowToast.shownToastCount();
        move(100f);
        settle();
        // Asked anyway, the backend would refuse and the screen would toast its refusal.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(3, shakesOnServer());
    }

    private static SensorEvent reading(SensorManager sensors, float x) {
        return SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {x, 0f, 9.8f}).build();
    }

    @Test
    public void opensANearStoreAndMakesItTheCurrentStore() throws Exception {
        ListView near = storeList().findViewById(R.id.store_listtwo);
        tap(shownRow(near, 0));
        Intent open = nextStarted();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("4", UserSession.getInstance().getCurrentStoreId());
        assertEquals("XunXin Market Shekou Road", AccountManager2.getInstance().getStoreName());
    }

    /** The bar above the lists joins a store by its number; the member then enters it. */
    @Test
    public void joinsAStoreByItsNumberAndEntersIt() throws Exception {
        AroundStoreListActivity list = storeList();
        tap(list.findViewById(R.id.cg_num_et));
        ((EditText) list.findViewById(R.id.cg_num_et)).setText("2");
        tap(list.findViewById(R.id.cg_btn));
        tap(inDialog(list.getString(R.string.yes)));
        Intent open = nextStarted();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", UserSession.getInstance().getCurrentStoreId());
        assertTrue("the member didn't join store 2", BackendData.rows(Member.server, "store_members").stream()
                .anyMatch(m -> m.optInt("member_id") == 1 && m.optInt("store_id") == 2));
    }

    /** Add a store: the member joins store 2 by its XunXin number, declines to enter it, and it moves to his stores. */
    @Test
    public void addsAStoreByItsNumberAndStaysOnTheList() throws Exception {
        AroundStoreListActivity list = storeList();
        tap(list.findViewById(R.id.xunxin_hao_rl));
        ((EditText) Member.find(inDialog(list.getString(R.string.queding)).getRootView(), v -> v.getId() == R.id.xunxin_num_et)).setText("store2");
        tap(inDialog(list.getString(R.string.queding)));
        tap(inDialog(list.getString(R.string.no)));
        assertTrue("the dialog stays open after No", !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals("2 1", ids(((ListView) list.findViewById(R.id.store_list)).getAdapter()));
        assertEquals("1", UserSession.getInstance().getCurrentStoreId());
    }

    /** The home page's store name opens the store's detail, which lists the stores joined to it (seed: 2 and 3 to store 1); the member switches to one. */
    @Test
    public void switchesToAStoreJoinedToTheCurrentOneFromItsDetail() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, storeIntent(MainActivity.class)).setup().get();
        ListView unions = main.findViewById(R.id.lv_store_unions);
        waitFor(() -> unions.getAdapter().getCount() == 2);
        tap(main.findViewById(R.id.mtitle_view));
        tap(shownRow(unions, 0));
        Intent open = nextStarted();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", UserSession.getInstance().getCurrentStoreId());
        assertEquals("XunXin Market Huaqiang", AccountManager2.getInstance().getStoreName());
        waitFor(() -> BackendData.rows(Member.server, "store_members").stream()
                .anyMatch(m -> m.optInt("member_id") == 1 && m.optInt("store_id") == 2));
        assertTrue("the member didn't join store 2", BackendData.rows(Member.server, "store_members").stream()
                .anyMatch(m -> m.optInt("member_id") == 1 && m.optInt("store_id") == 2));
    }

    /** The store's menu opens the store approval form, whose get-code control sends a code to the phone typed in. */
    @Test
    public void storeApprovalFormSendsACodeToTheTypedPhone() throws Exception {
        MainStoreActivity store = Robolectric.buildActivity(MainStoreActivity.class, storeIntent(MainStoreActivity.class)).setup().get();
        tap(store.findViewById(R.id.secondtitle_right));
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.title_list);
        tap(shownRow(menu, 0));
        Intent open = nextStarted();
        assertEquals(ApproveStoreActivity.class.getName(), open.getComponent().getClassName());
        ApproveStoreActivity form = Robolectric.buildActivity(ApproveStoreActivity.class, open).setup().get();
        ((EditText) form.findViewById(R.id.legal_tel)).setText("13900000009");
        tap(form.findViewById(R.id.yanzhenma));
        assertNotNull("no code was sent", Member.smsCode("13900000009"));
    }

    /** A store of the member's that needs no audit opens its page starred; its star taken off, he is no longer its member. */
    @Test
    public void theStarTakenOffAStoreLeavesIt() throws Exception {
        BackendData.rows(Member.server, "stores").get(0).put("auditstate", 0);
        ListView mine = storeList().findViewById(R.id.store_list);
        assertEquals("1", ids(mine.getAdapter()));
        tap(shownRow(mine, 0));
        MainStoreActivity store = Robolectric.buildActivity(MainStoreActivity.class, nextStarted()).setup().get();
        tap(store.findViewById(R.id.collection_star));
        waitFor(() -> BackendData.rows(Member.server, "store_members").stream().noneMatch(m -> m.optInt("member_id") == 1 && m.optInt("store_id") == 1));
        assertTrue("the member is still in store 1", BackendData.rows(Member.server, "store_members").stream()
                .noneMatch(m -> m.optInt("member_id") == 1 && m.optInt("store_id") == 1));
    }

    /** A chain store (channel type 4, store type 0): the splash opens the chain's store list. */
    @Test
    public void aChainStoreStartsAtItsStoreList() throws Exception {
        BackendData.rows(Member.server, "stores").get(0).put("channel_type", 4).put("store_type", 0);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent open = nextStarted();
        assertEquals(ChainStoreListActivity.class.getName(), open.getComponent().getClassName());
        ChainStoreListActivity chain = Robolectric.buildActivity(ChainStoreListActivity.class, open).setup().get();
        ListView list = chain.findViewById(R.id.storelistview);
        Member.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals("the stores of the chain's channel", BackendData.rows(Member.server, "stores").size(), list.getAdapter().getCount());
    }

    /** The nearby list shows how far each store is: one 0.01° of longitude east of the reported position lies 1.03 km off. */
    @Test
    public void theNearbyListShowsHowFarEachStoreIs() throws Exception {
        for (JSONObject store : BackendData.rows(Member.server, "stores")) {
            if (store.getInt("store_id") == 2) {
                store.put("latitude", 22.5245).put("longitude", 114.0405);
            }
        }
        String shown = distanceShown(storeList().findViewById(R.id.store_listtwo), 2);
        assertEquals(shown, 1.03, Double.parseDouble(shown.replace("km", "")), 0.03);
    }

    /** The chain's store list shows how far each store is: one 0.01° of longitude east of the reported position lies 1.03 km off. */
    @Test
    public void aChainStoreListShowsHowFarEachStoreIs() throws Exception {
        BackendData.rows(Member.server, "stores").get(0).put("channel_type", 4).put("store_type", 0);
        for (JSONObject store : BackendData.rows(Member.server, "stores")) {
            if (store.getInt("store_id") == 2) {
                store.put("latitude", 22.5245).put("longitude", 114.0405);
            }
        }
        Robolectric.buildActivity(SplashActivity.class).setup();
        ChainStoreListActivity chain = Robolectric.buildActivity(ChainStoreListActivity.class, nextStarted()).setup().get();
        ListView list = chain.findViewById(R.id.storelistview);
        Member.waitFor(() -> list.getAdapter().getCount() > 0);
        String shown = distanceShown(list, 2);
        assertEquals(shown, 1.03, Double.parseDouble(shown.replace("km", "")), 0.03);
    }

    /** The distance a store list's row shows for the store. */
    private static String distanceShown(ListView list, int storeId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((StoreBean) list.getAdapter().getItem(i)).storeId == storeId) {
                return ((TextView) shownRow(list, i).findViewById(R.id.store_long_tv)).getText().toString();
            }
        }
        throw new AssertionError("store " + storeId + " is not listed");
    }

    /** Store 3 wants its owner's confirmation: joining it opens the confirmation form and keeps the current store. */
    @Test
    public void aStoreThatWantsConfirmationIsNotEnteredAtOnce() throws Exception {
        ListView near = storeList().findViewById(R.id.store_listtwo);
        tap(shownRow(near, 3));
        Intent open = nextStarted();
        assertEquals(StoreConfirmActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", UserSession.getInstance().getCurrentStoreId());
        StoreConfirmActivity confirm = Robolectric.buildActivity(StoreConfirmActivity.class, open).setup().get();
        assertEquals("You need to send the store XunXin Market Lianhua a verification request", ((TextView) confirm.findViewById(R.id.tishi)).getText().toString());
    }

    /** A chain's banner ad that joins store 2 by its owner (link type 5) enters store 2, not the list's first store (store 4). */
    @Test
    public void aChainAdJoiningAStoreEntersThatStore() throws Exception {
        BackendData.rows(Member.server, "stores").get(0).put("channel_type", 4).put("store_type", 0);
        for (JSONObject ad : BackendData.rows(Member.server, "advertise")) {
            ad.put("advertise_link", new JSONObject().put("type", 5).put("murl", "store2").toString());
        }
        // a fresh install: the ads come with the sync a pull starts (an earlier test left them in one JVM)
        AdvertiseDao.getInstance().replaceAdvertises("1", List.of());
        Robolectric.buildActivity(SplashActivity.class).setup();
        ChainStoreListActivity chain = Robolectric.buildActivity(ChainStoreListActivity.class, nextStarted()).setup().get();
        Member.pull(chain.findViewById(R.id.swipe_container), chain);
        ViewPager pager = (ViewPager) ((ViewGroup) chain.findViewById(R.id.ad_view)).getChildAt(0);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        tap(Member.find(pager, v -> v.getParent() == pager && v.getLeft() == pager.getScrollX()));
        Intent open = nextStarted();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", UserSession.getInstance().getCurrentStoreId());
    }
}
