package com.obnovia.xunxin.cnt.qqcg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.widget.EditText;

import app.config.AppConfig;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.srv.cntim.WIMService;
import com.obnovia.srv.cntim.dao.IMProvider;
import com.obnovia.srv.cntim.data.DatabaseHelper;
import com.obnovia.srv.cntim.preference.UserSession;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat over the running prosody (issue 5): member A sends a text from ChatDetailActivity, member B's
 * WIMService receives it into B's IM database and it shows in B's chat list; a message to an unknown
 * user comes back refused and is marked failed (status 3). One process is one device: A's device runs
 * first, then B signs in on it (prosody keeps the message until B is online).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDetailSendTest {

    private static final String PASSWORD = "chat-pw-1";
    private static final String STORE_ID = "1";

    private Context context;
    private final List<ServiceController<WIMService>> services = new ArrayList<>();

    @BeforeClass
    public static void startProsody() throws Exception {
        if (!portOpen()) {
            File script = new File(".ci/prosody/start");
            Process p = new ProcessBuilder(script.getAbsolutePath()).inheritIO().start();
            assertEquals("prosody start", 0, p.waitFor());
        }
    }

    private static boolean portOpen() {
        try (Socket s = new Socket(AppConfig.getXmppHost(), AppConfig.getXmppPort())) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        for (ServiceController<WIMService> s : services) {
            s.get().getConnectionManager().close();
            s.destroy();
        }
        DatabaseHelper.closeInstance();
    }

    /** In-band registration, as prosody allows (allow_registration). */
    private static String register(String prefix) throws Exception {
        String name = prefix + Long.toString(System.nanoTime(), 36);
        ConnectionConfiguration config = new ConnectionConfiguration(AppConfig.getXmppHost(),
                AppConfig.getXmppPort(), AppConfig.getXmppDomain());
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPTCPConnection c = new XMPPTCPConnection(config);
        c.connect();
        AccountManager.getInstance(c).createAccount(name, PASSWORD);
        c.disconnect();
        return name;
    }

    private static String jid(String name) {
        return name + "@" + AppConfig.getXmppDomain();
    }

    /** The member signs in on this device; the IM service starts and its connection checker logs in. */
    private void signIn(String name) {
        UserSession.getInstance().setUsername(name);
        UserSession.getInstance().setPassword(PASSWORD);
        ServiceController<WIMService> controller = Robolectric.buildService(WIMService.class).create();
        services.add(controller);
        IBinder binder = controller.get().onBind(new Intent("com.obnovia.xunxin.cnt.qqcg.intent.action.im"));
        // XunXinApplication and ChatDetailActivity bind "intent.action.im" with setPackage: answer with this service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, WIMService.class), binder);
        for (int i = 0; i < 20 && !controller.get().getConnectionManager().isConnected(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(name + " logged in", controller.get().getConnectionManager().isConnected());
    }

    /** The member opens the chat with `to` (as MainStoreFragment does), types a text and taps send; answers its packet id. */
    private String sendText(String to, String text) throws Exception {
        Intent intent = CntUtils.newStoreIntent(context, ChatDetailActivity.class, STORE_ID)
                .putExtra("type", 1).putExtra("jid", to).putExtra("title", to).putExtra("storename", "store 1");
        ActivityController<ChatDetailActivity> screen = Robolectric.buildActivity(ChatDetailActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.get().findViewById(R.id.et_input_content)).setText(text);
        screen.get().findViewById(R.id.ibtn_send_or_attachment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String packetId = null;
        try (Cursor c = context.getContentResolver().query(Uri.withAppendedPath(IMProvider.CONTENT_URI, "message"),
                new String[] {"pid"}, "jid=? AND direction=1 AND message=?", new String[] {to, text}, null)) {
            if (c != null && c.moveToFirst()) {
                packetId = c.getString(0);
            }
        }
        screen.pause().stop().destroy();
        assertFalse("packet id of the sent message", packetId == null || packetId.isEmpty());
        return packetId;
    }

    /** The "status" column of the stored message with this packet id, once it is no longer sending. */
    private int awaitStatus(String packetId, int expected) throws Exception {
        int status = -1;
        for (int i = 0; i < 50; i++) {
            try (Cursor c = context.getContentResolver().query(Uri.withAppendedPath(IMProvider.CONTENT_URI, "message"),
                    new String[] {"status"}, "pid=?", new String[] {packetId}, null)) {
                if (c != null && c.moveToFirst()) {
                    status = c.getInt(0);
                }
            } catch (IllegalStateException e) {
                // MessageDao closes the shared database after each write on the service's thread: read again.
            }
            if (status == expected) {
                return status;
            }
            Thread.sleep(100);
        }
        return status;
    }

    /** Rows of the chat list (IMProvider "dialogList", what DialogListLoader shows): jid + last message. */
    private List<String[]> chatList() {
        List<String[]> rows = new ArrayList<>();
        Cursor c = context.getContentResolver().query(Uri.withAppendedPath(IMProvider.CONTENT_URI, "dialogList"),
                null, null, null, null);
        while (c != null && c.moveToNext()) {
            rows.add(new String[] {c.getString(c.getColumnIndexOrThrow("jid")),
                    c.getString(c.getColumnIndexOrThrow("message")),
                    c.getString(c.getColumnIndexOrThrow("store_id"))});
        }
        if (c != null) {
            c.close();
        }
        return rows;
    }

    @Test
    public void textReachesTheOtherMembersChatListAndUnknownUserIsRefused() throws Exception {
        String a = register("buyer");
        String b = register("seller");

        // Member A's device.
        signIn(a);
        String hello = sendText(jid(b), "hello from " + a);
        assertEquals("sent", 4, awaitStatus(hello, 4));

        String lost = sendText(jid("nobody" + Long.toString(System.nanoTime(), 36)), "anyone there?");
        assertEquals("refused message marked failed", 3, awaitStatus(lost, 3));

        // Member B signs in: B's WIMService receives the text into B's IM database.
        signIn(b);
        String[] row = null;
        for (int i = 0; i < 50 && row == null; i++) {
            try {
                for (String[] r : chatList()) {
                    if (jid(a).equalsIgnoreCase(r[0])) {
                        row = r;
                    }
                }
            } catch (IllegalStateException e) {
                // see awaitStatus
            }
            if (row == null) {
                Thread.sleep(100);
            }
        }
        if (row == null) {
            fail("no conversation with " + jid(a) + " in B's chat list");
        }
        assertEquals("hello from " + a, row[1]);
        assertEquals(STORE_ID, row[2]);
        for (String[] r : chatList()) {
            assertFalse("A's own messages are not in B's database", r[0].startsWith("nobody"));
        }
    }
}
