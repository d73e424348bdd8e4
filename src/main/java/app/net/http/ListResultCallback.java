package app.net.http;

import java.util.List;

/**
 * Result of uploading a list of files: the addresses in list order, and on failure the last
 * error message.
 */
public abstract class ListResultCallback {

	public abstract void onSuccess(List<String> results);

	public abstract void onFailure(List<String> results, String error);

	public void onProgress(String path, long current, long total) {
	}
}
