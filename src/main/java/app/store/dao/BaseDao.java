/*
 * Gives table DAOs a table name, the shared context and per-store databases opened through
 * DbManager by store id. It also has two delete helpers that log the number of rows removed and
 * only log exceptions. Subclasses choose their table by passing its name to the constructor.
 */
package app.store.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.util.FileLogger;
import app.util.StringUtils2;
import app.store.db.DbManager;

public class BaseDao {
    public static final Object EMPTY_ARGS = new Object[0];
    public static final String NO_ID = "-1";
    private final static String TAG = "BaseDao";
    protected String tableName;
    protected Context context = null;


    public BaseDao(String tableName) {
        this.tableName = tableName;
        context = DbManager.getContext();
    }

    /**
     * With an empty table name, clearTable and clearStoreRows skip their delete and change
     * nothing.
     */
    public BaseDao() {
        this.tableName = "";
        context = DbManager.getContext();
    }

    /**
     * Deletes every row of tableName in the database opened for sid. It is skipped when the name
     * is empty or no database comes back, and any exception is only logged.
     */
    public void clearTable(String sid) {
        try {
            SQLiteDatabase db = getWritableDb(sid);
            if (!StringUtils2.isEmptyOrNull(tableName) && db != null) {
                int scount = db.delete(tableName, null, null);
                FileLogger.logWithLevel("门店价PickupId delete:" + tableName + scount, 3);
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("门店价PickupId SQLBUG--->",  this.getClass().getSimpleName()+ "　clearTable " + e.getMessage());
        }
    }

    /**
     * Works like clearTable but only deletes rows whose store_id equals sid, so rows of other
     * stores kept in the same database stay.
     */
    public void clearStoreRows(String sid) {
        try {
            SQLiteDatabase db = getWritableDb(sid);
            if (!StringUtils2.isEmptyOrNull(tableName) && db != null) {
                int scount = db.delete(tableName, "store_id=?",
                        new String[]{sid});
                FileLogger.logWithLevel("门店价PickupId delete:" + tableName + scount, 3);
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("门店价PickupId SQLBUG--->", this.getClass().getSimpleName()+ "　clearTable " + e.getMessage());
        }
    }

    public SQLiteDatabase getReadableDb(String sid) {
        FileLogger.errorAndWriteFile("SQLDEBUG--->","getReadableDb"+sid+" "+this.getClass().getSimpleName());
        return DbManager.getInstance().getDatabase(sid, false);
    }

    /**
     * Synchronized on this DAO instance, so writable opens through one DAO run one at a time.
     * getReadableDb has no such lock.
     */
    public synchronized SQLiteDatabase getWritableDb(String sid) {
        FileLogger.errorAndWriteFile("SQLDEBUG--->","getWriteableDb"+sid+" "+this.getClass().getSimpleName());
        return DbManager.getInstance().getDatabase(sid, true);
    }


}
