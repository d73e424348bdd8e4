/*
 * Keeps take_order rows in the database opened with the store key "-1" and tracks two fields per
 * row. status is 0 for the rows the pending queries return; settleTakeOrder sets it to 2 and
 * deleteAll sets it to 3. is_sync is 0 until updateIsSync sets 1 and stores take_order_id. Rows
 * are addressed by _id, which the OrderItem carries as serial. The pending and unsynced queries
 * are limited to the current store id, and the pending ones also to the pickup id, both taken from
 * AccountManager2.
 */
package app.store.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.bean.OrderItem;
import app.session.AccountManager2;
import app.store.db.TakeOrderTable;
import app.util.FileLogger;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 记帐单
 */
public class TakeOrderDao extends BaseDao {

    private static final String TAG = "TakeOrderDao";
    private static TakeOrderDao instance;

    public TakeOrderDao() {
        super("take_order");
    }

    public static TakeOrderDao getInstance() {
        if (instance == null) {
            synchronized (TakeOrderDao.class) {
                if (instance == null) {
                    instance = new TakeOrderDao();
                }
            }
        }
        return instance;
    }


    /**
     * Returns the new _id. SQLiteDatabase.insert returns -1 on failure, and the value stays 0 only
     * when an exception escapes insert.
     */
    public long insertTakeOrder(OrderItem item) {
        SQLiteDatabase db = getWritableDb("-1");
        long rowId = 0;
        try {
            rowId = db.insert("take_order", null, TakeOrderTable.toContentValues(item));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowId;
    }

    /**
     * Writes toSyncedValues to the row whose _id equals item.serial. When no row matches, that is
     * logged. Exceptions are printed and also reported through MobclickAgent with BaseDao's
     * context.
     */
    public void syncTakeOrder(OrderItem item) {
        SQLiteDatabase db = getWritableDb("-1");
        try {
            int rowsAffected = db.update("take_order", TakeOrderTable.toSyncedValues(item), "_id=?", new String[]{String.valueOf(item.serial)});
            if (rowsAffected < 1) {
                FileLogger.errorWithTag(TAG, "syncTakeOrder return " + rowsAffected);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(context, e);
        }
    }

    public void updateIsSync(OrderItem item) {
        SQLiteDatabase db = getWritableDb("-1");
        try {
            ContentValues values = new ContentValues();
            values.put("take_order_id", item.takeOrderId);
            values.put("is_sync", 1);
            int rowsAffected = db.update("take_order", values, "_id=?", new String[]{String.valueOf(item.serial)});
            if (rowsAffected < 1) {
                FileLogger.errorWithTag(TAG, "updateIsSync return " + rowsAffected);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(context, e);
        }
    }

    /**
     * Returning early for an empty list avoids opening a transaction for nothing. Rows are only
     * marked, with status 3 and is_sync 0, instead of being deleted, so getUnSyncTakeOrders will
     * still return them.
     */
    public void deleteAll(List<String> ids) {
        SQLiteDatabase db = null;
        try {
            if (ids.size() == 0) {
                return;
            }
            db = getWritableDb("-1");
            db.beginTransaction();

            //批量关账，标记为已批量删除
            ContentValues values = new ContentValues();
            values.put("status", 3);  // delete all
            values.put("is_sync", 0);  // 设为0，标记为未同步
            String where = "_id=?";
            for (String id : ids
                    ) {
                db.update("take_order", values, where, new String[]{id});
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "TakeOrderDao deleteAll " + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }


    /**
     * Like syncTakeOrder but uses toUnsyncedValues, with the same zero-row logging and error
     * reporting.
     */
    public void updateTakeOrder(OrderItem item) {
        SQLiteDatabase db = getWritableDb("-1");
        try {
            int rowsAffected = db.update("take_order", TakeOrderTable.toUnsyncedValues(item), "_id=?", new String[]{String.valueOf(item.serial)});
            if (rowsAffected < 1) {
                FileLogger.errorWithTag(TAG, "updateTakeOrder return " + rowsAffected);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(context, e);
        }
    }

    /**
     * Returns status-0 rows of the current store whose pickup_id is the current pickup id or 0,
     * oldest time first. For pickup id 5, rows with pickup_id 5 or 0 qualify.
     */
    public List<OrderItem> getPendingTakeOrders() {
        List<OrderItem> takeOrders = new ArrayList<>();
        SQLiteDatabase db = getReadableDb("-1");

        String where = "storeid =? and status =0 and (pickup_id =? or pickup_id =0)";
        String[] args = new String[]{String.valueOf(AccountManager2.getInstance().getStoreIdString())
                , String.valueOf(AccountManager2.getInstance().getPickupId())};
        Cursor cursor = db.query(
                "take_order",
                TakeOrderTable.COLUMNS,
                where,
                args,
                null,
                null,
                "time asc");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                takeOrders.add(TakeOrderTable.fromCursor(cursor));
            }
            cursor.close();
        }
        return takeOrders;
    }


    /**
     * Uses the same filter as getPendingTakeOrders and counts the cursor rows instead of building
     * items.
     */
    public int getPendingCount() {

        int count = 0;
        SQLiteDatabase db = getReadableDb("-1");
        String where = "storeid =? and status =0 and (pickup_id =? or pickup_id =0)";
        String[] args = new String[]{String.valueOf(AccountManager2.getInstance().getStoreIdString())
                , String.valueOf(AccountManager2.getInstance().getPickupId())};
        Cursor cursor = db.query(
                "take_order",
                TakeOrderTable.COLUMNS,
                where,
                args,
                null,
                null,
                "time asc");

        if (cursor != null) {

            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Setting is_sync back to 0 along with status 2 makes the settled row come back from
     * getUnSyncTakeOrders.
     */
    public void settleTakeOrder(int rowId) {
        try {
            SQLiteDatabase db = getWritableDb("-1");
            ContentValues values = new ContentValues();
            values.put("status", 2);
            values.put("is_sync", 0);
            String where = "_id=?";
            String[] args = new String[]{String.valueOf(rowId)};
            db.update("take_order", values, where, args);
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "takeOrderJieZhang " + e.getMessage());
        }
    }

    /**
     * Selects every row of the current store with is_sync 0, whatever its status or pickup_id,
     * oldest first. This includes rows that were settled or marked by deleteAll.
     */
    public List<OrderItem> getUnSyncTakeOrders() {

        List<OrderItem> takeOrders = new ArrayList<>();
        SQLiteDatabase db = getReadableDb("-1");

        String where = "storeid =? and is_sync = ? ";
        String[] args = new String[]{String.valueOf(AccountManager2.getInstance().getStoreIdString())
                , "0"};
        Cursor cursor = db.query(
                "take_order",
                TakeOrderTable.COLUMNS,
                where,
                args,
                null,
                null,
                "time asc");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                takeOrders.add(TakeOrderTable.fromCursor(cursor));
            }
            cursor.close();
        }

        return takeOrders;
    }
}
