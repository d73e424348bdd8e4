/*
 * Carries seven string fields describing a product and converts them to and from JSON with
 * lowercase keys that have no underscores; unlike the sibling classes every field defaults to
 * null, and that null survives both directions of the conversion.
 */
package com.obnovia.srv.cntim.extension;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品
 *
 */
public class Goods {
	private String imgUrl = null;
	private String goodsName = null;
	private String goodsPrice = null;
	private String company = null;
	private String address = null;
	private String description = null;
	private String goodsCode = null;

	public Goods() {
	}

	public String getAddress() {
		return address;
	}

	public String getCompany() {
		return company;
	}

	public String getDescription() {
		return description;
	}

	public String getGoodsCode() {
		return goodsCode;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	/**
	 * With org.json, put with a null value leaves the key out, so unset fields are omitted here,
	 * and parsing this output back leaves them null again.
	 */
	@Override
	public String toString() {
		JSONObject js = new JSONObject();
		try {
			js.put("imgurl", imgUrl);
			js.put("goodsname", goodsName);
			js.put("goodsprice", goodsPrice);
			js.put("company", company);
			js.put("address", address);
			js.put("description", description);
			js.put("goodscode", goodsCode);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}

	/**
	 * 构造商品信息类
	 * 
	 * @param jsonObj
	 *            json形式参数
	 */
	public Goods(String jsonObj) {
		// Each field is assigned only when its key is present and not JSON null; if a getString
		// call throws, the error is printed, the fields read so far keep their values and the rest
		// stay null, so any getter may return null.
		try {
			JSONObject js = new JSONObject(jsonObj);
			if (!js.isNull("imgurl"))
				imgUrl = js.getString("imgurl");
			if (!js.isNull("goodsname"))
				goodsName = js.getString("goodsname");
			if (!js.isNull("goodsprice"))
				goodsPrice = js.getString("goodsprice");
			if (!js.isNull("company"))
				company = js.getString("company");
			if (!js.isNull("address"))
				address = js.getString("address");
			if (!js.isNull("description"))
				description = js.getString("description");
			if (!js.isNull("goodscode"))
				goodsCode = js.getString("goodscode");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

}
