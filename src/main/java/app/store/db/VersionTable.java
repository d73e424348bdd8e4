/*
 * Declares the xxversion table: an integer mid column plus one text column per named data set
 * (goods, notice, credits, store, cash order and the rest), each defaulting to 0. The class
 * supplies only column names, the projection and the schema; it has no conversion methods, so
 * callers read and write these columns themselves.
 */
package app.store.db;

import android.provider.BaseColumns;

/**
 * Implements BaseColumns only to inherit _ID, which starts both COLUMNS and the schema.
 */
public final class VersionTable implements BaseColumns {

	public static final String TABLE_NAME = "xxversion";
	public static final String TABLE_LABEL = "VersionTable";

	public static final String MID = "mid";
	public static final String GOODS = "goods";
	public static final String GOODS_EXP = "goodsexp";
	public static final String MEMBER_VER = "memberver";
	public static final String SMEMBER_VER = "smemberver";
	public static final String CMEMBER_VER = "cmemberver";
	public static final String XX_ORDER = "xxorder";
	public static final String NOTICE = "notice";
	public static final String SALES = "sales";
	public static final String CREDITS = "credits";
	public static final String CREDITS_TYPE = "creditstype";
	public static final String ADVERTISE = "advertise";
	public static final String PRESENT = "present";
	public static final String ADDRESS = "address";
	public static final String AREA = "area";
	public static final String EXCHANGE = "exchange";
	public static final String ACTIVE = "active";
	public static final String STORE = "store";
	public static final String MEMBER_COUPONS = "membercoupons";
	public static final String BUSINESS = "business";
	public static final String BALANCE = "balance";
	public static final String FACE_PAY = "facepay";
	public static final String BRAND = "brand";
	public static final String MALL_BRAND = "mallbrand";
	public static final String MALL_CLASS = "mallclass";
	public static final String GROUP_PRICE = "groupprice";
	public static final String SHOP_CART = "shopcart";
	public static final String CASH_ORDER = "cashorder";
	public static final String CASH_ORDER_TRADE = "cashordertrade";

	/**
	 * Thirty entries: _ID, mid and 28 data-set columns, in the same order as CREATE_TABLE_SQL.
	 */
	public static final String[] COLUMNS = new String[] { _ID, MID, GOODS,
			GOODS_EXP, MEMBER_VER, SMEMBER_VER, CMEMBER_VER, XX_ORDER, NOTICE,
			SALES, CREDITS, CREDITS_TYPE, ADVERTISE, PRESENT, ADDRESS, AREA,
			EXCHANGE, ACTIVE, STORE, MEMBER_COUPONS, BUSINESS, BALANCE,
			FACE_PAY, BRAND, MALL_BRAND, MALL_CLASS, GROUP_PRICE, SHOP_CART,
			CASH_ORDER, CASH_ORDER_TRADE };

	/**
	 * Every data-set column is text with default 0, so a row inserted with only mid set returns
	 * "0" from getString for each of them, and mid itself defaults to 0. Because of "if not
	 * exists", a column added here appears only in newly created databases, not in an existing
	 * table.
	 */
	public static final String CREATE_TABLE_SQL = "create table if not exists "
			+ TABLE_NAME + " ( " + _ID
			+ " integer not null primary key autoincrement, " + MID
			+ " integer default 0, " + GOODS + " text default 0, " + GOODS_EXP
			+ " text default 0, " + MEMBER_VER + " text default 0, "
			+ SMEMBER_VER + " text default 0, " + CMEMBER_VER
			+ " text default 0, " + XX_ORDER + " text default 0, " + NOTICE
			+ " text default 0, " + SALES + " text default 0, " + CREDITS
			+ " text default 0, " + CREDITS_TYPE + " text default 0, "
			+ ADVERTISE + " text default 0, " + PRESENT + " text  default 0,"
			+ ADDRESS + " text  default 0, " + AREA + " text  default 0, "
			+ EXCHANGE + " text  default 0, " + ACTIVE + " text  default 0, "
			+ STORE + " text  default 0, " + MEMBER_COUPONS + " text  default 0, "
			+ BUSINESS + " text  default 0, " + BALANCE + " text  default 0, "
			+ FACE_PAY + " text  default 0, " + BRAND + " text  default 0, "
			+ MALL_BRAND + " text  default 0, " + MALL_CLASS + " text  default 0, "
			+ GROUP_PRICE + " text  default 0, " + SHOP_CART + " text  default 0, "
			+ CASH_ORDER + " text  default 0, " + CASH_ORDER_TRADE + " text  default 0 )";

}
