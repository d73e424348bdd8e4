/*
 * Keeps the store's category tree in the "mallclass" table, where pid links a category to its
 * parent and pid "0" marks the top level. Both readers use the same query, filtered on store_id
 * and pid and sorted by sort descending then mallclass_id ascending, and keep only rows whose
 * isShow is 1. syncClasses upserts by mallclass_id and deleteClasses removes rows by id inside a
 * transaction, while deleteByStore clears a whole store with one statement. Exceptions are logged
 * through FileLogger and swallowed, so callers get an empty or partial list rather than an error.
 */
package app.store.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.bean.MallClassBean;
import app.store.db.MallClassTable;
import app.util.FileLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城分类DAO
 *
 */
public class MallClassDao extends BaseDao {
    private static MallClassDao instance;
    private static final String daoName = "MallClassDao";

    public MallClassDao() {
        super("mallclass");
    }

    /**
     * Creates the shared instance on first use. The null check is repeated inside the lock so that
     * racing threads still construct only one DAO.
     */
    public static MallClassDao getInstance() {
        if (instance == null) {
            synchronized (MallClassDao.class) {
                if (instance == null) {
                    instance = new MallClassDao();
                }
            }
        }
        return instance;
    }

    /**
     * Removes every category whose store_id matches, at any level of the tree. It runs as a single
     * DELETE with no explicit transaction.
     */
    public void deleteByStore(String storeId) {
        try {
            SQLiteDatabase db = this.getWritableDb(storeId);
            String[] selectionArgs = new String[]{storeId};
            db.delete("mallclass", "store_id=?", selectionArgs);
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "MallClassDao delete " + e.getMessage());
        }
    }

    /**
     * Top level means pid equals "0". Ties in sort are broken by ascending mallclass_id, so two
     * categories with sort 5 and ids 3 and 8 come out as 3, then 8. Hidden categories are skipped
     * in Java after mapping.
     */
    public List<MallClassBean> getFirstLevelClasses(String storeId) {
        List<MallClassBean> resultList = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDb(storeId);
            String[] selectionArgs = new String[]{storeId, "0"};
            Cursor cursor = db.query("mallclass",
                    MallClassTable.COLUMNS, "store_id=? and pid=?",
                    selectionArgs, null, null, "sort desc, mallclass_id asc");
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    MallClassBean classBean = MallClassTable.fromCursor(cursor);
                    // 已显示的分类放入集合中
                    if (classBean.isShow == 1) {
                        resultList.add(classBean);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getBrands " + e.getMessage());
        }
        return resultList;
    }

    /**
     * Upserts by mallclass_id. The UPDATE overwrites only the display fields put here and leaves
     * store_id and the id of an existing row unchanged. A missing row is inserted with the full
     * mapping from MallClassTable.toContentValues.
     */
    public void syncClasses(String storeId, List<MallClassBean> classList) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDb(storeId);
            db.beginTransaction();
            for (MallClassBean classBean : classList) {
                ContentValues values = new ContentValues();
                values.put("banner", classBean.banner);
                values.put("logo", classBean.logo);
                values.put("class_name", classBean.name);
                values.put("description", classBean.description);
                values.put("is_show", classBean.isShow);
                values.put("keyword", classBean.keyword);
                values.put("pid", classBean.parentId);
                values.put("sort", classBean.sort);
                values.put("url", classBean.url);

                int rowCount = db.update("mallclass", values,
                        "mallclass_id=?",
                        new String[]{String.valueOf(classBean.id)});
                if (rowCount == 0) {
                    db.insert("mallclass", null, MallClassTable.toContentValues(classBean));
                }
            }
            // Commits only if every row succeeded. Otherwise endTransaction in finally discards
            // the whole batch.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "syncBrandBean " + e.getMessage());
        } finally {
            if (null != db) {
                db.endTransaction();
            }
        }
    }

    /**
     * Passes the parent id as the pid argument, so passing "0" gives the same result as
     * getFirstLevelClasses. Only direct children are returned; grandchildren need another call
     * with a child's id.
     */
    public List<MallClassBean> getSecondLevelClasses(String storeId, String classId) {
        List<MallClassBean> resultList = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDb(storeId);
            String[] selectionArgs = new String[]{storeId, classId};
            Cursor cursor = db.query("mallclass",
                    MallClassTable.COLUMNS, "store_id=? and pid=?",
                    selectionArgs, null, null, "sort desc, mallclass_id asc");
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    MallClassBean classBean = MallClassTable.fromCursor(cursor);
                    // 已显示的分类放入集合中
                    if (classBean.isShow == 1) {
                        resultList.add(classBean);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getSecondClass " + e.getMessage());
        }
        return resultList;
    }

    /**
     * Deletes all ids inside one transaction, so they commit together or not at all. Child rows
     * whose pid points at a deleted id are left in place.
     */
    public void deleteClasses(String storeId, String[] classIds) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDb(storeId);
            db.beginTransaction();
            for (String classId : classIds) {
                db.delete("mallclass", "mallclass_id=?", new String[]{classId});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "MallClassDao deleteBrand " + e.getMessage());
        } finally {
            if (null != db) {
                db.endTransaction();
            }
        }
    }
}
