/*
 * Keeps printer device rows in the print_device table of the database chosen by dbId.
 * getPrintDevices lists the store's devices, savePrintDevices upserts a batch, deletePrintDevices
 * removes selected devices whose print_state is 1, and updatePrintDevice writes the connection
 * fields of one device. The batch writes run in a transaction and rethrow failures as
 * RuntimeException, while updatePrintDevice only prints its error.
 */
package app.store.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.bean.PrintBean;
import app.store.db.PrintDeviceContract;

import java.util.ArrayList;
import java.util.List;

public class PrintDeviceDao extends BaseDao {

    private static final String TAG = "PrintDeviceDao";

    private static PrintDeviceDao instance = null;

    public PrintDeviceDao() {
        super("print_device");
    }

    /**
     * The null check is repeated inside the class lock, so two threads that both saw null do not
     * each create an instance.
     */
    public static PrintDeviceDao getInstance() {
        if (instance == null) {
            synchronized (PrintDeviceDao.class) {
                if (instance == null) {
                    instance = new PrintDeviceDao();
                }
            }
        }
        return instance;
    }

    /**
     * There is no try block here, so query errors reach the caller; a null database yields an
     * empty list.
     */
    public List<PrintBean> getPrintDevices(String dbId) {
        List<PrintBean> prints = new ArrayList<>();
        SQLiteDatabase db = getReadableDb(dbId);
        if (db == null) return prints;
        Cursor cursor = db.query("print_device", PrintDeviceContract.PROJECTION, "store_id =? ",
                new String[]{String.valueOf(dbId)}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PrintBean printList = PrintDeviceContract.fromCursor(cursor);
                prints.add(printList);
            }
            cursor.close();
        }
        return prints;
    }

    /**
     * Each id deletes only a row whose print_state is 1; other rows with that id are left in
     * place. All ids share one transaction, and on an exception the finally block rolls back
     * before the wrapped RuntimeException leaves the method.
     */
    public void deletePrintDevices(String dbId, String[] printids) {
        SQLiteDatabase db = getWritableDb(dbId);
        try {
            db.beginTransaction();
            for (int i = 0; i < printids.length; i++) {
                String sql = "print_id=? and print_state = 1";
                db.delete("print_device", sql, new String[]{printids[i]});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            // inTransaction keeps endTransaction from running when beginTransaction itself failed.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }

        }

    }

    /**
     * An existing row matched on print_id gets only these six columns, so the connection_sign,
     * connect_method and info values written by updatePrintDevice survive a save. A missing row is
     * inserted with every column from PrintDeviceContract.
     */
    public void savePrintDevices(String dbId, List<PrintBean> prints) {
        SQLiteDatabase db = getWritableDb(dbId);
        try {
            db.beginTransaction();
            for (PrintBean print : prints) {
                ContentValues values = new ContentValues();
                values.put("store_print_id", print.storePrintId);
                values.put("print_type", print.printType);
                values.put("print_name", print.printName);
                values.put("print_state", print.printState);
                values.put("print_num", print.printNum);
                values.put("store_id", print.storeId);
                String selection = "print_id=?";
                String[] selectionArgs = new String[]{String.valueOf(print.printId)};
                int rows = db.update("print_device", values, selection, selectionArgs);
                if (rows == 0) {
                    db.insert("print_device", null, PrintDeviceContract.toContentValues(print));
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }

        }

    }

    /**
     * printFlag, printCount and printRemark are written to connection_sign, connect_method and
     * info. A failure is printed and swallowed, and because success is never marked, the single
     * update is rolled back.
     */
    public void updatePrintDevice(String dbId, PrintBean print) {
        SQLiteDatabase db = getWritableDb(dbId);
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("connection_sign", print.printFlag);
            values.put("connect_method", print.printCount);
            values.put("info", print.printRemark);
            db.update("print_device", values, "print_id=?",
                    new String[]{String.valueOf(print.printId)});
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
