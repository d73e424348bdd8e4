/*
 * Stores ad cases in the nearadcase table of the database picked by dbId. It offers a list read
 * ordered by edit_time, newest first, a lookup by ad_id, and a full replacement of the table.
 * Unlike the store-filtered DAOs beside it, no query here filters by store, so every row in that
 * database's table is read or removed. Errors are logged through FileLogger, and the reads fall
 * back to an empty list or a blank AdCase.
 */
package app.store.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.bean.AdCase;
import app.store.db.NearAdCaseTable;
import app.util.FileLogger;

import java.util.ArrayList;
import java.util.List;

public class NearAdCaseDao extends BaseDao {

    public static final String TAG = "AdlmDao";
    private static NearAdCaseDao instance;

    public NearAdCaseDao() {
        super("nearadcase");
    }

    public static NearAdCaseDao getInstance() {
        if (instance == null) {
            instance = new NearAdCaseDao();
        }
        return instance;
    }

    //获取广告list，按编辑时间倒序
    public List<AdCase> getAdCases(String dbId) {
        List<AdCase> nearAdCaseList = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDb(dbId);
            Cursor cursor = db.query("nearadcase",
                    NearAdCaseTable.COLUMNS, null, null, null, null,
                    "edit_time DESC");
            if (cursor != null) {
                // Checking moveToFirst before the do-while keeps an empty result from reading a
                // row that is not there.
                if (cursor.moveToFirst()) {
                    do {
                        AdCase adCase = NearAdCaseTable.fromCursor(cursor);
                        nearAdCaseList.add(adCase);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "fetchNearAdCaseList " + e.getMessage());
        }
        return nearAdCaseList;
    }

    /**
     * Returns the first match in edit_time DESC order, so if several rows share an ad_id the most
     * recently edited one wins. When nothing matches or the query fails, the caller gets a new
     * empty AdCase rather than null.
     */
    public AdCase getAdCase(String dbId, String adId) {
        AdCase adCase = new AdCase();
        try {
            SQLiteDatabase db = getReadableDb(dbId);
            Cursor cursor = db.query("nearadcase",
                    NearAdCaseTable.COLUMNS,
                    "ad_id=?",
                    new String[]{adId},
                    null,
                    null,
                    "edit_time DESC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    adCase = NearAdCaseTable.fromCursor(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getAdCaseBeanWithID " + e.getMessage());
        }
        return adCase;
    }


    /**
     * Deletes every row, then inserts each item, all inside one transaction.
     */
    public void replaceAdCases(String dbId, List<AdCase> adCases) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDb(dbId);
            db.beginTransaction();
            db.delete("nearadcase", null, null);
            for (int i = 0; i < adCases.size(); i++) {
                ContentValues values = NearAdCaseTable.toContentValues(adCases.get(i));
                long insertResult = db.insert("nearadcase", null, values);
                // insert returns -1 when the row could not be written. Returning here skips
                // setTransactionSuccessful, so the finally block rolls back the delete and any
                // earlier inserts, leaving the previous table contents.
                if (insertResult < 0) {
                    return;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "updateNearAdCaseBeans1 " + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

}
