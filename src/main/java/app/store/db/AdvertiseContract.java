/*
 * Converts AdvertiseBean objects to and from rows of the SQLite table "advertise", which has an
 * autoincrement _ID and six data columns. toContentValues writes them by name and fromCursor reads
 * them back by index 1 to 6 in CREATE_TABLE order.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.AdvertiseBean;

/**
 * #Contract of Local Advertise
 */
public final class AdvertiseContract implements BaseColumns
{
	// For advertise
	//TABLE
	public static final String TABLE_NAME = "AdvertiseTable";
	public static final String TABLE = "advertise";
	//Fields
	public static final String ADVERTISE_ID = "advertise_id";
	public static final String ADVERTISE_NAME = "advertise_name";
	public static final String ADVERTISE_LINK = "advertise_link";
	public static final String PURL = "purl";
	public static final String STATE = "state";
	public static final String STORE_ID = "store_id";
	//Projection Of All Fields
	public static final String[] PROJECTION = new String[]{_ID
			,ADVERTISE_ID
			,ADVERTISE_NAME
			,ADVERTISE_LINK
			,PURL
			,STATE
			,STORE_ID};
	//SQL
	public static final String CREATE_TABLE = "create table if not exists "+TABLE+" ("
			+ _ID+" integer not null primary key autoincrement, "
			+ADVERTISE_ID+" integer, "
			+ADVERTISE_NAME+" text, "
			+ADVERTISE_LINK+" text, "
			+PURL+" text, "
			+STATE+" integer, "
			+STORE_ID+" integer"
			+" )";
	/**
	 * Leaves _ID unset, so SQLite assigns it on insert.
	 */
	public static ContentValues toContentValues(AdvertiseBean item) {
		ContentValues v= new ContentValues();
		v.put(ADVERTISE_ID, item.advertiseId);
		v.put(ADVERTISE_NAME, item.advertiseName);
		v.put(ADVERTISE_LINK, item.advertiseLink);
		// The bean's imageUrl is stored under the column purl, and fromCursor reads index 4 back
		// into imageUrl.
		v.put(PURL, item.imageUrl);
		v.put(STATE, item.state);
		v.put(STORE_ID, item.storeId);
		return v;
	}
	// Columns are read by position in table order
	public static AdvertiseBean fromCursor(Cursor cursor) {
		// Expects the cursor on a row in CREATE_TABLE column order. Index 0 (_ID) is not read.
		AdvertiseBean item = new AdvertiseBean();
		item.advertiseId = cursor.getInt(1);
		item.advertiseName = cursor.getString(2);
		item.advertiseLink = cursor.getString(3);
		item.imageUrl = cursor.getString(4);
		item.state = cursor.getInt(5);
		item.storeId = cursor.getInt(6);
		return item;
	}
}
