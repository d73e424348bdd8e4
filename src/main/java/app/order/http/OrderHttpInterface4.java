/*
 * Builds order, invoice, cashier and face-pay requests, each a StoreApiRequest (one
 * SellerApiRequest) with this object as callback, then receives every reply in onResult. onResult
 * picks a handler by action: the state-change handlers write new states through OrderDao2, receive
 * also stores credit records, and syncdata applies deletions and upserts and then asks for the
 * next page while the server reports hasmore. Replies with no dedicated branch are forwarded
 * unchanged. The generation read from DbManager at construction is shared by onResult and
 * requestSyncData, which drop their work once the database generation has moved past it. Every
 * reply that passes that check ends in sendResult.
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
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.AppResources;
import app.bean.CreditRecord;
import app.bean.GoodsBean2;
import app.bean.InvoiceBean;
import app.bean.Order;
import app.bean.OrderBean;
import app.bean.OrderDetail;
import app.bean.PrintJob;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.session.OrderSync;
import app.session.StoreInfo;
import app.session.AccountManager2;
import app.store.dao.CreditsDao;
import app.store.dao.OrderDao2;
import app.store.dao.VersionDao;
import app.store.db.DbManager;
import app.util.CommonUtil;
import app.util.FileLogger;
import app.util.StringUtils2;
import app.util.SystemUtil;
import com.obnovia.lib.xxcnt.service.FeatureFlags;
import com.obnovia.srv.cntim.preference.CashPreferences;
import com.obnovia.srv.cntim.preference.UserSession;

/**
 * Builds order, invoice and cashier requests and, as their ResultCallback, applies the sync and
 * state-change responses to the local order tables. getData() is passed as the key to every DAO
 * call and StoreApiRequest here.
 */
public class OrderHttpInterface4 extends HandlerTask implements ResultCallback {
	/**
	 * Log tag for the Log.v messages written in onResult when a local write reports failure.
	 */
	public static final String TAG = "OrderHttpInterface";
    /**
     * Read from UserSession once, when the object is built. It is used as the leading text of
     * every url built here, so a later change of member does not reach an existing instance.
     */
    public int memberId = UserSession.getInstance().getMemberId();
    /**
     * Database generation seen at construction. onResult and requestSyncData compare the current
     * DbManager generation with it and stop once the current one is larger, so a reply that
     * arrives after that point never touches the newer tables.
     */
    private int generation = DbManager.getGeneration();
	/**
	 * All four arguments go straight to HandlerTask. The same data is later read back through
	 * getData() and used as the key for DAO calls and requests.
	 */
	public OrderHttpInterface4(Context mContext, Handler mHandler, int what, String data) {
		super(mContext, mHandler, what,data);
	}

	/**
	 * Handles every reply for requests started here. success becomes true only if the reply is
	 * successful and its branch runs without throwing. A syncdata reply that fails, or whose
	 * handling throws, leads to a down-order broadcast. sendResult is reached on every path except
	 * the generation check at the top.
	 */
	@Override
	public void onResult(String action, Object userData, ApiResult result) {
        // 数据库代数已变更，忽略结果
        if (DbManager.getGeneration() > generation) {
            // Returning here also skips sendResult, so the handler gets no message for a reply
            // that arrives after the database generation has changed.
            return;
        }
		// No handler puts anything into this bundle, so sendResult always receives it empty
		// alongside the raw result.
		Bundle bundleData = new Bundle();
		// Stays false when the reply is unsuccessful or when any parse or database step throws
		// before the end of the success branch.
		boolean success = false;
		try {
			if (result.isSuccess()) {
				JSONObject retObj = result.getJsonObject();
				// Reply to requestSyncData. datas holds the ditems and citems arrays, and the top
				// level holds version and hasmore.
				if ("act=order&op=syncdata" == action) {
					JSONObject json = retObj.getJSONObject("datas");
					String curVersion = retObj.getString("version");

					// A missing hasmore key throws JSONException before anything is written, so
					// nothing is stored for this page and the broadcast at the end is sent.
					boolean hasmore = retObj.getBoolean("hasmore");
					// Deletions are applied first, then upserts. It returns false if either
					// database step reports failure.
					boolean insertDbResult = syncOrderData(json, hasmore);
					if (insertDbResult) {
						// The version is stored only after the page was written. If the write
						// fails, the old version stays, and the next sync asks for the same range
						// again.
						VersionDao.getInstance().saveVersion(getData(), "xxorder", retObj.getString("version"));
						if (hasmore) {
							// Paging continues here. Each page that reports hasmore starts another
							// syncdata request using the version just received, and the loop ends
							// on the first page with hasmore false or when the generation changes.
							requestSyncData(curVersion);
						}
					} else {
						Log.v(TAG, "插入数据库失败");
						// After a failed write no further page is requested, but the down-order
						// broadcast still goes out.
						OrderSync.getInstance().sendDownOrderBroadcast();
					}
				} else if ("act=order&op=confirm" == action) {
					JSONObject datas = retObj.getJSONObject("datas");
					// Marks the order as state 1 using the order_id and ordertime in datas.
					boolean insertDbResult = applyConfirm(datas);
					if (!insertDbResult) {
						Log.v(TAG, "操作本地数据库失败");
					}
				} else if ("act=order&op=deliverynew" == action) {
					JSONObject datas = retObj.getJSONObject("datas");
					// Marks the order as state 2, the same state the receive reply writes.
					boolean insertDbResult = applyDeliveryNew(datas);
					if (!insertDbResult) {
						Log.v(TAG, "操作本地数据库失败");
					}
				} else if ("act=order&op=close" == action) {
					JSONObject datas = retObj.getJSONObject("datas");
					// Marks the order as state 5 and stores the close reason and pay_isfinish from
					// the reply.
					boolean insertDbResult = applyCloseOrder(datas);
					if (insertDbResult) {
						Log.v(TAG, "操作本地数据库失败");
					}
				} else if ("act=order&op=delete" == action) {
					JSONObject datas = retObj.getJSONObject("datas");
					// Removes every order id listed in the comma-separated citems of the reply.
					boolean insertDbResult = applyDeleteOrder(datas);
					if (insertDbResult) {
						Log.v(TAG, "操作本地数据库失败");
					}
                } else if ("act=order&op=exchangeOrderPayTypeState" == action) {
                    JSONObject datas = retObj.getJSONObject("datas");
                    // The boolean returned here is not read. A JSON error is caught inside the
                    // method and does not reach this catch.
                    applyExchangePayType(datas);
                }else if ("act=order&op=tuikuan" == action) {
                    JSONObject json = retObj.getJSONObject("datas");
                    // The refund reply's datas object is read, so a missing datas key still throws
                    // here.
                    boolean insertDbResult = acceptOrderData(json);
                    if (insertDbResult) {
                        Log.v(TAG, "操作本地数据库失败");
                    }
                }
                else if("act=order&op=receive" == action){
                    JSONObject json = retObj.getJSONObject("datas");
                    // Updates the order state, then stores the credits_data record. A missing
                    // credits_data key throws after the state is already written.
                    boolean insertDbResult = applyReceiveOrder(json);
                    if (insertDbResult) {
                        Log.v(TAG, "操作本地数据库失败");
                    }
                }
				// Actions with no branch above, such as createOrder or getInvoiceList, also reach
				// this line and count as successful.
				success = true;
			} else {
				if ("act=order&op=syncdata" == action) {
					// A failed sync is retried only when FeatureFlags.checkRateLimit allows it for
					// this key. Otherwise the sync stops until something else starts it again.
					if (FeatureFlags.checkRateLimit("HTTP_METHOD_SYNCDATA_ORDER")) {
						// The retry starts from the last version stored after a successful page,
						// so a page that was never written is requested again.
						String version = VersionDao.getInstance().findVersion(getData(), "xxorder");
						requestSyncData(version);
					}
				}
			}
		} catch (JSONException e) {
			// Catching here leaves success false, so a syncdata reply with bad JSON still leads to
			// the broadcast below.
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}

		// A failed sync broadcasts even when the retry above was started, so listeners hear about
		// the failure before the retry's reply arrives.
		if (!success) {
			if ("act=order&op=syncdata" == action) {
				OrderSync.getInstance().sendDownOrderBroadcast();
			}
		}
		// The raw ApiResult is passed on together with the bundle, so callers read reply fields
		// for actions that have no branch above.
		sendResult(bundleData, result);
	}


    /*------------------start_store--------------------*/
    public void requestAddOrderFromText(String content) {
        try {
            // Writes the full order content to standard output before sending.
            System.out.println("新order创建"+content);
            // The url is memberId followed directly by the path. For example, memberId 12 gives
            // "12act=neworder&op=addorder".
            String url = memberId + "act=neworder&op=addorder";
            // The first argument is the action string that onResult matches against. No branch
            // handles addorder, so its reply only reaches sendResult.
            StoreApiRequest request = new StoreApiRequest("act=neworder&op=addorder", this, null, getData(),false, url);
            request.addParam("content", content);
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request shape as requestAddOrderFromText, but it uses the order path instead of
     * neworder for both the action and the url.
     */
    public void requestAddOrder(String content) {
        try {
            System.out.println("order创建"+content);
            String url = memberId + "act=order&op=addorder";
            StoreApiRequest request = new StoreApiRequest("act=order&op=addorder", this, null, getData(),false, url);
            request.addParam("content", content);
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes four string arguments through unchanged as parameters. The pickup-code reply has no
     * branch in onResult and goes to the handler as received.
     */
    public void requestPickupCode(String order_id,String store_id,String member_id,String refresh){

        // A null url is passed here, unlike the methods that build a memberId-prefixed one.
        StoreApiRequest request = new StoreApiRequest("act=CommonOrder&op=getPickupCode", this, null, getData(),false,null);
        request.addParam("order_id", order_id);
        request.addParam("store_id", store_id);
        request.addParam("member_id", member_id);
        request.addParam("refresh", refresh);
        request.start();
    }

    public void requestReceiveOrder(int orderId){
        // The receive reply must carry order_id, ordertime and a credits_data object in datas,
        // because applyReceiveOrder reads all three.
        StoreApiRequest request = new StoreApiRequest("act=order&op=receive",this,null,getData(),false,null);
        request.addParam("orderId",String.valueOf(orderId));
        request.start();
    }

    /**
     * storeid is used twice, once inside the url and once as a request parameter.
     */
    public void requestStore(String storeid) {
        try {
            // The store id sits between memberId and the path. For example, memberId 3 and storeid
            // "45" give "345act=store&op=get_store".
            String url = memberId + storeid + "act=store&op=get_store";
            StoreApiRequest request = new StoreApiRequest("act=store&op=get_store", this, null, getData(),false,url);
            request.addParam("storeid",storeid);
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拉取订单附加信息
     */
    public void requestOrderExtra(String order_id){

        // onResult has no branch for getOrderExtra, so the caller reads the extra order data from
        // the forwarded result.
        StoreApiRequest request = new StoreApiRequest("act=CommonOrder&op=getOrderExtra",this,null,getData(),false,null);
        request.addParam("order_id",order_id);
        request.start();
    }
    /*---------------------order------------------*/
    ///////////////////////////////////////////订单2/////////////////////////////////////////
    /**
     * 同步订单
     */
    public void requestSyncData(String version) {
        try {
            // Repeats the generation check from onResult, so a hasmore chain started before the
            // generation changed stops at its next step without sending another request.
            if (DbManager.getGeneration() > generation) {
                return;
            }
            String url = memberId + "act=order&op=syncdata";
            StoreApiRequest request = new StoreApiRequest("act=order&op=syncdata", this,null,getData(), false,url);
            // String.valueOf on a null version gives the text "null", which is what a first sync
            // with no stored version would send.
            request.addParam("version", String.valueOf(version));
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 订单状态->送餐中
     */
    public void requestDeliveryNew(int orderId) {
        // The reply is handled by applyDeliveryNew, which sets local state 2 for the order.
        StoreApiRequest request = new StoreApiRequest("act=order&op=deliverynew", this, null, getData(),false,null);
        request.addParam("orderId", String.valueOf(orderId));
        request.start();
    }

    /**
     * 处理送餐中订单
     */
    private boolean applyDeliveryNew(JSONObject retObj) throws JSONException {
        // 更新本地数据库
        OrderDao2.getInstance().updateOrderState(getData(), retObj.getInt("order_id"), retObj.getInt("ordertime"), 2);
        // Returns true whenever both keys parse. A missing order_id or ordertime throws
        // JSONException, which onResult catches, leaving success false.
        return true;
    }

    /**
     * 订单状态->已确认
     */
    public void requestConfirmOrder(int orderId) {
        // The reply is handled by applyConfirm, which writes local state 1.
        StoreApiRequest request = new StoreApiRequest("act=order&op=confirm", this, null, getData(),false,null);
        request.addParam("orderId", String.valueOf(orderId));
        request.start();
    }

    /**
     * 修改订单支付状态
     */
    public void requestExchangePayState(int orderId, String pay_id) {
        // The action here is exchangeOrderPayState, while onResult only handles
        // exchangeOrderPayTypeState, so this reply changes no local data and is only forwarded.
        StoreApiRequest request = new StoreApiRequest("act=order&op=exchangeOrderPayState", this, null, getData(),false,null);
        request.addParam("orderId", String.valueOf(orderId));
        request.addParam("pay_id", pay_id);
        request.start();
    }

    /**
     * 处理已确认订单
     */
    private boolean applyConfirm(JSONObject retObj) throws JSONException {
        // 更新本地数据库
        OrderDao2.getInstance().updateOrderState(getData(), retObj.getInt("order_id"), retObj.getInt("ordertime"), 1);
        // As in applyDeliveryNew, success is reported once the two keys parse, and JSON errors go
        // up to onResult.
        return true;
    }

    /**
     * 处理确认收货
     */
    private boolean applyReceiveOrder(JSONObject retObj) throws JSONException {
        // 更新本地数据库
        OrderDao2.getInstance().updateOrderState(getData(), retObj.getInt("order_id"), retObj.getInt("ordertime"), 2);

        //处理积分

        CreditsDao dao = CreditsDao.getInstance();
        // insertCredits takes a list, so the single record from credits_data is wrapped in a
        // one-element list.
        List<CreditRecord> records = new ArrayList<>();
        // This runs after updateOrderState. If credits_data is absent, the order state is already
        // changed and only the credit record is missing.
        JSONObject json = retObj.getJSONObject("credits_data");
        CreditRecord record = new CreditRecord(json);
        records.add(record);
        dao.insertCredits(getData(),records);

        return true;
    }


    /**
     * 保存发票
     */
    public void requestUpdateInvoice(InvoiceBean invoice) {
        // Sends invoice_id, so the save path updates an existing invoice. requestCreateInvoice
        // uses the same path without the id.
        StoreApiRequest request = new StoreApiRequest("act=Invoice&op=saveInvoiceInfo", this, null, getData(),false,null);
        request.addParam("invoice_id", invoice.invoiceId);
        request.addParam("invoice_type", invoice.invoiceType);
        request.addParam("invoice_title", invoice.invoiceTitle);
        request.addParam("invoice_code", invoice.invoiceCode);
        request.start();
    }

    /**
     * 请求发票列表
     */
    public void requestInvoiceList() {
        // Sends no parameters beyond what StoreApiRequest adds itself, and the list comes back
        // through sendResult.
        StoreApiRequest request = new StoreApiRequest("act=Invoice&op=getInvoiceList", this , null, getData(),false,null);
        request.start();
    }

    /**
     * 删除发票
     */
    public void requestDeleteInvoice(String invoice_id) {
        // The delete reply has no branch in onResult, so no local invoice data is changed here.
        StoreApiRequest request = new StoreApiRequest("act=Invoice&op=delInvoice", this, null, getData(),false,null);
        request.addParam("invoice_id", invoice_id);
        request.start();
    }

    /**
     * 创建新订单
     */
    public void requestCreateOrder(List<OrderBean> orderBeanList, String buyer_id, String platform_balance, String use_platform_coupons, String platform_coupons_id,
                                   String platform_coupons_money, String platform_credits_num, String platform_credits_exmoney, String thirdpart_money,
                                   String total_price, String pay_type, String merge_store_id, String order_sn, String idcard, String truename,
                                   String latitude, String longitude, String is_pickup, String address_id, String isAbroad,
                                   String order_membername, String order_membertel, String invoide_id) {
        // All order fields are packed into one JSON object and sent as the single orderData
        // parameter at the end.
        StoreApiRequest request = new StoreApiRequest("act=CommonOrder&op=createOrder", this, null, getData(),false,null);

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
            orderData.put("latitude", latitude);
            orderData.put("longitude", longitude);
            orderData.put("is_pickup", is_pickup);
            orderData.put("address_id", address_id);
            orderData.put("isAbroad", isAbroad);
            // isAbroad must not be null: equalsIgnoreCase would throw NullPointerException, which
            // the JSONException catch below does not handle. idcard and truename are sent only
            // when it equals "1".
            if (isAbroad.equalsIgnoreCase("1")){
                orderData.put("idcard", idcard);
                orderData.put("truename", truename);
            }
            orderData.put("order_membername", order_membername);
            orderData.put("order_membertel", order_membertel);
            orderData.put("invoice_id", invoide_id);

            // One object per OrderBean, in list order, so each store in a merged order gets its
            // own entry.
            JSONArray mergeorder_content = new JSONArray();
            for (int i = 0; i < orderBeanList.size(); ++i) {
                OrderBean orderBean = orderBeanList.get(i);
                JSONObject orderBeanObject = new JSONObject();
                orderBeanObject.put("storeid", orderBean.getShopId());
                orderBeanObject.put("balance", orderBean.unit);
                // A non-empty selected coupon id sets gou_type "1" and adds the coupon id and
                // amount. Otherwise gou_type is "0" and both coupon keys are left out.
                if (!StringUtils2.isEmptyOrNull(orderBean.selectedCouponId)){
                    orderBeanObject.put("gou_type", "1");
                    orderBeanObject.put("coupons_id", orderBean.selectedCouponId);
                    orderBeanObject.put("coupons_exmoney", orderBean.selectedCouponExmoney);
                }
                else orderBeanObject.put("gou_type", "0");
                orderBeanObject.put("order_msg", orderBean.getDeliveryTime());
                orderBeanObject.put("mj_price", orderBean.status);
                orderBeanObject.put("totalprice", orderBean.payType);
                // Pickup fields are added only when a pickup point is selected, itemCount is 1 or
                // 2, and pickId is not "0". In every other case the entry has no pickup_id or
                // get_to_store.
                if (orderBean.getSelectedPickupPoint() != null) {
                    if (orderBean.itemCount == 1 || orderBean.itemCount == 2) {
                        if (!"0".equalsIgnoreCase(orderBean.getSelectedPickupPoint().pickId)) {
                            orderBeanObject.put("pickup_id", orderBean.getSelectedPickupPoint().pickId);
                            //获取自取时间
                            if (AccountManager2.getInstance().getChannelType() == 5) {
                                if (orderBean.itemCount == 1) {
                                    SimpleDateFormat formatter = new SimpleDateFormat(context.getString(AppResources.DateFormatKeys.yyyy_mm_dd_hh_mm));
                                    try {
                                        // getSyncCount picks the pickup time in epoch seconds. For
                                        // 0 it is now plus 1800: at 1,000,000 s that gives
                                        // "1001800". For 1 it is now plus 3600. For 2 it is parsed
                                        // from getPickupNotice. Other counts add no get_to_store.
                                        if (orderBean.getSyncCount() == 0) {
                                            String time = (System.currentTimeMillis() / 1000 + 1800) + "";
                                            orderBeanObject.put("get_to_store", time);
                                        } else if (orderBean.getSyncCount() == 1) {
                                            String time = (System.currentTimeMillis() / 1000 + 3600) + "";
                                            orderBeanObject.put("get_to_store", time);
                                        } else if (orderBean.getSyncCount() == 2) {
                                            // The notice must match the pattern from the
                                            // yyyy_mm_dd_hh_mm resource. A ParseException is
                                            // caught, and the entry is sent without get_to_store.
                                            Date date = formatter.parse(orderBean.getPickupNotice());
                                            String time = (date.getTime() / 1000) + "";
                                            orderBeanObject.put("get_to_store", time);
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // Same choice as the channel 5 branch above, without the itemCount
                                // 1 restriction.
                                SimpleDateFormat formatter = new SimpleDateFormat(context.getString(AppResources.DateFormatKeys.yyyy_mm_dd_hh_mm));
                                try {
                                    if (orderBean.getSyncCount() == 0) {
                                        String time = (System.currentTimeMillis() / 1000 + 1800) + "";
                                        orderBeanObject.put("get_to_store", time);
                                    } else if (orderBean.getSyncCount() == 1) {
                                        String time = (System.currentTimeMillis() / 1000 + 3600) + "";
                                        orderBeanObject.put("get_to_store", time);
                                    } else if (orderBean.getSyncCount() == 2) {
                                        Date date = formatter.parse(orderBean.getPickupNotice());
                                        String time = (date.getTime() / 1000) + "";
                                        orderBeanObject.put("get_to_store", time);
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                }

                orderBeanObject.put("postage", orderBean.note);
                orderBeanObject.put("credits_num", orderBean.tax);
                orderBeanObject.put("credits_exmoney", orderBean.discount);
                orderBeanObject.put("reduce_price", orderBean.contactName);
                mergeorder_content.put(orderBeanObject);
            }
            orderData.put("mergeorder_content", mergeorder_content);
            // agent_member_id is added only when the stored search key is non-empty.
            String member_id = AccountManager2.getInstance().getLastSearchKey();
            if (!TextUtils.isEmpty(member_id)){
                orderData.put("agent_member_id",member_id);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException during building is only printed, so whatever fields were put before it
        // are still sent.
        request.addParam("orderData", orderData.toString());
        request.start();
    }

    /**
     * 申请退款
     */
    public void requestRefund(int orderId, String pay_id, double totalprice) {
        // totalprice is sent through String.valueOf of a double, for example 12.5 becomes "12.5".
        // The reply is handled in onResult's tuikuan branch.
        StoreApiRequest request = new StoreApiRequest("act=order&op=tuikuan", this, null, getData(),false,null);
        request.addParam("orderId", String.valueOf(orderId));
        request.addParam("pay_id", pay_id);
        request.addParam("totalprice", String.valueOf(totalprice));
        // channel_id is read through SystemUtil.getMetaData using this task's context.
        request.addParam("channel_id", SystemUtil.getMetaData(context, "channel_id"));
        request.start();
    }

    /**
     * 处理退款
     */
    public Boolean acceptOrderData(JSONObject param) {

        return true;
    }

    /**
     * 修改支付方式请求
     */
    public void requestExchangePayType (int orderId, int payType) {
        // Uses order_id and pay_type as keys, unlike the orderId key used by most other order
        // requests here.
        StoreApiRequest request = new StoreApiRequest("act=order&op=exchangeOrderPayTypeState", this, null, getData(),false,null);
        request.addParam("order_id", String.valueOf(orderId));
        request.addParam("pay_type", String.valueOf(payType));
        request.start();
    }

    /**
     * 修改支付方式响应
     */
    public boolean applyExchangePayType(JSONObject json) {
        try {
            // All three keys must be present. A JSONException is caught and printed inside this
            // method, so it does not affect success in onResult, and true is returned anyway.
            int payType = json.getInt("pay_type");
            int orderId = json.getInt("order_id");
            String payTypeName = json.getString("pay_name");
            // Only pay type 3 carries a balance. It is stored as text, for example 20.0 becomes
            // "20.0". If balance is missing, the throw skips the local pay type update below.
            if (payType == 3) {
                double money = json.getDouble("balance");
                AccountManager2.getInstance().putStringPreference("balance", String.valueOf(money));
            }
            OrderDao2.getInstance().updateOrderPayType(getData(), orderId, payType, payTypeName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }
    /**
     * 申请取消订单
     */
    public void requestCloseOrder(int orderId, String closeReason){
        // The close reply is handled by applyCloseOrder, which writes state 5.
        StoreApiRequest request = new StoreApiRequest("act=order&op=close", this, null, getData(),false,null);
        request.addParam("orderId", String.valueOf(orderId));
        request.addParam("close_reason", closeReason);
        request.start();
    }

    /**
     * 处理订单取消
     */
    private boolean applyCloseOrder(JSONObject json) throws JSONException {
        // Every key is read before the DAO call, so a missing key throws to onResult and nothing
        // is written.
        OrderDao2.getInstance().updateCloseOrder(getData(),
                json.getInt("order_id"),
                json.getString("close_reason"),
                json.getInt("ordertime"),
                5,
                json.getInt("pay_isfinish"));
        return true;
    }

    /**
     * 删除订单
     */
    public void requestDeleteOrder(String orderId){
        StoreApiRequest request = new StoreApiRequest("act=order&op=delete", this, null, getData(),false,null);
        // orderId is sent as given. The reply's citems list decides which local rows are deleted.
        request.addParam("orderId", orderId);
        request.start();
    }

    /**
     * 处理删除订单
     */
    private boolean applyDeleteOrder(JSONObject retObj) throws JSONException {
        // citems is split on commas, for example "11,12" gives ids "11" and "12". An empty string
        // gives a single empty id.
        String ditems = retObj.getString("citems");
        String[] orderIds = ditems.split(",");
        OrderDao2.getInstance().deleteOrders(getData(), orderIds);
        return true;
    }

    /**
     * 修改优惠劵
     */
    public void requestChangeCoupons(String order_sn, String platform_coupons_id, List<OrderBean> orderBeanList, int index, String selectId) {
        // The coupon change is sent as one changeData JSON parameter.
        StoreApiRequest request = new StoreApiRequest("act=CommonOrder&op=changeCoupons", this, null, getData(),false,null);
        JSONObject changeData = new JSONObject();
        try {
            // The key from getData() is sent as text under store_id.
            changeData.put("store_id", getData() + "");
            changeData.put("order_sn", order_sn);
            changeData.put("platform_coupons_id", platform_coupons_id);

            JSONArray changeArray = new JSONArray();
            // Builds one entry per store so the server receives the full coupon selection, not
            // just the changed one.
            for (int i = 0; i < orderBeanList.size(); ++i) {
                JSONObject cartObject = new JSONObject();
                OrderBean orderBean = orderBeanList.get(i);
                // Only the entry at index gets selectId. Every other store keeps its current
                // selectedCouponId, and an index outside the list changes nothing.
                if (i == index){
                    cartObject.put("store_id", orderBean.getShopId());
                    cartObject.put("coupons_id", selectId);
                } else {
                    cartObject.put("store_id", orderBean.getShopId());
                    cartObject.put("coupons_id", orderBean.selectedCouponId);
                }

                changeArray.put(cartObject);
            }
            changeData.put("change_array", changeArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.addParam("changeData", changeData.toString());
        request.start();
    }

    /**
     * 修改优惠金额
     */
    public void requestChangeMoney(String type, String changeType, String change_store_id, String order_sn) {
        // changeType goes out under the parameter name num.
        StoreApiRequest request = new StoreApiRequest("act=CommonOrder&op=changeMoney", this, null, getData(),false,null);
        request.addParam("type", type);
        request.addParam("num", changeType);
        request.addParam("change_store_id", change_store_id);
        request.addParam("order_sn", order_sn);
        request.start();
    }

    /**
     * 无订单退款同步
     */
    public void requestNoOrderRefund(String memberId, String disparity_price, String refund_money_way, String refund_way_account, OrderDetail orderDetail) {
        // The memberId parameter hides the field of the same name, so the value sent is the
        // caller's, not the session's.
        JSONObject json = new JSONObject();
        try {
            json.put("member_id", memberId);
            json.put("disparity_price", disparity_price);
            json.put("refund_money_way", refund_money_way);
            json.put("refund_way_account", refund_way_account);
            // refundContent must be JSON array text. If it fails to parse, the catch keeps the
            // four keys already put, and the body is sent without refund_content.
            json.put("refund_content", new JSONArray(orderDetail.refundContent));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent as a SellerApiRequest with the JSON object itself. No getData() key or url is
        // given, unlike the StoreApiRequest calls.
        new SellerApiRequest("act=RefundCashgoods&op=noOrderRefund", this, null, json).start();
    }

    /**
     * 请求确认订单
     */
    public void requestConfirmOrderData(String passGoodsId, String goodsIdArray, int addressId, String latitude, String longitude, String invoice_id, String isPickup, String comeSource, String goodsPackageId, int is_first) {
        StoreApiRequest request = new StoreApiRequest("act=CommonOrder&op=confirmOrderData", this, null, getData(),false,null);
        // storeId is taken from getData(), not from a caller argument.
        request.addParam("storeId", getData());
        request.addParam("passGoodsId",passGoodsId);
        request.addParam("goodsIdArray", goodsIdArray);
        request.addParam("addressId", addressId + "");
        request.addParam("latitude", latitude);
        request.addParam("longitude", longitude);
        request.addParam("invoice_id", invoice_id);
        request.addParam("is_pickup", isPickup);
        request.addParam("come_source", comeSource);
        request.addParam("goodsPackageId", goodsPackageId);
        // Same agent rule as requestCreateOrder: added only when the stored search key is
        // non-empty.
        String agent_member_id = AccountManager2.getInstance().getLastSearchKey();
        if (!TextUtils.isEmpty(agent_member_id)){
            request.addParam("agent_member_id",agent_member_id);
        }
        request.addParam("is_first", is_first + "");
        request.start();
    }

    /**
     * 创建收银机订单
     */
    public void requestCashCreateOrder(String platformBalance, String platformCouponsId, String platformCouponsMoney,
            String platformCreditsNum, String platformCreditsExmoney, String thirdpartMoney, String totalPrice,
            String orderSn, String balance, String couponID, String couponsExmoney, String storeTotalPrice,
            String credits_num, String credits_exmoney, String storeDiscount, String storeDiscountAmount,
            String storeReduceMoney, String cashAccount, String bankAccount, String aliAccount, String wxAccount,
            String freeOrder, String freeOrderReason, double oddChange, int paySource, PrintJob cloudOrder,
            String orderMsg, String disparityPrice, int waitPay, List<GoodsBean2> cartList,
            Hashtable<String, Float> cartNum, Hashtable<String, Double> cardNumMap, Hashtable<String, Double> priceNum) {
        // The amounts are logged at level 3 before any change. When the parsed cash amount equals
        // oddChange exactly, both cash charge and change are sent as zero.
        String cashCharge = cashAccount;
        FileLogger.logWithLevel("c = " + cashAccount + " d = " + oddChange, 3);

        double tc = 0.0;
        // An unparseable or null cashAccount leaves tc at 0.0. Then an oddChange of 0.0 also
        // matches, and cash_charge_account becomes "0.0".
        try {
            tc = Double.parseDouble(cashAccount);
        }catch (Exception ex){

        }
        // Example: cashAccount "20" with oddChange 20.0 sends cash_charge_account "0.0" and
        // odd_change 0.0. "20" with oddChange 5.0 sends "20" and 5.0.
        if (tc == oddChange){
            cashCharge = "0.0";
            oddChange = 0.0;
        }
        StoreApiRequest request = new StoreApiRequest("act=CashOrder&op=createOrder", this, null, getData(),false,null);

        int pendNumId = 0;
        String pendName = "";
        // A pending order name and id are sent only for a cloud order with a positive printId.
        // Otherwise pend_num_id is 0 and pend_name is empty.
        if (cloudOrder != null && cloudOrder.printId > 0){
            pendNumId = cloudOrder.printId;
            pendName = cloudOrder.name;
        }

        JSONObject orderData = new JSONObject();
        try {
            orderData.put("pend_num_id", pendNumId);
            orderData.put("pend_name", pendName);
            orderData.put("order_msg", orderMsg);
            orderData.put("buyer_id", CashPreferences.getInstance().getUserId());

            orderData.put("platform_balance", platformBalance);
            orderData.put("platform_coupons_id", platformCouponsId);
            // use_platform_coupons is derived from whether a platform coupon id was given, not
            // passed in by the caller.
            if (StringUtils2.isEmptyOrNull(platformCouponsId)) orderData.put("use_platform_coupons", "0");
            else orderData.put("use_platform_coupons", "1");
            orderData.put("platform_coupons_money", platformCouponsMoney);
            orderData.put("platform_credits_num", platformCreditsNum);
            orderData.put("platform_credits_exmoney", platformCreditsExmoney);
            orderData.put("thirdpart_money", thirdpartMoney);
            orderData.put("total_price", totalPrice);
            orderData.put("merge_store_id", AccountManager2.getInstance().getStoreIdString());
            orderData.put("order_sn", orderSn);
            // A free order forces odd_change to 0.0. freeOrder must not be null, because equals
            // would throw outside the JSONException catch.
            orderData.put("odd_change", freeOrder.equals("1") ? 0.0 : oddChange);


            // Cashier orders always hold a single entry for the current store, with get_to_store
            // fixed at "0".
            JSONArray mergeorder_content = new JSONArray();
            JSONObject orderBeanObject = new JSONObject();
            orderBeanObject.put("storeid", AccountManager2.getInstance().getStoreIdString());
            orderBeanObject.put("balance", balance);
            if (!StringUtils2.isEmptyOrNull(couponID)){
                orderBeanObject.put("gou_type", "1");
                orderBeanObject.put("coupons_id", couponID);
                orderBeanObject.put("coupons_exmoney", couponsExmoney);
            }
            else orderBeanObject.put("gou_type", "0");
            orderBeanObject.put("totalprice", storeTotalPrice);
            orderBeanObject.put("get_to_store", "0");
            orderBeanObject.put("credits_num", credits_num);
            orderBeanObject.put("credits_exmoney", credits_exmoney);
            mergeorder_content.put(orderBeanObject);

            orderData.put("pay_source", paySource);
            orderData.put("mergeorder_content", mergeorder_content);
            orderData.put("store_discount", storeDiscount);
            orderData.put("store_discount_amount", storeDiscountAmount);
            orderData.put("member_discount", AccountManager2.getInstance().getDiscount());
            orderData.put("store_reduce_money", storeReduceMoney);
            orderData.put("disparity_price", disparityPrice);
            orderData.put("cash_charge_account", cashCharge);
            orderData.put("bank_charge_account", bankAccount);
            orderData.put("ali_charge_account", aliAccount);
            orderData.put("wx_charge_account", wxAccount);
            orderData.put("free_order", freeOrder);
            orderData.put("free_order_reason", freeOrderReason);
            orderData.put("operationer", UserSession.getInstance().getOperatorName());
            orderData.put("cashier_id", SystemUtil.getCashierId(getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.addParam("orderData", orderData.toString());
        request.addParam("wait_pay", "" + waitPay);
        JSONArray priceArray = new JSONArray();
        // Every entry in priceNum is sent, in Hashtable iteration order, which follows no
        // particular sequence.
        for (Map.Entry<String, Double> entry : priceNum.entrySet()){
            JSONObject priceItem = new JSONObject();
            try {
                priceItem.put("pid", entry.getKey());
                priceItem.put("price", entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            priceArray.put(priceItem);
        }
        request.addParam("goods_price_content", priceArray.toString());


        JSONArray cartArray = new JSONArray();
        for (int i = 0; i < cartList.size(); ++i){
            // Cart items with no quantity in cartNum are skipped. Any exception while building one
            // item is swallowed, so only that item is left out.
            if (!cartNum.containsKey(cartList.get(i).getCartKey()))continue;
            try{
                JSONObject carItem = new JSONObject();
                carItem.put("gs_id", cartList.get(i).getCartKey());
                // goods_price is added only when cardNumMap has the key. price comes from priceNum
                // when present, otherwise from the item's own price.
                carItem.put("num", CommonUtil.formatThreeDecimals(cartNum.get(cartList.get(i).getCartKey())));
                if (cardNumMap.containsKey(cartList.get(i).getCartKey())){
                    carItem.put("goods_price", CommonUtil.formatDecimal(cardNumMap.get(cartList.get(i).getCartKey())));
                }
                if (priceNum.containsKey(cartList.get(i).getCartKey()))
                    carItem.put("price", CommonUtil.formatDecimal(priceNum.get(cartList.get(i).getCartKey())));
                else
                    carItem.put("price", CommonUtil.formatDecimal(cartList.get(i).price));
                cartArray.put(carItem);
            }catch (Exception ex){}
        }
        request.addParam("cart_data", cartArray.toString());
        // cash_index is the register selection stored in StoreInfo for the current store id.
        request.addParam("cash_index", StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getSytSelectNow() + "");
        // reqTime is the current time in milliseconds, taken when the request is sent.
        request.addParam("reqTime", System.currentTimeMillis() + "");
        request.start();
    }

    /**
     * 创建自助收银机订单
     */
    public void requestCashSelfCreateOrder(String platformBalance, String platformCouponsId, String platformCouponsMoney,
            String platformCreditsNum, String platformCreditsExmoney, String thirdpartMoney, String totalPrice,
            String orderSn, String balance, String couponID, String couponsExmoney, String storeTotalPrice,
            String credits_num, String credits_exmoney, String storeDiscount, String storeDiscountAmount,
            String storeReduceMoney, String cashAccount, String bankAccount, String aliAccount, String wxAccount,
            String freeOrder, String freeOrderReason, double oddChange, int paySource, PrintJob cloudOrder,
            String orderMsg, String disparityPrice) {

        // Builds the same orderData as requestCashCreateOrder, but it skips the cash and change
        // zeroing and sends no price, cart, cash_index or reqTime parameters.
        StoreApiRequest request = new StoreApiRequest("act=CashSelfOrder&op=createOrder", this, null, getData(),false,null);

        int pendNumId = 0;
        String pendName = "";
        if (cloudOrder != null && cloudOrder.printId > 0){
            pendNumId = cloudOrder.printId;
            pendName = cloudOrder.name;
        }


        JSONObject orderData = new JSONObject();
        try {
            orderData.put("pend_num_id", pendNumId);
            orderData.put("pend_name", pendName);
            orderData.put("order_msg", orderMsg);
            orderData.put("buyer_id", CashPreferences.getInstance().getUserId());

            orderData.put("platform_balance", platformBalance);
            orderData.put("platform_coupons_id", platformCouponsId);
            if (StringUtils2.isEmptyOrNull(platformCouponsId)) orderData.put("use_platform_coupons", "0");
            else orderData.put("use_platform_coupons", "1");
            orderData.put("platform_coupons_money", platformCouponsMoney);
            orderData.put("platform_credits_num", platformCreditsNum);
            orderData.put("platform_credits_exmoney", platformCreditsExmoney);
            orderData.put("thirdpart_money", thirdpartMoney);
            orderData.put("total_price", totalPrice);
            orderData.put("merge_store_id", AccountManager2.getInstance().getStoreIdString());
            orderData.put("order_sn", orderSn);
            orderData.put("odd_change", freeOrder.equals("1") ? 0.0 : oddChange);


            JSONArray mergeorder_content = new JSONArray();
            JSONObject orderBeanObject = new JSONObject();
            orderBeanObject.put("storeid", AccountManager2.getInstance().getStoreIdString());
            orderBeanObject.put("balance", balance);
            if (!StringUtils2.isEmptyOrNull(couponID)){
                orderBeanObject.put("gou_type", "1");
                orderBeanObject.put("coupons_id", couponID);
                orderBeanObject.put("coupons_exmoney", couponsExmoney);
            }
            else orderBeanObject.put("gou_type", "0");
            orderBeanObject.put("totalprice", storeTotalPrice);
            orderBeanObject.put("get_to_store", "0");
            orderBeanObject.put("credits_num", credits_num);
            orderBeanObject.put("credits_exmoney", credits_exmoney);
            mergeorder_content.put(orderBeanObject);

            orderData.put("pay_source", paySource);
            orderData.put("mergeorder_content", mergeorder_content);
            orderData.put("store_discount", storeDiscount);
            orderData.put("store_discount_amount", storeDiscountAmount);
            orderData.put("member_discount", AccountManager2.getInstance().getDiscount());
            orderData.put("store_reduce_money", storeReduceMoney);
            orderData.put("disparity_price", disparityPrice);
            orderData.put("cash_charge_account", cashAccount);
            orderData.put("bank_charge_account", bankAccount);
            orderData.put("ali_charge_account", aliAccount);
            orderData.put("wx_charge_account", wxAccount);
            orderData.put("free_order", freeOrder);
            orderData.put("free_order_reason", freeOrderReason);
            orderData.put("operationer", UserSession.getInstance().getOperatorName());
            orderData.put("cashier_id", SystemUtil.getCashierId(getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.addParam("orderData", orderData.toString());
        request.start();
    }


    /**
     * Applies one sync page. Listed deletions go first, then every citems entry is upserted in one
     * updateOrders call. The broadcast goes out only on the last page (hasmore false) and only if
     * that page had deletions or changes.
     */
    private boolean syncOrderData(JSONObject retObj, boolean bHasmore) throws JSONException {
        Log.e("SQLDEBUG--->", "_syn_order_start" + getData());
        ArrayList<Order> orderArray = new ArrayList<>();
        OrderDao2 orderDao = OrderDao2.getInstance();
        // 处理删除逻辑
        JSONArray ditems = new JSONArray();
        try {
            ditems = retObj.getJSONArray("ditems");
            String[] delItems = new String[ditems.length()];
            for (int i = 0; i < ditems.length(); i++) {
                delItems[i] = ditems.getString(i);
            }
            // deleteOrders is called only for a non-empty list. A false result, or any exception
            // other than JSONException, stops the page before the upserts.
            if (delItems.length > 0 && !orderDao.deleteOrders(getData(), delItems)) {
                return false;
            }
        }catch (JSONException e){

        }catch (Exception e){
            return false;
        }
        // 处理新增逻辑
        JSONArray citems = retObj.getJSONArray("citems");
        // citems is required. Unlike ditems, a missing key throws to onResult, which then
        // broadcasts as a failure.
        for (int i = 0; i < citems.length(); i++) {
            JSONObject item = citems.getJSONObject(i);
            Order order = new Order(item);
            orderArray.add(order);
        }
        Log.e("SQLDEBUG--->", "_syn_order_center" + getData());
        // 更新到数据库
        if (!orderDao.updateOrders(getData(), orderArray)) { // 处理出现异常
            return false;
        }
        Log.e("SQLDEBUG--->", "_syn_order_end" + getData());
        // 是否有需要更新的数据
        if (!bHasmore) { // 只在有更改数据时，才发起同步

            // Earlier pages never broadcast. If they held changes but the final page is empty, no
            // broadcast is sent for the whole chain.
            if (ditems.length() > 0 || citems.length() > 0) {
                OrderSync.getInstance().sendDownOrderBroadcast();
            }
        }
        return true;
    }

    /*-------------收银机(shop)---------*/

    public void requestCashChangeCoupons(String order_sn, String platform_coupons_id, List<OrderBean> orderBeanList, int index, String selectId) {
        // change_array holds a single entry for the getData() store with selectId, whatever the
        // list and index contain.
        StoreApiRequest request = new StoreApiRequest("act=CashOrder&op=changeCoupons", this, null, getData(),false,null);
        JSONObject changeData = new JSONObject();
        try {
            changeData.put("store_id", getData() + "");
            changeData.put("order_sn", order_sn);
            changeData.put("platform_coupons_id", platform_coupons_id);

            JSONArray changeArray = new JSONArray();
            JSONObject cartObject = new JSONObject();
            cartObject.put("store_id", getData());
            cartObject.put("coupons_id", selectId);

            changeArray.put(cartObject);
            changeData.put("change_array", changeArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.addParam("changeData", changeData.toString());
        request.start();
    }

    /**
     * 修改优惠金额
     */
    public void requestCashChangeMoney(String type, String changeType, String change_store_id, String order_sn) {
        // Same parameters as requestChangeMoney but on the CashOrder path. changeType again goes
        // out as num.
        StoreApiRequest request = new StoreApiRequest("act=CashOrder&op=changeMoney", this, null, getData(),false,null);
        request.addParam("type", type);
        request.addParam("num", changeType);
        request.addParam("change_store_id", change_store_id);
        request.addParam("order_sn", order_sn);
        request.start();
    }

    /**
     * 请求收银机确认订单
     */
    public void requestCashConfirmOrderData(String order_sn, String discount, String couponContent, String isdiscount, Hashtable<String, Double> priceNum, String reqTime, List<GoodsBean2> cartList, Hashtable<String, Float> cartNum, Hashtable<String, Double> cardNumMap) {
        // reqTime goes to the StoreApiRequest constructor and is also sent as a parameter below.
        StoreApiRequest request = new StoreApiRequest("act=CashOrder&op=confirmOrderData", this, null, getData(),false,null, reqTime);
        // storeId is again the getData() value, and the price and cart arrays below follow the
        // same rules as in requestCashCreateOrder.
        request.addParam("storeId", getData());
        request.addParam("order_sn", order_sn);
        request.addParam("store_discount", discount);
        request.addParam("store_reduce_money", couponContent);
        request.addParam("disparity_price", isdiscount);

        // Every priceNum entry is sent as a pid and price pair, whether or not that item is in the
        // cart.
        JSONArray priceArray = new JSONArray();
        for (Map.Entry<String, Double> entry : priceNum.entrySet()){
            JSONObject priceItem = new JSONObject();
            try {
                priceItem.put("pid", entry.getKey());
                priceItem.put("price", entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            priceArray.put(priceItem);
        }
        request.addParam("goods_price_content", priceArray.toString());

        JSONArray cartArray = new JSONArray();
        for (int i = 0; i < cartList.size(); ++i){
            // Items missing from cartNum are skipped, and a failure on one item drops only that
            // item.
            if (!cartNum.containsKey(cartList.get(i).getCartKey()))continue;
            try{
                JSONObject carItem = new JSONObject();
                carItem.put("gs_id", cartList.get(i).getCartKey());
                carItem.put("num", CommonUtil.formatThreeDecimals(cartNum.get(cartList.get(i).getCartKey())));
                if (cardNumMap.containsKey(cartList.get(i).getCartKey())){
                    carItem.put("goods_price", CommonUtil.formatDecimal(cardNumMap.get(cartList.get(i).getCartKey())));
                }
                if (priceNum.containsKey(cartList.get(i).getCartKey()))
                    carItem.put("price", CommonUtil.formatDecimal(priceNum.get(cartList.get(i).getCartKey())));
                else
                    carItem.put("price", CommonUtil.formatDecimal(cartList.get(i).price));
                cartArray.put(carItem);
            }catch (Exception ex){}
        }
        request.addParam("cart_data", cartArray.toString());
        // cash_index is read from StoreInfo for the current store, as in requestCashCreateOrder.
        request.addParam("cash_index", StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getSytSelectNow() + "");
        request.addParam("reqTime", reqTime);
        request.start();
    }


    public void requestCancelNoPay(int orderId) {
        // No branch in onResult handles CancelNoPay, so local order state is not changed by this
        // reply.
        StoreApiRequest request = new StoreApiRequest("act=order&op=CancelNoPay", this, null, getData(),false,null);
        request.addParam("orderId", String.valueOf(orderId));
        request.start();
    }


    public void requestCheckPayState(String store, String orderId){
        try {
            // Built as memberId + store + path. For example, memberId 3 and store "45" give
            // "345act=order&op=checkOrderPayState".
            String url = memberId + store + "act=order&op=checkOrderPayState";
            // store appears in the url and again as the storeid parameter.
            StoreApiRequest request = new StoreApiRequest("act=order&op=checkOrderPayState", this, null, getData(),false,url);
            request.addParam("storeid", store);
            request.addParam("orderId", orderId);
            request.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 创建发票
     */
    public void requestCreateInvoice(InvoiceBean invoice) {
        // Uses the same path as requestUpdateInvoice but sends no invoice_id.
        StoreApiRequest request = new StoreApiRequest("act=Invoice&op=saveInvoiceInfo", this, null, getData(),false,null);
        request.addParam("invoice_type", invoice.invoiceType);
        request.addParam("invoice_title", invoice.invoiceTitle);
        request.addParam("invoice_code", invoice.invoiceCode);
        request.start();
    }

    /**
     * 刷脸支付-支付请求
     */
    public void requestFacePay(String storeid,String buyer_id,String paymoney,String allmoney,String pay_type,String usecoupons,String coupons_info,String usediscount,String ps) {
        try {
            // Built as memberId plus the path with no store part, for example memberId 7 gives
            // "7act=facepay&op=addfacepay". All nine arguments are sent as given.
            String url = memberId + "act=facepay&op=addfacepay";
            StoreApiRequest request = new StoreApiRequest("act=facepay&op=addfacepay", this, null, getData(),false,url);
            request.addParam("storeid", storeid);
            request.addParam("buyer_id", buyer_id);
            request.addParam("paymoney", paymoney );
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
}
