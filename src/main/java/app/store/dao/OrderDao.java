/*
 * Reads and writes order rows in the xxorder table of a per-store SQLite database, which it gets
 * from BaseDao through getReadableDb or getWritableDb with the storeId each method receives.
 * Queries turn cursor rows into Order objects with OrderTable.fromCursor. Writes use
 * OrderTable.toContentValues or hand-built ContentValues and match rows by order_id. Most methods
 * catch their own failures and log them through FileLogger or printStackTrace, so callers get an
 * empty or partial list, zero, a blank Order, or no change instead of an exception. Multi-row
 * writes each run inside one transaction.
 */
package app.store.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.bean.Order;
import app.store.db.OrderTable;
import app.util.FileLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDao extends BaseDao {

    private static final String TAG = "OrderDao";
    /**
     * Declared volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed object.
     */
    private static volatile OrderDao instance;

    public OrderDao() {
        super("xxorder");
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static OrderDao getInstance() {
        if (instance == null) {
            synchronized (OrderDao.class) {
                if (instance == null) {
                    instance = new OrderDao();
                }
            }
        }
        return instance;
    }

    /**
     * An orderState of -1 returns every order, 2 gets a widened filter, and any other value
     * matches order_state exactly; all results are ordered newest create_time first. For example,
     * orderState 5 runs "order_state=?" with args {"5"}.
     */
    public List<Order> getOrders(String storeId, int orderState) {
        Order order;
        List<Order> listOrder = new ArrayList<>();
        try {
            Cursor cursor;
            SQLiteDatabase db = getReadableDb(storeId);

            if (orderState == -1) {    // 查询全部
                cursor = db.query(
                        "xxorder",
                        OrderTable.PROJECTION,
                        null,
                        null,
                        null,
                        null,
                        "create_time desc");
            } else if (orderState == 2) {

                // The placeholders bind in order to "2", "3" and the fixed close_reason text, so a
                // row matches when its state is 2, or when its state is 3 and the close_reason
                // equals that exact text.
                String where = "order_state=? or ( order_state=? and close_reason=?)";
                String[] args = new String[]{String.valueOf(2)
                        , String.valueOf(3), "正常关闭"};
                cursor = db.query(
                        "xxorder",
                        OrderTable.PROJECTION,
                        where,
                        args,
                        null,
                        null,
                        "create_time desc");

            } else {
                String where = "order_state=?";
                String[] args = new String[]{String.valueOf(orderState)};

                cursor = db.query(
                        "xxorder",
                        OrderTable.PROJECTION,
                        where,
                        args,
                        null,
                        null,
                        "create_time desc");
            }

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    order = OrderTable.fromCursor(cursor);

                    listOrder.add(order);
                }
                cursor.close();
            }
        } catch (Exception e) {
            // The error is logged and swallowed, so the caller receives whatever rows were added
            // before the failure, possibly none.
            FileLogger.errorAndWriteFile("SQLBUG--->", "getOrders3 " + e.getMessage());
        }


        return listOrder;
    }

    /**
     * Counts by running the same full query as getOrders and taking Cursor.getCount. There is no
     * special case for 2 here, so state 2 counts only rows whose order_state is exactly 2, not the
     * state-3 rows that getOrders(…, 2) also returns.
     */
    public int getOrdersCount(String storeId, int orderState) {
        int count = 0;
        try {
            Cursor cursor;
            List<Order> listOrder = new ArrayList<>();
            SQLiteDatabase db = getReadableDb(storeId);

            if (orderState == -1) {    // 查询全部
                cursor = db.query(
                        "xxorder",
                        OrderTable.PROJECTION,
                        null,
                        null,
                        null,
                        null,
                        "create_time desc");

            } else {
                String where = "order_state=?";
                String[] args = new String[]{String.valueOf(orderState)};

                cursor = db.query(
                        "xxorder",
                        OrderTable.PROJECTION,
                        where,
                        args,
                        null,
                        null,
                        "create_time desc");
            }

            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getOrdersCount2 " + e.getMessage());
        }

        return count;
    }

    /**
     * Removes every row with order_state 3. A failure is only printed and the method returns
     * normally.
     */
    public void deleteOldOrders(String storeId) {
        try {
            SQLiteDatabase db = getWritableDb(storeId);
            String where = "order_state=?";
            String[] args = new String[]{String.valueOf(3)};
            db.delete("xxorder", where, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts all rows by top descending and reads the first row's top. For tops 1, 4 and 2 the
     * result is 4. An empty table or a failure returns 0.
     */
    public int getMaxTop(String storeId) {
        int maxTop = 0;
        try {
            SQLiteDatabase db = getReadableDb(storeId);
            Cursor cursor = db.query("xxorder", null, null, null, null, null, " top DESC");
            if (cursor.moveToNext()) {
                maxTop = cursor.getInt(cursor.getColumnIndex("top"));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getMaxTop3 " + e.getMessage());
        }

        return maxTop;
    }

    /**
     * Reads totalprice from the row with the latest create_time. It returns 0 when the table is
     * empty or the query fails.
     */
    public double getNewOrderTotalPrice(String storeId) {
        double newTotal = 0;
        try {
            SQLiteDatabase db = getReadableDb(storeId);
            Cursor cursor = db.query("xxorder", null, null, null, null, null, " create_time DESC");
            if (cursor.moveToNext()) {
                newTotal = cursor.getDouble(cursor.getColumnIndex("totalprice"));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getNewOrder3 " + e.getMessage());
        }

        return newTotal;
    }

    /**
     * Counts orders whose state is 0, 1 or 7. The values are written into the SQL itself, so the
     * argument array is empty.
     */
    public int getOrdersNum(String storeId) {
        int count = 0;
        try {
            List<Order> listOrder = new ArrayList<>();
            SQLiteDatabase db = getReadableDb(storeId);
            String where = "order_state= 0 or order_state=1 or order_state=7";
            String[] args = new String[]{};
            Cursor cursor = db.query(
                    "xxorder",
                    OrderTable.PROJECTION,
                    where,
                    args,
                    null,
                    null,
                    "create_time desc");

            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getOrdersNum3 " + e.getMessage());
        }

        return count;
    }

    /**
     * All inserts share one transaction: if any step throws, setTransactionSuccessful is skipped
     * and endTransaction rolls back the whole batch. SQLiteDatabase.insert reports a constraint
     * conflict by returning -1 instead of throwing, so such a row is skipped while the others
     * still commit.
     */
    public void insertOrders(String storeId, List<Order> listOrder) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDb(storeId);
            db.beginTransaction();
            for (Order order : listOrder) {
                ContentValues values = OrderTable.toContentValues(order);
                db.insert("xxorder", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "insertOrders " + e.getMessage());
        } finally {
            // db is still null only when getWritableDb failed, and in that case no transaction was
            // started.
            if (db != null)
                db.endTransaction();
        }
    }

    /**
     * Besides the pay type and name, this also sets order_state back to 0 for the matching
     * order_id. An id with no row changes nothing and raises no error.
     */
    public void updateOrderPayType(String storeId, int orderId, int payType, String payName) {
        try {
            SQLiteDatabase db = getWritableDb(storeId);
            ContentValues values = new ContentValues();
            values.put("pay_type", payType);
            values.put("order_state", 0);
            values.put("pay_name", payName);


            String where = "order_id=?";
            String[] args = new String[]{String.valueOf(orderId)};
            db.update("xxorder", values, where, args);
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "cash updateOrderPayType " + e.getMessage());
        }
    }

    /**
     * Filters like getOrders but without the state-2 widening. It then fills each goods item's
     * imageUrls from the goods_figure column of the xxgoods table in the same database.
     */
    public List<Order> getOrdersWithGoods(String storeId, int orderState, String goodsId) {
        Order order;
        List<Order> listOrder = new ArrayList<>();
        try {
            Cursor cursor;
            SQLiteDatabase db = getReadableDb(storeId);

            if (orderState == -1) {    // 查询全部
                String[] args = new String[]{goodsId};

                cursor = db.query(
                        "xxorder",
                        OrderTable.PROJECTION,
                        null,
                        null,
                        null,
                        null,
                        "create_time desc");

            } else {
                String where = "order_state=?";
                String[] args = new String[]{String.valueOf(orderState)};

                cursor = db.query(
                        "xxorder",
                        OrderTable.PROJECTION,
                        where,
                        args,
                        null,
                        null,
                        "create_time desc");
            }

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    order = OrderTable.fromCursor(cursor);

                    for (int i = 0; i < order.goodsList.size(); i++) {

                        // One extra query runs per goods item, so 10 orders with 3 items each cost
                        // 30 lookups on top of the main query.
                        Cursor cursor1 = db.query("xxgoods", new String[]{"goods_figure"},
                                "goods_id=?",
                                new String[]{String.valueOf(order.goodsList.get(i).goodsId)},
                                null, null, null, null);

                        String mGoodsImage = "";
                        Log.v("", "");
                        if (cursor1 != null && cursor1.moveToFirst()) {
                            Log.v("", "");

                            mGoodsImage = cursor1.getString(cursor1.getColumnIndex("goods_figure"));
                        }
                        if (cursor1 != null) {
                            cursor1.close();
                        }

                        Log.v("", "");
                        // goods_figure is read as a JSON array of objects that each carry a "url".
                        // A parse failure is caught for that item alone: its imageUrls is left as
                        // fromCursor set it, and the loop moves to the next item.
                        try {

                            JSONArray imagesArray = new JSONArray(mGoodsImage);
                            int len = imagesArray.length();
                            List<String> images = null;
                            // images stays null for an empty array, so imageUrls is only replaced
                            // when at least one url exists. For example, [{"url":"a"},{"url":"b"}]
                            // gives ["a","b"].
                            if (len > 0) {
                                images = new ArrayList<>();
                            }

                            for (int j = 0; j < len; j++) {
                                JSONObject urlObject = imagesArray.getJSONObject(j);
                                String imageUrl = urlObject.getString("url");
                                images.add(imageUrl);
                            }

                            if (images != null) {

                                order.goodsList.get(i).imageUrls = images;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    listOrder.add(order);

                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getOrders5 " + e.getMessage());
        }


        return listOrder;
    }

    /**
     * 更新状态
     */
    public void updateTuiKuanType(String storeId, int orderId, int payIsFinish) {
        // Only pay_isfinish changes, for the row whose order_id matches; an unknown id updates
        // nothing.
        try {
            SQLiteDatabase db = getWritableDb(storeId);
            ContentValues values = new ContentValues();
            values.put("pay_isfinish", payIsFinish);
            String where = "order_id=?";
            String[] args = new String[]{String.valueOf(orderId)};
            db.update("xxorder", values, where, args);
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "cash updateTuiKuanType " + e.getMessage());
        }
    }

    /**
     * Performs an upsert of each order inside one transaction. Columns not listed below, such as
     * top or create_time, keep their stored values on update. A full row is written only when the
     * order is new.
     */
    public void updateOrders(String storeId, List<Order> listOrders) {

        // This call is outside the try block, so a failure to open the database reaches the caller
        // instead of being caught.
        SQLiteDatabase db = getWritableDb(storeId);
        try {

            db.beginTransaction();
            for (Order order : listOrders) {

                ContentValues values = new ContentValues();
                values.put("order_state", order.orderState);
                values.put("close_reason", order.closeReason);
                values.put("pay_isfinish", order.payIsFinish);
                values.put("pay_type", order.payType);
                values.put("pay_name", order.payName);
                values.put("order_membername", order.orderMemberName);
                values.put("order_membertel", order.orderMemberTel);
                values.put("address", order.address);
                values.put("totalprice", order.totalPrice);
                values.put("order_content", order.orderContent);
                values.put("gou_type", order.gouType);
                values.put("waybill_num", order.waybillNum);
                values.put("use_platform_coupons", order.usePlatformCoupons);
                values.put("platform_coupons_id", order.platformCouponsId);
                values.put("platform_coupons_money", order.platformCouponsMoney);
                values.put("credits_num", order.creditsNum);
                values.put("credits_exmoney", order.creditsExmoney);
                values.put("platform_credits_num", order.platformCreditsNum);
                values.put("platform_credits_exmoney", order.platformCreditsExmoney);
                values.put("postage", order.postage);
                values.put("cancel_nopay", order.cancelNopay);
                values.put("mj_price", order.mjPrice);
                values.put("invoice_id", order.invoiceId);
                values.put("invoice_title", order.invoiceTitle);
                values.put("invoice_type", order.invoiceType);
                values.put("order_amount", order.orderAmount);
                values.put("goods_amount", order.goodsAmount);
                values.put("thirdpart_momey", order.thirdpartMoney);
                values.put("coupons_exmoney", order.couponsExmoney);
                values.put("pickup_id", order.pickupId);
                values.put("pickup_address", order.pickupAddress);
                values.put("pickup_tel", order.pickupTel);
                values.put("pickup_name", order.pickupName);
                values.put("pickup_store_name", order.pickupStoreName);
                values.put("pickup_code", order.pickupCode);
                values.put("pickup_longitude", order.pickupLongitude);
                values.put("pickup_latitude", order.pickupLatitude);
                values.put("pickup_editor", order.pickupEditor);
                values.put("balance", order.balance);
                values.put("platform_balance", order.platformBalance);

                String where = "order_id=?";
                String[] args = new String[]{String.valueOf(order.orderId)};
                // update the existing order, insert it when no row matched
                int updateOrders = db.update("xxorder", values, where, args);
                if (updateOrders == 0) {
                    db.insert("xxorder", null, OrderTable.toContentValues(order));
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // inTransaction guards endTransaction so it only runs after beginTransaction has
            // succeeded. If any update or insert threw, the whole batch rolls back.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }

    }

    /**
     * Besides the new state, one time column is chosen by the state: 1 sets jiedan_time, 2 sets
     * delivery_time and 3 sets close_time. Any other state writes no time. For example, state 2
     * for order 42 writes order_state=2 and delivery_time=time.
     */
    public void updateOrderState(String storeId, int orderId, int orderState, int time) {
        try {
            SQLiteDatabase db = getWritableDb(storeId);
            ContentValues values = new ContentValues();
            values.put("order_state", orderState);

            if (orderState == 1) {
                values.put("jiedan_time", time);
            } else if (orderState == 2) {
                values.put("delivery_time", time);
            } else if (orderState == 3) {
                values.put("close_time", time);
            }

            String where = "order_id=?";
            String[] args = new String[]{String.valueOf(orderId)};
            db.update("xxorder", values, where, args);
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "cash updateOrder " + e.getMessage());
        }
    }


    /**
     * Writes order_state and pay_id together. The number of rows updated is only logged, so an
     * unknown orderId passes silently.
     */
    public void updatePayState(String storeId, int orderId, int orderState, String payId) {

        SQLiteDatabase db = getWritableDb(storeId);
        try {

            db.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("order_state", orderState);
            values.put("pay_id", payId);

            String where = "order_id=?";
            String[] args = new String[]{String.valueOf(orderId)};
            int updateOrders = db.update("xxorder", values, where, args);
            Log.v("123", String.valueOf(updateOrders));
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * 退单
     */
    public void updateOrderClose(String storeId, int orderId, String closeReason, int closeTime, int orderState, int payIsFinish) {

        // State, reason, close time and the finish flag go out in one update, so they are stored
        // together or not at all.
        SQLiteDatabase db = getWritableDb(storeId);
        try {

            db.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("order_state", orderState);
            values.put("close_reason", closeReason);
            values.put("close_time", closeTime);
            values.put("pay_isfinish", payIsFinish);

            String where = "order_id=?";
            String[] args = new String[]{String.valueOf(orderId)};
            db.update("xxorder", values, where, args);
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * The id is bound as given; an id with no row deletes nothing.
     */
    public void deleteOrder(String storeId, String orderid) {
        try {
            SQLiteDatabase db = getWritableDb(storeId);
            String where = "order_id=?";
            db.delete("xxorder", where, new String[]{orderid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All deletes share one transaction, so a failure partway through rolls back the earlier
     * deletes in the batch. Ids with no row are simply skipped.
     */
    public void deleteOrders(String storeId, String[] ids) {
        SQLiteDatabase db = getWritableDb(storeId);
        try {
            db.beginTransaction();
            String where = "order_id=?";
            for (int i = 0; i < ids.length; i++) {
                String orderId = ids[i];
                db.delete("xxorder", where, new String[]{orderId});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * top is the column that getMaxTop reads and that getOrder sorts by.
     */
    public void updateTop(String storeId, int orderId, int top) {

        try {
            SQLiteDatabase db = getWritableDb(storeId);

            ContentValues values = new ContentValues();
            values.put("top", top);
            String where = "order_id=?";
            String[] args = new String[]{String.valueOf(orderId)};
            db.update("xxorder", values, where, args);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller gets a new empty Order, not null, when no row matches or the query fails. When
     * order_id is not unique, the row with the highest top wins.
     */
    public Order getOrder(String storeId, int orderId) {

        Order order = new Order();

        try {
            SQLiteDatabase db = getReadableDb(storeId);
            Cursor cursor = db.query("xxorder", null, "order_id=?", new String[]{String.valueOf(orderId)}, null, null, " top DESC");

            if (cursor.moveToNext()) {
                order = OrderTable.fromCursor(cursor);
            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getOrder6 " + e.getMessage());
        }

        return order;
    }
}
