/*
 * Builds a group-buy display item from JSON that may use either of two key sets. For goods name,
 * prices, image, description, total count and link, the first key wins, and the second key is read
 * only when the first is missing or null. So {name, sale_price} fills the same fields as
 * {goods_name, group_price_string}. Price texts pass through DecimalUtils.formatRange before they
 * are stored. Counts such as remain_join_num and stock_num are kept as strings, while end_time,
 * value_num and all_num are ints.
 */
package app.bean;

import app.cnt.crypto.DecimalUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupBuyBean {
	public String beanName = "GroupBuyBean";
	
	public String goodsName = "";
	public String groupPrice = "";
	public String goodsImage = "";
	public String originalPrice = "";
	public int groupState = 0;
	public int groupStatus = 0;
	public String groupDesc = "";
	public String startTimeString = "";
	public String remainJoinNum = "";
	public String hasJoinNum = "";
	public int endTime = 0;
	public int valueNum = 0;
	public int allNum = 0;
	public String numRatio = "";
	public String stockNum = "";
	public String linkUrl = "";
	
	public GroupBuyBean()
	{
		super();
	}
	
	public GroupBuyBean(JSONObject object)
	{
		// A JSONException at any key, such as a non-numeric all_num, stops the rest, and fields
		// set before it keep their values.
		try {
			if(object.isNull("goods_name") == false)
			{
				goodsName = object.getString("goods_name");
			}else if(object.isNull("name") == false)
			{
				goodsName = object.getString("name");
			}
			// Both groupPrice sources go through formatRange, so whenever the field is set it
			// holds that formatted output rather than the raw JSON text.
			if(object.isNull("group_price_string") == false)
			{
				groupPrice = DecimalUtils.formatRange(object.getString("group_price_string"));
			}else if(object.isNull("sale_price") == false)
			{
				groupPrice = DecimalUtils.formatRange(object.getString("sale_price"));
			}
			if(object.isNull("goods_image") == false)
			{
				goodsImage = object.getString("goods_image");
			}else if(object.isNull("main_image") == false)
			{
				goodsImage = object.getString("main_image");
			}
			if(object.isNull("goods_price_string") == false)
			{
				originalPrice = DecimalUtils.formatRange(object.getString("goods_price_string"));
			}else if(object.isNull("original_price") == false)
			{
				originalPrice = DecimalUtils.formatRange(object.getString("original_price"));
			}
			if(object.isNull("group_state") == false)
			{
				groupState = object.getInt("group_state");
			}
			if(object.isNull("group_status") == false)
			{
				groupStatus = object.getInt("group_status");
			}
			if(object.isNull("group_mode_desc") == false)
			{
				groupDesc = object.getString("group_mode_desc");
			}else if(object.isNull("desc") == false)
			{
				groupDesc = object.getString("desc");
			}
			if(object.isNull("start_time_string") == false)
			{
				startTimeString = object.getString("start_time_string");
			}
			if(object.isNull("remain_join_num") == false)
			{
				remainJoinNum = object.getString("remain_join_num");
			}
			if(object.isNull("has_join_num") == false)
			{
				hasJoinNum = object.getString("has_join_num");
			}
			if(object.isNull("end_time") == false)
			{
				endTime = object.getInt("end_time");
			}
			if(object.isNull("value_num") == false)
			{
				valueNum = object.getInt("value_num");
			}
			// goods_num is only a fallback: when all_num is present, goods_num is ignored even if
			// the two differ.
			if(object.isNull("all_num") == false)
			{
				allNum = object.getInt("all_num");
			}else if(object.isNull("goods_num") == false)
			{
				allNum = object.getInt("goods_num");
			}
			if(object.isNull("num_ratio") == false)
			{
				numRatio = object.getString("num_ratio");
			}
			if(object.isNull("stock_num") == false)
			{
				stockNum = object.getString("stock_num");
			}
			if(object.isNull("link_url") == false)
			{
				linkUrl = object.getString("link_url");
			}else if(object.isNull("copy_url") == false)
			{
				linkUrl = object.getString("copy_url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
