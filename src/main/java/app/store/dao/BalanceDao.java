/*
 * Reads and writes rows of the balance table in a store's SQLite database, opened through
 * getReadableDb or getWritableDb with a store id. The list and sum queries share one pattern. Each
 * picks a base SQL text by its tid set and keyword type, then appends time, device, pay or return
 * type and sort clauses. It runs that text with a positional argument list whose order must match
 * the ? placeholders. List queries map each cursor row through BalanceContract.fromCursor, and sum
 * queries read the aggregate row through BalanceContract.readSummary. Failures inside each
 * method's try block are logged through FileLogger and swallowed, so callers get an empty, partial
 * or default result instead of an exception.
 */
package app.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.bean.AmountStats;
import app.bean.BalanceBean;
import app.store.constant.PayScreen;
import app.store.db.BalanceContract;
import app.session.AccountManager2;
import app.util.FileLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no per-call state apart from the lazily created shared instance; every method takes the
 * store whose database it should open.
 */
public class BalanceDao extends BaseDao {
    private static final String TAG = "BalanceDao";
    /**
     * Shared instance, set on the first getInstance call; the constructor is public, so new still
     * creates separate instances.
     */
    private static BalanceDao instance;

    public BalanceDao() {
        super("balance");
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static BalanceDao getInstance() {
        if (instance == null) {
            instance = new BalanceDao();
        }
        return instance;
    }

    /**
     * Returns one page of tid 6 or 19 rows, each joined with its member row, filtered by keyword,
     * time range, device and pay screen, and ordered by sort_type.
     */
    public List<BalanceBean> queryBalances(String storeId, int mid, int page, int pageSize, String keyword, int start_time, int end_time, int screen_type, String device_id, int type, int select_type, int page_type, int sort_type) {
        List<BalanceBean> balances = new ArrayList<>();
        try {
            // The SQL has no sid condition, so which store's rows are read depends only on the
            // database returned for storeId.
            SQLiteDatabase db = getReadableDb(storeId);
            // page counts from 1. For example, page 3 with pageSize 20 gives "40,20", which SQLite
            // reads as skip 40 rows and take 20, so rows 41 to 60 of the sorted result.
            String limit = String.format("%s,%s", (page - 1) * pageSize, pageSize);
            // Bound values in placeholder order: keyword patterns first, then device_id, matching
            // the order in which the ? marks are written into the SQL below.
            List<String> args = new ArrayList<>();
            // Base query, kept when keyword is empty or type is none of 0, 2, 3 or 4. The left
            // join keeps balance rows that have no member, with their member columns null.
            String sql = "select balance.*, member.* from balance left join member on balance.mid = member.member_id where (balance.tid = 6 or balance.tid = 19)";
            if (!TextUtils.isEmpty(keyword)) {
                // The keyword is wrapped in % on both sides, so a keyword of 12 matches 8123 as
                // well as 12.
                String like = "%" + keyword + "%";
                // Each keyword branch replaces the whole SQL text instead of appending to it. This
                // works only because nothing has been appended yet, so moving these branches below
                // the filters that follow would drop those filters.
                if (type == 0) {
                    sql = "select balance.*, member.* from balance left join member on balance.mid = member.member_id where (balance.tid = 6 or balance.tid = 19) and balance.recharge_order_sn  like  ? ";
                    args.add(like);
                } else if (type == 2) {
                    // Name and phone are searched with one pattern, so it is added twice to fill
                    // both ? marks. Rows without a member never match here, because LIKE on a null
                    // column is not true.
                    sql = "select balance.*, member.* from balance left join member on balance.mid = member.member_id where (balance.tid = 6 or balance.tid = 19) and (member.member_name  like  ? or member.member_tel like ?) ";
                    args.add(like);
                    args.add(like);
                } else if (type == 3) {
                    sql = "select balance.*, member.* from balance left join member on balance.mid = member.member_id where (balance.tid = 6 or balance.tid = 19) and (member.member_nickname  like ? or member.member_truename like ?) ";
                    args.add(like);
                    args.add(like);
                } else if (type == 4) {
                    sql = "select balance.*, member.* from balance left join member on balance.mid = member.member_id where (balance.tid = 6 or balance.tid = 19) and balance.seller_name  like  ? ";
                    args.add(like);
                }
            }
            // Zero means no lower bound. The comparison is strict, so with start_time 1000 a row
            // created at exactly 1000 is left out. The int is written into the SQL text and does
            // not take a slot in args.
            if (start_time != 0) {
                sql += " and balance.create_time > " + start_time;
            }
            // Zero means no upper bound; like the lower bound, a row created exactly at end_time
            // is excluded.
            if (end_time != 0) {
                sql += " and balance.create_time < " + end_time;
            }
            // A null or empty device_id adds no filter; otherwise its value is appended to args
            // after any keyword patterns.
            if (!TextUtils.isEmpty(device_id)) {
                sql += " and balance.device_id =  ?";
                args.add(device_id);
            }
            // screen_type 0 keeps all pay types. CASH maps to pay_type 0 and WECHAT to 4, and
            // every other nonzero value maps to pay_type 5.
            if (screen_type != 0) {
                if (screen_type == PayScreen.CASH) {
                    sql += " and balance.pay_type = 0 ";
                } else if (screen_type == PayScreen.WECHAT) {
                    sql += " and balance.pay_type = 4 ";
                } else {
                    sql += " and balance.pay_type = 5 ";
                }
            }
            // sort_type 0 to 7 choose a column and direction in pairs, with even values
            // descending. Any other value adds no order by, leaving the row order to SQLite.
            if (sort_type == 0){
                sql += " order by balance.create_time desc ";
            }else if (sort_type == 1){
                sql += " order by balance.create_time asc ";
            }else if (sort_type == 2){
                sql += " order by balance.recharge_order_sn desc ";
            }else if (sort_type == 3){
                sql += " order by balance.recharge_order_sn asc ";
            }else if (sort_type == 4){
                sql += " order by balance.money desc ";
            }else if (sort_type == 5){
                sql += " order by balance.money asc ";
            }else if (sort_type == 6){
                sql += " order by balance.pay_money desc ";
            }else if (sort_type == 7){
                sql += " order by balance.pay_money asc ";
            }
            // page_type 1 returns every row without paging
            Cursor cr ;
            // The limit is appended after the order by, so the offset counts rows of the already
            // sorted result.
            if (page_type != 1 ){
                cr = db.rawQuery(sql + " limit " + limit, args.toArray(new String[0]));
            }else {
                cr = db.rawQuery(sql , args.toArray(new String[0]));
            }
            // Each row becomes a new bean. If fromCursor throws partway through, the catch below
            // leaves the beans read so far in the returned list.
            if (cr != null) {
                while (cr.moveToNext()) {
                    balances.add(BalanceContract.fromCursor(cr));
                }
                cr.close();
            }
        } catch (Exception e) {
            // The error is logged and swallowed, so a caller cannot tell a failed query from one
            // that matched nothing.
            FileLogger.errorAndWriteFile("SQLBUG--->", "getBalanceBeansData " + e.getMessage());
        }

        return balances;
    }

    /**
     * Same flow as queryBalances, but over tid 20 rows. Keyword type 0 and sort types 2 and 3 use
     * refund_sn, and the screen filter is applied to return_type.
     */
    public List<BalanceBean> queryRefunds(String storeId, int mid, int page, int pageSize, String keyword, int start_time, int end_time, int screen_type, String device_id, int type, int select_type, int page_type, int sort_type) {
        List<BalanceBean> balances = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDb(storeId);
            String limit = String.format("%s,%s", (page - 1) * pageSize, pageSize);
            List<String> args = new ArrayList<>();
            // Base query for tid 20 only, used when keyword is empty or type is none of 0, 2, 3 or
            // 4.
            String sql = "select balance.*, member.* from balance left join member on balance.mid = member.member_id where balance.tid = 20";
            if (!TextUtils.isEmpty(keyword)) {
                String like = "%" + keyword + "%";
                if (type == 0) {
                    sql = "select balance.*, member.* from balance left join member on balance.mid = member.member_id where balance.tid = 20 and balance.refund_sn  like  ? ";
                    args.add(like);
                } else if (type == 2) {
                    sql = "select balance.*, member.* from balance left join member on balance.mid = member.member_id where balance.tid = 20 and (member.member_name  like  ? or member.member_tel like ?) ";
                    args.add(like);
                    args.add(like);
                } else if (type == 3) {
                    sql = "select balance.*, member.* from balance left join member on balance.mid = member.member_id where balance.tid = 20 and (member.member_nickname  like ? or member.member_truename like ?) ";
                    args.add(like);
                    args.add(like);
                } else if (type == 4) {
                    sql = "select balance.*, member.* from balance left join member on balance.mid = member.member_id where balance.tid = 20 and balance.seller_name  like  ? ";
                    args.add(like);
                }
            }
            if (start_time != 0) {
                sql += " and balance.create_time > " + start_time;
            }
            if (end_time != 0) {
                sql += " and balance.create_time < " + end_time;
            }
            if (!TextUtils.isEmpty(device_id)) {
                sql += " and balance.device_id =  ?";
                args.add(device_id);
            }
            // CASH, WECHAT, BANK_CARD and ALIPAY map to return_type 1, 5, 3 and 4. Unlike
            // queryBalances, any other nonzero screen_type adds no filter at all.
            if (screen_type != 0) {
                if (screen_type == PayScreen.CASH) {
                    sql += " and balance.return_type = 1 ";
                } else if (screen_type == PayScreen.WECHAT) {
                    sql += " and balance.return_type = 5 ";
                } else if (screen_type == PayScreen.BANK_CARD) {
                    sql += " and balance.return_type = 3 ";
                } else if (screen_type == PayScreen.ALIPAY) {
                    sql += " and balance.return_type = 4 ";
                }
            }
            if (sort_type == 0){
                sql += " order by balance.create_time desc ";
            }else if (sort_type == 1){
                sql += " order by balance.create_time asc ";
            }else if (sort_type == 2){
                sql += " order by balance.refund_sn desc ";
            }else if (sort_type == 3){
                sql += " order by balance.refund_sn asc ";
            }else if (sort_type == 4){
                sql += " order by balance.money desc ";
            }else if (sort_type == 5){
                sql += " order by balance.money asc ";
            }else if (sort_type == 6){
                sql += " order by balance.pay_money desc ";
            }else if (sort_type == 7){
                sql += " order by balance.pay_money asc ";
            }
            // page_type 1 returns every row without paging
            Cursor cr;
            // As in queryBalances, page_type 1 runs the same SQL without the limit and returns
            // every matching row.
            if (page_type != 1 ){
                cr = db.rawQuery(sql + " limit " + limit, args.toArray(new String[0]));
            }else {
                cr = db.rawQuery(sql , args.toArray(new String[0]));
            }
            if (cr != null) {
                while (cr.moveToNext()) {
                    balances.add(BalanceContract.fromCursor(cr));
                }
                cr.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getBalanceBeansData " + e.getMessage());
        }
        return balances;
    }

    /**
     * Returns every row whose sid equals storeId, newest first, without the member join; only the
     * columns named in BalanceContract.columns are read.
     */
    public List<BalanceBean> getBalancesBySid(String storeId) {
        List<BalanceBean> balances = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDb(storeId);
            String where = "sid=?";
            String[] args = {storeId};
            String orderBy = "create_time desc";
            Cursor cr = db.query("balance", BalanceContract.columns, where, args, null, null, orderBy);
            if (cr != null) {
                while (cr.moveToNext()) {
                    balances.add(BalanceContract.fromCursor(cr));
                }
                cr.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getBalance " + e.getMessage());
        }
        return balances;
    }

    /**
     * Reads from the store currently held in AccountManager2 rather than a passed storeId. Returns a
     * new empty bean, never null, when no row matches or on error. With several matches the loop
     * keeps the last row, which under create_time desc is the oldest.
     */
    public BalanceBean getRefundBySn(String sn) {
        BalanceBean balance = new BalanceBean();
        try {
            SQLiteDatabase db = getReadableDb(AccountManager2.getInstance().getStoreIdString());
            // Matches only tid 20 rows, so other rows carrying the same refund_sn value are not
            // returned.
            String where = "refund_sn=? and tid = 20";
            String[] args = {sn};
            String orderBy = "create_time desc";
            Cursor cr = db.query("balance", BalanceContract.columns, where, args, null, null, orderBy);
            if (cr != null) {
                while (cr.moveToNext()) {
                    balance = BalanceContract.fromCursor(cr);
                }
                cr.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getBalance " + e.getMessage());
        }
        return balance;
    }

    /**
     * Writes the list in one transaction using replace: a row that conflicts with a unique
     * constraint is removed and the new one is inserted. The beans passed in are changed in place
     * when payMoney is clamped. A null list throws before the try, and an empty list returns
     * without opening the database.
     */
    public void insertBalances(String storeId, List<BalanceBean> balances) {
        if (balances.size() == 0) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = getWritableDb(storeId);
            db.beginTransaction();
            for (BalanceBean balance : balances) {
                // only refunds (tid 20) may keep a negative pay money
                if (balance.typeId != 20) {
                    // Example: a tid 6 bean with payMoney -5 is stored as 0, while a tid 20 bean
                    // keeps -5.
                    if (balance.payMoney < 0) {
                        balance.payMoney = 0;
                    }
                }
                // replaceOrThrow throws on failure instead of returning -1. One bad row therefore
                // ends the loop and jumps to the catch, and no row of the batch is kept.
                db.replaceOrThrow("balance", null, BalanceContract.toContentValues(balance));
            }
            // Marks the transaction for commit only after every row has been written; without this
            // call, endTransaction rolls back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "insertBalance " + e.getMessage());
        } finally {
            // db stays null when getWritableDb throws, and then there is no transaction to end.
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Same flow as queryBalances, but over tid 6, 19 and 20 together. Refund rows here are
     * searched, filtered and sorted by recharge_order_sn and pay_type like the other rows, not by
     * the refund_sn and return_type columns that queryRefunds uses.
     */
    public List<BalanceBean> queryAllBalances(String storeId, int mid, int page, int pageSize, String keyword, int start_time, int end_time, int screen_type, String device_id, int type, int select_type, int page_type, int sort_type) {
        List<BalanceBean> balances = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDb(storeId);
            String limit = String.format("%s,%s", (page - 1) * pageSize, pageSize);
            List<String> args = new ArrayList<>();
            String sql = "select balance.*, member.* from balance left join member on balance.mid = member.member_id where (balance.tid = 6 or balance.tid = 19 or balance.tid = 20)";
            if (!TextUtils.isEmpty(keyword)) {
                String like = "%" + keyword + "%";
                if (type == 0) {
                    sql = "select balance.*, member.* from balance left join member on balance.mid = member.member_id where (balance.tid = 6 or balance.tid = 19 or balance.tid = 20) and balance.recharge_order_sn  like  ? ";
                    args.add(like);
                } else if (type == 2) {
                    sql = "select balance.*, member.* from balance left join member on balance.mid = member.member_id where (balance.tid = 6 or balance.tid = 19 or balance.tid = 20) and (member.member_name  like  ? or member.member_tel like ?) ";
                    args.add(like);
                    args.add(like);
                } else if (type == 3) {
                    sql = "select balance.*, member.* from balance left join member on balance.mid = member.member_id where (balance.tid = 6 or balance.tid = 19 or balance.tid = 20) and (member.member_nickname  like ? or member.member_truename like ?) ";
                    args.add(like);
                    args.add(like);
                } else if (type == 4) {
                    sql = "select balance.*, member.* from balance left join member on balance.mid = member.member_id where (balance.tid = 6 or balance.tid = 19 or balance.tid = 20) and balance.seller_name  like  ? ";
                    args.add(like);
                }
            }
            if (start_time != 0) {
                sql += " and balance.create_time > " + start_time;
            }
            if (end_time != 0) {
                sql += " and balance.create_time < " + end_time;
            }
            if (!TextUtils.isEmpty(device_id)) {
                sql += " and balance.device_id =  ?";
                args.add(device_id);
            }
            // Same pay_type mapping as queryBalances: CASH 0, WECHAT 4 and any other nonzero value
            // 5.
            if (screen_type != 0) {
                if (screen_type == PayScreen.CASH) {
                    sql += " and balance.pay_type = 0 ";
                } else if (screen_type == PayScreen.WECHAT) {
                    sql += " and balance.pay_type = 4 ";
                } else {
                    sql += " and balance.pay_type = 5 ";
                }
            }
            if (sort_type == 0){
                sql += " order by balance.create_time desc ";
            }else if (sort_type == 1){
                sql += " order by balance.create_time asc ";
            }else if (sort_type == 2){
                sql += " order by balance.recharge_order_sn desc ";
            }else if (sort_type == 3){
                sql += " order by balance.recharge_order_sn asc ";
            }else if (sort_type == 4){
                sql += " order by balance.money desc ";
            }else if (sort_type == 5){
                sql += " order by balance.money asc ";
            }else if (sort_type == 6){
                sql += " order by balance.pay_money desc ";
            }else if (sort_type == 7){
                sql += " order by balance.pay_money asc ";
            }
            // page_type 1 returns every row without paging
            Cursor cr;
            if (page_type != 1 ){
                cr = db.rawQuery(sql + " limit " + limit, args.toArray(new String[0]));
            }else {
                cr = db.rawQuery(sql, args.toArray(new String[0]));
            }
            if (cr != null) {
                while (cr.moveToNext()) {
                    balances.add(BalanceContract.fromCursor(cr));
                }
                cr.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getBalanceBeansData " + e.getMessage());
        }

        return balances;
    }

    /**
     * Counts rows and totals money and pay_money under the same keyword, time, device and pay
     * screen filters as queryBalances. The aggregate covers every matching row, whatever page,
     * pageSize or page_type hold.
     */
    public AmountStats sumBalances(String storeId, int mid, int page, int pageSize, String keyword, int start_time, int end_time, int screen_type, String device_id, int type, int select_type, int page_type) {
        AmountStats sums = new AmountStats();
        try {
            SQLiteDatabase db = getReadableDb(storeId);
            String limit = String.format("%s,%s", (page - 1) * pageSize, pageSize);
            List<String> args = new ArrayList<>();
            // readSummary finds the values under these aliases: t_order_num for the count,
            // t_order_amount for money and t_order_ysamount for pay_money.
            String sql = "select count(*) as t_order_num, sum(money) as t_order_amount , sum(pay_money) as t_order_ysamount from balance left join member on balance.mid = member.member_id where (balance.tid = 6 or balance.tid = 19)";
            if (!TextUtils.isEmpty(keyword)) {
                String like = "%" + keyword + "%";
                if (type == 0) {
                    sql = "select count(*) as t_order_num, sum(money) as t_order_amount , sum(pay_money) as t_order_ysamount from balance left join member on balance.mid = member.member_id where (balance.tid = 6 or balance.tid = 19) and balance.recharge_order_sn  like  ? ";
                    args.add(like);
                } else if (type == 2) {
                    sql = "select count(*) as t_order_num, sum(money) as t_order_amount , sum(pay_money) as t_order_ysamount from balance left join member on balance.mid = member.member_id where (balance.tid = 6 or balance.tid = 19) and (member.member_name  like  ? or member.member_tel like ?) ";
                    args.add(like);
                    args.add(like);
                } else if (type == 3) {
                    sql = "select count(*) as t_order_num, sum(money) as t_order_amount , sum(pay_money) as t_order_ysamount from balance left join member on balance.mid = member.member_id where (balance.tid = 6 or balance.tid = 19) and (member.member_nickname  like ? or member.member_truename like ?) ";
                    args.add(like);
                    args.add(like);
                } else if (type == 4) {
                    sql = "select count(*) as t_order_num, sum(money) as t_order_amount , sum(pay_money) as t_order_ysamount from balance left join member on balance.mid = member.member_id where (balance.tid = 6 or balance.tid = 19) and balance.seller_name  like  ? ";
                    args.add(like);
                }
            }
            if (start_time != 0) {
                sql += " and balance.create_time > " + start_time;
            }
            if (end_time != 0) {
                sql += " and  balance.create_time < " + end_time;
            }
            if (!TextUtils.isEmpty(device_id)) {
                sql += " and balance.device_id =  ?";
                args.add(device_id);
            }
            if (screen_type != 0) {
                if (screen_type == PayScreen.CASH) {
                    sql += " and balance.pay_type = 0 ";
                } else if (screen_type == PayScreen.WECHAT) {
                    sql += " and balance.pay_type = 4 ";
                } else {
                    sql += " and balance.pay_type = 5 ";
                }
            }
            // The SQL is run without a limit or order by, so the totals cover all pages.
            Cursor cr = db.rawQuery(sql, args.toArray(new String[0]));
            if (cr != null) {
                // An aggregate without group by returns one row, so this loop runs once. Over zero
                // matching rows, count gives 0 while the sums come back as NULL.
                while (cr.moveToNext()) {
                    sums = BalanceContract.readSummary(cr);
                }
                cr.close();
            }
        } catch (Exception e) {
            // After an error, sums is still the fresh AmountStats created at the start unless
            // readSummary had already run.
            FileLogger.errorAndWriteFile("SQLBUG--->", "getBalanceListSumData " + e.getMessage());
        }
        return sums;
    }

    /**
     * Aggregates tid 20 rows under the filters queryRefunds uses: refund_sn for keyword type 0 and
     * return_type for the screen. Screen values outside the four listed add no filter.
     */
    public AmountStats sumRefunds(String storeId, int mid, int page, int pageSize, String keyword, int start_time, int end_time, int screen_type, String device_id, int type, int select_type, int page_type) {
        AmountStats sums = new AmountStats();
        try {
            SQLiteDatabase db = getReadableDb(storeId);
            String limit = String.format("%s,%s", (page - 1) * pageSize, pageSize);
            List<String> args = new ArrayList<>();
            String sql = "select count(*) as t_order_num, sum(money) as t_order_amount , sum(pay_money) as t_order_ysamount from balance left join member on balance.mid = member.member_id where balance.tid = 20";
            if (!TextUtils.isEmpty(keyword)) {
                String like = "%" + keyword + "%";
                if (type == 0) {
                    sql = "select count(*) as t_order_num, sum(money) as t_order_amount , sum(pay_money) as t_order_ysamount from balance left join member on balance.mid = member.member_id where balance.tid = 20 and balance.refund_sn  like  ? ";
                    args.add(like);
                } else if (type == 2) {
                    sql = "select count(*) as t_order_num, sum(money) as t_order_amount , sum(pay_money) as t_order_ysamount from balance left join member on balance.mid = member.member_id where balance.tid = 20 and (member.member_name  like  ? or member.member_tel like ?) ";
                    args.add(like);
                    args.add(like);
                } else if (type == 3) {
                    sql = "select count(*) as t_order_num, sum(money) as t_order_amount , sum(pay_money) as t_order_ysamount from balance left join member on balance.mid = member.member_id where balance.tid = 20 and (member.member_nickname  like ? or member.member_truename like ?) ";
                    args.add(like);
                    args.add(like);
                } else if (type == 4) {
                    sql = "select count(*) as t_order_num, sum(money) as t_order_amount , sum(pay_money) as t_order_ysamount from balance left join member on balance.mid = member.member_id where balance.tid = 20 and balance.seller_name  like  ? ";
                    args.add(like);
                }
            }

            if (start_time != 0) {
                sql += " and balance.create_time > " + start_time;
            }
            if (end_time != 0) {
                sql += " and  balance.create_time < " + end_time;
            }
            if (!TextUtils.isEmpty(device_id)) {
                sql += " and balance.device_id =  ?";
                args.add(device_id);
            }
            // CASH, WECHAT, BANK_CARD and ALIPAY map to return_type 1, 5, 3 and 4, the same as in
            // queryRefunds.
            if (screen_type != 0) {
                if (screen_type == PayScreen.CASH) {
                    sql += " and balance.return_type = 1 ";
                } else if (screen_type == PayScreen.WECHAT) {
                    sql += " and balance.return_type = 5 ";
                } else if (screen_type == PayScreen.BANK_CARD) {
                    sql += " and balance.return_type = 3 ";
                } else if (screen_type == PayScreen.ALIPAY) {
                    sql += " and balance.return_type = 4 ";
                }
            }
            Cursor cr = db.rawQuery(sql, args.toArray(new String[0]));
            if (cr != null) {
                while (cr.moveToNext()) {
                    sums = BalanceContract.readSummary(cr);
                }
                cr.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getBalanceListSumData " + e.getMessage());
        }
        return sums;
    }

    /**
     * Aggregates tid 6, 19 and 20 rows under the filters queryAllBalances uses. money and
     * pay_money of refund rows are added into the same totals, with whatever sign they were stored
     * under.
     */
    public AmountStats sumAllBalances(String storeId, int mid, int page, int pageSize, String keyword, int start_time, int end_time, int screen_type, String device_id, int type, int select_type, int page_type) {
        AmountStats sums = new AmountStats();
        try {
            SQLiteDatabase db = getReadableDb(storeId);
            String limit = String.format("%s,%s", (page - 1) * pageSize, pageSize);
            List<String> args = new ArrayList<>();
            String sql = "select count(*) as t_order_num, sum(money) as t_order_amount , sum(pay_money) as t_order_ysamount from balance left join member on balance.mid = member.member_id where (balance.tid = 6 or balance.tid = 19 or balance.tid = 20)";
            if (!TextUtils.isEmpty(keyword)) {
                String like = "%" + keyword + "%";
                if (type == 0) {
                    sql = "select count(*) as t_order_num, sum(money) as t_order_amount , sum(pay_money) as t_order_ysamount from balance left join member on balance.mid = member.member_id where (balance.tid = 6 or balance.tid = 19 or balance.tid = 20) and balance.recharge_order_sn  like  ? ";
                    args.add(like);
                } else if (type == 2) {
                    sql = "select count(*) as t_order_num, sum(money) as t_order_amount , sum(pay_money) as t_order_ysamount from balance left join member on balance.mid = member.member_id where (balance.tid = 6 or balance.tid = 19 or balance.tid = 20) and (member.member_name  like  ? or member.member_tel like ?) ";
                    args.add(like);
                    args.add(like);
                } else if (type == 3) {
                    sql = "select count(*) as t_order_num, sum(money) as t_order_amount , sum(pay_money) as t_order_ysamount from balance left join member on balance.mid = member.member_id where (balance.tid = 6 or balance.tid = 19 or balance.tid = 20) and (member.member_nickname  like ? or member.member_truename like ?) ";
                    args.add(like);
                    args.add(like);
                } else if (type == 4) {
                    sql = "select count(*) as t_order_num, sum(money) as t_order_amount , sum(pay_money) as t_order_ysamount from balance left join member on balance.mid = member.member_id where (balance.tid = 6 or balance.tid = 19 or balance.tid = 20) and balance.seller_name  like  ? ";
                    args.add(like);
                }
            }
            if (start_time != 0) {
                sql += " and balance.create_time > " + start_time;
            }
            if (end_time != 0) {
                sql += " and  balance.create_time < " + end_time;
            }
            if (!TextUtils.isEmpty(device_id)) {
                sql += " and balance.device_id =  ?";
                args.add(device_id);
            }
            if (screen_type != 0) {
                if (screen_type == PayScreen.CASH) {
                    sql += " and balance.pay_type = 0 ";
                } else if (screen_type == PayScreen.WECHAT) {
                    sql += " and balance.pay_type = 4 ";
                } else {
                    sql += " and balance.pay_type = 5 ";
                }
            }
            // Runs without a limit, so the totals cover every matching row, as in sumBalances.
            Cursor cr = db.rawQuery(sql, args.toArray(new String[0]));
            if (cr != null) {
                while (cr.moveToNext()) {
                    sums = BalanceContract.readSummary(cr);
                }
                cr.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getBalanceListSumData " + e.getMessage());
        }
        return sums;
    }

    /**
     * Returns all rows of one member, newest first, across every tid value, with no sid condition
     * and no member join.
     */
    public List<BalanceBean> getBalancesByMid(String storeId, int mid) {
        List<BalanceBean> balances = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDb(storeId);
            String where = "mid=?";
            String[] args = {String.valueOf(mid)};
            String orderBy = "create_time desc";
            Cursor cr = db.query("balance", BalanceContract.columns, where, args, null, null, orderBy);
            if (cr != null) {
                while (cr.moveToNext()) {
                    balances.add(BalanceContract.fromCursor(cr));
                }
                cr.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getBalance " + e.getMessage());
        }
        return balances;
    }

    /**
     * Totals the positive amount of typeId 3 rows for one member and store. The filtering and
     * summing happen in Java over all of the member's rows rather than in SQL. Example: typeId 3
     * amounts 50 and -20 plus a typeId 6 amount of 30 give 50.0.
     */
    public Double sumRechargeMoney(String storeId, String mid) {
        // Starts at 0.0 and is returned unchanged when no row qualifies. If reading fails partway,
        // the partial total reached so far is returned.
        Double money_length = 0.00;
        List<BalanceBean> balances = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDb(storeId);
            String where = "mid=? and sid=?";
            String[] args = {mid, storeId};
            String orderBy = "create_time desc";
            Cursor cr = db.query("balance", BalanceContract.columns, where, args, null, null, orderBy);
            if (cr != null) {
                while (cr.moveToNext()) {
                    BalanceBean balanceBean = BalanceContract.fromCursor(cr);
                    // Zero and negative amounts are skipped even for typeId 3, so reversals stored
                    // as negatives do not lower the total.
                    if (balanceBean.amount > 0 && balanceBean.typeId == 3){
                        money_length = money_length + balanceBean.amount ;
                    }
                }
                cr.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getChongZhiMoney " + e.getMessage());
        }
        return money_length;
    }

    /**
     * Returns every row for the member, newest first; the condition, columns and order are the
     * same as in getBalancesByMid.
     */
    public List<BalanceBean> getAllBalancesByMid(String storeId, int mid) {
        List<BalanceBean> balances = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDb(storeId);
            String where = "mid=? ";
            String[] args = {String.valueOf(mid)};
            String orderBy = "create_time desc";
            Cursor cr = db.query("balance", BalanceContract.columns, where, args, null, null, orderBy);
            if (cr != null) {
                while (cr.moveToNext()) {
                    balances.add(BalanceContract.fromCursor(cr));
                }
                cr.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getAllBalance " + e.getMessage());
        }
        return balances;
    }

    /**
     * Deletes rows whose balance_id equals balanceId. When no row matches, nothing is deleted and
     * nothing is reported.
     */
    public void deleteBalance(String storeId, String balanceId) {
        try {
            SQLiteDatabase db = getWritableDb(storeId);
            db.delete("balance", "balance_id=?", new String[]{balanceId});
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "deleteBalance " + e.getMessage());
        }
    }

    /**
     * Deletes each id inside one transaction, so a failure on any id rolls back the deletes
     * already made. A null array throws before the try, an empty one returns without opening the
     * database, and ids that match nothing are passed over.
     */
    public void deleteBalances(String storeId, String[] balance_ids) {
        if (balance_ids.length == 0) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = getWritableDb(storeId);
            db.beginTransaction();
            for (String balanceId : balance_ids) {
                db.delete("balance", "balance_id=?", new String[]{balanceId});
            }
            // Commit is reached only after every id has been processed; an exception skips it and
            // endTransaction then rolls back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "deleteBalance " + e.getMessage());
        } finally {
            // db is null only when getWritableDb threw, in which case no transaction was begun.
            if (db != null) {
                db.endTransaction();
            }
        }
    }

}
