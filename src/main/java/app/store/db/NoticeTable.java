/*
 * Defines the SQLite schema of the notice table and converts Notice beans to and from its rows.
 * toContentValues builds a value set keyed by column name for inserts or updates. fromCursor reads
 * by position, so it gives correct results only on a cursor queried with PROJECTION, whose order
 * its indices follow.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.Notice;

/**
 * Implementing BaseColumns supplies _ID, the autoincrement key declared first in the table.
 */
public class NoticeTable implements BaseColumns {

	/**
	 * Differs from TABLE_NAME, and only TABLE_NAME appears in the SQL built here.
	 */
	public final static String NOTICE_TABLE = "NoticeTable";
	public final static String TABLE_NAME = "notice";
	public final static String NOTICE_ID = "notice_id";
	public final static String NOTICE_TYPE = "notice_type"; // 通知类型
	public final static String TITLE = "title"; // 标题
	public final static String CREATE_TIME = "create_time"; // 创建时间
	public final static String CONTENT = "content"; //通知内容
	public final static String VOICE_URL = "voiceurl"; // 提示音url
	public final static String VOICE_LONG = "voicelong"; // 提示音时长
	public final static String STORE_ID = "storeid"; // 门店id
	public final static String NOTICE_FIGURE = "notice_figure"; // 商品图片url
	public final static String VOICE_AUTOMATIC = "voice_automatic"; // 语音播报设置
	public final static String IS_READ = "isread"; // 是否已阅读
	public final static String NOTICE_IMG = "notice_img"; // 自定义图片
	public final static String NOTICE_WEB_URL = "notice_web_url";//自定义界面

	/**
	 * The if not exists clause lets this run on every open without error, but it leaves an
	 * existing table untouched, so a column added here is not created in a database made earlier.
	 */
	public final static String CREATE_TABLE_SQL = "create table if not exists "
			+ TABLE_NAME + " ( " + _ID + " integer not null primary key autoincrement" + " ,"
			+ NOTICE_ID + " integer" + ", " + NOTICE_TYPE + " integer" + ", "
			+ TITLE + " text" + ", " + CREATE_TIME + " text" + ", " + CONTENT
			+ " text" + ", " + VOICE_URL + " text" + ", " + VOICE_LONG
			+ " Integer" + ", " + STORE_ID + " Integer" + ", " + NOTICE_FIGURE
			+ " text" + ", "+ VOICE_AUTOMATIC + " Integer" + ", "
			+ IS_READ + " Integer" + ", "
			+ NOTICE_IMG + " text" + ", " 
			+ NOTICE_WEB_URL+" text)";

	/**
	 * Index 0 is _ID and indices 1 to 13 follow the order fromCursor reads, so a new column added
	 * here must also be read in fromCursor at its new index.
	 */
	public final static String[] PROJECTION = { _ID, NOTICE_ID, NOTICE_TYPE,
			TITLE, CREATE_TIME, CONTENT, VOICE_URL, VOICE_LONG, STORE_ID,
			NOTICE_FIGURE,VOICE_AUTOMATIC,IS_READ,NOTICE_IMG,NOTICE_WEB_URL };

	/**
	 * Every column except _ID is filled, so an insert lets SQLite assign the row key; the isread
	 * column takes the bean's spare field.
	 */
	public static ContentValues toContentValues(Notice notice) {
		ContentValues cv = new ContentValues();
		cv.put(NOTICE_ID ,notice.noticeId);
		cv.put(NOTICE_TYPE, notice.noticeType);
		cv.put(TITLE, notice.title);
		cv.put(CREATE_TIME, notice.createTime);
		cv.put(CONTENT, notice.content);
		cv.put(VOICE_URL, notice.voiceUrl);
		cv.put(VOICE_LONG, notice.voiceLength);
		cv.put(STORE_ID, notice.storeId);
		cv.put(NOTICE_FIGURE, notice.noticeFigure);
		cv.put(VOICE_AUTOMATIC, notice.voiceAutomatic);
		cv.put(IS_READ, notice.spare);
		cv.put(NOTICE_IMG, notice.noticeImg);
		cv.put(NOTICE_WEB_URL, notice.noticeWebUrl);
		return cv;
	}

	/**
	 * Reads the row the cursor currently points at, so the caller must move the cursor first;
	 * index 0 (_ID) is skipped, and spare receives the isread value at index 11.
	 */
	public static Notice fromCursor(Cursor cursor) {
		Notice notice = new Notice();
		notice.noticeId = cursor.getInt(1);
		notice.noticeType = cursor.getInt(2);
		notice.title = cursor.getString(3);
		notice.createTime = cursor.getInt(4);
		notice.content = cursor.getString(5);
		notice.voiceUrl = cursor.getString(6);
		notice.voiceLength = cursor.getInt(7);
		notice.storeId = cursor.getInt(8);
		notice.noticeFigure = cursor.getString(9);
		notice.voiceAutomatic = cursor.getInt(10);
		notice.spare = cursor.getInt(11);
		notice.noticeImg = cursor.getString(12);
		notice.noticeWebUrl = cursor.getString(13);
		return notice;
	}
}
