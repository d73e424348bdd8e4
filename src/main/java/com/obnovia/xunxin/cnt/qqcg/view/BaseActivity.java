/*
 * Base activity that screens extend for shared start-up and shutdown. It logs store enter and
 * leave events, removes the title bar, sets a translucent dark status bar and adds itself to the
 * application's activity list, removing itself again on destroy. It also passes pause and resume
 * to analytics and reapplies the saved language on each start. Helper methods read the store id
 * from the launching intent, build store intents from that id or from one passed in, and lazily
 * wrap the layout's root view in a TitleBar.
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

import app.session.AccountManager2;
import app.util.StringUtils2;

import com.example.statisticslib.DataCollection;
import com.example.utils.ConfigManger;
import com.example.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import app.util.StatusBarUtils;

import java.util.Locale;

/**
 * Activity基类
 */
public class BaseActivity extends Activity {
	private TitleBar titleBar = null;
	public UserSession account = UserSession.getInstance();
	protected AccountManager2 storeManager = AccountManager2.getInstance();
	/**
	 * Read once in onCreate and reused for the leave event in onDestroy, so both events carry the
	 * same value.
	 */
	String flag;
	/**
	 * 获取flag参数的方法
	 * @return ad或null
	 */
	public String getAdFlag() {
		// Returns the configured "ad" string only when "is_ad" is true, and null otherwise.
		String ad = null;
		boolean isAd = ConfigManger.getInstance(this).getBool("is_ad");
		if (isAd) {
			ad = ConfigManger.getInstance(this).getString("ad");
		}
		return ad;
	}

	public String getStoreId() {
		String storeId = getIntent().getStringExtra("store_id");
		// A missing or empty extra becomes "", so callers never get null.
		return StringUtils2.isEmptyOrNull(storeId) ? "" : storeId;
	}

	public TitleBar getTitleBar() {
		if (titleBar == null) {
			// Wraps the first child of the content frame, so setContentView must have run before
			// the first call. The result is cached for later calls.
			titleBar = new TitleBar(this, ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0));
		}
		return titleBar;
	}

	public LinearLayout getXunxinWaiting() {
		return ((LinearLayout)findViewById(R.id.xunxin_waiting));
	}

	public Intent newStoreIntent(){
		return CntUtils.newStoreIntent(getStoreId());
	}

	public Intent newStoreIntentAction(String action){
		return CntUtils.newStoreIntent(action, getStoreId());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flag = Utils.getFlag();
		//打点：店铺进入
		DataCollection.getInstance().visitCollect("in",storeManager.getStoreId()+"",getAdFlag(),account.getUserId()+"",this,flag);

		// requestWindowFeature must run before setContentView, which subclasses call after
		// super.onCreate returns.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	//去除标题栏
		StatusBarUtils.setRootViewFitsSystemWindows(this, false);
		StatusBarUtils.setTranslucentStatusBar(this);
		StatusBarUtils.applyDarkStatusBar(this);
		// Paired with removeActivity in onDestroy so the application's list holds only live
		// activities.
		XunXinApplication.getInstance().addActivity(this);
        // 记录当前打开的Activity
		ConfirmDialog.setCurrentActivity(this.getLocalClassName());
		XunXinApplication.getInstance().initOnFirstLaunch();
	}

	@Override
	protected void onDestroy() {
        super.onDestroy();
        XunXinApplication.getInstance().removeActivity(this);
        //打点：店铺离开
		DataCollection.getInstance().visitCollect("out",storeManager.getStoreId()+"",getAdFlag(),account.getUserId()+"",this,flag);

    }

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

    public void onTerminate() { }

	//语言切换
	@Override
	protected void onStart() {
		super.onStart();
		// The saved "lang" wins. If it is empty, "def_lang" is used, and if that is missing too,
		// "zh_CN" is used.
		SharedPreferences shared = getSharedPreferences("language", 0);
		String lang = shared.getString("lang", "");
		Locale l;
		if (StringUtils2.isEmptyOrNull(lang)) {
			String deflang = shared.getString("def_lang", "zh_CN");
			// Underscores become hyphens because forLanguageTag expects BCP 47 tags: "zh_CN"
			// becomes "zh-CN", which parses to Chinese (China), while the underscore form would
			// not parse as a tag.
			l = Locale.forLanguageTag(deflang.replace('_', '-'));
		} else {
			l = Locale.forLanguageTag(lang.replace('_', '-'));
		}
		Resources resources = getResources();//获得res资源对象
		DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
		Configuration config = resources.getConfiguration();//获得设置对象
		config.locale = l;
		// Runs on every onStart, so a changed language preference takes effect the next time an
		// activity starts.
		resources.updateConfiguration(config, dm);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public Intent newStoreIntent(String storeId){
		return CntUtils.newStoreIntent(storeId);
	}

	public Intent newStoreIntentAction(String action, String storeId){
		return CntUtils.newStoreIntent(action, storeId);
	}

	/**
	 * Uses the store id from this activity's intent for the target class.
	 */
	public Intent newStoreIntent(Context context, Class<?> klass) {
		return CntUtils.newStoreIntent(context, klass, getStoreId());
	}

	public Intent newStoreIntent(Context context, Class<?> klass, String storeId) {
		return CntUtils.newStoreIntent(context, klass, storeId);
	}

}
