/*
 * Describes the sales table for goods promotions and maps its rows to and from SalesBean. The
 * columns array fixes the row layout, with _ID at 0 and storeid at 11. The create statement uses
 * the same order, and fromCursor reads by those indexes. toContentValues writes by column name
 * without _ID, so the table numbers its own rows.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.SalesBean;

/**
 * 活动契约类
 */
public final class SalesContract implements BaseColumns {

    public static final String tableName = "sales";

    public static final String salesTableLabel = "SalesTable";

    public static final String salesId = "sales_id";
    public static final String goodsName = "goodsname";//商品名称
    public static final String goodsUrl = "goodsurl";//商品图片地址
    public static final String oldPrice = "oldprice";//原价
    public static final String goodsId = "gid";//商品id
    public static final String newPrice = "newprice";//商品新价
    public static final String startTime = "start_time";//开始时间
    public static final String endTime = "end_time";//结束时间
    public static final String num = "num";//数量
    public static final String isLongTime = "islongtime";//是否长期活动
    public static final String createTime = "create_time";//创建时间
    public static final String salesNum = "sales_num";//已售数量
    public static final String storeId = "storeid";

    /**
     * The row layout comes from this order, not from the order of the constants above: goods id is
     * at index 2, goodsurl at 7 and sales_num at 8. fromCursor depends on these positions.
     */
    public static final String[] columns = {_ID, salesId, goodsId, newPrice, startTime, endTime, num, goodsUrl, salesNum, isLongTime, createTime, storeId};

    /**
     * num is a float column so fractional quantities keep their decimals. The new price is a
     * double, and the start, end and create times are integers.
     */
    public static final String createTableSql = "create table if not exists " + tableName + " ("
            + _ID + " integer not null primary key autoincrement, "
            + salesId + " integer, " + goodsId + " integer, " + newPrice + " double, " + startTime + " integer, "
            + endTime + " integer, " + num + " float, " + goodsUrl + " text, " + salesNum + " integer, " + isLongTime + " integer, "
            + createTime + " integer, " + storeId + " integer"
            + " )";

    /**
     * _ID is omitted so SQLite assigns it. The bean's longTime field fills the islongtime column.
     */
    public static ContentValues toContentValues(SalesBean bean) {
        ContentValues values = new ContentValues();
        values.put(salesId, bean.salesId);
        values.put(goodsId, bean.goodsId);
        values.put(newPrice, bean.newPrice);
        values.put(startTime, bean.startTime);
        values.put(endTime, bean.endTime);
        values.put(num, bean.num);
        values.put(goodsUrl, bean.goodsUrl);
        values.put(salesNum, bean.salesNum);
        values.put(isLongTime, bean.longTime);
        values.put(createTime, bean.createTime);
        values.put(storeId, bean.storeId);
        return values;
    }


    /**
     * Reads the current row by index from 1 upward. The cursor must be positioned on a row and
     * built with the columns projection. The value at index 8 (sales_num) is read with getFloat.
     */
    public static SalesBean fromCursor(Cursor cursor) {
        SalesBean bean = new SalesBean();
        bean.salesId = cursor.getInt(1);
        bean.goodsId = cursor.getInt(2);
        bean.newPrice = cursor.getDouble(3);
        bean.startTime = cursor.getInt(4);
        bean.endTime = cursor.getInt(5);
        bean.num = cursor.getFloat(6);
        bean.goodsUrl = cursor.getString(7);
        bean.salesNum = cursor.getFloat(8);
        bean.longTime = cursor.getInt(9);
        bean.createTime = cursor.getInt(10);
        bean.storeId = cursor.getInt(11);
        return bean;
    }
}
