/*
 * Manages multi-user chat rooms over an XMPP connection with Smack, and mirrors them into two
 * content-provider tables: one row per room (jid, name, own nick) and one row per room member.
 * initRooms is the entry point after connecting. It clears the in-memory room map, registers an
 * invitation listener, joins discovered rooms that need no password, and then rejoins or removes
 * saved rooms. joinRoom is the shared path that joins a room, refreshes its stored rows, writes
 * local notices and caches the MultiUserChat; sendMessage and destroyRoom fall back to a bare join
 * when a room is not cached. createRoom sets up a password-protected persistent room whose secret
 * is its jid's local part, which joinRoom later supplies as the password for stored rooms.
 */
package com.obnovia.srv.cntim.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import app.util.CommonUtil;
import app.util.FileLogger;

import com.obnovia.srv.cntim.ChatMessage;
import com.obnovia.srv.cntim.CommCallbackListener;
import com.obnovia.srv.cntim.WIMService;
import com.obnovia.srv.cntim.dao.IMProvider;
import com.obnovia.srv.cntim.data.MucGroupContract;
import com.obnovia.srv.cntim.data.MucUserContract;
import com.obnovia.srv.cntim.extension.FourStrings;
import com.obnovia.srv.cntim.preference.UserSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.disco.packet.DiscoverInfo;
import org.jivesoftware.smackx.disco.packet.DiscoverItems;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.FormField;

public class XmppMucManager extends XmppBaseManager {
    private static final String TAG = "XmppMUCManager";
    /**
     * Put before the room name in the reason text of each invitation that createRoom sends.
     */
    private static final String INVITE_FLAG_PREFIX = "groupchat_invite_flag:";
    /**
     * Joined rooms keyed by room jid. joinRoom adds entries only when it is not in joinOnly mode,
     * initRooms clears the map, and leaveAllRooms leaves the rooms but keeps the entries.
     */
    private ConcurrentHashMap<String, MultiUserChat> chats = new ConcurrentHashMap<>();

    public XmppMucManager(WIMService service, XMPPConnection connection) {
        super(service, connection);
    }

    /**
     * Reads the first stored room row for the jid into a FourStrings: first is _id, second is the
     * jid, third is room_name and fourth is nick_name. Returns null when no row matches or the
     * query throws, and the cursor is closed on every path.
     */
    private FourStrings findRoomByJid(String jid) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MucGroupContract.CONTENT_URI, new String[]{"_id", "room_name", "nick_name"}, "jid = ? ", new String[]{jid}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                FourStrings userObject = new FourStrings();
                userObject.setSecond(jid);
                userObject.setFirst(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                userObject.setThird(cursor.getString(cursor.getColumnIndexOrThrow("room_name")));
                userObject.setFourth(cursor.getString(cursor.getColumnIndexOrThrow("nick_name")));
                return userObject;
            }
        } catch (Exception e) {
            FileLogger.errorThrowable(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * A NotConnectedException on one room is logged and the loop goes on to the next room.
     */
    public void leaveAllRooms() {
        Iterator<String> iterator = this.chats.keySet().iterator();
        while (iterator.hasNext()) {
            String roomJid = iterator.next();
            try {
                this.chats.get(roomJid).leave();
            } catch (SmackException.NotConnectedException e) {
                FileLogger.errorThrowable(e);
            }
        }
    }

    /**
     * Clearing first means that every room the loops below join is added to a fresh map, so the
     * containsKey check further down only sees rooms joined in this call.
     */
    public void initRooms() {
        this.chats.clear();
        // An invited join passes the invitation's password and uses the local part of the room jid
        // as the room name; the inviter is used to build the "invited you" notice.
        MultiUserChat.addInvitationListener(getConnection(), new InvitationListener() {
            @Override
            public void invitationReceived(XMPPConnection connection, String roomJid, String inviter, String reason, String password, Message message) {
                FileLogger.debugWithTag("XmppMUCManager", "InvitationListener:room=" + roomJid + "|inviter=" + inviter + "|message=" + message);
                XmppMucManager.this.joinRoom(roomJid, password, StringUtils.parseName(roomJid), null, true, inviter, false);
            }
        });
        ArrayList<String> publicGroupJids = null;
        try {
            FileLogger.debugWithTag("XmppMUCManager", "serviceName:" + this.getConnection().getServiceName());
            // Lists the rooms hosted on the "conference." service. publicGroupJids stays null only
            // if this call throws.
            Collection<HostedRoom> rooms = MultiUserChat.getHostedRooms(this.getConnection(), "conference.");
            publicGroupJids = new ArrayList<>();
            if (rooms != null && rooms.size() > 0) {
                for (HostedRoom room : rooms) {
                    publicGroupJids.add(room.getJid());
                    FileLogger.debugWithTag(TAG, "room=" + room.getName() + "-" + room.getJid());
                    RoomInfo info = MultiUserChat.getRoomInfo(this.getConnection(), room.getJid());
                    if (info != null) {
                        FileLogger.debugWithTag(TAG, "roomInfo:" + info.getOccupantsCount() + "|" + info.getSubject());
                        // Password-protected rooms are skipped here; rooms made by createRoom are
                        // of that kind, so they are joined from the saved-room loop below. In this
                        // call the second argument is the password, set to the jid's local part.
                        if (!info.isPasswordProtected()) {
                            joinRoom(room.getJid(), StringUtils.parseName(room.getJid()), room.getName(), null, false, null, false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.errorThrowable(e);
        }

        // A saved room missing from a successful discovery is treated as dissolved: its rows are
        // dropped with a notice. A saved room that is listed but not yet joined is joined with its
        // stored name and nick. If discovery threw, publicGroupJids is null and every saved room
        // not yet joined is rejoined.
        List<FourStrings> rooms = this.loadSavedRooms();
        for (FourStrings room : rooms) {
            if (publicGroupJids != null && !publicGroupJids.contains(room.getSecond())) {
                handleRoomRemoval(room.getSecond(), true);
            } else if (!this.chats.containsKey(room.getSecond())) {
                joinRoom(room.getSecond(), StringUtils.parseName(room.getSecond()), room.getThird(), room.getFourth(), false, null, false);
            }
        }
    }

    /**
     * Synchronized, so two sends to an uncached room do not both start a join at the same moment.
     * Returns true only when the message went out without an exception.
     */
    public synchronized boolean sendMessage(String roomJid, Message message) {
        MultiUserChat chat = this.chats.get(roomJid);
        if (chat == null) {
            // This is a joinOnly join, so the chat is not stored in chats and a later send to the
            // same room joins again.
            chat = joinRoom(roomJid, null, null, null, false, null, true);
        }

        if (chat != null) {
            try {
                chat.sendMessage(message);
                return true;
            } catch (SmackException.NotConnectedException e) {
                FileLogger.errorThrowable(e);
            } catch (XMPPException e) {
                FileLogger.errorThrowable(e);
            }
        }
        return false;
    }

    /**
     * Removes every member row stored for the room; the room row itself stays.
     */
    public void deleteRoomMembers(String roomJid) {
        getContentResolver().delete(MucUserContract.CONTENT_URI, "room_jid = ? ", new String[]{roomJid});
    }

    /**
     * Unlike addRoomRecord, this goes through an IMProvider path and sets its own UUID as the _id.
     */
    public void addGroupRecord(String roomJid, String roomName, String nickName) {
        ContentValues values = new ContentValues();
        values.put("_id", CommonUtil.generateUuid());
        values.put("jid", roomJid);
        values.put("room_name", roomName);
        values.put("nick_name", nickName);
        getContentResolver().insert(Uri.withAppendedPath(IMProvider.CONTENT_URI, "ADD_MUC_GROUP_ONNO"), values);
    }

    /**
     * Returns the new room jid, or null when a Smack call fails with one of the caught exceptions.
     * Other runtime exceptions are not caught and propagate. The nick is the session nickname, or
     * the local part of the own jid when that is empty.
     */
    public String createRoom(List<String> members, String roomName) {
        String myName = UserSession.getInstance().getNickname();
        String prefix = StringUtils.parseName(getConnection().getUser());
        if (TextUtils.isEmpty(myName)) {
            myName = prefix;
        }
        // Example: for the local part "user" and the time in milliseconds 1234, groupid is
        // "user_1234" and the jid is "user_1234@conference.". groupid is also used as the room
        // secret and description.
        String groupid = prefix + "_" + System.currentTimeMillis();
        String jid = groupid + "@" + "conference.";

        MultiUserChat chat = new MultiUserChat(getConnection(), jid);
        try {
            chat.create(myName);
            Form form = chat.getConfigurationForm();
            Form answerForm = form.createAnswerForm();
            Iterator iter = form.getFields().iterator();

            // Each visible field with a variable first gets its default answer; the explicit
            // answers below then override the chosen keys.
            while (iter.hasNext()) {
                FormField field = (FormField) iter.next();
                if (!"hidden".equals(field.getType()) && field.getVariable() != null) {
                    answerForm.setDefaultAnswer(field.getVariable());
                }
            }

            answerForm.setAnswer("muc#roomconfig_roomname", roomName);
            answerForm.setAnswer("muc#roomconfig_membersonly", true);
            answerForm.setAnswer("muc#roomconfig_allowinvites", true);
            answerForm.setAnswer("muc#roomconfig_enablelogging", false);
            answerForm.setAnswer("x-muc#roomconfig_reservednick", false);
            answerForm.setAnswer("x-muc#roomconfig_canchangenick", true);
            answerForm.setAnswer("x-muc#roomconfig_registration", false);
            // The secret equals the jid's local part, which lets joinRoom rebuild the password for
            // any stored room.
            answerForm.setAnswer("muc#roomconfig_passwordprotectedroom", true);
            answerForm.setAnswer("muc#roomconfig_roomsecret", groupid);
            answerForm.setAnswer("muc#roomconfig_roomdesc", groupid);
            answerForm.setAnswer("muc#roomconfig_persistentroom", true);

            chat.sendConfigurationForm(answerForm);
            // Membership is granted before the invitations go out, because the room is
            // members-only.
            chat.grantMembership(members);
            for (String invitee : members) {
                chat.invite(invitee, INVITE_FLAG_PREFIX + roomName);
            }
            // Stores the room row and then the member rows. With extra false, each member's alias
            // comes from the roster name, or from the jid's local part when the name is empty.
            addRoomRecord(jid, roomName, myName);
            addRoomMembers(jid, members, false);
            // Builds a "you invited ... joined the group chat" notice. At most three names are
            // added, each followed by "、". Example with five members A to E: the loop adds A、B、C、
            // and breaks at i = 2. deleteCharAt drops the last separator, and since 5 > 3 the
            // count text "等5人" is added before the closing words.
            StringBuilder builder = new StringBuilder();
            builder.append("您邀请");
            for (int i = 0; i < members.size(); i++) {
                String jid1 = members.get(i);
                RosterEntry entry = getConnection().getRoster().getEntry(jid1);
                String name = entry.getName();
                if (TextUtils.isEmpty(name)) {
                    name = StringUtils.parseName(jid1);
                }
                builder.append(name + "、");
                if (i >= 2) {
                    break;
                }
            }
            builder.deleteCharAt(builder.length() - 1);
            if (members.size() > 3) {
                builder.append("等" + members.size() + "人");
            }
            builder.append("加入了群聊");
            saveRoomNotice(jid, builder.toString());

            return jid;
        } catch (SmackException.NoResponseException e) {
            FileLogger.errorThrowable(e);
        } catch (XMPPException.XMPPErrorException e) {
            FileLogger.errorThrowable(e);
        } catch (SmackException e) {

            FileLogger.errorThrowable(e);
        }

        return null;


    }

    /**
     * Builds a local ChatMessage from the own bare jid to the room and hands it to the session's
     * saveMessage. This method does not send anything over the connection.
     */
    private void saveRoomNotice(String mucjid, String content) {
        ChatMessage msg = new ChatMessage();
        msg.setId(CommonUtil.generateUuid());
        msg.setTo(mucjid);
        msg.setTimestamp(System.currentTimeMillis());
        msg.setStatus(2);
        msg.setFlags(1);
        msg.setType(0);
        msg.setFrom(StringUtils.parseBareAddress(getConnection().getUser()));
        msg.setExtra(0);
        msg.setText(content);
        service.getXmppSession().saveMessage(msg);
    }

    /**
     * Reads every stored room with the same FourStrings layout as findRoomByJid. Returns an empty
     * list when there are no rows, and keeps the rows already read if an error is thrown partway
     * through.
     */
    private List<FourStrings> loadSavedRooms() {
        List<FourStrings> jidList = new ArrayList<FourStrings>();
        FourStrings info = null;
        Cursor cursor = null;
        try {
            String[] projection = {"_id",
                    "jid",
                    "room_name",
                    "nick_name"};
            cursor = getContentResolver().query(MucGroupContract.CONTENT_URI, projection, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                int index1 = cursor.getColumnIndexOrThrow("jid");
                int index2 = cursor.getColumnIndexOrThrow("_id");
                int index3 = cursor.getColumnIndexOrThrow("room_name");
                int index4 = cursor.getColumnIndexOrThrow("nick_name");
                while (cursor.moveToNext()) {
                    info = new FourStrings();
                    info.setSecond(cursor.getString(index1));
                    info.setFirst(cursor.getString(index2));
                    info.setThird(cursor.getString(index3));
                    info.setFourth(cursor.getString(index4));
                    jidList.add(info);
                }
            }
        } catch (Exception e) {
            FileLogger.errorThrowable(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return jidList;
    }

    /**
     * Removes only the room row; callers remove the member rows separately with deleteRoomMembers.
     */
    public void deleteRoom(String roomJid) {
        getContentResolver().delete(MucGroupContract.CONTENT_URI, "jid = ? ", new String[]{roomJid});
    }

    /**
     * Overwrites the name and nick of the room row with this jid, and leaves its _id unchanged.
     */
    private void updateRoom(String roomJid, String roomName, String nickName) {
        ContentValues values = new ContentValues();
        values.put("room_name", roomName);
        values.put("nick_name", nickName);

        getContentResolver().update(MucGroupContract.CONTENT_URI, values, "jid = ? ", new String[]{roomJid});
    }


    /**
     * Returns the joined chat, or null when any step throws. With joinOnly true it returns right
     * after the join, writes nothing and does not cache the chat. Otherwise it updates or inserts
     * the room row, may save an invitation notice, replaces the member rows, and stores the chat
     * in chats.
     */
    private MultiUserChat joinRoom(String roomJid, String password, String roomName, String nickName, boolean invited, String inviter, boolean joinOnly) {

        MultiUserChat chat = new MultiUserChat(getConnection(), roomJid);
        try {
            DiscussionHistory history = new DiscussionHistory();
            // On joining, the server is asked for at most five history stanzas from the last five
            // seconds.
            history.setMaxStanzas(5);
            history.setSeconds(5);

            FourStrings room = findRoomByJid(roomJid);
            if (TextUtils.isEmpty(password) && room != null) {
                // A room's secret is the local part of its jid, as createRoom sets it.
                password = StringUtils.parseName(roomJid);
            }

            // When no nick is given, the stored nick is used; for an unknown room, the local part
            // of the own jid is used.
            if (TextUtils.isEmpty(nickName)) {
                if(room != null){
                    nickName = room.getFourth();
                }else{
                    nickName = StringUtils.parseName(getConnection().getUser());
                }
            }

            chat.join(nickName, password, history, SmackConfiguration.getDefaultPacketReplyTimeout());

            if (joinOnly) {
                return chat;
            }

            // When no name is given, the room's own jid becomes the stored name.
            if (TextUtils.isEmpty(roomName)){
                roomName = chat.getRoom();
            }

            FileLogger.debugWithTag("XmppMUCManager", "joinRoom roomName:" + roomName + "|nickName:" + nickName);
            String myselfJid = StringUtils.parseBareAddress(getConnection().getUser());
            List<String> userList = new ArrayList<String>();
            boolean membersLoaded = false;
            try {
                // Each member becomes a "jid:nick" string, with the nick falling back to the jid's
                // local part. addRoomMembers(…, true) and the notice loop below split these
                // strings at the first ":".
                Iterator iter = chat.getMembers().iterator();
                while (iter.hasNext()) {
                    Affiliate afi = (Affiliate) iter.next();
                    afi.getJid().equals(myselfJid);
                    userList.add(afi.getJid()+":"+(TextUtils.isEmpty(afi.getNick()) ? StringUtils.parseName(afi.getJid()) : afi.getNick()));
                }
                membersLoaded = true;
            } catch (XMPPException e) {
                e.printStackTrace();
            }

            // A known room only has its name and nick refreshed. An unknown room gets a new row,
            // and gets a notice only when the join came from an invitation.
            if (room != null) {
               updateRoom(roomJid, roomName, nickName);
            } else {
                addRoomRecord(roomJid, roomName, nickName);
                if(invited){
                    RosterEntry entry = getConnection().getRoster().getEntry(inviter);
                    // An inviter outside the roster has no entry: his jid's name is shown.
                    String name = entry == null ? null : entry.getName();
                    String nname = null;
                    if(TextUtils.isEmpty(name)){
                        nname = StringUtils.parseName(inviter);
                    }else{
                        nname = name;
                    }
                    StringBuilder builder = new StringBuilder();
                    // Example: the inviter X and members [self, A, B, C, D, E]. Self is skipped; A
                    // is added with "和"; B and C are added with "、"; the loop breaks at i = 3.
                    // userList.size() is 6 > 4, so "等6人" is added. The counts include the own
                    // entry.
                    builder.append(nname+" 邀请您");
                    boolean single = true;
                    for (int i = 0; i < userList.size() ; i++) {
                        String jid2 = userList.get(i);
                        String jid = jid2.substring(0,jid2.indexOf(":"));
                        if(jid.equals(myselfJid)){
                            continue;
                        }
                        String name1 = jid2.substring(jid2.indexOf(":")+1);
                        if(TextUtils.isEmpty(name1)){
                            name1 = StringUtils.parseName(jid);
                        }
                        if(single){
                            builder.append("和"+name1);
                            single = false;
                        }else{
                            builder.append("、"+name1);
                        }
                        if(i>=3){
                            break;
                        }
                    }
                    if(userList.size() > 4){
                        builder.append("等" + userList.size() + "人");
                    }
                    builder.append("加入了群聊");
                    saveRoomNotice(roomJid, builder.toString());
                }
            }
            // A member list the server refused (a non-admin member) keeps the stored members.
            if (membersLoaded) {
                // Deleting first and then inserting makes the member rows match the server's list
                // exactly, including members who have left.
                deleteRoomMembers(roomJid);
                addRoomMembers(roomJid, userList,true);
            }

            // Only full joins reach this point, so chats never holds a joinOnly chat.
            chats.put(roomJid, chat);
            FileLogger.debugWithTag(TAG,"加入房间成功");

        } catch (Exception e) {
            FileLogger.errorThrowable(e);
            // A timeout is only logged; every other failure also shows a short toast on the main
            // thread.
            if (!(e instanceof SmackException.NoResponseException)) {
                FileLogger.debugWithTag(TAG,"加入房间失败");
                // Joins run on the connection's threads, which have no Looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(service, "加入房间失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            chat = null;
        }
        return chat;
    }

    /**
     * Does nothing for a room with no stored row. With notice true it saves a "group dissolved"
     * notice, otherwise a "removed by the admin" notice; in both cases it then deletes the room
     * row and its member rows.
     */
    private void handleRoomRemoval(String roomJid, boolean notice) {
        FourStrings room = findRoomByJid(roomJid);
        if (room != null) {
            if(notice){
                saveRoomNotice(roomJid, "该群聊已被解散");
            }else {
                saveRoomNotice(roomJid, "您已被管理员移除出该群聊");
            }
            deleteRoom(roomJid);
            deleteRoomMembers(roomJid);
        }
    }

    /**
     * Destroys the room on the server, then removes the room row, the member rows and the
     * conversation, and calls onSuccess. Any exception, including one caused by a null chat after
     * a failed join, skips the local cleanup and calls onFail. An exception thrown by onFail
     * itself is only printed.
     */
    public void destroyRoom(String roomJid, CommCallbackListener callback) {
        try {
            MultiUserChat chat = chats.get(roomJid);
            if (chat == null) {
                chat = joinRoom(roomJid, null, null, null, false, null, true);
            }

            // Sends the destroy request with an empty reason and no alternate room.
            chat.destroy("", null);

            deleteRoom(roomJid);
            deleteRoomMembers(roomJid);
            conversationManager.removeConversation(roomJid);

            if (callback != null) {
                callback.onSuccess();
            }

            return;
        } catch (Exception e) {
            FileLogger.errorThrowable(e);
            if (callback != null) {
                try {
                    callback.onFail();
                } catch (Exception f) {
                    f.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false when the user is listed for the room, true when not listed or on a query error.
     */
    public boolean isMember(String roomJid, String userJid) {
        // The query matches on both room_jid and jid, so a user stored for another room does not
        // count.
        boolean result = true;
        Cursor cursor = null;

        try {
            cursor = this.getContentResolver().query(MucUserContract.CONTENT_URI, MucUserContract.PROJECTION, "room_jid = ? AND jid = ? ", new String[]{roomJid, userJid}, null);
            if (cursor != null && cursor.getCount() > 0) {
                result = false;
            }
        } catch (Exception e) {
            FileLogger.errorThrowable(e);
            result = true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Writes every row in one bulkInsert; a null or empty list writes nothing. With extra true,
     * each entry must be "jid:alias" as joinRoom builds it, split at the first ":", so any later
     * colons stay in the alias. With extra false, each entry is a bare jid, and its alias is the
     * roster name or the jid's local part.
     */
    public void addRoomMembers(String roomJid, List<String> userList,boolean extra) {
        if (userList == null || userList.size() == 0) {
            return;
        }
        int i = 0;
        ContentValues[] values = new ContentValues[userList.size()];
        for (String user : userList) {
            FileLogger.debugWithTag(TAG,"addGroupUsers user="+user);
            ContentValues v = new ContentValues();
            if (extra) {
                v.put("jid", user.substring(0, user.indexOf(":")));
                v.put("alias", user.substring(user.indexOf(":") + 1));
            } else {
                RosterEntry entry = getConnection().getRoster().getEntry(user);
                String name = entry.getName();
                if (TextUtils.isEmpty(name)) {
                    name = StringUtils.parseName(user);
                }
                v.put("jid", user);
                v.put("alias", name);
            }
            v.put("room_jid", roomJid);
            values[i] = v;
            i++;
        }
        getContentResolver().bulkInsert(MucUserContract.CONTENT_URI, values);
    }


    /**
     * Inserts a room row without setting _id, unlike addGroupRecord.
     */
    public void addRoomRecord(String roomJid, String roomName, String nickName) {
        ContentValues values = new ContentValues();
        values.put("jid", roomJid);
        values.put("room_name", roomName);
        values.put("nick_name", nickName);
        getContentResolver().insert(MucGroupContract.CONTENT_URI, values);
    }

    /**
     * Static, so it can run with any connection. Returns the items of the given service that look
     * like chat services; if an exception is thrown, it returns the ones collected so far.
     */
    public static List<String> discoverRooms(String serviceJid, XMPPConnection connection) {
        List<String> rooms = new ArrayList<String>();
        ServiceDiscoveryManager serviceDiscoveryManager = ServiceDiscoveryManager.getInstanceFor(connection);
        try {
            DiscoverItems discoverItems = serviceDiscoveryManager.discoverItems(serviceJid);
            if (discoverItems.getItems() != null && discoverItems.getItems().size() > 0) {
                for (DiscoverItems.Item item : discoverItems.getItems()) {
                    FileLogger.debugWithTag(TAG, "DiscoverItems.Item:" + item.toXML());
                    // Entity ids beginning with "conference" or "private" are accepted without a
                    // query. Every other item costs one disco#info request, and is kept only if it
                    // advertises the MUC protocol feature.
                    if (item.getEntityID().startsWith("conference") || item.getEntityID().startsWith("private")) {
                        rooms.add(item.getEntityID());
                    } else {
                        DiscoverInfo discoverInfo = serviceDiscoveryManager.discoverInfo(item.getEntityID());
                        boolean contains = discoverInfo.containsFeature("http://jabber.org/protocol/muc");
                        if (contains) {
                            rooms.add(item.getEntityID());
                        }
                    }
                }

            }
        } catch (Exception e) {
            FileLogger.errorThrowable(e);
        }
        return rooms;
    }


    /**
     * Writes a complete disco#items get iq on the muc#rooms node, with fixed to and from
     * attributes and the packet's own id. Being an inner class, it needs an XmppMucManager
     * instance to be created.
     */
    public class RoomListPacket extends Packet {

        @Override
        public CharSequence toXML() {
            return "<iq id=\"" + getPacketID() + "\" to=\"groupchat.im.example\" from=\"demo@im.example/AndroidMobile\" type=\"get\"><query xmlns=\"http://jabber.org/protocol/disco#items\" node=\"http://jabber.org/protocol/muc#rooms\"></query></iq>";
        }
    }


    /**
     * Supplies only the child query element for the same muc#rooms disco#items request. The IQ
     * base class builds the surrounding iq element.
     */
    public class RoomListIQ extends IQ {

        @Override
        public CharSequence getChildElementXML() {
            return "<query xmlns=\"http://jabber.org/protocol/disco#items\" node=\"http://jabber.org/protocol/muc#rooms\"></query>";
        }
    }

}
