/*
 * Sends order, invoice, cash-order and face-pay requests through MemberHttpRequest and copies some
 * of the server's replies into the local order and credit stores. Each request method builds a
 * MemberHttpRequest keyed by an "act=...&op=..." string, adds form parameters and starts it,
 * passing this object as the callback whose onResult handles the reply. onResult picks a handler
 * by that key and applies the reply's "datas" object through OrderDao2, CreditsDao or
 * AccountManager2. It then broadcasts a refresh through OrderSync and always finishes with
 * sendResult. Order sync is paged: each applied syncdata reply saves the new version and requests
 * the next page while "hasmore" is true.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.AppResources;
import app.bean.CreditRecord;
import app.bean.InvoiceBean;
import app.bean.Order;
import app.bean.OrderBean;
import app.store.dao.CreditsDao;
import app.store.dao.OrderDao2;
import app.store.dao.VersionDao;
import app.session.OrderSync;
import app.session.StoreInfo;
import app.session.AccountManager2;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.util.StringUtils2;
import app.util.SystemUtil;
import com.obnovia.lib.xxcnt.service.FeatureFlags;
import com.obnovia.srv.cntim.preference.CashPreferences;
import com.obnovia.srv.cntim.preference.UserSession;

/**
 * Extends HandlerTask, whose getData() value goes into every request and DAO call here, and
 * implements ResultCallback so the requests it starts can report back to it.
 */
public class OrderHttpInterface3 extends HandlerTask implements ResultCallback {

	public final static String TAG = "OrderHttpInterface";
	
	/**
	 * Read once when the instance is built, so a later change of user in UserSession is not seen
	 * by this object; it prefixes the url strings built below.
	 */
	public int memberId = UserSession.getInstance().getUserId();
	
	public OrderHttpInterface3(Context context, Handler mainHandler,
			int what, String data) {
		super(context, mainHandler, what, data);
	}

	/**
	 * The reply's "datas" object is read before any branch, so a successful reply without it
	 * throws JSONException and skips every handler. Replies for operations with no branch here,
	 * such as addorder or getPickupCode, reach callers only through sendResult.
	 */
	@Override
	public void onResult(final String requestId, final Object data, final ApiResult result) {
		boolean flag = false;
		Bundle bundle = new Bundle();
		try {
			if (result.isSuccess()) {	
				JSONObject json = result.getJson();
				JSONObject datas = json.getJSONObject("datas");
				// Applies one sync page, then saves the returned version under "xxorder" for this
				// getData() value before asking for the next page, so an interrupted chain resumes
				// from the last applied version.
				if ("act=order&op=syncdata" == requestId) {					
					String version = json.getString("version");
					boolean hasmore = json.getBoolean("hasmore");
					boolean synced = syncOrders(datas,hasmore);
					if(!synced){
						Log.v(TAG, "插入数据库失败");
						OrderSync.getInstance().sendDownOrderBroadcast();
					}else{
						VersionDao.getInstance().saveVersion(getData(), "xxorder",
								json.getString("version"));
						if (hasmore) {
							syncOrderData(version);
						}
					}
					// A polling interval is stored only when present and positive; 0 or a negative
					// value keeps the previous sync time.
					if (!datas.isNull("polling_time")) {
						int polling_time = datas.getInt("polling_time");
						if (polling_time > 0) {
							StoreInfo.getInstance("").setShopOrderSyncTime(polling_time);
						}
					}
				} else if ("act=order&op=confirm" == requestId) {
					flag = applyConfirm(datas);
					if(!flag){
						Log.v(TAG, "操作本地数据库失败");
					}
					else{
						OrderSync.getInstance().sendDownOrderBroadcast();
					}
				} else if ("act=order&op=deliverynew" == requestId) {
					flag = applyDeliveryNew(datas);
					if(!flag){
						Log.v(TAG, "操作本地数据库失败");
					}
					else{
						OrderSync.getInstance().sendDownOrderBroadcast();
					}
				} else if ("act=order&op=close" == requestId) {
					flag = applyClose(datas);
					if(!flag){
						Log.v(TAG, "操作本地数据库失败");
					}
					else{
						OrderSync.getInstance().sendDownOrderBroadcast();
					}
				} else if ("act=order&op=delete" == requestId) {
					flag = applyDeleteItems(datas);
					if(!flag){
						Log.v(TAG, "操作本地数据库失败");
					}else{
						OrderSync.getInstance().sendDownOrderBroadcast();
					}
				} else if ("act=order&op=exchangeOrderPayTypeState" == requestId) {
					// Unlike the other branches, a pay-type change sends no OrderSync broadcast.
					flag = applyPayResult(datas);
				} else if ("act=order&op=tuikuan" == requestId) {
					flag = alwaysSucceed(datas);
					if(!flag){
						Log.v(TAG, "操作本地数据库失败");
					}else{
						OrderSync.getInstance().sendDownOrderBroadcast();
					}
				} else if ("act=order&op=receive" == requestId) {
					flag = applyReceive(datas);
					if(!flag){
						Log.v(TAG, "操作本地数据库失败");
					}else{
						OrderSync.getInstance().sendDownOrderBroadcast();
					}
				}
				// Any successful reply that got this far without an exception ends with flag true,
				// so the fallback broadcast below applies only to failed or exception-hit sync
				// replies.
				flag = true;
			}else{
				// On a failed sync the last saved version is requested again, but only when
				// FeatureFlags.checkRateLimit allows the "HTTP_METHOD_SYNCDATA_ORDER" key, which
				// stops a failure from retrying without limit.
				if ("act=order&op=syncdata" == requestId) {
					if(FeatureFlags.checkRateLimit("HTTP_METHOD_SYNCDATA_ORDER")){
						syncOrderData(VersionDao.getInstance().findVersion(getData(), "xxorder"));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Lets listeners refresh even when a sync reply failed or threw before flag was set.
		if(!flag && "act=order&op=syncdata" == requestId){
			OrderSync.getInstance().sendDownOrderBroadcast();
		}
		// Runs for every reply, success or not, with an empty Bundle.
		sendResult(bundle, result);
	}

	/**
	 * Pay type 3 also stores the returned balance as a string preference. A JSONException is
	 * logged and true is still returned; if it is thrown before updateOrderPayType, the local
	 * order keeps its old pay type.
	 */
	public boolean applyPayResult(JSONObject datas) {	
		try {
			int pay_type = datas.getInt("pay_type");
			int order_id = datas.getInt("order_id");
			String pay_name = datas.getString("pay_name");
			if (pay_type == 3) { //会员卡支付
				double balance = datas.getDouble("balance");
				AccountManager2.getInstance().putStringPreference("balance", String.valueOf(balance));
			}
			OrderDao2.getInstance().updateOrderPayType(getData(),
					order_id, pay_type, pay_name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Sets the order to state 2 with the server's ordertime; a missing key throws to onResult.
	 */
	private boolean applyDeliveryNew(JSONObject datas) throws JSONException{	
		int order_id = datas.getInt("order_id");
		int ordertime = datas.getInt("ordertime");
		OrderDao2.getInstance().updateOrderState(getData(), order_id,
				ordertime, 2);
		return true;
	}
	
	/**
	 * Same as applyDeliveryNew but writes state 1.
	 */
	private boolean applyConfirm(JSONObject datas) throws JSONException{
		int order_id = datas.getInt("order_id");
		int ordertime = datas.getInt("ordertime");
		OrderDao2.getInstance().updateOrderState(getData(), order_id,
				ordertime, 1);
		return true;
	}
	
	/**
	 * Writes state 2 first and then stores exactly one CreditRecord built from "credits_data". If
	 * that key is missing, the state change is already written but no credit is inserted.
	 */
	private boolean applyReceive(JSONObject datas) throws JSONException{			
		int order_id = datas.getInt("order_id");
		int ordertime = datas.getInt("ordertime");
		OrderDao2.getInstance().updateOrderState(getData(), order_id,
				ordertime, 2);
		CreditsDao creditDao = CreditsDao.getInstance();
		List<CreditRecord> creditRecords = new ArrayList<CreditRecord>();
		JSONObject creditData = datas.getJSONObject("credits_data");
		CreditRecord record = new CreditRecord(creditData);
		creditRecords.add(record);
		creditDao.insertCredits(getData(),creditRecords);
		return true;
	}
	
	/**
	 * Writes state 5 along with the close reason, time and "pay_isfinish" value in one
	 * updateCloseOrder call.
	 */
	private boolean applyClose(JSONObject datas) throws JSONException{
		int order_id = datas.getInt("order_id");
		String close_reason = datas.getString("close_reason");
		int ordertime = datas.getInt("ordertime");
		int pay_isFinish = datas.getInt("pay_isfinish");
		OrderDao2.getInstance().updateCloseOrder(getData(), order_id,
				close_reason, ordertime, 5, pay_isFinish);
		return true;
	}
	
	/**
	 * "citems" is a comma-separated id list; for example "12,15" deletes ids "12" and "15". An
	 * empty string splits into one empty id, which is still passed to deleteOrders.
	 */
	private boolean applyDeleteItems(JSONObject datas) throws JSONException{	
		String ditems = datas.getString("citems");
		String[] deleteItems = ditems.split(",");
		OrderDao2.getInstance().deleteOrders(getData(), deleteItems);
		return true;
	}
	
	/**
	 * Deletions from "ditems" are applied before the changed orders in "citems" are written, and
	 * both arrays must be present or a JSONException ends the sync. It broadcasts only when at
	 * least one id was deleted or changed; for example 0 deletions and 3 changes still broadcast.
	 */
	private boolean syncOrders(JSONObject json,boolean hasMore) throws JSONException {	
		ArrayList<Order> orders = new ArrayList<Order>();
		OrderDao2 orderDao2 = OrderDao2.getInstance();

		JSONArray delItems = json.getJSONArray("ditems");
		String[] deleteItems = null;
		deleteItems = new String[delItems.length()];
		for(int i=0;i<delItems.length();i++){
			deleteItems[i] = delItems.getString(i);
		}
		
		orderDao2.deleteOrders(getData(), deleteItems);
		
		JSONArray changedItems = json.getJSONArray("citems");
		for (int i = 0; i < changedItems.length(); i++) {
			JSONObject changedItem = changedItems.getJSONObject(i);
			Order order = new Order(changedItem);
			Log.i("sync---->order----->", "order_id->" + order.orderId);
			orders.add(order);
		}
		
		orderDao2.updateOrders(getData(), orders);		
		if(delItems.length()>0||changedItems.length()>0){
			OrderSync.getInstance().sendDownOrderBroadcast();
		}
		return true;
	}

	/**
	 * The reply is handled by the close branch of onResult; closeOrderWithAuth shares it.
	 */
	public void closeOrder(int orderId,String close_reason) {					
		MemberHttpRequest request = new MemberHttpRequest("act=order&op=close", this, null,
				getData(), false, null);
		request.addParam("orderId", String.valueOf(orderId));
		request.addParam("close_reason", close_reason);
		request.start();
	}

	public void receiveOrder(int orderId) {							
		MemberHttpRequest request = new MemberHttpRequest("act=order&op=receive", this,
				null, getData(), false, null);
		request.addParam("orderId", String.valueOf(orderId));
		request.start();
	}

	public void confirmOrder(int orderId) {
		MemberHttpRequest request = new MemberHttpRequest("act=order&op=confirm", this,
				null, getData(), false, null);
		request.addParam("orderId", String.valueOf(orderId));
		request.start();
	}

	public void deleteOrder(String orderId) {
		MemberHttpRequest request = new MemberHttpRequest("act=order&op=delete", this,
				null, getData(), false, null);
		request.addParam("orderId", orderId);
		request.start();
	}
	
	/**
	 * The url argument is the member id followed by the operation, for example member 42 gives
	 * "42act=order&op=addorder".
	 */
	public void createPlainOrder(String jsonOrder) {
		try {
			System.out.println("order创建" + jsonOrder);
			String url = memberId + "act=order&op=addorder";
			MemberHttpRequest request = new MemberHttpRequest(
					"act=order&op=addorder", this, null, getData(), false, url);
			request.addParam("content", jsonOrder);
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses op exchangeOrderPayState, which has no branch in onResult.
	 */
	public void exchangePayState(int orderId, String payId) {
		MemberHttpRequest request = new MemberHttpRequest("act=order&op=exchangeOrderPayState", this,
				null, getData(), false, null);
		request.addParam("orderId", String.valueOf(orderId));
		request.addParam("pay_id", payId);
		request.start();
	}
	
	/**
	 * The url joins member id and store id with no separator; member 42 and store "7" give
	 * "427act=order&op=checkOrderPayState".
	 */
	public void checkPayState(String storeId,String id) {
		try {
			String url = memberId + storeId + "act=order&op=checkOrderPayState";
			MemberHttpRequest request = new MemberHttpRequest("act=order&op=checkOrderPayState", this,
					null, getData(), false, url);
			request.addParam("storeid", storeId);
			request.addParam("orderId", id);
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public void deliverOrder(int orderId) {						
		MemberHttpRequest request = new MemberHttpRequest("act=order&op=deliverynew", this, null,
				getData(), false, null);
		request.addParam("orderId", String.valueOf(orderId));
		request.start();
	}

	/**
	 * Its reply has no handler branch and reaches callers only through sendResult.
	 */
	public void cancelNoPay(int orderId) {	
		MemberHttpRequest request = new MemberHttpRequest("act=order&op=CancelNoPay", this, null,
				getData(), false, null);
		request.addParam("orderId", String.valueOf(orderId));
		request.start();
	}

	/**
	 * The balance argument is sent as "totalprice", and channel_id is read through
	 * SystemUtil.getMetaData. The tuikuan reply broadcasts without changing local data.
	 */
	public void refundOrder(int orderId, String payId, double balance) {		
		MemberHttpRequest request = new MemberHttpRequest("act=order&op=tuikuan", this, null,
				getData(), false, null);
		request.addParam("orderId", String.valueOf(orderId));
		request.addParam("pay_id", payId);
		request.addParam("totalprice", String.valueOf(balance));
		request.addParam("channel_id", SystemUtil.getMetaData(context, "channel_id"));
		request.start();
	}

	/**
	 * Ignores its argument and always returns true, so the tuikuan branch always broadcasts.
	 */
	public Boolean alwaysSucceed(JSONObject datas) {
		return true;
	}

	/**
	 * Its reply is handled by applyPayResult.
	 */
	public void exchangePayType(int orderId, int payType) {		
		MemberHttpRequest request = new MemberHttpRequest("act=order&op=exchangeOrderPayTypeState", this,
				null, getData(), false, null);
		request.addParam("order_id", String.valueOf(orderId));
		request.addParam("pay_type", String.valueOf(payType));
		request.start();
	}

	
	/**
	 * Same as createPlainOrder but under act=neworder; that reply also has no branch in onResult.
	 */
	public void createNewOrder(String jsonOrder) {
		try {
			System.out.println("新order创建" + jsonOrder);
			String url = memberId + "act=neworder&op=addorder";
			MemberHttpRequest request = new MemberHttpRequest(
					"act=neworder&op=addorder", this, null, getData(), false, url);
			request.addParam("content", jsonOrder);
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from outside to start a sync, and again by onResult with the next version while pages
	 * remain. String.valueOf turns a null version into "null".
	 */
	public void syncOrderData(String version) {			
		try {
			String url = memberId + "act=order&op=syncdata";
			MemberHttpRequest request = new MemberHttpRequest("act=order&op=syncdata", this,
					null, getData(), false, url);
			request.addParam("version", String.valueOf(version));			
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Same close operation as closeOrder with owner and admin password added, so the same onResult
	 * branch applies the reply.
	 */
	public void closeOrderWithAuth(int orderId,String close_reason,String owner,String adminpassword) {		
		MemberHttpRequest request = new MemberHttpRequest("act=order&op=close", this, null,
				getData(), false, null);
		request.addParam("orderId", String.valueOf(orderId));
		request.addParam("close_reason", close_reason);
		request.addParam("owner", owner);
		request.addParam("adminpassword", adminpassword);
		request.start();
	}
	/**
	 * Adds a waybill number to the deliverynew request; the reply goes through applyDeliveryNew.
	 */
	public void deliverOrderWithWaybill(int orderId,String waybill_num) {		
		MemberHttpRequest request = new MemberHttpRequest("act=order&op=deliverynew", this, null,
				getData(), false, null);
		request.addParam("orderId", String.valueOf(orderId));
		request.addParam("waybill_num", waybill_num);
		request.start();
	}
	public void getOrderExtra(String order_id){
		MemberHttpRequest request = new MemberHttpRequest("act=CommonOrder&op=getOrderExtra", this, null,
				getData(), false, null);
		request.addParam("order_id", order_id);
		request.start();
	}
	
	/**
	 * All four values are forwarded as given strings; refresh is not checked here.
	 */
	public void getPickupCode(String order_id,String store_id,String member_id,String refresh){
		MemberHttpRequest request = new MemberHttpRequest("act=CommonOrder&op=getPickupCode", this, null,
				getData(), false, null);
		request.addParam("order_id", order_id);
		request.addParam("store_id", store_id);
		request.addParam("member_id", member_id);
		request.addParam("refresh", refresh);
		request.start();
	}
	
	/**
	 * Builds its url like checkPayState, joining member id and store id.
	 */
	public void getStore(String storeid){
		try {
			String url = memberId + storeid + "act=store&op=get_store";
			MemberHttpRequest request = new MemberHttpRequest("act=store&op=get_store", this,
					null, getData(), false, url);
			request.addParam("storeid", storeid);
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void changeCommonMoney(String type,String num,String change_store_id,String order_sn){
		MemberHttpRequest request = new MemberHttpRequest("act=CommonOrder&op=changeMoney", this,
				null, getData(), false, null);
		request.addParam("type", type);
		request.addParam("num", num);
		request.addParam("change_store_id", change_store_id);
		request.addParam("order_sn", order_sn);
		request.start();
	}
	
	/**
	 * getData() is sent as storeId, and the int addressId is turned into a string by
	 * concatenation.
	 */
	public void confirmCommonOrderData(String passGoodsId,String goodsIdArray,int addressId,String latitude,String longitude,String invoice_Id,String is_pickup,String come_source){
		MemberHttpRequest request = new MemberHttpRequest("act=CommonOrder&op=confirmOrderData", this,
				null, getData(), false, null);
		request.addParam("storeId", getData());
		request.addParam("passGoodsId", passGoodsId);
		request.addParam("goodsIdArray", goodsIdArray);
		request.addParam("addressId", ""+addressId);
		request.addParam("latitude", latitude);
		request.addParam("longitude", longitude);
		request.addParam("invoice_id", invoice_Id);
		request.addParam("is_pickup", is_pickup);
		request.addParam("come_source", come_source);
		request.start();
	}
	
	/**
	 * The store_id argument is sent as "order_sn" and getData() as the top-level "store_id". Only
	 * the bean at index postision takes shopCouponId; for example, with 3 beans and postision 1,
	 * beans 0 and 2 keep their own selectedCouponId. A postision outside the list leaves every
	 * bean's own coupon.
	 */
	public void changeCommonCoupons(String store_id,String platform_coupons_id,List<OrderBean> selectOrderBeans,int postision,String shopCouponId){
		MemberHttpRequest request = new MemberHttpRequest("act=CommonOrder&op=changeCoupons", this,
				null, getData(), false, null);
		
		JSONObject changeData = new JSONObject();
		try {
			changeData.put("store_id", ""+getData());
			changeData.put("order_sn", store_id);
			changeData.put("platform_coupons_id", platform_coupons_id);
			
			JSONArray changeArray = new JSONArray();
			for(int i=0;i<selectOrderBeans.size();i++){
				JSONObject orderItem = new JSONObject();
				OrderBean orderBean = selectOrderBeans.get(i);
				if(i==postision){
					orderItem.put("store_id", orderBean.getShopId());
					orderItem.put("coupons_id", shopCouponId);
				}else{
					orderItem.put("store_id", orderBean.getShopId());
					orderItem.put("coupons_id", orderBean.selectedCouponId);
				}
				
				changeArray.put(orderItem);
			}
			changeData.put("change_array", changeArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request.addParam("changeData", changeData.toString());
		request.start();
	}
	/**
	 * Sends invoice_id, unlike saveInvoiceWithoutId, which uses the same operation.
	 */
	public void saveInvoice(InvoiceBean invoiceBean){
		MemberHttpRequest request = new MemberHttpRequest("act=Invoice&op=saveInvoiceInfo", this,
				null, getData(), false, null);
		request.addParam("invoice_id", invoiceBean.invoiceId);
		request.addParam("invoice_type", invoiceBean.invoiceType);
		request.addParam("invoice_title", invoiceBean.invoiceTitle);
		request.addParam("invoice_code", invoiceBean.invoiceCode);
		request.start();
	}
	public void getInvoiceList(){
		MemberHttpRequest request = new MemberHttpRequest("act=Invoice&op=getInvoiceList", this,
				null, getData(), false, null);
		request.start();
	}
	public void deleteInvoice(String invoiceId){
		MemberHttpRequest request = new MemberHttpRequest("act=Invoice&op=delInvoice", this,
				null, getData(), false, null);
		request.addParam("invoice_id", invoiceId);
		request.start();
	}
	
	/**
	 * code is sent as "store_discount" and shopDiscount as "store_reduce_money".
	 */
	public void confirmCashOrderData(String cashOrderSn,String code, String shopDiscount){
		MemberHttpRequest request = new MemberHttpRequest("act=CashOrder&op=confirmOrderData", this,
				null, getData(), false, null);
		request.addParam("storeId", getData());
		request.addParam("order_sn", cashOrderSn);
		request.addParam("store_discount", code);
		request.addParam("store_reduce_money", shopDiscount);
		request.start();
	}
	/**
	 * Builds one orderData JSON and sends it as a single "orderData" parameter. Buyer id comes
	 * from CashPreferences, and store id and member discount come from AccountManager2.
	 */
	public void createCashOrder(String platform_balance,String platform_coupons_id,String platform_coupons_money,String platform_credits_num,String platform_credits_exmoney,
			String thirdpart_money,String total_price,String order_sn,
			String number,String couponsId,String couponPrice,String orderTotalPrice,String credits_num,String credits_exmoney,
			String store_discount,String store_discount_amount,String store_reduce_money,String cash_charge_account,String bank_charge_account,String ali_charge_account,String wx_charge_account,
			String freeOrder,String onFreeReason,int cashOrderNumber){
		MemberHttpRequest request = new MemberHttpRequest("act=CashOrder&op=createOrder", this,
				null, getData(), false, null);
		JSONObject orderData = new JSONObject();
		try {
			orderData.put("buyer_id", CashPreferences.getInstance().getUserId());
			orderData.put("platform_balance", platform_balance);
			orderData.put("platform_coupons_id", platform_coupons_id);
			// use_platform_coupons is derived here rather than passed in: "0" for a null or empty
			// coupon id, else "1".
			if(StringUtils2.isEmptyOrNull(platform_coupons_id)){
				orderData.put("use_platform_coupons", "0");
			}else{
				orderData.put("use_platform_coupons", "1");
			}
			orderData.put("platform_coupons_money", platform_coupons_money);
			orderData.put("platform_credits_num", platform_credits_num);
			orderData.put("platform_credits_exmoney", platform_credits_exmoney);
			orderData.put("thirdpart_money", thirdpart_money);
			orderData.put("total_price", total_price);
			orderData.put("merge_store_id", AccountManager2.getInstance().getStoreIdString());
			orderData.put("order_sn", order_sn);
			
			// mergeorder_content always holds one entry, for the current store from
			// AccountManager2.
			JSONArray orderArray = new JSONArray();
			JSONObject order = new JSONObject();
			order.put("storeid", AccountManager2.getInstance().getStoreIdString());
			order.put("balance", number);
			// A non-empty couponsId sets gou_type "1" and adds the coupon id and amount; otherwise
			// only gou_type "0" is sent.
			if (!StringUtils2.isEmptyOrNull(couponsId)) {
				order.put("gou_type", "1");
				order.put("coupons_id", couponsId);
				order.put("coupons_exmoney", couponPrice);
			} else {
				order.put("gou_type", "0");
			}
			order.put("totalprice", orderTotalPrice);
			order.put("get_to_store", "0");//获取送到门店的时间
			order.put("credits_num", credits_num);
			order.put("credits_exmoney", credits_exmoney);
			orderArray.put(order);
			orderData.put("mergeorder_content", orderArray);
			
			orderData.put("store_discount", store_discount);
			orderData.put("store_discount_amount", store_discount_amount);
			orderData.put("member_discount", AccountManager2.getInstance().getDiscount());
			orderData.put("store_reduce_money", store_reduce_money);
			orderData.put("cash_charge_account", cash_charge_account);//线下现金支付金额
			orderData.put("bank_charge_account", bank_charge_account);//线下刷卡支付金额
			orderData.put("ali_charge_account", ali_charge_account);//线下支付宝支付金额
			orderData.put("wx_charge_account", wx_charge_account);//线下微信金额
			orderData.put("free_order", freeOrder);//是否为免单
			orderData.put("free_order_reason", onFreeReason);//免单理由
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request.addParam("orderData", orderData.toString());
		request.start();
	}
	
	/**
	 * Sends a single change entry for the getData() store with couponsid; the bean list and
	 * position are not read.
	 */
	public void changeCashCoupons(String cashOrderNumber,String platform_coupons_id,List<OrderBean> selectOrderBeans,int postision,String couponsid){
		MemberHttpRequest request = new MemberHttpRequest("act=CashOrder&op=changeCoupons", this,
				null, getData(), false, null);
		
		JSONObject changeData = new JSONObject();
		try {
			changeData.put("store_id", ""+getData());
			changeData.put("order_sn", cashOrderNumber);
			changeData.put("platform_coupons_id", platform_coupons_id);
			
			JSONArray changeArray = new JSONArray();
			JSONObject orderItem = new JSONObject();
			orderItem.put("store_id", getData());
			orderItem.put("coupons_id", couponsid);
			changeArray.put(orderItem);
			changeData.put("change_array", changeArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request.addParam("changeData", changeData.toString());
		request.start();
	}
	
	public void changeCashMoney(String type,String num,String change_store_id,String order_sn){
		MemberHttpRequest request = new MemberHttpRequest("act=CashOrder&op=changeMoney", this,
				null, getData(), false, null);
		request.addParam("type", type);
		request.addParam("num", num);
		request.addParam("change_store_id", change_store_id);
		request.addParam("order_sn", order_sn);
		request.start();
	}
	
	/**
	 * Builds one orderData JSON with a mergeorder_content entry per OrderBean. isAbroad must not
	 * be null, because the equalsIgnoreCase call would throw a NullPointerException that the
	 * JSONException catch does not handle.
	 */
	public void createMergedOrder(List<OrderBean> orderBeans,String buyer_id,String platform_balance,String use_platform_coupons,String platform_coupons_id,
			String platform_coupons_money,String platform_credits_num,String platform_credits_exmoney,
			String thirdpart_money,String total_price,String pay_type,String merge_store_id,String order_sn,
			String id_card,String true_name,String latitude,String longitude,String is_pickup,String address_id,
			String isAbroad,String order_membername,String order_membertel,String invoice_id){
		MemberHttpRequest request = new MemberHttpRequest("act=CommonOrder&op=createOrder", this,
				null, getData(), false, null);
		JSONObject orderData = new JSONObject();
		try {
			orderData.put("buyer_id", buyer_id);
			orderData.put("platform_balance", platform_balance);
			orderData.put("use_platform_coupons", use_platform_coupons);
			orderData.put("platform_coupons_id", platform_coupons_id);
			orderData.put("platform_coupons_money", platform_coupons_money);
			orderData.put("platform_credits_num", platform_credits_num);
			orderData.put("platform_credits_exmoney", platform_credits_exmoney);
			orderData.put("thirdpart_money", thirdpart_money);
			orderData.put("total_price", total_price);
			orderData.put("pay_type", pay_type);
			orderData.put("merge_store_id", merge_store_id);
			orderData.put("order_sn", order_sn);
			orderData.put("latitude", latitude); //纬度
			orderData.put("longitude", longitude);//经度
			orderData.put("is_pickup", is_pickup);//是否上门取货 0:否;1:是
			orderData.put("address_id", address_id);//收货地址id
			orderData.put("isAbroad", isAbroad); //是否需要实名认证
			
			// Identity card and real name are added only when isAbroad is "1" in any letter case.
			if(isAbroad.equalsIgnoreCase("1")){
				orderData.put("idcard", id_card); //获取用户身份证
				orderData.put("truename", true_name); //获取用户真实姓名
			}
			
			orderData.put("order_membername", order_membername); //收货人姓名
			orderData.put("order_membertel", order_membertel);//收货人电话
			orderData.put("invoice_id",invoice_id);
			
			JSONArray orderArray = new JSONArray();
			// Each entry maps OrderBean members to keys as they stand: unit to balance, status to
			// mj_price, payType to totalprice, note to postage, tax to credits_num and discount to
			// credits_exmoney. Changing OrderBean means keeping this mapping.
			for(int i=0;i<orderBeans.size();i++){
				OrderBean orderBean = orderBeans.get(i);
				JSONObject order = new JSONObject();
				order.put("storeid", orderBean.getShopId());
				order.put("balance", orderBean.unit);
				if (!StringUtils2.isEmptyOrNull(orderBean.selectedCouponId)) {
					order.put("gou_type", "1");
					order.put("coupons_id", orderBean.selectedCouponId);
					order.put("coupons_exmoney", orderBean.selectedCouponExmoney);
				} else {
					order.put("gou_type", "0");
				}
				order.put("order_msg", orderBean.getDeliveryTime());
				order.put("mj_price", orderBean.status);
				order.put("totalprice", orderBean.payType);
				// is_pickup is only read when a selected pickup point exists; otherwise get_to_store is
				// "0".
				if (null != orderBean.getSelectedPickupPoint()&&is_pickup.equalsIgnoreCase("1")){
					order.put("pickup_id", orderBean.getSelectedPickupPoint().pickId);
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getString(AppResources.DateFormatKeys.yyyy_mm_dd_hh_mm));
					try {
						// get_to_store is a Unix time in seconds. Sync count 0 means now plus 1800
						// and count 1 means now plus 3600; for example, now 1,000,000 gives
						// "1001800". Count 2 parses the pickup notice with the resource date
						// pattern, and any other count adds no get_to_store key.
						if (orderBean.getSyncCount()==0) {
							order.put("get_to_store", ""+((System.currentTimeMillis()/1000)+1800));
						} else if(orderBean.getSyncCount()==1){
							order.put("get_to_store", ""+((System.currentTimeMillis()/1000)+3600));
						}else if(orderBean.getSyncCount()==2) {
							order.put("get_to_store", ""+ simpleDateFormat.parse(orderBean.getPickupNotice()).getTime()/1000);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}else{
					order.put("get_to_store", "0");
				}
				order.put("postage", orderBean.note);
				order.put("credits_num", orderBean.tax);
				order.put("credits_exmoney", orderBean.discount);
				orderArray.put(order);
			}
			orderData.put("mergeorder_content", orderArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request.addParam("orderData", orderData.toString());
		request.start();
	}

	/**
	 * Omits invoice_id, so the same saveInvoiceInfo operation receives only type, title and code.
	 */
	public void saveInvoiceWithoutId(InvoiceBean invoiceBean){
		MemberHttpRequest request = new MemberHttpRequest("act=Invoice&op=saveInvoiceInfo", this,
				null, getData(), false, null);
		request.addParam("invoice_type", invoiceBean.invoiceType);
		request.addParam("invoice_title", invoiceBean.invoiceTitle);
		request.addParam("invoice_code", invoiceBean.invoiceCode);
		request.start();
	}

	/**
	 * The url is the member id followed by the operation, as in createPlainOrder; every argument
	 * is forwarded unchanged as a form parameter.
	 */
	public void createFacePay(String storeid,String buyer_id,String allmoney,String paymoney,String pay_type,String usecoupons,String couponInfo,String usediscount,String ps){
		try {
			String url = memberId + "act=facepay&op=addfacepay";
			MemberHttpRequest request = new MemberHttpRequest("act=facepay&op=addfacepay", this,
					null, getData(), false, url);
			request.addParam("storeid", storeid);
			request.addParam("buyer_id", buyer_id);
			request.addParam("paymoney", paymoney);
			request.addParam("allmoney", allmoney);
			request.addParam("pay_type", pay_type);
			request.addParam("usecoupons", usecoupons);
			request.addParam("coupons_info", couponInfo);
			request.addParam("usediscount",usediscount);
			request.addParam("ps",ps);
			request.start();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
