/*
 * Sends a user feedback message to the store API. submitFeedback packs the contact details, the
 * text and a store id into one JSON string, sends it as the content parameter of a StoreApiRequest
 * and starts it. onResult then hands the reply to sendResult with an empty Bundle.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import com.obnovia.srv.cntim.preference.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackApi extends HandlerTask implements ResultCallback {
	/**
	 * Read from the session once, when the object is built, so a later session change does not
	 * alter the cache key.
	 */
	public int memberId = UserSession.getInstance().getMemberId();

	public FeedbackApi(Context context, Handler handler, int what,
			String storeId) {
		super(context, handler, what, storeId);
	}
	
	public void submitFeedback(String phone, String eMail, String text, String storeId){
		try
	    {
			// Member id, data and action are joined with no separator; e.g. 42 and "7" give
			// "427act=yijian&op=addyijian".
			String cacheKey = this.memberId+getData() +"act=yijian&op=addyijian";
		    StoreApiRequest mr = new StoreApiRequest("act=yijian&op=addyijian", FeedbackApi.this, null, getData(), 
		    		false, cacheKey);	 
		    JSONObject json = new JSONObject();
			 try {
				json.put("yijian_tel", phone);
				json.put("yijian_email", eMail);
				json.put("yijian_content", text);
				json.put("yijian_storeid", storeId);
			} catch (JSONException e) {
				// A failed put is only printed, and the content is still sent with the keys set so
				// far.
				e.printStackTrace();
			}
			 System.out.println("yijian:"+json.toString());	
			 mr.addParam("content",json.toString());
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
