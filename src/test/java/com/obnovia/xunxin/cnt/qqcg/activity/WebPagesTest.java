package com.obnovia.xunxin.cnt.qqcg.activity;

import static com.obnovia.xunxin.cnt.qqcg.activity.Member.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;


import com.obnovia.xunxin.cnt.qqcg.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.bean.News;
import app.session.AccountManager2;
import backend.BackendData;

/**
 * The web pages the app opens come from the shop server (the backend stand-in), made from its data:
 * a news item opened from the news tab, and "My reviews" opened from the mall's member centre.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Rule
    public TestRule backend = Member.backendPerTest();

    /** The page the web screen opened by this intent loads, as the server answers it. */
    static String pageOf(Intent open) throws Exception {
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        WebView web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get().findViewById(R.id.webview);
        Member.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertNotNull("the web screen loaded nothing", url);
        return page(url);
    }

    /** The page at url, as the server answers it (the web view sends the line key's "|" escaped). */
    static String page(String url) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url.replace("|", "%7C")).openConnection();
        assertEquals(url, 200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The list on screen under root whose first item is this news, with the link the server gives it. */
    private static ListView newsList(View root, String title) {
        return (ListView) Member.find(root, v -> {
            if (!(v instanceof ListView) || !v.getGlobalVisibleRect(new Rect()) || ((ListView) v).getAdapter() == null
                    || ((ListView) v).getAdapter().getCount() == 0
                    || !(((ListView) v).getAdapter().getItem(0) instanceof News)) {
                return false;
            }
            News first = (News) ((ListView) v).getAdapter().getItem(0);
            return title.equals(first.title) && first.url.startsWith(AccountManager2.getInstance().getStoreDomainUrl());
        });
    }

    @Test
    public void aLinkNewsOpensItsPageOnTheShopServer() throws Exception {
        BackendData.rows(Member.server, "stores").get(0).put("guide_module", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Member.logIn("13800000001")).setup().get();
        tap(((TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildTabViewAt(2));
        View[] tab = new View[1];
        Member.waitFor(() -> main.findViewById(R.id.tabs) != null
                && (tab[0] = Member.withText(main.findViewById(R.id.tabs), "Store news")) != null);
        assertNotNull("no Store news class", tab[0]);
        tap(tab[0]);
        Member.scrollToItem(main.findViewById(R.id.pager));
        ListView[] list = new ListView[1];
        Member.waitFor(() -> (list[0] = newsList(main.getWindow().getDecorView(), "New delivery hours")) != null);
        assertNotNull("the link news is not listed with its address", list[0]);

        tap(list[0].getChildAt(0));
        String page = pageOf(Member.nextStarted());
        assertTrue(page, page.contains("<h1>New delivery hours</h1>"));
        assertTrue(page, page.contains("Delivery now runs until 21:00."));
    }

    @Test
    public void myReviewsShowTheMembersOwnReviews() throws Exception {
        MainBaseStoreActivity mall = Member.logInToMall();
        TabWidget tabs = ((TabHost) mall.findViewById(R.id.tabhost)).getTabWidget();
        tap(tabs.getChildTabViewAt(tabs.getTabCount() - 1));
        Member.waitFor(() -> mall.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof UserCenterFragment
                && mall.findViewById(R.id.wdpj_rl) != null);
        tap(mall.findViewById(R.id.wdpj_rl));
        String page = pageOf(Member.nextStarted());
        // Li Ming's review of the Huaqiang store, not Wang Fang's of Futian
        assertTrue(page, page.contains("Oranges were sweet and the staff packed them well."));
        assertTrue(page, page.contains("XunXin Market Huaqiang"));
        assertFalse(page, page.contains("Fresh fruit, fast delivery."));
    }

    @Test
    public void aCouponPageLinkToAnotherSiteOpensOutsideTheApp() throws Exception {
        Member.logIn("13800000001");
        Intent open = Member.storeIntent(WebCouponsGoodsActivity.class)
                .putExtra("weburl", AccountManager2.getInstance().getStoreDomainUrl() + "/index.php?c=Coupon&a=couponcenter");
        WebView web = Robolectric.buildActivity(WebCouponsGoodsActivity.class, open).setup().get().findViewById(R.id.webview);
        Member.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String home = shadowOf(web).getLastLoadedUrl();
        String other = "http://other.example/page?a=1";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, other));
        Intent next = Member.nextStarted();
        assertEquals(home, shadowOf(web).getLastLoadedUrl());
        assertNotNull("the link opened nothing", next);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(other, next.getDataString());
    }

    @Test
    public void aLinkToAnotherSiteGetsNoMembersToken() throws Exception {
        Member.logIn("13800000001");
        Intent open = Member.storeIntent(WebViewActivity.class).putExtra("weburl", "http://other.example/page?a=1");
        WebView web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get().findViewById(R.id.webview);
        Member.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://other.example/page?a=1"));
        assertFalse(url, url.contains("token="));
    }
}
