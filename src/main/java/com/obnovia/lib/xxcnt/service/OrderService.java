/*
 * Sends order requests to the server. Each public request method builds a new OrderHttpInterface4
 * through newOrderTask with the caller's session, Handler and request code, then fires one request
 * on it. The static appContext is set by the constructor and read by every task, so an
 * OrderService must be constructed before the static newOrderTask is used. String-based BigDecimal
 * helpers keep the money arithmetic exact. submitMergedOrder is the heaviest path: it builds a
 * top-level merged-order JSON object with balance, credit and platform-coupon fields, adds one
 * object per shop with its goods, coupon-adjusted total and pickup time, and sends the serialized
 * text.
 */
package com.obnovia.lib.xxcnt.service;

import android.content.Context;
import android.os.Handler;

import app.util.StringUtils2;
import app.bean.CouponInfo;
import app.bean.GoodsBean2;
import app.bean.Order;
import app.bean.OrderBean;
import app.bean.PriceItem;
import app.order.http.OrderHttpInterface4;
import app.session.AccountManager2;
import app.store.dao.ShopDao;
import app.store.dao.VersionDao;
import app.AppResources.DateFormatKeys;

import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderService {
    public static final String serviceName = "OrderCenterService";
    /**
     * Static, so all instances share it and the latest constructor call replaces it. newOrderTask
     * reads it for each task.
     */
    public static Context appContext = null;

    public OrderService(Context context) {
        super();
        // Only the application context is kept, so the static field holds no reference to the
        // Activity or Service that was passed in.
        appContext = context.getApplicationContext();

    }

    /**
     * Static, and it reads no state except appContext. Each call returns a new task bound to the
     * given session, handler and request code, and the caller then invokes one request method on
     * it.
     */
    public static OrderHttpInterface4 newOrderTask(String session, Handler handler, int requestCode) {
        return new OrderHttpInterface4(appContext, handler, requestCode, session);
    }

    public void deleteOrder(String session, int orderId, Handler handler,
                               int requestCode) {
        // The order id goes out as its decimal string through requestDeleteOrder.
        newOrderTask(session, handler, requestCode).requestDeleteOrder(String.valueOf(orderId));
    }

    public void deliverOrder(String session, int orderId, Handler handler,
                             int requestCode) {
        newOrderTask(session, handler, requestCode).requestDeliveryNew(orderId);
    }

    public void cancelUnpaidOrder(String session, int orderId, Handler handler,
                             int requestCode) {
        newOrderTask(session, handler, requestCode).requestCancelNoPay(orderId);
    }

    /**
     * Exact decimal sum of two numeric strings, using the larger input scale: "1.5" + "2.25" gives
     * "3.75". A null or non-numeric argument makes the BigDecimal constructor throw.
     */
    public static String addDecimal(String operF, String operS) {
        BigDecimal f = new BigDecimal(operF);
        BigDecimal s = new BigDecimal(operS);
        return f.add(s).toString();
    }

    /**
     * Exact difference operF − operS: "50.00" − "40.0" gives "10.00". submitMergedOrder uses it to
     * express a double total against pricesum.
     */
    public static String subtractDecimal(String operF, String operS) {
        BigDecimal f = new BigDecimal(operF);
        BigDecimal s = new BigDecimal(operS);
        return f.subtract(s).toString();
    }

    /**
     * Passes a null handler and request code 0, with the given version.
     */
    public void syncOrders(String session, String version) {
        newOrderTask(session, null, 0).requestSyncData(version);
    }

    public void loadOrderFromCache(String session, Handler handler) {
        // The value cached under the key "xxorder" for this session is sent as the version
        // argument of the same sync request that syncOrders issues.
        String json = VersionDao.getInstance().findVersion(session, "xxorder");
        newOrderTask(session, handler, 0).requestSyncData(json);
    }

    /**
     * An instance method, unlike addDecimal and subtractDecimal. The product's scale is the sum of
     * the input scales: "1.5" × "3" gives "4.5".
     */
    public String multiplyDecimal(String operF, String operS) {
        BigDecimal f = new BigDecimal(operF);
        BigDecimal s = new BigDecimal(operS);
        return f.multiply(s).toString();
    }

    public void confirmOrder(String session, int orderId, Handler handler,
                              int requestCode) {
        newOrderTask(session, handler, requestCode).requestConfirmOrder(orderId);
    }

    public void closeOrder(String session, int orderId, String closeReason, Handler handler, int requestCode) {
        newOrderTask(session, handler, requestCode).requestCloseOrder(orderId, closeReason);
    }

    public void changePayType(String session, int orderId, int payType, Handler handler,
                              int requestCode) {
        newOrderTask(session, handler, requestCode).requestExchangePayType(orderId, payType);
    }

    public void refundOrder(String session, int orderId, String payId, double totalPrice, Handler handler,
                              int requestCode) {
        newOrderTask(session, handler, requestCode).requestRefund(orderId, payId, totalPrice);
    }

    public void deleteOrders(String session, List<Order> orderList, Handler handler,
                               int requestCode) {
        // Builds a comma-separated id list with no trailing comma. Ids 3, 7 and 9 give "3,7,9", a
        // single order gives "3", and an empty list sends the empty string.
        String ids = "";
        for (int i = 0; i < orderList.size(); i++) {
            if (i < orderList.size() - 1) {
                ids += orderList.get(i).orderId + ",";
            } else if (i == orderList.size() - 1) {
                ids += orderList.get(i).orderId;
            }
        }
        newOrderTask(session, handler, requestCode).requestDeleteOrder(ids);
    }

    /**
     * Negative prices clamp to "0.00". Other prices are formatted to two decimals, so 3.0f gives
     * "3.00", and DecimalFormat rounds half-even by default.
     */
    public String formatPrice(float price) {
        if (price < 0.0f) return "0.00";
        return new DecimalFormat("0.00").format(price);
    }

    public void submitMergedOrder(List<OrderBean> orderBeanList, String from, String membername, String paytype_name, String to, String fee,
                                  String moneysum, String address, String membertel, Double longitude, Double latitude,
                                  String storename, String payid, String date, String msg, String storeid, Handler handler,
                                  int requestCode, CouponInfo couponInfo, String platformFee, PriceItem priceItem, int isPostPrice, boolean isSimple, String order_sn) {
        // multiOrder is the request body. jsonarray collects one object per OrderBean and is
        // attached as mergeorder_content at the end.
        JSONObject multiOrder = new JSONObject();
        JSONArray jsonarray = new JSONArray();
        try {
            multiOrder.put("buyer_id", from);
            multiOrder.put("channel_id", membername);
            multiOrder.put("total_price", moneysum);
            multiOrder.put("order_sn", order_sn);
            // Channel type 2 puts fee and platformFee into the platform_* fields and zeroes the
            // store-side ones. Any other type does the reverse.
            int type = AccountManager2.getInstance().getChannelType();
            if (type == 2) {
                multiOrder.put("platform_credits_num", platformFee);
                multiOrder.put("balance", "0");
                multiOrder.put("platform_balance", fee);
                multiOrder.put("credits_num", 0);
                if (!platformFee.isEmpty() && !priceItem.getRate().isEmpty()) {
                    // Credits convert to money as platformFee / rate, formatted to two decimals:
                    // "300" / "100" gives "3.00". If either string is empty, an empty string is
                    // written instead. A non-numeric value throws NumberFormatException, which the
                    // JSONException catch below does not handle.
                    multiOrder.put("platform_credits_exmoney", formatPrice(Float.parseFloat(platformFee) / Float.parseFloat(priceItem.getRate())));
                } else {
                    multiOrder.put("platform_credits_exmoney", "");
                }
            } else {
                multiOrder.put("balance", fee);
                multiOrder.put("platform_balance", "0");
                multiOrder.put("credits_num", platformFee);
                multiOrder.put("platform_credits_num", 0);
                if (!platformFee.isEmpty() && !priceItem.getRate().isEmpty()) {
                    multiOrder.put("credits_exmoney", formatPrice(Float.parseFloat(platformFee) / Float.parseFloat(priceItem.getRate())));
                } else {
                    multiOrder.put("credits_exmoney", "");
                }
            }
            //是否邮费
            multiOrder.put("postage", isPostPrice);
            multiOrder.put("pay_type", paytype_name);
            multiOrder.put("pay_name", to);
            multiOrder.put("merge_store_id", storeid);

            // Without a coupon, the four platform_coupons fields are still written, as 0 and empty
            // strings.
            if (couponInfo == null) {
                multiOrder.put("use_platform_coupons", 0);
                multiOrder.put("platform_coupons_id", "");
                multiOrder.put("platform_coupons_info", "");
                multiOrder.put("platform_coupons_money", "");
            } else {
                multiOrder.put("use_platform_coupons", 1);
                multiOrder.put("platform_coupons_id", couponInfo.id);
                JSONObject info = new JSONObject();
                // A JSONException here is reported, and the info object is still attached with
                // whatever fields it holds.
                try {
                    info.put("id", couponInfo.id);
                    info.put("coupons_id", couponInfo.couponsId);
                    info.put("coupons_name", couponInfo.couponsName);
                    info.put("coupons_money", couponInfo.couponsMoney);
                    info.put("limit_time", couponInfo.limitTime);
                    info.put("limit_money", couponInfo.limitMoney);
                    info.put("create_time", couponInfo.createTime);
                    info.put("end_time", couponInfo.endTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MobclickAgent.reportError(appContext, e);
                }
                multiOrder.put("platform_coupons_info", info);
                multiOrder.put("platform_coupons_money", couponInfo.couponsMoney);
            }
            for (int j = 0; j < orderBeanList.size(); j++) {
                JSONArray orderContentArr = new JSONArray();
                JSONObject json = new JSONObject();
                // pv_sum and total add up the count-weighted points and prices of this shop's
                // goods. total is then reduced by the shop's coupon.
                double pv_sum = 0;
                double total = 0;
                CouponInfo info = orderBeanList.get(j).getPaymentInfo();
                for (int i = 0; i < orderBeanList.get(j).getGoodsList().size(); i++) {
                    GoodsBean2 goods = orderBeanList.get(j).getGoodsList().get(i);
                    // Each good is written at index i as the detail JSON from toDetailJson, so
                    // goods order is kept.
                    orderContentArr.put(i, new GoodsBean2().toDetailJson(goods));
                    total += goods.price * goods.gouNum;
                    pv_sum += goods.getGoodsPv() * goods.gouNum;
                }
                if (null != info) {
                    // When limitMoney < couponsMoney, the amount to subtract is read from the
                    // shop's cart summary for the coupon's limit classes, as its second
                    // "/"-separated field. An empty summary gives 0. If that amount is at most
                    // couponsMoney it is subtracted; otherwise couponsMoney is subtracted. Both
                    // cases floor at 0. Example: total 50, couponsMoney 10, limitMoney 5, summary
                    // "x/8" gives 42.
                    if (info.limitMoney < info.couponsMoney) {
                        String str = ShopDao.getInstance().getCartSummary(
                                "" + orderBeanList.get(j).getShopId(),
                                info.getLimitClasses());
                        double subtraction = 0;//要减的钱
                        if (!StringUtils2.isEmptyOrNull(str)) {
                            String[] fragments = str.split("/");
                            subtraction = Double.valueOf(fragments[1]);
                        }
                        if (subtraction <= info.couponsMoney) {
                            total = total - subtraction;
                            if (total < 0) {//金额小于0，就让钱为0
                                total = 0;
                            }
                        } else {
                            if (total > info.couponsMoney) {
                                total -= info.couponsMoney;//大于代金券减去代金券得money后金额
                            } else {
                                total = 0;
                            }
                        }
                    } else {//当限制金额大于代金券金额的时候。用代金券金额抵，如果小于代金券金额，就0
                        // couponsMoney is subtracted with a floor of 0. With couponsMoney 10, a
                        // total of 50 gives 40 and a total of 8 gives 0.
                        if (total > info.couponsMoney) {
                            total -= info.couponsMoney;//大于代金券减去代金券得money后金额
                        } else {
                            total = 0;
                        }
                    }
                }

                json.put("order_content", orderContentArr);
                json.put("buyer_id", from);
                json.put("storeid", orderBeanList.get(j).getShopId());
                String pricesum = "0";
                // pricesum adds count × per-item figure exactly. The figure is getEffectivePrice.
                // For example, count 2.0 and "3.5" give "7.00".
                for (int i = 0; i < orderBeanList.get(j).getGoodsList().size(); i++) {
                    float goodsnum = orderBeanList.get(j).getGoodsList().get(i).gouNum;
                    String goodsTitle = "";
                    if (isSimple) {//是否用简略标题
                        if (orderBeanList.get(j).getGoodsList().get(i).getShareTitle() != null) {
                            goodsTitle += orderBeanList.get(j).getGoodsList().get(i).getShareTitle();
                        } else {
                            goodsTitle += orderBeanList.get(j).getGoodsList().get(i).getEffectivePrice();//没有简略标题，用原标题
                        }
                    } else {
                        goodsTitle += orderBeanList.get(j).getGoodsList().get(i).getEffectivePrice();
                    }
                    pricesum = addDecimal(multiplyDecimal(goodsnum + "", "" + orderBeanList.get(j).getGoodsList().get(i).getEffectivePrice()), pricesum);
                }
                double totalwei = 0;
                totalwei = total;
                // tota = pricesum − total and totalprice = pricesum − tota, so totalprice is the
                // coupon-adjusted total as BigDecimal text with pricesum's scale. Example:
                // pricesum "50.00" and total 40.0 give tota "10.00" and totalprice "40.00".
                String tota = subtractDecimal(pricesum, totalwei + "");
                json.put("totalprice", subtractDecimal(pricesum, tota));
                // Keys take parameters as written: address goes into both truename and pay_name,
                // date into order_membername and msg into order_membertel.
                json.put("truename", address);
                json.put("order_pv", pv_sum);
                json.put("order_membername", date);
                json.put("idcard", membertel);
                json.put("order_membertel", msg);
                json.put("order_msg", orderBeanList.get(j).getDeliveryTime());
                SimpleDateFormat sj = new SimpleDateFormat(appContext.getString(DateFormatKeys.yyyy_mm_dd_hh_mm));
                try {
                    // A pickup notice equal to the jinkuaisongda string stores 0. Any other notice
                    // is parsed with the yyyy_mm_dd_hh_mm format resource and stored as epoch
                    // seconds in a string. A ParseException leaves get_to_store out of this shop's
                    // object, and the loop continues.
                    if (orderBeanList.get(j).getPickupNotice().equals(appContext.getString(DateFormatKeys.jinkuaisongda))) {
                        json.put("get_to_store", 0);
                    } else {
                        json.put("get_to_store",
                                ""
                                        + (sj.parse(orderBeanList.get(j).getPickupNotice())
                                        .getTime() / 1000));
                    }
                } catch (ParseException e1) {
                    e1.printStackTrace();
                    MobclickAgent.reportError(appContext, e1);
                }
                json.put("platform_balance", orderBeanList.get(j).getPayCode());
                json.put("balance", "0");
                json.put("pay_type", paytype_name);
                json.put("address", payid);
                json.put("longitude", longitude);
                // gou_type -1 with an empty gou_info marks a shop without a coupon. gou_type 1
                // carries the coupon fields as an object.
                if (info == null) {
                    json.put("gou_type", -1);
                    json.put("gou_info", "");
                } else {
                    json.put("gou_type", 1);
                    JSONObject o = new JSONObject();
                    try {
                        o.put("id", info.id);
                        o.put("coupons_id", info.couponsId);
                        o.put("coupons_name", info.couponsName);
                        o.put("coupons_money", info.couponsMoney);
                        o.put("limit_time", info.limitTime);
                        o.put("limit_money", info.limitMoney);
                        o.put("create_time", info.createTime);
                        o.put("end_time", info.endTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MobclickAgent.reportError(appContext, e);
                    }
                    json.put("gou_info", o);
                }
                json.put("latitude", latitude);
                json.put("pay_id", storename);
                json.put("store_name", orderBeanList.get(j).getShopTitle());
                json.put("pay_name", address);
                jsonarray.put(j, json);
            }
            multiOrder.put("mergeorder_content", jsonarray);
        } catch (JSONException e) {
            e.printStackTrace();
            MobclickAgent.reportError(appContext, e);
        }
        // storeid is passed in the session position of newOrderTask.
        newOrderTask(storeid, handler, requestCode).requestAddOrderFromText(multiOrder.toString());
    }

    public void submitOrderWithGoods(String storeId, List<GoodsBean2> goodslist,
                                     String buyerId, String paytypeName, String truename,
                                     String moneysum, Double latitude, Double longitude,
                                     int isHuifu, String order_Id, String order_sn, CouponInfo couponInfo,
                                     Double cantuan_price, int cantuan_count, String cantuan_number, String salesId,
                                     Handler handler, int requestCode) {
        // JSON building is left to Order.buildOrderJson, and storeId goes in the task's session
        // position.
        Order order = new Order();
        JSONObject json = order.buildOrderJson(goodslist, buyerId,
                paytypeName, truename, moneysum, latitude, longitude, isHuifu, order_Id, order_sn, couponInfo, cantuan_price, cantuan_count, cantuan_number, salesId);
        newOrderTask(storeId, handler, requestCode).requestAddOrder(json.toString());
    }

    public void submitOrderWithCoupon(String buyer_id, String store_id, String memo, String back_origin_url,
                                      String notify_url, String products, String total_fee,
                                      CouponInfo couponInfo, String cantuan_content, String cantuan_number, Handler handler, int requestCode) {
        // The coupon is serialized by toJson on a new CouponInfo, and buyer_id is passed as the
        // task's session.
        CouponInfo info = new CouponInfo();
        String couponsObject = info.toJson(couponInfo).toString();
        newOrderTask(buyer_id, handler, requestCode).requestFacePay(store_id, memo, back_origin_url,
                notify_url, products, total_fee, couponsObject, cantuan_content, cantuan_number);
    }

}
