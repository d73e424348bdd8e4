/*
 * Sends credit record operations through CreditsHttpInterface2, building a fresh request for each
 * call from the static context. The constructor stores that context exactly as given, without
 * switching to the application context. Sync and delete pass a null Handler and callback 0, while
 * submitting a record reports to the caller's Handler.
 */
package com.obnovia.lib.xxcnt.service;

import android.content.Context;
import android.os.Handler;

import app.bean.CreditRecord;
import app.order.http.CreditsHttpInterface2;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditsCenterService {
	public static final String SERVICE_NAME = "CreditsCenterService";
	public static Context appContext;

	public CreditsCenterService(Context paramContext) {
		appContext = paramContext;
	}

	public static CreditsHttpInterface2 newRequest(String methodName,
			Handler handler, int callback) {
		return new CreditsHttpInterface2(appContext, handler,
				callback, methodName);
	}

	/**
	 * 在同步积分的时候，发送的是版本号
	 */
	public void syncCredits(String methodName, String version) {
		newRequest(methodName,
				null, 0). requestSyncCredits(version);
	}

	/**
	 * 提交单条积分记录
	 */
	public void submitScoreRecord(String methodName, CreditRecord record,
			Handler handler, int callback) {

		// If a put fails, the error is reported and the possibly partial object is still sent;
		// record.flag is sent under the "day" key.
		JSONObject obj = new JSONObject();
		try {
			obj.put("mid", record.memberId);
			obj.put("tid", record.tid);
			obj.put("score", record.score);
			obj.put("day", record.flag);
			obj.put("give_reason", record.giveReason);
		} catch (JSONException e) {
			e.printStackTrace();
			MobclickAgent.reportError(appContext, e);
		}
		

		CreditsHttpInterface2 request = newRequest(methodName, handler,callback);
		
		request.requestAddCredits(obj.toString());
	}

	/**
	 * 发送积分id
	 */
	public void deleteCredits(String methodName, List<CreditRecord> records) {
		// 这两个行为是会被清除的
		int[] types = {11, 12};

		// Joins the fixed type codes into "11,12", which is the string the delete request carries.
		String typeList = "";
		for(int i=0;i<types.length;i++){
			if(i<types.length-1){
				typeList+=String.valueOf(types[i])+",";
			}else if (i==types.length -1) {
				typeList+=String.valueOf(types[i]);
			}
		}
		
		CreditsHttpInterface2 request = newRequest(methodName,null, 0);
		
		request.requestDeleteCredits(typeList);
	}
}
