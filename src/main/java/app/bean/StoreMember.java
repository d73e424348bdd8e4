/*
 * Holds one member's data within a store, read from JSON: alias, remarks, points, balance, level
 * and status flags. It is Serializable, with the version fixed below. Keys that are absent or null
 * leave the defaults.
 */
package app.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreMember implements Serializable {
    /**
     * Fixing the version keeps previously serialised objects readable after changes Java treats as
     * compatible. Changing it makes old serialised data unreadable.
     */
    private static final long serialVersionUID = 1L;
    public String beanName = "StoreMemberBean";
    public int memberId = 0;
    public String otherName = "";
    public String otherTel = "";
    public String remarks = "";
    public String remarksPic = "";
    public String localPic = "";
    public int registerDate = 0;
    public int sumScore = 0;// 用户在店铺内累计积分
    public double balance = 0.0; // 用户在店铺中的余额
    public int level = 0;
    public int shield = 0;
    public int isDelete = 0;
    public int confirm = 0;
    public String confirmInfo = "";
    public int groupId = 0;

    /**
     * Resets every field except isDelete and beanName. Those two still start at 0 and
     * "StoreMemberBean" from their initializers.
     */
    public StoreMember() {
        super();
        memberId = 0;
        otherName = "";
        otherTel = "";
        remarks = "";
        remarksPic = "";
        localPic = "";
        registerDate = 0;
        sumScore = 0;
        balance = 0.0;
        level = 0;
        shield = 0;
        confirm = 0;
        confirmInfo = "";
        groupId = 0;
    }

    /**
     * Several keys drop the underscore, namely "othername", "othertel" and "isdelete", so the
     * field names cannot be turned into keys mechanically.
     */
    public StoreMember(JSONObject json) {
        super();
        try {
            if (!json.isNull("member_id"))
                this.memberId = json.getInt("member_id");
            if (!json.isNull("othername"))
                this.otherName = json.getString("othername");
            if (!json.isNull("othertel"))
                this.otherTel = json.getString("othertel");
            if (!json.isNull("remarks"))
                this.remarks = json.getString("remarks");
            if (!json.isNull("remarks_pic"))
                this.remarksPic = json.getString("remarks_pic");
            if (!json.isNull("local_pic"))
                this.localPic = json.getString("local_pic");
            if (!json.isNull("register_date"))
                this.registerDate = json.getInt("register_date");
            if (!json.isNull("sum_score"))
                this.sumScore = json.getInt("sum_score");
            if (!json.isNull("level"))
                this.level = json.getInt("level");
            if (!json.isNull("shield"))
                this.shield = json.getInt("shield");
            if (!json.isNull("isdelete"))
                this.isDelete = json.getInt("isdelete");
            if (!json.isNull("confirm"))
                this.confirm = json.getInt("confirm");
            if (!json.isNull("confirm_info"))
                this.confirmInfo = json.getString("confirm_info");
            // balance and group_id are read near the end. An int or double value that fails to
            // convert earlier in the object leaves both at their defaults.
            if (!json.isNull("balance"))
                this.balance = json.getDouble("balance");
            if (!json.isNull("group_id"))       // 会员组id
                this.groupId = json.getInt("group_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
