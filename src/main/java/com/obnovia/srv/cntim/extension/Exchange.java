/*
 * Carries two integer and two string values about an exchange and converts them to and from JSON;
 * the String constructor reads the same keys toString writes, so the output round-trips, and the
 * string fields start as empty strings rather than null.
 */
package com.obnovia.srv.cntim.extension;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退货
 *
 */
public class Exchange {

	private int exchangeId = 0;
	private int exchangeState = 0;
	private String exchangeDesc = "";
	private String presentName = "";

	public Exchange() {

	}

	/**
	 * Absent or JSON-null keys leave the defaults (0 and empty string) in place; a JSONException
	 * is printed and stops parsing at the failing key, so only the fields before it, in the order
	 * below, are filled.
	 */
	private void parseJson(String jsonObj) {
		try {
			JSONObject js = new JSONObject(jsonObj);
			if (!js.isNull("exchange_id")) {
				exchangeId = js.getInt("exchange_id");
			}
			if (!js.isNull("exchange_state")) {
				exchangeState = js.getInt("exchange_state");
			}
			if (!js.isNull("exchange_desc")) {
				exchangeDesc = js.getString("exchange_desc");
			}
			if (!js.isNull("present_name")) {
				presentName = js.getString("present_name");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setExchangeId(int exchangeId) {
		this.exchangeId = exchangeId;
	}

	public String getPresentName() {
		return presentName;
	}

	public int getExchangeId() {
		return exchangeId;
	}

	@Override
	public String toString() {
		JSONObject js = new JSONObject();
		try {
			js.put("exchange_id", exchangeId);
			js.put("exchange_state", exchangeState);
			js.put("exchange_desc", exchangeDesc);
			js.put("present_name", presentName);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}

	public String getExchangeDesc() {
		return exchangeDesc;
	}

	public void setExchangeState(int exchangeState) {
		this.exchangeState = exchangeState;
	}

	public void setExchangeDesc(String exchangeDesc) {
		this.exchangeDesc = exchangeDesc;
	}

	public void setPresentName(String presentName) {
		this.presentName = presentName;
	}

	public Exchange(String jsonObj) {
		parseJson(jsonObj);
	}

	public int getExchangeState() {
		return exchangeState;
	}
}
