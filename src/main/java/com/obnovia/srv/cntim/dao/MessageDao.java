/*
 * Stores and reads chat messages in the SQLite table "message" through one shared MessageDao. Each
 * method opens the database through getDatabase, treats a null handle as failure or an empty
 * result, and closes the handle before returning. Messages are written by copying ChatMessage
 * fields into ContentValues that go through insert. They are read back by mapping cursor columns
 * onto a fresh ChatMessage, using the same column names for both directions. Rows are found by
 * jid, by pid (which several rows may share) or by _id. The status updates only touch rows whose
 * direction is 1.
 */
package com.obnovia.srv.cntim.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.FileLogger;

import com.obnovia.srv.cntim.ChatMessage;
import com.obnovia.srv.cntim.data.ChatUris;
import com.obnovia.srv.cntim.data.DatabaseHelper;
import com.obnovia.srv.cntim.extension.MsgExtension;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {

	private final static String TAG = "IMMessageDao";
	
	private static MessageDao instance;
	/**
	 * Creates the instance the first time it is called, and every later call returns that same
	 * object. insertChatMessage writes through this instance rather than through the receiver.
	 */
	public static MessageDao getInstance() {
        if (instance == null) {
            instance = new MessageDao();
        }
        return instance;
    }
	
	/**
	 * Passes null to DatabaseHelper.getInstance and returns the helper's database, which may be
	 * null. Every method in this class checks for null before using it.
	 */
	public SQLiteDatabase getDatabase(){
		DatabaseHelper helper = DatabaseHelper.getInstance(null);
		return helper.getSQLiteDatabase();
	}
	
	/**
	 * Returns false when there is no database, and otherwise returns whether the write succeeded.
	 * The handle is closed after the single write.
	 */
	public boolean insert(ContentValues values){
	    SQLiteDatabase db = getDatabase();
	    if(db == null) {
	        return false;
	    }
	    
	    // replace runs INSERT OR REPLACE and returns the new row ID, or -1 on error. If the row
	    // conflicts with an existing one, SQLite deletes the old row first, so any column missing
	    // from values takes its default instead of keeping the stored value. "date" is the
	    // null-column hack that lets an empty values set still produce valid SQL.
	    long index = db.replace("message", "date", values);
	    db.close();

        return index > -1;
	}
	
	/**
	 * 获取聊天消息列表
	 */
	public List<ChatMessage> getMessagesByJid(String jid) {

        // The list is returned on every path, including no database, no matching rows or an
        // exception, so callers never receive null.
        List<ChatMessage> messageList = new ArrayList<ChatMessage>();
        SQLiteDatabase db = getDatabase();
        if(db == null) {
            return messageList;
        }
        
        Cursor cursor = null;
        
        try {
        	// Only rows with status 4 are returned. There is no ORDER BY, so the list follows
        	// whatever order SQLite yields.
        	String selectionStr = "jid=? and status = 4 ";
        	// String.valueOf turns a null jid into the text "null", so a null argument matches
        	// only rows whose jid is literally that string.
        	String[] selection = { String.valueOf(jid) };
			cursor = db.query("message", ChatUris.ALL_COLUMNS, selectionStr, selection, null, null, null);
	        if(cursor == null || cursor.getCount() <= 0) 
	        {
	        	if (cursor != null) cursor.close();
	        	return messageList;
	        }
	        

    		// Column positions are resolved once, before the loop. getColumnIndexOrThrow throws if
    		// a column is missing, and the catch below then returns the list while it is still
    		// empty.
    		final int packetIdIdx = cursor.getColumnIndexOrThrow("pid");
    		final int idIdx = cursor.getColumnIndexOrThrow("_id");
    		final int messageIdx = cursor.getColumnIndexOrThrow("message");
    		final int msgTypeIdx = cursor.getColumnIndexOrThrow("msg_type");
    		final int dialogTypeIdx = cursor.getColumnIndexOrThrow("dialog_type");
    		final int directionIdx = cursor.getColumnIndexOrThrow("direction");
    		final int jidIdx = cursor.getColumnIndexOrThrow("jid");
    		final int dateIdx = cursor.getColumnIndexOrThrow("date");
    		final int statusIdx = cursor.getColumnIndexOrThrow("status");

        	final int localPathIdx = cursor.getColumnIndexOrThrow("local_path");
        	final int thumbUrlIdx = cursor.getColumnIndexOrThrow("thumb_url");
        	final int remoteUrlIdx = cursor.getColumnIndexOrThrow("remote_url");
        	final int voiceUrlIdx = cursor.getColumnIndexOrThrow("voice_url");
        	final int fileSizeIdx = cursor.getColumnIndexOrThrow("file_size");
        	final int voiceLengthIdx = cursor.getColumnIndexOrThrow("voice_length");
        	final int localVoicePathIdx = cursor.getColumnIndexOrThrow("voice_local_path");
        	final int externalDataIdx = cursor.getColumnIndexOrThrow("external_data");
        	final int storeIdIdx = cursor.getColumnIndexOrThrow("store_id");
        	final int storeNameIdx = cursor.getColumnIndexOrThrow("store_name");
        	final int senderNameIdx = cursor.getColumnIndexOrThrow("sender_name");
        	final int senderTypeIdx = cursor.getColumnIndexOrThrow("sender_type");
        	
        	while(cursor.moveToNext()){
        		ChatMessage msg = new ChatMessage();
        		msg.setPacketId(cursor.getString(packetIdIdx));
        		// This must stay in step with insertChatMessage.
        		msg.setId(cursor.getString(idIdx));
        		msg.setTo(cursor.getString(jidIdx));
        		msg.setType(cursor.getInt(msgTypeIdx));
        		msg.setFlags(cursor.getInt(dialogTypeIdx));
        		msg.setText(cursor.getString(messageIdx));
        		msg.setDirection(cursor.getInt(directionIdx));
        		msg.setTimestamp(cursor.getLong(dateIdx));
        		msg.setStatus(cursor.getInt(statusIdx));

        		msg.setLocalPath(cursor.getString(localPathIdx));
        		msg.setThumbUrl(cursor.getString(thumbUrlIdx));
        		msg.setRemoteUrl(cursor.getString(remoteUrlIdx));
        		msg.setRemoteVoiceUrl(cursor.getString(voiceUrlIdx));
        		msg.setFileSize(cursor.getLong(fileSizeIdx));
        		msg.setVoiceLength(cursor.getLong(voiceLengthIdx));
        		msg.setLocalVoicePath(cursor.getString(localVoicePathIdx));
        		msg.setExternalData(cursor.getString(externalDataIdx));
        		msg.setStoreId(cursor.getString(storeIdIdx));
        		msg.setStoreName(cursor.getString(storeNameIdx));

        		msg.setSenderName(cursor.getString(senderNameIdx));
        		msg.setSenderType(MsgExtension.SenderType.parse(cursor.getString(senderTypeIdx)));
        		
        		messageList.add(msg);  
        	}
        	// The cursor is closed on each exit: the early return, this normal end, and the catch
        	// block.
        	cursor.close();

        } catch (Exception e) {
        	if (cursor != null) cursor.close();
        	FileLogger.errorThrowable(e);        	 
        } 

        return messageList;
	}

	/**
	 * Stores the fields in the columns the readers use. getSenderType() must be
	 * non-null, because it is stored by its enum name and read back with SenderType.parse.
	 */
	public boolean insertChatMessage(ChatMessage msg){
		// The keys must match the column names the readers pass to getColumnIndexOrThrow, or the
		// stored value will not be read back.
		ContentValues values = new ContentValues();
		values.put("_id", msg.getId());
		values.put("direction", msg.getDirection());
		values.put("jid", msg.getTo());
		values.put("message",msg.getText());
		values.put("status", msg.getStatus());
		values.put("msg_type", msg.getType());
		values.put("dialog_type", msg.getFlags());
		values.put("date", msg.getTimestamp());
		values.put("pid", msg.getPacketId());
		values.put("external_data", msg.getExternalData());
		values.put("store_id", msg.getStoreId());
		values.put("store_name", msg.getStoreName());
		values.put("sender_name", msg.getSenderName());

		values.put("sender_type", msg.getSenderType().name());

		// media columns are only stored for non-text messages (type 0)
		if(msg.getType() != 0) {
			values.put("local_path", msg.getLocalPath());
			values.put("remote_url", msg.getRemoteUrl());
			values.put("voice_url", msg.getRemoteVoiceUrl());
			values.put("thumb_url", msg.getThumbnailUrl());
			values.put("file_size", msg.getFileSize());
			values.put("voice_length", msg.getVoiceLength());
			values.put("voice_local_path", msg.getLocalVoicePath());
		}

		// Goes through the singleton, which uses the same getDatabase path as the receiver.
		return getInstance().insert(values);
	}
	
	
    /**
     * Changes every row that has this pid and direction 1, not just one row. The result is true if
     * at least one row changed, so a pid whose rows all have another direction gives false.
     */
    public boolean updateStatusByPid(String pid, int status) {
        SQLiteDatabase sqlDB = getDatabase();
        if (sqlDB == null) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("status", status);
        int count = sqlDB.update("message", values, "pid = ? AND direction = 1", new String[] { pid });
        sqlDB.close();
        return count > 0;
    }
    
    /**
     * pid must be non-null because isEmpty is called on it. An empty pid returns false without
     * opening the database.
     */
    public boolean containsJidForPid(String pid, String jid) {

    	if(pid.isEmpty()) return false;

        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return false;
        }
        
		boolean ret = false;
		// Several rows may share one pid, so every matching row is scanned.
		final Cursor c = db.rawQuery("select * from message where pid=?" , new String[] { pid });
		if (c != null) {
			while (c.moveToNext()) {
				String tos = c.getString(c.getColumnIndex("jid"));
				// The comparison ignores case. For example, a stored "Alice@Host" matches jid
				// "alice@host", and ret stays true for the rest of the loop.
				if(tos.compareToIgnoreCase(jid) == 0) ret = true;
			}
			c.close();
		}
		db.close();
		return ret;
    }

    /**
     * Always returns a ChatMessage, never null. When pid is empty, there is no database, no row
     * matches, or an exception occurs, the result is the untouched new ChatMessage, so callers
     * have to look at its fields to tell whether it was found.
     */
    public ChatMessage getMessageByPid(String pid) {
        
    	ChatMessage chatMessage = new ChatMessage();
    			
    	if(pid.isEmpty()) return chatMessage;
    	
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return chatMessage;
        }

        Cursor cursor = null;
        try {
            // Unlike getMessagesByJid, there is no status filter here, so a row with any status
            // can be returned.
            cursor = db.rawQuery("select * from message where pid=?", new String[] { pid });
            
	        if(cursor == null || cursor.getCount() <= 0) 
	        {
	        	if (cursor != null) cursor.close();
	        	return chatMessage;
	        }
            
    		final int packetIdIdx = cursor.getColumnIndexOrThrow("pid");
    		final int idIdx = cursor.getColumnIndexOrThrow("_id");
    		final int messageIdx = cursor.getColumnIndexOrThrow("message");
    		final int msgTypeIdx = cursor.getColumnIndexOrThrow("msg_type");
    		final int dialogTypeIdx = cursor.getColumnIndexOrThrow("dialog_type");
    		final int directionIdx = cursor.getColumnIndexOrThrow("direction");
    		final int jidIdx = cursor.getColumnIndexOrThrow("jid");
    		final int dateIdx = cursor.getColumnIndexOrThrow("date");
    		final int statusIdx = cursor.getColumnIndexOrThrow("status");

        	final int localPathIdx = cursor.getColumnIndexOrThrow("local_path");
        	final int thumbUrlIdx = cursor.getColumnIndexOrThrow("thumb_url");
        	final int remoteUrlIdx = cursor.getColumnIndexOrThrow("remote_url");
        	final int voiceUrlIdx = cursor.getColumnIndexOrThrow("voice_url");
        	final int fileSizeIdx = cursor.getColumnIndexOrThrow("file_size");
        	final int voiceLengthIdx = cursor.getColumnIndexOrThrow("voice_length");
        	final int localVoicePathIdx = cursor.getColumnIndexOrThrow("voice_local_path");
        	final int externalDataIdx = cursor.getColumnIndexOrThrow("external_data");
        	final int storeIdIdx = cursor.getColumnIndexOrThrow("store_id");
        	final int storeNameIdx = cursor.getColumnIndexOrThrow("store_name");


        	final int senderNameIdx = cursor.getColumnIndexOrThrow("sender_name");
        	final int senderTypeIdx = cursor.getColumnIndexOrThrow("sender_type");
        	
        	// Only the first row is mapped. Other rows with the same pid are ignored, and there is
        	// no ORDER BY to decide which row comes first.
        	if(cursor.moveToNext()){

        		chatMessage.setPacketId(cursor.getString(packetIdIdx));
        		chatMessage.setId(cursor.getString(idIdx));
        		chatMessage.setTo(cursor.getString(jidIdx));
        		chatMessage.setType(cursor.getInt(msgTypeIdx));
        		chatMessage.setFlags(cursor.getInt(dialogTypeIdx));
        		chatMessage.setText(cursor.getString(messageIdx));
        		chatMessage.setDirection(cursor.getInt(directionIdx));
        		chatMessage.setTimestamp(cursor.getLong(dateIdx));
        		chatMessage.setStatus(cursor.getInt(statusIdx));

        		chatMessage.setLocalPath(cursor.getString(localPathIdx));
        		chatMessage.setThumbUrl(cursor.getString(thumbUrlIdx));
        		chatMessage.setRemoteUrl(cursor.getString(remoteUrlIdx));
        		chatMessage.setRemoteVoiceUrl(cursor.getString(voiceUrlIdx));
        		chatMessage.setFileSize(cursor.getLong(fileSizeIdx));
        		chatMessage.setVoiceLength(cursor.getLong(voiceLengthIdx));
        		chatMessage.setLocalVoicePath(cursor.getString(localVoicePathIdx));
        		chatMessage.setExternalData(cursor.getString(externalDataIdx));
        		chatMessage.setStoreId(cursor.getString(storeIdIdx));
        		chatMessage.setStoreName(cursor.getString(storeNameIdx));

        		chatMessage.setSenderName(cursor.getString(senderNameIdx));
        		chatMessage.setSenderType(MsgExtension.SenderType.parse(cursor.getString(senderTypeIdx)));

        	}
        	cursor.close();
        } catch (Exception e) {
        	if (cursor != null) cursor.close();
        	FileLogger.errorThrowable(e);
        } 
        
        return chatMessage;
    }

    /**
     * Like updateStatusByPid, but matches by _id, which the readers store as a string. It only
     * changes rows with direction 1 and returns true when at least one row changed.
     */
    public boolean updateStatusById(String id, int status) {
        SQLiteDatabase sqlDB = getDatabase();
        if (sqlDB == null) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("status", status);
        int count = sqlDB.update("message", values, "_id = ? AND direction = 1", new String[] { id });
        sqlDB.close();
		return count > 0;
    }
    
    /**
     * Writes status and pid in a single UPDATE, so both change together or neither does. The same
     * filter applies: _id must match and direction must be 1.
     */
    public boolean updateStatusAndPid(String id, String pid, int status) {
        SQLiteDatabase sqlDB = getDatabase();
        if (sqlDB == null) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("pid", pid);
        int count = sqlDB.update("message", values, "_id = ? AND direction = 1", new String[] { id });
        sqlDB.close();
		return count > 0;
    }
}
