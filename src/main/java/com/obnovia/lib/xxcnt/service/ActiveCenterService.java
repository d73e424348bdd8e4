/*
 * Requests activity data through one ActiveCaseHandler kept per service instance. The Android
 * Handler and message code given at construction go to that handler so a caller can receive the
 * result.
 */
package com.obnovia.lib.xxcnt.service;

import android.content.Context;
import android.os.Handler;

import app.order.http.ActiveCaseHandler;

/**
 * 活动数据请求服务
 */
public class ActiveCenterService {
	
	public final String serviceName = "ActiveCenterService";
	public static Context context;
	public ActiveCaseHandler activeTask = null;
	private Handler handler = null;
	private int messageWhat = 0;
	
	public ActiveCenterService(Context context){
		this.context = context;
	}
	
	public ActiveCenterService(Context context,Handler handler,int messageWhat){
		this.context = context;
		this.handler = handler;
		this.messageWhat = messageWhat;
	}

	
	public void execute(String name,String 	version){
		
		// The task is built on the first execute call and reused after that, so the name from that
		// first call stays in effect.
		if(activeTask == null){
			activeTask = new ActiveCaseHandler(context, handler, messageWhat, name);
		}
		
		activeTask.requestActiveSync(version);
	}
	

}
