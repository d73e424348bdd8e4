/*
 * Keeps store categories in a local SQLite table named "storetype" and reads them as StoreType
 * objects. getStoreTypes returns the signed-in account channel's categories ordered by sort;
 * saveStoreTypes upserts by store_type_id in one transaction, and two delete methods remove by id,
 * one batched in a transaction and one single. All methods except deleteStoreType catch and log
 * exceptions through FileLogger.
 */
package app.store.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.bean.StoreType;
import app.session.AccountManager2;
import app.store.db.StoreTypeTable;
import app.util.FileLogger;

import java.util.ArrayList;
import java.util.List;

public class StoretypeDao extends BaseDao {

    private static final String TAG = "StoretypeDao";
    
    /**
     * Created on the first getInstance call and returned on every later one.
     */
    private static StoretypeDao instance = null;

    public StoretypeDao() {
        super("storetype");
    }

    public static StoretypeDao getInstance() {
        if (null == instance)
            instance = new StoretypeDao();
        return instance;
    }

    /**
     * Returns an empty list when the channel has no categories or the query fails.
     */
    public List<StoreType> getStoreTypes(String dbName) {
        List<StoreType> list = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDb(dbName);
            // Passed as the orderBy argument, so rows come back in ascending sort order.
            String sort = "sort asc";
            String storeTypeId = AccountManager2.getInstance().getChannelId()+"";
            String[] whereArgs = {storeTypeId};
            Cursor cursor = db.query("storetype", StoreTypeTable.COLUMNS, "channel_id=?", whereArgs, null, null, sort);
            if ((cursor != null)) {
                while (cursor.moveToNext()) {
                    StoreType storeType = StoreTypeTable.fromCursor(cursor);
                    list.add(storeType);
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.e("SQLBUG--->", "getStoreType " + e.getMessage());
        }
        return list;
    }
    
    public void saveStoreTypes(String dbName, List<StoreType> storeTypeList) {
        SQLiteDatabase db = null;
        try {
            // An empty list returns before a database is opened; db stays null, so the finally
            // block skips endTransaction, and a null list throws here and is logged.
            if(storeTypeList.size() == 0 ){
                return;
            }
            db = getWritableDb(dbName);
            db.beginTransaction();
            for (StoreType storeType : storeTypeList) {
                // The same values are used for update and insert, so an existing row receives
                // every column an insert would write.
                ContentValues cv = StoreTypeTable.toContentValues(storeType);
                int flag = db.update("storetype", cv, "store_type_id=?", new String[] {String.valueOf(storeType.storeTypeId) });
                if (flag == 0) {
                    db.insert("storetype", null, cv);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.e("SQLBUG--->", "insertStoretype " + e.getMessage());
        } finally {
            if (null != db)
                db.endTransaction();
        }
    }

    public void deleteStoreTypes(String dbName, String[] storeTypeIds) {
        SQLiteDatabase db = null;
        try {
            // An empty array returns early, leaving db null so no transaction is ended.
            if(storeTypeIds.length == 0){
                return;
            }
            db = getWritableDb(dbName);
            db.beginTransaction();
            for(String id : storeTypeIds){
                db.delete("storetype", "store_type_id=?", new String[] { id });
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.e("SQLBUG--->", "deleteStoreType " + e.getMessage());
        } finally {
            if (null != db)
                db.endTransaction();
        }

    }

    /**
     * Has no try block or transaction, so exceptions from getWritableDb or delete reach the
     * caller.
     */
    public void deleteStoreType(String dbName, String id) {
        SQLiteDatabase db = getWritableDb(dbName);
        db.delete("storetype", "store_type_id=?", new String[] { id });
    }
}
