/*
 * Represents an order that may have child orders nested under it, with its goods lines kept as a
 * JSON array string in goodsData. setGoodsData writes that string from GoodsBean2 items;
 * getGoodsDescription, mergeGoodsData and getTotalPrice read it or the children. toJson writes the
 * order and its children as a nested array of JSON strings, which the constructors and
 * parseChildren read back by parsing each element as text. getChildren creates the children list
 * lazily, so callers should go through it rather than the field.
 */
package app.bean;

import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils2;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderItem
{
	public int serial = 0;
	public String takeOrderId = "";
	/**
	 * JSON array text with one object per goods line, carrying at least goods_name, spec_name,
	 * price and num as written by setGoodsData.
	 */
	public String goodsData = "";
	public String memberData = "";
	public String customerName = "游客";
	public String storeId = "";
	public String deviceId = "";
	public String operator = "";
	public long time = 0;
	public int printed = 0;
	public int status = 0;
	public double price = 0;
	public int pickupId = 0;
	public String tags = "";
	public String remarks = "";
	public String cashPayment = "";//现金支付
	public String cardPayment = "";//银行卡支付
	public String zhifubaoPayment = "";//支付宝支付
	public String weixinPayment = "";//微信支付
	public String disparityPrice = "";
	public boolean zdyZkSelect = false;//自定义折扣使用选中状态
	public boolean zdyJmSelect = false;//自定义减免使用选中状态

	/**
	 * Flag set by setSelected and read by isSelected; toJson does not write it.
	 */
	private boolean selected;
	private List<OrderItem> children;

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	/**
	 * Serializes direct children only; each element is the child's toJson string, so grandchildren
	 * sit nested inside it. Returns an empty string, not '[]', when there are no children.
	 */
	public String getChildrenJson()
	{
		if (null != children && children.size() > 0)
		{
			JSONArray jsonValue = new JSONArray();
			for (int i = 0; i < children.size(); i++)
			{
				jsonValue.put(children.get(i).toJson());
			}
			return jsonValue.toString();
		} else
		{
			return "";
		}
	}

	/**
	 * Concatenates this order's goods array with each direct child's goods array in child order,
	 * without changing goodsData: parent [A] and a child [B, C] give [A, B, C]. If goodsData fails
	 * to parse the result is an empty string; if a child's fails, the entries merged so far are
	 * returned.
	 */
	public String mergeGoodsData()
	{
		JSONArray jsonArray = null;

		try
		{
			jsonArray = new JSONArray(goodsData);

			if (getChildren().size() > 0)
			{
				for (int i = 0; i < getChildren().size(); i++)
				{
					JSONArray goodsJson = new JSONArray(getChildren().get(i).goodsData);
					for (int j = 0; j < goodsJson.length(); j++)
					{
						jsonArray.put(goodsJson.get(j));
					}
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		if (jsonArray != null)
		{
			return jsonArray.toString();
		} else
		{
			return "";
		}
	}

	/**
	 * Builds a one-line summary such as 'Tea(Large) price*2、Cake price*1', with each price
	 * formatted by StringUtils2.formatDoubleThreePlaces and the parentheses left out when
	 * spec_name is empty. Every element needs goods_name, spec_name, price and num; a missing key
	 * is printed and the text built so far is returned.
	 */
	public String getGoodsDescription()
	{
		if (StringUtils2.isEmptyOrNull(goodsData))
		{
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		JSONObject jsonObject = null;
		try
		{
			JSONArray jsonArray = new JSONArray(goodsData);
			if (jsonArray.length() > 0)
			{
				if (StringUtils2.isEmptyOrNull(jsonArray.getJSONObject(0).getString("spec_name")))
				{
					buffer.append(jsonArray.getJSONObject(0).getString("goods_name"));
				} else
				{
					buffer.append(jsonArray.getJSONObject(0).getString("goods_name"));
					buffer.append("(");
					buffer.append(jsonArray.getJSONObject(0).getString("spec_name"));
					buffer.append(")");
				}
				buffer.append(" ");
				buffer.append(StringUtils2.formatDoubleThreePlaces(jsonArray.getJSONObject(0).getDouble("price")));
				buffer.append("*");
				buffer.append(jsonArray.getJSONObject(0).getString("num"));
			}
			for (int i = 1; i < jsonArray.length(); i++)
			{
				jsonObject = jsonArray.getJSONObject(i);
				if (StringUtils2.isEmptyOrNull(jsonObject.getString("spec_name")))
				{
					buffer.append("、");
					buffer.append(jsonObject.getString("goods_name"));
				} else
				{
					buffer.append("、");
					buffer.append(jsonObject.getString("goods_name"));
					buffer.append("(");
					buffer.append(jsonObject.getString("spec_name"));
					buffer.append(")");
				}
				buffer.append(" ");
				buffer.append(StringUtils2.formatDoubleThreePlaces(jsonObject.getDouble("price")));
				buffer.append("*");
				buffer.append(jsonObject.getString("num"));
			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return buffer.toString();
	}

	/**
	 * Adds each direct child's price to this order's own price; grandchildren are not visited.
	 * Price 10 with children priced 4 and 6 totals 20.
	 */
	public Double getTotalPrice()
	{
		double totalPrice = 0;
		if (getChildren().size() > 0)
		{
			for (int i = 0; i < getChildren().size(); i++)
			{
				totalPrice = totalPrice + getChildren().get(i).price;
			}
		}

		return price + totalPrice;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public OrderItem()
	{

	}

	/**
	 * Writes the customer, price, goods, payment and zdy flag fields and, when children exist, a
	 * child array of their toJson strings, recursing through every level. status, pickupId, serial
	 * and the identifier fields such as takeOrderId are not written, so reading the result back
	 * leaves them at their defaults.
	 */
	public String toJson()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("name", customerName);
			jsonObject.put("price", price);
			jsonObject.put("tags", tags);
			jsonObject.put("remarks", remarks);
			jsonObject.put("printed", printed);
			jsonObject.put("name", customerName);
			jsonObject.put("goods_data", goodsData);
			jsonObject.put("member_data", memberData);
			jsonObject.put("time", time);
			jsonObject.put("xianjin", cashPayment);
			jsonObject.put("yinhangka", cardPayment);
			jsonObject.put("zhifubao", zhifubaoPayment);
			jsonObject.put("weixin", weixinPayment);
			jsonObject.put("disparity_price", disparityPrice);
			jsonObject.put("zdy_zk_select", zdyZkSelect);
			jsonObject.put("zdy_jm_select", zdyJmSelect);

			if (null != children && children.size() > 0)
			{
				JSONArray childs = new JSONArray();
				for (int i = 0; i < children.size(); i++)
				{
					childs.put(children.get(i).toJson());
				}

				jsonObject.put("child", childs);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	/**
	 * Replaces goodsData with one JSON object per GoodsBean2 in list order, num being the text
	 * from getGouNumText; the keys match those read by getGoodsDescription. If a put fails the
	 * exception is printed and goodsData keeps its previous value.
	 */
	public void setGoodsData(List<GoodsBean2> goodsDataList)
	{
		JSONObject jsonObject = null;
		JSONArray jsonArray = new JSONArray();
		try
		{
			for (GoodsBean2 goods : goodsDataList)
			{
				jsonObject = new JSONObject();
				jsonObject.put("gs_id", goods.getCartKey());
				jsonObject.put("goods_name", goods.goodsName);
				jsonObject.put("spec_name", goods.specLabel);
				jsonObject.put("price", goods.price);
				jsonObject.put("num", goods.getGouNumText());
				jsonObject.put("spec_open", goods.specOpen);
				jsonObject.put("limit_buy", goods.limitBuy);
				jsonObject.put("store_id", goods.storeId);
				jsonObject.put("goods_storage", goods.storage);
				jsonObject.put("goods_unit", goods.goodsUnit);
				jsonObject.put("print_ids", goods.printIds);
				jsonObject.put("weight_unit", goods.weightUnit);
				jsonObject.put("goods_barcode", goods.barcode);
				jsonObject.put("goods_units_name", goods.goodsUnitsName);
				
				jsonArray.put(jsonObject);
			}
			goodsData = jsonArray.toString();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Creates the list on first use, so code reading children through this method never sees null.
	 */
	public List<OrderItem> getChildren()
	{
		if (children == null)
		{
			children = new ArrayList<OrderItem>();
		}
		return children;
	}

	/**
	 * Reads the order as written by toJson plus the identifier fields, with printed as an integer;
	 * each child element is parsed as order text, recursing through nested children.
	 */
	public OrderItem(JSONObject jsonObject)
	{
		try
		{
			if (!jsonObject.isNull("take_order_id"))
			{
				takeOrderId = jsonObject.getString("take_order_id");
			}
			if (!jsonObject.isNull("storeid"))
			{
				storeId = jsonObject.getString("storeid");
			}
			if (!jsonObject.isNull("device_id"))
			{
				deviceId = jsonObject.getString("device_id");
			}
			if (!jsonObject.isNull("operationer"))
			{
				operator = jsonObject.getString("operationer");
			}
			if (!jsonObject.isNull("goods_data"))
			{
				goodsData = jsonObject.getString("goods_data");
			}
			if (!jsonObject.isNull("member_data"))
			{
				memberData = jsonObject.getString("member_data");
			}
			if (!jsonObject.isNull("time"))
			{
				time = jsonObject.getLong("time");
			}
			if (!jsonObject.isNull("name"))
			{
				customerName = jsonObject.getString("name");
			}
			if (!jsonObject.isNull("price"))
			{
				price = jsonObject.getDouble("price");
			}
			if (!jsonObject.isNull("tags"))
			{
				tags = jsonObject.getString("tags");
			}
			if (!jsonObject.isNull("remarks"))
			{
				remarks = jsonObject.getString("remarks");
			}
			if (!jsonObject.isNull("printed"))
			{
				printed = jsonObject.getInt("printed");
			}
			if (!jsonObject.isNull("status"))
			{
				status = jsonObject.getInt("status");
			}
			// Failures while reading children are swallowed without a trace, keeping any children
			// already added, and parsing goes on with the payment fields.
			if (!jsonObject.isNull("child"))
			{
				try
				{
					JSONArray jsonArray = new JSONArray(jsonObject.getString("child"));

					for (int i = 0; i < jsonArray.length(); i++)
					{
						getChildren().add(new OrderItem(new JSONObject(jsonArray.getString(i))));
					}
				} catch (Exception e)
				{

				}
			}
			if (!jsonObject.isNull("xianjin"))
			{
				cashPayment = jsonObject.getString("xianjin");
			}
			if (!jsonObject.isNull("yinhangka"))
			{
				cardPayment = jsonObject.getString("yinhangka");
			}
			if (!jsonObject.isNull("zhifubao"))
			{
				zhifubaoPayment = jsonObject.getString("zhifubao");
			}
			if (!jsonObject.isNull("weixin"))
			{
				weixinPayment = jsonObject.getString("weixin");
			}
			if (!jsonObject.isNull("disparity_price"))
			{
				disparityPrice = jsonObject.getString("disparity_price");
			}
			if (!jsonObject.isNull("zdy_zk_select"))
			{
				zdyZkSelect = jsonObject.getBoolean("zdy_zk_select");
			}
			if (!jsonObject.isNull("zdy_jm_select"))
			{
				zdyJmSelect = jsonObject.getBoolean("zdy_jm_select");
			}
			if (!jsonObject.isNull("pickup_id"))
			{
				pickupId = jsonObject.getInt("pickup_id");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Appends to the existing children rather than replacing them, so calling it twice with the
	 * same text duplicates every child. Expects elements that are order JSON strings, as
	 * getChildrenJson produces; a parse failure is printed and keeps the children added so far.
	 */
	public void parseChildren(String childrenJson)
	{
		if (children == null)
		{
			children = new ArrayList<OrderItem>();
		}

		try
		{
			JSONArray jsonArray = new JSONArray(childrenJson);
			for (int i = 0; i < jsonArray.length(); i++)
			{
				getChildren().add(new OrderItem(new JSONObject(jsonArray.getString(i))));
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Inserts at index 0, so the most recently added child comes first in children and in toJson
	 * output.
	 */
	public void addChild(OrderItem child)
	{
		getChildren().add(0, child);
	}

	public void setPrice(double price)
	{
		this.price = price;
	}

	/**
	 * Variant reader where printed is a JSON boolean mapped to 1 or 0 and child must already be a
	 * JSON array; take_order_id, storeid, device_id and operationer are not read. Any exception,
	 * including one from a child, is printed and leaves the later fields at their defaults.
	 */
	public OrderItem(JSONObject jsonObject, boolean parent)
	{
		try
		{
			if (!jsonObject.isNull("goods_data"))
			{
				goodsData = jsonObject.getString("goods_data");
			}
			if (!jsonObject.isNull("member_data"))
			{
				memberData = jsonObject.getString("member_data");
			}
			if (!jsonObject.isNull("time"))
			{
				time = jsonObject.getLong("time");
			}
			if (!jsonObject.isNull("name"))
			{
				customerName = jsonObject.getString("name");
			}
			if (!jsonObject.isNull("price"))
			{
				price = jsonObject.getDouble("price");
			}
			if (!jsonObject.isNull("tags"))
			{
				tags = jsonObject.getString("tags");
			}
			if (!jsonObject.isNull("remarks"))
			{
				remarks = jsonObject.getString("remarks");
			}
			if (!jsonObject.isNull("printed"))
			{
				printed = jsonObject.getBoolean("printed") ? 1 : 0;
			}
			if (!jsonObject.isNull("status"))
			{
				status = jsonObject.getInt("status");
			}
			if (!jsonObject.isNull("child"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("child");

				for (int i = 0; i < jsonArray.length(); i++)
				{
					getChildren().add(new OrderItem(new JSONObject(jsonArray.getString(i))));
				}
			}
			if (!jsonObject.isNull("xianjin"))
			{
				cashPayment = jsonObject.getString("xianjin");
			}
			if (!jsonObject.isNull("yinhangka"))
			{
				cardPayment = jsonObject.getString("yinhangka");
			}
			if (!jsonObject.isNull("zhifubao"))
			{
				zhifubaoPayment = jsonObject.getString("zhifubao");
			}
			if (!jsonObject.isNull("weixin"))
			{
				weixinPayment = jsonObject.getString("weixin");
			}
			if (!jsonObject.isNull("disparity_price"))
			{
				disparityPrice = jsonObject.getString("disparity_price");
			}
			if (!jsonObject.isNull("zdy_zk_select"))
			{
				zdyZkSelect = jsonObject.getBoolean("zdy_zk_select");
			}
			if (!jsonObject.isNull("zdy_jm_select"))
			{
				zdyJmSelect = jsonObject.getBoolean("zdy_jm_select");
			}
			if (!jsonObject.isNull("pickup_id"))
			{
				pickupId = jsonObject.getInt("pickup_id");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
