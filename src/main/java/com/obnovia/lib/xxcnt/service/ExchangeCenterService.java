/*
 * Wraps ExchangeRequest to sync exchanges, add and delete exchange records, and add coupons. The
 * Handler and callback type are fixed at construction and reused by every request that newRequest
 * builds; the one-argument constructor leaves them null and 0. Each method creates a new request
 * and makes one call on it.
 */
package com.obnovia.lib.xxcnt.service;

import android.content.Context;
import android.os.Handler;

import app.bean.ExchangeRecord;
import app.bean.PresentBean;
import app.order.http.ExchangeRequest;

/**
 * 积分兑换中心，拥有同步，兑换功能。
 */
//兑换
public class ExchangeCenterService {
	public static final String SERVICE_NAME = "ExchangeCenterService";
	public Context appContext;
	public ExchangeRequest exchangeRequest = null;
	public Handler handler = null;
	public int callbackType = 0;

	public ExchangeCenterService(Context paramContext) {
		appContext = paramContext;
	}

	public ExchangeCenterService(Context paramContext, Handler paramHandler,
			int paramCallbackType) {
		appContext = paramContext;
		handler = paramHandler;
		callbackType = paramCallbackType;
	}

	/**
	 * Reads the public handler and callbackType fields at call time, so changing them affects
	 * every later request.
	 */
	public ExchangeRequest newRequest(String methodName) {
		return new ExchangeRequest(appContext, handler, callbackType,
				methodName);
	}

	/**
	 * 同步积分兑换
	 */
	public void syncExchanges(String methodName, String version) {
		newRequest(methodName).requestSynExchange(version);
	}

	/**
	 * 删掉某个兑换的记录的时候
	 */
	public void deleteExchange(String methodName, int exchangeId) {
		newRequest(methodName).requestDelExchange(exchangeId);
	}

	/**
	 * 发送兑换数据
	 */
	public void sendExchange(String methodName, ExchangeRecord exchangeRecord) {
		newRequest(methodName).requestAddExchange(exchangeRecord);
	}

	/**
	 * 增加一个可见的优惠劵
	 */
	public void sendExchangeWithItem(String methodName, PresentBean item,
			ExchangeRecord record) {
		newRequest(methodName).requestAddCoupons(item, record);
	}

}
