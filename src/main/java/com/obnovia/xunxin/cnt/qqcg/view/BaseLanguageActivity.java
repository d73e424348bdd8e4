/*
 * Base FragmentActivity that gives a screen shared locale handling, visit tracking and
 * store-scoped intent helpers. The context is wrapped with the app locale before attach, and
 * onStart rewrites the resource configuration again from the "language" preferences. onCreate logs
 * an "in" visit and registers the activity with the application. onDestroy unregisters it and logs
 * "out" with the same flag. The intent helpers pass a store id, taken from the launching intent or
 * given by the caller, on to CntUtils.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.example.statisticslib.DataCollection;
import com.example.utils.ConfigManger;
import com.example.utils.Utils;
import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import app.util.StatusBarUtils;
import app.session.AccountManager2;
import app.util.CommonUtil;
import app.util.StringUtils2;

import java.util.Locale;

public class BaseLanguageActivity extends FragmentActivity {

	/**
	 * Set once in onCreate and reused in onDestroy, so the "in" and "out" visit records of one
	 * instance carry the same flag.
	 */
	String flag;

	/**
	 * Built on first use by getTitleBar and then cached for the activity's life.
	 */
	private SecondTitleBar titleBar = null;

	protected UserSession imManager = UserSession.getInstance();
	protected AccountManager2 accountManager = AccountManager2.getInstance();

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the context here makes resources loaded during creation use the app locale
		// already, before onStart applies the saved language.
		super.attachBaseContext(CommonUtil.applyAppLocale(newBase));
	}

	public String getAdFlag() {
		// Returns the "ad" config string only when "is_ad" is true, otherwise null, and that value
		// goes into both visit records.
		return ConfigManger.getInstance(this).getBool("is_ad") ? ConfigManger.getInstance(this).getString("ad") : null;
	}

	public String getStoreId() {
		String storeId = getIntent().getStringExtra("store_id");
		// A missing or empty "store_id" extra becomes "", so callers get an empty string instead
		// of null; BaseSearchActivity falls back to the account's store id instead.
		if (StringUtils2.isEmptyOrNull(storeId)) {
			storeId = "";
		}
		return storeId;
	}

	public SecondTitleBar getTitleBar() {
		if (titleBar == null) {
			// Wraps the first child of the content frame, so the first call must come after
			// setContentView; the bar built then is cached and reused.
			titleBar = new SecondTitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		}
		return titleBar;
	}

	/**
	 * A TitleBar over the content view, for layouts that carry the TitleBar ids.
	 */
	public TitleBar getContentTitleBar() {
		// Unlike getTitleBar, this builds a new TitleBar on every call and keeps no reference.
		return new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
	}

	public LinearLayout getWaitingView() {
		// Null when the current layout has no xunxin_waiting view.
		return (LinearLayout) findViewById(R.id.xunxin_waiting);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flag = Utils.getFlag();
		// The "" + concatenation turns the store and user ids into strings whatever their type.
		DataCollection.getInstance().visitCollect("in", "" + accountManager.getStoreId(), getAdFlag(), "" + imManager.getUserId(), this, flag);
		StatusBarUtils.setRootViewFitsSystemWindows(this, false);
		StatusBarUtils.setTranslucentStatusBar(this);
		StatusBarUtils.applyDarkStatusBar(this);
		// Kept in step with removeActivity in onDestroy, so the application's list follows this
		// activity's lifetime.
		XunXinApplication.getInstance().addActivity(this);
		ConfirmDialog.setCurrentActivityName(getLocalClassName());
		XunXinApplication.getInstance().initOnFirstLaunch();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		XunXinApplication.getInstance().removeActivity(this);
		// Runs after super.onDestroy and reuses the flag captured in onCreate.
		DataCollection.getInstance().visitCollect("out", "" + accountManager.getStoreId(), getAdFlag(), "" + imManager.getUserId(), this, flag);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Read on every start, so a language saved while this screen was in the background takes
		// effect when it returns.
		SharedPreferences sharedPreferences = getSharedPreferences("language", Context.MODE_PRIVATE);
		String lang = sharedPreferences.getString("lang", "");
		Locale locale;
		if (StringUtils2.isEmptyOrNull(lang)) {
			// With no "lang" saved, "def_lang" is used, and "zh_CN" when that is absent too.
			String def_lang = sharedPreferences.getString("def_lang", "zh_CN");
			// Underscores become hyphens to form a language tag; for example "zh_CN" becomes
			// "zh-CN", which gives language zh and region CN.
			locale = Locale.forLanguageTag(def_lang.replace('_', '-'));
		} else {
			locale = Locale.forLanguageTag(lang.replace('_', '-'));
		}
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Configuration config = resources.getConfiguration();
		// Changes the live Configuration from getResources and pushes it back with
		// updateConfiguration, so later resource lookups in this activity use the locale.
		config.locale = locale;
		resources.updateConfiguration(config, dm);
	}

	public Intent newStoreIntent() {
		// Overloads without a storeId use getStoreId, so here they pass "" when the launching
		// intent has no store id.
		return CntUtils.newStoreIntent(getStoreId());
	}

	public Intent newStoreIntent(String storeId) {
		return CntUtils.newStoreIntent(storeId);
	}

	public Intent newStoreIntentAction(String action) {
		return CntUtils.newStoreIntent(action, getStoreId());
	}

	public Intent newStoreIntentAction(String action, String storeId) {
		return CntUtils.newStoreIntent(action, storeId);
	}

	public Intent newStoreIntent(Context context, Class<?> cls) {
		return CntUtils.newStoreIntent(context, cls, getStoreId());
	}

	public Intent newStoreIntent(Context context, Class<?> cls, String storeId) {
		return CntUtils.newStoreIntent(context, cls, storeId);
	}
}
