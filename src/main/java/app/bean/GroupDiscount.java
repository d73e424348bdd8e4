/*
 * Holds a member group's discount for a store, read from JSON. Only keys that are present and
 * non-null overwrite the defaults.
 */
package app.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员组折扣
 */

public class GroupDiscount {

    public int storeId;
    public int groupId;
    /**
     * Has no initializer, so it stays null rather than "" when "group_name" is absent.
     */
    public String groupName;
    /**
     * Stays 10 when the JSON has no "discount" key.
     */
    public double discount = 10D;// 折扣

    public GroupDiscount() {
        super();
    }

    public GroupDiscount(JSONObject json) {
        super();
        try {
            if (!json.isNull("store_id"))
                this.storeId = json.getInt("store_id");
            if (!json.isNull("group_id"))
                this.groupId = json.getInt("group_id");
            if (!json.isNull("group_name"))
                this.groupName = json.getString("group_name");
            if (!json.isNull("discount"))
                this.discount = json.getDouble("discount");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
