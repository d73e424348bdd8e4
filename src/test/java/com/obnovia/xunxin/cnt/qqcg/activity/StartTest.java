package com.obnovia.xunxin.cnt.qqcg.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obnovia.srv.cntim.preference.UserSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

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
}
