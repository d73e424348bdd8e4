package com.obnovia.srv.cntim;

/**
 * Outcome of an account, roster or room request sent to the XMPP server.
 */
public interface CommCallbackListener {

	void onSuccess();

	void onFail();
}
