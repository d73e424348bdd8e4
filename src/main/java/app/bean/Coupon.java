/*
 * Holds a coupon summary read from JSON. The display name is not a plain key: it is taken from a
 * JSON object nested as a string inside "coupons_value".
 */
package app.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券实体类
 */
public class Coupon {

	public String beanName = "CouponsBean";

	/**
	 * Filled from the capitalised key "Id", unlike the lower-case keys used for the other fields.
	 */
	public int id = 0;
	public String useRange = "";
	public String couponName = "";
	public String limitTimeRange = "";
	public double couponsDiscount = 0.0;
	public String couponsMoney = "";
	public int couponsType = 1;
	public int state = 0;

	public Coupon() {
		super();
		id = 0;
		useRange = "";
		couponName = "";
		limitTimeRange = "";
		couponsDiscount = 0.0;
		couponsMoney = "";
		couponsType = 1;
		state = 0;
	}


	public Coupon(JSONObject json) {
		super();
		try {
			if (!json.isNull("Id"))
				this.id = json.getInt("Id");
			if (!json.isNull("use_range"))
				this.useRange = json.getString("use_range");
			// "coupons_value" is a string that is parsed a second time as JSON, and only its
			// "name" member is kept. If that string is not valid JSON, the JSONException skips
			// limit_time_range, coupons_discount and coupons_type, which keep their defaults.
			if (!json.isNull("coupons_value")){
				String couponsValue = json.getString("coupons_value");
				JSONObject couponValue = new JSONObject(couponsValue);
				if (!couponValue.isNull("name"))
				this.couponName = couponValue.getString("name");
			}
			if (!json.isNull("limit_time_range"))
				this.limitTimeRange = json.getString("limit_time_range");
			if (!json.isNull("coupons_discount"))
				this.couponsDiscount = json.getDouble("coupons_discount");
			if (!json.isNull("coupons_money"))
				this.couponsMoney = json.getString("coupons_money");
			if (!json.isNull("coupons_type"))
				this.couponsType = json.getInt("coupons_type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
