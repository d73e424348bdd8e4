/*
 * Posts a visit record. addVisitRecord sends the caller's content string as the one parameter of a
 * StoreApiRequest built with getData(). onResult forwards the reply through sendResult with an
 * empty Bundle.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;

public class VisitRecordHttpInterface extends HandlerTask implements ResultCallback {
    public VisitRecordHttpInterface(Context context, Handler handler, int messageId, String data) {
        super(context, handler, messageId, data);
    }

    @Override
    public void onResult(String action, Object userData, ApiResult apiResult) {
        Bundle outData = new Bundle();
        sendResult(outData, apiResult);
    }


    public void addVisitRecord(String content){
        try {
            StoreApiRequest httpRequest = new StoreApiRequest("act=visitrecord&op=addreord", this, null, getData(), false, null);
            httpRequest.addParam("content", content);
            httpRequest.start();
        } catch (Exception e) {
            // A failure to build or start the request is only printed, not passed to the caller.
            e.printStackTrace();
        }
    }
}
