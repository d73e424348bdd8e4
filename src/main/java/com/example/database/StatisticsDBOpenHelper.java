package com.example.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库维护 操作数据表
 * 
 */
public class StatisticsDBOpenHelper extends SQLiteOpenHelper
{
	/**
	 * TAG
	 */
	private static final String TAG = "StatisticsDBOpenHelper";
	/**
	 * 数据库版本
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param name
	 * @param factory
	 * @param version
	 */
	public StatisticsDBOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public StatisticsDBOpenHelper(Context context)
	{
		// The database file is named after the table. Raising DATABASE_VERSION makes onUpgrade run
		// on the next open.
		super(context, DataCollectionTable.TABLE_NAME,
				null, DATABASE_VERSION);
	}

	/**
	 * 删除数据表
	 * 
	 * @param db
	 */
	private void dropAllTables(SQLiteDatabase db)
	{
		db.execSQL("DROP TABLE IF EXISTS " + DataCollectionTable.TABLE_NAME);
	}

	/**
	 * 创建数据库
	 * 
	 * @param db
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		Log.d(TAG, "create database");
		
		db.execSQL(DataCollectionTable.CREATE_TABLE);
	}

	/**
	 * 更新数据库
	 * 
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.d(TAG, "db onUpgrade");
		// The upgrade drops the table before recreating it, so every stored row that has not been
		// deleted is lost.
		dropAllTables(db);
		onCreate(db);
	}
}
