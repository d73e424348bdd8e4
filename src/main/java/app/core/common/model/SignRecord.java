package app.core.common.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One sign-in visit of a sales representative, as act=AgentSign&op=query lists it. The keys are
 * the ones act=AgentSign&op=add sends. status is set by the list adapters (section headers).
 */
public class SignRecord {

    public int signTime = 0;
    public String signTimeText1 = "";
    public String memberName = "";
    public String childName = "";
    public String childAvatar = "";
    public String address = "";
    public String remark = "";
    public List<String> photos = new ArrayList<String>();
    public int status = 0;

    public SignRecord(JSONObject json) {
        try {
            signTime = json.optInt("sign_time", 0);
            signTimeText1 = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(signTime * 1000L));
            memberName = json.optString("member_name", "");
            childName = json.optString("child_name", "");
            childAvatar = json.optString("child_avatar", "");
            address = json.optString("address", "");
            remark = json.optString("remark", "");
            // "photos" is sent as a JSON array string; the list may come back as an array or as that string.
            JSONArray array = json.optJSONArray("photos");
            if (array == null && json.optString("photos", "").startsWith("[")) {
                array = new JSONArray(json.getString("photos"));
            }
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    photos.add(array.getString(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
