/*
 * Converts PrintBean objects to and from rows of the SQLite table "print_device", which has an
 * autoincrement _ID and ten data columns. toContentValues writes each field by column name, and
 * fromCursor reads the fields back by index 1 to 10 in CREATE_TABLE order. Some bean fields are
 * stored under unrelated column names, so the pairing must be kept the same in both methods.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.PrintBean;

/**
 * #Contract of Local Store
 */
public final class PrintDeviceContract implements BaseColumns
{
// For print
	//TABLE
	public static final String TABLE_NAME = "PrintDeviceTable";
	public static final String TABLE = "print_device";
	//Fields
	public static final String PRINT_ID = "print_id";
	public static final String STORE_PRINT_ID = "store_print_id";
	public static final String PRINT_TYPE = "print_type";
	public static final String PRINT_NAME = "print_name";
	public static final String PRINT_STATE = "print_state";
	public static final String PRINT_NUM = "print_num";
	public static final String CONNECTION_SIGN = "connection_sign";
	public static final String CONNECT_METHOD = "connect_method";
	public static final String INFO = "info";
	public static final String STORE_ID = "store_id";
	//Projection Of All Fields
	public static final String[] PROJECTION = new String[]{_ID,PRINT_ID
			,STORE_PRINT_ID
			,PRINT_TYPE
			,PRINT_NAME
			,PRINT_STATE
			,PRINT_NUM
			,CONNECTION_SIGN
			,CONNECT_METHOD
			,INFO,STORE_ID};
	//SQL
	public static final String CREATE_TABLE = "create table if not exists "+TABLE+" ("
			+ _ID+" integer not null primary key autoincrement, "
			+PRINT_ID+" integer, "
			+STORE_PRINT_ID+" integer, "
			+PRINT_TYPE+" integer, "
			+PRINT_NAME+" text, "
			+PRINT_STATE+" integer, "
			+PRINT_NUM+" integer, "
			+CONNECTION_SIGN+" integer, "
			+CONNECT_METHOD+" integer, "
			+INFO+" text, "
			+STORE_ID+" integer"
			+" )";

	/**
	 * Leaves _ID unset, so SQLite assigns it on insert.
	 */
	public static ContentValues toContentValues(PrintBean item) {
		ContentValues v= new ContentValues();
		v.put(PRINT_ID, item.printId);
		v.put(STORE_PRINT_ID, item.storePrintId);
		v.put(PRINT_TYPE, item.printType);
		v.put(PRINT_NAME, item.printName);
		v.put(PRINT_STATE, item.printState);
		v.put(PRINT_NUM, item.printNum);
		// printFlag goes to connection_sign and printCount to connect_method. fromCursor reads
		// indexes 7 and 8 back into those same fields.
		v.put(CONNECTION_SIGN, item.printFlag);
		v.put(CONNECT_METHOD, item.printCount);
		// printRemark is stored as the text column info and read back with getString at index 9.
		v.put(INFO, item.printRemark);
		v.put(STORE_ID, item.storeId);
		return v;
	}

	// Columns are read by position in table order
	public static PrintBean fromCursor(Cursor cursor) {
		// Expects the cursor on a row in CREATE_TABLE column order and skips index 0 (_ID).
		// print_name (4) and info (9) are the only columns read as strings.
		PrintBean item = new PrintBean();
		item.printId = cursor.getInt(1);
		item.storePrintId = cursor.getInt(2);
		item.printType = cursor.getInt(3);
		item.printName = cursor.getString(4);
		item.printState = cursor.getInt(5);
		item.printNum = cursor.getInt(6);
		item.printFlag = cursor.getInt(7);
		item.printCount = cursor.getInt(8);
		item.printRemark = cursor.getString(9);
		item.storeId = cursor.getInt(10);
		return item;
	}
}
