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
	 * The order value goes to sendBroadcast, unlike the single-argument overload, which calls
	 * sendMessage.
	 */
	public void sendMessage(String content,int order){
		client.sendBroadcast(content,order);
	}
	
}
