/*
 * Builds a banner entry from a JSON object by copying each present, non-null key into its field;
 * otherwise the field keeps its default. A JSON error stops reading the remaining keys, and fields
 * set before it keep their values.
 */
package app.bean;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.StringUtils2;

public class BannerBean {
    public int type = 0; // 跳转类型
    public String action = ""; // 跳转参数
    public String title = ""; // 跳转标题
    public String imageUrl = ""; // 图片地址
    public String webUrl = "";

    public BannerBean(JSONObject json) {
        try {
            // The type is read as text and parsed here, so an empty string also maps to 0.
            if (!json.isNull("type")) {
                String tmp = json.getString("type");
                if (StringUtils2.isEmptyOrNull(tmp)) {
                    this.type = 0;
                } else {
                    // Text that is not a whole number, such as "3.0", throws
                    // NumberFormatException; the type then stays 0.
                    try {
                        this.type = Integer.valueOf(tmp);
                    } catch (NumberFormatException e) {
                        this.type = 0;
                    }
                }

            }
            if (!json.isNull("action")) {
                this.action = json.getString("action");
            }
            if (!json.isNull("title")) {
                this.title = json.getString("title");
            }
            // The keys imgurl and weburl fill imageUrl and webUrl.
            if (!json.isNull("imgurl")) {
                this.imageUrl = json.getString("imgurl");
            }
            if (!json.isNull("weburl")) {
                this.webUrl = json.getString("weburl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves every field at its default: type 0 and empty strings.
     */
    public BannerBean() {

    }

}
