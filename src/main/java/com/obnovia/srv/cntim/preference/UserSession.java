package com.obnovia.srv.cntim.preference;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obnovia.srv.cntim.constants.IMConstants;

/**
 * The signed-in member's account and settings, kept in the SharedPreferences file "xx_user_session".
 * Setters write through at once (apply); save() and commit() flush the file to disk.
 * UserSession.init(context) must run before the first getInstance().
 */
public class UserSession {

    private static UserSession instance;
    private static Context appContext;
    private final SharedPreferences preferences;

    public int channelId = 0;
    public int defaultChannelId = 0;
    public String pubKey = "";

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public static UserSession getSession() {
        return getInstance();
    }

    public static UserSession getCurrentUser() {
        return getInstance();
    }

    private UserSession() {
        preferences = appContext.getSharedPreferences("xx_user_session", Context.MODE_PRIVATE);
        channelId = preferences.getInt("channel_id", 0);
        defaultChannelId = channelId;
        pubKey = preferences.getString("pub_key", "");
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public Context getContext() {
        return appContext;
    }

    private String str(String key) {
        return preferences.getString(key, "");
    }

    private void putStr(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private int num(String key) {
        return preferences.getInt(key, 0);
    }

    private void putNum(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    private boolean flag(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    private void putFlag(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void save() {
        preferences.edit().commit();
    }

    public void commit() {
        save();
    }

    // ---- plain int settings (comeType, comeChannelId, ...)

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public int getIntPreference(String key, int def) {
        return getInt(key, def);
    }

    public void putInt(String key, int value) {
        putNum(key, value);
    }

    public void put(String key, int value) {
        putNum(key, value);
    }

    public void putValue(String key, int value) {
        putNum(key, value);
    }

    public void putIntValue(String key, int value) {
        putNum(key, value);
    }

    public void putIntPreference(String key, int value) {
        putNum(key, value);
    }

    public void putString(String key, int value) {
        putNum(key, value);
    }

    public void putStringPreference(String key, int value) {
        putNum(key, value);
    }

    public void save(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public int getComeType() {
        return getInt("comeType", 0);
    }

    // ---- account

    public String getUsername() {
        return str("username");
    }

    public String getUserName() {
        return getUsername();
    }

    public String getLoginName() {
        return getUsername();
    }

    public String getAccount() {
        return getUsername();
    }

    public String getUserAccount() {
        return getUsername();
    }

    public String getMemberName() {
        return getUsername();
    }

    public String getSellerName() {
        return getUsername();
    }

    public String getOperatorName() {
        return getUsername();
    }

    public String getOperator() {
        return getUsername();
    }

    public void setUsername(String username) {
        putStr("username", username);
    }

    public void setAccount(String account) {
        setUsername(account);
    }

    public String getPassword() {
        return str("password");
    }

    public String getRawPassword() {
        return getPassword();
    }

    public String getBackupRawPassword() {
        return getPassword();
    }

    public void setPassword(String password) {
        putStr("password", password);
    }

    public String getPasswordMd5() {
        return str("password_md5");
    }

    public void setPasswordMd5(String passwordMd5) {
        putStr("password_md5", passwordMd5);
    }

    public int getMemberId() {
        return num("member_id");
    }

    public int getUserId() {
        return getMemberId();
    }

    public void setMemberId(int memberId) {
        putNum("member_id", memberId);
    }

    public void setMemberId(Integer memberId) {
        setMemberId(memberId == null ? 0 : memberId.intValue());
    }

    public void setUid(int uid) {
        putNum("uid", uid);
    }

    /** The member's login key, sent with each request as "key". */
    public String getKey() {
        return str("key");
    }

    public String getToken() {
        return getKey();
    }

    public String getLoginKey() {
        return getKey();
    }

    public void setKey(String key) {
        putStr("key", key);
    }

    public void setToken(String token) {
        setKey(token);
    }

    public boolean isLoggedIn() {
        return getMemberId() > 0 && getKey().length() > 0;
    }

    public boolean isAutoLogin() {
        return isLoggedIn();
    }

    public String getNickname() {
        return str("nickname");
    }

    public String getNickName() {
        return getNickname();
    }

    public String getDisplayName() {
        String name = getNickname();
        return name.length() > 0 ? name : getUsername();
    }

    public String getDefaultName() {
        return getDisplayName();
    }

    public void setNickname(String nickname) {
        putStr("nickname", nickname);
    }

    public String getAvatar() {
        return str("avatar");
    }

    public String getAvatarUrl() {
        return getAvatar();
    }

    public void setAvatar(String avatar) {
        putStr("avatar", avatar);
    }

    public String getTel() {
        return str("tel");
    }

    public String getMobile() {
        return getTel();
    }

    public String getPhone() {
        return getTel();
    }

    public void setTel(String tel) {
        putStr("tel", tel);
    }

    public String getBindTel() {
        return str("bind_tel");
    }

    public void setBindTel(String bindTel) {
        putStr("bind_tel", bindTel);
    }

    public String getGdTel() {
        return str("gd_tel");
    }

    public String getGdtel() {
        return getGdTel();
    }

    public void setGdTel(String gdTel) {
        putStr("gd_tel", gdTel);
    }

    public void setGdtel(String gdTel) {
        setGdTel(gdTel);
    }

    public String getBirthday() {
        return str("birthday");
    }

    public void setBirthday(String birthday) {
        putStr("birthday", birthday);
    }

    public int getSex() {
        return num("sex");
    }

    public int getGender() {
        return getSex();
    }

    public void setSex(int sex) {
        putNum("sex", sex);
    }

    public void setSex(Integer sex) {
        setSex(sex == null ? 0 : sex.intValue());
    }

    public void setAddress(String address) {
        putStr("address", address);
    }

    public void setArea(String area) {
        putStr("area", area);
    }

    public void setSignature(String signature) {
        putStr("signature", signature);
    }

    public void setEmail(String email) {
        putStr("email", email);
    }

    public String getRealName() {
        return str("true_name");
    }

    public String getTruename() {
        return getRealName();
    }

    public void setTrueName(String trueName) {
        putStr("true_name", trueName);
    }

    public void setTruename(String trueName) {
        setTrueName(trueName);
    }

    public String getRecommend() {
        return str("recommend");
    }

    public void setRecommend(String recommend) {
        putStr("recommend", recommend);
    }

    public void setRecommendId(int recommendId) {
        putNum("recommend_id", recommendId);
    }

    public String getRecommendName() {
        return str("recommend_name");
    }

    public void setRecommendName(String recommendName) {
        putStr("recommend_name", recommendName);
    }

    public void setSig(String sig) {
        putStr("sig", sig);
    }

    public void setPlatform(int platform) {
        putNum("platform", platform);
    }

    public void setIsTest(int isTest) {
        putNum("is_test", isTest);
    }

    public int getTestFlag() {
        return num("is_test");
    }

    public void setFlagstoreId(int flagstoreId) {
        putNum("flagstore_id", flagstoreId);
    }

    public void setChannelId(Integer channelId) {
        this.channelId = channelId == null ? 0 : channelId.intValue();
        putNum("channel_id", this.channelId);
    }

    public int getLoginType() {
        return num("login_type");
    }

    public int getAppType() {
        return num("app_type");
    }

    public String getClientId() {
        return str("client_id");
    }

    // ---- current store

    public int getStoreId() {
        try {
            return Integer.parseInt(str("store_id"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setStoreId(String storeId) {
        putStr("store_id", storeId);
    }

    public void setCurrentStoreId(String storeId) {
        setStoreId(storeId);
    }

    public String getCurrentStoreId() {
        return str("store_id");
    }

    public void setComeStoreId(String storeId) {
        putStr("come_store_id", storeId);
    }

    // ---- place and language

    public double getLatitude() {
        return Double.longBitsToDouble(preferences.getLong("latitude", 0L));
    }

    public double getLongitude() {
        return Double.longBitsToDouble(preferences.getLong("longitude", 0L));
    }

    public void setLatitude(double latitude) {
        preferences.edit().putLong("latitude", Double.doubleToLongBits(latitude)).apply();
    }

    public void setLongitude(double longitude) {
        preferences.edit().putLong("longitude", Double.doubleToLongBits(longitude)).apply();
    }

    public void setLatitude(Double latitude) {
        setLatitude(latitude == null ? 0d : latitude.doubleValue());
    }

    public void setLongitude(Double longitude) {
        setLongitude(longitude == null ? 0d : longitude.doubleValue());
    }

    /** The language code the app shows, sent to web pages as "l". */
    public String getLanguage() {
        return str("language");
    }

    public String getLang() {
        return getLanguage();
    }

    public String getLangCode() {
        return getLanguage();
    }

    public String getLParam() {
        return getLanguage();
    }

    public String getLocalizable() {
        return getLanguage();
    }

    public String isLocalizable() {
        return getLanguage();
    }

    /** The member's code for shared links, sent as "f". */
    public String getFromId() {
        return String.valueOf(getMemberId());
    }

    public String getFParam() {
        return getFromId();
    }

    public String getFrom() {
        return getFromId();
    }

    public String getFromCode() {
        return getFromId();
    }

    // ---- notice settings

    public boolean isSoundOn() {
        return flag("sound", true);
    }

    public boolean isSoundEnabled() {
        return isSoundOn();
    }

    public void setSoundOn(boolean on) {
        putFlag("sound", on);
    }

    public boolean isVibrateOn() {
        return flag("vibrate", true);
    }

    public boolean isVibrateEnabled() {
        return isVibrateOn();
    }

    public void setVibrateOn(boolean on) {
        putFlag("vibrate", on);
    }

    public void setVibrateEnabled(boolean on) {
        setVibrateOn(on);
    }

    public boolean isSystemSound() {
        return flag("system_sound", true);
    }

    public boolean useDefaultSound() {
        return isSystemSound();
    }

    public void setSystemSound(boolean on) {
        putFlag("system_sound", on);
    }

    public boolean isRingEnabled() {
        return isSoundOn();
    }

    public void setRingEnabled(boolean on) {
        setSoundOn(on);
    }

    // ---- chat session

    public int getSessionFlag() {
        return num("session_flag");
    }

    public void setSessionFlag(int flag) {
        putNum("session_flag", flag);
    }

    public String getSessionToken() {
        return getPassword();
    }

    public void setSessionToken(String token) {
        putStr("session_token", token);
    }

    public String getSessionCode() {
        return str("session_code");
    }

    public void setSessionCode(String code) {
        putStr("session_code", code);
    }

    public String getSessionKey() {
        return str("session_key");
    }

    public void setSessionKey(String key) {
        putStr("session_key", key);
    }

    public String getSessionName() {
        return str("session_name");
    }

    public void setSessionName(String name) {
        putStr("session_name", name);
    }

    public String getSessionAlias() {
        return str("session_tag");
    }

    public void setSessionTag(String tag) {
        putStr("session_tag", tag);
    }

    public String getSessionId() {
        return getUsername();
    }

    /** Forgets the chat session kept for the current store. */
    public void clearSession() {
        preferences.edit().remove("session_flag").remove("session_token").remove("session_code")
                .remove("session_key").remove("session_name").remove("session_tag").apply();
    }

    /** Forgets the member's sign-in; the settings stay. */
    public void clearLoginInfo() {
        preferences.edit().remove("member_id").remove("key").remove("password").remove("password_md5").apply();
    }

    public void clear() {
        preferences.edit().clear().commit();
    }
    // ---- names other screens use for the same values

    public void commitStoreId() {
        save();
    }

    public void setNewStoreId(String storeId) {
        setStoreId(storeId);
    }

    public void setCurrentStore(String storeId) {
        setStoreId(storeId);
    }

    public String getTargetId() {
        return getCurrentStoreId();
    }

    public String getLinkParam() {
        return getLanguage();
    }

    public String getLoginParam() {
        return getLanguage();
    }

    public String getLoginId() {
        return getUsername();
    }

    public String getMemberNo() {
        return getUsername();
    }

    public int getExtraCount() {
        return num("recommend_id");
    }

    public int getUserType() {
        return num("user_type");
    }

    public int getEntryMode() {
        return getComeType();
    }

    public String getChannel() {
        return str("channel");
    }

    public String getDefaultChannel() {
        return String.valueOf(defaultChannelId);
    }

    /** Bank (CCB) counter settings of the pay page. */
    public String getMerchantId() {
        return str("ccb_merchant_id");
    }

    public String getPosId() {
        return str("ccb_pos_id");
    }

    public String getBranchId() {
        return str("ccb_branch_id");
    }

    public void reset() {
        clearSession();
    }

    /** Starts the chat service, which connects and signs in for the current store. */
    public void login() {
        appContext.startService(new Intent(IMConstants.ACTION_IM).setPackage(appContext.getPackageName()));
    }
}
