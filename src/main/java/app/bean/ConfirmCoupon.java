/*
 * Holds one coupon offered when confirming an order, copied from a JSON object key by key. Missing
 * or null keys leave the defaults, which match in the field declarations and the no-argument
 * constructor. Note that couponsType starts at 1 and couponsExmoney at the string "0" rather than
 * empty.
 */
package app.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单可用优惠券实体类
 */
public class ConfirmCoupon {

	public String beanName = "ConfirmCouponBean";

	public int id = 0; //优惠券id
	public String storeHead = ""; //商家头像
	public String storeName = ""; //商家名称
	public String limitClassName = ""; //使用范围名称
	public String endTimeStr = ""; //活动截止时间
	public String limitMoneyStr = ""; //满减规则
	public double couponsDiscount = 0.0; //折扣值
	public String couponsMoney = ""; //固定面额
	public int couponsType = 1; //代金券类型
	public int isSelect = 0; //是否已选中
	public String couponsExmoney = "0"; //代金券销售金额

	public ConfirmCoupon() {
		id = 0;
		storeHead = "";
		storeName = "";
		limitClassName = "";
		endTimeStr = "";
		limitMoneyStr = "";
		couponsDiscount = 0.0;
		couponsMoney = "";
		couponsType = 1;
		isSelect = 0;
		couponsExmoney = "0";
	}


	/**
	 * The keys are snake_case except "limitClassName", which must be sent in camelCase. Only
	 * JSONException is caught, so a null json throws a NullPointerException out of the
	 * constructor. A bad value skips every key after it, leaving those fields at their defaults.
	 */
	public ConfirmCoupon(JSONObject json) {
		super();
		try {
			if (!json.isNull("id"))
				this.id = json.getInt("id");
			if (!json.isNull("store_head"))
				this.storeHead = json.getString("store_head");
			if (!json.isNull("store_name"))
				this.storeName = json.getString("store_name");
			if (!json.isNull("limitClassName"))
				this.limitClassName = json.getString("limitClassName");
			if (!json.isNull("end_time_str"))
				this.endTimeStr = json.getString("end_time_str");
			if (!json.isNull("limit_money_str"))
				this.limitMoneyStr = json.getString("limit_money_str");
			if (!json.isNull("coupons_discount"))
				this.couponsDiscount = json.getDouble("coupons_discount");
			if (!json.isNull("coupons_money"))
				this.couponsMoney = json.getString("coupons_money");
			if (!json.isNull("coupons_type"))
				this.couponsType = json.getInt("coupons_type");
			if (!json.isNull("is_select"))
				this.isSelect = json.getInt("is_select");
			if (!json.isNull("coupons_exmoney"))
				this.couponsExmoney = json.getString("coupons_exmoney");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
