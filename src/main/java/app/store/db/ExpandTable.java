/*
 * Maps MemberInfo beans to and from the "expand" SQLite table. CREATE_TABLE defines the schema,
 * toContentValues turns a bean into a row for insert or update, and fromCursor rebuilds a bean
 * from one cursor row.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.MemberInfo;

public final class ExpandTable implements BaseColumns {
	public static final String TABLE_TITLE = "ExpandTable";
	public static final String TABLE_NAME = "expand";

	public static final String MEMBER_ID = "member_id";// 会员ID
	public static final String MEMBER_NAME = "member_name";// 会员姓名
	public static final String MEMBER_AVATAR = "member_avatar";// 头像
	public static final String MEMBER_NICKNAME = "member_nickname";// 昵称
	public static final String RECOMMEND_NAME = "recommend_name";// 推荐人名称
	public static final String MEMBER_TEL = "member_tel";// 用户电话
	public static final String RECOMMEND_TYPE = "recommend_type";// 推荐人类型
	public static final String VERSION = "version"; // 版本号

	public final static String CREATE_TABLE = "create table if not exists "
			+ TABLE_NAME + " (" + _ID
			+ " integer not null primary key autoincrement, " + MEMBER_ID
			+ " integer" + ", " + MEMBER_NAME + " text" + ", " + MEMBER_AVATAR
			+ " text" + ", " + MEMBER_NICKNAME + " text" + ", " + RECOMMEND_NAME
			+ " text" + ", " + MEMBER_TEL + " text" + ", " + RECOMMEND_TYPE
			+ " integer" + ", " + VERSION + " integer" + " )";

	/**
	 * fromCursor depends on this projection order, so queries feeding it should pass this array to
	 * put MEMBER_ID at index 1 through VERSION at index 8.
	 */
	public static final String[] COLUMNS = { _ID, MEMBER_ID, MEMBER_NAME,
			MEMBER_AVATAR, MEMBER_NICKNAME, RECOMMEND_NAME, MEMBER_TEL,
			RECOMMEND_TYPE, VERSION };

	/**
	 * _ID is left out, so on insert its value comes from the autoincrement key.
	 */
	public static ContentValues toContentValues(MemberInfo bean) {
		ContentValues cv = new ContentValues();
		cv.put(ExpandTable.MEMBER_ID, bean.memberId);
		cv.put(ExpandTable.MEMBER_NAME, bean.memberName);
		cv.put(ExpandTable.MEMBER_AVATAR, bean.memberAvatar);
		cv.put(ExpandTable.MEMBER_NICKNAME, bean.memberNickname);
		cv.put(ExpandTable.RECOMMEND_NAME, bean.recommendName);
		cv.put(ExpandTable.MEMBER_TEL, bean.memberTel);
		cv.put(ExpandTable.RECOMMEND_TYPE, bean.recommendType);
		cv.put(ExpandTable.VERSION, bean.version);
		return cv;
	}

	/**
	 * Reads by position, not by name, and skips index 0 (_ID). A cursor with other columns or a
	 * different order would fill the wrong fields.
	 */
	public static MemberInfo fromCursor(Cursor c) {
		MemberInfo bean = new MemberInfo();
		bean.memberId = c.getInt(1);
		bean.memberName = c.getString(2);
		bean.memberAvatar = c.getString(3);
		bean.memberNickname = c.getString(4);
		bean.recommendName = c.getString(5);
		bean.memberTel = c.getString(6);
		bean.recommendType = c.getInt(7);
		bean.version = c.getLong(8);
		return bean;
	}
}
