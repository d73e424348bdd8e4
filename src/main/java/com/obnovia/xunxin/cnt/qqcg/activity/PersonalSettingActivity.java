/*
 * Settings screen whose list rows open the language page, the about page, and the user-agreement
 * web page, and whose exit button logs the user out. Logout drops local session state, disconnects
 * and logs out of the IM service, closes the database and cache, then opens the login screen and
 * finishes.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import app.config.AppConfig;
import app.session.TimedCache;
import app.session.AccountManager2;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.srv.cntim.data.DatabaseHelper;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.SettingAdapter;
import com.obnovia.xunxin.cnt.qqcg.util.AddressPreference;
import com.obnovia.xunxin.cnt.qqcg.view.BaseActivity;
import com.obnovia.xunxin.cnt.qqcg.view.TitleBar;

public class PersonalSettingActivity extends BaseActivity {
	Button exitButton;
	ListView listView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_setting);
		initTitleBar();
		initViews();
		initListeners();
	}

	private void initListeners() {
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long arg3) {
				Intent intent;
				// Only positions 2, 3 and 4 react; a tap on any other row does nothing.
				if (pos == 2) {
					intent = PersonalSettingActivity.this.newStoreIntent();
					intent.setClass(PersonalSettingActivity.this, MultilingualActivity.class);
					PersonalSettingActivity.this.startActivity(intent);
				} else if (pos == 3) {
					intent = PersonalSettingActivity.this.newStoreIntent();
					intent.setClass(PersonalSettingActivity.this, StoreAboutOurActivity.class);
					PersonalSettingActivity.this.startActivity(intent);
				} else if (pos == 4) {
					// This row uses a plain Intent rather than newStoreIntent and passes the page
					// title and a URL built from the configured base address plus
					// "/user-agreement/?cl=0&pt=2".
					intent = new Intent();
					intent.setClass(PersonalSettingActivity.this, WebViewActivity.class);
					intent.putExtra("title", getString(R.string.yhfwxy));
					intent.putExtra("weburl", new StringBuilder(String.valueOf(AppConfig.getWebsiteAppUrl())).append("/user-agreement").append("/?cl=0&pt=2").toString());
					PersonalSettingActivity.this.startActivity(intent);
				}
			}
		});
	}

	private void initTitleBar() {
		TitleBar titleBar = getTitleBar();
		titleBar.setTitleTextColor(getString(R.string.set), Color.rgb(255, 255, 255));
		titleBar.setLogoWithClick(R.drawable.back_btn, new View.OnClickListener() {
			public void onClick(View v) {
				PersonalSettingActivity.this.finish();
			}
		});
	}

	private void initViews() {
		this.exitButton = (Button) findViewById(R.id.bt_exit);
		this.exitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PersonalSettingActivity.this.logout();
			}
		});
		this.listView = (ListView) findViewById(R.id.lv_settings);
		this.listView.setAdapter(new SettingAdapter(this));
	}

	/**
	 * Other activities are finished first, and the empty token is saved before the session is
	 * cleared, so no stored token survives once the login screen appears.
	 */
	public void logout() {
		XunXinApplication.getInstance().finishActivitiesExcept(PersonalSettingActivity.class);
		AddressPreference.instance = null;
		UserSession.getInstance().setToken("");
		UserSession.getInstance().save();
		UserSession.getInstance().clear();
		AccountManager2.getInstance().getPrefs().edit().clear().apply();
		// The IM steps are wrapped so that an exception there still lets the database close, the
		// cache clear, and navigation to login happen.
		try {
			if (XunXinApplication.getInstance().getImService() != null) {
				XunXinApplication.getInstance().getImService().disconnect();
			}
			// The callback only logs, so a failed IM logout does not change the flow.
			TIMManager.getInstance().logout(new TIMCallBack() {
				public void onSuccess() {
					Log.d("MainActivity", "success");
				}

				public void onError(int code, String des) {
					Log.d("MainActivity", "logout failed. code: " + code + " errmsg: " + des);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		DatabaseHelper.closeInstance();
		TimedCache.getInstance().clear();
		Intent intent = newStoreIntent();
		intent.setClass(this, LoginRegisterActivity.class);
		startActivity(intent);
		finish();
	}
}
