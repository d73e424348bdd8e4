/*
 * Sends face-detection requests, each built with an extra constructor argument of 20000. onResult
 * parses and stores nothing here; it passes every reply straight to the caller through sendResult
 * with an empty Bundle.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;

/**人脸检测句柄*/
public class FaceDetectHandler extends HandlerTask implements ResultCallback {
	
	public FaceDetectHandler(Context context, Handler handler,int what,String data) {
		super(context,handler,what,data);
	}
	
	@Override
	public void onResult(String url, Object userData, ApiResult result) {
		Bundle bd = new Bundle();
		try {
			result.isSuccess();
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendResult(bd,result);
	}
	
	/**
	 * personId is sent as person_id; the matched member in the reply is read by the caller from
	 * the ApiResult.
	 */
	public void requestFaceMember(String personId) {
		StoreApiRequest hr;
		try {
			hr = new StoreApiRequest("act=FaceDetect&op=faceIdentifyGetMember",this,null,this.getData(),20000);
			hr.addParam("person_id", personId);
			hr.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void requestFaceParams() {
		StoreApiRequest hr;
		try {
			hr = new StoreApiRequest("act=FaceDetect&op=getParams",this,null,this.getData(),20000);
			hr.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The given url is sent unchanged as the face_url parameter.
	 */
	public void addFaceUrl(String url) {
		StoreApiRequest hr;
		try {
			hr = new StoreApiRequest("act=FaceDetect&op=addFaceUrl",this,null,this.getData(),20000);
			hr.addParam("face_url", url);
			hr.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
