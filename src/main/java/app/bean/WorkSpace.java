/*
 * Holds one work entry with an id, a name and an integer img value read from JSON; spareCode and
 * spareCount are not read there.
 */
package app.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkSpace implements Serializable {
    private static final long serialVersionUID = 1L;
    /****
     * 类型
     */
    public String beanType = "WorkSpaceBean";
    /**
     * workId stays -1 when work_id is missing or null.
     */
    public int workId = -1;
    public String name = "";
    public int img = 0;

    public int spareCode = 0;
    /**
     * spareCount has no initializer, so it starts at 0 like spareCode.
     */
    public int spareCount;

    public WorkSpace() {

    }

    public WorkSpace(JSONObject item) {
        try {
            if (!item.isNull("work_id")) {
                workId = item.getInt("work_id");
            }
            if (!item.isNull("name")) {
                name = item.getString("name");
            }
            if (!item.isNull("img")) {
                img = item.getInt("img");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
