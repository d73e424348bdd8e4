/*
 * Loads the messages for the key given as the first execute argument from ChatDatabase on a
 * background thread. It passes them to the listener on the UI thread, and a null result goes to
 * onEmpty.
 */
package com.obnovia.xunxin.cnt.qqcg.chat;

import android.content.Context;
import android.os.AsyncTask;

import com.obnovia.srv.cntim.ChatMessage;
import com.obnovia.srv.cntim.dao.ChatDatabase;

import java.util.List;

public class MessageListLoader extends AsyncTask<String, String, List<ChatMessage>> {
	
	private LoadListener listener = null;

	public MessageListLoader(Context context) {
		ChatDatabase.init(context);
	}
	
	@Override
	protected List<ChatMessage> doInBackground(String... params) {
		// execute needs at least one argument, or params[0] throws.
		return ChatDatabase.getInstance().queryMessages(params[0]);
	}
	
	@Override
	protected void onPostExecute(List<ChatMessage> result) {
		super.onPostExecute(result);
		if (listener != null) {
			// An empty list still goes to onLoaded.
			if (result == null) {
				listener.onEmpty();
			} else {
				listener.onLoaded(result);
			}
		}
	}
	
	public void setListener(LoadListener listener) {
		this.listener = listener;
	}

	public interface LoadListener {
		void onLoaded(List<ChatMessage> result);
		void onEmpty();
	}

}
