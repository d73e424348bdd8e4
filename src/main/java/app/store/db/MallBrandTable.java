/*
 * Converts brand records between BrandBean2 and the mallbrand SQLite table. CREATE_TABLE defines
 * the schema, COLUMNS gives the projection in the same order, toContentValues builds a row and
 * fromCursor rebuilds a bean. fromCursor reads by position from index 1, so it depends on a cursor
 * queried with COLUMNS.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.BrandBean2;

/**
 * <b>Mall 商城模块品牌表</b>
 */
public class MallBrandTable implements BaseColumns {
    public static final String TAG = "MallBrandTable";
    public static final String TABLE_NAME = "mallbrand";
    public final static String MALLBRAND_ID = "mallbrand_id";
    public final static String BRAND_NAME = "brand_name";
    public final static String DESCRIPTION = "description";
    public final static String LOGO = "logo";
    public final static String BRAND_CLASS = "class";
    public final static String SORT = "sort";
    public final static String VERSION = "version";
    public final static String IS_SHOW = "is_show";
    public final static String STORE_ID = "store_id";
    public final static String IS_RECOMMEND = "is_recommend";
    public final static String IS_DELETE = "is_delete";
    /**
     * 创建数据库表
     */
    public static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME + " (" +
            _ID + " integer not null primary key autoincrement, " +
            MALLBRAND_ID + " integer, " +
            BRAND_CLASS + " integer, " +
            VERSION + " integer, " +
            IS_SHOW + " integer, " +
            IS_DELETE + " integer, " +
            STORE_ID + " integer, " +
            BRAND_NAME + " text, " +
            LOGO + " text, " +
            IS_RECOMMEND + " integer, " +
            DESCRIPTION + " text, " +
            SORT + " double " +
            ")";
    /**
     * 数据表查询字段
     */
    public final static String[] COLUMNS = {_ID, MALLBRAND_ID, BRAND_CLASS, VERSION, IS_SHOW, IS_DELETE, STORE_ID, BRAND_NAME, LOGO, IS_RECOMMEND, DESCRIPTION, SORT};

    /**
     * 转换为写数据表数据
     *
     * @param bean 品牌对象
     */
    public static ContentValues toContentValues(BrandBean2 bean) {
        // _ID is not put, so SQLite assigns it by autoincrement on insert; the bean's id goes to
        // MALLBRAND_ID, which has no unique constraint, so inserting the same brand twice yields
        // two rows.
        ContentValues values = new ContentValues();
        values.put(MALLBRAND_ID, bean.id);
        values.put(BRAND_NAME, bean.brandName);
        values.put(BRAND_CLASS, bean.oneClass);
        values.put(LOGO, bean.logo);
        values.put(VERSION, bean.version);
        values.put(DESCRIPTION, bean.description);
        values.put(IS_RECOMMEND, bean.isRecommend);
        values.put(SORT, bean.sort);
        values.put(IS_SHOW, bean.isShow);
        values.put(STORE_ID, bean.storeId);
        // All eleven non-_ID columns are written, so an update with this map replaces every one of
        // them.
        values.put(IS_DELETE, bean.isDelete);

        return values;
    }

    /**
     * 数据检索转为品牌对象
     *
     * @param cursor 数据检索对象
     */
    public static BrandBean2 fromCursor(Cursor cursor) {
        BrandBean2 bean = new BrandBean2();
        // Position 0 (_ID) is skipped, so the local row id is not kept on the bean. Each index
        // equals the column's place in COLUMNS; for example, 2 is BRAND_CLASS, read into oneClass,
        // and 7 is BRAND_NAME.
        bean.id = cursor.getInt(1);
        bean.oneClass = cursor.getInt(2);
        bean.version = cursor.getInt(3);
        bean.isShow = cursor.getInt(4);
        bean.isDelete = cursor.getInt(5);
        bean.storeId = cursor.getInt(6);
        bean.brandName = cursor.getString(7);
        bean.logo = cursor.getString(8);
        bean.isRecommend = cursor.getInt(9);
        bean.description = cursor.getString(10);
        bean.sort = cursor.getInt(11);

        return bean;
    }
}
