/*
 * Converts PhraseItem objects to and from rows of the SQLite table "phrase": an autoincrement _ID,
 * then phrase_id, store_id, member_id and phrase_content. toContentValues writes by column name,
 * and fromCursor reads by index 1 to 4 in that declared order.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.PhraseItem;

/**
 * #Contract of Local Store
 */
public final class PhraseContract implements BaseColumns
{
// For phrase
	//TABLE
	public static final String TABLE_NAME = "PhraseTable";
	public static final String TABLE = "phrase";
	//Fields
	public static final String PHRASE_ID = "phrase_id";
	public static final String STORE_ID = "store_id";
	public static final String MEMBER_ID = "member_id";
	public static final String PHRASE_CONTENT = "phrase_content";
	//Projection Of All Fields
	public static final String[] PROJECTION = new String[]{_ID,PHRASE_ID
			,STORE_ID
			,MEMBER_ID
			,PHRASE_CONTENT};
	//SQL
	public static final String CREATE_TABLE = "create table if not exists "+TABLE+" ("
			+ _ID+" integer not null primary key autoincrement, "
			+PHRASE_ID+" integer, "
			+STORE_ID+" integer, "
			+MEMBER_ID+" integer, "
			+PHRASE_CONTENT+" text"
			+" )";

	/**
	 * Leaves out _ID, so each insert receives a new autoincrement key.
	 */
	public static ContentValues toContentValues(PhraseItem item) {
		ContentValues v= new ContentValues();
		v.put(PHRASE_ID, item.phraseId);
		v.put(STORE_ID, item.storeId);
		v.put(MEMBER_ID, item.memberId);
		v.put(PHRASE_CONTENT, item.phraseContent);
		return v;
	}

	// Columns are read by position in table order
	public static PhraseItem fromCursor(Cursor cursor) {
		// Needs the cursor on a row in CREATE_TABLE order. Index 0 (_ID) is skipped, and only
		// phrase_content (index 4) is read as a string.
		PhraseItem item = new PhraseItem();
		item.phraseId = cursor.getInt(1);
		item.storeId = cursor.getInt(2);
		item.memberId = cursor.getInt(3);
		item.phraseContent = cursor.getString(4);
		return item;
	}
}
