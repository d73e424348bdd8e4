/*
 * Keeps a local credits table in step with the server and sends credit additions and deletions.
 * requestSyncCredits asks for one page of changes from a version. onResult applies that page
 * through syncCredits (deletes, then inserts), requests the next page while "hasmore" is true, and
 * stores the final version only after the last page. Replies to add and delete are written to
 * CreditsDao as well. The DbManager generation captured at construction is checked on every reply
 * and before each sync page, so work started under an older generation is dropped.
 */
package app.order.http;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bean.CreditRecord;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.session.AccountManager2;
import app.store.db.DbManager;
import app.store.dao.CreditsDao;
import app.store.dao.VersionDao;
import com.obnovia.lib.xxcnt.service.FeatureFlags;

public class CreditsHttpInterface2 extends HandlerTask implements ResultCallback {

    public static final String TAG = "CreditsHttpInterface";
    /**
     * Snapshot of DbManager's generation at construction. A later, larger value means the database
     * was switched (the existing comment says the user changed), and this instance then stops
     * acting.
     */
    private int generation = DbManager.getGeneration();

    public CreditsHttpInterface2(Context ctx, Handler handler, int what, String data) {
        super(ctx, handler, what, data);
    }

    @Override
    public void onResult(String method, Object extra, ApiResult result) {
        // Returning here also skips sendResult, so the Handler gets no message for a stale reply.
        if (DbManager.getGeneration() > generation) { // 切换用户
            return;
        }
        Bundle bundle = new Bundle();
        try {
            if (result.isSuccess()) {
                JSONObject json = result.getJsonObject();
                JSONObject jdata = json.getJSONObject("datas");
                // Only the three credits operations are handled. Any other method falls through to
                // sendResult untouched.
                if ("act=credits&op=syncdata" == method) {

                    boolean ret = syncCredits(jdata);
                    if (ret) {// 保存版本号
                        // The version is saved only when no page remains. For example, with pages
                        // v1→v2 (hasmore) then v2→v3, only v3 is stored, after the second page, so
                        // an interrupted run later restarts from v1.
                        String version = json.getString("version");
                        boolean hasmore = json.getBoolean("hasmore");
                        if (hasmore)
                            requestSyncCredits(version);// 同步下一页
                        else {
                            VersionDao.getInstance().saveVersion(getData(), "credits",
                                    json.getString("version")); // 同步结束，保存最新版本
                        }
                    } else {
                        Log.v(TAG, "插入数据库失败");
                    }
                } else if ("act=credits&op=addcredits" == method) {
                    boolean ret = addCredits(jdata);
                    if (!ret) {
                        Log.v(TAG, "插入数据库失败");
                    }
                } else if ("act=credits&op=delete" == method) {
                    boolean ret = deleteCredits(jdata);
                    if (!ret) {
                        Log.v(TAG, "插入数据库失败");
                    }
                }
            } else {
                // A failed sync is retried from the stored version, but only when the rate-limit
                // check for this key returns true.
                if ("act=credits&op=syncdata" == method) {
                    if (FeatureFlags.checkRateLimit("HTTP_METHOD_SYNCDATA_CREDITS")) {
                        VersionDao dao = VersionDao.getInstance();
                        String ver = dao.findVersion(getData(), "credits");
                        requestSyncCredits(ver);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This line runs after success and after caught exceptions alike, so the Handler hears
        // about every reply from the current generation.
        sendResult(bundle, result);
    }

    /**
     * 删除积分
     *
     * @param credits_id
     */
    public void requestDeleteCredits(String credits_id) {
        // This is not wrapped in try/catch, so an exception while building or starting the request
        // reaches the caller.
        StoreApiRequest req = new StoreApiRequest("act=credits&op=delete", this, null, getData());
        req.addParam("content", credits_id);// 积分id
        req.start();
    }


    /**
     * 同步积分数据信息
     *
     * @param version
     */
    public void requestSyncCredits(String version) {
        try {
            // This check runs before each page, including pages chained from onResult, so
            // pagination stops once the generation moves on.
            if (DbManager.getGeneration() > generation) { // 切换用户
                return;
            }
            StoreApiRequest req = new StoreApiRequest("act=credits&op=syncdata", this, null, getData());
            req.addParam("version", version);// 版本号
            req.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除积分
     *
     * @param jdata
     * @throws JSONException
     */
    private boolean deleteCredits(JSONObject jdata) throws JSONException {
        // Here citems is one comma-separated string of ids. For example, "12,15" deletes id 12 and
        // then id 15, one DAO call each.
        String citems = jdata.getString("citems");
        String[] id = citems.split(",");
        CreditsDao dao = CreditsDao.getInstance();
        for (int i = 0; i < id.length; i++) {
            dao.deleteCredits(getData(), id[i]);
        }
        return true;
    }

    /**
     * 同步服务端积分信息
     *
     * @param jdata
     * @throws JSONException
     */
    private boolean syncCredits(JSONObject jdata) throws JSONException {

        CreditsDao dao = CreditsDao.getInstance();

        // 先移除要删除的积分
        JSONArray ditems = jdata.getJSONArray("ditems");

        // Deletions run before inserts, so an id listed in both arrays ends up stored.
        String[] ids = new String[ditems.length()];
        for (int i = 0; i < ditems.length(); i++) {
            ids[i] = ditems.getString(i);
        }
        dao.deleteCreditsByIds(getData(), ids);// 删除积分

        List<CreditRecord> mproItems = new ArrayList<CreditRecord>();

        // getJSONArray throws if this key is missing. The deletions above have already been
        // applied by then, but the exception skips the version save and the next-page request in
        // onResult.
        JSONArray citems = jdata.getJSONArray("citems");//添加积分到数据表

        for (int i = 0; i < citems.length(); i++) {
            JSONObject jo = citems.getJSONObject(i);
            CreditRecord product = new CreditRecord(jo);
            mproItems.add(product);
        }

        // The insert is skipped for an empty page, but the broadcast below is still sent.
        if (0 < mproItems.size()) {
            dao.insertCredits(getData(), mproItems);
        }

        // The sync-over broadcast goes out once per applied page, not only after the last one.
        Intent intent = new Intent("com.obnovia.xunxin.cnt.qqcg.intent.action.syncpresnetover");
        context.sendBroadcast(intent);// 发送广播
        return true;
    }

    /**
     * 添加积分
     *
     * @param content
     */
    public void requestAddCredits(String content) {
        StoreApiRequest req = new StoreApiRequest("act=credits&op=addcredits", this, null, getData());
        req.addParam("content", content);// 积分信息
        req.start();
    }


    /**
     * 添加积分
     *
     * @param jdata
     * @throws JSONException
     */
    private boolean addCredits(JSONObject jdata) throws JSONException {
        // 判断更新总积分信息
        if (!jdata.isNull("sum_score")) {
            // sum_score is optional. When it is present, the account total is updated and a
            // refresh broadcast is sent before the record is stored.
            int score = jdata.getInt("sum_score");
            AccountManager2.getInstance().setSumScore(score);
            //发送广播
            Intent intent = new Intent("action.creditsrefresh");
            context.sendBroadcast(intent);
        }
        CreditsDao dao = CreditsDao.getInstance();
        List<CreditRecord> mproItems = new ArrayList<CreditRecord>();
        // The whole datas object is parsed as one CreditRecord, so an add reply stores exactly one
        // entry.
        CreditRecord credits = new CreditRecord(jdata);
        mproItems.add(credits);

        dao.insertCredits(getData(), mproItems);

        return true;
    }
}
