/*
 * Fetches the news list from the store API with no extra parameters, passing the task's getData()
 * value as store id, and hands the reply to sendResult with an empty Bundle; nothing is cached
 * because saveResult is false.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;

public class NewsApi extends HandlerTask implements ResultCallback {

	public NewsApi(Context context, Handler handler, int what, String storeId) {
		super(context, handler, what, storeId);
	}
	
	public void fetchNews(){
		try
	    {
	    StoreApiRequest mr = new StoreApiRequest("act=news&op=Getdata", NewsApi.this, null, 
	    		getData(), false, null);	        	                
	    mr.start();
	    }
	    catch (Exception localException)
	    {
	    	localException.printStackTrace();
	    }
	}
	
	@Override
	public void onResult(String action, Object userData, ApiResult result) {
		sendResult(new Bundle(), result);
	}

}
