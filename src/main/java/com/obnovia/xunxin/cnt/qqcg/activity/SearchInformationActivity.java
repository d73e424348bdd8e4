/*
 * Shows a store's news search page in a WebView and turns links clicked inside it into native
 * screens. onCreate adds session parameters to the store search URL, and initWebView loads it. For
 * each page load, SearchWebViewClient starts a Timer; if the page is still below full progress
 * after timeoutMillis, it replaces the loading view with a tappable timeout view through handler.
 * Clicked links are routed by their c and a query parameters: they can close the screen, open
 * goods detail, open a news detail WebViewActivity, reload, or refresh the main screen. The
 * title-bar search button appends the typed name to the shared url field and reloads.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bean.ActiveGoods;
import app.bean.GoodsBean2;
import app.session.AccountManager2;
import app.store.dao.ActiveDao;
import app.store.dao.GoodsDao;
import app.util.StringUtils2;

import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SearchInformationActivity extends BaseSearchActivity {
	private WebView webView;
	private Context context;
	private EditText searchEdit;
	/**
	 * Delay in milliseconds before the first progress check after a page starts; later checks
	 * follow every 2000 ms.
	 */
	private long timeoutMillis = 5000;
	/**
	 * Built from the store domain when the activity is constructed; onCreate and the search button
	 * append more query parameters to this same field.
	 */
	private String url = AccountManager2.getInstance().getStoreDomainUrl()
			+ "/index.php?m=Service&c=MallNews&a=search_news&device=android";
	private RelativeLayout loadingLayout;
	private RelativeLayout timeOutLayout;
	/**
	 * Any message, whatever its what value, shows the timeout layout and hides the loading layout.
	 */
	private Handler handler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
			timeOutLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		}
	};
	/**
	 * Non-null while a load is being watched; it is cancelled and dropped on timeout or when
	 * offline, cancelled but kept by onPageFinished, and replaced by a fresh Timer each time a
	 * page starts while online.
	 */
	private Timer timer = null;

	/**
	 * Returns true at the first network from getAllNetworkInfo that is in the CONNECTED state, and
	 * false when there is no connectivity service or no connected entry.
	 */
	public boolean isNetworkAvailable(Activity activity) {
		Context context = activity.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		} else {
			// 获取NetworkInfo对象
			NetworkInfo[] networkInfo = connectivityManager
					.getAllNetworkInfo();
			if (networkInfo != null && networkInfo.length > 0) {
				for (int i = 0; i < networkInfo.length; i++) {
					System.out.println(i + "zhuangtai" + networkInfo[i].getState());
					System.out.println(i + "leixing" + networkInfo[i].getTypeName());
					// 判断当前网络状态是否为连接状态
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public void jumpToGoodsDetail(String goodsId) {
		// goodsId must be decimal digits; Long.valueOf throws NumberFormatException on null or any
		// other text.
		long itemId = Long.valueOf(goodsId);
		GoodsBean2 goodsBean = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(getStoreId(), itemId);
		// A local goods record is passed whole unless it is missing or flagged notFound 1; in that
		// case an active-goods record for the same id is passed if one exists, and otherwise only
		// the id as a string.
		if (goodsBean == null || goodsBean.notFound == 1) {
			ActiveGoods activeBean = ActiveDao.getInstance().getByGoodsId(itemId);
			Bundle bundle = new Bundle();

			Intent intent = null;
			if(activeBean == null){
				bundle.putString("goods_id", itemId + "");
			}else{
				bundle.putSerializable("ActiveBean", activeBean);
			}
			intent = newStoreIntent(context, GoodsDetailActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}else {
			Bundle bundle = new Bundle();
			bundle.putSerializable("goodsBean",goodsBean);
			Intent intent = null;
			intent = newStoreIntent(context, GoodsDetailActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_information_activity);
		// Appends store id, from, token and language once per activity instance, before
		// initWebView loads the url.
		url += "&se=" + AccountManager2.getInstance().getStoreId() + "&f="+UserSession.getInstance().getFrom()+"&token="+UserSession.getInstance().getToken()+"&l="+ UserSession.getInstance().getLang();
		context = this;
		initTitleBar();
		initWebView();
	}

	@Override
	protected void onPause() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		super.onPause();
	}

	private void initWebView() {
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_rl);
		timeOutLayout = (RelativeLayout) findViewById(R.id.time_out_rl);
		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); //  http images on https pages, not http scripts
		}
		String ua = webView.getSettings().getUserAgentString();
		webView.getSettings().setUserAgentString(ua+";wjdapp/qqcg");

		if (!StringUtils2.isEmptyOrNull(url))
			webView.loadUrl(url);
		webView.setWebViewClient(new SearchWebViewClient());
		timeOutLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the timeout view reloads the same url and shows the loading view; the
				// next watched load hides the timeout view again in onPageFinished.
				if (!StringUtils2.isEmptyOrNull(url))
					webView.loadUrl(url);
				loadingLayout.setVisibility(View.VISIBLE);
			}
		});
	}


	private class SearchWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.d("testTimeout","onPageFinished+++++++++++++++++++++++++"+ webView.getProgress());
			// Only a watched load clears both overlays; when the offline or timeout path has
			// already dropped the timer, the timeout layout stays visible.
			if (timer != null){
				timer.cancel();
				timer.purge();
				timeOutLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("testTimeout","onPageStarted...........");
			super.onPageStarted(view, url, favicon);
			// When offline, the timeout layout appears at once and any watch is stopped; no new
			// check is scheduled.
			if (!isNetworkAvailable((Activity) context)) {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
				if (timer != null) {
					timer.cancel();
					timer.purge();
					timer = null;
				}
				return;
			}else {
				// A cancelled Timer cannot schedule again, so a timer kept by onPageFinished is
				// cancelled again and a new one is made for this load.
				if (timer == null) {
					timer = new Timer();
				}else {
					timer.cancel();
					timer.purge();
					timer =null;
					timer = new Timer();
				}
				TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						// TimerTask.run executes on the timer's own thread, so the progress check
						// is posted to the WebView's UI thread, where its methods must be called.
						webView.post(new Runnable() {
							@Override
							public void run() {
								// Below 100 means the page is still loading after the delay; at
								// 100 nothing happens and the check repeats every 2000 ms until
								// onPageFinished cancels the timer.
								if (webView.getProgress() < 100){
									Log.d("testTimeout","timeout...........");
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessage(msg);
									if (timer != null) {
										timer.cancel();
										timer.purge();
										timer =null;
									}
								}
							}
						});
					}
				};
				timer.schedule(timerTask, timeoutMillis, 2000);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Routing uses the c and a query parameters, compared without regard to case; the url
			// parameter here shadows the activity field of the same name.
			Map<String, String> params = StringUtils2.parseQueryParams(url);

			if ((params.containsKey("c")) && (params.get("c").equalsIgnoreCase("MallNews"))
					&& (params.containsKey("a"))
					&& (params.get("a").equalsIgnoreCase("index"))) {
				finish();
			} else if ((params.containsKey("c"))
					&& (params.get("c").equalsIgnoreCase("goods"))
					&& (params.containsKey("a"))
					&& (params.get("a").equalsIgnoreCase("goods_detail"))) {
				// 商品详情
				jumpToGoodsDetail(params.get("id"));

			} else if ((params.containsKey("c"))
					&& (params.get("c").equalsIgnoreCase("MallNews"))
					&& (params.containsKey("a"))
					&& (params.get("a").equalsIgnoreCase("newsdetail"))) {
				// The news detail opens in WebViewActivity with device appended; the session token
				// is added only when its host matches the store domain.
				String nextUrl = url + "&device=android";
				if (isStoreDomainUrl(url)) {
					nextUrl += "&token="+ UserSession.getInstance().getToken();
				}
				Intent intent = newStoreIntent(context, WebViewActivity.class);
				intent.putExtra("weburl", nextUrl);
				startActivity(intent);
			} else if ((params.containsKey("c"))
					&& (params.get("c").equalsIgnoreCase("MallNews"))
					&& (params.containsKey("a"))
					&& (params.get("a").equalsIgnoreCase("search_news"))) {
				// 信息搜索
				url = url + "&device=android";
				if (isStoreDomainUrl(url)) {
					url = url + "&token="+ UserSession.getInstance().getToken();
				}
				// Both appends above change only the url parameter, not the field, so the url used
				// by the retry tap and the search button is unchanged.
				view.loadUrl(url);
			} else if ((params.containsKey("c"))
					&& (params.get("c").equalsIgnoreCase("index"))
					&& (params.containsKey("a"))
					&& (params.get("a").equalsIgnoreCase("index"))) {
				// 首页
				XunXinApplication.getInstance().refreshMainScreen();
			} else {
				// Any other link loads inside this same WebView.
				view.loadUrl(url);
			}
			// Returning true means the WebView never loads a clicked link by itself; each branch
			// that should show a page calls loadUrl on its own.
			return true;

		}

	}

	/**
	 * True only when both strings are non-empty and their hosts match ignoring case; scheme, port
	 * and path are not compared, and a target without a host gives false.
	 */
	private boolean isStoreDomainUrl(String target) {
		String domainUrl = AccountManager2.getInstance().getStoreDomainUrl();
		if (StringUtils2.isEmptyOrNull(domainUrl) || StringUtils2.isEmptyOrNull(target)) {
			return false;
		}
		String storeHost = Uri.parse(domainUrl).getHost();
		String targetHost = Uri.parse(target).getHost();
		return storeHost != null && storeHost.equalsIgnoreCase(targetHost);
	}

	private void initTitleBar() {
		SecondTitleBar titleBar = getTitleBar();
		mTopView = LayoutInflater.from(this).inflate(R.layout.search_top_view,
				null);
		titleBar.setLeftButton(R.drawable.back_btn,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		searchEdit = (EditText) mTopView.findViewById(R.id.search_et);
		TextView searchText = (TextView) mTopView
				.findViewById(R.id.search_text);
		searchText.setVisibility(View.VISIBLE);
		searchText.setText(getString(R.string.sousuo));
		searchText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String str = searchEdit.getText().toString().trim();
				InputMethodManager imm = (InputMethodManager) getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				// The name is added to the url field itself, so a later tap on the timeout view
				// reloads this search.
				url = url + "&name=" + str;
				webView.loadUrl(url);
			}
		});

		titleBar.setCustomView(mTopView);
	}

}
