package com.obnovia.srv.cntim.manager;

/**
 * Reaches the running IM service's connector and notification manager from its managers.
 */
public class ClientNotifier {

	private static XmppConnector connector;

	static void setConnector(XmppConnector c) {
		connector = c;
	}

	public static XmppConnector getConnector() {
		return connector;
	}

	public static IMNotificationManager getNotifier() {
		return connector.getService().getNotificationManager();
	}
}
