/*
 * Holds one option with an integer type, a checked value and a name, each copied from JSON when
 * present.
 */
package app.bean;

import org.json.JSONException;
import org.json.JSONObject;

/*****
 * 配送方式
 *
 */

public class Freight {
    /*****
     * 类型
     */
    public String beanType = "FreightBean";

    public int type;
    /**
     * checked stays -1 when the JSON lacks it, which keeps it distinct from a 0 read from JSON.
     */
    public int checked = -1;
    public String name = "";

    public Freight() {

    }

    public Freight(JSONObject item) {
        try {
            if (!item.isNull("type")) {
                type = item.getInt("type");
            }
            if (!item.isNull("checked")) {
                checked = item.getInt("checked");
            }
            if (!item.isNull("name")) {
                name = item.getString("name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
