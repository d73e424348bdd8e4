/*
 * Keeps per-shop settings and cached content in an Android SharedPreferences file named
 * "storeinfo" followed by the shop id, with a getter and setter per key. Callers store a Context
 * once through setContext and then use getInstance, which on later calls points the same object at
 * another shop's file and drops its in-memory caches. Most getters read straight from prefs and
 * fall back to a fixed default. Only the syt_data slots and syt_select_now are also held in
 * fields, so reads after the first skip prefs. Setters write through an Editor, some with commit
 * and some with apply, and many catch and print any exception instead of throwing it.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import app.util.FileLogger;
import app.util.StringUtils2;
import app.bean.Banner2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one SharedPreferences handle at a time and replaces it in place when getInstance gets
 * another shop id, so any caller still holding the object reads the new shop's values from then
 * on.
 */
public class StoreInfo {

    // 缓存的 syt_data_1 ~ syt_data_4
    private String sytData1, sytData2, sytData3, sytData4;

    /**
     * Cached copy of syt_select_now, where 0 means not yet read; a stored value of 0 therefore
     * cannot be cached and is read from prefs again on every getSytSelectNow call.
     */
    private int sytSelectCache;

    /**
     * The current shop's preference file; every getter and setter goes through it, and getInstance
     * may swap it for another shop's file.
     */
    private SharedPreferences prefs;
    /**
     * Shared object handed out by getInstance; it stays null until the first call and is then
     * reused for all later shop ids.
     */
    public static StoreInfo instance;
    /**
     * Set only by setContext; the constructor and getInstance both call getSharedPreferences on
     * it, so using either before setContext throws a NullPointerException.
     */
    private static Context appContext;

    /**
     * Must run before the first getInstance or constructor call; the Context is kept in a static
     * field and used for every later file lookup.
     */
    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * Binds the new object to file storeinfo plus shopId; for example shopId 12 opens storeinfo12.
     * Objects built here are separate from the shared one, and getInstance never resets their
     * caches.
     */
    public StoreInfo(String shopId) {
        prefs = appContext.getSharedPreferences("storeinfo" + shopId, Context.MODE_PRIVATE);
    }

    public static StoreInfo getInstance(String shopId) {
        // On the first call the given shop id picks the file. Every later call rebinds this same
        // object rather than building a new one, so one object serves each shop in turn.
        if (instance == null) {
            instance = new StoreInfo(shopId);
        } else {
            // prefs is replaced here, and sytData1 to sytData4 and sytSelectCache are cleared so
            // they reload from the new shop's file.
            instance.prefs = appContext.getSharedPreferences("storeinfo" + shopId, Context.MODE_PRIVATE);
            instance.sytData1 = instance.sytData2 = instance.sytData3 = instance.sytData4 = null;
            instance.sytSelectCache = 0;
        }
        return instance;
    }

    /**
     * Returns an empty string when the key has never been written to this shop's file.
     */
    public String getSpecialGoodsTitle() {
        // 特色商品
        return prefs.getString("special_goods_title", "");
    }

    public String getAgentNikeName() {
        // 代理商名称
        return prefs.getString("agent_nike_name", "");
    }

    /**
     * commit writes on the calling thread before returning; any exception from the editor is
     * printed and the caller is not told the value was not saved.
     */
    public void setSpecialGoodsTitle(String specialGoodsTitle) {
        try {
            Editor edit = prefs.edit();
            edit.putString("special_goods_title", specialGoodsTitle);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAgentNikeName(String agentNikeName) {
        try {
            Editor edit = prefs.edit();
            edit.putString("agent_nike_name", agentNikeName);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAgentMemberName() {
        // 会员名称
        return prefs.getString("agent_member_name", "");
    }

    public void setAgentMemberName(String agentMemberName) {
        try {
            Editor edit = prefs.edit();
            edit.putString("agent_member_name", agentMemberName);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAgentMemberUrl() {
        // 会员链接
        return prefs.getString("agent_member_url", "");
    }

    public void setAgentMemberUrl(String agentMemberUrl) {
        try {
            Editor edit = prefs.edit();
            edit.putString("agent_member_url", agentMemberUrl);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 1 when no value has been stored.
     */
    public int getShopOrderPrintNum() {
        // 订单打印数量
        return prefs.getInt("shop_order_print_num", 1);
    }

    /**
     * apply updates the in-memory values at once, so later reads see the new number, but the disk
     * write is queued and may not have finished when this returns.
     */
    public void setShopOrderPrintNum(int shopOrderPrintNum) {
        Editor edit = prefs.edit();
        edit.putInt("shop_order_print_num", shopOrderPrintNum);
        edit.apply();
    }

    /**
     * Returns 30 when no value has been stored.
     */
    public int getShopOrderSyncTime() {
        // 订单同步间隔 默认30
        return prefs.getInt("shop_order_sync_time", 30);
    }

    public void setShopOrderSyncTime(int shopOrderSyncTime) {
        Editor edit = prefs.edit();
        edit.putInt("shop_order_sync_time", shopOrderSyncTime);
        edit.apply();
    }

    /**
     * Uses one key per menu id; for example, menuId 7 reads SpecDataWithGid7, and an id that was
     * never saved gives an empty string.
     */
    public String getSpecialData(int menuId) {
        // 规格值缓存
        return prefs.getString("SpecDataWithGid" + menuId, "");
    }

    public void setSpecialData(int menuId, String specialData) {
        // 规格值缓存
        Editor edit = prefs.edit();
        // The key is built the same way as in getSpecialData, so both methods must use the same
        // prefix for a value to round-trip.
        edit.putString("SpecDataWithGid" + menuId, specialData);
        edit.apply();
    }

    public void setAgentOrderCtrl(String agentOrderCtrl) {
        try {
            Editor edit = prefs.edit();
            edit.putString("agent_order_ctrl", agentOrderCtrl);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAgentOrderCtrl() {
        // Unlike most string getters here, the default is the text "0" rather than an empty
        // string.
        return prefs.getString("agent_order_ctrl", "0");
    }

    /**
     * 语音播报
     */
    public String getSwitchVoiceBroadcast() {
        // Returns "1" when the key was never written; the voice switch is kept as a string, not a
        // boolean.
        return prefs.getString("switch_yu_yin_bo_bao", "1");

    }

    public void setSwitchVoiceBroadcast(String voiceBroadcast) {
        Editor edit = prefs.edit();
        edit.putString("switch_yu_yin_bo_bao", voiceBroadcast);
        edit.apply();
    }

    public String getSwitchSpOrQpMode() {
        // The mode switches below are stored as strings and default to "0" when unset.
        return prefs.getString("switch_sp_or_qp_mode", "0");
    }

    public void setSwitchSpOrQpMode(String spOrQpMode) {
        Editor edit = prefs.edit();
        edit.putString("switch_sp_or_qp_mode", spOrQpMode);
        edit.apply();
    }

    public String getSwitchOfflineMode() {
        // This string key is separate from the boolean is_offline_mode read by isOfflineMode;
        // writing one leaves the other unchanged.
        return prefs.getString("switch_li_xian_mo_shi", "0");
    }

    /**
     * 离线模式开关
     */
    public void setSwitchOfflineMode(String offlineMode) {
        Editor edit = prefs.edit();
        edit.putString("switch_li_xian_mo_shi", offlineMode);
        edit.apply();
    }

    public String getSwitchJgOrZkMode() {
        return prefs.getString("switch_jg_or_zk_mode", "0");
    }

    public void setSwitchJgOrZkMode(String isJgOrZkMode) {
        Editor edit = prefs.edit();
        edit.putString("switch_jg_or_zk_mode", isJgOrZkMode);
        edit.apply();
    }

    public String getScanRecord() {
        //扫描记录
        return prefs.getString("ScanRecord", "");
    }

    public void setScanRecord(String ScanRecord) {
        try {
            Editor edit = prefs.edit();
            edit.putString("ScanRecord", ScanRecord);
            // Uses apply, so the scan record is queued for disk rather than written before return.
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getMallStore() {
        // The display-name getters return a built-in label when the key is absent;
        // saveDisplayNames is the shown code that writes lookgoods and allgoods.
        return prefs.getString("mallstore", "商城店铺");
    }

    public String getHotGoods() {
        return prefs.getString("hotgoods", "热卖商品");
    }

    public String getLookGoods() {
        // Before saveDisplayNames has run this returns its own built-in default; after that it
        // returns whatever that method stored, including the fallback it writes for a missing
        // field.
        return prefs.getString("lookgoods", "查看商品");
    }

    public int getSytSelectNow() {
        // Lazy load: if syt_select_now holds 3, the first call reads 3 into the field and later
        // calls return it without touching prefs; if the key is absent, 1 is read and cached.
        if (sytSelectCache == 0) {
            sytSelectCache = prefs.getInt("syt_select_now", 1);
        }
        return sytSelectCache;
    }

    public void setSytSelectNow(int now) {
        // The field is set before the write so that a getSytSelectNow call right after returns the
        // new value even though apply may not have reached disk.
        sytSelectCache = now;
        try {
            Editor edit = prefs.edit();
            edit.putInt("syt_select_now", now);
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSytData(int pos, String data) {
        // Positions 1 to 4 also refresh their cached field. Any other pos is still written to
        // prefs, for example as syt_data_5, but getSytData never reads such a key.
        if (pos == 1) {
            sytData1 = data;
        } else if (pos == 2) {
            sytData2 = data;
        } else if (pos == 3) {
            sytData3 = data;
        } else if (pos == 4) {
            sytData4 = data;
        }
        // The prefs write runs for every pos, so the cache and the file match for positions 1 to
        // 4.
        try {
            Editor edit = prefs.edit();
            edit.putString("syt_data_" + pos, data);
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getSytData(int pos) {
        // Each of positions 1 to 4 reads its key once and then serves the field until getInstance
        // clears it or setSytData replaces it. An unset key caches an empty string, which is not
        // null and so is not read again.
        if (pos == 1) {
            if (sytData1 == null) {
                sytData1 = prefs.getString("syt_data_" + pos, "");
            }
            return sytData1;
        } else if (pos == 2) {
            if (sytData2 == null) {
                sytData2 = prefs.getString("syt_data_" + pos, "");
            }
            return sytData2;
        } else if (pos == 3) {
            if (sytData3 == null) {
                sytData3 = prefs.getString("syt_data_" + pos, "");
            }
            return sytData3;
        } else if (pos == 4) {
            if (sytData4 == null) {
                sytData4 = prefs.getString("syt_data_" + pos, "");
            }
            return sytData4;
        } else {
            // Positions outside 1 to 4 return an empty string without reading prefs.
            return "";
        }
    }

    public boolean isFirstInstall() {
        // Returns true until false has been stored for this shop's file, so each new shop id
        // starts out as a first install.
        return prefs.getBoolean("is_first_install", true);
    }

    public void setFirstInstall(boolean first) {
        try {
            Editor edit = prefs.edit();
            edit.putBoolean("is_first_install", first);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUserCenter() {
        return prefs.getString("user_center", "");
    }

    public void setUserCenter(String userCenter) {
        try {
            Editor edit = prefs.edit();
            edit.putString("user_center", userCenter);
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getFindInfo() {
        return prefs.getString("find_info", "");
    }

    public void setFindInfo(String findInfo) {
        try {
            Editor edit = prefs.edit();
            edit.putString("find_info", findInfo);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getTakeOrder() {
        // Defaults to the text [] so that a caller parsing it as a JSON array gets an empty array
        // rather than a parse failure.
        return prefs.getString("take_order", "[]");
    }

    public void setTakeOrder(String tag) {
        try {
            Editor edit = prefs.edit();
            edit.putString("take_order", tag);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes take_order2, a separate key from the one setTakeOrder and getTakeOrder use.
     */
    public void setTakeOrder2(String tag) {
        try {
            Editor edit = prefs.edit();
            edit.putString("take_order2", tag);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getFaceParams() {
        return prefs.getString("face_params", "");
    }

    public void setFaceParams(String faceParams) {
        try {
            Editor edit = prefs.edit();
            edit.putString("face_params", faceParams);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getTakeOrderTags() {
        // Defaults to the text [] in the same way as getTakeOrder.
        return prefs.getString("take_order_tags", "[]");
    }

    public void setTakeOrderTags(String tag) {
        try {
            Editor edit = prefs.edit();
            edit.putString("take_order_tags", tag);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDollar() {
        // Returns the yen sign when saveDisplayNames has not stored a dollar value.
        return prefs.getString("dollar", "¥");
    }

    public void saveDisplayNames(JSONObject dis) {
        // All three keys go into one Editor and are saved by one commit. If getString throws
        // partway through, commit is never reached and none of the three values is saved.
        try {
            Editor edit = prefs.edit();
            // isNull is true both for a missing key and for a JSON null, so either case writes the
            // fallback instead of keeping the old value; for example, {"dollar":"$"} stores $ and
            // resets lookgoods and allgoods to their fallbacks.
            if (!dis.isNull("dollar")) {
                edit.putString("dollar", dis.getString("dollar"));
            } else {
                edit.putString("dollar", "¥");
            }
            if (!dis.isNull("lookgoods")) {
                edit.putString("lookgoods", dis.getString("lookgoods"));
            } else {
                edit.putString("lookgoods", "商品详情");
            }
            if (!dis.isNull("allgoods")) {
                edit.putString("allgoods", dis.getString("allgoods"));
            } else {
                edit.putString("allgoods", "全部商品");
            }
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAllGoods() {
        return prefs.getString("allgoods", "全部商品");
    }

    public String getLedSerialName() {
        // A stored empty string also falls back to /dev/ttyS9, so saving "" brings back the
        // default port name.
        String string = prefs.getString("led_serial_name", "/dev/ttyS9");
        if (TextUtils.isEmpty(string)) {
            return "/dev/ttyS9";
        } else {
            return string;
        }
    }

    public void setLedSerialName(String led_serial_name) {
        Editor edit = prefs.edit();
        // Logs the new name at level 3 through FileLogger before the write is queued; a null name
        // is logged and then saved.
        FileLogger.logWithLevel("getLEDSerialName setLEDSerialName" + led_serial_name, 3);

        edit.putString("led_serial_name", led_serial_name);
        edit.apply();
    }

    public String getUpdateApkName() {
        // 更新安装包名
        return prefs.getString("update_apk_name", "");
    }

    public void setUpdateApkName(String updateApkName) {
        try {
            Editor edit = prefs.edit();
            edit.putString("update_apk_name", updateApkName);
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getLabelDensity() {
        // Returns 9 when no label density has been stored.
        return prefs.getInt("label_density", 9);
    }

    public void setLabelDensity(int density) {
        Editor edit = prefs.edit();
        edit.putInt("label_density", density);
        edit.apply();
    }

    public int getLabelSizeHeight() {
        // Label sizes default to a height of 38, a width of 70 and a gap of 3, while the two
        // reference values default to 0.
        return prefs.getInt("label_size_height", 38);
    }

    public void setLabelSizeHeight(int height) {
        Editor edit = prefs.edit();
        edit.putInt("label_size_height", height);
        edit.apply();
    }

    public int getLabelReferenceHeight() {
        return prefs.getInt("label_reference_height", 0);
    }

    public void setLabelReferenceHeight(int height) {
        Editor edit = prefs.edit();
        edit.putInt("label_reference_height", height);
        edit.apply();
    }

    public int getLabelSizeWidth() {
        return prefs.getInt("label_size_width", 70);
    }

    public void setLabelSizeWidth(int width) {
        Editor edit = prefs.edit();
        edit.putInt("label_size_width", width);
        edit.apply();
    }

    public int getLabelReferenceWidth() {
        return prefs.getInt("label_reference_width", 0);
    }

    public void setLabelReferenceWidth(int width) {
        Editor edit = prefs.edit();
        edit.putInt("label_reference_width", width);
        edit.apply();
    }

    public int getLabelSizeGap() {
        return prefs.getInt("label_size_gap", 3);
    }

    public void setLabelSizeGap(int gap) {
        Editor edit = prefs.edit();
        edit.putInt("label_size_gap", gap);
        edit.apply();
    }

    public int getLabelSoundOpen() {
        // The sound and tear flags are ints that default to 1 when unset.
        return prefs.getInt("label_sound_open", 1);
    }

    public void setLabelSoundOpen(int soundOpen) {
        Editor edit = prefs.edit();
        edit.putInt("label_sound_open", soundOpen);
        edit.apply();
    }

    public int getLabelTearOpen() {
        return prefs.getInt("label_tear_open", 1);
    }

    public void setLabelTearOpen(int tearOpen) {
        Editor edit = prefs.edit();
        edit.putInt("label_tear_open", tearOpen);
        edit.apply();
    }

    public boolean isOfflineMode() {
        // Defaults to false and uses its own boolean key, separate from the string
        // getSwitchOfflineMode reads.
        return prefs.getBoolean("is_offline_mode", false);
    }

    public void setOfflineMode(boolean isOfflineMode) {
        Editor edit = prefs.edit();
        edit.putBoolean("is_offline_mode", isOfflineMode);
        edit.apply();
    }

    public boolean isSingleScreen() {
        // 是否为单屏
        return prefs.getBoolean("is_single_screen", true);
    }

    public void setSingleScreen(boolean isSingleScreen) {
        Editor edit = prefs.edit();
        edit.putBoolean("is_single_screen", isSingleScreen);
        edit.apply();
    }

    public String getThemeInfo() {
        return prefs.getString("theme_info", "");
    }

    public void setThemeInfo(String themeInfo) {
        try {
            Editor edit = prefs.edit();
            edit.putString("theme_info", themeInfo);
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDiyInfo() {
        return prefs.getString("diy_info", "");
    }

    public void setDiyInfo(String diyInfo) {
        try {
            Editor edit = prefs.edit();
            edit.putString("diy_info", diyInfo);
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveItemList(JSONArray items) {
        // Keys are 1-based: a three-element array writes item1, item2 and item3. A shorter array
        // saved later leaves higher keys such as item4 with their earlier values.
        try {
            Editor edit = prefs.edit();
            for (int i = 0; i < items.length(); i++) {
                // If an element cannot be read as a string, the exception skips commit, so none of
                // the items from this call is saved.
                edit.putString("item" + (i + 1), items.getString(i));
            }
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Banner2 getItemConfig(int id) {
        // Starts from the no-argument Banner2, so a missing key, an empty value or JSON that fails
        // to parse still returns a non-null object.
        Banner2 banner = new Banner2();
        try {
            // id is matched 1-based against the keys saveItemList writes, so id 1 reads the
            // array's first element.
            String itemId = "item" + id;
            String stringExtra = prefs.getString(itemId, "");
            if (!StringUtils2.isEmptyOrNull(stringExtra)) {
                JSONObject json = new JSONObject(stringExtra);
                banner = new Banner2(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return banner;
    }

    public void saveNavData(JSONArray navs) {
        // Uses the same 1-based scheme as saveItemList, with nav1 for the first element; keys past
        // a shorter new array keep their old values.
        try {
            Editor edit = prefs.edit();
            for (int i = 0; i < navs.length(); i++) {
                edit.putString("nav" + (i + 1), navs.getString(i));
            }
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Banner2 getNavItem(int id) {
        // As in getItemConfig, any read or parse failure returns the default Banner2 rather than
        // null.
        Banner2 banner = new Banner2();
        try {
            String stringExtra = prefs.getString("nav" + id, "");
            if (!StringUtils2.isEmptyOrNull(stringExtra)) {
                banner = new Banner2(new JSONObject(stringExtra));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return banner;
    }

    public void saveItemData(JSONObject itemData) {
        // Stores the whole object as a single JSON string under store_item_data and commits it
        // before returning.
        try {
            Editor edit = prefs.edit();
            edit.putString("store_item_data", itemData.toString());
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getThemeGrid() {
        // The getter and setter both use the key text theme_gird, and they must keep using the
        // same text for stored data to be found.
        return prefs.getString("theme_gird", "");
    }

    public void setThemeGrid(String themeGrid) {
        try {
            Editor edit = prefs.edit();
            edit.putString("theme_gird", themeGrid);
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getSpecialGoodsConfig() {
        return prefs.getString("special_goods_config", "");
    }

    public void setSpecialGoodsConfig(String specialGoodsConfig) {
        try {
            Editor edit = prefs.edit();
            edit.putString("special_goods_config", specialGoodsConfig);
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getCashierList() {
        return prefs.getString("cashier_list", "");
    }

    public void setCashierList(String cashierList) {
        try {
            Editor edit = prefs.edit();
            edit.putString("cashier_list", cashierList);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getCntGoodsTagCtrl() {
        return prefs.getString("cnt_goods_tag_ctrl", "1");
    }

    public void setCntGoodsTagCtrl(String cntGoodsTagCtrl) {
        try {
            Editor edit = prefs.edit();
            edit.putString("cnt_goods_tag_ctrl", cntGoodsTagCtrl);
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getBottomTitle1() {
        // The bottom titles return their built-in labels when the keys are absent from this shop's
        // file.
        return prefs.getString("bottom_title1", "首页");
    }

    public String getBottomTitle2() {
        return prefs.getString("bottom_title2", "商城店铺");
    }

    public String getBottomTitle3() {
        return prefs.getString("bottom_title3", "迅信");
    }

    public String getClassGoodsSwitchMode() {
        // 分类商品切换模式
        return prefs.getString("class_goods_switch_mode", "0");
    }

    public void setClassGoodsSwitchMode(String classGoodsSwitchMode) {
        Editor edit = prefs.edit();
        edit.putString("class_goods_switch_mode", classGoodsSwitchMode);
        edit.apply();
    }

    public String getDefaultWeighGoodsName() {
        // 默认称重商品名称
        return prefs.getString("default_weigh_goods_name", "");
    }

    public void setDefaultWeighGoodsName(String defaultWeighGoodsName) {
        try {
            Editor edit = prefs.edit();
            edit.putString("default_weigh_goods_name", defaultWeighGoodsName);
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getDefaultWeighGoodsId() {
        // 默认称重商品ID
        return prefs.getInt("default_weigh_goods_id", -1);
    }

    public void setDefaultWeighGoodsId(int defaultWeighGoodsId) {
        try {
            Editor edit = prefs.edit();
            edit.putInt("default_weigh_goods_id", defaultWeighGoodsId);
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getSyjbjPos() {
        // Uses commit when saving; the getter returns 0 when no value is stored.
        return prefs.getInt("syjbj_pos", 0);
    }

    public void setSyjbjPos(int syjbjPos) {
        try {
            Editor edit = prefs.edit();
            edit.putInt("syjbj_pos", syjbjPos);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getCashAdContent() {
        // 广告内容
        return prefs.getString("cash_ad_content", "[]");
    }

    public void setCashAdContent(String cashAdContent) {
        try {
            Editor edit = prefs.edit();
            edit.putString("cash_ad_content", cashAdContent);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getCntappRecommendShowCtrl() {
        // 推荐内容开关
        return prefs.getString("cntapp_recommend_show_ctrl", "");
    }

    public void setCntappRecommendShowCtrl(String cntappRecommendShowCtrl) {
        Editor edit = prefs.edit();
        edit.putString("cntapp_recommend_show_ctrl", cntappRecommendShowCtrl);
        edit.apply();
    }

    public int getBarcodeScaleWeighingMode() {
        // 条码秤称重模式 默认为0
        return prefs.getInt("barcode_scale_weighing_mode", 0);
    }

    public void setBarcodeScaleWeighingMode(int barcodeScaleWeighingMode) {
        try {
            Editor edit = prefs.edit();
            edit.putInt("barcode_scale_weighing_mode", barcodeScaleWeighingMode);
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getBarcodeScaleWeighingMode2() {
        // 未设置(-1)时沿用 barcode_scale_weighing_mode 的值并保存
        int i = prefs.getInt("barcode_scale_weighing_mode2", -1);
        if (i == -1) {
            setBarcodeScaleWeighingMode2(getBarcodeScaleWeighingMode());
            i = getBarcodeScaleWeighingMode();
        }
        return i;
    }

    public void setBarcodeScaleWeighingMode2(int barcodeScaleWeighingMode2) {
        try {
            Editor edit = prefs.edit();
            edit.putInt("barcode_scale_weighing_mode2", barcodeScaleWeighingMode2);
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getPickupId() {
        // 自提点ID
        return prefs.getString("pickup_id", "");
    }

    public void setPickupId(String pickupId) {
        Editor edit = prefs.edit();
        edit.putString("pickup_id", pickupId);
        edit.apply();

    }

    public String getPickupName() {
        // 自提点名称
        return prefs.getString("pickup_name", "");
    }

    public void setPickupName(String pickupName) {
        try {
            Editor edit = prefs.edit();
            edit.putString("pickup_name", pickupName);
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getSwitchPinyinOrHanziMode() {
        // 商品页面拼音或者汉字切换
        return prefs.getInt("switch_pinyin_or_hanzi_mode", 1);
    }

    public void setSwitchPinyinOrHanziMode(int switchPinyinOrHanziMode) {
        Editor edit = prefs.edit();
        edit.putInt("switch_pinyin_or_hanzi_mode", switchPinyinOrHanziMode);
        edit.apply();

    }

    public int getSwitchNumOrPricePh() {
        // 是数量开单还是金额开单
        return prefs.getInt("switch_num_or_price_ph", 1);
    }

    public void setSwitchNumOrPricePh(int switchNumOrPricePh) {
        Editor edit = prefs.edit();
        edit.putInt("switch_num_or_price_ph", switchNumOrPricePh);
        edit.apply();
    }

    public String getAutoSyncSteelyard() {
        // 自动同步称端
        String string = prefs.getString("auto_sync_steelyard", "1");
        if (TextUtils.isEmpty(string)) {
            return "1";
        }
        return string;
    }

    public void setAutoSyncSteelyard(String autoSyncSteelyard) {
        try {
            Editor edit = prefs.edit();
            edit.putString("auto_sync_steelyard", autoSyncSteelyard);
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getScanPayTypeAuto() {
        // Returns "0" when the automatic pay-type setting has never been saved.
        return prefs.getString("scan_pay_type_auto", "0");
    }

    public void setScanPayTypeAuto(String scanPayTypeAuto) {
        Editor edit = prefs.edit();
        edit.putString("scan_pay_type_auto", scanPayTypeAuto);
        edit.apply();

    }

    public String getNeedSyncSteelyard() {
        // Both steelyard sync flags return an empty string when unset; there is no non-empty
        // default.
        return prefs.getString("need_sync_steelyard", "");
    }

    public void setNeedSyncSteelyard(String needSyncSteelyard) {
        try {
            Editor edit = prefs.edit();
            edit.putString("need_sync_steelyard", needSyncSteelyard);
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getCanSyncSteelyard() {
        return prefs.getString("can_sync_steelyard", "");
    }

    public void setCanSyncSteelyard(String canSyncSteelyard) {
        try {
            Editor edit = prefs.edit();
            edit.putString("can_sync_steelyard", canSyncSteelyard);
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setPriceHideLinkCtrl(String priceHideLinkCtrl) {
        // 是否显示隐藏链接
        try {
            Editor edit = prefs.edit();
            edit.putString("price_hide_link_ctrl", priceHideLinkCtrl);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getPriceHideLinkCtrl() {
        // 是否显示隐藏链接
        return prefs.getString("price_hide_link_ctrl", "");
    }

    public void setPriceHideLinkString(String priceHideLinkString) {
        // 隐藏链接的文本
        try {
            Editor edit = prefs.edit();
            edit.putString("price_hide_link_string", priceHideLinkString);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getPriceHideLinkString() {
        // 隐藏链接的文本
        return prefs.getString("price_hide_link_string", "");
    }

    public String getLsStoreInfo() {
        // Returns an empty string when no store info has been cached for this shop.
        return prefs.getString("ls_store_info", "");
    }

    public void setLsStoreInfo(String lsStoreInfo) {
        try {
            Editor edit = prefs.edit();
            edit.putString("ls_store_info", lsStoreInfo);
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLoginLastTime(long loginLastTime) {
        try {
            Editor edit = prefs.edit();
            // Timestamps are stored as long values and read back with a default of 0 when never
            // saved.
            edit.putLong("login_last_time", loginLastTime);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getLoginLastTime() {
        return prefs.getLong("login_last_time", 0);
    }

    public void setHandOverLastTime(long handOverLastTime) {
        try {
            Editor edit = prefs.edit();
            edit.putLong("hand_over_last_time", handOverLastTime);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getHandOverLastTime() {
        // Returns 0 when no handover time has been recorded.
        return prefs.getLong("hand_over_last_time", 0);
    }

    public String getAiUseCtrl() {
        // Returns "1" when the AI control has never been set.
        return prefs.getString("ai_use_ctrl", "1");
    }

    public void setAiUseCtrl(String aiUseCtrl) {
        try {
            Editor edit = prefs.edit();
            edit.putString("ai_use_ctrl", aiUseCtrl);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAiHistoryLogList() {
        return prefs.getString("ai_history_log_list", "");
    }

    public void setAiHistoryLogList(String aiHistoryLogList) {
        try {
            Editor edit = prefs.edit();
            // The whole history is saved as one string under a single key, replacing the previous
            // value.
            edit.putString("ai_history_log_list", aiHistoryLogList);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getGoodsShelfLifeCtrl() {
        return prefs.getString("goods_shelf_life_ctrl", "");
    }

    public void setGoodsShelfLifeCtrl(String goodsShelfLifeCtrl) {
        try {
            Editor edit = prefs.edit();
            edit.putString("goods_shelf_life_ctrl", goodsShelfLifeCtrl);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 商品是否以列表方式显示
    public boolean isGoodsListShown() {
        // Returns false when the list or grid choice has never been saved.
        return prefs.getBoolean("goods_show_is_list", false);
    }

    public void setGoodsShowIsList(boolean isGoodsShowIsList) {
        try {
            Editor edit = prefs.edit();
            edit.putBoolean("goods_show_is_list", isGoodsShowIsList);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getLatitudeForPay() {
        // Latitude and longitude are kept as strings and default to the text "0".
        return prefs.getString("latitude_for_pay", "0");
    }

    public void setLatitudeForPay(String latitude) {
        // These two setters have no try block, so any exception from the editor reaches the
        // caller.
        Editor edit = prefs.edit();
        edit.putString("latitude_for_pay", latitude);
        edit.commit();
    }

    public String getLongitudeForPay() {
        return prefs.getString("longitude_for_pay", "0");
    }

    public void setLongitudeForPay(String longitude) {
        Editor edit = prefs.edit();
        edit.putString("longitude_for_pay", longitude);
        edit.commit();
    }

    // 称端链表
    public String getSteelyardList() {
        return prefs.getString("steelyard_list", "");
    }

    public void setSteelyardList(String steelyardList) {
        // Ignores a null string, an empty string or the text [], so the stored list cannot be
        // cleared through this method; the earlier value stays.
        if (!TextUtils.isEmpty(steelyardList)) {
            if (!"[]".equalsIgnoreCase(steelyardList)) {
                try {
                    Editor edit = prefs.edit();
                    edit.putString("steelyard_list", steelyardList);
                    edit.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean saveSteelyardList(String steelyardList) {
        // Writes unconditionally, including empty or [] values, and returns commit's result so the
        // caller learns whether the save succeeded; an exception returns false.
        try {
            Editor edit = prefs.edit();
            edit.putString("steelyard_list", steelyardList);
            return edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public int getSteelyardAllCount() {
        // 称端总数
        return prefs.getInt("steelyard_all_count", 0);
    }

    public void setSteelyardAllCount(int steelyardAllCount) {
        try {
            Editor edit = prefs.edit();
            edit.putInt("steelyard_all_count", steelyardAllCount);
            // Uses apply, so the new total is readable at once but is written to disk later.
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
