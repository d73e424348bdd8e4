/*
 * Sends push requests through one store API action, either a text message or a store broadcast,
 * and reports each response to the handler. Both kinds share the action string, so onResult cannot
 * tell them apart. On success it only prints the returned datas object.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息推送接口
 */
public class PushHttpInterface extends HandlerTask implements ResultCallback {
	public PushHttpInterface(Context cx, Handler h, int messageKey) {
		super(cx, h, messageKey);
	}

	/**
	 * 处理推送结果
	 */
	@Override
	public void onResult(String action, Object userData, ApiResult result) {
		Bundle data = new Bundle();
		
		try {
			if (result.isSuccess()) {
				JSONObject json = result.getJson();
				JSONObject datas = null;
		
				// getJSONObject throws if datas is missing; that skips the print, but the code
				// still reaches sendResult below.
				datas = json.getJSONObject("datas");
				
				if ("act=push&op=index" == action) {
					System.out.println(datas.toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		sendResult(data, result);
	}
	
	/**
	 * 发送信息推送
	 * @param message 消息内容
	 */
	public void sendMessage(String message) {
		try {
			StoreApiRequest request = new StoreApiRequest("act=push&op=index", this, null, getData());
			// pushtype selects the kind of push: message here, broadcast in sendBroadcast.
			request.addParam("pushtype", "message");
			request.addParam("message", message);
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 发送信息推送
	 * @param storeId 店铺ID
	 * @param broadcastType 广播类型
	 */
	public void sendBroadcast(String storeId, int broadcastType) {
		try {
			StoreApiRequest request = new StoreApiRequest("act=push&op=index", this, null, getData());
			request.addParam("pushtype", "broadcast");
			request.addParam("storeid", storeId);
			// The broadcast type is sent as decimal text under the key brodcasetype.
			request.addParam("brodcasetype", String.valueOf(broadcastType));
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
