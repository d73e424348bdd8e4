/*
 * Reads and writes the local "active" table of promotional goods, keyed by active_id and carrying
 * goods_id, state, type, channel and sale-window columns. Writers upsert or delete rows inside
 * single transactions, and syncGoods copies goods columns onto every row of a goods_id. Readers
 * filter by the channel from AccountManager2, map rows with ActiveContract.fromCursor, then set
 * activeMode from the row's flags and the current time in seconds: 1 for long-time, 2 for running
 * now, -1 otherwise. Each method catches its own exceptions, logs them through FileLogger and
 * returns an empty, null, zero or false result instead of throwing.
 */
package app.store.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.bean.ActiveGoods;
import app.bean.StoreBean;
import app.store.db.ActiveContract;
import app.session.AccountManager2;
import app.util.FileLogger;

import java.util.ArrayList;
import java.util.List;

public class ActiveDao extends BaseDao {
    public static final String TAG = "ActiveDao";
    private static ActiveDao INSTANCE;

    public ActiveDao() {
        super("active");
    }

    public static ActiveDao getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ActiveDao();
        }
        return INSTANCE;
    }

    /**
     * Upserts each activity by trying an update on active_id first. All rows share one
     * transaction, so an exception skips setTransactionSuccessful and endTransaction rolls back
     * the whole batch; the error is only logged.
     */
    public void updateActives(List<ActiveGoods> actives) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDb("1");
            db.beginTransaction();
            for (ActiveGoods active : actives) {
                int code = db.update("active", ActiveContract.toActiveValues(active), "active_id=?", new String[]{String.valueOf(active.activeId)});
                // An update count of 0 means no row has this active_id yet, so the same values are
                // inserted.
                if (code == 0) {
                    db.insert("active", null, ActiveContract.toActiveValues(active));
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "updateOrder " + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Returns the distinct goods ids, as strings, of activities with active_state below 2 in the
     * current channel. An activeType of 0 drops the type filter; any other value, say 3, adds
     * "active_type = 3". Returns an empty list on error.
     */
    public List<String> getNeedSyncGoodsIds(int activeType) {
        List<String> activeGoodsIds = new ArrayList<>();
        try {
            String queryStr;
            if (activeType == 0) {
                queryStr = "select distinct goods_id from active where active_state < 2 and channel_id = " + AccountManager2.getInstance().getChannelId();
            } else {
                queryStr = "select distinct goods_id from active where active_state < 2 and active_type = " + activeType + " and channel_id = " + AccountManager2.getInstance().getChannelId();
            }
            Cursor c = getReadableDb("1").rawQuery(queryStr, null);
            if (c != null) {
                while (c.moveToNext()) {
                    activeGoodsIds.add("" + c.getInt(0));
                }
                c.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getNeedSynActiveIDList " + e.getMessage());
        }
        return activeGoodsIds;
    }

    /**
     * Collects the stores of shown type-3 activities with state 1 in the current channel, highest
     * active_sort first. Each row's store is looked up through StoreDao with the given storeId and
     * kept only when its storeId is positive; a store linked to several rows appears once per row.
     */
    public List<StoreBean> getGoodsStores(String storeId) {
        // Seconds since the epoch, the unit that startTime and endTime are compared in.
        long curTime = System.currentTimeMillis() / 1000;
        List<StoreBean> storeBeanList = new ArrayList<>();
        try {
            String sql = "select * from active where active_state =? and active_show = 1 and active_type =? and channel_id = " +
                    AccountManager2.getInstance().getChannelId() +
                    " order by active_sort desc";
            Cursor cursor = getReadableDb("1").rawQuery(sql, new String[]{String.valueOf(1), String.valueOf(3)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ActiveGoods activeGoods = ActiveContract.fromCursor(cursor);
                    /*首先获取该活动的状态*/
                    if (activeGoods.salesId != 0) {
                        // Only rows with a non-zero salesId get a mode: long-time gives 1, inside
                        // the window gives 2.
                        if (activeGoods.isLongTime == 1) {
                            activeGoods.activeMode = 1;
                        } else if (activeGoods.endTime >= curTime && activeGoods.startTime <= curTime) {
                            activeGoods.activeMode = 2;
                        }
                    }
                    StoreBean bean = StoreDao.getInstance().getStore(storeId, activeGoods.storeId);
                    if (bean.storeId > 0) {
                        storeBeanList.add(bean);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "ActiveDao getGoodStore " + e.getMessage());
        }
        return storeBeanList;
    }

    public void deleteById(int activeId) {
        try {
            String[] whereArgs = new String[]{String.valueOf(activeId)};
            getWritableDb("1").delete("active", "active_id=?", whereArgs);
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "deleteActive " + e.getMessage());
        }
    }

    /**
     * All deletes run in one transaction, so if any throws none of them are kept. Each id must be
     * an active_id in its text form.
     */
    public void deleteByIds(String[] ids) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDb("1");
            db.beginTransaction();
            for (String id : ids) {
                db.delete("active", "active_id=?", new String[]{id});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "deleteActive " + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    public void updateState(int state, int activeId) {
        try {
            SQLiteDatabase db = getWritableDb("1");
            ContentValues values = new ContentValues();
            values.put("active_state", state);
            db.update("active", values, "active_id=?", new String[]{String.valueOf(activeId)});
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "updateOne " + e.getMessage());
        }
    }

    /**
     * Writes the columns from ActiveContract.toGoodsValues onto every row with the same goods_id,
     * so one goods change reaches all its activities. A goods_id with no row is only logged and
     * does not fail the batch. Returns true once every update ran without an exception; otherwise
     * false, and endTransaction rolls all of them back.
     */
    public boolean syncGoods(List<ActiveGoods> activeGoods) {
        SQLiteDatabase db = null;
        boolean success = false;
        try {
            db = getWritableDb("1");
            db.beginTransaction();
            for (ActiveGoods goods : activeGoods) {
                int code = db.update("active", ActiveContract.toGoodsValues(goods),
                        "goods_id=?", new String[]{String.valueOf(goods.goodsId)});
                if (code < 1) {
                    FileLogger.errorWithTag(TAG, "syncGoods no find goods_id");
                }
            }
            db.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "ActiveDao syncGoods " + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return success;
    }

    /**
     * Counts shown rows with goods_state 1, active_state 1 and the given type through the cursor's
     * row count. No channel filter is applied here. Returns 0 on error.
     */
    public int countActives(int activeType) {
        String query = "select active_id from active where goods_state = 1 and active_show = 1 and active_state =? and active_type=?";
        try {
            int count = 0;
            SQLiteDatabase db = getReadableDb("1");
            Cursor cursor = db.rawQuery(query, new String[]{"1", String.valueOf(activeType)});
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
            return count;
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getActiveCount " + e.getMessage());
        }
        return 0;
    }

    /**
     * Lists shown rows with goods_state 1 of the given type and state in the current channel,
     * highest active_sort first, and sets each activeMode. Rows with specOpen 1 take their mode
     * from the promote and flash-sale flags, the others from salesId and the sale window. For
     * activeType 2 only mode-2 rows are returned; for other types every row is kept whatever its
     * mode.
     */
    public List<ActiveGoods> getActivesByState(int activeType, int state) {
        List<ActiveGoods> activeGoodsList = new ArrayList<>();
        long curTime = System.currentTimeMillis() / 1000;
        try {
            String sql = "select * from active where goods_state =1 and active_show = 1 and active_state = ? and active_type= ? and channel_id = "
                    + AccountManager2.getInstance().getChannelId() +
                    " order by active_sort desc";
            SQLiteDatabase db = getReadableDb("1");
            Cursor c = db.rawQuery(sql, new String[]{String.valueOf(state), String.valueOf(activeType)});
            if (c != null) {
                while (c.moveToNext()) {
                    ActiveGoods goods = ActiveContract.fromCursor(c);
                    // A promoted or flash-sale row gets mode 1 and its price range as newPrice; a
                    // row with neither flag keeps the mode fromCursor gave it.
                    if (goods.specOpen == 1) {
                        if (goods.isPromote == 1 || goods.isQianggou == 1) {
                            goods.activeMode = 1;
                            goods.newPrice = goods.getPriceRangeValue();
                            if (goods.isQianggou == 1) {//抢购
                                goods.activeMode = 2;
                                goods.isLongTime = 0;
                                // The flash-sale window replaces the row's own start and end times
                                // before the check below.
                                goods.startTime = goods.qianggouStartTime;
                                goods.endTime = goods.qianggouEndTime;
                                // The end test is strict here: with curTime 1000 an end of 1000
                                // gives -1, while the branch below treats the same end as running.
                                if (((goods.endTime > curTime) || (goods.isLongTime == 1)) && (goods.startTime <= curTime)) {
                                    // flash sale in progress, mode stays 2
                                } else {
                                    goods.activeMode = -1;//抢购已经结束
                                }
                            } else {
                                goods.isLongTime = 1;
                            }
                        }
                    } else {
                        // Rows with salesId 0 keep the mode fromCursor gave them. With curTime
                        // 1000: isLongTime 1 gives 1; start 900 and end 1100 gives 2; start 1100
                        // gives -1, the same as an ended sale.
                        if (goods.salesId != 0) {
                            if (goods.isLongTime == 1) {
                                goods.activeMode = 1;
                            } else if ((goods.endTime >= curTime) && (goods.startTime <= curTime)) {
                                goods.activeMode = 2;
                            } else {
                                //还有可能是未开始
                                goods.activeMode = -1;//已经结束
                            }
                        }
                    }
                    // type 2 only keeps activities that are currently running
                    if (activeType == 2) {
                        if (goods.activeMode == 2) {
                            activeGoodsList.add(goods);
                        }
                    } else {
                        activeGoodsList.add(goods);
                    }
                }
                c.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getActiveWithState " + e.getMessage());
        }
        return activeGoodsList;
    }

    /**
     * Same query as getActivesByState with "limit" appended, so at most limit rows come back in
     * active_sort order. Modes follow only the salesId and window rules; specOpen and flash-sale
     * fields are not used, and no row is dropped by mode.
     */
    public List<ActiveGoods> getActivesByStateLimit(int activeType, int state, int limit) {
        List<ActiveGoods> activeGoodsList = new ArrayList<>();
        long curTime = System.currentTimeMillis() / 1000;
        try {
            String sql = "select * from active where goods_state =1 and active_show = 1 and active_state = ? and active_type= ? and channel_id = "
                    + AccountManager2.getInstance().getChannelId() +
                    " order by active_sort desc limit " + limit;
            SQLiteDatabase db = getReadableDb("1");
            Cursor c = db.rawQuery(sql, new String[]{String.valueOf(state), String.valueOf(activeType)});
            if (c != null) {
                while (c.moveToNext()) {
                    ActiveGoods activeGoods = ActiveContract.fromCursor(c);
                    if (activeGoods.salesId != 0) {
                        if (activeGoods.isLongTime == 1) {
                            activeGoods.activeMode = 1;
                        } else if ((activeGoods.endTime >= curTime) && (activeGoods.startTime <= curTime)) {
                            activeGoods.activeMode = 2;
                        } else {
                            activeGoods.activeMode = -1;//已经结束
                        }
                    }
                    //还有可能是未开始
                    activeGoodsList.add(activeGoods);
                }
                c.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getActiveWithState " + e.getMessage());
        }
        return activeGoodsList;
    }

    /**
     * Returns the first row with this goods_id, in any channel or state, or null when none matches
     * or the query fails. A non-zero salesId gives 1 inside the window and -1 outside; isLongTime
     * is not read here.
     */
    public ActiveGoods getByGoodsId(long goodsId) {
        ActiveGoods goods = null;
        long curTime = System.currentTimeMillis() / 1000;
        try {
            Cursor c = getReadableDb("1").rawQuery("select * from active where goods_id = ?", new String[]{String.valueOf(goodsId)});
            if (c != null) {
                if (c.moveToNext()) {
                    goods = ActiveContract.fromCursor(c);
                    if (goods.salesId != 0) {
                        goods.activeMode = 1;
                        if (!((goods.endTime >= curTime) && (goods.startTime <= curTime))) {
                            //还有可能是未开始
                            goods.activeMode = -1;//已经结束
                        }
                    }
                }
                c.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getGoodsBeanWithGid " + e.getMessage());
        }
        return goods;
    }

}
