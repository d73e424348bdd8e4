/*
 * Holds one discount-rule entry read from JSON. Each field is overwritten only by a key that is
 * present and non-null. The no-argument constructor repeats the field initializers.
 */
package app.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 满减实体类
 */
public class MjItem implements Serializable {
	public String beanName = "MjItemBean";
	public int mjId = 0;
	public String mjTypeName = "";
	public String discountsName = "";
	public int state = 0;
	public int storeId = 0;
	public String editUrl = "";
	/**
	 * type and goodsId are read with getString, so they keep whatever text the JSON holds rather
	 * than being parsed as numbers.
	 */
	public String type = "";
	public String goodsId = "";

	public MjItem() {
		super();
		mjId = 0;
		mjTypeName = "";
		discountsName = "";
		state = 0;
		storeId = 0;
		editUrl = "";
		type = "";
		goodsId = "";
	}
	
	/**
	 * One try covers all keys, so a "mj_id" or "state" value that cannot be read as an int skips
	 * every key after it.
	 */
	public MjItem(JSONObject json){
		super();
		try {
			if (!json.isNull("mj_id"))
				this.mjId = json.getInt("mj_id");
			if (!json.isNull("mj_type_name"))
				this.mjTypeName = json.getString("mj_type_name");
			if (!json.isNull("discounts_name"))
				this.discountsName = json.getString("discounts_name");
			if (!json.isNull("state"))
				this.state = json.getInt("state");
			if (!json.isNull("store_id"))
				this.storeId = json.getInt("store_id");
			if (!json.isNull("edit_url"))
				this.editUrl = json.getString("edit_url");
			if (!json.isNull("type"))
				this.type = json.getString("type");
			if (!json.isNull("goods_id"))
				this.goodsId = json.getString("goods_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
