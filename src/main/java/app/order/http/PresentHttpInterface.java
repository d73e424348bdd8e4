/*
 * Syncs gift data page by page into PresentDao and starts shake requests. requestSyncPresent asks
 * for changes since a version. onResult applies each page through syncPresentItems, saves that
 * page's version, and requests the next page while "hasmore" is true. presentsChanged carries
 * across the pages of one instance, so one store broadcast goes out on the last page if any page
 * changed something. Replies to the shake and get-present requests are passed on untouched.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bean.PresentBean;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.session.StoreBroadcaster;
import app.store.dao.PresentDao;
import app.store.dao.VersionDao;
import com.obnovia.srv.cntim.preference.UserSession;

public class PresentHttpInterface extends HandlerTask implements ResultCallback {

	public int memberId = UserSession.getInstance().getMemberId();
	/**
	 * Set when any page of the current sync run had changes. Cleared when the finishing broadcast
	 * is sent.
	 */
	private boolean presentsChanged = false;

	public PresentHttpInterface(Context ctx, Handler handler, int what,
			String data) {
		super(ctx, handler, what, data);
	}

	@Override
	public void onResult(String method, Object extra, ApiResult result) {
		Bundle bundle = new Bundle();

		try {
			if (result.isSuccess()) {

				JSONObject json = result.getJsonObject();

				if ("act=present&op=syncdata" == method) {

					JSONObject jdata = json.getJSONObject("datas");
					String version = json.getString("version");
					boolean hasmore = json.getBoolean("hasmore");
					// The version is saved after each applied page, so a sync started later from
					// the stored version resumes after the last page applied.
					if (syncPresentItems(jdata, hasmore)) {
						VersionDao.getInstance().saveVersion(getData(),
								"present", version);
						if (hasmore) {
							// The next page starts from the version just returned. For example, a
							// page answering v5 with hasmore true saves v5 and then requests from
							// v5.
							requestSyncPresent(version);
						}
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendResult(bundle, result);
	}

	/**
	 * 同步摇一摇数据
	 */
	public void requestSyncRock() {
		StoreApiRequest req = null;
		try {
			String keyPrefix = memberId + getData() + "act=rock&op=synrock";
			req = new StoreApiRequest("act=rock&op=synrock", this, null,
					getData(), false, keyPrefix);
			req.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * 摇一摇
	 */
	public void requestYaoyao() {
		StoreApiRequest req = null;
		try {
			String keyPrefix = memberId + getData() + "act=rock&op=yaoyao";
			req = new StoreApiRequest("act=rock&op=yaoyao", this, null,
					getData(), false, keyPrefix);
			
			// The seller name from the session is sent as member_name.
			req.addParam("member_name", UserSession.getInstance().getSellerName());
			
			req.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	private boolean syncPresentItems(JSONObject jdata, boolean hasmore) {
		try {
			List<PresentBean> beans = new ArrayList<PresentBean>();
			PresentDao dao = PresentDao.getInstance();

			// citems is written through syncPresents before ditems is read. If ditems is missing,
			// getJSONArray throws after that write, the method returns false, and the version is
			// not saved.
			JSONArray citems = jdata.getJSONArray("citems");
			if (null != citems) {
				for (int i = 0; i < citems.length(); i++) {
					JSONObject jo = citems.getJSONObject(i);
					PresentBean bean = new PresentBean(jo);
					beans.add(bean);
				}
				dao.syncPresents(getData(), beans);
			}

			// 处理待删除项
			JSONArray ditems = jdata.getJSONArray("ditems");
			if (null != ditems) {
				for (int i = 0; i < ditems.length(); i++) {
					// Deletion ids are read as ints, with one DAO call per id.
					dao.deletePresent(getData(), ditems.getInt(i));
				}
			}

			// 如果没有更多数据表示同步完成
			if (citems.length() > 0 || ditems.length() > 0) {
				presentsChanged = true;
			}
			if (!hasmore && presentsChanged) {
				presentsChanged = false;
				StoreBroadcaster.getInstance().sendStoreBroadcast(
						"com.obnovia.xunxin.cnt.qqcg.intent.action.syncpresnetover", getData());
			}

			return true;
		} catch (JSONException e) {
			System.out.println("同步礼品返回数据错误！");
			e.printStackTrace();
		}
		return false;
	}

	public void requestSyncPresent(String version) {
		StoreApiRequest req = null;
		try {
			// The prefix combines member id, store data and method.
			String keyPrefix = memberId + getData()
					+ "act=present&op=syncdata";
			req = new StoreApiRequest("act=present&op=syncdata", this,
					null, getData(), false, keyPrefix);
			req.addParam("version", version);
			req.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void requestGetPresent(int presentId) {
		StoreApiRequest req = null;
		try {
			String keyPrefix = memberId + getData()
					+ "act=rock&op=yaoyao";
			req = new StoreApiRequest("act=present&op=getpresent", this,
					null, getData(), false, keyPrefix);
			req.addParam("present_id", String.valueOf(presentId));
			req.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
