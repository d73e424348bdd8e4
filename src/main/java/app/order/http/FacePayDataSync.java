/*
 * Pulls face-pay orders for one store from the server in pages, deleting and writing them locally
 * and saving the server version after each page. syncFacePayData records the store id and sends
 * the version; onResult applies the page through saveFacePayData, saves the version for that store
 * and, while hasmore is true, calls syncFacePayData again with the returned version. Every reply
 * ends with sendResult.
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

import app.bean.FacePayOrder;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.store.dao.FacePayDao;
import app.store.dao.VersionDao;

/**
 * 同步刷脸支付订单
 * 
 */
public class FacePayDataSync extends HandlerTask implements ResultCallback {

	public final static String logTag = "FacePayHttpInterface";
	/**
	 * Set by syncFacePayData to the store id of the most recent sync call on any instance.
	 */
	public static String storeId = "0";

	/**
	 * Store id of this instance's sync; read again when the reply arrives, so deletes, inserts
	 * and the saved version all use it.
	 */
	private String syncStoreId = "0";

	public FacePayDataSync(Context context, Handler handler, int what,String data) {
		super(context, handler, what,data);
	}

	@Override
	public void onResult(String url, Object userData, ApiResult result) {
		Bundle data = new Bundle();
		try {

			if (result.isSuccess()) {
				JSONObject object = result.getJsonObject();
				// A reply without datas throws before anything is saved or another page requested;
				// the exception is printed and sendResult still runs.
				JSONObject datas = object.getJSONObject("datas");
				if ("act=facepay&op=synfacepaydata" == url) {
					if (saveFacePayData(datas)) {
						// Saved after every applied page, not only the last, so the stored version
						// matches the last page written.
						VersionDao.getInstance().saveVersion(syncStoreId,"facepay",object.getString("version"));
						String v = object.getString("version");
						boolean hasmore = object.getBoolean("hasmore");
						if (hasmore)
							syncFacePayData(syncStoreId,v);
					}else{
						Log.v(logTag, "插入数据库失败");
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.sendResult(data, result);
	}

	/**
	 * 同步数据
	 * 
	 * @param storeID
	 * @param v
	 */
	public void syncFacePayData(String storeID,String v) {
		try {
			// Assigning through this still sets the static field, shared by every instance.
			this.storeId = storeID;
			this.syncStoreId = storeID;
			StoreApiRequest request = new StoreApiRequest(
					"act=facepay&op=synfacepaydata", this, null, getData());
			request.addParam("version", v);
			request.addParam("storeid",storeID);
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the ids in ditems, then passes every citems entry to synFacePays, both under
	 * syncStoreId. ditems holds plain values, e.g. ["12","15"] deletes two ids. A missing ditems
	 * throws before any delete; a missing or malformed citems throws after the deletes already
	 * ran.
	 */
	private boolean saveFacePayData(JSONObject datas) throws JSONException {
		FacePayDao dao = FacePayDao.getInstance();
		// 获取需要删除的人脸
		JSONArray ditemsArray = datas.getJSONArray("ditems");
		// 获取需要的删除的人脸ID
		String[] ids = new String[ditemsArray
				.length()];

		for (int i = 0; i < ditemsArray.length(); i++) {
			ids[i] = ditemsArray.getString(i);

		}
		dao.deleteFacePays(this.syncStoreId,ids);

		ArrayList<FacePayOrder> facePayOrders = new ArrayList<FacePayOrder>();
		// 获取更改或添加的人脸
		JSONArray citemsArray = datas.getJSONArray("citems");
		for (int i = 0; i < citemsArray.length(); i++) {
			JSONObject item = citemsArray
					.getJSONObject(i);
			FacePayOrder facePayOrder = new FacePayOrder(item);
			facePayOrders.add(facePayOrder);
		}
		dao.synFacePays(this.syncStoreId,facePayOrders);
		return true;
	}

}
