/*
 * Stores NoticeCategory entries in the "credits_type" table of a store's database. getCreditsTypes
 * returns every row, unfiltered and in no set order, and insertCreditsTypes writes a list inside
 * one transaction. Failures are logged through FileLogger and not passed on.
 */
package app.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.bean.NoticeCategory;
import app.store.db.CreditsTypeTable;
import app.util.FileLogger;

public class CreditsTypeDao extends BaseDao {
	private static CreditsTypeDao instance = null;
	private static final String TAG = "CreditstypeDao";

	public CreditsTypeDao() {
		super("credits_type");
	}

	public static CreditsTypeDao getInstance() {
		if (instance == null) {
			instance = new CreditsTypeDao();
		}
		return instance;
	}

	public List<NoticeCategory> getCreditsTypes(String storeId) {
		List<NoticeCategory> list = new ArrayList<NoticeCategory>();
		try {
			SQLiteDatabase db = getReadableDb(storeId);
			Cursor cursor = db.query("credits_type",
					CreditsTypeTable.COLUMNS, null, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					list.add(CreditsTypeTable.fromCursor(cursor));
				}
				cursor.close();
			}
		} catch (Exception e) {
			FileLogger.e("SQLBUG--->", "getCreditstype " + e.getMessage());
		}
		return list;
	}

	public void insertCreditsTypes(String storeId, List<NoticeCategory> list) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDb(storeId);
			db.beginTransaction();
			// insert returns -1 instead of throwing when a row is rejected, so one rejected row
			// neither stops the loop nor rolls back the others; only an exception does that.
			for (NoticeCategory item : list) {
				db.insert("credits_type", null,
						CreditsTypeTable.toContentValues(item));
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			FileLogger.e("SQLBUG--->", "insertCreditstype " + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
	}

}
