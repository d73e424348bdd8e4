/*
 * Builds a category record from JSON that may use either of two key sets, plain names and
 * gc_-prefixed names. For each field the plain key is read first and the gc_ key second, so when
 * both are present the gc_ value wins. Only JSONException is caught; it is printed and ends
 * parsing, which leaves every later field at its default.
 */
package app.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MallClassBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable after recompiling, as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    public String beanName = ("MallClassBean");
    public int id = 0;
    public int parentId = 0;
    public String logo = "";
    public int storeId = 0;
    public int sort = 0;
    public int isShow = 0;
    public String description = "";
    public String keyword = "";
    public String name = "";
    public String banner = "";
    public String iconUrl = "";
    /**
     * rank, level and iconUrl are not read by the JSON constructor and keep their defaults unless
     * set directly.
     */
    public int rank = 0;
    public int level = 0;
    public String url = "";

    public MallClassBean() {
    }

    /**
     * A null root throws NullPointerException from the first isNull call, and that exception is
     * not caught here.
     */
    public MallClassBean(JSONObject root) {
        try {
            if (!root.isNull("id")) {
                id = root.getInt("id");
            }

            if (!root.isNull("gc_id")) {
                id = root.getInt("gc_id");
            }

            if (!root.isNull("logo")) {
                logo = root.getString("logo");
            }

            if (!root.isNull("gc_img")) {
                logo = root.getString("gc_img");
            }

            if (!root.isNull("description")) {
                description = root.getString("description");
            }

            if (!root.isNull("keyword")) {
                keyword = root.getString("keyword");
            }

            if (!root.isNull("classname")) {
                name = root.getString("classname");
            }

            if (!root.isNull("gc_name")) {
                name = root.getString("gc_name");
            }

            if (!root.isNull("banner")) {
                banner = root.getString("banner");
            }

            if (!root.isNull("banner_img")) {
                banner = root.getString("banner_img");
            }

            if (!root.isNull("pid")) {
                parentId = root.getInt("pid");
            }

            if (!root.isNull("gc_parent_id")) {
                parentId = root.getInt("gc_parent_id");
            }

            if (!root.isNull("store_id")) {
                storeId = root.getInt("store_id");
            }

            if (!root.isNull("isshow")) {
                isShow = root.getInt("isshow");
            }

            if (!root.isNull("gc_show")) {
                isShow = root.getInt("gc_show");
            }

            if (!root.isNull("sort")) {
                sort = root.getInt("sort");
            }

            // gc_sort is stored negated and overrides sort: with sort 3 and gc_sort 5 the result
            // is -5, while a plain sort alone is kept as read.
            if (!root.isNull("gc_sort")) {
                sort = root.getInt("gc_sort");
                sort = -sort;
            }

            if (!root.isNull("url")) {
                url = root.getString("url");
            }

            if (!root.isNull("gc_url")) {
                url = root.getString("gc_url");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
