package com.obnovia.srv.cntim.manager;

import android.text.TextUtils;

import app.config.AppConfig;
import app.util.FileLogger;

import com.obnovia.srv.cntim.WIMService;
import com.obnovia.srv.cntim.preference.UserSession;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * The IM service's one XMPP connection, to the server set in AppConfig, logged in as the member
 * of UserSession.
 */
public class XmppConnector {

	private static final String TAG = "XmppConnector";
	private static final String RESOURCE = "android";

	/** login results: 0 logged in, 1 name or password refused, 2 no connection or other error. */
	public static final int LOGIN_OK = 0;
	public static final int LOGIN_REFUSED = 1;
	public static final int LOGIN_ERROR = 2;

	private final WIMService service;
	private final ManagedConnection connection;

	public XmppConnector(WIMService service) {
		this.service = service;
		ConnectionConfiguration config = new ConnectionConfiguration(AppConfig.getXmppHost(),
				AppConfig.getXmppPort(), AppConfig.getXmppDomain());
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(true);
		// Available presence goes out once the listeners are on (connect), so messages kept
		// offline on the server are not delivered before anything listens.
		config.setSendPresence(false);
		this.connection = new ManagedConnection(config);
		ClientNotifier.setConnector(this);
	}

	public WIMService getService() {
		return service;
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	public Boolean isConnected() {
		return connection.isConnected() && connection.isAuthenticated();
	}

	/**
	 * Logs the member in with the account kept in UserSession. False while no member is signed in
	 * or the login fails.
	 */
	public Boolean connect() {
		UserSession session = UserSession.getInstance();
		if (TextUtils.isEmpty(session.getUsername()) || TextUtils.isEmpty(session.getPassword())) {
			return false;
		}
		if (login(session.getUsername(), session.getPassword()) != LOGIN_OK) {
			return false;
		}
		XmppSession xmppSession = service.getXmppSession();
		xmppSession.enableMessageListener();
		xmppSession.enablePresenceListener();
		xmppSession.sendPresence(new Presence(Presence.Type.available));
		return true;
	}

	public synchronized int login(String user, String password) {
		try {
			if (connection.isConnected() && !connection.isAuthenticated()) {
				// a stream Smack reconnected but could not sign in (the password changed, so the server
				// ended the session) takes no second login: open a fresh one, signed in with this password
				connection.shutdown();
			}
			connection.signInAs(user.toLowerCase(), password);
			if (!connection.isConnected()) {
				connection.connect();
			}
			if (!connection.isAuthenticated()) {
				connection.login(user.toLowerCase(), password, RESOURCE);
			}
			return LOGIN_OK;
		} catch (SASLErrorException e) {
			FileLogger.debugWithTag(TAG, "login refused: " + e.getMessage());
			return LOGIN_REFUSED;
		} catch (Exception e) {
			FileLogger.errorThrowable(e);
			return LOGIN_ERROR;
		}
	}

	public void close() {
		connection.shutdown();
	}

	/**
	 * A connection whose shutdown (closing the stream without sending unavailable presence) is
	 * open to the IM service.
	 */
	public static class ManagedConnection extends XMPPTCPConnection {

		public ManagedConnection(ConnectionConfiguration config) {
			super(config);
		}

		@Override
		public void shutdown() {
			super.shutdown();
		}

		/** The account a reconnected stream signs in with (Smack keeps the one of the last login). */
		void signInAs(String user, String password) {
			setLoginInfo(user, password, RESOURCE);
		}
	}
}
