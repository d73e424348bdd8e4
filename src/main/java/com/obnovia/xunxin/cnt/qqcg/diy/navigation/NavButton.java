/*
 * Holds one navigation button's image URL, label, action, title and action data read from JSON,
 * each defaulting to "" when its key is missing or null.
 */
package com.obnovia.xunxin.cnt.qqcg.diy.navigation;

import org.json.JSONException;
import org.json.JSONObject;

public class NavButton {
    public String imgUrl = "";
    public String btnText = "";
    public String action = "";
    public String actionData = "";
    public String title = "";

    /**
     * Package-private, so only this package creates buttons. A JSONException is printed and stops
     * reading at the failing key, keeping the fields already set.
     */
    NavButton(JSONObject bean) {
        try {
            if (!bean.isNull("img_url")) {
                this.imgUrl = bean.getString("img_url");
            }

            if (!bean.isNull("btn_text")) {
                this.btnText = bean.getString("btn_text");
            }

            if (!bean.isNull("action")) {
                this.action = bean.getString("action");
            }

            if (!bean.isNull("action_data")) {
                this.actionData = bean.getString("action_data");
            }

            if (!bean.isNull("title")) {
                this.title = bean.getString("title");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
