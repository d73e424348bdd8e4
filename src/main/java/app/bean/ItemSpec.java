/*
 * Carries one product spec's name and description, either empty or read from a JSON object in
 * which a missing or null key keeps the empty-string default.
 */
package app.bean;

import org.json.JSONObject;

public class ItemSpec {
    /**
     * 规格名称
     */
    public String name = "";
    /**
     * 规格描述
     */
    public String desc = "";

    public ItemSpec() {
    }

    public ItemSpec(JSONObject item) {
        try {
            if (!item.isNull("name")) {
                name = item.getString("name");
            }
            if (!item.isNull("desc")) {
                desc = item.getString("desc");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
