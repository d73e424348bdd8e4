/*
 * Stores take orders in the take_order table and builds the ContentValues for three kinds of
 * writes. toContentValues decides by takeOrderId. An order without an id counts as made locally:
 * it gets status 0, is marked unsynced, and is stamped with the store id and operator name from
 * the session singletons. An order with an id keeps its own status, store and operator and is
 * marked synced. toSyncedValues and toUnsyncedValues build values that set is_sync to 1 or 0.
 * fromCursor reads back every column except is_sync, by position.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.OrderItem;
import app.session.AccountManager2;
import app.util.StringUtils2;
import com.obnovia.srv.cntim.preference.UserSession;

public final class TakeOrderTable implements BaseColumns {

	public static final String TABLE_NAME = "take_order";
	public static final String TABLE_LABEL = "TakeOrderTable";

	public static final String TAKE_ORDER_ID = "take_order_id";
	public static final String GOODS_DATA = "goods_data";
	public static final String STORE_ID = "storeid";
	public static final String DEVICE_ID = "device_id";
	public static final String OPERATIONER = "operationer";
	public static final String TIME = "time";
	public static final String MEMBER_DATA = "member_data";
	public static final String NAME = "name";
	public static final String PRICE = "price";
	public static final String TAGS = "tags";
	public static final String REMARKS = "remarks";
	public static final String PRINTED = "printed";
	public static final String CHILD = "child";
	public static final String STATUS = "status";
	public static final String IS_SYNC = "is_sync";
	public static final String PICKUP_ID = "pickup_id";

	/**
	 * fromCursor uses these positions: 0 is _ID into serial, 13 is child as JSON, 15 is_sync is
	 * skipped, and 16 is pickup_id.
	 */
	public static final String[] COLUMNS = new String[] { _ID, TAKE_ORDER_ID,
			GOODS_DATA, STORE_ID, DEVICE_ID, OPERATIONER, MEMBER_DATA, NAME,
			PRICE, TAGS, REMARKS, TIME, PRINTED, CHILD, STATUS, IS_SYNC,
			PICKUP_ID };

	/**
	 * child holds the JSON string produced by getChildrenJson, which fromCursor hands to
	 * parseChildren.
	 */
	public static final String CREATE_TABLE_SQL = "create table if not exists "
			+ TABLE_NAME + " (" + _ID
			+ " integer not null primary key autoincrement, " + TAKE_ORDER_ID
			+ " text, " + GOODS_DATA + " text, " + STORE_ID + " text, "
			+ DEVICE_ID + " text, " + OPERATIONER + " text, " + MEMBER_DATA
			+ " text, " + NAME + " text, " + PRICE + " double, " + TAGS
			+ " text, " + REMARKS + " text, " + TIME + " long, " + PRINTED
			+ " integer, " + CHILD + " text, " + STATUS + " integer, " + IS_SYNC
			+ " integer, " + PICKUP_ID + " integer " + ")";

	/**
	 * 传入Bean对象，返回ContentValues
	 * 
	 * @param takeOrder
	 * @return
	 */
	public static ContentValues toContentValues(OrderItem takeOrder) {
		ContentValues ContentValues = new ContentValues();

		ContentValues.put(TAKE_ORDER_ID, takeOrder.takeOrderId);
		ContentValues.put(GOODS_DATA, takeOrder.goodsData);
		ContentValues.put(DEVICE_ID, takeOrder.deviceId);
		ContentValues.put(TIME, takeOrder.time);
		ContentValues.put(MEMBER_DATA, takeOrder.memberData);
		ContentValues.put(NAME, takeOrder.customerName);
		ContentValues.put(PRICE, takeOrder.price);
		ContentValues.put(TAGS, takeOrder.tags);
		ContentValues.put(REMARKS, takeOrder.remarks);
		ContentValues.put(PRINTED, takeOrder.printed);
		ContentValues.put(CHILD, takeOrder.getChildrenJson());
		// An order with no takeOrderId is written with status 0, is_sync 0 and the session's store
		// and operator, whatever status, storeId or operator the bean carries.
		if (StringUtils2.isEmptyOrNull(takeOrder.takeOrderId)) {
			// 数据新添加的
			ContentValues.put(STATUS, 0);
			ContentValues.put(IS_SYNC, 0);
			ContentValues.put(STORE_ID, AccountManager2.getInstance()
					.getStoreIdString());
			ContentValues.put(OPERATIONER, UserSession.getInstance().getOperatorName());
		} else {
			// 数据是服务器端同步下来的
			ContentValues.put(STATUS, takeOrder.status);
			// Orders that already have an id are recorded as synced, with status, store and
			// operator taken from the bean rather than the session.
			ContentValues.put(IS_SYNC, 1);
			ContentValues.put(STORE_ID, takeOrder.storeId);
			ContentValues.put(OPERATIONER, takeOrder.operator);

		}
		ContentValues.put(PICKUP_ID, takeOrder.pickupId);

		return ContentValues;
	}

	/**
	 * 传入Bean对象，返回ContentValues（标记为已同步）
	 * 
	 * @param takeOrder
	 * @return
	 */
	public static ContentValues toSyncedValues(OrderItem takeOrder) {
		// store id, device id and time are left out, so an update built from these values keeps
		// those columns as they are in the row; is_sync is forced to 1.
		ContentValues values = new ContentValues();

		values.put(TAKE_ORDER_ID, takeOrder.takeOrderId);
		values.put(GOODS_DATA, takeOrder.goodsData);
		values.put(OPERATIONER, takeOrder.operator);
		values.put(MEMBER_DATA, takeOrder.memberData);
		values.put(NAME, takeOrder.customerName);
		values.put(PRICE, takeOrder.price);
		values.put(TAGS, takeOrder.tags);
		values.put(REMARKS, takeOrder.remarks);
		values.put(PRINTED, takeOrder.printed);
		values.put(CHILD, takeOrder.getChildrenJson());
		values.put(STATUS, takeOrder.status);
		values.put(IS_SYNC, 1);
		values.put(PICKUP_ID, takeOrder.pickupId);

		return values;
	}

	/**
	 * 传入 takeOrder 数据，标记为未同步
	 * 
	 * @param takeOrder
	 * @return
	 */
	public static ContentValues toUnsyncedValues(OrderItem takeOrder) {
		ContentValues values = new ContentValues();

		// The id is written only when present, so updating a row for an order without an id does
		// not clear an existing take_order_id.
		if (!StringUtils2.isEmptyOrNull(takeOrder.takeOrderId)) {
			values.put(TAKE_ORDER_ID, takeOrder.takeOrderId);
		}
		values.put(GOODS_DATA, takeOrder.goodsData);
		// The operator always comes from the current session, so the edit is credited to whoever
		// is signed in, and is_sync 0 marks the row as not yet synced.
		values.put(OPERATIONER, UserSession.getInstance().getOperatorName());
		values.put(MEMBER_DATA, takeOrder.memberData);
		values.put(NAME, takeOrder.customerName);
		values.put(PRICE, takeOrder.price);
		values.put(TAGS, takeOrder.tags);
		values.put(REMARKS, takeOrder.remarks);
		values.put(PRINTED, takeOrder.printed);
		values.put(CHILD, takeOrder.getChildrenJson());
		values.put(STATUS, takeOrder.status);
		values.put(IS_SYNC, 0);
		values.put(PICKUP_ID, takeOrder.pickupId);

		return values;
	}

	public static OrderItem fromCursor(Cursor cursor) {

		OrderItem takeOrder = new OrderItem();
		// Unlike the other table mappers, this one reads index 0 (_ID) into serial, giving callers
		// the local row key.
		takeOrder.serial = cursor.getInt(0);
		takeOrder.takeOrderId = cursor.getString(1);
		takeOrder.goodsData = cursor.getString(2);
		takeOrder.storeId = cursor.getString(3);
		takeOrder.deviceId = cursor.getString(4);
		takeOrder.operator = cursor.getString(5);
		takeOrder.memberData = cursor.getString(6);
		takeOrder.customerName = cursor.getString(7);
		takeOrder.price = cursor.getDouble(8);
		takeOrder.tags = cursor.getString(9);
		takeOrder.remarks = cursor.getString(10);
		takeOrder.time = cursor.getLong(11);
		takeOrder.printed = cursor.getInt(12);
		// parseChildren rebuilds the child list from the JSON written by getChildrenJson.
		takeOrder.parseChildren(cursor.getString(13));
		takeOrder.status = cursor.getInt(14);
		// column 15 (is_sync) is not read
		takeOrder.pickupId = cursor.getInt(16);

		return takeOrder;
	}
}
