/*
 * Converts PresentBean objects to and from rows of the SQLite table "present", which has an
 * autoincrement _ID and fifteen data columns. Only name, descript and purl are text; every other
 * data column is an integer. toContentValues writes the fields under their column names, and
 * fromCursor reads them back by index 1 to 15. Those indexes follow the order in CREATE_TABLE,
 * which PROJECTION repeats.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.PresentBean;

/**
 * #Contract of Local Stored Present
 */
public final class PresentContract implements BaseColumns
{
	// For present
	//TABLE
	public static final String TABLE_NAME = "PresentTable";
	public static final String TABLE = "present";
	//Fields
	public static final String PRESENT_ID = "present_id";
	public static final String NAME = "name";
	public static final String DESCRIPT = "descript";
	public static final String PURL = "purl";
	public static final String SCORE = "score";
	public static final String NUM = "num";
	public static final String TYPE = "type";
	public static final String STORE_ID = "store_id";
	public static final String PNUM = "pnum";
	public static final String COMMOM_NUM = "commom_num";
	public static final String COMMOM_SWITCH = "commom_switch";
	public static final String PRIZE_SWITCH = "prize_switch";
	public static final String COUPONS_ID = "coupons_id";
	public static final String DAY = "day";
	public static final String LOWEST_GRADE = "lowest_grade";
	//Projection Of All Fields
	public static final String[] PROJECTION = new String[]{_ID,PRESENT_ID
			,NAME
			,DESCRIPT
			,PURL
			,SCORE
			,NUM
			,TYPE
			,STORE_ID
			,PNUM
			,COMMOM_NUM
			,COMMOM_SWITCH
			,PRIZE_SWITCH
			,COUPONS_ID
			,DAY
			,LOWEST_GRADE};
	//SQL
	public static final String CREATE_TABLE = "create table if not exists "+TABLE+" ("
			+ _ID+" integer not null primary key autoincrement, "
			+PRESENT_ID+" integer, "
			+NAME+" text, "
			+DESCRIPT+" text, "
			+PURL+" text, "
			+SCORE+" integer, "
			+NUM+" integer, "
			+TYPE+" integer ,"
			+STORE_ID+" integer, "
			+PNUM+" integer, "
			+COMMOM_NUM+" integer ,"
			+COMMOM_SWITCH+" integer, "
			+PRIZE_SWITCH+" integer, "
			+COUPONS_ID+" integer, "
			+DAY+" integer, "
			+LOWEST_GRADE+" integer"
			+" )";

	/**
	 * Copies all fifteen data fields. Because _ID is left out, SQLite assigns it on insert.
	 */
	public static ContentValues toContentValues(PresentBean item) {
		ContentValues v= new ContentValues();
		v.put(PRESENT_ID, item.presentId);
		v.put(NAME, item.name);
		// Several columns take fields with other names: description goes to descript, imageUrl to
		// purl, presentType to type and pieces to pnum. fromCursor uses the same pairing at
		// indexes 3, 4, 7 and 9.
		v.put(DESCRIPT, item.description);
		v.put(PURL, item.imageUrl);
		v.put(SCORE, item.score);
		v.put(NUM, item.num);
		v.put(TYPE, item.presentType);
		v.put(STORE_ID, item.storeId);
		v.put(PNUM, item.pieces);
		// commonNum and commonSwitch go to commom_num and commom_switch. Those are the column
		// names as CREATE_TABLE declares them, so the keys must stay spelled this way.
		v.put(COMMOM_NUM, item.commonNum);
		v.put(COMMOM_SWITCH, item.commonSwitch);
		v.put(PRIZE_SWITCH, item.prizeSwitch);
		v.put(COUPONS_ID, item.couponsId);
		v.put(DAY, item.day);
		v.put(LOWEST_GRADE, item.lowestGrade);
		return v;
	}

	// Columns are read by position in table order
	public static PresentBean fromCursor(Cursor cursor) {
		// Reads the cursor's current row by position and skips index 0 (_ID). For example, index
		// 13 is coupons_id because it is declared after prize_switch (12) and before day (14).
		PresentBean item = new PresentBean();
		item.presentId = cursor.getInt(1);
		item.name = cursor.getString(2);
		item.description = cursor.getString(3);
		item.imageUrl = cursor.getString(4);
		item.score = cursor.getInt(5);
		item.num = cursor.getInt(6);
		item.presentType = cursor.getInt(7);
		item.storeId = cursor.getInt(8);
		item.pieces = cursor.getInt(9);
		item.commonNum = cursor.getInt(10);
		item.commonSwitch = cursor.getInt(11);
		item.prizeSwitch = cursor.getInt(12);
		item.couponsId = cursor.getInt(13);
		item.day = cursor.getInt(14);
		item.lowestGrade = cursor.getInt(15);
		return item;
	}
}
