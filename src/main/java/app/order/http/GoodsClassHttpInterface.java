/*
 * Downloads the full goods category list in one request and rebuilds the local category table from
 * it. saveGoodsClasses turns the flat list, linked by server parent ids, into a depth-first list
 * of up to three levels under a synthetic root. It numbers each entry with a sequential local id,
 * remaps parent links to those ids, and then replaces the store's rows in ClassDao. When the
 * account's classify template is "1", the raw items are also stored through MallClassDao. A
 * generation snapshot stops stale work, and a failed request is retried under a rate limit.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bean.GoodsCategory;
import app.bean.MallClassBean;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.store.dao.ClassDao;
import app.store.dao.MallClassDao;
import app.store.db.DbManager;
import app.session.StoreBroadcaster;
import app.session.AccountManager2;
import com.obnovia.lib.xxcnt.service.FeatureFlags;

/**
 * 商品分类的接口
 *
 */
public class GoodsClassHttpInterface extends HandlerTask implements ResultCallback {

	private final int generation;
	
	/**
	 * Running counter for local category ids, reset to 1 on each saveGoodsClasses call that finds
	 * top-level entries.
	 */
	private int sequence;
	public GoodsClassHttpInterface(Context context, Handler handler,
			int msgWhat, String data) {
		super(context, handler, msgWhat, data);
		generation = DbManager.getGeneration();
	}

	@Override
	public void onResult(String url, Object object, ApiResult result) {
		// 数据库已升级或删除时不再处理结果
		if (DbManager.getGeneration() > generation) {
			return;
		}
		
		Bundle data = new Bundle();
		try {
			if (result.isSuccess()) {
				if ("act=goods_class&op=getCntAll" == url) {
					final JSONArray items = result.getJsonObject().getJSONArray("datas");
					
					// A failed save replaces the result with a failure ApiResult so the Handler
					// sees an error. A successful save sends a refresh broadcast carrying
					// getData().
					if (!saveGoodsClasses(object, result, items)) {
						result = new ApiResult("", -1, "HTTP_METHOD_GOODSCLASS_GETALL");
					}else{
						StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshClass", getData());
					}
					// Mall classes are written whether or not the ClassDao save succeeded. They
					// are added in reverse server order, from index n-1 down to 0.
					if (AccountManager2.getInstance().getClassifyTpl().equalsIgnoreCase("1")) {// 商城分类
						MallClassDao.getInstance().deleteByStore(getData());
						List<MallClassBean> categorys = new ArrayList<MallClassBean>();
						for (int i = items.length()-1; i >= 0; i--) {
							JSONObject item = items.getJSONObject(i);
							MallClassBean categoryBean = new MallClassBean(item);
							categorys.add(categoryBean);
						}
						MallClassDao.getInstance().syncClasses(getData(), categorys);
					}
				}
			}else{
				if ("act=goods_class&op=getCntAll" == url) {
					if (FeatureFlags.checkRateLimit("HTTP_METHOD_GOODSCLASS_GETALL")) {
						// Retries the same full request. No version is involved, because each
						// response replaces everything.
						queryGoodsClassAll();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		sendResult(data, result);
	}

	public void queryGoodsClassAll() {
		try {
			if (DbManager.getGeneration() > generation) {
				return;
			}
			StoreApiRequest httpReq = new StoreApiRequest("act=goods_class&op=getCntAll", this,
					null, getData(), false, null);
			
			httpReq.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean saveGoodsClasses(Object object, ApiResult result, JSONArray items) throws JSONException {
		
		final List<GoodsCategory> sList = new ArrayList<GoodsCategory>();
		final List<GoodsCategory> oList = new ArrayList<GoodsCategory>();
		try {
			GoodsCategory root = new GoodsCategory();
			final Hashtable<Integer, List<GoodsCategory>> cList = new Hashtable<Integer, List<GoodsCategory>>();
			
			// The root gets local id 0 and categoryId 0, so top-level entries (parentCategoryId 0)
			// get memberParentId 0 in the remapping below.
			root.memberCategoryId = 0;
			root.memberParentId = -1;
			root.name = "root";
			root.categoryId = 0;
			sList.add(root);
			for (int i = 0; i < items.length(); i++) {
				final JSONObject item = items.getJSONObject(i);
				GoodsCategory goodsCategory = new GoodsCategory(item);
				// Entries with storeId -1 skip the tree and the renumbering. They are appended
				// unchanged after it.
				if (goodsCategory.storeId == -1) {
					oList.add(goodsCategory);
					continue;
				}
				// Groups entries by server parent id so that each level can be fetched as one
				// list.
				if (!cList.containsKey(goodsCategory.parentCategoryId)) {
					List<GoodsCategory> categories = new ArrayList<GoodsCategory>();
					cList.put(goodsCategory.parentCategoryId, categories);
				}
				List<GoodsCategory> gCategories = cList.get(goodsCategory.parentCategoryId);
				gCategories.add(goodsCategory);
			}
			
			// 顶层
			final List<GoodsCategory> categories1 = cList.get(0);
			if (categories1 != null && categories1.size() > 0) {
				sequence = 1;
				for (int i = 0; i < categories1.size(); i++) {
					categories1.get(i).memberCategoryId = sequence++;
					sList.add(categories1.get(i));
					List<GoodsCategory> children1 = cList.get(categories1.get(i).categoryId);
					// 第二层
					if (children1 != null && children1.size() > 0) {
						for (int j = 0; j < children1.size(); j++) {
							children1.get(j).memberCategoryId = sequence++;
							sList.add(children1.get(j));
							
							List<GoodsCategory> children2 = cList.get(children1.get(j).categoryId);
							// 第三层
							if (children2 != null && children2.size() > 0) {
								for (int j1 = 0; j1 < children2.size(); j1++) {
									children2.get(j1).memberCategoryId = sequence++;
									sList.add(children2.get(j1));
								}
								children2.clear();
							}
						}
						children1.clear();
					}
				}
				categories1.clear();
			}
			cList.clear();
			
			// 修改上级id
			for (int i = 1; i < sList.size(); i++) {
				for (int j = 0; j < sList.size(); j++) {
					if (sList.get(i).parentCategoryId == sList.get(j).categoryId) {
						sList.get(i).memberParentId = sList.get(j).memberCategoryId;
						break;
					}
				}
			}
			ClassDao classDao = ClassDao.getInstance();
			// Existing rows for this store are removed first, so the insert fully replaces them.
			classDao.deleteByStore(getData());
			sList.addAll(oList);
			boolean insertClasses = classDao.insertClasses(getData(), sList);
			sList.clear();
			return insertClasses;
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
