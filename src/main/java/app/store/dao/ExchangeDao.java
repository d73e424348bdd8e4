/*
 * Reads and writes points-exchange records in the "exchange" table, normally through the instance
 * returned by getInstance, and passes each caller's storeId to the inherited getReadableDb and
 * getWritableDb. ExchangeMapper turns rows into ExchangeRecord objects and records back into
 * ContentValues. The list, count and search methods narrow rows in SQL and then drop any row whose
 * storeId differs from the caller's. The update, delete and single-record lookup match on
 * exchange_id alone. Database errors are caught and written through FileLogger, so callers get an
 * empty result, zero, false or nothing instead of an exception.
 */
package app.store.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.bean.ExchangeRecord;
import app.store.db.ExchangeMapper;
import app.util.FileLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分兑换数据库
 */
public class ExchangeDao extends BaseDao {

    /**
     * Created on first call to getInstance and then shared. All stores share one database
     * (DbManager), so the methods that list or count a store's prizes keep only its rows.
     */
    private static ExchangeDao instance;

    private static final String TAG = "ExchangeDao";

    public ExchangeDao() {
        super("exchange");
    }

    public static ExchangeDao getInstance() {
        if (instance == null) {
            instance = new ExchangeDao();
            return instance;
        } else {
            return instance;
        }
    }

    /**
     * 修改积分兑现信息
     * @param exchangeRecord
     */
    public void updateExchange(String storeId, ExchangeRecord exchangeRecord) {
        // The match is on exchange_id only, so storeId just reaches getWritableDb. A record whose
        // id matches no row changes nothing, and a failure is only logged, so the caller gets no
        // signal either way.
        try {
            getWritableDb(storeId).update("exchange", ExchangeMapper.toContentValues(exchangeRecord), "exchange_id=?", new String[]{String.valueOf(exchangeRecord.exchangeId)});
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "updateExchange " + e.getMessage());
        }
    }

    /**
     * Returns the row with the given exchange_id, or a new empty ExchangeRecord when no row
     * matches, the cursor is null or the query fails. If several rows share the id, the loop
     * overwrites the result on each pass, so the last row read wins.
     */
    public ExchangeRecord getNewExchange(String storeId, int exchageId) {
        ExchangeRecord exchangeRecord = new ExchangeRecord();
        try {
            Cursor cursor = getReadableDb(storeId).query("exchange"
                    , ExchangeMapper.COLUMNS
                    , "exchange_id = ?"
                    , new String[]{String.valueOf(exchageId)}
                    , null
                    , null
                    , null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    exchangeRecord = ExchangeMapper.fromCursor(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getNewExchange " + e.getMessage());
        }

        return exchangeRecord;
    }

    /**
     * 获取积分兑换信息
     */

    public List<ExchangeRecord> getExchanges(String storeId) {
        List<ExchangeRecord> exchangeRecords = new ArrayList<>();
        try {
            // The SQL keeps types 0 and 1 with the newest exchange_time first, and the loop below
            // only removes rows, so that order carries through to the returned list.
            Cursor cursor = getReadableDb(storeId).query("exchange"
                    , ExchangeMapper.COLUMNS
                    , "type = 0 or type = 1"
                    , null
                    , null
                    , null
                    , "exchange_time desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ExchangeRecord record = ExchangeMapper.fromCursor(cursor);
                    // The match is on text: a record storeId of 12 becomes "12" and matches only
                    // the exact string "12", not " 12" or "012". A null storeId matches nothing
                    // and yields an empty list.
                    if (String.valueOf(record.storeId).equals(storeId)) { // one table holds every store's rows (DbManager)
                        exchangeRecords.add(record);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getExchange " + e.getMessage());
        }

        return exchangeRecords;
    }

    /**
     * Counts this store's type 0 or 1 rows whose exchangeType is 0 and whose validity window has
     * not ended. Errors are logged, and the count reached so far is returned.
     */
    public int getExchangeNum(String storeId) {
        List<ExchangeRecord> exchangeRecords = new ArrayList<>();
        int num = 0;
        try {
            Cursor cursor = getReadableDb(storeId).query("exchange"
                    , ExchangeMapper.COLUMNS
                    , "type = 0 or type = 1"
                    , null
                    , null
                    , null
                    , "exchange_time desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ExchangeRecord record = ExchangeMapper.fromCursor(cursor);
                    if (String.valueOf(record.storeId).equals(storeId)) { // one table holds every store's rows (DbManager)
                        exchangeRecords.add(record);
                    }
                }
                cursor.close();
            }
            // Counting starts only after the cursor has been read in full, so a failure in the
            // query leaves num at 0.
            for (ExchangeRecord exchangeRecord : exchangeRecords) {
                // The end is exchangeTime in seconds plus day whole days of 86400 seconds each.
                // For example, exchangeTime 1000 with day 2 gives 1000 + 172800 = 173800, and the
                // record still counts at exactly that second because the test below uses <=.
                int endTime = exchangeRecord.exchangeTime + exchangeRecord.day * 24 * 3600;
                int currentTime = (int) (System.currentTimeMillis() / 1000);
                if (exchangeRecord.exchangeType == 0 && currentTime <= endTime) {
                    num++;
                }
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getExchangeNum " + e.getMessage());
        }

        return num;
    }

    /**
     * 新增积分兑现信息
     * @param exchangeRecord
     */
    public boolean insertExchange(String storeId, ExchangeRecord exchangeRecord) {

        // A row SQLite rejects gives -1 and so false, a thrown exception also gives false, and any
        // other row id gives true.
        long r = 0;
        try {
             r = getWritableDb(storeId).insert("exchange", null,ExchangeMapper.toContentValues(exchangeRecord));
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "insertExchange " + e.getMessage());
            return false;
        }
        return r != -1;
    }

    /**
     * 获取积分兑换信息
     */

    public List<ExchangeRecord> getExchangesByType(String storeId, int type) {
        List<ExchangeRecord> exchangeRecords = new ArrayList<>();
        try {
            // type is bound as a text parameter, so only rows of that one type are read, newest
            // exchange_time first, before the same per-store filter.
            Cursor cursor = getReadableDb(storeId).query("exchange"
                    , ExchangeMapper.COLUMNS
                    , "type = ?"
                    , new String[]{String.valueOf(type)}
                    , null
                    , null
                    , "exchange_time desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ExchangeRecord record = ExchangeMapper.fromCursor(cursor);
                    if (String.valueOf(record.storeId).equals(storeId)) { // one table holds every store's rows (DbManager)
                        exchangeRecords.add(record);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getExchange2 " + e.getMessage());
        }

        return exchangeRecords;
    }

    /**
     * 删除积分兑换记录
     * @param exchangeId
     */
    public boolean deleteExchange(String storeId, int exchangeId) {

        long r = 0;
        try {
            r = getWritableDb(storeId).delete("exchange", "exchange_id=?", new String[]{String.valueOf(exchangeId)});
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "deleteExchange " + e.getMessage());
            return false;
        }

        // Deleted rows are counted, so an exchange_id with no row returns false. The delete does
        // not check storeId beyond passing it to getWritableDb.
        return r > 0;
    }

    /**
     * 同步积分兑现信息
     * @param exchangeRecords
     */

    public boolean synExchanges(String storeId, List<ExchangeRecord> exchangeRecords) {
        // Upserts the batch inside one transaction: each record first updates the row with its
        // exchange_id and is inserted only when no row was updated. An exception skips
        // setTransactionSuccessful, so endTransaction rolls back every write in the batch and the
        // method returns false. An empty list writes nothing and returns true.
        SQLiteDatabase db = null;
        try {
            db = getWritableDb(storeId);
            db.beginTransaction();
            for (ExchangeRecord exchangeRecord : exchangeRecords) {
                ContentValues values = ExchangeMapper.toContentValues(exchangeRecord);
                if (db.update("exchange", values, "exchange_id=?", new String[]{String.valueOf(exchangeRecord.exchangeId)}) == 0)
                    db.insert("exchange", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "synExchange " + e.getMessage());
            return false;
        } finally {
            // db is still null when getWritableDb throws, and in that case there is no transaction
            // to end.
            if (db != null)
                db.endTransaction();
        }
        return true;
    }

    public List<ExchangeRecord> searchExchanges(String storeId, String search) {
        List<ExchangeRecord> exchangeRecords = new ArrayList<>();
        try {
            // Each term is wrapped in % wildcards, so it matches anywhere in member_name or
            // present_name. A % or _ inside search also acts as a LIKE wildcard, and a null search
            // becomes the text "null". No order is requested, so rows come back in whatever order
            // SQLite returns them.
            Cursor cursor = getReadableDb(storeId).query("exchange"
                    , ExchangeMapper.COLUMNS
                    , "member_name like ? or present_name like ?"
                    , new String[]{"%" + search + "%", "%" + search + "%"}
                    , null
                    , null
                    , null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ExchangeRecord record = ExchangeMapper.fromCursor(cursor);
                    if (String.valueOf(record.storeId).equals(storeId)) { // one table holds every store's rows (DbManager)
                        exchangeRecords.add(record);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getExchange2 " + e.getMessage());
        }
        return exchangeRecords;
    }
}
