package com.obnovia.xunxin.cnt.qqcg.activity;

import static com.obnovia.xunxin.cnt.qqcg.activity.Member.tap;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.logIn;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.nextStarted;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.storeIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bean.LanguageBean;
import app.session.AccountManager2;
import app.store.db.DbManager;

/** The app's language, logging out, and a store change that keeps the member logged in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public final TestRule backend = Member.backendPerTest();

    @Test
    public void languageIsSwitchedToEnglish() throws Exception {
        logIn("13800000001");
        PersonalSettingActivity settings = Robolectric.buildActivity(PersonalSettingActivity.class, storeIntent(PersonalSettingActivity.class)).setup().get();
        ListView rows = settings.findViewById(R.id.lv_settings);
        tap(rows.getChildAt(2));
        Intent open = nextStarted();
        assertEquals(MultilingualActivity.class.getName(), open.getComponent().getClassName());
        MultilingualActivity languages = Robolectric.buildActivity(MultilingualActivity.class, open).setup().get();
        ListView list = languages.findViewById(R.id.list_view);
        tap(list.getChildAt(3));
        tap(languages.findViewById(R.id.secondtitle_right));

        Intent main = nextStarted();
        assertNotNull(main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("en", languages.getSharedPreferences("language", Context.MODE_PRIVATE).getString("lang", ""));
        // A screen opened afterwards speaks English and shows the choice.
        MultilingualActivity again = Robolectric.buildActivity(MultilingualActivity.class, storeIntent(MultilingualActivity.class)).setup().get();
        assertEquals("Language", again.getString(R.string.duoyuyan));
        ListView againList = again.findViewById(R.id.list_view);
        assertEquals(1, ((LanguageBean) againList.getAdapter().getItem(3)).isSelect);
    }

    /** The ring switch of the member centre's settings is the new-message sound the notices and the other settings read. */
    @Test
    public void ringSwitchTurnsTheMessageSoundOff() throws Exception {
        logIn("13800000001");
        PersonalSettingActivity settings = Robolectric.buildActivity(PersonalSettingActivity.class, storeIntent(PersonalSettingActivity.class)).setup().get();
        ListView rows = settings.findViewById(R.id.lv_settings);
        tap(rows.getChildAt(1).findViewById(R.id.iv_open));
        Member.waitFor(() -> rows.getChildAt(1).findViewById(R.id.iv_close).isShown());
        assertTrue(rows.getChildAt(1).findViewById(R.id.iv_close).isShown());
        assertFalse(UserSession.getInstance().isSoundEnabled());
        SettingActivity other = Robolectric.buildActivity(SettingActivity.class, storeIntent(SettingActivity.class)).setup().get();
        assertFalse(other.findViewById(R.id.rl).isShown());
        assertFalse("the tone shows without its row", other.findViewById(R.id.soundtag).isShown());
    }

    @Test
    public void memberLogsOutFromTheSettings() throws Exception {
        logIn("13800000001");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, storeIntent(SettingActivity.class)).setup().get();
        tap(settings.findViewById(R.id.exit));
        Intent next = nextStarted();
        assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
        UserSession account = UserSession.getInstance();
        assertFalse(account.isLoggedIn());
        assertEquals("", account.getPassword());
        assertEquals("0", AccountManager2.getInstance().getStoreIdString());
    }

    /** About us' "Share with friends" sends a link to the store's shared page (the store's download_share_url). */
    @Test
    public void shareWithFriendsLinksToTheStorePage() throws Exception {
        logIn("13800000001");
        StoreAboutOurActivity about = Robolectric.buildActivity(StoreAboutOurActivity.class, storeIntent(StoreAboutOurActivity.class)).setup().get();
        tap(about.findViewById(R.id.fenxiang_ll));
        String text = ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("http"));
        String link = text.substring(text.indexOf("http")).split("\\s")[0];
        assertTrue(link, WebPagesTest.page(link).contains(AccountManager2.getInstance().getStoreName()));
    }

    @Test
    public void changingStoreKeepsTheMemberLoggedIn() throws Exception {
        logIn("13800000001");
        // What HomeFragment and MainStoreFragment do before entering another store.
        DbManager.getInstance().closeAll();
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertEquals(1, UserSession.getInstance().getMemberId());
        assertNotNull(DbManager.getInstance().getDatabase("1", true));
    }
}
