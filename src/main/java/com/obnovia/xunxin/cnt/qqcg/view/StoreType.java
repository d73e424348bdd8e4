/*
 * Serializable store category whose JSON constructor copies the id, name, parent id and mixture.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreType implements Serializable {
	public int storeTypeId;
	public String storeTypeName;
	public int storeParentTypeId;
	public int mixture;

	public StoreType() {

	}
	public StoreType(JSONObject jObj) {
		// A key that is absent or JSON null leaves its field at 0 or null. A value of the wrong
		// type throws JSONException, which is printed, and the fields after it keep their
		// defaults.
		try {
			if (!jObj.isNull("id"))
				storeTypeId = jObj.getInt("id");
			if (!jObj.isNull("store_type_name"))
				storeTypeName = jObj.getString("store_type_name");
			if (!jObj.isNull("store_parenttype_id"))
				storeParentTypeId = jObj.getInt("store_parenttype_id");
			if (!jObj.isNull("mixture"))
				mixture = jObj.getInt("mixture");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
