/*
 * Holds one pay order parsed from JSON. It carries store and buyer ids, a paid amount, an original
 * amount, a discount, payment method fields, coupon and success flags, coupon details, a member
 * name and a note. Absent keys leave fields at their defaults, which here include null for three
 * of the strings.
 */
package app.bean;

import org.json.JSONException;
import org.json.JSONObject;

/*****
 * 面对订单实体
 *
 */
public class FacePayOrder {
	/****
	 * 类型
	 */
  public String beanType = "FacePayBean";

  /***
   * 订单ID
   */
  public int id = 0;
  /*****
   * 店铺ID
   */
  public int storeId = 0;
  /*****
   * 会员ID
   */
  public int buyerId = 0;
  /*****
   * 购买金额
   */
  public double payMoney = 0;
  /**
   * 原始金额
   */
  public double allMoney = 0;
  /***
   * 折扣
   */
  public double discount = 0;
  /***
   * 支付方式
   */
  public int payType = 0;
  /****
   * 支付名称
   */
  public String payName = "";
  /***
   * 支付编号
   */
  public String payId = "";
  /***
   * 创建时间
   */
  public int createTime;
  /***
   * 使用代金劵
   */
  public int useCoupons;
  /***
   * 支付成功
   */
  public int paySuccess;

  /**
   * 优惠明细
   */
  public String couponsInfo;
	/*****
	 * 会员名称
	 */
	public String memberName;
	/***
	 * 备注
	 */
	public String note;

    /**
     * Unlike the other strings, couponsInfo, memberName and note have no initializer and stay null
     * here. createTime, useCoupons and paySuccess start at 0.
     */
    public FacePayOrder() {

    }

    /**
     * Only JSONException is caught. A parse error is printed and the later keys keep their
     * defaults, which leaves those three strings null.
     */
    public FacePayOrder(JSONObject item) {
        try {
            if (!item.isNull("id")) {
                id = item.getInt("id");
            }
            if (!item.isNull("store_id")) {
                storeId = item.getInt("store_id");
            }
            if (!item.isNull("buyer_id")) {
                buyerId = item.getInt("buyer_id");
            }
            // The amount keys are lowercase without underscores (paymoney, allmoney), unlike most
            // other keys here.
            if (!item.isNull("paymoney")) {
                payMoney = item.getDouble("paymoney");
            }

            if (!item.isNull("allmoney")) {
                allMoney = item.getDouble("allmoney");
            }
            if (!item.isNull("discount")) {
                discount = item.getDouble("discount");
            }

            if (!item.isNull("pay_type")) {
                payType = item.getInt("pay_type");
            }
            if (!item.isNull("pay_name")) {
                payName = item.getString("pay_name");
            }

            if (!item.isNull("pay_id")) {
                payId = item.getString("pay_id");
            }
            if (!item.isNull("create_time")) {
                createTime = item.getInt("create_time");
            }

            // usecoupons likewise has no underscore, while pay_success does.
            if (!item.isNull("usecoupons")) {
                useCoupons = item.getInt("usecoupons");
            }
            if (!item.isNull("pay_success")) {
                paySuccess = item.getInt("pay_success");
            }

            if (!item.isNull("coupons_info")) {
                couponsInfo = item.getString("coupons_info");
            }

			if (!item.isNull("member_name")) {
				memberName = item.getString("member_name");
			}

			// The note field is read from the key ps.
			if (!item.isNull("ps")) {
				note = item.getString("ps");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
