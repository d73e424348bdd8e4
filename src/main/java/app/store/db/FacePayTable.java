/*
 * Maps FacePayOrder objects to and from the "facepay" SQLite table of face-to-face payment
 * records. CREATE_TABLE holds the schema and COLUMNS the column order. toContentValues builds a
 * row from an order, and fromCursor reads one back by position, so the three must list the columns
 * in the same order. Money fields are stored as double, while flags, ids and the creation time are
 * stored as integer.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.FacePayOrder;

/**
 * 当面付信息
 */
public class FacePayTable implements BaseColumns {
    public static final String TABLE_TITLE = "FacePayTable";
    public static final String TABLE_NAME = "facepay";

    public static final String FACEPAY_ID = "facepay_id";
    public static final String STORE_ID = "store_id";
    public static final String BUYER_ID = "buyer_id";
    public static final String PAYMONEY = "paymoney";
    public static final String ALLMONEY = "allmoney";
    public static final String DISCOUNT = "discount";
    public static final String PAY_TYPE = "pay_type";
    public static final String PAY_NAME = "pay_name";
    public static final String PAY_ID = "pay_id";
    public static final String PAY_SUCCESS = "pay_success";
    public static final String CREATE_TIME = "create_time";
    /**
     * 订单使用的优惠券id
     */
    public static final String USECOUPONS = "usecoupons";
    /**
     * 优惠券信息
     */
    public static final String COUPONS_INFO = "coupons_info";
    /**
     * 支付会员卡名称
     */
    public static final String MEMBER_NAME = "member_name";
    /**
     * Holds the order's note field, FacePayOrder.note.
     */
    public static final String PS = "ps";

    public final static String CREATE_TABLE = "create table if not exists "
            + TABLE_NAME + " ( " + _ID + " integer not null primary key autoincrement "
            + "," + FACEPAY_ID + " integer"
            + ", " + STORE_ID + " integer"
            + ", " + BUYER_ID + " integer"
            + ", " + PAYMONEY + " double"
            + ", " + ALLMONEY + " double"
            + ", " + DISCOUNT + " double"
            + ", " + PAY_TYPE + " integer"
            + ", " + PAY_NAME + " text"
            + ", " + PAY_ID + " text"
            + ", " + PAY_SUCCESS + " integer"
            + ", " + CREATE_TIME + " integer"
            + ", " + USECOUPONS + " integer"
            + ", " + COUPONS_INFO + " text"
            + ", " + MEMBER_NAME + " text"
            + ", " + PS + " text"
            + " )";

    /**
     * fromCursor relies on this order, with index 0 being _ID and index 15 being PS. A new column
     * must be added here, in CREATE_TABLE and in both mapping methods at matching positions.
     */
    public static final String[] COLUMNS = {_ID, FACEPAY_ID, STORE_ID, BUYER_ID,
            PAYMONEY, ALLMONEY, DISCOUNT, PAY_TYPE, PAY_NAME, PAY_ID,
            PAY_SUCCESS, CREATE_TIME, USECOUPONS,COUPONS_INFO,MEMBER_NAME,PS};

    /**
     * _ID is not set, so SQLite assigns it on insert. facepay_id stores the order's own id, which
     * is a separate value.
     */
    public static ContentValues toContentValues(FacePayOrder order) {
        ContentValues cv = new ContentValues();
        cv.put(FACEPAY_ID, order.id);
        cv.put(STORE_ID, order.storeId);
        cv.put(BUYER_ID, order.buyerId);
        cv.put(PAYMONEY, order.payMoney);
        cv.put(ALLMONEY, order.allMoney);
        cv.put(DISCOUNT, order.discount);
        cv.put(PAY_TYPE, order.payType);
        cv.put(PAY_NAME, order.payName);
        cv.put(PAY_ID, order.payId);
        cv.put(PAY_SUCCESS, order.paySuccess);
        cv.put(CREATE_TIME, order.createTime);
        cv.put(USECOUPONS, order.useCoupons);
        cv.put(COUPONS_INFO, order.couponsInfo);
        cv.put(MEMBER_NAME, order.memberName);
        cv.put(PS, order.note);
        return cv;
    }

    /**
     * Positions follow COLUMNS, so the cursor must come from a query using that projection, and
     * index 0 (_ID) is not read back. Example: a row queried with COLUMNS has PAY_ID at index 9,
     * which is read as text into payId.
     */
    public static FacePayOrder fromCursor(Cursor cursor) {
        FacePayOrder order = new FacePayOrder();
        order.id = cursor.getInt(1);
        order.storeId = cursor.getInt(2);
        order.buyerId = cursor.getInt(3);
        order.payMoney = cursor.getDouble(4);
        order.allMoney = cursor.getDouble(5);
        order.discount = cursor.getDouble(6);
        order.payType = cursor.getInt(7);
        order.payName = cursor.getString(8);
        order.payId = cursor.getString(9);
        order.paySuccess = cursor.getInt(10);
        order.createTime = cursor.getInt(11);
        order.useCoupons = cursor.getInt(12);
        order.couponsInfo = cursor.getString(13);
        order.memberName = cursor.getString(14);
        order.note = cursor.getString(15);
        return order;
    }


}
