/*
 * Persists MemberChange records in the changemember table: a member id with a position text,
 * longitude and latitude, a last login time and a network type. toContentValues writes them by
 * column name and cursorToChangeMember reads them back by position, so columns, createSql and the
 * reader must keep the same order.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.MemberChange;

public final class ChangeMemberTable implements BaseColumns {
    public static final String tableTitle = "ChangeMemberTable";
    public static final String table = "changemember";
    public static final String memberId="member_id";
    public static final String position="position";
    public static final String longitude="longitude";
    public static final String latitude="latitude";
    public static final String lastLoginDate="last_login_date";
    public static final String netType="nettype";

    public static final String[] columns=new String[]{_ID, memberId, position, longitude,
            latitude, lastLoginDate, netType};


    /**
     * Leaves _ID out, so each insert gets a new autoincrement row; the schema has no unique key on
     * member_id, so two inserts for one member give two rows.
     */
    public static ContentValues toContentValues(MemberChange bean){
        ContentValues values = new ContentValues();
        values.put(ChangeMemberTable.memberId,bean.memberId);
        values.put(ChangeMemberTable.position,bean.position);
        values.put(ChangeMemberTable.longitude,bean.longitude);
        values.put(ChangeMemberTable.latitude,bean.latitude);
        values.put(ChangeMemberTable.lastLoginDate,bean.lastLoginDate);
        values.put(ChangeMemberTable.netType,bean.netType);

        return values;
    }

    public static final String createSql ="create table if not exists " +
            table + " (" + _ID + " integer not null primary key autoincrement, " +
            memberId + " integer, " +
            position + " text, " +
            longitude + " double, " +
            latitude+ " double, " +
            lastLoginDate + " integer, " +
            netType + " integer )";


    /**
     * Reads positions 1 to 6 of a row in columns order, skipping _ID; the cursor must already be
     * on a row and is not moved or closed here.
     */
    public static MemberChange cursorToChangeMember(Cursor cursor){
        MemberChange bean= new MemberChange();
        bean.memberId= cursor.getInt(1);
        bean.position= cursor.getString(2);
        bean.longitude= cursor.getDouble(3);
        bean.latitude= cursor.getDouble(4);
        bean.lastLoginDate= cursor.getInt(5);
        bean.netType= cursor.getInt(6);

        return bean;
    }

}
