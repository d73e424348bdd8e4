/*
 * Holds the current notice list in memory as a lazily created singleton and requests a notice
 * download by sending an app broadcast. setContext must be called before sendDownNoticeBroadcast,
 * because the broadcast goes out through the stored context. The list is only what callers pass to
 * setNotices.
 */
package app.session;

import android.content.Context;
import android.content.Intent;

import app.bean.Notice;
import app.store.dao.NoticeDao;

import java.util.List;

/**
 * 公告列表的单例持有者
 */
public class NoticeSync {
    private List<Notice> notices;
    private static NoticeSync instance;
    private NoticeDao noticeRepo = null;
    private Context context = null;

    public NoticeSync() {
        noticeRepo = new NoticeDao();
    }

    public static NoticeSync getInstance() {
        if (instance == null) {
            instance = new NoticeSync();
        }
        return instance;
    }

    public void setContext(Context context) {
    	this.context = context;    	
    }

    public void sendDownNoticeBroadcast() {
    	Intent intent = new Intent();
    	intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownNoticeData");
    	// The intent carries only its action and no extras, and a null context makes this throw.
    	context.sendBroadcast(intent);
    }

    public List<Notice> getNotices() {
        return notices;
    }

    public void setNotices(List<Notice> notices) {
        this.notices = notices;
    }

    public List<Notice> loadNotices(String session){
    	// The constructor already creates noticeRepo, so this branch runs only if the field was
    	// cleared; the method returns null either way.
    	if(noticeRepo == null){
    		noticeRepo = NoticeDao.getInstance();
    	}
    	return null;
    }

}
