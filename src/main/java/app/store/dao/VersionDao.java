/*
 * Keeps version strings in the "xxversion" table, one row per key in the mid column and one column
 * per data set, named by the column argument. saveVersion and findVersion derive the key the same
 * way. For xxorder, membercoupons and balance, both the database and the key become store "1". For
 * goods, when the current account's store has a non-empty pickup id, the key becomes storeId +
 * "md" + pickupId, while the database stays that of the original storeId. Both methods must derive
 * the key identically, or a saved version cannot be found again.
 */
package app.store.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import app.session.StoreInfo;
import app.session.AccountManager2;
import app.store.db.VersionTable;
import app.util.FileLogger;

public class VersionDao extends BaseDao {

	private static VersionDao instance = null;

	public VersionDao() {
		super("xxversion");
	}

	public static VersionDao getInstance() {
		if (instance == null) {
			instance = new VersionDao();
		}
		return instance;
	}

	public static final String TAG = "VersionDao";

	/**
	 * Upsert: first updates the row for the key, then inserts one if no row matched, all inside
	 * one transaction.
	 */
	public boolean saveVersion(String storeId, String column, String version) {
		// these versions are shared and kept under store "1"
		if (column.equalsIgnoreCase("xxorder") || column
                .equalsIgnoreCase("membercoupons")
				|| column.equalsIgnoreCase("balance")) {
			storeId = "1";
		}
		boolean b = false;
		ContentValues values = new ContentValues();
		values.put(column, version);
		SQLiteDatabase db = null;
		try {
			db = getWritableDb(storeId);
			// The key is changed after the database is opened, so the database stays the store's
			// own. For example, store "5" with pickup id "7" writes to mid "5md7".
			if (column.equalsIgnoreCase("goods")) {
                if (!TextUtils.isEmpty(StoreInfo.getInstance(
                        AccountManager2.getInstance().getStoreIdString())
                        .getPickupId())) {
                    storeId = storeId
                            + "md"
                            + StoreInfo.getInstance(
                                    AccountManager2.getInstance().getStoreIdString())
                                    .getPickupId();
                }
            }
			db.beginTransaction();
			long rowId = db.update("xxversion", values, "mid=?",
					new String[] { storeId });
			// update returns the number of rows changed, so 0 means no row exists yet for this
			// key.
			if (rowId < 1) {
				// no existing row was updated, insert a new one
				values.put("mid", storeId);
				rowId = db.insert("xxversion", null, values);
			}
			db.setTransactionSuccessful();
			// rowId is either the update count (at least 1) or the new row id, so only a failed
			// insert, which returns -1, gives false.
			if (rowId != -1) {
				b = true;
			}
		} catch (Exception e) {
			FileLogger.e("SQLBUG--->", "VersionDao insert " + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
		FileLogger.logWithLevel("VersionDao insert storeId = " + storeId + " name = "
				+ column + " version = " + version, 5);
		return b;
	}

	public String findVersion(String storeId, String column) {
		if (column.equalsIgnoreCase("xxorder") || column
                .equalsIgnoreCase("membercoupons")
				|| column.equalsIgnoreCase("balance")) {
			storeId = "1";
		}
		// "0" is the version returned when there is no row, no value, or an error.
		String version = "0";
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDb(storeId);
			if (column.equalsIgnoreCase("goods")) {
                if (!TextUtils.isEmpty(StoreInfo.getInstance(
                        AccountManager2.getInstance().getStoreIdString())
                        .getPickupId())) {
                    storeId = storeId
                            + "md"
                            + StoreInfo.getInstance(
                                    AccountManager2.getInstance().getStoreIdString())
                                    .getPickupId();
                }
            }
			cursor = db.query("xxversion", VersionTable.COLUMNS,
					"mid=?", new String[] { storeId }, null,
					null, null, null);
			Log.v("", "");
			if (cursor != null && cursor.moveToFirst()) {
				version = cursor.getString(cursor.getColumnIndex(column));
			}
			cursor.close();
		} catch (Exception e) {
			FileLogger.e("SQLBUG--->", "findVersion " + e.getMessage());
		}
		// A null column value, or the text "null", is turned into "0", so callers never get null
		// back.
		if (version == null || "null".equalsIgnoreCase(version)) {
			version = "0";
		}
		FileLogger.logWithLevel("VersionDao findVersion storeId = " + storeId + " name = "
				+ column + " version = " + version, 5);
		return version;
	}
}
