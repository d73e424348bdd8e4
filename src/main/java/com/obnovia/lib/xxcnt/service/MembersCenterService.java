/*
 * Sends the add-store-member request through a StoreMemberApi built for each call. The request
 * uses the Handler and callback type fixed at construction, which are null and 0 with the
 * one-argument constructor.
 */
package com.obnovia.lib.xxcnt.service;

import android.content.Context;
import android.os.Handler;

import app.order.http.StoreMemberApi;

public class MembersCenterService {
	public static final String SERVICE_NAME = "MembersCenterService";
	public Context appContext;
	public StoreMemberApi membersRequest = null;
	private Handler handler = null;
	private int callbackType = 0;

	public MembersCenterService(Context paramContext) {
		appContext = paramContext;
	}

	public MembersCenterService(Context paramContext, Handler paramHandler,
			int paramCallbackType) {
		appContext = paramContext;
		handler = paramHandler;
		callbackType = paramCallbackType;
	}

	/**
	 * 添加门店会员
	 */
	public void addStoreMember(String methodName) {

		// The method name is the only input; this class passes no member data to the request.
		newMembersRequest(methodName).addStoreMember();
	}

	public StoreMemberApi newMembersRequest(String methodName) {
		return new StoreMemberApi(appContext, handler, callbackType, methodName);
	}
}
