/*
 * Syncs the local address table with the server and sends the address and area requests.
 * requestAddressSync posts the stored version. For a syncdata reply, onResult applies deletions
 * and changes through storeAddresses, saves the version, requests the next page while hasmore is
 * true, and broadcasts a refresh. The area, add, update and delete requests only send; onResult
 * hands their replies to the caller through sendResult unchanged. A DbManager generation captured
 * at construction guards the sync: once the generation grows, replies are dropped and sync
 * requests are not sent.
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

import app.bean.AddressBean;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.store.dao.AddressDao;
import app.store.dao.VersionDao;
import app.store.db.DbManager;
import com.obnovia.lib.xxcnt.service.FeatureFlags;

public class AddressHandler extends HandlerTask implements ResultCallback {

	/**
	 * Recorded when the handler is created. Comparing it with DbManager.getGeneration() tells
	 * whether the database has moved on since then.
	 */
	private int generation = DbManager.getGeneration();
	
	public AddressHandler(Context context, Handler handler,int what,String data) {
		super(context,handler,what,data);
	}
	
	
	@Override
	public void onResult(String action, Object userData, ApiResult result) {
		// A stale handler returns before sendResult, so the caller's Handler gets no message for
		// this reply.
		if (DbManager.getGeneration() > generation) {
			return;
		}
		Bundle bd = new Bundle();
		try {
			if(result.isSuccess()){
				if ("act=cntaddress&op=syncdata" == action) {
					JSONObject jo = result.getJsonObject();
					JSONObject dts = jo.getJSONObject("datas");
					String version = jo.getString("version");
					boolean hasMore = jo.getBoolean("hasmore");
					boolean rs = this.storeAddresses(dts,hasMore);
					if (rs) {
						VersionDao.getInstance().saveVersion(this.getData(), "address", jo.getString("version"));
						if (hasMore) {
							this.requestAddressSync(version);
						}
					}
					// The refresh broadcast goes out for every syncdata page that was stored,
					// including pages with more to follow. A parse error jumps to the catch and
					// skips it.
					Intent it = new Intent();
					it.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshAddress");
					this.context.sendBroadcast(it);
				} 
			} else {
				// Retries only the syncdata request, using the last saved address version, and
				// only when FeatureFlags.checkRateLimit returns true.
				if("act=cntaddress&op=syncdata" == action && FeatureFlags.checkRateLimit("HTTP_METHOD_SYNADDRESS")) {
					String version = VersionDao.getInstance().findVersion(getData(), "address");
					this.requestAddressSync(version);
				} 
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendResult(bd,result);
	}
	
	/**
	 * The area lookups differ only in op. They pass pid unchanged, and the caller reads the reply,
	 * since onResult acts only on syncdata.
	 */
	public void requestAreaList(String pid) {
		StoreApiRequest hr;
		try {
			hr = new StoreApiRequest("act=Area&op=getAreaList",this, null, getData());
			hr.addParam("pid", pid);
			hr.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void requestCityList(String pid) {
		StoreApiRequest hr;
		try {
			hr = new StoreApiRequest("act=Area&op=getCityList",this, null, getData());
			hr.addParam("pid", pid);
			hr.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void requestProvinceList(String pid) {
		StoreApiRequest hr;
		try {
			hr = new StoreApiRequest("act=Area&op=getProvinceList",this, null, getData());
			hr.addParam("pid", pid);
			hr.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 同步cnt地址 */
	public void requestAddressSync(String version) {
		try {
			// This check ends the paging chain started in onResult once the database generation
			// has advanced.
			if (DbManager.getGeneration() > generation) {
				return;
			}
			StoreApiRequest hr = new StoreApiRequest("act=cntaddress&op=syncdata",this, null, getData());
			hr.addParam("version",version);
			hr.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void updateAddress(String content) {
		StoreApiRequest hr;
		try {
			hr = new StoreApiRequest("act=cntaddress&op=update",this, null, getData());
			hr.addParam("content", content);
			hr.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取国家列表
	 */
	public void requestCountryList() {
		try {
			StoreApiRequest hr = new StoreApiRequest("act=Area&op=getCountryList", this, null, getData());
			hr.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Here both ditems and citems are required, and ditems holds plain id strings. getJSONArray
	 * throws if citems is missing or null; deletions already made stay, and onResult does not save
	 * the version.
	 */
	private boolean storeAddresses(JSONObject data,boolean hasMore) throws JSONException {
		ArrayList<AddressBean> citems = new ArrayList<AddressBean>();
		AddressDao addDao = AddressDao.getInstance();
		// 保存删除的项
		JSONArray drr = data.getJSONArray("ditems");
		String[] ids = new String[drr.length()];
		for (int i = 0; i < drr.length(); i++) {
			ids[i] = drr.getString(i);
		}
		addDao.deleteAddresses(ids);
		// 保存更新项
		JSONArray cArr = data.getJSONArray("citems");
		for (int i = 0; i < cArr.length(); i++) {
			JSONObject jo = cArr.getJSONObject(i);
			AddressBean add = new AddressBean(jo);
			citems.add(add);
		}
		addDao.saveAddresses(citems);
		// The DownAddressData broadcast is sent only on the final page, and only when that page
		// deleted or changed at least one address.
		if (!hasMore && (drr.length() > 0 || cArr.length() > 0)) {
			Intent intent = new Intent();
			intent.setAction("action.DownAddressData");
			context.sendBroadcast(intent);
		}
		return true;
	}
	
	public void addAddress(String content) {
		StoreApiRequest hr;
		try {
			hr = new StoreApiRequest("act=cntaddress&op=addaddress",this, null, getData());
			hr.addParam("content", content);
			hr.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The id is sent as address_id; local rows change only through a later syncdata page.
	 */
	public void deleteAddress(int id) {
		StoreApiRequest hr;
		try {
			hr = new StoreApiRequest("act=cntaddress&op=delete",this, null, getData());
			hr.addParam("address_id", String.valueOf(id));
			hr.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	

}
