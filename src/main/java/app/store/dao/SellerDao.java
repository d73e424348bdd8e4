/*
 * Reads and writes rows of the seller table in a database chosen by store id, through one shared
 * instance. Single-seller lookups start from a new SellerBean and overwrite it with each matching
 * row. So no match yields that blank bean, and several matches yield the last one read.
 * syncSellers replaces a store's rows wholesale inside one transaction; every other write is a
 * single statement. Errors are written to the log file and never thrown, so callers get an empty
 * list, a blank bean, 0 or false instead.
 */
package app.store.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.bean.SellerBean;
import app.store.db.SellerContract;
import app.util.FileLogger;

import java.util.ArrayList;
import java.util.List;

public class SellerDao extends BaseDao{
    private static SellerDao instance;
    private static final String TAG = "SellerDao";

    public SellerDao() {
        super("seller");
    }

    /**
     * Created on the first call and reused afterwards, as in AreaDao.
     */
    public static SellerDao getInstance() {
        if (instance == null)
            instance = new SellerDao();
        return instance;
    }

    /**
     * Changes only the isserver column of the row whose seller_id matches. If no row matches,
     * nothing is written and no error is raised.
     */
    public void updateServerFlag(String storeId, SellerBean seller) {
        try {
            SQLiteDatabase db = getWritableDb(storeId);
            ContentValues cv = new ContentValues();
            cv.put("isserver", seller.isServer);
            db.update("seller", cv, "seller_id=?", new String[]{String.valueOf(seller.sellerId)});
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "updateSeller " + e.getMessage());
        }
    }

    /**
     * Overwrites every column SellerContract maps for the row with the bean's seller_id. It never
     * inserts, so an unknown seller stays absent.
     */
    public void updateSellerMember(String storeId, SellerBean seller) {
        try {
            SQLiteDatabase db = getWritableDb(storeId);
            ContentValues cv = SellerContract.toContentValues(seller);
            db.update("seller", cv, "seller_id=?", new String[]{String.valueOf(seller.sellerId)});
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "updateSellerMember " + e.getMessage());
        }
    }

    public List<SellerBean> listAllSellers(String storeId) {
        List<SellerBean> all = new ArrayList<SellerBean>();
        try {
            SQLiteDatabase db = getReadableDb(storeId);
            // Columns come from SellerContract.columns so that fromCursor finds each field it
            // reads. There is no ORDER BY, so row order is whatever SQLite returns.
            Cursor cursor = db.query("seller", SellerContract.columns, "store_id=?",
                    new String[]{storeId}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext())
                    all.add(SellerContract.fromCursor(cursor));
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getAllSeller " + e.getMessage());
        }
        return all;
    }

    /**
     * Looks for the seller flagged is_consult = 1 in this store. If more than one is flagged, the
     * last row read wins; if none is, a blank bean comes back.
     */
    public SellerBean getConsultSeller(String storeId) {
        SellerBean seller = new SellerBean();
        try {
            SQLiteDatabase db = getReadableDb(storeId);
            Cursor cursor = db.query("seller", SellerContract.columns, "store_id=? and is_consult = 1",
                    new String[]{storeId}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    seller = SellerContract.fromCursor(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getConsult " + e.getMessage());
        }
        return seller;
    }

    /**
     * Same query as listAllSellers, but a bean is kept only if its isServer equals 1. This filter
     * is applied in Java after each row is mapped.
     */
    public List<SellerBean> listActiveSellers(String storeId) {
        List<SellerBean> all = new ArrayList<SellerBean>();
        try {
            SQLiteDatabase db = getReadableDb(storeId);
            Cursor cursor = db.query("seller", SellerContract.columns, "store_id=?",
                    new String[]{storeId}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    SellerBean sb = SellerContract.fromCursor(cursor);
                    if (sb.isServer == 1)
                        all.add(sb);
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getSeller " + e.getMessage());
        }
        return all;
    }

    public void insertSeller(String storeId, SellerBean seller) {
        try {
            SQLiteDatabase db = getWritableDb(storeId);
            ContentValues cv = SellerContract.toContentValues(seller);
            // The insert result is not checked here, so a rejected row returns quietly with
            // nothing logged by this method.
            db.insert("seller", null, cv);
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "insertSeller " + e.getMessage());
        }
    }

    public SellerBean getSellerByMemberId(String storeId, int member_id) {
        SellerBean seller = new SellerBean();
        try {
            SQLiteDatabase db = getReadableDb(storeId);
            // Here the store id only picks the database; the query filters on member_id alone, not
            // store_id.
            Cursor cursor = db.query("seller", SellerContract.columns, "member_id=?",
                    new String[]{String.valueOf(member_id)}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    seller = SellerContract.fromCursor(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getmSeller " + e.getMessage());
        }
        return seller;
    }

    public SellerBean getSellerById(String storeId, int seller_id) {
        SellerBean seller = new SellerBean();
        try {
            SQLiteDatabase db = getReadableDb(storeId);
            // Lookup by primary seller_id. A missing id gives the blank bean, not null.
            Cursor cursor = db.query("seller", SellerContract.columns, "seller_id=?",
                    new String[]{String.valueOf(seller_id)}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    seller = SellerContract.fromCursor(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getSeller2 " + e.getMessage());
        }
        return seller;
    }

    public void deleteSeller(String storeId, int sellerId) {
        try {
            SQLiteDatabase db = getWritableDb(storeId);
            db.delete("seller", "seller_id=?", new String[]{String.valueOf(sellerId)});
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "deleteSeller " + e.getMessage());
        }
    }

    public void syncSellers(String storeId, List<SellerBean> sellers) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDb(storeId);
            db.beginTransaction();
            // Every row of the store is deleted before the new list is inserted, all in one
            // transaction. A thrown exception rolls back to the old rows, and an empty list leaves
            // the store with no sellers.
            db.execSQL("delete from seller where store_id=?", new Object[]{storeId});
            for (SellerBean sb : sellers) {
                ContentValues cv = SellerContract.toContentValues(sb);
                // A failed insert returns -1 without throwing, so that seller is left out while
                // the rest still commit.
                db.insert("seller", null, cv);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "synSeller " + e.getMessage());
        } finally {
            if (db != null) db.endTransaction();
        }
    }

    public SellerBean getSellerByName(String storeId, String member_name) {
        SellerBean seller = new SellerBean();
        try {
            SQLiteDatabase db = getReadableDb(storeId);
            // Matches member_name exactly with no store_id filter; the last match wins.
            Cursor cursor = db.query("seller", SellerContract.columns, "member_name=?",
                    new String[]{member_name}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    seller = SellerContract.fromCursor(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getmSeller2 " + e.getMessage());
        }
        return seller;
    }

    public int getAdminFlag(String storeId, String sellerName) {
        try {
            SQLiteDatabase db = getReadableDb(storeId);
            // Reads only is_admin, matching on seller_name rather than member_name. 0 comes back
            // both when no row matches and when the query fails, so it cannot tell not-admin from
            // not-found.
            Cursor cursor = db.query("seller", new String[]{"is_admin"}, "seller_name=?",
                    new String[]{sellerName}, null, null, null);
            if (cursor.moveToNext()) {
                int flag = cursor.getInt(cursor.getColumnIndex("is_admin"));
                cursor.close();
                return flag;
            }
            cursor.close();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getSellerAdmin " + e.getMessage());
        }
        return 0;
    }

    public boolean isSellerByMemberName(String storeId, String user_name) {
        try {
            SQLiteDatabase db = getReadableDb(storeId);
            Cursor cursor = db.query("seller", SellerContract.columns, "member_name=?",
                    new String[]{user_name}, null, null, null);
            if (cursor != null) {
                // The body returns on its first pass, so the loop acts as an if: any row with this
                // member_name gives true.
                while (cursor.moveToNext()) {
                    cursor.close();
                    return true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "IsSeller " + e.getMessage());
        }
        return false;
    }
}
