/*
 * Persists store types in the storetype table and converts each row to and from a StoreType bean.
 * Columns are read by position in the order given by COLUMNS.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.StoreType;

public class StoreTypeTable implements BaseColumns {

	public static final String TABLE_NAME = "storetype";
	public static final String TABLE_LABEL = "StoreTypeTable";

	public static final String STORE_TYPE_ID = "store_type_id";
	public static final String STORE_TYPE_NAME = "store_type_name";
	public static final String CHANNEL_ID = "channel_id";
	public static final String SORT = "sort";

	public static final String[] COLUMNS = new String[] { _ID, STORE_TYPE_ID,
			STORE_TYPE_NAME, CHANNEL_ID, SORT };

	/**
	 * channel_id is a text column in this table and fromCursor reads it with getString, whereas
	 * the Store table keeps its channel_id as an integer.
	 */
	public static final String CREATE_TABLE_SQL = "create table if not exists "
			+ TABLE_NAME + " ( " + _ID
			+ " integer not null primary key autoincrement , "
			+ STORE_TYPE_ID + " integer, " + STORE_TYPE_NAME + " text, "
			+ CHANNEL_ID + " text, " + SORT + " integer )";

	/**
	 * 传入Bean对象，返回ContentValues
	 * 
	 * @param storeType
	 * @return
	 */
	public static ContentValues toContentValues(StoreType storeType) {
		// _ID is not put, so inserts get an autoincrement key.
		ContentValues contentValues = new ContentValues();

		contentValues.put(STORE_TYPE_ID, storeType.storeTypeId);
		contentValues.put(STORE_TYPE_NAME, storeType.storeTypeName);
		contentValues.put(CHANNEL_ID, storeType.channelId);
		contentValues.put(SORT, storeType.sort);

		return contentValues;
	}

	public static StoreType fromCursor(Cursor cursor) {

		StoreType storeType = new StoreType();
		// Index 0 (_ID) is skipped; positions 1 to 4 follow COLUMNS.
		storeType.storeTypeId = cursor.getInt(1);
		storeType.storeTypeName = cursor.getString(2);
		storeType.channelId = cursor.getString(3);
		storeType.sort = cursor.getInt(4);

		return storeType;
	}

}
