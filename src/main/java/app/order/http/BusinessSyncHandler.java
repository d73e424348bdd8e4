/*
 * Pulls business rows from the server page by page and mirrors them into the local database.
 * requestBusinessSync starts a sync request carrying the last saved version. onResult receives the
 * reply and hands its datas object to saveBusinessItems, which deletes and then upserts rows;
 * onResult then stores the new version and requests the next page while hasmore is true. A
 * database generation captured at construction is checked before each request and each save, so a
 * handler created before the generation advanced stops both paging and writing.
 */
package app.order.http;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.bean.ShopBean2;
import app.store.dao.BusinessDao;
import app.store.dao.VersionDao;
import app.store.db.DbManager;

import com.obnovia.lib.xxcnt.service.FeatureFlags;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessSyncHandler extends HandlerTask implements ResultCallback {
    /**
     * Compared with DbManager.getGeneration() in requestBusinessSync and saveBusinessItems and
     * never updated afterwards, so once the global value moves past it this instance does no
     * further sync work.
     */
    private int generation = 0;

    public BusinessSyncHandler(Context ctx, Handler respHandler, int what,
            String data) {
        super(ctx, respHandler, what, data);

        /**
         * Record the DB generation at object creation; later work is skipped
         * once it has advanced.
         */
        generation = DbManager.getGeneration();
    }

    @Override
    public void onResult(String method, Object tag, ApiResult res) {
        // The bundle is sent without any entries; only res carries the outcome to the caller.
        Bundle bundle = new Bundle();
        try {
            if (res.isSuccess()) {
                JSONObject json = res.getJson();
                /**
                 * 业务员同步
                 */
                if ("act=business_exp&op=sync" == method) {
                    // Entered when version is present, or hasmore is absent, or hasmore is true. A
                    // reply with no version and hasmore false skips everything, and res goes back
                    // unchanged.
                    if (!json.isNull("version")
                            || json.isNull("hasmore")
                            || json.getBoolean("hasmore")) {
                        // A further page cannot be requested without a version, so res becomes an
                        // error result with code -1. Example: {hasmore:true} with a null version
                        // lands here, while {version:"7", hasmore:true} goes on to the save
                        // branch.
                        if (json.isNull("version") && !json.isNull("hasmore")
                                && json.getBoolean("hasmore")) {
                            res = new ApiResult("", -1, "分页同步时出错");
                        } else {
                            String version = json.getString("version");
                            JSONObject datas = json.getJSONObject("datas");
                            boolean hasmore = json.getBoolean("hasmore");
                            // False covers a failed delete or upsert, a JSONException while
                            // reading items, and a database generation newer than this handler's.
                            // Each of these turns res into a code -1 error and stops paging.
                            boolean result = saveBusinessItems(datas, hasmore);
                            if (!result) {
                                res = new ApiResult("", -1, "同步后插入本地数据库失败");
                            } else {
                                // The version is stored only after the page is saved, so the
                                // failure retry below, which reads the stored version, resumes
                                // from the last saved page.
                                saveSyncData("business", version);
                                if (hasmore) {
                                    // Chains the next page with this reply's version. The chain
                                    // ends at the first page with hasmore false, at an error, or
                                    // once the generation has advanced.
                                    requestBusinessSync(version);
                                }
                            }
                        }
                    }
                }
            } else if ("act=business_exp&op=sync" == method
                    && FeatureFlags
                            .checkRateLimit("HTTP_METHOD_BUSINESS_EXP_SYNC")) {
                // On a failed sync reply, if FeatureFlags.checkRateLimit returns true, the request
                // is repeated from the version last saved in VersionDao. sendResult below still
                // delivers the failure.
                requestBusinessSync(VersionDao.getInstance().findVersion(
                        getData(), "business"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Any exception, including DAO failures thrown out of saveBusinessItems, leaves res as
            // it stood when the exception was thrown, and the result is still sent.
            e.printStackTrace();
        }
        sendResult(bundle, res);
    }

    private void saveSyncData(String type, String version) {
        // Keyed by getData() and the type name, the same pair that findVersion uses when a failed
        // sync is retried.
        VersionDao.getInstance().saveVersion(getData(), type, version);
    }

    /**
     * 同步业务员
     * 
     * @param version
     *            上一次同步版本
     */
    public void requestBusinessSync(String version) {
        StoreApiRequest req;
        try {
            // Stops the page chain, including retries, once the database generation has moved past
            // the value captured at construction.
            if (DbManager.getGeneration() > this.generation) {
                return;
            }
            req = new StoreApiRequest("act=business_exp&op=sync",
                    this, null, getData());
            req.addParam("version", version);
            req.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存同步得到的删除和修改的业务员
     * 
     * @param businessJsonObject
     * @param hasmore
     */
    private boolean saveBusinessItems(JSONObject businessJsonObject,
            boolean hasmore) {
        if (DbManager.getGeneration() > this.generation) {
            // skip when the DB generation has advanced since creation
            return false;
        }

        try {
            ArrayList<String> removeItems = new ArrayList<String>();
            ArrayList<ShopBean2> addBusinesses = new ArrayList<ShopBean2>();
            JSONArray removeJsonItemArray = null;
            JSONArray modifyItemsArray = null;

            /** 删除业务员 */
            if (!businessJsonObject.isNull("ditems")) {
                removeJsonItemArray = businessJsonObject
                        .getJSONArray("ditems");

                for (int i = 0; i < removeJsonItemArray.length(); i++) {
                    JSONObject jsonBusiness = removeJsonItemArray
                            .getJSONObject(i);
                    // Each ditems entry is an object whose id field is collected. A missing id
                    // throws JSONException, and the method then returns false.
                    removeItems.add(jsonBusiness.getString("id"));
                }

                // delete removed business rows from DB
                if (!BusinessDao.getInstance().deleteBusinesses(getData(),
                        removeItems)) {
                    // Deletions run before modifications, so a failed delete returns before any
                    // citems are written.
                    return false;
                }
            }

            /** 修改业务员 */
            if (!businessJsonObject.isNull("citems")) {
                modifyItemsArray = businessJsonObject
                        .getJSONArray("citems");

                for (int j = 0; j < modifyItemsArray.length(); j++) {
                    JSONObject jsonBusiness = modifyItemsArray.getJSONObject(j);
                    ShopBean2 bean = new ShopBean2(jsonBusiness);
                    addBusinesses.add(bean);
                }

                // save modified business rows to DB
                if (!BusinessDao.getInstance().syncBusinesses(getData(),
                        addBusinesses)) {
                    return false;
                }
            }
            /**
             * 发送数据同步完成广播
             */
            if (!hasmore) {
                // Only this final page's arrays are checked. The broadcast goes out when the last
                // page itself carried deletions or changes, and pages with hasmore true never
                // broadcast.
                if ((removeJsonItemArray != null && removeJsonItemArray
                        .length() > 0)
                        || (modifyItemsArray != null && modifyItemsArray
                                .length() > 0)) {
                    Intent intent = new Intent();
                    intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.syncbusinesslist");
                    context.sendBroadcast(intent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
