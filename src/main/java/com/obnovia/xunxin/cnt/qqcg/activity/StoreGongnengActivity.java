/*
 * Shows the app's help page in a WebView. The page URL carries the user id, the store id and the
 * login parameter, and the title bar's share button sends the page title together with a link. The
 * share link leaves out the l login parameter that the loaded URL carries. The WebViewClient keeps
 * link navigation inside the view and replaces the share title with the loaded page's title.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.config.AppConfig;
import app.session.AccountManager2;
import app.util.StringUtils2;

import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

public class StoreGongnengActivity extends BaseSearchActivity{
	private String url;
	private String shareUrl;
	private String title;
	private String tag = "StoreGongnengActivity";
	private WebView webView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.store_gongneng_activity);
		
		SecondTitleBar titlebar = getTitleBar();
		
		title = getString(R.string.gongnengjieshao);
		titlebar.setTitle(getString(R.string.gongnengjieshao), Color.rgb(255, 255, 255));
		titlebar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		titlebar.setRightButton(R.drawable.goods_look_share,
				new View.OnClickListener() {
					public void onClick(View view) {
						Intent intent = new Intent(Intent.ACTION_SEND);  
		            	intent.setType("text/plain");
		            	String text = title + "," + shareUrl;
		            	intent.putExtra(Intent.EXTRA_TEXT, text);
		            	startActivity(Intent.createChooser(intent, getString(R.string.xxfenxiang)));
					}
				});
		
		url = AppConfig.getWebsiteAppUrl() +"/user-help-android";
		// The query carries the user id as f, the store id as se, and fixed values for cl and pt.
		String query = url+ "/?f="+UserSession.getInstance().getUserId() +"&cl=0&se=" +AccountManager2.getInstance().getStoreId() + "&pt=" + 2;
		shareUrl = query + "&sfrom=android";
		url = query + "&l=" + UserSession.getInstance().getLoginParam() + "&sfrom=android";
		initWebView();
		
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initWebView() {
		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();   
        // JavaScript and file access are turned on so the help page can run its scripts.
        webSettings.setJavaScriptEnabled(true);   
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        //兼容https, http
        if (Build.VERSION.SDK_INT >= 21) {//android5.0的https 和http混合模式问题
        	// From API 21 on, a page loaded over https may also load some http content instead of
        	// having it blocked.
        	webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
        //在原UA上加上”;wjdapp/qqcg“ 
    	String ua = webView.getSettings().getUserAgentString();
    	// Appends ";wjdapp/qqcg" to the default user agent string, so the served page can
    	// recognise requests made by this app.
    	webView.getSettings().setUserAgentString(ua + ";wjdapp/qqcg");
    	
        webView.loadUrl(url);  
		webView.setWebViewClient(new HelpWebViewClient());
    }
	
	private class HelpWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {

			String t = view.getTitle();
			// A page without a title leaves the title bar and the share title unchanged.
			if(t == null) {
				return;
			}
			
			// The title set in onCreate is not empty, so the title bar keeps its text. The title
			// field still takes the page title, and sharing uses that.
			if(StringUtils2.isEmptyOrNull(title)){
				getTitleBar().setTitle(t, Color.rgb(255, 255, 255));
			}
			title = t;

			super.onPageFinished(view, url);
		}

		/**
		 * 当点击站内连接的时候，应该执行的动作
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link opens in this WebView, and returning true stops the system from handing
			// it to another app.
			view.loadUrl(url);
			return true;
		}
	}
	private void initData() {
		
	}

}
