/*
 * Base plain Activity for search screens, with the same visit tracking and store-intent helpers as
 * BaseLanguageActivity plus a search box in the title bar. initSearchTitle must run after
 * setContentView: it inflates search_top_view into the cached SecondTitleBar and sends every edit
 * to searchStr, which is empty here. onCreate registers the activity with the application both as
 * a normal and as a pending activity and logs an "in" visit. onDestroy undoes both registrations,
 * resets a SystemUtil throttle and logs "out". Unlike BaseLanguageActivity, onStart does not
 * reapply the saved language.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import app.util.SystemUtil;

public class BaseSearchActivity extends Activity {

	/**
	 * mTopView, mSearch and mSearchimg stay null until initSearchTitle runs; getSearchStr throws
	 * NullPointerException before that.
	 */
	public View mTopView;
	public EditText mSearch;
	public ImageView mSearchimg;
	/**
	 * Captured in onCreate so the "in" and "out" visit records share one flag.
	 */
	String flag;

	private SecondTitleBar titleBar = null;

	protected UserSession imManager = UserSession.getInstance();
	protected AccountManager2 accountManager = AccountManager2.getInstance();

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CommonUtil.applyAppLocale(newBase));
	}

	/**
	 * Called from afterTextChanged with the whole current text after each edit; empty here, so
	 * typing has no effect unless a subclass overrides it.
	 */
	public void searchStr(Editable s) {

	}

	public String getAdFlag() {
		return ConfigManger.getInstance(this).getBool("is_ad") ? ConfigManger.getInstance(this).getString("ad") : null;
	}

	public String getSearchStr() {
		// Trimmed, so "  abc " yields "abc" and text made only of spaces yields "".
		return mSearch.getText().toString().trim();
	}

	public String getStoreId() {
		String storeId = getIntent().getStringExtra("store_id");
		if (StringUtils2.isEmptyOrNull(storeId)) {
			// A missing or empty extra falls back to the logged-in account's store id, turned into
			// a string.
			storeId = "" + AccountManager2.getInstance().getStoreId();
		}
		return storeId;
	}

	public SecondTitleBar getTitleBar() {
		// Built from the first child of the content frame on first use and then cached, so the
		// first call must follow setContentView.
		if (titleBar == null) {
			titleBar = new SecondTitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		}
		return titleBar;
	}

	public LinearLayout getXunxinWaiting(){
		return ((LinearLayout)findViewById(R.id.xunxin_waiting));
	}

	public void initSearchTitle() {
		SecondTitleBar titleBar = getTitleBar();
		// Inflated with a null parent; the view is attached only when setCustomView receives it
		// below.
		mTopView = LayoutInflater.from(this).inflate(R.layout.search_top_view, null);

		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setCustomView(mTopView);
		mSearchimg = (ImageView) mTopView.findViewById(R.id.search_img);
		mSearch = (EditText) mTopView.findViewById(R.id.search_et);
		// Only afterTextChanged does work; the other two callbacks just print to standard output.
		mSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				System.out.println("onTextChanged");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				System.out.println("beforeTextChanged");
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fires after every edit, deletions included, so searchStr sees each in-between
				// string, not only a finished query.
				searchStr(s);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flag = Utils.getFlag();
		DataCollection.getInstance().visitCollect("in", "" + accountManager.getStoreId(), getAdFlag(), "" + imManager.getUserId(), this, flag);
		// requestWindowFeature has to be called before setContentView, and subclasses set their
		// content after super.onCreate returns, so it is called here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		StatusBarUtils.setRootViewFitsSystemWindows(this, false);
		StatusBarUtils.setTranslucentStatusBar(this);
		StatusBarUtils.applyDarkStatusBar(this);
		XunXinApplication.getInstance().addActivity(this);
		// Paired with removePendingActivity in onDestroy, as addActivity is paired with
		// removeActivity.
		XunXinApplication.getInstance().addPendingActivity(this);
		ConfirmDialog.setCurrentActivityName(getLocalClassName());
		XunXinApplication.getInstance().initOnFirstLaunch();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the throttle whenever a search screen is destroyed, before it is unregistered.
		SystemUtil.resetThrottle();
		XunXinApplication.getInstance().removeActivity(this);
		XunXinApplication.getInstance().removePendingActivity(this);
		DataCollection.getInstance().visitCollect("out", "" + accountManager.getStoreId(), getAdFlag(), "" + imManager.getUserId(), this, flag);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Overloads without a storeId use getStoreId, which here falls back to the account's store id
	 * instead of "".
	 */
	public Intent newStoreIntent() {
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
