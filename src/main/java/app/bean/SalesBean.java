/*
 * Describes one sale promotion, built either from JSON keys (gid, newprice, goodsurl, islongtime,
 * storeid and others) or by copying from an ActiveGoods object. Neither constructor sets
 * salesTitle, oldPrice, unitCount, salesRate or goodsRef, so these hold their defaults until
 * assigned. In the JSON constructor, absent or null keys keep defaults, and a JSONException stops
 * the remaining keys.
 */
package app.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SalesBean implements Serializable{
	public String beanName = "SalesBean";
	public int salesId = 0;
	public int goodsId = 0;

	public String salesTitle = "";
	public double newPrice = 0;
	public double oldPrice = 0;
	public String goodsUrl = "";
	public int startTime = 0;
	public int endTime = 0;
	public float num = 0;
	public int unitCount = 0;
	public int longTime = 0;
	public int createTime = 0;
	public float salesNum = 0;
	public float salesRate = 0;
	public int storeId = 0;
	public GoodsBean2 goodsRef;
	
	public SalesBean()
	{
		super();
	}
	
	public SalesBean(JSONObject object)
	{
		try {
			if(object.isNull("sales_id") == false)
			{
				salesId = object.getInt("sales_id");
			}
			if(object.isNull("gid") == false)
			{
				goodsId = object.getInt("gid");
			}
			if(object.isNull("newprice") == false)
			{
				newPrice = object.getDouble("newprice");
			}
			if(object.isNull("start_time") == false)
			{
				startTime = object.getInt("start_time");
			}
			if(object.isNull("end_time") == false)
			{
				endTime = object.getInt("end_time");
			}
			if(object.isNull("num") == false)
			{
				// num and sales_num are read as doubles and narrowed to float, so large or very
				// precise values lose digits.
				num = (float)object.getDouble("num");
			}
			if(object.isNull("goodsurl") == false)
			{
				goodsUrl = object.getString("goodsurl");
			}
			if(object.isNull("create_time") == false)
			{
				createTime = object.getInt("create_time");
			}
			if(object.isNull("islongtime") == false)
			{
				longTime = object.getInt("islongtime");
			}
			if(object.isNull("sales_num") == false)
			{
				salesNum = (float)object.getDouble("sales_num");
			}
			if(object.isNull("storeid") == false)
			{
				storeId = object.getInt("storeid");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies only the sale fields, mapping isLongTime to longTime and goodsNum to num. goodsId,
	 * goodsUrl and storeId stay at 0 or empty.
	 */
	public SalesBean(ActiveGoods object)
	{
		this.salesId = object.salesId;
		this.newPrice = object.newPrice;
		this.startTime = object.startTime;
		this.endTime = object.endTime;
		this.longTime = object.isLongTime;
		this.num = object.goodsNum;
		this.createTime = object.createTime;
		this.salesNum = object.salesNum;
	}
}
