/*
 * Keeps the local credit records in step with the server and sends add and delete requests for
 * them. Each public method starts a MemberHttpRequest with this object as its callback. onResult
 * branches on the op string, writes the returned data through CreditsDao, and then reports back
 * through sendResult with an empty Bundle. Sync is paged: while the server says hasmore, another
 * request goes out from the version it returned, and only the last page's version is saved through
 * VersionDao. A failed sync is retried from the saved version when the rate-limit check allows.
 */
package app.order.http;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bean.CreditRecord;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.session.AccountManager2;
import app.store.dao.CreditsDao;
import app.store.dao.VersionDao;
import com.obnovia.lib.xxcnt.service.FeatureFlags;

public class CreditsHttpInterface extends HandlerTask implements ResultCallback {

	public static final String TAG = "CreditsHttpInterface";

	public CreditsHttpInterface(Context context, Handler handler, int what, String data) {
		super(context, handler, what, data);
	}


	/**发请求删除交易积分记录
	 */
	public void deleteCredits(String items){
		// The op string here is the same one that onResult matches, and getData() is passed
		// through as the request's data.
		MemberHttpRequest request = new MemberHttpRequest("act=credits&op=delete", this, null, this.getData());		
		request.addParam("content", items);
		request.start();
		
		
	}
	
	/**
	 * 同步交易积分记录
	 */
	public void syncCredits(String version) {
		// Exceptions from building or starting the request are only printed, so a failed start
		// ends the sync chain with nothing reported.
		try {

			MemberHttpRequest request = new MemberHttpRequest("act=credits&op=syncdata", this, null, this.getData());
			request.addParam("version", version);
			request.start();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	
	
	@Override
	public void onResult(String url, Object userData, ApiResult result) {
		Bundle resultData = new Bundle();
		try {
			if (result.isSuccess()) {

				JSONObject jsonBody = result.getJson();
				JSONObject jsonData = jsonBody.getJSONObject("datas");

				if ("act=credits&op=syncdata" == url) {

					// A JSONException while saving jumps to the catch below, so the version is not
					// saved and the next page is not requested.
					if (this.saveCreditData(jsonData)) {
						String version = jsonBody.getString("version");
						boolean hasMore = jsonBody.getBoolean("hasmore");
						// Each page with hasmore requests the next page from the version it
						// returned. Only the final page's version is stored, so a sync cut short
						// midway later resumes from the older saved version.
						if (hasMore) {
							this.syncCredits(version);
						} else {
							VersionDao.getInstance().saveVersion(this.getData(),"credits", jsonBody.getString("version"));
						}
					} else {
						// 保存数据失败
						Log.v(TAG, "插入数据库失败");
					}

				} else if ("act=credits&op=addcredits" == url) {

					if (this.addCreditRecord(jsonData)) {
					} else {
						Log.v(TAG, "插入数据库失败");
					}
				}else if ("act=credits&op=delete" == url) {

					if (this.removeCreditItems(jsonData)) {
					} else {
						Log.v(TAG, "插入数据库失败");
					}
				}

			} else {

				if ("act=credits&op=syncdata" == url) {
					// A failed sync is retried only when checkRateLimit allows it for this key,
					// and it restarts from the version stored by the last completed sync.
					if (FeatureFlags.checkRateLimit("HTTP_METHOD_SYNCDATA_CREDITS")) {
						String version = VersionDao.getInstance().findVersion(this.getData(), "credits");
						syncCredits(version);
					}
				}
				
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Reached after every outcome, including caught exceptions. The Bundle is always empty, so
		// receivers read the outcome from result.
		this.sendResult(resultData, result);
	}

	 
	private boolean removeCreditItems(JSONObject jsonData) throws JSONException {
		
		// Here citems is one comma-separated string of ids, unlike the sync payload where it is an
		// array. For example, "5,9" deletes ids 5 and 9, and an empty string splits into one empty
		// id.
		String[] citems = jsonData.getString("citems").split(",");
		
		CreditsDao creditsDao = CreditsDao.getInstance();
		
		for(int i=0; i<citems.length; i++){
		   creditsDao.deleteCredits(this.getData(), citems[i]);	
	    }	
		
		
		return true;
	}

	/**
	 * Applies one sync page by deleting the ids listed in ditems first, then inserting the records
	 * built from the citems objects.
	 */
	private boolean saveCreditData(JSONObject jsonData) throws JSONException {

		CreditsDao creditDao = CreditsDao.getInstance();
		JSONArray items = jsonData.getJSONArray("ditems");
		String[] ids = new String[items.length()];
		for (int i = 0; i < items.length(); i++) {
			ids[i] = items.getString(i);
		}

		creditDao.deleteCreditsByIds(this.getData(), ids);

		ArrayList<CreditRecord> creditItems = new ArrayList<CreditRecord>();
		JSONArray citems = jsonData.getJSONArray("citems");
		for (int i = 0; i < citems.length(); i++) {
			JSONObject creditItem = citems.getJSONObject(i);
			creditItems.add(new CreditRecord(creditItem));
		}
		// The insert call is skipped when the page carries no new records.
		if (creditItems.size() > 0) {
			creditDao.insertCredits(this.getData(), creditItems);
		}

		return true;
	}
	

	/**
	 * 新增交易积分记录
	 */
	public void addCredits(String content){
		MemberHttpRequest request = new MemberHttpRequest("act=credits&op=addcredits", this, null, this.getData());		
		request.addParam("content", content);
		request.start();
		
	}
	
	
	/**
	 * Stores the single returned record. If the payload has a non-null sum_score, it then updates
	 * the account total and broadcasts action.creditsrefresh.
	 */
	private boolean addCreditRecord(JSONObject jsonData) throws JSONException {

		CreditsDao creditDao = CreditsDao.getInstance();
        List<CreditRecord> creditList = new ArrayList<CreditRecord>();
        creditList.add(new CreditRecord(jsonData));
		creditDao.insertCredits(this.getData(), creditList);
		
		if (jsonData.isNull("sum_score") ==false){
			int sum_score = jsonData.getInt("sum_score");
			AccountManager2.getInstance().setSumScore(sum_score);
			
			Intent intent = new Intent("action.creditsrefresh");
			context.sendBroadcast(intent);		
			
			
		}
	
		
		
		return true;
	}



}
