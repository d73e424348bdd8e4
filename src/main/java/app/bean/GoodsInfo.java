/*
 * Holds a goods summary parsed from a JSON object, including a list of image URLs decoded from the
 * purl string.
 */
package app.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsInfo
{
	public int goodsId = 0;
	public String goodsName;
	public int goodsNum = 0;
	public double goodsPrice = 0;
	public List<String> imageUrls = null;
	public String goodsTag;
	
	public GoodsInfo()
    {
    	
    }
	
	/**
	 * Expects a JSON array of objects with a url key, and both assigns the result to imageUrls and
	 * returns it. A null string returns null; an empty array leaves imageUrls unchanged, which for
	 * a fresh instance is null, so callers must handle a null list.
	 */
	public List<String> parseImageUrls(String imageJson) throws JSONException
	{
		if (imageJson != null)
		{
			JSONArray jsonArray = new JSONArray(imageJson);
			int size = jsonArray.length();
			if (size > 0)
			{
				imageUrls = new ArrayList<String>();
			}
			JSONObject jsonObject = null;
			for (int i = 0; i < size; i++)
			{
				jsonObject = jsonArray.getJSONObject(i);
				imageUrls.add(jsonObject.getString("url"));
			}
			
			return imageUrls;
		} else
		{
			return null;
		}
	}
	
	public GoodsInfo(JSONObject jsonObject)
    {
    	try
    	{
    		if (!jsonObject.isNull("goodsid"))
    		{
    			goodsId = jsonObject.getInt("goodsid");
    		}
    		if (!jsonObject.isNull("goodsname"))
    		{
    			goodsName = jsonObject.getString("goodsname");
    		}
    		if (!jsonObject.isNull("num"))
    		{
    			goodsNum = jsonObject.getInt("num");
    		}
    		if (!jsonObject.isNull("price"))
    		{
    			goodsPrice = jsonObject.getDouble("price");
    		}
    		if (!jsonObject.isNull("purl"))
    		{
    			imageUrls = parseImageUrls(jsonObject.getString("purl"));
			}
    		if (!jsonObject.isNull("tag"))
    		{
    			goodsTag = jsonObject.getString("tag");
    		}
    	}
    	catch (JSONException e)
    	{
    		e.printStackTrace();
    	}
    }
}
