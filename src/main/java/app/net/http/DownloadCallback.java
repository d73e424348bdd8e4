package app.net.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback of one upload or download run by {@link UploadRequestTask}; all methods are called on
 * the main thread. Uploads deliver the server's answer as text, downloads the saved File.
 */
public abstract class DownloadCallback<T> {

	public void onProgress(long current, long total) {
	}

	public void onSuccess(T result) {
	}

	public void onFailure(Throwable t, String msg) {
	}

	public void onCancel() {
	}

	/**
	 * The "ori_url" of an upload answer {"result":"0","datas":{"ori_url":..}}; "" for any other
	 * answer.
	 */
	public static String parseUrl(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (!json.isNull("result") && json.getString("result").equals("0") && !json.isNull("datas")) {
				JSONObject datas = json.getJSONObject("datas");
				if (!datas.isNull("ori_url")) {
					return datas.getString("ori_url");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
}
