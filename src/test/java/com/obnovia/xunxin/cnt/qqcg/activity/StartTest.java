package com.obnovia.xunxin.cnt.qqcg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import app.config.AppConfig;
import app.order.http.ApiConstants;
import backend.BackendData;

/**
 * The app starts at SplashActivity under XunXinApplication and reaches MainActivity. With
 * -Dxunxin.screens=DIR (the README's start command) it writes a PNG of each screen it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Rule
    public final TestRule backend = Member.backendPerTest();

    static void shot(Activity activity) throws Exception {
        String dir = System.getProperty("xunxin.screens");
        if (dir == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File(dir).mkdirs();
        File file = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }

    @Test
    public void startsAtSplashAndReachesMain() throws Exception {
        // A member who logged in on an earlier run: the splash logs in again on its own.
        MainActivity main = CartOrderTest.loggedInMain();
        assertEquals("1", UserSession.getInstance().getCurrentStoreId());
        shot(Member.splash);
        shot(main);
    }

    /**
     * The stand-in holds a newer release than the app's version: the main screen offers it with its features, and
     * the prompt closes; below the release's minimum version the update is forced: its prompt has no close.
     */
    @Test
    public void mainScreenOffersANewerReleaseAndForcesOneBelowItsMinimum() throws Exception {
        JSONObject release = BackendData.rows(Member.server, "releases").get(0).put("app_version", "1.1.0").put("features", "Store map");
        MainActivity main = startedAnew();
        assertEquals("Store map", ((TextView) main.findViewById(R.id.gengxin_text)).getText().toString());
        assertTrue(main.findViewById(R.id.gengxin_btn).isShown());
        Member.tap(main.findViewById(R.id.gengxin_close));
        assertEquals(View.GONE, main.updateView.getVisibility());

        release.put("min_version", "1.1.0");
        MainActivity forced = startedAnew();
        assertFalse("a forced update's prompt can be closed", forced.findViewById(R.id.gengxin_close).isShown());
    }

    /** The app in a new process: its main screen checks for an update once, at this run's backend, and shows the prompt. */
    private static MainActivity startedAnew() throws Exception {
        Field checked = MainActivity.class.getDeclaredField("firstLaunchDone");
        checked.setAccessible(true);
        checked.set(null, false);
        ApiConstants.CHECK_VERSION_URL = ApiConstants.CHECK_VERSION_URL.replaceFirst("^http://[^/]+", AppConfig.getUpdateServerUrl());
        MainActivity main = CartOrderTest.loggedInMain();
        Member.waitFor(() -> main.updateView.isShown());
        assertTrue("no update offered", main.updateView.isShown());
        return main;
    }
}
