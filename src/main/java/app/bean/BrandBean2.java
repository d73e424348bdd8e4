/*
 * Holds one brand record: public fields with zero or empty-string defaults, plus a JSON
 * constructor that copies each key present with a non-null value into its field. A missing or null
 * key leaves the default. A value that cannot be converted throws JSONException, which is printed
 * and ends parsing, so every later key keeps its default.
 */
package app.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandBean2 {
	public String beanName = "BrandBean";

	public int id = 0;

	public String brandName = "";

	public String logo = "";
	public String description = "";

	public double sort = 0;

	public int oneClass = 0;

	public int storeId = 0;

	public int version = 0;

	public int isShow = 0;
	public int isRecommend = 0;
	public int isDelete = 0;

	/**
	 * Neither label nor code is read by the JSON constructor; they stay null until setLabel or
	 * setCode is called.
	 */
	private String label;
	
	private String code;

	public BrandBean2() {

	}

	public String getBrandName() {
		return brandName;
	}

	public String getLabel() {
		return label;
	}
	
	public String getCode() {
		return code;
	}

	public void setBrandName(String value) {
		this.brandName = value;
	}

	public void setLabel(String value) {
		this.label = value;
	}
	
	public void setCode(String value) {
		this.code = value;
	}

	public BrandBean2(JSONObject root) {
		try {

			if (!root.isNull("id")) {
				this.id = root.getInt("id");
			}

			if (!root.isNull("brandname")) {
				this.brandName = root.getString("brandname");
			}

			if (!root.isNull("logo")) {
				this.logo = root.getString("logo");
			}

			if (!root.isNull("description")) {
				this.description = root.getString("description");
			}

			// sort is read with getDouble, so a value such as 2.5 keeps its fraction.
			if (!root.isNull("sort")) {
				this.sort = root.getDouble("sort");
			}

			if (!root.isNull("oneclass")) {
				this.oneClass = root.getInt("oneclass");
			}

			if (!root.isNull("version")) {
				this.version = root.getInt("version");
			}

			if (!root.isNull("store_id")) {
				this.storeId = root.getInt("store_id");
			}

			if (!root.isNull("isshow")) {
				this.isShow = root.getInt("isshow");
			}

			if (!root.isNull("isrecommend")) {
				this.isRecommend = root.getInt("isrecommend");
			}

			if (!root.isNull("isdelete")) {
				this.isDelete = root.getInt("isdelete");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
