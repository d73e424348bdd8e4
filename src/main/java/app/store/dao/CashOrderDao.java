/*
 * Reads and writes a store's cash orders in the cashorder table and their payment records in
 * cashorder_trade, using the database that getReadableDb or getWritableDb returns for a store id.
 * The query methods build a WHERE clause step by step from optional filters such as time range,
 * keyword, device or cashier, pay type and state. Each keeps its bound argument list in step with
 * the "?" placeholders, then maps each cursor row through CashOrderTable or
 * CashierOrderTradeTable. Batch writers wrap their loop in one transaction, so an exception inside
 * the loop rolls the whole batch back. Most methods catch exceptions, log them through FileLogger
 * and return an empty or default result rather than throwing.
 */
package app.store.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import app.bean.AmountStats;
import app.bean.OrderDetail;
import app.bean.PayRecord;
import app.cnt.crypto.DateUtils;
import app.store.db.CashOrderTable;
import app.store.db.CashierOrderTradeTable;
import app.util.FileLogger;
import app.util.StringUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * 收银订单数据类
 * */
public class CashOrderDao extends BaseDao {
    /**
     * Held in a volatile field so that the double-checked locking in getInstance gives other
     * threads a fully built instance.
     */
    private static volatile CashOrderDao instance;
    /**
     * Log tag used when updateCashOrderTrades falls back to inserting a trade row.
     */
    private static final String TAG = "CashOrderDao";

    /**
     * Creates the shared instance lazily. The first null check skips locking once the instance
     * exists. The second check, inside the lock, stops two threads that both saw null from each
     * building one.
     */
    public static CashOrderDao getInstance() {
        if (instance == null) {
            synchronized (CashOrderDao.class) {
                if (instance == null) {
                    instance = new CashOrderDao();
                }
            }
        }
        return instance;
    }

    /**
     * Passes "cashorder" to BaseDao. The constructor is public, so callers can also build
     * instances apart from the shared one.
     */
    public CashOrderDao() {
        super("cashorder");
    }

    // 在查询参数末尾追加一个参数
    private static String[] appendArg(String[] args, String value) {
        // Copies args into an array one slot longer and puts value in the new last slot, e.g.
        // {"s1","100","200"} plus "d9" gives {"s1","100","200","d9"}. Callers must append in the
        // same order in which their "?" placeholders were added to the selection.
        String[] result = Arrays.copyOf(args, args.length + 1);
        result[args.length] = value;
        return result;
    }

    /*
     * desc:获取结算用的收银订单（不分页）
     * */
    public List<OrderDetail> querySettlementOrders(String storeId, int curPage, int pageSize, int state, String keyword, int startTime, int endTime, int type, String didStr) {
        // Returns every matching order, newest first, without paging. On any exception the error
        // is logged and the rows read so far are returned.
        List<OrderDetail> orderDetails = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDb(storeId);
            String selection = "storeid =?  ";
            String[] selectionArgs = {(String.valueOf(storeId))};

            // The time range applies only when both bounds are nonzero. Both bounds are exclusive,
            // so an order created exactly at startTime or endTime is left out. This branch
            // rebuilds selection and arguments from scratch, so it must stay before any clause
            // that appends to them.
            if (startTime != 0 && endTime != 0) {
                selection = "storeid =?  " + " and create_time > ? and create_time < ?";
                selectionArgs = new String[]{String.valueOf(storeId), String.valueOf(startTime), String.valueOf(endTime)};
            }

            // Comes after the time range so that device_id is the last placeholder, matching
            // appendArg, which adds the device id last. With a time range the arguments become
            // storeId, startTime, endTime, didStr.
            if (!StringUtils2.isEmptyOrNull(didStr)) {
                selection = selection + " and device_id = ?";
                selectionArgs = appendArg(selectionArgs, didStr);
            }
            // These conditions are literal SQL with no "?", so they add no argument and their
            // position does not affect binding. A nonzero type outside the six pay types adds no
            // condition.
            if (type != 0) {
                if (type == DateUtils.payTypeCash) {
                    selection = selection + " and cashorder.cash_charge_account > 0 ";
                } else if (type == DateUtils.payTypeBankCard) {
                    selection = selection + " and cashorder.bank_charge_account > 0 ";
                } else if (type == DateUtils.payTypeAlipay) {
                    selection = selection + " and cashorder.ali_charge_account > 0 ";
                } else if (type == DateUtils.payTypeWechat) {
                    selection = selection + " and cashorder.wx_charge_account > 0 ";
                } else if (type == DateUtils.payTypeFreeOrder) {
                    selection = selection + " and cashorder.free_order = 1 ";
                } else if (type == DateUtils.payTypePaySource) {
                    selection = selection + " and cashorder.pay_source > 0 ";
                }
            }
            String orderBy = "create_time desc";
            // An empty limit string adds no LIMIT clause, so every matching row is read and
            // curPage and pageSize have no effect on the result.
            Cursor cursor = db.query("cashorder", CashOrderTable.columns, selection, selectionArgs, null, null,
                    orderBy, "");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    OrderDetail orderDetail = CashOrderTable.cursorToCashOrder(cursor);
                    orderDetails.add(orderDetail);
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getSettlementCashOrders " + e.getMessage());
        }
        return orderDetails;
    }


    /*
     * desc:批量更新收银流水，不存在时插入
     * */
    public void updateCashOrderTrades(String storeId, List<PayRecord> tradeList) {
        // db starts as null so that the finally block ends a transaction only when one was begun.
        // The empty-list return happens before the database is opened.
        SQLiteDatabase db = null;
        try {
            // A null list throws NullPointerException here, and the catch only logs it.
            if (tradeList.size() == 0)
                return;
            db = getWritableDb(storeId);
            // All upserts share one transaction. If any step throws, setTransactionSuccessful is
            // never reached and endTransaction rolls every row of the batch back.
            db.beginTransaction();
            for (PayRecord cashierOrderTrade : tradeList) {
                // These fields are used only on the update path. order_sn is not among them, so an
                // update leaves the stored order_sn unchanged.
                ContentValues values = new ContentValues();
                values.put("trade_id", cashierOrderTrade.id);
                values.put("pay_id", cashierOrderTrade.payId);
                values.put("money", cashierOrderTrade.money);
                values.put("pay_type", cashierOrderTrade.payType);
                values.put("create_time", cashierOrderTrade.createTime);
                values.put("pay_source", cashierOrderTrade.paySource);
                values.put("store_id", cashierOrderTrade.storeId);

                //1、第一次不存在时插入，2、更新成功时，所以可以通过 返回值是否0 即是否 插入成功 或 更新成功
                int res = db.update("cashorder_trade", values, "trade_id=?", new String[]{String.valueOf(cashierOrderTrade.id)});
                // A zero count means no row has this trade_id yet, so the trade is inserted. The
                // inserted row comes from CashierOrderTradeTable.toContentValues, not from the
                // values built above. insert returns the new row id, or -1 on failure, and that
                // value is only logged.
                if (res == 0) {
                    long row = db.insert("cashorder_trade", null, CashierOrderTradeTable.toContentValues(cashierOrderTrade));
                    Log.w(TAG, "updateCashOrderTrade: " + row);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "updateCashOrderTrade " + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /*
     * desc:获取未同步的收银订单数据
     * */
    public List<OrderDetail> getNoSyncCashOrders(String storeId) {
        List<OrderDetail> cashOrders = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDb(storeId);
            // Returns an empty list when no readable database is available for the store.
            if (db == null) {
                return cashOrders;
            }
            // Rows match here until updateServerOrderId sets is_sync to 1. No ORDER BY is given,
            // so the rows come in SQLite's own order.
            String selection = "storeid =? and is_sync = 0 ";
            String[] selectionArgs = new String[]{String.valueOf(storeId)};
            Cursor cursor = db.query("cashorder", CashOrderTable.columns, selection, selectionArgs, null, null,
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    OrderDetail cashOrder = CashOrderTable.cursorToCashOrder(cursor);
                    cashOrders.add(cashOrder);
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getNoSynCashOrder " + e.getMessage());
        }
        return cashOrders;
    }

    /*
     * desc:批量插入收银订单
     * */
    public void insertCashOrders(String storeId, List<OrderDetail> orderDetails) {
        // The database is fetched outside the try, so a failure to open it reaches the caller
        // instead of being logged.
        SQLiteDatabase db = getWritableDb(storeId);
        try {
            // One transaction covers the batch. db.insert reports a failed row by returning -1
            // rather than throwing, so that row is skipped while the rest still commit. Only a
            // thrown exception rolls the batch back.
            db.beginTransaction();
            for (OrderDetail orderDetail : orderDetails) {
                db.insert("cashorder", null, CashOrderTable.toContentValues(orderDetail));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction is called only while a transaction is open, e.g. not when
            // beginTransaction itself threw.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /*
     * desc:插入收银订单
     * */
    public long insertCashOrder(String storeId, OrderDetail orderDetail) {
        SQLiteDatabase db = null;
        // Stays 0 if an exception is thrown before the insert completes. Otherwise it holds the
        // insert's result, which is the new row id, or -1 when the insert fails. Callers can
        // therefore tell 0 (exception) apart from -1 (insert refused).
        long result = 0;
        try {
            db = getWritableDb(storeId);
            db.beginTransaction();
            result = db.insert("cashorder", null, CashOrderTable.toContentValues(orderDetail));
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "c insertOrder " + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return result;
    }

    /*
     * desc:根据订单号获取订单信息
     * */
    public OrderDetail getCashOrderByOrderSn(String storeId, String orderSn) {
        // There is no catch, so database errors reach the caller, while the finally block still
        // closes the cursor.
        SQLiteDatabase db = getReadableDb(storeId);
        String selection = "order_sn =?  ";
        String[] selectionArgs = new String[]{orderSn};
        OrderDetail result = null;
        Cursor cursor = null;
        try {
            cursor = db.query("cashorder", CashOrderTable.columns, selection, selectionArgs, null, null,
                    "create_time desc");
            // Rows arrive newest first and each pass overwrites result. When several rows share
            // orderSn, the last one read, which is the earliest created, is returned. The result
            // is null when no row matches.
            while (cursor.moveToNext()) {
                result = CashOrderTable.cursorToCashOrder(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /*
     * desc:查询收银订单列表
     * */
    public List<OrderDetail> queryCashOrders(String storeId, int state, int curPage, int pageSize, String keyword, int etime, int stime, int type, String didStr) {
        // Unlike most methods here this one has no catch, so a query error reaches the caller.
        List<OrderDetail> orderDetails = new ArrayList<>();
        SQLiteDatabase db = getReadableDb(storeId);
        // curPage is one-based: curPage 3 with pageSize 20 gives offset 40 and limit "40,20",
        // which is rows 41 to 60.
        curPage--;
        int startPage = curPage * pageSize;
        String limit = startPage + "," + pageSize;
        String selection = "storeid =?  ";
        String[] selectionArgs = {(String.valueOf(storeId))};

        // Here keyword is an exact order_sn match, not a LIKE. This branch replaces both the
        // selection and the arguments, so it must run before the other filters.
        if (!TextUtils.isEmpty(keyword)) {
            selection = "storeid =?  " + " and  order_sn = ?";
            selectionArgs = new String[]{String.valueOf(storeId), keyword};
        }
        // etime is the exclusive lower bound (create_time > etime). Each branch rebuilds the whole
        // argument array for the filters active so far, keeping the order storeId, keyword, etime,
        // stime in step with the placeholders.
        if (etime != 0) {
            selection = selection + " and  create_time > ?";
            if (!TextUtils.isEmpty(keyword)) {
                selectionArgs = new String[]{String.valueOf(storeId), keyword, String.valueOf(etime)};
            } else {
                selectionArgs = new String[]{String.valueOf(storeId), String.valueOf(etime)};
            }
        }
        // stime is the exclusive upper bound. The four nested cases cover every mix of keyword and
        // etime, e.g. keyword "A1", etime 0 and stime 500 give {storeId, "A1", "500"}.
        if (stime != 0) {
            selection = selection + " and  create_time < ?";
            if (!TextUtils.isEmpty(keyword)) {
                if (etime != 0) {
                    selectionArgs = new String[]{String.valueOf(storeId), keyword, String.valueOf(etime), String.valueOf(stime)};
                } else {
                    selectionArgs = new String[]{String.valueOf(storeId), keyword, String.valueOf(stime)};
                }
            } else {
                if (etime != 0) {
                    selectionArgs = new String[]{String.valueOf(storeId), String.valueOf(etime), String.valueOf(stime)};
                } else {
                    selectionArgs = new String[]{String.valueOf(storeId), String.valueOf(stime)};
                }
            }
        }

        // The pay type filters are literal SQL and add no argument. Only five types are handled
        // here: pay_source is not a filter option, and any other nonzero type adds no condition.
        if (type != 0) {
            if (type == DateUtils.payTypeCash) {
                selection = selection + " and  cash_charge_account > 0 ";
            } else if (type == DateUtils.payTypeBankCard) {
                selection = selection + " and  bank_charge_account > 0 ";
            } else if (type == DateUtils.payTypeAlipay) {
                selection = selection + " and  ali_charge_account > 0 ";
            } else if (type == DateUtils.payTypeWechat) {
                selection = selection + " and  wx_charge_account > 0 ";
            } else if (type == DateUtils.payTypeFreeOrder) {
                selection = selection + " and  free_order = 1 ";
            }
        }
        // Must stay after the time filters, because appendArg adds the device id last to match
        // device_id as the final placeholder.
        if (!StringUtils2.isEmptyOrNull(didStr)) {
            selection = selection + " and device_id = ?";
            selectionArgs = appendArg(selectionArgs, didStr);
        }
        String orderBy = "create_time desc";
        // Runs with LIMIT offset,count from above, newest first.
        Cursor cursor = db.query("cashorder", CashOrderTable.columns, selection, selectionArgs, null, null,
                orderBy, limit);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                OrderDetail orderDetail = CashOrderTable.cursorToCashOrder(cursor);
                orderDetails.add(orderDetail);
            }
            cursor.close();
        }
        return orderDetails;
    }


    /*
     * desc:按条件查询收银订单，notLimit 为 1 时不分页
     * */
    public List<OrderDetail> getCashOrdersData(String storeId, int searchType, int curPage, int pageSize, String keyword, int etime, int stime, int payType, String didStr, int searchObject, int state, int notLimit, int orderBy) {
        // start feeds the elapsed-seconds log lines written after each stage.
        long start = System.currentTimeMillis();
        FileLogger.debugWithTag("getCashOrdersData", "start_" + storeId);
        List<OrderDetail> orderDetails = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDb(storeId);
            // curPage is one-based: curPage 2 with pageSize 50 gives limit "50,50".
            int startPage = (curPage - 1) * pageSize;
            String limit = startPage + "," + pageSize;
            FileLogger.debugWithTag("getCashOrdersData getReadableDb", (System.currentTimeMillis() - start) * 1.0 / 1000 + "秒");
            // args grows with each "?" added to strSql, in the same order, and is passed to
            // rawQuery at the end.
            String strSql = "select * from cashorder where storeid = ?";
            List<String> args = new ArrayList<>();
            args.add(storeId);

            // 按 searchObject 选择搜索字段，2、3 时关联 member 表
            if (!TextUtils.isEmpty(keyword)) {
                // Wildcards on both sides make the LIKE filters match the keyword anywhere in the
                // field, e.g. "12" matches "A1234". searchObject 0 instead matches order_id
                // exactly, and any value outside 0 to 4 adds no keyword filter.
                String likeKeyword = "%" + keyword + "%";
                if (searchObject == 0) {
                    strSql = strSql + " and cashorder.order_id =  ?";
                    args.add(keyword);
                } else if (searchObject == 1) {
                    strSql = strSql + " and cashorder.order_sn  like  ? ";
                    args.add(likeKeyword);
                } else if (searchObject == 2) { // 客户姓名
                    // Replaces the whole statement with a member join. This works only because no
                    // clause except storeid has been appended yet, so any new filter must be added
                    // after this block. With the LIKE on member columns, orders without a member
                    // row drop out, because NULL never matches LIKE.
                    strSql = "select cashorder.*, member.* from cashorder left join member on cashorder.buyer_id = member.member_id where cashorder.storeid = ?";
                    strSql = strSql + " and (member.member_name  like  ? or member.member_tel like ?) ";
                    args.add(likeKeyword);
                    args.add(likeKeyword);
                } else if (searchObject == 3) { // 客户信息
                    strSql = "select cashorder.*, member.* from cashorder left join member on cashorder.buyer_id = member.member_id where cashorder.storeid = ?";
                    strSql = strSql + " and (member.member_nickname  like ? or member.member_truename like ?) ";
                    args.add(likeKeyword);
                    args.add(likeKeyword);
                } else if (searchObject == 4) { // 商品详情
                    strSql = strSql + " and cashorder.order_content  like  ? ";
                    args.add(likeKeyword);
                }
            }

            // The time bounds are concatenated as integers instead of being bound, so they add no
            // entries to args. etime is the exclusive lower bound and stime the exclusive upper
            // bound.
            if (etime != 0) {
                strSql = strSql + " and cashorder.create_time > " + etime;
            }
            if (stime != 0) {
                strSql = strSql + " and " + " cashorder.create_time < " + stime;
            }
            // Filters on cashier_id, while querySettlementOrders and queryCashOrders filter on
            // device_id.
            if (!TextUtils.isEmpty(didStr)) {
                strSql = strSql + " and cashorder.cashier_id =  ?";
                args.add(didStr);
            }

            if (payType != 0) {
                if (payType == DateUtils.payTypeCash) {
                    strSql = strSql + " and " + " cashorder.cash_charge_account > 0 ";
                } else if (payType == DateUtils.payTypeBankCard) {
                    strSql = strSql + " and " + " cashorder.bank_charge_account > 0 ";
                } else if (payType == DateUtils.payTypeAlipay) {
                    strSql = strSql + " and " + " cashorder.ali_charge_account > 0 ";
                } else if (payType == DateUtils.payTypeWechat) {
                    strSql = strSql + " and " + " cashorder.wx_charge_account > 0 ";
                } else if (payType == DateUtils.payTypeFreeOrder) {
                    strSql = strSql + " and " + " cashorder.free_order = 1 ";
                }
            }

            // state 1 keeps order_state 1 and state 2 keeps order_state 10. Any other value
            // applies no state filter.
            if (state == 1) {
                strSql = strSql + " and " + " cashorder.order_state = 1";
            } else if (state == 2) {
                strSql = strSql + " and " + " cashorder.order_state = 10";
            }

            // Even codes sort descending and odd codes ascending: create_time (0,1), order_id
            // (2,3), order_amount_temp (4,5), receive_amount_temp (6,7), order_actual_amount_temp
            // (8,9). Any other value adds no ORDER BY, so LIMIT then pages rows in SQLite's own
            // order.
            if (orderBy == 0) {
                strSql = strSql + " order by cashorder.create_time desc ";
            } else if (orderBy == 1) {
                strSql = strSql + " order by cashorder.create_time asc ";
            } else if (orderBy == 2) { // 单号降序
                strSql = strSql + " order by cashorder.order_id desc ";
            } else if (orderBy == 3) {
                strSql = strSql + " order by cashorder.order_id asc ";
            } else if (orderBy == 4) { // 金额 降序
                strSql = strSql + " order by cashorder.order_amount_temp desc ";
            } else if (orderBy == 5) {
                strSql = strSql + " order by cashorder.order_amount_temp asc ";
            } else if (orderBy == 6) { // 实收
                strSql = strSql + " order by cashorder.receive_amount_temp desc ";
            } else if (orderBy == 7) {
                strSql = strSql + " order by cashorder.receive_amount_temp asc ";
            } else if (orderBy == 8) {
                strSql = strSql + " order by cashorder.order_actual_amount_temp desc ";
            } else if (orderBy == 9) {
                strSql = strSql + " order by cashorder.order_actual_amount_temp asc ";
            }

            // notLimit 为 1 时不分页
            if (notLimit != 1) {
                // Without a limit, notLimit 1 reads every matching row, which is what the 10000
                // and 50000 progress logs below are for.
                strSql = strSql + " limit " + limit;
            }

            // The args must be in the order in which their placeholders appear. A count mismatch
            // makes rawQuery throw; the catch logs it and an empty list is returned.
            Cursor cursor = db.rawQuery(strSql, args.toArray(new String[0]));

            FileLogger.debugWithTag("getCashOrdersData rawQuery", (System.currentTimeMillis() - start) * 1.0 / 1000 + "秒");

            if (cursor != null) {
                while (cursor.moveToNext()) {

                    // The size is checked before the add, so size 0 marks the first row. The
                    // timing logs sit on both sides of cursorToCashOrder to separate cursor
                    // stepping from row parsing.
                    if (orderDetails.size() == 0) {
                        FileLogger.debugWithTag("getCashOrdersData moveToNext 0 ", (System.currentTimeMillis() - start) * 1.0 / 1000 + "秒");
                    }
                    if (orderDetails.size() == 10000) {
                        FileLogger.debugWithTag("getCashOrdersData moveToNext 10000 ", (System.currentTimeMillis() - start) * 1.0 / 1000 + "秒");
                    }
                    if (orderDetails.size() == 50000) {
                        FileLogger.debugWithTag("getCashOrdersData moveToNext 10000 ", (System.currentTimeMillis() - start) * 1.0 / 1000 + "秒");
                    }
                    OrderDetail orderDetail = CashOrderTable.cursorToCashOrder(cursor);

                    if (orderDetails.size() == 0) {
                        FileLogger.debugWithTag("getCashOrdersData parseCursor 0 ", (System.currentTimeMillis() - start) * 1.0 / 1000 + "秒");
                    }
                    if (orderDetails.size() == 10000) {
                        FileLogger.debugWithTag("getCashOrdersData parseCursor 10000 ", (System.currentTimeMillis() - start) * 1.0 / 1000 + "秒");
                    }
                    if (orderDetails.size() == 50000) {
                        FileLogger.debugWithTag("getCashOrdersData parseCursor 50000 ", (System.currentTimeMillis() - start) * 1.0 / 1000 + "秒");
                    }
                    orderDetails.add(orderDetail);
                }
                cursor.close();
            }
        } catch (Exception e) {
            // Rows read before the failure stay in the returned list.
            FileLogger.errorAndWriteFile("SQLBUG--->", "getCashOrdersData " + e.getMessage());
        }
        FileLogger.debugWithTag("getCashOrdersData 耗时", ((System.currentTimeMillis() - start) * 1.0 / 1000) + "秒");
        return orderDetails;
    }


    /*
     * desc: 列表查询 相关金额信息
     *
     * */

    public AmountStats getCashOrdersSummary(String storeId, int searchType, int curPage, int pageSize, String keyword, int etime, int stime, int type, String didStr, int searchObject, int state, int notLimit) {
        long start = System.currentTimeMillis();
        FileLogger.debugWithTag("getCashOrdersSummaryData", "start_" + storeId);
        AmountStats amountStats = new AmountStats();
        try {
            SQLiteDatabase db = getReadableDb(storeId);
            FileLogger.debugWithTag("getCashOrdersSummaryData getReadableDb", (System.currentTimeMillis() - start) * 1.0 / 1000 + "秒");

            curPage--;
            int startPage = (curPage) * pageSize;
            String limit = startPage + "," + pageSize;

            // Always joins member so that the member search options need no separate statement.
            // One aggregate row comes back with the order count and the sums of order amount,
            // received amount, actual amount and disparity_price under the t_ aliases passed to
            // CashOrderTable.cursorToCashOrderSummary. With no matching orders, SQLite gives a
            // count of 0 and NULL sums.
            String strSql = "select count(*) as t_order_num, sum(order_amount_temp) as t_order_amount , sum(receive_amount_temp) as t_order_ysamount ,sum(order_actual_amount_temp) as t_odd_change, sum(disparity_price) as t_bcj from cashorder left join member on cashorder.buyer_id = member.member_id where cashorder.storeid = ?";
            List<String> args = new ArrayList<>();
            args.add(storeId);

            // Uses the same keyword, time, cashier, pay type and state filters as
            // getCashOrdersData, so the totals cover the orders that list shows. A change to one
            // filter set needs the same change in the other. Ordering is not applied.
            if (!TextUtils.isEmpty(keyword)) {
                String likeKeyword = "%" + keyword + "%";
                if (searchObject == 0) {
                    strSql = strSql + " and cashorder.order_id =  ?";
                    args.add(keyword);
                } else if (searchObject == 1) {
                    strSql = strSql + " and cashorder.order_sn  like  ? ";
                    args.add(likeKeyword);
                } else if (searchObject == 2) {
                    strSql = strSql + " and (member.member_name  like  ? or member.member_tel like ?) ";
                    args.add(likeKeyword);
                    args.add(likeKeyword);
                } else if (searchObject == 3) {
                    strSql = strSql + " and (member.member_nickname  like ? or member.member_truename like ?) ";
                    args.add(likeKeyword);
                    args.add(likeKeyword);
                } else if (searchObject == 4) {
                    strSql = strSql + " and cashorder.order_content  like  ? ";
                    args.add(likeKeyword);
                }
            }

            if (etime != 0) {
                strSql = strSql + " and cashorder.create_time > " + etime;
            }
            if (stime != 0) {
                strSql = strSql + " and " + " cashorder.create_time < " + stime;
            }
            if (!TextUtils.isEmpty(didStr)) {
                strSql = strSql + " and cashorder.cashier_id =  ?";
                args.add(didStr);
            }

            if (type != 0) {
                if (type == DateUtils.payTypeCash) {
                    strSql = strSql + " and " + " cashorder.cash_charge_account > 0 ";
                } else if (type == DateUtils.payTypeBankCard) {
                    strSql = strSql + " and " + " cashorder.bank_charge_account > 0 ";
                } else if (type == DateUtils.payTypeAlipay) {
                    strSql = strSql + " and " + " cashorder.ali_charge_account > 0 ";
                } else if (type == DateUtils.payTypeWechat) {
                    strSql = strSql + " and " + " cashorder.wx_charge_account > 0 ";
                } else if (type == DateUtils.payTypeFreeOrder) {
                    strSql = strSql + " and " + " cashorder.free_order = 1 ";
                }
            }

            if (state == 1) {
                strSql = strSql + " and " + " cashorder.order_state = 1";
            } else if (state == 2) {
                strSql = strSql + " and " + " cashorder.order_state = 10";
            }

            // The aggregate has one row, so only the page size is applied and no offset is used.
            // An offset such as "20,20" for curPage 2 would skip the row and return the default
            // AmountStats.
            if (notLimit != 1) {
                strSql = strSql + " limit " + pageSize;
            }

            Cursor cursor = db.rawQuery(strSql, args.toArray(new String[0]));
            FileLogger.debugWithTag("getCashOrdersSummaryData rawQuery", (System.currentTimeMillis() - start) * 1.0 / 1000 + "秒");

            // The aggregate yields one row, so the loop assigns once. If no cursor is returned or
            // an exception is thrown, the fresh AmountStats from above is returned.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    FileLogger.debugWithTag("getCashOrdersSummaryData moveToNext", (System.currentTimeMillis() - start) * 1.0 / 1000 + "秒");
                    amountStats = CashOrderTable.cursorToCashOrderSummary(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getCashOrdersData " + e.getMessage());
        }
        FileLogger.debugWithTag("getCashOrdersSummaryData 耗时", ((System.currentTimeMillis() - start) * 1.0 / 1000) + "秒");
        return amountStats;
    }

    /*
    * 批量插入或更新收银订单
    * */
    public void replaceCashOrders(String storeId, List<OrderDetail> orderDetails) {
        SQLiteDatabase db = null;
        long start = System.currentTimeMillis();
        try {
            // This return still runs the finally block, which logs the timing with db still null,
            // so no transaction is ended.
            if (orderDetails.size() == 0)
                return;
            FileLogger.debugWithTag("updateCashOrder", "start_" + orderDetails.size());
            db = getWritableDb(storeId);
            // replaceOrThrow performs SQLite INSERT OR REPLACE: a row that conflicts with an
            // existing row on a unique key replaces it. Any failure throws, so one bad order rolls
            // back the whole batch through the catch and endTransaction.
            db.beginTransaction();

            for (OrderDetail orderDetail : orderDetails) {
                db.replaceOrThrow("cashorder", null,
                        CashOrderTable.toContentValues(orderDetail));
            }
            db.setTransactionSuccessful();
            System.out.println("cashorder--更新结束" + orderDetails.size());
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "updateCashOrder " + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            long diff = System.currentTimeMillis() - start;
            FileLogger.debugWithTag("updateCashOrder 耗时", (diff * 1.0) / 1000 + "秒" + " end_" + orderDetails.size());
        }
    }


    /*
     * desc:查询收银流水，按时间、订单号(like)、支付方式过滤，分页
     * */
    public List<PayRecord> queryCashOrderTrades(String storeId, int curPage, int pageSize,
                                                String keyword, int ctime, int type, int payType, String didStr, int searchObject) {
        List<PayRecord> cashierOrderTrades = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDb(storeId);
            // curPage is one-based: curPage 2 with pageSize 30 gives "30,30". LIMIT is always
            // applied here.
            curPage--;
            int startPage = curPage * pageSize;
            String limit = startPage + "," + pageSize;
            List<String> args = new ArrayList<>();
            args.add(String.valueOf(storeId));
            // Trades are the driving table. The left join adds the order's device_id, which is
            // null for a trade whose order_sn has no cashorder row.
            String strSql = "select cashorder.device_id, cashorder_trade.trade_id, cashorder_trade.pay_id,  cashorder_trade.money, cashorder_trade.pay_type, cashorder_trade.create_time, cashorder_trade.order_sn, cashorder_trade.pay_source, cashorder_trade.store_id from cashorder_trade left join cashorder on cashorder.order_sn = cashorder_trade.order_sn where cashorder_trade.store_id = ? ";
            // Replacing strSql must happen before any other clause is appended, or those clauses
            // would be lost. The device id becomes the second argument after storeId. Trades
            // without a matching order drop out under this filter, because their device_id is
            // null.
            if (!TextUtils.isEmpty(didStr)) {
                strSql = "select cashorder.device_id, cashorder_trade.trade_id, cashorder_trade.pay_id,  cashorder_trade.money, cashorder_trade.pay_type, cashorder_trade.create_time, cashorder_trade.order_sn, cashorder_trade.pay_source, cashorder_trade.store_id from cashorder_trade left join cashorder on cashorder.order_sn = cashorder_trade.order_sn where cashorder_trade.store_id = ?  and cashorder.device_id =  ?";
                args.add(didStr);
            }

            // ctime is the exclusive lower bound and type the exclusive upper bound on the trade's
            // create_time. Both are inlined as numbers and add no arguments.
            if (ctime != 0) {
                strSql = strSql + " and cashorder_trade.create_time > " + " " + ctime;
            }

            if (type != 0) {
                strSql = strSql + " and cashorder_trade.create_time < " + type;
            }

            // The keyword is matched anywhere in order_sn and is the last bound argument, after
            // storeId and the optional device id.
            if (!TextUtils.isEmpty(keyword)) {
                strSql = strSql + " and cashorder_trade.order_sn like ? ";
                args.add("%" + keyword + "%");
            }

            // -1 means all pay types. 0 and every other value filter on that exact pay_type, which
            // is inlined into the SQL.
            if (payType != -1) {
                strSql = strSql + " and cashorder_trade.pay_type = " + payType;
            }

            // searchObject picks the sort: 0/1 is time descending/ascending, 2/3 is order_sn, 4/5
            // is money. Other values leave the rows unsorted before LIMIT.
            if (searchObject == 0) {
                //时间排序，降序
                strSql = strSql + " order by cashorder_trade.create_time desc ";
            } else if (searchObject == 1) {
                strSql = strSql + " order by cashorder_trade.create_time asc ";
            } else if (searchObject == 2) { // 单号降序
                strSql = strSql + " order by cashorder_trade.order_sn desc ";
            } else if (searchObject == 3) {
                strSql = strSql + " order by cashorder_trade.order_sn asc ";
            } else if (searchObject == 4) { // 金额 降序
                strSql = strSql + " order by cashorder_trade.money desc ";
            } else if (searchObject == 5) {
                strSql = strSql + " order by cashorder_trade.money asc ";
            }

            strSql = strSql + " limit " + limit;

            Cursor cursor = db.rawQuery(strSql, args.toArray(new String[0]));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Each row of the selected column list is mapped by
                    // CashierOrderTradeTable.cursorToTradeRecord.
                    PayRecord cashierOrderTrade = CashierOrderTradeTable.cursorToTradeRecord(cursor);
                    cashierOrderTrades.add(cashierOrderTrade);
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getCashOrdersTrade " + e.getMessage());
        }
        return cashierOrderTrades;
    }

    /*
     * desc:更新服务器返回的order_id
     * */
    public void updateServerOrderId(String storeId, String orderSn, String orderId, int isSync) {
        try {
            // Stores the server order_id and sets is_sync to 1 for every row with this orderSn,
            // which removes those rows from getNoSyncCashOrders. If no row matches nothing is
            // written, and errors are only logged.
            SQLiteDatabase db = getWritableDb(storeId);
            ContentValues values = new ContentValues();
            values.put("order_id", orderId);
            values.put("is_sync", 1);
            db.update("cashorder", values, "order_sn=?",
                    new String[]{orderSn});
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "updateCreateServerCashOrder " + e.getMessage());
        }
    }

    /*
     * desc:按商户Id获取所有的订单
     * */
    public List<OrderDetail> getCashOrdersByStore(String storeId, int curPage) {
        // Returns every order of the store, newest first, with no paging. There is no catch, so
        // database errors reach the caller.
        List<OrderDetail> orderDetails = new ArrayList<>();
        SQLiteDatabase db = getReadableDb(storeId);
        String selection = "storeid =?  ";
        String[] selectionArgs = new String[]{(String.valueOf(storeId))};
        String orderBy = "create_time desc";
        Cursor cursor = db.query("cashorder", CashOrderTable.columns, selection, selectionArgs, null, null,
                orderBy);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                OrderDetail orderDetail = CashOrderTable.cursorToCashOrder(cursor);
                orderDetails.add(orderDetail);
            }
            cursor.close();
        }
        return orderDetails;
    }

    public void deleteCashOrder(String storeId, String orderSn) {
        try {
            // Removes every cashorder row with this orderSn outside any transaction.
            // cashorder_trade rows for that order are not touched.
            SQLiteDatabase db = getWritableDb(storeId);
            db.delete("cashorder", "order_sn=?", new String[]{orderSn});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * desc:根据orderSnList删除对应的订单
     */
    public void deleteCashOrders(String storeId, String[] orderSnList) {
        // An empty array returns before the database is opened. A null array throws
        // NullPointerException outside the try and reaches the caller.
        if (orderSnList.length == 0)
            return;
        SQLiteDatabase db = null;
        try {
            db = getWritableDb(storeId);
            // The deletes run in one transaction, so a thrown error rolls back every delete of the
            // batch. An orderSn with no row simply deletes nothing.
            db.beginTransaction();
            for (String orderSn : orderSnList) {
                db.delete("cashorder", "order_sn=?", new String[]{orderSn});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "deleteCashOrder " + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Same pattern as deleteCashOrders, for cashorder_trade by trade_id. The empty check sits
     * inside the try, so a null array is caught and logged, and the finally block finds db still
     * null.
     */
    public void deleteCashOrderTrades(String storeId, String[] tradeIdList) {
        SQLiteDatabase db = null;
        try {
            if (tradeIdList.length == 0)
                return;
            db = getWritableDb(storeId);
            db.beginTransaction();
            for (String tradeId : tradeIdList) {
                db.delete("cashorder_trade", "trade_id=?", new String[]{tradeId});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "deleteCashOrderTrade " + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }


    /**
     * desc:更新退货
     */
    public void updateRefundInfo(String storeId, String orderSn, String orderState, String refundTime, String printInfo) {
        try {
            // Overwrites order_state, refund_time and print_info on the rows with this orderSn.
            // ContentValues stores orderState as a string value. If no row matches, nothing is
            // inserted, and errors are only logged, so callers cannot tell either case from
            // success.
            SQLiteDatabase db = getWritableDb(storeId);
            ContentValues values = new ContentValues();
            values.put("order_state", orderState);
            values.put("refund_time", refundTime);
            values.put("print_info", printInfo);
            db.update("cashorder", values, "order_sn=?",
                    new String[]{orderSn});
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", " " + e.getMessage());
        }
    }

}
