/*
 * Holds a coupon available to be received, read from JSON. Amount and type are kept as strings.
 * couponsValue is filled from the "limit" member of a nested JSON string when that member is
 * present.
 */
package app.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券实体类
 */
public class CouponReceive {

    public String beanName = "CouponsBean";
    public int id = 0;
    public int couponsId = 0;
    public String couponsMoney = "";
    /**
     * Read with getString and stored as text, unlike the int couponsType in the other coupon
     * beans.
     */
    public String couponsType = "";
    public double couponsDiscount = 0.0;
    public String couponsValue = "";
    public int takeType = 0;

    public CouponReceive() {
        super();
        id = 0;
        couponsId = 0;
        couponsMoney = "";
        couponsType = "";
        couponsDiscount = 0.0;
        couponsValue = "";
        takeType = 0;
    }


    public CouponReceive(JSONObject json) {
        super();
        try {
            if (!json.isNull("id"))
                this.id = json.getInt("id");
            if (!json.isNull("coupons_id"))
                this.couponsId = json.getInt("coupons_id");
            if (!json.isNull("coupons_money"))
                this.couponsMoney = json.getString("coupons_money");
            if (!json.isNull("coupons_type"))
                this.couponsType = json.getString("coupons_type");
            if (!json.isNull("coupons_discount"))
                this.couponsDiscount = json.getDouble("coupons_discount");
            if (!json.isNull("take_type"))
                this.takeType = json.getInt("take_type");
            // couponsValue is first set to the raw "coupons_value" text and replaced only when the
            // nested object has "limit". Example: {"name":"A"} leaves couponsValue as that JSON
            // text. Text that is not JSON throws, but the raw text stays in the field.
            if (!json.isNull("coupons_value")){
                couponsValue = json.getString("coupons_value");
                JSONObject couponValue = new JSONObject(couponsValue);
                if (!couponValue.isNull("limit"))
                    this.couponsValue = couponValue.getString("limit");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
