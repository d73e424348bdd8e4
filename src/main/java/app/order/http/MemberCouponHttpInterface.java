/*
 * Queries a member's coupons for the current store and passes the reply straight back through
 * sendResult with an empty Bundle.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.session.AccountManager2;

public class MemberCouponHttpInterface extends HandlerTask implements ResultCallback{

	public MemberCouponHttpInterface(Context context, Handler handler, int what,
			String data) {
		super(context, handler, what, data);
	}
	
	@Override
	public void onResult(String url, Object requestObj, ApiResult obj) {
		Bundle b = new Bundle();
		sendResult(b, obj);
	}
	
	/**
	 * act=member_coupons&op=queryMemberCoupons 会员优惠券查询
	 * member_id
	 * store_id
	 */
	public void queryMemberCoupons(int memberId) {
		try {
			MemberHttpRequest request = new MemberHttpRequest(
					"act=member_coupons&op=queryMemberCoupons", this, null, getData());
			// The int member id is turned into text, and the store id is taken from
			// AccountManager2.
			request.addParam("member_id", "" + memberId);
			request.addParam("store_id", AccountManager2.getInstance().getStoreIdString());
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
