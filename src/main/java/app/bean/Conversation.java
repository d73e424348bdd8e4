/*
 * Holds one chat conversation for display: the peer JID, the latest message with its type,
 * direction, date and send status, the sender and store details, and UI values such as title,
 * preview, remark, note, enabled and pinned. An instance is either filled field by field through
 * the setters or built in one step from a database Cursor row. The Cursor path fills only the
 * message, sender and store columns, so title, preview, remark, note, enabled and pinned keep
 * their defaults until a setter changes them.
 */
package app.bean;

import android.database.Cursor;

public class Conversation {
	/**
	 * 对方的JID
	 */
	private String jid = "";

	/**
	 * 消息内容
	 */
	private String message = "";
	/**
	 * 消息类型
	 */
	private int msgType = 0;
	/**
	 * 消息方向
	 */
	private int direction = 0;
	/**
	 * Stored exactly as Cursor.getLong returns it, with no conversion, so its unit is whatever the
	 * date column holds.
	 */
	private long date = 0;// 消息日期

	/**
	 * 会话类型
	 */
	private int dlgType = 0;

	/**
	 * 标题
	 */
	private String title = "";
	/**
	 * 预览文本
	 */
	private String preview = "";
	/**
	 * 消息发送状态
	 */
	private int status = 0;

	/**
	 * 发送人姓名
	 */
	private String senderName = "";

	/**
	 * 发送人所在的店铺名
	 */
	private String storeName = "";

	/**
	 * 发送人所在的店铺ID
	 */
	private String storeId = "";

	/**
	 * 备注
	 */
	private String remark = "";

	/**
	 * 备忘录
	 */
	private String note = "";

	/**
	 * 会话是否可用
	 */
	private boolean enabled = true;

	/**
	 * Only setPinned changes this; the Cursor constructor leaves it false.
	 */
	private boolean pinned = false;

	public Conversation() {

	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public int getDlgType() {
		return dlgType;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getNote() {
		return note;
	}

	public String getRemark() {
		return remark;
	}

	public String getSenderName() {
		return senderName;
	}

	public int getStatus() {
		return status;
	}

	public String getStoreId() {
		return storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getPreview() {
		return preview;
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDlgType(int dlgType) {
		this.dlgType = dlgType;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTitle() {
		return title;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getJid() {
		return jid;
	}

	public String getMessage() {
		return message;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getDirection() {
		return direction;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getDate() {
		return date;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public void setDate(long date) {
		this.date = date;
	}

	/**
	 * Reads the row the cursor is already positioned on and never moves it, so the caller must
	 * move to a row first. All ten columns are looked up before any field is assigned, so a query
	 * missing any one of them fails in getColumnIndexOrThrow with IllegalArgumentException and the
	 * object is never built.
	 */
	public Conversation(Cursor cursor) {
		final int column1 = cursor.getColumnIndexOrThrow("jid");
		final int column2 = cursor.getColumnIndexOrThrow("dlgType");
		final int column3 = cursor.getColumnIndexOrThrow("message");
		final int column4 = cursor.getColumnIndexOrThrow("msgType");
		final int column5 = cursor.getColumnIndexOrThrow("direction");
		final int column6 = cursor.getColumnIndexOrThrow("date");
		final int column7 = cursor.getColumnIndexOrThrow("status");
		final int column8 = cursor.getColumnIndexOrThrow("store_id");
		final int column9 = cursor.getColumnIndexOrThrow("store_name");
		final int column10 = cursor.getColumnIndexOrThrow("sender_name");

		// The date column is read with getLong and the other numeric columns with getInt, so large
		// date values are not truncated to 32 bits.
		jid = cursor.getString(column1);
		dlgType = cursor.getInt(column2);
		message = cursor.getString(column3);
		msgType = cursor.getInt(column4);
		direction = cursor.getInt(column5);
		date = cursor.getLong(column6);
		status = cursor.getInt(column7);
		storeId = cursor.getString(column8);
		senderName = cursor.getString(column10);
		storeName = cursor.getString(column9);
	}
}
