/*
 * Runs one store API call and turns its JSON reply into an ApiResult. Callers add their own
 * parameters and call start(); execute then appends the session and client parameters and posts to
 * the action URL. It checks the result and datas fields, and on result 0 it can cache datas under
 * cacheKey. The constructors differ only in which of timeout, caching and request tag they set.
 */
package app.order.http;

import android.util.Log;

import app.config.AppConfig;
import app.net.ApiResult;
import app.net.HttpRequestThread;
import app.net.ResultCallback;
import app.session.TimedCache;
import app.util.FileLogger;
import app.util.Md5Util;
import app.util.SystemUtil;
import com.obnovia.srv.cntim.preference.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreApiRequest extends HttpRequestThread{

	private String action = "";
	private String storeId = "";
	private String cacheKey = "";
	/**
	 * Only the five-argument constructor changes this 20-second default.
	 */
	private int timeoutMs = 20 * 1000;
	/**
	 * When true, the datas of a successful reply are cached under cacheKey; only the six- and
	 * seven-argument constructors set it.
	 */
	private boolean saveResult = false;	
	private String requestTag="";
	
	public StoreApiRequest(String action, ResultCallback caller, Object userData,String storeId) {
		super(action, caller, userData);
		this.action = action;
		this.storeId = storeId;
	}
	
	public StoreApiRequest(String action, ResultCallback caller, Object userData,String storeId, int timeoutMs) {
		super(action, caller, userData);
		this.action = action;
		this.storeId = storeId;
		this.timeoutMs = timeoutMs;
	}
	
	public StoreApiRequest(String action, ResultCallback caller, Object userData,String storeId, boolean saveResult, String cacheKey) {
		super(action, caller, userData);
		this.action = action;
		this.storeId = storeId;
		this.saveResult = saveResult;
		this.cacheKey = cacheKey;
	}
	public StoreApiRequest(String action, ResultCallback caller, Object userData, String storeId, boolean saveResult, String cacheKey, String requestTag) {
		super(action, caller, userData);
		this.action = action;
		this.storeId = storeId;
		this.saveResult = saveResult;
		this.cacheKey = cacheKey;
		this.requestTag=requestTag;
	}

	@Override
	public ApiResult execute() {
        // The millisecond timestamp makes each request URL different.
        String mUrl = AppConfig.getCntMapiUrl() + "/xxapi/index.php?"+action+ "&t=" + System.currentTimeMillis();
		
		String mUserAgent = "xunxincnt_qqcg/" + SystemUtil.getUserAgent();	
		addParam("member_id", String.valueOf(UserSession.getInstance().getMemberId()));
		addParam("key", UserSession.getInstance().getKey());	
		addParam("store_id", String.valueOf(storeId));
		addParam("client", "android");
		addParam("user_type", "buyer");
		addParam("comchannel_id", "0");
		addParam("platform_type", "2");
		addParam("app_name", "qqcgcnt");
		addParam("localizable", UserSession.getInstance().getLocalizable());
		// verify_time is in seconds, and the token is the MD5 of the fixed prefix followed by that
		// same string, so both must come from one reading of the clock.
		String verifyTime = String.valueOf(System.currentTimeMillis() / 1000);
		String verifyToken = "YOUR_VERIFY_SALT" + verifyTime;
		addParam("verify_token", Md5Util.md5(verifyToken));
		addParam("verify_time", verifyTime);
		ApiResult ar = postWithTimeout(mUrl, mUserAgent, timeoutMs);
		if(ar.isSuccess()){
		  try
		  {
			  JSONObject json = new JSONObject(ar.getResponse());
			  // A reply that lacks result or datas, or holds JSON null there, becomes a parse
			  // error; these early returns carry no request tag.
			  if (json.isNull("result"))
			  {
			    System.out.println("解析参数result失败");
			    return new ApiResult(ApiResult.ResponseError.parse_error, "服务异常" + json.toString());
			  }
				 
			  if (json.isNull("datas"))
			  {
				  System.out.println("解析参数datas失败");
				  return new ApiResult(ApiResult.ResponseError.parse_error, "服务异常" + json.toString());
			  }
			
			  int rs = json.getInt("result");
			  if (rs != 0)
			  {
				  String error = "";
				  if (!json.isNull("error"))
				  {
					  error = json.getString("error");
					  System.out.println(error);
				  }
				  // A non-zero result returns datas, the code and any error text in a new
				  // ApiResult; for code 1000 the message is emptied.
				  ApiResult apiResult = new ApiResult(json.getString("datas"), rs, error);
				  apiResult.setRequestTag(requestTag);
				  if(rs == 1000){
					  apiResult.message = "";
				  }
				  return apiResult;
			  }
			
			  if (!json.isNull("debug")){
				  FileLogger.error(json.getString("debug"));
			  }
			
			  // On result 0 the caller still gets the original ar with the raw response, while the
			  // cache receives only datas.
			  if(saveResult){
				  String datas = json.get("datas").toString();
				  Log.i("GETMYSTORE", datas);
				  // 按 cacheKey 缓存返回的 datas
				  TimedCache.getInstance().putCachedValue(cacheKey, datas);
			  }
			
		  }
		  catch (JSONException e)
		  {
			e.printStackTrace();
			System.out.println("解析包错误参数");
			return new ApiResult(ApiResult.ResponseError.parse_error, ar.getResponse());
		  }
		}
		else{
			System.out.println("接口请求失败");
		}
		ar.setRequestTag(requestTag);
		return ar;
	}

}
