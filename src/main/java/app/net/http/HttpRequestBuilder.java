package app.net.http;

import android.os.AsyncTask;

import app.net.http.request.HttpConstants;
import app.net.http.request.MultipartParams;

import java.io.File;

/** Starts uploads and downloads as {@link UploadRequestTask}s on the AsyncTask thread pool. */
public class HttpRequestBuilder {

	private int timeout = 30000;

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/** Multipart POST of params to url; the callback gets the answer's text. */
	public UploadRequestTask<String> request(HttpConstants.HttpMethod method, String url, MultipartParams params,
			DownloadCallback<String> callback) {
		UploadRequestTask<String> task = new UploadRequestTask<String>(url, params, null, false, timeout, callback);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return task;
	}

	/**
	 * Saves url to target. With resume, an existing target is continued from its length. The
	 * callback gets the saved File.
	 */
	public UploadRequestTask<File> download(String url, MultipartParams params, String target, boolean resume,
			DownloadCallback<File> callback) {
		UploadRequestTask<File> task = new UploadRequestTask<File>(url, params, target, resume, timeout, callback);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return task;
	}
}
