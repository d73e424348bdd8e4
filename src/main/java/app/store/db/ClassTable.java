/*
 * Keeps goods categories in a SQLite table and converts between its rows and GoodsCategory beans.
 * CREATE_TABLE_SQL builds the schema from the column name constants. toContentValues turns a bean
 * into values for an insert or update, and fromCursor rebuilds a bean from one row. fromCursor
 * reads by position, so it works only when the cursor's columns follow the order of COLUMNS.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.GoodsCategory;

public final class ClassTable implements BaseColumns {

	public static final String TABLE_NAME = "xxclass";
	public static final String TABLE_LABEL = "ClassTable";

	public static final String MB_ID = "gc_mb_id";
	public static final String MB_PARENT_ID = "gc_mb_parent_id";
	public static final String PARENT_ID = "gc_parent_id";
	public static final String MB_SORT = "gc_mb_sort";
	public static final String IS_DELETE = "isdelete";
	public static final String GC_NAME = "gc_name";
	public static final String GC_ID = "gc_id";
	public static final String STORE_ID = "store_id";

	/**
	 * This projection order is shared with fromCursor: index 0 is _ID, and positions 1 to 8 are
	 * the bean fields read there. Reordering this array without changing fromCursor's indices puts
	 * values into the wrong fields.
	 */
	public static final String[] COLUMNS = new String[] { _ID, MB_ID,
			MB_PARENT_ID, PARENT_ID, MB_SORT, IS_DELETE, GC_NAME, GC_ID,
			STORE_ID };

	public static final String CREATE_TABLE_SQL = "create table if not exists "
			+ TABLE_NAME + " (" + _ID
			+ " integer not null primary key autoincrement, " + MB_ID
			+ " integer, " + MB_PARENT_ID + " integer, " + PARENT_ID
			+ " integer, " + MB_SORT + " integer, " + IS_DELETE + " integer, "
			+ GC_NAME + " text, " + GC_ID + " integer, " + STORE_ID
			+ " integer )";

	/**
	 * 传入Bean对象，返回ContentValues
	 * 
	 * @param category
	 * @return
	 */
	public static ContentValues toContentValues(GoodsCategory category) {

		// _ID is left out, so SQLite's autoincrement key assigns it on insert and an update leaves
		// it unchanged.
		ContentValues contentValues = new ContentValues();
		contentValues.put(MB_ID, category.memberCategoryId);
		contentValues.put(MB_PARENT_ID, category.memberParentId);
		contentValues.put(PARENT_ID, category.parentCategoryId); // 父类id
		contentValues.put(MB_SORT, category.sort); // 排序
		contentValues.put(IS_DELETE, category.isDeleted); // 是否删除
		contentValues.put(GC_NAME, category.name);
		contentValues.put(GC_ID, category.categoryId);
		contentValues.put(STORE_ID, category.storeId);

		return contentValues;
	}

	public static GoodsCategory fromCursor(Cursor cursor) {

		GoodsCategory category = new GoodsCategory();
		// Index 0 (_ID) is skipped, so the local row key is not copied into the bean.
		category.memberCategoryId = cursor.getInt(1);
		category.memberParentId = cursor.getInt(2);
		category.parentCategoryId = cursor.getInt(3);
		category.sort = cursor.getInt(4);
		category.isDeleted = cursor.getInt(5);
		category.name = cursor.getString(6);
		category.categoryId = cursor.getInt(7);
		category.storeId = cursor.getInt(8);

		return category;
	}

}
