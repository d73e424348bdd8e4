/*
 * Turns order actions into calls on OrderHttpInterface3, each one built fresh by newRequest from
 * the caller's method name, Handler and callback code. The constructor stores the application
 * context in a static field that every request reads, so an instance must be created before the
 * static newRequest is used. Most methods pass their arguments straight through. submitMergedOrder
 * instead builds a nested JSON payload for a merged cart, working out per-shop totals, coupon
 * deductions and pickup times before sending it, and the BigDecimal helpers do the string
 * arithmetic for those totals.
 */
package com.obnovia.lib.xxcnt.service;

import android.content.Context;
import android.os.Handler;

import app.AppResources;
import app.bean.CouponInfo;
import app.bean.GoodsBean2;
import app.bean.Order;
import app.bean.OrderBean;
import app.bean.PriceItem;
import app.order.http.OrderHttpInterface3;
import app.session.AccountManager2;
import app.store.dao.ShopDao;
import app.store.dao.VersionDao;
import app.util.StringUtils2;

import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//提交订单
public class CashShopOrderService {
	public static Context appContext;
	public static final String INTERFACE_NAME = "CashShopOrderHttpInterface";

	public CashShopOrderService(Context paramContext) {
		// Keeps the application context rather than the caller's, so the static field outlives any
		// Activity passed in; each new instance overwrites it for all users of the class.
		appContext = paramContext.getApplicationContext();
	}

	/**
	 * Returns a new request object on every call; nothing is cached or reused between calls.
	 */
	public static OrderHttpInterface3 newRequest(String methodName,
			Handler handler, int callback) {
		return new OrderHttpInterface3(appContext, handler, callback, methodName);
	}

	/**
	 * 发送运单号
	 */
	public void deliverOrderWithWaybill(String methodName, int orderId, String waybillNum,
			Handler handler, int callback) {

		newRequest(methodName, handler, callback).deliverOrderWithWaybill(
				orderId, waybillNum);
	}

	/**
	 * 发送发货状态
	 */
	public void deliverOrder(String methodName, int orderId, Handler handler,
			int callback) {
		newRequest(methodName, handler, callback).deliverOrder(orderId);
	}

	/**
	 * 发送未付款确认状态
	 */
	public void cancelUnpaidOrder(String methodName, int orderId, Handler handler,
			int callback) {
		newRequest(methodName, handler, callback).cancelNoPay(orderId);
	}

	/**
	 * 大数字加法
	 */
	public static String addDecimal(String decimalA, String decimalB) {
		// BigDecimal keeps decimal digits exact, so "0.1" plus "0.2" gives "0.3", which double
		// addition would not; a null or non-numeric argument throws from the BigDecimal
		// constructor.
		String result = new BigDecimal(decimalA).add(new BigDecimal(decimalB))
				.toString();
		return result;
	}

	// 大数字减法
	public static String subtractDecimal(String decimalA, String decimalB) {
		// The result takes the larger scale of the two inputs, so "5" minus "1.25" gives "3.75".
		String result = new BigDecimal(decimalA)
				.subtract(new BigDecimal(decimalB)).toString();
		return result;
	}

	/**
	 * 同步订单
	 */
	public void syncOrders(String methodName, String version) {
		// Unlike the other calls, this one passes a null Handler and callback code 0.
		newRequest(methodName, null, 0).syncOrderData(version);
	}

	/**
	 * 删除订单
	 */
	public void deleteOrder(String methodName, int orderId, Handler handler,
			int callback) {
		newRequest(methodName, handler, callback).deleteOrder(
				String.valueOf(orderId));
	}

	/**
	 * 同步订单
	 */
	public void syncOrdersFromStoredVersion(String methodName, Handler handler) {
		VersionDao versionDao = VersionDao.getInstance();
		// Sends the version last stored under the "xxorder" key, with methodName as the first
		// lookup argument; the caller's Handler is used but the callback code is fixed at 0.
		String orderVersion = versionDao.findVersion(methodName, "xxorder");
		newRequest(methodName, handler, 0).syncOrderData(orderVersion);
	}

	/**
	 * 确认订单
	 */
	public void confirmOrder(String methodName, int orderId, Handler handler,
			int callback) {
		newRequest(methodName, handler, callback).confirmOrder(orderId);
	}

	/**
	 * 关闭未付款订单
	 */
	public void closeOrder(String methodName, int orderid,
			String closeReason, Handler handler, int callback) {
		newRequest(methodName, handler, callback).closeOrder(orderid,
				closeReason);
	}

	/**
	 * 切换货到付款
	 */
	public void changePayType(String methodName, int payType, int orderId,
			Handler handler, int callback) {
		newRequest(methodName, handler, callback).exchangePayType(payType,
				orderId);
	}

	/**
	 * 关闭订单前验证身份
	 */
	public void closeOrderWithAuth(String methodName, int orderid, String account,
			String password, String remLog, Handler handler, int callback) {
		newRequest(methodName, handler, callback).closeOrderWithAuth(orderid,
				account, password, remLog);
	}

	/**
	 * 退款接口
	 */
	public void refundOrder(String methodName, int orderid, String payId,
			double maxPrice, Handler handler, int callback) {
		newRequest(methodName, handler, callback).refundOrder(orderid,
				payId, maxPrice);
	}

	public String multiplyDecimal(String paramString1, String paramString2) {
		// Scales add under multiplication, so "2" times "3.5" gives "7.0" and "1.10" times "2.0"
		// gives "2.200".
		return new BigDecimal(paramString1).multiply(new BigDecimal(
				paramString2)).toString();
	}

	/**
	 * 多个订单传，以  ","分割 取消订单或删除订单
	 */
	public void deleteOrders(String methodName, List<Order> items,
			Handler handler, int callback) {
		// Builds a comma-separated id list with no trailing comma: orders 5 and 9 give "5,9", one
		// order gives "5", and an empty list sends an empty string.
		String Id_list = "";
		for (int i = 0; i < items.size(); i++) {
			if (i < items.size() - 1) {
				Id_list += String.valueOf(items.get(i).orderId) + ",";
			} else if (i == items.size() - 1) {
				Id_list += String.valueOf(items.get(i).orderId);
			}
		}

		newRequest(methodName, handler, callback).deleteOrder(Id_list);
	}

	/**
	 * 格式化浮点型数据，负数返回 "0.00"
	 */
	public String formatPrice(float money) {
		// Negative amounts clamp to "0.00"; other values round to two places with DecimalFormat's
		// default half-even mode, so 2.5f gives "2.50".
		if (money < 0) {
			return "0.00";
		}
		DecimalFormat format = new DecimalFormat("0.00");
		return format.format(money);
	}

	/**
	 * 支持购物车合并结算的接口
	 */
	public void submitMergedOrder(List<OrderBean> items, String memberId,
			String channelId, String pay_type, String pay_name,
			String balance, String pay_money, String truename, String idcard,
			Double longitude, Double latitude, String orderId, String order_address,
			String name, String tel, String stores_id, Handler handler,
			int callback, CouponInfo couponInfo, String userRealCredits,
			PriceItem tempProduct, int postage, boolean title, String order_sn) {

		// 合并订单对应的构造数据
		JSONObject payOrderObj;
		JSONArray transactionsArray;

		JSONObject obj = new JSONObject();
		JSONArray temp = new JSONArray();
		try {
			obj.put("buyer_id", memberId);
			obj.put("channel_id", channelId);
			obj.put("total_price", pay_money);
			obj.put("order_sn", order_sn);
			// Channel type 2 puts balance and credits into the platform_* keys and zeroes the
			// store keys; any other type does the reverse. Both branches write the same key set,
			// so the payload always carries both sides.
			if (AccountManager2.getInstance().getChannelType() != 2) {
				// 已通道的形式
				obj.put("balance", balance);
				obj.put("platform_balance", "0");
				obj.put("credits_num", userRealCredits);
				obj.put("platform_credits_num", 0);
				if (!userRealCredits.isEmpty() && !tempProduct.getRate().isEmpty()) {
					// Converts credits to money by dividing by the product rate: 250 credits at
					// rate "100" gives 2.5, sent as "2.50". A non-numeric string throws
					// NumberFormatException, which the JSONException catch below does not handle,
					// and a null credits or rate string fails at isEmpty().
					float float_credits = Float.parseFloat(userRealCredits) / Float.parseFloat(tempProduct.getRate());
					obj.put("credits_exmoney", formatPrice(float_credits));
				} else {
					obj.put("credits_exmoney", "");
				}
			} else {
				obj.put("platform_credits_num", userRealCredits);
				obj.put("balance", "0");
				obj.put("platform_balance", balance);
				obj.put("credits_num", 0);
				if (!userRealCredits.isEmpty() && !tempProduct.getRate().isEmpty()) {
					float float_credits = Float.parseFloat(userRealCredits) / Float.parseFloat(tempProduct.getRate());
					obj.put("platform_credits_exmoney", formatPrice(float_credits));
				} else {
					obj.put("platform_credits_exmoney", "");
				}
			}
			obj.put("postage", postage);
			obj.put("pay_type", pay_type);
			obj.put("pay_name", pay_name);
			obj.put("merge_store_id", stores_id);

			// 平台优惠券内容
			if (couponInfo == null) {
				obj.put("use_platform_coupons", 0); // 是否使用平台优惠券 1：使用；0：不使用
				obj.put("platform_coupons_id", "");
				obj.put("platform_coupons_info", "");
				obj.put("platform_coupons_money", "");
			} else {
				obj.put("use_platform_coupons", 1);
				obj.put("platform_coupons_id", couponInfo.id);

				JSONObject PlatformCouponsObj = new JSONObject();
				// An error while filling the coupon object is only printed and reported, and the
				// partly filled object is still attached below.
				try {
					PlatformCouponsObj.put("id", couponInfo.id);
					PlatformCouponsObj.put("coupons_id", couponInfo.couponsId);
					PlatformCouponsObj.put("coupons_name", couponInfo.couponsName);
					PlatformCouponsObj.put("coupons_money", couponInfo.couponsMoney);
					PlatformCouponsObj.put("limit_time", couponInfo.limitTime);
					PlatformCouponsObj.put("limit_money", couponInfo.limitMoney);
					PlatformCouponsObj.put("create_time", couponInfo.createTime);
					PlatformCouponsObj.put("end_time", couponInfo.endTime);
				} catch (JSONException e) {
					e.printStackTrace();
					MobclickAgent.reportError(appContext, e);
				}
			
				obj.put("platform_coupons_info", PlatformCouponsObj);
				obj.put("platform_coupons_money", couponInfo.couponsMoney);
			}

			// 添加订单列表
			for (int j = 0; j < items.size(); j++) {
				JSONArray innerGoodsArray = new JSONArray();
				payOrderObj = new JSONObject();
				OrderBean orderBean = items.get(j);
				CouponInfo paymentInfo = orderBean.getPaymentInfo();
				// 这个订单的真实价格
				double realPayPrice = 0;
				double orderPv = 0;
				double orderTruePrice = 0;
				// Copies each item's detail JSON into order_content while adding price × quantity
				// into orderTruePrice and goods PV × quantity into orderPv.
				for (int k = 0; k < items.get(j).getGoodsList().size(); k++) {
					GoodsBean2 goodsBean = items.get(j).getGoodsList().get(k);
					innerGoodsArray.put(k,
							new GoodsBean2().toDetailJson(goodsBean));

					orderTruePrice += goodsBean.price
							* goodsBean.gouNum;
					orderPv += goodsBean.getGoodsPv()
							* goodsBean.gouNum;
				}
					
				// 本地优惠券判断，优惠后不足 0 按 0 计
				if (paymentInfo != null) {
					// When limitMoney is below couponsMoney, the deduction depends on this shop's
					// cart total for the coupon's limit classes, taken from the segment after the
					// first "/" of the ShopDao summary (0 if there is none). With couponsMoney 30
					// and an order of 100, a class total of 20 gives 100 − 20 = 80 and a class
					// total of 50 gives 100 − 30 = 70; results below zero become 0.
					if (paymentInfo.limitMoney < paymentInfo.couponsMoney) { // 限制类型
						String targetValue = ShopDao.getInstance().getCartSummary(String.valueOf(orderBean.getShopId()), paymentInfo.getLimitClasses());
						Double limitTargetTotal = 0d;
						if (!StringUtils2.isEmptyOrNull(targetValue))
							limitTargetTotal = Double.valueOf(targetValue.split("/")[1]);

						if (limitTargetTotal <= paymentInfo.couponsMoney) {
							realPayPrice = orderTruePrice - limitTargetTotal;
							if (realPayPrice < 0) {
								realPayPrice = 0;
							}
						} else {
							if (orderTruePrice > paymentInfo.couponsMoney) {
								realPayPrice = orderTruePrice - paymentInfo.couponsMoney;
							} else {
								realPayPrice = 0;
							}
						}
					} else {
						// Otherwise the full couponsMoney is deducted: an order of 25 with a 30
						// coupon pays 0, and an order of 100 pays 70.
						if (orderTruePrice > paymentInfo.couponsMoney) {
							realPayPrice = orderTruePrice - paymentInfo.couponsMoney;
						} else {
							realPayPrice = 0;
						}
					}
				} else {
					// With no coupon the order pays its full raw total.
					realPayPrice = orderTruePrice;
				}

				payOrderObj.put("order_content", innerGoodsArray);
				payOrderObj.put("buyer_id", memberId);
				payOrderObj.put("storeid", orderBean.getShopId());
				String originPrice = "0";
				// Re-sums the order in BigDecimal using getEffectivePrice, or getShareTitle when
				// title is true and a share title exists, so originPrice can differ from
				// orderTruePrice. For example, quantity 2 at "3.5" adds "7.0".
				for (int i = 0; i < items.get(j).getGoodsList().size(); i++) {
					String price_str = "";
					if (title == true) {
						if (items.get(j).getGoodsList().get(i).getShareTitle() == null) {
							price_str = "" + items.get(j).getGoodsList().get(i).getEffectivePrice();
						} else {
							price_str = price_str + items.get(j).getGoodsList().get(i).getShareTitle();
						}
					} else {
						price_str = "" + items.get(j).getGoodsList().get(i).getEffectivePrice();
					}

					String quantity = "" + items.get(j).getGoodsList().get(i).gouNum;
					originPrice = addDecimal(multiplyDecimal(quantity, price_str), originPrice);
				}

				// BigDecimal subtraction is exact, so originPrice − (originPrice − realPayPrice)
				// equals realPayPrice in value. The double's string form, such as "80.0", is what
				// enters the arithmetic.
				payOrderObj.put("totalprice",
						subtractDecimal(originPrice,
								subtractDecimal(originPrice, realPayPrice+ "")));
				payOrderObj.put("truename", truename);
				payOrderObj.put("order_pv", orderPv);
				payOrderObj.put("order_membername", name);
				payOrderObj.put("idcard", idcard);
				payOrderObj.put("order_membertel", tel);
				payOrderObj.put("order_msg", orderBean.getDeliveryTime());
				
				// The date pattern and the marker string compared below both come from
				// AppResources.DateFormatKeys string resources, so a pickup notice must match the
				// device's resource text to parse.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(appContext.getString(AppResources.DateFormatKeys.yyyy_mm_dd_hh_mm));
				try {
					// A notice equal to the jinkuaisongda resource sends 0. Any other notice is
					// parsed with the pattern and sent as epoch seconds in a string, so 1,000,000
					// ms becomes "1000". If parsing fails, get_to_store is left out of this order,
					// and a null notice throws at equals.
					if (orderBean.getPickupNotice().equals(appContext.getString(AppResources.DateFormatKeys.jinkuaisongda))) {
						payOrderObj.put("get_to_store", 0);
					} else {
						payOrderObj.put("get_to_store",
								simpleDateFormat
								.parse(orderBean.getPickupNotice()).getTime() / 1000 + "");
					}
				} catch (ParseException e) {
					e.printStackTrace();
					MobclickAgent.reportError(appContext, e);
				}
				// At the per-shop level, platform_balance carries the order's pay code and balance
				// is always "0", whatever the top-level channel branch chose.
				payOrderObj.put("platform_balance", orderBean.getPayCode());
				payOrderObj.put("balance", "0");
				payOrderObj.put("pay_type", pay_type);
				payOrderObj.put("address", order_address);
				payOrderObj.put("longitude", longitude);
				// Each shop order carries its own coupon: gou_type -1 with an empty gou_info when
				// there is none, or 1 with the coupon's fields.
				if (paymentInfo == null) {
					payOrderObj.put("gou_type", -1);
					payOrderObj.put("gou_info", "");
				} else {
					payOrderObj.put("gou_type", 1);
					JSONObject gouInfo = new JSONObject();
					try {
						gouInfo.put("id", paymentInfo.id);
						gouInfo.put("coupons_id", paymentInfo.couponsId);
						gouInfo.put("coupons_name", paymentInfo.couponsName);
						gouInfo.put("coupons_money", paymentInfo.couponsMoney);
						gouInfo.put("limit_time", paymentInfo.limitTime);
						gouInfo.put("limit_money", paymentInfo.limitMoney);
						gouInfo.put("create_time", paymentInfo.createTime);
						gouInfo.put("end_time", paymentInfo.endTime);
					} catch (JSONException e) {
						e.printStackTrace();
						MobclickAgent.reportError(appContext, e);
					}

					payOrderObj.put("gou_info", gouInfo);
				}
				
				payOrderObj.put("latitude", latitude);
				payOrderObj.put("pay_id", orderId);
				payOrderObj.put("store_name", orderBean.getShopTitle());
				payOrderObj.put("pay_name", pay_name);
				// transactionsArray only ever refers to temp, so this put fills the array that is
				// sent as mergeorder_content.
				transactionsArray = temp;
				transactionsArray.put(j, payOrderObj);
			}

			obj.put("mergeorder_content", temp);
		} catch (JSONException e) {
			e.printStackTrace();
			MobclickAgent.reportError(appContext, e);
		}
		OrderHttpInterface3 orderRequest = newRequest(stores_id, handler,
				callback);
		orderRequest.createNewOrder(obj.toString());
	}

	/***
	 * 普通模式下的提交订单。
	 */
	public void submitOrder(String methodName, List<GoodsBean2> items,
			String friends_id, String pay_type, String pay_name,
			String order_address, Double longitude, Double latitude,
			int postage, String truename, String idcard,
			CouponInfo couponInfo, Double balance, int isBalance,
			String orderId, String regift_id, Handler handler, int callback) {

		OrderHttpInterface3 orderRequest = newRequest(methodName, handler,
				callback);

		// Order.buildOrderJson builds the whole payload from the raw arguments; this method only
		// turns it into a string and sends it.
		orderRequest.createPlainOrder(new Order().buildOrderJson(items, friends_id, pay_type,
				pay_name, order_address, longitude, latitude, postage,
				truename, idcard, couponInfo, balance, isBalance, orderId,
				regift_id).toString());
	}

	/**
	 * 提交优惠买单里面的订单
	 */
	public void submitCouponPayment(String methodName, String paysn,
			String buyer_id, String total_price, String pay_name,
			String channel_id, CouponInfo couponInfo, String goodsId,
			String order_content, String remark, Handler handler, int callback) {

		OrderHttpInterface3 orderRequest = newRequest(methodName, handler,
				callback);

		// The coupon is serialized by calling toJson on a fresh CouponInfo and sent as a string
		// alongside the plain fields.
		String couponInfoStr = new CouponInfo().toJson(couponInfo).toString();

		orderRequest.createFacePay(paysn, buyer_id, total_price, pay_name,
				channel_id, couponInfoStr, goodsId, order_content, remark);
	}
}
