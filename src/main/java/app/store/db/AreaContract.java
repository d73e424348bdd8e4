/*
 * Converts AreaBean objects to and from rows of the SQLite table named by TABLE, which holds an
 * autoincrement _ID and twelve data columns. toContentValues writes each field under its column
 * name, and fromCursor reads the same fields back by position, indexes 1 to 12. Both must follow
 * the order declared in CREATE_TABLE, which PROJECTION_ARRAY also follows.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.AreaBean;

/**
 * #Contract of Local Store
 */
public final class AreaContract implements BaseColumns
{
	// For area
	//TABLE
	public static final String TABLE_NAME = "AreaTable";
	/**
	 * TABLE, not TABLE_NAME, is the name that CREATE_TABLE uses, so queries must go through this
	 * constant.
	 */
	public static final String TABLE = "xxarea";
	//Fields
	public static final String AREA_ID = "area_id";
	public static final String AREA_NAME = "area_name";
	public static final String AREA_FIGURE = "area_figure";
	public static final String AREA_LABEL = "area_label";
	public static final String AREA_STATE = "area_state";
	public static final String BROWSE_VOL = "browse_vol";
	public static final String AREA_ADDTIME = "area_addtime";
	public static final String AREA_EDITTIME = "area_edittime";
	public static final String SORT = "sort";
	public static final String TOP = "top";
	public static final String DROP_SORT = "drop_sort";
	public static final String STORE_ID = "store_id";
	//Projection Of All Fields
	public static final String[] PROJECTION_ARRAY = new String[]{_ID
			,AREA_ID
			,AREA_NAME
			,AREA_FIGURE
			,AREA_LABEL
			,AREA_STATE
			,BROWSE_VOL
			,AREA_ADDTIME
			,AREA_EDITTIME
			,SORT
			,TOP
			,DROP_SORT
			,STORE_ID};
	//SQL
	public static final String CREATE_TABLE = "create table if not exists "+TABLE+" ("
			+ _ID+" integer not null primary key autoincrement, "
			+AREA_ID+" integer, "
			+AREA_NAME+" text, "
			+AREA_FIGURE+" text, "
			+AREA_LABEL+" text, "
			+AREA_STATE+" integer, "
			+BROWSE_VOL+" integer, "
			+AREA_ADDTIME+" integer, "
			+AREA_EDITTIME+" integer, "
			+SORT+" double, "
			+TOP+" double, "
			+DROP_SORT+" integer, "
			+STORE_ID+" integer"
			+" )";
	/**
	 * Omits _ID so that an insert gets SQLite's next autoincrement key.
	 */
	public static ContentValues toContentValues(AreaBean item) {
		ContentValues v= new ContentValues();
		v.put(AREA_ID, item.areaId);
		v.put(AREA_NAME, item.areaName);
		v.put(AREA_FIGURE, item.areaFigure);
		v.put(AREA_LABEL, item.areaLabel);
		v.put(AREA_STATE, item.areaState);
		v.put(BROWSE_VOL, item.browseVol);
		v.put(AREA_ADDTIME, item.addTime);
		v.put(AREA_EDITTIME, item.editTime);
		// sort and top are declared double, so fractional values survive the round trip and are
		// read back with getDouble at indexes 9 and 10.
		v.put(SORT, item.sort);
		v.put(TOP, item.top);
		// The bean's drop field is stored under drop_sort, and fromCursor reads index 11 back into
		// drop.
		v.put(DROP_SORT, item.drop);
		v.put(STORE_ID, item.storeId);
		return v;
	}
	// Columns are read by position in table order
	public static AreaBean fromCursor(Cursor cursor) {
		// Works on the cursor's current row and skips index 0 (_ID). For example, index 7 is
		// area_addtime and goes into addTime.
		AreaBean item = new AreaBean();
		item.areaId = cursor.getInt(1);
		item.areaName = cursor.getString(2);
		item.areaFigure = cursor.getString(3);
		item.areaLabel = cursor.getString(4);
		item.areaState = cursor.getInt(5);
		item.browseVol = cursor.getInt(6);
		item.addTime = cursor.getInt(7);
		item.editTime = cursor.getInt(8);
		item.sort = cursor.getDouble(9);
		item.top = cursor.getDouble(10);
		item.drop = cursor.getInt(11);
		item.storeId = cursor.getInt(12);
		return item;
	}
}
