/*
 * Reads and writes goods category rows in the "xxclass" table of a per-store database, which it
 * gets from BaseDao through a storeId. Rows become GoodsCategory objects through
 * ClassTable.fromCursor and go back through ClassTable.toContentValues. Every method catches
 * exceptions and logs them through FileLogger, so callers get an empty list, "" or "-1" instead of
 * an error. getSameIdList and getMyIdByOtherId share a two-step lookup: they read a row's
 * gc_parent_id and gc_name by gc_id, then search for rows with that same parent and name.
 */
package app.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.bean.GoodsCategory;
import app.store.db.ClassTable;
import app.util.FileLogger;

public class ClassDao extends BaseDao {
	/**
	 * Filled lazily by getInstance without synchronization, so concurrent first calls can each
	 * create an instance; the constructor is also public.
	 */
	private static ClassDao instance = null;

	public ClassDao() {
		// Hands the table name to BaseDao.
		super("xxclass");
	}

	public static ClassDao getInstance() {
		if (instance == null) {
			instance = new ClassDao();
		}
		return instance;
	}

	public static final String TAG = "ClassDao";

	/**
	 * Matches on gc_mb_parent_id, unlike getChildClasses, which matches gc_parent_id; the int is
	 * concatenated straight into the SQL text.
	 */
	public List<GoodsCategory> getClassesByMbParentId(String storeId,
			int parentId) {
		ArrayList<GoodsCategory> list = new ArrayList<GoodsCategory>();
		try {
			SQLiteDatabase db = getReadableDb(storeId);
			Cursor cursor = db.rawQuery("select * from xxclass"
					+ " where gc_mb_parent_id = " + parentId, null);
			if (cursor != null) {
				// moveToFirst guards the do-while so that an empty result leaves the list empty
				// instead of reading a missing row.
				if (cursor.moveToFirst()) {
					do {
						list.add(ClassTable.fromCursor(cursor));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception e) {
			FileLogger.e("SQLBUG--->", "fetchClassByParentId "
					+ e.getMessage());

		}
		return list;

	}

	/**
	 * Returns the gc_id of every row that shares the parent id and name of row id, in any store.
	 * For example, if row 12 has parent 3 and name "Tea" and row 40 does too, the result is ["12",
	 * "40"].
	 */
	public List<String> getSameIdList(String storeId, String id) {
		List<String> list = new ArrayList<String>();
		try {
			SQLiteDatabase db = getReadableDb(storeId);
			int parentId = -1;
			String gcName = "";
			// a single projection entry listing both columns
			Cursor cursor = db.query("xxclass",
					new String[] { "gc_parent_id, gc_name" },
					"gc_id = ?", new String[] { id }, null,
					null, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					// The single projection string expands to two result columns, so index 0 is
					// gc_parent_id and index 1 is gc_name.
					parentId = cursor.getInt(0);
					gcName = cursor.getString(1);
				}
				cursor.close();
			}
			// If no row was found, this searches parent -1 with an empty name; unlike
			// getMyIdByOtherId, there is no store_id filter.
			cursor = db.query("xxclass", new String[] { "gc_id" },
					"gc_parent_id = ? and gc_name = ?",
					new String[] { String.valueOf(parentId),
							gcName }, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					list.add(String.valueOf(cursor.getInt(0)));
				}
				cursor.close();
			}
		} catch (Exception e) {
			FileLogger.e("SQLBUG--->", "fetchSameIdListByID2 "
					+ e.getMessage());
		}
		// Ensures id is always in the result, even when the lookups fail or find nothing, without
		// adding it twice.
		if (!list.contains(id)) {
			list.add(id);
		}
		return list;
	}

	/**
	 * storeId is concatenated unquoted, so store_id is compared against it as a numeric SQL
	 * literal.
	 */
	public List<GoodsCategory> getAllClasses(String storeId) {
		ArrayList<GoodsCategory> list = new ArrayList<GoodsCategory>();
		try {
			SQLiteDatabase db = getReadableDb(storeId);
			Cursor cursor = db.rawQuery("select * from xxclass"
					+ " where gc_mb_parent_id != -1" + " and store_id = "
					+ storeId, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						list.add(ClassTable.fromCursor(cursor));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception e) {
			FileLogger.e("SQLBUG--->", "fetchAllClass " + e.getMessage());
		}
		return list;
	}

	/**
	 * Top-level rows are those whose gc_mb_parent_id is 0; in SQLite, == means the same as =.
	 */
	public List<GoodsCategory> getTopLevelClasses(String storeId) {
		ArrayList<GoodsCategory> list = new ArrayList<GoodsCategory>();
		try {
			SQLiteDatabase db = getReadableDb(storeId);
			Cursor cursor = db.rawQuery("select * from xxclass"
					+ " where gc_mb_parent_id == 0" + " and store_id = "
					+ storeId, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						list.add(ClassTable.fromCursor(cursor));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception e) {
			FileLogger.e("SQLBUG--->", "getOneLayerClass " + e.getMessage());
		}
		return list;
	}

	public void deleteByStore(String storeId) {
		try {
			SQLiteDatabase db = getWritableDb(storeId);
			db.delete("xxclass", "store_id=?", new String[]{storeId});
		} catch (Exception e) {
			FileLogger.e("SQLBUG--->", "deleteByStore " + e.getMessage());
		}
	}

	/**
	 * db.insert reports a rejected row by returning -1 rather than throwing, and that result is
	 * not checked here.
	 */
	public void insertClass(String storeId, GoodsCategory c) {
		try {
			SQLiteDatabase db = getWritableDb(storeId);
			db.insert("xxclass", null, ClassTable.toContentValues(c));
		} catch (Exception e) {
			FileLogger.e("SQLBUG--->", "insertClass " + e.getMessage());
		}
	}

	/**
	 * All-or-nothing: returns true only when every insert gets a non-negative row id and the
	 * transaction is committed. An empty list commits nothing and returns true.
	 */
	public boolean insertClasses(String storeId, List<GoodsCategory> list) {
		SQLiteDatabase db = null;
		boolean b = false;
		try {
			db = getWritableDb(storeId);
			db.beginTransaction();
			long rowId;
			for (GoodsCategory c : list) {
				rowId = db.insert("xxclass", null,
						ClassTable.toContentValues(c));
				if (rowId < 0) {
					FileLogger.debugWithTag("SQLBUG--->", "insertAllClass return " + rowId);
					// Returning before setTransactionSuccessful makes the endTransaction in
					// finally roll back every row inserted so far.
					return b;
				}
			}
			db.setTransactionSuccessful();
			b = true;
		} catch (Exception e) {
			FileLogger.e("SQLBUG--->", "insertAllClass " + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
		return b;
	}

	/**
	 * Maps a gc_id from any store to the gc_id in storeId that has the same parent id and name.
	 * For example, if row 12 has parent 3 and name "Tea" and store 5 holds row 88 with the same
	 * values, the result is "88"; with no match it is "-1".
	 */
	public String getMyIdByOtherId(String storeId, String id) {
		int myId = -1;
		try {
			SQLiteDatabase db = getReadableDb(storeId);
			int parentId = -1;
			String gcName = "";
			Cursor cursor = db.query("xxclass",
					new String[] { "gc_parent_id, gc_name" },
					"gc_id = ?", new String[] { id }, null,
					null, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					parentId = cursor.getInt(0);
					gcName = cursor.getString(1);
				}
				cursor.close();
			}
			cursor = db.query("xxclass", new String[] { "gc_id" },
					"gc_parent_id = ? and gc_name = ? and store_id = ?",
					new String[] { String.valueOf(parentId), gcName, storeId },
					null, null, null);
			if (cursor != null) {
				// Only the first matching row is used.
				if (cursor.moveToNext()) {
					myId = cursor.getInt(0);
				}
				cursor.close();
			}
		} catch (Exception e) {
			FileLogger.e("SQLBUG--->", "fetchMyIdByOtherID " + e.getMessage());

		}
		return String.valueOf(myId);
	}

	/**
	 * Children are matched on gc_parent_id across every store in this database.
	 */
	public List<GoodsCategory> getChildClasses(String storeId, int parentId) {
		ArrayList<GoodsCategory> list = new ArrayList<GoodsCategory>();
		try {
			SQLiteDatabase db = getReadableDb(storeId);
			Cursor cursor = db.rawQuery("select * from xxclass"
					+ " where gc_parent_id = " + parentId, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						list.add(ClassTable.fromCursor(cursor));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception e) {
			FileLogger.e("SQLBUG--->", "fetchClassByPId " + e.getMessage());

		}
		return list;
	}

	public String getClassName(String storeId, String gcId) {
		String className = "";
		try {
			SQLiteDatabase db = getReadableDb(storeId);
			Cursor cursor = db.query("xxclass",
					new String[] { "gc_name" }, "gc_id = ?",
					new String[] { gcId }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					className = cursor.getString(0);
				}
				cursor.close();
			}
		} catch (Exception e) {
			FileLogger.e("SQLBUG--->", "fetchClassNameId " + e.getMessage());
		}
		// Stays "" when the id is missing or the query fails.
		return className;
	}
}
