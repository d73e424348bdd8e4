/*
 * Stores payment records for cash orders in the cashorder_trade table, converting PayRecord
 * objects to ContentValues for writing and back from cursor rows. Rows link to an order only
 * through the order_sn text; createSql declares no key on it, so one order can have several
 * payment rows and duplicates are not rejected. The two readers differ in which positions they
 * expect for orderSn, paySource and storeId.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.PayRecord;

public final class CashierOrderTradeTable implements BaseColumns {
    public static final String tableTitle = "CashierOrderTradeTable";
    public static final String table = "cashorder_trade";
    public static final String tradeId = "trade_id";
    public static final String orderSn = "order_sn";
    public static final String payId = "pay_id";
    public static final String money = "money";
    public static final String payType = "pay_type";
    public static final String createTime = "create_time";
    public static final String paySource = "pay_source";
    public static final String storeId = "store_id";

    /**
     * Copies all eight non-key fields and leaves _ID to SQLite's autoincrement; bean.id is written
     * to trade_id.
     */
    public static ContentValues toContentValues(PayRecord bean){
        ContentValues values = new ContentValues();
        values.put(tradeId,bean.id);
        values.put(payId,bean.payId);
        values.put(money,bean.money);
        values.put(payType,bean.payType);
        values.put(createTime,bean.createTime);
        values.put(paySource,bean.paySource);
        values.put(storeId,bean.storeId);
        values.put(CashierOrderTradeTable.orderSn, bean.orderSn);

        return values;
    }

    /**
     * Same order as createSql and as the indexes read by cursorToCashOrderTrade.
     */
    public static final String[] columnsArray=new String[]{_ID, tradeId, payId, money,
            payType, createTime, paySource, storeId, orderSn};

    public static final String createSql ="create table if not exists " +
            table + " (" + _ID + " integer not null primary key autoincrement, " +
            tradeId + " integer, " +
            payId + " text, " +
            money + " double, " +
            payType + " integer, " +
            createTime + " integer, " +
            paySource + " integer, " +
            storeId + " integer, " +
            orderSn + " text)";


    /**
     * Reads positions 6, 7 and 8 as orderSn, paySource and storeId, while columnsArray puts
     * paySource, storeId and orderSn there; feed it only a query that selects columns in the order
     * this method reads.
     */
    public static PayRecord cursorToTradeRecord(Cursor cursor){
        PayRecord bean = new PayRecord();
        bean.id = cursor.getString(1);
        bean. payId = cursor.getString(2);
        bean.money = cursor.getDouble(3);
        bean.payType = cursor.getInt(4);
        bean.createTime = cursor.getInt(5);
        bean.orderSn = cursor.getString(6);
        bean.paySource = cursor.getInt(7);
        bean.storeId = cursor.getInt(8);

        return bean;
    }

    /**
     * Reads positions 1 to 8 in columnsArray order, skipping _ID; the cursor must already be on a
     * row and is not moved or closed here.
     */
    public static PayRecord cursorToCashOrderTrade(Cursor cursor){
        PayRecord bean = new PayRecord();

        bean.id = cursor.getString(1);
        bean.payId = cursor.getString(2);
        bean.money = cursor.getDouble(3);
        bean.payType = cursor.getInt(4);
        bean.createTime = cursor.getInt(5);
        bean.paySource = cursor.getInt(6);
        bean.storeId = cursor.getInt(7);
        bean.orderSn = cursor.getString(8);

        return bean;
    }
}
