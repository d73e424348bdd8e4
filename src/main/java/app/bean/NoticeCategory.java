/*
 * Holds a notice category's type id, name and score, copying each JSON key only when present and
 * non-null; a type mismatch stops the later keys, which keep their defaults.
 */
package app.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**公告类别
 */
public class NoticeCategory {
    public String beanName="NoticeBean";

    public int typeId=0;
    public String name="";
    public int score=0;

    public NoticeCategory(){

    }

    public NoticeCategory(JSONObject jsonObject) {
        try {
            if (!jsonObject.isNull("type_id"))
                this.typeId = jsonObject.getInt("type_id");

            if (!jsonObject.isNull("name"))
                this.name = jsonObject.getString("name");

            if (!jsonObject.isNull("score"))
                this.score = jsonObject.getInt("score");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
