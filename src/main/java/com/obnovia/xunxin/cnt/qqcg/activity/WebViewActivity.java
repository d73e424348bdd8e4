/*
 * Hosts store web pages in a WebView and turns certain page links into native actions: finishing
 * the screen, switching main tabs, opening goods or chat screens, or starting a WeChat or Alipay
 * payment. The URL built in initView is loaded first, and every later link goes through
 * PageLoadClient.shouldOverrideUrlLoading, which inspects the query parameters "c" and "a" to pick
 * a branch. Payment branches store the order fields (outTradeNo, payType, returnUrl, totalFee) in
 * this activity. The shared handler then carries the submit, broadcast-callback and order-query
 * results in sequence until returnUrl is loaded or an error dialog is shown. A timer started on
 * each page start shows the timeout layout when loading stalls, and the file-chooser callbacks are
 * held until onActivityResult delivers the picked content.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.bean.ActiveGoods;
import app.bean.GoodsBean2;
import app.bean.SellerBean;
import app.bean.StoreBean;
import app.store.dao.ActiveDao;
import app.store.dao.GoodsDao;
import app.store.dao.SellerDao;
import app.order.http.PayHttpInterface;
import app.session.AccountManager2;
import app.net.ApiResult;
import app.util.CommonUtil;
import app.util.StringUtils2;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.alipay.AlipayConfig;
import com.obnovia.xunxin.cnt.qqcg.alipay.AlipayResult;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.util.ShareUtil;
import app.util.StatusBarUtils;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;
import com.obnovia.xunxin.cnt.qqcg.wxapi.WXPayEntryActivity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that owns the WebView, its load-timeout timer and the in-progress payment state; the
 * handler, the broadcast receiver and the page client all read and write these same fields on the
 * main thread.
 */
public class WebViewActivity extends BaseSearchActivity {

    /**
     * Handler message codes 1 to 6 are distinct, so the handler switch can route each reply;
     * MSG_TIMEOUT arrives both from the no-network check and from the load timer.
     */
    private final static int MSG_TIMEOUT = 0x001;
    private long timeoutMillis = 15000;//15 秒的超时处理
    /**
     * Created in initView; onPause and onResume reach it by reflection, and most callbacks assume
     * it is already set.
     */
    private WebView webView = null;
    /**
     * Current page address, used by the timeout-layout reload and by the share button; the
     * MSG_QUERY_ORDER success path replaces it with the decorated return URL.
     */
    private String url = "";
    /**
     * Title from the intent extra; onPageFinished only fills it from the document title while it
     * is empty, and the script-callable title() overwrites it.
     */
    private String pageTitle = "";
    private SecondTitleBar titleBar = null;
    /**
     * Both layouts overlay the WebView: loading is hidden when a page finishes or a payment step
     * ends, and timeout is shown by MSG_TIMEOUT.
     */
    private RelativeLayout loadingLayout;
    private RelativeLayout timeoutLayout;

    /**
     * Registered in onCreate and used only to send the PayReq built in MSG_PAY_SUBMITTED.
     */
    private com.tencent.mm.opensdk.openapi.IWXAPI wxApi;
    private static final int MSG_PAY_SUBMITTED = 2;
    private static final int MSG_PAY_RESULT_CHECK = 3;
    /**
     * Set to the activity itself in onCreate, so toasts, dialogs and startActivity calls made
     * through it use an activity context.
     */
    private Context appContext;
    /**
     * Order number from the pay link, replaced by the server's out_trade_no when the submit reply
     * carries one; every queryPay call uses it.
     */
    private String outTradeNo;
    /**
     * Order kind from the link's "type" parameter, defaulting to "0"; the values "1" and "3" make
     * failures finish or refresh the cart through MainActivity.
     */
    private String payType;
    /**
     * URL-decoded return_url of the last pay link; it is loaded after a confirmed payment or a
     * successful Shop/shop link.
     */
    private String returnUrl;
    private final static int MSG_QUERY_ORDER = 4;
    /**
     * Start time of the order-status polling; MSG_QUERY_ORDER compares the current time against it
     * to decide whether to ask again.
     */
    private long payStartTime;

    private static final int MSG_ALIPAY_SUBMIT = 5;

    /**
     * For WeChat this holds the link's total_fee divided by 100, and for Alipay the raw parameter;
     * submitAlipayOrder reads the Alipay value.
     */
    private String totalFee;

    private static final int MSG_ALIPAY_RESULT = 6;

    private static final int REQUEST_FILE_CHOOSER = 0x0;
    /**
     * Host of the first fully built URL; tokenParam attaches the session token only to addresses
     * on this host.
     */
    private String homeHost;
    /**
     * Only one of these two callbacks is expected to be pending at a time; onActivityResult
     * prefers the array form and each is cleared once it has been answered.
     */
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Walks every network the ConnectivityManager reports and returns true at the first one in
     * CONNECTED state; a missing service, a null array or no connected entry all give false.
     */
    public boolean isNetworkAvailable(Activity activity) {
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return false;
        } else {
            // 获取网络连接管理的对象
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    // Each network's state and type name are printed on the way, so every call
                    // writes to standard output.
                    System.out.println(i + "zhuangtai" + info[i].getState());
                    System.out.println(i + "leixing" + info[i].getTypeName());
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    /**
     * Opens GoodsDetailActivity for an id that may carry a "|" suffix, for example "123|4" becomes
     * 123. A local goods record is passed whole; otherwise an active-goods record, or as a last
     * resort just the id string, lets the detail screen load the item itself.
     */
    public void jumpToGoodsDetail(String goodsId) {
        String[] tmps = goodsId.split("\\|");
        goodsId = tmps[0];
        // Stops silently when the leading part is empty or not numeric, so Long.valueOf below only
        // sees digits.
        if (!StringUtils2.isNumeric(goodsId) || StringUtils2.isEmpty(goodsId)) return;

        long itemId;
        itemId = Long.valueOf(goodsId);
        // Lookup is limited to the current store, so the same id in another store is treated as
        // not found.
        GoodsBean2 goodsBean = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(getStoreId(), itemId);
        // A notFound flag of 1 counts as a miss just like a null record, so such records fall
        // through to the active-goods lookup.
        if (goodsBean == null || goodsBean.notFound == 1) {
            ActiveGoods activeBean = ActiveDao.getInstance().getByGoodsId(itemId);
            Bundle bundle = new Bundle();
            // The detail screen receives either "goods_id" or "ActiveBean", never both, depending
            // on whether an active-goods entry exists.
            if (activeBean == null) {
                bundle.putString("goods_id", itemId + "");
            } else {
                bundle.putSerializable("ActiveBean", activeBean);
            }
            Intent intent = newStoreIntent(this, GoodsDetailActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("goodsBean", goodsBean);
        Intent intent = newStoreIntent(this, GoodsDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Finishes a pending WebView file request. Only REQUEST_FILE_CHOOSER results are handled, and
     * nothing happens when neither callback is waiting.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILE_CHOOSER) {
            if (fileCallback == null && filePathCallback == null) {
                return;
            }

            // Stays null unless the picker returned data with RESULT_OK, so a cancelled pick still
            // answers the single-Uri callback, with null.
            Uri results = null;

            // check that the response is a good one
            if (data != null && resultCode == Activity.RESULT_OK) {
                // get the selected image data
                results = data.getData();
            }

            // The array callback has its own parsing that also reads multi-select ClipData, so it
            // is handed the raw intent rather than the single Uri.
            if (filePathCallback != null) {
                handleFileChooserResult(requestCode, resultCode, data);
            } else if (fileCallback != null) {
                fileCallback.onReceiveValue(results);
                // Clearing the field keeps a later result from going to a callback that has
                // already been answered.
                fileCallback = null;
            }
        }
    }

    /**
     * Main-thread dispatcher for load timeouts, PayHttpInterface replies and the Alipay SDK
     * result; the payment cases chain together, from submit to SDK to order query to returnUrl.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // Only the PayHttpInterface replies put an ApiResult under "result"; timeout and
            // Alipay-result messages carry none and their cases do not read it.
            ApiResult result = (ApiResult) msg.getData().getSerializable("result");
            switch (msg.what) {
                case MSG_TIMEOUT:
                    // 显示加载失败的页面
                    timeoutLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    break;

                // Reply to wxPay: a reply marked is_navigate_to "1" opens a WeChat mini program;
                // otherwise it is turned into a PayReq for the app's WeChat API, followed by a
                // delayed check.
                case MSG_PAY_SUBMITTED:
                    if (result.isSuccess()) {
                        JSONObject json = result.getJson();
                        try {
                            JSONObject data = json.getJSONObject("datas");
                            // A server-issued out_trade_no replaces the one from the link, so
                            // later order queries ask about the server's number.
                            if (!data.isNull("out_trade_no")) {
                                outTradeNo = data.getString("out_trade_no");
                            }
                            if (!data.isNull("is_navigate_to")) {
                                String isNavigateTo = data.getString("is_navigate_to");
                                // The mini-program route returns before any delayed check is
                                // scheduled, so the loading layout is not hidden by this path.
                                if (isNavigateTo.equalsIgnoreCase("1")) {
                                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                                    // The appid from the reply is kept in
                                    // XunXinApplication.cachedLanguage and used both to create and
                                    // to register a separate API instance for this request.
                                    XunXinApplication.cachedLanguage = data.getString("appid");
                                    //IWXAPI 是第三方app和微信通信的openapi接口
                                    IWXAPI api = WXAPIFactory.createWXAPI(WebViewActivity.this, XunXinApplication.cachedLanguage, false);
                                    //注册APPID,发送调用微信请求
                                    api.registerApp(XunXinApplication.cachedLanguage);
                                    req.userName = data.getString("userName"); // 小程序原始id
                                    req.path = data.getString("path");    // 拉起小程序页面的可带参路径
                                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 正式版
                                    api.sendReq(req);
                                    return;
                                }
                            }
                            // Every PayReq field comes from "datas"; any missing key throws a
                            // JSONException, which is handled in the catch below.
                            PayReq req = new PayReq();
                            req.appId = data.getString("appid");
                            req.partnerId = data.getString("partnerid");
                            req.prepayId = data.getString("prepayid");
                            req.nonceStr = data.getString("noncestr");
                            req.timeStamp = data.getString("timestamp");
                            req.packageValue = data.getString("package");
                            req.sign = data.getString("sign");
                            wxApi.sendReq(req);
                            // If no payment broadcast has changed payErrCode after 15 seconds, the
                            // check below still sees its initial value and shows the failure
                            // dialog.
                            handler.sendEmptyMessageDelayed(MSG_PAY_RESULT_CHECK, 15000);
                        } catch (Exception e) {
                            // Any failure while reading the reply hides the loading layout, and
                            // for payType "1" or "3" also refreshes the cart in MainActivity.
                            Toast.makeText(appContext, R.string.jsonjxcw, Toast.LENGTH_SHORT).show();
                            loadingLayout.setVisibility(View.GONE);
                            if ("1".equalsIgnoreCase(payType) || "3".equalsIgnoreCase(payType)) {
                                MainActivity.getInstance().refreshCart();
                            }
                        }
                    } else {
                        Toast.makeText(appContext, result.message, Toast.LENGTH_SHORT).show();
                        loadingLayout.setVisibility(View.GONE);
                        if ("1".equalsIgnoreCase(payType) || "3".equalsIgnoreCase(payType)) {
                            MainActivity.getInstance().refreshCart();
                        }
                    }
                    break;
                //微信支付查询
                case MSG_PAY_RESULT_CHECK:
                    // Hides the loading layout, then shows the R.string.zhifushibai dialog only
                    // while payErrCode still holds 1; the receiver overwrites it with the
                    // callback's errCode, or -1 when the extra is missing.
                    loadingLayout.setVisibility(View.GONE);
                    if (payErrCode == 1) {
                        showErrorDialog(appContext.getString(R.string.zhifushibai));
                    }
                    break;
                //微信支付成功 微信支付回调 查询支付结果
                case MSG_QUERY_ORDER:
                    // A successful order query loads returnUrl, when one is set, with the token,
                    // device, language and source parameters, and makes it the current url.
                    if (result.isSuccess()) {
                        try {
                            if (!TextUtils.isEmpty(returnUrl)) {
                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The load runs in a post, so the suffix is added on the
                                        // WebView's turn and returnUrl keeps the decorated form
                                        // afterwards.
                                        returnUrl = returnUrl + tokenParam(returnUrl) + "&device=android&"
                                                + "l=" + UserSession.getInstance().getLanguage() + "&sfrom=android";
                                        url = returnUrl;
                                        webView.loadUrl(url);
                                    }
                                });
                            }

                            loadingLayout.setVisibility(View.GONE);

                        } catch (Exception e) {
                            loadingLayout.setVisibility(View.GONE);
                            Toast.makeText(appContext, R.string.jsonjxcw, Toast.LENGTH_SHORT).show();
                            if ("1".equalsIgnoreCase(payType) || "3".equalsIgnoreCase(payType)) {
                                MainActivity.getInstance().refreshCart();
                            }
                        }
                    } else {
                        // A failed query is retried while less than 3 seconds have passed since
                        // payStartTime: for example, 2500 ms gives 2500/3000 = 0 and queries
                        // again, while 3000 ms gives 1 and shows the server message instead.
                        long diff = System.currentTimeMillis() - payStartTime;
                        long min = diff / (3 * 1000);
                        if (min < 1) {
                            // Each retry reports back with MSG_QUERY_ORDER, so this case keeps
                            // calling itself until success or the 3-second limit.
                            PayHttpInterface payHttp = new PayHttpInterface(appContext, handler, MSG_QUERY_ORDER, getStoreId());
                            payHttp.queryPay(outTradeNo);
                        } else {
                            Toast.makeText(appContext, result.message, Toast.LENGTH_SHORT).show();
                            if ("1".equalsIgnoreCase(payType) || "3".equalsIgnoreCase(payType)) {
                                MainActivity.getInstance().refreshCart();
                            }
                        }
                        loadingLayout.setVisibility(View.GONE);
                    }
                    break;

                // Reply to aliPay: a "pay_info_type" of "1" opens a scan URL in the Alipay app,
                // any other type runs the SDK with payInfo, and without a usable payInfo the order
                // is signed locally from the returned keys.
                case MSG_ALIPAY_SUBMIT:
                    if (result.isSuccess()) {
                        try {
                            JSONObject json = result.getJson();
                            JSONObject data = json.getJSONObject("datas");
                            if (!data.isNull("out_trade_no")) {
                                outTradeNo = data.getString("out_trade_no");
                            }

                            // When "pay_info_type" is absent, both early routes are skipped and
                            // the code falls through to the local signing path.
                            if (!data.isNull("pay_info_type")) {
                                if (data.getString("pay_info_type").equalsIgnoreCase("1")) {
                                    String scanUrl = data.getString("payInfo");
                                    if (!TextUtils.isEmpty(scanUrl)) {
                                        // The scan link is wrapped in an alipays scheme URI and
                                        // opened with ACTION_VIEW; the return leaves the loading
                                        // layout as it is and sets XunXinApplication.pushReady.
                                        String alipayUri = "alipays://platformapi/startapp?saId=10000007&qrcode=" + scanUrl;
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(alipayUri));
                                        WebViewActivity.this.startActivity(intent);
                                        XunXinApplication.pushReady = true;
                                        return;
                                    }
                                } else {//alipay
                                    // PayTask.pay blocks until the user finishes, so it runs on a
                                    // new thread and posts its result string back as
                                    // MSG_ALIPAY_RESULT.
                                    final String thirdPlayInfo = data.getString("payInfo");
                                    if (!TextUtils.isEmpty(thirdPlayInfo)) {
                                        Runnable payRunnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                // 构造PayTask 对象
                                                PayTask alipay = new PayTask(WebViewActivity.this);
                                                // 调用支付接口，获取支付结果
                                                String result = alipay.pay(thirdPlayInfo, true);
                                                Message msg = new Message();
                                                msg.what = MSG_ALIPAY_RESULT;
                                                msg.obj = result;
                                                handler.sendMessage(msg);
                                            }
                                        };

                                        Thread payThread = new Thread(payRunnable);
                                        payThread.start();
                                        return;
                                    }
                                }
                            }

                            // These values are written into static AlipayConfig fields, which
                            // AlipayConfig.sign and buildOrderInfo then read inside
                            // submitAlipayOrder.
                            AlipayConfig.partner = data.getString("partner");
                            AlipayConfig.sellerEmail = data.getString("seller_email");
                            AlipayConfig.rsaPrivate = data.getString("rsa_private");
                            AlipayConfig.alipayPublic = data.getString("alipay_public");
                            String notifyUrl = data.getString("notify_url");

                            submitAlipayOrder(notifyUrl, outTradeNo);
                        } catch (Exception e) {
                            // When the exception text contains "qr.alipay", the payInfo value is
                            // opened as a URL through CommonUtil.openUrl instead of reporting an
                            // error.
                            if (e.toString().contains("qr.alipay")) {
                                try {
                                    JSONObject json = result.getJson();
                                    JSONObject data = json.getJSONObject("datas");
                                    String alipayUrl = data.getString("payInfo");
                                    CommonUtil.openUrl(WebViewActivity.this, alipayUrl);
                                    XunXinApplication.pushReady = true;
                                } catch (JSONException jsonException) {
                                    jsonException.printStackTrace();
                                }
                                return;
                            }

                            // All other failures show the exception text itself, hide the loading
                            // layout, and refresh the cart for payType "1" or "3".
                            Toast.makeText(appContext, e.toString(), Toast.LENGTH_SHORT).show();
                            loadingLayout.setVisibility(View.GONE);
                            if ("1".equalsIgnoreCase(payType) || "3".equalsIgnoreCase(payType)) {
                                MainActivity.getInstance().refreshCart();
                            }
                        }
                    } else {
                        Toast.makeText(appContext, result.message, Toast.LENGTH_SHORT).show();
                        loadingLayout.setVisibility(View.GONE);
                        if ("1".equalsIgnoreCase(payType) || "3".equalsIgnoreCase(payType)) {
                            MainActivity.getInstance().refreshCart();
                        }
                    }
                    break;

                // Handles the string returned by PayTask.pay, which AlipayResult parses to get the
                // status code.
                case MSG_ALIPAY_RESULT:
                    AlipayResult alipayResult = new AlipayResult((String) msg.obj);
                    String resultStatus = alipayResult.getResultStatus();
                    // resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The loading layout stays visible while the order query loop runs;
                        // payStartTime resets so the retry window in MSG_QUERY_ORDER starts now.
                        loadingLayout.setVisibility(View.VISIBLE);
                        payStartTime = System.currentTimeMillis();

                        PayHttpInterface payHttp = new PayHttpInterface(appContext, handler, MSG_QUERY_ORDER, getStoreId());
                        payHttp.queryPay(outTradeNo);
                    } else {//支付失败
                        loadingLayout.setVisibility(View.GONE);
                        // Status "8000" gets the R.string.zfjgqrz message, and every other
                        // non-success status gets R.string.zhifushibai.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            showErrorDialog(getString(R.string.zfjgqrz));
                        } else {
                            showErrorDialog(getString(R.string.zhifushibai));
                        }
                    }

                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Holds the single active timeout timer; onPageStarted replaces it with a new Timer each time,
     * because a cancelled java.util.Timer cannot schedule further tasks.
     */
    private Timer loadTimer;

    /**
     * Tracks the page-load lifecycle for the timeout display and intercepts every navigation so
     * app-specific links become native actions.
     */
    private class PageLoadClient extends WebViewClient {

        /**
         * Ends the timeout watch and hides both overlays once a page finishes.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // A null title becomes "", and titles containing "index.php" are blanked, so such
            // titles never reach the title bar.
            String title = view.getTitle();
            if (title == null) title = "";
            if (title.contains("index.php")) {
                title = "";
            }
            // The page title is used only while no title was given, so an intent title or an
            // earlier page's title is kept.
            if (StringUtils2.isEmpty(pageTitle)) {
                pageTitle = title;
                getTitleBar().setTitle(title, Color.rgb(255, 255, 255));
            }
            super.onPageFinished(view, url);
            // 页面加载完,销毁超时定时器
            if (loadTimer != null) {
                // The timer is cancelled but left in the field; the next onPageStarted sees it as
                // non-null and replaces it.
                loadTimer.cancel();
                loadTimer.purge();
            }
            // 隐藏超时和加载界面
            timeoutLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        }

        /**
         * Starts the timeout watch for a new page, or shows the timeout layout at once when no
         * network is connected.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("testTimeout", "onPageStarted...........");
            super.onPageStarted(view, url, favicon);
            // 开始访问页面,当页面大于一定时间未加载完成时,显示超时界面
            if (!isNetworkAvailable(WebViewActivity.this)) {
                // With no connection, MSG_TIMEOUT is sent immediately and any running timer is
                // dropped, so no second timeout follows.
                Message msg = new Message();
                msg.what = MSG_TIMEOUT;
                handler.sendEmptyMessage(MSG_TIMEOUT);
                if (loadTimer != null) {
                    loadTimer.cancel();
                    loadTimer.purge();
                    loadTimer = null;
                }
                return;
            }

            // A fresh Timer is made on each start because the old one may already have been
            // cancelled, and cancelled timers reject new tasks.
            if (null == loadTimer) {
                loadTimer = new Timer();
            } else {
                loadTimer.cancel();
                loadTimer.purge();
                loadTimer = null;
                loadTimer = new Timer();
            }

            // The task runs on the timer thread, so it posts the progress check to the WebView's
            // thread, where getProgress and the handler are used.
            TimerTask task = new TimerTask() {
                public void run() {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Progress below 100 after the wait counts as a timeout; the timer is
                            // then cancelled and dropped so the layout is not shown again.
                            if (webView.getProgress() < 100) {// 网页在超时时间内没有加载完成, 显示超时界面
                                Log.d("testTimeout", "timeout...........");
                                Message msg = new Message();
                                msg.what = MSG_TIMEOUT;
                                handler.sendEmptyMessage(MSG_TIMEOUT);

                                if (loadTimer != null) {
                                    loadTimer.cancel();
                                    loadTimer.purge();
                                    loadTimer = null;
                                }
                            }
                        }
                    });
                }
            };
            // The first check comes after timeoutMillis (15 seconds) and repeats every 2 seconds
            // while the page stays unfinished and the timer is alive.
            loadTimer.schedule(task, timeoutMillis, 2000);
        }

        /**
         * Always returns true, so the WebView never follows a link on its own; each URL is either
         * handed to another app, turned into a native action, or loaded through a posted loadUrl.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            Log.e("webtrace web url=", url);
            // Any URL without "http" in it, or any URL containing the work.weixin.qq.com host,
            // goes to whatever app handles ACTION_VIEW; when none is installed the error is only
            // logged.
            if (!url.contains("http") || url.contains("work.weixin.qq.com")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }

            StringUtils2 cntUtils = null;
            // Query parameters decide the branch; the key checks before each get keep
            // equalsIgnoreCase from running on a missing value.
            Map<String, String> map = cntUtils.parseQueryParams(url);
            if (map != null) {//http 开头,map不等于空
                // Home-like pages close this screen and refresh the main screen: mod=index, a
                // "duinin" URL without c or a, and the Index/store, MallNews/index and index/index
                // pairs.
                if (map.containsKey("mod") && map.get("mod").equalsIgnoreCase("index")
                        || (!map.containsKey("c") && !map.containsKey("a") && url.contains("duinin"))
                        || (map.containsKey("c") && map.get("c").equalsIgnoreCase("Index") && map.containsKey("a") && map.get("a").equalsIgnoreCase("store"))
                        || (map.containsKey("c") && map.get("c").equalsIgnoreCase("MallNews") && map.containsKey("a") && map.get("a").equalsIgnoreCase("index"))
                        || (map.containsKey("c") && map.get("c").equalsIgnoreCase("index") && map.containsKey("a") && map.get("a").equalsIgnoreCase("index"))
                ) {
                    WebViewActivity.this.finish();
                    XunXinApplication.getInstance().refreshMainScreen();
                } else if (map.containsKey("c") && map.get("c").equalsIgnoreCase("MallOrder") && map.containsKey("a") && map.get("a")
                        .equalsIgnoreCase("index") && map.containsKey("goods_package_id")) {
                    // A MallOrder/index link that carries goods_package_id opens a new
                    // WebViewActivity for that package; without the id, the same pair falls to the
                    // reload branch further down, so this check must stay before it.
                    Intent intent = CntUtils.newStoreIntent(appContext, WebViewActivity.class, AccountManager2.getInstance().getStoreIdString());
                    intent.putExtra("goodsPackageId", map.get("goods_package_id"));
                    intent.putExtra("weburl", url);
                    appContext.startActivity(intent);
                } else if (map.containsKey("c") && map.get("c").equalsIgnoreCase("Message") && map.containsKey("a") && map.get("a").equalsIgnoreCase("customerMsg")) {
                    // Message/customerMsg opens a native chat with the store's consult seller,
                    // falling back to the first listed seller and then to the store's own member
                    // name.
                    String storeId = getStoreId();
                    SellerBean sb = SellerDao.getInstance().getConsultSeller(storeId);
                    List<SellerBean> sellerBeans = SellerDao.getInstance().listAllSellers(storeId);
                    StoreBean storeBean = AccountManager2.getInstance().getStoreInfo();
                    String jid;
                    String title;
                    // A memberId of 0 marks the consult seller as unset, and the first entry of
                    // the full seller list is used when one exists.
                    if (sb.memberId == 0 && sellerBeans.size() > 0) {
                        sb = sellerBeans.get(0);
                    }
                    // If no seller has a usable member name, the store account is the chat peer;
                    // when that is empty too, a toast is shown and the link is consumed.
                    if (sb.memberId == 0 || cntUtils.isEmpty(sb.memberName)) {
                        if (cntUtils.isEmpty(storeBean.memberName)) {
                            Toast.makeText(appContext, R.string.wzddydsjdzxkf, Toast.LENGTH_LONG).show();
                            return true;
                        }
                        jid = "" + storeBean.memberName;
                        title = storeBean.memberName;
                    } else {
                        jid = "" + sb.memberName;
                        title = sb.memberName;
                        if (!cntUtils.isEmpty(sb.memberNickname)) {
                            title = sb.memberNickname;
                        }
                        if (!cntUtils.isEmpty(sb.sellerName)) {
                            // Example: sellerName "A" and nickname "B" give the title "A-B";
                            // without a nickname the member name takes B's place.
                            title = sb.sellerName + "-" + title;
                        }
                    }
                    Intent intent = newStoreIntent(appContext, ChatDetailActivity.class, storeId);
                    intent.putExtra("type", 1);
                    intent.putExtra("jid", jid);
                    intent.putExtra("title", title);
                    intent.putExtra("storename", storeBean.storeName);

                    startActivity(intent);
                } else if (map.containsKey("c") && map.get("c").equalsIgnoreCase("pay") && map.containsKey("a") && map.get
                        ("a").equalsIgnoreCase("wxpay")) {
                    // WeChat pay link: its fields are stored in this activity for the later steps,
                    // and wxPay reports back through MSG_PAY_SUBMITTED.
                    WXPayEntryActivity.payType = 1;
                    totalFee = map.get("total_fee");
                    // total_fee is read as an integer in cents and sent as a decimal string: for
                    // example, "1250" becomes 12.5 and then "12.5".
                    double fee = Double.valueOf(totalFee) * 1.0 / 100;
                    totalFee = String.valueOf(fee);
                    String orderId = map.get("order_id");
                    outTradeNo = map.get("out_trade_no");
                    payType = map.get("type");
                    if (TextUtils.isEmpty(payType)) {
                        payType = "0";
                    }
                    // The single-argument URLDecoder.decode uses the platform default charset to
                    // decode return_url.
                    returnUrl = URLDecoder.decode(map.get("return_url"));
                    Log.e("webtrace p return_url", returnUrl);

                    String servername = AccountManager2.getInstance().getStoreName();
                    PayHttpInterface payHttp = new PayHttpInterface(appContext, handler, MSG_PAY_SUBMITTED, getStoreId());
                    // payType is parsed with Integer.valueOf, so after the "0" default it must be
                    // a number.
                    payHttp.wxPay(servername, outTradeNo, totalFee, getString(R.string.xxgouwu), orderId, Integer.valueOf(payType));
                } else if (map.containsKey("c") && map.get("c").equalsIgnoreCase("pay") && map.containsKey("a") && map
                        .get("a").equalsIgnoreCase("alipay")) {
                    // Alipay link: unlike the WeChat branch, total_fee is passed and kept as
                    // given, and the reply comes back as MSG_ALIPAY_SUBMIT.
                    outTradeNo = map.get("out_trade_no");
                    String orderId = map.get("order_id");
                    String servername = AccountManager2.getInstance().getStoreName();
                    totalFee = map.get("total_fee");
                    returnUrl = URLDecoder.decode(map.get("return_url"));
                    Log.e("webtrace p return_url", returnUrl);
                    payType = map.get("type");
                    if (TextUtils.isEmpty(payType)) {
                        payType = "0";
                    }

                    PayHttpInterface payHttp = new PayHttpInterface(appContext, handler, MSG_ALIPAY_SUBMIT, getStoreId());
                    payHttp.aliPay(servername, outTradeNo, totalFee, getString(R.string.xxgouwu), orderId, Integer.parseInt(payType), String
                            .valueOf(0));
                } else if (map.containsKey("c") && map.get("c").equalsIgnoreCase("goods") && map.containsKey("a") && map.get
                        ("a").equalsIgnoreCase("goods_detail")) {
                    // Goods/goods_detail opens the native detail screen for the link's id
                    // parameter.
                    jumpToGoodsDetail(map.get("id"));

                } else if (map.containsKey("c") && map.get("c")
                        .equalsIgnoreCase("FacePay") && map.containsKey("a") && map.get("a")
                        .equalsIgnoreCase("index")) {

                    // FacePay/index opens DirectPayActivity with the current store's info.
                    Intent intent = newStoreIntent(appContext, DirectPayActivity.class);

                    intent.putExtra("StoreBean", AccountManager2.getInstance().getStoreInfo());
                    startActivity(intent);
                } else if (map.containsKey("c") && map.get("c").equalsIgnoreCase("Shop") && map.containsKey("a") && map.get
                        ("a").equalsIgnoreCase("shop")) {
                    // Shop/shop with result=SUCCESS reloads returnUrl, or the link itself when
                    // none was stored, for payType values other than "1" and "3"; those two close
                    // the screen and refresh the cart.
                    if (map.containsKey("result") && map.get("result").equalsIgnoreCase("SUCCESS")) {
                        if (!"1".equalsIgnoreCase(payType) && !"3".equalsIgnoreCase(payType)) {
                            if (!TextUtils.isEmpty(returnUrl)) {
                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The added parameters start with "&", so the target is
                                        // expected to already carry a query string; tokenParam
                                        // adds the token only when the host matches homeHost.
                                        view.loadUrl(returnUrl + tokenParam(returnUrl) + "&device=android&l=" + UserSession.getInstance().getLanguage() + "&sfrom=android&pt=2&cl=0");
                                    }
                                });
                            } else {
                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.loadUrl(url + tokenParam(url) + "&device=android&l=" + UserSession.getInstance().getLanguage() + "&sfrom=android&pt=2&cl=0");

                                    }
                                });
                            }
                            loadingLayout.setVisibility(View.GONE);
                        } else {
                            finish();
                            MainActivity.getInstance().refreshCart();
                        }

                    } else {
                        // Without result=SUCCESS, the screen closes and the main screen switches
                        // to its cart tab.
                        finish();
                        MainActivity.getInstance().switchToCartTab();
                    }
                } else if (map.containsKey("c") && map.get("c").equalsIgnoreCase("Message") && map.containsKey("a") && map.get
                        ("a").equalsIgnoreCase("customerList")) {
                    // This branch and the next two close the WebView and switch MainActivity to
                    // the service, user or category tab.
                    finish();
                    MainActivity.getInstance().switchToServiceTab();
                } else if (map.containsKey("c") && map.get("c").equalsIgnoreCase("User") && map.containsKey("a") && map.get
                        ("a").equalsIgnoreCase("user")) {
                    finish();
                    MainActivity.getInstance().switchToUserTab();
                } else if (map.containsKey("c") && map.get("c").equalsIgnoreCase("Classify") && map.containsKey("a") && map.get
                        ("a").equalsIgnoreCase("classify")) {

                    finish();
                    MainActivity.getInstance().switchToCategoryTab();
                } else if ((map.containsKey("c") && map.get("c").equalsIgnoreCase("MallNews") && map.containsKey("a") && map.get
                        ("a").equalsIgnoreCase("search_news"))
                        || (map.containsKey("c") && map.get("c").equalsIgnoreCase("MallOrder") && map.containsKey("a") && map
                        .get("a").equalsIgnoreCase("index")) || (map.containsKey("c") && map.get("c").equalsIgnoreCase(
                        "GroupBuying") && map.containsKey("a") && map.get("a").equalsIgnoreCase("confirmOrder"))) {
                    // MallNews/search_news, MallOrder/index without a package id and
                    // GroupBuying/confirmOrder stay in this WebView but reload with the session
                    // parameters appended.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.loadUrl(url + tokenParam(url) + "&device=android&l=" + UserSession.getInstance().getLanguage() + "&sfrom=android&pt=2&cl=0");
                        }
                    });
                } else {
                    // Any other parsed link loads unchanged, in a post, after this callback has
                    // returned true.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.loadUrl(url);
                        }
                    });
                }
            } else {//http 开头,map==null
                // A null map from parseQueryParams also loads the link unchanged.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.loadUrl(url);
                    }
                });
            }
            return true;
        }
    }

    /**
     * Builds the Uri array for the array-type callback and always answers it, with null when the
     * pick was cancelled or returned nothing.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FILE_CHOOSER && filePathCallback != null) {
            Uri[] results = null;

            // check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();

                    // A multi-select result fills one entry per ClipData item.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }

                    // A non-null data string replaces any ClipData array with a single entry, so a
                    // result carrying both yields just that one Uri.
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            // The callback is cleared after answering so that only one result is ever delivered to
            // it.
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }

    /**
     * Returns "&token=<session token>" only when the target's host equals homeHost, ignoring case;
     * an empty target, an unset homeHost or a different host gives "".
     */
    private String tokenParam(String target) {
        if (TextUtils.isEmpty(homeHost) || TextUtils.isEmpty(target)) {
            return "";
        }
        return homeHost.equalsIgnoreCase(Uri.parse(target).getHost())
                ? "&token=" + UserSession.getInstance().getToken() : "";
    }

    /**
     * Opens the system content picker for openable images; the reply comes back to
     * onActivityResult under REQUEST_FILE_CHOOSER.
     */
    private void launchFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.xuanzetupian)), REQUEST_FILE_CHOOSER);
    }

    /**
     * Runs at the end of the title-bar setup in onCreate: it builds the decorated start URL,
     * configures the WebView, attaches both clients and loads the page.
     */
    private void initView() {

        // 不显示分享时, 替换为空点击并隐藏右侧按钮
        if (getIntent().getBooleanExtra("no_share", false)) {
            // With no_share set, the share button gets an empty listener and is hidden, which
            // overrides the button installed just before in onCreate.
            titleBar.setRightButton(R.drawable.goods_look_share, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            titleBar.setRightBtnVisibility(View.GONE);
        }

        loadingLayout = (RelativeLayout) findViewById(R.id.loading_rl);
        timeoutLayout = (RelativeLayout) findViewById(R.id.time_out_rl);

        // The intent title becomes pageTitle at once, so onPageFinished only supplies a title when
        // this extra is missing or empty.
        pageTitle = getIntent().getStringExtra("title");
        getTitleBar().setTitle(pageTitle, Color.rgb(255, 255, 255));
        url = getIntent().getStringExtra("weburl");
        Log.e("url", url);
        if (url.indexOf("http") != 0) {
            url = "http://" + url;
        }

        // se and f are added only when absent, and each uses "?" or "&" depending on whether a
        // query already exists; for example, a bare path gets "?se=<store id>" and then
        // "&f=<from>".
        if (!url.contains("&se=") && !url.contains("?se=")) {
            if (!url.contains("?")) {
                url += "?se=" + AccountManager2.getInstance()
                        .getStoreIdString();
            } else {
                url += "&se=" + AccountManager2.getInstance()
                        .getStoreIdString();

            }
        }

        if (!url.contains("&f=") && !url.contains("?f=")) {
            if (!url.contains("?")) {
                url += "?f=" + UserSession.getInstance().getFrom();
            } else {
                url += "&f=" + UserSession.getInstance().getFrom();
            }
        }

        // the member's token goes only to pages of the store's own domain
        String storeHost = Uri.parse(AccountManager2.getInstance().getStoreDomainUrl()).getHost();
        if (!url.contains("&token=") && storeHost != null && storeHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
            url += "&token=" + UserSession.getInstance().getToken();
        }

        // These parameters are appended unconditionally, after se or f has ensured the URL has a
        // query.
        url += "&device=android&l=" + UserSession.getInstance().getLanguage() + "&sfrom=android";
        // Taken from the fully built start URL, so later tokens from tokenParam go only to this
        // page's host.
        homeHost = Uri.parse(url).getHost();

        // The WebView is configured before the posted load runs, because the post executes only
        // after initView returns.
        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        // Zoom is switched on here and switched off again further down, so the final state has no
        // zoom controls and no zoom.
        settings.setJavaScriptEnabled(true);// 支持JS
        settings.setAllowFileAccess(true); // 设置支持文件流
        settings.setBuiltInZoomControls(true);// 支持缩放
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);// 自适应屏幕
        settings.setSupportMultipleWindows(true); //多窗口


        // Mixed-content mode exists from Lollipop on, so the call is guarded by the SDK check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // The suffix ";wjdapp/qqcg" is appended to the device's default user agent, so every
        // request made by this WebView carries it.
        String ua = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(ua + ";wjdapp/qqcg");
        webView.getSettings().setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(false);

        if (!StringUtils2.isEmpty(url)) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
        }

        // Captures the WebView's file requests into the matching callback field and opens the
        // picker; onActivityResult later answers and clears whichever field is set.
        webView.setWebChromeClient(new WebChromeClient() {
            //configure the client to use when opening a file chooser
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells the WebView this activity will answer the stored callback.
                WebViewActivity.this.filePathCallback = filePathCallback;
                launchFileChooser();
                return true;
            }

            // These three openFileChooser overloads are not overrides of WebChromeClient and are
            // only reached by name; each stores the single-Uri callback.
            public void openFileChooser(ValueCallback<Uri> uploadFile) {
                fileCallback = uploadFile;
                launchFileChooser();
            }

            public void openFileChooser(ValueCallback uploadFile, String acceptType) {
                fileCallback = uploadFile;
                launchFileChooser();
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                fileCallback = uploadFile;
                launchFileChooser();
            }
        });

        // PageLoadClient is attached after the load was posted, and the posted load runs later, so
        // it still sees the first page start.
        webView.setWebViewClient(new PageLoadClient());
        // Tapping the timeout layout reloads the current url and shows the loading layout; the
        // next onPageFinished or MSG_TIMEOUT hides one layout or the other.
        timeoutLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击重新加载
                if (!StringUtils2.isEmpty(url)) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(url);
                        }
                    });
                }
                // The timeout layout is not hidden here; onPageFinished hides it when the reload
                // completes.
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Drops pending timeout messages and unregisters the payment receiver that onCreate
     * registered.
     */
    @Override
    protected void onDestroy() {
        handler.removeMessages(MSG_TIMEOUT);
        // Relies on onCreate having registered payResultReceiver.
        unregisterReceiver(payResultReceiver);
        super.onDestroy();
    }

    /**
     * Sets up the status bar and a title bar with back and close controls, then the share button,
     * the WebView, the WeChat API and the payment broadcast receiver, in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        StatusBarUtils.setRootViewFitsSystemWindows(this, true);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.applyDarkStatusBar(this);
        // appContext must be set before initView and the handler use it for toasts and dialogs.
        appContext = this;
        titleBar = getTitleBar();
        // mTopView holds the custom left view with separate back and close areas.
        mTopView = LayoutInflater.from(this).inflate(R.layout.web_close_view, null);
        titleBar.setLeftView(mTopView);

        RelativeLayout backRl = (RelativeLayout) mTopView.findViewById(R.id.return_rl);
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back walks the WebView history first and only closes the screen when none is
                // left; close always finishes.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        RelativeLayout closeRl = (RelativeLayout) mTopView.findViewById(R.id.close_rl);
        closeRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right container is cleared before the share button is added; initView runs later so
        // that its no_share handling can hide this button.
        titleBar.clearRightContainer();
        titleBar.setRightButton(R.drawable.goods_look_share, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share uses the current url as both link and content, the page title (or
                // R.string.fenxiang when empty) as the title, and the store label, or the store
                // image when no label is set.
                String shareContent = url;
                if (StringUtils2.isEmpty(pageTitle)) {
                    pageTitle = getString(R.string.fenxiang);
                }

                String img;
                String label = AccountManager2.getInstance().getStoreLabel();
                // When the label is empty, the store image is used as the share image.
                img = StringUtils2.isEmpty(label) ? AccountManager2.getInstance().getStoreImg() : label;

                ShareUtil.ShareInit(WebViewActivity.this, url, pageTitle, shareContent, img);
                ShareUtil.UMShareOpen(WebViewActivity.this);

            }
        });
        titleBar.setRightBtnVisibility(View.VISIBLE);

        // initView must run after the title bar is set up, since it may replace and hide the share
        // button.
        initView();

        // wxApi is created without an app id, then registered; it sends the PayReq in
        // MSG_PAY_SUBMITTED.
        wxApi = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // payResultReceiver gets the WeChat pay result broadcast under this action name, and
        // onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.wechat_pay1");
        registerReceiver(payResultReceiver, filter);
    }

    /**
     * Back with WebView history goes back one page and consumes the key; back without history
     * finishes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) { //表示按返回键
            webView.goBack();//后退
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Returns false for every key except back with history, including the back key that just
        // called finish.
        return false;
    }

    /**
     * Pauses the WebView by calling its onPause by name through reflection, then hides the soft
     * keyboard before the activity pauses.
     */
    @Override
    protected void onPause() {

        // Any reflection failure is logged and the pause goes on without pausing the WebView.
        try {
            webView.getClass()
                    .getMethod("onPause")
                    .invoke(webView, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // 要求键盘不显示
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The WebView's window token is used so that a keyboard opened by a page field is closed.
        imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
        super.onPause();
    }

    /**
     * Resumes the WebView through the same reflective call as onPause, logging any failure.
     */
    protected void onResume() {

        try {
            webView.getClass()
                    .getMethod("onResume")
                    .invoke(webView, (Object[]) null);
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

    @JavascriptInterface
    public void title(final String title) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                pageTitle = title;
                getTitleBar().setTitle(pageTitle, Color.rgb(255, 255, 255));
            }
        });

    }

    /**
     * Tag passed to every ConfirmDialog this screen creates.
     */
    private String dialogTag = WebViewActivity.class.getSimpleName();

    /**
     * Shows a one-button dialog with the given message; after it is dismissed, payType "1" or "3"
     * closes the screen and refreshes the cart, and any other type stays on this page.
     */
    protected void showErrorDialog(String errStr) {
        final String message = errStr;
        // The appContext, the activity itself, is the dialog's context, so this must run while the
        // activity is alive.
        final ConfirmDialog dialog = new ConfirmDialog(appContext, dialogTag, 1);
        dialog.setMessage(errStr);
        dialog.setButton(new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onBtnClicked() {
                dialog.dismiss();
                if (message.equals(getString(R.string.zhifushibai))) {

                } else if (message.equals(getString(R.string.nyqxzfdsjzwsdndddg))) {
                }

                if ("1".equalsIgnoreCase(payType) || "3".equalsIgnoreCase(payType)) {
                    finish();
                    MainActivity.getInstance().refreshCart();
                }
            }
        }, R.string.queding);
        dialog.show();
    }

    /**
     * Starts at 1, which MSG_PAY_RESULT_CHECK reads as no callback received yet.
     */
    private int payErrCode = 1;// 微信支付回调的 errCode
    /**
     * Receives the WeChat payment result broadcast: errCode 0 starts the order-status query loop,
     * -2 shows the R.string.nyqxzfdsjzwsdndddg dialog, and any other code shows
     * R.string.zhifushibai.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.obnovia.xunxin.cnt.qqcg.intent.action.wechat_pay1")) {
                // A missing extra gives -1, which takes the failure-dialog branch and also makes
                // the pending 15-second check stay silent.
                payErrCode = intent.getIntExtra("errCode", -1);
                if (payErrCode == -2) {
                    showErrorDialog(context.getString(R.string.nyqxzfdsjzwsdndddg));
                } else if (payErrCode == 0) {
                    // payStartTime is reset so that MSG_QUERY_ORDER retries for about 3 seconds
                    // from this point.
                    payStartTime = System.currentTimeMillis();

                    PayHttpInterface payHttp = new PayHttpInterface(appContext, handler, MSG_QUERY_ORDER, getStoreId());
                    payHttp.queryPay(outTradeNo);
                } else {
                    showErrorDialog(context.getString(R.string.zhifushibai));
                }
                // The loading layout is hidden for every code, including 0, while the query runs
                // in the background.
                loadingLayout.setVisibility(View.GONE);
            }
        }

    };

    /**
     * Builds and signs an Alipay order locally from the static AlipayConfig values set in
     * MSG_ALIPAY_SUBMIT, then runs PayTask on a worker thread and returns its result through
     * MSG_ALIPAY_RESULT.
     */
    private void submitAlipayOrder(String notifyUrl, String outTradeNo) {

        // The order info uses the parameter outTradeNo, which hides the field of the same name,
        // together with the store name, the R.string.xxgouwu label and the stored totalFee.
        String orderInfo = AlipayConfig.buildOrderInfo(outTradeNo, AccountManager2.getInstance()
                .getStoreName(), getString(R.string.xxgouwu), totalFee, notifyUrl);
        String sign = AlipayConfig.sign(orderInfo);
        try {
            // The signature is URL-encoded before it is placed in the quoted sign parameter; UTF-8
            // is a charset every Java platform provides.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The final string has the form orderInfo&sign="<encoded sign>"&<sign type> as given by
        // AlipayConfig.getSignType.
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + AlipayConfig.getSignType();

        // PayTask.pay blocks while the Alipay flow is open, so it runs off the main thread and
        // only the result string is handed back through the handler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(WebViewActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = MSG_ALIPAY_RESULT;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}
