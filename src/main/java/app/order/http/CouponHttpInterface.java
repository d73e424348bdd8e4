/*
 * Keeps the local member coupon table in step with the server and sends coupon, red-packet and
 * shop-order requests, all answered through onResult. Sync is paged: syncCoupons posts a version,
 * and onResult deletes and upserts the returned rows, saves the new version, and calls syncCoupons
 * again while the server reports more pages. The DbManager generation captured at construction is
 * checked before each sync request and each reply. Once that generation moves on, this instance
 * sends nothing and drops replies without telling its handler.
 */
package app.order.http;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import app.bean.CouponInfo;
import app.bean.GoodsBean2;
import app.bean.OrderBean;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.store.dao.MemberCouponsDao;
import app.store.dao.VersionDao;
import app.store.db.DbManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.obnovia.lib.xxcnt.service.FeatureFlags;

public class CouponHttpInterface extends HandlerTask implements ResultCallback {
	public static final String TAG = "MemberCouponsHttpInterface";
	/**
	 * Generation seen at construction; a higher current value makes onResult and syncCoupons
	 * return without doing anything.
	 */
	private int generation=0;
	public CouponHttpInterface(Context context,Handler handler,int what,String data){
		super(context, handler, what, data);
		generation = DbManager.getGeneration();
	}

	@Override
	public void onResult(String tag, Object object, ApiResult result) {
		int currentGeneration = DbManager.getGeneration();
		// Returns before sendResult, so the handler gets no message for a stale reply.
		if(currentGeneration>generation){
			return;
		}
		Bundle data = new Bundle();
		try {
			if (result.isSuccess()) {
				
				JSONObject obj = result.getJsonObject();
				JSONObject datas = obj.getJSONObject("datas");
				if ("act=member_coupons&op=syncdata" == tag) {
					String version = obj.getString("version");
					boolean hasMore = obj.getBoolean("hasmore");
					// The version is stored only after the page is written, so a page that throws
					// JSONException (caught below) leaves the old version in place.
					if(saveCoupons(datas, hasMore)){
						VersionDao.getInstance().saveVersion(getData(),
								"membercoupons", obj.getString("version"));
						if (hasMore) {
							// Chains the next page with the version just returned; each reply
							// re-enters onResult, so a long sync is a series of requests on this
							// same instance.
							syncCoupons(version);
						} 
					}
				}else if ("act=member_coupons&op=delete" == tag) {
					if(!deleteCouponsById(datas)){
						Log.v(TAG, "操作数据库失败");
					}
				}
			}else{
                if ("act=member_coupons&op=syncdata" == tag){
                    // After a failed sync, a new request from the stored version is sent only when
                    // the rate-limit check returns true.
                    if(FeatureFlags.checkRateLimit("HTTP_METHOD_ACTIVE_SYNCMEMBERCOUPONS")){
                        syncCoupons(VersionDao.getInstance().findVersion(getData(),"membercoupons"));
                    }
                }
            }
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendResult(data, result);
	}
	/*
	 * 同步代金券
	 */
	public void syncCoupons(String version){
		try {
			int currentGeneration = DbManager.getGeneration();
			// Same stale-generation guard as onResult: no request is sent once the generation has
			// advanced.
			if(currentGeneration>generation){
				return;
			}
			StoreApiRequest httpReq = new StoreApiRequest(
					"act=member_coupons&op=syncdata", this, null, getData(), false, null);
			httpReq.addParam("version", version);
			httpReq.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*
	 * 删除代金券
	 */
	public void deleteCoupons(String id) {
		try {
			StoreApiRequest httpReq = new StoreApiRequest(
					"act=member_coupons&op=delete", this, null, getData(), false, null);
			httpReq.addParam("id", id);
			httpReq.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Applies one sync page: deletions from ditems first, then upserts from citems, both scoped by
	 * getData(), then a broadcast for listeners. A missing citems array throws after the deletions
	 * have already run. Returns true whenever it completes.
	 */
	private boolean saveCoupons(JSONObject datas, boolean hasMoreValue) throws JSONException{
		MemberCouponsDao dao = MemberCouponsDao.getInstance();
		//删除数据
		JSONArray ditems = datas.getJSONArray("ditems");
		String [] deleteIds = new String[ditems.length()];
		for(int i=0;i<ditems.length();i++){
			deleteIds[i] = ditems.getString(i);
		}
		dao.deleteCoupons(this.getData(), deleteIds);
		//更新或者添加数据
		ArrayList<CouponInfo> coupons = new ArrayList<CouponInfo>();
		JSONArray citems = datas.getJSONArray("citems");
		for(int i=0;i<citems.length();i++){
			JSONObject jsonObject = citems.getJSONObject(i);
			CouponInfo coupon = new CouponInfo(jsonObject);
			coupons.add(coupon);
		}
		dao.syncCoupons(this.getData(), coupons);

		Intent intent = new Intent();
		intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownMemberCouponsData");
		context.sendBroadcast(intent);
		return true;
	}
	private boolean deleteCouponsById(JSONObject datas) throws JSONException{
		String s = datas.getString("id");
		// id is a comma-separated list, e.g. "3,7" becomes ["3","7"]; a single id gives a
		// one-element array.
		String [] ss = s.split(",");
		MemberCouponsDao.getInstance().deleteCoupons(this.getData(), ss);
		return true;
	}
	public void requestRedPacket(String member_id, String store_id,
			String channel_id) {
		try {
			StoreApiRequest httpReq = new StoreApiRequest(
					"act=member_coupons&op=redPacket", this, null, getData(), false, null);
			httpReq.addParam("member_id", member_id);
			httpReq.addParam("store_id", store_id);
			httpReq.addParam("channel_id", channel_id);
			httpReq.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts shop_content as a JSON array with one object per order, holding its store_id and a
	 * goods_infos array. Each goods entry must be a GoodsBean2 with a non-null categoryId, or the
	 * exception is caught and no request is sent.
	 */
	public void uploadShopOrders(String member_id, String channel_id,
			List<OrderBean> list) {
		try {
			StoreApiRequest httpReq = new StoreApiRequest(
					"act=neworder&op=shopdata", this, null, getData(), false, null);
			httpReq.addParam("member_id", member_id);
			httpReq.addParam("channel_id", channel_id);
			JSONArray shop_content = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				JSONObject shopInfo = new JSONObject();
				JSONArray goods_infos = new JSONArray();
				JSONObject goodsInfo = null;
				shopInfo.put("store_id", list.get(i).getShopId());
				for (int j = 0; j < list.get(i).getGoodsList().size(); j++) {
					GoodsBean2 goods = (GoodsBean2) list.get(i).getGoodsList().get(j);
					goodsInfo = new JSONObject();
					goodsInfo.put("goods_id", goods.goodsId);
					goodsInfo.put("gou_num", goods.gouNum);
					goodsInfo.put("state", goods.state);
					goodsInfo.put("price", goods.price);
					// split takes a regex, hence the escaped pipe; parent_gc is the first segment,
					// e.g. "12|34" gives "12", and a value with no pipe is used whole.
					String[] split = goods.categoryId.split("\\|");
					String parent_id = split[0];
					goodsInfo.put("gc_id", goods.categoryId);
					goodsInfo.put("allow_coupon", goods.allowCoupon);
					goodsInfo.put("parent_gc", parent_id);
					goods_infos.put(j, goodsInfo);
				}
				shopInfo.put("goods_infos", goods_infos);
				shop_content.put(i, shopInfo);
			}
			httpReq.addParam("shop_content", shop_content.toString());
			httpReq.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
