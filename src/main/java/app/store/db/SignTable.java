/*
 * Stores member sign-in records as SignInBean rows in the sign table, converting them to
 * ContentValues for writing and back from cursor rows. Writes go by column name, while the reader
 * goes by position in the order of columns, which matches createSql.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.SignInBean;

public final class SignTable implements BaseColumns {
    public static final String tableTitle = "SignTable";
    public static final String table = "sign";
    public static final String signId="sign_id";
    public static final String storeId="store_id";
    public static final String memberId="member_id";
    public static final String memberName="member_name";
    public static final String signType="sign_type";
    public static final String signScore="sign_score";
    public static final String signTime="sign_time";
    public static final String signDay="sign_day";

    public static final String[] columns=new String[]{_ID, signId, storeId, memberId,
            memberName, signType, signScore, signTime, signDay};

    /**
     * Omits _ID so SQLite numbers each row; sign_id carries no unique constraint, so inserting the
     * same sign-in twice yields two rows.
     */
    public static ContentValues toContentValues(SignInBean sign){
        ContentValues values = new ContentValues();
        values.put(SignTable.signId,sign.signId);
        values.put(SignTable.storeId,sign.storeId);
        values.put(SignTable.memberId,sign.memberId);
        values.put(SignTable.memberName,sign.memberName);
        values.put(SignTable.signType,sign.signType);
        values.put(SignTable.signScore,sign.signScore);
        values.put(SignTable.signTime,sign.signTime);
        values.put(SignTable.signDay,sign.signDay);

        return values;
    }

    /**
     * Created only when absent; every column except member_name is declared integer, matching the
     * getInt reads in cursorToSignRecord.
     */
    public static final String createSql ="create table if not exists " +
            table + " (" + _ID + " integer not null primary key autoincrement, " +
            signId + " integer, " +
            storeId + " integer, " +
            memberId + " integer, " +
            memberName + " text, " +
            signType + " integer, " +
            signScore + " integer, " +
            signTime + " integer, " +
            signDay + " integer )";


    /**
     * Reads positions 1 to 8 in columns order, skipping _ID; the cursor must already be on a row
     * and is neither moved nor closed here.
     */
    public static SignInBean cursorToSignRecord(Cursor cursor){
        SignInBean bean = new SignInBean();
        bean.signId = cursor.getInt(1);
        bean.storeId = cursor.getInt(2);
        bean.memberId = cursor.getInt(3);
        bean.memberName = cursor.getString(4);
        bean.signType = cursor.getInt(5);
        bean.signScore = cursor.getInt(6);
        bean.signTime = cursor.getInt(7);
        bean.signDay = cursor.getInt(8);

        return bean;
    }
}
