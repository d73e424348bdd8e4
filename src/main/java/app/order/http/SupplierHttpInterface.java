/*
 * Fetches the supplier list and, for each supplier, starts a goods sync in its own thread from
 * that supplier's stored goods version. It then stores the list in SupplierInfoStore.
 * requestSuppliers uses MemberHttpRequest and syncSuppliers uses StoreApiRequest for the same URL.
 * A captured DbManager generation stops syncing and reply handling once the database generation
 * moves on.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.bean.SupplierAgent;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.session.SupplierInfoStore;
import app.store.dao.VersionDao;
import app.store.db.DbManager;
import com.obnovia.lib.xxcnt.service.FeatureFlags;

public class SupplierHttpInterface extends HandlerTask implements ResultCallback{
	/**
	 * Snapshot compared with DbManager's current generation before syncing and before handling any
	 * reply.
	 */
	private int generation = DbManager.getGeneration();

	public SupplierHttpInterface(Context context, Handler handler, int what, String data) {
		super(context, handler, what, data);
	}

	/**
	 * 获取供货商接口
	 */
	public void requestSuppliers() {
		try {
			// 获取所有供货商
			new MemberHttpRequest("act=" + "supplier_agent" + "&op=" + "getSupplier", this, null, getData(), false, null).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 同步供货商接口
	 */
	public void syncSuppliers() {
		try {
			// Example: if the generation was 3 at construction and is now 4, nothing is sent.
			if (DbManager.getGeneration() > generation) {
				return;
			}
			// 同步供货商数据
			new StoreApiRequest("act=" + "supplier_agent" + "&op=" + "getSupplier", this, null, getData(), false, null).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResult(String url, Object requestObj, ApiResult obj) {
		if (DbManager.getGeneration() > generation) {
			// Returning here also skips sendResult, so the caller gets no message for this reply.
			return;
		}

		Bundle b = new Bundle();
		try {
			if (obj.isSuccess()) {
				if("act=supplier_agent&op=getSupplier" == url) {
					JSONArray objArray = obj.getResponseJson().getJSONArray("datas");

					List<SupplierAgent> lstSuppliers = new ArrayList<SupplierAgent>();
					if(objArray != null) {
						for (int i = 0; i < objArray.length(); i++) {
							final SupplierAgent supplier = new SupplierAgent(objArray.getJSONObject(i));
							// One unjoined thread per supplier. setItems can run before any goods
							// sync has finished.
							Thread t = new Thread() {
								public void run() {
									// The supplier's sid becomes the task's data and the key for
									// its stored "goods" version.
									GoodsSyncTask mGoodsSyncTask = new GoodsSyncTask(context, null, 0, String.valueOf(supplier.supplierSid));
									String version = VersionDao.getInstance().findVersion(String.valueOf(supplier.supplierSid), "goods");
									mGoodsSyncTask.syncGoods(version);
								};
							};
							t.start();
							lstSuppliers.add(supplier);
						}
						SupplierInfoStore.getInstance(getData()).setItems(lstSuppliers);
					}
				}
			} else {
				if ("act=supplier_agent&op=getSupplier" == url
						&& FeatureFlags.checkRateLimit("HTTP_METHOD_SYNC_SUPPLIER")) {
						syncSuppliers();
					}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}

		sendResult(b, obj);
	}
}
