/*
 * Exposes the instant-messaging SQLite tables (roster, message, muc_group, muc_user) to
 * content-resolver clients by mapping each incoming URI to a match code with a static UriMatcher
 * and switching on that code in every CRUD method. Each call fetches its database from
 * DatabaseHelper through getDatabase, and a null database turns the call into a no-op result (null
 * or 0). Successful writes call notifyChange on the matching contract URI, and every non-null
 * query cursor is registered for the URI that was asked for, so observers re-query after changes.
 * Three query-only codes run fixed joined SQL instead of single-table queries.
 */
package com.obnovia.srv.cntim.dao;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.util.FileLogger;

import com.obnovia.srv.cntim.data.ChatUris;
import com.obnovia.srv.cntim.data.DatabaseHelper;
import com.obnovia.srv.cntim.data.MucGroupContract;
import com.obnovia.srv.cntim.data.MucUserContract;
import com.obnovia.srv.cntim.data.RosterContract;

import java.util.ArrayList;

/**
 * 各种数据库统一操作的容器
 */
public class IMProvider extends ContentProvider {
	private static final String TAG = "IMProvider";
	
	public static String sDefaultText = "";
	
	public static final String AUTHORITY = "com.obnovia.srv.cntim.qqcg.provider.IM";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	/**
	 * Alias given to the roster table in the ROSTER and ROSTER_ID queries, so callers can qualify
	 * roster columns as main_result.column in their projection, selection or sort order.
	 */
	public static final String MAIN_RESULT = "main_result";

	/**
	 * Match codes returned by URI_MATCHER.match; they only need to be distinct, and NO_MATCH (-1)
	 * for unregistered paths falls into each switch's default branch.
	 */
	private static final int ROSTER = 1;
	private static final int ROSTER_ID = 2;
	private static final int MESSAGE = 3;
	private static final int MESSAGE_ID = 4;
	private static final int MUC_GROUP = 6;
	private static final int ADD_MUC_GROUP_ONNO = 7;
	private static final int MUC_USER = 8;
	private static final int DIALOG_LIST = 105;
	private static final int MSG_WITH_SENDER_INFO = 201;
	private static final int GROUP_MEMBER = 301;
	
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI(AUTHORITY, "roster", ROSTER);
		// "#" only matches a numeric segment, so roster/12 gives ROSTER_ID with
		// getPathSegments().get(1) equal to "12", while roster/abc matches nothing.
		URI_MATCHER.addURI(AUTHORITY, "roster/#", ROSTER_ID);
		URI_MATCHER.addURI(AUTHORITY, "message", MESSAGE);
		URI_MATCHER.addURI(AUTHORITY, "message/#", MESSAGE_ID);
		URI_MATCHER.addURI(AUTHORITY, "dialogList", DIALOG_LIST);
		URI_MATCHER.addURI(AUTHORITY, "muc_group", MUC_GROUP);
		// Path matching is case-sensitive, so this code is reached only by the exact upper-case
		// segment; insert is the only method that handles it.
		URI_MATCHER.addURI(AUTHORITY, "ADD_MUC_GROUP_ONNO", ADD_MUC_GROUP_ONNO);
		URI_MATCHER.addURI(AUTHORITY, "muc_user", MUC_USER);
		URI_MATCHER.addURI(AUTHORITY, "msgWithSenderInfo", MSG_WITH_SENDER_INFO);
		URI_MATCHER.addURI(AUTHORITY, "groupMember", GROUP_MEMBER);  
	}
	
	/*************************  我的数据库辅助类 ***********************************/
	/**
	 * 获取数据库实例
	 */
	private SQLiteDatabase getDatabase() {
		// Returns null only when no helper is available; a null or closed database is logged but
		// still returned, and callers test only for null.
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(this.getContext());
		
		if ( dbHelper == null ) {
			return null;
		}
		
		SQLiteDatabase db = dbHelper.getSQLiteDatabase();
		
		//判断数据库是否打开
		if ( db == null  || 
			 !db.isOpen() ) {
			FileLogger.logTagged(TAG, "打开数据库失败");
		}
		
		return db;
	}
	
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		
		SQLiteDatabase db = this.getDatabase();
		if ( db == null ) {
			return null;
		}
		
		ContentProviderResult[] results = null;
		// super.applyBatch dispatches each operation back to this provider's insert, update or
		// delete; the transaction commits only when none of them throws, otherwise endTransaction
		// in the finally block rolls everything back and the exception propagates.
		db.beginTransaction();
		
		try {
			results = super.applyBatch(operations);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		
		return results;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase mCountSQLiteDatabase = this.getDatabase();
		if ( mCountSQLiteDatabase == null ) {
			return 0;
		}
		
		int count = 0;
		
		switch (URI_MATCHER.match(uri)) {
			case ROSTER:
				count = mCountSQLiteDatabase.delete("roster", selection,
					selectionArgs);
				// Observers are told only when at least one row was removed, and the notified URI
				// is the table's contract URI, not the URI passed in.
				if ( count > 0 ) {
					Uri notiuri = RosterContract.CONTENT_URI;
					
					this.getContext().getContentResolver().notifyChange(notiuri, null);
				}
				break;
			case ROSTER_ID:
				// Segment 0 is the table path, so segment 1 is the numeric row id guaranteed by
				// the "#" pattern.
				String rosterid = uri.getPathSegments().get(1);
				// Example: roster/5 with selection "jid=?" deletes where "_id=5 AND (jid=?)"; the
				// parentheses keep an OR inside the caller's selection from widening the match
				// beyond row 5.
				count = mCountSQLiteDatabase.delete(
					"roster",
					TextUtils.isEmpty(selection) ? "_id=" + rosterid 
							: "_id=" + rosterid + " AND ("
							+ selection + ")", selectionArgs);
				
				if ( count > 0 ) {
					Uri notiuri = RosterContract.CONTENT_URI;
					
					this.getContext().getContentResolver().notifyChange(notiuri, null);
				}
				break;
			case MESSAGE:
				count = mCountSQLiteDatabase.delete("message", selection,
					selectionArgs);
				if ( count > 0 ) {
					Uri notiuri = ChatUris.CONTENT_URI;
					
					this.getContext().getContentResolver().notifyChange(notiuri, null);
				}
				break;
			case MESSAGE_ID:
				String messageid = uri.getPathSegments().get(1);
				count = mCountSQLiteDatabase.delete(
					"message",
					TextUtils.isEmpty(selection) ? "_id=" + messageid 
						: "_id=" + messageid + " AND (" + selection + ")",
					selectionArgs);
				
				if ( count > 0 ) {
					Uri notiuri = ChatUris.CONTENT_URI;
					
					this.getContext().getContentResolver().notifyChange(notiuri, null);
				}
				break;

			case MUC_GROUP:
				count = mCountSQLiteDatabase.delete("muc_group", selection, selectionArgs);
				if ( count > 0 ) {
					Uri notiuri = MucGroupContract.CONTENT_URI;
					
					this.getContext().getContentResolver().notifyChange(notiuri, null);
				}
				break;
			case MUC_USER:
				count = mCountSQLiteDatabase.delete("muc_user", selection, selectionArgs);
				if ( count > 0 ) {
					Uri notiuri = MucUserContract.CONTENT_URI;
					
					this.getContext().getContentResolver().notifyChange(notiuri, null);
				}
				break;
			// Paths not listed above, including the join-only and ADD_MUC_GROUP_ONNO codes, cannot
			// be deleted through this provider.
			default: {
				throw new IllegalArgumentException("Cannot delete from uri: " + uri);
			}
		}
		
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Only the roster and message paths have a MIME type; every other code, even ones query
		// accepts, throws here.
		switch (URI_MATCHER.match(uri)) {
			case ROSTER:
				return "vnd.android.cursor.dir/vnd.XunXinCnt.roster";
			case ROSTER_ID:
				return "vnd.android.cursor.item/vnd.XunXinCnt.roster";
			case MESSAGE:
				return "vnd.android.cursor.dir/vnd.XunXin.message";
			case MESSAGE_ID:
				return "vnd.android.cursor.item/vnd.XunXin.message";
			default:
				throw new IllegalArgumentException("Unknown uri");
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Stays 0 until an insert runs; SQLiteDatabase.insert returns -1 on failure, so the id >
		// -1 checks below mean a row was written.
		long id = 0;
		SQLiteDatabase mCountSQLiteDatabase = this.getDatabase();
		if ( mCountSQLiteDatabase == null ) {
			Log.e("db", "error");
			return null;
		}
		
		switch (URI_MATCHER.match(uri)) {
			case ROSTER:
				// "jid" is the null-column hack: if initialValues is empty, SQLite still inserts a
				// row with jid set to NULL.
				id = mCountSQLiteDatabase.insert("roster",
					"jid", initialValues);
				if ( id > -1 ) {
					Uri insertUri = ContentUris.withAppendedId(RosterContract.CONTENT_URI, id);
					this.getContext().getContentResolver().notifyChange(insertUri, null);
					return insertUri;
				}
				break;

			case MESSAGE:
				id = mCountSQLiteDatabase.insert("message",
					"date", initialValues);
				if ( id > -1 ) {
					Uri insertUri = ContentUris.withAppendedId(ChatUris.CONTENT_URI, id);					
					this.getContext().getContentResolver().notifyChange(insertUri, null);
					return insertUri;
				}
				break;

			case MUC_GROUP:
				id = mCountSQLiteDatabase.insert("muc_group",
					"jid", initialValues);
				if ( id > -1 ) {
					Uri insertUri = ContentUris.withAppendedId(MucGroupContract.CONTENT_URI, id);					
					this.getContext().getContentResolver().notifyChange(insertUri, null);
					return insertUri;
				}
				break;

			case ADD_MUC_GROUP_ONNO:
				// 群不存在时才插入
				String jidOfGroup = initialValues.getAsString("jid");
				
				// Looks up an existing group by jid before inserting; a missing jid is bound as
				// the text "null" by String.valueOf.
				String querySql = "select _id from muc_group where jid=?";
				Cursor c = mCountSQLiteDatabase.rawQuery(querySql,
						new String[] { String.valueOf(jidOfGroup) });
				
				// Either way the cursor is closed before leaving; when the group already exists
				// the method breaks out and returns null, so callers cannot tell "already present"
				// from a failed insert.
				if ( c == null || c.getCount() == 0 ) {
					if ( c != null ) {
						c.close();
					}
					id = mCountSQLiteDatabase.insert("muc_group",
						"jid", initialValues);
					if ( id > -1 ) {
						Uri insertUri = ContentUris.withAppendedId(
							MucGroupContract.CONTENT_URI, id);					
						this.getContext().getContentResolver().notifyChange(
							insertUri, null);
						return insertUri;
					}
				} else {
					c.close();
				}
				break;

			case MUC_USER:
				
				id = mCountSQLiteDatabase.insert("muc_user",
						"jid", initialValues);
					if ( id > -1 ) {
						Uri insertUri = ContentUris.withAppendedId(
								MucUserContract.CONTENT_URI, id);					
						this.getContext().getContentResolver().notifyChange(
								insertUri, null);
						return insertUri;
					}
				break;
		}
		// Reached for unmatched URIs and failed inserts alike; insert never throws for an unknown
		// URI.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase mCountSQLiteDatabase = this.getDatabase();
		if ( mCountSQLiteDatabase == null ) {
			return null;
		}
		
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		Cursor c = null;
		switch (URI_MATCHER.match(uri)) {
			case ROSTER:
				// The builder's table string is used verbatim in FROM, producing "roster
				// main_result".
				queryBuilder.setTables("roster main_result");				
				c = queryBuilder.query(mCountSQLiteDatabase, projection, selection,
					selectionArgs, null, null, sortOrder);
				break;

			case ROSTER_ID:
				queryBuilder.setTables("roster main_result");
				// The two appendWhere calls build "_id=7" for roster/7, and the builder ANDs it
				// with the caller's selection.
				queryBuilder.appendWhere("_id=");
				queryBuilder.appendWhere(uri.getPathSegments().get(1));
				c = queryBuilder.query(mCountSQLiteDatabase, projection, selection,
					selectionArgs, null, null, sortOrder);
				break;

			case MESSAGE:
				queryBuilder.setTables("message");
				
				c = queryBuilder.query(mCountSQLiteDatabase, projection, selection,
					selectionArgs, null, null, sortOrder);
				break;

			case MESSAGE_ID:
				queryBuilder.setTables("message");
				queryBuilder.appendWhere("_id=");
				queryBuilder.appendWhere(uri.getPathSegments().get(1));

				c = queryBuilder.query(mCountSQLiteDatabase, projection, selection,
					selectionArgs, null, null, sortOrder);
				break;
			case DIALOG_LIST:
				// Subquery msg1 keeps the latest date per jid, then joins message back on jid and
				// date to fetch that latest row; two messages of one jid sharing the max date
				// yield two rows. For dialog_type 1 the alias comes from muc_group.room_name,
				// otherwise from roster.alias. Projection, selection, selectionArgs and sortOrder
				// are ignored.
				String sql = "select msg1.jid as jid, msg2.dialog_type as dlgType, msg2.msg_type msgType, "
						+ "msg2.message as message, msg2.store_id as store_id, msg2.store_name as store_name, "
						+ "msg2.sender_name as sender_name, msg2.direction as direction, msg2.date as date, "
						+ "msg2.status as status, ros.head_icon as headIcon, "
						+ "case when msg2.dialog_type = 1 then mg.room_name else ros.alias end as alias  "
						+ "from (select jid as jid, max(date) as date from message group by jid) msg1 "
						+ "left join message msg2 on msg1.jid = msg2.jid and msg1.date = msg2.date "
						+ "left join roster ros on msg1.jid = ros.jid  "
						+ "left join muc_group mg on msg1.jid = mg.jid order by msg1.date desc";
				FileLogger.debugWithTag(TAG, "dialog list sql:" + sql);
				c = mCountSQLiteDatabase.rawQuery(sql, null);
				break;

			case MUC_GROUP:
				queryBuilder.setTables("muc_group");
				c = queryBuilder.query(mCountSQLiteDatabase, projection, selection,
					selectionArgs, null, null, sortOrder);
				break;

			case MUC_USER:
				queryBuilder.setTables("muc_user");
				c = queryBuilder.query(mCountSQLiteDatabase, projection, selection,
					selectionArgs, null, null, sortOrder);
				break;
				
			// selectionArgs must hold exactly one value, bound to msg.jid. The roster join matches
			// groupchat_sender for dialog_type 1 and jid otherwise, so head_icon belongs to the
			// actual sender; the muc_user join adds the sender's alias inside that room. Rows come
			// oldest first.
			case MSG_WITH_SENDER_INFO:
				//selectionArgs[0]是chatid
				String sqlMsgWithSender = "select msg._id as _id, msg.message as message, msg.msg_type as msg_type, "
						+ "msg.dialog_type as dialog_type, msg.direction as direction, msg.jid as jid, "
						+ "msg.date as date, msg.status as status, msg.groupchat_sender as groupchat_sender, "
						+ "msg.local_path as local_path, msg.thumb_url as thumb_url, msg.remote_url as remote_url,"
						+ "msg.voice_url as voice_url, msg.file_size as file_size, msg.voice_length as voice_length, "
						+ "msg.fail_reason as fail_reason,msg.voice_local_path as voice_local_path,  "
						+ "msg.external_data as external_data,msg.store_id as store_id, msg.store_name as store_name, "
						+ "msg.sender_name as sender_name, msg.sender_type as sender_type, "
						+ "ros.head_icon as head_icon, mu.alias as alias from message msg"
						// 消息表和roster表关联查询
						+ " left join roster ros on case when msg.dialog_type = 1"
						+ " then msg.groupchat_sender = ros.jid else msg.jid = ros.jid end"
						// 关联群成员别名，主要针对群聊
						+ " left join muc_user mu on mu.room_jid = msg.jid and mu.jid = msg.groupchat_sender"
						+ " where msg.jid = ? order by msg.date asc";  
				FileLogger.debugWithTag(TAG, "messages with sender info sql:" + sqlMsgWithSender);
				c = mCountSQLiteDatabase.rawQuery(sqlMsgWithSender, selectionArgs);
				break;
				
			// Only selectionArgs[0] (the room jid) is used; a null or empty array throws before
			// the query runs.
			case GROUP_MEMBER:
				//selectionArgs[0]是roomjid
				String sqlgroupmember = "select mu.jid as jid, mu.alias as alias, ros.head_icon as head_icon "
						+ "from muc_user mu left join roster ros on mu.jid = ros.jid "
						+ "where mu.room_jid = ?";

				FileLogger.debugWithTag(TAG, "messages with sender info sql:" + sqlgroupmember);
				c = mCountSQLiteDatabase.rawQuery(sqlgroupmember,
						new String[] { String.valueOf(selectionArgs[0]) });
				break;
				
			default:
				throw new IllegalArgumentException("Unknown uri " + uri);
		}
		// The cursor watches the requested URI, so it is refreshed only when a notifyChange
		// reaches that URI.
		if (c == null) {
			FileLogger.errorWithTag("IMProvider", "query: failed");
		} else {
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		// Same null-database rule as delete: no update happens and 0 is reported.
		SQLiteDatabase mCountSQLiteDatabase = this.getDatabase();
		if ( mCountSQLiteDatabase == null ) {
			return 0;
		}
		
		int count = 0;

		switch (URI_MATCHER.match(uri)) {
			case ROSTER:
				count = mCountSQLiteDatabase.update("roster",
					values, where, whereArgs);
				if ( count > 0 ) {
					Uri notiuri = RosterContract.CONTENT_URI;
					
					this.getContext().getContentResolver().notifyChange(notiuri, null);
				}
				break;

			case ROSTER_ID:
				String rosterid = uri.getPathSegments().get(1);
				// Long.parseLong turns the numeric segment into a long; for ROSTER_ID the caller's
				// where and whereArgs are not used, unlike MESSAGE_ID below.
				count = mCountSQLiteDatabase.update("roster",
					values, "_id=" + Long.parseLong(rosterid), null);
				
				if ( count > 0 ) {
					Uri notiuri = RosterContract.CONTENT_URI;
					
					this.getContext().getContentResolver().notifyChange(notiuri, null);
				}
				break;

			case MESSAGE:
				count = mCountSQLiteDatabase.update("message",
					values, where, whereArgs);
				
				if ( count > 0 ) {
					Uri notiuri = ChatUris.CONTENT_URI;
					
					this.getContext().getContentResolver().notifyChange(notiuri, null);
				}
				break;

			case MESSAGE_ID:
				String messageid = uri.getPathSegments().get(1);
				// A non-empty where is ANDed with the path id. whereArgs are bound to its "?"
				// placeholders.
				count = mCountSQLiteDatabase.update(
					"message",
					values,
					TextUtils.isEmpty(where) ? "_id=" + messageid
							: "_id=" + messageid + " AND (" + where + ")", whereArgs);
				
				if ( count > 0 ) {
					Uri notiuri = ChatUris.CONTENT_URI;
					
					this.getContext().getContentResolver().notifyChange(notiuri, null);
				}
				break;

			case MUC_GROUP:
				count = mCountSQLiteDatabase.update(
						"muc_group",
						values, where, whereArgs);
					if ( count > 0 ) {
						Uri notiuri = MucGroupContract.CONTENT_URI;
						
						this.getContext().getContentResolver().notifyChange(notiuri, null);
					}
					break;
			// muc_user and the remaining codes cannot be updated; this throws
			// UnsupportedOperationException, whereas delete uses IllegalArgumentException for the
			// same situation.
			default: {
				throw new UnsupportedOperationException("Cannot update uri: " + uri);
			}
		}
		
		return count;
	}
}
