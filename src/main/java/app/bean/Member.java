/*
 * Holds a buyer's profile read from JSON, and displayName chooses which name to show. The
 * constructor takes the store id from the AccountManager2 singleton at construction time.
 * pointScore, balance, memberLevel, alias, remark and extraName are not read from JSON.
 */
package app.bean;

import org.json.JSONException;
import org.json.JSONObject;

import app.session.AccountManager2;
import app.util.StringUtils2;

/**
 * 买家
 */
public class Member {
	public String beanName = "MemberBean";
	public int memberId = 0;// 会员编号
	public String memberName = "";// 会员姓名
	public String nickname = ""; // 昵称
	public String truename = ""; // 真实姓名
	public String avatar = ""; // 头像
	public int sex = -1; // 性别
	public String birthday = ""; // 出生日期
	public String email = ""; // 邮箱
	public String tel = ""; // 手机
	public String gdtel = ""; // 固定电话
	public String address = ""; // 地址
	public String alias = ""; // 别名
	public String remark = ""; // 备注
	public String extraName = "";
	public String bindTel = "";
	public int ctrlFlag = 0;
	public int pointScore = 0; // 积分数
	public double balance = 0.0; // 余额
	public int memberLevel = 0; // 会员等级
	
	public Member() {
	}
	
	/**
	 * Returns the first of alias, nickname and memberName that is non-empty, treating null and ""
	 * the same. Example: alias "" and nickname "Leo" return "Leo". When both are empty it returns
	 * memberName even if that is empty.
	 */
	public String displayName() {
		if(!StringUtils2.isEmptyOrNull(alias))
			return alias;
		if(!StringUtils2.isEmptyOrNull(nickname))
			return nickname;
		return memberName;
	}

	public Member(JSONObject json) {
		super();
		try {
			if (!json.isNull("member_id"))
				this.memberId = json.getInt("member_id");
			if (!json.isNull("member_name"))
				this.memberName = json.getString("member_name");
			if (!json.isNull("member_nickname"))
				this.nickname = json.getString("member_nickname");
			if (!json.isNull("member_truename"))
				this.truename = json.getString("member_truename");
			if (!json.isNull("member_avatar"))
				this.avatar = json.getString("member_avatar");
			if (!json.isNull("member_sex"))
				this.sex = json.getInt("member_sex");
			if (!json.isNull("member_birthday"))
				this.birthday = json.getString("member_birthday");
			if (!json.isNull("member_email"))
				this.email = json.getString("member_email");
			// tel is first taken from "bindtel" and then overwritten by "member_tel" only when
			// that value is non-empty. Example: bindtel "139…" with member_tel "" keeps the
			// bindtel number.
			if(!json.isNull("bindtel"))
				this.tel = json.getString("bindtel");
			if(!json.isNull("member_tel") && !StringUtils2.isEmptyOrNull(json.getString("member_tel")))
				this.tel = json.getString("member_tel");
			if (!json.isNull("member_address"))
				this.address = json.getString("member_address");
			if (!json.isNull("member_gdtel"))
				this.gdtel = json.getString("member_gdtel");
			// bindtel is also stored in its own field, so it is still available after member_tel
			// replaces it in tel.
			if(!json.isNull("bindtel"))
				this.bindTel = json.getString("bindtel");
			// Runs last inside the try, so any earlier JSON error leaves ctrlFlag at 0. When it
			// does run, it overwrites with the store id the account manager holds at this moment,
			// whatever the JSON contains.
			this.ctrlFlag = AccountManager2.getInstance().getStoreId();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
