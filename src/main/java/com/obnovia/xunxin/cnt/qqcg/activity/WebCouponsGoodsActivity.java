/*
 * Shows a goods-and-coupons web page in a WebView and links it to native screens. setupWebView
 * builds the URL from the intent's weburl plus from-code, token, device and language parameters,
 * exposes this activity to page script and posts the load. TimeoutWebViewClient starts a Timer at
 * each page start and shows the timeout layout when progress is still under 100% after
 * timeoutMillis; tapping that layout reloads. It also intercepts link navigation: goods-detail
 * links open GoodsDetailActivity through jumpToGoodsDetail, index links refresh the main screen,
 * same-host links load in place and others go to an outside viewer. The title-bar toggle calls the
 * page's vm.changeList and flips its own icon.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util.KeyboardHeightFixer;
import app.util.StringUtils2;
import app.bean.ActiveGoods;
import app.bean.GoodsBean2;
import app.store.dao.ActiveDao;
import app.store.dao.GoodsDao;

import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 商品列表优惠券页面
 *
 */
public class WebCouponsGoodsActivity extends BaseSearchActivity {
	/**
	 * Time a page may take to reach 100% progress before the timeout layout appears; after that
	 * the check repeats every 2 seconds.
	 */
	private long timeoutMillis = 15000; // 毫秒为单位
	
	private WebView webView = null;
	private RelativeLayout loadingLayout;
	private RelativeLayout timeoutLayout;
	private String url = "";
	private String title = "";
	private SecondTitleBar titleBar = null;
	
	private ImageView toggleView;
	private TimeoutWebViewClient webViewClient = null;
	private boolean listMode = true; // 列表模式，不是平铺模式，在点击切换按钮后不修改titlte
	
	/**
	 * Returns true at the first network whose state is CONNECTED, and false when there is no
	 * ConnectivityManager or no network is connected; each entry is printed before it is checked.
	 */
	public boolean isNetworkAvailable(Activity activity) {
	    Context context = activity.getApplicationContext();
	    // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
	    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connectivityManager == null) {
	        return false;
	    } else {
	        // 获取NetworkInfo对象
	        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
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
		// The id must be numeric: a missing or non-numeric value makes Long.valueOf throw
		// NumberFormatException.
		long id = Long.valueOf(goodsId);
		GoodsBean2 bean = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(getStoreId(), id);
		// A goods record from the local store that is not flagged notFound is passed whole.
		// Otherwise the detail screen gets an active-goods record or, when there is none, only the
		// id as a string.
		if((bean != null) && (bean.notFound != 1)) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("goodsBean", bean);
			Intent intent = newStoreIntent(this, GoodsDetailActivity.class);
        	intent.putExtras(bundle);
            startActivity(intent);
		} else {
			ActiveGoods activeBean = ActiveDao.getInstance().getByGoodsId(id);

	        Bundle bundle = new Bundle();
	        if(activeBean == null) {
	            bundle.putString("goods_id", "" + id);
	        } else {
	            bundle.putSerializable("ActiveBean", activeBean);
	        }
	        Intent intent = newStoreIntent(WebCouponsGoodsActivity.this, GoodsDetailActivity.class);
	        intent.putExtras(bundle);
	        startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.webview_activity);

		titleBar = getTitleBar();
		titleBar.setTitle(getString(R.string.xinpintuijian), Color.rgb(0xff, 0xff, 0xff));
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebCouponsGoodsActivity.this.finish();
			}
		});
		
		toggleView = new ImageView(this);
		toggleView.setImageResource(R.drawable.list_view_icon);
		titleBar.addRightContainerView(toggleView);
		toggleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page script does the actual switch; the call is posted so that loadUrl runs
				// on the WebView's thread.
				webView.post(new Runnable() {
					@Override public void run() {
						webView.loadUrl("javascript:vm.changeList()");
					}
				});
				// The icon shows the other mode, which the next tap switches to.
				if(listMode) {
					listMode = false;
					toggleView.setImageResource(R.drawable.grid_view_icon);
				} else {
					listMode = true;
					toggleView.setImageResource(R.drawable.list_view_icon);
				}
			}
		});
		setupWebView();
		
		KeyboardHeightFixer.createFor(this).attachListener();
	}

	@Override
	protected void onDestroy() {
		// Stops a pending timeout message and the timer so that neither fires into a destroyed
		// activity.
		timeoutHandler.removeMessages(1);
		if (webViewClient != null && webViewClient.timer != null) {
			webViewClient.timer.cancel();
			webViewClient.timer = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCoded, android.view.KeyEvent event) {
		// Back walks the WebView history first, and the activity finishes only when there is
		// nothing to go back to.
		if ((keyCoded == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;

		} else if (keyCoded == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Only a back step inside the WebView reports the key as consumed.
		return false;
	};

	@Override
	protected void onPause() {
		try {
			// The WebView's onPause is called through reflection; a missing method or a failing
			// call is only logged, and the pause goes on.
			Method m = webView.getClass().getMethod("onPause");
			m.invoke(webView, (Object[]) null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides any soft keyboard that a page field opened before the activity leaves the screen.
		imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
		super.onPause();
	};

	@Override
	protected void onResume() { 
		try {
			// Same reflective call as in onPause; the WebView resumes before the activity does.
			Method m = webView.getClass().getMethod("onResume");
			m.invoke(webView, (Object[]) null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		super.onResume();
	}


	/**
	 * Called from page script through the android bridge. These calls arrive off the UI thread, so
	 * the title-bar change is posted to the WebView. A title set here also stops onPageFinished
	 * from replacing it with the page's own title.
	 */
	@JavascriptInterface   
	public void title(final String text) { 
	    webView.post(new Runnable() { 
		    @Override 
		    public void run() {
		    	WebCouponsGoodsActivity.this.title = text;
		    	WebCouponsGoodsActivity.this.getTitleBar().setTitle(title, Color.rgb(0xff, 0xff, 0xff));
		    } 
	    });
	}

	/**
	 * Any message, whatever its what, swaps the loading layout for the timeout layout.
	 */
	private Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			timeoutLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		}

	};

	private void setupWebView() {
		
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_rl);
		timeoutLayout = (RelativeLayout) findViewById(R.id.time_out_rl);

		// May be null; onPageFinished then fills in the title from the loaded page.
		title = getIntent().getStringExtra("title");
		getTitleBar().setTitle(title, Color.rgb(0xff, 0xff, 0xff));
		
		// weburl is required: a null value throws at the first indexOf below.
		url = getIntent().getStringExtra("weburl");

		if (url.indexOf("http") != 0) {
			url = "http://" + url;
		}
		if (url.indexOf("&f=") < 0) {
			if (url.indexOf("?") < 0) {
				url = url + "?f=" + UserSession.getInstance().getFromCode();
			} else {
				url = url + "&f=" + UserSession.getInstance().getFromCode();
			}
		}
		if (url.indexOf("&token=") < 0) {
			url = url + "&token=" + UserSession.getInstance().getToken();
		}
		url = url + "&device=android&l=" + UserSession.getInstance().getLangCode() + "&sfrom=android";

		webView = (WebView) findViewById(R.id.webview);
		WebSettings w = webView.getSettings();
		// JavaScript is needed for the android bridge and for the toggle's vm.changeList call.
		w.setJavaScriptEnabled(true);
		w.setAllowFileAccess(true);
		w.setBuiltInZoomControls(true);
		w.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 自适应屏幕
		w.setUseWideViewPort(true);
		w.setLoadWithOverviewMode(true);
		w.setSupportMultipleWindows(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			w.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		String ua = webView.getSettings().getUserAgentString();
		// Page requests carry the default user agent with this suffix appended.
		webView.getSettings().setUserAgentString(ua + ";wjdapp/qqcg");

		// Exposes this activity to page script under the name android; on current Android only
		// @JavascriptInterface methods such as title can be reached.
		webView.addJavascriptInterface(this, "android");

		if (!StringUtils2.isEmptyOrNull(url)) {
			// The load is posted, so it runs after the WebViewClient below is set, and
			// onPageStarted starts a timer for the first page as well.
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(url);
				}
			});
		}
		webView.setWebChromeClient(new WebChromeClient());
		webViewClient = new TimeoutWebViewClient();
		webView.setWebViewClient(webViewClient);

		// Retries the same URL and shows the loading layout; the new onPageStarted restarts the
		// timer, and onPageFinished hides both layouts.
		timeoutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils2.isEmptyOrNull(url)) {
					webView.post(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl(url);
						}
					});
				}
				loadingLayout.setVisibility(View.VISIBLE);
			}
		});

	}

	private class TimeoutWebViewClient extends WebViewClient {
		/**
		 * Timer for the current page load; it is null when no load is being watched.
		 */
		private Timer timer;

		@Override
		public void onPageFinished(WebView view, String url) {
			
			String title = view.getTitle();
			if(title == null){
				title = "";
			}
			// A title from the intent or from page script takes precedence; the page's own title
			// is used only when none is set.
			if(StringUtils2.isEmptyOrNull(WebCouponsGoodsActivity.this.title)){
				WebCouponsGoodsActivity.this.title = title;
				WebCouponsGoodsActivity.this.getTitleBar().setTitle(title, Color.rgb(0xff, 0xff, 0xff));
			}
			super.onPageFinished(view, url);

			// The layouts are hidden only when a timer exists, so a load that started without
			// network, or one that already timed out, keeps the timeout layout.
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timeoutLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
			}

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("testTimeout", "onPageStarted...........");
			super.onPageStarted(view, url, favicon);

			if (isNetworkAvailable(WebCouponsGoodsActivity.this)) {
				// A cancelled Timer cannot schedule again, so each page start that has a network
				// gets a fresh one.
				if (timer == null) {
					timer = new Timer();
				} else {
					timer.cancel();
					timer.purge();
					timer = null;
					timer = new Timer();
				}
			} else {
				// Without a connection the timeout layout shows at once and no timer is started.
				android.os.Message msg = new android.os.Message();
				msg.what = 1;
				timeoutHandler.sendMessage(msg);
				if (timer != null) {
					timer.cancel();
					timer.purge();
					timer = null;
				}
				return;
			}

			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					// The TimerTask runs on the Timer's thread, so the progress check is posted to
					// the WebView.
					webView.post(new Runnable() {
						@Override
						public void run() {
							// Below 100% the load counts as timed out, e.g. 60% after 15 s. At
							// 100% the task keeps firing every 2 s until onPageFinished cancels
							// it.
							if (webView.getProgress() < 100) {
								Log.d("testTimeout", "timeout...........");
								android.os.Message msg = new android.os.Message();
								msg.what = 1;
								timeoutHandler.sendMessage(msg);
								if (timer != null) {
									timer.cancel();
									timer.purge();
									timer = null;
								}
							}
						}
					});
				}
			};
			// First check after timeoutMillis, then every 2000 ms.
			timer.schedule(timerTask, timeoutMillis, 2000);
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			// Links are routed by the query parameters c and a: c=goods with a=goods_detail opens
			// the native detail for id, and c=index with a=index refreshes the main screen and
			// stays on this page; other hosts open outside and same-host links load here.
			final Map<String, String> pheramaters = StringUtils2.parseQueryParams(url);
			if(pheramaters != null){
				if(pheramaters.containsKey("c") && pheramaters.get("c").equalsIgnoreCase("goods") && pheramaters.containsKey("a") && pheramaters.get("a").equalsIgnoreCase("goods_detail")){
					jumpToGoodsDetail(pheramaters.get("id"));
				} else if(pheramaters.containsKey("c") && pheramaters.get("c").equalsIgnoreCase("index") && pheramaters.containsKey("a") && pheramaters.get("a").equalsIgnoreCase("index")){
					XunXinApplication.getInstance().refreshMainScreen();
				} else if (!isPageHost(url)) {
					openOutside(url);
				} else {
					view.post(new Runnable() {
						@Override
						public void run() {
							view.loadUrl(url);
						}
					});
				}
			}else if (!isPageHost(url)) {
				openOutside(url);
			}else{
				view.post(new Runnable() {
					@Override
					public void run() {
						view.loadUrl(url);
					}
				});
			}
			// Always returns true, so the WebView never follows a link on its own; same-host links
			// are loaded explicitly above.
			return true;
		}

		// Only links of the page's own site load here, with the "android" bridge; others open in the browser.
		private boolean isPageHost(String target) {
			// Compares against the host of the built url field, not the current page. Case is
			// ignored, and if that URL has no host nothing matches, so every link then opens
			// outside.
			String host = Uri.parse(WebCouponsGoodsActivity.this.url).getHost();
			return host != null && host.equalsIgnoreCase(Uri.parse(target).getHost());
		}

		private void openOutside(String target) {
			try {
				// When no app can view the link, the exception is only logged and the click is
				// dropped.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
