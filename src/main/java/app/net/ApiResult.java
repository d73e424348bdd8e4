package app.net;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to one request: the transport status, the server's result code and error text, and
 * the body as it came. It travels in a Bundle under "result", so it keeps the body as text.
 */
public class ApiResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum ResponseError {
        succeed, cancel, net_error, param_error, parse_error, read_error, server_error
    }

    public ResponseError status = ResponseError.succeed;
    /** The server's "result" code; 0 means done. */
    public int code = 0;
    public String message = "";
    private String body = "";
    private String requestTag = "";
    private String extra = "";

    public ApiResult() {
    }

    /** A body the server sent back. */
    public ApiResult(String body) {
        this.body = body;
    }

    /** A request that failed before the server answered. */
    public ApiResult(ResponseError status, String message) {
        this.status = status;
        this.message = message;
    }

    /** An answer whose result code is not 0. */
    public ApiResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** An answer whose result code is not 0, with the "datas" it carried. */
    public ApiResult(String datas, int code, String message) {
        this.body = datas;
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return status == ResponseError.succeed && code == 0;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    public String getRawBody() {
        return body;
    }

    public String getResponse() {
        return body;
    }

    /** The body as a JSON object, or null when it is not one. */
    public JSONObject getJson() {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return null;
        } catch (NullPointerException e) {
            return null;
        }
    }

    public String getRequestTag() {
        return requestTag;
    }

    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
    public String getDesc() {
        return message;
    }

    public String getError() {
        return message;
    }

    public String getErrorMessage() {
        return message;
    }

    public int getErrorCode() {
        return code;
    }

    public int getErrCode() {
        return code;
    }

    public boolean hasError() {
        return !isSuccess();
    }

    public void setError(ResponseError status, String message) {
        this.status = status;
        this.message = message;
    }

    public String getContent() {
        return body;
    }

    public JSONObject getJsonObject() {
        return getJson();
    }

    public JSONObject getJsonData() {
        return getJson();
    }

    public JSONObject getJsonResult() {
        return getJson();
    }

    public JSONObject getResponseJson() {
        return getJson();
    }

    public JSONObject getData() {
        return getJson();
    }

    public String getTag() {
        return requestTag;
    }
}
