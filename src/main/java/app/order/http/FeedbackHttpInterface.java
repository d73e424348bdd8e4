/*
 * Submits user feedback. submitFeedback packs the phone, email, text and store id into one JSON
 * object and sends it as the single content parameter of a MemberHttpRequest. onResult forwards
 * the reply through sendResult with an empty Bundle. memberId is read from UserSession when the
 * object is built, so a later change of user does not alter it.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import com.obnovia.srv.cntim.preference.UserSession;

public class FeedbackHttpInterface extends HandlerTask implements ResultCallback {
    public int memberId = UserSession.getInstance().getUserId();
    public FeedbackHttpInterface(Context context, Handler handler, int messageId, String data) {
        super(context, handler, messageId, data);
    }

    @Override
    public void onResult(String action, Object userData, ApiResult apiResult) {
        Bundle outData = new Bundle();
        sendResult(outData, apiResult);
    }
    /**
     * 意见反馈
     */
    public void submitFeedback(String tel, String emial,String content,String storeId) {
        try {
            // path2 joins the member id, the data string and the action with no separators; member
            // 7 with data "12" gives "712act=yijian&op=addyijian".
            String path2 = memberId + getData()+"act=yijian&op=addyijian";
            MemberHttpRequest httpRequest = new MemberHttpRequest("act=yijian&op=addyijian", this, null, getData(), false, path2);
            JSONObject json = new JSONObject();
            // A JSONException here is only printed, and the request is still sent with whatever
            // keys were already added.
            try {
                json.put("yijian_tel", tel);
                json.put("yijian_email", emial);
                json.put("yijian_content", content);
                json.put("yijian_storeid", storeId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.println("yijian:"+json.toString());
            httpRequest.addParam("content", json.toString());
            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
