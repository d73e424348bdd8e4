/*
 * Shows a web page in a WebView. The URL is built in onCreate from the account's find-module URL
 * plus login or session parameters, and the title bar's left button opens a search screen.
 * TimeoutWebViewClient starts a Timer each time a page starts; if progress is still below 100
 * after 15 s, if there is no network, or if an error is reported, it sends a message to
 * timeoutHandler. The handler reloads the URL up to three times and then shows the timeout layout,
 * while a finished page cancels the timer and resets the retry count. onDestroy cancels the timer,
 * drops pending handler messages and destroys the WebView.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.Activity;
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

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.bean.ActiveGoods;
import app.bean.GoodsBean2;
import app.store.dao.ActiveDao;
import app.store.dao.GoodsDao;
import app.session.AccountManager2;
import app.util.Md5Util;
import app.util.StringUtils2;

import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;
import com.obnovia.xunxin.cnt.qqcg.view.TitleBar;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WebViewFragment extends StoreFragment implements SwipeRefreshLayout.OnRefreshListener {

    private View rootView;

    /**
     * Stays null when the account has no find-module URL; in that case no load, retry or refresh
     * happens.
     */
    private String url;

    /**
     * Delay before the first progress check after a page starts.
     */
    private long timeoutMillis = 15000L;// 网页加载超时时间

    private WebView webView = null;

    private RelativeLayout timeoutLayout;
    private LinearLayout emptyLayout;

    private TextView refreshText;

    /**
     * Number of timeout reloads since the last finished page; it is reset only in onPageFinished,
     * and only while a timer exists.
     */
    private int retryCount=0;

    private boolean loadFinished;

    /**
     * Set by onPageStarted and cleared by the next onPageFinished; loadFinished is set only when a
     * finish arrives while this is already false.
     */
    public boolean loading;

    /**
     * Set to the host activity in onCreate and used by the client and the click handlers.
     */
    Context context;

    Activity activity;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Each timeout message below 3 triggers a reload. For example, counts 0, 1 and 2
            // reload and become 1, 2 and 3, and the fourth message shows the timeout layout.
            if(retryCount < 3){

                retryCount ++;
                if(!StringUtils2.isEmptyOrNull(url) && webView!=null){

                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(url);
                        }
                    });
                }
            }else{

                emptyLayout.setVisibility(View.GONE);
                timeoutLayout.setVisibility(View.VISIBLE);
            }
        }
    };


    private void initTitleBar(){

        // getTitleBar comes from StoreFragment.
        TitleBar titleBar = this.getTitleBar(rootView);

        View rightView = LayoutInflater.from(context).inflate(R.layout.right_top_view, null);
        ImageView rightBtn = (ImageView) rightView.findViewById(R.id.right_btn_search);
        rightBtn.setVisibility(View.GONE);

        ImageView saosaoBtn = (ImageView) rightView.findViewById(R.id.right_btn_saosao);
        saosaoBtn.setVisibility(View.GONE);

        titleBar.setLogo(R.drawable.search);

        // Inside MainActivity this opens StoreSearchActivity using the store intent; anywhere else
        // it opens MallSearchActivity.
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getActivity() instanceof MainActivity){
                    Intent intent = createStoreIntent();
                    intent.setClass(context, StoreSearchActivity.class);
                    context.startActivity(intent);
                } else {
                    Intent intent = createStoreIntentFor(context, MallSearchActivity.class);
                    startActivity(intent);
                }
            }
        });

        // rightBtn is hidden above, so this listener matters only if the button is shown.
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = createStoreIntentFor(context, StoreSearchActivity.class);
                startActivity(intent);
            }
        });

        // The title is the account's find-module name, falling back to the faxian string when that
        // name is empty or null.
        if (!StringUtils2.isEmptyOrNull(AccountManager2.getInstance().getFindModuleName())) {
            titleBar.setTitleTextColor(AccountManager2.getInstance().getFindModuleName(), Color.rgb(0, 0, 0));
        } else {
            titleBar.setTitleTextColor(context.getString(R.string.faxian), Color.rgb(0, 0, 0));
        }

        titleBar.addCenterView(rightView);
        titleBar.hideRightLayout();
    }


    // 初始化webView对象并设置属性
    private void initWebView(){

        timeoutLayout = (RelativeLayout) rootView.findViewById(R.id.time_out_rl);
        refreshText = (TextView) rootView.findViewById(R.id.tv_refresh);

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);

        webView = (WebView) rootView.findViewById(R.id.webview);

        WebSettings webSettings = webView.getSettings();
        // Enables JavaScript, file access and zoom controls, and fits a wide viewport to the
        // screen.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Mixed-content mode exists only from Lollipop onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        String _userAgentString = webView.getSettings().getUserAgentString();
        // Appends a marker to the WebView's default user agent.
        webView.getSettings().setUserAgentString(_userAgentString + ";wjdapp/qqcg");

        if(!StringUtils2.isEmptyOrNull(url)){

            // Posted, so the load runs after this method returns, when setWebViewClient below is
            // already in place.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
        }

        webView.setWebViewClient(new TimeoutWebViewClient());

        // A manual retry loads the URL again without resetting retryCount.
        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!StringUtils2.isEmptyOrNull(url)){

                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(url);
                        }
                    });
                }
            }
        });

        timeoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!StringUtils2.isEmptyOrNull(url)){

                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(url);
                        }
                    });
                }
            }
        });
    }

    private Timer timeoutTimer = null;

    // The page address as logged: the channel 44 login's password value left out.
    private static String logged(String url) {
        // Masks every password value. For example, "?a=1&password=xyz&b=2" becomes
        // "?a=1&password=***&b=2", and a null url stays null.
        return url == null ? null : url.replaceAll("([?&]password=)[^&]*", "$1***");
    }

    // 覆盖shouldOverrideUrlLoading 方法。
    private class TimeoutWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The first finish after a start clears loading; a finish that arrives while loading
            // is already false sets loadFinished instead.
            if(loading){
                loading = false;
            }else{
                loadFinished = true;
            }

            Log.e("testTimeout", "onPageFinished+++++" + logged(url));

            Log.d("testTimeout", "onPageFinished+++++++++++++++++++++++++" + webView.getProgress());

            // The layouts are hidden and the retry count is reset only while a timer exists; after
            // the offline path has set the timer to null, a finish leaves the timeout layout as it
            // is.
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer.purge();
                retryCount = 0;
                timeoutLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            Log.e("testTimeout", "onPageStarted+++++" + logged(url));

            loading = true;
            // With no connected network, the page is treated as timed out at once and no timer is
            // started.
            if(!isNetworkAvailable((Activity)context)){

                Message message = new Message();
                message.what = 1;
                timeoutHandler.sendMessage(message);
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                    timeoutTimer.purge();
                    timeoutTimer = null;
                }

                return;
            }

            // Each page start replaces any running timer, so only the latest page is timed; a
            // cancelled Timer cannot be reused, which is why a new one is created.
            if (timeoutTimer == null) {
                timeoutTimer = new Timer();
            } else {
                timeoutTimer.cancel();
                timeoutTimer.purge();
                timeoutTimer = null;
                timeoutTimer = new Timer();
            }

            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the timer's own thread, so the progress check is
                    // posted to the WebView's thread.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {

                            if (webView.getProgress() < 100) {

                                Log.d("testTimeout", "timeout...........");
                                Message message = new Message();
                                message.what = 1;
                                timeoutHandler.sendMessage(message);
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

            // The first check runs after 15000 ms and then every 2000 ms until it is cancelled; a
            // check that finds progress below 100 cancels the timer after sending one timeout
            // message.
            timeoutTimer.schedule(timerTask, timeoutMillis, 2000);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            Message message = new Message();
            message.what = 1;
            // Any reported load error counts as a timeout, so the same retry logic applies.
            timeoutHandler.sendMessage(message);

            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer.purge();
                timeoutTimer = null;
            }

        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        // 拦截url跳转：渠道44下非首页、非自动登录的链接在新页面打开，其余在当前webView加载
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

            Log.e("testTimeout", "UrlLoading+++++" + logged(url));

            if(AccountManager2.getInstance().getChannelId() == 44){

                Map<String, String> params = StringUtils2.parseQueryParams(url);

                // For channel 44, a URL whose mod is, for example, "goods" opens in a new
                // WebViewActivity; a mod of "index" or "thirdPartAutoLogin" (in any case), or no
                // mod at all, loads here.
                if (params.containsKey("mod") && !params.get("mod").equalsIgnoreCase("index") && !params.get("mod").equalsIgnoreCase("thirdPartAutoLogin")) {

                    Intent intent = createStoreIntentFor(context, WebViewActivity.class);
                    Log.e("url", logged(url));
                    intent.putExtra("weburl", url);
                    startActivity(intent);
                }else{

                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.loadUrl(url);
                        }
                    });
                }
            } else {

                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.loadUrl(url);
                    }
                });
            }

            // Always returns true, so the WebView never navigates on its own; each link is either
            // loaded by the posted loadUrl or opened in a new activity.
            return true;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();

        String userName = UserSession.getInstance().getUserName();
        String passWord = UserSession.getInstance().getPassword();

        long timesstamp = System.currentTimeMillis() / 1000;
        String time = String.valueOf(timesstamp);

        // The login token is the MD5 of the user name followed by the Unix time in seconds, and
        // the same time value is sent alongside it.
        String genToken = Md5Util.md5(userName + time);

        if(!StringUtils2.isEmptyOrNull(AccountManager2.getInstance().getFindModuleUrl())){

            url = AccountManager2.getInstance().getFindModuleUrl();
        } else {
            // Returning here leaves url null, so initWebView skips the initial load.
            return;
        }

        if (AccountManager2.getInstance().getChannelId() == 44){


            // These parameters are joined with '&', so the configured URL is expected to carry a
            // query already.
            url += "&member_name=" + Uri.encode(userName)
                    + "&time=" + time
                    + "&login_token=" + genToken
                    + "&password=" + Uri.encode(passWord);

        } else {

            // f is added only if "&f=" is absent. It starts with '?' when the URL has no query yet
            // and with '&' when it does.
            if(url.indexOf("&f=") < 0){

                if (url.indexOf("?") < 0) {
                    url += "?f=" + UserSession.getInstance().getFParam();
                }else{
                    url += "&f=" + UserSession.getInstance().getFParam();
                }
            }
            if(url.indexOf("&token=") < 0){

                url += "&token=" + UserSession.getInstance().getToken();
            }
        }
            // The l parameter is appended for every channel.
            url += "&l="+ UserSession.getInstance().getLParam();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view, WebView setup and title bar are created only once per fragment instance.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.mybbs_acitvity, container, false);

            initWebView();
            RelativeLayout topView = (RelativeLayout)rootView.findViewById(R.id.top_view);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                topView.setVisibility(View.GONE);
            }
            initTitleBar();
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
            timeoutTimer = null;
        }
        // Drops any queued timeout messages, so no reload runs against the WebView destroyed
        // below.
        timeoutHandler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {

        // The swipe-refresh callback reloads the current page only when a URL was built.
        if(!StringUtils2.isEmptyOrNull(url)){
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

    //打开商品详情
    public void openGoodsDetail(String goodsId){

        // Long.valueOf throws NumberFormatException for an id that is not numeric.
        long _goodsId = Long.valueOf(goodsId);

        GoodsBean2 goods = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(getStoreId(), _goodsId);

        // A local record marked notFound == 1 is handled as if it were missing.
        if (goods == null || goods.notFound == 1) {
            //本地无此商品或为活动商品
            ActiveGoods activeBean = ActiveDao.getInstance().getByGoodsId(_goodsId);

            Bundle bundle =new Bundle();

            // Without an active-goods entry only the id is passed on; otherwise the whole
            // ActiveGoods object is.
            if (activeBean == null) {
                bundle.putString("goods_id", "" + _goodsId);
            } else {
                bundle.putSerializable("ActiveBean", activeBean);
            }

            Intent intent1 = createStoreIntentFor(context, GoodsDetailActivity.class);
            intent1.putExtras(bundle);
            startActivity(intent1);
        } else {

            Bundle bundle =new Bundle();
            // When the goods are found locally, the whole GoodsBean2 is passed to the detail
            // screen.
            bundle.putSerializable("goodsBean", goods);
            Intent intent = createStoreIntentFor(context, GoodsDetailActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * 判断网络连接是否有效
     *
     * @param context
     * @return boolean
     */
    public boolean isNetworkAvailable(Activity context) {

        // The connectivity service is taken from the application context.
        Context context1 = context.getApplicationContext();

        // 获取手机所有连接管理对象(包括对wi-fi,net等连接的管理)
        ConnectivityManager connectivityManager = (ConnectivityManager) context1.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return false;
        }
        else {
            // 获取网络连接管理的对象

            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();

            // Returns true at the first network in the CONNECTED state; a null or empty array, or
            // no connected entry, gives false.
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {

                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {

                        return true;
                    }
                }
            }
        }

        return false;
    }


}
