/*
 * Requests store-level data (browse count, ads, info, language, navigation items) for the store id
 * held as this task's data, with every response returning to onResult. Only two responses are
 * stored locally: navigation items go to StoreInfo.saveItemList and display names go to
 * StoreInfo.saveDisplayNames, both for this store id. All results, including these two, are then
 * forwarded unchanged through sendResult, even when parsing failed.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.session.StoreInfo;
import com.obnovia.srv.cntim.preference.UserSession;

public class StoreInfoTask extends HandlerTask implements ResultCallback {

    public StoreInfoTask(Context context, Handler handler, int what,
                         String data) {
        super(context, handler, what, data);
    }

    @Override
    public void onResult(String tag, Object extra, ApiResult result) {
        Bundle bundle = new Bundle();
        try {
            // Failed results are not stored; they are only forwarded below.
            if (result.isSuccess()) {
                if("act=theme_gird&op=getStoreNavItem" == tag){

                    JSONArray data = result.getJson().getJSONArray("datas");
                    // Saved on the StoreInfo instance of this task's store id, so tasks for
                    // different stores write separate entries.
                    StoreInfo.getInstance(getData()).saveItemList(data);

                }else if("act=storeinfo&op=getdata" == tag){

                    JSONObject obj = result.getJson().getJSONObject("datas");
                    StoreInfo.getInstance(getData()).saveDisplayNames(obj);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The bundle is always empty, and the result is never replaced here, so a parse error
        // still forwards the server's success result.
        sendResult(bundle, result);
    }

    public void addStoreBrowse(){
        try {
            new StoreApiRequest("act=storeinfo&op=addbrowse", this, null, getData()).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getStoreAd(){
        try {
            new StoreApiRequest("act=storeinfo&op=getad", this, null, getData()).start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts two independent requests whose responses may arrive in either order; each one is
     * stored by its own branch in onResult.
     */
    public void getStoreData(){

        try {
            new StoreApiRequest("act=storeinfo&op=getdata", this, null, getData()).start();
            new StoreApiRequest("act=theme_gird&op=getStoreNavItem",this,null,getData()).start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void getStoreInfo(){
        try {
            new StoreApiRequest("act=storeinfo&op=getinfo", this, null, getData()).start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The store id is sent both as the request's data and as the storeid parameter.
     */
    public void getStore(){
        try {
            StoreApiRequest request = new StoreApiRequest("act=store&op=get_store",this,null,getData());
            request.addParam("storeid",getData());
            request.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void getLanguage(){
        try {
            new StoreApiRequest("act=language&op=get_lang",this,null,getData()).start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void getStoreAdByLocation(){
        try {
            StoreApiRequest request = new StoreApiRequest("act=storeinfo&op=getadstore", this, null, getData());
            // Coordinates are sent as the String.valueOf text of the values UserSession currently
            // holds, read at the moment of the call.
            String longitude =  String.valueOf(UserSession.getInstance().getLongitude());
            String latitude =  String.valueOf(UserSession.getInstance().getLatitude());
            request.addParam("longitude", longitude);
            request.addParam("latitude", latitude);
            request.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
