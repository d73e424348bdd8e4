/*
 * Posts one member API action to the server and turns the JSON reply into an ApiResult. execute
 * adds the session's store, key and client identity parameters to those the caller set, then posts
 * with the configured timeout. It then checks the reply's result code. A code of 0 keeps the
 * original successful result and can cache its datas. Any other code becomes a result carrying
 * datas, that code and the error text.
 */
package app.order.http;

import android.util.Log;

import app.config.AppConfig;
import app.net.ApiResult;
import app.net.HttpRequestThread;
import app.net.ResultCallback;
import app.session.TimedCache;
import app.util.FileLogger;
import app.util.SystemUtil;

import com.obnovia.srv.cntim.preference.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberHttpRequest extends HttpRequestThread {
    private String action = "";
    private String storeId = "";
    private String cacheKey = "";
    /**
     * Default for the constructors that take no timeout; the int constructor overrides it.
     */
    private int timeout = 20000;
    /**
     * When true, execute stores the datas of a result-0 reply in TimedCache under cacheKey.
     */
    private boolean cacheResult = false;
    /**
     * Attached to the returned result on the normal and error-code paths, but not to parse errors.
     */
    private String extra = "";
	public MemberHttpRequest(String action, ResultCallback callback,
			Object userData, String storeId) {
		super(action, callback, userData);
		this.action = action;
		this.storeId = storeId;
	}
	public MemberHttpRequest(String action, ResultCallback callback,
			Object userData, String storeId,boolean cacheResult,String cacheKey) {
		super(action, callback, userData);
		this.action = action;
		this.storeId = storeId;
		this.cacheResult = cacheResult;
		this.cacheKey = cacheKey;
	}
	public MemberHttpRequest(String action, ResultCallback callback,
			Object userData, String storeId,int timeout) {
		super(action, callback, userData);
		this.action = action;
		this.storeId = storeId;
		this.timeout = timeout;
	}
	
	public MemberHttpRequest(String action, ResultCallback callback,
			Object userData, String storeId,boolean cacheResult,String cacheKey,String extra) {
		super(action, callback, userData);
		this.action = action;
		this.storeId = storeId;
        this.cacheResult = cacheResult;
        this.cacheKey = cacheKey;
		this.extra = extra;
	}
	@Override
	public ApiResult execute() {

		// 商家接口使用xxapi
		String url = AppConfig.getCntMapiUrl() +"/xxapi/index.php?" + this.action+"&t="+System.currentTimeMillis();
		String userAgent = "xunxinbiz_qqcg/" + SystemUtil.getUserAgent();
		addParam("user_type", "seller");
		// store_id comes from the session, not from the storeId passed to the constructor.
		addParam("store_id", String.valueOf(UserSession.getSession().getStoreId()));
		addParam("key",UserSession.getSession().getKey());
		addParam("client", "cashier");
		addParam("comchannel_id", "0");
		addParam("platform_type", "2");
		addParam("app_name", "qqcgcnt");
		addParam("localizable", UserSession.getSession().getLocalizable());
		ApiResult ret = postWithTimeout(url, userAgent,timeout);

		 if (ret.isSuccess()) {
	            try {
	                JSONObject obj = new JSONObject(ret.getBody());
	                // A reply missing result or datas is reported as parse_error, with the whole
	                // JSON in the message.
	                if (obj.isNull("result")) {
	                    System.out.println("解析参数result失败");
	                    return new ApiResult(ApiResult.ResponseError.parse_error,"服务异常"+obj.toString());
	                } else if(obj.isNull("datas")){
	                	System.out.println("解析参数datas失败");
	                    return new ApiResult(ApiResult.ResponseError.parse_error,"服务异常"+obj.toString());
	                }else {
	                    int result = obj.getInt("result");
	                    if (result == 0) {
	                    	if(!obj.isNull("debug")){
	                    		FileLogger.error(obj.getString("debug"));
	                    	}
	                    	// datas is cached as text, so an object or array is stored in its JSON
	                    	// form.
	                    	if(cacheResult){
		                    	String text = obj.get("datas").toString();
		                    	Log.i("GETMYSTORE", text);
		                    	TimedCache.getInstance().putCachedValue(
									cacheKey, text);
	                    	}
	                    	System.gc();
	                    }else{
	                    	String error = "";
	                    	if(!obj.isNull("error")){
	                    		error = obj.getString("error");
	                    		System.out.println(error);
	                    	}
	                    	ApiResult result2 = new ApiResult(obj.getString("datas"),result,error);
							result2.setExtra(extra);
	                    	return result2;
	                    }
	                    
	                }
	            } catch (JSONException e) {
	            	e.printStackTrace();
	            	System.out.println("解析包错误参数");
	                // Malformed JSON falls back to parse_error carrying the raw body.
	                return new ApiResult(ApiResult.ResponseError.parse_error,ret.getBody());
	            }
	        } else {
	        	System.out.println("接口请求失败");
	        }
		 ret.setExtra(extra);
        return ret;
	}
}
