/*
 * Keeps CreditRecord rows in the "credits" table of a per-store database, mapped through
 * CreditsTable.COLUMNS, fromCursor and toContentValues. Reads filter by storeid, and optionally by
 * mid, and return the newest create_time first. Batch writes run inside one transaction each.
 * Errors are logged through FileLogger and swallowed, so callers see an empty list or an unchanged
 * table.
 */
package app.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.bean.CreditRecord;
import app.store.db.CreditsTable;
import app.util.FileLogger;

public class CreditsDao extends BaseDao {
	private static CreditsDao instance = null;
	private static final String TAG = "CreditsDao";

	public CreditsDao() {
		super("credits");
	}

	public static CreditsDao getInstance() {
		if (instance == null) {
			instance = new CreditsDao();
		}
		return instance;
	}

	public List<CreditRecord> getCredits(String storeId) {
		List<CreditRecord> list = new ArrayList<CreditRecord>();
		try {
			SQLiteDatabase db = getReadableDb(storeId);
			Cursor cursor = db.query("credits", CreditsTable.COLUMNS,
					"storeid=?", new String[] { storeId }, null,
					null, "create_time desc");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					list.add(CreditsTable.fromCursor(cursor));
				}
				cursor.close();
			}
		} catch (Exception e) {
			FileLogger.e("SQLBUG--->", "getCredits " + e.getMessage());
		}
		return list;
	}

	/**
	 * replaceOrThrow replaces any existing row that clashes on a unique key and throws on other
	 * failures. Because an exception skips setTransactionSuccessful, the endTransaction in finally
	 * then rolls back the whole batch.
	 */
	public void insertCredits(String storeId, List<CreditRecord> list) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDb(storeId);
			db.beginTransaction();
			for (CreditRecord item : list) {
				db.replaceOrThrow("credits", null,
						CreditsTable.toContentValues(item));
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			FileLogger.e("SQLBUG--->", "insertCredits " + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
	}

	/**
	 * Same as getCredits, narrowed to one mid; the mid is passed as a string bound argument.
	 */
	public List<CreditRecord> getCreditsByMid(String storeId, int mid) {
		List<CreditRecord> list = new ArrayList<CreditRecord>();
		try {
			SQLiteDatabase db = getReadableDb(storeId);
			Cursor cursor = db.query("credits", CreditsTable.COLUMNS,
					"mid=? and storeid=?",
					new String[] { String.valueOf(mid), storeId }, null, null,
					"create_time desc");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					list.add(CreditsTable.fromCursor(cursor));
				}
				cursor.close();
			}
		} catch (Exception e) {
			FileLogger.e("SQLBUG--->", "getCredits " + e.getMessage());
		}
		return list;
	}

	/**
	 * Only credits_id is matched; storeId only chooses which database to open.
	 */
	public void deleteCredits(String storeId, String creditsId) {
		try {
			SQLiteDatabase db = getWritableDb(storeId);
			db.delete("credits", "credits_id=?",
					new String[] { creditsId });
		} catch (Exception e) {
			FileLogger.e("SQLBUG--->", "deleteCredits " + e.getMessage());
		}
	}

	public void deleteCreditsByIds(String storeId, String[] creditsIds) {
		// An empty array returns before any database or transaction is opened.
		if (creditsIds.length == 0) {
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = getWritableDb(storeId);
			db.beginTransaction();
			for (String id : creditsIds) {
				db.delete("credits", "credits_id=?",
						new String[] { id });
			}
			// Reached only if every delete ran without throwing, so a failure part-way rolls back
			// all the deletes.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			FileLogger.e("SQLBUG--->", "deleteCredits " + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}

	}
}
