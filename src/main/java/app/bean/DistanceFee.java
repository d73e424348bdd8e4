/*
 * Holds one distance-based fee entry copied from a JSON object; a wrong-typed value stops parsing
 * and leaves the remaining fields at their defaults.
 */
package app.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DistanceFee implements Serializable
{

	public int distance = 0;
	public double money = 0;
	public int isMore = 0;
	
	public DistanceFee()
    {
    	
    }
	
	public DistanceFee(JSONObject jsonObject)
    {
    	try
    	{
    		if (!jsonObject.isNull("distance"))
    		{
				distance = jsonObject.getInt("distance");
			}
    		if (!jsonObject.isNull("money"))
    		{
				money = jsonObject.getDouble("money");
			}
    		if (!jsonObject.isNull("ismore"))
    		{
    			isMore = jsonObject.getInt("ismore");
    		}
    	}
    	catch (JSONException e)
    	{
    		e.printStackTrace();
    	}
    }
}
