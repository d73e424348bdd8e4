/*
 * Base activity that sets up a title-less window with a translucent, dark status bar, registers
 * itself with the application's activity lists for its lifetime, and applies a saved language
 * choice on every start. It also carries the current store id, taken from the launching intent's
 * "store_id" extra, into new intents built through the CntUtils.newStoreIntent overloads.
 * Subclasses must set their content view before calling getHelper, because the title bar wraps the
 * first child of the content frame.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import app.util.StringUtils2;
import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import app.util.StatusBarUtils;

import java.util.Locale;

public class BaseActivity2 extends FragmentActivity{
	private SecondTitleBar helper = null;
	/**
	 * Shared session singleton, resolved once when the activity object is created.
	 */
	protected UserSession imService = UserSession.getInstance();

	public Intent buildStoreIntent(String some_store_id) {
		return CntUtils.newStoreIntent(some_store_id);
	}
	
	/**
	 * Builds an intent for the given store id that also carries this activity's own store id from
	 * getStoreId.
	 */
	public Intent buildStoreIntentWithId(String some_store_id) {
		return CntUtils.newStoreIntent(some_store_id,this.getStoreId());
	}
	/**
	 * Returns the "store_id" intent extra, with a missing or empty value turned into "", so
	 * callers that forward it never pass null.
	 */
	public String getStoreId(){
		String storeId = this.getIntent().getStringExtra("store_id");
		if(StringUtils2.isEmptyOrNull(storeId)){
			storeId = "";
		}
		
		return storeId;
	}
	
	/**
	 * Created lazily on first call and then reused; it wraps the first child of
	 * android.R.id.content, so calling it before the subclass sets its content view finds no child
	 * to wrap.
	 */
	public SecondTitleBar getHelper(){
		if(helper == null){
			helper = new SecondTitleBar(this
					, ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0));
		}
		return helper;
	}
	public LinearLayout getWaitingView(){
		return (LinearLayout)findViewById(R.id.xunxin_waiting);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs after super.onCreate but before any subclass can call setContentView, which is the
		// latest point a window feature may be requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		StatusBarUtils.setRootViewFitsSystemWindows(this, false);
		StatusBarUtils.setTranslucentStatusBar(this);
		StatusBarUtils.applyDarkStatusBar(this);
		// Each activity is added to both application lists here and removed from both in
		// onDestroy, so the lists only hold activities that have not been destroyed.
		XunXinApplication.getInstance().addActivity(this);
		XunXinApplication.getInstance().addPendingActivity(this);
		ConfirmDialog.setCurrentActivityName(getLocalClassName());
		
        XunXinApplication.getInstance().initOnFirstLaunch();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		XunXinApplication.getInstance().removeActivity(this);
		XunXinApplication.getInstance().removePendingActivity(this);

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
		
		// The language is read again on every start, so a choice saved elsewhere takes effect when
		// an activity comes back to the foreground.
		SharedPreferences preferences = getSharedPreferences(
                "language", Activity.MODE_PRIVATE);
        String langInitial = preferences.getString("lang", "");
       
        Locale language=null;
        // An empty "lang" falls back to "def_lang", which itself defaults to "zh_CN"; underscores
        // become hyphens because forLanguageTag expects a BCP 47 tag, so "zh_CN" becomes "zh-CN".
        if(StringUtils2.isEmptyOrNull(langInitial)){
        	String def_lang = preferences.getString("def_lang","zh_CN");
        	language = Locale.forLanguageTag(def_lang.replace('_', '-'));
        }else{
        	language = Locale.forLanguageTag(langInitial.replace('_', '-'));
        }
        
        Resources resources = this.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // Writes the locale straight into the shared Resources configuration and pushes it with
        // updateConfiguration, so string lookups after this point use the chosen language.
        config.locale = language;
        resources.updateConfiguration(config, dm);
	}

	@Override
	protected void onStop() {

		super.onStop();
	}
	
	/**
	 * Like buildStoreIntentForId, but passes this activity's own store id so the target class
	 * opens for the same store.
	 */
	public Intent buildStoreIntentFor(Context context, Class<?> cls) {
		return CntUtils.newStoreIntent(context, cls, this.getStoreId());
	}
	
	public Intent buildStoreIntentForId(Context context, Class<?> cls, String storeID) {
		return CntUtils.newStoreIntent(context, cls, storeID);
	}
	
	public Intent buildCurrentStoreIntent() {
		return CntUtils.newStoreIntent(this.getStoreId());
	}

	public Intent buildStoreIntentPair(String cls, String storeID) {
		return CntUtils.newStoreIntent(cls, storeID);
	}
}
