package app.net.http;

import android.os.AsyncTask;

import app.net.MultipartUploader;
import app.net.http.request.MultipartParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * One upload (target null: multipart POST, result = answer text) or download (result = the
 * saved File). Progress, result, failure and cancel reach the callback on the main thread.
 */
public class UploadRequestTask<T> extends AsyncTask<Void, Long, Object> {

	private final String url;
	private final MultipartParams params;
	private final String target;
	private final boolean resume;
	private final int timeout;
	private final DownloadCallback<T> callback;

	UploadRequestTask(String url, MultipartParams params, String target, boolean resume, int timeout,
			DownloadCallback<T> callback) {
		this.url = url;
		this.params = params;
		this.target = target;
		this.resume = resume;
		this.timeout = timeout;
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Void... voids) {
		try {
			return target == null ? upload() : download();
		} catch (Exception e) {
			return e;
		}
	}

	private String upload() throws IOException {
		MultipartUploader.ProgressMultipartEntity entity = new MultipartUploader.ProgressMultipartEntity(
				new MultipartUploader.UploadListener() {
					public void onStart(String filePath) {
					}

					public void onProgress(String filePath, long currentLength, long totalLength) {
						publishProgress(currentLength, totalLength);
					}

					public void onFinish(String result, String filePath, app.net.ApiResult apiResult) {
					}
				}, null);
		for (Map.Entry<String, String> e : params.getStrings().entrySet()) {
			entity.addPart(e.getKey(), new StringBody(e.getValue(), Charset.forName("UTF-8")));
		}
		for (Map.Entry<String, File> e : params.getFiles().entrySet()) {
			entity.addPart(e.getKey(), new FileBody(e.getValue()));
		}
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
		HttpConnectionParams.setSoTimeout(client.getParams(), timeout);
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			HttpResponse response = client.execute(post);
			int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				throw new IOException("HTTP " + status);
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	private File download() throws IOException {
		File file = new File(target);
		long offset = resume && file.exists() ? file.length() : 0;
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(timeout);
		con.setReadTimeout(timeout);
		if (offset > 0) {
			con.setRequestProperty("Range", "bytes=" + offset + "-");
		}
		try {
			int status = con.getResponseCode();
			if (status == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) {
				return file;
			}
			if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + status);
			}
			boolean append = status == HttpURLConnection.HTTP_PARTIAL;
			long done = append ? offset : 0;
			long total = con.getContentLength() < 0 ? -1 : done + con.getContentLength();
			InputStream in = con.getInputStream();
			FileOutputStream out = new FileOutputStream(file, append);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) > 0) {
					if (isCancelled()) {
						return file;
					}
					out.write(buf, 0, len);
					done += len;
					publishProgress(done, total);
				}
			} finally {
				out.close();
				in.close();
			}
			return file;
		} finally {
			con.disconnect();
		}
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		if (callback != null) {
			callback.onProgress(values[0], values[1]);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		if (callback == null) {
			return;
		}
		if (result instanceof Throwable) {
			callback.onFailure((Throwable) result, ((Throwable) result).getMessage());
		} else {
			callback.onSuccess((T) result);
		}
	}

	@Override
	protected void onCancelled() {
		if (callback != null) {
			callback.onCancel();
		}
	}
}
