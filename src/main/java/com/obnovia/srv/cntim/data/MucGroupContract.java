/*
 * Names the muc_group table, its content URI under the IM provider authority, and its column
 * names; DatabaseHelper builds the table from these, taking _id from BaseColumns.
 */
package com.obnovia.srv.cntim.data;

import android.net.Uri;
import android.provider.BaseColumns;

public class MucGroupContract {

    public static final String TABLE_NAME = "muc_group";


    public static final Uri CONTENT_URI = Uri.parse("content://com.obnovia.srv.cntim.qqcg.provider.IM/" + TABLE_NAME);
   
    public static class MucGroupColumns implements BaseColumns {
        public static final String JID = "jid";

        public static final String ROOM_NAME = "room_name";
        
        public static final String NICK_NAME = "nick_name";
    }

}
