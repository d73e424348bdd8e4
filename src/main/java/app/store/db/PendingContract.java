/*
 * Stores PrintJob objects in the SQLite table "pend", which has an autoincrement _ID and four data
 * columns. toContentValues writes them by name and fromCursor reads them back by index 1 to 4 in
 * CREATE_TABLE order.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.PrintJob;

/**
 * #Contract of Local Store
 */
public final class PendingContract implements BaseColumns
{
	//TABLE
	public static final String TABLE_NAME = "PendingTable";
	public static final String TABLE = "pend";
	//Fields
	public static final String PEND_ID = "pend_id";
	public static final String PEND_ORDER_ID = "pend_order_id";
	public static final String NAME = "name";
	public static final String STORE_ID = "store_id";
	//Projection Of All Fields
	public static final String[] PROJECTION = new String[]{_ID,PEND_ID
			,PEND_ORDER_ID
			,NAME
			,STORE_ID};
	//SQL
	public static final String CREATE_TABLE = "create table if not exists "+TABLE+" ("
			+ _ID+" integer not null primary key autoincrement, "
			+PEND_ID+" integer, "
			+PEND_ORDER_ID+" integer, "
			+NAME+" text, "
			+STORE_ID+" integer"
			+" )";

    /**
     * _ID is not written, so SQLite assigns it on insert.
     */
    public static ContentValues toContentValues(PrintJob printJob) {
		ContentValues v= new ContentValues();
		// The job's printId is stored in pend_id and read back from index 1.
		v.put(PEND_ID, printJob.printId);
		v.put(PEND_ORDER_ID, printJob.pendOrderId);
		v.put(NAME, printJob.name);
		v.put(STORE_ID, printJob.storeId);
		return v;
	}

	// Columns are read by position in table order
	public static PrintJob fromCursor(Cursor cursor) {
		// Reads the cursor's current row by position and skips index 0 (_ID), so the returned
		// PrintJob carries no row key.
		PrintJob item = new PrintJob();
        item.printId = cursor.getInt(1);
		item.pendOrderId = cursor.getInt(2);
        item.name = cursor.getString(3);
        item.storeId = cursor.getInt(4);
        return item;
	}
}
