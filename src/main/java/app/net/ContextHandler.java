/*
 * Base holder for the Android context, the Handler that receives results and the message code
 * (what) that results are tagged with; subclasses read these protected fields directly.
 */
package app.net;

import android.content.Context;
import android.os.Handler;

public abstract class ContextHandler {
	protected Context context = null;
	protected Handler handler = null;
	protected int messageWhat = 0;

	public ContextHandler(Context context, Handler handler, int messageWhat) {
		this.context = context;
		this.handler = handler;
		this.messageWhat = messageWhat;
	}

	public int getMessageWhat() {
		return messageWhat;
	}

	public Context getContext() {
		return context;
	}

	public Handler getHandler() {
		return handler;
	}
}
