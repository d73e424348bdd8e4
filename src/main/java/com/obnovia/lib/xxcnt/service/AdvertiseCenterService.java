package com.obnovia.lib.xxcnt.service;

import android.content.Context;
import android.os.Handler;

import app.order.http.AdvertiseSync;

/**
 * 广告数据服务
 */
public class AdvertiseCenterService {
	
	public Context context;
	public static final String serviceName = "AdvertiseCenterService";
	private Handler handler = null;
	private int messageWhat = 0;
	
	public AdvertiseCenterService(Context context){
		this.context = context;
	}
	
	public AdvertiseCenterService(Context context,Handler handler,int messageWhat){
		this.context = context;
		this.handler = handler;
		this.messageWhat = messageWhat;
	}
	
	/**
	 * Each task gets the handler and messageWhat fixed at construction; the single-argument constructor
	 * leaves them null and 0.
	 */
	public AdvertiseSync newTask(String name){
		return new AdvertiseSync(context, handler, messageWhat, name);
	}
	
	public void start(String name){
		newTask(name).requestSync();
	}

}
