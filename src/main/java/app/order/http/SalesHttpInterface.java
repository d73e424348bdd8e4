/*
 * Keeps the local sales table in step with the server through paged version-based sync,
 * single-item add, update and delete, and a per-goods resync. Each request method starts a tagged
 * request with this object as the callback, and onResult applies the returned datas through
 * SalesDao according to the action. The instance records the DbManager generation when it is
 * built; once the generation moves on, its results are dropped and paging stops. syncChanged
 * carries over between sync pages so that goods are reloaded once, after the last page.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import app.bean.SalesBean;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.session.GoodsCenterManager;
import app.store.db.DbManager;
import app.store.dao.SalesDao;
import app.store.dao.VersionDao;

import com.obnovia.lib.xxcnt.service.FeatureFlags;
import com.obnovia.srv.cntim.preference.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesHttpInterface extends HandlerTask implements
		ResultCallback {
	public static final String TAG = "SalesHttpInterface";
	/**
	 * Read from the session at construction and used as the first part of every request tag.
	 */
	public int storeId = 0;
	/**
	 * Snapshot of DbManager.getGeneration() taken at construction; a higher current value marks
	 * this instance as stale.
	 */
	private int generation = 0;
	private boolean syncChanged = false;
	
	public SalesHttpInterface(Context cx, Handler h, int messageKey, String data) {
		super(cx, h, messageKey,data);
		this.storeId = UserSession.getInstance().getStoreId();
		this.generation = DbManager.getGeneration();
	}

	/**
	 * 处理请求结果
	 */
	@Override
	public void onResult(String action, Object userData, ApiResult result) {
		
		// A stale instance returns before sendResult, so the handler gets no message at all for
		// that response.
		if(DbManager.getGeneration() > generation){
			return;
		}
		
		Bundle data = new Bundle();

		try {
			if (result.isSuccess()) {
				JSONObject json = result.getJson();
				JSONObject datas = json.getJSONObject("datas");
				if ("act=sales&op=syncdata" == action) { // 同步数据
					String version = json.getString("version");
					boolean hasmore = json.getBoolean("hasmore");
					
					// As written, applySyncData returns true or throws. A throw lands in the catch
					// below and skips both the version save and the next-page request.
					boolean b = applySyncData(datas, hasmore);
					
					if(b){
						// The version is saved before the next page is requested, so a later retry
						// resumes from the last applied page.
						VersionDao.getInstance().saveVersion(this.getData(), "sales", json.getString("version"));
						if(hasmore){
							requestSync(version);
						}
					}else{
						Log.v(TAG, "\u63d2\u5165\u6570\u636e\u5e93\u5931\u8d25");
					}
				}else if("act=sales&op=update" == action){
					boolean b = updateItem(datas);
					if(!b){
						Log.v(TAG, "\u63d2\u5165\u6570\u636e\u5e93\u5931\u8d25");
					}
				}else if("act=sales&op=addsales" == action){
					boolean b = addItem(datas);
					if(!b){
						Log.v(TAG, "\u63d2\u5165\u6570\u636e\u5e93\u5931\u8d25");
					}
				}else if("act=sales&op=delete" == action){
					boolean b = deleteItems(datas);
					if(!b){
						Log.v(TAG, "\u63d2\u5165\u6570\u636e\u5e93\u5931\u8d25");
					}
				} else if("act=sales&op=sync_data_with_gid" == action){
					applySyncData(datas, false);
				}
			}else{//获取数据失败
				if("act=sales&op=syncdata" == action){
					// After a failed sync, a retry from the last saved version is sent only when
					// the rate-limit check allows it.
					boolean canShow = FeatureFlags.checkRateLimit("HTTP_METHOD_SYNCDATA_SALES");
					
					if(canShow){
						String version = VersionDao.getInstance().findVersion(this.getData(), "sales");
						requestSync(version);
					}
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
	 * 删除多个
	 * @param salesId 商品ID组 例如：1,32,43
	 */
	public void deleteSales(String salesId) {
		// The tag joins storeId, data and action as text; for example, storeId 12 and data "a"
		// give "12aact=sales&op=delete".
		String tag_id = storeId + this.getData() + "act=sales&op=delete";
		// This method, updateSales and addSales have no try block, so errors while building or
		// starting the request reach the caller.
		StoreApiRequest request = new StoreApiRequest("act=sales&op=delete", this, null, this.getData(), false, tag_id);
		request.addParam("content", salesId);
		request.start();
	}
	
	/**
	 * 发送数据给服务器
	 * @param version 版本号
	 */
	public void sendSyncData(String version) {
		try {
			System.out.println("sales\u5f00\u59cb\u53d1\u9001"+version);
			String tag_id = storeId + this.getData() + "act=sales&op=syncdata";
			// Uses MemberHttpRequest instead of StoreApiRequest, but with the same action and tag
			// as requestSync.
			MemberHttpRequest request = new MemberHttpRequest("act=sales&op=syncdata",
					this,null, this.getData(), false, tag_id);
			request.addParam("version", version);
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 同步指定商品的打折信息
	 * @param goods_id 商品标识
	 */
	public void requestGoodsSync(String goods_id) {
		String tag_id = storeId + this.getData() + "act=sales&op=sync_data_with_gid";
		StoreApiRequest request = new StoreApiRequest("act=sales&op=sync_data_with_gid",
				this, null, this.getData(), false, tag_id);
		request.addParam("goods_id", goods_id);
		request.start();
	}

	/**
	 * 同步数据
	 * @param version 版本号
	 */
	public void requestSync(String version) {
		try {
			// The generation is checked here as well as in onResult, so a stale instance stops the
			// hasmore paging chain instead of asking for more pages.
			if(DbManager.getGeneration() > generation){
				return;
			}
			System.out.println("sales\u5f00\u59cb\u53d1\u9001"+version);
			String tag_id = storeId + this.getData() + "act=sales&op=syncdata";
			StoreApiRequest request = new StoreApiRequest("act=sales&op=syncdata",
					this, null, this.getData(), false, tag_id);
			request.addParam("version", version);
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * 向服务器发送修改请求
     */
    public void updateSales(String content) {
    	String tag_id = storeId + this.getData() + "act=sales&op=update";
		StoreApiRequest request = new StoreApiRequest("act=sales&op=update", this, null, this.getData(), false, tag_id);
		request.addParam("content", content);
		request.start();
    }
    
    /**
     * 向服务器发送增加请求
     */
    public void addSales(String content) {
    	String tag_id = storeId + this.getData() + "act=sales&op=addsales";
		StoreApiRequest request = new StoreApiRequest("act=sales&op=addsales", this, null, this.getData(), false, tag_id);
		request.addParam("content", content);
		request.start();
    }
	
	/**
	 * 应用数据同步
	 * @param datas
	 * @param hasmore
	 * @return
	 * @throws JSONException
	 */
	private boolean applySyncData(final JSONObject datas, boolean hasmore) throws JSONException {
		SalesDao dao = SalesDao.getInstance();
		JSONArray ditems = datas.getJSONArray("ditems");
		String[] ids = new String[ditems.length()];
		
		for (int j = 0; j < ditems.length(); j++) {
			ids[j] = ditems.getString(j);
		}
		// A missing ditems array throws before anything changes, but a missing citems array throws
		// after these deletes have already run.
		dao.deleteSales(this.getData(), ids);
		ArrayList<SalesBean> sales = new ArrayList<SalesBean>();
		JSONArray gs = datas.getJSONArray("citems");
		for (int i = 0; i < gs.length(); i++) {
			JSONObject data = gs.getJSONObject(i);
			SalesBean item = new SalesBean(data);
			sales.add(item);
		}
		dao.updateSales(this.getData(), sales);
		// Goods are reloaded once, on the last page, and only if any page changed something. For
		// example, a three-page sync reloads only after page three, if any of the pages had items.
		if(ditems.length() > 0 || gs.length() > 0 )
		{
			syncChanged = true;
		}
		// The sync_data_with_gid path passes hasmore as false, so it also triggers a reload if it,
		// or an unfinished paged sync, set the flag.
		if(!hasmore && syncChanged)
		{
			syncChanged = false;
			GoodsCenterManager.reload();
		}

		return true;
	}
	
	/**
	 * 处理增加
	 * @param datas
	 * @return
	 * @throws JSONException
	 */
	private boolean addItem(final JSONObject datas) throws JSONException {
		SalesDao dao = SalesDao.getInstance();
		List<SalesBean> sale = new ArrayList<SalesBean>();
		SalesBean item = new SalesBean(datas);
		sale.add(item);
		dao.insertSales(this.getData(), sale);
		return true;
	}
	
	/**
	 * 处理修改
	 * @param datas
	 * @return
	 * @throws JSONException
	 */
	private boolean updateItem(final JSONObject datas) throws JSONException {
		SalesDao dao = SalesDao.getInstance();
		SalesBean item = new SalesBean(datas);
		// Only these six fields are written to the existing sale; any other fields parsed into the
		// bean are not stored here.
		dao.updateSaleById(this.getData(), item.salesId, item.newPrice, item.startTime, item.endTime, item.num,item.longTime);
		return true;
	}
	
	/**
	 * 处理删除
	 * @param datas
	 * @return
	 * @throws JSONException
	 */
	private boolean deleteItems(final JSONObject datas) throws JSONException {
		String id = datas.getString("citems");
		// Here citems is a comma-separated id string; for example, "1,32,43" gives three
		// deleteSale calls, and an empty string still yields one empty id.
		String[] str_array = id.split(",");
		SalesDao dao = SalesDao.getInstance();
		for(int i=0;i<str_array.length;i++){
			dao.deleteSale(this.getData(), str_array[i]);
		}
		return true;
	}
}
