/*
 * Holds one payment record read from JSON. The ids and order number are strings, money is a
 * double, and pay type, creation time, pay source and store id are ints. Keys that are absent or
 * null keep the field's default.
 */
package app.bean;

import org.json.JSONObject;

public class PayRecord {
    public String id = "";
    public String payId = "";
    public double money = 0;
    public int payType = 0;
    public int createTime = 0;
    public int paySource = 0;
    public int storeId = 0;
    public String orderSn = "";

    public PayRecord() {

    }

    /**
     * Any exception ends reading, including a null argument or a value that getInt or getDouble
     * cannot convert. Fields set before that point keep their values.
     */
    public PayRecord(JSONObject json) {
        try {
            if (!json.isNull("id")) {
                this.id = json.getString("id");
            }
            if (!json.isNull("pay_id")) {
                this.payId = json.getString("pay_id");
            }

            if (!json.isNull("money")) {
                this.money = json.getDouble("money");
            }

            if (!json.isNull("pay_type")) {
                this.payType = json.getInt("pay_type");
            }

            if (!json.isNull("create_time")) {
                this.createTime = json.getInt("create_time");
            }
            if (!json.isNull("pay_source")) {
                this.paySource = json.getInt("pay_source");
            }

            if (!json.isNull("store_id")) {
                this.storeId = json.getInt("store_id");
            }
            if (!json.isNull("order_sn")) {
                this.orderSn = json.getString("order_sn");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
