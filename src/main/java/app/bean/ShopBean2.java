/*
 * Holds one shop record read from a JSON object, with a helper that tells a local image path from
 * a web address by its first character. Keys absent from the JSON leave fields at their
 * initializer defaults.
 */
package app.bean;

import java.io.Serializable;

import app.util.StringUtils2;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家Bean
 */
public class ShopBean2 implements Serializable{

	private static final long serialVersionUID = 1L;

    /**
     * A fixed tag string; neither constructor changes it.
     */
    public String typeName = "BusinessBean";

	// 商家id
	public int shopId = 0;

	// 商家名称
	public String shopName = "";

	// 门店id
	public int storeId = 0;

	// 商家详情
	public String detail = "";

	// 商家图像
	public String imageUrl = "";

	// 欢迎语
	public String autoReply = "";

	// 营业状态
	public int state = 0;

	// 排序
	public double sortOrder = 0;

	// 创建时间
	public int createTime = 0;

	// 编辑时间
	public int editTime = 0;

	// 是否被删除
	public int deleted = 0;

	public ShopBean2() {
	}

	/**
	 * 是否是本地图片(非空且不以h/H开头)
	 */
    public boolean isLocalImage() {
        // Only the first character is checked. A path starting with '/' gives true and a value
        // starting with "http" gives false, and so does a plain file name such as "home.png",
        // because it also starts with 'h'. An empty or null imageUrl gives false.
        return !StringUtils2.isEmptyOrNull(imageUrl) && imageUrl.charAt(0) != 'h' && imageUrl.charAt(0) != 'H';
    }

	public ShopBean2(JSONObject jsonShop) {

		// A JSONException stops reading at the failing key; earlier fields keep their parsed
		// values and later ones stay at their defaults.
		try {

			if (!jsonShop.isNull("id")) {
				shopId = jsonShop.getInt("id");
			}

			if (!jsonShop.isNull("name")) {
				shopName = jsonShop.getString("name");
			}

			if (!jsonShop.isNull("store_id")) {
				storeId = jsonShop.getInt("store_id");
			}

			if (!jsonShop.isNull("img")) {
				imageUrl = jsonShop.getString("img");
			}

			if (!jsonShop.isNull("detail")) {
				detail = jsonShop.getString("detail");
			}

			if (!jsonShop.isNull("auto_reply")) {
				autoReply = jsonShop.getString("auto_reply");
			}

			if (!jsonShop.isNull("state")) {
				state = jsonShop.getInt("state");
			}

			if (!jsonShop.isNull("sort")) {
				sortOrder = jsonShop.getDouble("sort");
			}

			if (!jsonShop.isNull("edit_time")) {
				editTime = jsonShop.getInt("edit_time");
			}

			if (!jsonShop.isNull("create_time")) {
				createTime = jsonShop.getInt("create_time");
			}

			if (!jsonShop.isNull("is_delete")) {
				deleted = jsonShop.getInt("is_delete");
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
}
