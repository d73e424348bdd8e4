/*
 * Stores the signed-in member's coupons in the "membercoupons" table, mapped to and from
 * CouponInfo by MemberCouponsTable. Three of the four readers filter on the member id read from
 * UserSession at call time, so their results follow whichever member is current. storeId is passed
 * to BaseDao's database accessors and, in getStoreCoupons, also filters rows. syncCoupons upserts
 * a batch inside one transaction, the other writers work row by row, and markCouponUsed sets state
 * to "1", which excludes the coupon from getAvailableCount because that method counts only state
 * 0. Errors are logged through FileLogger and swallowed.
 */
package app.store.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.bean.CouponInfo;
import app.store.db.MemberCouponsTable;
import app.util.FileLogger;

import com.obnovia.srv.cntim.preference.UserSession;

import java.util.ArrayList;
import java.util.List;

public class MemberCouponsDao extends BaseDao {
    private static MemberCouponsDao instance;
    private static final String daoName = "CouponsDao";

    public MemberCouponsDao() {
        super("membercoupons");
    }

    /**
     * Creates the shared instance on its first call and returns the same object afterwards.
     */
    public static MemberCouponsDao getInstance() {
        if (instance == null) {
            instance = new MemberCouponsDao();
        }
        return instance;
    }

    /**
     * Sets state to "1" on the row with this membercoupons_id. An unknown id updates no rows and
     * raises no error.
     */
    public void markCouponUsed(String storeId, String memberCouponsId) {
        try {
            SQLiteDatabase db = this.getWritableDb(storeId);
            String[] whereArgs = new String[]{memberCouponsId};
            ContentValues values = new ContentValues();
            values.put("state", "1");
            db.update("membercoupons", values, "membercoupons_id=?", whereArgs);
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "updateMemberCoupons " + e.getMessage());
        }
    }

    /**
     * Returns every coupon of the current member, newest create_time first, including used and
     * expired ones. The storeId argument does not filter the rows.
     */
    public List<CouponInfo> getAllCoupons(String storeId) {
        List<CouponInfo> couponList = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDb(storeId);
            String[] selectionArgs = new String[]{String.valueOf(UserSession.getInstance().getMemberId())};
            Cursor cursor = db.query("membercoupons",
                    MemberCouponsTable.COLUMNS, "member_id=?", selectionArgs, null, null,
                    "create_time desc");
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    CouponInfo ci = MemberCouponsTable.fromCursor(cursor);
                    couponList.add(ci);
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getAllMemberCoupons " + e.getMessage());
        }
        return couponList;
    }

    /**
     * Counts usable coupons by walking every row of the member in Java. endTime is compared with
     * the current time in seconds, which is currentTimeMillis divided by 1000.
     */
    public int getAvailableCount(String storeId) {
        int count = 0;
        try {
            SQLiteDatabase db = this.getReadableDb(storeId);
            String[] selectionArgs = new String[]{String.valueOf(UserSession.getInstance().getMemberId())};
            Cursor cursor = db.query("membercoupons",
                    MemberCouponsTable.COLUMNS, "member_id=?", selectionArgs, null, null,
                    "create_time desc");
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    CouponInfo ci = MemberCouponsTable.fromCursor(cursor);
                    // 未使用，且未过期或不限期
                    if (ci.state == 0 && (ci.endTime > System.currentTimeMillis() / 1000 || ci.limitTime == 0 && ci.createTime == ci.endTime)) {
                        count++;
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getMemberCouponsCount " + e.getMessage());
        }
        return count;
    }

    /**
     * Same as getAllCoupons, but also restricted to rows whose store_id equals storeId.
     */
    public List<CouponInfo> getStoreCoupons(String storeId) {
        List<CouponInfo> couponList = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDb(storeId);
            String[] selectionArgs = new String[]{String.valueOf(UserSession.getInstance().getMemberId()), storeId};
            Cursor cursor = db.query("membercoupons",
                    MemberCouponsTable.COLUMNS, "member_id=? and store_id = ?", selectionArgs, null, null,
                    "create_time desc");
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    CouponInfo ci = MemberCouponsTable.fromCursor(cursor);
                    couponList.add(ci);
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getStoreAllMemberCoupons " + e.getMessage());
        }
        return couponList;
    }

    /**
     * An empty list returns before any database is opened. Because the size check sits outside the
     * try, a null list throws NullPointerException to the caller. Each coupon is upserted by
     * membercoupons_id, using the same mapping for the update and for the insert.
     */
    public void syncCoupons(String storeId, List<CouponInfo> coupons) {
        if (coupons.size() == 0) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDb(storeId);
            db.beginTransaction();
            for (CouponInfo couponInfo : coupons) {
                ContentValues values = MemberCouponsTable.toContentValues(couponInfo);
                int rowCount = db.update("membercoupons", values,
                        "membercoupons_id=? ",
                        new String[]{String.valueOf(couponInfo.id)});
                if (rowCount == 0) {
                    db.insert("membercoupons", null, MemberCouponsTable.toContentValues(couponInfo));
                }
            }
            // Commits only if every coupon was written. Otherwise endTransaction in finally rolls
            // back the whole batch.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "updateMemberCoupons " + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Inserts directly without first trying an update, unlike syncCoupons.
     */
    public void insertCoupon(String storeId, CouponInfo couponInfo) {
        try {
            SQLiteDatabase db = this.getWritableDb(storeId);
            db.insert("membercoupons", null, MemberCouponsTable.toContentValues(couponInfo));
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "insertMemberCoupons " + e.getMessage());
        }
    }

    public void deleteCoupon(String storeId, String couponId) {
        try {
            SQLiteDatabase db = this.getWritableDb(storeId);
            db.delete("membercoupons", "membercoupons_id=?", new String[]{couponId});
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "deleteMemberCoupons1 " + e.getMessage());
        }
    }

    /**
     * Uses no transaction, so each delete stands on its own. An exception part-way leaves the
     * earlier ids deleted and skips the rest. An empty array returns before any database is
     * opened.
     */
    public void deleteCoupons(String storeId, String[] couponIds) {
        if (couponIds.length == 0) {
            return;
        }
        try {
            SQLiteDatabase db = this.getWritableDb(storeId);
            for (String couponId : couponIds) {
                db.delete("membercoupons", "membercoupons_id=?", new String[]{couponId});
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "deleteMemberCoupons " + e.getMessage());
        }
    }

    /**
     * Looks up the coupons_id column, not membercoupons_id, and keeps only the first matching row.
     * When nothing matches, or the query throws, the CouponInfo created at the start is returned
     * unchanged.
     */
    public CouponInfo getCoupon(String storeId, int couponId) {
        CouponInfo ci = new CouponInfo();
        try {
            SQLiteDatabase db = this.getReadableDb(storeId);
            String[] selectionArgs = new String[]{String.valueOf(couponId)};
            Cursor cursor = db.query("membercoupons",
                    MemberCouponsTable.COLUMNS, "coupons_id=?",
                    selectionArgs, null, null, null);
            if (null != cursor) {
                if (cursor.moveToNext()) {
                    ci = MemberCouponsTable.fromCursor(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getCoupons " + e.getMessage());
        }
        return ci;
    }
}
