/*
 * Reads and writes rows of the xxarea table in a database chosen by store id, through one shared
 * instance. Reads return live areas (area_state 0) ordered by area_id and capped by a per-account
 * count. Writes upsert by area_id: they try an update first and insert only when no row matched.
 * Multi-row writes run in one transaction, and errors are logged and become false, a list or
 * nothing rather than being thrown.
 */
package app.store.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.bean.AreaBean;
import app.session.AccountManager2;
import app.store.db.AreaContract;
import app.util.FileLogger;

import java.util.ArrayList;
import java.util.List;

public class AreaDao extends BaseDao {
    private static AreaDao instance;
    public static final String TAG = "AreaDao";

    public AreaDao() {
        super("xxarea");
    }

    /**
     * Creates the shared instance lazily on the first call, and returns that same object on every
     * later call.
     */
    public static AreaDao getInstance() {
        if (instance == null)
            instance = new AreaDao();
        return instance;
    }
    public List<AreaBean> listAreas(String storeId) {
        // upper bound on how many areas are returned
        int zhuanquNum = AccountManager2.getInstance().getZhuanquNumCapped();
        List<AreaBean> all = new ArrayList<AreaBean>();
        try {
            SQLiteDatabase db = getReadableDb(storeId);
            Cursor cursor = db.rawQuery(
                    "select * from xxarea where area_state = 0 and store_id = ? ORDER BY area_id ASC",
                    new String[]{storeId});
            if (cursor != null) {
                // moveToNext runs before the size check, so once the cap is reached one extra row
                // is read and not added. With a cap of 3 and 5 live rows, the three lowest
                // area_ids come back; a cap of 0 or less gives an empty list.
                while (cursor.moveToNext() && all.size() < zhuanquNum) {
                        all.add(AreaContract.fromCursor(cursor));
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "fetchAllArea " + e.getMessage());
        }
        // If an exception occurs, the rows already added are still returned, so the list can be
        // partial.
        return all;
    }

    public boolean syncAreas(String storeId, List<AreaBean> areaBeans) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDb(storeId);
            db.beginTransaction();
            for (AreaBean areaBean : areaBeans) {
                ContentValues cv = AreaContract.toContentValues(areaBean);
                // The match is on area_id alone, not store_id, and an update that hits no row
                // falls through to insert.
                long effectCount = db.update("xxarea", cv, "area_id=?", new String[]{String.valueOf(areaBean.areaId)});
                if (effectCount < 1) {
                    long longCount = db.insert("xxarea", null, cv);
                    if (longCount < 0) {
                        // A failed insert (-1) ends the transaction without marking it successful,
                        // which rolls back every earlier upsert in the batch. Nulling db keeps the
                        // finally block from ending the transaction a second time.
                        db.endTransaction();
                        db = null;
                        FileLogger.errorWithTag(TAG, "syncAllZhuanqu return " + longCount);
                        return false;
                    }
                }
            }
            // Also reached with an empty list, which commits nothing and returns true.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "AreaDao syncAll " + e.getMessage());
            return false;
        } finally {
            if (db != null)
                db.endTransaction();
        }
    }

    public void deleteArea(String storeId, String area_id) {
        try {
            SQLiteDatabase db = getWritableDb(storeId);
            db.delete("xxarea", "area_id=?", new String[]{area_id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean deleteAreas(String storeId, ArrayList<String> area_id) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDb(storeId);
            db.beginTransaction();
            // An id with no matching row deletes nothing and is not an error. Any exception skips
            // setTransactionSuccessful, so none of the deletes is kept.
            for (String e : area_id)
                db.delete("xxarea", "area_id=?", new String[]{e});
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "AreaDao deleteAll " + e.getMessage());
            return false;
        } finally {
            if (db != null)
                db.endTransaction();
        }
    }

    public void updateArea(String storeId, AreaBean area) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDb(storeId);
            db.beginTransaction();
            ContentValues cv = AreaContract.toContentValues(area);
            // Does the same update-then-insert as syncAreas for one bean; the insert result is
            // only logged.
            if (db.update("xxarea", cv, "area_id=?", new String[]{String.valueOf(area.areaId)})<1) {
                long l = db.insert("xxarea", null, cv);
                FileLogger.errorWithTag(TAG, "updateAreaBean return " + l);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "updateAreaBean " + e.getMessage());
        } finally {
            if (db != null)
                db.endTransaction();
        }
    }
}
