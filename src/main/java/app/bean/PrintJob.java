/*
 * Holds one print job. It reads the JSON key id into printId, together with a pending order id, a
 * name and a store id.
 */
package app.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/****
 * 打印任务
 */

public class PrintJob implements Serializable {
	public String beanType = "PrintBean";

	public int printId = 0;
	// 挂单ID
	public int pendOrderId = 0;
	// 名称
	public String name = "";
	// 店铺ID
	public int storeId = 0;

	public PrintJob() {

	}

	/**
	 * A JSONException is printed and leaves the later fields at 0 or "".
	 */
	public PrintJob(JSONObject item) {
		try {
			if (!item.isNull("id")) {
				printId = item.getInt("id");
			}
			if (!item.isNull("pend_order_id")) {
				pendOrderId = item.getInt("pend_order_id");
			}
			if (!item.isNull("name")) {
				name = item.getString("name");
			}
			if (!item.isNull("store_id")) {
				storeId = item.getInt("store_id");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
