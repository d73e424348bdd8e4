/*
 * Caches account, session, store and notification settings from the multi-process preference file
 * "xx_cnt_settings" in the fields of one lazily created instance. setContext must run before
 * getInstance: the constructor then stamps a notify time, resets both first-notify flags,
 * registers the instance as a change listener and loads the cached fields. From then on, any
 * commit to the file, including the ones this class makes, reloads the fields through
 * onSharedPreferenceChanged. Setters change memory only until savePreferences writes them back in
 * one commit. Several getters reopen the file or reload before reading, and the two language
 * helpers read a separate "language" file.
 */
package com.obnovia.srv.cntim.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.util.StringUtils2;

import java.util.Locale;

/**
 * Holds one copy of stored account and settings values and keeps it in step with the preference
 * file by listening to its own and other writers' commits.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Broadcaster implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Tag used only by the log line in onSharedPreferenceChanged.
     */
    private final static String  TAG                     = "WIMPreference";
    /**
     * The string values are the key names on disk, so renaming one makes loadPreferences fall back
     * to its default for data saved under the old name.
     */
    public final static String USERNAME_KEY = "ACCOUNT_USERNAME";
    public final static String PWD_KEY = "ACCOUNT_PWD";
    public final static String AUTO_KEY = "ACCOUNT_AUTO";
    public final static String ADDRESS_KEY = "ACCOUNT_ADDRESS";
    public final static String LATITUDE_KEY = "ACCOUNT_LATITUDEF";
    public final static String LONGITUDE_KEY = "ACCOUNT_LONGITUDEF";
    public final static String TOKEN_KEY = "ACCOUNT_TOKEN";
    public final static String DOWNLOAD_METHODS_KEY = "DOWNLOAD_METHEDS"; // 下载方式设置
    public final static String FIRST_START_KEY = "ISFIRSTSTART";
    public final static String NICKNAME_KEY = "ACCOUNT_NICKNAME";
    public final static String LAST_STORE_ID_KEY = "ACCOUNT_LASTSTOREID";
    public final static String HAND_ICON_KEY = "ACCOUNT_HANDICON";
    public final static String MEMBER_TEL_KEY = "ACCOUNT_MEMBERTEL";
    public final static String GD_TEL_KEY = "ACCOUNT_GDTEL";
    public final static String SEX_KEY = "ACCOUNT_SEX";
    public final static String BIRTHDAY_KEY = "ACCOUNT_BIRTHDAY";
    public final static String TRUE_NAME_KEY = "ACCOUNT_TRUENAME";
    public final static String STORE_INFO_KEY = "STORE_INFO";
    public final static String ASTORE_INFO_KEY = "ASTORE_iNFO";
    public final static String CHANNEL_ID_KEY = "CHANEL_ID";
    public final static String LOGIN_TYPE_KEY = "LOGINTYPE";
    public final static String SIG_KEY = "sig";

    /**
     * Static and shared by every instance; while it is null the constructor leaves prefs unset,
     * and the methods that use prefs without reopening it need a prefs that was set earlier.
     */
    protected static Context   appContext;

    public static void setContext(Context content) {
        appContext = content;
    }

    static Broadcaster instance;

    /**
     * Creates the instance on the first call and returns that same one afterwards. If the first
     * call comes before setContext, the cached instance never registers as a listener, because
     * registration happens only in the constructor.
     */
    public static Broadcaster getInstance() {
        if (instance == null) {
            instance = new Broadcaster();
        }
        return instance;
    }

    /**
     * Reassigned by many getters from appContext before each read, so it follows whatever
     * getSharedPreferences returns for the file name.
     */
    private SharedPreferences prefs;
    private String            username, password;
    public String actualPassword;
    /**
     * These starting values match the defaults loadPreferences uses for "print_switch" and
     * "remember_psw".
     */
    public String printSwitch = "1";
    public String rememberPsw = "0";
    public String sig;
    private String            storeInfo;
    private String astoreInfo;
    public String token;
    public String wxOpenId;
    private String lastStoreId;
    private String            handIcon, gdTel, memberTel;
    private String            trueName;
    public String merchantId = "";
    public String posId = "";
    public String branchId = "";
    public String bindTel;
    public String pubKey = "";
    private int accountId;
    private int sex;
    public int flagStoreId;
    private int storeId;
    private String nickname;
    private String birthday;
    public double latitude;
    public double longitude;
    public String address;
    /**
     * Set only through setReady; it is neither saved nor loaded.
     */
    public boolean            ready;
    public int unusedY;
    public int unusedZ;
    public int channelId;
    public int loginType;
    private int recommendId;
    private boolean firstStart;
    private String tempValue;
    public int testFlag;
    public String qqOpenId;
    public int platform;
    private String recommendName;
    private String sellerRole;
    /**
     * Like the three fields below, this is loaded from disk but written only by setPermissions,
     * not by savePreferences.
     */
    private String cashierDiscountPermiss = ""; //收银员操作打折回本权限
    private String cashierReducePermiss = "";
    private String tradePassword = "";
    private String refundPassword = "";

    /**
     * Each put is committed on its own, and all of them run before the listener is registered, so
     * they do not trigger a reload through this instance.
     */
    public Broadcaster() {
        if (appContext != null) {
            prefs = appContext.getSharedPreferences("xx_cnt_settings",
                                                    Context.MODE_MULTI_PROCESS);
            // Seconds since the epoch. shouldNotifySound and shouldVibrate compare against this
            // stamp, and in the shown code it is written only here.
            long timeNow = System.currentTimeMillis() / 1000;
            prefs.edit().putLong("notifytime", timeNow).commit();
            // Resetting both flags to true lets the first sound check and the first vibrate check
            // after creation pass the 5-second gate.
            prefs.edit().putBoolean("fisrtVibraNotify", true).commit();
            prefs.edit().putBoolean("fisrtSoundNotify", true).commit();
            prefs.registerOnSharedPreferenceChangeListener(this);
            loadPreferences(prefs);
        }
    }

    public String getPosId() {
        return posId;
    }

    public SharedPreferences getPreferences() {
        if (appContext != null) {
            prefs = appContext.getSharedPreferences("xx_cnt_settings", Context.MODE_MULTI_PROCESS);
        }
        return prefs;
    }

    /**
     * Example: notifytime is stamped at t=100. A call at 102 sees the flag still true, so it
     * clears the flag and returns notifySound. A call at 103 sees the flag false and 103−100=3<5,
     * so it returns false. A call at 106 gives 6≥5 and returns notifySound again. Because the
     * stamp is not renewed, the gate stays open for good once 5 seconds have passed.
     */
    public boolean shouldNotifySound(){
        if(appContext!= null){
            prefs = appContext.getSharedPreferences("xx_cnt_settings", Context.MODE_MULTI_PROCESS);
        }
        boolean fisrtNotify = prefs.getBoolean("fisrtSoundNotify" ,true);
        long timeNow = System.currentTimeMillis() / 1000;
        long lastVibraTime = prefs.getLong("notifytime" ,0);
        if(!fisrtNotify && timeNow - lastVibraTime < 5){
            return false;
        }
        // This commit also fires onSharedPreferenceChanged, which reloads every cached field from
        // disk.
        prefs.edit().putBoolean("fisrtSoundNotify" ,false).commit();
        return prefs.getBoolean("notifySound", true);//默认true;

    }

    /**
     * Works like shouldNotifySound, with its own flag, so sound and vibrate each get one free
     * first pass; the stored setting returned here is "vibraNotify".
     */
    public boolean shouldVibrate(){
        if(appContext!= null){
            prefs = appContext.getSharedPreferences("xx_cnt_settings", Context.MODE_MULTI_PROCESS);
        }
        boolean fisrtNotify = prefs.getBoolean("fisrtVibraNotify" ,true);
        long timeNow = System.currentTimeMillis() / 1000;
        long lastVibraTime = prefs.getLong("notifytime" ,0);
        if(!fisrtNotify && timeNow - lastVibraTime < 5){
            return false;
        }
        prefs.edit().putBoolean("fisrtVibraNotify" ,false).commit();
        return prefs.getBoolean("vibraNotify", false);//默认false;
    }

    public boolean isVibraNotify(){
        if(appContext!= null){
            prefs = appContext.getSharedPreferences("xx_cnt_settings", Context.MODE_MULTI_PROCESS);
        }
        return prefs.getBoolean("vibraNotify", true);//默认true;
    }

    public boolean isSoundNotify(){
        if(appContext!= null){
            prefs = appContext.getSharedPreferences("xx_cnt_settings", Context.MODE_MULTI_PROCESS);
        }
        return prefs.getBoolean("notifySound", true);//默认true;
    }

    public boolean isLedNotify(){
        if(appContext!= null){
            prefs = appContext.getSharedPreferences("xx_cnt_settings", Context.MODE_MULTI_PROCESS);
        }
        return prefs.getBoolean("isLEDNotify", false);//默认false;
    }

    /**
     * Writes straight to disk with no reopen, so prefs must already be set; the commit's listener
     * callback then reloads the cached fields.
     */
    public void setSoundNotify(boolean paramBoolean){
        prefs.edit().putBoolean("notifySound", paramBoolean).commit();
    }

    public void setVibraNotify(boolean paramBoolean){
        prefs.edit().putBoolean("vibraNotify", paramBoolean).commit();
    }

    public void setLedNotify(boolean paramBoolean){
        prefs.edit().putBoolean("isLEDNotify", paramBoolean).commit();
    }

    public boolean isDefaultNotify(){
        if(appContext!= null){
            prefs = appContext.getSharedPreferences("xx_cnt_settings", Context.MODE_MULTI_PROCESS);
        }
        return prefs.getBoolean("DefaultNotify", true);//默认true;
    }

    public void setDefaultNotify(boolean paramBoolean){
        prefs.edit().putBoolean("DefaultNotify", paramBoolean).commit();
    }

    /**
     * Overwrites every cached field with its stored value, so any setter change not yet saved with
     * savePreferences is lost.
     */
    public void refreshPreferences() {
        if (appContext != null) {
            prefs = appContext.getSharedPreferences("xx_cnt_settings", Context.MODE_MULTI_PROCESS);
            loadPreferences(prefs);
        }
    }

    /**
     * Writes the in-memory values in one commit. Under SharedPreferences, a null string is the
     * same as removing the key, so after a reload that field reads back as "". The cashier
     * permission and password fields, tempValue and ready are not written here.
     */
    public void savePreferences() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("id", accountId);
        editor.putString(LAST_STORE_ID_KEY ,lastStoreId);
        editor.putString(NICKNAME_KEY,nickname);
        editor.putString(USERNAME_KEY, username);
        editor.putString(PWD_KEY, password);
        editor.putString(HAND_ICON_KEY,handIcon);
        editor.putString(MEMBER_TEL_KEY,memberTel);
        // Doubles are stored as their raw bit pattern through putDouble because SharedPreferences
        // has no double type.
        putDouble(editor, LATITUDE_KEY, latitude);
        putDouble(editor, LONGITUDE_KEY, longitude);
        editor.putString(ADDRESS_KEY, address);
        editor.putString(TOKEN_KEY, token);
        editor.putBoolean(FIRST_START_KEY, firstStart);
        editor.putInt(SEX_KEY, sex);
        editor.putString(BIRTHDAY_KEY, birthday);
        editor.putString(GD_TEL_KEY, gdTel);
        editor.putString(TRUE_NAME_KEY, trueName);
        editor.putString(STORE_INFO_KEY, storeInfo);
        editor.putString(ASTORE_INFO_KEY, astoreInfo);
        editor.putInt(CHANNEL_ID_KEY, channelId);
        editor.putInt(LOGIN_TYPE_KEY, loginType);
        editor.putInt("istest", testFlag);
        editor.putString("wx_openid", wxOpenId);
        editor.putString("qq_openid", qqOpenId);
        editor.putString("bindtel", bindTel);
        editor.putInt("platform", platform);
        editor.putInt("flagstore_id", flagStoreId);
        editor.putString("recommend_name", recommendName);
        editor.putInt("recommend_id", recommendId);
        editor.putString("print_switch",printSwitch);
        editor.putString("password_actual",actualPassword);
        editor.putString("remember_psw",rememberPsw);
        editor.putInt("storeid" ,storeId);
        editor.putString("seller_role" ,sellerRole);
        editor.putString(SIG_KEY,sig);
        editor.putString("merchantid", merchantId);
        editor.putString("posid", posId);
        editor.putString("branchid", branchId);
        editor.putString("pub32tr2", pubKey);
        editor.commit();
    }

    /**
     * The reload comes first, so unsaved setter changes are dropped before the two session values
     * are blanked. Afterwards isAccountComplete returns false because the token is empty.
     */
    public void clearSession(){
        refreshPreferences();
        sig = "";
        token = "";
        // Each commit is separate and triggers a reload, which reads back the blank value just
        // written.
        prefs.edit().putString(SIG_KEY ,"").commit();
        prefs.edit().putString(TOKEN_KEY ,"").commit();
    }

    /**
     * Removes the listener registration when this object is finalized, provided prefs was ever
     * set.
     */
    @Override
    protected void finalize() {
        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    public void setAccountId(int accountId) { this.accountId = accountId; }

    public int getAccountId() { return accountId; }

    public void setLastStoreId(String paramString) { this.lastStoreId = paramString; }

    public String getLastStoreId() { return lastStoreId; }

    public void setNickname(String pNikeName) { this.nickname = pNikeName; }

    public String getNickname() { return nickname; }

    public void setUsername(String paramString) { this.username = paramString; }

    public String getUsername() { return username; }

    public void setPassword(String paramString) { this.password = paramString; }

    public String getPassword(){ return password; }

    public void setActualPassword(String acPass) { this.actualPassword = acPass; }

    public String getActualPassword(){ return actualPassword; }

    public void setPrintSwitch(String paPS) { this.printSwitch = paPS; }

    public String getPrintSwitch(){ return printSwitch; }

    public void setRememberPsw(String remPsw) { this.rememberPsw = remPsw; }

    public String getRememberPsw(){ return rememberPsw; }

    public void setHandIcon(String paramString){ this.handIcon = paramString; }

    public String getHandIcon(){ return handIcon; }

    public void setGdTel(String paramString) { this.gdTel = paramString; }

    public String getGdTel() { return gdTel; }

    public void setMemberTel(String paramString) { this.memberTel = paramString; }

    public String getMemberTel() { return memberTel; }

    public void setSig(String paSig) { this.sig = paSig; }

    public String getSig() { return sig; }

    public void setTrueName(String paramString){ this.trueName = paramString; }

    public String getTrueName(){ return trueName; }

    public void setToken(String paramString) { this.token = paramString; }

    public String getToken() { return token; }

    public void setWxOpenId(String wopenId){ this.wxOpenId = wopenId; }

    public String getWxOpenId(){ return wxOpenId; }

    public void setBirthday(String paramString) { this.birthday = paramString; }

    public String getBirthday() { return birthday; }

    public void setSex(int paramInt) { this.sex = paramInt; }

    public int getSex(){ return sex; }

    public void setPlatform(int paramInt) { this.platform = paramInt; }

    public int getPlatform(){ return platform; }

    public void setStoreInfo(String paramString) { this.storeInfo = paramString; }

    public String getStoreInfo(){ return storeInfo; }

    public String getBindTel(){ return bindTel; }

    public void setAstoreInfo(String paramString){ this.astoreInfo = paramString; }

    public String getAstoreInfo() { return astoreInfo; }

    public void setChannelId(int chId){ this.channelId = chId; }

    public int getChannelId(){ return channelId; }

    public void setFirstStart(boolean fStart){ this.firstStart = fStart; }

    public boolean isFirstStart(){ return firstStart; }

    public void setQqOpenId(String qqOpenId){ this.qqOpenId = qqOpenId; }

    public String getQqOpenId() { return qqOpenId; }

    public void setLoginType(int lType){ this.loginType = lType; }

    /**
     * Reloads first and so returns the stored value. Example: setLoginType(2) without
     * savePreferences, then getLoginType() returns whatever is on disk, 0 if nothing was ever
     * stored.
     */
    public int getLoginType(){
        refreshPreferences();
        return loginType;
    }
    public void setTestFlag(int tFlag){ this.testFlag = tFlag; }

    public int getTestFlag() { return testFlag; }

    public void setSellerRole(String sRole) { this.sellerRole = sRole; }

    public String getSellerRole(){ return sellerRole; }

    public void setRecommendName(String rName){ this.recommendName = rName; }

    public String getRecommendName(){ return recommendName; }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public String getBranchId() {
        return branchId;
    }

    public void setPubKey(String pubKey) { this.pubKey = pubKey; }

    public String getPubKey() {
        return pubKey;
    }

    public void setRecommendId(int rId){ this.recommendId = rId; }

    public int getRecommendId() {
        return recommendId;
    }

    public void setStoreId(int sId){ this.storeId = sId; }

    public int getStoreId(){ return storeId; }

    public void setFlagStoreId(int fSsStoreId){ this.flagStoreId = fSsStoreId; }

    public int getFlagStoreId(){ return flagStoreId; }

    public void setBindTel(String bTel){ this.bindTel = bTel; }

    public void setAddress(String paramString) { this.address = paramString; }

    public String getAddress() { return address; }

    public void setLatitude(double lat) { this.latitude = lat; }

    public double getLatitude() { return latitude; }

    public void setLongitude(double lng) { this.longitude = lng; }

    public double getLongitude() { return longitude; }

    public void setReady(boolean p) {
        ready = p;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Uses the stored "lang" value, or the device language when it is null or empty. Any value
     * containing "zh" becomes "zh_TW" when the device country is TW or the value contains "tw",
     * and "zh_CN" otherwise. Any value containing "en" becomes "en", and other values such as "fr"
     * pass through unchanged. appContext must be set, since it is used without a check.
     */
    public String getLangUnderscore() {
        SharedPreferences shared = appContext.getSharedPreferences(
                "language", Context.MODE_PRIVATE);
        String lang = shared.getString("lang", "");
        if (StringUtils2.isEmptyOrNull(lang)) {
            lang = Locale.getDefault().getLanguage();
        }
        String tw = Locale.getDefault().getCountry().toLowerCase();
        if (lang.contains("zh")) {

            if ("tw".equalsIgnoreCase(tw) || lang.contains("tw")) {
                lang = "zh_TW";
            } else {
                lang = "zh_CN";
            }
        } else if (lang.contains("en")) {
            lang = "en";
        }
        return lang;
    }

    /**
     * Applies the same choice as getLangUnderscore but returns hyphenated lower-case tags.
     * Example: stored "" on a device set to zh with country CN gives "zh-cn", and "en" gives
     * "en-us".
     */
    public String getLangHyphen() {
        SharedPreferences shared = appContext.getSharedPreferences(
                "language", Context.MODE_PRIVATE);
        String lang = shared.getString("lang", "");
        if (StringUtils2.isEmptyOrNull(lang)) {
            lang = Locale.getDefault().getLanguage();
        }
        String tw = Locale.getDefault().getCountry().toLowerCase();
        if (lang.contains("zh")) {
            if ("tw".equalsIgnoreCase(tw) || lang.contains("tw")) {
                lang = "zh-tw";
            } else {
                lang = "zh-cn";
            }
        } else if (lang.contains("en")) {
            lang = "en-us";
        }
        return lang;
    }

    /**
     * Gives generic access to any key in the same file; the matching put methods commit at once,
     * which fires the listener reload.
     */
    public int getInt(String key, int defVal) {
        if (appContext != null) {
            prefs = appContext.getSharedPreferences("xx_cnt_settings", Context.MODE_MULTI_PROCESS);
        }
        return prefs.getInt(key, defVal);
    }

    public void putInt(String key, int val) {
        prefs.edit().putInt(key, val).commit();
    }

    public String getString(String key, String defVal) {
        if (appContext != null) {
            prefs = appContext.getSharedPreferences("xx_cnt_settings", Context.MODE_MULTI_PROCESS);
        }
        return prefs.getString(key, defVal);
    }

    public void putString(String key, String val){
        prefs.edit().putString(key, val).commit();
    }

    /**
     * Example: 1.5 is stored as the long 0x3FF8000000000000, and getDouble turns those bits back
     * into exactly 1.5.
     */
    SharedPreferences.Editor putDouble(final SharedPreferences.Editor edit, final String key, final double value) {
        return edit.putLong(key, Double.doubleToRawLongBits(value));
    }

    /**
     * The contains check is what makes the default apply for a missing key; without it, the bits 0
     * would always decode to 0.0.
     */
    double getDouble(final SharedPreferences prefs, final String key, final double defaultValue) {
        if (!prefs.contains(key)) {
            return defaultValue;
        } else {
            return Double.longBitsToDouble(prefs.getLong(key, 0));
        }
    }

    public void setTempValue(String p){
        this.tempValue = p;
    }

    public String getTempValue() { return tempValue; }

    /**
     * Called from the constructor, refreshPreferences and the change listener. Every listed field
     * is overwritten each time, using "" or 0 for a missing key, except print_switch ("1") and
     * remember_psw ("0"). The parameter hides the field of the same name.
     */
    private void loadPreferences(SharedPreferences prefs) {
        accountId = prefs.getInt("id", 0);
        lastStoreId = prefs.getString(LAST_STORE_ID_KEY, "");

        nickname = prefs.getString(NICKNAME_KEY, "");
        username = prefs.getString(USERNAME_KEY, "");
        password = prefs.getString(PWD_KEY, "");
        handIcon = prefs.getString(HAND_ICON_KEY, "");
        memberTel = prefs.getString(MEMBER_TEL_KEY, "");
        address = prefs.getString(ADDRESS_KEY, "");
        // A key missing from the file gives 0 here through getDouble's contains check.
        latitude = getDouble(prefs, LATITUDE_KEY, 0);
        longitude = getDouble(prefs, LONGITUDE_KEY, 0);
        token = prefs.getString(TOKEN_KEY, "");
        gdTel = prefs.getString(GD_TEL_KEY, "");
        birthday = prefs.getString(BIRTHDAY_KEY, "");
        sex = prefs.getInt(SEX_KEY, 0);
        trueName = prefs.getString(TRUE_NAME_KEY, "");
        storeInfo = prefs.getString(STORE_INFO_KEY, "");
        firstStart = prefs.getBoolean(FIRST_START_KEY, false);
        astoreInfo = prefs.getString(ASTORE_INFO_KEY, "");
        channelId = prefs.getInt(CHANNEL_ID_KEY, 0);
        loginType = prefs.getInt(LOGIN_TYPE_KEY, 0);
        testFlag = prefs.getInt("istest", 0);
        wxOpenId = prefs.getString("wx_openid", "");
        qqOpenId = prefs.getString("qq_openid", "");
        bindTel = prefs.getString("bindtel", "");
        platform = prefs.getInt("platform", 0);
        flagStoreId = prefs.getInt("flagstore_id", 0);
        recommendName = prefs.getString("recommend_name", "");
        recommendId = prefs.getInt("recommend_id", 0);
        sig = prefs.getString(SIG_KEY, "");
        printSwitch = prefs.getString("print_switch", "1");
        actualPassword = prefs.getString("password_actual", "");
        rememberPsw = prefs.getString("remember_psw", "0");
        storeId = prefs.getInt("storeid", 0);
        sellerRole = prefs.getString("seller_role", "");
        merchantId = prefs.getString("merchantid", "");
        posId = prefs.getString("posid", "");
        branchId = prefs.getString("branchid", "");
        pubKey = prefs.getString("pub32tr2", "");
        cashierDiscountPermiss = prefs.getString("cashier_discount_permiss", "");
        cashierReducePermiss = prefs.getString("cashier_reduce_permiss", "");
        tradePassword = prefs.getString("tradpassword", "");
        refundPassword = prefs.getString("refundpassword", "");
    }

    /**
     * Reloads from disk first, so it reflects saved values only. TextUtils.isEmpty treats both
     * null and "" as empty, so all three of username, password and token must be non-empty.
     */
    public boolean isAccountComplete() {
        refreshPreferences();
        return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)
                && !TextUtils.isEmpty(token);
    }

    /**
     * Any key change, even a notification flag, reloads all cached fields rather than only the
     * changed one.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        Log.i(TAG, "onSharedPreferenceChanged(): " + key);
        loadPreferences(prefs);
    }

    /**
     * Gives the same answer as isAccountComplete, including its reload from disk.
     */
    public boolean isLoggedIn() {
        return isAccountComplete();
    }

    public String getCashierDiscountPermiss(){
        return cashierDiscountPermiss;
    }

    public String getCashierReducePermiss(){
        return cashierReducePermiss;
    }

    public String getTradePassword() {
        return tradePassword ;
    }

    public String getRefundPassword() {
        return refundPassword;
    }

    /**
     * This is the only writer shown for these four keys. The commit's listener callback already
     * reloads them from disk, and the assignments below then set the same values in memory.
     */
    public void setPermissions(String cashDisPermiss, String cashReducePermiss,
                               String tradPassword, String refundPassword) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString("cashier_discount_permiss", cashDisPermiss);
        e.putString("cashier_reduce_permiss", cashReducePermiss);
        e.putString("tradpassword", tradPassword);
        e.putString("refundpassword", refundPassword);
        e.commit();

        this.cashierDiscountPermiss = cashDisPermiss;
        this.cashierReducePermiss = cashReducePermiss;
        this.tradePassword = tradPassword;
        this.refundPassword = refundPassword;
    }
}
