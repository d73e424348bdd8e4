/*
 * Keeps a local SQLite catalogue of goods and turns its rows into GoodsBean2 objects whose selling
 * price already reflects sales, flash sales, member discount, supplier markup and group prices.
 * Each call first picks its table: plain xxgoods, or, when the account's store has a pickup id, a
 * per-pickup copy created on demand from CREATE_TABLE_SQL. The store reads join the sales table
 * and pass each row through buildGoodsFromCursor. Some reads then add supplier rows repriced by
 * applyMemberDiscount, and most end by passing the whole map through applyPriceAdjustments for
 * group prices. getInstance must run before any pricing, because it sets the static formatter and
 * discount ratio that buildGoodsFromCursor and applyMemberDiscount use. Batch writes run in one
 * transaction each and report failure by returning false.
 */
package app.store.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.bean.ActiveGoods;
import app.bean.GoodsBean2;
import app.bean.GroupPriceBean;
import app.bean.SupplierAgent;
import app.session.StoreInfo;
import app.session.AccountManager2;
import app.session.SupplierInfoStore;
import app.store.db.GoodsContract;
import app.store.db.SalesContract;
import app.util.FileLogger;
import app.util.StringUtils2;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Database handles come from BaseDao's getReadableDb and getWritableDb, keyed by a store id
 * string; the mall lookups and getOneGoodsDetail pass the literal "1" rather than a caller's id.
 */
public class GoodsDao extends BaseDao {

	public static final String TAG = "GoodsDao";

	/**
	 * Used only to build per-pickup tables: each use swaps the text xxgoods for xxgoods plus the
	 * pickup id, and "if not exists" makes the repeated execution on every call a no-op once the
	 * table exists. goods_id is unique, which is what lets replaceOrThrow in saveGoodsList
	 * overwrite a goods row by id.
	 */
	private static final String CREATE_TABLE_SQL = "create table if not exists xxgoods (_id integer not null primary key autoincrement, goods_id integer unique, store_id integer, gc_id text, onshelf_time integer, sort double, top double, goods_state integer, goods_price double, goods_name text, goods_desc text, goods_qrcode text, goods_barcode text, goods_attention text, goods_serve text, goods_link text, goods_audio text, goods_figure text, is_hot integer, browse_vol integer, sales_vol integer, goodsdrop integer, goods_storage integer, goods_addtime integer, goods_edittime integer, gou_num float, islove integer, goods_spec text, specid integer, goods_pv double, wx_share_text text, wx_share_figure text, sales_base integer, is_abroad integer, spec_open integer, is_promote integer, is_qianggou integer, qianggou_start_time integer, qianggou_end_time integer, spec_group text, price_range text, goods_image text, goods_content text, mall_goods_class integer, brand_id text, brand_name text, price_hide_desc text, allow_coupon integer, thirdpart_money_limit integer, mall_goods_class_1 integer, mall_goods_class_2 integer, mall_goods_class_3 integer, limit_buy integer, o_price_range text, pv_range text, is_special integer, goods_number text, is_booking integer, booking_delivery_time integer, pingyin text, pingyin_head text, goods_unit text, print_ids text, base_unit_name text, is_more_unit text, buy_limit_min integer, buy_limit_max integer, auxiliary_units text, default_unit_id text, buy_limit_type text, spec_attr text, online_sale_ctrl integer, pickup_sale_ctrl integer, base_unit_is_show integer, weight_unit integer, select_spec_name text, goods_plu_code text, sales_done_to_tmc integer )";

	/**
	 * Created lazily by getInstance. The constructor is public as well, but every instance shares
	 * the static pricing fields below.
	 */
	private static GoodsDao INSTANCE;

	/**
	 * Two decimals with US symbols, so the output always uses a dot and can be parsed back with
	 * Double.valueOf; HALF_UP rounding, so 3.456 formats as "3.46".
	 */
	private static DecimalFormat priceFormat;
	/**
	 * Member discount as a multiplier; it stays 1, meaning no discount, until getInstance has read
	 * the account.
	 */
	private static double discountRatio = 1;


	public GoodsDao() {
		super("xxgoods");

	}



	/**
	 * Unlike the instance, the formatter and ratio are rebuilt on every call, so a changed account
	 * discount takes effect the next time any caller fetches the instance.
	 */
	public static GoodsDao getInstance() {
		if (INSTANCE == null)
			INSTANCE = new GoodsDao();
		priceFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		priceFormat.setRoundingMode(RoundingMode.HALF_UP);
		// The account discount is in tenths: a value of 8 gives a ratio of 0.8, and 9.5 gives
		// 0.95.
		discountRatio = Double.valueOf(AccountManager2.getInstance().getDiscount()) / 10.0;
		return INSTANCE;
	}

	/**
	 * Builds the light bean for fetchAllGoodsPre's column subset, which has no sales join and no
	 * spec data.
	 */
	private GoodsBean2 cursorToGoodsBean(Cursor c) {
		return GoodsContract.fromCursorBrief(c); //无规格
	}


	/**
	 * Expects a code of the form "goodsId|spec", split on a literal pipe. For "123|5", goods 123
	 * is loaded; if it has specs open, "5" is stored as the specGroup string, otherwise it is
	 * parsed into specId. A code with no pipe returns an empty bean flagged notFound. A
	 * non-numeric id or spec part makes Integer.valueOf throw NumberFormatException, which is not
	 * caught here.
	 */
	public GoodsBean2 fetchGoodsBySpecCode(String storeID, String specCode) {
		GoodsBean2 goods = new GoodsBean2();
		long s = System.currentTimeMillis() / 1000;
		String[] parts = specCode.split("\\|");
		if (parts.length > 1) {
			// fetchOneGoodsByStoreAndId already tries the store, each supplier and then the mall
			// query, so notFound 1 here means all of them missed.
			goods = fetchOneGoodsByStoreAndId(storeID, Integer.valueOf(parts[0]));
			if (goods.notFound == 1) {
				// 查询集包
				ActiveDao actDao = ActiveDao.getInstance();
				// Second chance: an active-goods record with the same id is wrapped into a
				// GoodsBean2.
				ActiveGoods activeGoods = actDao.getByGoodsId(Integer.valueOf(parts[0]));
				if (activeGoods != null) {
					goods = new GoodsBean2(activeGoods);
				} else
					goods.notFound = 1;
			}
			// The spec part is written whatever the lookup outcome, so a not-found bean also
			// carries it.
			if (goods.specOpen == 1) {
				goods.specGroup = parts[1];
			} else {
				goods.specId = Integer.valueOf(parts[1]);
			}
		} else {
			//没有编码
			goods.notFound = 1;
		}

		return goods;
	}

	/**
	 * Matches the code against either goods_qrcode or goods_barcode. It tries the store's own
	 * table first, with the sales join. Only if that misses and there is no pickup id, it tries
	 * each supplier's rows in plain xxgoods. The first hit is returned after group-price
	 * adjustment; when nothing matches, or a query throws, the result is the bean flagged
	 * notFound.
	 */
	public GoodsBean2 fetchOneGoodsByCode(String storeId, String code) {
		// A one-entry map lets the map-based applyPriceAdjustments be reused for a single goods.
		ConcurrentHashMap<Integer, GoodsBean2> goodsList = new ConcurrentHashMap<Integer, GoodsBean2>();
		GoodsBean2 goods = new GoodsBean2();
		goods.notFound = 1;
		try {
			SQLiteDatabase db = this.getReadableDb(storeId);// 获取可读数据库对象
			String table = "xxgoods";
			// The pickup id is read from the logged-in account's store through AccountManager2,
			// not from the storeId argument, so the same table is chosen for any store passed in.
			// The same block, repeated in every method, creates the pickup table if needed and
			// redirects the queries to it.
			if (!TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
				String createTableSql = CREATE_TABLE_SQL;
				createTableSql = createTableSql.replace("xxgoods", "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId());
				db.execSQL(
						createTableSql);
				table = "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId();
			}
			// ORDER BY goods_id, sales_id DESC puts the row with the highest sales_id first, and
			// only that first row is read here.
			Cursor c = db
					.rawQuery(
							"select * from " + table + " left join sales on gid=goods_id  where goods_state = 1 and online_sale_ctrl = 1 and (goods_qrcode = ? or goods_barcode = ?) and store_id = ? ORDER BY goods_id,sales_id DESC",
							new String[]{code, code, storeId});// 执行查询语句
			if (c != null && c.moveToNext()) {
				goods = this.buildGoodsFromCursor(c);
				c.close();
				// applyPriceAdjustments edits the beans in place and returns the same map, so the
				// loop below just takes back the single entry.
				goodsList.put(goods.goodsId, goods);
				goodsList = applyPriceAdjustments(goodsList);
				Enumeration<GoodsBean2> goodss = goodsList.elements();
				while(goodss.hasMoreElements()) {
					goods = goodss.nextElement();
				}
				return goods;
			}
			if (c != null)
				c.close();

			//上线如果是供应商，看下供应商有没有
			if (SupplierInfoStore.getInstance(storeId).size() > 0 && TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
				// Supplier goods live in plain xxgoods under the supplier's own store_id and are
				// read without the sales join, so they go through fromCursor and
				// applyMemberDiscount instead of buildGoodsFromCursor.
				List<SupplierAgent> list = SupplierInfoStore.getInstance(storeId).getItems();
				// The loop stops at the first supplier with a match, so supplier order decides
				// which goods wins when two suppliers share a code.
				for (SupplierAgent sel : list) {
					String sql = String.format("select * from %s where %s = 1 and %s = 1 and store_id = ? and (goods_qrcode = ? or goods_barcode = ?)",
							"xxgoods", "goods_state", "online_sale_ctrl");
					c = db.rawQuery(sql, new String[]{String.valueOf(sel.supplierSid), code, code});
					if (c != null && c.moveToNext()) {

						// Column values are read with the supplier's prices; applyMemberDiscount
						// then adds the markup and tags the bean with the supplier and agent
						// details.
						goods = GoodsContract.fromCursor(c);
						goods = applyMemberDiscount(goods, sel);
						c.close();
						goodsList.put(goods.goodsId, goods);
						goodsList = applyPriceAdjustments(goodsList);
						Enumeration<GoodsBean2> goodss = goodsList.elements();
						while(goodss.hasMoreElements()) {
							goods = goodss.nextElement();
						}
						return goods;
					}
					if (c != null)
						c.close();
				}
			}

		} catch (Exception e) {
			// Errors are only logged; the caller gets whatever goods held at that point, normally
			// the notFound bean.
			FileLogger.errorAndWriteFile("SQLBUG--->", "fetchOneGoods " + e.getMessage());
		}
		return goods;
	}


	/**
	 * Returns the favourited goods (islove = 1) for the store plus favourited goods of each
	 * supplier. Unlike the other reads, neither query filters on goods_state or online_sale_ctrl.
	 * The list order follows ConcurrentHashMap iteration, not the SQL ORDER BY. On an exception
	 * the list is returned empty.
	 */
	public List<GoodsBean2> fetchAllCollectGoods(String storeId) {
		ConcurrentHashMap<Integer, GoodsBean2> goodsList = new ConcurrentHashMap<Integer, GoodsBean2>();
		List<GoodsBean2> fetchItems = new ArrayList<GoodsBean2>();
		try {
			SQLiteDatabase db = this.getReadableDb(storeId);// 获取可读数据库对象
			String table = "xxgoods";
			if (!TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
				String createTableSql = CREATE_TABLE_SQL;
				createTableSql = createTableSql.replace("xxgoods", "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId());
				db.execSQL(
						createTableSql);
				table = "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId();
			}

			Cursor c = db
					.rawQuery(
							"select * from " + table + " left join sales on gid=goods_id  where islove = 1 and store_id = ? ORDER BY goods_id,sales_id DESC",
							new String[]{storeId});// 执行查询语句

			if (c != null) {
				while (c.moveToNext()) {
					GoodsBean2 items = this.buildGoodsFromCursor(c);
					// Keyed by goods id, so when the join yields several sales rows for one goods
					// each later row replaces the earlier one; with sales_id descending, the kept
					// bean is built from the lowest sales_id.
					goodsList.put(items.goodsId, items);
				}
				c.close();// 关闭游标
			}


			// The supplier merge is skipped whenever a pickup id is set, because supplier rows are
			// only looked up in plain xxgoods.
			if (SupplierInfoStore.getInstance(storeId).size() > 0 && TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
				List<SupplierAgent> list = SupplierInfoStore.getInstance(storeId).getItems();
				for (SupplierAgent sel : list) {
					//无论上线于否，只要精要了，离线购买时 就可以添加了
					String sql = String.format("select * from %s where %s = 1 and store_id = ?", "xxgoods", "islove");
					// A supplier row with the same goods id as a store row replaces it in the map.
					c = db.rawQuery(sql, new String[]{String.valueOf(sel.supplierSid)});

					if (c != null) {
						while (c.moveToNext()) {
							GoodsBean2 items = GoodsContract.fromCursor(c);
							items = applyMemberDiscount(items, sel);
							goodsList.put(items.goodsId, items);
						}
						c.close();// 关闭游标

					}
				}
			}

			// Group prices are applied once to the merged map, covering store and supplier goods
			// alike.
			goodsList = applyPriceAdjustments(goodsList);
			Enumeration<GoodsBean2> goodss = goodsList.elements();
			while (goodss.hasMoreElements())
				fetchItems.add(goodss.nextElement());

		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "fetchAllCollectGoods " + e.getMessage());
		}
		return fetchItems;
	}

	/**
	 * Returns every goods on sale for the store, keyed by goods id, with supplier goods merged in
	 * and group prices applied. If the first query throws, the catch logs it and runs the same
	 * query once more without protection, so a second failure propagates to the caller. The
	 * supplier merge and adjustments sit in a separate try, so their failure still returns the
	 * store goods already loaded.
	 */
	public ConcurrentHashMap<Integer, GoodsBean2> fetchAllGoods(String storeId) {
		// Kept outside the try because the catch-block retry needs its own table name; table is
		// scoped to the try.
		String retryTable = "xxgoods";
		// A null or empty store id returns an empty map without opening the database.
		if (StringUtils2.isEmptyOrNull(storeId)) {
			return new ConcurrentHashMap<Integer, GoodsBean2>();
		}
		long start = System.currentTimeMillis();

		// Timing logs measure from start, so each logged figure is cumulative: 1500 ms since start
		// logs as "1.5秒".
		FileLogger.errorWithTag("fetchAllGoods", "start_" + storeId);
		ConcurrentHashMap<Integer, GoodsBean2> goodsMap = new ConcurrentHashMap<Integer, GoodsBean2>();
		try {
			SQLiteDatabase db = this.getReadableDb(storeId);// 获取可读数据库对象
			String table = "xxgoods";

			if (!TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
				String createTableSql = CREATE_TABLE_SQL;
				createTableSql = createTableSql.replace("xxgoods", "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId());
				db.execSQL(
						createTableSql);
				table = "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId();
			}
			// The subtraction is done in long milliseconds and then held as a double so that the
			// division below keeps fractions.
			double cost = System.currentTimeMillis() - start;
			FileLogger.errorWithTag("fetchAllGoods 耗时getReadableDb", cost * 1.0 / 1000 + "秒");
			Cursor c = db
					.rawQuery(
							"select * from " + table + " left join sales on gid=goods_id  where goods_state=1 and online_sale_ctrl = 1 and store_id = ? ORDER BY goods_id,sales_id DESC",
							new String[]{storeId});// 执行查询语句
			double cos2 = System.currentTimeMillis() - start;
			FileLogger.errorWithTag("fetchAllGoods rawQuery", cos2 * 1.0 / 1000 + "秒");
			GoodsBean2 items;
			if (c != null) {
				while (c.moveToNext()) {
					items = this.buildGoodsFromCursor(c);
					goodsMap.put(items.goodsId, items);
				}
				c.close();// 关闭游标
			}

			double cos3 = System.currentTimeMillis() - start;
			FileLogger.errorWithTag("fetchAllGoods initGoodsWithCursor", cos3 * 1.0 / 1000 + "秒");

		} catch (Exception e) {
			// Rows put before the failure stay in goodsMap; the retry overwrites them by goods id
			// rather than starting again from an empty map.
			FileLogger.errorAndWriteFile("SQLBUG--->", "fetchAllGoods " + e.getMessage());
			// 出错后不捕获地重查一次
			SQLiteDatabase db = this.getReadableDb(storeId);
			// The retry rebuilds the table choice itself because the try's local variables are out
			// of scope here.
			if (!TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
				String createTableSql = CREATE_TABLE_SQL;
				createTableSql = createTableSql.replace("xxgoods", "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId());
				db.execSQL(
						createTableSql);
				retryTable = "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId();
			}
			double cost = System.currentTimeMillis() - start;
			FileLogger.errorWithTag("fetchAllGoods 耗时getReadableDb", cost * 1.0 / 1000 + "秒");
			Cursor c = db
					.rawQuery(
							"select * from " + retryTable + " left join sales on gid=goods_id  where goods_state=1 and online_sale_ctrl = 1 and store_id = ? ORDER BY goods_id,sales_id DESC",
							new String[]{storeId});// 执行查询语句
			double cos2 = System.currentTimeMillis() - start;
			FileLogger.errorWithTag("fetchAllGoods rawQuery", cos2 * 1.0 / 1000 + "秒");
			GoodsBean2 items;
			if (c != null) {
				while (c.moveToNext()) {
					items = this.buildGoodsFromCursor(c);
					goodsMap.put(items.goodsId, items);
				}
				c.close();// 关闭游标
			}

			double cos3 = System.currentTimeMillis() - start;
			FileLogger.errorWithTag("fetchAllGoods initGoodsWithCursor", cos3 * 1.0 / 1000 + "秒");
		}

		// Runs after either path above, so supplier goods and group prices are added even when the
		// first query needed its retry.
		try {
			//上线如果是供应商，看下供应商有没有
			if (SupplierInfoStore.getInstance(storeId).size() > 0 && TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
				List<SupplierAgent> list = SupplierInfoStore.getInstance(storeId).getItems();
				for (SupplierAgent sel : list) {
					GoodsBean2 items;
					// A fresh handle is fetched per supplier because db was local to the earlier
					// try.
					Cursor c = this.getReadableDb(storeId).rawQuery(
							"select * from xxgoods where goods_state=1 and online_sale_ctrl = 1 and store_id = ?",
							new String[]{String.valueOf(sel.supplierSid)});
					if (c != null) {
						while (c.moveToNext()) {
							items = GoodsContract.fromCursor(c);
							items = applyMemberDiscount(items, sel);
							// Supplier goods take precedence: a shared goods id ends with the
							// supplier's repriced bean.
							goodsMap.put(items.goodsId, items);
						}
						c.close();// 关闭游标
					}
				}
			}

			// A failure partway through leaves some goods adjusted and others not; the map is
			// still returned.
			goodsMap = applyPriceAdjustments(goodsMap);

		} catch (Exception e) {
			FileLogger.errorAndWriteFile("Exception--->", "fetchAllGoods " + e.getMessage());
		}
		double cost = System.currentTimeMillis() - start;
		FileLogger.errorWithTag("fetchAllGoods 耗时", cost * 1.0 / 1000 + "秒");
		return goodsMap;
	}


	//不取图片
	public ConcurrentHashMap<Integer, GoodsBean2> fetchAllGoodsPre(String storeId) {

		// Fast listing for pickup sales: only the listed columns, filtered by goods_state and
		// pickup_sale_ctrl, with no store_id filter, no sales join, no supplier merge and no
		// group-price pass. An empty store id returns an empty map; a failure returns whatever was
		// read before it.
		if (StringUtils2.isEmptyOrNull(storeId)) {
			return new ConcurrentHashMap<Integer, GoodsBean2>();
		}
		long start = System.currentTimeMillis();

		FileLogger.errorWithTag("fetchAllGoodsPre", "start_" + storeId);
		ConcurrentHashMap<Integer, GoodsBean2> goodsMap = new ConcurrentHashMap<Integer, GoodsBean2>();
		try {
			SQLiteDatabase db = this.getReadableDb(storeId);// 获取可读数据库对象
			String table = "xxgoods";

			if (!TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
				String createTableSql = CREATE_TABLE_SQL;
				createTableSql = createTableSql.replace("xxgoods", "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId());
				db.execSQL(
						createTableSql);
				table = "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId();
			}
			double cost = System.currentTimeMillis() - start;
			FileLogger.errorWithTag("fetchAllGoodsPre 耗时getReadableDb", cost * 1.0 / 1000 + "秒");
			// Only these columns reach fromCursorBrief, so any field the brief bean needs has to
			// be selected here.
			String sql = "select goods_id, goods_price, goods_name, goods_barcode, spec_open, spec_group, price_range, goods_number, pingyin_head, goods_unit, is_more_unit, weight_unit, goods_plu_code " +
					"from " + table + " where goods_state=1 and pickup_sale_ctrl = 1";
			// No bind arguments are needed because the statement has no placeholders.
			Cursor c = db
					.rawQuery(
							sql,
							null);// 执行查询语句
			double cos2 = System.currentTimeMillis() - start;
			FileLogger.errorWithTag("fetchAllGoodsPre rawQuery", cos2 * 1.0 / 1000 + "秒");
			GoodsBean2 items;
			if (c != null) {
				while (c.moveToNext()) {
					items = this.cursorToGoodsBean(c);

					goodsMap.put(items.goodsId, items);
				}
				c.close();// 关闭游标
			}

			double cos3 = System.currentTimeMillis() - start;
			FileLogger.errorWithTag("fetchAllGoodsPre initGoodsWithCursor", cos3 * 1.0 / 1000 + "秒");

		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "fetchAllGoodsPre " + e.getMessage());
		}
		double cost = System.currentTimeMillis() - start;
		FileLogger.errorWithTag("fetchAllGoodsPre 耗时", cost * 1.0 / 1000 + "秒");
		return goodsMap;
	}

	/**
	 * Takes the same path as fetchAllGoods, including the single unprotected retry and the
	 * separate supplier and group-price step, and differs only in its log tags.
	 */
	public ConcurrentHashMap<Integer, GoodsBean2> fetchAllGoodsToHashtable(String storeId) {
		// Table name for the catch-block retry, which cannot see the try's table variable.
		String retryTable = "xxgoods";
		if (StringUtils2.isEmptyOrNull(storeId)) {
			return new ConcurrentHashMap<Integer, GoodsBean2>();
		}
		long start = System.currentTimeMillis();

		FileLogger.errorWithTag("fetchAllGoodsToHashtable", "start_" + storeId);
		ConcurrentHashMap<Integer, GoodsBean2> goodsMap = new ConcurrentHashMap<Integer, GoodsBean2>();
		try {
			SQLiteDatabase db = this.getReadableDb(storeId);// 获取可读数据库对象
			String table = "xxgoods";

			if (!TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
				String createTableSql = CREATE_TABLE_SQL;
				createTableSql = createTableSql.replace("xxgoods", "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId());
				db.execSQL(
						createTableSql);
				table = "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId();
			}
			double cost = System.currentTimeMillis() - start;
			FileLogger.errorWithTag("fetchAllGoodsToHashtable 耗时getReadableDb", cost * 1.0 / 1000 + "秒");
			Cursor c = db
					.rawQuery(
							"select * from " + table + " left join sales on gid=goods_id  where goods_state=1 and online_sale_ctrl = 1 and store_id = ? ORDER BY goods_id,sales_id DESC",
							new String[]{storeId});// 执行查询语句
			double cos2 = System.currentTimeMillis() - start;
			FileLogger.errorWithTag("fetchAllGoodsToHashtable rawQuery", cos2 * 1.0 / 1000 + "秒");
			GoodsBean2 items;
			if (c != null) {
				while (c.moveToNext()) {
					items = this.buildGoodsFromCursor(c);
					goodsMap.put(items.goodsId, items);
				}
				c.close();// 关闭游标
			}

			double cos3 = System.currentTimeMillis() - start;
			FileLogger.errorWithTag("fetchAllGoodsToHashtable initGoodsWithCursor", cos3 * 1.0 / 1000 + "秒");

		} catch (Exception e) {
			// As in fetchAllGoods, a failure of this retry propagates instead of being logged.
			FileLogger.errorAndWriteFile("SQLBUG--->", "fetchAllGoodsToHashtable " + e.getMessage());
			// 出错后不捕获地重查一次
			SQLiteDatabase db = this.getReadableDb(storeId);
			if (!TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
				String createTableSql = CREATE_TABLE_SQL;
				createTableSql = createTableSql.replace("xxgoods", "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId());
				db.execSQL(
						createTableSql);
				retryTable = "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId();
			}
			double cost = System.currentTimeMillis() - start;
			FileLogger.errorWithTag("fetchAllGoodsToHashtable 耗时getReadableDb", cost * 1.0 / 1000 + "秒");
			Cursor c = db
					.rawQuery(
							"select * from " + retryTable + " left join sales on gid=goods_id  where goods_state=1 and online_sale_ctrl = 1 and store_id = ? ORDER BY goods_id,sales_id DESC",
							new String[]{storeId});// 执行查询语句
			double cos2 = System.currentTimeMillis() - start;
			FileLogger.errorWithTag("fetchAllGoodsToHashtable rawQuery", cos2 * 1.0 / 1000 + "秒");
			GoodsBean2 items;
			if (c != null) {
				while (c.moveToNext()) {
					items = this.buildGoodsFromCursor(c);
					goodsMap.put(items.goodsId, items);
				}
				c.close();// 关闭游标
			}

			double cos3 = System.currentTimeMillis() - start;
			FileLogger.errorWithTag("fetchAllGoodsToHashtable initGoodsWithCursor", cos3 * 1.0 / 1000 + "秒");
		}

		try {
			//上线如果是供应商，看下供应商有没有
			if (SupplierInfoStore.getInstance(storeId).size() > 0 && TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
				List<SupplierAgent> list = SupplierInfoStore.getInstance(storeId).getItems();
				for (SupplierAgent sel : list) {
					GoodsBean2 items;
					Cursor c = this.getReadableDb(storeId).rawQuery(
							"select * from xxgoods where goods_state=1 and online_sale_ctrl = 1 and store_id = ?",
							new String[]{String.valueOf(sel.supplierSid)});
					if (c != null) {
						while (c.moveToNext()) {
							items = GoodsContract.fromCursor(c);
							items = applyMemberDiscount(items, sel);
							goodsMap.put(items.goodsId, items);
						}
						c.close();// 关闭游标
					}
				}
			}

			goodsMap = applyPriceAdjustments(goodsMap);

		} catch (Exception e) {
			FileLogger.errorAndWriteFile("Exception--->", "fetchAllGoodsToHashtable " + e.getMessage());
		}
		double cost = System.currentTimeMillis() - start;
		FileLogger.errorWithTag("fetchAllGoodsToHashtable 耗时", cost * 1.0 / 1000 + "秒");
		return goodsMap;
	}

	/**
	 * Lists on-sale goods of one brand across the mall database, sorted by GoodsSortComparator. An
	 * empty brand id returns an empty list; a failure returns what was added before it.
	 */
	public List<GoodsBean2> fetchMallBrandGoods(String brandId) {
		GoodsBean2 goods = new GoodsBean2();
		ConcurrentHashMap<Integer, GoodsBean2> goodsList = new ConcurrentHashMap<Integer, GoodsBean2>();
		List<GoodsBean2> fetchItems = new ArrayList<GoodsBean2>();
		if (StringUtils2.isEmptyOrNull(brandId)) {
			return fetchItems;
		}
		try {
			// The mall queries open the database for store "1" and do not filter by store_id.
			SQLiteDatabase db = this.getReadableDb("1");// 获取可读数据库对象
			String table = "xxgoods";
			if (!TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
				String createTableSql = CREATE_TABLE_SQL;
				createTableSql = createTableSql.replace("xxgoods", "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId());
				db.execSQL(
						createTableSql);
				table = "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId();
			}

			// brand_id is matched as text containing the id wrapped in double quotes, so brand 12
			// matches a value holding "12" but not one holding only "123".
			Cursor c = db
					.rawQuery(
							"select * from " + table + " left join sales on gid=goods_id  where goods_state=1 and online_sale_ctrl = 1 and brand_id like ? ORDER BY goods_id,sales_id DESC",
							new String[]{"%\"" + brandId + "\"%"});// 执行查询语句

			GoodsBean2 items;
			if (c != null) {
				while (c.moveToNext()) {
					items = this.buildGoodsFromCursor(c);
					goodsList.put(items.goodsId, items);
				}
				c.close();// 关闭游标
			}

			goodsList = applyPriceAdjustments(goodsList);
			Enumeration<GoodsBean2> goodss = goodsList.elements();
			while (goodss.hasMoreElements()) {
				fetchItems.add(goodss.nextElement());
			}

			// Sorting happens after group prices, so the order is the comparator's and not the
			// query's.
			this.sortGoods(fetchItems);

		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "fetchMallBrandGoods " + e.getMessage());
		}
		return fetchItems;
	}


	/**
	 * Lists on-sale goods whose mall_goods_class equals classId, priced, group-adjusted and sorted
	 * like the brand listing. An empty id returns an empty list.
	 */
	public List<GoodsBean2> fetchMallClassGoods(String classId) {
		ConcurrentHashMap<Integer, GoodsBean2> goodsList = new ConcurrentHashMap<Integer, GoodsBean2>();
		List<GoodsBean2> fetchItems = new ArrayList<GoodsBean2>();
		if (StringUtils2.isEmptyOrNull(classId)) {
			return fetchItems;
		}
		try {
			// Mall lookups always read the database for store "1".
			SQLiteDatabase db = this.getReadableDb("1");// 获取可读数据库对象
			String table = "xxgoods";
			if (!TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
				String createTableSql = CREATE_TABLE_SQL;
				createTableSql = createTableSql.replace("xxgoods", "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId());
				db.execSQL(
						createTableSql);
				table = "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId();
			}
			Cursor c = db
					.rawQuery(
							"select * from " + table + " left join sales on gid=goods_id  where goods_state=1 and online_sale_ctrl = 1 and mall_goods_class = ? ORDER BY goods_id,sales_id DESC",
							new String[]{classId});// 执行查询语句

			GoodsBean2 items;
			if (c != null) {
				while (c.moveToNext()) {
					items = this.buildGoodsFromCursor(c);
					goodsList.put(items.goodsId, items);
				}
				c.close();// 关闭游标
			}

			goodsList = applyPriceAdjustments(goodsList);
			Enumeration<GoodsBean2> goodss = goodsList.elements();
			while (goodss.hasMoreElements()) {
				fetchItems.add(goodss.nextElement());
			}

			// Pinned goods first, then by sort value, both descending.
			this.sortGoods(fetchItems);

		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", " " + e.getMessage());
		}
		return fetchItems;
	}

	/**
	 * The condition must be a complete SQL boolean expression over the joined columns, for example
	 * mall_goods_class_1 = 3. It is appended after the fixed filters and before ORDER BY. With an
	 * empty bind array it cannot use ? placeholders. An empty condition returns an empty list.
	 */
	public List<GoodsBean2> fetchMallClassGoodsByCondition(String condition) {
		ConcurrentHashMap<Integer, GoodsBean2> goodsList = new ConcurrentHashMap<Integer, GoodsBean2>();
		List<GoodsBean2> fetchItems = new ArrayList<GoodsBean2>();
		if (StringUtils2.isEmptyOrNull(condition)) {
			return fetchItems;
		}
		try {
			SQLiteDatabase db = this.getReadableDb("1");// 获取可读数据库对象
			String table = "xxgoods";
			if (!TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
				String createTableSql = CREATE_TABLE_SQL;
				createTableSql = createTableSql.replace("xxgoods", "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId());
				db.execSQL(
						createTableSql);
				table = "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId();
			}
			// condition 是直接拼入的 SQL 条件片段
			Cursor c = db
					.rawQuery(
							"select * from " + table + " left join sales on gid=goods_id  where goods_state=1 and online_sale_ctrl = 1 and " + condition + " ORDER BY goods_id,sales_id DESC",
							new String[]{});// 执行查询语句

			GoodsBean2 items;
			if (c != null) {
				while (c.moveToNext()) {
					items = this.buildGoodsFromCursor(c);
					goodsList.put(items.goodsId, items);
				}
				c.close();// 关闭游标
			}

			goodsList = applyPriceAdjustments(goodsList);
			Enumeration<GoodsBean2> goodss = goodsList.elements();
			while (goodss.hasMoreElements()) {
				fetchItems.add(goodss.nextElement());
			}

			this.sortGoods(fetchItems);

		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "fetchMallClassGoodsWith " + e.getMessage());
		}
		return fetchItems;
	}

	/**
	 * Fills only four detail fields and leaves every other field of the bean at its default. A
	 * goods id with no row returns a fresh bean, and so does a failure.
	 */
	public GoodsBean2 getOneGoodsDetail(long goodsId) {
		GoodsBean2 goods = new GoodsBean2();
		try {
			// The mall database is read, with no store_id filter.
			SQLiteDatabase db = this.getReadableDb("1");// 获取可读数据库对象
			String table = "xxgoods";
			if (!TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
				String createTableSql = CREATE_TABLE_SQL;
				createTableSql = createTableSql.replace("xxgoods", "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId());
				db.execSQL(
						createTableSql);
				table = "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId();
			}

			Cursor c = db
					.rawQuery(
							"select * from " + table + " where goods_id = ?",
							new String[]{String.valueOf(goodsId)});// 执行查询语句
			if (c != null && c.moveToNext()) {
				// Read by position: in CREATE_TABLE_SQL order, 17 is goods_figure, 30
				// wx_share_text, 31 wx_share_figure and 42 goods_content. Inserting a column
				// before these positions would shift every one of them.
				goods.figureJson = c.getString(17);
				goods.shareFigureJson = c.getString(31);
				goods.wxShareText = c.getString(30);
				goods.goodsContent = c.getString(42);
				c.close();
				return goods;
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "getOneGoodsDetail " + e.getMessage());
		}
		return goods;
	}

	/**
	 * Sorts the caller's list in place.
	 */
	public void sortGoods(List<GoodsBean2> fetchItems) {
		Collections.sort(fetchItems, new GoodsSortComparator());
	}

	/**
	 * Turns one joined row into a priced bean. The state field carries the outcome: 1 or 2 keep
	 * the sale price, and -1 drops to the list price with member discount. Goods with specs get a
	 * price range computed from the spec JSON. Goods without specs get a sale window check, a
	 * sold-quota check and, for partners with conflict type "1", a check of member price against
	 * sale price. It reads the static priceFormat and discountRatio, so getInstance must have run.
	 */
	private GoodsBean2 buildGoodsFromCursor(Cursor c) {
		// Current time in epoch seconds, the unit used for sale and flash-sale start and end
		// times.
		long s = System.currentTimeMillis() / 1000;
		GoodsBean2 goods = GoodsContract.fromCursor(c);
		// the goods' sale, where the query joins it (left join sales on gid=goods_id)
		int sale = c.getColumnIndex(SalesContract.salesId);
		// getColumnIndex gives -1 when the cursor lacks the sales columns, and the value is null
		// when the left join found no sale. In both cases priceInfo keeps whatever fromCursor set.
		if (sale >= 0 && !c.isNull(sale)) {
			goods.priceInfo.salesId = c.getInt(sale);
			goods.priceInfo.newPrice = c.getDouble(c.getColumnIndex(SalesContract.newPrice));
			goods.priceInfo.startTime = c.getInt(c.getColumnIndex(SalesContract.startTime));
			goods.priceInfo.endTime = c.getInt(c.getColumnIndex(SalesContract.endTime));
			goods.priceInfo.num = c.getFloat(c.getColumnIndex(SalesContract.num));
			goods.priceInfo.salesNum = c.getFloat(c.getColumnIndex(SalesContract.salesNum));
			goods.priceInfo.longTime = c.getInt(c.getColumnIndex(SalesContract.isLongTime));
		}
		// Spec goods are priced from their ranges and spec JSON; the single-price branch further
		// down handles the rest.
		if (goods.specOpen == 1) {
			// For a partner with conflict type "0" only the displayed range changes: priceRange
			// takes oPriceRange, and state and price stay as loaded.
			if ((AccountManager2.getInstance().getIsPartner() == 1 && AccountManager2.getInstance().getPriceConflictType().equals("0"))) {
				goods.priceRange = goods.oPriceRange;
			} else {
				// A promotion or flash-sale flag makes state 1 and records the current price as
				// newPrice.
				if (goods.isPromote == 1 || goods.isQianggou == 1) {
					goods.state = 1;
					goods.priceInfo.newPrice = goods.price;
					if (goods.isQianggou == 1) {
						//抢购
						goods.priceInfo.longTime = 0;
						goods.priceInfo.startTime = goods.qianggouStartTime;
						goods.priceInfo.endTime = goods.qianggouEndTime;
						// A flash sale counts only while start <= now < end. Outside that window
						// state becomes -1, which also stops the range recalculation below.
						if (goods.priceInfo.endTime > s && goods.priceInfo.startTime <= s) {
							if (goods.priceInfo.newPrice < goods.price) {
								goods.price = goods.priceInfo.newPrice;
							}
						} else {
							goods.state = -1;
						}
					} else {
						// A plain promotion is marked long-running, so it has no end time to
						// expire.
						goods.priceInfo.longTime = 1;
						if (goods.priceInfo.newPrice < goods.price) {
							goods.price = goods.priceInfo.newPrice;
						}
					}

				}

				// The range recalculation runs only for partners with conflict type "1" whose
				// goods still have a positive state.
				if (goods.state > 0 && (AccountManager2.getInstance().getIsPartner() == 1 && AccountManager2.getInstance().getPriceConflictType().equals("1"))) {
					// When a store group price id is set, nothing happens here, because
					// applyPriceAdjustments prices those goods later.
					if (!(StringUtils2.isEmptyOrNull(AccountManager2.getInstance().getStoreGroupPriceId())
							|| AccountManager2.getInstance().getStoreGroupPriceId().equalsIgnoreCase("0"))) {

					} else {
						// Goods without spec JSON keep their loaded range.
						if (!StringUtils2.isEmptyOrNull(goods.specAttr)) {
							double max = 0, min = Double.MAX_VALUE;
							try {
								// Each key of specAttr is one spec holding its promotion price,
								// store price and pv. The range's min and max are collected over
								// all specs, and the first spec visited decides whether state
								// turns -1, so JSON key order matters.
								JSONObject jsonspecattr = new JSONObject(goods.specAttr);
								Iterator<String> item = jsonspecattr.keys();
								boolean firstCome = true;
								while (item.hasNext()) {
									String key = item.next();
									double specPrice = jsonspecattr.getJSONObject(key).getDouble("spec_promote_price");
									double storeSpecPrice = jsonspecattr.getJSONObject(key).getDouble("spec_price");
									double specGoodsPv = jsonspecattr.getJSONObject(key).getDouble("spec_goods_pv");
									double discountPrice = 0;
									// With discount type "1" only the pv part of the price is
									// discounted: a store price of 100 with pv 20 and ratio 0.8
									// gives 100 - 20 + 16 = 96; otherwise it gives 100 * 0.8 = 80.
									if (AccountManager2.getInstance().getIsPartner() == 1 && AccountManager2.getInstance().getDiscountType().equalsIgnoreCase("1")) {
										discountPrice = storeSpecPrice - specGoodsPv + specGoodsPv * discountRatio;
									} else
										discountPrice = storeSpecPrice * discountRatio;

									// Example with ratio 0.8 and discount type other than "1": a
									// spec of store price 100 and promotion 90 has a member price
									// of 80, below 90. If it is the first spec, state becomes -1
									// and the range uses the store price 100. A spec promoted at
									// 70 would instead keep 70 in the range.
									if (discountPrice < specPrice) {
										// firstCome is cleared by the first spec on either branch,
										// so only a first spec whose member price is lower can
										// switch state to -1.
										if (firstCome) {
											firstCome = false;
											goods.state = -1;
										}
										if (goods.state == -1) {
											if (min > storeSpecPrice)
												min = storeSpecPrice;
											if (max < storeSpecPrice)
												max = storeSpecPrice;
										} else {
											if (min > discountPrice)
												min = discountPrice;
											if (max < discountPrice)
												max = discountPrice;
										}
									} else {
										// Once state is -1, promotion prices are converted back by
										// undoing the discount. With ratio 0.8 and a discount type
										// other than "1", a promotion of 72 enters the range as
										// 90.
										if (goods.state == -1) {
											if (AccountManager2.getInstance().getIsPartner() == 1 && AccountManager2.getInstance().getDiscountType().equalsIgnoreCase("1"))
												specPrice = specPrice + specGoodsPv - discountRatio * specGoodsPv;
											else
												specPrice = (specPrice * 1.0) / discountRatio;
											if (min > specPrice)
												min = specPrice;
											if (max < specPrice)
												max = specPrice;
										} else {
											if (min > specPrice)
												min = specPrice;
											if (max < specPrice)
												max = specPrice;
										}
										firstCome = false;
									}
								}

								// Concatenating a double keeps Java's own text: one spec at 100
								// gives priceRange "100.0" and sets price to 100; differing values
								// give "min~max", as in "80.0~96.0".
								if (min == max) {
									goods.priceRange = "" + min;
									goods.price = min;
								} else
									goods.priceRange = min + "~" + max;
								// A range that dropped the promotion is copied into oPriceRange as
								// well.
								if (goods.state < 0)
									goods.oPriceRange = goods.priceRange;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

			}

		} else {
			// The loaded price before any discount; every member-price calculation below starts
			// from it.
			double concretePrice = goods.price;

			// A non-zero salesId means a sale row was joined, so the goods starts as on sale.
			if (goods.priceInfo.salesId != 0) {
				goods.state = 1;
			}

			//SKU
			if (goods.priceInfo.num != 0) {
				// A non-zero num marks a sale with a quantity cap, and state 2 records that. Once
				// salesNum reaches num, the sale is dropped: state -1 and price becomes the member
				// price.
				goods.state = 2;
				if (goods.priceInfo.num <= goods.priceInfo.salesNum) {
					goods.state = -1;
					// Example: a price of 50, pv 10 and ratio 0.9 gives 49.00 with discount type
					// "1", and 45.00 otherwise.
					if (AccountManager2.getInstance().getIsPartner() == 1 && AccountManager2.getInstance().getDiscountType().equalsIgnoreCase("1"))
						goods.price = Double.valueOf(priceFormat.format(concretePrice - goods.goodsPv + goods.goodsPv * discountRatio));
					else
						goods.price = Double.valueOf(priceFormat.format(concretePrice * discountRatio));
					// newPrice keeps the undiscounted price once the sale no longer applies.
					goods.priceInfo.newPrice = concretePrice;
					//同际规格价格也相应变更
					for (int i = 0; i < goods.getSpecList().size(); i++) {
						// costPrice keeps each spec's pre-discount price before the member
						// discount overwrites price.
						goods.getSpecList().get(i).costPrice = goods.getSpecList().get(i).price;//做原始价格 调价用
						if (AccountManager2.getInstance().getIsPartner() == 1 && AccountManager2.getInstance().getDiscountType().equalsIgnoreCase("1"))
							goods.getSpecList().get(i).price = Double.valueOf(priceFormat.format(goods.getSpecList().get(i).price - goods.getSpecList().get(i).popularity + goods.getSpecList().get(i).popularity * discountRatio));
						else
							goods.getSpecList().get(i).price = Double.valueOf(priceFormat.format(goods.getSpecList().get(i).price * discountRatio));
					}
				}
			}

			// 不在促销时间内
			if (!(goods.priceInfo.num != 0 && goods.priceInfo.num <= goods.priceInfo.salesNum) && ((goods.priceInfo.endTime <= s && goods.priceInfo.longTime != 1) || goods.priceInfo.startTime > s)) {
				// Runs when the sale window is over (ended and not long-running) or has not
				// started. The quota test excludes goods already repriced by the sold-out case
				// above, so their specs are not discounted twice. With no joined sale, the times
				// and longTime are whatever fromCursor set; if those are 0, the goods takes this
				// path and simply gets the member price.
				goods.state = -1;
				if (AccountManager2.getInstance().getIsPartner() == 1 && AccountManager2.getInstance().getDiscountType().equalsIgnoreCase("1"))
					goods.price = Double.valueOf(priceFormat.format(concretePrice - goods.goodsPv + goods.goodsPv * discountRatio));
				else
					goods.price = Double.valueOf(priceFormat.format(concretePrice * discountRatio));
				goods.priceInfo.newPrice = concretePrice;
				//同际规格价格也相应变更
				for (int i = 0; i < goods.getSpecList().size(); i++) {
					goods.getSpecList().get(i).costPrice = goods.getSpecList().get(i).price;//做原始价格 调价用
					if (AccountManager2.getInstance().getIsPartner() == 1 && AccountManager2.getInstance().getDiscountType().equalsIgnoreCase("1"))
						goods.getSpecList().get(i).price = Double.valueOf(priceFormat.format(goods.getSpecList().get(i).price - goods.getSpecList().get(i).popularity + goods.getSpecList().get(i).popularity * discountRatio));
					else
						goods.getSpecList().get(i).price = Double.valueOf(priceFormat.format(goods.getSpecList().get(i).price * discountRatio));
				}
			}
			// For partners with conflict type "1", a goods still on sale is compared against the
			// member price, and the cheaper of the two wins.
			if (goods.state > 0 && AccountManager2.getInstance().getIsPartner() == 1 && AccountManager2.getInstance().getPriceConflictType().equals("1")) {

				// As in the spec branch, a store group price id leaves this decision to
				// applyPriceAdjustments.
				if (!(StringUtils2.isEmptyOrNull(AccountManager2.getInstance().getStoreGroupPriceId())
						|| AccountManager2.getInstance().getStoreGroupPriceId().equalsIgnoreCase("0"))) {

				} else {
					{
						double discountPrice;
						if (AccountManager2.getInstance().getIsPartner() == 1 && AccountManager2.getInstance().getDiscountType().equalsIgnoreCase("1"))
							discountPrice = Double.valueOf(priceFormat.format(concretePrice - goods.goodsPv + goods.goodsPv * discountRatio));
						else
							discountPrice = Double.valueOf(priceFormat.format(concretePrice * discountRatio));
						// Example with ratio 0.9 and discount type other than "1": concrete price
						// 50 and sale price 46 give a member price of 45, which is below 46, so
						// state becomes -1 and the goods sells at 45.
						if (discountPrice < goods.priceInfo.newPrice) {
							goods.state = -1;
							goods.price = discountPrice;
							goods.priceInfo.newPrice = concretePrice;
							if (goods.getSpecList().size() > 0) {
								// The first spec mirrors the goods-level price, so it is set
								// directly; the loop below discounts only the specs from index 1
								// on.
								goods.getSpecList().get(0).costPrice = concretePrice;
								goods.getSpecList().get(0).price = discountPrice;
							}

							//同际规格价格也相应变更
							for (int i = 1; i < goods.getSpecList().size(); i++) {
								if (AccountManager2.getInstance().getIsPartner() == 1 && AccountManager2.getInstance().getDiscountType().equalsIgnoreCase("1"))
									goods.getSpecList().get(i).price = Double.valueOf(priceFormat.format(goods.getSpecList().get(i).price - goods.getSpecList().get(i).popularity + goods.getSpecList().get(i).popularity * discountRatio));
								else
									goods.getSpecList().get(i).price = Double.valueOf(priceFormat.format(goods.getSpecList().get(i).price * discountRatio));
							}
						}
					}
				}
			}
		}
		// While the sale still applies, each spec's costPrice is set for later repricing: the
		// first spec takes the sale's newPrice and the others their own current price.
		if (goods.state > 0) {
			if (goods.getSpecList().size() > 0) {
				goods.getSpecList().get(0).costPrice = goods.priceInfo.newPrice;//做原始价格 调价用
				for (int i = 1; i < goods.getSpecList().size(); i++) {
					goods.getSpecList().get(i).costPrice = goods.getSpecList().get(i).price;//做原始价格 调价用
				}
			}
		}



		return goods;
	}

	/**
	 * Overwrites the sales-related columns of existing rows in one transaction; a goods id with no
	 * row is skipped, because update does not insert. An empty list returns true without opening
	 * the database. Any exception ends the transaction without marking it successful, so the batch
	 * is rolled back and false is returned.
	 */
	public boolean syncAllExpGoods(String storeId, List<GoodsBean2> goodsBeans) {
		if (goodsBeans.size() == 0)
			return true;
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDb(storeId);
			String table = "xxgoods";
			if (!TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
				String createTableSql = CREATE_TABLE_SQL;
				createTableSql = createTableSql.replace("xxgoods", "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId());
				db.execSQL(
						createTableSql);
				table = "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId();
			}
			// The transaction starts after the pickup table is created, so the CREATE statement is
			// not part of it.
			db.beginTransaction();

			for (GoodsBean2 entity : goodsBeans) {
				db.update(table, GoodsContract.toSalesContentValues(entity), "goods_id=?", new String[]{String.valueOf(entity.goodsId)});
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "syncAllExp " + e.getMessage());
			return false;
		} finally {

			if (db != null)
				db.endTransaction();
		}
		return true;
	}

	/**
	 * Sets islove to 1 for each listed goods id in one transaction. Goods already favourited but
	 * missing from the list keep their flag. Ids with no row are skipped, and an empty list
	 * returns true.
	 */
	public boolean syncAllCollectGoods(String storeId, List<String> goodsIds) {
		if (goodsIds.size() == 0)
			return true;
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDb(storeId);
			String table = "xxgoods";
			if (!TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
				String createTableSql = CREATE_TABLE_SQL;
				createTableSql = createTableSql.replace("xxgoods", "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId());
				db.execSQL(
						createTableSql);
				table = "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId();
			}
			db.beginTransaction();

			for (String goodsId : goodsIds) {
				ContentValues contentValue = new ContentValues();
				contentValue.put("goods_id", goodsId);
				contentValue.put("islove", 1);
				db.update(table, contentValue, "goods_id=?", new String[]{goodsId});
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "syncAllCollect " + e.getMessage());
			return false;
		} finally {

			if (db != null)
				db.endTransaction();
		}
		return true;
	}


	/**
	 * Writes goods_storage for one goods. When no row matched, it inserts a row that holds only
	 * goods_id and goods_storage, so every other column starts null or at its default. Errors are
	 * logged and not reported to the caller.
	 */
	public void updateGoodsStorage(String storeId, GoodsBean2 goodsBean2) {
		SQLiteDatabase db = null;
		try {


			db = this.getWritableDb(storeId);
			String table = "xxgoods";
			if (!TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
				String createTableSql = CREATE_TABLE_SQL;
				createTableSql = createTableSql.replace("xxgoods", "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId());
				db.execSQL(
						createTableSql);
				table = "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId();
			}
			String whereClause = "goods_id=?";// 更新条件
			String[] whereArgs = {String.valueOf(goodsBean2.goodsId)};// 更新条件的值
			ContentValues values = new ContentValues();// 实例化ContentValues
			values.put("goods_storage", goodsBean2.storage);
			long rc = db.update(table, values, whereClause, whereArgs);
			// update returns the number of rows changed, so 0 means no row had this goods id.
			if (rc < 1) { // it doesn't exist yet, so insert it
				values.put("goods_id", goodsBean2.goodsId);
				// insert returns -1 on failure, and that case is only logged.
				rc = db.insert(table, null, values);
				if (rc < 0)
					FileLogger.errorWithTag("GoodsDao", "updateGoodsBean return " + rc);
			}
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "updateGoodsBean " + e.getMessage());
		}
		return;
	}

	/**
	 * Writes the spec columns from toSpecContentValues. The result is true even when no row had
	 * the goods id, because the update count is ignored; false means an exception was logged.
	 */
	public boolean changeSpecID(String storeId, GoodsBean2 goods) {
		SQLiteDatabase db;
		try {
			db = this.getWritableDb(storeId);// open a writeable database
			String table = "xxgoods";
			if (!TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
				String createTableSql = CREATE_TABLE_SQL;
				createTableSql = createTableSql.replace("xxgoods", "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId());
				db.execSQL(
						createTableSql);
				table = "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId();
			}

			String whereClause = "goods_id=?";// 更新条件
			String[] whereArgs = {String.valueOf(goods.goodsId)};// 更新条件的值
			db.update(table, GoodsContract.toSpecContentValues(goods), whereClause, whereArgs);
			return true;
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "changeSpecID " + e.getMessage());
		}
		return false;
	}

	/**
	 * Keyword search restricted to store goods with non-zero goods_storage. The keyword is matched
	 * with LIKE against several text columns, and exactly against the barcode. Because the text
	 * goes into LIKE patterns, % and _ in it act as wildcards. The supplier pass has no
	 * goods_storage filter, so supplier results may include goods without stock.
	 */
	public List<GoodsBean2> searchGoodsHasStorage(String storeId, String keywords) {
		ConcurrentHashMap<Integer, GoodsBean2> goodsList = new ConcurrentHashMap<Integer, GoodsBean2>();
		List<GoodsBean2> fetchItems = new ArrayList<GoodsBean2>();
		try {
			SQLiteDatabase db = this.getReadableDb(storeId);// 获取可读数据库对象
			String table = "xxgoods";
			if (!TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
				String createTableSql = CREATE_TABLE_SQL;
				createTableSql = createTableSql.replace("xxgoods", "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId());
				db.execSQL(
						createTableSql);
				table = "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId();
			}
			Cursor c = db
					.rawQuery(
							"select * from " + table + " left join sales on gid=goods_id  where goods_state = 1 and online_sale_ctrl = 1 and goods_storage != 0 and (goods_desc like ? or goods_barcode = ? or goods_content like ? or goods_spec like ? or goods_figure like ? or spec_attr like ?) and store_id = ? ORDER BY goods_id,sales_id DESC",
							new String[]{"%" + keywords + "%", keywords, "%" + keywords + "%", "%" + keywords + "%", "%" + keywords + "%", "%" + keywords + "%", storeId});// 执行查询语句

			GoodsBean2 items;
			if (c != null) {
				while (c.moveToNext()) {
					items = this.buildGoodsFromCursor(c);
					goodsList.put(items.goodsId, items);
				}
				c.close();// 关闭游标
			}

			//上线如果是供应商，看下供应商有没有
			if (SupplierInfoStore.getInstance(storeId).size() > 0 && TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
				List<SupplierAgent> list = SupplierInfoStore.getInstance(storeId).getItems();
				for (SupplierAgent sel : list) {
					// Supplier rows are read from plain xxgoods under each supplier's store_id and
					// repriced by applyMemberDiscount.
					c = db.rawQuery(
							"select * from xxgoods where goods_state = 1 and online_sale_ctrl = 1 and (goods_desc like ? or goods_barcode = ? or goods_content like ? or goods_spec like ? or goods_figure like ? or spec_attr like ?) and store_id = ?",
							new String[]{"%" + keywords + "%", keywords, "%" + keywords + "%", "%" + keywords + "%", "%" + keywords + "%", "%" + keywords + "%", String.valueOf(sel.supplierSid)});
					if (c != null) {
						while (c.moveToNext()) {
							items = GoodsContract.fromCursor(c);
							items = applyMemberDiscount(items, sel);
							goodsList.put(items.goodsId, items);
						}
						c.close();// 关闭游标

					}
				}
			}

			// Group prices apply after the merge, as in the other list reads.
			goodsList = applyPriceAdjustments(goodsList);

			Enumeration<GoodsBean2> goodss = goodsList.elements();
			while (goodss.hasMoreElements())
				fetchItems.add(goodss.nextElement());
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "SearchGoodsHasStorage " + e.getMessage());
		}
		return fetchItems;
	}

	/**
	 * Applies the account's store group prices, read as a list of entries with a goods id, spec id
	 * and price, to the goods already in the map. Beans are edited in place and the same map is
	 * returned. It does nothing when no group price id is set or a pickup id is present. The walk
	 * relies on all entries of one goods being adjacent in the list, because it only compares an
	 * entry with its neighbour.
	 */
	private ConcurrentHashMap<Integer, GoodsBean2> applyPriceAdjustments(ConcurrentHashMap<Integer, GoodsBean2> goodsMap) {
		//关联分组里的 所有价格
		if (!(StringUtils2.isEmptyOrNull(AccountManager2.getInstance().getStoreGroupPriceId())
				|| AccountManager2.getInstance().getStoreGroupPriceId().equalsIgnoreCase("0"))) {
			if (TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
				// Entries for goods not in the map are passed over, so a single-goods map only
				// reacts to its own entries.
				List<GroupPriceBean> groupList = GroupPriceDao.getInstance().getGroupPrices(AccountManager2.getInstance().getStoreGroupPriceId());
				GroupPriceBean curGroup;
				GroupPriceBean nextGroup;

				for (int i = 0; i < groupList.size(); i++) {
					curGroup = groupList.get(i);
					if (goodsMap.containsKey(curGroup.goodsId)) {

						// For the last entry nextGroup is a new empty GroupPriceBean, so the
						// same-goods test below compares against its default goodsId.
						nextGroup = new GroupPriceBean();
						if (i < groupList.size() - 1)
							nextGroup = groupList.get(i + 1);

						//s: 相邻的是一个品
						if (nextGroup.goodsId == curGroup.goodsId) {
							//a. 某两个规格相邻
							ConcurrentHashMap<String, Double> specIdPriceHash = new ConcurrentHashMap<>();
							GoodsBean2 goods = goodsMap.get(curGroup.goodsId);
							// Goods without open specs use specId as an index into the spec list:
							// specId "2" writes the third spec's price and costPrice. An index
							// past the end is skipped, and a non-numeric one throws and is only
							// logged. The goods-level price is not changed on this path.
							if (goods.specOpen != 1) {
								// 未开规格：specId 当作规格列表下标，直接写入分组价
								goods.state = -1;
								try {
									if (Integer.valueOf(curGroup.specId) < goods.getSpecList().size()) {
										goods.getSpecList().get(Integer.valueOf(curGroup.specId)).costPrice = curGroup.price;
										goods.getSpecList().get(Integer.valueOf(curGroup.specId)).price = curGroup.price;
									}
								} catch (Exception e) {
									FileLogger.error(goods.goodsName + " test " + goods.goodsNumber);
								}
								try {
									if (Integer.valueOf(nextGroup.specId) < goods.getSpecList().size()) {
										goods.getSpecList().get(Integer.valueOf(nextGroup.specId)).costPrice = nextGroup.price;
										goods.getSpecList().get(Integer.valueOf(nextGroup.specId)).price = nextGroup.price;
									}
								} catch (Exception e) {
									FileLogger.error(goods.goodsName + " test " + goods.goodsNumber);
								}
								// Skips the two entries just written; the loop below takes the
								// rest of this goods, then steps back one so that the outer i++
								// lands on the next goods.
								i += 2;
								for (; i < groupList.size(); i++) {
									GroupPriceBean tempGroup = groupList.get(i);
									if (tempGroup.goodsId != curGroup.goodsId) {
										i--;
										break;
									}
									try {
										if (Integer.valueOf(tempGroup.specId) < goods.getSpecList().size()) {
											goods.getSpecList().get(Integer.valueOf(tempGroup.specId)).costPrice = tempGroup.price;
											goods.getSpecList().get(Integer.valueOf(tempGroup.specId)).price = tempGroup.price;
										}
									} catch (Exception e) {
										FileLogger.error(goods.goodsName + " test " + goods.goodsNumber);
									}
								}
								continue;
							}
							// A deleted current entry changes nothing; the outer loop advances by
							// one, so the following entry of the same goods becomes the current
							// entry.
							if (!curGroup.specId.contains("delete")) {
								specIdPriceHash.put(curGroup.specId, curGroup.price);
								//取最大最小的两个值，得到最后的价格区间
								double highPrice, lowPrice;
								// Example: current 30 and next 25 give low 25 and high 30; a
								// deleted next entry leaves both at 30.
								if (curGroup.price > nextGroup.price) {
									if (!nextGroup.specId.contains("delete")) {
										lowPrice = nextGroup.price;
										highPrice = curGroup.price;
										specIdPriceHash.put(nextGroup.specId, lowPrice);
									} else
										highPrice = lowPrice = curGroup.price;
								} else {
									if (!nextGroup.specId.contains("delete")) {
										lowPrice = curGroup.price;
										highPrice = nextGroup.price;
										specIdPriceHash.put(nextGroup.specId, highPrice);
									} else
										highPrice = lowPrice = curGroup.price;
								}

								//s: 同品的其余规格
								i += 2;
								// When this loop runs to the end of the list, i equals the size
								// and the outer loop ends; otherwise i is stepped back onto this
								// goods' last entry.
								while (i < groupList.size()) {
									GroupPriceBean tempGroup = groupList.get(i);
									if (tempGroup.goodsId != curGroup.goodsId) {
										i--;
										break;
									}
									if (goods.specOpen == 1 && tempGroup.specId.contains("delete")) { //被删
										i++;
										continue;
									}

									if (tempGroup.price > highPrice)
										highPrice = tempGroup.price;
									if (tempGroup.price < lowPrice)
										lowPrice = tempGroup.price;

									specIdPriceHash.put(tempGroup.specId, tempGroup.price);
									i++;
								}

								// Conflict type "1" with the goods still on sale compares each
								// spec's group price with its promotion price. Every spec_id in
								// specAttr needs a group entry: a missing one makes the unboxing
								// of the lookup throw, the catch below only prints it, and the
								// ranges stay unchanged.
								if (goods.state > 0 && AccountManager2.getInstance().getPriceConflictType().equals("1")) {

									if (!StringUtils2.isEmptyOrNull(goods.specAttr)) {
										double max = 0, min = Double.MAX_VALUE;
										try {
											JSONObject jsonspecattr = new JSONObject(goods.specAttr);
											Iterator<String> item = jsonspecattr.keys();
											boolean firstCome = true;
											while (item.hasNext()) {
												String key = item.next();
												double specPrice = jsonspecattr.getJSONObject(key).getDouble("spec_promote_price");
												String specId = jsonspecattr.getJSONObject(key).getString("spec_id");
												double storeSpecPrice = specIdPriceHash.get(specId);

												// The lower of group price and promotion price
												// enters the range, and the first spec with a lower
												// group price marks the goods -1.
												if (storeSpecPrice < specPrice) {
													if (firstCome) {
														firstCome = false;
														goods.state = -1;
													}
													if (min > storeSpecPrice)
														min = storeSpecPrice;
													if (max < storeSpecPrice)
														max = storeSpecPrice;
												} else {
													if (min > specPrice)
														min = specPrice;
													if (max < specPrice)
														max = specPrice;
													firstCome = false;
												}
											}

											// The two range fields swap roles: priceRange takes
											// the previous oPriceRange, and oPriceRange holds the
											// new group-based range.
											String mallPrice = goods.oPriceRange;
											if (min == max) {
												goods.oPriceRange = "" + min;
												goods.price = min;
											} else
												goods.oPriceRange = min + "~" + max;
											goods.priceRange = mallPrice;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

								} else {

									// Otherwise the group prices alone make the range: entries of
									// 30, 25 and 40 give oPriceRange "25.0~40.0".
									String mallPrice = goods.oPriceRange;
									if (highPrice == lowPrice) {
										goods.oPriceRange = "" + lowPrice;
										goods.price = lowPrice;
									} else
										goods.oPriceRange = lowPrice + "~" + highPrice;
									goods.priceRange = mallPrice;
									goods.state = -1;
								}
							}
						} else { //b. 相邻不是同一个品
							// Only one entry exists for this goods, either because the next entry
							// belongs to other goods or because this is the last entry.
							GoodsBean2 goods = goodsMap.get(curGroup.goodsId);
							if (goods.specOpen == 1) {
								if (!curGroup.specId.contains("delete")) {
									if (goods.state > 0 && AccountManager2.getInstance().getPriceConflictType().equals("1")) {
										// Under conflict type "1" a goods still on sale takes the
										// group price only when it is below the sale price;
										// otherwise the group price is taken unconditionally.
										if (curGroup.price < goods.priceInfo.newPrice) {
											String mallPrice = goods.oPriceRange;
											goods.oPriceRange = "" + curGroup.price;
											goods.price = curGroup.price;
											goods.priceRange = mallPrice;
											goods.state = -1;
										}
									} else {
										String mallPrice = goods.oPriceRange;
										goods.oPriceRange = "" + curGroup.price;
										goods.price = curGroup.price;
										goods.priceRange = mallPrice;
									}
								} else {// 跳过已删除的规格
									// A deleted spec entry is skipped, and so is the look-ahead
									// below when it is the second-to-last entry, leaving the last
									// entry to the next iteration.
									continue;
								}
							} else {
								// Goods without open specs keep the price they replace in newPrice
								// and in the first spec's costPrice, and the group price goes into
								// price and the first spec's price.
								if (goods.state > 0 && AccountManager2.getInstance().getPriceConflictType().equals("1")) {
									if (curGroup.price < goods.priceInfo.newPrice) {
										double mem = goods.price;
										goods.price = curGroup.price;
										goods.priceInfo.newPrice = mem;
										goods.state = -1; //组中优于特价
										if (goods.getSpecList().size() > 0) {
											mem = goods.getSpecList().get(0).price;
											goods.getSpecList().get(0).price = curGroup.price;
											goods.getSpecList().get(0).costPrice = mem;
										}
									}
								} else {
									double mem = goods.price;
									goods.price = curGroup.price;
									goods.priceInfo.newPrice = mem;
									if (goods.getSpecList().size() > 0) {
										mem = goods.getSpecList().get(0).price;
										goods.getSpecList().get(0).price = curGroup.price;
										goods.getSpecList().get(0).costPrice = mem;
									}
								}
							}
							// The put stores the same bean again; the edits above already changed
							// the mapped object.
							goodsMap.put(curGroup.goodsId, goods);
							// 倒数第二条时，顺带处理最后一条
							if (i == groupList.size() - 2) {
								// The look-ahead repeats the single-entry pricing for the last
								// entry, without the deleted-spec check.
								if (goodsMap.containsKey(nextGroup.goodsId)) {
									GoodsBean2 goodsNext = goodsMap.get(nextGroup.goodsId);
									if (goodsNext.specOpen == 1) {
										if (goodsNext.state > 0 && AccountManager2.getInstance().getPriceConflictType().equals("1")) {
											if (nextGroup.price < goodsNext.priceInfo.newPrice) {
												String mallPrice = goodsNext.oPriceRange;
												goodsNext.oPriceRange = "" + nextGroup.price;
												goodsNext.price = nextGroup.price;
												goodsNext.priceRange = mallPrice;
												goodsNext.state = -1;
											}
										} else {
											String mallPrice = goodsNext.oPriceRange;
											goodsNext.oPriceRange = "" + nextGroup.price;
											goodsNext.price = nextGroup.price;
											goodsNext.priceRange = mallPrice;
										}
									} else {
										if (goodsNext.state > 0 && AccountManager2.getInstance().getPriceConflictType().equals("1")) {
											if (nextGroup.price < goodsNext.priceInfo.newPrice) {
												double mem = goodsNext.price;
												goodsNext.price = nextGroup.price;
												goodsNext.priceInfo.newPrice = mem;
												goodsNext.state = -1; //组中优于特价
												if (goodsNext.getSpecList().size() > 0) {
													mem = goodsNext.getSpecList().get(0).price;
													goodsNext.getSpecList().get(0).price = nextGroup.price;
													goodsNext.getSpecList().get(0).costPrice = mem;
												}
											}
										} else {
											double mem = goodsNext.price;
											goodsNext.price = nextGroup.price;
											goodsNext.priceInfo.newPrice = mem;
											if (goodsNext.getSpecList().size() > 0) {
												mem = goodsNext.getSpecList().get(0).price;
												goodsNext.getSpecList().get(0).price = nextGroup.price;
												goodsNext.getSpecList().get(0).costPrice = mem;
											}
										}
									}
									goodsMap.put(nextGroup.goodsId, goodsNext);
								}
								// Advances past the last entry so that the outer loop does not
								// price it a second time; a second pass would swap price and
								// newPrice again.
								i++;
							}
						}

					}
				}
			}
		}
		return goodsMap;
	}

	/**
	 * Looks up one goods by id: first in the store's table with the sales join, then in each
	 * supplier's rows, then through fetchOneGoodsMall across the whole mall database. Every hit is
	 * returned after group-price adjustment; an exception is logged and returns the notFound bean.
	 */
	public GoodsBean2 fetchOneGoodsByStoreAndId(String storeId, long goodsId2) {
		ConcurrentHashMap<Integer, GoodsBean2> goodsList = new ConcurrentHashMap<Integer, GoodsBean2>();
		GoodsBean2 goods = new GoodsBean2();
		goods.notFound = 1;
		try {
			SQLiteDatabase db = this.getReadableDb(storeId);// 获取可读数据库对象
			String table = "xxgoods";
			if (!TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
				String createTableSql = CREATE_TABLE_SQL;
				createTableSql = createTableSql.replace("xxgoods", "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId());
				db.execSQL(
						createTableSql);
				table = "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId();
			}
			Cursor c = db
					.rawQuery(
							"select * from " + table + " left join sales on gid=goods_id  where goods_state = 1 and online_sale_ctrl = 1 and store_id = ? and goods_id = ? ORDER BY goods_id,sales_id DESC",
							new String[]{storeId, String.valueOf(goodsId2)});// 执行查询语句
			// Only the first row, the one with the highest sales_id, is used.
			if (c != null && c.moveToNext()) {
				goods = this.buildGoodsFromCursor(c);
				c.close();// 关闭游标
				goodsList.put(goods.goodsId, goods);
				goodsList = applyPriceAdjustments(goodsList);
				Enumeration<GoodsBean2> goodss = goodsList.elements();
				while(goodss.hasMoreElements()) {
					goods = goodss.nextElement();
				}
				return goods;
			}
			if (c != null)
				c.close();

			//上线如果是供应商，看下供应商有没有
			if (SupplierInfoStore.getInstance(storeId).size() > 0 && TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
				List<SupplierAgent> list = SupplierInfoStore.getInstance(storeId).getItems();
				// The first supplier holding this goods id wins.
				for (SupplierAgent sel : list) {
					c = db.rawQuery(
							"select * from xxgoods where goods_state = 1 and online_sale_ctrl = 1 and store_id = ? and goods_id = ?",
							new String[]{String.valueOf(sel.supplierSid), String.valueOf(goodsId2)});
					if (c != null && c.moveToNext()) {
						goods = GoodsContract.fromCursor(c);
						goods = applyMemberDiscount(goods, sel);
						c.close();// 关闭游标
						goodsList.put(goods.goodsId, goods);
						goodsList = applyPriceAdjustments(goodsList);
						Enumeration<GoodsBean2> goodss = goodsList.elements();
						while(goodss.hasMoreElements()) {
							goods = goodss.nextElement();
						}
						return goods;
					}
					if (c != null)
						c.close();
				}
			}

			// Reaching here means neither the store nor any supplier matched, so the search widens
			// to fetchOneGoodsMall.
			if (goods.notFound == 1)
				return this.fetchOneGoodsMall(goodsId2);


		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "fetchOneGoods " + e.getMessage());
		}
		return goods;
	}


	/**
	 * Looks up an on-sale goods by id in the database for store "1", with no store_id filter. The
	 * first row of the sales join is priced and group-adjusted; a miss returns the bean flagged
	 * notFound.
	 */
	public GoodsBean2 fetchOneGoodsMall(long goodsId2) {
		ConcurrentHashMap<Integer, GoodsBean2> goodsList = new ConcurrentHashMap<Integer, GoodsBean2>();
		GoodsBean2 goods = new GoodsBean2();
		goods.notFound = 1;
		try {
			SQLiteDatabase db = this.getReadableDb("1");// 获取可读数据库对象
			String table = "xxgoods";
			if (!TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
				String createTableSql = CREATE_TABLE_SQL;
				createTableSql = createTableSql.replace("xxgoods", "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId());
				db.execSQL(
						createTableSql);
				table = "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId();
			}
			Cursor c = db
					.rawQuery(
							"select * from " + table + " left join sales on gid=goods_id  where goods_state = 1 and online_sale_ctrl = 1 and goods_id = ? ORDER BY goods_id,sales_id DESC",
							new String[]{String.valueOf(goodsId2)});// 执行查询语句
			if (c != null && c.moveToNext()) {
				goods = this.buildGoodsFromCursor(c);
				c.close();// 关闭游标
				goodsList.put(goods.goodsId, goods);
				goodsList = applyPriceAdjustments(goodsList);
				Enumeration<GoodsBean2> goodss = goodsList.elements();
				while(goodss.hasMoreElements()) {
					goods = goodss.nextElement();
				}
				return goods;
			}


			if (c != null)
				c.close();
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "fetchOneGoodsMall " + e.getMessage());
		}
		return goods;
	}

	// insert or update.
	public boolean saveGoodsList(String storeId, final List<GoodsBean2> goodznew) {
		// Inserts or replaces each bean by its unique goods_id in one transaction. SQLite REPLACE
		// deletes the old row and inserts a new one, so any column toContentValues does not set
		// goes back to its default, and _id changes. An empty list returns true; any failure rolls
		// back the batch and returns false.
		if (goodznew.size() == 0)
			return true;
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDb(storeId);

			String table = "xxgoods";
			if (!TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
				String createTableSql = CREATE_TABLE_SQL;
				createTableSql = createTableSql.replace("xxgoods", "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId());
				db.execSQL(
						createTableSql);
				table = "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId();
				// Pickup tables come from CREATE_TABLE_SQL, so addFilterColumns runs on them
				// before the rows are written.
				GoodsContract.addFilterColumns(db, table);
			}

			db.beginTransaction();

			for (GoodsBean2 goods : goodznew) {
				db.replaceOrThrow(table, null, GoodsContract.toContentValues(goods));
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "_syn_goods_error_change " + e.getMessage());
			return false;
		} finally {
			if (db != null)
				db.endTransaction();
		}
		return true;
	}

	/**
	 * Deletes each listed goods id in one transaction; ids with no row are skipped. An empty list
	 * returns true, and a failure rolls the batch back and returns false.
	 */
	public boolean deleteGoodsByIds(String storeId, ArrayList<String> data) {
		if (data.size() == 0) {
			return true;
		}
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDb(storeId);
			String table = "xxgoods";
			if (!TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
				String createTableSql = CREATE_TABLE_SQL;
				createTableSql = createTableSql.replace("xxgoods", "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId());
				db.execSQL(
						createTableSql);
				table = "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId();
			}

			db.beginTransaction();
			for (String id : data) {
				db.delete(table, "goods_id=?", new String[]{id});
			}
			db.setTransactionSuccessful();

		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "deleteAll " + e.getMessage());
			return false;
		} finally {
			if (db != null)
				db.endTransaction();
		}
		return true;
	}


	/**
	 * Writes the favourite columns from toLoveContentValues. It returns true even if no row
	 * matched the goods id, and false only after a logged exception.
	 */
	public boolean changeCollect(String storeId, GoodsBean2 goods) {
		SQLiteDatabase db;
		try {
			db = this.getWritableDb(storeId);// open a writeable database

			String table = "xxgoods";
			if (!TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
				String createTableSql = CREATE_TABLE_SQL;
				createTableSql = createTableSql.replace("xxgoods", "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId());
				db.execSQL(
						createTableSql);
				table = "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId();
			}
			String whereClause = "goods_id=?";// 更新条件
			String[] whereArgs = {String.valueOf(goods.goodsId)};// 更新条件的值

			db.update(table, GoodsContract.toLoveContentValues(goods), whereClause, whereArgs);
			return true;
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "changeCollect " + e.getMessage());
		}
		return false;
	}

	/**
	 * Same keyword search as searchGoodsHasStorage but without the goods_storage filter, so goods
	 * out of stock are included. % and _ in the keyword still act as LIKE wildcards.
	 */
	public List<GoodsBean2> searchGoods(String storeId, String keywords) {
		ConcurrentHashMap<Integer, GoodsBean2> goodsList = new ConcurrentHashMap<Integer, GoodsBean2>();
		List<GoodsBean2> fetchItems = new ArrayList<GoodsBean2>();
		try {
			SQLiteDatabase db = this.getReadableDb(storeId);// 获取可读数据库对象
			String table = "xxgoods";
			if (!TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
				String createTableSql = CREATE_TABLE_SQL;
				createTableSql = createTableSql.replace("xxgoods", "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId());
				db.execSQL(
						createTableSql);
				table = "xxgoods" + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId();
			}
			Cursor c = db
					.rawQuery(
							"select * from " + table + " left join sales on gid=goods_id  where goods_state = 1 and online_sale_ctrl = 1 and (goods_desc like ? or goods_barcode = ? or goods_content like ? or goods_spec like ? or goods_figure like ? or spec_attr like ?) and store_id = ? ORDER BY goods_id,sales_id DESC",
							new String[]{"%" + keywords + "%", keywords, "%" + keywords + "%", "%" + keywords + "%", "%" + keywords + "%", "%" + keywords + "%", storeId});// 执行查询语句

			GoodsBean2 items;
			if (c != null) {
				while (c.moveToNext()) {
					items = this.buildGoodsFromCursor(c);
					goodsList.put(items.goodsId, items);
				}
				c.close();// 关闭游标
			}

			//上线如果是供应商，看下供应商有没有
			if (SupplierInfoStore.getInstance(storeId).size() > 0 && TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
				List<SupplierAgent> list = SupplierInfoStore.getInstance(storeId).getItems();
				for (SupplierAgent sel : list) {
					c = db.rawQuery(
							"select * from xxgoods where goods_state = 1 and online_sale_ctrl = 1 and (goods_desc like ? or goods_barcode = ? or goods_content like ? or goods_spec like ? or goods_figure like ? or spec_attr like ?) and store_id = ?",
							new String[]{"%" + keywords + "%", keywords, "%" + keywords + "%", "%" + keywords + "%", "%" + keywords + "%", "%" + keywords + "%", String.valueOf(sel.supplierSid)});
					if (c != null) {
						while (c.moveToNext()) {
							items = GoodsContract.fromCursor(c);
							items = applyMemberDiscount(items, sel);
							goodsList.put(items.goodsId, items);
						}
						c.close();// 关闭游标

					}
				}
			}

			// Returned in map iteration order; callers that need an order must sort the list
			// themselves.
			goodsList = applyPriceAdjustments(goodsList);

			Enumeration<GoodsBean2> goodss = goodsList.elements();
			while (goodss.hasMoreElements()) {
				fetchItems.add(goodss.nextElement());
			}

		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "SearchGoods " + e.getMessage());
		}
		return fetchItems;
	}

	/**
	 * Pinned goods, those with a non-zero top, come first and are ordered by larger top. Goods
	 * with top 0 follow and are ordered by larger sortOrder. For example, tops 5 and 2 lead, then
	 * unpinned goods with sort values 9 and 3.
	 */
	public class GoodsSortComparator implements Comparator<GoodsBean2> {

		@Override
		public int compare(GoodsBean2 lhs, GoodsBean2 rhs) {//降
			if (lhs.top != 0 && rhs.top != 0) {
				return Double.compare(rhs.top, lhs.top);
			}
			if (lhs.top == 0 && rhs.top != 0) {
				return 1;
			}
			if (lhs.top != 0 && rhs.top == 0) {
				return -1;
			}
			if (lhs.top == 0 && rhs.top == 0) {
				return Double.compare(rhs.sortOrder, lhs.sortOrder);
			}
			return 0;
		}

	}

	/**
	 * Reprices a supplier's goods for the agent store and always marks it state -1. The supplier
	 * price is the listed price minus the part of pv not covered by the supplier's discount, in
	 * tenths. The selling price adds the supplier's markup ratio in percent. Non-spec goods then
	 * also get the member discount, and every bean is tagged with the supplier and agent fields,
	 * its storeId becoming the agent's sid.
	 */
	private GoodsBean2 applyMemberDiscount(GoodsBean2 items, SupplierAgent sel) {
		items.state = -1;
		if (items.specOpen == 1) {
			// Prices and pv values pair up by position in the "~" ranges; when pvRange has fewer
			// parts, goodsPv is used instead.
			String[] prices = items.priceRange.split("~");
			String[] pops = items.pvRange.split("~");
			if (!StringUtils2.isEmptyOrNull(items.oPriceRange)) {
				prices = items.oPriceRange.split("~");
			}
			for (int i = 0; i < prices.length; i++) {
				double pv = items.goodsPv;
				if (pops.length > i && !StringUtils2.isEmptyOrNull(pops[i]))
					pv = Double.valueOf(pops[i]); //有pv属性
				if (!StringUtils2.isEmptyOrNull(prices[i])) {
					// Example: price 100, pv 20 and a supplier discount of 8 give 100 - 20 * 0.2 =
					// 96.00; a markup ratio of 10 then gives 105.60. supplierPrice ends up holding
					// the value from the last range part.
					items.supplierPrice = Double.valueOf(priceFormat.format(Double.valueOf(prices[i]) - pv * (1 - sel.discount / 10.0))); //供货价
					// An empty range part is left unchanged and only logged.
					prices[i] = priceFormat.format(items.supplierPrice * (1 + sel.ratio * 1.0 / 100));
				} else
					FileLogger.errorAndWriteFile("", "");
			}

			// Only the first two parts are kept, so the result is either a single price or
			// "low~high".
			if (prices.length > 1) {
				items.priceRange = prices[0] + "~" + prices[1];
			} else if (prices.length > 0)
				items.priceRange = prices[0];
			else
				items.priceRange = "";
			// oPriceRange is made equal to priceRange, so later code sees the same marked-up range
			// in both fields.
			items.oPriceRange = items.priceRange;
		} else {
			// Same supplier formula as for spec goods, applied to the single price.
			items.supplierPrice = Double.valueOf(priceFormat.format(items.price - items.goodsPv * (1 - sel.discount / 10.0))); //供货价
			items.price = Double.valueOf(priceFormat.format(items.supplierPrice * (1 + sel.ratio * 1.0 / 100)));
			// goodsPv becomes the markup itself: 105.60 - 96.00 = 9.60. This is the pv that the
			// member discount below reduces.
			items.goodsPv = items.price - items.supplierPrice;
			// newPrice keeps the marked-up price before member discount. Example with ratio 0.9:
			// discount type "1" gives 105.6 - 9.6 + 8.64 = 104.64, and otherwise 95.04.
			items.priceInfo.newPrice = items.price;
			//SKU
			if (AccountManager2.getInstance().getIsPartner() == 1 && AccountManager2.getInstance().getDiscountType().equalsIgnoreCase("1"))
				items.price = Double.valueOf(priceFormat.format(items.priceInfo.newPrice - items.goodsPv + items.goodsPv * discountRatio));
			else
				items.price = Double.valueOf(priceFormat.format(items.priceInfo.newPrice * discountRatio));
			//同际规格价格也相应变更
			for (int i = 0; i < items.getSpecList().size(); i++) {
				// Each spec's maxPrice holds its supplier price, computed from that spec's own
				// popularity value.
				items.getSpecList().get(i).maxPrice = Double.valueOf(priceFormat.format(items.getSpecList().get(i).price - items.getSpecList().get(i).popularity * (1 - sel.discount / 10.0))); //供货价
				items.getSpecList().get(i).price = Double.valueOf(priceFormat.format(items.getSpecList().get(i).maxPrice * (1 + sel.ratio * 1.0 / 100)));
				// popularity is then replaced by the spec's markup, the part that the member
				// discount below reduces with discount type "1".
				items.getSpecList().get(i).popularity = items.getSpecList().get(i).price - items.getSpecList().get(i).maxPrice;
				// costPrice keeps the marked-up spec price before the member discount.
				items.getSpecList().get(i).costPrice = items.getSpecList().get(i).price;
				//SKU
				if (AccountManager2.getInstance().getIsPartner() == 1 && AccountManager2.getInstance().getDiscountType().equalsIgnoreCase("1"))
					items.getSpecList().get(i).price = Double.valueOf(priceFormat.format(items.getSpecList().get(i).price - items.getSpecList().get(i).popularity + items.getSpecList().get(i).popularity * discountRatio));
				else
					items.getSpecList().get(i).price = Double.valueOf(priceFormat.format(items.getSpecList().get(i).price * discountRatio));
			}
		}
		// storeId is set to the agent's sid, so supplier goods are recorded under the agent store.
		items.storeId = sel.agentSid;
		items.supplierSid = sel.supplierSid;
		items.supplierOwner = sel.supplierOwner;
		items.supplierName = sel.supplierName;
		items.supplierTel = sel.supplierTel;
		items.agentSid = sel.agentSid;
		items.agentName = sel.agentName;
		items.agentOwner = sel.agentOwner;
		items.agentTel = sel.agentTel;
		return items;
	}


}
