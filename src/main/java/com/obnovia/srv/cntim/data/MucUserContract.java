/*
 * Names the muc_user table, its provider URI and its columns; PROJECTION lists jid, alias and
 * room_jid in that order and leaves out _id, so a query using it returns no row id.
 */
package com.obnovia.srv.cntim.data;

import android.net.Uri;
import android.provider.BaseColumns;

public class MucUserContract {

    public static final String TABLE_NAME = "muc_user";
    
    public static final String[] PROJECTION = new String[] {MucUserColumns.JID, MucUserColumns.ALIAS, MucUserColumns.ROOM_JID};

    public static final Uri CONTENT_URI = Uri.parse("content://com.obnovia.srv.cntim.qqcg.provider.IM/" + TABLE_NAME);
   
    public static class MucUserColumns implements BaseColumns {
        public static final String JID = "jid";
        public static final String ALIAS = "alias";
        public static final String ROOM_JID = "room_jid";
    }

}
