/*
 * Holds a coupon claimed by a member. It is filled from JSON, and toJson writes a subset of it
 * back. limitClass stores the coupon's class range as a JSON array string: setLimitClasses builds
 * that array, and getLimitClasses reads it back. Reading expands each class id through ClassDao
 * and restores the classStr field as a side effect. The two methods share this array layout, so
 * changing the keys in one requires changing the other.
 */
package app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.store.dao.ClassDao;
import app.util.StringUtils2;

/**
 * 优惠券实体类
 */
public class CouponInfo implements Serializable {
	public String beanName = "NoticeBean";
	public int id = 0;
	public int storeId = 0;
	public int memberId = 0;
	public int couponsId = 0;
	public String couponsName = "";
	public int couponsMoney = 0;// 优惠券面额
	/**
	 * Starts at -1 rather than 0, so a coupon whose JSON has no limit_time can be told apart from
	 * one that explicitly sends 0.
	 */
	public int limitTime = -1;// 过期天数
	public int limitMoney = 0;// 满额
	public int createTime = 0;// 领取时间
	public int endTime = 0;
	public String remark = "";
	public int state = 0; // 优惠券使用状态 0：未使用  1：使用
	public int bindOrder = 0;//已绑定订单
	public String storeHead = "";//店铺头像
	public String storeName = ""; //店铺名称
	public int limitSales = 0;//该优惠劵是否能和其他营销活动一起享受（0不能；1能）
	public String limitClass = ""; //优惠券可用范围
	public String classStr = "";//商品分类范围
	public int couponsType = 0; //优惠券类型（0 面额 1 折扣）
	public double couponsDiscount = 1.0;//优惠券折扣

	public CouponInfo() {
		super();
		id = 0;
		storeId = 0;
		memberId = 0;
		couponsId = 0;
		couponsName = "";
		limitTime = -1;// 过期天数
		couponsMoney = 0;// 优惠券面额
		limitMoney = 0;// 满额
		createTime = 0;// 领取时间
		endTime = 0;
		remark = "";
		state = 0;
		bindOrder = 0;
		storeHead = "";
		storeName = "";
		limitSales = 0;
		limitClass = "";
		classStr = "";
		couponsType = 0;
		couponsDiscount = 1.0D;
	}

	/**
	 * Rebuilds limitClass as one {"class_id": id} object per list entry, in list order, followed
	 * by exactly one {"classStr": classStr} object. Example: ["3","7"] with "Shoes" gives
	 * [{"class_id":"3"},{"class_id":"7"},{"classStr":"Shoes"}]. An empty list leaves only the
	 * classStr entry. This method does not assign the classStr field. If classStr is null,
	 * org.json drops the key, so the last entry becomes {}, which getLimitClasses skips. A null
	 * list throws a NullPointerException, which is not caught.
	 */
	public void setLimitClasses(List<String> list, String classStr) {
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < list.size(); i++){
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("class_id", list.get(i));
				jsonArray.put(jsonObject);
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("classStr", classStr);
			jsonArray.put(jsonObject);

			limitClass = jsonArray.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty list when limitClass is null or empty. For every element that has class_id,
	 * all ids returned by ClassDao.getSameIdList("", id) are appended in array order, and
	 * duplicates are kept. An element with class_id never sets classStr, because of the else-if. A
	 * parse error partway through returns the ids gathered up to that point.
	 */
	public List<String> getLimitClasses() {
		List<String> itemsList = new ArrayList<>();
		if (!StringUtils2.isEmptyOrNull(limitClass)) {
			try{
				JSONArray jsonArray = new JSONArray(limitClass);
				for (int i = 0; i < jsonArray.length(); i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					if (!jsonObject.isNull("class_id")) {
						List<String> list = ClassDao.getInstance().getSameIdList("", jsonObject.getString("class_id"));
						itemsList.addAll(list);
					}else if (!jsonObject.isNull("classStr")) {
						classStr = jsonObject.getString("classStr");
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return itemsList;
	}

	/**
	 * Serialises the argument, not this object, and returns an empty object when the argument is
	 * null. Only eight fields are written. Passing the result to the JSON constructor loses store,
	 * member, state, limit_class and discount data.
	 */
	public JSONObject toJson(CouponInfo couponInfo) {
		JSONObject _json = new JSONObject();
		if(couponInfo != null){
			try {
				_json.put("id", couponInfo.id);
				_json.put("coupons_id", couponInfo.couponsId);
				_json.put("coupons_name", couponInfo.couponsName);
				_json.put("coupons_money", couponInfo.couponsMoney);
				_json.put("limit_time", couponInfo.limitTime);
				_json.put("limit_money", couponInfo.limitMoney);
				_json.put("create_time", couponInfo.createTime);
				_json.put("end_time", couponInfo.endTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return _json;
	}


	/**
	 * limit_class is copied as the raw string, so getLimitClasses can parse it later. The
	 * "bindorder" key is lower-case with no underscore, unlike the other keys.
	 */
	public CouponInfo(JSONObject json) {
		super();
		try {
			if (!json.isNull("id"))
				this.id = json.getInt("id");
			if (!json.isNull("store_id"))
				this.storeId = json.getInt("store_id");
			if (!json.isNull("member_id"))
				this.memberId = json.getInt("member_id");
			if (!json.isNull("coupons_id"))
				this.couponsId = json.getInt("coupons_id");
			if (!json.isNull("coupons_name"))
				this.couponsName = json.getString("coupons_name");
			if (!json.isNull("coupons_money"))
				this.couponsMoney = json.getInt("coupons_money");
			if (!json.isNull("limit_time"))
				this.limitTime = json.getInt("limit_time");
			if (!json.isNull("limit_money"))
				this.limitMoney = json.getInt("limit_money");
			if (!json.isNull("create_time"))
				this.createTime = json.getInt("create_time");
			if (!json.isNull("end_time"))
				this.endTime = json.getInt("end_time");
			if (!json.isNull("remark"))
				this.remark = json.getString("remark");
			if(!json.isNull("state"))
				this.state = json.getInt("state");
			if(!json.isNull("bindorder"))
				this.bindOrder = json.getInt("bindorder");
			if (!json.isNull("store_head"))
				this.storeHead = json.getString("store_head");
			if (!json.isNull("store_name"))
				this.storeName = json.getString("store_name");
			if (!json.isNull("limit_sales"))
				this.limitSales = json.getInt("limit_sales");
			if (!json.isNull("limit_class"))
				this.limitClass = json.getString("limit_class");
			if (!json.isNull("coupons_type"))
				this.couponsType = json.getInt("coupons_type");
			if (!json.isNull("coupons_discount"))
				this.couponsDiscount = json.getDouble("coupons_discount");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
