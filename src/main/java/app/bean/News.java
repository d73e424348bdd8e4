/*
 * Holds one notice or news entry read from JSON. Fields not in the JSON keep their initial values.
 */
package app.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息通知
 */
public class News {
	public String beanName = "NewsBean";
	/**
	 * Has no initializer, so it is 0 when "newsid" is absent.
	 */
	public int newsId;
	/**
	 * Stays -1 when the JSON has no "storeid", so a missing store can be told apart from a store
	 * id of 0.
	 */
	public int storeId = -1;
	public String title = "";
	public String newsDesc = "";
	public int pageShowType = 0;
	public String pageImg = "";
	/**
	 * Defaults to 1, not 0, when "news_type" is absent.
	 */
	public int newsType = 1;
	public String url = "";

	public News() {
		super();
	}


	public News(JSONObject json) {
		super();
		try {
			if (!json.isNull("newsid"))
				this.newsId = json.getInt("newsid");
			if (!json.isNull("storeid"))
				this.storeId = json.getInt("storeid");
			if (!json.isNull("title"))
				this.title = json.getString("title");
			if (!json.isNull("news_desc"))
				this.newsDesc = json.getString("news_desc");
			if (!json.isNull("page_showtype"))
				this.pageShowType = json.getInt("page_showtype");
			if (!json.isNull("page_img"))
				this.pageImg = json.getString("page_img");
			if(!json.isNull("news_type"))
				this.newsType = json.getInt("news_type");
			if(!json.isNull("url"))
				this.url = json.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
}
