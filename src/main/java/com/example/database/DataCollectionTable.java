/*
 * Defines the table name, the thirteen column names and the create statement for the collection
 * table. DataCollectionDao and StatisticsDBOpenHelper both use these constants, so queries and
 * schema agree on every name. Every column except the autoincrement integer id is declared as
 * varchar(20).
 */
package com.example.database;

/**
 * 数据采集的 的数据库表
 * 
 */
public class DataCollectionTable {
	/** 标志 */
	public final static String TAG = "DataCollectionTable";

	/**
	 * Also serves as the database file name, because StatisticsDBOpenHelper passes it to
	 * SQLiteOpenHelper as the name.
	 */
	public final static String TABLE_NAME = "datacollection";

	/**
	 * id
	 */
	public static final String _ID = "id";
	/**
	 * 数据类型
	 */
	public static final String TYPE = "type";
	/**
	 * 终端类型
	 */
	public static final String TERMINAL_TYPE = "terminal_type";
	/**
	 * 终端标识
	 */
	public static final String TERMINAL_FLAG = "terminal_flag";
	/**
	 * 唯一识别标识
	 */
	public static final String UNIQUENESS_FLAG = "uniqueness_flag";
	/**
	 * 网络IP
	 */
	public static final String NETWORK_IP = "network_ip";
	/**
	 * 用户ID
	 */
	public static final String USERID = "userid";
	/**
	 * 商圈、商场(ID)
	 */
	public static final String STOREID = "storeid";
	/**
	 * 广告页面标识
	 */
	public static final String AD_FLAG = "ad_flag";
	/**
	 * 页面标识
	 */
	public static final String PAGE_FLAG = "page_flag";
	/**
	 * 时间
	 */
	public static final String TIME = "time";
	/**
	 * 栏目号
	 */
	public static final String CHANNEL_NUM = "channel_num";
	/**
	 * 扩展字段
	 */
	public static final String EXPANSION = "expansion";

	/**
	 * Lists the columns in the same order as CREATE_TABLE and as the DataBean constructor
	 * arguments that DataQuery fills.
	 */
	public static final String[] TABLE_COLUMNS = new String[] {
			_ID,
			TYPE,
			TERMINAL_TYPE,
			TERMINAL_FLAG,
			UNIQUENESS_FLAG,
			NETWORK_IP,
			USERID,
			STOREID, 
			AD_FLAG, 
			PAGE_FLAG, 
			TIME, 
			CHANNEL_NUM,
			EXPANSION
			
		};

	/**
	 * 数据表
	 */
	public final static String CREATE_TABLE = "create table if not exists "
			+ TABLE_NAME + " ( "
			+ _ID + " integer not null primary key autoincrement, "
			+ TYPE + " varchar(20), " 
			+ TERMINAL_TYPE + " varchar(20), "
			+ TERMINAL_FLAG + " varchar(20), " 
			+ UNIQUENESS_FLAG + " varchar(20), " 
			+ NETWORK_IP + " varchar(20), "
			+ USERID + " varchar(20), "
			+ STOREID + " varchar(20), "
			+ AD_FLAG + " varchar(20), "
			+ PAGE_FLAG + " varchar(20), "
			+ TIME + " varchar(20), " 
			+ CHANNEL_NUM + " varchar(20), "
			+ EXPANSION + " varchar(20))";

}
