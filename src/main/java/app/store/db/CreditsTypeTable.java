/*
 * Stores credit types (type id, name, score) in the credits_type table and converts them to and
 * from NoticeCategory beans. fromCursor reads positions 1 to 3, so the cursor must list its
 * columns in the order of COLUMNS.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.NoticeCategory;

public class CreditsTypeTable implements BaseColumns {

	public static final String TABLE_NAME = "credits_type";
	public static final String TABLE_LABEL = "Credits_typeTable";

	public static final String TYPE_ID = "type_id";
	public static final String NAME = "name";
	public static final String SCORE = "score";

	public static final String[] COLUMNS = new String[] { _ID, TYPE_ID, NAME,
			SCORE };

	public static final String CREATE_TABLE_SQL = "create table if not exists "
			+ TABLE_NAME + " ( " + _ID
			+ " integer not null primary key autoincrement ," + TYPE_ID
			+ " integer, " + NAME + " text, " + SCORE + " integer )";

	/**
	 * 传入Bean对象，返回ContentValues
	 * 
	 * @param creditsType
	 * @return
	 */
	public static ContentValues toContentValues(NoticeCategory creditsType) {
		// _ID is omitted, so autoincrement assigns the row key. type_id has no unique constraint,
		// so inserting the same type twice gives two rows.
		ContentValues contentValues = new ContentValues();

		contentValues.put(TYPE_ID, creditsType.typeId);
		contentValues.put(NAME, creditsType.name);
		contentValues.put(SCORE, creditsType.score);

		return contentValues;
	}

	public static NoticeCategory fromCursor(Cursor cursor) {

		NoticeCategory noticeCategory = new NoticeCategory();
		noticeCategory.typeId = cursor.getInt(1);
		noticeCategory.name = cursor.getString(2);
		noticeCategory.score = cursor.getInt(3);

		return noticeCategory;
	}
}
