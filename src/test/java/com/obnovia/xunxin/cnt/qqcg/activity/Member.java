package com.obnovia.xunxin.cnt.qqcg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import android.widget.TextView;

import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import app.net.ApiResult;
import app.order.http.MemberRequest;
import app.session.AccountManager2;
import app.store.db.DbManager;
import app.util.Md5Util;
import backend.BackendData;
import backend.Server;
import backend.SmsCodes;

/** Shared set-up of the member screens' tests: a fresh backend per test and the app's own login. */
final class Member {

    static Server server;

    /** The splash of the last {@link #logIn}. */
    static SplashActivity splash;

    private Member() {
    }

    static void startBackend() throws Exception {
        server = BackendData.startForApp();
        // An app started anew has no syncs queued: drop those of earlier tests (as a store change does).
        DbManager.getInstance().shutdownExecutor();
        UserSession.getInstance().getPreferences().edit().clear().commit();
        AccountManager2.getInstance().getPrefs().edit().clear().commit();
    }

    /** A fresh backend for each test of a class ({@code @Rule}), stopped after it. */
    static TestRule backendPerTest() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                startBackend();
            }

            @Override
            protected void after() {
                server.stop();
            }
        };
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Pulls a list down as a finger does and lets the refresh start. */
    static void pull(SwipeRefreshLayout swipe, SwipeRefreshLayout.OnRefreshListener listener) {
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 1000; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1020, MotionEvent.ACTION_UP, x, 1000, 0));
        assertTrue("the pull started no refresh", swipe.isRefreshing());
        // Robolectric draws no frames, so the spinner's move-into-place animation never ends; at its
        // end SwipeRefreshLayout calls the listener the screen set on it.
        listener.onRefresh();
    }

    /** The next screen the app opened, waiting for the backend's answers. */
    static Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    static String smsCode(String tel) throws InterruptedException {
        waitFor(() -> SmsCodes.last(server, tel) != null);
        return SmsCodes.last(server, tel);
    }

    /** A member who logged in on an earlier run (password 123456): the splash logs in again and opens the main screen. */
    static Intent logIn(String username) throws InterruptedException {
        return logIn(username, MainActivity.class);
    }

    /** Store 1 made a mall (channel type 2, store type 0): the splash logs seed member 13800000001 in to the mall's main screen. */
    static MainBaseStoreActivity logInToMall() throws Exception {
        BackendData.rows(server, "stores").get(0).put("channel_type", 2).put("store_type", 0);
        return Robolectric.buildActivity(MainBaseStoreActivity.class, logIn("13800000001", MainBaseStoreActivity.class)).setup().get();
    }

    private static Intent logIn(String username, Class<?> main) throws InterruptedException {
        UserSession account = UserSession.getInstance();
        account.setUsername(username);
        account.setPassword(Md5Util.md5("123456"));
        account.setMemberId(9);
        account.setKey("earlier-run");
        account.save();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(main.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Whether the backend takes this password in the splash's login request. */
    static boolean passwordWorks(String username, String password) throws InterruptedException {
        ApiResult[] result = new ApiResult[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                result[0] = (ApiResult) msg.getData().getSerializable("result");
            }
        };
        new MemberRequest(RuntimeEnvironment.getApplication(), handler, 1, "").loginWithPassword(username, Md5Util.md5(password), "0", "0");
        waitFor(() -> result[0] != null);
        return result[0].isSuccess();
    }

    /**
     * Taps the view as a finger does: it must be shown, have a size and lie on its window, after the scroll views
     * around it have brought it in. A list's row is tapped as its item. Returns what the click returned.
     */
    static boolean tap(View view) {
        assertNotNull("nothing to tap", view);
        shadowOf(Looper.getMainLooper()).idle();
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " isn't shown", view.isShown());
        assertTrue(name + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(name + " lies off the screen", view.getGlobalVisibleRect(new Rect()));
        if (view.getParent() instanceof AdapterView && !view.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            return list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
        return view.performClick();
    }

    /** Robolectric draws no frames: the pager's smooth scroll to its current page runs here as each frame's draw runs it. */
    static void scrollToItem(ViewPager pager) throws InterruptedException {
        waitFor(() -> {
            pager.computeScroll();
            return pager.getScrollX() == pager.getCurrentItem() * pager.getWidth();
        });
    }

    /** The row a list shows for its adapter's item i (after a list view's header rows), scrolled in. */
    static View shownRow(AdapterView<?> list, int i) {
        int position = i + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        list.setSelection(position);
        for (int frames = 0; frames < 10 && (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()); frames++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The view under root that shows exactly this text, or null. */
    static View withText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The first view under root (root included, depth first) that matches, or null. */
    static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view showing this text in the dialog on screen, waiting for it; null if none shows it. */
    static View inDialog(String text) throws InterruptedException {
        View[] found = new View[1];
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing()
                    && (found[0] = withText(dialog.getWindow().getDecorView(), text)) != null;
        });
        return found[0];
    }

    /** The Intent a screen of the current store builds (BaseSearchActivity.newStoreIntent). */
    static Intent storeIntent(Class<?> screen) {
        return CntUtils.newStoreIntent(RuntimeEnvironment.getApplication(), screen, UserSession.getInstance().getCurrentStoreId());
    }
}
