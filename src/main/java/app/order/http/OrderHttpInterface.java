/*
 * Sends the store's order, invoice, coupon and payment requests to the server and applies the
 * replies to the local database. Each public method builds a StoreApiRequest with an action
 * string, with this object as its callback, and starts it. onResult then picks a branch by that
 * action string and hands the returned "datas" object to a private helper that updates OrderDao2,
 * CreditsDao or a preference. Order sync runs as a chain: syncOrders, then onResult, then
 * saveSyncedOrders, then the version is saved, and syncOrders runs again while the server reports
 * more pages. Every instance records the DbManager generation when it is built, and stops handling
 * replies once that generation has moved past it.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.AppResources;
import app.bean.CreditRecord;
import app.bean.InvoiceBean;
import app.bean.Order;
import app.bean.OrderBean;
import app.bean.PrintJob;
import app.store.dao.CreditsDao;
import app.store.dao.OrderDao2;
import app.store.dao.VersionDao;
import app.store.db.DbManager;
import app.session.OrderSync;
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
 * Works both as the task that reports to the Handler given at construction and as the
 * ResultCallback passed to every request it creates, so each reply comes back to onResult on the
 * same instance.
 */
public class OrderHttpInterface extends HandlerTask implements ResultCallback {
	public static final String LOG_TAG = "OrderHttpInterface";
	/**
	 * Read from UserSession once, when the object is created. Several request builders put it in
	 * front of their url string, so a store change in the session later does not reach an instance
	 * that already exists.
	 */
	public int storeId = UserSession.getInstance().getStoreId();
	/**
	 * The DbManager generation in effect when this task was built. onResult and syncOrders both
	 * compare it with the current generation and do nothing once the current one is larger.
	 */
	private int generation;
	public OrderHttpInterface(Context context, Handler handler, int what, String data) {
		super(context, handler, what, data);
		generation = DbManager.getGeneration();
	}
	
	@Override
	public void onResult(String actionName, Object params, ApiResult result) {
		// Returns before sendResult, so a reply that belongs to an older database generation sends
		// no message to the Handler and sends no sync broadcast.
		if(DbManager.getGeneration() > generation){
			return;
		}
		// Nothing is ever added to this Bundle, so sendResult always gets an empty Bundle together
		// with the raw result.
		Bundle data = new Bundle();
		// Becomes true only when the reply succeeded and its branch finished without an exception.
		// A JSONException inside a branch leaves it false, so a syncdata reply that failed to
		// parse still triggers the broadcast further down.
		boolean operate = false;
		try {
			if (result.isSuccess()) {
				JSONObject resultJson = result.getJson();
				// Each branch matches the action string that the matching request method gave to
				// StoreApiRequest. Actions with no branch here, such as addorder, get_store or
				// CancelNoPay, go straight to operate = true and change nothing locally.
				if ("act=order&op=syncdata" == actionName) {
					JSONObject datas = resultJson.getJSONObject("datas");
					String version = resultJson.getString("version");
					boolean hasMore = resultJson.getBoolean("hasmore");
					// The version is saved under "xxorder" only after the page has been written,
					// so a failed write leaves the old version in place and the next sync fetches
					// the same page again. For example, with pages v1 to v2 (hasmore true) and v2
					// to v3 (hasmore false), the chain stores v2, asks again with v2, stores v3
					// and stops.
					if(saveSyncedOrders(datas, hasMore)){
						VersionDao.getInstance().saveVersion(getData(), "xxorder", resultJson.getString("version"));
						if(hasMore){ 
							syncOrders(version);
						}
					}else{
						// The stored version is not advanced here, and the broadcast tells
						// listeners that this sync run has ended even though the write failed.
						Log.v(LOG_TAG, "插入数据库失败");
						OrderSync.getInstance().sendDownOrderBroadcast();
					}
				} else if ("act=order&op=confirm" == actionName) {
					JSONObject datas = resultJson.getJSONObject("datas");
					if(!confirmLocalOrder(datas)){
						Log.v(LOG_TAG, "操作本地数据库失败");
					}
				} else if ("act=order&op=deliverynew" == actionName) {
					JSONObject datas = resultJson.getJSONObject("datas");
					if(!deliverLocalOrder(datas)){
						Log.v(LOG_TAG, "操作本地数据库失败");
					}
				} else if ("act=order&op=close" == actionName) {
					JSONObject datas = resultJson.getJSONObject("datas");
					if(!closeLocalOrder(datas)){
						Log.v(LOG_TAG, "操作本地数据库失败");
					}
				} else if ("act=order&op=delete" == actionName) {
					JSONObject datas = resultJson.getJSONObject("datas");
					if(!deleteLocalItems(datas)){
						Log.v(LOG_TAG, "操作本地数据库失败");
					}
				} else if ("act=order&op=exchangeOrderPayTypeState" == actionName) {
					JSONObject datas = resultJson.getJSONObject("datas");
					// handlePayState catches its own JSONException and returns true for any input,
					// so this branch has no failure log.
					handlePayState(datas);
				} else if ("act=order&op=tuikuan" == actionName) {
					JSONObject datas = resultJson.getJSONObject("datas");
					// checkResult returns true for any input, so a refund reply makes no change to
					// the local database.
					if(!checkResult(datas)){
						Log.v(LOG_TAG, "操作本地数据库失败");
					}
				} else if ("act=order&op=receive" == actionName) {
					JSONObject datas = resultJson.getJSONObject("datas");
					if(!receiveLocalOrder(datas)){
						Log.v(LOG_TAG, "操作本地数据库失败");
					}
				}
				operate = true;
			} else if ("act=order&op=syncdata" == actionName
					&& FeatureFlags.checkRateLimit("HTTP_METHOD_SYNCDATA_ORDER")) {
				syncOrders(VersionDao.getInstance().findVersion(getData(), "xxorder"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after a failed reply or an exception. For syncdata the broadcast is sent even when
		// a retry was just started above.
		if(!operate){
			if("act=order&op=syncdata" == actionName){
				OrderSync.getInstance().sendDownOrderBroadcast();
			}
		}
		// Reached for every reply that passed the generation check, whether it succeeded or not,
		// so the Handler learns how each request ended.
		sendResult(data, result);
	}
	/*常规订单创建*/
	public void addNewOrder (String jsonstring) {
		try{
			System.out.println("新order创建"+jsonstring);
			// The url argument is the storeId followed by the action string. Requests built with
			// null in this position pass no such string.
			String url = storeId + "act=neworder&op=addorder";
			StoreApiRequest request = new StoreApiRequest("act=neworder&op=addorder", this, null, getData(),false,url);
			request.addParam("content", jsonstring);
			request.start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void getPickupCode(String orderId,String pickupCode,String memberId,String refresh){
		StoreApiRequest request = new StoreApiRequest("act=CommonOrder&op=getPickupCode", this, null, getData(),false,null);
		request.addParam("order_id", orderId);
		request.addParam("store_id", pickupCode);
		request.addParam("member_id", memberId);
		request.addParam("refresh", refresh);
		request.start();
	}
	/**
	 * The reply is handled by receiveLocalOrder, which also records credits.
	 */
	public void receiveOrder(int orderId){
		StoreApiRequest request = new StoreApiRequest("act=order&op=receive", this, null, getData(),false,null);
		request.addParam("orderId", String.valueOf(orderId));
		request.start();
	}
	public void getStore(String storeid) {
		try {
			// Here the url argument joins the session storeId and the storeid argument in front of
			// the action.
			String url = storeId + storeid + "act=store&op=get_store";
			StoreApiRequest request = new StoreApiRequest("act=store&op=get_store", this, null, getData(), false,	url);
			request.addParam("storeid", storeid);
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void getOrderExtra(String order_id){
		StoreApiRequest request = new StoreApiRequest("act=CommonOrder&op=getOrderExtra", this, null, getData(),false,null);
		request.addParam("order_id", order_id);
		request.start();
	}
	/*订单同步*/
	public void syncOrders(String version) {
		try {
			// This check stops a sync chain started by an older generation at the point where it
			// would ask for the next page.
			if(DbManager.getGeneration() > generation){
				return;
			}
			String url = storeId + "act=order&op=syncdata";
			StoreApiRequest request = new StoreApiRequest("act=order&op=syncdata", this, null, getData(),false,url);
			// String.valueOf turns a null version into the text "null", and that text is what gets
			// sent.
			request.addParam("version", String.valueOf(version));
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Marks the order with state 2 and stores the server's ordertime. A missing key throws
	 * JSONException, which onResult catches, so the order is left unchanged.
	 */
	private boolean deliverLocalOrder(JSONObject datas) throws JSONException {
		int delivery_time=datas.getInt("ordertime");
		int order_id=datas.getInt("order_id");
		OrderDao2.getInstance().updateOrderState(getData(), order_id, delivery_time, 2);
		return true; 
	}
	public void deleteOrder(String orderId) {
		StoreApiRequest request = new StoreApiRequest("act=order&op=delete", this, null, getData(),false,null);
		request.addParam("orderId", orderId);
		request.start();
	}
	private boolean deleteLocalItems(JSONObject datas) throws JSONException{
		// citems comes as a single comma-separated string. For example, "12,15" gives ["12","15"],
		// while an empty string gives one empty element.
		String[] citems = datas.getString("citems").split(",");
		OrderDao2.getInstance().deleteOrders(getData(), citems);
		return true;
	}
	/*优惠券更换*/
	public void changeCoupons(String platform_coupons_money, String platform_coupons_id,List<OrderBean> orderBeans,int position,String coupons_id){
		// Builds a change_array with one entry per bean, in list order. If a JSONException is
		// thrown, the catch only prints it, and whatever was already put is still sent.
		StoreApiRequest request = new StoreApiRequest("act=CommonOrder&op=changeCoupons", this, null, getData(),false,null);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("store_id", "" + getData());
			jsonObject.put("order_sn", platform_coupons_money);
			jsonObject.put("platform_coupons_id", platform_coupons_id);
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < orderBeans.size(); i++) {
				JSONObject jo = new JSONObject();
				OrderBean bean = orderBeans.get(i);
				// Only the bean at position takes the new coupon. Every other store keeps its
				// current coupon id (selectedCouponId).
				if(i==position){
					jo.put("store_id",bean.getShopId());
					jo.put("coupons_id",coupons_id);
				}else {
					jo.put("store_id", bean.getShopId());
					jo.put("coupons_id", bean.selectedCouponId);
				}
				jsonArray.put(jo);
			}
			jsonObject.put("change_array", jsonArray);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		request.addParam("changeData", jsonObject.toString());
		request.start();
	}
	public void confirmDelivery(int orderId) {
		StoreApiRequest request = new StoreApiRequest("act=order&op=deliverynew", this, null, getData(),false,null);
		request.addParam("orderId", String.valueOf(orderId));
		request.start();
	}
	public void getInvoiceList() {
		StoreApiRequest request = new StoreApiRequest("act=Invoice&op=getInvoiceList", this, null, getData(),false,null);
		request.start();
	}
	/*待确认——待配送*/
	private boolean confirmLocalOrder(JSONObject datas) throws JSONException {
		int order_id=datas.getInt("order_id");
		int delivery_time=datas.getInt("ordertime");
		OrderDao2.getInstance().updateOrderState(getData(), order_id, delivery_time, 1);
		return true;
	}
	/**
	 * The order state is written first and the credit record second. A missing credits_data key
	 * throws only after the order has already moved to state 2, so no credit row is inserted for
	 * it.
	 */
	private boolean receiveLocalOrder(JSONObject datas) throws JSONException{
		int delivery_time=datas.getInt("ordertime");
		int order_id=datas.getInt("order_id");
		OrderDao2.getInstance().updateOrderState(getData(), order_id, delivery_time, 2);
		CreditsDao creditsDao = CreditsDao.getInstance();
		List<CreditRecord> list=new ArrayList<CreditRecord>();
		JSONObject csdatas=datas.getJSONObject("credits_data");
		CreditRecord creditRecord=new CreditRecord(csdatas);
		list.add(creditRecord);
		creditsDao.insertCredits(getData(), list);
		return true;
	}

	public void deleteInvoice(String invoice_id) {
		StoreApiRequest request = new StoreApiRequest("act=Invoice&op=delInvoice", this, null, getData(),false,null);
		request.addParam("invoice_id", invoice_id);
		request.start();
	}

	/**
	 * Closes the order with state 5, storing the server's close_reason, ordertime and pay_isfinish
	 * in one DAO call.
	 */
	private boolean closeLocalOrder(JSONObject datas) throws JSONException {
		int order_id=datas.getInt("order_id");
		int ordertime=datas.getInt("ordertime");
		OrderDao2 orderDao = OrderDao2.getInstance();
		orderDao.updateCloseOrder(getData(), order_id, datas.getString("close_reason"), ordertime, 5,datas.getInt("pay_isfinish"));
		return true;
	}
	/*改价*/
	public void changeMoney(String type,String num,String change_store_id,String order_sn) {
		StoreApiRequest request = new StoreApiRequest("act=CommonOrder&op=changeMoney", this, null, getData(),false,null);
		request.addParam("type", type);
		request.addParam("num",num);
		request.addParam("change_store_id", change_store_id);
		request.addParam("order_sn",order_sn);
		request.start();
	}
	public void confirmOrder(int orderId) {
		StoreApiRequest request = new StoreApiRequest("act=order&op=confirm", this, null, getData(),false,null);
		request.addParam("orderId", String.valueOf(orderId));
		request.start();
	}

	public void exchangePayState(int orderId,String pay_id){
		StoreApiRequest request = new StoreApiRequest("act=order&op=exchangeOrderPayState", this, null, getData(),false,null);
		request.addParam("orderId", String.valueOf(orderId));
		request.addParam("pay_id", pay_id);
		request.start();
	}
	public void addOrder(String jsonstring) {
		try{
			System.out.println("order创建"+jsonstring);
			String url = storeId + "act=order&op=addorder";
			StoreApiRequest request = new StoreApiRequest("act=order&op=addorder", this, null, getData(),false,url);
			request.addParam("content", jsonstring);
			request.start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void saveInvoice(InvoiceBean invoiceBean) {
		StoreApiRequest request = new StoreApiRequest("act=Invoice&op=saveInvoiceInfo", this, null, getData(),false,null);
		request.addParam("invoice_id", invoiceBean.invoiceId);
		request.addParam("invoice_type", invoiceBean.invoiceType);
		request.addParam("invoice_title", invoiceBean.invoiceTitle);
		request.addParam("invoice_code", invoiceBean.invoiceCode);
		request.start();
	}
	/*确认订单*/
	public void confirmOrderData(String v, String goods_info,int address_id, String latitude, String longitude, String invoice_id,String is_pickup,String come_source,String extend_json) {
		// The address id is turned into a string by concatenation. agent_member_id is added only
		// when the account's last search key is non-empty.
		StoreApiRequest request = new StoreApiRequest("act=CommonOrder&op=confirmOrderData", this, null, getData(),false,null);
		request.addParam("storeId", getData());
		request.addParam("passGoodsId", v);
		request.addParam("goodsIdArray", goods_info);
		request.addParam("addressId", "" + address_id);
		request.addParam("latitude", latitude);
		request.addParam("longitude", longitude);
		request.addParam("invoice_id", invoice_id);
		request.addParam("is_pickup", is_pickup);
		request.addParam("come_source", come_source);
		request.addParam("goodsPackageId",extend_json);
		String chooseMember = AccountManager2.getInstance().getLastSearchKey();
		if (!TextUtils.isEmpty(chooseMember)) request.addParam("agent_member_id", chooseMember);
		request.start();
	}

	/*创建代客下单*/
	public void createMergeOrder(List<OrderBean> beanList,String buyer_id, String platform_balance, String use_platform_coupons, String platform_coupons_id,
								 String platform_coupons_money, String platform_credits_num, String platform_credits_exmoney,
								 String thirdpart_money, String total_price, String pay_type, String merge_store_id,
								 String order_sn, String idcard,String truename,String latitude ,String longitude,final String is_pickup,String address_id,
								 String isAbroad,String orderMembername,String orderMembertel,
								 String invoiceId) {
		// Builds one orderData JSON object: platform-wide payment fields at the top level, plus
		// one mergeorder_content entry per store bean.
		StoreApiRequest request = new StoreApiRequest("act=CommonOrder&op=createOrder", this, null, getData(),false,null);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("buyer_id", buyer_id);
			jsonObject.put("platform_balance", platform_balance);
			jsonObject.put("use_platform_coupons", use_platform_coupons);
			jsonObject.put("platform_coupons_id", platform_coupons_id);
			jsonObject.put("platform_coupons_money", platform_coupons_money);
			jsonObject.put("platform_credits_num", platform_credits_num);
			jsonObject.put("platform_credits_exmoney", platform_credits_exmoney);
			jsonObject.put("thirdpart_money", thirdpart_money);
			jsonObject.put("total_price", total_price);
			jsonObject.put("pay_type", pay_type);
			jsonObject.put("merge_store_id", merge_store_id);
			jsonObject.put("order_sn", order_sn);
			jsonObject.put("latitude", latitude);
			jsonObject.put("longitude", longitude);
			jsonObject.put("is_pickup", is_pickup);
			jsonObject.put("address_id",address_id);
			jsonObject.put("isAbroad",isAbroad);
			// The identity fields are included only when isAbroad equals "1", ignoring case.
			if (isAbroad.equalsIgnoreCase("1")) {
				jsonObject.put("idcard", idcard);
				jsonObject.put("truename", truename);
			}
			jsonObject.put("order_membername", orderMembername);
			jsonObject.put("order_membertel", orderMembertel);
			jsonObject.put("invoice_id",invoiceId);

			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < beanList.size(); i++) {
				OrderBean bean = beanList.get(i);
				JSONObject jo = new JSONObject();
				jo.put("storeid", bean.getShopId());
				jo.put("balance", bean.unit);
				// When a coupon is selected, gou_type is "1" and the coupon id and exmoney go with
				// it. Otherwise only gou_type "0" is sent.
				if (!StringUtils2.isEmptyOrNull(bean.selectedCouponId)) {
					jo.put("gou_type", "1");
					jo.put("coupons_id", bean.selectedCouponId);
					jo.put("coupons_exmoney", bean.selectedCouponExmoney);
				} else {
					jo.put("gou_type", "0");
				}
				jo.put("order_msg", bean.getDeliveryTime());
				jo.put("mj_price", bean.status);
				jo.put("totalprice", bean.payType);
				// is_pickup is read only when a selected pickup point exists, so only then must it be
				// non-null. Without a selected pickup point, get_to_store is "0".
				if(bean.getSelectedPickupPoint()!=null &&  is_pickup.equalsIgnoreCase("1")) {
					jo.put("pickup_id", bean.getSelectedPickupPoint().pickId);
					// The date pattern comes from an app string resource and is used only to parse
					// the pickup notice when the sync count is 2.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getString(AppResources.DateFormatKeys.yyyy_mm_dd_hh_mm));
					try {
						// get_to_store is given in epoch seconds. A sync count of 0 means now plus
						// 1800 s, and 1 means now plus 3600 s, so at now = 1,000,000 s it sends
						// "1001800" or "1003600". A count of 2 uses the parsed pickup notice. Any
						// other count, or a notice that fails to parse, leaves get_to_store out.
						if (bean.getSyncCount() == 0) {
							jo.put("get_to_store", "" + ((System.currentTimeMillis() / 1000) + 30 * 60));
						} else if (bean.getSyncCount() == 1) {
							jo.put("get_to_store", "" + ((System.currentTimeMillis() / 1000) + 60 * 60));
						} else if (bean.getSyncCount() == 2) {
							jo.put("get_to_store", "" + (simpleDateFormat.parse(bean.getPickupNotice()).getTime() / 1000));
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}else{
					jo.put("get_to_store", "0");
				}
				jo.put("postage",bean.note);
				jo.put("credits_num",bean.tax);
				jo.put("credits_exmoney",bean.discount);
				jo.put("reduce_price",bean.contactName);
				jsonArray.put(jo);
			}
			jsonObject.put("mergeorder_content", jsonArray);
			// agent_member_id is added only when the account's last search key is non-empty, the
			// same rule confirmOrderData applies.
			String agentMemberId =AccountManager2.getInstance().getLastSearchKey();
			if(!TextUtils.isEmpty(agentMemberId)) jsonObject.put("agent_member_id", agentMemberId);
		} catch(JSONException e) {
			e.printStackTrace();
		}
		// The request is sent even after a JSONException, carrying the fields put before the
		// exception.
		request.addParam("orderData", jsonObject.toString());
		request.start();
	}
	/**
	 * Ignores its argument and returns true for any input.
	 */
	public Boolean checkResult(JSONObject datas) {
		return true;
	}
	/*创建自收银下单*/
	public void createCashOrder(String platform_balance, String platform_coupons_id, String platform_coupons_money, String platform_credits_num, String platform_credits_exmoney,
			String thirdpart_money, String total_price, String order_sn,
			// 普通订单参数
			String balance, String coupons_id, String coupons_exmoney, String totalprice, String credits_num,
			String credits_exmoney, String cash_discount, String cash_discount_exmoney,String store_reduce_money,
			String cash_charge_account, String bank_charge_account, String ali_charge_account, String wx_charge_account,String free_order,String free_order_reason,double odd_change,int paySource,
			PrintJob underJobItem,String order_msg,String disparity_price_money) {
		// Builds a cash-register order with a single mergeorder_content entry, keyed by the
		// account's store id. buyer_id comes from CashPreferences, and operator and cashier id
		// come from the session and the device.
		StoreApiRequest request = new StoreApiRequest("act=CashOrder&op=createOrder", this, null, getData(),false,null);
		int pend_num_id = 0;
		String pend_name = "";
		// The pend number and name are copied only for a positive printId. Otherwise 0 and ""
		// are sent.
		if(underJobItem!=null && underJobItem.printId > 0){
			pend_num_id = underJobItem.printId;
			pend_name = underJobItem.name;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("pend_num_id", pend_num_id);
			jsonObject.put("pend_name", pend_name);
			jsonObject.put("order_msg", order_msg);
			jsonObject.put("buyer_id", CashPreferences.getInstance().getUserId());
			jsonObject.put("platform_balance", platform_balance);
			jsonObject.put("platform_coupons_id", platform_coupons_id);
			// use_platform_coupons is derived here, not passed in: "1" when a platform coupon id
			// is present, "0" when it is empty or null.
			if (StringUtils2.isEmptyOrNull(platform_coupons_id)) {
				jsonObject.put("use_platform_coupons", "0");
			} else {
				jsonObject.put("use_platform_coupons", "1");
			}
			jsonObject.put("platform_coupons_money", platform_coupons_money);
			jsonObject.put("platform_credits_num", platform_credits_num);
			jsonObject.put("platform_credits_exmoney", platform_credits_exmoney);
			jsonObject.put("thirdpart_money", thirdpart_money);
			jsonObject.put("total_price", total_price);
			jsonObject.put("merge_store_id", AccountManager2.getInstance().getStoreIdString());
			jsonObject.put("order_sn", order_sn);
			// A free order always reports zero change. For example, free_order "1" with odd_change
			// 2.5 sends 0.0, and any other value sends odd_change as given.
			jsonObject.put("odd_change",free_order.equals("1")?Double.valueOf(0):odd_change);
			JSONArray jsonArray = new JSONArray();
			JSONObject jo = new JSONObject();
			jo.put("storeid", AccountManager2.getInstance().getStoreIdString());
			jo.put("balance", balance);
			if (!StringUtils2.isEmptyOrNull(coupons_id)) {
				jo.put("gou_type", "1");
				jo.put("coupons_id", coupons_id);
				jo.put("coupons_exmoney", coupons_exmoney);
			} else {
				jo.put("gou_type", "0");
			}
			jo.put("totalprice", totalprice);
			// Cash orders are never pickups, so get_to_store is always "0".
			jo.put("get_to_store", "0");
			jo.put("credits_num",credits_num);
			jo.put("credits_exmoney",credits_exmoney);
			jsonArray.put(jo);
			jsonObject.put("pay_source", paySource);
			jsonObject.put("mergeorder_content", jsonArray);
			jsonObject.put("store_discount", cash_discount);
			jsonObject.put("store_discount_amount", cash_discount_exmoney);
			jsonObject.put("member_discount", AccountManager2.getInstance().getDiscount());
			jsonObject.put("store_reduce_money", store_reduce_money);
			jsonObject.put("disparity_price",disparity_price_money);
			jsonObject.put("cash_charge_account", cash_charge_account);
			jsonObject.put("bank_charge_account", bank_charge_account);
			jsonObject.put("ali_charge_account", ali_charge_account);
			jsonObject.put("wx_charge_account", wx_charge_account);
			jsonObject.put("free_order",free_order);
			jsonObject.put("free_order_reason",free_order_reason);
			jsonObject.put("operationer", UserSession.getInstance().getOperator());
			jsonObject.put("cashier_id",SystemUtil.getCashierId(getContext()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request.addParam("orderData", jsonObject.toString());
		request.start();
	}
	/*自收银更换优惠券*/
	public void changeCashCoupons(String platform_coupons_money, String platform_coupons_id,List<OrderBean> orderBeans,
								 int position,String coupons_id) {
		// Unlike changeCoupons, this sends a single change entry, for the current store only.
		StoreApiRequest request = new StoreApiRequest("act=CashOrder&op=changeCoupons", this, null, getData(),false,null);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("store_id", "" + getData());
			jsonObject.put("order_sn", platform_coupons_money);
			jsonObject.put("platform_coupons_id", platform_coupons_id);
			JSONArray jsonArray = new JSONArray();
			JSONObject jo = new JSONObject();
			jo.put("store_id", getData());
			jo.put("coupons_id",coupons_id);
			jsonArray.put(jo);
			jsonObject.put("change_array", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request.addParam("changeData", jsonObject.toString());
		request.start();
	}
	/*自收银更换价格*/
	public void changeCashMoney(String type,String num,String change_store_id,String order_sn) {
		StoreApiRequest request = new StoreApiRequest("act=CashOrder&op=changeMoney", this, null, getData(),false,null);
		request.addParam("type", type);
		request.addParam("num",num);
		request.addParam("change_store_id", change_store_id);
		request.addParam("order_sn",order_sn);
		request.start();
	}


	/**
	 * The reply is not matched by any branch in onResult, so it only reaches the Handler through
	 * sendResult.
	 */
	public void cancelNoPay(int orderId){
		StoreApiRequest request = new StoreApiRequest("act=order&op=CancelNoPay", this, null, getData(),false,null);
		request.addParam("orderId", String.valueOf(orderId));
		request.start();
	}

	/**
	 * totalprice is sent as String.valueOf(double), so 12.5 becomes "12.5" and 10 becomes "10.0".
	 * channel_id is read from the application's meta-data.
	 */
	public void refundOrder(int orderId,String pay_id,double totalprice){
		StoreApiRequest request = new StoreApiRequest("act=order&op=tuikuan", this, null, getData(),false,null);
		request.addParam("orderId", String.valueOf(orderId));
		request.addParam("pay_id", pay_id);
		request.addParam("totalprice", String.valueOf(totalprice));
		request.addParam("channel_id", SystemUtil.getMetaData(context, "channel_id"));
		request.start();
	}

	/**
	 * The reply to this action is applied by handlePayState. exchangePayState uses a different
	 * action that onResult does not match.
	 */
	public void exchangePayType(int orderId,int payType){
		StoreApiRequest request = new StoreApiRequest("act=order&op=exchangeOrderPayTypeState", this, null, getData(),false,null);
		request.addParam("order_id", String.valueOf(orderId));
		request.addParam("pay_type", String.valueOf(payType));
		request.start();
	}

	/**
	 * For pay type 3 the returned balance is stored as a preference before the order's pay type is
	 * updated. A JSONException on any field skips the later steps but still returns true.
	 */
	public boolean handlePayState(JSONObject datas) {
		try {
			int payType = datas.getInt("pay_type");
			int orderId = datas.getInt("order_id");
			String payName = datas.getString("pay_name");
			if(payType == 3) {
				double balance =datas.getDouble("balance");
				AccountManager2.getInstance().putStringPreference("balance",String.valueOf(balance));
			}
			OrderDao2.getInstance().updateOrderPayType(getData(), orderId, payType,payName);
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	public void closeOrder(int orderId,String close_reason) {
		StoreApiRequest request = new StoreApiRequest("act=order&op=close", this, null, getData(),false,null);
		request.addParam("orderId", String.valueOf(orderId));
		request.addParam("close_reason", close_reason);
		request.start();
	}

	/**
	 * 确认自助点餐订单数据
	 * @param order_sn
	 * @param store_discount
	 * @param store_reduce_money
	 * @param disparity_price_money
	 * @param goods_price_content
	 */
	public void confirmSelfOrderData(String order_sn,String store_discount,String store_reduce_money,String disparity_price_money,Hashtable<String,Double> goods_price_content, String tag) {
		// Uses the constructor form that also takes tag. The response arrives through onResult
		// like any other.
		StoreApiRequest request = new StoreApiRequest("act=CashSelfOrder&op=confirmOrderData", this, null, getData(),false,null, tag);
		request.addParam("storeId", getData());
		request.addParam("order_sn", order_sn);
		request.addParam("store_discount", store_discount);
		request.addParam("store_reduce_money", store_reduce_money);
		request.addParam("disparity_price", disparity_price_money);
		JSONArray jsonArray = new JSONArray();
		// Hashtable gives no fixed iteration order, so the pid/price entries can appear in any
		// order in the array.
		Iterator<Map.Entry<String, Double>> it = goods_price_content.entrySet().iterator();
		while (it.hasNext()) {
			JSONObject jsonObject=new JSONObject();
			Map.Entry<String, Double> entry = it.next();
			try {
				jsonObject.put("pid", entry.getKey());
				jsonObject.put("price",entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jsonObject);
		}
		request.addParam("goods_price_content", jsonArray.toString());
		request.start();
	}

	/**
	 * 检查订单支付状态
	 * @param memberId
	 * @param payId
	 */
	public void checkPayState(String memberId, String payId) {
		try {
			// The url argument puts the session storeId and the memberId argument in front of the
			// action.
			String url = storeId + memberId + "act=order&op=checkOrderPayState";
			StoreApiRequest request = new StoreApiRequest("act=order&op=checkOrderPayState", this, null, getData(), false,url);
			request.addParam("storeid", memberId);
			request.addParam("orderId", payId);
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存没有ID的发票
	 * @param invoiceBean
	 */
	public void saveInvoiceNoId(InvoiceBean invoiceBean){
		// Same action as saveInvoice but without invoice_id.
		StoreApiRequest request = new StoreApiRequest("act=Invoice&op=saveInvoiceInfo", this, null, getData(),false,null);
		request.addParam("invoice_type", invoiceBean.invoiceType);
		request.addParam("invoice_title", invoiceBean.invoiceTitle);
		request.addParam("invoice_code", invoiceBean.invoiceCode);
		request.start();
	}

	/**
	 * 收款码上传
	 * @param storeid
	 * @param buyer_id
	 * @param paymoney
	 * @param allmoney
	 * @param pay_type
	 * @param usecoupons
	 * @param coupons_info
	 * @param usediscount
	 * @param ps
	 */
	public void addFacePay(String storeid, String buyer_id, String paymoney, String allmoney, String pay_type,
						   String usecoupons, String coupons_info, String usediscount, String ps) {
		try {
			// The url argument is the session storeId followed by the action.
			String url = storeId + "act=facepay&op=addfacepay";
			StoreApiRequest request = new StoreApiRequest("act=facepay&op=addfacepay", this, null, getData(), false, url);
			request.addParam("storeid", storeid);
			request.addParam("buyer_id", buyer_id);
			request.addParam("paymoney", paymoney);
			request.addParam("allmoney", allmoney);
			request.addParam("pay_type", pay_type);
			request.addParam("usecoupons", usecoupons);
			request.addParam("coupons_info", coupons_info);
			request.addParam("usediscount", usediscount);
			request.addParam("ps", ps);
			request.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*保存同步订单*/
	private boolean saveSyncedOrders(JSONObject datas, boolean hasMore) throws JSONException{
		Log.e("SQLDEBUG--->", "_syn_order_start" + getData());
		ArrayList<Order> orderList = new ArrayList<Order>();
		OrderDao2 orderDao = OrderDao2.getInstance();
		JSONArray ditems = new JSONArray();
		// Any error in the delete step is swallowed. ditems then keeps its empty default, or the
		// array already read, and the page is still written.
		try {
			ditems = datas.getJSONArray("ditems");
			String[] delItems = new String[ditems.length()];
			for(int i = 0;i < ditems.length(); i++){
				delItems[i] = ditems.getString(i);
			}
			if(delItems.length>0){
				orderDao.deleteOrders(getData(), delItems);
			}
		} catch (Exception e) {

		}
		// Unlike ditems, a missing citems key throws to onResult, which leaves operate false and
		// sends the sync broadcast.
		JSONArray citems = datas.getJSONArray("citems");
		for (int i = 0; i < citems.length(); i++) {
			JSONObject orderJson = citems.getJSONObject(i);
			Order order = new Order(orderJson);
			orderList.add(order);
		}
		Log.e("SQLDEBUG--->", "_syn_order_center" + getData());
		if(orderDao.updateOrders(getData(), orderList)){
			Log.e("SQLDEBUG--->", "_syn_order_end" + getData());
			// The broadcast is sent only on the last page, and only if that page deleted or
			// changed something. For example, hasMore false with 0 ditems and 3 citems broadcasts,
			// while hasMore true never broadcasts here.
			if(!hasMore&&(ditems.length() > 0 || citems.length() > 0)){
				OrderSync.getInstance().sendDownOrderBroadcast();
			}
			return true;
		}else{
			return false;
		}
	}
}
