/*
 * Shows the store's news page in a WebView inside a fragment and turns links on that page into
 * native screens. onCreate builds the start URL from the store domain and session values, and the
 * first onCreateView inflates the layout once, configures the WebView and queues the first load.
 * Each page start replaces a Timer watchdog. When the watchdog fires, or the device is offline, or
 * the WebView reports an error, a message goes to errorHandler. errorHandler reloads the URL up to
 * three times and then shows the timeout layout. onPageFinished resets that retry count and hides
 * the overlays.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.view.MySwipeRefreshLayout;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;
import com.obnovia.xunxin.cnt.qqcg.view.TitleBar;
import app.bean.ActiveGoods;
import app.bean.GoodsBean2;
import app.session.AccountManager2;
import app.store.dao.ActiveDao;
import app.store.dao.GoodsDao;
import app.util.StringUtils2;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class InformationActivity extends StoreFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set to the host activity in onCreate; used for inflating, building intents, and cast to
     * Activity when checking the network, so it must be an Activity.
     */
    Context context;
    private View rootView;

    private MySwipeRefreshLayout swipeRefresh;

    private LinearLayout emptyLayout;
    private RelativeLayout loadingLayout;
    private RelativeLayout timeOutLayout;
    private TextView refreshText;
    private WebView webView = null;

    /**
     * Delay before the first timeout check; after that the check repeats every 2000 ms until the
     * timer is cancelled.
     */
    private long timeoutMs = 15 * 1000;
    /**
     * Replaced on every page start and cancelled on error, finish and destroy; onPageFinished
     * cancels it but keeps the reference, so the next page start takes the cancel-and-recreate
     * branch.
     */
    private Timer timeoutTimer = null;

    /**
     * Only the base page at field initialisation; onCreate appends the store and session
     * parameters before any load uses it.
     */
    private String url = AccountManager2.getInstance().getStoreDomainUrl() + "/index.php?m=Service&c=MallNews&a=index&device=android";

    private DisplayImageOptions imageOptions;

    Activity activity;

    /**
     * Needs rootView inflated and imageOptions set by onCreate, since it looks up the title view
     * and loads the store logo with those options.
     */
    private void setupTopView() {
        TitleBar titleBar = this.getTitleBar(rootView.findViewById(R.id.title));
        View centerView = LayoutInflater.from(context).inflate(R.layout.information_top_view, null);
        centerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ImageView logoView = (ImageView) centerView.findViewById(R.id.top_logo);

        ImageLoader.getInstance().displayImage(AccountManager2.getInstance().getStoreLabel(), logoView, imageOptions);
        logoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        titleBar.hideLeftView();
        LinearLayout vll = (LinearLayout) centerView.findViewById(R.id.store_sousous_ll);
        vll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The search target depends on the host: MainActivity gets the store search, any
                // other host gets the news search.
                if (getActivity() instanceof MainActivity) {
                    Intent intent = createStoreIntentFor(context, StoreSearchActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = createStoreIntentFor(context, SearchInformationActivity.class);
                    startActivity(intent);
                }
            }
        });
        titleBar.addCenterViewWithParams(centerView);
        titleBar.hideRightLayout();
    }

    /**
     * Must run after onCreate has finished the URL, because it queues the first load of that URL
     * here.
     */
    private void initViews() {
        swipeRefresh = rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorScheme(R.color.orange, R.color.red,
                R.color.green, R.color.blue);

        loadingLayout = rootView.findViewById(R.id.loading_rl);
        timeOutLayout = rootView.findViewById(R.id.time_out_rl);
        refreshText = rootView.findViewById(R.id.tv_refresh);
        emptyLayout = rootView.findViewById(R.id.ll_empty);

        webView = (WebView) rootView.findViewById(R.id.webview);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true); //可以缩放
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 自适应
        // Wide viewport together with overview mode makes pages lay out at their declared width
        // and then zoom out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // The mixed-content setting only exists from API 21, so older devices keep the WebView
        // default.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        String oldUserAgentString = webView.getSettings().getUserAgentString();

        // 加上个有效浏览器特征
        webView.getSettings().setUserAgentString(oldUserAgentString + ";wjdapp/qqcg");

        // The load is posted, so it runs after this method returns; by then PageLoadClient from
        // below is set and sees the first onPageStarted.
        if (!StringUtils2.isEmptyOrNull(url)) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
        }

        webView.setWebViewClient(new PageLoadClient());

        // Manual reload from the refresh text; it shows the loading layout but leaves loadRetries
        // as it is, so earlier failures still count toward the limit of three.
        refreshText.setOnClickListener(new View.OnClickListener() {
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

        timeOutLayout.setOnClickListener(new View.OnClickListener() {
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getActivity();

        // Adds store id, user id, token and login name, so the URL becomes base +
        // "&se=<storeId>&f=<userId>&token=<token>&l=<login>&sfrom=android".
        url += "&se=" + AccountManager2.getInstance().getStoreId() + "&f=" + UserSession.getInstance().getUserId() + "&token=" + UserSession.getInstance().getToken() + "&l=" + UserSession.getInstance().getLoginName() + "&sfrom=android";
        imageOptions = XunXinApplication.getDetailMemberOptions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built only once and reused. Later calls detach it from its old parent
        // and return it again, so the WebView keeps its loaded page.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.information_acitvity, container, false);

            initViews();

            RelativeLayout topView = (RelativeLayout) rootView.findViewById(R.id.top_view);

            // The top spacer view is hidden below API 19.
            if (Build.VERSION.SDK_INT < 19) {
                topView.setVisibility(View.GONE);
            }

            setupTopView();
        }
        // Remove rootView from previous parent view
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops the watchdog so no queued task posts to the WebView after the fragment is
        // destroyed.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
            timeoutTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // Reloads whatever page is currently shown, not the start URL; the swipe spinner is
        // stopped in onPageFinished.
        if (!StringUtils2.isEmptyOrNull(url)) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.reload();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A null or non-numeric id throws NumberFormatException and returns with nothing opened. For
     * "123": a cached goods entry whose notFound is not 1 is passed whole as "goodsBean".
     * Otherwise an active-goods entry is passed as "ActiveBean". Failing both, only
     * "goods_id"="123" is passed.
     */
    public void openGoodsDetail(String id_str) {
        long goodsId;
        try {
            goodsId = Long.valueOf(id_str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }

        GoodsBean2 cachedGoods = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(getStoreId(), goodsId);
        // 有缓存，并且类型不为 1
        if (cachedGoods != null && cachedGoods.notFound != 1) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("goodsBean", cachedGoods);
            Intent intent = createStoreIntentFor(context, GoodsDetailActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            ActiveGoods activeBean = ActiveDao.getInstance().getByGoodsId(goodsId);
            Bundle bundle = new Bundle();
            if (activeBean == null) {
                bundle.putString("goods_id", goodsId + "");
            } else {
                bundle.putSerializable("ActiveBean", activeBean);
            }
            Intent intent = createStoreIntentFor(context, GoodsDetailActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Returns true as soon as any reported network is CONNECTED; it returns false when there is no
     * ConnectivityManager or no network info.
     */
    public boolean isNetworkAvailable(Activity activity) {
        Context context = activity.getApplicationContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo[] netWorkInfo = connectivityManager.getAllNetworkInfo();

            if (netWorkInfo != null && netWorkInfo.length > 0) {
                for (int i = 0; i < netWorkInfo.length; i++) {
                    if (netWorkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Counts failures since the last finished page; it is reset only in onPageFinished while a
     * watchdog exists.
     */
    private int loadRetries = 0;
    /**
     * Built with the no-argument Handler constructor, so it runs on the thread that creates the
     * fragment. Example: failures one to three each reload the URL and raise loadRetries to 3; the
     * fourth failure shows the timeout layout.
     */
    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (loadRetries < 3) {
                loadRetries++;

                if (!StringUtils2.isEmptyOrNull(url)) {
                    if (webView != null) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(url);
                            }
                        });
                    }
                }
            } else {
                // Gives up and shows the timeout layout; tapping it reloads the page.
                emptyLayout.setVisibility(View.GONE);
                timeOutLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            }
        }
    };

    private class PageLoadClient extends WebViewClient {
        /**
         * Compares the hosts without regard to case; a URL with no host, or a store domain with no
         * host, counts as not the store.
         */
        private boolean isStoreHost(String url) {
            String host = Uri.parse(url).getHost();
            String storeHost = Uri.parse(AccountManager2.getInstance().getStoreDomainUrl()).getHost();
            return host != null && storeHost != null && host.equalsIgnoreCase(storeHost);
        }

        /**
         * Appends with "&", so the URL is expected to carry a query already. A store-host URL gets
         * "&device=android&token=<token>"; any other host gets only "&device=android".
         */
        private String withSessionParams(String url) {
            if (isStoreHost(url)) {
                return url + "&device=android&token=" + UserSession.getInstance().getToken();
            }
            return url + "&device=android";
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d("testTimeout", "onPageFinished+++++++++++++++++++++++++" + webView.getProgress());
            if (timeoutTimer != null) {
                loadRetries = 0;
                timeoutTimer.cancel();
                timeoutTimer.purge();
                timeOutLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            }
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (!isNetworkAvailable((Activity) context)) {
                Message message = new Message();
                message.what = 1;
                errorHandler.sendMessage(message);
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                    timeoutTimer.purge();
                    timeoutTimer = null;
                }
            } else {
                // 超时监听
                if (timeoutTimer == null) {
                    timeoutTimer = new Timer();
                } else {
                    timeoutTimer.cancel();
                    timeoutTimer.purge();
                    timeoutTimer = null;
                    timeoutTimer = new Timer();
                }
                // TimerTask runs on the Timer's own thread, so it posts to the WebView and reads
                // the progress on the UI thread.
                final TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Below 100% progress, the check counts as a timeout; at 100% the
                                // task keeps repeating every 2 s until onPageFinished cancels the
                                // timer.
                                if (webView.getProgress() < 100) {
                                    Log.d("testTimeout", "timeout...........");

                                    Message message = new Message();
                                    message.what = 1;
                                    errorHandler.sendMessage(message);
                                    if (timeoutTimer != null) {
                                        timeoutTimer.cancel();
                                        timeoutTimer.purge();
                                        timeoutTimer = null;
                                    }
                                }
                            }
                        });

                    }
                };
                // First check after timeoutMs (15 s), then with a fixed delay of 2000 ms between
                // runs.
                timeoutTimer.schedule(task, timeoutMs, 2000);

            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Message message = new Message();
            message.what = 1;
            errorHandler.sendMessage(message);
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer.purge();
                timeoutTimer = null;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            Map<String, String> urlData = StringUtils2.parseQueryParams(url);
            if (urlData.containsKey("c") && urlData.get("c").equalsIgnoreCase("goods")
                    && urlData.containsKey("a") && urlData.get("a").equalsIgnoreCase("goods_detail")) {
                // A missing id passes null, which openGoodsDetail rejects without opening
                // anything.
                openGoodsDetail(urlData.get("id"));
            } else if (urlData.containsKey("c") && urlData.get("c").equalsIgnoreCase("MallNews")
                    && urlData.containsKey("a") && urlData.get("a").equalsIgnoreCase("index")) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.loadUrl(withSessionParams(url));
                    }
                });
            } else if (urlData.containsKey("c") && urlData.get("c").equalsIgnoreCase("MallNews")
                    && urlData.containsKey("a") && urlData.get("a").equalsIgnoreCase("newsdetail")) {
                Intent intent = createStoreIntentFor(context, WebViewActivity.class);
                intent.putExtra("weburl", withSessionParams(url));
                startActivity(intent);
            } else if (urlData.containsKey("c") && urlData.get("c").equalsIgnoreCase("MallNews")
                    && urlData.containsKey("a") && urlData.get("a").equalsIgnoreCase("search_news")) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.loadUrl(withSessionParams(url));
                    }
                });
            } else if (urlData.containsKey("c") && urlData.get("c").equalsIgnoreCase("User")
                    && urlData.containsKey("a") && urlData.get("a").equalsIgnoreCase("user")) {
                // 用户页不做处理
            } else if (urlData.containsKey("c") && urlData.get("c").equalsIgnoreCase("index")
                    && urlData.containsKey("a") && urlData.get("a").equalsIgnoreCase("index")) {
                // The home index link refreshes the app's main screen instead of loading in this
                // WebView.
                XunXinApplication.getInstance().refreshMainScreen();
            } else if (urlData.containsKey("c") && urlData.get("c").equalsIgnoreCase("MallNews")) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // Other MallNews pages load unchanged, without device or token parameters.
                        view.loadUrl(url);
                    }
                });
            } else {
                // Any other link opens in a separate WebViewActivity with its URL unchanged.
                Intent intent = createStoreIntentFor(context, WebViewActivity.class);
                intent.putExtra("weburl", url);
                startActivity(intent);
            }
            return true;
        }
    }
}
