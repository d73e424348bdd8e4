/*
 * Keeps the local balance table in step with the server by paging through syncdata responses. Each
 * page's deleted ids are removed and its changed rows inserted through BalanceDao, and syncBalance
 * runs again with the returned version while hasmore is true. The version is saved to VersionDao
 * only after the last page, so a retry starts from the version of the last finished sync. A
 * generation captured at construction stops both onResult and syncBalance once DbManager reports a
 * newer one. A failed sync is retried from the stored version when FeatureFlags.checkRateLimit
 * allows it.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.store.dao.BalanceDao;
import app.store.dao.VersionDao;
import app.store.db.DbManager;
import app.bean.BalanceBean;
import com.obnovia.lib.xxcnt.service.FeatureFlags;
import com.obnovia.srv.cntim.preference.UserSession;

public class BalanceHttpInterface extends HandlerTask implements ResultCallback {

	public static final String TAG = "BalanceHttpInterface";
	
	/**
	 * DbManager generation at construction. A larger current value means the database was
	 * replaced, so later results are dropped.
	 */
	private int generation;
	
	public BalanceHttpInterface(Context context, Handler handler,
			int msgWhat, String data) {
		super(context, handler, msgWhat, data);
		generation = DbManager.getGeneration();
	}

	@Override
	public void onResult(String url, Object object, ApiResult result) {
		// 数据库已升级或删除时不再处理结果
		if (DbManager.getGeneration() > generation) {
			// Returns before sendResult, so the Handler gets no message for a stale response.
			return;
		}
		Bundle dataBundle = new Bundle();
		try {
			if (result.isSuccess()) {
				if ("act=balance&op=syncdata" == url) {// 同步结余数据
					JSONObject dataObject = result.getJsonObject();
					JSONObject balance = dataObject.getJSONObject("datas");
					if (saveBalanceData(balance)) {
						// While hasmore is true, this version is sent as the next page's start.
						// The result of every page still goes to the Handler below.
						final String version = dataObject.getString("version");
						final boolean hasmore = dataObject.getBoolean("hasmore");
						if (hasmore) {
							syncBalance(getData(), version);
						} else {
							VersionDao.getInstance().saveVersion(getData(),
									"balance", dataObject.getString("version")); // 无更多数据时，保存版本号
						}
					}else{
						Log.v(TAG, "插入数据库失败");
					}
				}
			} else {
				if ("act=balance&op=syncdata" == url) {
					// The rate-limit key bounds how often a failed sync is retried. When it
					// refuses, the failure is only passed to the Handler.
					if (FeatureFlags.checkRateLimit("HTTP_METHOD_SYNCBANLANCE")) {
						String version = VersionDao.getInstance().findVersion(getData(), "balance");
						syncBalance(getData(), version);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		sendResult(dataBundle, result);
	}
	
	public void queryBalanceStore(){
		try {
			StoreApiRequest httpReq = new StoreApiRequest("act=balance&op=balanceStore",
					this, null, getData());
			httpReq.addParam("memberid", String.valueOf(UserSession.getInstance().getMemberId()));
			httpReq.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * store_id is sent as storeid, while the request's data is always getData(). The follow-up
	 * calls in onResult pass getData() for both.
	 */
	public void syncBalance(String store_id, String version){
		try {
			if (DbManager.getGeneration() > generation) {
				return;
			}
			StoreApiRequest httpReq = new StoreApiRequest("act=balance&op=syncdata",
					this, null, getData());
			httpReq.addParam("version", version);
			httpReq.addParam("storeid", store_id);
			httpReq.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Deletes run before inserts, so a row listed in both ditems and citems ends up present.
	 * Returns true once both DAO calls finish. A missing ditems or citems key throws a
	 * JSONException into onResult's catch, which skips both the next page and the version save.
	 */
	private boolean saveBalanceData(JSONObject detailItem) throws JSONException {
		BalanceDao balanceDao = BalanceDao.getInstance();
		JSONArray ditemId = detailItem.getJSONArray("ditems");
		String[] deleteBatch = new String[ditemId.length()];
		for (int i = 0; i < ditemId.length(); i++) {
			deleteBatch[i] = ditemId.getString(i);
		}
		balanceDao.deleteBalances(getData(), deleteBatch);

		ArrayList<BalanceBean> categorys = new ArrayList<BalanceBean>();
		JSONArray citems = detailItem.getJSONArray("citems");

		for (int j = 0; j < citems.length(); j++) {
			JSONObject temp = citems.getJSONObject(j);
			BalanceBean balanceBean = new BalanceBean(temp);
			categorys.add(balanceBean);
		}
		balanceDao.insertBalances(getData(), categorys);
		return true;
	}
}
