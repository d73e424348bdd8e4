/*
 * Fetches the recommend entry and the member1 to member3 lists for the getData() key and stores
 * them in ExpandDao, tagged by the reserved value. requestExpandMembers sends the highest stored
 * version for each reserved value: -1 for recommend, and 0 to 2 for the three member lists.
 * onResult stores each part under the same values. Unless the DbManager generation has advanced,
 * every reply, successful or not, is followed by a refreshExpand broadcast and sendResult.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bean.MemberInfo;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.session.StoreBroadcaster;
import app.store.dao.ExpandDao;
import app.store.db.DbManager;
import com.obnovia.lib.xxcnt.service.FeatureFlags;

public class ExpandMemberHandler extends HandlerTask implements ResultCallback {
	
	private int generation = DbManager.getGeneration();

	public ExpandMemberHandler(Context c,Handler h,int what,String data) {
		super(c,h,what,data);
	}
	

	@Override
	public void onResult(String url, Object userData, ApiResult result) {
		if (DbManager.getGeneration() > generation) {
			return;
		}
		Bundle bd = new Bundle();
		try {
			if(result.isSuccess()){
				JSONObject jo = result.getJsonObject();
				if("act=expand&op=getmember" == url){ //获取推广用户
					JSONObject dts = jo.getJSONObject("datas");
					if(!dts.isNull("recommend")){
						JSONObject recj = dts.getJSONObject("recommend");
						MemberInfo mif = new MemberInfo(recj);
						// Tagging with -1 puts the recommend row under the key that
						// getMaxVersion(getData(), -1) reads, which becomes the next request's
						// version.
						mif.reserved = -1;
						ExpandDao.getInstance().saveRecommend(this.getData(), mif);
					}
					if(!dts.isNull("member1")){
						JSONArray ja = dts.getJSONArray("member1");
						storeMembers(ja,0);
					}
					if(!dts.isNull("member2")){
						JSONArray ja = dts.getJSONArray("member2");
						storeMembers(ja,1);
					}
					if(!dts.isNull("member3")){
						JSONArray ja = dts.getJSONArray("member3");
						storeMembers(ja,2);
					}
				}
			} else {
				// A failed getmember is retried only when FeatureFlags.checkRateLimit returns
				// true; the retry recomputes the versions from the stored rows.
				if("act=expand&op=getmember" == url && FeatureFlags.checkRateLimit("HTTP_METHOD_EXPAND_GETMEMBER")) {
					 this.requestExpandMembers();
				}
			}
		} catch (Exception e) {
		   ;
		}
		
		// Reached after success, failure, or a swallowed exception alike, but not when the handler
		// is stale.
		StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshExpand", this.getData());
		sendResult(bd,result);
	}
	
	/**请求下线推广的用户*/
	public void requestExpandMembers() {
		try {
			if (DbManager.getGeneration() > generation) {
				return;
			}
			StoreApiRequest hr = new StoreApiRequest("act=expand&op=getmember",this,null,this.getData());
			
			// Each version is the stored maximum for one reserved value. For example, if the rows
			// tagged 0 peak at 35, the request sends version1=35.
			long av = ExpandDao.getInstance().getMaxVersion(getData(), -1);
			long ev1 = ExpandDao.getInstance().getMaxVersion(getData(), 0);
			long ev2 = ExpandDao.getInstance().getMaxVersion(getData(), 1);
			long ev3 = ExpandDao.getInstance().getMaxVersion(getData(), 2);
			hr.addParam("version", String.valueOf(av));
			hr.addParam("version1", String.valueOf(ev1));
			hr.addParam("version2", String.valueOf(ev2));
			hr.addParam("version3", String.valueOf(ev3));
			hr.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * All parsed members are passed to synExpands in one call. A malformed entry logs and stores
	 * nothing from this array, but the other arrays are still processed.
	 */
	public void storeMembers(JSONArray ja,int reserved) {
		if(ja!=null){
			try {
				ArrayList<MemberInfo> olist = new ArrayList<MemberInfo>();
				for(int i=0;i<ja.length();i++){
					JSONObject jo = ja.getJSONObject(i);
					MemberInfo bk = new MemberInfo(jo);
					bk.reserved = reserved;
					olist.add(bk);
				}
				ExpandDao.getInstance().synExpands(getData(), olist);
			} catch (JSONException e) {
				System.out.println("同步推广返回数据错误！");
				e.printStackTrace();
			}
		}
	}

}
