/*
 * Converts members between Member and the member SQLite table. toContentValues writes the profile
 * columns, leaving MEMBER_ID out when the id is negative. Unlike the positional readers in this
 * package, fromCursor locates each column by name with getColumnIndex, so it accepts any
 * projection and column order that includes the twelve columns it reads. _ID and STORE_ID are not
 * read back.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.Member;

/**
 * <b>会员数据表</b>
 */
public final class MemberTable implements BaseColumns {
    public static final String TAG = "MemberTable";
    public static final String TABLE_NAME = "member";
    public final static String MEMBER_ID = "member_id";
    public final static String MEMBER_NAME = "member_name";
    public final static String MEMBER_NICKNAME = "member_nickname";
    public final static String MEMBER_TRUENAME = "member_truename";
    public final static String MEMBER_AVATAR = "member_avatar";
    public final static String MEMBER_SEX = "member_sex";
    public final static String MEMBER_BIRTHDAY = "member_birthday";
    public final static String MEMBER_EMAIL = "member_email";
    public final static String MEMBER_TEL = "member_tel";
    public final static String MEMBER_ADDRESS = "member_address";
    public final static String MEMBER_GDTEL = "member_gdtel";
    /**
     * Filled from bean.ctrlFlag in toContentValues and not read by fromCursor.
     */
    public final static String STORE_ID = "store_id";
    public final static String BIND_TEL = "bindtel";

    /**
     * 数据表查询字段
     */
    public final static String[] COLUMNS = {_ID, MEMBER_ID, MEMBER_NAME, MEMBER_NICKNAME, MEMBER_TRUENAME, MEMBER_AVATAR, MEMBER_SEX, MEMBER_BIRTHDAY, MEMBER_EMAIL, MEMBER_TEL, MEMBER_ADDRESS, MEMBER_GDTEL, STORE_ID,
            BIND_TEL};
    /**
     * 创建数据表
     */
    public static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME + " (" +
            _ID + " integer not null primary key autoincrement, " +
            MEMBER_ID + " integer, " +
            MEMBER_NAME + " text, " +
            MEMBER_NICKNAME + " text, " +
            MEMBER_TRUENAME + " text, " +
            MEMBER_AVATAR + " text, " +
            MEMBER_SEX + " integer, " +
            MEMBER_BIRTHDAY + " text, " +
            MEMBER_EMAIL + " text, " +
            MEMBER_TEL + " text, " +
            MEMBER_ADDRESS + " text, " +
            MEMBER_GDTEL + " text, " +
            STORE_ID + " integer, " +
            BIND_TEL + " text" +
            ")";

    /**
     * 转换为写数据表数据
     *
     * @param bean 会员对象
     */
    public static ContentValues toContentValues(Member bean) {
        // _ID is never put here, so autoincrement assigns it on insert.
        ContentValues values = new ContentValues();
        // A negative memberId leaves MEMBER_ID out: an insert then stores null there, and an
        // update keeps whatever the row already held. For example, memberId -1 omits the column,
        // while 0 and 42 are written.
        if (bean.memberId >= 0) {
            values.put(MEMBER_ID, bean.memberId);
        }
        values.put(MEMBER_NAME, bean.memberName);
        values.put(MEMBER_NICKNAME, bean.nickname);
        values.put(MEMBER_TRUENAME, bean.truename);
        values.put(MEMBER_AVATAR, bean.avatar);
        values.put(MEMBER_SEX, bean.sex);
        values.put(MEMBER_BIRTHDAY, bean.birthday);
        values.put(MEMBER_EMAIL, bean.email);
        values.put(MEMBER_TEL, bean.tel);
        values.put(MEMBER_ADDRESS, bean.address);
        values.put(MEMBER_GDTEL, bean.gdtel);
        values.put(STORE_ID, bean.ctrlFlag);
        values.put(BIND_TEL, bean.bindTel);
        return values;
    }

    /**
     * 数据检索转为会员对象
     *
     * @param cursor 数据检索对象
     */
    public static Member fromCursor(Cursor cursor) {
        Member bean = new Member();
        // Each read looks up the column by name, and getColumnIndex returns -1 when the column is
        // missing from the projection. Reading at -1 fails, so the cursor must include every
        // column named below.
        bean.memberId = cursor.getInt(cursor.getColumnIndex(MEMBER_ID));
        bean.memberName = cursor.getString(cursor.getColumnIndex(MEMBER_NAME));
        bean.nickname = cursor.getString(cursor.getColumnIndex(MEMBER_NICKNAME));
        bean.truename = cursor.getString(cursor.getColumnIndex(MEMBER_TRUENAME));
        bean.avatar = cursor.getString(cursor.getColumnIndex(MEMBER_AVATAR));
        bean.sex = cursor.getInt(cursor.getColumnIndex(MEMBER_SEX));
        bean.birthday = cursor.getString(cursor.getColumnIndex(MEMBER_BIRTHDAY));
        bean.email = cursor.getString(cursor.getColumnIndex(MEMBER_EMAIL));
        bean.tel = cursor.getString(cursor.getColumnIndex(MEMBER_TEL));
        bean.address = cursor.getString(cursor.getColumnIndex(MEMBER_ADDRESS));
        bean.gdtel = cursor.getString(cursor.getColumnIndex(MEMBER_GDTEL));
        // BIND_TEL is the last column read. _ID and STORE_ID are not restored, so ctrlFlag keeps
        // whatever value new Member() gave it.
        bean.bindTel = cursor.getString(cursor.getColumnIndex(BIND_TEL));

        return bean;
    }
}
