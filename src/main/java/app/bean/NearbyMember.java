/*
 * Holds one nearby member read from JSON: ids, names, avatar, last text, distance, coordinates and
 * address. Only the coordinates are numbers; distance is kept as the text it arrives as. Any
 * exception, a null argument included, leaves the unread fields at their defaults.
 */
package app.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class NearbyMember implements Serializable {
	public String memberId = "";
	public String memberName = "";
	public String memberAvatar = "";
	public String displayName = "";
	public String lastText = "";
	public String distance = "";
	public double longitude = 0;
	public double latitude = 0;
	public String address = "";

	public NearbyMember() {

	}

	public NearbyMember(JSONObject json) {
		try {
			if (!json.isNull("member_id")) {
				this.memberId = json.getString("member_id");
			}
			if (!json.isNull("member_name")) {
				this.memberName = json.getString("member_name");
			}
			if (!json.isNull("member_avatar")) {
				this.memberAvatar = json.getString("member_avatar");
			}
			// The name key fills displayName, while member_name fills memberName.
			if (!json.isNull("name")) {
				this.displayName = json.getString("name");
			}
			if (!json.isNull("last_text")) {
				this.lastText = json.getString("last_text");
			}
			if (!json.isNull("distance")) {
				this.distance = json.getString("distance");
			}
			if (!json.isNull("longitude")) {
				this.longitude = json.getDouble("longitude");
			}
			if (!json.isNull("latitude")) {
				this.latitude = json.getDouble("latitude");
			}
			if (!json.isNull("address")) {
				this.address = json.getString("address");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
