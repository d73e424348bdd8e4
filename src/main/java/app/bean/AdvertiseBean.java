/*
 * Holds one advertisement record read from a JSON object, and compares two records by a few of
 * their shown fields.
 */
package app.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告
 */
public class AdvertiseBean{
	public String type = "PresentBean";
	public int advertiseId = 0;	 		//	广告id
	public String advertiseName = "";	 //	广告名称
	public String advertiseLink = "";    //  广告链接
	public String imageUrl = "";		//	广告图片路径
	public int state = 0;		 		//	状态
	public int storeId = 0;	 			//	店铺id
	public String extraWord = "";
	public int actionType = 0;			//	动作类型
	public String action = "";			//	动作

	public String word = "";			//	广告文字

	public String mobileImageUrl = "";	//	移动端广告图片路径
	public int status = 0;	 			//	启用状态
	public int position = 0;			//	广告位置

	public AdvertiseBean(){

	}

	/**
	 * Two records count as the same when name, link, image URL and state all match. advertiseId,
	 * mobileImageUrl, word, position and the other fields are ignored. Passing null throws
	 * NullPointerException.
	 */
	public boolean isSameAs(AdvertiseBean bean){
		if(!advertiseName.equals(bean.advertiseName)){
			return false;
		}
		if(!advertiseLink.equals(bean.advertiseLink)){
			return false;
		}
		if(!imageUrl.equals(bean.imageUrl)){
			return false;
		}
		if(state != bean.state){
			return false;
		}
		return true;
	}


	/**
	 * The JSON key "type" fills actionType, not the type field, and "purl" and "murl" fill
	 * imageUrl and mobileImageUrl. actionType and status are set back to 0 when their keys are
	 * missing or null; other fields just keep their defaults. A JSONException ends parsing and is
	 * only printed.
	 */
	public AdvertiseBean(JSONObject jsonObject){
		try{
			if(!jsonObject.isNull("advertise_id")){
				this.advertiseId = jsonObject.getInt("advertise_id");
			}
			if(!jsonObject.isNull("advertise_name")){
				this.advertiseName = jsonObject.getString("advertise_name");
			}
			if(!jsonObject.isNull("advertise_link")){
				this.advertiseLink = jsonObject.getString("advertise_link");
			}
			if(!jsonObject.isNull("purl")){
				this.imageUrl = jsonObject.getString("purl");
			}
			if(!jsonObject.isNull("state")){
				this.state = jsonObject.getInt("state");
			}
			if(!jsonObject.isNull("store_id")){
				this.storeId = jsonObject.getInt("store_id");
			}
			if(!jsonObject.isNull("type")){
				this.actionType = jsonObject.getInt("type");
			}
			else {
				this.actionType = 0;
			}
			if(!jsonObject.isNull("action")){
				this.action = jsonObject.getString("action");
			}
			if(!jsonObject.isNull("word")){
				this.word = jsonObject.getString("word");
			}
			if(!jsonObject.isNull("murl")){
				this.mobileImageUrl = jsonObject.getString("murl");
			}
			if(!jsonObject.isNull("status")){
				this.status = jsonObject.getInt("status");
			}
			else {
				this.status = 0;
			}
			if(!jsonObject.isNull("position")){
				this.position = jsonObject.getInt("position");
			}
		}
		catch (JSONException e){
			e.printStackTrace();
		}
	}
}
