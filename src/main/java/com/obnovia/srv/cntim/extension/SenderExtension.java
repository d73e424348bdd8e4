/*
 * Builds the sender packet extension with an optional jid attribute; a null or empty jid adds
 * none, and getJid then returns the empty string of the unused map.
 */
package com.obnovia.srv.cntim.extension;

import android.text.TextUtils;

public class SenderExtension extends XmlExtension {
	public static final String ELEMENT_NAME = "sender";
	public static final String NAMESPACE = "urn:xmpp:sender";

	public static final String JID_ATTR = "jid";

	public SenderExtension(String jid) {
		super(ELEMENT_NAME, NAMESPACE);
		if (!TextUtils.isEmpty(jid)) {
			addAttribute(JID_ATTR, jid);
		}
	}

	public String getJid() {
		return getValueByKey(JID_ATTR);
	}

	public SenderExtension() {
		super(ELEMENT_NAME, NAMESPACE);
	}

}
