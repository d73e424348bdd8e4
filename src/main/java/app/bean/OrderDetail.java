/*
 * Holds one order's header values and its goods list, filled from a JSON object with one isNull
 * check per key. The order_content key holds a JSON array as text, which the constructor hands to
 * parseOrderContent; that method turns each element into a GoodsBean2 in orderItems. Several
 * fields can be filled from two keys, and whichever key the constructor reads later wins. copy
 * duplicates most header values but not the goods list.
 */
package app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.CommonUtil;

//订单基本信息
public class OrderDetail implements Serializable {
    /**
     * orderId is read with getInt, while storeId and buyerId are kept as strings; buyerId defaults
     * to "0".
     */
    public int orderId = 0;
    public String orderSn = "";
    public String storeId = "";
    public String buyerId = "0";
    public String operator = "";
    public double actualAmount = 0;
    public double orderAmount = 0;
    public double receiveAmount = 0;
    public int createTime = 0;
    public int orderState = 0;
    public String storeName = "";
    public String memberName = "";
    public String memberTel = "";
    public double storeDiscountAmount = 0;
    public double storeDiscount = 0;
    public double memberDiscountAmount = 0;
    public double memberDiscount = 0;
    public int creditsNum = 0;
    public double creditsExMoney = 0;
    public int platformCreditsNum = 0;
    public double platformCreditsExMoney = 0;
    public double thirdpartMoney = 0;
    public double balance = 0;
    public double platformBalance = 0;
    public int useCoupons = 0;
    public int couponsId = 0;
    public double couponsExchangeMoney = 0;
    public String couponsContent = "";
    public int useplatformCoupons = 0;
    public int platformCouponsId = 0;
    public double platformCouponsMoney = 0;
    public String platformCouponsContent = "";
    public double disparityPrice = 0;
    public double storeReduceMoney = 0;
    /**
     * The four charge accounts are read as doubles from cash_charge_account, bank_charge_account,
     * ali_charge_account and wx_charge_account.
     */
    public double cashChargeAccount = 0;
    public double bankChargeAccount = 0;
    public double aliChargeAccount = 0;
    public double wxChargeAccount = 0;
    public int freeOrder = 0;
    public String freeOrderReason = "";
    public double oddChange = 0;
    /**
     * Raw order_content text, which parseOrderContent stores even when it fails to parse.
     */
    public String orderContent = "";
    public int refundOrder = 0;
    public double invoiceMoney = 0;
    public int invoiceType = 0;
    public String invoiceTitle = "";
    public String invoiceNumber = "";
    public String invoiceEmail = "";
    public String invoiceTel = "";
    public int invoiceCreateTime = 0;
    public int isSync = 0;
    public String deviceId = "";
    public int paySource = 0;
    public int refundTime = 0;
    public String printInfo = "";
    /**
     * pendNumId has no initializer, so it is 0 when pend_num_id is missing. pendName, orderMsg and
     * cashierId are null rather than empty in that case, so callers must handle null.
     */
    public int pendNumId;
    public String pendName;
    public String orderMsg;
    public String cashierId;
    /**
     * extraText is not read from JSON, though copy carries it over.
     */
    public String extraText = "";
    /**
     * Set only when line_goods_price is present, from the value formatted by
     * CommonUtil.formatDecimal.
     */
    public String linePriceText = "";
    public String refundSn = "";
    public String refundContent = "";
    /**
     * Holds the same string as linePriceText after parsing. copy does not carry it over, so a copy
     * keeps the empty default.
     */
    public String linePriceCopy = "";
    /**
     * Read from order_details_content but never parsed here, and copy leaves it out.
     */
    public String orderDetailsContent = "";
    /**
     * flagged and the four extraAmount fields are not read from JSON, and copy leaves them at
     * their initial values.
     */
    public boolean flagged = false;

    public double extraAmount1 = 0;

    public double extraAmount2 = 0;

    public double extraAmount3 = 0;

    public double extraAmount4 = 0;
    /**
     * Kept as a string; defaults to "0" when goods_unit is absent or null.
     */
    public String goodsUnit = "0";
    /**
     * memberAvatar and memberNickname are read from JSON but left out of copy.
     */
    public String memberAvatar = "";
    public String memberNickname = "";

    //订单的商品列表
    public List<GoodsBean2> orderItems = new ArrayList<>();

    /**
     * Leaves every field at its initial value, with orderItems an empty list rather than null.
     */
    public OrderDetail() {

    }

    /**
     * 解析订单详情内容 即 商品项目信息
     *
     * @param content
     */
    public void parseOrderContent(String content) {
        // The text is stored before parsing, so orderContent holds it even when it is not a valid
        // JSON array.
        this.orderContent = content;
        try {
            // Text that is not a JSON array throws JSONException here, and orderItems is then left
            // as it was.
            JSONArray arr = new JSONArray(content);
            int len = arr.length();
            // An empty array keeps the existing orderItems instead of clearing it, so a later call
            // with "[]" leaves earlier items in place.
            if (len > 0) {
                // A non-empty array replaces the list. If an element is not an object,
                // getJSONObject throws, and the new list keeps only the items added before that
                // element.
                this.orderItems = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    GoodsBean2 item = new GoodsBean2(arr.getJSONObject(i));  //字符串转JSONObject转GoodsBean2对象
                    orderItems.add(item);
                }
            }
            System.gc();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //复制订单基本信息 不包括 订单的商品列表
    public OrderDetail copy() {
        // The new object keeps its own empty orderItems list; calling parseOrderContent on its
        // copied orderContent fills it again.
        OrderDetail bean = new OrderDetail();
        // Each field is assigned directly, so strings are shared with the original rather than
        // rebuilt.
        bean.orderId = orderId;
        bean.orderSn = orderSn;
        bean.storeId = storeId;
        bean.buyerId = buyerId;
        bean.operator = operator;
        bean.actualAmount = actualAmount;
        bean.orderAmount = orderAmount;
        bean.receiveAmount = receiveAmount;
        bean.createTime = createTime;
        bean.orderState = orderState;
        bean.storeName = storeName;
        bean.memberName = memberName;
        bean.memberTel = memberTel;
        bean.storeDiscountAmount = storeDiscountAmount;
        bean.storeDiscount = storeDiscount;
        bean.memberDiscountAmount = memberDiscountAmount;
        bean.memberDiscount = memberDiscount;
        bean.creditsNum = creditsNum;
        bean.creditsExMoney = creditsExMoney;
        bean.platformCreditsNum = platformCreditsNum;
        bean.platformCreditsExMoney = platformCreditsExMoney;
        bean.thirdpartMoney = thirdpartMoney;
        bean.balance = balance;
        bean.platformBalance = platformBalance;
        bean.useCoupons = useCoupons;
        bean.couponsId = couponsId;
        bean.couponsExchangeMoney = couponsExchangeMoney;
        bean.couponsContent = couponsContent;
        bean.useplatformCoupons = useplatformCoupons;
        bean.platformCouponsId = platformCouponsId;
        bean.platformCouponsMoney = platformCouponsMoney;
        bean.platformCouponsContent = platformCouponsContent;
        bean.disparityPrice = disparityPrice;
        bean.storeReduceMoney = storeReduceMoney;
        bean.cashChargeAccount = cashChargeAccount;
        bean.bankChargeAccount = bankChargeAccount;
        bean.aliChargeAccount = aliChargeAccount;
        bean.wxChargeAccount = wxChargeAccount;
        bean.freeOrder = freeOrder;
        bean.freeOrderReason = freeOrderReason;
        bean.oddChange = oddChange;
        bean.orderContent = orderContent;
        bean.refundOrder = refundOrder;
        bean.invoiceMoney = invoiceMoney;
        bean.invoiceType = invoiceType;
        bean.invoiceTitle = invoiceTitle;
        bean.invoiceNumber = invoiceNumber;
        bean.invoiceEmail = invoiceEmail;
        bean.invoiceTel = invoiceTel;
        bean.invoiceCreateTime = invoiceCreateTime;
        bean.isSync = isSync;
        bean.deviceId = deviceId;
        bean.paySource = paySource;
        bean.refundTime = refundTime;
        bean.printInfo = printInfo;
        bean.pendNumId = pendNumId;
        bean.pendName = pendName;
        bean.orderMsg = orderMsg;
        bean.cashierId = cashierId;
        bean.extraText = extraText;
        bean.linePriceText = linePriceText;
        bean.refundSn = refundSn;
        bean.refundContent = refundContent;
        bean.goodsUnit = goodsUnit;
        return bean;
    }

    /**
     * Keys are read in the order shown. A value that getInt or getDouble cannot convert throws
     * JSONException, which ends reading: fields already set keep their values and every later key
     * is skipped.
     */
    public OrderDetail(JSONObject json) {
        try {
            if (!json.isNull("order_id")) {
                this.orderId = json.getInt("order_id");
            }
            if (!json.isNull("order_sn")) {
                this.orderSn = json.getString("order_sn");
            }
            if (!json.isNull("member_nickname")) {
                this.memberNickname = json.getString("member_nickname");
            }
            if (!json.isNull("member_avatar")) {
                this.memberAvatar = json.getString("member_avatar");
            }
            // The key here is storeid, without an underscore, and the value is kept as a string.
            if (!json.isNull("storeid")) {
                this.storeId = json.getString("storeid");
            }
            if (!json.isNull("buyer_id")) {
                this.buyerId = json.getString("buyer_id");
            }
            if (!json.isNull("order_actual_amount")) {
                this.actualAmount = json.getDouble("order_actual_amount");
            }
            if (!json.isNull("order_amount")) {
                this.orderAmount = json.getDouble("order_amount");
            }
            if (!json.isNull("receive_amount")) {
                this.receiveAmount = json.getDouble("receive_amount");
            }
            if (!json.isNull("create_time")) {
                this.createTime = json.getInt("create_time");
            }
            if (!json.isNull("order_state")) {
                this.orderState = json.getInt("order_state");
            }
            if (!json.isNull("store_name")) {
                this.storeName = json.getString("store_name");
            }
            if (!json.isNull("member_name")) {
                this.memberName = json.getString("member_name");
            }
            if (!json.isNull("member_tel")) {
                this.memberTel = json.getString("member_tel");
            }
            if (!json.isNull("store_discount_amount")) {
                this.storeDiscountAmount = json.getDouble("store_discount_amount");
            }
            if (!json.isNull("store_discount")) {
                this.storeDiscount = json.getDouble("store_discount");
            }
            if (!json.isNull("member_discount_amount")) {
                this.memberDiscountAmount = json.getDouble("member_discount_amount");
            }
            if (!json.isNull("member_discount")) {
                this.memberDiscount = json.getDouble("member_discount");
            }
            if (!json.isNull("credits_num")) {
                this.creditsNum = json.getInt("credits_num");
            }
            if (!json.isNull("credits_exmoney")) {
                this.creditsExMoney = json.getDouble("credits_exmoney");
            }
            if (!json.isNull("platform_credits_num")) {
                this.platformCreditsNum = json.getInt("platform_credits_num");
            }
            if (!json.isNull("platform_credits_exmoney")) {
                this.platformCreditsExMoney = json.getDouble("platform_credits_exmoney");
            }
            // Read from the key thirdpart_momey.
            if (!json.isNull("thirdpart_momey")) {
                this.thirdpartMoney = json.getDouble("thirdpart_momey");
            }
            if (!json.isNull("balance")) {
                this.balance = json.getDouble("balance");
            }
            if (!json.isNull("platform_balance")) {
                this.platformBalance = json.getDouble("platform_balance");
            }
            if (!json.isNull("use_coupons")) {
                this.useCoupons = json.getInt("use_coupons");
            }
            if (!json.isNull("coupons_id")) {
                this.couponsId = json.getInt("coupons_id");
            }
            if (!json.isNull("coupons_exchange_money")) {
                this.couponsExchangeMoney = json.getDouble("coupons_exchange_money");
            }
            if (!json.isNull("coupons_content")) {
                this.couponsContent = json.getString("coupons_content");
            }
            if (!json.isNull("use_platform_coupons")) {
                this.useplatformCoupons = json.getInt("use_platform_coupons");
            }
            if (!json.isNull("platform_coupons_id")) {
                this.platformCouponsId = json.getInt("platform_coupons_id");
            }
            if (!json.isNull("platform_coupons_money")) {
                this.platformCouponsMoney = json.getDouble("platform_coupons_money");
            }
            if (!json.isNull("platform_coupons_content")) {
                this.platformCouponsContent = json.getString("platform_coupons_content");
            }
            if (!json.isNull("store_reduce_money")) {
                this.storeReduceMoney = json.getDouble("store_reduce_money");
            }
            if (!json.isNull("disparity_price")) {
                this.disparityPrice = json.getDouble("disparity_price");
            }

            if (!json.isNull("cash_charge_account")) {
                this.cashChargeAccount = json.getDouble("cash_charge_account");
            }
            if (!json.isNull("bank_charge_account")) {
                this.bankChargeAccount = json.getDouble("bank_charge_account");
            }
            if (!json.isNull("ali_charge_account")) {
                this.aliChargeAccount = json.getDouble("ali_charge_account");
            }
            if (!json.isNull("wx_charge_account")) {
                this.wxChargeAccount = json.getDouble("wx_charge_account");
            }
            if (!json.isNull("free_order")) {
                this.freeOrder = json.getInt("free_order");
            }
            if (!json.isNull("free_order_reason")) {
                this.freeOrderReason = json.getString("free_order_reason");
            }
            if (!json.isNull("odd_change")) {
                this.oddChange = json.getDouble("odd_change");
            }
            // Only JSONException from parsing is caught inside parseOrderContent, so a badly
            // formed goods array does not stop the rest of this constructor.
            if (!json.isNull("order_content")) {
                this.orderContent = json.getString("order_content");
                parseOrderContent(this.orderContent); //解析订单详情内容 即商品项目信息
            }
            if (!json.isNull("refund_order")) {
                this.refundOrder = json.getInt("refund_order");
            }
            if (!json.isNull("invoice_money")) {
                this.invoiceMoney = json.getDouble("invoice_money");
            }
            if (!json.isNull("invoice_type")) {
                this.invoiceType = json.getInt("invoice_type");
            }
            if (!json.isNull("invoice_title")) {
                this.invoiceTitle = json.getString("invoice_title");
            }
            if (!json.isNull("invoice_number")) {
                this.invoiceNumber = json.getString("invoice_number");
            }
            if (!json.isNull("invoice_email")) {
                this.invoiceEmail = json.getString("invoice_email");
            }
            if (!json.isNull("invoice_tel")) {
                this.invoiceTel = json.getString("invoice_tel");
            }
            if (!json.isNull("invoice_create_time")) {
                this.invoiceCreateTime = json.getInt("invoice_create_time");
            }
            if (!json.isNull("is_sync")) {
                this.isSync = json.getInt("is_sync");
            }
            if (!json.isNull("device_id")) {
                this.deviceId = json.getString("device_id");
            }
            if (!json.isNull("pay_source")) {
                this.paySource = json.getInt("pay_source");
            }
            if (!json.isNull("refund_time")) {
                this.refundTime = json.getInt("refund_time");
            }
            // The key operationer fills operator.
            if (!json.isNull("operationer")) {
                this.operator = json.getString("operationer");
            }
            if (!json.isNull("print_info")) {
                this.printInfo = json.getString("print_info");
            }

            if (!json.isNull("pend_num_id")) {
                this.pendNumId = json.getInt("pend_num_id");
            }
            if (!json.isNull("pend_name")) {
                this.pendName = json.getString("pend_name");
            }
            if (!json.isNull("order_msg")) {
                this.orderMsg = json.getString("order_msg");
            }

            // Kept as a string. Without cashier_id the field stays null, unlike CashierBean, whose
            // cashierId defaults to "0".
            if (!json.isNull("cashier_id")) {
                this.cashierId = json.getString("cashier_id");
            }
            if (!json.isNull("refund_sn")) {
                this.refundSn = json.getString("refund_sn");
            }
            if (!json.isNull("refund_content")) {
                this.refundContent = json.getString("refund_content");
            }
            // order_total_price replaces the value read from order_amount. For example,
            // order_amount 100 and order_total_price 90 leave orderAmount at 90.
            if (!json.isNull("order_total_price")) {
                this.orderAmount = json.getDouble("order_total_price");
            }
            // refund_success_time replaces the value read from create_time, so a record with both
            // keys ends up holding the refund_success_time value.
            if (!json.isNull("refund_success_time")) {
                this.createTime = json.getInt("refund_success_time");
            }
            if (!json.isNull("order_details_content")) {
                this.orderDetailsContent = json.getString("order_details_content");
            }

            // line_goods_price replaces the value read from order_actual_amount. Its formatted
            // text then fills linePriceText, and linePriceCopy points to the same string.
            if (!json.isNull("line_goods_price")) {
                this.actualAmount = json.getDouble("line_goods_price");
                this.linePriceText = CommonUtil.formatDecimal(this.actualAmount);
                this.linePriceCopy = this.linePriceText;
            }
            // coupons_exmoney replaces the value read from coupons_exchange_money when both keys
            // are present.
            if (!json.isNull("coupons_exmoney")) {
                this.couponsExchangeMoney = json.getDouble("coupons_exmoney");
            }

            if (!json.isNull("goods_unit")) {
                this.goodsUnit = json.getString("goods_unit");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
