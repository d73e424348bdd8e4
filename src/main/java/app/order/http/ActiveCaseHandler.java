/*
 * Keeps the local active records and their goods in step with the server. requestActiveSync sends
 * the channel id and a version. onResult hands each sync_active page to storeActiveData, saves the
 * returned version under the getData() key, and requests the next page while hasmore is true. When
 * the last page brings changes, it sends a broadcast and calls syncGoods for ids taken from
 * ActiveDao; the goods reply is written by storeGoods. Every reply, including failures and parse
 * errors, ends in sendResult.
 */
package app.order.http;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bean.ActiveGoods;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.session.AccountManager2;
import app.store.dao.ActiveDao;
import app.store.dao.VersionDao;
import com.obnovia.lib.xxcnt.service.FeatureFlags;

public class ActiveCaseHandler extends HandlerTask implements ResultCallback {

	public ActiveCaseHandler(Context context, Handler handler,int what,String data) {
		super(context, handler,what,data);
	}

	
	@Override
	public void onResult(String url, Object userData, ApiResult result) {
		Bundle bd = new Bundle();
		try {
			if (result.isSuccess()) {
				JSONObject jo = result.getJsonObject();
				JSONObject dts = jo.getJSONObject("datas");
				if("act=active_case&op=sync_active" == url){
					String version = jo.getString("version");
					boolean hasMore = jo.getBoolean("hasmore");
					// storeActiveData returns true whenever it does not throw. A page that fails
					// to parse therefore leaves the old version saved, and the next sync asks for
					// that page again.
					if(storeActiveData(dts, hasMore)){
						VersionDao.getInstance().saveVersion(getData(), "active", version);	
					
						// Each page's returned version becomes the next request's version, so
						// requests chain until the server reports hasmore false.
						if(hasMore){
							this.requestActiveSync(version);
						}
					}	
				}
				if("act=active_case&op=sync_goods" == url){
					storeGoods(dts);
				}
			} else {
				// On failure only the sync_active request is retried, reusing the last saved
				// version, and only when FeatureFlags.checkRateLimit returns true for this key.
				if ("act=active_case&op=sync_active" == url && FeatureFlags.checkRateLimit("HTTP_METHOD_ACTIVE_SYNCDATA")) {
					String version = VersionDao.getInstance().findVersion(getData(), "active");
					this.requestActiveSync(version);
				}
			}
		} catch (JSONException e) {
			// Errors are only logged so that sendResult below still runs and the caller's Handler
			// gets the reply.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// bd is never filled in this method; the ApiResult is what carries the reply data to the
		// caller.
		sendResult(bd, result);
	}
	
	
	public void requestActiveSync(String version) {
		StoreApiRequest hr;
		try {
			hr = new StoreApiRequest("act=active_case&op=sync_active", this, null,getData());
			hr.addParam("channel_id", String.valueOf(AccountManager2.getInstance().getChannelId()));
			hr.addParam("version", version);
			hr.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Applies one sync page. Deletions by id run before the changed items are written through
	 * updateActives.
	 */
	private boolean storeActiveData(JSONObject dt,boolean hasMore) throws JSONException {
		ArrayList<ActiveGoods> citems = new ArrayList<ActiveGoods>();
		ActiveDao actdb = ActiveDao.getInstance();
		
		JSONArray dk = null;
		// A missing or null ditems skips deletion. Each entry must be an object with an active_id,
		// or JSONException aborts the page.
		if(!dt.isNull("ditems")){
			dk = dt.getJSONArray("ditems");
			String[] ids = new String[dk.length()];
			for (int i = 0; i < dk.length(); i++) {
				JSONObject jo = dk.getJSONObject(i);
				ids[i] = jo.getString("active_id");
			}
			actdb.deleteByIds(ids);
		}
		
		JSONArray k = null;
		if(!dt.isNull("citems")){
			k = dt.getJSONArray("citems");
			for (int i = 0; i < k.length(); i++) {
				JSONObject jo = k.getJSONObject(i);
				ActiveGoods act = new ActiveGoods(jo);
				citems.add(act);
			}
			actdb.updateActives(citems);
		}
		// Fires only on the final page, and only if that page itself deleted or changed something.
		// For example, a final page with 0 ditems and 2 citems triggers the broadcast and goods
		// sync, while an empty final page does not, even if earlier pages had changes.
		if(!hasMore && ((k!=null && k.length()>0) || (dk!= null && dk.length()>0))){
			Intent it = new Intent();
			it.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownActive");
			this.context.sendBroadcast(it);
			
			List<String> giids = ActiveDao.getInstance().getNeedSyncGoodsIds(0);
			syncGoods(giids);
		}
		return true;
	}
	
	/**
	 * Sends the ids as a JSON array in content, skipping any id equal to "0" (case-insensitive).
	 * For example, ["12","0","7"] is sent as ["12","7"], and an empty list sends "[]".
	 */
	public void syncGoods(List<String> ids) {
		StoreApiRequest hr;
		try {
			hr = new StoreApiRequest("act=active_case&op=sync_goods", this, null,getData());
			JSONArray ja = new JSONArray();
			for(int i = 0;i<ids.size();i++){
				String id = ids.get(i);
				if(!id.equalsIgnoreCase("0")){
					ja.put(ids.get(i));
				}
			}
			
			hr.addParam("content", ja.toString());
			hr.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A null or missing citems stores nothing and sends no broadcast. Otherwise all items are
	 * passed to syncGoods in one call, and the broadcast follows only if at least one item was
	 * parsed.
	 */
	private boolean storeGoods(JSONObject dt) throws JSONException {
		ArrayList<ActiveGoods> citems = new ArrayList<ActiveGoods>();
		ActiveDao actdb = ActiveDao.getInstance();
		
		if(!dt.isNull("citems")){
			JSONArray k = dt.getJSONArray("citems");
			for (int i = 0; i < k.length(); i++) {
				JSONObject jo = k.getJSONObject(i);
				ActiveGoods act = new ActiveGoods(jo);
				citems.add(act);
			}
			actdb.syncGoods(citems);
			if(citems.size()>0){
				Intent it = new Intent();
				it.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownActive");
				this.context.sendBroadcast(it);
			}
		}
		return true;
	}
	
	public void searchGoods(String str) {
		StoreApiRequest hr;
		try {
			hr = new StoreApiRequest("act=active_case&op=search_goods", this, null,getData());
			hr.addParam("search", str);
			hr.addParam("channel_id", String.valueOf(AccountManager2.getInstance().getChannelId()));
			hr.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getCollect(int memberId) {
		StoreApiRequest hr;
		try {
			hr = new StoreApiRequest("act=active_case&op=get_collect", this, null,getData());
			hr.addParam("user_id", String.valueOf(memberId));
			hr.addParam("channel_id", String.valueOf(AccountManager2.getInstance().getChannelId()));
			hr.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
