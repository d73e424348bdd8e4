/*
 * Stores AddressBean records in the SQLite table "address": CREATE_TABLE declares an
 * auto-incrementing _ID followed by fourteen data columns. toContentValues turns a bean into a row
 * to write, and fromCursor rebuilds a bean from a row. fromCursor reads by index, so its indexes 1
 * to 14 must keep following the column order in CREATE_TABLE, and PROJECTION lists the columns in
 * that same order.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.AddressBean;

/**
 * #Contract of Local Store
 */
public final class AddressContract implements BaseColumns
{
	//TABLE
	public static final String TABLE_NAME = "AddressTable";
	/**
	 * The table name "address" is also the name of one of its columns (ADDRESS). SQLite allows
	 * this because table names and column names are resolved separately.
	 */
	public static final String TABLE = "address";
	//Fields
	public static final String ADDRESS_ID = "address_id";
	public static final String MEMBER_ID = "member_id";
	public static final String MEMBER_NAME = "member_name";
	public static final String MEMBER_TEL = "member_tel";
	public static final String ADDRESS = "address";
	public static final String CREATE_TIME = "create_time";
	public static final String COUNTRY_ID = "country_id";
	public static final String COUNTRY = "country";
	public static final String PROVINCE_ID = "province_id";
	public static final String PROVINCE = "province";
	public static final String CITY_ID = "city_id";
	public static final String CITY = "city";
	public static final String AREA_ID = "area_id";
	public static final String AREA = "area";
	//Projection Of All Fields
	public static final String[] PROJECTION = new String[]{_ID
			,ADDRESS_ID
			,MEMBER_NAME
			,MEMBER_TEL
			,ADDRESS
			,CREATE_TIME
			,MEMBER_ID
			,COUNTRY_ID
			,COUNTRY
			,PROVINCE_ID
			,PROVINCE
			,CITY_ID
			,CITY
			,AREA_ID
			,AREA};
	//SQL
	public static final String CREATE_TABLE = "create table if not exists "+TABLE+" ("
			+ _ID+" integer not null primary key autoincrement, "
			+ADDRESS_ID+" integer, "
			+MEMBER_NAME+" text, "
			+MEMBER_TEL+" text, "
			+ADDRESS+" text, "
			+CREATE_TIME+" integer, "
			+MEMBER_ID+" integer, "
			+COUNTRY_ID+" text, "
			+COUNTRY+" text, "
			+PROVINCE_ID+" text, "
			+PROVINCE+" text, "
			+CITY_ID+" text, "
			+CITY+" text, "
			+AREA_ID+" text, "
			+AREA+" text"
			+" )";

	/**
	 * Copies all fourteen data fields but not _ID, so an insert gets a fresh autoincrement key
	 * from SQLite.
	 */
	public static ContentValues toContentValues(AddressBean item) {
		ContentValues v= new ContentValues();
		v.put(ADDRESS_ID, item.addressId);
		v.put(MEMBER_NAME, item.memberName);
		v.put(MEMBER_TEL, item.memberTel);
		v.put(ADDRESS, item.address);
		v.put(CREATE_TIME, item.createTime);
		v.put(MEMBER_ID, item.memberId);
		// The region id columns are declared text and travel as strings both ways; fromCursor
		// reads them with getString at indexes 7, 9, 11 and 13.
		v.put(COUNTRY_ID, item.countryId);
		v.put(COUNTRY, item.country);
		v.put(PROVINCE_ID, item.provinceId);
		v.put(PROVINCE, item.province);
		v.put(CITY_ID, item.cityId);
		v.put(CITY, item.city);
		v.put(AREA_ID, item.areaId);
		v.put(AREA, item.area);
		return v;
	}

	// Columns are read by position in table order
	public static AddressBean fromCursor(Cursor cursor) {
		// Needs a cursor positioned on a row whose columns follow CREATE_TABLE order. Index 0
		// (_ID) is skipped. For example, index 6 is member_id because it is declared after
		// create_time (5).
		AddressBean item = new AddressBean();
		item.addressId = cursor.getInt(1);
		item.memberName = cursor.getString(2);
		item.memberTel = cursor.getString(3);
		item.address = cursor.getString(4);
		item.createTime = cursor.getInt(5);
		item.memberId = cursor.getInt(6);
		item.countryId = cursor.getString(7);
		item.country = cursor.getString(8);
		item.provinceId = cursor.getString(9);
		item.province = cursor.getString(10);
		item.cityId = cursor.getString(11);
		item.city = cursor.getString(12);
		item.areaId = cursor.getString(13);
		item.area = cursor.getString(14);
		return item;
	}
}
