/*
 * Maps the Store table, one row per store, to and from StoreBean. CREATE_TABLE_SQL, COLUMNS,
 * toContentValues and fromCursor all list the same 46 data columns after _ID, in the same order.
 * fromCursor depends on that order because it reads by index. A new field must be added at the
 * same position in all four. Because the table is created with "if not exists", an existing
 * database does not gain a new column from this string alone.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.StoreBean;

public final class StoreTable implements BaseColumns {

	public static final String TABLE_NAME = "Store";
	public static final String TABLE_LABEL = "StoreTable";

	public static final String STORE_ID = "store_id";
	public static final String STORE_NAME = "store_name";
	public static final String STORE_COMPANY_NAME = "store_company_name";
	public static final String STORE_TEL = "store_tel";
	public static final String STORE_LABEL = "store_label";
	public static final String STORE_ADDRESS = "STORE_ADDRESS";
	public static final String DESCRIPTION = "description";
	public static final String STORE_WORKING_TIME = "store_workingtime";
	public static final String STORE_SEND_TIME = "store_sendtime";
	public static final String POSITION = "position";
	public static final String LONGITUDE = "longitude";
	public static final String LATITUDE = "latitude";
	public static final String STORE_IMG = "store_img";
	public static final String MEMBER_NAME = "member_name";
	public static final String EXCHANGE_RULE = "exchange_rule";
	public static final String PRIZE_PEOPLE = "prize_people";
	public static final String PRIZE_NUM_TIMES = "prize_numtimes";
	public static final String PRIZE_MSWITCH = "prize_mswitch";
	public static final String SEND_MONEY = "sendmoney";
	public static final String CASH_PAY = "cashpay";
	public static final String WX_PAY = "wxpay";
	public static final String ALI_PAY = "alipay";
	public static final String CHANNEL_TYPE = "channel_type";
	public static final String CHANNEL_ID = "channel_id";
	public static final String MEMBER_ID = "member_id";
	public static final String IS_SHOW = "isshow";
	public static final String STORE_TYPE = "store_type";
	public static final String SORT = "sort";
	public static final String FLAG_STORE = "flagstore";
	public static final String GUIDE_MODULE = "guide_module";
	public static final String CLASSIFY_TPL = "classify_tpl";
	public static final String IS_SHOW_NUMBER_TYPE = "is_show_number_type";
	public static final String PV_SHOW_CTRL = "pv_show_ctrl";
	public static final String IS_SHOW_AGENTS_PROMOTION = "isshow_agents_promotion";
	public static final String NEW_GOODS_INDEX = "new_goods_index";
	public static final String CURRENCY_UNIT = "currency_unit";
	public static final String CURRENCY_SYMBOL = "currency_symbol";
	public static final String PRICE_HIDE_DESC = "price_hide_desc";
	public static final String PRICE_IS_HIDE = "price_is_hide";
	public static final String MAP_TYPE = "map_type";
	public static final String FIND_MODULE_NAME = "find_module_name";
	public static final String FIND_MODULE_IMG = "find_module_img";
	public static final String FIND_MODULE_URL = "find_module_url";
	public static final String DISCOUNT_TYPE = "discount_type";
	public static final String IS_DIY = "is_diy";
	public static final String STYLE_DATA = "style_data";

	/**
	 * 47 names: _ID at 0, then store_id at 1 through style_data at 46, which are exactly the
	 * indices fromCursor uses.
	 */
	public static final String[] COLUMNS = new String[] { _ID, STORE_ID,
			STORE_NAME, STORE_COMPANY_NAME, STORE_TEL, STORE_LABEL,
			STORE_ADDRESS, DESCRIPTION, STORE_WORKING_TIME, STORE_SEND_TIME,
			POSITION, LONGITUDE, LATITUDE, STORE_IMG, MEMBER_NAME,
			EXCHANGE_RULE, PRIZE_PEOPLE, PRIZE_NUM_TIMES, PRIZE_MSWITCH,
			SEND_MONEY, CASH_PAY, WX_PAY, ALI_PAY, CHANNEL_TYPE, CHANNEL_ID,
			MEMBER_ID, IS_SHOW, STORE_TYPE, SORT, FLAG_STORE, GUIDE_MODULE,
			CLASSIFY_TPL, IS_SHOW_NUMBER_TYPE, PV_SHOW_CTRL,
			IS_SHOW_AGENTS_PROMOTION, NEW_GOODS_INDEX, CURRENCY_UNIT,
			CURRENCY_SYMBOL, PRICE_HIDE_DESC, PRICE_IS_HIDE, MAP_TYPE,
			FIND_MODULE_NAME, FIND_MODULE_IMG, FIND_MODULE_URL, DISCOUNT_TYPE,
			IS_DIY, STYLE_DATA };

	/**
	 * The column types here decide the getter fromCursor uses: longitude, latitude and sendmoney
	 * are double and read with getDouble, integer columns use getInt, and text columns use
	 * getString.
	 */
	public static final String CREATE_TABLE_SQL = "create table if not exists "
			+ TABLE_NAME + " (" + _ID
			+ " integer not null primary key autoincrement, " + STORE_ID
			+ " integer, " + STORE_NAME + " text, " + STORE_COMPANY_NAME
			+ " text, " + STORE_TEL + " text, " + STORE_LABEL + " text, "
			+ STORE_ADDRESS + " text, " + DESCRIPTION + " text, "
			+ STORE_WORKING_TIME + " text, " + STORE_SEND_TIME + " text, "
			+ POSITION + " text, " + LONGITUDE + " double, " + LATITUDE
			+ " double, " + STORE_IMG + " text, " + MEMBER_NAME + " text, "
			+ EXCHANGE_RULE + " text, " + PRIZE_PEOPLE + " integer, "
			+ PRIZE_NUM_TIMES + " integer, " + PRIZE_MSWITCH + " integer, "
			+ SEND_MONEY + " double, " + CASH_PAY + " integer, " + WX_PAY
			+ " integer, " + ALI_PAY + " integer, " + CHANNEL_TYPE
			+ " integer, " + CHANNEL_ID + " integer, " + MEMBER_ID
			+ " integer, " + IS_SHOW + " integer, " + STORE_TYPE + " integer, "
			+ SORT + " integer, " + FLAG_STORE + " integer, " + GUIDE_MODULE
			+ " integer, " + CLASSIFY_TPL + " text, " + IS_SHOW_NUMBER_TYPE
			+ " text, " + PV_SHOW_CTRL + " text, "
			+ IS_SHOW_AGENTS_PROMOTION + " text, " + NEW_GOODS_INDEX
			+ " text, " + CURRENCY_UNIT + " text, " + CURRENCY_SYMBOL
			+ " text, " + PRICE_HIDE_DESC + " text, " + PRICE_IS_HIDE
			+ " integer, " + MAP_TYPE + " text, " + FIND_MODULE_NAME
			+ " text, " + FIND_MODULE_IMG + " text, " + FIND_MODULE_URL
			+ " text, " + DISCOUNT_TYPE + " text, " + IS_DIY + " text, "
			+ STYLE_DATA + " text )";

	/**
	 * 传入Bean对象，返回ContentValues
	 * 
	 * @param store
	 * @return
	 */
	public static ContentValues toContentValues(StoreBean store) {

		// The local named customer holds the store's values. _ID is not put, so an insert gets an
		// autoincrement key and an update leaves the key alone.
		ContentValues customer = new ContentValues();
		// store_id has no unique constraint in the schema, so inserting the same store twice
		// creates two rows. To replace a stored store, first delete its row or update it by
		// store_id.
		customer.put(STORE_ID, store.storeId);
		customer.put(STORE_NAME, store.storeName);
		customer.put(STORE_COMPANY_NAME, store.storeCompanyName);
		customer.put(STORE_TEL, store.storeTel);
		customer.put(STORE_LABEL, store.storeLabel);
		customer.put(STORE_ADDRESS, store.storeAddress);
		customer.put(DESCRIPTION, store.description);
		customer.put(STORE_WORKING_TIME, store.storeWorkingTime);
		customer.put(STORE_SEND_TIME, store.storeSendTime);
		customer.put(POSITION, store.position);
		// Coordinates and send money are doubles written to double columns and read back with
		// getDouble.
		customer.put(LONGITUDE, store.longitude);
		customer.put(LATITUDE, store.latitude);
		customer.put(STORE_IMG, store.storeImg);
		customer.put(MEMBER_NAME, store.memberName);
		customer.put(EXCHANGE_RULE, store.exchangeRule);
		customer.put(PRIZE_PEOPLE, store.prizePeople);
		customer.put(PRIZE_NUM_TIMES, store.prizeNumTimes);
		customer.put(PRIZE_MSWITCH, store.prizeSwitch);
		customer.put(SEND_MONEY, store.sendMoney);
		customer.put(CASH_PAY, store.cashPay);
		customer.put(WX_PAY, store.wxPay);
		customer.put(ALI_PAY, store.alipay);
		customer.put(CHANNEL_TYPE, store.channelType);
		customer.put(CHANNEL_ID, store.channelId);
		// The member_id column is filled from typeCode, and fromCursor reads index 25 back into
		// typeCode. The pair stays consistent only while both sides change together.
		customer.put(MEMBER_ID, store.typeCode);
		customer.put(IS_SHOW, store.isShow);
		customer.put(STORE_TYPE, store.storeType);
		customer.put(SORT, store.sort);
		customer.put(FLAG_STORE, store.flagStore);
		customer.put(GUIDE_MODULE, store.guideModule);
		customer.put(CLASSIFY_TPL, store.classifyTpl);
		// showNumberType and the four values after it go to text columns and come back through
		// getString at indices 32 to 36.
		customer.put(IS_SHOW_NUMBER_TYPE, store.showNumberType);
		customer.put(PV_SHOW_CTRL, store.pvShowCtrl);
		customer.put(IS_SHOW_AGENTS_PROMOTION, store.agentsPromotion);
		customer.put(NEW_GOODS_INDEX, store.newGoodsIndex);
		customer.put(CURRENCY_UNIT, store.currencyUnit);
		customer.put(CURRENCY_SYMBOL, store.currencySymbol);
		customer.put(PRICE_HIDE_DESC, store.priceHideDesc);
		// price_is_hide is the only integer among the columns from currency_unit to style_data,
		// and it is read with getInt at index 39.
		customer.put(PRICE_IS_HIDE, store.priceIsHide);
		customer.put(MAP_TYPE, store.mapType);
		customer.put(FIND_MODULE_NAME, store.findModuleName);
		customer.put(FIND_MODULE_IMG, store.findModuleImg);
		customer.put(FIND_MODULE_URL, store.findModuleUrl);
		customer.put(DISCOUNT_TYPE, store.discountType);
		customer.put(IS_DIY, store.isDiy);
		customer.put(STYLE_DATA, store.styleData);

		return customer;
	}

	/**
	 * Reads every column from index 1 to 46 by position. The cursor must come from a query whose
	 * projection is COLUMNS, or the full table in declared order; otherwise values land in the
	 * wrong fields.
	 */
	public static StoreBean fromCursor(Cursor cursor) {
		StoreBean store = new StoreBean();
		// Index 0 (_ID) is skipped, so the returned bean carries no local row key.
		store.storeId = cursor.getInt(1);
		store.storeName = cursor.getString(2);
		store.storeCompanyName = cursor.getString(3);
		store.storeTel = cursor.getString(4);
		store.storeLabel = cursor.getString(5);
		store.storeAddress = cursor.getString(6);
		store.description = cursor.getString(7);
		store.storeWorkingTime = cursor.getString(8);
		store.storeSendTime = cursor.getString(9);
		store.position = cursor.getString(10);
		// Indices 11, 12 and 19 use getDouble to match the double columns longitude, latitude and
		// sendmoney.
		store.longitude = cursor.getDouble(11);
		store.latitude = cursor.getDouble(12);
		store.storeImg = cursor.getString(13);
		store.memberName = cursor.getString(14);
		store.exchangeRule = cursor.getString(15);
		store.prizePeople = cursor.getInt(16);
		store.prizeNumTimes = cursor.getInt(17);
		store.prizeSwitch = cursor.getInt(18);
		store.sendMoney = cursor.getDouble(19);
		store.cashPay = cursor.getInt(20);
		store.wxPay = cursor.getInt(21);
		store.alipay = cursor.getInt(22);
		store.channelType = cursor.getInt(23);
		store.channelId = cursor.getInt(24);
		// Index 25 is the member_id column, read into typeCode to mirror toContentValues.
		store.typeCode = cursor.getInt(25);
		store.isShow = cursor.getInt(26);
		store.storeType = cursor.getInt(27);
		store.sort = cursor.getInt(28);
		store.flagStore = cursor.getInt(29);
		store.guideModule = cursor.getInt(30);
		// Indices 31 to 38 are text columns and come back as strings.
		store.classifyTpl = cursor.getString(31);
		store.showNumberType = cursor.getString(32);
		store.pvShowCtrl = cursor.getString(33);
		store.agentsPromotion = cursor.getString(34);
		store.newGoodsIndex = cursor.getString(35);
		store.currencyUnit = cursor.getString(36);
		store.currencySymbol = cursor.getString(37);
		store.priceHideDesc = cursor.getString(38);
		store.priceIsHide = cursor.getInt(39);
		store.mapType = cursor.getString(40);
		store.findModuleName = cursor.getString(41);
		store.findModuleImg = cursor.getString(42);
		store.findModuleUrl = cursor.getString(43);
		store.discountType = cursor.getString(44);
		store.isDiy = cursor.getString(45);
		// style_data at 46 is the last column; a column added after it would need index 47 here.
		store.styleData = cursor.getString(46);
		return store;
	}
}
