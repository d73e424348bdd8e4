/*
 * Holds one gift record read from a JSON object, one field per key.
 */
package app.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼品
 */
public class PresentBean {
	public String type = "PresentBean";
	public int	presentId = 0;	 	//	赠品id
	public String name = "";	 		//	赠品名称
	public String description = ""; //	赠品描述
	public String imageUrl = "";		//	赠品图片路径
	public int score = 0;		 		//	积分
	public int num = 0;				//	数量
	public int presentType = 0;	 	//	类型
	public int storeId = 0;			//	店铺id
	public int pieces = 0;		 		//	库存数量
	public int commonNum = 0;	 		//	普通赠送库存
	public int commonSwitch = 0;	 	//	普通赠送库存开关
	public int prizeSwitch = 0;	 	//	抽奖开关
	public int couponsId = 0;	 		//	优惠券id
	/**
	 * Defaults to 15 and keeps that value when the JSON has no day key or a null one.
	 */
	public int day = 15;				//  天数
	public int lowestGrade = 0;		//	最小等级

	public PresentBean(){

	}

	/**
	 * Several keys differ from the field names: "descript" fills description, "purl" fills
	 * imageUrl, "type" fills presentType and "pnum" fills pieces. "commom_num" and "commom_switch"
	 * fill commonNum and commonSwitch. Missing or null keys leave the defaults. A value getInt
	 * cannot read as a number throws JSONException, which is printed and stops parsing, so later
	 * fields keep their defaults.
	 */
	public PresentBean(JSONObject jsonObject){
		try{
			if(!jsonObject.isNull("present_id")){
				this.presentId = jsonObject.getInt("present_id");
			}
			if(!jsonObject.isNull("name")){
				this.name =jsonObject.getString("name");
			}
			if(!jsonObject.isNull("descript")){
				this.description = jsonObject.getString("descript");
			}
			if(!jsonObject.isNull("purl")){
				this.imageUrl = jsonObject.getString("purl");
			}
			if(!jsonObject.isNull("score")){
				this.score = jsonObject.getInt("score");
			}
			if(!jsonObject.isNull("num")){
				this.num = jsonObject.getInt("num");
			}
			if(!jsonObject.isNull("type")){
				this.presentType = jsonObject.getInt("type");
			}
			if(!jsonObject.isNull("store_id")){
				this.storeId = jsonObject.getInt("store_id");
			}
			if(!jsonObject.isNull("pnum")){
				this.pieces = jsonObject.getInt("pnum");
			}
			if(!jsonObject.isNull("commom_num")){
				this.commonNum = jsonObject.getInt("commom_num");
			}
			if(!jsonObject.isNull("commom_switch")){
				this.commonSwitch = jsonObject.getInt("commom_switch");
			}
			if(!jsonObject.isNull("prize_switch")){
				this.prizeSwitch = jsonObject.getInt("prize_switch");
			}
			if(!jsonObject.isNull("coupons_id")){
				this.couponsId = jsonObject.getInt("coupons_id");
			}
			if(!jsonObject.isNull("day")){
				this.day = jsonObject.getInt("day");
			}
			if(!jsonObject.isNull("lowest_grade")){
				this.lowestGrade = jsonObject.getInt("lowest_grade");
			}
		}
		catch (JSONException e){
			e.printStackTrace();
		}
	}
}
