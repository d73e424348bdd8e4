/*
 * Starts server syncs for goods classes, areas and goods lists. Each method builds a new request
 * through a static factory that reads the static context set by the constructor, so an instance
 * must exist first. Every factory passes a null Handler and callback type 0, so no method takes a
 * Handler from its caller.
 */
package com.obnovia.lib.xxcnt.service;

import android.content.Context;

import app.order.http.AreaSync;
import app.order.http.GoodsClassHttpInterface;
import app.order.http.GoodsSyncTask;

/**
 * 商品中心，拥有同步商品类和商品列表的功能。
 */
public class GoodsCenterService {
	public static Context appContext;

	public static final String GOODS_SERVICE_NAME = "GoodsCenterService";

	public static AreaSync areaSyncRequest;
	public static GoodsSyncTask goodsSyncRequest;
	public static GoodsClassHttpInterface goodsClassRequest;

	/**
	 * 商品中心执行的都是同步的操作。
	 */
	public GoodsCenterService(Context paramContext) {
		appContext = paramContext;
	}

	public static AreaSync newAreaSyncRequest(String methodName) {

		return new AreaSync(appContext,
				/* handler */null,/* callbackType */0, methodName);
	}

	public static GoodsClassHttpInterface newGoodsClassRequest(
			String methodName) {
		return new GoodsClassHttpInterface(appContext,
				/* handler */null,/* callbackType */0, methodName);
	}

	public static GoodsSyncTask newGoodsSyncRequest(String methodName) {
		return new GoodsSyncTask(appContext,
				/* handler */null,/* callbackType */0, methodName);
	}

	/**
	 * 获取商品分类
	 */
	public void fetchGoodsClasses(String methodName) {
		newGoodsClassRequest(methodName).queryGoodsClassAll();
	}

	/**
	 * 同步地区
	 */
	public void syncAreas(String methodName, String areaSyncVersion) {
		newAreaSyncRequest(methodName).requestAreaSync(areaSyncVersion);
	}

	/**
	 * 向服务器请求，需要本地的最后的版本号
	 */
	public void syncGoods(String methodName, String goodsSyncVersion) {
		// syncGoods and syncGoodsExp differ only in which GoodsSyncTask method receives the stored
		// version.
		newGoodsSyncRequest(methodName).syncGoods(goodsSyncVersion);
	}

	/**
	 * 向服务器请求，需要本地的最后的版本号
	 */
	public void syncGoodsExp(String methodName, String goodsSyncVersion) {
		newGoodsSyncRequest(methodName).syncGoodsExp(goodsSyncVersion);

	}

}
