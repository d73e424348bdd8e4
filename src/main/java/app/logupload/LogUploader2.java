/*
 * Uploads the app's xlog files from external storage to a log server in the background, starting
 * as soon as an instance is built. The constructor fixes the upload URL and queues one task on a
 * single-thread executor. That task posts each matching file through uploadFile, which streams it
 * with postStream and checks the reply with isSuccessResponse; a file is deleted only after a
 * successful reply. The callback is told when the task ends, unless release has cleared it first.
 */
package app.logupload;

import app.config.AppConfig;
import android.os.Environment;
import android.text.TextUtils;

import app.util.DateUtil;
import app.util.SystemUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;

public class LogUploader2 {

	private Callback listener;
	private ScheduledExecutorService executor;
	private String uploadUrl;
	String storageDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	String logDir = storageDir + "/xlog";

	public LogUploader2(Callback listener, final String appName, int uid,
			String deviceId) {
		this.listener = listener;
		// Query values are concatenated as given, with no URL encoding.
		this.uploadUrl = AppConfig.getLogServerUrl() + "/logan.php" + "?app="
				+ appName + "&id=" + uid + "&device_id=" + deviceId;
		executor = Executors.newScheduledThreadPool(1);
		executor.execute(new Runnable() {

			@Override
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd",
						Locale.getDefault());
				String today = df.format(new Date(System.currentTimeMillis()));
				String[] fileNameArray = new String[7];
				// Upload the logs of the last seven days; today's log is still
				// being written, so a copy of it is uploaded instead
				for (int i = 0; i < 7; i++) {
					// Each string is used in the file name and is also compared with today's
					// yyyyMMdd stamp, so a copy is made only when the two match exactly.
					fileNameArray[i] = DateUtil.getDayOffsetCompact(i);
					String originFilePath = logDir + "/" + appName + "_"
							+ fileNameArray[i] + ".xlog";

					File originFile = new File(originFilePath);
					String remoteFilePath = logDir + "/" + appName + "_"
							+ fileNameArray[i] + "copy" + ".xlog";
					File remoteFile = new File(remoteFilePath);
					if (originFile.exists()) {
						// The copy is deleted after a successful upload but the original stays on
						// disk; an older file is deleted only when the server answers success, so
						// failed days remain for a later run.
						if (fileNameArray[i].equals(today)) {
							SystemUtil.copyFile(originFile, remoteFile, true);
							if (uploadFile(remoteFile)) {
								remoteFile.delete();
							}

						} else {

							if (uploadFile(originFile)) {
								originFile.delete();
							}
						}
					}

				}
				// Read once into a local because release may null the field concurrently;
				// onFinished runs on the executor thread and is called even when every upload
				// failed.
				Callback cb = listener;
				if (cb != null) {
					cb.onFinished();
				}

			}
		});
	}

	private HashMap<String, String> buildHeaders() {
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("Content-Type", "binary/octet-stream");
		header.put("client", "android");
		return header;
	}

	public void release() {
		listener = null;
		if (executor != null) {
			// Nulling the executor makes a second release call do nothing.
			executor.shutdownNow();
			executor = null;
		}
	}
	/**
	 * Returns true only for an HTTP 200 reply whose body reads success; a missing file or any
	 * exception yields false. postStream closes the stream opened here.
	 */
	private boolean uploadFile(File file) {
		try {
			InputStream fis = new FileInputStream(file);
			byte[] res = postStream(uploadUrl, fis, buildHeaders());
			return isSuccessResponse(res);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Sends ins as the raw POST body in 2048-byte chunks and returns the response body for status
	 * 200, or null for any other status or any exception. Connect and read timeouts are five
	 * minutes each. ins is closed in the finally block, so the caller must not reuse it.
	 */
	private byte[] postStream(String url, InputStream ins,
			Map<String, String> header) {
		byte[] buffer = new byte[2048];
		int count = 0;
		OutputStream os = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		URL requestUrl;
		byte[] res = null;
		try {
			requestUrl = new URL(url);
			conn = (HttpURLConnection) requestUrl.openConnection();
			for (Map.Entry<String, String> entry : header.entrySet()) {
				conn.addRequestProperty(entry.getKey(), entry.getValue());
			}
			conn.setReadTimeout(300000);
			conn.setConnectTimeout(300000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			os = conn.getOutputStream();
			while ((count = ins.read(buffer)) != -1) {
				os.write(buffer, 0, count);
			}
			os.flush();
			int status = conn.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				is = conn.getInputStream();
				while ((count = is.read(buffer)) != -1) {
					bos.write(buffer, 0, count);
				}
				res = bos.toByteArray();
			}

		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (conn != null) {
				conn.disconnect();
			}
		}
		return res;

	}

	/**
	 * Decodes with the platform default charset and compares ignoring case, so Success also
	 * passes; null, empty or any other text fails.
	 */
	private boolean isSuccessResponse(byte[] bytes) throws JSONException {
		if (bytes == null)
			return false;
		String str;
		str = new String(bytes);
		if (TextUtils.isEmpty(str) || !str.equalsIgnoreCase("success"))
			return false;
		return true;
	}

	public interface Callback {
		void onFinished();
	}

}
