/*
 * Stores collected statistics records in a local SQLite table and reads them back in pages. The
 * constructor puts a StatisticsDBOpenHelper in a static field and opens the database once. After
 * that, the static insert, DataQuery, DataDelete and insertTest methods all reach the database
 * through that shared helper. Every static method is synchronized on the class, so background
 * inserts, paged reads and deletes run one at a time. Rows are added one per insert call, read
 * back ordered by time, and removed up to a given id.
 */
package com.example.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.bean.DataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据采集的的数据库操作类
 * 
 */
public class DataCollectionDao {
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * Every static method uses this helper, and each new DataCollectionDao replaces it. Until one
	 * has been constructed it is null, and any static call throws NullPointerException.
	 */
	static StatisticsDBOpenHelper dbOpenHelper;

	/**
	 * Opening the writable database here makes the helper run onCreate on first use, so the table
	 * exists before the static methods touch it. The returned handle itself is not kept.
	 */
	public DataCollectionDao(Context context) {
		this.mContext = context;
		dbOpenHelper = new StatisticsDBOpenHelper(mContext);
		
		// 获得数据库操作工具
		dbOpenHelper.getWritableDatabase();
	}

	/**
	 * 从本地数据库 删除id小于等于maxId的数据
	 * 
	 * @param maxId
	 * @return 删除的数据量为5时返回true
	 */
	public static synchronized Boolean DataDelete(int maxId) {

		// 获得数据库操作工具
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Removes every row whose autoincrement id is at most maxId, and returns true only when
		// exactly five rows went. For example, maxId 7 with rows 3 to 7 present deletes 5 rows and
		// returns true, while deleting 4 or 6 rows returns false.
		int count = db.delete(DataCollectionTable.TABLE_NAME, DataCollectionTable._ID + " <= ?",
				new String[] { String.valueOf(maxId) });

		// 如果删除的数据量正确，返回ture
		if (count == 5 && count != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 从本地数据库 按时间排序分页查询数据
	 * 
	 * @param line
	 * @param DataLength
	 * @return
	 */
	public static synchronized List<DataBean> DataQuery(int line, int DataLength) {
		List<DataBean> dataBeans = new ArrayList<DataBean>();

		// 获得数据库操作工具
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

		Cursor cursor = db.query(DataCollectionTable.TABLE_NAME, null, null,
				null, null, null, DataCollectionTable.TIME, String.valueOf(line)
						+ "," + DataLength);
		while (cursor.moveToNext()) {
			// Each column, the integer id included, is read as a string and passed to the
			// 13-argument DataBean constructor in schema order.
			String id = cursor.getString(cursor
					.getColumnIndex(DataCollectionTable._ID));
			String type = cursor.getString(cursor
					.getColumnIndex(DataCollectionTable.TYPE));
			String terminalType = cursor.getString(cursor
					.getColumnIndex(DataCollectionTable.TERMINAL_TYPE));
			String terminalFlag = cursor.getString(cursor
					.getColumnIndex(DataCollectionTable.TERMINAL_FLAG));
			String uniquenessFlag = cursor.getString(cursor
					.getColumnIndex(DataCollectionTable.UNIQUENESS_FLAG));
			String networkIp = cursor.getString(cursor
					.getColumnIndex(DataCollectionTable.NETWORK_IP));
			String userid = cursor.getString(cursor
					.getColumnIndex(DataCollectionTable.USERID));
			String storeid = cursor.getString(cursor
					.getColumnIndex(DataCollectionTable.STOREID));
			String adFlag = cursor.getString(cursor
					.getColumnIndex(DataCollectionTable.AD_FLAG));
			String pageFlag = cursor.getString(cursor
					.getColumnIndex(DataCollectionTable.PAGE_FLAG));
			String time = cursor.getString(cursor
					.getColumnIndex(DataCollectionTable.TIME));
			String channelNum = cursor.getString(cursor
					.getColumnIndex(DataCollectionTable.CHANNEL_NUM));
			String expansion = cursor.getString(cursor
					.getColumnIndex(DataCollectionTable.EXPANSION));

			dataBeans.add(new DataBean(id, type, terminalType, terminalFlag,
					uniquenessFlag, networkIp, userid, storeid, adFlag,
					pageFlag, time, channelNum, expansion));
		}
		cursor.close();
		return dataBeans;
	}

	/**
	 * 向本地数据库 添加数据
	 * 
	 * @param type
	 * @param terminal_type
	 * @param terminal_flag
	 * @param uniqueness_flag
	 * @param network_ip
	 * @param userid
	 * @param storeid
	 * @param ad_flag
	 * @param page_flag
	 * @param time
	 * @param channel_num
	 * @param expansion
	 */
	public static synchronized Boolean insert(String type, String terminal_type,
			String terminal_flag, String uniqueness_flag, String network_ip,
			String userid, String storeid, String ad_flag, String page_flag,
			String time, String channel_num, String expansion) {
		// Holds the new row id from SQLiteDatabase.insert, which is -1 on failure. The method
		// returns true only for a positive id.
		long flag;
		// 获得数据库操作工具
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

		// 存储数据
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			// 写入数据
			values.put(DataCollectionTable.TYPE, type);
			values.put(DataCollectionTable.TERMINAL_TYPE, terminal_type);
			values.put(DataCollectionTable.TERMINAL_FLAG, terminal_flag);
			values.put(DataCollectionTable.UNIQUENESS_FLAG, uniqueness_flag);
			values.put(DataCollectionTable.NETWORK_IP, network_ip);
			values.put(DataCollectionTable.USERID, userid);
			values.put(DataCollectionTable.STOREID, storeid);
			values.put(DataCollectionTable.AD_FLAG, ad_flag);
			values.put(DataCollectionTable.PAGE_FLAG, page_flag);
			values.put(DataCollectionTable.TIME, time);
			values.put(DataCollectionTable.CHANNEL_NUM, channel_num);
			values.put(DataCollectionTable.EXPANSION, expansion);

			// 存储到数据库
			flag = db.insert(DataCollectionTable.TABLE_NAME, null, values);
		} else {
			// A closed database yields 0, which also maps to false.
			flag = 0;
		}
		// 如果插入大于0，返回ture
		return (flag > 0);
	}

	/*
	 * **********此方法只用于测试数据库*********** 向本地数据库 添加数据
	 * 
	 * @param type
	 * 
	 * @param terminal_type
	 * 
	 * @param terminal_flag
	 * 
	 * @param uniqueness_flag
	 * 
	 * @param network_ip
	 * 
	 * @param userid
	 * 
	 * @param storeid
	 * 
	 * @param ad_flag
	 * 
	 * @param page_flag
	 * 
	 * @param time
	 * 
	 * @param channel_num
	 * 
	 * @param expansion
	 */
	public static synchronized void insertTest(String type,
			String terminal_type, String terminal_flag,
			String uniqueness_flag, String network_ip, String userid,
			String storeid, String ad_flag, String page_flag, String time,
			String channel_num, String expansion) {
		// 获得数据库操作工具
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

		// 存储数据
			ContentValues values = new ContentValues();
			// 写入数据
			values.put(DataCollectionTable.TYPE, type);
			values.put(DataCollectionTable.TERMINAL_TYPE, terminal_type);
			values.put(DataCollectionTable.TERMINAL_FLAG, terminal_flag);
			values.put(DataCollectionTable.UNIQUENESS_FLAG, uniqueness_flag);
			values.put(DataCollectionTable.NETWORK_IP, network_ip);
			values.put(DataCollectionTable.USERID, userid);
			values.put(DataCollectionTable.STOREID, storeid);
			values.put(DataCollectionTable.AD_FLAG, ad_flag);
			values.put(DataCollectionTable.PAGE_FLAG, page_flag);
			values.put(DataCollectionTable.TIME, time);
			values.put(DataCollectionTable.CHANNEL_NUM, channel_num);
			values.put(DataCollectionTable.EXPANSION, expansion);

			// 存储到数据库
			
			db.beginTransaction();
			// The same ContentValues is inserted 100 times, so each pass adds an identical row
			// with its own new id.
			for(int i=0;i<100;i++){
				
				db.insert(DataCollectionTable.TABLE_NAME, null, values);
			}
			// Marking the transaction successful before endTransaction commits all 100 rows
			// together. Without this call, endTransaction rolls them all back.
			db.setTransactionSuccessful();
			db.endTransaction();
	}
}
