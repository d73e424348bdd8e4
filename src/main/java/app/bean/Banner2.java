/*
 * Holds one banner entry decoded from a JSON object. Each field keeps its empty default when its
 * key is missing or null.
 */
package app.bean;

import org.json.JSONObject;

import app.util.StringUtils2;

/**
 *    广告
 *
 */
public class Banner2 {
    public int type = 0;
    public String action = "";
    public String webUrl = "";
    public String title = "";
    public String imgUrl = "";

    public Banner2() {
    }

    /**
     * The "type" value is read as a string and parsed only when it is non-empty. A non-numeric
     * string makes Integer.valueOf throw, which skips every key after it; those fields keep their
     * defaults.
     */
    public Banner2(JSONObject json) {
        try {
            if (!json.isNull("type")) {
                String typeStr = json.getString("type");
                if (!StringUtils2.isEmptyOrNull(typeStr))
                    this.type = Integer.valueOf(typeStr);
            }
            if (!json.isNull("action"))
                this.action = json.getString("action");
            if (!json.isNull("weburl"))
                this.webUrl = json.getString("weburl");
            if (!json.isNull("title"))
                this.title = json.getString("title");
            if (!json.isNull("imgurl"))
                this.imgUrl = json.getString("imgurl");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
