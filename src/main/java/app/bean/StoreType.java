/*
 * Holds one store category read from JSON. Only keys that are present and non-null overwrite the
 * defaults.
 */
package app.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreType{
	public String beanName = "StoreTypeBean";
	public int storeTypeId = 0;//店铺分类id
	public String storeTypeName = "";//店铺分类名称
	/**
	 * Read with getString and kept as text, although storeTypeId is parsed as an int.
	 */
	public String channelId = "";//频道id

	/**
	 * Read from "sort" with getInt. A non-numeric value there is the last read, so only sort
	 * itself falls back to 0.
	 */
	public int sort = 0;

	public StoreType(){
		super();
		storeTypeId = 0;//店铺分类id
		storeTypeName = "";//店铺分类名称
		channelId = "";//频道id
		sort = 0;
	}


	public StoreType(JSONObject json) {
		super();
		try {
			if (!json.isNull("store_type_id"))
				this.storeTypeId = json.getInt("store_type_id");
			if (!json.isNull("store_type_name"))
				this.storeTypeName = json.getString("store_type_name");
			if (!json.isNull("channel_id"))
				this.channelId = json.getString("channel_id");
			if (!json.isNull("sort"))
				this.sort = json.getInt("sort");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


}
