/*
 * Holds one language entry read from JSON: a display name, a lang code and an is_select flag read
 * as an int. Any exception, a null argument included, leaves the unread fields at their defaults.
 */
package app.bean;

import org.json.JSONObject;

public class LanguageBean {
    public String name = "";
    public String lang = "";
    public int isSelect = 0;

    public LanguageBean() {

    }

    public LanguageBean(JSONObject json) {
        try {
            if (!json.isNull("is_select")) {
                this.isSelect = json.getInt("is_select");
            }

            if (!json.isNull("lang")) {
                this.lang = json.getString("lang");
            }

            if (!json.isNull("name")) {
                this.name = json.getString("name");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
