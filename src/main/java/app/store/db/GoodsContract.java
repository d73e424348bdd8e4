/*
 * Defines the SQLite goods table and converts between its rows and GoodsBean2 objects.
 * CREATE_TABLE_SQL builds the base table, addFilterColumns then appends seven filter columns, and
 * COLUMNS lists all 85 columns in that same physical order so that fromCursor can read them by
 * position. toContentValues turns a bean into values for a full-row write, while
 * toSpecContentValues, toSalesContentValues and toLoveContentValues each carry the goods id plus
 * one small group of fields. fromCursor reads every column by index, while fromCursorWithSpec and
 * fromCursorBrief look columns up by name. When the spec_attr JSON holds a single spec, the first
 * two also fill spec fields from it, and fromCursor also chooses the sale price from it.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import org.json.JSONObject;

import app.bean.GoodsBean2;
import app.util.StringUtils2;

public final class GoodsContract implements BaseColumns {

    public static final String TABLE_LABEL = "GoodsTable";
    /**
     * TABLE_NAME is the name CREATE_TABLE_SQL creates, while addFilterColumns takes its table name
     * as a parameter, so it can be pointed at any table that has these columns.
     */
    public static final String TABLE_NAME = "xxgoods";

    /**
     * GOODS_ID is declared unique in CREATE_TABLE_SQL, so a second plain insert with the same
     * goods id fails instead of adding a duplicate row; every ContentValues builder below puts
     * this column.
     */
    public static final String GOODS_ID = "goods_id";
    public static final String STORE_ID = "store_id";
    public static final String GC_ID = "gc_id";
    public static final String ONSHELF_TIME = "onshelf_time";
    /**
     * SORT and TOP are double columns and are read back with getDouble, so fractional ordering
     * values survive a round trip.
     */
    public static final String SORT = "sort";
    public static final String TOP = "top";
    public static final String GOODSDROP = "goodsdrop";
    public static final String GOODS_STATE = "goods_state";

    public static final String GOODS_PRICE = "goods_price";
    public static final String GOODS_NAME = "goods_name";
    public static final String GOODS_DESC = "goods_desc";
    public static final String GOODS_QRCODE = "goods_qrcode";
    public static final String GOODS_BARCODE = "goods_barcode";
    public static final String GOODS_ATTENTION = "goods_attention";
    public static final String GOODS_SERVE = "goods_serve";
    public static final String GOODS_LINK = "goods_link";
    public static final String GOODS_AUDIO = "goods_audio";
    public static final String GOODS_FIGURE = "goods_figure";

    public static final String IS_HOT = "is_hot";
    public static final String BROWSE_VOL = "browse_vol";
    public static final String SALES_VOL = "sales_vol";
    public static final String GOODS_STORAGE = "goods_storage";
    public static final String GOODS_ADDTIME = "goods_addtime";
    public static final String GOODS_EDITTIME = "goods_edittime";
    /**
     * GOU_NUM is a float column that fromCursor reads with getFloat; none of the ContentValues
     * builders in this class writes it.
     */
    public static final String GOU_NUM = "gou_num";
    public static final String ISLOVE = "islove";
    public static final String GOODS_SPEC = "goods_spec";

    public static final String SPECID = "specid";
    public static final String GOODS_PV = "goods_pv";
    public static final String WX_SHARE_TEXT = "wx_share_text";
    public static final String WX_SHARE_FIGURE = "wx_share_figure";
    public static final String SALES_BASE = "sales_base";
    public static final String IS_ABROAD = "is_abroad";
    public static final String SPEC_OPEN = "spec_open";

    public static final String IS_PROMOTE = "is_promote";
    public static final String IS_QIANGGOU = "is_qianggou";
    /**
     * QIANGGOU_START_TIME and QIANGGOU_END_TIME hold times in seconds: fromCursor compares them
     * with System.currentTimeMillis() / 1000 and treats the window as including its start and
     * excluding its end.
     */
    public static final String QIANGGOU_START_TIME = "qianggou_start_time";

    public static final String QIANGGOU_END_TIME = "qianggou_end_time";
    public static final String SPEC_GROUP = "spec_group";
    public static final String PRICE_RANGE = "price_range";

    /**
     * fromCursor falls back on GOODS_FIGURE only when this column is "" or "[]"; otherwise
     * figureJson is left empty.
     */
    public static final String GOODS_IMAGE = "goods_image";
    public static final String GOODS_CONTENT = "goods_content";
    public static final String MALL_GOODS_CLASS = "mall_goods_class";
    public static final String BRAND_ID = "brand_id";
    public static final String BRAND_NAME = "brand_name";
    public static final String PRICE_HIDE_DESC = "price_hide_desc";
    public static final String ALLOW_COUPON = "allow_coupon";
    public static final String THIRDPART_MONEY_LIMIT = "thirdpart_money_limit";
    public static final String MALL_GOODS_CLASS_1 = "mall_goods_class_1";
    public static final String MALL_GOODS_CLASS_2 = "mall_goods_class_2";
    public static final String MALL_GOODS_CLASS_3 = "mall_goods_class_3";
    public static final String LIMIT_BUY = "limit_buy";
    public static final String O_PRICE_RANGE = "o_price_range";
    public static final String PV_RANGE = "pv_range";
    public static final String IS_SPECIAL = "is_special";
    public static final String GOODS_NUMBER = "goods_number";

    public static final String IS_BOOKING = "is_booking";
    public static final String BOOKING_DELIVERY_TIME = "booking_delivery_time";
    public static final String PINGYIN = "pingyin";
    public static final String PINGYIN_HEAD = "pingyin_head";
    public static final String GOODS_UNIT = "goods_unit";
    public static final String PRINT_IDS = "print_ids";

    public static final String BASE_UNIT_NAME = "base_unit_name";
    /**
     * IS_MORE_UNIT is a text column that the readers test with equalsIgnoreCase("1"); the
     * single-spec derivation in fromCursor and fromCursorWithSpec runs only when it is not "1".
     */
    public static final String IS_MORE_UNIT = "is_more_unit";
    public static final String BUY_LIMIT_MIN = "buy_limit_min";
    public static final String BUY_LIMIT_MAX = "buy_limit_max";
    public static final String AUXILIARY_UNITS = "auxiliary_units";
    public static final String DEFAULT_UNIT_ID = "default_unit_id";
    public static final String BUY_LIMIT_TYPE = "buy_limit_type";
    /**
     * 规格属性
     */
    public static final String SPEC_ATTR = "spec_attr";
    public static final String ONLINE_SALE_CTRL = "online_sale_ctrl";
    public static final String PICKUP_SALE_CTRL = "pickup_sale_ctrl";
    public static final String BASE_UNIT_IS_SHOW = "base_unit_is_show";
    public static final String WEIGHT_UNIT = "weight_unit";
    public static final String SELECT_SPEC_NAME = "select_spec_name";

    /**
     * 商品PLU码
     */
    public static final String GOODS_PLU_CODE = "goods_plu_code";

    /**
     * 是否已足额推送到天库
     */
    public static final String SALES_DONE_TO_TMC = "sales_done_to_tmc";

    /**
     * The class screen's goods filter (MainTypeFragment.filterGoods): added after the create
     * statement's columns by addFilterColumns.
     */
    public static final String DISCOUNT = "discount";
    public static final String PROMOTION = "promotion";
    public static final String RECOMMEND = "recommend";
    public static final String ACTIVITY_COUNT = "activity_count";
    /**
     * ACTIVITY_TYPE maps to beanGoods.activity.type, a field of a nested object, so the bean's
     * activity must be non-null for toContentValues and fromCursor.
     */
    public static final String ACTIVITY_TYPE = "activity_type";
    public static final String SELF_SUPPORT = "self_support";
    public static final String VIP_ONLY = "vip_only";

    /**
     * The positions in this array are the indices that fromCursor reads. The order matches the
     * create statement followed by the columns addFilterColumns adds, so a new column must go at
     * the end. Inserting one in the middle shifts every later index in fromCursor.
     */
    public static final String[] COLUMNS = new String[]{_ID,/* 0 */
            GOODS_ID,/* 1 */
            STORE_ID,/* 2 */
            GC_ID,/* 3 */
            ONSHELF_TIME,/* 4 */
            SORT,/* 5 */
            TOP,/* 6 */
            GOODS_STATE,/* 7 */
            GOODS_PRICE,/* 8 */
            GOODS_NAME,/* 9 */
            GOODS_DESC,/* 10 */
            GOODS_QRCODE,/* 11 */
            GOODS_BARCODE,/* 12 */
            GOODS_ATTENTION,/* 13 */
            GOODS_SERVE,/* 14 */
            GOODS_LINK,/* 15 */
            GOODS_AUDIO,/* 16 */
            GOODS_FIGURE,/* 17 */

            IS_HOT,/* 18 */
            BROWSE_VOL,/* 19 */
            SALES_VOL,/* 20 */

            GOODSDROP,/* 21 */
            GOODS_STORAGE,/* 22 */
            GOODS_ADDTIME,/* 23 */
            GOODS_EDITTIME,/* 24 */
            GOU_NUM,/* 25 */

            ISLOVE,/* 26 */

            GOODS_SPEC,/* 27 */
            SPECID,/* 28 */
            GOODS_PV,/* 29 */
            WX_SHARE_TEXT,/* 30 */
            WX_SHARE_FIGURE,/* 31 */
            SALES_BASE,/* 32 */
            IS_ABROAD,/* 33 */
            SPEC_OPEN,/* 34 */
            IS_PROMOTE,/* 35 */
            IS_QIANGGOU,/* 36 */
            QIANGGOU_START_TIME,/* 37 */
            QIANGGOU_END_TIME,/* 38 */
            SPEC_GROUP,/* 39 */
            PRICE_RANGE,/* 40 */
            GOODS_IMAGE,/* 41 */
            GOODS_CONTENT,/* 42 */
            MALL_GOODS_CLASS,/* 43 */
            BRAND_ID,/* 44 */
            BRAND_NAME,/* 45 */
            PRICE_HIDE_DESC,/* 46 */
            ALLOW_COUPON,/* 47 */
            THIRDPART_MONEY_LIMIT,/* 48 */
            MALL_GOODS_CLASS_1,/* 49 */
            MALL_GOODS_CLASS_2,/* 50 */
            MALL_GOODS_CLASS_3,/* 51 */
            LIMIT_BUY,/* 52 */
            O_PRICE_RANGE,/* 53 */
            PV_RANGE,/* 54 */
            IS_SPECIAL,/* 55 */
            GOODS_NUMBER,/* 56 */
            IS_BOOKING,/* 57 */
            BOOKING_DELIVERY_TIME,/* 58 */
            PINGYIN,/* 59 */
            PINGYIN_HEAD,/* 60 */
            GOODS_UNIT,/* 61 */
            PRINT_IDS, /*62 */
            BASE_UNIT_NAME,/* 63 */
            IS_MORE_UNIT,/* 64 */
            BUY_LIMIT_MIN,/* 65 */
            BUY_LIMIT_MAX,/* 66 */
            AUXILIARY_UNITS, /*67 */
            DEFAULT_UNIT_ID,/* 68 */
            BUY_LIMIT_TYPE,/* 69 */
            SPEC_ATTR,/* 70 */
            ONLINE_SALE_CTRL,/* 71 */
            PICKUP_SALE_CTRL,/* 72 */
            BASE_UNIT_IS_SHOW,/* 73 */
            WEIGHT_UNIT,/* 74 */
            SELECT_SPEC_NAME,/* 75 */
            GOODS_PLU_CODE,/* 76 */
            SALES_DONE_TO_TMC, /* 77 */
            DISCOUNT,/* 78 */
            PROMOTION,/* 79 */
            RECOMMEND,/* 80 */
            ACTIVITY_COUNT,/* 81 */
            ACTIVITY_TYPE,/* 82 */
            SELF_SUPPORT,/* 83 */
            VIP_ONLY /* 84 */
    };

    /**
     * Adds the filter's columns (78 to 84) that a goods table lacks, in COLUMNS order after the
     * create statement's columns. Existing rows get 0.
     */
    public static void addFilterColumns(SQLiteDatabase db, String table) {
        // A zero-row query still reports the table's full column list, so getColumnIndex below can
        // tell which filter columns already exist without reading any data.
        Cursor cursor = db.rawQuery("select * from " + table + " limit 0", null);
        // Index 78 is DISCOUNT, the first filter column in COLUMNS; with 85 entries the loop
        // checks seven names, and a filter column appended to the end of COLUMNS is picked up here
        // as well.
        for (int i = 78; i < COLUMNS.length; i++) {
            // Only missing columns are added, so a second call on an upgraded table changes
            // nothing; SQLite appends each added column at the end, which keeps the physical order
            // equal to COLUMNS for fromCursor.
            if (cursor.getColumnIndex(COLUMNS[i]) < 0) {
                db.execSQL("alter table " + table + " add " + COLUMNS[i] + " integer not null default 0");
            }
        }
        // The cursor is closed only after the loop; the column list it reported dates from before
        // the alters, which is enough because each name is checked once.
        cursor.close();
    }

    /**
     * Builds columns 0 to 77 of COLUMNS in the same order. Because of "if not exists" an existing
     * table keeps its old schema, so columns 78 to 84 arrive only through addFilterColumns, and
     * fromCursor's reads at those indices need that call to have run first.
     */
    public static final String CREATE_TABLE_SQL = "create table if not exists " + TABLE_NAME + " ("
            + _ID + " integer not null primary key autoincrement"//0
            + ", " + GOODS_ID + " integer unique"
            + ", " + STORE_ID + " integer"
            + ", " + GC_ID + " text"
            + ", " + ONSHELF_TIME + " integer"
            + ", " + SORT + " double"
            + ", " + TOP + " double"
            + ", " + GOODS_STATE + " integer"

            + ", " + GOODS_PRICE + " double"
            + ", " + GOODS_NAME + " text"
            + ", " + GOODS_DESC + " text"
            + ", " + GOODS_QRCODE + " text"
            + ", " + GOODS_BARCODE + " text"
            + ", " + GOODS_ATTENTION + " text"
            + ", " + GOODS_SERVE + " text"
            + ", " + GOODS_LINK + " text"
            + ", " + GOODS_AUDIO + " text"
            + ", " + GOODS_FIGURE + " text"

            + ", " + IS_HOT + " integer"
            + ", " + BROWSE_VOL + " integer"
            + ", " + SALES_VOL + " integer"

            + ", " + GOODSDROP + " integer"
            + ", " + GOODS_STORAGE + " integer"
            + ", " + GOODS_ADDTIME + " integer"
            + ", " + GOODS_EDITTIME + " integer"
            + ", " + GOU_NUM + " float"/*购物车中已存在个数*/
            + ", " + ISLOVE + " integer"
            + ", " + GOODS_SPEC + " text"/*记录规格ID串*/
            + ", " + SPECID + " integer"/*记录具体规格*/

            + ", " + GOODS_PV + " double"//29
            + ", " + WX_SHARE_TEXT + " text"
            + ", " + WX_SHARE_FIGURE + " text"
            + ", " + SALES_BASE + " integer"
            + ", " + IS_ABROAD + " integer"
            + ", " + SPEC_OPEN + " integer"

            + ", " + IS_PROMOTE + " integer"//35
            + ", " + IS_QIANGGOU + " integer"
            + ", " + QIANGGOU_START_TIME + " integer"

            + ", " + QIANGGOU_END_TIME + " integer"//38
            + ", " + SPEC_GROUP + " text"
            + ", " + PRICE_RANGE + " text"

            + ", " + GOODS_IMAGE + " text"//41
            + ", " + GOODS_CONTENT + " text"
            + ", " + MALL_GOODS_CLASS + " integer"
            + ", " + BRAND_ID + " text"
            + ", " + BRAND_NAME + " text"
            + ", " + PRICE_HIDE_DESC + " text"
            + ", " + ALLOW_COUPON + " integer"
            + ", " + THIRDPART_MONEY_LIMIT + " integer"
            + ", " + MALL_GOODS_CLASS_1 + " integer"
            + ", " + MALL_GOODS_CLASS_2 + " integer"
            + ", " + MALL_GOODS_CLASS_3 + " integer"
            + ", " + LIMIT_BUY + " integer"

            + ", " + O_PRICE_RANGE + " text"
            + ", " + PV_RANGE + " text"
            + ", " + IS_SPECIAL + " integer"
            + ", " + GOODS_NUMBER + " text"

            + ", " + IS_BOOKING + " integer"
            + ", " + BOOKING_DELIVERY_TIME + " integer"
            + ", " + PINGYIN + " text"/*商品名称拼音*/
            + ", " + PINGYIN_HEAD + " text"/*商品名称拼音首字母*/

            + ", " + GOODS_UNIT + " text"/*多规格商品规格单位*/
            + ", " + PRINT_IDS + " text"/*打印设备序号串*/

            + ", " + BASE_UNIT_NAME + " text"
            + ", " + IS_MORE_UNIT + " text"
            + ", " + BUY_LIMIT_MIN + " integer"
            + ", " + BUY_LIMIT_MAX + " integer"
            + ", " + AUXILIARY_UNITS + " text"/*副计量单位列表，JSON格式数据*/
            + ", " + DEFAULT_UNIT_ID + " text"/*采购默认计量单位，JSON格式数据*/
            + ", " + BUY_LIMIT_TYPE + " text"
            + ", " + SPEC_ATTR + " text"/*多规格JSON解析数据*/
            + ", " + ONLINE_SALE_CTRL + " integer"
            + ", " + PICKUP_SALE_CTRL + " integer"
            + ", " + BASE_UNIT_IS_SHOW + " integer"
            + ", " + WEIGHT_UNIT + " integer"
            + ", " + SELECT_SPEC_NAME + " text" /*所选样商品规格名称*/
            + ", " + GOODS_PLU_CODE + " text"
            + ", " + SALES_DONE_TO_TMC + " integer"/*是否已足额推送到天库*/
            + " )";

    /**
     * Copies every bean field that has a column except IS_HOT, BROWSE_VOL, SALES_VOL, ISLOVE,
     * SPECID and GOU_NUM, and never _ID, so an update built from these values leaves those columns
     * as they are. GOODS_ID is included, so inserting a bean whose id already has a row hits the
     * unique constraint.
     */
    public static ContentValues toContentValues(GoodsBean2 beanGoods) {
        ContentValues values = new ContentValues();
        values.put(GOODS_ID, beanGoods.goodsId);
        values.put(STORE_ID, beanGoods.storeId);
        values.put(GC_ID, beanGoods.categoryId);
        values.put(ONSHELF_TIME, beanGoods.onShelfTime);
        values.put(SORT, beanGoods.sortOrder);
        values.put(TOP, beanGoods.top);
        values.put(GOODSDROP, beanGoods.dropState);
        values.put(GOODS_STATE, beanGoods.goodsState);
        values.put(GOODS_PRICE, beanGoods.price);
        values.put(GOODS_NAME, beanGoods.goodsName);
        values.put(GOODS_DESC, beanGoods.goodsDesc);
        values.put(GOODS_QRCODE, beanGoods.qrcode);
        values.put(GOODS_BARCODE, beanGoods.barcode);
        values.put(GOODS_ATTENTION, beanGoods.attention);
        values.put(GOODS_SERVE, beanGoods.serve);
        values.put(GOODS_LINK, beanGoods.link);
        values.put(GOODS_AUDIO, beanGoods.audioUrl);
        values.put(GOODS_FIGURE, beanGoods.figureJson);
        values.put(GOODS_STORAGE, beanGoods.storage);
        values.put(GOODS_ADDTIME, beanGoods.addTime);
        values.put(GOODS_EDITTIME, beanGoods.editTime);
        values.put(GOODS_SPEC, beanGoods.goodsSpec);
        values.put(GOODS_PV, beanGoods.goodsPv);
        values.put(WX_SHARE_TEXT, beanGoods.wxShareText);
        values.put(WX_SHARE_FIGURE, beanGoods.shareFigureJson);
        values.put(SALES_BASE, beanGoods.salesBase);
        values.put(IS_ABROAD, beanGoods.isAbroad);
        values.put(SPEC_OPEN, beanGoods.specOpen);
        values.put(IS_PROMOTE, beanGoods.isPromote);
        values.put(IS_QIANGGOU, beanGoods.isQianggou);
        values.put(QIANGGOU_START_TIME, beanGoods.qianggouStartTime);
        values.put(QIANGGOU_END_TIME, beanGoods.qianggouEndTime);
        values.put(SPEC_GROUP, beanGoods.specGroup);
        values.put(PRICE_RANGE, beanGoods.priceRange);
        values.put(GOODS_IMAGE, beanGoods.goodsImage);
        values.put(GOODS_CONTENT, beanGoods.goodsContent);
        values.put(MALL_GOODS_CLASS, beanGoods.mallGoodsClass);
        values.put(BRAND_ID, beanGoods.brandId);
        values.put(BRAND_NAME, beanGoods.brandName);
        values.put(PRICE_HIDE_DESC, beanGoods.priceHideDesc);
        values.put(ALLOW_COUPON, beanGoods.allowCoupon);
        values.put(THIRDPART_MONEY_LIMIT, beanGoods.thirdpartMoneyLimit);
        values.put(MALL_GOODS_CLASS_1, beanGoods.mallClass1);
        values.put(MALL_GOODS_CLASS_2, beanGoods.mallClass2);
        values.put(MALL_GOODS_CLASS_3, beanGoods.mallClass3);
        values.put(LIMIT_BUY, beanGoods.limitBuy);
        values.put(O_PRICE_RANGE, beanGoods.oPriceRange);
        values.put(PV_RANGE, beanGoods.pvRange);
        values.put(IS_SPECIAL, beanGoods.isSpecial);
        values.put(GOODS_NUMBER, beanGoods.goodsNumber);
        values.put(IS_BOOKING, beanGoods.isBooking);
        values.put(BOOKING_DELIVERY_TIME, beanGoods.bookingDeliveryTime);
        values.put(GOODS_UNIT, beanGoods.goodsUnit);
        values.put(PRINT_IDS, beanGoods.printIds);
        values.put(BASE_UNIT_NAME, beanGoods.baseUnitName);
        values.put(IS_MORE_UNIT, beanGoods.isMoreUnit);
        values.put(BUY_LIMIT_MIN, beanGoods.buyLimitMin);
        values.put(BUY_LIMIT_MAX, beanGoods.buyLimitMax);
        values.put(AUXILIARY_UNITS, beanGoods.auxiliaryUnits);
        values.put(DEFAULT_UNIT_ID, beanGoods.defaultUnitId);
        // PINGYIN and PINGYIN_HEAD are filled from nameString and nameFirst, and the readers map
        // them back to the same two fields.
        values.put(PINGYIN, beanGoods.nameString);
        values.put(PINGYIN_HEAD, beanGoods.nameFirst);
        values.put(BUY_LIMIT_TYPE, beanGoods.buyLimitType);
        values.put(SPEC_ATTR, beanGoods.specAttr);
        values.put(ONLINE_SALE_CTRL, beanGoods.onlineSaleCtrl);
        values.put(PICKUP_SALE_CTRL, beanGoods.pickupSaleCtrl);
        values.put(BASE_UNIT_IS_SHOW, beanGoods.baseUnitIsShow);
        values.put(WEIGHT_UNIT, beanGoods.weightUnit);
        values.put(SELECT_SPEC_NAME, beanGoods.specName);/*多规格商品所选规格名称*/
        values.put(GOODS_PLU_CODE, beanGoods.pluCode);/*商品PLU码*/
        values.put(SALES_DONE_TO_TMC, beanGoods.salesDoneToTmc);/*是否已足额推送到天库*/
        // The filter columns come last here too; a write with these values needs the table to
        // contain them, which holds only after addFilterColumns has run on it.
        values.put(DISCOUNT, beanGoods.discount);
        values.put(PROMOTION, beanGoods.promotion);
        values.put(RECOMMEND, beanGoods.recommend);
        values.put(ACTIVITY_COUNT, beanGoods.activityCount);
        // This reads through beanGoods.activity, so that nested object must be set before calling.
        values.put(ACTIVITY_TYPE, beanGoods.activity.type);
        values.put(SELF_SUPPORT, beanGoods.selfSupport);
        values.put(VIP_ONLY, beanGoods.vipOnly);
        return values;
    }

    /**
     * Reads 13 columns by name, so the query's projection may be in any order but must include
     * each of them, since getColumnIndex gives -1 for a missing one. It derives nothing from
     * SPEC_ATTR, so specGroup and pluCode are exactly what is stored.
     */
    public static GoodsBean2 fromCursorBrief(Cursor cursor) {
        GoodsBean2 beanGoods = new GoodsBean2();

        beanGoods.goodsId = cursor.getInt(cursor.getColumnIndex(GOODS_ID));
        beanGoods.price = cursor.getDouble(cursor.getColumnIndex(GOODS_PRICE));
        beanGoods.goodsName = cursor.getString(cursor.getColumnIndex(GOODS_NAME));
        beanGoods.barcode = cursor.getString(cursor.getColumnIndex(GOODS_BARCODE));

        beanGoods.specOpen = cursor.getInt(cursor.getColumnIndex(SPEC_OPEN));
        beanGoods.specGroup = cursor.getString(cursor.getColumnIndex(SPEC_GROUP));
        beanGoods.priceRange = cursor.getString(cursor.getColumnIndex(PRICE_RANGE));
        beanGoods.goodsNumber = cursor.getString(cursor.getColumnIndex(GOODS_NUMBER));
        beanGoods.nameFirst = cursor.getString(cursor.getColumnIndex(PINGYIN_HEAD));

        beanGoods.goodsUnit = cursor.getString(cursor.getColumnIndex(GOODS_UNIT));
        beanGoods.isMoreUnit = cursor.getString(cursor.getColumnIndex(IS_MORE_UNIT));
        beanGoods.weightUnit = cursor.getInt(cursor.getColumnIndex(WEIGHT_UNIT));
        //商品PLU码
        beanGoods.pluCode = cursor.getString(cursor.getColumnIndex(GOODS_PLU_CODE));
        return beanGoods;
    }

    /**
     * Reads a wider set of columns by name, so the projection must contain each of them. When the
     * stored SPEC_GROUP is empty or null it then fills spec fields from SPEC_ATTR. The price stays
     * the stored GOODS_PRICE; only fromCursor recomputes it.
     */
    public static GoodsBean2 fromCursorWithSpec(Cursor cursor) {
        GoodsBean2 beanGoods = new GoodsBean2();

        beanGoods.goodsId = cursor.getInt(cursor.getColumnIndex(GOODS_ID));
        beanGoods.categoryId = cursor.getString(cursor.getColumnIndex(GC_ID));
        beanGoods.price = cursor.getDouble(cursor.getColumnIndex(GOODS_PRICE));
        beanGoods.goodsName = cursor.getString(cursor.getColumnIndex(GOODS_NAME));
        beanGoods.storeId = cursor.getInt(cursor.getColumnIndex(STORE_ID));
        beanGoods.sortOrder = cursor.getDouble(cursor.getColumnIndex(SORT));
        beanGoods.top = cursor.getDouble(cursor.getColumnIndex(TOP));
        beanGoods.goodsState = cursor.getInt(cursor.getColumnIndex(GOODS_STATE));

        beanGoods.barcode = cursor.getString(cursor.getColumnIndex(GOODS_BARCODE));

        beanGoods.goodsSpec = cursor.getString(cursor.getColumnIndex(GOODS_SPEC));
        beanGoods.setGoodsPv(cursor.getDouble(cursor.getColumnIndex(GOODS_PV)));
        beanGoods.specOpen = cursor.getInt(cursor.getColumnIndex(SPEC_OPEN));
        beanGoods.isPromote = cursor.getInt(cursor.getColumnIndex(IS_PROMOTE));
        beanGoods.isQianggou = cursor.getInt(cursor.getColumnIndex(IS_QIANGGOU));
        beanGoods.qianggouStartTime = cursor.getInt(cursor.getColumnIndex(QIANGGOU_START_TIME));
        beanGoods.qianggouEndTime = cursor.getInt(cursor.getColumnIndex(QIANGGOU_END_TIME));
        beanGoods.specGroup = cursor.getString(cursor.getColumnIndex(SPEC_GROUP));
        beanGoods.priceRange = cursor.getString(cursor.getColumnIndex(PRICE_RANGE));
        beanGoods.goodsImage = cursor.getString(cursor.getColumnIndex(GOODS_IMAGE));

        beanGoods.oPriceRange = cursor.getString(cursor.getColumnIndex(O_PRICE_RANGE));
        beanGoods.goodsNumber = cursor.getString(cursor.getColumnIndex(GOODS_NUMBER));

        beanGoods.nameString = cursor.getString(cursor.getColumnIndex(PINGYIN));
        beanGoods.nameFirst = cursor.getString(cursor.getColumnIndex(PINGYIN_HEAD));
        beanGoods.goodsUnit = cursor.getString(cursor.getColumnIndex(GOODS_UNIT));
        beanGoods.printIds = cursor.getString(cursor.getColumnIndex(PRINT_IDS));
        beanGoods.baseUnitName = cursor.getString(cursor.getColumnIndex(BASE_UNIT_NAME));
        beanGoods.isMoreUnit = cursor.getString(cursor.getColumnIndex(IS_MORE_UNIT));

        beanGoods.auxiliaryUnits = cursor.getString(cursor.getColumnIndex(AUXILIARY_UNITS));
        beanGoods.defaultUnitId = cursor.getString(cursor.getColumnIndex(DEFAULT_UNIT_ID));
        beanGoods.specAttr = cursor.getString(cursor.getColumnIndex(SPEC_ATTR));
        beanGoods.baseUnitIsShow = cursor.getInt(cursor.getColumnIndex(BASE_UNIT_IS_SHOW));
        beanGoods.weightUnit = cursor.getInt(cursor.getColumnIndex(WEIGHT_UNIT));
        beanGoods.specName = cursor.getString(cursor.getColumnIndex(SELECT_SPEC_NAME));
        //商品PLU码
        beanGoods.pluCode = cursor.getString(cursor.getColumnIndex(GOODS_PLU_CODE));
        //是否已足额推送到天库
        beanGoods.salesDoneToTmc = cursor.getInt(cursor.getColumnIndex(SALES_DONE_TO_TMC));

        // Only a row with an empty SPEC_GROUP gets spec data from SPEC_ATTR; a row that has a
        // stored group keeps it, together with the stored SELECT_SPEC_NAME and PLU code.
        if (StringUtils2.isEmptyOrNull(beanGoods.specGroup)) {//规格串为空时，从单一规格属性中补全
            if (beanGoods.isMoreUnit.equalsIgnoreCase("1")) {
                if (beanGoods.goodsUnit.equalsIgnoreCase("1")) {
                }
            } else {
                if (!StringUtils2.isEmptyOrNull(beanGoods.specAttr)) {
                    try {
                        JSONObject joSpec = new JSONObject(beanGoods.specAttr);
                        // SPEC_ATTR is a JSON object keyed by spec. Only when it has exactly one
                        // key does keys().next() name the single spec whose spec_id, spec_name and
                        // spec_sales_base are taken; with two or more keys nothing changes.
                        if (joSpec.length() == 1) {
                            beanGoods.specGroup = joSpec.getJSONObject(joSpec.keys().next()).getString("spec_id");
                            beanGoods.specName = joSpec.getJSONObject(joSpec.keys().next()).getString("spec_name");
                            // An empty spec_name is replaced by a fixed default label, so specName
                            // is never left empty on this path.
                            if (TextUtils.isEmpty(beanGoods.specName)) beanGoods.specName = "默认";
                            beanGoods.salesBase = joSpec.getJSONObject(joSpec.keys().next()).getInt("spec_sales_base");
                            // The stored PLU code is replaced whenever the spec entry has a
                            // goods_plu_code that is not JSON null, even when it is an empty
                            // string, which differs from fromCursor.
                            if (!joSpec.getJSONObject(joSpec.keys().next()).isNull("goods_plu_code")) {
                                beanGoods.pluCode = joSpec.getJSONObject(joSpec.keys().next()).getString("goods_plu_code");
                            }
                        }
                    } catch (Exception e) {
                        // Any JSON error, such as a missing spec_sales_base, is printed and
                        // swallowed. Fields assigned before the failing call keep their new
                        // values: with spec_sales_base missing, specGroup and specName are already
                        // overwritten.
                        e.printStackTrace();
                    }
                }
            }
        }
        return beanGoods;
    }

    /**
     * Reads by position, so the cursor's columns must follow COLUMNS order exactly, as with
     * COLUMNS as the projection or select * on a table made by CREATE_TABLE_SQL plus
     * addFilterColumns. Index 0 (_ID) and index 42 are not read, and index 17 is read only
     * conditionally.
     */
    public static GoodsBean2 fromCursor(Cursor cursor) {
        GoodsBean2 beanGoods = new GoodsBean2();

        beanGoods.goodsId = cursor.getInt(1);
        beanGoods.storeId = cursor.getInt(2);
        beanGoods.categoryId = cursor.getString(3);
        beanGoods.onShelfTime = cursor.getInt(4);
        beanGoods.sortOrder = cursor.getDouble(5);
        beanGoods.top = cursor.getDouble(6);
        beanGoods.goodsState = cursor.getInt(7);
        beanGoods.price = cursor.getDouble(8);
        beanGoods.goodsName = cursor.getString(9);
        beanGoods.goodsDesc = cursor.getString(10);
        beanGoods.qrcode = cursor.getString(11);
        beanGoods.barcode = cursor.getString(12);
        beanGoods.attention = cursor.getString(13);
        beanGoods.serve = cursor.getString(14);
        beanGoods.link = cursor.getString(15);
        beanGoods.audioUrl = cursor.getString(16);
        // figureJson starts empty and is set from index 17 only once goodsImage is known, further
        // down.
        beanGoods.figureJson = "";

        beanGoods.isHot = cursor.getInt(18);
        beanGoods.browseVol = cursor.getInt(19);
        beanGoods.salesVol = cursor.getInt(20);
        beanGoods.dropState = cursor.getInt(21);
        beanGoods.storage = cursor.getInt(22);
        beanGoods.addTime = cursor.getInt(23);
        beanGoods.editTime = cursor.getInt(24);
        beanGoods.gouNum = cursor.getFloat(25);
        beanGoods.isLove = cursor.getInt(26);
        beanGoods.goodsSpec = cursor.getString(27);
        beanGoods.specId = cursor.getInt(28);
        beanGoods.setGoodsPv(cursor.getDouble(29));
        beanGoods.wxShareText = cursor.getString(30);
        beanGoods.shareFigureJson = cursor.getString(31);

        beanGoods.salesBase = cursor.getInt(32);
        beanGoods.isAbroad = cursor.getInt(33);
        beanGoods.specOpen = cursor.getInt(34);
        beanGoods.isPromote = cursor.getInt(35);
        beanGoods.isQianggou = cursor.getInt(36);
        beanGoods.qianggouStartTime = cursor.getInt(37);
        beanGoods.qianggouEndTime = cursor.getInt(38);
        beanGoods.specGroup = cursor.getString(39);
        beanGoods.priceRange = cursor.getString(40);
        beanGoods.goodsImage = cursor.getString(41);
        // GOODS_FIGURE is a fallback: with goodsImage "" or "[]" the figure JSON is loaded, while
        // a non-empty image list leaves figureJson as "".
        if (beanGoods.goodsImage.equalsIgnoreCase("") || beanGoods.goodsImage.equalsIgnoreCase("[]")) {
            beanGoods.figureJson = cursor.getString(17);
        }
        // GOODS_CONTENT at index 42 is not read, so goodsContent is always "" in beans from this
        // method.
        beanGoods.goodsContent = "";
        beanGoods.mallGoodsClass = cursor.getInt(43);
        beanGoods.brandId = cursor.getString(44);
        beanGoods.brandName = cursor.getString(45);
        beanGoods.priceHideDesc = cursor.getString(46);
        beanGoods.allowCoupon = cursor.getInt(47);
        beanGoods.thirdpartMoneyLimit = cursor.getInt(48);
        beanGoods.mallClass1 = cursor.getInt(49);
        beanGoods.mallClass2 = cursor.getInt(50);
        beanGoods.mallClass3 = cursor.getInt(51);
        beanGoods.limitBuy = cursor.getInt(52);
        beanGoods.oPriceRange = cursor.getString(53);
        beanGoods.pvRange = cursor.getString(54);
        beanGoods.isSpecial = cursor.getInt(55);
        beanGoods.goodsNumber = cursor.getString(56);
        beanGoods.isBooking = cursor.getInt(57);
        beanGoods.bookingDeliveryTime = cursor.getInt(58);
        beanGoods.nameString = cursor.getString(59);
        beanGoods.nameFirst = cursor.getString(60);
        beanGoods.goodsUnit = cursor.getString(61);
        beanGoods.printIds = cursor.getString(62);
        beanGoods.baseUnitName = cursor.getString(63);
        beanGoods.isMoreUnit = cursor.getString(64);

        beanGoods.buyLimitMin = cursor.getInt(65);
        beanGoods.buyLimitMax = cursor.getInt(66);
        beanGoods.auxiliaryUnits = cursor.getString(67);
        beanGoods.defaultUnitId = cursor.getString(68);
        beanGoods.buyLimitType = cursor.getString(69);
        beanGoods.specAttr = cursor.getString(70);
        beanGoods.onlineSaleCtrl = cursor.getInt(71);
        beanGoods.pickupSaleCtrl = cursor.getInt(72);
        beanGoods.baseUnitIsShow = cursor.getInt(73);
        beanGoods.weightUnit = cursor.getInt(74);
        beanGoods.specName = cursor.getString(75);
        //商品PLU码
        beanGoods.pluCode = cursor.getString(76);
        //是否已足额推送到天库
        beanGoods.salesDoneToTmc = cursor.getInt(77);
        beanGoods.discount = cursor.getInt(78);
        beanGoods.promotion = cursor.getInt(79);
        beanGoods.recommend = cursor.getInt(80);
        beanGoods.activityCount = cursor.getInt(81);
        beanGoods.activity.type = cursor.getInt(82);
        beanGoods.selfSupport = cursor.getInt(83);
        beanGoods.vipOnly = cursor.getInt(84);

        // Applies only to a single-spec SPEC_ATTR on a row whose IS_MORE_UNIT is not "1". It
        // overwrites specGroup, specName and salesBase whether or not a group is stored, unlike
        // fromCursorWithSpec, which only fills an empty group.
        if (!StringUtils2.isEmptyOrNull(beanGoods.specAttr)) {//单一规格时，从规格属性中取规格与价格
            try {
                JSONObject joSpec = new JSONObject(beanGoods.specAttr);
                if (joSpec.length() == 1) {
                    if (beanGoods.isMoreUnit.equalsIgnoreCase("1")) {
                        if (beanGoods.goodsUnit.equalsIgnoreCase("1")) {
                        }
                    } else {
                        beanGoods.specGroup = joSpec.getJSONObject(joSpec.keys().next()).getString("spec_id");
                        beanGoods.specName = joSpec.getJSONObject(joSpec.keys().next()).getString("spec_name");
                        if (TextUtils.isEmpty(beanGoods.specName)) beanGoods.specName = "默认";
                        beanGoods.salesBase = joSpec.getJSONObject(joSpec.keys().next()).getInt("spec_sales_base");
                        // qianggouFlag becomes 1 only for a row with IS_QIANGGOU 1 whose window
                        // contains the current second: with start 1000 and end 2000 it is set at
                        // now 1000 and at 1999, but not at 2000.
                        int qianggouFlag = 0;
                        if (beanGoods.isQianggou == 1) {/*限时优惠的商品*/
                            long eTime = beanGoods.qianggouEndTime;/*结束时间*/
                            long sTime = beanGoods.qianggouStartTime;/*开始时间*/
                            long nowdatetime = System.currentTimeMillis() / 1000;

                            if (eTime > nowdatetime && sTime <= nowdatetime) {
                                qianggouFlag = 1;
                            }
                        }
                        // spec_price is read before the branch because it serves both as the
                        // ceiling for the promotional price and as the fallback when the price
                        // ends up 0.
                        double dStoragePrice = joSpec.getJSONObject(joSpec.keys().next()).getDouble("spec_price");
                        // Trace with spec_price 10: with IS_PROMOTE 1, a spec_promote_price of 8
                        // gives 8, 12 is capped to 10, and 0 gives 0, which the next line turns
                        // back into 10. Without a promotion or an active window the stored
                        // GOODS_PRICE is kept unless it is 0, which also becomes 10.
                        if (beanGoods.isPromote == 1 || qianggouFlag != 0) {
                            beanGoods.price = joSpec.getJSONObject(joSpec.keys().next()).getDouble("spec_promote_price");
                            if (dStoragePrice < beanGoods.price) {
                                beanGoods.price = dStoragePrice;
                            }
                        }
                        if (beanGoods.price == 0) beanGoods.price = dStoragePrice;
                        // Unlike fromCursorWithSpec, the stored PLU code is replaced only by a
                        // goods_plu_code from the spec entry that is neither JSON null nor empty.
                        if (!joSpec.getJSONObject(joSpec.keys().next()).isNull("goods_plu_code")) {//多规格时商品plu码处理
                            StringBuilder sBuilder = new StringBuilder(joSpec.getJSONObject(joSpec.keys().next()).getString("goods_plu_code"));
                            if (!TextUtils.isEmpty(sBuilder.toString())) {
                                beanGoods.pluCode = sBuilder.toString();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A malformed SPEC_ATTR or a missing key is printed and ignored, and the bean is
                // still returned with whatever was set before the failing call. For example, a
                // missing spec_price leaves specGroup, specName and salesBase updated but the
                // price unchanged.
                e.printStackTrace();
            }
        }

        return beanGoods;
    }

    /**
     * Carries only GOODS_ID and SPECID, so a write with these values changes the chosen spec
     * without touching the columns set by toContentValues.
     */
    public static ContentValues toSpecContentValues(GoodsBean2 beanGoods) {
        ContentValues values = new ContentValues();
        values.put(GOODS_ID, beanGoods.goodsId);
        values.put(SPECID, beanGoods.specId);
        return values;
    }

    /**
     * Carries GOODS_ID plus IS_HOT, BROWSE_VOL and SALES_VOL, the three columns toContentValues
     * leaves out, so that they can be written separately.
     */
    public static ContentValues toSalesContentValues(GoodsBean2 beanGoods) {
        ContentValues values = new ContentValues();
        values.put(GOODS_ID, beanGoods.goodsId);
        values.put(IS_HOT, beanGoods.isHot);
        values.put(BROWSE_VOL, beanGoods.browseVol);
        values.put(SALES_VOL, beanGoods.salesVol);
        return values;
    }

    /**
     * Carries only GOODS_ID and ISLOVE; no other builder in this class writes ISLOVE.
     */
    public static ContentValues toLoveContentValues(GoodsBean2 beanGoods) {
        ContentValues values = new ContentValues();
        values.put(GOODS_ID, beanGoods.goodsId);
        values.put(ISLOVE, beanGoods.isLove);
        return values;
    }
}
