/*
 * Reads and saves shift-handover records in the "handover" table as HandoverBean objects through
 * HandoverTable, always passing the fixed argument "-1" to the database getters. getHandOvers
 * lists the current account's store handovers from a recent time window, optionally for one
 * device. saveHandOver updates a row by its _id or inserts a new one.
 */
package app.store.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.bean.HandoverBean;
import app.session.AccountManager2;
import app.store.db.HandoverTable;
import app.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 交班记录的数据库
 */
public class HandOverDao extends BaseDao {

    private static HandOverDao instance;

    private static final String TAG = "HandOverDao";

    public HandOverDao() {
        super("handover");
    }

    public static HandOverDao getInstance() {

        if (instance == null) {
            synchronized (HandOverDao.class) {
                if (instance == null) {
                    instance = new HandOverDao();
                    return instance;
                }
            }

        }
        return instance;
    }

    public List<HandoverBean> getHandOvers(String deviceId) {
        List<HandoverBean> handoverBeen = new ArrayList<>();
        HandoverBean handoverBean = null;
        // The upper bound is 61 seconds past the current time. With now = 3000061, the query below
        // keeps create_time strictly between 408061 and 3000061, a span of 2592000 seconds (30 ×
        // 86400).
        int now = (int) ((System.currentTimeMillis() / 1000)) + 61;

        SQLiteDatabase db = getReadableDb("-1");
        // 查询参数：门店、最近30天的时间范围
        String[] selectionArgs = {String.valueOf(AccountManager2.getInstance().getStoreIdString()),
                String.valueOf(now - 2592000), String.valueOf(now)};

        String selection1 = "storeid =? and (create_time > ? and create_time < ?) ";
        // The device filter is added only when StringUtils2.isEmptyOrNull rejects deviceId. The
        // args array is then rebuilt with deviceId as the fourth value to fill the extra ?.
        if (!StringUtils2.isEmptyOrNull(deviceId)) {
            selection1 = "storeid =? and (create_time > ? and create_time < ?)  and device_id = ?";
            selectionArgs = new String[]{selectionArgs[0], selectionArgs[1], selectionArgs[2], deviceId};
        }
        // This query is outside any try, so database errors propagate to the caller.
        Cursor cursor = db.query(
                "handover",
                HandoverTable.COLUMNS,
                selection1,
                selectionArgs,
                null,
                null,
                "create_time desc",
                ""
        );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                handoverBean = HandoverTable.fromCursor(cursor);
                handoverBeen.add(handoverBean);
            }
            cursor.close();
        }
        return handoverBeen;
    }

    /**
     * 保存单据
     *
     * @param handoverBean 单据对象
     * @return 新插入记录的行号，已有记录被更新时返回0
     */
    public long saveHandOver(HandoverBean handoverBean) {
        SQLiteDatabase db = getWritableDb("-1");

        try {
            long r = 0;
            try {
                ContentValues values = HandoverTable.toContentValues(handoverBean);
                int count = db.update("handover", values,
                        "_id=?",
                        new String[]{String.valueOf(handoverBean.handoverKey)});
                if (count < 1) {
                    // _id is removed so the inserted values carry no _id. The result is the new
                    // row id, or -1 when the insert fails or an exception is caught.
                    values.remove("_id");
                    r = db.insert("handover", null, values);

                }
            } catch (Exception e) {
                e.printStackTrace();
                r = -1;
            }
            return r;

        } catch (Throwable e) {
            throw e;
        }
    }
}
