package com.obnovia.srv.cntim.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.FileLogger;

import com.obnovia.srv.cntim.ChatMessage;
import com.obnovia.srv.cntim.data.ChatUris;
import com.obnovia.srv.cntim.data.DatabaseHelper;
import com.obnovia.srv.cntim.extension.MsgExtension;
import com.obnovia.srv.cntim.transfer.TransferTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a conversation's messages and the file transfers' rows of the member's "message" table
 * (DatabaseHelper). The columns map to the fields as in MessageDao: "_id" holds id and "direction"
 * holds direction.
 */
public class ChatDatabase {

	/** status of a transfer under way, and of one that failed. */
	private static final int TRANSFERRING = 101;
	private static final int TRANSFER_FAILED = 103;

	private static ChatDatabase instance;

	public static synchronized void init(Context context) {
		if (instance == null) {
			instance = new ChatDatabase(context);
		}
	}

	public static ChatDatabase getInstance() {
		return instance;
	}

	public ChatDatabase(Context context) {
		DatabaseHelper.setContext(context.getApplicationContext());
	}

	private SQLiteDatabase getDatabase() {
		return DatabaseHelper.getInstance(null).getSQLiteDatabase();
	}

	/**
	 * The conversation with jid, oldest first.
	 */
	public List<ChatMessage> queryMessages(String jid) {
		List<ChatMessage> list = new ArrayList<ChatMessage>();
		Cursor cursor = null;
		try {
			cursor = getDatabase().query("message", ChatUris.ALL_COLUMNS, "jid=?", new String[] { jid }, null, null,
					"date asc");
			while (cursor.moveToNext()) {
				ChatMessage msg = new ChatMessage();
				read(cursor, msg);
				list.add(msg);
			}
		} catch (Exception e) {
			FileLogger.errorThrowable(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * The transfer stored under the message id uuid, or null.
	 */
	public TransferTask getTask(String uuid) {
		Cursor cursor = null;
		try {
			cursor = getDatabase().query("message", ChatUris.ALL_COLUMNS, "_id=?", new String[] { uuid }, null, null,
					null);
			if (cursor.moveToFirst()) {
				TransferTask task = new TransferTask();
				read(cursor, task);
				task.setMediaName(cursor.getString(cursor.getColumnIndexOrThrow("fail_reason")));
				return task;
			}
		} catch (Exception e) {
			FileLogger.errorThrowable(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public boolean updateTaskValues(String uuid, ContentValues values) {
		return getDatabase().update("message", values, "_id=?", new String[] { uuid }) > 0;
	}

	public boolean updateTaskStatus(String uuid, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		return updateTaskValues(uuid, values);
	}

	/**
	 * Transfers still marked as under way were cut off by the end of the last run: mark them
	 * failed, so they can be sent again.
	 */
	public void sync() {
		ContentValues values = new ContentValues();
		values.put("status", TRANSFER_FAILED);
		getDatabase().update("message", values, "status=?", new String[] { String.valueOf(TRANSFERRING) });
	}

	private static void read(Cursor c, ChatMessage msg) {
		msg.setPacketId(c.getString(c.getColumnIndexOrThrow("pid")));
		msg.setId(c.getString(c.getColumnIndexOrThrow("_id")));
		msg.setTo(c.getString(c.getColumnIndexOrThrow("jid")));
		msg.setType(c.getInt(c.getColumnIndexOrThrow("msg_type")));
		msg.setFlags(c.getInt(c.getColumnIndexOrThrow("dialog_type")));
		msg.setText(c.getString(c.getColumnIndexOrThrow("message")));
		msg.setDirection(c.getInt(c.getColumnIndexOrThrow("direction")));
		msg.setTimestamp(c.getLong(c.getColumnIndexOrThrow("date")));
		msg.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
		msg.setLocalPath(c.getString(c.getColumnIndexOrThrow("local_path")));
		msg.setThumbUrl(c.getString(c.getColumnIndexOrThrow("thumb_url")));
		msg.setRemoteUrl(c.getString(c.getColumnIndexOrThrow("remote_url")));
		msg.setRemoteVoiceUrl(c.getString(c.getColumnIndexOrThrow("voice_url")));
		msg.setFileSize(c.getLong(c.getColumnIndexOrThrow("file_size")));
		msg.setVoiceLength(c.getLong(c.getColumnIndexOrThrow("voice_length")));
		msg.setLocalVoicePath(c.getString(c.getColumnIndexOrThrow("voice_local_path")));
		msg.setExternalData(c.getString(c.getColumnIndexOrThrow("external_data")));
		msg.setStoreId(c.getString(c.getColumnIndexOrThrow("store_id")));
		msg.setStoreName(c.getString(c.getColumnIndexOrThrow("store_name")));
		msg.setSenderName(c.getString(c.getColumnIndexOrThrow("sender_name")));
		msg.setSenderType(MsgExtension.SenderType.parse(c.getString(c.getColumnIndexOrThrow("sender_type"))));
	}
}
