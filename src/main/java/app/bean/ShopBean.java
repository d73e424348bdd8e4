/*
 * Holds one cart line. The JSON constructor fills price, quantity, stock and unit fields, and the
 * helpers read the '|'-separated specs string. getFirstSpecId and getGoodsId both return the first
 * part, as an int and as a string, while getSpecDisplay returns the parts after it. Missing or
 * null keys keep the defaults, and shopName is never read from JSON.
 */
package app.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String beanName = "ShopBean";
	public String specs = "";
	public String shopName = "";
	public String specName = "";
	public double price = 0;
	public float num = 0;
	public double goodsPv = 0;
	public String picture = "";
	public int channelId = 0;
	public int storeId = 0;
	public double goodsPromotePrice = 0;
	public double goodsPrice = 0;
	public int selected = 0;
	public int state = 0;
	/**
	 * -1 remains when storage or limit_buy is absent, which keeps a missing value distinct from a
	 * real 0.
	 */
	public int storage = -1;
	public int limitBuy = -1;
	public String gcId = "";
	public int isAbroad = 0;
	public int specOpen = 0;

	public int isHot = 0;
	public String barcode = "";
	public String goodsUnit = "";
	public String printIds = "";
	public String goodsUnitsName =  "";
	public String goodsUnitsId = "";
	public String unitsId = "";
	public String translated = "";
	public int weightUnit = 0;
	
	public ShopBean()
	{
		super();
	}
	
	// specs is a '|'-separated list; the first part is the spec id
	public int getFirstSpecId()
	{
		// For "12|Red|L" this returns 12. A specs made only of separators, such as "|", splits to
		// an empty array and gives 0. An empty or non-numeric first part makes Integer.valueOf
		// throw NumberFormatException.
		String[] units = this.specs.split("\\|");
		if(units.length > 0)
		{
			return Integer.valueOf( units[0] );
		}else
		{
			return 0;
		}
	}
	
	// the cart line's code, as ShopDao and GoodsDao.fetchGoodsBySpecCode take it
	public String getCode()
	{
		return this.specs;
	}

	// the first part of specs, e.g. "12" of "12|Red|L"
	public String getGoodsId()
	{
		// Requires specs with a non-empty first part. For "|" the split array is empty and index 0
		// throws ArrayIndexOutOfBoundsException.
		return this.specs.split("\\|")[0];
	}
	
	public String getSpecDisplay()
	{
		// Drops the first part and rejoins at most the next two: "12|Red|L|X" gives "Red|L",
		// "12|Red" gives "Red", and "12" gives "0". split removes trailing empty parts, so "12||"
		// also gives "0".
		String[] units = this.specs.split("\\|");
		if(units.length > 2)
		{
			return units[1] + "|" +units[2];
		}else if(units.length > 1)
		{
			return units[1];
		}else
		{
			return "0";
		}
	}

	public ShopBean(JSONObject object) {
		// One try spans all keys, so a JSONException at one key skips every key after it while
		// earlier fields keep their values.
		try {
			if (object.isNull("specs") == false) {
				specs = object.getString("specs");
			}
			if (object.isNull("spec_name") == false) {
				specName = object.getString("spec_name");
			}
			if (object.isNull("price") == false) {
				price = object.getDouble("price");
			}
			if (object.isNull("num") == false) {
				// num is read as a double and narrowed to float, so fractional quantities such as
				// 0.5 are kept.
				num = (float) object.getDouble("num");
			}
			if (object.isNull("goods_pv") == false) {
				goodsPv = object.getDouble("goods_pv");
			}
			if (object.isNull("picture") == false) {
				picture = object.getString("picture");
			}
			if (object.isNull("channel_id") == false) {
				channelId = object.getInt("channel_id");
			}
			if (object.isNull("store_id") == false) {
				storeId = object.getInt("store_id");
			}
			if (object.isNull("goods_promoteprice") == false) {
				goodsPromotePrice = object.getDouble("goods_promoteprice");
			}
			if (object.isNull("goods_price") == false) {
				goodsPrice = object.getDouble("goods_price");
			}
			if (object.isNull("selected") == false) {
				selected = object.getInt("selected");
			}
			if (object.isNull("state") == false) {
				state = object.getInt("state");
			}
			if (object.isNull("storage") == false) {
				storage = object.getInt("storage");
			}
			if (object.isNull("limit_buy") == false) {
				limitBuy = object.getInt("limit_buy");
			}
			if (object.isNull("gc_id") == false) {
				gcId = object.getString("gc_id");
			}
			if (object.isNull("is_abroad") == false) {
				isAbroad = object.getInt("is_abroad");
			}
			if (object.isNull("spec_open") == false) {
				specOpen = object.getInt("spec_open");
			}
			if (object.isNull("is_hot") == false) {
				isHot = object.getInt("is_hot");
			}
			if (object.isNull("barcode") == false) {
				barcode = object.getString("barcode");
			}
			if (object.isNull("goods_unit") == false) {
				goodsUnit = object.getString("goods_unit");
			}
			if (object.isNull("print_ids") == false) {
				printIds = object.getString("print_ids");
			}
			if (object.isNull("goods_units_name") == false) {
				goodsUnitsName = object.getString("goods_units_name");
			}
			if (object.isNull("goods_units_id") == false) {
				goodsUnitsId = object.getString("goods_units_id");
			}
			if (object.isNull("units_id") == false) {
				unitsId = object.getString("units_id");
			}
			if (object.isNull("translated") == false) {
				translated = object.getString("translated");
			}
			if (object.isNull("weight_unit") == false) {
				weightUnit = object.getInt("weight_unit");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
