package com.obnovia.xunxin.cnt.qqcg.activity;

import static com.obnovia.xunxin.cnt.qqcg.activity.Member.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obnovia.xunxin.capture.camera.CaptureActivity;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.text.MessageFormat;
import java.util.Set;
import java.util.TreeSet;

import app.bean.ActiveGoods;
import app.bean.GoodsBean2;
import app.order.http.GoodsSyncTask;
import app.session.AccountManager2;
import app.store.dao.GoodsDao;
import backend.BackendData;
import backend.Server;

/** Search the store's goods by name, and scan a goods code. */
@RunWith(RobolectricTestRunner.class)
public class SearchScanTest {

    private Server server;

    @Before
    public void startBackend() throws Exception {
        server = BackendData.startForApp();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** "1kg" names goods of store 1 (apples, bananas) and of store 2 (oranges): store 1's search lists its own two. */
    @Test
    public void searchListsTheStoresMatchingGoods() throws Exception {
        Intent intent = CntUtils.newStoreIntent(RuntimeEnvironment.getApplication(), MallSearchActivity.class, "1");
        MallSearchActivity search = Robolectric.buildActivity(MallSearchActivity.class, intent).setup().get();
        tap(search.findViewById(R.id.search_et));
        ((EditText) search.findViewById(R.id.search_et)).setText("1kg");
        TextView count = search.findViewById(R.id.goods_result_num);
        String two = MessageFormat.format(search.getString(R.string.yue_tiaojieguo), 2);
        Member.waitFor(() -> count.getText().toString().equals(two));
        assertEquals(two, count.getText().toString());

        tap(search.findViewById(R.id.goods_num_rl));
        ListAdapter list = ((ListView) search.findViewById(R.id.listview)).getAdapter();
        assertEquals(2, list.getCount());
        assertEquals("Apples 1kg", ((ActiveGoods) list.getItem(0)).goodsName);
        assertEquals("Bananas 1kg", ((ActiveGoods) list.getItem(1)).goodsName);
        tap(search.findViewById(R.id.cancel));
        assertTrue(search.isFinishing());
    }

    /** The main screen's search icon searches the goods synced to the phone for the current store (store 1) by name. */
    @Test
    public void storeSearchListsTheStoresGoodsOfThatName() throws Exception {
        Member.logIn("13800000001");
        CartOrderTest.emptyCart();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Member.storeIntent(MainActivity.class)).setup().get();
        Member.waitFor(() -> GoodsDao.getInstance().fetchOneGoodsByCode("1", "690000000002").notFound == 0);
        tap(main.findViewById(R.id.right_btn_search));
        StoreSearchActivity search = Robolectric.buildActivity(StoreSearchActivity.class, Member.nextStarted()).setup().get();
        ((EditText) search.findViewById(R.id.search_et)).setText("1kg");
        // the names suggested as one types come first
        View suggested = search.findViewById(R.id.lv_linked_keyword);
        Member.waitFor(() -> suggested.getVisibility() == View.VISIBLE);
        tap(search.findViewById(R.id.search_confirm));

        ListView list = search.findViewById(R.id.listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        Set<String> names = new TreeSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((GoodsBean2) list.getAdapter().getItem(i)).goodsName);
        }
        assertEquals(Set.of("Apples 1kg", "Bananas 1kg"), names);
        // with an empty cart the bar's cart says so and the search stays
        TextView count = search.findViewById(R.id.shop_num);
        Member.waitFor(() -> count.length() > 0);
        tap(search.findViewById(R.id.shop_cart_bt));
        assertEquals(search.getString(R.string.ndgwcskdb), ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
    }

    /**
     * The store's goods are on the phone (synced as on entering the store): their code opens their buy popup, whose price
     * is the one their cart line takes, and the scan history. The tomatoes have a plain spec list (spec_open 0), which
     * the cart keys by the goods' spec id: the popup offers none of its specs (its 200g would go in as 100g); the 200g
     * picked on the goods' detail goes in, at the price the popup shows.
     */
    @Test
    public void scannedCodeOfTheStoreOpensThatGoods() throws Exception {
        JSONArray specs = new JSONArray().put(new JSONObject().put("name", "100g").put("price", 20).put("storage", 60))
                .put(new JSONObject().put("name", "200g").put("price", 36).put("storage", 20));
        BackendData.rows(server, "goods").get(2).put("goods_spec", specs.toString()).put("goods_price", 20);
        Member.logIn("13800000001");
        new GoodsSyncTask(RuntimeEnvironment.getApplication(), null, 0, "1").syncGoods("0"); // all its goods, as on a phone new to the store
        Member.waitFor(() -> GoodsDao.getInstance().fetchOneGoodsByCode("1", "690000000003").getSpecList().size() == 2);
        // the member picks the 200g on the goods' detail first
        Intent detail = CntUtils.newStoreIntent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class, "1");
        detail.putExtra("goodsBean", GoodsDao.getInstance().fetchOneGoodsByCode("1", "690000000003"));
        View specs200 = Robolectric.buildActivity(GoodsDetailActivity.class, detail).setup().get().getWindow().getDecorView();
        Member.waitFor(() -> specs200.findViewById(R.id.spec_select_rl).isShown());
        tap(specs200.findViewById(R.id.spec_select_rl));
        ViewGroup specGrid = specs200.findViewById(R.id.spec_gv);
        Member.waitFor(() -> specGrid.getChildCount() == 2);
        tap(specGrid.getChildAt(1));
        CaptureActivity capture = scanner();
        capture.handleDecode(new Result("690000000003", null, null, BarcodeFormat.EAN_13), null);
        Member.waitFor(() -> "Tomatoes 500g".equals(popupGoods()));
        assertEquals("Tomatoes 500g", popupGoods());
        CartOrderTest.settle();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertNull(Member.withText(popup, "200g"));
        String shown = ((TextView) popup.findViewById(R.id.tv_goods_price)).getText().toString();
        tap(popup.findViewById(R.id.tv_confirm));
        Member.waitFor(() -> !BackendData.rows(server, "carts").isEmpty());
        int spec = Integer.parseInt(BackendData.rows(server, "carts").get(0).getString("gs_id").split("\\|")[1]);
        assertEquals(1, spec);
        assertEquals(AccountManager2.getInstance().getCurrencySymbol() + GoodsBean2.formatPrice(specs.getJSONObject(spec).getDouble("price")), shown);

        // the scan history lists it, newest first
        tap(Member.withText(capture.getWindow().getDecorView(), capture.getString(R.string.saomalishi)));
        Intent next = Member.nextStarted();
        ScanGoodsHistoryActivity history = Robolectric.buildActivity(ScanGoodsHistoryActivity.class, next).setup().get();
        ListAdapter list = ((ListView) history.findViewById(R.id.listview)).getAdapter();
        Member.waitFor(() -> list.getCount() > 0);
        assertEquals(3, ((GoodsBean2) list.getItem(0)).goodsId);
    }

    /** The goods name on the popup shown last, or null. */
    private static String popupGoods() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null || !popup.isShowing() ? null : ((TextView) popup.getContentView().findViewById(R.id.tv_goods_type)).getText().toString();
    }

    /** A code the store's goods don't carry is looked up in the goods library: store 2's oranges open the scan detail. */
    @Test
    public void codeNotOfTheStoreOpensTheLibraryDetail() throws Exception {
        CaptureActivity capture = scanner();
        capture.handleDecode(new Result("690000000009", null, null, BarcodeFormat.EAN_13), null);
        Intent next = Member.nextStarted();
        assertNotNull("no screen opened", next);
        assertEquals(GoodsScanDetailActivity.class.getName(), next.getComponent().getClassName());
        View detail = Robolectric.buildActivity(GoodsScanDetailActivity.class, next).setup().get().getWindow().getDecorView();
        assertEquals("Oranges 1kg", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        assertEquals("9.80", ((TextView) detail.findViewById(R.id.price)).getText().toString());
        assertEquals("690000000009", ((TextView) detail.findViewById(R.id.barcode)).getText().toString());
    }

    /** The scan screen as the app opens it (no type: scan everything), with the camera allowed, the ringer on as usual (it beeps). */
    private static CaptureActivity scanner() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric's player decodes no sound: it takes the beep as a clip of its default length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Intent intent = CntUtils.newStoreIntent(RuntimeEnvironment.getApplication(), CaptureActivity.class, "1");
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
    }
}
