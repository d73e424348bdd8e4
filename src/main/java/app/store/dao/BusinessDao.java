/*
 * Reads and maintains shop rows of the business table in a per-store database. getBusinesses
 * returns only active, undeleted shops in ascending sort order. syncBusinesses and
 * deleteBusinesses apply a batch inside one transaction, and their boolean result tells whether it
 * was committed.
 */
package app.store.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.bean.ShopBean2;
import app.store.db.BusinessContract;
import app.util.FileLogger;

import java.util.ArrayList;
import java.util.List;

public class BusinessDao extends BaseDao
{
	public static final String TAG = "BusinessDao";
	private static BusinessDao instance;
	
	public BusinessDao()
	{
		super("business");
	}
	
	public static BusinessDao getInstance()
	{
		if (instance == null)
			instance = new BusinessDao();
		return instance;
	}
	
	/**
	 * Keeps rows whose store_id matches, is_delete is 0 and state is 1, ordered by sort ascending.
	 * On any error it logs and returns the shops read so far.
	 */
	public List<ShopBean2> getBusinesses(String storeId)
	{
		List<ShopBean2> businesses = new ArrayList<>();
		try
		{
			SQLiteDatabase db = getReadableDb(storeId);
			String[] args = new String[]{String.valueOf(storeId)};
			Cursor cur = db.query("business", BusinessContract.columns, "store_id=? and is_delete=0 and state=1", args, null, null, "sort ASC");
			if (cur != null)
			{
				if (cur.moveToFirst())
				{
					do
					{
						ShopBean2 sb = BusinessContract.fromCursor(cur);
						businesses.add(sb);
					}
					while (cur.moveToNext());
				}
				cur.close();
			}
		}
		catch (Exception e)
		{
			FileLogger.errorAndWriteFile("SQLBUG--->", "fetchAllBusinessList " + e.getMessage());
		}
		return businesses;
	}
	
	public boolean syncBusinesses(String storeId, List<ShopBean2> data)
	{
		// An empty list counts as success without opening the database.
		if (data.size() == 0) return true;
		
		SQLiteDatabase db = null;
		try
		{
			db = getWritableDb(storeId);
			db.beginTransaction();
			for (ShopBean2 shop : data)
			{
				// The same values serve both the update and the insert, keyed by id = shop.shopId.
				ContentValues cv = BusinessContract.toContentValues(shop);
				String[] args = new String[]{String.valueOf(shop.shopId)};
				
				// Insert when no existing row was updated
				int affectedRows = db.update("business", cv, "id=?", args);
				if (affectedRows < 1)
				{
					Long res = db.insert("business", null, cv);
					// insert returns -1 on failure. Returning false here skips
					// setTransactionSuccessful, so endTransaction in finally rolls back every shop
					// written earlier in this batch.
					if (res < 0)
					{
						FileLogger.errorWithTag(TAG, "syncBusiness return " + res);
						return false;
					}
				}
			}
			db.setTransactionSuccessful();
			return true;
		}
		catch (Exception e)
		{
			FileLogger.errorAndWriteFile("SQLBUG--->", "BusinessDao sync " + e.getMessage());
		}
		finally
		{
			if (db != null)
				db.endTransaction();
		}
		return false;
	}
	
	public boolean deleteBusinesses(String storeId, ArrayList<String> data)
	{
		// Returns true once the transaction commits, even if some ids matched no row. False means
		// an exception rolled back all the deletes.
		if (data.size() == 0) return true;
		
		SQLiteDatabase db = null;
		try
		{
			db = getWritableDb(storeId);
			db.beginTransaction();
			for (String id : data)
				db.delete("business", "id=?", new String[]{id});
			db.setTransactionSuccessful();
			return true;
		}
		catch (Exception e)
		{
			FileLogger.errorAndWriteFile("SQLBUG--->", "BusinessDao deleteAll " + e.getMessage());
		}
		finally
		{
			if (db != null)
				db.endTransaction();
		}
		return false;
	}
}
