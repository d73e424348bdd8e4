/*
 * Carries four integer coupon values and converts them to and from JSON; the String constructor
 * reads the same snake_case keys that toString writes, so toString output fed back into the
 * constructor rebuilds the same values.
 */
package com.obnovia.srv.cntim.extension;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券
 *
 */
public class Coupon {
	private int couponId = 0;
	private int couponMoney = 0;
	private int limitTime = 0;
	private int limitMoney = 0;

	public Coupon() {

	}

	public int getCouponId() {
		return couponId;
	}

	public void setCouponId(int couponId) {
		this.couponId = couponId;
	}

	/**
	 * A key is read only when present and not JSON null, so missing keys keep the 0 defaults; if
	 * getInt throws, say on a non-numeric coupons_money, couponId keeps its parsed value and the
	 * later fields stay 0.
	 */
	private void parseJson(String jsonObj) {
		try {
			JSONObject js = new JSONObject(jsonObj);
			if (!js.isNull("coupons_id")) {
				couponId = js.getInt("coupons_id");
			}
			if (!js.isNull("coupons_money")) {
				couponMoney = js.getInt("coupons_money");
			}
			if (!js.isNull("limit_time")) {
				limitTime = js.getInt("limit_time");
			}
			if (!js.isNull("limit_money")) {
				limitMoney = js.getInt("limit_money");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getCouponMoney() {
		return couponMoney;
	}

	public int getLimitMoney() {
		return limitMoney;
	}

	public int getLimitTime() {
		return limitTime;
	}

	@Override
	public String toString() {
		JSONObject js = new JSONObject();
		try {
			js.put("coupons_id", couponId);
			js.put("coupons_money", couponMoney);
			js.put("limit_time", limitTime);
			js.put("limit_money", limitMoney);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}

	public void setCouponMoney(int couponMoney) {
		this.couponMoney = couponMoney;
	}

	public void setLimitMoney(int limitMoney) {
		this.limitMoney = limitMoney;
	}

	public void setLimitTime(int limitTime) {
		this.limitTime = limitTime;
	}

	public Coupon(String jsonObj) {
		parseJson(jsonObj);
	}
}
