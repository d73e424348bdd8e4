/*
 * Manages canned phrases in the "phrase" table of a store's database, chosen by storeId.
 * Single-row insert, update and delete work by phrase_id, while replacePhrases swaps the whole
 * table in one transaction. Errors are logged and never thrown, so callers see an empty list or no
 * change.
 */
package app.store.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.bean.PhraseItem;
import app.store.db.PhraseContract;
import app.util.FileLogger;

import java.util.ArrayList;
import java.util.List;

public class PhraseDao extends BaseDao {
    private static final String TAG = "PhraseDao";
    private static PhraseDao INSTANCE;

    public PhraseDao() {
        super("phrase");
    }

    public static PhraseDao getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PhraseDao();
        }
        return INSTANCE;
    }

    /**
     * Only the row with item.phraseId changes; when none exists nothing is inserted.
     */
    public void updatePhrase(String storeId, PhraseItem item) {
        try {
            SQLiteDatabase sqLiteDatabase = getWritableDb(storeId);
            ContentValues contentValues = PhraseContract.toContentValues(item);
            sqLiteDatabase.update("phrase", contentValues, "phrase_id=?", new String[]{String.valueOf(item.phraseId)});
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "updatePhrase " + e.getMessage());
        }
    }

    /**
     * Reads every row of the store's phrase table with no filter or ordering, so rows come back in
     * whatever order SQLite returns.
     */
    public List<PhraseItem> getPhrases(String storeId) {
        List<PhraseItem> phrases = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDb(storeId);
            Cursor cursor = db.query("phrase", PhraseContract.PROJECTION, null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    PhraseItem item = PhraseContract.fromCursor(cursor);
                    phrases.add(item);
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getPhrase " + e.getMessage());
        }
        return phrases;
    }

    public void insertPhrase(String storeId, PhraseItem item) {
        try {
            SQLiteDatabase sqLiteDatabase = getWritableDb(storeId);
            ContentValues contentValues = PhraseContract.toContentValues(item);
            sqLiteDatabase.insert("phrase", null, contentValues);
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "insertPhrase " + e.getMessage());
        }
    }

    /**
     * A phraseId with no row deletes nothing and is not reported.
     */
    public void deletePhrase(String storeId, int phraseId) {
        try {
            SQLiteDatabase sqLiteDatabase = getWritableDb(storeId);
            sqLiteDatabase.delete("phrase", "phrase_id=?", new String[]{String.valueOf(phraseId)});
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "deletePhrase " + e.getMessage());
        }
    }

    /**
     * Deletes all phrases and inserts the new list inside one transaction. If any step throws,
     * endTransaction rolls back and the old phrases stay; an empty list leaves the table empty.
     */
    public void replacePhrases(String storeId, List<PhraseItem> phrases) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDb(storeId);
            db.beginTransaction();
            db.delete("phrase", null, null);
            for (PhraseItem phraseItem : phrases) {
                db.insert("phrase", null, PhraseContract.toContentValues(phraseItem));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "synPhrase " + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }
}
