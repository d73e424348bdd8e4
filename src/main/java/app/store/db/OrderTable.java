/*
 * Defines the SQLite schema of the local order table and maps Order beans to and from its rows.
 * toContentValues fills columns by name, while fromCursor reads them by position, so its indices 1
 * to 70 are right only for a cursor queried with PROJECTION. Rows are keyed by an autoincrement
 * _ID, and order_id carries a unique constraint, so no two rows can share a non-null order_id.
 * Adding a column means touching CREATE_TABLE_SQL, PROJECTION and both mappers together.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.Order;

/**
 * Implementing BaseColumns supplies _ID, the autoincrement key declared first in the table.
 */
public final class OrderTable implements BaseColumns {

	/**
	 * Not used in the SQL built here; ORDER_TABLE_NAME is the table's name in the database.
	 */
	public final static String ORDER_TABLE = "OrderTable";
	public final static String ORDER_TABLE_NAME = "xxorder";
	public final static String ORDER_ID = "order_id";
	public final static String CREATE_TIME = "create_time";
	public final static String ORDER_STATE = "order_state";
	public final static String BUYER_ID = "buyer_id";
	public final static String ORDER_MSG = "order_msg";
	public final static String CLOSE_REASON = "close_reason";
	public final static String TOTAL_PRICE = "totalprice";
	public final static String MEMBER_NAME = "member_name";
	public final static String MEMBER_TEL = "member_tel";
	public final static String ADDRESS = "address";
	public final static String DELIVERY_TIME = "delivery_time";
	public final static String TOP = "top";
	public final static String ORDER_CONTENT = "order_content";
	public final static String JIEDAN_TIME = "jiedan_time";// 接单时间
	public final static String CLOSE_TIME = "close_time";// 关闭时间
	public final static String ORDER_MEMBER_NAME = "order_membername";// 下单人名称
	public final static String ORDER_MEMBER_TEL = "order_membertel";// 下单人电话
	/**
	 * 经度
	 */
	public final static String LONGITUDE = "longitude";
	/**
	 * 纬度
	 */
	public final static String LATITUDE = "latitude";
	public final static String PAY_TYPE = "pay_type";
	public final static String PAY_ID = "pay_id";
	public final static String PAY_NAME = "pay_name";
	public final static String PAY_IS_FINISH = "pay_isfinish";
	public final static String STORE_ID = "storeid";
	public final static String GOU_TYPE = "gou_type";
	public final static String GOU_INFO = "gou_info";
	public final static String STORE_NAME = "store_name";
	public final static String ORDER_PV = "order_pv";
	public final static String BALANCE = "balance";
	public final static String PLATFORM_BALANCE = "platform_balance";
	public final static String GET_TO_STORE = "get_to_store";// 自提方式
	public final static String WAYBILL_NUM = "waybill_num";
	public final static String MORDER_ID = "morder_id";
	public final static String MERGE_PAY = "mergepay";
	public final static String USE_PLATFORM_COUPONS = "use_platform_coupons";// 是否使用平台优惠券
	public final static String PLATFORM_COUPONS_ID = "platform_coupons_id";// 平台优惠券id
	public final static String PLATFORM_COUPONS_MONEY = "platform_coupons_money";// 平台优惠券折扣金额
	public final static String CREDITS_NUM = "credits_num";// 个人积分金额
	public final static String CREDITS_EXMONEY = "credits_exmoney";// 使用个人积分抵扣金额
	public final static String PLATFORM_CREDITS_NUM = "platform_credits_num";// 平台积分金额
	public final static String PLATFORM_CREDITS_EXMONEY = "platform_credits_exmoney";// 使用平台积分抵扣金额
	public final static String POSTAGE = "postage";// 运费
	public final static String CANCEL_NOPAY = "cancel_nopay";// 未付款自动取消
	public final static String MJ_PRICE = "mj_price";// 满减金额
	public final static String INVOICE_ID = "invoice_id";// 发票类型
	public final static String INVOICE_TITLE = "invoice_title";// 发票抬头
	public final static String INVOICE_TYPE = "invoice_type";// 发票类型
	public final static String ORDER_AMOUNT = "order_amount";// 应付金额
	public final static String GOODS_AMOUNT = "goods_amount";// 商品总价
	public final static String THIRDPART_MONEY = "thirdpart_momey";// 第三方支付金额
	public final static String COUPONS_EXMONEY = "coupons_exmoney";// 抵用券金额

	/**
	 * The pickup columns are all declared text, including the coordinates, unlike the order's own
	 * longitude and latitude, which are stored and read as doubles.
	 */
	public final static String PICKUP_ID = "pickup_id";// 自提门店id
	public final static String PICKUP_ADDRESS = "pickup_address";// 自提门店地址
	public final static String PICKUP_TEL = "pickup_tel";// 自提门店电话
	public final static String PICKUP_NAME = "pickup_name";// 自提门店名称
	public final static String PICKUP_STORE_NAME = "pickup_store_name";// 自提门店所属公司名称
	public final static String PICKUP_CODE = "pickup_code";// 自提门店邮政编码
	public final static String PICKUP_LONGITUDE = "pickup_longitude";// 自提门店经度
	public final static String PICKUP_LATITUDE = "pickup_latitude";// 自提门店纬度
	public final static String PICKUP_EDITOR = "pickup_editor";// 自提门店营业时间

	/**
	 * Stored from and read back into the bean's pendStatus field.
	 */
	public final static String IS_PRINT = "is_print";// 订单备货状态

	public final static String PEND_NUM_ID = "pend_num_id";// 易联云打印机ID
	public final static String PEND_MEMBER_NUM = "pend_member_num";// 易联云打印机终端号
	public final static String PEND_NAME = "pend_name";// 易联云打印机名称
	public final static String PEND_TYPE = "pend_type";// 易联云打印多少份
	
	public final static String PRINT_INFO = "print_info";// 易联云打印的数据
	
	public final static String CLIENT_TYPE = "client_type";//订单来源
	
	public final static String REFUND_TIME = "refund_time";//退款时间
	public final static String BUYER_NICK_NAME = "buyer_nick_name";//下单人昵称
	
	public final static String AGENT_MEMBER_ID = "agent_member_id";

	/**
	 * Column order here need not match PROJECTION, because fromCursor indexes the query's
	 * projection rather than the table. Because order_id is unique, inserting an order that is
	 * already stored fails, or is resolved by whatever conflict mode the insert call uses. The if
	 * not exists clause leaves an existing table unchanged, so a column added here is missing from
	 * databases created earlier. Separators vary between ", ", "," and " ," but SQLite ignores the
	 * spacing.
	 */
	public final static String CREATE_TABLE_SQL = "create table if not exists "
			+ ORDER_TABLE_NAME + " (" + _ID
			+ " integer not null primary key autoincrement" + ", " + ORDER_ID
			+ " integer unique" + ", " + CREATE_TIME + " integer" + ", "
			+ ORDER_STATE + " integer" + ", " + BUYER_ID + " integer" + ", "
			+ ORDER_MSG + " text" + ", " + CLOSE_REASON + " text" + ", "
			+ TOTAL_PRICE + " double" + ", " + MEMBER_NAME + " text" + ", "
			+ MEMBER_TEL + " text" + ", " + ADDRESS + " text" + ", "
			+ DELIVERY_TIME + " integer" + ", " + TOP + " integer" + ", "
			+ ORDER_CONTENT + " text" + ", " + JIEDAN_TIME + " integer" + ", "
			+ CLOSE_TIME + " integer" + ", " + ORDER_MEMBER_NAME + " text" + ", "
			+ ORDER_MEMBER_TEL + " text" + " ," + LONGITUDE + " double" + ", "
			+ LATITUDE + " double" + ", " + PAY_TYPE + " integer" + ", "
			+ PAY_ID + " text" + ", " + PAY_NAME + " text" + ", "
			+ PAY_IS_FINISH + " integer" + ", " + STORE_ID + " integer" + ", "
			+ GOU_TYPE + " integer" + "," + GOU_INFO + " text" + ", "
			+ STORE_NAME + " text" + ", " + ORDER_PV + " double" + ", "
			+ BALANCE + " double" + ", " + PLATFORM_BALANCE + " double" + ", "
			+ GET_TO_STORE + " integer" + ", " + WAYBILL_NUM + " text" + ", "
			+ MORDER_ID + " text" + ", " + MERGE_PAY + " integer" + ", "
			+ USE_PLATFORM_COUPONS + " integer" + ", "
			+ PLATFORM_COUPONS_ID + " integer" + ", "
			+ PLATFORM_COUPONS_MONEY + " double" + ", " + CREDITS_NUM
			+ " double" + ", " + CREDITS_EXMONEY + " double" + ", "
			+ PLATFORM_CREDITS_NUM + " double" + ", "
			+ PLATFORM_CREDITS_EXMONEY + " double" + ", " + POSTAGE
			+ " integer" + ", " + CANCEL_NOPAY + " integer" + ", " + MJ_PRICE
			+ " double" + ", " + INVOICE_ID + " integer" + ", " + INVOICE_TITLE
			+ " text" + ", " + INVOICE_TYPE + " text" + ", " + ORDER_AMOUNT
			+ " double" + ", " + GOODS_AMOUNT + " double" + ", "
			+ THIRDPART_MONEY + " double" + ", " + COUPONS_EXMONEY + " double"
			+ ", " + PICKUP_ID + " text" + ", " + PICKUP_ADDRESS + " text" + ", "
			+ PICKUP_TEL + " text" + ", " + PICKUP_NAME + " text" + ", "
			+ PICKUP_STORE_NAME + " text" + ", " + PICKUP_CODE + " text" + ", "
			+ PICKUP_LONGITUDE + " text" + ", " + PICKUP_LATITUDE + " text"
			+ ", " + PICKUP_EDITOR + " text" + ", " + IS_PRINT + " integer"
			+ "," + PEND_NUM_ID + " integer" + "," + PEND_MEMBER_NUM + " integer"
			+ "," + PEND_NAME + " text" + "," + PEND_TYPE + " integer"
			+ ", " + PRINT_INFO + " text" + ", " + CLIENT_TYPE + " text"
			+ ", " + REFUND_TIME + " integer"
			+ ", "+ BUYER_NICK_NAME +" text"
			+ ", "+ AGENT_MEMBER_ID+" text"+ ")";

	/**
	 * Holds 71 names: _ID at index 0, then the positions fromCursor reads, for example TOTAL_PRICE
	 * at 7 matching getDouble(7) and AGENT_MEMBER_ID at 70. Inserting a name in the middle shifts
	 * every later index, so fromCursor must change with it.
	 */
	public final static String[] PROJECTION = { _ID, ORDER_ID, CREATE_TIME,
			ORDER_STATE, BUYER_ID, ORDER_MSG, CLOSE_REASON, TOTAL_PRICE,
			MEMBER_NAME, MEMBER_TEL, ADDRESS, DELIVERY_TIME, TOP,
			ORDER_CONTENT, JIEDAN_TIME, CLOSE_TIME, ORDER_MEMBER_NAME,
			ORDER_MEMBER_TEL, LONGITUDE, LATITUDE, PAY_TYPE, PAY_ID, PAY_NAME,
			PAY_IS_FINISH, STORE_ID, GOU_TYPE, GOU_INFO, STORE_NAME, ORDER_PV,
			BALANCE, PLATFORM_BALANCE, GET_TO_STORE, WAYBILL_NUM, MORDER_ID,
			MERGE_PAY, USE_PLATFORM_COUPONS, PLATFORM_COUPONS_ID, PLATFORM_COUPONS_MONEY,
			CREDITS_NUM, CREDITS_EXMONEY,PLATFORM_CREDITS_NUM,PLATFORM_CREDITS_EXMONEY, POSTAGE,
			CANCEL_NOPAY, MJ_PRICE,INVOICE_ID,INVOICE_TITLE,INVOICE_TYPE,ORDER_AMOUNT,GOODS_AMOUNT,THIRDPART_MONEY,COUPONS_EXMONEY,
			PICKUP_ID,PICKUP_ADDRESS,PICKUP_TEL,PICKUP_NAME,PICKUP_STORE_NAME,PICKUP_CODE,PICKUP_LONGITUDE,PICKUP_LATITUDE,PICKUP_EDITOR,IS_PRINT,
			PEND_NUM_ID,PEND_MEMBER_NUM,PEND_NAME,PEND_TYPE,PRINT_INFO,CLIENT_TYPE,REFUND_TIME,BUYER_NICK_NAME,AGENT_MEMBER_ID};

	/**
	 * Puts all 70 columns except _ID, keyed by name, so the put order (ORDER_PV early, TOTAL_PRICE
	 * later) does not matter. Leaving out _ID lets SQLite pick the key on insert. Each value goes
	 * in with its bean field's Java type, and SQLite applies the column's declared affinity.
	 */
	public static ContentValues toContentValues(Order order) {
		ContentValues cv = new ContentValues();
		cv.put(ORDER_ID, order.orderId);
		cv.put(CREATE_TIME, order.createTime);
		cv.put(ORDER_STATE, order.orderState);
		cv.put(BUYER_ID, order.buyerId);
		cv.put(ORDER_MSG, order.orderMsg);
		cv.put(CLOSE_REASON, order.closeReason);
		cv.put(ORDER_PV, order.orderPv);
		cv.put(MEMBER_NAME, order.memberName);
		cv.put(MEMBER_TEL, order.memberTel);
		cv.put(ADDRESS, order.address);
		cv.put(DELIVERY_TIME, order.deliveryTime);
		cv.put(TOP, order.top);
		// fromCursor does not assign orderContent directly; it passes this column's text to
		// parseOrderContent.
		cv.put(ORDER_CONTENT, order.orderContent);
		cv.put(JIEDAN_TIME, order.jiedanTime);
		cv.put(CLOSE_TIME, order.closeTime);
		cv.put(ORDER_MEMBER_NAME, order.orderMemberName);
		cv.put(ORDER_MEMBER_TEL, order.orderMemberTel);
		cv.put(LONGITUDE, order.longitude);
		cv.put(LATITUDE, order.latitude);
		cv.put(PAY_TYPE, order.payType);
		cv.put(PAY_ID, order.payId);
		cv.put(PAY_NAME, order.payName);
		cv.put(PAY_IS_FINISH, order.payIsFinish);
		cv.put(STORE_ID, order.storeId);
		cv.put(GOU_TYPE, order.gouType);
		// fromCursor passes this column back through setGouInfo rather than assigning the field.
		cv.put(GOU_INFO, order.gouInfo);
		cv.put(STORE_NAME, order.storeName);
		cv.put(TOTAL_PRICE, order.totalPrice);
		cv.put(BALANCE, order.balance);
		cv.put(PLATFORM_BALANCE, order.platformBalance);
		cv.put(GET_TO_STORE, order.getToStore);
		cv.put(WAYBILL_NUM, order.waybillNum);
		cv.put(MORDER_ID, order.morderId);
		cv.put(MERGE_PAY, order.mergePay);
		cv.put(USE_PLATFORM_COUPONS, order.usePlatformCoupons);
		cv.put(PLATFORM_COUPONS_ID, order.platformCouponsId);
		cv.put(PLATFORM_COUPONS_MONEY, order.platformCouponsMoney);
		cv.put(CREDITS_NUM, order.creditsNum);
		cv.put(CREDITS_EXMONEY, order.creditsExmoney);
		cv.put(PLATFORM_CREDITS_NUM, order.platformCreditsNum);
		cv.put(PLATFORM_CREDITS_EXMONEY, order.platformCreditsExmoney);
		cv.put(POSTAGE, order.postage);
		cv.put(CANCEL_NOPAY, order.cancelNopay);
		cv.put(MJ_PRICE, order.mjPrice);
		cv.put(INVOICE_ID, order.invoiceId);
		cv.put(INVOICE_TITLE, order.invoiceTitle);
		cv.put(INVOICE_TYPE, order.invoiceType);
		cv.put(ORDER_AMOUNT, order.orderAmount);
		cv.put(GOODS_AMOUNT, order.goodsAmount);
		cv.put(THIRDPART_MONEY, order.thirdpartMoney);
		cv.put(COUPONS_EXMONEY, order.couponsExmoney);
		cv.put(PICKUP_ID, order.pickupId);
		cv.put(PICKUP_ADDRESS, order.pickupAddress);
		cv.put(PICKUP_TEL, order.pickupTel);
		cv.put(PICKUP_NAME, order.pickupName);
		cv.put(PICKUP_STORE_NAME, order.pickupStoreName);
		cv.put(PICKUP_CODE, order.pickupCode);
		cv.put(PICKUP_LONGITUDE, order.pickupLongitude);
		cv.put(PICKUP_LATITUDE, order.pickupLatitude);
		cv.put(PICKUP_EDITOR, order.pickupEditor);
		// The is_print column holds pendStatus, and fromCursor reads index 61 back into the same
		// field.
		cv.put(IS_PRINT, order.pendStatus);
		cv.put(PEND_NUM_ID, order.pendNumId);
		cv.put(PEND_MEMBER_NUM, order.pendMemberNum);
		cv.put(PEND_NAME, order.pendName);
		cv.put(PEND_TYPE, order.pendType);
		cv.put(PRINT_INFO, order.printInfo);
		cv.put(CLIENT_TYPE, order.clientType);
		cv.put(REFUND_TIME,order.refundTime);
		cv.put(AGENT_MEMBER_ID, order.agentMemberId);
		cv.put(BUYER_NICK_NAME, order.buyerNickName);

		return cv;
	}

	/**
	 * Builds a fresh Order from the row the cursor currently points at, so the caller must move
	 * the cursor first. Index 0 (_ID) is never read, so the returned bean carries no row key. Each
	 * getter matches the column's declared type, for example getDouble for the double money
	 * columns and getString for the text pickup fields.
	 */
	public static Order fromCursor(Cursor cursor) {
		Order order = new Order();
		order.orderId = cursor.getInt(1);
		order.createTime = cursor.getInt(2);
		order.orderState = cursor.getInt(3);
		order.buyerId = cursor.getInt(4);
		order.orderMsg = cursor.getString(5);
		order.closeReason = cursor.getString(6);
		order.totalPrice = cursor.getDouble(7);
		order.memberName = cursor.getString(8);
		order.memberTel = cursor.getString(9);
		order.address = cursor.getString(10);
		order.deliveryTime = cursor.getInt(11);
		order.top = cursor.getInt(12);
		// Index 13 (order_content) is handed to parseOrderContent instead of being stored directly
		// in a field.
		order.parseOrderContent(cursor.getString(13));
		order.jiedanTime = cursor.getInt(14);
		order.closeTime = cursor.getInt(15);
		order.orderMemberName = cursor.getString(16);
		order.orderMemberTel = cursor.getString(17);
		order.longitude = cursor.getDouble(18);
		order.latitude = cursor.getDouble(19);
		order.payType = cursor.getInt(20);
		order.payId = cursor.getString(21);
		order.payName = cursor.getString(22);
		order.payIsFinish = cursor.getInt(23);
		order.storeId = cursor.getInt(24);
		order.gouType = cursor.getInt(25);
		// Index 26 (gou_info) goes through setGouInfo instead of being stored directly.
		order.setGouInfo(cursor.getString(26));
		order.storeName = cursor.getString(27);
		order.orderPv = cursor.getDouble(28);
		order.balance = cursor.getDouble(29);
		order.platformBalance = cursor.getDouble(30);
		order.getToStore = cursor.getInt(31);
		order.waybillNum = cursor.getString(32);
		order.morderId = cursor.getString(33);
		order.mergePay = cursor.getInt(34);
		order.usePlatformCoupons = cursor.getInt(35);
		order.platformCouponsId = cursor.getInt(36);
		order.platformCouponsMoney = cursor.getDouble(37);
		order.creditsNum = cursor.getDouble(38);
		order.creditsExmoney = cursor.getDouble(39);
		order.platformCreditsNum = cursor.getDouble(40);
		order.platformCreditsExmoney = cursor.getDouble(41);
		// Postage is declared integer, so it is read with getInt, while the other money columns
		// around it use getDouble.
		order.postage = cursor.getInt(42);
		order.cancelNopay = cursor.getInt(43);
		order.mjPrice = cursor.getDouble(44);
		order.invoiceId = cursor.getInt(45);
		order.invoiceTitle = cursor.getString(46);
		order.invoiceType = cursor.getString(47);
		order.orderAmount = cursor.getDouble(48);
		order.goodsAmount = cursor.getDouble(49);
		order.thirdpartMoney = cursor.getDouble(50);
		order.couponsExmoney = cursor.getDouble(51);
		// From index 52 to 60 the pickup columns are text, so even the coordinates at 58 and 59
		// come back as strings.
		order.pickupId = cursor.getString(52);
		order.pickupAddress = cursor.getString(53);
		order.pickupTel = cursor.getString(54);
		order.pickupName = cursor.getString(55);
		order.pickupStoreName = cursor.getString(56);
		order.pickupCode = cursor.getString(57);
		order.pickupLongitude = cursor.getString(58);
		order.pickupLatitude = cursor.getString(59);
		order.pickupEditor = cursor.getString(60);
		// Index 61 is is_print, read into pendStatus to match toContentValues.
		order.pendStatus = cursor.getInt(61);
		order.pendNumId = cursor.getInt(62);
		order.pendMemberNum = cursor.getInt(63);
		order.pendName = cursor.getString(64);
		order.pendType = cursor.getInt(65);
		order.printInfo = cursor.getString(66);
		order.clientType = cursor.getString(67);
		order.refundTime = cursor.getInt(68);
		// BUYER_NICK_NAME comes before AGENT_MEMBER_ID in PROJECTION, so indices 69 and 70 must
		// keep this order even though toContentValues puts them the other way round.
		order.buyerNickName = cursor.getString(69);
		order.agentMemberId = cursor.getString(70);

		return order;
	}
}
