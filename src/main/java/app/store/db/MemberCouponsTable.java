/*
 * Converts member coupons between CouponInfo and the membercoupons SQLite table. CREATE_TABLE
 * defines twenty columns, and COLUMNS lists them in the same order. toContentValues writes every
 * column except _ID, and fromCursor reads them back by position from index 1. Both methods must
 * therefore change together with COLUMNS and CREATE_TABLE whenever a column is added or moved.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.CouponInfo;

/**
 * <b>会员卡券数据表</b>
 */
public class MemberCouponsTable implements BaseColumns {
    public static final String TAG = "MemberCouponsTable";
    public static final String TABLE_NAME = "membercoupons";
    public final static String MEMBERCOUPONS_ID = "membercoupons_id";
    public final static String STORE_ID = "store_id";
    public final static String MEMBER_ID = "member_id";
    public final static String COUPONS_ID = "coupons_id";
    public final static String COUPONS_NAME = "coupons_name";
    public final static String COUPONS_MONEY = "coupons_money";
    public final static String LIMIT_TIME = "limit_time";
    public final static String LIMIT_MONEY = "limit_money";
    public final static String CREATE_TIME = "create_time";
    public final static String END_TIME = "end_time";
    public final static String REMARK = "remark";
    public final static String STATE = "state";
    public final static String BIND_ORDER = "bindorder";
    public final static String STORE_HEAD = "store_head";
    public final static String STORE_NAME = "store_name";
    public final static String LIMIT_SALES = "limit_sales";
    public final static String LIMIT_CLASS = "limit_class";//限制分类
    public final static String COUPONS_TYPE = "coupons_type"; //优惠卷类型
    public final static String COUPONS_DISCOUNT = "coupons_discount";//优惠折扣

    /**
     * 数据表查询字段
     */
    public final static String[] COLUMNS = {_ID, MEMBERCOUPONS_ID, STORE_ID, MEMBER_ID, COUPONS_ID, COUPONS_NAME, COUPONS_MONEY, LIMIT_TIME, LIMIT_MONEY, CREATE_TIME, END_TIME, REMARK, STATE, BIND_ORDER,
            STORE_HEAD, STORE_NAME, LIMIT_SALES, LIMIT_CLASS, COUPONS_TYPE, COUPONS_DISCOUNT};
    /**
     * 创建数据表
     */
    public static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME + " ( " +
            _ID + " integer not null primary key autoincrement ," +
            MEMBERCOUPONS_ID + " integer, " +
            STORE_ID + " integer, " +
            MEMBER_ID + " integer, " +
            COUPONS_ID + " integer, " +
            COUPONS_NAME + " text, " +
            COUPONS_MONEY + " integer, " +
            LIMIT_TIME + " Integer, " +
            LIMIT_MONEY + " Integer, " +
            CREATE_TIME + " integer, " +
            END_TIME + " Integer, " +
            REMARK + " Integer, " +
            STATE + " Integer, " +
            BIND_ORDER + " Integer, " +
            STORE_HEAD + " text, " +
            STORE_NAME + " text, " +
            LIMIT_SALES + " Integer, " +
            LIMIT_CLASS + " text, " +
            COUPONS_TYPE + " text, " +
            COUPONS_DISCOUNT + " text " +
            ")";

    /**
     * 转换为写数据表数据
     *
     * @param bean 卡券对象
     */
    public static ContentValues toContentValues(CouponInfo bean) {
        // _ID is not put, so autoincrement assigns it on insert. The other 19 columns are all
        // written, so an update with this map rewrites each of them.
        ContentValues values = new ContentValues();
        // bean.id goes into MEMBERCOUPONS_ID, not _ID. The schema puts no unique constraint on it,
        // so writing the same coupon twice through an insert leaves two rows.
        values.put(MEMBERCOUPONS_ID, bean.id);
        values.put(STORE_ID, bean.storeId);
        values.put(MEMBER_ID, bean.memberId);
        values.put(COUPONS_ID, bean.couponsId);
        values.put(COUPONS_NAME, bean.couponsName);
        values.put(COUPONS_MONEY, bean.couponsMoney);
        values.put(LIMIT_TIME, bean.limitTime);
        values.put(LIMIT_MONEY, bean.limitMoney);
        values.put(CREATE_TIME, bean.createTime);
        values.put(END_TIME, bean.endTime);
        values.put(REMARK, bean.remark);
        values.put(STATE, bean.state);
        values.put(BIND_ORDER, bean.bindOrder);
        values.put(STORE_HEAD, bean.storeHead);
        values.put(STORE_NAME, bean.storeName);
        values.put(LIMIT_SALES, bean.limitSales);
        values.put(LIMIT_CLASS, bean.limitClass);
        values.put(COUPONS_TYPE, bean.couponsType);
        values.put(COUPONS_DISCOUNT, bean.couponsDiscount);

        return values;
    }

    /**
     * 数据检索转为卡券对象
     *
     * @param cursor 数据检索对象
     */
    public static CouponInfo fromCursor(Cursor cursor) {
        CouponInfo bean = new CouponInfo();
        // Indexes are positions in COLUMNS: 1 is MEMBERCOUPONS_ID and 2 is STORE_ID, and so on up
        // to 19. A cursor queried with any other projection or order would shift every field.
        bean.id = cursor.getInt(1);
        bean.storeId = cursor.getInt(2);
        bean.memberId = cursor.getInt(3);
        bean.couponsId = cursor.getInt(4);
        bean.couponsName = cursor.getString(5);
        bean.couponsMoney = cursor.getInt(6);
        bean.limitTime = cursor.getInt(7);
        bean.limitMoney = cursor.getInt(8);
        bean.createTime = cursor.getInt(9);
        bean.endTime = cursor.getInt(10);
        bean.remark = cursor.getString(11);
        bean.state = cursor.getInt(12);
        bean.bindOrder = cursor.getInt(13);
        bean.storeHead = cursor.getString(14);
        bean.storeName = cursor.getString(15);
        bean.limitSales = cursor.getInt(16);
        // Indexes 17 to 19 are LIMIT_CLASS, COUPONS_TYPE and COUPONS_DISCOUNT, the three columns
        // at the end of COLUMNS; index 19 is the last of the twenty positions.
        bean.limitClass = cursor.getString(17);
        bean.couponsType = cursor.getInt(18);
        bean.couponsDiscount = cursor.getDouble(19);

        return bean;
    }
}
