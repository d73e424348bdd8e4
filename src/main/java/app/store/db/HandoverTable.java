/*
 * Converts shift-handover records between HandoverBean and the handover SQLite table. The column
 * constants, the COLUMNS projection and the CREATE_TABLE statement together define the schema.
 * toContentValues flattens a bean into a row for insert or update, and fromCursor rebuilds a bean
 * from a query row. fromCursor reads by position, so it relies on a cursor queried with COLUMNS,
 * whose order matches the column order of CREATE_TABLE. Adding or moving a column therefore means
 * changing COLUMNS, CREATE_TABLE and both methods together. The stored store id is taken from the
 * AccountManager2 singleton rather than from the bean.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.HandoverBean;
import app.session.AccountManager2;

/**
 * 交班数据表
 */
public final class HandoverTable implements BaseColumns {
    public static final String TAG = "HandOverTable";
    /**
     * Name used in CREATE_TABLE. Because the statement says "if not exists", running it against a
     * database that already has this table leaves the existing table and its column set untouched,
     * so new columns appear only in freshly created databases.
     */
    public static final String TABLE_NAME = "handover";
    /**
     * Kept apart from _ID: _ID holds the local row key from bean.handoverKey, while this column
     * stores bean.handoverId as a plain integer with no unique constraint, so two rows may share
     * it.
     */
    public final static String HANDOVER_ID = "handover_id";
    public final static String CASH_ORDER_NUM = "cash_order_num";
    public final static String STORE_ID = "storeid";
    public final static String DEVICE_ID = "device_id";
    public final static String OPERATOR = "operationer";
    public final static String CREATE_TIME = "create_time";
    public final static String CASH_ORDER_AMOUNT = "mcashorderamount";
    public final static String CASH_ORDER_COUPONS_AMOUNT = "mcashordercouponsamount";
    public final static String CASH_ORDER_REDUCE_AMOUNT = "mcashorderreduceamount";
    public final static String CASH_ORDER_RECEIVE_AMOUNT = "mcashorderreceiveamount";
    public final static String CASH_ORDER_ACTUAL_AMOUNT = "mcashorderactualamount";
    public final static String CASH_CHARGE_ACCOUNT = "mcashchargeaccount";
    public final static String BANK_CHARGE_ACCOUNT = "mbankchargeaccount";
    public final static String ALI_CHARGE_ACCOUNT = "malichargeaccount";
    public final static String WX_CHARGE_ACCOUNT = "mwxchargeaccount";
    public final static String LINE_BANK_CHARGE_ACCOUNT = "mlinebankchargeaccount";
    public final static String LINE_ALI_CHARGE_ACCOUNT = "mlinealichargeaccount";
    public final static String LINE_WX_CHARGE_ACCOUNT = "mlinewxchargeaccount";
    public final static String CASH_ORDER_FREE = "mcashorderfree";
    public final static String CASH_TOTAL_ODD_CHANGE = "mcashtotaloddchange";
    public final static String CASH_ODD_CHANGE = "mcashoddchange";
    public final static String CASH_ACTUAL_ODD_CHANGE = "mcashactualoddchange";
    public final static String COUPONS_AMOUNT = "mcouponsamount";
    public final static String STORE_REDUCE_AMOUNT = "mstorereduceamount";
    public final static String REFUND_ORDER_NUM = "refundordernum";
    public final static String REFUND_ORDER_AMOUNT = "refundorderamount";
    public final static String ALL_CHARGE_ACCOUNT = "mallchargeaccount";
    public final static String H_LINE_REFUND_ORDER_AMOUNT = "mhlinerefundorderamount";
    public final static String CREDITS_MONEY = "mcreditsmoney";
    public final static String BALANCE_MONEY = "mbalancemoney";
    public final static String IS_SYNC = "is_sync";
    public final static String MEMBER_NAME = "member_name";
    public final static String START_TIME = "start_time";
    public final static String RECHARGE_COUNT = "chongzhidanshu";
    public final static String RECHARGE_BALANCE = "chongzhiyue";
    public final static String RECHARGE_ACTUAL = "chongzhishishou";
    public final static String BALANCE_CASH_INCOME = "balanceXianjinShouRu";
    public final static String BALANCE_SCAN_INCOME = "balanceSaoMaShouRu";
    public final static String SUPPLEMENT_PRICE = "mBuchajia";
    public final static String RECHARGE_REFUND_COUNT = "chongzhidanshutui";
    public final static String RECHARGE_REFUND_BALANCE = "chongzhiyuetui";
    public final static String RECHARGE_REFUND_ACTUAL = "chongzhishishoutui";

    /**
     * 数据表查询字段
     */
    public final static String[] COLUMNS = {_ID, HANDOVER_ID, CASH_ORDER_NUM, STORE_ID, DEVICE_ID, OPERATOR, CASH_ORDER_AMOUNT, CASH_ORDER_COUPONS_AMOUNT,
            CASH_ORDER_REDUCE_AMOUNT, CASH_ORDER_RECEIVE_AMOUNT, CASH_ORDER_ACTUAL_AMOUNT, CREATE_TIME, CASH_CHARGE_ACCOUNT, BANK_CHARGE_ACCOUNT, ALI_CHARGE_ACCOUNT, WX_CHARGE_ACCOUNT, LINE_BANK_CHARGE_ACCOUNT, LINE_ALI_CHARGE_ACCOUNT, LINE_WX_CHARGE_ACCOUNT, CASH_ORDER_FREE, CASH_TOTAL_ODD_CHANGE, CASH_ODD_CHANGE, CASH_ACTUAL_ODD_CHANGE, COUPONS_AMOUNT, STORE_REDUCE_AMOUNT, REFUND_ORDER_NUM, REFUND_ORDER_AMOUNT,
            ALL_CHARGE_ACCOUNT, H_LINE_REFUND_ORDER_AMOUNT, CREDITS_MONEY, BALANCE_MONEY, IS_SYNC, MEMBER_NAME, START_TIME,RECHARGE_COUNT,RECHARGE_BALANCE,RECHARGE_ACTUAL,BALANCE_CASH_INCOME,BALANCE_SCAN_INCOME,SUPPLEMENT_PRICE,RECHARGE_REFUND_COUNT,RECHARGE_REFUND_BALANCE,RECHARGE_REFUND_ACTUAL};
    /**
     * 创建数据表
     */
    public static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME + " (" +
            _ID + " integer not null primary key autoincrement, " +
            HANDOVER_ID + " integer, " +
            CASH_ORDER_NUM + " integer, " +
            STORE_ID + " text, " +
            DEVICE_ID + " text, " +
            OPERATOR + " text, " +
            CASH_ORDER_AMOUNT + " double, " +
            CASH_ORDER_COUPONS_AMOUNT + " double, " +
            CASH_ORDER_REDUCE_AMOUNT + " double, " +
            CASH_ORDER_RECEIVE_AMOUNT + " double, " +
            CASH_ORDER_ACTUAL_AMOUNT + " double, " +
            CREATE_TIME + " integer, " +
            CASH_CHARGE_ACCOUNT + " double, " +
            BANK_CHARGE_ACCOUNT + " double, " +
            ALI_CHARGE_ACCOUNT + " double, " +
            WX_CHARGE_ACCOUNT + " double, " +
            LINE_BANK_CHARGE_ACCOUNT + " double, " +
            LINE_ALI_CHARGE_ACCOUNT + " double, " +
            LINE_WX_CHARGE_ACCOUNT + " double, " +
            CASH_ORDER_FREE + " double, " +
            CASH_TOTAL_ODD_CHANGE + " double, " +
            CASH_ODD_CHANGE + " double, " +
            CASH_ACTUAL_ODD_CHANGE + " double, " +
            COUPONS_AMOUNT + " double, " +
            STORE_REDUCE_AMOUNT + " double, " +
            REFUND_ORDER_NUM + " integer, " +
            REFUND_ORDER_AMOUNT + " double, " +
            ALL_CHARGE_ACCOUNT + " double, " +
            H_LINE_REFUND_ORDER_AMOUNT + " double, " +
            CREDITS_MONEY + " double, " +
            BALANCE_MONEY + " double, " +

            IS_SYNC + " integer, " +
            MEMBER_NAME + " text, " +
            START_TIME + " integer, " +
            RECHARGE_COUNT + " integer, " +
            RECHARGE_BALANCE + " double, " +
            RECHARGE_ACTUAL + " double, " +
            BALANCE_CASH_INCOME + " double, " +
            BALANCE_SCAN_INCOME + " double, " +
            SUPPLEMENT_PRICE + " double, " +
            RECHARGE_REFUND_COUNT + " integer, " +
            RECHARGE_REFUND_BALANCE + " double, " +
            RECHARGE_REFUND_ACTUAL + " double" +
            ")";


    /**
     * 转换为写数据表数据
     *
     * @param bean 交班对象
     */
    public static ContentValues toContentValues(HandoverBean bean) {
        // ContentValues is keyed by column name, so the order of the put calls below does not
        // matter; only the pairing of column and bean field does.
        ContentValues values = new ContentValues();
        // _ID is put explicitly, so the row id follows bean.handoverKey instead of always being
        // picked by autoincrement; inserting a bean whose key equals an existing row's _ID clashes
        // on the primary key.
        values.put(_ID, bean.handoverKey);
        values.put(HANDOVER_ID, bean.handoverId);
        values.put(CASH_ORDER_NUM, bean.cashOrderNum);
        // The store id comes from the store AccountManager2 holds at write time, not from bean.storeId.
        // A handover written after switching stores is filed under the new store. fromCursor still
        // reads this column back into bean.storeId.
        values.put(STORE_ID, AccountManager2.getInstance().getStoreIdString());
        values.put(OPERATOR, bean.operator);
        values.put(DEVICE_ID, bean.code);
        values.put(CREATE_TIME, bean.createTime);
        values.put(CASH_ORDER_AMOUNT, bean.cashOrderAmount);
        values.put(CASH_ORDER_COUPONS_AMOUNT, bean.cashOrderCouponsAmount);
        values.put(CASH_ORDER_REDUCE_AMOUNT, bean.cashOrderReduceAmount);
        values.put(CASH_ORDER_RECEIVE_AMOUNT, bean.cashOrderReceiveAmount);
        values.put(CASH_ORDER_ACTUAL_AMOUNT, bean.cashOrderActualAmount);
        values.put(CASH_CHARGE_ACCOUNT, bean.cashChargeAccount);
        values.put(BANK_CHARGE_ACCOUNT, bean.bankChargeAccount);
        values.put(ALI_CHARGE_ACCOUNT, bean.aliChargeAccount);
        values.put(WX_CHARGE_ACCOUNT, bean.wxChargeAccount);
        values.put(LINE_BANK_CHARGE_ACCOUNT, bean.lineBankChargeAccount);
        values.put(LINE_ALI_CHARGE_ACCOUNT, bean.lineAliChargeAccount);
        values.put(LINE_WX_CHARGE_ACCOUNT, bean.lineWxChargeAccount);
        values.put(CASH_ORDER_FREE, bean.cashOrderFree);
        values.put(CASH_TOTAL_ODD_CHANGE, bean.totalOddChange);
        values.put(CASH_ODD_CHANGE, bean.oddChange);
        values.put(CASH_ACTUAL_ODD_CHANGE, bean.actualOddChange);
        values.put(COUPONS_AMOUNT, bean.couponsAmount);
        values.put(STORE_REDUCE_AMOUNT, bean.storeReduceAmount);
        values.put(REFUND_ORDER_NUM, bean.refundOrderNum);
        values.put(REFUND_ORDER_AMOUNT, bean.refundOrderAmount);
        values.put(ALL_CHARGE_ACCOUNT, bean.allChargeAccount);
        values.put(H_LINE_REFUND_ORDER_AMOUNT, bean.hLineRefundOrderAmount);
        values.put(CREDITS_MONEY, bean.creditsMoney);
        values.put(BALANCE_MONEY, bean.balanceMoney);
        values.put(IS_SYNC, bean.isSync);
        values.put(MEMBER_NAME, bean.memberName);
        // START_TIME is filled from bean.orderCount here, and fromCursor reads it back into
        // orderCount, so the value round-trips into the same field.
        values.put(START_TIME, bean.orderCount);
        values.put(RECHARGE_COUNT, bean.rechargeCount);
        values.put(RECHARGE_BALANCE, bean.rechargeBalance);
        values.put(RECHARGE_ACTUAL, bean.rechargeActual);
        values.put(BALANCE_CASH_INCOME, bean.balanceCashIncome);
        values.put(BALANCE_SCAN_INCOME, bean.balanceScanIncome);
        values.put(SUPPLEMENT_PRICE, bean.supplementPrice);
        values.put(RECHARGE_REFUND_COUNT, bean.rechargeRefundCount);
        values.put(RECHARGE_REFUND_BALANCE, bean.rechargeRefundBalance);
        values.put(RECHARGE_REFUND_ACTUAL, bean.rechargeRefundActual);


        // All 43 columns named in COLUMNS receive a value, _ID included, so an update with this
        // map rewrites the whole row rather than a subset.
        return values;
    }

    /**
     * 数据检索转为交班对象
     *
     * @param cursor 数据检索对象
     */
    public static HandoverBean fromCursor(Cursor cursor) {
        // The cursor must already sit on a row; this method neither moves nor closes it, so
        // iterating and closing are left to the caller.
        HandoverBean bean = new HandoverBean();
        // Reading _ID back into handoverKey means a bean loaded here and passed to toContentValues again
        // carries the same row id as the row it came from.
        bean.handoverKey = cursor.getInt(0);
        // Indexes are positions in COLUMNS, not names: for example index 1 is HANDOVER_ID and
        // index 11 is CREATE_TIME. A query with any other projection or column order would shift
        // every read below onto the wrong column.
        bean.handoverId = cursor.getInt(1);
        bean.cashOrderNum = cursor.getInt(2);
        bean.storeId = cursor.getString(3);
        // DEVICE_ID is filled from bean.code in toContentValues and read back into the same field here.
        bean.code = cursor.getString(4);
        bean.operator = cursor.getString(5);
        // Indexes 6 to 10 are the five cash-order amounts (total, coupons, reduce, receive,
        // actual), in the order COLUMNS lists them.
        bean.cashOrderAmount = cursor.getDouble(6);
        bean.cashOrderCouponsAmount = cursor.getDouble(7);
        bean.cashOrderReduceAmount = cursor.getDouble(8);
        bean.cashOrderReceiveAmount = cursor.getDouble(9);
        bean.cashOrderActualAmount = cursor.getDouble(10);
        // Position 11 holds CREATE_TIME, which COLUMNS places after the five cash-order amounts
        // rather than next to OPERATOR, and it is read as an int.
        bean.createTime = cursor.getInt(11);
        // From here to index 30 the reads follow COLUMNS one for one: 12 to 18 are the seven
        // charge-account totals, 19 to 24 are the free, odd-change and reduction amounts, and 25
        // and 26 are the refund count and amount.
        bean.cashChargeAccount = cursor.getDouble(12);
        bean.bankChargeAccount = cursor.getDouble(13);
        bean.aliChargeAccount = cursor.getDouble(14);
        bean.wxChargeAccount = cursor.getDouble(15);
        bean.lineBankChargeAccount = cursor.getDouble(16);
        bean.lineAliChargeAccount = cursor.getDouble(17);
        bean.lineWxChargeAccount = cursor.getDouble(18);
        bean.cashOrderFree = cursor.getDouble(19);
        bean.totalOddChange = cursor.getDouble(20);
        bean.oddChange = cursor.getDouble(21);
        bean.actualOddChange = cursor.getDouble(22);
        bean.couponsAmount = cursor.getDouble(23);
        bean.storeReduceAmount = cursor.getDouble(24);
        bean.refundOrderNum = cursor.getInt(25);
        bean.refundOrderAmount = cursor.getDouble(26);
        bean.allChargeAccount = cursor.getDouble(27);
        bean.hLineRefundOrderAmount = cursor.getDouble(28);
        bean.creditsMoney = cursor.getDouble(29);
        bean.balanceMoney = cursor.getDouble(30);
        // Index 31 is IS_SYNC; the bean receives whatever integer toContentValues stored from
        // isSync.
        bean.isSync = cursor.getInt(31);
        bean.memberName = cursor.getString(32);
        bean.orderCount = cursor.getInt(33);
        // Indexes 34 to 42 are the recharge, balance-income, supplement and recharge-refund
        // columns at the end of COLUMNS. Index 42 is the last, giving 43 positions in all.
        bean.rechargeCount = cursor.getInt(34);
        bean.rechargeBalance = cursor.getDouble(35);
        bean.rechargeActual = cursor.getDouble(36);
        bean.balanceCashIncome = cursor.getDouble(37);
        bean.balanceScanIncome = cursor.getDouble(38);
        bean.supplementPrice = cursor.getDouble(39);
        bean.rechargeRefundCount = cursor.getInt(40);
        bean.rechargeRefundBalance = cursor.getDouble(41);
        bean.rechargeRefundActual = cursor.getDouble(42);

        // Every field that toContentValues writes is restored. Passing this bean back to
        // toContentValues therefore reproduces the row, except STORE_ID, which is taken again from
        // the current session.
        return bean;
    }
}
