/*
 * Carries notice data as three integers (notification, notice id, store id) and three strings and
 * converts it to and from JSON; the String constructor reads the keys toString writes, so the
 * output round-trips, with 0 and empty strings as defaults.
 */
package com.obnovia.srv.cntim.extension;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 官宣通知
 *
 */
public class Notice {
	private int notification = 0;
	private int noticeId = 0;
	private int storeId = 0;
	private String storeName = "";
	private String content = "";
	private String title = "";

	public Notice() {

	}

	/**
	 * Keys are read only when present and not JSON null; the three integers use getInt, so a value
	 * that cannot be read as a number makes it throw, the error is printed and that field and
	 * every later one keep their defaults.
	 */
	private void parseJson(String jsonObj) {
		try {
			JSONObject js = new JSONObject(jsonObj);
			if (!js.isNull("notification")) {
				notification = js.getInt("notification");
			}
			if (!js.isNull("notice_id")) {
				noticeId = js.getInt("notice_id");
			}
			if (!js.isNull("store_id")) {
				storeId = js.getInt("store_id");
			}
			if (!js.isNull("store_name")) {
				storeName = js.getString("store_name");
			}
			if (!js.isNull("content")) {
				content = js.getString("content");
			}
			if (!js.isNull("title")) {
				title = js.getString("title");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setNoticeId(int noticeId) {
		this.noticeId = noticeId;
	}

	public void setNotification(int notification) {
		this.notification = notification;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * store_id is written as a number here, while MsgExtension keeps its storeId as a string.
	 */
	@Override
	public String toString() {
		JSONObject js = new JSONObject();
		try {
			js.put("notification", notification);
			js.put("notice_id", noticeId);
			js.put("store_id", storeId);
			js.put("store_name", storeName);
			js.put("content", content);
			js.put("title", title);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}

	public String getContent() {
		return content;
	}

	public int getNoticeId() {
		return noticeId;
	}

	public int getNotification() {
		return notification;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}

	public Notice(String jsonObj) {
		parseJson(jsonObj);
	}

	public int getStoreId() {
		return storeId;
	}
}
