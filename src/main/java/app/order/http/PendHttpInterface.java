/*
 * Downloads the cashier's pending records and replaces the local copy. requestPend starts a
 * MemberHttpRequest for getPendDatas. On success, onResult passes the datas object to
 * savePendItems, which clears every pend row for the store in getData() and saves the citems list
 * in their place. Every reply then goes to the caller through sendResult with an empty Bundle.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bean.PrintJob;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.session.OrderSync;
import app.store.dao.PendDao;
import com.obnovia.srv.cntim.preference.UserSession;

public class PendHttpInterface extends HandlerTask implements ResultCallback {
    public static final String TAG = "PendHttpInterface";
    public int memberId = UserSession.getInstance().getUserId();
    public PendHttpInterface(Context context, Handler handler, int messageId, String data) {
        super(context, handler, messageId, data);
    }

    @Override
    public void onResult(String action, Object userData, ApiResult apiResult) {
        boolean updated = false;
        Bundle outData = new Bundle();
        try {
            if (apiResult.isSuccess()) {
                JSONObject json = apiResult.getJsonObject();
                JSONObject datas = json.getJSONObject("datas");

                if ("act=CashierPend&op=getPendDatas" == action){
                    //将同步下来的数据保存到数据库里
                    json.getString("version");
                    // savePendItems does not use hasmore, so each reply replaces the store's whole
                    // list.
                    if(savePendItems(datas, json.getBoolean("hasmore"))){

                    }else {
                        Log.v(TAG, "插入数据库失败");
                    }

                }
                updated = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!updated && "act=order&op=syncdata" == action) {
            // 发送广播告知界面刷新一次
            OrderSync.getInstance().sendDownOrderBroadcast();
        }

        sendResult(outData, apiResult);
    }

    /**
     * 请求数据
     */
    public void requestPend() {
        try {
            // Unlike the keys in the other classes, this one leaves out getData(): member 7 gives
            // "7act=CashierPend&op=getPendDatas".
            String path2 = memberId + "act=CashierPend&op=getPendDatas";
            MemberHttpRequest httpRequest = new MemberHttpRequest("act=CashierPend&op=getPendDatas", this, null, getData(), false, path2);
            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存数据到数据库
     */
    private boolean savePendItems(JSONObject jsonObject, boolean hasmore) throws JSONException {
        ArrayList<PrintJob> pendBeans = new ArrayList<PrintJob>();
        PendDao pend = PendDao.getInstance();
        // Rows are cleared before citems is read, so a reply without citems leaves the store with
        // no pends.
        pend.clearByStore(getData());
        JSONArray updatedItems = jsonObject.getJSONArray("citems");
        for (int i = 0; i < updatedItems.length(); i++) {
            JSONObject item = updatedItems.getJSONObject(i);
            pendBeans.add(new PrintJob(item));
        }
        pend.savePends(getData(), pendBeans);

        return true;
    }
}
