/*
 * Describes the local shopping cart table and converts its rows to and from ShopBean. Each cart
 * line is identified by goods_unique, which the table declares unique. The columns array and the
 * create statement share one order of 26 columns, and fromCursor reads by those indexes.
 * toContentValues writes by name and leaves _ID to autoincrement.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.ShopBean;

/**
 * 购物车表属性
 */
public final class ShopCartContract implements BaseColumns {

    public static final String tableName = "shopcart";

    public static final String shopTableLabel = "ShopTable";

    /**
     * Key of a cart line. toContentValues fills it from the bean's specs field, and the unique
     * constraint allows only one row per value.
     */
    public static final String goodsUnique = "goods_unique";
    public static final String goodsName = "goods_name";
    public static final String specName = "spec_name";
    public static final String price = "price";
    public static final String num = "num";
    public static final String pv = "pv";
    public static final String picture = "picture";
    public static final String channelId = "channel_id";
    public static final String storeId = "store_id";
    public static final String selected = "selected";
    public static final String state = "state";
    public static final String storage = "storage";
    public static final String limitBuy = "limit_buy";
    public static final String gcId = "gc_id";
    public static final String specOpen = "spec_open";
    public static final String isAbroad = "is_abroad";//来自跨境购
    public static final String isHot = "is_hot";
    public static final String barcode = "barcode";//条码
    public static final String goodsUnit = "goods_unit";//单位
    public static final String printIds = "print_ids";//打印机id
    public static final String goodsUnitsName = "goods_units_name";//商品规格别名名称
    public static final String goodsUnitsId = "goods_units_id";//商品规格别名id
    public static final String unitsId = "units_id";//单位id
    public static final String translated = "translated";
    public static final String weightUnit = "weight_unit";//数量单位
    /**
     * 26 entries, from _ID at index 0 to weight_unit at 25. fromCursor reads by these positions,
     * so this order must match the create statement.
     */
    public static final String[] columns = {_ID, goodsUnique, goodsName, specName, price, num, pv, picture,
            channelId, storeId, selected, state, storage, limitBuy, gcId, specOpen, isAbroad, isHot, barcode, goodsUnit, printIds,
            goodsUnitsName, goodsUnitsId, unitsId, translated, weightUnit};

    /**
     * goods_unique is text unique, so inserting an existing value breaks the constraint. Whether
     * that fails, replaces the row or is ignored depends on the conflict mode the caller uses. num
     * is a float so weighed quantities keep their fraction; selection, state and the other flags
     * are integers.
     */
    public static final String createTableSql = "create table if not exists " + tableName + " ("
            + _ID + " integer not null primary key autoincrement, "
            + goodsUnique + " text unique, " + goodsName + " text, " + specName + " text, " + price + " double, "
            + num + " float, " + pv + " double, " + picture + " text, " + channelId + " integer, "
            + storeId + " integer, " + selected + " integer, " + state + " integer, " + storage + " integer, "
            + limitBuy + " integer, " + gcId + " text, " + specOpen + " integer, " + isAbroad + " integer, "
            + isHot + " integer, " + barcode + " text, " + goodsUnit + " text, "
            + printIds + " text, " + goodsUnitsName + " text, " + goodsUnitsId + " text, " + unitsId + " text, "
            + translated + " text, " + weightUnit + " integer" + " )";

    /**
     * Writes by column name and omits _ID. specs goes into goods_unique, shopName into goods_name
     * and goodsPv into pv, and fromCursor reads these back from indexes 1, 2 and 6.
     */
    public static ContentValues toContentValues(ShopBean bean) {
        ContentValues values = new ContentValues();
        values.put(goodsUnique, bean.specs);
        values.put(goodsName, bean.shopName);
        values.put(specName, bean.specName);
        values.put(price, bean.price);
        values.put(num, bean.num);
        values.put(pv, bean.goodsPv);
        values.put(picture, bean.picture);
        values.put(channelId, bean.channelId);
        values.put(storeId, bean.storeId);
        values.put(selected, bean.selected);
        values.put(state, bean.state);
        values.put(storage, bean.storage);
        values.put(limitBuy, bean.limitBuy);
        values.put(gcId, bean.gcId);
        values.put(specOpen, bean.specOpen);
        values.put(isAbroad, bean.isAbroad);
        values.put(isHot, bean.isHot);
        values.put(barcode, bean.barcode);
        values.put(goodsUnit, bean.goodsUnit);
        values.put(printIds, bean.printIds);
        values.put(goodsUnitsName, bean.goodsUnitsName);
        values.put(goodsUnitsId, bean.goodsUnitsId);
        values.put(unitsId, bean.unitsId);
        values.put(translated, bean.translated);
        values.put(weightUnit, bean.weightUnit);
        return values;
    }

    /**
     * Reads the current row by index from 1 to 25, skipping _ID. The cursor must be positioned on
     * a row and follow the columns order.
     */
    public static ShopBean fromCursor(Cursor cursor) {
        ShopBean bean = new ShopBean();
        bean.specs = cursor.getString(1);
        bean.shopName = cursor.getString(2);
        bean.specName = cursor.getString(3);
        bean.price = cursor.getDouble(4);
        bean.num = cursor.getFloat(5);
        bean.goodsPv = cursor.getDouble(6);
        bean.picture = cursor.getString(7);
        bean.channelId = cursor.getInt(8);
        bean.storeId = cursor.getInt(9);
        bean.selected = cursor.getInt(10);
        bean.state = cursor.getInt(11);
        bean.storage = cursor.getInt(12);
        bean.limitBuy = cursor.getInt(13);
        bean.gcId = cursor.getString(14);
        bean.specOpen = cursor.getInt(15);
        bean.isAbroad = cursor.getInt(16);
        bean.isHot = cursor.getInt(17);
        bean.barcode = cursor.getString(18);
        bean.goodsUnit = cursor.getString(19);
        bean.printIds = cursor.getString(20);
        bean.goodsUnitsName = cursor.getString(21);
        bean.goodsUnitsId = cursor.getString(22);
        bean.unitsId = cursor.getString(23);
        bean.translated = cursor.getString(24);
        // weight_unit is the last column at index 25, stored as an integer.
        bean.weightUnit = cursor.getInt(25);
        return bean;
    }
}
