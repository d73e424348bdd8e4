/*
 * Pulls mall class data from the store API page by page and applies it to the local database.
 * syncClasses sends a StoreApiRequest keyed by store and op. onResult saves each page and records
 * its version, then requests the next page while hasmore holds, or, after a failure, retries from
 * the saved version when the rate limit allows. The generation captured at construction is
 * compared with DbManager's current one. Once the database generation rises, this instance stops
 * sending and drops late responses without calling sendResult.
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

import app.bean.MallClassBean;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.store.dao.MallClassDao;
import app.store.dao.VersionDao;
import app.store.db.DbManager;
import app.session.AccountManager2;
import com.obnovia.lib.xxcnt.service.FeatureFlags;
import com.obnovia.srv.cntim.preference.UserSession;

public class MallClassHttpInterface extends HandlerTask implements ResultCallback {

	/**
	 * Captured once when the object is built and used only in the queue key. The storeid parameter
	 * is read separately from AccountManager2 on each send.
	 */
	public int storeId = UserSession.getInstance().getStoreId();
	/**
	 * Database generation at construction. Any later increase makes both syncClasses and onResult
	 * return at once.
	 */
	private int generation = DbManager.getGeneration(); 

	/**
	 * Carries across pages whether any page deleted or changed a class, so one sync ending with an
	 * empty last page still triggers the refresh.
	 */
	private boolean classesChanged = false;
	
	public MallClassHttpInterface(Context context, Handler handleRef, int what,
			String data) {
		super(context, handleRef, what, data);
	}



	/**
	 * 同步商城分类数据
	 */
	public void syncClasses(String version) {
		try {
			if (DbManager.getGeneration() > generation)
				return;
			// The queue key is built by plain concatenation. For example, store 12 gives
			// "12act=mallclass&op=syncdata".
			String queue_option_type = storeId + "act=mallclass&op=syncdata";
			StoreApiRequest request = new StoreApiRequest("act=mallclass&op=syncdata",
					this, null, this.getData(),false,queue_option_type);
			request.addParam("version", String.valueOf(version));
			request.addParam("storeid", String.valueOf(AccountManager2.getInstance().getStoreId()));
			request.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResult(String url, Object userData, ApiResult result) {
		
		if (DbManager.getGeneration() > generation)
			return;
		
		Bundle resultData = new Bundle();
		try {
			if (result.isSuccess()) 
			{ 
				JSONObject jsonBody = result.getJson();
				JSONObject jsonData = jsonBody.getJSONObject("datas");


				if ("act=mallclass&op=syncdata" == url) {
					String version=jsonBody.getString("version");
					boolean hasmore=jsonBody.getBoolean("hasmore");
					// 保存数据
					if(this.saveClasses(jsonData, hasmore)){
						// The version is saved after every applied page, so a retry after a
						// failure resumes from the last page that was stored.
						VersionDao.getInstance().saveVersion(this.getData(),"mallclass", jsonBody.getString("version"));
						if(hasmore){
							this.syncClasses(version);
						}
					}else{
					  // 保存数据失败
					}
				} 
			}else{ 
				if ("act=mallclass&op=syncdata" == url) {
					// Each failure checks this key with checkRateLimit, and when it is allowed,
					// the sync restarts from the stored version.
					if (FeatureFlags.checkRateLimit("HTTP_METHOD_ACTIVE_SYNCCLASS")) {
						String version = VersionDao.getInstance().findVersion(this.getData(),"mallclass");
						syncClasses(version);
					}
                }
				
				}	
		}catch (JSONException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		this.sendResult(resultData, result);
	}


	private boolean saveClasses(JSONObject jsonData,boolean hasmore) throws JSONException {
		ArrayList<MallClassBean> classes =new ArrayList<MallClassBean>();
		MallClassDao mallClassDao = MallClassDao.getInstance();
		//删除分类
		JSONArray items = jsonData.getJSONArray("ditems");
		String[] ids = new String[items.length()];
		for (int i = 0; i < items.length(); i++) {
			ids[i] = items.getString(i);
		}
		mallClassDao.deleteClasses(this.getData(),ids);

		//修改分类
		JSONArray citems = jsonData.getJSONArray("citems"); 
		for (int i = 0; i < citems.length(); i++) {
			JSONObject mlclass = citems.getJSONObject(i);
			MallClassBean mlclasso=new MallClassBean(mlclass);
			classes.add(mlclasso);
		}	
		// All changed classes of the page are passed in one call, after the deletions above.
		mallClassDao.syncClasses(this.getData(),classes);
		// The broadcast fires only on the final page, and only if any page deleted or changed
		// something.
		if(items.length()>0||citems.length()>0){
			classesChanged = true;
		}
		// Clearing the flag before broadcasting lets a later sync on the same instance start
		// fresh.
		if(!hasmore&&classesChanged){
			classesChanged = false;
			Intent intent=new Intent();
		    intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshClass");
		    context.sendBroadcast(intent);
		}		
		return true;
	}

	

	  
}
