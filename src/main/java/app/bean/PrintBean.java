/*
 * Carries one printer setting read from JSON. Each key that is present and not null overwrites its
 * field, and a JSONException ends parsing at that key.
 */
package app.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintBean implements Serializable {
	public String typeName = "PrintBean";
	public int printId = 0;
	public int storePrintId = 0;
	public int printType = 0;
	public String printName = "";
	public int printState = 0;
	public int printNum = 0;
	/**
	 * printMode, printFlag, printCount and printRemark are not read by the JSON constructor, so
	 * they keep their defaults until set directly.
	 */
	public int printMode = 0;
	public int printFlag = 0;//打印标志
	public int printCount = 0;//打印次数
	public String printRemark = "";//打印备注
	public int storeId = 0;
	
	public PrintBean()
	{
		super();
	}
	
	public PrintBean(JSONObject object)
	{
		try {
			if(object.isNull("print_id") == false)
			{
				printId = object.getInt("print_id");
			}
			if(object.isNull("store_print_id") == false)
			{
				storePrintId = object.getInt("store_print_id");
			}
			if(object.isNull("print_type") == false)
			{
				printType = object.getInt("print_type");
			}
			if(object.isNull("print_name") == false)
			{
				printName = object.getString("print_name");
			}
			if(object.isNull("print_state") == false)
			{
				printState = object.getInt("print_state");
			}
			if(object.isNull("print_num") == false)
			{
				printNum = object.getInt("print_num");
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
