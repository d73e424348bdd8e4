/*
 * Keeps promotion member rows in the "expand" table as MemberInfo objects converted by
 * ExpandTable, with each row identified by member_id together with recommend_type. The row with
 * recommend_type -1 is written by saveRecommend and read by getRecommend. synExpands and
 * getExpands take the type from the caller, and getMaxVersion reports the highest version stored
 * for a type. Errors are logged through FileLogger and become empty objects, empty lists or 0.
 */
package app.store.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.bean.MemberInfo;
import app.store.db.ExpandTable;
import app.util.FileLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 推广的数据库
 */
public class ExpandDao extends BaseDao {

    private static ExpandDao instance;

    private static final String TAG = "ExpandDao";

    public ExpandDao() {
        super("expand");
    }

    public static ExpandDao getInstance() {
        if (instance == null) {
            instance = new ExpandDao();
            return instance;
        } else {
            return instance;
        }
    }

    public long getMaxVersion(String storeId, int type) {
        long ver = 0;
        Cursor cursor = null;
        try {
            // type is written straight into the SQL text as a number. An aggregate without GROUP
            // BY returns a single row, which is read here by its alias mver, and any exception
            // returns 0.
            cursor = getReadableDb(storeId).rawQuery("select max(version) as mver from expand where recommend_type=" + type, null);
            if (cursor.moveToNext()) {
                ver = cursor.getLong(cursor.getColumnIndex("mver"));
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getMaxVer " + e.getMessage());
            return 0;
        }
        return ver;
    }

    /**
     * Returns the first row with recommend_type -1 whatever its member_id, or a new empty
     * MemberInfo when there is no such row or the query fails.
     */
    public MemberInfo getRecommend(String storeId) {
        MemberInfo expand = new MemberInfo();
        try {
            Cursor cursor = getReadableDb(storeId).query("expand"
                    , ExpandTable.COLUMNS
                    , "recommend_type=-1"
                    , null
                    , null
                    , null
                    , null);

            if (cursor != null) {
                if (cursor.moveToNext()) {

                    expand = ExpandTable.fromCursor(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getRecommend " + e.getMessage());
            return expand;
        }

        return expand;
    }

    /**
     * 同步推广会员
     *
     * @param expands
     */

    public void synExpands(String storeId, List<MemberInfo> expands) {
        // Upserts each member in one transaction, matching on member_id and using the member's
        // reserved field as the recommend_type. A member is inserted only when the update touched
        // no row. On any exception the whole batch rolls back and the caller is not told.
        SQLiteDatabase db = null;
        try {
            db = getWritableDb(storeId);
            db.beginTransaction();
            for (MemberInfo expand : expands) {
                ContentValues values = ExpandTable.toContentValues(expand);
                int count = db.update("expand", values,
                        "member_id=? and recommend_type =?",
                        new String[]{String.valueOf(expand.memberId), String.valueOf(expand.reserved)});
                if (count == 0)
                    db.insert("expand", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "synExpand " + e.getMessage());
        } finally {
            if (db != null)
                db.endTransaction();
        }
    }

    /**
     * 保存上家
     * @param member
     */

    public void saveRecommend(String storeId, MemberInfo member) {

        // Uses the same update-then-insert as synExpands, fixed to recommend_type -1 and run
        // without a transaction, so a member that already has such a row is updated in place
        // instead of getting a second row.
        SQLiteDatabase db = null;
        try {
            db = getWritableDb(storeId);
            ContentValues values = ExpandTable.toContentValues(member);
            int count = db.update("expand", values,
                    "member_id=? and recommend_type = -1",
                    new String[]{String.valueOf(member.memberId)});
            if (count == 0) {
                db.insert("expand", null, values);
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "saveRecommend " + e.getMessage());
        }
    }


    public List<MemberInfo> getExpands(String storeId, int type) {
        List<MemberInfo> expands = new ArrayList<>();
        try {
            // Returns the rows of the given type in no requested order. The query does not filter
            // on storeId, which only reaches getReadableDb.
            Cursor cursor = getReadableDb(storeId).query("expand"
                    , ExpandTable.COLUMNS
                    , "recommend_type=?"
                    , new String[]{String.valueOf(type)}
                    , null
                    , null
                    , null);

            if (cursor != null) {
                while (cursor.moveToNext()) {

                    expands.add(ExpandTable.fromCursor(cursor));
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getExpand " + e.getMessage());
        }

        return expands;
    }

    public MemberInfo getExpand(String storeId, String mobile) {
        MemberInfo expand = new MemberInfo();
        try {
            // The mobile argument is compared with the member_name column. Only the first match is
            // returned, or an empty MemberInfo when nothing matches or the query fails.
            Cursor cursor = getReadableDb(storeId).query("expand"
                    , ExpandTable.COLUMNS
                    , "member_name=?"
                    , new String[]{mobile}
                    , null
                    , null
                    , null);

            if (cursor != null) {
                if (cursor.moveToNext()) {

                    expand = ExpandTable.fromCursor(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getExand " + e.getMessage());
        }

        return expand;
    }
}
