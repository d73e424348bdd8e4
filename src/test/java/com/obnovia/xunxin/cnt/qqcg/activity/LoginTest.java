package com.obnovia.xunxin.cnt.qqcg.activity;

import static com.obnovia.xunxin.cnt.qqcg.activity.Member.tap;
import static com.obnovia.xunxin.cnt.qqcg.activity.CartOrderTest.settle;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.util.Md5Util;

/**
 * A member registers with the phone form (SMS code from the backend stand-in) and the app
 * logs in with it; a wrong password is refused with the app's message.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {

    /** A fresh backend for each test, which starts logged out. */
    @Rule
    public final TestRule backend = Member.backendPerTest();

    /** Fills the phone form, asks the backend for the SMS code, enters it and submits. */
    private static void submitPhoneForm(Activity form, String tel, String password) throws Exception {
        ((EditText) form.findViewById(R.id.register_username)).setText(tel);
        ((EditText) form.findViewById(R.id.register_password)).setText(password);
        tap(form.findViewById(R.id.yanzhenma));
        String code = Member.smsCode(tel);
        assertNotNull("no SMS code was sent to " + tel, code);
        settle();
        ((EditText) form.findViewById(R.id.register_code)).setText(code);
        tap(form.findViewById(R.id.select_ll));
        tap(form.findViewById(R.id.save));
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
        LoginRegisterActivity form = openForm();
        // The get-code button shows its word; the referral field is hidden with its row (the store shows none).
        assertTrue(form.findViewById(R.id.yanzhenma).isShown());
        assertEquals(form.getString(R.string.huoquyanzhengma), ((TextView) form.findViewById(R.id.yanzhenma)).getText().toString());
        assertFalse(form.findViewById(R.id.register_recommend).isShown());
        submitPhoneForm(form, "13900000007", "abc123");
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

    /** The form's terms and privacy lines open the shop's documents, as the stand-in holds them. */
    @Test
    public void termsAndPrivacyOpenTheShopsDocuments() throws Exception {
        LoginRegisterActivity form = openForm();
        tap(form.findViewById(R.id.xieyi_tv));
        assertTrue(WebPagesTest.pageOf(nextStarted()).contains("Members order from the stores they join"));
        tap(form.findViewById(R.id.yinsixieyi_tv));
        assertTrue(WebPagesTest.pageOf(nextStarted()).contains("The app keeps your phone number"));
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

    /** A wrong password is refused and spends no SMS code: the right one, retyped, logs in with the same code. */
    @Test
    public void wrongPasswordInTheFormIsRefusedAndTheRightOneThenLogsIn() throws Exception {
        LoginRegisterActivity form = openForm();
        submitPhoneForm(form, "13800000001", "wrong99");
        settle();
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(form).getNextStartedActivity());
        assertTrue(!UserSession.getInstance().isLoggedIn());

        ((EditText) form.findViewById(R.id.register_password)).setText("123456");
        tap(form.findViewById(R.id.save));
        Intent next = nextStarted();
        assertNotNull("the right password with the same code opened no screen", next);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, UserSession.getInstance().getMemberId());
    }
}
