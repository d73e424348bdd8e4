/*
 * Stand-in backend (see Server): chat. The members' accounts on the XMPP server (Debian's prosody, in-band
 * registration as .ci/prosody/prosody.cfg.lua allows), made when a member registers, logs in or is synced to the app
 * as a store's seller, under the user name and md5 password the app's XmppConnector signs in with (an account left
 * from an earlier run takes the member's current password through prosodyctl); and the quick phrases of the chat
 * screen.
 */
package backend;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

class ChatApi {

    ChatApi(Server s) {
        Db db = s.db;
        // the member's phrases at the store the chat is about
        s.on("phrase", "syn_phrase", r -> {
            int store = r.store().getInt("store_id");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : db.where("phrases", "member_id", r.member().getInt("id"))) {
                if (p.optInt("store_id") == store) {
                    out.add(p);
                }
            }
            return Server.arr(out);
        });
        // the member adds a phrase at the store, changes or removes one of his own
        s.on("phrase", "add_phrase", r -> db.insert("phrases", "phrase_id", new JSONObject()
                .put("store_id", r.store().getInt("store_id")).put("member_id", r.member().getInt("id"))
                .put("phrase_content", r.json("phrase").optString("phrase_content"))));
        s.on("phrase", "update_phrase", r -> db.touch(ownPhrase(db, r, r.json("phrase").optInt("phrase_id"))
                .put("phrase_content", r.json("phrase").optString("phrase_content"))));
        s.on("phrase", "del_phrase", r -> {
            JSONObject p = ownPhrase(db, r, r.id("phrase_id"));
            db.remove("phrases", p);
            return p;
        });
    }

    private static JSONObject ownPhrase(Db db, Server.Req r, int id) {
        JSONObject p = db.byId("phrases", "phrase_id", id);
        if (p == null || p.optInt("member_id") != r.member().optInt("id")) {
            throw new Server.Refuse(1, "记录不存在");
        }
        return p;
    }

    /** Makes sure the member has an XMPP account with his current password; answers the member. */
    static JSONObject account(JSONObject m) {
        return onServer(m, null);
    }

    /** The member's new password on his XMPP account: signed in with the old one, the account's password is changed. */
    static void password(JSONObject m, String old) {
        onServer(m, old);
    }

    private static JSONObject onServer(JSONObject m, String oldPassword) {
        ConnectionConfiguration config = new ConnectionConfiguration(System.getProperty("xunxin.xmpp.host", "127.0.0.1"),
                Integer.getInteger("xunxin.xmpp.port", 5222), System.getProperty("xunxin.xmpp.domain", "localhost"));
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPTCPConnection c = new XMPPTCPConnection(config);
        String name = m.optString("username").toLowerCase();
        try {
            c.connect();
            if (oldPassword == null) {
                AccountManager.getInstance(c).createAccount(name, m.optString("password"));
            } else {
                c.login(name, oldPassword);
                AccountManager.getInstance(c).changePassword(m.optString("password"));
            }
        } catch (XMPPException.XMPPErrorException e) {
            if (!"conflict".equals(e.getXMPPError().getCondition())) {
                System.out.println("backend: no XMPP account for " + name + ": " + e);
            } else {
                passwd(name + "@" + config.getServiceName(), m.optString("password"));
            }
        } catch (Exception e) {
            System.out.println("backend: no XMPP account for " + name + ": " + e);
        } finally {
            try {
                c.disconnect();
            } catch (Exception ignored) {
            }
        }
        return m;
    }

    /**
     * The existing account takes this password: prosody's accounts outlive this server's data, which starts from the
     * seed, so one may still have a password changed in an earlier run. prosodyctl sets it in prosody's data (as the
     * user prosody runs as: run_as_root keeps root from switching to a "prosody" user), which prosody reads at login.
     */
    private static void passwd(String jid, String password) {
        try {
            Process p = new ProcessBuilder("prosodyctl", "--config", System.getProperty("xunxin.prosody.config",
                    ".ci/prosody/prosody.cfg.lua"), "passwd", jid).redirectErrorStream(true).start();
            try (OutputStream typed = p.getOutputStream()) {
                typed.write((password + "\n" + password + "\n").getBytes(StandardCharsets.UTF_8));
            }
            String said = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                System.out.println("backend: XMPP account " + jid + " keeps its password: " + said);
            }
        } catch (Exception e) {
            System.out.println("backend: XMPP account " + jid + " keeps its password: " + e);
        }
    }

    /** The sellers, after making sure the member behind each (by member_name, the name the app sends to) has an account. */
    static List<JSONObject> sellers(Db db, List<JSONObject> sellers) {
        for (JSONObject seller : sellers) {
            for (JSONObject m : db.where("members", "username", seller.optString("member_name"))) {
                account(m);
            }
        }
        return sellers;
    }
}
