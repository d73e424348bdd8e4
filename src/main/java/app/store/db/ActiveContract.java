/*
 * Maps ActiveGoods objects to and from rows of the SQLite table "active", where each row holds one
 * promotion record plus a flat copy of its goods data. CREATE_TABLE builds that table from the
 * column-name constants, with the auto-incrementing _ID from BaseColumns first. Writing splits the
 * bean across two ContentValues: toActiveValues covers the promotion columns and toGoodsValues the
 * goods columns, and together they cover every column except _ID. Reading goes through fromCursor,
 * which fetches each value by column index rather than by name. The column order in CREATE_TABLE
 * and the indexes in fromCursor must therefore be changed together.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.ActiveGoods;

/**
 * #Contract of Local Store
 */
public final class ActiveContract implements BaseColumns
{
	//TABLE
	public static final String TABLE_NAME = "ActiveTable";
	/**
	 * TABLE, not TABLE_NAME, is the name that CREATE_TABLE creates, so queries against this schema
	 * must use TABLE.
	 */
	public static final String TABLE = "active";
	//Fields
	public static final String ACTIVE_ID = "active_id";
	public static final String STORE_ID = "store_id";
	public static final String GOODS_ID = "goods_id";
	public static final String CHANNEL_ID = "channel_id";
	public static final String ACTIVE_TYPE = "active_type";
	public static final String ACTIVE_STATE = "active_state";
	public static final String ACTIVE_SORT = "active_sort";
	public static final String ACTIVE_SHOW = "active_show";
	public static final String IS_DEL_MALL = "is_del_mall";
	public static final String IS_DEL_BIZ = "is_del_biz";
	public static final String ACTIVE_CREAT = "active_creat";
	public static final String GOODS_SNAPSHOT = "goods_snapshot";
	public static final String GC_ID = "gc_id";
	public static final String ONSHELF_TIME = "onshelf_time";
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
	public static final String GOODS_EDITTIME = "goods_edittime";
	public static final String GOODS_SPEC = "goods_spec";
	public static final String SPECID = "specid";
	public static final String GOODS_PV = "goods_pv";
	public static final String WX_SHARE_TEXT = "wx_share_text";
	public static final String WX_SHARE_FIGURE = "wx_share_figure";
	public static final String SALES_BASE = "sales_base";
	public static final String IS_ABROAD = "is_abroad";
	public static final String SALES_ID = "sales_id";
	public static final String NEWPRICE = "newprice";
	public static final String START_TIME = "start_time";
	public static final String END_TIME = "end_time";
	public static final String NUM = "num";
	public static final String ISLONGTIME = "islongtime";
	public static final String CREATE_TIME = "create_time";
	public static final String SALES_NUM = "sales_num";
	public static final String SPEC_OPEN = "spec_open";
	public static final String IS_PROMOTE = "is_promote";
	public static final String IS_QIANGGOU = "is_qianggou";
	public static final String QIANGGOU_START_TIME = "qianggou_start_time";
	public static final String QIANGGOU_END_TIME = "qianggou_end_time";
	public static final String PRICE_RANGE = "price_range";
	public static final String GOODSNAME = "goodsname";
	public static final String GOODS_IMAGE = "goods_image";
	public static final String GOODS_CONTENT = "goods_content";
	public static final String BRAND_NAME = "brand_name";
	//Projection Of All Fields
	public static final String[] PROJECTION_ARRAY = new String[]{_ID,ACTIVE_ID,STORE_ID,GOODS_ID
			,CHANNEL_ID,ACTIVE_TYPE,ACTIVE_STATE,ACTIVE_SORT,ACTIVE_SHOW,IS_DEL_MALL,IS_DEL_BIZ,ACTIVE_CREAT
			,GOODS_SNAPSHOT,GC_ID,ONSHELF_TIME,GOODS_STATE,GOODS_PRICE,GOODS_NAME,GOODS_DESC,GOODS_QRCODE
			,GOODS_BARCODE,GOODS_ATTENTION,GOODS_SERVE,GOODS_LINK,GOODS_AUDIO,GOODS_FIGURE,IS_HOT
			,BROWSE_VOL,SALES_VOL,GOODS_STORAGE,GOODS_EDITTIME,GOODS_SPEC,SPECID,GOODS_PV,WX_SHARE_TEXT
			,WX_SHARE_FIGURE,SALES_BASE,IS_ABROAD,SALES_ID,NEWPRICE,START_TIME,END_TIME,NUM,ISLONGTIME
			,CREATE_TIME,SALES_NUM,SPEC_OPEN,IS_PROMOTE,IS_QIANGGOU,QIANGGOU_START_TIME,QIANGGOU_END_TIME
			,PRICE_RANGE,GOODS_IMAGE,GOODS_CONTENT, BRAND_NAME};
	//SQL
	public static final String CREATE_TABLE = "create table if not exists "+TABLE+" ("
			+ _ID+" integer not null primary key autoincrement, "
			+ ACTIVE_ID+" integer, "
			+ STORE_ID+" integer, "
			+ GOODS_ID+" integer, "
			+ CHANNEL_ID+" integer, "
			+ ACTIVE_TYPE+" integer, "
			+ ACTIVE_STATE+" integer, "
			+ ACTIVE_SORT+" double, "
			+ ACTIVE_SHOW+" integer, "
			+ IS_DEL_MALL+" integer, "
			+ IS_DEL_BIZ+" integer, "
			+ ACTIVE_CREAT+" integer, "
			+ GOODS_SNAPSHOT+" text, "
			+ GC_ID+" text, "
			+ ONSHELF_TIME+" integer, "
			+ GOODS_STATE+" integer, "
			+ GOODS_PRICE+" double, "
			+ GOODS_NAME+" text, "
			+ GOODS_DESC+" text, "
			+ GOODS_QRCODE+" text, "
			+ GOODS_BARCODE+" text, "
			+ GOODS_ATTENTION+" text, "
			+ GOODS_SERVE+" text, "
			+ GOODS_LINK+" text, "
			+ GOODS_AUDIO+" text, "
			+ GOODS_FIGURE+" text, "
			+ IS_HOT+" integer, "
			+ BROWSE_VOL+" integer, "
			+ SALES_VOL+" integer, "
			+ GOODS_STORAGE+" integer, "
			+ GOODS_EDITTIME+" integer, "
			+ GOODS_SPEC+" text, "
			+ SPECID+" integer, "
			+ GOODS_PV+" double, "
			+ WX_SHARE_TEXT+" text, "
			+ WX_SHARE_FIGURE+" text, "
			+ SALES_BASE+" integer, "
			+ IS_ABROAD+" integer, "
			+ SALES_ID+" integer, "
			+ NEWPRICE+" double, "
			+ START_TIME+" integer, "
			+ END_TIME+" integer, "
			+ NUM+" integer, "
			+ SALES_NUM+" integer, "
			+ ISLONGTIME+" integer, "
			+ CREATE_TIME+" integer, "
			+ SPEC_OPEN+" integer, "
			+ IS_PROMOTE+" integer, "
			+ IS_QIANGGOU+" integer, "
			+ QIANGGOU_START_TIME+" integer, "
			+ QIANGGOU_END_TIME+" integer, "
			+ "price_range"+" text, "
			+ GOODS_IMAGE+" text, "
			+ GOODS_CONTENT+" text, "
			+ BRAND_NAME +" text"
			+" )";

	/**
	 * Fills the twelve promotion columns, active_id through goods_snapshot, which fromCursor reads
	 * back from indexes 1 to 12. _ID is left out, so on an insert SQLite assigns the next
	 * autoincrement key, and on an update the existing key is kept.
	 */
	public static ContentValues toActiveValues(ActiveGoods item) {
		ContentValues v = new ContentValues();
		v.put(ACTIVE_ID, item.activeId);
		v.put(STORE_ID, item.storeId);
		v.put(GOODS_ID, item.goodsId);
        v.put(CHANNEL_ID, item.channelId);
        v.put(ACTIVE_TYPE, item.activeType);
        v.put(ACTIVE_STATE, item.activeState);
        // active_sort is declared double, so a fractional sort value such as 2.5 keeps its
        // fraction and is read back with getDouble at index 7.
        v.put(ACTIVE_SORT, item.activeSort);
        v.put(ACTIVE_SHOW, item.activeShow);
        v.put(IS_DEL_MALL, item.isDelMall);
        v.put(IS_DEL_BIZ, item.isDelBiz);
        v.put(ACTIVE_CREAT, item.activeCreate);
        v.put(GOODS_SNAPSHOT, item.goodsSnapshot);
		return v;
	}

	/**
	 * Fills the goods columns gc_id through brand_name, which are the 42 columns that fromCursor
	 * reads from indexes 13 to 54. Several keys take bean fields with unrelated names, so the
	 * pairing between a field and its column is defined only here and in fromCursor, and both
	 * places must agree.
	 */
	public static ContentValues toGoodsValues(ActiveGoods item) {
        ContentValues v = new ContentValues();
        v.put(GC_ID, item.gcId);
        // onshelf_time is filled from extraStatus, and fromCursor reads index 14 back into
        // extraStatus.
        v.put(ONSHELF_TIME, item.extraStatus);
        v.put(GOODS_STATE, item.goodsState);
        v.put(GOODS_PRICE, item.goodsPrice);
        v.put(GOODS_NAME, item.goodsName);
        v.put(GOODS_DESC, item.goodsDesc);
        v.put(GOODS_QRCODE, item.goodsQrcode);
        v.put(GOODS_BARCODE, item.goodsBarcode);
        // goods_attention is filled from extraTag, and fromCursor reads it back from index 21.
        v.put(GOODS_ATTENTION, item.extraTag);
        v.put(GOODS_SERVE, item.goodsServe);
        v.put(GOODS_LINK, item.goodsLink);
        v.put(GOODS_AUDIO, item.goodsAudio);
        v.put(GOODS_FIGURE, item.figureJson);
        v.put(IS_HOT, item.isHot);
        v.put(BROWSE_VOL, item.browseVolume);
        v.put(SALES_VOL, item.salesVolume);
        v.put(GOODS_STORAGE, item.goodsStorage);
        v.put(GOODS_EDITTIME, item.goodsEditTime);
        v.put(GOODS_SPEC, item.goodsSpec);
        v.put(SPECID, item.specId);
        v.put(GOODS_PV, item.goodsPv);
        // The columns wx_share_text, wx_share_figure and sales_base take extraNote, extraTitle and
        // extraIndex. fromCursor reads them back from indexes 34, 35 and 36.
        v.put(WX_SHARE_TEXT, item.extraNote);
        v.put(WX_SHARE_FIGURE, item.extraTitle);
        v.put(SALES_BASE, item.extraIndex);
        v.put(IS_ABROAD, item.isAbroad);
        v.put(SALES_ID, item.salesId);
        v.put(NEWPRICE, item.newPrice);
        v.put(START_TIME, item.startTime);
        v.put(END_TIME, item.endTime);
        v.put(NUM, item.goodsNum);
        v.put(SALES_NUM, item.salesNum);
        v.put(ISLONGTIME, item.isLongTime);
        v.put(SALES_NUM, item.salesNum);
        v.put(CREATE_TIME, item.createTime);
        v.put(SPEC_OPEN, item.specOpen);
        v.put(IS_PROMOTE, item.isPromote);
        v.put(IS_QIANGGOU, item.isQianggou);
        v.put(QIANGGOU_START_TIME, item.qianggouStartTime);
        v.put(QIANGGOU_END_TIME, item.qianggouEndTime);
        // This key is a literal with the same text as PRICE_RANGE, just as in CREATE_TABLE, so
        // renaming the constant alone would not move this column.
        v.put("price_range", item.priceRange);
        v.put(GOODS_IMAGE, item.goodsImage);
        v.put(GOODS_CONTENT, item.goodsContent);
		v.put(BRAND_NAME, item.brandName);
        return v;
	}

	// Columns are read by position in table order
	public static ActiveGoods fromCursor(Cursor cursor) {
		// Builds a new ActiveGoods from the cursor's current row, so the caller must have moved
		// the cursor onto a row first. Index 0 (_ID) is skipped, so the bean carries no row key.
		// The getter for each index follows the declared column type: getDouble for the four
		// double columns at 7, 16, 33 and 39, getString for text columns, and getInt for the rest.
		ActiveGoods item = new ActiveGoods();
        item.activeId = cursor.getInt(1);
        item.storeId = cursor.getInt(2);
		item.goodsId = cursor.getInt(3);
		item.channelId = cursor.getInt(4);
		item.activeType = cursor.getInt(5);
		item.activeState = cursor.getInt(6);
		item.activeSort = cursor.getDouble(7);
		item.activeShow = cursor.getInt(8);
		item.isDelMall = cursor.getInt(9);
		item.isDelBiz = cursor.getInt(10);
		item.activeCreate = cursor.getInt(11);
		item.goodsSnapshot = cursor.getString(12);
		// Goods
        item.gcId = cursor.getString(13);
        // Index 14 is onshelf_time, the fifteenth column when _ID is counted as 0. It goes into
        // extraStatus to mirror toGoodsValues.
        item.extraStatus = cursor.getInt(14);
        item.goodsState = cursor.getInt(15);
        item.goodsPrice = cursor.getDouble(16);
        item.goodsName = cursor.getString(17);
        item.goodsDesc = cursor.getString(18);
        item.goodsQrcode = cursor.getString(19);
        item.goodsBarcode = cursor.getString(20);
        item.extraTag = cursor.getString(21);
        item.goodsServe = cursor.getString(22);
        item.goodsLink = cursor.getString(23);
        item.goodsAudio = cursor.getString(24);
        item.figureJson = cursor.getString(25);
        item.isHot = cursor.getInt(26);
        item.browseVolume = cursor.getInt(27);
        item.salesVolume = cursor.getInt(28);
		item.goodsStorage = cursor.getInt(29);
        item.goodsEditTime = cursor.getInt(30);
        item.goodsSpec = cursor.getString(31);
        item.specId = cursor.getInt(32);
        item.goodsPv = cursor.getDouble(33);
        item.extraNote = cursor.getString(34);
        item.extraTitle = cursor.getString(35);
        item.extraIndex = cursor.getInt(36);
        item.isAbroad = cursor.getInt(37);
        item.salesId = cursor.getInt(38);
        item.newPrice = cursor.getDouble(39);
        item.startTime = cursor.getInt(40);
        item.endTime = cursor.getInt(41);
		item.goodsNum = cursor.getInt(42);
		// Index 43 is sales_num because CREATE_TABLE declares it right after num (42) and before
		// islongtime (44) and create_time (45).
		item.salesNum = cursor.getInt(43);
		item.isLongTime = cursor.getInt(44);
		item.createTime = cursor.getInt(45);
        item.specOpen = cursor.getInt(46);
        item.isPromote = cursor.getInt(47);
        item.isQianggou = cursor.getInt(48);
        item.qianggouStartTime = cursor.getInt(49);
        item.qianggouEndTime = cursor.getInt(50);
        // Index 51 is price_range, the column that CREATE_TABLE declares by literal name.
        item.priceRange = cursor.getString(51);
        item.goodsImage = cursor.getString(52);
        item.goodsContent = cursor.getString(53);
		// brand_name is the last declared column, at index 54, so a full row has 55 columns
		// counting _ID.
		item.brandName = cursor.getString(54);
        return item;
	}

}
