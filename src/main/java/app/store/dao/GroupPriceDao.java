/*
 * Keeps combination-discount rows in the "groupprice" table as GroupPriceBean objects converted by
 * GroupPriceContract. Unlike the store-scoped DAOs, every method passes the fixed argument "1" to
 * the database getters instead of a caller's store id. Rows are read by store_group_price_id,
 * upserted by group_price_id in a batch sync, and deleted in a batch by group_price_id.
 */
package app.store.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.bean.GroupPriceBean;
import app.store.db.GroupPriceContract;
import app.util.FileLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合优惠的数据库
 */
public class GroupPriceDao extends BaseDao {

    private static GroupPriceDao instance;

    private static final String TAG = "GroupPriceDao";

    public GroupPriceDao() {
        super("groupprice");
    }

    public static GroupPriceDao getInstance() {

        if (instance == null) {
            // The second null check inside the class lock stops a thread that was waiting on the
            // lock from building another instance.
            synchronized (GroupPriceDao.class) {
                if (instance == null) {
                    instance = new GroupPriceDao();
                    return instance;
                }
            }

        }
        return instance;
    }

    /**
     * 按门店组合优惠编号获取组合优惠
     */
    public List<GroupPriceBean> getGroupPrices(String storeGroupPriceId) {
        List<GroupPriceBean> groupPriceBeans = new ArrayList<>();
        try {


            // Returns all rows for one store_group_price_id, ordered by goods_id ascending. A
            // failure is logged and returns whatever had been collected.
            Cursor cursor = getReadableDb("1").query("groupprice"
                    , GroupPriceContract.COLUMNS
                    , "store_group_price_id=?"
                    , new String[]{storeGroupPriceId}
                    , null
                    , null
                    , "goods_id asc");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    groupPriceBeans.add(GroupPriceContract.fromCursor(cursor));
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "GroupPriceDao getAll " + e.getMessage());
        }
        return groupPriceBeans;
    }

    /**
     * 同步组合优惠
     *
     * @param groupPrices
     */
    public void synGroupPrices(List<GroupPriceBean> groupPrices) {
        SQLiteDatabase db = null;
        try {
            // An empty batch returns before any database handle is opened. A null list throws
            // here, and that exception is caught and logged.
            if (groupPrices.size() == 0) {
                return;
            }
            db = getWritableDb("1");

                db.beginTransaction();
                for (GroupPriceBean groupPrice : groupPrices) {
                    ContentValues values = GroupPriceContract.toContentValues(groupPrice);
                    // The key is removed so the update leaves group_price_id unchanged and uses it
                    // only in the where clause.
                    values.remove("group_price_id");
                    int count = db.update("groupprice", values,
                            "group_price_id=?"
                            , new String[]{String.valueOf(groupPrice.id)});
                    if (count == 0) {
                        // A fresh ContentValues is built because the one above no longer holds
                        // group_price_id, and the inserted row needs that key.
                        db.insert("groupprice", null, GroupPriceContract.toContentValues(groupPrice));

                    }
                }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "syncGroupPriceBean " + e.getMessage());
        } finally {
            if (db != null)
                db.endTransaction();
        }

    }

    public void deleteGroupPrices(String[] ids) {
        SQLiteDatabase db = null;

            // This check runs outside the try, so a null array throws to the caller instead of
            // being logged.
            if (ids.length == 0) {
                return;
            }

        try {

                db = getWritableDb("1");
                db.beginTransaction();
                for (String id : ids) {
                    db.delete("groupprice", "group_price_id=?", new String[]{id});
                }
                db.setTransactionSuccessful();


        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "GroupPriceDao delete " + e.getMessage());
        } finally {
            if (db != null)
                db.endTransaction();
        }

    }
}
