/*
 * Maps cash register orders between OrderDetail objects and rows of a local SQLite table named
 * cashorder, and reads summed figures into AmountStats. toContentValues turns an order into
 * name-keyed values for an insert or update, createSql creates the table, and cursorToCashOrder
 * rebuilds an order from a row by column position. The names in columns, the column order in
 * createSql and the indexes read in cursorToCashOrder all follow the same sequence, so a cursor
 * projected with columns lines up with the reader. Adding or moving a column means changing its
 * constant, columns, createSql, toContentValues and cursorToCashOrder together, or every later
 * index shifts.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.AmountStats;
import app.bean.OrderDetail;

/**
 * Implementing BaseColumns supplies _ID ("_id"), which createSql makes the autoincrement primary
 * key and which sits at position 0 of columns; the class holds only static members.
 */
public final class CashOrderTable implements BaseColumns {
    /**
     * tableTitle is a label kept apart from table; table is the SQL name that createSql creates.
     */
    public static final String tableTitle = "CashOrderTable";
    public static final String table = "cashorder";
    public static final String orderId = "order_id";
    /**
     * createSql declares this column text unique, so two rows with the same order number cannot
     * both be stored, while SQLite still lets several rows hold NULL here.
     */
    public static final String orderSn = "order_sn";
    public static final String storeId = "storeid";
    public static final String buyerId = "buyer_id";
    public static final String orderActualAmount = "order_actual_amount";
    public static final String orderAmount = "order_amount";
    public static final String receiveAmount = "receive_amount";
    public static final String createTime = "create_time";
    public static final String orderState = "order_state";
    public static final String storeName = "store_name";
    public static final String memberName = "member_name";
    public static final String memberTel = "member_tel";
    public static final String storeDiscountAmount = "store_discount_amount";
    public static final String storeDiscount = "store_discount";
    public static final String memberDiscountAmount = "member_discount_amount";
    public static final String memberDiscount = "member_discount";
    public static final String creditsNum = "credits_num";
    public static final String creditsExmoney = "credits_exmoney";
    public static final String platformCreditsNum = "platform_credits_num";
    public static final String platformCreditsExmoney = "platform_credits_exmoney";
    public static final String thirdpartMomey = "thirdpart_momey";
    public static final String balance = "balance";
    public static final String platformBalance = "platform_balance";
    public static final String useCoupons = "use_coupons";
    public static final String couponsId = "coupons_id";
    public static final String couponsExchangeMoney = "coupons_exchange_money";
    public static final String couponsContent = "coupons_content";
    public static final String usePlatformCoupons = "use_platform_coupons";
    public static final String platformCouponsId = "platform_coupons_id";
    public static final String platformCouponsMoney = "platform_coupons_money";
    public static final String platformCouponsContent = "platform_coupons_content";
    public static final String storeReduceMoney = "store_reduce_money";
    public static final String cashChargeAccount = "cash_charge_account";
    public static final String bankChargeAccount = "bank_charge_account";
    public static final String aliChargeAccount = "ali_charge_account";
    public static final String wxChargeAccount = "wx_charge_account";
    public static final String freeOrder = "free_order";
    public static final String freeOrderReason = "free_order_reason";
    public static final String oddChange = "odd_change";
    public static final String orderContent = "order_content";
    public static final String refundOrder = "refund_order";
    public static final String invoiceMoney = "invoice_money";
    public static final String invoiceType = "invoice_type";
    public static final String invoiceTitle = "invoice_title";
    public static final String invoiceNumber = "invoice_number";
    public static final String invoiceEmail = "invoice_email";
    public static final String invoiceTel = "invoice_tel";
    public static final String invoiceCreateTime = "invoice_create_time";
    /**
     * createSql gives this column a default of 0, which only applies to inserts that leave the
     * column out; toContentValues always puts order.isSync, so rows built from it carry the
     * order's own value.
     */
    public static final String isSync = "is_sync";
    public static final String deviceId = "device_id";
    public static final String paySource = "pay_source";
    public static final String refundTime = "refund_time";
    /**
     * The column is spelled operationer and holds OrderDetail.operator, both on write and on read.
     */
    public static final String operationer = "operationer";
    public static final String printInfo = "print_info";
    public static final String pendNumId = "pend_num_id";
    public static final String pendName = "pend_name";
    public static final String orderMsg = "order_msg";
    public static final String cashierId = "cashier_id";
    public static final String disparityPrice = "disparity_price";
    public static final String orderDetailsContent = "order_details_content";
    /**
     * The three temp columns hold OrderDetail.extraAmount1, extraAmount2 and extraAmount3 in that
     * order, both in toContentValues and in cursorToCashOrder.
     */
    public static final String orderAmountTemp = "order_amount_temp";
    public static final String receiveAmountTemp = "receive_amount_temp";
    public static final String orderActualAmountTemp = "order_actual_amount_temp";


    /**
     * Projection of all 64 columns in table order: index 0 is _ID and index 63 is
     * orderActualAmountTemp. cursorToCashOrder reads by index, so any query feeding it must use
     * this array or select the columns in the same order.
     */
    public static final String[] columns = new String[]{_ID, orderId, orderSn, storeId, buyerId, orderActualAmount, orderAmount,
            receiveAmount, createTime, orderState, storeName, memberName, memberTel, storeDiscountAmount, storeDiscount,
            memberDiscountAmount, memberDiscount, creditsNum, creditsExmoney, platformCreditsNum, platformCreditsExmoney,
            thirdpartMomey, balance, platformBalance, useCoupons, couponsId, couponsExchangeMoney, couponsContent, usePlatformCoupons,
            platformCouponsId, platformCouponsMoney, platformCouponsContent, storeReduceMoney, cashChargeAccount,
            bankChargeAccount, aliChargeAccount, wxChargeAccount, freeOrder, freeOrderReason, oddChange, orderContent,
            refundOrder, invoiceMoney, invoiceType, invoiceTitle, invoiceNumber, invoiceEmail, invoiceTel, invoiceCreateTime,
            isSync, deviceId, paySource, refundTime, operationer, printInfo, pendNumId, pendName, orderMsg, cashierId,
            disparityPrice, orderDetailsContent, orderAmountTemp, receiveAmountTemp, orderActualAmountTemp};

    /**
     * Copies all 63 non-key columns into ContentValues and leaves _ID out, so an insert lets
     * SQLite assign the autoincrement key. A null order throws NullPointerException on the first
     * field access, since nothing checks it.
     */
    public static ContentValues toContentValues(OrderDetail order) {
        ContentValues values = new ContentValues();
        values.put(CashOrderTable.orderId, order.orderId);
        values.put(CashOrderTable.orderSn, order.orderSn);
        values.put(CashOrderTable.storeId, order.storeId);
        values.put(CashOrderTable.buyerId, order.buyerId);
        // A few field names differ from their column names: actualAmount goes to
        // order_actual_amount, thirdpartMoney to thirdpart_momey, useplatformCoupons to
        // use_platform_coupons and creditsExMoney to credits_exmoney.
        values.put(CashOrderTable.orderActualAmount, order.actualAmount);
        values.put(CashOrderTable.orderAmount, order.orderAmount);
        values.put(CashOrderTable.receiveAmount, order.receiveAmount);
        values.put(CashOrderTable.createTime, order.createTime);
        values.put(CashOrderTable.orderState, order.orderState);
        values.put(CashOrderTable.storeName, order.storeName);
        values.put(CashOrderTable.memberName, order.memberName);
        values.put(CashOrderTable.memberTel, order.memberTel);
        values.put(CashOrderTable.storeDiscountAmount, order.storeDiscountAmount);
        values.put(CashOrderTable.storeDiscount, order.storeDiscount);
        values.put(CashOrderTable.memberDiscountAmount, order.memberDiscountAmount);
        values.put(CashOrderTable.memberDiscount, order.memberDiscount);
        values.put(CashOrderTable.creditsNum, order.creditsNum);
        values.put(CashOrderTable.creditsExmoney, order.creditsExMoney);
        values.put(CashOrderTable.platformCreditsNum, order.platformCreditsNum);
        values.put(CashOrderTable.platformCreditsExmoney, order.platformCreditsExMoney);
        values.put(CashOrderTable.thirdpartMomey, order.thirdpartMoney);
        values.put(CashOrderTable.balance, order.balance);
        values.put(CashOrderTable.platformBalance, order.platformBalance);
        values.put(CashOrderTable.useCoupons, order.useCoupons);
        values.put(CashOrderTable.couponsId, order.couponsId);
        values.put(CashOrderTable.couponsExchangeMoney, order.couponsExchangeMoney);
        values.put(CashOrderTable.couponsContent, order.couponsContent);
        values.put(CashOrderTable.usePlatformCoupons, order.useplatformCoupons);
        values.put(CashOrderTable.platformCouponsId, order.platformCouponsId);
        values.put(CashOrderTable.platformCouponsMoney, order.platformCouponsMoney);
        values.put(CashOrderTable.platformCouponsContent, order.platformCouponsContent);
        values.put(CashOrderTable.storeReduceMoney, order.storeReduceMoney);
        values.put(CashOrderTable.cashChargeAccount, order.cashChargeAccount);
        values.put(CashOrderTable.bankChargeAccount, order.bankChargeAccount);
        values.put(CashOrderTable.aliChargeAccount, order.aliChargeAccount);
        values.put(CashOrderTable.wxChargeAccount, order.wxChargeAccount);
        values.put(CashOrderTable.freeOrder, order.freeOrder);
        values.put(CashOrderTable.freeOrderReason, order.freeOrderReason);
        values.put(CashOrderTable.oddChange, order.oddChange);
        values.put(CashOrderTable.orderContent, order.orderContent);
        values.put(CashOrderTable.refundOrder, order.refundOrder);
        values.put(CashOrderTable.invoiceMoney, order.invoiceMoney);
        values.put(CashOrderTable.invoiceType, order.invoiceType);
        values.put(CashOrderTable.invoiceTitle, order.invoiceTitle);
        values.put(CashOrderTable.invoiceNumber, order.invoiceNumber);
        values.put(CashOrderTable.invoiceEmail, order.invoiceEmail);
        values.put(CashOrderTable.invoiceTel, order.invoiceTel);
        values.put(CashOrderTable.invoiceCreateTime, order.invoiceCreateTime);
        // deviceId is put before isSync here while the schema lists is_sync first; ContentValues
        // is keyed by column name, so the order of puts has no effect on the stored row.
        values.put(CashOrderTable.deviceId, order.deviceId);
        values.put(CashOrderTable.isSync, order.isSync);
        values.put(CashOrderTable.refundTime, order.refundTime);
        values.put(CashOrderTable.paySource, order.paySource);
        values.put(CashOrderTable.operationer, order.operator);
        values.put(CashOrderTable.printInfo, order.printInfo);
        values.put(CashOrderTable.pendNumId, order.pendNumId);
        values.put(CashOrderTable.pendName, order.pendName);
        values.put(CashOrderTable.orderMsg, order.orderMsg);
        values.put(CashOrderTable.cashierId, order.cashierId);
        values.put(CashOrderTable.disparityPrice, order.disparityPrice);
        values.put(CashOrderTable.orderDetailsContent,order.orderDetailsContent);
        values.put(CashOrderTable.orderAmountTemp,order.extraAmount1);
        values.put(CashOrderTable.receiveAmountTemp,order.extraAmount2);
        values.put(CashOrderTable.orderActualAmountTemp,order.extraAmount3);
        return values;
    }

    /**
     * Creates the table only when it is missing, so running it against an existing database leaves
     * that table and its columns untouched even if this string changes. The type names map to
     * SQLite affinities: double gives REAL, so all money columns are stored as floating point,
     * integer gives INTEGER and text gives TEXT.
     */
    public static final String createSql = "create table if not exists " +
            table + " (" + CashOrderTable._ID + " integer not null primary key autoincrement, " +
            CashOrderTable.orderId + " integer, " +
            CashOrderTable.orderSn + " text unique, " +
            CashOrderTable.storeId + " text, " +
            CashOrderTable.buyerId + " text, " +
            CashOrderTable.orderActualAmount + " double, " +
            CashOrderTable.orderAmount + " double, " +
            CashOrderTable.receiveAmount + " double, " +
            CashOrderTable.createTime + " integer, " +
            CashOrderTable.orderState + " integer, " +
            CashOrderTable.storeName + " text, " +
            CashOrderTable.memberName + " text, " +
            CashOrderTable.memberTel + " text, " +
            CashOrderTable.storeDiscountAmount + " double, " +
            CashOrderTable.storeDiscount + " double, " +
            CashOrderTable.memberDiscountAmount + " double, " +
            CashOrderTable.memberDiscount + " double, " +
            CashOrderTable.creditsNum + " text ," +
            CashOrderTable.creditsExmoney + " double, " +
            CashOrderTable.platformCreditsNum + " double, " +
            CashOrderTable.platformCreditsExmoney + " double, " +
            CashOrderTable.thirdpartMomey + " double, " +
            CashOrderTable.balance + " double, " +
            CashOrderTable.platformBalance + " double, " +
            CashOrderTable.useCoupons + " integer, " +
            CashOrderTable.couponsId + " integer, " +
            CashOrderTable.couponsExchangeMoney + " double, " +
            CashOrderTable.couponsContent + " text, " +
            CashOrderTable.usePlatformCoupons + " integer, " +
            CashOrderTable.platformCouponsId + " integer, " +
            CashOrderTable.platformCouponsMoney + " double, " +
            CashOrderTable.platformCouponsContent + " text, " +
            CashOrderTable.storeReduceMoney + " double, " +
            CashOrderTable.cashChargeAccount + " double," +
            CashOrderTable.bankChargeAccount + " double, " +
            CashOrderTable.aliChargeAccount + " double, " +
            CashOrderTable.wxChargeAccount + " double, " +
            CashOrderTable.freeOrder + " integer, " +
            CashOrderTable.freeOrderReason + " text, " +
            CashOrderTable.oddChange + " integer, " +
            CashOrderTable.orderContent + " text, " +
            CashOrderTable.refundOrder + " integer, " +
            CashOrderTable.invoiceMoney + " double, " +
            CashOrderTable.invoiceType + " integer, " +
            CashOrderTable.invoiceTitle + " text, " +
            CashOrderTable.invoiceNumber + " text, " +
            CashOrderTable.invoiceEmail + " text, " +
            CashOrderTable.invoiceTel + " text, " +
            CashOrderTable.invoiceCreateTime + " integer," +
            CashOrderTable.isSync + " integer default 0," +
            CashOrderTable.deviceId + " text," +
            CashOrderTable.paySource + " integer," +
            CashOrderTable.refundTime + " integer," +
            CashOrderTable.operationer + " text, " +
            CashOrderTable.printInfo + " text, " +
            CashOrderTable.pendNumId + " integer, " +
            CashOrderTable.pendName + " text, " +
            CashOrderTable.orderMsg + " text, " +
            CashOrderTable.cashierId + " text, " +
            CashOrderTable.disparityPrice + " double, " +
            CashOrderTable.orderDetailsContent + " text, " +
            CashOrderTable.orderAmountTemp + " double, " +
            CashOrderTable.receiveAmountTemp + " double, " +
            CashOrderTable.orderActualAmountTemp + " double )";

    /**
     * Reads one aggregate row by position. Column 0 is the quantity as an int, and columns 1 to 4
     * are costPrice, salePrice, wholesalePrice and memberPrice in that order. The query feeding it must
     * select them in exactly that order, and the cursor must already sit on a row.
     */
    public static AmountStats cursorToCashOrderSummary(Cursor cursor) {
        AmountStats summary = new AmountStats();
        // With a SQLite cursor a NULL value in any of these columns reads back as 0, so an
        // aggregate over no rows yields a summary of zeros rather than an exception.
        summary.quantity = cursor.getInt(0);
        summary.costPrice = cursor.getDouble(1);
        summary.salePrice = cursor.getDouble(2);
        summary.wholesalePrice = cursor.getDouble(3);
        summary.memberPrice = cursor.getDouble(4);
        return summary;
    }

    /**
     * Rebuilds an OrderDetail from the current row, reading positions 1 to 63 in columns order and
     * skipping position 0, the _ID, which this method does not copy. The cursor must already sit
     * on a row, for example after moveToFirst or moveToNext returned true; it is neither moved nor
     * closed here, so the caller owns iteration and closing. With a SQLite cursor a NULL number
     * reads as 0 and a NULL text as null.
     */
    public static OrderDetail cursorToCashOrder(Cursor cursor) {
        OrderDetail order = new OrderDetail();

        // Each index is the column's place in columns: orderSn is columns[2], so it is read with
        // getString(2). Inserting a new column after orderSn would shift every later index here by
        // one.
        order.orderId = cursor.getInt(1);
        order.orderSn = cursor.getString(2);
        order.storeId = cursor.getString(3);//店铺id
        order.buyerId = cursor.getString(4);//会员id
        order.actualAmount = cursor.getDouble(5);
        order.orderAmount = cursor.getDouble(6);//订单总额
        order.receiveAmount = cursor.getDouble(7);//实收金额
        order.createTime = cursor.getInt(8);
        order.orderState = cursor.getInt(9);
        order.storeName = cursor.getString(10);
        order.memberName = cursor.getString(11);
        order.memberTel = cursor.getString(12);
        order.storeDiscountAmount = cursor.getDouble(13);
        order.storeDiscount = cursor.getDouble(14);
        order.memberDiscountAmount = cursor.getDouble(15);
        order.memberDiscount = cursor.getDouble(16);
        order.creditsNum = cursor.getInt(17);
        order.creditsExMoney = cursor.getDouble(18);
        order.platformCreditsNum = cursor.getInt(19);
        order.platformCreditsExMoney = cursor.getDouble(20);
        order.thirdpartMoney = cursor.getDouble(21);
        order.balance = cursor.getDouble(22);
        order.platformBalance = cursor.getDouble(23);
        order.useCoupons = cursor.getInt(24);
        order.couponsId = cursor.getInt(25);
        order.couponsExchangeMoney = cursor.getDouble(26);
        order.couponsContent = cursor.getString(27);
        order.useplatformCoupons = cursor.getInt(28);
        order.platformCouponsId = cursor.getInt(29);
        order.platformCouponsMoney = cursor.getDouble(30);
        order.platformCouponsContent = cursor.getString(31);
        order.storeReduceMoney = cursor.getDouble(32);
        order.cashChargeAccount = cursor.getDouble(33);
        order.bankChargeAccount = cursor.getDouble(34);
        order.aliChargeAccount = cursor.getDouble(35);
        order.wxChargeAccount = cursor.getDouble(36);
        order.freeOrder = cursor.getInt(37);
        order.freeOrderReason = cursor.getString(38);
        order.oddChange = cursor.getDouble(39);
        order.orderContent = cursor.getString(40);
        // Parsing runs right after orderContent is read and before refundOrder and the later
        // fields are assigned; if parseOrderContent sets any of those later fields, the cursor
        // values read below replace what it set.
        order.parseOrderContent(  order.orderContent);
        order.refundOrder = cursor.getInt(41);
        order.invoiceMoney = cursor.getDouble(42);
        order.invoiceType = cursor.getInt(43);
        order.invoiceTitle = cursor.getString(44);
        order.invoiceNumber = cursor.getString(45);
        order.invoiceEmail = cursor.getString(46);
        order.invoiceTel = cursor.getString(47);
        order.invoiceCreateTime = cursor.getInt(48);
        order.isSync = cursor.getInt(49);
        order.deviceId = cursor.getString(50);
        order.paySource = cursor.getInt(51);
        order.refundTime = cursor.getInt(52);
        order.operator = cursor.getString(53);
        order.printInfo = cursor.getString(54);
        order.pendNumId = cursor.getInt(55);
        order.pendName = cursor.getString(56);
        order.orderMsg = cursor.getString(57);
        order.cashierId = cursor.getString(58);
        order.disparityPrice = cursor.getDouble(59);
        // orderDetailsContent is read as raw text and, unlike orderContent, is not parsed here.
        order.orderDetailsContent = cursor.getString(60);
        order.extraAmount1 = cursor.getDouble(61);
        order.extraAmount2 = cursor.getDouble(62);
        order.extraAmount3 = cursor.getDouble(63);

        return order;
    }
}
