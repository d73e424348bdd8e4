/*
 * Reads and writes present rows in the present table of the database chosen by dbId. The type
 * column splits rows into gifts (types 0 and 2) and prizes (types 1 and 3), and the two list
 * queries return these filtered by store_id. Single rows are keyed by present_id for lookup,
 * update, delete and count changes, while syncPresents upserts a batch in one transaction. Most
 * failures are logged through FileLogger; getPresentName and insertPresent report to MobclickAgent
 * with the inherited context instead.
 */
package app.store.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.bean.PresentBean;
import app.store.db.PresentContract;
import app.util.FileLogger;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PresentDao extends BaseDao {
    private static final String TAG = "PresentDao";

    private static PresentDao instance = null;

    public PresentDao() {
        super("present");
    }

    public static PresentDao getInstance() {
        if (instance == null) {
            instance = new PresentDao();
        }
        return instance;
    }
    /**
     * Only changes an existing row matched on presentId; when no row matches, nothing is written
     * and no error is raised.
     */
    public void updatePresent(String dbId, PresentBean bean) {
        try {
            SQLiteDatabase db = getWritableDb(dbId);
            db.update("present", PresentContract.toContentValues(bean), "present_id=?",
                     new String[]{String.valueOf(bean.presentId)});
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "updatePresent " + e.getMessage());
        }
    }

    /**
     * Returns an empty string when no row has that present_id or the query fails. The database is
     * opened before the try, so an exception from getReadableDb reaches the caller.
     */
    public String getPresentName(String dbId, int giftId) {
        SQLiteDatabase db = getReadableDb(dbId);
        String name = "";
        Cursor cursor = null;
        try {
            cursor = db.query("present", new String[]{"name"}, "present_id=?",
                    new String[]{String.valueOf(giftId)}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    name = cursor.getString(cursor.getColumnIndex("name"));
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(context, e);
        }
        return name;
    }

    /**
     * Gifts are this store's rows with type 0 or 2. No ORDER BY is given, so their order is
     * whatever SQLite returns.
     */
    public List<PresentBean> getGifts(String dbId) {
        List<PresentBean> gift = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDb(dbId);
            String selection = "store_id=? and ( type = 0 or type = 2 )";
            String[] selectionArgs = new String[]{String.valueOf(dbId)};
            Cursor cursor = db.query("present", PresentContract.PROJECTION, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    PresentBean PresentBeans = PresentContract.fromCursor(cursor);
                    gift.add(PresentBeans);
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getPresent2 " + e.getMessage());
        }
        return gift;
    }

    /**
     * Same shape as getGifts but for types 1 and 3; the extra trailing null is the LIMIT argument,
     * so no row cap applies.
     */
    public List<PresentBean> getPrizes(String dbId) {
        List<PresentBean> prize = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDb(dbId);
            String selection = "store_id=? and (type = 1 or type = 3)";
            String[] selectionArgs = new String[]{String.valueOf(dbId)};
            Cursor cursor = db.query("present", PresentContract.PROJECTION, selection, selectionArgs, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    PresentBean PresentBeans = PresentContract.fromCursor(cursor);
                    prize.add(PresentBeans);
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getPrize " + e.getMessage());
        }
        return prize;
    }

    /**
     * SQLiteDatabase.insert signals a failed row by returning -1 rather than throwing, so the
     * catch handles only exceptions raised while building values or making the call. getWritableDb
     * runs outside the try, so its exceptions propagate.
     */
    public void insertPresent(String dbId, PresentBean PresentBean) {
        SQLiteDatabase db = getWritableDb(dbId);
        try {
            ContentValues values = PresentContract.toContentValues(PresentBean);
            db.insert("present", null, values);
            Log.i(TAG, "插入礼品到数据库成功！");
        } catch (Exception e) {
            Log.i(TAG, "插入礼品到数据库失败！");
            e.printStackTrace();
            MobclickAgent.reportError(context, e);
        }
    }

    /**
     * Returns a new blank PresentBean rather than null when the id is missing or the query fails,
     * so a miss is told apart from a hit only by the bean's fields.
     */
    public PresentBean getPresentById(String dbId, int giftId) {
        PresentBean bean = new PresentBean();
        try {
            SQLiteDatabase db = getReadableDb(dbId);
            String selection = "present_id=?";
            String[] selectionArgs = new String[]{String.valueOf(giftId)};
            Cursor cursor = db.query("present", PresentContract.PROJECTION, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    PresentBean gifts = PresentContract.fromCursor(cursor);
                    bean = gifts;
                    cursor.close();
                }
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getPresent3 " + e.getMessage());
        }
        return bean;
    }

    /**
     * Removes rows matching present_id whatever their store_id; an unknown id deletes nothing and
     * raises no error.
     */
    public void deletePresent(String dbId, int PresentId) {
        try {
            SQLiteDatabase db = getWritableDb(dbId);
            String clause = "present_id=?";
            String[] whereArgs = new String[]{String.valueOf(PresentId)};
            db.delete("present", clause, whereArgs);
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "deletePresent " + e.getMessage());
        }
    }

    /**
     * An empty list returns before the database is opened. Each present is updated by present_id
     * and inserted only when no row matched, so repeated syncs do not duplicate rows. Everything
     * commits together, and an exception rolls back the whole batch.
     */
    public void syncPresents(String dbId, List<PresentBean> presents) {
        SQLiteDatabase db = null;
        try {
            if (presents.size() == 0) {
                return;
            }
            db = getWritableDb(dbId);
            db.beginTransaction();
            for (PresentBean present : presents) {
                ContentValues values = PresentContract.toContentValues(present);
                int rows = db.update("present", values, "present_id=?",
                        new String[]{String.valueOf(present.presentId)});
                if (rows == 0) {
                    db.insert("present", null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "synPresent " + e.getMessage());
        } finally {
            if (db != null) db.endTransaction();
        }
    }

    /**
     * Writes only the num column and returns true when at least one row changed. False means
     * either that no row has that present_id or that an exception was logged.
     */
    public boolean updatePresentNum(String dbId, int PresentId, int presentNum) {
        boolean result = false;
        try {
            SQLiteDatabase db = getWritableDb(dbId);
            ContentValues values = new ContentValues();
            values.put("num", presentNum);
            long rows = db.update("present", values, "present_id=?",
                    new String[]{String.valueOf(PresentId)});
            result = rows > 0;
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "updatePresent2 " + e.getMessage());
        }
        return result;
    }
}
