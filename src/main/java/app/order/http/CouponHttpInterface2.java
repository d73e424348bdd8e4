/*
 * Fetches the coupon list and claims coupons for the current member, and passes every raw reply
 * back through sendResult with an empty Bundle. memberId is read from UserSession when the object
 * is built, so a member change made afterwards does not reach an existing instance. Both requests
 * send getData() as store_id.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import com.obnovia.srv.cntim.preference.UserSession;

public class CouponHttpInterface2 extends HandlerTask implements ResultCallback {

	public int memberId = UserSession.getInstance().getMemberId();

	public CouponHttpInterface2(Context ctx, Handler handler, int what,
			String data) {
		super(ctx, handler, what, data);
	}

	@Override
	public void onResult(String method, Object extra, ApiResult result) {
		Bundle bundle = new Bundle();
		sendResult(bundle, result);
	}

	

	/**
	 * 获取优惠券
	 */
	public void requestCoupons() {
		StoreApiRequest req = null;
		try {
			// The key prefix joins member id, store data and method, so two members or two stores
			// fetching the list get different prefixes.
			String keyPrefix = memberId + getData() + "act=CouponsCenter&op=getIndexCouponsList";
			req = new StoreApiRequest("act=CouponsCenter&op=getIndexCouponsList", this, null,
					getData(), false, keyPrefix);
			req.addParam("member_id", "" + memberId);
			req.addParam("store_id", getData());
			req.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 领取优惠券
	 * @param couponId
	 */
	public void takeCoupon(int couponId) {
		StoreApiRequest req = null;
		try {
			// Unlike the list request, this one passes no member or store key prefix.
			req = new StoreApiRequest("act=CouponsCenter&op=takeCenterCoupon", this, null,
					getData(), false, "");
			req.addParam("id", "" + couponId);
			req.addParam("member_id", memberId + "");
			req.addParam("store_id", getData());
			req.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
