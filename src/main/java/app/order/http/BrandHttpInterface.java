/*
 * Syncs the brand table page by page from the brand syncdata endpoint. Each successful page's
 * deletions and updates go to BrandDao, the returned version is saved to VersionDao right away,
 * and syncBrand runs again while hasmore is true. Because the version is stored after every page,
 * a retry after a failure resumes from the last saved page. A DbManager generation captured in the
 * constructor makes onResult and syncBrand do nothing once the database generation has moved on. A
 * broadcast tells listeners when the final page carried both deletions and updates.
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

import app.bean.BrandBean;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.session.AccountManager2;
import app.store.dao.BrandDao;
import app.store.dao.VersionDao;
import app.store.db.DbManager;
import com.obnovia.lib.xxcnt.service.FeatureFlags;
import com.obnovia.srv.cntim.preference.UserSession;

/**
 * 品牌的接口
 *
 */
public class BrandHttpInterface extends HandlerTask implements
		ResultCallback {

	/**
	 * Member id from construction, used only to build syncBrand's cache key.
	 */
	public int memberId;
	private int generation;
	
	public BrandHttpInterface(Context context, Handler handler,
			int msgWhat, String data) {
		super(context, handler, msgWhat, data);
		memberId = UserSession.getInstance().getMemberId();
		generation = DbManager.getGeneration();
	}

	@Override
	public void onResult(String url, Object object, ApiResult result) {
		// 数据库已升级或删除时不再处理结果
		if (DbManager.getGeneration() > generation) {
			// Stale responses are dropped without a Handler message.
			return;
		}
		Bundle data = new Bundle();
		try {

			// json解析
			if (result.isSuccess()) {
				JSONObject dataObject = result.getJsonObject();
				// datas is read before the url check, so a success body without it goes to the
				// catch whatever the url.
				JSONObject brand = dataObject.getJSONObject("datas");

				if ("act=brand&op=syncdata" == url) {
					final String version = dataObject.getString("version");
					final boolean hasmore = dataObject.getBoolean("hasmore");
					// 品牌信息插入到数据库
					if (saveBrandData(brand, hasmore)) {
						VersionDao.getInstance().saveVersion(getData(),
								"brand", dataObject.getString("version"));
						if (hasmore) {
							syncBrand(version);// 拉取下一页
						}
					}
				}
			} else {
				if ("act=brand&op=syncdata" == url) {
					if (FeatureFlags.checkRateLimit("HTTP_METHOD_SYNCDATA_BRAND")) {
						String version = VersionDao.getInstance().findVersion(getData(), "brand");
						syncBrand(version);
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

	public void syncBrand(String version) {
		try {
			if (DbManager.getGeneration() > generation) {
				return;
			}
			// The cache key is member id plus the op, for example "7act=brand&op=syncdata" for
			// member 7. The version is not part of it.
			final String cacheName = memberId + "act=brand&op=syncdata";
			StoreApiRequest httpReq = new StoreApiRequest("act=brand&op=syncdata",
					this, null, getData(), false, cacheName);
			httpReq.addParam("version", String.valueOf(version));
			// The store id here comes from AccountManager2, while the DAO calls key on getData().
			httpReq.addParam("storeid",
					String.valueOf(AccountManager2.getInstance().getStoreId()));
			httpReq.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存品牌
	 */
	private boolean saveBrandData(JSONObject items, boolean hasmore) throws JSONException {

		ArrayList<BrandBean> beans = new ArrayList<BrandBean>();
		BrandDao brandDao = BrandDao.getInstance();

		JSONArray ditemId = items.getJSONArray("ditems");
		String[] deleteBatch = new String[ditemId.length()];
		for (int i = 0; i < ditemId.length(); i++) {
			deleteBatch[i] = ditemId.getString(i);
		}
		brandDao.deleteBrands(getData(),deleteBatch);

		JSONArray citems = items.getJSONArray("citems");

		for (int j = 0; j < citems.length(); j++) {
			JSONObject temp = citems.getJSONObject(j);
			BrandBean brandBean = new BrandBean(temp);
			beans.add(brandBean);
		}

		brandDao.syncBrands(getData(),beans);
		
		// 最后一页且删除和更新的品牌都不为空时发送广播
		if (!hasmore && ditemId.length() > 0 && citems.length() > 0) {
			Intent intent = new Intent();
			intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownBrandData");
			context.sendBroadcast(intent);
		}
		return true;
	}
}
