/*
 * Holds constants for the roster table: its name, its provider URI, MIME types for a row set and
 * for a single row, and its column names. The private constructor blocks instances. DatabaseHelper
 * makes jid unique with replace-on-conflict and indexes alias.
 */
package com.obnovia.srv.cntim.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 此类用于表示与花名册相关的<tt>ContentProvider</tt>的<tt>table</tt>: 一列包含所有的字段名.
 */
public class RosterContract {
	// 禁止新建实例
	private RosterContract() {
	}

	public static final String TABLE_NAME = "roster";

	public static final Uri CONTENT_URI = Uri.parse("content://com.obnovia.srv.cntim.qqcg.provider.IM/" + TABLE_NAME);

	/**
	 * The dir type is for the whole table and the item type for one row, following Android's
	 * cursor MIME convention.
	 */
	public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.XunXinCnt.roster";

	public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.XunXinCnt.roster";

	public static class RosterColumns implements BaseColumns {
		public static final String JID = "jid";

		public static final String ALIAS = "alias";

		public static final String STATUS_MESSAGE = "status_message";

		public static final String ROSTER_GROUP = "roster_group";

		public static final String FULL_PYM = "full_pym";

		// 头像
		public static final String HEAD_ICON = "head_icon";
	}
}
