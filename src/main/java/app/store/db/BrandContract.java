/*
 * Holds the SQLite schema for the brand table and the two-way mapping between its rows and
 * BrandBean. The columns array and the create statement list the same fifteen columns in the same
 * order, with _ID first. fromCursor relies on those positions, while toContentValues writes by
 * name and omits _ID so SQLite assigns it.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.BrandBean;

/**
 * 品牌属性
 */
public final class BrandContract implements BaseColumns {

    public static final String tableName = "brand";

    public static final String brandManageTableLabel = "BrandManageTable";

    public static final String brandId = "brand_id";
    public static final String background = "background";
    public static final String logo = "logo";
    public static final String title = "title";
    public static final String address = "address";
    public static final String longitude = "longitude";
    public static final String latitude = "latitude";
    public static final String linkType = "linktype";
    public static final String linkUrl = "link_url";
    public static final String linkStoreAccount = "link_storeaccount";
    public static final String storeId = "store_id";
    public static final String sort = "sort";
    public static final String hidden = "hidden";
    public static final String createTime = "createtime";
    /**
     * Query projection for fromCursor, running from brand_id at index 1 to createtime at index 14.
     * Reordering it without changing fromCursor would shift every field.
     */
    public static final String[] columns = {_ID, brandId, background, logo, title, address, longitude, latitude, linkType, linkUrl, linkStoreAccount, storeId, sort, hidden, createTime};
    /**
     * brand_id has no unique constraint, so inserting the same brand twice gives two rows with
     * different _id values. Coordinates are stored as doubles; link type, sort, hidden and
     * creation time are stored as integers.
     */
    public static final String createTableSql = "create table if not exists " + tableName + " ("
            + _ID + " integer not null primary key autoincrement, "
            + brandId + " integer, " + background + " text, " + logo + " text, " + title + " text, "
            + address + " text, " + longitude + " double, " + latitude + " double, " + linkType + " integer, " + linkUrl + " text, "
            + linkStoreAccount + " text, " + storeId + " integer, " + sort + " integer, " + hidden + " integer, " + createTime + " integer"
            + " )";


    public static ContentValues toContentValues(BrandBean bean) {
        ContentValues values = new ContentValues();
        // The bean's id goes into brand_id, not into _id, which stays under autoincrement control.
        values.put(brandId, bean.id);
        values.put(background, bean.background);
        values.put(logo, bean.logo);
        values.put(title, bean.title);
        values.put(address, bean.address);
        values.put(longitude, bean.longitude);
        values.put(latitude, bean.latitude);
        values.put(linkType, bean.linkType);
        values.put(linkUrl, bean.linkUrl);
        values.put(linkStoreAccount, bean.linkStoreAccount);
        values.put(storeId, bean.storeId);
        values.put(sort, bean.sort);
        values.put(hidden, bean.hidden);
        values.put(createTime, bean.createTime);
        return values;
    }


    /**
     * Reads the current row by index, starting at 1 to skip _ID. The cursor must be on a row and
     * use the columns order.
     */
    public static BrandBean fromCursor(Cursor cursor) {
        BrandBean bean = new BrandBean();
        bean.id = cursor.getInt(1);
        bean.background = cursor.getString(2);
        bean.logo = cursor.getString(3);
        bean.title = cursor.getString(4);
        bean.address = cursor.getString(5);
        bean.longitude = cursor.getDouble(6);
        bean.latitude = cursor.getDouble(7);
        bean.linkType = cursor.getInt(8);
        bean.linkUrl = cursor.getString(9);
        bean.linkStoreAccount = cursor.getString(10);
        bean.storeId = cursor.getInt(11);
        bean.sort = cursor.getInt(12);
        bean.hidden = cursor.getInt(13);
        bean.createTime = cursor.getInt(14);
        return bean;
    }
}
