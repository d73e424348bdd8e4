/*
 * Keeps a store's settings, counts, permissions and display switches in the private "store"
 * SharedPreferences file, with typed getters and setters over its keys. One shared object is built
 * lazily by getInstance, and its constructor opens the file through the Context that setContext
 * must supply first. Bulk writes come from saveStoreInfo, saveStoreInfoSubset and
 * saveStoreLevelConfig, each committing a bean's fields in one batch; single-key setters write one
 * value each, and getters return the stored value or a per-key default. Derived reads combine
 * keys: getStoreInfo rebuilds a StoreBean, and calculateDeliveryFee picks a fee from the JSON
 * delivery tiers by the distance between the stored store position and the position held by
 * UserSession. Two fields, the last query code and the last search key, live only in memory.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import app.bean.DistanceFee;
import app.bean.StoreBean;
import app.bean.StoreSetting;
import app.config.AppConfig;
import app.util.CommonUtil;
import app.util.StringUtils2;
import com.obnovia.srv.cntim.preference.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public constructor and the public instance field also let callers create or replace the
 * object directly. Each construction opens the same named file, and Android hands back one shared
 * preferences object per name within a process, so separate instances read and write the same
 * data.
 */
public class AccountManager2 {

	/**
	 * Set by setContext and read only in the constructor to open the file, so changing it later
	 * affects only instances created after the change.
	 */
	private static Context appContext;

	// 编辑对象
	private SharedPreferences.Editor editor;

	// 使用sharedPreferences存储用户的附属信息
	private SharedPreferences prefs;

	/**
	 * Held only in memory and never written to prefs, so it starts as an empty string in each new
	 * instance and is lost when the process ends.
	 */
	private String lastQueryCode = "";

	/**
	 * Like lastQueryCode, this lives only in this object; setLastSearchKey and getLastSearchKey
	 * are its only readers and writers here.
	 */
	private String lastSearchKey = "";

	/**
	 * Filled lazily by getInstance. Because it is public and not final, any code can assign it,
	 * and getInstance then returns whatever was assigned.
	 */
	public static AccountManager2 instance;


	/**
	 * The first call runs the constructor, so setContext must already have been called. Later
	 * calls return the same object without checking the context again.
	 */
	public static AccountManager2 getInstance() {
		if (instance == null) {
			instance = new AccountManager2();
		}
		return instance;
	}

	/**
	 * Every accessor below reads and writes through the prefs opened here. MODE_PRIVATE limits the
	 * file to this app.
	 */
	public AccountManager2() {
		// A null appContext here throws NullPointerException, so setContext has to run first.
		prefs = appContext.getSharedPreferences("store", Context.MODE_PRIVATE);
	}

	/**
	 * 初始化context
	 * @param appContext
	 */
	public static void setContext(Context appContext) {
		// Only stores the reference and opens nothing. Calling it after getInstance has already
		// built the object does not change that object's prefs.
		AccountManager2.appContext = appContext;
	}

	/**
	 * 设置推荐有礼
	 * @param recommend_coupons
	 */
	public void setRecommendCoupons(String recommend_coupons) {
		// Setters in this class share one pattern: they take a fresh editor into the shared field,
		// put one key, then commit. commit writes to disk synchronously before returning, and its
		// boolean result is not checked.
		editor = prefs.edit();
		editor.putString("recommend_coupons", recommend_coupons);
		editor.commit();
	}

	/**
	 * 地图类型
	 *
	 * @return 地图类型
	 */
	public String getMapType() {
		// Empty string when absent. Both store-save methods fill it from StoreBean.mapType.
		return prefs.getString("map_type", "");
	}

	/**
	 * 获取店铺ID
	 *
	 * @return storeId
	 */
	public int getStoreId() {
		// Returns 0 until a store has been saved. getStoreIdString gives the same number as text.
		return prefs.getInt("store_id", 0);
	}

	/**
	 * 重复下单提示语
	 *
	 * @param param
	 */
	public void setRepeatOrderTip(String param) {
		editor = prefs.edit();
		editor.putString("repeat_order_tip", param);
		editor.commit();
	}

	/**
	 * 会员折扣，默认10
	 *
	 * @return
	 */
	public String getMemberDiscount() {
		// Kept as a String, written by both store-save methods from memberDiscount. The default
		// "10" matches the one getStoreInfo uses.
		return prefs.getString("member_discount", "10");
	}

	/**
	 * 店铺logo图片
	 *
	 * @return 店铺logo图片
	 */
	public String getStoreImg() {
		// The default here is "0", while getStoreInfo reads the same key with default "", so an
		// absent logo yields different values through the two paths.
		return prefs.getString("store_img", "0");
	}

	/**
	 * 留言备注hint信息
	 */
	public String getConsigneeHint() {
		return prefs.getString("consignee_hint", "");
	}

	/**
	 * member_num + extra_membernum; 会员粉丝数
	 *
	 * @return
	 */
	public int getTotalMemberNum() {
		// Adds the base count to the extra count, each 0 when absent; for example 120 stored
		// members plus 30 extra gives 150. Both keys come from the store-save methods, and
		// member_num also comes from saveStoreLevelConfig.
		int member_num = prefs.getInt("member_num", 0);
		int extra_membernum = prefs.getInt("extra_membernum", 0);
		return member_num + extra_membernum;
	}

	/**
	 * 商家名称
	 *
	 * @return String
	 */
	public String getStoreName() {
		return prefs.getString("store_name", "");
	}

	/**
	 * 留言备注标题
	 */
	public String getConsigneeTag() {
		return prefs.getString("consignee_tag", "");
	}

	/**
	 * 会员权限
	 *
	 * @return
	 */
	public int getMemberShipPms() {
		// Filled by saveStoreLevelConfig from StoreSetting.memberShipPerms; 0 when that has not
		// run.
		return prefs.getInt("memberShipPms", 0);
	}

	/**
	 * 店主名称
	 * @return
	 */
	public String getStoreOwner() {
		// The key holds StoreBean.memberName from the save methods, or the value from
		// setStoreOwner, whichever wrote last.
		return prefs.getString("store_owner", "");
	}

	/**
	 * 签到 活动规则
	 *
	 * @param signInfo
	 */
	public void setSignaInfo(String signInfo) {
		editor = prefs.edit();
		editor.putString("signa_info", signInfo);
		editor.commit();
	}

	/**
	 * 会员-修改权限
	 * @return
	 */
	public boolean isMemberModify() {
		// Permission flags such as this one default to true when the key is absent. A store with
		// no saved permissions is therefore treated as having all of them until a setter writes
		// false.
		return prefs.getBoolean("Member_modify", true);
	}

	public int getStoreType() {
		// -1 when absent, the same default getStoreInfo uses for storeType.
		return prefs.getInt("store_type", -1);
	}

	public void setStoreVipInfo(String svip_info) {
		editor = prefs.edit();
		editor.putString("storevip_info", svip_info);
		editor.commit();
	}

	/**
	 * 会员-查询权限
	 * @return
	 */
	public boolean isMemberQuery() {
		return prefs.getBoolean("Member_query", true);
	}

	/**
	 * 门店展示图片
	 *
	 * @return String
	 */
	public String getStoreDisplayImg() {
		return prefs.getString("storedisplay_img", "");
	}

	/**
	 * 积分-扣除权限
	 * @return
	 */
	public boolean isCreditsDeduct() {
		return prefs.getBoolean("Credits_deduct", true);
	}

	/**
	 * 门店次标识
	 *
	 * @return String
	 */
	public String getMinor() {
		return prefs.getString("minor", "");
	}

	public String getStoreHeadImg() {
		return prefs.getString("storehead_img", "");
	}

	/**
	 * 设置查询码（仅保存在内存中）
	 *
	 * @param code
	 */
	public void setLastQueryCode(String code) {
		this.lastQueryCode = code;
	}

	/**
	 * 新品首页
	 *
	 * @return String
	 */
	public String getNewGoodsIndex() {
		return prefs.getString("new_goods_index", "");
	}

	public String getStoreVipInfo() {
		return prefs.getString("storevip_info", "");
	}

	public void setShowGoodsBarcodeSwitch(String showGoodsBarcodeSwitch) {
		editor = prefs.edit();
		editor.putString("switch_show_goods_barcode", showGoodsBarcodeSwitch);
		editor.commit();
	}

	/**
	 * 公告版本，默认-1
	 *
	 * @return String
	 */
	public String getNoticeVersion() {
		// The default is the text "-1", not a number, so callers get a String back in every case.
		// setNoticeVersion writes the same key.
		return prefs.getString("notice_version", "-1");
	}

	public String getStyleData() {
		return prefs.getString("style_data", "");
	}

	public void setWeighedGoodsPriceCtrl(String weighedGoodsPriceCtrl) {

		editor = prefs.edit();
		editor.putString("weighed_goods_price_ctrl", weighedGoodsPriceCtrl);
		editor.commit();

	}

	/**
	 * 收款次数
	 */
	public int getOrderNum() {
		return prefs.getInt("order_num", 0);
	}

	public String getSvipDiyName() {
		// Both an absent key and a stored empty string give "SVIP". getString covers absence, and
		// the isEmpty check covers a stored "" such as one written by setSvipDiyName("").
		String name = prefs.getString("svip_diy_name", "SVIP");
		if (TextUtils.isEmpty(name)) {
			name = "SVIP";
		}
		return name;
	}

	public void setWeightPrintCodeType(String weightPrintCodeType) {
		editor = prefs.edit();
		editor.putString("weight_print_code_type", weightPrintCodeType);
		editor.commit();
	}

	/**
	 * 合伙人管理权限
	 *
	 * @return
	 */
	public int getPartnerManagePms() {
		// Filled by saveStoreLevelConfig from partnerManagePerms; 0 otherwise.
		return prefs.getInt("partnerManagePms", 0);
	}

	public String getLastQueryCode() {
		return lastQueryCode;
	}

	/**
	 * 打印标签id
	 *
	 * @param weightPrintId
	 */
	public void setWeightPrintId(String weightPrintId) {
		editor = prefs.edit();
		editor.putString("weight_print_id", weightPrintId);
		editor.commit();
	}

	public String getPendingModifyCtrl() {
		// Pending and similar switches here are stored as strings and default to "0", so callers
		// compare text rather than numbers.
		return prefs.getString("pending_modify_ctrl", "0");
	}

	/**
	 * 是否显示商品的条码
	 * @return
	 */
	public String getShowGoodsBarcodeSwitch() {
		// Reads the key that setShowGoodsBarcodeSwitch writes; "0" when never set.
		return prefs.getString("switch_show_goods_barcode", "0");
	}

	public String getDiscountType() {
		return prefs.getString("discount_type", "");
	}

	public String getPendingTableNumberCtrl() {
		return prefs.getString("pending_table_number_ctrl", "0");
	}

	/**
	 * 商家电话
	 *
	 * @return String
	 */
	public String getStoreTel() {
		return prefs.getString("store_tel", "");
	}

	/**
	 * 配送信息
	 */
	public String getDistanceInfo() {
		// Raw JSON text of the delivery tiers. getDistanceRanges parses it, and
		// calculateDeliveryFee uses its emptiness to choose between the tiered fee and the flat
		// fee.
		return prefs.getString("distance_info", "");
	}

	/**
	 * 当前选择自提点id
	 *
	 * @return int
	 */
	public int getPickupId() {
		// 0 when absent. setPickupId writes this key; the store-save methods write
		// global_pickup_id instead.
		return prefs.getInt("pickup_id", 0);
	}

	public String getUuid() {
		return prefs.getString("uuid", "");
	}

	// 配送信息转换成java对象
	public List<DistanceFee> getDistanceRanges() {
		// The result is a new list, empty when the key is absent, empty, or not parsable as a JSON
		// array.
		List<DistanceFee> distanceList = new ArrayList<DistanceFee>();
		String distanceJsons = prefs.getString("distance_info", "");
		if (!StringUtils2.isEmptyOrNull(distanceJsons)) {
			try {
				// Each array element must be a JSON object, and DistanceFee's constructor builds
				// the entry from it.
				JSONArray arrays = new JSONArray(distanceJsons);
				int size = arrays.length();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						JSONObject obj = arrays.getJSONObject(i);
						distanceList.add(new DistanceFee(obj));
					}
				}
			} catch (JSONException e) {
				// On a JSONException the loop stops at the bad element. Entries parsed before it
				// stay in the list, so a partly valid array yields a shorter list rather than an
				// empty one.
				e.printStackTrace();
				Log.e("distance_info", "JSONException error");
			}
			if (distanceList.size() > 0) {
				// Sorts ascending by distance, with ties broken by isMore, so index 0 holds the
				// nearest tier; calculateDeliveryFee relies on this order for its fixed-index
				// checks. Example: tiers 1000/isMore 1, 300, 1000/isMore 0 and 500 become 300,
				// 500, 1000/0, 1000/1.
				sortDistanceRanges(distanceList);
			}

		}

		return distanceList;
	}

	/**
	 * 自提点销售类型
	 *
	 * @return String
	 */
	public String getPickupSaleType() {
		return prefs.getString("pickup_sale_type", "");
	}

	/**
	 * 钱包链接
	 *
	 * @return String
	 */
	public String getWalletUrl() {
		return prefs.getString("wallet_url", "");
	}

	public String getWeighedGoodsPriceCtrl() {
		return prefs.getString("weighed_goods_price_ctrl", "0");
	}

	/**
	 * 缓存取自提点名字
	 *
	 */
	public String getDiyPickupName() {
		return prefs.getString("diy_pickup_name", "");
	}

	/**
	 * 商城平台
	 */
	public String getPlatform() {
		return prefs.getString("platform", "");
	}

	public String getDownloadShareUrl() {
		return prefs.getString("download_share_url", "");
	}

	/**
	 * 按与店铺的距离获取配送费
	 *
	 */
	public String calculateDeliveryFee() {
		// Without tier data, the flat fee saved by the store-save methods is returned as stored
		// text, for example "5.0" because it was written with String.valueOf(double). If that key
		// is absent too, the result is "0".
		if (StringUtils2.isEmptyOrNull(getDistanceInfo())) {
			return prefs.getString("sendmoney", "0");
		}
		double sendMoney = 0;
		// The customer position comes from UserSession. The store position comes from the
		// longitude and latitude saved as text, which must parse as doubles or Double.valueOf
		// throws NumberFormatException.
		double mLongitude = UserSession.getInstance().getLongitude();
		double mLatitude = UserSession.getInstance().getLatitude();
		// The computed distance is truncated to an int before banding, so 300.9 becomes 300 and
		// falls in the first band.
		int distance = (int) CommonUtil.calculateDistance(
				Double.valueOf(prefs.getString("longitude", "0")),
				Double.valueOf(prefs.getString("latitude", "0")), mLongitude,
				mLatitude);
		// The tier list is re-parsed from JSON and re-sorted on every call.
		List<DistanceFee> distanceLists = getDistanceRanges();
		// Bands: up to 300 uses the tier with distance 300, up to 500 the tier with 500, up to
		// 1000 the tier with 1000, and anything above that uses the 1000 tier marked isMore 1.
		// Each band first checks the index where the sorted list normally holds its tier (0, 1, 2
		// or 3) and scans the whole list only when that index does not match.
		if (distance <= 300) {

			// Tiers are used only when the list has at least four entries. With three or fewer, or
			// with no matching tier, the fee stays 0 and the method returns "0.0".
			if (distanceLists != null && distanceLists.size() > 3) {
				if (distanceLists.get(0).distance == 300) {
					// Example with sorted tiers 300→2.0, 500→3.0, 1000/isMore 0→5.0 and
					// 1000/isMore 1→8.0: a distance of 250 takes index 0 and returns "2.0".
					sendMoney = distanceLists.get(0).money;
				} else {
					for (int i = 0; i < distanceLists.size(); i++) {
						if (distanceLists.get(i).distance == 300) {
							sendMoney = distanceLists.get(i).money;
							break;
						}
					}
				}
			}
		} else if (distance <= 500) {
			if (distanceLists != null && distanceLists.size() > 3) {
				// With the same four tiers, a distance of 420 checks index 1, finds 500 and
				// returns "3.0". If index 1 held another distance, the scan would take the first
				// entry whose distance is 500.
				if (distanceLists.get(1).distance == 500) {
					sendMoney = distanceLists.get(1).money;
				} else {
					for (int i = 0; i < distanceLists.size(); i++) {
						if (distanceLists.get(i).distance == 500) {
							sendMoney = distanceLists.get(i).money;
							break;
						}
					}
				}
			}
		} else if (distance <= 1000) {
			if (distanceLists != null && distanceLists.size() > 3) {
				// A distance of 800 lands here. In the sorted list, index 2 is the 1000 entry with
				// isMore 0, because the comparator places isMore 0 before isMore 1. This check and
				// the scan look only at distance, so they take whichever 1000 entry comes first.
				if (distanceLists.get(2).distance == 1000) {
					sendMoney = distanceLists.get(2).money;
				} else {
					for (int i = 0; i < distanceLists.size(); i++) {
						if (distanceLists.get(i).distance == 1000) {
							sendMoney = distanceLists.get(i).money;
							break;
						}
					}
				}
			}
		} else {
			// Beyond 1000, the fixed index counts only if its entry has distance 1000 and isMore
			// 1. The fallback scan likewise takes the first entry with distance 1000 and isMore 1.
			if (distanceLists != null && distanceLists.size() > 3) {
				if (distanceLists.get(3).distance == 1000
						&& distanceLists.get(3).isMore == 1) {
					// With the example tiers, a distance of 1500 takes index 3 and returns "8.0".
					sendMoney = distanceLists.get(3).money;
				} else {
					for (int i = 0; i < distanceLists.size(); i++) {
						if (distanceLists.get(i).distance == 1000
								&& distanceLists.get(i).isMore == 1) {
							sendMoney = distanceLists.get(i).money;
							break;
						}
					}
				}
			}
		}
		// String.valueOf on a double always includes a decimal part, so 0 becomes "0.0" and 8
		// becomes "8.0". The flat-fee branch instead returns whatever text was stored.
		return String.valueOf(sendMoney);

	}

	/**
	 * 平台余额
	 * @return
	 */
	public Double getPlatformBalance() {
		// The value is stored as text. Absent gives 0.0, and a value that is not a number makes
		// Double.valueOf throw NumberFormatException.
		return Double.valueOf(prefs.getString("platform_balance", "0"));
	}

	/**
	 * 打印标签码类型
	 */
	public String getWeightPrintCodeType() {
		return prefs.getString("weight_print_code_type", "0");
	}

	/**
	 * 返现
	 */
	public String getRebate() {
		// The key is fanxian, which the store-save methods fill from StoreBean.rebate. "P" when
		// absent, the same default getStoreInfo uses.
		return prefs.getString("fanxian", "P");
	}

	/**
	 * 地址
	 * @return
	 */
	public String getPosition() {
		return prefs.getString("position", "");
	}

	/**
	 * 打印标签id  不足两位在前面补1
	 * 大于两位取前两位
	 *
	 * @return
	 */
	public String getWeightPrintIdPadded() {
		// Always returns exactly two characters. Absent or empty gives "10", "5" becomes "15"
		// through the loop, "42" stays as it is, and "123" is cut to "12".
		String weightPrintId = prefs.getString("weight_print_id", "");
		if (TextUtils.isEmpty(weightPrintId)) {
			weightPrintId = "10";
		}
		// Prepends "1" until the length reaches 2; with one character this runs once.
		while (weightPrintId.length() < 2) {
			weightPrintId = "1" + weightPrintId;
		}
		if (weightPrintId.length() > 2) {
			weightPrintId = weightPrintId.substring(0, 2);
		}
		return weightPrintId;
	}

	public String getFindModuleImg() {
		return prefs.getString("find_module_img", "");
	}

	public SharedPreferences getPrefs() {
		// Exposes the underlying preferences so callers can read keys that have no dedicated
		// getter here. Writes made through it do not use the shared editor field.
		return prefs;
	}

	/**
	 * 专区数量 显示不超过9个
	 *
	 * @return
	 */
	public int getZhuanquNumCapped() {
		// Caps the count at 9: a stored 12 returns 9 and a stored 4 returns 4. Values below 9,
		// including negative ones, pass through unchanged.
		int zhuanquNum = prefs.getInt("zhuanqu_num", 0);
		if (zhuanquNum > 9) {
			zhuanquNum = 9;
		}
		return zhuanquNum;
	}

	public String getFindModuleName() {
		return prefs.getString("find_module_name", "");
	}

	/**
	 * 预收款（预赠送）
	 *
	 * @return
	 */
	public int getPresentCardCtrl() {
		return prefs.getInt("present_card_ctrl", 0);
	}

	/**
	 * 积分隐藏
	 *
	 * @return
	 */
	public int getCreditHide() {
		return prefs.getInt("credit_hide", 0);
	}

	public String getFindModuleUrl() {
		return prefs.getString("find_module_url", "");
	}

	/**
	 * 预赠送次数
	 */
	public int getPresentNum() {
		return prefs.getInt("present_num", 0);
	}

	/**
	 * 主营商品标签
	 * @return
	 */
	public String getStoreLabel() {
		return prefs.getString("store_label", "");
	}

	/**
	 * 旗舰店标识
	 *
	 * @return
	 */
	public int getFlagStore() {
		return prefs.getInt("flagstore", 0);
	}

	/**
	 * 价格冲突类型
	 *
	 * @return
	 */
	public String getPriceConflictType() {
		// Text "0" when absent, filled by both store-save methods.
		return prefs.getString("price_conflict_type", "0");
	}

	/**
	 * 来源
	 * @return
	 */
	public String getFrom() {
		// The key is from, filled from StoreBean.fromName.
		return prefs.getString("from", "");
	}

	/**
	 * 价格隐藏后显示的描述
	 */
	public String getPriceHideDesc() {
		return prefs.getString("price_hide_desc", "");
	}

	/**
	 * 点击自提时保存的自提点id
	 */
	public int getGlobalPickupId() {
		// Filled by the store-save methods from globalPickupId. It is separate from pickup_id,
		// which setPickupId writes.
		return prefs.getInt("global_pickup_id", 0);
	}

	/**
	 * 0为不隐藏 1为隐藏，默认为不隐藏
	 * @return
	 */
	public int getPriceIsHide() {
		// getCurrencySymbol reads this: a value of 1 makes it return an empty string.
		return prefs.getInt("price_is_hide", 0);
	}

	/**
	 * 点击自提点时对应的name
	 */
	public String getGlobalPickupName() {
		return prefs.getString("global_pickup_name", "");
	}

	public String getPrintLogoPosition() {
		return prefs.getString("print_logo_position", "0");
	}

	public int getTotalGoodsCode() {
		// goodscode_num + extra_goodscode; SKU个数
		int goodscode_num = prefs.getInt("goodscode_num", 0);
		int extra_goodscode = prefs.getInt("extra_goodscode", 0);
		return goodscode_num + extra_goodscode;
	}

	public String getPrintLogoSrc() {
		return prefs.getString("print_logo_src", "");
	}

	/**
	 * 总共的商品数量
	 */
	public int getTotalGoodsNum() {
		// Same sum pattern as getTotalMemberNum: goods_num plus extra_goodsnum, for example 500 +
		// 100 = 600.
		int goods_num = prefs.getInt("goods_num", 0);
		int extra_goodsnum = prefs.getInt("extra_goodsnum", 0);
		return goods_num + extra_goodsnum;
	}

	public String getPrintLogoSwitch() {
		return prefs.getString("print_logo_switch", "0");
	}

	/**
	 * 保存店铺信息
	 * @param store
	 */
	public void saveStoreInfo(StoreBean store) {

		// All puts go into one editor and are committed together at the end. If any exception
		// occurs before commit, such as a null store, nothing from this call is written; the
		// exception is only printed and the caller gets no signal.
		try {
			editor = prefs.edit();

			editor.putInt("store_id", store.storeId);
			// Per SharedPreferences.Editor.putString, a null String field removes its key, so the
			// matching getter then returns its default.
			editor.putString("store_name", store.storeName);
			editor.putString("store_company_name", store.storeCompanyName);
			editor.putString("store_address", store.storeAddress);
			editor.putString("store_tel", store.storeTel);
			editor.putString("store_label", store.storeLabel);
			editor.putString("local_label", store.remark);
			editor.putString("description", store.description);
			editor.putString("store_workingtime", store.storeWorkingTime);
			editor.putString("store_sendtime", store.storeSendTime);
			editor.putString("position", store.position);
			// Coordinates and money values are written as text with String.valueOf. getStoreInfo
			// and calculateDeliveryFee parse them back with Double.valueOf, so they round-trip as
			// doubles.
			editor.putString("longitude", String.valueOf(store.longitude));
			editor.putString("latitude", String.valueOf(store.latitude));
			editor.putString("store_img", store.storeImg);
			editor.putInt("sum_score", store.sumScore);
			editor.putString("balance", String.valueOf(store.balance));
			editor.putInt("present_num", store.presentNum);
			editor.putInt("order_num", store.orderNum);
			editor.putInt("prize_numtimes", store.prizeNumTimes);
			editor.putInt("prize_people", store.prizePeople);
			editor.putString("exchange_rule", store.exchangeRule);
			editor.putString("sendmoney", String.valueOf(store.sendMoney));
			editor.putInt("cashpay", store.cashPay);
			editor.putInt("wxpay", store.wxPay);
			editor.putInt("unionpay", store.unionPay);
			editor.putInt("alipay", store.alipay);
			editor.putInt("balancepay", store.balancePay);
			editor.putInt("store_grade", store.storeGrade);
			editor.putInt("member_num", store.memberNum);
			editor.putInt("goods_num", store.goodsNum);
			editor.putInt("shake", store.shake);
			editor.putInt("notice", store.notice);
			editor.putInt("advertise_num", store.advertiseNum);
			editor.putInt("member_map", store.memberMap);
			editor.putInt("seller_num", store.sellerNum);
			editor.putInt("zhuanqu_num", store.zhuanquNum);
			editor.putInt("goodscode_num", store.goodsCodeNum);
			editor.putInt("price", store.price);
			editor.putInt("gclass", store.goodsClass);
			editor.putInt("commission", store.commission);
			editor.putInt("gsale", store.goodsSale);
			editor.putInt("ghot", store.goodsHot);
			editor.putInt("put_ad", store.putAd);
			editor.putInt("mvip", store.mvip);
			editor.putString("store_extra", store.storeExtra);
			editor.putInt("extra_membernum", store.extraMemberNum);
			editor.putInt("extra_goodsnum", store.extraGoodsNum);
			editor.putInt("extra_advertisenum", store.extraAdvertiseNum);
			editor.putInt("extra_sellernum", store.extraSellerNum);
			editor.putInt("extra_goodscode", store.extraGoodsCode);
			// memberName is stored under store_owner, the key getStoreOwner reads.
			editor.putString("store_owner", store.memberName);
			editor.putInt("level", store.level);
			editor.putString("discount", store.discount);
			editor.putString("member_discount", store.memberDiscount);
			editor.putInt("channel_id", store.channelId);
			editor.putInt("channel_type", store.channelType);
			editor.putInt("store_type", store.storeType);
			editor.putString("order_sharkmoney", String.valueOf(store.orderSharkMoney));
			editor.putInt("order_sharknum", store.orderSharkNum);
			// Overwrites the tier JSON that getDistanceRanges and calculateDeliveryFee parse on
			// their next call.
			editor.putString("distance_info", store.distanceInfo);
			editor.putInt("register_coupons", store.registerCoupons);
			editor.putInt("recommend_coupons", store.recommendCoupons);
			editor.putString("signa_info", store.signaInfo);
			editor.putString("register_coupons_info", store.registerCouponsInfo);
			editor.putString("recommend_coupons_info",
					store.recommendCouponsInfo);
			editor.putString("from", store.fromName);
			editor.putString("mall_name", store.mallName);
			editor.putString("promotion_url", store.promotionUrl);
			editor.putString("wallet_url", store.walletUrl);
			editor.putInt("cl_wxpay", store.clWxPay);
			editor.putInt("cl_cashpay", store.clCashPay);
			editor.putInt("cl_balancepay", store.clBalancePay);
			editor.putInt("cl_unionpay", store.clUnionPay);
			editor.putInt("cl_alipay", store.clAlipay);

			editor.putString("item_img1", store.itemImg1);
			editor.putString("item_img2", store.itemImg2);
			editor.putString("item_img3", store.itemImg3);
			editor.putString("item_img4", store.itemImg4);
			editor.putString("item_img5", store.itemImg5);
			editor.putString("item_img6", store.itemImg6);
			editor.putString("item_img7", store.itemImg7);
			editor.putString("item_img8", store.itemImg8);
			editor.putString("storehead_img", store.storeHeadImg);

			editor.putString("storedisplay_img", store.storeDisplayImg);
			editor.putInt("browsenum", store.browseNum);
			editor.putString("commission_rate", store.commissionRate);
			editor.putInt("rateswitch", store.rateSwitch);
			// rebate is stored under fanxian, the key getRebate reads.
			editor.putString("fanxian", store.rebate);
			editor.putInt("shopshark_switch", store.sharkSwitch);
			editor.putInt("is_partner", store.isPartner);
			editor.putString("group_name", store.groupName);

			editor.putString("store_domain", store.storeDomain);
			editor.putString("discount_type", store.discountType);
			editor.putString("platform_balance",
					String.valueOf(store.platformBalance));
			editor.putString("major", store.major);
			editor.putString("minor", store.minor);
			editor.putString("uuid", store.uuid);
			editor.putInt("flagstore", store.flagStore);
			editor.putInt("guide_module", store.guideModule);
			editor.putInt("album_module", store.albumModule);
			editor.putString("find_module_url", store.findModuleUrl);
			editor.putString("find_module_img", store.findModuleImg);
			editor.putString("find_module_name", store.findModuleName);
			editor.putString("map_type", store.mapType);

			editor.putInt("price_is_hide",store.priceIsHide);
			editor.putString("price_hide_desc",store.priceHideDesc);
			editor.putString("advertisement",store.advertisement);

			// 签到
			editor.putInt("sign_one_day",store.signOneDay);
			editor.putInt("sign_two_day",store.signTwoDay);
			editor.putInt("sign_three_day",store.signThreeDay);
			editor.putInt("sign_four_day",store.signFourDay);
			editor.putInt("sign_five_day",store.signFiveDay);
			editor.putInt("sign_shop",store.signShop);

			editor.putString("currency_symbol",store.currencySymbol);
			editor.putString("currency_unit",store.currencyUnit);
			editor.putString("store_group_price_id",store.storeGroupPriceId);
			editor.putString("new_goods_index",store.newGoodsIndex);
			editor.putString("isshow_agents_promotion",store.agentsPromotion);
			editor.putString("pv_show_ctrl",store.pvShowCtrl);
			editor.putString("is_show_number_type",store.showNumberType);
			editor.putString("classify_tpl",store.classifyTpl);
			editor.putString("consignee_tag",store.consigneeTag);
			editor.putString("consignee_hint",store.consigneeHint);
			editor.putString("cash_pay_type",store.cashPayType);
			editor.putString("agent_sign_ctrl",store.agentSignCtrl);
			editor.putString("is_diy", store.isDiy);
			editor.putString("style_data", store.styleData);
			editor.putString("download_share_url", store.downloadShareUrl);
			editor.putString("price_conflict_type", store.priceConflictType);
			editor.putString("is_show_original_price", store.isShowOriginalPrice);
			editor.putString("goods_unit_ctrl", store.goodsUnitCtrl);
			editor.putInt("is_select_pickup", store.isSelectPickup);
			editor.putInt("global_pickup_id", store.globalPickupId);
			editor.putString("global_pickup_name", store.globalPickupName);
			editor.putString("diy_pickup_name", store.diyPickupName);
			// One synchronous commit for the whole batch; its result is not checked.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isGoodsPriceModifyPickup() {

		return prefs.getBoolean("GoodsPrice_modifyPickup", true);
	}

	public String getPrintLogoWidth() {
		return prefs.getString("print_logo_width", "0");
	}

	public void setDiyPickupName(String diyPickupName) {
		editor = prefs.edit();
		editor.putString("diy_pickup_name", diyPickupName);
		// Unlike most setters this uses apply. The in-memory value updates at once, so
		// getDiyPickupName sees the new name immediately, and the disk write happens in the
		// background.
		editor.apply();
	}

	/**
	 * 商品单位控制
	 *
	 * @return
	 */
	public String getGoodsUnitCtrl() {
		return prefs.getString("goods_unit_ctrl", "");
	}

	/**
	 * 权限，默认1
	 *
	 * @return
	 */
	public int getPrivilege() {
		// Default 1, here and in getStoreInfo.
		return prefs.getInt("privilege", 1);
	}

	public String getLastSearchKey() {
		return lastSearchKey;
	}

	/**
	 * 团购卡开关
	 *
	 * @return
	 */
	public int getGroupBuyCtrl() {
		return prefs.getInt("group_buy_ctrl", 0);
	}

	/**
	 * 抽奖次数
	 * @return
	 */
	public int getPrizeNumTimes() {
		return prefs.getInt("prize_numtimes", 0);
	}

	/**
	 * 当前选择自提点id
	 *
	 */
	public void setPickupId(int pickupId) {
		editor = prefs.edit();
		editor.putInt("pickup_id", pickupId);
		editor.commit();
	}

	/**
	 * 分组名称
	 *
	 * @return
	 */
	public String getGroupName() {
		return prefs.getString("group_name", "");
	}

	/**
	 * 抽奖人数
	 *
	 * @return
	 */
	public int getPrizePeople() {
		return prefs.getInt("prize_people", 0);
	}

	/**
	 * 注册有奖
	 * @param registerCoupons
	 */
	public void setRegisterCoupons(int registerCoupons) {
		editor = prefs.edit();
		editor.putInt("register_coupons", registerCoupons);
		editor.commit();
	}
	//引导模块开关
	public int getGuideModule() {
		return prefs.getInt("guide_module", 0);
	}

	/**
	 * 推广链接
	 *
	 * @return
	 */
	public String getPromotionUrl() {
		return prefs.getString("promotion_url", "");
	}

	public void setGoodsPriceModifyPickup(boolean enable) {
		editor = prefs.edit();
		editor.putBoolean("GoodsPrice_modifyPickup", enable);
		editor.commit();

	}

	/**
	 * 是否自定义
	 * @return
	 */
	public String getIsDiy() {
		return prefs.getString("is_diy", "0");
	}

	public String getPvShowCtrl() {
		return prefs.getString("pv_show_ctrl", "0");
	}

	// PV前缀文字
	public String getPvLabel() {
		return prefs.getString("pv_label", "PV");
	}

	public int getAlbumModule() {
		return prefs.getInt("album_module", 0);
	}

	/**
	 * 店铺是否是报单商
	 *
	 * @return int
	 */
	public int getIsPartner() {
		return prefs.getInt("is_partner", 0);
	}

	public int getPvShowCtrlInt() {
		// Parses the stored pv_show_ctrl text, so "1" gives 1 and the absent default "0" gives 0.
		// A stored value that is not a number makes Integer.valueOf throw NumberFormatException.
		return  Integer.valueOf(getPvShowCtrl());
	}

	public Double getBalance() {
		// Stored as text by the store-save methods; absent gives 0.0.
		return Double.valueOf(prefs.getString("balance", "0"));
	}

	// 是否可选择自提点
	public int getIsSelectPickup() {
		return prefs.getInt("is_select_pickup", 0);
	}

	/**
	 * 返佣开关
	 * @return int
	 */
	public int getRateSwitch() {
		return prefs.getInt("rateswitch", 0);
	}

	/**
	 * 收银台余额开关
	 * @param cashierBalanceSwitch
	 */
	public void setCashierBalanceSwitch(String cashierBalanceSwitch) {
		editor = prefs.edit();
		editor.putString("cashier_balance_switch", cashierBalanceSwitch);
		editor.commit();
	}

	/**
	 * 店铺页面	1 是显示业代促销方案 0 是不显示业代促销方案
	 *
	 * @return
	 */
	public String getIsShowAgentsPromotion() {
		return prefs.getString("isshow_agents_promotion", "0");
	}
	/**
	 * 推荐有礼
	 * @return
	 */
	public int getRecommendCoupons() {
		return prefs.getInt("recommend_coupons", 0);
	}

	/**
	 * 会员余额限额
	 * @param cashierLimitMemberBalance
	 */
	public void setCashierLimitMemberBalance(String cashierLimitMemberBalance) {
		editor = prefs.edit();
		editor.putString("cashier_limit_member_balance", cashierLimitMemberBalance);
		editor.commit();
	}

	/**
	 * 商品编号显示类型，默认0
	 *
	 * @return
	 */
	public String getIsShowNumberType() {
		return prefs.getString("is_show_number_type", "0");

	}

	/**
	 * 注册有奖
	 *
	 * @return
	 */
	public int getRegisterCoupons() {
		return prefs.getInt("register_coupons", 0);
	}

	/**
	 * 订单余额限额
	 *
	 * @param cashierLimitOrderBalance
	 */
	public void setCashierLimitOrderBalance(String cashierLimitOrderBalance) {
		editor = prefs.edit();
		editor.putString("cashier_limit_order_balance", cashierLimitOrderBalance);
		editor.commit();
	}

	/**
	 * 是否显示原价，非报单商固定为"1"
	 *
	 * @return String
	 */
	public String getShowOriginalPrice() {
		// Non-partner stores, meaning is_partner other than 1 or absent, always get "1". Only a
		// partner store reads the stored flag, which defaults to "0". After resetStoreDiscount
		// sets is_partner to 0, this returns "1" whatever was saved.
		String showOriginalPrice = "1";
		if (getIsPartner() == 1) {
			showOriginalPrice = prefs.getString("is_show_original_price", "0");
		}
		return showOriginalPrice;
	}

	/**
	 * 重复下单提示语
	 *
	 * @return
	 */
	public String getRepeatOrderTip() {
		return prefs.getString("repeat_order_tip", "");
	}

	/**
	 * 收银台模式
	 * @param cashierMode
	 */
	public void setCashierMode(String cashierMode) {
		editor = prefs.edit();
		editor.putString("cashier_mode", cashierMode);
		editor.commit();
	}

	public String getItemImg1() {
		return prefs.getString("item_img1", "");
	}

	public String getExchangeRule() {
		return prefs.getString("exchange_rule", "");
	}

	/**
	 * 现金支付类型
	 */
	public String getCashPayType() {
		return prefs.getString("cash_pay_type", "0");

	}

	public String getItemImg2() {
		return prefs.getString("item_img2", "");
	}

	/**
	 * seller_num + extra_sellernum; 业代
	 *
	 * @return
	 */
	public int getTotalSellerNum() {
		int sellerNum = prefs.getInt("seller_num", 0);
		int extra_sellernum = prefs.getInt("extra_sellernum", 0);
		return sellerNum + extra_sellernum;
	}

	/**
	 * 收银台购物车小数位数
	 * @param cashierCartDecimalPoint
	 */
	public void setCashierCartDecimalPoint(String cashierCartDecimalPoint) {
		editor = prefs.edit();
		editor.putString("cashier_cart_decimal_point", cashierCartDecimalPoint);
		editor.commit();
	}

	public String getItemImg3() {
		return prefs.getString("item_img3", "");
	}

	// 业代类型，为空时返回"0"
	public String getSellerType() {
		String type = prefs.getString( "seller_type", "0");
		if (TextUtils.isEmpty(type)) {
			type = "0";
		}
		return type;
	}

	/**
	 * 储值支付 是否显示余额
	 * @return
	 */
	public String getCashierBalanceSwitch() {
		return prefs.getString("cashier_balance_switch", "");
	}

	public String getItemImg4() {
		return prefs.getString("item_img4", "");
	}

	public void setCashierMallOrderSwitch(String cashierMallOrderSwitch) {
		editor = prefs.edit();
		editor.putString("cashier_mall_order_switch", cashierMallOrderSwitch);
		editor.commit();
	}

	public String getItemImg5() {
		return prefs.getString("item_img5", "");
	}

	/**
	 * 店铺等级，默认1
	 *
	 * @return
	 */
	public int getStoreGrade() {
		// Default 1, matching getStoreInfo. The key is written by the store-save methods, by
		// saveStoreLevelConfig and by setStoreGrade.
		return prefs.getInt("store_grade", 1);
	}

	public void setCashierOrderSwitch(String cashierOrderSwitch) {
		editor = prefs.edit();
		editor.putString("cashier_order_switch", cashierOrderSwitch);
		editor.commit();
	}

	public String getItemImg6() {
		return prefs.getString("item_img6", "");
	}

	/**
	 * 账单流水是否展示赠送金额开关
	 *
	 * @return String
	 */
	public String getShowFreeOrderCtrl() {
		// This key can hold an Integer from setShowFreeOrderCtrlFlag or a String from
		// setShowFreeOrderCtrl, and reading it with the wrong typed getter throws
		// ClassCastException. The raw map is checked first: a stored Integer 1 becomes "1".
		// Otherwise getString is used, returning the stored text or "0" when absent, while
		// getShowFreeOrderCtrlFlag returns 1 for an absent key.
		Object value = prefs.getAll().get("show_free_order_ctrl");
		if (value instanceof Integer) {
			return String.valueOf(value);
		}
		return prefs.getString("show_free_order_ctrl", "0");
	}

	public String getCashierMode() {
		return prefs.getString("cashier_mode", "");
	}

	public String getItemImg7() {
		return prefs.getString("item_img7", "");
	}

	public int getShowFreeOrderCtrlFlag() {
		// Defaults to 1 when absent. The same key is also written as a string by
		// setShowFreeOrderCtrl. If the last write to it was a string, that string is parsed.
		Object value = prefs.getAll().get("show_free_order_ctrl");
		// A stored string that is not a number, such as "on", yields 1, the same as an absent key;
		// "0" yields 0.
		if (value instanceof String) {
			try {
				return Integer.parseInt((String) value);
			} catch (NumberFormatException e) {
				return 1;
			}
		}
		return prefs.getInt("show_free_order_ctrl", 1);
	}

	public void setPendingModifyCtrl(String pendingModifyCtrl) {
		editor = prefs.edit();
		editor.putString("pending_modify_ctrl", pendingModifyCtrl);
		editor.commit();

	}

	public String getItemImg8() {
		return prefs.getString("item_img8", "");
	}

	/**
	 * 店铺id
	 */
	public String getStoreIdString() {
		// The same value as getStoreId as text; absent gives "0".
		return String.valueOf(prefs.getInt("store_id", 0));
	}

	/**
	 * 收银台购物车小数位数，默认2
	 *
	 * @return String
	 */
	public String getCashierCartDecimalPoint() {

		// Default "2" when absent; setCashierCartDecimalPoint writes the key.
		String cashierCartDecimalPoint = prefs.getString(
				"cashier_cart_decimal_point", "2");
		return cashierCartDecimalPoint;
	}

	public String getLatitude() {
		return prefs.getString("latitude", "0");
	}

	/**
	 * 签到 活动规则
	 *
	 * @return String
	 */
	public String getSignaInfo() {
		return prefs.getString("signa_info", "");

	}

	public void setPendingTableNumberCtrl(String pendingTableNumberCtrl) {
		editor = prefs.edit();
		editor.putString("pending_table_number_ctrl", pendingTableNumberCtrl);
		editor.commit();
	}

	/**
	 * 自提点销售类型
	 *
	 */
	public void setPickupSaleType(String pickupSaleType) {
		editor = prefs.edit();
		editor.putString("pickup_sale_type", pickupSaleType);
		editor.commit();
	}

	/**
	 * 店铺等级
	 *
	 * @return
	 */
	public int getLevel() {
		// 0 when absent. resetStoreDiscount also sets it back to 0.
		return prefs.getInt("level", 0);
	}

	public StoreBean getStoreInfo() {
		// Builds a fresh StoreBean from the same keys the save methods write. Several defaults are
		// not zero: storeGrade 1; goodsHot, goodsSale and mvip 1; channelId, channelType and
		// storeType -1; browseNum 200; privilege 1; rebate "P"; memberDiscount "10"; advertisement
		// "[]".
		StoreBean store = new StoreBean();
		store.storeId = prefs.getInt("store_id", 0);
		store.storeName = prefs.getString("store_name", "");
		store.storeCompanyName = prefs.getString("store_company_name", "");
		store.storeAddress = prefs.getString("store_address", "");
		store.storeTel = prefs.getString("store_tel", "");
		store.storeLabel = prefs.getString("store_label", "");
		store.remark = prefs.getString("local_label", "");
		store.description = prefs.getString("description", "");
		store.storeWorkingTime = prefs.getString("store_workingtime", "");
		store.storeSendTime = prefs.getString("store_sendtime", "");
		store.position = prefs.getString("position", "");
		// Coordinates and amounts are parsed from text. A stored value that is not a number makes
		// Double.valueOf throw NumberFormatException and the whole call fails.
		store.longitude = Double.valueOf(prefs.getString("longitude", "0"));
		store.latitude = Double.valueOf(prefs.getString("latitude", "0"));
		// store_img defaults to "" here but to "0" in getStoreImg.
		store.storeImg = prefs.getString("store_img", "");
		// typeCode is not read from this file; it comes from the session flag held by CntimFacade.
		store.typeCode = CntimFacade.getInstance().getSessionFlag();
		store.sumScore = prefs.getInt("sum_score", 0);
		store.presentNum = prefs.getInt("present_num", 0);
		store.orderNum = prefs.getInt("order_num", 0);
		store.prizeNumTimes = prefs.getInt("prize_numtimes", 0);
		store.prizePeople = prefs.getInt("prize_people", 0);
		store.exchangeRule = prefs.getString("exchange_rule", "");
		store.sendMoney = Double.valueOf(prefs.getString("sendmoney", "0"));
		store.balance = Double.valueOf(prefs.getString("balance", "0"));
		store.platformBalance = Double.valueOf(prefs.getString(
				"platform_balance", "0"));
		store.storeGrade = prefs.getInt("store_grade", 1);
		store.memberNum = prefs.getInt("member_num", 0);
		store.goodsNum = prefs.getInt("goods_num", 0);
		store.shake = prefs.getInt("shake", 0);
		store.notice = prefs.getInt("notice", 0);
		store.advertiseNum = prefs.getInt("advertise_num", 0);
		store.memberMap = prefs.getInt("member_map", 0);
		store.sellerNum = prefs.getInt("seller_num", 0);
		store.zhuanquNum = prefs.getInt("zhuanqu_num", 0);
		store.goodsCodeNum = prefs.getInt("goodscode_num", 0);
		store.price = prefs.getInt("price", 0);
		store.goodsClass = prefs.getInt("gclass", 0);
		store.goodsHot = prefs.getInt("ghot", 1);
		store.goodsSale = prefs.getInt("gsale", 1);
		store.commission = prefs.getInt("commission", 0);
		store.putAd = prefs.getInt("put_ad", 0);
		store.mvip = prefs.getInt("mvip", 1);
		store.storeExtra = prefs.getString("store_extra", "");
		store.extraMemberNum = prefs.getInt("extra_membernum", 0);
		store.extraGoodsNum = prefs.getInt("extra_goodsnum", 0);
		store.extraAdvertiseNum = prefs.getInt("extra_advertisenum", 0);
		store.extraSellerNum = prefs.getInt("extra_sellernum", 0);
		store.extraGoodsCode = prefs.getInt("extra_goodscode", 0);
		store.memberName = prefs.getString("store_owner", "");
		store.cashPay = prefs.getInt("cashpay", 0);
		store.wxPay = prefs.getInt("wxpay", 0);
		store.alipay = prefs.getInt("alipay", 0);
		store.unionPay = prefs.getInt("unionpay", 0);
		store.balancePay = prefs.getInt("balancepay", 0);

		store.channelId = prefs.getInt("channel_id", -1);
		store.channelType = prefs.getInt("channel_type", -1);
		store.storeType = prefs.getInt("store_type", -1);
		store.level = prefs.getInt("level", 0);
		store.discount = prefs.getString("discount", "0");
		store.memberDiscount = prefs.getString("member_discount", "10");

		store.orderSharkMoney = Double.valueOf(prefs.getString(
				"order_sharkmoney", "0"));
		store.orderSharkNum = prefs.getInt("order_sharknum", 0);

		store.distanceInfo = prefs.getString("distance_info", "");
		store.registerCoupons = prefs.getInt("register_coupons", 0);
		store.recommendCoupons = prefs.getInt("recommend_coupons", 0);
		store.signaInfo = prefs.getString("signa_info", "");
		store.registerCouponsInfo = prefs.getString("register_coupons_info",
				"");
		store.recommendCouponsInfo = prefs.getString(
				"recommend_coupons_info", "");
		// goodsList receives the parsed and sorted delivery tiers from getDistanceRanges, so a bad
		// distance_info yields an empty or shortened list here.
		store.goodsList = getDistanceRanges();
		store.fromName = prefs.getString("from", "");
		store.mallName = prefs.getString("mall_name", "");
		store.promotionUrl = prefs.getString("promotion_url", "");
		store.walletUrl = prefs.getString("wallet_url", "");

		store.clAlipay = prefs.getInt("cl_alipay", 0);//收银台支付宝支付
		store.clBalancePay = prefs.getInt("cl_balancepay", 0);
		store.clCashPay = prefs.getInt("cl_cashpay", 0);
		store.clUnionPay = prefs.getInt("cl_unionpay", 0);
		store.clWxPay = prefs.getInt("cl_wxpay", 0);

		store.itemImg1 = prefs.getString("item_img1", "");
		store.itemImg2 = prefs.getString("item_img2", "");
		store.itemImg3 = prefs.getString("item_img3", "");
		store.itemImg4 = prefs.getString("item_img4", "");
		store.itemImg5 = prefs.getString("item_img5", "");
		store.itemImg6 = prefs.getString("item_img6", "");
		store.itemImg7 = prefs.getString("item_img7", "");
		store.itemImg8 = prefs.getString("item_img8", "");
		store.storeHeadImg = prefs.getString("storehead_img", "");
		store.storeDisplayImg = prefs.getString("storedisplay_img", "");
		store.browseNum = prefs.getInt("browsenum", 200);
		// privilege is read here, but neither store-save method writes it, so it keeps its default
		// of 1 unless something else has written the key.
		store.privilege = prefs.getInt("privilege", 1);
		store.commissionRate = prefs.getString("commission_rate", "0");
		store.rateSwitch = prefs.getInt("rateswitch", 0);
		store.rebate = prefs.getString("fanxian", "P");
		store.sharkSwitch = prefs.getInt("shopshark_switch", 0);

		store.isPartner = prefs.getInt("is_partner", 0);
		store.groupName = prefs.getString("group_name", "");
		store.storeDomain = prefs.getString("store_domain", "");

		store.discountType = prefs.getString("discount_type", "");
		store.major = prefs.getString("major", "");
		store.minor = prefs.getString("minor", "");
		store.uuid = prefs.getString("uuid", "");
		store.flagStore = prefs.getInt("flagstore", 0);

		store.guideModule = prefs.getInt("guide_module", 0);
		store.albumModule = prefs.getInt("album_module", 0);
		store.findModuleUrl = prefs.getString("find_module_url", "");
		store.findModuleImg = prefs.getString("find_module_img", "");
		store.findModuleName = prefs.getString("find_module_name", "");
		store.mapType = prefs.getString("map_type", "");
		// Defaults to the text of an empty JSON array, the same default getAdvertisement uses.
		store.advertisement = prefs.getString("advertisement","[]");

		store.priceIsHide = prefs.getInt("price_is_hide",0);
		store.priceHideDesc = prefs.getString("price_hide_desc","");
		// 签到
		store.signOneDay = prefs.getInt("sign_one_day",0);
		store.signTwoDay = prefs.getInt("sign_two_day",0);
		store.signThreeDay = prefs.getInt("sign_three_day",0);
		store.signFourDay = prefs.getInt("sign_four_day",0);
		store.signFiveDay = prefs.getInt("sign_five_day",0);
		store.signShop = prefs.getInt("sign_shop",0);
		store.currencySymbol = prefs.getString("currency_symbol","");
		store.currencyUnit = prefs.getString("currency_unit","");
		store.storeGroupPriceId = prefs.getString("store_group_price_id","");
		store.newGoodsIndex = prefs.getString("new_goods_index","");
		store.agentsPromotion = prefs.getString("isshow_agents_promotion","0");
		store.pvShowCtrl = prefs.getString("pv_show_ctrl","0");
		store.showNumberType = prefs.getString("is_show_number_type","0");
		store.classifyTpl = prefs.getString("classify_tpl","0");
		store.consigneeTag = prefs.getString("consignee_tag","");
		store.consigneeHint = prefs.getString("consignee_hint","");

		store.cashPayType = prefs.getString("cash_pay_type","0");
		store.agentSignCtrl = prefs.getString("agent_sign_ctrl","0");
		store.isDiy = prefs.getString("is_diy", "0");

		store.styleData = prefs.getString("style_data", "");
		store.downloadShareUrl = prefs.getString("download_share_url", "");

		store.isShowOriginalPrice = prefs.getString("is_show_original_price", "0");
		store.priceConflictType = prefs.getString("price_conflict_type", "0");
		store.goodsUnitCtrl = prefs.getString("goods_unit_ctrl", "");

		store.isSelectPickup  = prefs.getInt("is_select_pickup", 0);
		store.globalPickupId  = prefs.getInt("global_pickup_id", 0);
		store.globalPickupName  = prefs.getString("global_pickup_name", "");
		store.diyPickupName  = prefs.getString("diy_pickup_name", "");

		return store;
	}

	public String getCashierMallOrderSwitch() {
		return prefs.getString("cashier_mall_order_switch", "");
	}

	/**
	 * 是否有3级权限
	 *
	 */
	public int getLevelThreePms() {
		// Filled by saveStoreLevelConfig from levelThreePerms; 0 otherwise.
		return prefs.getInt("levelThreePms", 0);
	}

	public String getStoreAddress() {
		return prefs.getString("store_address", "");
	}

	public String getCashierOrderSwitch() {
		return prefs.getString("cashier_order_switch", "");
	}

	public String getLongitude() {
		return prefs.getString("longitude", "0");
	}

	public String getStoreDomainUrl() {
		// Falls back to AppConfig's global shop domain only when the stored domain is empty. If
		// both are empty, the result stays the empty stored value.
		String storeDomainUrl = prefs.getString("store_domain", "");
		if (StringUtils2.isEmptyOrNull(storeDomainUrl)) {
			if (!StringUtils2.isEmptyOrNull(AppConfig.getGlobalShopDomain())) {
				storeDomainUrl = AppConfig.getGlobalShopDomain();
			}
		}
		if (!StringUtils2.isEmptyOrNull(storeDomainUrl)
				&& !storeDomainUrl.contains("http")) {
			storeDomainUrl = "http://" + storeDomainUrl;
		}
		return storeDomainUrl;
	}

	public void setPrintLogoSwitch(String printLogoSwitch) {
		editor = prefs.edit();
		editor.putString("print_logo_switch", printLogoSwitch);
		editor.commit();
	}

	public String getMajor() {
		return prefs.getString("major", "");
	}

	public String getStoreExtra() {
		return prefs.getString("store_extra", "");
	}

	public void setPrintLogoWidth(String printLogoWidth) {
		editor = prefs.edit();
		editor.putString("print_logo_width", printLogoWidth);
		editor.commit();
	}

	public String getMallName() {
		return prefs.getString("mall_name", "");
	}

	public String getStoreGroupPriceId() {
		return prefs.getString("store_group_price_id", "");
	}

	public void setSellerType(String sellerType) {
		editor = prefs.edit();
		editor.putString("seller_type", sellerType);
		editor.commit();
	}

	/**
	 * 账单流水是否展示赠送金额开关
	 *
	 */
	public void setShowFreeOrderCtrl(String showFreeOrderCtrl) {
		// Writes the key as a String, and a later setShowFreeOrderCtrlFlag replaces it with an
		// int. getShowFreeOrderCtrl and getShowFreeOrderCtrlFlag both check the stored type, so
		// either writer can run last.
		editor = prefs.edit();
		editor.putString("show_free_order_ctrl", showFreeOrderCtrl);
		editor.commit();

	}

	public void setSvipDiyName(String svipDiyName) {
		editor = prefs.edit();
		editor.putString("svip_diy_name", svipDiyName);
		editor.commit();
	}

	/**
	 * 积分-查询权限
	 * @return
	 */
	public boolean isCreditsQuery() {
		return prefs.getBoolean("Credits_query", true);
	}

	/*
	 * 重置折扣
	 */
	public void resetStoreDiscount() {
		try {
			// Resets the discount-related keys in one committed batch. Afterwards getDiscount
			// returns "10", getDiscountType "0", getIsPartner 0, getLevel 0, getGroupName "" and
			// getStoreGroupPriceId "0". Any exception before commit is printed, and no key
			// changes.
			editor = prefs.edit();

			editor.putString("store_group_price_id", "0");
			editor.putInt("is_partner", 0);
			editor.putString("discount_type", "0");
			editor.putString("discount", "10");
			editor.putString("group_name", "");
			editor.putInt("level", 0);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 商家等级
	 * @param storeGrade
	 */
	public void setStoreGrade(int storeGrade) {
		editor = prefs.edit();
		editor.putInt("store_grade", storeGrade);
		editor.commit();
	}

	/**
	 * 会员-修改权限
	 *
	 * @param enable
	 */
	public void setMemberModify(boolean enable) {
		editor = prefs.edit();
		editor.putBoolean("Member_modify", enable);
		editor.commit();
	}

	/**
	 * 会员-查询权限
	 * @param enable
	 */

	public void setMemberQuery(boolean enable) {
		editor = prefs.edit();
		editor.putBoolean("Member_query", enable);
		editor.commit();
	}

	/**
	 * 收银员姓名
	 * @param cashierName
	 */
	public void setCashierName(String cashierName) {
		editor = prefs.edit();
		editor.putString("Cashier_Name", cashierName);
		// Uses apply, so the disk write is asynchronous, but getCashierName sees the value at
		// once. The key is Cashier_Name with capitals, which is the key getCashierName reads.
		editor.apply();
	}

	public void setCashierCartRounding(String cashierCartRounding) {
		editor = prefs.edit();
		editor.putString("cashier_cart_rounding", cashierCartRounding);
		editor.commit();
	}

	public void setDistanceInfo(String distanceInfo) {
		// Replaces the tier JSON directly. The text must be a JSON array of objects for
		// getDistanceRanges to yield entries. A non-empty string that fails to parse still routes
		// calculateDeliveryFee to its tier branch, which then returns "0.0" instead of the flat
		// sendmoney value.
		editor = prefs.edit();
		editor.putString("distance_info", distanceInfo);
		editor.commit();
	}


	public void setPrintLogoPosition(String printLogoPosition) {
		editor = prefs.edit();
		editor.putString("print_logo_position", printLogoPosition);
		editor.commit();
	}

	public void setPrintLogoSrc(String printLogoSrc) {
		editor = prefs.edit();
		editor.putString("print_logo_src", printLogoSrc);
		editor.commit();
	}

	/**
	 * 分类模版，默认0
	 */
	public String getClassifyTpl() {
		return prefs.getString("classify_tpl", "0");
	}

	/**
	 * 获取返佣比率
	 */
	public double getCommissionRate() {
		// Parses the stored text to a primitive double. The absent default "0" gives 0.0, and a
		// value that is not a number throws NumberFormatException.
		return Double.parseDouble(prefs.getString("commission_rate", "0"));
	}

	/**
	 * 积分总数
	 *
	 * @return int
	 */
	public int getSumScore() {
		return prefs.getInt("sum_score", 0);
	}

	/**
	 * 积分-增加权限
	 * @return
	 */
	public boolean isCreditsAdd() {
		return prefs.getBoolean("Credits_add", true);
	}

	/**
	 * 货币标识，价格隐藏时返回空串
	 *
	 * @return String
	 */
	public String getCurrencySymbol() {
		// A price_is_hide of 1 hides the symbol. Any other value, including the absent default 0,
		// returns the stored symbol, or "" when that is absent.
		if (getPriceIsHide() == 1) {
			return "";
		} else {
			return prefs.getString("currency_symbol", "");
		}
	}

	/**
	 * 货币单位
	 *
	 * @return String
	 */
	public String getCurrencyUnit() {
		return prefs.getString("currency_unit", "");
	}

	/**
	 * 店铺描述
	 *
	 * @return String
	 */
	public String getDescription() {
		return prefs.getString("description", "");
	}

	/**
	 * 店铺折扣
	 *
	 * @return String
	 */
	public String getDiscount() {
		return prefs.getString("discount", "10");
	}

	/**
	 * 预赠送次数
	 * @param presentNum
	 */
	public void setPresentNum(int presentNum) {
		editor = prefs.edit();
		editor.putInt("present_num", presentNum);
		editor.commit();
	}

	public String getAgentSignCtrl() {
		return prefs.getString("agent_sign_ctrl", "0");
	}

	public void setLastSearchKey(String lastSearchKey) {
		this.lastSearchKey = lastSearchKey;
	}

	/**
	 * 保存ai账号
	 */
	public void setAiAccount(String aiAccount) {
		editor = prefs.edit();
		editor.putString("ai_account", aiAccount);
		editor.commit();
	}

	/**
	 * 余额-线下充值权限
	 * @return
	 */
	public boolean isBalanceOfflineRecharge() {
		return prefs.getBoolean("Balance_offlineRecharge", true);
	}

	/**
	 * 余额-查询权限
	 * @return
	 */
	public boolean isBalanceQuery() {
		return prefs.getBoolean("Balance_query", true);
	}

	/**
	 * 余额-充值退款权限
	 * @return
	 */
	public boolean isBalanceRechargeRefund() {
		return prefs.getBoolean("Balance_rechargeRefund", true);
	}

	public int getBrowseNum() {
		// Default 200, here and in getStoreInfo.
		return prefs.getInt("browsenum", 200);
	}

	/**
	 * 收银台重复商品开关
	 */
	public String getCashRepeatGoodsCtrl() {
		return prefs.getString("cash_repeat_goods_ctrl", "0");
	}

	/**
	 * 会员余额不能超限
	 */
	public String getCashierLimitMemberBalance() {
		return prefs.getString("cashier_limit_member_balance", "");
	}

	/**
	 * 订单余额不能超限
	 */
	public String getCashierLimitOrderBalance() {
		return prefs.getString("cashier_limit_order_balance", "");
	}

	/**
	 * 收银台-收银员姓名
	 * @return
	 */
	public String getCashierName() {
		return prefs.getString("Cashier_Name", "");
	}

	/**
	 * 收银台购物车取整
	 */
	public String getCashierCartRounding() {
		return prefs.getString("cashier_cart_rounding", "0");
	}

	/**
	 * 渠道id
	 *
	 * @return int
	 */
	public int getChannelId() {
		return prefs.getInt("channel_id", -1);
	}

	/**
	 * 渠道类型
	 *
	 * @return int
	 */
	public int getChannelType() {
		return prefs.getInt("channel_type", -1);
	}

	/**
	 * 公告版本
	 *
	 * @param notice_version
	 */
	public void setNoticeVersion(String notice_version) {
		editor = prefs.edit();
		editor.putString("notice_version", notice_version);
		editor.commit();
	}

	public void setStoreOwner(String store_owner) {
		// Overwrites the same key that the store-save methods fill from memberName.
		editor = prefs.edit();
		editor.putString("store_owner", store_owner);
		editor.commit();
	}

	/**
	 * 设置查询积分权限
	 * @param enable
	 */
	public void setCreditsQuery(boolean enable) {
		editor = prefs.edit();
		editor.putBoolean("Credits_query", enable);
		editor.commit();
	}

	public void setAiActivation(String aiActivation) {
		editor = prefs.edit();
		editor.putString("ai_activation", aiActivation);
		editor.commit();
	}

	public void setCashRepeatGoodsCtrl(String cashRepeatGoodsCtrl) {
		editor = prefs.edit();
		editor.putString("cash_repeat_goods_ctrl", cashRepeatGoodsCtrl);
		// Uses apply rather than commit: the new value is visible at once, and the disk write
		// happens later.
		editor.apply();
	}

	public String getAdvertisement() {
		return prefs.getString("advertisement","[]");
	}

	/**
	 * ai激活信息
	 */
	public String getAiActivation() {
		return prefs.getString("ai_activation", "");
	}

	/**
	 * 设置余额退款权限
	 * @param enable
	 */
	public void setBalanceRechargeRefund(boolean enable) {
		editor = prefs.edit();
		editor.putBoolean("Balance_rechargeRefund", enable);
		editor.commit();
	}

	/**
	 * 设置增加积分权限
	 * @param enable
	 */
	public void setCreditsAdd(boolean enable) {
		editor = prefs.edit();
		editor.putBoolean("Credits_add", enable);
		editor.commit();
	}

	/**
	 * 设置扣除积分权限
	 * @param enable
	 */
	public void setCreditsDeduct(boolean enable) {
		editor = prefs.edit();
		editor.putBoolean("Credits_deduct", enable);
		editor.commit();
	}

	public String getAiAccount() {
		return prefs.getString("ai_account", "");
	}

	/**
	 * 以int形式保存账单流水是否展示赠送金额开关
	 */
	public void setShowFreeOrderCtrlFlag(int showFreeOrderCtrl) {
		editor = prefs.edit();
		editor.putInt("show_free_order_ctrl", showFreeOrderCtrl);
		// Stores the flag as an int with apply, replacing any String under the same key.
		// getShowFreeOrderCtrl then returns its text form, so 0 becomes "0".
		editor.apply();
	}

	/**
	 * 保存店铺信息（不含店铺名称、地址、电话和图片）
	 *
	 * @param store
	 */
	public void saveStoreInfoSubset(StoreBean store) {
		try {
			// Uses the same single-batch commit as saveStoreInfo but leaves out store_name,
			// store_address, store_tel and store_img, so those keys keep whatever an earlier save
			// or setter left. Otherwise it writes the same keys from the same StoreBean fields,
			// and an exception before commit again writes nothing.
			editor = prefs.edit();

			editor.putInt("store_id", store.storeId);
			editor.putString("store_company_name", store.storeCompanyName);
			editor.putString("store_label", store.storeLabel);
			editor.putString("local_label", store.remark);
			editor.putString("description", store.description);
			editor.putString("store_workingtime", store.storeWorkingTime);
			editor.putString("store_sendtime", store.storeSendTime);
			editor.putString("position", store.position);
			editor.putString("longitude", String.valueOf(store.longitude));
			editor.putString("latitude", String.valueOf(store.latitude));
			editor.putInt("sum_score", store.sumScore);
			editor.putString("balance", String.valueOf(store.balance));
			editor.putInt("present_num", store.presentNum);
			editor.putInt("order_num", store.orderNum);
			editor.putInt("prize_numtimes", store.prizeNumTimes);
			editor.putInt("prize_people", store.prizePeople);
			editor.putString("exchange_rule", store.exchangeRule);
			editor.putString("sendmoney", String.valueOf(store.sendMoney));
			editor.putInt("cashpay", store.cashPay);
			editor.putInt("wxpay", store.wxPay);
			editor.putInt("unionpay", store.unionPay);
			editor.putInt("alipay", store.alipay);
			editor.putInt("balancepay", store.balancePay);
			editor.putInt("store_grade", store.storeGrade);
			editor.putInt("member_num", store.memberNum);
			editor.putInt("goods_num", store.goodsNum);
			editor.putInt("shake", store.shake);
			editor.putInt("notice", store.notice);
			editor.putInt("advertise_num", store.advertiseNum);
			editor.putInt("member_map", store.memberMap);
			editor.putInt("seller_num", store.sellerNum);
			editor.putInt("zhuanqu_num", store.zhuanquNum);
			editor.putInt("goodscode_num", store.goodsCodeNum);
			editor.putInt("price", store.price);
			editor.putInt("gclass", store.goodsClass);
			editor.putInt("commission", store.commission);
			editor.putInt("gsale", store.goodsSale);
			editor.putInt("ghot", store.goodsHot);
			editor.putInt("put_ad", store.putAd);
			editor.putInt("mvip", store.mvip);
			editor.putString("store_extra", store.storeExtra);
			editor.putInt("extra_membernum", store.extraMemberNum);
			editor.putInt("extra_goodsnum", store.extraGoodsNum);
			editor.putInt("extra_advertisenum", store.extraAdvertiseNum);
			editor.putInt("extra_sellernum", store.extraSellerNum);
			editor.putInt("extra_goodscode", store.extraGoodsCode);
			editor.putString("store_owner", store.memberName);
			editor.putInt("level", store.level);
			editor.putString("discount", store.discount);
			editor.putString("member_discount", store.memberDiscount);
			editor.putInt("channel_id", store.channelId);
			editor.putInt("channel_type", store.channelType);
			editor.putInt("store_type", store.storeType);
			editor.putString("order_sharkmoney",
					String.valueOf(store.orderSharkMoney));
			editor.putInt("order_sharknum", store.orderSharkNum);
			// Replacing distance_info here changes the tiers calculateDeliveryFee uses on its next
			// call.
			editor.putString("distance_info", store.distanceInfo);
			editor.putInt("register_coupons", store.registerCoupons);
			editor.putInt("recommend_coupons", store.recommendCoupons);
			editor.putString("signa_info", store.signaInfo);
			editor.putString("register_coupons_info", store.registerCouponsInfo);
			editor.putString("recommend_coupons_info",
					store.recommendCouponsInfo);
			editor.putString("from", store.fromName);
			editor.putString("mall_name", store.mallName);
			editor.putString("promotion_url", store.promotionUrl);
			editor.putString("wallet_url", store.walletUrl);

			editor.putInt("cl_wxpay", store.clWxPay);
			editor.putInt("cl_cashpay", store.clCashPay);
			editor.putInt("cl_balancepay", store.clBalancePay);
			editor.putInt("cl_unionpay", store.clUnionPay);
			editor.putInt("cl_alipay", store.clAlipay);

			editor.putString("item_img1", store.itemImg1);
			editor.putString("item_img2", store.itemImg2);
			editor.putString("item_img3", store.itemImg3);
			editor.putString("item_img4", store.itemImg4);
			editor.putString("item_img5", store.itemImg5);
			editor.putString("item_img6", store.itemImg6);
			editor.putString("item_img7", store.itemImg7);
			editor.putString("item_img8", store.itemImg8);
			editor.putString("storehead_img", store.storeHeadImg);

			editor.putString("storedisplay_img", store.storeDisplayImg);
			editor.putInt("browsenum", store.browseNum);
			editor.putString("commission_rate", store.commissionRate);
			editor.putInt("rateswitch", store.rateSwitch);
			editor.putString("fanxian", store.rebate);
			editor.putInt("shopshark_switch", store.sharkSwitch);
			editor.putInt("is_partner", store.isPartner);
			editor.putString("group_name", store.groupName);
			editor.putString("store_domain", store.storeDomain);
			editor.putString("discount_type", store.discountType);
			editor.putString("platform_balance", String.valueOf(store.platformBalance));
			editor.putString("major", store.major);
			editor.putString("minor", store.minor);
			editor.putString("uuid", store.uuid);
			editor.putInt("flagstore", store.flagStore);

			editor.putInt("guide_module", store.guideModule);
			editor.putInt("album_module", store.albumModule);
			editor.putString("find_module_url", store.findModuleUrl);
			editor.putString("find_module_img", store.findModuleImg);
			editor.putString("find_module_name", store.findModuleName);
			editor.putString("map_type", store.mapType);

			editor.putInt("price_is_hide",store.priceIsHide);
			editor.putString("price_hide_desc",store.priceHideDesc);

			//广告
			editor.putString("advertisement",store.advertisement);
			// 签到
			editor.putInt("sign_one_day",store.signOneDay);
			editor.putInt("sign_two_day",store.signTwoDay);
			editor.putInt("sign_three_day",store.signThreeDay);
			editor.putInt("sign_four_day",store.signFourDay);
			editor.putInt("sign_five_day",store.signFiveDay);
			editor.putInt("sign_shop",store.signShop);

			editor.putString("currency_symbol",store.currencySymbol);
			editor.putString("currency_unit",store.currencyUnit);
			editor.putString("store_group_price_id",store.storeGroupPriceId);
			editor.putString("new_goods_index",store.newGoodsIndex);
			editor.putString("isshow_agents_promotion",store.agentsPromotion);
			editor.putString("pv_show_ctrl",store.pvShowCtrl);
			editor.putString("is_show_number_type",store.showNumberType);
			editor.putString("classify_tpl",store.classifyTpl);
			editor.putString("consignee_tag",store.consigneeTag);
			editor.putString("consignee_hint",store.consigneeHint);
			editor.putString("cash_pay_type",store.cashPayType);
			editor.putString("agent_sign_ctrl",store.agentSignCtrl);

			editor.putString("is_diy", store.isDiy);
			editor.putString("style_data", store.styleData);
			editor.putString("download_share_url", store.downloadShareUrl);

			editor.putString("price_conflict_type", store.priceConflictType);
			editor.putString("is_show_original_price", store.isShowOriginalPrice);
			editor.putString("goods_unit_ctrl", store.goodsUnitCtrl);
			editor.putInt("is_select_pickup", store.isSelectPickup);
			editor.putInt("global_pickup_id", store.globalPickupId);
			editor.putString("global_pickup_name", store.globalPickupName);
			editor.putString("diy_pickup_name", store.diyPickupName);

			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 广告数量 显示不超过10个
	 *
	 * @return
	 */
	public int getAdvertiseNumCapped() {
		// Adds the base and extra advertisement counts before capping: 7 + 5 = 12 returns 10, and
		// 3 + 2 returns 5.
		int advertiseNum = prefs.getInt("advertise_num", 0)
				+ prefs.getInt("extra_advertisenum", 0);
		if (advertiseNum > 10) {
			advertiseNum = 10;
		}
		return advertiseNum;
	}

	/**
	 * 收款次数设置
	 * ordernum
	 */
	public void setOrderNum(int orderNum) {
		editor = prefs.edit();
		editor.putInt("order_num", orderNum);
		editor.commit();
	}

	/**
	 * 获取保存在本地Preference的值
	 *
	 * @param key
	 * @return
	 */
	public String getPreference(String key) {
		// Reads any key as a String, with "" when absent. A key that holds an int or a boolean
		// makes getString throw ClassCastException.
		String result = prefs.getString(key, "");
		return result;
	}

	public void saveStoreLevelConfig(StoreSetting store) {
		try {
			// Writes only the grade, count and permission keys from a StoreSetting, in one
			// committed batch, and leaves the store's identity, texts and payment keys untouched.
			// The permission ints it stores feed getMemberShipPms, getLevelThreePms,
			// getPartnerManagePms, getCreditHide, getPresentCardCtrl and getGroupBuyCtrl. The
			// grade and count keys overlap with those saveStoreInfo writes, so whichever call runs
			// last wins.
			editor = prefs.edit();

			editor.putInt("store_grade", store.storeGrade);
			editor.putInt("member_num", store.memberNum);
			editor.putInt("goods_num", store.goodsNum);
			editor.putInt("shake", store.shake);
			editor.putInt("notice", store.notice);
			editor.putInt("advertise_num", store.advertiseNum);
			editor.putInt("member_map", store.memberMap);
			editor.putInt("seller_num", store.sellerNum);
			editor.putInt("zhuanqu_num", store.zhuanquNum);
			editor.putInt("goodscode_num", store.goodsCodeNum);
			editor.putInt("price", store.price);
			editor.putInt("gclass", store.goodsClass);
			editor.putInt("commission", store.commission);
			editor.putInt("gsale", store.goodsSale);
			editor.putInt("ghot", store.goodsHot);
			editor.putInt("put_ad", store.putAd);
			editor.putInt("mvip", store.mvip);
			editor.putInt("pvShowPms", store.pvShowPerms);
			editor.putInt("memberShipPms", store.memberShipPerms);
			editor.putInt("levelThreePms", store.levelThreePerms);
			editor.putInt("partnerManagePms", store.partnerManagePerms);
			editor.putInt("credit_hide", store.creditHide);
			editor.putInt("present_card_ctrl", store.presentCardCtrl);
			editor.putInt("group_buy_ctrl", store.groupBuyCtrl);

			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setBalanceQuery(boolean enable) {
		editor = prefs.edit();
		editor.putBoolean("Balance_query", enable);
		editor.commit();
	}

	/**
	 * 运费，清空，参数未使用
	 * @param sendmoney
	 */
	public void clearSendMoney(Double sendmoney) {
		// Removes the stored value and never reads the argument. The "0" defaults in
		// calculateDeliveryFee and getStoreInfo then apply.
		editor = prefs.edit();
		editor.remove("sendmoney");
		editor.commit();
	}

	public void setSumScore(int score) {
		editor = prefs.edit();
		editor.putInt("sum_score", score);
		editor.commit();
	}

	/**
	 * 保存int值
	 *
	 */
	public void putIntPreference(String key, int value) {
		// Generic writers for any key, committed synchronously. Writing an int to a key that a
		// getter reads as a String, or the reverse, makes that getter throw ClassCastException.
		editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit(); // 同步提交到磁盘
	}

	public void putStringPreference(String key, String value) {
		editor = prefs.edit();
		editor.putString(key, value);
		editor.commit(); // 同步提交到磁盘
	}

	// balancepay 固定返回0
	public int getIntPreference(String key) {
		// The comparison ignores case, so "BALANCEPAY" also returns 0 without reading the file,
		// and a null key throws NullPointerException. Every other key is read as an int with
		// default 0.
		if (key.equalsIgnoreCase("balancepay")) {
			return 0;
		}
		return prefs.getInt(key, 0);
	}

	public void sortDistanceRanges(List<DistanceFee> distanceLists) {
		// Sorts the caller's list in place, so the list must be modifiable. Collections.sort is
		// stable, so entries equal in both distance and isMore keep their parsed order.
		Collections.sort(distanceLists, new DeliveryRangeComparator());

	}

	// 按距离升序，距离相同时按isMore升序
	public class DeliveryRangeComparator implements Comparator<DistanceFee> {
		@Override
		public int compare(DistanceFee lhs, DistanceFee rhs) {
			// Returns -1, 0 or 1. Example: (500, isMore 0) against (300, isMore 0) gives 1, and
			// (1000, isMore 0) against (1000, isMore 1) gives -1. This places the isMore 1 tier
			// last among the 1000 entries, where calculateDeliveryFee first checks index 3.
			int comparison = 0;
			int lhsValue = lhs.distance;
			int rhsValue = rhs.distance;

			if (lhsValue > rhsValue) {
				comparison = 1;
			} else if (lhsValue == rhsValue) {
				int isMoreLsh = lhs.isMore;
				int isMoreRsh = rhs.isMore;
				if (isMoreLsh > isMoreRsh) {
					comparison = 1;
				} else if (isMoreLsh < isMoreRsh) {
					comparison = -1;
				} else {
					comparison = 0;
				}
			} else if (lhsValue < rhsValue) {
				comparison = -1;
			}
			return comparison;
		}

	}

	/**
	 * 余额-线下充值权限
	 * @param enable
	 */
	public void setBalanceOfflineRecharge(boolean enable) {
		// isBalanceOfflineRecharge returns true until this writes false, since that getter
		// defaults to true.
		editor = prefs.edit();
		editor.putBoolean("Balance_offlineRecharge", enable);
		editor.commit();
	}

}
