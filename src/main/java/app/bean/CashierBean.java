/*
 * Reads a cashier's id, name and device id from JSON; cashierId stays "0" when its key is absent
 * or null.
 */
package app.bean;

import org.json.JSONObject;

public class CashierBean {
    public String name = "";
    public String cashierId = "0";
    public String deviceId = "";

    public CashierBean() {

    }

    public CashierBean(JSONObject json) {
        // The catch takes any exception, so a null argument fails at the first isNull call and
        // leaves every field at its default.
        try {
            if (!json.isNull("cashier_id")) {
                this.cashierId = json.getString("cashier_id");
            }
            if (!json.isNull("name")) {
                this.name = json.getString("name");
            }
            if (!json.isNull("device_id")) {
                this.deviceId = json.getString("device_id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
