/*
 * Defines the SQLite schema for the balance table (the transaction ledger) and converts between
 * its rows and BalanceBean objects. The columns array, the create statement and fromCursor all use
 * one column order, with _ID at index 0 and refund_type at index 21. fromCursor reads by position,
 * so its cursor must come from a query using columns or the table's own order. toContentValues
 * writes by name and leaves _ID out so autoincrement assigns it. readSummary is separate: it maps
 * a three-column aggregate row to AmountStats.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import app.bean.AmountStats;
import app.bean.BalanceBean;

/**
 * 交易流水
 */
public class BalanceContract implements BaseColumns {

    public static final String tableName = "balance";
    public static final String balanceTableLabel = "BalanceTable";
    /**
     * 明细id
     */
    public static final String balanceId = "balance_id";
    public static final String memberId = "mid";
    /**
     * 店铺id
     */
    public static final String sellerId = "sid";
    public static final String terminalId = "tid";
    /**
     * 金额
     */
    public static final String money = "money";
    /**
     * 交易类型
     */
    public static final String typeName = "type_name";
    /**
     * 交易备注
     */
    public static final String remark = "ps";
    public static final String orderId = "orderid";
    public static final String memberName = "member_name";
    /**
     * 交易时间
     */
    public static final String createTime = "create_time";
    public static final String balanceSn = "balance_sn";
    public static final String payMoney = "pay_money";
    public static final String payName = "pay_name";
    public static final String payType = "pay_type";
    public static final String sellerName = "seller_name";
    public static final String client = "client";
    public static final String rechargeCardId = "recharge_card_id";
    public static final String rechargeOrderSn = "recharge_order_sn";
    public static final String deviceId = "device_id";
    public static final String refundSn = "refund_sn";
    /**
     * 退款状态
     */
    public static final String refundType = "refund_type";

    /**
     * Projection for rows passed to fromCursor. Its order must match createTableSql, since index 1
     * is read as balance id and index 21 as refund type. A new column has to be appended here, in
     * the create statement and in both mapping methods.
     */
    public static final String[] columns = {_ID, balanceId, memberId, sellerId, terminalId, money, typeName, remark, orderId, memberName, createTime, balanceSn, payMoney, payName,
            payType, sellerName, client, rechargeCardId, rechargeOrderSn, deviceId, refundSn, refundType};

    /**
     * balance_id is unique, so a second row with the same id breaks the constraint, and the
     * outcome depends on the insert call's conflict handling. Because the statement uses "if not
     * exists", a table that already exists keeps its old layout.
     */
    public static final String createTableSql = "create table if not exists " + tableName + " ( "
            + _ID + " integer not null primary key autoincrement ,"
            + balanceId + " integer unique, "
            + memberId + " integer, " + sellerId + " integer, " + terminalId + " integer, " + money + " double, " + typeName + " text, "
            + remark + " text, " + orderId + " integer, " + memberName + " text, "
            + createTime + " text, " + balanceSn + " text, " + payMoney + " double, " + payName + " text, "
            + payType + " integer, " + sellerName + " text, " + client + " text, " + rechargeCardId + " text, "
            + rechargeOrderSn + " text, " + deviceId + " text, " + refundSn + " text, "
            + refundType + " integer"
            + " )";

    /**
     * Order of puts does not matter because each value is keyed by column name. The stored pairs
     * are storeId to sid, typeId to tid, amount to money, payTypeName to type_name and weight to
     * refund_type, and fromCursor reverses exactly these.
     */
    public static ContentValues toContentValues(BalanceBean bean) {
        ContentValues values = new ContentValues();
        values.put(balanceId, bean.balanceId);
        values.put(memberId, bean.memberId);
        values.put(sellerId, bean.storeId);
        values.put(terminalId, bean.typeId);
        values.put(money, bean.amount);
        values.put(typeName, bean.payTypeName);
        values.put(remark, bean.remark);
        values.put(orderId, bean.orderId);
        values.put(memberName, bean.memberName);
        values.put(createTime, bean.createTime);
        values.put(balanceSn, bean.balanceSn);
        values.put(payMoney, bean.payMoney);
        values.put(payName, bean.payName);
        values.put(payType, bean.payType);
        values.put(sellerName, bean.sellerName);
        values.put(client, bean.client);
        values.put(rechargeCardId, bean.rechargeCardId);
        values.put(rechargeOrderSn, bean.rechargeOrderSn);
        values.put(deviceId, bean.deviceId);
        values.put(refundSn, bean.refundSn);
        values.put(refundType, bean.weight);
        return values;
    }

    /**
     * Reads the current row of a cursor whose first three columns are a count and two sums: index
     * 0 becomes quantity, 1 costPrice and 2 salePrice. It does not move the cursor, so the caller
     * must place it on a row first.
     */
    public static AmountStats readSummary(Cursor cursor) {
        AmountStats summaryBean = new AmountStats();
        summaryBean.quantity = cursor.getInt(0);
        summaryBean.costPrice = cursor.getDouble(1);
        summaryBean.salePrice = cursor.getDouble(2);
        return summaryBean;
    }

    /**
     * Rebuilds a bean from the current row by index, skipping index 0 (_ID). The cursor must
     * already sit on a row and follow the columns order.
     */
    public static BalanceBean fromCursor(Cursor cursor) {
        BalanceBean bean = new BalanceBean();
        bean.balanceId = cursor.getInt(1);
        bean.memberId = cursor.getInt(2);
        bean.storeId = cursor.getInt(3);
        bean.typeId = cursor.getInt(4);
        bean.amount = cursor.getDouble(5);
        bean.payTypeName = cursor.getString(6);
        bean.remark = cursor.getString(7);
        bean.orderId = cursor.getInt(8);
        // A plain query on this table returns 22 columns, so more than 23 means a joined query
        // whose extra columns at indexes 25 and 26 can add a suffix to the member name.
        if (cursor.getColumnCount() > 23) {//包括多表联查
            // Index 25 takes priority, and index 26 is read only when 25 is null or empty.
            // Example: index 9 is "M", 25 is empty and 26 is "X", giving "M(X)". If both are empty
            // the name stays "M".
            if (!TextUtils.isEmpty(cursor.getString(25))) {
                bean.memberName = cursor.getString(9) + "(" + cursor.getString(25) + ")";
            } else if (!TextUtils.isEmpty(cursor.getString(26))) {
                bean.memberName = cursor.getString(9) + "(" + cursor.getString(26) + ")";
            } else {
                bean.memberName = cursor.getString(9);
            }
        } else {//仅仅符合交易流水表查询
            bean.memberName = cursor.getString(9);
        }
        bean.createTime = cursor.getInt(10);
        bean.balanceSn = cursor.getString(11);
        bean.payMoney = cursor.getDouble(12);
        bean.payName = cursor.getString(13);
        bean.payType = cursor.getInt(14);
        bean.sellerName = cursor.getString(15);
        bean.client = cursor.getString(16);
        bean.rechargeCardId = cursor.getString(17);
        bean.rechargeOrderSn = cursor.getString(18);
        bean.deviceId = cursor.getString(19);
        bean.refundSn = cursor.getString(20);
        // Index 21 is refund_type, which is restored into the bean's weight field, mirroring
        // toContentValues.
        bean.weight = cursor.getInt(21);
        return bean;
    }
}
