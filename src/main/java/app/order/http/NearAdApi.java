/*
 * Fetches nearby ad cases and related place values from the store API, keeps them locally, and
 * sends ad-flow records. A nearby-ad reply first clears the stored ad cases for this instance's
 * data key. On success it then saves the citems place values to a SharedPreferences file named
 * from that key, stores the ditems list through NearAdCaseDao and sends a broadcast; on failure it
 * may start loadNearAd again. The DbManager generation captured at construction gates both
 * loadNearAd and onResult. Once the global generation has moved past it, this instance neither
 * sends a nearby-ad request nor delivers any reply. Replies to other requests only go on to
 * sendResult.
 */
package app.order.http;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bean.AdCase;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.store.dao.NearAdCaseDao;
import app.store.db.DbManager;
import app.util.StringUtils2;
import com.obnovia.lib.xxcnt.service.FeatureFlags;

public class NearAdApi extends HandlerTask implements ResultCallback {
    /**
     * Holds the DbManager generation read at construction. It is compared with the current value
     * so that replies arriving after the generation has grown are dropped.
     */
    private int generation;
    /**
     * Holds the Context given to the constructor, used for error reports and the broadcast.
     */
    Context context2 = null;
    public NearAdApi(Context context, Handler h, int what, String data) {
        super(context, h, what, data);
        this.context2=context;
        generation = DbManager.getGeneration();
    }

    @Override
    public void onResult(String action, Object userData, ApiResult result) {
        // For a stale instance, the method returns before sendResult, so the handler gets no
        // message for this reply, whether it succeeded or failed.
        if(DbManager.getGeneration() > generation) {
            return;
        }
        Bundle bundle = new Bundle();
        // The stored ad cases for this key are replaced with an empty list before the result is
        // even checked, so a failed or empty reply leaves none stored.
        if("act=ad_case&op=getnearad"==action){
            NearAdCaseDao.getInstance().replaceAdCases(getData(), new ArrayList<AdCase>());
        }
        try {
            if (result.isSuccess()) {
                JSONObject datas = result.getJsonObject();
                if("act=ad_case&op=getnearad"==action) {
                    try {
                        if(!datas.isNull("datas")) {
                            JSONObject jsonDatas = datas.getJSONObject("datas");
                            try {
                                if(!jsonDatas.isNull("citems")) {
                                    JSONObject ct = jsonDatas.getJSONObject("citems");
                                    // There is one preferences file per data key; for example,
                                    // data "12" uses "adpoint12".
                                    SharedPreferences sp = context.getSharedPreferences(
                                            "adpoint" + getData(),
                                            Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sp.edit();
                                    // Each place value is written only when present and non-empty.
                                    // Otherwise the previously saved value stays.
                                    if(!ct.isNull("hengfu_place")) {
                                        String hfTime = ct.getString("hengfu_place");
                                        if(!StringUtils2.isEmptyOrNull(hfTime)) {
                                            editor.putString("hengfu_place", hfTime);
                                        }
                                    }
                                    if(!ct.isNull("zhuanqu_place")) {
                                        String zqTime = ct.getString("zhuanqu_place");
                                        if(!StringUtils2.isEmptyOrNull(zqTime)) {
                                            editor.putString("zhuanqu_place", zqTime);
                                        }
                                    }
                                    // commit writes the preferences synchronously on the calling
                                    // thread.
                                    editor.commit();
                                }

                                if(!jsonDatas.isNull("ditems")) {
                                    JSONArray acs = jsonDatas.getJSONArray("ditems");
                                    // An empty ditems array skips the replace, leaving the ad-case
                                    // table as it was cleared above.
                                    if(acs.length() > 0) {
                                        List<AdCase> list = new ArrayList<AdCase>();
                                        for(int i = 0; i < acs.length(); i++) {
                                            JSONObject ac = acs.getJSONObject(i);
                                            AdCase adCase = new AdCase(ac);
                                            list.add(adCase);
                                        }
                                        NearAdCaseDao.getInstance().replaceAdCases(getData(), list);
                                    }
                                }
                            } catch(JSONException ex) {
                                // A JSON error inside citems or ditems is reported, but it does
                                // not stop the broadcast below.
                                ex.printStackTrace();
                                MobclickAgent.reportError(context2, ex);
                            }
                        }
                        // The broadcast is sent after each successful nearby-ad reply that gets
                        // past the datas lookup, even when datas is null.
                        Intent intentBrocast = new Intent();
                        intentBrocast.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.syncnearad");
                        context2.sendBroadcast(intentBrocast);
                    } catch(JSONException ex) {
                        ex.printStackTrace();
                        MobclickAgent.reportError(context2, ex);
                    }
                }
            } else {
                // On failure the nearby-ad request is retried only if FeatureFlags.checkRateLimit
                // allows this key. The retry goes through loadNearAd, so it is also skipped once
                // the generation has moved on.
                if("act=ad_case&op=getnearad"==action&& FeatureFlags.checkRateLimit("HTTP_METHOD_AD_GETNEARAD")) {
                    loadNearAd();
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            MobclickAgent.reportError(context2, ex);
        }
        // This is reached for every non-stale reply, success or not, after any storing above.
        sendResult(bundle, result);
    }

    public void loadAroundAd() {
        try {
            // Around-ad replies pass through onResult without anything being stored; only
            // sendResult sees them.
            StoreApiRequest request = new StoreApiRequest("act=ad_case&op=getaroundad", this, null, getData());
            request.start();
        } catch(Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(context2, e);
        }
    }

    // 加载附近广告
    public void loadNearAd() {
        try {
            // The same staleness check as in onResult; once the generation has grown, no request
            // is sent.
            if(DbManager.getGeneration() > generation) {
                return;
            }
            StoreApiRequest request = new StoreApiRequest("act=ad_case&op=getnearad", this, null, getData());
            request.start();
        } catch(Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(context2, e);
        }
    }

    // 上报广告流量
    public void reportAdFlow(int ad_id, int ad_store_id, String ad_store_name, int flow_store_id, String flow_store_name, int user_id, String user_account, int source, int type, boolean isQemu) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=ad_flow&op=create", this, null, getData());
            JSONObject jsonFlow = new JSONObject();
            jsonFlow.put("ad_id", ad_id);
            jsonFlow.put("ad_store_id", ad_store_id);
            jsonFlow.put("ad_store_name", ad_store_name);
            jsonFlow.put("flow_store_id", flow_store_id);
            jsonFlow.put("flow_store_name", flow_store_name);
            jsonFlow.put("user_id", user_id);
            jsonFlow.put("user_account", user_account);
            jsonFlow.put("source", source);
            jsonFlow.put("type", type);
            // is_qemu is added only when true, so a false value sends no such key.
            if (isQemu) {
                jsonFlow.put("is_qemu", isQemu);
            }
            // The whole flow record travels as one JSON string under flowbean.
            request.addParam("flowbean", jsonFlow.toString());
            request.start();
        } catch(Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(context2, e);
        }
    }
}
