/*
 * Maps a brand JSON object onto public fields. Each key that is present and not null is copied,
 * and any other key keeps the declared default. A JSONException ends parsing at that key, and
 * fields read before it keep their values.
 */
package app.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandBean {
	public String beanName = "BrandBean";
	public int id = 0;
	public String background = "";
	public String logo = "";
	public String title = "";
	public String address = "";
	public double longitude = 0;
	public double latitude = 0;
	public int linkType = 0;
	public String linkUrl = "";
	public String linkStoreAccount = "";
	public int storeId = 0;
	public int sort = 0;
	public int hidden = 0;
	public int createTime = 0;
	/**
	 * extra is not read by the JSON constructor and stays 0 unless set directly.
	 */
	public int extra = 0;
	
	public BrandBean()
	{
		super();
	}
	
	public BrandBean(JSONObject object)
	{
		try {
			if(object.isNull("id") == false)
			{
				id = object.getInt("id");
			}
			if(object.isNull("background") == false)
			{
				background = object.getString("background");
			}
			if(object.isNull("logo") == false)
			{
				logo = object.getString("logo");
			}
			if(object.isNull("title") == false)
			{
				title = object.getString("title");
			}
			if(object.isNull("address") == false)
			{
				address = object.getString("address");
			}
			if(object.isNull("longitude") == false)
			{
				longitude = object.getDouble("longitude");
			}
			if(object.isNull("latitude") == false)
			{
				latitude = object.getDouble("latitude");
			}
			// Key styles are mixed here: linktype and createtime have no underscore, unlike
			// link_url and store_id.
			if(object.isNull("linktype") == false)
			{
				linkType = object.getInt("linktype");
			}
			if(object.isNull("link_url") == false)
			{
				linkUrl = object.getString("link_url");
			}
			if(object.isNull("link_storeaccount") == false)
			{
				linkStoreAccount = object.getString("link_storeaccount");
			}
			if(object.isNull("store_id") == false)
			{
				storeId = object.getInt("store_id");
			}
			if(object.isNull("sort") == false)
			{
				sort = object.getInt("sort");
			}
			if(object.isNull("hidden") == false)
			{
				hidden = object.getInt("hidden");
			}
			if(object.isNull("createtime") == false)
			{
				createTime = object.getInt("createtime");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
