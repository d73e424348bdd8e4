/*
 * Holds one group price entry for a goods spec, read from JSON by copying each key that is present
 * and not null. specId is kept as a string and price as a double. A JSONException stops parsing at
 * that key, and earlier values are kept.
 */
package app.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupPriceBean {
	public String beanName = "GroupPriceBean";
	public int id = 0;
	public int storeGroupPriceId = 0;
	public String specId = "";
	public double price = 0;
	public int goodsId = 0;
	public int storeId = 0;
	
	public GroupPriceBean()
	{
		super();
	}
	
	public GroupPriceBean(JSONObject object)
	{
		try {
			if(object.isNull("id") == false)
			{
				id = object.getInt("id");
			}
			if(object.isNull("store_group_price_id") == false)
			{
				storeGroupPriceId = object.getInt("store_group_price_id");
			}
			if(object.isNull("spec_id") == false)
			{
				specId = object.getString("spec_id");
			}
			if(object.isNull("price") == false)
			{
				price = object.getDouble("price");
			}
			if(object.isNull("goods_id") == false)
			{
				goodsId = object.getInt("goods_id");
			}
			if(object.isNull("store_id") == false)
			{
				storeId = object.getInt("store_id");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
