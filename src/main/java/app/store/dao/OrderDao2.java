/*
 * Reads and writes order rows in the "xxorder" table of a per-store SQLite database, which each
 * method opens with the store id through BaseDao's getReadableDb or getWritableDb. Queries build a
 * selection string and arguments, run them with SQLiteDatabase.query or rawQuery, and turn each
 * row into an Order through OrderTable.fromCursor; inserts go the other way through
 * OrderTable.toContentValues. Several member-scoped queries take the current member id from
 * UserSession and filter on agent_member_id instead of buyer_id when AccountManager2's last query
 * code is "1". Each database method catches its own exceptions, logs them with FileLogger and
 * returns a default (an empty list, zero, a new Order or false), so database errors never reach
 * callers. Batch writes run in one transaction per call, so a failure part way leaves none of that
 * batch's rows written.
 */
package app.store.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import app.bean.Order;
import app.store.db.OrderTable;
import app.session.AccountManager2;
import app.util.FileLogger;

import com.obnovia.srv.cntim.preference.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品订单管理数据操作类
 * @title OrderDao2.java
 */
public class OrderDao2 extends BaseDao {

	private static  final String TAG="OrderDao";
	/**
	 * Volatile so that the double-checked locking in getInstance hands other threads a fully
	 * constructed instance.
	 */
	private static volatile OrderDao2 instance;
	public OrderDao2() {
		super("xxorder");
	}
	
	public static OrderDao2 getInstance() {
		if(instance == null) {
			synchronized (OrderDao2.class) {
				// Checked again inside the lock because another thread may have created the
				// instance between the first check and taking the lock.
				if(instance == null) {
					instance = new OrderDao2();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 查询所有订单，或按订单状态查询
	 * @param orderState 订单状态，-1为全部
	 */
	public List<Order> getOrders(String storeId, int orderState) {
		// Created before the try so callers get an empty list, not null, when the query fails.
		List<Order> orders = new ArrayList<Order>();
		try {
			SQLiteDatabase db = getReadableDb(storeId);
            Cursor cursor;
            // -1 means no state filter; unlike getOrdersPage, none of the branches here restrict
            // rows to the current member.
            if(orderState == -1) {
                String order_sort = "create_time desc";
                //查询全部状态
                cursor = db.query("xxorder", OrderTable.PROJECTION,
                        null, null, null, null, order_sort);
            } else if(orderState == 2) {
				//状态为2，或状态为3且正常关闭的订单
				String select ="order_state=? or ( order_state=? and close_reason=?)";
                // Arguments bind in placeholder order: the requested state (always 2 in this
                // branch), then state 3, then the close-reason string, so closed orders with that
                // reason are listed together with state 2.
                String[] selectArgs = {
                        String.valueOf(orderState),String.valueOf(3),"正常关闭"
                };
                String order_sort = "create_time desc";
                cursor = db.query("xxorder", OrderTable.PROJECTION,
                        select, selectArgs, null, null, order_sort);
			} else {
				String select = "order_state=?";
                String[] selectArgs = {
                        String.valueOf(orderState)
                };
                String order_sort = "create_time desc";
                cursor = db.query("xxorder", OrderTable.PROJECTION,
                        select, selectArgs, null, null, order_sort);
			}
			// Rows are mapped one by one and the cursor is closed once the loop is done; if
			// mapping throws, the catch logs it and the rows added so far are returned.
			if(cursor != null) {
				while(cursor.moveToNext()) {
                    Order order = OrderTable.fromCursor(cursor);
					orders.add(order);
				}
				cursor.close();
			}
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "getOrders "+e.getMessage());
		}
		return orders;
	}
    /**
     * 获取当前用户的订单数量
     * @param orderState 订单状态，-1为全部
     */
    public int getOrdersCount(String storeId, int orderState) {
        // Stays 0 when the query fails, including when getLastQueryCode returns null and equals
        // throws.
        int count = 0;
        try {
            List<Order> orders = new ArrayList<Order>();
            SQLiteDatabase db = getReadableDb(storeId);
            Cursor cursor;
            if(orderState == -1) {
                String select = "buyer_id=?";
                // A last query code of "1" switches the filter to agent_member_id, so the same
                // member id is matched as agent rather than buyer.
                if(AccountManager2.getInstance().getLastQueryCode().equals("1"))
                     select = "agent_member_id=?";
                String[] selectArgs = {
                        String.valueOf(UserSession.getCurrentUser().getMemberId())
                };
                String order_sort = "create_time desc";
                cursor = db.query("xxorder", OrderTable.PROJECTION,
                        select, selectArgs, null, null, order_sort);
            } else {
                String select = "buyer_id=? and order_state=?";

                if(AccountManager2.getInstance().getLastQueryCode().equals("1"))
                     select = "agent_member_id=? and order_state=?";

                // The member id comes first and the state second, matching the placeholder order
                // in both select strings.
                String[] selectArgs = {
                        String.valueOf(UserSession.getCurrentUser().getMemberId()), String.valueOf(orderState)
                };
                String order_sort = "create_time desc";
                cursor = db.query("xxorder", OrderTable.PROJECTION,
                        select, selectArgs, null, null, order_sort);
            }
            if(cursor != null) {
                // The count comes from the cursor's row count, so the full projection is still
                // queried for every matching row.
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "getOrdersCount "+e.getMessage());
        }
        return count;
    }
	
	/**
	 * 查询所有待打印订单
	 * @param ringDate 只查询该时间之后创建的订单
	 */
	public List<Order> getPrintOrders(String storeId, int ringDate) {
		List<Order> orders = new ArrayList<Order>();
		try {
			SQLiteDatabase db = getReadableDb(storeId);
			// ringDate is written into the SQL as a number while storeId is bound; for ringDate
			// 1000 the clause reads "create_time > 1000", so only unprinted state 0 or 1 orders
			// created strictly after it are returned, newest first.
			String select = "storeid =? and is_print = 0 and create_time > " + ringDate
					+ " and ( order_state = 0 or order_state = 1)";
			String[] selectArgs = {
					String.valueOf(storeId)
			};
	        String order_sort = "create_time desc";
	        Cursor cursor = db.query("xxorder", OrderTable.PROJECTION,
	        		select, selectArgs, null, null, order_sort);
	        if(cursor != null) {
				while(cursor.moveToNext()) {
                    Order order = OrderTable.fromCursor(cursor);
					orders.add(order);
				}
				cursor.close();
			}
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "getPrintOrders "+e.getMessage());
		}
		return orders;
	}
	
	/**
	 * 删除订单状态为3的订单
	 */
	public void clearOrder(String storeId) {
		try {
			SQLiteDatabase db = getWritableDb(storeId);
			// Removes every state 3 row in the store database, whatever its member or close
			// reason.
			String where = "order_state=?";
			String[] selectArgs = {
					String.valueOf(3)
			};
			db.delete("xxorder", where, selectArgs);
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "clearOrder "+e.getMessage());
		}
	}
	
	/**
	 * 获取最大的置顶数
	 */
	public int getMaxTop(String storeId) {
		int top = 0;
		try {
			SQLiteDatabase db = getReadableDb(storeId);
	        // Sorting by top descending puts the highest value in the first row, so only that row
	        // is read; an empty table leaves the result at 0.
	        String order_sort = " top DESC";
	        Cursor cursor = db.query("xxorder", null,
	                        null, null, null, null, order_sort);
	        if(cursor.moveToNext()) {
				top = cursor.getInt(cursor.getColumnIndex("top"));
	        }
			if(cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "getMaxTop "+e.getMessage());
		}
        return top;
	}
	
	/**
	 * 获取当前用户最新的一笔订单的金额
	 */
	public double getNewOrderTotal(String storeId) {
		double price = 0;
		try {
			SQLiteDatabase db = getReadableDb(storeId);
			// Always filters on buyer_id, with no switch to agent_member_id as in the other member
			// queries.
			String select = "buyer_id=?";
			String[] selectArgs = {
					String.valueOf(UserSession.getCurrentUser().getMemberId())
			};
	        // Newest first, so the first row is the latest order; with no order for this buyer the
	        // method returns 0.
	        String order_sort = " create_time DESC";
	        Cursor cursor = db.query("xxorder", null,
	                        select, selectArgs, null, null, order_sort);
	        if(cursor.moveToNext()) {
	        	price = cursor.getDouble(cursor.getColumnIndex("totalprice"));
	        }
	        cursor.close();
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "getNewOrder "+e.getMessage());
		}
        return price;
	}
	

	/**
	 * 当前用户在本店已收货订单（order_state=2）的金额合计
	 */
	public double getTotalConsume(String storeId) {
		double total = 0;
		try {
			SQLiteDatabase db = getReadableDb(storeId);
			// SUM always yields exactly one row, so moveToNext succeeds even when the member has
			// no state 2 orders.
			Cursor cursor = db.rawQuery("select sum(totalprice) from xxorder where buyer_id=? and order_state=2",
					new String[]{String.valueOf(UserSession.getCurrentUser().getMemberId())});
			if (cursor.moveToNext()) {
				total = cursor.getDouble(0);
			}
			cursor.close();
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "getTotalConsume " + e.getMessage());
		}
		return total;
	}

	/**
	 * 查询当前用户订单状态为0、1、7的订单数量
	 */
	public int getOrdersNum(String storeId) {
		int num = 0;
		try {
			List<Order> orders = new ArrayList<Order>();
			SQLiteDatabase db = getReadableDb(storeId);
			String select = "buyer_id=?";
			
			if(AccountManager2.getInstance().getLastQueryCode().equals("1"))
				select = "agent_member_id=?";
			
			String[] selectArgs = {
					String.valueOf(UserSession.getCurrentUser().getMemberId())
			};
	        String order_sort = "create_time desc";
	        Cursor cursor = db.query("xxorder", OrderTable.PROJECTION,
	        		select+" and (order_state= 0 or order_state=1 or order_state=7)", selectArgs, null, null, order_sort);
	        if(cursor != null) {
	        	num = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "getOrdersNum "+e.getMessage());
		}
		return num;
	}
	
	/**
	 * 插入订单
	 */
	public void insertOrders(String storeId, List<Order> orders) {
        SQLiteDatabase db = null;
		try {
			db = getWritableDb(storeId);
			// All inserts share one transaction; an exception before setTransactionSuccessful
			// makes endTransaction roll back every row of this batch.
			db.beginTransaction();  //手动设置开始事务
			for(Order order : orders) {
	            // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing,
	            // so such a row is skipped and the batch still commits.
	            db.insert("xxorder", null, OrderTable.toContentValues(order));
			}
			db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "insertOrders "+e.getMessage());
		} finally {
			// Runs whether or not the loop finished; it commits only if setTransactionSuccessful
			// was reached.
			if(db != null)
			db.endTransaction(); //处理完成
        }
	}
	
	/**
	 * 修改订单支付状态
	 * @param orderId
	 * @param payIsFinish
	 */
	public void updatePayIsFinish(String storeId, int orderId, int payIsFinish) {
		try {
			SQLiteDatabase db = getWritableDb(storeId);
	        ContentValues cv = new ContentValues();
	        cv.put("pay_isfinish", payIsFinish);
	        String where = "order_id=?";
	        String[] selectArgs = {
	                String.valueOf(orderId)
	        };
	        // Matches on order_id; when no row has that id, nothing is changed and no error is
	        // logged.
	        int num = db.update("xxorder", cv, where, selectArgs);
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "updateTuiKuanType "+e.getMessage());
		}
	}
	
	/**
	 * 修改订单状态，并记录对应状态的时间
	 * @param orderId
	 * @param time
	 * @param orderState 新的订单状态
	 */
	public void updateOrderState(String storeId, int orderId, int time, int orderState) {
		try {
			SQLiteDatabase db = getWritableDb(storeId);
	        ContentValues cv = new ContentValues();
	        cv.put("order_state", orderState);
	        // The timestamp column follows the new state: 1 sets jiedan_time, 2 delivery_time, 3
	        // close_time, and any other state changes only order_state. For orderState 2 and time
	        // 500, order_state becomes 2 and delivery_time 500.
	        if(orderState ==1)
	        	cv.put("jiedan_time", time);
	        else if(orderState ==2)
	        	cv.put("delivery_time", time);
	    	else if(orderState ==3)
	        	cv.put("close_time", time);
	        String where = "order_id=?";
	        String[] selectArgs = {
	                String.valueOf(orderId)
	        };
	        int num = db.update("xxorder", cv, where, selectArgs);
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "updateOrder "+e.getMessage());
		}
	}
	
	/**
	 * 修改订单打印状态
	 * @param orderId
	 * @param isprint
	 */
	public void updateOrderPrint(String storeId, String orderId, int isprint) {
		try {
			SQLiteDatabase db = getWritableDb(storeId);
	        ContentValues cv = new ContentValues();
	        cv.put("is_print", isprint);
	        String where = "order_id=?";
	        // The order id arrives as a string and is bound as is.
	        String[] selectArgs = {
	                orderId
	        };
	        int num = db.update("xxorder", cv, where, selectArgs);
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "updateOrderPrint "+e.getMessage());
		}
	}
	
	/**
	 * 分页查询订单数据
	 * @param page 第几页
	 * @param pageSize 每页多少数量
	 */
	public List<Order> getOrdersPage(String storeId, int orderState, int page, int pageSize) {
		List<Order> orders = new ArrayList<Order>();
		try {
			SQLiteDatabase db = getReadableDb(storeId);
            Cursor cursor;
            // page is 1-based and the limit is "offset,count": page 3 with pageSize 20 gives
            // "40,20", skipping 40 rows and returning up to 20.
            String limitString = (page - 1)*pageSize + "," + pageSize;
            if(orderState == -1) {
                String select = "buyer_id=?";
                
                if(AccountManager2.getInstance().getLastQueryCode().equals("1"))
                	select = "agent_member_id=?";
                
                String[] selectArgs = {
                        String.valueOf(UserSession.getCurrentUser().getMemberId())
                };
                String order_sort = "create_time desc";
                cursor = db.query("xxorder", OrderTable.PROJECTION,
                        select, selectArgs, null, null, order_sort, limitString);
            } else if(orderState == 2) {
				//状态为2，或状态为3且正常关闭的订单
            	String select ="buyer_id=? and (order_state=? or ( order_state=? and close_reason=?))";
            	
            	if(AccountManager2.getInstance().getLastQueryCode().equals("1"))
            		select = "agent_member_id=? and (order_state=? or ( order_state=? and close_reason=?))";
            		
                // Bound in order: member id, state 2, state 3, then the close-reason string.
                String[] selectArgs = {
                        String.valueOf(UserSession.getCurrentUser().getMemberId()), String.valueOf(2),String.valueOf(3),"正常关闭"
                };
                String order_sort = "create_time desc";
                cursor = db.query("xxorder", OrderTable.PROJECTION,
                        select, selectArgs, null, null, order_sort, limitString);
			} else {
                String select = "buyer_id=? and order_state=?";
                
                if(AccountManager2.getInstance().getLastQueryCode().equals("1"))
                	select = "agent_member_id=? and order_state=?";
                
                String[] selectArgs = {
                        String.valueOf(UserSession.getCurrentUser().getMemberId()), String.valueOf(orderState)
                };
                String order_sort = "create_time desc";
                cursor = db.query("xxorder", OrderTable.PROJECTION,
                        select, selectArgs, null, null, order_sort, limitString);
			}
			if(cursor != null) {
				while(cursor.moveToNext()) {
					Order order = OrderTable.fromCursor(cursor);
					orders.add(order);
				}
				cursor.close();
			}
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "getOrdersPage "+e.getMessage());
		}
		return orders;
	}
	
	/**
	 * 修改订单支付信息，并将订单状态置为0
	 * @param orderId
	 * @param payType
	 * @param pay_name
	 */
	public void updateOrderPayType(String storeId, int orderId, int payType, String pay_name) {
		try {
			SQLiteDatabase db = getWritableDb(storeId);
	        ContentValues cv = new ContentValues();
	        cv.put("pay_type", payType);
	        // Setting pay info always resets order_state to 0 as well.
	        cv.put("order_state", 0);
	        cv.put("pay_name", pay_name);
	        String where = "order_id=?";
	        String[] selectArgs = {
	                String.valueOf(orderId)
	        };
	        db.update("xxorder", cv, where, selectArgs);
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "updateOrderPayType "+e.getMessage());
		}
	}



	/**
	 * 按订单ID更新订单，不存在时插入
	 */
	public boolean updateOrders(String storeId, List<Order> orders) {
		// An empty list returns true without opening the database.
		boolean flag = true;
		if (orders.size()==0){
			return flag;
		}
		SQLiteDatabase db = null;
		try {
			db = getWritableDb(storeId);
			db.beginTransaction();  //手动设置开始事务
			for (Order order : orders) {
				// Only the listed columns are overwritten when the row exists; other stored
				// columns keep their values.
				ContentValues cv = new ContentValues();
				cv.put("order_state", order.orderState);
				cv.put("close_reason", order.closeReason);
				cv.put("pay_isfinish", order.payIsFinish);
				cv.put("pay_type", order.payType);
				cv.put("pay_name", order.payName);
				cv.put("order_membername", order.orderMemberName);
				cv.put("order_membertel", order.orderMemberTel);
				cv.put("address", order.address);
				cv.put("totalprice", Double.valueOf(order.totalPrice));
				cv.put("order_content", order.orderContent);
				cv.put("gou_type" , order.gouType);
				cv.put("waybill_num" , order.waybillNum);
				cv.put("use_platform_coupons" , order.usePlatformCoupons);
				cv.put("platform_coupons_id" , order.platformCouponsId);
				cv.put("platform_coupons_money" , order.platformCouponsMoney);
				cv.put("credits_num" , order.creditsNum);
				cv.put("credits_exmoney" , order.creditsExmoney);
				cv.put("platform_credits_num" , order.platformCreditsNum);
				cv.put("platform_credits_exmoney" , order.platformCreditsExmoney);
				cv.put("postage" , order.postage);
				cv.put("cancel_nopay" , order.cancelNopay);
				cv.put("mj_price" , order.mjPrice);
				cv.put("invoice_id" , order.invoiceId);
				cv.put("invoice_title" , order.invoiceTitle);
				cv.put("invoice_type" , order.invoiceType);
				cv.put("order_amount" , order.orderAmount);
				cv.put("goods_amount" , order.goodsAmount);
				cv.put("thirdpart_momey" , order.thirdpartMoney);
				cv.put("coupons_exmoney" , order.couponsExmoney);
				cv.put("pickup_id" , order.pickupId);
				cv.put("pickup_address" , order.pickupAddress);
				cv.put("pickup_tel" , order.pickupTel);
				cv.put("pickup_name" , order.pickupName);
				cv.put("pickup_store_name" , order.pickupStoreName);
				cv.put("pickup_code" , order.pickupCode);
				cv.put("pickup_longitude" , order.pickupLongitude);
				cv.put("pickup_latitude" , order.pickupLatitude);
				cv.put("pickup_editor" , order.pickupEditor);
				cv.put("print_info" , order.printInfo);
				cv.put("balance" , order.balance);
				cv.put("platform_balance" , order.platformBalance);
				cv.put("order_amount" , order.orderAmount);
				cv.put("refund_time" , order.refundTime);

				// update returns the number of rows changed; 0 means no row has this order_id, so
				// the full row from OrderTable.toContentValues is inserted instead.
				int flag2=db.update("xxorder", cv, "order_id=?",
						new String[]{String.valueOf(order.orderId)});
				if (flag2==0){
					db.insert("xxorder", null, OrderTable.toContentValues(order));
				}
			}
			db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			// Any exception ends the loop before setTransactionSuccessful, so the finally block
			// rolls back the whole batch and the method returns false.
			flag= false;
			FileLogger.errorAndWriteFile("SQLBUG--->", "updateOrder "+e.getMessage());
		} finally {
			if(db != null)
				db.endTransaction(); //处理完成
		}
		return flag;

	}
	/**
	 * 获取时间段内创建或退款的小程序订单
	 * @param start
	 * @param end
	 */
	public List<Order> getMiniOrders(String storeID, int start, int end){
		List<Order> orders = new ArrayList<Order>();
		try{
			SQLiteDatabase db=getReadableDb(storeID);
			// All values are written into the SQL text. Both ranges include their ends, so for
			// start 100 and end 200 an order created at 50 and refunded at 150 is still returned.
			// Only rows with client_type 'mini' match.
			String select="storeid = "+storeID+" and ((create_time >= "+start+" and create_time <= "+end+" ) or ( refund_time"
			+" >= "+start+" and refund_time <= "+end+" )) and client_type = 'mini'";
			// No ordering clause is passed, so rows come back in whatever order SQLite returns
			// them.
			Cursor cursor=db.query("xxorder", OrderTable.PROJECTION, select, null, null, null, null, null);

			if(cursor!=null){
				while (cursor.moveToNext()){
					Order order=OrderTable.fromCursor(cursor);
					orders.add(order);
				}
				cursor.close();
			}
		}catch (Exception e){
			FileLogger.errorAndWriteFile("SQLBUG--->", "getMiniOrders "+e.getMessage());
		}
		return orders;
	}
	/**
	 * 线上商城订单查询
	 * @param storeId 门店的storeid
	 * @param orderState 订单的状态,-1为全部
	 * @param buyerId 购买人的id
	 * @param orderId 订单的id
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @param payType 支付方式
	 * @param page 页码
	 * @param size 每页的数量
	 * @param orderByType 按时间，订单id，金额排序
	 */
	public List<Order> getCashShopOrders( String storeId, int orderState,
										  String buyerId, String orderId, int startTime, int endTime, int payType,
										  int page, int size, int orderByType ){
		Log.i("shopcomme------->>>>>", "订单刷新数据来了1->");
		List<Order> orders = new ArrayList<Order>();
		try {
			SQLiteDatabase db = getReadableDb(storeId);
            Cursor cursor = null;
            // Same 1-based paging as getOrdersPage: page 2 with size 10 gives "10,10".
            String limitString = (page - 1)*size + "," + size;
			String where = "storeid =   " + storeId;
			List<String> argList = new ArrayList<String>();
			// -1 skips the state filter, 0 and 1 match exactly, and any other value matches every
			// state above 1; orderState 5 gives "order_state > 1".
			if(orderState != -1) {
				if(orderState == 0) {
					where += " and  order_state = 0 ";
				} else if(orderState == 1) {
					where += " and  order_state = 1 ";
				} else {
					where += " and  order_state > 1 ";
				}
			}

			// Each bound argument is added to argList in the same order its placeholder is
			// appended, which keeps them aligned when only one of the two ids is given.
			if(!TextUtils.isEmpty(buyerId)) {
                where +=" and buyer_id = ?";
                argList.add(buyerId);
            }

			if(!TextUtils.isEmpty(orderId)) {
                where +=" and order_id = ?";
                argList.add(orderId);
            }

			// Both time bounds are exclusive, and a value of 0 or less disables that bound.
			if(startTime > 0) {
				where += " and  create_time > " + startTime;
			}

			if(endTime > 0) {
				where += " and  create_time < " + endTime;
			}

			// A payType of -1 disables the payment filter; any other value is written into the
			// SQL.
			if(payType != -1) {
				where += " and  pay_type = " + payType;
			}

			String orderBySQL = "";

			// orderByType 0 to 7 picks the sort column and direction; any other value leaves
			// orderBySQL empty, so no ordering clause is added.
			if(orderByType == 0) {
				orderBySQL += "create_time desc ";
			} else if(orderByType == 1) {
				orderBySQL += "create_time asc ";
			} else if(orderByType == 2) {
				orderBySQL += "order_id desc ";
			} else if(orderByType == 3) {
				orderBySQL += "order_id asc ";
			} else if(orderByType == 4) {
				orderBySQL += "order_amount desc ";
			} else if(orderByType == 5) {
				orderBySQL += "order_amount asc ";
			} else if(orderByType == 6) {
				orderBySQL += "totalprice desc ";
			} else if(orderByType == 7) {
				orderBySQL += "totalprice asc ";
			}
			String[] selectArgs = argList.toArray(new String[0]);
			
			cursor = db.query("xxorder", OrderTable.PROJECTION,
					where, selectArgs, null, null, orderBySQL, limitString);

			if(cursor != null) {
				while(cursor.moveToNext()) {
					Order order = OrderTable.fromCursor(cursor);
					orders.add(order);
				}
				cursor.close();
			}
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "getCashShopOrders "+e.getMessage());
		}
		return orders;
	}
	/**
	 * 查询订单，并从商品表补充各商品的图片地址
	 */
	public List<Order> getOrdersWithGoods(String storeId, int orderState, String orderId) {
		List<Order> orders = new ArrayList<Order>();
		try {
			SQLiteDatabase db = getReadableDb(storeId);
			Cursor cursor;
			// With -1 every order in the store database is read; otherwise only orders in the
			// given state, newest first in both cases.
			if(orderState == -1) {
				String[] selectArgs = {
				        orderId
				};
				String order_sort = "create_time desc";
				//查询全部状态
				cursor = db.query("xxorder", OrderTable.PROJECTION,
						null, null, null, null, order_sort);
			} else {
				String select = "order_state=?";
				String[] selectArgs = {
				        String.valueOf(orderState)
				};
				String order_sort = "create_time desc";
				cursor = db.query("xxorder", OrderTable.PROJECTION,
				        select, selectArgs, null, null, order_sort);
			}
			if(cursor != null) {
				while(cursor.moveToNext()) {
					Order order = OrderTable.fromCursor(cursor);
					// For each goods item of the order, its goods_figure column is looked up by
					// goods_id in the "xxgoods" table of the same store database.
					for (int i=0;i<order.goodsList.size();i++){
                        String select = "goods_id=?";
                        String[] selectArgs = {
                                String.valueOf(order.goodsList.get(i).goodsId)
                        };

                        Cursor cursor2=db.query("xxgoods", new String[]{"goods_figure"},
                                select, selectArgs, null, null, null, null);
                        Log.v("","");
                        String goodsFigure="";
                        // Only the first matching goods row is read; the cursor is closed on both
                        // branches.
                        if (cursor2!=null&&cursor2.moveToFirst()){
                            Log.v("","");
                            goodsFigure  = cursor2.getString(cursor2.getColumnIndex("goods_figure"));
                            cursor2.close();

                        } else if (cursor2!=null) {
                            cursor2.close();
                        }
                        Log.v("","");
                        try {
                            // A JSONException from parsing or reading a field is caught per goods
                            // item, so that item's imageUrls is left as it was and the loop goes
                            // on to the next item.
                            JSONArray jsonArray = new JSONArray(goodsFigure);
                            List<String> urls = null;
                            int length=jsonArray.length();
                            // The list is created only for a non-empty array, so an empty array
                            // also leaves imageUrls unchanged.
                            if (length>0) {
                               urls = new ArrayList<>();
                            }
                            for (int ii = 0; ii < length; ii++) {
                                // Each element must be an object with a "url" string;
                                // getJSONObject or getString throws otherwise and the partly
                                // filled list is dropped.
                                JSONObject jsonObject = jsonArray.getJSONObject(ii);
                                String url = jsonObject.getString("url");
                                urls.add(url);
                            }
                            if (urls!=null) {
                                order.goodsList.get(i).imageUrls=urls;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
					orders.add(order);
				}
				cursor.close();
			}
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "getOrders "+e.getMessage());
		}
		return orders;
	}
	
	/**
	 * 修改订单置顶数
	 * @param orderId
	 * @param top
	 */
	public void setTop(String storeId, int orderId, int top) {
        SQLiteDatabase db = null;
		try {
			db = getWritableDb(storeId);
            ContentValues cv = new ContentValues();
            // Sets the top value used for ordering in getMaxTop and getOrder; nothing changes when
            // no row has that order_id.
            cv.put("top", top);
            String where = "order_id=?";
            String[] selectArgs = {
                    String.valueOf(orderId)
            };
            db.update("xxorder", cv, where, selectArgs);
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "setTop "+e.getMessage());
		} 
	}
	
	/**
	 * 修改订单为支付
	 * @param orderId
	 * @param pay_id
	 * @param order_state
	 */
	public void updateOrderPay(String storeId, int orderId, int order_state, String pay_id) {
        SQLiteDatabase db = null;
		try {
			db = getWritableDb(storeId);
			// The single update runs in a transaction; the row count is only logged.
			db.beginTransaction();  //手动设置开始事务
            ContentValues cv = new ContentValues();
            cv.put("order_state", order_state);
            cv.put("pay_id", pay_id);
            String where = "order_id=?";
            String[] selectArgs = {
                    String.valueOf(orderId)
            };
            int i=db.update("xxorder", cv, where, selectArgs);
            Log.v("123",String.valueOf(i));
			db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交

		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "updateOrderPay "+e.getMessage());
		} finally {
			if(db != null)
            db.endTransaction(); //处理完成
        }
	}
	
	/**
	 * 修改订单为关闭
	 * @param orderId
	 * @param closeReason
	 * @param time
	 */
	public void updateCloseOrder(String storeId, int orderId, String closeReason, int time, int state, int payIsFinish) {
        SQLiteDatabase db = null;
		try {
			db = getWritableDb(storeId);
			db.beginTransaction();  //手动设置开始事务
            ContentValues cv = new ContentValues();
            // State, close reason, close time and payment flag are written in one update, so a
            // reader never sees some of them changed without the others.
            cv.put("order_state", state);
            cv.put("close_reason", closeReason);
            cv.put("close_time", time);
            cv.put("pay_isfinish", payIsFinish);
            String where = "order_id=?";
            String[] selectArgs = {
                    String.valueOf(orderId)
            };
            db.update("xxorder", cv, where, selectArgs);
			db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交

		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "updateCloseOrder "+e.getMessage());
		} finally {
			if(db != null)
            db.endTransaction(); //处理完成

        }
	}

	/**
	 * 删除订单
	 * @param orderId
	 */
	public void deleteOrder(String storeId, String orderId) {
		try {
			SQLiteDatabase db = getWritableDb(storeId);
			// Removes every row with this order_id; a missing id changes nothing.
			db.delete("xxorder", "order_id=?", new String[]{orderId});
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "deleteOrder "+e.getMessage());
		} 
	}
	
	/**
	 * 删除订单
	 * @param orderIds
	 */
	public boolean deleteOrders(String storeId, String[] orderIds) {
		// An empty array returns true without opening the database.
		if(orderIds.length == 0)
			return true;
        SQLiteDatabase db = null;
		try {
			db = getWritableDb(storeId);
			db.beginTransaction();  //手动设置开始事务
			for(String orderId : orderIds) {
				db.delete("xxorder", "order_id=?", new String[]{orderId});
			}
			db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
			// The finally block still runs after this return and commits, since
			// setTransactionSuccessful was called just before.
			return true;
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "deleteOrder "+e.getMessage());
			// Returned after logging; the finally block then rolls back every delete of this
			// batch.
			return false;
		} finally {
			if(db != null)
            db.endTransaction(); //处理完成

        }
	}
	
	/**
	 * 获取单个订单
	 * @param orderId
	 */
	public Order getOrder(String storeId, int orderId) {
		// A new Order is returned when no row matches or the query fails, so callers never get
		// null and must tell an empty Order from a real one.
		Order order = new Order();
		try {
	        SQLiteDatabase db = getReadableDb(storeId);
	        // The projection is null, so all columns are read; if several rows share the id, the
	        // one with the highest top is taken.
	        String order_sort = " top DESC";
	        Cursor cursor = db.query("xxorder", null,
	                        "order_id=?", new String[]{String.valueOf(orderId)}, null, null, order_sort);
	        if(cursor.moveToNext()) {
	        	order = OrderTable.fromCursor(cursor);
	        }
	        cursor.close();
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "getOrder "+e.getMessage());
		} 
        return order;
	}

}
