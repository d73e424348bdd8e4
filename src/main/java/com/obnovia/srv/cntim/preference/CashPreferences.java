/*
 * Keeps one lazily created object that mirrors account, store and printing settings from the
 * "xx_cash_settings" SharedPreferences file into fields. setContext must run before the first
 * getInstance, because the constructor opens the file through the static context and otherwise
 * leaves it unopened. Setters change only the in-memory fields; savePreferences writes them all in
 * one commit, and the object listens for changes so that loadPreferences reloads every field.
 * Notification switches for sound, vibration, LED and default skip the fields and go straight to
 * the file. shouldSoundNotify and shouldVibrateNotify limit alerts with a timestamp and
 * first-alert flags that the constructor writes.
 */
package com.obnovia.srv.cntim.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public class CashPreferences implements  SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Log tag used by onSharedPreferenceChanged.
	 */
	private static final String TAG = "CashWIMPreference";

	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static CashPreferences instance;
	/**
	 * Set by setContext; the constructor and the re-fetching getters open the settings file
	 * through it.
	 */
	protected static Context appContext;
	
	/**
	 * Keys under which savePreferences and loadPreferences store the fields; "id",
	 * "shop_order_print_switch" and "qrcode_time" are written as literals instead.
	 */
	public final static String  ACCOUNT_USERNAME = "ACCOUNT_USERNAME";
	public final static String  ACCOUNT_PWD = "ACCOUNT_PWD";
	public final static String  ACCOUNT_AUTO = "ACCOUNT_AUTO";
	public final static String  XMPP_SERVERNAME = "XMPP_SERVERNAME";
	public final static String  ACCOUNT_ADDRESS = "ACCOUNT_ADDRESS";
	public final static String  ACCOUNT_LATITUDEF = "ACCOUNT_LATITUDEF";
	public final static String  ACCOUNT_LONGITUDEF = "ACCOUNT_LONGITUDEF";
	public final static String  ACCOUNT_TOKEN = "ACCOUNT_TOKEN";
	public final static String  DOWNLOAD_METHEDS = "DOWNLOAD_METHEDS";
	public final static String  ISFIRSTSTART = "ISFIRSTSTART";
	public final static String  ACCOUNT_NICKNAME = "ACCOUNT_NICKNAME";
	public final static String  ACCOUNT_STOREID = "ACCOUNT_STOREID";
	public final static String  HAND_ICON = "ACCOUNT_HANDICON";
	public final static String  ACCOUNT_MEMBERTEL = "ACCOUNT_MEMBERTEL";
	public final static String  ACCOUNT_GDTEL = "ACCOUNT_GDTEL";
	public final static String  ACCOUNT_SEX = "ACCOUNT_SEX";
	public final static String  ACCOUNT_BIRTHDAY ="ACCOUNT_BIRTHDAY";
	public final static String  ACCOUNT_TRUENAME ="ACCOUNT_TRUENAME";
	public final static String  STORE_INFO ="STORE_INFO";
	public final static String  SELLERROLE = "SELLERROLE";
	public final static String  SIG = "sig";
	public final static String  REGID = "regid";
	public final static String  REMEMBER_PSW = "remember_psw";
	public final static String  PASSWORD_ACTUAL = "password_actual";
	public final static String  PRINT_SWITCH = "print_switch";
	public final static String  PRINT_NAME = "print_name";
	
	/**
	 * Stays null when the constructor ran without a context; several getters replace it with a
	 * fresh handle whenever it is non-null.
	 */
	private SharedPreferences preferences;
	/**
	 * Read and written only through isEnabled and setEnabled; neither savePreferences nor
	 * loadPreferences touches it.
	 */
	public boolean enabled;

	/**
	 * Filled by loadPreferences; values changed through setters stay in memory until
	 * savePreferences commits them.
	 */
	private String username;
	private String password;
	public double latitude;
	public double longitude;
	public String address;
	public String token;
	private String nickname;
	private String handIcon;
	private String memberTel;
	private int storeId;
	/**
	 * Like enabled, kept in memory only and never stored.
	 */
	private String extra;
	private int userId;
	private String gdTel;
	private String birthday;
	private int sex;
	private boolean firstStart;
	private String trueName;
	private String storeInfo;
	private String sellerRole;
	public String signature;
	public String regId;
	//进入登录页面是否已经记住密码默认为未记住
	public String rememberPsw="0";
	//实际储存到本地的密码
	public String actualPassword;
	//打印的开关
	public String printSwitch="1";
	// 打印机名称
	public String printName="";

	// 打印店铺订单的开关
	public String shopOrderPrintSwitch = "0";

	public int qrcodeTime = 0;
	
	/**
	 * Without a context the constructor logs and returns, leaving preferences null and every field
	 * at its initial value.
	 */
	public CashPreferences() {
		if (appContext == null) {
			Log.w("wim", "context is empty.");
			return;
		}
		preferences = appContext.getSharedPreferences("xx_cash_settings", Context.MODE_MULTI_PROCESS);
		// The start time in seconds and both first-alert flags are reset on every construction, so
		// the 60-second quiet window in shouldSoundNotify and shouldVibrateNotify counts from
		// here; these commits run before the listener is registered and do not trigger a reload.
		long time = System.currentTimeMillis()/1000;
		preferences.edit().putLong("notifytime", time).commit();
		preferences.edit().putBoolean("fisrtVibraNotify", true).commit();
		preferences.edit().putBoolean("fisrtSoundNotify", true).commit();
		// After registration, commits in this process that change a key reload all fields through
		// onSharedPreferenceChanged.
		preferences.registerOnSharedPreferenceChangeListener(this);
		loadPreferences(preferences);
	}
	
	/**
	 * The first call decides whether the file is opened, and a later setContext does not reopen an
	 * instance already created without a context.
	 */
	public static CashPreferences getInstance() {
		if (instance == null) {
			instance = new CashPreferences();
		}
		return instance;
	}
	
	/**
	 * set application context.
	 * @param context
	 */
	public static void setContext(Context context) {
		// Only stores the context; it takes effect on the next construction and in the getters
		// that re-fetch the file.
		appContext = context;
	}
	
	/**
	 * get store id
	 * @return store id
	 */
	public int getStoreId() {
		return storeId;
	}
	
	/**
	 * get store info
	 * @return store info
	 */
	public String getStoreInfo() {
		return storeInfo;
	}
	
	/**
	 * get token
	 * @return token
	 */
	public String getToken() {
		return token;
	}
	
	/**
	 * get true name
	 * @return true name
	 */
	public String getTrueName() {
		return trueName;
	}
	
	/**
	 * get username
	 * @return username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * should vibrate notify.
	 * @return true if should vibrate notify.
	 */
	public boolean shouldVibrateNotify() {
		// With MODE_MULTI_PROCESS, asking for the file again lets it be reread when another
		// process has changed it.
		if (preferences!=null) {
			preferences = appContext.getSharedPreferences("xx_cash_settings", Context.MODE_MULTI_PROCESS);
		}
		//如果是第一次消息提醒，则震动一次
		if (!preferences.getBoolean("fisrtVibraNotify", true)) {
			long nowTime = System.currentTimeMillis()/1000;
			if (nowTime-preferences.getLong("notifytime", 0) < 60) {
				return false;
			}
		}
		// The flag changes only on the first call, and that commit makes the listener reload all
		// fields.
		preferences.edit().putBoolean("fisrtVibraNotify", false).commit();
		// Vibration defaults to off when setVibraNotify has never run.
		return preferences.getBoolean("vibraNotify", false);
	}
	
	/**
	 * is vibrate notify enabled.
	 * @return
	 */
	public boolean isVibraNotify() {
		if (preferences!=null) {
			preferences = appContext.getSharedPreferences("xx_cash_settings", Context.MODE_MULTI_PROCESS);
		}
		// Same default of off as shouldVibrateNotify.
		return preferences.getBoolean("vibraNotify", false);
	}
	
	/**
	 * is logged in or not.
	 * @return return true if logged in, return false if not logged in.
	 */
	public boolean isLoggedIn() {		
		// Delegating means each check rereads the file first.
		return isAccountComplete();
	}
	
	/**
	 * is first start.
	 * @return return true if first start, return false if had started.
	 */
	public boolean isFirstStart() {
		return firstStart;
	}
	
	/**
	 * is LED notify enabled.
	 * @return return true if enabled, return false if not.
	 */
	public boolean isLEDNotify() {
		if (preferences!=null) {
			preferences = appContext.getSharedPreferences("xx_cash_settings", Context.MODE_MULTI_PROCESS);
		}
		// LED alerts default to on when setLEDNotify has never run.
		return preferences.getBoolean("isLEDNotify", true);
	}
	
	/**
	 * is account complete.
	 * if some information of account is empty, the account data is incomplete.
	 * @return true if account data is complete, or false if is incomplete.
	 */
	@SuppressLint("NewApi")
	public boolean isAccountComplete() {
		// Rereading first makes the result reflect credentials another process committed; the
		// account counts as complete only when username, password and token are all non-empty, so
		// after clearToken this returns false.
		reloadPreferences();
		return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(token);
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Does nothing when the file was never opened, so the fields keep their last values.
	 */
	public void reloadPreferences() {
		if (preferences!=null) {
			preferences = appContext.getSharedPreferences("xx_cash_settings", Context.MODE_MULTI_PROCESS);
			loadPreferences(preferences);
		}
	}
	
	/**
	 * save shared preferences.
	 */
	public void savePreferences() {
		// Setter changes are lost if any other commit changes a key first, because the listener
		// then reloads every field, so call this before such writes.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("id", userId);
		editor.putInt(ACCOUNT_STOREID, storeId);
		editor.putString(ACCOUNT_NICKNAME, nickname);
		editor.putString(ACCOUNT_USERNAME, username);		
		editor.putString(ACCOUNT_PWD, password);
		editor.putString(HAND_ICON, handIcon);
		editor.putString(ACCOUNT_MEMBERTEL, memberTel);
		// Doubles are stored as their raw 64-bit pattern in a long, so getDouble restores exactly
		// the same value.
		putDouble(editor, ACCOUNT_LATITUDEF, latitude);
		putDouble(editor, ACCOUNT_LONGITUDEF, longitude);
		editor.putString(ACCOUNT_ADDRESS, address);
		editor.putString(ACCOUNT_TOKEN, token);		
		editor.putBoolean(ISFIRSTSTART, firstStart);
		editor.putInt(ACCOUNT_SEX, sex);
		editor.putString(ACCOUNT_BIRTHDAY, birthday);
		editor.putString(ACCOUNT_GDTEL, gdTel);
		editor.putString(ACCOUNT_TRUENAME, trueName);
		editor.putString(STORE_INFO, storeInfo);
		editor.putString(SELLERROLE, sellerRole);
		editor.putString(SIG, signature);
		editor.putString(REGID, regId);
		editor.putString(REMEMBER_PSW, rememberPsw);
		editor.putString(PASSWORD_ACTUAL, actualPassword);
		editor.putString(PRINT_SWITCH, printSwitch);
		editor.putString(PRINT_NAME, printName);
		editor.putString("shop_order_print_switch", shopOrderPrintSwitch);
		editor.putInt("qrcode_time", qrcodeTime);
		// commit writes synchronously; keys whose value changed fire the listener, which reloads
		// the values just saved.
		editor.commit();
	}
	
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	
	public void setSex(int sex) {
		this.sex = sex;
	}
	
	public void setGdTel(String gdTel) {
		this.gdTel = gdTel;
	}
	
	public String getExtra() {
		return extra;
	}
	
	public String getGdTel() {
		return gdTel;
	}
	
	/**
	 * override finalize().
	 */
	@Override
	protected void finalize() {
		// Removes the listener registered in the constructor; the null check covers instances
		// built without a context.
		if (preferences!=null) {
			preferences.unregisterOnSharedPreferenceChangeListener(this);
		}
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getUserId() {
		return userId;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
	
	public void setPrintSwitch(String printSwitch) {
		this.printSwitch = printSwitch;
	}

	public String getNickname() {
		return nickname;
	}	
	
	public void setRememberPsw(String rememberPsw) {
		this.rememberPsw = rememberPsw;
	}
	
	public String getPassword() {
		return password;
	}
	
	public String getActualPassword() {
		return actualPassword;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		Log.i(TAG, "onSharedPreferenceChanged(): " + key);
		// Reloads every field whatever key changed, so one change overwrites all in-memory values.
		loadPreferences(preferences);
	}
	
	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getPrintName() {
		return printName;
	}
	
	public String getPrintSwitch() {
		return printSwitch;
	}
	
	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getRememberPsw() {
		return rememberPsw;
	}
	
	/**
	 * should sound notify.
	 * @return true if should sound notify.
	 */
	public boolean shouldSoundNotify() {
		if (preferences!=null) {
			preferences = appContext.getSharedPreferences("xx_cash_settings", Context.MODE_MULTI_PROCESS);
		}
		//如果是第一次消息提醒，则响铃一次
		if (!preferences.getBoolean("fisrtSoundNotify", true)) {
			long nowTime = System.currentTimeMillis()/1000;
			if (nowTime-preferences.getLong("notifytime", 0) < 60) {
				return false;
			}
		}
		preferences.edit().putBoolean("fisrtSoundNotify", false).commit();
		// Sound defaults to on, unlike vibration.
		return preferences.getBoolean("notifySound", true);
	}
	
	public String getSellerRole() {
		return sellerRole;
	}
	
	public int getSex() {
		return sex;
	}

	public String getShopOrderPrintSwitch() {
		return shopOrderPrintSwitch;
	}
	
	public String getSignature() {
		return signature;
	}
	
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	public String getAddress() {
		return address;
	}
	
	public String getBirthday() {
		return birthday;
	}
	
	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}
	
	public void setHandIcon(String handIcon) {
		this.handIcon = handIcon;
	}
	
	public void setMemberTel(String memberTel) {
		this.memberTel = memberTel;
	}
	
	public String getHandIcon() {
		return handIcon;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setActualPassword(String actualPassword) {
		this.actualPassword = actualPassword;
	}
	
	public void setPrintName(String printName) {
		this.printName = printName;
	}
	
	public String getMemberTel() {
		return memberTel;
	}

	public void setRegId(String regId) {
		this.regId = regId;
	}
	
	/**
	 * is notify sound enabled.
	 * @return true if enabled, or false.
	 */
	public boolean isNotifySound() {
		if (preferences!=null) {
			preferences = appContext.getSharedPreferences("xx_cash_settings", Context.MODE_MULTI_PROCESS);
		}
		return preferences.getBoolean("notifySound", true);
	}
	
	public void setSellerRole(String sellerRole) {
		this.sellerRole = sellerRole;
	}

	public void setShopOrderPrintSwitch(String shopOrderPrintSwitch) {
		this.shopOrderPrintSwitch = shopOrderPrintSwitch;
	}

	/**
	 * clear token, set ""
	 */
	public void clearToken() {
		// Writes "" straight to the file without savePreferences; the token field changes only
		// through the listener reload.
		preferences.edit().putString(ACCOUNT_TOKEN, "").commit();
	}
	
	/**
	 * Returns null when the constructor ran without a context.
	 */
	public SharedPreferences getPreferences() {
		if (preferences!=null) {
			preferences = appContext.getSharedPreferences("xx_cash_settings", Context.MODE_MULTI_PROCESS);
		}
		return preferences;
	}
	
	public void setStoreInfo(String storeInfo) {
		this.storeInfo = storeInfo;
	}
	
	public void setToken(String token) {
		this.token = token;
	}

	public int getQrcodeTime() {
		return qrcodeTime;
	}

	public String getRegId() {
		return regId;
	}

	public void setAddress(String address) {
		this.address = address;
	}
	
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public void setExtra(String extra) {
		this.extra = extra;
	}
	
	public void setNotifySound(boolean soundNotify) {
		// Notification switches live only in the file and are never mirrored into fields.
		preferences.edit().putBoolean("notifySound", soundNotify).commit();
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public void setVibraNotify(boolean vibrateNotify) {
		preferences.edit().putBoolean("vibraNotify", vibrateNotify).commit();
	}
	
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	public void setQrcodeTime(int qrcodeTime) {
		this.qrcodeTime = qrcodeTime;
	}
	
	public void setLEDNotify(boolean ledNotify) {
		preferences.edit().putBoolean("isLEDNotify", ledNotify).commit();
	}
	
	/**
	 * is default notify enabled.
	 * @return true if enabled, or false.
	 */
	public boolean isDefaultNotify() {
		if (appContext !=null) {
			// Unlike the other readers, this one re-fetches whenever a context exists, so it can
			// open the file even if the constructor ran before setContext.
			preferences = appContext.getSharedPreferences("xx_cash_settings", Context.MODE_MULTI_PROCESS);
		}
		return preferences.getBoolean("DefaultNotify", false);
	}
	
	public void setDefaultNotify(boolean defaultNotify) {
		preferences.edit().putBoolean("DefaultNotify", defaultNotify).commit();
	}
	
	/**
	 * Commits one arbitrary key at once; if its value changes, the listener reloads all fields.
	 */
	public void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
	
	/**
	 * The second argument is the default returned when the key is absent.
	 */
	public String getString(String key, String value) {
		if (preferences != null) {
			preferences = appContext.getSharedPreferences("xx_cash_settings", Context.MODE_MULTI_PROCESS);
		}
		return preferences.getString(key, value);
	}
	
	public void setFirstStart(boolean firstStart) {
		this.firstStart = firstStart;
	}
	 
	/**
	 * Returns the same editor so calls can be chained; nothing is written until commit.
	 */
	SharedPreferences.Editor putDouble(final SharedPreferences.Editor edit, final String key,
	        final double value) {
	    return edit.putLong(key, Double.doubleToRawLongBits(value));
	}
	
	double getDouble(final SharedPreferences prefs, final String key,
	        final double defaultValue) {
	    // Checking contains first lets the caller's double default be returned; the 0 passed to
	    // getLong is then never used.
	    if ( !prefs.contains(key))
	        return defaultValue;

	    return Double.longBitsToDouble(prefs.getLong(key, 0));
	}
	
	/**
	 * The defaults "0" for rememberPsw, "1" for printSwitch and "0" for shopOrderPrintSwitch match
	 * the field initializers, so an empty file and a fresh instance agree; other strings default
	 * to "" and numbers to 0.
	 */
	private void loadPreferences(SharedPreferences preferences) {		
		userId             = preferences.getInt("id", 0);
		storeId            = preferences.getInt(ACCOUNT_STOREID, 0);
		nickname           = preferences.getString(ACCOUNT_NICKNAME, "");
		username           = preferences.getString(ACCOUNT_USERNAME, "");
		password           = preferences.getString(ACCOUNT_PWD, "");		
		handIcon			= preferences.getString(HAND_ICON, "");
		memberTel			= preferences.getString(ACCOUNT_MEMBERTEL, "");
		sellerRole			= preferences.getString(SELLERROLE, "");
		address            = preferences.getString(ACCOUNT_ADDRESS, "");
		// Coordinates written by putDouble come back through getDouble and read 0.0 when absent.
		latitude           = getDouble(preferences, ACCOUNT_LATITUDEF, 0.0);
		longitude          = getDouble(preferences, ACCOUNT_LONGITUDEF, 0.0);
		token              = preferences.getString(ACCOUNT_TOKEN, "");
		gdTel              = preferences.getString(ACCOUNT_GDTEL, "");
		birthday           = preferences.getString(ACCOUNT_BIRTHDAY, "");
		sex =  preferences.getInt(ACCOUNT_SEX, 0);
		trueName 		   = preferences.getString(ACCOUNT_TRUENAME, "");
		storeInfo          = preferences.getString(STORE_INFO, "");
		// firstStart reads false when it was never saved.
		firstStart		   = preferences.getBoolean(ISFIRSTSTART, false);
		signature		   = preferences.getString(SIG, "");
		regId			   = preferences.getString(REGID, "");
		rememberPsw		   = preferences.getString(REMEMBER_PSW, "0");
		actualPassword     = preferences.getString(PASSWORD_ACTUAL, "");
		printName		   = preferences.getString(PRINT_NAME, "");
		printSwitch		   = preferences.getString(PRINT_SWITCH, "1");
		shopOrderPrintSwitch = preferences.getString("shop_order_print_switch", "0");
		qrcodeTime = preferences.getInt("qrcode_time", 0);
	}
}
