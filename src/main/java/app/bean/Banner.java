/*
 * Holds one banner entry read from JSON. Where two keys feed one field, the key read second wins,
 * so time overrides type, image overrides url and show overrides link.
 */
package app.bean;

import org.json.JSONObject;

public class Banner
{
	/**
	 * 类型
	 */
	public int kind = 0;
	
	public String imageUrl = "";
	
	/**
	 * 点击链接
	 */
	public String linkUrl = "";
	
	public Banner()
    {
    	
    }
	
	public Banner(JSONObject jSONObject)
    {
		try
		{
			if (!jSONObject.isNull("type"))
			{
				kind = jSONObject.getInt("type");
			}
			if (!jSONObject.isNull("time"))
			{
				kind = jSONObject.getInt("time");
			}
			
			if (!jSONObject.isNull("url"))
			{
				imageUrl = jSONObject.getString("url");
			}
			if (!jSONObject.isNull("image"))
			{
				imageUrl = jSONObject.getString("image");
			}
			if (!jSONObject.isNull("link"))
			{
				linkUrl = jSONObject.getString("link");
			}
			if (!jSONObject.isNull("show"))
			{
				linkUrl = jSONObject.getString("show");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
    }

}
