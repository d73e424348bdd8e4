/*
 * Fetches credit type items from the store API and replaces the local table with them. requestSync
 * sends the sync action with a version, and the response comes back to onResult because this
 * object is the callback. On success, the entries under datas.citems are parsed and written
 * through CreditsTypeDao. Whatever the outcome, the result is passed on through sendResult with an
 * empty Bundle.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.bean.NoticeCategory;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.store.dao.CreditsTypeDao;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步 creditstype 数据
 */
public class CreditTypeHttpInterface extends HandlerTask implements ResultCallback {
	public CreditTypeHttpInterface(Context cx, Handler h, int messageKey, String data) {
		super(cx, h, messageKey,data);
	}

	/**
	 * 处理同步结果
	 */
	@Override
	public void onResult(String action, Object userData, ApiResult result) {
		Bundle data = new Bundle();
		
		try {
			if (result.isSuccess()) {
				JSONObject json = result.getJson();
				JSONObject datas = null;
		
				datas = json.getJSONObject("datas");
				
				if ("act=creditstype&op=syncdata" == action) {
					saveCreditItems(datas);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Parse and save errors are caught above, so this still runs and the handler hears about
		// failed requests too.
		sendResult(data, result);
	}
	
	/**
	 * 同步 creditstype 数据
	 * @param version 版本号
	 */
	public void requestSync(int version) {
		try {
			StoreApiRequest request = new StoreApiRequest("act=creditstype&op=syncdata", this, null, getData(), false, null);
			request.addParam("version", String.valueOf(version));
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析并保存到本地
	 * @param datas
	 */
	private void saveCreditItems(JSONObject datas) {
		ArrayList<NoticeCategory> items = new ArrayList<NoticeCategory>();
		
		try {
			JSONArray temp = datas.getJSONArray("citems");
			
			for (int i = 0; i < temp.length(); i++) {
				JSONObject data = temp.getJSONObject(i);
				NoticeCategory item = new NoticeCategory(data);
				items.add(item);
			}
			
			CreditsTypeDao dao = CreditsTypeDao.getInstance();
			// The table is cleared only after every entry has parsed; a malformed entry throws
			// before this point and leaves the old rows as they were.
			dao.clearTable(getData());
			dao.insertCreditsTypes(getData(), items);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
