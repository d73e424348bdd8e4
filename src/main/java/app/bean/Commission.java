/*
 * Holds one commission record read from a JSON object with snake_case keys. The no-argument
 * constructor sets every field to zero or the empty string. The JSON constructor overwrites only
 * the keys that are present and non-null, so absent keys keep those same zero or empty values.
 */
package app.bean;

import org.json.JSONObject;

public class Commission {
    public String beanName = "CommissionBean";

    public Commission() {
        storeId = 0;
        buyerId = 0;
        buyerName = "";
        orderPv = 0.0;
        generation = 0;
        memberName = "";
        rate = 0.0;
        money = 0.0;
        type = 0;
        status = 0;
        dtype = 0;
        createTime = 0;
        returnTime = 0;
        finishTime = 0;
    }

    public int storeId;
    public int buyerId;
    public String buyerName = "";
    public double orderPv;
    public int generation;
    public String memberName = "";
    public double rate;
    public double money;
    public int type;
    public int status;
    public int dtype;
    public int createTime;
    public int returnTime;
    public int finishTime;

    /**
     * super() runs Object's constructor, not the no-argument one above. Missing keys therefore get
     * their values from the field declarations: Java's 0 and 0.0 for the numbers, and "" for
     * buyerName and memberName.
     */
    public Commission(JSONObject json) {
        super();
        // One try block wraps every read. If getInt or getDouble cannot convert a value, the keys
        // after it are skipped. Fields read before the failure keep their parsed values, later
        // fields keep their defaults, and the exception is only printed.
        try {
            if (!json.isNull("store_id"))
                this.storeId = json.getInt("store_id");
            if (!json.isNull("buyer_id"))
                this.buyerId = json.getInt("buyer_id");
            if (!json.isNull("buyer_name"))
                this.buyerName = json.getString("buyer_name");
            if (!json.isNull("order_pv"))
                this.orderPv = json.getDouble("order_pv");
            if (!json.isNull("generation"))
                this.generation = json.getInt("generation");
            if (!json.isNull("member_name"))
                this.memberName = json.getString("member_name");
            if (!json.isNull("rate"))
                this.rate = json.getDouble("rate");
            if (!json.isNull("money"))
                this.money = json.getDouble("money");
            if (!json.isNull("type"))
                this.type = json.getInt("type");
            if (!json.isNull("status"))
                this.status = json.getInt("status");
            if (!json.isNull("dtype"))
                this.dtype = json.getInt("dtype");
            if (!json.isNull("create_time"))
                this.createTime = json.getInt("create_time");
            if (!json.isNull("return_time"))
                this.returnTime = json.getInt("return_time");
            if (!json.isNull("finish_time"))
                this.finishTime = json.getInt("finish_time");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
