/*
 * Reads and replaces advertisement rows for one store in the advertise table, with dbId used both
 * to open the store's database and as the store_id filter. Reads return only rows whose state is
 * 1, up to a count capped by AccountManager2. The write path swaps the store's whole set inside
 * one transaction.
 */
package app.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.bean.AdvertiseBean;
import app.session.AccountManager2;
import app.store.db.AdvertiseContract;
import app.util.FileLogger;

import java.util.ArrayList;
import java.util.List;

public class AdvertiseDao extends BaseDao {

    private static final String TAG = "AdvertiseDao";

    private static AdvertiseDao instance = null;

    public AdvertiseDao() {
        super("advertise");
    }

    public static AdvertiseDao getInstance() {
        if (instance == null) {
            instance = new AdvertiseDao();
        }
        return instance;
    }

    /**
     * Rows come back in advertise_id order, and rows whose state is not 1 are skipped without
     * counting toward the cap. On any exception the error is logged and whatever was collected so
     * far is returned.
     */
    public List<AdvertiseBean> getAdvertises(String dbId) {
        List<AdvertiseBean> result = new ArrayList<>();
        try {
            int advertiseCount = AccountManager2.getInstance().getAdvertiseNumCapped();
            SQLiteDatabase db = getReadableDb(dbId);
            String selection = "store_id=?";
            String[] selectionArgs = new String[]{String.valueOf(dbId)};
            String orderby = "advertise_id";
            Cursor cursor = db.query("advertise", AdvertiseContract.PROJECTION, selection, selectionArgs, null, null, orderby);
            if (cursor != null) {
                // moveToNext runs before the size check, so the loop stops once the cap is
                // reached; with a cap of 2 and states 1, 0, 1, 1 the result holds the first and
                // third rows.
                while (cursor.moveToNext() && result.size() < advertiseCount) {
                    AdvertiseBean AdvertiseBeans = AdvertiseContract.fromCursor(cursor);
                    if (AdvertiseBeans.state == 1)
                        result.add(AdvertiseBeans);
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getAdvertise " + e.getMessage());
        }
        return result;
    }

    /**
     * The delete and every insert commit together; if a step throws, setTransactionSuccessful is
     * never reached, so endTransaction rolls back and the old rows stay.
     */
    public void replaceAdvertises(String dbId, List<AdvertiseBean> advertises) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDb(dbId);
            db.beginTransaction();
            db.execSQL("delete from advertise where store_id = ?", new Object[]{String.valueOf(dbId)});
            for (AdvertiseBean advertise : advertises) {
                db.insert("advertise", null, AdvertiseContract.toContentValues(advertise));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "synAdvertise " + e.getMessage());
        } finally {
            if (db != null) db.endTransaction();
        }
    }
}
