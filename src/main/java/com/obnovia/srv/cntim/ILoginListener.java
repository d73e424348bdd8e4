package com.obnovia.srv.cntim;

/**
 * Result of an IM login: success, or the failing result code.
 */
public interface ILoginListener {

	void onLoginSuccess();

	void onLoginFailed(int result);
}
