/*
 * Shows the user's promotion page in a WebView. onCreate builds the page address from the
 * account's promotion URL plus member parameters and a signed key. setupWebView then configures
 * the view, loads that address and installs clients that keep every link inside the view and turn
 * JavaScript alerts into the app's confirm dialog.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.session.AccountManager2;
import app.util.Md5Util;
import app.util.StringUtils2;

import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.util.HashMap;
import java.util.Map;

public class MyExpandActivity extends BaseSearchActivity {

	private WebView webView = null;
	private String title;
	private String url;

	private void setupWebView() {
		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		// JavaScript is on so page scripts run; their alerts go through the chrome client set
		// below.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		// setMixedContentMode exists only from API 21, so older devices keep their default.
		if (Build.VERSION.SDK_INT >= 21) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		String old = webView.getSettings().getUserAgentString();

		// Appends the app marker to the default user agent, so every request from this view
		// carries it.
		webView.getSettings().setUserAgentString(old + ";wjdapp/qqcg");

		webView.loadUrl(url);
		webView.setWebViewClient(new ExpandWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView webView, String url, String message,
					final JsResult result) {
				final ConfirmDialog dialog = new ConfirmDialog(
						MyExpandActivity.this, "MyExpandActivity", 1);
				dialog.setTitle(message);
				dialog.setButton(new ConfirmDialog.OnButtonClickListener() {

					@Override
					public void onBtnClicked() {
						dialog.dismiss();
						// Confirming releases the page script blocked in alert(). The dialog is
						// non-cancelable, so it cannot close without this confirm.
						result.confirm();
					}
				}, R.string.queding);
				dialog.setCancelable(false);
				dialog.show();
				// Returning true tells the WebView the alert has been handled, so it shows no
				// dialog of its own.
				return true;
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myexpand_activity);

		SecondTitleBar bar = getTitleBar();
		bar.setTitle(getString(R.string.wodetuiguang), Color.rgb(255, 255, 255));
		bar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title = getString(R.string.wodetuiguang);
		String username = UserSession.getInstance().getMemberName();
		String privateKey = "KEY_SALT_PLACEHOLDER";
		String key = username + privateKey;
		// The key parameter is the MD5 of the member name joined with a fixed string.
		String md5Key = Md5Util.md5(key);

        url = AccountManager2.getInstance().getPromotionUrl();
		Map<String, String> params = new HashMap<String, String>();
		String from = AccountManager2.getInstance().getFrom();
		String mallName = AccountManager2.getInstance().getMallName();
		params.put("from", from);
		params.put("mall_name", mallName);
		params.put("member_name", username);
		params.put("user_id", UserSession.getInstance().getUserId() + "");
		params.put("key", md5Key);
		// Each pair is appended with "&", never "?", so the promotion URL must already have a
		// query part. HashMap gives no fixed order, so parameter order may vary between runs.
		// Values pass through Uri.encode, but the trailing cl, se and pt parameters are appended
		// as they are.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String paramName = entry.getKey();
			String paramValue = entry.getValue();
			url += "&" + paramName + "=" + Uri.encode(paramValue);
		}
		url += "&cl=0&se=" + AccountManager2.getInstance().getStoreId() + "&pt=2";
		setupWebView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private class ExpandWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			String title = view.getTitle();
			if (null == title) {
				return;
			}
			// onCreate fills title with the wodetuiguang string, so the bar shows the page title
			// only when that string is empty. After the first finished page, the field holds the
			// page title.
			if (StringUtils2.isEmptyOrNull(MyExpandActivity.this.title)) {
				getTitleBar().setTitle(title, Color.rgb(255, 255, 255));
			}
			MyExpandActivity.this.title = title;
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every link the page navigates to in this same view; returning true stops the
			// default handling.
			view.loadUrl(url);
			return true;
		}
	}

	private void doNothing() {

	}
}
