/*
 * Requests a page of delivery orders from the store API for the signed-in member and passes the
 * raw result back to the handler unchanged, with an empty Bundle.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;

import com.obnovia.srv.cntim.preference.UserSession;

/**
 * 配送单接口
 */
public class DistributionHttpInterface extends HandlerTask implements ResultCallback {
	public DistributionHttpInterface(Context cx, Handler h, int messageKey, String data) {
		super(cx, h, messageKey,data);
	}

	/**
	 * 处理请求结果
	 */
	@Override
	public void onResult(String action, Object userData, ApiResult result) {
		sendResult(new Bundle(), result);
	}
	
	/**
	 * 拉取线上消费的配送单
	 * @param start 起始位置
	 * @param status 配送状态
	 */
	public void requestDistribution(int start, int status) {
		try {
			StoreApiRequest request = new StoreApiRequest("act=distribution&op=getdata", this, null, getData());
			request.addParam("start", String.valueOf(start));
			request.addParam("status", String.valueOf(status));
			// The member name is read from the session at call time, so each request goes out
			// under whoever is signed in then.
			request.addParam("member_name", UserSession.getInstance().getMemberName());
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
