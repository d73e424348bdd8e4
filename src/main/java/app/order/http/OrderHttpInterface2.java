/*
 * Pulls mall brand data from the store API page by page and applies it to the local database.
 * syncBrands sends a StoreApiRequest keyed by store and op. onResult deletes and syncs the page's
 * brands, stores its version, and chains the next request while hasmore is true, or, after a
 * failure, retries from the stored version when the rate limit permits. A database generation
 * captured at construction is checked on both paths. After DbManager's generation rises, the
 * instance neither sends nor handles results, and it skips sendResult.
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

import app.bean.BrandBean2;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.session.AccountManager2;
import app.store.dao.MallBrandDao;
import app.store.dao.VersionDao;
import app.store.db.DbManager;
import com.obnovia.lib.xxcnt.service.FeatureFlags;
import com.obnovia.srv.cntim.preference.UserSession;

public class OrderHttpInterface2 extends HandlerTask implements ResultCallback {

	public final static String TAG = "OrderHttpInterface";
	/**
	 * Read once at construction and used only in the queue key. The storeid parameter is read from
	 * AccountManager2 at send time.
	 */
	public int storeId = UserSession.getInstance().getStoreId();
	
	/**
	 * Database generation when this instance was created. Any later increase makes this instance
	 * stop sending and handling results.
	 */
	private int generation = DbManager.getGeneration();

	/**
	 * Accumulates across pages, so a change on page one still triggers the refresh when the final
	 * page is empty.
	 */
	private boolean brandsChanged = false;
	
	public OrderHttpInterface2(Context context, Handler handleRef, int what,
			String data) {
		super(context, handleRef, what, data);
	}



	/**
	 * 同步商城品牌数据
	 */
	public void syncBrands(String version) {
		try {
			if (DbManager.getGeneration() > generation)
				return;
			// The queue key is the store id glued to the op string. For example, store 7 gives
			// "7act=mallbrand&op=syncdata".
			String queue_option_type = storeId + "act=mallbrand&op=syncdata";
			StoreApiRequest request = new StoreApiRequest("act=mallbrand&op=syncdata",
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


				if ("act=mallbrand&op=syncdata" == url) {
					String version=jsonBody.getString("version");
					boolean hasmore=jsonBody.getBoolean("hasmore");
					// 保存数据
					if(this.saveBrands(jsonData, hasmore)){
						// The version is stored for each page before the next request, so a failed
						// later page is retried from the last applied one.
						VersionDao.getInstance().saveVersion(this.getData(),"mallbrand", jsonBody.getString("version"));
						if(hasmore){
							this.syncBrands(version);
						}
					}else{
					  // 保存数据失败
					}
				} 
			}else{ 
				if ("act=mallbrand&op=syncdata" == url) {
					// Retries happen only while checkRateLimit permits this key, starting from the
					// version in VersionDao.
					if (FeatureFlags.checkRateLimit("HTTP_METHOD_ACTIVE_SYNCBRAND")) {
						String version = VersionDao.getInstance().findVersion(this.getData(),"mallbrand");
						syncBrands(version);
					}
                }
				
				}	
		}catch (JSONException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Reached whether the page succeeded, failed or threw, with an empty Bundle.
		this.sendResult(resultData, result);
	}

	


	private boolean saveBrands(JSONObject jsonData,boolean hasmore) throws JSONException {
		ArrayList<BrandBean2> brands =new ArrayList<BrandBean2>();
		MallBrandDao mallBrandDao = MallBrandDao.getInstance();
		//删除品牌
		JSONArray items = jsonData.getJSONArray("ditems");
		String[] ids = new String[items.length()];
		for (int i = 0; i < items.length(); i++) {
			ids[i] = items.getString(i);
		}
		// Deletions run before the page's changed brands are synced.
		mallBrandDao.deleteBrands(this.getData(),ids);

		//修改品牌
		JSONArray citems = jsonData.getJSONArray("citems");
		for (int i = 0; i < citems.length(); i++) {
			JSONObject mlclass = citems.getJSONObject(i);
			BrandBean2 mlbrand=new BrandBean2(mlclass);
			brands.add(mlbrand);
		}	
		mallBrandDao.syncBrands(this.getData(),brands);
		// The broadcast fires only on the final page, and only if any page changed something.
		if(items.length()>0||citems.length()>0){
			brandsChanged = true;
		}
		// The flag is reset before broadcasting, so the next sync on this instance starts without
		// a pending change.
		if(!hasmore&&brandsChanged){
			brandsChanged = false;
			Intent intent=new Intent();
		    intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshBrand");
		    context.sendBroadcast(intent);
		}		
		return true;
	}

 	

	  
}
