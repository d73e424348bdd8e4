/*
 * Holds one goods category. The third constructor fills it from JSON and the second from a name
 * and id. It also carries children, parent, expanded and view fields that no constructor fills.
 */
package app.bean;

import android.widget.LinearLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsCategory {

	public String typeName = "OrderBean";
	/**
	 * categoryId and parentCategoryId stay -1 when gc_id or gc_parent_id is absent or null.
	 */
	public int categoryId = -1;
	public int memberParentId = 0;
	public int parentCategoryId = -1;
	public int storeId;
	public int sort = 0;
	public int isDeleted = 0;
	public int memberCategoryId;
	public String name = "";
	public int level = 1;

	/**
	 * childCount, itemCount, level and the fields below them are not read from JSON.
	 */
	public int childCount = 0;
	public int itemCount = 0;

	public List<GoodsCategory> children = null;
	public boolean expanded = false;
	public GoodsCategory parent = null;
	public LinearLayout view = null;

	public GoodsCategory() {

	}

	public GoodsCategory(String name, int id) {
		this.name = name;
		this.categoryId = id;
	}

	/**
	 * Every key except gc_name is read with getInt. A value that cannot convert throws
	 * JSONException, which skips the remaining keys, so gc_name, the last key, keeps its default.
	 */
	public GoodsCategory(JSONObject json) {
		try {
			if (!json.isNull("gc_mb_id")) {
				this.memberCategoryId = json.getInt("gc_mb_id");
			}
			if (!json.isNull("gc_id")) {
				this.categoryId = json.getInt("gc_id");
			}
			if (!json.isNull("gc_mb_parent_id")) {
				this.memberParentId = json.getInt("gc_mb_parent_id");
			}
			if (!json.isNull("gc_parent_id")) {
				this.parentCategoryId = json.getInt("gc_parent_id");
			}
			if (!json.isNull("store_id")) {
				this.storeId = json.getInt("store_id");
			}
			if (!json.isNull("gc_sort")) {
				this.sort = json.getInt("gc_sort");
			}
			if (!json.isNull("isdelete")) {
				this.isDeleted = json.getInt("isdelete");
			}
			if (!json.isNull("gc_name")) {
				this.name = json.getString("gc_name");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
