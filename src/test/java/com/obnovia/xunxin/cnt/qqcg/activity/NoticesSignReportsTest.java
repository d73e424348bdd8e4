package com.obnovia.xunxin.cnt.qqcg.activity;

import static com.obnovia.xunxin.cnt.qqcg.activity.Member.shownRow;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.tap;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.logIn;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.nextStarted;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.storeIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obnovia.lib.xxcnt.service.FeatureFlags;
import com.obnovia.srv.cntim.constants.IMConstants;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.SignRecordAdapter2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.bean.News;
import app.session.StoreInfo;
import androidx.viewpager.widget.ViewPager;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import app.config.AppConfig;
import app.session.AccountManager2;
import app.store.dao.NoticeDao;
import backend.BackendData;
import backend.Server;

/**
 * Store notices and news, representatives' sign-in visits, feedback, store error reports,
 * store reports, web pages and the log upload, each through the app's own screens against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoticesSignReportsTest {

    private static Server server;

    @Before
    public void loggedIn() throws Exception {
        Member.startBackend();
        server = Member.server;
        // IMConstants keeps the upload address it read when first loaded, from an earlier test's backend.
        IMConstants.uploadUrl = AppConfig.getMediaServerUrl() + "/upload.php";
        logIn("13800000001");
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (10 s at most), else fails with what. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        Member.waitFor(condition);
        assertTrue(what, condition.getAsBoolean());
    }

    private static Intent opened() throws InterruptedException {
        Intent next = nextStarted();
        assertNotNull("no screen was opened", next);
        return next;
    }

    @Test
    public void syncedNoticesAreListedAndOneOpens() throws Exception {
        String store = UserSession.getInstance().getCurrentStoreId();
        long storeNotices = BackendData.rows(server, "notices").stream().filter(n -> store.equals(n.optString("storeid"))).count();
        new FeatureFlags(store).startTask(8);
        waitFor("the notices were not synced", () -> NoticeDao.getInstance().getNotices(store).size() == storeNotices);
        StoreNoticeListActivity list = Robolectric.buildActivity(StoreNoticeListActivity.class, storeIntent(StoreNoticeListActivity.class)).setup().get();
        ListView notices = list.findViewById(R.id.notice_list);
        waitFor("the notices were not listed", () -> notices.getAdapter().getCount() == storeNotices);
        // the store posts a notice while the list is open; once it is synced, a pull down lists it
        BackendData.add(server, "notices", new JSONObject().put("notice_id", 99).put("storeid", Integer.parseInt(store))
                .put("title", "Late opening").put("content", "Open until 23:00 today.").put("notice_type", 1).put("create_time", 1800000000));
        new FeatureFlags(store).startTask(8);
        waitFor("the new notice was not synced", () -> NoticeDao.getInstance().getNotices(store).size() == storeNotices + 1);
        SwipeRefreshLayout swipe = list.findViewById(R.id.id_swipe_ly);
        Member.pull(swipe, list);
        waitFor("the new notice is not listed after a pull", () -> notices.getAdapter().getCount() == storeNotices + 1);
        waitFor("the refresh spinner keeps turning", () -> !swipe.isRefreshing());

        tap(shownRow(notices, 0));
        Intent open = opened();
        assertEquals(LooknoticeActivity.class.getName(), open.getComponent().getClassName());
        LooknoticeActivity look = Robolectric.buildActivity(LooknoticeActivity.class, open).setup().get();
        waitFor("the notice is not shown", () -> ((TextView) look.findViewById(R.id.notice_title_tv)).getText().length() > 0);
        String title = ((TextView) look.findViewById(R.id.notice_title_tv)).getText().toString();
        assertTrue(title, BackendData.rows(server, "notices").stream().anyMatch(n -> title.equals(n.optString("title"))));
        // the phone keeps its notices, and a later test's server has no such notice
        NoticeDao.getInstance().getWritableDb(store).delete("notice", "notice_id=?", new String[] {"99"});
    }

    /** The store turns its discover module on; MainActivity then shows the news as its third tab. */
    private MainActivity mainOnTheNewsTab() throws Exception {
        BackendData.rows(server, "stores").get(0).put("guide_module", 1);
        logIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, storeIntent(MainActivity.class)).setup().get();
        tap(((TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildTabViewAt(2));
        return main;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        return type.cast(Member.find(root, v -> type.isInstance(v) && v.isShown()));
    }

    @Test
    public void newsAreListedAndOneOpens() throws Exception {
        MainActivity main = mainOnTheNewsTab();
        ListView[] news = new ListView[1];
        waitFor("no news listed", () -> (news[0] = find(main.getWindow().getDecorView(), ListView.class)) != null && news[0].getAdapter().getCount() > 0);
        News first = (News) news[0].getAdapter().getItem(0);
        tap(shownRow(news[0], 0));
        Intent open = opened();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("weburl"), open.getStringExtra("weburl").endsWith("&newid=" + first.newsId));
    }

    /** The store drops all its news: the tab opened again keeps the pages it shows from before. */
    @Test
    public void newsPagesStayWhenTheStoreDropsItsNews() throws Exception {
        MainActivity first = mainOnTheNewsTab();
        waitFor("no news listed", () -> find(first.getWindow().getDecorView(), ListView.class) != null
                && find(first.getWindow().getDecorView(), ListView.class).getAdapter().getCount() > 0);
        BackendData.rows(server, "news").clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, storeIntent(MainActivity.class)).setup().get();
        tap(((TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildTabViewAt(2));
        String store = main.getIntent().getStringExtra(CntUtils.STORE_ID);
        waitFor("the news were not asked for again", () -> "[]".equals(StoreInfo.getInstance(store).getFindInfo()));
        ViewPager pager = main.findViewById(R.id.pager);
        assertTrue("the news pages are gone", pager.getAdapter().getCount() > 0);
        ListView news = find(main.getWindow().getDecorView(), ListView.class);
        tap(shownRow(news, 0));
        assertEquals(WebViewActivity.class.getName(), opened().getComponent().getClassName());
    }

    @Test
    public void newsSearchLoadsTheStoresSearchPage() throws Exception {
        MainActivity main = mainOnTheNewsTab();
        waitFor("no news tab", () -> main.findViewById(R.id.store_sousous_ll) != null);
        tap(main.findViewById(R.id.store_sousous_ll));
        SearchInformationActivity search = Robolectric.buildActivity(SearchInformationActivity.class, nextStarted()).setup().get();
        ((EditText) search.findViewById(R.id.search_et)).setText(" sale ");
        tap(search.findViewById(R.id.search_text));
        String url = shadowOf((WebView) search.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(AccountManager2.getInstance().getStoreDomainUrl() + "/index.php?m=Service&c=MallNews&a=search_news"));
        assertTrue(url, url.endsWith("&name=sale"));
    }

    /** Taps the store's sign-in nav slot (the third) on the main screen and opens the sign-in screen it starts. */
    private static SignActivity openSignIn(MainActivity main) throws Exception {
        waitFor("no sign-in in the store's nav", () -> "Sign in".contentEquals(((TextView) main.findViewById(R.id.item3_tv)).getText()));
        // the home page ignores a tap within its double-tap interval (wall clock): the member taps again
        Intent[] started = new Intent[1];
        Member.waitFor(() -> tap(main.findViewById(R.id.item_rl3))
                && (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Intent next = started[0];
        assertNotNull("the sign-in opened no screen", next);
        assertEquals(SignActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SignActivity.class, next).setup().get();
    }

    /**
     * The daily sign-in from the store's nav: the first is kept as a run of 1 day; after a sign-in yesterday,
     * today's makes a run of 2; opened again the same day, the screen shows the run and signs in no more.
     * Each is credited by the store's sign rules, which the screen tells, and the member's credits follow.
     */
    @Test
    public void dailySignInKeepsTheRunOfDays() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, storeIntent(MainActivity.class)).setup().get();
        SignActivity sign = openSignIn(main);
        String oneDay = java.text.MessageFormat.format(sign.getString(R.string.ylxappqd), 1);
        waitFor("the sign-in was not shown", () -> oneDay.equals(((TextView) sign.findViewById(R.id.sign_day)).getText().toString()));
        List<JSONObject> signs = BackendData.rows(server, "signs");
        assertEquals(1, signs.size());
        JSONObject store = BackendData.rows(server, "stores").get(0);
        assertEquals(java.text.MessageFormat.format(sign.getString(R.string.drqddytsljfdlxlthychdsdldbdjf), store.getInt("sign_one_day"),
                store.getInt("sign_two_day"), store.getInt("sign_three_day"), store.getInt("sign_four_day"), store.getInt("sign_five_day"),
                store.getInt("sign_five_day")), ((TextView) sign.findViewById(R.id.sign_content1)).getText().toString());
        assertEquals(java.text.MessageFormat.format(sign.getString(R.string.ddqdmddqdmtkewhdsjfgksccwk), store.getInt("sign_shop")),
                ((TextView) sign.findViewById(R.id.sign_store)).getText().toString());
        int credits = 500 + store.getInt("sign_one_day");
        assertEquals(credits, AccountManager2.getInstance().getSumScore());

        signs.get(0).put("sign_time", signs.get(0).getLong("sign_time") - 86400); // as if it was yesterday's
        store.put("sign_three_day", 2); // a run of 2 days earns sign_two_day more
        SignActivity today = openSignIn(main);
        String twoDays = java.text.MessageFormat.format(sign.getString(R.string.ylxappqd), 2);
        waitFor("today's sign-in did not continue the run", () -> twoDays.equals(((TextView) today.findViewById(R.id.sign_day)).getText().toString()));
        assertEquals(2, signs.size());
        assertEquals(2, signs.get(1).getInt("sign_day"));
        assertEquals(credits + store.getInt("sign_one_day") + store.getInt("sign_two_day"), AccountManager2.getInstance().getSumScore());
        assertEquals(AccountManager2.getInstance().getSumScore(), BackendData.rows(server, "members").get(0).getInt("credits"));

        SignActivity again = openSignIn(main);
        waitFor("the day's sign-in was not shown", () -> twoDays.equals(((TextView) again.findViewById(R.id.sign_day)).getText().toString()));
        assertEquals(2, signs.size());
    }

    @Test
    public void signInVisitWithPhotoIsKeptAndShownInTheLog() throws Exception {
        ActivityController<SignBizListActivity> bizListScreen = Robolectric.buildActivity(SignBizListActivity.class, new Intent(RuntimeEnvironment.getApplication(), SignBizListActivity.class)).setup();
        SignBizListActivity bizList = bizListScreen.get();
        // the representative finds a business by name
        tap(bizList.findViewById(R.id.secondtitle_right));
        ActivityController<SignBizSearchActivity> searchScreen = Robolectric.buildActivity(SignBizSearchActivity.class, opened()).setup();
        SignBizSearchActivity search = searchScreen.get();
        RecyclerView found = search.findViewById(R.id.recyclerView);
        waitFor("no businesses to search", () -> found.getAdapter().getItemCount() > 1);
        tap(search.findViewById(R.id.search_et));
        ((EditText) search.findViewById(R.id.search_et)).setText("Corner");
        // and presses Enter, as a keyboard sends it to the field
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor("search finds not one business", () -> found.getAdapter().getItemCount() == 1 && found.getChildCount() == 1);
        tap(found.getChildAt(0));
        // the search closes: destroyed, its window and list with their rows leave the screen
        assertTrue(search.isFinishing());
        searchScreen.pause().stop().destroy();
        RepresentativeSignActivity listed = Robolectric.buildActivity(RepresentativeSignActivity.class, opened()).setup().get();
        // the representative makes a new business, its category picked from the store's list, and visits it
        tap(listed.findViewById(R.id.create_kh_action));
        SignCreateActivity create = Robolectric.buildActivity(SignCreateActivity.class, opened()).setup().get();
        ((EditText) create.findViewById(R.id.othername)).setText("Corner Deli");
        TextView category = create.findViewById(R.id.category_id);
        android.widget.PopupWindow[] categories = new android.widget.PopupWindow[1];
        waitFor("no category list", () -> tap(category) && (categories[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null);
        View[] restaurant = new View[1];
        waitFor("no category to pick", () -> (restaurant[0] = Member.withText(categories[0].getContentView(), "Restaurant")) != null);
        tap((View) restaurant[0].getParent());
        assertEquals("Restaurant", category.getText().toString());
        tap(create.findViewById(R.id.secondright_tv));
        RepresentativeSignActivity repScreen = Robolectric.buildActivity(RepresentativeSignActivity.class, opened()).setup().get();
        List<JSONObject> customers = BackendData.rows(server, "customers");
        JSONObject business = customers.get(customers.size() - 1);
        assertEquals("Corner Deli", business.getString("othername"));
        assertEquals(BackendData.rows(server, "customer_categories").stream().filter(c -> "Restaurant".equals(c.optString("category_name")))
                .findFirst().get().optString("category_id"), business.optString("category_id"));
        tap(repScreen.findViewById(R.id.sign_action_rl));
        Intent signIntent = opened();
        SignActionActivity sign = Robolectric.buildActivity(SignActionActivity.class, signIntent).setup().get();

        GridView photos = sign.findViewById(R.id.img_picture_grid);
        tap(shownRow(photos, photos.getAdapter().getCount() - 1));
        Intent picker = shadowOf(sign).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo().getAbsolutePath());
        shadowOf(sign).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Intent.EXTRA_STREAM, picked));
        ((EditText) sign.findViewById(R.id.remark_tv)).setText("visited, shelves full");
        tap(sign.findViewById(R.id.submit_action));
        waitFor("the visit was not accepted", sign::isFinishing);

        List<JSONObject> visits = BackendData.rows(server, "agent_signs");
        JSONObject visit = visits.get(visits.size() - 1);
        assertEquals("visited, shelves full", visit.getString("remark"));
        assertEquals(business.getInt("member_id"), visit.getInt("child_id"));
        assertEquals(22.5431, visit.getDouble("latitude"), 0.001);
        assertTrue(visit.getJSONArray("photos").getString(0).contains("/uploads/"));

        bizListScreen.pause().stop().restart().start().resume(); // the representative comes back to the list
        tap(bizList.findViewById(R.id.yesterday_rl));
        ListView log = bizList.findViewById(R.id.list_view);
        waitFor("the visit is not in the sign-in log", () -> log.getAdapter() != null
                && ((SignRecordAdapter2) ((HeaderViewListAdapter) log.getAdapter()).getWrappedAdapter()).getRecords().stream()
                .anyMatch(r -> "visited, shelves full".equals(r.remark)));
    }

    @Test
    public void visitToAMissingBusinessIsRefused() throws Exception {
        app.bean.NearbyMember nobody = new app.bean.NearbyMember();
        nobody.memberId = "9999";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignActionActivity.class).putExtra("SignBizBean", nobody);
        SignActionActivity sign = Robolectric.buildActivity(SignActionActivity.class, intent).setup().get();
        int before = BackendData.rows(server, "agent_signs").size();
        tap(sign.findViewById(R.id.submit_action));
        waitFor("no refusal shown", () -> "商家不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sign.isFinishing());
        assertEquals(before, BackendData.rows(server, "agent_signs").size());
    }

    /** A small JPEG as the photo picker would return it. */
    private static File photo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shelf.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void feedbackIsSent() throws Exception {
        StoreyijianActivity form = Robolectric.buildActivity(StoreyijianActivity.class, storeIntent(StoreyijianActivity.class).putExtra("xunxin", 1)).setup().get();
        tap(form.findViewById(R.id.yijian_denglu_bt));
        assertEquals(form.getString(R.string.nrbnwk), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.yijian_tel_et)).setText("13800000001");
        ((EditText) form.findViewById(R.id.yijian_content_et)).setText("The bread ran out early");
        tap(form.findViewById(R.id.yijian_denglu_bt));
        waitFor("no feedback kept", () -> BackendData.rows(server, "feedback").stream().anyMatch(f -> f.toString().contains("The bread ran out early")));
    }

    @Test
    public void storeErrorReportIsSent() throws Exception {
        StoreErrorInfoActivity form = Robolectric.buildActivity(StoreErrorInfoActivity.class, storeIntent(StoreErrorInfoActivity.class).putExtra("storename", "Main store")).setup().get();
        waitFor("the store's details were not loaded", () -> form.findViewById(R.id.xunxin_waiting).getVisibility() == View.GONE);
        // the form opens with the store's contact and trade type
        JSONObject store = BackendData.rows(server, "stores").get(0);
        assertEquals(store.getString("lianxi_member_name"), ((EditText) form.findViewById(R.id.storeman_tv)).getText().toString());
        assertEquals(store.getString("lianxi_member_tel"), ((EditText) form.findViewById(R.id.storetel_tv)).getText().toString());
        assertEquals("Grocery", ((TextView) form.findViewById(R.id.parent_tv)).getText().toString());
        assertEquals("Supermarkets", ((TextView) form.findViewById(R.id.child_tv)).getText().toString());
        ((EditText) form.findViewById(R.id.storetel_tv)).setText("0755-1234567");
        ((EditText) form.findViewById(R.id.storeman_tv)).setText("Mr Li");
        tap(form.findViewById(R.id.secondright_tv));
        waitFor("the report was not accepted", form::isFinishing);
        assertTrue(BackendData.rows(server, "store_errors").get(0).toString().contains("0755-1234567"));
        assertEquals(form.getString(R.string.baocuochenggong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewTradeInTheStoreErrorReportDropsTheOldTradesType() throws Exception {
        StoreErrorInfoActivity form = Robolectric.buildActivity(StoreErrorInfoActivity.class, storeIntent(StoreErrorInfoActivity.class).putExtra("storename", "Main store")).setup().get();
        waitFor("the store's details were not loaded", () -> form.findViewById(R.id.xunxin_waiting).getVisibility() == View.GONE);
        // the store is a Grocery (Supermarkets); the member picks Restaurants as its trade instead
        tap(form.findViewById(R.id.parent_rl));
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("parent_type_name", "Restaurants").putExtra("parent_type_id", 2));
        assertEquals("", ((TextView) form.findViewById(R.id.child_tv)).getText().toString());
        tap(form.findViewById(R.id.secondright_tv));
        waitFor("the report was not accepted", form::isFinishing);
        JSONObject report = BackendData.rows(server, "store_errors").get(0);
        assertEquals(2, report.getInt("parent_id"));
        assertEquals(0, report.getInt("child_id"));
    }

    @Test
    public void storeIsReported() throws Exception {
        Intent intent = storeIntent(JubaoActivity.class).putExtra("jubaoshui", "Main store");
        JubaoActivity form = Robolectric.buildActivity(JubaoActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.yijian_content_et)).setText("Sells expired milk");
        tap(form.findViewById(R.id.yijian_denglu_bt));
        waitFor("no report kept", () -> BackendData.rows(server, "feedback").stream().anyMatch(f -> f.toString().contains("Sells expired milk")));
    }

    @Test
    public void webPageOpensOnALocalAddressWithTheSession() throws Exception {
        Intent intent = storeIntent(WebViewActivity.class).putExtra("weburl", AppConfig.getWebsiteAppUrl().replace("http://", "") + "/help.html");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        waitFor("no page loaded", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(AppConfig.getWebsiteAppUrl() + "/help.html?se=1&f=" + UserSession.getInstance().getFrom() + "&token="
                + UserSession.getInstance().getToken() + "&device=android&l=" + UserSession.getInstance().getLanguage() + "&sfrom=android",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void logFilesAreSentWhenTheServerAsksForThem() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-12");
        BackendData.add(server, "log_requests", new JSONObject().put("device_id", "dev-12"));
        File dir = new File(Environment.getExternalStorageDirectory(), "xlog");
        dir.mkdirs();
        String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L));
        File log = new File(dir, "xunxincnt_qqcg_android_" + yesterday + ".xlog");
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write("log lines".getBytes());
        }
        Robolectric.buildActivity(MainActivity.class, storeIntent(MainActivity.class)).setup();
        waitFor("the log file was not sent", () -> !log.exists());
        JSONObject upload = BackendData.rows(server, "log_uploads").get(0);
        assertEquals("dev-12", upload.getString("device_id"));
        assertEquals(9, upload.getInt("size"));
        assertTrue(BackendData.rows(server, "log_requests").isEmpty());
    }

    @Test
    public void aReportAnsweredAfterTheMemberLeftShowsNoDialog() throws Exception {
        Intent intent = storeIntent(JubaoActivity.class).putExtra("jubaoshui", "Main store");
        ActivityController<JubaoActivity> screen = Robolectric.buildActivity(JubaoActivity.class, intent).setup();
        ((EditText) screen.get().findViewById(R.id.yijian_content_et)).setText("Sells expired milk");
        View waiting = screen.get().findViewById(R.id.xunxin_waiting);
        // the server is busy until the member has pressed back and the screen is gone
        synchronized (ReflectionHelpers.<Object>getField(server, "db")) {
            tap(screen.get().findViewById(R.id.yijian_denglu_bt));
            screen.get().onBackPressed();
            screen.pause().stop().destroy();
        }
        waitFor("the answer never came", () -> waiting.getVisibility() == View.GONE);
        assertNull("a dialog was shown on the closed screen", ShadowDialog.getLatestDialog());
    }

    @Test
    public void feedbackAnsweredAfterTheMemberLeftShowsNoDialog() throws Exception {
        ActivityController<StoreyijianActivity> screen = Robolectric.buildActivity(StoreyijianActivity.class, storeIntent(StoreyijianActivity.class).putExtra("xunxin", 1)).setup();
        ((EditText) screen.get().findViewById(R.id.yijian_content_et)).setText("The bread ran out early");
        View waiting = screen.get().findViewById(R.id.xunxin_waiting);
        // the server is busy until the member has pressed back and the screen is gone
        synchronized (ReflectionHelpers.<Object>getField(server, "db")) {
            tap(screen.get().findViewById(R.id.yijian_denglu_bt));
            screen.get().onBackPressed();
            screen.pause().stop().destroy();
        }
        waitFor("the answer never came", () -> waiting.getVisibility() == View.GONE);
        assertNull("a dialog was shown on the closed screen", ShadowDialog.getLatestDialog());
    }

    @Test
    public void theSignInDatePickerKeepsTheShownDate() throws Exception {
        RepresentativeSignActivity rep = Robolectric.buildActivity(RepresentativeSignActivity.class, new Intent(RuntimeEnvironment.getApplication(), RepresentativeSignActivity.class)).setup().get();
        TextView date = rep.findViewById(R.id.date_select_tv);
        String shown = date.getText().toString();
        tap(date);
        android.widget.PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(picker.getContentView().findViewById(R.id.sure_bt));
        assertFalse(picker.isShowing());
        assertEquals(shown, date.getText().toString());
    }
}
