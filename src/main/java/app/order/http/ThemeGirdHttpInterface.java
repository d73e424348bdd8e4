/*
 * Requests the theme grid through StoreApiRequest and hands the reply back unchanged through
 * sendResult, with an empty Bundle.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;

public class ThemeGirdHttpInterface extends HandlerTask implements ResultCallback {
	
	public ThemeGirdHttpInterface(Context context, Handler handler, int what, String data) {
		super(context, handler, what, data);
	}

	@Override
	public void onResult(String url, Object requestObj, ApiResult obj) {
		Bundle b = new Bundle();
		sendResult(b, obj);
	}
	
	public void requestThemeGird() {
		try {
			// Takes no parameters, so the request carries only what StoreApiRequest adds from
			// getData().
			new StoreApiRequest("act=theme_gird&op=getThemeGird", this, null, getData(), false, null).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
 
}
