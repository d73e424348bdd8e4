package com.obnovia.xunxin.cnt.qqcg.activity;

import static com.obnovia.xunxin.cnt.qqcg.activity.Member.shownRow;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.bean.Conversation;
import app.bean.PhraseItem;
import app.config.AppConfig;
import app.store.dao.PhraseDao;
import app.util.CommonUtil;
import app.util.Md5Util;
import backend.BackendData;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.srv.cntim.WIMService;
import com.obnovia.srv.cntim.dao.IMProvider;
import com.obnovia.srv.cntim.data.DatabaseHelper;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Chat over the running prosody. Members log in through the app (the splash) and the backend
 * stand-in makes their XMPP accounts; nothing here makes one, and the members are new to prosody on every run. Member
 * A (home store 2) taps store 2's seller B in his chat list and sends a text from ChatDetailActivity; on B's phone the
 * text shows in B's chat list, B answers with one of his quick phrases and A's chat list shows the seller once, with
 * the answer. A message to an unknown user comes back refused and is marked failed (status 3): A's screen shows it with
 * its Resend mark. Before A's last login his account on prosody has another password, as his password change in an
 * earlier run leaves it (prosody keeps accounts, the backend starts from its data again): his login gives it his current
 * one. One process plays both phones: each member's phone has its own IM service, and prosody keeps a message until
 * its addressee is online.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDetailSendTest {

    private static final String ANSWER = "Yes, we have it in stock.";
    private static final String PLACE = "Huaqiang North Metro, Exit A";

    private Context context;
    /** Member A and store 2's seller B, our own members (password 123456). */
    private String a;
    private String b;
    private ServiceController<WIMService> device;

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
        Member.startBackend();
        String run = Long.toString(System.nanoTime(), 36);
        a = "buyer" + run;
        b = "seller" + run;
        member(a, "Chen Jie");
        JSONObject seller = member(b, "Zhao Lei");
        BackendData.add(Member.server, "sellers", new JSONObject().put("seller_id", 9).put("store_id", 2)
                .put("member_id", seller.getInt("id")).put("member_name", b).put("member_nickname", "Zhao Lei")
                .put("seller_name", "Huaqiang").put("seller_role", "fruit").put("isserver", 1).put("is_consult", 0)
                .put("member_tel", "13912345678"));
        BackendData.add(Member.server, "phrases", new JSONObject().put("phrase_id", 9).put("store_id", 2)
                .put("member_id", seller.getInt("id")).put("phrase_content", ANSWER));
    }

    private static JSONObject member(String name, String nickname) throws Exception {
        JSONObject m = new JSONObject().put("username", name).put("password", Md5Util.md5("123456"))
                .put("member_nickname", nickname).put("store_id", 2).put("platform_balance", 0).put("credits", 0);
        BackendData.add(Member.server, "members", m);
        return m;
    }

    @After
    public void tearDown() {
        leave();
        Member.server.stop();
        DatabaseHelper.closeInstance();
    }

    /**
     * The member logs in again from the splash on his phone; the IM service starts as binding it does on a phone and
     * logs him in to prosody. Answers his chat tab's list.
     */
    private ListView logIn(String name) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Member.logIn(name)).setup().get();
        device = Robolectric.buildService(WIMService.class).create();
        IBinder binder = device.get().onBind(new Intent("com.obnovia.xunxin.cnt.qqcg.intent.action.im"));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, WIMService.class), binder);
        Member.waitFor(() -> device.get().getConnectionManager().isConnected());
        assertTrue(name + " logged in to prosody", device.get().getConnectionManager().isConnected());

        tap(main.mainTabHost.getTabWidget().getChildAt(main.findTabIndex(main.getString(R.string.kefu))));
        Member.waitFor(() -> shown(main) instanceof MainChatFragment && shown(main).getView() != null);
        return shown(main).getView().findViewById(R.id.lv_message);
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The phone is switched off: its IM service stops and the app's binding to it ends. */
    private void leave() {
        if (device != null) {
            device.get().getConnectionManager().close();
            device.destroy();
            ComponentName service = new ComponentName(context, WIMService.class);
            for (ServiceConnection c : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
                c.onServiceDisconnected(service);
            }
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(service, null);
            device = null;
        }
    }

    /** The chat list's rows with this account, its address kept with or without the server's domain. */
    private static List<Conversation> rows(ListView list, String account) {
        List<Conversation> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Conversation c = (Conversation) list.getAdapter().getItem(i);
            if (account.equalsIgnoreCase(CommonUtil.extractAccountName(c.getJid()))) {
                rows.add(c);
            }
        }
        return rows;
    }

    /** Waits for the list to show the account's conversation with this last message; answers its rows. */
    private static List<Conversation> showing(ListView list, String account, String message) throws Exception {
        Member.waitFor(() -> rows(list, account).stream().anyMatch(c -> message.equals(c.getMessage())));
        List<Conversation> rows = rows(list, account);
        assertTrue(account + " shows " + message + " in " + rows.size() + " row(s)",
                rows.stream().anyMatch(c -> message.equals(c.getMessage())));
        return rows;
    }

    /** Taps the account's row in the chat list: its conversation opens. */
    private ChatDetailActivity open(ListView list, String account) throws Exception {
        Member.waitFor(() -> !rows(list, account).isEmpty());
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount() && position < 0; i++) {
            if (rows(list, account).contains(list.getAdapter().getItem(i))) {
                position = i;
            }
        }
        assertTrue("no row of " + account + " in the chat list", position >= 0);
        tap(shownRow(list, position));
        Intent next = Member.nextStarted();
        assertEquals(ChatDetailActivity.class.getName(), next.getComponent().getClassName());
        return screen(next);
    }

    private ChatDetailActivity screen(Intent intent) throws Exception {
        ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class, intent).setup().get();
        Member.waitFor(() -> XunXinApplication.getInstance().getImService() != null);
        return chat;
    }

    /** Types the text and taps send; answers the packet id of the message stored for `to`. */
    private String send(ChatDetailActivity chat, String to, String text) throws Exception {
        ((EditText) chat.findViewById(R.id.et_input_content)).setText(text);
        tap(chat.findViewById(R.id.ibtn_send_or_attachment));
        return packetId(to, text);
    }

    private String packetId(String to, String text) throws Exception {
        String[] packetId = new String[1];
        Member.waitFor(() -> (packetId[0] = column("pid", "jid=? AND direction=1 AND message=?", to, text)) != null
                && !packetId[0].isEmpty());
        assertFalse("packet id of the sent message", packetId[0] == null || packetId[0].isEmpty());
        return packetId[0];
    }

    /** A column of the first stored message matching where, or null. */
    private String column(String column, String where, String... args) {
        try (Cursor c = context.getContentResolver().query(Uri.withAppendedPath(IMProvider.CONTENT_URI, "message"),
                new String[] {column}, where, args, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } catch (IllegalStateException e) {
            // MessageDao closes the shared database after each write on the service's thread: read again.
            return null;
        }
    }

    /** The "status" column of the stored message with this packet id, once it is the expected one (or the wait ran out). */
    private int awaitStatus(String packetId, int expected) throws Exception {
        String[] status = new String[1];
        Member.waitFor(() -> String.valueOf(expected).equals(status[0] = column("status", "pid=?", packetId)));
        return status[0] == null ? -1 : Integer.parseInt(status[0]);
    }

    @Test
    public void textReachesTheSellerAndHisAnswerComesBackOnceUnknownUserIsRefused() throws Exception {
        String question = "Do you still have oat milk?";

        // A's phone: the seller of his store is in his chat list; he opens the chat and sends.
        ListView list = logIn(a);
        ChatDetailActivity chat = open(list, b);
        // the top row, other stores' chats, shows its name
        assertEquals(chat.getString(R.string.qitashangjia), ((TextView) shownRow(list, 0).findViewById(R.id.tv_name)).getText().toString());
        // He sends where he is and the goods he means, each picked on its own screen.
        tap(chat.findViewById(R.id.ibtn_send_or_attachment));
        Member.waitFor(() -> chat.findViewById(R.id.attachment_gridview) != null);
        GridView panel = chat.findViewById(R.id.attachment_gridview);
        tap(shownRow(panel, position(panel, chat.getString(R.string.weizhin))));
        shadowOf(chat).receiveResult(Member.nextStarted(), Activity.RESULT_OK, new Intent()
                .putExtra("latitude", 22.5431).putExtra("longitude", 114.0579).putExtra("address", PLACE));
        tap(shownRow(panel, position(panel, chat.getString(R.string.shangpin))));
        Intent goods = Member.nextStarted();
        SendGoodsActivity picker = Robolectric.buildActivity(SendGoodsActivity.class, goods).setup().get();
        assertNotNull("goods picker titled", Member.find(picker.findViewById(R.id.title), v -> v.isShown()
                && v instanceof TextView && picker.getString(R.string.xuanzeshangpin).contentEquals(((TextView) v).getText())));
        shadowOf(chat).receiveResult(goods, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("GoodsId", new ArrayList<>(List.of("9"))));
        // prosody stamps a kept message in whole seconds: the question goes out a second later, the newest
        long picked = System.currentTimeMillis();
        Member.waitFor(() -> System.currentTimeMillis() / 1000 > picked / 1000);
        assertEquals("sent", 4, awaitStatus(send(chat, b, question), 4));
        // Until B reads it his text is marked unread; tapping the mark offers to call the seller.
        String unread = chat.getString(R.string.msg_weidu);
        View[] mark = new View[1];
        Member.waitFor(() -> (mark[0] = Member.find(chat.findViewById(R.id.lv_chat_log), v -> v.isShown()
                && v instanceof TextView && unread.contentEquals(((TextView) v).getText()))) != null);
        tap(mark[0]);
        assertNotNull(Member.inDialog(chat.getString(R.string.boda) + "13912345678?"));
        String nobody = "nobody" + Long.toString(System.nanoTime(), 36);
        ChatDetailActivity lost = screen(CntUtils.newStoreIntent(context, ChatDetailActivity.class, "2")
                .putExtra("type", 0).putExtra("jid", nobody).putExtra("title", nobody));
        assertEquals("refused message marked failed", 3, awaitStatus(send(lost, nobody, "anyone there?"), 3));
        // His text stays on his screen, marked Resend; tapping the mark offers to send it again.
        View[] resend = new View[1];
        Member.waitFor(() -> (resend[0] = Member.find(lost.findViewById(R.id.lv_chat_log), v -> v.isShown()
                && v.getId() == R.id.error_text)) != null);
        assertNotNull("Resend mark shown", resend[0]);
        View row = (View) resend[0].getParent();
        assertEquals("anyone there?", ((TextView) row.findViewById(R.id.chatcontent_tv)).getText().toString());
        assertEquals(chat.getString(R.string.chongfa), ((TextView) resend[0]).getText().toString());
        tap(resend[0]);
        assertNotNull(Member.inDialog(chat.getString(R.string.qdcfgxx)));
        leave();

        // B's phone: prosody hands him the text; he answers with a quick phrase of his store.
        list = logIn(b);
        assertEquals("2", showing(list, a, question).get(0).getStoreId());
        ChatDetailActivity reply = open(list, a);
        // A's place and goods (store 2's oranges) show on B's screen; the place opens on the map.
        View[] place = new View[1];
        Member.waitFor(() -> (place[0] = Member.withText(reply.findViewById(R.id.lv_chat_log), PLACE)) != null
                && Member.withText(reply.findViewById(R.id.lv_chat_log), "Oranges 1kg") != null);
        assertNotNull("A's place shown", place[0]);
        assertNotNull("A's goods shown", Member.withText(reply.findViewById(R.id.lv_chat_log), "Oranges 1kg"));
        tap(((View) place[0].getParent()).findViewById(R.id.iv_map));
        assertEquals(PLACE, Member.nextStarted().getStringExtra("address"));
        tap(reply.findViewById(R.id.ibtn_send_or_attachment));
        Member.waitFor(() -> PhraseDao.getInstance().getPhrases("2").size() == 1
                && reply.findViewById(R.id.attachment_gridview) != null);
        GridView attachments = reply.findViewById(R.id.attachment_gridview);
        tap(shownRow(attachments, position(attachments, reply.getString(R.string.duanyu))));
        Member.waitFor(() -> reply.findViewById(R.id.shortmsg_listview) != null);
        ListView phrases = reply.findViewById(R.id.shortmsg_listview);
        tap(shownRow(phrases, position(phrases, ANSWER)));
        assertEquals("answer sent", 4, awaitStatus(packetId(a, ANSWER), 4));
        // He adds a phrase of his own: his store keeps it and his phrases list it from then on.
        String own = "Fresh bread arrives at 7.";
        tap(reply.findViewById(R.id.add_shortmsg));
        View title = Member.inDialog(reply.getString(R.string.tianjiaduanyu));
        ((EditText) title.getRootView().findViewById(R.id.tv_content)).setText(own);
        tap(Member.inDialog(reply.getString(R.string.queding)));
        Member.waitFor(() -> PhraseDao.getInstance().getPhrases("2").stream().anyMatch(p -> own.equals(p.phraseContent)));
        assertTrue("phrase kept", PhraseDao.getInstance().getPhrases("2").stream().anyMatch(p -> own.equals(p.phraseContent)));
        assertTrue(BackendData.rows(Member.server, "phrases").stream()
                .anyMatch(p -> own.equals(p.optString("phrase_content")) && p.optInt("store_id") == 2));
        // He rewords the store's phrase, then drops it: the store keeps each change.
        String reworded = "Yes, it is in stock today.";
        tap(shownRow(phrases, position(phrases, ANSWER)).findViewById(R.id.shortmsg_edit));
        View edit = Member.inDialog(reply.getString(R.string.bianjiduanyu));
        ((EditText) edit.getRootView().findViewById(R.id.tv_content)).setText(reworded);
        tap(Member.inDialog(reply.getString(R.string.queding)));
        Member.waitFor(() -> reworded.equals(phrase(9).optString("phrase_content")));
        assertEquals(reworded, phrase(9).optString("phrase_content"));
        tap(shownRow(phrases, position(phrases, reworded)).findViewById(R.id.shortmsg_del));
        assertNotNull(Member.inDialog(reply.getString(R.string.qdscgdy)));
        tap(Member.inDialog(reply.getString(R.string.queding)));
        Member.waitFor(() -> phrase(9) == null);
        assertEquals(null, phrase(9));
        assertTrue("phrase dropped", PhraseDao.getInstance().getPhrases("2").stream().noneMatch(p -> p.phraseId == 9));
        leave();
        passwordChangedEarlier(a);

        // A's phone again: the seller shows once, with the answer.
        list = logIn(a);
        assertEquals(1, showing(list, b, ANSWER).size());
    }

    /** Prosody ends A's chat session when he changes his password; his chat signs in again with the new one. */
    @Test
    public void textRightAfterAPasswordChangeReachesTheSeller() throws Exception {
        String text = "Is the oat milk on offer?";
        ChatDetailActivity chat = open(logIn(a), b);
        tap(Robolectric.buildActivity(SettingActivity.class, Member.storeIntent(SettingActivity.class)).setup().get()
                .findViewById(R.id.residemenu_intro_passwordll));
        PersonEditorpassActivity change = Robolectric.buildActivity(PersonEditorpassActivity.class, Member.nextStarted()).setup().get();
        ((EditText) change.findViewById(R.id.old_password_et)).setText("123456");
        ((EditText) change.findViewById(R.id.store_newpassword_et)).setText("abc789");
        ((EditText) change.findViewById(R.id.store_comfirmpassword_et)).setText("abc789");
        tap(change.findViewById(R.id.store_confirm));
        assertNotNull(Member.inDialog(change.getString(R.string.gxnxgcgg)));
        Member.waitFor(() -> !device.get().getConnectionManager().isConnected());
        Member.waitFor(() -> device.get().getConnectionManager().isConnected());
        assertEquals("sent", 4, awaitStatus(send(chat, b, text), 4));
        leave();
        assertEquals("2", showing(logIn(b), a, text).get(0).getStoreId());
    }

    /**
     * A, at store 1, has a conversation with store 1's seller and one with store 2's seller B. The top row of
     * his chat list, other stores' chats, lists B's conversation and not store 1's; B's opens at store 2.
     */
    @Test
    public void otherStoresRowListsAndOpensAnotherStoresConversation() throws Exception {
        for (JSONObject m : BackendData.rows(Member.server, "members")) {
            if (a.equals(m.optString("username"))) {
                m.put("store_id", 1);
            }
        }
        ListView list = logIn(a);
        String sunday = "Is the bakery open on Sunday?";
        send(open(list, "store1"), "store1", sunday);
        String question = "Do you still have oat milk?";
        send(screen(CntUtils.newStoreIntent(context, ChatDetailActivity.class, "2").putExtra("type", 0)
                .putExtra("jid", b).putExtra("title", b)), b, question);
        showing(list, "store1", sunday);
        tap(shownRow(list, 0));
        Intent next = Member.nextStarted();
        assertEquals(OtherChatActivity.class.getName(), next.getComponent().getClassName());
        ListView others = Robolectric.buildActivity(OtherChatActivity.class, next).setup().get().findViewById(R.id.lv_message);
        showing(others, b, question);
        assertTrue("store 1's conversation is not another store's", rows(others, "store1").isEmpty());
        assertEquals("2", open(others, b).getIntent().getStringExtra("store_id"));
    }

    /** Gives the member's account on prosody another password, as a password change in an earlier run leaves it. */
    private static void passwordChangedEarlier(String name) throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration(AppConfig.getXmppHost(), AppConfig.getXmppPort(),
                AppConfig.getXmppDomain());
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setSendPresence(false); // offline: the answer waiting for him stays on prosody
        XMPPTCPConnection c = new XMPPTCPConnection(config);
        c.connect();
        c.login(name, Md5Util.md5("123456"));
        AccountManager.getInstance(c).changePassword(Md5Util.md5("654321"));
        c.disconnect();
    }

    /** The stand-in's phrase with this id, or null. */
    private static JSONObject phrase(int id) {
        return BackendData.rows(Member.server, "phrases").stream().filter(p -> p.optInt("phrase_id") == id).findFirst().orElse(null);
    }

    /** The position of the adapter's item showing this text (attachment names, phrases). */
    private static int position(AdapterView<?> view, String text) {
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            Object item = view.getAdapter().getItem(i);
            String shown = item instanceof PhraseItem ? ((PhraseItem) item).phraseContent
                    : String.valueOf(((Map<?, ?>) item).get("attachmentName"));
            if (text.equals(shown)) {
                return i;
            }
        }
        throw new AssertionError("no item " + text);
    }
}
