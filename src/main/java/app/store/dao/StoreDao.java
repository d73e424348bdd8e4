/*
 * Mirrors a list of store records into a local SQLite table named "Store" and reads them back as
 * StoreBean objects, filtered by the signed-in account's channel and an isshow value. Writes
 * update a row matched on store_id and insert a full row from StoreTable.toContentValues only when
 * no row changed. Reads map each cursor row through StoreTable.fromCursor, and several attach a
 * distance from the user session's coordinates computed by distance. Each method that touches the
 * database catches exceptions and logs them through FileLogger, so callers receive empty lists,
 * zero, an empty bean or an empty name instead of an exception.
 */
package app.store.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.bean.StoreBean;
import app.session.AccountManager2;
import app.store.db.StoreTable;
import app.util.FileLogger;

import com.obnovia.srv.cntim.preference.UserSession;

import java.util.ArrayList;
import java.util.List;

public class StoreDao extends BaseDao {

    private final static String TAG = "StoreDao";

    /**
     * Shared instance handed out by getInstance; the constructor is public, so other instances can
     * still be made.
     */
    private static StoreDao instance = null;
    
    public StoreDao (){
        // Passes the table name to BaseDao; the queries in this class also name "Store" literally.
        super("Store");
    }
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static StoreDao getInstance() {
        if (null == instance)
            instance = new StoreDao();
        return instance;
    }
    
    /**
     * Upserts every store inside one transaction, so if any update or insert throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back the whole batch.
     */
    public void saveStores(String dbName, List<StoreBean> stores) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDb(dbName);
            db.beginTransaction();
            for (StoreBean store : stores) {
                // Existing rows receive only the columns put here, while new rows receive whatever
                // StoreTable.toContentValues builds, so a new column must be added in both places
                // for both paths to write it.
                ContentValues cv = new ContentValues();
                cv.put("member_name", store.memberName);
                cv.put("store_tel", store.storeTel);
                cv.put("store_label", store.storeLabel);
                // SQLite matches column names without regard to case, so this upper-case key
                // reaches the same column as a lower-case spelling would.
                cv.put("STORE_ADDRESS", store.storeAddress);
                cv.put("description", store.description);
                cv.put("store_workingtime", store.storeWorkingTime);
                cv.put("store_sendtime", store.storeSendTime);
                cv.put("position", store.position);
                cv.put("longitude", store.longitude);
                cv.put("latitude", store.latitude);
                cv.put("store_img", store.storeImg);
                cv.put("exchange_rule", store.exchangeRule);
                cv.put("prize_people", store.prizePeople);
                cv.put("prize_numtimes", store.prizeNumTimes);
                cv.put("prize_mswitch", store.prizeSwitch);
                cv.put("sendmoney", store.sendMoney);
                cv.put("cashpay", store.cashPay);
                cv.put("wxpay", store.wxPay);
                cv.put("alipay", store.alipay);
                cv.put("isshow", store.isShow);
                cv.put("store_type", store.storeType);
                cv.put("store_name", store.storeName);
                cv.put("channel_id", store.channelId);
                cv.put("channel_type", store.channelType);
                cv.put("sort", store.sort);
                cv.put("flagstore", store.flagStore);
                cv.put("guide_module", store.guideModule);
                cv.put("classify_tpl", store.classifyTpl);
                cv.put("is_show_number_type", store.showNumberType);
                cv.put("pv_show_ctrl", store.pvShowCtrl);
                cv.put("isshow_agents_promotion", store.agentsPromotion);
                cv.put("new_goods_index", store.newGoodsIndex);
                cv.put("currency_unit", store.currencyUnit);
                cv.put("currency_symbol", store.currencySymbol);
                cv.put("price_hide_desc", store.priceHideDesc);
                cv.put("price_is_hide", store.priceIsHide);
                cv.put("map_type",store.mapType);
                cv.put("find_module_name",store.findModuleName);
                cv.put("find_module_img",store.findModuleImg);
                cv.put("find_module_url",store.findModuleUrl);
                cv.put("discount_type",store.discountType);
                cv.put("is_diy",store.isDiy);
                cv.put("style_data",store.styleData);
                // update returns how many rows changed; the id is bound as text, so store 15
                // becomes the argument "15".
                int flag = db.update("Store", cv, "store_id=?", new String[] { String.valueOf(store.storeId)});
                // Zero means no row has this store_id yet; if several rows shared the id, all of
                // them would be updated and no insert would run.
                if(flag == 0){
                    db.insert("Store", null, StoreTable.toContentValues(store));
                }
            }
            // Without this mark, endTransaction in the finally block would roll back every write
            // made in the loop.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.e("SQLBUG--->", "updateStore "
                    + e.getMessage());
        } finally {
            // db is still null only when getWritableDb threw, in which case no transaction was
            // begun and there is nothing to end.
            if (null != db)
                db.endTransaction();
        }
    }
    
    /**
     * Returns the current channel's stores whose isshow is 0, read inside a transaction that is
     * ended in the finally block.
     */
    public List<StoreBean> getAllStores(String dbName) {

        List<StoreBean> list = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = getReadableDb(dbName);
            db.beginTransaction();
            String args = "0";
            // Appending "" turns the numeric channel id into the text form needed for a bound
            // argument, for example 3 becomes "3".
            String idchannel = AccountManager2.getInstance().getChannelId()+"";
            String[] whereArgs = {idchannel,args};
            Cursor cursor = db.query("Store", StoreTable.COLUMNS, "channel_id=? and isshow=?", whereArgs, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    StoreBean storeBean = StoreTable.fromCursor(cursor);
                    // 排除当前店铺
                    if (AccountManager2.getInstance().getStoreId() != storeBean.storeId) {
                        list.add(storeBean);
                    }
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.e("SQLBUG--->", "getAllStore "
                    + e.getMessage());
        } finally {
            if (null != db)
                db.endTransaction();
        }

        return list;
    }
    
    /**
     * Counts every row in the table regardless of channel or isshow; returns 0 for an empty table
     * or when the query fails.
     */
    public int getStoreCount(String dbName) {
        SQLiteDatabase db = null;
        int count = 0;
        try {
            db = getReadableDb(dbName);
            Cursor cursor = db.query("Store", StoreTable.COLUMNS, null, null, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.e("SQLBUG--->", "storeCount "+e.getMessage());
        }
        return count;
    }
    
    /**
     * Same update-then-insert as saveStores for one store, but the update here writes only the 21
     * columns up to store_type, so store_name, channel_id, sort and the other later columns keep
     * their stored values when the row already exists.
     */
    public void insertStore(String dbName, StoreBean store) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDb(dbName);
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("member_name", store.memberName);
            cv.put("store_tel", store.storeTel);
            cv.put("store_label", store.storeLabel);
            cv.put("STORE_ADDRESS", store.storeAddress);
            cv.put("description", store.description);
            cv.put("store_workingtime", store.storeWorkingTime);
            cv.put("store_sendtime", store.storeSendTime);
            cv.put("position", store.position);
            cv.put("longitude", store.longitude);
            cv.put("latitude", store.latitude);
            cv.put("store_img", store.storeImg);
            cv.put("exchange_rule", store.exchangeRule);
            cv.put("prize_people", store.prizePeople);
            cv.put("prize_numtimes", store.prizeNumTimes);
            cv.put("prize_mswitch", store.prizeSwitch);
            cv.put("sendmoney", store.sendMoney);
            cv.put("cashpay", store.cashPay);
            cv.put("wxpay", store.wxPay);
            cv.put("alipay", store.alipay);
            cv.put("isshow", store.isShow);
            cv.put("store_type", store.storeType);
            int flag = db.update("Store", cv, "store_id=?", new String[] { String.valueOf(store.storeId)});
            if(flag == 0){
                db.insert("Store", null, StoreTable.toContentValues(store));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.e("SQLBUG--->", "inserStore "+e.getMessage());
        } finally {
            if (null != db)
                db.endTransaction();
        }
    }
    
    
    /**
     * Deletes each id in one transaction; ids that match no row change nothing, an empty array
     * commits no changes, and any exception rolls back deletes already made.
     */
    public void deleteStores(String dbName, String[] storeId) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDb(dbName);
            db.beginTransaction();
            for (String id : storeId) {
                db.delete("Store", "store_id=?", new String[] { id });
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.e("SQLBUG--->", "deleteStore "+e.getMessage());
        } finally {
            if (null != db)
                db.endTransaction();
        }
    }
    
    /**
     * One update with no transaction; when no row has this id nothing is inserted, unlike
     * insertStore.
     */
    public void setStoreShown(String dbName, int storeId, int isshow) {
        try {
            SQLiteDatabase db = getWritableDb(dbName);
            ContentValues cv = new ContentValues();
            cv.put("isshow", isshow);
            db.update("Store", cv, "store_id=?", new String[] { String.valueOf(storeId)});
        } catch (Exception e) {
            FileLogger.e("SQLBUG--->", "closeStore "+e.getMessage());
        }
    }
    
    /**
     * Applies the same channel and isshow filter as getAllStores, then keeps only stores whose id
     * is in storeIds; results follow cursor order, not the order of storeIds.
     */
    public List<StoreBean> getOftenStores(String dbName, List<Integer> storeIds) {
        List<StoreBean> list = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDb(dbName);
            String args = "0";
            String idchannel = AccountManager2.getInstance().getChannelId()+"";
            String[] whereArgs = {idchannel,args};
            Cursor cursor = db.query("Store", StoreTable.COLUMNS, "channel_id=? and isshow=?", whereArgs, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    StoreBean store = StoreTable.fromCursor(cursor);
                    // 排除当前店铺
                    if (storeIds.contains(store.storeId) && AccountManager2.getInstance().getStoreId() != store.storeId) {
                        // The store's coordinates go first, so the cosine in distance uses the
                        // store's latitude; the cast truncates the result toward zero.
                        store.distance = (int) distance(store.longitude, store.latitude, UserSession.getInstance().getLongitude(),UserSession.getInstance().getLatitude());
                        list.add(store);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.e("SQLBUG--->", "getOftenAllStore "+e.getMessage());
        }
        return list;
    }
    
    /**
     * 只更新店铺关闭
     */
    public void updateStoreShow(String dbName, StoreBean store) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDb(dbName);
            db.beginTransaction();
            // Only the isshow column changes; every other stored column is left as it was.
            ContentValues cv = new ContentValues();
            cv.put("isshow", store.isShow);
            db.update("Store", cv, "store_id=?", new String[] {String.valueOf(store.storeId) });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.e("SQLBUG--->", "updateStoreShow " + e.getMessage());
        } finally {
            if (null != db) {
                db.endTransaction();
            }
        }
    }
    
    /**
     * Returns a new empty StoreBean rather than null when no row matches or the query fails, so
     * callers cannot test for absence with a null check.
     */
    public StoreBean getStore(String dbName, int stoid) {
        StoreBean store = new StoreBean();
        try {
            SQLiteDatabase db = getReadableDb(dbName);
            String id = String.valueOf(stoid);
            String[] whereArgs = {id};
            Cursor cursor = db.query("Store", StoreTable.COLUMNS, "store_id=?", whereArgs, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    store = StoreTable.fromCursor(cursor);
                    store.distance = (int) distance(store.longitude, store.latitude, UserSession.getInstance().getLongitude(),UserSession.getInstance().getLatitude());
                    // Stops after the first matching row, so if store_id is duplicated only one
                    // row is used.
                    break;
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.e("SQLBUG--->", "getOneStore " + e.getMessage());
        }
        return store;
    }
    
    /**
     * Single delete with no transaction; the id string is bound exactly as given.
     */
    public void deleteStoreById(String dbName, String id) {
        try {
            SQLiteDatabase db = getWritableDb(dbName);
            db.delete("Store", "store_id=?", new String[] { id });
        } catch (Exception e) {
            FileLogger.e("SQLBUG--->", "deleteStore1 " + e.getMessage());
        }

    }
    
    /**
     * Returns "" when no row matches or the query fails, otherwise the stored name of the first
     * matching row.
     */
    public String getStoreName(String dbName, int stoid ){
        String name = "";
        try {
            SQLiteDatabase db = getReadableDb(dbName);
            String id = String.valueOf(stoid);
            String[] whereArgs = {id};
            Cursor cursor = db.query("Store", StoreTable.COLUMNS, "store_id=?", whereArgs, null, null, null);
            StoreBean store = null;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    store = StoreTable.fromCursor(cursor);
                    break;
                }
                cursor.close();
            }
            if (store != null) {
                name = store.storeName;
            }
        } catch (Exception e) {
            FileLogger.e("SQLBUG--->", "getOneStoreName " + e.getMessage());
        }
        return name;
    }
    
    /**
     * Searches every row regardless of channel or isshow.
     */
    public List<StoreBean> searchStores(String dbName, String storeName) {
        List<StoreBean> list = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDb(dbName);
            // Wrapping in % matches the text anywhere in the name, for example "tea" becomes
            // "%tea%"; SQLite's LIKE ignores case for ASCII letters by default.
            String args = "%" + storeName + "%";//模糊查询
            String sql = "select * from Store where store_name like ? ";
            Cursor cursor = db.rawQuery(sql, new String[]{args});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    StoreBean store = StoreTable.fromCursor(cursor);
                    store.distance = (int) distance(store.longitude, store.latitude, UserSession.getInstance().getLongitude(),UserSession.getInstance().getLatitude());
                    list.add(store);
                }
                cursor.close();
            }

        } catch (Exception e) {
            FileLogger.e("SQLBUG--->", "SearchStores " + e.getMessage());
        }
        return list;
    }
    /**
     * Unlike getAllStores, the channel comes from the argument rather than the signed-in account,
     * and only rows with isshow 0 are returned.
     */
    public List<StoreBean> searchStoresByChannel(String dbName, int channelId, String storeName) {
        List<StoreBean> list = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDb(dbName);
            String args = "%" + storeName + "%";//模糊查询
            // channelId is an int, so the concatenated text is always a plain number.
            String sql = "select * from Store where isshow = 0 and store_name like ? and channel_id = "+channelId;
            Cursor cursor = db.rawQuery(sql, new String[]{args});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    StoreBean store = StoreTable.fromCursor(cursor);
                    store.distance = (int) distance(store.longitude, store.latitude,UserSession.getInstance().getLongitude() , UserSession.getInstance().getLatitude());
                    list.add(store);
                }
                cursor.close();
            }

        } catch (Exception e) {
            FileLogger.e("SQLBUG--->", "SearchStoresWihtChannelID " + e.getMessage());
        }
        return list;
    }
    
    // Approximate distance from the coordinate differences, scaled by a cosine term
    public static double distance(double long1, double lat1, double long2,
                                   double lat2) {
        // With lat1 at 60 degrees the cosine is 0.5, so a longitude difference of 0.02 counts as
        // 0.01 before being combined with the latitude difference by Pythagoras and scaled by the
        // fixed factors.
        double cos = Math.cos(Math.toRadians(lat1));
        double dLong = long1 - long2;
        double dLat = lat2 - lat1;
        return Math.sqrt(dLong * dLong * (cos * cos) + dLat * dLat) / 32.87 * 3.6E06;
    }
}
