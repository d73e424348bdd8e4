/*
 * Maintains promotion rows in the sales table of the database chosen by dbId. It offers a batch
 * insert and an upsert, each in a transaction, plus single-row updates and deletes keyed by
 * sales_id. A counter adds sold quantities to sales_num while staying within each promotion's num
 * limit. Failures are logged through FileLogger rather than thrown.
 */
package app.store.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.bean.GoodsBean2;
import app.bean.SalesBean;
import app.store.db.SalesContract;
import app.util.FileLogger;

import java.util.List;

public class SalesDao extends BaseDao {

    private static final String TAG = "SalesDao";
    private static SalesDao instance = null;

    public SalesDao() {
        super("sales");
    }

    public static SalesDao getInstance() {
        if (instance == null) {
            instance = new SalesDao();
        }
        return instance;
    }
    /**
     * All inserts commit together; an exception leaves the transaction unmarked, so none of the
     * batch is kept.
     */
    public void insertSales(String dbId, List<SalesBean> salesList) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDb(dbId);
            db.beginTransaction();
            for (SalesBean sales : salesList) {
                db.insert("sales", null, SalesContract.toContentValues(sales));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "insertSales " + e.getMessage());
        } finally {
            if (db != null) db.endTransaction();
        }
    }

    /**
     * Existing rows receive only price, time window, long-term flag and limit, leaving sales_num
     * untouched so counts built up by addSalesNum survive. Rows with no match are inserted in
     * full.
     */
    public void updateSales(String dbId, List<SalesBean> salesList) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDb(dbId);
            db.beginTransaction();
            for (SalesBean sales : salesList) {
                ContentValues values = new ContentValues();
                values.put("newprice", sales.newPrice);
                values.put("start_time", sales.startTime);
                values.put("end_time", sales.endTime);
                values.put("islongtime", sales.longTime);
                values.put("num", sales.num);
                int rows = db.update("sales", values, "sales_id=?",
                        new String[]{String.valueOf(sales.salesId)});
                if (rows == 0) {
                    db.insert("sales", null, SalesContract.toContentValues(sales));
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "updateSales " + e.getMessage());
        } finally {
            if (db != null) db.endTransaction();
        }
    }

    /**
     * Update only; a salesId with no row is not inserted.
     */
    public void updateSaleById(String dbId, int salesId, double newPrice, int startTime, int endTime, double num, int isLongTime) {
        try {
            SQLiteDatabase db = getWritableDb(dbId);
            ContentValues values = new ContentValues();
            values.put("newprice", newPrice);
            values.put("start_time", startTime);
            values.put("end_time", endTime);
            values.put("num", num);
            values.put("islongtime", isLongTime);
            db.update("sales", values, "sales_id=?", new String[]{String.valueOf(salesId)});
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "updateSales " + e.getMessage());
        }

    }

    public void deleteSale(String dbId, String saleId) {
        try {
            SQLiteDatabase db = getWritableDb(dbId);
            db.delete("sales", "sales_id=?", new String[]{saleId});
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "deleteSales " + e.getMessage());
        }

    }

    /**
     * These deletes run without a transaction, so each one stands alone; an exception stops the
     * loop while the earlier deletions stay.
     */
    public void deleteSales(String dbId, String[] saleIds) {
        try {
            SQLiteDatabase db = getWritableDb(dbId);
            for (String salesId : saleIds) {
                db.delete("sales", "sales_id=?", new String[]{salesId});
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "deleteSales2 " + e.getMessage());
        }

    }

    /**
     * Each item has its own try, so a failing item, such as one with a null priceInfo, is logged
     * and the rest still run.
     */
    public void addSalesNum(String dbId, List<GoodsBean2> seledGoods) {
        for (int i = 0; i < seledGoods.size(); i++) {
            try {
                double num = seledGoods.get(i).gouNum;
                int id = seledGoods.get(i).priceInfo.salesId;
                SQLiteDatabase db = getReadableDb(dbId);
                Cursor cursor = db.rawQuery("select * from sales where sales_id = " +
                        id, null);
                // A null cursor skips just this item.
                if (cursor == null) {
                    continue;
                }
                while (cursor.moveToNext()) {
                    // The limit is checked against the whole quantity. With num 10 and sales_num
                    // 8, buying 2 gives 10 >= 10 and sales_num becomes 10. Buying 3 gives 11, so
                    // the row is left unchanged rather than partly counted.
                    SalesBean salesBean = SalesContract.fromCursor(cursor);
                    // only count the sale while the promotion limit is not exceeded
                    if (salesBean.num >= salesBean.salesNum + num) {
                        db = getWritableDb(dbId);
                        ContentValues values = new ContentValues();
                        values.put("sales_num", salesBean.salesNum + num);
                        db.update("sales", values, "sales_id=?", new String[]{String.valueOf(id)});
                    }
                }
                cursor.close();
            } catch (Exception e) {
                FileLogger.errorAndWriteFile("SQLBUG--->", "addSalesNum " + e.getMessage());
            }
        }
    }
}
