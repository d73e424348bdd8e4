/*
 * Keeps the local notice table in step with the server. syncNotice asks for changes since a
 * version. onResult deletes the listed ids, stores the changed notices and saves the new version.
 * While the server reports more pages, it requests again with that version, so one call can run a
 * chain of pages. Replies to update, addnotice and delete are written as single items through
 * NoticeDao. A database generation is captured at construction; once DbManager's generation is
 * higher, onResult and syncNotice return at once. Any reply not dropped that way reaches
 * sendResult.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bean.Notice;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.session.NoticeSync;
import app.store.dao.NoticeDao;
import app.store.dao.VersionDao;
import app.store.db.DbManager;
import com.obnovia.lib.xxcnt.service.FeatureFlags;
import com.obnovia.srv.cntim.preference.UserSession;

public class NoticeHttpInterface extends HandlerTask implements ResultCallback {
    public static final String TAG = "NoticeHttpInterface";
    public int memberId = UserSession.getInstance().getUserId();
    /**
     * Generation read when this object is created. A higher current value makes onResult and
     * syncNotice return without doing anything.
     */
    private int generation = DbManager.getGeneration();
    /**
     * Carried across the pages of one sync chain. It is set when any page deletes or changes rows,
     * and cleared, with one broadcast, when a page with hasmore false arrives. In a three-page
     * chain where only the first page has items, the broadcast is sent once, at the third page.
     */
    private boolean noticesChanged = false;

    public NoticeHttpInterface(Context context, Handler handler, int messageId, String data) {
        super(context, handler, messageId, data);
    }

    @Override
    public void onResult(String action, Object userData, ApiResult apiResult) {
        // A dropped reply never reaches sendResult, so the caller's Handler gets no message for
        // it.
        if (DbManager.getGeneration() > generation) return;
        boolean updated = false;
        Bundle data = new Bundle();

        try {
            if (apiResult.isSuccess()) {
                JSONObject json = apiResult.getJsonObject();
                JSONObject datas = json.getJSONObject("datas");
                System.out.println("notice数据来了"+json.toString());
                // Chooses a branch by the action the request was started with. A getNotice reply
                // matches no branch and only reaches sendResult.
                if ("act=notice&op=syncdata" == action) {
                    String version = json.getString("version");
                    boolean hasMore = json.getBoolean("hasmore");
                    // The version is saved only after the page is written, so a page that throws
                    // while being saved leaves the stored version unchanged. The next page is
                    // requested with the new version.
                    if (saveSyncData(datas, hasMore)) {
                        VersionDao.getInstance().saveVersion(getData(), "notice", json.getString("version"));
                        if(hasMore) {
                            syncNotice(version);
                        }
                    }else{
                        Log.v(TAG, "操作数据库失败");
                    }

                } else if ("act=notice&op=update" == action) {
                    if(saveItem(datas)) {

                    }else{
                        Log.v(TAG, "操作数据库失败");
                    }

                }else if ("act=notice&op=addnotice" == action) {
                    if(addNoticeItem(datas)){

                    }else{
                        Log.v(TAG, "操作数据库失败");
                    }

                }else if ("act=notice&op=delete" == action) {
                    if(deleteItems(datas)){

                    }else{
                        Log.v(TAG, "操作数据库失败");
                    }

                }
                // Set for every successful reply, whatever its action.
                updated = true;
            } else {
                if ("act=notice&op=syncdata" == action) {
                    // After a failed sync, a retry from the stored version happens only when
                    // checkRateLimit returns true for this key.
                    if (FeatureFlags.checkRateLimit("HTTP_METHOD_SYNCDATA_NOTICE")) {
                        syncNotice(VersionDao.getInstance().findVersion(getData(), "notice"));
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A sync that failed, or that threw before updated was set, still sends the notice
        // broadcast. Successful pages broadcast from saveSyncData instead.
        if (!updated && "act=notice&op=syncdata" == action) {
            NoticeSync.getInstance().sendDownNoticeBroadcast();
        }

        sendResult(data, apiResult);
    }

    /**
     * 删除公告
     */
    public void deleteNotice(String content){
        // The delete, getNotice, update and add requests have no try/catch, so an exception while
        // building or starting them reaches the caller.
        StoreApiRequest httpRequest = new StoreApiRequest("act=notice&op=delete", this, null, getData(), false, null);

        httpRequest.addParam("content", content);
        httpRequest.start();
    }

    /**
     * 查询公告
     */
    public void requestNotice(String notice_id){
        StoreApiRequest httpRequest = new StoreApiRequest("act=notice&op=getNotice", this, null, getData(), false, null);

        httpRequest.addParam("notice_id", notice_id);
        httpRequest.start();
    }

    public void syncNotice(String version) {
        try {
            if(DbManager.getGeneration() > generation) return;
            // Built the same way as the key in FeedbackHttpInterface: member id, data string and
            // action joined without separators.
            String path2 = memberId + getData()+"act=notice&op=syncdata";
            StoreApiRequest httpRequest = new StoreApiRequest("act=notice&op=syncdata", this, null, getData(), false, path2);
            httpRequest.addParam("version", version);
            httpRequest.start();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateNotice(String content){
        StoreApiRequest httpRequest = new StoreApiRequest("act=notice&op=update", this, null, getData(), false, null);

        httpRequest.addParam("content", content);
        httpRequest.start();
    }


    private boolean deleteItems(JSONObject jsonObject) throws JSONException {
        // citems is a comma-separated string here; "4,9,15" deletes three notices, and an empty
        // string splits into one empty id.
        String citems = jsonObject.getString("citems");
        String[] ids = citems.split(",");
        NoticeDao.getInstance().deleteNotices(getData(),ids);
        return true;
    }

    private boolean saveItem(JSONObject jsonObject) throws JSONException {
        NoticeDao store = NoticeDao.getInstance();
        Notice noticeBean = new Notice(jsonObject);
        List<Notice> notices = new ArrayList<>();
        notices.add(noticeBean);
        store.insertNotices(getData(), notices);
        return true;
    }

    public void addNotice(String content){
        StoreApiRequest httpRequest = new StoreApiRequest("act=notice&op=addnotice", this, null, getData(), false, null);

        httpRequest.addParam("content", content);
        httpRequest.start();
    }

    /**
     * 将同步下来的数据保存到数据库里
     */
    private boolean saveSyncData(JSONObject jsonObject, boolean hasmore) throws JSONException {
        // ditems is a JSON array of ids, unlike the comma string that deleteItems reads. Deletes
        // run before updates.
        NoticeDao store = NoticeDao.getInstance();

        JSONArray deletedItems = jsonObject.getJSONArray("ditems");
        String[] goodsIds = new String[deletedItems.length()];
        for (int i = 0; i < deletedItems.length(); i++) {
            goodsIds[i] = deletedItems.getString(i);
        }
        store.deleteNotices(getData(), goodsIds);

        ArrayList<Notice> notices = new ArrayList<Notice>();
        JSONArray updatedItems = jsonObject.getJSONArray("citems");
        for (int i = 0; i < updatedItems.length(); i++) {
            JSONObject item = updatedItems.getJSONObject(i);
            notices.add(new Notice(item));
        }
        // Changed items go through updateNotices, while saveItem and addNoticeItem use
        // insertNotices.
        store.updateNotices(getData(), notices);

        // 如果数据库改变了要通知前端刷新视图
        if (deletedItems.length() > 0 || updatedItems.length() > 0) {
            noticesChanged = true;
        }
        if (!hasmore && noticesChanged) {
            noticesChanged = false;
            NoticeSync.getInstance().sendDownNoticeBroadcast();
        }

        // Always returns true; the only failure it reports is a thrown JSONException, for example
        // when ditems or citems is missing.
        return true;
    }

    private boolean addNoticeItem(JSONObject jsonObject) throws JSONException {
        NoticeDao store = NoticeDao.getInstance();

        List<Notice> notices = new ArrayList<>();
        notices.add( new Notice(jsonObject));

        store.insertNotices(getData(), notices);
        return true;
    }
}
