/*
 * Holds one workspace entry. The JSON constructor reads only work_id, name and img, with img read
 * as an int. So workState, workSort, workRemark and spaceType keep their defaults, and workId
 * stays -1 when work_id is absent.
 */
package app.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkSpaceBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String typeName = "WorkSpaceBean";
	public int workId = -1;
	public String workName = "";
	public int workImg = 0;
	public int workState = 0;
	public int workSort = 0;
	public String workRemark = "";
	public int spaceType;

	public WorkSpaceBean() {
		super();
	}

	public WorkSpaceBean(JSONObject object) {
		try {
			if (object.isNull("work_id") == false) {
				workId = object.getInt("work_id");
			}
			if (object.isNull("name") == false) {
				workName = object.getString("name");
			}
			if (object.isNull("img") == false) {
				workImg = object.getInt("img");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
