package app.net.http;

/** Options of one request: retry on failure and timeout in milliseconds. */
public class RequestOptions {

	private boolean autoRetry = true;
	private int timeout;

	public void setAutoRetry(boolean autoRetry) {
		this.autoRetry = autoRetry;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
