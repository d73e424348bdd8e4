/*
 * Converts mall category records between MallClassBean and the mallclass SQLite table.
 * CREATE_TABLE defines the schema, and COLUMNS lists the same fourteen columns in the same order
 * for queries. toContentValues builds a row from a bean, writing every column except _ID, VERSION
 * and IS_DELETE. fromCursor reads values by position, so it depends on a cursor queried with
 * COLUMNS.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.MallClassBean;

/**
 * <b>Mall 商城模块分类</b>
 */
public class MallClassTable implements BaseColumns {
    public static final String TAG = "MallClassTable";
    public static final String TABLE_NAME = "mallclass";
    public final static String MALLCLASS_ID = "mallclass_id";
    public final static String CLASS_NAME = "class_name";
    /**
     * Holds the parent category id from bean.parentId. The schema declares no foreign key, so
     * nothing checks that it matches another row's MALLCLASS_ID.
     */
    public final static String PID = "pid";
    public final static String LOGO = "logo";
    public final static String BANNER = "banner";
    public final static String DESCRIPTION = "description";
    public final static String KEYWORD = "keyword";
    public final static String SORT = "sort";
    public final static String VERSION = "version";
    public final static String IS_SHOW = "is_show";
    public final static String IS_DELETE = "is_delete";
    public final static String STORE_ID = "store_id";
    public final static String URL = "url";
    /**
     * 创建数据库表
     */
    public static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME + " (" +
            _ID + " integer not null primary key autoincrement, " +
            MALLCLASS_ID + " integer, " +
            PID + " integer, " +
            VERSION + " integer, " +
            IS_SHOW + " integer, " +
            IS_DELETE + " integer, " +
            STORE_ID + " integer, " +
            CLASS_NAME + " text, " +
            LOGO + " text, " +
            BANNER + " text, " +
            DESCRIPTION + " text, " +
            KEYWORD + " text, " +
            SORT + " integer, " +
            URL + " text" +
            ")";
    /**
     * 数据表查询字段
     */
    public final static String[] COLUMNS = {_ID, MALLCLASS_ID, PID, VERSION, IS_SHOW, IS_DELETE, STORE_ID, CLASS_NAME, LOGO, BANNER, DESCRIPTION, KEYWORD, SORT, URL};

    /**
     * 转换为写数据表数据
     *
     * @param bean 分类对象
     */
    public static ContentValues toContentValues(MallClassBean bean) {
        // _ID is left to autoincrement, and VERSION and IS_DELETE are not put. An insert therefore
        // stores null in those two columns, and an update leaves their stored values unchanged.
        ContentValues values = new ContentValues();
        values.put(MALLCLASS_ID, bean.id);
        values.put(CLASS_NAME, bean.name);
        values.put(PID, bean.parentId);
        values.put(LOGO, bean.logo);
        values.put(BANNER, bean.banner);
        values.put(DESCRIPTION, bean.description);
        values.put(KEYWORD, bean.keyword);
        values.put(SORT, bean.sort);
        values.put(IS_SHOW, bean.isShow);
        values.put(STORE_ID, bean.storeId);
        values.put(URL, bean.url);

        return values;
    }

    /**
     * 数据检索转为分类对象
     *
     * @param cursor 数据检索对象
     */
    public static MallClassBean fromCursor(Cursor cursor) {
        MallClassBean bean = new MallClassBean();
        // Reads start at index 1 and skip _ID, so the bean gets no local row id; indexes are
        // positions in COLUMNS, for example 7 is CLASS_NAME into name and 12 is SORT into sort.
        bean.id = cursor.getInt(1);
        bean.parentId = cursor.getInt(2);
        bean.iconUrl = cursor.getString(3);
        bean.isShow = cursor.getInt(4);
        bean.rank = cursor.getInt(5);
        bean.storeId = cursor.getInt(6);
        bean.name = cursor.getString(7);
        bean.logo = cursor.getString(8);
        bean.banner = cursor.getString(9);
        bean.description = cursor.getString(10);
        bean.keyword = cursor.getString(11);
        bean.sort = cursor.getInt(12);
        // Index 13, URL, is the last of the fourteen COLUMNS entries; a projection with fewer
        // columns would fail here first.
        bean.url = cursor.getString(13);

        return bean;
    }
}
