/*
 * Defines the SQLite table of group prices, where each row ties a price to a goods id, a spec id
 * and a store, and maps GroupPriceBean objects to and from it. toContentValues writes every column
 * except _ID. fromCursor reads positions 1 to 6, so the cursor's columns must follow COLUMNS
 * order.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.GroupPriceBean;

public class GroupPriceContract implements BaseColumns {
	public static final String TABLE_LABEL = "GroupPriceTable";
	public static final String TABLE_NAME = "groupprice";
	
	public static final String GROUP_PRICE_ID = "group_price_id";
	public static final String STORE_GROUP_PRICE_ID = "store_group_price_id";
	public static final String GOODS_ID = "goods_id";
	/**
	 * SPEC_ID is a text column and is read back with getString, unlike the integer SPECID column
	 * in GoodsContract.
	 */
	public static final String SPEC_ID = "spec_id"; 
	public static final String PRICE = "price";
	public static final String STORE_ID = "store_id";
	
	public static final String[] COLUMNS = new String[] { _ID,/* 0 */
			GROUP_PRICE_ID,/* 1 */
			STORE_GROUP_PRICE_ID,/* 2 */
			GOODS_ID,/* 3 */
			SPEC_ID,/* 4 */
			PRICE,/* 5 */
			STORE_ID, /* 6 */
	};
	
	public static final String CREATE_TABLE_SQL = "create table if not exists " + TABLE_NAME + " ("
			+ _ID								+ " integer not null primary key autoincrement"//0
			+ ", " + GROUP_PRICE_ID 			+ " integer"
			+ ", " + STORE_GROUP_PRICE_ID 		+ " integer"
			+ ", " + GOODS_ID 					+ " integer"
			+ ", " + SPEC_ID 					+ " text" 
			+ ", " + PRICE 						+ " double"
			+ ", " + STORE_ID 					+ " integer"
			+ " )";
	
	public static ContentValues toContentValues(GroupPriceBean gpb){
		ContentValues contentValue = new ContentValues();
		contentValue.put(GROUP_PRICE_ID, gpb.id);
		contentValue.put(STORE_GROUP_PRICE_ID, gpb.storeGroupPriceId);
		contentValue.put(GOODS_ID, gpb.goodsId);
		contentValue.put(SPEC_ID, gpb.specId);
		contentValue.put(PRICE, gpb.price);
		contentValue.put(STORE_ID, gpb.storeId);
		return contentValue;
	}
	
	public static GroupPriceBean fromCursor(Cursor cursor){
		GroupPriceBean gp = new GroupPriceBean();
		// Index 0 (_ID) is skipped: gp.id comes from GROUP_PRICE_ID at index 1, not from the row's
		// own key.
		gp.id = cursor.getInt(1);
		gp.storeGroupPriceId = cursor.getInt(2);
		gp.goodsId = cursor.getInt(3);
		gp.specId = cursor.getString(4);
		gp.price = cursor.getDouble(5);
		gp.storeId = cursor.getInt(6);
		return gp;
	}
}
