/*
 * Keeps face-payment orders in the "facepay" table as FacePayOrder objects converted by
 * FacePayTable. Orders are read per store and buyer and added by an insert-only sync that leaves
 * existing rows untouched. They are removed one at a time by facepay_id or in a batch by
 * balance_id. Errors are logged through FileLogger and never reach the caller.
 */
package app.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.bean.FacePayOrder;
import app.store.db.FacePayTable;
import app.util.FileLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 刷脸单据数据库
 */
public class FacePayDao extends BaseDao {

    private static FacePayDao instance;

    private static final String TAG = "FacePayDao";

    public FacePayDao() {
        super("facepay");
    }

    public static FacePayDao getInstance() {
        if (instance == null) {
            instance = new FacePayDao();
            return instance;
        } else {
            return instance;
        }
    }

    public List<FacePayOrder> getFacePays(String storeId, String buyId) {
        List<FacePayOrder> facePays = new ArrayList<>();
        try {
            // Both store_id and buyer_id are filtered in SQL, newest create_time first. A failure
            // returns whatever had been collected up to that point.
            Cursor cursor = getReadableDb(storeId).query("facepay"
                    , FacePayTable.COLUMNS
                    , "store_id=? and buyer_id=?"
                    , new String[]{storeId, buyId}
                    , null
                    , null
                    , "create_time desc");

            if (cursor != null) {
                while (cursor.moveToNext()) {

                    facePays.add(FacePayTable.fromCursor(cursor));
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getFacePay " + e.getMessage());
        }

        return facePays;
    }

    /**
     * Inserts each order whose facepay_id is not yet present, all in one transaction. An order
     * that already exists is not updated, and any exception rolls back the whole batch.
     */
    public void synFacePays(String storeId, List<FacePayOrder> facePayOrders) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDb(storeId);
            db.beginTransaction();
            for (FacePayOrder facePayOrder : facePayOrders) {
                Cursor cursor = db.query("facepay"
                        , FacePayTable.COLUMNS
                        , "facepay_id=?"
                        , new String[]{String.valueOf(facePayOrder.id)}
                        , null
                        , null
                        , null);
                if (!cursor.moveToFirst()) {
                    db.insert("facepay", null, FacePayTable.toContentValues(facePayOrder));
                }
                // The cursor is closed on every pass, so a large batch does not leave one open
                // cursor per order.
                if (cursor != null) {
                    cursor.close();
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "insertFacePay " + e.getMessage());
        } finally {
            if (db != null)
                db.endTransaction();
        }
    }

    public void deleteFacePay(String storeId, String facePayId) {
        try {
            getWritableDb(storeId).delete("facepay", "facepay_id=?", new String[]{facePayId});
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "deleteFacePay " + e.getMessage());
        }
    }

    public void deleteFacePays(String storeId, String[] ids) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDb(storeId);
            db.beginTransaction();
            for (String id : ids) {
                // Rows are matched on balance_id, not facepay_id. Every delete shares one
                // transaction, so a failure part-way through undoes the earlier deletes.
                db.delete("facepay", "balance_id=?", new String[]{id});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "deleteFacePay " + e.getMessage());
        } finally {
            if (db != null)
                db.endTransaction();
        }
    }
}
