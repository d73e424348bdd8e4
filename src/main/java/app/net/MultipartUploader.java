/*
 * Uploads one file as a multipart/form-data POST with the Apache HttpClient and reports byte
 * progress while the body is sent. upload() builds a fresh client from createHttpClient and wraps
 * the file, plus any text fields from getFormParams(), in a ProgressMultipartEntity. That entity
 * writes through ProgressOutputStream, which calls UploadListener.onProgress after each write. The
 * outcome is returned as an ApiResult, and the client's connection manager is shut down before
 * upload() returns, so nothing is reused between uploads.
 */
package app.net;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import app.net.ApiResult.ResponseError;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class MultipartUploader {
	/**
	 * 链接超时
	 */
	private static final int connectTimeoutMillis = 30000;
	/**
	 * 超时时间
	 */
	private static final int socketTimeoutMillis = 60000;

	Context context;

	private Map<String, Object> formParams;

	public MultipartUploader(Context context) {
		this.context = context;
	}

	/**
	 * Lazily creates the map. upload() sends each entry as a UTF-8 text part using the value's
	 * toString(), so fields must be put here before upload() is called.
	 */
	public Map<String, Object> getFormParams() {
		if (formParams == null) {
			formParams = new HashMap<String, Object>();
		}
		return formParams;
	}

	/**
	 * Blocks the calling thread for the whole transfer.
	 */
	public ApiResult upload(String url, String paramName,
			String uploadFilePath, UploadListener listener) {

		BasicHttpContext httpContext = new BasicHttpContext();

		HttpClient httpClient = createHttpClient(context);

		HttpPost httpPost = new HttpPost(url);

		HttpResponse response;

		try {
			MultipartEntity multipartEntity = new ProgressMultipartEntity(
					listener, uploadFilePath);
			// 添加表单文本数据
			if (formParams != null) {
				// A null value in the map throws NullPointerException on toString(), which the
				// outer catch turns into net_error.
				Set<String> keys = formParams.keySet();
				for (String key : keys) {
					StringBody body = null;
					try {
						body = new StringBody(formParams.get(key).toString(),
								Charset.forName("UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						return new ApiResult(
								ResponseError.param_error, "参数错误");
					}
					multipartEntity.addPart(new FormBodyPart(key, body));
				}
			}
			// 添加要上传的文件
			FileBody fileBody = new FileBody(new File(uploadFilePath),
					"application/octet-stream");
			// 多部分请求体
			multipartEntity.addPart(new FormBodyPart(paramName, fileBody));

			// Text parts are added before the file part, so the server receives the fields first;
			// a missing file surfaces as an exception while the body is written and becomes
			// net_error.
			httpPost.setEntity(multipartEntity);

			// Sends the request; the entity body, and so every progress callback, is written
			// during this call on the same thread.
			response = httpClient.execute(httpPost, httpContext); // 执行

			int statusCode = response.getStatusLine().getStatusCode();
			// Only 200 counts as success, with the whole response body as content; any other
			// status becomes server_error carrying the code.
			if (statusCode == HttpStatus.SC_OK) {
				return new ApiResult(EntityUtils.toString(response
						.getEntity()));
			} else {
				return new ApiResult(
						ResponseError.server_error,
						String.format("网络错误,错误号:%d，可能原因:网络不可用。",
								statusCode));
			}

		} catch (ClientProtocolException e) {
			// Each caught exception is only printed and falls through to the net_error result
			// returned after the finally block.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Also runs for every return inside the try, shutting down the connection manager of
			// this per-call client.
			httpClient.getConnectionManager().shutdown();
		}

		return new ApiResult(ResponseError.net_error, "网络连接异常，请检查网络后重试");
	}

	/**
	 * Builds an HTTP/1.1 client with a UTF-8 content charset, plain sockets on port 80 and the
	 * default SSL socket factory on port 443. It uses a 30 s connect timeout and a 60 s socket
	 * timeout.
	 */
	private static HttpClient createHttpClient(Context ctx) {
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			HttpConnectionParams.setConnectionTimeout(params,
					connectTimeoutMillis);
			HttpConnectionParams.setSoTimeout(params, socketTimeoutMillis);

			HttpClient client = new DefaultHttpClient(ccm, params);

			// 是否启用了wifi
			WifiManager wifiManager = (WifiManager) ctx
					.getSystemService(Context.WIFI_SERVICE);
			// With Wi-Fi off, the preferred APN's proxy column is read; a non-blank value becomes
			// the default proxy on port 80, and a null or blank one leaves the client connecting
			// directly.
			if (!wifiManager.isWifiEnabled()) {// 没启用，再判断是否存在代理，如果存在，获取代理ip，设置为请求代理
				Uri uri = Uri.parse("content://telephony/carriers/preferapn");
				Cursor cursor = ctx.getContentResolver().query(uri, null,
						null, null, null);
				if (cursor != null) {
					try {
						if (cursor.moveToFirst()) {
							String proxyHost = cursor.getString(cursor
									.getColumnIndex("proxy"));
							if (proxyHost != null && proxyHost.trim().length() > 0) {
								// 使用电信代理设置
								HttpHost proxy = new HttpHost(proxyHost, 80);
								client.getParams().setParameter(
										ConnRoutePNames.DEFAULT_PROXY, proxy);
							}
						}
					} finally {
						cursor.close();
					}
				}
			}
			return client;
		} catch (Exception e) {
			e.printStackTrace();
			HttpClient fallback = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(fallback.getParams(),
					connectTimeoutMillis);
			HttpConnectionParams.setSoTimeout(fallback.getParams(),
					socketTimeoutMillis);
			return fallback;
		}
	}

	// 上传进度回调
	public interface UploadListener {
		/**
		 * Nothing in this file calls onStart or onFinish.
		 */
		void onStart(String filePath);

		/**
		 * Receives the cumulative bytes written and the entity's total length; both count the
		 * whole multipart body, including boundaries and text fields, not just the file.
		 */
		void onProgress(String filePath, long currentLength, long totalLength);

		void onFinish(String result, String filePath, ApiResult apiResult);
	}

	/**
	 * Socket factory whose TLS context is initialised with the platform's default trust managers
	 * (TrustManagerFactory given a null KeyStore), and which checks the host name on each layered
	 * socket.
	 */
	public static class TrustAllSocketFactory extends SSLSocketFactory {
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public TrustAllSocketFactory(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			TrustManager[] tms = tmf.getTrustManagers();

			sslContext.init(null, tms, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory()
					.createSocket(socket, host, port, autoClose);
			// A host name mismatch makes verify throw, so the socket is never returned.
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}

	/**
	 * Only the two-argument constructor sets path; with the other constructors, progress reports a
	 * null file name.
	 */
	public static class ProgressMultipartEntity extends MultipartEntity {

		private final UploadListener listener;
		private String path;

		public ProgressMultipartEntity(UploadListener listener, String path) {
			this.listener = listener;
			this.path = path;
		}

		public ProgressMultipartEntity(HttpMultipartMode mode,
				UploadListener listener) {
			super(mode);
			this.listener = listener;
		}

		public ProgressMultipartEntity(HttpMultipartMode mode, String boundary,
				Charset charset, UploadListener listener) {
			super(mode, boundary, charset);
			this.listener = listener;
		}

		@Override
		public void writeTo(final OutputStream outputStream) throws IOException {
			// Wraps the target stream at write time; getContentLength() is the total for the whole
			// entity and is -1 if any part's length is unknown.
			super.writeTo(new ProgressOutputStream(outputStream, listener,
					getContentLength(), path));
		}
	}

	public static class ProgressOutputStream extends FilterOutputStream {
		private final UploadListener listener;
		private long totalLength;
		private long bytesWritten;
		private String fileName;

		public ProgressOutputStream(OutputStream out, UploadListener listener,
				long totalLength, String fileName) {
			super(out);
			this.listener = listener;
			this.totalLength = totalLength;
			this.bytesWritten = 0;
			this.fileName = fileName;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Overridden because FilterOutputStream's default array write forwards one byte at a
			// time; here the whole chunk goes through in one call, followed by one progress
			// callback.
			out.write(b, off, len);
			bytesWritten += len;
			if (listener != null) {
				listener.onProgress(fileName, bytesWritten, totalLength);
			}
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			bytesWritten++;
			if (listener != null) {
				listener.onProgress(fileName, bytesWritten, totalLength);
			}
		}
	}
}
