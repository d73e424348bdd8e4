/*
 * Collects a recharge amount from the user and pays it through Alipay or WeChat, depending on
 * which channels the store's StoreBean enables. A tap on a channel makes a trade number and asks
 * the server, through PayHttpInterface, to create the order; each server reply comes back to the
 * single Handler as a Message whose what code picks the next step, such as launching the payment
 * SDK, an external app or URL, or polling the order status. WeChat results arrive through a
 * registered BroadcastReceiver, while Alipay SDK results come from a worker thread that posts
 * MSG_ALIPAY_RESULT back to the same Handler. The fields tradeNo, amount, lastPayTime and faceId
 * are shared across these steps, and the static XunXinApplication.pushReady flag tells onResume to
 * query the order when the user comes back from another app. A confirmed payment triggers a sync,
 * a store refresh, a success broadcast and a dialog that closes this page.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.StoreBean;
import app.order.http.PayHttpInterface;
import app.order.http.StoreRequestHandler;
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
import com.obnovia.lib.xxcnt.service.OrderService;
import com.obnovia.srv.cntim.ChatMessage;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.alipay.AlipayConfig;
import com.obnovia.xunxin.cnt.qqcg.alipay.AlipayResult;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.DisplayUtil;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;
import com.obnovia.xunxin.cnt.qqcg.wxapi.WXPayEntryActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值页面
 */
public class RechargeActivity extends BaseSearchActivity {

    /**
     * Store whose wxPay, alipay and unionPay flags decide which channels showPayChannels offers;
     * taken from the launching intent's "StoreBean" extra, falling back to AccountManager2's
     * store, and replaced whenever MSG_LOAD_STORE parses fresh store data.
     */
    private StoreBean storeBean;
    private EditText moneyEdit;
    private EditText remarkEdit;
    private TextView payButton;
    private OrderService service = null;
    private com.tencent.mm.opensdk.openapi.IWXAPI wxApi;
    /**
     * tradeNo is the order number of the payment in progress: set locally when an order is
     * started, overwritten by any out_trade_no the server returns, and then used by every queryPay
     * call. title holds the page title string and is used as both subject and body of the locally
     * signed Alipay order.
     */
    private String tradeNo = null, title = null;
    /**
     * Last amount parsed from moneyEdit; it is 0 while the field is empty, and payButton opens the
     * channel dialog only while it is above 0, so zero or negative input stops there.
     */
    private double amount;
    /**
     * Formats every amount sent to the server or shown on the button with exactly two decimals,
     * for example 3 becomes "3.00" and 12.5 becomes "12.50".
     */
    private DecimalFormat moneyFormat = new DecimalFormat("0.00");
    private RelativeLayout vipLayout;
    private AlertDialog payDialog;
    private LinearLayout waitingLayout;
    /**
     * face_id taken from the server's face-pay and union-pay replies; queryPayStatus sends it to
     * checkFacePay.
     */
    private int faceId = 0;
    /**
     * Start time in milliseconds of the current status polling window; it is set just before the
     * first query of each payment so the retry limits in MSG_QUERY_ORDER and queryPayStatus count
     * from that moment.
     */
    private long lastPayTime = 0;

    /**
     * Message codes for the handler; each PayHttpInterface or StoreRequestHandler request is given
     * one of them so its reply lands in the matching switch case.
     */
    private static final int MSG_LOAD_STORE = 106;
    public static final int MSG_FACE_PAY_ALIPAY = 107;
    public static final int MSG_ALIPAY_RESULT = 108;
    public static final int MSG_ORDER_ALIPAY = 109;
    public static final int MSG_UNION_PAY = 120;
    public static final int MSG_QUERY_DIRECT_PAY = 121;
    public static final int MSG_DIRECT_PAY = 100; // 直接充值
    public static final int MSG_FACE_ID_UNION = 101;
    public static final int MSG_WAIT_TIMEOUT = 102; // 等待超时
    public static final int MSG_QUERY_ORDER = 104;
    public static final int MSG_WECHAT_PAY = 105;

    /**
     * Reads the store, sets up the title bar and the WeChat API, builds the views and registers
     * the WeChat result receiver; showPayChannels later reads storeBean's flags directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_activity);

        SecondTitleBar titleBar = getTitleBar();

        storeBean = (StoreBean) getIntent().getSerializableExtra("StoreBean");
        if (storeBean == null) {
            storeBean = AccountManager2.getInstance().getStoreInfo();
        }

        title = getString(R.string.chongzhi);
        titleBar.setTitle(title, Color.rgb(255, 255, 255));
        titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RechargeActivity.this.finish();
            }
        });

        // wxApi is the instance the WeChat row uses for the install and API-level checks and for
        // sending the PayReq.
        wxApi = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        initViews();

        // The receiver is registered here and unregistered in onDestroy; that pairing must be
        // kept, because Android throws IllegalArgumentException when unregistering a receiver that
        // is not registered.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.wechat_pay4");
        registerReceiver(payResultReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(payResultReceiver);
    }

    /**
     * Runs when the user returns from an external payment app, URL or mini program. The flag is
     * cleared before querying so a later resume does not query again, and lastPayTime is reset so
     * MSG_QUERY_ORDER gets a fresh five-second retry window for tradeNo.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (XunXinApplication.pushReady) {
            XunXinApplication.pushReady = false;
            waitingLayout.setVisibility(View.VISIBLE);
            lastPayTime = System.currentTimeMillis();
            PayHttpInterface pay = new PayHttpInterface(this, handler, MSG_QUERY_ORDER, getStoreId());
            pay.queryPay(tradeNo);
        }
    }

    /**
     * Looks up the views and wires the pay button and the amount watcher; the OrderService created
     * here is kept in service.
     */
    private void initViews() {
        service = new OrderService(RechargeActivity.this);

        wxApi = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        waitingLayout = (LinearLayout) findViewById(R.id.xunxin_waiting);
        moneyEdit = (EditText) findViewById(R.id.money_et);
        vipLayout = (RelativeLayout) findViewById(R.id.vip_rl);
        remarkEdit = (EditText) findViewById(R.id.ps_et);
        payButton = (TextView) findViewById(R.id.paybtn);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (amount > 0) {
                    showPayChannels();
                } else {
                    Toast.makeText(RechargeActivity.this, R.string.zfjebxdyl, Toast.LENGTH_LONG)
                        .show();
                }
            }
        });

        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-parses the whole trimmed text after every edit with Double.parseDouble: "1."
                // gives 1.0 and the button shows the label, the currency symbol and "1.00". Text
                // that fails to parse, such as "." or "1.2.3", only shows a toast and leaves
                // amount at its previous value. Clearing the field resets amount to 0 and the
                // button to the plain label.
                if (s.length() > 0) {
                    try {
                        String sAmount = s.toString().trim();
                        amount = Double.parseDouble(sAmount);
                        payButton.setText(getString(R.string.querenzhifu) + " "
                            + AccountManager2.getInstance().getCurrencySymbol() + " "
                            + moneyFormat.format(amount));
                    } catch (NumberFormatException e) {
                        Toast.makeText(RechargeActivity.this, R.string.srjeyw, Toast.LENGTH_LONG)
                            .show();
                    }
                } else {
                    amount = 0;
                    payButton.setText(getString(R.string.querenzhifu));
                }
            }
        });
    }

    /**
     * Builds the channel chooser from the payitem layout. The cash row, the address text and the
     * union pay row are always hidden; the Alipay and WeChat rows are hidden when their store flag
     * is 0. When all three flags are 0 only a toast appears and no dialog opens. Each active row
     * dismisses the dialog before starting its payment.
     */
    private void showPayChannels() {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this,
            R.style.AppBaseTheme);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.payitem, null);
        int wxpay = storeBean.wxPay;
        int unionpay = storeBean.unionPay;
        int alipay = storeBean.alipay;
        RelativeLayout unionPayLayout = dialogView.findViewById(R.id.unionpay);
        RelativeLayout cashLayout = dialogView.findViewById(R.id.cashpay);
        RelativeLayout alipayLayout = dialogView.findViewById(R.id.alipay);
        RelativeLayout wxLayout = dialogView.findViewById(R.id.wxpay);
        TextView sendText = dialogView.findViewById(R.id.send_address);
        sendText.setVisibility(View.GONE);
        cashLayout.setVisibility(View.GONE);// 直接充值不提供现金支付
        if (wxpay == 0 && unionpay == 0 && alipay == 0) {
            Toast.makeText(this, R.string.gdwkqxszfgnqlxsj, Toast.LENGTH_LONG).show();
            return;
        }
        if (alipay == 0) {
            alipayLayout.setVisibility(View.GONE);
        }
        if (wxpay == 0) {
            wxLayout.setVisibility(View.GONE);
        }
        unionPayLayout.setVisibility(View.GONE);
        payDialog = new AlertDialog.Builder(contextThemeWrapper).setView(dialogView).show();
        cashLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payDialog.dismiss();
            }
        });

        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payDialog.dismiss();
                // 支付宝支付
                waitingLayout.setVisibility(View.VISIBLE);
                // A new local trade number with the "pb" prefix is made on each tap; the reply to
                // aliPay is handled in MSG_ORDER_ALIPAY, which may replace tradeNo with the
                // server's out_trade_no.
                tradeNo = DisplayUtil.createOrderNo("pb");
                String total_fee = moneyFormat.format(amount);
                PayHttpInterface pay = new PayHttpInterface(RechargeActivity.this, handler,
                    MSG_ORDER_ALIPAY, getStoreId());
                pay.aliPay(getString(R.string.zhijiechongzhi), tradeNo, total_fee,
                    remarkEdit.getText().toString(), "", 2, "0");
            }
        });

        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payDialog.dismiss();
                // Checks that WeChat is installed and that its supported API level reaches the
                // SDK's PAY_SUPPORTED_SDK_INT; only when both pass is the spinner shown and the
                // order requested, with the reply handled in MSG_WECHAT_PAY. A failed check leaves
                // just a toast, since the dialog is already gone.
                if (!wxApi.isWXAppInstalled()) {
                    Toast.makeText(RechargeActivity.this, R.string.nhmyazwxzbzcwxzf,
                        Toast.LENGTH_SHORT).show();
                } else if (wxApi.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
                    Toast.makeText(RechargeActivity.this, R.string.nazdwxbbbzcqxzqtzffs,
                        Toast.LENGTH_SHORT).show();
                } else {
                    // 微信支付
                    waitingLayout.setVisibility(View.VISIBLE);
                    tradeNo = DisplayUtil.createOrderNo("pb");
                    String total_fee = moneyFormat.format(amount);
                    PayHttpInterface pay = new PayHttpInterface(RechargeActivity.this, handler,
                        MSG_WECHAT_PAY, getStoreId());
                    pay.wxPay(getString(R.string.zhijiechongzhi), tradeNo, total_fee,
                        remarkEdit.getText().toString(), "", 2);
                }
            }
        });

        unionPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Handles the result code delivered in errCode for a WeChat payment, defaulting to -1 when the
     * extra is absent. -2 stops waiting with one toast; 0 does not finish the payment by itself
     * but asks the server about tradeNo; any other code, including the -1 default, stops waiting
     * with the failure toast.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.wechat_pay4")) {
                int errorCode = intent.getIntExtra("errCode", -1);
                if (errorCode == -2) {
                    waitingLayout.setVisibility(View.GONE);
                    Toast.makeText(RechargeActivity.this, R.string.quxiaozhifu, Toast.LENGTH_LONG)
                        .show();
                } else if (errorCode == 0) {
                    // 支付成功
                    lastPayTime = System.currentTimeMillis();
                    PayHttpInterface pay = new PayHttpInterface(RechargeActivity.this, handler,
                        MSG_QUERY_ORDER, getStoreId());
                    pay.queryPay(tradeNo);
                } else {
                    waitingLayout.setVisibility(View.GONE);
                    Toast.makeText(RechargeActivity.this, R.string.zhifushibai, Toast.LENGTH_LONG)
                        .show();
                }
            }
        }
    };

    /**
     * Polls checkFacePay for faceId until five whole minutes have passed since lastPayTime; each
     * reply returns to MSG_QUERY_DIRECT_PAY, which calls this again on failure. Elapsed time is
     * truncated to whole minutes: 299,999 ms gives 4 and polls again, 300,000 ms gives 5 and stops
     * with a failure toast. Requests follow each other as soon as replies arrive, with no delay in
     * between.
     */
    private void queryPayStatus() {
        int timePassed = (int) ((System.currentTimeMillis() - lastPayTime) / (1000 * 60));
        if (timePassed < 5) {
            // 支付中，轮询，直到5分钟超时
            PayHttpInterface pay = new PayHttpInterface(RechargeActivity.this, handler,
                MSG_QUERY_DIRECT_PAY, getStoreId());
            pay.checkFacePay(String.valueOf(faceId));
        } else {
            Toast.makeText(RechargeActivity.this, R.string.zhifushibai, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds and signs an Alipay order on the device with the keys MSG_ORDER_ALIPAY stored in
     * AlipayConfig, so those static fields must be set before this runs. Only the signature is
     * URL-encoded; the order string is appended as it is, followed by the sign type from
     * AlipayConfig. Java guarantees UTF-8 support, so the catch branch, which would keep the sign
     * unencoded, is not reached in practice.
     */
    private void startAlipay(String notifyUrl, String out_trade_no) {
        String orderInfo = AlipayConfig.buildOrderInfo(out_trade_no, title, title,
            moneyFormat.format(amount), notifyUrl);
        String sign = AlipayConfig.sign(orderInfo);
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + AlipayConfig.getSignType();

        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread; its raw
        // result string goes back to the handler as MSG_ALIPAY_RESULT so all view changes happen
        // on the main thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(RechargeActivity.this);

                // 调用支付接口，获取支付结果
                boolean rawInfo = true;
                String result = alipay.pay(payInfo, rawInfo);

                Message msg = new Message();
                msg.what = MSG_ALIPAY_RESULT;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread alipayThread = new Thread(payRunnable);
        alipayThread.start();
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to the
     * main thread's Looper and every case below runs on the UI thread. Replies from the request
     * classes carry an ApiResult under "result" in the message data; messages posted here
     * directly, like MSG_ALIPAY_RESULT and MSG_WAIT_TIMEOUT, carry none, so getData returns an
     * empty Bundle and jsonResult is null, which those two cases never read.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            ApiResult jsonResult = (ApiResult) data.getSerializable("result");
            switch (msg.what) {
                // On success runs a sync for the store, reloads the store when it is the logged-in
                // account's own, broadcasts directpaysuccess and shows the closing dialog; on
                // failure only the server's message is shown.
                case MSG_DIRECT_PAY:
                    waitingLayout.setVisibility(View.GONE);
                    if (jsonResult.isSuccess()) {
                        XunXinApplication.runSyncAction(getStoreId(), 0);

                        // Store data is reloaded only when the recharged store is the account's
                        // own store; the reply replaces storeBean in MSG_LOAD_STORE.
                        if (storeBean.storeId == AccountManager2.getInstance().getStoreId()) {
                            // 刷新店铺信息
                            StoreRequestHandler action = new StoreRequestHandler(
                                RechargeActivity.this, handler, MSG_LOAD_STORE, getStoreId());
                            action.getStore();
                        }
                        Intent intent = new Intent();
                        intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.directpaysuccess");
                        sendBroadcast(intent); // 发送支付成功广播

                        showMessage(getString(R.string.huiyuanka));
                        showResultDialog(getString(R.string.gxnzfcg));
                    } else {
                        Toast.makeText(RechargeActivity.this, jsonResult.getMessage(),
                            Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Uses the server's face_id to start a second step: a "face" trade number and a
                // WeChat order named after the store, passing the face id and 1 where direct
                // recharge passes an empty string and 2. Its reply is handled in MSG_WECHAT_PAY. A
                // missing datas or face_id hides the spinner with the jsonjxcw toast.
                case MSG_FACE_ID_UNION:
                    if (jsonResult.isSuccess()) {
                        JSONObject jsonData = jsonResult.getJsonData();
                        try {
                            JSONObject datas = jsonData.getJSONObject("datas");
                            faceId = datas.getInt("face_id");
                            tradeNo = DisplayUtil.createOrderNo("face");
                            String productName = storeBean.storeName;
                            String total_fee = moneyFormat.format(amount);
                            PayHttpInterface pay = new PayHttpInterface(RechargeActivity.this,
                                handler, MSG_WECHAT_PAY, getStoreId());
                            pay.wxPay(productName, tradeNo, total_fee,
                                getString(R.string.xxgouwu), String.valueOf(faceId), 1);
                        } catch (Exception e) {
                            waitingLayout.setVisibility(View.GONE);
                            Toast.makeText(RechargeActivity.this, R.string.jsonjxcw, Toast.LENGTH_SHORT)
                                .show();
                        }
                    } else {
                        waitingLayout.setVisibility(View.GONE);
                        Toast.makeText(RechargeActivity.this, jsonResult.message, Toast.LENGTH_SHORT)
                            .show();
                    }
                    break;
                // Same second step as MSG_FACE_ID_UNION but for Alipay: the product name comes
                // from AccountManager2 rather than storeBean, and the reply goes to
                // MSG_ORDER_ALIPAY.
                case MSG_FACE_PAY_ALIPAY:
                    if (jsonResult.isSuccess()) {
                        JSONObject jsonData = jsonResult.getJsonData();
                        try {
                            JSONObject datas = jsonData.getJSONObject("datas");
                            faceId = datas.getInt("face_id");
                            tradeNo = DisplayUtil.createOrderNo("face");
                            String productName = AccountManager2.getInstance().getStoreName();
                            String total_fee = moneyFormat.format(amount);
                            PayHttpInterface pay = new PayHttpInterface(RechargeActivity.this,
                                handler, MSG_ORDER_ALIPAY, getStoreId());
                            pay.aliPay(productName, tradeNo, total_fee,
                                getString(R.string.xxgouwu), String.valueOf(faceId), 1, "0");
                        } catch (Exception e) {
                            waitingLayout.setVisibility(View.GONE);
                            Toast.makeText(RechargeActivity.this, R.string.jsonjxcw,
                                Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        waitingLayout.setVisibility(View.GONE);
                        Toast.makeText(RechargeActivity.this, jsonResult.message, Toast.LENGTH_SHORT)
                            .show();
                    }
                    break;
                // Reached from both Alipay SDK threads. A success status only leads to a server
                // query for tradeNo, and the result dialog appears only when MSG_QUERY_ORDER
                // confirms it.
                case MSG_ALIPAY_RESULT:
                    AlipayResult alipayResult = new AlipayResult((String) msg.obj);
                    String resultStatus = alipayResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Resetting lastPayTime gives the follow-up queries five seconds from now.
                        lastPayTime = System.currentTimeMillis();
                        PayHttpInterface pay = new PayHttpInterface(RechargeActivity.this, handler,
                            MSG_QUERY_ORDER, getStoreId());
                        pay.queryPay(tradeNo);
                    } else {
                        waitingLayout.setVisibility(View.GONE);
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(RechargeActivity.this, R.string.zfjgqrz,
                                Toast.LENGTH_LONG).show();
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(RechargeActivity.this, R.string.zhifushibai,
                                Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                // Picks one of three ways to pay from the server's datas. pay_info_type "1" with a
                // non-empty payInfo opens an alipays URI carrying payInfo as the qrcode parameter;
                // any other pay_info_type with a non-empty payInfo hands payInfo to the Alipay
                // SDK; without pay_info_type, or with an empty payInfo, the keys are read and
                // startAlipay signs the order locally. Both early paths return so the local path
                // does not also run.
                case MSG_ORDER_ALIPAY: // 订单支付宝支付返回
                    if (jsonResult.isSuccess()) {
                        try {
                            JSONObject jsonData = jsonResult.getJsonData();
                            JSONObject datas = jsonData.getJSONObject("datas");
                            if (!datas.isNull("out_trade_no")) {
                                tradeNo = datas.getString("out_trade_no");
                            }
                            if (!datas.isNull("pay_info_type")) {
                                String isH5Pay = datas.getString("pay_info_type");
                                if (isH5Pay.equalsIgnoreCase("1")) {
                                    String payInfo = datas.getString("payInfo");
                                    if (!TextUtils.isEmpty(payInfo)) {
                                        // H5跳支付宝支付
                                        XunXinApplication.pushReady = true;
                                        String startApp = "alipays://platformapi/startapp?saId=10000007&qrcode="
                                                + payInfo;
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        Uri content_url = Uri.parse(startApp);
                                        intent.setData(content_url);
                                        startActivity(intent);
                                        return;
                                    }
                                } else {
                                    final String payInfo = datas.getString("payInfo");
                                    if (!TextUtils.isEmpty(payInfo)) {
                                        // 调用支付宝SDK支付
                                        Runnable payRunnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                // 构造PayTask 对象
                                                PayTask alipay = new PayTask(RechargeActivity.this);

                                                // 调用支付接口，获取支付结果
                                                boolean rawInfo = true;
                                                String result = alipay.pay(payInfo, rawInfo);

                                                Message msg = new Message();
                                                msg.what = MSG_ALIPAY_RESULT;
                                                msg.obj = result;
                                                handler.sendMessage(msg);
                                            }
                                        };

                                        Thread alipayThread = new Thread(payRunnable);
                                        alipayThread.start();
                                        
                                        return;
                                    }
                                }

                            }
                            
                            // startAlipay signs with these static AlipayConfig fields, so they are
                            // set before the call; a missing key throws JSONException and lands in
                            // the catch before any payment starts.
                            AlipayConfig.partner = datas.getString("partner");
                            AlipayConfig.sellerEmail = datas.getString("seller_email");
                            AlipayConfig.rsaPrivate = datas.getString("rsa_private");
                            AlipayConfig.alipayPublic = datas.getString("alipay_public");
                            String notifyUrl = datas.getString("notify_url");
                            startAlipay(notifyUrl, tradeNo);
                        } catch (Exception e) {
                            // The exception's text decides the fallback: if it contains
                            // "qr.alipay", payInfo is opened as a URL through CommonUtil.openUrl
                            // and pushReady makes onResume query the order afterwards, with the
                            // spinner left visible. Any other exception shows its text and hides
                            // the spinner.
                            if (e.toString().contains("qr.alipay")) {
                                // 打开二维码支付页面
                                try {
                                    JSONObject jsonData = jsonResult.getJsonData();
                                    JSONObject datas = jsonData.getJSONObject("datas");
                                    CommonUtil.openUrl(RechargeActivity.this, datas.getString("payInfo"));
                                    XunXinApplication.pushReady = true; // 置标志，返回后查询支付状态
                                } catch (JSONException e2) {
                                    e2.printStackTrace();
                                }
                            } else {
                                // 订单支付宝支付返回格式化异常
                                Toast.makeText(RechargeActivity.this, e.toString(), Toast.LENGTH_SHORT)
                                    .show();
                                waitingLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        Toast.makeText(RechargeActivity.this, jsonResult.message, Toast.LENGTH_SHORT)
                            .show();
                        waitingLayout.setVisibility(View.GONE);
                    }
                    break;
                // Sets WXPayEntryActivity.payType to 4 before anything is sent, then either opens
                // a WeChat mini program or sends a PayReq built from the reply.
                case MSG_WECHAT_PAY:
                    if (jsonResult.isSuccess()) {
                        // 微信支付，返回的信息
                        JSONObject jsonData = jsonResult.getJsonData();
                        try {
                            WXPayEntryActivity.payType = 4;
                            JSONObject datas = jsonData.getJSONObject("datas");
                            if (!datas.isNull("out_trade_no")) {
                                tradeNo = datas.getString("out_trade_no");
                            }
                            // When is_navigate_to is "1" the payment happens in a mini program: a
                            // separate API instance is created and registered with the server's
                            // appid, which is also kept in XunXinApplication.cachedLanguage, and
                            // pushReady makes onResume query the order when the user returns. The
                            // spinner stays visible until that query's reply.
                            if (!datas.isNull("is_navigate_to")
                                && datas.getString("is_navigate_to").equalsIgnoreCase("1")) {
                                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                                XunXinApplication.cachedLanguage = datas.getString("appid");
                                IWXAPI api = WXAPIFactory.createWXAPI(RechargeActivity.this,
                                    XunXinApplication.cachedLanguage, false);
                                api.registerApp(XunXinApplication.cachedLanguage);
                                req.userName = datas.getString("userName");// 小程序原始id
                                req.path = datas.getString("path");// 拉起小程序页面的路径
                                req.miniprogramType = 0;// 小程序版本类型
                                api.sendReq(req);
                                XunXinApplication.pushReady = true;
                                return;
                            }
                            // All seven PayReq fields are read before sendReq, so a missing key
                            // throws before anything is sent and the catch hides the spinner.
                            PayReq payReq = new PayReq();
                            payReq.appId = datas.getString("appid");
                            payReq.partnerId = datas.getString("partnerid");
                            payReq.prepayId = datas.getString("prepayid");
                            payReq.nonceStr = datas.getString("noncestr");
                            payReq.timeStamp = datas.getString("timestamp");
                            payReq.packageValue = datas.getString("package");
                            payReq.sign = datas.getString("sign");
                            wxApi.sendReq(payReq);
                            // The spinner is hidden five seconds after the request is sent,
                            // whatever happens in WeChat; the outcome itself arrives through
                            // payResultReceiver.
                            handler.sendEmptyMessageDelayed(MSG_WAIT_TIMEOUT, 5000);
                        } catch (Exception e) {
                            waitingLayout.setVisibility(View.GONE);
                            Toast.makeText(RechargeActivity.this, R.string.jsonjxcw, Toast.LENGTH_SHORT)
                                .show();
                        }
                    } else {
                        waitingLayout.setVisibility(View.GONE);
                        Toast.makeText(RechargeActivity.this, jsonResult.message, Toast.LENGTH_SHORT)
                            .show();
                    }
                    break;
                // Hands payment to UnionpayActivity, with the face id as out_trade_no and the
                // amount formatted to two decimals; comeTag 4 and order_type 1 are passed as they
                // are. On success the spinner is left visible, since this page is only covered,
                // not finished.
                case MSG_UNION_PAY:
                    if (jsonResult.isSuccess()) {
                        JSONObject jsonData = jsonResult.getJsonData();
                        try {
                            JSONObject datas = jsonData.getJSONObject("datas");
                            faceId = datas.getInt("face_id");
                            String productName = storeBean.storeName;
                            String total_fee = moneyFormat.format(amount);
                            Intent intent = newStoreIntent();
                            intent.putExtra("out_trade_no", String.valueOf(faceId));
                            intent.putExtra("product_name", productName);
                            intent.putExtra("comeTag", 4);
                            intent.putExtra("order_type", 1);
                            intent.putExtra("total_fee", total_fee);
                            intent.setClass(RechargeActivity.this, UnionpayActivity.class);
                            startActivity(intent);
                        } catch (Exception e) {
                            waitingLayout.setVisibility(View.GONE);
                            Toast.makeText(RechargeActivity.this, R.string.jsonjxcw, Toast.LENGTH_SHORT)
                                .show();
                        }
                    } else {
                        waitingLayout.setVisibility(View.GONE);
                        Toast.makeText(RechargeActivity.this, jsonResult.message, Toast.LENGTH_SHORT)
                            .show();
                    }
                    break;
                // Success ends the face-pay polling with the same sync, store reload,
                // directpaysuccess broadcast and dialog as MSG_DIRECT_PAY; a failure reply goes to
                // queryPayStatus, which decides whether to ask again.
                case MSG_QUERY_DIRECT_PAY:
                    if (jsonResult.isSuccess()) {
                        waitingLayout.setVisibility(View.GONE);
                        // 支付成功
                        try {
                            XunXinApplication.runSyncAction(getStoreId(), 0);
                            if (storeBean.storeId == AccountManager2.getInstance().getStoreId()) {
                                // 刷新店铺信息
                                StoreRequestHandler action = new StoreRequestHandler(
                                    RechargeActivity.this, handler, MSG_LOAD_STORE, getStoreId());
                                action.getStore();
                            }
                            Intent intent = new Intent();
                            intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.directpaysuccess");
                            sendBroadcast(intent); // 发送支付成功广播

                            showMessage(getString(R.string.zfbzf));
                            showResultDialog(getString(R.string.gxnzfcg));
                        } catch (Exception e) {
                            Toast.makeText(RechargeActivity.this, R.string.jsonjxcw,
                                Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        queryPayStatus();
                    }
                    break;
                // Confirms an order paid through Alipay or WeChat. On success it broadcasts
                // rechargesuccess rather than directpaysuccess, and a non-empty appid in the reply
                // selects the weixinzhifu string for showMessage instead of zfbzf.
                case MSG_QUERY_ORDER:
                    if (jsonResult.isSuccess()) {
                        JSONObject jsonObject = jsonResult.getJsonData();
                        waitingLayout.setVisibility(View.GONE);
                        try {
                            JSONObject datas = jsonObject.getJSONObject("datas");
                            String appId = null;
                            if (!datas.isNull("appid")) {
                                appId = datas.getString("appid");
                            }
                            XunXinApplication.runSyncAction(getStoreId(), 0);
                            if (storeBean.storeId == AccountManager2.getInstance().getStoreId()) {
                                // 刷新店铺信息
                                StoreRequestHandler action = new StoreRequestHandler(
                                    RechargeActivity.this, handler, MSG_LOAD_STORE, getStoreId());
                                action.getStore();
                            }
                            Intent intent = new Intent();
                            intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.rechargesuccess");
                            sendBroadcast(intent); // 发送充值成功广播
                            
                            if (StringUtils2.isEmptyOrNull(appId)) {
                                showMessage(getString(R.string.zfbzf));
                            } else {
                                showMessage(getString(R.string.weixinzhifu));
                            }
                            showResultDialog(getString(R.string.gxnzfcg));
                        } catch (Exception e) {
                            Toast.makeText(RechargeActivity.this, R.string.jsonjxcw, Toast.LENGTH_SHORT)
                                .show();
                        }
                    } else {
                        // Retries while fewer than five whole seconds have passed since
                        // lastPayTime: 4,999 ms divides to 0 and queries again at once, 5,000 ms
                        // divides to 1 and the server's message is shown with the spinner hidden.
                        int timePassed = (int) ((System.currentTimeMillis() - lastPayTime) / (1000 * 5));
                        if (timePassed < 1) {
                            // 支付中，5 秒内继续查询
                            PayHttpInterface pay = new PayHttpInterface(RechargeActivity.this, handler,
                                MSG_QUERY_ORDER, getStoreId());
                            pay.queryPay(tradeNo);
                        } else {
                            Toast.makeText(RechargeActivity.this, jsonResult.message, Toast.LENGTH_LONG)
                                .show();
                            waitingLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Replaces storeBean with the first store of the datas array so later channel
                // dialogs use fresh flags. A null datas leaves storeBean unchanged, and an empty
                // array throws JSONException at index 0, which is caught and also leaves it
                // unchanged.
                case MSG_LOAD_STORE: // 重新获取店铺信息
                    try {
                        JSONObject jsonObject = ((ApiResult) msg.getData().getSerializable("result")).getJsonData();
                        if (!jsonObject.isNull("datas")) {
                            JSONArray storeArray = jsonObject.getJSONArray("datas");
                            JSONObject storeJson = storeArray.getJSONObject(0);
                            storeBean = new StoreBean(storeJson);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Posted five seconds after a WeChat PayReq is sent; it only hides the spinner.
                case MSG_WAIT_TIMEOUT:
                    waitingLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Worker that waits five seconds and then resends a chat message when the IM service reports a
     * non-empty sent state for its packet id. Nothing happens when the IM service is null at the
     * start, and any exception, including an interrupt during the sleep, is only printed.
     */
    class PendingMessageThread extends Thread {
        private ChatMessage msg;

        PendingMessageThread(ChatMessage msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            try {
                if (XunXinApplication.getInstance().getImService() != null) {
                    Thread.sleep(5000);
                    String packetID = this.msg.getPacketId();
                    String receipt = XunXinApplication.getInstance().getImService().getSentState(
                        packetID);
                    if (!StringUtils2.isEmptyOrNull(receipt)) {
                        // 查到记录时重发消息
                        XunXinApplication.getInstance().sendMessage(this.msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Thread.run with no Runnable target does nothing, so this call adds no work.
            super.run();
        }
    }

    /**
     * 显示支付结果对话框，确认后关闭本页面及余额记录页面
     */
    protected void showResultDialog(String msgStr) {
        // On confirm, the dialog is dismissed first, then the balance record page is finished if
        // it has a live instance, and this page last.
        final ConfirmDialog dialog = new ConfirmDialog(this, "DirectPayActivity", 1);
        dialog.setMessage(msgStr);
        dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onBtnClicked() {
                dialog.dismissDialog();
                if (StoreBalanceRecordActivity.getInstance() != null) {
                    StoreBalanceRecordActivity.getInstance().finish();
                }
                RechargeActivity.this.finish();
            }
        }, R.string.queding);
        dialog.showDialog();
    }

    private void showMessage(String msg) {
        // 不做处理
    }
}
