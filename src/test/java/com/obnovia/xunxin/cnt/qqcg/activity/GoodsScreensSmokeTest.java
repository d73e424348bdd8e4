package com.obnovia.xunxin.cnt.qqcg.activity;

import static com.obnovia.xunxin.cnt.qqcg.activity.Member.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import androidx.viewpager.widget.ViewPager;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.ShopCartManager;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.view.CartFlyView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;


import app.bean.GoodsBean2;
import app.session.AccountManager2;
import app.store.dao.VersionDao;
import app.store.db.DbManager;
import app.util.CommonUtil;
import backend.BackendData;

/** A goods row's add-to-cart button in the main screen's class tab; the goods detail's picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoodsScreensSmokeTest {

    @Before
    public void setUp() throws Exception {
        Member.startBackend();
        // a fresh install: the goods are synced in full (an earlier test's run left a later goods version in one JVM)
        VersionDao.getInstance().saveVersion("1", "goods", "0");
        ShopCartManager.clearData();
    }

    @After
    public void tearDown() {
        Member.server.stop();
    }

    /** The goods goes into the cart and, once the ball has flown, the cart's new total pops up as a tip. */
    @Test
    public void addToCartFromTheClassListShowsTheNewTotal() throws Exception {
        MainActivity main = CartOrderTest.loggedInMain();
        ListView list = classList(main);
        tap(list.getChildAt(0).findViewById(R.id.add_to_shop));
        Member.waitFor(() -> !BackendData.rows(Member.server, "carts").isEmpty());
        assertEquals(1, BackendData.rows(Member.server, "carts").get(0).getInt("num"));
        String tip = AccountManager2.getInstance().getCurrencySymbol() + CommonUtil.formatDecimal(ShopCartManager.getInstance().getTotalPrice());
        View[] shown = new View[1];
        Member.waitFor(() -> (shown[0] = Member.withText(main.getWindow().getDecorView(), tip)) != null);
        assertNotNull("no total tip " + tip, shown[0]);
    }

    /**
     * Apples' detail, opened from the class list, shows the other goods of its class "Fruit" (the tomatoes also filed
     * under it, as its second class), not the apples, and no goods-house row; a tap on the bananas' cell opens the
     * bananas' detail.
     */
    @Test
    public void aGoodsDetailShowsTheOtherGoodsOfItsClass() throws Exception {
        BackendData.rows(Member.server, "goods").get(2).put("gc_id", "2|1");
        ListView list = classList(CartOrderTest.loggedInMain());
        int apples = IntStream.range(0, 8).filter(i -> ((GoodsBean2) list.getAdapter().getItem(i)).goodsName.equals("Apples 1kg")).findFirst().getAsInt();
        tap(Member.shownRow(list, apples));
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, Member.nextStarted()).setup().get();
        Member.waitFor(() -> !CartOrderTest.text(detail.getWindow().getDecorView(), R.id.more_name1).isEmpty());
        View decor = detail.getWindow().getDecorView();
        assertEquals(Set.of("Bananas 1kg", "Tomatoes 500g"), Set.of(CartOrderTest.text(decor, R.id.more_name1), CartOrderTest.text(decor, R.id.more_name2)));
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.the_more_rl_3).getVisibility());
        // a member who came in as a shopper has no goods house to add to: its row is not offered
        assertFalse(detail.findViewById(R.id.send_to_goodshouse).isShown());
        View bananas = (View) Member.withText(decor, "Bananas 1kg").getParent().getParent();
        assertNotNull(Member.withText(bananas, AccountManager2.getInstance().getCurrencySymbol() + "6.50"));
        tap(bananas);
        GoodsDetailActivity next = Robolectric.buildActivity(GoodsDetailActivity.class, Member.nextStarted()).setup().get();
        assertEquals("Bananas 1kg", CartOrderTest.text(next.getWindow().getDecorView(), R.id.goods_desc));
    }

    /** The main screen's class tab, showing all 8 goods of the store. */
    private static ListView classList(MainActivity main) throws Exception {
        tap(main.mainTabHost.getTabWidget().getChildAt(main.findTabIndex(main.getString(R.string.fenlei))));
        Member.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainTypeFragment);
        ListView list = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.goods_list);
        Member.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
        return list;
    }

    /** A member without favourites opens My favourites from the Me tab: the page says he has none. */
    @Test
    public void favouritesWithoutGoodsSaySo() throws Exception {
        DbManager.getInstance().closeAll(); // a new install: no goods an earlier test made a favourite
        MainActivity main = CartOrderTest.loggedInMain();
        tap(main.mainTabHost.getTabWidget().getChildAt(main.findTabIndex(main.getString(R.string.wode))));
        View[] tile = new View[1];
        Member.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof UserCenterFragment2
                && (tile[0] = Member.withText(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView(),
                main.getString(R.string.wodeshoucang))) != null);
        View cell = tile[0];
        while (!(cell.getParent() instanceof AdapterView)) {
            cell = (View) cell.getParent();
        }
        tap(cell);
        GoodsCollectActivity favourites = Robolectric.buildActivity(GoodsCollectActivity.class, Member.nextStarted()).setup().get();
        Member.waitFor(() -> favourites.findViewById(R.id.nodata_ly).isShown());
        View none = Member.withText(favourites.findViewById(R.id.nodata_ly), main.getString(R.string.myscrhsp));
        assertNotNull("the empty favourites page says nothing", none);
        assertTrue(none.isShown());
    }

    /** A goods without pictures: its detail's placeholder picture opens the photo viewer. */
    @Test
    public void pictureOfAGoodsWithoutPicturesOpensTheViewer() throws Exception {
        MainActivity main = CartOrderTest.loggedInMain();
        Intent intent = CntUtils.newStoreIntent(main, GoodsDetailActivity.class, "1");
        intent.putExtra("goodsBean", CartOrderTest.goods(1));
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
        Thread.sleep(650); // the picture takes no tap right after another
        tap(((ViewGroup) detail.findViewById(R.id.view_pager)).getChildAt(0));
        Intent next = Member.nextStarted();
        assertEquals(ViewPhotosActivity.class.getName(), next.getComponent().getClassName());
        ViewPhotosActivity viewer = Robolectric.buildActivity(ViewPhotosActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(((List<?>) next.getSerializableExtra("photos_list")).size(), pager.getAdapter().getCount());
        assertEquals("the tapped first picture", 0, pager.getCurrentItem());
    }

    /** The class tab's filter takes a lone "." as the lowest price: confirm says the range is wrong and the filter stays open. */
    @Test
    public void aFilterPriceThatIsNoNumberIsRefused() throws Exception {
        MainActivity main = CartOrderTest.loggedInMain();
        classList(main);
        tap(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.select_bt));
        PopupWindow filter = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) filter.getContentView().findViewById(R.id.price_min_et)).setText(".");
        tap(filter.getContentView().findViewById(R.id.action_sure));
        assertEquals(main.getString(R.string.qsrzqdjgqj), ShadowToast.getTextOfLatestToast());
        assertTrue(filter.isShowing());
    }

    /**
     * The ball flies from a goods' plus to the cart and drops from the cart on its minus: each is drawn at places 20 px
     * apart, frame by frame as the clock runs (Robolectric's choreographer would otherwise run an animation at once).
     */
    @Test
    public void theBallFliesToTheCartAndDropsFromIt() throws Exception {
        CartOrderTest.emptyCart(); // the goods an earlier test put in the cart shows its minus, not its plus
        MainActivity main = CartOrderTest.loggedInMain();
        ListView list = classList(main);
        boolean paused = ShadowChoreographer.isPaused();
        ShadowChoreographer.setPaused(true);
        try {
            tap(list.getChildAt(0).findViewById(R.id.add_to_shop));
            assertTrue("the ball stays where it started its flight", ballMoves(main));
            Member.waitFor(() -> !BackendData.rows(Member.server, "carts").isEmpty() && list.getChildAt(0).findViewById(R.id.sales_num_jian).isShown());
            tap(list.getChildAt(0).findViewById(R.id.sales_num_jian));
            assertTrue("the ball stays where it started its drop", ballMoves(main));
        } finally {
            ShadowChoreographer.setPaused(paused);
        }
    }

    /** Whether the cart's ball, drawn frame by frame until it is gone, shows 20 px or more from where it first showed. */
    private static boolean ballMoves(MainActivity main) throws Exception {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        int[] pixels = new int[decor.getWidth() * decor.getHeight()];
        int[] first = {-1, -1};
        boolean[] moved = new boolean[1];
        Member.waitFor(() -> {
            frame.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(frame);
            for (int i = 0; i < decor.getChildCount(); i++) {
                if (decor.getChildAt(i) instanceof CartFlyView) {
                    decor.getChildAt(i).draw(canvas);
                }
            }
            frame.getPixels(pixels, 0, decor.getWidth(), 0, 0, decor.getWidth(), decor.getHeight());
            int at = IntStream.range(0, pixels.length).filter(i -> Color.alpha(pixels[i]) > 0).findFirst().orElse(-1);
            if (at >= 0 && first[0] < 0) {
                first[0] = at % decor.getWidth();
                first[1] = at / decor.getWidth();
            } else if (at >= 0) {
                moved[0] |= Math.hypot(at % decor.getWidth() - first[0], at / decor.getWidth() - first[1]) >= 20;
            }
            return first[0] >= 0 && at < 0;
        });
        return moved[0];
    }
}
