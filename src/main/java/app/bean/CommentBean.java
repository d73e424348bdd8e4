/*
 * Holds one comment record filled from a JSON object. The img key carries a JSON array stored as
 * text, and the url entries of that array become images; toJsonArray rebuilds the same [{"url":
 * ...}] shape from that list.
 */
package app.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.StringUtils2;

public class CommentBean {
	public int id = 0;
	/**
	 * storeId and memberId default to 1, not 0, when their keys are absent.
	 */
	public int storeId = 1;
	public String storeName = "";
	public int memberId = 1;
	public String memberName = "";
	public String memberNickname = "";
	public List<String> images = new ArrayList<String>();
	public String content = "";
	public double rate = 0f;
	public int mtime = 0;

	public CommentBean() {

	}

	/**
	 * Wraps each image URL in its own object under key url, in list order; an empty list yields an
	 * empty array.
	 */
	public JSONArray toJsonArray() {
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < images.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("url", images.get(i));
				jsonArray.put(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	public CommentBean(JSONObject root) {
		try {
			if (!root.isNull("id")) {
				this.id = root.getInt("id");
			}

			if (!root.isNull("store_id")) {
				this.storeId = root.getInt("store_id");
			}

			if (!root.isNull("store_name")) {
				this.storeName = root.getString("store_name");
			}

			if (!root.isNull("member_id")) {
				this.memberId = root.getInt("member_id");
			}

			if (!root.isNull("member_name")) {
				this.memberName = root.getString("member_name");
			}

			if (!root.isNull("member_nickname")) {
				this.memberNickname = root.getString("member_nickname");
			}

			this.images.clear();
			if (!root.isNull("img")) {
				// img is read as text and then parsed a second time: [{"url":"a.jpg"},{"x":1}]
				// gives images [a.jpg], since the second entry has no url.
				String picJsonArraytString = root.getString("img");
				JSONArray picJsonArray = new JSONArray(picJsonArraytString);
				for (int n = 0; n < picJsonArray.length(); n++) {

					JSONObject item = picJsonArray.getJSONObject(n);
					if (!item.isNull("url")) {
						String img_url = item.getString("url");
						if (!StringUtils2.isEmptyOrNull(img_url)) {
							this.images.add(img_url);
						}
					}

				}
			}

			if (!root.isNull("content")) {
				this.content = root.getString("content");
			}

			if (!root.isNull("rate")) {
				this.rate = root.getDouble("rate");
			}

			if (!root.isNull("mtime")) {
				this.mtime = root.getInt("mtime");
			}

		} catch (Exception ex) {
			// Any exception, such as malformed img text or a non-object entry, is printed and
			// stops parsing, so content, rate and mtime keep their defaults.
			ex.printStackTrace();
		}

	}
}
