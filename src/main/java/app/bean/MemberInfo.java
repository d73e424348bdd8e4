/*
 * Member profile parsed from JSON. getDisplayName returns the nickname when it has text and the
 * account name otherwise.
 */
package app.bean;

import app.util.StringUtils2;
import org.json.JSONObject;

/****
 * 移动APP会员
 *
 *
 */
public class MemberInfo {
	/*****
	 * 会员ID
	 */
	public int memberId = 0;
	/*****
	 * 会员账号
	 */
	public String memberName = "";
	/****
	 * 会员头像
	 */
	public String memberAvatar = "";
	/***
	 * 会员昵称
	 */
	public String memberNickname = "";
	/****
	 * 推荐人
	 */
	public String recommendName = "";
	/****
	 * 推荐类型
	 */
	public int recommendType = 0;
	/****
	 * 绑定的手机号
	 */
	public String memberTel = "";
	/****
	 * 保留字段
	 */
	public int reserved = 0;
	/*****
	 * 版本
	 */
	public long version = 0;
	/****
	 * 类型
	 *
	 */
	public String beanType = "ExpandBean";
	/****
	 * 备注
	 */
	public String remark = "";

	/***
	 * 显示名称
	 */
	public String getDisplayName() {
		// Example: a nickname of "" and a name of "abc" give "abc". A JSON null nickname never
		// reaches here as null, because the constructor keeps the default "".
		if (!StringUtils2.isEmptyOrNull(memberNickname)) {
			return memberNickname;
		}
		return memberName;
	}

	public MemberInfo() {

	}

	/**
	 * Reads eight keys; reserved, beanType and remark are never set from JSON. version uses
	 * getLong, so values beyond int range fit. Any Exception is printed and stops parsing of the
	 * later keys.
	 */
	public MemberInfo(JSONObject item) {
		try {
			if (!item.isNull("member_id")) {
				memberId = item.getInt("member_id");
			}
			if (!item.isNull("member_name")) {
				memberName = item.getString("member_name");
			}
			if (!item.isNull("member_avatar")) {
				memberAvatar = item.getString("member_avatar");
			}
			if (!item.isNull("member_nickname")) {
				memberNickname = item.getString("member_nickname");
			}
			if (!item.isNull("recommend_name")) {
				recommendName = item.getString("recommend_name");
			}
			if (!item.isNull("recommend_type")) {
				recommendType = item.getInt("recommend_type");
			}
			if (!item.isNull("member_tel")) {
				memberTel = item.getString("member_tel");
			}
			if (!item.isNull("version")) {
				version = item.getLong("version");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
