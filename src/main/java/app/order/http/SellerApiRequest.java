/*
 * Posts a JSON body to the seller API under AppConfig's base URL and turns the response envelope
 * into an ApiResult. execute fills in session and client fields and sends the body with the
 * timeout. It then requires result and datas in the reply. Missing either, or a body that is not
 * JSON, yields parse_error. A nonzero result code yields an error result carrying the server's
 * error text.
 */
package app.order.http;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.AppConfig;
import app.net.ApiResult;
import app.net.ApiResult.ResponseError;
import app.net.HttpRequestThread;
import app.net.ResultCallback;
import app.util.FileLogger;
import app.util.SystemUtil;
import com.obnovia.srv.cntim.preference.UserSession;

public class SellerApiRequest extends HttpRequestThread {


	private String path = new String();  
	private Context context = null;
	private JSONObject jsonParams;
	/**
	 * Timeout in milliseconds. It is 20 seconds unless the four-argument int constructor overrides
	 * it.
	 */
	private int timeout = 20 * 1000; 

	public SellerApiRequest(String path, ResultCallback callback, Object userData,int timeout) {
		super(path, callback, userData);
		this.path = path;
		this.timeout =timeout;
	}

	public SellerApiRequest(String path, ResultCallback callback, Object userData) {
		super(path, callback, userData);
		this.path = path;
	}
	
	/**
	 * execute writes into jsonParams, and uses an empty one when none was given. This is the
	 * only constructor that sets it.
	 */
	public SellerApiRequest(String path, ResultCallback callback, Object userData,JSONObject jsonParams) {
		super(path, callback, userData);
		this.path = path;
		this.jsonParams = jsonParams;
	}

	@Override	
	public ApiResult execute() {
		// A millisecond timestamp is added as t, so path "act=a&op=b" becomes
		// ".../xxapi/index.php?act=a&op=b&t=" followed by the current time, which differs per
		// call.
		String url = AppConfig.getCntMapiUrl() + "/xxapi/index.php?" + this.path +"&t="+System.currentTimeMillis();
		String useragent = "xunxinbiz_qqcg/" + SystemUtil.getUserAgent();
		if (jsonParams == null) {
			jsonParams = new JSONObject();
		}
		

		try {
			jsonParams.put("user_type", "seller");
			// store_id takes its value from the session's getMemberId(), sent as text.
			jsonParams.put("store_id",String.valueOf(UserSession.getInstance().getMemberId()));
	
			jsonParams.put("key",UserSession.getInstance().getKey());
            jsonParams.put("client", "cashier");
			//验证参数
			jsonParams.put("comchannel_id","0");
			jsonParams.put("app_name", "qqcgcnt");
			jsonParams.put("platform_type", "2");
			jsonParams.put("localizable", UserSession.getInstance().isLocalizable());
		} catch (JSONException e1) {
			// A JSONException here is only printed, and the request still goes out with whatever
			// fields were set before it.
			e1.printStackTrace();
		}
		
		ApiResult result = this.doPost(url,useragent,this.timeout,jsonParams.toString());

		if (result.isSuccess()) {
			try {
				// 解析结果数据
				JSONObject resultData = new JSONObject(result.getRawBody());
				// isNull is true for both a missing key and an explicit JSON null, so either one
				// fails the envelope check.
				if (resultData.isNull("result")) {
					// 解析参数失败
					System.out.println("解析参数result失败");
					return new ApiResult(ResponseError.parse_error, "服务异常" + resultData.toString());
				}
				if (resultData.isNull("datas")) {
					// 解析参数失败
					System.out.println("解析参数datas失败");
					return new ApiResult(ResponseError.parse_error, "服务异常" +  resultData.toString());
				}

				int resultCode = resultData.getInt("result");
				// A code of 0 counts as success. Any debug text goes to FileLogger.error, and the
				// original transport result is returned.
				if (resultCode == 0) { 
					if (!resultData.isNull("debug")) {
						FileLogger.error(resultData.getString("debug"));
					}
				}else{
					String apiError = "";
					if (!resultData.isNull("error")) {
						apiError = resultData.getString("error");
					}
					// A nonzero code becomes the returned ApiResult. For example, result 3 with no
					// error key gives code 3 with empty error text.
					return new ApiResult(resultCode, apiError);
				}

			} catch (JSONException ex) {
				// 解析包错误
				ex.printStackTrace();
				System.out.println("解析包错误参数");
				return new ApiResult(ResponseError.parse_error, result.getRawBody());
			}
		}
		// Failed transport results pass through unchanged, without the envelope checks.
		return result;
	}

	
	
	
}
