/*
 * Fetches the advertisement list from the store API and replaces the local copy, guarded by the
 * database generation read when the object is built. requestSync and onResult both compare that
 * generation with DbManager.getGeneration(), so a request or reply that outlives a database switch
 * is dropped. On success the list is saved; on failure it may resend, then a sync-over broadcast
 * and sendResult follow.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bean.AdvertiseBean;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.session.StoreBroadcaster;
import app.store.dao.AdvertiseDao;
import app.store.db.DbManager;
import com.obnovia.lib.xxcnt.service.FeatureFlags;

/**
 * 广告消息同步
 * 
 */
public class AdvertiseSync extends HandlerTask implements ResultCallback {

	/**
	 * Read once at construction; e.g. captured 3 while DbManager now reports 4 means every later
	 * request and reply of this object is ignored.
	 */
	private int generation = DbManager.getGeneration();

	public AdvertiseSync(Context context, Handler handler, int what,String data) {
		super(context, handler, what, data);

	}

	@Override
	public void onResult(String url, Object userData, ApiResult result) {

		int currentGeneration = DbManager.getGeneration();
		// This early return also skips the broadcast and sendResult, so the handler gets no
		// message for a stale reply.
		if(currentGeneration > generation) {
			// 数据库已切换，丢弃旧的结果
			return;
		}

		Bundle data = new Bundle();
		
		try {
			if (result.isSuccess()) {
				JSONObject object = result.getJsonObject();
				// A reply without a datas array throws here and is caught below, so nothing is
				// saved but the broadcast and sendResult still run.
				JSONArray datas = object.getJSONArray("datas");
				if ("act=advertise&op=syncdata" == url) {
					// 保存到本地数据库
					saveAdvertises(datas);

				}
			}else{
				if ("act=advertise&op=syncdata" == url) {
					// Each retry's reply comes back through onResult, so retries repeat only while
					// checkRateLimit allows; otherwise the failure is only reported through
					// sendResult.
					if (FeatureFlags.checkRateLimit("HTTP_METHOD_ADVERTISE_SYNCDATA")) {
						requestSync();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sent after success, failure or a caught exception alike, so listeners learn that a sync
		// ended but not whether it succeeded.
		StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.syncadvertiseover", getData());

		this.sendResult(data, result);

	}

	/**
	 * 同步数据
	 */
	public void requestSync() {
		try {
			if(DbManager.getGeneration() > generation) {
				// 数据库已切换，不再同步
				return;
			}

			StoreApiRequest request = new StoreApiRequest("act=advertise&op=syncdata", this, null, getData());
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One element that fails to parse aborts the loop before replaceAdvertises is called, so the
	 * DAO gets the whole list or nothing; a null array does nothing.
	 */
	private void saveAdvertises(JSONArray array) {
		if (array != null) {
			try {
				ArrayList<AdvertiseBean> acbs = new ArrayList<AdvertiseBean>();
				AdvertiseDao dao = AdvertiseDao.getInstance();
				for (int i = 0; i < array.length(); i++) {
					JSONObject ja = array.getJSONObject(i);
					AdvertiseBean gb = new AdvertiseBean(ja);
					acbs.add(gb);
				}
				dao.replaceAdvertises(getData(),acbs);
			} catch (JSONException e) {
				System.out.println("同步广告返回数据错误！");
				e.printStackTrace();
			}
		}
	}

}
