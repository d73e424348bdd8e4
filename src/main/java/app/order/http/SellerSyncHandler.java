/*
 * Syncs the seller list for the store whose id getData() holds, and pushes member status changes.
 * requestSellerSync posts that store id. onResult passes the datas array to storeSellers and
 * broadcasts syncsellerover with the store id; on failure it retries when
 * FeatureFlags.checkRateLimit returns true. memberId and generation are captured when the handler
 * is built, and a newer DbManager generation drops replies and stops retries.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bean.MemberChange;
import app.bean.SellerBean;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.session.StoreBroadcaster;
import app.store.dao.SellerDao;
import app.store.db.DbManager;
import app.util.StringUtils2;
import com.obnovia.lib.xxcnt.service.FeatureFlags;
import com.obnovia.srv.cntim.preference.UserSession;

public class SellerSyncHandler extends HandlerTask implements ResultCallback {

	public SellerSyncHandler(Context context, Handler handler,int what,String data) {
		super(context,handler,what,data);
	}
	
	/**
	 * Read from UserSession once, at construction. Both request keys below start with this value.
	 */
	public int memberId = UserSession.getInstance().getUserId();
	private int generation = DbManager.getGeneration();

	@Override
	public void onResult(String url, Object userData, ApiResult result) {
		if (DbManager.getGeneration() > generation) {
			return;
		}
		Bundle bd = new Bundle();

		try {
			if (result.isSuccess()) {
				JSONObject jo = result.getJsonObject();
				if ("act=seller&op=syn_seller" == url) {
					String storeId = this.getData();
					// Here datas is an array of sellers, not an object as in the other sync
					// replies.
					JSONArray ja = jo.getJSONArray("datas");
					this.storeSellers(ja);
					/**发送广播*/
					StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.syncsellerover",storeId);
				}
			} else {
				if ("act=seller&op=syn_seller" == url && FeatureFlags.checkRateLimit("HTTP_METHOD_SELLER_SYNSELLER")) {
					this.requestSellerSync();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		sendResult(bd, result);
	}
	
	/**同步服务员*/
	public void requestSellerSync() {
		try {
			if (DbManager.getGeneration() > generation) {
				return;
			}
			String requestValue = "act=seller&op=syn_seller";
			// The key joins member id, store id and action with no separator. For example, member
			// 42 and store "7" give "427act=seller&op=syn_seller".
			String requestKey = new StringBuilder().append(memberId).append(getData()).append(requestValue).toString();
			StoreApiRequest hr = new StoreApiRequest(requestValue,this, null, getData(), false, requestKey);
			hr.addParam("store_id", getData());
			hr.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses the whole array first, then passes it to syncSellers in one call under the store id.
	 * One malformed entry logs and stores nothing.
	 */
	public void storeSellers(JSONArray ja) {
		if(ja!=null){
			try {
				ArrayList<SellerBean> olist = new ArrayList<SellerBean>();
				SellerDao so = SellerDao.getInstance();
				for(int i=0;i<ja.length();i++){
					JSONObject jo = ja.getJSONObject(i);
					SellerBean bk = new SellerBean(jo);
					olist.add(bk);
				}
				so.syncSellers(this.getData(),olist);
			} catch (JSONException e) {
				System.out.println("同步卖家返回数据错误！");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds the changemember JSON. member_id is always set; position is included only if
	 * non-empty, and each numeric field only if greater than zero. For example, a change with
	 * latitude 0 sends no latitude key. onResult only forwards this reply through sendResult.
	 */
	public void requestUpdateMember(MemberChange mc) {
		try {
			String requestValue = "act=members&op=update_changemember";
			String requestKey = new StringBuilder().append(this.memberId).append(getData()).append(requestValue).toString();
			StoreApiRequest hr = new StoreApiRequest(requestValue,this, null, getData(), false, requestKey);
			
			JSONObject jo = new JSONObject();
			jo.put("member_id", mc.memberId);
			if(!StringUtils2.isEmptyOrNull(mc.position)){
				jo.put("position", mc.position);
			}
			if(mc.longitude>0){
				jo.put("longitude", mc.longitude);
			}
			if(mc.latitude>0){
				jo.put("latitude", mc.latitude);
			}
			if(mc.lastLoginDate>0){
				jo.put("last_login_date", mc.lastLoginDate);
			}
			if(mc.netType>0){
				jo.put("nettype", mc.netType);
			}
			hr.addParam("changemember", jo.toString());
			System.out.println("updatechangemember:"+jo.toString());
			hr.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
