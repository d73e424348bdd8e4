/*
 * Holds a member's id, position text, coordinates, last login value and net type, read from JSON.
 * Each field keeps its default when its key is absent or null.
 */
package app.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberChange {

	public String typeName = "ChangeMemberBean";
	public int memberId = 0;
	public String position = "";
	public double longitude = 0;
	public double latitude = 0;
	public int lastLoginDate = 0;
	public int netType = 0;

	public MemberChange() {
	}

	public MemberChange(JSONObject json) {
		try {
			if (!json.isNull("member_id")) {
				this.memberId = json.getInt("member_id");
			}
			if (!json.isNull("position")) {
				this.position = json.getString("position");
			}
			if (!json.isNull("longitude")) {
				this.longitude = json.getDouble("longitude");
			}
			if (!json.isNull("latitude")) {
				this.latitude = json.getDouble("latitude");
			}
			if (!json.isNull("last_login_date")) {
				this.lastLoginDate = json.getInt("last_login_date");
			}
			// The key is nettype. A value that is not a number throws JSONException here, after
			// all other fields are already set.
			if (!json.isNull("nettype")) {
				this.netType = json.getInt("nettype");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
