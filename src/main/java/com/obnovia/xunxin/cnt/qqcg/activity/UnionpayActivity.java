/*
 * Runs a UnionPay payment for one order inside a WebView and then confirms the result with the
 * server. onCreate reads the order and store from the intent and signs the trade number. It
 * appends the order fields as URL parameters to the configured pay URL, then loads it. The back
 * key and the title-bar button do not close the page; they ask the server for the pay state.
 * handler then either records the payment and notifies the app, or asks the user whether payment
 * succeeded. Confirming success starts repeated checks for up to five minutes, sharing startTime
 * and tradeNo with handler.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.bean.Order;
import app.bean.SellerBean;
import app.bean.StoreBean;
import app.config.AppConfig;
import app.net.ApiResult;
import app.order.http.OrderHttpInterface4;
import app.session.AccountManager2;
import app.store.dao.OrderDao2;
import app.store.dao.SellerDao;
import app.util.CommonUtil;
import app.util.DateUtil;
import app.util.Md5Util;
import app.util.StringUtils2;

import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.srv.cntim.ChatMessage;
import com.obnovia.srv.cntim.extension.MsgExtension;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *<br>类描述:银联支付
 *
 */

public class UnionpayActivity extends BaseSearchActivity {

    /**
     * Starts as the configured base URL and grows in onCreate. Each parameter is added with "&",
     * so the base must already contain a query string.
     */
    private String payUrl = AppConfig.getUnionpayUrl();
    private WebView webView = null;
    private int orderType = 0;//普通订单（消费订单）:为0      刷脸订单：为1 
    private String tradeNo = "";//商户订单号,商户网站订单系统中唯一订单号,必填
    private String totalFee = "";//支付金额
    private LinearLayout waitingLayout;
    private StoreBean storeBean;
    /**
     * MD5 of the trade number followed by a fixed suffix, sent as the "key" parameter.
     */
    private String signKey = "";
    /**
     * Read in onPageFinished to decide whether the title bar takes the page's title.
     */
    private String pageTitle;
    /**
     * Start of the five-minute polling window, set when the user confirms success.
     */
    private long startTime = 0;
    /**
     * Picks an extra success broadcast: 1 sends unionpaySuccess, 3 sends unionpaySuccess_detail,
     * and any other value sends none.
     */
    private int comeTag = 0;
    
    /**
     * MSG_INIT_CHECK answers one check started on leaving; MSG_POLL_CHECK replies keep polling
     * until paid or out of time.
     */
    private static final int MSG_INIT_CHECK = 1;
    private static final int MSG_POLL_CHECK = 2;

    /**
     * Uses waitingLayout, which setupWebView assigns, so it can only run once onCreate has
     * finished.
     */
    private void queryPayStatus(){
        waitingLayout.setVisibility(View.VISIBLE);
        OrderHttpInterface4 orderHttpInterface = new OrderHttpInterface4(UnionpayActivity.this, handler, MSG_INIT_CHECK, getStoreId());
        orderHttpInterface.requestCheckPayState(getStoreId(), tradeNo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_gongneng_activity);
        
        SecondTitleBar titleBar = this.getTitleBar();//获取自定义标题栏
        pageTitle = getString(R.string.yinlianzhifu);
        titleBar.setTitle(getString(R.string.yinlianzhifu), Color.rgb(255, 255, 255));
        titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving by the title bar checks the payment instead of finishing.
                queryPayStatus();
            }
        });

        Intent intent = getIntent();
        storeBean = (StoreBean) intent.getSerializableExtra("storebean");
        
        totalFee = intent.getStringExtra("total_fee");
        tradeNo = intent.getStringExtra("out_trade_no");
        orderType = intent.getIntExtra("order_type", 0);
        comeTag = intent.getIntExtra("comeTag",0);
        
        // A missing store extra, or one with storeId 0, falls back to the account's saved store.
        if (storeBean == null || storeBean.storeId == 0) {
            storeBean = AccountManager2.getInstance().getStoreInfo();
        }

        signKey = Md5Util.md5(tradeNo + "SIGN_SECRET_PLACEHOLDER"); //key私钥
        // Integer.valueOf throws NumberFormatException for a non-numeric tradeNo. The order must
        // exist locally, since its orderPv is read directly.
        double order_pv = (OrderDao2.getInstance().getOrder(getStoreId(), Integer.valueOf(tradeNo).intValue())).orderPv;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("from", storeBean.fromName);
        params.put("mall_name", storeBean.mallName);
        params.put("store_name", storeBean.storeName);
        params.put("sup_id", String.valueOf(storeBean.storeId));
        params.put("key", signKey);
        params.put("user_name", imManager.getUserName());
        params.put("order_amount", totalFee); //本笔费用 金额
        params.put("order_id", tradeNo);//商户网站订单系统中唯一订单号
        params.put("order_sn", tradeNo);//商户网站订单系统中唯一订单号
        params.put("log_id", tradeNo);
        params.put("pay_type", 1);
        params.put("fromtype", 1);
        params.put("order_pv", order_pv);
        params.put("return_url", "");
        params.put("order_type", orderType);
        
        // orderType 1 routes the server notification to the face-payment endpoint; any other value
        // uses the regular one.
        if (orderType == 1) {
        	String notify_url = AppConfig.getCntMapiUrl() + "/xxapi/api/payment/unionpay/face_notify_url.php";
		    params.put("notify_url", notify_url);
		} else {
			String notify_url = AppConfig.getCntMapiUrl() + "/xxapi/api/payment/unionpay/notify_url.php";
		    params.put("notify_url", notify_url);
		}
        
        // HashMap order is unspecified, so parameter order in the URL varies. Each value goes
        // through String.valueOf then Uri.encode, and keys are not encoded. For example, pay_type
        // 1 adds "&pay_type=1" and the empty return_url adds "&return_url=".
        Set set = params.entrySet();
        for (Iterator iterator = set.iterator(); iterator.hasNext();){ 
            Map.Entry<String,Object> parameter = (Map.Entry<String,Object>)iterator.next();
            Object key = parameter.getKey();
            Object value = parameter.getValue();
            payUrl = payUrl + "&" + key + "=" + Uri.encode(String.valueOf(value));
        }
        // Fixed trailing parameters plus the store id as "se".
        payUrl = payUrl + "&cl=0&se=" + storeBean.storeId + "&pt=2";

        // setupWebView also binds waitingLayout, which both back actions need.
        setupWebView();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The back key is consumed, so the activity stays open until a check finishes it or the user
     * picks failure.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	//按返回键，检查支付结果
    	if (keyCode == KeyEvent.KEYCODE_BACK) {   	
	          queryPayStatus();
	          return true;
    	} else {
            return super.onKeyDown(keyCode, event);
    	}
    }
    
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            ApiResult result = (ApiResult) data.getSerializable("result");
            // Every message must carry an ApiResult under "result".
            JSONObject object = result.getJson();
            switch (msg.what) {
                case MSG_INIT_CHECK:
                    // An initial check hides the waiting layout at once, whatever the outcome.
                    waitingLayout.setVisibility(View.GONE);
                    if (result.isSuccess()) {
                        try {
                            JSONObject obj = object.getJSONObject("datas");
                            int paysuccess = 0;
                            // A missing paysuccess counts as 0 (unpaid), and a missing pay_id is
                            // stored as an empty string.
                            if (!obj.isNull("paysuccess")) {
                                paysuccess = obj.getInt("paysuccess");
                            }

                            String payid = "";
                            if (!obj.isNull("pay_id")) {
                                payid = obj.getString("pay_id");
                            }
                            if (paysuccess == 1) {
                                // The payment is recorded locally first. Then come the comeTag
                                // broadcast, the refreshOrders broadcast for every success, the
                                // chat notice to sellers, and finish.
                                OrderDao2.getInstance().updateOrderPay(getStoreId(), Integer.valueOf(tradeNo).intValue(), 0, payid);
                                if (comeTag == 1) {
                                    Intent refreshIntent = newStoreIntent();
                                    refreshIntent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.unionpaySuccess");
                                    sendBroadcast(refreshIntent);
                                } else if (comeTag == 3) {
                                	Intent refreshIntent = newStoreIntent();
                                    refreshIntent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.unionpaySuccess_detail");
                                    sendBroadcast(refreshIntent);
                                }
                                Intent refreshIntent = newStoreIntent();
                                refreshIntent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders");
                                sendBroadcast(refreshIntent);
                                saveOrderMessage(Integer.valueOf(tradeNo).intValue());

                                finish();
                            } else {
                                // Any paysuccess other than 1 asks the user for the outcome.
                                showPayResultDialog();
                            }
                        } catch (JSONException e) {
                            // A missing datas object throws here and also falls back to asking the
                            // user.
                            e.printStackTrace();
                            showPayResultDialog();
                        }
                    } else {
                    	Toast.makeText(UnionpayActivity.this, result.message, Toast.LENGTH_SHORT).show();
                        showPayResultDialog();
                    }
                    break;
                case MSG_POLL_CHECK:
                    // During polling the waiting layout stays visible and is hidden only on a
                    // final outcome.
                    if (result.isSuccess()) {
                        try {
                            JSONObject obj = object.getJSONObject("datas");
                            int paysuccess = 0;
                            if (!obj.isNull("paysuccess")) {
                                paysuccess = obj.getInt("paysuccess");
                            }

                            String payid = "";
                            if (!obj.isNull("pay_id")) {
                                payid = obj.getString("pay_id");
                            }

                            if (paysuccess == 1) {
                                OrderDao2.getInstance().updateOrderPay(getStoreId(), Integer.valueOf(tradeNo).intValue(), 0, payid);
                                if (comeTag == 1) {
                                    Intent refreshIntent = newStoreIntent();
                                    refreshIntent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.unionpaySuccess");
                                    sendBroadcast(refreshIntent);
                                } else if (comeTag == 3) {
                                	Intent refreshIntent = newStoreIntent();
                                    refreshIntent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.unionpaySuccess_detail");
                                    sendBroadcast(refreshIntent);
                                }
                                Intent refreshIntent = newStoreIntent();
                                refreshIntent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshOrders");
                                sendBroadcast(refreshIntent);
                                saveOrderMessage(Integer.valueOf(tradeNo).intValue());
                                waitingLayout.setVisibility(View.GONE);
                                
                                finish();
                            } else {
                                long betweenTime = System.currentTimeMillis() - startTime;
                                // Integer division gives whole minutes: 299,999 ms gives 4 and
                                // sends another check, while 300,000 ms gives 5 and stops with a
                                // toast. Each new check is sent as soon as a reply arrives.
                                int minute = (int) (betweenTime / (1000 * 60));
                                // 五分钟内继续查询支付结果
                                if (minute < 5) {
                                    OrderHttpInterface4 orderHttpInterface = new OrderHttpInterface4(UnionpayActivity.this, handler, MSG_POLL_CHECK, getStoreId());
                                    orderHttpInterface.requestCheckPayState(getStoreId(), tradeNo);
                                } else {
                                    waitingLayout.setVisibility(View.GONE);
                                    Toast.makeText(UnionpayActivity.this, R.string.zfsbdqlxsj, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            waitingLayout.setVisibility(View.GONE);
                            e.printStackTrace();
                        }

                    } else {
                        // A failed API call ends polling without a retry.
                        waitingLayout.setVisibility(View.GONE);
                        Toast.makeText(UnionpayActivity.this, result.message, Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }
    };

    /**
     * Tells the sellers of the order's store, through the IM service, that this order was paid.
     * The order is looked up by its id under the current store.
     */
    private void saveOrderMessage(int order_id) {
        Order order = OrderDao2.getInstance().getOrder(getStoreId(), order_id);
        // Sellers come from the order's own storeId, which the local DAO filters to active ones.
        List<SellerBean> sellers = SellerDao.getInstance().listActiveSellers(String.valueOf(order.storeId));
        ChatMessage msg = new ChatMessage();
        // Text is the current time as "yyyy-MM-dd HH:mm", then a resource string, then the order
        // id.
        String message = DateUtil.formatCurrentDate("yyyy-MM-dd HH:mm") + getString(R.string.mjytjxddddqkqddlck) + order_id;
        com.obnovia.srv.cntim.extension.Order orderObj = new com.obnovia.srv.cntim.extension.Order();
        orderObj.setOrderDesc(message);
        orderObj.setOrderId(order_id);
        orderObj.setOrderReason(order.closeReason);
        orderObj.setOrderState(order.orderState);
        msg.setExternalData(orderObj.toString());
        msg.setText(getString(R.string.zdingdanz));
        msg.setType(6);
        msg.setDirection(1);
        msg.setTimestamp(System.currentTimeMillis());
        msg.setStatus(1);
        msg.setStoreId(String.valueOf(order.storeId));
        msg.setStoreName(order.storeName);
        String natureName = UserSession.getInstance().getNickName();
        // Falls back to the user name when the nickname is empty, null or the literal text "null".
        if (StringUtils2.isEmptyOrNull(natureName) || natureName.equals("null")) {
            natureName = UserSession.getInstance().getUserName();
        }
        msg.setSenderName(natureName);
        msg.setSenderType(MsgExtension.SenderType.buyer);
        try {
            // Nothing is sent if the IM service is null. One ChatMessage is reused, with only the
            // recipient and a fresh UUID changing per send, and sellers whose allowOrder is not 1
            // are skipped.
            if (XunXinApplication.getInstance().getImService() != null) {
                for (int i = 0; i < sellers.size(); i++) {
                    SellerBean seller = sellers.get(i);
                    if (seller.allowOrder == 1) {
                        msg.setTo(seller.sellerId + "");
                        msg.setId(CommonUtil.generateUuid());
                        XunXinApplication.getInstance().sendMessage(msg);
                    }
                }
            }
        } catch (Exception ex) {
            // An exception is only printed, and sellers after the failing one get no message.
            ex.printStackTrace();
        }

    }
    
    /**功能描述：初始化webview
     * 
     */
    private void setupWebView() {
        waitingLayout = (LinearLayout) findViewById(R.id.xunxin_waiting);
        webView = (WebView) this.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);

        // setMixedContentMode exists only from API 21, so older devices keep their default.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        String userAgent = webView.getSettings().getUserAgentString();
        // Appends an app marker to the default user agent rather than replacing it.
        webView.getSettings().setUserAgentString(userAgent + ";wjdapp/qqcg");
        webView.loadUrl(payUrl);
        webView.setWebViewClient(new TitleWebViewClient());

    }
    
    /**功能描述：展示支付结果的dialog
     * 
     */
    private void showPayResultDialog(){
        final ConfirmDialog dialog = new ConfirmDialog(this, "", 1);
        dialog.setContent(getString(R.string.sfzfcg));
        dialog.setTitle("");
        dialog.setPositiveButton( new ConfirmDialog.OnButtonClickListener()
        {
            @Override
            public void onBtnClicked()
            {
                // Each confirmation restarts the five-minute window from now.
                startTime = System.currentTimeMillis();
                waitingLayout.setVisibility(View.VISIBLE);
                OrderHttpInterface4 orderHttpInterface = new OrderHttpInterface4(UnionpayActivity.this, handler, MSG_POLL_CHECK, getStoreId());
                orderHttpInterface.requestCheckPayState(getStoreId(), tradeNo);
                dialog.dismiss();
            }
        }, R.string.chenggong);
        dialog.setNegativeButton( new ConfirmDialog.OnButtonClickListener()
        {
            @Override
            public void onBtnClicked()
            {
                // Choosing failure closes the page without another check or any local update.
                finish();
            }
        }, R.string.shibai);

        dialog.show();
    }
    /*
     * 监听跳转url
     */
    private class TitleWebViewClient extends WebViewClient {

        /**
         * Every navigation stays in this WebView; returning true keeps the system from handling
         * the URL.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 根据传入的参数再去加载新的网页
            view.loadUrl(url);
            // 表示当前的webview可以处理打开新网页的请求，不用借助系统浏览器
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            String title = view.getTitle();
            // A page with no title leaves both the title bar and pageTitle unchanged.
            if (title == null)
                return;

            // The bar changes only while pageTitle is empty or null. Since pageTitle then takes
            // every non-null page title, once it holds a non-empty one later pages leave the bar
            // as it is.
            if (StringUtils2.isEmptyOrNull(pageTitle))
                UnionpayActivity.this.getTitleBar().setTitle(title, Color.rgb(255, 255, 255));

            pageTitle = title;
            super.onPageFinished(view, url);
        }

    }

    /**
     * 
     * 功能描述：设置监听器
     * 
     */
    private void initListeners() {

    }

}
