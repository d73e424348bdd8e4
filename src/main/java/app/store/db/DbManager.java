/*
 * Hands out SQLite databases for user ids through a lazily created singleton, caching one open
 * helper per id key in a static table. getDatabase parses the id, and getHelper folds every
 * positive id into key 1 and builds a helper on first use with the static context, so setContext
 * has to run before the first lookup. closeAll shuts down the shared executor, closes and drops
 * every cached helper, and bumps the generation counter so later lookups open fresh helpers.
 */
package app.store.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import app.util.StringUtils2;
import com.obnovia.lib.xxcnt.service.FeatureFlags;
import com.obnovia.srv.cntim.preference.UserSession;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;

public class DbManager {
    private static DbManager          instance;
    private static Context            context;
    private static Hashtable<Integer, CntDatabaseHelper> helpers = new Hashtable<Integer, CntDatabaseHelper>();
    /**
     * Incremented by every shutdownExecutor call, including the one inside closeAll, so a caller
     * can compare it with a saved value to see whether a shutdown happened since.
     */
    private static int                generation = 0;
    
    public static  void               setContext(Context context) {
        DbManager.context = context;
    }
    public static Context getContext() {
    	return context;
    }
    
    public static  DbManager          getInstance() {
        if (instance == null) {
            synchronized (DbManager.class) {
                if (instance == null) {
                    instance = new DbManager();
                }
            }
        }
        return instance;
    }

    public static int                 getGeneration() {
        return generation;
    }
    
    public void                       closeAll() {
        shutdownExecutor();
        
        UserSession.getInstance().setUid(-2);
        for (CntDatabaseHelper kDatabaseHelper : helpers.values()) {
            kDatabaseHelper.close();
        }
        helpers.clear();
        helpers = null;
        // A new empty table is installed, so getHelper calls after closeAll create helpers again
        // instead of throwing on a null table.
        helpers = new Hashtable<Integer, CntDatabaseHelper>();
    }

    /**
     * Empty or null text gives -1; non-numeric text makes Integer.valueOf throw
     * NumberFormatException, which getDatabase catches.
     */
    public static int parseId(String uid) {
        if (StringUtils2.isEmptyOrNull(uid)) return -1;
        return Integer.valueOf(uid);
    }

    // All positive ids share a single helper under key 1
    private CntDatabaseHelper          getHelper(int cid) throws Exception {
        // Example: uids "42" and "7" both use key 1, while "" becomes -1 and "0" stays 0, and each
        // of those gets its own helper.
        if (cid > 0) {
            cid = 1;
        }
        
        if (helpers == null) 
            throw new Exception();
        
        CntDatabaseHelper kDatabaseHelper = null;
        if (helpers.containsKey(cid)) {
            kDatabaseHelper = helpers.get(cid);
        }
        if (kDatabaseHelper != null) 
            return kDatabaseHelper;

        Log.e("SQLDEBUG--->", "checkDbHelper" + cid);
        kDatabaseHelper = CntDatabaseHelper.getHelper(cid, context);

        if (kDatabaseHelper == null) 
            throw new Exception();

        helpers.put(cid, kDatabaseHelper);
        
        return kDatabaseHelper;
    }
    
    public void                        shutdownExecutor() {
        ExecutorService executor = FeatureFlags.singleExecutor;
        if (executor != null) {
            executor.shutdown();
            FeatureFlags.singleExecutor.shutdownNow();
            FeatureFlags.singleExecutor = null;
        }
        // Counted even when no executor was running.
        generation ++;
    }

    public SQLiteDatabase              getDatabase(String uid, boolean isWrite) {
        try {
            int    cid = parseId(uid);
            SQLiteOpenHelper helper = getHelper(cid);
            
            if (helper == null) return null;
            
            return isWrite ? helper.getWritableDatabase() : helper.getReadableDatabase();
            
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(context, e);
        }

        return null;
    }
   
}
