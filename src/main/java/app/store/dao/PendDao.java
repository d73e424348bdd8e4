/*
 * Keeps pending print jobs in the "pend" table of each store's database, opened with the storeId.
 * savePends upserts jobs by pend_id, getPendsByStore reads them back and clearByStore removes
 * them; each write runs inside one transaction.
 */
package app.store.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.bean.PrintJob;
import app.store.db.PendingContract;

import java.util.ArrayList;
import java.util.List;

public class PendDao extends BaseDao {
    private static final String TAG = "PendDao";
    private static PendDao INSTANCE;

    public PendDao() {
        super("pend");
    }

    /**
     * Creates the instance under the class lock on first use.
     */
    public static PendDao getInstance() {
        if (INSTANCE == null) {
            synchronized (PendDao.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PendDao();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Removes every job of the store. A failure is printed, and endTransaction then discards the
     * delete.
     */
    public void clearByStore(String storeId) {
        SQLiteDatabase db = getWritableDb(storeId);
        try {
            db.beginTransaction();
            db.delete("pend", "store_id=?", new String[]{storeId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * This method has no catch, so a query failure reaches the caller.
     */
    public List<PrintJob> getPendsByStore(String storeId) {
        List<PrintJob> printJobs = new ArrayList<>();
        SQLiteDatabase db = getReadableDb(storeId);
        Cursor cursor = db.query("pend", PendingContract.PROJECTION, "store_id =?", new String[]{String.valueOf(storeId)}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PrintJob printJob = PendingContract.fromCursor(cursor);
                printJobs.add(printJob);
            }
            cursor.close();
        }
        return printJobs;
    }

    /**
     * An existing pend_id gets only store_id, pend_order_id and name rewritten; a new one is
     * inserted with the full values from PendingContract. Failures are printed and the whole batch
     * is rolled back.
     */
    public void savePends(String storeId, List<PrintJob> printJobs) {
        SQLiteDatabase db = getWritableDb(storeId);
        try {
            db.beginTransaction();
            for (PrintJob printJob : printJobs) {
                ContentValues values = new ContentValues();
                values.put("store_id", printJob.storeId);
                values.put("pend_id", printJob.printId);
                values.put("pend_order_id", printJob.pendOrderId);
                values.put("name", printJob.name);
                int code = db.update("pend", values, "pend_id=?", new String[]{String.valueOf(printJob.printId)});
                if (code == 0) {
                    db.insert("pend", null, PendingContract.toContentValues(printJob));
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }
}
