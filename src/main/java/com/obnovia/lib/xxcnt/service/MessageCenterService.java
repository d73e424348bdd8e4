package com.obnovia.lib.xxcnt.service;

import android.content.Context;

import app.order.http.PushHttpInterface;

/**
 * 消息发送服务
 */
public class MessageCenterService{
	
	private PushHttpInterface client;
	
	public MessageCenterService(Context context){
		client = new PushHttpInterface(context,null,0);
	}
	
	public void sendMessage(String content){
		client.sendMessage(content);
	}
	
	/**
	 * Pushes a broadcast of the given type for the store.
	 */
	public void sendBroadcast(String storeId,int broadcastType){
		client.sendBroadcast(storeId,broadcastType);
	}
	
}
