/*
 * Base fragment that reports each visit to DataCollection and resolves the current store. onCreate
 * captures a flag and sends an "in" event. onHiddenChanged sends "out" when the fragment is hidden
 * and "in" when it is shown again, and onDestroyView sends "out". Each event carries the store id,
 * the ad text, the user id, the class name and that flag. onStart applies the saved language to
 * the fragment's resources on every start, and the intent helpers wrap CntUtils.newStoreIntent,
 * using getStoreId when no store id is passed.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.session.AccountManager2;
import app.util.StringUtils2;

import com.example.statisticslib.DataCollection;
import com.example.utils.ConfigManger;
import com.example.utils.Utils;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;

import java.util.Locale;

public class StoreFragment extends Fragment {

	protected UserSession chatManager = UserSession.getInstance();
	protected AccountManager2 userManager = AccountManager2.getInstance();
	protected SharedPreferences prefs;

	private SecondTitleBar menuHolder = null;
	private TitleBar titleBar = null;
	/**
	 * Read once in onCreate and reused by every later report from this instance, so its in and out
	 * events carry the same value.
	 */
	String flag;

	/**
	 * The title bar is built once and cached, so the view passed on later calls is ignored.
	 * getTitleBar() shares the same cache, so whichever method runs first fixes the view.
	 */
	public TitleBar getTitleBar(View titleView) {

		if (titleBar == null) {
			titleBar = new TitleBar(getActivity(), titleView);
		}
		return titleBar;
	}

	public LinearLayout findWaitingView(View v) {
		return (LinearLayout) v.findViewById(R.id.xunxin_waiting);
	}

	public String getAdText() {
		ConfigManger instance = ConfigManger.getInstance(getActivity());
		// Returns the "ad" config string only when "is_ad" is true, and null otherwise. Either
		// value is passed as it is to every visit report.
		if (instance.getBool("is_ad")) {
			return instance.getString("ad");
		}
		return null;
	}

	public String getStoreId() {
		String ret;
		try {
			// getActivity() is null once the fragment is detached, so getIntent then throws a
			// NullPointerException, and the catch falls back to the account's store id. A present
			// but empty "store_id" extra instead shows a toast and returns "".
			Intent intentInfo = getActivity().getIntent();
			ret = intentInfo.getStringExtra("store_id");
			if (StringUtils2.isEmptyOrNull(ret)) {
				Toast.makeText(getContext(), R.string.sdidwk, Toast.LENGTH_LONG).show();
				ret = "";
			}
		} catch (Exception e) {
			AccountManager2 userManager = AccountManager2.getInstance();
			ret = String.valueOf(userManager.getStoreId());
		}
		return ret;
	}

	public TitleBar getTitleBar() {
		if (titleBar == null) {
			// getView() returns null until onCreateView has returned, so a view exists to bind
			// only after the layout has been created.
			titleBar = new TitleBar(getActivity(), getView());
		}
		return titleBar;
	}

	/**
	 * This helper, like the others that take no store id, goes through getStoreId, so it can show
	 * the toast and pass "".
	 */
	public Intent createStoreIntent() {
		return CntUtils.newStoreIntent(this.getStoreId());
	}

	public Intent createStoreIntentOf(String storeId) {
		return CntUtils.newStoreIntent(storeId);
	}

	public Intent createStoreIntentFor(Context context, Class<?> cls) {
		return CntUtils.newStoreIntent(context, cls, this.getStoreId());
	}

	public Intent createStoreIntentWith(Context context, Class<?> cls, String storeId) {
		return CntUtils.newStoreIntent(context, cls, storeId);
	}

	public Intent createStoreIntentPair(String key, String val) {
		return CntUtils.newStoreIntent(key, val);
	}

	public Intent createTypedStoreIntent(String type) {
		return CntUtils.newStoreIntent(type, this.getStoreId());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		flag = Utils.getFlag();
		DataCollection.getInstance().visitCollectFragment("in", userManager.getStoreId()+"", getAdText(), chatManager.getUserId()+"", getClass().getSimpleName(), flag);

		XunXinApplication.getInstance().initOnFirstLaunch();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DataCollection.getInstance().visitCollectFragment("out", userManager.getStoreId() + "", getAdText(), chatManager.getUserId() + "", getClass().getSimpleName(), flag);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {//隐藏
			DataCollection.getInstance().visitCollectFragment("out", userManager.getStoreId() + "", getAdText(), chatManager.getUserId() + "", getClass().getSimpleName(), flag);
		}else{
			DataCollection.getInstance().visitCollectFragment("in", userManager.getStoreId()+"", getAdText(), chatManager.getUserId()+"", getClass().getSimpleName(), flag);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// 设置语言
		SharedPreferences prefs = this.getActivity().getSharedPreferences("language", Context.MODE_PRIVATE);
		// A non-empty lang value wins. Otherwise def_lang is used, defaulting to "zh_CN". Both
		// branches convert the code the same way, so "en_US" becomes language en, country US.
		String lang = prefs.getString("lang", "");
		Locale myLocale;
		if (StringUtils2.isEmptyOrNull(lang)) {
			lang = prefs.getString("def_lang", "zh_CN");
			// The stored code is read as a language tag, so "zh_CN" gives language zh and
			// country CN.
			myLocale = Locale.forLanguageTag(lang.replace('_', '-'));
		} else {
			myLocale = Locale.forLanguageTag(lang.replace('_', '-'));
		}
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// The resources configuration is updated in place on each onStart, so strings looked up
		// after this point use the new locale.
		conf.locale = myLocale;
		res.updateConfiguration(conf, dm);
	}

}
