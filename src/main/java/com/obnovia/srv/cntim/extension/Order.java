/*
 * Carries an order's two integers and two strings and converts them to and from JSON; the String
 * constructor reads the same keys toString writes, so the output round-trips, with 0 and empty
 * strings as defaults.
 */
package com.obnovia.srv.cntim.extension;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单
 *
 */
public class Order {
	private int orderId = 0;
	private int orderState = 0;
	private String orderReason = "";
	private String orderDesc = "";

	public Order() {

	}

	/**
	 * Missing or JSON-null keys keep the defaults; a JSONException, e.g. from an order_id that is
	 * not a number, is printed and leaves order_id and every later field at its default.
	 */
	private void parseJson(String jsonObj) {
		try {
			JSONObject js = new JSONObject(jsonObj);
			if (!js.isNull("order_id")) {
				orderId = js.getInt("order_id");
			}
			if (!js.isNull("order_state")) {
				orderState = js.getInt("order_state");
			}
			if (!js.isNull("order_reason")) {
				orderReason = js.getString("order_reason");
			}
			if (!js.isNull("order_desc")) {
				orderDesc = js.getString("order_desc");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getOrderId() {
		return orderId;
	}

	public int getOrderState() {
		return orderState;
	}

	@Override
	public String toString() {
		JSONObject js = new JSONObject();
		try {
			js.put("order_id", orderId);
			js.put("order_state", orderState);
			js.put("order_reason", orderReason);
			js.put("order_desc", orderDesc);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}

	public String getOrderDesc() {
		return orderDesc;
	}

	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}

	public void setOrderDesc(String orderDesc) {
		this.orderDesc = orderDesc;
	}

	public void setOrderReason(String orderReason) {
		this.orderReason = orderReason;
	}

	public Order(String jsonObj) {
		parseJson(jsonObj);
	}

	public String getOrderReason() {
		return orderReason;
	}
}
