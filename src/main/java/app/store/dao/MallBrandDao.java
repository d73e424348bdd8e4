/*
 * Reads and writes brand rows in the "mallbrand" table, passing storeId to BaseDao's database
 * accessors on each call. The two readers run the same store-filtered query, sorted by sort
 * descending, and differ only in the flags they check in Java after MallBrandTable maps each row.
 * syncBrands upserts a list by mallbrand_id and deleteBrands removes rows by id, each inside one
 * transaction, so a failure part-way commits nothing from that batch. Every method catches
 * exceptions, logs them through FileLogger and returns an empty or partial list, or nothing,
 * instead of throwing.
 */
package app.store.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.bean.BrandBean2;
import app.store.db.MallBrandTable;
import app.util.FileLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 门店品牌DAO
 *
 */
public class MallBrandDao extends BaseDao {
    private static MallBrandDao instance;
    private static final String daoName = "MallBrandDao";

    public MallBrandDao() {
        super("mallbrand");
    }

    /**
     * Creates the shared instance on first use. The null check is repeated inside the lock so that
     * two threads that both pass the first check still construct only one DAO.
     */
    public static MallBrandDao getInstance() {
        if (instance == null) {
            synchronized (MallBrandDao.class) {
                if (instance == null) {
                    instance = new MallBrandDao();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the store's visible brands, highest sort first. Rows are filtered on isShow in Java
     * rather than in the WHERE clause, so every row of the store is read and mapped. If an
     * exception occurs, the brands collected up to that point are returned, which is an empty list
     * when the query itself fails.
     */
    public List<BrandBean2> getShownBrands(String storeId) {
        List<BrandBean2> brandList = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDb(storeId);
            String[] selectionArgs = new String[]{storeId};
            Cursor cursor = db.query("mallbrand",
                    MallBrandTable.COLUMNS, "store_id=?", selectionArgs, null, null,
                    "sort desc");
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    BrandBean2 bb = MallBrandTable.fromCursor(cursor);
                    // 已显示的品牌放入集合中
                    if (bb.isShow == 1) {
                        brandList.add(bb);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getAllBrands " + e.getMessage());
        }
        return brandList;
    }

    /**
     * Runs the same query as getShownBrands but keeps a row only when both flags equal 1. For
     * example, a brand with isShow 0 and isRecommend 1 is dropped.
     */
    public List<BrandBean2> getRecommendedBrands(String storeId) {
        List<BrandBean2> brandList = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDb(storeId);
            String[] selectionArgs = new String[]{storeId};
            Cursor cursor = db.query("mallbrand",
                    MallBrandTable.COLUMNS, "store_id=?", selectionArgs, null, null,
                    "sort desc");
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    BrandBean2 bb = MallBrandTable.fromCursor(cursor);
                    // 已显示且推荐的品牌放入集合中
                    if (bb.isShow == 1 && bb.isRecommend == 1) {
                        brandList.add(bb);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getBrands " + e.getMessage());
        }
        return brandList;
    }

    /**
     * Upserts each bean. It first tries an UPDATE keyed on the bean's id; a rowCount of 0 means no
     * row had that mallbrand_id, so the full row from MallBrandTable.toContentValues is inserted
     * instead. The row's store_id comes from the bean, not from the storeId argument.
     */
    public void syncBrands(String storeId, List<BrandBean2> brandList) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDb(storeId);
            db.beginTransaction();
            for (BrandBean2 brandBean : brandList) {
                ContentValues values = new ContentValues();
                values.put("brand_name", brandBean.brandName);
                values.put("logo", brandBean.logo);
                values.put("class", brandBean.oneClass);
                values.put("is_recommend", brandBean.isRecommend);
                values.put("description", brandBean.description);
                values.put("is_delete", brandBean.isDelete);
                values.put("mallbrand_id", brandBean.id);
                values.put("store_id", brandBean.storeId);
                values.put("sort", brandBean.sort);
                values.put("version", brandBean.version);
                values.put("is_show", brandBean.isShow);

                // The id is matched as a string argument, so id 42 becomes "42". An id that is
                // already present is updated in place, so repeating a sync with the same list
                // creates no duplicates.
                int rowCount = db.update("mallbrand", values,
                        "mallbrand_id=?",
                        new String[]{String.valueOf(brandBean.id)});
                if (rowCount == 0) {
                    db.insert("mallbrand", null, MallBrandTable.toContentValues(brandBean));
                }
            }
            // Reached only if every update and insert ran without throwing. Otherwise
            // endTransaction in finally rolls back every row written in this batch.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "syncMallBrandBean " + e.getMessage());
        } finally {
            // If getWritableDb throws, db stays null and no transaction was begun, so there is
            // nothing to end.
            if (null != db) {
                db.endTransaction();
            }
        }
    }

    /**
     * Deletes each id inside one transaction, so all deletions commit together or none do. An id
     * with no matching row deletes nothing and does not stop the loop.
     */
    public void deleteBrands(String storeId, String[] brandIds) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDb(storeId);
            db.beginTransaction();
            for (String brandId : brandIds) {
                db.delete("mallbrand", "mallbrand_id=?", new String[]{brandId});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "deleteBrand " + e.getMessage());
        } finally {
            if (null != db) {
                db.endTransaction();
            }
        }
    }
}
