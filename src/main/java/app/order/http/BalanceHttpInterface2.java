/*
 * Sends the store's balance requests for refunds, recharge-card lookup, the member balance,
 * balance operations and recharges, and handles their replies. Each request is a MemberHttpRequest
 * built with this object as callback and getData() as data, so every reply comes back to onResult.
 * onResult only does work for the syncdata reply. It deletes and inserts local balance rows, then
 * either asks for the next page or stores the final version. Every reply is then forwarded
 * unchanged through sendResult.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bean.BalanceBean;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.session.StoreBroadcaster;
import app.session.AccountManager2;
import app.store.dao.BalanceDao;
import app.store.dao.VersionDao;
import com.obnovia.lib.xxcnt.service.FeatureFlags;
import com.obnovia.srv.cntim.preference.UserSession;

public class BalanceHttpInterface2 extends HandlerTask implements ResultCallback{
	public static final String TAG = "BalanceHttpInterface";
	public BalanceHttpInterface2(Context context, Handler handler, int what,
			String data) {
		super(context, handler, what, data);
	}
	
	@Override
	public void onResult(String url, Object requestObj, ApiResult obj) {
		// The Bundle is never filled, so callers read the reply only from the ApiResult passed
		// with it.
		Bundle b = new Bundle();
		try {
			if (obj.isSuccess()) {
				JSONObject objVal = obj.getResponseJson();
				JSONObject mObjVal = objVal.getJSONObject("datas");
				// Replies to the refund, recharge and operation requests skip this block and go
				// straight to sendResult.
				if ("act=balance&op=syncdata" == url) {
					// A JSONException inside saveSyncData jumps to the catch below, so neither the
					// next page nor the new version is requested or saved for that page.
					if(saveSyncData(mObjVal)) {
						String newVersion = objVal.getString("version");
						// The version is saved only when the last page arrives. Example: stored
						// version v10, page one returns v20 with hasmore true, page two returns
						// v30 with hasmore false, and v30 is saved. If page two fails, the retry
						// below starts again from v10.
						if(objVal.getBoolean("hasmore")){
							syncBalance(getData(), newVersion);
						} else {
							VersionDao.getInstance().saveVersion(getData(), "balance", objVal.getString("version"));
						}
					} else {
						Log.v(TAG, "插入数据库失败");
					}
				}
			}
			else{
				// A failed sync is re-sent from the stored version, but only when
				// FeatureFlags.checkRateLimit returns true for this key.
				if ("act=balance&op=syncdata" == url
						&& FeatureFlags.checkRateLimit("HTTP_METHOD_SYNCBANLANCE")) {
					String version = VersionDao.getInstance().findVersion(getData(), "balance");
					syncBalance(getData(), version);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after either catch as well, so the caller hears about every reply, including
		// failed or unparsable ones.
		sendResult(b, obj);
	}
	/**
	 * act=Balance&op=rechargeRefund 储值退款
	 * store_id
	 * refund_balance
	 * refund_money
	 * remark
	 * refund_type
	 * record_id
	 * member_id
	 */
	public void rechargeRefund(String refundBalance,String refundMoney,String remark,String refundType,String recordId,String memberId) {
		MemberHttpRequest request = new MemberHttpRequest("act=Balance&op=rechargeRefund", this, null, getData());
		// The store id comes from AccountManager2 rather than from a parameter. The other values
		// are sent exactly as the caller passes them.
		request.addParam("store_id", AccountManager2.getInstance().getStoreIdString());
		request.addParam("refund_balance", refundBalance);
		request.addParam("refund_money", refundMoney);
		request.addParam("remark", remark);
		request.addParam("refund_type", refundType);
		request.addParam("record_id", recordId);
		request.addParam("member_id", memberId);
		request.start();
	}
	
	/**
	 * 获取商户所拥有的充值卡信息
	 * act=Balance&op=rechargeCardQuery
	 * store_id
	 */
	public void queryRechargeCard() {
		MemberHttpRequest request = new MemberHttpRequest("act=Balance&op=rechargeCardQuery", this, null, getData());
		request.addParam("store_id", AccountManager2.getInstance().getStoreIdString());
		request.start();
	}
	
	/**
	 * act=balance&op=balanceStore
	 * memberid
	 */
	public void queryBalanceStore() {
		try {
			MemberHttpRequest request = new MemberHttpRequest("act=balance&op=balanceStore", this, null, getData());
			// The member id is read from UserSession, not passed in by the caller.
			request.addParam("memberid", String.valueOf(UserSession.getInstance().getMemberId()));
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * act=balance&op=syncdata
	 * storeid
	 * version
	 */
	public void syncBalance(String storeid, String version) {
		try {
			// The storeid argument is sent to the server, while getData() is what the DAO calls in
			// onResult use. onResult passes getData() as storeid, so paged and retried syncs keep
			// the two equal.
			MemberHttpRequest request = new MemberHttpRequest("act=balance&op=syncdata", this, null, getData());
			request.addParam("version", version);
			request.addParam("storeid", storeid);
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * act=balance&op=operationBalance
	 * memberid
	 * storeid
	 * tid
	 * psw
	 * money
	 * ps : 备注
	 * pay_type : 仅在不小于0时发送
	 * pay_money
	 */
	public void operationBalance(String memberId,String tid,String password,String money,String remark, int payType, double payMoney) {
		MemberHttpRequest request = new MemberHttpRequest("act=balance&op=operationBalance", this, null, getData());
		request.addParam("storeid", AccountManager2.getInstance().getStoreIdString());
		request.addParam("memberid", memberId);
		request.addParam("tid", tid);
		request.addParam("psw", password);
		request.addParam("money", money);
		request.addParam("ps", remark);

		request.addParam("seller_name", UserSession.getInstance().getSellerName());
		
		// A negative payType leaves pay_type out. pay_money is always sent, as Java's double text:
		// 12.5 becomes "12.5" and 10 becomes "10.0".
		if (payType >= 0) {
			request.addParam("pay_type", "" + payType);
		}
		request.addParam("pay_money","" + payMoney);
		request.start();
	}

	/**
	 * act=balance&op=operationBalance
	 * memberid
	 * storeid
	 * tid
	 * psw
	 * money
	 * ps : 备注
	 * balance_sn : 支付编号
	 * pay_type
	 * pay_money
	 */
	public void operationBalanceWithScanCode(String memberId,String tid,String password,String money,String remark, String balanceSn, int payType, double payMoney) {
		MemberHttpRequest request = new MemberHttpRequest("act=balance&op=operationBalance", this, null, getData());
		request.addParam("storeid", AccountManager2.getInstance().getStoreIdString());
		request.addParam("memberid", memberId);
		request.addParam("tid", tid);
		request.addParam("psw", password);
		request.addParam("money", money);
		// The remark gets a scan-payment suffix carrying balanceSn, and balanceSn is also sent on
		// its own as balance_sn. pay_type is sent whatever its value.
		request.addParam("ps", remark + " [扫码收款]支付编号:" + balanceSn);
		
		request.addParam("seller_name", UserSession.getInstance().getSellerName());
		request.addParam("balance_sn", balanceSn);
		
		request.addParam("pay_type", "" + payType);
		request.addParam("pay_money","" + payMoney);
		request.start();
	}
	
	/**
	 * 充值接口
	 * act=Balance&op=rechargeAdd
	 * store_id
	 * recharge_member_id 充值会员
	 * card_id 充值卡id
	 * password 密码
	 * pay_type 支付方式
	 * ps 备注
	 */
	public void rechargeAdd(String memberId,String cardId,String cardPassword, String ps, int payType) {
		MemberHttpRequest request = new MemberHttpRequest("act=Balance&op=rechargeAdd", this, null, getData());
		request.addParam("store_id", AccountManager2.getInstance().getStoreIdString());
		request.addParam("recharge_member_id", memberId);
		request.addParam("card_id", cardId);
		request.addParam("password", cardPassword);
		request.addParam("ps", ps);
		request.addParam("seller_name", UserSession.getInstance().getSellerName());
		
		// Maps the caller's index to the server's code: 0 to "1", 1 to "3", 2 to "4", 3 to "5".
		// Any other value sends no pay_type.
		if (payType == 0) {
			request.addParam("pay_type", "1");
		} else if (payType == 1) {
			request.addParam("pay_type", "3");
		} else if (payType == 2) {
			request.addParam("pay_type", "4");
		} else if (payType == 3) {
			request.addParam("pay_type", "5");
		}
		request.start();
	}
	
	/**
	 * 充值接口
	 * act=Balance&op=rechargeAdd
	 * store_id
	 * recharge_member_id 充值会员
	 * card_id 充值卡id
	 * password 密码
	 * pay_type 支付方式
	 * ps 备注
	 * balance_sn 充值编号
	 */
	public void rechargeAddWithPayType(String memberId,String cardId,String cardPassword, String ps, String payType, String balanceSn) {
		MemberHttpRequest request = new MemberHttpRequest("act=Balance&op=rechargeAdd", this, null, getData());
		request.addParam("store_id", AccountManager2.getInstance().getStoreIdString());
		request.addParam("recharge_member_id", memberId);
		request.addParam("card_id", cardId);
		request.addParam("password", cardPassword);
		request.addParam("ps", ps);
		request.addParam("seller_name", UserSession.getInstance().getSellerName());
		// Here pay_type is sent exactly as given, with none of the index mapping rechargeAdd
		// applies.
		request.addParam("pay_type", payType);
		request.addParam("balance_sn", balanceSn);
		request.start();
	}
	
	private boolean saveSyncData(JSONObject mObjVal) throws JSONException {
		BalanceDao mBalanceDao = BalanceDao.getInstance();
		// ditems lists ids to remove and citems holds full rows to add. Deletions for the page run
		// before its insertions.
		JSONArray dItemsArr = mObjVal.getJSONArray("ditems");
		String[] groupIdList = new String[dItemsArr.length()];
		for (int i = 0; i < dItemsArr.length(); i++) {
			groupIdList[i] = dItemsArr.getString(i);
		}
		mBalanceDao.deleteBalances(getData(), groupIdList);

		ArrayList<BalanceBean> list = new ArrayList<BalanceBean>();
		JSONArray dataArr = mObjVal.getJSONArray("citems");
		for (int j = 0; j < dataArr.length(); j++) {
			BalanceBean bean = new BalanceBean(dataArr.getJSONObject(j));
			list.add(bean);
		}
		mBalanceDao.insertBalances(getData(), list);

		// The refresh broadcast goes out only when the page inserted at least one row. A page that
		// only deletes sends none.
		if (list.size() > 0) {
        	StoreBroadcaster.getInstance().sendStoreBroadcast(
					"com.obnovia.xunxin.cnt.qqcg.intent.action.refreshCashBalanceData", AccountManager2.getInstance().getStoreIdString());
		}
		// True on every path that does not throw.
		return true;
	}

}
