/*
 * Defines the business table and converts its rows to and from ShopBean2. The columns array, the
 * create statement and fromCursor share one column order, and fromCursor reads by index.
 * toContentValues writes by name and leaves _ID to autoincrement.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.ShopBean2;

/**
 * 商业号表
 */
public final class BusinessContract implements BaseColumns {

    public static final String tableName = "business";
    public static final String businessTableLabel = "BusinessTable";
    /**
     * The remote id is kept in a column named literally "id", which is separate from the local _id
     * primary key, so queries must not confuse the two.
     */
    public static final String businessId = "id";
    public static final String state = "state";
    public static final String storeId = "store_id";
    public static final String name = "name";
    public static final String createTime = "create_time";
    public static final String detail = "detail";
    public static final String editTime = "edit_time";
    public static final String img = "img";
    public static final String sort = "sort";
    public static final String isDelete = "is_delete";
    public static final String autoReply = "auto_reply";
    public static final String[] columns = {_ID, businessId, state, storeId, name, createTime, detail, editTime, img, sort, isDelete, autoReply};
    /**
     * sort is declared double to match the bean's sortOrder, which is read back with getDouble.
     * Times and the is_delete flag are integer columns.
     */
    public static final String createTableSql = "create table if not exists " + tableName + " ("
            + _ID + " integer not null primary key autoincrement, "
            + businessId + " integer, " + state + " integer, " + storeId + " integer, "
            + name + " text, " + createTime + " integer, " + detail + " text, " + editTime + " integer, "
            + img + " text, " + sort + " double, " + isDelete + " integer, " + autoReply + " text"
            + " )";

    public static ContentValues toContentValues(ShopBean2 bean) {
        ContentValues values = new ContentValues();
        // shopId fills the id column, shopName the name column and imageUrl the img column.
        // fromCursor reads them back from indexes 1, 4 and 8.
        values.put(businessId, bean.shopId);
        values.put(state, bean.state);
        values.put(storeId, bean.storeId);
        values.put(name, bean.shopName);
        values.put(createTime, bean.createTime);
        values.put(detail, bean.detail);
        values.put(editTime, bean.editTime);
        values.put(img, bean.imageUrl);
        values.put(sort, bean.sortOrder);
        values.put(isDelete, bean.deleted);
        values.put(autoReply, bean.autoReply);
        return values;
    }

    /**
     * Skips index 0 (_ID) and reads indexes 1 through 11, ending with auto_reply. The cursor must
     * be on a row and follow the columns order.
     */
    public static ShopBean2 fromCursor(Cursor cursor) {
        ShopBean2 bean = new ShopBean2();
        bean.shopId = cursor.getInt(1);
        bean.state = cursor.getInt(2);
        bean.storeId = cursor.getInt(3);
        bean.shopName = cursor.getString(4);
        bean.createTime = cursor.getInt(5);
        bean.detail = cursor.getString(6);
        bean.editTime = cursor.getInt(7);
        bean.imageUrl = cursor.getString(8);
        bean.sortOrder = cursor.getDouble(9);
        bean.deleted = cursor.getInt(10);
        bean.autoReply = cursor.getString(11);
        return bean;
    }
}
