/*
 * Issues store-related API calls through StoreApiRequest and applies the replies to local storage
 * and app state. Each request method builds one act/op request with this object as callback,
 * getData(), and a string made from memberId, the op and sometimes getData(). onResult dispatches
 * on the method: grade settings, the current store's info, a paged store sync and a store-type
 * sync are written through AccountManager2 and the DAOs, with a broadcast after each write. A
 * database generation captured at construction gates onResult and both sync requests.
 * fetchUpdateInfo is separate: a blocking HTTP POST whose reply body is broadcast.
 */
package app.order.http;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.bean.StoreBean;
import app.bean.StoreSetting;
import app.bean.StoreType;
import app.store.dao.StoreDao;
import app.store.dao.StoretypeDao;
import app.store.dao.VersionDao;
import app.store.db.DbManager;
import app.session.StoreBroadcaster;
import app.session.AccountManager2;
import app.client.core.store.session.StoreSession;
import app.util.SystemUtil;

import com.obnovia.lib.xxcnt.service.FeatureFlags;
import com.obnovia.srv.cntim.preference.UserSession;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreRequestHandler extends HandlerTask implements ResultCallback {
    /**
     * Read from UserSession once at construction and prefixed to the string argument of most
     * requests. Later changes to the session member are not picked up by this instance.
     */
    public int memberId = 0;
    /**
     * Fixed at construction. onResult, getStoreTypeMall and getAllStoreMall do nothing once
     * DbManager.getGeneration() exceeds it.
     */
    private int generation = 0;
    /**
     * Set by updateStore and read when the update_store reply arrives. It holds one pending update
     * at a time: a later updateStore call overwrites it before an earlier reply is handled.
     */
    private StoreBean pendingStore = null;
    /**
     * Built by fetchUpdateInfo from the app version name and the channel_id metadata value.
     */
    private String requestUrl;

    public StoreRequestHandler(Context ctx, Handler respHandler, int what,
            String data) {
        super(ctx, respHandler, what, data);
        memberId = UserSession.getInstance().getMemberId();
        generation = DbManager.getGeneration();
    }

    @Override
    public void onResult(String method, Object tag, ApiResult res) {
        // Returns before sendResult, so once the generation has advanced the caller's handler
        // receives nothing for this reply.
        if (DbManager.getGeneration() > generation) {
            return;
        }

        // Left empty; the outcome reaches the caller only through res, including for every method
        // without a branch below.
        Bundle bundle = new Bundle();
        try {
            if (res.isSuccess()) {
                JSONObject json = res.getJson();

                if ("act=store&op=get_storegrade" == method) {
                    // saveStoreGrades uses only the first element of datas; an empty array saves
                    // nothing.
                    saveStoreGrades(json.getJSONArray("datas"));
                } else if ("act=store&op=update_store" == method) {
                    // Saves the bean that was passed to updateStore, not anything from the reply,
                    // so the local copy matches what was sent.
                    AccountManager2.getInstance().saveStoreInfoSubset(pendingStore);
                } else if ("act=store&op=get_store" == method) {
                    if (!json.isNull("datas")) {
                        // Only the first store in datas is read. An empty array throws
                        // JSONException, which is caught below, and res is delivered unchanged.
                        JSONObject storeJsonObject = (JSONObject) json
                                .getJSONArray("datas").get(0);

                        StoreBean storeBean = new StoreBean(storeJsonObject);

                        if (storeBean.mainStore == 1) {
                            // For a main store (mainStore == 1), the whole datas array text is
                            // kept under the key mainstore in the private mainstoreinfo
                            // preferences. commit writes it synchronously.
                            SharedPreferences mainStoreSharedPreferences = context
                                    .getSharedPreferences("mainstoreinfo",
                                            Context.MODE_PRIVATE);
                            mainStoreSharedPreferences
                                    .edit()
                                    .putString("mainstore",
                                            json.getString("datas")).commit();
                        }

                        /*
                         * 判断是否是在售门店，是否更新在售门店信息
                         */
                        int storeId = AccountManager2.getInstance().getStoreId();
                        // Only the store currently held in AccountManager2 is refreshed. StoreSession
                        // is reloaded after the save so it reads the new values.
                        if (storeBean.storeId == storeId) {
                            AccountManager2.getInstance().saveStoreInfoSubset(
                                    storeBean);
                            StoreSession.reload();

                            // shield is optional; only the value 1 triggers the member shield
                            // broadcast for getData().
                            if (!storeJsonObject.isNull("shield")) {
                                int shieldInt = storeJsonObject
                                        .getInt("shield");
                                if (shieldInt == 1) {
                                    StoreBroadcaster
                                            .getInstance()
                                            .sendStoreBroadcast(
                                                    "com.obnovia.xunxin.cnt.qqcg.intent.action.member.shield",
                                                    getData());
                                }
                            }

                        }

                    }
                } else if ("act=store&op=getAllStoreMall" == method) {
                    // A reply without datas leaves both the stored version and paging untouched.
                    if (!json.isNull("datas")) {
                        String version = json.getString("version");
                        JSONObject datas = json.getJSONObject("datas");
                        boolean hasmore = json.getBoolean("hasmore");

                        // saveStores either returns true or throws. A page missing ditems or
                        // citems therefore jumps to the catch below, skipping the version save and
                        // further paging.
                        boolean result = saveStores(datas, hasmore);

                        if (result) {
                            // The version is saved after the page is written, so the failure retry
                            // below resumes from the last saved page. Example: a page with version
                            // "12" and hasmore true saves "12" and then requests the next page
                            // with "12".
                            VersionDao.getInstance().saveVersion(getData(),
                                    "store", version);
                            if (hasmore) {
                                getAllStoreMall(version);
                            }
                        }
                    }
                } else if ("act=store&op=getStoreTypeMall" == method) {
                    if (!json.isNull("datas")) {
                        JSONObject datas = json.getJSONObject("datas");
                        // Store types arrive in a single reply, with no version saved and no
                        // paging.
                        saveStoreTypes(datas);
                    }
                }

            } else {
                // Only the two sync calls are retried on failure, and only when
                // FeatureFlags.checkRateLimit returns true for their key. sendResult still
                // delivers the failed res after a retry starts.
                if ("act=store&op=getStoreTypeMall" == method
                        && FeatureFlags
                                .checkRateLimit("HTTP_METHOD_STORE_GETSTORETYPE_MALL")) {
                    getStoreTypeMall();
                } else if ("act=store&op=getAllStoreMall" == method
                        && FeatureFlags
                                .checkRateLimit("HTTP_METHOD_STORE_GETSTORE_MALL")) {
                    getAllStoreMall(VersionDao.getInstance().findVersion(
                            getData(), "store"));
                }
            }

        } catch (Exception e) {
            // Exceptions from parsing, the DAOs or preferences are printed, and res is delivered
            // as it stood.
            e.printStackTrace();
        }
        sendResult(bundle, res);
    }

    /**
     * Runs on the calling thread and blocks until the POST completes or a timeout expires.
     * checkFlag picks the broadcast action: 0 gives action.DownGengXin and any other value gives
     * action.DownGengXin2. Only a reply with HTTP status 200 is broadcast, with its body text
     * under the response extra.
     */
    public void fetchUpdateInfo(int checkFlag) {
        String appVersionName = "";
        String cnid = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            appVersionName = pi.versionName;

            cnid = SystemUtil.getMetaData(context, "channel_id");
            // CHECK_VERSION_URL is formatted with the version name first and the channel id
            // second.
            requestUrl = String.format(
                    ApiConstants.CHECK_VERSION_URL, appVersionName, cnid);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        HttpParams httpParams = new BasicHttpParams();
        // Connect and read timeouts are both 20000 ms.
        HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
        HttpConnectionParams.setSoTimeout(httpParams, 20000);
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        HttpContext localContext = new BasicHttpContext();
        HttpPost httpPost = new HttpPost(requestUrl);

        httpPost.setHeader("User-Agent", "XunXin/Cnt/Android/1.0");
        httpPost.setHeader("Content-Type",
                "application/x-www-form-urlencoded");
        // The POST carries no body; every input travels in the URL.
        httpPost.setEntity(null);
        HttpResponse response = null;
        try {
            response = httpClient.execute(httpPost, localContext);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            // Each exit, including these two early returns, shuts down the connection manager so
            // the client releases its connections.
            httpClient.getConnectionManager().shutdown();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            httpClient.getConnectionManager().shutdown();
            return;
        }
        final int responseCode = response.getStatusLine().getStatusCode();
        Log.v("post", "http responseCode == " + responseCode);
        // Any status other than 200 ends here without a broadcast.
        if (responseCode == HttpStatus.SC_OK) {
            try {
                String jsonString = EntityUtils.toString(response.getEntity());
                Intent intent = new Intent();
                intent.putExtra("response", jsonString.toString());
                if (checkFlag == 0) {
                    intent.setAction("action.DownGengXin");
                } else {
                    intent.setAction("action.DownGengXin2");
                }
                context.sendBroadcast(intent);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        httpClient.getConnectionManager().shutdown();
    }

    public void onStatusChanged(String state) {
    }

    /**
     * Sends shopNo as storeid. This call passes true and a null final argument, unlike most calls
     * here.
     */
    public void getBrandStore(String shopNo) {
        try {
            StoreApiRequest req = new StoreApiRequest(
                    "act=store&op=brandstore", this, null,
                    getData(), true, null);
            req.addParam("storeid", shopNo);
            req.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * comeType and comeChannelId are read from UserSession preferences at call time and default to
     * 0 when unset.
     */
    public void getMainStore(String channeId) {
        StoreApiRequest req;
        try {
            req = new StoreApiRequest(
                    "act=store&op=get_mainstore", this, null,
                    getData(), false, memberId
                            + "act=store&op=get_mainstore");
            req.addParam("channel_id", channeId);
            req.addParam("comeType", String.valueOf(UserSession
                    .getInstance().getIntPreference("comeType", 0)));
            req.addParam("comeChannelId", String.valueOf(UserSession
                    .getInstance().getIntPreference("comeChannelId", 0)));
            req.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the location stored in UserSession; getMyStoresByLocation sends the same op with
     * coordinates passed in. A null channelId is sent as "0", and istest is the session test flag
     * as text.
     */
    public void getMyStores(String channelId) {
        StoreApiRequest req;
        try {
            req = new StoreApiRequest(
                    "act=store&op=getMyStoresNew", this, null,
                    getData(), true, memberId
                            + "act=store&op=getMyStoresNew");
            req.addParam("longitude", String.valueOf(UserSession.getInstance().getLongitude()));
            req.addParam("latitude", String.valueOf(UserSession.getInstance().getLatitude()));
            req.addParam("channelid",
                    channelId != null ? channelId : String.valueOf(0));
            req.addParam("istest",UserSession.getInstance().getTestFlag()+"");
            req.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null storeId is sent as "0". Its final argument also includes getData().
     */
    public void getOtherStores(String storeId) {
        StoreApiRequest req;
        try {
            req = new StoreApiRequest(
                    "act=store&op=otherstore", this,
                    null, getData(), true, memberId + getData()
                            + "act=store&op=otherstore");
            req.addParam("storeid",
                    storeId != null ? storeId : String.valueOf(0));
            req.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * channel_id comes from AccountManager2 at call time.
     */
    public void getAllStoreChains() {
        StoreApiRequest req;
        try {
            req = new StoreApiRequest(
                    "act=store&op=getAllStoreChain", this,
                    null, getData(), false, memberId
                            + "act=store&op=getAllStoreChain");
            req.addParam("channel_id", String.valueOf(AccountManager2
                    .getInstance().getChannelId()));
            req.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds no parameters beyond those given to the constructor.
     */
    public void getChainChildStores() {
        StoreApiRequest req;
        try {
            req = new StoreApiRequest(
                    "act=store&op=getChainChildStore", this,
                    null, getData(), false, memberId
                            + "act=store&op=getChainChildStore");
            req.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends getData() as storeid, together with the channel and come parameters read at call time.
     */
    public void getIndexData() {
        StoreApiRequest req;
        try {
            req = new StoreApiRequest(
                    "act=store&op=getIndexData", this, null,
                    getData(), false, memberId
                            + getData()
                            + "act=store&op=getIndexData");
            req.addParam("storeid", getData());
            req.addParam("channelid", String.valueOf(AccountManager2
                    .getInstance().getChannelId()));

            req.addParam("comeType", String.valueOf(UserSession
                    .getInstance().getIntPreference("comeType", 0)));
            req.addParam("comeChannelId", String.valueOf(UserSession
                    .getInstance().getIntPreference("comeChannelId", 0)));
            req.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getOftenChannelStores() {
        StoreApiRequest req;
        try {
            req = new StoreApiRequest(
                    "act=store&op=oftenchannelstore",
                    this, null, getData(), true, memberId + getData()
                            + "act=store&op=oftenchannelstore");
            req.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getStoreIntroduction() {
        StoreApiRequest req;
        try {
            req = new StoreApiRequest(
                    "act=store&op=get_store_introduction",
                    this, null, getData(), false, memberId
                            + "act=store&op=get_store_introduction");
            req.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getStoreTypeMall() {
        StoreApiRequest req;
        try {
            // Skipped once the generation has advanced, which also ends retries started from
            // onResult.
            if (DbManager.getGeneration() > generation) {
                return;
            }
            req = new StoreApiRequest(
                    "act=store&op=getStoreTypeMall", this, null,
                    getData(), false, memberId
                            + "act=store&op=getStoreTypeMall");
            req.addParam("channel_id", String.valueOf(AccountManager2
                    .getInstance().getChannelId()));
            req.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getStoreVip() {
        StoreApiRequest req;
        try {
            req = new StoreApiRequest(
                    "act=storevip&op=get_storevip", this, null,
                    getData(), false, memberId + getData()
                            + "act=storevip&op=get_storevip");
            req.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mainid is AccountManager2's current store id, not getData().
     */
    public void syncUnionStore() {
        StoreApiRequest req;
        try {
            req = new StoreApiRequest(
                    "act=unionstore&op=synCntUnionStore", this, null,
                    getData(), true, memberId + getData()
                            + "act=unionstore&op=synCntUnionStore");
            req.addParam("mainid", String.valueOf(AccountManager2
                    .getInstance().getStoreId()));
            req.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onResult handles the reply and refreshes the current store only when the returned store id
     * matches AccountManager2's.
     */
    public void getStore() {
        StoreApiRequest req;
        try {
            req = new StoreApiRequest("act=store&op=get_store",
                    this, null, getData(), false, memberId + getData()
                            + "act=store&op=get_store");
            req.addParam("storeid", getData());
            req.addParam("channelid", String.valueOf(AccountManager2
                    .getInstance().getChannelId()));
            
            req.addParam("comeType", String.valueOf(UserSession
                    .getInstance().getIntPreference("comeType", 0)));
            req.addParam("comeChannelId", String.valueOf(UserSession
                    .getInstance().getIntPreference("comeChannelId", 0)));
            
            req.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onResult passes the reply's datas array to saveStoreGrades.
     */
    public void getStoreGrade() {
        StoreApiRequest req;
        try {
            req = new StoreApiRequest(
                    "act=store&op=get_storegrade", this, null,
                    getData(), false, memberId + getData()
                            + "act=store&op=get_storegrade");
            req.addParam("storeid", getData());
            req.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getStoreName() {
        StoreApiRequest req;
        try {
            req = new StoreApiRequest(
                    "act=store&op=get_storename", this, null,
                    getData(), false, memberId + getData()
                            + "act=store&op=get_storename");
            req.addParam("storeid", getData());
            req.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts or continues the paged store sync from version. onResult calls this again with each
     * new version while hasmore is true, and the generation check ends the chain.
     */
    public void getAllStoreMall(String version) {
        StoreApiRequest req;
        try {
            if (DbManager.getGeneration() > generation) {
                return;
            }
            req = new StoreApiRequest(
                    "act=store&op=getAllStoreMall", this, null,
                    getData(), false, memberId
                            + "act=store&op=getAllStoreMall");

            req.addParam("channel_id", String.valueOf(AccountManager2
                    .getInstance().getChannelId()));
            req.addParam("version", version);
            req.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getMyStoresByLocation(String channel_id, double longitude,
            double latitude) {
        StoreApiRequest req;
        try {
            req = new StoreApiRequest(
                    "act=store&op=getMyStoresNew", this, null,
                    getData(), true, memberId
                            + "act=store&op=getMyStoresNew");
            req.addParam("longitude", String.valueOf(longitude));
            req.addParam("latitude", String.valueOf(latitude));
            req.addParam("channelid",
                    channel_id != null ? channel_id : String.valueOf(0));
            req.addParam("istest",UserSession.getInstance().getTestFlag()+"");
            req.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request as getMyStoresByLocation, plus the distancetype parameter.
     */
    public void getMyStoresByDistance(String channel_id, double longitude,
            double latitude, int distanceType) {
        StoreApiRequest req;
        try {
            req = new StoreApiRequest(
                    "act=store&op=getMyStoresNew", this, null,
                    getData(), true, memberId
                            + "act=store&op=getMyStoresNew");
            req.addParam("longitude", String.valueOf(longitude));
            req.addParam("latitude", String.valueOf(latitude));
            req.addParam("distancetype", String.valueOf(distanceType));
            req.addParam("channelid",
                    channel_id != null ? channel_id : String.valueOf(0));
            req.addParam("istest",UserSession.getInstance().getTestFlag()+"");
            req.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the coordinates as arguments, while searchStores reads them from UserSession. Both
     * send the member id read from UserSession at call time rather than the memberId field.
     */
    public void searchStoresNearby(String sousouKey, String sousouType,
            double longitude, double latitude) {
        StoreApiRequest req;
        try {
            req = new StoreApiRequest(
                    "act=store&op=getSouSouStores",
                    this, null, getData(), true, memberId
                            + "act=store&op=getSouSouStores");
            req.addParam("longitude", String.valueOf(longitude));
            req.addParam("latitude", String.valueOf(latitude));
            req.addParam("member_id", String.valueOf(UserSession.getInstance()
                    .getMemberId()));
            req.addParam("sousou_key", sousouKey);
            req.addParam("sousou_type", sousouType);
            req.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void searchStores(String sousouKey, String sousouType) {
        StoreApiRequest req;
        try {
            req = new StoreApiRequest(
                    "act=store&op=getSouSouStores", this,
                    null, getData(), true, memberId
                            + "act=store&op=getSouSouStores");
            req.addParam("longitude", String.valueOf(UserSession
                    .getInstance().getLongitude()));
            req.addParam("latitude", String.valueOf(UserSession.getInstance()
                    .getLatitude()));
            req.addParam("member_id", String.valueOf(UserSession.getInstance()
                    .getMemberId()));
            req.addParam("sousou_key", sousouKey);
            req.addParam("sousou_type", sousouType);
            req.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads only index 0, saves it as the store level config, then broadcasts member.left with
     * getData(). Failures are printed and not rethrown, so onResult continues to sendResult.
     */
    public void saveStoreGrades(JSONArray jsonStoreArray) {
        try {
            if (jsonStoreArray.length() > 0) {
                JSONObject jsonObject = jsonStoreArray.getJSONObject(0);
                StoreSetting storeConfig = new StoreSetting(jsonObject);
                AccountManager2.getInstance().saveStoreLevelConfig(storeConfig);
                StoreBroadcaster.getInstance().sendStoreBroadcast(
                        "com.obnovia.xunxin.cnt.qqcg.intent.action.member.left", getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records storeBean in pendingStore before sending, so the update_store reply branch can save
     * it. The store parameter is JSON text holding the fields put below.
     */
    public void updateStore(StoreBean storeBean) {
        StoreApiRequest req;
        try {
            pendingStore = storeBean;
            req = new StoreApiRequest(
                    "act=store&op=update_store", this, null,
                    getData(), false, memberId + getData()
                            + "act=store&op=update_store");
            JSONObject storeJsonBean = new JSONObject();
            storeJsonBean.put("store_id", storeBean.storeId);
            storeJsonBean.put("store_name", storeBean.storeName);
            storeJsonBean.put("store_company_name",
                    storeBean.storeCompanyName);
            storeJsonBean.put("store_tel", storeBean.storeTel);
            storeJsonBean.put("store_label", storeBean.storeLabel);
            storeJsonBean.put("store_address",
                    storeBean.storeAddress);
            storeJsonBean.put("description",
                    storeBean.description);
            storeJsonBean.put("store_workingtime",
                    storeBean.storeWorkingTime);
            storeJsonBean.put("store_sendtime",
                    storeBean.storeSendTime);
            storeJsonBean.put("position",
                    storeBean.position);
            storeJsonBean.put("longitude",
                    storeBean.longitude);
            storeJsonBean.put("latitude",
                    storeBean.latitude);
            storeJsonBean
                    .put("store_img", storeBean.storeImg);

            req.addParam("store", storeJsonBean.toString());
            System.out.println(storeJsonBean.toString());
            req.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyStoreApproval(String storeId, String storeAddress,
            String legalName, String legalTel, String yanzhenma,
            String legalEmail, String tuijianMa, String picUrl,
            String idCard) {
        StoreApiRequest req;
        try {
            req = new StoreApiRequest(
                    "act=approve_store&op=addapprove_store", this, null,
                    getData(), false, memberId + getData()
                            + "act=store&op=update_store");

            // Each argument is sent under its own parameter name; onResult has no branch for this
            // op, so its reply only passes through sendResult.
            req.addParam("storeid", storeId);
            req.addParam("storeaddress", storeAddress);
            req.addParam("legal_name", legalName);
            req.addParam("legal_tel", legalTel);
            req.addParam("yanzhenma", yanzhenma);
            req.addParam("legal_email", legalEmail);
            req.addParam("tuijian_ma", tuijianMa);
            req.addParam("pic_url", picUrl);
            req.addParam("idcard", idCard);
            req.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getDecorationData(int use_new_tpl_data) {
        StoreApiRequest req;
        try {
            req = new StoreApiRequest("act=Decoration&op=getDecorationData",
                    this, null, getData(), false, memberId + getData()
                            + "act=Decoration&op=getDecorationData");

            req.addParam("store_id", getData());
            // use_new_tpl_data is sent as its decimal text.
            req.addParam("is_get_tpl_data", use_new_tpl_data + "");
            req.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one sync page: deletes the ids listed in ditems, which are plain strings here, then
     * saves every citems store except the one matching AccountManager2's current id. That store is
     * written only through saveStoreInfoSubset in onResult. Both arrays must be present, or
     * JSONException propagates. The DownAllStore broadcast goes out after every page, not only the
     * last.
     */
    private boolean saveStores(JSONObject storeJsonObject, boolean hasmore)
            throws JSONException {
        ArrayList<StoreBean> list = new ArrayList<StoreBean>();
        StoreDao instance = StoreDao.getInstance();
        // 删除门店
        JSONArray ditems = storeJsonObject.getJSONArray("ditems");
        String[] ditemArray = new String[ditems.length()];
        for (int i = 0; i < ditems.length(); i++) {
            ditemArray[i] = ditems.getString(i);
        }
        instance.deleteStores(getData(), ditemArray);
        // 修改门店
        JSONArray citems = storeJsonObject.getJSONArray("citems");
        for (int i = 0; i < citems.length(); i++) {
            JSONObject storeobj = citems.getJSONObject(i);
            StoreBean bean = new StoreBean(storeobj);
            // 过滤在售门店
            if (bean.storeId != AccountManager2.getInstance().getStoreId()) {
                list.add(bean);
            }
        }
        instance.saveStores(getData(), list);
        StoreBroadcaster.getInstance().sendStoreBroadcast(
                "com.obnovia.xunxin.cnt.qqcg.intent.action.DownAllStore", getData());
        return true;
    }

    /**
     * Same delete-then-save order as saveStores but with no current-store filter. Both arrays are
     * required, and DownAllStoreType is broadcast after the save.
     */
    private boolean saveStoreTypes(JSONObject storeJsonObject)
            throws JSONException {
        ArrayList<StoreType> list = new ArrayList<StoreType>();
        StoretypeDao storetypeDao = StoretypeDao.getInstance();
        // 删除门店类型
        JSONArray ditems = storeJsonObject.getJSONArray("ditems");
        String[] ditemArray = new String[ditems.length()];
        for (int i = 0; i < ditems.length(); i++) {
            ditemArray[i] = ditems.getString(i);
        }
        storetypeDao.deleteStoreTypes(getData(), ditemArray);
        // 修改门店类型
        JSONArray citems = storeJsonObject.getJSONArray("citems");
        for (int i = 0; i < citems.length(); i++) {
            JSONObject storeobj = citems.getJSONObject(i);
            StoreType bean = new StoreType(storeobj);
            list.add(bean);
        }
        storetypeDao.saveStoreTypes(getData(), list);
        StoreBroadcaster.getInstance().sendStoreBroadcast(
                "com.obnovia.xunxin.cnt.qqcg.intent.action.DownAllStoreType", getData());
        return true;
    }

    /**
     * Coordinates are sent as lng and lat, with page fixed at 1 and limit at -1.
     */
    public void getPickupAddresses(double longitude, double latitude) {
        StoreApiRequest req;
        try {
            req = new StoreApiRequest(
                    "act=Store&op=getPickupAndAddress", this, null,
                    getData(), true, null);
            req.addParam("lng", String.valueOf(longitude));
            req.addParam("lat", String.valueOf(latitude));
            req.addParam("page", String.valueOf(1));
            req.addParam("limit", String.valueOf(-1));
            req.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changePickup(String pickId) {
        StoreApiRequest req;
        try {
            req = new StoreApiRequest(
                    "act=Store&op=changePickup", this, null,
                    getData(), false, null);
            // pickId is sent as pick_id; onResult has no branch for this op, so the reply only
            // passes through sendResult.
            req.addParam("pick_id", pickId);
            req.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
