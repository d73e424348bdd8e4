package com.obnovia.xunxin.cnt.qqcg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.activity.MainActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.SplashActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendData;
import backend.Server;

/**
 * The app starts at SplashActivity under XunXinApplication and reaches MainActivity. With
 * -Dxunxin.screens=DIR (the README's start command) it writes a PNG of each screen it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    private static Server server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendData.startForApp();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /** Runs the main looper until the app starts another screen, waiting for the backend's answers. */
    static Intent nextStarted() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Lets the screen take the backend's answers for about a second. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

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
        // A member who logged in on an earlier run (seed member 13800000001, password 123456 kept
        // as md5, as the app keeps it): the splash logs in again on its own.
        UserSession account = UserSession.getInstance();
        account.setUsername("13800000001");
        account.setPassword("e10adc3949ba59abbe56e057f20f883e");
        account.setMemberId(1);
        account.setKey("earlier-run");
        account.save();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shot(splash);
        Intent next = nextStarted();
        assertNotNull("the splash opened no screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", account.getCurrentStoreId());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        shot(main);
    }
}
