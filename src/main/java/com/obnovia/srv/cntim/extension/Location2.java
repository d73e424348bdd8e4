/*
 * Holds an address with latitude and longitude kept as strings, not numbers, and converts them to
 * and from JSON under the same three keys, with empty strings as defaults.
 */
package com.obnovia.srv.cntim.extension;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 位置2
 */
public class Location2 {
	private String address = "";
	private String latitude = "";
	private String longitude = "";

	public Location2() {

	}

	/**
	 * Missing or JSON-null keys leave the empty defaults; a parse error is printed and leaves
	 * every field from the failing key onward, in address, latitude, longitude order, at its
	 * default.
	 */
	private void parseJson(String jsonObj) {
		try {
			JSONObject js = new JSONObject(jsonObj);
			if (!js.isNull("address")) {
				address = js.getString("address");
			}
			if (!js.isNull("latitude")) {
				latitude = js.getString("latitude");
			}
			if (!js.isNull("longitude")) {
				longitude = js.getString("longitude");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getAddress() {
		return address;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	@Override
	public String toString() {
		JSONObject js = new JSONObject();
		try {
			js.put("address", address);
			js.put("longitude", longitude);
			js.put("latitude", latitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public Location2(String jsonObj) {
		parseJson(jsonObj);
	}
}
