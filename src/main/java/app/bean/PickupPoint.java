/*
 * Holds one pickup point as strings and accepts either of two JSON shapes. For each field a later
 * alternative key overrides an earlier one: id over pick_id, is_select over checked, and
 * store_name over pick_name. When address is present, pickAddress is rebuilt from province, city,
 * area and address, replacing any pick_address value.
 */
package app.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class PickupPoint {
    public String beanType = "PickupBean";
    public String pickId = "";
    public String selected = "";
    public String pickName = "";
    public String pickAddress = "";
    public String linkTel = "";
    public String storeId = "";
    public String distance = "";

    public PickupPoint() {

    }

    /**
     * Only JSONException is caught; one is printed and leaves the later fields at "".
     */
    public PickupPoint(JSONObject item) {
        try {
            if (!item.isNull("pick_id")) {
                pickId = item.getString("pick_id");
            }
            if (!item.isNull("id")) {
                pickId = item.getString("id");
            }
            if (!item.isNull("checked")) {
                selected = item.getString("checked");
            }
            if (!item.isNull("is_select")) {
                selected = item.getString("is_select");
            }

            if (!item.isNull("pick_name")) {
                pickName = item.getString("pick_name");
            }
            if (!item.isNull("store_name")) {
                pickName = item.getString("store_name");
            }
            if (!item.isNull("pick_address")) {
                pickAddress = item.getString("pick_address");
            }
            if (!item.isNull("address")) {
                // pickAddress is reset here so that the pick_address value is replaced, not
                // appended to. The parts are joined with no separator. Example: province "A", city
                // "B", no area and address "C" give "ABC".
                pickAddress = "";
                if (!item.isNull("province")) {
                    pickAddress += item.getString("province");
                }
                if (!item.isNull("city")) {
                    pickAddress += item.getString("city");
                }
                if (!item.isNull("area")) {
                    pickAddress += item.getString("area");
                }
                pickAddress += item.getString("address");

            }

            if (!item.isNull("link_tel")) {
                linkTel = item.getString("link_tel");
            }
            if (!item.isNull("store_id")) {
                storeId = item.getString("store_id");
            }
            if (!item.isNull("distance")) {
                distance = item.getString("distance");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
