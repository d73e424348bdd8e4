/*
 * Manages the app's local SQLite store, which holds copies of goods, orders, members,
 * cash-register records and per-category sync versions, split into one file per user. getHelper
 * picks the file name from the session's user id and a passed store id and saves it in a static
 * field, which the one-argument constructor then reads, so the name must be set before that
 * constructor runs. A new file gets every table and three indexes from onCreate. An older file
 * goes to onUpgrade, which either adds columns step by step for old versions 104 and 115 to 118,
 * or drops most tables, rebuilds them and patches the handover and take_order tables that the drop
 * leaves behind. hasColumn lets that rebuild path test for a column before adding it.
 */
package app.store.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import app.util.FileLogger;
import com.obnovia.srv.cntim.preference.UserSession;

/**
 * Because this extends SQLiteOpenHelper, nothing opens at construction. The first
 * getReadableDatabase or getWritableDatabase call makes the base class run onCreate or onUpgrade
 * inside one transaction, then onOpen.
 */
public class CntDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "XunXinCntDBOpenHelper";

    /**
     * SQLiteOpenHelper keeps this number in the file's user_version. A new file gets onCreate, and
     * a file with a lower number gets onUpgrade with that number. A file with a higher number goes
     * to onDowngrade, which is not overridden here, so the base class refuses it with an
     * exception.
     */
    private static final int DB_VERSION = 119; //数据库版本号

    public static final String EMPTY = "";

    /**
     * Matched against the old version in onUpgrade. The 115 case runs when the file is at 115 and
     * adds the columns that came after it; the same holds for 116, 117 and 118.
     */
    private static final int UPDATE_DB_TO_115 = 115;

    private static final int UPDATE_DB_TO_116 = 116;

    private static final int UPDATE_DB_TO_117 = 117;

    private static final int UPDATE_DB_TO_118 = 118;

    /**
     * Every instance and every call shares this field. getHelper writes it and the one-argument
     * constructor reads it, so a helper opens whatever name getHelper set last. The base class
     * keeps the name it received at construction, so a later getHelper call only affects helpers
     * built after it. Before any getHelper call the field is null, and a null name makes
     * SQLiteOpenHelper use an in-memory database.
     */
    private static String dbName;

    /**
     * Uses the given name and version directly and bypasses dbName and DB_VERSION. onUpgrade picks
     * its steps from oldVersion alone, so a different target version still runs the same case
     * chain.
     */
    public CntDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Returns a helper that has not opened anything yet. When the session user id is -2, it
     * returns null and leaves dbName unchanged, so callers must handle null. Otherwise both ids
     * must be positive to get a per-user file: user 42 with uid 7 gives xunxincnt_42.db, while
     * user 42 with uid 0, or user 0 with uid 7, gives the shared xunxincnt.db. uid only chooses
     * between the two forms and never appears in the name.
     */
    public static CntDatabaseHelper getHelper(int uid, Context context) {
        int userId = UserSession.getInstance().getUserId();
        if (userId == -2)
            return null;
        Log.e("SQLDEBUG--->", "userId = " + userId);
        Log.e("SQLDEBUG--->", "storeId = " + uid);
        if (userId > 0 && uid > 0) {
            dbName = "xunxincnt_" + userId + ".db";
        } else {
            dbName = "xunxincnt.db";
        }

        // This must follow the assignment above, because the constructor reads the static dbName
        // at this moment.
        return new CntDatabaseHelper(context);
    }

    /**
     * Always targets DB_VERSION. For example, opening a file stored at 118 through this helper
     * runs onUpgrade with 118 as the old version.
     */
    public CntDatabaseHelper(Context context) {
        super(context, dbName, null, DB_VERSION);
    }

    /**
     * Closes any database this helper has opened. A later getWritableDatabase call on the same
     * helper opens it again.
     */
    @Override
    public void close() {
        Log.d(TAG, "close database");
        super.close();
    }

    /**
     * The base class calls this only for a file whose stored version is 0, and onUpgrade's default
     * case calls it again after dropAllTables. Every table statement uses if not exists, so on
     * that second call any table dropAllTables kept stays as it was, with its old columns. An
     * exception from any statement is printed and logged but not rethrown, so the tables after it
     * are not made and the base class still stamps the file with the new version.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "create database");
        try {
            // No table declares foreign keys, so columns such as store_id, member_id and goods_id
            // link rows by value only and nothing here enforces those links.
            db.execSQL("create table if not exists mallbrand (_id integer not null primary key autoincrement, "
                    + "mallbrand_id integer, " + "class integer, " + "version integer, " + "is_show integer, " +
                    "is_delete integer, " + "store_id integer, " + "brand_name text, " + "logo text, " +
                    "is_recommend integer, " + "description text, "
                    + "sort double " + ")");

            db.execSQL("create table if not exists mallclass (_id integer not null primary key autoincrement, "
                    + "mallclass_id integer, " + "pid integer, " + "version integer, " + "is_show integer, " + "is_delete integer, "
                    + "store_id integer, " + "class_name text, " + "logo text, " + "banner text, " + "description text, "
                    + "keyword double, " + "sort integer, " + "url text)");

            // order_id is unique, so inserting a second row with the same order_id fails with a
            // constraint error unless the insert names a conflict strategy. credits.credits_id,
            // balance.balance_id, shopcart.goods_unique and cashorder.order_sn carry the same kind
            // of constraint.
            db.execSQL("create table if not exists xxorder (_id integer not null primary key autoincrement, "
                    + "order_id integer unique, " + "create_time integer, " + "order_state integer, " + "buyer_id integer, "
                    + "order_msg text, " + "close_reason text, " + "totalprice double, " + "member_name text, " + "member_tel text, "
                    + "address text, " + "delivery_time integer, " + "top integer, " + "order_content text, "
                    + "jiedan_time integer, "

                    + "close_time integer, " + "order_membername text, " + "order_membertel text ," + "longitude double, "
                    + "latitude double, " + "pay_type integer, " + "pay_id text, " + "pay_name text, " + "pay_isfinish integer, "
                    + "storeid integer, " + "gou_type integer," + "gou_info text, " + "store_name text, " + "order_pv double, "
                    + "balance double, " + "platform_balance double, " + "get_to_store integer, " + "waybill_num text, "
                    + "morder_id text, " + "mergepay integer, "

                    + "use_platform_coupons integer, " + "platform_coupons_id integer, " + "platform_coupons_money double, "
                    + "credits_num double, " + "credits_exmoney double, " + "platform_credits_num double, "
                    + "platform_credits_exmoney double, " + "postage integer, " + "cancel_nopay integer, " + "mj_price double, "
                    + "invoice_id integer, " + "invoice_title text, " + "invoice_type text, " + "order_amount double, "
                    + "goods_amount double, " + "thirdpart_momey double, " + "coupons_exmoney double, "

                    + "pickup_id text, " + "pickup_address text, " + "pickup_tel text, " + "pickup_name text, "
                    + "pickup_store_name text, " + "pickup_code text, " + "pickup_longitude text, " + "pickup_latitude text, "

                    + "pickup_editor text, " + "is_print integer,pend_num_id integer,pend_member_num integer,pend_name text,pend_type integer, "

                    + "print_info text, " + "client_type text, " + "refund_time integer, " + "buyer_nick_name text, " + "agent_member_id text)");

            db.execSQL("create table if not exists xxclass (_id integer not null primary key autoincrement, "
                    + "gc_mb_id integer, " + "gc_mb_parent_id integer, " + "gc_parent_id integer, " + "gc_mb_sort integer, "
                    + "isdelete integer, " + "gc_name text, " + "gc_id integer, " + "store_id integer " + ")");

            // goods_id is unique, so a second row with the same goods_id violates the constraint.
            // weight_unit, select_spec_name, goods_plu_code and sales_done_to_tmc are also added
            // by the 104, 115 and 116 upgrade cases. A new column must go both here, for new
            // files, and into a new upgrade case, for existing ones, as the goods filter's columns
            // (addFilterColumns) go here and into the 118 case.
            db.execSQL("create table if not exists xxgoods (_id integer not null primary key autoincrement, "
                    + "goods_id integer unique, " + "store_id integer, " + "gc_id text, " + "onshelf_time integer, "
                    + "sort double, " + "top double, " + "goods_state integer, " + "goods_price double, " + "goods_name text, "
                    + "goods_desc text, " + "goods_qrcode text, " + "goods_barcode text, " + "goods_attention text, "
                    + "goods_serve text, " + "goods_link text, " + "goods_audio text, " + "goods_figure text, " + "is_hot integer, "
                    + "browse_vol integer, " + "sales_vol integer, " + "goodsdrop integer, " + "goods_storage integer, "
                    + "goods_addtime integer, " + "goods_edittime integer, " + "gou_num float, " + "islove integer, "
                    + "goods_spec text, " + "specid integer, " + "goods_pv double, " + "wx_share_text text, "
                    + "wx_share_figure text, " + "sales_base integer, " + "is_abroad integer, " + "spec_open integer, "
                    + "is_promote integer, " + "is_qianggou integer, " + "qianggou_start_time integer, "
                    + "qianggou_end_time integer, " + "spec_group text, " + "price_range text, " + "goods_image text, "
                    + "goods_content text, " + "mall_goods_class integer, " + "brand_id text, " + "brand_name text, "
                    + "price_hide_desc text, " + "allow_coupon integer, " + "thirdpart_money_limit integer, "
                    + "mall_goods_class_1 integer, " + "mall_goods_class_2 integer, " + "mall_goods_class_3 integer, "
                    + "limit_buy integer, " + "o_price_range text, " + "pv_range text, " + "is_special integer, "
                    + "goods_number text, " + "is_booking integer, " + "booking_delivery_time integer, " + "pingyin text, "
                    + "pingyin_head text, " + "goods_unit text, " + "print_ids text, " + "base_unit_name text, "
                    + "is_more_unit text, " + "buy_limit_min integer, " + "buy_limit_max integer, " + "auxiliary_units text, "
                    + "default_unit_id text, " + "buy_limit_type text, " + "spec_attr text, " + "online_sale_ctrl integer, "
                    + "pickup_sale_ctrl integer, " + "base_unit_is_show integer, " + "weight_unit integer, "
                    + "select_spec_name text, " + "goods_plu_code text, "

                    + "sales_done_to_tmc integer " + ")");
            // This call must come after the xxgoods statement so the table exists. It reaches only
            // xxgoods itself, while the 118 upgrade case makes the same call for every table whose
            // name starts with xxgoods.
            GoodsContract.addFilterColumns(db, "xxgoods");

            // Every column defaults to 0, so a row inserted without values starts at 0 in each
            // one. No row is inserted here, so the table starts empty, and the 118 upgrade case
            // writes "0" back into the goods column of whatever rows exist.
            db.execSQL("create table if not exists xxversion ( _id integer not null primary key autoincrement, "
                    + "mid integer default 0, " + "goods text default 0, " + "goodsexp text default 0, "
                    + "memberver text default 0, " + "smemberver text default 0, " + "cmemberver text default 0, "
                    + "xxorder text default 0, " + "notice text default 0, " + "sales text default 0, "
                    + "credits text default 0, " + "creditstype text default 0, "
                    + "advertise text default 0, "
                    + "present text  default 0,"
                    + "address text  default 0, "
                    + "area text  default 0, "
                    + "exchange text  default 0, "
                    + "active text  default 0, "
                    + "store text  default 0, "
                    + "membercoupons text  default 0, "
                    + "business text  default 0, "
                    + "balance text  default 0, "
                    + "facepay text  default 0, "
                    + "brand text  default 0, " + "mallbrand text  default 0, " + "mallclass text  default 0, "
                    + "groupprice text  default 0, " + "shopcart text  default 0, " + "cashorder text  default 0, "
                    + "cashordertrade text  default 0 )");

            db.execSQL("create table if not exists present (_id integer not null primary key autoincrement, "
                    + "present_id integer, " + "name text, " + "descript text, "
                    + "purl text, " + "score integer, " + "num integer, " + "type integer ,"
                    + "store_id integer, " + "pnum integer, " + "commom_num integer ,"
                    + "commom_switch integer, "
                    + "prize_switch integer, " + "coupons_id integer, " + "day integer, "
                    + "lowest_grade integer )");

            db.execSQL("create table if not exists advertise (_id integer not null primary key autoincrement, "
                    + "advertise_id integer, " + "advertise_name text, " + "advertise_link text, "
                    + "purl text, " + "state integer, " + "store_id integer )");

            db.execSQL("create table if not exists sign (_id integer not null primary key autoincrement, "
                    + "sign_id integer, " + "store_id integer, " + "member_id integer, "
                    + "member_name text, " + "sign_type integer, " + "sign_score integer, "
                    + "sign_time integer, " + "sign_day integer )");

            db.execSQL("create table if not exists exchange (_id integer not null primary key autoincrement, "
                    + "exchange_id integer, " + "store_id integer, " + "present_id integer, " + "present_name text, "
                    + "member_id integer, " + "member_name text, "
                    + "exchange_type integer, " + "exchange_time integer, "
                    + "finished_time integer, " + "exchange_code text, " + "present_url text, " + "type integer, "
                    + "day integer, " + "store_name text, " + "store_address text, " + "store_tel text, "
                    + "store_owner text )");

            db.execSQL("create table if not exists seller (_id integer not null primary key autoincrement, "
                    + "seller_id integer, " + "seller_name text, " + "member_id integer, " + "member_name text, "
                    + "member_nickname text, " + "member_avatar text, " + "member_sex integer, " + "member_tel text, "
                    + "seller_role text, " + "isserver integer, " + "member_truename text, " + "is_admin integer, "
                    + "member_gdtel text, " + "member_birthday text, " + "allow_order integer, " + "allow_store integer, "
                    + "is_consult integer, " + "description text, " + "store_id integer )");

            db.execSQL("create table if not exists phrase (_id integer not null primary key autoincrement, "
                    + "phrase_id integer, " + "store_id integer, " + "member_id integer, " +
                    "phrase_content text )");

            db.execSQL("create table if not exists address (_id integer not null primary key autoincrement, "
                    + "address_id integer, " + "member_name text, " + "member_tel text, " + "address text, "
                    + "create_time integer, " + "member_id integer, " + "country_id text, "
                    + "country text, " + "province_id text, " + "province text, " + "city_id text, "
                    + "city text, " + "area_id text, " + "area text )");

            db.execSQL("create table if not exists notice ( _id integer not null primary key autoincrement ,"
                    + "notice_id integer, " + "notice_type integer, " + "title text, " + "create_time text, "
                    + "content text, " + "voiceurl text, " + "voicelong Integer, " + "storeid Integer, "
                    + "notice_figure text, " + "voice_automatic Integer, " + "isread Integer, " + "notice_img text, "
                    + "notice_web_url text)");

            db.execSQL("create table if not exists credits ( _id integer not null primary key autoincrement ,"
                    + "credits_id integer unique, " + "mid integer, " + "tid integer, "
                    + "create_time integer, " + "give_reason text, " + "score integer, " + "credits_name text, " +
                    "member_name text, "
                    + "storeid integer, " + "operater text )");

            db.execSQL("create table if not exists credits_type ( _id integer not null primary key autoincrement ,"
                    + "type_id integer, " + "name text, " + "score integer )");

            db.execSQL("create table if not exists sales (_id integer not null primary key autoincrement, "
                    + "sales_id integer, " + "gid integer, " + "newprice double, " + "start_time integer, "
                    + "end_time integer, " + "num float, " + "goodsurl text, " + "sales_num integer, " +
                    "islongtime integer, "
                    + "create_time integer, " + "storeid integer )");

            db.execSQL("create table if not exists xxarea (_id integer not null primary key autoincrement, "
                    + "area_id integer, " + "area_name text, " + "area_figure text, " + "area_label text, "
                    + "area_state integer, " + "browse_vol integer, " + "area_addtime integer, "
                    + "area_edittime integer, " + "sort double, " + "top double, " + "drop_sort integer, "
                    + "store_id integer )");

            db.execSQL("create table if not exists active (_id integer not null primary key autoincrement, "
                    + "active_id integer, " + "store_id integer, " + "goods_id integer, " + "channel_id integer, "
                    + "active_type integer, " + "active_state integer, " + "active_sort double, "
                    + "active_show integer, " + "is_del_mall integer, " + "is_del_biz integer, "
                    + "active_creat integer, " + "goods_snapshot text, " + "gc_id text, " + "onshelf_time integer, "
                    + "goods_state integer, " + "goods_price double, " + "goods_name text, " + "goods_desc text, "
                    + "goods_qrcode text, " + "goods_barcode text, " + "goods_attention text, " + "goods_serve text, "
                    + "goods_link text, " + "goods_audio text, " + "goods_figure text, " + "is_hot integer, "
                    + "browse_vol integer, " + "sales_vol integer, " + "goods_storage integer, "
                    + "goods_edittime integer, " + "goods_spec text, " + "specid integer, " + "goods_pv double, "
                    + "wx_share_text text, " + "wx_share_figure text, " + "sales_base integer, " + "is_abroad integer, "
                    + "sales_id integer, " + "newprice double, " + "start_time integer, " + "end_time integer, "
                    + "num integer, " + "sales_num integer, " + "islongtime integer, " + "create_time integer, "
                    + "spec_open integer, " + "is_promote integer, " + "is_qianggou integer, "
                    + "qianggou_start_time integer, " + "qianggou_end_time integer, " + "price_range text, "
                    + "goods_image text, " + "goods_content text, " + "brand_name text )");

            // The capital S does not matter to SQLite, which compares table names
            // case-insensitively, so dropAllTables' DROP TABLE IF EXISTS Store removes this table.
            db.execSQL("create table if not exists Store (_id integer not null primary key autoincrement, "
                    + "store_id integer, " + "store_name text, " + "store_company_name text, "
                    + "store_tel text, " + "store_label text, " + "STORE_ADDRESS text, "
                    + "description text, " + "store_workingtime text, " + "store_sendtime text, "
                    + "position text, " + "longitude double, " + "latitude double, " + "store_img text, "
                    + "member_name text, " + "exchange_rule text, "
                    + "prize_people integer, "
                    + "prize_numtimes integer, " + "prize_mswitch integer, "
                    + "sendmoney double, " + "cashpay integer, " + "wxpay integer, " + "alipay integer, "
                    + "channel_type integer, " + "channel_id integer, " + "member_id integer, " + "isshow integer, "
                    + "store_type integer, " + "sort integer, " + "flagstore integer, " + "guide_module integer, "
                    + "classify_tpl text, "
                    + "is_show_number_type text, " + "pv_show_ctrl text, " + "isshow_agents_promotion text, "
                    + "new_goods_index text, " + "currency_unit text, " + "currency_symbol text, "
                    + "price_hide_desc text, " + "price_is_hide integer, " + "map_type text, "
                    + "find_module_name text, " + "find_module_img text, " + "find_module_url text, "
                    + "discount_type text, " + "is_diy text, " + "style_data text )");

            db.execSQL("create table if not exists storetype ( _id integer not null primary key autoincrement , "
                    + "store_type_id integer, " + "store_type_name text, " + "channel_id text, " + "sort integer )");

            db.execSQL("create table if not exists membercoupons ( _id integer not null primary key autoincrement ,"
                    + "membercoupons_id integer, " + "store_id integer, " + "member_id integer, "
                    + "coupons_id integer, " + "coupons_name text, " + "coupons_money integer, "
                    + "limit_time Integer, "
                    + "limit_money Integer, " + "create_time integer, " + "end_time Integer, "
                    + "remark Integer, "
                    + "state Integer, " + "bindorder Integer, " + "store_head text, " + "store_name text, "
                    + "limit_sales Integer, " + "limit_class text, " + "coupons_type text, "
                    + "coupons_discount text" + " )");

            db.execSQL("create table if not exists nearadcase (_id integer not null primary key autoincrement, "
                    + "ad_id integer, " + "picture double, " + "ad_desc text, " + "commission double, "
                    + "industry text, " + "longitude double, " + "latitude double, " + "radius integer, "
                    + "balance double, " + "total_invest double, " + "store_id integer, " + "store_name text, "
                    + "state integer, " + "create_time integer, " + "edit_time integer, " + "remarks text )");

            db.execSQL("create table if not exists business (_id integer not null primary key autoincrement, "
                    + "id integer, " + "state integer, " + "store_id integer, " + "name text, "
                    + "create_time integer, " + "detail text, " + "edit_time integer, " + "img text, "
                    + "sort double, " + "is_delete integer, " + "auto_reply text )");

            db.execSQL("create table if not exists balance ( _id integer not null primary key autoincrement ,"
                    + "balance_id integer unique, " + "mid integer, " + "sid integer, " + "tid integer, "
                    + "money double, " + "type_name text, " + "ps text, " + "orderid integer, "
                    + "member_name text, " + "create_time text, " + "balance_sn text, " + "pay_money double, "
                    + "pay_name text, " + "pay_type integer, " + "seller_name text, " + "client text, "
                    + "recharge_card_id text, " + "recharge_order_sn text, " + "device_id text, "
                    + "refund_sn text, " + "refund_type integer )");

            db.execSQL("create table if not exists facepay ( _id integer not null primary key autoincrement ,"
                    + "facepay_id integer, " + "store_id integer, " + "buyer_id integer, " + "paymoney double, "
                    + "allmoney double, " + "discount double, " + "pay_type integer, " + "pay_name text, "
                    + "pay_id text, " + "pay_success integer, " + "create_time integer, " + "usecoupons integer, "
                    + "coupons_info text, " + "member_name text, " + "ps text )");

            // weight_unit has no default here, matching the 104 upgrade case, which also adds it
            // as a nullable column to existing shopcart tables.
            db.execSQL("create table if not exists shopcart (_id integer not null primary key autoincrement, "
                    + "goods_unique text unique, " + "goods_name text, " + "spec_name text, " + "price double, "
                    + "num float, " + "pv double, " + "picture text, " + "channel_id integer, "
                    + "store_id integer, " + "selected integer, " + "state integer, " + "storage integer, "
                    + "limit_buy integer, " + "gc_id text, " + "spec_open integer, " + "is_abroad integer, "
                    + "is_hot integer, " + "barcode text, " + "goods_unit text, " + "print_ids text, "
                    + "goods_units_name text, " + "goods_units_id text, " + "units_id text, "
                    + "translated text, " + "weight_unit integer " + ")");

            db.execSQL("create table if not exists expand (_id integer not null primary key autoincrement, "
                    + "member_id integer, " + "member_name text, " + "member_avatar text, "
                    + "member_nickname text, " + "recommend_name text, " + "member_tel text, "
                    + "recommend_type integer, " + "version integer )");

            db.execSQL("create table if not exists brand (_id integer not null primary key autoincrement, "
                    + "brand_id integer, " + "background text, " + "logo text, " + "title text, " + "address text, "
                    + "longitude double, " + "latitude double, " + "linktype integer, " + "link_url text, "
                    + "link_storeaccount text, " + "store_id integer, " + "sort integer, " + "hidden integer, "
                    + "createtime integer )");

            db.execSQL("create table if not exists groupprice (_id integer not null primary key autoincrement, "
                    + "group_price_id integer, " + "store_group_price_id integer, " + "goods_id integer, "
                    + "spec_id text, " + "price double, " + "store_id integer )");

            // Unlike xxorder, the unique key here is order_sn, not order_id. is_sync defaults to
            // 0, so a row inserted without it reads 0.
            db.execSQL("create table if not exists cashorder (_id integer not null primary key autoincrement, "
                    + "order_id integer, " + "order_sn text unique, " + "storeid text, " + "buyer_id text, "
                    + "order_actual_amount double, " + "order_amount double, " + "receive_amount double, "
                    + "create_time integer, " + "order_state integer, " + "store_name text, "
                    + "member_name text, " + "member_tel text, " + "store_discount_amount double, "
                    + "store_discount double, " + "member_discount_amount double, "
                    + "member_discount double, " + "credits_num text ," + "credits_exmoney double, "
                    + "platform_credits_num double, " + "platform_credits_exmoney double, "
                    + "thirdpart_momey double, " + "balance double, " + "platform_balance double, "
                    + "use_coupons integer, " + "coupons_id integer, " + "coupons_exchange_money double, "
                    + "coupons_content text, " + "use_platform_coupons integer, "
                    + "platform_coupons_id integer, " + "platform_coupons_money double, "
                    + "platform_coupons_content text, " + "store_reduce_money double, "
                    + "cash_charge_account double," + "bank_charge_account double, " + "ali_charge_account double, "
                    + "wx_charge_account double, " + "free_order integer, " + "free_order_reason text, "
                    + "odd_change integer, " + "order_content text, " + "refund_order integer, "
                    + "invoice_money double, " + "invoice_type integer, " + "invoice_title text, "
                    + "invoice_number double, " + "invoice_email text, " + "invoice_tel text, "
                    + "invoice_create_time integer,is_sync integer default 0,device_id text,"
                    + "pay_source integer,refund_time integer,operationer text, print_info text, "
                    + "pend_num_id integer, " + "pend_name text, " + "order_msg text, "
                    + "cashier_id text, "+ "disparity_price double, "
                    + "order_details_content text, "
                    + "order_amount_temp double, "
                    + "receive_amount_temp double, "
                    + "order_actual_amount_temp double "
                    + ")");

            db.execSQL("create table if not exists member (_id integer not null primary key autoincrement, "
                    + "member_id integer, " + "member_name text, " + "member_nickname text, "
                    + "member_truename text, " + "member_avatar text, " + "member_sex integer, "
                    + "member_birthday text, " + "member_email text, " + "member_tel text, "
                    + "member_address text, " + "member_gdtel text, " + "store_id integer, "
                    + "bindtel text)");

            // storemember, changemember, print_device, pend, handover and take_order are created
            // here but do not appear in dropAllTables. On onUpgrade's default path they keep their
            // rows and columns, and only the statements after the rebuild change them.
            db.execSQL("create table if not exists storemember (_id integer not null primary key autoincrement, "
                    + "member_id integer, " + "othername text, " + "othertel text, " + "remarks text, "
                    + "remarks_pic text, " + "local_pic text, " + "register_date integer, "
                    + "sum_score integer, " + "level integer, " + "shield integer, " + "isdelete integer, "
                    + "confirm integer, " + "confirm_info text, " + "balance Double, " + "group_id integer " + ")");

            db.execSQL("create table if not exists changemember (_id integer not null primary key autoincrement, "
                    + "member_id integer, " + "position text, " + "longitude double, " + "latitude double, "
                    + "last_login_date integer, " + "nettype integer )");

            db.execSQL("create table if not exists cashorder_trade (_id integer not null primary key autoincrement, "
                    + "trade_id integer, " + "pay_id text, " + "money double, " + "pay_type integer, "
                    + "create_time integer, " + "pay_source integer, " + "store_id integer, " + "order_sn text)");

            db.execSQL("create table if not exists print_device (_id integer not null primary key autoincrement, "
                    + "print_id integer, " + "store_print_id integer, " + "print_type integer, " + "print_name text, "
                    + "print_state integer, " +
                    "print_num integer, " 									+ "connection_sign integer, " + "connect_method integer, "
                    + "info text, "
                    + "store_id integer )");

            db.execSQL("create table if not exists pend (_id integer not null primary key autoincrement, "
                    + "pend_id integer, " + "pend_order_id integer, " + "name text, "
                    + "store_id integer )");

            // The last nine columns are also added by the oldVersion < 110 and oldVersion < 114
            // blocks in onUpgrade's default case. Those blocks are how a handover table kept from
            // an older file gets these columns, since the if not exists here skips it.
            db.execSQL("create table if not exists handover (_id integer not null primary key autoincrement, "
                    + "handover_id integer, " + "cash_order_num integer, " + "storeid text, " + "device_id text, "
                    + "operationer text, " + "mcashorderamount double, " + "mcashordercouponsamount double, "
                    + "mcashorderreduceamount double, " + "mcashorderreceiveamount double, "
                    + "mcashorderactualamount double, " + "create_time integer, " + "mcashchargeaccount double, "
                    + "mbankchargeaccount double, " + "malichargeaccount double, " + "mwxchargeaccount double, "
                    + "mlinebankchargeaccount double, " + "mlinealichargeaccount double, "
                    + "mlinewxchargeaccount double, " + "mcashorderfree double, " + "mcashtotaloddchange double, "
                    + "mcashoddchange double, " + "mcashactualoddchange double, " + "mcouponsamount double, "
                    + "mstorereduceamount double, " + "refundordernum integer, " + "refundorderamount double, "
                    + "mallchargeaccount double, " + "mhlinerefundorderamount double, " + "mcreditsmoney double, "
                    + "mbalancemoney double, " + "is_sync integer, " + "member_name text, "
                    + "start_time integer, "
                    + "chongzhidanshu integer, " 		+ "chongzhiyue double, " 			+ "chongzhishishou double, "
                    + "balanceXianjinShouRu double, " 	+ "balanceSaoMaShouRu double, " 	+ "mBuchajia double, "
                    + "chongzhidanshutui integer, " + "chongzhiyuetui double, " + "chongzhishishoutui double)");

            //取单
            db.execSQL("create table if not exists take_order (_id integer not null primary key autoincrement, "
            + "take_order_id text, " + "goods_data text, " + "storeid text, " + "device_id text, "
            + "operationer text, " + "member_data text, " + "name text, " + "price double, "
                                                        + "tags text, " 	+ "remarks text, " 	+ "time long, "
            + "printed integer, " + "child text, " + "status integer, " + "is_sync integer, "
            + "pickup_id integer )");

            // These CREATE INDEX statements have no if not exists. They still succeed on
            // onUpgrade's default path because member, cashorder and sales are dropped first, and
            // dropping a table drops its indexes. An index that already existed would make its
            // statement throw and skip the statements after it. The composite index on cashorder
            // serves queries that filter on storeid and filter or sort on create_time.
            db.execSQL("CREATE INDEX idx_member_member_id ON member (member_id)");
            db.execSQL("CREATE INDEX idx_cashorder_store_time ON cashorder (storeid, create_time)");
            db.execSQL("CREATE INDEX idx_sales_gid ON sales (gid)");

            // Reached only when every statement above succeeded; any failure jumps to the catch
            // instead.
            FileLogger.logWithLevel("version to new create database", Log.DEBUG);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "create database exception");
        }
    }

    /**
     * Runs on every open, after onCreate or onUpgrade when either of them ran.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        Log.d(TAG, "open database");
        super.onOpen(db);
    }

    /**
     * IF EXISTS turns each statement into a no-op for a table the file lacks, so this works on a
     * file from any older version. All rows in these 33 tables are lost. The six tables listed at
     * storemember in onCreate stay, as do tables whose names only start with xxgoods. When
     * onUpgrade calls this, the base class's upgrade transaction covers it.
     */
    public void dropAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS mallbrand");
        db.execSQL("DROP TABLE IF EXISTS mallclass");
        db.execSQL("DROP TABLE IF EXISTS xxorder");
        db.execSQL("DROP TABLE IF EXISTS xxclass");
        db.execSQL("DROP TABLE IF EXISTS xxgoods");
        db.execSQL("DROP TABLE IF EXISTS xxversion");
        db.execSQL("DROP TABLE IF EXISTS present");
        db.execSQL("DROP TABLE IF EXISTS advertise");
        db.execSQL("DROP TABLE IF EXISTS sign");
        db.execSQL("DROP TABLE IF EXISTS exchange");
        db.execSQL("DROP TABLE IF EXISTS seller");
        db.execSQL("DROP TABLE IF EXISTS phrase");

        db.execSQL("DROP TABLE IF EXISTS address");
        db.execSQL("DROP TABLE IF EXISTS notice");
        db.execSQL("DROP TABLE IF EXISTS credits");
        db.execSQL("DROP TABLE IF EXISTS credits_type");
        db.execSQL("DROP TABLE IF EXISTS sales");
        db.execSQL("DROP TABLE IF EXISTS xxarea");
        db.execSQL("DROP TABLE IF EXISTS active");
        db.execSQL("DROP TABLE IF EXISTS Store");
        db.execSQL("DROP TABLE IF EXISTS storetype");
        db.execSQL("DROP TABLE IF EXISTS membercoupons");
        db.execSQL("DROP TABLE IF EXISTS nearadcase");
        db.execSQL("DROP TABLE IF EXISTS business");
        db.execSQL("DROP TABLE IF EXISTS balance");
        db.execSQL("DROP TABLE IF EXISTS facepay");
        db.execSQL("DROP TABLE IF EXISTS shopcart");
        db.execSQL("DROP TABLE IF EXISTS expand");
        db.execSQL("DROP TABLE IF EXISTS brand");
        db.execSQL("DROP TABLE IF EXISTS groupprice");
        db.execSQL("DROP TABLE IF EXISTS cashorder");
        db.execSQL("DROP TABLE IF EXISTS cashorder_trade");
        db.execSQL("DROP TABLE IF EXISTS member");
    }

    /**
     * The cases fall through on purpose. Each known old version (104, 115, 116, 117, 118) runs its
     * own block and every later block, up to the break in case 118. From 104 that means 104, 115,
     * 116, 117 and 118 in turn; from 116 it means 116, 117 and 118 only. Any other old version goes
     * to default and rebuilds. Raising DB_VERSION past 119 needs a case 119 after case 118, with
     * the break moved into it; otherwise a database at 119 lands in default and is rebuilt.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        final String TAG = "XunXinCntDBOpenHelper";
        // newVersion appears only in the logs, and the steps depend on oldVersion alone. This
        // method has no try/catch, so an exception from any ALTER escapes. The base class then
        // rolls back its transaction and the stored version stays at oldVersion, so the same
        // upgrade is tried again on the next open.
        FileLogger.debugWithTag(TAG, "db onUpgrade: from " + oldVersion + " to " + newVersion);

        // 已知的旧版本依次贯穿执行其后各版本的升级语句，其余版本重建数据库
        switch (oldVersion) {
            // SQLite only accepts ALTER TABLE ADD with NOT NULL when a non-null default is given,
            // which is why Default 0 is present. Existing xxgoods rows read 0 for weight_unit,
            // while existing shopcart rows read null for their nullable weight_unit.
            case 104: {
                FileLogger.logWithLevel("db onUpgrade: version " + oldVersion + " to " + newVersion + "case 104", Log.DEBUG);
                db.execSQL("alter TABLE xxgoods add weight_unit integer NOT NULL Default 0");
                db.execSQL("alter TABLE shopcart add weight_unit integer ");
            }

            // Starting from 115, this adds select_spec_name and goods_plu_code. Control then falls
            // into sales_done_to_tmc (116), take_order.pickup_id (117) and the filter columns
            // (118) before the break. Each ALTER in the chain requires the column to be absent,
            // because adding a column name the table already has makes SQLite throw.
            case UPDATE_DB_TO_115: {
                FileLogger.logWithLevel("db onUpgrade: version " + oldVersion + " to " + newVersion + "case 115", Log.DEBUG);
                db.execSQL("alter TABLE xxgoods add select_spec_name text ");
                db.execSQL("alter TABLE xxgoods add goods_plu_code text ");
            }

            case UPDATE_DB_TO_116: {
                FileLogger.logWithLevel("db onUpgrade: version " + oldVersion + " to " + newVersion + "case 116", Log.DEBUG);
                db.execSQL("alter TABLE xxgoods add sales_done_to_tmc integer NOT NULL Default 0");
            }

            case UPDATE_DB_TO_117: {
                FileLogger.logWithLevel("db onUpgrade: version " + oldVersion + " to " + newVersion + "case 117", Log.DEBUG);
                // Reached from 104, 115, 116 and 117. The default path adds the same column only
                // after hasColumn reports it missing.
                db.execSQL("alter TABLE take_order add pickup_id integer NOT NULL Default 0");
            }

            case UPDATE_DB_TO_118: {
                FileLogger.logWithLevel("db onUpgrade: version " + oldVersion + " to " + newVersion + "case 118", Log.DEBUG);
                // Every goods table (xxgoods and each pickup point's xxgoods<id>) gets the goods
                // filter's columns, and the goods sync starts again from version 0 to fill them.
                Cursor tables = db.rawQuery("select name from sqlite_master where type = 'table' and name like ?", new String[]{"xxgoods%"});
                while (tables.moveToNext()) {
                    GoodsContract.addFilterColumns(db, tables.getString(0));
                }
                tables.close();
                // Binds the string "0" into the goods column of every xxversion row. If the table
                // is empty, this changes nothing.
                db.execSQL("update xxversion set goods = ?", new Object[]{"0"});
                // This break is the only exit from the fall-through chain. Without it, every
                // upgrade starting at 104, 115, 116, 117 or 118 would continue into default and
                // drop and recreate the tables.
                break;
            }

            // Reached for old versions below 104 and from 105 to 114. onUpgrade is only called
            // with an old version below 119, so nothing newer arrives here.
            default: {
                FileLogger.logWithLevel("db onUpgrade: version " + oldVersion + " to " + newVersion + "case default", Log.DEBUG);
                // Dropping first lets the if not exists statements in onCreate build these tables
                // fresh with the current columns.
                dropAllTables(db);
                // Called directly, inside the same upgrade transaction. If a create statement in
                // it fails, onCreate logs the failure and this method continues with the
                // statements below.
                onCreate(db);

                // handover survives dropAllTables and is skipped by onCreate's if not exists. So
                // for older files these ALTERs are what bring it up to the current columns; files
                // from 110 to 113 already have these six.
                if (oldVersion < 110) {
                    //交接班增加6个字段
                    db.execSQL("alter TABLE handover add chongzhidanshu integer NOT NULL Default 0");
                    db.execSQL("alter TABLE handover add chongzhiyue double NOT NULL Default 0");
                    db.execSQL("alter TABLE handover add chongzhishishou double NOT NULL Default 0");
                    db.execSQL("alter TABLE handover add balanceXianjinShouRu double NOT NULL Default 0");
                    db.execSQL("alter TABLE handover add balanceSaoMaShouRu double NOT NULL Default 0");
                    db.execSQL("alter TABLE handover add mBuchajia double NOT NULL Default 0");
                }

                // Below 110, both blocks run and add nine columns; from 110 to 113, only these
                // three are added. Version 104 never reaches this point, since its case ends at
                // the break in case 118.
                if (oldVersion < 114) {
                    //交接班增加3个字段 chongzhidanshutui, chongzhiyuetui, chongzhishishoutui
                    db.execSQL("alter TABLE handover add chongzhidanshutui integer NOT NULL Default 0");
                    db.execSQL("alter TABLE handover add chongzhiyuetui double NOT NULL Default 0");
                    db.execSQL("alter TABLE handover add chongzhishishoutui double NOT NULL Default 0");
                }

                // take_order also survives dropAllTables; a table from before 117 lacks pickup_id.
                if (!hasColumn(db, "take_order", "pickup_id")) {
                    db.execSQL("alter TABLE take_order add pickup_id integer NOT NULL Default 0");
                }

                break;
            }

        } //end switch
    } //end onUpgrade

    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        Cursor c = db.rawQuery("pragma table_info(" + table + ")", null);
        try {
            while (c.moveToNext()) {
                if (column.equalsIgnoreCase(c.getString(1))) return true;
            }
            return false;
        } finally {
            // The finally closes the cursor on both the early true return and the false path.
            c.close();
        }
    }
}
