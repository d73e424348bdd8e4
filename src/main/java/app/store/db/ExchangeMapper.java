package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.ExchangeRecord;

/**
 * Row mapping for the "exchange" table that CntDatabaseHelper creates. COLUMNS and fromCursor
 * share one order: fromCursor reads positions 1 to 17 and skips _ID at 0.
 */
public final class ExchangeMapper implements BaseColumns {

    public static final String[] COLUMNS = new String[]{_ID, "exchange_id", "store_id", "present_id",
            "present_name", "member_id", "member_name", "exchange_type", "exchange_time", "finished_time",
            "exchange_code", "present_url", "type", "day", "store_name", "store_address", "store_tel",
            "store_owner"};

    public static ContentValues toContentValues(ExchangeRecord record) {
        ContentValues values = new ContentValues();
        values.put("exchange_id", record.exchangeId);
        values.put("store_id", record.storeId);
        values.put("present_id", record.presentId);
        values.put("present_name", record.presentName);
        values.put("member_id", record.memberId);
        values.put("member_name", record.memberName);
        values.put("exchange_type", record.exchangeType);
        values.put("exchange_time", record.exchangeTime);
        values.put("finished_time", record.finishedTime);
        values.put("exchange_code", record.exchangeCode);
        values.put("present_url", record.presentUrl);
        values.put("type", record.type);
        values.put("day", record.day);
        values.put("store_name", record.storeName);
        values.put("store_address", record.storeAddress);
        values.put("store_tel", record.storeTel);
        values.put("store_owner", record.storeOwner);
        return values;
    }

    public static ExchangeRecord fromCursor(Cursor cursor) {
        ExchangeRecord record = new ExchangeRecord();
        record.exchangeId = cursor.getInt(1);
        record.storeId = cursor.getInt(2);
        record.presentId = cursor.getInt(3);
        record.presentName = cursor.getString(4);
        record.memberId = cursor.getInt(5);
        record.memberName = cursor.getString(6);
        record.exchangeType = cursor.getInt(7);
        record.exchangeTime = cursor.getInt(8);
        record.finishedTime = cursor.getInt(9);
        record.exchangeCode = cursor.getString(10);
        record.presentUrl = cursor.getString(11);
        record.type = cursor.getInt(12);
        record.day = cursor.getInt(13);
        record.storeName = cursor.getString(14);
        record.storeAddress = cursor.getString(15);
        record.storeTel = cursor.getString(16);
        record.storeOwner = cursor.getString(17);
        return record;
    }
}
