/*
 * Reports store data errors to the server. Every report uses the same storeerror adderror
 * operation, with a JSON object serialized into the storeerror parameter. The fields differ by
 * kind: business-status errors carry store, member, a type code and content; location errors carry
 * addresses and coordinates; staff errors carry contact details and parent and child ids.
 * Responses reach the Handler unchanged, with an empty Bundle.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import org.json.JSONObject;

import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.session.AccountManager2;
import com.obnovia.srv.cntim.preference.UserSession;

public class StoreErrorHttpInterface extends HandlerTask implements ResultCallback {

	public StoreErrorHttpInterface(Context context, Handler handler,
			int msgWhat, String data) {
		super(context, handler, msgWhat, data);
	}

	@Override
	public void onResult(String url, Object object, ApiResult result) {
		Bundle bundle = new Bundle();
		sendResult(bundle, result);
	}
	
	/**
	 * 上传经营状况错误
	 */
	public void addStoreError(int type) {
		// Delegates with empty content, so both entry points send the same set of fields.
		addStoreErrorWithContent(type, "");
	}
	
	public void addStoreErrorWithContent(int type, String content) {
		try {
			StoreApiRequest httpReq = new StoreApiRequest("act=storeerror&op=adderror", this, null, getData());
			JSONObject json = new JSONObject();
			// store_id in the JSON is the data string. The store name and member details are read
			// from the account and session at call time.
			json.put("store_id", getData());
			json.put("store_name", AccountManager2.getInstance().getStoreName());
			json.put("member_id", UserSession.getInstance().getMemberId());
			json.put("member_name", UserSession.getInstance().getMemberName());
			json.put("type", type);
			json.put("content", content);
			httpReq.addParam("storeerror", json.toString());
			httpReq.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 提交地址错误
	 */
	public void addLocationError(int id, String address, String formatted_address, double longitude, double latitude) {
		try {
			StoreApiRequest httpReq = new StoreApiRequest("act=storeerror&op=adderror", this, null, getData());
			JSONObject json = new JSONObject();
			// No type, store or member fields are added here. formatted_address is sent under the
			// key position.
			json.put("id", id);
			json.put("address", address);
			json.put("position", formatted_address);
			json.put("longitude", longitude);
			json.put("latitude", latitude);
			
			httpReq.addParam("storeerror", json.toString());
			httpReq.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 提交员工错误
	 */
	public void addStaffError(int type, String store_tel, String store_man, int change_id, int store_id, String store_name) {
		try {
			StoreApiRequest httpReq = new StoreApiRequest("act=storeerror&op=adderror", this, null, getData());
			JSONObject json = new JSONObject();
			// store_id again comes from getData(). The store_id argument is sent as child_id, and
			// change_id as parent_id.
			json.put("store_id", getData());
			json.put("store_name", store_name);
			json.put("member_id", UserSession.getInstance().getMemberId());
			json.put("member_name", UserSession.getInstance().getMemberName());
			json.put("type", type);
			json.put("store_tel", store_tel);
			json.put("store_man", store_man);
			json.put("parent_id", change_id);
			json.put("child_id", store_id);
			
			httpReq.addParam("storeerror", json.toString());
			httpReq.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
