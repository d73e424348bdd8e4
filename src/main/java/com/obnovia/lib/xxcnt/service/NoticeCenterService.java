/*
 * Sends notice sync, publish, update and delete requests through NoticeHttpInterface. The context
 * and a Handler live in static fields, so creating any instance replaces them for all. The static
 * newRequest reads only the context and takes its Handler as a parameter that shadows the static
 * one. Publish and update build JSON from a Notice, delete joins ids, and sync sends a version
 * with a null Handler.
 */
package com.obnovia.lib.xxcnt.service;

import android.content.Context;
import android.os.Handler;

import app.bean.Notice;
import app.order.http.NoticeHttpInterface;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告中心，拥有同步，发布，更新，删除公告功能。
 */
public class NoticeCenterService {
	public static final String SERVICE_NAME = "NoticeCenterService";
	public static Context appContext;
	public static Handler handler;

	public NoticeCenterService(Context paramContext, Handler paramHandler) {
		appContext = paramContext;
		handler = paramHandler;
	}

	public NoticeCenterService(Context paramContext) {
		appContext = paramContext;
	}

	public static NoticeHttpInterface newRequest(String methodName,
			Handler handler, int callbackType) {
		return new NoticeHttpInterface(
				appContext,
				handler,
				callbackType, methodName);
	}

	/**
	 * 同步数据
	 */
	public void syncNotices(String methodName, String version) {
		newRequest(
				methodName, null, 0).syncNotice(version);
	}

	/**
	 * 发布公告
	 */
	public void submitNotice(String methodName, Notice notice, Handler handler,
			int callbackType) {

		JSONObject obj = new JSONObject();
		try {
			// A failed put is reported and the object is still sent; update below writes the same
			// keys plus notice_id.
			obj.put("notice_type", notice.noticeType);
			obj.put("content", notice.content);
			obj.put("voiceurl", notice.voiceUrl);
			obj.put("voicelong", notice.voiceLength);
			obj.put("title", notice.title);
		} catch (JSONException e) {
			e.printStackTrace();
			MobclickAgent.reportError(appContext, e);
		}
		newRequest(methodName, handler, callbackType).addNotice(
				obj.toString());
	}

	/**
	 * 更新公告
	 */
	public void updateNotice(String methodName, Notice notice, Handler handler) {

		JSONObject obj = new JSONObject();
		try {
			obj.put("notice_id", notice.noticeId);
			obj.put("notice_type", notice.noticeType);
			obj.put("content", notice.content);
			obj.put("voiceurl", notice.voiceUrl);
			obj.put("voicelong", notice.voiceLength);
			obj.put("title", notice.title);
		} catch (JSONException e) {
			e.printStackTrace();
			MobclickAgent.reportError(appContext, e);
		}
		// Update always uses callback type 0 with the caller's Handler.
		newRequest(methodName, handler, 0).updateNotice(
				obj.toString());
	}

	/**
	 * 删除公告
	 */
	public void deleteNotices(String methodName, List<Notice> items,
			Handler handler, int callback) {
		// Joins ids with commas and no trailing comma: notices 3 and 7 give "3,7", and an empty
		// list sends an empty string.
		String Id_list = "";
		for (int i = 0; i < items.size(); i++) {
			if (i < items.size() - 1) {
				Id_list += String.valueOf(items.get(i).noticeId) + ",";
			} else if (i == items.size() - 1) {
				Id_list += String.valueOf(items.get(i).noticeId);
			}
		}

		newRequest(methodName, handler, callback).deleteNotice(Id_list);
	}

}
