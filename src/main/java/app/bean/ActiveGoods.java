/*
 * Holds one goods item shown inside an activity or promotion, filled from a JSON object whose
 * snake_case keys map onto the public fields; each key is read only when present and non-null, so
 * absent keys keep the field defaults. The JSON constructor also derives activeMode from the sales
 * fields and parses the goods_figure text into parallel image-URL and caption lists. The two price
 * methods combine priceRange, goodsPrice or newPrice with the current account discount from
 * AccountManager2, so their results depend on that discount and on activeMode having been derived
 * first.
 */
package app.bean;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.session.AccountManager2;
import app.util.StringUtils2;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveGoods implements Serializable
{
	public String beanName = "ActiveBean";
	
	public int activeId = 0;
	public int storeId = 0;
	public int goodsId = 0;
	public int channelId = 0;
	public int activeType = 0;
	public int activeState = 0;
	public double activeSort = 0;
	public int activeShow = 1;
	public int isDelMall = 0;
	public int isDelBiz = 0;
	public int activeCreate = 0;
	public String goodsSnapshot = "";
	
	public String goodsName = "";
	public double goodsPrice = 0;
	public String gcId = "";
	public String goodsDesc = "";
	public String goodsQrcode = "";
	public String goodsBarcode = "";
	public String extraTag = "";
	public String goodsServe = "";
	public String goodsLink = "";
	public int extraStatus = 0;
	public String goodsAudio = "";
	public String figureJson = "";
	public int goodsState = 1;
	public int isHot = 0;
	public int browseVolume = 0;
	public float salesVolume = 0;
	public float goodsStorage = -1;
	public int extraFlag = 0;
	public int goodsEditTime = 0;
	public String goodsSpec = "";
	public int specId = 0;
	public String specName = "";
	public double goodsPv = 0;
	public int activeMode = -1;//1.长期活动，2.活动时间内，-1.无活动
	public int showFlag = 1;
	public int extraCount = 0;
	public String extraNote = "";
	public String extraTitle = "";
	public int extraIndex = 0;
	public int isAbroad = 0;
	/**
	 * Parallel lists built by parseFigures: entry i of figureTexts is the caption for entry i of
	 * figureUrls, with a single space where an entry has no text, so both lists keep the same
	 * length.
	 */
	public List<String> figureUrls = new ArrayList<String>();//图集
	public List<String> figureTexts = new ArrayList<String>();
	
	public int salesId = 0;
	public double newPrice = 0;
	public double extraPrice = 0;
	public int startTime = 0;
	public int endTime = 0;
	public int goodsNum = 0;
	public int isLongTime = 0;
	public int createTime = 0;
	public int salesNum = 0;
	public String storeName = "";
	public int specOpen = 0;
	public int isPromote = 0;
	public int isQianggou = 0;
	public int qianggouStartTime = 0;
	public int qianggouEndTime = 0;
	/**
	 * Text of the form low~high, or a single number, split on '~' by getPriceRangeValue and
	 * getPriceText; each part must parse as a double there.
	 */
	public String priceRange = "";

	public String goodsImage = "";
	public String goodsContent = "";
	public String brandName = "";
	
	public ActiveGoods()
    {
    	
    }
	
	/**
	 * Parses figureJson on demand while the list is still empty, so an instance built with the
	 * no-argument constructor and given figureJson later still yields URLs. A JSONException is
	 * printed and whatever list the field then holds is returned.
	 */
	public List<String> getFigureUrls()
    {
		if (figureUrls.size() == 0 || figureUrls == null)
		{
			try
			{
				figureUrls = parseFigures();
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
    	return figureUrls;
    }

	/**
	 * Reads figureJson as a JSON array of objects, each needing a url key and optionally a text
	 * key, and returns the figureUrls field. When StringUtils2.isEmptyOrNull reports figureJson, a
	 * fresh empty list is returned and both fields are left alone. A missing url key or a
	 * non-object element throws JSONException to the caller.
	 */
	public List<String> parseFigures() throws JSONException
	{
		if (!StringUtils2.isEmptyOrNull(figureJson))
		{
			JSONArray jsonArray = new JSONArray(figureJson);
			int size = jsonArray.length();
			// Fresh lists are created only when the array has entries, so repeated calls do not
			// pile up duplicates; an empty array leaves the existing lists untouched and returns
			// them.
			if (size > 0)
			{
				figureUrls = new ArrayList<String>();
				figureTexts = new ArrayList<String>();
			}
			JSONObject jsonObject = null;
			for (int i = 0; i < size; i++)
			{
				jsonObject = jsonArray.getJSONObject(i);
				figureUrls.add(jsonObject.getString("url"));
				if(!jsonObject.isNull("text") && jsonObject.getString("text").length()>0){
					String title = jsonObject.getString("text");
					figureTexts.add(title);
				}else{
					figureTexts.add(" ");
				}
			}
			return figureUrls;
		} else
		{
			return new ArrayList<String>();
		}
	}
	
	/**
	 * Returns the low end of priceRange as a number. With no promotion (activeMode -1) it is
	 * multiplied by the account discount, stored on a ten-point scale: a discount of 8 gives 0.8,
	 * so '10.00~20.00' yields 8.0, while with activeMode 1 or 2 the same range yields 10.0. Unlike
	 * getPriceText, the discount is applied even when it is 1 or more.
	 */
	public double getPriceRangeValue()
    {
    	double discount = Double.valueOf(AccountManager2.getInstance().getDiscount()) / 10;
    	String[] ranges = priceRange.split("~");
    	double price = 0;
    	// String.split returns at least one element, even for an empty priceRange, and
    	// Double.valueOf throws NumberFormatException on any non-numeric part; nothing here
    	// catches it.
    	if (ranges.length > 0)
    	{
    		if (activeMode > 0)
        	{
        		price = Double.valueOf(ranges[0]);
        	}
        	else
        	{
        		price = Double.valueOf(ranges[0]) * discount;
        	}
    	}
    	return price;
    }
	
	/**
	 * Builds the display price with two decimals. Items with specOpen 1 use priceRange; others use
	 * one price, newPrice while a promotion is active and goodsPrice otherwise. The discount is
	 * applied only when it is below 1 and no promotion is active, so a promotion price is never
	 * discounted again.
	 */
	public String getPriceText()
	{
		DecimalFormat df = new DecimalFormat("0.00");
		double discount = Double.valueOf(AccountManager2.getInstance().getDiscount()) / 10;
		if (specOpen == 1)
		{
			if (discount < 1 && activeMode <= 0)
	    	{
	    		String[] ranges = priceRange.split("~");
	    		for (int i = 0; i < ranges.length; i++)
	    		{
	    			// Each part is discounted and reformatted in place: '10~20' at discount 0.8
	    			// becomes '8.00~16.00'. Only the first two parts are joined back.
	    			ranges[i] = df.format(Double.valueOf(ranges[i]) * discount);
	    		}
	    		if (ranges.length > 1)
	    		{
					return ranges[0] + "~" + ranges[1];
				}
	    		else if (ranges.length > 0)
	    		{
					return ranges[0];
				} else
				{
					return "";
				}
	    	}
	    	else
	    	{
	    		return priceRange;
	    	}
		} else
		{
			double startPrice = 0;
			double endPrice = 0;
			// Start and end are set equal in every branch, e.g. goodsPrice 12.5 at discount 0.9
			// gives 11.25 for both.
			if (discount < 1 && activeMode <= 0)
	    	{
				startPrice = goodsPrice * discount;
	    		endPrice = goodsPrice * discount;
	    	}
	    	else
	    	{
	    		if (activeMode > 0)
		    	{
					startPrice = newPrice;
					endPrice = newPrice;
				}
	    		else
	    		{
					startPrice = goodsPrice;
					endPrice = goodsPrice;
				}
	    	}
			if (df.format(startPrice).equalsIgnoreCase(df.format(endPrice)))
			{
				return df.format(startPrice);
			} else
			{
				return df.format(startPrice) + "~" + df.format(endPrice);
			}
		}
	}

	/**
	 * A JSONException, such as a key holding a value of the wrong type, is printed and ends
	 * parsing, so fields after the failing key keep their defaults and activeMode may stay -1.
	 */
	public ActiveGoods(JSONObject jsonObject)
    {
    	try
    	{
    		if (!jsonObject.isNull("active_id"))
    		{
				activeId = jsonObject.getInt("active_id");
			}
    		if (!jsonObject.isNull("store_id"))
    		{
				storeId = jsonObject.getInt("store_id");
			}
    		if (!jsonObject.isNull("goods_id"))
    		{
				goodsId = jsonObject.getInt("goods_id");
			}
    		if (!jsonObject.isNull("active_type"))
    		{
				activeType = jsonObject.getInt("active_type");
			}
    		if (!jsonObject.isNull("channel_id"))
    		{
    			channelId = jsonObject.getInt("channel_id");
    		}
    		if (!jsonObject.isNull("active_state"))
    		{
				activeState = jsonObject.getInt("active_state");
			}
    		if (!jsonObject.isNull("active_sort"))
    		{
				activeSort = jsonObject.getDouble("active_sort");
			}
    		if (!jsonObject.isNull("active_show"))
    		{
				activeShow = jsonObject.getInt("active_show");
			}
    		if (!jsonObject.isNull("is_del_mall"))
    		{
				isDelMall = jsonObject.getInt("is_del_mall");
			}
    		if (!jsonObject.isNull("is_del_biz"))
    		{
				isDelBiz = jsonObject.getInt("is_del_biz");
			}
    		if (!jsonObject.isNull("active_creat"))
    		{
				activeCreate = jsonObject.getInt("active_creat");
			}
    		if (!jsonObject.isNull("goods_snapshot"))
    		{
				goodsSnapshot = jsonObject.getString("goods_snapshot");
			}
    		
    		if (!jsonObject.isNull("goods_name"))
    		{
    			goodsName = jsonObject.getString("goods_name");
    		}
    		if (!jsonObject.isNull("goods_price"))
    		{
    			goodsPrice = jsonObject.getDouble("goods_price");
    		}
    		if (!jsonObject.isNull("gc_id"))
    		{
    			gcId = jsonObject.getString("gc_id");
    		}
    		if (!jsonObject.isNull("goods_desc"))
    		{
    			goodsDesc = jsonObject.getString("goods_desc");
    		}
    		if (!jsonObject.isNull("goods_qrcode"))
    		{
    			goodsQrcode = jsonObject.getString("goods_qrcode");
    		}
    		if (!jsonObject.isNull("goods_barcode"))
    		{
    			goodsBarcode = jsonObject.getString("goods_barcode");
    		}
    		if (!jsonObject.isNull("goods_serve"))
    		{
    			goodsServe = jsonObject.getString("goods_serve");
    		}
    		if (!jsonObject.isNull("goods_link"))
    		{
    			goodsLink = jsonObject.getString("goods_link");
    		}
    		if (!jsonObject.isNull("goods_audio"))
    		{
    			goodsAudio = jsonObject.getString("goods_audio");
    		}
    		if (!jsonObject.isNull("goods_figure"))
    		{
    			figureJson = jsonObject.getString("goods_figure");
    			// Figures are parsed at once, so figureUrls and figureTexts are ready without a
    			// later getFigureUrls call; a malformed figure array stops the rest of the
    			// constructor.
    			figureUrls = parseFigures();
    		}
    		if (!jsonObject.isNull("goods_state"))
    		{
    			goodsState = jsonObject.getInt("goods_state");
    		}
    		// Read after goods_state so that isdelete 1 overrides it and forces goodsState to 0.
    		if (!jsonObject.isNull("isdelete"))
			{
				if (jsonObject.getInt("isdelete") == 1)
				{
					goodsState = 0;
				}
			}
    		if (!jsonObject.isNull("is_hot"))
    		{
    			isHot = jsonObject.getInt("is_hot");
    		}
    		if (!jsonObject.isNull("browse_vol"))
    		{
    			browseVolume = jsonObject.getInt("browse_vol");
    		}
    		if (!jsonObject.isNull("sales_vol"))
    		{
    			salesVolume = (float) jsonObject.getDouble("sales_vol");
    		}
    		if (!jsonObject.isNull("goods_storage"))
    		{
    			goodsStorage = (float) jsonObject.getDouble("goods_storage");
    		}
    		if (!jsonObject.isNull("goods_edittime"))
    		{
    			goodsEditTime = jsonObject.getInt("goods_edittime");
    		}
    		if (!jsonObject.isNull("goods_spec"))
    		{
    			goodsSpec = jsonObject.getString("goods_spec");
    		}
    		if (!jsonObject.isNull("specid"))
    		{
    			specId = jsonObject.getInt("specid");
    		}
    		if (!jsonObject.isNull("spec_name"))
    		{
    			specName = jsonObject.getString("spec_name");
    		}
    		if (!jsonObject.isNull("goods_pv"))
    		{
    			goodsPv = jsonObject.getDouble("goods_pv");
    		}
    		if (!jsonObject.isNull("sales_id"))
    		{
    			salesId = jsonObject.getInt("sales_id");
    		}
    		if (!jsonObject.isNull("newprice"))
    		{
    			newPrice = jsonObject.getDouble("newprice");
    		}
    		if (!jsonObject.isNull("start_time"))
    		{
    			startTime = jsonObject.getInt("start_time");
    		}
    		if (!jsonObject.isNull("end_time"))
    		{
    			endTime = jsonObject.getInt("end_time");
    		}
    		if (!jsonObject.isNull("num"))
    		{
    			goodsNum = jsonObject.getInt("num");
    		}
    		if (!jsonObject.isNull("create_time"))
    		{
    			createTime = jsonObject.getInt("create_time");
    		}
    		if (!jsonObject.isNull("islongtime"))
    		{
    			isLongTime = jsonObject.getInt("islongtime");
    		}
    		if (!jsonObject.isNull("sales_num"))
    		{
    			salesNum = jsonObject.getInt("sales_num");
    		}
    		if (!jsonObject.isNull("store_name"))
    		{
    			storeName = jsonObject.getString("store_name");
    		}
    		// Must stay below the reads of sales_id, islongtime, start_time and end_time. A
    		// positive salesId with islongtime 1 gives 1; otherwise the promotion is active (2)
    		// only while the current Unix time in seconds lies strictly between startTime and
    		// endTime: start 900, end 1100 and now 1000 give 2, now 1100 gives -1. No sales record
    		// gives -1.
    		if (salesId > 0)
    		{
    			if (isLongTime == 1)
				{
					activeMode = 1;
				}
				else
				{
					if (endTime > (System.currentTimeMillis() / 1000) && startTime < (System.currentTimeMillis() / 1000))
					{
						activeMode = 2;
					} else
					{
						activeMode = -1;
					}
				}
			}
			else
			{
				activeMode = -1;
			}

    		if (!jsonObject.isNull("is_abroad"))
    		{
    			isAbroad = jsonObject.getInt("is_abroad");
    		}
    		if (!jsonObject.isNull("spec_open"))
    		{
    			specOpen = jsonObject.getInt("spec_open");
    		}
    		if (!jsonObject.isNull("is_promote"))
    		{
    			isPromote = jsonObject.getInt("is_promote");
    		}
    		if (!jsonObject.isNull("is_qianggou"))
    		{
    			isQianggou = jsonObject.getInt("is_qianggou");
    		}
    		if (!jsonObject.isNull("qianggou_start_time"))
    		{
    			qianggouStartTime = jsonObject.getInt("qianggou_start_time");
    		}
    		if (!jsonObject.isNull("qianggou_end_time"))
    		{
    			qianggouEndTime = jsonObject.getInt("qianggou_end_time");
    		}
    		if (!jsonObject.isNull("price_range"))
    		{
    			priceRange = jsonObject.getString("price_range");
    		}
    		
    		if (!jsonObject.isNull("goods_image"))
    		{
    			goodsImage = jsonObject.getString("goods_image");
    		}
    		if (!jsonObject.isNull("goods_content"))
    		{
    			goodsContent = jsonObject.getString("goods_content");
    		}
    		if (!jsonObject.isNull("brand_name"))
    		{
    			brandName = jsonObject.getString("brand_name");
    		}
    	}
    	catch (JSONException e)
    	{
    		e.printStackTrace();
    	}
    }

}
