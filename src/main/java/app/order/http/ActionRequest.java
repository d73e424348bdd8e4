/*
 * Runs one HTTP POST to a caller-supplied address on the thread that HttpRequestThread provides,
 * and hands back its ApiResult. The constructors only record the path and options. execute posts
 * with the configured timeout, checks that a successful body parses as JSON, and then sets the
 * result's message before returning it.
 */
package app.order.http;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiResult;
import app.net.ApiResult.ResponseError;
import app.net.HttpRequestThread;
import app.net.ResultCallback;
import app.util.SystemUtil;

public class ActionRequest extends HttpRequestThread {


	private String path = "";  
	private String actionName = "";  
	private String extraData="";
	/**
	 * Request timeout in milliseconds. It is 20 seconds unless the five-argument constructor
	 * passes another value.
	 */
	private int timeout = 20 * 1000;
	private static final String EMPTY="";
	private boolean flag=false;
	/**
	 * Becomes the message of each result that reaches the end of execute, so it stays empty unless
	 * the seven-argument constructor sets it.
	 */
	private String defaultMessage= "";

	public ActionRequest(String path, ResultCallback callback, Object userData,String actionName,boolean flag,String extraData) {
		super(path, callback, userData);
		this.path = path;
		this.actionName = actionName;
		this.flag = flag;
		this.extraData=extraData;
	}


	public ActionRequest(String path, ResultCallback callback, Object userData,String actionName,boolean flag,String extraData,String defaultMessage) {
		super(path, callback, userData);
		this.path = path;
		this.actionName = actionName;
		this.flag = flag;
		this.extraData=extraData;
		this.defaultMessage=defaultMessage;
	}

	public ActionRequest(String path, ResultCallback callback, Object userData,String actionName,int timeout) {
		super(path, callback, userData);
		this.path = path;
		this.actionName = actionName;
		this.timeout = timeout;
	}

	public ActionRequest(String path, ResultCallback callback, Object userData,String actionName) {
		super(path, callback, userData);
		this.path = path;
		this.actionName = actionName;
	}

	@Override	
	public ApiResult execute() {
		String url = EMPTY + this.path;

		

		// The user agent is a fixed prefix followed by SystemUtil's user agent string.
		String useragent = "xunxinbiz_qqcg/" + SystemUtil.getUserAgent();
		
		ApiResult result = this.postWithTimeout(url,useragent,this.timeout);

		// Only successful responses are checked. The parsed object is thrown away, because the
		// test is just whether construction throws.
		if (result.isSuccess()) {
			try {
				// 校验返回数据是否为合法JSON
				new JSONObject(result.getRawBody());
				
			} catch (JSONException ex) {
				// 解析包错误
				ex.printStackTrace();
				System.out.println("解析包错误参数");
				// A body that is not JSON comes back as parse_error carrying the raw text, and it
				// skips the defaultMessage step below.
				return new ApiResult(ResponseError.parse_error, result.getRawBody());
			}
		}else{
			System.out.println("接口请求失败");
		}
		// Runs for both successful and failed results, setting their message to defaultMessage.
		result.setMessage(defaultMessage);
		return result;
	}

	
}
