/*
 * Keeps the shopping cart's per-line counts, line prices and totals in static maps, applies the
 * user's edits to them at once, and reconciles them with the server's copy of the cart. Local
 * edits (addCart, changeBuyNum, addLocal, removeGoods) update goodsIdCounts, productCounts,
 * productPrices, categoryCounts and the cached totals, save lines through ShopDao on workerPool,
 * and post the new number to the server from a short-lived thread. Server replies reach
 * callbackHandler by message code; cart payloads are parsed by parseCart on serialExecutor,
 * compared with the local counts, and then either pushed back with submitCart or adopted by
 * initCartData, followed by refresh broadcasts. getInstance starts InitCartTask whenever the
 * account's channel or store differs from the cached one; that task reloads from the database and
 * then queries the server. Every toast, string lookup and network check reads the static context
 * set by setContext.
 */
package com.obnovia.xunxin.cnt.qqcg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import callback.GoodsStockCallback;

import app.net.ApiResult;
import app.util.FileLogger;
import app.util.NetworkUtils;
import app.util.StringUtils2;
import app.bean.GoodsBean2;
import app.bean.OrderBean;
import app.order.http.CartApi;
import app.session.StoreBroadcaster;
import app.session.StoreInfo;
import app.session.AccountManager2;
import app.store.dao.ShopDao;
import app.store.dao.VersionDao;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车管理器，本地记录加购数量并与后台返回的数据比对
 */
public class ShopCartManager {

	/**
	 * Most recent upload thread. addCart and changeBuyNum interrupt it when the same cart key is
	 * edited again, so a second tap within the 300 ms sleep cancels the earlier upload and only
	 * the newer absolute count is sent.
	 */
	private Thread updateThread;

	/**
	 * Tag of the latest loadCart request. MSG_QUERY replies are applied only when their tag equals
	 * this value followed by the store's getSytSelectNow value, so a slow reply to an older query
	 * can't overwrite a newer one.
	 */
	private static long requestTime;

	/**
	 * Tag of the latest changeCartGoodsNum request, checked the same way by the MSG_CHANGE case.
	 */
	private static long changeTime;

	private static CartApi cartRequest;



	/**
	 * Codes passed to CartApi and returned as msg.what; each one selects how callbackHandler
	 * treats the reply.
	 */
	protected static final int MSG_QUERY = 0;
	private static final int MSG_REFRESH = 1;
	private static final int MSG_ADD = 2;
	private static final int MSG_SUBMIT = 3;
	private static final int MSG_CHANGE = 4;
	private static final int MSG_COMPARE = 5;
	private static final int MSG_QUICK_BUY = 6;
	private static final int MSG_CHANGE_NUM = 7;
	private static final int MSG_SETTLE = 8;
	/**
	 * Shared instance, created lazily by getInstance. The static maps below hold the cart data;
	 * the instance carries the channel and store the data was loaded for, the line list and the
	 * current listener.
	 */
	static ShopCartManager instance;
	/**
	 * Both stay -1 until InitCartTask copies them from AccountManager2. getInstance compares them
	 * with the account to decide on a reload, and a successful MSG_SUBMIT sets them back to -1 to
	 * force one.
	 */
	private int channelId = -1;
	private int storeId = -1;
	/**
	 * Set by setContext and used for toasts, string resources, network checks and every CartApi
	 * created here.
	 */
	static Context context;
	
	/**
	 * Cart key of the last uploaded line; an edit to this key interrupts updateThread.
	 */
	private String lastGoodsId = "";
	
	/**
	 * Single callback shared by all requests. Each request method overwrites it, so replies to
	 * earlier requests are reported to whichever caller asked last; changeCheck sets it to null so
	 * no one is told.
	 */
	private GoodsStockCallback listener;

	/**
	 * Pickup id of the selected pickup point, overwritten by parseCart for every shop that has one
	 * (the last such shop wins), and sent with changeCartGoodsNum.
	 */
	private static String pickAddressId;

	/**
	 * Two decimals with US symbols, so the formatted text always uses '.' and Double.valueOf can
	 * parse it back. It is assigned in the constructor, so getTotalPrice needs the instance to
	 * exist.
	 */
	private static DecimalFormat priceFormat;
	
	//商品列表
	private List<GoodsBean2> goodsList;

	/**
	 * Empties every cache and the local database. Totals go to -1 so they are recomputed on next
	 * read, and the stored cart version becomes "-1", which won't match a server version, so the
	 * next differing server cart is treated as a changed version. Calling getInstance here may
	 * itself start InitCartTask.
	 */
	public static void clearData() {
		FileLogger.logWithLevel("ProductsBuyNumber clearData", Log.DEBUG);
		totalNum = -1;
		totalPrice = -1;
		goodsIdCounts.clear();
		// productCounts is the only map that can be null, since it starts null until a load or
		// updateCount creates it.
		if (ShopCartManager.productCounts != null) {
			ShopCartManager.productCounts.clear();
		}
		productPrices.clear();
		categoryCounts.clear();
		shopList.clear();
		ShopDao.getInstance().clearAll();
		VersionDao.getInstance().saveVersion("" + ShopCartManager.getInstance().storeId, "shopcart", "-1");
	}

	/**
	 * Compares local counts with the last parsed server counts. Any exception is reported as a
	 * difference, so callers fall back to synchronising.
	 */
	public static boolean hasDifference() {
		try {
			ConcurrentHashMap<String, Float> difference = getDifference(productCounts, serverCounts);
			if (difference.size() > 0) {
				FileLogger.logWithLevel("ProductsBuyNumber comparisonHasDifference difference.size() > 0 " + difference.toString(), Log.DEBUG);
				return true;
			} else {
				FileLogger.logWithLevel("ProductsBuyNumber comparisonHasDifference false", Log.DEBUG);
				return false;
			}
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Returns the shared instance, first queuing InitCartTask when the account's channel differs
	 * from the cached one, or when the channel is 0 and the store differs. The task runs on
	 * serialExecutor, so this returns at once and callers see the previous data until the reload
	 * finishes. For example, a fresh instance has channelId -1; with the account on channel 0 the
	 * two differ and a reload starts.
	 */
	public static ShopCartManager getInstance() {
		if (instance == null) {
			instance = new ShopCartManager();
		}
			int tempChannelId = AccountManager2.getInstance().getChannelId();
			if (tempChannelId != instance.channelId) {
				new InitCartTask().executeOnExecutor(serialExecutor, new String[0]);
			}else if(instance.channelId == 0 && AccountManager2.getInstance().getStoreId() != instance.storeId) {
				new InitCartTask().executeOnExecutor(serialExecutor, new String[0]);
			}
		
		return instance;
	}
	
	/**
	 * Online, the cart is reloaded from the server (MSG_QUERY) with a new requestTime tag.
	 * Offline, it is rebuilt from the local database.
	 */
	public static void reset() {
		FileLogger.logWithLevel("ProductsBuyNumber reset", Log.DEBUG);
		// With no instance yet, getInstance creates one with channelId -1 and starts InitCartTask
		// itself, which queries the server after loading the database.
		if(instance == null) {
			instance = getInstance();
		}else if (NetworkUtils.isNetworkConnected(context)) {
			// Taking the larger of now and the previous tag plus one keeps the tag strictly
			// increasing even when two calls fall in the same millisecond, so each query gets a
			// distinct tag.
			requestTime = Math.max(System.currentTimeMillis(), requestTime + 1);
			new CartApi(context, callbackHandler, MSG_QUERY, "" + instance.storeId).loadCart("" + requestTime);
		} else {
			new InitCartTask().executeOnExecutor(serialExecutor, new String[0]);
		}
	}

	/**
	 * Builds the entries to submit when the server cart's version has changed. For keys on both
	 * sides with different counts the server's count is kept; keys only local keep the local
	 * count; server-only keys are left out. Example: local {A:2, B:1}, server {A:3, C:4} gives
	 * {A:3, B:1}. A null local map gives an empty result; remoteCounts must not be null.
	 */
	private static ConcurrentHashMap<String, Float> getChangedEntries(ConcurrentHashMap<String, Float> localCounts, ConcurrentHashMap<String, Float> remoteCounts) {
		ConcurrentHashMap<String, Float> difference = new ConcurrentHashMap<String, Float>();
		if (localCounts == null) {
			return difference;
		}
		for (Map.Entry<String, Float> entry : localCounts.entrySet()) {
			if (remoteCounts.containsKey(entry.getKey())) {
				if (remoteCounts.get(entry.getKey()).floatValue() != entry.getValue().floatValue()) {
					difference.put(entry.getKey(), remoteCounts.get(entry.getKey()));
				}
			} else {
				difference.put(entry.getKey(), entry.getValue());
			}
		}
		return difference;
	}
	
	/**
	 * Adopts a server cart. All four maps are built fresh and then swapped in by reference, so a
	 * reader gets either the old map or the complete new one. Lines with the same goodsId are
	 * summed (goodsId 7 with counts 2 and 3 gives 5), line prices are gouNum times price, and
	 * category sums are cut to int, so 1.5 counts as 1. totalNum and totalPrice are not touched
	 * here; parseCart has already set them from the server.
	 */
	private static void initCartData(List<GoodsBean2> goodsL) {
		ConcurrentHashMap<Integer, Float> newGoodsIdCounts = new ConcurrentHashMap<>();
		ConcurrentHashMap<String, Float> newProductCounts = new ConcurrentHashMap<>();
		ConcurrentHashMap<String, Double> newProductPrices = new ConcurrentHashMap<>();
		ConcurrentHashMap<String, Integer> newCategoryCounts = new ConcurrentHashMap<>();
		for (GoodsBean2 goods : goodsL) {
			if(newGoodsIdCounts.containsKey(goods.goodsId)) {
				float count = newGoodsIdCounts.get(goods.goodsId) + goods.gouNum;
				newGoodsIdCounts.put(goods.goodsId, count);
			} else {
				newGoodsIdCounts.put(goods.goodsId, goods.gouNum);
			}
			newProductCounts.put(goods.getCartKey(), goods.gouNum);
			newProductPrices.put(goods.getCartKey(), goods.gouNum * goods.price);
			if (newCategoryCounts.containsKey(goods.getCategoryShortName())) {
				Integer nums = newCategoryCounts.get(goods.getCategoryShortName());
				if(nums == null) {
					nums = 0;
				}
				newCategoryCounts.put(goods.getCategoryShortName(), (int)(nums + goods.gouNum));
			} else {
				newCategoryCounts.put(goods.getCategoryShortName(), (int)goods.gouNum);
			}
		}
		// Replaces the line list that updateCount appends to and removeGoods removes from.
		getInstance().goodsList = goodsL;
		ShopCartManager.goodsIdCounts = newGoodsIdCounts;
		ShopCartManager.productCounts = newProductCounts;
		ShopCartManager.productPrices = newProductPrices;
		ShopCartManager.categoryCounts = newCategoryCounts;
		
		FileLogger.logWithLevel("ProductsBuyNumber netInitDatas mProductId2CountHashtable " + productCounts.toString(), Log.DEBUG);
	
	}

	/**
	 * Builds the entries that would make the server match the local cart: the local count for keys
	 * that differ or exist only locally, and 0 for keys only on the server. Example: local {A:2,
	 * B:1}, server {A:3, C:4} gives {A:2, B:1, C:0}. A null local map gives an empty result, so
	 * nothing is submitted before the first local load.
	 */
	private static ConcurrentHashMap<String, Float> getDifference(ConcurrentHashMap<String, Float> localCounts, ConcurrentHashMap<String, Float> remoteCounts) {
		ConcurrentHashMap<String, Float> difference = new ConcurrentHashMap<>();
		if (localCounts == null) {
			return difference;
		}
		for (Map.Entry<String, Float> entry : localCounts.entrySet()) {
			if (remoteCounts.containsKey(entry.getKey())) {
				if (remoteCounts.get(entry.getKey()).floatValue() != entry.getValue().floatValue()) {
					difference.put(entry.getKey(),  entry.getValue());
				}
			} else {
				difference.put(entry.getKey(),  entry.getValue());
			}
		}
		for (Map.Entry<String, Float> entry : remoteCounts.entrySet()) {
			if (!localCounts.containsKey(entry.getKey())) {
				difference.put(entry.getKey(), 0f);
			}
		}
		return difference;
	}
	
	/**
	 * Reads a cart payload. It sets the static totals, settle fields and shopList as side effects
	 * and returns a flat list of every cart line and unsupported line; gift lines go into the shop
	 * lists only. A JSONException stops parsing and returns the lines read so far, with shopList
	 * holding only the shops completed before it. Null input returns an empty list and leaves the
	 * statics as they were.
	 */
	private static List<GoodsBean2> parseCart(JSONObject newDatas) {
		List<GoodsBean2> goodsL = new ArrayList<>();
		if(newDatas == null) {
			return goodsL;
		}
		try {
			totalNum = newDatas.getInt("totalNum");
			totalPriceText = newDatas.getString("totalPrice");
			// The server sends the total price as text; it is kept both as the display string and
			// as the number getTotalPrice returns while it is above 0.
			totalPrice = Double.valueOf(totalPriceText);
			factTotalPrice = newDatas.getString("factTotalPrice");
			reduceTotalPrice = newDatas.getString("reduceTotalPrice");
			checkNum = (float)newDatas.getDouble("checkNum");
			checkAll = newDatas.getInt("checkAll");
			// canSettle and settleMsg are optional; when absent they keep the previous reply's
			// values.
			if(!newDatas.isNull("canSettle")) {
				canSettle = newDatas.getString("canSettle");
			}
			if(!newDatas.isNull("settleMsg")) {
				settleMsg = newDatas.getString("settleMsg");
			}
		
			// A new list replaces the old one rather than clearing it, so a list a reader obtained
			// earlier is not emptied under it.
			shopList = new ArrayList<>();
			JSONArray allShops = newDatas.getJSONArray("cartList");
			OrderBean shop;
			JSONObject jo;
			JSONArray products;
			JSONObject obj;
			GoodsBean2 product;
			for (int n = 0; n < allShops.length(); n++) {
				shop = new OrderBean();
				//获取订单信息
				jo = allShops.getJSONObject(n);
				
				shop.setAllChecked(jo.getInt("checkAll") == 1);
				shop.setShopId(jo.getString("shopId"));
				shop.setShopTitle(jo.getString("shopName"));
				shop.setShopImage(jo.getString("shopLink"));
				shop.setHasCoupons(jo.getInt("hasCoupons"));
				// The freight list and agent member come from the top-level payload and are
				// attached to the first shop only. setLastSearchKey gets the member id, or "" when
				// there is no agent data, so an earlier member does not linger.
				if (n == 0) {
					shop.loadCoupons(newDatas.getJSONArray("freight_list"));
					if (!newDatas.isNull("agent_member_data")) {
						JSONObject po = newDatas.getJSONObject("agent_member_data");
						shop.setAgentMemberName(po.getString("name"));
						AccountManager2.getInstance().setLastSearchKey(po.getString("member_id"));
					} else {
						AccountManager2.getInstance().setLastSearchKey("");
					}
				}

				JSONObject po = jo.getJSONObject("check_pick");
				// With no pick address a resource string is shown in its place.
				if (po.isNull("pick_address")) {
					shop.pickAddress = context.getString(R.string.zwxzztmd);
				} else {
					shop.pickAddress = po.getString("pick_address");
				}
				
				//自提列表
				JSONArray pickup_list = jo.getJSONArray("pickup_list");
				shop.loadPickupPoints(pickup_list);
				// Each shop with a selected pickup point overwrites pickAddressId, so the last
				// such shop in the array decides it.
				if (shop.getSelectedPickupPoint() != null) {
					pickAddressId = shop.getSelectedPickupPoint().pickId;
				}
				//商品列表
				ArrayList<GoodsBean2> products2 = new ArrayList<>();
				//分类&赠品 存在返回shopBol:true 表示要展开
				
				JSONArray groups = jo.getJSONArray("sortedItems");
				//一级优惠分类
				for (int i = 0; i < groups.length(); i++) {
					// Each group carries one promotion (mjItem) and the lines that fall under it;
					// mjId becomes each line's specAttrId.
					JSONObject cateObj = groups.getJSONObject(i);
					JSONObject promote = cateObj.getJSONObject("mjItem");
					products = cateObj.getJSONArray("cartGoods");
					boolean firstProduct = true;
					for (int m = 0; m < products.length(); m++) {
						JSONObject goodsObj = products.getJSONObject(m);
						product = new GoodsBean2();
						product.storeId = Integer.valueOf(jo.getString("shopId"));
						//是否海外购
						product.isAbroad = goodsObj.getBoolean("gAbroad") ? 1 : 0;
						//是否热卖
						product.isHot = goodsObj.getBoolean("gHot") ? 1 : 0;
						
						// gs_id holds up to three '|'-separated parts: goods id, spec group and
						// unit id. Example "123|red|5" gives goodsId 123, specGroup "red",
						// specOpen 1 and goodsUnitsId "5"; "123" alone sets only goodsId.
						String[] id = goodsObj.getString("gs_id").split("\\|");
						if (id.length > 0) {
							product.goodsId = Integer.valueOf(id[0]);
							if (id.length > 1) {

								product.specGroup = id[1];
								product.specOpen = 1;
								if (id.length > 2) {
									product.goodsUnitsId = id[2];
								}
							}
						}
						
						product.goodsName = goodsObj.getString("gName");
						product.goodsDesc = goodsObj.getString("gName");
						product.categoryId = goodsObj.getString("gc_id");
						if (!goodsObj.isNull("supplier_sid")) {
							product.supplierSid = goodsObj.getInt("supplier_sid");
						}
						if (!goodsObj.isNull("goods_storage")) {
							product.storage = goodsObj.getInt("goods_storage");
						}
						if (!goodsObj.isNull("limit_buy")) {
							product.limitBuy = goodsObj.getInt("limit_buy");
						}
						if (!goodsObj.isNull("buy_limit_type")) {
							product.buyLimitType = goodsObj.getString("buy_limit_type");
						}
						if (!goodsObj.isNull("buy_limit_min")) {
							product.buyLimitMin = goodsObj.getInt("buy_limit_min");
						}
						if (!goodsObj.isNull("buy_limit_max")) {
							product.buyLimitMax = goodsObj.getInt("buy_limit_max");
						}
						if (!goodsObj.isNull("goods_unit")) {
							product.goodsUnit = goodsObj.getString("goods_unit");
						}
						if (!goodsObj.isNull("print_ids")) {
							product.printIds = goodsObj.getString("print_ids");
						}
						// The unit name is kept only when getGoodsUnitCtrl is "1" and the name is
						// neither empty nor "件"; otherwise it becomes "".
						if (!goodsObj.isNull("goods_units_name")) {
							product.goodsUnitsName = goodsObj.getString("goods_units_name");
							if (!AccountManager2.getInstance().getGoodsUnitCtrl().equals("1") || TextUtils.isEmpty(product.goodsUnitsName) || product.goodsUnitsName.equals("件")) {
								product.goodsUnitsName = "";
							}
						}
						if (!goodsObj.isNull("goods_units_id")) {
							// A goods_units_id field, when present, replaces the unit id taken
							// from gs_id.
							product.goodsUnitsId = goodsObj.getString("goods_units_id");
						}
						if (!goodsObj.isNull("units_id")) {
							product.unitsId = goodsObj.getString("units_id");
						}
						if (!goodsObj.isNull("translated")) {
							product.translatedText = goodsObj.getString("translated");
						}
						product.price = goodsObj.getDouble("gPrice");
						// state 1 marks a sale line and 2 a sale line that also has gSnap; a sale
						// line's price is copied into priceInfo.newPrice.
						if (goodsObj.getBoolean("gSale")) {
							product.state = 1;
							product.priceInfo.newPrice = product.price;
							if (goodsObj.getBoolean("gSnap")) {
								product.state = 2;
							}
						}
						if (!StringUtils2.isEmptyOrNull(goodsObj.getString("gSpec"))) {
							product.specLabel = goodsObj.getString("gSpec");
							product.specOpen = 1;
						}
						product.customTitle = goodsObj.getString("img");
						// Counts are read as doubles and stored as float, so fractional quantities
						// survive.
						product.gouNum = (float) goodsObj.getDouble("num");
						product.setCartChecked(goodsObj.getBoolean("shopBol"));
						product.specAttrId = cateObj.getInt("mjId");
						// Promotion header fields go only on the first line of each group, so a
						// list shows the header once per group.
						if (firstProduct) {
							product.promoFlag = promote.getString("promoteFlag");
							product.promoTitle = promote.getString("promoteTitle");
							product.promoLinkText = promote.getString("actLineTitle");
							product.promoUrl = promote.getString("actLinkUrl");
							firstProduct = false;
						}
						
						JSONArray selectMj = goodsObj.getJSONArray("selectMj");
						product.parseAttrs(selectMj);
						
						goodsL.add(product);
						products2.add(product);
						
						// 赠品
						if (!goodsObj.isNull("send_goods")) {
							JSONArray gifts = goodsObj.getJSONArray("send_goods");
							for (int j = 0; j < gifts.length(); j++) {
								try {
									obj = gifts.getJSONObject(j);
									GoodsBean2 gift = new GoodsBean2();
									gift.hidden = true;
									gift.gouNum = (float) obj.getDouble("send_num");
									gift.goodsName = obj.getString("goods_name");
									gift.goodsDesc = obj.getString("goods_name");
									gift.imageUrls.add(obj.getString("goods_img"));
									gift.specOpen = 1;
									gift.specLabel = obj.getString("spec_name");
									
									// The last gift takes over the parent's selected promotion
									// attributes and spec ids, and the parent's attributes are
									// reset to an empty array, so they are attached to a single
									// row.
									if(j == gifts.length() - 1) {
										gift.parseAttrs(selectMj);
										gift.specAttrId = product.specAttrId;
										gift.specOpen = product.specOpen;
										gift.specId = product.specId;
										gift.specGroup = product.specGroup;
										gift.goodsId = product.goodsId;
										product.parseAttrs(new JSONArray());
									}
									products2.add(gift);
								} catch (Exception e) {
								}
							}
						}
					}
				}

				// Lines the shop can't supply for pickup. They do go into goodsL and so are
				// compared and counted like normal lines; the first one carries the section label
				// and hint, and no_pick_desc is kept in videoUrl.
				JSONArray noSupportList = jo.getJSONArray("no_support_list");
				for (int i = 0; i < noSupportList.length(); i++) {
					JSONObject goodsObj = noSupportList.getJSONObject(i);
					product = new GoodsBean2();
					// can_pick comes from the shop object, not the line, so every line of one shop
					// gets the same minUnitNum, 0 when it is absent.
					if(!jo.isNull("can_pick")) {
						product.minUnitNum = jo.getInt("can_pick");
					}else {
						product.minUnitNum = 0;
					}
					
					if(i == 0) {
						product.unitLabel = context.getString(R.string.yxspbzc);
						product.unitHint = context.getString(R.string.shangmenziti);
					}
					product.storeId = Integer.valueOf(jo.getString("shopId"));
					product.isAbroad = goodsObj.getBoolean("gAbroad") ? 1: 0;
					product.isHot = goodsObj.getBoolean("gHot") ? 1: 0;
					
					String[] id = goodsObj.getString("gs_id").split("\\|");
					if (id.length > 0) {
						product.goodsId = Integer.valueOf(id[0]);
						if (id.length > 1) {
							product.specGroup = id[1];
							product.specOpen = 1;
						}
					}
					product.videoUrl = goodsObj.getString("no_pick_desc");
					product.goodsName = goodsObj.getString("gName");
					product.goodsDesc = goodsObj.getString("gName");
					product.categoryId = goodsObj.getString("gc_id");
					product.price = goodsObj.getDouble("gPrice");
					if (goodsObj.getBoolean("gSale")) {
						product.state = 1;
						if (goodsObj.getBoolean("gSnap")) {
							product.state = 2;
						}
					}
					if (!StringUtils2.isEmptyOrNull(goodsObj.getString("gSpec"))) {
						product.specLabel = goodsObj.getString("gSpec");
						product.specOpen = 1;
					}
					product.customTitle = goodsObj.getString("img");
					product.gouNum = (float) goodsObj.getDouble("num");
					goodsL.add(product);
					products2.add(product);
				}
				shop.setGoodsList(products2);
				shopList.add(shop);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return goodsL;
		
	}
	
	/**
	 * Rebuilds the count maps from database lines for InitCartTask. goodsIdCounts, productPrices
	 * and categoryCounts are cleared and refilled in place, while productCounts is built fresh and
	 * swapped in. Line prices use getEffectivePrice, and the two broadcasts let the UI redraw
	 * counts and lists.
	 */
	private static void initDatas(List<GoodsBean2> goodsL) {
		ShopCartManager.goodsIdCounts.clear();
		ConcurrentHashMap<String, Float> newProductCounts = new ConcurrentHashMap<>();
		ShopCartManager.productPrices.clear();
		categoryCounts.clear();
		for (GoodsBean2 goods : goodsL) {
			if(goodsIdCounts.containsKey(goods.goodsId)) {
				float count = goodsIdCounts.get(goods.goodsId) + goods.gouNum;
				goodsIdCounts.put(goods.goodsId, count);
			} else {
				goodsIdCounts.put(goods.goodsId, goods.gouNum);
			}
			newProductCounts.put(goods.getCartKey(), goods.gouNum);
			productPrices.put(goods.getCartKey(), goods.gouNum * goods.getEffectivePrice());
			if (categoryCounts.containsKey(goods.getCategoryShortName())) {
				int nums = categoryCounts.get(goods.getCategoryShortName());
				categoryCounts.put(goods.getCategoryShortName(), (int)(nums + goods.gouNum));
			} else {
				categoryCounts.put(goods.getCategoryShortName(), (int)goods.gouNum);
			}
		}
		ShopCartManager.productCounts = newProductCounts;
		
		FileLogger.logWithLevel("ProductsBuyNumber initDatas mProductId2CountHashtable " + productCounts.toString(), Log.DEBUG);
		
		StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice", "");
		StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopList", "");
	}

	/**
	 * workerPool runs database writes in parallel. serialExecutor runs reload tasks and applies
	 * server carts one at a time.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Ten threads for ShopDao writes, so writes for different lines can finish in any order.
	 */
	private static ExecutorService workerPool = Executors.newFixedThreadPool(10);
	/**
	 * One thread, so parse-and-adopt jobs and InitCartTask never overlap each other and apply in
	 * the order they were queued.
	 */
	private static ExecutorService serialExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Line count by cart key. Null until the first database load or updateCount, which is why most
	 * readers check for null first.
	 */
	public static ConcurrentHashMap<String, Float> productCounts = null;
	/**
	 * Line total (count times price) by cart key; getTotalPrice sums it when the cached total is
	 * not above 0.
	 */
	static ConcurrentHashMap<String, Double> productPrices = new ConcurrentHashMap<String, Double>();
	//专区的数量
	static ConcurrentHashMap<String, Integer> categoryCounts = new ConcurrentHashMap<String, Integer>();
	//商品总数量
	static ConcurrentHashMap<Integer, Float> goodsIdCounts = new ConcurrentHashMap<>();
	
	/**
	 * Counts from the last parsed server cart, refilled before each comparison and read by
	 * getDifference.
	 */
	public static ConcurrentHashMap<String, Float> serverCounts = new ConcurrentHashMap<String, Float>();

	/**
	 * 更新本地数量与总价，返回更新后的数量
	 */
	protected float updateCount(String goods_id, float goods_num, double price, GoodsBean2 goods) {
		// Applies a delta to one line and returns the new count. For a known key the count is
		// floored at 0 and only the change actually applied moves the totals: old 2 with delta -5
		// gives 0, applied -2, totalNum down 2 and totalPrice down 2×price. An unknown key has a
		// negative delta clamped to 0 and is still stored, checked and appended to goodsList;
		// goods is used only in that case.
		dirty = true;
		if (productCounts == null) {
			productCounts = new ConcurrentHashMap<>();
		}
		if (productCounts.containsKey(goods_id)) {
			float gouNum = productCounts.get(goods_id) + goods_num;
			if(gouNum < 0 ) {
				Log.e("doNum", "error Number");
				gouNum = 0;
			}
			float applied = gouNum - productCounts.get(goods_id);
			// The totals are read before the new count is stored, so a recompute through
			// getTotalNum sums the old counts and the applied change is then added once.
			totalNum = getTotalNum() + applied;
			totalPrice = getTotalPrice() + applied * price;
			productCounts.put(goods_id, gouNum);
			productPrices.put(goods_id, gouNum * price);
			return gouNum;
		} else {
			if(goods_num  < 0) {
				Log.e("doNum2", "error Number");
				goods_num = 0;
			}
			totalNum = getTotalNum() + goods_num;
			totalPrice = getTotalPrice() + goods_num * price;
			productCounts.put(goods_id, goods_num);
			productPrices.put(goods_id, goods_num * price);
			// A cart key seen for the first time is checked and appended to goodsList.
			goods.setCartChecked(true);
			goodsList.add(goods);
			return goods_num;
		}
	}
	
	 /**
	  * A total above 0 is returned as cached; -1 or 0 triggers a sum over productCounts. A cart
	  * that really totals 0 is therefore summed again on each call.
	  */
	 public float getTotalNum() {
		if (totalNum > 0)
			return totalNum;
		float sum = 0;
		if (productCounts != null) {
			for (Float count : productCounts.values()) {
				// Fractional counts are summed as they are. For example, counts 1.5 and 1.5 sum
				// to 3.
				sum += count;
			}
		}
		totalNum = sum;
		return totalNum;
	}

	/**
	 * The reply arrives as MSG_SUBMIT; on success the cached channel and store are reset so the
	 * next getInstance reloads the cart.
	 */
	public void buyAgain(String orderId, String cart_store_id, GoodsStockCallback listener) {
		this.listener = listener;
		
		new CartApi(context, callbackHandler, MSG_SUBMIT, cart_store_id).buyAgain(orderId);
	}
	
	/**
	 * The listener is cleared, so nothing is told when this MSG_REFRESH reply is handled.
	 */
	public void changeCheck(String id, int checked) {
		this.listener = null;
		new CartApi(context, callbackHandler, MSG_REFRESH, "" + instance.storeId).checkCartGoods(id, checked);
	}

	/**
	 * Empty cart_store_id makes the upload take the delayed MSG_ADD path.
	 */
	public void addCart(GoodsBean2 goods, final float defaultNum, GoodsStockCallback listener) {
		addCart(goods, defaultNum, "", listener);
	}

	/**
	 * Empty buyType skips the quickBuy branch.
	 */
	public void addCart(GoodsBean2 goods, final float changeCount, String cart_store_id, GoodsStockCallback listener) {
		addCart(goods, changeCount, cart_store_id, "", listener);
	}

	/**
	 * Adds changeCount to a line after clamping it to the limits, applies it locally and uploads
	 * the new absolute count. Goods with a priceHideDesc, or accounts whose prices are hidden, are
	 * refused with a toast. A "quickBuy" buyType only checks limits and sends the delta to the
	 * server without touching local state.
	 */
	public void addCart(final GoodsBean2 goods, final float changeCount, final String cart_store_id, final String buyType,
			GoodsStockCallback listener) {
		FileLogger.logWithLevel("addCart goods:" + goods.toJson() + " change:" + changeCount + " cart_store_id:" + cart_store_id + " buy_type:" + buyType, Log.DEBUG);
		if (StringUtils2.isEmptyOrNull(goods.priceHideDesc) && AccountManager2.getInstance().getPriceIsHide() != 1) {
			this.listener = listener;
			float num = 0;
			// The line's current count comes from productCounts when known, otherwise from the
			// bean.
			float gouNum  = goods.gouNum;
			if(productCounts != null && productCounts.containsKey(goods.getCartKey())) {
				gouNum = productCounts.get(goods.getCartKey());
			}

			float change = changeCount;
			// limitBuy caps the goods id total across all its specs. Example: limit 5,
			// goodsIdCounts 4, change 3 gives change 1 with a toast; a total already above the
			// limit makes the change negative.
			if (goods.limitBuy != -1) {
				if (goodsIdCounts.containsKey(goods.goodsId)) {
					num = goodsIdCounts.get(goods.goodsId);
				}
				if (num + changeCount > goods.limitBuy) {
					Toast.makeText(context, MessageFormat.format(context.getString(R.string.gspxg_j), goods.limitBuy),
							Toast.LENGTH_SHORT).show();
					change = goods.limitBuy - num;
					FileLogger.logWithLevel( MessageFormat.format(context.getString(R.string.gspxg_j), goods.limitBuy)+" change=" + change, Log.DEBUG);
				}
			}
			if (buyType.equalsIgnoreCase("quickBuy")) {
				// The minimum order applies only to lines without a unit id (empty or "0").
				// Raising below it lifts the change to reach it: minimum 10, count 0, change 1
				// gives 10. Lowering below it is refused when lowOrderBlocked is set, otherwise
				// the change becomes -count and removes the line, so count 10 with change -1 gives
				// -10.
				if(goods.buyLimitMin > 0 && (TextUtils.isEmpty(goods.goodsUnitsId) || goods.goodsUnitsId.equals("0"))) {
					if(gouNum + change < goods.buyLimitMin) {
						if(change > 0) {
							change = goods.buyLimitMin - gouNum;
							Toast.makeText(context, MessageFormat.format(context.getString(R.string.zdqdl__), goods.buyLimitMin, goods.baseUnitName), Toast.LENGTH_SHORT).show();
							FileLogger.logWithLevel("最低起订量"+goods.buyLimitMin + goods.baseUnitName+ " change=" + change, Log.DEBUG);
						}else {
							if(lowOrderBlocked) {
								Toast.makeText(context, MessageFormat.format(context.getString(R.string.zdqdl__), goods.buyLimitMin , goods.baseUnitName), Toast.LENGTH_SHORT).show();
								FileLogger.logWithLevel("最低起订量"+goods.buyLimitMin + goods.baseUnitName+ " change=" + change, Log.DEBUG);
								return ;
							}else {
								change = -gouNum;
							}
						}
					}
				}
				if(goods.buyLimitMax > 0) {
					if(gouNum + change > goods.buyLimitMax) {
						change = goods.buyLimitMax - gouNum;
						Toast.makeText(context, MessageFormat.format(context.getString(R.string.ccdcddzdqdl__), goods.buyLimitMax, goods.baseUnitName), Toast.LENGTH_SHORT).show();
						FileLogger.logWithLevel("超出单次订单最大起订量"+goods.buyLimitMax + goods.baseUnitName+ " change=" + change, Log.DEBUG);
					}
				}
				// A result of zero is refused with a toast and nothing is sent; offline, only a
				// toast is shown.
				if(gouNum + change == 0) {
					Toast.makeText(context, R.string.qxzspsl, Toast.LENGTH_SHORT).show();
					FileLogger.logWithLevel( context.getString( R.string.qxzspsl) + " goodsGouNum + change == 0", Log.DEBUG);
				}else if (NetworkUtils.isNetworkConnected(context)) {
					new CartApi(context, callbackHandler, MSG_QUICK_BUY, cart_store_id).addCartWithNum(goods.getCartKey(), change, buyType);
				} else {
					Toast.makeText(context, R.string.qjcwlhsjqxsz, Toast.LENGTH_SHORT).show();
					FileLogger.logWithLevel( context.getString(R.string.qjcwlhsjqxsz), Log.DEBUG);
				}
				return;
			}
			
			// With buyLimitType "1" the min and max limits apply to the goods id total across
			// specs, so that total replaces the line count.
			if(goods.buyLimitType.equalsIgnoreCase("1")) {
				if (goodsIdCounts.containsKey(goods.goodsId)) {
					gouNum = goodsIdCounts.get(goods.goodsId);
				}
			}
			
			//判断是否达到起订量
			if(goods.buyLimitMin > 0 && (TextUtils.isEmpty(goods.goodsUnitsId) || goods.goodsUnitsId.equals("0"))) {
				if(gouNum + change < goods.buyLimitMin) {
					if(change > 0) {
						change = goods.buyLimitMin - gouNum;
						Toast.makeText(context, MessageFormat.format(context.getString(R.string.zdqdl__), goods.buyLimitMin, goods.baseUnitName), Toast.LENGTH_SHORT).show();
						FileLogger.logWithLevel("最低起订量"+goods.buyLimitMin + goods.baseUnitName+ " change=" + change, Log.DEBUG);
					}else {
						if(lowOrderBlocked) {
							Toast.makeText(context, MessageFormat.format(context.getString(R.string.zdqdl__), goods.buyLimitMin , goods.baseUnitName ), Toast.LENGTH_SHORT).show();
							FileLogger.logWithLevel("最低起订量"+goods.buyLimitMin + goods.baseUnitName+ " change=" + change, Log.DEBUG);
							return;
						}else {
							change = -gouNum;
						}
					}
					
				}
			}
			
			// Under buyLimitType "1" the maximum is checked only on increases, so a decrease is
			// never altered; otherwise any change that passes the maximum is cut back to it.
			if(goods.buyLimitType.equalsIgnoreCase("1")) {
				if(goods.buyLimitMax > 0) {
					if(change > 0 && gouNum + change > goods.buyLimitMax) {
						change = goods.buyLimitMax - gouNum;
						Toast.makeText(context, MessageFormat.format(context.getString(R.string.ccdcddzdqdl__), goods.buyLimitMax, goods.baseUnitName), Toast.LENGTH_SHORT).show();
						FileLogger.logWithLevel("超出单次订单最大起订量"+goods.buyLimitMax + goods.baseUnitName+ " change=" + change, Log.DEBUG);
					}
				}
			}else {
				if(goods.buyLimitMax > 0) {
					if(gouNum + change > goods.buyLimitMax) {
						change = goods.buyLimitMax - gouNum;
						Toast.makeText(context, MessageFormat.format(context.getString(R.string.ccdcddzdqdl__), goods.buyLimitMax, goods.baseUnitName), Toast.LENGTH_SHORT).show();
						FileLogger.logWithLevel("超出单次订单最大起订量"+goods.buyLimitMax + goods.baseUnitName+ " change=" + change, Log.DEBUG);
					}
				}
			}
			if(change == 0) {
				FileLogger.logWithLevel( "change == 0 return", Log.DEBUG);
				return;
			}
			
			// When the bean's cart key is not yet in the cart, other lines of the same goods and
			// spec group are removed without broadcasting. The loop runs backwards because
			// removeGoods deletes from goodsList.
			if(goods.replaceOldSpec.equalsIgnoreCase("1")) {
				//原来规格不存在时，清除同商品同规格组之前的加购
				if (productCounts != null && !productCounts.containsKey(goods.getCartKey())) {
					for(int i = goodsList.size() - 1 ;i >= 0 ; i--) {
						if(goodsList.get(i).goodsId == goods.goodsId && goodsList.get(i).specGroup.equalsIgnoreCase(goods.specGroup)) {
							removeGoods(goodsList.get(i), false);
						}
					}
				}
			}
			// Category sums move by the change cut to int, so fractional changes are lost here.
			if (categoryCounts.containsKey(goods.getCategoryShortName())) {
				int nums = categoryCounts.get(goods.getCategoryShortName());
				categoryCounts.put(goods.getCategoryShortName(), (int)(nums + change));
			} else {
				categoryCounts.put(goods.getCategoryShortName(), (int)change);
			}
			
			// The goods id total is floored at 0. For an unseen goods id a negative change is set
			// to 0, and that zeroed change is also what updateCount receives.
			if (goodsIdCounts.containsKey(goods.goodsId)) {
				float count = goodsIdCounts.get(goods.goodsId) + change;
				if(count < 0) {
					count = 0f;
				}
				goodsIdCounts.put(goods.goodsId, count);
			} else {
				if(change < 0) {
					change = 0;
				}
				goodsIdCounts.put(goods.goodsId, change);
			}
			
			// A positive result is saved to the database in the background; zero removes the line
			// everywhere and broadcasts a refresh.
			goods.gouNum = updateCount(goods.getCartKey(), change, goods.getEffectivePrice(), goods);
			if (goods.gouNum > 0) {
				workerPool.execute(new Runnable() {
					@Override
					public void run() {
						ShopDao.getInstance().addGoods(goods);
					}
				});

			} else {
				removeGoods(goods, true);
			}
			float num2 = goods.gouNum;
			// The listener hears the local result at once with code 0; the server's answer comes
			// later through callbackHandler with code 1.
			if (listener != null) {
				FileLogger.logWithLevel("listener.onBack num = " + num2, Log.DEBUG);
				listener.onBack("" + num2, 0);
			}
			// The upload sends the absolute count, not the delta, so when an interrupted earlier
			// upload is dropped the newer one still carries the full state. Offline, the local
			// change is kept and only logged.
			if (NetworkUtils.isNetworkConnected(context)) {
				if(updateThread != null) {
					if(goods.getCartKey().equalsIgnoreCase(lastGoodsId)) {
						updateThread.interrupt();
					}
				}
				lastGoodsId = goods.getCartKey();
				updateThread = new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							if(StringUtils2.isEmptyOrNull(cart_store_id)) {
								//未指定店铺时延迟300ms再提交
								Thread.sleep(300);
								new CartApi(context, callbackHandler, MSG_ADD, "" + instance.storeId).addCartWithNum(goods.getCartKey(), num2, buyType);
							}else {
								//指定店铺时直接提交
								new CartApi(context, callbackHandler, MSG_CHANGE_NUM, cart_store_id).addCartWithNum(goods.getCartKey(), num2, buyType);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
				updateThread.start();
			} else {
				FileLogger.logWithLevel("NetworkConnected not", Log.DEBUG);
			}
			dirty = true;
		} else {
			Toast.makeText(context, R.string.jrgwcsb, Toast.LENGTH_SHORT).show();
			FileLogger.logWithLevel( "加入购物车失败 goods.price_hide_desc=" + goods.priceHideDesc + " getPriceIsHide=" + AccountManager2.getInstance().getPriceIsHide(), Log.DEBUG);
		}
	}

	/**
	 * Returns the live list, which this class edits from several threads.
	 */
	public List<GoodsBean2> getGoodsList() {
		return goodsList;
	}
	
	/**
	 * Like addCart, but only limitBuy is applied, with no min/max or price-hidden checks, and
	 * every upload waits 300 ms before changeCartGoodsNum, tagged with changeTime, sends the
	 * checked flag, pickAddressId and the count cut to int (2.5 is sent as 2).
	 */
	public void changeBuyNum(boolean checked, GoodsBean2 goods, final float changeCount, GoodsStockCallback listener) {
		FileLogger.logWithLevel("changeBuyNum goods:" + goods.toJson() + " change:" + changeCount, Log.DEBUG);
		this.listener = listener;
		float num = 0;
		float gouNum  = goods.gouNum;
		if(productCounts != null && productCounts.containsKey(goods.getCartKey())) {
			gouNum = productCounts.get(goods.getCartKey());
		}

		float change = changeCount;
		if (goods.limitBuy != -1) {
			if (goodsIdCounts.containsKey(goods.goodsId)) {
				num = goodsIdCounts.get(goods.goodsId);
			}
			if (num + changeCount > goods.limitBuy) {
				Toast.makeText(context, MessageFormat.format(context.getString(R.string.gspxg_j), goods.limitBuy),
						Toast.LENGTH_SHORT).show();
				change = goods.limitBuy - num;
				FileLogger.logWithLevel( MessageFormat.format(context.getString(R.string.gspxg_j), goods.limitBuy)+" change:" + change, Log.DEBUG);
			}
		}
			
		if(goods.buyLimitType.equalsIgnoreCase("1")) {
			if (goodsIdCounts.containsKey(goods.goodsId)) {
				gouNum = goodsIdCounts.get(goods.goodsId);
			}
		}

			if (change == 0) {
				FileLogger.logWithLevel( "change == 0 return", Log.DEBUG);
				return;
			}
			
			if (categoryCounts.containsKey(goods.getCategoryShortName())) {
				int nums = categoryCounts.get(goods.getCategoryShortName());
				categoryCounts.put(goods.getCategoryShortName(), (int)(nums + change));
			} else {
				categoryCounts.put(goods.getCategoryShortName(), (int)change);
			}

			if (goodsIdCounts.containsKey(goods.goodsId)) {
				float count = goodsIdCounts.get(goods.goodsId) + change;
				if(count < 0) {
					count = 0f;
				}
				goodsIdCounts.put(goods.goodsId, count);
			} else {
				if(change < 0) {
					change = 0;
				}
				goodsIdCounts.put(goods.goodsId, change);
			}
			
			goods.gouNum = updateCount(goods.getCartKey(), change, goods.getEffectivePrice(), goods);
			if (goods.gouNum > 0) {
				workerPool.execute(new Runnable() {
					@Override
					public void run() {
						ShopDao.getInstance().addGoods(goods);
					}
				});

			} else {
				removeGoods(goods, true);
			}
			// A negative count is reported and uploaded as 0.
			float num2 = goods.gouNum < 0 ? 0 : goods.gouNum;
			if (listener != null) {
				FileLogger.logWithLevel("listener.onBack num = " + num2, Log.DEBUG);
				listener.onBack("" + num2, 0);
			}
			if (NetworkUtils.isNetworkConnected(context)) {
				if(updateThread != null) {
					if(goods.getCartKey().equalsIgnoreCase(lastGoodsId)) {
						updateThread.interrupt();
					}
				}
				lastGoodsId = goods.getCartKey();
				
				updateThread = new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							Thread.sleep(300);
							// The tag is taken just before sending, so only the reply to the
							// latest change passes the MSG_CHANGE tag check.
							changeTime = System.currentTimeMillis();
							//更换数量
							new CartApi(context, callbackHandler, MSG_CHANGE, "" + instance.storeId).changeCartGoodsNum(checked, pickAddressId, goods.getCartKey(), (int)num2, "" + changeTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
				updateThread.start();
			} else {
				FileLogger.logWithLevel("NetworkConnected not", Log.DEBUG);
			}
	}
	
	/**
	 * Applies a delta to the local maps and database only: no limit checks, no upload and no
	 * listener call. Always returns true.
	 */
	public boolean addLocal(GoodsBean2 product, float num, Context context) {
		if (categoryCounts.containsKey(product.getCategoryShortName())) {
			int nums = categoryCounts.get(product.getCategoryShortName());
			categoryCounts.put(product.getCategoryShortName(), (int)(nums + num));
		} else {
			categoryCounts.put(product.getCategoryShortName(), (int)num);
		}

		if (goodsIdCounts.containsKey(product.goodsId)) {
			float count = goodsIdCounts.get(product.goodsId) + num;
			if(count < 0) {
				count = 0;
			}
			goodsIdCounts.put(product.goodsId, count);
		} else {
			if(num < 0) {
				num = 0;
			}
			goodsIdCounts.put(product.goodsId, num);
		}

		product.gouNum = updateCount(product.getCartKey(), num, product.getEffectivePrice(), product);
		if (product.gouNum > 0) {
			workerPool.execute(new Runnable() {
				@Override
				public void run() {
					ShopDao.getInstance().addGoods(product);
				}
			});
		} else {
			removeGoods(product, true);
		}

		dirty = true;
		return true;
	}
	
	/**
	 * Same local-only update as addLocal, with logging of the bean and the outcome.
	 */
	public boolean addNoOnShopCart(GoodsBean2 product, float num, Context context) {
		FileLogger.logWithLevel("addNoOnShopCart goods = " +product.toJson() + " num = " + num, Log.DEBUG);
		if (categoryCounts.containsKey(product.getCategoryShortName())) {
			int nums = categoryCounts.get(product.getCategoryShortName());
			categoryCounts.put(product.getCategoryShortName(), (int)(nums + num));
		} else {
			categoryCounts.put(product.getCategoryShortName(), (int)num);
		}

		if (goodsIdCounts.containsKey(product.goodsId)) {
			float count = goodsIdCounts.get(product.goodsId) + num;
			if(count < 0) {
				count = 0;
			}
			goodsIdCounts.put(product.goodsId, count);
		} else {
			if(num < 0) {
				num = 0;
			}
			goodsIdCounts.put(product.goodsId, num);
		}

		// updateCount below also updates totalNum and totalPrice.
		
		product.gouNum = updateCount(product.getCartKey(), num, product.getEffectivePrice(), product);
		if (product.gouNum > 0) {
			FileLogger.logWithLevel("addNoOnShopCart goods.gou_num = " + product.gouNum, Log.DEBUG);
			workerPool.execute(new Runnable() {
				@Override
				public void run() {
					ShopDao.getInstance().addGoods(product);
				}
			});
		} else {
			FileLogger.logWithLevel("addNoOnShopCart remove goods", Log.DEBUG);
			removeGoods(product, true);
		}

		dirty = true;
		return true;
	}
	
	/**
	 * Copies the known line count onto the bean, or 0 when the cart key is absent, and returns it.
	 */
	public float refreshGoodsNum(GoodsBean2 goods) {
		if(productCounts != null && productCounts.containsKey(goods.getCartKey())) {
			goods.gouNum = productCounts.get(goods.getCartKey());
		}else {
			goods.gouNum = 0;
		}
		return goods.gouNum;
	}
	
	public void toggleCheck(GoodsBean2 goods, GoodsStockCallback listener) {
		if (!NetworkUtils.isNetworkConnected(context)) {
			Toast.makeText(context, R.string.qjcwlhsjqxsz, Toast.LENGTH_SHORT).show();
			return;
		}
		this.listener = listener;
		// Sends the opposite of the line's current tick (isCartChecked, from the server's shopBol).
		int checked = goods.isCartChecked() ? 0 : 1;
		new CartApi(context, callbackHandler, MSG_REFRESH, "" + instance.storeId).checkCartGoods(goods.getCartKey(), checked);
	}
	
	/**
	 * Sets the tick for the lines of one store on the server; local maps change only when the
	 * MSG_REFRESH reply is adopted.
	 */
	public void checkMultiGoods(String cart_store_id, int checked, GoodsStockCallback listener) {
		if (!NetworkUtils.isNetworkConnected(context)) {
			Toast.makeText(context, R.string.qjcwlhsjqxsz, Toast.LENGTH_SHORT).show();
			return;
		}
		this.listener = listener;
		new CartApi(context, callbackHandler, MSG_REFRESH, "" + instance.storeId).checkMultiGoods(cart_store_id, checked);
	}

	/**
	 * Under buyLimitType "1" the count shown is the goods id total across specs, otherwise the
	 * line's own count.
	 */
	public float getGoodsNum(GoodsBean2 goods) {
		if (goods.buyLimitType.equalsIgnoreCase("1")) {
			if (goodsIdCounts.containsKey(goods.goodsId)) {
				goods.gouNum = goodsIdCounts.get(goods.goodsId);
			} else {
				goods.gouNum = 0;
			}
			return goods.gouNum ;
		}else {
			return refreshGoodsNum(goods);
		}
		
	}
	
	/**
	 * Ticks or unticks the whole cart on the server; offline it only shows a toast.
	 */
	public void requestCheckAll( int checked, GoodsStockCallback listener) {
		if (!NetworkUtils.isNetworkConnected(context)) {
			Toast.makeText(context, R.string.qjcwlhsjqxsz, Toast.LENGTH_SHORT).show();
			return;
		}
		this.listener = listener;
		new CartApi(context, callbackHandler, MSG_REFRESH, "" + instance.storeId).checkAll(checked);
	}
	  
	//选择配送方式
	public void selectFreightType(int freightType, GoodsStockCallback listener) {
		this.listener = listener;
		new CartApi(context, callbackHandler, MSG_REFRESH, "" + instance.storeId).selectFreightType(freightType);
	}
	
	public void changeAgentMember(String memberId, GoodsStockCallback listener) {
		this.listener = listener;
		new CartApi(context, callbackHandler, MSG_REFRESH, "" + instance.storeId).changeAgentMember(memberId);
	}
	
	/**
	 * mjId must be a decimal integer string; Integer.parseInt throws NumberFormatException
	 * otherwise.
	 */
	public void changeGoodsMjId(String goods_id, String mjId, GoodsStockCallback listener) {
		this.listener = listener;
		new CartApi(context, callbackHandler, MSG_REFRESH, "" + instance.storeId).changeCartGoodsMjId(goods_id, Integer.parseInt(mjId));
	}
	
	/**
	 * Deletes on the server only; the local maps change when the MSG_REFRESH reply is compared and
	 * adopted.
	 */
	public void requestRemove(GoodsBean2 goods, GoodsStockCallback listener) {
		this.listener = listener;
		//删除商品
		new CartApi(context, callbackHandler, MSG_REFRESH, "" + instance.storeId).deleteCartGoods(goods.getCartKey());
	}
	
	/**
	 * 本地删除商品，isSend为true时发送刷新广播
	 */
	public void removeGoods(GoodsBean2 goods, boolean isSend) {
		FileLogger.logWithLevel("remove goods " + goods.toJson() + " notice = " + isSend, Log.DEBUG);

		// 同步商品总数量
		if (ShopCartManager.goodsIdCounts.containsKey(goods.goodsId)) {
			float count = ShopCartManager.goodsIdCounts.get(goods.goodsId);
			if (ShopCartManager.productCounts != null && ShopCartManager.productCounts.containsKey(goods.getCartKey())) {
				count -= ShopCartManager.productCounts.get(goods.getCartKey());
			}
			if(count < 0) {
				count = 0;
			}
			if (count == 0) {
				goodsIdCounts.remove(goods.goodsId);
			} else {
				goodsIdCounts.put(goods.goodsId, count);
			}
		}

		if (ShopCartManager.productCounts != null && ShopCartManager.productCounts.containsKey(goods.getCartKey())) {
			// productPrices is written together with productCounts, so a key present here also has
			// a price.
			totalNum = getTotalNum() - ShopCartManager.productCounts.get(goods.getCartKey());
			totalPrice = getTotalPrice() - productPrices.get(goods.getCartKey());
			ShopCartManager.productCounts.remove(goods.getCartKey());
			ShopCartManager.productPrices.remove(goods.getCartKey());
		}

		if (categoryCounts.containsKey(goods.getCategoryShortName())) {
			// The category sum is lowered by the bean's own count cut to int, not by the stored
			// line count.
			int nums = categoryCounts.get(goods.getCategoryShortName()) - (int)goods.gouNum;
			categoryCounts.put(goods.getCategoryShortName(), nums);
		}
		workerPool.execute(new Runnable() {
			@Override
			public void run() {
				ShopDao.getInstance().removeGoods(goods);
			}
		});

		for(int i = 0; i < this.goodsList.size();i++) {
			if(goods.getCartKey().equalsIgnoreCase(this.goodsList.get(i).getCartKey())) {
				this.goodsList.remove(i);
				break;
			}
		}
		for (int i = 0; i < shopList.size(); i++) {
			for (int j = 0; j < shopList.get(i).getGoodsList().size(); j++) {
				if(goods.getCartKey().equalsIgnoreCase(shopList.get(i).getGoodsList().get(j).getCartKey())) {
					shopList.get(i).getGoodsList().remove(j);
					// A shop left with no lines is dropped from shopList.
					if(shopList.get(i).getGoodsList().size() == 0) {
						shopList.remove(i);
					}
					break;
				}
			}
		}
		
		dirty = true;
		if(isSend) {
			StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice", "");
			StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopList", "");
		}
	}

	/**
	 * -1 means no cached value, so getTotalPrice sums productPrices; parseCart sets it from the
	 * server.
	 */
	private static double totalPrice = -1;
	
	/**
	 * -1 means no cached value, so getTotalNum sums productCounts.
	 */
	private static float totalNum = -1;
	/**
	 * Display texts copied from the server by parseCart; nothing here recomputes them after local
	 * edits.
	 */
	public static String totalPriceText = "0.00", factTotalPrice = "0.00", reduceTotalPrice = "0.00";
	
	/**
	 * Server's count of ticked items and whole-cart tick flag, as parsed by parseCart.
	 */
	public static float checkNum = 0;
	
	public static int checkAll = 0;
	
	/**
	 * Per-shop grouping built by parseCart and trimmed by removeGoods.
	 */
	public static ArrayList<OrderBean> shopList = new ArrayList<>();
	
	/**
	 * When true, lowering a line below its minimum is refused instead of removing the line, and a
	 * successful MSG_ADD reply triggers reset.
	 */
	public static boolean lowOrderBlocked = false;
	
	/**
	 * Read by the settle listener after MSG_SETTLE parsing.
	 */
	public static String canSettle = "", settleMsg = "";

	/**
	 * A cached total above 0 is rounded to two places on every call; otherwise the line totals are
	 * summed and rounded. Example: 1.1 + 2.2 sums to 3.3000000000000003, formats as "3.30" and is
	 * stored as 3.3.
	 */
	public double getTotalPrice() {
		if (totalPrice > 0) {
			totalPrice = Double.valueOf(priceFormat.format(totalPrice));
			return totalPrice;
		}
		double price = 0;
		for (double pr : productPrices.values()) {
			price += pr;
		}
		totalPrice = Double.valueOf(priceFormat.format(price));
		return totalPrice;
	}

	/**
	 * Resets the shared totals as well as the instance fields, and creates the shared price
	 * format.
	 */
	public ShopCartManager() {
		channelId = -1;
		storeId = -1;
		totalNum = -1;
		totalPrice = -1;
		goodsList = new ArrayList<>();
		priceFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
	}

	/**
	 * 比对
	 */
	public void settleComparison(GoodsStockCallback listener) {
		this.listener = listener;
		ConcurrentHashMap<String, Float> difference = getDifference(productCounts, serverCounts);
		if (difference.size() > 0) {
			boolean temp = false;
			FileLogger.logWithLevel( "结算时比对有出入，提交更新。。", Log.DEBUG);
			FileLogger.logWithLevel( "ProductsBuyNumber settleComparison " + "结算时比对有出入，提交更新。。" + difference.toString(), Log.DEBUG);
			Toast.makeText(context, R.string.zztjdqsh, Toast.LENGTH_SHORT).show();
			new CartApi(context, callbackHandler, MSG_SETTLE, "" + instance.storeId).submitCart(difference, temp);
		} else {
			if(this.listener != null) {
				this.listener.onBack("SETTLE_COMPARISON",1);
			}
		}
	}

	/**
	 * Reloads the cart from the local database on the serial executor, then loads the server cart in
	 * onPostExecute when online.
	 */
	public static class InitCartTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			FileLogger.logWithLevel( "ProductsBuyNumber initAsyncTask doInBackground", Log.DEBUG);
			
			// totalNum and totalPrice are static, so these reset the shared totals to the
			// recompute state.
			instance.totalNum = -1;
			instance.totalPrice = -1;
			shopList.clear();
			instance.channelId = AccountManager2.getInstance().getChannelId();
			if (instance.channelId != 0) {
				instance.storeId = AccountManager2.getInstance().getStoreId();
				List<GoodsBean2> goodsList = ShopDao.getInstance().fetchMallShops("" + instance.channelId);
				// With a channel set, lines saved for the channel are tried first, and lines saved
				// for the store are used when there are none.
				if(goodsList.size() == 0) {
					goodsList = ShopDao.getInstance().fetchShops( "" + instance.storeId);
				}
				instance.goodsList = goodsList;
				FileLogger.logWithLevel("ProductsBuyNumber initAsyncTask instance.channel_id = " + instance.channelId + " instance.store_id = " + instance.storeId , Log.DEBUG);
				initDatas(instance.goodsList);
			} else {
				instance.storeId = AccountManager2.getInstance().getStoreId();
				List<GoodsBean2> goodsList = ShopDao.getInstance().fetchShops( "" + instance.storeId);
				instance.goodsList = goodsList;
				FileLogger.logWithLevel("ProductsBuyNumber initAsyncTask instance.channel_id = 0 instance.store_id = " + instance.storeId , Log.DEBUG);
				initDatas(instance.goodsList);
			}
			return "";
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice", "");
			StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopList", "");
			// The server query is sent only after the database load, so its reply is compared
			// against the database counts.
			if (NetworkUtils.isNetworkConnected(context)) {
				FileLogger.error("initAsyncTask getShopCartDatas");
				FileLogger.logWithLevel("ProductsBuyNumber initAsyncTask getShopCartDatas", Log.DEBUG);
				requestTime = Math.max(System.currentTimeMillis(), requestTime + 1);
				new CartApi(context, callbackHandler, MSG_QUERY, "" + instance.storeId).loadCart("" + requestTime);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 请求结果回调，查询和修改数量的结果按请求时间戳校验，过期的结果不处理
	 */
	@SuppressLint("HandlerLeak")
	private static Handler callbackHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Every case reads the ApiResult stored under "result" in the message data.
			switch (msg.what) {

			//查询购物车
			case MSG_QUERY: {
				ApiResult result = (ApiResult) msg.getData().getSerializable("result");
				// 防止延迟数据覆蓋最新数据
				if (result == null) {
					return;
				}
				// Replies to older queries, or for another store selection, fail this tag match
				// and are ignored.
				if(result.getTag().equalsIgnoreCase("" + requestTime + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getSytSelectNow())) {
					if (result.isSuccess()) {
						// Parsing, comparing and adopting run on serialExecutor, so they queue
						// behind any InitCartTask and other cart replies.
						serialExecutor.execute(new Runnable() {
							public void run() {
								
								JSONObject newDatas  = result.getJson();
								JSONObject datas = null;
								try {
									datas = newDatas.getJSONObject("datas");
									if (datas == null) {
										return;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

								
								if(datas == null) {
									return ;
								}

								List<GoodsBean2> goodsL = parseCart(datas);
								
								ShopCartManager.serverCounts.clear();
								for (GoodsBean2 goods : goodsL) {
									ShopCartManager.serverCounts.put(goods.getCartKey(), goods.gouNum);
								}
								
								// Example: local {A:2}, server {A:3, B:1}. With an unchanged
								// version the local state wins and {A:2, B:0} is submitted; with a
								// new version the server wins and {A:3} is submitted. Either way
								// MSG_COMPARE adopts the server's answer.
								ConcurrentHashMap<String, Float> difference = getDifference(productCounts, serverCounts);
								
								if (difference.size() > 0) {
									Boolean versionChanged = false;
									if(!datas.isNull("version")) {
										
										String version = VersionDao.getInstance().findVersion("" + getInstance().storeId, "shopcart");
										try {
											if(!datas.getString("version").equalsIgnoreCase(version)) {
												versionChanged = true;
												VersionDao.getInstance().saveVersion("" + getInstance().storeId, "shopcart", datas.getString("version"));
												difference = getChangedEntries(productCounts, serverCounts);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
									}
									FileLogger.logWithLevel( "HANDLER_SHOPCART_DATAS 比对有出入，提交更新。。", Log.DEBUG);
									new CartApi(context, callbackHandler, MSG_COMPARE, "" + instance.storeId).submitCart(difference, versionChanged);
								} else {
									// With no difference the new version is stored and the server
									// cart is adopted, so the maps match serverCounts.
									if(!datas.isNull("version")) {
										try {
											VersionDao.getInstance().saveVersion("" + getInstance().storeId, "shopcart", datas.getString("version"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									initCartData(goodsL);
									StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice", "");
									StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodslist", "");
									StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopList", "");
								}
							}
						});
					} else {
						Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
					}
				}
			}
				break;
				
			// Reply to buyAgain. On success the cached channel and store go to -1 so the next
			// getInstance reloads, and any non-empty datas text is shown.
			case MSG_SUBMIT: {
				ApiResult result = (ApiResult) msg.getData().getSerializable("result");
				
				if (result.isSuccess()) {

					getInstance().channelId = -1;
					getInstance().storeId = -1;
					if (getInstance().listener != null) {
						getInstance().listener.onBack("success",1);
					}
					
					JSONObject newData  = result.getJson();
					try {
						
						if(!newData.isNull("datas") && !StringUtils2.isEmptyOrNull(newData.getString("datas"))) {
							Toast.makeText(context, newData.getString("datas"), Toast.LENGTH_SHORT).show();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					if (getInstance().listener != null) {
						getInstance().listener.onBack("fail",1);
					}
					Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
				}
			}
				break;
				
				
				//修改选中状态等之后刷新购物车
			case MSG_REFRESH: {
				ApiResult result = (ApiResult) msg.getData().getSerializable("result");
				JSONObject datas;
				if (result.isSuccess()) {
					JSONObject newData  = result.getJson();
					try {
						datas = newData.getJSONObject("datas");
						if (datas == null) {
							if (getInstance().listener != null) {
								getInstance().listener.onBack("error",1);
							}
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (getInstance().listener != null) {
							getInstance().listener.onBack("error",1);
						}
						break;
					}
				} else {
					try {
						datas = new JSONObject(result.getRawBody());
					} catch (JSONException e) {
						e.printStackTrace();
						if (getInstance().listener != null) {
							getInstance().listener.onBack("error",1);
						}
						break;
					}
					Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
				}
				if (datas == null) {
					return;
				}
				final JSONObject cartDatas = datas;
				serialExecutor.execute(new Runnable() {
					public void run() {
						List<GoodsBean2> goodsL = parseCart(cartDatas);
						
						ShopCartManager.serverCounts.clear();
						for (GoodsBean2 goods : goodsL) {
							ShopCartManager.serverCounts.put(goods.getCartKey(), goods.gouNum);
						}
						
						ConcurrentHashMap<String, Float> difference = getDifference(productCounts, serverCounts);
						if (difference.size() > 0) {
							Boolean versionChanged = false;
							if(!cartDatas.isNull("version")) {
								String version = VersionDao.getInstance().findVersion("" + getInstance().storeId, "shopcart");
								try {
									if(!cartDatas.getString("version").equalsIgnoreCase(version)) {
										versionChanged = true;
										VersionDao.getInstance().saveVersion("" + getInstance().storeId, "shopcart", cartDatas.getString("version"));
										difference = getChangedEntries(productCounts, serverCounts);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							FileLogger.logWithLevel( "HANDLER_SHOPCART_CHANGE 比对有出入，提交更新。。", Log.DEBUG);
							new CartApi(context, callbackHandler, MSG_COMPARE, "" + instance.storeId).submitCart(difference, versionChanged);
						} else {
							initCartData(goodsL);
							// The listener is read once on the serial thread and called on the
							// main thread with "success".
							final GoodsStockCallback refreshListener = getInstance().listener;
							if(refreshListener != null) {
								mainHandler.post(new Runnable() {
									public void run() {
										refreshListener.onBack("success",1);
									}
								});
							}
							StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice", "");
							StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopList", "");
							if(!cartDatas.isNull("version")) {
								try {
									VersionDao.getInstance().saveVersion("" + getInstance().storeId, "shopcart", cartDatas.getString("version"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
				break;
			}
			//结算前比对提交的结果
			case MSG_SETTLE: {
				ApiResult result = (ApiResult) msg.getData().getSerializable("result");
				if (result.isSuccess()) {
					JSONObject newData  = result.getJson();
					try {
						JSONObject datas = newData.getJSONObject("datas");
						
						String msg2 = newData.getString("error");
					
						if(!StringUtils2.isEmptyOrNull(msg2)) {
							Toast.makeText(context, msg2, Toast.LENGTH_SHORT).show();
							serialExecutor.execute(new Runnable() {
								public void run() {
									List<GoodsBean2> goodsL = parseCart(datas);
									initCartData(goodsL);
									StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice", "");
									StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodslist", "");
									StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopList", "");
									ShopDao.getInstance().clearAll();
									for(int i = 0; i < goodsL.size();i++) {
										ShopDao.getInstance().addGoods(goodsL.get(i));
									}
								}
							});
						} else {
							serialExecutor.execute(new Runnable() {
								public void run() {
									parseCart(datas);
								}
							});
						}
					
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The listener reads canSettle and settleMsg, so it is called after parseCart has run
					// on the serial executor.
					final GoodsStockCallback settleListener = getInstance().listener;
					if (settleListener != null) {
						serialExecutor.execute(new Runnable() {
							public void run() {
								mainHandler.post(new Runnable() {
									public void run() {
										settleListener.onBack("SETTLE_COMPARISON",1);
									}
								});
							}
						});
					}
				} else {
					Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
				}
				break;
			}

			// Reply to a quickBuy add: on success the listener gets the server's buy_num with code
			// 1; a failure is silent.
			case MSG_QUICK_BUY: {
				ApiResult result = (ApiResult) msg.getData().getSerializable("result");
				if (result.isSuccess()) {
					if (getInstance().listener != null) {
						JSONObject newData  = result.getJson();
						try {
							JSONObject datas = newData.getJSONObject("datas");
							if(!datas.isNull("buy_num")) {
								getInstance().listener.onBack(datas.getString("buy_num"), 1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} 
			}
				break;
				
			// Reply to an add with a given cart_store_id; the listener gets buy_num whether or not
			// the request succeeded, and a failure also shows a toast.
			case MSG_CHANGE_NUM: {
				ApiResult result = (ApiResult) msg.getData().getSerializable("result");
				if (getInstance().listener != null) {
					JSONObject newData  = result.getJson();
					try {
						JSONObject datas = newData.getJSONObject("datas");
						if(!datas.isNull("buy_num")) {
							getInstance().listener.onBack(datas.getString("buy_num"), 1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if(!result.isSuccess()) {
					Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
				}
			}
				break;
				
				//加购结果
			case MSG_ADD: {
				ApiResult result = (ApiResult) msg.getData().getSerializable("result");
				if (result.isSuccess()) {

					if (getInstance().listener != null) {
						JSONObject newData  = result.getJson();
						try {
							JSONObject datas = newData.getJSONObject("datas");
							if(!datas.isNull("buy_num")) {
								getInstance().listener.onBack(datas.getString("buy_num"), 1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if(lowOrderBlocked) {
						reset();
					}
				} else {
					JSONObject newData;
					try {
						newData = new JSONObject(result.getRawBody());
						if(!newData.isNull("gs_id") && !newData.isNull("buy_num")) {
							int gou_num = newData.getInt("buy_num");
							
							if (productCounts == null) {
								productCounts = new ConcurrentHashMap<>();
							}
							float num;
							if (productCounts.containsKey(newData.getString("gs_id"))) {
								// Example: local count 5, server buy_num 3 gives num -2, the line
								// becomes 3 and the goods id total drops by 2; prices and totals
								// are left to the reload.
								float current = productCounts.get(newData.getString("gs_id"));
								num = gou_num - current;
								float total = current + num;
								if(total < 0) {
									Log.e("doNum", "error Number");
									total = 0;
								}
								productCounts.put(newData.getString("gs_id"), total);
							} else {
								num = gou_num;
								if(num < 0) {
									Log.e("doNum2", "error Number");
									num = 0;
								}
								productCounts.put(newData.getString("gs_id"), num);
							}
							
							
							for(int i = 0; i < getInstance().goodsList.size();i++) {
								GoodsBean2 sGoods = getInstance().goodsList.get(i);
								if(sGoods.getCartKey().equalsIgnoreCase(newData.getString("gs_id"))) {
									if (categoryCounts.containsKey(sGoods.getCategoryShortName())) {
										int count = categoryCounts.get(sGoods.getCategoryShortName());
										categoryCounts.put(sGoods.getCategoryShortName(), (int)(count + num));
									} else {
										categoryCounts.put(sGoods.getCategoryShortName(), (int)num);
									}
									// A count of 0 from the server also drops the bean from
									// goodsList.
									if (gou_num == 0) {
										getInstance().goodsList.remove(i);
									}
									break;
								}
							}
							
							
							String[] id = newData.getString("gs_id").split("\\|");
							int goodsId = Integer.valueOf(id[0]);
							if (goodsIdCounts.containsKey(goodsId)) {
								float count = goodsIdCounts.get(goodsId) + num;
								if(count < 0) {
									count = 0;
								}
								goodsIdCounts.put(goodsId, count);
							} else {
								if(num < 0) {
									num = 0;
								}
								goodsIdCounts.put(goodsId, num);
							}
							
							dirty = true;
							StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodslist", "");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					reset();
					Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
				}
			}
				break;

				//更换数量
			case MSG_CHANGE: {
				ApiResult result = (ApiResult) msg.getData().getSerializable("result");
				if(result.getTag().equalsIgnoreCase("" + changeTime + StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getSytSelectNow())) {
					JSONObject datas = null;
					if (result.isSuccess()) {
						JSONObject newDatas  = result.getJson();
						try {
							datas = newDatas.getJSONObject("datas");
							if (datas == null) {
								if(getInstance().listener != null) {
									getInstance().listener.onBack("error",1);
								}
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						try {
							datas = new JSONObject(result.getRawBody());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
					}
					if (datas == null) {
						return;
					}
					final JSONObject cartDatas = datas;
					serialExecutor.execute(new Runnable() {
						public void run() {
							List<GoodsBean2> goodsL = parseCart(cartDatas);
							
							ShopCartManager.serverCounts.clear();
							for (GoodsBean2 goods : goodsL) {
								ShopCartManager.serverCounts.put(goods.getCartKey(), goods.gouNum);
							}
							
							ConcurrentHashMap<String, Float> difference = getDifference(productCounts, serverCounts);
							if (difference.size() > 0) {
								Boolean versionChanged = false;
								if(!cartDatas.isNull("version")) {
									String version = VersionDao.getInstance().findVersion("" + getInstance().storeId, "shopcart");
									try {
										if(!cartDatas.getString("version").equalsIgnoreCase(version)) {
											versionChanged = true;
											VersionDao.getInstance().saveVersion("" + getInstance().storeId, "shopcart", cartDatas.getString("version"));
											difference = getChangedEntries(productCounts, serverCounts);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								FileLogger.logWithLevel( "HANDLER_SHOPCART_ADD_CHANGE 比对有出入，提交更新。。", Log.DEBUG);
								new CartApi(context, callbackHandler, MSG_COMPARE, "" + instance.storeId).submitCart(difference, versionChanged);
							} else {
								initCartData(goodsL);
								if(getInstance().listener != null) {
									mainHandler.post(new Runnable() {
										public void run() {
											getInstance().listener.onBack("success",1);
										}
									});
								}
								StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice", "");
								StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopList", "");
								if(!cartDatas.isNull("version")) {
									try {
										VersionDao.getInstance().saveVersion("" + getInstance().storeId, "shopcart", cartDatas.getString("version"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}
					});
					break;
				}
				if(!result.isSuccess()) {
					Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
				}
			}
				break;

			// Reply to submitCart from the reconciliation paths. The server's cart is adopted
			// without another comparison, which ends the exchange, and the database is replaced
			// with the adopted lines.
			case MSG_COMPARE: {
				ApiResult result = (ApiResult) msg.getData().getSerializable("result");
				if (result.isSuccess()) {
					
					JSONObject datas = null;
					
					JSONObject newData  = result.getJson();
					try {
						datas = newData.getJSONObject("datas");
						String msg2 = newData.getString("error");
						if(!StringUtils2.isEmptyOrNull(msg2)) {
							Toast.makeText(context, msg2, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					final JSONObject cartDatas = datas;
					serialExecutor.execute(new Runnable() {
						public void run() {
							List<GoodsBean2> goodsL = parseCart(cartDatas);
							ShopCartManager.serverCounts.clear();
							for (GoodsBean2 goods : goodsL) {
								ShopCartManager.serverCounts.put(goods.getCartKey(), goods.gouNum);
							}
							initCartData(goodsL);
							StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice", "");
							StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodslist", "");
							StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopList", "");
							
							ShopDao.getInstance().clearAll();
							for(int i = 0; i < goodsL.size();i++) {
								ShopDao.getInstance().addGoods(goodsL.get(i));
							}

						}
					});
						
					
				} else {
					Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
				}
			}
				break;
				
			}
		
		}
	};
	
	/**
	 * Copies the local counts onto the given beans and sets dirty when any bean changed. A null
	 * list sets dirty when the cart has lines. The return value is the shared dirty flag, not just
	 * whether this call found a difference; this method does not reset it.
	 */
	public boolean syncGoodsNum(List<GoodsBean2> goods) {
		boolean testDirty = false;
		if (goods != null) {
			for (GoodsBean2 product : goods) {
				String productId = product.getCartKey();
				float num = product.gouNum;
				float current = 0;
				if (productCounts != null && productCounts.containsKey(productId)) {
					current = productCounts.get(productId);
				}
				if (num != current) {
					testDirty = true;
					product.gouNum = current;
				}
			}
			if(testDirty) {
				dirty = true;
			}
			
		} else {
			if (productCounts != null && productCounts.size() > 0) {
				dirty = true;
			}
		}
		return dirty;
	}

	/**
	 * Set by each local change and read through syncGoodsNum.
	 */
	public static boolean dirty = true;

	public static void setContext(Context con) {
		context = con;
	}

	/**
	 * Returns the live category map, not a copy.
	 */
	public ConcurrentHashMap<String, Integer> getCounts() {
		return categoryCounts;
	}

}
