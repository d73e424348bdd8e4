/*
 * Reads and writes sign records in the sign table of a per-store database through BaseDao. The
 * read methods build SignInBean objects with SignTable.cursorToSignRecord and return empty results
 * rather than throwing. Single deletes and inserts run on their own, while syncSigns inserts a
 * whole server batch in one transaction.
 */
package app.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.bean.SignInBean;
import app.store.db.SignTable;
import app.util.FileLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SignDao extends BaseDao {
    private static final String TAG = "SignDao";
    private static SignDao instance;

    public SignDao() {
        super("sign");
    }

    public static SignDao getInstance() {
        if (instance == null) {
            instance = new SignDao();
        }

        return instance;
    }

    /**
     * Filters by member_id alone, not by store_id, so it returns the member's rows whatever their
     * store_id, in no set order.
     */
    public List<SignInBean> getSignsByMember(String storeId, int memberId) {
        ArrayList<SignInBean> result = new ArrayList<>();

        try {
            SQLiteDatabase db = this.getReadableDb(storeId);
            String[] selectionArgs = new String[]{String.valueOf(memberId)};
            Cursor cursor = db.query("sign", SignTable.columns, "member_id=?", selectionArgs, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    result.add(SignTable.cursorToSignRecord(cursor));
                }

                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Highest sign_id among this store's signs. The result starts at 0 and stays 0 if the query
     * throws, since the catch block is empty and logs nothing.
     */
    public int getMaxSignId(String storeId) {
        int signId = 0;

        try {
            SQLiteDatabase db = this.getReadableDb(storeId);
            Cursor cursor = db.rawQuery("select max(sign_id) as mid from sign where store_id=?", new String[]{storeId});
            if (cursor.moveToNext()) {
                signId = cursor.getInt(cursor.getColumnIndex("mid"));
                cursor.close();
            }
        } catch (Exception e) {
        }

        return signId;
    }

    /**
     * The sign with the latest sign_time for this store. When there is none, or the read fails, a
     * fresh empty SignInBean is returned, never null.
     */
    public SignInBean getLatestSign(String storeId) {
        SignInBean bean = new SignInBean();

        try {
            SQLiteDatabase db = this.getReadableDb(storeId);
            String[] selectionArgs = new String[]{storeId};
            Cursor cursor = db.query("sign", SignTable.columns, "store_id=?", selectionArgs, null, null, "sign_time desc");
            if (cursor != null) {
                // Only the first row is read; with sign_time descending, that is the latest sign.
                if (cursor.moveToNext()) {
                    bean = SignTable.cursorToSignRecord(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bean;
    }

    /**
     * All signs of the store, in whatever order the query returns them. Errors print a stack trace
     * and yield the rows read so far.
     */
    public List<SignInBean> getSigns(String storeId) {
        ArrayList<SignInBean> result = new ArrayList<>();

        try {
            SQLiteDatabase db = this.getReadableDb(storeId);
            String[] selectionArgs = new String[]{storeId};
            Cursor cursor = db.query("sign", SignTable.columns, "store_id=?", selectionArgs, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    result.add(SignTable.cursorToSignRecord(cursor));
                }

                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Deletes by sign_id alone, with no transaction and no store filter. A missing id deletes
     * nothing, and errors are only logged.
     */
    public void deleteSign(String storeId, int signId) {
        try {
            SQLiteDatabase db = this.getWritableDb(storeId);
            db.delete("sign", "sign_id=?", new String[]{String.valueOf(signId)});
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "deleteSign " + e.getMessage());
        }

    }

    /**
     * The row id that insert returns is ignored, so a rejected row, for which insert returns -1,
     * goes unnoticed by the caller.
     */
    public void addSign(String storeId, SignInBean bean) {
        try {
            SQLiteDatabase db = this.getWritableDb(storeId);
            db.insert("sign", null, SignTable.toContentValues(bean));
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "addSign " + e.getMessage());
        }

    }

    /**
     * Inserts every server sign inside one transaction and never updates. SQLiteDatabase.insert
     * returns -1 instead of throwing when a row is rejected, so such rows are skipped and the rest
     * still commit. Only an exception, such as one from a null list, rolls the batch back.
     */
    public void syncSigns(String storeId, List<SignInBean> serverSigns) {
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDb(storeId);
            db.beginTransaction();
            Iterator<SignInBean> iterator = serverSigns.iterator();

            while (iterator.hasNext()) {
                SignInBean sign = iterator.next();
                db.insert("sign", null, SignTable.toContentValues(sign));
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "synSign " + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
            }

        }

    }
}
