/*
 * Keeps a store's member records in the storemember table and converts StoreMember objects to
 * ContentValues and back. The constants name each column, columns lists them in table order,
 * createSql builds the table, and cursorToStoreMember reads a row by position, so all four must
 * change together when a column is added or moved.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.StoreMember;

public final class StoreMemberTable implements BaseColumns {
    public static final String tableTitle = "StoreMemberTable";
    public static final String table = "storemember";
    public static final String memberId="member_id";
    public static final String otherName="othername";
    public static final String otherTel="othertel";
    public static final String remarks="remarks";
    public static final String remarksPic="remarks_pic";
    public static final String localPic="local_pic";
    public static final String registerDate="register_date";
    public static final String sumScore="sum_score";
    public static final String level="level";
    public static final String shield="shield";
    /**
     * One value under three spellings: constant isDeleted, column isdelete and bean field
     * isDelete.
     */
    public static final String isDeleted="isdelete";
    public static final String confirm="confirm";
    public static final String confirmInfo="confirm_info";
    public static final String balance="balance";
    public static final String groupId="group_id";

    /**
     * Sixteen entries in table order: index 0 is _ID and index 15 is groupId, matching the indexes
     * read by cursorToStoreMember.
     */
    public static final String[] columns=new String[]{_ID, memberId, otherName, otherTel,
            remarks, remarksPic, localPic, registerDate, sumScore, level, shield, isDeleted,
            confirm, confirmInfo, balance, groupId};

    /**
     * Copies the fifteen non-key fields and leaves _ID for SQLite to assign; member_id has no
     * unique constraint in the schema, so inserting the same member twice gives two rows.
     */
    public static ContentValues toContentValues(StoreMember bean){
        ContentValues values = new ContentValues();
        values.put(StoreMemberTable.memberId,bean.memberId);
        values.put(StoreMemberTable.otherName,bean.otherName);
        values.put(StoreMemberTable.otherTel,bean.otherTel);
        values.put(StoreMemberTable.remarks,bean.remarks);
        values.put(StoreMemberTable.remarksPic,bean.remarksPic);
        values.put(StoreMemberTable.localPic,bean.localPic);
        values.put(StoreMemberTable.registerDate,bean.registerDate);
        values.put(StoreMemberTable.sumScore,bean.sumScore);
        values.put(StoreMemberTable.level,bean.level);
        values.put(StoreMemberTable.shield,bean.shield);
        values.put(StoreMemberTable.isDeleted,bean.isDelete);
        values.put(StoreMemberTable.confirm,bean.confirm);
        values.put(StoreMemberTable.confirmInfo,bean.confirmInfo);
        values.put(StoreMemberTable.balance,bean.balance);
        values.put(StoreMemberTable.groupId,bean.groupId);


        return values;
    }

    /**
     * balance is declared Double; SQLite type names are case-insensitive and any name containing
     * DOUB gets REAL affinity, the same as the double columns in the other tables.
     */
    public static final String createSql ="create table if not exists " +
            table + " (" + _ID + " integer not null primary key autoincrement, " +
            memberId + " integer, " +
            otherName + " text, " +
            otherTel + " text, " +
            remarks + " text, " +
            remarksPic + " text, " +
            localPic + " text, " +
            registerDate + " integer, " +
            sumScore + " integer, " +
            level + " integer, " +
            shield + " integer, " +
            isDeleted + " integer, " +
            confirm + " integer, " +
            confirmInfo + " text, " +
            balance + " Double, " +
            groupId + " integer )";


    /**
     * Reads positions 1 to 15 in columns order and leaves _ID out; for example getInt(11) is
     * isdelete and getDouble(14) is balance. The cursor must already sit on a row, and it is
     * neither moved nor closed here.
     */
    public static StoreMember cursorToStoreMember(Cursor cursor){
        StoreMember bean= new StoreMember();
        bean.memberId=cursor.getInt(1);
        bean.otherName=cursor.getString(2);
        bean.otherTel=cursor.getString(3);
        bean.remarks=cursor.getString(4);
        bean.remarksPic=cursor.getString(5);
        bean.localPic=cursor.getString(6);
        bean.registerDate=cursor.getInt(7);
        bean.sumScore=cursor.getInt(8);
        bean.level=cursor.getInt(9);
        bean.shield=cursor.getInt(10);
        bean.isDelete=cursor.getInt(11);
        bean.confirm=cursor.getInt(12);
        bean.confirmInfo=cursor.getString(13);
        bean.balance=cursor.getDouble(14);
        bean.groupId=cursor.getInt(15);

        return bean;
    }
}
