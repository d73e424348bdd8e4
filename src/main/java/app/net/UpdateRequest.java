/*
 * Update check that posts to the route URL with the tag appended as the query string, and accepts
 * the reply only when it is JSON containing a non-null "update" field.
 */
package app.net;

import app.net.ApiResult.ResponseError;
import app.util.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新
 */
public class UpdateRequest extends HttpRequestThread {
    private static final String routeUrl = "http://route.service.example/gps.php?";
    private String query="";
    public UpdateRequest(String urlTag, ResultCallback resultCallback, Object userData) {
        super(urlTag, resultCallback, userData);
        query = urlTag;
    }

    @Override
    public ApiResult execute() {
        // Uses the default 20000 ms timeouts and sends no form fields unless addParam was called.
        ApiResult result = this.post(routeUrl + query,
                SystemUtil.getUserAgent());
        if (result.isSuccess()) {
            try {
                JSONObject obj = new JSONObject(result.getContent());
                // A missing or null "update" and unparsable JSON both become parse_error, which
                // run() in HttpRequestThread retries like any non-success status.
                if (obj.isNull("update")) {
                    System.out.println("解析参数update失败");
                    result = new ApiResult(ResponseError.parse_error,
                            "服务异常" + obj.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                System.out.println("解析包错误参数");
                result = new ApiResult(ResponseError.parse_error, result.getContent());
            }
        } else {
            System.out.println("接口请求失败");
        }
        return result;
    }
}
