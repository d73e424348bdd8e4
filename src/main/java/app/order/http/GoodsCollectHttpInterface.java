/*
 * Downloads the user's collected goods and records them locally, and also sends single collect
 * updates and collected-status queries. onResult parses only the getall response: its goods_id
 * values go to GoodsDao. Any failure in parsing or saving becomes a failure ApiResult before it
 * reaches the Handler. Results of the other operations pass through unchanged. The DbManager
 * generation captured at construction stops queryCollectAll and the save once the database has
 * moved on.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bean.GoodsBean2;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.store.dao.GoodsDao;
import app.store.db.DbManager;

public class GoodsCollectHttpInterface extends HandlerTask implements ResultCallback {

	public static final String TAG = "GoodsCollectHttpInterface";
	
	private final int generation;
	
	public GoodsCollectHttpInterface(Context context, Handler handler,
			int msgWhat, String data) {
		super(context, handler, msgWhat, data);
		generation = DbManager.getGeneration();
	}

	@Override
	public void onResult(String url, Object object, ApiResult result) {
		Bundle dataBundle = new Bundle();
		try {
			if (result.isSuccess()) {
				if ("act=goods_collect&op=getall" == url) {
					final JSONArray items = result.getJsonObject().getJSONArray("datas");
					// A false return covers both a stale generation and a parse error inside the
					// save loop.
					if (!saveCollectGoodsIds(object, result, items)) {
						result = new ApiResult("", -1, "HTTP_METHOD_COLLECT_GETALL");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// The catches replace the result too, so the Handler never gets a success for a
			// response that failed to parse.
			result = new ApiResult("", -1, "HTTP_METHOD_COLLECT_GETALL");
		}
		catch (Exception e) {
			e.printStackTrace();
			result = new ApiResult("", -1, "HTTP_METHOD_COLLECT_GETALL");
		}
		
		sendResult(dataBundle, result);
	}
	
	/**
	 * 查询所有的收藏
	 */
	public void queryCollectAll() {
		if (DbManager.getGeneration() > generation) {
			return;
		}
		try {
			StoreApiRequest httpReq = new StoreApiRequest("act=goods_collect&op=getall", this,
					null, getData(), false, null);
			httpReq.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean saveCollectGoodsIds(Object object, ApiResult result, JSONArray items) throws JSONException {
		if (DbManager.getGeneration() > generation) {
			return false;
		}
		final ArrayList<String> goodsIds = new ArrayList<String>();
			try {
				for (int i = 0; i < items.length(); i++) {
					final JSONObject item = items.getJSONObject(i);
					final String id = item.getString("goods_id");
					goodsIds.add(id);
				}
				// An empty list skips syncAllCollectGoods, leaving local collect data as it is,
				// yet the method still returns true.
				if (goodsIds.size() > 0) {
					GoodsDao.getInstance().syncAllCollectGoods(getData(), goodsIds);
				}
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
	}
	
	/**
	 * 修改收藏
	 */
	public void updateCollect(GoodsBean2 goodsCollect) {
		try {
			StoreApiRequest httpReq = new StoreApiRequest("act=goods_collect&op=update", this, null, getData(), false, null);
			// A null goodsCollect still sends the request, with collect_updata set to "[]".
			// Otherwise it is a one-element array holding goods_id and islove.
			final JSONArray array = new JSONArray();
			if (goodsCollect != null) {
				JSONObject obj = new JSONObject();
				obj.put("goods_id", goodsCollect.goodsId);
				obj.put("islove", goodsCollect.isLove);
				array.put(obj);
			}
			httpReq.addParam("collect_updata", array.toString());
			httpReq.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询该商品是否收藏
	 */
	public void queryIsCollected(String id) {
		try {
			// The answer is not parsed here; the Handler receives the raw ApiResult.
			StoreApiRequest httpReq = new StoreApiRequest("act=goods_collect&op=isCollected", this, null, getData(), false, null);
			httpReq.addParam("goods_id", id);
			httpReq.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
