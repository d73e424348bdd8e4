package com.obnovia.xunxin.cnt.qqcg;

import static com.obnovia.xunxin.cnt.qqcg.StartTest.nextStarted;
import static com.obnovia.xunxin.cnt.qqcg.StartTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.activity.AroundStoreListActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.LoginRegisterActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.MainActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.SplashActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.util.Md5Util;
import backend.BackendData;
import backend.Server;
import backend.SmsCodes;

/**
 * Issue 8: a member registers with the phone form (SMS code from the backend stand-in) and the app
 * logs in with it; a wrong password is refused with the app's message.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {

    private static Server server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendData.startForApp();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /** The session is a process-wide singleton: every test starts logged out. */
    @Before
    public void loggedOut() {
        UserSession.getInstance().getPreferences().edit().clear().commit();
    }

    /** Fills the phone form, asks the backend for the SMS code, enters it and submits. */
    private static void submitPhoneForm(Activity form, String tel, String password) throws Exception {
        ((EditText) form.findViewById(R.id.register_username)).setText(tel);
        ((EditText) form.findViewById(R.id.register_password)).setText(password);
        form.findViewById(R.id.yanzhenma).performClick();
        String code = null;
        for (int i = 0; i < 100 && code == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            code = SmsCodes.last(server, tel);
        }
        assertNotNull("no SMS code was sent to " + tel, code);
        settle();
        ((EditText) form.findViewById(R.id.register_code)).setText(code);
        form.findViewById(R.id.select_ll).performClick();
        form.findViewById(R.id.save).performClick();
    }

    private static LoginRegisterActivity openForm() throws Exception {
        LoginRegisterActivity form = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        settle();
        return form;
    }

    @Test
    public void withoutAnAccountTheSplashOpensTheForm() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void registersAMemberWhoThenLogsIn() throws Exception {
        submitPhoneForm(openForm(), "13900000007", "abc123");
        Intent splashIntent = nextStarted();
        assertNotNull("registering opened no screen", splashIntent);
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        UserSession account = UserSession.getInstance();
        assertEquals("13900000007", account.getUsername());
        assertEquals(Md5Util.md5("abc123"), account.getPassword());
        String registerKey = account.getKey();
        assertTrue(account.isLoggedIn());

        // The splash logs the new member in with the kept password; a member without a home store
        // is sent to the stores nearby.
        Robolectric.buildActivity(SplashActivity.class, splashIntent).setup();
        Intent next = nextStarted();
        assertNotNull("the splash opened no screen", next);
        assertEquals(AroundStoreListActivity.class.getName(), next.getComponent().getClassName());
        assertNotEquals(registerKey, account.getKey());
        assertTrue(account.isLoggedIn());
    }

    @Test
    public void memberLogsInWithTheFormAndReachesMain() throws Exception {
        submitPhoneForm(openForm(), "13800000001", "123456");
        Intent splashIntent = nextStarted();
        assertNotNull(splashIntent);
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        assertEquals(1, UserSession.getInstance().getMemberId());

        Robolectric.buildActivity(SplashActivity.class, splashIntent).setup();
        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", UserSession.getInstance().getCurrentStoreId());
    }

    @Test
    public void wrongPasswordInTheFormIsRefused() throws Exception {
        LoginRegisterActivity form = openForm();
        submitPhoneForm(form, "13800000001", "wrong99");
        settle();
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(form).getNextStartedActivity());
        assertTrue(!UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void wrongKeptPasswordIsRefusedWithTheAppsMessage() throws Exception {
        UserSession account = UserSession.getInstance();
        account.setUsername("13800000001");
        account.setPassword(Md5Util.md5("wrong99"));
        account.setMemberId(1);
        account.setKey("earlier-run");
        account.save();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            dialog = ShadowDialog.getLatestDialog();
        }
        assertNotNull("the splash showed no dialog", dialog);
        View root = dialog.getWindow().getDecorView();
        assertNotNull(withText(root, splash.getString(R.string.dlsbgqlxsjg)));

        withText(root, splash.getString(R.string.queding)).performClick();
        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(!account.isLoggedIn());
    }

    /** The view under root that shows exactly this text, or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
