/*
 * Builds one member balance-ledger entry from a JSON object whose keys are partly short codes (id,
 * mid, tid, sid, ps, money). Each key that is present and not null overwrites the field's default.
 * Absent keys leave the default, so the String fields declared without a value stay null. After
 * pay_type is read, a typeId of 20 replaces payName with a fixed refund label chosen by payType.
 */
package app.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员余额资金流水数据
 */

public class BalanceBean {
    public String beanName = "BalanceBean";
    public int balanceId = 0;
    public int memberId = 0;
    public int storeId = 0;
    public int typeId = 0;
    public int createTime = 0;
    public String remark = "";
    public double amount = 0;
    public String payTypeName = "";
    public double balance;
    public String payName = "";
    public String balanceSn;
    public String client;
    public String sellerName;
    public double payMoney;
    public int payType;
    public String rechargeCardId;
    public String rechargeOrderSn;
    public String deviceId;
    public String refundSn;
    public int weight;
    public int orderId;
    public String memberName = "";


    /**
     * A JSONException at any key stops reading the rest, and values set before it remain.
     */
    public BalanceBean(JSONObject object) {
        try {
            if (object.isNull("id") == false) {
                this.balanceId = object.getInt("id");
            }
            if (object.isNull("mid") == false) {
                this.memberId = object.getInt("mid");
            }
            if (object.isNull("tid") == false) {
                this.typeId = object.getInt("tid");
            }
            if (object.isNull("sid") == false) {
                this.storeId = object.getInt("sid");
            }
            if (object.isNull("create_time") == false) {
                this.createTime = object.getInt("create_time");
            }
            if (object.isNull("ps") == false) {
                this.remark = object.getString("ps");
            }
            if (object.isNull("money") == false) {
                this.amount = object.getDouble("money");
            }
            if (object.isNull("type_name") == false) {
                this.payTypeName = object.getString("type_name");
            }
            if (object.isNull("member_name") == false) {
                this.memberName = object.getString("member_name");
            }
            if (object.isNull("orderid") == false) {
                // Catching here keeps the outer try going, so balance and every later key are
                // still read.
                try {
                    this.orderId = object.getInt("orderid");
                } catch (Exception e) {
                    // a non-numeric orderid is ignored
                }
            }

            if (object.isNull("balance") == false) {
                this.balance = object.getDouble("balance");
            }
            if (object.isNull("pay_name") == false) {
                this.payName = object.getString("pay_name");
            }
            if (object.isNull("balance_sn") == false) {
                this.balanceSn = object.getString("balance_sn");
            }
            if (object.isNull("client") == false) {
                this.client = object.getString("client");
            }
            if (object.isNull("seller_name") == false) {
                this.sellerName = object.getString("seller_name");
            }
            if (object.isNull("pay_money") == false) {
                this.payMoney = object.getDouble("pay_money");
            }
            if (object.isNull("pay_type") == false) {
                this.payType = object.getInt("pay_type");
                // tid and pay_name are both read before pay_type, so for typeId 20 this label
                // overrides any pay_name from the JSON. Pay types 4 and 5 share one label, and any
                // other payType keeps the JSON pay_name. For example, tid 20 with pay_type 1 gives
                // the second label.
                if (this.typeId == 20) {
                    if (this.payType == 0) {
                        this.payName = "现金退款";
                    } else if (this.payType == 1) {
                        this.payName = "微信退款";
                    } else if (this.payType == 2) {
                        this.payName = "支付宝退款";
                    } else if (this.payType == 3) {
                        this.payName = "银行卡退款";
                    } else if (this.payType == 4) {
                        this.payName = "原路退回";
                    } else if (this.payType == 5) {
                        this.payName = "原路退回";
                    }
                }
            }
            if (object.isNull("recharge_card_id") == false) {
                this.rechargeCardId = object.getString("recharge_card_id");
            }
            if (object.isNull("recharge_order_sn") == false) {
                this.rechargeOrderSn = object.getString("recharge_order_sn");
            }
            if (object.isNull("device_id") == false) {
                this.deviceId = object.getString("device_id");
            }
            if (object.isNull("refund_sn") == false) {
                this.refundSn = object.getString("refund_sn");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves every field at its declared default, and the String fields declared without a value
     * stay null.
     */
    public BalanceBean() {
    	super();
    }
}
