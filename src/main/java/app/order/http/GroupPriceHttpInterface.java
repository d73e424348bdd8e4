/*
 * Syncs the store's group prices page by page through StoreApiRequest and mirrors each page into
 * GroupPriceDao. Each successful page is stored and its version saved, and the next page is
 * requested while hasmore is true. Failed syncs retry from the stored version. Both sending and
 * saving stop once DbManager's generation rises past the value captured when this object was
 * built.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bean.GroupPriceBean;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.session.GoodsCenterManager;
import app.session.AccountManager2;
import app.store.dao.GroupPriceDao;
import app.store.dao.VersionDao;
import app.store.db.DbManager;
import com.obnovia.lib.xxcnt.service.FeatureFlags;
import com.obnovia.srv.cntim.preference.UserSession;

public class GroupPriceHttpInterface extends HandlerTask implements ResultCallback{
	public static final String TAG = "GroupPriceHttpInterface";
	/**
	 * Captured at construction and used as the prefix of the request key.
	 */
	public int memberId = UserSession.getInstance().getMemberId();
	/**
	 * Snapshot checked by requestSync and saveSyncData. A later, higher generation makes this
	 * instance stop sending and storing.
	 */
	private int generation = DbManager.getGeneration();	
	
	public GroupPriceHttpInterface(Context context, Handler handler, int what,
			String data) {
		super(context, handler, what, data);
	}
	
	@Override
	public void onResult(String url, Object requestObj, ApiResult obj) {
		Bundle b = new Bundle();
		try {
			if(obj.isSuccess()) {
				JSONObject objVal = obj.getResponseJson();
				JSONObject mObjVal = objVal.getJSONObject("datas");
				if("act=Sync&op=syncStoreGroupPriceData" == url) {
					String newVersion = objVal.getString("version");
					boolean hasMore = objVal.getBoolean("hasmore");
					// Unlike the balance sync, the version is saved after every page. A failure on
					// page three therefore retries from page two's version.
					boolean isSuccess = saveSyncData(mObjVal, hasMore);
					if(isSuccess) {
						VersionDao.getInstance().saveVersion(getData(), "groupprice", objVal.getString("version"));
						if(hasMore) {
							requestSync(newVersion);
						}
					}
				}
			} else{
				if ("act=Sync&op=syncStoreGroupPriceData" == url
						&& FeatureFlags.checkRateLimit("HTTP_METHOD_GROUP_PRICE_SYNC")) {
					requestSync(VersionDao.getInstance().findVersion(getData(), "groupprice"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendResult(b, obj);
	}
	
	/**
	 * 同步操作
	 */
	public void requestSync(String version) {
		try {
			if (DbManager.getGeneration() > generation) {
				return;
			}
			// Example: memberId 42 gives "42act=Sync&op=syncStoreGroupPriceData".
			String requestKey = memberId + "act=Sync&op=syncStoreGroupPriceData";
			StoreApiRequest request = new StoreApiRequest("act=Sync&op=syncStoreGroupPriceData", this, null,
					getData(), false, requestKey);
			// A null version is sent as the text "null", since String.valueOf returns "null" for
			// null.
			request.addParam("version", String.valueOf(version));
			request.addParam("storeid", String.valueOf(AccountManager2.getInstance()
					.getStoreId()));
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean saveSyncData(JSONObject mObjVal, boolean hasMore) throws JSONException {
		if (DbManager.getGeneration() > generation) {
			return false;
		}

		ArrayList<GroupPriceBean> lstData = new ArrayList<GroupPriceBean>();
		GroupPriceDao mGroupPriceDao = GroupPriceDao.getInstance();
		
		JSONArray dItemsArr = mObjVal.getJSONArray("ditems");
		String[] groupIdList = new String[dItemsArr.length()];
		for (int i = 0; i < dItemsArr.length(); i++) {
			groupIdList[i] = dItemsArr.getString(i);
		}
		mGroupPriceDao.deleteGroupPrices(groupIdList);

		JSONArray dataArr = mObjVal.getJSONArray("citems");
		for (int j = 0; j < dataArr.length(); j++) {
			GroupPriceBean bean = new GroupPriceBean(dataArr.getJSONObject(j));		
			lstData.add(bean);
		}
		mGroupPriceDao.synGroupPrices(lstData);
		// The goods reload runs only after the last page, and only if that page itself had
		// deletions or rows. Changes on earlier pages alone don't trigger it.
		if (hasMore == false) {
			// 同步结束后通知更新商品数据
			if (dItemsArr.length() > 0 || dataArr.length() > 0) {
				GoodsCenterManager.reload();
			}
		}
		return true;
	}
}
