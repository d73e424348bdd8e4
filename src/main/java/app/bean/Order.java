/*
 * Models a shop order in two directions. The JSONObject constructor maps a server order record
 * onto the public fields, and buildOrderJson turns a cart of GoodsBean2 items plus buyer, payment,
 * coupon and balance choices into the JSON sent when an order is placed. The goods of an existing
 * order arrive as a JSON array string in orderContent, and parseOrderContent expands that string
 * into goodsList, placing each gift item after the goods it comes with. Coupon data travels as a
 * JSON string in gouInfo and is parsed into coupon by the constructor or by setGouInfo.
 * buildOrderJson reads the store, balance and session flag from the account singletons, so those
 * must be loaded first.
 */
package app.bean;

import android.util.Log;

import app.session.CntimFacade;
import app.session.AccountManager2;
import app.store.dao.ShopDao;
import app.util.StringUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order implements Serializable {

    /**
     * 订单ID
     */

    public int orderId = 0;
    /**
     * 订单状态
     */
    public int orderState = 0;
    /**
     * 创建时间
     */
    public int createTime = 0;
    /**
     * 接单时间
     */
    public int jiedanTime = 0;
    /**
     * 送达时间
     */
    public int deliveryTime = 0;
    /**
     * 关闭时间
     */
    public int closeTime = 0;
    /**
     * 买家id
     */
    public int buyerId = 0;
    /**
     * 留言
     */
    public String orderMsg = "";
    /**
     * 关闭原因
     */
    public String closeReason = "";
    /**
     * 订单总价
     */
    public double totalPrice = 0.0;
    /**
     * 订单积分
     */
    public double orderPv = 0.0;
    /**
     * 默认收货人
     */
    public String memberName = "";
    /**
     * 默认收货人电话
     */
    public String memberTel = "";

    /**
     * 收货人
     */
    public String orderMemberName = "";
    /**
     * 收货人电话
     */
    public String orderMemberTel = "";

    /**
     * 收货地址
     */
    public String address = "";
    /**
     * TOP等级
     */
    public int top = 0;
    /**
     * 订单内容
     */
    public String orderContent = "";
    /**
     * 经度
     */
    public double longitude = 0;
    /**
     * 纬度
     */
    public double latitude = 0;
    /**
     * 支付类型
     */
    public int payType = -1;

    /**
     * 支付ID
     */
    public String payId = "";

    /**
     * 支付名称
     */
    public String payName = "";

    /**
     * 支付完成
     */
    public int payIsFinish = -1;

    /**
     * 店铺ID
     */
    public int storeId = 0;

    /**
     * Starts as an empty list. Each successful parse of a non-empty array replaces it rather than
     * appending to it, and the JSON constructor leaves it empty until parseOrderContent is called.
     */
    public List<GoodsBean2> goodsList = new ArrayList<GoodsBean2>();

    /**
     * Used as the Log tag when parseGoodsList hits a JSONException.
     */
    public String tag = "OrderBean";

    /**
     * 优惠券类型
     */
    public int gouType = -1;
    /**
     * 优惠券信息
     */
    public String gouInfo = "";

    /**
     * Stays null unless a non-empty gou_info parses, either in the constructor or in setGouInfo,
     * so readers must check it for null.
     */
    public CouponInfo coupon;

    public String storeName;

    /**
     * Filled only from the balance and platform_balance keys of a server record; buildOrderJson
     * computes its own split and does not touch these fields.
     */
    public double balance;
    public double platformBalance;

    // 拼团属性
    public int pendStatus = 0;
    public int pendNumId = 0;
    public int pendMemberNum = 0;
    public String pendName = "";
    public int pendType = 0;

    public String waybillNum = "";

    public String morderId;// 组合支付id

    public int mergePay; // 是否组合支付
    public int usePlatformCoupons; // 是否使用平台券
    public int platformCouponsId; // 平台券id
    public double platformCouponsMoney; // 平台券抵扣额度
    public double creditsNum; // 使用积分抵扣数量
    public double creditsExmoney; // 店铺积分抵扣金额
    public double platformCreditsNum; // 积分抵扣数量
    public double platformCreditsExmoney; // 平台积分抵扣金额
    public int postage; // 支持配送
    public int cancelNopay; // 是否未支付自动取消

    public double mjPrice; // 满减优惠金额

    public int invoiceId; // 发票ID
    public String invoiceTitle; // 发票抬头
    public String invoiceType; // 发票类型

    public double orderAmount; // 订单金额
    public double goodsAmount; // 商品总计

    public double thirdpartMoney; // 第三方支付金额
    public double couponsExmoney; // 优惠券抵扣金额

    // 自提信息
    public String pickupId;
    /**
     * These pickup strings, like morderId, invoiceTitle and invoiceType, default to null rather
     * than to an empty string, so they are still null after parsing a record that lacks the key.
     */
    public String pickupAddress;
    public String pickupName;
    public String pickupTel;
    public String pickupCode;
    public String pickupStoreName;
    public String pickupLongitude;
    public String pickupLatitude;
    public String pickupEditor;

    public int getToStore; // 到店自提
    public String printInfo = "";
    public String clientType = "";
    public int refundTime = 0;
    public String agentMemberId = ""; // 代理人信息
    public String buyerNickName = "";
    public double reducePrice = 0.0;// 改价

    public Order() {
    }

    /**
     * Does not parse null or empty content, so goodsList keeps its current value. Unlike
     * parseOrderContent, it does not store the string in orderContent and does not add gift items.
     */
    private void loadGoodsList(String orderContent) {
        if (!StringUtils2.isEmptyOrNull(orderContent)) {
            parseGoodsList(orderContent);
        }
    }

    /**
     * 解析订单内容中的商品列表
     *
     * @param orderJson
     */
    private void parseGoodsList(String orderJson) {
        // Every array element must be a JSON object. A non-object element throws JSONException,
        // which is caught below after the earlier items have already been added, so goodsList is
        // left partly filled.
        try {
            JSONArray orderArray = new JSONArray(orderJson);
            int length = orderArray.length();
            // An empty array leaves the previous goodsList in place instead of clearing it.
            if (length > 0) {
                goodsList = new ArrayList<GoodsBean2>();
                for (int i = 0; i < length; i++) {
                    GoodsBean2 itemBean = new GoodsBean2(orderArray.getJSONObject(i));
                    goodsList.add(itemBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(tag, "JSONException error");
        }
    }

    /**
     * Builds the order submission payload: goods are serialised with toDetailJson, goods amount
     * and points are summed per item, the coupon discount is applied, and totalprice is that
     * result minus mAccountBalance, the part paid from stored balance. mAccountBalance is unboxed
     * in arithmetic, so it must not be null. The locals totalPrice and goodsAmount shadow the
     * fields of the same names, so this object's own fields are not changed. A JSONException stops
     * filling and returns the object with only the keys put so far.
     */
    public JSONObject buildOrderJson(List<GoodsBean2> orderArray, String buyName, String buyTel, String buyAdr,
                                     String buyMessage, Double baidu_longitude, Double baidu_latitude, int payType, String payId,
                                     String payName, CouponInfo couponInfo, Double mAccountBalance, int getToStore, String idCard,
                                     String trueName) {
        JSONObject result = new JSONObject();

        JSONArray orderContent = new JSONArray();
        // 订单总价
        double totalPrice = 0;
        // 商品总价，不包括优惠
        double goodsAmount = 0;
        double order_pv = 0;
        // Chooses the unit price for each item. If there is no selected spec, or there is one and
        // specOpen is 1, a state of at least 1 uses priceInfo.newPrice and any other state uses
        // price. If a spec is selected and specOpen is not 1, a state of at least 1 together with
        // a specId below 1 uses the spec's costPrice; otherwise the spec's price is used. Example:
        // gouNum 3 at newPrice 4.5 adds 13.5.
        for (GoodsBean2 goods : orderArray) {
            orderContent.put(new GoodsBean2().toDetailJson(goods));
            if (goods.getSelectedSpec() != null) {
                if (goods.specOpen == 1) {
                    if (goods.state >= 1) {
                        goodsAmount += goods.gouNum * goods.priceInfo.newPrice;
                    } else {
                        goodsAmount += goods.gouNum * goods.price;
                    }
                } else {
                    if (goods.state >= 1 && goods.specId < 1) {
                        goodsAmount += goods.gouNum * goods.getSelectedSpec().costPrice;
                    } else {
                        goodsAmount += goods.gouNum * goods.getSelectedSpec().price;
                    }
                }
            } else {
                if (goods.state >= 1) {
                    goodsAmount += goods.gouNum * goods.priceInfo.newPrice;
                } else {
                    goodsAmount += goods.gouNum * goods.price;
                }
            }
            // Points are getGoodsPv times quantity for every item, whichever price branch was
            // taken above.
            order_pv += goods.getGoodsPv() * goods.gouNum;
        }
        // Only totalprice is sent; the undiscounted goodsAmount is not put into the result.
        totalPrice = goodsAmount;
        try {
            result.put("order_content", orderContent);
            // The buyer id comes from the current session flag rather than from a parameter.
            result.put("buyer_id", CntimFacade.getInstance().getSessionFlag());
            result.put("order_msg", buyMessage);
            result.put("address", buyAdr);
            result.put("order_membername", buyName);
            result.put("order_membertel", buyTel);
            result.put("idcard", idCard);
            result.put("truename", trueName);
            // 优惠券抵扣，抵扣后不足时总价为0
            if (couponInfo != null) {
                // When limitMoney is below the coupon's face value, the discount is capped at the
                // current store's cart subtotal for the coupon's limited classes. ShopDao returns
                // that subtotal as the number after the first slash of its summary, and an empty
                // summary counts as 0, which gives no discount. Example: goods 100 with a coupon
                // of 20 and a class subtotal of 15 gives 100 - 15 = 85; a subtotal of 30 instead
                // gives 100 - 20 = 80.
                if (couponInfo.limitMoney < couponInfo.couponsMoney) {
                    String cartSummary = ShopDao.getInstance()
                            .getCartSummary(String.valueOf(AccountManager2.getInstance().getStoreId()), couponInfo.getLimitClasses());
                    Double cartTotal = 0.0;
                    if (!StringUtils2.isEmptyOrNull(cartSummary)) {
                        String[] splitInfo = cartSummary.split("/");
                        cartTotal = Double.valueOf(splitInfo[1]);
                    }
                    if (cartTotal <= couponInfo.couponsMoney) {
                        totalPrice -= cartTotal;
                        if (totalPrice < 0) {
                            totalPrice = 0;
                        }
                    } else {
                        if (totalPrice > couponInfo.couponsMoney) {
                            totalPrice -= couponInfo.couponsMoney;
                        } else {
                            totalPrice = 0;
                        }
                    }
                } else {
                    // Otherwise the full face value is taken off and the total is floored at 0, so
                    // a total of 15 with a coupon of 20 gives 0.
                    if (totalPrice > couponInfo.couponsMoney) {
                        totalPrice -= couponInfo.couponsMoney;
                    } else {
                        totalPrice = 0;
                    }
                }
            }
            // Splits mAccountBalance between the account balance and the platform. An account
            // balance of 30 with 50 requested sends balance 30 and platform_balance 20. An account
            // balance of 80 with 50 requested sends balance 50 and platform_balance 0. Equal
            // amounts take the second branch and also send platform_balance 0.
            if (AccountManager2.getInstance().getBalance() > mAccountBalance) {
                result.put("balance", mAccountBalance);
                result.put("platform_balance", 0);
            } else {
                result.put("balance", AccountManager2.getInstance().getBalance());
                result.put("platform_balance", mAccountBalance - AccountManager2.getInstance().getBalance());
            }
            result.put("get_to_store", getToStore);
            // The whole balance deduction is taken off the post-coupon total: 85 - 50 sends 35.
            result.put("totalprice", totalPrice - mAccountBalance);
            result.put("order_pv", order_pv);
            result.put("longitude", baidu_longitude);
            result.put("latitude", baidu_latitude);
            result.put("pay_type", payType);
            result.put("pay_id", payId);
            result.put("pay_name", payName);
            // The store name comes from the account manager, not from this order's storeName
            // field.
            result.put("store_name", AccountManager2.getInstance().getStoreName());

            // With a coupon, gou_type is 1 and gou_info is a nested object of the coupon's fields.
            // Without one, gou_type is -1 and gou_info is an empty string, which the JSON
            // constructor reads back as no coupon.
            if (couponInfo != null) {
                result.put("gou_type", 1);
                JSONObject gouInfo = new JSONObject();
                // This inner catch keeps a failed coupon field from aborting the payload; gou_info
                // is still put with whatever fields were set.
                try {
                    gouInfo.put("id", couponInfo.id);
                    gouInfo.put("coupons_id", couponInfo.couponsId);
                    gouInfo.put("coupons_name", couponInfo.couponsName);
                    gouInfo.put("coupons_money", couponInfo.couponsMoney);
                    gouInfo.put("limit_time", couponInfo.limitTime);
                    gouInfo.put("limit_money", couponInfo.limitMoney);
                    gouInfo.put("create_time", couponInfo.createTime);
                    gouInfo.put("end_time", couponInfo.endTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                result.put("gou_info", gouInfo);
            } else {
                result.put("gou_type", -1);
                result.put("gou_info", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 设置优惠券信息
     *
     * @param couponInfo
     */
    public void setGouInfo(String couponInfo) {
        // Null or empty input changes nothing. The raw string is stored before it is parsed, so if
        // it is not a valid JSON object, gouInfo still holds it while coupon keeps its earlier
        // value.
        if (!StringUtils2.isEmptyOrNull(couponInfo)) {
            this.gouInfo = couponInfo;
            try {
                JSONObject gouInfo = new JSONObject(couponInfo);
                coupon = new CouponInfo(gouInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 订单信息
     *
     * @param jsonOrder
     */
    public Order(JSONObject jsonOrder) {
        // Every key is optional: isNull is true both for an absent key and for a JSON null, and
        // such fields keep their defaults. One try covers all keys, so a value of the wrong type
        // throws JSONException and every field after it in this sequence also keeps its default.
        // goodsList is not filled here; pass orderContent to parseOrderContent for that.
        try {
            if (!jsonOrder.isNull("order_id")) {
                orderId = jsonOrder.getInt("order_id");
            }
            if (!jsonOrder.isNull("order_state")) {
                orderState = jsonOrder.getInt("order_state");
            }
            if (!jsonOrder.isNull("create_time")) {
                createTime = jsonOrder.getInt("create_time");
            }
            if (!jsonOrder.isNull("buyer_id")) {
                buyerId = jsonOrder.getInt("buyer_id");
            }
            if (!jsonOrder.isNull("order_msg")) {
                orderMsg = jsonOrder.getString("order_msg");
            }
            if (!jsonOrder.isNull("close_reason")) {
                closeReason = jsonOrder.getString("close_reason");
            }
            if (!jsonOrder.isNull("totalprice")) {
                totalPrice = jsonOrder.getDouble("totalprice");
            }
            if (!jsonOrder.isNull("order_pv")) {
                orderPv = jsonOrder.getDouble("order_pv");
            }
            if (!jsonOrder.isNull("member_name")) {
                memberName = jsonOrder.getString("member_name");
            }
            if (!jsonOrder.isNull("member_tel")) {
                memberTel = jsonOrder.getString("member_tel");
            }
            if (!jsonOrder.isNull("address")) {
                address = jsonOrder.getString("address");
            }
            if (!jsonOrder.isNull("delivery_time")) {
                deliveryTime = jsonOrder.getInt("delivery_time");
            }
            if (!jsonOrder.isNull("jiedan_time")) {
                jiedanTime = jsonOrder.getInt("jiedan_time");
            }
            if (!jsonOrder.isNull("close_time")) {
                closeTime = jsonOrder.getInt("close_time");
            }
            if (!jsonOrder.isNull("top")) {
                top = jsonOrder.getInt("top");
            }
            if (!jsonOrder.isNull("order_content")) {
                // order_content must be a JSON array. It is kept only in string form here and
                // turned into goods later.
                orderContent = jsonOrder.getJSONArray("order_content").toString();
            }
            if (!jsonOrder.isNull("order_membername")) {
                orderMemberName = jsonOrder.getString("order_membername");
            }
            if (!jsonOrder.isNull("order_membertel")) {
                orderMemberTel = jsonOrder.getString("order_membertel");
            }
            if (!jsonOrder.isNull("longitude")) {
                longitude = jsonOrder.getDouble("longitude");
            }
            if (!jsonOrder.isNull("latitude")) {
                latitude = jsonOrder.getDouble("latitude");
            }

            if (!jsonOrder.isNull("pay_id")) {
                payId = jsonOrder.getString("pay_id");
            }
            if (!jsonOrder.isNull("pay_type")) {
                payType = jsonOrder.getInt("pay_type");
            }
            if (!jsonOrder.isNull("pay_name")) {
                payName = jsonOrder.getString("pay_name");
            }
            if (!jsonOrder.isNull("pay_isfinish")) {
                payIsFinish = jsonOrder.getInt("pay_isfinish");
            }
            if (!jsonOrder.isNull("storeid")) {
                storeId = jsonOrder.getInt("storeid");
            }
            if (!jsonOrder.isNull("gou_type")) {
                gouType = jsonOrder.getInt("gou_type");
            }

            // getString returns gou_info as text whether the server sent a nested object or a
            // string. An empty value clears gouInfo and leaves coupon null.
            if (!jsonOrder.isNull("gou_info")) {
                String gouInfo = jsonOrder.getString("gou_info");
                if (StringUtils2.isEmptyOrNull(gouInfo)) {
                    this.gouInfo = "";
                } else {
                    JSONObject tempObject = new JSONObject(gouInfo);
                    coupon = new CouponInfo(tempObject);
                    // Storing the re-serialised object keeps gouInfo in the same form setGouInfo
                    // and CouponInfo later parse.
                    this.gouInfo = tempObject.toString();
                }
            }

            if (!jsonOrder.isNull("store_name")) {
                storeName = jsonOrder.getString("store_name");
            }
            if (!jsonOrder.isNull("balance")) {
                balance = jsonOrder.getDouble("balance");
            }
            if (!jsonOrder.isNull("platform_balance")) {
                platformBalance = jsonOrder.getDouble("platform_balance");
            }
            if (!jsonOrder.isNull("get_to_store")) {
                getToStore = jsonOrder.getInt("get_to_store");
            }
            if (!jsonOrder.isNull("waybill_num")) {
                waybillNum = jsonOrder.getString("waybill_num");
            }
            if (!jsonOrder.isNull("morder_id")) {
                morderId = jsonOrder.getString("morder_id");
            }

            if (!jsonOrder.isNull("mergepay")) {
                mergePay = jsonOrder.getInt("mergepay");
            }

            if (!jsonOrder.isNull("use_platform_coupons")) {
                usePlatformCoupons = jsonOrder.getInt("use_platform_coupons");
            }

            if (!jsonOrder.isNull("platform_coupons_id")) {
                platformCouponsId = jsonOrder.getInt("platform_coupons_id");
            }

            if (!jsonOrder.isNull("platform_coupons_money")) {
                platformCouponsMoney = jsonOrder.getDouble("platform_coupons_money");
            }

            if (!jsonOrder.isNull("credits_num")) {
                creditsNum = jsonOrder.getDouble("credits_num");
            }

            if (!jsonOrder.isNull("credits_exmoney")) {
                creditsExmoney = jsonOrder.getDouble("credits_exmoney");
            }

            if (!jsonOrder.isNull("platform_credits_num")) {
                platformCreditsNum = jsonOrder.getDouble("platform_credits_num");
            }

            if (!jsonOrder.isNull("platform_credits_exmoney")) {
                platformCreditsExmoney = jsonOrder.getDouble("platform_credits_exmoney");
            }

            if (!jsonOrder.isNull("postage")) {
                postage = jsonOrder.getInt("postage");
            }
            if (!jsonOrder.isNull("cancel_nopay")) {
                cancelNopay = jsonOrder.getInt("cancel_nopay");
            }

            if (!jsonOrder.isNull("mj_price")) {
                mjPrice = jsonOrder.getDouble("mj_price");
            }

            if (!jsonOrder.isNull("invoice_id")) {
                invoiceId = jsonOrder.getInt("invoice_id");
            }

            if (!jsonOrder.isNull("invoice_title")) {
                invoiceTitle = jsonOrder.getString("invoice_title");
            }

            if (!jsonOrder.isNull("invoice_type")) {
                invoiceType = jsonOrder.getString("invoice_type");
            }

            if (!jsonOrder.isNull("order_amount")) {
                orderAmount = jsonOrder.getDouble("order_amount");
            }

            if (!jsonOrder.isNull("goods_amount")) {
                goodsAmount = jsonOrder.getDouble("goods_amount");
            }

            if (!jsonOrder.isNull("thirdpart_momey")) {
                thirdpartMoney = jsonOrder.getDouble("thirdpart_momey");
            }

            if (!jsonOrder.isNull("coupons_exmoney")) {
                couponsExmoney = jsonOrder.getDouble("coupons_exmoney");
            }

            if (!jsonOrder.isNull("pickup_id")) {
                pickupId = jsonOrder.getString("pickup_id");
            }

            if (!jsonOrder.isNull("pickup_address")) {
                pickupAddress = jsonOrder.getString("pickup_address");
            }
            if (!jsonOrder.isNull("pickup_tel")) {
                pickupTel = jsonOrder.getString("pickup_tel");
            }
            if (!jsonOrder.isNull("pickup_name")) {
                pickupName = jsonOrder.getString("pickup_name");
            }
            if (!jsonOrder.isNull("pickup_store_name")) {
                pickupStoreName = jsonOrder.getString("pickup_store_name");
            }
            if (!jsonOrder.isNull("pickup_code")) {
                pickupCode = jsonOrder.getString("pickup_code");
            }
            if (!jsonOrder.isNull("pickup_longitude")) {
                pickupLongitude = jsonOrder.getString("pickup_longitude");
            }
            if (!jsonOrder.isNull("pickup_latitude")) {
                pickupLatitude = jsonOrder.getString("pickup_latitude");
            }
            if (!jsonOrder.isNull("pickup_editor")) {
                pickupEditor = jsonOrder.getString("pickup_editor");
            }
            if (!jsonOrder.isNull("pend_num_id")) {
                pendNumId = jsonOrder.getInt("pend_num_id");
            }
            if (!jsonOrder.isNull("pend_member_num")) {
                pendMemberNum = jsonOrder.getInt("pend_member_num");
            }
            if (!jsonOrder.isNull("pend_name")) {
                pendName = jsonOrder.getString("pend_name");
            }
            if (!jsonOrder.isNull("pend_type")) {
                pendType = jsonOrder.getInt("pend_type");
            }
            if (!jsonOrder.isNull("print_info")) {
                printInfo = jsonOrder.getString("print_info");
            }
            if (!jsonOrder.isNull("client_type")) {
                clientType = jsonOrder.getString("client_type");
            }
            if (!jsonOrder.isNull("refund_time")) {
                refundTime = jsonOrder.getInt("refund_time");
            }
            if (!jsonOrder.isNull("agent_member_id")) {
                agentMemberId = jsonOrder.getString("agent_member_id");
            }
            if (!jsonOrder.isNull("buyer_nick_name")) {
                buyerNickName = jsonOrder.getString("buyer_nick_name");
            }
            if (!jsonOrder.isNull("reduce_price")) {
                reducePrice = jsonOrder.getDouble("reduce_price");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the string, then rebuilds goodsList from it. Unlike loadGoodsList it does no empty
     * check first, so malformed input logs a JSONException and leaves goodsList as it was; an
     * empty array also keeps the old list.
     */
    public void parseOrderContent(String orderContent) {
        this.orderContent = orderContent;
        try {
            JSONArray contentArray = new JSONArray(orderContent);
            int length = contentArray.length();
            if (length > 0) {
                this.goodsList = new ArrayList<GoodsBean2>();
                for (int j = 0; j < length; j++) {
                    GoodsBean2 goodsBean = new GoodsBean2(contentArray.getJSONObject(j));
                    this.goodsList.add(goodsBean);

                    // Each item's send_goods entries are appended right after that item as hidden
                    // GoodsBean2 rows, so goodsList interleaves items with their gifts: item A
                    // with two gifts followed by item B gives A, gift, gift, B. A gift needs
                    // send_num, goods_name, goods_img and spec_name; if any of these is missing or
                    // of the wrong type, that gift is dropped in the empty catch and the remaining
                    // gifts are still read.
                    if (!contentArray.getJSONObject(j).isNull("send_goods")) {
                        JSONArray giftArray = contentArray.getJSONObject(j).getJSONArray("send_goods");
                        for (int k = 0; k < giftArray.length(); k++) {
                            try {
                                JSONObject giftObject = giftArray.getJSONObject(k);
                                GoodsBean2 giftBean = new GoodsBean2();
                                giftBean.hidden = true;
                                giftBean.gouNum = giftObject.getInt("send_num");
                                // goodsName carries the gift prefix for display, while goodsDesc
                                // keeps the plain name.
                                giftBean.goodsName = "[赠品]" + giftObject.getString("goods_name");
                                giftBean.goodsDesc = giftObject.getString("goods_name");
                                giftBean.imageUrls.add(giftObject.getString("goods_img"));
                                giftBean.specOpen = 1;
                                giftBean.specName = giftObject.getString("spec_name");

                                this.goodsList.add(giftBean);
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
