/*
 * Maps the credits table to and from CreditRecord beans; each row is keyed by a unique credits id.
 * toContentValues produces the values a caller inserts. fromCursor reads a row back by fixed
 * column position, so queries must use COLUMNS, or the same column order, as their projection.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.CreditRecord;

public class CreditsTable implements BaseColumns {

	public static final String TABLE_NAME = "credits";
	public static final String TABLE_LABEL = "CreditsTable";

	public static final String CREDITS_ID = "credits_id";
	public static final String MID = "mid";
	public static final String TID = "tid";
	public static final String CREATE_TIME = "create_time";
	public static final String GIVE_REASON = "give_reason";
	public static final String SCORE = "score";
	public static final String CREDITS_NAME = "credits_name";
	public static final String MEMBER_NAME = "member_name";
	public static final String STORE_ID = "storeid";
	public static final String OPERATER = "operater";

	/**
	 * Eleven entries. The index of each name here is the index fromCursor passes to the cursor,
	 * with _ID at 0 left unread.
	 */
	public static final String[] COLUMNS = new String[] { _ID, CREDITS_ID, MID,
			TID, CREATE_TIME, GIVE_REASON, SCORE, CREDITS_NAME, MEMBER_NAME,
			STORE_ID, OPERATER };

	/**
	 * credits_id is declared unique, so inserting a second record with an existing credits id
	 * violates the constraint. What happens then depends on the conflict handling of the caller's
	 * insert.
	 */
	public static final String CREATE_TABLE_SQL = "create table if not exists "
			+ TABLE_NAME + " ( " + _ID
			+ " integer not null primary key autoincrement ," + CREDITS_ID
			+ " integer unique, " + MID + " integer, " + TID + " integer, "
			+ CREATE_TIME + " integer, " + GIVE_REASON + " text, " + SCORE
			+ " integer, " + CREDITS_NAME + " text, " + MEMBER_NAME + " text, "
			+ STORE_ID + " integer, " + OPERATER + " text )";

	/**
	 * 传入Bean对象，返回ContentValues
	 * 
	 * @param creditsItem
	 * @return
	 */
	public static ContentValues toContentValues(CreditRecord creditsItem) {
		// No _ID is put, so the key comes from autoincrement.
		ContentValues contentValues = new ContentValues();

		contentValues.put(CREDITS_ID, creditsItem.creditsId);
		contentValues.put(MID, creditsItem.memberId);
		contentValues.put(TID, creditsItem.tid);
		contentValues.put(CREATE_TIME, creditsItem.createTime);
		contentValues.put(GIVE_REASON, creditsItem.giveReason);
		contentValues.put(SCORE, creditsItem.score);
		contentValues.put(CREDITS_NAME, creditsItem.creditsName);
		contentValues.put(MEMBER_NAME, creditsItem.memberName);
		contentValues.put(STORE_ID, creditsItem.storeId);
		contentValues.put(OPERATER, creditsItem.operator);

		return contentValues;
	}

	public static CreditRecord fromCursor(Cursor cursor) {

		CreditRecord creditsItem = new CreditRecord();
		creditsItem.creditsId = cursor.getInt(1);
		creditsItem.memberId = cursor.getInt(2);
		creditsItem.tid = cursor.getInt(3);
		// The value is read with getInt, so create_time survives the round trip intact only for
		// values within the int range.
		creditsItem.createTime = cursor.getInt(4);
		creditsItem.giveReason = cursor.getString(5);
		creditsItem.score = cursor.getInt(6);
		creditsItem.creditsName = cursor.getString(7);
		creditsItem.memberName = cursor.getString(8);
		creditsItem.storeId = cursor.getInt(9);
		creditsItem.operator = cursor.getString(10);

		return creditsItem;
	}
}
