/*
 * Keeps a local roster table, reached through the content resolver at RosterContract.CONTENT_URI,
 * in step with the roster on the XMPP connection, and runs account actions on that connection. A
 * roster listener copies server additions, updates and deletions into the table one jid at a time.
 * syncRoster walks the whole server roster on a background thread, upserting each entry and
 * deleting local rows whose jid is absent. Rows from the listener and the sync are built by
 * toContentValues, which joins the display name, the first group and a Base64 avatar fetched with
 * one vCard request per contact. registerListener must run before server changes are copied, and
 * the account actions report their outcome through optional callbacks.
 */
package com.obnovia.srv.cntim.manager;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.util.FileLogger;

import com.obnovia.srv.cntim.CommCallbackListener;
import com.obnovia.srv.cntim.RosterCRUDListener;
import com.obnovia.srv.cntim.WIMService;
import com.obnovia.srv.cntim.data.RosterContract;
import com.obnovia.srv.cntim.preference.UserSession;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class XmppRosterManager extends XmppBaseManager {

    protected static final String TAG = "XmppRosterManager";


    public XmppRosterManager(WIMService service, XMPPConnection connection) {
        super(service, connection);
    }


    /**
     * Held in a field so registerListener and unregisterListener add and remove this same
     * instance. Each callback looks its entries up on the live roster and writes through the
     * content resolver.
     */
    private RosterListener rosterListener = new RosterListener() {
        @Override
        public void entriesAdded(Collection<String> entries) {
            // One ContentValues per address, filled in iteration order, so bulkInsert writes the
            // whole batch in one call; each element still waits for a vCard round trip inside
            // toContentValues.
            ContentValues[] contentValues = new ContentValues[entries.size()];
            int i = 0;
            for (String entry : entries) {
                FileLogger.debugWithTag(TAG, "rosterListener entriesAdded entry=" + entry);
                RosterEntry rosterEntry = getConnection().getRoster().getEntry(entry);
                contentValues[i] = toContentValues(rosterEntry);
                i++;
            }
            getContentResolver().bulkInsert(RosterContract.CONTENT_URI, contentValues);
        }

        @Override
        public void entriesUpdated(Collection<String> entries) {
            // Uses upsertEntry rather than a plain update, so an address with no local row is
            // inserted instead of being lost.
            for (String entry : entries) {
                FileLogger.debugWithTag(TAG, "rosterListener entriesUpdated entry=" + entry);
                RosterEntry rosterEntry = getConnection().getRoster().getEntry(entry);
                upsertEntry(rosterEntry);
            }
        }

        @Override
        public void entriesDeleted(Collection<String> entries) {
            // Removes only the local row by jid; the server roster no longer holds these
            // addresses.
            for (String address : entries) {
                FileLogger.debugWithTag(TAG, "rosterListener entriesDeleted address=" + address);
                deleteRow(address);
            }
        }

        @Override
        public void presenceChanged(Presence presence) {
            // Presence is only logged and never written to the table.
            FileLogger.debugWithTag(TAG, "rosterListener presenceChanged presence=" + presence.toXML());
        }
    };


    /**
     * Returns null for a null or empty string and for any failure, which is logged. Otherwise the
     * Base64 text, such as a head_icon value from loadAvatar, becomes bytes and then a Bitmap.
     * BitmapFactory gives null when the bytes are not an image, so callers must handle null in
     * every case.
     */
    public static Bitmap decodeBitmap(String encodedBitmap) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(encodedBitmap)) {
            try {
                byte[] bitmapArray;
                bitmapArray = StringUtils.decodeBase64(encodedBitmap);
                bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
            } catch (Exception e) {
                FileLogger.errorThrowable(e);
            }
        }
        return bitmap;
    }

    public void unregisterListener() {
        getConnection().getRoster().removeRosterListener(rosterListener);
    }

    /**
     * Runs on a new thread because each entry blocks on a vCard fetch and provider writes; the
     * method returns at once and signals no completion.
     */
    public void syncRoster() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileLogger.debugWithTag(TAG, "syncRosterEntries");
                Collection<RosterEntry> entries = getConnection().getRoster().getEntries();
                // Local rows whose jid is no longer on the server roster get deleted
                StringBuilder where = new StringBuilder();
                where.append("jid NOT IN (");
                try {
                    Iterator<RosterEntry> iterator = entries.iterator();
                    RosterEntry entry;
                    // Puts a comma before every value except the first.
                    boolean isFirst = true;
                    while (iterator.hasNext()) {
                        entry = iterator.next();
                        // Upserting inside the loop lets one pass both refresh rows and collect
                        // the list of jids to keep.
                        upsertEntry(entry);
                        if (isFirst) {
                            isFirst = false;
                        } else {
                            where.append(",");
                        }
                        // For entries a@host and b@host the clause becomes jid NOT IN
                        // ('a@host','b@host'). appendEscapedSQLString quotes each value and
                        // doubles any single quote inside it.
                        DatabaseUtils.appendEscapedSQLString(where, entry.getUser());
                    }
                    where.append(")");
                    // delete returns the number of removed rows, which is only logged.
                    FileLogger.debugWithTag(TAG, "deleted " + getContentResolver().delete(RosterContract.CONTENT_URI, where.toString(), null) + " old roster entries");
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * accept_all makes the roster approve incoming subscription requests on its own. Removing
     * before adding stops repeated calls from attaching the listener twice, so each roster event
     * is handled once.
     */
    public void registerListener() {
        getConnection().getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        getConnection().getRoster().removeRosterListener(rosterListener);
        getConnection().getRoster().addRosterListener(rosterListener);
    }

    private void upsertEntry(RosterEntry rosterEntry) {
        ContentValues contentValues = toContentValues(rosterEntry);
        updateOrInsert(contentValues, rosterEntry.getUser());
    }

    private void deleteRow(String address) {
        getContentResolver().delete(RosterContract.CONTENT_URI, "jid = ?", new String[]{address});
    }

    /**
     * Tries an update by jid first and inserts only when the update matched no rows, so an
     * existing jid gets its row updated rather than a second row.
     */
    private void updateOrInsert(ContentValues contentValues, String address) {
        if (getContentResolver().update(RosterContract.CONTENT_URI, contentValues, "jid = ?", new String[]{address}) == 0) {
            getContentResolver().insert(RosterContract.CONTENT_URI, contentValues);
        }
    }

    /**
     * Gives Base64 text of the avatar bytes, an empty string when the avatar is empty or any error
     * occurs, and null when the vCard has no avatar. An empty jid loads the signed-in user's own
     * vCard. decodeBitmap turns both the empty and null results into a null Bitmap.
     */
    public String loadAvatar(String jid) {
        try {
            VCard vCard = new VCard();
            if (TextUtils.isEmpty(jid)) {
                vCard.load(getConnection());
            } else {
                vCard.load(getConnection(), jid);
            }
            if (vCard.getAvatar() != null) {
                byte[] vCardBytes = vCard.getAvatar();
                if (vCardBytes != null && vCardBytes.length > 0) {
                    String res = StringUtils.encodeBase64(vCardBytes);
                    return res;
                } else {
                    return "";
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            FileLogger.errorThrowable(e);
            return "";
        }
    }

    /**
     * The local row is deleted before the server removal, so it is gone even when removeEntry
     * throws.
     */
    public void removeContact(String buddyJid) {
        try {
            deleteRow(buddyJid);
            RosterEntry entry = getConnection().getRoster().getEntry(buddyJid);
            getConnection().getRoster().removeEntry(entry);

        } catch (Exception e) {
            FileLogger.errorThrowable(e);
        }
    }

    /**
     * These column names must match the roster table. head_icon comes from a network vCard load,
     * so building each row blocks for one request.
     */
    private ContentValues toContentValues(RosterEntry rosterEntry) {
        ContentValues values = new ContentValues();
        values.put("jid", rosterEntry.getUser());
        values.put("alias", getDisplayName(rosterEntry));
        values.put("roster_group", getGroupName(rosterEntry.getGroups()));
        values.put("head_icon", loadAvatar(rosterEntry.getUser()));
        return values;
    }


    /**
     * onSuccess follows a server-accepted change; onFail follows a no-response, server-error or
     * not-connected exception. Exceptions thrown by either callback are printed and not passed on.
     */
    public void changePassword(String password, CommCallbackListener commCallbackListener) {
        try {
            AccountManager.getInstance(getConnection()).changePassword(password);
            if (commCallbackListener != null) {
                try {
                    commCallbackListener.onSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // This return keeps the shared onFail block below from also running after success.
            return;
        } catch (SmackException.NoResponseException e) {
            FileLogger.errorThrowable(e);
        } catch (XMPPException.XMPPErrorException e) {
            FileLogger.errorThrowable(e);
        } catch (SmackException.NotConnectedException e) {
            FileLogger.errorThrowable(e);
        }
        if (commCallbackListener != null) {
            try {
                commCallbackListener.onFail();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a set-type registration IQ to the server's service name. It carries the current user's
     * local part as username, the session password and the nickname as name. nextResultOrThrow
     * blocks for the reply and throws on an error reply or timeout, which leads to onFail.
     */
    public void registerAccount(String nickname, CommCallbackListener commCallbackListener) {

        try {
            Registration reg = new Registration();
            reg.setType(IQ.Type.SET);
            reg.setTo(getConnection().getServiceName());
            Map<String, String> attributeMap = new HashMap<String, String>();
            // parseName keeps the part before the '@', so alice@host/phone gives alice.
            attributeMap.put("username", StringUtils.parseName(getConnection().getUser()));
            attributeMap.put("password", UserSession.getInstance().getPassword());
            attributeMap.put("name", nickname);

            reg.setAttributes(attributeMap);

            PacketCollector collector = getConnection().createPacketCollectorAndSend(reg);
            collector.nextResultOrThrow();
            if (commCallbackListener != null) {
                try {
                    commCallbackListener.onSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        } catch (SmackException.NoResponseException e) {
            FileLogger.errorThrowable(e);
        } catch (XMPPException.XMPPErrorException e) {
            FileLogger.errorThrowable(e);
        } catch (SmackException.NotConnectedException e) {
            FileLogger.errorThrowable(e);
        }
        if (commCallbackListener != null) {
            try {
                commCallbackListener.onFail();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Falls back to the jid's local part when the contact is not on the roster or has no name. For
     * example, bob@host with no entry gives bob.
     */
    public String getAlias(String jid) {
        RosterEntry entry = getConnection().getRoster().getEntry(jid);
        String alias = entry != null ? entry.getName() : "";
        return TextUtils.isEmpty(alias) ? StringUtils.parseName(jid) : alias;
    }

    /**
     * Tries the roster name, then the local part, then the full jid when the local part is empty,
     * as for a bare domain jid such as host.
     */
    private String getDisplayName(RosterEntry re) {
        String itemName = re.getName();
        if (itemName != null && itemName.length() > 0) {
            return itemName;
        }
        itemName = StringUtils.parseName(re.getUser());
        if (itemName.length() > 0) {
            return itemName;
        } else {
            return re.getUser();
        }
    }

    /**
     * Loads the current vCard first, so only the avatar changes and the other fields are saved
     * back as loaded.
     */
    public void setAvatar(byte[] bytes, CommCallbackListener commCallbackListener) {
        VCard vCard = new VCard();
        try {
            vCard.load(getConnection());
            vCard.setAvatar(bytes);
            vCard.save(getConnection());
            if (commCallbackListener != null) {
                try {
                    commCallbackListener.onSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        } catch (SmackException.NoResponseException e) {
            FileLogger.errorThrowable(e);
        } catch (XMPPException.XMPPErrorException e) {
            FileLogger.errorThrowable(e);
        } catch (SmackException.NotConnectedException e) {
            FileLogger.errorThrowable(e);
        }
        if (commCallbackListener != null) {
            try {
                commCallbackListener.onFail();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Renames the server roster entry, then copies the name into the local alias column. An
     * unknown address makes getEntry return null, so setName throws and onFail runs. An exception
     * thrown from onSuccess also lands in the catch and triggers onFail.
     */
    public void setAlias(String address, String alias, CommCallbackListener commCallbackListener) {
        try {
            RosterEntry rosterEntry = getConnection().getRoster().getEntry(address);
            rosterEntry.setName(alias);
            updateAlias(address, alias);
            if (commCallbackListener != null) {
                commCallbackListener.onSuccess();
            }
        } catch (Exception e) {
            FileLogger.errorThrowable(e);
            if (commCallbackListener != null) {
                try {
                    commCallbackListener.onFail();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Changes only the alias column; when no row has this jid, nothing is written.
     */
    private void updateAlias(String address, String alias) {
        ContentValues values = new ContentValues();
        values.put("alias", alias);
        getContentResolver().update(RosterContract.CONTENT_URI, values, "jid = ? ", new String[]{address});
    }

    /**
     * Keeps only the first group the iterator yields; a contact in no group gets an empty string.
     */
    private String getGroupName(Collection<RosterGroup> groups) {
        Iterator<RosterGroup> iterator = groups.iterator();
        if (iterator.hasNext()) {
            String ret = iterator.next().getName();
            return ret;
        }
        return "";
    }

    /**
     * Adds the contact only when the user search returns this exact address. onRosterReset reports
     * an add; onRosterChanged reports both an address that was not found and any failure.
     */
    public void addContact(String address, String alias, RosterCRUDListener handler) {
        try {
            Collection<String> searchResults = searchUsers(address);
            if (searchResults.contains(address)) {
                ContentValues values = new ContentValues();
                values.put("jid", "" + address);
                // An empty alias is stored locally as the address itself.
                values.put("alias", TextUtils.isEmpty(alias) ? address : alias);
                values.put("status_message", "");
                values.put("roster_group", "");
                // createEntry gets the alias as passed, possibly empty, and no groups. The local
                // row may therefore show a different name from the server entry.
                getConnection().getRoster().createEntry("" + address, alias, null);
                getContentResolver().insert(RosterContract.CONTENT_URI, values);
                if (handler != null)
                    handler.onRosterReset();
            } else {
                if (handler != null)
                    handler.onRosterChanged();
            }
        } catch (Exception e) {
            FileLogger.errorThrowable(e);
            if (handler != null) {
                try {
                    handler.onRosterChanged();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
