package com.obnovia.srv.cntim.data;

import android.net.Uri;

/**
 * The chat messages table of IMProvider: its uri and all its columns.
 */
public class ChatUris {

	private ChatUris() {
	}

	public static final Uri CONTENT_URI = Uri.parse("content://com.obnovia.srv.cntim.qqcg.provider.IM/message");

	public static final String[] ALL_COLUMNS = { "_id", "date", "direction", "jid", "message", "status", "msg_type",
			"dialog_type", "groupchat_sender", "local_path", "thumb_url", "remote_url", "voice_url", "fail_reason",
			"file_size", "voice_length", "voice_local_path", "external_data", "store_id", "store_name", "sender_name",
			"sender_type", "pid" };
}
