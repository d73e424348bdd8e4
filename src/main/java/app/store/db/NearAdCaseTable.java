/*
 * Converts nearby advertisement records between AdCase and the nearadcase SQLite table.
 * CREATE_TABLE defines seventeen columns, and COLUMNS lists them in the same order.
 * toContentValues writes all of them except _ID, and fromCursor reads them back by position from
 * index 1. It therefore relies on a cursor queried with COLUMNS.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.AdCase;

/**
 * <b>附近广告数据表</b>
 */
public final class NearAdCaseTable implements BaseColumns {
    public static final String TAG = "NearAdCaseTable";
    public static final String TABLE_NAME = "nearadcase";
    public final static String AD_ID = "ad_id";//广告ID
    public final static String PICTURE = "picture";
    public final static String AD_DESC = "ad_desc";
    public final static String COMMISSION = "commission";
    public final static String INDUSTRY = "industry";//所属行业
    public final static String LONGITUDE = "longitude";
    public final static String LATITUDE = "latitude";
    public final static String RADIUS = "radius"; //半径
    public final static String BALANCE = "balance";//余额
    public final static String TOTAL_INVEST = "total_invest";//总投资
    public final static String STORE_ID = "store_id";
    public final static String STORE_NAME = "store_name";
    public final static String STATE = "state";
    public final static String CREATE_TIME = "create_time";
    public final static String EDIT_TIME = "edit_time";
    public final static String REMARKS = "remarks";//广告备注

    /**
     * 数据表查询字段
     */
    public final static String[] COLUMNS = {_ID, AD_ID, PICTURE, AD_DESC, COMMISSION, INDUSTRY, LONGITUDE, LATITUDE, RADIUS, BALANCE, TOTAL_INVEST,
            STORE_ID, STORE_NAME, STATE, CREATE_TIME, EDIT_TIME, REMARKS};
    /**
     * 创建数据表
     */
    public static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME + " (" +
            _ID + " integer not null primary key autoincrement, " +
            AD_ID + " integer, " +
            PICTURE + " text, " +
            AD_DESC + " text, " +
            COMMISSION + " double, " +
            INDUSTRY + " text, " +
            LONGITUDE + " double, " +
            LATITUDE + " double, " +
            RADIUS + " integer, " +
            BALANCE + " double, " +
            TOTAL_INVEST + " double, " +
            STORE_ID + " integer, " +
            STORE_NAME + " text, " +
            STATE + " integer, " +
            CREATE_TIME + " integer, " +
            EDIT_TIME + " integer, " +
            REMARKS + " text " +
            ")";

    /**
     * 键值对方式
     */
    public static ContentValues toContentValues(AdCase adCase) {
        // _ID is not put, so autoincrement assigns it on insert. The other sixteen columns are all
        // written, so an update with this map replaces each of them.
        ContentValues values = new ContentValues();
        // adCase.adId goes into AD_ID, which has no unique constraint, so inserting the same ad
        // twice keeps two rows.
        values.put(AD_ID, adCase.adId);
        values.put(PICTURE, adCase.picture);
        values.put(AD_DESC, adCase.adDesc);
        values.put(COMMISSION, adCase.commission);
        values.put(INDUSTRY, adCase.industry);
        values.put(LONGITUDE, adCase.longitude);
        values.put(LATITUDE, adCase.latitude);
        values.put(RADIUS, adCase.radius);
        values.put(BALANCE, adCase.balance);
        values.put(TOTAL_INVEST, adCase.totalInvest);
        values.put(STORE_ID, adCase.storeId);
        values.put(STORE_NAME, adCase.storeName);
        values.put(STATE, adCase.state);
        values.put(CREATE_TIME, adCase.createTime);
        values.put(EDIT_TIME, adCase.editTime);
        values.put(REMARKS, adCase.remarks);

        return values;
    }

    /**
     * 检索转为AdCase对象
     *
     * @param cursor 检索游标
     */
    public static AdCase fromCursor(Cursor cursor) {
        AdCase adCase = new AdCase();
        // Indexes follow COLUMNS: 1 is AD_ID, and 6 and 7 are LONGITUDE and LATITUDE, read as
        // doubles. Any other projection or order would shift every field.
        adCase.adId = cursor.getInt(1);
        adCase.picture = cursor.getString(2);
        adCase.adDesc = cursor.getString(3);
        adCase.commission = cursor.getDouble(4);
        adCase.industry = cursor.getString(5);
        adCase.longitude = cursor.getDouble(6);
        adCase.latitude = cursor.getDouble(7);
        adCase.radius = cursor.getInt(8);
        adCase.balance = cursor.getDouble(9);
        adCase.totalInvest = cursor.getDouble(10);
        adCase.storeId = cursor.getInt(11);
        adCase.storeName = cursor.getString(12);
        adCase.state = cursor.getInt(13);
        // CREATE_TIME and EDIT_TIME, at indexes 14 and 15, are integer columns read with getInt.
        adCase.createTime = cursor.getInt(14);
        adCase.editTime = cursor.getInt(15);
        // Index 16, REMARKS, is the last of the seventeen COLUMNS entries. _ID at index 0 is never
        // read, so the AdCase carries no local row id.
        adCase.remarks = cursor.getString(16);

        return adCase;
    }
}
