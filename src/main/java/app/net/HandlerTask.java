/*
 * Task base that reports an ApiResult to a Handler as a Message. The Message's what is
 * messageWhat, and its data bundle holds the result under the key "result"; data carries an
 * optional string payload.
 */
package app.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

public abstract class HandlerTask extends ContextHandler {
	public String data = "";

	public HandlerTask(Context context, Handler handler, int messageWhat,
			String data) {
		super(context, handler, messageWhat);
		this.data = data;
	}

	/**
	 * Adds the result to the caller's bundle, so that bundle is changed; does nothing when no
	 * handler was given.
	 */
	public void sendResult(Bundle bundle, ApiResult apiResult) {
		if (this.handler != null) {
			Handler handler = this.handler;
			Message msg = handler.obtainMessage();
			msg.what = messageWhat;
			bundle.putSerializable("result", apiResult);
			msg.setData(bundle);
			this.handler.sendMessage(msg);
		}
	}

	/**
	 * Sends a cancel result with empty content; unlike sendResult it requires a non-null handler.
	 */
	public void cancel(){
		Bundle bundle = new Bundle();
		Handler hander = this.handler;
		Message msg = hander.obtainMessage();
		msg.what = messageWhat;
		bundle.putSerializable("result", new ApiResult(ApiResult.ResponseError.cancel,""));
		msg.setData(bundle);
		hander.sendMessage(msg);
	}

	public String getData() {
		return this.data;
	}

	/**
	 * Returns -1 for null or empty data; text that is not an integer throws NumberFormatException.
	 */
	public int getCode() {
		if (TextUtils.isEmpty(this.data))
			return -1;
		else
			return Integer.valueOf(this.data);
	}

	public HandlerTask(Context context, Handler handler, int messageWhat) {
		super(context, handler, messageWhat);
	}

}
