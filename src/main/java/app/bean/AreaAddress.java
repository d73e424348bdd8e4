package app.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/*********
 * 地址
 *
 */

public class AreaAddress implements Serializable {
	/****
	 * 类型
	 */
	public String beanType = "AddressBean";
	/***
	 * 地址编码
	 */
	public String areaId = "";
	public String parentId = "";
	/***
	 * 地名
	 */
	public String areaName = "";
	/***
	 * 地级
	 */
	public String areaLevel = "3";
	/****
	 * 选中
	 */
	public boolean selected = false;

	public AreaAddress() {

	}

	/**
	 * Only area_id, area_name and area_level are read. areaLevel keeps "3" when absent, and
	 * parentId and selected always keep their defaults here.
	 */
	public AreaAddress(JSONObject jsonItem) {
		try {
			if (!jsonItem.isNull("area_id")) {
				areaId = jsonItem.getString("area_id");
			}
			if (!jsonItem.isNull("area_name")) {
				areaName = jsonItem.getString("area_name");
			}
			if (!jsonItem.isNull("area_level")) {
				areaLevel = jsonItem.getString("area_level");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
