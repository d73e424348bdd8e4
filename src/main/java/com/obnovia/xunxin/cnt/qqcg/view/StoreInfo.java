/*
 * Holds a store's id, name and label read from a JSON object. Missing or null keys leave the field
 * null.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺信息对像
 */
public class StoreInfo {
	public String storeId;
	public String storeName;
	public String storeLabel;

	public StoreInfo(JSONObject data) {
		// A JSONException stops parsing; fields read before it stay set.
		try {
			if (!data.isNull("store_id")) {
				this.storeId = data.getString("store_id");
			}

			if (!data.isNull("store_name")) {
				this.storeName = data.getString("store_name");
			}

			if (!data.isNull("store_label")) {
				this.storeLabel = data.getString("store_label");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
