/*
 * Reads, upserts and deletes brand rows in a per-store SQLite database obtained through BaseDao's
 * getReadableDb and getWritableDb. getBrands drops hidden brands and stamps each remaining one
 * with its distance from the position held in UserSession. syncBrands and deleteBrands each run
 * their whole batch in one transaction, so an exception rolls back every change in that batch.
 */
package app.store.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.bean.BrandBean;
import app.store.db.BrandContract;
import app.util.CommonUtil;
import app.util.FileLogger;

import com.obnovia.srv.cntim.preference.UserSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Data access for the "brand" table; passes "brand" to BaseDao, and every method opens its
 * database from the given account id.
 */
public class BrandDao extends BaseDao {
    private static final String TAG = "BrandDao";
    private static BrandDao instance;

    public BrandDao() {
        super("brand");
    }

    /**
     * Lazily creates the shared instance; the second null check inside the lock stops a thread
     * that waited on the lock from creating another one.
     */
    public static BrandDao getInstance() {
        if (instance == null) {
            synchronized (BrandDao.class) {
                if (instance == null) {
                    instance = new BrandDao();
                }
            }
        }

        return instance;
    }

    /**
     * Brands whose store_id equals storeId, newest createtime first. On a database error the
     * error is logged and the rows read so far are returned, possibly none.
     */
    public List<BrandBean> getBrands(String storeId) {
        ArrayList<BrandBean> list = new ArrayList<>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDb(storeId);
            String[] selectionArgs = new String[]{storeId};
            cursor = db.query("brand", BrandContract.columns, "store_id=?", selectionArgs, null, null, "createtime desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    BrandBean brand = BrandContract.fromCursor(cursor);
                    // Only rows with hidden equal to 1 are dropped; 0, 2 or any other value is
                    // kept. The (int) cast truncates the distance, so 1234.9 becomes 1234.
                    if (brand.hidden != 1) {
                        // Distance from the user's current position to the brand
                        brand.extra = (int) CommonUtil.calculateDistance(brand.longitude, brand.latitude, UserSession.getInstance().getLongitude(), UserSession.getInstance().getLatitude());
                        list.add(brand);
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getBrands " + e.getMessage());
        } finally {
            // Closing in finally releases the cursor even when fromCursor or the distance
            // calculation throws mid-loop.
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Upserts each brand keyed by brand_id = b.id inside one transaction. The update sets only the
     * twelve listed columns and leaves the others as they are, while a miss inserts the full row
     * from BrandContract.toContentValues. Any exception, including one from a null list, is
     * logged, and endTransaction then rolls back the whole batch.
     */
    public void syncBrands(String storeId, List<BrandBean> brands) {
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDb(storeId);
            db.beginTransaction();
            Iterator<BrandBean> iterator = brands.iterator();

            while (iterator.hasNext()) {
                BrandBean b = iterator.next();
                ContentValues cv = new ContentValues();
                cv.put("background", b.background);
                cv.put("logo", b.logo);
                cv.put("title", b.title);
                cv.put("address", b.address);
                cv.put("longitude", Double.valueOf(b.longitude));
                cv.put("latitude", Double.valueOf(b.latitude));
                cv.put("linktype", Integer.valueOf(b.linkType));
                cv.put("link_url", b.linkUrl);
                cv.put("link_storeaccount", b.linkStoreAccount);
                cv.put("store_id", Integer.valueOf(b.storeId));
                cv.put("sort", Integer.valueOf(b.sort));
                cv.put("hidden", Integer.valueOf(b.hidden));
                // Insert the full row when no existing brand was updated
                int updated = db.update("brand", cv, "brand_id=?", new String[]{String.valueOf(b.id)});
                if (updated == 0) {
                    db.insert("brand", null, BrandContract.toContentValues(b));
                }
            }

            // Marks the batch for commit; endTransaction in finally commits it, or rolls it back
            // when an exception skipped this line.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "syncBrandBean " + e.getMessage());
        } finally {
            // db stays null when getWritableDb throws, and then there is no transaction to end.
            if (db != null) {
                db.endTransaction();
            }

        }

    }

    /**
     * Deletes each entry of ids by brand_id inside one transaction. An id that matches no row, or
     * repeats an earlier one, deletes nothing. A null array or any database error is logged and
     * rolls back every delete already made.
     */
    public void deleteBrands(String storeId, String[] ids) {
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDb(storeId);
            db.beginTransaction();

            for (int i = 0; i < ids.length; ++i) {
                db.delete("brand", "brand_id=?", new String[]{ids[i]});
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "deleteBrand " + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
            }

        }

    }
}
