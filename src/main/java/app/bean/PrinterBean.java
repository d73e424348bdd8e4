/*
 * Converts printer settings to and from JSON using the keys name, ip, pp_id, count and toast.
 * printerType is written and read in neither direction, so a round trip keeps those five values
 * and resets printerType to 0.
 */
package app.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class PrinterBean {
    public String name = "";
    public String ip = "";
    public int ppId = 0;
    public int printerType = 0;
    public int count = 0;
    public String toast = "";

    public PrinterBean() {
    }

    /**
     * The object is returned even if a put throws, holding only the keys added before the failure.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", this.name);
            json.put("ip", this.ip);
            json.put("pp_id", this.ppId);
            json.put("count", this.count);
            json.put("toast", this.toast);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Any exception, a null argument included, stops reading and leaves the remaining fields at
     * their defaults.
     */
    public PrinterBean(JSONObject json) {
        try {
            if (!json.isNull("name")) {
                this.name = json.getString("name");
            }
            if (!json.isNull("ip")) {
                this.ip = json.getString("ip");
            }
            if (!json.isNull("pp_id")) {
                this.ppId = json.getInt("pp_id");
            }
            if (!json.isNull("count")) {
                this.count = json.getInt("count");
            }
            if (!json.isNull("toast")) {
                this.toast = json.getString("toast");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
