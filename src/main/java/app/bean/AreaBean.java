/*
 * Holds one area record read from JSON, with helpers over its label and figure strings. areaLabel
 * stores a JSON array text: setLabelArray writes it from plain strings, while getLabelItems and
 * getLabelStrings parse each element as the text of a JSON object. isLocalFigure and isFigureEqual
 * both answer false when areaFigure is null or empty.
 */
package app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils2;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaBean implements Serializable{

	private static final long serialVersionUID = 1L;
	public String typeName = "AreaBean";
	public int areaId = -1;
	public String areaName = "";           //名称
	public String areaFigure = "";         //图像/连接地址
	public String areaLabel = "";          //标签
	public int areaState = 0;
	public int browseVol = 0;              //访问量
	public int addTime = 0;                //首次添加时间
	public int editTime = 0;               //最近一次编辑时间
	public double sort = 0;
	public double top = 0;
	public int drop = 0; 
	public int storeId = 0;

	public String [] labelSlots = new String[]{ "", "", "", "", "", ""};
	public String [] extraSlots = new String[]{ "", "", "", "", "", ""};
	
	public AreaBean()
	{
		super();
	}
	
	/**
	 * Null entries are skipped, so {"a", null, "b"} stores ["a","b"] and an empty input stores [].
	 */
	public void setLabelArray(String [] items)
	{
		JSONArray array = new JSONArray();
		for(int i = 0; i < items.length; i++)
		{
			if(items[i] != null)
			{
				array.put(items[i]);
			}
		}
		areaLabel = array.toString();
	}
	
	/**
	 * Each element needs type, word and murl keys, whose values are copied as strings into new
	 * objects. On a JSONException the error is printed and the objects built so far are returned,
	 * so the result can be shorter than the stored array. A null areaLabel gives an empty array.
	 */
	public JSONArray getLabelItems()
	{
		JSONArray array = new JSONArray();
		JSONArray array2 = new JSONArray();
		JSONObject item = new JSONObject();
		if(areaLabel == null)
		{
			return array;
		}
		try {
			array = new JSONArray(areaLabel);
			for(int i=0;i<array.length();i++)
			{
				item = new JSONObject(array.getString(i));
				JSONObject temp = new JSONObject();
				temp.put("type", item.get("type").toString());
				temp.put("word", item.get("word").toString());
				temp.put("murl", item.get("murl").toString());
				array2.put(temp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array2;
	}

	
	public boolean isLocalFigure()
	{
		if(StringUtils2.isEmptyOrNull(areaFigure))
		{
			return false;
		}
		// Any figure that does not start with the letter h, in either case, counts as local.
		return areaFigure.charAt(0) != 'h' && areaFigure.charAt(0) != 'H';
	}
	
	/**
	 * Returns null, not an empty list, for a null areaLabel or an empty array. Parse errors reach
	 * the caller here, unlike in getLabelItems.
	 */
	public List<String> getLabelStrings() throws JSONException
	{
		List<String> values = null;
		if(areaLabel != null)
		{
			JSONArray items = new JSONArray(areaLabel);
			int count = items.length();
			if(count > 0)
			{
				values = new ArrayList<String>();
			}
			for(int i=0;i<count;i++)
			{
				JSONObject temp = new JSONObject(items.getString(i));
				values.add( temp.toString() );
			}
		}
		return values;
	}
	
	public boolean isFigureEqual(String figure)
	{
		if(StringUtils2.isEmptyOrNull(areaFigure))
		{
			return false;
		}
		// The match ignores case, so "A.PNG" matches "a.png".
		return areaFigure.compareToIgnoreCase(figure) == 0;
	}
	

	/**
	 * 构造函数过程中，检测关键字段
	 * @param object
	 */
	public AreaBean(JSONObject object)
	{
		// One try spans every key, so the first JSONException, such as a non-numeric area_id,
		// skips all later keys while earlier ones keep their values. Absent or null keys keep the
		// defaults.
		try {
			if(object.isNull("area_id") == false)
			{
				areaId = object.getInt("area_id");
			}
			if(object.isNull("area_name") == false)
			{
				areaName = object.getString("area_name");
			}
			if(object.isNull("area_figure") == false)
			{
				areaFigure = object.getString("area_figure");
			}
			if(object.isNull("area_label") == false)
			{
				areaLabel = object.getString("area_label");
			}
			if(object.isNull("area_state") == false)
			{
				areaState = object.getInt("area_state");
			}
			if(object.isNull("browse_vol") == false)
			{
				browseVol = object.getInt("browse_vol");
			}
			if(object.isNull("area_addtime") == false)
			{
				addTime = object.getInt("area_addtime");
			}
			if(object.isNull("area_edittime") == false)
			{
				editTime = object.getInt("area_edittime");
			}
			if(object.isNull("sort") == false)
			{
				sort = object.getDouble("sort");
			}
			if(object.isNull("top") == false)
			{
				top = object.getDouble("top");
			}
			if(object.isNull("drop") == false)
			{
				drop = object.getInt("drop");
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
