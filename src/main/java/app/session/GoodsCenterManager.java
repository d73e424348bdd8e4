/*
 * Keeps an in-memory catalogue of a store's goods and answers lookups by id, barcode, item number,
 * PLU code, category and search text. A single shared instance loads every goods row from GoodsDao
 * on a background single-thread executor. It then builds prefixed scan indexes from the goods and
 * their spec JSON, derives sorted lists (top, in stock, flagged, tagged, categorized, timed
 * promotion) and broadcasts a refresh action. reload repeats that work on the same executor,
 * syncGoods applies pushed changes and deletions, and updatePriceFields rewrites promotional
 * prices in place. Callers may see empty lists and maps until the first background load has
 * finished.
 */
package app.session;

import android.text.TextUtils;
import android.util.Log;

import app.bean.CurrencyBean;
import app.bean.GoodsBean2;
import app.store.dao.GoodsDao;
import app.util.CommonUtil;
import app.util.DateUtil;
import app.util.FileLogger;
import app.util.StringUtils2;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GoodsCenterManager {

	/**
	 * Keyed by goodsId. Each load from GoodsDao replaces the whole map, and syncGoods fills or
	 * trims it.
	 */
	public ConcurrentHashMap<Integer, GoodsBean2> goodsById;			// 商品数据，用商品ID做key值
    /**
     * Scan index whose keys carry a one-letter prefix so that three code spaces share one map: "b"
     * + barcode, "n" + item number, "p" + PLU code. Values may be per-spec or per-unit copies
     * rather than the objects held in goodsById.
     */
    ConcurrentHashMap<String, GoodsBean2> barcodeIndex;
    public ConcurrentHashMap<String, GoodsBean2> nameIndex;
    /**
     * Keys are bare PLU codes. Within this class, entries come only from spec entries of goods
     * that have specs enabled.
     */
    ConcurrentHashMap<String, GoodsBean2> pluIndex; 					// 按PLU码索引商品

	/**
	 * Goods with storage above zero, kept in SortByPrice order.
	 */
	private List<GoodsBean2> stockGoods;
	/**
	 * Goods whose isHot is 1, kept in SortByPrice order.
	 */
	private List<GoodsBean2> flaggedGoods;
	private List<GoodsBean2> tagGoods;                               //标签商品
    private List<GoodsBean2> topGoods;
	/**
	 * Goods with a non-empty categoryId, sorted by descending sortOrder.
	 */
	private List<GoodsBean2> categorizedGoods;
	/**
	 * In-stock goods whose priceInfo window contains the load time, with the soonest endTime
	 * first.
	 */
	private List<GoodsBean2> timedPromoGoods;

	/**
	 * The constructor clears this flag when its background load starts.
	 */
	public boolean needsReload = false;
	/**
	 * Created lazily by getInstance or reload, and dropped by release.
	 */
	private static GoodsCenterManager instance;

	/**
	 * Static and single-threaded, so the constructor's load and every reload run one after
	 * another, in submission order.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();
	public boolean initialized = false;
	public boolean paused = false;


	/**
	 * Starts with empty lists and maps so the getters never return null while the background load
	 * below is pending. The load replaces them when it finishes.
	 */
	public GoodsCenterManager() {
		stockGoods = new ArrayList<>();
		flaggedGoods = new ArrayList<>();
		tagGoods = new ArrayList<>();
		topGoods = new ArrayList<>();
		timedPromoGoods = new ArrayList<>();
		categorizedGoods = new ArrayList<>();

		barcodeIndex = new ConcurrentHashMap<String, GoodsBean2>();
        pluIndex = new ConcurrentHashMap<>();
        nameIndex = new ConcurrentHashMap<String, GoodsBean2>();

		goodsById = new ConcurrentHashMap<Integer, GoodsBean2>();
		executor.execute(new Runnable() {
			public void run() {
                try {
                    needsReload = false;
                    // Replaces the empty map outright. initScanMap2 must run after this assignment
                    // because it reads goodsById.
                    goodsById = GoodsDao.getInstance().fetchAllGoods(AccountManager2.getInstance().getStoreId() + "");
                    initScanMap2();
					List<GoodsBean2> temp = new ArrayList<GoodsBean2>();
					Enumeration<GoodsBean2> enu = goodsById.elements();
					while (enu.hasMoreElements()) {
						GoodsBean2 item = enu.nextElement();
						temp.add(item);
					}
					// SortByOrder sorts by descending sortOrder, and the loop stops once i reaches
					// 2, so topGoods holds the two highest-ranked goods (fewer if the store has
					// fewer).
					Collections.sort(temp, new SortByOrder());
					List<GoodsBean2> goodses = new ArrayList<GoodsBean2>();
					for (int i = 0; i < temp.size(); i++) {
						if (i > 1) {
							break;
						}
						goodses.add(temp.get(i));
					}
					// Each derived list is built in a local and then assigned, so a reader holding
					// the old list never sees one half-filled.
					topGoods = goodses;

					// Re-sorted so that every list derived below keeps SortByPrice order: non-zero
					// top values first, highest first, then descending sortOrder.
					Collections.sort(temp, new SortByPrice());
					// This local shadows the field of the same name, which is why the field is
					// later set through GoodsCenterManager.this.
					List<GoodsBean2> categorizedGoods = new ArrayList<GoodsBean2>();
					List<GoodsBean2> goodses4 = new ArrayList<GoodsBean2>();
					List<GoodsBean2> goodses2 = new ArrayList<GoodsBean2>();
					List<GoodsBean2> goodsFlag = new ArrayList<>();
					List<GoodsBean2> goodsTADT = new ArrayList<>();

					for (GoodsBean2 is : temp) {
						if (is == null) {
							continue;
						}
						if (is.isHot == 1) {
							goodsFlag.add(is);
						}
						if (is.tagFlag == 1){
							//标签商品列表
							goodsTADT.add(is);
						}
						if (is.storage > 0) {
							goodses4.add(is);

							// Only a priceInfo with longTime 0 is checked against the window.
							// times is the current time in seconds, and both ends are exclusive:
							// startTime 100 and endTime 200 include 150 but not 100 or 200.
							if (is.priceInfo != null && is.priceInfo.longTime == 0) {
								int times = (int) (System.currentTimeMillis() / 1000);
								if (is.priceInfo.endTime > times && is.priceInfo.startTime < times) {
									goodses2.add(is);
								}
							}
						}
						if (!StringUtils2.isEmptyOrNull(is.categoryId)) {
							categorizedGoods.add(is);
						}
					}
					flaggedGoods = goodsFlag;
					tagGoods = goodsTADT;
					stockGoods = goodses4;
					timedPromoGoods = goodses2;
					GoodsCenterManager.this.categorizedGoods = categorizedGoods;

					// These sorts run after assignment, so they reorder the published lists in
					// place.
					Collections.sort(GoodsCenterManager.this.categorizedGoods, new SortByRank());
					Collections.sort(timedPromoGoods, new SortByIndex());
					// Listeners are notified only after every list is in place.
					StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoods", "");
				}catch (Exception e){
                    // Any failure ends the load with no broadcast. Lists not yet assigned keep
                    // their previous values.
                    Log.e("SORTBUG--->","GoodsCenterManager threadPool.execute "+e.getMessage());
                }
			}
		});

	}

	/**
	 * Clears the four maps and forgets the instance, so the next getInstance builds a fresh one
	 * that reloads from the database. The derived lists on the released object are left as they
	 * are.
	 */
	public static void release() {
		if (instance == null) {
			return;
		}
		instance.goodsById.clear();
		instance.nameIndex.clear();
		instance.pluIndex.clear();
		instance.barcodeIndex.clear();
		instance = null;
	}

	/**
	 * Lazily creates the shared instance. The first call returns before the background load has
	 * filled it.
	 */
	public static GoodsCenterManager getInstance() {
		if (instance == null) {
			instance = new GoodsCenterManager();
		}

		return instance;
	}

    /**
     * Walks goodsById and adds scan entries to barcodeIndex and pluIndex without clearing them
     * first, so a key seen again is overwritten by the later goods. Goods with specs enabled get
     * one copy per spec entry, plus one copy per unit level 1 to 3 that has codes. Other goods are
     * indexed as they are, under "b" and "n" only.
     */
    private void initScanMap2() {
    	FileLogger.logWithLevel("商品推送和自动传秤日志" + DateUtil.formatMillis("", System.currentTimeMillis()) + "initScanMap(111)", 3);

        Enumeration<GoodsBean2> elements = goodsById.elements();
        while (elements.hasMoreElements()) {
        	GoodsBean2 goodsBean2 = elements.nextElement();
			// goodsSpec is a JSON object; each of its values describes one spec with its own
			// barcodes, item numbers, PLU codes and per-unit prices.
			if (!StringUtils2.isEmptyOrNull(goodsBean2.goodsSpec) && goodsBean2.specOpen == 1) {
				try {
					JSONObject dt = JSON.parseObject(goodsBean2.goodsSpec);
					Set<String> keySet = dt.keySet();
					Iterator<String> iter = keySet.iterator();
					while (iter.hasNext()) {
						String obj = iter.next();
						String spec_barcode = dt.getJSONObject(obj).getString("spec_goods_barcode");
						String spec_number = dt.getJSONObject(obj).getString("spec_goods_number");
						String spec_plucode = dt.getJSONObject(obj).getString("goods_plu_code");
						String spec_barcode1 = dt.getJSONObject(obj).getString("goods_barcode_1");
						String spec_barcode2 = dt.getJSONObject(obj).getString("goods_barcode_2");
						String spec_barcode3 = dt.getJSONObject(obj).getString("goods_barcode_3");
						String spec_number1 = dt.getJSONObject(obj).getString("goods_number_1");
						String spec_number2 = dt.getJSONObject(obj).getString("goods_number_2");
						String spec_number3 = dt.getJSONObject(obj).getString("goods_number_3");
						String spec_plu1 = dt.getJSONObject(obj).getString("goods_plu_code_1");
						String spec_plu2 = dt.getJSONObject(obj).getString("goods_plu_code_2");
						String spec_plu3 = dt.getJSONObject(obj).getString("goods_plu_code_3");

						// 先取得主规格的商品
						GoodsBean2 g = goodsBean2.copy();
						// Promotion price rule: start with the promote price, let a lower normal
						// price replace it, and fall back to the normal price when that leaves
						// zero. Promote 8 with price 10 gives 8. Promote 12 with price 10 gives
						// 10. An empty promote with price 10 leaves 0 here and then takes 10
						// below.
						double goodsPrice = 0;
						if (goodsBean2.isQianggou == 1 || goodsBean2.isPromote == 1) {
							String spec_promote_price = dt.getJSONObject(obj).getString("spec_promote_price");
							if (!TextUtils.isEmpty(spec_promote_price)) {
								goodsPrice = Double.parseDouble(spec_promote_price);
							}
							String spec_price = dt.getJSONObject(obj).getString("spec_price");
							if (!TextUtils.isEmpty(spec_price)) {
								double price = Double.parseDouble(spec_price);
								if (price < goodsPrice) {
									goodsPrice = price;
								}
							}
						}

						if (goodsPrice > 0) { 			// 判断是否有促销价格
							g.price = goodsPrice;
						} else {
							String spec_price = dt.getJSONObject(obj).getString("spec_price");
							if (!TextUtils.isEmpty(spec_price)) {
								g.price = Double.parseDouble(spec_price);
							}
						}

						// getIntValue yields 0 when spec_id is absent.
						g.specId = dt.getJSONObject(obj).getIntValue("spec_id");
						g.specName = dt.getJSONObject(obj).getString("spec_name");
						g.goodsUnitsName = g.baseUnitName;

						// A value such as "A; B" is split on semicolons, and each trimmed code
						// maps to the same copy. The copy's barcode field ends up holding the last
						// code.
						if (!TextUtils.isEmpty(spec_barcode)) {
							if (spec_barcode.contains(";")) {
								String[] ids = spec_barcode.split(";");
								for (int j = 0; j < ids.length; j++) {
									g.barcode = ids[j].trim();
									barcodeIndex.put("b" + g.barcode, g);
								}
							} else {
								g.barcode = spec_barcode;
								barcodeIndex.put("b" + g.barcode, g);
							}
						}

						if (!TextUtils.isEmpty(spec_number)) 	// 存储主规格
						{
							if (spec_number.contains(";")) {
								String[] ids = spec_number.split(";");
								for (int j = 0; j < ids.length; j++) {
									g.goodsNumber = ids[j].trim();
									barcodeIndex.put("n" + g.goodsNumber, g);
								}
							} else {
								g.goodsNumber = spec_number;
								barcodeIndex.put("n" + g.goodsNumber, g);
							}
						}

						// PLU codes go into both maps: with the "p" prefix in barcodeIndex and
						// bare in pluIndex.
						if (!TextUtils.isEmpty(spec_plucode)) {
							g.pluCode = spec_plucode;
							barcodeIndex.put("p" + spec_plucode, g);
							pluIndex.put(spec_plucode, g);
						}

						// 主规格的商品添加完成

						if (!TextUtils.isEmpty(spec_barcode1) || !TextUtils.isEmpty(spec_number1) || !TextUtils.isEmpty(spec_plu1)) {
							// 添加单位1的条码
							GoodsBean2 sb1 = goodsBean2.copy();
							// A unit copy is made only when that level has at least one barcode,
							// number or PLU code. Its weightUnit is set to 0, and its unit id,
							// name and price come from the _1 fields under the same promotion rule
							// as the main spec.
							sb1.weightUnit = 0;
							sb1.goodsUnitsId = dt.getJSONObject(obj).getString("units_primary_id_1");
							sb1.specId = dt.getJSONObject(obj).getIntValue("spec_id");
							sb1.specName = dt.getJSONObject(obj).getString("spec_name");
							sb1.goodsUnitsName = dt.getJSONObject(obj).getString("units_name_1");

							// Reset so the main spec's price cannot carry over into this unit's
							// price.
							goodsPrice = 0;
							if (goodsBean2.isQianggou == 1 || goodsBean2.isPromote == 1) {
								String spec_promote_price1 = dt.getJSONObject(obj).getString("goods_promoteprice_1");
								if (!TextUtils.isEmpty(spec_promote_price1)) {
									goodsPrice = Double.parseDouble(spec_promote_price1);
								}
								String spec_price = dt.getJSONObject(obj).getString("goods_price_1");
								if (!TextUtils.isEmpty(spec_price)) {
									double price = Double.parseDouble(spec_price);
									if (price < goodsPrice) {
										goodsPrice = price;
									}
								}
							}

							if (goodsPrice > 0) { 			// 判断是否有促销价格
								sb1.price =  goodsPrice;
							} else {
								String spec_price = dt.getJSONObject(obj).getString("goods_price_1");
								if (!TextUtils.isEmpty(spec_price)) {
									sb1.price = Double.parseDouble(spec_price);
								}
							}

							if (!TextUtils.isEmpty(spec_barcode1)) {
								if (spec_barcode1.contains(";")) {
									String[] ids = spec_barcode1.split(";");
									for (int j = 0; j < ids.length; j++) {
										sb1.barcode = ids[j].trim();
										barcodeIndex.put("b" + sb1.barcode, sb1);
									}
								} else {
									sb1.barcode = spec_barcode1;
									barcodeIndex.put("b" + sb1.barcode, sb1);
								}
							}

							if (!TextUtils.isEmpty(spec_number1))
							{
								if (spec_number1.contains(";")) {
									String[] ids = spec_number1.split(";");
									for (int j = 0; j < ids.length; j++) {
										sb1.goodsNumber = ids[j].trim();
										barcodeIndex.put("n" + sb1.goodsNumber, sb1);
									}
								} else {
									sb1.goodsNumber = spec_number1;
									barcodeIndex.put("n" + sb1.goodsNumber, sb1);
								}
							}

							if (!TextUtils.isEmpty(spec_plu1)) {
								sb1.pluCode = spec_plu1;
								barcodeIndex.put("p" + spec_plu1, sb1);
								pluIndex.put(spec_plu1, sb1);
							}
						}

						// Same steps as the level-1 block, reading the _2 fields.
						if (!TextUtils.isEmpty(spec_barcode2) || !TextUtils.isEmpty(spec_number2)  || !TextUtils.isEmpty(spec_plu2)) {
							GoodsBean2 sb2 = goodsBean2.copy();
							sb2.weightUnit = 0;
							sb2.goodsUnitsId = dt.getJSONObject(obj).getString("units_primary_id_2");
							sb2.specId = dt.getJSONObject(obj).getIntValue("spec_id");
							sb2.specName = dt.getJSONObject(obj).getString("spec_name");
							sb2.goodsUnitsName = dt.getJSONObject(obj).getString("units_name_2");

							goodsPrice = 0;
							if (goodsBean2.isQianggou == 1 || goodsBean2.isPromote == 1) {
								String spec_promote_price2 = dt.getJSONObject(obj).getString("goods_promoteprice_2");
								if (!TextUtils.isEmpty(spec_promote_price2)) {
									goodsPrice = Double.parseDouble(spec_promote_price2);
								}
								String spec_price = dt.getJSONObject(obj).getString("goods_price_2");
								if (!TextUtils.isEmpty(spec_price)) {
									double price = Double.parseDouble(spec_price);
									if (price < goodsPrice) {
										goodsPrice = price;
									}
								}
							}

							if (goodsPrice > 0) { 			// 判断是否有促销价格
								sb2.price =  goodsPrice;
							} else {
								String spec_price = dt.getJSONObject(obj).getString("goods_price_2");
								if (!TextUtils.isEmpty(spec_price)) {
									sb2.price = Double.parseDouble(spec_price);
								}
							}

							if (!TextUtils.isEmpty(spec_barcode2)) {
								if (spec_barcode2.contains(";")) {
									String[] ids = spec_barcode2.split(";");
									for (int j = 0; j < ids.length; j++) {
										sb2.barcode = ids[j].trim();
										barcodeIndex.put("b" + sb2.barcode, sb2);
									}
								} else {
									sb2.barcode = spec_barcode2;
									barcodeIndex.put("b" + sb2.barcode, sb2);
								}
							}

							if (!TextUtils.isEmpty(spec_number2))
							{
								sb2.goodsNumber = spec_number2;
								if (spec_number2.contains(";")) {
									String[] ids = spec_number2.split(";");
									for (int j = 0; j < ids.length; j++) {
										sb2.goodsNumber = ids[j].trim();
										barcodeIndex.put("n" + sb2.goodsNumber, sb2);
									}
								} else {
									sb2.goodsNumber = spec_number2;
									barcodeIndex.put("n" + sb2.goodsNumber, sb2);
								}
							}

							if (!TextUtils.isEmpty(spec_plu2)) {
								sb2.pluCode = spec_plu2;
								barcodeIndex.put("p" + spec_plu2, sb2);
								pluIndex.put(spec_plu2, sb2);
							}
						}

						// Same steps as the level-1 block, reading the _3 fields.
						if (!TextUtils.isEmpty(spec_barcode3) || !TextUtils.isEmpty(spec_number3)  || !TextUtils.isEmpty(spec_plu3))
						{
							GoodsBean2 sb3 = goodsBean2.copy();
							sb3.weightUnit = 0;
							sb3.goodsUnitsId = dt.getJSONObject(obj).getString("units_primary_id_3");
							sb3.specId = dt.getJSONObject(obj).getIntValue("spec_id");
							sb3.specName = dt.getJSONObject(obj).getString("spec_name");
							sb3.goodsUnitsName = dt.getJSONObject(obj).getString("units_name_3");

							goodsPrice = 0;
							if (goodsBean2.isQianggou == 1 || goodsBean2.isPromote == 1) {
								String spec_promote_price3 = dt.getJSONObject(obj).getString("goods_promoteprice_3");
								if (!TextUtils.isEmpty(spec_promote_price3)) {
									goodsPrice = Double.parseDouble(spec_promote_price3);
								}
								String spec_price = dt.getJSONObject(obj).getString("goods_price_3");
								if (!TextUtils.isEmpty(spec_price)) {
									double price = Double.parseDouble(spec_price);
									if (price < goodsPrice) {
										goodsPrice = price;
									}
								}
							}

							if (goodsPrice > 0) { 			// 判断是否有促销价格
								sb3.price = goodsPrice;
							} else {
								String spec_price = dt.getJSONObject(obj).getString("goods_price_3");
								if (!TextUtils.isEmpty(spec_price)) {
									sb3.price = Double.parseDouble(spec_price);
								}
							}

							if (!TextUtils.isEmpty(spec_barcode3)) {
								if (spec_barcode3.contains(";")) {
									String[] ids = spec_barcode3.split(";");
									for (int j = 0; j < ids.length; j++) {
										sb3.barcode = ids[j].trim();
										barcodeIndex.put("b" + sb3.barcode, sb3);
									}
								} else {
									sb3.barcode = spec_barcode3;
									barcodeIndex.put("b" + sb3.barcode, sb3);
								}
							}

							if (!TextUtils.isEmpty(spec_number3))
							{
								sb3.goodsNumber = spec_number3;
								if (spec_number3.contains(";")) {
									String[] ids = spec_number3.split(";");
									for (int j = 0; j < ids.length; j++) {
										sb3.goodsNumber = ids[j].trim();
										barcodeIndex.put("n" + sb3.goodsNumber, sb3);
									}
								} else {
									sb3.goodsNumber = spec_number3;
									barcodeIndex.put("n" + sb3.goodsNumber, sb3);
								}
							}

							if (!TextUtils.isEmpty(spec_plu3)) {
								sb3.pluCode = spec_plu3;
								barcodeIndex.put("p" + spec_plu3, sb3);
								pluIndex.put(spec_plu3, sb3);
							}
						}
					}
				} catch (Exception e) {
					// Malformed spec JSON stops indexing for this goods only. Entries already put
					// for it stay, and the outer loop moves on.
					e.printStackTrace();
				}
			} else {
				// No PLU entry is made for goods without enabled specs.
				barcodeIndex.put("b" + goodsBean2.barcode, goodsBean2);
				barcodeIndex.put("n" + goodsBean2.goodsNumber, goodsBean2);
			}
		}
		FileLogger.logWithLevel("商品推送和自动传秤日志" + DateUtil.formatMillis("", System.currentTimeMillis()) + "initScanMap(222)", 3);
    }

	/**
	 * Rewrites the promotional prices of every cached goods through updatePriceFields. Does
	 * nothing until an instance with a goods map exists.
	 */
	private static void initAllData() {
		if (instance == null || instance.goodsById == null) {
			return;
		}

		FileLogger.logWithLevel("商品推送和自动传秤日志" + DateUtil.formatMillis("", System.currentTimeMillis()) + "开始初始化数据", 3);
        FileLogger.logWithLevel("商品推送和自动传秤日志" + DateUtil.formatMillis("", System.currentTimeMillis()) + "开始初始化数据2", 3);
		Enumeration<GoodsBean2> enu = instance.goodsById.elements();
		while (enu.hasMoreElements()) {
			GoodsBean2 item = enu.nextElement();
			instance.updatePriceFields(item);
		}

		FileLogger.logWithLevel("商品推送和自动传秤日志" + DateUtil.formatMillis("", System.currentTimeMillis()) + "开始初始化数据3", 3);
	}

	/**
	 * With no instance, this only builds one, whose constructor already queues the load. Otherwise
	 * it queues the constructor's load-and-derive steps on the shared executor, reading the
	 * instance field when the task actually runs.
	 */
	public static void reload() {
		if (instance == null) {
			instance = new GoodsCenterManager();
		} else {
			executor.execute(new Runnable() {
				public void run() {
				    try {
                        instance.goodsById = GoodsDao.getInstance().fetchAllGoods(AccountManager2.getInstance().getStoreId() + "");
                        instance.initScanMap2();
						List<GoodsBean2> temp = new ArrayList<GoodsBean2>();
						Enumeration<GoodsBean2> enu = instance.goodsById.elements();
						while (enu.hasMoreElements()) {
							GoodsBean2 item = enu.nextElement();
							temp.add(item);
						}
						// The comparators are inner classes, so a static method has to create them
						// through an instance.
						Collections.sort(temp, instance.new SortByOrder());
						List<GoodsBean2> goodses = new ArrayList<GoodsBean2>();
						for (int i = 0; i < temp.size(); i++) {
							if (i > 1) {
								break;
							}
							goodses.add(temp.get(i));
						}
						instance.topGoods = goodses;

						Collections.sort(temp, instance.new SortByPrice());
						List<GoodsBean2> goodses1 = new ArrayList<GoodsBean2>();
						List<GoodsBean2> goodses4 = new ArrayList<GoodsBean2>();
						List<GoodsBean2> goodses2 = new ArrayList<GoodsBean2>();
						List<GoodsBean2> goodsFlag = new ArrayList<>();
						List<GoodsBean2> goodsTADT = new ArrayList<>();

						for (GoodsBean2 is : temp) {
							if (is == null) {
								continue;
							}
							if (is.isHot == 1) {
								goodsFlag.add(is);
							}
							//标签商品
							if (is.tagFlag == 1){
								goodsTADT.add(is);
							}

							if (is.storage > 0) {
								goodses4.add(is);

								// Same exclusive time window as in the constructor, in seconds.
								if (is.priceInfo != null && is.priceInfo.longTime == 0) {
									int times = (int) (System.currentTimeMillis() / 1000);
									if (is.priceInfo.endTime > times && is.priceInfo.startTime < times) {
										goodses2.add(is);
									}
								}
							}

							if (!StringUtils2.isEmptyOrNull(is.categoryId)) {
								goodses1.add(is);
							}
						}
						instance.flaggedGoods = goodsFlag;
						instance.tagGoods = goodsTADT;
						instance.stockGoods = goodses4;
						instance.timedPromoGoods = goodses2;
						instance.categorizedGoods = goodses1;

						Collections.sort(instance.categorizedGoods, instance.new SortByRank());
						Collections.sort(instance.timedPromoGoods, instance.new SortByIndex());
						StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoods", "");
                    }catch (Exception e) {
                        // A failure here also skips the broadcast and leaves any lists not yet
                        // assigned as they were.
                        Log.e("SORTBUG--->","reloadGoods threadPool.execute "+e.getMessage());
                    }
            	}
			});
		}
	}

	/**
	 * 根据商品PLU码查找称重商品，返回其副本.
	 *
	 * @param pluCode
	 *            PLU码
	 * @return result
	 */
	public List<GoodsBean2> findByPluCode(String pluCode) {
		// Linear scan that skips every goods whose weightUnit is not 1 and compares PLU codes
		// ignoring case. It stops at the first match, so the list holds zero or one copy, and
		// changing that copy leaves the cache untouched.
		List<GoodsBean2> result = new ArrayList<GoodsBean2>();
        Enumeration<GoodsBean2> elements = goodsById.elements();
        while (elements.hasMoreElements()) {
        	GoodsBean2 goodsBean2 = elements.nextElement();
			if (goodsBean2.weightUnit != 1)
            {
				continue;
			}
			if (pluCode.equalsIgnoreCase(goodsBean2.pluCode))
			{
				result.add(goodsBean2.copy());
				break;
			}
		}
		return result;
	}

	/**
	 * 根据商品条码查找商品.
	 *
	 * @param barcode
	 *            条码
	 * @return result
	 */
	public List<GoodsBean2> findByBarcode(String barcode) {
		List<GoodsBean2> result = new ArrayList<GoodsBean2>();
		// The hit may be a spec or unit copy from initScanMap2 rather than the entry in goodsById.
		// An unknown barcode gives an empty list.
		if (barcodeIndex.containsKey("b" + barcode)) {
			result.add(barcodeIndex.get("b" + barcode));
		}
		return result;
	}

	/**
	 * 根据商品货号查找商品.
	 *
	 * @param number
	 *            货号
	 * @return result
	 */
	public List<GoodsBean2> findByNumber(String number) {
		List<GoodsBean2> result = new ArrayList<GoodsBean2>();
		// Uses the same "n"-prefixed keys that initScanMap2 writes and syncGoods removes.
		if (barcodeIndex.containsKey("n" + number)) {
			result.add(barcodeIndex.get("n" + number));
		}
		return result;
	}

    /**
     * 根据PLU码查找商品.
     *
     * @param plu
     *            PLU码
     * @return result
     */
    public List<GoodsBean2> findByPlu(String plu) {
        List<GoodsBean2> result = new ArrayList<GoodsBean2>();
        // Looks up the bare PLU key. findByPluCode instead scans goodsById and returns a copy.
        if (pluIndex.containsKey(plu)) {
            result.add(pluIndex.get(plu));
        }
        return result;
    }

	/**
	 * 取没有分类的商品列表
	 *
	 * @return list
	 */
	public List<GoodsBean2> getInvalidGoods() {
		List<GoodsBean2> result = new ArrayList<GoodsBean2>();
		Enumeration<GoodsBean2> enu = goodsById.elements();
		while (enu.hasMoreElements()) {
			GoodsBean2 item = enu.nextElement();
			// A categoryId of "-1" or "0" counts the same as no category.
			if (StringUtils2.isEmptyOrNull(item.categoryId) || item.categoryId.equalsIgnoreCase("-1")
					|| item.categoryId.equalsIgnoreCase("0")) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * 过滤指定分类中的商品.
	 *
	 * @param lei_id
	 *            分类id
	 * @return list
	 */
	public List<GoodsBean2> filterByCategory(String lei_id) {
		List<GoodsBean2> result = new ArrayList<GoodsBean2>();
		Enumeration<GoodsBean2> enu = goodsById.elements();
		while (enu.hasMoreElements()) {
			GoodsBean2 item = enu.nextElement();
			// categoryId is a "|"-separated list, and only a whole element matches. For "3|12|7",
			// lei_id "12" matches through "|12|", while "1" fails all four tests.
			if (item.categoryId.startsWith(lei_id + "|") || item.categoryId.contains("|" + lei_id + "|")
					|| item.categoryId.endsWith("|" + lei_id) || item.categoryId.equalsIgnoreCase(lei_id)) {
				result.add(item);
			}
		}

		return result;
	}

	/**
	 * 搜索商品(数字按条码、货号或ID，文字按名称).
	 *
	 * @param name
	 *            搜索内容
	 * @return key为"goods"的结果列表
	 */
	public Map<String, List<GoodsBean2>> search(String name) {
		List<GoodsBean2> result = new ArrayList<GoodsBean2>();
		Map<String, List<GoodsBean2>> data = new Hashtable<String, List<GoodsBean2>>();
		// Numeric input lists prefix matches on barcode, number or id first, then matches that
		// contain the text elsewhere. Exact index hits are then moved to the front.
		if (StringUtils2.isNumeric(name)) {        // 输入的是数字，按商品的条码、货号或ID匹配
			Enumeration<GoodsBean2> enu = goodsById.elements();
			while (enu.hasMoreElements()) {
				GoodsBean2 item = enu.nextElement();
				if (item.barcode.startsWith(name) || item.goodsNumber.startsWith(name)
						|| (item.goodsId + "").startsWith(name)) {
					result.add(item);
				}
			}

			// This pass adds goods only for fields where the text is not at the start. A goods can
			// still appear in both passes if one field starts with the text and another contains
			// it later.
			Enumeration<GoodsBean2> enu1 = goodsById.elements();
			while (enu1.hasMoreElements()) {
				GoodsBean2 item = enu1.nextElement();
				if ((item.barcode.contains(name) && !item.barcode.startsWith(name))
						|| (item.goodsNumber.contains(name) && !item.goodsNumber.startsWith(name))
						|| ((item.goodsId + "").contains(name) && !(item.goodsId + "").startsWith(name))) {
					result.add(item);
				}
			}
			// Each exact hit removes every result with the same goodsId and is inserted at index
			// 0. PLU is handled last, so the final order is PLU hit, barcode hit, number hit. If
			// "6901" is both a number and a barcode of one goods, the number hit is inserted and
			// then removed by the barcode step, leaving one entry.
			if (barcodeIndex.containsKey("n" + name)) {
				GoodsBean2 item = barcodeIndex.get("n" + name);
				for (int i = result.size() - 1; i >= 0; i--) {
					if (item.goodsId == result.get(i).goodsId) {
						result.remove(i);
					}
				}
				result.add(0, item);
			}
			if (barcodeIndex.containsKey("b" + name)) {
				GoodsBean2 item = barcodeIndex.get("b" + name);
				for (int i = result.size() - 1; i >= 0; i--) {
					if (item.goodsId == result.get(i).goodsId) {
						result.remove(i);
					}
				}
				result.add(0, item);
			}

			if (barcodeIndex.containsKey("p" + name)) {
				GoodsBean2 item = barcodeIndex.get("p" + name);
				for (int i = result.size() - 1; i >= 0; i--) {
					if (item.goodsId == result.get(i).goodsId) {
						result.remove(i);
					}
				}
				result.add(0, item);
			}
		} else {
            // Store mode "0" matches against nameString; any other mode matches against nameFirst.
            boolean isDiantao = StoreInfo.getInstance("").getSwitchSpOrQpMode().equals("0");

			if (isDiantao) {        	// 输入的是文字，按商品的名称匹配
				Enumeration<GoodsBean2> enu = goodsById.elements();
				while (enu.hasMoreElements()) {
					GoodsBean2 item = enu.nextElement();
					// Only the query is lowercased; the stored name text is compared as it is.
					if (item.nameString.contains(name.toLowerCase())) {
						result.add(item);
					}
				}

				// Shorter names come first. An IllegalArgumentException from the sort is swallowed
				// so the matches are still returned, with no order promised.
				try {
                    Collections.sort(result, new SortByLongName());
				}catch (IllegalArgumentException e){
				}
			}
			else {
				Enumeration<GoodsBean2> enu = goodsById.elements();
				while (enu.hasMoreElements()) {
					GoodsBean2 item = enu.nextElement();
					if (item.nameFirst.contains(name.toLowerCase())) {
						result.add(item);
					}
				}

				try {
                    Collections.sort(result, new SortByShortName());
				}catch (IllegalArgumentException e){
				}
			}
        }

		// Callers read the list under the key "goods".
		data.put("goods", result);
		return data;

	}

	/**
	 * Returns the live list object. A later load assigns a new list instead of changing this one.
	 */
	public List<GoodsBean2> getTopGoods() {
		return topGoods;
	}

	public List<GoodsBean2> getStockGoods() {
		return this.stockGoods;
	}

	public List<GoodsBean2> getCategorizedGoods() {
		return this.categorizedGoods;
	}

	public List<GoodsBean2> getTagGoods(){
		return this.tagGoods;
	}

	/**
	 * Queries the database through GoodsDao, not the in-memory cache.
	 */
	public List<GoodsBean2> queryGoods(String str, String categoryId) {
		return GoodsDao.getInstance().searchGoods(str, categoryId);
	}

	/**
	 * withStorage selects the DAO query limited to goods with stock.
	 */
	public List<GoodsBean2> queryGoods(String str, String categoryId, boolean withStorage) {
		if (withStorage) {
			return GoodsDao.getInstance().searchGoodsHasStorage(str, categoryId);
		}
		return GoodsDao.getInstance().searchGoods(str, categoryId);

	}

	public List<GoodsBean2> getTimedPromoGoods() {
		return this.timedPromoGoods;
	}

	/**
	 * Goods whose promotion is on (state above zero), as the timed-sale list shows them.
	 */
	public List<GoodsBean2> getSaleGoods() {
		// Builds a fresh list of cached goods with state above zero, in map iteration order.
		List<GoodsBean2> result = new ArrayList<GoodsBean2>();
		for (GoodsBean2 goods : goodsById.values()) {
			if (goods.state > 0) {
				result.add(goods);
			}
		}
		return result;
	}

	/**
	 * All goods, the most recently added first.
	 */
	public List<GoodsBean2> getNewGoods() {
		// Copies the values so that sorting leaves the map untouched. Integer.compare avoids the
		// overflow a subtraction could hit.
		List<GoodsBean2> result = new ArrayList<GoodsBean2>(goodsById.values());
		Collections.sort(result, new Comparator<GoodsBean2>() {
			public int compare(GoodsBean2 g1, GoodsBean2 g2) {
				return Integer.compare(g2.addTime, g1.addTime);
			}
		});
		return result;
	}

	/**
	 * Find by id.
	 *
	 * @param id the goods id
	 * @return the goods bean2
	 */
	public GoodsBean2 findById(int id) {
		// Scans the values comparing goodsId instead of looking up by key, and returns the first
		// match or null.
		GoodsBean2 g = null;
		Enumeration<GoodsBean2> enumeration = goodsById.elements();
		while (enumeration.hasMoreElements()) {
			GoodsBean2 item = enumeration.nextElement();
			if (item.goodsId == id) {
				g = item;
				break;
			}
		}
		return g;
	}

	/**
	 * 获取商品的规格
	 * @param gag ID|SPEC_ID|UNIT_ID, 例如：115636|104343
	 * @return 只有ID时返回商品本身，否则返回该规格的商品的副本
	 */
	public GoodsBean2 getGoodsBySpec(String gag) {
		GoodsBean2 item = null;
		// Accepts "id", "id|specId" or "id|specId|unitId". A missing, non-numeric, negative or
		// unknown id gives null.
		String str[] = gag.split("\\|");
		if (str.length > 0 && !TextUtils.isEmpty(str[0])) {
			int id;
			try {
				id = Integer.parseInt(str[0]);
				if (id < 0) {
					return null;
				}
			} catch (Exception e) {
				return null;
			}
			item = findById(id);
			if (null != item) {
				GoodsBean2 goods = item.copy();
				// With only an id, the cached object itself is returned, so a caller that modifies
				// it changes the cache. Every other case uses the copy made above.
				if (str.length <= 1) {
					return item;
				}
				// A spec part on goods without enabled specs yields null.
				if (StringUtils2.isEmptyOrNull(item.goodsSpec) || item.specOpen != 1) {
					return null;
				}
				JSONObject dt;
				String obj;
				double priceNumber = 0;
				try {
					dt = JSON.parseObject(item.goodsSpec);
					Set<String> keySet = dt.keySet();
					Iterator<String> iter = keySet.iterator();
					// Entries without spec_id are skipped. Returns null when no entry has a
					// matching spec_id.
					while (true) {
						if (!iter.hasNext()) {
							return null;
						}
						obj = iter.next();
						if (!dt.getJSONObject(obj).containsKey("spec_id")) {
							continue;
						}
						String spec_id = dt.getJSONObject(obj).getString("spec_id");
						if (spec_id.equalsIgnoreCase(str[1])) {
							String spec_promote_price = dt.getJSONObject(obj).getString("spec_promote_price");
							if (!TextUtils.isEmpty(spec_promote_price)) {
								priceNumber = Double.parseDouble(spec_promote_price);
							}
							// Unlike initScanMap2, there is no lower-of-two rule here: a non-zero
							// promote price wins while the goods is on promotion. Promote 8 with
							// price 10 and isPromote 1 gives 8; with isPromote and isQianggou both
							// 0 it gives 10.
							if (priceNumber == 0 || item.isQianggou == 0 && item.isPromote == 0) {
								String spec_price = dt.getJSONObject(obj).getString("spec_price");
								if (!TextUtils.isEmpty(spec_price)) {
									priceNumber = Double.parseDouble(spec_price);
								}
							}
							goods.specId = Integer.parseInt(spec_id);
							goods.specName = dt.getJSONObject(obj).getString("spec_name");
							goods.price = priceNumber;
							goods.goodsUnitsName = item.baseUnitName;
							// Goes on to the unit step only for multi-unit goods given a unit id;
							// otherwise the spec copy is returned.
							if (item.isMoreUnit.equals("1") && str.length > 2) {
								break;
							}
							return goods;
						}
					}
				} catch (Exception e) {
					return null;
				}
				// Unit id and name come from getUnitList, and the price from whichever
				// units_primary_id_N equals the unit id. priceNumber still holds the spec-level
				// price here, so for goods on promotion with an empty goods_promoteprice_N, the
				// spec-level price stays. Any failure is swallowed and the copy is returned as far
				// as it was filled.
				try {
					for (CurrencyBean unitsBean : item.getUnitList()) {
						if (str[2].equalsIgnoreCase(unitsBean.id)) {
							goods.goodsUnitsId = unitsBean.id;
							goods.goodsUnitsName = unitsBean.name;
						}
					}
					String units_primary_id = dt.getJSONObject(obj).getString("units_primary_id_1");
					if (str[2].equalsIgnoreCase(units_primary_id)) {
						String spec_promote_price = dt.getJSONObject(obj).getString("goods_promoteprice_1");
						if (!TextUtils.isEmpty(spec_promote_price)) {
							priceNumber = Double.parseDouble(spec_promote_price);
						}
						if (priceNumber == 0 || item.isQianggou == 0 && item.isPromote == 0) {
							String spec_price = dt.getJSONObject(obj).getString("goods_price_1");
							if (!TextUtils.isEmpty(spec_price)) {
								priceNumber = Double.parseDouble(spec_price);
							}
						}
						goods.price = priceNumber;
					}
					units_primary_id = dt.getJSONObject(obj).getString("units_primary_id_2");
					if (str[2].equalsIgnoreCase(units_primary_id)) {
						String spec_promote_price = dt.getJSONObject(obj).getString("goods_promoteprice_2");
						if (!TextUtils.isEmpty(spec_promote_price)) {
							priceNumber = Double.parseDouble(spec_promote_price);
						}
						if (priceNumber == 0 || item.isQianggou == 0 && item.isPromote == 0) {
							String spec_price = dt.getJSONObject(obj).getString("goods_price_2");
							if (!TextUtils.isEmpty(spec_price)) {
								priceNumber = Double.parseDouble(spec_price);
							}
						}
						goods.price = priceNumber;
					}
					units_primary_id = dt.getJSONObject(obj).getString("units_primary_id_3");
					if (str[2].equalsIgnoreCase(units_primary_id)) {
						String spec_promote_price = dt.getJSONObject(obj).getString("goods_promoteprice_3");
						if (!TextUtils.isEmpty(spec_promote_price)) {
							priceNumber = Double.parseDouble(spec_promote_price);
						}
						if (priceNumber == 0 || item.isQianggou == 0 && item.isPromote == 0) {
							String spec_price = dt.getJSONObject(obj).getString("goods_price_3");
							if (!TextUtils.isEmpty(spec_price)) {
								priceNumber = Double.parseDouble(spec_price);
							}
						}
						goods.price = priceNumber;
					}
				} catch (Exception e) {
				}

				return goods;
			}
		}
		return null;
	}

	/**
	 * 取标记为1的商品.
	 *
	 * @return list
	 */
	public List<GoodsBean2> getFlaggedGoods() {
		// Returns the list built at load time, in SortByPrice order.
		return this.flaggedGoods;
	}

	/**
	 * 同步内存中的商品
	 *
	 * @param pcroot
	 *            变更的商品
	 * @param pdroot
	 *            删除的商品ID
	 * @param isUpdate
	 *            the is update
	 */
	public void syncGoods(ArrayList<GoodsBean2> pcroot, ArrayList<String> pdroot, boolean isUpdate) {
		FileLogger.writeToFile("商品推送和自动传秤日志", DateUtil.formatMillis("", System.currentTimeMillis()) + "开始从内存同步商品");

		// With no map yet, all goods are loaded from the database first.
		if (goodsById == null) {
            FileLogger.writeToFile("商品推送和自动传秤日志", DateUtil.formatMillis("", System.currentTimeMillis()) + "开始从内存同步商品, 内存为空");
            goodsById = GoodsDao.getInstance().fetchAllGoodsToHashtable(AccountManager2.getInstance().getStoreId() + "");
            FileLogger.writeToFile("商品推送和自动传秤日志", DateUtil.formatMillis("", System.currentTimeMillis()) + "开始从内存同步商品, 从数据库获取数据到内存");
		}

		// A changed goods stays only if both state and goodsState are 1; otherwise it leaves
		// goodsById. This pass does not touch barcodeIndex or pluIndex.
		for (GoodsBean2 item : pcroot) {
			if (item.state == 1 && item.goodsState == 1) {
				updatePriceFields(item);
				goodsById.put(item.goodsId, item);
			} else {
				goodsById.remove(item.goodsId);
			}
		}

        FileLogger.writeToFile("商品推送和自动传秤日志", DateUtil.formatMillis("", System.currentTimeMillis()) + "开始从内存同步商品, 处理完变更");

		// Ids are parsed with Integer.valueOf, so a non-numeric id throws NumberFormatException
		// out of this method.
		for (String id : pdroot) {
            GoodsBean2 goods = goodsById.get(Integer.valueOf(id));
            if (goods == null) {
                goodsById.remove(Integer.valueOf(id));
                continue;
            }
			// The goods is looked up before removal so that its main barcode, number and PLU keys
			// can be removed from both indexes.
			barcodeIndex.remove("b" + goods.barcode);
			barcodeIndex.remove("n" + goods.goodsNumber);
			barcodeIndex.remove("p" + goods.pluCode);
            pluIndex.remove(goods.pluCode);
            if (!StringUtils2.isEmptyOrNull(goods.goodsSpec) && goods.specOpen == 1) {
                // 处理商品的规格条码
                try {
                    JSONObject dt = JSON.parseObject(goods.goodsSpec);
                    Set<String> keySet = dt.keySet();
                    Iterator<String> iter = keySet.iterator();
                    while (iter.hasNext()) {
                        String obj = iter.next();
                        String spec_barcode = dt.getJSONObject(obj).getString("spec_goods_barcode");
                        String spec_number = dt.getJSONObject(obj).getString("spec_goods_number");
                        String spec_plucode = dt.getJSONObject(obj).getString("goods_plu_code");
                        String spec_barcode1 = dt.getJSONObject(obj).getString("goods_barcode_1");
                        String spec_barcode2 = dt.getJSONObject(obj).getString("goods_barcode_2");
                        String spec_barcode3 = dt.getJSONObject(obj).getString("goods_barcode_3");
                        String spec_number1 = dt.getJSONObject(obj).getString("goods_number_1");
                        String spec_number2 = dt.getJSONObject(obj).getString("goods_number_2");
                        String spec_number3 = dt.getJSONObject(obj).getString("goods_number_3");
                        String spec_plu1 = dt.getJSONObject(obj).getString("goods_plu_code_1");
                        String spec_plu2 = dt.getJSONObject(obj).getString("goods_plu_code_2");
                        String spec_plu3 = dt.getJSONObject(obj).getString("goods_plu_code_3");

                        // Unit-level codes are removed as whole strings. The main spec barcode and
                        // number below are split on semicolons, the same way initScanMap2 split
                        // them.
                        barcodeIndex.remove("b" + spec_barcode1);
                        barcodeIndex.remove("b" + spec_barcode2);
                        barcodeIndex.remove("b" + spec_barcode3);
                        barcodeIndex.remove("n" + spec_number1);
                        barcodeIndex.remove("n" + spec_number2);
                        barcodeIndex.remove("n" + spec_number3);
                        barcodeIndex.remove("p" + spec_plucode);
                        barcodeIndex.remove("p" + spec_plu1);
                        barcodeIndex.remove("p" + spec_plu2);
                        barcodeIndex.remove("p" + spec_plu3);
                        if (!TextUtils.isEmpty(spec_barcode)) {
                            if (spec_barcode.contains(";")) {
                                String[] ids = spec_barcode.split(";");
                                for (int j = 0; j < ids.length; j++) {
                                    barcodeIndex.remove("b" + ids[j].trim());
                                }
                            } else {
                                barcodeIndex.remove("b" + spec_barcode);
                            }
                        }

                        if (!TextUtils.isEmpty(spec_number)) 	// 主规格货号
                        {
                            if (spec_number.contains(";")) {
                                String[] ids = spec_number.split(";");
                                for (int j = 0; j < ids.length; j++) {
                                    barcodeIndex.remove("n" + ids[j].trim());
                                }
                            } else {
                                barcodeIndex.remove("n" + spec_number);
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
            // Runs after the spec step even when its JSON failed to parse.
            goodsById.remove(Integer.valueOf(id));
		}

        FileLogger.writeToFile("商品推送和自动传秤日志", DateUtil.formatMillis("", System.currentTimeMillis()) + "开始从内存同步商品, 处理完删除");

		// With no changes and no deletions, the call only refreshes the promotional prices of
		// every cached goods.
		if (pcroot.size() <= 0 && pdroot.size() <= 0) {
            FileLogger.logWithLevel("商品推送和自动传秤日志" + DateUtil.formatMillis("", System.currentTimeMillis()) + "开始初始化数据2", 3);
			Enumeration<GoodsBean2> enu = goodsById.elements();
			while (enu.hasMoreElements()) {
				GoodsBean2 item = enu.nextElement();
				updatePriceFields(item);
			}
			FileLogger.logWithLevel("商品推送和自动传秤日志" + DateUtil.formatMillis("", System.currentTimeMillis()) + "开始初始化数据3", 3);
		}
        FileLogger.logWithLevel("商品推送和自动传秤日志" + DateUtil.formatMillis("", System.currentTimeMillis()) + "开始初始化数据4", 3);
        // Both paths send the refresh action; a non-update call also sends the no-data action.
        if (isUpdate) {
			StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoods", "");
        } else {
            StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoods", "");
            StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodsNoData", "");
        }

        FileLogger.writeToFile("商品推送和自动传秤日志", DateUtil.formatMillis("", System.currentTimeMillis()) + "开始从内存同步商品, 初始化完数据，发送通知");
	}

    /**
     * Changes item in place. A flash sale counts only while startTime <= now < endTime, in
     * seconds. Either an active flash sale or isPromote 1 lets the single-spec rule below run, but
     * only for goods with non-empty goodsSpec whose isMoreUnit is not "1".
     */
    private void updatePriceFields(GoodsBean2 item) {
        if (item == null) {
            return;
        }
        boolean priceCaseEnabled = false;
        if (item.isQianggou == 1) {
            long currentSeconds = System.currentTimeMillis() / 1000;
            if (item.qianggouEndTime <= currentSeconds || item.qianggouStartTime > currentSeconds) {
                priceCaseEnabled = false;
            } else {
                priceCaseEnabled = true;
            }
        }
        if (item.isPromote == 1 || priceCaseEnabled) {
            if (!StringUtils2.isEmptyOrNull(item.goodsSpec)) {
                if (item.isMoreUnit.equalsIgnoreCase("1")) {
                    String.valueOf(item.weightUnit).equalsIgnoreCase("1");
                } else {
                    // 只有一个规格时，取规格价与促销价中较低的非0价格
                    try {
                        JSONObject dt = JSON.parseObject(item.goodsSpec);
                        // Only single-spec goods are repriced; with more entries the price is left
                        // as it is.
                        if (dt.size() == 1) {
                            double goodsPriceCase = dt.getJSONObject(dt.keySet().iterator().next()).getDoubleValue("spec_price");
                            // getDoubleValue gives 0 for a missing field. The price is the lower
                            // of the two, then the normal price if that result is 0: spec 10 with
                            // promote 8 gives 8; spec 10 with promote 0 gives 0, then 10.
                            item.price = dt.getJSONObject(dt.keySet().iterator().next()).getDoubleValue("spec_promote_price");
                            if (goodsPriceCase < item.price) {
                                item.price = goodsPriceCase;
                            }

                            if (item.price == 0) {
                                item.price = goodsPriceCase;
                            }
                            item.priceText = CommonUtil.formatDecimal(item.price);
                            item.salePriceText = CommonUtil.formatDecimal(item.price);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Descending by sortOrder; used for categorizedGoods.
     */
    public class SortByRank implements Comparator<GoodsBean2> {

		@Override
		public int compare(GoodsBean2 g1, GoodsBean2 g2) {
			if (g2.sortOrder > g1.sortOrder) {
				return 1;
			} else if (g2.sortOrder < g1.sortOrder) {
				return -1;
			}
			return 0;
		}

	}

	/**
	 * Same ordering as SortByRank; used to pick topGoods.
	 */
	public class SortByOrder implements Comparator<GoodsBean2> {

		@Override
		public int compare(GoodsBean2 g1, GoodsBean2 g2) {
			if (g2.sortOrder > g1.sortOrder) {
				return 1;
			} else if (g2.sortOrder < g1.sortOrder) {
				return -1;
			}
			return 0;
		}

	}

	/**
	 * Ascending by nameString length, so shorter names come first.
	 */
	public class SortByLongName implements Comparator<GoodsBean2> {

		@Override
		public int compare(GoodsBean2 g1, GoodsBean2 g2) {
			if (g1.nameString.length() > g2.nameString.length()){
				return 1;
			}else if (g2.nameString.length() > g1.nameString.length()){
				return  -1;
			}else {
				return 0;
			}

		}

	}

	/**
	 * Ascending by nameFirst length, so shorter names come first.
	 */
	public class SortByShortName implements Comparator<GoodsBean2> {

		@Override
		public int compare(GoodsBean2 g1, GoodsBean2 g2) {
			if (g1.nameFirst.length() > g2.nameFirst.length()){
				return 1;
			}else if (g2.nameFirst.length() > g1.nameFirst.length()){
				return  -1;
			}else {
				return 0;
			}

		}

	}

	/**
	 * Goods with a non-zero top come first, in descending top order, and goods whose top is zero
	 * go last. Two zero-top goods fall back to descending sortOrder. Tops 0, 5 and 2 sort as 5, 2,
	 * 0.
	 */
	public class SortByPrice implements Comparator<GoodsBean2> {

		@Override
		public int compare(GoodsBean2 o1, GoodsBean2 o2) {
			if (o1.top != 0 && o2.top != 0) {	// 都不为0，按值降序

				return Double.compare(o2.top, o1.top);
			}

			if (o1.top == 0 && o2.top != 0) {	// 为0的排后面

				return 1;
			} else if (o1.top != 0) {		// 不为0的排前面

				return -1;
			}

			return Double.compare(o2.sortOrder, o1.sortOrder);
		}
	}

    /**
     * Ascending by priceInfo.endTime. The timedPromoGoods filter ensures every item it sorts has a
     * priceInfo.
     */
    public class SortByIndex implements Comparator<GoodsBean2> {
        @Override
        public int compare(GoodsBean2 g1, GoodsBean2 g2) {
            if (g1.priceInfo.endTime > g2.priceInfo.endTime) {
                return 1;
            } else if (g1.priceInfo.endTime < g2.priceInfo.endTime) {
                return -1;
            }
            return 0;
        }
    }
}
