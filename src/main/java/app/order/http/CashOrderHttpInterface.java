/*
 * Builds server requests for orders, cash orders, invoices, refunds, exchanges and stores, and
 * applies some of the replies to the local database. Each request method creates a
 * MemberHttpRequest with this object as its callback, and onResult picks the local handling by
 * action. The cash-order sync runs in pages: each successful page is written, its version is
 * saved, and the next page is requested while hasmore is true. After the last page, the
 * cashier-trade sync starts and pages the same way. The GoodsCenterManager flags, the version
 * table and the value from getData() are shared by both sync chains.
 */
package app.order.http;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bean.CreditRecord;
import app.bean.GoodsBean2;
import app.bean.InvoiceBean;
import app.bean.Order;
import app.bean.OrderBean;
import app.bean.OrderDetail;
import app.bean.PayRecord;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.session.GoodsCenterManager;
import app.session.AccountManager2;
import app.store.dao.CashOrderDao;
import app.store.dao.CreditsDao;
import app.store.dao.OrderDao2;
import app.store.dao.VersionDao;
import app.util.FileLogger;
import app.util.SystemUtil;
import com.obnovia.lib.xxcnt.service.FeatureFlags;
import com.obnovia.srv.cntim.preference.UserSession;

/**
 * Every request built here passes this object as its callback, so replies for all these actions
 * come back through onResult.
 */
public class CashOrderHttpInterface extends HandlerTask implements ResultCallback {
	
	public static final String TAG = "CashOrderHttpInterface";
	
	/**
	 * Read once, when the object is built, from the current session. Calls that build their own
	 * URL put it at the front of that URL.
	 */
	public int memberId = UserSession.getInstance().getMemberId();
	
	public CashOrderHttpInterface(Context context, Handler handler, int what, String data) {
		super(context, handler, what, data);
	}
	
	@Override
	public void onResult(String action, Object userData, ApiResult result) {
		Bundle data = new Bundle();
		boolean bRet = false;
		try{
			if(result.isSuccess()){
				JSONObject json = result.getJsonData();
				JSONObject datas = json.getJSONObject("datas");
				if("act=CashOrder&op=syncdata" == action){
					String version = json.getString("version");
					// hasmore decides whether the next page is requested from the version this
					// reply returned.
					boolean hasmore = json.getBoolean("hasmore");
					
						if (syncCashOrderItems(datas , hasmore)){
							//订单同步成功后，再更新版本号。
							VersionDao.getInstance().saveVersion(getData(), "cashorder", json.getString("version"));
							// For example, a reply with version "v2" and hasmore true saves "v2"
							// and asks for the page after it.
							if (hasmore){
								syncCashOrder(version);
							}else{
								FileLogger.logWithLevel("日志：收到同步订单的通知，同步完",3);
								// The initialized flag stays true while the trade sync chain runs,
								// so a second finished cash-order sync does not start a second
								// trade chain.
								GoodsCenterManager.getInstance().paused = false;
								if (!GoodsCenterManager.getInstance().initialized){
									GoodsCenterManager.getInstance().initialized = true;
									syncCashOrderTrade(VersionDao.getInstance().findVersion(getData(), "cashordertrade"));
								}
							}
						} else{
							Log.v(TAG,"插入数据库失败");
							Intent intent = new Intent();
							intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshCashOrder");
							context.sendBroadcast(intent);
						}
					
				}else if ("act=CashOrder&op=syncCashierTradedata" == action){
					String version = json.getString("version");
					boolean hasmore = json.getBoolean("hasmore");
					// Uses the same paging pattern as the cash-order sync, with the version kept
					// under the key "cashordertrade".
					if (syncCashierTrade(datas,hasmore)){
						VersionDao.getInstance().saveVersion(getData(), "cashordertrade", json.getString("version"));
						if (hasmore){
							syncCashOrderTrade(version);
						}else{
							// Clearing the flag lets the next completed cash-order sync start a
							// new trade sync.
							GoodsCenterManager.getInstance().initialized = false;
						}
					}else{
						Log.v(TAG,"插入数据库失败");
						Intent intent = new Intent();
						intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshCashOrdertrade");
						context.sendBroadcast(intent);
					} 
				}else if ("act=CashOrder&op=createServerCashOrder" == action){
					// The local helpers below return true or throw a JSONException. A malformed
					// reply therefore reaches the catch block rather than the log line.
					if(!saveServerOrderId(datas)){
						Log.v(TAG,"操作本地数据库失败");
					}
				}else if ("act=order&op=deliverynew" == action){
					if(!deliverLocalOrder(datas)){
						Log.v(TAG,"操作本地数据库失败");
					}
				}else if("act=order&op=close" == action){
					if(!closeOrder(datas)){
						Log.v(TAG,"操作本地数据库失败");
					}
				}else if("act=order&op=delete" == action){
					if(!deleteItems(datas)){
						Log.v(TAG,"操作本地数据库失败");
					}
				}else if("act=order&op=exchangeOrderPayTypeState" == action){
					// The returned value is ignored; updatePayType handles its own JSON errors.
					updatePayType(datas);
				}else if("act=order&op=tuikuan" == action){
					if(!acknowledge(datas)){
						Log.v(TAG,"操作本地数据库失败");
					}
				}else if("act=order&op=receive" == action){
					if(!receiveLocalOrder(datas)){
						Log.v(TAG,"操作本地数据库失败");
					}
				}
					
				
				// Reached only when parsing and every database step above completed without an
				// exception.
				bRet = true;
				System.gc();
			}else {
				// On a failed reply, a cash-order sync is sent again from the stored version, but
				// only when FeatureFlags.checkRateLimit allows it.
				if("act=order&op=syncdata" == action && FeatureFlags.checkRateLimit("HTTP_METHOD_SYNCDATA_ORDER")){
					syncCashOrder(VersionDao.getInstance().findVersion(getData(), "xxorder"));

				}
			}
			
		}catch (Exception e) {
			// 失败时按未成功处理
		}
		// The version is not saved on this path, so the next cash-order sync starts again from the
		// last saved version.
		if(!bRet){
			if("act=CashOrder&op=syncdata" == action){
				Intent intent = new Intent();
				intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshCashOrder");
				context.sendBroadcast(intent);
			}
		}
		// The bundle is still empty here. The raw result is passed on for every action, whether or
		// not local handling succeeded.
		sendResult(data, result);
	}

	//新order创建
	public void addNewOrder(String content){
		try {
			System.out.println("新order创建"+content);
			// The URL is the member id joined straight to the action, e.g. memberId 12 gives
			// "12act=neworder&op=addorder"; most other requests pass null here.
			String apiUrl = memberId+"act=neworder&op=addorder";
			MemberHttpRequest req = new MemberHttpRequest("act=neworder&op=addorder", this, null, getData(), false, apiUrl);
			req.addParam("content", content);
			req.start();
		} catch (Exception e) {
		}
	}

	//order创建
	public void addOrder(String content){
		try {
			System.out.println("order创建"+content);
			// Same as addNewOrder but for the addorder action of the order module; any exception
			// while building or starting is ignored.
			String apiUrl = memberId+"act=order&op=addorder";
			MemberHttpRequest req = new MemberHttpRequest("act=order&op=addorder", this, null, getData(), false, apiUrl);
			req.addParam("content", content);
			req.start();
		} catch (Exception e) {
		}
	}
	//收银同步订单
	public void syncCashOrder(String version){
		try {
			System.out.println("cashorder--数据开始发送"+version);
			String apiUrl = memberId+"act=CashOrder&op=syncdata";
			MemberHttpRequest req = new MemberHttpRequest("act=CashOrder&op=syncdata", this, null, getData(), false, apiUrl);
			// String.valueOf on a null version sends the text "null".
			req.addParam("version", String.valueOf(version));
			req.start();
		} catch (Exception e) {
		}
	}
	
	/**
	 * 同步收银流水
	 */
	public void syncCashOrderTrade(String version){
		try {
			System.out.println("syncdataCashOrderTrade数据开始发送"+version);
			String apiUrl = memberId+"act=CashOrder&op=syncCashierTradedata";
			MemberHttpRequest req = new MemberHttpRequest("act=CashOrder&op=syncCashierTradedata", this, null, getData(), false, apiUrl);
			// The version normally comes from the "cashordertrade" entry that onResult saves after
			// each page.
			req.addParam("version", String.valueOf(version));
			req.start();
		} catch (Exception e) {}
	}
	
	/**
	 * 创建订单
	 */
	public void createServerCashOrder(String content){
		// There is no try block here, unlike the calls that build their own URL; the server reply
		// is applied by saveServerOrderId.
		MemberHttpRequest req = new MemberHttpRequest("act=CashOrder&op=createServerCashOrder", this, null, getData(), false, null);
		req.addParam("orderData", content);
		req.start();
	}
	
	/**
	 * 添加暂存订单
	 */
	
	public void addTempOrder(String content){
		// No branch in onResult handles this action, so the reply only reaches sendResult.
		MemberHttpRequest req = new MemberHttpRequest("act=CashOrder&op=addTempOrder", this, null, getData(), false, null);
		req.addParam("orderData", content);
		req.start();
	}
	
	/**
	 * 退款结果不做本地处理，直接返回成功
	 */
	public Boolean acknowledge(JSONObject obj){
		// This is the local handler for replies to refundOrder.
		return true;
	}
	/**
	 * 
	 *	获取发票列表
	 */
	public void getInvoiceList(){
		// The reply is not stored locally; it only reaches sendResult.
		MemberHttpRequest req = new MemberHttpRequest("act=Invoice&op=getInvoiceList", this, null, getData(), false, null);
		req.start();
	}
	
	/**
	 * 保存发票信息
	 */
	public void saveInvoiceInfo(InvoiceBean invoiceBean){
		// Same action as saveInvoiceWithoutId; the only difference is that this call also sends
		// invoice_id.
		MemberHttpRequest req = new MemberHttpRequest("act=Invoice&op=saveInvoiceInfo", this, null, getData(), false, null);
		req.addParam("invoice_id", invoiceBean.invoiceId);
		req.addParam("invoice_type", invoiceBean.invoiceType);
		req.addParam("invoice_title", invoiceBean.invoiceTitle);
		req.addParam("invoice_code", invoiceBean.invoiceCode);
		req.start();
	}
	
	/**
	 * 保存发票信息（不带发票id）
	 */
	public void saveInvoiceWithoutId(InvoiceBean invoiceBean){
		MemberHttpRequest req = new MemberHttpRequest("act=Invoice&op=saveInvoiceInfo", this, null, getData(), false, null);
		req.addParam("invoice_type", invoiceBean.invoiceType);
		req.addParam("invoice_title", invoiceBean.invoiceTitle);
		req.addParam("invoice_code", invoiceBean.invoiceCode);
		req.start();
	}
	/**
	 * 删除发票
	 */
	public void deleteInvoice (String id){
		MemberHttpRequest req = new MemberHttpRequest("act=Invoice&op=delInvoice", this, null, getData(), false, null);
		req.addParam("invoice_id", id);
		req.start();
	}
	/**
	 * 更改pay_type
	 */
	public void exchangeOrderPayType(int order_id,int pay_type){
		// The reply is handled in onResult by updatePayType.
		MemberHttpRequest req = new MemberHttpRequest("act=order&op=exchangeOrderPayTypeState", this, null, getData(), false, null);
		req.addParam("order_id", String.valueOf(order_id));
		req.addParam("pay_type", String.valueOf(pay_type));
		req.start();
	}
	
	/**
	 * 更新兑换
	 */
	public void updateExchange(String exchangeId){
		MemberHttpRequest req = new MemberHttpRequest("act=Exchange&op=updateExchange", this, null, getData(), false, null);
		req.addParam("exchange_id", exchangeId);
		req.start();
	}
	
	/**
	 * 关闭订单（附原因）
	 */
	public void closeOrderWithReason(int orderId,String close_reason){
		// The reply is handled by closeOrder, which writes the close reason and state 5 locally.
		MemberHttpRequest req = new MemberHttpRequest("act=order&op=close", this, null, getData(), false, null);
		req.addParam("orderId", String.valueOf(orderId));
		req.addParam("close_reason", close_reason);
		req.start();
	}
	/**
	 * 根据兑换码获取兑换数据
	 */
	public void getExchangeData(String exchangeCode){
		MemberHttpRequest req = new MemberHttpRequest("act=Exchange&op=getExchangeData", this, null, getData(), false, null);
		req.addParam("exchange_code", exchangeCode);
		req.start();
	}
	
	
	/**
	 * 更改订单支付状态
	 */
	public void exchangeOrderPayState(int order_id,String pay_id){
		// No onResult branch exists for this action; the reply only reaches sendResult.
		MemberHttpRequest req = new MemberHttpRequest("act=order&op=exchangeOrderPayState", this, null, getData(), false, null);
		req.addParam("orderId", String.valueOf(order_id));
		req.addParam("pay_id", pay_id);
		req.start();
	}
	/**
	 * 订单退款
	 */
	public void refundOrder(int order_id,String pay_id,double totalprice){
		MemberHttpRequest req = new MemberHttpRequest("act=order&op=tuikuan", this, null, getData(), false, null);
		req.addParam("orderId", String.valueOf(order_id));
		req.addParam("pay_id", pay_id);
		// String.valueOf on a double keeps a decimal part, for example 10 becomes "10.0" and 12.5
		// stays "12.5".
		req.addParam("totalprice",String.valueOf(totalprice));
		// channel_id is taken from the app's metadata through SystemUtil.
		req.addParam("channel_id", SystemUtil.getMetaData(context, "channel_id"));
		req.start();
	}
	/**
	 * 订单收货
	 */
	public void receiveOrder(int order_id){
		// The reply is handled by receiveLocalOrder.
		MemberHttpRequest req = new MemberHttpRequest("act=order&op=receive", this, null, getData(), false, null);
		req.addParam("orderId", String.valueOf(order_id));
		req.start();
	}
	/**
	 * 订单发货
	 */
	public void deliverOrder(int order_id){
		// The reply is handled by deliverLocalOrder.
		MemberHttpRequest req = new MemberHttpRequest("act=order&op=deliverynew", this, null, getData(), false, null);
		req.addParam("orderId", String.valueOf(order_id));
		req.start();
	}
	
	
	
	/**
	 * 确认订单
	 */
	public void confirmOrder(int order_id){
		// Confirm and CancelNoPay replies have no onResult branch and are only forwarded by
		// sendResult.
		MemberHttpRequest req = new MemberHttpRequest("act=order&op=confirm", this, null, getData(), false, null);
		req.addParam("orderId", String.valueOf(order_id));
		req.start();
	}
	/**
	 * 在未支付情况下关闭order
	 */
	public void cancelNoPay(int order_id){
		MemberHttpRequest req = new MemberHttpRequest("act=order&op=CancelNoPay", this, null, getData(), false, null);
		req.addParam("orderId", String.valueOf(order_id));
		req.start();
	}
	
	/**
	 * order 删除
	 */
	public void deleteOrder(String orderId){
		// orderId may list several ids; the delete reply's citems field is split on commas by
		// deleteItems.
		MemberHttpRequest req = new MemberHttpRequest("act=order&op=delete", this, null, getData(), false, null);
		req.addParam("orderId", orderId);
		req.start();
	}
	/**
	 * 查询订单支付状态
	 */
	public void checkOrderPayState(String storeId,String orderId){
		try {
			// The store id is joined between the member id and the action, e.g. memberId 12 and
			// storeId "5" give "125act=order&op=checkOrderPayState".
			String apiUrl = memberId+storeId+"act=order&op=checkOrderPayState";
			MemberHttpRequest req = new MemberHttpRequest("act=order&op=checkOrderPayState", this, null, getData(), false, apiUrl);
			req.addParam("storeid", storeId);
			req.addParam("orderId", orderId);
			req.start();
		} catch (Exception e) {
		}
	
	}
	/**
	 * commonOrder切换优惠
	 */
	public void changeCoupons(String orderId,String cardno,List<OrderBean> orderBeans,int changeIndex, String couponsId){
		MemberHttpRequest req = new MemberHttpRequest("act=CommonOrder&op=changeCoupons", this, null, getData(), false, null);
		JSONObject jsonObject = new JSONObject();
		
		try {
			// The top-level store_id is the task's own data value, while each array entry carries
			// its bean's shop id.
			jsonObject.put("store_id", ""+getData());
			jsonObject.put("order_sn",orderId);
			jsonObject.put("platform_coupons_id",cardno);
			JSONArray jsonArray = new JSONArray();
			
			// For example, with three beans and changeIndex 1, entries 0 and 2 keep their
			// selectedCouponId and entry 1 gets couponsId. A changeIndex outside the list changes
			// no entry.
			for(int i = 0; i < orderBeans.size(); i++){
				JSONObject json = new JSONObject();
				OrderBean orderBean = orderBeans.get(i);
				// Only the entry at changeIndex gets the new couponsId; every other entry is sent
				// with its own selectedCouponId as coupons_id.
				if(i == changeIndex){
					json.put("store_id",orderBean.getShopId());
					json.put("coupons_id",couponsId);
				}else{
					json.put("store_id",orderBean.getShopId());
					json.put("coupons_id",orderBean.selectedCouponId);
				}
				jsonArray.put(json);
			}
			// A JSONException stops filling the object but is ignored, so whatever was put before
			// it is still sent.
			jsonObject.put("change_array",jsonArray);
		} catch (JSONException e1) {
		}
		
		req.addParam("changeData",jsonObject.toString());
		req.start();
	}
	/**
	 * commonOrder修改收款金额
	 */
	public void changeMoney(String orderId,String money,String order,String type){
		MemberHttpRequest req = new MemberHttpRequest("act=CommonOrder&op=changeMoney", this, null, getData(), false, null);
		req.addParam("type", orderId);
		req.addParam("num", money);
		req.addParam("change_store_id",order);
		req.addParam("order_sn",type);
		req.start();
	}
	/**
	 * 根据pay_type修改支付方式
	 */
	public boolean updatePayType(JSONObject dataObj){
		try {
			int state  =dataObj.getInt("pay_type");
			int orderId  =dataObj.getInt("order_id");
			// pay_name is read before the pay_type 3 check, so a reply without it skips both the
			// balance and the order update.
			String balance = dataObj.getString("pay_name");
			// Only pay_type 3 carries a balance, stored as text, for example 20.5 becomes "20.5".
			if (state==3) {
				double balanceAmount  = dataObj.getDouble("balance");
				AccountManager2.getInstance().putStringPreference("balance", String.valueOf(balanceAmount));
			}
			OrderDao2.getInstance().updateOrderPayType(getData(),orderId,state,balance);
		} catch (JSONException e) {
		}
		// Returns true even when a field was missing and nothing was written.
		return true;
	}
	
	private boolean deleteItems(JSONObject dataObj) throws JSONException {
		String citems = dataObj.getString("citems");
		// For example "12,15" gives ["12","15"]; an empty string gives one empty id.
		String[] citemsString = citems.split(",");
		OrderDao2.getInstance().deleteOrders(getData(), citemsString);
		return true;
	}
	
	private boolean closeOrder(JSONObject dataObj) throws JSONException {
		int orderId = dataObj.getInt("order_id");
		String closeReason = dataObj.getString("close_reason");
		int ordertime = dataObj.getInt("ordertime") ;
		// Every field is read before the update, so a missing one throws and leaves the order
		// unchanged.
		int isFinish = dataObj.getInt("pay_isfinish");
		
		// 订单状态 5：已关闭
		OrderDao2.getInstance().updateCloseOrder(getData(), orderId, closeReason, ordertime, 5, isFinish);
		return true;
	}
	
	private boolean deliverLocalOrder(JSONObject dataObj) throws JSONException {
		int orderId = dataObj.getInt("order_id");
		int ordertime = dataObj.getInt("ordertime") ;
		// Writes state 2, the same value receiveLocalOrder writes.
		OrderDao2.getInstance().updateOrderState(getData(), orderId, ordertime, 2);
		return true;
	}
	
	
	private boolean saveServerOrderId(JSONObject dataObj) throws JSONException {
		String orderSn = dataObj.getString("order_sn");
		String orderId = dataObj.getString("order_id");
		// The local cash order is matched by order_sn and given the server's order_id together
		// with the value 1.
		CashOrderDao.getInstance().updateServerOrderId(getData(), orderSn, orderId,1);
		return true;
	}
	
	
	private boolean receiveLocalOrder(JSONObject dataObj) throws JSONException {
		int orderId = dataObj.getInt("order_id");
		int ordertime = dataObj.getInt("ordertime") ;
		// The order state is written before credits_data is read. A reply without credits_data
		// therefore updates the order but throws before any credits are inserted.
		OrderDao2.getInstance().updateOrderState(getData(), orderId, ordertime, 2);
		CreditsDao creditsProviderDao = CreditsDao.getInstance();
		List<CreditRecord> records = new ArrayList<CreditRecord>();
		JSONObject recordJson = dataObj.getJSONObject("credits_data");
		// credits_data is a single object, wrapped in a one-item list to match insertCredits.
		records.add(new CreditRecord(recordJson));
		creditsProviderDao.insertCredits(getData(), records);
		return true;
	}
	
	
	/** 
	 * 同步收银数据
	 */
	private boolean syncCashOrderItems(JSONObject json, boolean hasmore) throws JSONException {
		CashOrderDao mdao = CashOrderDao.getInstance();
		// ditems holds ids to remove; citems holds full orders to store.
		JSONArray ditems = json.getJSONArray("ditems");
		String[] itmesIds = new String[ditems.length()];
		for (int i = 0; i < ditems.length(); i++){
			itmesIds[i] = ditems.getString(i);
		}
		Log.e("SQLDEBUG--->","_syn_CashOrderDelete_start"+getData());
		// Deletions run before the replacements, so an id listed in both arrays ends up stored.
		mdao.deleteCashOrders(getData(), itmesIds);
		Log.e("SQLDEBUG--->","_syn_CashOrderDelete_end"+getData());
		JSONArray citems = json.getJSONArray("citems");
		List<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
		for (int i = 0; i < citems.length(); i++){
			JSONObject obj = citems.getJSONObject(i);
			OrderDetail od = new OrderDetail(obj);
			// 订单详情内容本身也是一段订单JSON，从中取出金额
			JSONObject jObject = new JSONObject(od.orderDetailsContent);
			OrderDetail detail = new OrderDetail(jObject);
			od.extraAmount1 = detail.orderAmount;
			od.extraAmount2 = detail.receiveAmount;
			od.extraAmount3 = detail.actualAmount;
			orderDetails.add(od);
		}
		
		// The whole page is written in one replaceCashOrders call, and then the refresh broadcast
		// is sent for that page.
		mdao.replaceCashOrders(getData(), orderDetails);		
		Log.e("SQLDEBUG--->","_syn_CashOrderUpdate_start"+getData());
		Log.e("SQLDEBUG--->","_syn_CashOrderUpdate_end"+getData());
		Intent intent = new Intent();
		intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshCashOrder");
		context.sendBroadcast(intent);
		
		orderDetails.clear();
		
		return true;
	}

	
	
	/** 
	 * 同步收银记录
	 */
	private boolean syncCashierTrade(JSONObject json, boolean hasmore) throws JSONException {
		List<PayRecord> citems = new ArrayList<PayRecord>();	
		CashOrderDao mdao = CashOrderDao.getInstance();
		JSONArray ditems = json.getJSONArray("ditems");
		String[] itmesIds = new String[ditems.length()];
		for (int i = 0; i < ditems.length(); i++){
			itmesIds[i] = ditems.getString(i);
		}
		
		// As in syncCashOrderItems, removals happen before the incoming records are written.
		mdao.deleteCashOrderTrades(getData(), itmesIds);
		
		JSONArray dicitmes = json.getJSONArray("citems");
		for (int i = 0; i < dicitmes.length(); i++){
			JSONObject obj = dicitmes.getJSONObject(i);
			PayRecord od = new PayRecord(obj);
			citems.add(od);
		}
		// Each citems object is turned into a PayRecord and written in one call. Then the trade
		// refresh broadcast goes out.
		mdao.updateCashOrderTrades(getData(), citems);
		Intent intent = new Intent();
		intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshCashOrdertrade");
		context.sendBroadcast(intent);
		return true;
	}
	
	
	public void refundGoods(Order order,GoodsBean2 goods,int backNum,int index){
		// No onResult branch handles refund replies; they only reach sendResult. The remark is
		// sent empty and operator_type is fixed at "1".
		MemberHttpRequest req = new MemberHttpRequest("act=Refundgoods&op=refund_order_goods", this, null, getData(), false, null);
		req.addParam("order_id", String.valueOf(order.orderId));
		req.addParam("goods_id", String.valueOf(goods.goodsId));
		req.addParam("specid", String.valueOf(goods.getSpecKey()));
		req.addParam("back_num", String.valueOf(backNum));
		req.addParam("remark", "");
		req.addParam("operator_type", "1");
		req.addParam("content_index", String.valueOf(index));
		req.start();
	}
	
	public void refundOrderGoods(OrderDetail orderDetail,GoodsBean2 goods,float backNum,int index,
			String refundPwd,String refundMoneyWay,String refundWayAccount){
		MemberHttpRequest req = new MemberHttpRequest("act=RefundCashgoods&op=refund_order_goods", this, null, getData(), false, null);
		req.addParam("order_id", String.valueOf(orderDetail.orderId));
		req.addParam("goods_id", String.valueOf(goods.goodsId));
		req.addParam("specid", String.valueOf(goods.getSpecKey()));
		// backNum is a float, so 2 is sent as "2.0" and 1.5 as "1.5".
		req.addParam("back_num", String.valueOf(backNum));
		req.addParam("remark", "");
		req.addParam("operator_type", "1");
		req.addParam("content_index", String.valueOf(index));
		req.addParam("refund_pwd", refundPwd);
		req.addParam("refund_money_way", refundMoneyWay);
		req.addParam("refund_way_account", refundWayAccount);
		req.start();
	}
	
	public void prepareRefund(String orderId,String refundMoneyWay,String refundWayAccount){
		// refund_all "1" asks for the whole order, without back_num or content_index.
		MemberHttpRequest req = new MemberHttpRequest("act=CashOrder&op=prepareBuildRefundRecord", this, null, getData(), false, null);
		req.addParam("order_id", orderId);
		req.addParam("refund_all", "1");
		req.addParam("refund_money_way", refundMoneyWay);
		req.addParam("refund_way_account", refundWayAccount);
		req.start();
	}
	/** 构建退款记录 
	 */
	public void prepareRefundRecord(OrderDetail orderDetail,float backNum,int index
			,String refundMoneyWay,String refundWayAccount){
		// refund_all "0" uses the same action as prepareRefund, adding back_num and content_index
		// for a single goods line.
		MemberHttpRequest req = new MemberHttpRequest("act=CashOrder&op=prepareBuildRefundRecord", this, null, getData(), false, null);
		req.addParam("order_id", String.valueOf(orderDetail.orderId));
		req.addParam("refund_all", "0");
		req.addParam("refund_money_way", refundMoneyWay);
		req.addParam("refund_way_account", refundWayAccount);
		req.addParam("back_num", String.valueOf(backNum));
		req.addParam("content_index", String.valueOf(index));
		req.start();
	}
	/**
	 * 获取门店信息
	 */
	public void getStore(String storeId){
		try {
			// Like checkOrderPayState, the URL joins the member id, the store id and the action.
			String apiUrl = memberId+storeId+"act=store&op=get_store";
			MemberHttpRequest req = new MemberHttpRequest("act=store&op=get_store", this, null, getData(), false, apiUrl);
			req.addParam("storeid", storeId);
			req.start();
		} catch (Exception e) {
		}
	}
	/**
	 * 现金退款
	 */
	public void cashRefund(String orderId,String refundPwd,String refundMoneyWay,String refundWayAccount){
		MemberHttpRequest req = new MemberHttpRequest("act=CashOrder&op=cashRefund", this, null, getData(), false, null);
		req.addParam("order_id", orderId);
		req.addParam("refund_pwd", refundPwd);
		req.addParam("refund_money_way", refundMoneyWay);
		req.addParam("refund_way_account", refundWayAccount);
		req.start();
	}
	/**
	 * 获取订单附加信息
	 */    
	public void getOrderExtra(String orderId){
		MemberHttpRequest req = new MemberHttpRequest("act=CommonOrder&op=getOrderExtra", this, null, getData(), false, null);
		req.addParam("order_id", orderId);
		req.start();
	}
	/**
	 * 获取pickupCode
	 */
	public void getPickupCode(String order_id,String store_id,String member_id,String refresh){
		MemberHttpRequest req = new MemberHttpRequest("act=CommonOrder&op=getPickupCode", this, null, getData(), false, null);
		req.addParam("order_id", order_id);
		req.addParam("store_id", store_id);
		req.addParam("member_id", member_id);
		req.addParam("refresh", refresh);
		req.start();
	}
	/**
	 * 添加当面付记录
	 */
	public void addFacePay(String storeId,String ouputId,String lastPrice,String allPrice,String payType,String useCoupons,String couponsInfo,String useDiscount,String ps){
		try {
			String apiUrl = memberId+"act=facepay&op=addfacepay";
			MemberHttpRequest req = new MemberHttpRequest("act=facepay&op=addfacepay", this, null, getData(), false, apiUrl);
			req.addParam("storeid", storeId);
			// The buyer_id parameter takes the ouputId argument as it is.
			req.addParam("buyer_id", ouputId);
			req.addParam("paymoney", lastPrice);
			req.addParam("allmoney", allPrice);
			req.addParam("pay_type", payType);
			req.addParam("usecoupons", useCoupons);
			req.addParam("coupons_info", couponsInfo);
			req.addParam("usediscount", useDiscount);
			req.addParam("ps", ps);
			req.start();
		} catch (Exception e) {
		}
	
	}
	/**
	 * 获取平台信息
	 */    
	
	public void getGlobalData(){
		MemberHttpRequest req = new MemberHttpRequest("act=Common&op=getGlobalData", this, null, getData(), false, null);
		// Always asks for the store_info type.
		req.addParam("type", "store_info");
		req.start();
	}
	
	/**
	 * 查询退款记录
	 */
	public void queryRefundRecord(int page,String limit,String finishTimeMin,String finishTimeMax,int isList,int isMeta,
			String clientType,String orderId){
		try {
			MemberHttpRequest req = new MemberHttpRequest("act=CashOrder&op=queryRefundRecord", this, null, getData(), 20000);
			// A non-empty orderId restricts the query to that order, and page, limit, time bounds
			// and client_type are then not sent.
			if(!TextUtils.isEmpty(orderId)){
				req.addParam("order_id", orderId);
			}else{
				req.addParam("page", ""+page);
				req.addParam("limit", limit);
				// A null bound is not equal to "", so it is still passed to addParam, while an
				// empty string is left out.
				if(!"".equalsIgnoreCase(finishTimeMin)){
					req.addParam("finish_time_min", finishTimeMin);
				}
				if(!"".equalsIgnoreCase(finishTimeMax)){
					req.addParam("finish_time_max", finishTimeMax);
				}
				// A null clientType becomes the text "null" here.
				req.addParam("client_type", ""+clientType);
			}
			req.addParam("is_list", ""+isList);
			// is_detail is added only when isList is 1; is_list and is_meta are sent in every
			// case.
			if(isList == 1){
				req.addParam("is_detail", "1");
			}
			req.addParam("is_meta", ""+isMeta);
			req.start();
		} catch (Exception e) {
		}
	}
	/**
	 * Builds the same parameters as queryRefundRecord and always adds device_id, even when orderId
	 * is set.
	 */
	public void queryRefundRecordWithDevice(int page,String limit,String finishTimeMin,String finishTimeMax,int isList,int isMeta,
			String clientType,String orderId,String deviceId){
		try {
			MemberHttpRequest req = new MemberHttpRequest("act=CashOrder&op=queryRefundRecord", this, null, getData(), 20000);
			if(!TextUtils.isEmpty(orderId)){
				req.addParam("order_id", orderId);
			}else{
				req.addParam("page", ""+page);
				req.addParam("limit", limit);
				if(!"".equalsIgnoreCase(finishTimeMin)){
					req.addParam("finish_time_min", finishTimeMin);
				}
				if(!"".equalsIgnoreCase(finishTimeMax)){
					req.addParam("finish_time_max", finishTimeMax);
				}
				req.addParam("client_type", ""+clientType);
			}
			req.addParam("is_list", ""+isList);
			if(isList == 1){
				req.addParam("is_detail", "1");
			}
			req.addParam("is_meta", ""+isMeta);
			req.addParam("device_id", deviceId);
			req.start();
		} catch (Exception e) {
		}
	}
	
}
