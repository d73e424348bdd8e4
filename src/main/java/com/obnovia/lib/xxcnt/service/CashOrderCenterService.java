/*
 * Checks cashier order amounts, stores orders locally and sends them to the server as JSON through
 * a new CashOrderHttpInterface per call. saveOrder runs the amount checks, inserts the order
 * through CashOrderDao and then calls syncOrder. resubmitOrders replays orders the DAO returns as
 * not synced through that same syncOrder. settleOrder sets free-order amounts to zero and sends
 * through uploadOrder instead. Amounts are compared after rounding to two decimals, and the
 * Android context is held statically so the static newTask can reach it.
 */
package com.obnovia.lib.xxcnt.service;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import app.bean.GoodsBean2;
import app.bean.OrderDetail;
import app.bean.PrintJob;
import app.order.http.CashOrderHttpInterface;
import app.store.dao.CashOrderDao;
import app.util.FileLogger;
import app.util.SystemUtil;
import com.obnovia.srv.cntim.preference.UserSession;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单创建、修改服务
 */
public class CashOrderCenterService {
	
	public final static String serviceName = "CashOrderCenterService";
	/**
	 * Set by each constructor to the application context and shared by all instances, so the
	 * latest construction wins.
	 */
	public static Context context;
	
	/**
	 * The "0.00" pattern with US symbols always writes a dot as the decimal separator, so
	 * Double.valueOf can parse the output; for example, 3.14159 becomes "3.14".
	 */
	private static  DecimalFormat priceFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
	
	
	public CashOrderCenterService(Context context){
		this.context = context.getApplicationContext();
	}
	
	/**
	 * Each call makes a new request object bound to the shared context. handler may be null when
	 * no caller waits for the result.
	 */
	public static CashOrderHttpInterface newTask(String name,Handler handler,int messageWhat){
		return new CashOrderHttpInterface(context, handler, messageWhat, name);
	}
	/**
	 * 计算时的检查
	 * 
	 */
	public long checkOrder(String storeId,String orderSn,double orderActualAmount,double orderAmount,double receiveAmount,String storeName,
			double storeDiscountAmount,double storeDiscount,double storeReduceMoney,double cashChargeAccount,
			double bankChargeAccount,double aliChargeAccount,double weixinChargeAccount,int freeOrder,String freeOrderReason,double oddChange,
			List<GoodsBean2>cartlist,int paySource,PrintJob printJob,String orderMsg,double disparityPrice){
		
		//检查减免金额是否有误
		double or = Double.valueOf(priceFormat.format(orderAmount));
		// sp is the reduction that would balance the order: order amount minus actual paid, minus
		// discount, plus disparity. For example, or 100, actual 80, discount 10 and disparity 0
		// give sp 10.
		double sp = or-orderActualAmount-storeDiscountAmount+disparityPrice;
		// Tests whether or equals actual + discount + reduce − disparity after rounding. With the
		// numbers above and reduce 10 this holds. With reduce 15 it fails and reduce is lowered to
		// 10. With reduce 5 it fails, is logged and returns -2.
		if(or!=Double.valueOf(priceFormat.format(orderActualAmount+storeDiscountAmount+storeReduceMoney-disparityPrice))){
			if(storeReduceMoney>sp){
				storeReduceMoney = sp;
			}else{
				FileLogger.logWithLevel("\u8bf7\u786e\u8ba4\u8ba2\u5355\u51cf\u514d\u65e0\u8bef\uff0c\u518d\u70b9\u51fb\u7ed3\u7b97 "+or+"-"+storeDiscountAmount+"-"+storeReduceMoney+"+"+disparityPrice+" != "+orderActualAmount,3);
				return -2;
			}
		}
		
		//检查支付金额是否有误
		double y = Double.valueOf(priceFormat.format(or+oddChange));
		// Both sides are rounded so floating-point noise does not break the equality. Order amount
		// plus change must equal discount plus reduction minus disparity plus the four payment
		// channels. For example, or 100, change 0, discount 10, reduce 10 and cash 80 give 100 on
		// each side.
		double z = Double.valueOf(priceFormat.format(storeDiscountAmount+ storeReduceMoney-disparityPrice+cashChargeAccount+bankChargeAccount+aliChargeAccount+weixinChargeAccount));
		if(y!=z){
			FileLogger.logWithLevel("\u8bf7\u786e\u8ba4\u8ba2\u5355\u652f\u4ed8\u65e0\u8bef\uff0c\u518d\u70b9\u51fb\u7ed3\u7b97 "+
					or+"-"+storeDiscountAmount+"-"+storeReduceMoney+"+"+disparityPrice+"-"+cashChargeAccount+"-"+bankChargeAccount+"-"+aliChargeAccount+"-"+weixinChargeAccount+"+"+oddChange+" != 0",3);
			return -3;
		}
		// Returns 0 only when both checks pass. A lowered reduction stays local and is not passed
		// back to the caller.
		return 0;
	}
	
	/**
	 * Unlike saveOrder, nothing is checked or stored locally. The order goes straight to
	 * uploadOrder with the current operator, the current time in seconds and the device's cashier
	 * id, and with no handler.
	 */
	public  void settleOrder(final String orderSn,String storeId,double orderActualAmount,double orderAmount,double receiveAmount,String storeName,
			double storeDiscountAmount,double storeDiscount,double storeReduceMoney,double cashChargeAccount,double bankChargeAccount,
			double aliChargeAccount,double weixinChargeAccount,int freeOrder,String freeOrderReason,double oddChange,
			List<GoodsBean2>cartlist,int paySource,PrintJob printJob,String orderMsg,double disparityPrice){
		
		
		// A free order (freeOrder 1) sets every paid, change, disparity and reduction amount to 0
		// and storeDiscount to 10. orderAmount and the four channel amounts pass through
		// unchanged.
		if(freeOrder==1){
			
			orderActualAmount = receiveAmount = storeReduceMoney = oddChange = disparityPrice = storeDiscountAmount = 0;
			storeDiscount = 10;
		}
		
		String pendName = "";
		int pendNumId = 0;
		// Only a print job with printId above 0 supplies the pend id and name; otherwise they stay
		// 0 and empty.
		if(printJob != null){
			int pnid = printJob.printId;
			if(pnid>0){
				pendNumId = pnid;
				pendName = printJob.name;
			}
		}
		
		uploadOrder(orderSn,storeId,orderActualAmount,orderAmount,receiveAmount,storeName,
				storeDiscountAmount,storeDiscount,storeReduceMoney,cashChargeAccount,bankChargeAccount,
				aliChargeAccount,weixinChargeAccount,freeOrder,freeOrderReason,
				oddChange,cartlist,paySource,UserSession.getInstance().getOperatorName(),pendNumId,pendName,orderMsg,(int)(System.currentTimeMillis()/1000),SystemUtil.getCashierId(context),null,0,disparityPrice);
	}
	
	/**
	 * Assembles an OrderDetail in memory without checking or saving it. cartlist must not be null.
	 */
	public OrderDetail buildOrder(String orderSn,String storeId,double orderActualAmount,double orderAmount,double receiveAmount,String storeName,
			double storeDiscountAmount,double storeDiscount,double storeReduceMoney,double cashChargeAccount,
			double bankChargeAccount,double aliChargeAccount,double weixinChargeAccount,int freeOrder,String freeOrderReason,double oddChange,
			List<GoodsBean2>cartlist,int paySource,PrintJob printJob,String orderMsg,double disparityPrice){
		
		OrderDetail order = new OrderDetail();
		order.orderSn = orderSn;
		order.storeId = storeId;
		order.actualAmount = orderActualAmount;
		order.orderAmount = orderAmount;
		order.receiveAmount = receiveAmount;
		order.storeName = storeName;
		order.storeDiscountAmount = storeDiscountAmount;
		order.storeDiscount = storeDiscount;
		order.storeReduceMoney = storeReduceMoney;
		order.disparityPrice =  disparityPrice;
		order.cashChargeAccount = cashChargeAccount;
		order.bankChargeAccount = bankChargeAccount;
		order.aliChargeAccount = aliChargeAccount;
		order.wxChargeAccount = weixinChargeAccount;
		order.freeOrder = freeOrder;
		order.freeOrderReason = freeOrderReason;
		order.oddChange = oddChange;
		order.createTime = (int)(System.currentTimeMillis()/1000);
		order.deviceId = SystemUtil.getDeviceId2(context);
		order.paySource = paySource;
		
		int pendNumId = 0;
		String pendName = "";
		if(printJob != null){
			int pnid = printJob.printId;
			if(pnid>0){
				pendNumId = pnid;
				pendName = printJob.name;
			}
		}
		
		order.orderMsg = orderMsg;
		order.pendNumId = pendNumId;
		order.pendName = pendName;
		
		JSONArray array = new JSONArray();
		try {
			for(int i=0;i<cartlist.size();i++){
				GoodsBean2 g = cartlist.get(i);
				// specName and specLabel are both filled from getSpecName before the item is added
				// to orderItems.
				g.specName = g.getSpecName();
				g.specLabel = g.getSpecName();
				order.orderItems.add(g);
				// A new GoodsBean2 is used only to call toCartJson on g, and array index i matches
				// the cart position. If serialization throws at item i, that item is already in
				// orderItems but not in the array, and later items are skipped.
				GoodsBean2 gb = new GoodsBean2();
				array.put(i, gb.toCartJson(g));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		order.orderContent = array.toString();
		return order;
	}
	
	//提交之前未提交成功的订单
	public void resubmitOrders(String storeId){
		CashOrderDao cashOrderDao = new CashOrderDao();
		//查询尚未提交成功的订单
		List<OrderDetail>list = cashOrderDao.getNoSyncCashOrders(storeId);
		// Each unsynced order is replayed with its stored amounts, operator, creation time and
		// cashier id rather than current values. No handler is attached.
		for(int i=0;i<list.size();i++){
			OrderDetail order = list.get(i);
			syncOrder(order.orderSn, storeId, order.actualAmount, order.orderAmount, 
					order.receiveAmount, order.storeName, order.storeDiscountAmount, order.storeDiscount, order.storeReduceMoney, 
					order.cashChargeAccount, order.bankChargeAccount, order.aliChargeAccount, order.wxChargeAccount, order.freeOrder, order.freeOrderReason, 
					order.oddChange, order.orderItems, order.paySource, order.operator, 
					order.pendNumId, order.pendName, order.orderMsg,order.createTime, order.cashierId, null, 0,order.disparityPrice);
		}
	}
	
	public void syncCashOrders(String storeId,String version){
		// Passes the version to syncCashOrder, using the store id as the task name and no result
		// handler.
		newTask(storeId,null,0).syncCashOrder(version);
	}
	
	/**
	 * Returns -2 or -3 when the amount checks fail, using the same rules as checkOrder, and
	 * otherwise the result of insertCashOrder. Unlike checkOrder, the rounded orderAmount and the
	 * lowered storeReduceMoney are kept, then saved and sent. Free orders skip both checks.
	 */
	public long saveOrder(String orderSn,String storeId,double orderActualAmount,double orderAmount,double receiveAmount,String storeName,
			double storeDiscountAmount,double storeDiscount,double storeReduceMoney,double cashChargeAccount,
			double bankChargeAccount,double aliChargeAccount,double weixinChargeAccount,int freeOrder,String freeOrderReason,double oddChange,
			List<GoodsBean2>cartlist,int paySource,PrintJob printJob,String orderMsg,double disparityPrice){

		if(freeOrder==1){
			orderActualAmount = receiveAmount = storeReduceMoney = oddChange = disparityPrice = storeDiscountAmount = 0;
			storeDiscount = 10;
		}else{
			//检查减免金额是否有误
			orderAmount = Double.valueOf(priceFormat.format(orderAmount));
			// For example, orderAmount 50, actual 45, discount 0, disparity 0 and reduce 8 give a
			// limit of 5. The balance test fails, reduce is lowered to 5, and that value is
			// stored.
			double storeDiscountReduceMoney = orderAmount-orderActualAmount-storeDiscountAmount+disparityPrice;
			if(orderAmount!=Double.valueOf(priceFormat.format(orderActualAmount+storeDiscountAmount+storeReduceMoney-disparityPrice))){
				if(storeReduceMoney>storeDiscountReduceMoney){
					storeReduceMoney = storeDiscountReduceMoney;
				}else{
					FileLogger.logWithLevel("\u8bf7\u786e\u8ba4\u8ba2\u5355\u51cf\u514d\u65e0\u8bef\uff0c\u518d\u70b9\u51fb\u7ed3\u7b97 "+orderAmount+"-"+storeDiscountAmount+"-"+storeReduceMoney+"+"+disparityPrice+" != "+orderActualAmount,3);
					return -2;
				}
			}
			
			//检查支付金额是否有误
			double y = Double.valueOf(priceFormat.format(orderAmount+oddChange));
			// Continuing the example, 50 + 0 change against reduce 5 + cash 45 passes, while cash
			// 40 returns -3.
			double z = Double.valueOf(priceFormat.format(storeDiscountAmount+ storeReduceMoney-disparityPrice+cashChargeAccount+bankChargeAccount+aliChargeAccount+weixinChargeAccount));
			if(y!=z){
				FileLogger.logWithLevel("\u8bf7\u786e\u8ba4\u8ba2\u5355\u652f\u4ed8\u65e0\u8bef\uff0c\u518d\u70b9\u51fb\u7ed3\u7b97 "+
						orderAmount+"-"+storeDiscountAmount+"-"+storeReduceMoney+"+"+disparityPrice+"-"+cashChargeAccount+"-"+bankChargeAccount+"-"+aliChargeAccount+"-"+weixinChargeAccount+"+"+oddChange+" != 0",3);
				return -3;
			}
			
		}
		
		OrderDetail order = new OrderDetail();
		order.orderSn = orderSn;
		order.storeId = storeId;
		order.actualAmount = orderActualAmount;
		order.orderAmount = orderAmount;
		order.receiveAmount = receiveAmount;
		order.storeName = storeName;
		order.storeDiscountAmount = storeDiscountAmount;
		order.storeDiscount = storeDiscount;
		order.storeReduceMoney = storeReduceMoney;
		order.cashChargeAccount = cashChargeAccount;
		order.bankChargeAccount = bankChargeAccount;
		order.aliChargeAccount = aliChargeAccount;
		order.wxChargeAccount = weixinChargeAccount;
		order.freeOrder = freeOrder;
		order.freeOrderReason = freeOrderReason;
		order.disparityPrice =  disparityPrice;
		order.oddChange = oddChange;
		
		String pendName = "";
		int pendNumId = 0;
		if(printJob != null){
			int pnid = printJob.printId;
			if(pnid>0){
				pendNumId = pnid;
				pendName = printJob.name;
			}
		}
		order.orderMsg = orderMsg;
		order.createTime = (int)(System.currentTimeMillis()/1000);
		order.deviceId = SystemUtil.getDeviceId2(context);
		order.cashierId = SystemUtil.getCashierId(context);
		order.paySource = paySource;
		// The row is stored with isSync 0 before any send is attempted.
		order.isSync = 0;
		order.operator = UserSession.getInstance().getOperatorName();
		order.pendNumId = pendNumId;
		order.pendName = pendName;
		
		JSONArray array = new JSONArray();
		try {
			for(int i=0;i<cartlist.size();i++){
				GoodsBean2 g = cartlist.get(i);
				GoodsBean2 gb = new GoodsBean2();
				array.put(i, gb.toCartJson(g));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		order.orderContent = array.toString();
		// The extra amounts copy orderAmount, receiveAmount and actualAmount as they stand after
		// the free-order and reduction adjustments.
		order.extraAmount1 = order.orderAmount;
		order.extraAmount2 = order.receiveAmount;
		order.extraAmount3 = order.actualAmount;
		//保存到数据库
		CashOrderDao cashOrderDao = CashOrderDao.getInstance();
		// The row is written before syncOrder is called, and the returned value does not depend on
		// how the send turns out.
		long r = cashOrderDao.insertCashOrder(storeId, order);
		//提交订单
		syncOrder(orderSn, storeId, orderActualAmount, orderAmount, 
				receiveAmount, storeName, storeDiscountAmount, storeDiscount, storeReduceMoney, 
				cashChargeAccount, bankChargeAccount, aliChargeAccount, weixinChargeAccount, freeOrder, freeOrderReason, 
				oddChange, cartlist, paySource, order.operator, 
				pendNumId, pendName, orderMsg,order.createTime, order.cashierId, null, 0,disparityPrice);
		
		return r;
	}
	
	/**
	 * Serializes the order into one JSON object and posts it with addTempOrder. syncOrder builds
	 * the same JSON but sends it with createServerCashOrder.
	 */
	public void uploadOrder(String orderSn,String storeId,double orderActualAmount,double orderAmount,double receiveAmount,String storeName,
			double storeDiscountAmount,double storeDiscount,double storeReduceMoney,double cashChargeAccount,double bankChargeAccount,double aliChargeAccount,
			double weixinChargeAccount,int freeOrder,String freeOrderReason,
			double oddChange,List<GoodsBean2>cartlist,int paySource,String operator,
			int pendNumId,String pendName,String orderMsg,int createTime,String cashierId,
			Handler handler,int messageWhat,double disparityPrice){
		
		// Change is forced to 0 for free orders even if the caller did not set it to zero.
		double oddchange = freeOrder==1 ? 0 : oddChange;
		
		
		JSONObject json = new JSONObject();
		try {
			json.put("order_sn", orderSn);
			json.put("storeId", storeId);
			json.put("order_actual_amount", orderActualAmount);
			json.put("order_amount", orderAmount);
			json.put("receive_amount", receiveAmount);
			json.put("store_name", storeName);
			json.put("store_discount_amount", storeDiscountAmount);
			json.put("store_discount", storeDiscount);
			json.put("store_reduce_money", storeReduceMoney);
			json.put("disparity_price", disparityPrice);
			json.put("cash_charge_account", cashChargeAccount);
			json.put("bank_charge_account", bankChargeAccount);
			json.put("ali_charge_account", aliChargeAccount);
			json.put("wx_charge_account", weixinChargeAccount);
			json.put("free_order", freeOrder);
			json.put("free_order_reason", freeOrderReason);
			json.put("odd_change", oddchange);
			json.put("device_id", SystemUtil.getDeviceId2(context));
			// A null or empty cashierId falls back to the device's cashier id, so replayed orders
			// keep their stored id and fresh ones get the current one.
			if(TextUtils.isEmpty(cashierId)){
				json.put("cashier_id", SystemUtil.getCashierId(context));
			}else{
				json.put("cashier_id", cashierId);
			}
			json.put("pay_source", paySource);
			json.put("pend_num_id", pendNumId);
			json.put("pend_name", pendName);
			json.put("order_msg", orderMsg);
			json.put("pay_source", paySource);
			json.put("operationer", operator);
			// Create times of 0 or below are sent as 0.
			if(createTime>0){
				json.put("create_time", createTime);
			}else{
				json.put("create_time", 0);
			}
			// Item errors are caught here, so the outer object is still finished with the items
			// serialized up to the failure.
			JSONArray array = new JSONArray();
			try {
				for(int i=0;i<cartlist.size();i++){
					GoodsBean2 g = cartlist.get(i);
					GoodsBean2 gb = new GoodsBean2();
					array.put(i, gb.toCartJson(g));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			json.put("order_content", array);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// storeId also serves as the task name.
		newTask(storeId,handler,messageWhat).addTempOrder(json.toString());
	}
	
	/**
	 * Called by saveOrder and resubmitOrders, both of which pass null and 0. A caller that wants
	 * the result can pass a handler and message code instead.
	 */
	public void syncOrder(String orderSn,String storeId,double orderActualAmount,double orderAmount,double receiveAmount,String storeName,
			double storeDiscountAmount,double storeDiscount,double storeReduceMoney,double cashChargeAccount,double bankChargeAccount,double aliChargeAccount,
			double weixinChargeAccount,int freeOrder,String freeOrderReason,
			double oddChange,List<GoodsBean2>cartlist,int paySource,String operator,
			int pendNumId,String pendName,String orderMsg,int createTime,String cashierId,
			android.os.Handler handler,int messageWhat,double disparityPrice){
		
		double oddchange = freeOrder==1 ? 0 : oddChange;
		JSONObject json = new JSONObject();
		try {
			json.put("order_sn", orderSn);
			json.put("storeId", storeId);
			json.put("order_actual_amount", orderActualAmount);
			json.put("order_amount", orderAmount);
			json.put("receive_amount", receiveAmount);
			json.put("store_name", storeName);
			json.put("store_discount_amount", storeDiscountAmount);
			json.put("store_discount", storeDiscount);
			json.put("store_reduce_money", storeReduceMoney);
			json.put("disparity_price", disparityPrice);
			json.put("cash_charge_account", cashChargeAccount);
			json.put("bank_charge_account", bankChargeAccount);
			json.put("ali_charge_account", aliChargeAccount);
			json.put("wx_charge_account", weixinChargeAccount);
			json.put("free_order", freeOrder);
			json.put("free_order_reason", freeOrderReason);
			json.put("odd_change", oddchange);
			json.put("device_id", SystemUtil.getDeviceId2(context));
			if(TextUtils.isEmpty(cashierId)){
				json.put("cashier_id", SystemUtil.getCashierId(context));
			}else{
				json.put("cashier_id", cashierId);
			}
			json.put("pay_source", paySource);
			json.put("pend_num_id", pendNumId);
			json.put("pend_name", pendName);
			json.put("order_msg", orderMsg);
			json.put("pay_source", paySource);
			json.put("operationer", operator);
			if(createTime>0){
				json.put("create_time", createTime);
			}else{
				json.put("create_time", 0);
			}
			JSONArray array = new JSONArray();
			try {
				for(int i=0;i<cartlist.size();i++){
					GoodsBean2 g = cartlist.get(i);
					GoodsBean2 gb = new GoodsBean2();
					array.put(i, gb.toCartJson(g));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			json.put("order_content", array);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The full order, items included, goes to createServerCashOrder as one JSON string.
		newTask(storeId,handler,messageWhat).createServerCashOrder(json.toString());
	}
	
	public void ignoreOrder(String storeId,String orderSn){
		
	}
	
	
}
