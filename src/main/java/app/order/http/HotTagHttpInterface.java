/*
 * Sends the search-keyword requests (hot tags, keyword upload, default tags, associative
 * suggestions) through StoreApiRequest, each built with false and a null key. onResult forwards
 * every reply unchanged with an empty Bundle, so callers parse the results themselves.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;

public class HotTagHttpInterface extends HandlerTask implements ResultCallback{
	public static final String TAG = "HotTagHttpInterface";
	public HotTagHttpInterface(Context context, Handler handler, int what,
			String data) {
		super(context, handler, what, data);
	}
	
	/**
	 * 发送数据
	 */
	public void requestHotTags(String storeId) {
		try {
			StoreApiRequest request = new StoreApiRequest("act=search_about&op=hot_tags", this, null,
					getData(), false, null);
			// Unlike requestDefaultTags, this request and requestAssociative carry the store id,
			// which the caller supplies.
			request.addParam("store_id", storeId);
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 发送数据
	 */
	public void uploadKeywords(String tags) {
		try {
			StoreApiRequest request = new StoreApiRequest("act=search_about&op=upload_keywords", this, null,
					getData(), false, null);
			// The tags string is sent as the single keywords value, unchanged.
			request.addParam("keywords", tags);
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void requestDefaultTags() {
		try {
			new StoreApiRequest("act=search_about&op=default_tags", this, null, getData(), false, null).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * act=search_about&op=associative, store_id , keywords
	 * @param storeId
	 * @param key
	 */
	public void requestAssociative(String storeId, String key) {
		try {
			StoreApiRequest request = new StoreApiRequest("act=search_about&op=associative", this, null,
					getData(), false, null);
			request.addParam("store_id", storeId);
			request.addParam("keywords", key);
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResult(String url, Object requestObj, ApiResult obj) {
		Bundle b = new Bundle();
		// No reply is checked or parsed here.
		sendResult(b, obj);
	}
}
