/*
 * Sends cashier-terminal requests: daily report, activation check, version list, login, activation
 * and AI recognition records. Each is a MemberHttpRequest built with getData() and 10000, with
 * this object as callback. onResult forwards every reply unchanged. Before sending, login picks a
 * private server from the app's configuration by username prefix.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONObject;

import app.config.AppConfig;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.session.AccountManager2;
import app.util.SystemUtil;

public class CashierHttpInterface extends HandlerTask implements ResultCallback {

	private long updateTime = 0;
	
	public CashierHttpInterface(Context context, Handler handler, int what,
			String data) {
		super(context, handler, what, data);
	}

	@Override
	public void onResult(String url, Object requestObj, ApiResult obj) {
		Bundle b = new Bundle();
		try {
			obj.isSuccess();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every reply reaches the caller with an empty Bundle, whether or not it succeeded.
		sendResult(b, obj);
	}
	
	/**
	 * 获取日结账单 act=Report&op=dailyReportMeta
	 */
	public void queryDailyReport(String searchTime,String orderType,String cashierId) {
		try {
			MemberHttpRequest request = new MemberHttpRequest(
					"act=Report&op=dailyReportMeta", this, null, getData(),
					10000);
			request.addParam("search_time", searchTime);
			request.addParam("order_type", orderType);
			request.addParam("cashier_id", cashierId);
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断收银机是否绑定 act=CashierBind&op=isActivation
	 */
	public void checkActivation() {
		try {
			new MemberHttpRequest("act=CashierBind&op=isActivation", this, null, getData(),
					10000).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 获取版本列表 act=CashierBind&op=queryVersionList
	 */
	public void queryVersionList() {
		try {
			new MemberHttpRequest("act=CashierBind&op=queryVersionList", this, null, getData(),
					10000).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登入 act=login username,password,longitude,latitude
	 */
	public void login(String username, String password) {
		// The private-server config is a JSON object keyed by username prefix, each entry holding
		// server_cnt_mapi. Example: with {"ab":{"server_cnt_mapi":"S"}} and username "ab12",
		// privateCntServer becomes "S". If several keys match, the last one iterated wins.
		boolean isUserPrivateServer=false;
		boolean hasPrivateServers;
		try {
			hasPrivateServers = !TextUtils.isEmpty(AppConfig.getPrivateServers());
		} catch (Exception e) {
			e.printStackTrace();
			// If the config can't even be read, login stops here and sends no request.
			return;
		}
		try{
        if(hasPrivateServers){
		JSONObject obj=new JSONObject(AppConfig.getPrivateServers());
		Iterator<String> itr = obj.keys();
		while(itr.hasNext()){
          String key = itr.next();
          if(username.startsWith(key)){
        	  JSONObject value = obj.getJSONObject(key);
	     Log.e("gpsgps", value.getString("server_cnt_mapi"));
		 AppConfig.privateCntServer = value.getString("server_cnt_mapi");
		 isUserPrivateServer = true;
          }
        }
        }
		}catch(Exception ee){
			// a malformed private server config is ignored
		}
		try {
			// Clearing the field when no prefix matched stops a server chosen at an earlier login
			// from carrying over.
			if(!isUserPrivateServer)AppConfig.privateCntServer = "";
			MemberHttpRequest request = new MemberHttpRequest("act=login", this, null,
					getData(), 10000);
			// The password is sent as given, with is_md5 set to "1". Longitude and latitude are
			// always sent empty.
			request.addParam("is_md5", "1");
			request.addParam("username", username);
			request.addParam("password", password);
			request.addParam("longitude", "");
			request.addParam("latitude", "");
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 激活收银机 act=CashierBind&op=activation
	 */
	public void activateCashier(String modelNum,String memberId,String cashierId) {
		try {
			MemberHttpRequest request = new MemberHttpRequest(
					"act=CashierBind&op=activation", this, null, getData(),
					10000);
			request.addParam("model_num", modelNum);
			// The caller's memberId goes out as ai_account and cashierId as ai_activation.
			request.addParam("ai_account", memberId);
			request.addParam("ai_activation", cashierId);
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void addAiRecord(String goodsId,String goodsName,String status,String result){
		
		try {
			MemberHttpRequest request = new MemberHttpRequest(
					"act=CashierBind&op=addCashierAiRecord", this, null, getData(),
					10000);
			
			// The pickup id, cashier id and cashier name come from the session and device, not
			// from parameters.
			request.addParam("pickup_id", "" +  AccountManager2.getInstance().getPickupId());
			request.addParam("cashier_id", SystemUtil.getCashierId(context));		
			request.addParam("cashier_name", AccountManager2.getInstance().getCashierName());
			
			request.addParam("goods_id", goodsId);
			request.addParam("goods_name",goodsName);
			request.addParam("status", status);
			request.addParam("result",result);
			
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
