/*
 * Receives a finished request's tag, the caller's userData and its ApiResult.
 */
package app.net;

public interface ResultCallback {
	void onResult(String taskName, Object userData,ApiResult result);
}
