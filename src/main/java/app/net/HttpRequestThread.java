/*
 * Background thread that POSTs to an HTTP endpoint and hands the outcome to a ResultCallback.
 * Subclasses implement execute(), normally through one of the post helpers, and run() calls it up
 * to three times before passing the final ApiResult to the callback, together with the
 * constructor's tag and userData. doPost sends either form fields collected by
 * addParam/addJsonParam or a raw JSON body. It attaches device headers from static fields that
 * init() fills once per process. Responses and failures are logged through FileLogger and mapped
 * to ApiResult statuses, and that status decides whether run() retries.
 */
package app.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import app.net.ApiResult.ResponseError;
import app.util.FileLogger;
import app.util.SystemUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpRequestThread extends Thread {
	/**
	 * 收银员id
	 */
	public static String cashierId = "";
	/**
	 * 设备id
	 */
	public static String deviceId;
	/**
	 * Mac地址
	 */
	public static String macAddress;
	/**
	 * 设备序列号
	 */
	public static String serialNumber;

	/**
	 * appContext
	 */
	private static Context appContext;

	/**
	 * Ordered key/value pairs for the form body; duplicate keys are kept and sent in insertion
	 * order, and the list is ignored when doPost gets a non-empty postBody.
	 */
	private List<Pair<String, String>> params;
	private String tag = new String();
	private ResultCallback callback = null;
	private Object userData = null;

	/**
	 * 版本号
	 */
	public static String versionName;

	/**
	 * Formats the time prefix of lines written to the separate order-sync log; it is an instance
	 * field, so each request thread has its own formatter.
	 */
	SimpleDateFormat dateFormat=new SimpleDateFormat(" MM-dd HH:mm:ss:SSS", Locale.getDefault());

	public HttpRequestThread(String urlTag, ResultCallback resultCallback,
			Object userData) {
		super();
		params = new ArrayList<Pair<String, String>>();
		this.tag = urlTag;
		this.callback = resultCallback;
		this.userData = userData;
	}

	/**
	 * Null values become empty strings, so URLEncoder.encode in doPost never receives null.
	 */
	public void addParam(String key, String value) {
		if (value == null) {
			value = "";
		}
		params.add(new Pair<String, String>(key, value));
	}

	@Override
	public void run() {
		ApiResult apiResult = new ApiResult();
		// Retries only while the status is neither param_error nor succeed. For example,
		// server_error, server_error, succeed makes three calls and reports succeed, while three
		// failures report the third failure.
		for (int i = 0; i < 3; i++) {
			apiResult = execute();
			if (apiResult.status == ResponseError.param_error  || apiResult.status == ResponseError.succeed ) {
				//参数错误或者返回成功时不再重试
				break;
			}
		}
		// The callback runs on this worker thread, not on the UI thread.
		if (this.callback != null) {
			this.callback.onResult(this.tag, this.userData, apiResult);
		}
	}

	public abstract ApiResult execute();

	/**
	 * Stores the object's JSON text as one form value; doPost URL-encodes it like any other param.
	 */
	public void addJsonParam(String param, JSONObject obj) {
		params.add(new Pair<String, String>(param, obj.toString()));
	}


	//初始化
	public static void init(Context context) {
		// Must run before requests are made. Until then appContext is null, so doPost cannot look
		// up the MAC address or device id, and the cashier, serial and version headers are empty
		// or left out.
		appContext = context.getApplicationContext();
		cashierId = SystemUtil.getCashierId(context);
		serialNumber = SystemUtil.getSerial();		//获取SerialNumber
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}



	/**
	 * 20000 ms is used as both the connect and the read timeout.
	 */
	public ApiResult post(String urlString, String userAgent) {
		return doPost(urlString, userAgent, 20000, "");
	}

	public ApiResult postWithTimeout(String urlString, String userAgent,
			int timeout) {
		return doPost(urlString, userAgent, timeout, "");
	}

	public ApiResult postWithBody(String urlString, String userAgent, String postBody) {
		return doPost(urlString, userAgent, 20000, postBody);
	}


	/**
	 * Returns an ApiResult for every outcome instead of throwing. HTTP 200 with a non-empty,
	 * non-HTML body is a success carrying the body. An HTML page, an empty body or any other HTTP
	 * code is server_error, and read failures are read_error. An IOException while connecting or
	 * writing, including a malformed URL, is server_error. Encoding and other exceptions are
	 * param_error, which stops run() from retrying.
	 */
	public ApiResult doPost(String urlString, String userAgent, int timeout,String postBody) {

		long now=System.currentTimeMillis();
		URL url;
		try {
			url = new URL(urlString);
			HttpURLConnection connection;
			connection = (HttpURLConnection) url.openConnection(); // 使用URL连接对象的openConnection()方法，设置URL
			connection.setRequestMethod("POST");// 设置请求方式为"POST"，默认是GET
			connection.setDoOutput(true);// 是否需要输出
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);

			// A non-empty postBody is sent verbatim as JSON; otherwise the params are
			// form-encoded.
			if(!TextUtils.isEmpty(postBody)) {
				connection.setRequestProperty("Content-Type", "application/json");//设置请求体的类型
			}
			else{
				connection.setRequestProperty("Content-Type",	"application/x-www-form-urlencoded");
			}
			connection.setRequestProperty("User-Agent", userAgent);
			StringBuffer headerr=new StringBuffer();
			// The MAC address and device id are looked up lazily and cached in the static fields,
			// so later requests from any thread reuse them; the lookup is skipped while appContext
			// is unset.
			if(TextUtils.isEmpty(HttpRequestThread.macAddress)&&appContext!=null){
				macAddress= SystemUtil.getMacAddress2(appContext);
			}
			connection.setRequestProperty("XX-Mac-Addr", macAddress);
			headerr.append("XX-Mac-Addr:"+macAddress);
			if(TextUtils.isEmpty(HttpRequestThread.deviceId)&&appContext!=null){
				deviceId = SystemUtil.getDeviceId2(appContext);
			}
			connection.setRequestProperty("XX-DeviceId", deviceId);
			headerr.append("XX-DeviceId:"+deviceId);
			connection.setRequestProperty("XX-DeviceName", Build.MODEL);
			headerr.append("XX-DeviceName:"+ Build.MODEL);
			connection.setRequestProperty("XX-CashierId", cashierId);
			headerr.append("XX-CashierId:"+cashierId);
			// Serial and version headers are sent only when non-empty, whereas the other headers
			// are always set.
			if(!TextUtils.isEmpty(HttpRequestThread.serialNumber)){

				connection.setRequestProperty("XX-Serial", serialNumber);
			headerr.append("XX-Serial:"+serialNumber);
			}
			if(!TextUtils.isEmpty(HttpRequestThread.versionName)){
				connection.setRequestProperty("android-version", versionName);
			headerr.append("android-version:"+versionName);
			}
			String content;
			if(TextUtils.isEmpty(postBody)) {
				StringBuffer sb = new StringBuffer();

				// Builds key=value pairs joined by '&', with each side UTF-8 URL-encoded; for
				// example ("a","x y") and ("b","") give "a=x+y&b=".
				for (int i = 0; i < params.size(); i++) {
					if (i > 0) {
						sb.append("&");
					}
					sb.append(URLEncoder.encode(params.get(i).first, "UTF-8"));
					sb.append("=");
					sb.append(URLEncoder.encode(params.get(i).second, "UTF-8"));
				}

				content = sb.toString();
			} else {
				content = postBody;
			}

			FileLogger.logWithLevel(tag+now+" request:"+url+", header:"+headerr.toString()+", post data:"+content,1);

				// The body is written before getResponseCode(), which then waits for the server's
				// status; getBytes() here uses the platform default charset.
				OutputStream os = connection.getOutputStream();
				os.write(content.getBytes());
				os.flush();
				os.close();

			int responseCode=connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {// ok!
				InputStream in = null;
				try{
				in = connection.getInputStream(); // 获得InputStream流

					BufferedReader br = new BufferedReader(
							new InputStreamReader(in, "UTF-8"));
					StringBuilder sb = new StringBuilder();
					String s;
					// readLine drops line terminators, so a multi-line body is joined into one
					// line.
					while ((s = br.readLine()) != null) {
						sb.append(s);
					}

					br.close();
					in.close();


					connection.disconnect();// 关闭连接

					FileLogger.logWithLevel(tag+now+" response:"+sb.toString(),1);
					// A body starting with an HTML doctype is treated as a server error page
					// rather than API data.
					if(sb.toString().startsWith("<!DOCTYPE")){
						return new ApiResult( ResponseError.server_error,sb.toString());
					}else if(sb.toString().length()>0){
						return new ApiResult(sb.toString());
					}else{
						FileLogger.logWithLevel(tag+now+" 读取数据错误:返回数据为空",2);
						return new ApiResult(ResponseError.server_error,"服务错误,请稍后重试");
					}

			}catch(ParseException e){
				// Errors while reading the body map to read_error, which run() retries; requests
				// to the order-sync URL also get a line in the separate order-sync log file.
				e.printStackTrace();

					if(urlString.contains("act=order&op=syncdata")){
						FileLogger.writeToFile("订单同步日志" ,dateFormat.format(System.currentTimeMillis())+" 读取数据错误ParseException"+e.toString());
					}
					FileLogger.logWithLevel(tag+now+ " 读取数据错误ParseException"+e.toString(),2);

				return new ApiResult(ResponseError.read_error, "读取网络数据错误.");
			}catch(Exception e){
					if(urlString.contains("act=order&op=syncdata")){
						FileLogger.writeToFile("订单同步日志" ,dateFormat.format(System.currentTimeMillis())+" 读取数据错误Exception"+e.toString());
					}
					FileLogger.logWithLevel(tag+now+ " 读取数据错误Exception"+e.toString(),2);
					e.printStackTrace();
					return new ApiResult(ResponseError.read_error, "读取网络数据错误");
			}catch(Throwable e){

					if(urlString.contains("act=order&op=syncdata")){
						FileLogger.writeToFile("订单同步日志" ,dateFormat.format(System.currentTimeMillis())+" 读取数据错误Throwable"+e.toString());
					}
					FileLogger.logWithLevel(tag+now+ " 读取数据错误Throwable"+e.toString(),2);
					e.printStackTrace();
					return new ApiResult(ResponseError.read_error, "读取网络数据错误");
			}finally{
				// Runs after each return above, so the stream is closed even when reading fails
				// partway.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// Any status other than 200, including other 2xx codes, is reported as server_error
			// with the code in the message.
			if(urlString.contains("act=order&op=syncdata")){
				FileLogger.writeToFile("订单同步日志" ,dateFormat.format(System.currentTimeMillis())+tag+now+ String.format(" 接口请求失败,responseCode:%d", responseCode));
			}
			FileLogger.logWithLevel(tag+now+ String.format(" 接口请求失败,responseCode:%d", responseCode),2);
			return new ApiResult(ResponseError.server_error,
					String.format("接口请求失败,错误号:%d，可能原因:网络异常。",
							responseCode));
		}



		} catch (UnsupportedEncodingException e) {
			if(urlString.contains("act=order&op=syncdata")){
				FileLogger.writeToFile("订单同步日志" ,dateFormat.format(System.currentTimeMillis())+" "+tag+now+ " 参数错误 UnsupportedEncodingException "+e.toString());
			}
			FileLogger.logWithLevel(tag+now+ " 参数错误 UnsupportedEncodingException "+e.toString(),2);
			return new ApiResult(ResponseError.param_error, "参数错误");
		} catch (ParseException e) {
			if(urlString.contains("act=order&op=syncdata")){
				FileLogger.writeToFile("订单同步日志" ,dateFormat.format(System.currentTimeMillis())+" "+tag+now+ " 参数错误 ParseException "+e.toString());
			}
			FileLogger.logWithLevel(tag+now+ " 参数错误 ParseException "+e.toString(),2);
			return new ApiResult(ResponseError.param_error, "参数错误");
		} catch (IOException e) {
			// Covers connect failures, timeouts and a malformed URL; it maps to server_error so
			// run() retries, unlike the param_error branches around it.
			if(urlString.contains("act=order&op=syncdata")){
				FileLogger.writeToFile("订单同步日志" ,dateFormat.format(System.currentTimeMillis())+" "+tag+now+ " 参数错误 IOException "+e.toString());
			}
			FileLogger.logWithLevel(tag+now+ " 参数错误 IOException "+e.toString(),2);
			return new ApiResult(ResponseError.server_error, "网络异常,请稍后重试");

		} catch (Exception e) {
			if(urlString.contains("act=order&op=syncdata")){
				FileLogger.writeToFile("订单同步日志" ,dateFormat.format(System.currentTimeMillis())+" "+tag+now+ " 参数错误 Exception "+e.toString());
			}
			FileLogger.logWithLevel(tag+now+ " 参数错误 Exception "+e.toString(),2);
			return new ApiResult(ResponseError.param_error, "参数错误");
		}
	}

	/**
	 * Returns "" when the key is missing or holds JSON null; otherwise returns the value from
	 * getString.
	 */
	public static final String getStringOrEmpty(JSONObject obj, String name)
			throws JSONException {
		String ret = "";
		if (obj.isNull(name)) {
			return ret;
		} else {
			ret = obj.getString(name);
		}
		return ret;
	}
}
