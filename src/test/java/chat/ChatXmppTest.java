package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import app.config.AppConfig;
import app.util.CommonUtil;
import com.obnovia.srv.cntim.ChatMessage;
import com.obnovia.srv.cntim.WIMService;
import com.obnovia.srv.cntim.WimService;
import com.obnovia.srv.cntim.dao.ChatDatabase;
import com.obnovia.srv.cntim.dao.IMProvider;
import com.obnovia.srv.cntim.dao.MessageDao;
import com.obnovia.srv.cntim.data.DatabaseHelper;
import com.obnovia.srv.cntim.extension.MsgExtension;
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
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat over the running prosody (issue 5): member A sends a text as ChatDetailActivity does, member B's
 * WIMService receives it into B's IM database and it shows in B's chat list; a message to an unknown
 * user comes back refused and is marked failed (status 3). One process is one device: A's device runs
 * first, then B signs in on it (prosody keeps the message until B is online).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // setUp does the IM part of XunXinApplication.onCreate
public class ChatXmppTest {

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
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Field f = UserSession.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // What XunXinApplication.onCreate does for the IM part.
        DatabaseHelper.setContext(context);
        UserSession.init(context);
        ChatDatabase.init(context);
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
    private WimService signIn(String name) {
        UserSession.getInstance().setUsername(name);
        UserSession.getInstance().setPassword(PASSWORD);
        ServiceController<WIMService> controller = Robolectric.buildService(WIMService.class).create();
        services.add(controller);
        WimService im = WimService.WimServiceStub.asInterface(
                controller.get().onBind(new Intent("com.obnovia.xunxin.cnt.qqcg.intent.action.im")));
        for (int i = 0; i < 20 && !controller.get().getConnectionManager().isConnected(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(name + " logged in", controller.get().getConnectionManager().isConnected());
        return im;
    }

    /**
     * ChatDetailActivity.createAndSend(text, 0) + sendChatMessage: the message is stored as sending
     * (100), then XunXinApplication.sendMessage hands it to the bound IM service (getSession).
     */
    private ChatMessage sendText(WimService im, String to, String text) throws Exception {
        ChatMessage message = new ChatMessage();
        message.setType(0);
        message.setText(text);
        message.setFrom(CommonUtil.generateUuid());
        message.setTo(to);
        message.setStoreId(STORE_ID);
        message.setSenderName(UserSession.getInstance().getAccount());
        message.setSenderType(MsgExtension.SenderType.buyer);
        message.setStoreName("store 1");
        message.setStatus(1);
        message.setTimestamp(System.currentTimeMillis());
        message.setChatType(100);
        MessageDao.getInstance().insertChatMessage(message);
        message.setMemberType(0);
        String packetId = im.getSession(message);
        assertFalse("packet id", packetId == null || packetId.isEmpty());
        message.setPacketId(packetId);
        return message;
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
        WimService imA = signIn(a);
        ChatMessage hello = sendText(imA, jid(b), "hello from " + a);
        assertEquals("sent", 4, awaitStatus(hello.getPacketId(), 4));

        ChatMessage lost = sendText(imA, jid("nobody" + Long.toString(System.nanoTime(), 36)), "anyone there?");
        assertEquals("refused message marked failed", 3, awaitStatus(lost.getPacketId(), 3));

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
