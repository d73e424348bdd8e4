package app.order.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.net.ApiResult;
import app.net.ApiResult.ResponseError;
import app.net.ResultCallback;
import app.session.TimedCache;
import app.store.db.DbManager;
import com.obnovia.srv.cntim.preference.UserSession;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/** Server answers become ApiResults through StoreApiRequest, as the screens receive them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StoreApiRequestTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Field f = UserSession.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        UserSession.init(context);
        TimedCache.setContext(context);
    }

    @After
    public void tearDown() {
        System.clearProperty("xunxin.api.port");
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Answers that are not a usable reply, from a server that sends what it is told to. */
    @Test
    public void badAnswersAreReportedAndOnlyNetworkFaultsAreRetried() throws Exception {
        final String[] body = new String[1];
        final int[] httpCode = new int[1];
        final AtomicInteger hits = new AtomicInteger();
        int port = freePort();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            hits.incrementAndGet();
            byte[] b = body[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(httpCode[0], b.length == 0 ? -1 : b.length);
            exchange.getResponseBody().write(b);
            exchange.close();
        });
        http.start();
        System.setProperty("xunxin.api.port", String.valueOf(port));
        try {
            httpCode[0] = 200;
            body[0] = "{\"result\":0,\"datas\":{\"store_id\":1}}";
            ApiResult saved = send(new StoreApiRequest("act=store&op=get_store", keep, null, "1", true, "my_store", "tag1"));
            assertTrue(saved.isSuccess());
            assertEquals("tag1", saved.getRequestTag());
            assertEquals("{\"store_id\":1}", TimedCache.getInstance().getCachedValue("my_store"));

            body[0] = "{\"result\":1000,\"datas\":\"\",\"error\":\"again\"}";
            ApiResult c1000 = send(new StoreApiRequest("act=x", keep, null, "1"));
            assertEquals(1000, c1000.getCode());
            assertEquals("", c1000.getMessage());

            body[0] = "{\"result\":0}";
            assertEquals(ResponseError.parse_error, send(new StoreApiRequest("act=x", keep, null, "1")).status);
            body[0] = "not json";
            ApiResult notJson = send(new StoreApiRequest("act=x", keep, null, "1"));
            assertEquals(ResponseError.parse_error, notJson.status);
            assertEquals("not json", notJson.getMessage());
            body[0] = "<!DOCTYPE html><html></html>";
            assertEquals(ResponseError.server_error, send(new StoreApiRequest("act=x", keep, null, "1")).status);
            body[0] = "";
            assertEquals(ResponseError.server_error, send(new StoreApiRequest("act=x", keep, null, "1")).status);

            httpCode[0] = 500;
            body[0] = "down";
            hits.set(0);
            ApiResult down = send(new StoreApiRequest("act=x", keep, null, "1"));
            assertEquals(ResponseError.server_error, down.status);
            assertTrue(down.getMessage(), down.getMessage().contains("500"));
            assertEquals("a server fault is tried three times", 3, hits.get());
        } finally {
            http.stop(0);
        }
        ApiResult noServer = send(new StoreApiRequest("act=x", keep, null, "1"));
        assertEquals(ResponseError.server_error, noServer.status);
        assertFalse(noServer.isSuccess());
    }

    /** A business sync the server turns down is asked for once more, and that answer ends it. */
    @Test
    public void aFailedBusinessSyncIsAskedForAgain() throws Exception {
        final AtomicInteger hits = new AtomicInteger();
        int port = freePort();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            byte[] b = (hits.incrementAndGet() == 1 ? "{\"result\":1,\"datas\":\"\",\"error\":\"busy\"}"
                    : "{\"result\":0,\"version\":\"2\",\"hasmore\":false,\"datas\":{}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, b.length);
            exchange.getResponseBody().write(b);
            exchange.close();
        });
        http.start();
        System.setProperty("xunxin.api.port", String.valueOf(port));
        // the store database the handler keeps the version in, as the application sets it at start
        DbManager.setContext(context);
        try {
            new BusinessSyncHandler(context, null, 0, "9").requestBusinessSync("1");
            for (int i = 0; i < 100 && hits.get() < 2; i++) {
                Thread.sleep(50);
            }
            Thread.sleep(300);
            assertEquals(2, hits.get());
        } finally {
            http.stop(0);
        }
    }

    /** An update check against a server that takes the call and never answers gives up within half a minute. */
    @Test
    public void anUpdateCheckThatGetsNoAnswerEnds() throws Exception {
        String url = ApiConstants.CHECK_VERSION_URL;
        try (ServerSocket silent = new ServerSocket(0)) {
            ApiConstants.CHECK_VERSION_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/update/checkversion.php?version=%1$s&channelid=%2$s";
            Thread check = new Thread(() -> new StoreRequestHandler(context, null, 0, "1").fetchUpdateInfo(0));
            check.setDaemon(true);
            check.start();
            check.join(30000);
            assertFalse(check.isAlive());
        } finally {
            ApiConstants.CHECK_VERSION_URL = url;
        }
    }

    private ApiResult last;
    private final ResultCallback keep = (tag, data, result) -> last = result;

    /** Runs the request on this thread, as its thread would. */
    private ApiResult send(StoreApiRequest request) {
        last = null;
        request.run();
        return last;
    }
}
