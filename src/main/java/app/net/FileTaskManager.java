/*
 * Moves files between the device and a configured server URL. Each asynchronous transfer is kept
 * in a map under the MD5 hex of a caller key, so it can be cancelled later. Image uploads post
 * multipart form data through HttpRequestBuilder. Downloads write to a ".temp" path under the
 * public Pictures directory plus subDir, after checking that the resolved path stays inside that
 * directory. The batch methods wrap each local entry in a TransferTask and upload it with a
 * callback that retries unreadable replies; they call the ListResultCallback once no task is still
 * uploading. downloadToFile and uploadFile are blocking alternatives that return their outcome
 * directly.
 */
package app.net;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import app.net.http.DownloadCallback;
import app.net.http.HttpRequestBuilder;
import app.net.http.ListResultCallback;
import app.net.http.RequestOptions;
import app.net.http.UploadRequestTask;
import app.net.http.request.HttpConstants;
import app.net.http.request.MultipartParams;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import app.util.FileLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上下载管理类 使用HttpClient 和 UploadRequestTask
 */
public abstract class FileTaskManager {

	private static String TAG = "FileTaskManager";

	/**
	 * Sent to handler when external storage is not mounted or its directory cannot be created.
	 */
	public static final int MSG_STORAGE_UNAVAILABLE = 1001;
	public static final int MSG_TRANSFER_ERROR = 1002;


	/**
	 * 此handler必须由主线程进行初始化
	 */
	protected static Handler handler;

	/**
	 * 文件存放子路径
	 */
	private String subDir;
	/**
	 * Target of every upload. It is set through configure, which subclasses may call again after
	 * construction.
	 */
	private String serverUrl;

	/**
	 * 缓存 request
	 */
	private Map<String, UploadRequestTask> activeRequests = Collections.synchronizedMap(new HashMap<String, UploadRequestTask>());

	public FileTaskManager(String serverUrl, String subDir) {

		configure(serverUrl, subDir);

	}

	/**
	 * Returns 32 lowercase hex digits of the UTF-8 MD5, or null if the digest or the encoding is
	 * unavailable.
	 */
	private String toMd5Hex(String str) {
		StringBuilder builder = null;
		byte[] bytes = null;
		try {
			bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		if (bytes != null) {
			builder = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				int n = b & 0xFF;
				// Pads bytes below 0x10, so 0x0A becomes "0a" rather than "a" and every byte stays
				// two characters.
				if (n < 0x10) {
					builder.append("0");
				}
				builder.append(Integer.toHexString(n));
			}
		}

		return builder.toString();

	}

	/**
	 * Blocking download. Returns true only when the server answers 200 and the whole body is
	 * copied; any other status, or an IOException, returns false.
	 */
	public boolean downloadToFile(String urlStr, String outPathStr) {
		try {
			// init
			java.net.URL url = new URL(urlStr);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			try {
				con.setDoInput(true);
				con.connect();
				int rc = con.getResponseCode();
				if (rc == HttpURLConnection.HTTP_OK) {
					// get
					InputStream is = con.getInputStream();
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(outPathStr);
						byte[] buf = new byte[1024];
						int len = 0;
						while ((len = is.read(buf)) > 0) {
							fos.write(buf, 0, len);
						}
						fos.flush();
					} finally {
						// Closes the file first and then the response stream, even if the copy or
						// the first close throws.
						try {
							if (fos != null) {
								fos.close();
							}
						} finally {
							is.close();
						}
					}
					return true;
				}
			} finally {
				// Disconnects on every path, including replies other than 200.
				con.disconnect();
			}
		} catch (IOException e) {

		}
		return false;
	}

	/**
	 * Only drops the map entry; unlike cancelTaskAsync, it does not call cancel on the request.
	 */
	protected void cancelTask(String key) {
		String keyMd5 = toMd5Hex(key);
		activeRequests.remove(keyMd5);
	}

	/**
	 * Blocking multipart POST of the file as the "file" part. Returns datas.ori_url when the
	 * reply's result is "0", and "" otherwise.
	 */
	public String uploadFile(String uploadFile) {
		String result = "";

		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

		HttpPost httppost = new HttpPost(serverUrl);

		File file = new File(uploadFile);

		MultipartEntity mpEntity = new MultipartEntity();
		FileBody cbFile = new FileBody(file);
		mpEntity.addPart("file", cbFile);

		httppost.setEntity(mpEntity);
		System.out.println("executing request " + httppost.getRequestLine());
		HttpResponse response;

		try {
			response = httpclient.execute(httppost);

			int status = response.getStatusLine().getStatusCode();

			if (HttpStatus.SC_OK == status) {

				HttpEntity resEntity = response.getEntity();
				if (resEntity != null) {
					String responStr = EntityUtils.toString(resEntity, "utf-8");
					// Releases the entity's content after it has been read into a string.
					resEntity.consumeContent();
					if (!TextUtils.isEmpty(responStr)) {
						try {
							JSONObject json = new JSONObject(responStr);

							if (!json.isNull("result") && json.getString("result").equals("0")) {
								if (!json.isNull("datas")) {
									JSONObject jsonDatas = json.getJSONObject("datas");
									if (!jsonDatas.isNull("ori_url")) {
										result = jsonDatas.getString("ori_url");
									}
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The client is created for each call, so its connection manager is shut down every
			// time.
			httpclient.getConnectionManager().shutdown();
		}

		return result;

	}

	/**
	 * Same as uploadImage, but the form carries screen 720 and type 9. The compressed path is
	 * preferred; if that file is missing, the original path is used. If both paths are empty,
	 * nothing is sent and the callback is never called.
	 */
	public void uploadImageSmall(String key, String filePath, final String filePathSmall, DownloadCallback<String> callback) {
		File srcFile = null;
		if (TextUtils.isEmpty(filePathSmall)) {
			if (TextUtils.isEmpty(filePath)) {
				FileLogger.verbose("download srcPath is empty");
				return;
			}
			srcFile = new File(filePath);
			if (!srcFile.exists()) {
				FileLogger.warn("upload srcPath is not exists" + filePath);
			}
		} else {
			srcFile = new File(filePathSmall);
			if (!srcFile.exists()) {
				FileLogger.warn("upload compressedpath is not exists" + filePathSmall);
				srcFile = new File(filePath);
			}

		}

		MultipartParams pp = new MultipartParams();
		pp.put("client", "android");
		pp.put("screen", "720");
		pp.put("type", "9");
		pp.put("file", srcFile);
		// 开启
		HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
		httpRequestBuilder.setTimeout(120000);
		UploadRequestTask<String> request = httpRequestBuilder.request(HttpConstants.HttpMethod.POST, serverUrl, pp, callback);
		String keyMd5 = toMd5Hex(key);
		// Registered under the hashed key, so cancelTask or cancelTaskAsync with the same key can
		// find it. A second upload with the same key replaces the entry.
		activeRequests.put(keyMd5, request);
	}

	/** 取消已有的任务(异步) **/
	protected void cancelTaskAsync(String key) {
		new CancelTask(key).execute("");
	}

	private RequestOptions createRequestOptions() {
		RequestOptions requestOptions = new RequestOptions();
		requestOptions.setAutoRetry(false);
		requestOptions.setTimeout(-200);
		return requestOptions;
	}

	/**
	 * Uploads every non-empty entry that does not contain "http" anywhere; other entries are kept
	 * as they are. If no entry needs uploading, no callback is made.
	 */
	public void uploadUrlsIfNotHttp(List<String> uploadList, final ListResultCallback callback) {
		final List<TransferTask> transferList = new ArrayList<TransferTask>();
		for (String s : uploadList) {

			TransferTask task = new TransferTask(s);
			transferList.add(task);
			if (!TextUtils.isEmpty(s)) {
				if (!s.contains("http")) {
					task.setUploading(true);
					final TransferTask transfer = task;
					uploadImage(transfer.getUrl(), transfer.getUrl(), "", new DownloadCallback() {
						// Per-entry counter. An unreadable reply, or one without ori_url, is
						// retried up to three times, so there are four attempts in all.
						int retryCount = 0;

						@Override
						public void onSuccess(Object result) {
							handleResponse((String) result);

						}

						@Override
						public void onProgress(long transferredBytes, long totalSize) {
							callback.onProgress(transfer.getUrl(), transferredBytes, totalSize);

						}

						private void notifyComplete() {
							List<String> resultList = new ArrayList<String>();
							Boolean allHttp = true;
							String localPath = "";
							for (TransferTask task : transferList) {

								String oriUrl = "";
								// localPath carries the most recently visited error message, which
								// is passed to onFailure.
								if (task.hasLocalPath())
									localPath = task.getLocalPath();
								if (TextUtils.isEmpty(task.getOriUrl())) {
									oriUrl = task.getUrl();
								} else {
									oriUrl = task.getOriUrl();
								}

								// 只收集已是网络地址的结果
								if (oriUrl.contains("http"))
									resultList.add(oriUrl);
							}
							if (resultList.size() == 0)
								allHttp = false;
							if (allHttp)
								callback.onSuccess(resultList);
							else
								callback.onFailure(resultList, localPath);

						}

						public void handleResponse(String result) {
							// Cleared before the retry decision, so allDone sees this entry as
							// finished unless a retry marks it again.
							transfer.setUploading(false);
							String uploadedImage = "";
							String errorMsg = "unknow";
							try {
								JSONObject json = new JSONObject(result);

								if (!json.isNull("result") && json.getString("result").equals("0")) {
									if (!json.isNull("datas")) {
										JSONObject jsonDatas = json.getJSONObject("datas");
										if (!jsonDatas.isNull("ori_url")) {
											uploadedImage = jsonDatas.getString("ori_url");
										}
									}

								}

							} catch (JSONException e) {
								e.printStackTrace();
								errorMsg = e.getMessage();
							}

							if (TextUtils.isEmpty(uploadedImage)) {
								// The error text goes into localPath; it is "unknow" when the JSON
								// parsed but had no ori_url.
								transfer.setLocalPath(errorMsg);
								if (this.retryCount < 3) {
									this.retryCount += 1;
									transfer.setUploading(true);
									uploadImage(transfer.getUrl(), transfer.getUrl(), "", this);
								} else {
									// Only the callback that finds every task idle reports;
									// entries that finish earlier return silently.
									if (allDone())
										notifyComplete();
								}
							} else {
								transfer.setOriUrl(uploadedImage);
								if (allDone())
									notifyComplete();
							}

						}

						public boolean allDone() {
							for (TransferTask task : transferList) {
								if (task.getUploading())
									return false;
							}
							return true;
						}

						// Transport failures are not retried. The message is stored and the entry
						// counts as done.
						@Override
						public void onFailure(Throwable error, String msg) {
							transfer.setUploading(false);
							transfer.setLocalPath(msg);
							if (allDone())
								notifyComplete();

						}

					});
				}
			}
		}
	}

	/**
	 * Uploads entries whose first character is not 'h' through uploadImageSmall, while retries go
	 * through uploadImage. Unlike uploadUrlsIfNotHttp, the result list keeps every entry in order.
	 */
	public void uploadUrlsIfNotHttpPrefix(List<String> uploadList, final ListResultCallback callback) {
		final List<TransferTask> transferList = new ArrayList<TransferTask>();
		for (String s : uploadList) {

			TransferTask task = new TransferTask(s);
			transferList.add(task);
			if (!TextUtils.isEmpty(s)) {
				if (s.charAt(0) != 'h') {
					task.setUploading(true);
					final TransferTask transfer = task;
					uploadImageSmall(transfer.getUrl(), transfer.getUrl(), "", new DownloadCallback() {
						int retryCount = 0;

						@Override
						public void onSuccess(Object result) {
							handleResponse((String) result);

						}

						@Override
						public void onProgress(long transferredBytes, long totalSize) {
							callback.onProgress(transfer.getUrl(), transferredBytes, totalSize);

						}

						private void notifyComplete() {
							List<String> resultList = new ArrayList<String>();
							Boolean allHttp = true;
							String localPath = "";
							for (TransferTask task : transferList) {

								String oriUrl = "";
								if (task.hasLocalPath())
									localPath = task.getLocalPath();
								if (TextUtils.isEmpty(task.getOriUrl())) {
									oriUrl = task.getUrl();
								} else {
									oriUrl = task.getOriUrl();
								}

								if (!oriUrl.startsWith("http"))
									allHttp = false;
								resultList.add(oriUrl);
							}

							if (allHttp)
								callback.onSuccess(resultList);
							else
								callback.onFailure(resultList, localPath);

						}

						public void handleResponse(String result) {
							transfer.setUploading(false);
							String uploadedImage = "";
							String errorMsg = "unknow";
							try {
								JSONObject json = new JSONObject(result);

								if (!json.isNull("result") && json.getString("result").equals("0")) {
									if (!json.isNull("datas")) {
										JSONObject jsonDatas = json.getJSONObject("datas");
										if (!jsonDatas.isNull("ori_url")) {
											uploadedImage = jsonDatas.getString("ori_url");
										}
									}

								}

							} catch (JSONException e) {
								e.printStackTrace();
								errorMsg = e.getMessage();
							}

							if (TextUtils.isEmpty(uploadedImage)) {
								transfer.setLocalPath(errorMsg);
								if (this.retryCount < 3) {
									this.retryCount += 1;
									transfer.setUploading(true);
									uploadImage(transfer.getUrl(), transfer.getUrl(), "", this);
								} else {
									if (allDone())
										notifyComplete();
								}
							} else {
								transfer.setOriUrl(uploadedImage);
								if (allDone())
									notifyComplete();
							}
						}

						public boolean allDone() {
							for (TransferTask task : transferList) {
								if (task.getUploading())
									return false;
							}
							return true;
						}

						@Override
						public void onFailure(Throwable error, String msg) {
							transfer.setUploading(false);
							transfer.setLocalPath(msg);
							if (allDone())
								notifyComplete();

						}

					});
				}
			}
		}
	}

	public void downloadFile(String key, String urlFile, DownloadCallback<File> callback) {
		downloadFileTo(key, urlFile, null, callback);

	}

	/**
	 * Requires external storage to be mounted and the subDir folder to be creatable. Otherwise
	 * MSG_STORAGE_UNAVAILABLE goes to handler, if one is set, and no callback is made.
	 */
	public void downloadFileTo(String key, String urlFile, String destFileName, DownloadCallback<File> callback) {
		// Checking process
		if (!prepareStorageDir()) {
			// SD卡无效，不能进入下载流程
			if (handler != null) {
				handler.sendEmptyMessage(MSG_STORAGE_UNAVAILABLE);
			}

			return;
		}

		// destFileName is a subfolder under the save directory, not a file name; null puts the
		// file directly in that directory.
		String destFilePathName = buildFilePath(urlFile, destFileName, true);

		if (TextUtils.isEmpty(destFilePathName)) {
			FileLogger.verbose("download create temp destFileName is empty");
			return;
		}
		// 检查文件是否存在
		File temp = new File(destFilePathName);
		// Tells the download whether a temp file from an earlier attempt is already present.
		boolean saveToTemp = temp.exists();

		// 开启
		HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
		httpRequestBuilder.setTimeout(120000);
		UploadRequestTask<File> request = httpRequestBuilder.download(urlFile, null, destFilePathName, saveToTemp, callback);
		String keyMd5 = toMd5Hex(key);
		activeRequests.put(keyMd5, request);

	}

	/**
	 * Prefers the compressed file when it exists and falls back to filePath; sends screen 1280
	 * along with the file.
	 */
	public void uploadImage(String key, String filePath, final String filePathSmall, DownloadCallback<String> callback) {
		File srcFile = null;
		if (TextUtils.isEmpty(filePathSmall)) {
			if (TextUtils.isEmpty(filePath)) {
				FileLogger.verbose("download srcPath is empty");
				return;
			}
			srcFile = new File(filePath);
			if (!srcFile.exists()) {
				FileLogger.warn("upload srcPath is not exists" + filePath);
			}
		} else {
			srcFile = new File(filePathSmall);
			if (!srcFile.exists()) {
				FileLogger.warn("upload compressedpath is not exists" + filePathSmall);
				srcFile = new File(filePath);
			}

		}

		MultipartParams pp = new MultipartParams();
		pp.put("client", "android");
		pp.put("screen", "1280");
		pp.put("file", srcFile);
		// 开启
		HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
		httpRequestBuilder.setTimeout(120000);
		UploadRequestTask<String> request = httpRequestBuilder.request(HttpConstants.HttpMethod.POST, serverUrl, pp, callback);
		String keyMd5 = toMd5Hex(key);
		activeRequests.put(keyMd5, request);
	}

	protected void configure(String serverUrl, String subDir) {
		this.serverUrl = serverUrl;
		this.subDir = subDir;

	}

	/**
	 * Example: getSavePath("voice") gives <Pictures>/subDir/voice, and a uri ending "/a.amr"
	 * becomes <Pictures>/subDir/voice/a.xxmp3.temp. The kept part begins at the last '/', which
	 * joins it to the folder. Returns "" for an empty uri or for a path that escapes the save
	 * directory.
	 */
	public String buildFilePath(String uri, String targetPath, boolean isTemp) {
		if (TextUtils.isEmpty(uri)) {
			return "";
		}

		// 保存为 存储卡/subDir/targetPath/原始文件名，.amr 替换为 .xxmp3
		String dstFileName = getSavePath(targetPath) + uri.substring(uri.lastIndexOf("/")).replace(".amr", ".xxmp3");

		if (isTemp) {
			dstFileName = dstFileName + ".temp";
		}
		if (!isInsideSaveDir(dstFileName)) {
			FileLogger.warn("download destination is outside save directory" + dstFileName);
			return "";
		}
		return dstFileName;
	}

	/**
	 * Canonical paths resolve "..", so a targetPath such as "../x" is caught. A trailing separator
	 * is required so that a sibling folder such as subDir2 does not pass as being inside subDir.
	 */
	private boolean isInsideSaveDir(String filePath) {
		try {
			// getSavePath(null) gives the base folder without any subfolder.
			String basePath = new File(getSavePath(null)).getCanonicalPath();
			String targetPath = new File(filePath).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * mkdirs runs only when the folder is missing; an existing folder counts as ready.
	 */
	private boolean prepareStorageDir() {
		String state;
		state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			return false;
		} else {

			// create directory
			String strPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + subDir;
			File dir = new File(strPath);
			if (!dir.exists() && !dir.mkdirs()) {
				return false;
			} else {
				return true;
			}
		}
	}

	public String getSavePath(String path) {
		String strPath = "";
		if (TextUtils.isEmpty(path)) {
			strPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + subDir;
		} else {
			strPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + subDir + File.separator + path;
		}
		return strPath;

	}

	private class CancelTask extends AsyncTask<Object, Void, Boolean> {

		private String key;

		public CancelTask(String key) {
			this.key = key;
		}

		/**
		 * Runs off the main thread. It cancels the task with interruption if it is still
		 * registered, then removes the entry either way.
		 */
		@Override
		protected Boolean doInBackground(Object... params) {

			String keyMd5 = toMd5Hex(key);
			UploadRequestTask old = activeRequests.get(keyMd5);
			if (old != null) {
				old.cancel(true);

			}

			activeRequests.remove(keyMd5);

			return true;

		}

	}

}
