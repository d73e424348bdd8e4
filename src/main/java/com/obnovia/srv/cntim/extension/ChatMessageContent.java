package com.obnovia.srv.cntim.extension;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The external data of a goods card message (type 4): the ids of the goods it shows, as JSON.
 */
public class ChatMessageContent {

	private List<String> goodsIds = new ArrayList<String>();

	public ChatMessageContent() {
	}

	/**
	 * Text that does not parse, or has no "goodsids" array, gives no goods.
	 */
	public ChatMessageContent(String json) {
		try {
			JSONArray ids = new JSONObject(json).getJSONArray("goodsids");
			for (int i = 0; i < ids.length(); i++) {
				goodsIds.add(ids.getString(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<String> getGoodsIds() {
		return goodsIds;
	}

	public void setGoodsIds(List<String> goodsIds) {
		this.goodsIds = goodsIds;
	}

	@Override
	public String toString() {
		JSONObject js = new JSONObject();
		try {
			js.put("goodsids", new JSONArray(goodsIds));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}
}
