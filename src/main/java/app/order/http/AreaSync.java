/*
 * Pulls area data from the server page by page, applying deletions and changes to the local area
 * table and storing the server version once the last page is in. requestAreaSync sends a version,
 * onResult applies the page through applyAreas, and while hasmore is true it calls requestAreaSync
 * again with the returned version, so a full sync is a chain of request and reply pairs on one
 * object. Every reply ends with a sync-over broadcast and sendResult.
 */
package app.order.http;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bean.AreaBean;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.session.StoreBroadcaster;
import app.store.dao.AreaDao;
import app.store.dao.VersionDao;

/**
 * 同步专区
 *
 */
public class AreaSync extends HandlerTask implements ResultCallback {

	
	public AreaSync(Context context, Handler handler, int what,String data) {
		super(context, handler, what, data);		
	}
	
	
	@Override
	public void onResult(String url, Object userData, ApiResult result) {
		Bundle data = new Bundle();
		
		
		try {			
			if (result.isSuccess()) {
				JSONObject object = result.getJsonObject();
				if("act=area&op=sync" == url){
					
					String version = object.getString("version");
					// A version of "null" means no page is applied and no version saved; only the
					// area refresh broadcast goes out.
					if("null".equals(version)){
						StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshArea", getData());
						
					}else{						
						// Both values are read before anything is written, so a reply missing
						// either throws and leaves the local table untouched.
						JSONObject datas = object.getJSONObject("datas");
						boolean hasmore = object.getBoolean("hasmore");
						// The refresh broadcast in applyAreas goes out only while more pages
						// follow.
						boolean flag = applyAreas(datas, hasmore);
						if(!flag) {
							// A failed local write turns even a successful HTTP reply into a
							// failure (code -1) for the caller; no next page is requested and the
							// stored version stays as it was.
							result = new ApiResult("", -1, "同步后插入本地数据库失败");
						} else if(hasmore)
							// Once this page is written locally, the next page is requested, or on
							// the last page the version is stored.
							requestAreaSync(version);
						else {
							// Saved only after the last page, so a chain that stops midway leaves
							// the previous version stored.
							saveConfig("area", version);
							System.out.println("保存专区的最大版本号  = "+version);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Sent through context.sendBroadcast directly, not StoreBroadcaster, after every reply
		// including failures and caught exceptions.
		Intent intent = new Intent("com.obnovia.xunxin.cnt.qqcg.intent.action.syncareaover");
		context.sendBroadcast(intent);
		this.sendResult(data, result);
	}

	/**
	 * 保存版本号到本地数据库
	 * @param methodName
	 * @param t
	 */
	private void saveConfig(String methodName,String t){
		VersionDao dao = VersionDao.getInstance();
		dao.saveVersion(getData(),methodName, t);
	}
	
	/**
	 * 同步
	 * @param v
	 */
	
	public void requestAreaSync(String v){
		try {
			// The reply to this request comes back to this object's onResult, which continues the
			// chain.
			StoreApiRequest request=new StoreApiRequest("act=area&op=sync",this,null,getData(),false,null);
			request.addParam("version", v);
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Deletes the ids listed in ditems first, then writes citems when present, returning false at
	 * the first DAO failure or parse error. ditems is required; citems may be absent or JSON null,
	 * in which case only deletions apply.
	 */
	private boolean applyAreas(JSONObject datas, boolean hasMore) {			
		ArrayList<String> deletedIds = new ArrayList<String>();
		ArrayList<AreaBean> abs = new ArrayList<AreaBean>();
		AreaDao dao = AreaDao.getInstance();
		try {
			// A missing ditems throws and returns false before anything is deleted; an empty array
			// still calls deleteAreas with an empty list.
			JSONArray delete = datas.getJSONArray("ditems");
			for(int i = 0; i < delete.length(); i++){
				JSONObject jo = delete.getJSONObject(i);
				deletedIds.add(jo.getString("area_id"));
			}
			boolean flag = dao.deleteAreas(getData(),deletedIds);
			if(!flag){
				return false;	
			}
			
			if(!datas.isNull("citems")){
				JSONArray citems = datas.getJSONArray("citems");			
				for(int i = 0; i < citems.length(); i++){
					JSONObject jo = citems.getJSONObject(i);
					AreaBean ab = new AreaBean(jo);
					abs.add(ab);
				}			
				
				flag = dao.syncAreas(getData(),abs);
				if(!flag){
					return false;
				}
			}
			
			// Sent only on the last page, when hasMore is false, and only after both DAO steps
			// succeeded.
			if(!hasMore){
				StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshArea", getData());
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}			
		return true;
	}
}
